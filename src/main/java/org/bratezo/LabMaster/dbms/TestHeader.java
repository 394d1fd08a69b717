/*
 * Maps one row of the test_header table (test_id, description, test_group) to an object. Static
 * select methods build SQL text, run it through the shared SQLWrapper on the main connection, and
 * turn each returned row Vector into an object through create. Instance writes work differently:
 * setters mark the row edited, and update either inserts a row flagged new, skips an unedited row,
 * or rewrites description and group by key. Every write runs first on the main connection and,
 * only when that succeeded and mirroring is enabled, repeats on the mirror connection, whose
 * result is ignored. The text of the last SQL error is kept in lastErrorMessage.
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

public class TestHeader implements Cloneable {
private static Logger logger = Logger.getLogger(TestHeader.class.getName());;
private static String getDefaultSortOrder() {
	return " order by test_id";
}

private String testID = null;
private String description = null;
private String testGroup = null;

/**
 * Shared by every select; doSelect points it at the main connection before each query.
 */
protected static SQLWrapper query = new SQLWrapper();

/**
 * Set through setNew(true) for rows made in memory; update uses it to choose insert over update,
 * and any successful write or a load through create clears it.
 */
private boolean isNewRow = false;
/**
 * Set by every setter. create also goes through the setters, so a row loaded from the database
 * starts with this flag set until a write succeeds.
 */
private boolean isEdited = false;
private String lastErrorMessage = null;
private static String selectSQL = "select test_id, description, test_group "
	+ "from test_header";
private static String[] createTableSQL = {
"create table test_header \n"
  + "  (\n"
  + "test_id char(10) not null ,\n"
  + "description char(60),\n"
  + "test_group char(10),\n"
  + "primary key (test_id)\n"
  + "  )\n"
};
private static String[] createIndexSQL = {
  "create unique index testhead_pk on test_header(test_id)"
};
private static String insertSQL = "insert into test_header( "
  + "test_id, description, test_group) "
  + "values (?,?,?)";
private static String updateSQL = "update test_header set "
  + "description = ?, test_group = ? "
  + "where test_id = ?";
private static String deleteSQL = "delete from test_header "
	+ "where test_id = ?";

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

/**
 * Deletes by testID on the main connection. The mirror delete is attempted only when the main
 * delete removed exactly one row, and its outcome does not change the returned value.
 */
public boolean delete() {
	try {
		PreparedStatement ps = Common.getConnection().prepareStatement(this.getDeleteSQL());
		boolean OK = doDelete(ps, true);
		if (OK && Common.isDataMirroringEnabled()) {
			PreparedStatement mirrorSQL =
			Common.getMirrorConnection().prepareStatement(getDeleteSQL());
			doDelete(mirrorSQL, false);
			mirrorSQL.close();
		}
		ps.close();
		return OK;
	} catch (SQLException ex) {
		logger.error(ex);
		return false;
	}

}

public String getLastErrorMessage() {
	return lastErrorMessage;
}
/**
 * Maps table column indexes 0 to 2 onto the setters, casting value to String, so a non-String
 * value throws ClassCastException. Any other index logs and stores an error and returns false;
 * column 3, for example, yields "Column 3 has no defined map to a database column."
 */
protected boolean setColumn(int aColumn, Object value) {
	if (aColumn == 0) return setTestID((String) value);
	if (aColumn == 1) return setDescription((String) value);
	if (aColumn == 2) return setTestGroup((String) value);
	logger.error("Column " + aColumn + " has no defined map to a database column.");
	lastErrorMessage = "Column "
	  + aColumn
	  + " has no defined map to a database column.";
	return false;
}
protected boolean isNew() {
	return this.isNewRow;
}

/**
 * Success means exactly one affected row. With zero rows, for example a testID not in the table,
 * only the main connection shows a dialog, so a mirror failure stays silent, and lastErrorMessage
 * is left as it was.
 */
