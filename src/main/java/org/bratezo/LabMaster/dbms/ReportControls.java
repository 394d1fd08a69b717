package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.util.SQLWrapper;

/**
 * Table for controlling where and how to put qc and std results
 * in the normal report layout.
 * 
 * We do not expect there to be many of these rows - 1 for each test.
 * 
 * <ul>
 * <li>test_id - code that identifies the test.</li>
 * <li>need to think if there ever will be more than one row per
 * test. If so, we'll need a separate primary key column in this
 * table.</li>
 * <li>qc_startpos - starting / absolute position for first qc.</li>
 * <li>qc_repeatcount - how many repeat qc sets put down, starting at startpos.</li>
 * <li>qc_absposition char(1) - Y if qc is absolute, N if relative to patient results</li>
 * <li>qc_blockrepeat - Y if to block the repeats together, N if it inserts 1 qc, a repeat, 2
 * qc, a repeat etc. If N, repeats are done at RepeatCount spacing</li>
 * <li>qc_atendrun - y if to put qc at end of run as well</li>
 * <li>std_startpos - starting / absolute position for first std.</li>
 * <li>std_repeatcount - how many repeat std sets put down, starting at std_startpos</li>
 * <li>std_absposition char(1) - Y if std is absolute, N if relative to patient results</li>
 * <li>std_blockrepeat - Y if to block the repeats together, N if it inserts 1 std, a repeat, 2
 * std, a repeat etc. If N, repeats are done at RepeatCount spacing</li>
 * <li>std_atendrun - y if to put std at end of run as well</li>
 * </ul>
 */

public class ReportControls implements Cloneable {
    public ReportControls() {}

    static Class getColumnClass(int column) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    static int getColumnCount() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    static String getColumnName(int column) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private static Logger logger = Logger.getLogger(ReportControls.class.getName());
    
    /**
     * How to run queries for the reportcontrols table.
     */
    protected static SQLWrapper query = new SQLWrapper();
    
    /**
     * Gets all the rows with full details.
     * 
     * @return a copy of all the rows found on the reportcontrols table
     */

    public static ArrayList<ReportControls> selectAll() {
        ArrayList<ReportControls> items = new ArrayList<ReportControls>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + defaultSortOrder);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                ReportControls row = new ReportControls();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Controls logging messages etc.
     */
    private boolean DEBUG = true;

    /**
     * SQL string to select the whole reportcontrols table.
     */
    private static String selectSQL = "select test_id ,\n qc_startpos ,\n" +
        " qc_repeatcount,\n qc_absposition," +
        "\n qc_blockrepeat ," +
        "\n qc_atendrun ," +
        "\n std_startpos," +
        "\n std_repeatcount," +
        "\n std_absposition," +
        "\n std_blockrepeat," +
        "\n std_atendrun \n" +
        " from reportcontrols";

    /**
     * SQL clause to specify default sort order.
     * By default, return rows sorted by test id.
     */
    public static String defaultSortOrder = " order by test_id";

    /**
     * Code identifying the test.
     * <ul>
     * <li>test_id - code that identifies the test. There is only one line for a test.</li>
     * </ul>
     */

    private String testID;


    /**
     * Starting / absolute position for first qc.
     * <ul>
     * <li>qc_startpos - starting / absolute position for first qc.</li>
     * </ul>
     */

    private Integer QC_StartPosition;

    /**
     * Number of sets of repeat qc to put down after first one,starting at start position.
     * <ul>
     * <li>qc_repeatcount - how many repeat qc sets put down, starting at startpos.</li>
     * </ul>
     */

    private Integer QC_RepeatCount;

    /**
     * Position of qc is absolute or relative.
     * A relative position implies it is relative to an already-resulted patient.
     * <ul>
     * <li>qc_absposition char(1) - Y if qc is absolute, N if relative to patient results</li>
     * </ul>
     */

    private String QC_AbsPosition;

    /**
     * Is repeat blocked together or inserted one by one as we go along the columns.
     * If N, repeats are done at QC_RepeatCount spacing
     * <ul>
     * <li>qc_blockrepeat - Y if to block the repeats together, N if it inserts 1 qc, 
     * a repeat, 2 qc, a repeat etc. Only used if Repeat Count is non-zero.
     * If N, repeats are done at QC_RepeatCount spacing</li>
     * </ul>
     */

