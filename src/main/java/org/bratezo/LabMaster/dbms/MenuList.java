/*
 * Holds the SQL for the menulist table, whose rows pair a menu number and an option number with
 * text, an action and a security level. The select and insert list the six columns in the same
 * order, so values read by one line up with the placeholders of the other. The create statement
 * declares no primary key, and a separate unique index carries the key.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 *  Database access to Menu List table.
 */

public class MenuList {
  protected org.bratezo.util.SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  private static String selectSQL = "select menu_num,\n option_num,\n m_text,\n m_action,\n action_code,\n security_level\n from menulist";

  private static String createTableSQL[] = {

  "create table menulist \n"+
  "  (\n"+
  "menu_num smallint not null ,\n"+
  "option_num smallint not null ,\n"+
  "m_text char(50),\n"+
  "m_action char(1),\n"+
  "action_code smallint,\n"+
  "security_level smallint\n"+
  "  )\n"};

  private static String insertSQL = "insert into menulist(menu_num,"+
      "\noption_num,\n"+
      "m_text,\n"+
      "m_action,\n"+
      "action_code,\n"+
      "security_level\n"+
      ") values (?,?,?,?,?,?)";

  /**
   * Each (menu_num, option_num) pair is kept unique by this index, since the create statement has
   * no primary key.
   */
  private static String createIndexSQL[] = {
      "create unique index menu_ix1 on menulist "+
          "(menu_num,option_num)"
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
      return "MENULIST";
  }

}
