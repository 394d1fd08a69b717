/*
 * Maps rows of the result table, identified by sample ID, test ID, sub type and work date, to
 * Result objects, and runs keyed, bulk and range writes against that table. Every write goes first
 * to Common.getConnection(); when data mirroring is enabled, the same statement is then repeated
 * on the mirror connection. Mirror outcomes are logged but never change what the method returns.
 * Reads pass through doSelect, which uses a shared static SQLWrapper, and create(), which maps
 * column positions to fields. Setters raise the isEdited and commentCodeChanged flags that
 * update() consumes; a changed clinical comment code is checked against ClinicalCommentHeader and,
 * after a successful update, cascades through TestGroupInserter.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 Data object for result table.
 **/

public class Result implements Cloneable {

    /**
     * One logger serves all instances and static methods; trace and debug output carry full SQL
     * text including key values.
     */
    private static Logger logger = Logger.getLogger(Result.class.getName());

    private String errorMessage = "";

    /**
     * Removes every result row for the sample's ID, whatever its test, sub type or date.
     * doDeleteForSample counts any number of deleted rows, zero included, as success, so false
     * here means a SQLException on the master. The mirror delete runs only after the master
     * succeeds, and its outcome is only logged.
     */
    public static boolean deleteDataForSample(Sample currentSample) {
        try {
            // The value-inlined text is only written to the trace log; the delete itself runs
            // through the placeholder form in prepSQL.
            String sql = "delete from result where sample_id = '"
                + currentSample.getSampleID() + "'";
            String prepSQL = "delete from result where sample_id = ?";
            logger.trace("deleteDataForSample: executing '" + sql + "'");
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(prepSQL);
            boolean updateOK = doDeleteForSample(currentSample, psql, true);
            if (updateOK && Common.isDataMirroringEnabled()) {
                PreparedStatement mirrorUpdate = Common
                    .getMirrorConnection().prepareStatement(prepSQL);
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
     * Sets or clears clin_code and stamps enteredby with the current DBMS user on every row of the
     * given test and sub type whose sample ID lies in the inclusive string range
     * fromSample..toSample on one work date. Returns the master's affected-row count, or 0 if the
     * statement cannot be prepared. testID and subType must be non-null because endsWith is called
     * on them.
     */
    public static int updateClinicalCommentCodeBySampleRange(
        String fromSample, String toSample, String testID, String subType,
        Date workDate, String clinCode) {
        if ((clinCode == null) || (clinCode.trim().isEmpty())) {
            clinCode = null; // if set to empty string or null, null the
            // comment code
        }
        String testIDSelection = " where test_id = ?";
        String subTypeSelection = " and sub_type = ?\n";
        // Only a trailing % switches a condition to LIKE, so "AB%" matches every test ID starting
        // with AB; any other value, including one with % elsewhere, is compared with =.
        if (testID.endsWith("%")) {
            testIDSelection = " where test_id LIKE ?";
        }
        if (subType.endsWith("%")) {
            subTypeSelection = " and sub_type LIKE ?\n";
        }
        String sql = "update result set clin_code = ?,enteredby = ?\n"
            + testIDSelection + subTypeSelection + " and sample_id between ? and ?\n"
            + " "
            + "and work_date = ?\n"; // clinical code, entered by, testID, sub
        // type,
        // from/to sample, workDate
        logger.trace("Executing " + sql + " for params " + clinCode + ","
            + Common.getDBMSUser() + "," + testID + "," + subType + ","
            + fromSample + "," + toSample + "," + workDate);
        try {
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(sql);
            // Placeholders follow the SQL text: code, user, test, sub type, from sample, to
            // sample, date. testID is trimmed before binding, subType is bound as given.
            psql.setString(1, clinCode);
            psql.setString(2, Common.getDBMSUser());
            psql.setString(3, testID.trim());
            psql.setString(4, subType);
            psql.setString(5, fromSample);
            psql.setString(6, toSample);
            psql.setDate(7, workDate);
            int affectedRows = 0;
            // A SQLException from either the master or the mirror statement is caught here and
            // only logged; if the master already ran, its count is still returned, otherwise
            // affectedRows stays 0.
            try {
                affectedRows = doPrepSQLUpdate(psql, true);
                // The mirror runs whenever mirroring is on, even when the master matched no rows,
                // and its row count is discarded.
                if (Common.isDataMirroringEnabled()) {
                    PreparedStatement mSql = Common.getMirrorConnection()
                        .prepareStatement(sql);
                    mSql.setString(1, clinCode);
                    mSql.setString(2, Common.getDBMSUser());
                    mSql.setString(3, testID.trim());
                    mSql.setString(4, subType);
                    mSql.setString(5, fromSample);
                    mSql.setString(6, toSample);
                    mSql.setDate(7, workDate);
                    doPrepSQLUpdate(mSql, false);
                    mSql.close();
                }
            } catch (SQLException sexx) {
                logger.error(sexx);
            }
            psql.close();
            return affectedRows;
        } catch (SQLException ex) {
            logger.error(ex);
            return 0;
        }
    }

    /**
     * Swaps one comment code for another: only rows whose current clin_code equals oldClinCode, in
     * the sample range and the inclusive work-date range startDate..endDate, are changed. Unlike
     * the single-date variant, newClinCode is bound as given rather than turned from blank into
     * null. Because SQL equality never matches NULL, rows with no comment code are not reached by
     * this statement.
     */
    public static int updateClinicalCommentCodeBySampleRange(
        String fromSample, String toSample, String testID, String subType,
        Date startDate, Date endDate, String oldClinCode, String newClinCode) {
        String testIDSelection = " where test_id = ?";
        String subTypeSelection = " and sub_type = ?\n";
        if (testID.endsWith("%")) {
            testIDSelection = " where test_id LIKE ?";
        }
        if (subType.endsWith("%")) {
            subTypeSelection = " and sub_type LIKE ?\n";
        }
        String sql = "update result set clin_code = ?,enteredby = ?\n"
            + testIDSelection + subTypeSelection + " and sample_id between ? and ?\n"
            + " "
            + "and work_date between ? and ?\n" + " "
            + "and clin_code = ?\n";
        logger.trace("Executing " + sql + " for params " + newClinCode + ","
            + Common.getDBMSUser() + "," + testID + "," + subType + ","
            + fromSample + "," + toSample + "," + startDate + "," + endDate
            + "," + oldClinCode);
        try {
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(sql);
            // Nine placeholders in SQL order: new code, user, test, sub type, from and to sample,
            // start and end date, then the old code that restricts the rows.
            psql.setString(1, newClinCode);
            psql.setString(2, Common.getDBMSUser());
            psql.setString(3, testID.trim());
            psql.setString(4, subType);
            psql.setString(5, fromSample);
            psql.setString(6, toSample);
            psql.setDate(7, startDate);
            psql.setDate(8, endDate);
            psql.setString(9, oldClinCode);
            int affectedRows = 0;
            try {
                affectedRows = doPrepSQLUpdate(psql, true);
                if (Common.isDataMirroringEnabled()) {
                    PreparedStatement mSql = Common.getMirrorConnection()
                        .prepareStatement(sql);
                    mSql.setString(1, newClinCode);
                    mSql.setString(2, Common.getDBMSUser());
                    mSql.setString(3, testID.trim());
                    mSql.setString(4, subType);
                    mSql.setString(5, fromSample);
                    mSql.setString(6, toSample);
                    mSql.setDate(7, startDate);
                    mSql.setDate(8, endDate);
                    mSql.setString(9, oldClinCode);
                    doPrepSQLUpdate(mSql, false);
                    mSql.close();
                }
            } catch (SQLException sexx) {
                // Passing the exception twice logs it as the message and also with its stack
                // trace.
                logger.error(sexx, sexx);
            }
            psql.close();
            return affectedRows;
        } catch (SQLException ex) {
            logger.error(ex, ex);
            return 0;
        }
    }

    /**
     * Applies one comment code to every result of a sample across all tests and dates, and records
     * the current DBMS user. A null code is written as SQL NULL; a non-null code is trimmed, so a
     * blank string is stored as an empty string, not as NULL. Returns the master's row count, or 0
     * on any master failure.
     */
    public static int updateClinicalCommentForSingleSample(String sampleID,
                                                           String clinCode) {
        String sql = "update result set "
            + " clin_code = ?,enteredby = ?\n where sample_id = ?\n";
        try {
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(sql);
            if (clinCode != null) {
                psql.setString(1, clinCode.trim());
            } else {
                psql.setNull(1, java.sql.Types.CHAR);
            }
            psql.setString(2, Common.getDBMSUser());
            psql.setString(3, sampleID.trim());
            int affectedRows = 0;
            try {
                affectedRows = doPrepSQLUpdate(psql, true);
                if (Common.isDataMirroringEnabled()) {
                    PreparedStatement mSql = Common.getMirrorConnection()
                        .prepareStatement(sql);
                    if (clinCode != null) {
                        mSql.setString(1, clinCode.trim());
                    } else {
                        mSql.setNull(1, java.sql.Types.CHAR);
                    }
                    mSql.setString(2, Common.getDBMSUser());
                    mSql.setString(3, sampleID.trim());
                    doPrepSQLUpdate(mSql, false);
                    mSql.close();
                }
            } catch (SQLException sexx) {
                logger.error(sexx);
            }
            psql.close();
            return affectedRows;
        } catch (SQLException ex) {
            logger.error(ex);
            return 0;
        }
    }

    /**
     * Writes range flag, numeric result and comment code together to every matching row in the
     * sample range on one work date. Null or blank flag and code, and a null testResult, are
     * written as SQL NULL, so a caller changing one value must pass the current values of the
     * others or they are overwritten. Returns the master's row count, 0 on failure.
     */
    public static int updateValuesBySampleRange(String fromSample,
                                                String toSample, String testID, String subType, Date workDate,
                                                String rangeFlag, Double testResult, String clinCode) {
        if ((clinCode == null) || (clinCode.trim().isEmpty())) {
            clinCode = null; // if set to an empty string, null the
            // comment code
        }
        if ((rangeFlag == null) || (rangeFlag.trim().isEmpty())) {
            rangeFlag = null; // if set to an empty string, null the range
            // flag
        }
        String testIDSelection = " where test_id = ?";
        String subTypeSelection = " and sub_type = ?\n";
        // Same trailing-% rule as the comment-code updates: "AB%" becomes test_id LIKE, any other
        // value is matched exactly.
        if (testID.endsWith("%")) {
            testIDSelection = " where test_id LIKE ?";
        }
        if (subType.endsWith("%")) {
            subTypeSelection = " and sub_type LIKE ?\n";
        }
        // set up update statement blindly, as we always need full complement
        // of variables
        String sql = "update result set "
            + " range_flag = ?, result = ?, clin_code = ?,enteredby = ?\n"
            + testIDSelection + subTypeSelection + " and sample_id between ? and ?\n"
            + " and work_date = ?\n"; // range_flag, result,
        // clinical code, entered by,
        // testID, sub type, from/to
        // sample, workDate
        logger.trace("Executing " + sql + " with parameters " + rangeFlag
            + "," + testResult + "," + clinCode + ","
            + Common.getDBMSUser() + "," + testID + "," + subType + ","
            + fromSample + "," + toSample + "," + workDate);
        try {
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(sql);
            // setDouble takes a primitive, so a null Double, like a null string meant as SQL NULL,
            // has to go through setNull with an explicit type.
            if (rangeFlag != null) {
                psql.setString(1, rangeFlag.trim());
            } else {
                psql.setNull(1, java.sql.Types.CHAR);
            }
            if (testResult != null) {
                psql.setDouble(2, testResult.doubleValue());
            } else {
                psql.setNull(2, java.sql.Types.DOUBLE);
            }
            if (clinCode != null) {
                psql.setString(3, clinCode.trim());
            } else {
                psql.setNull(3, java.sql.Types.CHAR);
            }
            psql.setString(4, Common.getDBMSUser());
            psql.setString(5, testID.trim());
            psql.setString(6, subType);
            psql.setString(7, fromSample);
            psql.setString(8, toSample);
            psql.setDate(9, workDate);

            // As in the other range updates, the inner catch keeps the master's count if only the
            // mirror fails, and both failures are only logged.
            int affectedRows = 0;
            try {
                affectedRows = doPrepSQLUpdate(psql, true);
                if (Common.isDataMirroringEnabled()) {
                    PreparedStatement mSql = Common.getMirrorConnection()
                        .prepareStatement(sql);
                    if (rangeFlag != null) {
                        mSql.setString(1, rangeFlag.trim());
                    } else {
                        mSql.setNull(1, java.sql.Types.CHAR);
                    }
                    if (testResult != null) {
                        mSql.setDouble(2, testResult.doubleValue());
                    } else {
                        mSql.setNull(2, java.sql.Types.DOUBLE);
                    }
                    if (clinCode != null) {
                        mSql.setString(3, clinCode.trim());
                    } else {
                        mSql.setNull(3, java.sql.Types.CHAR);
                    }
                    mSql.setString(4, Common.getDBMSUser());
                    mSql.setString(5, testID.trim());
                    mSql.setString(6, subType);
                    mSql.setString(7, fromSample);
                    mSql.setString(8, toSample);
                    mSql.setDate(9, workDate);
                    doPrepSQLUpdate(mSql, false);
                    mSql.close();
                }
            } catch (SQLException sexx) {
                logger.error(sexx);
            }

            psql.close();
            return affectedRows;
        } catch (SQLException ex) {
            logger.error(ex);
            return 0;
        }
    }

    /**
     * Executes the statement and returns JDBC's affected-row count; any SQLException propagates to
     * the caller's inner catch.
     */
    private static int doPrepSQLUpdate(PreparedStatement psql, boolean isMaster)
        throws SQLException {
        return psql.executeUpdate();
    }

    /**
     * Binds the sample ID into the single placeholder and executes. Any row count, zero included,
     * is success. On SQLException it logs a report prefixed Master or Mirror according to isMaster
     * and returns false; no dialog is shown.
     */
    private static boolean doDeleteForSample(Sample currentSample,
                                             PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, currentSample.getSampleID());
            int affectedRows = psql.executeUpdate();
            logger.trace(" - deleted " + affectedRows
                + " rows for sample " + currentSample.getSampleID());
            return true;
        } catch (SQLException ex) {
            String message = "Delete Error For Result: \n"
                + ex.getMessage() + "\n"
                + "Please report this to your internal support person along with\n"
                + "full details of the result data you were trying to delete - \n"
                + "Critical key fields are: \n" + "Sample ID - "
                + currentSample.getSampleID() + "\n";
            if (isMaster) {
                logger.error("Master " + message);
            } else {
                logger.error("Mirror " + message);
            }
            return false;
        }
    }

    /*
     * Expects the primary key values in order: 1. Test ID 2. Sub Type 3.
     * SampleID 4. Work Date
     */
    private Exception lastException = null;

    /**
     * Looks up the one row for the four-column key covered by the unique index res_ix1. Values are
     * inlined through StringUtilities.quoteString and Common.getSQLDate rather than bound to
     * placeholders. Returns the first row found, or null when there is none.
     */
    public static Result selectByPrimaryKey(String testID, String testSubType,
                                            String sampleID, Date runDate) {
        String sql = getSelectSQL() + " where res.test_id = "
            + StringUtilities.quoteString(testID) + " and res.sub_type = "
            + StringUtilities.quoteString(testSubType) + " and res.work_date = "
            + Common.getSQLDate(runDate) + " and res.sample_id = "
            + StringUtilities.quoteString(sampleID);
        ArrayList<Result> set = doSelect(sql);
        if (set != null && set.size() > 0) {
            return set.get(0);
        } else {
            return null;
        }
    }

    /*
     * Selects the earliest result for the test, sub type and sample whose work
     * date lies within dateWindow days either side of the given work date.
     */
    public static Result selectFirstResultForSampleInWindow(String testID,
                                                            String testSubType, String sampleID, Date workDate,
                                                            Integer dateWindow) {
        // A null window counts as 0, which narrows the range to the work date alone. Example: a
        // window of 3 around day D selects D-3 through D+3 inclusive, seven days, and the ordering
        // by work_date makes the earliest match the one returned. workDate must be non-null.
        int days = (dateWindow == null) ? 0 : dateWindow.intValue();
        String sql = getSelectSQL() + " where res.test_id = ? and res.sub_type = ?"
            + " and res.sample_id = ? and res.work_date between ? and ?"
            + " order by res.work_date";
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(sql);
            psql.setString(1, testID);
            psql.setString(2, testSubType);
            psql.setString(3, sampleID);
            // Going through LocalDate gives calendar arithmetic, so windows that cross month or
            // year ends resolve to real dates.
            psql.setDate(4, Date.valueOf(workDate.toLocalDate().minusDays(days)));
            psql.setDate(5, Date.valueOf(workDate.toLocalDate().plusDays(days)));
            java.sql.ResultSet rs = psql.executeQuery();
            Result row = null;
            if (rs.next()) {
                // Copies the columns into a Vector in select order so create() can map them by
                // position, as for doSelect's rows. Only the first row is read; later rows are
                // ignored.
                Vector currentRow = new Vector();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    currentRow.add(rs.getObject(i));
                }
                row = new Result();
                row.create(currentRow);
            }
            rs.close();
            psql.close();
            return row;
        } catch (SQLException ex) {
            logger.error(ex);
            return null;
        }
    }

    /**
     * Set by setColumn and by the Object-typed setters, cleared after a successful update(). While
     * false, update() returns true without touching the database.
     */
    private boolean isEdited = false;

    /**
     * Column position constants run from 1 for SAMPLE_ID to 9 for DATA_ENTRY_PERSON, in
     * columnNames order. getColumn and setColumn take 0-based indexes, one less than these values.
     * They are public and not final.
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
     * Shared by every static select in the class. Each doSelect and selectResultValueForQuery call
     * first points it at the current master connection, then runs its query and reads the data
     * back from it.
     */
    private static SQLWrapper query = new SQLWrapper();

    private static boolean DEBUG = true;

    /**
     * Key and value fields hold values as loaded or set, possibly with char-column padding. The
     * getters trim them, and the prepared writes bind through the getters, so padded input is
     * stored trimmed.
     */
    private String sampleID = null;

    private String testID = null;

    private String testSubType = null;

    private Date workDate = null;

    /**
     * Holds the source_id column: create() reads select position 4 into it, and insert and update
     * bind it to source_id.
     */
    private String patientID = null;

    private String rangeFlag = null;

    private Double result = null;

    /**
     * Holds the header's own code when set through setClinicalCommentCode with a non-blank value;
     * clinicalComment caches the matching header for its description.
     */
    private String clinicalCommentCode = null;

    private String dataEntryPerson = null;

    private Long loadHeaderXRef = null; // not mandatory in DB

    private ClinicalCommentHeader clinicalComment = null;

    /**
     * Ten placeholders: six set values, then the four key columns. doUpdate binds them in exactly
     * this order, so adding a column means renumbering there.
     */
    public static String getUpdateSQL() {
        return "update result set "
            + " source_id  = ?, range_flag = ?, result = ?, clin_code = ?, enteredby = ?, header_number = ?"
            + " where  test_id = ? and  sub_type = ?"
            + " and  sample_id = ? and  work_date = ?";
    }

    /**
     * Four key placeholders, in the order doDelete binds them.
     */
    public static String getDeleteSQL() {
        return "delete from result "
            + " where  test_id = ? and  sub_type = ?"
            + " and  sample_id = ? and  work_date = ?";
    }

    /**
     * The four key columns and source_id are not null. result is decimal(10,4), so stored values
     * keep four decimal places and at most six integer digits. range_flag is char(2), matching the
     * two characters getRangeFlag returns.
     */
    private static String[] createTableSQL = { "create table result \n"
        + "  (\n" + "sample_id char(10) not null ,\n"
        + "test_id char(10) not null ,\n" + "sub_type char(10) not null ,\n"
        + "work_date date not null ,\n" + "source_id char(10) not null ,\n"
        + "range_flag char(2),\n" + "result decimal(10,4),\n"
        + "clin_code char(10),\n" + "enteredby char(20),\n"
        + "header_number integer\n" + "  )\n" };

    /**
     * res_ix1 is the unique index on the four key columns. It makes a duplicate insert fail, and
     * it is what lets the keyed update, delete and select expect at most one row.
     */
    private static String[] createIndexSQL = {
        "create index res_ix2 on result (sample_id)",
        "create unique index res_ix1 on result (test_id,sub_type,sample_id,work_date)",
        "create index res_ix4 on result (source_id)",
        "create index res_ix3 on result (test_id,work_date)" };

    /**
     * Static and shared by all callers. The default sorts by the first select column, sample_id.
     * setRowOrder replaces it for every later select that uses getRowOrder or
     * selectResultsForSubType.
     */
    private static String sortOrder = " order by 1";

    /**
     * Raised when setClinicalCommentCode accepts a new looked-up code or blanks an existing one.
     * Reset by create() and after a successful update(), where it triggers the follow-up cascade.
     */
    private boolean commentCodeChanged = false;

    /**
     * When true, master failures in doInsert, doUpdate and doDelete go to the log instead of a
     * Common.showMessage dialog; mirror failures are logged in either case.
     */
    private boolean suppressErrorMessages = false;

    public static String getTableName() {
        return "RESULT";
    }

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    /**
     * Column order fixes the placeholder numbers doInsert uses: 1 sample_id through 9 enteredby,
     * then 10 header_number.
     */
    public static String getInsertSQL() {
        return "insert into result ( sample_id , test_id , sub_type , work_date , "
            + "source_id , range_flag , result , clin_code , enteredby , " + "header_number"
            + ") values (? , ? , ? , ? , ? , ? , ? , ? , ? , ?)";
    }

    /**
     * Ten columns in the positions create() expects: 0 sample_id, 1 test_id, 2 sub_type, 3
     * work_date, 4 source_id, 5 range_flag, 6 result, 7 clin_code, 8 enteredby, 9 header_number.
     * The res alias lets filters and the first-sample joins qualify column names.
     */
    public static String getSelectSQL() {
        return "select  res.sample_id , res.test_id , res.sub_type , "
            + "res.work_date , "
            + "res.source_id , res.range_flag , res.result , res.clin_code , "
            + "res.enteredby, " + " res.header_number from result res\n";
    }

    /**
     * Eight columns from reportable_results under the same res alias. create() therefore sees only
     * eight values and leaves data entry person and load header unset.
     */
    public static String getReportableSelectSQL() {
        return "select  res.sample_id , res.test_id , res.sub_type , "
            + "res.work_date , res.source_id , res.range_flag , res.result , "
            + "res.clin_code from reportable_results res\n"; // omit
        // enteredby
        // and
        // header_number
        // columns
    }

    public static String getDefaultSortOrder() {
        return " order by sample_id, test_id, sub_type, work_date";
    }

    public static String getSampleSortOrder() {
        return " order by sample_id";
    }

    /**
     * Display headers for getColumn's nine positions. Index 4, labelled Patient ID, carries the
     * source_id value.
     */
    private static String[] columnNames = { "Sample ID", "Test ID", "Sub Type",
        "Work Date", "Patient ID", "Range Flag", "Result", "Clin Code",
        "Entered By" };

    /**
     * Parallel to columnNames: index 3 is java.sql.Date and index 6 is Double, matching
     * getWorkDate and getResult.
     */
    private static Class[] columnTypes = { String.class, String.class,
        String.class, java.sql.Date.class, String.class, String.class,
        Double.class, String.class, String.class };

    public static String[] getColumnNames() {
        return columnNames;
    }

    public static Class[] getColumnClasses() {
        return columnTypes;
    }

    /**
     * An index outside 0..8 throws ArrayIndexOutOfBoundsException; an existing null entry would
     * come back as an empty string.
     */
    public static String getColumnName(int column) {
        if (columnNames[column] != null) {
            return columnNames[column];
        } else {
            return "";
        }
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
     * Builds an ORDER BY from 1-based select column positions. Example: {2, 4} gives " order by 2
     * , 4", sorting by test_id and then work_date in getSelectSQL's list. The text goes into the
     * shared static field, so it changes the order for every later caller.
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
     * Table-model style accessor: positions 0..8 follow columnNames and go through the trimming
     * getters; any other index returns null.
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
        } else {
            return null;
        }
    }

    /**
     * Casts value to the type for the column, so a wrong type throws ClassCastException, which is
     * rethrown before isEdited is set. An index outside 0..8 changes nothing but still marks the
     * row edited. Column 7 may reject an unknown code and keep the previous one; the row is marked
     * edited in either case.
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
                setWorkDate((java.sql.Date) value);
            } else if (col == 4) {
                setPatientID((String) value);
            } else if (col == 5) {
                setRangeFlag((String) value);
            } else if (col == 6) {
                // The cast to Number selects setResult(Number), which widens any numeric type to
                // Double.
                setResult((Number) value);
            } else if (col == 7) {
                setClinicalCommentCode((String) value);
            } else if (col == 8) {
                setDataEntryPerson((String) value);
            }
            isEdited = true;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Trimmed test ID, or null when none is set.
     */
    public String getTestCode() {
        if (testID == null) {
            return null;
        } else {
            return testID.trim();
        }
    }

    /**
     * Used by create(): JDBC may return the integer header_number as any Number subtype, which is
     * converted to Long. A null leaves the current value as it is rather than clearing it.
     */
    private void setLoadHeaderNumber(Number number) {
        if (number != null) {
            loadHeaderXRef = Long.valueOf(number.longValue());
        }
    }

    public void setLoadHeaderNumber(Long sequenceNumber) {
        loadHeaderXRef = sequenceNumber;
    }

    public Long getLoadHeaderNumber() {
        return loadHeaderXRef;
    }

    public String getSubType() {
        if (testSubType == null) {
            return null;
        } else {
            return testSubType.trim();
        }
    }

    public String getSampleID() {
        if (sampleID != null) {
            return sampleID.trim();
        } else {
            return null;
        }
    }

    public String getPatientID() {
        if (patientID != null) {
            return patientID.trim();
        } else {
            return null;
        }
    }

    public java.sql.Date getWorkDate() {
        return workDate;
    }

    /**
     * Returns at most two characters, matching the char(2) column. Example: "HHX" gives "HH", and
     * " H " gives "H".
     */
    public String getRangeFlag() {
        if (rangeFlag != null) {
            if (rangeFlag.trim().length() > 2) {
                return rangeFlag.substring(0, 2);
            } else {
                return rangeFlag.trim();
            }
        } else {
            return null;
        }
    }

    public Double getResult() {
        return result;
    }

    /**
     * SQL literal for the result, used only in the logged statement text; a null becomes the
     * keyword NULL.
     */
    private String getSQLResult() {
        if (result == null) {
            return "NULL";
        } else {
            return result.toString();
        }
    }

    /**
     * Trims the code and passes it through StringUtilities.stripQuote. doInsert and doUpdate bind
     * this form, not the raw field.
     */
    public String getClinicalCommentCode() {
        if (clinicalCommentCode != null) {
            return StringUtilities.stripQuote(clinicalCommentCode.trim());
        } else {
            return null;
        }
    }

    /**
     * Falls back to the current DBMS user when no person was recorded, so inserting a new object
     * stamps whoever runs the insert.
     */
    public String getDataEntryPerson() {
        if (dataEntryPerson != null) {
            return dataEntryPerson.trim();
        } else {
            return Common.getDBMSUser();
        }
    }

    /**
     * Only a String is accepted. null is not an instance of String, so both null and other types
     * return false with no change. isEdited is set only when the String overload accepts the code.
     */
    public boolean setClinicalCommentCode(Object value) {
        if (value instanceof String) {
            boolean ok = setClinicalCommentCode((String) value);
            if (ok) {
                isEdited = true;
            }
            return ok;
        } else {
            return false;
        }
    }

    /**
     * Checks and stores a comment code. Null or blank clears both code and header. A code equal to
     * the current one, ignoring case and surrounding spaces, changes nothing. Any other non-blank
     * code is looked up with ClinicalCommentHeader.selectByCommentCode, and on a hit the header's
     * own code is stored. Returns false only for an unknown code. commentCodeChanged is raised for
     * an accepted new code and for blanking a non-null one, but not when null is passed.
     */
    public boolean setClinicalCommentCode(String code) {
        if (clinicalCommentCode == null && code == null) {
            clinicalCommentCode = null;
            clinicalComment = null;
            // no need to change commentCodeChanged
            return true;
        }
        if (clinicalCommentCode != null && code == null) {
            clinicalCommentCode = null;
            clinicalComment = null;
            // no need to change commentCodeChanged
            return true;
        }
        if (clinicalCommentCode == null && code != null) {
            if (code.trim().isEmpty()) {
                clinicalCommentCode = null;
                clinicalComment = null;
                // no need to change commentCodeChanged
                return true;
            } else {
                // On an unknown code the cached header becomes null while clinicalCommentCode
                // keeps its previous value.
                clinicalComment = ClinicalCommentHeader
                    .selectByCommentCode(code.trim());
                if (clinicalComment != null) {
                    clinicalCommentCode = clinicalComment
                        .getClinicalCommentCode();
                    commentCodeChanged = true;
                    return true;
                } else {
                    // not a valid comment code - return false
                    return false;
                }
            }
        }
        if (clinicalCommentCode != null && code != null) {
            // Both current and new code blank counts as clearing, with no change recorded.
            if (clinicalCommentCode.trim().isEmpty() && code.trim().isEmpty()) {
                clinicalCommentCode = null;
                clinicalComment = null;
                // no need to change commentCodeChanged
                return true;
            } else if (clinicalCommentCode.trim()
                .equalsIgnoreCase(code.trim())) {
                // no change, so return true
                return true;
            } else if (code.trim().isEmpty()) {
                // Blanking an existing code is a real change, so unlike clearing with null it
                // raises commentCodeChanged.
                clinicalCommentCode = null;
                clinicalComment = null;
                commentCodeChanged = true;
                return true;
            } else {
                clinicalComment = ClinicalCommentHeader
                    .selectByCommentCode(code.trim());
                if (clinicalComment != null) {
                    clinicalCommentCode = clinicalComment
                        .getClinicalCommentCode();
                    commentCodeChanged = true;
                    return true;
                } else {
                    // not a valid comment code
                    return false;
                }
            }
        }
        // The four preceding branches cover every null and non-null combination of current and new
        // code, so each call returns from one of them.
        logger.error(" logic block missing!");
        return false;
    }

    /**
     * Replaces only the cached header; clinicalCommentCode and commentCodeChanged are left as they
     * are, so the two can disagree.
     */
    public boolean setClinicalComment(ClinicalCommentHeader comment) {
        clinicalComment = comment;
        return true;
    }

    public ClinicalCommentHeader getClinicalComment() {
        return clinicalComment;
    }

    /**
     * Short description of the cached header; null when no header was looked up or set.
     */
    public String getClinicalCommentDescription() {
        if (clinicalComment != null) {
            return clinicalComment.getShortDescription();
        } else {
            return null;
        }
    }

    public void setDataEntryPerson(String code) {
        dataEntryPerson = code;
    }

    public void setPatientID(String code) {
        patientID = code;
    }

    /**
     * Null clears the flag and marks the row edited; a String is stored untrimmed and marks it
     * edited; any other type is rejected with false.
     */
    public boolean setRangeFlag(Object code) {
        if (code == null) {
            rangeFlag = null;
            isEdited = true;
            return true;
        }
        if (code instanceof String) {
            setRangeFlag((String) code);
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the Object overload, this does not mark the row edited; setEdited(true) is needed for
     * update() to write it.
     */
    public void setRangeFlag(String code) {
        rangeFlag = code;
    }

    /**
     * Same pattern as setRangeFlag(Object): null clears, a Number is widened and stored, both mark
     * the row edited, and other types return false.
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
        } else {
            return false;
        }
    }

    public void setResult(Double res) {
        result = res;
    }

    /**
     * Widens any Number, such as the BigDecimal JDBC usually returns for a decimal column, to a
     * Double. It does not mark the row edited.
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

    public void setWorkDate(java.sql.Date code) {
        workDate = code;
    }

    /**
     * Lets callers force or cancel the write that update() performs.
     */
    public void setEdited(boolean editStatus) {
        isEdited = editStatus;
    }

    public void setErrorMessagesSuppressed(boolean b) {
        suppressErrorMessages = b;
    }

    public Exception getLastException() {
        return lastException;
    }

    /**
     * The inlined SQL text is only written to the trace log; the row is written through
     * getInsertSQL's placeholders in doInsert. The mirror insert runs only after the master
     * succeeds and only if a mirror connection is returned, and its outcome does not change the
     * result. A prepare failure returns false. isEdited is not changed.
     */
    public boolean insert() {
        String sql = "insert into result ( sample_id , test_id , sub_type , work_date , "
            + "source_id , range_flag , result , clin_code , enteredby "
            + ") values ("
            + StringUtilities.quoteString(sampleID)
            + " , "
            + StringUtilities.quoteString(testID)
            + " , "
            + StringUtilities.quoteString(testSubType)
            + " , "
            + Common.getSQLDate(workDate)
            + " , "
            + StringUtilities.quoteString(patientID)
            + " , "
            + StringUtilities.quoteString(rangeFlag)
            + " , "
            + getSQLResult()
            + " , "
            + StringUtilities.quoteString(clinicalCommentCode)
            + " , "
            + StringUtilities.quoteString(getDataEntryPerson()) + ")";

        logger.trace("insert: executing '" + sql + "'");
        try {
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(getInsertSQL());
            boolean insertOK = doInsert(psql, true);
            if (insertOK && Common.isDataMirroringEnabled()) {
                Connection mirrorConn = Common.getMirrorConnection();
                if (mirrorConn != null) {
                    PreparedStatement mirrorsql = mirrorConn
                        .prepareStatement(getInsertSQL());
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
     * Binds the ten placeholders through the getters, so values are trimmed, the flag is cut to
     * two characters and a missing person falls back to the DBMS user. A NullPointerException and
     * a SQLException are handled in separate branches. A SQLException that LabMasterException
     * classifies as a primary key violation gets a short already-exists message and the exception
     * itself is not logged; other SQL errors are logged with a request to report them.
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, getSampleID());
            psql.setString(2, getTestCode());
            psql.setString(3, getSubType());
            psql.setDate(4, getWorkDate());
            psql.setString(5, getPatientID());
            psql.setString(6, getRangeFlag());
            if (getResult() != null) {
                psql.setDouble(7, getResult().doubleValue());
            } else {
                psql.setNull(7, java.sql.Types.DOUBLE);
            }
            psql.setString(8, getClinicalCommentCode());
            psql.setString(9, getDataEntryPerson());
            if (getLoadHeaderNumber() != null) {
                psql.setLong(10, getLoadHeaderNumber().longValue());
            } else {
                psql.setNull(10, java.sql.Types.BIGINT);
            }
            int rowsAffected = psql.executeUpdate();
            if (rowsAffected != 1) {
                return true;
            } else {
                return true;
            }

        } catch (NullPointerException nex) {
            // This dialog appears for a master failure even when error messages are suppressed.
            if (isMaster) {
                Common.showMessage("Insert Error For Result", nex.getMessage());
                logger
                    .error("Master insert attempt on Result with ID "
                        + getPatientID()
                        + " generated null pointer exception - "
                        + nex.getMessage());
                logger.error(nex);
            } else {
                logger
                    .error("Mirror insert attempt on Result with ID "
                        + getPatientID()
                        + " generated null pointer exception - "
                        + nex.getMessage());
                logger.error(nex);
            }
            return false;
        } catch (SQLException ex) {
            String message = "";
            LabMasterException lme = new LabMasterException(ex);
            // a primary key violation means this row already exists
            if (lme.isPrimaryKeyViolation()) {
                message = "Your Result row already exists in the database.\n"
                    + "Critical key fields are: \n" + "Sample ID - "
                    + getSampleID() + "\n" + "Test ID  - " + getTestCode()
                    + "\n" + "Sub Type - " + getSubType() + "\n"
                    + "Work Date - " + getWorkDate();
            } else {
                message = "Insert Error For Result: \n" + ex.getMessage()
                    + "\n"
                    + "Please report this to your internal support person along with\n"
                    + "full details of the result data you were trying to insert - \n"
                    + "Critical key fields are: \n" + "Sample ID - "
                    + getSampleID() + "\n" + "Test ID  - " + getTestCode()
                    + "\n" + "Sub Type - " + getSubType() + "\n"
                    + "Work Date - " + getWorkDate();
                logger.error(ex);
            }
            // A dialog is shown only for the master when messages are not suppressed, and in that
            // case the message is not also logged; otherwise it goes to the log prefixed Master or
            // Mirror.
            if (!suppressErrorMessages && isMaster) {
                Common.showMessage("Insert Failure", message);
            } else if (isMaster) {
                logger.error("Master: " + message);
            } else {
                logger.error("Mirror: " + message);
            }
            return false;
        }
    }

    /**
     * Writes the edited values back by key. An unedited object returns true with no database call.
     * After master success the mirror runs, isEdited is cleared, and a changed comment code runs
     * TestGroupInserter.cascadeTestsIfRequired(this) before the flag is reset. On master failure
     * both flags stay set, so a later update() tries the same write again.
     */
    public boolean update() {
        try {
            if (!isEdited) {
                return true;
            }
            // Value-inlined text for the trace log only; execution uses getUpdateSQL's
            // placeholders.
            String sql = "update result set "
                + "range_flag = "
                + StringUtilities.quoteString(rangeFlag)
                + " , "
                + "result = "
                + getSQLResult()
                + " , "
                + "clin_code = "
                + StringUtilities.quoteString(clinicalCommentCode)
                + " , "
                + "enteredBy = "
                + "'"
                + Common.getDBMSUser()
                + "'"
                + " where test_id = "
                + StringUtilities.quoteString(testID)
                + " and sub_type  = "
                + StringUtilities.quoteString(testSubType)
                + " and sample_id = "
                + StringUtilities.quoteString(sampleID)
                + " and work_date = "
                + Common.getSQLDate(workDate);

            logger.trace("update: executing '" + sql + "'");
            PreparedStatement psql = Common.getConnection()
                .prepareStatement(getUpdateSQL());
            boolean updateOK = doUpdate(psql, true);

            if (updateOK) {
                if (Common.isDataMirroringEnabled()) {
                    PreparedStatement mirrorUpdate = Common
                        .getMirrorConnection().prepareStatement(getUpdateSQL());
                    doUpdate(mirrorUpdate, false);
                    mirrorUpdate.close();
                }
                isEdited = false; // prevent update from being called again
                // The cascade runs once per code change and only after the master row holds the
                // new code.
                if (commentCodeChanged) {
                    TestGroupInserter followups = new TestGroupInserter();
                    followups.cascadeTestsIfRequired(this);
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
     * Binds getUpdateSQL's ten placeholders: source_id from the patient ID, flag, result or NULL,
     * comment code, the current DBMS user rather than dataEntryPerson, load header or NULL, then
     * the four key values. Exactly one row changed counts as success. Zero rows means the key was
     * not found, and more than one is also a failure; both are reported by dialog (master, not
     * suppressed) and by log, and return false.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, getPatientID());
            psql.setString(2, getRangeFlag());
            if (getResult() != null) {
                psql.setDouble(3, getResult().doubleValue());
            } else {
                psql.setNull(3, java.sql.Types.DOUBLE);
            }
            psql.setString(4, getClinicalCommentCode());
            psql.setString(5, Common.getDBMSUser());
            // Reads the field directly, which gives the same value getLoadHeaderNumber returns.
            if (loadHeaderXRef != null) {
                psql.setLong(6, loadHeaderXRef.longValue());
            } else {
                psql.setNull(6, java.sql.Types.BIGINT);
            }
            psql.setString(7, getTestCode());
            psql.setString(8, getSubType());
            psql.setString(9, getSampleID());
            psql.setDate(10, getWorkDate());

            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                return true;
            } else if (affectedRows == 0) {
                String message = "Result update for " + "\nSample ID - "
                    + getSampleID() + "\n" + "Test ID  - " + getTestCode()
                    + "\n" + "Sub Type - " + getSubType() + "\n"
                    + "Work Date - " + getWorkDate()
                    + "altered NO rows - this is incorrect.";
                if (!suppressErrorMessages && isMaster) {
                    Common.showMessage("Update Problem", message);
                }
                if (isMaster) {
                    logger.error("Master " + message);
                    return false;
                }
                logger.error("Mirror " + message);
                return false;
            } else {
                String message = "Update Error For Result: \n"
                    + "Please report this to your internal support person along with\n"
                    + "full details of the result data you were trying to insert - \n"
                    + "Critical key fields are: \n" + "Sample ID - "
                    + getSampleID() + "\n" + "Test ID  - " + getTestCode()
                    + "\n" + "Sub Type - " + getSubType() + "\n"
                    + "Work Date - " + getWorkDate()
                    + "Result update altered " + affectedRows + " rows - this is BAD.";
                if (!suppressErrorMessages && isMaster) {
                    Common.showMessage("Update Problem", message);
                }
                if (isMaster) {
                    logger.error("Master " + message);
                } else {
                    logger.error("Mirror " + message);
                }
                return false;
            }
        } catch (SQLException ex) {
            String message = "Update Error For Result: \n" + ex.getMessage()
                + "\n"
                + "Please report this to your internal support person along with\n"
                + "full details of the result data you were trying to insert - \n"
                + "Critical key fields are: \n" + "Sample ID - "
                + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n"
                + "Sub Type - " + getSubType() + "\n" + "Work Date - "
                + getWorkDate();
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
            // The hint points at the result value, which is the one bound through an unboxing call
            // here.
            String message = "Update Error For Result: \n" + nex.getMessage()
                + "\n"
                + "Please report this to your internal support person along with\n"
                + "full details of the result data you were trying to insert - \n"
                + "Critical key fields are: \n" + "Sample ID - "
                + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n"
                + "Sub Type - " + getSubType() + "\n" + "Work Date - "
                + getWorkDate() + "\n"
                + "(Hint - check to see if the result value is blank or null).";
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
    }

    /**
     * Reassigns every result of the sample to the new patient by rewriting source_id and stamping
     * the current user. The inlined text is only logged. The mirror runs only after master success
     * and when a mirror connection is returned.
     */
    public static boolean moveSampleToNewPatient(Patient newPatient,
                                                 Sample sample) {
        try {
            String sql = "update result set "
                + "source_id  = '"
                + newPatient.getPatientID()
                + "'"
                + ","
                + " EnteredBy = "
                + "'"
                + Common.getDBMSUser()
                + "'"
                + " where sample_id = "
                + "'"
                + sample.getSampleID() + "'";
            String moveSQL = "update result set source_id  = ?, EnteredBy = ? where sample_id = ?";
            logger.trace("moveSampleToNewPatient: executing '" + sql + "'");
            PreparedStatement psql = Common.getConnection().prepareStatement(
                moveSQL);
            psql.setString(1, newPatient.getPatientID());
            psql.setString(2, sample.getSampleID());
            // moveSampleToPatient binds all three placeholders itself, replacing the two bindings
            // set just above.
            boolean moveOK = moveSampleToPatient(newPatient.getPatientID(),
                sample.getSampleID(), psql, true);
            if (moveOK && Common.isDataMirroringEnabled()) {
                Connection mirrorConn = Common.getMirrorConnection();
                if (mirrorConn != null) {
                    PreparedStatement mirrorsql = mirrorConn
                        .prepareStatement(moveSQL);
                    moveSampleToPatient(newPatient.getPatientID(), sample
                        .getSampleID(), mirrorsql, false);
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
     * Returns true when any rows moved and also when none did, since a sample may have no results.
     * The zero case shows a dialog for the master, regardless of suppression, and logs the
     * message. Only a SQLException returns false.
     */
    private static boolean moveSampleToPatient(String patientID,
                                               String sampleID, PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, patientID);
            psql.setString(2, Common.getDBMSUser());
            psql.setString(3, sampleID);
            int affectedRows = psql.executeUpdate();
            if (affectedRows >= 1) {
                return true;
            } else {
                String message = "Result update altered NO rows "
                    + " - this is incorrect if there are results for sample "
                    + sampleID;
                if (isMaster) {
                    Common.showMessage("Update Problem", message);
                    logger.error("Master " + message);
                } else {
                    logger.error("Mirror " + message);
                }
                return true;
            }
        } catch (SQLException ex) {
            if (isMaster) {
                logger.error("Master SQL Exception - ", ex);
            } else {
                logger.error("Mirror SQL Exception - ", ex);
            }
            return false;
        }
    }

    /**
     * Deletes this object's row by its four key values; the mirror delete runs only after master
     * success, and the inlined text is only logged.
     */
    public boolean delete() {
        try {
            String sql = "delete from result where test_id = "
                + StringUtilities.quoteString(testID) + " and sub_type  = "
                + StringUtilities.quoteString(testSubType)
                + " and sample_id = "
                + StringUtilities.quoteString(sampleID) + " and work_date = "
                + Common.getSQLDate(workDate);

            logger.trace("delete: executing '" + sql + "'");
            PreparedStatement psql = Common.getConnection().prepareStatement(
                getDeleteSQL());
            boolean updateOK = doDelete(psql, true);

            if (updateOK) {
                if (Common.isDataMirroringEnabled()) {
                    PreparedStatement mirrorUpdate = Common
                        .getMirrorConnection().prepareStatement(
                        getDeleteSQL());
                    doDelete(mirrorUpdate, false);
                    mirrorUpdate.close();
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
     * Binds the four key placeholders in getDeleteSQL's order. Exactly one deleted row is success.
     * Zero rows is reported as possibly incorrect and returns false, and more than one row is also
     * reported and returns false.
     */
    private boolean doDelete(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, getTestCode());
            psql.setString(2, getSubType());
            psql.setString(3, getSampleID());
            psql.setDate(4, getWorkDate());

            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                return true;
            } else if (affectedRows == 0) {
                String message = "Result Deletion for " + "\nSample ID - "
                    + getSampleID() + "\n" + "Test ID  - " + getTestCode()
                    + "\n" + "Sub Type - " + getSubType() + "\n"
                    + "Work Date - " + getWorkDate()
                    + " deleted NO rows - this may be incorrect.";
                if (!suppressErrorMessages && isMaster) {
                    Common.showMessage("Delete Problem", message);
                }
                if (isMaster) {
                    logger.error("Master " + message);
                    return false;
                }
                logger.error("Mirror " + message);
                return false;
            } else {
                String message = "Delete Error For Result: \n"
                    + "Please report this to your internal support person along with\n"
                    + "full details of the result data you were trying to delete - \n"
                    + "Critical key fields are: \n" + "Sample ID - "
                    + getSampleID() + "\n" + "Test ID  - " + getTestCode()
                    + "\n" + "Sub Type - " + getSubType() + "\n"
                    + "Work Date - " + getWorkDate();
                if (!suppressErrorMessages && isMaster) {
                    Common.showMessage("Delete Problem", message);
                }

                if (isMaster) {
                    logger.error("Master " + message);
                } else {
                    logger.error("Mirror " + message);
                }
                return false;
            }
        } catch (SQLException ex) {
            String message = "Delete Error For Result: \n" + ex.getMessage()
                + "\n"
                + "Please report this to your internal support person along with\n"
                + "full details of the result data you were trying to delete - \n"
                + "Critical key fields are: \n" + "Sample ID - "
                + getSampleID() + "\n" + "Test ID  - " + getTestCode() + "\n"
                + "Sub Type - " + getSubType() + "\n" + "Work Date - "
                + getWorkDate();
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
    }

    /**
     * Selects every row recorded under a load header number, in the shared row order; the number
     * is concatenated into the SQL text.
     */
    public static ArrayList<Result> selectByLoadHeaderXRef(Long headerNumber) {
        String sql = getSelectSQL() + " where header_number = " + headerNumber
            + getRowOrder();
        return doSelect(sql);
    }

    /**
     * Only rows with a non-null result on the one date, ordered by test and sub type. Unlike
     * doSelect, an empty result comes back as null, so callers must check for null.
     */
    public static ArrayList<Result> selectDataByWorkDate(Date startDate) {
        String sql = getSelectSQL() + "\n" + " where work_date = "
            + Common.getSQLDate(startDate) + " and result is not null\n "
            + "order by test_id, sub_type";
        ArrayList<Result> set = doSelect(sql);
        if ((set == null) || (set.size() == 0)) {
            return null;
        }
        return set;
    }

    /**
     * Inclusive date range, non-null results only; as in the single-date form, no rows gives null
     * rather than an empty list.
     */
    public static ArrayList<Result> selectDataByWorkDateRange(Date startDate,
                                                              Date endDate) {
        String sql = getSelectSQL() + " where work_date between "
            + Common.getSQLDate(startDate) + " and "
            + Common.getSQLDate(endDate) + " and result is not null\n "
            + "order by test_id, sub_type";
        ArrayList<Result> set = doSelect(sql);
        if ((set == null) || (set.size() == 0)) {
            return null;
        }
        return set;
    }

    /**
     * Takes java.util.Date bounds, formatted by Common.getSQLDate, and sorts by the shared row
     * order.
     */
    public static ArrayList<Result> selectDataByClinCodeAndWorkDateRange(
        String clinCode, java.util.Date startDate, java.util.Date endDate) {
        String sql = getSelectSQL() + " where clin_code = "
            + StringUtilities.quoteString(clinCode)
            + " and work_date BETWEEN " + Common.getSQLDate(startDate)
            + " and " + Common.getSQLDate(endDate) + getRowOrder();
        return doSelect(sql);
    }

    /**
     * Limits the rows to samples whose sample-table row has the given locn_id, through a subquery,
     * within the inclusive work-date range.
     */
    public static ArrayList<Result> selectDataBySampleLocationAndWorkDateRange(
        String location, java.util.Date startDate, java.util.Date endDate) {
        String sql = getSelectSQL() + " where sample_id IN " + "("
            + " select sample_id from sample where locn_id = "
            + StringUtilities.quoteString(location) + ")"
            + " and work_date BETWEEN " + Common.getSQLDate(startDate)
            + " and " + Common.getSQLDate(endDate) + getRowOrder();
        return doSelect(sql);
    }

    /**
     * selectionFilter is appended straight after getSelectSQL's from clause, so it must begin with
     * a where clause or be empty, and sortOrder must be a complete " order by ..." text. A null
     * sortOrder falls back to the shared row order.
     */
    public static ArrayList<Result> selectByFilter(String selectionFilter,
                                                   String sortOrder) {
        if (sortOrder == null) {
            return selectByFilter(selectionFilter);
        }
        String sql = getSelectSQL() + selectionFilter + sortOrder;
        return doSelect(sql);
    }

    /**
     * Uses the static sortOrder field directly, which is the same text getRowOrder returns.
     */
    public static ArrayList<Result> selectResultsForSubType(String test,
                                                            String subtype, String sampleid) {
        String sql = getSelectSQL() + " where test_id = "
            + StringUtilities.quoteString(test) + " and sub_type = "
            + StringUtilities.quoteString(subtype) + " and sample_id = "
            + StringUtilities.quoteString(sampleid) + sortOrder;
        logger.trace(sql);
        return doSelect(sql);
    }

    /**
     * Same contract as selectByFilter, but against reportable_results, so the rows have no stored
     * entered-by or header number.
     */
    public static ArrayList<Result> selectReportableResultsByFilter(
        String selectionFilter, String sortOrder) {
        if (sortOrder == null) {
            return selectReportableResultsByFilter(selectionFilter);
        }
        String sql = getReportableSelectSQL() + selectionFilter + sortOrder;
        logger.debug(sql);
        return doSelect(sql);
    }

    /**
     * The filter goes after a join to first_post48hour_sample_view aliased sam and is followed
     * directly by "and res.sample_id = sam.sample_id", so it must contain the where keyword and at
     * least one condition, ending in whitespace. Example: " where res.test_id = 'X' " yields "...
     * sam \n where res.test_id = 'X' and res.sample_id = sam.sample_id".
     */
    public static ArrayList<Result> selectReportableResultsForFirstSampleByFilter(
        String selectionFilter, String sortOrder) {
        if (sortOrder == null) {
            sortOrder = getRowOrder();
        }
        String sql = getReportableSelectSQL()
            + ",first_post48hour_sample_view sam \n" + selectionFilter
            + "and res.sample_id = sam.sample_id \n" + sortOrder;
        logger.debug(sql);
        return doSelect(sql);
    }

    /**
     * Same join and filter rules as the reportable variant, but reads the full result table with
     * all ten columns.
     */
    public static ArrayList<Result> selectAllResultsForFirstSampleByFilter(
        String selectionFilter, String sortOrder) {
        if (sortOrder == null) {
            sortOrder = getRowOrder();
        }
        String sql = getSelectSQL() + ",first_post48hour_sample_view sam \n"
            + selectionFilter + "and res.sample_id = sam.sample_id \n"
            + sortOrder;
        logger.debug(sql);
        return doSelect(sql);
    }

    public static ArrayList<Result> selectReportableResultsByFilter(
        String selectionFilter) {
        String sql = getReportableSelectSQL() + selectionFilter + getRowOrder();
        return doSelect(sql);
    }

    public static ArrayList<Result> selectByFilter(String selectionFilter) {
        String sql = getSelectSQL() + selectionFilter + getRowOrder();
        return doSelect(sql);
    }

    /**
     * Runs raw SQL through the shared SQLWrapper on the master connection and turns each returned
     * row Vector into a Result through create(). When no data comes back, it returns an empty list
     * rather than null.
     */
    private static ArrayList<Result> doSelect(String sql) {
        logger.info("Executing SQL select " + sql);
        ArrayList<Result> items = new ArrayList<Result>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Result row = new Result();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * selectAll false reads stats_base_result_view instead of the result table; the where clause
     * is the same either way.
     */
    public static ArrayList<Double> selectResultValueForQuery(String testID,
                                                              String subType, Date start, Date finish, boolean selectAll) {
        String whereClause = " where test_id = "
            + StringUtilities.quoteString(testID) + " and sub_type = "
            + StringUtilities.quoteString(subType) + " and work_date between "
            + Common.getSQLDate(start) + " and " + Common.getSQLDate(finish);
        return selectResultValueForQuery(whereClause, selectAll);
    }

    /**
     * Same where clause as the overload above, always over the full result table.
     */
    public static ArrayList<Double> selectResultValueForQuery(String testID,
                                                              String subType, Date start, Date finish) {
        String whereClause = " where test_id = "
            + StringUtilities.quoteString(testID) + " and sub_type = "
            + StringUtilities.quoteString(subType) + " and work_date between "
            + Common.getSQLDate(start) + " and " + Common.getSQLDate(finish);
        return selectResultValueForQuery(whereClause, true);
    }

    /**
     * Returns the non-null result values in ascending order; nulls are skipped and an empty list
     * becomes null. Example: stored values 2.5, null and 1.0 give [1.0, 2.5].
     */
    private static ArrayList<Double> selectResultValueForQuery(
        String filter, boolean selectAll) {
        String tableName = "result";
        if (!selectAll) {
            tableName = "stats_base_result_view";
        }
        String sql = "select result from " + tableName + "\n" + filter
            + " order by result\n";
        logger.debug("Executing SQL select " + sql);
        ArrayList<Double> items = new ArrayList<Double>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Object o = currentRow.get(0);
                if (o != null) {
                    // The value may arrive as BigDecimal or another Number subtype and is widened
                    // to Double.
                    Double val = new Double(((Number) o).doubleValue());
                    items.add(val);
                }
            }
        }
        if (items.size() > 0) {
            return items;
        } else {
            return null;
        }
    }

    /**
     * Maps row positions to fields: 0 sample, 1 test, 2 sub type, 3 date, 4 source_id into
     * patientID, 5 flag, 6 result, 7 comment code. Positions 8 and 9 are read only from rows
     * longer than eight columns, so reportable rows keep a null entered-by, which the getter
     * replaces with the DBMS user, and no header number.
     */
    private void create(Vector currentRow) {
        setSampleID((String) currentRow.elementAt(0));
        setTestCode((String) currentRow.elementAt(1));
        setSubType((String) currentRow.elementAt(2));
        setWorkDate((java.sql.Date) currentRow.elementAt(3));
        setPatientID((String) currentRow.elementAt(4));
        setRangeFlag((String) currentRow.elementAt(5));
        setResult((Number) currentRow.elementAt(6));
        // On a fresh object any non-blank code goes through a header lookup, so each loaded row
        // with a code queries ClinicalCommentHeader; an unknown code leaves the field null.
        setClinicalCommentCode((String) currentRow.elementAt(7));
        if (currentRow.size() > 8) {
            setDataEntryPerson((String) currentRow.elementAt(8));
            setLoadHeaderNumber((Number) currentRow.elementAt(9));
        }
        isLoadedFromDatabase = true;
        // Clears the flag that lookup raised, so a freshly loaded row is not treated as a comment
        // change. isEdited also stays false, so update() does nothing until a value is edited.
        commentCodeChanged = false;
    }

    /**
     * Object.clone copies fields shallowly: the flags are copied, while the Date and the
     * ClinicalCommentHeader references are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private boolean isLoadedFromDatabase = false;

}
