/*
 * Holds the SQL for the ascii_tab table of sample identifiers and decimal results, exposed through
 * static getters for selecting, creating the table and index, and inserting.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 * Model the database table ASCII_TAB.
 */

public class AsciiTable {

  protected SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

// ----------------------------
//  SQL Statements
// ----------------------------

  private static String selectSQL =
		"select sample_id, result from ascii_tab";

  private static String[] createTableSQL = {
    "create table ascii_tab \n" +
    "  (\n" +
    "sample_id char(10) not null ,\n" +
    "result decimal(10,4) not null \n" +
    "  )\n"
  };

  /**
   * The unique index allows one row per sample_id, so inserting a second result for the same
   * sample fails.
   */
  private static String[] createIndexSQL = {
    "create unique index asci_ix1 on ascii_tab (sample_id)"
  };

  /**
   * Bind sample_id as parameter 1 and result as parameter 2.
   */
  private static String insertSQL =
    "insert into ascii_tab(sample_id,result) values (?,?)";

/**
 * @return java.lang.String[]
 */
  public static String[] getCreateTableSQL() {
    // Returns the shared static array itself, so any caller's change affects every later caller.
    return createTableSQL;
  }
/**
 * @return java.lang.String[]
 */
  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }
/**
 * @return java.lang.String
 */

  public static String getInsertSQL() {
    return insertSQL;
  }

/**
 * @return java.lang.String
 */

  public static String getSelectSQL() {
    return selectSQL;
  }

/**
 * @return java.lang.String
 */

  public static String getTableName() {
    return "ASCII_TAB";
  }

}
