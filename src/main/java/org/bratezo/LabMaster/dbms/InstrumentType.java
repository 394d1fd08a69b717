/*
 * Each object maps one row of the instrument_type table, which holds a type code, a description
 * and an active flag. Static methods supply the table's DDL and column metadata, and doSelect
 * builds one object per result row through create. Setters trim their input and mark the row as
 * edited. insert, update and delete run prepared statements on Common.getConnection() and keep
 * their outcome in message, which getLastErrorMessage returns. A row marked with setNew(true) is
 * inserted when update is called; otherwise update writes only rows that have been edited.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of the instrument_type table (instrument type codes); Cloneable so an edited row can be restored by a shallow copy.
 */
public class InstrumentType implements Cloneable {

    private static Logger logger = Logger.getLogger(InstrumentType.class.getName());
    /**
     * One SQLWrapper is shared by all instances; doSelect resets its connection before every
     * query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * isNewRow sends update to insert; isEdited lets update skip rows that were loaded and left
     * unchanged.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;
    private String message = "";
    private String instrumentTypeCode = null;
    private String description = null;
    /**
     * Holds three states: null (unset), true and false. It is stored as the single character "Y"
     * or "N".
     */
    private Boolean displayCode = null;

    /**
     * Column indexes match getColumn and setColumn: 0 is the code, 1 the description and 2 the
     * active flag.
     */
    private static String[] columnNames = { "Instrument Type", "Description", "Active" };
    private static Class[] columnTypes = { String.class, String.class, Boolean.class };

