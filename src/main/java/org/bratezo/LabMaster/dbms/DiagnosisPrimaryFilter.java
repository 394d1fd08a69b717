/*
 * Maps rows of the diagnosis_primary_filter table to objects and back. The static select methods
 * build SQL and pass it to doSelect, which runs it through one shared static SQLWrapper and turns
 * each result row into an object via create. Instance methods validate the fields and then insert,
 * update or delete the matching row, with isNewRow deciding whether update inserts. Static column
 * metadata and getColumn expose the seven columns in one fixed order for table display. The
 * success and calculated-value fields hold in-memory results that no SQL statement reads or
 * writes.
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

public class DiagnosisPrimaryFilter implements Cloneable
{
	/** Return the widths of the table columns */
	protected static int[] getColumnWidths()
	{
		// A new array is built on each call, so a caller may change it without affecting later
		// calls.
		int[] columnWidths =
		{ 60, 60, 60 };
		return columnWidths;
	}

	/**
	 * The lookup variants delegate to the full column set, so a lookup view shows the same seven
	 * columns.
	 */
	protected static int getLookupColumnCount()
	{
		return DiagnosisPrimaryFilter.getColumnCount();
	}

	protected static String getLookupColumnName(int column)
	{
		return DiagnosisPrimaryFilter.getColumnName(column);
	}

	protected static Class getLookupColumnClass(int column)
	{
		return DiagnosisPrimaryFilter.getColumnClass(column);
	}

	/**
	 * Set by the constructor and cleared by create or a successful insert; update reads it to
	 * choose between INSERT and UPDATE.
	 */
	private boolean isNewRow = false;
	/**
	 * These two fields and calculatedValue are never bound to any statement, so they are lost when
	 * a row is reloaded.
	 */
	private Boolean success = false;
	private Double calculatedValue = 0.0;
	private static final Logger logger = Logger.getLogger(DiagnosisPrimaryFilter.class.getName());
	private String lastErrorMessage = null;

	/**
	 * Like every select here, this returns null rather than an empty list when no rows match, so
	 * callers must check for null.
	 */
	public static ArrayList<DiagnosisPrimaryFilter> selectSetByDiagnosisHeader(DiagnosisHeader masterDiagnosis)
	{
		return selectByDiagnosisCode(masterDiagnosis.getDiagnosisCode());
	}

	public static ArrayList<DiagnosisPrimaryFilter> selectByDiagnosisCode(String code)
	{
		String sql = "select diagnosis_code, sub_code, test_id, comparator, comparison_value, followup_test_group, threshold_score from diagnosis_primary_filter where diagnosis_code = "
				+ StringUtilities.quoteString(code)
				+ " order by sub_code";
		return doSelect(sql);
	}

	public static DiagnosisPrimaryFilter selectByDiagnosis(Diagnosis diag)
	{
		return selectByPrimaryKey(diag.getDiagnosisCode(), diag.getSubCode());
	}

	public static DiagnosisPrimaryFilter selectByDiagnosisCodeAndSubCode(String code, String subCode)
	{
		return selectByPrimaryKey(code, subCode);
	}

	/**
	 * A row is returned only when exactly one matches; zero rows (doSelect gives null) and two or
	 * more rows both give null.
	 */
	public static DiagnosisPrimaryFilter selectByPrimaryKey(String code, String subCode)
	{
		String sql = "select diagnosis_code, sub_code, test_id, comparator, comparison_value, followup_test_group, threshold_score from diagnosis_primary_filter where diagnosis_code = "
				+ StringUtilities.quoteString(code)
				+ " and sub_code = " + StringUtilities.quoteString(subCode);
		ArrayList<DiagnosisPrimaryFilter> set = doSelect(sql);
		if (set == null)
		{
			return null;
		}

		if (set.size() == 1)
		{
			return set.get(0);
		}
		return null;
	}

	public static ArrayList<DiagnosisPrimaryFilter> selectAll()
	{
		String sql = "select diagnosis_code, sub_code, test_id, comparator, comparison_value, followup_test_group, threshold_score from diagnosis_primary_filter order by diagnosis_code, sub_code";
		return doSelect(sql);
	}

	/**
	 * The shared static query has its connection reset on each call, and each row's values must
	 * arrive in the select list's column order, because create reads them by position.
	 */
	private static ArrayList<DiagnosisPrimaryFilter> doSelect(String sql)
	{
		ArrayList<DiagnosisPrimaryFilter> set = new ArrayList<DiagnosisPrimaryFilter>();

		query.setConnection(Common.getConnection());
		query.executeQuery(sql);

		Vector dataSet = query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++)
			{
				Vector currentRow = (Vector) dataSet.elementAt(i);
				DiagnosisPrimaryFilter row = new DiagnosisPrimaryFilter();
				row.create(currentRow);
				set.add(row);
			}
		}

		// For example, a code with no filter rows yields an empty loop and then null here, not an
		// empty list.
		if (set.size() > 0)
		{
			return set;
		}

		return null;
	}
	private String diagnosisCode = null;
	private String subCode = null;
	private String testID = null;
	private String comparator;
	private Double comparisonValue;
	private String followupGroup;
	private Integer thresholdScore;
	// SQL Statements
	protected static SQLWrapper query = new SQLWrapper();
	private final boolean DEBUG = true;
	/**
	 * Same column list as the select methods, without a where or order clause.
	 */
	private static final String selectSQL = "select diagnosis_code, sub_code, test_id, comparator, comparison_value, followup_test_group, threshold_score from diagnosis_primary_filter";
	private static final String insertSQL = "insert into diagnosis_primary_filter"
			+ "( diagnosis_code, sub_code, test_id, comparator, comparison_value, followup_test_group, threshold_score)"
			+ " values" + " (?,?,?,?,?,?,?)";
	private static final String updateSQL = "update diagnosis_primary_filter set "
			+ " test_id = ?, comparator = ?, comparison_value = ?, followup_test_group = ?, threshold_score = ?"
			+ " where diagnosis_code = ? and sub_code = ?";
	private static final String defaultSortOrder = " order by diagnosis_code, sub_code";

	/**
	 * An index at or past the seven names gives null, while a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getColumnName(int column)
	{
		if (column >= columnNames.length)
		{
			return null;
		}
		if (columnNames[column] != null)
		{
			return columnNames[column];
		}
		return null;
	}
	private static final String[] columnNames =
	{ "Diagnosis Code", "Sub Code", "Test ID", "Comparator", "Value", "Followup Group", "Threshold Score" };
	private static final Class[] columnTypes =
	{ String.class, String.class, String.class, String.class, Double.class, String.class, Integer.class };

	/**
	 * There is no bounds check here, so an index outside 0..6 throws instead of returning null.
	 */
	public static Class getColumnClass(int column)
	{
		return columnTypes[column];
	}

	public static int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * A freshly built object counts as unsaved, so its first update call performs an insert.
	 */
	public DiagnosisPrimaryFilter()
	{
		isNewRow = true;
	}

	public static String getInsertSQL()
	{
		return insertSQL;
	}

	public static String getSelectSQL()
	{
		return selectSQL;
	}

	public static String getDefaultSortOrder()
	{
		return defaultSortOrder;
	}

	// diagnosis code
	public void setDiagnosisCode(String code)
	{
		this.diagnosisCode = code;
	}

	public String getDiagnosisCode()
	{
		return diagnosisCode.trim();
	}

	// test code
	public void setTestID(String desc)
	{
		this.testID = desc;
	}

	public String getTestID()
	{
		if (testID == null)
		{
			return null;
		}

		return testID.trim();
	}

	// comparator
	public void setComparator(String desc)
	{
		this.comparator = desc;
	}

	public String getComparator()
	{
		if (comparator == null)
		{
			return null;
		}

		return comparator.trim();
	}

	// FollowupGroup
	public void setFollowupGroup(String desc)
	{
		this.followupGroup = desc;
	}

	public String getFollowupGroup()
	{
		if (followupGroup == null)
		{
			return null;
		}

		return followupGroup.trim();
	}

	// comparison value
	public void setComparisonValue(Number val)
	{
		// Any Number is stored as a Double, e.g. an Integer 5 from the driver becomes 5.0, which
		// lets create pass the raw column value.
		if (val != null)
		{
			this.comparisonValue = val.doubleValue();
		}
		else
		{
			this.comparisonValue = null;
		}
	}

	public Double getComparisonValue()
	{
		return comparisonValue;
	}

	// threshold score
	public void setThresholdScore(Integer score)
	{
		this.thresholdScore = score;
	}

	public Integer getThresholdScore()
	{
		return this.thresholdScore;
	}

	// sub code
	public void setSubCode(String code)
	{
		this.subCode = code;
	}

	/**
	 * Unlike the other string getters, a null sub code comes back as an empty string.
	 */
	public String getSubCode()
	{
		if (subCode == null)
		{
			return "";
		}

		return subCode.trim();
	}

	public boolean delete()
	{
		// The key uses the stored, untrimmed field values, not the trimmed getter results.
		String sql = "delete from diagnosis_primary_filter where diagnosis_code = " + StringUtilities.quoteString(diagnosisCode) + " and sub_code = " + StringUtilities.quoteString(subCode);
		return Common.executeSQL(sql);
	}

	/**
	 * Index 6 must hold an Integer and index 4 a Number, or the casts throw ClassCastException.
	 */
	public void create(Vector currentRow)
	{
		this.setDiagnosisCode((String) currentRow.elementAt(0));
		this.setSubCode((String) currentRow.elementAt(1));
		this.setTestID((String) currentRow.elementAt(2));
		this.setComparator((String)currentRow.elementAt(3));
		this.setComparisonValue((Number)currentRow.elementAt(4));
		this.setFollowupGroup((String) currentRow.elementAt(5));
		this.setThresholdScore((Integer) currentRow.elementAt(6));
		// Marking the row as loaded makes a later update issue an UPDATE keyed on these values.
		isNewRow = false;
	}

	public String getLastErrorMessage()
	{
		return lastErrorMessage;
	}

	/**
	 * Checks stop at the first null field and record its message; followupGroup is not checked and
	 * may be null.
	 */
	private boolean validateData()
	{
		if (this.diagnosisCode == null)
		{
			lastErrorMessage = "Diagnosis Code can not be null";
			return false;
		}

		if (this.subCode == null)
		{
			lastErrorMessage = "Sub Code can not be null";
			return false;
		}

		if (this.testID == null)
		{
			lastErrorMessage = "Test Code can not be null";
			return false;
		}

		if (this.comparator == null)
		{
			lastErrorMessage = "Comparator can not be null";
			return false;
		}

		if (this.comparisonValue == null)
		{
			lastErrorMessage = "Comparison value can not be null";
			return false;
		}

		if (this.thresholdScore == null)
		{
			lastErrorMessage = "Threshold score can not be null";
			return false;
		}

		return true;
	}

	public boolean insert()
	{
		// Validation must come first because setDouble and setInt unbox comparisonValue and
		// thresholdScore, which would throw NullPointerException when null.
		if (!validateData()) return false;

		try
		{
			PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
			int i = 1;

			// Bind order follows the column list in insertSQL, one index per placeholder from 1 to
			// 7.
			psql.setString(i++, diagnosisCode);
			psql.setString(i++, subCode);
			psql.setString(i++, testID);
			psql.setString(i++, comparator);
			psql.setDouble(i++, comparisonValue);
			psql.setString(i++, followupGroup);
			psql.setInt(i++, thresholdScore);

			psql.executeUpdate();
			isNewRow = false;
			// A success clears any message left by an earlier failed attempt.
			lastErrorMessage = null;
			psql.close();
			return true;
		}
		catch (SQLException sexx)
		{
			logger.error(sexx);
			lastErrorMessage = "Unable to create Diagnosis PrimaryFilter record - " + sexx.getMessage();
			return false;
		}
	}

	/** Update record in table.
	 *	@return boolean - success of operation
	 */
	public boolean update()
	{
		// An object never loaded or inserted goes through insert, which does its own validation.
		if (isNewRow)
		{
			return insert();
		}

		if (!validateData()) return false;

		try
		{
			PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);

			int i = 1;
			psql.setString(i++, testID);
			psql.setString(i++, comparator);
			psql.setDouble(i++, comparisonValue);
			psql.setString(i++, followupGroup);
			psql.setInt(i++, thresholdScore);

			// The key values are bound last because placeholders 6 and 7 sit in the where clause
			// after the five set columns.
			psql.setString(i++, diagnosisCode);
			psql.setString(i++, subCode);

			psql.executeUpdate();
			lastErrorMessage = null;
			psql.close();
			return true;
		}
		catch (SQLException sexx)
		{
			logger.error(sexx);
			lastErrorMessage = "Unable to update Diagnosis PrimaryFilter record - " + sexx.getMessage();
			return false;
		}
	}

	/** Get value of the specified column of object.
	 *	@param	col - column number (0..getColumnCount()-1)
	 *	@return Object - the value
	 */
	public Object getColumn(int col)
	{
		// Indices match columnNames and columnTypes; values are returned untrimmed, unlike the
		// getters.
		if (col == 0) return diagnosisCode;
		if (col == 1) return subCode;
		if (col == 2) return testID;
		if (col == 3) return comparator;
		if (col == 4) return comparisonValue;
		if (col == 5) return followupGroup;
		if (col == 6) return thresholdScore;

		return null;
	} // end getColumn

	public void setSuccessStatus(Boolean passedTest)
	{
		this.success = passedTest;
	}

	public Boolean getSuccessStatus()
	{
		return this.success;
	}

	public void setCalculatedValue(Double val)
	{
		this.calculatedValue = val;
	}

	public Double getCalculatedValue()
	{
		return this.calculatedValue;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same String and wrapper
	 * instances, which are immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
// end of DiagnosisPrimaryFilter class
