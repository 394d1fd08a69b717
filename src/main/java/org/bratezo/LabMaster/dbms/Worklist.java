/*
 * Exposes the worklist table's create, index, insert and select statements only as static strings
 * through getters; it holds no row state and runs no SQL itself, so callers prepare and bind these
 * statements on their own connection.
 */
package org.bratezo.LabMaster.dbms;

/**
 * Holds the fixed SQL for the worklist table: the tests still to be run, one row for each test
 * and sub-type of a sample.
 */
public class Worklist {

  private static String selectSQL =
                      "select test_id,\n"+
                      " sample_id,\n"+
                      " sub_type,\n"+
                      " work_date,\n"+
                      " source_id\n"+
                      " from worklist";

  /**
   * The table declares no primary key; work_date is a date column while the others are char(10).
   */
  private static String[] createTableSQL = { "create table worklist \n"+
                              "  (\n"+
                              "test_id char(10) not null ,\n"+
                              "sample_id char(10) not null ,\n"+
                              "sub_type char(10),\n"+
                              "work_date date,\n"+
                              "source_id char(10)\n"+
                              "  )\n"
                            };

  /**
   * A non-unique index for lookups by test and sample.
   */
  private static String[] createIndexSQL = { "create index worklist_ix1 on worklist (test_id, sample_id)" };

  /**
   * Placeholders follow the select's column order, so callers bind test_id, sample_id, sub_type,
   * work_date and source_id as parameters 1 to 5.
   */
  private static String insertSQL =
                      "insert into worklist("+
                      "test_id,\n"+
                      "sample_id,\n"+
                      "sub_type,\n"+
                      "work_date,\n"+
                      "source_id\n"+
                      ") values (?,?,?,?,?)";

  static public String[] getCreateTableSQL() { return createTableSQL; }
  static public String[] getCreateIndexSQL() { return createIndexSQL; }
  static public String getInsertSQL() { return insertSQL; }
  static public String getSelectSQL() { return selectSQL; }
  static public String getTableName() { return "worklist"; }

}
