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
 * A class representing a table holding details about parameters associated with loads, such as
 * short codes, descriptions and data types.
 */
public class LoadMetadataParameters implements Cloneable {

	/** The static logger for this particular class. */
	private static Logger logger = Logger.getLogger( LoadMetadataParameters.class.getName() );

	// Some pre-defined values representing values of our various data types.
	public static String STRING = "STRING";
	public static String NUMBER = "NUMBER";
	public static String DATE = "DATE";
	public static String TIMESTAMP = "TIMESTAMP";
	public static String BOOLEAN = "BOOLEAN";

	/**
	 * An array of the data types (as Strings) that can be used here; a parameter's
	 * data type must be one of these.
	 */
	public static String[] definedDataTypes = new String[] {
			STRING, NUMBER, DATE, TIMESTAMP, BOOLEAN
	};

	/**
	 * Provide a very basic sort on the column data.
	 *
	 * @return The default sort order applied when selecting data from the table.
	 */
	private static String getDefaultSortOrder() {
		return " order by param_code";
	}

	/** The code defining this metadata parameter; essentially it's its primary key. */
	private String parameterCode = null;

	/** The textual description of this parameter. */
	private String description = null;

	/** The data type for this parameter. */
	private String dataType = null;


	/** The SQL wrapper used for multirow retrieves. */
	protected static SQLWrapper query = new SQLWrapper();

	// Internal object flags.
	private boolean isNewRow = false;
	private boolean isEdited = false;

	/**
	 *  Holds any information regarding an error met by the validation, insert, update
	 *  or delete methods. These methods catch the exceptions and store the detail
	 *  information in here.
	 */
	private String lastErrorMessage = null;

	/* The SQL statements for all of the basic operations. */
	private static String selectSQL = "select param_code, description, data_type from load_metadata_parameters";

	/**
	 * Every column is not null, and the parameter code is also the primary key, which matches the
	 * blank checks in the setters and in isDataAcceptable.
	 */
	private static String [] createTableSQL = new String [] {
			"create table load_metadata_parameters(param_code char(20) not null primary key,description varchar(255) not null,data_type char(10) not null)"
	};

	private static String [] createIndexSQL = new String [] {
			"create unique index sysparam_pk on load_metadata_parameters(param_code)"
	};
	private static String insertSQL = "insert into load_metadata_parameters( param_code, description, data_type) values (?,?,?)";
	/**
	 * Bind order is description, data type, then code; doUpdate sets its parameters in this same
	 * order.
	 */
	private static String updateSQL = "update load_metadata_parameters set description = ?,  data_type = ?where param_code = ?";
	private static String deleteSQL = "delete from load_metadata_parameters where param_code = ?";

	/**
	 * Returns the create table statements.
	 *
	 * @return The create table statements for this table.
	 */
	public static String[] getCreateTableSQL() {
		return createTableSQL;
	}

	/**
	 * Returns the create index strings.
	 *
	 * @return The indexing on the specially defined table.
	 */
	public static String[] getCreateIndexSQL() {
		return createIndexSQL;
	}

	/**
	 * This method is a static method that is used by anything that is a
	 * collection of {@link LoadMetadataParameters} in order to insert a new row into the
	 * database.
	 *
	 * @return Returns the insert statement.
	 */
	public static String getInsertSQL() {
		return insertSQL;
	}

	/**
	 * This method is a static method that is used by anything that is a
	 * collection of {@link LoadMetadataParameters} in order to select the rows
	 * of this table.
	 *
	 * @return Returns the select statement for this table.
	 */
	public static String getSelectSQL() {
		return selectSQL;
	}

