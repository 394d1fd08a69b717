package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Bean that models a client record and the fields that are in the database.
 */
public class Client implements  Cloneable {
    protected static Logger logger = Logger.getLogger(Client.class.getName());
    private boolean isNew = false;
    private boolean isEdited = false;
    /**
     * Last error thrown from underlying code.
     */
    protected String lastErrorMessage = null;

    // ============ table definition section 
    /**
     * Column headings for table views.
     */
    private static String[] columnNames = {"Client ID",
                                           "Given Name(s)",
                                           "Fam Name",
                                           "Address Line 1",
                                           "Address Line 2",
                                           "Address Line 3",
                                           "Address Line 4",
                                           "Phone No",
                                           "Fax No",
                                           "Contact Details",
                                           "Title",
                                           "Mobile Phone",
                                           "Pager No",
                                           "Email Address",
                                           "Org. Code"};
    /**
     * Column classes for table views, corresponding to the column headings.
     */
    private static Class[] columnTypes = {String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class,
                                          String.class};
    
    /** Create table statements
     *
     */
    private static String [] createTableSQL = {"create table client \n" +
"  (\n" +
"client_id char(10) not null ,\n" +
"fam_name char(60),\n" +
"addr1 char(60),\n" +
"addr2 char(60),\n" +
"addr3 char(60),\n" +
"addr4 char(60),\n" +
"phone char(20),\n" +
"fax char(20),\n" +
"contact char(40),\n" +
"coll_title char(10),\n" +
"giv_name char(20),\n" +
"mobilephone char(20),\n" +
"pager char(20),\n" +
"email char(60),\n" +
"display_code char(1),\n" +
"notes varchar(1024),\n" +
"organisation_code char(20) references organisation  )\n"};

    /** Insert statement that uses JDBC prepared statement parameter substitution
     */
    private static String insertSQL =    "insert into client (client_id,fam_name,addr1,addr2,addr3,addr4,phone,fax,contact,coll_title,giv_name,mobilephone,pager,email,organisation_code) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /** Update statement that uses JDBC prepared statement parameter substitution
     */
    private static String updateSQL =    "update client set fam_name = ?,\n" +
"addr1 = ?,\n" +
"addr2 = ?,\n" +
"addr3 = ?,\n" +
"addr4 = ?,\n" +
"phone = ?,\n" +
"fax = ?,\n" +
"contact = ?,\n" +
"coll_title = ?,\n" +
"giv_name = ?,\n" +
"mobilephone = ?,\n" +
"pager = ?,\n" +
"email = ?,\n" +
"organisation_code = ?\n" +
" where client_id = ?";
    
    /**
     * Access method to the column names of the table structure
     * @return java.lang.String [] array of column names
     */
    public static String [] getColumnNames(){
        return columnNames;
    }
    
    /**
     * Returns an array containing the java classes of the columns. 
     * Used by the table model class.
     * @return Class [] containing java classes of columns.
     */
    public static Class [] getColumnClasses() {
        return columnTypes;    
    }

    /**
     * Returns a string containing the name of the column, suitable for use on a label
     * for this column.
     * @param column number
     * @returns String containing name of the column.
     */
    public static String getColumnName(int column) {
        // Only null entries are checked; an index outside 0..14 still throws
        // ArrayIndexOutOfBoundsException rather than returning "".
        if (Client.columnNames[column]!=null){
            return Client.columnNames[column];
        }else{
            return "";
        }
    }

    /**
     * Returns the java.lang class that represents the column data type.
     * Needed for the table model.
     * @param column
     * @returns Class that represents the column data type.
     */
    public static Class getColumnClass(int column) {
        // The index must lie in 0..14; columnTypes has the same length and order as columnNames.
        return Client.columnTypes[column];
    }

    /** Returns number of columns shown in the table model.
     * @returns count of columns in the table.
     */
    public static int getColumnCount() {
        // Only the first three columns are shown.
        return 3;
    }

