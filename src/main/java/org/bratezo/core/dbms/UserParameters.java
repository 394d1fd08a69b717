package org.bratezo.core.dbms;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.DateVerifier;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TimeStampVerifier;

/**
 * The persistent user data. User defined parameters are collected and retrieved on a per logon ID basis.
 */
public class UserParameters implements Cloneable {
	private static Logger logger = Logger.getLogger(UserParameters.class.getName());
	/**
	 * The defined data types.
	 */
	public static String definedDataTypes[] = { "STRING", "NUMBER", "DATE", "TIMESTAMP", "BOOLEAN" };

	/**
	 * Get the default sort order for the table.
	 * 
	 * @return the sort order
	 */
	private static String getDefaultSortOrder() {
		return " order by logon_id, param_code";
	}

	/**
	 * Return the suggested column widths for the table, by column.
	 * 
	 * @return the widths in pixels
	 */
	public static int[] getColumnWidths() {
		// One width per entry in columnNames, in the same order.
		return new int[] { 80, 150, 60, 80 };
	}

	/**
	 * The staff id.
	 */
	private String staffID = null;

	/**
	 * The parameter code
	 */
	private String parameterCode = null;

	/**
	 * The description.
	 */
	private String description = null;

	/**
	 * The data type.
	 */
	private String dataType = null;

	/**
	 * The data value.
	 */
	private String dataValue = null;

	/**
	 * Query helper for getting data from the database.
	 */
	protected static SQLWrapper query = new SQLWrapper();

	/**
	 * Indicates a newly created row, to be inserted.
	 */
	private boolean isNewRow = false;

	/**
	 * Indicate if the object is edited and not just created.
	 */
	private boolean isEdited = false;

	/**
	 * The message for the last error that occurred.
	 */
	private String lastErrorMessage = null;

	/**
	 * The select statement to retrieve all rows in the table.
	 */
	private static String selectSQL = "select logon_id, param_code, description, data_type, data_value from user_params";

	/**
	 * The indexes for the table.
	 */
	private static String createIndexSQL[] = {
			"create unique index userparam_pk on user_params(logon_id,param_code)" };

	/**
	 * The table definition.
	 */
	private static String[] createTableSQL = {
			"create table user_params(logon_id char(20) not null," +
			"param_code char(20) not null," +
			"description varchar(255) not null," +
			"data_type char(10) not null," +
			"data_value char(20) not null)" };

	/**
	 * Get the SQL statement to create the table.
	 * 
	 * @return the table definition
	 */
	public static String[] getCreateTableSQL() {
		return createTableSQL;
	}

	/**
	 * Get the SQL statement to create the required indexes.
	 * 
	 * @return the indexes
	 */
	public static String[] getCreateIndexSQL() {
		return createIndexSQL;
	}

	/**
	 * The insertion SQL for the table.
	 */
	private static String insertSQL = "insert into user_params( logon_id, param_code, description, data_type, data_value) values (?,?,?,?,?)";

	/**
	 * The update sql for the table.
	 */
	private static String updateSQL = "update user_params set description = ?,  data_type = ?, data_value = ?"
			+ " where logon_id = ? and param_code = ?";

	/**
	 * The delete sql for the table.
	 */
	private static String deleteSQL = "delete from user_params where logon_id = ? and param_code = ?";

	/**
	 * Get the static insert statement.
	 * 
	 * @return the SQL
	 */
	public static String getInsertSQL() {
		return insertSQL;
	}

	/**
	 * Get the static select statement.
	 * 
	 * @return the SQL
	 */
	public static String getSelectSQL() {
		return selectSQL;
	}

	/**
	 * Delete this entry.
	 * 
	 * @return true if successful
	 */
	public boolean delete() {
		boolean OK = false;
		try {
			// A failure from doDelete is returned as false; the statement is closed on the normal
			// path but not if an exception escapes before close.
			PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
			OK = doDelete(ps);
			ps.close();
		} catch (SQLException ex) {
			logger.error(ex);
			OK = false;
		}
		return OK;
	}

	/**
	 * Get the message for the last error that occurred.
	 * 
	 * @return the message, or null
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * Set the column value.
	 * 
	 * @param column the column number
	 * @param value  the value
	 * @return true if successful
	 */
	protected boolean setColumn(int column, Object value) {
		// Column 0 maps to the parameter code, not the logon ID; the logon ID is not exposed as a
		// table column, matching columnNames.
		if (column == 0) {
			return setParameterCode((String) value);
		} else if (column == 1) {
			return setDescription((String) value);
		} else if (column == 2) {
			return setDataType((String) value);
		} else if (column == 3)
			return setDataValue((String) value);
		else
			return false;
	}

	/**
	 * Check for a new row.
	 * 
	 * @return true for a new row that was not selected from the database
	 */
	protected boolean isNew() {
		return isNewRow;
	}

