/*
 * Serves JDBC work over RMI by keeping up to 64 JRConn objects in a slot array, where the slot
 * index is the connection id handed back to the remote caller. openConnection claims the lowest
 * free slot, and the per-id methods such as performQuery, getNextRow and getDataSet forward to the
 * JRConn in that slot. closeConnection folds the connection's recorded query time, row count and
 * text into shared statistics before freeing the slot, and getStatistics packages those statistics
 * as nested Vectors. executeBatchSQL runs a batch in a background thread, on a connection that the
 * thread opens and closes itself.
 */
package org.bratezo.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/** This class acts as a manager for up to 64 concurrent JDBC connections.
*/

public class JRImpl extends UnicastRemoteObject implements JR, SiteInformation {

    /**
     * Slot table indexed by connection id; a null entry is a free slot that openConnection may
     * reuse, so ids are recycled after closeConnection.
     */
    protected JRConn jrc[] = new JRConn[64];
    /**
     * Highest slot index ever handed out, not a live count: with slots 0, 1 and 2 in use it reads
     * 2, and it does not go down when slots are freed.
     */
    private int highWaterMark = 0;

    /**
     * Running totals changed only in updateStatistics, so they grow once per closed connection
     * rather than once per query or fetch.
     */
    private long totalConnections = 0;
    private long totalQueries = 0;
    private long totalRowsFetched = 0;

    /**
     * Slowest recorded query so far by total time, with its text and row count; replaced only by a
     * strictly greater time.
     */
    private long longestQueryTime = 0 ;
    private String longestQuery = "";
    private long longestQueryRowCount = 0;

    /**
     * Winner of the per-row time comparison in updateStatistics, kept only for queries that
     * returned at least one row.
     */
    private long weightedLongestQueryTime = 0;
    private String weightedLongestQuery = "";
    private long weightedLongestQueryRowCount = 0;

    /**
     * Slowest recorded query among those whose row count was zero or less.
     */
    private long noResultsQueryTime = 0;
    private String noResultsQuery = "";

    /**
     * Trace output is printed only when this exceeds 4, so the default of 4 keeps the per-call
     * timestamps quiet; the int constructor can raise it.
     */
    protected int DEBUG_LEVEL = 4;

    public JRImpl() throws RemoteException {
        super();
    }

    public JRImpl(int debug_level) throws java.rmi.RemoteException {
        super();
        DEBUG_LEVEL = debug_level;
    }

    /**
     * Linear scan for the lowest null slot; the method is synchronized, so two callers cannot
     * claim the same slot between the scan and the assignment below.
     */
    public synchronized int openConnection(String driver, String database, String user, String password)
        throws RemoteException, SQLException, ClassNotFoundException {

        // use the first free slot
        int connectionId = 0;
        while (connectionId < jrc.length) {
            if (jrc[connectionId] == null) {
                if (connectionId > highWaterMark) highWaterMark = connectionId;
                break;
            }
            connectionId++;
        }
        // All 64 slots are taken: the method returns -1 instead of throwing, so callers must check
        // for it before using the id.
        if (connectionId >= jrc.length) {
            System.out.println("JRImpl: No more connection objects available.");
            return -1;
        }
        JRConn conn = new JRConn(connectionId);
        conn.openConnection(driver, database, user, password);
        // The slot is filled only after the JRConn has opened, so an exception from driver loading
        // or the JDBC connect leaves the slot free.
        jrc[connectionId] = conn;
        return connectionId;
    }

    public synchronized int openConnection() throws RemoteException, SQLException, ClassNotFoundException{
         // Uses the default driver, URL and credential constants from the implemented interfaces;
         // like the other overloads, it returns -1 when the table is full.
         return openConnection(DEFAULT_DATABASE_DRIVER, DEFAULT_DATABASE_URL, DEFAULT_DATABASE_USER, DEFAULT_DATABASE_PASSWORD);
    }

    public synchronized int openConnection(String userName, String password) throws RemoteException, SQLException, ClassNotFoundException{
        return openConnection(DEFAULT_DATABASE_DRIVER, DEFAULT_DATABASE_URL, userName, password);
    }

