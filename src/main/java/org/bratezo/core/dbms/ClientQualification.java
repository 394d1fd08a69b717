/*
 * Maps rows of the client_qualification table to objects and also supplies the column names,
 * classes and widths that a grid uses. Static select methods run SQL through a shared SQLWrapper
 * and turn each result row into an object through create. Instance methods write back through
 * prepared statements, where isNew chooses insert over update and isEdited lets update skip the
 * database when nothing changed. message holds the text of the last failure for callers to read
 * through getLastErrorMessage.
 */
package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

public class ClientQualification implements Cloneable
{
	/**
	 * When true, update routes to insert. It is cleared by create and by every successful insert,
	 * update or delete.
	 */
	private boolean isNew = false;

	private static Logger logger = Logger.getLogger(ClientQualification.class.getName());

	/**
	 * Reset to "" after each successful write. It is set by a failed checkData and by a caught
	 * SQLException.
	 */
	private String message = "";

	public static int[] getColumnWidths() 
	{
		return new int[] 
			{
			   60, 100, 100, 100, 100, 60
			};
	}
	
	public static String getDefaultSortOrder()
	{
		// Begins with a space because the callers append it directly after a where clause or after
		// selectSQL.
		return " order by client_id, qualification_id";
	}

	public static Class getColumnClass(int column) 
	{
		// Valid columns are 0 to 5, and any other index throws ArrayIndexOutOfBoundsException.
		return columnClasses[column];
	}
		
	public static int getColumnCount() 
	{
		return columnNames.length;
	}

	/**
	 * getColumnName()
	 * N.B. This must work since code that enumerates this will fail miserably if it doesn't get
	 * column names!
	 * @param column int
	 * @return String
	 */
	public static String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 * Set by the setters that accept a value. create clears it so that freshly loaded rows are not
	 * seen as edited.
	 */
	private boolean isEdited = false;

	/**
	 * One wrapper is shared by every instance and every static select, and each query sets its
	 * connection again before it runs.
	 */
	protected static SQLWrapper query = new SQLWrapper();

	// members here start with the primary keys; forming unique reference ID
	private String clientID;
	private String qualificationID;
	// end of primary keys list -------
	// dates
	private Timestamp issueDate;

	private Timestamp expiryDate;

	private Timestamp renewalDate;

	private String status;

	/**
	 * Columns are tricky here, since the GUI in fact does, as essentially all GUI's do, use
	 * columns, but the SQL often uses other names. The 0-relative sequence of columns must be
	 * maintained.
	 */
	private static String[] columnNames = {
			"Client ID",
			"Qualification Code",
			"Issued",
			"Last Renewed",
			"Expires",
			"Status"
	};

	/**
	 * Parallel to columnNames, with indices 2 to 4 holding the three date columns.
	 */
	private static Class[] columnClasses =
	{ 
		String.class, 
		String.class,
		Timestamp.class, 
		Timestamp.class,
		Timestamp.class, 
		String.class
		};


	/**
	 * Result column order here is issue, expiry, last_qualified, which create reads at indices 2,
	 * 3 and 4. The grid order differs (issue, renewal, expiry) and is mapped in getColumn.
	 */
	private static String selectSQL = "select " +
			"client_id, " +
			"qualification_id, " +
			"issue_date, " +
			"expiry_date, " +
			"last_qualified, " +
			"status " +
			"from client_qualification";

	/**
	 * The composite primary key allows one row per client and qualification code, which is why
	 * every write binds both columns.
	 */
	private static String[] createTableSQL =
	{
		"create table client_qualification \n" +
		"  (\n" +
		"client_id char(10) not null ,\n" +
		"qualification_id char(20) not null ,\n" +
		"issue_date timestamp,\n" +
		"expiry_date timestamp,\n" +
		"last_qualified timestamp,\n" +
		"status char(20),\n" +
		"primary key (client_id, qualification_id)\n" +
		"  )\n"
	};

	private static String insertSQL = "insert into client_qualification( " +
			"client_id, " +
			"qualification_id, " +
			"issue_date, " +
			"expiry_date, " +
			"last_qualified, " +
			"status) values (?,?,?,?,?,?)";

