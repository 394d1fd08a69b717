package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.util.SQLWrapper;

/**
 * One row of NNSMenuParam, keyed by action code plus parameter code. The isNew and isEdited flags
 * decide whether update() inserts, updates or does nothing.
 */
public class NNSMenuParameters implements Cloneable {

    /**
     * This is the logging object that will be used for all messages sent out by
     * this class.
     */
    private static Logger logger = Logger.getLogger(NNSMenuParameters.class.getName());
    /**
     * This is the wrapper that represents the query that selects data from the
     * parameter store.
     */
    protected static SQLWrapper query = new SQLWrapper();
    /**
     * Stays true until an insert succeeds, so update() keeps inserting rather than updating.
     */
    private boolean isNew = false;
    private boolean isEdited = false;
    private String actionCode;
    private String paramCode;
    private String paramValue;

    /**
     * <p>
     * The name of columns in the table, in column order.</p>
     */
    private static String[] columnNames = {"Menu Action Code", "Parameter Code", "Parameter Value"};
    private static Class[] columnClasses = {String.class, String.class, String.class};

    public static Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public static Class[] getColumnClasses() {
        return columnClasses;
    }

    public static String getColumnName(int column) {
        return columnNames[column];
    }

    public static ArrayList selectAll() {
        ArrayList<NNSMenuParameters> items = new ArrayList<>();
        query.setConnection(Common.getConnection());

        query.executeQuery(selectSQL);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                NNSMenuParameters row = new NNSMenuParameters();
                row.create(currentRow);
                items.add(row);
            }
        }

        return items;
    }
    /**
     * <p>
     * The starting SQL statement for retrieving data from the store.</p>
     */
    private static String selectSQL = "select action_code, param_code, param_value"
            + " from NNSMenuParam";
    /**
     * <p>
     * DDL scripts for creating the persistent store of parameters.</p>
     */
    private static String[] createTableSQL = {
        "create table NNSMenuParam \n"
        + "  (\n"
        + "action_code char(20) not null references NNSMenuItem,\n"
        + "param_code char(20) not null,\n"
        + "param_value char(20) not null,\n"
        + "primary key (action_code,param_code)\n"
        + "  )\n"};
    /**
     * <p>
     * Scripts for creating indexes. None are needed, the primary key constraint
     * in the CREATE TABLE script provides the primary index.</p>
     */
    private static String[] createIndexSQL = new String[0];
    private static String insertSQL = "insert into NNSMenuParam( action_code, param_code, param_value) values (?,?,?)";
    /**
     * Bind order is value, action code, parameter code, and update() sets its parameters in that
     * same order.
     */
    private static String updateSQL = "update NNSMenuParam set param_value = ? where action_code = ? and param_code = ?";
    private static String deleteSQL = "delete from NNSMenuParam where action_code = ? and param_code = ?";

    public NNSMenuParameters() {
    }

    /**
     * <p>
     * An array of SQL strings needed to create the underlying database table.
     * Once these statements have been executed you can insert NNSMenuParameters.
     * The table and column names are used by insert, update, delete and select
     * operations - be careful if you change them!</p>
     *
     * @return the DDL
     */
    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    /**
     * <p>
     * An array of SQL scripts that need to be run just before you start using
     * this table. Normally, the CREATE TABLE script would create the index.</p>
     *
     * @return SQL scripts that run just before the table is used.
     */
    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    /**
     * <p>
     * Generates a INSERT INTO ... statement that has parameter substitution.
     * Columns are inserted in the same order that they appear in columnClasses
     * etc.</p>
     *
     * @return a parametrised SQL insert statement which can be combined with
     * values to insert a row.
     */
    public static String getInsertSQL() {
        return insertSQL;
    }

    /**
     * <p>
     * A SQL constant for creating an update statement. The parameters are the
     * updated column followed by the where columns.</p>
     *
     * @return an UPDATE ... statement, as a bind variable SQL statement.
     */
    public static String getUpdateSQL() {
        return updateSQL;
    }

    /**
     * <p>
     * As for getUpdateSQL(..)</p>
     *
     * @return
     */
    public static String getDeleteSQL() {
        return deleteSQL;
    }

    /**
     * <p>
     * Returns the SQL SELECT statement without a where clause.</p>
     *
     * @return a SELECT statement as a String
     */
    public static String getSelectSQL() {
        return selectSQL;
    }

    public static String getTableName() {
        return "NNSMenuParam";
    }

    public static ArrayList<NNSMenuParameters> selectByMenuItem(NNSMenuItem item) {
        if (item != null) {
            return selectByActionCode(item.getActionCode());
        }
        return null;
    }

    public static ArrayList<NNSMenuParameters> selectByActionCode(String actionCode) {
        ArrayList<NNSMenuParameters> items = new ArrayList<>();
        // The query wrapper is static and shared by every caller of this method.
        query.setConnection(Common.getConnection());

        // The action code is embedded as a literal through SQLEncode. A null or blank code becomes
        // NULL, and "= NULL" matches no rows, so the result is an empty list.
        String sql = selectSQL + " where action_code = " + NNSMenuParameters.SQLEncode(actionCode);
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                NNSMenuParameters row = new NNSMenuParameters();
                row.create(currentRow);
                items.add(row);
            }
        }

        return items;

    }

    /**
     * Expects at least three String elements in the column order of selectSQL.
     */
    public void create(Vector currentRow) {
        this.setActionCode((String) currentRow.elementAt(0));
        this.setParamCode((String) currentRow.elementAt(1));
        this.setParamValue((String) currentRow.elementAt(2));
    }

    public boolean delete() {
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
            ps.setString(1, actionCode);
            ps.setString(2, paramCode);
            int affectedRows = ps.executeUpdate();
            ps.close();
            // The key is the primary key, so exactly one row should go. Zero means the row is no
            // longer in the store.
            if (affectedRows == 1) {
                isEdited = false;
                return true;
            } else {
                Common.showMessage("Delete Failure", "Deletion of row failed.");
                return false;
            }
        } catch (SQLException ex) {
            NNSMenuParameters.logger.error(ex);
        }
        return false;
    }

    public Object getColumn(int columnIndex) {
        if (columnIndex == 0) {
            return getActionCode();
        } else if (columnIndex == 1) {
            return getParamCode();
        } else if (columnIndex == 2) {
            return getParamValue();
        } else {
            return null;
        }
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * A null value is accepted and marks the row edited. A non-String value is rejected with no
     * change.
     */
    public boolean setActionCode(Object value) {
        if (value == null) {
            actionCode = null;
            isEdited = true;
            return true;
        }
        if (value instanceof String) {
            setActionCode((String) value);
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public void setActionCode(String val) {
        actionCode = val;
    }

    /**
     * The columns are char(20), so values read back carry padding. For example, "ABC" returns with
     * 17 trailing spaces, which trim() removes.
     */
    public String getActionCode() {
        if (actionCode != null) {
            return actionCode.trim();
        } else {
            return actionCode;
        }
    }

    public void setNew(boolean b) {
        isNew = b;
    }

    public boolean setParamCode(Object value) {
        if (value == null) {
            paramCode = null;
            isEdited = true;
            return true;
        }
        if (value instanceof String) {
            setParamCode((String) value);
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public void setParamCode(String val) {
        paramCode = val;
    }

    public String getParamCode() {
        if (paramCode != null) {
            return paramCode.trim();
        } else {
            return paramCode;
        }
    }

    public String getParamValue() {
        if (paramValue != null) {
            return paramValue.trim();
        } else {
            return paramValue;
        }
    }

    public boolean setParamValue(Object value) {
        if (value == null) {
            paramValue = null;
            isEdited = true;
            return true;
        }
        if (value instanceof String) {
            setParamValue((String) value);
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public void setParamValue(String val) {
        paramValue = val;
    }

    // Quotes a value as an SQL string literal, doubling embedded quotes.
    private static String SQLEncode(String s) {
        // Blank and null give NULL. For example, " O'K " becomes 'O''K': the value is trimmed and
        // the quote doubled.
        if (s == null || s.trim().length() == 0) {
            return "NULL";
        } else {
            return "'" + s.trim().replace("'", "''") + "'";
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean insert() {
        // Only null is refused here. Empty or blank strings pass on to the database.
        if (actionCode == null) {
            Common.showMessage("No Action Code", "You must enter a valid action code.");
            return false;
        }

        if (paramCode == null) {
            Common.showMessage("No Parameter Code", "You must enter a parameter code.");
            return false;
        }

        if (paramValue == null) {
            Common.showMessage("No Parameter Value", "You must enter a parameter value.");
            return false;
        }

        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            ps.setString(1, actionCode);
            ps.setString(2, paramCode);
            ps.setString(3, paramValue);
            int affectedRows = ps.executeUpdate();
            ps.close();

            if (affectedRows == 1) {
                // Both flags are cleared, so the next update() does nothing until a setter marks
                // the row edited again.
                isNew = false;
                isEdited = false;
                return true;
            } else {
                return false;
            }

        } catch (SQLException ex) {
            LabMasterException lex = new LabMasterException(ex);
            // A duplicate key is reported to the user. Other SQL errors are only logged, and false
            // is returned either way.
            if (lex.isPrimaryKeyViolation()) {
                Common.showMessage("Duplicate Record", "A row with this primary key already exists in the database.");
                return false;
            }
            NNSMenuParameters.logger.error(ex);
        }
        return false;
    }

    public boolean update() {
        if (isNew) {
            return insert(); // Rows not yet in the database are inserted rather than updated.
        }

        // An existing row with no edits reports success without touching the store.
        if (!isEdited) {
            return true;
        }

        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
            // Only the value column is written. The action code and parameter code serve in the
            // WHERE clause to find the row.
            ps.setString(1, paramValue);
            ps.setString(2, actionCode);
            ps.setString(3, paramCode);
            int affectedRows = ps.executeUpdate();
            ps.close();

            if (affectedRows == 1) {
                isEdited = false;
                return true;
            } else {
                Common.showMessage("Update Failure", "Update of row failed.");
                return false;
            }

        } catch (SQLException ex) {
            NNSMenuParameters.logger.error(ex);
        }
        return false;
    }

}
