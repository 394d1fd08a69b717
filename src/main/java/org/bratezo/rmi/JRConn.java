package org.bratezo.rmi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The <b>JRConn </b> wraps an open database connection, and executes SQL queries over that connection.
 * Only 1 SQL query can be executed in each instantiation - once an SQL executes
 * the result set must be fully read before the next query is executed.
 * Results are transmitted back to the parent caller as Vectors or as an
 * object array.
 */

public class JRConn implements SiteInformation {

/** contains the open connection handle */
private Connection con;
/** contains the current statement: only required in this class */
private Statement sqlQuery;
/** contains the current result set of the current statement: only required in this class */
private ResultSet results;
/** contains the result set meta data */
ResultSetMetaData resultsMetaData;
/** contains column meta-data from the result set */
Class[] columnClasses;
/** contains a textual description of the columns */
String[] columnLabels;
/** contains the current unique id of this connection */
int connectionID = 0;
/** the current JDBC Url for this connection */
private String databaseURL = "";
/** the current database user for this connection */
private String databaseUser = "";
/** the current database password for this connection */
private String databasePassword = "";
/** the current JDBC driver for this connection */
private String databaseDriver = "";
/** determines if the connection has been opened (true) or is closed (false) */
private boolean isConnected = false;
/** determines if the connection is idle (true = idle) or is executing a query (false = busy) */
private boolean isIdle = true;
/** determines if the connection is available for re-use or is being used (false) */
private boolean isAvailable = false;
/** contains the number of columns in this connection's current result set */
private int colCount = 0;
/** contains the number of rows retrieved by this connection's last query */
private long rowCount = 0;
/** contains the text of the last query to be executed over this connection */
private String currentQuery = "";
/** the start and end times of the last query: times are in milliseconds from Jan 1 1970 */
private long queryStartTime = 0, queryEndTime = 0;
/** determines how much debugging information will be displayed by the class at execute time and run-time */
int DEBUG_LEVEL = 4;

/**
 * JRConn constructor - use no parameters for testing only
 */
public JRConn() { this(0, 4, null); }

/**
 * JRConn constructor - initial connection handle
 */
public JRConn(Connection dbConn) { this(0, 4, dbConn); }

/**
 * JRConn constructor - initial connection id
 */
public JRConn(int connection) { this(connection, 4, null); }

/**
 * The default constructor for the JRConn - use a connection handle and ID
 */
public JRConn(int connection, int debug_level, Connection dbConn) {
  // The constructor also sets the JVM-wide default time zone, which affects every thread's Date
  // and Timestamp conversions.
  connectionID = connection;
  DEBUG_LEVEL = debug_level;
  results = (ResultSet) null;
  sqlQuery = (Statement) null;
  con = dbConn;
  	//first things first - make sure that our timezone settings work > 
	//effectively, this ensures that we are operating with respect to a 
	//single timezone regardless of where the machine is deployed
  TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
}

/**
 * Make a connection using the default driver, URL etc (for testing mostly).
 */
public void openConnection()
throws SQLException, ClassNotFoundException
{ openConnection(DEFAULT_DATABASE_DRIVER, DEFAULT_DATABASE_URL, DEFAULT_DATABASE_USER, DEFAULT_DATABASE_PASSWORD); }

/**
 * Make a connection to the driver specified by "driver",
 * to url specified by "database", username "user",
 * with password specified by "password"
 */
public void openConnection(String driver, String database, String user, String password)
throws SQLException, ClassNotFoundException
{
  // Loading the driver class first lets it register with DriverManager; a class not on the
  // classpath raises ClassNotFoundException.
  Class.forName(driver);
  con = DriverManager.getConnection(database,user,password);
  if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): Connection opened at "+new Date().toString());
  // Set data items
  setConnected(true);
  // A newly opened connection is not available; only freeConnection marks it available.
  setAvailable(false);
  setIdle (true);
  databaseDriver = driver;
  databaseURL = database;
  databaseUser = user;
  databasePassword = password;
}

/**
 * Perform the query represented by the queryString
 */
