/*
 * Maps rows of the daily_summary_statistics table, one per work date, test ID and sub type, to
 * objects holding percentile values, a row count and min/max, and writes them back. Static loaders
 * add a where or order clause to selectSQL, run it through the shared SQLWrapper and build each
 * object from one result Vector via create and the setters. Grid-style access uses columnNames,
 * columnTypes, getColumn and setColumn, which all share one 0 to 20 column order matching the
 * select list. Writes go through insert and delete with prepared statements; update only inserts
 * rows first flagged by setNew.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

//--------------------------------------------------------------------------------------
/**
 * @Title: Daily Summary Statistics class
 * @Description: used to process DAILY SUMMARY STATISTICS table data
 */	
public class DailySummaryStatistics implements Cloneable {
	private static Logger		logger	= Logger.getLogger(DailySummaryStatistics.class.getName());  		
	/**
	 * One static wrapper serves every load; doSelect sets its connection, runs the query and reads
	 * getData in that order, so the rows read come from the latest executeQuery on it.
	 */
	protected static SQLWrapper query = new SQLWrapper();
 	 						
	/**
	 * Set only by setNew and cleared by a successful insert; update reads it to decide whether to
	 * insert.
	 */
	private boolean isNewRow = false;
	/**
	 * Cleared together with isNewRow after a successful insert.
	 */
	private boolean isEdited = false;

	/**
	 * These three fields form the table's primary key and are the values bound in delete's where
	 * clause.
	 */
	private Date		workDate;
	private String		testID;
	private String		subType;
	/**
	 * The value fields stay null until a non-null value is set, because each setter rejects null;
	 * insert writes a null field as SQL NULL.
	 */
	private Double		onePercentValue;
	private Double		twoPercentValue;
	private Double		fivePercentValue;
	private Double		tenPercentValue;
	private Double		twentyPercentValue;
	private Double		thirtyPercentValue;
	private Double		fortyPercentValue;
	private Double		fiftyPercentValue;
	private Double		sixtyPercentValue;
	private Double		seventyPercentValue;
	private Double		eightyPercentValue;
	private Double		ninetyPercentValue;
	private Double		ninetyFivePercentValue;
	private Double		ninetyEightPercentValue;
	private Double		ninetyNinePercentValue;
	/**
	 * Held as Integer; setRowCount keeps only the integer part of any Number it is given.
	 */
	private Integer		rowCount;
	private Double		minimumValue;
	private Double		maximumValue;

	/**
	 * Index i here is the same column as columnTypes[i], getColumn(i), setColumn(i) and element i
	 * of a row read by selectSQL, so all five must be reordered together.
	 */
	private static String[] columnNames = {
		"Work Date",
		"Test ID",
		"S/Type",
		"1% Val",
		"2% Val",
		"5% Val",
		"10% Val",
		"20% Val",
		"30% Val",
		"40% Val",
		"50% Val",
		"60% Val",
		"70% Val",
		"80% Val",
		"90% Val",
		"95% Val",
		"98% Val",
		"99% Val",
		"Count",
		"Min",
		"Max"
	};

	/**
	 * Read by getColumnClass with no bounds check; Count is the only Integer column and Work Date
	 * the only date.
	 */
	private static Class[] columnTypes = {
		java.sql.Date.class,	//"Work Date",
		String.class,	//"Test ID",
		String.class,	//"S/Type",
		Double.class,	//"1% Val",
		Double.class,	//"2% Val",
		Double.class,	//"5% Val",
		Double.class,	//"10% Val",
		Double.class,	//"20% Val",
		Double.class,	//"30% Val",
		Double.class,	//"40% Val",
		Double.class,	//"50% Val",
		Double.class,	//"60% Val",
		Double.class,	//"70% Val",
		Double.class,	//"80% Val",
		Double.class,	//"90% Val",
		Double.class,	//"95% Val",
		Double.class,	//"98% Val",
		Double.class,	//"99% Val",
		Integer.class,	//"Count",
		Double.class,	//"Min",
		Double.class	//"Max"
	};
	
