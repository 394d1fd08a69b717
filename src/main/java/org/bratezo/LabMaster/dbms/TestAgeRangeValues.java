/*
 * Maps one row of the test_ranges_by_age table to an object and back: an age band and a value band
 * for a test and sub type, linked to a followup group. Static methods build the SQL, run selects
 * through a shared SQLWrapper and turn each returned Vector into an instance via create(). The
 * column metadata and getColumn/setColumn expose the fields by index to a table model. Each
 * instance tracks whether it is new or edited: update() sends new rows to insert(), skips unedited
 * ones, and otherwise writes by sequence number, which delete() also requires.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class TestAgeRangeValues implements Cloneable {

    private static Logger logger = Logger.getLogger(TestAgeRangeValues.class
	    .getName());
    /**
     * Shared by every instance and by every static select, so each select first resets its
     * connection from Common before running.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * isNewRow marks a row not yet inserted, and update() uses it to choose insert(); isEdited is
     * set by any successful setter and cleared after a load or a successful write.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;

    /**
     * Database key; null until it is loaded from a row or assigned by insert(), and delete()
     * refuses to run without it.
     */
    private Long sequenceNumber;
    private String testID;
    private String subType;
    private Integer minimumAge;
    private Integer maximumAge;
    private Double minValue;
    private Double maxValue;
    private String groupCode;
    /**
     * Last validation or SQL error text, emptied after a successful write; the collection reads it
     * to report save failures.
     */
    private String message = "";

    /**
     * Display order must match the indexes used by getColumn, setColumn and columnTypes; seq_num
     * is not shown as a column.
     */
    private static String[] columnNames = { "Test ID", "Sub Type", "From Age",
	    "To Age", "Min Value", "Max Value", "Followup Group" };

    private static Class[] columnTypes = { String.class, String.class,
	    Integer.class, Integer.class, Double.class, Double.class,
	    String.class };

    /**
     * create() reads the result by position in this column order, with seq_num at 0 through
     * group_code at 7.
     */
    private static String selectSQL = "select "
	    + "test_ranges_by_age.seq_num, " + "test_ranges_by_age.test_id, "
	    + "test_ranges_by_age.sub_type, "
	    + "test_ranges_by_age.min_age, " + "test_ranges_by_age.max_age, "
	    + "test_ranges_by_age.min_value, " + "test_ranges_by_age.max_value, "
	    + "test_ranges_by_age.group_code " + "from test_ranges_by_age";

    private static String defaultSortOrder = " order by "
	    + "test_ranges_by_age.test_id, " + "test_ranges_by_age.sub_type, "
	    + "test_ranges_by_age.min_age, " + "test_ranges_by_age.max_age, "
	    + "test_ranges_by_age.min_value, " + "test_ranges_by_age.max_value";

    /**
     * The foreign keys need the test and grp_name tables to exist before this statement runs.
     */
    private static String[] createTableSQL = {
	    "CREATE TABLE test_ranges_by_age"
		    + "(" + "seq_num serial NOT NULL,"
		    + "test_id character(10) NOT NULL,"
		    + "sub_type character(10) NOT NULL,"
		    + "min_age integer NOT NULL,"
		    + "max_age integer NOT NULL,"
		    + "min_value numeric(10,4) NOT NULL,"
		    + "max_value numeric(10,4) NOT NULL,"
		    + "group_code character(10) NOT NULL,"
		    + "CONSTRAINT age_rangevals_pkey PRIMARY KEY (seq_num),"
		    + "CONSTRAINT age_rangevals_fk1 FOREIGN KEY (test_id, sub_type) "
		    + "  REFERENCES test (test_id, sub_type) MATCH SIMPLE "
		    + "   ON UPDATE NO ACTION ON DELETE NO ACTION,"
		    + "CONSTRAINT age_rangevals_fk2 FOREIGN KEY (group_code) "
		    + "   REFERENCES grp_name (group_code) MATCH SIMPLE "
		    + "   ON UPDATE NO ACTION ON DELETE NO ACTION" + ")" };

    /**
     * The unique index covers every column except seq_num, so two rows with identical ranges and
     * group for one test are rejected even though their keys differ.
     */
    private static String[] createIndexSQL = {
	    "CREATE UNIQUE INDEX age_rangevals_pk "
		    + "ON test_ranges_by_age "
		    + "USING btree"
		    + "(test_id, sub_type, min_age, max_age, min_value, max_value, group_code)"

    };

    /**
     * Parameter positions match the order in which insert() binds them, sequence number first.
     */
    private static String insertSQL = "insert into test_ranges_by_age"
	    + "(seq_num, " + "test_id, " + "sub_type, "
	    + "min_age, " + "max_age, " + "min_value, " + "max_value, "
	    + "group_code) " + "values (?,?,?,?,?,?,?,?)";

    private static String updateSQL = "update test_ranges_by_age set "
	    + " test_id = ?, " + "sub_type = ?, " + "min_age = ?, "
	    + "max_age = ?, " + "min_value = ?, " + "max_value = ?, "
	    + "group_code = ? " + "where seq_num = ?";

    private static String deleteSQL = "delete from test_ranges_by_age "
	    + " where seq_num = ?";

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
	return "test_ranges_by_age";
    }

    /**
     * An index at or past the column count is logged and gives an empty name instead of throwing.
     */
    public static String getColumnName(int column) {
	if (column >= columnNames.length) {
	    logger.error("getColumnName: " + column + " outside col count!");
	    return "";
	}
	if (columnNames[column] != null) {
	    return columnNames[column];
	}
	return "";
    }

    public static Class getColumnClass(int column) {
	return columnTypes[column];
    }

    public static int getColumnCount() {
	return columnNames.length;
    }

    /**
     * Finds the band holding both the age and the value: lower bounds are inclusive and upper
     * bounds exclusive, so with min_age 0 and max_age 18 an age of 17 matches and 18 does not.
     * Returns null when nothing matches, because doSelect gives null for an empty result, and
     * throws if overlapping bands make more than one row match.
     */
    public static TestAgeRangeValues selectByAgeAndValue(String TestID,
	    String SubType, Long age, Double value) {
	// single quotes are doubled so the values stay inside the SQL literals
	String sql = selectSQL + " where test_ranges_by_age.test_id = " + "'"
		+ TestID.trim().replace("'", "''") + "'"
		+ " and test_ranges_by_age.sub_type = " + "'"
		+ SubType.trim().replace("'", "''") + "'"
		+ " and test_ranges_by_age.min_age <=" + age
		+ " and test_ranges_by_age.max_age > "+ age 
		+ " and test_ranges_by_age.min_value <=" + value 
		+ " and test_ranges_by_age.max_value > "+ value;	
	ArrayList<TestAgeRangeValues> rows = doSelect(sql);
	if (rows == null)
	    return null;

	if (rows.size() == 1)
	    return rows.get(0);

	throw new UnsupportedOperationException(
		"More than 1 row returned - no handler!!");
    }

    /**
     * Both keys are trimmed before being quoted, and the result uses the default sort order.
     */
    public static ArrayList<TestAgeRangeValues> selectDataForTestAndSubType(String TestID, String SubType) {
        // single quotes are doubled so the values stay inside the SQL literals
        String sql = selectSQL + " where test_ranges_by_age.test_id = " + "'"
                + TestID.trim().replace("'", "''") + "'"
                + " and test_ranges_by_age.sub_type = " + "'"
                + SubType.trim().replace("'", "''") + "'" + defaultSortOrder;
        return doSelect(sql);
    }

    public static ArrayList<TestAgeRangeValues> selectAll() {
	return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Runs the SQL on the shared wrapper and builds one object per returned row through create().
     * It gives null rather than an empty list when nothing comes back, so every caller must handle
     * null.
     */
    private static ArrayList<TestAgeRangeValues> doSelect(String SQL) {
	ArrayList<TestAgeRangeValues> set = new ArrayList<TestAgeRangeValues>();

	logger.trace("Executing " + SQL);
	query.setConnection(Common.getConnection());
	query.executeQuery(SQL);
	Vector dataSet = query.getData();
	if (dataSet != null) {
	    for (int i = 0; i < dataSet.size(); i++) {
		Vector currentRow = (Vector) dataSet.elementAt(i);
		TestAgeRangeValues row = new TestAgeRangeValues();
		row.create(currentRow);
		set.add(row);
	    }
	}
	if (set.size() > 0) {
	    return set;
	}
	return null;
    }

    /**
     * Object.clone copies the fields, all of immutable types, so later setter calls on the copy or
     * on the original do not show in the other; the collection relies on this for undo.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

    public String getGroupCode() {
	return groupCode;
    }

    public Integer getMaximumAge() {
	return maximumAge;
    }

    public Double getMaximumValue() {
	return maxValue;
    }

    public Integer getMinimumAge() {
	return minimumAge;
    }

    public Double getMinimumValue() {
	return minValue;
    }

    /**
     * Both getters trim; the character(10) columns come back space-padded from the database, and
     * create() also stores them through the trimming setters.
     */
    public String getSubType() {
	return subType.trim();
    }

    public String getTestID() {
	return testID.trim();
    }

    /**
     * Index order follows columnNames; any other index gives null.
     */
    protected Object getColumn(int aColumn) {
	if (aColumn == 0)
	    return testID;
	if (aColumn == 1)
	    return subType;
	if (aColumn == 2)
	    return minimumAge;
	if (aColumn == 3)
	    return maximumAge;
	if (aColumn == 4)
	    return minValue;
	if (aColumn == 5)
	    return maxValue;
	if (aColumn == 6)
	    return groupCode;
	return null;
    }

    /**
     * Deletes by sequence number alone, so a row added in the grid and never inserted cannot be
     * deleted. An SQL error is logged and gives false without setting message.
     */
    protected boolean delete() {
	if (sequenceNumber == null) {
	    message = "Cannot delete a row with no sequence number!";
	    logger.error(message);
	    return false;
	}

	logger.debug("Deleting row with sequence number " + sequenceNumber);

	try {
	    PreparedStatement psql = Common.getConnection().prepareStatement(
		    deleteSQL);
	    psql.setLong(1, sequenceNumber);
	    psql.executeUpdate();
	    return true;
	} catch (SQLException sexx) {
	    logger.error(sexx);
	}
	return false;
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
     * Casts by column: text columns expect a String and numeric ones any Number. A null value
     * leaves the field as it was and returns false, which the collection uses to skip the
     * cell-updated event. Ages are truncated by intValue, so 17.9 becomes 17.
     */
    boolean setColumn(int aColumn, Object value) {

	if (aColumn == 0)
	    return setTestID((String) value);
	if (aColumn == 1)
	    return setSubType((String) value);
	if (aColumn == 2)
	    return setMinimumAge((Number) value);
	if (aColumn == 3)
	    return setMaximumAge((Number) value);
	if (aColumn == 4)
	    return setMinimumValue((Number) value);
	if (aColumn == 5)
	    return setMaximumValue((Number) value);
	if (aColumn == 6)
	    return setGroupCode((String) value);

	return false;
    }

    void setNew(boolean isNew) {
	isNewRow = isNew;
    }

    /**
     * All seven fields must be set; seq_num is not checked because insert() fetches it.
     */
    private boolean isDataAcceptable() {
	if ((testID != null) && (subType != null) && (minimumAge != null)
		&& (maximumAge != null) && (minValue != null)
		&& (maxValue != null) && (groupCode != null))
	    return true;

	message = "You must enter values in all fields.";
	return false;
    }

    /**
     * Reads the next value of a database sequence through the shared wrapper. If several rows came
     * back the last would win, and null is returned when none do.
     */
    protected static Number getNextSequenceNumber() {

	Number nextVal = null;

	String SQL = "select nextval('test_rangevals_seq_num_seq') ";

	logger.trace("Executing " + SQL);
	query.setConnection(Common.getConnection());
	query.executeQuery(SQL);

	Vector dataSet = query.getData();
	if (dataSet != null) {
	    for (int i = 0; i < dataSet.size(); i++) {
		Vector currentRow = (Vector) dataSet.elementAt(i);
		nextVal = (Number) currentRow.elementAt(0);
	    }
	}
	return nextVal;
    }

    /**
     * Validates, takes a fresh sequence number, then writes all eight columns. On success the row
     * stops being new and edited, so later update() calls take the update path. On an SQL error
     * the fetched number stays on the object but isNewRow stays true, so a retry fetches another
     * one.
     */
    public boolean insert() {
	if (!isDataAcceptable())
	    return false;

	sequenceNumber = (Long) getNextSequenceNumber();

	try {
	    PreparedStatement psql = Common.getConnection().prepareStatement(
		    insertSQL);
	    psql.setLong(1, sequenceNumber);
	    psql.setString(2, testID);
	    psql.setString(3, subType);
	    psql.setInt(4, minimumAge);
	    psql.setInt(5, maximumAge);
	    psql.setDouble(6, minValue);
	    psql.setDouble(7, maxValue);
	    psql.setString(8, groupCode);
	    psql.executeUpdate();

	    message = "";
	    isNewRow = false;
	    isEdited = false;
	    return true;

	} catch (SQLException sexx) {
	    logger.error(sexx);
	    message = sexx.getMessage();
	}
	return false;
    }

    /**
     * New rows go to insert(), which does its own check. A saved row that has not been edited
     * returns true without touching the database.
     */
    public boolean update() {

	if (isNewRow)
	    return insert();

	if (!isDataAcceptable())
	    return false;

	if (!isEdited)
	    return true;

	try {
	    PreparedStatement psql = Common.getConnection().prepareStatement(
		    updateSQL);
	    psql.setString(1, testID);
	    psql.setString(2, subType);
	    psql.setInt(3, minimumAge);
	    psql.setInt(4, maximumAge);
	    psql.setDouble(5, minValue);
	    psql.setDouble(6, maxValue);
	    psql.setString(7, groupCode);
	    // The key is bound last to match the where clause.
	    psql.setLong(8, sequenceNumber);
	    psql.executeUpdate();

	    message = "";
	    isNewRow = false;
	    isEdited = false;
	    return true;

	} catch (SQLException sexx) {
	    logger.error(sexx);
	    message = sexx.getMessage();
	}
	return false;
    }

    /**
     * Reads values by position in the select's column order. The setters mark the row edited, so
     * both flags are reset at the end to leave a freshly loaded row unchanged.
     */
    private void create(Vector currentRow) {
	setSequenceNumber((Number) currentRow.elementAt(0));
	setTestID((String) currentRow.elementAt(1));
	setSubType((String) currentRow.elementAt(2));
	setMinimumAge((Number) currentRow.elementAt(3));
	setMaximumAge((Number) currentRow.elementAt(4));
	setMinimumValue((Number) currentRow.elementAt(5));
	setMaximumValue((Number) currentRow.elementAt(6));
	setGroupCode((String) currentRow.elementAt(7));
	isNewRow = false;
	isEdited = false;
    }

    /**
     * Like the other setters, this refuses null and returns false; a value is stored trimmed and
     * marks the row edited even when it equals the old one.
     */
    private boolean setGroupCode(String value) {
	if (value != null) {
	    groupCode = value.trim();
	    isEdited = true;
	    return true;
	}
	return false;
    }

    private boolean setMaximumValue(Number number) {
	if (number == null)
	    return false;
	maxValue = number.doubleValue();
	isEdited = true;
	return true;
    }

    private boolean setMaximumAge(Number number) {
	if (number == null)
	    return false;
	maximumAge = number.intValue();
	isEdited = true;
	return true;
    }

    private boolean setMinimumValue(Number number) {
	if (number == null)
	    return false;
	minValue = number.doubleValue();
	isEdited = true;
	return true;
    }

    private boolean setMinimumAge(Number number) {
	if (number == null)
	    return false;
	minimumAge = number.intValue();
	isEdited = true;
	return true;
    }

    /**
     * Does not mark the row edited, because the sequence number is only set while loading.
     */
    private void setSequenceNumber(Number number) {
	if (number != null)
	    sequenceNumber = number.longValue();
    }

    /**
     * Protected, unlike most setters, so the collection can prefill a new row's test ID and sub
     * type.
     */
    protected boolean setSubType(String value) {
	if (value != null) {
	    subType = value.trim();
	    isEdited = true;
	    return true;
	}
	return false;
    }

    protected boolean setTestID(String value) {
	if (value != null) {
	    testID = value.trim();
	    isEdited = true;
	    return true;
	}
	return false;
    }
}
