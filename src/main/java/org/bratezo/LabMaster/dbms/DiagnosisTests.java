/*
 * Represents one row of the diagnosis_tests table, which links a diagnosis code to a test ID
 * together with a single-test flag. The static select methods build SQL text and run it through a
 * shared SQLWrapper on Common's connection, turning each result row into an object through create.
 * insert, update and delete use prepared statements on the main connection. When that write
 * succeeds and mirroring is enabled, they repeat it on the mirror connection. The cached key
 * fields keep the key as it was last read or written, so the WHERE clauses of update and delete
 * find the stored row even after the key fields are edited. isNewRow and isEdited decide whether
 * update inserts the row, does nothing, or issues an UPDATE.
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

/**
 * <p>Maps diagnosis to tests</p>
 */
public class DiagnosisTests implements Cloneable {

  private static Logger logger = Logger.getLogger(DiagnosisTests.class.getName());

  /**
   * Shared by every select; each one sets the connection, runs the query and reads the data, in
   * that order.
   */
  protected static SQLWrapper query = new SQLWrapper();

  /**
   * When true, the row is not yet in the database, and update() inserts it instead.
   */
  private boolean isNewRow = false;

  /** Last Error encountered */
  private String lastErrorMessage = null;

  /**
   * Set by every setter; update() skips the database entirely while this is false.
   */
  private boolean isEdited = false;

  /**
   * Key as held in the database. It is refreshed by create and by a successful insert or update,
   * and is read by the delete and update WHERE clauses.
   */
  private String cachedDiagnosisCode = null;

  private String cachedTestID = null;

	/** Return name of a column */
	public static String getColumnName(int column) {
	  // Indexes at or past the array length, such as 3, return null instead of throwing.
	  if (column >= columnNames.length) {
	    return null;
	  }
	  if (columnNames[column] != null) {
	    return columnNames[column];
	  }
	  else {
	    return null;
	  }
	}

	/** Column names array */
	private static String[] columnNames =
		{
		"Diagnosis Code",
		"Test Code",
		"Single Test"
		};

	/** Column type array */
	private static Class[] columnTypes =
		{
		String.class,
		String.class,
		String.class
		};

	/** Return class of a column */
	public static Class getColumnClass(int column) {
		// No range check, so an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return columnTypes[column];
	}

	/** Column count */
	public static int getColumnCount() {
		return columnNames.length;
	}

  private static String getDefaultSortOrder() {
    // The leading space lets this be appended straight after a SELECT or WHERE clause.
    return " order by diagnosis_code, test_id";
  }

/** TABLE FIELDS */
  private String diagnosisCode = null;
  private String testID = null;
  private String singleTest = null;



  /**
   * Column order matches the element indexes 0, 1 and 2 that create reads.
   */
  private static String selectSQL =  "select diagnosis_code, test_id, single_diagnosis_test from diagnosis_tests";
  /**
   * The composite primary key means each test appears at most once per diagnosis.
   */
  private static String[] createTableSQL = { "create table diagnosis_tests \n" +
    						"  (\n" +
    						"diagnosis_code char(10) not null ,\n" +
								"test_id char(10) not null,\n" +
								"single_diagnosis_test character(1) NOT NULL DEFAULT 'Y'," +
    						"primary key (diagnosis_code,test_id)\n" +
    						"  )\n" };

  /**
   * Placeholder order matches the setString calls in doInsert.
   */
  private static String insertSQL = "insert into diagnosis_tests(diagnosis_code,test_id," +
							"single_diagnosis_test) values (?,?,?)";

  private static String deleteSQL = " delete from diagnosis_tests where diagnosis_code = ? and " +
									"test_id = ?";

  /**
   * The where clause matches on the cached key values; the set list writes the current key values.
   */
  private static String updateSQL = " update diagnosis_tests set diagnosis_code = ?, test_id = ?, " +
 							"single_diagnosis_test = ?" +
							" where diagnosis_code = ? and " +
							"test_id = ?";



  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  String getLastErrorMessage() {
    return lastErrorMessage;
  }

  private String getDeleteSQL() {
    return deleteSQL;
  }

  private String getUpdateSQL() {
    return updateSQL;
  }

  public static String getSelectSQL () {
    return selectSQL;
  }

	public static String getTableName() {
		return "DIAGNOSIS_TESTS";
	}

  /**
   * Empty, so getCreateIndexSQL returns a zero-length array.
   */
  private static String[] createIndexSQL =
      {
      };

