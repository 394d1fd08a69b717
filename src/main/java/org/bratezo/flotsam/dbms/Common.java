/*
 * Static configuration and connection holder for the application's database access. The settings
 * start with PostgreSQL defaults and can be overridden from a text file by build, which maps
 * whitespace-separated key/value lines onto fields through assignValues. build must run before the
 * first getConnection, because the connection is cached once opened. getConnection lazily opens
 * one shared Connection, reopens it if it has been closed, and records the last SQLException for
 * getSQLException. executeSQL runs statements on that connection through a single reused
 * Statement, and closeConnection drops both so the next call reconnects.
 */
package org.bratezo.flotsam.dbms;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * <p>Common utilities and methods used throughout project.</p>
 * <p>Contains static attributes for DBMS connections and configuration, all are initialised
 * for default use against POSTGRESQL.</p>
 */

public class Common {
    /**
     * Created by getDateFormat on first use and then shared by all callers.
     */
    private static SimpleDateFormat df;
    /**
     * Overridden by the INSTALL_DIR key; defaults to the working directory.
     */
    private static String filesystemRoot = ".";
    public static String DBMS = "POSTGRESQL";
    /**
     * Expression used to obtain new object ids. getSerialKey(String) appends a table argument for
     * MCKOI.
     */
    public static String serialKey = "nextval('objectstore_object_id_seq')";
    public static String dbDriver = "org.postgresql.Driver";
    public static String dbURL = "jdbc:postgresql://10.0.1.3/synthesis";
    public static String dbUser = "dbuser";
    public static String dbPassword = "CHANGE_ME";
    public static String dbSchema = "public.";
    public static String hostName = "dbhost.example";
    public static String connectedDBMS = "synthesis";
    /**
     * cx is the single connection shared by getConnection and executeSQL.
     */
    private static Connection cx = null;
    private static Connection conn = null;
    /**
     * Statement reused by executeSQL. It is reset to null when the connection is closed.
     */
    private static Statement SQL = null;
    /**
     * Last SQLException from opening or using the connection. A later success does not clear it.
     */
    private static SQLException sex = null;

    /**
     * getConnection
     *
     * return Connection to DBMS
     */
    public static Connection getConnection() {
        // Returns null on any failure, so callers must check the result.
        try {
            if (cx == null) {
                try {
                    // Loading the driver class lets it register with DriverManager before the
                    // connection is requested.
                    Class.forName(dbDriver);
                } catch(ClassNotFoundException cnf) {
                    // A missing driver is reported in a dialog and cx stays null, so the next call
                    // tries again.
                    showMessage("No Database Driver",
                                "Database driver for database '" + DBMS +
                                "' not found - check CLASSPATH");
                    return null;
                }
                System.out.println("\nCommon: Connecting to " + dbURL);
                try {
                    cx = DriverManager.getConnection(dbURL, dbUser, dbPassword);
                } catch(SQLException sxx) {
                    sxx.printStackTrace();
                    sex = sxx;
                    return null;
                }
            } else if (cx.isClosed()) {
                System.out.println(
                        "Common: dbms connection was closed by another process.");
                // cx is cleared first, so a failed reconnect leaves null and a later call starts
                // over.
                cx = null;
                try {
                    Class.forName(dbDriver);
                } catch(ClassNotFoundException cnf) {
                    cnf.printStackTrace();
                    return null;
                }
                System.out.println("\nCommon: Re-connecting to " + dbURL);
                try {
                    cx = DriverManager.getConnection(dbURL, dbUser, dbPassword);
                } catch(SQLException sxx) {
                    sxx.printStackTrace();
                    sex = sxx;
                    return null;
                }

            }
        } catch(SQLException sxx) {
            sxx.printStackTrace();
            sex = sxx;
            return null;
        }

        return cx;
    }