public void performQuery(String queryString)
throws SQLException 
{
	// Only a statement created by this call is cleaned up on error, so the busy check below never
	// closes another query's open statement.
	boolean stmtCreated = false;
	try {
		setIdle(false);
		currentQuery = queryString;
		// queryEndTime is only set when getRow reaches the end, so getQueryTime is meaningful only
		// after the result is fully read.
		queryStartTime = new Date().getTime();
		if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): executing query '"+queryString.trim()+"' at "+new Date().toString());
		if (sqlQuery!=null)
		{
			if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): query '"+queryString.trim()+"' cannot be executed - statement in use! "); 
			throw new SQLException("Statement aleady in use - wait or open another DBMS connection.");
		} 
		sqlQuery = con.createStatement();
		stmtCreated = true;
		results = sqlQuery.executeQuery(queryString);
		resultsMetaData = results.getMetaData();
		colCount = resultsMetaData.getColumnCount();
		rowCount = 0;
		// Column metadata is built once per query; getPressureXTabData later replaces it with its
		// own layout.
		setColumnClasses();
		setColumnLabels();
		if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): finished executing query at "+new Date().toString());
	} catch (SQLException sqlex) {
		setIdle(true);
		if (stmtCreated) {
			try { sqlQuery.close(); } catch (SQLException ignore) {}
			sqlQuery = null;
			results = null;
		}
		throw sqlex;
	}
}

/**
 * Return the next row of data from the result set.
 * If no more data is available, null is returned.
 */
public Vector getRow()
throws SQLException
 {
  // Requires a successful performQuery; once null has been returned, results is null and another
  // call throws NullPointerException.
  if (!results.next())
  {
    // Closing the statement here is what lets the next performQuery pass the busy check.
    results.close();
    results = null;
    sqlQuery.close();
    sqlQuery = null;
    if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): end of data set at "+new Date().toString()+" - "+rowCount+" row(s) retrieved.");
    queryEndTime = new Date().getTime();
    setIdle (true);
    return (Vector)null;
  }
  else
  {
    Vector data = new Vector();
    for (int numcol=1;numcol<=colCount;numcol++)
    {
      Object o = new Object();
      o = results.getObject(numcol);
      // SQL NULL is stored as null, so every row always holds colCount elements. Values come from
      // getObject and are not converted to columnClasses.
      if (!results.wasNull())
      	data.addElement(o);
      	else
      	data.addElement(null);
    }
    rowCount++;
	return data;
  }
}

/**
 * Close the result set, statement and database connection.
 */
public void closeConnection()
throws SQLException
{
  // Closed in order result set, statement, connection; fields are cleared only if all closes
  // succeed.
  if (results != null) results.close();
  if (sqlQuery != null) sqlQuery.close();
  if (con != null) con.close();
  results = null;
  sqlQuery = null;
  con = null;
  if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): database connection closed at "+new Date().toString());
}

/**
 * Free connection for use by another process
 */
public void freeConnection()
throws SQLException
{
  // Unread rows are discarded but con stays open for reuse.
  if (results != null) results.close();
  if (sqlQuery != null) sqlQuery.close();
  results = null;
  sqlQuery = null;
  setAvailable (true);
  setIdle (true);
  if (DEBUG_LEVEL > 0) System.out.println("JRConn("+connectionID+"): database connection freed for re-use at "+new Date().toString());
}

/**
 * Grabs the results from the current query and returns them<br>
 * as an array of objects.<br>
 * Each array row represents a row in the database.<br>
 * This method is used when you want the data en masse, rather than row by row.
 */
public Object[][] getDataSet()
throws SQLException
{
  Vector data;
  Vector accum = new Vector();
  while ((data=getRow())!=null)
    accum.addElement(data);
  // Three rows of four columns give Object[3][4]; an empty result gives Object[0][colCount].
  Object[][] dataSet = new Object[accum.size()][colCount];
  for (int i=0;i<accum.size();i++)
  {
    Vector x = (Vector)accum.elementAt(i);
    for (int j=0;j<x.size();j++)
    {
      dataSet[i][j] = x.elementAt(j);
      // Every cell is logged because all constructors but the full one set DEBUG_LEVEL to 4.
      if (DEBUG_LEVEL > 3) System.out.println("JRConn("+connectionID+"): array element["+i+"]["+j+"] - "+String.valueOf(dataSet[i][j]));
    }
  }
  return (dataSet);
}