    private String QC_BlockRepeat;

    /**
     * Is the qc also done at the end of the run as well?
     * <ul>
     * <li>qc_atendrun - y if to put qc at end of run as well</li>
     * </ul>
     */

    private String QC_AtEndRun;

    /**
     * Starting / absolute position for first std.
     * <ul>
     * <li>std_startpos - starting / absolute position for first std.</li>
     * </ul>
     */

    private Integer Std_StartPosition;

    /**
     * Number of sets of repeat std to put down after first one,starting at start position.
     * Can be zero. The Std start position is required.
     * <ul>
     * <li>std_repeatcount - how many repeat std sets put down, starting at std_startpos</li>
     * </ul>
     */

    private Integer Std_RepeatCount;
    
    /**
     * Position of std is absolute or relative.     
     * A relative position implies it is relative to an already-resulted patient.
     * <ul>
     * <li>std_absposition char(1) - Y if std is absolute, N if relative to patient results</li>
     * </ul>
     */

    private String Std_AbsPosition;

    /**
     * Is repeat blocked together or inserted one by one as we go along the columns.
     * If N, repeats are done at Std_RepeatCount spacing. Only used if RepeatCount is non-zero.
     * <ul>
     * <li>std_blockrepeat - Y if to block the repeats together, N if it inserts 1 std, a repeat, 2
     * std, a repeat etc.  Only used if Repeat Count is non-zero.
     * If N, repeats are done at StdRepeatCount spacing</li>
     * </ul>
     */

    private String Std_BlockRepeat;

    /**
     * Is the standard result also done at the end of the run?
     * <ul>
     * <li>std_atendrun - y if to put std at end of run as well</li>
     * </ul>
     */

    private String Std_AtEndRun;

    /**
     * SQL string to create the ReportControls table.
     * 
     * @see #getCreateTableSQL()
     */
    private static String[] createTableSQL = { "create table reportcontrols \n" +
                                              "  (\n" +
                                              "test_id char(10) not null ,\n" +
                                              "qc_startpos smallint not null ,\n" +
                                              "qc_repeatcount smallint not null ,\n" +
                                              "qc_absposition char(1) not null ,\n" +
                                              "qc_blockrepeat char(1) not null ,\n" +
                                              "qc_atendrun char(1) not null ,\n" +
                                              "std_startpos smallint not null ,\n"  +
                                               "std_repeatcount smallint not null ,\n" +
                                               "std_absposition char(1) not null ,\n" +
                                               "std_blockrepeat char(1) not null ,\n" +
                                               "std_atendrun char(1) not null, \n" +
                                               " primary key (test_id)" +
                                               "  )\n" };

    /**
     * SQL string to create the index for table.
     * 
     * @see #getCreateIndexSQL()
     */
    private static String[] createIndexSQL = { "create unique index repcon_ix0 on reportcontrols(test_id)" };

    /**
     * SQL string to insert a row into the ReportControls table.
     * 
     * @see #getInsertSQL()
     */
    private static String insertSQL = "insert into reportcontrols(test_id ,\n" +
                                       "qc_startpos ,\n" +
                                       "qc_repeatcount,\n" +
                                       "qc_absposition," +
                                       "\nqc_blockrepeat ," +
                                       "\nqc_atendrun ," +
                                       "\nstd_startpos," +
                                       "\nstd_repeatcount," +
                                       "\nstd_absposition," +
                                       "\nstd_blockrepeat," +
                                       "\nstd_atendrun \n" +
                                       ") values (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * SQL for updating a row of the reportcontrols table. (Usually possible, unlike other tables.)
     * 
     * @see #getUpdateSQL()
     */

    private static String updateSQL = "update reportcontrols set qc_startpos = ?,\n" +
                                       "qc_repeatcount = ?,\n" +
                                       "qc_absposition = ?," +
                                       "\nqc_blockrepeat  = ?," +
                                       "\nqc_atendrun  = ?," +
                                       "\nstd_startpos = ?," +
                                       "\nstd_repeatcount = ?," +
                                       "\nstd_absposition = ?," +
                                       "\nstd_blockrepeat = ?," +
                                       "\nstd_atendrun = ? \n" + 
                                       " where test_id = ?\n";

