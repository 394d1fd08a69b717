/*
 * Holds the SQL text for a patient address table: a create statement, a unique index on
 * patient_id, a five-column insert and a select of the same columns. Static getters hand these
 * strings to callers, and getTableName returns the table name in upper case.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

/**
 * PatientAddress.java
 * 
 */
public class PatientAddress  {
   protected SQLWrapper query =  new SQLWrapper();
   private boolean DEBUG = true;
    private static  String [] createTableSQL = {
 "create table patientaddress \n  (\npatient_id char(10) not null ,\naddr1 char(60),\naddr2 char(60),\naddr3 char(60),\npostcode char(10)\n  )\n"
      };
     public static  String [] getCreateTableSQL() {
	return createTableSQL;

           }
   /**
    * The unique index allows at most one address row per patient_id, so a second insert for the
    * same patient fails.
    */
   private static  String [] createIndexSQL = { "create unique index ix133_1 on patientaddress (patient_id)" };
    public static  String [] getCreateIndexSQL() {
	return createIndexSQL;
    }
    /**
     * Callers bind the five placeholders in column order: patient_id, addr1, addr2, addr3,
     * postcode.
     */
    private static  String insertSQL = "insert into patientaddress(patient_id,\naddr1,\naddr2,\naddr3,\npostcode\n) values (?,?,?,?,?)";
    public static  String getInsertSQL() {return insertSQL; }

   private static  String selectSQL = "select " +
            "patient_id,\n " +
            "addr1,\n " +
              "addr2,\n " +
                "addr3,\n " +
                  "postcode\n " +
               "from patientaddress";
	public static  String getSelectSQL() {return selectSQL; }
	public static  String getTableName() { return "PATIENTADDRESS"; }



}