    /**
     * The per-id methods index jrc directly with no bounds or null check, so id must be one
     * returned by openConnection and not yet closed.
     */
    public void performQuery(int id, String searchString) throws RemoteException, SQLException {
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": Executing JDBC query at" + new Date().toString());
        }
        jrc[id].performQuery(searchString);
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": Executed JDBC query at " + new Date().toString());
        }
    }

    public Vector getNextRow(int id) throws RemoteException, SQLException {
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": Fetching data at " + new Date().toString());
        }
        return jrc[id].getRow();
    }

    public Object[][] getDataSet(int id) throws RemoteException, SQLException {
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": Fetching data at " + new Date().toString());
        }
        return jrc[id].getDataSet();
    }

    public Vector getDataVector(int id) throws RemoteException, SQLException {
        return jrc[id].getDataVector();
    }
    public Vector getDataVector(int id, java.lang.String XTabFlag) throws RemoteException, SQLException {
        return jrc[id].getDataVector(XTabFlag);
    }

    public void closeConnection(int id) throws RemoteException, SQLException {
        // Statistics are taken before closing and clearing the slot, because updateStatistics
        // reads the JRConn through jrc[id]; swapping the order would leave it reading a null slot.
        updateStatistics(id);
        jrc[id].closeConnection();
        // Clearing the slot makes this id available to the next openConnection.
        jrc[id] = null;
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": closed JDBC connection at " + new Date().toString());
        }
    }

    public Class[] getColumnClasses(int id) throws RemoteException, SQLException {
        return jrc[id].getColumnClasses();
    }

    public String[] getColumnLabels(int id)  throws RemoteException, SQLException {
        return jrc[id].getColumnLabels();
    }

    public boolean killDatabaseConnection(int id) throws RemoteException, SQLException {
        // Behaves like closeConnection; the true result carries no information, since any failure
        // surfaces as an exception instead.
        closeConnection(id);
        return true;
    }

    /**
     * Folds one connection's query time, row count and text into the shared totals and record
     * holders; synchronized so that concurrent closes update these fields one at a time.
     */
    private synchronized boolean updateStatistics(int connectionID) {

        totalConnections++;
        totalQueries++;
        totalRowsFetched = totalRowsFetched + jrc[connectionID].getQueryRowCount();

        if(jrc[connectionID].getQueryTime() > longestQueryTime) {
            longestQueryTime = jrc[connectionID].getQueryTime();
            longestQuery = jrc[connectionID].getQuery();
            longestQueryRowCount = jrc[connectionID].getQueryRowCount();
        }

        if(jrc[connectionID].getQueryRowCount() > 0) {
            // Per-row time uses integer division: 900 ms over 4 rows gives 225, which is compared
            // with weightedLongestQueryTime, and if 225 is larger the stored time becomes the full
            // 900. The row-count check above keeps the divisor non-zero.
            if((jrc[connectionID].getQueryTime()/jrc[connectionID].getQueryRowCount())>weightedLongestQueryTime) {
                weightedLongestQueryTime = jrc[connectionID].getQueryTime();
                weightedLongestQuery = jrc[connectionID].getQuery();
                weightedLongestQueryRowCount = jrc[connectionID].getQueryRowCount();
            }
        }
        else {
            // Zero-row queries compete only on total time, for the no-results record.
            if(jrc[connectionID].getQueryTime() > noResultsQueryTime) {
                noResultsQueryTime = jrc[connectionID].getQueryTime();
                noResultsQuery = jrc[connectionID].getQuery();
            }
        }

        return true;
    }

    public int getHighWaterMark() {
        return highWaterMark;
    }

    public java.lang.String getLongestQuery() {
        return longestQuery;
    }

    public java.lang.String getWeightedLongestQuery() {
        return weightedLongestQuery;
    }

    public java.lang.String getNoResultsQuery() {
        return noResultsQuery;
    }

    public long getLongestQueryTime() {
        return longestQueryTime;
    }

    public long getWeightedLongestQueryTime() {
        return weightedLongestQueryTime;
    }

    public long getNoResultsQueryTime() {
        return noResultsQueryTime;
    }

    public long getLongestQueryRowCount() {
        return longestQueryRowCount;
    }

    public long getWeightedLongestQueryRowCount() {
        return weightedLongestQueryRowCount;
    }

    /**
     * Builds four rows, each a Vector starting with a label: the high-water mark (label, Integer);
     * the longest and weighted longest queries (label, text, row count, time as Longs); and the
     * longest no-result query (label, text, time).
     */
    public Vector getStatistics() throws RemoteException {
        Vector stats = new Vector();
        Vector highWater = new Vector();
        highWater.addElement("Max Simultaneous Connections");
        highWater.addElement(new Integer(getHighWaterMark()));
        stats.addElement(highWater);
        Vector longestQueryList = new Vector();
        longestQueryList.addElement("Longest Running Query");
        longestQueryList.addElement(getLongestQuery());
        longestQueryList.addElement(new Long(getLongestQueryRowCount()));
        longestQueryList.addElement(new Long(getLongestQueryTime()));
        stats.addElement(longestQueryList);
        Vector weightedLongestQueryList = new Vector();
        weightedLongestQueryList.addElement("Weighted Longest Running Query");
        weightedLongestQueryList.addElement(getWeightedLongestQuery());
        weightedLongestQueryList.addElement(new Long(getWeightedLongestQueryRowCount()));
        weightedLongestQueryList.addElement(new Long(getWeightedLongestQueryTime()));
        stats.addElement(weightedLongestQueryList);
        Vector noResultQueryList = new Vector();
        noResultQueryList.addElement("Longest Query without Results");
        noResultQueryList.addElement(getNoResultsQuery());
        noResultQueryList.addElement(new Long(getNoResultsQueryTime()));
        stats.addElement(noResultQueryList);
        return stats;
    }

    /**
     * Runs the SQL synchronously on an already open connection; the mail address and SMTP server
     * are forwarded for JRConn to use.
     */
    public void executeSQL(int id, java.lang.String mailAddress, java.lang.String SMTPServer, Vector sql) throws RemoteException {
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": Executing JDBC SQL at" + new Date().toString());
        }
        jrc[id].executeSQL(mailAddress, SMTPServer, sql);
        if (DEBUG_LEVEL >4) {
            System.out.println("JRimpl"+"("+id+")"+": Executed JDBC SQL at " + new Date().toString());
        }
    }

    // Execute default database
    public void executeBatchSQL(java.lang.String mailAddress, java.lang.String SMTPServer, Vector sql) throws RemoteException, SQLException, ClassNotFoundException{
          executeBatchSQL(mailAddress, SMTPServer, DEFAULT_DATABASE_DRIVER, DEFAULT_DATABASE_URL, DEFAULT_DATABASE_USER, DEFAULT_DATABASE_PASSWORD, sql);
    }

    // Execute to User and Password specified
    public void executeBatchSQL(java.lang.String mailAddress, java.lang.String SMTPServer, java.lang.String dbUser,  java.lang.String dbPassword, Vector sql) throws RemoteException, SQLException, ClassNotFoundException{
          executeBatchSQL(mailAddress, SMTPServer, DEFAULT_DATABASE_DRIVER, DEFAULT_DATABASE_URL, dbUser, dbPassword, sql);
    }

    // Execute to Database Driver, URL, User and Password specified
    public void executeBatchSQL(final java.lang.String mailAddress, final java.lang.String SMTPServer, final java.lang.String dbDriver, final java.lang.String dbURL, final java.lang.String userName, final java.lang.String password, final Vector sql) throws RemoteException, SQLException, ClassNotFoundException{

      // These locals are what the anonymous thread reads, and the thread keeps using them after
      // this method has returned.
      String ma = mailAddress;
      String SMTP = SMTPServer;
      Vector SQL = sql;
      String URL = dbURL;
      String driver = dbDriver;
      String user = userName;
      String pwd = password;
      try {
        // run the batch on its own connection in the background
        Thread batchsql = new Thread () {
                public void run () {
                        executeBatch();
                }
                void executeBatch() {
                        // Starts at -1 so that the log lines and the finally block have a value
                        // even when openConnection throws before assigning.
                        int id = -1;
                        try
                        {
                            // Goes through the synchronized openConnection, so the batch competes
                            // for the same 64 slots as remote callers; a full table gives -1 and
                            // the SQL is skipped.
                            id = openConnection(driver, URL, user, pwd);
                            if (id != -1) {
                                if (DEBUG_LEVEL >4) {
                                    System.out.println("JRimpl"+"("+id+")"+": Executing JDBC SQL at" + new Date().toString());
                                }
                                jrc[id].executeSQL(ma, SMTP, SQL);
                                if (DEBUG_LEVEL >4) {
                                    System.out.println("JRimpl"+"("+id+")"+": Executed JDBC SQL at " + new Date().toString());
                                }
                            }
                        }
                        catch(SQLException sqle)
                        {
                            // Failures are only printed to standard output; the remote caller has
                            // already returned and never sees them.
                            System.out.println("JRimpl"+"("+id+")"+": SQL Exception " + sqle.getSQLState() + " " + sqle.getMessage());
                        }
                        catch(ClassNotFoundException nfe)
                        {
                            System.out.println("JRimpl"+"("+id+")"+": ClassNotFoundException " + nfe.getMessage());
                        }
                        catch(RemoteException re)
                        {
                            System.out.println("JRimpl"+"("+id+")"+": RemoteException " + re.getMessage());
                        }
                        finally
                        {
                            try
                            {
                                // Closes the batch connection and records its statistics whether
                                // or not the SQL succeeded; SQLException and RemoteException from
                                // the close are swallowed.
                                closeConnection(id);
                            }
                            catch(SQLException sqle)
                            {
                            }
                            catch(RemoteException re)
                            {
                            }
                        }
                }
            };
            // start returns at once, so executeBatchSQL completes before the SQL runs; the catch
            // below covers only the creation and starting of the thread.
            batchsql.start();
        } catch (Exception ex) {
            throw new RemoteException("Batch SQL FAILED at "+ new Date() + " ! Examine server log for details.");
        }

    }

}
