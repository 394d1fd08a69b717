/*
 * Maps rows of the load_summary_statistics table, keyed by header number, test ID and sub type, to
 * objects holding fifteen percentile values plus a row count, minimum and maximum. Static select
 * methods build SQL text, run it through the shared SQLWrapper and turn each returned Vector row
 * into an instance with create(). Instances expose their fields by column index 0 to 21 through
 * getColumn and setColumn, and the static name and class arrays use the same order, so a table
 * model can read them. Writes go through insert(), which update() calls only for rows flagged new
 * with setNew(true), and delete(). Both prepare a statement on Common.getConnection() and log any
 * SQLException and return false.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Implements Cloneable so that clone() can call Object.clone without it throwing
 * CloneNotSupportedException.
 */
public class LoadSummaryStatistics implements Cloneable {

    private static Logger logger = 
                Logger.getLogger(LoadSummaryStatistics.class.getName());
    // query is static because of all these record instances
    protected static SQLWrapper query = new SQLWrapper();     
    /**
     * Set through setNew and cleared after a successful insert; update() checks it to decide
     * whether to insert or refuse.
     */
    private boolean isNewRow = false;    
    private boolean isEdited = false;   
    /**
     * Holds the header_number column: create fills it from select column 0, and insert and delete
     * bind it as header_number, so with testID and subType it forms the primary key.
     */
    private Long    sequenceNumber;   
    private Timestamp loadTimestamp;   
    private String  testID;    
    private String  subType;   
    /**
     * Each percentile field stays null until a non-null number is set, and insert binds a null
     * field as SQL NULL rather than zero.
     */
    private Double  onePercentValue;    
    private Double  twoPercentValue;    
    private Double  fivePercentValue;    
    private Double  tenPercentValue;    
    private Double  twentyPercentValue;    
    private Double  thirtyPercentValue;    
    private Double  fortyPercentValue;    
    private Double  fiftyPercentValue;    
    private Double  sixtyPercentValue;    
    private Double  seventyPercentValue;    
    private Double  eightyPercentValue;    
    private Double  ninetyPercentValue;    
    private Double  ninetyFivePercentValue;    
    private Double  ninetyEightPercentValue;    
    private Double  ninetyNinePercentValue;    
    /**
     * Kept as Integer because setRowCount narrows any Number with intValue.
     */
    private Integer rowCount;    
    private Double  minimumValue;    
    private Double  maximumValue;    
    // jtable column information
    private static String[] columnNames = {
        "Seq. Num", "Load Time", "Test ID", "S/Type",
        "1% Val", "2% Val", "5% Val", "10% Val", "20% Val", "30% Val", 
        "40% Val", "50% Val", "60% Val", "70% Val", "80% Val", "90% Val",
        "95% Val", "98% Val", "99% Val", "Count", "Min", "Max"
    };
    /**
     * Must stay parallel to columnNames: entry i is the class of the value getColumn(i) returns,
     * and both arrays have 22 entries, so adding a column means extending both along with
     * getColumn and setColumn.
     */
    private static Class[] columnTypes = {
        java.lang.Long.class,  java.sql.Timestamp.class, 
        java.lang.String.class,              java.lang.String.class,          
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Double.class, 
        java.lang.Double.class,  java.lang.Integer.class, 
        java.lang.Double.class, java.lang.Double.class
    };
    /**
     * Lists the 18 value columns, each with a leading space, in the same order as insert
     * parameters 5 to 22 and the set list of updateSQL; the key columns are not included.
     */
    public static String[] sqlColumns = { 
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
               " maximum_value",
    }; 
    /**
     * The column order here fixes the indices create() reads: 0 header_number, 1 load_timestamp, 2
     * test_id, 3 sub_type, 4 to 18 the percentiles, 19 row_count, 20 minimum_value, 21
     * maximum_value. It has no where or order clause, so callers append their own.
     */
    private static String selectSQL =
    "select header_number,\n" +
    " load_timestamp,\n" +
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
    " from load_summary_statistics";
    /**
     * Appended by selectAll, which therefore returns rows oldest first.
     */
    private static String defaultSortOrder = 
                             " order by load_timestamp";
    private static String testSortOrder = 
                             " order by test_id, sub_type, load_timestamp";
    /**
     * One statement only. The primary key on header_number, test_id and sub_type makes a second
     * insert of the same triple fail, and insert then logs the error and returns false.
     * numeric(10,4) keeps four decimal places and at most six integer digits.
     */
    private static String[] createTableSQL = {
    "create table load_summary_statistics(" +
        "header_number integer NOT NULL references load_header(header_number)," +
        "load_timestamp timestamp without time zone NOT NULL," +
        "test_id char(10) not null," +
        "sub_type char(10) not null, " +
        "one_percent_value numeric(10,4)," +
        "two_percent_value numeric(10,4)," +
        "five_percent_value numeric(10,4)," +
        "ten_percent_value numeric(10,4)," +
        "twenty_percent_value numeric(10,4)," +
        "thirty_percent_value numeric(10,4)," +
        "forty_percent_value numeric(10,4)," +
        "fifty_percent_value numeric(10,4)," +
        "sixty_percent_value numeric(10,4)," +
        "seventy_percent_value numeric(10,4)," +
        "eighty_percent_value numeric(10,4)," +
        "ninety_percent_value numeric(10,4)," +
        "ninetyfive_percent_value numeric(10,4)," +
        "ninetyeight_percent_value numeric(10,4)," +
        "ninetynine_percent_value numeric(10,4)," +
        "row_count integer not null," +
        "minimum_value numeric(10,4)," +
        "maximum_value numeric(10,4)," +
        "primary key(header_number,test_id,sub_type)," +
        "CONSTRAINT load_summary_stats_fk2 FOREIGN KEY (test_id, sub_type) " +
        "REFERENCES test (test_id, sub_type) MATCH SIMPLE " +
        "ON UPDATE NO ACTION ON DELETE NO ACTION" +
        ")"
    };
    /**
     * The 22 placeholders follow the selectSQL column order, so insert binds parameter n to the
     * field that getColumn(n-1) returns.
     */
    private static String insertSQL =
"insert into load_summary_statistics(" +
" header_number,\n" +
" load_timestamp,\n" +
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
") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Parameters 1 to 18 are the value columns in sqlColumns order, and 19 to 21 are the key
     * header_number, test_id, sub_type.
     */
    private static String  updateSQL =
"update load_summary_statistics set " +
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
" where header_number = ?\n" +
" and test_id = ?\n" +
" and sub_type = ?";
    /**
     * Removes exactly one row at most, since the three key columns together form the primary key.
     */
    private static String deleteSQL = 
"delete from load_summary_statistics "+
" where header_number = ?\n" +
" and test_id = ?\n" +
" and sub_type = ?";
    /**
     * An empty array, so callers asking for index statements for this table get none to run.
     */
    private static String[] createIndexSQL = new String[0];