	private static String[] createIndexSQL =
	{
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

	public static String getUpdateSQL()
	{
		// The four data columns are bound first and the two key columns last, which doUpdate's
		// parameter numbering follows.
		return "update client_qualification set " +
				" issue_date = ?, expiry_date = ?, last_qualified = ?, status = ?" +
				" where client_id = ? and qualification_id = ?";
	}

	public static String getDeleteSQL()
	{
		return "delete from client_qualification where client_id = ? and qualification_id = ?";
	}

	public static String getSelectSQL()
	{
		return selectSQL;
	}

	public static String getTableName()
	{
		return "client_qualification";
	}

	public static ClientQualification selectByID(String clientID, String qualID)
	{
		// Both values are quoted by StringUtilities.quoteString before they are concatenated into
		// the where clause.
		String sql = selectSQL + " where client_id = " + StringUtilities.quoteString(clientID)
				+ " and qualification_id = " + StringUtilities.quoteString(qualID);

		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if (dataSet != null)
		for (int i = 0; i < dataSet.size(); i++)
		{
			Vector currentRow = (Vector) dataSet.elementAt(i);
			ClientQualification row = new ClientQualification();
			row.create(currentRow);
			return row;
		}
		return null;
	}

	public String getLastErrorMessage()
	{
		return message;
	}

	public boolean delete()
	{
		try
		{
			PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
			boolean OK = doDelete(ps, true);
			ps.close();
			return OK;
		} catch (SQLException ex)
		{
			logger.error(ex);
			return false;
		}
	}

	/**
	 * The ID getters and getStatus turn blanks into null and trim everything else, so "  " gives
	 * null and " Q1 " gives "Q1".
	 */
	public String getQualificationID()
	{
		if (qualificationID == null)
			return null;
		if (qualificationID.trim().isEmpty())
			return null;

		return qualificationID.trim();
	}

	
	public String getClientID()
	{
		if (clientID == null)
			return null;
		if (clientID.trim().isEmpty())
			return null;

		return clientID.trim();
	}

	
	public String getStatus()
	{
		if (status == null)
			return null;
		if(status.trim().isEmpty())
			return null;
		
		return status.trim();
	}

	
	private boolean doDelete(PreparedStatement psql, boolean isMaster)
	{
		try
		{
			// The key fields are bound as stored, untrimmed, unlike the values the getters return.
			psql.setString(1, clientID);
			psql.setString(2, qualificationID);

			int affectedRows = psql.executeUpdate();
			// Exactly one affected row counts as success. Zero rows shows a dialog but leaves
			// message as it was.
			if (affectedRows == 1)
			{
				isNew = false;
				isEdited = false;
				message = "";
				return true;
			} else
			{
				if (isMaster)
				Common.showMessage("Delete Failure", "Delete of row failed.");
				return false;
			}
		} catch (SQLException ex)
		{
			logger.error(ex);
			message = ex.getMessage();
			return false;
		}
	}

	/**
	 * Column indices follow columnNames: index 3 is the renewal date and index 4 is the expiry
	 * date.
	 */
	Object getColumn(int columnIndex)
	{
		if (columnIndex == 0)
			return getClientID();
		if (columnIndex == 1)
			return getQualificationID();
		if (columnIndex == 2)
			return issueDate;
		if (columnIndex == 3)
			return renewalDate;
		if (columnIndex == 4)
			return expiryDate;
		if (columnIndex == 5)
			return getStatus();
		return null;
	}

	/**
	 * Set the qualification ID; accepts null or a String.
	 * @param value Object
	 * @return boolean
	 */
	public boolean setQualificationID(Object value)
	{
		if (value == null)
		{
			qualificationID = null;
			isEdited = true;
			return true;
		}
		if (value instanceof String)
		{
			qualificationID = (String) value;
			isEdited = true;
			return true;
		}
		return false;
	}

	public boolean setClientID(Object value)
	{
		if (value == null)
		{
			clientID = null;
			isEdited = true;
			return true;
		}
		if (value instanceof String)
		{
			clientID = (String) value;
			isEdited = true;
			return true;
		}
		return false;
	}

	public boolean isNew()
	{
		return isNew;
	}

	protected boolean setColumn(int aColumn, Object value)
	{
		// Because of the casts, the String overloads are chosen, which return false for null. A
		// value that is not a String throws ClassCastException.
		if (aColumn == 0)
			return setClientID((String) value);
		if (aColumn == 1)
			return setQualificationID((String) value);
		if (aColumn == 2)
			return setIssueDate(value);
		if (aColumn == 3)
			return setLastRenewalDate(value);
		if (aColumn == 4)
			return setExpiryDate(value);
		if (aColumn == 5)
			return setStatus(value);
		return false;
	}

	/**
	 * A value that is not a Timestamp is rejected. A null clears the date but returns false and
	 * leaves isEdited unchanged, as in the other two date setters.
	 */
	public boolean setIssueDate(Object value)
	{
		if (value != null)
		{
			if (value instanceof Timestamp)
			{
				issueDate = (Timestamp) value;
				isEdited = true;
				return true;
			} else
				return false;
		} else
		{
			issueDate = null;
			return false;
		}
	}

	public boolean setLastRenewalDate(Object value)
	{
		if (value != null)
		{
			if (value instanceof Timestamp)
			{
				renewalDate = (Timestamp) value;
				isEdited = true;
				return true;
			} else
				return false;
		} else
		{
			renewalDate = null;
			return false;
		}
	}

	public boolean setExpiryDate(Object value)
	{
		if (value != null)
		{
			if (value instanceof Timestamp)
			{
				expiryDate = (Timestamp) value;
				isEdited = true;
				return true;
			} else
				return false;
		} else
		{
			expiryDate = null;
			return false;
		}
	}

	/**
	 * Unlike the date setters, a null status clears the field, marks the object edited and returns
	 * true.
	 */
	public boolean setStatus(Object value)
	{
		if (value == null)
		{
			status = null;
			isEdited = true;
			return true;
		}
		if (value instanceof String)
		{
			status = (String) value;
			isEdited = true;
			return true;
		} else
			return false;
	}

	void setNew(boolean value)
	{
		isNew = value;
	}

	public boolean update()
	{
		// A new row always goes to insert, whatever the state of isEdited.
		if (isNew)
			return insert();

		// check to see if we actually have edits
		if (!isEdited)
			return true;
		try
		{
			PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
			boolean updateOK = doUpdate(ps, true);
			if (updateOK)
			{
				isEdited = false;
				message = "";
			}
			ps.close();
			return updateOK;
		} catch (SQLException ex)
		{
			logger.error(ex);
			message = ex.getMessage();
			return false;
		}
	}

	private boolean doUpdate(PreparedStatement psql, boolean isMaster)
	{
		if (isNew)
			return insert();

		// check to see if we actually have edits
		if (!isEdited)
			return true;

		// checkData sets message itself on failure, so callers can show it through
		// getLastErrorMessage.
		if (!checkData())
			return false;

		try
		{
			// set up to use a prepared statement
			psql.setTimestamp(1, issueDate);
			psql.setTimestamp(2, expiryDate);
			psql.setTimestamp(3, renewalDate);
			psql.setString(4, status);
			psql.setString(5, clientID);
			psql.setString(6, qualificationID);

			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1)
			{
				isNew = false;
				isEdited = false;
				message = "";
				return true;
			} else
			{
				if (isMaster)
				Common.showMessage("Update Failure", "Update of row failed.");
				return false;
			}
		} catch (SQLException ex)
		{
			logger.error(ex);
			message = ex.getMessage();
			return false;
		}
	}