  public static ArrayList<DiagnosisTests> selectAll() {
    return doSelect(selectSQL + getDefaultSortOrder());
  }

  public static ArrayList<DiagnosisTests> selectAllTestsForDiagnosis(DiagnosisHeader diagnosis) {
  	// Only the diagnosis code is used from the header.
  	return selectAllTestsForDiagnosis(diagnosis.getDiagnosisCode());
	}

	public static ArrayList<DiagnosisTests> selectAllTestsForDiagnosis(String diagnosis) {
		// Builds the select, a WHERE on the quoted code, and the diagnosis and test ordering.
		String sql = selectSQL +
			" where diagnosis_code = " +
			StringUtilities.quoteString(diagnosis) +
			getDefaultSortOrder();
		return doSelect(sql);
	}

	public static ArrayList<DiagnosisTests> selectAllDiagnosesForTest(String test) {
		String sql = selectSQL +
			" where test_id = " +
			StringUtilities.quoteString(test) +
			getDefaultSortOrder();
		return doSelect(sql);
	}

  /**
   * Returns the first matching row, or null when the query yields no data or no rows.
   */
  public static DiagnosisTests selectByPrimaryKey(String code, String ID) {
    String sql = selectSQL +
      " where diagnosis_code = " + StringUtilities.quoteString(code) +
			 " and test_id = " + StringUtilities.quoteString(ID);
    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        DiagnosisTests row = new DiagnosisTests();
        row.create(currentRow);
				return row;
      }
    }
    return null;
  }

  /**
   * Returns an empty list, never null, when there is no data.
   */
  private static ArrayList<DiagnosisTests> doSelect(String sql) {
    ArrayList<DiagnosisTests> items = new ArrayList<>();

    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        DiagnosisTests row = new DiagnosisTests();
        row.create(currentRow);
				items.add(row);
      }
      return items;
    }
    return items;
  }

  /**
   * Writes a row to thetable in the persistent store.
   *
   * @return true if insertion is successful, false otherwise
   */
  public boolean insert() {
    try {
      PreparedStatement ps =
          Common.getConnection().prepareStatement(getInsertSQL());
      // The mirror write runs only after the master insert succeeds, and its result does not
      // change the returned value.
      boolean insertOK = doInsert(ps, true);
      if (insertOK && Common.isDataMirroringEnabled()) {
        PreparedStatement mirrorSQL =
            Common.getMirrorConnection().prepareStatement(getInsertSQL());
        doInsert(mirrorSQL, false);
        mirrorSQL.close();
      }
      ps.close();
      return insertOK;
    }
    catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = null;
      return false;
    }
  }

  /**
   * Inserts row into the persistent store
   *
   * @param psql may be the real datastore or a mirror
   * @param isMaster true if this is in the real datastore
   * @return true if insertion is successful, false otherwise
   */
  private boolean doInsert(PreparedStatement psql, boolean isMaster) {
    int affectedRows;
    try {
      psql.setString(1, diagnosisCode);
      psql.setString(2, testID);
      psql.setString(3, singleTest);

      affectedRows = psql.executeUpdate();
      // Only exactly one affected row counts as success; success clears both flags and caches the
      // key so later updates and deletes target this row.
      if (affectedRows == 1) {
        isNewRow = false;
        isEdited = false;
        cachedDiagnosisCode = diagnosisCode;
        cachedTestID = testID;
        lastErrorMessage = null;
      }
      else {
        if (isMaster) {
          // The failure message is shown only for the master connection; a mirror failure is
          // silent.
          Common.showMessage("Insert Failure", "Insert of row failed.");
        }
        return false;
      }
      return true;
    }
    catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * Write deletion of row to the table in persistent store
   *
   * @return true if deletion was successful, false otherwise
   */
  public boolean delete() {
    try {
      PreparedStatement ps =
          Common.getConnection().prepareStatement(getDeleteSQL());
      boolean OK = doDelete(ps, true);
      if (OK && Common.isDataMirroringEnabled()) {
        PreparedStatement mirrorSQL =
            Common.getMirrorConnection().prepareStatement(getDeleteSQL());
        doDelete(mirrorSQL, false);
        mirrorSQL.close();
      }
      ps.close();
      return OK;
    }
    catch (SQLException ex) {
      logger.error(ex);
      return false;
    }
  }

  /**
   * Deletes row from persistent store
   *
   * @param psql PreparedStatement
   * @param isMaster boolean
   * @return boolean
   */
  private boolean doDelete(PreparedStatement psql, boolean isMaster) {
    try {
      // Uses the cached key, so the stored row is deleted even if the key fields were edited
      // since.
      psql.setString(1, cachedDiagnosisCode);
      psql.setString(2, cachedTestID);


      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1) {
        isNewRow = false;
        isEdited = false;
        lastErrorMessage = null;
      }
      else {
        if (isMaster) {
          Common.showMessage("Delete Failure", "Delete of row failed.");
        }
        return false;
      }
      return true;
    }
    catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * Updates persistent store
   *
   * @return boolean
   */
  public boolean update() {
    // New rows are inserted, and unedited rows report success without touching the database.
    if (isNewRow) {
      return insert();
    }
    if (!isEdited) {
      return true;
    }
    try {
      PreparedStatement ps =
          Common.getConnection().prepareStatement(getUpdateSQL());
      boolean updateOK = doUpdate(ps, true);
      if (updateOK && Common.isDataMirroringEnabled()) {
        PreparedStatement mirrorSQL =
            Common.getMirrorConnection().prepareStatement(getUpdateSQL());
        doUpdate(mirrorSQL, false);
        mirrorSQL.close();
      }
      ps.close();
      return updateOK;
    }
    catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * perform update
   * @param psql PreparedStatement
   * @param isMaster boolean
   * @return boolean
   */
  private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
    int affectedRows;
    try {
      //Changes to new values are applied to the table updated
      psql.setString(1, diagnosisCode);
      psql.setString(2, testID);
      psql.setString(3, singleTest);
      // Where clauses use cached names
      psql.setString(4, cachedDiagnosisCode);
      psql.setString(5, cachedTestID);

      affectedRows = psql.executeUpdate();
      if (affectedRows == 1) {
        // After success, the cache moves to the new key. If test_id changed from A to B, the WHERE
        // matched A, the SET wrote B, and later statements target B.
        cachedDiagnosisCode = diagnosisCode;
        cachedTestID = testID;
        isNewRow = false;
        isEdited = false;
        lastErrorMessage = null;
      }
      else {
        if (isMaster) {
          Common.showMessage("Update Failure", "Update of row failed.");
        }
        return false;
      }
      return true;
    }
    catch (SQLException ex) {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
  * Is this row uncommitted to the database
  * @return boolean
  */
  boolean isNew() {
    return isNewRow;
  }

	/**
	 * Sets value of a column
	 * @param aColumn int
	 * @param value Object
	 * @return boolean, false if invalid value
	 */
	protected boolean setColumn(int aColumn, Object value) {
	  // Index mapping matches getColumn and columnNames; any other index returns false, and a
	  // non-String value throws ClassCastException.
	  if (aColumn == 0) {
	    return setDiagnosisCode((String)value);
	  }
	  if (aColumn == 1) {
	    return setDescription((String)value);
	  }
	  if (aColumn == 2) {
	    return setSingleTest((String)value);
	  }
		return false;
	}

  /**
	 * Marks whether this row is uncommitted to the database
	 * @param isNew boolean
	 */
	protected void setNew(boolean isNew) {
	  isNewRow = isNew;
	}

  /**
   * The setters each mark the row edited, so the flags are reset only after all three fields are
   * set.
   */
  private void create(Vector currentRow) {
	  setDiagnosisCode((String) currentRow.elementAt(0));
		setDescription((String) currentRow.elementAt(1));
		setSingleTest((String) currentRow.elementAt(2));
		isNewRow = false;
	  isEdited = false;
	  cachedDiagnosisCode = diagnosisCode;
	  cachedTestID = testID;
	}

  /**
   * Set test ID
   * @param id String
   * @return boolean
   */
  public boolean setDescription(String id) {
    // Stores the test ID, which is column 1.
    this.testID = id;
    isEdited = true;
    return true;
  }

  public boolean setSingleTest(String value) {
      this.singleTest = value;
      isEdited = true;
      return true;
  }

	public boolean setDiagnosisCode(String code) {
		this.diagnosisCode = code;
		isEdited = true;
		return true;
  }

	/**
	 * Returns null for any index other than 0 to 2.
	 */
	public Object getColumn(int col) {
	  if (col == 0) {
	    return diagnosisCode;
	  }
	  if (col == 1) {
	    return testID;
	  }
	  if (col == 2) {
	    return singleTest;
	  }
	  return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
  	// Object.clone copies each field, including the cached key and both flags.
  	return super.clone();
	}

}
