/*
 * Loads lab results from the all_results or reportable_results views and exposes each one column
 * by column for table models. Each select method joins a fixed column list, a view name, a filter
 * or an encoded patient id, and a fixed ordering. doSelect runs that SQL through a shared static
 * SQLWrapper on the connection from Common and turns each returned row vector into an object via
 * create. Positions in selectSQL, columnNames, columnClass, create and getColumn must match one
 * for one. The report arrays pick a ten-column subset in a different order, which getReportColumn
 * mirrors.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class SampleResults {

	/**
	 * One wrapper is shared by every instance and every select; doSelect sets its connection again
	 * before each query.
	 */
	private static SQLWrapper query = new SQLWrapper();
	private static boolean DEBUG = true;

	private String patientID = null;
	private String sampleID = null;
	private String testID = null;
	private String subType = null;
	private Date workDate = null;
	private String rangeFlag = null;
	private Double result = null;
	private String clinCode = null;
	private String commentText = null;
	private String doctorID = null;
	private String hospitalID = null;
	private Date collected = null;
	private Date recieved = null;
	private Date reported = null;
	private String condition = null;
	private String hadMilk = null;

	/**
	 * The order of columns here fixes each value's index in a row vector, which create reads by
	 * position. A new column means updating columnNames, columnClass, create and getColumn
	 * together. There is no from clause here, because callers append one of the table strings.
	 */
	private static String selectSQL =
		"select source_id, sample_id, test_id, sub_type, work_date, "
			+ "range_flag, result, clin_code, r_text, collect_id, locn_id, "
			+ "collected, recieved, reported, condn, had_milk";

	private static String[] columnNames =
		{
			"Patient ID",
			"Sample ID",
			"Test ID",
			"S/Type",
			"Work Date",
			"Flag",
			"Result",
			"Code",
			"Description",
			"Doctor",
			"Hospital",
			"Collected",
			"Received",
			"Reported",
			"Condn",
			"Had Milk" };

	/**
	 * Picks ten of the sixteen columns in a new order. For example, report column 1 is
	 * columnNames[2] ("Test ID") and report column 3 is columnNames[1] ("Sample ID").
	 * getReportColumn must return fields in this same order.
	 */
	private static String[] reportColumnNames =
		{
			columnNames[0],
			columnNames[2],
			columnNames[3],
			columnNames[1],
			columnNames[11],
			columnNames[12],
			columnNames[5],
			columnNames[6],
			columnNames[7],
			columnNames[8] };

	/**
	 * Classes follow the columnNames order: index 4 and 11 to 13 are Date, 6 is Double, and the
	 * rest are String, matching the casts in create.
	 */
	private static Class[] columnClass =
		{
			String.class,
			String.class,
			String.class,
			String.class,
			Date.class,
			String.class,
			Double.class,
			String.class,
			String.class,
			String.class,
			String.class,
			Date.class,
			Date.class,
			Date.class,
			String.class,
			String.class };

	/**
	 * Uses the same index selection as reportColumnNames, so a report column's name and class stay
	 * paired.
	 */
	private static Class[] reportColumnClass =
		{
			columnClass[0],
			columnClass[2],
			columnClass[3],
			columnClass[1],
			columnClass[11],
			columnClass[12],
			columnClass[5],
			columnClass[6],
			columnClass[7],
			columnClass[8] };

	/**
	 * There is no bounds check, so an index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public static Class getColumnClass(int column) {
		return columnClass[column];
	}

	public static int getColumnCount() {
		return columnNames.length;
	};

	public static String getColumnName(int column) {
		return columnNames[column];
	};

	public static Class getReportColumnClass(int column) {
		return reportColumnClass[column];
	}

	public static int getReportColumnCount() {
		return reportColumnNames.length;
	};

	public static String getReportColumnName(int column) {
		return reportColumnNames[column];
	};

	private static String allResultsTable = " from all_results";
	private static String reportableResultsTable = " from reportable_results";

	/**
	 * Newest received first, with test id and then sample id breaking ties.
	 */
	private static String orderByClause = " order by recieved DESC,test_id,sample_id";

	public static ArrayList<SampleResults> selectByPatientID(String id) {
		// SQLEncode trims, quotes and doubles quotes in the id. A null or blank id gives
		// "source_id = NULL", which in SQL matches no row, so the list comes back empty.
		String sql = selectSQL + allResultsTable + " where source_id = " + SQLEncode(id) + orderByClause;
		return doSelect(sql);
	}

	/**
	 * Returns a set of all SampleResults - valid or not, reported or not!
	 */

	public static ArrayList<SampleResults> selectAllByFilter(String filter) {
		// The filter is appended verbatim and not encoded. It must be empty or start with a space
		// and a full where clause, such as " where test_id = 'X'".
		String sql = selectSQL + allResultsTable + filter + orderByClause;
		if (DEBUG) System.out.println("Executing " + sql);
		return doSelect(sql);
	}

	/**
	 * Returns a set of SampleResults for results that can be reported
	 */

	public static ArrayList<SampleResults> selectReportableByFilter(String filter) {
		// Same shape as selectAllByFilter, but reads the reportable_results view.
		String sql = selectSQL + reportableResultsTable + filter + orderByClause;
		if (DEBUG) System.out.println("Executing " + sql);
		return doSelect(sql);
	}

	public static ArrayList<SampleResults> selectByFilter(String filter) {
		// Builds the same statement over all_results as selectAllByFilter does.
		String sql = selectSQL + allResultsTable + filter + orderByClause;
		if (DEBUG) System.out.println("Executing " + sql);
		return doSelect(sql);
	}

	/**
	 * Never returns null: an empty list comes back when getData gives null or no rows.
	 */
	private static ArrayList<SampleResults> doSelect(String sql) {

		ArrayList<SampleResults> items = new ArrayList<SampleResults>();

		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
				// Each row vector holds the sixteen values in selectSQL order.
				Vector currentRow = (Vector) dataSet.elementAt(i);
				SampleResults row = new SampleResults();
				row.create(currentRow);
				items.add(row);
			}
		}

		return items;
	}

	public Object getReportColumn(int columnIndex) {
		// Report indices run from 0 to 9; any other index returns null instead of throwing.
		if (columnIndex == 0)
			return patientID;
		else if (columnIndex == 1)
			return testID;
		else if (columnIndex == 2)
			return subType;
		else if (columnIndex == 3)
			return sampleID;
		else if (columnIndex == 4)
			return collected;
		else if (columnIndex == 5)
			return recieved;
		else if (columnIndex == 6)
			return rangeFlag;
		else if (columnIndex == 7)
			return result;
		else if (columnIndex == 8)
			return clinCode;
		else if (columnIndex == 9) return commentText;
		return null;
	}

	public Object getColumn(int columnIndex) {
		// Indices run from 0 to 15 in columnNames order; any other index returns null.
		if (columnIndex == 0)
			return patientID;
		else if (columnIndex == 1)
			return sampleID;
		else if (columnIndex == 2)
			return testID;
		else if (columnIndex == 3)
			return subType;
		else if (columnIndex == 4)
			return workDate;
		else if (columnIndex == 5)
			return rangeFlag;
		else if (columnIndex == 6)
			return result;
		else if (columnIndex == 7)
			return clinCode;
		else if (columnIndex == 8)
			return commentText;
		else if (columnIndex == 9)
			return doctorID;
		else if (columnIndex == 10)
			return hospitalID;
		else if (columnIndex == 11)
			return collected;
		else if (columnIndex == 12)
			return recieved;
		else if (columnIndex == 13)
			return reported;
		else if (columnIndex == 14)
			return condition;
		else if (columnIndex == 15) return hadMilk;
		return null;
	}

	private void create(Vector currentRow) {
		// The casts assume text columns arrive as String and date columns as java.util.Date or a
		// subclass such as java.sql.Timestamp. Any other type throws ClassCastException.
		patientID = ((String) currentRow.elementAt(0));
		sampleID = ((String) currentRow.elementAt(1));
		testID = ((String) currentRow.elementAt(2));
		subType = ((String) currentRow.elementAt(3));
		workDate = (Date) currentRow.elementAt(4);
		rangeFlag = ((String) currentRow.elementAt(5));
		// Any Number, for example a BigDecimal of 5.25, becomes the Double 5.25. A non-numeric
		// non-null value leaves result at its initial null.
		Object val = currentRow.elementAt(6);
		if (val == null)
			result = null;
		else if (val instanceof Number) result = new Double(((Number) currentRow.elementAt(6)).doubleValue());

		clinCode = ((String) currentRow.elementAt(7));
		commentText = ((String) currentRow.elementAt(8));
		doctorID = ((String) currentRow.elementAt(9));
		hospitalID = ((String) currentRow.elementAt(10));
		collected = (Date) currentRow.elementAt(11);
		recieved = (Date) currentRow.elementAt(12);
		reported = (Date) currentRow.elementAt(13);
		condition = ((String) currentRow.elementAt(14));
		hadMilk = ((String) currentRow.elementAt(15));

	}

	public String hadMilk() {
		return hadMilk;
	}

	public String getSampleCondition() {
		return condition;
	}

	public Date getReportedDate() {
		return reported;
	}

	public Date getReceivedDate() {
		return recieved;
	}

	public Date getCollectedDate() {
		return collected;
	}

	public String getHospitalID() {
		return hospitalID;
	}

	public String getDoctorID() {
		return doctorID;
	}

	public String getCommentText() {
		return commentText;
	}

	public String getClinCode() {
		return clinCode;
	}

	public Double getResult() {
		return result;
	}

	public String getRangeFlag() {
		return rangeFlag;
	}

	public String getSubType() {
		return subType;
	}

	public Date getWorkDate() {
		return workDate;
	}

	public String getPatientID() {
		return patientID;
	}

	public String getSampleID() {
		return sampleID;
	}

	public String getTestID() {
		return testID;
	}

	/**
	 * Takes in a String value which it then converts to a value suitable
	 * for storing in the database. This means putting "'" at the start and
	 * the end of the string and doubling any embedded quotes. It also means
	 * handling null strings.
	 * 
	 * @param s A String.
	 * @return A String that is formatted correctly for SQL.
	 */

	private static String SQLEncode(String s) {

		// Example trace: "  O'Brien " is trimmed to "O'Brien", its quote is doubled, and the
		// result is returned as 'O''Brien'. A whitespace-only string gives the bare word NULL with
		// no quotes.
		if (s == null || s.trim().length() == 0) // Handle NULLS or zero length
													// strings
			return ("NULL");

		s = s.trim().replace("'", "''");

		return ("'" + s + "'");

	}

}
