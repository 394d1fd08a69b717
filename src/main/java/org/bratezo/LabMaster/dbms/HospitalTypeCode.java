/*
 * Maps rows of the hospital_type table to objects and writes them back. selectAll runs one query
 * through the shared SQLWrapper and builds one object per returned row with create, which feeds
 * each column through the trimming setters and then records the loaded code as originalCode. Every
 * setter marks the row edited, and update picks one of three paths: insert for a row flagged new,
 * no work for an unedited row, or a validated UPDATE. delete matches on originalCode, and each
 * write leaves its failure text for getLastErrorMessage. The static column names and classes
 * describe the two columns to a table view.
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
 * One row of the hospital_type table (hospital type codes); Cloneable so an edited row can be restored by a shallow copy.
 */
public class HospitalTypeCode implements Cloneable {

    private static Logger logger = Logger.getLogger(HospitalTypeCode.class.getName());
    /**
     * One SQLWrapper is shared by every instance and call; doSelect sets its connection again
     * before each query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * Set through setNew; while true, update inserts instead of updating.
     */
    private boolean isNewRow = false;
    /**
     * Every setter sets this; create and successful writes clear it, and update skips the database
     * when it is false.
     */
    private boolean isEdited = false;
    /**
     * Empty after a successful validation or write; otherwise it holds the validation text or the
     * SQLException message.
     */
    private String message = "";
    private String hospitalTypeCode = null;
    /**
     * The code as last loaded or inserted; delete binds this value rather than the current code
     * field.
     */
    private String originalCode = null;
    private String description = null;

    /**
     * Index i here matches column i in getColumn, setColumn and columnTypes.
     */
    private static String[] columnNames = { "Hospital Type", "Description" };
    private static Class[] columnTypes = { String.class, String.class };

    private static String selectSQL = "select hospital_type_code, description from hospital_type";
    private static String defaultSortOrder = " order by hospital_type_code";
    /**
     * The widths 10 and 60 are the same limits validateFields enforces before any write.
     */
    private static String[] createTableSQL = {
        "create table hospital_type \n  (\n" +
        "hospital_type_code char(10) not null ,\n" +
        "description char(60),\n" +
        "primary key (hospital_type_code)\n  )\n"
    };
    /**
     * No index beyond the primary key, so this array is empty.
     */
    private static String[] createIndexSQL = { };
    private static String insertSQL = "insert into hospital_type (hospital_type_code, description) values (?,?)";
    /**
     * Only the description is changed; the code appears only in the WHERE clause.
     */
    private static String updateSQL = "update hospital_type set description = ? where hospital_type_code = ?";
    private static String deleteSQL = "delete from hospital_type where hospital_type_code = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "HOSPITAL_TYPE";
    }

    public static String getColumnName(int column) {
        // Only the upper bound is checked: getColumnName(2) logs and returns "", while a negative
        // index throws when the array is read.
        if (column >= columnNames.length) {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        // No bounds check, so an index outside 0..1 throws.
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * All rows in code order; an empty table gives an empty list, so new rows can be added to it.
     */
    public static ArrayList<HospitalTypeCode> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    private static ArrayList<HospitalTypeCode> doSelect(String sql) {
        ArrayList<HospitalTypeCode> items = new ArrayList<>();
        logger.trace(sql);
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        // A null data set is treated as no rows, giving an empty list.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                HospitalTypeCode row = new HospitalTypeCode();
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
        // Going through the setters trims the values, so a char(10) code read back with trailing
        // blanks is stored without them.
        setHospitalTypeCode((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        // Taken after the setter has trimmed it, so delete binds the same text the row holds.
        originalCode = hospitalTypeCode;
        // Needed because the two setters above have just marked the row edited.
        isEdited = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; every field is a String or boolean, so later setter calls on the
        // original do not change the copy.
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return hospitalTypeCode;
        if (col == 1) return description;
        return null;
    }

    public boolean setColumn(int col, Object value) {
        // The value is cast to String, so any other type throws ClassCastException.
        if (col == 0) return setHospitalTypeCode((String) value);
        if (col == 1) return setDescription((String) value);
        return false;
    }

    public boolean setHospitalTypeCode(String code) {
        // A null code is refused: the code and the edited flag stay as they were.
        if (code == null) return false;
        hospitalTypeCode = code.trim();
        isEdited = true;
        return true;
    }

    public String getHospitalTypeCode() {
        return hospitalTypeCode;
    }

    public boolean setDescription(String text) {
        // Unlike the code, the description may be null.
        description = (text == null ? null : text.trim());
        isEdited = true;
        return true;
    }

    public String getDescription() {
        return description;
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
        // Values are already trimmed, so a code of "   " arrives here as "" and fails.
        if (hospitalTypeCode == null || hospitalTypeCode.isEmpty()) {
            message = "You must enter a hospital type code.";
            return false;
        }
        // For example, an 11-character code fails here and nothing is sent to the database.
        if (hospitalTypeCode.length() > 10) {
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
            psql.setString(1, hospitalTypeCode);
            psql.setString(2, description);
            psql.executeUpdate();
            psql.close();
            // Recording the code just written lets a later delete find this row.
            originalCode = hospitalTypeCode;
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
        // Validation runs only for an edited row that already exists.
        if (!validateFields()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setString(1, description);
            psql.setString(2, hospitalTypeCode);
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

    public boolean delete() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            // The bound code is the one loaded or inserted, so the stored row is still found after
            // the code field has been changed.
            psql.setString(1, originalCode);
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
