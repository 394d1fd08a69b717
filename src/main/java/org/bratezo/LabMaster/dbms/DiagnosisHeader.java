package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of the diagnosis_header table, with static table-model metadata and SQL shared by every
 * instance. Edits are tracked by isNewRow and isEdited so update() can choose between insert,
 * update or nothing.
 */
public class DiagnosisHeader implements Cloneable
{
	/** The Logger for this class */
	private static Logger logger = Logger.getLogger(DiagnosisHeader.class.getName());
	/** The wrapper for the SQL Operations */
	protected static SQLWrapper query = new SQLWrapper();
	private boolean isNewRow = false;
	private String lastErrorMessage = null;
	/** isEdited
	 * <a CONTRACT >
	 * <BR>tests whether the row has been edited since creating, or creating out of, the DB.
	 * </a>
	 */
	private boolean isEdited = false;
	/** getColumnName (int column)
	 * <a CONTRACT >
	 * <BR>retrieves the column name associated with a column position
	 * index in the table model
	 * </a>
	 */
	public static String getColumnName(int column)
	{
		// Only the upper bound is checked; a negative column throws ArrayIndexOutOfBoundsException
		// rather than returning null.
		if (column >= columnNames.length) 
		{
			return null;
		}
		if (columnNames[column] != null)
		{
			return columnNames[column];
		}
		return null;
	}
	/**
	 * The order here must match columnTypes, setColumn, getColumn and the select column order used
	 * by create.
	 */
	private static String [] columnNames = {
		"Diagnosis Code",
		"Description"
	};
	private static Class [] columnTypes = {
		String.class,
		String.class
	};
	public static Class getColumnClass(int column)
	{
		// Unlike getColumnName there is no bounds check, so an out of range column throws.
		return columnTypes[column];
	}
	/** getColumnCount()
	 * <a CONTRACT >
	 * <BR>Returns the column count for the table.
	 * </a>
	 */
	public static int getColumnCount()
	{
		return columnNames.length;
	}
	/** getDefaultSortOrder()
	 * <a CONTRACT >
	 * <BR>returns a string containing the default sort order for all
	 * reads of the data.
	 * </a>
	 * <a PARAM NAME="return" DESC="returns a string containing the default sort order"/>
	 */
	private static String getDefaultSortOrder()
	{
		return " order by diagnosis_code";
	}
	private String diagnosisCode = null;
	private String description = null;
	/* Persistent Store Data Handling Piece */
	/** The sql string which selects all the fields from this table in support of
	 * populating the local copy of the table from the persistent storage.
	 */
	private static String selectSQL = "select diagnosis_code, description "
		+ "from diagnosis_header";
	/** The array of strings used to create the entity in the DB
	 */
	private static String [] createTableSQL = {
"create table diagnosis_header \n"
+"  (\n"
+"diagnosis_code char(10) not null ,\n"
+"description char(60),\n"
+"primary key (diagnosis_code)\n"
+"  )\n",
	};
	/**
	 *  The sql string used to create entries in the persistent store, including
	 *  the primary key field.
	 */
	private static String insertSQL = 
		"insert into diagnosis_header(diagnosis_code,description)"
		+ " values (?,?)";
	/**
	 * The sql string used to delete from the db the current row. constructed using the primary key field list.
	 */
	private static String deleteSQL = " delete from diagnosis_header where diagnosis_code = ?";
	/** The sql string used to store the updated value for the current row back to
	 * the DB, constructed using the primary key field list.
	 */
	private static String updateSQL = " update diagnosis_header set "
			+ "description = ?"
			+ " where diagnosis_code = ?";
	private static String [] createIndexSQL = {
	};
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
	String getLastErrorMessage()
	{
		return lastErrorMessage ;
	}
	/** Fetch the correct SQL string for the task from an encapsulated context.
	 */
	private String getDeleteSQL()
	{ return deleteSQL; }
	/** Fetch the correct SQL string for the task from an encapsulated context.
	 */
	private String getUpdateSQL()
	{ return updateSQL; }
	/** getSelectSQL()
	 * <a CONTRACT >
	 * <BR>gets the SQLwhich can be used to retrieve the data for this object.
	 * </a>
	 */
	public static String getSelectSQL()
	{
		return selectSQL;
	}
	/** getTableName()
	 * <a CONTRACT >
	 * <BR>returns the Table name for this object.
	 * </a>
	 */
	public static String getTableName()
	{
		return "DIAGNOSIS_HEADER";
	}
	public static ArrayList<DiagnosisHeader> selectAll()
	{
		ArrayList<DiagnosisHeader> items = new ArrayList<DiagnosisHeader>();
		/* Append the default sort order onto the sql and retrieve the result set */
		query.setConnection(Common.getConnection());
		// The sort order is appended after the select, so any where clause must go before it, as
		// selectByPrimaryKey does without a sort.
		query.executeQuery(getSelectSQL()+getDefaultSortOrder());
		Vector dataSet = query.getData();
		// A null data set gives an empty list rather than null.
		if (dataSet != null)
		{
			for (int i=0; i < dataSet.size(); i++)
			{
				/* For each item in the resultset, create a new object, and add it to the output array */
				Vector currentRow = (Vector) dataSet.elementAt(i);
				// Rows built here come out of create as neither new nor edited, so an immediate
				// update() does nothing.
				DiagnosisHeader row = new DiagnosisHeader();
				row.create(currentRow);
				items.add(row);
			}
		}
		return items;
	}
	/** selectByPrimaryKey (String code)
	 * <a CONTRACT >
	 * <BR>Attempts to obtain a persistently stored object based on the
	 * primary key(s) specified here. null is returned, or a correctly created
	 * object is returned.
	 * </a>
	 */
	public static DiagnosisHeader selectByPrimaryKey(String code)
	{
		/* Quotes in the key are doubled so the literal cannot be broken out of */
		String sql = getSelectSQL()
			+ " where diagnosis_code = "
			+ "'" + code.trim().replace("'", "''") + "'";
		/* Append the specified key onto the sql and retrieve the result set */
		query.setConnection(Common.getConnection());
		// The key is trimmed before the lookup, so " A1 " finds "A1"; a null code throws
		// NullPointerException on trim.
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if (dataSet != null)
		{
			// Only the first row is used; the primary key should make at most one match.
			for (int i=0; i < dataSet.size(); i++)
			{
				/* Create an object from the first item in the resultset and return it */
				Vector currentRow = (Vector) dataSet.elementAt(i);
				DiagnosisHeader row = new DiagnosisHeader();
				row.create(currentRow);
				return row;
			}
		}
		return null;
	}
	public boolean insert()
	{
		try
		{
			// The mirror write happens only after the master insert succeeds, and its result is
			// ignored so the return value reflects the master alone.
			PreparedStatement ps = Common
				.getConnection()
				.prepareStatement(getInsertSQL());
			boolean insertOK = doInsert(ps,true);
			if (insertOK && Common.isDataMirroringEnabled())
			{
				/* Do the mirror insert now, if it fails I will not flag this, but
				 * I will write an error message to the logger, ensuring there's a log
				 * that I can query to check for such errors
				 */
				PreparedStatement mirrorSQL = Common
					.getMirrorConnection()
					.prepareStatement(getInsertSQL());
				doInsert(mirrorSQL,false);
				mirrorSQL.close();
			}
			// The statements are not closed if an exception is thrown before this point.
			ps.close();
			return insertOK;
		}
		catch (SQLException ex)
		{
			logger.error(ex);
		}
		// Reached only after an SQLException from prepare or close; the message is cleared, so
		// callers fall back to their own generic text.
		lastErrorMessage = null;
		return false;
	}
	private boolean doInsert(PreparedStatement psql,boolean isMaster)
	{
		try 
		{
			psql.setString(1,diagnosisCode);
			psql.setString(2,description);
			int affectedRows = psql.executeUpdate();
			// Exactly one affected row counts as success; zero or several are failures.
			if (affectedRows == 1)
			{
				isNewRow = false;
				lastErrorMessage = null;
				return true;
			}
			/* we only care about the working repository messages and errors */
			if (isMaster)
			{
				Common.showMessage("Insert Failure",
					"Insert of row failed.");
			}
		} 
		catch (SQLException ex) 
		{
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
		}
		return false;
	}
	/** delete()
	 * <a CONTRACT >
	 * <BR>Attempts to delete the object from the persistent store.
	 * Returns true if it succeeded.
	 * </a>
	 * <a PARAM NAME="return" DESC="true if it succeeded"/>
	 */
	public boolean delete()
	{
		try
		{
			PreparedStatement ps = Common
				.getConnection()
				.prepareStatement(getDeleteSQL());
			boolean OK = doDelete(ps,true);
			if (OK && Common.isDataMirroringEnabled())
			{
				/* Do the mirror delete now, if it fails I will not flag this, but
				 * I will write an error message to the logger, ensuring there's a log
				 * that I can query to check for such errors
				 */
				PreparedStatement mirrorSQL = Common
					.getMirrorConnection()
					.prepareStatement(getDeleteSQL());
				doDelete(mirrorSQL,false);
				mirrorSQL.close();
			}
			ps.close();
			return OK;
		}
		catch (SQLException ex)
		{
			logger.error(ex);
		}
		return false;
	}
	private boolean doDelete(PreparedStatement psql,boolean isMaster)
	{
		try 
		{
			psql.setString(1,diagnosisCode);
			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1)
			{
				isNewRow = false;
				isEdited = false;
				lastErrorMessage = null;
				return true;
			}
			/* we only care about the working repository messages and errors */
			if (isMaster)
			{
				Common.showMessage("Delete Failure",
					"Delete of row failed.");
			}
		} 
		catch (SQLException ex) 
		{
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
		}
		return false;
	}
	/** update()
	 * <a CONTRACT >
	 * <BR>Persistently stores the edits, if the item exists in the DB it will is updated, if the items
	 * is new then it will be created. return false if storing failed.
	 * </a>
	 * <a PARAM NAME="return" DESC="return false if storing failed"/>
	 */
	public boolean update()
	{
		// A new row is always inserted, whether or not it was edited.
		if (isNewRow) 
		{
			return insert();
		}
		// Unedited rows report success without touching the database.
		if (!isEdited)
		{
			return true;
		}
		try
		{
			PreparedStatement ps = Common
				.getConnection()
				.prepareStatement(getUpdateSQL());
			boolean updateOK = doUpdate(ps,true);
			if (updateOK && Common.isDataMirroringEnabled())
			{
				/* Do the mirror update now, if it fails I will not flag this, but
				 * I will write an error message to the logger, ensuring there's a log
				 * that I can query to check for such errors
				 */
				PreparedStatement mirrorSQL = Common
					.getMirrorConnection()
					.prepareStatement(getUpdateSQL());
				doUpdate(mirrorSQL,false);
				mirrorSQL.close();
			}
			ps.close();
			// The edited flag and message are cleared only when the master update succeeded, so a
			// second update() after a failure retries.
			if (updateOK)
			{
				isEdited = false;
				lastErrorMessage = null;
			}
			return updateOK;
		}
		catch (SQLException ex)
		{
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
		}
		return false;
	}
	private boolean doUpdate(PreparedStatement psql,boolean isMaster)
	{
		try 
		{
			psql.setString(1,description);
			psql.setString(2,diagnosisCode);
			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1)
			{
				isNewRow = false;
				isEdited = false;
				lastErrorMessage = null;
				return true;
			}
			/* we only care about the working repository messages and errors */
			if (isMaster)
			{
				Common.showMessage("Update Failure",
					"Update of row failed.");
			}
		} 
		catch (SQLException ex) 
		{
			logger.error(ex);
			lastErrorMessage = ex.getMessage();
		}
		return false;
	}
	/**
	 * isNew () returns true if this row is new and needs adding at the DB, not updating
	 */
	boolean isNew ()
	{
		return isNewRow;
	}
	/** setColumn (int aColumn, Object value)
	 * <a CONTRACT >
	 * <BR>Sets the column specified by column number to have the specified value
	 * for this row.
	 * </a>
	 * <a PARAM NAME="return" DESC="returns true if the value was accepted for that column."/>
	 */
	protected boolean setColumn(int aColumn, Object value)
	{
		// Values are cast to String; a non-String value throws ClassCastException.
		if (aColumn == 0)
		{
			return setDiagnosisCode((String) value);
		}
		if (aColumn == 1)
		{
			return setDescription((String) value);
		}
		return false;
	}
	/**
	 * setNew(boolean b) sets the new flag for this row, making it create a new entry in DB
	 * rather than perform an update for this row.
	 */
	protected void setNew(boolean b)
	{
		isNewRow = b;
	}
	/**
	 * Populate this row from a result set row, a Vector whose elements are the
	 * column values in select order, and mark it as neither new nor edited.
	 */
	private void create(Vector currentRow) 
	{
		// The setters mark the row edited, so the flags are reset afterwards to show a freshly
		// loaded row.
		setDiagnosisCode((String) currentRow.elementAt(0));
		setDescription((String) currentRow.elementAt(1));
		isNewRow = false;
		isEdited = false;
	}
	/**
	 * setDescription(String string)
	 * @param string The description to set.
	 */
	public boolean setDescription(String string)
	{
		description = string;
		isEdited = true;
		return true;
	}
	/**
	 * getDiagnosisCode
	 * @return Returns the trimmed DIAGNOSIS_CODE.
	 */
	public String getDiagnosisCode()
	{
		// The code may be stored with padding from the char(10) column, hence the trim; getColumn
		// returns it untrimmed.
		if (diagnosisCode != null) return diagnosisCode.trim();
		return null;
	}
	/**
	 * setDiagnosisCode(String string)
	 * @param string The DIAGNOSIS_CODE to set.
	 */
	public boolean setDiagnosisCode(String string)
	{
		diagnosisCode = string;
		isEdited = true;
		return true;
	}
	/** getColumn (int col)
     * <a CONTRACT >
     * <BR>Method that looks up the column number and returns the 
     * approriate column for the object.
     * </a>
     */
	public Object getColumn(int col)
	{
		if (col == 0) return diagnosisCode;
		if (col == 1) return description;
		return null;
	}
	/**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException 
    {
        // A shallow copy; the two String fields are immutable, so the copy is independent for undo
        // purposes.
        return super.clone();
    }
}
