/*
 * Holds one kit_controls row, the QC limits (mean, normal range, acceptable range) for a kit
 * sequence number, test and QC code, together with the SQL text and table-column metadata for that
 * table. Static selects run through one shared SQLWrapper and turn each result vector into an
 * instance via create(). Instance writes use prepared statements on Common's connection. The isNew
 * and isEdited flags decide whether update() inserts, does nothing, or validates and updates by
 * primary key. selectActiveCodesForTest pairs every active QC code of a test with its stored row
 * or with an unsaved placeholder that insert() may skip.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Cloning is shallow, but every field is a primitive or an immutable Long, String or Double, and
 * the setters replace fields rather than mutate them, so a clone taken before editing keeps the
 * old values.
 */
public class ConsumableKitQCData implements java.lang.Cloneable {
  /** The sequence number of the kit to which these QC values apply */
  private Long    sequenceNumber;
  /** The test code associated with this QC Value */
  private String  testID;
  /** The QC Code this is a value for */
  private String  qcCode;
  /** The mean value for this QC Code and Test */
  private Double  meanValue;
  /** The minimum value for this QC Code and Test */
  private Double  minimumNormalValue;
  /** The maximum value for this QC Code and Test */
  private Double  maximumNormalValue;
  /** The minimum value for this QC Code and Test */
  private Double  minimumAcceptableValue;
  /** The maximum value for this QC Code and Test */
  private Double  maximumAcceptableValue;
  /**
   * When true, update() calls insert() instead of issuing an SQL update. Cleared after a
   * successful insert, update or delete.
   */
  private boolean isNew             = false;
  /**
   * Marks a placeholder built by selectActiveCodesForTest for a QC code with no stored row. It
   * lets insert() report success without writing when all four limits are still null. Cleared
   * after a successful insert.
   */
  private boolean isOuterJoinRow    = false;
  /** Indicates the data has been modified since the row was created or saved. */
  private boolean isEdited          = false;
  /**
   * Set in the static block from the InstrumentType class name, so this class logs under that
   * logger.
   */
  private static Logger logger;
  /**
   * Text of the last validation or SQL error, read through getLastErrorMessage. It is reset to
   * empty on each successful write and on passing validation.
   */
  private              String      message       = "";

  /**
   * Creates kit_controls; there are no extra indexes.
   */
  private static final String[] createTableSQL = {
    "create table kit_controls (kit_seq_number integer not null, test_id char(10) not null, qc_code char(10) not null, " +
    "mean_value double precision, min_normal_value double precision, max_normal_value double precision, " +
    "min_acceptable_value double precision, max_acceptable_value double precision, " +
    "primary key (kit_seq_number, test_id, qc_code))"
  };
  /**
   * Its column order fixes the element order create() reads: sequence, test, QC code, mean, min
   * and max normal, then min and max acceptable. It has no where clause or ordering, so callers
   * append those.
   */
  private static final String selectSQL;
  /**
   * Insert associates these values with a particular kit.
   */
  private static final String insertSQL;
  /**
   * Empty: the table needs no indexes beyond its primary key.
   */
  private static final String[]               createIndexSQL    = new String[0];
  /** The defaultSortOrder lists the fields that should be compared using the SQL ORDER BY structure. */
  private static final String                 defaultSortOrder  = " order by kit_seq_number, test_id, qc_code";
  /**
   * Index-aligned with columnClasses, getColumn and setColumn: 0 is the test id, 1 the QC code,
   * and 2 to 6 the five numeric values.
   */
  private        final static String[]        columnNames      = {"Test ID", "QC Code", "Mean Val", "Min Norm",
                                                  "Max Norm", "Min Acceptable", "Max Acceptable"};
  /**
   * The full list without Test ID, so editable index n is full index n+1; getEditableColumn and
   * setEditableColumn keep that one-place shift.
   */
  private        final static String[]        editableColumnNames = {"QC Code", "Mean Val", "Min Norm",
                                                  "Max Norm", "Min Acceptable", "Max Acceptable"};
  private        final static Class[]         columnClasses    = {String.class, String.class, Double.class,
                                                   Double.class, Double.class, Double.class, Double.class};
  private        final static Class[]         editableColumnClasses = {String.class, Double.class, Double.class,
                                                   Double.class, Double.class, Double.class};
  static {
    logger                = Logger.getLogger(InstrumentType.class.getName());
    selectSQL             = "select kit_controls.kit_seq_number, test_id, kit_controls.qc_code, " +
                                 "kit_controls.mean_value, kit_controls.min_normal_value, " +
                                 "kit_controls.max_normal_value, kit_controls.min_acceptable_value, " +
                                 "kit_controls.max_acceptable_value from kit_controls";
    insertSQL             = "insert into kit_controls( kit_seq_number, test_id, qc_code, " +
                               "mean_value, min_normal_value, max_normal_value, min_acceptable_value, " +
                               "max_acceptable_value) values (?,?,?,?,?,?,?,?)";
  }

