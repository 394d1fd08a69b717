/*
 * Maps rows of the instrument table to objects and writes them back. selectAll and
 * selectAllActiveCodes go through doSelect and the shared SQLWrapper, while selectByID runs its
 * own prepared statement. Each path hands a row of strings to create, which feeds every column
 * through the setters. The setters trim text, turn blank type and manufacturer codes into null,
 * and turn the display column into a Boolean. update inserts a row flagged new, does nothing for
 * an unedited row, and otherwise runs a validated UPDATE that fails when no row matches. The
 * display flag is written back as "Y" or "N".
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of the instrument table (laboratory instruments); Cloneable so an edited row can be restored by a shallow copy.
 */
public class Instrument implements Cloneable {

    private static Logger logger = Logger.getLogger(Instrument.class.getName());
    /**
     * One SQLWrapper is shared by every instance and call; doSelect sets its connection before
     * each query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    private boolean isNewRow = false;
    private boolean isEdited = false;
    private String message = "";
    private String instrumentID = null;
    private String description = null;
    private String instrumentTypeCode = null;
    private String manufacturerCode = null;
    /**
     * Null until set; a null flag is still written as "Y" and is picked up by
     * selectAllActiveCodes.
     */
    private Boolean displayCode = null;

    private static String[] columnNames = { "Instrument ID", "Description", "Instrument Type", "Manufacturer", "Active" };
    /**
     * The Boolean entry for "Active" matches the Boolean that getColumn(4) returns.
     */
    private static Class[] columnTypes = { String.class, String.class, String.class, String.class, Boolean.class };

