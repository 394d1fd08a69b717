/*
 * Loads, validates and saves the rows of the test_normal_ranges_by_age table, where each row gives
 * a min/max normal value band for one test and sub type over an age band. The static select
 * methods build SQL, run it through the shared SQLWrapper on the Common connection in doSelect,
 * and turn each result Vector into an instance via create. Each instance tracks whether it is new
 * or edited, so that update either inserts it under a fresh sequence number, writes its changed
 * columns, or does nothing. The message field holds the text of the last failure for callers to
 * show.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class TestAgeNormalValues implements Cloneable {
    /**
     * Shared by every instance and by the static selects; each select resets its connection before
     * running.
     */
    private static Logger logger = Logger.getLogger(TestAgeNormalValues.class.getName());
    protected static SQLWrapper query = new SQLWrapper();
    private boolean isNewRow = false;
    private boolean isEdited = false;

    private Long sequenceNumber;
    private String testID;
    private String subType;
    private Integer minimumAge;
    private Integer maximumAge;
    private Double minValue;
    private Double maxValue;
    private String message = "";
    /**
     * The display headers and columnTypes are parallel arrays indexed by table column, and
     * getColumn and setColumn use the same order (0 test ID to 5 max value); seq_num is never a
     * display column.
     */
    private static String[] columnNames = { "Test ID", "Sub Type", "From Age", "To Age", "Min Value", "Max Value" };
    private static Class[] columnTypes = { String.class, String.class, Integer.class, Integer.class, Double.class,
            Double.class };

    /**
     * Column order here fixes the Vector positions that create reads: 0 seq_num, 1 test_id, 2
     * sub_type, 3 min_age, 4 max_age, 5 min_value, 6 max_value.
     */
    private static String selectSQL = "select " + "test_normal_ranges_by_age.seq_num, " + "test_normal_ranges_by_age.test_id, "
            + "test_normal_ranges_by_age.sub_type, " + "test_normal_ranges_by_age.min_age, "
            + "test_normal_ranges_by_age.max_age, " + "test_normal_ranges_by_age.min_value, "
            + "test_normal_ranges_by_age.max_value " + "from " + "test_normal_ranges_by_age";
    private static String defaultSortOrder = " order by test_normal_ranges_by_age.test_id, test_normal_ranges_by_age.sub_type, "
            + "test_normal_ranges_by_age.min_age, test_normal_ranges_by_age.max_age, test_normal_ranges_by_age.min_value, test_normal_ranges_by_age.max_value";

    private static String[] createTableSQL = {
            "CREATE TABLE test_normal_ranges_by_age(" + "seq_num serial NOT NULL," + "test_id character(10) NOT NULL,"
                    + "sub_type character(10) NOT NULL," + "min_age integer NOT NULL," + "max_age integer NOT NULL,"
                    + "min_value numeric(10,4) NOT NULL," + "max_value numeric(10,4) NOT NULL,"
                    + "CONSTRAINT age_normalvals_pkey PRIMARY KEY (seq_num),"
                    + "CONSTRAINT age_normalvals_fk1 FOREIGN KEY (test_id, sub_type) " + "  REFERENCES test (test_id, sub_type) MATCH SIMPLE "
                    + "   ON UPDATE NO ACTION ON DELETE NO ACTION)" };

    /**
     * The unique index only stops two rows with exactly the same age band; overlapping bands for
     * one test and sub type are still allowed, and selectByAge would then match more than one row
     * and throw.
     */
    private static String[] createIndexSQL = {
            "CREATE UNIQUE INDEX age_normalvals_pk " + "ON test_normal_ranges_by_age " + "USING btree(test_id, sub_type, min_age, max_age)" };

    private static String insertSQL = "insert into " + getTableName()
            + "(seq_num, test_id, sub_type, min_age, max_age, min_value, max_value) "
            + "values (?,?,?,?,?,?,?)";
    private static String updateSQL = "update " + getTableName()
            + " set  test_id = ?, sub_type = ?, min_age = ?, max_age = ?, "
            + "min_value = ?, max_value = ? where seq_num = ?";
    private static String deleteSQL = "delete from " + getTableName() + "  " + "where seq_num = ?";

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

    public static String getTableName() {
        return "test_normal_ranges_by_age";
    }

    public static String getColumnName(int column) {
        // An index at or past the column count logs an error and gives an empty header rather than
        // throwing.
        if (column >= columnNames.length) {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }

        if (columnNames[column] != null) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Both bands are half open: a row with min_age 18, max_age 65, min_value 3.5, max_value 5.0
     * matches age 30 with value 4.2, but not age 65 or value 5.0. Test ID and sub type are trimmed
     * and single quotes are doubled before they are placed in the literal.
     */
    public static TestAgeNormalValues selectByAgeAndValue(String TestID, String SubType, Long age, Double value) {
        String sql = selectSQL + " where " + "test_normal_ranges_by_age.test_id = " + "'" + TestID.trim().replace("'", "''") + "'"
                + " and test_normal_ranges_by_age.sub_type = " + "'" + SubType.trim().replace("'", "''") + "'"
                + " and test_normal_ranges_by_age.min_age <=" + age + " and test_normal_ranges_by_age.max_age > "
                + age + " and test_normal_ranges_by_age.min_value <=" + value + " and test_normal_ranges_by_age.max_value > "
                + value;

        // doSelect gives null, never an empty list, when nothing matches, so the null branch is
        // the "no row" case.
        ArrayList<TestAgeNormalValues> rows = doSelect(sql);

        //Expect no row or exactly one row
        if (rows == null) {
            return null;
        } else if (rows.size() == 1) {
            return rows.get(0);
        } else {
            //Probably an error - should be only 1. For now, just say so!
            throw new UnsupportedOperationException("More than 1 row returned - no handler!!");
        }
    }

    /**
     * Same age match as selectByAgeAndValue (min_age <= age < max_age) with no value condition, so
     * it finds the age band alone.
     */
    public static TestAgeNormalValues selectByAge(String TestID, String SubType, Long age) {
        String sql = selectSQL + " where " + "test_normal_ranges_by_age.test_id = " + "'" + TestID.trim().replace("'", "''") + "'"
                + " and test_normal_ranges_by_age.sub_type = " + "'" + SubType.trim().replace("'", "''") + "'"
                + " and test_normal_ranges_by_age.min_age <=" + age + " and test_normal_ranges_by_age.max_age > "
                + age;

        ArrayList<TestAgeNormalValues> rows = doSelect(sql);

        //Expect no row or exactly one row
        if (rows == null) {
            return null;
        } else if (rows.size() == 1) {
            return rows.get(0);
        } else {
            //Probably an error - should be only 1. For now, just say so!
            throw new UnsupportedOperationException("More than 1 row returned - no handler!!");
        }
    }

    public static ArrayList<TestAgeNormalValues> selectDataForTestAndSubType(String TestID, String SubType) {
        String sql = selectSQL + " where " + "test_normal_ranges_by_age.test_id = " + "'" + TestID.trim().replace("'", "''") + "'"
                + " and test_normal_ranges_by_age.sub_type = " + "'" + SubType.trim().replace("'", "''") + "'" + defaultSortOrder;

        // Rows come back ordered by test, sub type, then ages and values, or null when the test
        // has no bands.
        return doSelect(sql);
    }

    public static ArrayList<TestAgeNormalValues> selectAll() {

        return doSelect(selectSQL + defaultSortOrder);
    }

    private static ArrayList<TestAgeNormalValues> doSelect(String SQL) {
        // Each result row becomes a fresh instance filled by create, so every returned object
        // starts out neither new nor edited.
        ArrayList<TestAgeNormalValues> set = new ArrayList<>();
        logger.debug("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                TestAgeNormalValues row = new TestAgeNormalValues(); //Create an empty row.
                row.create(currentRow);
                set.add(row);
            }
        }

        // An empty result turns into null, so callers check for null instead of an empty list.
        if (set.size() > 0) {
            return set;
        } else {
            return null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, but every field is a String or boxed number that the setters
        // replace rather than change, so later edits to either object leave the other alone.
        return super.clone();
    }

    public Double getMaximumValue() {
        return maxValue;
    }

    public Double getMinimumValue() {
        return minValue;
    }

    public String getSubType() {
        return subType.trim();
    }

    public String getTestID() {
        return testID.trim();
    }

    public Integer getMinimumAge() {
        return minimumAge;
    }

    public Integer getMaximumAge() {
        return maximumAge;
    }

    /**
     * Returns the raw stored values; columns outside 0 to 5 give null.
     */
    protected Object getColumn(int aColumn) {
        if (aColumn == 0) {
            return testID;
        } else if (aColumn == 1) {
            return subType;
        } else if (aColumn == 2) {
            return minimumAge;
        } else if (aColumn == 3) {
            return maximumAge;
        } else if (aColumn == 4) {
            return minValue;
        } else if (aColumn == 5) {
            return maxValue;
        } else {
            return null;
        }
    }

    protected boolean delete() {
        // A row that was added but never inserted has no sequence number, so it cannot be removed
        // from the database this way.
        if (sequenceNumber == null) {
            message = "Cannot delete a row with no sequence number!";
            logger.error(message);
            return false;
        }
        logger.debug("Deleting row with sequence number " + sequenceNumber);
        try {
            PreparedStatement psql = null;
            psql = Common.getConnection().prepareStatement(deleteSQL);

            psql.setLong(1, sequenceNumber);

            psql.executeUpdate();
            return true;

        } catch (SQLException sexx) {
            logger.error(sexx);
            return false;
        }

    }

    protected String getMessage() {
        return message;
    }

    protected boolean isNew() {
        return isNewRow;
    }

    protected boolean isEdited() {
        return isEdited;
    }

    /**
     * Casts the cell value to the type each setter expects; any other type raises
     * ClassCastException. A null value leaves the field unchanged and returns false.
     */
    boolean setColumn(int aColumn, Object value) {
        if (aColumn == 0) {
            return setTestID((String) value);
        } else if (aColumn == 1) {
            return setSubType((String) value);
        } else if (aColumn == 2) {
            return setMinimumAge((Number) value);
        } else if (aColumn == 3) {
            return setMaximumAge((Number) value);
        } else if (aColumn == 4) {
            return setMinimumValue((Number) value);
        } else if (aColumn == 5) {
            return setMaximumValue((Number) value);
        } else {
            return false;
        }
    }

    void setNew(boolean newRow) {
        isNewRow = newRow;
    }

    /**
     * Only checks that every field is set; it does not compare the minimum and maximum of either
     * band.
     */
    private boolean isDataAcceptable() {
        if (testID == null || subType == null || minimumAge == null || maximumAge == null || minValue == null
                || maxValue == null) {
            message = "You must enter values in all fields.";
            return false;
        }

        return true;
    }

    protected static Number getNextSequenceNumber() {
        Number nextVal = null;
        String SQL = "select nextval('test_rangevals_seq_num_seq') ";
        logger.trace("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        // If several rows come back, the last one's first column wins; no rows leaves the result
        // null.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                nextVal = (Number) currentRow.elementAt(0);
            }
        }

        return nextVal;
    }

    public boolean insert() {
        if (!isDataAcceptable()) {
            return false;
        }

        // The cast requires the database to return the sequence value as a Long.
        sequenceNumber = (Long) getNextSequenceNumber();

        try {

            PreparedStatement psql = null;
            psql = Common.getConnection().prepareStatement(insertSQL);

            psql.setLong(1, sequenceNumber);
            psql.setString(2, testID);
            psql.setString(3, subType);
            psql.setInt(4, minimumAge);
            psql.setInt(5, maximumAge);
            psql.setDouble(6, minValue);
            psql.setDouble(7, maxValue);

            psql.executeUpdate();
            message = "";
            // Once inserted, the row is no longer new, so the next update goes down the update
            // path using this sequence number.
            isNewRow = false;
            isEdited = false;

            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            message = sexx.getMessage();
            return false;
        }

    }

    public boolean update() {
        // New rows are checked first, so they are inserted even when nothing was edited, and
        // insert does its own validation.
        if (isNewRow) {
            return insert();
        }

        if (!isDataAcceptable()) {
            return false;
        }

        // Validation runs before this check, so an incomplete row that is unchanged still reports
        // failure.
        if (!isEdited) {
            return true;//Nothing to save...success!
        }

        try {

            PreparedStatement psql = null;
            psql = Common.getConnection().prepareStatement(updateSQL);

            psql.setString(1, testID);
            psql.setString(2, subType);
            psql.setInt(3, minimumAge);
            psql.setInt(4, maximumAge);
            psql.setDouble(5, minValue);
            psql.setDouble(6, maxValue);
            psql.setLong(7, sequenceNumber);

            psql.executeUpdate();
            message = "";
            isNewRow = false;
            isEdited = false;

            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            message = sexx.getMessage();
            return false;
        }

    }

    /**
     * The setters each mark the row edited, so both flags are cleared only after all columns are
     * copied; otherwise every freshly loaded row would be saved again.
     */
    private void create(Vector currentRow) {
        setSequenceNumber((Number) currentRow.elementAt(0));
        setTestID((String) currentRow.elementAt(1));
        setSubType((String) currentRow.elementAt(2));
        setMinimumAge((Number) currentRow.elementAt(3));
        setMaximumAge((Number) currentRow.elementAt(4));
        setMinimumValue((Number) currentRow.elementAt(5));
        setMaximumValue((Number) currentRow.elementAt(6));
        isNewRow = false;
        isEdited = false;
    }

    private boolean setMaximumValue(Number number) {

        if (number == null) {
            return false;
        }

        maxValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    private boolean setMaximumAge(Number number) {
        if (number == null) {
            return false;
        }

        maximumAge = number.intValue();
        isEdited = true;
        return true;
    }

    private boolean setMinimumValue(Number number) {
        if (number == null) {
            return false;
        }

        minValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    private boolean setMinimumAge(Number number) {
        if (number == null) {
            return false;
        }

        minimumAge = number.intValue();
        isEdited = true;
        return true;
    }

    /**
     * A null sequence number leaves the old one in place and does not mark the row edited.
     */
    private void setSequenceNumber(Number number) {

        if (number != null) {
            sequenceNumber = number.longValue();
        }
    }

    protected boolean setSubType(String text) {

        if (text != null) {
            // Stored trimmed, so values loaded from the fixed width character(10) columns lose
            // their trailing padding.
            subType = text.trim();
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    protected boolean setTestID(String text) {
        if (text != null) {
            testID = text.trim();
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

}
