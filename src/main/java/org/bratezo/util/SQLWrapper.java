/*
 * Runs SQL over a JDBC Connection, which is fetched from Common when none was given, and keeps
 * query results in memory. executeSQL runs any statement on a reused Statement and records its
 * failure. executeQuery tries doQuery up to three times, and doQuery reads every row into a Vector
 * of row Vectors while taking each column's Java class and label from the result metadata. After a
 * query, getData, getColumnClasses and getColumnLabels return that stored state.
 */
package org.bratezo.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.postgresql.util.PGInterval;
import org.bratezo.LabMaster.Common;

public class SQLWrapper {

    private static Logger logger = Logger.getLogger(SQLWrapper.class.getName());

    ResultSetMetaData resultsMetaData;
    /**
     * Replaced by each query that reads its metadata; the arrays are indexed from 0, while JDBC
     * columns start at 1.
     */
    Class[] columnClasses;
    String[] columnLabels;
    private Connection conn;
    private Statement sqlQuery;
    private ResultSet results;
    /**
     * Kept across executeSQL calls, whereas doQuery creates a new Statement for each query and
     * closes it after reading.
     */
    private Statement SQL = null;
    private SQLException sex = null;
    private int
    colCount = 0;
    private long
    rowCount = 0;

    boolean DEBUGMODE = false;

    /**
     * Null before any query, after a failure and also when a query returns no rows, so callers
     * cannot tell an empty result from a failed one.
     */
    private Vector selectionSet;



    /* Constructor without a database connection. */
    public SQLWrapper() {
    }

    public SQLWrapper(Connection newConn)
    {
        conn = newConn;
    }


    public Connection connectToDatabase() {
        conn = Common.getConnection();
        return conn;
    }


    /**
     * Returns true whenever execute does not throw, whatever sqlFlag holds.
     */
    public boolean executeSQL(String command) {
        boolean
        sqlFlag;
        if (conn == null) {
            connectToDatabase();
        }
        if (conn != null)
        {
            try
            {
                if (SQL != null) {
                    try {
                        // The cached statement is reused only while it belongs to the current
                        // connection; one whose connection cannot be read is dropped and rebuilt.
                        if (SQL.getConnection() != conn) {
                            SQL.close();
                            SQL = null;
                        }
                    } catch (SQLException stale) {
                        SQL = null;
                    }
                }
                if (SQL == null) {
                    SQL = conn.createStatement();
                }
                sqlFlag = SQL.execute(command);
                sex = null;
                return true;
            }
            catch (SQLException sxx)
            {
                System.out.println("SQLWrapper: Error executing SQL command.");
                sxx.printStackTrace();
                sex = sxx;
                return false;
            }
        }
        System.out.println("SQLWrapper: No connection to database, aborting execution of SQL command.");
        return false;
    }


    /**
     * At most three attempts, and false after the third failure. Error -104 closes and reopens the
     * shared connection through Common before the next try, while other errors retry on the same
     * connection. doQuery returns normally when no connection can be obtained, so in that case
     * this returns true with getData null.
     */
    public boolean executeQuery(String sql) {
        int retries = 0;
        while (retries < 3) {
            try {
                doQuery(sql);
                return true;
            } catch (SQLException ex) {
                if (ex.getErrorCode() == -104) {
                    logger.error("SQLWrapper closing dbms connection - Informix error -104");
                    Common.closeConnection();
                    Common.getConnection();
                    this.connectToDatabase();
                }
                logger.error("SQL error - retry " + retries, ex);
                retries++;
            }
        }
        return false;
    }