	/**
	 * Names the 18 non-key columns in the same order as columns 3 to 20, each with a leading space
	 * so it can be joined straight into SQL text.
	 */
	public static String[]	sqlColumns = {
		" one_percent_value",
		" two_percent_value",
		" five_percent_value",
		" ten_percent_value",
		" twenty_percent_value",
		" thirty_percent_value",
		" forty_percent_value",
		" fifty_percent_value",
		" sixty_percent_value",
		" seventy_percent_value",
		" eighty_percent_value",
		" ninety_percent_value",
		" ninetyfive_percent_value",
		" ninetyeight_percent_value",
		" ninetynine_percent_value",
		" row_count",
		" minimum_value",
		" maximum_value"
	};

	/**
	 * The select order must stay in step with the element indexes read in create; the string ends
	 * at the table name so callers can add a where or order clause.
	 */
	private static String selectSQL = "select work_date,\n" + 
" test_id,\n" + 
" sub_type,\n" + 
" one_percent_value,\n" + 
" two_percent_value,\n" + 
" five_percent_value,\n" + 
" ten_percent_value,\n" + 
" twenty_percent_value,\n" + 
" thirty_percent_value,\n" + 
" forty_percent_value,\n" + 
" fifty_percent_value,\n" + 
" sixty_percent_value,\n" + 
" seventy_percent_value,\n" + 
" eighty_percent_value,\n" + 
" ninety_percent_value,\n" + 
" ninetyfive_percent_value,\n" + 
" ninetyeight_percent_value,\n" + 
" ninetynine_percent_value,\n" + 
" row_count,\n" + 
" minimum_value,\n" + 
" maximum_value\n" + 
" from daily_summary_statistics";
	/**
	 * Used by selectAll, giving rows in date order, then test ID, then sub type.
	 */
	private static String defaultSortOrder = " order by work_date, test_id, sub_type";
	/**
	 * Groups all dates of one test and sub type together, earliest first.
	 */
	private static String testSortOrder = " order by test_id, sub_type, work_date";
	/**
	 * The composite primary key rejects a second row with the same date, test ID and sub type, and
	 * the foreign key needs a matching test and sub type in the test table; numeric(10,4) keeps
	 * four decimal places.
	 */
	private static String[] createTableSQL = {
"create table daily_summary_statistics(work_date date NOT NULL,test_id char(10) not null,sub_type char(10) not null, one_percent_value numeric(10,4),two_percent_value numeric(10,4),five_percent_value numeric(10,4),ten_percent_value numeric(10,4),twenty_percent_value numeric(10,4),thirty_percent_value numeric(10,4),forty_percent_value numeric(10,4),fifty_percent_value numeric(10,4),sixty_percent_value numeric(10,4),seventy_percent_value numeric(10,4),eighty_percent_value numeric(10,4),ninety_percent_value numeric(10,4),ninetyfive_percent_value numeric(10,4),ninetyeight_percent_value numeric(10,4),ninetynine_percent_value numeric(10,4),row_count integer not null,minimum_value numeric(10,4),maximum_value numeric(10,4),primary key(work_date,test_id,sub_type),CONSTRAINT load_summary_stats_fk2 FOREIGN KEY (test_id, sub_type) REFERENCES test (test_id, sub_type) MATCH SIMPLE ON UPDATE NO ACTION ON DELETE NO ACTION)"
	};
	
