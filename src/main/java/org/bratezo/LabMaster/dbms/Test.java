/*
 * Maps rows of the test table, keyed by test code plus sub type, to objects, and carries the
 * column metadata, table and index DDL that table views and setup code read. Static select methods
 * build SQL text, run it through one shared SQLWrapper on the main connection, and turn each
 * returned row vector into an object with create(). Instance methods hold trimmed field values and
 * run insert, update and delete as prepared statements on the main connection. When mirroring is
 * enabled and the main statement succeeds, they repeat the statement on the mirror connection. The
 * column order 0–10 is the same across columnNames, columnTypes, getColumn/setColumn, create and
 * the select and insert column lists.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/*
 * Lab Test table interface.
 */
public class Test
           implements Cloneable
{

	
	private static Logger logger = Logger.getLogger( Test.class.getName() );
	/**
	 * One wrapper instance is shared by every query in this class; each use sets the connection,
	 * runs the query, then reads getData, and that order must be kept because the data belongs to
	 * the last query run.
	 */
	private static SQLWrapper query = new SQLWrapper();
	private static boolean DEBUG = true;
	
	/**
	 * Every column reports false, so table views built on this metadata treat all cells as
	 * read-only.
	 */
	public static boolean isEditable( int column ) {
		return false;
	}
	
	/*
	 * Easy selection.
	 */
	public static ArrayList<Test> selectByQuery( String whereClause ) {
		return Test.selectByFilter( whereClause );
	}

	/**
	 * Set only by insert, when no header record can be found or created; nothing in this class
	 * clears it.
	 */
	private String lastErrorMessage = null;
	
	private String testID = null;
	private String subType = null;
	private String testName = null;
	/**
	 * Set by any setColumn call, even one with an out-of-range index, and read through isChanged.
	 */
	private boolean isRowChanged = false;
	/**
	 * Starts true for a fresh object; create() clears it, so every row loaded by a select reports
	 * false.
	 */
	private boolean isNew = true;

	
	/**
	 * Stored in min_norm/max_norm and shown as the "Min/Max Normal Val" columns.
	 */
	private Double minNormalValue = null;
	private Double maxNormalValue = null;
	
	/**
	 * Stored in min_range/max_range and shown as "Min/Max Possible Val", though their accessors
	 * are named Reference.
	 */
	private Double minRangeValue = null;
	private Double maxRangeValue = null;
	
	
	private String referenceRange = null;
	private Integer resultFormat = null;
	private String reportableTest = null;
	private String testGroupCode = null;	
	
	
	/**
	 * Eleven entries, indexed 0–10 in the same order as getColumn, setColumn, columnTypes and the
	 * select column list.
	 */
	private static String[] columnNames = { 
		"Test Code",
		"Sub Type",
		"Description",
		"Min Normal Val",
		"Max Normal Val",
		"Min Possible Val",
		"Max Possible Val",
		"Ref. Range",
		"Format Code",
		"Reportable",
		"Group Code",
		};
	
	/**
	 * getLookupColumnName returns columnNames at the same index, which works because these three
	 * entries match columnNames 0–2.
	 */
	private static String[] lookupColumns = {		// which are visible as the lookup column names.
											"Test Code",
											"Sub Type", 
											"Description",
											};	
		
	/**
	 * Parallel to columnNames: Double for the four decimal(10,4) columns and Integer for the
	 * smallint format code.
	 */
	private static Class[] columnTypes = { 
		String.class, 
		String.class, 
		String.class,
		Double.class,
		Double.class,
		Double.class,
		Double.class,
		
		String.class,
		Integer.class,
		String.class,
		String.class,
		};
	
	private static Class[] lookupColumnTypes = { String.class, String.class, String.class }; // all are String.
	
	public static int[] getLookupColumnWidths() {
		// One width per lookup column, in the same order as lookupColumns.
		int[] widths = { 70, 70, 220 };
		return widths;
	}
	
	public static int getLookupColumnCount() {
		return lookupColumns.length;
	}
	/**
	 * An index past 2 throws ArrayIndexOutOfBoundsException from the lookupColumns access before
	 * any name is returned.
	 */
	public static String getLookupColumnName( int column ) {
		if( lookupColumns[ column ] != null ) {
			return columnNames[ column ];	// use the full column name
		} 	else {
			return "";
		}
		
	}
	
	public static Class getLookupColumnClass( int column ) {	
		return lookupColumnTypes[ column ];
	}
	
	public static int getColumnCount() {
		return columnNames.length;
	}
	
	public static String[] getColumnNames() {
		return columnNames;
	}
	
	public static Class[] getColumnClasses() {
		return columnTypes;
	}
	
	/**
	 * A null entry would give an empty string; an index outside 0–10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getColumnName( int column ) {
		if( columnNames[ column ] != null ) {
			return columnNames[ column ];
		} 	else {
			return "";
		}
		
	}
	public static Class getColumnClass( int column ) {	
		return columnTypes[ column ];
	}
	
	/**
	 * Has no where clause, so callers append their own filter and ordering; its column order is
	 * what create() reads by position.
	 */
	private static String selectSQL = "select test_id,sub_type,t_name,min_norm,max_norm,min_range,max_range,ref_range,res_format,rep_test,group_code from test";
	private static String orderByClause = " order by test_id, sub_type";	// primary key by default.

	/**
	 * test_id, sub_type and t_name are declared not null, so rows read back always carry values
	 * for columns 0–2.
	 */
	private static String [] createTableSQL = { "create table test \n"
			+ "  ("
			+ "\ntest_id char(10) not null ,"
			+ "\nsub_type char(10) not null,"
			+ "\nt_name char(60) not null ,"
			+ "\nmin_norm decimal(10,4),"
			+ "\nmax_norm decimal(10,4),"
			+ "\nmin_range decimal(10,4),"
			+ "\nmax_range decimal(10,4),"
			+ "\nref_range char(25),"
			+ "\nres_format smallint,"
			+ "\nrep_test char(1),"
			+ "\ngroup_code char(10)"
			+ "\n  )\n",
			};
	/**
	 * The unique index allows only one row per test_id and sub_type pair, which is why select()
	 * expects at most one row.
	 */
	private static String [] createIndexSQL = {
			"create unique index test_ix1 on test (test_id,sub_type)", 
			};
	
	/**
	 * The eleven placeholders follow the parameter indexes 1–11 that doInsert binds.
	 */
	private static String insertSQL = "insert into test( test_id,sub_type,t_name,min_norm,max_norm,min_range,max_range,ref_range,res_format,rep_test,group_code ) values (? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? )";
	


	public static String[] getCreateTableSQL() {
		return Test.createTableSQL;
	}
		  
	public static String[] getCreateIndexSQL() {
		return Test.createIndexSQL;
	}
	
	public static String getInsertSQL() {
		return Test.insertSQL;
	}
	
	
	
	public static String getSelectSQL() {
		return selectSQL;
	}
	
	public static String getTableName() {
		return "TEST";
	}

	
	
	/**
	 * Any Number is converted to a Double, so an Integer 5 is stored as 5.0; null clears the
	 * value.
	 */
	public void setMinNormalValue( Number val ) {
		if( val == null ) {
			minNormalValue = null;
		} else {
			minNormalValue = new Double( val.doubleValue() );
		}
	}
	public Double getMinNormalValue() {
		return minNormalValue;
	}
	
	/**
	 * Gives the literal NULL or the Double text, e.g. 12.5 becomes "12.5". It is only used to
	 * build the SQL text that insert and update write to the debug log.
	 */
	private String getSQLMinNormalValue() {
		if( minNormalValue == null ) {
			return "NULL";
		} else {
			return minNormalValue.toString();
		}
	
	}
	
	
	public void setMaxNormalValue( Number val ) {
		if( val == null ) {
			maxNormalValue = null;
		} else {
			maxNormalValue = new Double( val.doubleValue() );
		}
	}
	public Double getMaxNormalValue() {
		return maxNormalValue;
	}
	
	private String getSQLMaxNormalValue() {
		if( maxNormalValue == null ) {
			return "NULL";
		} else {
			return maxNormalValue.toString();
		}
	
	}

	
	
	public void setMinReferenceValue( Number val ) {
		if( val == null ) {
			minRangeValue = null;
		} else {
			minRangeValue = new Double( val.doubleValue() );
		}
	}
	public Double getMinReferenceValue() {
		return minRangeValue;
	}
	
	private String getSQLMinReferenceValue() {
		if( minRangeValue == null ) {
			return "NULL";
		} else {
			return minRangeValue.toString();
		}
	
	}
	
	
	public void setMaxReferenceValue( Number val ) {
		if( val == null ) {
			maxRangeValue = null;
		} else {
			maxRangeValue = new Double( val.doubleValue() );
		}
	}
	public Double getMaxReferenceValue() {
		return maxRangeValue;
	}
	
	private String getSQLMaxReferenceValue() {
		if( maxRangeValue == null ) {
			return "NULL";
		} else {
			return maxRangeValue.toString();
		}
	
	}

	
	/**
	 * intValue truncates, so a value of 2.9 is stored as 2.
	 */
	public void setResultFormat( Number val ) {
		if( val == null ) {
			resultFormat = null;
		} else {
			resultFormat = new Integer( val.intValue() );
		}
	}
	public Integer getResultFormat() {
		return resultFormat;
	}
	
	private String getSQLResultFormat() {
		if( resultFormat == null ) {
			return "NULL";
		} else {
			return resultFormat.toString();
		}
	
	}
	
	
	
	/**
	 * Trimming happens on the way in. A blank string is stored as an empty string, which the
	 * getter then reports as null.
	 */
	public void setReferenceRange( String range ) {
		
		if( range == null ) {
			referenceRange = null;
		} else {
			referenceRange = range.trim();
		}
	}
	
	
	/**
	 * Blank reads back as null: "   " gives null and " 5-10 " gives "5-10".
	 */
	public String getReferenceRange() {
		
		if( referenceRange == null ) {
			return null;
		}
		if( referenceRange.trim().isEmpty() ) {
			return null;
		}
		return referenceRange.trim();
	}
	
	/**
	 * Wraps the trimmed value in single quotes, e.g. 5-10 becomes '5-10'; blank or null gives
	 * NULL.
	 */
	private String getSQLReferenceRange() {
		if( getReferenceRange() == null ) {
			return "NULL";
		} else {
			return "'" + getReferenceRange() + "'";
		}
	
	}
	

	
	/**
	 * The value is stored trimmed; the schema keeps rep_test as char(1).
	 */
	public void setReportableTest( String isReportable ) {
		
		if( isReportable == null ) {
			reportableTest = null;
		} else {
			reportableTest = isReportable.trim();
		}
	}
	
	
	public String getReportableTest() {
		
		if( reportableTest == null ) {
			return null;
		}
		if( reportableTest.trim().isEmpty() ) {
			return null;
		}
		return reportableTest.trim();
	}
	
	private String getSQLReportableTest() {
		if( getReportableTest() == null ) {
			return "NULL";
		} else {
			return "'" + getReportableTest() + "'";
		}
	
	}
	

	
	
	public void setTestGroupCode( String group ) {
		
		if( group == null ) {
			testGroupCode = null;
		} else {
			testGroupCode = group.trim();
		}
	}
	
	
	public String getTestGroupCode() {
		
		if( testGroupCode == null ) {
			return null;
		}
		if( testGroupCode.trim().isEmpty() ) {
			return null;
		}
		return testGroupCode.trim();
	}
	
	private String getSQLTestGroupCode() {
		if( getTestGroupCode() == null ) {
			return "NULL";
		} else {
			return "'" + getTestGroupCode() + "'";
		}
	
	}
	

	
	
	/**
	 * A blank test code reads back as null. Binding that null in doInsert would fail the not-null
	 * constraint.
	 */
	public String getTestCode() {
		if( testID == null ) {
			return null;
		}
		
		if( testID.trim().isEmpty() ) {
			return null;
		}
		
		return testID.trim();
	}
	
	
	private String getSQLTestCode() {
		return SQL_Encode( testID );
	}
	
	
	
	/**
	 * Unlike the other getters, a blank sub type comes back as an empty string rather than null;
	 * only a null field gives null.
	 */
	public String getSubType() {
		
		if( subType == null ) {
			return null;
		}
		
		return subType.trim();
	}
	
	
	private String getSQLSubType() {
		return SQL_Encode( subType );
	}
	
	
	
	
	
	
	
	/**
	 * A blank description reads back as null, matching the other text getters.
	 */
	public String getDescription() {
		
		if( testName == null ) return null;
		if( testName.trim().isEmpty() ) {
			return null;
		}
		
		return testName.trim();
		
	}
	
	
	private String getSQLDescription() {
		return SQL_Encode( testName );
	}
	
	
	
	
	
	// quoted, trimmed SQL literal, or NULL when blank
	
	private String SQL_Encode( String s ) {
		// Null and whitespace-only input both become NULL, so "" and "   " give the same SQL text.
		if( s == null ) {
			return "NULL";
		} else if( s.trim().length() == 0 ) {
			return "NULL";
		} else {
			return StringUtilities.quoteString( s.trim() );
		}
	}
	

	/**
	 * Returns every row ordered by the primary key columns.
	 */
	public static ArrayList<Test> selectAll() {
		

		String sql = selectSQL + orderByClause;
		return doSelect( sql );
	}
	
	

	/**
	 * The filter is appended directly after "from test", so it must start with a space and its own
	 * keyword, e.g. " where group_code = 'X'".
	 */
	public static ArrayList<Test> selectByFilter( String filter ) {
		
		String sql = selectSQL + filter + " order by test_id, sub_type";
		return doSelect( sql );
	}

	
	public static ArrayList<Test> selectByLookupFilter( String filter ) {
		
		// Turns a plain prefix into a LIKE pattern, e.g. "HB" becomes "HB%". A filter already
		// ending in % is left alone, and a null or blank filter is passed on unchanged.
		if( ( filter != null ) &&
			( ! filter.trim().isEmpty() ) &&
			( ! filter.trim().endsWith( "%" ) ) )
		{
			filter = filter.trim() + "%";
		}
		
		String sql = selectSQL + " where test_id like " + StringUtilities.quoteString( filter ) + " order by test_id, sub_type";
		return doSelect( sql );

	}

	
	public static ArrayList<Test> selectByTestCode( String testCode ) {
		// The code is trimmed before quoting, so a null argument throws NullPointerException.
		// Results are ordered by sub_type only, since test_id is fixed.
		String sql = selectSQL + " where test_id = " + StringUtilities.quoteString( testCode.trim() ) + " order by sub_type";
		return doSelect( sql );
	}
	
	public static ArrayList<Test> selectByTestCode( Test test ) {
		// Uses getTestCode, which turns a blank code into null before quoting. No ordering is
		// applied here, unlike the String overload.
		String sql = selectSQL + " where test_id = " + StringUtilities.quoteString( test.getTestCode() );
		return doSelect( sql );
	}
	
	// return sub_type list for a given test code.
	public static ArrayList<String> selectSubTypesForTestCode( Test test ) {
		return selectSubTypesForTestCode( test.getTestCode() );
		
	}
	
	/**
	 * Trims each sub type because char(10) values come back space-padded. Returns an empty list,
	 * never null, when the wrapper gives no data.
	 */
	public static ArrayList<String> selectSubTypesForTestCode( String testCode ) {
		ArrayList<String> items = new ArrayList<String>();
		String sql = "select sub_type from test where test_id = " + StringUtilities.quoteString( testCode ) + " order by sub_type";

    	logger.debug( "executing '" + sql + "'" );
    	
    	query.setConnection( Common.getConnection() );
		query.executeQuery( sql );
		Vector<?> dataSet = (Vector<?>) query.getData();
		 
		if( dataSet != null ) {
			for( int i=0; i < dataSet.size(); i++ ) { 
				Vector<?> currentRow = (Vector<?>)dataSet.elementAt( i );
				String subType = (String) currentRow.get( 0 );
				items.add( subType.trim() );
			}
		}
		
		return items;
	}
	
	
	/**
	 * Each row vector goes through create() in selectSQL column order, so any caller must select
	 * the columns in that order. A null data set gives an empty list.
	 */
	private static ArrayList<Test> doSelect( String sql ) {
		ArrayList<Test> items = new ArrayList<Test>();
		
		logger.debug( "doSelect: executing '" + sql + "'" );
		
		query.setConnection( Common.getConnection() );
		query.executeQuery( sql );
			
		Vector<?> dataSet = (Vector<?>) query.getData();
		
		if( dataSet != null ) {
			logger.trace( "doSelect: fetched " + dataSet.size() + " rows from database" );
			
			for( int i=0; i < dataSet.size(); i++ ) { 
				
				Vector<?> currentRow = (Vector<?>)dataSet.elementAt( i );
				
				Test row = new Test(); 
				
				row.create( currentRow );	// load the data from the vector
				
				items.add( row );
				
			}
		}
		logger.trace( "doSelect: created " + items.size() + " rows from database" );
		return items;
	}
	
	/**
	 * Returns null only when select() reports false; otherwise the object carries whatever
	 * select() loaded.
	 */
	public static Test selectOne( String test, String subtype ) {
		Test t = new Test();
		
		if( t.select( test, subtype ) ) {
			return t;
		}
		return null;
	}
	
	
	/**
	 * Sets the trimmed keys first, because select() builds its where clause from them; a null
	 * argument throws NullPointerException in the setters.
	 */
	public boolean select( String test, String subtype ) {
		
		this.setTestCode( test );
		this.setSubType( subtype );
		return this.select();
	}
	
	public boolean select() {
		
		// Quoting and NULL for blank keys come from SQL_Encode. The column list repeats
		// selectSQL's order so create() reads it correctly.
		String sql = "select test_id,sub_type,t_name , min_norm,max_norm,min_range,max_range,ref_range,res_format,rep_test,group_code from test where test_id = " + getSQLTestCode() + " and sub_type = " + getSQLSubType();
		query.setConnection( Common.getConnection() );
		query.executeQuery( sql );
		Vector<?> resultSet = (Vector<?>) query.getData();
		
		// Returns false only when the wrapper gives no data set.
		if( resultSet == null ) {
			return false;
		} 
		
		for( int i=0; i < resultSet.size(); i++ ) { // there can be only one.
			
			Vector<?> row = (Vector<?>) resultSet.elementAt( i );
			// Each row overwrites all fields through create(); the unique index keeps this to at
			// most one row.
			create( row );
			isNew = false; // no longer a new record.	
		}
		
		return true;
	}
	
	

	
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
	

	/**
	 * The header record for the test code must exist before the test row is inserted, so it is
	 * looked up first and created if absent.
	 */
	public boolean insert() {
		
		// make sure there is a test in TEST_HEADER table.
		
		
		TestHeader th = TestHeader.selectByPrimaryKey( this.getTestCode() );
		
		if( th == null ) {
			
			// A new header gets the test code and description. If its insert fails, the error
			// message is recorded and the test row is not attempted.
			th = new TestHeader();
			th.setTestID( this.getTestCode() );
			th.setDescription( this.getDescription() );
			boolean OK = th.insert();
			if( ! OK ) { 
				lastErrorMessage = "Failed to find or create TEST_HEADER record with key '" + this.getTestCode() + "'";
				return false;
			}
		}
		
		try {
			
			// This literal SQL is built only for the debug log; the row is actually written
			// through the prepared insertSQL below.
			String sql = "insert into test( test_id,sub_type,t_name,min_norm,max_norm,min_range,max_range,ref_range,res_format,rep_test,group_code ) values (" 
						+ getSQLTestCode() + " , " 
						+ getSQLSubType() + " , "
						+ getSQLDescription() + " , "
						+ getSQLMinNormalValue() + " , "
						+ getSQLMaxNormalValue() + " , " 
						+ getSQLMinReferenceValue() + " , " 
						+ getSQLMaxReferenceValue() + " , " 
						+ getSQLReferenceRange() + " , "
						+ getSQLResultFormat() + " , " 
						+ getSQLReportableTest() + " , " 
						+ getSQLTestGroupCode() 
						+ " )";
			
			logger.debug( "Executing '" + sql + "'" );
			
			PreparedStatement psql = Common.getConnection().prepareStatement( Test.getInsertSQL() );
			// The mirror insert runs only after the main insert returns true, and its own result
			// is not checked.
			boolean insertOK = doInsert( psql, true );	// main insert.
			if( insertOK && Common.isDataMirroringEnabled() ) {
				
				PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( Test.getInsertSQL() );  // mirror insert
				doInsert( mirrorSQL, false );
				mirrorSQL.close();

			}
			psql.close();
			
			return insertOK;
			
		} catch( SQLException ex ) {
			// Catches SQLException thrown by prepareStatement or close; such a failure returns
			// false.
			logger.error( ex, ex );
		}
		return false;
	}
	

	/**
	 * Binds fields to the 1-based insertSQL parameters in column order, then executes. isMaster
	 * picks whether failures also show a dialog or are only logged.
	 */
	private boolean doInsert( PreparedStatement psql, boolean isMaster ) {
		
		try {
			
			psql.setString( 1, getTestCode() );
			
			psql.setString( 2, getSubType() );
			psql.setString( 3, getDescription() );
			
			// Null numbers need setNull, because passing a null Double to setDouble would unbox it
			// and throw NullPointerException.
			if( getMinNormalValue() != null ) {
				psql.setDouble( 4, getMinNormalValue() );
			} else {
				psql.setNull( 4, java.sql.Types.DOUBLE );
			}
			
			if( getMaxNormalValue() != null ) {
				psql.setDouble( 5, getMaxNormalValue() );
			} else {
				psql.setNull( 5, java.sql.Types.DOUBLE );
			}
			
			if( getMinReferenceValue() != null ) {
				psql.setDouble( 6, getMinReferenceValue() );
			} else {
				psql.setNull( 6, java.sql.Types.DOUBLE );
			}
			
			if( getMaxReferenceValue() != null ) {
				psql.setDouble( 7, getMaxReferenceValue() );
			} else {
				psql.setNull( 7, java.sql.Types.DOUBLE );
			}
		
			psql.setString( 8, getReferenceRange() );
			
			if( getResultFormat() != null ) {
				psql.setDouble( 9, getResultFormat() );
			} else {
				psql.setNull( 9, java.sql.Types.INTEGER );
			}
		
			psql.setString( 10, getReportableTest() );
			psql.setString( 11, getTestGroupCode() );
			
			
			int affectedRows = psql.executeUpdate();
			
			// Reports a row count other than one: a dialog plus a log entry on the master
			// connection, only a log entry on the mirror.
			if( affectedRows != 1 ) {
				if( isMaster ) {
					Common.showMessage( "Insert Failure", "Insert of test " + getTestCode() + " sub type" + getSubType() + " failed. See log." );
					logger.error( "Master Test Insert failed - no error diagnostics available." );
				} else {
					logger.error( "Mirror Test Insert failed - no error diagnostics available." );
				}
			}
			return true;
			
		} catch ( SQLException ex ) {
			if( isMaster ) {
				Common.showMessage( "Insert Failure", "Insert of test " + getTestCode() + " sub type" + getSubType() + " failed with error " + ex.getMessage() );
				logger.error( "Master Insert", ex );
			} else {
				logger.error( "Mirror Insert", ex );
			}
			return false;
			
		} 
	}
	
	
	/**
	 * Only the non-key columns are written; the row is matched by test_id and sub_type, so
	 * changing the keys needs a delete and an insert.
	 */
	public boolean update() {
		
		try {

			// Literal SQL built only for the debug log; the prepared updateSQL below is what runs.
			String sql = "update test set t_name = " 
					+ getSQLDescription() + " , " 
					+ "min_norm = " + getSQLMinNormalValue() + " , " 
					+ "max_norm = " + getSQLMaxNormalValue() + " , " 
					+ "min_range = " + getSQLMinReferenceValue() + " , " 
					+ "max_range = " + getSQLMaxReferenceValue() + " , " 
					+ "ref_range = " + getSQLReferenceRange() + " , " 
					+ "res_format = " + getSQLResultFormat() + " , " 
					+ "rep_test = " + getSQLReportableTest() + " , " 
					+ "group_code =" + getSQLTestGroupCode() 
					+ " where test_id = " + getSQLTestCode()
					+ " and sub_type = " + getSQLSubType()
					;
					
			String updateSQL = "update test set t_name = ? , min_norm = ? , max_norm = ? , min_range = ? , max_range = ? , ref_range = ? , res_format = ? , rep_test = ? , group_code = ? where test_id = ? and sub_type = ?";
			logger.debug( "update: sql is '" + sql + "'" );
			
			
			PreparedStatement psql = Common.getConnection().prepareStatement( updateSQL );
			
			// The mirror update is attempted only when the main update reports success.
			boolean updateOK = doUpdate( psql, true );	// main update
			if( updateOK && Common.isDataMirroringEnabled() ) {
				
				PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( updateSQL );  // mirror update
				doUpdate( mirrorSQL, false );
				mirrorSQL.close();

			}
			psql.close();
			
			return updateOK;
			
		} catch( SQLException ex ) {
			logger.error( ex, ex );
			return false;
		}
	}
	
	
	/**
	 * Parameters 1–9 are the new values and 10–11 the where-clause keys, matching the order in
	 * updateSQL.
	 */
	private boolean doUpdate( PreparedStatement psql, boolean isMaster ) {
		
		try
		{	
			// "update test set t_name = ? , min_norm = ? , max_norm = ? , min_range = ? , max_range = ? , ref_range = ? , res_format = ? , rep_test = ? , group_code = ? where test_id = ? and sub_type = ?";
					
			psql.setString( 1, getDescription() );
	
		
			if( getMinNormalValue() != null ) {
				psql.setDouble( 2, getMinNormalValue() );
			} else {
				psql.setNull( 2, java.sql.Types.DOUBLE );
			}
			
			if( getMaxNormalValue() != null ) {
				psql.setDouble( 3, getMaxNormalValue() );
			} else {
				psql.setNull( 3, java.sql.Types.DOUBLE );
			}
			
			if( getMinReferenceValue() != null ) {
				psql.setDouble( 4, getMinReferenceValue() );
			} else {
				psql.setNull( 4, java.sql.Types.DOUBLE );
			}
			
			if( getMaxReferenceValue() != null ) {
				psql.setDouble( 5, getMaxReferenceValue() );
			} else {
				psql.setNull( 5, java.sql.Types.DOUBLE );
			}
		
			psql.setString( 6, getReferenceRange() );
			
			if( getResultFormat() != null ) {
				psql.setDouble( 7, getResultFormat() );
			} else {
				psql.setNull( 7, java.sql.Types.INTEGER );
			}
		
			psql.setString( 8, getReportableTest() );
			psql.setString( 9, getTestGroupCode() );
			
			psql.setString( 10, getTestCode() );	// where
			psql.setString( 11, getSubType() );		// and

			int affectedRows = psql.executeUpdate();
			
			// A count other than one returns false. For example, a key that is not in the table
			// updates 0 rows, so update() skips the mirror.
			if( affectedRows != 1 ) {
				
				if( isMaster ) {
					Common.showMessage( "Update Failure", "Update of test " + getTestCode() + " sub type" + getSubType() + " failed. See log." );
				} 
				logger.error( "Mirror sample update failed - no error diagnostics available." );
				return false;
			}
			return true;
		
		} catch ( SQLException ex ) {
			if( isMaster ) {
				Common.showMessage( "Update Failure", "Update of test " + getTestCode() + " sub type" + getSubType() + " failed with error " + ex.getMessage() );
			} 
			logger.error( ex, ex );
		} 
		return false;
	}

	
	/**
	 * Removes the row matched by the current test code and sub type, then repeats the delete on
	 * the mirror.
	 */
	public boolean delete() {
		
		try {

			
			// Text for the debug log only; deleteSQL with bound keys is what executes.
			String sql = "delete from test where test_id = " 
					+ "'" + getTestCode() + "'"
					+ " and sub_type  = " + "'" + getSubType() + "'"
					;
					
			String deleteSQL = "delete from test where test_id = ? and sub_type  = ?";
			logger.debug( "delete: sql is '" + sql + "'" );
			
			PreparedStatement psql = Common.getConnection().prepareStatement( deleteSQL );
			
			// The mirror delete follows only when the main delete returns true.
			boolean deleteOK = doDelete( psql, true );	// main delete
			if( deleteOK && Common.isDataMirroringEnabled() ) {
				
				PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( deleteSQL );  // mirror delete.
				doDelete( mirrorSQL, false );
				mirrorSQL.close();

			}
			psql.close();
			
			return deleteOK;
			
		} catch( SQLException ex ) {
			logger.error( ex, ex );
			return false;
		}
	}
	
	
	/**
	 * Binds the two key parameters and executes. A row count other than one is reported; an
	 * SQLException returns false.
	 */
	private boolean doDelete( PreparedStatement psql, boolean isMaster ) {
		
		try
		{	
			// "delete from test where test_id = ? and sub_type  = ?";
					
			psql.setString( 1, getTestCode() );	// where
			psql.setString( 2, getSubType() );		// and

			int affectedRows = psql.executeUpdate();
			
			if( affectedRows != 1 ) {
				
				if( isMaster ) {
					Common.showMessage( "Deletion Failure", "deletion of test " + getTestCode() + " sub type" + getSubType() + " failed. See log." );
				} 
				logger.error( "Mirror sample delete failed - no error diagnostics available." );
			}
			return true;
		
		} catch ( SQLException ex ) {
			if( isMaster ) {
				Common.showMessage( "Deletion Failure", "deletion of test " + getTestCode() + " sub type" + getSubType() + " failed with error " + ex.getMessage() );
			} 
			logger.error( ex, ex );
		} 
		return false;
	}

	
	
	public void setTestCode( String code ) {
		// trim() on a null argument throws NullPointerException, so create() depends on columns
		// 0–2 being non-null, which the not-null schema columns provide.
		testID = code.trim();
	}

	public void setSubType( String subCode ) {
		subType = subCode.trim();
	}
	
	public void setDescription( String desc ) {
		testName = desc.trim();
	}


	/**
	 * Maps the shared column index to its getter; any index outside 0–10 gives null.
	 */
	public Object getColumn( int col ) {
		
		if( col == 0 ) {
			return getTestCode();
			
		} else if( col == 1 ) {
			return getSubType();
			
		} else if( col == 2 ) {
			return getDescription();
			
		} else if( col == 3 ) {
			return getMinNormalValue();
			
		} else if( col == 4 ) {
			return getMaxNormalValue();
			
		} else if( col == 5 ) {
			return getMinReferenceValue();
			
		} else if( col == 6 ) {
			return getMaxReferenceValue();
			
		} else if( col == 7 ) {
			return getReferenceRange();
			
		} else if( col == 8 ) {
			return getResultFormat();
			
		} else if( col == 9 ) {
			return getReportableTest();
			
		} else if( col == 10 ) {
			return getTestGroupCode();
			
		} 
			return null;
	}
	
	
	/**
	 * Casts obj to the type the column expects, so a wrong type throws ClassCastException; an
	 * out-of-range index is only logged.
	 */
	public void setColumn( Object obj, int col ) {
		
		if( col == 0 ) {
			setTestCode( (String) obj );
			
		} else if( col == 1 ) {
			setSubType( (String) obj );
			
		} else if( col == 2 ) {
			setDescription( (String) obj );
			
		} else if( col == 3 ) {
			setMinNormalValue( (Number) obj );
			
		} else if( col == 4 ) {
			setMaxNormalValue( (Number) obj );
			
		} else if( col == 5 ) {
			setMinReferenceValue( (Number) obj );
			
		} else if( col == 6 ) {
			setMaxReferenceValue( (Number) obj );
			
		} else if( col == 7 ) {
			setReferenceRange( (String) obj );
			
		} else if( col == 8 ) {
			setResultFormat( (Number) obj );
			
		} else if( col == 9 ) {
			setReportableTest( (String) obj );
			
		} else if( col == 10 ) {
			setTestGroupCode( (String) obj );
			
		} else {
			logger.error( "setColumn: column " + col + " is out of range!" );
		}
		
		// Set after the dispatch for every index, including the logged out-of-range case.
		isRowChanged = true;
		
	}
	
	
	
	
	public boolean isChanged() {
		return isRowChanged;
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	
	// create fields in object from a vector, e.g. read from db.
	
	public void create( Vector currentRow ) {
		
		// Reads by position in selectSQL order. Numeric columns are cast to Number, so any numeric
		// type the wrapper returns is converted by the setters.
		setTestCode( (String)currentRow.elementAt( 0 ) );
		setSubType( (String)currentRow.elementAt( 1 ) );
		setDescription( (String)currentRow.elementAt( 2 ) );
		
		setMinNormalValue( (Number)currentRow.elementAt( 3 ) );
		setMaxNormalValue( (Number)currentRow.elementAt( 4 ) );
		setMinReferenceValue( (Number)currentRow.elementAt( 5 ) );
		setMaxReferenceValue( (Number)currentRow.elementAt( 6 ) );
		
		setReferenceRange( (String)currentRow.elementAt( 7 ) );
		setResultFormat( (Number)currentRow.elementAt( 8 ) );
		setReportableTest( (String)currentRow.elementAt( 9 ) );
		setTestGroupCode( (String)currentRow.elementAt( 10 ) );
		
		isNew = false;	// it came from the db and so cannot be new.

	
	}
	
	
	/**
	 * Object.clone copies field references. String, Double and Integer are immutable, so a clone
	 * shares no changeable state with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}
