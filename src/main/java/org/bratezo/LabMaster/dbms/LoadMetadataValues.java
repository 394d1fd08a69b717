/*
 * Holds one load's value for one metadata parameter, reading and writing it in
 * load_metadata_values through JDBC and supplying two table layouts: a plain one and a data-entry
 * one that also shows the parameter's description and type. The selects build rows through
 * doSelect, which reads the parameter's description and type from load_metadata_parameters by a
 * left outer join. selectDataForLoad also adds blank placeholder rows, flagged both new and
 * outer-join. Edits go through setColumn or setDataEntryColumn and then update(), which picks an
 * insert or an update by those flags. All writes pass through execute(), which counts a write as
 * done only when exactly one row changes.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

/**
 * The value of one load metadata parameter for one data load, kept in load_metadata_values keyed
 * by the load header number and the parameter code. Values are held as text and checked against
 * the parameter's data type (see LoadMetadataParameters).
 */
public class LoadMetadataValues implements Cloneable {

    private static Logger logger = Logger.getLogger(LoadMetadataValues.class.getName());

    /**
     * isNew makes update() insert rather than update; isEdited lets update() skip rows that were
     * loaded and never changed.
     */
    private boolean isNew = false;
    private boolean isEdited = false;
    /**
     * Marks a blank row made for a parameter with no stored value for the load; update() skips it
     * while its value is still null.
     */
    private boolean isOuterJoinRow = false;
    /**
     * Text of the last failed check or write; execute() resets it to null after a successful
     * write.
     */
    private String message = null;
    private Long loadHeaderID = null;
    private String parameterCode = null;
    private String description = null;
    private String dataType = null;
    private String dataValue = null;

    /**
     * The plain layout's names and classes line up by index with getColumn: header number,
     * parameter code, value.
     */
    private static String[] columnNames = {"Load Header", "Parameter", "Value"};
    private static Class[] columnClasses = {Long.class, String.class, String.class};
    /**
     * The data-entry layout's names and classes line up by index with getDataEntryColumn.
     */
    private static String[] dataEntryColumnNames = {"Parameter", "Description", "Data Type", "Value"};
    private static Class[] dataEntryColumnClasses = {String.class, String.class, String.class, String.class};

