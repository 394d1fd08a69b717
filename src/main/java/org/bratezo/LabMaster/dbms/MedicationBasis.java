/*
 * Holds the SQL for the medication_basis table: a select of its code and description, a create
 * statement keyed on basis_code, and a two-placeholder insert in the same column order. Static
 * getters return these and the upper-case table name, and the index list they return is empty.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 *  Database access to Medication Basis table.
 */

public class MedicationBasis {
  protected org.bratezo.util.SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  private static String selectSQL = "select basis_code, description from medication_basis";

  private static String createTableSQL[] = {

  "create table medication_basis \n"+
  "  (\n"+
  "basis_code char(10) not null ,\n"+
  "description char(60),\n"+
  "primary key (basis_code)\n"+
  "  )\n"};

  private static String insertSQL = "insert into medication_basis(basis_code,description) values (?,?)";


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
      return "MEDICATION_BASIS";
  }


}
