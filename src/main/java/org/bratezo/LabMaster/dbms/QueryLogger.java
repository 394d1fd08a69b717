package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 *  Encapsulates individual database records for the QueryLogger table
 */
public class QueryLogger implements Cloneable {

  private boolean isNew = false;

  private static Logger logger = Logger.getLogger(QueryLogger.class.getName());

  private String lastErrorMessage = "";

  /**
   * Widths only for the first two of the five display columns, Timestamp and User. Callers must
   * handle the other columns having no width entry.
   */
  public static int[] getColumnWidths() {
    return new int[]{60, 230};
  }

  /**
   * Sorts by user first, then newest query first within each user.
   */
  public static String getDefaultSortOrder() {
    return " order by logon_id, query_timestamp DESC";
  }

  /**
   * No bounds check: an index outside 0..4 throws ArrayIndexOutOfBoundsException.
   */
  public static Class getColumnClass(int column) {
    return columnClasses[column];
  }

  public static int getColumnCount() {
    return columnNames.length;
  }

  public static String getColumnName(int column) {
    return columnNames[column];
  }
  private boolean isEdited = false;

  protected static SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  private Timestamp queryTimestamp;
  private String logonID;
  private String ipAddress;
  private String patientID;
  private String actionTaken;
  private static String[] columnNames = {"Timestamp", "User", "IP Address",
    "Patient", "Action"};
  private static Class[] columnClasses
          = {Timestamp.class, String.class, String.class,
            String.class, String.class};
  //+++++++++++++++++++SQL String Encapsulation+++++++++++++++++++++++//
  private static String selectSQL =
          "select query_timestamp, logon_id, ip_address, patient_id, "
          + "action_taken from query_logger";