	/**
	 * Deletes by parameter code. Any failure to prepare or close the statement is only logged and
	 * leaves lastErrorMessage unchanged.
	 */
	public boolean delete() {
		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
			boolean OK = doDelete(ps, true);
			ps.close();
			return OK;
		}
		catch (SQLException ex) {
			logger.error(ex);
			return false;
		}

	}

	/**
	 * Return the last error message that was produced as a result of a failed operation.
	 * This method is used by container tables to show what went wrong on the screen.
	 *
	 * @return The last error string.
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * A method similar to {@link #getColumn(int)}, this sets the value of the specified column
	 * in this object to a specific value.
	 *
	 * @param aColumn The column number to set - know how big this is by call to {@link #getColumnCount()}.
	 * @param value       The value that is to replace the existing value in {@link #getColumn(int)};
	 * @return True on success otherwise false.
	 */
	protected boolean setColumn(int aColumn, Object value) {
		// Column numbers follow columnNames: 0 is the code, 1 the description, 2 the data type. A
		// value that is not a String throws ClassCastException, and any other column returns
		// false.
		if ( aColumn == 0 ) {
			return setParameterCode((String) value);
		}
		else if (aColumn == 1) {
			return setDescription( (String) value);
		}
		else if (aColumn == 2) {
			return setDataType( (String) value );
		}

		return false;
	}

	protected boolean isNew() {
		return isNewRow;
	}

	/**
	 * Checks run in this order: a blank code fails first, then a blank type. The description is
	 * not checked here; the setters reject blank values and the database column is not null.
	 */
	private boolean isDataAcceptable() {
		// The parameter code must not be null.
		if (parameterCode == null || parameterCode.trim().isEmpty()) {
			lastErrorMessage = "The parameter code must not be NULL or blank.";
			return false;
		}
		if (dataType == null || dataType.trim().isEmpty()) {
			lastErrorMessage = "The data type must not be NULL or blank.";
			return false;
		}

		// Check that the data type is something we know about.
		dataType = dataType.trim(); // Correct for blank padding.
		if (dataType.equalsIgnoreCase( definedDataTypes[0])) {
			return true;
		}
		else if (dataType.equalsIgnoreCase( definedDataTypes[1])) {
			return true;
		}
		else if (dataType.equalsIgnoreCase( definedDataTypes[2])) {
			return true;
		}
		else if (dataType.equalsIgnoreCase( definedDataTypes[3])) {
			return true;
		}
		else if (dataType.equalsIgnoreCase( definedDataTypes[4])) {
			return true;
		}

		// This will not be very informative.
		return false;
	}

	/**
	 * <p>The insert method for this class. Tries to insert the currently active object
	 * into the database.</p>
	 *
	 * @return Success or failure for the insert
	 */
	protected boolean insert() {
		if (! isDataAcceptable()) {
			return false;
		}
		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
			boolean insertOK = doInsert(ps, true);
			ps.close();
			return insertOK;
		} catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	/**
	 * A new row is inserted rather than updated, and an unedited existing row returns true without
	 * touching the database. isEdited is cleared only after exactly one row changes.
	 */
	public boolean update() {
		if (isNewRow) {
			return insert();
		}
		if (!isEdited) {
			return true;
		}

		if (! isDataAcceptable()) {
			return false;
		}

		// Now issue the update.
		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
			boolean updateOK = doUpdate(ps, true);
			ps.close();
			if (updateOK) {
				isEdited = false;
			}

			return updateOK;
		}
		catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	private boolean doInsert(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, parameterCode);
			psql.setString(2, description);
			psql.setString(3, dataType);

			int affectedRows = psql.executeUpdate();
			// Exactly one affected row counts as success; in that case the flags are reset so the
			// next update call does nothing until a setter runs again.
			if (affectedRows == 1) {
				this.isNewRow = false;
				this.isEdited = false;
				lastErrorMessage = "";
				return true;
			}
			if (isMaster) {
				Common.showMessage("Insert Failure", "Insert of row failed.");
			}
			return false;
		}
		catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}
	private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
		try {

			psql.setString(1, description);
			psql.setString(2, dataType);
			psql.setString(3, parameterCode);

			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				this.isNewRow = false;
				this.isEdited = false;
				lastErrorMessage = null;
				return true;
			}

			// A zero row count, such as when the code no longer exists, returns false with no
			// message and leaves lastErrorMessage unchanged.
			return false;
		}
		catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	private boolean doDelete(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, parameterCode);
			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				this.isNewRow = false;
				this.isEdited = false;
				lastErrorMessage = null;
				return true;
			}
			if (isMaster) {
				Common.showMessage("Delete Failure", "Delete of row failed.");
			}
			return false;
		}
		catch (SQLException ex) {
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	/**
	 * Returns the statement used to delete this data row from the database.
	 *
	 * @return Returns the delete statement.
	 */
	private String getDeleteSQL() {
		return deleteSQL;
	}

	/**
	 * Returns the statement used to update an existing row in the database.
	 *
	 * @return Returns the update statement.
	 */
	private String getUpdateSQL() {
		return updateSQL;
	}

	/**
	 * Returns the table name.
	 *
	 * @return Returns the table name.
	 */
	public static String getTableName() {
		return "LOAD_METADATA_PARAMETERS";
	}


	/** The names of the columns in this table; in the same order as the attributes. */
	private static String [] columnNames = new String [] {
			"Param Code", "Description", "Data Type"
	};

	/** The corresponding Java classes relating to the columnNames. */
	private static Class [] columnTypes = new Class [] {
			String.class, String.class, String.class
	};

	/**
	 * <p>Returns the column name for the column designated in the integer argument. The
	 * member array {@link #columnNames} holds the value. Returns null for a column past
	 * the end of the array or one without a name.</p>
	 *
	 * @param column The column position for which we want the name.
	 * @return The String name or null for missing.
	 */
	public static String getColumnName(int column) {
		// Guards only the upper bound; a negative column still throws
		// ArrayIndexOutOfBoundsException.
		if (column >= columnNames.length) {
			return null;
		}
		if (columnNames[column] != null) {
			return columnNames[column];
		}
		return null;
	}

	/**
	 * The Java class for each column in the row for this structure.
	 *
	 * @param column The column to use
	 * @return The class corresponding to this column position.
	 */
	public static Class getColumnClass(int column) {
		// No bounds check: columns 0 to 2 are valid here, and any other value throws.
		return columnTypes[column];
	}

	/**
	 * Returns the count of columns in this set.
	 *
	 * @return The number of columns in the array.
	 */
	public static int getColumnCount() {
		return columnNames.length;
	}


	/**
	 * Select all the parameter rows, sorted by parameter code.
	 *
	 * @return A complete set of values retrieved by the call
	 */
	public static ArrayList<LoadMetadataParameters> selectAll() {
		ArrayList<LoadMetadataParameters> items = new ArrayList<>();

		// Execute the SQL retrieving the data from the table.
		query.setConnection( Common.getConnection() );
		// query is static and shared across all instances, so overlapping calls would overwrite
		// each other's results.
		query.executeQuery( selectSQL + getDefaultSortOrder() );

		Vector dataSet = query.getData();
		if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				LoadMetadataParameters row = new LoadMetadataParameters();
				row.create(currentRow); // Populate from the set.
				items.add( row );
			}
		}

		return items;
	}

	public static LoadMetadataParameters selectByPrimaryKey(String code) {
		// The code is embedded as a quoted literal rather than bound as a parameter. Only the
		// first returned row is used, and null comes back when nothing matches.
		String sql = selectSQL + " where param_code = " + StringUtilities.quoteString(code);

		// Execute the SQL retrieving the data from the table.
		query.setConnection( Common.getConnection() );
		query.executeQuery( sql );

		Vector dataSet = query.getData();
		if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				LoadMetadataParameters row = new LoadMetadataParameters();
				row.create(currentRow); // Populate from the set.
				return row;
			}
		}

		return null;
	}


	/**
	 * Populate this object from a row retrieved from the database. The method
	 * doesn't make any checks that the data found is OK; it just takes the
	 * data given using the set methods in here.
	 *
	 * @param currentRow The list of values that comprise the row
	 */
	private void create( Vector currentRow ) {
		// Created from the database, so must be old
		setParameterCode((String) currentRow.elementAt(0));
		setDescription((String) currentRow.elementAt(1));
		setDataType((String) currentRow.elementAt(2));

		isNewRow = false;
	}


	/**
	 * Return the description of this load metadata parameter.
	 *
	 * @return The description or null for "no value."
	 */
	public String getDescription() {
		// Getters trim and turn blank into null, but getColumn returns the raw padded fields.
		if (description != null && !description.trim().isEmpty()) {
			return description.trim();
		}

		return null;
	}

	/**
	 * <p>Set the description. The description is a textual string that represents
	 * the uses for which this parameter is defined. A null or blank value is
	 * rejected.</p>
	 *
	 * <p>This method doesn't update the row in the database when it's called.</p>
	 *
	 * @param string The value to set for this parameter.
	 * @return True on success else false for it didn't happen
	 */
	public boolean setDescription(String string) {
		if (string == null || string.trim().isEmpty()) {
			lastErrorMessage = "A null description is not an acceptable value.";
			return false;
		}
		description = string;
		isEdited = true;
		return true;
	}

	/**
	 * Returns the parameter code.
	 * In the event that the code is null or blank, the method
	 * returns null.
	 *
	 * @return The trimmed code for this parameter.
	 */
	public String getParameterCode() {
		if (this.parameterCode == null || this.parameterCode.trim().isEmpty()) {
			return null;
		}

		return this.parameterCode.trim();
	}

	/**
	 *
	 * @param string The string value to use for the parameter code.
	 * @return True on success false for no chance.
	 */
	public boolean setParameterCode(String string) {
		// The value is stored untrimmed; trimming happens only in the getter.
		if (string == null || string.trim().isEmpty()) {
			lastErrorMessage = "A null parameter code is not an acceptable value.";
			return false;
		}
		this.parameterCode = string;
		isEdited = true;
		return true;
	}

	/**
	 * Sets the new row indicator. The collection object does the inserts and so
	 * manipulates this switch.
	 *
	 * @param b The value to set the new row indicator to.
	 */
	protected void setNew(boolean b) {
		this.isNewRow = b;
	}

	public Object getColumn(int col) {
		// The basic columns of the table.
		if (col == 0) {
			return this.parameterCode;
		}
		else if (col == 1) {
			return this.description;
		}
		else if (col == 2) {
			return this.dataType;
		}

		return null;
	}

	/**
	 * A shallow copy; the fields are immutable Strings and booleans, so the copy is independent of
	 * the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


	/**
	 * Return the data type of this parameter.
	 *
	 * @return The String data type of this parameter.
	 */
	public String getDataType() {
		if (dataType != null && !dataType.trim().isEmpty()) {
			return dataType.trim();
		}

		return null;
	}

	public boolean setDataType(String string) {
		if (string == null || string.trim().isEmpty()) {
			lastErrorMessage = "A null data type is not an acceptable value.";
			return false;
		}
		dataType = string;
		isEdited = true;
		return true;
	}
}
