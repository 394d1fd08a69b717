/*
 * Maps one row of the load_header table, which records the identifiers and result counts of a
 * data-file load, to an object and moves rows between the database and that object. Reads use
 * selectSQL, either through the shared SQLWrapper in doSelect or a prepared statement in
 * selectByHeaderID, and hand each row to create as a Vector whose positions follow selectSQL's
 * column order. Writes use prepared statements on Common.getConnection(): update calls insert
 * while the object is flagged new and otherwise updates the row keyed by header_number. Header
 * numbers are drawn from the loadheader_seq sequence. One column index from 0 to 18 is shared by
 * columnNames, columnTypes, getColumn and setColumn to present a row as table columns.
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

public class LoadHeader implements Cloneable
{
	private static Logger logger = Logger.getLogger(LoadHeader.class.getName());
    
    /**
     * Shared by every call of getNextSequenceNumber and doSelect; each call sets the connection,
     * runs its query and reads getData, so the data read belongs to the last query run on this
     * wrapper.
     */
    protected static SQLWrapper query = new SQLWrapper();
    
    /**
     * Set only through setNew; while true, update inserts instead of updating, and insert or
     * insertInitialValues set it back to false.
     */
    private boolean isNewRow = false;
    @SuppressWarnings("unused")
	private boolean isEdited = false;
	
    /**
     * The header_number primary key, taken from loadheader_seq or from a selected row.
     */
    private Long sequenceNumber;
    private Timestamp loadTimestamp;
    private String instrumentID;
    private Long kitSequenceNumber;
    private String userID;
    private String fileName;
    private Integer rowsInFile;
    private Integer loadErrors;
    private Integer rowsProcessed;
    private Integer dataErrors;
    private Integer normalResults;
    private Integer abnormalResults;
    private Integer potentialOverwrites;
    private Integer actualOverwrites;
    private Integer QARowsRead;
    private Integer QAReadErrors;
    private Integer QALoadErrors;
    private Integer QARowsLoaded;
    private Boolean simulationMode; 
    
    /**
     * Index i here is column i of getColumn and setColumn and pairs with columnTypes[i]; the order
     * matches selectSQL, so position i of a selected row is column i.
     */
    private static String[] columnNames =
	{
		"Seq. Num",
		"Load Time",
		"Instrument",
		"Kit",
		"User",
		"Load File",
		"Rows in File",
		"Load Errors",
		"Rows Processed",
		"Data Errors",
		"Normal Results",
		"Abnormal Results",
		"Potential Overwrites",
		"Actual Overwrites",
		"Simulation",
		"QA Rows Read",
		"QA Read Errors",
		"QA Load Errors",
		"QA Rows Loaded"
	};
	/**
	 * Parallel to columnNames and of the same length, 19, so the two arrays must be changed
	 * together.
	 */
	private static Class[] columnTypes =
	{
		Long.class,
		Timestamp.class,
		String.class,
        Long.class,
        String.class,
		String.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Boolean.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class
	};
	/**
	 * The column order is the contract create relies on, reading positions 0 to 18; callers append
	 * their own where and order by clauses.
	 */
	private static String selectSQL =
	"select header_number,\n " +
	"load_timestamp,\n " +
	"instrument_id,\n " +
	"kit_seq_number,\n " +
	"staff_id,\n " +
	"load_file,\n " +
	"rows_in_file,\n " +
	"load_errors,\n " +
	"rows_processed,\n " +
	"data_errors,\n " +
	"normal_results,\n " +
	"abnormal_results,\n " +
	"potential_overwrites,\n " +
	"actual_overwrites,\n " +
	"simulation_run,\n " +
	"qa_rows_read,\n " +
	"qa_read_errors,\n " +
	"qa_load_errors,\n " +
	"qa_rows_loaded\n " +
	"from load_header";
    /**
     * Starts with a space so it can be appended straight after selectSQL.
     */
    private static String defaultSortOrder = " order by load_timestamp";
    /**
     * staff_id and instrument_id are char(10), which the database pads with spaces; setUserID and
     * setInstrumentID trim the values read back.
     */
    private static String[] createTableSQL = 
    {
        "create table load_header" +
        "(" +
        "header_number integer not null primary key," +
        "load_timestamp timestamp not null," +
        "staff_id char(10) not null," +
        "instrument_id char(10) not null," +
        "kit_seq_number integer," +
        "load_file varchar(255) not null," +
        "rows_in_file integer," +
        "load_errors integer," +
        "rows_processed integer," +
        "data_errors integer," +
        "normal_results integer, " +
        "abnormal_results integer, " +
        "potential_overwrites integer, " +
        "actual_overwrites integer," +
        "simulation_run boolean," +
        "qa_rows_read integer," +
        "qa_read_errors integer," +
        "qa_load_errors integer," +
        "qa_rows_loaded integer" +
        ")"
    };
    /**
     * Fifteen placeholders; insert binds them in this order, where staff_id comes before
     * instrument_id, the reverse of selectSQL. The four qa_ columns are written only by update.
     */
    private static String insertSQL =
        "insert into load_header( header_number,\n " +
        "load_timestamp,\n " +
        "staff_id,\n " +
        "instrument_id,\n " +
        "kit_seq_number,\n " +
        "load_file,\n " +
        "rows_in_file,\n " +
        "load_errors,\n " +
        "rows_processed,\n " +
        "data_errors,\n " +
        "normal_results,\n " +
        "abnormal_results,\n " +
        "potential_overwrites,\n " +
        "actual_overwrites,\n " +
        "simulation_run\n" +
        ") " + 
        "values (?,?,?,?,?,?,?,?,?,?," +
        "?,?,?,?,?)";
    /**
     * Seven placeholders for the row written before a load's counts are known; the count columns
     * stay null until update fills them.
     */
    private static String shortInsertSQL =
        "insert into load_header( header_number,\n " +
        "load_timestamp,\n " +
        "staff_id,\n " +
        "instrument_id,\n " +
        "kit_seq_number,\n " +
        "load_file,\n " +
        "simulation_run) " + 
        "values (?,?,?,?,?," +
        "?,?)";
    @SuppressWarnings("unused")
	private static String updateSQL =
        "update load_header set load_timestamp = ?,\n " +
        "staff_id = ?,\n " +
        "instrument_id = ?,\n " +
        "kit_seq_number = ?,\n " +
        "load_file = ?,\n " +
        "rows_in_file = ?,\n " +
        "load_errors = ?,\n " +
        "rows_processed = ?,\n " +
        "data_errors = ?,\n " +
        "normal_results = ?,\n " +
        "abnormal_results = ?,\n " +
        "potential_overwrites = ?,\n " +
        "actual_overwrites = ?,\n " +
        "simulation_run = ?,\n " +
        "qa_rows_read = ?,\n " +
        "qa_read_errors = ?,\n " +
        "qa_load_errors = ?,\n " +
        "qa_rows_loaded = ?\n " +
        "where header_number = ?\n";
    @SuppressWarnings("unused")
	private static String deleteSQL =
        "delete from load_header " +
        " where header_number = ?\n";
    
    /**
     * Creates the sequence that getNextSequenceNumber draws header numbers from.
     */
    private static String [] createIndexSQL = { "create sequence loadheader_seq" };
    
    /**
     * Returns the arrays themselves, not copies.
     */
    public static String[] getCreateTableSQL() { return(createTableSQL); }
    public static String[] getCreateIndexSQL() { return(createIndexSQL); }
    public static String getInsertSQL() { return(LoadHeader.insertSQL); }
	public static String getSelectSQL() { return(LoadHeader.selectSQL); }
    public static String getTableName() { return("LOAD_HEADER"); }
    
    /**
     * Like the other count setters, a null leaves the field unchanged and still returns true, and
     * intValue narrows wider numbers such as a Long read from the database.
     */
    public boolean setQALoadErrors(Number loadErrors)
    {
        if (loadErrors != null)
            this.QALoadErrors = loadErrors.intValue();
        return true;
    }
    public boolean setQAReadErrors(Number readErrors)
    {
        if (readErrors != null)
            this.QAReadErrors = readErrors.intValue();
        return true;
    }
    public boolean setQARowsLoaded(Number rowsLoaded)
    {
        if (rowsLoaded != null)
            this.QARowsLoaded = rowsLoaded.intValue();
        return true;
    }
    public boolean setQARowsRead(Number rowsRead)
    {
        if (rowsRead != null)
            this.QARowsRead = rowsRead.intValue();
        return true;
    }
    
    /**
     * Draws a fresh header number from loadheader_seq; it must run before insert or
     * insertInitialValues, which bind the number with setLong.
     */
    public void setSequenceNumber()
    {
        this.sequenceNumber = (Long) getNextSequenceNumber();
    }
    /**
     * Retrieves next sequence number for load header object
     * @return a java.lang.Number object representing seq. no.
     */
    protected static Number getNextSequenceNumber()
    {
        Number nextVal = null;
        String SQL = "select nextval(\'loadheader_seq\') ";
        logger.trace("Executing " + SQL);
        // The connection is set again on each call because query is shared by all statements of
        // this class.
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        if (dataSet != null)
        {
            // The query yields one row; the loop leaves nextVal as the first column of the last
            // row read, and null when getData returned null.
            for (int i = 0; i < dataSet.size(); i++ )
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                nextVal = (Number)currentRow.elementAt(0);
            }
        }
        return nextVal;
    }
    /**
     * Only indexes past the end are checked; those are logged and give "", as does a null entry.
     */
    public static String getColumnName(int column)
	{
		if (column >= columnNames.length)
		{
			logger.error("getColumnName: " +
				column +
				" outside col count!");
			return "";
		}
		if (columnNames[column] != null)
		{
			return columnNames[column];
		}
		else
			return "";
	}
	/**
	 * Uses the same index as getColumnName, so index 14 gives Boolean.class and index 1 gives
	 * Timestamp.class.
	 */
	public static Class getColumnClass(int column)
	{
		return columnTypes[column];
	}
	
	public static int getColumnCount()
	{
		return columnNames.length;
	}

	/** Lookup lists show the first six columns: number, time, instrument, kit, user and file. */
	public static String getLookupColumnName(int column)
	{
		return columnNames[column];
	}

	public static Class getLookupColumnClass(int column)
	{
		return columnTypes[column];
	}

	/**
	 * Lookup lists use only entries 0 to 5 of columnNames and columnTypes.
	 */
	public static int getLookupColumnCount()
	{
		return 6;
	}

	public Object getLookupColumn(int column)
	{
		return getColumn(column);
	}

	/** The header number, which keys the documents and metadata values of the load. */
	public Long getLoadHeaderID()
	{
		return sequenceNumber;
	}

	/**
	 * Returns the header with this number, or null when there is none.
	 */
	public static LoadHeader selectByHeaderID(Long headerID)
	{
		try
		{
			// The where clause is appended to the plain selectSQL; header_number is the primary
			// key, so at most one row is read.
			PreparedStatement psql = Common.getConnection().prepareStatement(selectSQL + " where header_number = ?");
			psql.setLong(1, headerID);
			java.sql.ResultSet rs = psql.executeQuery();
			LoadHeader row = null;
			if (rs.next())
			{
				Vector currentRow = new Vector();
				// Copies every column into a Vector in selectSQL order, the form create reads by
				// position.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					currentRow.add(rs.getObject(i));
				row = new LoadHeader();
				row.create(currentRow);
			}
			rs.close();
			psql.close();
			return row;
		}
		catch (SQLException sexx)
		{
			// A database error is logged and reported as null, the same result as no matching row.
			logger.error(sexx);
			return null;
		}
	}
    /**
     * Retrieves records for the previous specified months, from the database
     * @param months - number of months (approx 30 days) back to retrieve
	 * @return an ArrayList of load header objects, or null if none found
	 */
	public static ArrayList<LoadHeader> loadDataForSpecifiedMonths(Integer months)
	{
		// months is converted to days by multiplying by 30, so 2 gives 60; the difference from
		// Common.getDateDifference is subtracted from the current time in milliseconds to form the
		// cutoff.
		Timestamp ts = new Timestamp((System.currentTimeMillis() -
			Common.getDateDifference(months*30)));
		// The cutoff is written into the SQL as a literal by Common.getSQLTimestamp, and the
		// newest loads come first.
		String sql = LoadHeader.selectSQL +
					" where load_timestamp > " +
					Common.getSQLTimestamp(ts) +
					" order by load_timestamp desc";
		return doSelect(sql);
	}
    /**
     * Retrieves records for the last three months, from the database
     * @return an ArrayList of load header objects, or null if none found
     */
    public static ArrayList<LoadHeader> loadLastThreeMonthsData()
    {
        // Same cutoff as loadDataForSpecifiedMonths(3), 90 days back, newest first.
        Timestamp ts = new Timestamp((System.currentTimeMillis() -
            Common.getDateDifference(90)));
        String sql = LoadHeader.selectSQL +
                    " where load_timestamp > " +
                    Common.getSQLTimestamp(ts) +
                    " order by load_timestamp desc";
        return doSelect(sql);
    }
    public static ArrayList<LoadHeader> loadMostRecentMonth()
	{
		// Same cutoff as loadDataForSpecifiedMonths(1), 30 days back, newest first.
		Timestamp ts = new Timestamp((System.currentTimeMillis() -
			Common.getDateDifference(30)));
		String sql = LoadHeader.selectSQL +
					" where load_timestamp > " +
					Common.getSQLTimestamp(ts) +
					" order by load_timestamp desc";
		return doSelect(sql);
	}
    public static ArrayList<LoadHeader> selectAll()
    {
		// Unlike the dated queries, this one sorts oldest first.
		return doSelect(LoadHeader.selectSQL + LoadHeader.defaultSortOrder);
    }
    /**
     * Each result row becomes a new LoadHeader filled by create. An empty result gives null rather
     * than an empty list, so callers must check for null.
     */
    private static ArrayList<LoadHeader> doSelect(String SQL)
    {
        ArrayList<LoadHeader> set = new ArrayList<LoadHeader>();
		logger.debug("Executing " + SQL);
		query.setConnection(Common.getConnection());
		query.executeQuery(SQL);
		Vector dataSet = query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++ )
			{
				Vector currentRow = (Vector) dataSet.elementAt(i);
                LoadHeader row = new LoadHeader();
				row.create(currentRow);
				set.add(row);
			}
		}
        if (set.size() > 0)
            return set;
        else
            return null;
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException
	{
	    // Shallow copy: Strings and number wrappers are immutable, but the Timestamp object is
	    // shared between the original and the copy.
	    return super.clone();
	}
	
	public Long getSequenceNumber()
	{
		return this.sequenceNumber;
	}
    
    public Timestamp getLoadTimestamp()
    {
        return this.loadTimestamp;
    }
    
    /**
     * Accepts null, which insert and update write as SQL NULL.
     */
    public boolean setSimulationRun(Boolean simulation)
    {
        this.simulationMode = simulation;
        return true;
    }
    
    public Boolean getSimulationRun()
    {
        return this.simulationMode;
    }
	
	/**
	 * Column order follows columnNames; an index outside 0 to 18 gives null.
	 */
	protected Object getColumn(int column)
	{
		if (column == 0)
			return sequenceNumber;
		else if (column == 1)
			return loadTimestamp;
		else if (column == 2)
			return instrumentID;
		else if (column == 3)
			return kitSequenceNumber;
		else if (column == 4)
			return userID;
		else if (column == 5)
			return fileName;
		else if (column == 6)
			return rowsInFile;
		else if (column == 7)
			return loadErrors;
		else if (column == 8)
			return rowsProcessed;
		else if (column == 9)
			return dataErrors;
		else if (column == 10)
			return normalResults;
		else if (column == 11)
			return abnormalResults;
		else if (column == 12)
			return potentialOverwrites;
		else if (column == 13)
			return actualOverwrites;
		else if (column == 14)
			return simulationMode;
		else if (column == 15)
			return QARowsRead;
		else if (column == 16)
			return QAReadErrors;
		else if (column == 17)
			return QALoadErrors;
		else if (column == 18)
			return QARowsLoaded;
		else 
			return null;
	}
	/**
	 * Returns false only on an SQLException; it returns true even when no row has the header
	 * number, since the update count is not checked.
	 */
	protected boolean delete()
	{
	    try
	    {
			PreparedStatement psql = 
				Common.getConnection().prepareStatement(deleteSQL);
			psql.setLong(1, sequenceNumber);
			psql.executeUpdate();
			return true;
	    }
	    catch (SQLException sexx)
	    { logger.error(sexx); return false; }

	}
	public boolean isNew()
	{
		return isNewRow;
	}
	/**
	 * value is cast to the type listed in columnTypes for the index, so a value of another type
	 * throws ClassCastException. The result is the setter's result: false for an out-of-range
	 * index and, for columns 0 to 4, false on null.
	 */
	public boolean setColumn(int column, Object value)
	{
		if (column == 0)
			return setSequenceNumber((Number) value);
		else if (column == 1)
			return setLoadTimestamp((Timestamp)
				value);
		else if (column == 2)
			return setInstrumentID((String) value);
		else if (column == 3)
			return setConsumableKitSequenceNumber((Number) value);
        else if (column == 4)
			return setUserID((String)value);
        else if (column == 5)
			return setFileName((String) value);
        else if (column == 6)
			return setRowsInFile((Number) value);
        else if (column == 7)
			return setLoadErrors((Number) value);
        else if (column == 8)
			return setRowsProcessed((Number) value);
        else if (column == 9)
			return setDataErrors((Number) value);
        else if (column == 10)
                return setNormalResults((Number) value);
        else if (column == 11)
        	return setAbnormalResults((Number) value);
		else if (column == 12)
			return setPotentialOverwrites((Number) value);
        else if (column == 13)
        	return setActualOverwrites((Number) value);
        else if (column == 14)
        	return setSimulationRun((Boolean) value);
		else if (column == 15)
			return setQARowsRead((Number) value);
        else if (column == 16)
        	return setQAReadErrors((Number) value);
        else if (column == 17)
        	return setQALoadErrors((Number) value);
		else if (column == 18)
			return setQARowsLoaded((Number) value);
		else
			return false;
	}
	/**
	 * Package-private; marks an object built in memory so that update inserts it rather than
	 * updating a row.
	 */
	void setNew(boolean isNew)
	{
		this.isNewRow = isNew;
	}
	/**
	 * sequenceNumber and kitSequenceNumber must be set, because setLong takes a primitive long and
	 * unboxing null throws a NullPointerException that this catch does not handle.
	 */
	public boolean insert()
	{
	    try
	    {
			PreparedStatement psql =
                Common.getConnection().prepareStatement(insertSQL);
			psql.setLong(1, sequenceNumber);
            psql.setTimestamp(2, loadTimestamp);
            psql.setString(3, userID);
			psql.setString(4, instrumentID);
			psql.setLong(5, kitSequenceNumber);
            psql.setString(6, fileName);
            // Count fields may be null; each is written as SQL NULL of type INTEGER instead of
            // being unboxed.
            if (rowsInFile != null)
                psql.setInt(7, rowsInFile.intValue());
            else
                psql.setNull(7, Types.INTEGER);
            if (loadErrors != null)
                psql.setInt(8, loadErrors.intValue());
            else
                psql.setNull(8, Types.INTEGER);
            if (rowsProcessed != null)
                psql.setInt(9, rowsProcessed.intValue());
            else
                psql.setNull(9, Types.INTEGER);
            if (dataErrors != null)
                psql.setInt(10, dataErrors.intValue());
            else
                psql.setNull(10, Types.INTEGER);
            if (normalResults != null)
                psql.setInt(11, normalResults.intValue());
            else
                psql.setNull(11, Types.INTEGER);
            if (abnormalResults != null)
                psql.setInt(12, abnormalResults.intValue());
            else
                psql.setNull(12, Types.INTEGER);
            if (potentialOverwrites != null)
                psql.setInt(13, potentialOverwrites.intValue());
            else
                psql.setNull(13, Types.INTEGER);
            if (actualOverwrites != null)
                psql.setInt(14, actualOverwrites.intValue());
            else
                psql.setNull(14, Types.INTEGER);
            if (simulationMode != null)
                psql.setBoolean(15, simulationMode.booleanValue());
            else
                psql.setNull(15, Types.BOOLEAN);
			psql.executeUpdate();
			// Once the row exists, later update calls take the UPDATE branch.
			isNewRow = false;
			isEdited = false;
			return true;
	    }catch (SQLException sexx)
	    { logger.error(sexx); return false; }
	}
    /**
     * Writes only the identifying columns and the simulation flag. sequenceNumber,
     * kitSequenceNumber and simulationMode must be non-null because they are unboxed for setLong
     * and setBoolean. Clearing isNewRow makes a later update fill the counts through updateSQL.
     */
    public boolean insertInitialValues()
    {
        try
        {
            PreparedStatement psql = 
                Common.getConnection().prepareStatement(shortInsertSQL);
            psql.setLong(1, sequenceNumber);
            psql.setTimestamp(2, loadTimestamp);
            psql.setString(3, userID);
            psql.setString(4, instrumentID);
            psql.setLong(5, kitSequenceNumber);
            psql.setString(6, fileName);
            psql.setBoolean(7, simulationMode);
            psql.executeUpdate();
            isNewRow = false;
            isEdited = false;
            return true;
        }catch (SQLException sexx)
        { logger.error(sexx); return false; }
    }
	/**
	 * New rows are sent to insert; existing rows are rewritten in full, so every field, including
	 * nulls, replaces the stored value.
	 */
	public boolean update()
	{
		if (isNewRow)
		{
			return insert();
		}
		else
		{
		    try
		    {
				PreparedStatement psql = 
					Common.getConnection().prepareStatement(updateSQL);
	            // Placeholders are one lower than in insert because header_number moves to the
	            // end, bound as parameter 19.
	            psql.setTimestamp(1, loadTimestamp);
	            psql.setString(2, userID);
				psql.setString(3, instrumentID);
				psql.setLong(4, kitSequenceNumber);
	            psql.setString(5, fileName);
	            if (rowsInFile != null)
	                psql.setInt(6, rowsInFile.intValue());
	            else
	                psql.setNull(6,Types.INTEGER);
	            if (loadErrors != null)
	                psql.setInt(7, loadErrors.intValue());
	            else
	                psql.setNull(7,Types.INTEGER);
	            if (rowsProcessed != null)
	                psql.setInt(8, rowsProcessed.intValue());
	            else
	                psql.setNull(8,Types.INTEGER);
	            if (dataErrors != null)
	                psql.setInt(9, dataErrors.intValue());
	            else
	                psql.setNull(9,Types.INTEGER);
	            if (normalResults != null)
	                psql.setInt(10, normalResults.intValue());
	            else
	                psql.setNull(10,Types.INTEGER);
	            if (abnormalResults != null)
	                psql.setInt(11, abnormalResults.intValue());
	            else
	                psql.setNull(11,Types.INTEGER);
	            if (potentialOverwrites != null)
	                psql.setInt(12, potentialOverwrites.intValue());
	            else
	                psql.setNull(12,Types.INTEGER);
	            if (actualOverwrites != null)
	                psql.setInt(13, actualOverwrites.intValue());
	            else
	                psql.setNull(13,Types.INTEGER);
	            if (simulationMode != null)
	                psql.setBoolean(14, simulationMode.booleanValue());
	            else
	                psql.setNull(14, Types.BOOLEAN);
				// The QA fields are Integers auto-unboxed by setInt only after the null check.
				if (QARowsRead != null)
					psql.setInt(15, QARowsRead);
				else
					psql.setNull(15,Types.INTEGER);
	            if (QAReadErrors != null)
	                psql.setInt(16, QAReadErrors);
	            else
	                psql.setNull(16,Types.INTEGER);
	            if (QALoadErrors != null)
	                psql.setInt(17, QALoadErrors);
	            else
	                psql.setNull(17,Types.INTEGER);
				if (QARowsLoaded != null)
					psql.setInt(18, QARowsLoaded);
				else
					psql.setNull(18,Types.INTEGER);
				psql.setLong(19, sequenceNumber);
				// Returns true whatever the number of rows changed, including none.
				psql.executeUpdate();
				isEdited = false;
				return true;
		    }catch (SQLException sexx)
		    { logger.error(sexx); return false; }
		}
	}
	/**
	 * Positions follow selectSQL. The setters for columns 6 to 13 ignore null themselves; columns
	 * 14 to 18 are checked here, so a null leaves the field at its default of null. A null in
	 * positions 0 to 5 is refused by its setter and leaves that field unset.
	 */
	private void create(Vector currentRow)
	{
		setSequenceNumber((Number) currentRow.elementAt(0));
		setLoadTimestamp((Timestamp)
			currentRow.elementAt(1));
		setInstrumentID((String)currentRow.elementAt(2));
		setConsumableKitSequenceNumber((Number) currentRow.elementAt(3));
		setUserID((String) currentRow.elementAt(4));
		setFileName((String) currentRow.elementAt(5));
        setRowsInFile((Number) currentRow.elementAt(6));
        setLoadErrors((Number) currentRow.elementAt(7));
        setRowsProcessed((Number) currentRow.elementAt(8));
        setDataErrors((Number) currentRow.elementAt(9));
        setNormalResults((Number) currentRow.elementAt(10));
        setAbnormalResults((Number) currentRow.elementAt(11));
        setPotentialOverwrites((Number) currentRow.elementAt(12));
        setActualOverwrites((Number) currentRow.elementAt(13));
        if (currentRow.elementAt(14) != null)
            setSimulationRun((Boolean) currentRow.elementAt(14));
		if (currentRow.elementAt(15) != null)
			setQARowsRead((Number) currentRow.elementAt(15));
        if (currentRow.elementAt(16) != null)
			setQAReadErrors((Number) currentRow.elementAt(16));
        if (currentRow.elementAt(17) != null)
			setQALoadErrors((Number) currentRow.elementAt(17));
        if (currentRow.elementAt(18) != null)
			setQARowsLoaded((Number) currentRow.elementAt(18));
	}
	
	public String getUserID()
	{
		return this.userID;
	}
	
	/**
	 * Trims the value, so a padded char(10) value such as "ABC" followed by seven spaces is stored
	 * as "ABC"; null returns false and keeps the old value.
	 */
	public boolean setUserID(String value)
	{
		if (value != null)
		{
			this.userID = value.trim();
			return true;
		}
		else
			return false;
	}
	public String getInstrumentID()
	{
		return this.instrumentID;
	}
	
	/**
	 * Same trimming and null handling as setUserID.
	 */
	public boolean setInstrumentID(String value)
	{
		if (value != null)
		{
			this.instrumentID = value.trim();
			return true;
		}
		else
			return false;
	}
    public String getFileName()
    {
        return this.fileName;
    }
    
    /**
     * A null leaves the field unchanged but still returns true, unlike setUserID and
     * setInstrumentID.
     */
    public boolean setFileName(String value)
    {
        if (value != null)
        {
            this.fileName = value.trim();
            return true;
        }
        else
            return true;
    }
    public Integer getRowsInFile()
    {
        return this.rowsInFile;
    }
    
    /**
     * Every count setter follows this form: convert with intValue, skip null, and always return
     * true.
     */
    public boolean setRowsInFile(Number value)
    {
        if (value != null)
            this.rowsInFile = value.intValue();
        return true;
    }
    public Integer getLoadErrors()
    {
        return this.loadErrors;
    }
    
    public boolean setLoadErrors(Number value)
    {
        if (value != null)
            this.loadErrors = value.intValue();
        return true;
    }
    public Integer getRowsProcessed()
    {
        return this.rowsProcessed;
    }
    
    public boolean setRowsProcessed(Number value)
    {
    	if (value != null)
    		this.rowsProcessed = value.intValue();
    	return true;
    }
    public Integer getDataErrors()
    {
        return this.dataErrors;
    }
    
    public boolean setDataErrors(Number value)
    {
        if (value != null)
            this.dataErrors = value.intValue();
        return true;
    }
    public Integer getNormalResults()
    {
        return this.normalResults;
    }
    
    public boolean setNormalResults(Number value)
    {
        if (value != null)
            this.normalResults = value.intValue();
        return true;
    }
    public Integer getAbnormalResults()
    {
        return this.abnormalResults;
    }
    
    public boolean setAbnormalResults(Number value)
    {
        if (value != null)
            this.abnormalResults = value.intValue();
        return true;
    }
    public Integer getPotentialOverwrites()
    {
        return this.potentialOverwrites;
    }
    
    public boolean setPotentialOverwrites(Number value)
    {
        if (value != null)
            this.potentialOverwrites = value.intValue();
        return true;
    }    
    public Integer getActualOverwrites()
    {
        return this.actualOverwrites;
    }
    
    public boolean setActualOverwrites(Number value)
    {
        if (value != null)
            this.actualOverwrites = value.intValue();
        return true;
    }
	/**
	 * Private overload used by create and setColumn; a null is refused with false and the old
	 * number kept.
	 */
	private boolean setSequenceNumber(Number value)
	{
		if (value == null)
			return false;
		this.sequenceNumber = value.longValue();
		return true;
	}
    /**
     * A null is refused with false, so the kit number keeps its previous value.
     */
    public boolean setConsumableKitSequenceNumber(Number value)
    {
    	if (value == null)
    		return false;
    	this.kitSequenceNumber = value.longValue();
		return true;
    }
    public Long getConsumableKitSequenceNumber()
    {
    	return this.kitSequenceNumber;
    }
    /**
     * Queries ConsumableKit on every call; it gives null when there is no kit number or no kit
     * with that number.
     */
    public String getKitLotCode()
    {
        if (this.kitSequenceNumber != null)
        {
            ConsumableKit kit = ConsumableKit.selectByID(this.kitSequenceNumber);
            if (kit != null)
                return kit.getLotCode();
        }
        return null;
    }
	/**
	 * A null is refused with false and the previous timestamp kept.
	 */
	public boolean setLoadTimestamp(Timestamp ts)
	{
		if (ts == null)
			return false;
		else
			this.loadTimestamp = ts;
		return true;
	}
}
