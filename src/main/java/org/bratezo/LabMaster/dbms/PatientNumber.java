package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 * Holds the SQL to create, fill and read the single-column pat_nums table; its index statements
 * create the patient_number_sequence that new patient IDs are taken from.
 */
public class PatientNumber
{
protected SQLWrapper query = new SQLWrapper();
private boolean DEBUG = true;

private static  String selectSQL = "select pat_code from pat_nums" ;
private static String[] createTableSQL =
{"create table pat_nums \n" +
"  (\n" +
"pat_code integer\n" +
"  )\n"
};

private static String insertSQL = "insert into pat_nums( pat_code) values (?)";
private static String[] createIndexSQL = {"create sequence patient_number_sequence"};
public static String[] getCreateTableSQL() {return createTableSQL;}
public static String[] getCreateIndexSQL() {return createIndexSQL;}
public static String getInsertSQL() {return insertSQL;}
public static String getSelectSQL() {return selectSQL;}
public static String getTableName() {return "PAT_NUMS";}


}
