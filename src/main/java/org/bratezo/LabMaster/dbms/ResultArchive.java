/*
 * Maps one row of the result_archive table, keyed by test ID, sub type, sample ID and work date,
 * to an editable object that a table view can read and write by column index. Rows come in through
 * select, selectByPrimaryKey or selectByFilter, which run literal SQL through one shared static
 * SQLWrapper and copy each returned row vector into fields via create. Writes use prepared
 * statements against the main connection first. When data mirroring is on, the same statement is
 * repeated on the mirror connection only after the main write succeeded, and the mirror's outcome
 * never changes the value returned. Setters reached through setColumn or the Object overloads mark
 * the row edited, and update does nothing until that flag is set.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.util.SQLWrapper;

/**
 * Holds one archived result: four key fields, the patient ID (stored in the source_id column) and
 * the range flag, numeric result, clinical comment code and entering user, plus flags that steer
 * update.
 */
public class ResultArchive implements Cloneable {

	private static Logger logger = Logger.getLogger(ResultArchive.class.getName());

	/**
	 * Removes every archive row for the sample, whatever its test, sub type or date. Returns false
	 * if preparing either statement throws, or if the main delete fails; the mirror delete's
	 * result is ignored.
	 */
	public static boolean deleteDataForSample(Sample currentSample) {

		try {
			String sql;
			// This literal SQL text is built only for the debug log; the statement that runs is
			// prepSQL with the sample ID bound as a parameter.
			sql = "delete from result_archive where sample_id = '" + currentSample.getSampleID() + "'";
			final String prepSQL = "delete from result_archive where sample_id = ?";
			logger.debug("deleteDataForSample: executing '" + sql + "'");
			PreparedStatement psql = Common.getConnection().prepareStatement(prepSQL);
			boolean updateOK = doDeleteForSample(currentSample, psql, true);
			// The mirror is touched only after the main delete reports success, so a failure on
			// the main database never reaches the mirror.
			if (updateOK && Common.isDataMirroringEnabled()) {
				PreparedStatement mirrorUpdate = Common.getMirrorConnection().prepareStatement(prepSQL);
				doDeleteForSample(currentSample, mirrorUpdate, false);
				mirrorUpdate.close();
			}
			psql.close();
			return updateOK;
		} catch (SQLException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * Binds the sample ID into the single placeholder and runs the delete. isMaster only picks the
	 * "Master" or "Mirror" prefix for the error log.
	 */
	private static boolean doDeleteForSample(Sample currentSample, PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, currentSample.getSampleID());
			int affectedRows = psql.executeUpdate();
			logger.debug(" - deleted " + affectedRows + " rows for sample " + currentSample.getSampleID());
			// Any row count counts as success, including zero when the sample had no archived
			// results; only an SQLException gives false.
			return true;
		} catch (SQLException ex) {
			String message = "Delete Error For Result: \n" + ex.getMessage() + "\n"
					+ "Please report this to your internal support person along with\n"
					+ "full details of the result data you were trying to delete - \n" + "Critical key fields are: \n"
					+ "Sample ID - " + currentSample.getSampleID() + "\n";
			if (isMaster) {
				logger.error("Master " + message);
			} else {
				logger.error("Mirror " + message);
			}
			return false;
		}
	}

	private Exception lastException = null;

	/**
	 * Builds a row holding only the four key values and lets select fill in the rest. Returns null
	 * only when select returns false.
	 */
	public static ResultArchive selectByPrimaryKey(String testID, String testSubType, String sampleID, Date runDate) {

		ResultArchive row = new ResultArchive();
		row.setTestCode(testID);
		row.setSubType(testSubType);
		row.setWorkDate(runDate);
		row.setSampleID(sampleID);
		// select returns true whenever the wrapper yields a non-null data vector, even an empty
		// one. In that case the row comes back holding just the key fields set above.
		if (row.select()) {
			return row;
		}
		return null;
	}

	/**
	 * isEdited gates update: it is set by setColumn and the Object-typed setters, cleared after a
	 * successful main update, and can be forced with setEdited.
	 */
	private boolean isEdited = false;
	private boolean isLoadedFromDatabase = false;
	/**
	 * These numbers count from 1 and match the column positions in getSelectSQL's select list (for
	 * example PATIENT_ID 5 is source_id), so they fit the ordinal "order by" that setRowOrder
	 * builds. getColumn and setColumn count from 0 instead.
	 */
	public static int SAMPLE_ID = 1;
	public static int TEST_ID = 2;
	public static int SUB_TYPE = 3;
	public static int WORK_DATE = 4;
	public static int PATIENT_ID = 5;
	public static int RANGE_FLAG = 6;
	public static int RESULT = 7;
	public static int CLIN_CODE = 8;
	public static int DATA_ENTRY_PERSON = 9;
	/**
	 * One wrapper shared by every instance and static call; each query first resets its connection
	 * to Common.getConnection() and then reads its data back from the same object.
	 */
	private static SQLWrapper query = new SQLWrapper();
	private static boolean DEBUG = true;
	private String sampleID = null;
	private String testID = null;
	private String testSubType = null;
	private Date workDate = null;
	private String patientID = null;
	private String rangeFlag = null;
	private Double result = null;
	private String clinicalCommentCode = null;
	private String dataEntryPerson = null;
	private ClinicalComment clinicalComment = null;

