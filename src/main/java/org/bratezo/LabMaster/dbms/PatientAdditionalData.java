/*
 * Maps rows of misc_patient_data to objects for two table models: a plain table of patient, code
 * and value, and a data entry grid with one row per defined parameter for a patient. The static
 * selects build rows through select(), which reads columns by position. Setters change fields,
 * mark the row edited and keep the first pre-edit key values. update() then either inserts a new
 * row or rewrites an existing one by its stored keys. Both writes first pass isDataAcceptable,
 * which checks the value against its parameter's type and rewrites boolean values.
 * lastErrorMessage carries the reason for any failure back to the caller.
 */
package org.bratezo.LabMaster.dbms;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.DateVerifier;
import org.bratezo.util.TimeStampVerifier;

/**
 * One row of misc_patient_data: the value of one additional data parameter (defined in
 * misc_data_header) for one patient. Two views are offered: the table view (patient ID, parameter
 * code, value) and the data entry view (parameter code, description, data type, value), which
 * lists every defined parameter for a patient, with an unsaved "outer join" row where the patient
 * has no value yet.
 */
public class PatientAdditionalData implements Cloneable
{
  static private Logger logger = Logger.getLogger(PatientAdditionalData.class.getName());

  // Instance Variables
  private String patientID = null;
  private String parameterCode = null;
  private String dataValue = null;
  // Taken from misc_data_header, for the data entry view only
  private String description = null;
  /**
   * Null for a row whose parameter code was set by hand; isDataAcceptable then fetches it from the
   * header and caches it before checking the value.
   */
  private String dataType = null;
  // - End of instance variables

  private boolean isNewRow = false;
  /**
   * Set by each successful setter and cleared after a successful write or by setDataValueToNull;
   * while false, update skips the database for an existing row.
   */
  private boolean isEdited = false;
  /**
   * True for a row built from a header with no stored value for the patient.
   */
  private boolean isOuterJoinRow = false;
  /**
   * Holds the reason for the last failed check or SQL error; successful inserts and updates reset
   * it to null.
   */
  private String lastErrorMessage = null;
  // Keys as last stored, held while the keys of a row are being edited
  private String storedPatientID = null;
  private String storedParameterCode = null;

  /**
   * select() reads these columns by position: 1 patient, 2 code, 3 value, 4 description, 5 data
   * type. The join starts from the data table, so description and type come back null for a code
   * with no header.
   */
  private static String selectSQL =
      "select d.patient_id, d.param_code, d.data_value, h.description, h.data_type" +
      " from misc_patient_data d left outer join misc_data_header h on h.param_code = d.param_code";

  /**
   * Every header row, with the patient's value where one exists.
   */
  private static String selectForPatientSQL =
      "select d.patient_id, h.param_code, d.data_value, h.description, h.data_type" +
      " from misc_data_header h left outer join misc_patient_data d" +
      " on d.param_code = h.param_code and d.patient_id = ?" +
      " order by h.param_code";

  /**
   * Returned as an array so callers can run several statements. The two-column primary key allows
   * one value per patient and parameter, so a second insert of the same pair fails in the
   * database.
   */
  private static String[] createTableSQL =
  { "create table misc_patient_data(" +
    "patient_id char(10) not null," +
    "param_code char(20) not null," +
    "data_value varchar(255) not null," +
    "primary key (patient_id, param_code)" +
    ")" };

  private static String[] createIndexSQL =
  { "create index misc_patient_data_code on misc_patient_data(param_code)" };

  private static String insertSQL =
      "insert into misc_patient_data(" +
      " patient_id, param_code, data_value)" +
      " values (?,?,?)";

  /**
   * Both key columns are set as well, so a row can move to another patient or parameter; the where
   * clause binds the keys as last stored.
   */
  private static String updateSQL =
      "update misc_patient_data" +
      " set patient_id = ?, param_code = ?, data_value = ?" +
      " where patient_id = ? and param_code = ?";