	private void create(Vector currentRow)
	{
		// The setters mark the object edited, so both flags are reset afterwards to treat the row
		// as unchanged database data.
		setClientID((String) currentRow.elementAt(0));
		setQualificationID((String) currentRow.elementAt(1));
		setIssueDate(currentRow.elementAt(2));
		setExpiryDate(currentRow.elementAt(3));
		setLastRenewalDate(currentRow.elementAt(4));
		setStatus(currentRow.elementAt(5));
		isNew = false;
		isEdited = false;
	}

	/**
	 * This overload rejects null, while setClientID(Object) accepts it and clears the field. Which
	 * one runs depends on the argument's static type.
	 */
	public boolean setClientID(String id)
	{
		if (id != null)
		{
			clientID = id;
			isEdited = true;
			return true;
		}
		return false;
	}

	public boolean setQualificationID(String qualID)
	{
		if (qualID != null)
		{
			qualificationID = qualID;
			isEdited = true;
			return true;
		}
		return false;
	}

	/**
	 * selectExpiringQualifications(Timestamp startExpiry, Timestamp EndExpiry)
	 * @param startExpiry Timestamp
	 * @param EndExpiry Timestamp
	 * @return ArrayList[ClientQualification]
	 */
	public static ArrayList<ClientQualification> selectExpiringQualifications(Timestamp startExpiry, Timestamp EndExpiry)
	{
		// BETWEEN includes both ends. A null status also fails the != test in SQL, so those rows
		// are left out as well.
		String sql = selectSQL + " where expiry_date BETWEEN " 
		+ Common.getSQLTimestamp(startExpiry) + " and " + Common.getSQLTimestamp(EndExpiry)
		+ " and status != 'SUPERCEDED'"
		+ getDefaultSortOrder();
		
		return doSelect(sql);
	}
	
	
	/**
	 * selectQualificationsForClient(String client)
	 * @param client String
	 * @return ArrayList[ClientQualification]
	 */
	public static ArrayList<ClientQualification> selectQualificationsForClient(String client)
	{
		String sql = selectSQL + " where client_id = " + StringUtilities.quoteString(client)
		+ getDefaultSortOrder();
		
		return doSelect(sql);
	}
	