  /**
   * Shared by every static select in the class; each select first points it at
   * Common.getConnection(), then reads getData() straight after executeQuery.
   */
  protected static SQLWrapper query = new SQLWrapper();

  public static int[] getColumnWidths() {
    return new int[] {60, 230};
  }

  public static String getDefaultSortOrder() {
    return defaultSortOrder;
  }

  public static Class getColumnClass(int column) {
    return columnClasses[column];
  }

  public static int getColumnCount() {
    return columnNames.length;
  }

  public static String getColumnName(int column) {
    return columnNames[column];
  }

  public static Class getEditableColumnClass(int column) {
    return editableColumnClasses[column];
  }

  public static int getEditableColumnCount() {
    return editableColumnNames.length;
  }

  public static String getEditableColumnName(int column) {
    return editableColumnNames[column];
  }

  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  /**
   * Parameters 1 to 5 are the values and 6 to 8 the primary key, in the order doUpdate binds them;
   * the key columns themselves cannot be changed by an update.
   */
  public static String getUpdateSQL() {
    return "update kit_controls " +
     " set mean_value = ?, min_normal_value = ?, max_normal_value = ?, min_acceptable_value = ?, max_acceptable_value = ?\n"
    + " where kit_seq_number = ? and test_id = ? and qc_code = ?";
  }

  public static String getDeleteSQL() {
    return "delete from kit_controls where kit_seq_number = ? and test_id = ? and qc_code = ?";
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "kit_controls";
  }