	public static String getUpdateSQL() {
		return "update result_archive set " + " source_id  = ?, range_flag = ?, result = ?, clin_code = ?, enteredby = ?"
				+ " where " + " test_id = ? and " + " sub_type = ? and " + " sample_id = ? and " + " work_date = ?";
	}

	public static String getDeleteSQL() {
		return "delete from result_archive " + " where " + " test_id = ? and " + " sub_type = ? and "
				+ " sample_id = ? and " + " work_date = ?";
	}

	/**
	 * source_id holds the patient ID. The result is decimal(10,4), so at most six digits before
	 * the point and four after are stored.
	 */
	private static String[] createTableSQL = {
			"create table result_archive \n" + "  (\n" + "sample_id char(10) not null ,\n" + "test_id char(10) not null ,\n"
					+ "sub_type char(10) not null ,\n" + "work_date date not null ,\n" + "source_id char(10) not null ,\n"
					+ "range_flag char(2),\n" + "result decimal(10,4),\n" + "clin_code char(10),\n" + "enteredby char(20)\n"
					+ "  )\n" };

	/**
	 * res_ix1 is unique on the four key columns used in every update, delete and select by key.
	 * That is why those paths expect exactly one affected row.
	 */
	private static String[] createIndexSQL = {
			"create index res_ix2 on result_archive " + "(sample_id)",
			"create unique index res_ix1 on result_archive " + "(test_id,sub_type,sample_id,work_date)",
			"create index res_ix4 on result_archive " + "(source_id)",
			"create index res_ix3 on result_archive " + "(test_id,work_date)" };

	/**
	 * Default ordering is by the first selected column, sample_id. The value is static, so
	 * setRowOrder changes it for every later selectByFilter call that passes no explicit order.
	 */
	private static String sortOrder = " order by 1";

	public static String getTableName() {
		return "RESULT_ARCHIVE";
	}

	public static String[] getCreateTableSQL() {
		return createTableSQL;
	}

	public static String[] getCreateIndexSQL() {
		return createIndexSQL;
	}

	/**
	 * The placeholder order here is the order doInsert binds its nine values: sample, test, sub
	 * type, work date, patient, range flag, result, comment code, entered-by.
	 */
	public static String getInsertSQL() {
		return "insert into result_archive" + " ( sample_id , test_id , sub_type , work_date , source_id , range_flag , result , clin_code , enteredby ) "
				+ "values" + " (? , ? , ? , ? , ? , ? , ? , ? , ?)";
	}

	/**
	 * The text ends right after the table name, so any filter appended to it has to supply its own
	 * "where" clause.
	 */
	public static String getSelectSQL() {
		return "select " + " sample_id , test_id , sub_type , work_date , source_id , range_flag , result , clin_code , enteredby "
				+ " from result_archive\n";
	}

	public static String getDefaultSortOrder() {
		return " order by sample_id, test_id, sub_type, work_date";
	}

	public static String getSampleSortOrder() {
		return " order by sample_id";
	}

	/**
	 * Display headers for the table view, indexed 0 to 8 in the same order getColumn and setColumn
	 * use.
	 */
	private static String[] columnNames = { "Sample ID", "Test ID", "Sub Type", "Work Date", "Patient ID", "Range Flag",
			"Result", "Clin Code", "Entered By" };
	/**
	 * The Date entry is java.sql.Date, as imported, and the Result column is Double to match
	 * getResult.
	 */
	private static Class[] columnTypes = { String.class, String.class, String.class, Date.class, String.class,
			String.class, Double.class, String.class, String.class };

	public static String[] getColumnNames() {
		return columnNames;
	}

	public static Class[] getColumnClasses() {
		return columnTypes;
	}