	/**
	 * The 21 placeholders are bound by position in insert, in this column order.
	 */
	private static String insertSQL = "insert into daily_summary_statistics(" + 
" work_date,\n" + 
" test_id,\n" + 
" sub_type,\n" + 
" one_percent_value,\n" + 
" two_percent_value,\n" + 
" five_percent_value,\n" + 
" ten_percent_value,\n" + 
" twenty_percent_value,\n" + 
" thirty_percent_value,\n" + 
" forty_percent_value,\n" + 
" fifty_percent_value,\n" + 
" sixty_percent_value,\n" + 
" seventy_percent_value,\n" + 
" eighty_percent_value,\n" + 
" ninety_percent_value,\n" + 
" ninetyfive_percent_value,\n" + 
" ninetyeight_percent_value,\n" + 
" ninetynine_percent_value,\n" + 
" row_count,\n" + 
" minimum_value,\n" + 
" maximum_value\n" + 
") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * The 18 value placeholders come first and the three key placeholders follow as parameters 19
	 * to 21.
	 */
	private static String updateSQL = "update daily_summary_statistics set" + 
" one_percent_value = ?,\n" + 
" two_percent_value = ?,\n" + 
" five_percent_value = ?,\n" + 
" ten_percent_value = ?,\n" + 
" twenty_percent_value = ?,\n" + 
" thirty_percent_value = ?,\n" + 
" forty_percent_value = ?,\n" + 
" fifty_percent_value = ?,\n" + 
" sixty_percent_value = ?,\n" + 
" seventy_percent_value = ?,\n" + 
" eighty_percent_value = ?,\n" + 
" ninety_percent_value = ?,\n" + 
" ninetyfive_percent_value = ?,\n" + 
" ninetyeight_percent_value = ?,\n" + 
" ninetynine_percent_value = ?,\n" + 
" row_count = ?,\n" + 
" minimum_value = ?,\n" + 
" maximum_value = ?\n" + 
" where work_date = ?\n" + 
" and test_id = ?\n" + 
" and sub_type = ?";
	
	/**
	 * Placeholders are bound in the order work date, test ID, sub type by delete.
	 */
	private static String deleteSQL = "delete from daily_summary_statistics " + 
" where work_date = ?\n" + 
" and test_id = ?\n" + 
" and sub_type = ?";
/**
 * Empty, so no index is created for this table beyond what its primary key defines.
 */
private static String[] createIndexSQL = {
	};

	public static String[] getCreateTableSQL() { return createTableSQL; }
	public static String[] getCreateIndexSQL() { return createIndexSQL; }
	public static String getInsertSQL() { return insertSQL; }
	public static String getSelectSQL() { return selectSQL; }
	/**
	 * Upper case here, while the SQL strings use the lower-case table name.
	 */
	public static String getTableName() { return "DAILY_SUMMARY_STATISTICS"; }

	/**
	 * An index at or above the column count is logged and yields an empty string, but a negative
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public static String getColumnName(int column) {
		if(column >= columnNames.length) {
			logger.error("getColumnName: " + column + " outside col count!");
			return "";
		}
		if(columnNames[column] != null)
			return columnNames[column];
		else
			return "";
	}

	/**
	 * Unlike getColumnName, an index outside 0 to 20 throws ArrayIndexOutOfBoundsException.
	 */
	public static Class getColumnClass(int column) {
		return columnTypes[column];
	}

	public static int getColumnCount() { return columnNames.length; }
	
	/**
	 * A null months argument throws NullPointerException when it is unboxed for the
	 * multiplication; with no matching rows the result is null, not an empty list.
	 */
	public static ArrayList<DailySummaryStatistics> loadDataForSpecifiedMonths(Integer months) {
		// A month is taken as 30 days, so 3 months looks back 90 days, the same span as
		// loadLastThreeMonthsData. The filter and order use work_date.
		Timestamp ts = new Timestamp( System.currentTimeMillis() - org.bratezo.LabMaster.Common.getDateDifference(months*30));
		// The cutoff is formatted into the SQL text, and the strict greater-than leaves out a row
		// dated exactly at the cutoff; newest dates come first.
		String sql = selectSQL + " where work_date > " + org.bratezo.LabMaster.Common.getSQLTimestamp(ts) + " order by work_date desc";
		return doSelect(sql);
	}
	/**
	 * Same query shape as loadDataForSpecifiedMonths(3), with the 90-day span written out; returns
	 * null when nothing matches.
	 */
	public static ArrayList<DailySummaryStatistics> loadLastThreeMonthsData() {
		Timestamp ts = new Timestamp( System.currentTimeMillis() - org.bratezo.LabMaster.Common.getDateDifference(90));
		String sql = selectSQL + " where work_date > " + org.bratezo.LabMaster.Common.getSQLTimestamp(ts) + " order by work_date desc";
		return doSelect(sql);
	}
	