private boolean doDelete(PreparedStatement psql, boolean isMaster) {
	try {
		psql.setString( 1, testID );
		int affectedRows = psql.executeUpdate();
		if (affectedRows == 1){
			isNewRow = false;
			isEdited = false;
			lastErrorMessage = null;
			return true;
		} else {
			if (isMaster) Common.showMessage(
			  "Delete Failure", "Delete of row failed.");
			return false;
		}
	} catch (SQLException ex) {
		logger.error(ex);
		lastErrorMessage = ex.getMessage();
		return false;
	}
}

private String getDeleteSQL() {
	return deleteSQL;
}
private String getUpdateSQL() {
	return updateSQL;
}

public static String getTableName() {
	return "TEST_HEADER";
}

/**
 * An index past the end returns null; a negative index throws ArrayIndexOutOfBoundsException.
 */
public static String getColumnName(int column)
  {
    if (column >= columnNames.length) return null;
    if (columnNames[column] != null) {
        return columnNames[column];
    }
    else {
        return null;
    }
  }

private static String[] columnNames =
  { "Test Code", "Description", "Test Group" };

private static Class[] columnTypes =
  { String.class, String.class, String.class };
 
/**
 * No bounds check: indexes outside 0 to 2 throw ArrayIndexOutOfBoundsException.
 */
public static Class getColumnClass(int column)
  {
    return columnTypes[column];
  }

public static int getColumnCount()
  {
    return columnNames.length;
  }

/**
 * A non-blank filter without a trailing % is trimmed and given one, so "AB " becomes "AB%" and
 * matches every code starting with AB. The value is passed through quoteString before it is joined
 * into the SQL text.
 */
public static ArrayList<TestHeader> selectByLookupFilter ( String filter ) {
	if ( filter != null &&
		 ! filter.trim().isEmpty() &&
		 ! filter.trim().endsWith("%")) filter = filter.trim() + "%" ;
	String sql = selectSQL
			+ " where test_id like " + StringUtilities.quoteString ( filter )
			+ getDefaultSortOrder();
	return doSelect ( sql );

}

/**
 * create reads each row Vector by position, so every row must hold three String values in the
 * column order of selectSQL. When the wrapper returns no data, the result is an empty list.
 */
private static ArrayList<TestHeader> doSelect(String sql) {
	ArrayList<TestHeader> items = new ArrayList<>();
	query.setConnection(Common.getConnection());
	query.executeQuery(sql);
	Vector dataSet = query.getData();
	TestHeader row;
	if (dataSet != null) {
		for (int i = 0; i < dataSet.size(); i++) {
			Vector currentRow = (Vector) dataSet.elementAt(i);
			row = new TestHeader();
			row.create(currentRow);
			items.add(row);
		}
	}
	return items;
}

public static ArrayList<TestHeader> selectAll() {
	return doSelect(selectSQL + getDefaultSortOrder());
}

/**
 * The code is trimmed before quoting, so a null code throws NullPointerException. Returns the
 * first match or null; because test_id is the primary key, at most one row can match.
 */
public static TestHeader selectByPrimaryKey(String code) {
	String sql = selectSQL
	  + " where test_id = "
	  + StringUtilities.quoteString(code.trim());
	ArrayList<TestHeader> set = doSelect(sql);
	if (set == null || set.size() == 0)
		return null;
	else
		return set.get(0);

}

/**
 * lastErrorMessage is cleared only on success. A failure to insert on the mirror does not change
 * the returned result.
 */
protected boolean insert() {
	try {
		PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
		boolean insertOK = doInsert(ps, true);
		if (insertOK) {
			lastErrorMessage = null;
			if (Common.isDataMirroringEnabled()) {
				PreparedStatement mirrorSQL =
				Common.getMirrorConnection().prepareStatement(getInsertSQL());
				doInsert(mirrorSQL, false);
				mirrorSQL.close();
			}
		}
		ps.close();
		return insertOK;
	} catch (SQLException ex) {
		logger.error(ex);
		lastErrorMessage = ex.getMessage();
		return false;
	}
}

/**
 * The parameter order must match the placeholders of insertSQL: test_id, description, test_group.
 */
