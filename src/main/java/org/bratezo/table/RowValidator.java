package org.bratezo.table;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.rmi.SiteInformation;

/**
 * Holds one row's state between initialiseRow and isValidRow. Subclasses supply the saving,
 * inserting and deleting by overriding the default methods, which do nothing.
 */
public class RowValidator  implements SiteInformation
{

	Connection 			conn;			// database connection

	public PreparedStatement	updateSQL;		// Prepared Statements for updating, inserting and deleting rows from db
	public PreparedStatement	insertSQL;
	public PreparedStatement	deleteSQL;

	public boolean			isEdited		= false;	// flags about status of row
	public boolean			isNewRow		= false;
	public boolean			isDeleted		= false;

	public String			updateSQLString;			// SQL string used to create respective prepared Statements.
	public String			insertSQLString;
	public String			deleteSQLString;

	/**
	 * Stays null until initialiseRow is called, so compareData needs initialiseRow to have been
	 * called first.
	 */
	Vector 			originalData			= null;		// Vector to hold current row data, so we know when it changes.

//	constructors
	public RowValidator()
	{
	}
/**
 * RowValidator constructor
 * @param con Connection
 */	public RowValidator( Connection con )
	{
		this();
		conn			= con;
	}
/**
 * Set the database Connection instance
 * @param con Connection
 */
	public void setConnection( Connection con )
	{
		conn = con;
	}

/**
 * Set the isEdited status of a row
 * @param editStatus boolean
 */
	public void setRowEdited( boolean editStatus )
	{
		isEdited = editStatus;
	}
/**
 * Get the edited status of the current row
 * @return boolean
 */
	public boolean getEditStatus()
	{
		return isEdited;
	}
/**
 * Set the newrow status of the current row.
 * @param rowStatus boolean
 */
	public void setNewRowStatus( boolean rowStatus )
	{
		isNewRow = rowStatus;
	}
/**
 * Get the new row status of the current row.
 * @return boolean
 */
	public boolean getNewRowStatus()
	{
		return isNewRow;
	}
/**
 * Check if the last row was deleted
 * @return boolean
 */
	public boolean isLastRowDeleted()
	{
		return isDeleted;
	}
/**
 * Set the isDeleted flag to true or false.
 @param deleteStatus boolean
 */
	public void setLastRowDeleted( boolean deleteStatus )
	{
		isDeleted = deleteStatus;
	}
/**
 * Initialise the row validator: clears the edited flag
 * and keeps a copy of the row data.
 * @param data Vector
 */
	public void initialiseRow( Vector data )
	{
		isEdited = false;
		// The row is cloned so that later edits to the caller's Vector do not also change this
		// baseline. The clone is shallow, so the element objects are still shared.
		originalData = (Vector)data.clone();
	}

/**
 * Compares the current data on a row with the original data.
 * Returns true if no changes have been made, otherwise
 * the result of saving the altered data.
 * @param data Vector
 * @return boolean
 */
	public boolean isValidRow( Vector data )
	{
		// The save is attempted only when a change is found. An unchanged row returns true without
		// touching the database.
		boolean OK   = compareData( data );

		if ( !OK )
		{
			OK = saveAlteredData( data );
		}

		return OK;
	}
/**
 * Compares the current data on a row with the original data.
 * Returns true if no changes have been made, otherwise
 * the result of saving the altered data.
 * @param row int
 * @param data Vector
 * @return boolean
 */
	public boolean isValidRow( int row, Vector data )
	{
		// The row index is not used; this behaves exactly like the one-argument version.
		boolean OK   = compareData( data );

		if ( !OK )
		{
			OK = saveAlteredData( data );
		}

		return OK;
	}
/**
 * Object row validator; this default does no checking and returns true.
 * @param row Object
 * @return boolean
 */
	public boolean isValidRow( Object row )
	{
		System.out.println("Object Row Validator called - empty method!!!");
		return true;
	}
/**
 * Object row validator; this default does no checking and returns true.
 * @param row int
 * @param data Object
 * @return boolean
 */
	public boolean isValidRow( int row, Object data )
	{
		System.out.println("Object Row Validator called for row " +row+ "  - empty method!!!");
		return true;
	}
/**
 * Default row validator.
 * @return boolean
 */
	public boolean isValidRow()
	{
		System.out.println("Default Row Validator called - empty method!!!!");
		return true;
	}
/**
 * Compare the current row data with
 * the original data. if no change detected
 * return true, then there is nothing more
 * to do. else return false, then we can
 * save the row to the database.
 * @param editedData Vector
 * @return boolean
 */
	private boolean compareData( Vector editedData )
	{
		// The loop runs over the edited row's length, so originalData must have at least as many
		// elements or elementAt throws. Extra trailing elements in originalData are never
		// compared.
		for( int i=0; i<editedData.size(); i++ )
		{
			// Two nulls in the same position count as equal and the position is skipped. This
			// guard also keeps the equals call below from running on a null element.
			if ( ( editedData.elementAt( i ) != null ) || ( originalData.elementAt(i) != null ) )
			{
				// A value replaced by null, or a null replaced by a value, counts as a change.
				if ( ( editedData.elementAt( i ) == null ) && ( originalData.elementAt( i ) != null ) )
				{
					return false;
				}
				else if ( ( editedData.elementAt( i ) != null ) && ( originalData.elementAt( i ) == null ) )
				{
					return false;
				}
				else if ( !( editedData.elementAt( i ).equals( originalData.elementAt( i ) ) ) )
				{
					return false;
				}
			}
		}

		return true;
	}
/**
 * Save the altered row, represented by the Vector param.
 * This default saves nothing and returns true.
 * @param data Vector
 * @return boolean
 */	public boolean saveAlteredData( Vector data )
	{
		System.out.println("RowValidator: no method defined for saving data.");
		return true;
	}
/**
 * Create the prepared statement for updating
 * a row in the database from updateSQLString.
 @return boolean
 */
	public boolean setUpdateStatement() // see overloaded sibling below
	{
		// Uses whatever updateSQLString holds, so setUpdateString must come first. Unlike insert
		// and delete, a null or blank string is passed on to prepareStatement.
		return setUpdateStatement( updateSQLString );
	}

/**
 * The SQL used to create a prepared statement
 * for updating a row in the database.
 * @param updateString String
 * @return boolean
 */
	public boolean setUpdateStatement( String updateString )
	{
		System.out.println("RowValidator: Update SQL is "+updateString );

		// Without a connection nothing is prepared and updateSQL keeps its previous value.
		if ( conn != null )
		{
			try
			{
				updateSQL = conn.prepareStatement( updateString );
				return true;
			}
			catch( SQLException sqle )
			{
				sqle.printStackTrace();

				return false;
			}
		}
		else
		{
			System.out.println("RowValidator: null dbms connection, can't create prepared statement.");
			return false;
		}
	}
/**
 * Create the prepared statement for inserting
 * a row into the database from insertSQLString.
 * @return boolean
 */
	public boolean setInsertStatement() // see overloaded sibling below
	{
		return setInsertStatement( insertSQLString );
	}

/**
 * The SQL used to create a prepared statement
 * for inserting a row into the database.
 * An empty or null string is accepted and nothing is prepared.
 * @param insertString String
 * @return boolean
 */
	public boolean setInsertStatement( String insertString )
	{
		System.out.println("RowValidator: insert SQL is "+insertString );

		// A null or blank insert string is treated as success and insertSQL is left as it was, so
		// a true result does not prove that a statement exists.
		if ( insertString == null )
		{
			return true;
		}

		if ( insertString.trim().length() == 0)
		{
			return true;
		}

		if ( conn != null )
		{
			try
			{
				insertSQL = conn.prepareStatement( insertString );

				return true;
			}
			catch( SQLException sqle )
			{
				sqle.printStackTrace();

				return false;
			}
		}
		else
		{
			System.out.println("RowValidator: null dbms connection, can't create prepared statement.");
			return false;
		}
	}
/**
 * Set the SQL used to delete a row from the database
 * @param deleteString String
 */
	public void setDeleteString( String deleteString )
	{
		deleteSQLString = deleteString;
	}
/**
 * Set the SQL used to insert a row into the database
 * @param insertString String
 */
	public void setInsertString( String insertString )
	{
		insertSQLString = insertString;
	}
/**
 * Set the SQL used to update a row in the database
 * @param updateString String
 */
	public void setUpdateString( String updateString )
	{
		updateSQLString = updateString;
	}
/**
 * Create the prepared statement for deleting
 * a row from the database from deleteSQLString.
 * @return boolean
 */
	public boolean setDeleteStatement() // see overloaded sibling below
	{
		return setDeleteStatement( deleteSQLString );
	}
/**
 * The SQL used to create a prepared statement
 * for deleting a row from the database.
 * An empty or null string is accepted and nothing is prepared.
 * @param deleteString String
 * @return boolean
 */
	public boolean setDeleteStatement( String deleteString )
	{
		System.out.println("RowValidator: Delete SQL is "+deleteString );

		// As with insert, a null or blank delete string returns true without preparing anything.
		if ( deleteString == null )
		{
			return true;
		}

		if ( deleteString.trim().length() == 0)
		{
			return true;
		}

		if ( conn != null )
		{
			try
			{
				deleteSQL = conn.prepareStatement( deleteString );

				return true;
			}
			catch( SQLException sqle )
			{
				sqle.printStackTrace();

				return false;
			}
		}
		else
		{
			System.out.println("RowValidator: null dbms connection, can't create prepared statement.");
			return false;
		}
	}
/**
 * Delete a row; this default does nothing and returns false.
 * @param row Vector
 * @return boolean
 */
	public boolean deleteRow( Vector row )
	{
		return false;
	}
/**
 * Insert a row; this default does nothing and returns false.
 * @param row Vector
 * @return boolean
 */
	public boolean insertRow( Vector row )
	{
		return false;
	}
/**
 * Update an existing row; this default does nothing and returns false.
 * @param row Vector
 * @return boolean
 */
	public boolean	updateRow( Vector row )
	{
		return false;
	}

/**
 * Open the connection, and load the driver
 * @throws SQLException
 * @throws ClassNotFoundException
 */
	public void openConnection() throws SQLException, ClassNotFoundException
	{
		// Delegates to the four-argument overload with fixed driver, URL and account values.
		openConnection( "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@db-host.example:1521:PROD", "app_user", "PASSWORD_PLACEHOLDER" );
	}
/**
 * Use an already open connection
 * @param dbConn Connection
 * @throws SQLException
 * @throws ClassNotFoundException
 */
	public void openConnection( java.sql.Connection dbConn ) throws SQLException, ClassNotFoundException
	{
		setConnection( dbConn );
	}
/**
 * Open the connection, and load the driver
 * @param driver String
 * @param database String
 * @param user String
 * @param password String
 * @throws SQLException
 * @throws ClassNotFoundException
 */
	public void openConnection( String driver, String database, String user, String password ) throws SQLException, ClassNotFoundException
	{
		// Loads the driver class so DriverManager can find it. A missing driver throws
		// ClassNotFoundException before any connection is tried.
		Class.forName( driver );
		// Replaces conn, but statements already prepared on the old connection stay in their
		// fields.
		conn = DriverManager.getConnection( database, user, password );
	}
/**
 * Display any error messages to the user
 * @param errMess String
 */
	 public void displayErrorMessage( final String errMess )
	 {
		  // The dialog is queued on the Swing event thread, so this may be called from any thread
		  // and returns before the message is shown.
		  SwingUtilities.invokeLater(new Runnable()
	      {
	         public void run()
	         {
				JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), errMess);
	         }
	      } );
  	}
/**
 * Get the initial row of data
 * @return Vector
 */
	public Vector getOriginalData()
	{
		// Returns the stored clone itself, not a copy, so changes made by callers change the
		// baseline used by compareData.
		return originalData;
	}
}
