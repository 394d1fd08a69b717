/*
 * Parses one quality-control or standard sample result and stores it in the qa_data table. parse
 * splits a five-field comma-separated line into sample ID, test, sub type, work date and value,
 * then checks the value against the acceptable and normal ranges stored for the selected
 * consumable kit. A kit must be set, by constructor or setSelectedKit, before parse runs, or
 * parsing fails. The static select methods run SQL through one shared SQLWrapper and rebuild
 * objects with create, while insert and delete bind the fields to prepared statements.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.LabMaster.results.LoadRecord;
import org.bratezo.util.SQLWrapper;

/**
 * sampleID, testID, testSubType, runDate, testResultValue, the two date decoders, deleteQuotes and
 * the QC and standard prefixes are not declared here and come from LoadRecord.
 */
public class QAData extends LoadRecord {
    private static Logger logger = Logger.getLogger(QAData.class.getName());
    /**
     * Matches the char(20) width of qa_id in createTableSQL, so parse rejects IDs that the column
     * could not hold.
     */
    public static int MAXIMUM_ID_LENGTH = 20;
    /**
     * Starts as "" and is set to the SQLException message when insert or delete fails.
     */
    private String lastErrorMessage = "";
    /**
     * Reference kit whose sequence number keys the QC and standard range lookups; parse fails
     * while it is null.
     */
    private ConsumableKit currentKit = null;

    /**
     * columnClass has seven entries while getColumnCount reports only the five labels, so indexes
     * 5 and 6 resolve here but are not counted as columns.
     */
    public static Class getColumnClass(int column) {
        return columnClass[column];
    }

    public static int getColumnCount() {
        return columnLabels.length;
    }

    static String getColumnName(int column) {
        return columnLabels[column];
    }
    /**
     * Maps to header_number; insert and delete bind -5 in its place when it is null.
     */
    private Long loadHeaderXRef = null;
    /**
     * Set by parse to whichever prefix the sample ID started with; stays null for rows built by
     * select.
     */
    private String qaType = null;
    /**
     * One wrapper for all instances and static selects; each caller sets a fresh connection,
     * executes, then reads getData before the next query replaces the results.
     */
    protected static SQLWrapper query = new SQLWrapper();
    /**
     * Filled from the enteredby column on select; insert writes Common.getDBMSUser instead of this
     * value.
     */
    private String dataLoader = null;

    /** Creates a new instance of QAData */
    public QAData() {
        // Creates empty row
    }

    /**
     * Creates and loads the row from the string passed as a parameter
     * The string must hold five comma-separated values:
     * code, test, sub type, work date and result; they are checked against the given kit
     */
    public QAData(String row, ConsumableKit kit) throws ParseException {
        // Creates row and parses string row to set values
        currentKit = kit;
        // parse runs inside the constructor, so any format or range failure throws before the
        // object exists.
        parse(row);
    }

    public void setSelectedKit(ConsumableKit kit) {
        currentKit = kit;
    }

