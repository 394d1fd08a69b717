/*
 * Holds one manufacturer_codes row and handles its reads, edits and writes, serving a three-column
 * table layout (code, description, active flag) through getColumn and setColumn. The select
 * methods run through a shared SQLWrapper and build rows from its result vectors with create().
 * Writes use their own PreparedStatements: update() falls back to insert() for rows marked new,
 * and both first run validateFields(). The active flag is a Boolean in memory and a "Y"/"N"
 * char(1) in the table, converted by setDisplayCode on input and getDisplayCodeAsString on output.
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
 * One row of the manufacturer_codes table (manufacturer codes); Cloneable so an edited row can be restored by a shallow copy.
 */
public class ManufacturerCodes implements Cloneable {

    private static Logger logger = Logger.getLogger(ManufacturerCodes.class.getName());
    /**
     * A single static wrapper is shared by every select; doSelect sets its connection again before
     * each query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * Loaded rows keep isNewRow false; a caller marks added rows with setNew(true) so update()
     * inserts them.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;
    /**
     * Empty, not null, when no error has occurred; each write or successful validation sets it
     * back to "".
     */
    private String message = "";
    private String manufacturerCode = null;
    private String description = null;
    private Boolean displayCode = null;

    private static String[] columnNames = { "Manufacturer Code", "Description", "Active" };
    private static Class[] columnTypes = { String.class, String.class, Boolean.class };

    private static String selectSQL = "select manufacturer_code, description, display_code from manufacturer_codes";
    private static String defaultSortOrder = " order by manufacturer_code";
    private static String[] createTableSQL = {
        "create table manufacturer_codes \n  (\n" +
        "manufacturer_code char(10) not null ,\n" +
        "description char(60),\n" +
        "display_code char(1),\n" +
        "primary key (manufacturer_code)\n  )\n"
    };
    private static String[] createIndexSQL = { };
    private static String insertSQL = "insert into manufacturer_codes (manufacturer_code, description, display_code) values (?,?,?)";
    private static String updateSQL = "update manufacturer_codes set description = ?, display_code = ? where manufacturer_code = ?";
    private static String deleteSQL = "delete from manufacturer_codes where manufacturer_code = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "MANUFACTURER_CODES";
    }

    public static String getColumnName(int column) {
        // An index past the last column is logged and yields an empty name instead of an
        // exception.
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
    public static ArrayList<ManufacturerCodes> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Rows not marked 'N' in display_code, in code order.
     */
    public static ArrayList<ManufacturerCodes> selectAllActiveCodes() {
        // Null display codes count as active, matching getDisplayCodeAsString, which writes null
        // as "Y".
        return doSelect(selectSQL + " where (display_code is null or display_code != 'N')" + defaultSortOrder);
    }

    private static ArrayList<ManufacturerCodes> doSelect(String sql) {
        ArrayList<ManufacturerCodes> items = new ArrayList<>();
        logger.trace(sql);
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        // The wrapper may return no data set at all; that case also yields an empty list.
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                ManufacturerCodes row = new ManufacturerCodes();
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
        // A null code makes setManufacturerCode return false and leaves the code null; other
        // values are trimmed, which also removes the char(10) padding.
        setManufacturerCode((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        setDisplayCode(currentRow.elementAt(2));
        // The setters above all mark the row edited, so the flag is cleared after they run;
        // otherwise update() would rewrite every loaded row.
        isEdited = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return manufacturerCode;
        if (col == 1) return description;
        if (col == 2) return displayCode;
        return null;
    }

    public boolean setColumn(int col, Object value) {
        // Columns 0 and 1 are cast to String and column 2 is handed to setDisplayCode as it is;
        // any other index returns false and changes nothing.
        if (col == 0) return setManufacturerCode((String) value);
        if (col == 1) return setDescription((String) value);
        if (col == 2) return setDisplayCode(value);
        return false;
    }

    public boolean setManufacturerCode(String code) {
        if (code == null) return false;
        manufacturerCode = code.trim();
        isEdited = true;
        return true;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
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
            // For example " yes" is trimmed and upper-cased to "YES", which is active; "N", "" and
            // "no" are all inactive.
            displayCode = Boolean.valueOf(((String) value).trim().toUpperCase().startsWith("Y"));
        } else {
            // A value of any other type is refused, and the row is not marked edited.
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
        if (manufacturerCode == null || manufacturerCode.isEmpty()) {
            message = "You must enter a manufacturer code.";
            return false;
        }
        // The limits match the char(10) and char(60) column sizes.
        if (manufacturerCode.length() > 10) {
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
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setString(1, manufacturerCode);
            psql.setString(2, description);
            psql.setString(3, getDisplayCodeAsString());
            // Success only requires the statement to run; the count of inserted rows is not
            // checked.
            psql.executeUpdate();
            psql.close();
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
        // A new row goes through insert(), which runs its own validation.
        if (isNewRow) return insert();
        if (!isEdited) return true;
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setString(1, description);
            psql.setString(2, getDisplayCodeAsString());
            psql.setString(3, manufacturerCode);
            // As with insert, the row counts as saved once the statement runs, even if no row
            // matched the code.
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
     * The delete is keyed only by the code and is run even for a row still marked new.
     */
    public boolean delete() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setString(1, manufacturerCode);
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