    private void doQuery(String sql) throws SQLException {
        // Clearing this first means a failed query leaves getData returning null, not the rows of
        // an earlier query.
        selectionSet = null;
        if (conn == null) {
            this.connectToDatabase();
            if (conn == null) {
                logger.error("Cannot obtain database connection available, can't perform query.");
                return;
            }
        }
        try {
            // A closed connection is replaced by flushing Common and fetching a new one.
            if (conn.isClosed()) {
                logger.warn("Database connection closed, opening a new one.");
                Common.flushConnection(); // a big fat hammer, but it works
                conn = Common.getConnection();
            }
            sqlQuery = conn.createStatement();
            results = sqlQuery.executeQuery(sql);
            resultsMetaData = results.getMetaData();
            // colCount sizes the label and class arrays and bounds the loop over each row.
            colCount = resultsMetaData.getColumnCount();
            rowCount = 0;
            if (results == null)
            { selectionSet = null; }
            else {
                setColumnClasses();
                setColumnLabels();
                selectionSet = new Vector();
                while (results.next()) {
                    Vector data = new Vector();
                    // JDBC columns count from 1, and SQL NULL is stored as null, so every row
                    // Vector has exactly colCount entries.
                    for (int numcol = 1; numcol <= colCount; numcol++) {
                        Object o = new Object();
                        o = results.getObject(numcol);
                        if (!results.wasNull())
                        { data.addElement(o); }
                        else
                        { data.addElement(null); }
                    }
                    selectionSet.add(data);
                    rowCount++;
                }
                // A query with zero rows leaves selectionSet null.
                if (selectionSet.size() == 0) { selectionSet = null; }
            }
            results.close();
            results = null;
            sqlQuery.close();
            sqlQuery = null;
        } catch (SQLException sqlex) {
            logger.error("Failure executing sql '" + sql + "'");
            logger.error(sqlex);
            // The exception is recorded and rethrown so that executeQuery can retry.
            sex = sqlex;
            throw sqlex;
        }


    }


    private void setColumnLabels()
    throws SQLException
    {
        columnLabels = new String[colCount];
        for (int column = 0; column < colCount; column++) {
            columnLabels[column] = (resultsMetaData.getColumnLabel(column+1));
        }
    }


    private void setColumnClasses() {
        columnClasses = new Class[colCount];
        for (int column = 0; column < colCount; column++) {
            columnClasses[column] = decodeClass(column+1);
        }
    }

    public Class[] getColumnClasses() {
        return columnClasses;
    }

    public String[] getColumnLabels()
    { return columnLabels; }

    /**
     * Maps a 1-based column's JDBC type code to the class reported for it, or Object when the
     * metadata cannot be read. These classes describe columns only: doQuery stores getObject
     * values unchanged, so under the standard JDBC mapping a NUMERIC column reported as Long still
     * holds BigDecimal values.
     */
    private Class decodeClass(int metaColumn) {
        int type;
        try {
            type = resultsMetaData.getColumnType(metaColumn);
        } catch (SQLException e) {
            logger.warn(": decodeClass failed for column " + metaColumn);
            return Object.class;
        }
        switch (type) {
            case Types.BIT:
                return Boolean.class;
            case Types.TINYINT:
                return Integer.class;
            case Types.SMALLINT:
                return Integer.class;
            case Types.INTEGER:
                return Integer.class;
            case Types.BIGINT:
                try {
                    // Scale decides the class: NUMERIC(10,0) gives Long and NUMERIC(10,2) gives
                    // Double.
                    if (resultsMetaData.getScale(metaColumn) == 0)
                    { return Long.class; }
                    else
                    { return Double.class; }
                } catch(SQLException e) {
                    e.printStackTrace(); /* FIXME: Nasty default */ return String.class;
                }
            case Types.NUMERIC:
                try {
                    if (resultsMetaData.getScale(metaColumn) == 0)
                    { return Long.class; }
                    else
                    { return Double.class; }
                } catch(SQLException e) {
                    logger.error(e); /* FIXME: Nasty default */ return String.class;
                }
            // DECIMAL maps to Double at any scale, unlike NUMERIC.
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return String.class;
            case Types.DATE:
                return Date.class;
            case Types.TIMESTAMP:
                return Timestamp.class;
            case Types.OTHER: //@FIXME: Gross hack
                return PGInterval.class;
            // Any type not listed, such as TIME or BLOB, is reported as String.
            default:
                return String.class;
        }

    }


    /**
     * Returns the stored Vector itself, so changes a caller makes to it show up here until the
     * next query.
     */
    public Vector getData() { return selectionSet; }


    public void setConnection(Connection newConn) { conn = newConn; }


    /**
     * Set by a failed executeSQL or doQuery and cleared only by a successful executeSQL.
     */
    public SQLException getException()
    { return sex; }

}