  /**
   * The composite key (query_timestamp, logon_id) means the same user cannot log twice at the same
   * timestamp. The second insert fails and its SQL error ends up in lastErrorMessage.
   */
  private static String[] createTableSQL = {
    "create table query_logger \n  "
    + "(\n query_timestamp timestamp not null, "
    + "logon_id character(20) not null references staff (logon_id), "
    + "ip_address character(60) NOT NULL, "
    + "patient_id character(10) NOT NULL references source, "
    + "action_taken varchar(2048), "
    + "primary key(query_timestamp, logon_id) "
    + " )\n"
  };
  private static String insertSQL = "insert into query_logger( " + "query_timestamp, logon_id, "
          + "ip_address, patient_id, "
          + "action_taken) values (?,?,?,?,?)";

  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "query_logger";
  }

  /**
   * No indexes are created for this table, so getCreateIndexSQL returns an empty array.
   */
  private static String[] createIndexSQL = {};

  /**
   * *
   * Returns a list of QueryLogger objects for a particular patient.
   *
   * @param id - The patient ID.
   * @return The matching log records.
   */
  public static ArrayList<QueryLogger> selectByPatientID(String id) {
    // The ID is spliced into the SQL as text, so it relies on StringUtilities.quoteString for
    // quoting. Newest records come first.
    String sql = getSelectSQL() + " where patient_id = " + StringUtilities.quoteString(id)
            + " order by query_timestamp DESC";
    return doSelect(sql);
  }

  /**
   * *
   * Returns a list of QueryLogger objects for a particular user (logon_id).
   *
   * @param id - The logon ID.
   * @return The matching log records.
   */
  public static ArrayList<QueryLogger> selectByLogonID(String id) {
    String sql = getSelectSQL() + " where logon_id = " + StringUtilities.quoteString(id)
            + " order by query_timestamp DESC";
    return doSelect(sql);
  }

  /**
   * *
   * Returns error message from last failed operation.
   *
   * @return Error message.
   */
  public String getLastErrorMessage() {
    return lastErrorMessage;
  }

  /**
   * Log rows are never deleted through this class: this always returns false and touches no data.
   */
  public boolean delete() {
    return false;
  }

  public Object getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return queryTimestamp;
    } else if (columnIndex == 1) {
      return logonID;
    } else if (columnIndex == 2) {
      return ipAddress;
    } else if (columnIndex == 3) {
      return patientID;
    } else if (columnIndex == 4) {
      return actionTaken;
    } else {
      return null;
    }
  }

  public boolean isNew() {
    return isNew;
  }

  /**
   * The value's type must match the column (Timestamp for 0, String otherwise), or the cast throws
   * ClassCastException. An unknown column returns false.
   */
  protected boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      return setQueryTimestamp((Timestamp) value);
    } else if (aColumn == 1) {
      return setLogonID((String) value);
    } else if (aColumn == 2) {
      return setIPAddress((String) value);
    } else if (aColumn == 3) {
      return setPatientID((String) value);
    } else if (aColumn == 4) {
      return setActionTaken((String) value);
    } else {
      return false;
    }
  }

  /**
   * Null or all-blank text is stored as null, so action_taken goes in as SQL NULL. The setter
   * always returns true.
   */
  protected boolean setActionTaken(String value) {
    if ((value != null) && (!value.trim().isEmpty())) {
      actionTaken = value.trim();
      isEdited = true;
      return true;
    }
    actionTaken = null;
    isEdited = true;
    return true;
  }

  /**
   * Blank input becomes null, and the setter always returns true. A null IP still fails at insert
   * time because the column is NOT NULL, not in validateFields.
   */
  protected boolean setIPAddress(String value) {
    if (value != null) {
      if (!value.trim().isEmpty()) {
        ipAddress = value.trim();
        isEdited = true;
        return true;
      }
    }
    ipAddress = null;
    isEdited = true;
    return true;
  }

  /**
   * Both the null and the blank case store null and return true. Rejection is deferred to
   * validateFields, which refuses a null patient ID.
   */
  protected boolean setPatientID(String value) {
    if (value != null) {
      if (!value.trim().isEmpty()) {
        patientID = value.trim();
        isEdited = true;
        return true;
      }
    } else {
      patientID = null;
      isEdited = true;
      return true;
    }
    patientID = null;
    isEdited = true;
    return true;
  }

  void setNew(boolean b) {
    isNew = b;
  }

  /**
   * *
   * Unsupported operation on this item.
   *
   * @return always false
   */
  public boolean update() {
    return false;
  }

  /**
   * *
   * Construct this QueryLogger object from the dataset for a single row.
   *
   * @param currentRow - Data from the database.
   */
  private void create(Vector currentRow) {
    setQueryTimestamp((Timestamp) currentRow.elementAt(0));
    setLogonID((String) currentRow.elementAt(1));
    setIPAddress((String) currentRow.elementAt(2));
    setPatientID((String) currentRow.elementAt(3));
    setActionTaken((String) currentRow.elementAt(4));
    isNew = false;
    isEdited = false;
  }

  /**
   * *
   * Set the timestamp value.
   *
   * @param ts - Timestamp value.
   * @return false if the timestamp is null
   */
  public boolean setQueryTimestamp(Timestamp ts) {
    if (ts != null) {
      queryTimestamp = ts;
      // This is a primary key, so adjusting this value really means creating a new row.
      isEdited = true;
      return true;
    }
    return false;
  }

  public String getIPAddress() {
    if (ipAddress == null) {
      return null;
    }
    return ipAddress.trim();
  }

  /**
   *
   * Sets the logon_id entity
   *
   * @param string - The logon ID.
   * @return indication of success or failure
   */
  public boolean setLogonID(String string) {
    if ((string != null) && (!string.trim().isEmpty())) {
      logonID = string.trim();
      isEdited = true;
      return true;
    } else {
      lastErrorMessage = "A null or blank logon ID is not permitted.";
      return false;
    }
  }

  public String getLogonID() {
    if (logonID == null) {
      return null;
    }
    return logonID.trim();
  }

  public String getActionTaken() {
    if (actionTaken == null) {
      return null;
    }
    return actionTaken.trim();
  }

  /**
   *
   * Utility code for select operations
   *
   * @param sql - The select statement to execute.
   */
  private static ArrayList<QueryLogger> doSelect(String sql) {
    ArrayList<QueryLogger> items = new ArrayList<>();
    // The connection is re-fetched on every call because the shared static SQLWrapper is reused by
    // all selects.
    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    QueryLogger row;
    Vector currentRow;
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        currentRow = (Vector) dataSet.elementAt(i);
        row = new QueryLogger();
        row.create(currentRow);
        items.add(row);
      }
    }
    return items;
  }

  /**
   * *
   * Returns a list of QueryLogger objects for all records in the table.
   */
  public static ArrayList<QueryLogger> selectAll() {
    return doSelect(getSelectSQL()
            + QueryLogger.getDefaultSortOrder());
  }

  /**
   * *
   * Makes a copy of this QueryLogger instance.
   *
   * @return The copy.
   * @throws java.lang.CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Insert this item into the database
   */
  public boolean insert() {
    boolean insertOK;
    // Validate the values before putting them in the database
    if (!validateFields()) {
      return false;
    }
    PreparedStatement ps;
    try {
      ps = Common.getConnection().prepareStatement(getInsertSQL());
      insertOK = doInsert(ps, true);
      // The statement is not closed if doInsert's executeUpdate path throws past its own catch; it
      // closes only on normal return.
      ps.close();
      return insertOK;
    } catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  private boolean validateFields() {
    if (logonID == null) {
      lastErrorMessage = "You must enter a logon ID code.";
      return false;
    } else if (logonID.trim().isEmpty()) {
      lastErrorMessage = "You must enter a logon ID code.";
      return false;
    } else if (logonID.trim().length() > 20) {
      lastErrorMessage = "Codes must be no more than 20 characters in length.";
      return false;
    }
    if (ipAddress != null) {
      // 60 matches the ip_address character(60) column.
      if (ipAddress.trim().length() > 60) {
        lastErrorMessage = "IP address must be no more than 60 characters in length.";
        return false;
      }
    }
    if (patientID != null) {
      if (patientID.trim().isEmpty()) {
        lastErrorMessage = "Patient ID must not be null or blank.";
        return false;
      }
    } else {
      lastErrorMessage = "Patient ID must not be null or blank.";
      return false;
    }
    lastErrorMessage = "";
    return true;
  }

  /**
   * isMaster is not read.
   */
  private boolean doInsert(PreparedStatement psql, boolean isMaster) {
    try {
      int affectedRows;
      psql.setTimestamp(1, queryTimestamp);
      psql.setString(2, logonID);
      psql.setString(3, ipAddress);
      psql.setString(4, patientID);
      psql.setString(5, actionTaken);
      affectedRows = psql.executeUpdate();
      // Anything other than exactly one affected row counts as failure, without setting
      // lastErrorMessage.
      if (affectedRows != 1) {
        return false;
      }
      isNew = false;
      isEdited = false;
      lastErrorMessage = "";
      return true;
    } catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * *
   * Creates and inserts a new QueryLogger instance into the database with the
   * specified information.
   *
   * @param ts - The timestamp of the log
   * @param user - The DBMS user ID of the user.
   * @param address - The IP address of the workstation from which this query
   * was made.
   * @param patient - The patient which this query concerns.
   * @param action - The action performed by this query.
   * @throws Exception - If the log creation fails.
   */
  public static void logQuery(Timestamp ts, String user, String address,
          String patient, String action) throws Exception {
    QueryLogger ql = new QueryLogger();
    ql.setQueryTimestamp(ts);
    ql.setLogonID(user);
    ql.setIPAddress(address);
    ql.setPatientID(patient);
    ql.setActionTaken(action);
    boolean ok = ql.insert();
    if (ok == false) {
      throw new Exception(ql.getLastErrorMessage());
    }
  }

  /**
   * *
   * Creates and inserts a new QueryLogger instance into the database with the
   * specified information.
   *
   * @param patient - The patient which this query concerns.
   * @param action - The action performed by this query.
   * @throws Exception - If the log creation fails
   *
   */
  public static void logQuery(String patient, String action) throws Exception {
    QueryLogger ql = new QueryLogger();
    ql.setQueryTimestamp(Common.current());
    ql.setLogonID(Common.getDBMSUser());
    ql.setIPAddress(Common.getIPAddress());
    ql.setPatientID(patient);
    ql.setActionTaken(action);
    boolean ok = ql.insert();
    if (ok == false) {
      throw new Exception(ql.getLastErrorMessage());
    }
  }
}
