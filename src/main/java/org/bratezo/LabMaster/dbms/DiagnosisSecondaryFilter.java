/*
 * Maps rows of the diagnosis_secondary_filter table to objects that can be edited and saved. Each
 * row is one scoring rule for a diagnosis code and sub code. The static select methods build SQL,
 * run it through a shared SQLWrapper, and turn each result row into an object via create, which
 * leaves it marked as stored and unchanged. Setters trim their input, refuse null and raise the
 * edited flag. update then inserts a new row, or rewrites the stored row found by the row number
 * cached at load or at the last save. The result fields (success, actual values, calculated value)
 * are set from outside and only feed getStringForm.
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
 * I am using the term "secondary filter test" to facilitate discussion of very
 * complex validation rules associated with some diagnosis.
 * These validation rules are associated with a parent diagnosis, identified by
 a diagnosis code and sub code.
 * Each validation is a row in the database table.  Each row has a row number.
 */
public class DiagnosisSecondaryFilter implements Cloneable  {
    private static final Logger logger = Logger.getLogger(DiagnosisSecondaryFilter.class.getName());
    /**
     * One wrapper serves all static selects; doSelect points it at the current connection before
     * each query and reads its data right after.
     */
    protected static SQLWrapper query = new SQLWrapper();
    /**
     * Widths for the seven display columns, in columnNames order; a new array is built on each
     * call.
     */
    public static int [] getColumnWidths() {return new int [] {60, 60, 60, 40, 40, 60, 40};}
    
    private String lastErrorMessage = "";
    /**
     * Null until the row is loaded or inserted; set again after each successful update.
     */
    private Long cachedRowNumber; //For update statement.  Serves as original row num.
    private String diagnosisCode = null; //part of key
    private String subCode = null; //part of key
    //part of key
    private Long rowNumber; 
    private String firstTestCode;
    private String operator; //optional
    private String secondTestCode; //optional
    /**
     * Placed between the computed value and comparisonValue; the table column holds two
     * characters, enough for any entry in comparators.
     */
    private String comparator;
    private Double comparisonValue;
    private Double scoreValue;
    /**
     * Outcome of evaluating this rule, set through setSuccessStatus; getStringForm reports the
     * score only when it is true.
     */
    private Boolean success = false;

    //to help build useful string representation.
    private Double actualFirstTestValue = 0.0; 
    /**
     * Value of the second test, shown in parentheses by getStringForm.
     */
    private Double actualSecondTestValue = 0.0;
    //to help build useful string representation.
    private Double calculatedValue = 0.0;

    
    /**
     * Choices for joining the first and second test; each fits the char(1) operator column.
     */
    public static String [] operators = {"+","-","*","/"};
    public static String [] comparators = {"<","<=",">",">=","=="};
    /**
     * Headers for the seven display columns, indexed like getEditableColumn 0 to 6; the diagnosis
     * key columns are not shown.
     */
    private static final String[] columnNames = { 
        "Row Num", "1st Test", "Op.", "2nd Test", 
                "Comp.",  "Value", "Score"};
    /**
     * Types in columnNames order, e.g. column 0 is Long for the row number and 5 and 6 are Double.
     */
    private static final Class[] columnTypes = {
        Long.class, String.class, String.class, String.class,
        String.class, Double.class, Double.class};

    /**
     * Column order here is the element order create reads from each result row: 0 diagnosis code
     * through 8 score value.
     */
    private static final String selectSQL = "select diagnosis_code,\n"
            + " sub_code,\n row_id,\n first_test_id,\n"
            + " operator,\n second_test_id,\n comparator,\n"
            + " comparison_value,\n score_value"
                 + " from diagnosis_secondary_filter";
            /**
             * Appended after any where clause, so rules come back grouped by diagnosis and in row
             * number order.
             */
            private static final String defaultSortOrder = " order by "
                    + "diagnosis_code, sub_code, row_id";
            /**
             * Nine placeholders, bound by insert in this same column order.
             */
            private static final String insertSQL = "insert into "
                    + "diagnosis_secondary_filter( diagnosis_code,\n"
                    + " sub_code,\n"
                    + " row_id,\n"
                    + " first_test_id,\n"
                    + " operator,\n"
                    + " second_test_id,\n"
                    + " comparator,\n"
                    + " comparison_value,\n"
                    + " score_value"
                    + ") values (?,?,?,?,?,?,?,?,?)";

