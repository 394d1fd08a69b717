/*
 * Wraps a TabEditTable in a scroll pane and fills it from a SQL query. getData runs the query
 * through JRConn and passes the rows, column labels and column classes to an UpdatableDataStore.
 * It then makes sure column and row validators exist and hands them to the store. A connection can
 * come from a constructor, from setConnection, or from the getDBMSConnection prompt; when getData
 * has no connection it borrows one from Common and closes it afterwards. displayData should follow
 * getData so the table picks up the new structure and rows, and the connection should be set
 * before setRowValidator, because the row validator opens its own connection from it.
 */
package org.bratezo.table;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.rmi.JRConn;
import org.bratezo.dbConnection;

public class EditTable extends JPanel
{
    /**
     * Only gates the trace messages printed by the two validator setters.
     */
    private boolean DEBUG = false;

    /**
     * Array of column labels
     */
    String[] labels;

    /**
     * Array of column classes
     */
    Class[] classes;

    /**
     * Array of column validators
     */
    ColumnValidator[] cv;

    /**
     * Row validators
     */
    RowValidator rv;

    /**
     * Database connection
     */
    Connection dbConn = null;

    /**
     * If true the application exits when the JDBC driver cannot be found
     */
    boolean standAlone = true;

    JScrollPane jsp;

    /**
     * Table model shared with tbl; getData refills it and displayData fires its change events.
     */
    UpdatableDataStore store;

    TabEditTable tbl;

    //Construct the panel
    public EditTable()
    {
        jsp = new JScrollPane();
        store = new UpdatableDataStore();
        // The table is built over the store, so the panel and the table work on the same model
        // instance for the panel's whole life.
        tbl = new TabEditTable(store);
        jbInit();
    }

    public EditTable(Connection conn)
    {
        jsp = new JScrollPane();
        store = new UpdatableDataStore();
        tbl = new TabEditTable(store);
        dbConn = conn;
        jbInit();
    }

    //Component initialization
    public void jbInit()
    {
        // Sets the table as the scroll pane's view so headers and scrolling work; the scroll pane
        // is then added without constraints, which BorderLayout places in the center.
        jsp.getViewport().add(tbl);
        this.setLayout(new BorderLayout());
        this.add(jsp);
    }