    /**
     * The outer join keeps a stored value even if its parameter code is missing from
     * load_metadata_parameters; description and data type are then null, and setDataValue skips
     * type checking.
     */
    private static String selectSQL = "select v.header_number, v.param_code, p.description, p.data_type, v.data_value "
            + "from load_metadata_values v left outer join load_metadata_parameters p on p.param_code = v.param_code";
    private static String[] createTableSQL = {
        "create table load_metadata_values(header_number integer not null, param_code char(20) not null, "
        + "data_value varchar(255), primary key (header_number, param_code))"
    };
    private static String[] createIndexSQL = {};
    private static String insertSQL = "insert into load_metadata_values(header_number, param_code, data_value) values (?,?,?)";
    private static String updateSQL = "update load_metadata_values set data_value = ? where header_number = ? and param_code = ?";
    private static String deleteSQL = "delete from load_metadata_values where header_number = ? and param_code = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "load_metadata_values";
    }

    public static String getColumnName(int column) {
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * One width per column of the plain layout, in the order of columnNames.
     */
    public static int[] getColumnWidths() {
        return new int[] {90, 150, 250};
    }

    public static String getDataEntryColumnName(int column) {
        return dataEntryColumnNames[column];
    }

    public static Class getDataEntryColumnClass(int column) {
        return dataEntryColumnClasses[column];
    }

    public static int getDataEntryColumnCount() {
        return dataEntryColumnNames.length;
    }

    public static int[] getDataEntryColumnWidths() {
        return new int[] {120, 250, 90, 200};
    }

    public static ArrayList<LoadMetadataValues> selectAll() {
        return doSelect(selectSQL + " order by v.header_number, v.param_code", null);
    }

    public static ArrayList<LoadMetadataValues> selectByLoadHeaderID(LoadHeader header) {
        return doSelect(selectSQL + " where v.header_number = ? order by v.param_code", header.getLoadHeaderID());
    }

    /**
     * One row per defined parameter for the load: its stored value where there is one, otherwise
     * a blank new row so a value can be entered.
     */
    public static ArrayList<LoadMetadataValues> selectDataForLoad(LoadHeader header) {
        // The first "?" selects the load header number as column 1, so every row, including those
        // with no stored value, carries the load's number for doSelect to read with getLong(1).
        ArrayList<LoadMetadataValues> items = doSelect("select ?, p.param_code, p.description, p.data_type, v.data_value "
                + "from load_metadata_parameters p left outer join load_metadata_values v "
                + "on v.param_code = p.param_code and v.header_number = ? order by p.param_code", header.getLoadHeaderID());
        for (LoadMetadataValues row : items) {
            // A null value marks a parameter with nothing stored for this load; flagging the row
            // new sends it to insert() once a value is entered.
            if (row.dataValue == null) {
                row.isNew = true;
                row.isOuterJoinRow = true;
            }
        }
        return items;
    }

    /**
     * The key is bound to every parameter of the statement (the outer join query needs it twice).
     */
    private static ArrayList<LoadMetadataValues> doSelect(String sql, Long key) {
        ArrayList<LoadMetadataValues> items = new ArrayList<LoadMetadataValues>();
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(sql);
            if (key != null) {
                // The key is bound to each placeholder the statement reports: none for selectAll
                // (the key is null), one for selectByLoadHeaderID, two for selectDataForLoad.
                for (int i = 1; i <= psql.getParameterMetaData().getParameterCount(); i++) {
                    psql.setLong(i, key);
                }
            }
            ResultSet rs = psql.executeQuery();
            while (rs.next()) {
                LoadMetadataValues row = new LoadMetadataValues();
                // getLong returns 0, not null, for a SQL NULL; column 1 is never null in these
                // queries.
                row.loadHeaderID = rs.getLong(1);
                row.parameterCode = trim(rs.getString(2));
                row.description = trim(rs.getString(3));
                row.dataType = trim(rs.getString(4));
                // The value is kept untrimmed, unlike the code columns.
                row.dataValue = rs.getString(5);
                items.add(row);
            }
            rs.close();
            psql.close();
        } catch (SQLException ex) {
            // On an SQLException the error is only logged, and the rows read so far are returned,
            // possibly none.
            logger.error(ex);
        }
        return items;
    }

    /**
     * param_code is char(20), so codes can come back padded with spaces; trimming lets them
     * compare equal to codes typed by the user.
     */
    private static String trim(String s) {
        return (s == null ? null : s.trim());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // All fields are primitives or immutable objects (String, Long), so the shallow copy has
        // state independent of the original.
        return super.clone();
    }

    public String getLastErrorMessage() {
        return message;
    }

    protected boolean isNew() {
        return isNew;
    }

    protected void setNew(boolean b) {
        isNew = b;
    }

    protected void setOuterJoinRow(boolean b) {
        isOuterJoinRow = b;
    }

    public String getDataValue() {
        return dataValue;
    }

    /**
     * Clearing isEdited as well means a following update() writes nothing for a stored row, and a
     * placeholder row is skipped again.
     */
    protected void setDataValueToNull() {
        dataValue = null;
        isEdited = false;
    }

    public Object getColumn(int column) {
        if (column == 0) return loadHeaderID;
        if (column == 1) return parameterCode;
        if (column == 2) return dataValue;
        return null;
    }

    public Object getDataEntryColumn(int column) {
        if (column == 0) return parameterCode;
        if (column == 1) return description;
        if (column == 2) return dataType;
        if (column == 3) return dataValue;
        return null;
    }

    /**
     * Column 0 takes a header number, 1 a parameter code (which must exist) and 2 the value.
     */
    protected boolean setColumn(int column, Object value) {
        if (column == 0) {
            if (!(value instanceof Number)) return false;
            loadHeaderID = ((Number) value).longValue();
            isEdited = true;
            return true;
        }
        if (column == 1) {
            // The code is looked up in load_metadata_parameters; a match also brings in the
            // parameter's description and data type, which setDataValue then checks against.
            LoadMetadataParameters parameter = LoadMetadataParameters.selectByPrimaryKey(trim((String) value));
            if (parameter == null) {
                message = "There is no metadata parameter " + value + ".";
                Common.showMessage("Unknown Parameter", message);
                return false;
            }
            parameterCode = parameter.getParameterCode();
            description = parameter.getDescription();
            dataType = parameter.getDataType();
            isEdited = true;
            return true;
        }
        if (column == 2) return setDataValue(value);
        return false;
    }

    /** Only the value (column 3) can be entered in the data entry layout. */
    protected boolean setDataEntryColumn(int column, Object value) {
        if (column == 3) return setDataValue(value);
        return false;
    }

    /**
     * The text must read as the parameter's data type: a number, a yyyy-mm-dd date, a
     * yyyy-mm-dd hh:mm:ss timestamp, or Y/N for a boolean.
     */
    private boolean setDataValue(Object value) {
        // Null stays null and other values become trimmed text; an empty string skips type
        // checking and is stored as empty text.
        String text = (value == null ? null : value.toString().trim());
        if (text != null && !text.isEmpty() && dataType != null) {
            try {
                // A bad number (NumberFormatException) and a bad date or timestamp from valueOf
                // are all IllegalArgumentExceptions, so one catch handles every type; for example
                // NUMBER with " 12.5 " passes as "12.5", while "abc" is refused.
                if (dataType.equals(LoadMetadataParameters.NUMBER)) Double.parseDouble(text);
                else if (dataType.equals(LoadMetadataParameters.DATE)) java.sql.Date.valueOf(text);
                else if (dataType.equals(LoadMetadataParameters.TIMESTAMP)) Timestamp.valueOf(text);
                else if (dataType.equals(LoadMetadataParameters.BOOLEAN)) {
                    // The boolean value is stored in upper case, so "y" is saved as "Y".
                    text = text.toUpperCase();
                    if (!text.equals("Y") && !text.equals("N")) throw new IllegalArgumentException();
                }
            } catch (IllegalArgumentException ex) {
                message = "The value " + text + " is not a valid " + dataType + " for parameter " + parameterCode + ".";
                Common.showMessage("Invalid Value", message);
                return false;
            }
        }
        dataValue = text;
        isEdited = true;
        return true;
    }

    private boolean isDataAcceptable() {
        if (loadHeaderID == null) {
            message = "A metadata value must belong to a load.";
            return false;
        }
        if (parameterCode == null || parameterCode.isEmpty()) {
            message = "The parameter code must not be NULL or blank.";
            return false;
        }
        // The limit matches data_value varchar(255).
        if (dataValue != null && dataValue.length() > 255) {
            message = "The value must be no more than 255 characters.";
            return false;
        }
        return true;
    }

    /**
     * New rows are inserted (a blank placeholder row is skipped until it has a value); edited
     * stored rows are updated.
     */
    public boolean update() {
        if (isNew) {
            // A placeholder row left without a value counts as saved and writes nothing; once
            // given a value, it is inserted like any new row.
            if (isOuterJoinRow && dataValue == null) return true;
            return insert();
        }
        if (!isEdited) return true;
        if (!isDataAcceptable()) return false;
        // Parameters follow updateSQL: value first, then the two key columns.
        if (execute(updateSQL, dataValue, loadHeaderID, parameterCode)) {
            isEdited = false;
            return true;
        }
        return false;
    }

    public boolean insert() {
        if (!isDataAcceptable()) return false;
        if (execute(insertSQL, loadHeaderID, parameterCode, dataValue)) {
            // Clearing all three flags makes the row a stored row, so later edits go through
            // updateSQL.
            isNew = false;
            isOuterJoinRow = false;
            isEdited = false;
            return true;
        }
        return false;
    }

    public boolean delete() {
        // A row never inserted has nothing to delete and counts as done.
        if (isNew) return true;
        return execute(deleteSQL, loadHeaderID, parameterCode);
    }

    private boolean execute(String sql, Object... values) {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                // Values bind to placeholders in the order given, so each caller must pass them in
                // its SQL's order.
                psql.setObject(i + 1, values[i]);
            }
            int affectedRows = psql.executeUpdate();
            psql.close();
            // Only exactly one changed row counts as success; an update or delete whose key
            // matches no row returns false with "No rows changed."
            if (affectedRows == 1) {
                message = null;
                return true;
            }
            message = "No rows changed.";
            return false;
        } catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }
}
