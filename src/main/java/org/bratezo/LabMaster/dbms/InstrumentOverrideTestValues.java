/*
 * Maps rows of the instrument_override_test_values table, which hold normal and acceptable value
 * ranges for each instrument and test pair, to objects, and supplies static column metadata and
 * SQL text for table views. The static select methods pass SQL to doSelect, which builds each
 * object through create and records the key it was read under. insert, update and delete then
 * write through prepared statements on Common's connection, binding either the current key or the
 * stored key. The isNew and isEdited flags steer update: a new object goes to insert, and an
 * unedited one skips the database. A failure leaves its text in message for getLastErrorMessage,
 * and delete repeats itself on the mirror connection when mirroring is enabled.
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

public class InstrumentOverrideTestValues implements Cloneable{
    // Fields
    private String instrumentID;
    /**
     * The current key, trimmed by the setters; after an edit it can differ from the stored key
     * until a successful insert or update copies it across.
     */
    private String testID;
    // The key the row is stored under, which update and delete locate it by.
    private String originalInstrumentID;
    private String originalTestID;
    /**
     * Each range bound stays null until set; the setters convert any Number to double, and
     * validateFields requires all four before any insert or update.
     */
    private Double minimumNormalValue;
    private Double maximumNormalValue;
    private Double minimumAcceptableValue;
    private Double maximumAcceptableValue;
    /**
     * Changed only by setNew and cleared after a successful write; while true, update calls insert
     * instead of issuing an update.
     */
    private boolean isNew = false;
    private static Logger logger = Logger.getLogger(InstrumentType.class.getName());
    /**
     * Empty after a successful write or validation, otherwise the last validation text or
     * SQLException message.
     */
    private String message = "";

    /**
     * Quotes both key parts into a where clause, runs it through doSelect and returns the first
     * object, or null when nothing matches; the composite primary key in createTableSQL allows at
     * most one row.
     */
    public static InstrumentOverrideTestValues selectByPrimaryKey(String instID, String testCode) {
        String sql = selectSQL + " where instrument_id = " + StringUtilities.quoteString(instID)
                + " and test_id = " + StringUtilities.quoteString(testCode);
        ArrayList<InstrumentOverrideTestValues> data = doSelect(sql);
        if (data != null && data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

    public static int[] getColumnWidths(){
        int widths[] = {60,230};
        return widths;
    }
    /**
     * The leading space is needed because callers append this directly after selectSQL or a where
     * clause.
     */
    public static String getDefaultSortOrder() {
        return " order by instrument_id, test_id";
    }

    /**
     * Indexes the array directly, so an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    public static String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Editable indices 0 to 3 correspond to columnNames indices 2 to 5, so editable column 0 is
     * Min Norm.
     */
    public static Class getEditableColumnClass(int column) {
        return editableColumnClasses[column];
    }

    public static int getEditableColumnCount() {
        return editableColumnNames.length;
    }

    public static String getEditableColumnName(int column) {
        return editableColumnNames[column];
    }
    /**
     * Set by every setter that accepts a value, including the calls in create, which clears it
     * afterwards; when false, update returns true without touching the database.
     */
    private boolean isEdited = false;
    /**
     * One wrapper is shared by all doSelect calls, and its connection is reset before each query.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private static String[] columnNames = {
        "Instrument ID",
        "Test ID",
        "Min Norm",
        "Max Norm",
        "Min Acceptable",
        "Max Acceptable"
    };
    private static String[] editableColumnNames = {
        "Min Norm",
        "Max Norm",
        "Min Acceptable",
        "Max Acceptable"
    };
    private static Class[] columnClasses = {
        String.class,
        String.class,
        Double.class,
        Double.class,
        Double.class,
        Double.class
    };
    /**
     * One entry per editableColumnNames entry, all four numeric.
     */
    private static Class[] editableColumnClasses = {
        Double.class, Double.class,
        Double.class, Double.class
    };
    /**
     * The column order fixes the positions create reads: 0 is the instrument, 1 the test and 2 to
     * 5 the four values.
     */
    private static String selectSQL =
        "select instrument_override_test_values.instrument_id,"
        + " test_id, "
        + "instrument_override_test_values.min_normal_value, "
        + "instrument_override_test_values.max_normal_value, "
        + "instrument_override_test_values.min_acceptable_value, "
        + "instrument_override_test_values.max_acceptable_value "
        + "from "
        + "instrument_override_test_values";
    /**
     * The composite primary key on instrument_id and test_id is what selectByPrimaryKey, update
     * and delete use to address one row.
     */
    private static String[] createTableSQL = {"create table instrument_override_test_values (instrument_id char(10) not null, test_id char(10) not null, min_normal_value numeric(10,4), max_normal_value numeric(10,4), min_acceptable_value numeric(10,4), max_acceptable_value numeric(10,4), primary key (instrument_id, test_id))"};
    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }
    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }
    /**
     * Placeholders take the key first and then the four values, matching the positions bound in
     * doInsert.
     */
    private static String insertSQL =
        "insert into instrument_override_test_values("
        + " instrument_id, "
        + "test_id, "
        + "min_normal_value, "
        + "max_normal_value, "
        + "min_acceptable_value, "
        + "max_acceptable_value) values"
        + " (?,?,?,?,?,?)";



    public static String getInsertSQL() {
        return insertSQL;
    }

    /**
     * The four values come first and then the key, so doUpdate binds positions 1 to 4 to values,
     * 5 to 6 to the new key and 7 to 8 to the stored key.
     */
    public static String getUpdateSQL() {
        return "update instrument_override_test_values "
               + " set  min_normal_value = ?, max_normal_value = ?, min_acceptable_value = ?, max_acceptable_value = ?, instrument_id = ?, test_id = ?\n"
               + " where instrument_id = ? "
               + "and test_id = ?";
    }

    /**
     * doDelete binds the stored key, so the row is found even if the key fields were edited after
     * loading.
     */
    public static String getDeleteSQL() {
        return "delete from instrument_override_test_values"
               + " where instrument_id = ? "
               + "and test_id = ?";
    }

    public static String getSelectSQL() {
        return selectSQL;
    }

    public static String getTableName() {
        return "instrument_override_test_values";
    }
    /**
     * Empty, so getCreateIndexSQL adds no index beyond the primary key.
     */
    private static String[] createIndexSQL = {};
    public String getLastErrorMessage(){
        return message;
    }
    /**
     * Deletes on the main connection first; the mirror delete runs only when the main delete
     * removed exactly one row, and its result does not change the returned value.
     */
    public boolean delete(){
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
            boolean OK = doDelete(ps,true);
            if(OK && Common.isDataMirroringEnabled()){
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getDeleteSQL());
                doDelete(mirrorSQL, false);
                mirrorSQL.close();
            }
            ps.close();
            return OK;
        } catch(SQLException ex){
            logger.error(ex);
            return false;
        }
    }

    /**
     * isMaster decides whether a row count other than one is shown to the user, so a mirror miss
     * stays silent; an SQLException sets message, while a zero count leaves message as it was.
     */
    private boolean doDelete(PreparedStatement psql, boolean isMaster){
        try {
            psql.setString(1, this.originalInstrumentID);
            psql.setString(2, this.originalTestID);
            int affectedRows = psql.executeUpdate();
            // Zero rows means nothing is stored under the stored key, for example when the object
            // was never inserted or the row is already gone.
            if(affectedRows == 1){
                this.isNew = false;
                this.isEdited = false;
                this.message = "";
                return true;
            }
            else {
                if(isMaster){
                    Common.showMessage("Delete Failure", "Delete of row failed.");
                }
                return false;
            }
        } catch(SQLException ex){
            logger.error(ex);
            this.message = ex.getMessage();
            return false;
        }
    }
    /**
     * Indices follow columnNames: index 0 returns the instrument ID and index 5 the maximum
     * acceptable value.
     */
    public Object getColumn(int columnIndex) {
        if(columnIndex == 0){
            return instrumentID;
        } else if(columnIndex == 1){
            return testID;
        } else if(columnIndex == 2){
            return minimumNormalValue;
        } else if(columnIndex == 3){
            return maximumNormalValue;
        } else if(columnIndex == 4){
            return minimumAcceptableValue;
        } else if(columnIndex == 5){
            return maximumAcceptableValue;
        }
        return null;
    }
    /**
     * Indices follow editableColumnNames; any other index returns null.
     */
    public Object getEditableColumn(int columnIndex) {
        if (columnIndex == 0) {
            return minimumNormalValue;
        } else if (columnIndex == 1) {
            return maximumNormalValue;
        } else if (columnIndex == 2) {
            return minimumAcceptableValue;
        } else if (columnIndex == 3) {
            return maximumAcceptableValue;
        }
        return null;
    }
    public boolean isNew() {
        return isNew;
    }
    /**
     * Uses the same indexing as getColumn; a value of the wrong type throws
     * ClassCastException from the cast.
     */
    protected boolean setColumn(int aColumn, Object value) {
        if (aColumn == 0) {
            return setInstrumentID((String)value);
        } else if (aColumn == 1) {
            return setTestCode((String)value);
        } else if (aColumn == 2) {
            return setMinimumNormalValue((Number)value);
        } else if (aColumn == 3) {
            return setMaximumNormalValue((Number)value);
        } else if (aColumn == 4) {
            return setMinimumAcceptableValue((Number)value);
        } else if (aColumn == 5) {
            return setMaximumAcceptableValue((Number)value);
        }
        // Any index outside 0 to 5 changes nothing and returns false.
        return false;
    }
    protected boolean setEditableColumn(int aColumn, Object value) {
        if (aColumn == 0) {
            return setMinimumNormalValue((Number)value);
        } else if (aColumn == 1) {
            return setMaximumNormalValue((Number)value);
        } else if (aColumn == 2) {
            return setMinimumAcceptableValue((Number)value);
        } else if (aColumn == 3) {
            return setMaximumAcceptableValue((Number)value);
        }
        return false;
    }


    /**
     * A null or whitespace-only code is rejected and the field kept, unlike setInstrumentID;
     * otherwise "  CBC " is stored as "CBC".
     */
    public boolean setTestCode(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        this.testID = value.trim();
        this.isEdited = true;
        return true;
    }
    public String getTestCode(){
        return testID;
    }
    public  String getInstrumentID(){
        return instrumentID;
    }
    public void setNew(boolean b) {
        this.isNew = b;
    }
    /**
     * The order matters: a new object goes to insert, which validates on its own, an unchanged one
     * succeeds without SQL, and only then are fields validated for an update; no mirror write
     * happens here.
     */
    public boolean update() {
        if(isNew) return insert();
        if(!isEdited) return true;
        if(! validateFields()) return false;
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
            boolean updateOK = doUpdate(ps, true);
            ps.close();
            return updateOK;
        } catch (SQLException ex) {
            logger.error(ex);
            this.message = ex.getMessage();
            return false;
        }
    }

    /**
     * A row count other than one returns false without setting message, so getLastErrorMessage may
     * still hold earlier text.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster){
        try {
            // The stored key locates the row; the current key is written over it
            psql.setDouble(1, minimumNormalValue);
            psql.setDouble(2, maximumNormalValue);
            psql.setDouble(3, minimumAcceptableValue);
            psql.setDouble(4, maximumAcceptableValue);
            psql.setString(5, this.instrumentID);
            psql.setString(6, this.testID);
            psql.setString(7, this.originalInstrumentID);
            psql.setString(8, this.originalTestID);
            int affectedRows = psql.executeUpdate();
            if (affectedRows != 1) {
                return false;
            } else {
                // Once the row has moved to the current key, the stored key must follow it, or a
                // later update or delete would search under the old key and match nothing.
                this.originalInstrumentID = this.instrumentID;
                this.originalTestID = this.testID;
                this.isNew = false;
                this.isEdited = false;
                this.message = "";
                return true;
            }
        } catch (SQLException ex) {
            logger.error(ex);
            this.message = ex.getMessage();
            return false;
        } catch(Exception ex){
            logger.error(ex);
            this.message = ex.getMessage();
            return false;
        }
    }
    /**
     * Reads the row by position in selectSQL order, so SQLWrapper must return a String for each
     * key and a Number for each value. A null value is rejected by its setter and leaves the field
     * null. The stored key is set equal to the current key so that the loaded row can be updated
     * or deleted.
     */
    private void create(Vector currentRow) {
        this.setInstrumentID((String)currentRow.elementAt(0));
        this.setTestCode((String)currentRow.elementAt(1));
        this.setMinimumNormalValue((Number)currentRow.elementAt(2));
        this.setMaximumNormalValue((Number)currentRow.elementAt(3));
        this.setMinimumAcceptableValue((Number)currentRow.elementAt(4));
        this.setMaximumAcceptableValue((Number)currentRow.elementAt(5));
        this.originalInstrumentID = this.instrumentID;
        this.originalTestID = this.testID;
        this.isNew = false;
        this.isEdited = false;
    }
    public static ArrayList<InstrumentOverrideTestValues> selectAllActiveCodes() {
        // instrument_override_test_values has no display code: a row is active while its instrument
        // is (display_code null or not 'N', as Instrument has it).
        return doSelect(selectSQL + " where instrument_id in (select instrument_id from instrument where display_code is null or  display_code != 'N')"+ getDefaultSortOrder());
    }
    /**
    * Runs the given select and builds one object per returned row
    * @return ArrayList[InstrumentOverrideTestValues]
    */
    private static ArrayList<InstrumentOverrideTestValues> doSelect( String sql) {
        ArrayList<InstrumentOverrideTestValues> items = new ArrayList<InstrumentOverrideTestValues>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql );
        Vector dataSet = query.getData();
        if(dataSet == null) return items;
        for (int i = 0; i < dataSet.size(); i++) {
            Vector currentRow = (Vector) dataSet.elementAt(i);
            InstrumentOverrideTestValues row = new InstrumentOverrideTestValues();
            row.create(currentRow);
            items.add(row);
        }
        return items;
    }
    public static ArrayList<InstrumentOverrideTestValues> selectAll() {
        return doSelect(selectSQL + getDefaultSortOrder());
    }
    /**
     * This overrides clone so a complete copy of an object
     * can be produced
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        //We can use the default clone as all fields
        // are either immutable or primitive
        return super.clone();
    }

    /**
     * A validation failure returns false before any statement is prepared, with message already
     * set by validateFields.
     */
    public boolean insert() {
        if(! validateFields()){
            return false;
        }
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            boolean insertOK = doInsert(ps, true);
            ps.close();
            return insertOK;
        } catch (SQLException ex) {
            logger.error(ex);
            this.message = ex.getMessage();
            return false;
        }
    }

    /**
     * Checks for nulls in a fixed order, then each range, and reports only the first failure.
     * Equal bounds pass: min 5.0 with max 5.0 is accepted, while min 6.0 with max 5.0 fails with
     * the normal-range message. The normal range is not compared with the acceptable range, so
     * normal 1 to 10 with acceptable 2 to 8 passes.
     */
    private boolean validateFields() {
        if(minimumNormalValue == null){
            this.message = "You must enter a minimum normal value.";
            return false;
        }
        else if(maximumNormalValue == null){
            this.message = "You must enter a maximum normal value.";
            return false;
        }
        else if(minimumAcceptableValue == null){
            this.message = "You must enter a minimum acceptable value.";
            return false;
        }
        else if(maximumAcceptableValue == null){
            this.message = "You must enter a maximum acceptable value.";
            return false;
        }
        // Unboxing here cannot meet null because every null case has already returned.
        if(minimumNormalValue > maximumNormalValue){
            this.message = "Your minimum normal value must be less than the maximum.";
            return false;
        }
        else if(minimumAcceptableValue > maximumAcceptableValue){
            this.message = "Your minimum acceptable value must be less than the maximum.";
            return false;
        }
        else {
            this.message = "";
            return true;
        }
    }
    /**
     *
     * @param psql
     * @param isMaster set to indicate this is a master table update;
     *                 only then is a failed insert reported to the user
     * @return
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, this.instrumentID);
            psql.setString(2, this.testID);
            psql.setDouble(3, this.minimumNormalValue);
            psql.setDouble(4, this.maximumNormalValue);
            psql.setDouble(5, this.minimumAcceptableValue);
            psql.setDouble(6, this.maximumAcceptableValue);
            // A duplicate key breaks the primary key and raises SQLException, which lands in
            // message rather than in this row-count check.
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                this.originalInstrumentID = this.instrumentID;
                this.originalTestID = this.testID;
                this.isNew = false;
                this.isEdited = false;
                this.message = "";
                return true;
            } else {
                if(isMaster){
                    Common.showMessage("Insert Failure", "Insert of row failed.");
                }
                return false;
            }
        } catch (SQLException ex) {
            logger.error(ex);
            this.message = ex.getMessage();
            return false;
        }
    }

    /**
     * A null is rejected and the field kept, so a value can never be set back to null once set; an
     * Integer 3 is stored as 3.0.
     */
    public boolean setMinimumNormalValue(Number number) {
        if (number != null) {
            this.minimumNormalValue = number.doubleValue();
            this.isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean setMaximumNormalValue(Number number) {
        if (number != null) {
            this.maximumNormalValue = number.doubleValue();
            this.isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean setMinimumAcceptableValue(Number number) {
        if (number != null) {
            this.minimumAcceptableValue = number.doubleValue();
            this.isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean setMaximumAcceptableValue(Number number) {
        if (number != null) {
            this.maximumAcceptableValue = number.doubleValue();
            this.isEdited = true;
            return true;
        } else {
            return false;
        }
    }


    /**
     * A null is rejected, but a blank string is accepted and trimmed to empty; " A1 " is stored as
     * "A1".
     */
    public boolean setInstrumentID(String s) {
        if (s != null) {
            this.instrumentID = s.trim();
            this.isEdited = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null until a value has been set or loaded.
     */
    public Double getMinimumNormalValue() {
        return minimumNormalValue;
    }

    public Double getMaximumNormalValue() {
        return maximumNormalValue;
    }

    public Double getMinimumAcceptableValue() {
        return minimumAcceptableValue;
    }

    public Double getMaximumAcceptableValue() {
        return maximumAcceptableValue;
    }


}