	/**
	 * selectClientsWithQualification(String qual)
	 * @param qual String
	 * @return ArrayList[ClientQualification]
	 */
	public static ArrayList<ClientQualification> selectClientsWithQualification(String qual)
	{
		String sql = selectSQL + " where qualification_id = " + StringUtilities.quoteString(qual)
		+ getDefaultSortOrder();
		
		return doSelect(sql);
	}
	
	/**
	 * doSelect(String sql)
	 * @param sql String
	 * @return ArrayList[ClientQualification], or null if no rows
	 */
	private static ArrayList<ClientQualification> doSelect(String sql)
	{
		// Returns null rather than an empty list when no rows match, so every public select can
		// return null.
		ArrayList<ClientQualification> items = new ArrayList<ClientQualification>();

		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if (dataSet != null)
		for (int i = 0; i < dataSet.size(); i++)
		{
			Vector currentRow = (Vector) dataSet.elementAt(i);
			ClientQualification row = new ClientQualification();
			row.create(currentRow);
			items.add(row);
		}
		if(items.size() > 0)
			return items;
		return null;
	}

	/**
	 * Applies no status filter and returns exactly what selectAll returns.
	 */
	public static ArrayList<ClientQualification> selectAllActiveCodes()
	{
		// select all is written in such a way as to work with handling all columns
		return selectAll();
	}
	
	public static ArrayList<ClientQualification> selectAll()
	{
			return doSelect(new StringBuilder(selectSQL).append(getDefaultSortOrder()).toString());
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies the fields shallowly, so the clone shares its Timestamp objects with
		// the original.
		return super.clone();
	}

	private boolean checkData()
	{
		// The fields are checked in this order, and the first failure sets the message. All six
		// fields are required, so a row without a renewal date fails at that check.
		if(getClientID() == null)
		{
			message = "A blank or null client ID is not permitted.";
			return false;
		}
		if(getQualificationID() == null)
		{
			message = "A blank or null qualification code is not permitted.";
			return false;
		}
		if(getIssueDate() == null)
		{
			message = "A blank or null issue date is not permitted.";
			return false;
		}
		if(getRenewalDate() == null)
		{
			message = "A blank or null renewal date is not permitted.";
			return false;
		}
		if(getExpiryDate() == null)
		{
			message = "A blank or null expiry date is not permitted.";
			return false;
		}
		if(getStatus() == null)
		{
			message = "A blank or null status code is not permitted.";
			return false;
		}
		return true;
	}
	
	public boolean insert()
	{
		// Validates the row but does not look at isEdited, so calling it directly always tries the
		// insert.
		if(! checkData())
			return false;
		
		try
		{
			PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
			boolean insertOK = doInsert(ps, true);
			if (insertOK)
			message = "";
			ps.close();
			return insertOK;
		} catch (SQLException ex)
		{
			logger.error(ex);
			message = ex.getMessage();
			return false;
		}
	}
	
	private boolean doInsert(PreparedStatement psql, boolean isMaster)
	{
		try
		{
			// The binding order matches the column list in insertSQL, where the expiry date
			// precedes last_qualified.
			psql.setString(1, clientID);
			psql.setString(2, qualificationID);
			psql.setTimestamp(3, issueDate);
			psql.setTimestamp(4, expiryDate);
			psql.setTimestamp(5, renewalDate);
			psql.setString(6, status);

			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1)
			{
				isNew = false;
				isEdited = false;
				message = "";
				return true;
			} else
			{
				if (isMaster)
				Common.showMessage("Insert Failure", "Insert of row failed.");
				return false;
			}
		} catch (SQLException ex)
		{
			logger.error(ex);
			message = ex.getMessage();
			return false;
		}
	}
	
	public Timestamp getIssueDate()
	{
		return issueDate;
	}

	public Timestamp getRenewalDate()
	{
		return renewalDate;
	}

	public Timestamp getExpiryDate()
	{
		return expiryDate;
	}
}