	/**
	 * A fixed 30-day window, equal to loadDataForSpecifiedMonths(1); returns null when nothing
	 * matches.
	 */
	public static ArrayList<DailySummaryStatistics> loadMostRecentMonth() {
		Timestamp ts = new Timestamp( System.currentTimeMillis() - org.bratezo.LabMaster.Common.getDateDifference(30));
		String sql = selectSQL + " where work_date > " + org.bratezo.LabMaster.Common.getSQLTimestamp(ts) + " order by work_date desc";
		return doSelect(sql);
	}

	/**
	 * Returns every row in date, test ID, sub type order, or null when the table is empty.
	 */
	public static ArrayList<DailySummaryStatistics> selectAll() {
		return doSelect(selectSQL + defaultSortOrder);
	}
	
	/**
	 * Returns null rather than an empty list both when getData gives null and when it gives no
	 * rows, so every caller must check for null.
	 */
	private static ArrayList<DailySummaryStatistics> doSelect(String SQL) {
		ArrayList<DailySummaryStatistics> set = new ArrayList<DailySummaryStatistics>();
		logger.trace("Executing " + SQL);
		// The connection is set again before each query because the wrapper is shared by all
		// loads.
		query.setConnection( Common.getConnection() );
		query.executeQuery(SQL);
		Vector dataSet = query.getData();
		if(dataSet != null) {
			Vector currentRow;
			DailySummaryStatistics row;
			for(int i=0;i<dataSet.size(); i++) {
				// Each row is a Vector in selectSQL's column order, which create reads by index.
				currentRow = (Vector) dataSet.elementAt(i);
				// Objects built here keep isNewRow false, so calling update on a loaded row
				// inserts nothing and returns false.
				row = new DailySummaryStatistics();
				row.create(currentRow);
				set.add(row);
			}
		}
		if(set.size() > 0)
			return set;
		else
			return null;
	}

	/**
	 * clone method
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy: the copy keeps both flags and shares the same
		// workDate object.
		return super.clone();
	}
	/**
	 * Out-of-range indexes return null here, whereas getColumnClass throws for them.
	 */
	protected Object getColumn(int aColumn) {
		if(aColumn ==0)
			return workDate;
		else if(aColumn == 1)
			return testID;
		else if(aColumn ==2)
			return subType;
		else if(aColumn ==3)
			return onePercentValue;
		else if(aColumn == 4)
			return twoPercentValue;
		else if(aColumn ==5)
			return fivePercentValue;
		else if(aColumn == 6)
			return tenPercentValue;
		else if(aColumn == 7)
			return twentyPercentValue;
		else if(aColumn == 8)
			return thirtyPercentValue;
		else if(aColumn == 9)
			return fortyPercentValue;
		else if(aColumn == 10)
			return fiftyPercentValue;
		else if(aColumn == 11)
			return sixtyPercentValue;
		else if(aColumn == 12)
			return seventyPercentValue;
		else if(aColumn == 13)
			return eightyPercentValue;
		else if(aColumn == 14)
			return ninetyPercentValue;
		else if(aColumn == 15)
			return ninetyFivePercentValue;
		else if(aColumn == 16)
			return ninetyEightPercentValue;
		else if(aColumn == 17)
			return ninetyNinePercentValue;
		else if(aColumn == 18)
			return rowCount;
		else if(aColumn == 19)
			return minimumValue;
		else if(aColumn == 20)
			return maximumValue;
		else 
			return null;
	}

