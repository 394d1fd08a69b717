/*
 * Maps rows of the kit_standards table, one per kit sequence number, test ID and standard code,
 * each holding a mean value plus low and high normal limits and low and high acceptable limits.
 * Static select methods build SQL text, run it through a shared SQLWrapper and turn each result
 * row into an object via create(). selectActiveCodesForTest also adds placeholder rows for active
 * codes that have no stored row. Each instance carries isNew and isEdited flags so update() can
 * choose between an insert, an update or no write, and validateFields() gates both kinds of write.
 * There are two column views, a full one and an editable one without the test ID, for table models
 * to read and write cells by index.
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

public class ConsumableKitStdData implements Cloneable
{
    /**
     * Marks a placeholder made by selectActiveCodesForTest for a standard code with no
     * kit_standards row; insert() uses it to skip writing such a row while all four limits are
     * still empty, and a successful doInsert clears it.
     */
    private boolean isOuterJoinRow = false;
    /**
     * Builds one row per active standard code of the test for the given kit, running one
     * primary-key select per code; codes already stored come back as loaded, the others as new
     * placeholder rows. A null code list yields an empty list, and the order follows the list from
     * StdCodesTemplate.
     */
    public static ArrayList<ConsumableKitStdData> selectActiveCodesForTest(final Long lotSeq, final String selectedTest)
    {
        ArrayList<ConsumableKitStdData> output = new ArrayList<>();
        ArrayList<StdCodesTemplate> codes = StdCodesTemplate.selectActiveCodesForTest(selectedTest);
        if (codes != null)
        {
            for( int i=0; i<codes.size(); i++)
            {
                StdCodesTemplate code = codes.get(i);
                ConsumableKitStdData row = ConsumableKitStdData.selectByPrimaryKey(lotSeq,selectedTest,code.getStdCode());
                if (row == null )
                { // Create an outer join row for this code; code was not found in kit_standards. 
                    row = new ConsumableKitStdData();
                    // setNew makes a later update() go to insert(); the setters below also set
                    // isEdited, which update() does not consult for new rows.
                    row.setNew(true);
                    row.setOuterJoinRow(true);
                    row.setSequenceNumber(lotSeq);
                    row.setTestCode(selectedTest);
                    row.setQCCode(code.getStdCode());
                }
                output.add(row);
            }
        }// end Not Null
        return output;

    }
    /**
     * Copies every row of one kit to another kit, as a cloned kit starts with the values of its
     * original. Returns the number of rows copied, or -1 on an SQL failure.
     */
    public static int cloneForKitSequenceNumber(final Long oldKit, final Long newKit)
    {
        String sql = "insert into kit_standards( kit_seq_number, test_id, std_code, mean_value, min_normal_value, max_normal_value, min_acceptable_value, max_acceptable_value) "
                + "select ?, test_id, std_code, mean_value, min_normal_value, max_normal_value, min_acceptable_value, max_acceptable_value from kit_standards where kit_seq_number = ?";
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(sql);
            // The new kit number fills the first placeholder, which sits in the select list, and
            // the old kit number fills the where clause, so each copied row gets the new kit
            // number and keeps the old row's other values.
            ps.setLong(1, newKit);
            ps.setLong(2, oldKit);
            int rowsCopied = ps.executeUpdate();
            ps.close();
            return rowsCopied;
        } catch (SQLException ex)
        {
            logger.error(ex);
            return -1;
        }
    }
    /**
     * Builds the where clause as SQL text, with the number placed as is and the two codes passed
     * through StringUtilities.quoteString. Since createTableSQL makes these three columns the
     * primary key, at most one row matches; a result of null means no row was found.
     */
    public static ConsumableKitStdData selectByPrimaryKey(final Long sequenceNo, final String testCode, final String qcCode)
    {
        String sql = ConsumableKitStdData.selectSQL + " where kit_seq_number = " + sequenceNo + " and test_id = " + StringUtilities.quoteString(testCode)
                + " and std_code = " + StringUtilities.quoteString(qcCode);
        ArrayList<ConsumableKitStdData> data = ConsumableKitStdData.doSelect(sql);
        if ((data != null) && (data.size() > 0))
        {
            return data.get(0);
        }
        return null;
    } 
    private boolean isNew = false;
    private boolean isEdited = false;

    /**
     * @param column
     *
     * @return Class data type for a column in the result set.
     */
    public static Class getColumnClass(final int column)
    {
        // Valid indexes run from 0 to 6, matching columnNames; any index outside that range throws
        // ArrayIndexOutOfBoundsException.
        return ConsumableKitStdData.columnClasses[column];
    }

    /**
     * @return int number of columns.
     */
    public static int getColumnCount()
    {
        return ConsumableKitStdData.columnNames.length;
    }

    /**
     * @param column
     *
     * @return String printname of the specified column.
     */
    public static String getColumnName(final int column)
    {
        return ConsumableKitStdData.columnNames[column];
    }

    /**
     * The editable view lacks the test ID, so editable index n is full index n+1; for example,
     * editable 1 and full 2 both name the mean value.
     */
    public static Class getEditableColumnClass(final int column)
    {
        return ConsumableKitStdData.editableColumnClasses[column];
    }

    public static int getEditableColumnCount()
    {
        return ConsumableKitStdData.editableColumnNames.length;
    }

    public static String getEditableColumnName(final int column)
    {
        return ConsumableKitStdData.editableColumnNames[column];
    }

    public static String getDefaultSortOrder()
    {
        // Starts with a space because callers append it straight after selectSQL or after a where
        // clause.
        return " order by kit_seq_number, test_id, std_code";
    }

    public static int[] getColumnWidths()
    {
        return new int[]
               {
                   60, 230};

    }

    /**
     * @return SQL statement to return all rows in the table.
     */
    public static String getSelectSQL()
    {
        return ConsumableKitStdData.selectSQL;
    }

    /**
     * @return String name of the table used by this class.
     */
    public static String getTableName()
    {
        return "kit_standards";
    }

    public static String[] getCreateIndexSQL()
    {
        return ConsumableKitStdData.createIndexSQL;
    }

    public static String[] getCreateTableSQL()
    {
        return ConsumableKitStdData.createTableSQL;
    }

    /**
     * Object.clone copies fields shallowly. Since every field is a String, a wrapper number or a
     * boolean, a setter on the copy replaces a reference and leaves the original unchanged, which
     * lets the table model keep a clone as an undo copy.
     */
    public Object clone()
            throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * @return SQL statement to delete this row from the database.
     */
    public static String getDeleteSQL()
    {
        // The three placeholders take the primary key in doDelete's binding order: kit number,
        // test ID, standard code.
        return "delete from kit_standards where kit_seq_number = ? and test_id = ? and std_code = ?";
    }

    /**
     * Deletes through the main connection first, and repeats on the mirror connection only when
     * mirroring is on and the main delete removed exactly one row; the mirror result does not
     * change the return value.
     */
    public boolean delete()
    {
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(ConsumableKitStdData.getDeleteSQL());
            boolean OK = doDelete(ps,true);
            if (OK && Common.isDataMirroringEnabled())
            {
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(ConsumableKitStdData.getDeleteSQL());
                doDelete(mirrorSQL,false);
                mirrorSQL.close();
            }
            ps.close();
            return OK;
        } catch (SQLException ex)
        {
            ConsumableKitStdData.logger.error(ex);
            return false;
        }

    }
    /**
     * Delete row from the given database
     * @param isMaster True if database being updated is an online database.
     * @return True if the delete works normally.
     */
    private boolean doDelete(PreparedStatement psql, boolean isMaster)
    {
        try
        {
            psql.setLong(1, sequenceNumber);
            psql.setString(2, testID);
            psql.setString(3, stdCode);
            int affectedRows = psql.executeUpdate();
            // Only a single deleted row counts as success, and zero matching rows gives false. The
            // dialog appears only for the main database, so a miss on the mirror stays silent.
            if (affectedRows == 1)
            {
                isNew=false;
                isEdited=false;
                message = "";
                return true;
            } else
            {
                if (isMaster)
                {
                    Common.showMessage("Delete Failure", "Delete of row failed.");
                }
                return false;
            }

        } catch (SQLException ex)
        {
            ConsumableKitStdData.logger.error(ex);
            // The exception text goes into message so a caller can fetch it with
            // getLastErrorMessage.
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * In the full view, index 0 is the test ID, 1 is the standard code, and 2 to 6 are the mean
     * and the four limits in columnNames order. The kit sequence number has no column, and any
     * other index gives null.
     */
    public Object getColumn(final int columnIndex)
    {
        if (columnIndex == 0)
        {
            return testID;
        }
        if (columnIndex == 1)
        {
            return stdCode;
        }
        if (columnIndex == 2)
        {
            return meanValue;
        }
        if (columnIndex == 3)
        {
            return minimumNormalValue;
        }
        if (columnIndex == 4)
        {
            return maximumNormalValue;
        }
        if (columnIndex == 5)
        {
            return minimumAcceptableValue;
        }
        if (columnIndex == 6)
        {
            return maximumAcceptableValue;
        }
        return null;
    }

    /**
     * Works like getColumn shifted down by one, with no test ID column, matching
     * editableColumnNames.
     */
    public Object getEditableColumn(final int columnIndex)
    {

        if (columnIndex == 0)
        {
            return stdCode;
        }
        if (columnIndex == 1)
        {
            return meanValue;
        }
        if (columnIndex == 2)
        {
            return minimumNormalValue;
        }
        if (columnIndex == 3)
        {
            return maximumNormalValue;
        }
        if (columnIndex == 4)
        {
            return minimumAcceptableValue;
        }
        if (columnIndex == 5)
        {
            return maximumAcceptableValue;
        }
        return null;
    }

    public String getLastErrorMessage()
    {
        return message;
    }

    public boolean isNew()
    {
        return isNew;
    }

    /**
     * Each branch casts the value, so a value of the wrong type throws ClassCastException instead
     * of returning false. The setters return false on null or blank input and then leave the field
     * unchanged.
     */
    protected boolean setColumn(final int aColumn, final Object value)
    {
        if (aColumn == 0)
        {
            return setTestCode((String) value);
        }
        if (aColumn == 1)
        {
            return setQCCode((String) value);
        }
        if (aColumn == 2)
        {
            return setMeanValue((Number) value);
        }
        if (aColumn == 3)
        {
            return setMinimumNormalValue((Number) value);
        }
        if (aColumn == 4)
        {
            return setMaximumNormalValue((Number) value);
        }
        if (aColumn == 5)
        {
            return setMinimumAcceptableValue((Number) value);
        }
        if (aColumn == 6)
        {
            return setMaximumAcceptableValue((Number) value);
        }
        return false;
    }

    /**
     * Editable index n maps to full index n+1; for example, aColumn 1 sets the mean here, as index
     * 2 does in setColumn.
     */
    protected boolean setEditableColumn(final int aColumn, final Object value)
    {
        if (aColumn == 0)
        {
            return setQCCode((String) value);
        }
        if (aColumn == 1)
        {
            return setMeanValue((Number) value);
        }
        if (aColumn == 2)
        {
            return setMinimumNormalValue((Number) value);
        }
        if (aColumn == 3)
        {
            return setMaximumNormalValue((Number) value);
        }
        if (aColumn == 4)
        {
            return setMinimumAcceptableValue((Number) value);
        }
        if (aColumn == 5)
        {
            return setMaximumAcceptableValue((Number) value);
        }
        return false;
    }

    /**
     * The stored code is trimmed, so " AB " becomes "AB"; a null or blank value returns false and
     * keeps the old code.
     */
    protected boolean setTestCode(final String value)
    {
        if ((value == null) || (value.trim().isEmpty()))
        {
            return false;
        }
        testID = value.trim();
        isEdited = true;
        return true;
    }

    protected boolean setQCCode(final String value)
    {
        if ((value == null) || (value.trim().isEmpty()))
        {
            return false;
        }
        stdCode = value.trim();
        isEdited = true;
        return true;
    }

    /**
     * Package-private; selectActiveCodesForTest and the table model call it for rows not yet in
     * the table.
     */
    void setNew(final boolean b)
    {
        isNew = b;
    }

    /**
     * Update this row in the database, if it needed changing.
     * @return True for all 3, if this row does not need updating or if records are created properly.
     */
    public boolean update()
    {
        // New rows are routed before the edit check because the setters used to fill a new row
        // also set isEdited.
        if (isNew)
        {
            return insert();
        }

        // A row left unchanged since it was loaded or last saved returns true with no database
        // call.
        if (! isEdited)
        {
            return true;
        }

        // validateFields leaves its reason in message, which the table model shows when update()
        // returns false.
        if (! validateFields()) return false;
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(ConsumableKitStdData.getUpdateSQL());
            boolean updateOK = doUpdate(ps, true);
            ps.close();
            return updateOK;
        } catch (SQLException ex)
        {
            ConsumableKitStdData.logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * Binds the five values first and the three key columns last, matching the placeholder order
     * of getUpdateSQL. The where clause uses the current field values, so it matches only while
     * they still equal the stored key.
     */
    private boolean doUpdate(PreparedStatement psql, final boolean isMaster)
    {
        try
        {
            psql.setDouble(1, meanValue);
            psql.setDouble(2, minimumNormalValue);
            psql.setDouble(3, maximumNormalValue);
            psql.setDouble(4, minimumAcceptableValue);
            psql.setDouble(5, maximumAcceptableValue);
            psql.setLong(6, sequenceNumber);
            psql.setString(7, testID);
            psql.setString(8, stdCode);
            
            int affectedRows = psql.executeUpdate();
            // Exactly one updated row clears both flags and the message; zero rows returns false
            // and leaves message as it was.
            if (affectedRows == 1)
            {
                isNew = false;
                isEdited = false;
                message = "";
                return true;
            } else
            {
                return false;
            }

        } catch (SQLException ex)
        {
            ConsumableKitStdData.logger.error(ex);
            message = ex.getMessage();
            return false;
        } catch (Exception ex)
        {
            ConsumableKitStdData.logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * Fill this row with the given data from the database.
     * @param currentRow Collection of data from the database, corresponding to this row.
     */
    private void create(final Vector currentRow)
    {
        // Reads columns in selectSQL order: kit number, test ID, code, mean, then the four limits.
        // A setter rejects a null database value, so that field stays null.
        setSequenceNumber((Number) currentRow.elementAt(0));
        setTestCode((String) currentRow.elementAt(1));
        setQCCode((String) currentRow.elementAt(2));
        setMeanValue((Number) currentRow.elementAt(3));
        setMinimumNormalValue((Number) currentRow.elementAt(4));
        setMaximumNormalValue((Number) currentRow.elementAt(5));
        setMinimumAcceptableValue((Number) currentRow.elementAt(6));
        setMaximumAcceptableValue((Number) currentRow.elementAt(7));
        // Every setter above sets isEdited, so both flags are reset last to mark the row as
        // matching the database.
        isNew = false;
        isEdited = false;
    }

    public static ArrayList<ConsumableKitStdData> selectAllActiveCodes()
    {
        // kit_standards has no display code: a row is active while its standard code is active for
        // its test in std_codes_template (display_code null or not 'NEVER', as StdCodesTemplate has it).
        return doSelect(ConsumableKitStdData.selectSQL + " where std_code in (select std_code from std_codes_template where std_codes_template.test_id = kit_standards.test_id and (display_code is null or display_code != \'NEVER\'))" + ConsumableKitStdData.getDefaultSortOrder());
    }

    /**
     * Runs the query on the shared static SQLWrapper, setting its connection before each execute
     * and then reading its data. It returns an empty list, not null, when there is no data.
     */
    private static ArrayList<ConsumableKitStdData> doSelect(final String sql)
    {
        ArrayList<ConsumableKitStdData> items = new ArrayList<>();
        ConsumableKitStdData.query.setConnection(Common.getConnection());
        ConsumableKitStdData.query.executeQuery(sql);
        Vector dataSet = ConsumableKitStdData.query.getData();
        if (dataSet != null)
        {
            for( int i = 0; i < dataSet.size(); i++ )
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                ConsumableKitStdData row = new ConsumableKitStdData();
                row.create(currentRow);
                items.add(row);
            }// end For
        }// end Not Null
        return items;
    }

    /**
     * Matches on standard code alone, across every kit and test, and returns the first result row,
     * or null when there is none; the loop returns on its first row.
     */
    public static ConsumableKitStdData selectByID(final String id)
    {
        String sql = ConsumableKitStdData.selectSQL + " where std_code = " + StringUtilities.quoteString(id);
        ConsumableKitStdData.query.setConnection(Common.getConnection());
        ConsumableKitStdData.query.executeQuery(sql);
        Vector dataSet = ConsumableKitStdData.query.getData();
        if (dataSet != null)
        {
            for( int i = 0; i < dataSet.size(); i++ )
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                ConsumableKitStdData row = new ConsumableKitStdData();
                row.create(currentRow);
                return row;
            }// end For
        }// end Not Null
        return null;
    }

    public static ArrayList<ConsumableKitStdData> selectAll()
    {
        return doSelect(ConsumableKitStdData.selectSQL + ConsumableKitStdData.getDefaultSortOrder());
    }

    /**
     * @return SQL statement to add this row.
     */
    public static String getInsertSQL()
    {
        return ConsumableKitStdData.insertSQL;
    }

    public static String getUpdateSQL()
    {
        // Placeholder order is the five values, then the kit number, test ID and standard code of
        // the where clause, as doUpdate binds them.
        return "update kit_standards " +
                " set mean_value = ?, min_normal_value = ?, max_normal_value = ?, min_acceptable_value = ?, max_acceptable_value = ?\n" +
                " where kit_seq_number = ? and test_id = ? and std_code = ?"; 
    }

    public boolean insert()
    {
        if (! validateFields()) 
        {
            // A placeholder that fails validation returns true only when all four limits are null,
            // so untouched codes are skipped when saving. For example, a placeholder with only a
            // minimum normal value returns false and leaves "You must enter a maximum normal
            // value." in message.
            if (isOuterJoinRow)
            {
                // An untouched outer join row needs no insert.
                if ((minimumNormalValue == null) && (maximumNormalValue == null)
                        && (minimumAcceptableValue == null) && (maximumAcceptableValue == null))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(ConsumableKitStdData.getInsertSQL());
            boolean insertOK = doInsert(ps, true);
            ps.close();
            return insertOK;

        } catch (SQLException ex)
        {
            ConsumableKitStdData.logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure sets message and returns false: all four
     * limits must be present, then each minimum may not exceed its maximum. Equal bounds pass
     * because the test is strictly greater, so min 5 with max 5 is valid while min 6 with max 5
     * fails. The mean value is not checked here.
     */
    private boolean validateFields()
    {
        if (minimumNormalValue == null)
        {
            message = "You must enter a minimum normal value.";
            return false;
        }
        if (maximumNormalValue == null)
        {
            message = "You must enter a maximum normal value.";
            return false;
        }
        if (minimumAcceptableValue == null)
        {
            message = "You must enter a minimum acceptable value.";
            return false;
        }
        if (maximumAcceptableValue == null)
        {
            message = "You must enter a maximum acceptable value.";
            return false;
        }
        if (minimumNormalValue > maximumNormalValue)
        {
            message = "Your minimum normal value must be less than the maximum.";
            return false;
        }
        if (minimumAcceptableValue > maximumAcceptableValue)
        {
            message = "Your minimum acceptable value must be less than the maximum.";
            return false;
        }
        message = "";
        return true;
    }

    private boolean doInsert(PreparedStatement psql, final boolean isMaster)
    {
        try
        {
            psql.setLong(1,sequenceNumber);
            psql.setString(2, testID);
            psql.setString(3, stdCode);
            // meanValue is unboxed here, so a new row with no mean throws NullPointerException.
            // The general catch turns that into a false result with the exception text as the message.
            psql.setDouble(4, meanValue);
            psql.setDouble(5, minimumNormalValue);
            psql.setDouble(6, maximumNormalValue);
            psql.setDouble(7, minimumAcceptableValue);
            psql.setDouble(8, maximumAcceptableValue);
            int affectedRows = psql.executeUpdate();
            // Success needs exactly one inserted row; it clears all three flags so that a later
            // update() of an edited row takes the update path.
            if (affectedRows == 1)
            {
                isNew = false;
                isEdited = false;
                isOuterJoinRow = false;
                message = "";
                return true;
            } else
            {
                if (isMaster)
                {
                    Common.showMessage("Insert Failure", "Insert of row failed.");
                }
                return false;
            }

        } catch (SQLException ex)
        {
            ConsumableKitStdData.logger.error(ex);
            message = ex.getMessage();
            return false;
        } catch (Exception ex)
        {
            ConsumableKitStdData.logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    private static Logger logger = Logger.getLogger(InstrumentType.class.getName());
    /**
     * Holds the last error or validation text; it is reset to empty on each successful write.
     */
    private String message = "";
    /**
     * Headings for the full view used by getColumn and setColumn; its length is the value
     * getColumnCount returns.
     */
    private static String[] columnNames
                             =
    {
        "Test ID", "STD Code", "Mean Val", "Min Norm", "Max Norm", "Min Acceptable", "Max Acceptable"
    };
    private static String[] editableColumnNames
                             =
    {
        "STD Code", "Mean Val", "Min Norm", "Max Norm", "Min Acceptable", "Max Acceptable"
    };
    /**
     * Types for the full view, in columnNames order.
     */
    private static Class[] columnClasses
                           =
    {
        String.class, String.class, Double.class, Double.class, Double.class, Double.class, Double.class
    };
    private static Class[] editableColumnClasses
                           =
    {
        String.class, Double.class, Double.class, Double.class, Double.class, Double.class
    };

    /**
     * One wrapper shared by every static select, so each query overwrites its connection and its
     * result data.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private Long sequenceNumber;
    private String testID;
    private String stdCode;
    private Double meanValue;
    private Double minimumNormalValue;
    private Double maximumNormalValue;
    private Double minimumAcceptableValue;
    private Double maximumAcceptableValue;
    /**
     * The column order here is the order create() reads, and the where clauses and the sort order
     * are appended to this text.
     */
    private static String selectSQL = "select kit_standards.kit_seq_number, test_id, kit_standards.std_code, kit_standards.mean_value, kit_standards.min_normal_value, kit_standards.max_normal_value, kit_standards.min_acceptable_value, kit_standards.max_acceptable_value " +
"from kit_standards";
    
    /**
     * The composite primary key over kit number, test ID and standard code is the same key that
     * selectByPrimaryKey, doUpdate and doDelete use.
     */
    private static String[] createTableSQL = new String[]
                                             {
        "create table kit_standards (kit_seq_number integer not null, test_id char(10) not null, std_code char(10) not null, " +
        "mean_value double precision, min_normal_value double precision, max_normal_value double precision, " +
        "min_acceptable_value double precision, max_acceptable_value double precision, " +
        "primary key (kit_seq_number, test_id, std_code))"
                                             };
    /**
     * Placeholder order matches doInsert: the key columns, then the mean and the four limits.
     */
    private static String insertSQL = "insert into kit_standards( kit_seq_number, test_id, std_code, mean_value, min_normal_value, max_normal_value, min_acceptable_value, max_acceptable_value) " +
    "values (?,?,?,?,?,?,?,?)";

    private static String[] createIndexSQL = new String[]
                                             {
                                             };
    /** Creates a new instance of ConsumableKitStdData */
    public ConsumableKitStdData()
    {
    }

    public String getStdCode()
    {
        return stdCode;
    }

    public Double getMeanValue()
    {
        return meanValue;
    }
    /**
     * Stores any Number as its double value; null returns false and keeps the old value, so a
     * value once set cannot be cleared through this setter.
     */
    private boolean setMeanValue(final Number number)
    {
        if (number == null) return false;
        meanValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    public Double getMinimumNormalValue()
    {
        return minimumNormalValue;
    }

    private boolean setMinimumNormalValue(final Number number)
    {
        if (number == null) return false;
        minimumNormalValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    public Double getMaximumNormalValue()
    {
        return maximumNormalValue;
    }

    private boolean setMaximumNormalValue(final Number number)
    {
        if (number == null) return false;
        maximumNormalValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    public Double getMinimumAcceptableValue()
    {
        return minimumAcceptableValue;
    }

    private boolean setMinimumAcceptableValue(final Number number)
    {
        if (number == null) return false;
        minimumAcceptableValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    public Double getMaximumAcceptableValue()
    {
        return maximumAcceptableValue;
    }

    private boolean setMaximumAcceptableValue(final Number number)
    {
        if (number == null) return false;
        maximumAcceptableValue = number.doubleValue();
        isEdited = true;
        return true;
    }

    /**
     * longValue drops any fraction, so 3.7 would store 3; null returns false.
     */
    protected boolean setSequenceNumber(final Number num)
    {
        if (num == null) return false;
        sequenceNumber = num.longValue();
        isEdited = true;
        return true;
    }

    protected void setOuterJoinRow(boolean b)
    {
        isOuterJoinRow = b;
    }
}