    /**
     * build - build the configuration using the passed filename
     *
     * @param fileName String
     */
    public static void build(String fileName) {
        System.out.println("Common: Building from: " + fileName);

        try {
            BufferedReader input = new BufferedReader(new FileReader(fileName));
            while (true) {
                String textLine = input.readLine();
                if (textLine == null) {
                    break;
                }

                // After trimming, lines starting with // or [ are ignored, as are blank lines.
                if (textLine.trim().startsWith("//") ||
                    textLine.trim().startsWith("[")) {
                } else if (textLine.trim().length() == 0) {
                } else {
                    try {
                        // Only the first two tokens count. For example, "URL a b" sets dbURL to a,
                        // and a line with a key but no value is skipped by the catch below.
                        StringTokenizer st = new StringTokenizer(textLine);
                        String key = st.nextToken();
                        String value = st.nextToken();

                        assignValues(key, value);
                        // The password value is masked in the log.
                        System.out.println("Common: " + key + " = " +
                                (key.equalsIgnoreCase("PASSWORD") ? "********" : value));
                    } catch(NoSuchElementException nse) {
                        // caused by missing parameters
                    }
                }
            }
            // If an IOException occurs partway through, the settings read so far stay applied.
            input.close();
        } catch(IOException e) {
            System.out.println("Common: IO error for file " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Keys match ignoring case. An unknown key returns false and changes nothing.
     */
    private static boolean assignValues(String key, String value) {
        if (key.equalsIgnoreCase("DBMS")) {
            DBMS = value.trim();
        } else if (key.equalsIgnoreCase("USER")) {
            dbUser = value.trim();
        } else if (key.equalsIgnoreCase("PASSWORD")) {
            dbPassword = value.trim();
        } else if (key.equalsIgnoreCase("URL")) {
            dbURL = value;
        } else if (key.equalsIgnoreCase("DRIVER")) {
            dbDriver = value;
        } else if (key.equalsIgnoreCase("SCHEMA")) {
            dbSchema = value;
        } else if (key.equalsIgnoreCase("SERIALKEY")) {
            serialKey = value;
        } else if (key.equalsIgnoreCase("HOST")) {
            hostName = value;
        } else if (key.equalsIgnoreCase("DATABASE")) {
            connectedDBMS = value;
        } else if (key.equalsIgnoreCase("INSTALL_DIR")) {
            filesystemRoot = value;
        } else
            return false;

        return true;
    }


    /**
     * Returns true whenever the statement ran, whether or not it produced a result set. Errors are
     * stored for getSQLException and reported as false.
     */
    public static boolean executeSQL(String command) {
        boolean sqlFlag = false;

        // Opens the connection on first use. If that fails, cx stays null and false is returned.
        if (cx == null) {
            getConnection();
        }

        if (cx != null) {
            try {
                // A single Statement is created lazily and reused while the connection stays the same.
                if (SQL == null || SQL.getConnection() != cx) {
                    SQL = cx.createStatement();
                }
                sqlFlag = SQL.execute(command);
                return true;
            } catch(SQLException sxx) {
                System.out.println("Common: Error executing SQL command.");
                sex = sxx;
                return false;
            }
        } else
            return false;
    }


    public static void closeConnection() {
        if (cx != null) {
            // The Statement and cx are cleared only after close succeeds, so the next
            // getConnection or executeSQL opens fresh ones. If close throws, both are kept.
            try {
                cx.close();
                SQL = null;
                System.out.println("Common: DBMS Connection closed.");
                cx = null;
            } catch(SQLException sex) {
                System.out.println("Common: Error closing DBMS Connection.");
                sex.printStackTrace();
            }
        }
    }

    public static SimpleDateFormat getDateFormat() {
        if (df == null) {
            // Day first, then month, then four-digit year, each separated by a slash.
            df = new SimpleDateFormat("dd/MM/yyyy");
        }
        return df;
    }


    /**
     * getSerialKey
     * Default method delivers the unqualified form
     * @return String
     */
    public static String getSerialKey() {
        return serialKey;
    }


    /**
     * getSerialKey
     * Delivers the form for the current DBMS, qualified by table name where needed
     *
     * @param tableName String
     * @return String
     */
    public static String getSerialKey(String tableName) {
        // Only MCKOI gets a table argument: with serialKey X and table T the result is X('T').
        // Every other DBMS value returns serialKey unchanged.
        if (DBMS.equalsIgnoreCase("INFORMIX")) {
            return serialKey;
        } else if (DBMS.equalsIgnoreCase("CLOUDSCAPE")) {
            return serialKey;
        } else if (DBMS.equalsIgnoreCase("MCKOI")) {
            return serialKey + "('" + tableName + "')";
        } else if (DBMS.equalsIgnoreCase("POSTGRESQL")) {
            return serialKey;
        }
        // default
        return serialKey;
    }


    /**
     * today - current date and time
     * @return Date
     */
    public static Date today() {
        // Wraps the current millisecond time in a java.sql.Date.
        return new Date(System.currentTimeMillis());
    }


    /**
     * getSQLException - most recent exception from jdbc call
     *
     * @return SQL Exception
     */
    public static SQLException getSQLException() {
        return sex;
    }

    public static String getFileSystemRoot() {
        return filesystemRoot;
    }

    public static String getDBMSUser() {
        return dbUser;
    }

    /**
     * A new user takes effect on the next connection opened, not on one that is already open.
     */
    public static void setDBMSUser(String user) {
        dbUser = user;
    }

    public static String getCurrentHost() {
        return hostName;
    }

    public static String getCurrentDBMS() {
        return connectedDBMS;
    }

    /**
     * A new password takes effect on the next connection opened, not on one that is already open.
     */
    public static void setUserPassword(String pwd) {
        dbPassword = pwd;
    }


    public static void showMessage(String message) {
        // With a null parent the dialog uses a default frame and blocks until it is dismissed.
        JOptionPane.showMessageDialog(null, message);
    }


    public static void showMessage(String title, String message) {
        JOptionPane.showMessageDialog(null, message, title,
                                      JOptionPane.WARNING_MESSAGE);
    }
}