    private static String selectSQL = "select instrument_type_code, description, display_code from instrument_type";
    private static String defaultSortOrder = " order by instrument_type_code";
    private static String[] createTableSQL = {
        "create table instrument_type \n  (\n" +
        "instrument_type_code char(10) not null ,\n" +
        "description char(60),\n" +
        "display_code char(1),\n" +
        "primary key (instrument_type_code)\n  )\n"
    };
    private static String[] createIndexSQL = { };
    private static String insertSQL = "insert into instrument_type (instrument_type_code, description, display_code) values (?,?,?)";
    private static String updateSQL = "update instrument_type set description = ?, display_code = ? where instrument_type_code = ?";
    private static String deleteSQL = "delete from instrument_type where instrument_type_code = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "INSTRUMENT_TYPE";
    }

    /**
     * An index at or beyond the column count is logged and gives ""; a negative index still throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getColumnName(int column) {
        if (column >= columnNames.length) {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }
        return columnNames[column];
    }

    /**
     * Has no bounds check, so an index outside 0 to 2 throws.
     */
    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * All rows in code order; an empty table gives an empty list, so new rows can be added to it.
     */
    public static ArrayList<InstrumentType> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Rows not marked 'N' in display_code, in code order.
     */
    public static ArrayList<InstrumentType> selectAllActiveCodes() {
        return doSelect(selectSQL + " where (display_code is null or display_code != 'N')" + defaultSortOrder);
    }

    /**
     * Each element of the wrapper's data is one row Vector in the column order of selectSQL. A
     * null result gives an empty list rather than null.
     */
    private static ArrayList<InstrumentType> doSelect(String sql) {
        ArrayList<InstrumentType> items = new ArrayList<>();
        logger.trace(sql);
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                InstrumentType row = new InstrumentType();
                row.create((Vector) dataSet.elementAt(i));
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Columns in the order of selectSQL; loading leaves the row unedited.
     */
    private void create(Vector currentRow) {
        // The first two columns are cast to String. display_code is passed through raw, so a
        // char(1) value such as "Y" goes through the String branch of setDisplayCode.
        setInstrumentTypeCode((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        setDisplayCode(currentRow.elementAt(2));
        // Every setter sets isEdited, so the flag is cleared after loading; otherwise an unchanged
        // row would be written back by update.
        isEdited = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, but every field is a String, a Boolean or a primitive, all
        // immutable, so the clone's fields can change without affecting the original.
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return instrumentTypeCode;
        if (col == 1) return description;
        if (col == 2) return displayCode;
        return null;
    }

    /**
     * Returns false for an unknown column, or when a null code is given for column 0.
     */
    public boolean setColumn(int col, Object value) {
        if (col == 0) return setInstrumentTypeCode((String) value);
        if (col == 1) return setDescription((String) value);
        if (col == 2) return setDisplayCode(value);
        return false;
    }

    public boolean setInstrumentTypeCode(String code) {
        // A null code is refused and leaves both the code and isEdited unchanged. Other values are
        // trimmed, so "  AB " is stored as "AB".
        if (code == null) return false;
        instrumentTypeCode = code.trim();
        isEdited = true;
        return true;
    }

    public String getInstrumentTypeCode() {
        return instrumentTypeCode;
    }

    public boolean setDescription(String text) {
        description = (text == null ? null : text.trim());
        isEdited = true;
        return true;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A String beginning with "Y" means active, any other String inactive; a Boolean is taken as is.
     */
    public boolean setDisplayCode(Object value) {
        if (value == null) {
            displayCode = null;
        } else if (value instanceof Boolean) {
            displayCode = (Boolean) value;
        } else if (value instanceof String) {
            // For example, " yes" trims and upper-cases to "YES" and gives true; "N" and "" give
            // false.
            displayCode = Boolean.valueOf(((String) value).trim().toUpperCase().startsWith("Y"));
        } else {
            // Any other type is refused, and the row is not marked as edited.
            return false;
        }
        isEdited = true;
        return true;
    }

    /**
     * A null flag is stored as "Y".
     */
    private String getDisplayCodeAsString() {
        // null and true are both written as "Y", so only an explicit false is stored as "N".
        return (displayCode == null || displayCode) ? "Y" : "N";
    }

    public boolean isNew() {
        return isNewRow;
    }

    protected void setNew(boolean b) {
        isNewRow = b;
    }

    public String getLastErrorMessage() {
        return message;
    }

    /**
     * The limits match the char(10) and char(60) columns: "ABCDEFGHIJK" (11 characters) is
     * refused. A code of only spaces is trimmed to "" by its setter and fails the empty check.
     */
    private boolean validateFields() {
        if (instrumentTypeCode == null || instrumentTypeCode.isEmpty()) {
            message = "You must enter an instrument type code.";
            return false;
        }
        if (instrumentTypeCode.length() > 10) {
            message = "Codes must be no more than 10 characters in length.";
            return false;
        }
        if (description != null && description.length() > 60) {
            message = "Description must be no more than 60 characters in length.";
            return false;
        }
        message = "";
        return true;
    }

    /**
     * insert validates but does not check isEdited. On success it clears both flags, so a later
     * update with no changes does nothing.
     */
    public boolean insert() {
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setString(1, instrumentTypeCode);
            psql.setString(2, description);
            psql.setString(3, getDisplayCodeAsString());
            psql.executeUpdate();
            psql.close();
            isNewRow = false;
            isEdited = false;
            message = "";
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            // The driver's message is kept for getLastErrorMessage, and the flags stay as they
            // were.
            message = sexx.getMessage();
            return false;
        }
    }

    /**
     * A row still marked new is inserted instead; an unedited row counts as saved.
     */
    public boolean update() {
        if (isNewRow) return insert();
        if (!isEdited) return true;
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setString(1, description);
            psql.setString(2, getDisplayCodeAsString());
            // The code is the key in the where clause, so the row matched is the one whose code
            // equals the current value of instrumentTypeCode.
            psql.setString(3, instrumentTypeCode);
            psql.executeUpdate();
            psql.close();
            isEdited = false;
            message = "";
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            message = sexx.getMessage();
            return false;
        }
    }

    /**
     * Deletes by the current code without checking the flags or the fields.
     */
    public boolean delete() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setString(1, instrumentTypeCode);
            psql.executeUpdate();
            psql.close();
            message = "";
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            message = sexx.getMessage();
            return false;
        }
    }
}
