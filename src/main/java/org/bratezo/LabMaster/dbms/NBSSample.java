/*
 * Holds the SQL text for the nbssample table and hands it out through static getters: one create
 * statement, a select of all eight columns, a parameterised insert and an empty index list. The
 * three statements keep the same column order.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

// Table    : nbssample

public class NBSSample
{
	protected SQLWrapper query = new SQLWrapper();

	private boolean DEBUG = true;

	private static String selectSQL = "select patient_id,\n" + " sample_id,\n" + " hospital,\n" +
										 " doctor_name,\n" + " collection_date,\n" + " receipt_date,\n" +
										 " had_milk,\n" + " comments\n" + " from nbssample";

	private static String[] createTableSQL = {"create table nbssample \n" + "  (\n" + "patient_id char(8),\n" +
															"sample_id char(8),\n" + "hospital char(3),\n" +
															"doctor_name char(22),\n" + "collection_date date,\n" +
															"receipt_date date,\n" + "had_milk char(1),\n" +
															"comments char(60)\n" + "  )\n"};

	/**
	 * The eight placeholders bind in column order: parameter 1 is patient_id, 7 is had_milk and 8
	 * is comments.
	 */
	private static String insertSQL = "insert into nbssample(patient_id,\n" + "sample_id,\n" + "hospital,\n" +
												 "doctor_name,\n" + "collection_date,\n" + "receipt_date,\n" +
												 "had_milk,\n" + "comments\n" + ") values " + "(?,?,?,?,?,?,?,?)";

	/**
	 * Empty, so no index statements are given for this table.
	 */
	private static String[] createIndexSQL =
	{
	};

	public static String[] getCreateTableSQL()
	{
		return createTableSQL;
	}

	public static String[] getCreateIndexSQL()
	{
		return createIndexSQL;
	}

	public static String getInsertSQL()
	{
		return insertSQL;
	}

	public static String getSelectSQL()
	{
		return selectSQL;
	}

	public static String getTableName()
	{
		// Upper case here, while the SQL strings use the lower-case name.
		return "NBSSAMPLE";
	}

}