/**
 * Grabs the results from the current query and returns them<br>
 * as a vector of objects.<br>
 * Each vector element represents a row in the database.<br>
 * This method is used when you want the data en masse, rather than row by row.
 */
public Vector getDataVector()
throws SQLException
{
  Vector rowSet = new Vector();
  Vector data;
  while ((data=getRow())!=null)
    rowSet.addElement(data);
  return rowSet;
}

/**
  * Builds the meta-data of the result set.<br>
  * The meta-data array contains the java class which<br>
  * corresponds to each column of retrieved data.
  */
private void setColumnClasses()
{
  columnClasses = new Class[colCount];
  for (int column=0;column<colCount;column++)
  {
    // Metadata columns are numbered from 1, array slots from 0.
    columnClasses[column] = decodeClass(column+1);
  }
}

/**
  * Builds the column labels of the result set.
  */
private void setColumnLabels()
throws SQLException
{
  columnLabels = new String[colCount];
  for (int column=0;column<colCount;column++)
  {
    columnLabels[column] = resultsMetaData.getColumnLabel(column+1);
  }
}

/**
  * Returns the meta-data of the result set.<br>
  * The meta-data array contains the java class which<br>
  * corresponds to each column of retrieved data.
  */
public Class[] getColumnClasses() { return columnClasses; }

/**
  * Returns the labels of the result set columns.<br>
  * The meta-data array contains the labels of the columns<br>
  */
public String[] getColumnLabels() { return columnLabels; }

/**
  * Use the resultsMetaData field to determine the best column type
  * in which to present the data retrieved from the database.<br>
  * Important!<br>
  * The column index of the metaData object starts at 1!
  */
private Class decodeClass(int metaColumn)
{
  int type;
  try
  {
    type = resultsMetaData.getColumnType(metaColumn);
  }
  catch(SQLException e)
  {
    System.out.println("JRConn: decodeClass failed for column "+metaColumn);
    // A column whose type cannot be read is described as Object.
    return java.lang.Object.class;
  }
  
  switch (type) 
  {
    case Types.BIGINT  :
      try
      {
        // Scale 0 maps to Long, any other scale to Double; if the scale cannot be read the column
        // is described as String.
        if (resultsMetaData.getScale(metaColumn)==0)
          return java.lang.Long.class;
        else
          return java.lang.Double.class;
      }
      catch (SQLException e)
      {e.printStackTrace(); return java.lang.String.class;}

    case Types.BIT     : return java.lang.Boolean.class;
    case Types.CHAR    : return java.lang.String.class;

    // DECIMAL is always Double whatever its scale, unlike NUMERIC below.
    case Types.DECIMAL : return java.lang.Double.class;

    case Types.DOUBLE  : return java.lang.Double.class;
    case Types.FLOAT   : return java.lang.Double.class;
    case Types.INTEGER : return java.lang.Integer.class;

    case Types.NUMERIC :
    try
    {
      if (resultsMetaData.getScale(metaColumn)==0)
	return java.lang.Long.class;
      else
	return java.lang.Double.class;
    }
    catch (SQLException e)
    {e.printStackTrace(); return java.lang.String.class;}

    case Types.SMALLINT: return java.lang.Integer.class;
    case Types.TINYINT : return java.lang.Integer.class;
    case Types.DATE    : return java.sql.Date.class;
    case Types.TIMESTAMP : return Timestamp.class;
    case Types.VARCHAR : return java.lang.String.class;
    case Types.LONGVARCHAR : return java.lang.String.class;

    // Every other JDBC type, such as TIME or BLOB, is described as String.
    default: return java.lang.String.class;
  }
}
/**
 * Return the current query string
 */
public String getQuery() { return currentQuery; }

/**
 * Return the query time measured in milliseconds
 */
public long getQueryTime() { return queryEndTime - queryStartTime; }

/**
 * Return the number of rows retrieved & processed by the query
 */
