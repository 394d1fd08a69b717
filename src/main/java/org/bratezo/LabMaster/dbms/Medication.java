/*
 * Holds the SQL for the medication table: a select of its three columns, a create statement with
 * medication_code as the primary key, and an insert whose three placeholders follow the same
 * column order. Static getters hand these out along with the upper-case table name.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 *  Database access to Medication table.
 */

public class Medication {
  protected SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  private static String selectSQL = "select medication_code, description, unit_code from medication";

  private static String createTableSQL[] = {

  "create table medication \n"+
  "  (\n"+
  "medication_code char(10) not null ,\n"+
  "description char(60),\n"+
  "unit_code char(10) not null ,\n"+
  "primary key (medication_code)\n"+
  "  )\n"};

  private static String insertSQL = "insert into medication(medication_code,description,unit_code) values (?,?,?)";


  /**
   * The array is empty, so there are no extra indexes to create; the primary key is declared in
   * the create statement itself.
   */
  private static String createIndexSQL[] = {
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
      return "MEDICATION";
  }
}
