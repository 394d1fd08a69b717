/*
 * Holds the SQL text for the `qualvals` table: a select of all columns, the table creation, a
 * unique index on `test_id` and a parameterized insert. Static getters expose each statement and
 * the table name.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

public class QualityControl {

  protected SQLWrapper query = new SQLWrapper();

  private boolean DEBUG = true;

  /**
   * Column order is `test_id`, `qc1`–`qc12`, `cont1`, `cont2`, the same order
   * `QualityValues.create` reads by index 0 to 14.
   */
  private static String selectSQL =
                      "select test_id,\n"+
                      " qc1,\n"+
                      " qc2,\n"+
                      " qc3,\n"+
                      " qc4,\n"+
                      " qc5,\n"+
                      " qc6,\n"+
                      " qc7,\n"+
                      " qc8,\n"+
                      " qc9,\n"+
                      " qc10,\n"+
                      " qc11,\n"+
                      " qc12,\n"+
                      " cont1,\n"+
                      " cont2\n"+
                      " from qualvals";

  /**
   * A `decimal(5,1)` column holds five digits with one after the point, so its largest value is
   * 9999.9. That is the same as `QualityValues.boundValue`.
   */
  private static String[] createTableSQL = { "create table qualvals \n"+
                              "  (\n"+
                              "test_id char(10) not null ,\n"+
                              "qc1 decimal(5,1),\n"+
                              "qc2 decimal(5,1),\n"+
                              "qc3 decimal(5,1),\n"+
                              "qc4 decimal(5,1),\n"+
                              "qc5 decimal(5,1),\n"+
                              "qc6 decimal(5,1),\n"+
                              "qc7 decimal(5,1),\n"+
                              "qc8 decimal(5,1),\n"+
                              "qc9 decimal(5,1),\n"+
                              "qc10 decimal(5,1),\n"+
                              "qc11 decimal(5,1),\n"+
                              "qc12 decimal(5,1),\n"+
                              "cont1 char(4),\n"+
                              "cont2 char(4)\n"+
                              "  )\n"
                            };

  /**
   * Allows at most one row per test, which lets a select by test ID take just the first row.
   */
  private static String[] createIndexSQL = { "create unique index qual_ix1 on qualvals (test_id)" };

  /**
   * The fifteen placeholders bind in the column order listed, from `test_id` first through `cont2`
   * last.
   */
  private static String insertSQL =
                      "insert into qualvals("+
                      "test_id,\n"+
                      "qc1,\n"+
                      "qc2,\n"+
                      "qc3,\n"+
                      "qc4,\n"+
                      "qc5,\n"+
                      "qc6,\n"+
                      "qc7,\n"+
                      "qc8,\n"+
                      "qc9,\n"+
                      "qc10,\n"+
                      "qc11,\n"+
                      "qc12,\n"+
                      "cont1,\n"+
                      "cont2\n"+
                      ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * These getters return the static arrays themselves, so every caller shares the same array
   * objects.
   */
  static public String[] getCreateTableSQL() { return createTableSQL; }
  static public String[] getCreateIndexSQL() { return createIndexSQL; }
  static public String getInsertSQL() { return insertSQL; }
  static public String getSelectSQL() { return selectSQL; }
  /**
   * The name is returned in upper case, while the SQL text above uses lower case.
   */
  static public String getTableName() { return "QUALVALS"; }

}