    @Override
    public void parse(String row) throws ParseException {
        // StringTokenizer treats consecutive commas as one delimiter and ignores quotes, so an
        // empty field or a quoted comma changes the token count.
        StringTokenizer st = new StringTokenizer(row, ",");
        int valueCount = st.countTokens();

        if (valueCount != 5) {
            // Thrown for any count other than five, more as well as fewer.
            throw new ParseException("Insufficient tokens in data line", 9);
        }
        sampleID = deleteQuotes(st.nextToken());
        testID = deleteQuotes(st.nextToken());
        testSubType = deleteQuotes(st.nextToken());

        String date = deleteQuotes(st.nextToken());

        // The first decoder is tried first, and the second only runs after a ParseException from
        // the first; other exceptions are not caught.
        try {
            // Try new instrument format first
            java.util.Date temp = newDecoder.parse(date);
            // Kept as java.sql.Date so doInsert and doDelete can bind it with setDate.
            runDate = new Date(temp.getTime());
        } catch (ParseException pex) {
            // Then try old instrument format
            try {
                java.util.Date temp = oldDecoder.parse(date);
                runDate = new Date(temp.getTime());
            } catch (ParseException pexx) {
                // If both fail, complain!
                throw new ParseException("Could not parse date from string " + date + " using 'ddMMyy' or 'yyMMdd'", 9);
            }
        }

        String result = deleteQuotes(st.nextToken());

        try {
            // For example "5.2" becomes 5.2; text such as "n/a" raises NumberFormatException,
            // which is reported as a ParseException.
            testResultValue = new Double(result);
        } catch (NumberFormatException nfe) {
            throw new ParseException("Could not parse number from string " + result, 9);
        }
        // Length is measured after trimming, so surrounding spaces do not count; a 21-character ID
        // fails. The value is already parsed here, so the message can include it.
        if (sampleID.trim().length() > MAXIMUM_ID_LENGTH) {
            throw new ParseException("QC/STD Identifier exceeds maximum length of " + MAXIMUM_ID_LENGTH + " characters." + "Test: " + testID + " Sub Type: " + testSubType + " Sample ID: " + sampleID + " Work date: " + runDate, 9);
        }

        // Checked after the fields are set so the message can name the test, sample and date.
        if (currentKit == null) {
            throw new ParseException("QC row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " cannot be checked as there is no kit to check against!", 9);
        }

        // Check the value against the current kit's QC or STD reference data
        if (sampleID.startsWith(QCValuePrefix)) {
            // qaType is assigned before the range check, so it stays set even when the check
            // throws.
            qaType = QCValuePrefix;
            checkQCData();
        } else {
            if (sampleID.startsWith(standardValuePrefix)) {
                qaType = standardValuePrefix;
                checkStandardData();
            } else {
                throw new ParseException("Could not determine QC or STD type from string " + sampleID, 9);
            }
        }

    }

    // Values outside the normal range are reported with error offset 0,
    // values outside the acceptable range with error offset 9
    private void checkQCData() throws ParseException {

        // Find QC row in current consumable kit reference data

        int startPos = sampleID.indexOf("_");
        // The code is taken between the first two underscores: "QC_A1_3" gives startPos 2, endPos
        // 5 and code "A1". An ID with fewer than two underscores fails below.
        int endPos = sampleID.indexOf("_", startPos + 1);
        int stringLength = sampleID.trim().length();

        if ((startPos == -1) || (endPos == -1)) {
            throw new ParseException("QC row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " is not of a checkable format 'QC_code_sequenceNumber'", 9);
        }

        // Compares the underscore positions, found in the untrimmed ID, with the trimmed length.
        if ((startPos > stringLength) || (endPos > stringLength)) {
            throw new ParseException("QC row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " is not of a checkable format 'QC_code_sequenceNumber'", 9);
        }

        // Get the QC Code for the QC sample, which should be the same as the row PK
        String QCCode = sampleID.substring(startPos + 1, endPos);

        // The lookup key is kit sequence number, test and code; the sub type plays no part in
        // choosing the reference row.
        ConsumableKitQCData refRow = ConsumableKitQCData.selectByPrimaryKey(currentKit.getSequenceNumber(), testID, QCCode);

        if (refRow != null) {
            // Both bounds are inclusive. With acceptable 4.0 to 6.0 and normal 4.5 to 5.5: 5.2
            // passes, 6.5 fails here with offset 9, and 4.2 passes here but fails the normal check
            // with offset 0.
            if (!(testResultValue.compareTo(refRow.getMinimumAcceptableValue()) >= 0 && testResultValue.compareTo(refRow.getMaximumAcceptableValue()) <= 0)) {
                throw new ParseException("QC code " + sampleID + "Test: " + testID + " Work date: " + runDate + " with value " + testResultValue + " outside allowable defined range " + refRow.getMinimumAcceptableValue() + " to " + refRow.getMaximumAcceptableValue(), 9);
            }

            // Reached only inside the acceptable range, so offset 0 marks a value that is
            // acceptable but not normal.
            if (!(testResultValue.compareTo(refRow.getMinimumNormalValue()) >= 0 && testResultValue.compareTo(refRow.getMaximumNormalValue()) <= 0)) {
                throw new ParseException("QC code " + sampleID + "Test: " + testID + " Work date: " + runDate + " with value " + testResultValue + " outside normal defined range " + refRow.getMinimumNormalValue() + " to " + refRow.getMaximumNormalValue(), 0);
            }

        } else {
            // A missing reference row is treated like an unacceptable value, with offset 9.
            throw new ParseException("QC row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " cannot be checked as there is no row with key(s) " + currentKit.getSequenceNumber() + "/" + testID + "/" + QCCode, 9);
        }
    }

    /**
     * Same steps as checkQCData, but the code selects a ConsumableKitStdData row with the same
     * kit, test and code key.
     */
    private void checkStandardData() throws ParseException {
        // Find STD row in current consumable kit reference data

        int startPos = sampleID.indexOf("_");
        int endPos = sampleID.indexOf("_", startPos + 1);
        int stringLength = sampleID.trim().length();

        if ((startPos == -1) || (endPos == -1)) {
            throw new ParseException("STD row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " is not of a checkable format 'STD_code_sequenceNumber'", 9);
        }

        if ((startPos > stringLength) || (endPos > stringLength)) {
            throw new ParseException("STD row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " is not of a checkable format 'STD_code_sequenceNumber'", 9);
        }

        // Get the STD Code for the STD sample, which should be the same as the row PK
        String STDCode = sampleID.substring(startPos + 1, endPos);

        ConsumableKitStdData refRow = ConsumableKitStdData.selectByPrimaryKey(currentKit.getSequenceNumber(), testID, STDCode);

        if (refRow != null) {
            if (!(testResultValue.compareTo(refRow.getMinimumAcceptableValue()) >= 0 && testResultValue.compareTo(refRow.getMaximumAcceptableValue()) <= 0)) {
                throw new ParseException("STD code " + sampleID + "Test: " + testID + " Work date: " + runDate + " with value " + testResultValue + " outside allowable defined range " + refRow.getMinimumAcceptableValue() + " to " + refRow.getMaximumAcceptableValue(), 9);
            }

            if (!(testResultValue.compareTo(refRow.getMinimumNormalValue()) >= 0 && testResultValue.compareTo(refRow.getMaximumNormalValue()) <= 0)) {
                throw new ParseException("STD code " + sampleID + "Test: " + testID + " Work date: " + runDate + " with value " + testResultValue + " outside normal defined range " + refRow.getMinimumNormalValue() + " to " + refRow.getMaximumNormalValue(), 0);
            }

        } else {
            throw new ParseException("STD row Test: " + testID + " Sample ID: " + sampleID + " Work date: " + runDate + " with value " + testResultValue + " cannot be checked as there is no row with key(s) " + currentKit.getSequenceNumber() + "/" + testID + "/" + STDCode, 9);
        }
    }

    public void setLoadHeaderNumber(Long sequenceNumber) {
        loadHeaderXRef = sequenceNumber;
    }

    public Long getLoadHeaderNumber() {
        return loadHeaderXRef;
    }

    /**
     * Reflects the last failing insert or delete; delete resets it to "" once its statement
     * completes.
     */
    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public String getQACode() {
        return sampleID;
    }

    /**
     * Reads the value back through LoadRecord's getter, the same one doInsert binds.
     */
    public Double getQAValue() {
        return super.getTestResult();
    }
    /**
     * Labels for the five counted table columns, in the same order as getColumn indexes 0 to 4.
     */
    private static String[] columnLabels = {"Code", "Test", "S/Type", "Work Date", "Value"};
    /**
     * Index 3 is java.sql.Date because of the import, matching the value getWorkDate returns for
     * column 3.
     */
    private static Class[] columnClass = {String.class, String.class, String.class, Date.class, Double.class, String.class, Long.class};

    /**
     * Index 5 gives the entered-by user and 6 the header number; any other index returns null.
     */
    public Object getColumn(int col) {
        if (col == 0) {
            return getQACode();
        }
        if (col == 1) {
            return getTestID();
        }
        if (col == 2) {
            return getSubType();
        }
        if (col == 3) {
            return getWorkDate();
        }
        if (col == 4) {
            return getQAValue();
        }
        if (col == 5) {
            return getDataEntryUserID();
        }
        if (col == 6) {
            return getLoadHeaderNumber();
        }
        return null;
    }
    /**
     * Column order here fixes the element positions that create reads from each result row;
     * changing one means changing both.
     */
    private static String selectSQL = " select "
            + " qa_id ,"
            + " test_id ,"
            + " sub_type ,"
            + " work_date ,"
            + " result ,"
            + " enteredby ,"
            + " header_number from qa_data";
    /**
     * The five key columns match the unique index qa_data_ix1, so one delete targets at most one
     * row.
     */
    private static String deleteSQL = " delete from qa_data "
            + " where"
            + " header_number = ? and"
            + " test_id = ? and"
            + " sub_type = ? and"
            + " qa_id = ? and"
            + " work_date = ?";
    private static String defaultSortOrder = " order by header_number";
    /**
     * Returned as an array of statements so a caller can run each in turn.
     */
    private static String[] createTableSQL = {"create table qa_data(qa_id char(20) not null,"
            + "test_id char(10) not null,"
            + "sub_type char(10) not null,"
            + "work_date date not null,"
            + "result decimal(10,4),"
            + "enteredby char(20),"
            + "header_number integer not null)"};
    private static String[] createIndexSQL = {
        "create unique index qa_data_ix1 on qa_data (header_number, test_id, sub_type, qa_id, work_date)",
        "create index qa_data_ix2 on qa_data (test_id, sub_type, work_date)"};

    public static String getTableName() {
        return "qa_data";
    }

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    static String escapeSQL(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static ArrayList<QAData> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    public static ArrayList<QAData> selectByHeaderID(long headerID) {
        // headerID is a long and goes into the SQL as is; string filters below go through
        // escapeSQL first.
        String sql = selectSQL + " where header_number = " + headerID + defaultSortOrder;
        return doSelect(sql);
    }

    public static ArrayList<QAData> selectByTestID(String testID) {
        String sql = selectSQL + " where test_id = " + "'" + escapeSQL(testID) + "'" + defaultSortOrder;
        return doSelect(sql);
    }

    public static ArrayList<QAData> selectByTestIDAndSubType(String testID, String subType) {
        String sql = selectSQL + " where test_id = " + "'" + escapeSQL(testID) + "'" + " and sub_type = " + "'" + escapeSQL(subType) + "'" + defaultSortOrder;
        return doSelect(sql);
    }

    public static ArrayList<QAData> selectByTestIDAndDateRange(String testID, String subType, Date startDate, Date endDate) {
        // between includes both end dates; Common.getSQLDate turns each date into its SQL literal
        // form.
        String sql = selectSQL + " where test_id = " + "'" + escapeSQL(testID) + "'" + " and sub_type = " + "'" + escapeSQL(subType) + "'" + " and work_date between " + Common.getSQLDate(startDate) + " and " + Common.getSQLDate(endDate) + defaultSortOrder;
        return doSelect(sql);
    }

    public static ArrayList<QAData> selectByDateRange(Date startDate, Date endDate) {
        String sql = selectSQL + " where work_date between " + Common.getSQLDate(startDate) + " and " + Common.getSQLDate(endDate) + defaultSortOrder;
        return doSelect(sql);
    }

    // For use with a where clause built from user selections
    public static ArrayList<QAData> loadBySelectionFilter(String whereClause) {
        // selectSQL ends with "qa_data" and nothing is inserted before whereClause, so it must
        // begin with a space and its own "where".
        String sql = selectSQL + whereClause + defaultSortOrder;
        return doSelect(sql);
    }

    public static Vector getStatisticsForQuery(String filter) {
        Vector set = new Vector();

        String[] labels = {"COUNT", "MAX", "MIN", "MEAN", "STDDEV"};

        // filter is appended the same way, so it must supply its own leading space and "where".
        String sql = "select count(*),max(result),min(result),avg(result),stddev(result) from qa_data " + filter;

        query.setConnection(Common.getConnection());
        query.executeQuery(sql);

        Vector dataSet = query.getData();

        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);

                for (int j = 0; j < currentRow.size(); j++) {
                    // Each aggregate is paired by position with labels[j], giving for example a
                    // row ["COUNT", 12]; the cast assumes every value the wrapper returns is a
                    // Number.
                    Number val = (Number) currentRow.elementAt(j);
                    Vector v = new Vector();
                    v.add(labels[j]);
                    v.add(val);
                    set.add(v);
                }
            }
        }

        // Returns null rather than an empty Vector when no statistics came back, so callers must
        // check for null.
        if (set.size() > 0) {
            return set;
        }
        return null;
    }

    private static ArrayList<QAData> doSelect(String SQL) {
        // Rows are built in the order the wrapper returns them, which is header_number order from
        // defaultSortOrder.
        ArrayList<QAData> set = new ArrayList();
        logger.debug("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);

        Vector dataSet = query.getData();

        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);

                QAData row = new QAData();
                row.create(currentRow);
                set.add(row);
            }
        }
        // Returns null rather than an empty list when nothing matches; every select method passes
        // this on.
        if (set.size() > 0) {
            return set;
        }
        return null;
    }

    public void setQAId(String sampleID) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void setResult(Double result) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public boolean delete() {
        try {
            // The statement is prepared per call and closed after doDelete returns normally.
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            boolean OK = doDelete(psql, true);
            psql.close();
            lastErrorMessage = "";
            return OK;
        } catch (SQLException sexx) {
            logger.error(sexx);
            lastErrorMessage = sexx.getMessage();
            return false;
        }
    }

    private boolean doDelete(PreparedStatement psql, boolean isMaster) {
        try {
            // -5 mirrors doInsert, so a row inserted without a header number can be deleted with
            // the same key.
            if (getLoadHeaderNumber() != null) {
                psql.setLong(1, getLoadHeaderNumber());
            } else {
            	// NULL HEADER ID where necessary
                psql.setLong(1, -5);
            }
            // Parameter order follows deleteSQL: header, test, sub type, sample ID, work date.
            psql.setString(2, getTestID());
            psql.setString(3, getSubType());
            psql.setString(4, getSampleID());
            psql.setDate(5, getWorkDate());

            int rowsAffected = psql.executeUpdate();

            if (rowsAffected == 1) {
                return true;
            }
            return true;

        } catch (SQLException ex) {
            lastErrorMessage = ex.getMessage();
            logger.error(ex);
        }

        // We're still here, we're almost certainly in trouble
        return false;
    }

    /**
     * Element indexes follow the column order of selectSQL; the casts fail if that order changes.
     */
    private void create(Vector currentRow) {

        setQACode((String) currentRow.elementAt(0));
        setTestID((String) currentRow.elementAt(1));
        setSubType((String) currentRow.elementAt(2));
        setWorkDate((Date) currentRow.elementAt(3));
        setQAValue((Number) currentRow.elementAt(4));
        setDataEntryUserID((String) currentRow.elementAt(5));
        // header_number is declared not null in the table definition, so rows read from qa_data
        // give a non-null value here.
        setLoadHeaderNumber((Number) currentRow.elementAt(6));

    }

    /**
     * Parameter positions 1 to 7 here are the ones doInsert binds in the same order.
     */
    public static String getInsertSQL() {
        return "insert into qa_data ( "
                + "qa_id , "
                + "test_id , "
                + "sub_type , "
                + "work_date , "
                + "result , "
                + "enteredby , "
                + "header_number) "
                + "values "
                + "(? , ? , ? , ? , ? , ? , ?)";
    }

    public boolean insert() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(getInsertSQL());
            boolean insertOK = doInsert(psql, true);
            psql.close();
            return insertOK;
        } catch (SQLException sexx) {
            logger.error(sexx);
            lastErrorMessage = sexx.getMessage();
            return false;
        }
    }

