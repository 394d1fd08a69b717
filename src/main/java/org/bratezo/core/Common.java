package org.bratezo.core;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bratezo.core.dbms.Staff;
import org.bratezo.core.dbms.SystemParameters;

/**
 * Shared database connection, SQL formatting and dialog helpers.
 */
public class Common {

  private static Staff currentUser = null;

  protected static Logger logger = Logger.getLogger(Common.class.getName());

  private static boolean loadedFromBuildFile = false;

  private static int closedConnections = 0;

  public static long MILLIS_PER_DAY = 24*60*60*1000L;

  private static final String[] PARAMETER_NAMES = {
      "dbms", "user", "password", "url", "driver", "schema","serialkey",
      "hostname","dbname"};
  private static final String[][] PARAMETER_INFO = {
      { "String", "Database Server name [ORACLE, POSTGRESQL, INFORMIX]",
      "System Assigned"},
{"String", "Database user", "System Assigned"},
    {"String", "Database user password", "System Assigned"},
    {"String", "Database location URL", "System Assigned"},
    {"String", "Database JDBC Driver classname", "System Assigned"},
    {"String", "Database schema name", "System Assigned"},
    {"String", "", "System Assigned"},
{"String","Name or IP Address of host","System Assigned"},
{"String","Name of database","System Assigned"}
  };

  private static int rowsAffected=0;

  private static SimpleDateFormat df;
  private static SimpleDateFormat sdf=new SimpleDateFormat("dd MMM yyyy");
  private static SimpleDateFormat sqlTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private static String reportDirectory=null;
  private static boolean mirrorData=false;

  public static String DBMS = "POSTGRES";
  public static String serialKey = "";
  public static String dbDriver = "org.postgresql.Driver";
  public static String dbURL = "jdbc:postgresql://127.0.0.1/labmaster";
  public static String dbUser = "dbuser";
  public static String dbPassword = "CHANGE_ME";
  public static String dbSchema = "";
  public static String hostName = "Localhost";
  public static String connectedDBMS="LabMaster";
  public static String defaultPatientIDPrefix="PC";
  public static String patientIDPrefix=null;

  private static String MIRROR_DBMS="POSTGRESQL";
  private static String MIRROR_serialKey="";
  private static String MIRROR_dbDriver="org.postgresql.Driver";
  private static String MIRROR_dbURL="jdbc:postgresql://10.0.1.3/labmaster";
  private static String MIRROR_dbUser="dbuser";
  private static String MIRROR_dbPassword="CHANGE_ME";
  private static String MIRROR_dbSchema="";
  public static String MIRROR_hostName="mirrorhost.example";
  public static String MIRROR_connectedDBMS="labmaster";

  /**
   * holds the java.sql connection to dbms
   */
  protected static Connection cx = null;
  protected static Connection mirrorConnection = null;
  protected static Statement SQL = null;
  protected static SQLException sex = null;

  /** Cached IP address of the local host. */
  protected static String IPAddress = null;

  public static String createTempTableForQuery(String selectSQL, String tableName) {
    if (DBMS.equalsIgnoreCase("INFORMIX")) {
      selectSQL += " into temp " + tableName;
    } else if (DBMS.equalsIgnoreCase("POSTGRES") || DBMS.equalsIgnoreCase(
        "POSTGRESQL")) {
      selectSQL = "create temp table " + tableName + " as " + selectSQL;
    } else {
      throw new UnsupportedOperationException(
          "Only implemented for INFORMIX & POSTGRES");
    }
    return selectSQL;
  }

