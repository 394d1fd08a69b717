/*
 * Holds the schema and SQL text for the patient_medication table, with one row per seq_num
 * carrying a patient ID, a description and a timestamp. Static getters return the create, index,
 * insert and select statements and the upper-case table name. No row data is kept.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

public class PatientMedication
{
   protected SQLWrapper query = new SQLWrapper();
   private boolean DEBUG = true;

   private static String selectSQL =  "select seq_num,\n"
                                   +" patient_id,\n"
                                   +" description,\n"
                                   +" timestamp\n"
                                   +" from patient_medication";


   /**
    * Two alternative create statements: the first uses a serial seq_num and a datetime year to
    * second column, and the second uses an integer seq_num and a plain timestamp column. Both key
    * the table on seq_num alone.
    */
   private static String[] createTableSQL =  {"create table patient_medication \n"
                                         +"  (\n"
                                         +"seq_num serial not null ,\n"
                                         +"patient_id char(10) not null ,\n"
                                         +"description char(60),\n"
                                         +"timestamp datetime year to second not null ,\n"
                                         +"primary key (seq_num)\n"
                                         +"  )\n", "create table patient_medication \n"
                                         +"  (\n"
                                         +"seq_num integer not null ,\n"
                                         +"patient_id char(10) not null ,\n"
                                         +"description char(60),\n"
                                         +"timestamp timestamp ,\n"
                                         +"primary key (seq_num)\n"
                                         +"  )\n", };

   /**
    * No index beyond the primary key is defined, so the array is empty.
    */
   private static String[] createIndexSQL =  {};

   /**
    * The four placeholders follow the same column order as selectSQL: sequence number, patient ID,
    * description, then timestamp.
    */
   private static String insertSQL =  "insert into patient_medication(seq_num,\n"
                                   +"patient_id,\n"
                                   +"description,\n"
                                   +"timestamp\n"
                                   +") values (?,?,?,?)";



   public PatientMedication()
   {
   }

   public static String[] getCreateTableSQL()
   {
      return createTableSQL;
   }

   public static String[] getCreateIndexSQL()
   {
      return createIndexSQL;
   }

   /** Return the SQL statement necessary to insert a row */
   public static String getInsertSQL()
   {
      return insertSQL;
   }

   /** Return the SQL necessary to select all the rows in this table */
   public static String getSelectSQL()
   {
      return selectSQL;
   }
   /** Return the name of this table in the database */
   public static String getTableName()
   {
      return "PATIENT_MEDICATION";
   }
}