	/**
	 * Indexes the array directly, so a column outside 0 to 8 throws instead of returning the empty
	 * string.
	 */
	public static String getColumnName(int column) {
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

	public static String getRowOrder() {
		return sortOrder;
	}

	/**
	 * Builds an ordinal order clause from select-list positions. For example {2, 4} gives " order
	 * by 2 , 4", sorting by test_id and then work_date.
	 */
	public static void setRowOrder(int[] order) {
		sortOrder = " order by ";
		for (int i = 0; i < order.length; i++) {
			if (i > 0) {
				sortOrder += " , ";
			}
			sortOrder += order[i];
		}
	}

	/**
	 * Index 0 to 8 maps to the field in header order. Any other index gives null. The string
	 * getters return trimmed values.
	 */
	public Object getColumn(int col) {
		if (col == 0) {
			return getSampleID();
		} else if (col == 1) {
			return getTestCode();
		} else if (col == 2) {
			return getSubType();
		} else if (col == 3) {
			return getWorkDate();
		} else if (col == 4) {
			return getPatientID();
		} else if (col == 5) {
			return getRangeFlag();
		} else if (col == 6) {
			return getResult();
		} else if (col == 7) {
			return getClinicalCommentCode();
		} else if (col == 8) {
			return getDataEntryPerson();
		}
		return null;
	}

	/**
	 * Casts the value to the field's type, so a wrong type throws ClassCastException. That
	 * exception is rethrown and isEdited stays unchanged. Column 6 takes any Number, and column 7
	 * goes through the comment-code lookup, whose false result is ignored here.
	 */
	public void setColumn(int col, Object value) throws Exception {
		try {
			if (col == 0) {
				setSampleID((String) value);
			} else if (col == 1) {
				setTestCode((String) value);
			} else if (col == 2) {
				setSubType((String) value);
			} else if (col == 3) {
				setWorkDate((Date) value);
			} else if (col == 4) {
				setPatientID((String) value);
			} else if (col == 5) {
				setRangeFlag((String) value);
			} else if (col == 6) {
				setResult((Number) value);
			} else if (col == 7) {
				setClinicalCommentCode((String) value);
			} else if (col == 8) {
				setDataEntryPerson((String) value);
			}
			// Reached for any column index, including ones outside 0 to 8, which change no field.
			isEdited = true;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Values from char columns come back space-padded, so the getters trim before returning. The
	 * raw stored value is kept as is.
	 */
	public String getTestCode() {
		if (testID == null) {
			return null;
		}
		return testID.trim();
	}

	/**
	 * The getSQL helpers format each field as a literal for the SQL text used in debug logs,
	 * select and updateBySampleRange.
	 */
	private String getSQLTestCode() {
		return SQL_Encode(testID);
	}

	public String getSubType() {
		if (testSubType == null) {
			return null;
		}
		return testSubType.trim();
	}

	private String getSQLSubType() {
		return SQL_Encode(testSubType);
	}

	public String getSampleID() {
		if (sampleID != null) {
			return sampleID.trim();
		}
		return null;
	}

	private String getSQLSampleID() {
		return SQL_Encode(sampleID);
	}

	public String getPatientID() {
		if (patientID != null) {
			return patientID.trim();
		}
		return null;
	}

	private String getSQLPatientID() {
		return SQL_Encode(patientID);
	}

	public Date getWorkDate() {
		return workDate;
	}

	/**
	 * Formatting of the date literal is left to Common.getSQLDate.
	 */
	private String getSQLWorkDate() {
		return Common.getSQLDate(workDate);
	}

	public String getRangeFlag() {
		if (rangeFlag != null) {
			return rangeFlag.trim();
		}
		return null;
	}

	private String getSQLRangeFlag() {
		return SQL_Encode(rangeFlag);
	}

	public Double getResult() {
		return result;
	}

	/**
	 * Gives the unquoted keyword NULL or the Double's text, for example 12.5 becomes "12.5".
	 */
	private String getSQLResult() {
		if (result == null) {
			return "NULL";
		}
		return result.toString();
	}

	public String getClinicalCommentCode() {
		if (clinicalCommentCode != null) {
			return clinicalCommentCode.trim();
		}
		return null;
	}

	private String getSQLClinicalCommentCode() {
		return SQL_Encode(clinicalCommentCode);
	}

	/**
	 * With no stored person, the current database user from Common stands in. Inserts therefore
	 * record whoever is logged in.
	 */
	public String getDataEntryPerson() {
		if (dataEntryPerson != null) {
			return dataEntryPerson.trim();
		}
		return Common.getDBMSUser();
	}

	private String getSQLDataEntryPerson() {
		return SQL_Encode(getDataEntryPerson());
	}

	/**
	 * Only a String reaches the lookup. Any other type, including null (which is not an instance
	 * of String), returns false without clearing the code. isEdited is set only when the change is
	 * accepted.
	 */
	public boolean setClinicalCommentCode(Object value) {
		if (value instanceof String) {
			boolean ok = setClinicalCommentCode((String) value);
			if (ok) {
				isEdited = true;
			}
			return ok;
		}
		return false;
	}

	/**
	 * Compares the current code with the new one case by case. Null or blank clears both code and
	 * comment. A new non-blank code is kept only if ClinicalComment finds it; otherwise the old
	 * code stays and false is returned. commentCodeChanged is raised on a real change but not when
	 * a null code is cleared again.
	 */
	public boolean setClinicalCommentCode(String code) {
		if (clinicalCommentCode == null && code == null) {
			clinicalCommentCode = null;
			clinicalComment = null;
			return true;
		} else if (clinicalCommentCode != null && code == null) {
			clinicalCommentCode = null;
			clinicalComment = null;
			return true;
		} else if (clinicalCommentCode == null && code != null) {
			if (code.trim().isEmpty()) {
				clinicalCommentCode = null;
				clinicalComment = null;
				return true;
			}
			clinicalComment = ClinicalComment.selectByCommentCode(code.trim());
			if (clinicalComment != null) {
				clinicalCommentCode = code.trim();
				commentCodeChanged = true;
				return true;
			}
			return false;
		} else if (clinicalCommentCode != null && code != null) {
			if (clinicalCommentCode.trim().isEmpty() && code.trim().isEmpty()) {
				clinicalCommentCode = null;
				clinicalComment = null;
				return true;
			} else if (clinicalCommentCode.trim().equalsIgnoreCase(code.trim())) {
				return true;
			} else if (code.trim().isEmpty()) {
				clinicalCommentCode = null;
				clinicalComment = null;
				commentCodeChanged = true;
				return true;
			} else {
				clinicalComment = ClinicalComment.selectByCommentCode(code.trim());
				if (clinicalComment != null) {
					clinicalCommentCode = code.trim();
					commentCodeChanged = true;
					return true;
				}
			}
			return false;
		} else {
			logger.error("setClinicalCommentCode: logic block missing!");
		}
		return false;
	}

	/**
	 * Sets the comment object on its own. clinicalCommentCode is not changed to match.
	 */
	public boolean setClinicalComment(ClinicalComment comment) {
		clinicalComment = comment;
		return true;
	}

	public ClinicalComment getClinicalComment() {
		return clinicalComment;
	}

	public String getClinicalCommentDescription() {
		if (clinicalComment != null) {
			return clinicalComment.getShortDescription();
		}
		return null;
	}

	public void setDataEntryPerson(String code) {
		dataEntryPerson = code;
	}

	public void setPatientID(String code) {
		patientID = code;
	}

	/**
	 * Null clears the flag and a String is stored as given. Either case marks the row edited.
	 * Other types return false and change nothing.
	 */
	public boolean setRangeFlag(Object code) {
		if (code == null) {
			rangeFlag = null;
			isEdited = true;
			return true;
		} else if (code instanceof String) {
			setRangeFlag((String) code);
			isEdited = true;
			return true;
		}
		return false;
	}

	public void setRangeFlag(String code) {
		rangeFlag = code;
	}

	/**
	 * Accepts null or any Number, such as an Integer 5 stored as 5.0, and marks the row edited.
	 * Other types return false and change nothing.
	 */
	public boolean setResult(Object value) {
		if (value == null) {
			result = null;
			isEdited = true;
			return true;
		}
		if (value instanceof Number) {
			setResult((Number) value);
			isEdited = true;
			return true;
		}
		return false;
	}

	public void setResult(Double res) {
		result = res;
	}

	/**
	 * Widens any Number to a Double through doubleValue, so a BigDecimal from the database may
	 * lose precision beyond what a double holds.
	 */
	public void setResult(Number res) {
		if (res == null) {
			result = null;
		} else {
			result = new Double(res.doubleValue());
		}
	}

	public void setSampleID(String code) {
		sampleID = code;
	}

	public void setSubType(String code) {
		testSubType = code;
	}

	public void setTestCode(String code) {
		testID = code;
	}

	public void setWorkDate(Date code) {
		workDate = code;
	}

	public void setEdited(boolean editStatus) {
		isEdited = editStatus;
	}

	/**
	 * When true, failures in doInsert, doUpdate and doDelete are logged instead of shown as
	 * dialogs on the main database.
	 */
	private boolean suppressErrorMessages = false;

	public void setErrorMessagesSuppressed(boolean b) {
		suppressErrorMessages = b;
	}

	public Exception getLastException() {
		return lastException;
	}

	/**
	 * Returns the main insert's outcome; the mirror insert runs only if that succeeded and a
	 * mirror connection exists. An SQLException while preparing either statement gives false.
	 */
	public boolean insert() {

		// This literal text is only for the debug log; the insert itself binds values into
		// getInsertSQL's placeholders.
		String sql = "insert into result_archive" + " ( sample_id , test_id , sub_type , work_date , source_id , range_flag , "
				+ "result , clin_code , enteredby ) " + "values" + " (" + getSQLSampleID() + " , " + getSQLTestCode() + " , "
				+ getSQLSubType() + " , " + getSQLWorkDate() + " , " + getSQLPatientID() + " , " + getSQLRangeFlag() + " , "
				+ getSQLResult() + " , " + getSQLClinicalCommentCode() + " , " + getSQLDataEntryPerson() + ")";

		logger.debug("insert: executing '" + sql + "'");
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(getInsertSQL());
			boolean insertOK = doInsert(psql, true);
			if (insertOK && Common.isDataMirroringEnabled()) {
				Connection mirrorConn = Common.getMirrorConnection();
				if (mirrorConn != null) {
					PreparedStatement mirrorsql = mirrorConn.prepareStatement(getInsertSQL());
					doInsert(mirrorsql, false);
					mirrorsql.close();
				}
			}
			psql.close();
			return insertOK;

		} catch (SQLException sexx) {
			logger.error(sexx);
			return false;
		}
	}

	/**
	 * Binds all nine columns in getInsertSQL's order and runs the statement. Any completed
	 * executeUpdate returns true.
	 */
	private boolean doInsert(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, getSampleID());
			psql.setString(2, getTestCode());
			psql.setString(3, getSubType());
			psql.setDate(4, getWorkDate());
			psql.setString(5, getPatientID());
			// Strings go through the trimming getters, so padding is not written and blank strings
			// are bound as empty strings rather than NULL.
			psql.setString(6, getRangeFlag());
			// A missing result is bound as a typed SQL NULL because setDouble takes only a
			// primitive.
			if (getResult() != null) {
				psql.setDouble(7, getResult().doubleValue());
			} else {
				psql.setNull(7, Types.DOUBLE);
			}
			psql.setString(8, getClinicalCommentCode());
			psql.setString(9, getDataEntryPerson());

			int rowsAffected = psql.executeUpdate();
			if (rowsAffected == 1) {
				return true;
			} else {
				// bad: we have inserted 0 or >1 rows
			}
			return true;
		} catch (NullPointerException nex) {
			if (isMaster) {
				Common.showMessage("Insert Error For Result", nex.getMessage());
				logger.error(
						"Master insert attempt on Result with ID " + getPatientID() + " generated null pointer exception - " + nex.getMessage());
				logger.error(nex);
			} else {
				logger.error(
						"Mirror insert attempt on Result with ID " + getPatientID() + " generated null pointer exception - " + nex.getMessage());
				logger.error(nex);
			}
			return false;
		} catch (SQLException ex) {
			String message = "";
			LabMasterException lme = new LabMasterException(ex);
			// A duplicate of the four-column unique key gets a short "already exists" message.
			// Other SQL errors get the full report and are logged here.
			if (lme.isPrimaryKeyViolation()) {
				message = "Your Result row already exists in the database.\n" + "Critical key fields are: \n" + "Sample ID - "
						+ getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n" + "Sub Type - " + getSubType() + "\n"
						+ "Work Date - " + getWorkDate();
			} else {
				message = "Insert Error For Result: \n" + ex.getMessage() + "\n"
						+ "Please report this to your internal support person along with\n"
						+ "full details of the result data you were trying to insert - \n" + "Critical key fields are: \n"
						+ "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n" + "Sub Type - "
						+ getSubType() + "\n" + "Work Date - " + getWorkDate();
				logger.error(ex);
			}
			// When the main database shows the dialog, the message text is not also logged with
			// the Master prefix. Otherwise it is logged with the side's prefix and the exception.
			if (!suppressErrorMessages && isMaster) {
				Common.showMessage("Insert Failure", message);
			} else if (isMaster) {
				logger.error("Master " + message, ex);
			} else {
				logger.error("Mirror " + message, ex);
			}
			return false;
		}
	}