            /**
             * The first seven placeholders take the new values, including a possibly changed
             * row_id; the last three find the stored row by its key with the old row number.
             */
            private static final String updateSQL = "update diagnosis_secondary_filter set "
                    + "row_id = ?,\n first_test_id = ?,\n operator = ?,\n "
            + "second_test_id = ?,\n comparator = ?,\n comparison_value = ?,\n "
            + "score_value = ? where "
                    + "diagnosis_code = ?\n and sub_code = ?\n and row_id = ?";
            private static final String deleteSQL = "delete from diagnosis_secondary_filter "
            + " where diagnosis_code = ? and "
            + "sub_code = ? and row_id = ?";

            private static final String tableName = "diagnosis_secondary_filter";
            /**
             * Operator and second test are the only nullable columns, matching the one-test rule
             * form that validateData allows.
             */
            private static final String[] createTableSQL = {"create table diagnosis_secondary_filter("
                    + "diagnosis_code char(10) not null,"
                    + "sub_code char(10) not null,"
                    + "row_id integer not null,"
                    + "first_test_id char(10) not null,"
                    + "operator char(1),"
                    + "second_test_id char(10),"
                    + "comparator char(2) not null,"
                    + "comparison_value numeric(10,4) not null,"
                    + "score_value numeric(10,4) not null,"
                    + "primary key (diagnosis_code, sub_code, row_id))"};
            /**
             * Empty: no indexes beyond the primary key are created.
             */
            private static final String[] createIndexSQL = {};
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
        return tableName;
    }
    /**
     * isNewRow marks an object not yet inserted, so update inserts it; isEdited records any setter
     * call since load or save, so update skips untouched rows.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;
    
    public Double getComparisonValue() {
        return comparisonValue;
    }
    
    
    /**
     * Null is refused and leaves the code unchanged; other input is trimmed, so trailing padding
     * from the fixed-width char column is dropped.
     */
    public boolean setDiagnosisCode(String code) {
        if (code == null) {
            return false;
        } else {
            diagnosisCode = code.trim();
            isEdited = true;
            return true;
        }
    }
    public boolean setDiagnosisSubCode(String code) {
        if (code == null) {
            return false;
        } else {
            subCode = code.trim();
            isEdited = true;
            return true;
        }
    }
    
    /**
     * An index past the last column is logged and gives an empty name, as does a null entry.
     */
    public static String getColumnName(int column) {

        if (column >= columnNames.length) {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        } else if (columnNames[column] != null) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public static Class getColumnClass(int column) {
        return (columnTypes[column]);
    }

    public static int getColumnCount() {
        return columnNames.length;
    }
    
    /**
     * Query database for all test validation rule rows associated with a 
     diagnosis specified by the parameter.
     * @param masterDiagnosis  a detected diagnosis for which secondary filter tests must 
     be evaluated.
     * @return test validation rule rows, or null if none are found
     */
    public static ArrayList <DiagnosisSecondaryFilter> selectAllForDiagnosis(Diagnosis masterDiagnosis) {
        // Both key parts are quoted into the SQL text by StringUtilities rather than bound as
        // parameters, because doSelect takes only a finished string.
        String sql = selectSQL + " where diagnosis_code = " + 
                StringUtilities.quoteString(masterDiagnosis.getDiagnosisCode()) +
                " and sub_code = " + StringUtilities.quoteString(masterDiagnosis.getSubCode()) + 
                defaultSortOrder;
        return doSelect(sql);
    }
    
    public static ArrayList <DiagnosisSecondaryFilter> selectAllForHeader(Integer headerNum) {
        // Filters on diagnosis_code only, so rules for every sub code come back, sorted by sub
        // code and then by row.
        String sql = selectSQL + " where diagnosis_code = " + headerNum +
                 defaultSortOrder;
        return doSelect(sql);
    }
    
    public static ArrayList <DiagnosisSecondaryFilter> selectAll() {
        return (doSelect(selectSQL + defaultSortOrder) );        
    }

    /**
     * Returns null rather than an empty list when nothing matches or the wrapper gives no data, so
     * callers must check for null.
     */
    private static ArrayList <DiagnosisSecondaryFilter> doSelect(String SQL) {
        ArrayList <DiagnosisSecondaryFilter> set = new ArrayList<>();
        logger.trace("Executing " + SQL);
        // The connection is set again before every query because the wrapper is shared.
        query.setConnection(org.bratezo.LabMaster.Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        
        if (dataSet != null) 
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                DiagnosisSecondaryFilter row = new DiagnosisSecondaryFilter();
                // create fills the fields and then clears the new and edited flags, so saving a
                // freshly loaded row does nothing.
                row.create(currentRow);
                set.add(row);
            }
        
        if (set.size() > 0) {
            return (set);
        } else {
            return null;
        }
    }

    /**
     * Object.clone copies each field reference; the setters replace these immutable values instead
     * of changing them, so the copy keeps the old state for undo.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    public String getDiagnosisCode() {
        return diagnosisCode;
    }
    public String getDiagnosisSubCode() {
        return subCode;
    }

    /**
     * Maps a display column to its field without the key columns, from 0 row number to 6 score;
     * any other index gives null.
     */
    protected Object getEditableColumn(int aColumn) {

        if (aColumn == 0)
            return rowNumber;
        if (aColumn == 1)
            return firstTestCode;
        if (aColumn == 2)
            return operator;
        if (aColumn == 3)
            return secondTestCode;
        if (aColumn == 4)
            return comparator;
        if (aColumn == 5)
            return comparisonValue;
        if (aColumn == 6)
            return scoreValue;

        return null;
    }

    /**
     * Full layout over all nine fields in selectSQL order, from 0 diagnosis code to 8 score; other
     * indexes give null.
     */
    protected Object getColumn(int aColumn) {

        if (aColumn == 0)
            return diagnosisCode;
        if (aColumn == 1)
            return subCode;
        if (aColumn == 2)
            return rowNumber;
        if (aColumn == 3)
            return firstTestCode;
        if (aColumn == 4)
            return operator;

        if (aColumn == 5)
            return secondTestCode;
        if (aColumn == 6)
            return comparator;
        if (aColumn == 7)
            return comparisonValue;
        if (aColumn == 8)
            return scoreValue;
        return null;
    }

    /**
     * Deletes by the stored key, so a row whose number was edited but not saved is still removed
     * under its old number. Only an SQLException gives false, even when no row matched.
     */
    protected boolean delete() {
        try {
            PreparedStatement psql = Common.getConnection()
                    .prepareStatement(deleteSQL);
            
            psql.setString(1, diagnosisCode);
            psql.setString(2, subCode);
            // A null cachedRowNumber (a row never stored) matches no stored row.
            psql.setObject(3, cachedRowNumber);
            
            psql.executeUpdate();
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
        }
        return false;
    }

    public boolean isNew() {
        return isNewRow;
    }

    /**
     * Casts to the type each display column expects, Number for 0, 5 and 6 and String for the
     * rest, and returns the setter's result. Null is refused, an unknown index gives false, and a
     * value of another type throws ClassCastException.
     */
    public boolean setEditableColumn(int aColumn, Object value) {
        if (aColumn == 0)
            return setRowNumber((Number) value);
        if (aColumn == 1)
            return setFirstTest((String) value);
        if (aColumn == 2)
            return setOperator((String) value);
        if (aColumn == 3)
            return setSecondTest((String) value);
        if (aColumn == 4)
            return setComparator((String) value);
        if (aColumn == 5)
            return setComparisonValue((Number) value);
        if (aColumn == 6)
            return setScoreValue((Number) value);

        return false;
    }

    /**
     * Same as setEditableColumn but with the nine-column layout of getColumn.
     */
    public boolean setColumn(int aColumn, Object value) {
        if (aColumn == 0)
            return setDiagnosisCode((String) value);
        if (aColumn == 1)
            return setDiagnosisSubCode((String) value);
        if (aColumn == 2)
            return setRowNumber((Number) value);
        if (aColumn == 3)
            return setFirstTest((String)value);
        if (aColumn == 4)
            return setOperator((String) value);
        if (aColumn == 5)
            return setSecondTest((String) value);
        if (aColumn == 6)
            return setComparator((String) value);
        if (aColumn == 7)
            return setComparisonValue((Number) value);
        if (aColumn == 8)
            return setScoreValue((Number) value);
        return false;
    }

    /**
     * Package-private, so only same-package code can mark a row as unsaved for update to insert.
     */
    void setNew(boolean b) {
        isNewRow = b;

    }

    /**
     * Any Number is accepted and widened, e.g. an Integer 5 becomes 5.0; null is refused.
     */
    public  boolean setComparisonValue(Number number) {
        if (number == null) {
            return false;
        } else {
            comparisonValue = (number).doubleValue();
            isEdited = true;
            return true;
        }
    }

    public boolean setScoreValue(Number number) {
        if (number == null) {
            return false;
        } else {
            scoreValue = (number).doubleValue();
            isEdited = true;
            return true;
        }
    }
    public Double getScoreValue() {
        return scoreValue;
    }

    /**
     * The operator rule is checked first, so a second test without an operator gets its own
     * message. Otherwise every required field must be set, while an operator with no second test
     * passes. The reason for failure is left in lastErrorMessage.
     */
    private boolean validateData() {
        boolean rc = false;
        if ((secondTestCode != null) && (operator == null) ) {
            lastErrorMessage = "If you enter a second test code, you must select an operator.";
        } else {
            rc = true;
            if ((diagnosisCode == null) || (subCode == null) ||
                    (rowNumber == null) || (firstTestCode == null) ||
                    (comparator == null) || (comparisonValue == null) ||
                    (scoreValue == null)) {
                rc = false;
                lastErrorMessage = "One or more values are null; you must "
                        + "enter ALL values.";
            }
        }
        return rc;
    }
    /**
     * Validates, then binds all nine fields in insertSQL order. On success it clears both flags
     * and the message and caches the row number as the stored key; on SQLException it logs the
     * error and keeps the driver's message.
     */
    public boolean insert() {
        
        if (!validateData()){
            return false;
        }
        
        try {
            PreparedStatement psql = Common.getConnection()
                    .prepareStatement(insertSQL);

            int i = 1;
            psql.setString(i++, diagnosisCode);
            psql.setString(i++, subCode);
            // validateData has already ruled out null, so the unboxing calls below do not throw.
            psql.setLong(i++, rowNumber);
            psql.setString(i++, firstTestCode);
            psql.setString(i++, operator);
            psql.setString(i++, secondTestCode);
            psql.setString(i++, comparator);
            psql.setDouble(i++, comparisonValue);
            psql.setDouble(i++, scoreValue);
            psql.executeUpdate();

            isNewRow = false;
            isEdited = false;
            lastErrorMessage = "";
            // From here on, update and delete find this row by this number.
            cachedRowNumber= rowNumber;
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            lastErrorMessage = sexx.getMessage();
        }
        return false;

    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * A new row goes to insert, and an unedited stored row returns true without touching the
     * database.
     */
    public boolean update() {
        if (isNewRow) {
            return insert();
        }
        if (!isEdited)
            return true; // nothing to do

        if (!validateData()){
            return false;
        }

        try {
            PreparedStatement psql = Common.getConnection()
                    .prepareStatement(updateSQL);
            int i = 1;
            //set column values
            psql.setLong(i++, rowNumber);
            psql.setString(i++, firstTestCode);
            psql.setString(i++, operator);
            psql.setString(i++, secondTestCode);
            psql.setString(i++, comparator);
            psql.setDouble(i++, (double)comparisonValue);
            psql.setDouble(i++, (double)scoreValue);

            //where clause column values
            psql.setString(i++, diagnosisCode);
            psql.setString(i++, subCode);
            // The old number, so the where clause still finds the stored row after rowNumber
            // changed; e.g. moving rule 3 to 5 binds 5 above and 3 here.
            psql.setLong(i++, cachedRowNumber); //original row num
            psql.executeUpdate();
            // The new number becomes the key for later updates and deletes.
            cachedRowNumber = rowNumber;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException sexx) {
            lastErrorMessage = sexx.getMessage();
            logger.error(sexx);
            return false;
        }
    }

    /**
     * Reads the nine elements in selectSQL order. Null elements are refused by the setters and
     * leave those fields unset, and an empty operator or second test becomes null.
     */
    private void create(Vector currentRow) {

        setDiagnosisCode((String) currentRow.elementAt(0));
        setDiagnosisSubCode((String) currentRow.elementAt(1));
        setRowNumber((Number) currentRow.elementAt(2));
        setFirstTest((String) currentRow.elementAt(3));
        setOperator((String) currentRow.elementAt(4));
        setSecondTest((String) currentRow.elementAt(5));
        setComparator((String) currentRow.elementAt(6));
        setComparisonValue((Number) currentRow.elementAt(7));
        setScoreValue((Number) currentRow.elementAt(8));
        // Stores the loaded number as the key and clears the flags the setters just raised.
        cachedRowNumber = rowNumber;
        isNewRow = false;
        isEdited = false;
    }
    public String getFirstTest() {
        return firstTestCode;
    }

    public boolean setFirstTest(String string) {
        if (string != null) {
            firstTestCode = string.trim();
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public String getSecondTest() {
        return secondTestCode;
    }

    /**
     * A blank or all-space string becomes null, which marks the test as absent for validateData
     * and the database. Null input is refused and keeps the old value, so clearing takes an empty
     * string.
     */
    public boolean setSecondTest(String string) {
        if (string != null) {
            secondTestCode = string.trim();
            if (secondTestCode.isEmpty()) {
                secondTestCode = null;
            }
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Same blank-to-null handling as setSecondTest, so an absent operator is stored as SQL null.
     */
    public boolean setOperator(String string) {
        if (string != null) {
            operator = string.trim();
            if (operator.isEmpty()) {
                operator = null;
            }
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public String getComparator() {
        return comparator;
    }

    public boolean setComparator(String string) {
        if (string != null) {
            comparator = string.trim();
            isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any Number is truncated to long, e.g. 2.7 becomes 2.
     */
    public boolean setRowNumber(Number val) {
        if (val == null) {
            return false;
        }
        rowNumber= (val).longValue();
        isEdited = true;
        return true;
    }

    /**
     * Copies both key parts without the trimming the single-field setters apply.
     */
    public void setDiagnosis(Diagnosis masterDiagnosis) {
        diagnosisCode = masterDiagnosis.getDiagnosisCode();
        subCode = masterDiagnosis.getSubCode();
        isEdited = true;
    }

    public void setSuccessStatus(Boolean passedTest) {
        success=passedTest;
    }
    public Boolean getSuccessStatus() {
        return success;
    }

    /**
     * Only getStringForm reads this value.
     */
    public void setCalculatedValue(Double val) {
        calculatedValue = val;
    }
    public Double getCalculatedValue() {
        return calculatedValue;
    }
    
    public void setActualFirstValue(Double val) {
        actualFirstTestValue=val;
    }
    public Double getActualFirstTestValue() {
        return actualFirstTestValue;
    }
    
    public void setActualSecondTestValue(Double val) {
        actualSecondTestValue=val;
    }
    public Double getActualSecondTestValue() {
        return actualSecondTestValue;
    }
    
 /**
  * Shows the rule on one line, with a missing operator or second test as an empty string, so extra
  * spaces remain. For example, "A + B > 2.0 1.0", or "A   > 2.0 1.0" with no second test.
  */
 public String getHeaderString() {
     String op="";
     String test2="";
     
     if (operator != null)
        op = operator;
     if (secondTestCode != null)
        test2 = secondTestCode;
     String output = firstTestCode + " " + op + " " + test2 + 
             " " + comparator + " " + comparisonValue + " " +
             scoreValue;
     return output;
 }
/**
 * Shows the rule with its results: each test code followed by its actual value in parentheses,
 * then comparator, threshold, calculated value, success flag and earned score. With A=4.0, +,
 * B=1.0, >, 2.0, calculated 5.0, passed, score 1.0 it gives "A (4.0) + B  (1.0) > 2.0 (5.0) true
 * 1.0".
 */
public String getStringForm() {
     String op="";
     String test2="";
     String value2="";
     if (operator != null)
        op = operator+ " ";
     if (secondTestCode != null)
        test2 = secondTestCode + " ";
     // The second value starts at 0.0, so it appears even for a one-test rule unless it was set to
     // null.
     if (actualSecondTestValue != null) 
         value2 = " (" + actualSecondTestValue + ") ";
     // The earned score is the rule's score only for a passed rule, otherwise 0.0.
     Double tempScore=0.0;
     if (success) {
         tempScore = scoreValue;
     }
     String output = firstTestCode + " (" + actualFirstTestValue + ") " + 
             op + test2 + value2 + comparator + " " + 
             comparisonValue + " " + "(" + calculatedValue + ") " + success +
            " " + tempScore;
     return output;
 }
}
