/*
 * Holds the SQL text for the remarks table (its creation, unique index, insert and select
 * statements) and serves it through static getters.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 * SQL definitions for the remarks table
 */
public class Remarks
{
  protected SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;
  private static String selectSQL = "select rem_id, rem_text from remarks";
  /**
   * Each getter returns the shared static array itself, so any change a caller makes to it is seen
   * by every later caller.
   */
  private static String[] createTableSQL = {"create table remarks   (\n" +
  "    rem_id char(6) not null unique,\n" +
  "    rem_text char(60)\n" +
  "  )\n"};
  private static String[] createIndexSQL = {
    "create unique index ix107_1 on remarks (rem_id)"};
  /**
   * Placeholders are bound in column order: rem_id first, then rem_text.
   */
  private static String insertSQL =  "insert into remarks( rem_id, rem_text) values (?,?)";


  public Remarks()
  {
  }

  public static String[] getCreateTableSQL()
  {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL()
  {
    return createIndexSQL;
  }

  public static String getInsertSQL()
  {
    return insertSQL;
  }

  public static String getSelectSQL()
  {
    return selectSQL;
  }
  public static String getTableName(){
    return "REMARKS";
  }

}