    /** Create index statements
     *
     */
    private static String [] createIndexSQL = {"create unique index ix117_1 on client (client_id)"};

    /** Gets the create table statements
     *
     * @returns array of create table statements
     */  
    public static String [] getCreateTableSQL(){
        // The array itself is returned, so a caller that writes into it changes the statements
        // every later caller gets.
        return createTableSQL;
    }
    
    /** Gets the create index statements
     *
     * @returns create index statements
     */  
    public static String [] getCreateIndexSQL(){
        return createIndexSQL;
    }
    
    /** Returns the insert statement that uses JDBC prepared statement parameter substitution
     * @returns SQL insert statement
     */
    public static String getInsertSQL(){
        return insertSQL;
    }
    
    /** Returns the update statement that uses JDBC prepared statement parameter substitution
     * @returns SQL update statement
     */
    public static String getUpdateSQL(){
        return updateSQL;
    }
    
    /** Gets the select statement.
     * @returns SQL select statement that returns a fully populated row
     */
    public static String getSelectSQL(){
        // The column order here is fixed by create(), which reads row values by position 0..16.
        return selectSQL;
    }
    /**
     * Table name - used when a generic table only model is used.
     * @returns the name of this table when presented to the DBMS.
     */
    public static String getTableName(){
        return "client";
    }

    // ===== statements =====

    /** SQL select statement that returns a result set with 
     * the values of the fields named. Must return all the
     * columns in the order read by create.
     */
    private static String selectSQL = "select client_id, fam_name, addr1, addr2, addr3, addr4, phone, fax, contact, coll_title, giv_name, mobilephone, pager, email, display_code, notes, organisation_code from client\n";
    
    /**
     * Default sort for table load and refresh
     */
    private static String defaultSortOrder = " order by client_id\n";

    /** SQL select statement that returns a result set with 
     * the values of the fields named. Used for the results
     * from a find operation
     */
    private static String lookupSQL = "select client_id, giv_name, fam_name, contact from client\n";
    /** Column widths for lookup displays (such as a combo box).
     * @see getLookupSQL */
    private static int [] lookupColumnWidths = {85, 85, 130, 220};
    /** Column headings for lookup displays (such as a combo box).
     * @see getLookupSQL
     */
    private static String[] lookupColumnLabels = {"ID", "Giv. Name", "Fam. Name", "Contact"};
    
    /** SQL select statement that returns a result set with 
     * the values of the fields named. This is a special version
     * of the full select SQL that is tailored to the combo box
     * lookups where query by example is NOT used.
     * @returns SQLSelect statement that returns values for lookup processing.
     * @see getLookupColumnWidths 
     * @see getLookupColumnLabels
     */
    public static String getLookupSQL(){
        return lookupSQL;
    }
    /** Returns column widths for lookup displays (such as a combo box).
     * @return column widths
     */
    public static int [] getLookupColumnWidths(){
        return lookupColumnWidths;
    }
    /** Returns column headings for lookup displays (such as a combo box).
     * @return column headings
     */
    public static String[] getLookupColumnLabels(){
        return lookupColumnLabels;
    }
    