  /**
   * Filters on qc_code alone and returns the first row the wrapper yields, or null when there is
   * none; rows for other kits or tests with the same code are not told apart.
   */
  public static ConsumableKitQCData selectByID(String id) {
    String sql = selectSQL + " where qc_code = " + StringUtilities.quoteString(id);

    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        ConsumableKitQCData row = new ConsumableKitQCData();
        row.create(currentRow);
        return row;
      }
    }
    return null;
  }

  public String getLastErrorMessage() {
    return message;
  }

  /**
   * Runs the delete on the main connection first. Only when exactly one row was removed is the
   * same delete run on the mirror connection, and that result is ignored. An SQLException while
   * preparing logs and returns false without setting message.
   */
  public boolean delete() {
    try {
      PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());

      // isMaster is true here, so a failure dialog is shown only for the main database, never for
      // the mirror.
      boolean OK = doDelete(ps, true);
      if (OK) {
        if (Common.isDataMirroringEnabled()) {
          PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getDeleteSQL());
          doDelete(mirrorSQL, false);
          mirrorSQL.close();
        }
      }
      ps.close();
      return OK;
    }
    catch (SQLException ex) {
      logger.error(ex);
      return false;
    }
  }

  /**
   * Binds the three-part key. Success needs exactly one affected row, which clears the flags and
   * message; zero rows shows a dialog only for the master connection.
   */
  private boolean doDelete(PreparedStatement psql, boolean isMaster) {
    try {
      psql.setLong(1, sequenceNumber);
      psql.setString(2, testID);
      psql.setString(3, qcCode);
      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1) {
        isNew    = false;
        isEdited = false;
        message  = "";
        return true;
      }
      else {
        if (isMaster) {
          Common.showMessage("Delete Failure", "Delete of row failed.");
        }
        return false;
      }
    }
    catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  public String getQCCode() {
    return qcCode;
  }

  /**
   * Any index outside 0 to 6 returns null.
   */
  public Object getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return testID;
    }
    else if (columnIndex == 1) {
      return qcCode;
    }
    else if (columnIndex == 2) {
      return meanValue;
    }
    else if (columnIndex == 3){
      return minimumNormalValue;
    }
    else if (columnIndex == 4) {
      return maximumNormalValue;
    }
    else if (columnIndex == 5) {
      return minimumAcceptableValue;
    }
    else if (columnIndex == 6) {
      return maximumAcceptableValue;
    }
    else {
      return null;
    }
  }

  public Object getEditableColumn(int columnIndex) {
    if (columnIndex == 0) {
      return qcCode;
    }
    else if (columnIndex == 1) {
      return meanValue;
    }
    else if (columnIndex == 2){
      return minimumNormalValue;
    }
    else if (columnIndex == 3) {
      return maximumNormalValue;
    }
    else if (columnIndex == 4) {
      return minimumAcceptableValue;
    }
    else if (columnIndex == 5) {
      return maximumAcceptableValue;
    }
    else {
      return null;
    }
  }

  public boolean isNew() {
    return isNew;
  }

  /**
   * Casts by column: String for 0 and 1, Number for 2 to 6, so a value of another type throws
   * ClassCastException. Null or blank input leaves the field unchanged and returns false, as does
   * an unknown index.
   */
  protected boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      return setTestCode((String)value);
    }
    else if (aColumn == 1) {
      return setQCCode((String)value);
    }
    else if (aColumn == 2) {
      return setMeanValue((Number)value);
    }
    else if (aColumn == 3) {
      return setMinimumNormalValue((Number)value);
    }
    else if (aColumn == 4) {
      return setMaximumNormalValue((Number)value);
    }
    else if (aColumn == 5) {
      return setMinimumAcceptableValue((Number)value);
    }
    else if (aColumn == 6) {
      return setMaximumAcceptableValue((Number)value);
    }
    return false;
  }

  /**
   * Same as setColumn but in editable indexes, so the test id cannot be set through it.
   */
  protected boolean setEditableColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      return setQCCode((String)value);
    }
    else if (aColumn == 1) {
      return setMeanValue((Number)value);
    }
    else if (aColumn == 2) {
      return setMinimumNormalValue((Number)value);
    }
    else if (aColumn == 3) {
      return setMaximumNormalValue((Number)value);
    }
    else if (aColumn == 4) {
      return setMinimumAcceptableValue((Number)value);
    }
    else if (aColumn == 5) {
      return setMaximumAcceptableValue((Number)value);
    }
    return false;
  }

  /**
   * Trims before storing, e.g. "  ABC " becomes "ABC". Null or whitespace-only input is rejected
   * and does not mark the row edited.
   */
  protected boolean setTestCode(String value) {
    if ((value != null) && !value.trim().isEmpty()) {
      testID   = value.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  protected boolean setQCCode(String value) {
    if ((value != null) && !value.trim().isEmpty()) {
      qcCode   = value.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  void setNew(boolean b) {
    isNew = b;
  }

  /**
   * isNew is checked first, so a new row is always routed to insert(). An unedited stored row
   * returns true without touching the database, and a validation failure returns false with
   * message set. Only delete() writes to the mirror connection; update does not.
   */
  public boolean update() {
    if (isNew) {
      return insert();
    }
    if (!isEdited) {
      return true;
    }
    if (!validateFields()) {
      return false;
    }

    boolean updateOK = false;
    try {
      PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
      updateOK = doUpdate(ps, true);
      ps.close();
    }
    catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
    return updateOK;
  }

  /**
   * setDouble unboxes the Double fields. validateFields guarantees the four limits are not null,
   * but a null mean or sequence number throws NullPointerException, which the general handler
   * turns into false. ex.getMessage() may then be null, and saveEditedRow substitutes its generic
   * text.
   */
  private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
    try {
      psql.setDouble(1, meanValue);
      psql.setDouble(2, minimumNormalValue);
      psql.setDouble(3, maximumNormalValue);
      psql.setDouble(4, minimumAcceptableValue);
      psql.setDouble(5, maximumAcceptableValue);
      psql.setLong(6, sequenceNumber);
      psql.setString(7, testID);
      psql.setString(8, qcCode);
      int affectedRows = psql.executeUpdate();
      // Zero rows returns false with no dialog; message stays empty after validation, so the
      // caller shows its generic error.
      if (affectedRows == 1) {
        isNew    = false;
        isEdited = false;
        message  = "";
        return true;
      }
      else {
        return false;
      }
    }
    catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
    catch (Exception ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  /**
   * Reads elements 0 to 7 in selectSQL column order through the setters, which trim any blank
   * padding from the char columns. A null database value leaves its field null, because the
   * setters ignore null. The flags are reset at the end because each setter marks the row edited.
   */
  private void create(Vector currentRow) {
    setSequenceNumber((Number)currentRow.elementAt(0));
    setTestCode((String)currentRow.elementAt(1));
    setQCCode((String)currentRow.elementAt(2));
    setMeanValue((Number)currentRow.elementAt(3));
    setMinimumNormalValue((Number)currentRow.elementAt(4));
    setMaximumNormalValue((Number)currentRow.elementAt(5));
    setMinimumAcceptableValue((Number)currentRow.elementAt(6));
    setMaximumAcceptableValue((Number)currentRow.elementAt(7));
    isNew    = false;
    isEdited = false;
  }

  /**
   * Selects the rows whose QC code is active for its test: its qc_codes_template display code is
   * null or not 'NEVER' (kit_controls has no display code of its own).
   */
  public static ArrayList<ConsumableKitQCData> selectAllActiveCodes() {
    return doSelect(selectSQL + " where qc_code in (select qc_code from qc_codes_template where qc_codes_template.test_id = kit_controls.test_id and (display_code is null or display_code != 'NEVER'))" + getDefaultSortOrder());
  }

  /**
   * Never returns null: when the wrapper yields no data the list is empty.
   */
  private static ArrayList<ConsumableKitQCData> doSelect(String sql)  {
    ArrayList<ConsumableKitQCData> items = new ArrayList<ConsumableKitQCData>();

    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        ConsumableKitQCData row = new ConsumableKitQCData();
        row.create(currentRow);
        items.add(row);
      }
    }
    return items;
  }

  public static ArrayList<ConsumableKitQCData> selectAll()  {
    return doSelect(selectSQL + getDefaultSortOrder());
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return (ConsumableKitQCData)super.clone();
  }

  /**
   * On failed validation, an outer-join placeholder with all four limits null returns true without
   * writing; the mean is not checked. Any other failure returns false with validateFields'
   * message. For example, a placeholder with only a minimum normal of 1.0 returns false with "You
   * must enter a maximum normal value."
   */
  public boolean insert() {
    if (!validateFields()) {
      if (isOuterJoinRow) {
        // An outer-join row whose values were all left blank was never filled in;
        // there is nothing to save.
        if ( (minimumNormalValue == null) && (maximumNormalValue == null) &&
             (minimumAcceptableValue == null) && (maximumAcceptableValue == null) ) {
          return true;
        }
        return false;
      }
      else {
        return false;
      }
    }
    try {
      PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
      boolean insertOK = doInsert(ps, true);
      ps.close();
      return insertOK;
    }
    catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  /**
   * Checks for nulls in the order min normal, max normal, min acceptable, max acceptable, then
   * checks the two orderings, stopping at the first failure. Equal bounds pass, since only >
   * fails: min 5.0 with max 5.0 is accepted. The mean is not checked.
   */
  private boolean validateFields() {
    if (minimumNormalValue == null) {
      message = "You must enter a minimum normal value.";
      return false;
    }
    if (maximumNormalValue == null) {
      message = "You must enter a maximum normal value.";
      return false;
    }
    if (minimumAcceptableValue == null) {
      message = "You must enter a minimum acceptable value.";
      return false;
    }
    if (maximumAcceptableValue == null) {
      message = "You must enter a maximum acceptable value.";
      return false;
    }
    if (minimumNormalValue > maximumNormalValue) {
      message = "Your minimum normal value must be less than the maximum.";
      return false;
    }
    if (minimumAcceptableValue > maximumAcceptableValue) {
      message = "Your minimum acceptable value must be less than the maximum.";
      return false;
    }
    message = "";
    return true;
  }

  /**
   * Binds the parameters in insertSQL column order. Success clears all three flags, so a saved
   * placeholder is afterwards treated like a stored row.
   */
  private boolean doInsert(PreparedStatement psql, boolean isMaster) {
    try {
      psql.setLong(1,sequenceNumber);
      psql.setString(2, testID);
      psql.setString(3, qcCode);
      // A null mean throws NullPointerException here; the general Exception handler turns that
      // into a false result with its message.
      psql.setDouble(4, meanValue);
      psql.setDouble(5, minimumNormalValue);
      psql.setDouble(6, maximumNormalValue);
      psql.setDouble(7, minimumAcceptableValue);
      psql.setDouble(8, maximumAcceptableValue);
      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1) {
        isNew    = false;
        isEdited = false;
        isOuterJoinRow = false;
        message  = "";
        return true;
      }
      else {
        if (isMaster) {
          Common.showMessage("Insert Failure", "Insert of row failed.");
        }
        return false;
      }
    }
    catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
    catch (Exception ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  /**
   * Null is rejected and the field is left as is; any Number is converted with doubleValue, e.g.
   * Integer 3 becomes 3.0. The same rule holds for the four limit setters below.
   */
  private boolean setMeanValue(Number number) {
    if (number != null) {
      meanValue = number.doubleValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  public Double getMeanValue() {
    return meanValue;
  }

  private boolean setMinimumNormalValue(Number number) {
    if (number != null) {
      minimumNormalValue = number.doubleValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  private boolean setMaximumNormalValue(Number number) {
    if (number != null) {
      maximumNormalValue = number.doubleValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  private boolean setMinimumAcceptableValue(Number number) {
    if (number != null) {
      minimumAcceptableValue = number.doubleValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  private boolean setMaximumAcceptableValue(Number number) {
    if (number != null) {
      maximumAcceptableValue = number.doubleValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  /**
   * longValue truncates a fractional input, e.g. 12.9 becomes 12. Setting the key also marks the
   * row edited.
   */
  protected boolean setSequenceNumber(Number num) {
    if (num != null) {
      sequenceNumber = num.longValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  protected void setOuterJoinRow(boolean b) {
    isOuterJoinRow = b;
  }

  /**
   * Returns one row per active QC code of the test; codes without stored values get an unsaved placeholder row.
   * @param lotSeq the sequence number of the kit
   * @param selectedTest the test code
   * @return the QC values and codes for the test.
   */
  public static ArrayList<ConsumableKitQCData> selectActiveCodesForTest(Long lotSeq, String selectedTest) {
    ArrayList<ConsumableKitQCData> output = new ArrayList<ConsumableKitQCData>();
    // Codes come back in QCCodesTemplate's order; a null list yields an empty result.
    ArrayList<QCCodesTemplate> qcCodes = QCCodesTemplate.selectActiveCodesForTest(selectedTest);
    if (qcCodes != null) {
      for (int i = 0; i < qcCodes.size(); i++) {
        // Make sure there is a row for all codes.
        QCCodesTemplate code = qcCodes.get(i);
        // Each code is looked up by its full key in a separate query.
        ConsumableKitQCData row = selectByPrimaryKey(lotSeq, selectedTest, code.getQCCode());
        if (row == null) {
          row = new ConsumableKitQCData();
          // Mark this new row like we just clicked the New button.
          row.setNew(true);
          // Also, mark this row so we will not fail when all values are set to null.
          row.setOuterJoinRow(true);
          // This is not saved immediately. If the user leaves the values blank,
          // the row is ignored.
          row.setSequenceNumber(lotSeq);
          row.setTestCode(selectedTest);
          row.setQCCode(code.getQCCode());
        }
        output.add(row);
      }
    }
    return output;
  }

    /**
     * Copies every row of one kit to another kit, as a cloned kit starts with the values of its
     * original. Returns the number of rows copied, or -1 on an SQL failure.
     */
    public static int cloneForKitSequenceNumber(final Long oldKit, final Long newKit)
    {
        // One insert-select copies the rows inside the database, with the new kit bound first and
        // the source kit second. A source with no rows returns 0. If the new kit already holds a
        // row with the same test and QC code, the primary key rejects the statement and the method
        // returns -1.
        String sql = "insert into kit_controls( kit_seq_number, test_id, qc_code, mean_value, min_normal_value, max_normal_value, min_acceptable_value, max_acceptable_value) "
                + "select ?, test_id, qc_code, mean_value, min_normal_value, max_normal_value, min_acceptable_value, max_acceptable_value from kit_controls where kit_seq_number = ?";
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(sql);
            ps.setLong(1, newKit);
            ps.setLong(2, oldKit);
            int rowsCopied = ps.executeUpdate();
            ps.close();
            return rowsCopied;
        } catch (SQLException ex)
        {
            logger.error(ex);
            return -1;
        }
    }
  /**
   * The sequence number is concatenated as text, so a null becomes "kit_seq_number = null", which
   * matches no row in SQL. Returns the first match or null.
   */
  public static ConsumableKitQCData selectByPrimaryKey(Long sequenceNo, String testCode, String qcCode) {
    String sql = selectSQL + " where kit_seq_number = " + sequenceNo + " and test_id = " +
            StringUtilities.quoteString(testCode) + " and qc_code = " + StringUtilities.quoteString(qcCode);
    ArrayList<ConsumableKitQCData> data = doSelect(sql);
    if ((data != null) && (data.size() > 0)) {
      return data.get(0);
    }
    return null;
  }

  public Double getMinimumNormalValue() {
    return minimumNormalValue;
  }

  public Double getMaximumNormalValue() {
    return maximumNormalValue;
  }

  public Double getMinimumAcceptableValue() {
    return minimumAcceptableValue;
  }

  public Double getMaximumAcceptableValue() {
    return maximumAcceptableValue;
  }
}