private boolean doInsert(PreparedStatement psql, boolean isMaster) {
	try {
		psql.setString( 1, testID);
		psql.setString( 2, description);
		psql.setString( 3, testGroup);
		int affectedRows = psql.executeUpdate();
		if (affectedRows == 1){
			isNewRow = false;
			isEdited = false;
			lastErrorMessage = null;
			return true;
		} else {
			if (isMaster) Common.showMessage("Insert Failure", "Insert of row failed.");
			return false;
		}
	} catch (SQLException ex) {
		logger.error(ex);
		lastErrorMessage = ex.getMessage();
		return false;
	}
}

/**
 * A row flagged new is always inserted, whether or not it was edited. An existing row that is not
 * edited returns true without touching the database.
 */
public boolean update() {
	if (isNewRow) return insert();
	if (!isEdited) return true; // No need to update data if no data has changed!
	try {
		PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
		boolean updateOK = doUpdate(ps, true);
		if (updateOK) {
			lastErrorMessage = null;
			if (Common.isDataMirroringEnabled()) {
				PreparedStatement mirrorSQL =
				Common.getMirrorConnection().prepareStatement(getUpdateSQL());
				doUpdate(mirrorSQL, false);
				mirrorSQL.close();
			}
		}
		ps.close();
		// Cleared only when the update succeeded, so a retry after a failure writes the row
		// again.
		if (updateOK) isEdited = false;
		return updateOK;
	} catch (SQLException ex) {
		logger.error(ex);
		lastErrorMessage = ex.getMessage();
		return false;
	}
}

/**
 * testID binds only the WHERE placeholder. A changed key on an existing row would therefore target
 * a different row, which is why the collection allows column 0 to be edited only on new rows.
 */
private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
	try {
		psql.setString( 1, description );
		psql.setString( 2, testGroup );
		psql.setString( 3, testID);
		int affectedRows = psql.executeUpdate();
		if (affectedRows == 1){
			isNewRow = false;
			isEdited = false;
			lastErrorMessage = null;
			return true;
		} else {
			if (isMaster) Common.showMessage(
			  "Update Failure", "Update of row failed.");
			return false;
		}
	} catch (SQLException ex) {
		logger.error(ex);
		lastErrorMessage = ex.getMessage();
		return false;
	}
}

/**
 * Positions 0 to 2 follow the select column order; isEdited stays true from the setters.
 */
private void create(Vector currentRow) {
	setTestID ( (String) currentRow.elementAt ( 0 ) );
	setDescription ( (String) currentRow.elementAt ( 1 ) );
	setTestGroup ( (String) currentRow.elementAt ( 2 ) );
	isNewRow = false;
}

public boolean setTestGroup(String value) {
	testGroup = value;
	isEdited = true;
	return true;
}

public boolean setDescription(String value) {
	description = value;
	isEdited = true;
	return true;
}

public boolean setTestID(String value) {
	testID = value;
	isEdited = true;
	return true;
}
protected void setNew(boolean newRow) {
	isNewRow = newRow;
}
public Object getColumn( int col ) {
	if (col == 0 ) return this.testID;
	if (col == 1 ) return description;
	if (col == 2 ) return testGroup;
	return null;
}

/**
 * A shallow Object.clone, enough here because every field is a String or a boolean. The collection
 * uses it to take undo snapshots.
 */
public Object clone() throws CloneNotSupportedException {
	return (super.clone() );
}

/**
 * Fixed-width char columns can come back padded with spaces, so the getters trim, and they return
 * null for blank values; for example "AB        " becomes "AB".
 */
public String getTestCode() {
	if (testID == null) return null;
	if (testID.trim().isEmpty()) return null;
	return testID.trim();
}

public String getDescription() {
	if (description == null) return null;
	if (description.trim().isEmpty()) return null;
	return description.trim();
}

public String getTestGroup() {
	if (testGroup == null) return null;
	if (testGroup.trim().isEmpty()) return null;
	return testGroup.trim();
}
}