    /** Select a specific client
     * @param id key to use to find row
     * @return a Client created on the specified row, null if none found
     */
    public static Client selectByID(String id) {
        // The id is embedded in the SQL text through quoteString rather than bound as a parameter,
        // so the quoting is what keeps the id from altering the statement.
        String sqlText = selectSQL+" where client_id = "+ StringUtilities.quoteString( id );
        Client row = null;
        // The connection is set on the shared static query object before each use, so every caller
        // of this class goes through the same SQLWrapper.
        query.setConnection(Common.getConnection());
        query.executeQuery(sqlText);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            // Only the first row is used. The break means a result with several rows still yields
            // a single Client.
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                row = new Client();
                row.create(currentRow);
                break;
            }

        }
        // Null when the result set is missing or empty.
        return row;
    }

    /**
     * SQLWrapper is used to perform all IO with the database
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * Debug mode on or off
     */
    private boolean DEBUG = true;
    /**
     * Primary key to tableRow
     */
    private String clientID = null;
    /**
     * Name for display purposes - field 1
     */
    private String clientTitle = null;
    /**
     * Name for display purposes - field 2
     */
    private String givenNames = null;
    /**
     * Name for display purposes - field 3
     */
    private String familyName = null;
    /**
     * Address for display purposes - field 1
     */
    private String address1 = null;
    /**
     * Address for display purposes - field 2
     */
    private String address2 = null;
    /**
     * Address for display purposes - field 3
     */
    private String address3 = null;
    /**
     * Address for display purposes - field 4
     */
    private String address4 = null;
    /**
     * Contact name for display purposes.
     */
    private String contactName = null;
    /**
     * Telephone for display purposes
     */
    private String officePhone = null;
    /**
     * Fax for display purposes
     */
    private String officeFax = null;
    /**
     * Mobile phone number, if any
     */
    private String mobilePhone = null;
    /**
     * Pager number, if any
     */
    private String pager = null;
    /**
     * Email address.
     */
    private String emailAddress = null;
    /**
     * key to parent
     */
    private String organisationCode = null;
    /**
     *  display code. Set to Y to make a row visible, set to N to allow a hidden code
     */
    private String displayCode = null;

    /**
     *  notes. Open text.
     */
    private String notes = null;


    //
