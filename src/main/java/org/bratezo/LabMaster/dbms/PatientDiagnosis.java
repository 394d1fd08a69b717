/*
 * Maps one row of the patient_diagnosis table to an object and reads and writes it through JDBC
 * prepared statements. Each write goes to the main connection first and, when mirroring is on,
 * repeats on the mirror connection only if the main write succeeded. Rows are loaded through
 * selectRows into Vectors that create copies into the fields. The dbms_ fields remember the stored
 * key so that updateFull can change key columns. Static column metadata and getColumn/setColumn
 * let a table model show and edit eight of the fields by index.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Default description for patient diagnosis table row
 *
 */
public class PatientDiagnosis
	implements Cloneable {

	private static Logger logger = Logger.getLogger(PatientDiagnosis.class.getName());

	//------------------------------------------------------------------------
	// standard DBMS methods and instance data
	//------------------------------------------------------------------------
	// indicate status of the object
	private boolean isEdited = false;
	/**
	 * Stays true until a successful insert or a load through create.
	 */
	private boolean isNew = true;

	/**
	 * Only doFullUpdate sets this; it is cleared when the full update succeeds and holds the
	 * driver's message when it fails.
	 */
	private String lastErrorMessage = "";

	//------------------------------------------------------------------------
	// additional class variables
	//------------------------------------------------------------------------
	private boolean DEBUG = true;

	protected static SQLWrapper query = new SQLWrapper();

	private String patientID = null;
	private String diagnosisCode = null;
	private String diagnosisSubCode = null;
	private java.sql.Timestamp timestamp = null;
	private String diagnosisCategory = null;
	private String diagnosisNotes = null;
	private java.sql.Timestamp firstReported = null;
	private java.sql.Timestamp diagnosisConfirmed = null;
	private java.sql.Timestamp treatmentCommenced = null;

	/**
	 * The dbms_ fields keep the key as loaded or last stored, so updateFull can find the row after
	 * the key fields have changed.
	 */
	private String dbms_patientID = null;
	private String dbms_diagnosisCode = null;
	private String dbms_diagnosisSubCode = null;
	private java.sql.Timestamp dbms_timestamp = null;
	private String dbms_diagnosisCategory = null;
	private String dbms_diagnosisNotes = null;

	/**
	 * create reads row elements by position, so it depends on this column order.
	 */
	private static String selectSQL =
		"select patient_id, diagnosis_code, sub_code, timestamp, diagnosis_category, notes, " +
		"first_reported, diagnosis_confirmed, treatment_commenced " +
		"from patient_diagnosis";

	/**
	 * There are two variants of the DDL that differ only in the timestamp column type,
	 * year-to-second datetime versus timestamp.
	 */
	private static String[] createTableSQL = {
		"create table patient_diagnosis \n" +
		"  (\npatient_id char(10) not null,\n" +
		"diagnosis_code char(10) not null,\nsub_code char(10),\n" +
		"timestamp datetime year to second not null,\n" +
		"diagnosis_category char(10),\n" +
		"notes char(80),\n" +
		"first_reported datetime year to second,\n" +
		"diagnosis_confirmed datetime year to second,\n" +
		"treatment_commenced datetime year to second,\n" +
		"primary key (patient_id,diagnosis_code,timestamp)\n  )\n",
		"create table patient_diagnosis \n" +
		"  (\npatient_id char(10) not null,\n" +
		"diagnosis_code char(10) not null,\nsub_code char(10),\n" +
		"timestamp timestamp,\n" +
		"diagnosis_category char(10),\n" +
		"notes char(80),\n" +
		"first_reported timestamp,\n" +
		"diagnosis_confirmed timestamp,\n" +
		"treatment_commenced timestamp,\n" +
		"primary key (patient_id,diagnosis_code,timestamp)\n  )\n"};

	/**
	 * The nine placeholders are bound in this order by doInsert.
	 */
	private static String insertSQL =
		"insert into patient_diagnosis( " +
		"patient_id, diagnosis_code, sub_code, timestamp, diagnosis_category, notes, " +
		"first_reported, diagnosis_confirmed, treatment_commenced) " +
		"values (? , ? , ? , ? , ? , ? , ? , ? , ?)";

	/**
	 * The WHERE uses the current key fields, so this update cannot change patient_id,
	 * diagnosis_code or timestamp; updateFull is needed for that.
	 */
	private static String updateSQL =
		"update patient_diagnosis set  sub_code = ?, diagnosis_category = ?, notes = ?, " +
		"first_reported = ?, diagnosis_confirmed = ?, treatment_commenced = ? " +
		"where patient_id = ? and diagnosis_code = ? and " + "timestamp = ?";

	/**
	 * patient_id is not in the SET list, so a full update can change the code and timestamp but
	 * never the patient.
	 */
	private static String fullUpdateSQL =
		"update patient_diagnosis set  diagnosis_code = ?, sub_code = ?, timestamp = ?, " +
		"diagnosis_category = ?, notes = ?, " +
		"first_reported = ?, diagnosis_confirmed = ?, treatment_commenced = ? " +
		"where patient_id = ? and diagnosis_code = ? and " + "timestamp = ?";

	/**
	 * Empty, so no indexes beyond the primary key are created.
	 */
	private static String[] createIndexSQL = {
	};


	/**
	 * Returns the static array itself, not a copy.
	 */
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
		return "PATIENT_DIAGNOSIS";
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean b) {
		isNew = b;
	}

	/**
	 * Index positions here must match columnClasses, getColumnWidths, getColumn and setColumn;
	 * patientID is not among the columns.
	 */
	private static String[] columnNames = {"Code", "S/Type", "Date", "Type", "Notes",
		"First Reported", "Confirmed", "Treatment"};

	private static Class[] columnClasses = {String.class, String.class, java.sql.Timestamp.class,
		String.class, String.class, java.sql.Timestamp.class, java.sql.Timestamp.class,
		java.sql.Timestamp.class};

	public static String getColumnName(int column) {
		return columnNames[column];
	}

	public static Class getColumnClass(int column) {
		return columnClasses[column];
	}

	public static int getColumnCount() {
		return columnNames.length;
	}

	public static int[] getColumnWidths() {
		return new int[] {70, 60, 90, 60, 200, 90, 90, 90};
	}

	/**
	 * Any index outside 0 to 7 gives null.
	 */
	public Object getColumn(int column) {
		switch (column) {
		case 0: return getDiagnosisCode();
		case 1: return getDiagnosisSubCode();
		case 2: return getTimestamp();
		case 3: return getDiagnosisCategory();
		case 4: return getDiagnosisNotes();
		case 5: return getFirstReportedTimestamp();
		case 6: return getDiagnosisConfirmedTimestamp();
		case 7: return getTreatmentCommencedTimestamp();
		default: return null;
		}
	}

	/**
	 * Each cast throws ClassCastException if the value has the wrong type; an index outside 0 to 7
	 * returns false.
	 */
	public boolean setColumn(int column, Object value) {
		switch (column) {
		case 0: return setDiagnosisCode((String) value);
		case 1: return setDiagnosisSubCode((String) value);
		case 2: return setTimestamp((java.sql.Timestamp) value);
		// Value is an Object, so this picks the setDiagnosisCategory(Object) overload.
		case 3: return setDiagnosisCategory(value);
		case 4: return setDiagnosisNotes((String) value);
		case 5: return setFirstReportedTimestamp((java.sql.Timestamp) value);
		case 6: return setDiagnosisConfirmedTimestamp((java.sql.Timestamp) value);
		case 7: return setTreatmentCommencedTimestamp((java.sql.Timestamp) value);
		default: return false;
		}
	}

	/**
	 * All diagnoses of the patient, oldest first; null when there are none.
	 */
	public static java.util.ArrayList <PatientDiagnosis> selectAllDiagnosesForPatient(Patient p) {
		// p must not be null; the result is null rather than empty when the patient has no
		// diagnoses or the query fails.
		return selectAllForPatient(p.getPatientID());
	}

	//------------------------------------------------------------------------
	// accessors and selectors
	//------------------------------------------------------------------------
	public void setPatientID(String ID) {
		patientID = ID;
	}

	public String getPatientID() {
		return patientID;
	}

	/**
	 * Each setter marks the object as edited and always returns true.
	 */
	public boolean setDiagnosisCode(String code) {
		diagnosisCode = code;
		isEdited = true;
		return true;
	}

	public String getDiagnosisCode() {
		return diagnosisCode;
	}

	public boolean setDiagnosisSubCode(String subcode) {
		diagnosisSubCode = subcode;
		isEdited = true;
		return true;
	}

	public String getDiagnosisSubCode() {
		return diagnosisSubCode;
	}

	/**
	 * The timestamp is part of the primary key, with patient_id and diagnosis_code.
	 */
	public boolean setTimestamp(java.sql.Timestamp t) {
		timestamp = t;
		isEdited = true;
		return true;
	}

	public java.sql.Timestamp getTimestamp() {
		return timestamp;
	}

	public boolean setFirstReportedTimestamp(java.sql.Timestamp t) {
		firstReported = t;
		isEdited = true;
		return true;
	}

	public java.sql.Timestamp getFirstReportedTimestamp() {
		return firstReported;
	}

	public boolean setDiagnosisConfirmedTimestamp(java.sql.Timestamp t) {
		diagnosisConfirmed = t;
		isEdited = true;
		return true;
	}

	public java.sql.Timestamp getDiagnosisConfirmedTimestamp() {
		return diagnosisConfirmed;
	}

	public boolean setDiagnosisCategory(String cat) {
		diagnosisCategory = cat;
		isEdited = true;
		return true;
	}

	public boolean setTreatmentCommencedTimestamp(java.sql.Timestamp t) {
		treatmentCommenced = t;
		isEdited = true;
		return true;
	}

	public java.sql.Timestamp getTreatmentCommencedTimestamp() {
		return treatmentCommenced;
	}

	/**
	 * Both branches store the same value; the cast fails for a non-String object.
	 */
	public boolean setDiagnosisCategory(Object cat) {
		if (cat == null) {
			diagnosisCategory = null;
		} else {
			diagnosisCategory = (String) cat;
		}
		isEdited = true;
		return true;
	}

	public String getDiagnosisCategory() {
		return diagnosisCategory;
	}

	public boolean setDiagnosisNotes(String notes) {
		diagnosisNotes = notes;
		isEdited = true;
		return true;
	}

	public String getDiagnosisNotes() {
		return diagnosisNotes;
	}

	//------------------------------------------------------------------------
	// operational methods
	//------------------------------------------------------------------------
	public boolean insert() {
		// This string is used only for the debug log; the statement actually run is insertSQL with
		// bound values.
		String SQL = "insert into patient_diagnosis (patient_id,diagnosis_code,sub_code,timestamp,diagnosis_category,notes) values (" +
			SQL_Encode(this.patientID) + " , " +
			SQL_Encode(this.diagnosisCode) + " , " +
			SQL_Encode(this.diagnosisSubCode) + " , " +
			Common.getSQLTimestamp(this.timestamp) + " , " +
			SQL_Encode(this.diagnosisCategory) + " , " +
			SQL_Encode(this.diagnosisNotes) +
			")";

		logger.debug(": executing '" + SQL + "'");

		PreparedStatement psql;
		try {
			psql = Common.getConnection().prepareStatement(insertSQL);
			boolean insertOK = doInsert(psql, true);
			if (insertOK) {
				// The mirror write runs only after the main insert succeeded, and its result does
				// not change the value returned.
				if (Common.isDataMirroringEnabled()) {
					PreparedStatement msql = Common.getMirrorConnection().prepareStatement(insertSQL);
					doInsert(msql, false);
					msql.close();
				}
			}
			psql.close();
			return insertOK;

		} catch (SQLException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * Binds all nine insert parameters from the fields; isMaster is not read.
	 */
	private boolean doInsert(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, this.patientID);
			psql.setString(2, this.diagnosisCode);
			psql.setString(3, this.diagnosisSubCode);
			psql.setTimestamp(4, this.timestamp);
			psql.setString(5, this.diagnosisCategory);
			psql.setString(6, this.diagnosisNotes);
			// Optional timestamps are bound as SQL NULL of type TIMESTAMP when not set.
			if (firstReported != null) {
				psql.setTimestamp(7, this.firstReported);
			} else {
				psql.setNull(7, Types.TIMESTAMP);
			}
			if (diagnosisConfirmed != null) {
				psql.setTimestamp(8, this.diagnosisConfirmed);
			} else {
				psql.setNull(8, Types.TIMESTAMP);
			}
			if (treatmentCommenced != null) {
				psql.setTimestamp(9, this.treatmentCommenced);
			} else {
				psql.setNull(9, Types.TIMESTAMP);
			}

			psql.executeUpdate();
			// After a successful write the object counts as stored and unedited.
			this.isEdited = false;
			this.isNew = false;
			// Recording the stored key here lets a later updateFull find this row.
			dbms_patientID = patientID;
			dbms_diagnosisCode = diagnosisCode;
			dbms_timestamp = timestamp;

			return true;
		} catch (SQLException sex) {
			logger.error(sex);
			return false;
		}
	}

	/**
	 * Binds the six non-key values first and the three key values last, in the order of updateSQL.
	 */
	private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, this.diagnosisSubCode);
			psql.setString(2, this.diagnosisCategory);
			psql.setString(3, this.diagnosisNotes);
			if (firstReported != null) {
				psql.setTimestamp(4, this.firstReported);
			} else {
				psql.setNull(4, Types.TIMESTAMP);
			}
			if (diagnosisConfirmed != null) {
				psql.setTimestamp(5, this.diagnosisConfirmed);
			} else {
				psql.setNull(5, Types.TIMESTAMP);
			}
			if (treatmentCommenced != null) {
				psql.setTimestamp(6, this.treatmentCommenced);
			} else {
				psql.setNull(6, Types.TIMESTAMP);
			}
			psql.setString(7, this.patientID);
			psql.setString(8, this.diagnosisCode);
			psql.setTimestamp(9, this.timestamp);

			psql.executeUpdate();
			this.isEdited = false;
			this.isNew = false;

			return true;
		} catch (SQLException sex) {
			logger.error(sex);
			return false;
		}
	}

	/**
	 * Binds the new values, including the new code and timestamp, and then the stored key for the
	 * WHERE.
	 */
	private boolean doFullUpdate(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, this.diagnosisCode);
			psql.setString(2, this.diagnosisSubCode);
			psql.setTimestamp(3, this.timestamp);
			psql.setString(4, this.diagnosisCategory);
			psql.setString(5, this.diagnosisNotes);
			if (firstReported != null) {
				psql.setTimestamp(6, this.firstReported);
			} else {
				psql.setNull(6, Types.TIMESTAMP);
			}
			if (diagnosisConfirmed != null) {
				psql.setTimestamp(7, this.diagnosisConfirmed);
			} else {
				psql.setNull(7, Types.TIMESTAMP);
			}
			if (treatmentCommenced != null) {
				psql.setTimestamp(8, this.treatmentCommenced);
			} else {
				psql.setNull(8, Types.TIMESTAMP);
			}
			// The WHERE uses the key as stored, not the edited fields. Example: dbms_diagnosisCode
			// is A and diagnosisCode is B, so the row with A is found and set to B.
			psql.setString(9, this.dbms_patientID);
			psql.setString(10, this.dbms_diagnosisCode);
			// For an object neither loaded from nor stored in the database the dbms_ fields are
			// null, so the WHERE matches nothing.
			psql.setTimestamp(11, this.dbms_timestamp);

			psql.executeUpdate();
			lastErrorMessage = "";
			return true;
		} catch (SQLException sex) {
			logger.error(sex);
			lastErrorMessage = sex.getLocalizedMessage();
			return false;
		}
	}

	/**
	 * Changes only the non-key columns; the SQL string is built just for the debug log.
	 */
	public boolean update() {
		String SQL = "update patient_diagnosis  set " +
			"sub_code = " + SQL_Encode(this.diagnosisSubCode) + " , " +
			"diagnosis_category = " + SQL_Encode(this.diagnosisCategory) + " , " +
			"notes = " + SQL_Encode(this.diagnosisNotes) +
			" where patient_id = " + SQL_Encode(this.patientID) +
			" and diagnosis_code = " + SQL_Encode(this.diagnosisCode) +
			" and timestamp = " + Common.getSQLTimestamp(this.timestamp);

		logger.debug(":update: executing '" + SQL + "'");

		PreparedStatement psql;
		try {
			psql = Common.getConnection().prepareStatement(updateSQL);
			boolean updateOK = doUpdate(psql, true);
			if (updateOK) {
				if (Common.isDataMirroringEnabled()) {
					PreparedStatement msql = Common.getMirrorConnection().prepareStatement(updateSQL);
					doUpdate(msql, false);
					msql.close();
				}
			}
			psql.close();
			return updateOK;

		} catch (SQLException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * Use this when the code or timestamp has changed; update() would look for the row by the new
	 * key and miss it.
	 */
	public boolean updateFull() {

		PreparedStatement psql;
		try {
			psql = Common.getConnection().prepareStatement(fullUpdateSQL);
			boolean updateOK = doFullUpdate(psql, true);
			if (updateOK) {
				if (Common.isDataMirroringEnabled()) {
					PreparedStatement msql = Common.getMirrorConnection().prepareStatement(fullUpdateSQL);
					doFullUpdate(msql, false);
					msql.close();
				}
				// The stored key is refreshed only after success, so the next full update finds
				// the row by its new key.
				dbms_patientID = patientID;
				dbms_diagnosisCode = diagnosisCode;
				dbms_timestamp = timestamp;
			}
			psql.close();
			return updateOK;

		} catch (SQLException ex) {
			logger.error(ex);
			return false;
		}
	}

	public boolean delete() {
		String SQL = "delete from patient_diagnosis  where patient_id = " + SQL_Encode(this.patientID) +
			" and diagnosis_code = " + SQL_Encode(this.diagnosisCode) +
			" and timestamp = " + Common.getSQLTimestamp(this.timestamp);

		logger.debug("delete: executing '" + SQL + "'");
		logger.warn("delete - not yet implemented, information only.");
		return false;
	}

	/**
	 * Returns the row with the newest timestamp for the patient, or null if there is none or the
	 * query fails.
	 */
	public static PatientDiagnosis selectLatestDiagnosisForPatient(String patientID) {
		String sql = selectSQL + " where patient_id = ?" +
			" and timestamp = " + "(" +
			"select max(timestamp) from patient_diagnosis" +
			" where patient_id = ?" +
			")";

		logger.debug("executing '" + sql + "'");
		// The ID is passed twice because the outer query and the subquery each have a placeholder.
		java.util.Vector dataSet = selectRows(sql, patientID, patientID);
		if (dataSet != null) {
			// The loop returns on its first pass. If two diagnoses share the newest timestamp,
			// both rows match and only the first one that comes back is used.
			for (int i = 0; i < dataSet.size(); i++) {
				java.util.Vector currentRow = (java.util.Vector) dataSet.elementAt(i);
				PatientDiagnosis pd = new PatientDiagnosis();
				pd.create(currentRow);
				return pd;
			}
		}
		return null;
	}

	/**
	 * Binds each param as a string to the placeholders in order and returns each result row as a
	 * Vector of column objects. It returns an empty Vector when no rows match and null on an
	 * SQLException.
	 */
	private static java.util.Vector selectRows(String sql, String... params) {
		java.util.Vector dataSet = new java.util.Vector();
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(sql);
			try {
				for (int i = 0; i < params.length; i++) {
					// JDBC parameter indexes start at 1, so params[0] goes to the first
					// placeholder.
					psql.setString(i + 1, params[i]);
				}
				ResultSet rs = psql.executeQuery();
				// The column count comes from the result metadata, so a row always holds every
				// selected column, nine for selectSQL.
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					java.util.Vector row = new java.util.Vector();
					for (int c = 1; c <= columns; c++) {
						row.add(rs.getObject(c));
					}
					dataSet.add(row);
				}
				rs.close();
			} finally {
				psql.close();
			}
		} catch (SQLException ex) {
			logger.error(ex);
			return null;
		}
		return dataSet;
	}

	/**
	 * Returns the patient's diagnoses in ascending timestamp order.
	 */
	public static java.util.ArrayList <PatientDiagnosis> selectAllForPatient(String patientID) {
		java.util.ArrayList <PatientDiagnosis> set = new java.util.ArrayList <PatientDiagnosis> ();

		String sql = selectSQL + " where patient_id = ? order by timestamp";

		logger.debug("executing '" + sql + "'");
		java.util.Vector dataSet = selectRows(sql, patientID);
		if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
				java.util.Vector currentRow = (java.util.Vector) dataSet.elementAt(i);
				PatientDiagnosis pd = new PatientDiagnosis();
				pd.create(currentRow);
				set.add(pd);
			}
		}
		// An empty result and a failed query both give null here.
		if (set.size() > 0) {
			return set;
		}
		return null;
	}

	/**
	 * currentRow must hold the columns in selectSQL order; a value of another type throws
	 * ClassCastException.
	 */
	private void create(java.util.Vector currentRow) {
		// Each key value is saved in its dbms_ field before the setter copies it into the working
		// field.
		dbms_patientID = (String) currentRow.elementAt(0);
		setPatientID(dbms_patientID);
		dbms_diagnosisCode = (String) currentRow.elementAt(1);
		setDiagnosisCode(dbms_diagnosisCode);
		dbms_diagnosisSubCode = (String) currentRow.elementAt(2);
		setDiagnosisSubCode(dbms_diagnosisSubCode);
		dbms_timestamp = (java.sql.Timestamp) currentRow.elementAt(3);
		setTimestamp(dbms_timestamp);
		dbms_diagnosisCategory = (String) currentRow.elementAt(4);
		setDiagnosisCategory(dbms_diagnosisCategory);
		dbms_diagnosisNotes = (String) currentRow.elementAt(5);
		setDiagnosisNotes(dbms_diagnosisNotes);
		// These three are assigned directly and may be null when the columns are empty.
		firstReported = (java.sql.Timestamp) currentRow.elementAt(6);
		diagnosisConfirmed = (java.sql.Timestamp) currentRow.elementAt(7);
		treatmentCommenced = (java.sql.Timestamp) currentRow.elementAt(8);

		// The setters above each set isEdited to true, so it is reset here for a freshly loaded
		// row.
		isEdited = false;
		isNew = false;
	}


	//------------------------------------------------------------------------
	// additional methods
	//------------------------------------------------------------------------

	private String SQL_Encode(String s) {
		// Gives a quoted SQL literal for the log strings. Example: null or "  " gives NULL, and "
		// A12 " gives 'A12'. Quotes inside s are not escaped.
		if (s == null) {
			return "NULL";
		} else if (s.trim().length() == 0) {
			return "NULL";
		} else {
			return "'" + s.trim() + "'";
		}
	}

	//------------------------------------------------------------------------
	// inherited methods
	//------------------------------------------------------------------------
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the same Timestamp objects.
		return super.clone();
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

}