    public void getDBMSConnection()
    {
        try
        {
            // Only prompts when there is no usable connection; an open connection is kept as it
            // is.
            if (dbConn == null || dbConn.isClosed())
            {
                String[] labels =
                {
                };
                String[] fields =
                {
                };
                dbConnection connData = new dbConnection("Select Database", labels, fields);

                if (connData.gotParameters())
                {
                    try
                    {
                        Class.forName(connData.getDriver());
                    }
                    catch (ClassNotFoundException nf)
                    {
                        System.out.println("EditTable: " + connData.getDriver() + " JDBC driver not found - check CLASSPATH!");

                        // Outside stand-alone mode the missing driver is only reported, and
                        // execution goes on to the DriverManager call below.
                        if (standAlone)
                        {
                            System.exit(0);
                        }
                    }

                    // An SQLException here leaves dbConn unchanged and is printed by the outer
                    // catch.
                    dbConn = DriverManager.getConnection(connData.getURL(), connData.getUserName(), connData.getPassword());
                }
                else
                {
                    System.out.println("EditTable: No DBMS connection parameters available!");
                }
            }
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
    }

    public void displayData()
    {
        // Structure change is fired first so the column count, labels and classes are read again
        // before the rows are repainted.
        store.fireTableStructureChanged();
        store.fireTableDataChanged();

        // All-columns resizing spreads the new columns across the width once; the deferred task
        // switches back to subsequent-columns resizing after the root pane has been validated.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                EditTable.this.getRootPane().validate();
                tbl.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            }
        });
    }


    /**
     * Uses the panel's own connection, which may be null; in that case the overload borrows one
     * from Common.
     */
    public void getData(String query)
    {
        getData(dbConn, query);
    }

    /**
     * Extract data contained in the query object
     *
     * @param query
     */
    public void getData(Connection dbmsConn, String query)
    {
        // Starts empty so that a failed query still loads an empty data set into the store; labels
        // and classes then keep the values from the previous call.
        Vector data = new Vector();

        try
        {
            JRConn conn = new JRConn();

            if (dbmsConn == null)
            {
                conn.setConnection(Common.getConnection());
            }
            else
            {
                conn.setConnection(dbmsConn);
            }

            conn.performQuery(query);
            data = conn.getDataVector();
            labels = conn.getColumnLabels();
            classes = conn.getColumnClasses();

            // Only a connection borrowed from Common is closed here; a caller-supplied connection
            // stays open for later queries.
            if (dbmsConn == null)
            {
                conn.closeConnection();
            }
        }
        catch (SQLException sqle)
        {
            System.out.println("Query failed with SQL error");
            sqle.printStackTrace();
        }
        store.addDataSet(data);
        store.setColumnLabels(labels);
        store.setColumnClass(classes);

        // Validators are kept across calls: defaults are created only when none were set, and the
        // array is grown only when the new result has more columns than there are validators.
        if (cv == null)
        {
            this.setDefaultColumnValidators(store.getColumnCount());
        }

        if (cv.length < store.getColumnCount())
        {
            createDefaultColumnValidators(store.getColumnCount());
        }


        // A default row validator is created only when neither a subclass nor a caller has set
        // one.
        if (rv == null)
        {
            this.setDefaultRowValidator();
        }

        // The store receives the same validator objects that this panel holds, not copies.
        store.setColumnValidators(this.getColumnValidators());
        store.setRowValidator(this.getRowValidator());
    } //end method

    public int getRowCount()
    {
        return store.getRowCount();
    }

    /**
     * Set the column validators from the class extending EditTable
     *
     * @param colVal
     */
    public void setColumnValidators(ColumnValidator[] colVal)
    {
        if (DEBUG)
        {
            System.out.println("EditTable: setColumnValidators: Setting column validators from calling class.");
        }

        // Stores the array as given; getData later grows it when a query returns more columns than
        // it holds.
        cv = colVal;
    }

    public ColumnValidator[] getColumnValidators()
    {
        return cv;
    }

    /**
     * Set the row validator from the class extending EditTable
     *
     * @param rowVal
     */
    public void setRowValidator(RowValidator rowVal)
    {
        if (DEBUG)
        {
            System.out.println("EditTable: setRowValidator: Setting row validator from calling class.");
        }

        // Opens the validator's connection from dbConn, so a connection must already be set;
        // failures are only printed, and statement setup still runs afterwards.
        rv = rowVal;

        try
        {
            rv.openConnection(this.getConnection());
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
        catch (ClassNotFoundException nfe)
        {
            nfe.printStackTrace();
        }

        rv.setInsertStatement();
        rv.setUpdateStatement();
        rv.setDeleteStatement();
    }

    /**
     * Set default column validators when there aren't any children classes.
     * Creates an array of default ColumnValidator instances.
     *
     * @param cols
     */
    private void setDefaultColumnValidators(int cols)
    {
        //Create a new default column validator for each column in the table
        cv = new ColumnValidator[cols];

        // One no-argument ColumnValidator per column, so a 4-column result gives an array of
        // length 4.
        for (int i = 0; i < cols; i++)
        {
            cv[i] = new ColumnValidator();
        }
    }

    /**
     * Set the current database connection as the connection to be used for obtaining meta data.
     * This should be called/checked before data or metadata are fetched.
     *
     * @param dbConn
     */
    public void setConnection(Connection dbConn)
    {
        this.dbConn = dbConn;
    }

    public void setEditingColumns(int[] columns)
    {
        tbl.setEditingColumns(columns);
    }

    public void setColumnLabels(String[] labels)
    {
        store.setColumnLabels(labels);
    }

    public Connection getConnection()
    {
        return dbConn;
    }

    /**
     * Creates a row validator which is the default validator
     * This is created when there is no child class extending the base class
     */
    public void setDefaultRowValidator()
    {
        System.out.println("EditTable: setRowValidator: No row validator defined. Setting default row validator.");
        // Unlike setRowValidator, this opens no connection and prepares no insert, update or
        // delete statements.
        rv = new RowValidator();
    }

    public RowValidator getRowValidator()
    {
        return rv;
    }

    private void createDefaultColumnValidators(int extraCols)
    {
        // With 3 existing validators and extraCols 5, the new array has 8 slots; slots 0 to 2 keep
        // the old validators and slots 3 and 4 get ColumnValidator(false) instances.
        int newSize = cv.length + extraCols;

        ColumnValidator[] cvx = new ColumnValidator[newSize];

        for (int i = 0; i < cv.length; i++)
        {
            cvx[i] = cv[i];
        }

        for (int j = cv.length; j < extraCols; j++)
        {
            cvx[j] = new ColumnValidator(false);
        }

        cv = cvx;
    }

    public void insertRow()
    {
        // Insertion and deletion are delegated to the table, which works on the shared store.
        tbl.insertNewRow();
    }

    public void deleteRow()
    {
        tbl.deleteRow();
    }

    public TableColumnModel getColumnModel()
    {
        // These accessors return the table's live models, so changes made through them show on
        // screen.
        return tbl.getColumnModel();
    }

    public TableModel getTableModel()
    {
        return tbl.getModel();
    }

    public void setAutoResizeMode(int mode)
    {
        tbl.setAutoResizeMode(mode);
    }
}
