package org.bratezo.core.dbms;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.util.DateVerifier;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TimeStampVerifier;

//-----------------------------------------------------------------------------
/**
 *  Provides a class to handle parameter values that exist in the database.
 *  The <code>SystemParameters</code> object provides an encapsulation
 *  of the data from objects in the database. Methods are provided to obtain
 *  column information and identify the table.
 *
 */
//-----------------------------------------------------------------------------
public class SystemParameters implements Cloneable {

    private static Logger logger = Logger.getLogger(SystemParameters.class.getName());

    protected static boolean areSystemParamsLoaded = false;
    private static String backgroundReportDirectory = null;
    
    
    /**
     * isDataAcceptable reads these entries by index, so the order STRING, NUMBER, DATE, TIMESTAMP,
     * BOOLEAN must not change. Add new types only at the end.
     */
    public static String[] definedDataTypes = {"STRING", "NUMBER", "DATE", "TIMESTAMP", "BOOLEAN"};

    // Sort order appended to the select statement
    //
    private static String getDefaultSortOrder() {
        // The leading space lets this text be appended directly after selectSQL.
        return " order by param_code";
    }

    //-------------------------------------------------------------------------
    /**
     *  At start up, load all system parameters. Override this method in a mixin
     *  class to add any mixin parameters to the database and to retrieve them
     *  at start up.
     */
    //-------------------------------------------------------------------------
    protected static void loadSystemParameters ( boolean forceReload ) {

        // If the parameters have already been loaded, only reload them when
        // a reload is forced.
        //
        if ( areSystemParamsLoaded ) {
            // Core parameters are loaded before the mixin hook, so an override of
            // loadSystemParameters() can rely on backgroundReportDirectory being set.
            if ( forceReload ) {
                loadCoreSystemParameters();
                loadSystemParameters();
            }
        } else {
            loadCoreSystemParameters();
            loadSystemParameters();
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Loads the core parameters, currently the directory used for background
     * reports.
     */
    //-------------------------------------------------------------------------
    protected static void loadCoreSystemParameters () {

        SystemParameters p;
        
        // A missing row leaves backgroundReportDirectory as it was. If the row exists but its
        // value is blank, the directory becomes null.
        p = selectByPrimaryKey("BACKGROUND_REP_DIR");
        if ( p != null ) 
            backgroundReportDirectory = p.getParameterValue();
    }

   /*  
    *************************************************
    *
    * Add any application specific class code for getters
    * and setters after this point
    *
    *************************************************
    */

    protected static void loadSystemParameters() {

    }

    /**
     * Return the background report directory, loading the parameters if it
     * has not been loaded yet.
     * @return the directory, or null if not found
     */
    public static String getBackgroundReportDirectory() {
        // The directory is looked up only while it is still null. If no BACKGROUND_REP_DIR row
        // exists, it stays null and every call repeats the query.
        if ( backgroundReportDirectory == null )
            loadSystemParameters( false );
        return backgroundReportDirectory;
    }


    // Each object holds the data values for one row from the table in the
    // database.
    //
    private String parameterCode = null;
    private String description = null;
    private String dataType = null;
    private String dataValue = null;
    
    // This is the wrapped SQL object, which is held as a class object and
    // used as needed
    //
    protected static SQLWrapper query = new SQLWrapper();

    // Used to indicate whether this is a new row or an existing one. If it is
    // new then the object can be freely modified and inserted, otherwise it
    // needs to be updated.
    //
    private boolean isNewRow = false;

    // Indicates whether the row has been edited since it was first created or
    // last saved. If edited, then an update is performed by the update
    // method. Otherwise, the update method can simply return because there
    // are no changes to save.
    //
    private boolean isEdited = false;

    // The last error message encountered
    //
    private String lastErrorMessage = null;

    // The select SQL string.
    //
    private static String selectSQL =
        "select param_code, description, data_type, data_value" +
        " from system_params";

    //-------------------------------------------------------------------------
    /**
     *  Returns the SQL definition required to create the table.
     */
    //-------------------------------------------------------------------------
    private static String[] createTableSQL = {
        "create table system_params(param_code char(30) not null primary key," +
        "description varchar(255) not null," +
        "data_type char(10) not null," +
        "data_value varchar(255) not null)",
    };
    
    //-------------------------------------------------------------------------
    /**
     *  Method to return the SQL that can be run to create the indices used on
     * this table.
     */
    //-------------------------------------------------------------------------
    private static String[] createIndexSQL = {
        "create unique index sysparam_pk on system_params(param_code)",
    };

    public static String[] getCreateTableSQL () { return createTableSQL; }
    public static String[] getCreateIndexSQL () { return createIndexSQL; }
    public static String getInsertSQL () { return insertSQL; }
    public static String getSelectSQL () { return selectSQL; }

    // The SQL string that can be used to insert records in the database.
    // The form of this statement is:
    //
    // insert into system_params( param_code, description, data_type, data_value)
    //          values (?,?,?,?)
    //
    private static String insertSQL =
        "insert into system_params(" +
        " param_code," +
        " description," +
        " data_type," +
        " data_value) values (?,?,?,?)";

    // This is the update SQL string.
    //
    private static String updateSQL =
        "update system_params set " +
        "description = ?, " +
        " data_type = ?," +
        " data_value = ?" +
        " where param_code = ?";

    // This is the delete SQL string.
    //
    private static String deleteSQL =
        "delete from system_params where param_code = ?";

    //-------------------------------------------------------------------------
    /**
     *  Deletes rows from the database, in both the current database and the
     * mirror database (if one is defined).
     */
    //-------------------------------------------------------------------------
    public boolean delete () {

        try {
            PreparedStatement ps = Common.getConnection().prepareStatement( getDeleteSQL());

            boolean OK = doDelete( ps, true);

            // Now delete using a mirror connection, if one is being used
            //
            if ( OK && Common.isDataMirroringEnabled() ) {
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( getDeleteSQL() );
                doDelete( mirrorSQL, false );
                mirrorSQL.close();
            }

            ps.close();
            return OK;

        // If an exception occur then the delete has been unsuccessful.
        //
        } catch ( SQLException ex ) {
            logger.error( ex );
        }

        return false;
    }

    //-------------------------------------------------------------------------
    /**
     *  Return the last error message.
     */
    //-------------------------------------------------------------------------
    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    //-------------------------------------------------------------------------
    /**
     *  Sets the data value of a  specified column to the given value.
     */
    //-------------------------------------------------------------------------
    protected boolean setColumn ( int column, Object value ) {
        
        // value must be a String or null for columns 0 to 3, because any other type fails the
        // cast. An index outside 0 to 3 returns false without a message.
        if ( column == 0 )
            return setParameterCode( (String)value);
        if ( column == 1 )
            return setDescription( (String)value);
        if ( column == 2 )
            return setDataType( (String)value);
        if ( column == 3 )
            return setDataValue( (String)value);
        else {
            return false;
        }
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns the <code>isNew</code> flag.
     */
    //-------------------------------------------------------------------------
    protected boolean isNew() {
        return isNewRow;
    }
    
    //-------------------------------------------------------------------------
    /**
     *  Returns the parameter value.
     */
    //-------------------------------------------------------------------------
    public String getParameterValue () { 
        // A null value, an empty value and one of only spaces all give null. Any other value comes
        // back without its leading and trailing spaces.
        if ( dataValue != null ) {
            if ( dataValue.trim().isEmpty() )
                return null;
            else
                return dataValue.trim();
        }
        
        return null; 
    }

    //-------------------------------------------------------------------------
    /**
     *  Verifies that the data values are acceptable.
     */
    //-------------------------------------------------------------------------
    private boolean isDataAcceptable () {

        // Both the data type and the data value must be present.
        //
        if ( dataType == null ) {
            lastErrorMessage = "The data type must not be NULL.";
            return false;
        }
        
        if ( dataValue == null ) {
            lastErrorMessage = "The data value must not be NULL.";
            return false;
        }

        // The value is checked against its declared type.
        //
        dataType = dataType.trim();
        dataValue = dataValue.trim();
        // A STRING type accepts any non-null value, including one that holds only spaces once
        // trimmed.
        if ( dataType.equalsIgnoreCase(definedDataTypes[0] ) ) {   // STRING
            return true;
        }
        
        if ( dataType.equalsIgnoreCase(definedDataTypes[1] ) ) { // NUMBER
            try {
                // The value is parsed only to check it; the parsed number is discarded. For
                // example "1.5E3" and "-42" pass, while "1,000" and "abc" fail.
                new BigDecimal(dataValue);
            } catch (NumberFormatException nfe) {
                lastErrorMessage = "Value " + dataValue + " cannot be converted to a number.";
                return false;
            }
            
            return true;
        }
        
        if ( dataType.equalsIgnoreCase(definedDataTypes[2] ) ) { // DATE
            DateVerifier dateVerifier = new DateVerifier();
            boolean OK = dateVerifier.parseDate(dataValue);
            if ( !OK )
                lastErrorMessage = "Value " + dataValue + " cannot be converted to a Date.";

            return OK;
           
        }
        
        if ( dataType.equalsIgnoreCase(definedDataTypes[3] ) ) { // TIMESTAMP
            TimeStampVerifier timeStampVerifier = new TimeStampVerifier();
            boolean OK = timeStampVerifier.parseDate(dataValue);
            if ( !OK )
                lastErrorMessage = "Value " + dataValue + " cannot be converted to a Timestamp.";

            return OK;
            
        }
        
        if ( dataType.equalsIgnoreCase(definedDataTypes[4] ) ) { // BOOLEAN
            if ( dataValue.equalsIgnoreCase("TRUE") ||
                 dataValue.equalsIgnoreCase("YES") ||
                 dataValue.equalsIgnoreCase("1") ) {
                // "TRUE", "YES" and "1" in any case are stored back as "TRUE", so the saved value
                // is rewritten to its canonical form and not kept as typed.
                dataValue = "TRUE";
                return true;
            }
            
            else if ( dataValue.equalsIgnoreCase("FALSE") ||
                      dataValue.equalsIgnoreCase("NO") ||
                      dataValue.equalsIgnoreCase("0") ) {
                // "FALSE", "NO" and "0" in any case are stored back as "FALSE", so a value of "no"
                // is saved as "FALSE".
                dataValue = "FALSE";
                return true;   
            }
            
            else {
                lastErrorMessage = "Value " + dataValue + " cannot be converted to a Boolean, must be either TRUE or FALSE.";
                return false;
            }
        }

        // A type outside definedDataTypes is rejected here. lastErrorMessage keeps whatever it
        // held before, so callers get false with no new message.
        return false;
    }

    //-------------------------------------------------------------------------
    /**
     *  Inserts the rows into the database. If the database insert fails, then the
     * routine extracts the exception message and returns <code>false</code>.
     */
    //-------------------------------------------------------------------------
    private boolean doInsert ( PreparedStatement statement, boolean isMaster ) {

        try {
            // These bind positions follow the column order in insertSQL: code, description, type,
            // value.
            statement.setString( 1, parameterCode );
            statement.setString( 2, description );
            statement.setString( 3, dataType );
            statement.setString( 4, dataValue );

            int affectedRows = statement.executeUpdate();

            // Any count other than 1 is a failure. The message box is shown only for the master
            // connection, so mirror failures stay silent.
            if ( affectedRows == 1 ) {
                isNewRow = false;
                isEdited = false;
                // On success this sets the empty string rather than null; insert() clears it to
                // null afterwards.
                lastErrorMessage = "";

                return true;

            } else {
                // This should never happen???
                //
                if ( isMaster ) {
                    Common.showMessage( "Insert Failure", "Insert of row failed." );
                }
            }

        // If an exception occurred then the insert was not successful.
        //
        } catch ( SQLException ex ) {
            logger.error( ex );
            lastErrorMessage = ex.getMessage();
        }

        return false;
    }

    //-------------------------------------------------------------------------
    /**
     *  Deletes the row identified by the parameter code using the given
     * statement.
     */
    //-------------------------------------------------------------------------
    private boolean doDelete ( PreparedStatement statement, boolean isMaster ) {

        try {
            // The delete matches on parameterCode alone. A null code matches no row and is
            // reported as a failure.
            statement.setString( 1, parameterCode );
            int affectedRows = statement.executeUpdate();

            // After a successful delete the object is marked neither new nor edited, so a later
            // update() returns true without writing anything.
            if ( affectedRows == 1 ) {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;

                return true;

            } else {
                // This should never happen???
                //
                if ( isMaster ) {
                    Common.showMessage( "Delete Failure", "Delete of row failed." );
                }
            }

        } catch ( SQLException ex ) {
            logger.error( ex );
            lastErrorMessage = ex.getMessage();
        }

        return false;
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns the SQL that can be used to delete rows.
     */
    //-------------------------------------------------------------------------
    private String getDeleteSQL () { return deleteSQL; }

    //-------------------------------------------------------------------------
    /**
     *  Returns the SQL that can be used to update rows.
     */
    //-------------------------------------------------------------------------
    private String getUpdateSQL () { return updateSQL; }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    //-------------------------------------------------------------------------
    /**
     *  Returns the name of the table that this data is stored in.
     */
    //-------------------------------------------------------------------------
    public static String getTableName () {
        return "system_params";
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns the name of the column identified by the given index.
     */
    //-------------------------------------------------------------------------
    public static String getColumnName ( int column ) {

        // Only the upper bound is checked, so a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (column >= columnNames.length) {
            return null;
        }
        if (columnNames[column] != null) {
            return columnNames[column];
        }

        return null;
    }

    private static String[] columnNames =
        {"Param Code",
        "Description",
        "Data Type",
        "Data Value"};

    private static Class[] columnTypes =
        {String.class,
        String.class,
        String.class,
        String.class};

    //-------------------------------------------------------------------------
    /**
     *  Returns the data type for the column identified by the integer.
     */
    //-------------------------------------------------------------------------
    public static Class getColumnClass( int column ) {
       // There is no bounds check, so an index outside 0 to 3 throws.
       return columnTypes[ column ];
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns the number of columns.
     */
    //-------------------------------------------------------------------------
    public static int getColumnCount() {
        return columnNames.length;
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns a collection of all objects from the tables.
     */
    //-------------------------------------------------------------------------
    public static ArrayList< SystemParameters > selectAll() {
        Vector dataSet;
        Vector currentRow;
        SystemParameters row;
        ArrayList< SystemParameters > items = new ArrayList<> ();

        // The default sort order makes the list come back ordered by param_code.
        query.setConnection( Common.getConnection() );
        query.executeQuery( selectSQL + getDefaultSortOrder() );
        dataSet = query.getData();

        // If the query returned no data, then we simply return
        // an empty collection.
        //
        if ( dataSet != null ) {
            // Every row becomes a separate object marked as existing (not new). A null data set
            // gives an empty list, not null.
            for ( int i = 0; i < dataSet.size(); i++ ) {
                currentRow = (Vector)dataSet.elementAt( i );

                row = new SystemParameters();
                row.create( currentRow );

                items.add( row );
            }
        } else {
            return items;
        }

        return items;
    }

    //-------------------------------------------------------------------------
    /**
     *  Retrieves a unique entry for the current primary key.
     */
    //-------------------------------------------------------------------------
    public static SystemParameters selectByPrimaryKey( String code ) {
        Vector dataSet;
        Vector currentRow;
        SystemParameters row;

        // The code is quoted by StringUtilities and placed directly into the SQL text; it is not
        // bound as a statement parameter.
        String sql = selectSQL + " where param_code = " + StringUtilities.quoteString( code );
        // query is one static wrapper shared by every call, so its connection is reset before each
        // query and the data is read straight after executing it.
        query.setConnection( Common.getConnection() );
        query.executeQuery( sql );
        dataSet = query.getData();

        // If the query returned no data, then we simply return null.
        // Otherwise the first row is returned.
        //
        if ( dataSet != null ) {
            // The loop returns on its first pass, giving only the first row. param_code is the
            // primary key, so at most one row is expected.
            for ( int i = 0; i < dataSet.size(); i++ ) {
                currentRow = (Vector)dataSet.elementAt( i );

                row = new SystemParameters();
                row.create( currentRow );

                return row;
            }
        }

        return null;
    }

    //-------------------------------------------------------------------------
    /**
     *  Inserts the rows into the database. If the database insert fails, then the
     * routine extracts the exception message and returns <code>false</code>.
     */
    //-------------------------------------------------------------------------
    protected boolean insert() {

        // Validation runs before any statement is prepared, so a rejected value never reaches
        // either database. It may still have trimmed the fields.
        if ( !isDataAcceptable() ) {
            return false;
        }

        try {
            PreparedStatement ps = Common.getConnection().prepareStatement( getInsertSQL() );

            // Now perform the insert and deal with the dialog box
            //
            boolean insertOK = doInsert( ps, true );

            if ( insertOK ) {

                // Now insert into any mirror database
                //
                if ( Common.isDataMirroringEnabled() ) {
                    // A failed mirror insert does not change insertOK. The master row stays
                    // inserted and the method still returns true.
                    PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( getInsertSQL() );
                    doInsert( mirrorSQL, false );
                    mirrorSQL.close();
                }

                // This overwrites the empty string that doInsert sets on success, so a successful
                // insert leaves lastErrorMessage null.
                lastErrorMessage = null;
            }

            ps.close();
            return insertOK;

        } catch ( SQLException ex ) {
            logger.error( ex );
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    //-------------------------------------------------------------------------
    /**
     *  Updates existing row to the database. If the database update fails, then the
     * routine extracts the exception message and returns <code>false</code>.
     */
    //-------------------------------------------------------------------------
    public boolean update () {

        // If it is a new row, then we actually want to call the insert method
        //
        if ( isNewRow ) {
            // A new row is always inserted here, whether or not it was edited. The checks below
            // apply to existing rows only.
            return insert();
        }

        // If we have not edited the row, we will simply return
        //
        if ( !isEdited ) {
            // An unedited existing row reports success without touching the database.
            return true;
        }

        // Verify that the data is acceptable
        //
        if ( !isDataAcceptable() ) {
            return false;
        }

        try {
            PreparedStatement ps = Common.getConnection().prepareStatement( getUpdateSQL() );

            // Now perform the update and deal with the dialog box
            //
            boolean updateOK = doUpdate( ps, true );

            // Now update any mirror databases.
            //
            if ( updateOK && Common.isDataMirroringEnabled() ) {
                // The mirror update runs only after the master update succeeded, and its outcome
                // does not affect the return value.
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( getUpdateSQL() );
                doUpdate( mirrorSQL, false );
                mirrorSQL.close();
            }

            ps.close();
            // isEdited and lastErrorMessage are cleared here only when the master update succeeded.
            if ( updateOK ) {
                isEdited = false;
                lastErrorMessage = null;
            }
            return updateOK;

        } catch ( SQLException ex ) {
            logger.error( ex );
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    //-------------------------------------------------------------------------
    /**
     *  Updates the row identified by the parameter code using the given
     * statement.
     */
    //-------------------------------------------------------------------------
    private boolean doUpdate ( PreparedStatement statement, boolean isMaster ) {

        try {
            statement.setString( 1, description );
            statement.setString( 2, dataType );
            statement.setString( 3, dataValue );
            // In updateSQL the key is the last placeholder, so the code is bound fourth, after the
            // three columns being set.
            statement.setString( 4, parameterCode );
            int affectedRows = statement.executeUpdate();

            if ( affectedRows == 1 ) {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;

                return true;

            } else {
                // This should never happen???
                if ( isMaster ) {
                    Common.showMessage( "Update Failure", "Update of row failed." );
                }
            }

        } catch ( SQLException ex ) {
            logger.error( ex );
            lastErrorMessage = ex.getMessage();
        }

        return false;
    }

    //-------------------------------------------------------------------------
    /**
     *  Populates this object from a row of data.
     */
    //-------------------------------------------------------------------------
    private void create ( Vector currentRow ) {
        // Each setter sets isEdited, so a row built from query data counts as edited. update() on
        // a freshly selected row therefore writes it back even when nothing has changed. A null or
        // blank column is refused by its setter, and that field stays null.
        setParameterCode((String)currentRow.elementAt( 0 ) );
        setDescription((String)currentRow.elementAt( 1 ) );
        setDataType((String)currentRow.elementAt( 2 ) );
        setDataValue((String)currentRow.elementAt( 3 ) );
        // Clearing isNewRow makes update() take the update path for rows read from the table
        // rather than inserting them again.
        isNewRow = false;
    }

    public boolean setDescription(String s) {
        // A null or blank description is refused, and the previous value stays. An accepted value
        // is stored untrimmed.
        if (s != null && !s.trim().isEmpty()) {
            this.description = s;
            this.isEdited = true;
            return true;
        } else
            lastErrorMessage = "A null description is not an acceptable value.";
        return false;
    }

    public boolean setParameterCode(String code) {
        // A blank code is refused and the earlier code is kept. An accepted code is stored with
        // its spaces, which affects the quoted lookup text.
        if (code != null && !code.trim().isEmpty()) {
            this.parameterCode = code;
            this.isEdited = true;
            return true;
        } else
            lastErrorMessage = "A null parameter code is not an acceptable value.";
        return false;
    }

    //-------------------------------------------------------------------------
    /**
     *  The <code>newRow</code> parameter is used to indicate whether this is
     * a row that is contained in the database table or one that has yet to be
     * entered. This is used in other methods to determine whether an
     * insert or update is used.
     */
    //-------------------------------------------------------------------------
    protected void setNew( boolean b) {
        // Setting this to true sends the next update() to insert().
        isNewRow = b;
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns the data element at the specified location.
     *
     *  @param col an integer based column number
     *  @return a display object for the given column
     */
    //-------------------------------------------------------------------------
    public Object getColumn( int col ) {

        // Column indices match those of setColumn and columnNames: 0 code, 1 description, 2 type,
        // 3 value.
        if ( col == 0 ) {
            return parameterCode;
        } else if ( col == 1 ) {
            return description;
        } else if ( col == 2 ) {
            return dataType;
        } else if ( col == 3 ) {
            return dataValue;
        }

        return null;
    }

    //-------------------------------------------------------------------------
    /**
     *  Returns a copy of this object.
     */
    //-------------------------------------------------------------------------
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies the fields one by one, so the copy keeps the same strings and the
        // same new and edited flags.
        return super.clone();
    }

    /**
     * @param dataType the dataType to set
     * @return true if the value was accepted
     */
    public boolean setDataType(String dataType) {
        // The type is stored untrimmed here; isDataAcceptable trims it before matching against
        // definedDataTypes.
        if (dataType != null && !dataType.trim().isEmpty()) {
            this.dataType = dataType;
            this.isEdited = true;
            return true;
        } else
            lastErrorMessage = "A null data type is not an acceptable value.";
        return false;
    }

    /**
     * @param dataValue the dataValue to set
     * @return true if the value was accepted
     */
    public boolean setDataValue(String dataValue) {
        // A value of only spaces is refused here, even though a STRING type would accept it at
        // validation.
        if (dataValue != null && !dataValue.trim().isEmpty()) {
            this.dataValue = dataValue;
            this.isEdited = true;
            return true;
        } else
            lastErrorMessage = "A null data value is not an acceptable value.";
        return false;
    }

}
