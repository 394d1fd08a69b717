/*
 * Maps the doctor_type table to objects and back, in the same way as the other code tables:
 * selectAll builds objects through the shared SQLWrapper, setters trim and mark rows edited, and
 * update inserts, skips or validates and writes. It also keeps savedDoctorType, the code as last
 * read or inserted, which delete uses as its key, while update matches on the current code.
 * Failures come back as false with the text held in message for getLastErrorMessage.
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
 * One row of the doctor_type table (doctor type codes); Cloneable so an edited row can be restored by a shallow copy.
 */
public class DoctorType implements Cloneable {

    private static Logger logger = Logger.getLogger(DoctorType.class.getName());
    /**
     * Shared by every instance; doSelect points it at the current connection before each query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * While true, update() performs an insert; only a successful insert clears it.
     */
    private boolean isNewRow = false;
    /**
     * Raised by every setter, including the ones create calls, and cleared after loading and after
     * each successful save.
     */
    private boolean isEdited = false;
    /**
     * Text of the last validation or SQL failure; reset to empty after each success.
     */
    private String message = "";
    private String doctorType = null;
    private String description = null;
    /**
     * The stored key used by delete; null for a row never loaded or inserted.
     */
    private String savedDoctorType = null;

    private static String[] columnNames = { "Doctor Type", "Description" };
    private static Class[] columnTypes = { String.class, String.class };

    private static String selectSQL = "select doctor_type, description from doctor_type";
    private static String defaultSortOrder = " order by doctor_type";
    /**
     * The column sizes here match the limits in validateFields: 10 characters for the code, 60 for
     * the description.
     */
    private static String[] createTableSQL = {
        "create table doctor_type \n  (\n" +
        "doctor_type char(10) not null ,\n" +
        "description char(60),\n" +
        "primary key (doctor_type)\n  )\n"
    };
    private static String[] createIndexSQL = { };
    private static String insertSQL = "insert into doctor_type (doctor_type, description) values (?,?)";
    private static String updateSQL = "update doctor_type set description = ? where doctor_type = ?";
    private static String deleteSQL = "delete from doctor_type where doctor_type = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "DOCTOR_TYPE";
    }

    public static String getColumnName(int column) {
        // Only indexes past the end are caught and give an empty name; a negative index still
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
    public static ArrayList<DoctorType> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    private static ArrayList<DoctorType> doSelect(String sql) {
        // Starts empty and is returned even when the wrapper yields no data, so callers never
        // receive null.
        ArrayList<DoctorType> items = new ArrayList<>();
        logger.trace(sql);
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                DoctorType row = new DoctorType();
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
        // The setters trim the values read, dropping blank padding from the char columns; they
        // also raise isEdited, hence the reset below.
        setDoctorType((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        // Records the stored key before any edit can change doctorType.
        savedDoctorType = doctorType;
        isEdited = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return doctorType;
        if (col == 1) return description;
        return null;
    }

    public boolean setColumn(int col, Object value) {
        // The value must be a String or null, otherwise the cast throws; unknown columns are
        // refused with false.
        if (col == 0) return setDoctorType((String) value);
        if (col == 1) return setDescription((String) value);
        return false;
    }

    public boolean setDoctorType(String code) {
        // A null code is refused without marking the row edited; blanks trim to an empty code,
        // which validateFields rejects later.
        if (code == null) return false;
        doctorType = code.trim();
        isEdited = true;
        return true;
    }

    public String getDoctorType() {
        return doctorType;
    }

    public boolean setDescription(String text) {
        // Unlike the code, a null description is accepted and stored.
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
        // Checks run on the trimmed values: " GP " is held as "GP", length 2, and passes, while an
        // 11-character code fails here before any SQL is sent.
        if (doctorType == null || doctorType.isEmpty()) {
            message = "You must enter a doctor type code.";
            return false;
        }
        if (doctorType.length() > 10) {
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
            psql.setString(1, doctorType);
            psql.setString(2, description);
            psql.executeUpdate();
            psql.close();
            // Only after a successful insert does the row stop being new and its code become the
            // stored key, so a failed insert is retried as an insert and a later delete targets
            // the inserted code.
            isNewRow = false;
            savedDoctorType = doctorType;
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
            // The WHERE clause uses the current doctorType, not savedDoctorType, so only the
            // description is written.
            psql.setString(2, doctorType);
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
            // Binds the stored key: a row loaded as "GP" whose code was edited to "GPX" without
            // saving still deletes the row "GP".
            psql.setString(1, savedDoctorType);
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
