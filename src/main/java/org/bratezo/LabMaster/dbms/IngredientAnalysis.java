package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 * Holds only the DDL and SQL strings for INGRED_ANALYSIS; no row access is offered.
 */
public class IngredientAnalysis {
  protected SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  /** the SQL to select rows from the underlying database table      */
  private static String selectSQL = "select ingredient_code,\n" +
  " analyte_code,\n" +
  " amount,\n" +
  " unit_code,\n" +
  " basis_code\n" +
  " from ingred_analysis\n";

  /** the SQL to create the underlying database table      */
  private static String[] createTableSQL = {
    "create table ingred_analysis \n" +
    "  (\n" +
    "ingredient_code char(10) not null ,\n" +
    "analyte_code char(10) not null ,\n" +
    "amount decimal(16,4) not null ,\n" +
    "unit_code char(10) not null ,\n" +
    "basis_code char(10) not null ,\n" +
    "primary key (ingredient_code,analyte_code)\n" +
    "  )\n" };

  /** the SQL to insert into table INGRED_ANALYSIS */
  private static String insertSQL = "insert into ingred_analysis( ingredient_code,\n" +
  " analyte_code,\n" +
  " amount,\n" +
  " unit_code,\n" +
  " basis_code\n" +
  ") values (?,?,?,?,?)";

  /** the SQL for creating an index  on the table      */
  private static String[] createIndexSQL = new String[] {  };

  /**
   * Returns the shared internal array, not a copy.
   */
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
    return "INGRED_ANALYSIS";
  }
}