    public static String[] getCreateTableSQL() { return createTableSQL; }
    public static String[] getCreateIndexSQL() { return createIndexSQL; }
    public static String getInsertSQL() { return insertSQL; }
    public static String getSelectSQL() { return selectSQL; }
    public static String getTableName() { return "LOAD_SUMMARY_STATISTICS"; }
    //--------------------------------------------------------------------------
    public static String getColumnName(int column) { 
        // Only the upper bound is checked: column 22 logs an error and returns an empty string,
        // while a negative index throws ArrayIndexOutOfBoundsException.
        if ( column >= columnNames.length ) {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }
        if ( columnNames[column] != null ) return columnNames[column]; 
        return "";
    }
    /**
     * No bounds check here, so an index outside 0 to 21 throws ArrayIndexOutOfBoundsException.
     */
    public static Class getColumnClass(int column) { return columnTypes[column];}
    public static int        getColumnCount() { return columnNames.length; }

    /**
     * Treats a month as 30 days, so months = 3 passes 90 to Common.getDateDifference and selects
     * the same rows as loadLastThreeMonthsData. A null months throws NullPointerException when
     * unboxed for the multiplication.
     */
    public static ArrayList<LoadSummaryStatistics> loadDataForSpecifiedMonths(
                                                                Integer months ) {
        // The cutoff is the current time minus whatever Common.getDateDifference returns for the
        // day count; only rows loaded strictly after it are kept.
        Timestamp ts = new Timestamp(
                   System.currentTimeMillis() - Common.getDateDifference(months*30));
        // Newest rows come first because of the descending order.
        String sql = selectSQL +
                     " where load_timestamp > "+Common.getSQLTimestamp(ts) +
                     " order by load_timestamp desc";
        return doSelect(sql);
    }
    /**
     * Same query shape as loadDataForSpecifiedMonths with a fixed 90-day window.
     */
    public static ArrayList<LoadSummaryStatistics> loadLastThreeMonthsData() {
        Timestamp ts = new Timestamp(
                   System.currentTimeMillis() - Common.getDateDifference(90));
        String sql = selectSQL + " where load_timestamp > "+Common.getSQLTimestamp(ts) +
                     " order by load_timestamp desc";
        return doSelect(sql);
    }
    /**
     * Same query shape with a fixed 30-day window.
     */
    public static ArrayList<LoadSummaryStatistics> loadMostRecentMonth() {
        Timestamp ts = new Timestamp(
                   System.currentTimeMillis() - Common.getDateDifference(30));
        String sql = selectSQL + " where load_timestamp > "+Common.getSQLTimestamp(ts) +
                     " order by load_timestamp desc";
        return doSelect(sql);
    }
    /**
     * Returns every row in the table without any time filter.
     */
    public static ArrayList<LoadSummaryStatistics> selectAll() {
        return doSelect(selectSQL + defaultSortOrder );
    }
    /**
     * Returns null, not an empty list, both when the wrapper yields no data and when the result
     * has zero rows, so every caller must check for null before iterating.
     */
    private static ArrayList<LoadSummaryStatistics> doSelect(String SQL) {
        ArrayList<LoadSummaryStatistics> set = new ArrayList<LoadSummaryStatistics>();
        logger.trace("Executing "+SQL);
        // The wrapper is static and shared by all instances, so its connection is set again before
        // every query.
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        // Each element is itself a Vector holding one row's values in selectSQL column order.
        Vector dataSet = query.getData();
        Vector currentRow;
        LoadSummaryStatistics row;
        if ( dataSet != null ) {
            // extract the data 
            for (int i=0;i<dataSet.size();i++) {
                currentRow = (Vector) dataSet.elementAt(i);
                row = new LoadSummaryStatistics();
                // create casts by position, so a change to the select column list must be matched
                // in create.
                row.create(currentRow);
                // add this object to the container
                set.add(row);
            }
        }
        // give back what we got
        if ( set.size() > 0 ) return set;
        return null;
    }