    /**
     * The column order here is the order create reads, and selectByID reads exactly these five
     * columns.
     */
    private static String selectSQL = "select instrument_id, description, instrument_type_code, manufacturer_code, display_code from instrument";
    private static String defaultSortOrder = " order by instrument_id";
    private static String[] createTableSQL = {
        "create table instrument \n  (\n" +
        "instrument_id char(10) not null ,\n" +
        "description char(60),\n" +
        "instrument_type_code char(10),\n" +
        "manufacturer_code char(10),\n" +
        "display_code char(1),\n" +
        "primary key (instrument_id)\n  )\n"
    };
    private static String[] createIndexSQL = { };
    private static String insertSQL = "insert into instrument (instrument_id, description, instrument_type_code, manufacturer_code, display_code) values (?,?,?,?,?)";
    /**
     * The ID appears only in the WHERE clause, so update never changes a stored ID.
     */
    private static String updateSQL = "update instrument set description = ?, instrument_type_code = ?, manufacturer_code = ?, display_code = ? where instrument_id = ?";
    private static String deleteSQL = "delete from instrument where instrument_id = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "INSTRUMENT";
    }

    public static String getColumnName(int column) {
        // Only the upper bound is checked: 5 or more logs and returns "", while a negative index
        // throws.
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
    public static ArrayList<Instrument> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Rows not marked 'N' in display_code, in code order.
     */
    public static ArrayList<Instrument> selectAllActiveCodes() {
        // Only a stored value of exactly 'N' is excluded, so 'Y', NULL and any other value all
        // count as active.
        return doSelect(selectSQL + " where (display_code is null or display_code != 'N')" + defaultSortOrder);
    }

    /**
     * The instrument with this ID, or null when there is none (or the ID is null or blank).
     */
    public static Instrument selectByID(String id) {
        // A null or blank ID returns null without touching the database.
        if (id == null || id.trim().isEmpty()) return null;
        Instrument found = null;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(selectSQL + " where instrument_id = ?");
            // The ID is trimmed before binding, so " AB12 " looks up "AB12".
            psql.setString(1, id.trim());
            ResultSet rs = psql.executeQuery();
            if (rs.next()) {
                Vector currentRow = new Vector();
                // JDBC columns are 1-based, and reading all five as strings gives setDisplayCode a
                // String it can test for "Y".
                for (int i = 1; i <= 5; i++) {
                    currentRow.add(rs.getString(i));
                }
                found = new Instrument();
                found.create(currentRow);
            }
            rs.close();
            psql.close();
        } catch (SQLException sexx) {
            // A database error is only logged, so the caller gets null just as when no row
            // matches.
            logger.error(sexx);
        }
        return found;
    }

    private static ArrayList<Instrument> doSelect(String sql) {
        ArrayList<Instrument> items = new ArrayList<>();
        logger.trace(sql);
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        // A null data set yields an empty list.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Instrument row = new Instrument();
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
        setInstrumentID((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        setInstrumentTypeCode((String) currentRow.elementAt(2));
        setManufacturerCode((String) currentRow.elementAt(3));
        // Passed as Object, so the String from the database goes through the "Y" test in
        // setDisplayCode.
        setDisplayCode(currentRow.elementAt(4));
        // Clears the edited flag the setters above just set.
        isEdited = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return instrumentID;
        if (col == 1) return description;
        if (col == 2) return instrumentTypeCode;
        if (col == 3) return manufacturerCode;
        if (col == 4) return displayCode;
        return null;
    }

    public boolean setColumn(int col, Object value) {
        if (col == 0) return setInstrumentID((String) value);
        if (col == 1) return setDescription((String) value);
        if (col == 2) return setInstrumentTypeCode((String) value);
        if (col == 3) return setManufacturerCode((String) value);
        // Not cast, because setDisplayCode accepts either a Boolean from a check-box cell or a
        // String.
        if (col == 4) return setDisplayCode(value);
        return false;
    }

    public boolean setInstrumentID(String code) {
        // A null ID is refused and leaves the row unchanged.
        if (code == null) return false;
        instrumentID = code.trim();
        isEdited = true;
        return true;
    }

    public String getInstrumentID() {
        return instrumentID;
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
     * Blank codes are kept as null, so an unset type or manufacturer is stored as NULL.
     */
    public boolean setInstrumentTypeCode(String code) {
        // For example, "  " becomes null and " LAB " becomes "LAB".
        instrumentTypeCode = (code == null || code.trim().isEmpty()) ? null : code.trim();
        isEdited = true;
        return true;
    }

    public String getInstrumentTypeCode() {
        return instrumentTypeCode;
    }

    public boolean setManufacturerCode(String code) {
        manufacturerCode = (code == null || code.trim().isEmpty()) ? null : code.trim();
        isEdited = true;
        return true;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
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
            // Trimmed and upper-cased first: " yes" gives true, while "N" and "" both give false.
            displayCode = Boolean.valueOf(((String) value).trim().toUpperCase().startsWith("Y"));
        } else {
            // Any other type is refused: the flag and the edited state stay as they were.
            return false;
        }
        isEdited = true;
        return true;
    }

    /**
     * A null flag is stored as "Y".
     */
    private String getDisplayCodeAsString() {
        // The null test comes first so the Boolean is never unboxed while null; null and true give
        // "Y", and false gives "N".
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
        // The ID was trimmed by its setter, so a blank ID arrives here empty and fails.
        if (instrumentID == null || instrumentID.isEmpty()) {
            message = "You must enter an instrument ID.";
            return false;
        }
        // Matches the char(10) width of instrument_id; an 11-character ID fails.
        if (instrumentID.length() > 10) {
            message = "Codes must be no more than 10 characters in length.";
            return false;
        }
        // Matches the char(60) width of description.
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
            psql.setString(1, instrumentID);
            psql.setString(2, description);
            psql.setString(3, instrumentTypeCode);
            psql.setString(4, manufacturerCode);
            // The Boolean flag is stored as a single character for the char(1) column.
            psql.setString(5, getDisplayCodeAsString());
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
        if (isNewRow) return insert();
        if (!isEdited) return true;
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setString(1, description);
            psql.setString(2, instrumentTypeCode);
            psql.setString(3, manufacturerCode);
            psql.setString(4, getDisplayCodeAsString());
            psql.setString(5, instrumentID);
            // The number of rows changed, which tells whether any stored row had this ID.
            int count = psql.executeUpdate();
            psql.close();
            // Zero rows means no stored row has this ID; the edited flag stays set, so a later
            // save tries again.
            if (count == 0) {
                message = "No instrument with ID " + instrumentID + " was found to update.";
                return false;
            }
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
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            // Binds the current ID, since this class keeps no copy of the ID as loaded.
            psql.setString(1, instrumentID);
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
