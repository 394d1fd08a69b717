package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Bean for one row of urgent_disease_groups, keyed by test_group. Tracks whether the row is new
 * and whether it has unsaved edits so update() can choose between insert, update or no-op.
 */
public class UrgentDiseaseGroup implements Cloneable {

    private static Logger logger = Logger.getLogger(UrgentDiseaseGroup.class.getName());

    private static String getDefaultSortOrder() {
        return " order by test_group";
    }
    private String testGroup = null;
    private String description = null;
    private String comment1 = null;
    private String comment2 = null;
    private Integer reminderCount = null;
    /**
     * Shared by every instance and static select, so concurrent selects would overwrite each
     * other's connection and result set.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private boolean isNewRow = false;
    private boolean isEdited = false;
    private String lastErrorMessage = null;
    private static String selectSQL = "select test_group, "
            + "short_description, "
            + "comment1, "
            + "comment2, "
            + "reminder_count "
            + "from urgent_disease_groups";
    private static String[] createTableSQL = {"create table urgent_disease_groups ( "
        + "test_group char(10) not null primary key,"
        + " short_description char(80),"
        + " comment1 varchar(2048), "
        + "comment2 varchar(2048), "
        + "reminder_count integer default 0 )"};
    /**
     * Holds a single empty statement; the primary key in the create-table statement already
     * supplies the index.
     */
    private static String[] createIndexSQL = {""};
    private static String insertSQL = "insert into urgent_disease_groups( "
            + "test_group, "
            + "short_description, "
            + "comment1, "
            + "comment2, "
            + "reminder_count) "
            + "values (?,?,?,?,?)";
    private static String updateSQL = "update urgent_disease_groups set "
            + "short_description = ?, "
            + "comment1 = ?, "
            + "comment2 = ?, "
            + "reminder_count = ? "
            + "where test_group = ?";
    private static String deleteSQL = "delete from urgent_disease_groups where test_group = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getInsertSQL() {
        return insertSQL;
    }

    public static String getSelectSQL() {
        return selectSQL;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean delete() {
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
            boolean OK = doDelete(ps, true);
            ps.close();
            return OK;
        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * Column indexes follow columnNames: 0 test group, 1 description, 2 comment 1, 3 comment 2, 4
     * reminder count. Any other index returns false. A value of the wrong type throws
     * ClassCastException instead of returning false.
     */
    protected boolean setColumn(int aColumn, Object value) {
        if (aColumn == 0) {
            return setTestGroup((String) value);
        } else if (aColumn == 1) {
            return setShortDescription((String) value);
        } else if (aColumn == 2) {
            return setComment1((String) value);
        } else if (aColumn == 3) {
            return setComment2((String) value);
        } else if (aColumn == 4) {
            return setReminderCount((Number) value);
        }

        return false;
    }

    protected boolean isNew() {
        return isNewRow;
    }

    /**
     * Success requires exactly one affected row. Zero rows, such as a key that was never saved,
     * leaves the flags unchanged and returns false.
     */
    private boolean doDelete(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, testGroup);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;
                return true;
            }
            // Only the outermost caller shows a dialog, so a nested caller can report failures in
            // its own way.
            if (isMaster) {
                Common.showMessage("Delete Failure", "Delete of row failed.");
            }
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
        }
        return false;
    }

    private String getDeleteSQL() {
        return deleteSQL;
    }

    private String getUpdateSQL() {
        return updateSQL;
    }

    public static String getTableName() {
        return "URGENT_DISEASE_GROUPS";
    }

    /**
     * Returns null past the end of the array, but a negative index throws.
     */
    public static String getColumnName(int column) {
        if (column >= columnNames.length) {
            return null;
        }
        if (columnNames[column] != null) {
            return columnNames[column];
        }
        return null;
    }
    private static String[] columnNames = {"Test Code",
        "Description",
        "Comment 1",
        "Comment 2",
        "Reminder Count"};
    private static Class[] columnTypes = {String.class, String.class, String.class, String.class, Integer.class};

    /**
     * No bounds check, so an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Convience method to read all the urgent disease group records.
     *
     * @return ArrayList of all the UrgentDiseaseGroup beans.
     */
    public static ArrayList<UrgentDiseaseGroup> selectAll() {
        ArrayList<UrgentDiseaseGroup> items = new ArrayList<>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + getDefaultSortOrder());
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                UrgentDiseaseGroup row = new UrgentDiseaseGroup();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * The key is quoted into the SQL text rather than bound as a parameter. Only the first
     * returned row is used, and null means no match.
     */
    public static UrgentDiseaseGroup selectByPrimaryKey(String code) {
        String sql = selectSQL + " where test_group = " + StringUtilities.quoteString(code);
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                UrgentDiseaseGroup row = new UrgentDiseaseGroup();
                row.create(currentRow);
                return row;
            }
        }
        return null;
    }

    /**
     * Method to insert this bean as a new database row.
     *
     * @return true if the database row was inserted.
     */
    protected boolean insert() {
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            boolean insertOK = doInsert(ps, true);
            ps.close();
            if (insertOK) {
                lastErrorMessage = null;
            }
            return insertOK;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * Method to insert this bean as a new database row.
     *
     * @return true if the database row was inserted.
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, testGroup);
            psql.setString(2, description);
            psql.setString(3, comment1);
            psql.setString(4, comment2);
            // A null count is stored as null.
            if (reminderCount == null) {
                psql.setNull(5, Types.INTEGER);
            } else {
                psql.setInt(5, reminderCount);
            }
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;
                return true;
            }
            // A statement that runs but inserts no row leaves lastErrorMessage as it was.
            if (isMaster) {
                Common.showMessage("Insert Failure", "Insert of row failed.");
            }
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
        return false;
    }

    /**
     * A new row is inserted and an unedited row returns true without touching the database.
     * Otherwise the existing row is updated by test_group.
     */
    public boolean update() {
        if (isNewRow) {
            return insert();
        }
        if (!isEdited) {
            return true;
        }
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
            boolean updateOK = doUpdate(ps, true);
            if (updateOK) {
                lastErrorMessage = null;
            }
            ps.close();
            // Cleared only when the update succeeded, so a second call after a failure retries.
            if (updateOK) {
                isEdited = false;
            }
            return updateOK;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
        }
        return false;
    }

    /**
     * Method to update this bean to an existing database row.
     *
     * @return true if the database row was updated.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, description);
            psql.setString(2, comment1);
            psql.setString(3, comment2);
            if (reminderCount == null) {
                psql.setNull(4, Types.INTEGER);
            } else {
                psql.setInt(4, reminderCount);
            }
            // The key is bound last because it fills the WHERE parameter after the four SET
            // columns. Changing testGroup on an existing row makes this update target the new key.
            psql.setString(5, testGroup);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;
                return true;
            }
            if (isMaster) {
                Common.showMessage("Update Failure", "Update of row failed.");
            }
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
        }
        return false;
    }

    /**
     * All beans need to be able to "create" their instances from a Vector.
     *
     * @param currentRow Vector as returned from SQLWrapper getData().
     */
    private void create(Vector currentRow) {
        // Goes through the setters, which set isEdited, so a freshly loaded row counts as edited
        // until it is saved.
        setTestGroup((String) currentRow.elementAt(0));
        setShortDescription((String) currentRow.elementAt(1));
        setComment1((String) currentRow.elementAt(2));
        setComment2((String) currentRow.elementAt(3));
        setReminderCount((Number) currentRow.elementAt(4));

        isNewRow = false;
    }

    /**
     * Reminder count.
     *
     * @param num
     * @return true if the data value being set is OK.
     */
    public boolean setReminderCount(Number num) {
        // Any Number is narrowed with intValue, so a decimal such as 2.7 is stored as 2. Like
        // the other setters this sets isEdited, so changing only the count is saved by update().
        if (num == null) {
            reminderCount = null;
        } else {
            reminderCount = new Integer(num.intValue());
        }
        isEdited = true;
        return true;
    }

    /**
     * Reminder count.
     *
     * @return Data value.
     */
    public Integer getReminderCount() {
        return reminderCount;
    }

    /**
     * Test code or group.
     *
     * @param value
     * @return true if the data value being set is OK.
     */
    public boolean setTestGroup(String value) {
        testGroup = value;
        isEdited = true;
        return true;
    }

    /**
     * Short description.
     *
     * @param value
     * @return true if the data value being set is OK.
     */
    public boolean setShortDescription(String value) {
        description = value;
        isEdited = true;
        return true;
    }

    /**
     * First comment.
     *
     * @param value
     * @return true if the data value being set is OK.
     */
    public boolean setComment1(String value) {
        comment1 = value;
        isEdited = true;
        return true;
    }

    /**
     * Second comment.
     *
     * @param value
     * @return true if the data value being set is OK.
     */
    public boolean setComment2(String value) {
        comment2 = value;
        isEdited = true;
        return true;
    }

    /**
     * Sets whether or not this is a new (never saved) instance of the bean.
     *
     * @param isNew
     */
    protected void setNew(boolean isNew) {
        this.isNewRow = isNew;
    }

    /**
     * Allows access by index of any column in this bean.
     *
     * @param col
     * @return Requested value.
     */
    public Object getColumn(int col) {
        if (col == 0) {
            return testGroup;
        }
        if (col == 1) {
            return description;
        }
        if (col == 2) {
            return comment1;
        }
        if (col == 3) {
            return comment2;
        }
        if (col == 4) {
            return reminderCount;
        }
        return null;
    }

    /**
     * Short description.
     *
     * @return Data value. Trimmed if String.
     */
    public String getShortDescription() {
        if (description == null) {
            return null;
        }
        // Columns are fixed-width char, so padded or blank values are trimmed, and all-blank
        // becomes null.
        if (description.trim().isEmpty()) {
            return null;
        }
        return description.trim();
    }

    /**
     * First comment.
     *
     * @return Data value. Trimmed if String.
     */
    public String getComment1() {
        if (comment1 == null) {
            return null;
        }
        if (comment1.trim().isEmpty()) {
            return null;
        }
        return comment1.trim();
    }

    /**
     * Second comment.
     *
     * @return Data value. Trimmed if String.
     */
    public String getComment2() {
        if (comment2 == null) {
            return null;
        }
        if (comment2.trim().isEmpty()) {
            return null;
        }
        return comment2.trim();
    }

    /**
     * Test code or group.
     *
     * @return Data value. Trimmed if String.
     */
    public String getTestGroup() {
        if (testGroup == null) {
            return null;
        }
        if (testGroup.trim().isEmpty()) {
            return null;
        }
        return testGroup.trim();
    }
}