  /**
   * creates a connection to the required dbms using Java.sql
   *
   * @return Connection
   */
  public static Connection getConnection() {
    // Without a prior successful build() call this always returns null, so the defaults declared
    // above are never used to connect.
    if(!loadedFromBuildFile)
      return null;
    try {
      // The connection is opened once and then shared by every caller; it is only replaced when
      // the driver reports it closed.
      if (cx == null) {
        try {
          // Force the listed Database driver class to be loaded
          Class.forName(dbDriver);
        }
        catch (ClassNotFoundException cnf) {
          logger.error("Database driver '" + dbDriver + "'" +
                                        " for database '" + DBMS + "'" +
                                        " not found - check CLASSPATH");
          return null;
        }
        // now create a Connection object using this
        logger.trace("Connecting to " + dbURL);
        try {
          cx = DriverManager.getConnection(dbURL, dbUser, dbPassword);
        }
        catch (SQLException sxx) {
          logger.error(sxx, sxx);
          sxx.printStackTrace();
          // Every failure path stores the exception in sex so callers can read it through
          // getSQLException() after a null return.
          sex = sxx;
          return null;
        }
      }
      else {
        // re-connect if the connection has been closed
         if (cx.isClosed()) {
          logger.trace("Dbms connection was closed by another process.");
          // Clearing cx first means a failed reconnect leaves cx null, so the next call takes the
          // fresh-connection path.
          cx = null;
          // force the listed driver class to be loaded
          try {
            Class.forName(dbDriver);
          }
          catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
            return null;
          }

          logger.trace("Re-connecting to " + dbURL);
          try {
            cx = DriverManager.getConnection(dbURL, dbUser, dbPassword);
          }
          catch (SQLException sxx) {
            logger.error(sxx, sxx);
            sxx.printStackTrace();
            sex = sxx;
            return null;
          }
        }
      }
    }
    catch (SQLException sxx) {
      logger.error(sxx, sxx);
      sxx.printStackTrace();
      sex = sxx;
      return null;
    }
    return cx;
  }

  /**
   * Opens a new connection of the caller's own, with the same settings as getConnection(); the
   * caller closes it. Returns null, with the exception kept for getSQLException(), on failure.
   */
  public static Connection getExclusiveConnection() {
    if(!loadedFromBuildFile)
      return null;
    try {
      Class.forName(dbDriver);
      return DriverManager.getConnection(dbURL, dbUser, dbPassword);
    }
    catch (ClassNotFoundException cnf) {
      logger.error("Database driver '" + dbDriver + "' not found - check CLASSPATH");
    }
    catch (SQLException sxx) {
      logger.error(sxx, sxx);
      sex = sxx;
    }
    return null;
  }

  /**
   * Unlike getConnection(), this does not require build() to have run, so the MIRROR_ defaults are
   * used when no file set them.
   */
  public static Connection getMirrorConnection() {

    try {
      if (mirrorConnection == null) {
        try {
          // force the listed Database driver class to be loaded
          Class.forName(MIRROR_dbDriver);
        }
        catch (ClassNotFoundException cnf) {
          // A missing mirror driver shows a dialog, which blocks the calling thread until it is
          // dismissed.
          showMessage("No Database Driver",
                      "Database driver '" + MIRROR_dbDriver + "'" +
                      " for database '" + MIRROR_DBMS + "'" +
                      " not found - check CLASSPATH");
          return null;
        }
        // now create a Connection object using this
        logger.trace("Connecting to " + MIRROR_dbURL);
        try {
          mirrorConnection = DriverManager.getConnection(MIRROR_dbURL, MIRROR_dbUser, MIRROR_dbPassword);
        }
        catch (SQLException sxx) {
          sxx.printStackTrace();
          sex = sxx;
          return null;
        }
      }
      else {
        // re-connect if the connection has been closed
         if (mirrorConnection.isClosed()) {
          logger.trace("Mirror dbms connection was closed by another process.");
          mirrorConnection = null;
          // force the listed driver class to be loaded
          try {
            Class.forName(MIRROR_dbDriver);
          }
          catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
            return null;
          }

          logger.trace("\nCommon: Re-connecting to " + MIRROR_dbURL);
          try {
            mirrorConnection = DriverManager.getConnection(MIRROR_dbURL, MIRROR_dbUser, MIRROR_dbPassword);
          }
          catch (SQLException sxx) {
            sxx.printStackTrace();
            sex = sxx;
            return null;
          }
        }
      }
    }
    catch (SQLException sxx) {
      sxx.printStackTrace();
      sex = sxx;
      return null;
    }
    return mirrorConnection;
  }

  public static String getReportDirectory(){
    if(reportDirectory==null){
      SystemParameters param = SystemParameters.selectByPrimaryKey("REPORT_DIR");
      if(param!=null){
        reportDirectory=param.getParameterValue();
      }
      else{
        logger.error("Cannot find system parameter with key of 'REPORT_DIR'");
        reportDirectory=System.getProperty("user.home");
      }
    }
    return reportDirectory;
  }

  /**
   *  executes the supplied SQL
   * returns true if the SQL completed successfully, false otherwise.
   * Check sex to find error code if required
   */
  public static synchronized boolean executeSQL(String command) {
    boolean sqlFlag = false;

    if (cx == null) {
      getConnection();
    } // if

    if (cx != null) {
      try {
        // Get a statement object from our connection object
        sex = null;
        // The Statement is created once and reused until the connection is replaced.
        if(SQL==null || SQL.getConnection()!=cx)
          SQL=cx.createStatement();
        sex = null;
        // The boolean result from execute is kept but not returned; true here only means no
        // exception was thrown, even for a query that returns rows.
        sqlFlag = SQL.execute(command);
        // getUpdateCount() gives -1 when the command produced a result set or no count, and
        // getAffectedRowCount() passes that value through.
        rowsAffected=SQL.getUpdateCount();
        return true;
      } catch (SQLException sxx) {
        logger.error("Error executing SQL command for '" + command + "'.");
        logger.error("Error details: " + sxx.getErrorCode() + " - " +
                                      sxx.getMessage());
        logger.error("Stack trace", sxx);
       // An error code of 0 is taken to mean a connection-level failure rather than a statement
       // error, so the connection is rebuilt.
       if(sxx.getErrorCode()==0){
          flushConnection();
        }
        sex = sxx;
        return false;
      } catch(Exception exx){
        logger.error(": executeSQL: untrapped error executing SQL command for '" + command + "'.");
        logger.error("Error details: "+exx.getMessage());
        exx.printStackTrace();

        return false;
      }
    } else {
     logger.error("Common: executeSQL: failed to get database connection, cannot run" +
                  " SQL '" + command + "'");
      return false;
    } // if
  } // executeSQL

  public static int getAffectedRowCount(){
    return rowsAffected;
  }

  /**
   *  closes the current connection and opens a new one
   */
  public static boolean flushConnection() {
    //kill the current connection if possible...
    if (cx != null) {
      try {
        logger.trace("DBMS Connection not valid, closing it.");
        cx.close();
        logger.trace("Invalid DBMS Connection closed.");
        cx = null;
        // re-open it

        getConnection();
        // getConnection() returns null without effect if build() has never run, so this branch
        // also covers the case where no configuration was loaded.
        if (cx != null) {
          logger.trace("DBMS Connection re-opened.");
          cx.clearWarnings();
          return true;
        }
        else {
          Exception ex = new Exception("Connection flush stack trace.");
          logger.trace(ex);
          ex.printStackTrace();
          return false;
        }
      }
      catch (SQLException sexx) {
        logger.warn("Error flushing DBMS Connection.", sexx);
        return false;
      }
    }
    else {
      // the connection was closed...
      // open a new one and check it is valid
      try {
        getConnection();
        // isValid(0) means no timeout, so this check can wait as long as the driver takes.
        if (cx != null && cx.isValid(0)) {
          return true;
        }
        Exception ex = new Exception("Connection flush stack trace.");
        logger.trace(ex);
        ex.printStackTrace();
        return false;
      }
      catch (SQLException sexx) {
          logger.trace(sexx);
          sexx.printStackTrace();
          return false;
      }
    }
  }


  public static void closeConnection() {
    if (cx != null) {
      try {
        if (!cx.isClosed()) {
          cx.close();
          // The counter only goes up on a real close; a connection that was already closed is just
          // cleared.
          closedConnections++;
          logger.trace("DBMS Connection closed.");
          logger.debug("Number of times connection closed is now "+closedConnections);
          cx = null;
        }
        else {
          cx = null;
        }
      }
      catch (SQLException sexx) {
        logger.warn("Error closing DBMS Connection.", sexx);
      }
    }
  }

  /**
   *  returns the DBMS engine's date format
   */
  public static SimpleDateFormat getDateFormat() {
    // The format is chosen on first use and cached, so changing DBMS afterwards does not change
    // it. For example "POSTGRES" gives "2024-03-05", while an unknown engine gives "05/03/2024".
    if(df==null){
      if (DBMS.equalsIgnoreCase("INFORMIX")) {
        df = new SimpleDateFormat("yyyyMMdd");
      }
      else if (DBMS.equalsIgnoreCase("POSTGRES") ||
               DBMS.equalsIgnoreCase("POSTGRESQL")) {
        df = new SimpleDateFormat("yyyy-MM-dd");
      }
      else {
        df = new SimpleDateFormat("dd/MM/yyyy");
      }
    }

    return df;
  }

   /**
    * returns format for timestamps
    * @return SimpleDateFormat
    */
   public static SimpleDateFormat getTimestampFormat() {
     return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

  public static String getRawSQLTimestamp(long time) {
    // Formats in GMT with a formatter of its own, so getSQLTimestamp(Timestamp) keeps the local
    // zone. For example time 0 formats as "1970-01-01 00:00:00".
    SimpleDateFormat gmtTimestamp = getTimestampFormat();
    gmtTimestamp.setTimeZone(TimeZone.getTimeZone("GMT"));
    return gmtTimestamp.format(new Timestamp(time));
  }

  public static String getRawSQLTimestamp(Timestamp time) {
    SimpleDateFormat gmtTimestamp = getTimestampFormat();
    gmtTimestamp.setTimeZone(TimeZone.getTimeZone("GMT"));
    return gmtTimestamp.format(time);
  }

  /**
   * returns the required part of the specified date column
   * @param column String
   * @return String
   */
  public static String getSQLMonthFromDate(String column) {
    String monthFilter = null;

    if (DBMS.equalsIgnoreCase("ORACLE")) {
      monthFilter = "to_char(" + column + ",'mm')";
    }
    else if (DBMS.equalsIgnoreCase("INFORMIX")) {
      monthFilter = "month(" + column + ")";
    }
    else if (DBMS.startsWith("POSTGRES")) {
      monthFilter = "extract(month from " + column + ")";
    }

    return monthFilter;
  }

  public static String getSQLTimestamp(java.sql.Date startDate)
  {
    return getSQLTimestamp(startDate.getTime());
  }

  public static String getSQLTimestamp(long time) {
    if(DBMS.equalsIgnoreCase("ORACLE"))
    {
      return "to_date('"+getRawSQLTimestamp(time)+"','yyyy-mm-dd hh24:mi:ss')";
    }
    else
    {
      return "'"+getRawSQLTimestamp(time)+"'";
    }
  }

  /**
   * returns a timestamp value with the current database drivers formatting
   * @param time Timestamp
   * @return String
   */
  public static String getSQLTimestamp(Timestamp time) {
    // A null timestamp is rendered as the unquoted SQL literal null, so it can be concatenated
    // straight into a statement.
    if(time==null)
      return "null";
    else if(DBMS.equalsIgnoreCase("ORACLE"))
    {
      return "to_date('"+sqlTimestamp.format(time)+"','yyyy-mm-dd hh24:mi:ss')";
    }
    else
    {
      return "'"+sqlTimestamp.format(time)+"'";
    }
  }

  /**
   * returns a boolean value with the current database drivers formatting
   * @param val Boolean
   * @return String
   */
  public static String getSQLBoolean(Boolean val) {
    // Only "ORACLE", "POSTGRES" and "POSTGRESQL" are handled: every other engine returns null. A
    // null val throws on unboxing for those engines.
    if(DBMS.equalsIgnoreCase("ORACLE"))
    {
      if(val)
        return "1";
      return "0";

    }
    else if(DBMS.equalsIgnoreCase("POSTGRES") || DBMS.equalsIgnoreCase("POSTGRESQL"))
    {
      if(val)
      return "true";
      return "false";
    }
    return null;
  }

  /**
   *
   * @param thisDate Date
   * @return String
   */
  public static String getSQLDate(java.sql.Date thisDate) {
    if(thisDate==null)
      return "NULL";

    return "'" + getDateFormat().format(thisDate) + "'";
  }

  /**
   *
   * @param thisDate Date
   * @return String
   */
  public static String getSQLDate(java.util.Date thisDate) {
    if(thisDate==null)
      return "NULL";

    return "'" + getDateFormat().format(thisDate) + "'";
  }

  /**
   * get in a more readable format
   * @param thisDate Date
   * @return String
   */
  public static String getDateString(java.sql.Date thisDate) {

    return sdf.format(thisDate);
  }



  public static String getSerialKey() {
    return serialKey;
  }
  public static String getSchema() {
    return dbSchema;
  }

  /**
   * returns the serial key with the current database drivers formatting
   * @return String
   */
  public static String getSerialKey(String tableName) {
    // mckois requires special treatment
    if (DBMS.equalsIgnoreCase("INFORMIX")){
      // other wise just return the serial key... may not work of course...
      return serialKey;
    }
    else if (DBMS.equalsIgnoreCase("CLOUDSCAPE")){
      // other wise just return the serial key... may not work of course...
      return serialKey;
    }
    else if (DBMS.equalsIgnoreCase("MCKOI")){
      // Only MCKOI appends the table name as a quoted argument, e.g. serialKey "nextval" with
      // table "t" gives "nextval('t')".
      return serialKey + "('"+tableName+"')";
    }
    // other wise just return the serial key... may not work of course...
    return serialKey;
  }

  public static java.sql.Date today() {
    return new java.sql.Date(System.currentTimeMillis());
  }
  public static Timestamp current() {
    return new Timestamp(System.currentTimeMillis());
  }


  /**
   * returns a SQLException encountered during the Common.executeSQL(String ) call... or null
   * @return SQLException
   */
  public static SQLException getSQLException() {
    return sex;
  }

  /**
   * asks a simple yes/no question to the user using the messages specified
   * @param anchor JFrame
   * @param title String
   * @param message String
   * @return boolean
   */
  public static boolean askQuestion(JFrame anchor, String title, String message) {
    Object[] options = {
        "OK", "Cancel"};
    // With YES_NO_OPTION plus custom options, index 0 is "OK"; a closed dialog returns -1 and
    // counts as a cancel.
    int ok = JOptionPane.showOptionDialog(anchor, message, title,
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.WARNING_MESSAGE, null,
                                          options, options[1]);
    // returns true if they ok'd it, false otherwise
    if (ok == 0) {
      return true;
    }

    return false; // means they cancelled it...
  }

  public static void showMessage(String message) {
    JOptionPane.showMessageDialog(null,message);
  }
  /**
   *
   * @param anchor JFrame
   * @param message String
   */
  public static void showMessage(JFrame anchor, String message) {
    showMessage(anchor,null,message);
  }

  public static void showMessage(String title, String message) {
    JOptionPane.showMessageDialog(null, message, title,
                                  JOptionPane.WARNING_MESSAGE);
  }

  public static void showMessage(JFrame anchor, String title, String message) {
    JOptionPane.showMessageDialog(anchor, message, title,
                                  JOptionPane.WARNING_MESSAGE);
  }
  public static void showMessage(Frame anchor, String title, String message) {
    JOptionPane.showMessageDialog(anchor, message, title,
                                  JOptionPane.WARNING_MESSAGE);
  }

  public static void build(String fileName) {

	  // Any open connection is dropped first, so the next getConnection() uses the values read
	  // from this file.
	  closeConnection();

    // open the specified document as a file for reading...
    logger.trace("Building from: "+fileName);
    try {
      BufferedReader input = new BufferedReader(new FileReader(fileName));

      String textLine;
      // The flag is set as soon as the file opens, before any line is read, so even an empty file
      // enables getConnection().
      loadedFromBuildFile=true;
      while ((textLine = input.readLine())!=null) {
        // dont take comments,  [blah] (title), of length 0 ie empty lines
        if (!textLine.trim().startsWith("//") &&
            !textLine.trim().startsWith("[") &&
            textLine.trim().length() != 0) {
          try {
            // Only the first two whitespace-separated tokens are used, so a value containing
            // spaces is cut at the first space; a key with no value throws and the line is
            // skipped.
            StringTokenizer st = new StringTokenizer(textLine);
            String key = st.nextToken();
            String value = st.nextToken();
            assignValues(key, value);
            // passwords are not written to the log
            logger.trace(key+" = " + (key.toUpperCase().contains("PASSWORD") ? "****" : value));
          }
          catch (NoSuchElementException nse) {
            // ignored...
          }
        } // if
      } // while
      // The reader is not closed if readLine throws, and a missing file leaves loadedFromBuildFile
      // false.
      input.close();
    } catch (IOException e) {
      logger.error("Common: IO error for file " + fileName,e);
      e.printStackTrace();
    }
  }

  /**
   * The return value only reflects the second if-chain: a primary key such as DBMS or USER still
   * returns false, although it was assigned.
   */
  private static boolean assignValues(String key, String value) {
    if (key.equalsIgnoreCase("DBMS")) {
      DBMS = value.trim();
    }
    else if (key.equalsIgnoreCase("USER")) {
      dbUser = value.trim();
    }
    else if (key.equalsIgnoreCase("PASSWORD")) {
      dbPassword = value.trim();
    }
    else if (key.equalsIgnoreCase("URL")) {
      dbURL = value;
    }
    else if (key.equalsIgnoreCase("DRIVER")) {
      dbDriver = value;
    }
    else if (key.equalsIgnoreCase("SCHEMA")) {
      dbSchema = value;
    }
    else if (key.equalsIgnoreCase("SERIALKEY")) {
      serialKey = value;
    }
    else if (key.equalsIgnoreCase("HOST")) {
      hostName = value;
    }
    else if (key.equalsIgnoreCase("DATABASE")) {
      connectedDBMS = value;
    }
    else if (key.equalsIgnoreCase("PATIENT_PREFIX")) {
      patientIDPrefix = value;
    }
    else if (key.equalsIgnoreCase("MIRROR_DATA")) {
      // Any text other than a case-insensitive "true" turns mirroring off.
      mirrorData = (new Boolean(value)).booleanValue();
    }

    // deal with the data_mirroring bits...
    if (key.equalsIgnoreCase("MIRROR_DBMS")) {
      MIRROR_DBMS = value.trim();
    }
    else if (key.equalsIgnoreCase("MIRROR_USER")) {
      MIRROR_dbUser = value.trim();
    }
    else if (key.equalsIgnoreCase("MIRROR_PASSWORD")) {
      MIRROR_dbPassword = value.trim();
    }
    else if (key.equalsIgnoreCase("MIRROR_URL")) {
      MIRROR_dbURL = value;
    }
    else if (key.equalsIgnoreCase("MIRROR_DRIVER")) {
      MIRROR_dbDriver = value;
    }
    else if (key.equalsIgnoreCase("MIRROR_SCHEMA")) {
      MIRROR_dbSchema = value;
    }
    else if (key.equalsIgnoreCase("MIRROR_SERIALKEY")) {
      MIRROR_serialKey = value;
    }
    else if (key.equalsIgnoreCase("MIRROR_HOST")) {
      MIRROR_hostName = value;
    }
    else if (key.equalsIgnoreCase("MIRROR_DATABASE")) {
      MIRROR_connectedDBMS = value;
    }
    else {
      return false;
    }
    return true;
  }

  public static Integer getStaffAccessLevel(){
    if( currentUser == null){
      return null;
    }else{
      return currentUser.getStaffAccessLevel();
    }
  }

  public static void setCurrentStaffRecord(Staff login){
	  currentUser = login;
  }

  protected boolean setParameter(String parameter, String value) throws
      Exception {

	    return assignValues(parameter,value);
  }

  public void init(){
    //nothing to do
  }


  public void setInitialParameter(String name, String value) throws Exception {
    if (name != null && value != null) {
      value = value.trim();
      if (value.equals("")) {
        return;
      }

      String parameter = name.toLowerCase().trim();

      try {
        if (parameter.equals("file")) {
          // "file" loads a whole configuration file through build(), which also closes the current
          // connection.
          build(value);
        }
        else if (parameter.equals("dbms")) {
          DBMS = value.trim();
        }
        else if (parameter.equals("user")) {
          dbUser = value.trim();
        }
        else if (parameter.equals("password")) {
          dbPassword = value.trim();
        }
        else if (parameter.equals("url")) {
          dbURL = value;
        }
        else if (parameter.equals("driver")) {
          dbDriver = value;
        }
        else if (parameter.equals("schema")) {
          dbSchema = value;
        }
        else if (parameter.equals("serialkey")) {
          serialKey = value;
        }
        else if (parameter.equals("host")) {
          hostName = value;
        }
        else if (parameter.equals("database")) {
          connectedDBMS = value;
        }
        else {
          throw new Exception("Unknown parameter : " + parameter);
        }
      }
      catch (Exception e) {
        throw new Exception("Common:  Bad value for " + parameter + " specified : " + value);
      }
    }
  }

  public String[] getParameterNames(){
    return PARAMETER_NAMES;
  }

  public String[] getParameterInfo(String parameter) {
    // find it in the list..
    for (int i = 0; i < PARAMETER_NAMES.length; i++) {
      // PARAMETER_NAMES and PARAMETER_INFO are matched by index, so both arrays must keep the same
      // order and length. A null parameter throws here.
      if (PARAMETER_NAMES[i].equalsIgnoreCase(parameter.trim())) {
        // we've got a match...
        return PARAMETER_INFO[i];
      }
    }
    return null;
  }
  public static String getDBMSURL() {
    return dbURL;
  }

  public static String getCurrentHost() {
    return hostName;
  }

  public static String getCurrentDBMS() {
    return connectedDBMS;
  }
  public static String getDBMSUser(){
      return dbUser;
  }

  public static void setDBMSUser(String user){
      dbUser=user;
  }

  public static void setUserPassword(String pwd){
      dbPassword=pwd;
  }

  public static String getUserPassword(){
    return dbPassword;
  }

  public static boolean isDataMirroringEnabled() {
    return mirrorData;
  }

  public static String getDBMSEngine() {
    return DBMS;
  }

  public static long getDateDifference(int days){
    // days is widened to long through MILLIS_PER_DAY, so large counts do not overflow; for example
    // 2 days gives 172800000.
    return days*MILLIS_PER_DAY;
  }

  /** Get the IP address of the Localhost.*/
  public static String getIPAddress(){
    if(IPAddress==null){
      try {
        InetAddress addr = InetAddress.getLocalHost();
        // The host name result is discarded; the address is built from the raw bytes instead.
        addr.getHostName();
        byte[] ipAddr = addr.getAddress();
        String s="";
        for (int i = 0; i < ipAddr.length; i++) {
         if (i > 0) {
           s+=".";
         }
         // bytes are signed, so mask to get the unsigned octet value
         s += (ipAddr[i] & 0xFF);
        }
        IPAddress=s;
        return IPAddress;
      }catch (UnknownHostException e) {
        // A lookup failure is not cached, so each later call tries again.
        return null;
      }
    }
    return IPAddress;
  }
}
