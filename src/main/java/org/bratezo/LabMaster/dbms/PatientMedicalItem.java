/*
 * Holds the schema and SQL text for the patient_med_item table, whose rows are keyed by sequence
 * number and medication code and carry an amount, a unit code and a basis code. Static getters
 * return the create, index, insert and select statements and the upper-case table name. The class
 * keeps no row data.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.util.SQLWrapper;

public class PatientMedicalItem
{
   protected SQLWrapper query = new SQLWrapper();
   private boolean DEBUG = true;

   private static String selectSQL =  "select seq_num,\n"
                                   +" patient_id,\n"
                                   +" medication_code,\n"
                                   +" amount,\n"
                                   +" unit_code,\n"
                                   +" basis_code\n"
                                   +" from patient_med_item";


   /**
    * There is a single create statement. Its composite primary key lets one seq_num hold several
    * medications, but each medication only once.
    */
   private static String[] createTableSQL =  {"create table patient_med_item \n"
                                         +"  (\n"
                                         +"seq_num integer not null ,\n"
                                         +"patient_id char(10) not null ,\n"
                                         +"medication_code char(10) not null ,\n"
                                         +"amount decimal(16,4) not null ,\n"
                                         +"unit_code char(10) not null ,\n"
                                         +"basis_code char(10) not null ,\n"
                                         +"primary key (seq_num,medication_code)\n"
                                         +"  )\n", };

   /**
    * The composite primary key is the only index, so this list is empty.
    */
   private static String[] createIndexSQL =  {};

   /**
    * The placeholders follow the same six-column order as selectSQL, so a selected row can be
    * bound back position by position.
    */
   private static String insertSQL =  "insert into patient_med_item(seq_num,\n"
                                   +"patient_id,\n"
                                   +"medication_code,\n"
                                   +"amount,\n"
                                   +"unit_code,\n"
                                   +"basis_code\n"
                                   +") values (?,?,?,?,?,?)";



   public PatientMedicalItem()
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
      return "PATIENT_MED_ITEM";
   }
}