    /**
     * Gets the SQL used to create the table.
     * 
     * @return array of CREATE TABLE SQL statement to create the table.
     */

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }
    
    /**
     * Gets the SQL used to update the table.
     * 
     * @return parameterized SQL statement to update the table.
     */

    public static String getUpdateSQL() {
        return updateSQL;
    }

    /**
     * Gets the SQL used to create the index for the table.
     * 
     * @return CREATE INDEX SQL statement to create the table index.
     */

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    /**
     * Gets the SQL used to insert into the table.
     * 
     * @return parameterized SQL statement to insert into the table.
     */

    public static String getInsertSQL() {
        return insertSQL;
    }

    /**
     * Gets the SQL used to delete from the table.
     * 
     * @return parameterized SQL statement to delete from the table.
     */

    public static String getDeleteSQL() {
        return "delete from reportcontrols where test_id = ?";
    }
    

    /**
     * Gets the SQL used to select from the table.
     * 
     * @return SQL statement to select from the table.
     */

    public static String getSelectSQL() {
        return selectSQL;
    }

    /**
     * Gets the name of the database table the class represents.
     * 
     * @return name of the database table.
     */
    public static String getTableName() {
        return "REPORTCONTROLS";
    }

    /**
     * Gets a row with the specified TestID.
     * 
     * @param ID The code to search for.
     * @return row matching the description if it exists, else null.
     */

    public static ReportControls selectByTestID(String ID) {
        // The code is trimmed and each single quote doubled before it is placed between quotes in
        // the SQL text, so a code such as O'B is sent as 'O''B'. A null ID throws a
        // NullPointerException here, before any query runs.
        String sql = getSelectSQL() + " where test_id = '" + ID.trim().replace("'", "''") + "'";
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);

        Vector dataSet = query.getData();
        // SQLWrapper can return null instead of an empty Vector, so this guard is needed. The loop
        // returns on its first row; with test_id as the primary key there is at most one.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                ReportControls row = new ReportControls();
                row.create(currentRow);
                return row;
            }
        }
        // This is reached both when no row matches and when the wrapper gave no data.
        return null;
    }

    //this probably isn't needed for this table.
    Object getColumn(int aColumn) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Add an entry with full details to the Report Controls table.
     * 
     * <p>This assumes that all the required fields of the RepControls object have been set.</p>
     * 
     * <p>Note that before a row is inserted a primary key must be set via the setTestCode method.
     * </p>
     * 
     * @return true if insert worked, else false.
     */
    
    public boolean insert() {
        // Every column is declared not null and doInsert unboxes the Integer fields with setInt,
        // so a null field would fail at the database or throw on unboxing. These checks stop that
        // early and return false without opening a statement.
        if (this.getTestID() == null) {
            return false;
        }

        // The getters for the Y/N columns return null for blank text as well as for null, so a
        // field holding only spaces also stops the insert here.
        if (this.getQCAbsolutePosition() == null) {
            return false;
        }

        if (this.getQCAtEndRun() == null) {
            return false;
        }

        if (this.getQCBlockRepeat() == null) {
            return false;
        }

        if (this.getQCRepeatCount() == null) {
            return false;
        }

        if (this.getQCStartPosition() == null) {
            return false;
        }

        if (this.getSTDAbsolutePosition() == null) {
            return false;
        }

        if (this.getSTDAtEndRun() == null) {
            return false;
        }

        if (this.getSTDBlockRepeat() == null) {
            return false;
        }

        if (this.getSTDRepeatCount() == null) {
            return false;
        }

        if (this.getSTDStartPosition() == null) {
            return false;
        }

        try {
            // The master insert runs first. The mirror is written only when the master succeeds,
            // so a row never reaches the mirror alone.
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            boolean insertOK = doInsert(psql, true);
            if (insertOK && Common.isDataMirroringEnabled()) {
                Connection mirrorConn = Common.getMirrorConnection();
                if (mirrorConn != null) {
                    PreparedStatement mirrorsql = mirrorConn.prepareStatement(insertSQL);
                    // The mirror result is ignored, so this method reports the master outcome
                    // only. Any mirror failure is logged inside doInsert.
                    doInsert(mirrorsql, false);
                    mirrorsql.close();
                    // NOTE - we do not attempt to recover from an error on the mirror
                    // here. We just make a record of it.
                }
            }
            // If an SQLException is thrown before this line, neither statement is closed on that
            // path.
            psql.close();

            return insertOK;
        } catch (SQLException sexx) {
            logger.error("SQL problem - ", sexx);
            sexx.printStackTrace();
            return false;
        }
    }

    /**
     * Determines if the qc result is also done at end of run.
     * 
     * @return true if to be done at end of run too, else false.
     */

    public boolean isQCAtEndRun() {
        // Null, blank and any value other than Y or y all count as false. Only a trimmed,
        // case-insensitive Y gives true.
        if (QC_AtEndRun == null) {
            return false;
        } else {
            if (QC_AtEndRun.trim().isEmpty()) {
                return false;
            }
            if (QC_AtEndRun.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Determines if the repeats are blocked together or repeated at repeat count intervals.
     * 
     * @return true if they are to be blocked together, else false.
     */

    public boolean isQCBlockRepeat() {
        // This follows the same rule as isQCAtEndRun: only a trimmed Y or y is true.
        if (QC_BlockRepeat == null) {
            return false;
        } else {
            if (QC_BlockRepeat.trim().isEmpty()) {
                return false;
            }
            if (QC_BlockRepeat.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Determines if the standard repeats are blocked together or repeated at repeat count intervals.
     * 
     * @return true if they are to be blocked together, else false.
     */

    public boolean isSTDBlockRepeat() {
        // This follows the same rule as isQCAtEndRun: only a trimmed Y or y is true.
        if (Std_BlockRepeat == null) {
            return false;
        } else {
            if (Std_BlockRepeat.trim().isEmpty()) {
                return false;
            }
            if (Std_BlockRepeat.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sets the primary key. Blank or null input becomes null, which makes insert return false.
     * Other text is stored trimmed, so " AB " is stored as "AB".
     */
    public void setTestCode(String text) {
        if (text == null) {
            this.testID = null;
        } else {
            if (text.trim().isEmpty()) {
                this.testID = null;
            } else {
                this.testID = text.trim();
            }
        }
    }
    
    /**
     * Does the actual insert on the database.
     * 
     * @param psql The parameterized insert statement
     * @param isMaster Is this a write to the master db or not.
     * @return true if insert worked ok, else false.
     */

    private boolean doInsert(PreparedStatement psql, boolean isMaster) {
        // The parameter order must match the column list in insertSQL exactly: test_id, the five
        // qc columns, then the five std columns.
        try {
            psql.setString(1, this.getTestID());
            // setInt takes a primitive, so a null Integer throws NullPointerException while
            // unboxing. That is caught below and reported as an insert error.
            psql.setInt(2, this.getQCStartPosition());
            psql.setInt(3, this.getQCRepeatCount());
            psql.setString(4, this.getQCAbsolutePosition());
            psql.setString(5, this.getQCBlockRepeat());
            psql.setString(6, this.getQCAtEndRun());
            psql.setInt(7, this.getSTDStartPosition());
            psql.setInt(8, this.getSTDRepeatCount());
            psql.setString(9, this.getSTDAbsolutePosition());
            psql.setString(10, this.getSTDBlockRepeat());
            psql.setString(11, this.getSTDAtEndRun());            
            
            int rowsAffected = psql.executeUpdate();

            // Both branches return true, so any row count without an exception counts as success.
            if (rowsAffected == 1) {
                return true;
            } else {
                return true;
            }
        } catch (NullPointerException nex) {
            String errorMessage = "insert attempt on ReportControls with ID " + this.getTestID()
                                   + " generated null pointer exception - " + nex.getMessage();
            if (isMaster) {
                Common.showMessage("Insert Error For Report Controls", errorMessage);
                logger.error("Master " + errorMessage);
                logger.error("Master Exception is ", nex);
            } else {
                logger.error("Mirror " + errorMessage);
                logger.error("Mirror Exception is ", nex);
            }
            return false;
        } catch (SQLException sexx) {
            if (isMaster) {
                logger.error("Master insert failed with SQL Error.");

                LabMasterException lme = new LabMasterException(sexx);
                // LabMasterException decides whether the SQL error is a primary key clash. In that
                // case only the duplicate message is shown, without a stack trace.
                if (lme.isPrimaryKeyViolation()) {
                    Common.showMessage("Duplicate Row Error", "A ReportControls row with ID " + this.getTestID()
                                        + " already exists in the database.");
                } else {
                    Common.showMessage("Insert Error For ReportControls", sexx.getMessage());
                    logger.error("Master Exception is ", sexx);
                    sexx.printStackTrace();
                }
            } else {
                logger.error("Mirror insert attempt on patient with ID " + this.getTestID()
                              + " generated sql exception - " + sexx.getMessage());
                logger.error("Mirror Exception is ", sexx);
            }
            return false;
        } catch (Exception ex) {
            // This is the catch-all for anything other than NullPointerException and SQLException.
            // It still returns false and does not rethrow.
            if (isMaster) {
                Common.showMessage("Insert Failure",
                                   "Insert Error ForReportControls: \n" +
                                           ex.getMessage() + "\n" +
                                           "Please report this to your internal support person along with\n" +
                                           "full details of the ReportControls data you were trying to insert - \n" +
                                           "capturing a screen copy would be useful.");
            }
            logger.error(ex);
            return false;
        }
    }

    /**
     * Update the row on the database - usually possible (without deleting it and re-adding it) 
     * for this table.
     * BUT only for the data fields, not the code itself obviously.
     * 
     * @return true if update worked, else false.
     */

    public boolean update() {
        try {
            // As in insert, the mirror is updated only when the master update succeeded, and the
            // mirror result does not change the return value.
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            boolean updateOK = doUpdate(psql, true);
            if (updateOK && Common.isDataMirroringEnabled()) {
                Connection mirrorConn = Common.getMirrorConnection();
                if (mirrorConn != null) {
                    PreparedStatement mirrorsql = mirrorConn.prepareStatement(updateSQL);
                    doUpdate(mirrorsql, false);
                    mirrorsql.close();
                }
            }
            psql.close();
            return updateOK;
        } catch (SQLException sexx) {
            logger.error("Update SQL Exception", sexx);
            sexx.printStackTrace();
            return false;
        }
    }

    /**
     * Does the actual update on the database.
     * 
     * @param psql The parameterized update statement
     * @param isMaster Is this a write to the master db or not.
     * @return true if update worked ok, else false.
     */

    private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
        try {
            // The parameter order must match updateSQL: the ten data columns first, then test_id
            // last for the where clause. test_id itself is never changed by an update.
            psql.setInt(1, this.getQCStartPosition());
            psql.setInt(2, this.getQCRepeatCount());
            psql.setString(3, this.getQCAbsolutePosition());
            psql.setString(4, this.getQCBlockRepeat());
            psql.setString(5, this.getQCAtEndRun());
            
            psql.setInt(6, this.getSTDStartPosition());
            psql.setInt(7, this.getSTDRepeatCount());
            psql.setString(8, this.getSTDAbsolutePosition());
            psql.setString(9, this.getSTDBlockRepeat());
            psql.setString(10, this.getSTDAtEndRun());            
            

            psql.setString(11, this.getTestID());

            int rowsAffected = psql.executeUpdate();

            // Exactly one row counts as success. Zero means no row has this test_id. Both zero and
            // more than one fall through to the final false return after logging.
            if (rowsAffected == 1) {
                return true;
                
            } else {
                if (rowsAffected == 0) {
                    logger.error("Update attempt on ReportControls with ID " + this.getTestID()
                                  + " altered no data!");
                } else {
                    logger.error("Update attempt on ReportControls with ID " + this.getTestID() + " altered "
                                  + rowsAffected + " data!\n"
                                  + "This should be impossible as Test ID is the primary key.");
                }
            }
        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        } catch (NullPointerException nex) {
            logger.error("Update attempt on ReportControls with ID " + this.getTestID()
                          + " generated null pointer exception - " + nex.getMessage(), nex);
            return false;
        }
        logger.error("Update attempt on ReportControls with ID " + this.getTestID()
                      + " did not complete properly - unknown reason.");
        return false;
    }

    /**
     * Sets the private variables based on a row of the table.
     * 
     * @param currentRow The vector of table columns for the current data row.
     */

    private void create(Vector currentRow) {
        // The column positions follow the select list in selectSQL. Reordering that list requires
        // changing these indices too.
        this.testID = (String) currentRow.elementAt(0);
        // Numeric columns are read through Number because the JDBC driver may return Short,
        // Integer or another numeric type for smallint.
        this.QC_StartPosition = ((Number) currentRow.elementAt(1)).intValue();
        this.QC_RepeatCount = ((Number) currentRow.elementAt(2)).intValue();
        this.QC_AbsPosition = (String) currentRow.elementAt(3);
        this.QC_BlockRepeat = (String) currentRow.elementAt(4);
        this.QC_AtEndRun = (String) currentRow.elementAt(5);

       
        this.Std_StartPosition = ((Number) currentRow.elementAt(6)).intValue();
        this.Std_RepeatCount = ((Number) currentRow.elementAt(7)).intValue();
        this.Std_AbsPosition = (String) currentRow.elementAt(8);
        this.Std_BlockRepeat = (String) currentRow.elementAt(9);
        this.Std_AtEndRun = (String) currentRow.elementAt(10);

    }

    /**
     * Removes the current object on the database.
     * 
     * <p>It uses SQL similar to 
     * <pre>delete from reportcontrols where test_id = XXX</pre></p>
     * 
     * @return true if the delete succeeded, else false.
     */
    
    public boolean delete() {
        try {
            // This string is used only for the debug log. The delete itself is run through the
            // parameterized statement from getDeleteSQL.
            String sqlString = "delete from reportcontrols where test_id = '" + this.getTestID() + "'";
            logger.debug("Delete using " + sqlString);
            PreparedStatement psql = Common.getConnection().prepareStatement(getDeleteSQL());
            boolean deleteOK = doDelete(psql, true);
            // The mirror delete follows only a successful master delete, and its result is not
            // returned.
            if (deleteOK && Common.isDataMirroringEnabled()) {
                Connection mirrorConn = Common.getMirrorConnection();
                if (mirrorConn != null) {
                    PreparedStatement mirrorsql = mirrorConn.prepareStatement(getDeleteSQL());
                    doDelete(mirrorsql, false);
                    mirrorsql.close();
                }
            }
            psql.close();

            return deleteOK;
        } catch (SQLException sexx) {
            logger.error(sexx);
            return false;
        }
    }

    /**
     * Does the actual delete from the database.
     * 
     * @param psql The parameterized delete statement
     * @param isMaster Is this a write to the master db or not.
     * @return true if delete worked ok, else false.
     */
    
    private boolean doDelete(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, this.getTestID());

            int deletedRows = psql.executeUpdate();

            // Only exactly one deleted row counts as success. Zero rows, for example when the row
            // is already gone, returns false and shows a message box for the master.
            if (deletedRows == 1) {
                return true;
            } else {
                if (isMaster) {
                    Common.showMessage("Deletion Failure", "Deletion of patient " + this.getTestID() + "failed.");
                }

                return false;
            }
        } catch (SQLException ex) {
            String errorMessage = "Deletion of patient " + this.getTestID() + "failed with error " + ex.getMessage();
            // For the master this is logged twice: once with the Master prefix and once with the
            // Mirror prefix.
            if (isMaster) {
                Common.showMessage("Deletion Failure", "Deletion of patient " + this.getTestID()
                                    + "failed with error " + ex.getMessage());
                logger.error("Master " + errorMessage, ex);
            }
            logger.error("Mirror " + errorMessage, ex);
            return false;
        }
    }

    /**
     * Get the unique test code.
     * 
     * @return TestCode - a code to uniquely identify the test.
     */

    public String getTestID() {
        // The value is trimmed on read as well, because rows loaded by create keep the padding of
        // the char(10) column.
        if (this.testID == null) {
            return null;
        }
        return this.testID.trim();
    }
    
    /**
     * First position for qc.
     * @return qc start position.
     */

    public Integer getQCStartPosition() {
        return this.QC_StartPosition;
    }

    public void setQCStartPosition(Integer val) {
        this.QC_StartPosition = val;
    }

    /** 
     * Number of repeats to do.
     * 
     * @return number of repeat positions.
     */

    public Integer getQCRepeatCount() {
        return this.QC_RepeatCount;
    }

    public void setQCRepeatCount(Integer val) {
        this.QC_RepeatCount = val;
    }

    /**
     * Absolute position flag.
     * @return Y if the qc position is absolute, N if it is a relative position.
     */
    
    public String getQCAbsolutePosition() {
        // Blank text is reported as null, so insert treats a blank flag the same as a missing one.
        if (this.QC_AbsPosition == null) {
            return null;
        } else {
            if (this.QC_AbsPosition.trim().isEmpty()) {
                return null;
            }
            return this.QC_AbsPosition.trim();
        }
    }

    public void setQCAbsolutePosition(String text) {
        if (text == null) {
            this.QC_AbsPosition = null;
        } else {
            if (text.trim().isEmpty()) {
                this.QC_AbsPosition = null;
            } else {
                this.QC_AbsPosition = text.trim();
            }
        }
    }

    
    /**
     * Get the flag specifying whether repeat qcs should be grouped together.
     * @return Y if they are grouped together, N if not.
     */
    

    public String getQCBlockRepeat() {
        if (this.QC_BlockRepeat == null) {
            return null;
        } else {
            if (this.QC_BlockRepeat.trim().isEmpty()) {
                return null;
            }
            return this.QC_BlockRepeat.trim();
        }
    }

    public void setQCBlockRepeat(String text) {
        if (text == null) {
            this.QC_BlockRepeat = null;
        } else {
            if (text.trim().isEmpty()) {
                this.QC_BlockRepeat = null;
            } else {
                this.QC_BlockRepeat = text.trim();
            }
        }
    }

    public void setQCBlockRepeat(boolean selected) {
        if (selected) {
            this.setQCBlockRepeat("Y");
        } else {
            this.setQCBlockRepeat("N");
        }
    }

    public void setQCBlockRepeat(Boolean selected) {
        // Unboxing a null Boolean throws NullPointerException. A caller must pass a non-null
        // value.
        if (selected) {
            this.setQCBlockRepeat("Y");
        } else {
            this.setQCBlockRepeat("N");
        }
    }
    /**
     * Flag specifying whether qcs should be done at end of run too.
     * @return Y if yes, N if not.
     */

    public String getQCAtEndRun() {
            // Unlike the other flag getters, blank text is not mapped to null here; it is returned
            // as an empty string.
            if (this.QC_AtEndRun == null) {
                return null;
            }
            return this.QC_AtEndRun.trim();
        }
   
    public void setQCAtEndRun(String text) {
        if (text == null) {
            this.QC_AtEndRun = null;
        } else {
            if (text.trim().isEmpty()) {
                this.QC_AtEndRun = null;
            } else {
                this.QC_AtEndRun = text.trim();
            }
        }
    }
    
    public void setQCAtEndRun(boolean selected) {
        if (selected) {
            this.setQCAtEndRun("Y");
        } else {
            this.setQCAtEndRun("N");
        }
    }

    public void setQCAtEndRun(Boolean selected) {
        // A null Boolean throws NullPointerException on unboxing.
        if (selected) {
            this.setQCAtEndRun("Y");
        } else {
            this.setQCAtEndRun("N");
        }
    }
    
    /*
     * std accessor methods -------------------------------------------------------------------------------
     */

    /**
     * First position for std.
     * 
     * <p>A  std position is the column number for putting down the standard results.
     * Position can be absolute - ie from the start, or
     * relative - ie from the end of the patient results.
     * Starts at 1.</p>
     * 
     * @return std start position.
     */

    public Integer getSTDStartPosition() {
        return this.Std_StartPosition;
    }

    public void setSTDStartPosition(Integer val) {
        this.Std_StartPosition = val;
    }

    /** 
     * Number of repeats to do.
     * 
     * <p>If non-zero, this specifies how many columns apart to put standard results,
     * if they are repeated.
     * If zero it means don't repeat the standards.</p> 
     * 
     * @return number of repeat positions.
     */

    public Integer getSTDRepeatCount() {
        return this.Std_RepeatCount;
    }

    public void setSTDRepeatCount(Integer val) {
        this.Std_RepeatCount = val;
    }

    /**
     * Absolute position flag.
     * Y means is an absolute position, N means a relative one.
     * A relative position implies it is relative to an already-resulted patient.
     * 
     * @return Y if the std position is absolute, N if it is a relative position.
     */
    
    public String getSTDAbsolutePosition() {
        if (this.Std_AbsPosition == null) {
            return null;
        } else {
            if (this.Std_AbsPosition.trim().isEmpty()) {
                return null;
            }
            return this.Std_AbsPosition.trim();
        }
    }

    public void setSTDAbsolutePosition(String text) {
        if (text == null) {
            this.Std_AbsPosition = null;
        } else {
            if (text.trim().isEmpty()) {
                this.Std_AbsPosition = null;
            } else {
                this.Std_AbsPosition = text.trim();
            }
        }
    }

    /**
     * Get the flag specifying whether repeat stds should be grouped together.
     * 
     * @return Y if they are grouped together, N if not.
     */
    


    public String getSTDBlockRepeat() {
        if (this.Std_BlockRepeat == null) {
            return null;
        } else {
            if (this.Std_BlockRepeat.trim().isEmpty()) {
                return null;
            }
            return this.Std_BlockRepeat.trim();
        }
    }

    public void setSTDBlockRepeat(String text) {
        if (text == null) {
            this.Std_BlockRepeat = null;
        } else {
            if (text.trim().isEmpty()) {
                this.Std_BlockRepeat = null;
            } else {
                this.Std_BlockRepeat = text.trim();
            }
        }
    }

    public void setSTDBlockRepeat(boolean selected) {
        if (selected) {
            this.setSTDBlockRepeat("Y");
        } else {
            this.setSTDBlockRepeat("N");
        }
    }

    public void setSTDBlockRepeat(Boolean selected) {
        // A null Boolean throws NullPointerException on unboxing.
        if (selected) {
            this.setSTDBlockRepeat("Y");
        } else {
            this.setSTDBlockRepeat("N");
        }
    }
    /**
     * Determines if the std result is also done at end of run.
     * 
     * @return Y if std should also be done at end of run, N if not.
     */
    
    public String getSTDAtEndRun() {
            // Blank text comes back as an empty string, not null, so the insert null check does
            // not catch it.
            if (this.Std_AtEndRun == null) {
                return null;
            }
            return this.Std_AtEndRun.trim();
    }
    
    public void setSTDAtEndRun(String text) {
        if (text == null) {
            this.Std_AtEndRun = null;
        } else {
            if (text.trim().isEmpty()) {
                this.Std_AtEndRun = null;
            } else {
                this.Std_AtEndRun = text.trim();
            }
        }
    }

    public void setSTDAtEndRun(boolean val) {
        if (val) {
            // This writes the field directly rather than going through the String setter. The
            // result is the same because "Y" and "N" need no trimming.
            this.Std_AtEndRun = "Y";
        } else {
            this.Std_AtEndRun = "N";
        }
    }

    public void setSTDAtEndRun(Boolean val) {
        // A null Boolean throws NullPointerException on unboxing.
        if (val) {
            this.Std_AtEndRun = "Y";
        } else {
            this.Std_AtEndRun = "N";
        }
    }

    /**
     * Is the std result to be done at end of run too?
     * 
     * @return true if it is to be done at end of run too, else false.
     */
    
    public boolean isSTDAtEndRun() {
        // Only a trimmed, case-insensitive Y gives true. Null, blank and any other value give
        // false.
        if (this.Std_AtEndRun == null) {
            return false;
        } else {
            if (this.Std_AtEndRun.trim().isEmpty()) {
                return false;
            }
            if (this.Std_AtEndRun.trim().equalsIgnoreCase("Y")) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    @Override
    public Object clone() {
        try {
            // This is a shallow copy. The fields are Strings and Integers, so the copy shares
            // values that cannot be changed in place.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
            return null;
        }
    }

}
