package org.bratezo.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The <b>JR </b> is a distributed servlet which is called to to retrieve
 * results of a SQL query over RMI.
 * Results are transmitted back to the calling module as rows of data,
 * as a single object array or as a vector of vectors.
 */

// This interface defines all methods exported/seen by RMI clients of the server
public interface JR extends Remote {

/**
 * Each openConnection returns an id naming a connection on the server, passed back as conID to the
 * per-connection calls. A typical sequence is openConnection, performQuery, then reading rows with
 * getNextRow or all at once with getDataSet or getDataVector, and finally closeConnection. The
 * executeBatchSQL calls take full connection details instead of an id.
 */
int openConnection()
  throws RemoteException, SQLException, ClassNotFoundException;
  // open database connection using default parameters

int openConnection(String driver, String database, String user, String password)
  throws RemoteException, SQLException, ClassNotFoundException;
  // prepare connection to a database using JDBC
  // Throws class not found exception if the target database driver cannot be loaded

void closeConnection(int conID) throws RemoteException, SQLException;
// close connection to database

void executeSQL(int connectionID, String mailAddress, String SMTPServer, Vector sql) // Use a specific connection
	throws RemoteException;
	// execute SQL commands on a specified connection

void executeBatchSQL(String driver, String database, String user, String password, Vector sql) // Use a new connection
	throws RemoteException, SQLException, ClassNotFoundException;
	// execute SQL commands on a new database connection

void executeBatchSQL(String driver, String database, String user, String password, String mailAddress, String SMTPServer, Vector sql) // Use a new connection
	throws RemoteException, SQLException, ClassNotFoundException;
	// execute SQL commands on a new database connection

void performQuery(int conID, String queryString)
  throws RemoteException, SQLException;
  // submit a SQL query to the database
  
Vector getNextRow(int conID)
  throws RemoteException, SQLException;
  // return next row of data from a result set - returns null when the end is reached

Object[][] getDataSet(int conID)
  throws RemoteException, SQLException;
  // return data as a single object array

Vector getDataVector(int conID)
  throws RemoteException, SQLException;
  // return data as a vector of vectors
  
Vector getDataVector(int conID,String dataStream)
  throws RemoteException, SQLException;
  // return dataStream specific cross-tabulated data as a vector of vectors

Class[] getColumnClasses(int conID)
  throws RemoteException, SQLException;
  // return classes of the result set

String[] getColumnLabels(int conID)
  throws RemoteException, SQLException;
  // return names of the result set columns

boolean killDatabaseConnection(int conID)
  throws RemoteException, SQLException;
  // Closes a database connection, regardless of its state
  
Vector getStatistics() throws RemoteException;
// Return running system statistics 
}