public long getQueryRowCount() { return rowCount; }

/**
 * Set the idle status of this connection
 */
private void setIdle(boolean status) { isIdle = status; }

/**
 * Return the idle status of this connection
 */
public boolean isIdle() { return isIdle; }

/**
 * Flag connection available status as specified
 */
private void setAvailable(boolean status) { isAvailable = status; }

/**
 * Return the available status of this connection
 */
public boolean isAvailable() { return isAvailable; }

/**
 * Set connection status
 */
private void setConnected(boolean status) { isConnected = status; }

/**
 * assign a database connection from the connection pool
 */
public void setConnection(Connection dbConn) { con = dbConn;}
/**
 * Return the connection status for this instance
 */
public boolean isConnected() { return isConnected; }

/**
 * Return the database URL specified for this connection
 */
public String getCurrentDatabaseURL() { return databaseURL; }

/**
 * Return the user specified for this connection
 */
public String getCurrentUser() { return databaseUser; }

/**
 * Return the driver specified for this connection
 */
public String getCurrentDriver() { return databaseDriver; }

/**
 * Return dataStream specific data
 */
public Vector getDataVector(String dataStream) throws SQLException {
	// Null or empty gives the plain row vectors and "CTD" in any case gives the cross-tab;
	// anything else, including blanks, throws.
	if ((dataStream == null) || dataStream.equalsIgnoreCase("")) {
		return getDataVector();
		} else if (dataStream.equalsIgnoreCase("CTD")) {
			return getPressureXTabData(dataStream);
		} else throw new SQLException("JRConn: can't determine action needed for dataStream " + dataStream);
	}
	
/**
 * Return dataStream specific data, cross-tabulated by pressure
 */
