/*
 * Holds the SQL for the menutitle table, which maps a menu number to its title text. The select
 * and the two-placeholder insert use the same column order. The create statement has no primary
 * key, so the unique index on menu_num keeps one title per menu. Static getters return these and
 * the upper-case table name.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 *  Database access to Menu Title table.
 */

public class MenuTitle {
  protected org.bratezo.util.SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  private static String selectSQL = "select menu_num, title_text from menutitle";

  private static String createTableSQL[] = {

  "create table menutitle \n"+
  "  (\n"+
  "menu_num smallint not null, \n"+
  "title_text char(78)\n"+
  "  )\n"};

  private static String insertSQL = "insert into menutitle(menu_num,title_text) values (?,?)";

  private static String createIndexSQL[] = {
      "create unique index ix114_1 on "+
          "menutitle (menu_num)"
  };

  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
      return "MENUTITLE";
  }

}