	/**
	 * Get the value of the parameter.
	 * 
	 * @return the fixed-up value
	 */
	public String getParameterValue() {
		// Blank or whitespace-only values are reported as null, otherwise the trimmed text is
		// returned.
		if (dataValue != null)
			if (dataValue.trim().isEmpty())
				return null;
			else
				return dataValue.trim();
		else
			return null;
	}

	/**
	 * Make sure that the data is a valid type of value.
	 * 
	 * @return true if OK
	 */
	private boolean isDataAcceptable() {
		if (dataType == null) {
			lastErrorMessage = "The data type must not be NULL.";
			return false;
		}
		if (dataValue == null) {
			lastErrorMessage = "The data value must not be NULL.";
			return false;
		}
		// Trims are written back to the fields, so after validation the row is stored with
		// surrounding spaces removed, not just checked without them.
		dataType = dataType.trim();
		dataValue = dataValue.trim();
		// Type names are matched case-insensitively against definedDataTypes by position, so
		// reordering that array changes which check applies to each type.
		if (dataType.equalsIgnoreCase(definedDataTypes[0]))
			return true;
		else if (dataType.equalsIgnoreCase(definedDataTypes[1])) {
			try {
				// The parsed number is discarded; only the ability to parse matters, so "1e3" is
				// accepted and stored as typed.
				new BigDecimal(dataValue);
			} catch (NumberFormatException nfe) {
				lastErrorMessage = "Value " + dataValue + " cannot be converted to a number.";
				return false;
			}
			return true;
		} else if (dataType.equalsIgnoreCase(definedDataTypes[2])) {
			DateVerifier dv = new DateVerifier();
			boolean OK = dv.parseDate(dataValue);
			if (!OK)
				lastErrorMessage = "Value " + dataValue + " cannot be converted to a Date.";
			return OK;
		} else if (dataType.equalsIgnoreCase(definedDataTypes[3])) {
			TimeStampVerifier dv = new TimeStampVerifier();
			boolean OK = dv.parseDate(dataValue);
			if (!OK)
				lastErrorMessage = "Value " + dataValue + " cannot be converted to a Timestamp.";
			return OK;
		} else if (dataType.equalsIgnoreCase(definedDataTypes[4])) {
			// Six spellings are accepted and rewritten to the canonical TRUE or FALSE before
			// storing, e.g. "yes" becomes "TRUE" and "0" becomes "FALSE".
			if ((dataValue.equalsIgnoreCase("TRUE")) || (dataValue.equalsIgnoreCase("YES"))
					|| (dataValue.equalsIgnoreCase("1"))) {
				dataValue = "TRUE";
				return true;
			} else if ((dataValue.equalsIgnoreCase("FALSE")) || (dataValue.equalsIgnoreCase("NO"))
					|| (dataValue.equalsIgnoreCase("0"))) {
				dataValue = "FALSE";
				return true;
			} else {
				lastErrorMessage = "Value " + dataValue + " cannot be converted to a Boolean, must be either TRUE or FALSE.";
				return false;
			}
		} else
			return false;
	}