	private boolean commentCodeChanged = false;

	/**
	 * Skips the database entirely and reports success when nothing was edited. Only a successful
	 * main update clears isEdited and commentCodeChanged, so a failed one can be retried.
	 */
	public boolean update() {
		try {
			if (!isEdited) {
				return true;
			}
			// Built for the debug log only; doUpdate binds the same values into getUpdateSQL.
			String sql = "update result_archive set " + "range_flag = " + getSQLRangeFlag() + " , "
					+ "result = " + getSQLResult() + " , " + "clin_code = " + getSQLClinicalCommentCode() + " , "
					+ "enteredBy = " + "'" + Common.getDBMSUser() + "'"
					+ " where " + "test_id = " + getSQLTestCode() + " and " + "sub_type  = " + getSQLSubType()
					+ " and " + "sample_id = " + getSQLSampleID() + " and " + "work_date = " + getSQLWorkDate();
			logger.debug("update: executing '" + sql + "'");
			PreparedStatement psql = Common.getConnection().prepareStatement(getUpdateSQL());
			boolean updateOK = doUpdate(psql, true);
			// The mirror result is ignored, so a mirror failure still clears the edit flags here.
			if (updateOK) {
				if (Common.isDataMirroringEnabled()) {
					PreparedStatement mirrorUpdate = Common.getMirrorConnection().prepareStatement(getUpdateSQL());
					doUpdate(mirrorUpdate, false);
					mirrorUpdate.close();
				}

				isEdited = false;
				if (commentCodeChanged) {

				}
				commentCodeChanged = false;
				psql.close();
				return true;
			}
			psql.close();
			return updateOK;
		} catch (SQLException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * Sets patient, range flag, result, comment code and the current database user, then matches
	 * the four key columns. Exactly one affected row gives true, and any other count or exception
	 * gives false.
	 */
	private boolean doUpdate(PreparedStatement psql, boolean isMaster) {

		try {
			psql.setString(1, getPatientID());
			psql.setString(2, getRangeFlag());
			if (getResult() != null) {
				psql.setDouble(3, getResult().doubleValue());
			} else {
				psql.setNull(3, Types.DOUBLE);
			}
			psql.setString(4, getClinicalCommentCode());
			// entered-by is always the current database user here, not the dataEntryPerson field.
			psql.setString(5, Common.getDBMSUser());
			psql.setString(6, getTestCode());
			psql.setString(7, getSubType());
			psql.setString(8, getSampleID());
			psql.setDate(9, getWorkDate());

			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				// great - only one row updated as it should be
				return true;
			} else if (affectedRows == 0) {
				String message = "Result update for \n" + "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode()
						+ "\n" + "Sub Type - " + getSubType() + "\n" + "Work Date - " + getWorkDate()
						+ "altered NO rows - this is incorrect.";
				if (!suppressErrorMessages && isMaster) {
					Common.showMessage("Update Problem", message);
				}
				if (isMaster) {
					logger.error("Master " + message);
				} else {
					logger.error("Mirror " + message);
				}
				return false;
			} else {
				// bad: we have updated >1 rows

				String message = "Update Error For Result: \n" + "Please report this to your internal support person along with\n"
						+ "full details of the result data you were trying to insert - \n"
						+ "Critical key fields are: \n" + "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode()
						+ "\n" + "Sub Type - " + getSubType() + "\n" + "Work Date - " + getWorkDate()
						+ "Result update altered " + affectedRows + " rows - this is BAD.";

				if (!suppressErrorMessages && isMaster) {
					Common.showMessage("Update Problem", message);
				}
				if (isMaster) {
					logger.error("Master " + message);
				} else {
					logger.error("Mirror " + message);
				}
			}
		} catch (SQLException ex) {
			String message = "Update Error For Result: \n" + ex.getMessage() + "\n"
					+ "Please report this to your internal support person along with\n"
					+ "full details of the result data you were trying to insert - \n" + "Critical key fields are: \n"
					+ "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n" + "Sub Type - " + getSubType()
					+ "\n" + "Work Date - " + getWorkDate();
			if (!suppressErrorMessages && isMaster) {
				Common.showMessage("Update Error", message);
			}
			if (isMaster) {
				logger.error("Master " + message);
			} else {
				logger.error("Mirror " + message);
			}
			return false;
		} catch (NullPointerException nex) {
			String message = "Update Error For Result: \n" + nex.getMessage() + "\n"
					+ "Please report this to your internal support person along with\n"
					+ "full details of the result data you were trying to insert - \n" + "Critical key fields are: \n"
					+ "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n" + "Sub Type - " + getSubType()
					+ "\n" + "Work Date - " + getWorkDate() + "\n" + "(Hint - check to see if the result value is blank or null).";
			if (!suppressErrorMessages && isMaster) {
				Common.showMessage("Update Error", message);
			}
			if (isMaster) {
				logger.error("Master " + message);
			} else {
				logger.error("Mirror " + message);
			}
			return false;
		}
		// Reached after the branch for more than one affected row, so that case also returns
		// false.
		return false;
	}

	/**
	 * Runs one literal UPDATE across every sample ID between the two bounds inclusive, for the
	 * same test, sub type and work date. Returns the affected row count from Common, or 0 if
	 * execution failed. No mirror write is made.
	 */
	public int updateBySampleRange(String fromSample, String toSample) {
		String sql;
		// Bounds are quoted with embedded quotes doubled, e.g. a'b becomes 'a''b'. A null bound
		// becomes the text 'null' through String.valueOf.
		sql = "update result_archive set " + "range_flag = " + getSQLRangeFlag() + "," + " result = " + getSQLResult() + ","
				+ " clin_code = " + getSQLClinicalCommentCode() + "," + "enteredby = " + getSQLDataEntryPerson()
				+ " where " + "test_id = " + getSQLTestCode() + " and " + "sub_type = " + getSQLSubType() + " and "
				+ "sample_id between " + "'" + String.valueOf(fromSample).replace("'", "''") + "'" + " and " + "'"
				+ String.valueOf(toSample).replace("'", "''") + "'" + " and "
				+ "work_date = " + getSQLWorkDate();
		logger.debug("updateBySampleRange: executing '" + sql + "'");
		boolean OK = Common.executeSQL(sql);
		if (OK) {
			return Common.getAffectedRowCount();
		}
		return 0;
	}

	/**
	 * Reassigns every archive row of the sample to the new patient and stamps the current user.
	 * The mirror is updated only after the main statement succeeds and a mirror connection exists.
	 */
	public static boolean moveSampleToNewPatient(Patient newPatient, Sample sample) {
		try {
			String sql;
			sql = "update result_archive set " + "source_id  = '" + newPatient.getPatientID() + "'" + "," + " EnteredBy = "
					+ "'" + Common.getDBMSUser() + "'" + " where " + "sample_id = " + "'" + sample.getSampleID() + "'";
			// Placeholders run source_id, EnteredBy, sample_id; moveSampleToPatient binds all
			// three before executing.
			final String moveSQL = "update result_archive set source_id  = ?, EnteredBy = ? where sample_id = ?";
			logger.debug("moveSampleToNewPatient: executing '" + sql + "'");
			PreparedStatement psql = Common.getConnection().prepareStatement(moveSQL);

			psql.setString(1, newPatient.getPatientID());
			psql.setString(2, sample.getSampleID());
			boolean moveOK = moveSampleToPatient(newPatient.getPatientID(), sample.getSampleID(), psql, true);
			if (moveOK && Common.isDataMirroringEnabled()) {
				Connection mirrorConn = Common.getMirrorConnection();
				if (mirrorConn != null) {
					PreparedStatement mirrorsql = mirrorConn.prepareStatement(moveSQL);
					moveSampleToPatient(newPatient.getPatientID(), sample.getSampleID(), mirrorsql, false);
					mirrorsql.close();
				}
			}
			psql.close();
			return moveOK;
		} catch (SQLException ex) {
			logger.error("SQL Exception - ", ex);
			return false;
		}
	}

	/**
	 * Returns true even when no rows changed, after warning (a dialog on the main database). Only
	 * an SQLException gives false.
	 */
	private static boolean moveSampleToPatient(String patientID, String sampleID, PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, patientID);
			psql.setString(2, Common.getDBMSUser());
			psql.setString(3, sampleID);
			int affectedRows = psql.executeUpdate();
			// One sample may have many results, so any positive count is accepted rather than
			// exactly one.
			if (affectedRows >= 1) {
				// at least one row updated
				return true;
			}
			String message = "Result update altered NO rows  - this is incorrect if there are results for sample " + sampleID;
			if (isMaster) {
				Common.showMessage("Update Problem", message);
				logger.error("Master " + message);
			} else {
				logger.error("Mirror " + message);
			}
			return true;
		} catch (SQLException ex) {
			if (isMaster) {
				logger.error("Master SQL Exception - ", ex);
			} else {
				logger.error("Mirror SQL Exception - ", ex);
			}
		}
		return false;
	}

	/**
	 * Deletes this one keyed row from the main database and then, on success and with mirroring
	 * on, from the mirror. Returns only the main outcome.
	 */
	public boolean delete() {
		try {
			String sql = "delete from result_archive " + "where " + "test_id = " + getSQLTestCode() + " and "
					+ "sub_type  = " + getSQLSubType() + " and " + "sample_id = " + getSQLSampleID() + " and "
					+ "work_date = " + getSQLWorkDate();
			logger.debug("delete: executing '" + sql + "'");
			PreparedStatement psql = Common.getConnection().prepareStatement(getDeleteSQL());
			boolean updateOK = doDelete(psql, true);
			if (updateOK && Common.isDataMirroringEnabled()) {
				PreparedStatement mirrorUpdate = Common.getMirrorConnection().prepareStatement(getDeleteSQL());
				doDelete(mirrorUpdate, false);
				mirrorUpdate.close();
			}
			psql.close();
			return updateOK;
		} catch (SQLException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * Binds the key in getDeleteSQL's order: test, sub type, sample, date. Only a single deleted
	 * row returns true.
	 */
	private boolean doDelete(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, getTestCode());
			psql.setString(2, getSubType());
			psql.setString(3, getSampleID());
			psql.setDate(4, getWorkDate());
			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				// great - only one row deleted as planned
				return true;

			} else if (affectedRows == 0) {
				String message = "Result Deletion for \n" + "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode()
						+ "\n" + "Sub Type - " + getSubType() + "\n" + "Work Date - " + getWorkDate()
						+ " deleted NO rows - this may be incorrect.";
				if (!suppressErrorMessages && isMaster) {
					Common.showMessage("Delete Problem", message);
				}
				if (isMaster) {
					logger.error("Master " + message);
				} else {
					logger.error("Mirror " + message);
				}
				return false;
			} else {
				// bad: we have deleted >1 rows
				String message = "Delete Error For Result: \n" + "Please report this to your internal support person along with\n"
						+ "full details of the result data you were trying to delete - \n"
						+ "Critical key fields are: \n" + "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode()
						+ "\n" + "Sub Type - " + getSubType() + "\n" + "Work Date - " + getWorkDate();
				if (!suppressErrorMessages && isMaster) {
					Common.showMessage("Delete Problem", message);
				}
				if (isMaster) {
					logger.error("Master " + message);
				} else {
					logger.error("Mirror " + message);
				}
			}
		} catch (SQLException ex) {
			String message = "Delete Error For Result: \n" + ex.getMessage() + "\n"
					+ "Please report this to your internal support person along with\n"
					+ "full details of the result data you were trying to delete - \n" + "Critical key fields are: \n"
					+ "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n" + "Sub Type - " + getSubType()
					+ "\n" + "Work Date - " + getWorkDate();
			if (!suppressErrorMessages && isMaster) {
				Common.showMessage("Delete Error", message);
			}
			if (isMaster) {
				logger.error("Master " + message);
			} else {
				logger.error("Mirror " + message);
			}
			return false;
		}
		return false;
	}

	/**
	 * Looks up this object's four key values and loads every returned row into this same object
	 * through create, so with several rows the last one wins.
	 */
	public boolean select() {
		String sql = "select " + " sample_id , test_id , sub_type , work_date , source_id , range_flag , result , clin_code , enteredby "
				+ " from result_archive " + "where result_archive.test_id = " + getSQLTestCode() + " and result_archive.sub_type = "
				+ getSQLSubType() + " and result_archive.work_date = " + getSQLWorkDate() + " and result_archive.sample_id = "
				+ getSQLSampleID();
		logger.debug("select: executing '" + sql + "'");
		// The shared wrapper is pointed at the main connection before every query, since other
		// calls may have used it in between.
		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector resultSet = query.getData();
		if (resultSet != null) {
			for (int i = 0; i < resultSet.size(); i++) {
				Vector row = (Vector) resultSet.elementAt(i);
				create(row);
			}
			return true;
		}
		return false;
	}

	/**
	 * A null sortOrder falls back to the static order from getRowOrder. The filter is appended
	 * right after the table name, so it must be empty or begin with "where".
	 */
	public static ArrayList<ResultArchive> selectByFilter(String selectionFilter, String sortOrder) {
		if (sortOrder == null) {
			return selectByFilter(selectionFilter);
		}
		// Filter and order are joined as given, so each needs its own leading space or keyword.
		String sql = getSelectSQL() + selectionFilter + sortOrder;
		logger.debug(sql);
		return doSelect(sql);
	}

	public static ArrayList<ResultArchive> selectByFilter(String selectionFilter) {
		String sql = getSelectSQL() + selectionFilter + getRowOrder();
		return doSelect(sql);
	}

	/**
	 * Turns each row vector from the shared wrapper into a new ResultArchive. A null data vector
	 * gives an empty list rather than null.
	 */
	private static ArrayList<ResultArchive> doSelect(String sql) {
		ArrayList<ResultArchive> items = new ArrayList<ResultArchive>();
		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				ResultArchive row = new ResultArchive();
				row.create(currentRow);
				items.add(row);
			}
		}
		return items;
	}

	/**
	 * Element positions follow getSelectSQL's select list, with source_id at index 4 going to the
	 * patient ID. The comment code runs through the lookup setter, so a code not found leaves the
	 * code unset.
	 */
	private void create(Vector currentRow) {
		setSampleID((String) currentRow.elementAt(0));
		setTestCode((String) currentRow.elementAt(1));
		setSubType((String) currentRow.elementAt(2));
		setWorkDate((Date) currentRow.elementAt(3));
		setPatientID((String) currentRow.elementAt(4));
		setRangeFlag((String) currentRow.elementAt(5));
		setResult((Number) currentRow.elementAt(6));
		setClinicalCommentCode((String) currentRow.elementAt(7));
		setDataEntryPerson((String) currentRow.elementAt(8));
		isLoadedFromDatabase = true;
		// Loading through setClinicalCommentCode may raise commentCodeChanged, so it is reset here
		// to mark the loaded state as unchanged.
		commentCodeChanged = false;
	}

	/**
	 * Object.clone makes a shallow copy: the clone shares the same ClinicalComment and Date
	 * objects with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// quotes the trimmed value for literal SQL, doubling embedded quotes
	private String SQL_Encode(String s) {
		// Null and blank input both give the unquoted keyword NULL, so an all-space value is
		// written as SQL NULL. For example ab'c becomes 'ab''c'.
		if (s == null) {
			return "NULL";
		}
		if (s.trim().isEmpty()) {
			return "NULL";
		}
		return ("'" + s.trim().replace("'", "''") + "'");
	}
}
