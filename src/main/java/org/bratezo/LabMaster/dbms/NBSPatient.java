/*
 * Holds the SQL text for the nbspatient table and hands it out through static getters: one create
 * statement, a select of all twelve columns, a parameterised insert and an empty list of index
 * statements. The three statements list the columns in the same order.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

// Table    : nbspatient

public class NBSPatient
{
	protected SQLWrapper query = new SQLWrapper();

	private boolean DEBUG = true;

	/**
	 * With no where clause this returns every row of the table.
	 */
	private static String selectSQL = "select patient_id,\n" + " given_names,\n" + " surname,\n" +
										 " multiple_code,\n" + " mother_giv_names,\n" + " mother_surname,\n" +
										 " postcode,\n" + " date_of_birth,\n" + " sex,\n" + " birthweight,\n" +
										 " birthplace,\n" + " comments\n" + " from nbspatient";

	/**
	 * The create statement is the only element of the array.
	 */
	private static String[] createTableSQL = {"create table nbspatient \n" + "  (\n" + "patient_id char(8),\n" +
															"given_names char(20),\n" + "surname char(20),\n" +
															"multiple_code char(1),\n" +
															"mother_giv_names char(20),\n" +
															"mother_surname char(20),\n" + "postcode char(4),\n" +
															"date_of_birth date,\n" + "sex char(1),\n" +
															"birthweight integer,\n" + "birthplace char(3),\n" +
															"comments char(60)\n" + "  )\n"};

	/**
	 * The twelve placeholders bind in column order, so parameter 1 is patient_id, 8 is
	 * date_of_birth and 12 is comments.
	 */
	private static String insertSQL = "insert into nbspatient(patient_id,\n" + "given_names,\n" + "surname,\n" +
												 "multiple_code,\n" + "mother_giv_names,\n" + "mother_surname,\n" +
												 "postcode,\n" + "date_of_birth,\n" + "sex,\n" + "birthweight,\n" +
												 "birthplace,\n" + "comments\n" + ") values " +
												 "(?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Empty, so this table has no index statements to run.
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
		// Returned in upper case, while the SQL strings name the table in lower case.
		return "NBSPATIENT";
	}

}