	/**
	 * Do the actual insertion.
	 * 
	 * @param psql the prepared statement
	 * @return true for success
	 */
	private boolean doInsert(PreparedStatement psql) {
		try {
			psql.setString(1, staffID);
			psql.setString(2, parameterCode);
			psql.setString(3, description);
			psql.setString(4, dataType);
			psql.setString(5, dataValue);
			int affectedRows = psql.executeUpdate();
			// Exactly one row must change; zero or several counts as failure and is reported to
			// the user.
			if (affectedRows == 1) {
				isNewRow = false;
				isEdited = false;
				// Success leaves an empty message here, but insert then sets it to null, so
				// callers of insert see null.
				lastErrorMessage = new String("");
				return true;
			} else {
				Common.showMessage("Insert Failure", "Insert of row failed.");
				return false;
			}
		} catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	/**
	 * Do the actual deletion.
	 * 
	 * @param psql the prepared statement
	 * @return true for success
	 */
	private boolean doDelete(PreparedStatement psql) {
		try {
			psql.setString(1, staffID);
			psql.setString(2, parameterCode);
			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				isNewRow = false;
				isEdited = false;
				lastErrorMessage = null;
				return true;
			} else {
				Common.showMessage("Delete Failure", "Delete of row failed.");
				return false;
			}
		} catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	/**
	 * Get the delete SQL for this row.
	 * 
	 * @return the SQL code
	 */
	private String getDeleteSQL() {
		return deleteSQL;
	}

	/**
	 * Get the update sql for this row.
	 * 
	 * @return the updateSQL
	 */
	private String getUpdateSQL() {
		return updateSQL;
	}

	/**
	 * Get the name of the table.
	 * 
	 * @return the name
	 */
	public static String getTableName() {
		return "user_params";
	}

	/**
	 * Get the name of the column.
	 * 
	 * @param column the column number
	 * @return the name
	 */
	public static String getColumnName(int column) {
		// Negative column numbers are not guarded and throw ArrayIndexOutOfBoundsException.
		if (column >= columnNames.length)
			return null;
		if (columnNames[column] != null)
			return columnNames[column];
		else
			return null;
	}

	/**
	 * The output names of the columns.
	 */
	private static String columnNames[] = { "Param Code", "Description", "Data Type", "Data Value" };
	private static Class columnTypes[] = { String.class, String.class, String.class, String.class };

	/**
	 * Get the class of the column contents.
	 * 
	 * @param column the column number, debased
	 * @return a class object, not an object
	 */
	public static Class getColumnClass(int column) {
		// No bounds check; a column outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return columnTypes[column];
	}

	/**
	 * Get the number of columns in the table.
	 * 
	 * @return the number of columns
	 */
	public static int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Get all rows ordered by the natural sorting order.
	 * 
	 * @return the set of rows
	 */
	public static ArrayList<UserParameters> selectAll() {
		return doSelect(selectSQL + getDefaultSortOrder());
	}

	/**
	 * Retrieve the parameter using the code.
	 * 
	 * @param logon     the logon ID
	 * @param paramCode the parameter code
	 * @return associated row
	 */
	public static UserParameters selectByParameterCode(String logon, String paramCode) {
		return selectByPrimaryKey(logon, paramCode);
	}

	/**
	 * Get the values of a single record by its primary key.
	 * 
	 * @param logon the logon ID
	 * @param code  the parameter code
	 * @return a row of the retrieved data
	 */
	public static UserParameters selectByPrimaryKey(String logon, String code) {
		String sql = selectSQL;
		// Both keys are embedded as quoted literals rather than bound parameters, relying on
		// quoteString for escaping.
		sql += " where logon_id = " + StringUtilities.quoteString(logon);
		sql += " and " + "param_code" + " = " + StringUtilities.quoteString(code);
		ArrayList<UserParameters> set = doSelect(sql);
		// Only the first row is returned if several match; no match gives null.
		if (set != null)
			if (set.size() > 0)
				return set.get(0);
			else
				return null;
		else
			return null;
	}

	/**
	 * Retrieve all parameters for a logon ID.
	 * 
	 * @param logon the staff ID
	 * @return all retrieved rows
	 */
	public static ArrayList<UserParameters> selectByLogonID(String logon) {
		String sql = selectSQL;
		sql += " where logon_id = " + StringUtilities.quoteString(logon);
		return doSelect(sql);
	}

	/**
	 * Do the actual selection.
	 * 
	 * @param sql The SQL to query the database
	 * @return all rows of the select, possibly empty
	 */
	private static ArrayList<UserParameters> doSelect(String sql) {
		// Never returns null; a null data set from the query yields an empty list.
		ArrayList<UserParameters> items = new ArrayList<UserParameters>();
		// The shared static query helper is reconfigured on every call, so concurrent selects
		// share one connection setting and result.
		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				UserParameters row = new UserParameters();
				row.create(currentRow);
				items.add(row);
			}
			return items;
		} else
			return items;
	}

	/**
	 * Insert the table row.
	 * 
	 * @return true if successful
	 */
	protected boolean insert() {
		if (!isDataAcceptable())
			return false;
		boolean insertOK = true;

		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
			insertOK = doInsert(ps);
			if (insertOK)
				lastErrorMessage = null;
			ps.close();
		} catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			insertOK = false;
		}
		return insertOK;
	}

	/**
	 * Update the table entry.
	 * 
	 * @return true if successful
	 */
	public boolean update() {
		// A new row is routed to insert regardless of the edited flag, and an unedited existing
		// row reports success without touching the database.
		if (isNewRow)
			return insert();
		if (!isEdited)
			return true;
		boolean updateOK = true;
		if (!isDataAcceptable())
			return false;
		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
			updateOK = doUpdate(ps, true);
			// The mirror is updated only after the master succeeds, and its result is ignored, so
			// a mirror failure never changes the return value.
			if (updateOK && Common.isDataMirroringEnabled()) {
				PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getUpdateSQL());
				doUpdate(mirrorSQL, false);
				mirrorSQL.close();
			}
			ps.close();
			// Cleared only when doUpdate succeeded, so a failed update is retried by a later call
			// and keeps its message.
			if (updateOK) {
				isEdited = false;
				lastErrorMessage = null;
			}
		} catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			updateOK = false;
		}
		return updateOK;
	}

	/**
	 * Do the actual update for a single update.
	 * 
	 * @param psql     the prepared statement
	 * @param isMaster true for the master connection, which reports failures
	 * @return true for success
	 */
	private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, description);
			psql.setString(2, dataType);
			psql.setString(3, dataValue);
			psql.setString(4, staffID);
			psql.setString(5, parameterCode);
			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				isNewRow = false;
				isEdited = false;
				lastErrorMessage = null;
				return true;
			} else {
				if (isMaster)
					Common.showMessage("Update Failure", "Update of row failed.");
				return false;
			}
		} catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	/**
	 * Create the data in the table.
	 * 
	 * @param currentRow the data for the table
	 */
	private void create(Vector currentRow) {
		// Columns are read by position and must follow the order of selectSQL: logon_id,
		// param_code, description, data_type, data_value.
		setStaffID((String) currentRow.elementAt(0));
		setParameterCode((String) currentRow.elementAt(1));
		setDescription((String) currentRow.elementAt(2));
		setDataType((String) currentRow.elementAt(3));
		setDataValue((String) currentRow.elementAt(4));
		// Setters mark the row edited while loading, so a freshly selected row counts as edited
		// and its first update writes it back.
		isNewRow = false;
	}

	/**
	 * Set the description.
	 * 
	 * @param value the value
	 * @return true if able to set the value
	 */
	public boolean setDescription(String value) {
		// Whitespace-only text is rejected like null, but an accepted value is stored untrimmed.
		if (value != null) {
			if (!value.trim().isEmpty()) {
				description = value;
				isEdited = true;
				return true;
			} else {
				lastErrorMessage = "A null description is not an acceptable value.";
				return false;
			}
		} else {
			lastErrorMessage = "A null description is not an acceptable value.";
			return false;
		}
	}

	/**
	 * Set the parameter code.
	 * 
	 * @param value the value
	 * @return true if able to set the value
	 */
	public boolean setParameterCode(String value) {
		if (value != null) {
			if (!value.trim().isEmpty()) {
				parameterCode = value;
				isEdited = true;
				return true;
			} else {
				lastErrorMessage = "A null parameter code is not an acceptable value.";
				return false;
			}
		} else {
			lastErrorMessage = "A null parameter code is not an acceptable value.";
			return false;
		}
	}

	/**
	 * Set the new row flag.
	 * 
	 * @param newRow the flag value
	 */
	protected void setNew(boolean newRow) {
		isNewRow = newRow;
	}

	/**
	 * Get the value of a column.
	 * 
	 * @param col the column number
	 * @return the value, or null for an unknown column
	 */
	public Object getColumn(int col) {
		if (col == 0) {
			return parameterCode;
		} else if (col == 1) {
			return description;
		} else if (col == 2) {
			return dataType;
		} else if (col == 3)
			return dataValue;
		else
			return null;
	}

	/**
	 * Provide a clone of the object for copying purposes.
	 * 
	 * @return the clone of the object
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; the fields are immutable strings and primitives, so the copy shares no
		// mutable state.
		return super.clone();
	}

	/**
	 * Set the data type.
	 */
	public boolean setDataType(String value) {
		if (value != null) {
			if (!value.trim().isEmpty()) {
				dataType = value;
				isEdited = true;
				return true;
			} else {
				lastErrorMessage = "A null data type is not an acceptable value.";
				return false;
			}
		} else {
			lastErrorMessage = "A null data type is not an acceptable value.";
			return false;
		}
	}

	/**
	 * Set the data value.
	 * 
	 * @param value the value to set
	 * @return true if successful
	 */
	public boolean setDataValue(String value) {
		if (value != null) {
			if (!value.trim().isEmpty()) {
				dataValue = value;
				isEdited = true;
				return true;
			} else {
				lastErrorMessage = "A null data value is not an acceptable value.";
				return false;
			}
		} else {
			lastErrorMessage = "A null data value is not an acceptable value.";
			return false;
		}
	}

	/**
	 * Set the staff ID.
	 * 
	 * @param value the value
	 * @return true if successful
	 */
	public boolean setStaffID(String value) {
		// Unlike the other setters this does not mark the row edited, since the logon ID is part
		// of the key used in the where clause.
		if (value != null)
			if (!value.trim().isEmpty()) {
				staffID = value;
				return true;
			} else {
				lastErrorMessage = "You cannot have a null or empty logon ID.";
				return false;
			}
		else {
			lastErrorMessage = "You cannot have a null or empty logon ID.";
			return false;
		}
	}

	/**
	 * Get the login id.
	 * 
	 * @return the login id
	 */
	public String getLoginID() {
		// Blank IDs read back as null; others are returned trimmed.
		if (staffID == null)
			return null;
		else if (staffID.trim().isEmpty())
			return null;
		else
			return staffID.trim();
	}
}