public Vector getPressureXTabData(String dataStream) {
	// Expects the current result to have columns pressure, parameter code, value and flag, sorted
	// so equal pressures are adjacent. With parameters A and B, rows (10,A,5.1,1), (10,B,35,2),
	// (20,A,4.9,1) give [10.0,5.1,1,35.0,2] and [20.0,4.9,1,null,null], labelled PRESSURE, A,
	// A_QUAL, B, B_QUAL.
	int columns = 0;
	double lastPressure=0;
	double pressure, dataValue;
	int qualFlag;
	String paramCode;
	Vector dataSet = new Vector();
	Vector dataRow = new Vector();
	Vector v;
	String selectCols;
	Vector cols;
	String[] colLabels;
	Double[] dataValues;
	Integer[] dataFlags;
	boolean firstRow;
	Class[] XtabColumnClasses;
	String[] XtabColumnLabels;
	// This local counter shadows the field; the field still counts source rows through getRow.
	int rowCount = 0;
	int col;
	
	try {
		cols = new Vector();
		// PRESSURE is excluded because it is the row key, not a value column.
		selectCols = "select param_code from code_list_parameter where code_name = ?" + 
				" and param_code != 'PRESSURE'";
		// Runs on the same connection while the main query's result set is still open.
		PreparedStatement getCols = con.prepareStatement(selectCols);
		getCols.setString(1, dataStream.trim());
		ResultSet rs = getCols.executeQuery();
		while (rs.next()) {
			cols.addElement(rs.getString(1));
			columns++;
			}
		rs.close();
		getCols.close();
		colLabels = new String[columns];
		dataValues = new Double[columns];
		dataFlags = new Integer[columns];
		for (int i=0;i<columns;i++) colLabels[i] = (String)cols.elementAt(i);
		firstRow = true;
		v = new Vector(); 
		while ((v = getRow())!=null) {
			// A null or non-numeric pressure, value or flag throws an unchecked exception, which
			// is not caught below.
			pressure    = ((Number)v.elementAt(0)).doubleValue();
			paramCode   = (String)v.elementAt(1);
			dataValue   = ((Number)v.elementAt(2)).doubleValue();
			qualFlag    = ((Number)v.elementAt(3)).intValue();
			if (firstRow) {
				// new row
				firstRow = false;
				lastPressure = pressure;
				dataRow.addElement(new Double(pressure));
				for (int i=0; i<colLabels.length; i++) {
					// Codes not in the parameter list are dropped; a repeated code at one pressure
					// keeps the last value.
					if (paramCode.trim().equals(colLabels[i].trim())) {
						dataValues[i] = new Double(dataValue);
						dataFlags[i] = new Integer(qualFlag);
						break;
						}
					} 
				continue;
				}
			// Pressures are compared exactly as doubles, so 10.0 and 10.00001 start separate rows.
			if (pressure != lastPressure) {
				for (int i=0; i<colLabels.length; i++) {
					dataRow.addElement(dataValues[i]); 
					dataRow.addElement(dataFlags[i]);
					// Slots are reset after each flush so a parameter missing at the next pressure
					// comes out null.
					dataValues[i] = null;
					dataFlags[i] = null;
					}
				// A clone is stored because dataRow is cleared and reused for the next pressure.
				Vector newRow = (Vector)dataRow.clone();
				dataSet.addElement(newRow);
				rowCount++;
				dataRow.removeAllElements();
				dataRow.addElement(new Double(pressure));
				lastPressure = pressure;
				}
			for (int i=0; i<colLabels.length; i++) {
				if (paramCode.trim().equals(colLabels[i].trim())) {
					dataValues[i] = new Double(dataValue);
					dataFlags[i] = new Integer(qualFlag);
					break;
					}
				} 
			}
		// Add the last pressure row
		if (!firstRow) {
			for (int i=0; i<colLabels.length; i++) {
				dataRow.addElement(dataValues[i]); 
				dataRow.addElement(dataFlags[i]);
				}
			dataSet.addElement((Vector)dataRow.clone());
			rowCount++;
			}
		// Build X-Tab column meta-data
		XtabColumnLabels = new String[1+colLabels.length*2]; 
		XtabColumnClasses = new Class[1+colLabels.length*2]; 
		XtabColumnLabels[0] = "PRESSURE"; XtabColumnClasses[0] = java.lang.Double.class;
		for (int i=0; i<colLabels.length; i++) {
			col = i*2+1;
			XtabColumnLabels[col] = colLabels[i].trim(); XtabColumnLabels[col+1] = colLabels[i].trim()+"_QUAL";
			XtabColumnClasses[col] = java.lang.Double.class; XtabColumnClasses[col+1] = java.lang.Integer.class;
			}
		// Repost new column meta-data in combined columns form
		columnClasses = XtabColumnClasses;
		columnLabels = XtabColumnLabels;
		} catch (SQLException sqle) {sqle.printStackTrace();}
	return dataSet;
	}

/**
 * Execute SQL commands, log the results to a file and email the log file
 */