    /**
     * isMaster only controls whether a NullPointerException is shown to the user and logged; both
     * paths return false.
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, getSampleID());
            psql.setString(2, getTestID());
            psql.setString(3, getSubType());
            psql.setDate(4, getWorkDate());

            // A null result is stored as SQL NULL, which the nullable result column allows.
            if (getTestResult() != null) {
                psql.setDouble(5, getTestResult());
            } else {
                psql.setNull(5, Types.DOUBLE);
            }
            // The entered-by column records the database user from Common, not the dataLoader
            // field.
            psql.setString(6, Common.getDBMSUser());

            if (getLoadHeaderNumber() != null) {
                psql.setLong(7, getLoadHeaderNumber());
            } else {
                psql.setLong(7, -5);
            }

            int rowsAffected = psql.executeUpdate();
            if (rowsAffected == 1) {
                return true;
            }
            return true;

        } catch (NullPointerException nex) {
            if (isMaster) {
                Common.showMessage("Insert Error For Result", nex.getMessage());
                logger.error("Master insert attempt on Result with ID " + getLoadHeaderNumber() + " generated null pointer exception - " + nex.getMessage());
                logger.error(nex);
            }
            return false;
        } catch (SQLException ex) {
            String message = "";
            LabMasterException lme = new LabMasterException(ex);
            // Tackle attempts to insert duplicate data here
            if (lme.isPrimaryKeyViolation()) {
                message = "Your Result row already exists in the database.\nCritical key fields are: \n"
                        + "Sample ID - " + getSampleID() + "\n"
                        + "Test ID  - " + getTestID() + "\n"
                        + "Sub Type - " + getSubType() + "\n"
                        + "Work Date - " + getWorkDate();
            } else {
                message = "Insert Error For Result: \n" + ex.getMessage() + "\n" + "Please report this to your internal support person along with\n" + "full details of the result data you were trying to insert - " + "\n" + "Critical key fields are: \n" + "Sample ID - " + getSampleID() + "\n" + "Test ID  - " + getTestID() + "\n" + "Sub Type - " + getSubType() + "\n" + "Work Date - " + getWorkDate();
                logger.error(ex);
            }
            // The message built above is only logged here; unlike the null pointer case, it is not
            // shown to the user.
            logger.error("Master " + message, ex);
            return false;
        }
    }

    public void setDataEntryUserID(String string) {
        this.dataLoader = string;
    }

    public String getDataEntryUserID() {
        return dataLoader;
    }

    /**
     * Private overload used by create; calls longValue, so a null number throws.
     */
    private void setLoadHeaderNumber(Number number) {
        this.loadHeaderXRef = number.longValue();
    }

    public void setQACode(String string) {
        this.sampleID = string;
    }

    /**
     * A null number leaves testResultValue unchanged instead of clearing it.
     */
    public void setQAValue(Number number) {
        if (number != null) {
            this.testResultValue = number.doubleValue();
        }
    }

    public String getQAType() {
        return qaType;
    }
}
