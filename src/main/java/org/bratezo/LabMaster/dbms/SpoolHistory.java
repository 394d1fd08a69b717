/*
 * Holds the SQL text for the spool_hist table: a select over six columns, two create-table
 * variants, two indexes and a parameterised insert. The static getters hand this text to callers.
 * Each instance also owns its own SQLWrapper.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

public class SpoolHistory {

	protected SQLWrapper query;

	private boolean DEBUG = true;

	public SpoolHistory() {
		query = new SQLWrapper();
		
	}

	/**
	 * Columns come back in this order: seq_num, owner, date_run, prog_num, file_name, run_status.
	 */
	private static String selectSQL =
		"select seq_num,\n"
		 +" owner,\n"
		 +" date_run,\n"                                                                    
		 +" prog_num,\n"
		 +" file_name,\n"                                                                    
		 +" run_status\n"                                                                    
		+" from spool_hist";

	/**
	 * The two variants differ only in the type of seq_num: serial, which databases such as
	 * Informix and PostgreSQL number automatically, in the first, and plain integer in the second.
	 */
	private static String[] createTableSQL =
	{
			 ("create table spool_hist \n"
			  + "  (\n"
			  + "seq_num serial not null ,\n"
			  + "owner char(20) not null ,\n"
			  + "date_run date not null ,\n"
			  + "prog_num smallint,\n"
			  + "file_name char(20),\n"
			  + "run_status char(10)\n"                                                                 
			  + "  )\n"
		 ), 
			 ("create table spool_hist \n"
			  + "  (\n"
			  + "seq_num integer not null ,\n"
			  + "owner char(20) not null ,\n"
			  + "date_run date not null ,\n"
			  + "prog_num smallint,\n"
			  + "file_name char(20),\n"
			  + "run_status char(10)\n"                                                                 
			  + "  )\n"
		 )
	 };

	/**
	 * The first index keeps seq_num unique; the second speeds lookups by owner.
	 */
	private static String[] createIndexSQL =
	{
			 ("create unique index spl_ix1 on spool_hist (seq_num)"), 
			 ("create index spl_ix2 on spool_hist (owner)")
	 };

	private static String insertSQL =
		 "insert into spool_hist("
		 +"seq_num,\n"
		 +"owner,\n"
		 +"date_run,\n"                                                                    
		 +"prog_num,\n"
		 +"file_name,\n"                                                                    
		 +"run_status\n"                                                                    
		+") values (?,?,?,?,?,?)";


	/**
	 * Returns the createTableSQL.
	 * @return String[]
	 */
	 public static String[] getCreateTableSQL() {
		 // Returns the array itself, so any change a caller makes is seen by every later caller.
		 return createTableSQL;
	 }
/**
 * Returns the createIndexSQL.
 * @return String[]
 */
 public static String[] getCreateIndexSQL() {
	 return createIndexSQL;
 }
/**
 * Returns the insertSQL.
 * @return String
 */

	 public static String getInsertSQL() {
		 return insertSQL;
	 }

	/**
	 * Returns the selectSQL.
	 * @return String
	 */
	public static String getSelectSQL() {
		return selectSQL;
	}

	/**
	 * Returns the table name in upper case.
	 */
	public static String getTableName() { return "SPOOL_HIST"; }


}
