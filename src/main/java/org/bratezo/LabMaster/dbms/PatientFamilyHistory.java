/*
 * Maps rows of the pat_family_hist table to objects and back, and gives the table model its column
 * names, Java types, SQL text and new sequence numbers. Reads run through doSelect, which uses a
 * shared static SQLWrapper and fills each object through create and the private setters. Writes go
 * through update, which inserts a row still flagged as new and otherwise updates it by patient ID
 * and sequence number. Column positions are fixed and must agree across columnNames, columnTypes,
 * getColumn, setColumn, create and selectSQL.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class PatientFamilyHistory
      implements Cloneable
{

   private static Logger logger = Logger.getLogger(
         PatientFamilyHistory.class.getName());
   /**
    * Every static query in the class shares one wrapper. Each use sets the connection, runs the
    * query and then reads its data, in that order, so the data read belongs to the query just run.
    */
   protected static SQLWrapper query = new SQLWrapper();

   /** Deliver the next sequential row number to allow us to create new rows under this pK */
   protected static Number getNextSequenceNumber()
   {
      Number nextVal = null;
      String SQL = "select nextval('pat_family_hist_seq_num_seq') ";
      logger.debug("Executing " + SQL);
      query.setConnection(Common.getConnection());
      query.executeQuery(SQL);
      Vector dataSet = query.getData();
      // Only the last result row's first value is kept; a nextval query returns one row, so that
      // value is the new sequence number. With no data, null is returned.
      if (dataSet != null)
      {
         for (int i = 0; i < dataSet.size(); i++)
         {
            Vector currentRow = (Vector) dataSet.elementAt(i);
            nextVal = (Number) currentRow.elementAt(0);
         }
      }
      return nextVal;
   }
   private boolean isNewRow = false;
   private String lastErrorMessage = "";
   private String patientID;
   private Integer sequenceNumber;
   private String relationType;
   private String sex;
   private String familyName;
   private String givenNames;
   private String xrefCode;
   private String diagnosisCode;
   private Double result;
   private Boolean confirmedDiagnosis;
   /**
    * The array index is the column number used by getColumn, setColumn and the table model, and
    * the array's length fixes getColumnCount at 10.
    */
   private static String[] columnNames =
   {
      "Patient ID",
      "Seq Num",
      "Relation",
      "Sex",
      "Family Name",
      "Given Names",
      "XRef Code",
      "Diag. Code",
      "Result",
      "Confirmed Diag."
   };
   /**
    * Types match columnNames position by position: Seq Num is Integer and Result is Double, as the
    * setters store them.
    */
   private static Class[] columnTypes =
   {
      String.class,
      Integer.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      Double.class,
      Boolean.class
   };
   /**
    * The column order here must match the element order that create reads from each result row.
    */
   private static String selectSQL = "select patient_id,\n"
         + " seq_num,\n"
         + " relation_type,\n"
         + " sex,\n"
         + " fam_name,\n"
         + " given_names,\n"
         + " xref_code,\n"
         + " diagnosis_code,\n"
         + " test_result,\n"
         + " confirmed\n"
         + " from pat_family_hist";
   /**
    * Two alternative create statements for the same table; they differ only in seq_num, which is
    * serial in the first and integer in the second.
    */
   private static String[] createTableSQL =
   {
      "create table pat_family_hist \n"
            + "  (\n"
            + "patient_id char(10) not null,\n"
            + "seq_num serial not null,\n"
            + "relation_type char(10),\n"
            + "sex char(1),\n"
            + "fam_name char(20),\n"
            + "given_names char(20),\n"
            + "xref_code char(10),\n"
            + "diagnosis_code char(10),\n"
            + "test_result decimal(16,4),\n"
            + "confirmed char(1)\n"
            + "  )\n",
      "create table pat_family_hist \n"
            + "  (\n"
            + "patient_id char(10) not null,\n"
            + "seq_num integer not null,\n"
            + "relation_type char(10),\n"
            + "sex char(1),\n"
            + "fam_name char(20),\n"
            + "given_names char(20),\n"
            + "xref_code char(10),\n"
            + "diagnosis_code char(10),\n"
            + "test_result decimal(16,4),\n"
            + "confirmed char(1)\n"
            + "  )\n"
   };
   private static String[] createIndexSQL =
   {};
   private static String insertSQL = "insert into pat_family_hist(patient_id,\n"
         + "seq_num,\n"
         + "relation_type,\n"
         + "sex,\n"
         + "fam_name,\n"
         + "given_names,\n"
         + "xref_code,\n"
         + "diagnosis_code,\n"
         + "test_result,\n"
         + "confirmed\n"
         + ") values (?,?,?,?,?,?,?,?,?,?)";
   /**
    * The key columns come last, so update binds parameters 9 and 10 to the patient ID and sequence
    * number.
    */
   private static String updateSQL = "update pat_family_hist set relation_type = ?,\n"
         + "sex = ?,\n"
         + "fam_name = ?,\n"
         + "given_names = ?,\n"
         + "xref_code = ?,\n"
         + "diagnosis_code = ?,\n"
         + "test_result = ?,\n"
         + "confirmed = ?\n"
         + " where patient_id = ?\n"
         + " and seq_num = ?\n";
   private static String deleteSQL = "delete from pat_family_hist  where patient_id = ?\n"
         + " and seq_num = ?\n";
   private static String defaultSortOrder = " order by patient_id, seq_num";

   /** Creates new PatientFamilyHistory */
   public PatientFamilyHistory()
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
      return "PAT_FAMILY_HIST";
   }

   /** Return the name of this column */
   public static String getColumnName(int column)
   {
      // An index past the last column logs an error and returns an empty name rather than
      // throwing.
      if (column >= columnNames.length)
      {
         logger.error("getColumnName: " + column +
               " outside col count!");
         return "";
      }
      if (columnNames[column] != null)
      {
         return columnNames[column];
      }
      return "";
   }

   /** Return the Java data-type for this column */
   public static Class getColumnClass(int column)
   {
      // There is no bounds check, so an out-of-range column throws ArrayIndexOutOfBoundsException.
      return columnTypes[column];
   }

   /** Return the number of columns in this table */
   public static int getColumnCount()
   {
      return columnNames.length;
   }

   /** Return a collection with all the PatientFamilyHistory rows for the
    * given patient
    * @param selectedPatient The single patient we are interested in */
   protected static ArrayList<PatientFamilyHistory> selectDataForPatient(String selectedPatient)
   {
      // A null ID logs a warning and returns null, the same result as a patient with no rows.
      if (selectedPatient == null)
      {
         logger.warn("Attempt to select data for a patient using a null patient ID.");
         return null;
      }
      // Quotes are doubled so the ID cannot end the SQL string literal
      String sql = selectSQL + " where patient_id = " +
            "'" + selectedPatient.trim().replace("'", "''") + "'";
      // The ID is trimmed before quoting, so " AB1 " is looked up as 'AB1'.
      return doSelect(sql);
   }

   /** Return a collection with all the data from this table */
   public static ArrayList<PatientFamilyHistory> selectAll()
   {
      return doSelect(selectSQL + defaultSortOrder);
   }

   /** Return a collection with the rows from this table */
   private static ArrayList<PatientFamilyHistory> doSelect(String SQL)
   {
      ArrayList<PatientFamilyHistory> set = new ArrayList<PatientFamilyHistory>();
      logger.debug("Executing " + SQL);
      query.setConnection(Common.getConnection());
      query.executeQuery(SQL);
      Vector dataSet = query.getData();
      if (dataSet != null)
      {
         for (int i = 0; i < dataSet.size(); i++)
         {
            Vector currentRow = (Vector) dataSet.elementAt(i);
            PatientFamilyHistory row = new PatientFamilyHistory();
            // create fills the object by position, casting each element to the type its setter
            // takes.
            row.create(currentRow);
            set.add(row);
         }
      }
      // An empty result gives null rather than an empty list, so callers must check for null; the
      // collection's getRowCount counts null as zero rows.
      if (set.size() > 0)
      {
         return set;
      } else
      {
         return null;
      }
   }

   /** Create a logical copy of this object */
   public Object clone() throws CloneNotSupportedException
   {
      // Object.clone copies each field, and every field is a String, an immutable wrapper or a
      // boolean. The setters replace fields rather than change them, so later edits to the
      // original do not show in the copy.
      return super.clone();
   }

   /** Gets value for the column with the given index */
   protected Object getColumn(int aColumn)
   {
      // Returns the field for columns 0 to 9, in columnNames order, and null for any other index.
      if (aColumn == 0)
      {
         return patientID;
      } else if (aColumn == 1)
      {
         return sequenceNumber;
      } else if (aColumn == 2)
      {
         return relationType;
      } else if (aColumn == 3)
      {
         return sex;
      } else if (aColumn == 4)
      {
         return familyName;
      } else if (aColumn == 5)
      {
         return givenNames;
      } else if (aColumn == 6)
      {
         return xrefCode;
      } else if (aColumn == 7)
      {
         return diagnosisCode;
      } else if (aColumn == 8)
      {
         return result;
      } else if (aColumn == 9)
      {
         return confirmedDiagnosis;
      }
      return null;
   }

   /** Check if this row is new and has not been inserted into the database yet */
   boolean isNew()
   {
      return isNewRow;
   }

   /** Set single value for a column */
   boolean setColumn(int aColumn, Object value)
   {
      // Casts the value to the type the column's setter takes: Number for columns 1 and 8, Boolean
      // for 9 and String otherwise. A value of any other type throws ClassCastException. Returns
      // the setter's result, or false for an unknown column.
      if (aColumn == 0)
      {
         return setPatientID((String) value);
      } else if (aColumn == 1)
      {
         return setSequenceNumber((Number) value);
      } else if (aColumn == 2)
      {
         return setRelationType((String) value);
      } else if (aColumn == 3)
      {
         return setSex((String) value);
      } else if (aColumn == 4)
      {
         return setFamilyName((String) value);
      } else if (aColumn == 5)
      {
         return setGivenNames((String) value);
      } else if (aColumn == 6)
      {
         return setXrefCode((String) value);
      } else if (aColumn == 7)
      {
         return setDiagnosisCode((String) value);
      } else if (aColumn == 8)
      {
         return setTestResult((Number) value);
      } else if (aColumn == 9)
      {
         return setConfirmedDiagnosis((Boolean) value);
      }
      return false;
   }

   void setNew(boolean b)
   {
      isNewRow = b;
   }

   /** Delete this row */
   public boolean delete()
   {
      try
      {
         // Deletes by patient ID and sequence number, so sequenceNumber must be set before
         // calling. A database error is logged and gives false.
         PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
         psql.setString(1, patientID);
         psql.setInt(2, sequenceNumber.intValue());
         psql.executeUpdate();
         return true;
      }
      catch (SQLException sexx)
      {
         logger.error(sexx);
         return false;
      }
   }

   /** Insert this row */
   public boolean insert()
   {
      try
      {
         PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
         psql.setString(1, patientID);
         psql.setInt(2, sequenceNumber.intValue());
         psql.setString(3, relationType);
         psql.setString(4, sex);
         psql.setString(5, familyName);
         psql.setString(6, givenNames);
         psql.setString(7, xrefCode);
         psql.setString(8, diagnosisCode);
         // A missing result is bound as SQL NULL instead of calling doubleValue on null.
         if (result != null)
         {
            psql.setDouble(9, result.doubleValue());
         } else
         {
            psql.setNull(9, Types.DOUBLE);
         }
         // The confirmed flag is stored as Y, N or an empty string, through
         // getConfirmedDiagnosisAsString.
         psql.setString(10, getConfirmedDiagnosisAsString());
         psql.executeUpdate();
         // The flag is cleared only after the insert succeeds, so a failed insert leaves the row
         // new and the next update tries the insert again.
         isNewRow = false;
         return true;
      }
      catch (SQLException sexx)
      {
         logger.error(sexx);
         return false;
      }
   }

   /** Update this record. If the record is new, then perform an insert */
   public boolean update()
   {
      // New rows are inserted; a successful insert clears isNewRow, so later saves update.
      if (isNewRow)
      {
         return insert();
      }
      try
      {
         PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
         psql.setString(1, relationType);
         psql.setString(2, sex);
         psql.setString(3, familyName);
         psql.setString(4, givenNames);
         psql.setString(5, xrefCode);
         psql.setString(6, diagnosisCode);
         if (result != null)
         {
            psql.setDouble(7, result.doubleValue());
         } else
         {
            psql.setNull(7, Types.DOUBLE);
         }
         psql.setString(8, getConfirmedDiagnosisAsString());
         psql.setString(9, patientID);
         psql.setInt(10, sequenceNumber.intValue());
         logger.trace("Executing update with values" +
               relationType + "," +
               sex + "," + familyName + "," +
               givenNames + "," + xrefCode + "," +
               diagnosisCode + "," + result +
               "," + confirmedDiagnosis);
         psql.executeUpdate();
         return true;
      }
      catch (SQLException sexx)
      {
         logger.error(sexx);
         return false;
      }
   }

   /** Populate this row with the data from the vector */
   private void create(Vector currentRow)
   {
      // Setter results are ignored here. A null in a column whose setter rejects null (patient ID,
      // names, diagnosis code) leaves that field as it was, which is null on a fresh object.
      setPatientID((String) currentRow.elementAt(0));
      setSequenceNumber((Number) currentRow.elementAt(1));
      setRelationType((String) currentRow.elementAt(2));
      setSex((String) currentRow.elementAt(3));
      setFamilyName((String) currentRow.elementAt(4));
      setGivenNames((String) currentRow.elementAt(5));
      setXrefCode((String) currentRow.elementAt(6));
      setDiagnosisCode((String) currentRow.elementAt(7));
      setTestResult((Number) currentRow.elementAt(8));
      // The database column is char(1), so the value goes through the String overload, which reads
      // Y and N.
      setConfirmedDiagnosis((String) currentRow.elementAt(9));
   }

   private boolean setConfirmedDiagnosis(Boolean b)
   {
      confirmedDiagnosis = b;
      return true;
   }

   private boolean setConfirmedDiagnosis(String string)
   {
      if (string == null)
      {
         confirmedDiagnosis = null;
         return true;
      }
      // Only the first letter counts, in any case: "y" or "Yes" give true, and "n" or "No" give
      // false. Any other text returns false and leaves the field unchanged, while null clears it.
      if (string.toUpperCase().startsWith("Y"))
      {
         confirmedDiagnosis = new Boolean(true);
         return true;
      }
      if (string.toUpperCase().startsWith("N"))
      {
         confirmedDiagnosis = new Boolean(false);
         return true;
      }
      return false;
   }

   /**
    * Null is rejected with false and the old code is kept; any other value is stored trimmed.
    */
   private boolean setDiagnosisCode(String string)
   {
      if (string != null)
      {
         diagnosisCode = string.trim();
         return true;
      }
      return false;
   }

   /**
    * The inverse of setConfirmedDiagnosis(String): true gives Y, false gives N and null gives an
    * empty string.
    */
   private String getConfirmedDiagnosisAsString()
   {
      if (confirmedDiagnosis == null)
      {
         return "";
      }
      if (confirmedDiagnosis.booleanValue())
      {
         return "Y";
      }
      return "N";
   }

   private boolean setFamilyName(String string)
   {
      if (string != null)
      {
         familyName = string.trim();
         return true;
      }
      return false;
   }

   private boolean setGivenNames(String string)
   {
      if (string != null)
      {
         givenNames = string.trim();
         return true;
      }
      return false;
   }

   /**
    * Like the name and diagnosis setters, this rejects null with false and stores other values
    * trimmed.
    */
   protected boolean setPatientID(String string)
   {
      if (string != null)
      {
         patientID = string.trim();
         return true;
      }
      return false;
   }

   /**
    * Unlike the name and code setters above, null is accepted and clears the field, and the result
    * is always true; setSex and setXrefCode behave the same way.
    */
   private boolean setRelationType(String string)
   {
      if (string != null)
      {
         relationType = string.trim();
      } else
      {
         relationType = null;
      }
      return true;
   }

   /**
    * Any Number is narrowed with intValue, so a Long 42 becomes Integer 42 and 7.9 becomes 7; null
    * clears the field.
    */
   protected boolean setSequenceNumber(Number number)
   {
      if (number != null)
      {
         sequenceNumber = number.intValue();
      } else
      {
         sequenceNumber = null;
      }
      return true;
   }

   private boolean setSex(String string)
   {
      if (string != null)
      {
         sex = string.trim();
      } else
      {
         sex = null;
      }
      return true;
   }

   /**
    * Any Number is converted to a Double, so Integer 5 becomes 5.0; null clears the field.
    */
   private boolean setTestResult(Number number)
   {
      if (number != null)
      {
         result = number.doubleValue();
      } else
      {
         result = null;
      }
      return true;
   }

   private boolean setXrefCode(String string)
   {
      if (string != null)
      {
         xrefCode = string.trim();
      } else
      {
         xrefCode = null;
      }
      return true;
   }
}
