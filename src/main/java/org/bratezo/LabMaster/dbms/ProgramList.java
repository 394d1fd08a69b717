/*
 * Holds the SQL that creates, indexes, fills and reads the prog_list table, exposed through static
 * getters for code that builds or loads the database. The insert statement takes five parameters
 * in the same order as the select's columns: number, info, name, dbms flag and path flag.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

public class ProgramList
{
  protected SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;
  private static String selectSQL =
"select prog_num,\n" +
" prog_info,\n" +
" prog_name,\n" +
" dbms_prog,\n" +
" use_path\n" +
" from prog_list";
  private static String[] createTableSQL =
  {
"create table prog_list\n" +
   "  (\n" +
"prog_num smallint not null ,\n" +
"prog_info char(40),\n" +
"prog_name char(14),\n" +
"dbms_prog char(1),\n" +
"use_path char(1)\n" +
  ")\n" };
  /**
   * Both prog_num and prog_name must be unique, so an insert that repeats either one fails.
   */
  private static String[] createIndexSQL =
  {
"create unique index ix115_1 on prog_list (prog_num)",
"create unique index pgl_ix1 on prog_list (prog_name)",
  };
  private static String insertSQL =
"insert into prog_list(prog_num,\n" +
"prog_info,\n" +
"prog_name,\n" +
"dbms_prog,\n" +
"use_path\n" +
") values (?,?,?,?,?)";
  /** Simple POJO support functions ********************************************************/
  public static String[] getCreateTableSQL()
  {
    return( createTableSQL);
  }

  public static String[] getCreateIndexSQL()
  {
    return( createIndexSQL);
  }

  public static String getInsertSQL()
  {
    return( insertSQL);
  }

  public static String getSelectSQL()
  {
    return( selectSQL);
  }

  public static String getTableName()
  {
    return( "PROG_LIST");
  }
  /** End of simple POJO support functions ********************************************/
} // ProgramList