  private static String deleteSQL =
      "delete from misc_patient_data where patient_id = ? and param_code = ?";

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
    return "MISC_PATIENT_DATA";
  }

  // Table/View Definition Attributes
  private static String[] columnNames =
  { "Patient ID", "Param Code", "Data Value" };

  private static Class[] columnTypes = new Class[]
  { String.class, String.class, String.class };

  private static int[] columnWidths =
  { 100, 150, 300 };

  private static String[] dataEntryColumnNames =
  { "Param Code", "Description", "Data Type", "Data Value" };

  private static Class[] dataEntryColumnTypes = new Class[]
  { String.class, String.class, String.class, String.class };

  private static int[] dataEntryColumnWidths =
  { 150, 300, 100, 300 };

  /**
   * Indexes past the end give null here, while getColumnClass has no range check and throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String getColumnName(int column)
  {
    if (column >= columnNames.length)
      return null;
    return columnNames[column];
  }

  public static Class getColumnClass(int column)
  {
    return columnTypes[column];
  }

  public static int getColumnCount()
  {
    return columnNames.length;
  }

  public static int[] getColumnWidths()
  {
    return columnWidths;
  }

  public static String getDataEntryColumnName(int column)
  {
    if (column >= dataEntryColumnNames.length)
      return null;
    return dataEntryColumnNames[column];
  }

  public static Class getDataEntryColumnClass(int column)
  {
    return dataEntryColumnTypes[column];
  }

  public static int getDataEntryColumnCount()
  {
    return dataEntryColumnNames.length;
  }

  public static int[] getDataEntryColumnWidths()
  {
    return dataEntryColumnWidths;
  }

  // SQL OPERATION METHODS
  public static ArrayList<PatientAdditionalData> selectAll()
  {
    // Nothing is bound; the result is null instead of a list if the query fails.
    return select(selectSQL + " order by d.patient_id, d.param_code", new String[0]);
  }

  /**
   * Returns the stored value of one parameter for one patient, or null when there is none.
   */
  public static PatientAdditionalData selectByPatientIDAndParamCode(String patientID, String code)
  {
    // Keys are trimmed before binding; the primary key allows at most one match.
    ArrayList<PatientAdditionalData> items = select(selectSQL + " where d.patient_id = ? and d.param_code = ?",
        new String[] { trim(patientID), trim(code) });
    if (items == null || items.isEmpty())
      return null;
    return items.get(0);
  }

  /**
   * Returns one row per defined parameter for the patient; parameters with no stored value come
   * back as new outer-join rows ready for entry. A null patient gives null.
   */
  public static ArrayList<PatientAdditionalData> selectDataForPatient(Patient patient)
  {
    if (patient == null)
      return null;
    // The query starts from the header table, so patient_id is null on headers with no data. The
    // loop fills it from the patient so those rows can be inserted later.
    ArrayList<PatientAdditionalData> items = select(selectForPatientSQL,
        new String[] { trim(patient.getPatientID()) });
    if (items != null)
    {
      for (PatientAdditionalData row : items)
      {
        row.patientID = trim(patient.getPatientID());
        // data_value is declared not null, so a null here can only mean a header with no stored
        // row. Such rows are flagged new and outer-join, so update inserts them only once a value
        // has been entered.
        if (row.dataValue == null)
        {
          row.isNewRow = true;
          row.isOuterJoinRow = true;
        }
      }
    }
    return items;
  }

  /**
   * Runs a select in the column order of selectSQL, binding the given values in order.
   */
  private static ArrayList<PatientAdditionalData> select(String sql, String[] values)
  {
    // Gives an empty list when nothing matches but null on an SQLException, so callers must test
    // for both.
    ArrayList<PatientAdditionalData> items = new ArrayList<PatientAdditionalData>();
    try
    {
      // Values are bound as strings in placeholder order; values.length must equal the number of
      // placeholders in sql.
      PreparedStatement ps = Common.getConnection().prepareStatement(sql);
      for (int i = 0; i < values.length; i++)
        ps.setString(i + 1, values[i]);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
      {
        PatientAdditionalData row = new PatientAdditionalData();
        row.patientID = trim(rs.getString(1));
        row.parameterCode = trim(rs.getString(2));
        // Unlike the other columns, the value is not trimmed, so it keeps any spaces it was stored
        // with.
        row.dataValue = rs.getString(3);
        row.description = trim(rs.getString(4));
        row.dataType = trim(rs.getString(5));
        items.add(row);
      }
      rs.close();
      ps.close();
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      return null;
    }
    return items;
  }

  private static String trim(String s)
  {
    return (s == null) ? null : s.trim();
  }

  /**
   * Checks the keys and that the value can be read as its parameter's data type.
   */
  private boolean isDataAcceptable()
  {
    // Checks run in order (patient, code, value, then type), and the first failure sets
    // lastErrorMessage and stops.
    if (patientID == null || patientID.trim().isEmpty())
    {
      lastErrorMessage = "The patient ID must not be NULL or blank.";
      return false;
    }
    if (parameterCode == null || parameterCode.trim().isEmpty())
    {
      lastErrorMessage = "The parameter code must not be NULL or blank.";
      return false;
    }
    if (dataValue == null || dataValue.trim().isEmpty())
    {
      lastErrorMessage = "The data value must not be NULL or blank.";
      return false;
    }
    // A null type means the row was not loaded with its header, for example after
    // setParameterCode, so the header is looked up by the trimmed code.
    if (dataType == null)
    {
      AdditionalDataHeader header = AdditionalDataHeader.selectByPrimaryKey(parameterCode.trim());
      if (header == null)
      {
        lastErrorMessage = "Parameter code " + parameterCode.trim() + " is not defined.";
        return false;
      }
      dataType = header.getDataType();
    }

    String value = dataValue.trim();
    // Type names are compared ignoring case; a type matching none of the four constants accepts
    // any non-blank text.
    if (dataType.equalsIgnoreCase(AdditionalDataHeader.NUMBER))
    {
      try
      {
        // BigDecimal serves only as a parser. The stored value stays as typed, so " 1.50" keeps
        // its spaces, while "1,5" is rejected.
        new BigDecimal(value);
      }
      catch (NumberFormatException nfe)
      {
        lastErrorMessage = "Value " + value + " cannot be converted to a number.";
        return false;
      }
    }
    else if (dataType.equalsIgnoreCase(AdditionalDataHeader.DATE))
    {
      if (!new DateVerifier().parseDate(value))
      {
        lastErrorMessage = "Value " + value + " cannot be converted to a Date.";
        return false;
      }
    }
    else if (dataType.equalsIgnoreCase(AdditionalDataHeader.TIMESTAMP))
    {
      if (!new TimeStampVerifier().parseDate(value))
      {
        lastErrorMessage = "Value " + value + " cannot be converted to a Timestamp.";
        return false;
      }
    }
    else if (dataType.equalsIgnoreCase(AdditionalDataHeader.BOOLEAN))
    {
      // Booleans are the only type rewritten. "yes", "Yes" or "1" becomes "TRUE", and "no" or "0"
      // becomes "FALSE", so every stored boolean has one spelling.
      if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("YES") || value.equals("1"))
        dataValue = "TRUE";
      else if (value.equalsIgnoreCase("FALSE") || value.equalsIgnoreCase("NO") || value.equals("0"))
        dataValue = "FALSE";
      else
      {
        lastErrorMessage = "Value " + value + " cannot be converted to a Boolean, must be either TRUE or FALSE.";
        return false;
      }
    }
    return true;
  }

  protected boolean insert()
  {
    // Validation runs before binding, so a boolean value has already been normalised when it is
    // written.
    if (!isDataAcceptable())
      return false;

    try
    {
      PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
      ps.setString(1, patientID.trim());
      ps.setString(2, parameterCode.trim());
      ps.setString(3, dataValue);
      int affectedRows = ps.executeUpdate();
      ps.close();
      // Any count other than one is shown to the user as a failure. The flags are left as they
      // were, so the row stays new.
      if (affectedRows == 1)
      {
        isNewRow = false;
        isEdited = false;
        isOuterJoinRow = false;
        // Clearing the stored keys makes the next key edit start from the keys just inserted.
        storedPatientID = null;
        storedParameterCode = null;
        lastErrorMessage = null;
        return true;
      }
      Common.showMessage("Insert Failure", "Insert of row failed.");
      return false;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * A new row is inserted whatever its edited flag; an unedited outer-join row has nothing to
   * save. An unchanged existing row returns true without touching the database.
   */
  public boolean update()
  {
    if (isNewRow)
    {
      // Such a row is a header whose value was never entered, or was reset by setDataValueToNull,
      // so it is skipped without error.
      if (isOuterJoinRow && dataValue == null)
        return true;
      return insert();
    }

    if (!isEdited)
      return true;

    if (!isDataAcceptable())
      return false;

    try
    {
      PreparedStatement ps = Common.getConnection().prepareStatement(updateSQL);
      ps.setString(1, patientID.trim());
      ps.setString(2, parameterCode.trim());
      ps.setString(3, dataValue);
      // With no key edit, the current key is used. For example, after setPatientID changes "P1" to
      // "P2", the where clause still binds "P1" while the set clause writes "P2".
      ps.setString(4, (storedPatientID == null ? patientID : storedPatientID).trim());
      ps.setString(5, (storedParameterCode == null ? parameterCode : storedParameterCode).trim());
      int affectedRows = ps.executeUpdate();
      ps.close();
      if (affectedRows == 1)
      {
        isEdited = false;
        storedPatientID = null;
        storedParameterCode = null;
        lastErrorMessage = null;
        return true;
      }
      // A count other than one, such as when the stored key no longer exists, returns false and
      // leaves lastErrorMessage as it was.
      return false;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * Deletes by patient ID and parameter code. A count other than one shows a message to the user.
   */
  public boolean delete()
  {
    try
    {
      PreparedStatement ps = Common.getConnection().prepareStatement(deleteSQL);
      ps.setString(1, patientID);
      ps.setString(2, parameterCode);
      int affectedRows = ps.executeUpdate();
      ps.close();
      if (affectedRows == 1)
      {
        lastErrorMessage = null;
        return true;
      }
      Common.showMessage("Delete Failure", "Delete of row failed.");
      return false;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  public String getLastErrorMessage()
  {
    return lastErrorMessage;
  }

  /**
   * Column indexes match columnNames: 0 patient ID, 1 parameter code, 2 data value.
   */
  protected boolean setColumn(int aColumn, Object value)
  {
    // The value is cast to String, so a non-String value throws ClassCastException.
    if (aColumn == 0)
      return setPatientID((String) value);
    else if (aColumn == 1)
      return setParameterCode((String) value);
    else if (aColumn == 2)
      return setDataValue((String) value);
    else
      return false;
  }

  public Object getColumn(int col)
  {
    if (col == 0)
      return patientID;
    else if (col == 1)
      return parameterCode;
    else if (col == 2)
      return dataValue;
    else
      return null;
  }

  /**
   * Column indexes match dataEntryColumnNames; only the data value (column 3) can be set.
   */
  protected boolean setDataEntryColumn(int aColumn, Object value)
  {
    if (aColumn == 3)
      return setDataValue((String) value);
    else
      return false;
  }

  public Object getDataEntryColumn(int col)
  {
    if (col == 0)
      return parameterCode;
    else if (col == 1)
      return description;
    else if (col == 2)
      return dataType;
    else if (col == 3)
      return dataValue;
    else
      return null;
  }

  protected boolean isNew()
  {
    return isNewRow;
  }

  protected void setNew(boolean isNew)
  {
    this.isNewRow = isNew;
  }

  protected void setOuterJoinRow(boolean isOuterJoin)
  {
    this.isOuterJoinRow = isOuterJoin;
  }

  /**
   * Clears isEdited as well. A row still flagged new and outer-join then saves nothing, and an
   * existing row is not written either.
   */
  protected void setDataValueToNull()
  {
    dataValue = null;
    isEdited = false;
  }

  public String getPatientID()
  {
    return patientID;
  }

  /**
   * Null or blank input is rejected and leaves the row unchanged. The old ID is saved only on the
   * first change, so it remains the database key until the next successful write.
   */
  public boolean setPatientID(String string)
  {
    if (string != null && !string.trim().isEmpty())
    {
      if (storedPatientID == null)
        storedPatientID = patientID;
      patientID = string;
      isEdited = true;
      return true;
    }
    lastErrorMessage = "A null patient ID is not an acceptable value.";
    return false;
  }

  public String getParameterCode()
  {
    return parameterCode;
  }

  /**
   * As in setPatientID, the first old code is kept for the where clause of update.
   */
  public boolean setParameterCode(String string)
  {
    if (string != null && !string.trim().isEmpty())
    {
      if (storedParameterCode == null)
        storedParameterCode = parameterCode;
      parameterCode = string;
      // The type of a changed code is looked up again when the row is saved.
      dataType = null;
      isEdited = true;
      return true;
    }
    lastErrorMessage = "A null parameter code is not an acceptable value.";
    return false;
  }

  public String getDataValue()
  {
    return dataValue;
  }

  /**
   * Blank input is rejected, so only setDataValueToNull can make the value null again; accepted
   * text is kept untrimmed.
   */
  public boolean setDataValue(String string)
  {
    if (string != null && !string.trim().isEmpty())
    {
      dataValue = string;
      isEdited = true;
      return true;
    }
    lastErrorMessage = "A null data value is not an acceptable value.";
    return false;
  }

  public String getDescription()
  {
    return description;
  }

  public String getDataType()
  {
    return dataType;
  }

  /**
   * A shallow copy is enough because every field is a String or a boolean.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
