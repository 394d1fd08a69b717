/*
 * Supplies the SQL text for the devices table through static getters: the table definition, a
 * unique index on device type and code, a select of all four columns and a parameterized insert.
 * No statement is run here; callers take the strings and execute them.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

//--------------------------------------------------------------------------------------
/**
 * @Title: Devices class
 * @Description: used to process DEVICES table data
 */	
public class Devices {
	protected SQLWrapper query = new SQLWrapper();
 	 						
	private boolean DEBUG = true;

 	private static String selectSQL = "select dev_type,\n" +
" dev_code,\n" + 
" dev_info,\n" + 
" dev_exec \n" + 
" from devices";
	private static String[] createTableSQL = {"create table devices \n" + 
"  (\n" + 
"dev_type char(1) not null ,\n" + 
"dev_code char(10) not null ,\n" + 
"dev_info char(60) not null ,\n" + 
"dev_exec char(60) not null \n" + 
"  )\n"
	};
	private static String insertSQL = "insert into devices" + 
"(dev_type,\n" + 
"dev_code,\n" + 
"dev_info,\n" + 
"dev_exec \n" + 
") values (?,?,?,?)";
/**
 * The unique index makes a second insert with the same dev_type and dev_code fail.
 */
private static String[] createIndexSQL = {
"create unique index device_ix1 on devices (dev_type,dev_code)"	};

	public static String[] getCreateTableSQL() { return createTableSQL; }
	public static String[] getCreateIndexSQL() { return createIndexSQL; }
	public static String getInsertSQL() { return insertSQL; }
	public static String getSelectSQL() { return selectSQL; }
	public static String getTableName() { return "DEVICES"; }
}
