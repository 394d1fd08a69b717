/*
 * Maps the sample_type_codes table to one object per row, keeping the column headings and types a
 * table model needs next to the SQL that creates, reads and writes the table. Both select methods
 * run their query through one static SQLWrapper shared by every caller, turn each result row into
 * an object through create, and return a list. Setters mark a row edited, and update then chooses
 * between insert, a plain update or doing nothing. Insert, update and delete report failure by
 * returning false and leaving a text for getLastErrorMessage.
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
 * One row of the sample_type_codes table (sample type codes); Cloneable so an edited row can be restored by a shallow copy.
 */
public class SampleTypeCodes implements Cloneable {

    private static Logger logger = Logger.getLogger(SampleTypeCodes.class.getName());
    /**
     * Shared by every instance and both select methods; doSelect points it at the current
     * connection before each query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * Set through setNew for rows added in a table but not yet stored; update() checks it first so
     * such a row is inserted.
     */
    private boolean isNewRow = false;
    /**
     * Raised by each successful setter and cleared by create, insert and update, so update can
     * skip rows nobody touched.
     */
    private boolean isEdited = false;
    private String message = "";
    private String sampleTypeID = null;
    private String description = null;
    /**
     * Null and true are both written as "Y"; only false becomes "N".
     */
    private Boolean displayCode = null;

    /**
     * Index-aligned with columnTypes and with getColumn/setColumn: 0 is the code, 1 the
     * description, 2 the active flag.
     */
    private static String[] columnNames = { "Sample Type", "Description", "Active" };
    private static Class[] columnTypes = { String.class, String.class, Boolean.class };

    /**
     * The column order here fixes the element order that create reads from each result row.
     */
    private static String selectSQL = "select sample_type, description, display_code from sample_type_codes";
    private static String defaultSortOrder = " order by sample_type";
    /**
     * The char(10) and char(60) widths match the length limits checked in validateFields.
     */
    private static String[] createTableSQL = {
        "create table sample_type_codes \n  (\n" +
        "sample_type char(10) not null ,\n" +
        "description char(60),\n" +
        "display_code char(1),\n" +
        "primary key (sample_type)\n  )\n"
    };
    private static String[] createIndexSQL = { };
    private static String insertSQL = "insert into sample_type_codes (sample_type, description, display_code) values (?,?,?)";
    /**
     * The key only selects the row to change; this statement never rewrites sample_type.
     */
    private static String updateSQL = "update sample_type_codes set description = ?, display_code = ? where sample_type = ?";
    private static String deleteSQL = "delete from sample_type_codes where sample_type = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "SAMPLE_TYPE_CODES";
    }

    /**
     * An index at or past the column count is logged and answered with an empty heading instead of
     * an exception.
     */
    public static String getColumnName(int column) {
        if (column >= columnNames.length) {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * All rows in code order; an empty table gives an empty list, so new rows can be added to it.
     */
    public static ArrayList<SampleTypeCodes> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Rows not marked 'N' in display_code, in code order.
     */
    public static ArrayList<SampleTypeCodes> selectAllActiveCodes() {
        // A null flag counts as active, in line with getDisplayCodeAsString, which stores null as
        // "Y".
        return doSelect(selectSQL + " where (display_code is null or display_code != 'N')" + defaultSortOrder);
    }

    private static ArrayList<SampleTypeCodes> doSelect(String sql) {
        ArrayList<SampleTypeCodes> items = new ArrayList<>();
        logger.trace(sql);
        // Set again on every call because the wrapper is static and shared by all callers.
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        // A null data set, like an empty one, yields an empty list.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                SampleTypeCodes row = new SampleTypeCodes();
                // Each element of the data set is itself a Vector holding one row's columns.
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
        setSampleTypeID((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        setDisplayCode(currentRow.elementAt(2));
        // Needed because the setters above mark the row edited; without it every loaded row would
        // be written back on the next update.
        isEdited = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, but every field is a primitive, a String or a Boolean, so the clone
        // shares nothing that can change.
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return sampleTypeID;
        if (col == 1) return description;
        if (col == 2) return displayCode;
        return null;
    }

    /**
     * Indices follow columnNames; an unknown index changes nothing and returns false, and a
     * non-String value for column 0 or 1 throws ClassCastException.
     */
    public boolean setColumn(int col, Object value) {
        if (col == 0) return setSampleTypeID((String) value);
        if (col == 1) return setDescription((String) value);
        if (col == 2) return setDisplayCode(value);
        return false;
    }

    public boolean setSampleTypeID(String code) {
        // A null code is refused and leaves the row unedited; an empty string is accepted here and
        // rejected later by validateFields.
        if (code == null) return false;
        sampleTypeID = code.trim();
        isEdited = true;
        return true;
    }

    public String getSampleTypeID() {
        return sampleTypeID;
    }

    public boolean setDescription(String text) {
        // Unlike the code, a null description is accepted and written as SQL NULL.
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
            // For example, " yes " trims and upper-cases to "YES" and gives true, while "n" or ""
            // gives false.
            displayCode = Boolean.valueOf(((String) value).trim().toUpperCase().startsWith("Y"));
        } else {
            // Any other type is refused without marking the row edited.
            return false;
        }
        isEdited = true;
        return true;
    }

    /**
     * A null flag is stored as "Y".
     */
    private String getDisplayCodeAsString() {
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

    private boolean validateFields() {
        // Works on the already trimmed values, so " A " is checked as "A" of length 1; checking
        // stops at the first failure, whose text stays in message.
        if (sampleTypeID == null || sampleTypeID.isEmpty()) {
            message = "You must enter a sample type code.";
            return false;
        }
        if (sampleTypeID.length() > 10) {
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

    public boolean insert() {
        // A validation failure returns before any SQL is prepared, with message already set.
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setString(1, sampleTypeID);
            psql.setString(2, description);
            psql.setString(3, getDisplayCodeAsString());
            psql.executeUpdate();
            psql.close();
            // Clearing isNewRow makes a later update() run an UPDATE rather than a second insert.
            isNewRow = false;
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
     * A row still marked new is inserted instead; an unedited row counts as saved.
     */
    public boolean update() {
        // A new row must be inserted even when unedited, so this test has to come before the
        // isEdited check.
        if (isNewRow) return insert();
        // Returns true without touching the database or message.
        if (!isEdited) return true;
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setString(1, description);
            psql.setString(2, getDisplayCodeAsString());
            psql.setString(3, sampleTypeID);
            psql.executeUpdate();
            psql.close();
            // On failure isEdited stays set, so a retried update still writes the row.
            isEdited = false;
            message = "";
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            message = sexx.getMessage();
            return false;
        }
    }

    public boolean delete() {
        // Runs without validation, keyed on the current code; isNewRow and isEdited are left as
        // they are.
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setString(1, sampleTypeID);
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