    /**
     * Object.clone copies field references, so the copy shares the same Timestamp object as the
     * original.
     */
    public Object clone() throws CloneNotSupportedException  {
        return super.clone();
    }
    public Long getSequenceNumber() {
        return sequenceNumber;
    }
    /**
     * Indices follow columnNames and columnTypes; any index above 21 or below 0 yields null
     * instead of throwing.
     */
    protected Object getColumn(int aColumn) {
        if ( aColumn == 0 ) return sequenceNumber;
        if ( aColumn == 1 ) return loadTimestamp;
        if ( aColumn == 2 ) return testID;
        if ( aColumn == 3 ) return subType;
        if ( aColumn == 4 ) return onePercentValue;
        if ( aColumn == 5 ) return twoPercentValue;
        if ( aColumn == 6 ) return fivePercentValue;
        if ( aColumn == 7 ) return tenPercentValue;
        if ( aColumn == 8 ) return twentyPercentValue;
        if ( aColumn == 9 ) return thirtyPercentValue;
        if ( aColumn == 10 ) return fortyPercentValue;
        if ( aColumn == 11 ) return fiftyPercentValue;
        if ( aColumn == 12) return sixtyPercentValue;
        if ( aColumn == 13 ) return seventyPercentValue;
        if ( aColumn == 14 ) return eightyPercentValue;
        if ( aColumn == 15 ) return ninetyPercentValue;
        if ( aColumn == 16 ) return ninetyFivePercentValue;
        if ( aColumn == 17 ) return ninetyEightPercentValue;
        if ( aColumn == 18 ) return ninetyNinePercentValue;
        if ( aColumn == 19 ) return rowCount;
        if ( aColumn == 20 ) return minimumValue;
        if ( aColumn == 21 ) return maximumValue;
        return null;
    } 
    /**
     * Reports true whenever the statement runs, even if no row matched, because the update count
     * is not examined. sequenceNumber is unboxed by setLong, so a null value throws
     * NullPointerException, which the catch below does not cover.
     */
    protected boolean delete() {
    	try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setLong(1, sequenceNumber);
            psql.setString(2, testID);
            psql.setString(3, subType);
            psql.executeUpdate();
            return true;
        } catch (SQLException sexx) {
           logger.error(sexx);
           return false;
    	}
    }
    public boolean isNew() {
        return isNewRow;
    }
    /**
     * Returns false for an unknown column or for a null value, since each setter ignores null and
     * keeps the old field value. A value of the wrong type throws ClassCastException before any
     * setter runs.
     */
    public boolean setColumn(int aColumn, Object value) {
        if ( aColumn == 0 ) return setSequenceNumber((Number) value);
        if ( aColumn == 1 ) return setLoadTimestamp((Timestamp) value);
        if ( aColumn == 2 ) return setTestID((String) value);
        if ( aColumn == 3 ) return setSubType((String) value);
        if ( aColumn == 4 ) return setOnePercentValue((Number) value);
        if ( aColumn == 5 ) return setTwoPercentValue((Number) value);
        if ( aColumn == 6 ) return setFivePercentValue((Number) value);
        if ( aColumn == 7 ) return setTenPercentValue((Number) value);
        if ( aColumn == 8 ) return setTwentyPercentValue((Number) value);
        if ( aColumn == 9 ) return setThirtyPercentValue((Number) value);
        if ( aColumn == 10 ) return setFortyPercentValue((Number) value);
        if ( aColumn == 11 ) return setFiftyPercentValue((Number) value);
        if ( aColumn == 12 ) return setSixtyPercentValue((Number) value);
        if ( aColumn == 13 ) return setSeventyPercentValue((Number) value);
        if ( aColumn == 14 ) return setEightyPercentValue((Number) value);
        if ( aColumn == 15 ) return setNinetyPercentValue((Number) value);
        if ( aColumn == 16 ) return setNinetyFivePercentValue((Number) value);
        if ( aColumn == 17 ) return setNinetyEightPercentValue((Number) value);
        if ( aColumn == 18 ) return setNinetyNinePercentValue((Number) value);
        if ( aColumn == 19 ) return setRowCount((Number) value);
        if ( aColumn == 20 ) return setMinimumValue((Number) value);
        if ( aColumn == 21 ) return setMaximumValue((Number) value);
        return false;
    }
    /**
     * Package-private: marks a row as not yet stored so that a later update() inserts it.
     */
    void setNew(boolean b) {
        isNewRow = b;
    }
    /**
     * Binds all 22 columns in insertSQL order; the key and timestamp are bound directly while each
     * value column is bound as SQL NULL when its field is null.
     */
    public boolean insert() {
		try {
			PreparedStatement psql = 
			    Common.getConnection().prepareStatement(insertSQL);
			// sequenceNumber must be set first, because setLong unboxes it and a null throws
			// NullPointerException outside the SQLException handler.
			psql.setLong(1,sequenceNumber);
			psql.setTimestamp(2,loadTimestamp);
			psql.setString(3,testID);
			psql.setString(4,subType);
                        if ( onePercentValue != null ) 
			  psql.setDouble(5,onePercentValue);
                        else psql.setNull(5,Types.DOUBLE);
                        if ( twoPercentValue != null ) 
			  psql.setDouble(6,twoPercentValue);
                        else psql.setNull(6,Types.DOUBLE);
                        if ( fivePercentValue != null ) 
			  psql.setDouble(7,fivePercentValue);
                        else psql.setNull(7,Types.DOUBLE);
                        if ( tenPercentValue != null ) 
			  psql.setDouble(8,tenPercentValue);
                        else psql.setNull(8,Types.DOUBLE);
                        if ( twentyPercentValue != null ) 
			  psql.setDouble(9,twentyPercentValue);
                        else psql.setNull(9,Types.DOUBLE);
                        if ( thirtyPercentValue != null ) 
			  psql.setDouble(10,thirtyPercentValue);
                        else psql.setNull(10,Types.DOUBLE);
                        if ( fortyPercentValue != null ) 
			  psql.setDouble(11,fortyPercentValue);
                        else psql.setNull(11,Types.DOUBLE);
                        if ( fiftyPercentValue != null ) 
			  psql.setDouble(12,fiftyPercentValue);
                        else psql.setNull(12,Types.DOUBLE);
                        if ( sixtyPercentValue != null ) 
			  psql.setDouble(13,sixtyPercentValue);
                        else psql.setNull(13,Types.DOUBLE);
                        if ( seventyPercentValue != null ) 
			  psql.setDouble(14,seventyPercentValue);
                        else psql.setNull(14,Types.DOUBLE);
                        if ( eightyPercentValue != null ) 
			  psql.setDouble(15,eightyPercentValue);
                        else psql.setNull(15,Types.DOUBLE);
                        if ( ninetyPercentValue != null ) 
			  psql.setDouble(16,ninetyPercentValue);
                        else psql.setNull(16,Types.DOUBLE);
                        if ( ninetyFivePercentValue != null ) 
			  psql.setDouble(17,ninetyFivePercentValue);
                        else psql.setNull(17,Types.DOUBLE);
                        if ( ninetyEightPercentValue != null ) 
			  psql.setDouble(18,ninetyEightPercentValue);
                        else psql.setNull(18,Types.DOUBLE);
                        if ( ninetyNinePercentValue != null ) 
			  psql.setDouble(19,ninetyNinePercentValue);
                        else psql.setNull(19,Types.DOUBLE);
                        // row_count is declared not null, so a null count is bound as SQL NULL
                        // and the database rejects the insert.
                        if ( rowCount != null ) 
			  psql.setInt(20,rowCount);
                        else psql.setNull(20,Types.INTEGER);
                        if ( minimumValue != null ) 
			  psql.setDouble(21,minimumValue);
                        else psql.setNull(21,Types.DOUBLE);
                        if ( maximumValue != null ) 
			  psql.setDouble(22,maximumValue);
                        else psql.setNull(22,Types.DOUBLE);
			// The flags are cleared only after the statement succeeds, so a failed insert leaves
			// the row still marked new for another attempt.
			psql.executeUpdate();
                        isNewRow = false;
                        isEdited = false;
                        return true;
		} catch (SQLException sexx) {
    		   logger.error(sexx);
                   return false;
		}
    }
    /**
     * Only new rows can be saved: an existing row logs an error and returns false, and updateSQL
     * is not run here.
     */
    public boolean update() {
        if ( isNewRow ) return insert();
        logger.error("Attempt to use update() method which does not exist.");
        return false;
	}
    /**
     * A null element leaves the matching field unset, because every setter ignores null and the
     * boolean results are discarded here. For example, a row whose minimum_value is SQL NULL keeps
     * minimumValue null.
     */
    private void create(Vector currentRow) {
        setSequenceNumber((Number)currentRow.elementAt(0)); 
        setLoadTimestamp((Timestamp)currentRow.elementAt(1)); 
        setTestID((String)currentRow.elementAt(2)); 
        setSubType((String)currentRow.elementAt(3)); 
        setOnePercentValue((Number)currentRow.elementAt(4)); 
        setTwoPercentValue((Number)currentRow.elementAt(5)); 
        setFivePercentValue((Number)currentRow.elementAt(6)); 
        setTenPercentValue((Number)currentRow.elementAt(7)); 
        setTwentyPercentValue((Number)currentRow.elementAt(8)); 
        setThirtyPercentValue((Number)currentRow.elementAt(9)); 
        setFortyPercentValue((Number)currentRow.elementAt(10)); 
        setFiftyPercentValue((Number)currentRow.elementAt(11)); 
        setSixtyPercentValue((Number)currentRow.elementAt(12)); 
        setSeventyPercentValue((Number)currentRow.elementAt(13)); 
        setEightyPercentValue((Number)currentRow.elementAt(14)); 
        setNinetyPercentValue((Number)currentRow.elementAt(15)); 
        setNinetyFivePercentValue((Number)currentRow.elementAt(16)); 
        setNinetyEightPercentValue((Number)currentRow.elementAt(17)); 
        setNinetyNinePercentValue((Number)currentRow.elementAt(18)); 
        setRowCount((Number)currentRow.elementAt(19)); 
        setMinimumValue((Number)currentRow.elementAt(20)); 
        setMaximumValue((Number)currentRow.elementAt(21)); 
    }
    public String getTestID() {
        return testID;
    }
    public String getsubType() {
        return subType;
    }
    /**
     * Trims surrounding spaces from the sub type, while setTestID stores its argument unchanged.
     */
    public boolean setSubType(String string) {
        if ( string != null) { subType = string.trim(); return true; }
        return false;
    }
    public Integer getRowCount() {
        return rowCount;
    }
    /**
     * Narrows with longValue, so a Double 12.9 becomes 12; null is rejected and the old value
     * kept.
     */
    public boolean setSequenceNumber(Number val) {
        if (val == null) return false;
        sequenceNumber = val.longValue();
        return true;
    }
    public boolean setTestID(String id) {
        if ( id == null ) return false;
        testID = id;
        return true;
    }
    public boolean setOnePercentValue(Number number) {
        if ( number != null ) {
            onePercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setTwoPercentValue(Number number) {
        if ( number != null ) {
            twoPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setFivePercentValue(Number number) {
        if ( number != null ) {
            fivePercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setTenPercentValue(Number number) {
        if ( number != null ) {
            tenPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setTwentyPercentValue(Number number) {
        if ( number != null ) {
            twentyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setThirtyPercentValue(Number number) {
        if ( number != null ) {
            thirtyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setFortyPercentValue(Number number) {
        if ( number != null ) {
            fortyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setFiftyPercentValue(Number number) {
        if ( number != null ) {
            fiftyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setSixtyPercentValue(Number number) {
        if ( number != null ) {
            sixtyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setSeventyPercentValue(Number number) {
        if ( number != null ) {
            seventyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setEightyPercentValue(Number number) {
        if ( number != null ) {
            eightyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setNinetyPercentValue(Number number) {
        if ( number != null ) {
            ninetyPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setNinetyFivePercentValue(Number number) {
        if ( number != null ) {
            ninetyFivePercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setNinetyEightPercentValue(Number number) {
        if ( number != null ) {
            ninetyEightPercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setNinetyNinePercentValue(Number number) {
        if ( number != null ) {
            ninetyNinePercentValue = number.doubleValue();
            return true;
        }
        return false;
    }
    /**
     * intValue truncates, so 41.7 becomes 41; a Long above Integer.MAX_VALUE wraps around.
     */
    public boolean setRowCount(Number number) {
        if ( number != null ) {
            rowCount = number.intValue();
            return true;
        }
        return false;
    }
    /**
     * Any Number is widened or narrowed with doubleValue, so an Integer 5 is stored as 5.0.
     */
    public boolean setMinimumValue(Number number) {
        if ( number != null ) {
            minimumValue = number.doubleValue();
            return true;
        }
        return false;
    }
    public boolean setMaximumValue(Number number) {
        if ( number != null ) {
            maximumValue = number.doubleValue();
            return true;
        }
        return false;
    }
    /**
     * Stores the same Timestamp object it is given, so later changes the caller makes to it show
     * up in this row.
     */
    public boolean setLoadTimestamp(Timestamp ts) {
        if ( ts == null ) return false;
        loadTimestamp = ts;
        return true;
    }
}