public void executeSQL(String mailAddress, String SMTPServer, Vector sql) {
	// One log file per connection id in the working directory, e.g. id 3 gives SQL_log_3.txt; it
	// is truncated here, so a second run on the same id overwrites it.
	String logFile = "SQL_log_" + connectionID + ".txt";
	try {
		BufferedWriter outfile;
		try {
			outfile = new BufferedWriter(new FileWriter(logFile));
			outfile.write("JRConn("+connectionID+"): executing SQL command(s) at " 
				+ new Date().toString());
			outfile.write("\r\n");
			outfile.write("\r\n");
			outfile.close();
		} catch(IOException ioe) {ioe.printStackTrace();}
		// One statement runs every command; if it cannot be created, the error is logged and no
		// command runs.
		Statement sqlCmd = con.createStatement();
		// Process SQL commands
		int rowsAffected = 0;
		// Each element is run as text through toString; executeUpdate rejects statements that
		// return a result set.
		for (int i=0; i<sql.size(); i++) {
			try {
				outfile = new BufferedWriter(new FileWriter(logFile, true));
				outfile.write("JRConn("+connectionID+"): Executing >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				outfile.write("\r\n");
				outfile.write("\r\n");
				outfile.write(sql.elementAt(i).toString());
				outfile.write("\r\n");
				outfile.write("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				outfile.write("\r\n");
				outfile.write("\r\n");
				outfile.close();
			} catch(IOException ioe) {ioe.printStackTrace();}
			try {
				// A failing command is logged and the loop moves on to the next one.
				rowsAffected = sqlCmd.executeUpdate(sql.elementAt(i).toString());
			} catch(SQLException sqle) {
				try {
					outfile = new BufferedWriter(new FileWriter(logFile, true));
					outfile.write("\r\n");
					outfile.write("**************************************************************************\r\n");
					outfile.write("\r\n");
					outfile.write("JRConn("+connectionID+"): SQL error on database connection!");
					outfile.write("\r\n");
					outfile.write("" + sqle.getSQLState());
					outfile.write("\r\n");
					outfile.write("\r\n");
					outfile.write("**************************************************************************\r\n");
					outfile.write("\r\n");
					outfile.close();
				} catch(IOException ioe) {ioe.printStackTrace();}
			}
			// Show commit status
			try {
				outfile = new BufferedWriter(new FileWriter(logFile, true));
				outfile.write("JRConn("+connectionID+"): Altered " + rowsAffected + " rows of data");
				outfile.write("\r\n");
				outfile.write("\r\n");
				outfile.close();
			} catch(IOException ioe) {ioe.printStackTrace();}
		}
		try {
			outfile = new BufferedWriter(new FileWriter(logFile, true));
			outfile.write("\r\n");
			outfile.write("JRConn("+connectionID+"): finished executing SQL command(s) at " 
				+ new Date().toString());
			outfile.write("\r\n");
			outfile.close();
		} catch(IOException ioe) {ioe.printStackTrace();}
	} catch(SQLException sqlex) {
		try {
			BufferedWriter outfile;
			outfile = new BufferedWriter(new FileWriter(logFile, true));
			outfile.write("\r\n");
			outfile.write("**************************************************************************\r\n");
			outfile.write("\r\n");
			outfile.write("JRConn("+connectionID+"): SQL error on database connection!");
			outfile.write("\r\n");
			outfile.write("" + sqlex.getSQLState());
			outfile.write("\r\n");
			outfile.write("\r\n");
			outfile.write("**************************************************************************\r\n");
			outfile.write("\r\n");
			outfile.close();
		} catch(IOException ioe) {ioe.printStackTrace();}
	} finally {
		try {
			// In finally, so the log is emailed even when the SQL failed.
			emailLogFile(mailAddress, SMTPServer, logFile);
		} catch(Exception ex) {
			System.out.println("JRConn("+connectionID+"): Attempt to email log file failed!");
			System.out.println("JRConn("+connectionID+"): " + ex.getMessage());
		}
	}
}

/**
 * Email the log file to the recipient via the given SMTP server
 */
private void emailLogFile(String recipientAddress, String emailServer, String fileName) {
	try {
		SMTPMessage email = new SMTPMessage(emailServer, -1, recipientAddress,
				"Batch_SQL ", "Batch SQL Log File");
		try {
			// Header, a body part, then a part carrying the log; if any of these fail, sendEnd is
			// skipped.
			email.sendHeader("Update Results", true);
			email.sendBoundary(0, "Mail message body");
			email.sendData("The output of the SQL command follows.\r\n\r\n");
			email.sendBoundary(0, "SQL results");
		} catch(IOException ioex) {
			System.out.println("JRConn("+connectionID+"): Attempt to email log file failed!");
			System.out.println("JRConn("+connectionID+"): " + ioex.getMessage());
			return;
		} catch(Exception ex) {
			System.out.println("JRConn("+connectionID+"): Attempt to email log file failed!");
			System.out.println("JRConn("+connectionID+"): " + ex.getMessage());
			return;
		}
		BufferedReader infile;
		try {
			infile = new BufferedReader(new FileReader(fileName));
			while (true) {
				String line = infile.readLine();
				if (line == null) break;
				// readLine strips line endings, so CRLF is added back for the mail data.
				line += "\r\n";
				email.sendData(line);
			}
			infile.close();
		} catch(IOException ioe) {ioe.printStackTrace();}
		// Sent even if reading the file failed, so a partial log may go out.
		email.sendEnd();
	} catch(Exception exe) {exe.printStackTrace();}
	}
}