// public access routines
    /**
     * Populate colleciton based on the sql statement supplied
     * @param sql
     * @return collection containing row objects.
     */
    private static ArrayList<Client> doSelect(String sql) {
        // Always returns a list, which may be empty, and never null. Compare selectByQuery, which
        // returns null for no rows.
        ArrayList<Client> items = new ArrayList<Client>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Client row = new Client();
                row.create(currentRow);
                items.add(row);
            }
        } else {
            return items;
        }
        return items;
    }

    /**
     * Populate collection based on the selected organisation.
     * @param selectedOrganisation selected organisation
     * @return clients of the given organisation, null if there are none.
     */
    public static ArrayList<Client> selectClientsForOrganisation(Organisation selectedOrganisation) {
        // selectedOrganisation must not be null, because its ID is read here without a check.
        String sql = selectSQL+
            " where organisation_code = "+
            StringUtilities.quoteString( selectedOrganisation.getOrganisationID())+
              defaultSortOrder;
        // An empty result is turned into null below, so callers must check for null rather than
        // for an empty list.
        ArrayList<Client> items = doSelect(sql);
        if (items.size() > 0) {
            return items;
        } else {
            return null;
        }
    }


    /**
     * Populate collection based on the SQL query specified
     * @param restriction query to match against
     * @return array containing row objects, null if there are none.
     */
    protected static ArrayList<Client> selectByQuery(String restriction) {
        ArrayList<Client> items = new ArrayList<Client>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL+restriction+defaultSortOrder);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Client row = new Client();
                row.create(currentRow);
                items.add(row);
            }
        }
        // Returns null rather than an empty list so callers can tell that nothing matched.
        // ClientCollection.doQuery depends on this.
        if (items.isEmpty()){
            return null;
        }

        return items;
    }


    /**
     * Populate collection with all rows
     * @return collection containing row objects.
     */
    public static ArrayList<Client> selectAll() {
        // Returns an empty list, never null, when no data comes back.
        ArrayList<Client> items = new ArrayList<Client>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL+defaultSortOrder);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Client row = new Client();
                row.create(currentRow);
                items.add(row);
            }
        } else {
            return items;
        }
        return items;
    }

    /**
     * Reload this record using its current client ID
     * @param ID not used; the current client ID is looked up
     * @return true if sucessful, false otherwise.
     */
    public boolean select(String ID) {
        // The ID argument is ignored; the lookup uses this object's own client ID, so that ID must
        // be set first.
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL+" where client_id = "+ StringUtilities.quoteString(getClientID()));
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                // Overwrites every field with the first matching row and clears the isNew and
                // isEdited flags.
                create(currentRow);
                return true;
            }

        }
        return false;
    }

    /**
     * Sets primary key to table
     * @param s primary key to table.
     */
    public void setClientID(String s) {
        // Unlike the other setters, this one leaves isEdited unchanged, so a change of ID alone is
        // not written by update().
        if (s != null) {
            clientID = s.trim();
        } else {
            clientID = s;
        }

    }

    /**
     * Sets title field - field 1 for name.
     * @param s name field
     */
    public void setClientTitle(String s) {
        if (s != null) {
            clientTitle = s.trim();
        } else {
            clientTitle = s;
        }
        isEdited = true;
    }

    /**
     * Sets name field - field 2 for name.
     * @param s name field
     */
    public void setGivenNames(String s) {
        if (s != null) {
            givenNames = s.trim();
        } else {
            givenNames = s;
        }
        isEdited = true;
    }

    /**
     * Sets name field - field 3 for name.
     * @param s name field
     */
    public void setFamilyName(String s) {
        if (s != null) {
            familyName = s.trim();
        } else {
            familyName = s;
        }
        isEdited = true;
    }

    /**
     * Sets address field - line 1
     * @param s address field
     */
    public void setAddress1(String s) {
        // The address setters mark the row as edited, so update() writes address line changes.
        if (s != null) {
            address1 = s.trim();
        } else {
            address1 = s;
        }
        isEdited = true;
    }

    /**
     * Sets address field - line 2
     * @param s address field
     */
    public void setAddress2(String s) {
        if (s != null) {
            address2 = s.trim();
        } else {
            address2 = s;
        }
        isEdited = true;
    }

    /**
     * Sets address field - line 3
     * @param s address field
     */
    public void setAddress3(String s) {
        if (s != null) {
            address3 = s.trim();
        } else {
            address3 = s;
        }
        isEdited = true;
    }

    /**
     * Sets address field - line 4
     * @param s address field
     */
    public void setAddress4(String s) {
        if (s != null) {
            address4 = s.trim();
        } else {
            address4 = s;
        }
        isEdited = true;
    }

    /**
     * Sets contact name for this representative.
     * @param s contact name.
     */
    public void setContactName(String s) {
        if (s != null) {
            contactName = s.trim();
        } else {
            contactName = s;
        }
        isEdited = true;
    }

    /**
     * Sets office phone number for this representative.
     * @param s office phone number.
     */
    public void setOfficePhone(String s) {
        if (s != null) {
            officePhone = s.trim();
        } else {
            officePhone = s;
        }
        isEdited = true;
    }

    /**
     * Sets office Fax number for this representative.
     * @param s office Fax number.
     */
    public void setOfficeFax(String s) {
        if (s != null) {
            officeFax = s.trim();
        } else {
            officeFax = s;
        }
        isEdited = true;
    }

    /**
     * Sets mobile phone number for this representative, if any
     * @param s mobile phone number.
     */
    public void setMobilePhone(String s) {
        if (s != null) {
            mobilePhone = s.trim();
        } else {
            mobilePhone = s;
        }
        isEdited = true;
    }

    /**
     * Sets pager phone number for this representative, if any
     * @param s pager phone number.
     */
    public void setPager(String s) {
        if (s != null) {
            pager = s.trim();
        } else {
            pager = s;
        }
        isEdited = true;
    }

    /**
     * Sets email address
     * @param s email address.
     */
    public void setEmailAddress(String s) {
        if (s != null) {
            emailAddress = s.trim();
        } else {
            emailAddress = s;
        }
        isEdited = true;
    }

    /**
     * Return email address
     * @return emailAddress
     */
    public String getEmailAddress() {
        // Blank values come back as null, so the column receives SQL NULL rather than an empty
        // string.
        if ( emailAddress == null ){
            return null;
        }
        if ( emailAddress.trim().isEmpty() ){
            return null;
        }
        return emailAddress.trim();
    }

    /**
     * Sets primary key to given organisation
     * @param s primary key to organisation.
     */
    public void setOrganisationCode(String s) {
        if (s != null) {
            organisationCode = s.trim();
        } else {
            organisationCode = s;
        }
        isEdited = true;
    }

    public String getOrganisationCode() {
        if ( organisationCode == null ){
            return null;
        }
        if ( organisationCode.trim().isEmpty() ){
            return null;
        }
        return organisationCode.trim();
    }

    /**
     * Returns notes, if any
     * @return notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets notes
     * @param text text to set
     */
    public void setNotes(String text) {
        // Not trimmed and not validated; notes are written only by updateNotes, never by insert or
        // update.
        notes = text;
        isEdited = true;
    }

    /**
     * Update just the Notes field for this user
     * @param noteText text to record against the user.
     * @return true if successful, false otherwise.
     */
    public boolean updateNotes(String noteText) {
        // The length test is made on the trimmed text, but the cut is taken from the untrimmed
        // text. For example, 1030 characters with 10 leading spaces have a trimmed length of 1020,
        // so the text is stored whole. noteText must not be null.
        if (noteText.trim().length() > 1024) {
            notes = noteText.substring(0, 1024);
        } else {
            notes = noteText;
        }

        // The note is bound as a parameter here, so its content cannot change the statement.
        String sql = "update client set notes = ? where client_id = ?";
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(sql);
            try {
                ps.setString(1, notes);
                ps.setString(2, getClientID());
                ps.executeUpdate();
            } finally {
                // The statement is closed in finally so it is released even when executeUpdate
                // throws.
                ps.close();
            }
            // Returns true even when no row has the client ID, because the update count is not
            // checked.
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * Returns pager number, if any
     * @returns pager number, if any
     */
    public String getPager() {
        if (pager == null) {
            return null;
        }
        return pager.trim();
    }

    /**
     * Returns mobile phone number, if any
     * @returns mobile phone number, if any
     */
    public String getMobilePhone() {
        if (mobilePhone == null) {
            return null;
        }
        return mobilePhone.trim();
    }

    /**
     * Returns office Fax number.
     * @returns office Fax number.
     */
    public String getOfficeFax() {
        if (officeFax == null) {
            return null;
        }
        return officeFax.trim();
    }

    /**
     * Returns office phone number.
     * @returns office phone number.
     */
    public String getOfficePhone() {
        if (officePhone == null) {
            return null;
        }
        // Blank phone numbers are turned into null, unlike the fax, mobile and pager getters,
        // which return the empty string.
        if ( officePhone.trim().length() == 0 ){
            return null;
        }
        return officePhone.trim();
    }

    /**
     * Returns contact name - to a maximum of 60 characters.
     * @returns contact name for this representative.
     */
    public String getContactName() {
        if (contactName != null) {
            // Validation limits the contact name to 40 characters, so this 60-character cut only
            // matters when that check is bypassed. The substring is taken from the untrimmed
            // value.
            if (contactName.trim().length() > 60) {
                return contactName.substring(0, 60);
            }
            return contactName.trim();
        } else {
            return contactName;
        }
    }

    /**
     * Get primary key to table
     * @returns primary key to table.
     */
    public String getClientID() {
        if (clientID == null) {
            return null;
        }
        // Trimmed on every read, because a char(10) column can return values padded with spaces.
        return clientID.trim();
    }
    /**
     * Returns title - field 1 of name.
     * @returns title - field 1 of name.
     */
    public String getClientTitle() {
        if (clientTitle == null) {
            return null;
        }
        if ( clientTitle.trim().isEmpty() ){
            return null;
        }
        return clientTitle.trim();
    }
    /**
     * Returns givenNames - field 2 of name.
     * @returns givenNames - field 2 of name.
     */
    public String getGivenNames() {
        if (givenNames == null) {
            return null;
        }
        if ( givenNames.trim().isEmpty() ){
            return null;
        }
        return givenNames.trim();
    }
    /**
     * Returns familyName field 3 of name.
     * @returns familyName
     */
    public String getFamilyName() {
        if (familyName == null) {
            return null;
        }
        if ( familyName.trim().isEmpty() ){
            return null;
        }
        return familyName.trim();
    }
    /**
     * Returns line 1 of address.
     * @returns line 1.
     */
    public String getAddress1() {
        if (address1 == null) {
            return null;
        }
        return address1.trim();
    }
    /**
     * Returns line 2 of address.
     * @returns line 2
     */
    public String getAddress2() {
        if (address2 == null) {
            return null;
        }
        return address2.trim();
    }
    /**
     * Returns line 3 of address.
     * @returns line 3
     */
    public String getAddress3() {
        if (address3 == null) {
            return null;
        }
        return address3.trim();
    }
    /**
     * Returns line 4 of address.
     * @returns line 4
     */
    public String getAddress4() {
        if (address4 == null) {
            return null;
        }
        return address4.trim();
    }

    /**
     * Insert this row to the database, new style uses prepared statement.
     * @returns true if sucessful, false otherwise.
     */
    public boolean insert() {
        boolean insertOK = false;
        // Validation sets lastErrorMessage when it fails, so that message is kept rather than
        // overwritten.
        if (!validateFields() ) {
            return false;
        } else {
            PreparedStatement ps;
            try {
                ps = Common.getConnection().prepareStatement(getInsertSQL());
                insertOK = doInsert(ps);
                // Not closed in a finally block: if doInsert throws, the statement is left open.
                // doInsert catches SQLException itself, however.
                ps.close();
            } catch (SQLException ex) {
                logger.error(ex);
                lastErrorMessage = ex.getMessage();
                insertOK = false;
            }
        }
        return insertOK;
    }

    /**
     * Validate fields
     * @return true if all fields are valid, false otherwise.
     */
    private boolean validateFields() {
        // The length checks follow the char sizes in the create table statement, such as 10 for
        // client_id and 60 for fam_name. Values are measured after trimming, which matches what
        // the getters write.
        if (clientID == null) {
            lastErrorMessage = "You must enter a code.";
            return false;
        } else {
            if (clientID.trim().isEmpty()) {
                lastErrorMessage = "You must enter a code.";
                return false;
            } else if (clientID.trim().length() > 10) {
                lastErrorMessage = "Codes must be no more than 10 characters in length.";
                return false;
            }
        }

        if ( familyName != null
                && familyName.trim().length() > 60 ) {
            lastErrorMessage = "Family name must be no more than 60 characters in length.";
            return false;        
        }
        if ( givenNames != null
                && givenNames.trim().length() > 20 ) {
            lastErrorMessage = "Given name(s) must be no more than 20 characters in length.";
            return false;        
        }
        if ( address1 != null
                && address1.trim().length() > 60 ) {
            lastErrorMessage = "Address lines must be no more than 60 characters in length.";
            return false;        
        }
        if ( address2 != null
                && address2.trim().length() > 60 ) {
            lastErrorMessage = "Address lines must be no more than 60 characters in length.";
            return false;        
        }
        if ( address3 != null
                && address3.trim().length() > 60 ) {
            lastErrorMessage = "Address lines must be no more than 60 characters in length.";
            return false;        
        }
        if ( address4 != null
                && address4.trim().length() > 60 ) {
            lastErrorMessage = "Address lines must be no more than 60 characters in length.";
            return false;        
        }
        if ( officePhone != null
                && officePhone.trim().length() > 20 ) {
            lastErrorMessage = "Phone/Fax must be no more than 20 characters in length.";
            return false;        
        }
        if ( officeFax != null
                && officeFax.trim().length() > 20 ) {
            lastErrorMessage = "Phone/Fax must be no more than 20 characters in length.";
            return false;        
        }
        if ( mobilePhone != null
                && mobilePhone.trim().length() > 20 ) {
            lastErrorMessage = "Phone/Fax must be no more than 20 characters in length.";
            return false;        
        }
        if ( pager != null
                && pager.trim().length() > 20 ) {
            lastErrorMessage = "Pager must be no more than 20 characters in length.";
            return false;        
        }
        if ( contactName != null
                && contactName.trim().length() > 40 ) {
            lastErrorMessage = "Contact details must be no more than 40 characters in length.";
            return false;        
        }
        if ( emailAddress != null
                && emailAddress.trim().length() > 60 ) {
            lastErrorMessage = "Email address must be no more than 60 characters in length.";
            return false;        
        }
        // Only the first letter is tested, case-insensitively, so "yes" and "No" pass. Blank or
        // null values are accepted.
        if ( displayCode!= null &&
                !(displayCode.trim().isEmpty()) &&
                 !( displayCode.toUpperCase().startsWith("Y")) &&
                 !( displayCode.toUpperCase().startsWith("N"))){

            lastErrorMessage = "Allowable values for the active code flag field are Y or N.";
            return false;
        }
        lastErrorMessage = "";
        return true;
    }

    /**
     * Do the insert on the given prepared statement
     * @param psql prepared statement used on insert
     * @return true if successful, false otherwise.
     */
    private boolean doInsert(PreparedStatement psql) {
        try {
            // Parameter positions follow the column list in insertSQL exactly; reordering either
            // one silently puts data into the wrong columns.
            psql.setString(1, getClientID());
            psql.setString(2, getFamilyName());
            psql.setString(3, getAddress1());
            psql.setString(4, getAddress2());
            psql.setString(5, getAddress3());
            psql.setString(6, getAddress4());
            psql.setString(7, getOfficePhone());
            psql.setString(8, getOfficeFax());
            psql.setString(9, getContactName());
            psql.setString(10, getClientTitle());
            psql.setString(11, getGivenNames());
            psql.setString(12, getMobilePhone());
            psql.setString(13, getPager());
            psql.setString(14, getEmailAddress());
            psql.setString(15, getOrganisationCode());
            int affectedRows = psql.executeUpdate();
            // Any count other than one row is treated as failure, and in that case
            // lastErrorMessage is left unchanged.
            if (affectedRows != 1) {
                return false;
            }
            isNew = false;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * Update this row to the database, new style uses prepared statement.
     * @returns true if sucessful, false otherwise.
     */
    public boolean update() {
        boolean updateOK = false;

        // Rows marked as new are inserted instead of updated. isNew is only ever cleared in this
        // class, so only objects built some other way could reach the insert path.
        if (isNew) { // new rows are inserted instead
            return insert();
        }

        // Only the setters that set isEdited make an update happen; a clean row returns true
        // without touching the database.
        if (!isEdited) {
            return true; // no changes to save!
        }

        if (!validateFields()) {
            return false;
        } else {
            PreparedStatement ps;
            try {
                ps = Common.getConnection().prepareStatement(getUpdateSQL());
                updateOK = doUpdate(ps);
                ps.close();
                // isEdited and the error message are cleared only when doUpdate succeeded, so a
                // failed update keeps its reason and a later update() call retries the changes.
                if (updateOK) {
                    isEdited = false;
                    lastErrorMessage = "";
                }
            } catch (SQLException ex) {
                logger.error(ex);
                lastErrorMessage = ex.getMessage();
                updateOK = false;
            }
        }
        return updateOK;
    }

    /**
     * Do the update on the given prepared statement
     * @param psql prepared statement used on update
     * @return true if successful, false otherwise.
     */
    private boolean doUpdate(PreparedStatement psql) {
        try {
            // all columns are set, then PK
            psql.setString(1, getFamilyName());
            psql.setString(2, getAddress1());
            psql.setString(3, getAddress2());
            psql.setString(4, getAddress3());
            psql.setString(5, getAddress4());
            psql.setString(6, getOfficePhone());
            psql.setString(7, getOfficeFax());
            psql.setString(8, getContactName());
            psql.setString(9, getClientTitle());
            psql.setString(10, getGivenNames());
            psql.setString(11, getMobilePhone());
            psql.setString(12, getPager());
            psql.setString(13, getEmailAddress());
            psql.setString(14, getOrganisationCode());
            // set primary keys
            psql.setString(15, getClientID());
            int affectedRows = psql.executeUpdate();
            // No matching row, for example because the client was deleted elsewhere, counts as
            // failure.
            if (affectedRows != 1) {
                return false;
            }
            isNew = false;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * Delete this client
     * @returns true if sucessful, false otherwise. Sets last error message on failure.
     */
    public boolean delete() {
        // Uses the raw clientID field rather than getClientID(), and relies on quoteString for
        // escaping.
        String sql = "delete from client where client_id = " + StringUtilities.quoteString(clientID);
        logger.debug(sql);

        boolean OK = Common.executeSQL(sql);
        if (!OK) {
            // This relies on Common recording the exception whenever executeSQL fails; a null
            // there would throw here.
            lastErrorMessage = Common.getSQLException().getMessage();
        } else {
            // On success this sets null, whereas insert and update set "" in that case.
            lastErrorMessage = null;
        }
        return OK;
    }

    /**
     * Returns last error message, if any.
     * @returns last error message, if any.
     */
    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * Access method to a column of interest by index
     * @param col column index required.
     * @returns object at the required column
     */
    public Object getColumn(int col) {
        // Column indices line up with the first three entries of columnNames, matching
        // getColumnCount().
        if (col == 0) {
            return getClientID();
        } else if (col == 1) {
            return getGivenNames();
        } else if (col == 2) {
            return getFamilyName();
        }
        return null;
    }

    // end public routines

    // =======  utility routines and lookups ======

    /**
     * Create a row based on the passed vector of data
     * @param currentRow Vector containing values for each of the columns.
     */
    public void create(Vector currentRow) {
        // The positions follow the column order of selectSQL; the vector must hold at least 17
        // elements, all of them Strings or null.
        setClientID((String) currentRow.elementAt(0));
        setFamilyName((String) currentRow.elementAt(1));
        setAddress1((String) currentRow.elementAt(2));
        setAddress2((String) currentRow.elementAt(3));
        setAddress3((String) currentRow.elementAt(4));
        setAddress4((String) currentRow.elementAt(5));
        setOfficePhone((String) currentRow.elementAt(6));
        setOfficeFax((String) currentRow.elementAt(7));
        setContactName((String) currentRow.elementAt(8));
        setClientTitle((String) currentRow.elementAt(9));
        setGivenNames((String) currentRow.elementAt(10));
        setMobilePhone((String) currentRow.elementAt(11));
        setPager((String) currentRow.elementAt(12));
        setEmailAddress((String) currentRow.elementAt(13));
        setDisplayCode((String) currentRow.elementAt(14));
        setNotes((String) currentRow.elementAt(15));
        setOrganisationCode((String) currentRow.elementAt(16));
        
        // Done after the setters, because the setters mark the row as edited; clearing the flags
        // last leaves a freshly loaded row unchanged.
        isNew = false;
        isEdited = false;
    }

    /*
    * @see Object#clone()
    */
    @Override
    public Object clone() throws CloneNotSupportedException {

        // This is a shallow copy. The fields are immutable Strings, so the clone and the original
        // do not share any state that can change.
        return super.clone();
    }

    private void setDisplayCode(String string) {
        displayCode = string;
    }
}