	/**
	 * between includes both ends, so rows dated on start and on end are both removed; the dates
	 * are formatted into the SQL text and the result is whatever Common.executeSQL returns.
	 */
	public static boolean deleteDataForDateRange(Date start, Date end) {
		String deleteDataByRange = "delete from daily_summary_statistics" +
		" where work_date between " +
		Common.getSQLDate(start) + " and " + Common.getSQLDate(end);
		return Common.executeSQL(deleteDataByRange);
	}
	/**
	 * Deletes by the three key fields and returns true whenever the statement runs, even if no row
	 * matched, since the update count is not checked; an SQLException is logged and gives false,
	 * and the flags are left unchanged.
	 */
	protected boolean delete() {
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
			psql.setDate(1, workDate);
			psql.setString(2, testID);
			psql.setString(3, subType);
			psql.executeUpdate();
			return true;
		} catch(SQLException sexx) {
			logger.error(sexx);
			return false;
		}
	}

	public boolean isNew() {
		return isNewRow;
	}
	/**
	 * Each value is cast to its column's type, so a value of the wrong type throws
	 * ClassCastException, while null or an index outside 0 to 20 gives false; for example
	 * setColumn(18, 12.7) stores a row count of 12.
	 */
	public boolean setColumn(int aColumn, Object value) {
		if(aColumn ==0) return setWorkDate((Date) value);
		else if(aColumn == 1) return setTestID((String) value);
		else if(aColumn ==2) return setSubType((String) value);
		else if(aColumn ==3) return setOnePercentValue((Number) value);
		else if(aColumn == 4) return setTwoPercentValue((Number) value);
		else if(aColumn ==5) return setFivePercentValue((Number) value);
		else if(aColumn == 6) return setTenPercentValue((Number) value);
		else if(aColumn == 7) return setTwentyPercentValue((Number) value);
		else if(aColumn == 8) return setThirtyPercentValue((Number) value);
		else if(aColumn == 9) return setFortyPercentValue((Number) value);
		else if(aColumn == 10) return setFiftyPercentValue((Number) value);
		else if(aColumn == 11) return setSixtyPercentValue((Number) value);
		else if(aColumn == 12) return setSeventyPercentValue((Number) value);
		else if(aColumn == 13) return setEightyPercentValue((Number) value);
		else if(aColumn == 14) return setNinetyPercentValue((Number) value);
		else if(aColumn == 15) return setNinetyFivePercentValue((Number) value);
		else if(aColumn == 16) return setNinetyEightPercentValue((Number) value);
		else if(aColumn == 17) return setNinetyNinePercentValue((Number) value);
		else if(aColumn == 18) return setRowCount((Number) value);
		else if(aColumn == 19) return setMinimumValue((Number) value);
		else if(aColumn == 20) return setMaximumValue((Number) value);
		else 
			return false;
	}
	/**
	 * Package-private; a caller must set this to true before update will insert the row.
	 */
	void setNew(boolean b) { isNewRow = b; }
	/**
	 * A duplicate key, a test ID and sub type missing from the test table, or an unset row count
	 * makes the driver throw; the error is logged, false is returned and the flags keep their
	 * values.
	 */
	public boolean insert() {
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
			psql.setDate(1, workDate);
			psql.setString(2, testID);
			psql.setString(3, subType);
			// A null value is written as SQL NULL, so an unset field reaches the nullable
			// numeric columns as empty.
			if(onePercentValue != null) psql.setDouble(4, onePercentValue.doubleValue());
			else psql.setNull(4, Types.NUMERIC);
			if(twoPercentValue != null) psql.setDouble(5, twoPercentValue.doubleValue());
			else psql.setNull(5, Types.NUMERIC);
			if(fivePercentValue != null) psql.setDouble(6, fivePercentValue.doubleValue());
			else psql.setNull(6, Types.NUMERIC);
			if(tenPercentValue != null) psql.setDouble(7, tenPercentValue.doubleValue());
			else psql.setNull(7, Types.NUMERIC);
			if(twentyPercentValue != null) psql.setDouble(8, twentyPercentValue.doubleValue());
			else psql.setNull(8, Types.NUMERIC);
			if(thirtyPercentValue != null) psql.setDouble(9, thirtyPercentValue.doubleValue());
			else psql.setNull(9, Types.NUMERIC);
			if(fortyPercentValue != null) psql.setDouble(10, fortyPercentValue.doubleValue());
			else psql.setNull(10, Types.NUMERIC);
			if(fiftyPercentValue != null) psql.setDouble(11, fiftyPercentValue.doubleValue());
			else psql.setNull(11, Types.NUMERIC);
			if(sixtyPercentValue != null) psql.setDouble(12, sixtyPercentValue.doubleValue());
			else psql.setNull(12, Types.NUMERIC);
			if(seventyPercentValue != null) psql.setDouble(13, seventyPercentValue.doubleValue());
			else psql.setNull(13, Types.NUMERIC);
			if(eightyPercentValue != null) psql.setDouble(14, eightyPercentValue.doubleValue());
			else psql.setNull(14, Types.NUMERIC);
			if(ninetyPercentValue != null) psql.setDouble(15, ninetyPercentValue.doubleValue());
			else psql.setNull(15, Types.NUMERIC);
			if(ninetyFivePercentValue != null) psql.setDouble(16, ninetyFivePercentValue.doubleValue());
			else psql.setNull(16, Types.NUMERIC);
			if(ninetyEightPercentValue != null) psql.setDouble(17, ninetyEightPercentValue.doubleValue());
			else psql.setNull(17, Types.NUMERIC);
			if(ninetyNinePercentValue != null) psql.setDouble(18, ninetyNinePercentValue.doubleValue());
			else psql.setNull(18, Types.NUMERIC);
			// row_count is not null in the table, so an unset count makes the insert fail.
			if(rowCount != null) psql.setInt(19, rowCount.intValue());
			else psql.setNull(19, Types.INTEGER);
			if(minimumValue != null) psql.setDouble(20, minimumValue.doubleValue());
			else psql.setNull(20, Types.NUMERIC);
			if(maximumValue != null) psql.setDouble(21, maximumValue.doubleValue());
			else psql.setNull(21, Types.NUMERIC);
			psql.executeUpdate();
			// The flags are cleared only after executeUpdate succeeds, so a failed insert can be
			// retried through update.
			isNewRow = false;
			isEdited = false;
		    return true;
		} catch(SQLException sexx) {
			logger.error(sexx);
			return false;
		}
	}
	/**
	 * Because a successful insert clears isNewRow, a second update call returns false instead of
	 * inserting the same key twice.
	 */
	public boolean update() {
		if(isNewRow)
			return insert();
		return false; // existing rows are not updated
	}
	/**
	 * A null element leaves its field unchanged, since the setters ignore null; the Number casts
	 * accept whatever numeric type the driver returns for numeric columns, and element 0 must be a
	 * java.sql.Date or the cast throws.
	 */
	private void create(Vector currentRow) {
		setWorkDate( (Date) currentRow.elementAt(0));
		setTestID( (String) currentRow.elementAt(1));
		setSubType( (String) currentRow.elementAt(2));
		setOnePercentValue( (Number) currentRow.elementAt(3));
		setTwoPercentValue( (Number) currentRow.elementAt(4));
		setFivePercentValue( (Number) currentRow.elementAt(5));
		setTenPercentValue( (Number) currentRow.elementAt(6));
		setTwentyPercentValue( (Number) currentRow.elementAt(7));
		setThirtyPercentValue( (Number) currentRow.elementAt(8));
		setFortyPercentValue( (Number) currentRow.elementAt(9));
		setFiftyPercentValue( (Number) currentRow.elementAt(10));
		setSixtyPercentValue( (Number) currentRow.elementAt(11));
		setSeventyPercentValue( (Number) currentRow.elementAt(12));
		setEightyPercentValue( (Number) currentRow.elementAt(13));
		setNinetyPercentValue( (Number) currentRow.elementAt(14));
		setNinetyFivePercentValue( (Number) currentRow.elementAt(15));
		setNinetyEightPercentValue( (Number) currentRow.elementAt(16));
		setNinetyNinePercentValue( (Number) currentRow.elementAt(17));
		setRowCount( (Number) currentRow.elementAt(18));
		setMinimumValue( (Number) currentRow.elementAt(19));
		setMaximumValue( (Number) currentRow.elementAt(20));
	}

	public String getTestID() 				{ return testID; }
	/**
	 * Returns the trimmed value stored by setSubType.
	 */
	public String getsubType() 				{ return subType; }
	/**
	 * Unlike setTestID, this trims, so a value padded by a char(10) column, such as "AB" followed
	 * by eight spaces, is stored as "AB".
	 */
	public boolean setSubType(String string) 
	{ 						
		if(string != null) {
			subType = string.trim();
			return true;
		} else
			return false;
	}
	public Integer getRowCount()							{ return  rowCount; }
	
	/**
	 * Stores the ID as given, without trimming, so an ID read from the char(10) column keeps any
	 * trailing padding.
	 */
	public boolean setTestID(String id) 		
	{
		if(id == null)
			return false;
		testID = id;
		return true;
	}
 	/**
 	 * Each value setter follows this pattern: null returns false and leaves the field as it was,
 	 * and any other Number is stored as a Double through doubleValue, so a BigDecimal 12.3456
 	 * becomes the double 12.3456.
 	 */
 	public boolean setOnePercentValue(Number number) {
		if(number != null)
		{
			onePercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setTwoPercentValue(Number number) {
		if(number != null)
		{
			twoPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setFivePercentValue(Number number) {
		if(number != null)
		{
			fivePercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setTenPercentValue(Number number) {
		if(number != null)
		{
			tenPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	/**
 	 * Same null rule as setOnePercentValue.
 	 */
 	public boolean setTwentyPercentValue(Number number) {
		if(number != null)
		{
			twentyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setThirtyPercentValue(Number number) {
		if(number != null)
		{
			thirtyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setFortyPercentValue(Number number) {
		if(number != null)
		{
			fortyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	/**
 	 * Same null rule and Double conversion as the other percentile setters.
 	 */
 	public boolean setFiftyPercentValue(Number number) {
		if(number != null)
		{
			fiftyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setSixtyPercentValue(Number number) {
		if(number != null)
		{
			sixtyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setSeventyPercentValue(Number number) {
		if(number != null)
		{
			seventyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setEightyPercentValue(Number number) {
		if(number != null)
		{
			eightyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setNinetyPercentValue(Number number) {
		if(number != null)
		{
			ninetyPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setNinetyFivePercentValue(Number number) {
		if(number != null)
		{
			ninetyFivePercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setNinetyEightPercentValue(Number number) {
		if(number != null)
		{
			ninetyEightPercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	/**
 	 * Same null rule and Double conversion as the other percentile setters.
 	 */
 	public boolean setNinetyNinePercentValue(Number number) {
		if(number != null)
		{
			ninetyNinePercentValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	/**
 	 * intValue drops any fraction, so 7.9 is stored as 7, and a long outside the int range wraps
 	 * around.
 	 */
 	public boolean setRowCount(Number number) {
		if(number != null)
		{
			rowCount = Integer.valueOf(number.intValue());
			return true;
		}
		else
			return false;
	}		
 	/**
 	 * Same null rule and Double conversion as the percentile setters.
 	 */
 	public boolean setMinimumValue(Number number) {
		if(number != null)
		{
			minimumValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
 	public boolean setMaximumValue(Number number) {
		if(number != null)
		{
			maximumValue = Double.valueOf(number.doubleValue());
			return true;
		}
		else
			return false;
	}		
	/**
	 * Stores the given Date object itself, so later changes to that object also change this row's
	 * key.
	 */
	public boolean setWorkDate(Date ts)
	{ 						
		if(ts == null)
			return false;
		else
			workDate = ts;

		return true;
	}
}
