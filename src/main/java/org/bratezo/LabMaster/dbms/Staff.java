/*
 * Maps one row of the staff table to a Staff object and back. The two static factory methods run a
 * select through one SQLWrapper shared by all instances, then build the object from the first
 * returned row with create, which reads the columns in selectSQL order. Setters and getters hold
 * the eight column values. insert and update first run isDataAcceptable, then build SQL text from
 * quoted literals and run it through Common. insert, update, delete and the check record their
 * outcome in lastErrorMessage, which callers read after a false return.
 */
package org.bratezo.LabMaster.dbms;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Staff entity.
 */

public class Staff implements Cloneable {


    /**
     * Used for trace output from insert, update and delete. The insert and update traces carry
     * only the staff key.
     */
    private static Logger logger = Logger.getLogger( Staff.class.getName() );
    //------------------------------------------------
    // Declare column variables
    //------------------------------------------------
    private boolean DEBUG = true;

    /**
     * Static, so every Staff and both factory methods share one wrapper and its last result. Each
     * factory sets the connection, runs the query and then reads getData, in that order.
     */
    protected static SQLWrapper query = new SQLWrapper();

    // ENTITY FLAGS
    private boolean isNew = false;
    private boolean isEdited = false;

    /**
     * Empty after a successful check or write. Otherwise it holds the validation text or the
     * database error from the last failing call.
     */
    private String lastErrorMessage = "";

    // ENTITY ATTRIBUTES

    private String staffID = null;
    private String logonID = null;
    private String password = null;
    private String givenName = null;
    private String familyName = null;
    /**
     * Null here means the column was null or blank, so these flags have three states rather than
     * two.
     */
    private Boolean canEnterData = null;
    private Boolean canVerifyData = null;
    private Integer accessLevel = null;



    /**
     * The column order here fixes the indices used by create and getColumn: 0 staff_id, 1
     * logon_id, 2 password, 3 pers_name, 4 fam_name, 5 can_enter, 6 can_verify, 7 menu_access.
     */
    private static String selectSQL =
            "select staff_id , logon_id , password , pers_name , fam_name, can_enter , can_verify , menu_access from staff";

    /**
     * The widths here, 6 for staff_id and 20 for the text columns, are the limits that
     * isDataAcceptable checks. can_enter and can_verify store a single Y or N.
     */
    private static String [] createTableSQL = {
            "create table staff \n" +
            "  (\n" +
            "staff_id char(6) not null ,\n" +
            "logon_id char(20),\n" +
            "password char(20),\n" +
            "pers_name char(20),\n" +
            "fam_name char(20),\n" +
            "can_enter char(1),\n" +
            "can_verify char(1),\n" +
            "menu_access smallint\n" +
            "  )\n"
    };

    /**
     * Both keys are unique, so a lookup by either one matches at most one row, and inserting a
     * duplicate ID fails in the database.
     */
    private static String [] createIndexSQL = {
            "create unique index ix101_1 on staff (staff_id)",
            "create unique index ix101_2 on staff (logon_id)"            
    };
    
    /**
     * The eight placeholders follow the same column order as selectSQL.
     */
    private static String insertSQL = "insert into staff(staff_id ,logon_id ,password ,pers_name ,fam_name,can_enter ,can_verify ,menu_access) values (? , ? , ? , ? , ? , ? , ? , ?)";
    

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getInsertSQL() { return insertSQL; }

    public static String getSelectSQL() {
        return selectSQL;
    }

    public static String getTableName() {
        return "STAFF";
    }



    /**
     * factory method
     *
     * @param id
     * @return
     */
    static public Staff selectByStaffID(String id) {

        // The shared wrapper is pointed at the current connection on every call rather than once.
        query.setConnection(Common.getConnection());

            // pick up the details
        query.executeQuery(selectSQL  +  " where staff_id = " + SQLEncode(id));

        Vector currentRow = null;
        // The result is a Vector of row Vectors, or null, which is checked next.
        Vector dataSet = query.getData();   // Vector of Vectors


            // The loop returns on its first row, so an empty result falls through to null. For
            // example, id " A1 " becomes where staff_id = 'A1'. A blank id becomes = NULL, which
            // in SQL matches no row, so the method returns null.
            if (dataSet != null) {
                // decode the data. We expect a single row.

                for (int i=0; i<dataSet.size(); i++) {
                currentRow = (Vector)dataSet.elementAt(i);

                Staff row = new Staff();
                row.create(currentRow);
                return row;
            }
        }

        return null; // no matching row

    } // staff factory




    /**
     * factory method
     *
     * @param id
     * @return
     */
    static public Staff selectByLoginID(String id) {

        query.setConnection(Common.getConnection());

            // pick up the details
        query.executeQuery(selectSQL  +  " where logon_id = " + SQLEncode(id));

        Vector currentRow = null;
        Vector dataSet = query.getData();   // Vector of Vectors


            // Same flow as selectByStaffID, keyed on logon_id. A blank login ID therefore also
            // finds nothing.
            if (dataSet != null) {
                // decode the data. We expect a single row.

                for (int i=0; i<dataSet.size(); i++) {
                currentRow = (Vector) dataSet.elementAt(i);

                Staff row = new Staff();
                row.create(currentRow);
                return row;
            }
        }

        return null; // no matching row

    } // staff factory






    //------------------------------------------------
    // Columns
    //------------------------------------------------

    public Staff() {
        super();
    }



    //------------------------------------------------
    // Implement methods.
    //------------------------------------------------

    /*
     * STAFF_ID
     */

    public void setStaffID (String id) {
        staffID = id;
    }


    public String getStaffID () {
        return staffID;
    }



    /**
     * Quoted literal ready to place in insert, update or delete text.
     */
    private String getSQLStaffID() { return encode(staffID); }



    /*
     * LOGON_ID
     */

    public void setLogonID(String id) {
        logonID = id;

    }


    public String getLogonID() {
        return logonID;
    }



    private String getSQLLogonID() { return encode(logonID); }




    /*
     * PASSWORD
     */

    public void setPassword(String p) {
        password = p;
    }


    /**
     * Trimmed because a char(20) column can come back padded with trailing spaces. The raw,
     * untrimmed value stays in the field.
     */
    public String getPassword() {
        if (password == null) {
            return null;
        }

        return  password.trim();
    }




    private String getSQLPassword() {
        return encode(password) ;
    }





    /*
     * PERS_NAME
     */

    public void setGivenName (String name) {
        givenName = name;
    }


    public String getGivenName() {
        return givenName;
    }



    private String getSQLGivenName() { return encode(givenName); }




    /*
     * FAM_NAME
     */

    public void setFamilyName (String name) {
        familyName = name;
    }


    public String getFamilyName() {
        return familyName;
    }



    private String getSQLFamilyName() { return encode(familyName); }




    /*
     * CAN_ENTER
     */


    public void setCanEnterData (Boolean b) {
        canEnterData = b;
    }



    /**
     * A null or blank string gives null. Any other value is true only if it starts with Y in
     * either case. For example, "yes" gives true, while "N" and "X" give false.
     */
    public void setCanEnterData (String s) {

        // Null string count as missing data

        if (s == null) {
            canEnterData = null;
            return;
        }

        if (s.trim().length() == 0) {
            canEnterData = null;
            return;
        }



        if (s.toUpperCase().startsWith("Y")) {
            canEnterData = new Boolean(true);
        }
        else {
            canEnterData = new Boolean(false);
        }
    }



    public Boolean canEnterData() {
        return canEnterData;
    }



    /**
     * Produces the SQL literal NULL, 'Y' or 'N'. The null test comes first so that the unboxing in
     * the next test cannot fail.
     */
    public String SQLCanEnterData() {

        if ( canEnterData == null) {
             return "NULL";
        }

        if (canEnterData) {
            return  "'Y'";
        }
        else {
            return "'N'";
        }
    }




     /*
     * CAN_VERIFY
     */


    public void setCanVerifyData (Boolean b) {
        canVerifyData = b;
    }



    /**
     * Same rules as setCanEnterData(String): null or blank gives null, and a leading Y or y gives
     * true.
     */
    public void setCanVerifyData (String s) {

        // Null string count as missing data

        if (s == null) {
            canVerifyData = null;
            return;
        }

        if (s.trim().length() == 0) {
            canVerifyData = null;
            return;
        }



        if (s.toUpperCase().startsWith("Y")) {
            canVerifyData = new Boolean(true);
        }
        else {
            canVerifyData = new Boolean(false);
        }
    }



    public Boolean canVerifyData() {
        return canVerifyData;
    }



    /**
     * Same NULL, 'Y' or 'N' literal scheme as SQLCanEnterData.
     */
    public String SQLCanVerifyData() {

        if ( canVerifyData == null) {
             return "NULL";
        }

        if (canVerifyData) {
            return  "'Y'";
        }
        else {
            return "'N'";
        }
    }




     /*
     * MENU_ACCESS
     */

    public void setAccessLevel ( Integer level ) {
        accessLevel = level;
    }



    /**
     * Accepts whatever numeric type the row data holds. For example, a Short 3 becomes Integer 3;
     * a fractional value would be cut toward zero by intValue.
     */
    public void setAccessLevel ( Number level ) {
        if (level == null) {
            accessLevel = null;
        }
        else {
            accessLevel = new Integer(level.intValue());
        }
    }


    public Integer getAccessLevel() {
        return accessLevel;
    }


    /**
     * Left unquoted because menu_access is numeric.
     */
    private String getSQLAccessLevel() {
        if (accessLevel == null) {
            return "NULL";
        }
        else {
            return accessLevel.toString();
        }
    }




    // -----------------------------------------------
    // CREATE METHOD
    // -----------------------------------------------


    public void create(Vector currentRow) {

        // Expects at least eight elements in selectSQL order. Elements 0 to 6 must be String or
        // null and element 7 a Number, or the casts throw.
        setStaffID( (String)currentRow.elementAt(0));
        setLogonID( (String)currentRow.elementAt(1));
        setPassword( (String)currentRow.elementAt(2));
        setGivenName( (String)currentRow.elementAt(3));
        setFamilyName( (String)currentRow.elementAt(4));
        setCanEnterData( (String)currentRow.elementAt(5));
        setCanVerifyData( (String)currentRow.elementAt(6));
        setAccessLevel( (Number) currentRow.elementAt(7));

    }



    /**
     * provide access to columns
     */

    public Object getColumn(int col) {

        // Indices match selectSQL. Any index outside 0 to 7 gives null.
        if (col == 0) {
            return staffID;
        }

        if (col == 1) {
            return logonID;
        }

        if (col == 2) {
            return password;
        }

        if (col == 3) {
            return givenName;
        }

        if (col == 4) {
            return familyName;
        }

        if (col == 5) {
            return canEnterData;
        }

        if (col == 6) {
            return canVerifyData;
        }

        if (col == 7) {
            return accessLevel;
        }


        return null;
    }


    /**
     * Provide access to the displayed columns, which leave out
     * the logon ID and the password.
     * @param col
     * @return
     */

    public Object getDisplayColumn(int col) {

        // Indices shift against getColumn: display column 1 is the given name, not the logon ID.
        // StaffCollection.getValueAt reads cells through this method, and any index outside 0 to 5
        // gives null.
        if (col == 0) {
            return staffID;
        }

        if (col == 1) {
            return givenName;
        }

        if (col == 2) {
            return familyName;
        }

        if (col == 3) {
            return canEnterData;
        }

        if (col == 4) {
            return canVerifyData;
        }

        if (col == 5) {
            return accessLevel;
        }


        return null;
    }


    /**
     * Not just a convenience. We need to communicate details back from
     * failed save/update calls.
     * @return String last error message from a delete/save/update method
     */

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }


    /**
     * Sanity check.
     * @return boolean.
     */

    private boolean isDataAcceptable() {

        // The checks stop at the first failure, which sets the message. Lengths are measured after
        // trimming, matching encode. For example, "ABC1234" is 7 characters and fails, while "
        // AB12 " passes. Null optional fields are skipped.
        if (staffID == null) {
            lastErrorMessage = "A blank or null staff ID is not permitted.";
            return false;
        }

        if (staffID.trim().isEmpty()) {
            lastErrorMessage = "A blank or null staff ID is not permitted.";
            return false;
        }


        if (staffID.trim().length() > 6 ) {
            lastErrorMessage = "A staff ID is a maximum of 6 characters.";
            return false;
        }


        if (logonID != null)
        if (logonID.trim().length() > 20 ) {
            lastErrorMessage = "A login ID is a maximum of 20 characters.";
            return false;
        }


        if (password != null)
        if (password.trim().length() > 20 ) {
            lastErrorMessage = "A password is a maximum of 20 characters.";
            return false;
        }


        if (familyName != null)
        if (familyName.trim().length() > 20 ) {
            lastErrorMessage = "A family name is a maximum of 20 characters.";
            return false;
        }


        if (givenName != null)
        if (givenName.trim().length() > 20 ) {
            lastErrorMessage = "A given name is a maximum of 20 characters.";
            return false;
        }


        // Cleared so a message from an earlier failed check does not linger after a pass.
        lastErrorMessage = "";
        return true;
    }



    /**
     * Insert.
     */

    public boolean insert()   {


        // Runs before any SQL is built, so a false return here never reaches the database.
        if ( ! isDataAcceptable()) {
            return false;   // lastErrorMessage is set inside isDataAcceptable.
        }

        // The values come from the encode helpers in the same order as the column list. The flags
        // and access level yield NULL or bare literals.
        String SQL = "insert into staff(staff_id ,logon_id ,password ,pers_name ,fam_name,can_enter ,can_verify ,menu_access)"
                + " values ("
                + getSQLStaffID() +  " , "
                + getSQLLogonID() +  " , "
                + getSQLPassword() +  " , "
                + getSQLGivenName() +  " , "
                + getSQLFamilyName() +  " , "
                + SQLCanEnterData() +  " , "
                + SQLCanVerifyData() +  " , "
                + getSQLAccessLevel() 
                + ")";

        // the statement holds the password, so only the key is logged
        logger.trace("insert into staff, staff_id = " + getSQLStaffID());

        // On failure the message comes from the exception Common keeps for the failed statement.
        boolean OK = Common.executeSQL(SQL);

        if (! OK) {
            lastErrorMessage = Common.getSQLException().getMessage();
        }
        else {
            lastErrorMessage = "";
        }

        return OK;
    }



    /**
      * Update.
      */
    public boolean update()  {

        if ( ! isDataAcceptable()) {
            return false;   // lastErrorMessage is set inside isDataAcceptable.
        }

        // The row is found by staff_id, so staff_id itself is never changed here. Setting a
        // different staffID on the object points the update at a different row.
        String SQL = "update staff set "
                 + "logon_id = " + getSQLLogonID()  + " , "
                 + "password = " + getSQLPassword()  + " , "
                 + "pers_name = " + getSQLGivenName()  + " , "
                 + "fam_name = " + getSQLFamilyName()  + " , "
                 + "can_enter = " + SQLCanEnterData()  + " , "
                 + "can_verify = " + SQLCanVerifyData()  + " , "
                 + "menu_access = " + getSQLAccessLevel()
                 + " where staff_id = " + getSQLStaffID();

        // the statement holds the password, so only the key is logged
        logger.trace("update staff, staff_id = " + getSQLStaffID());
        boolean OK = Common.executeSQL(SQL);

        if (! OK) {
            lastErrorMessage = Common.getSQLException().getMessage();
        }
        else {
            lastErrorMessage = "";
        }

        return OK;
    }


    public boolean delete() {

        // delete does no validation. A null staffID becomes = NULL, which matches no row.
        String SQL = "delete from staff where staff_id = " + getSQLStaffID();

        // This statement holds only the key, so it is logged in full.
        logger.trace( SQL);

        boolean OK = Common.executeSQL(SQL);

        if (! OK) {
            lastErrorMessage = Common.getSQLException().getMessage();
        }
        else {
            lastErrorMessage = "";
        }

        return OK;
    }

    
    /**
     * Null becomes the bare keyword NULL. Any other value is trimmed and single quotes are
     * doubled, so O'Brien becomes 'O''Brien'. A blank value stays a quoted literal, unlike
     * SQLEncode.
     */
    private String encode( String s) {
        if (s == null) {
            return "NULL";
        }
        return "'" + s.trim().replace("'", "''") + "'";
    }
    
    
    /**
     * A shallow copy. The fields are Strings, Booleans and Integers, which are immutable, so
     * changing a setter on the copy does not alter the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();       
    }

    
    /**
     * Used only by the factory lookups. Unlike encode, it also turns a blank value into NULL, so a
     * blank key finds no row.
     */
    private static String SQLEncode(String s) {
        if (s == null) {
            return "NULL";
        }
        
        if (s.trim().length() == 0) {
            return "NULL";
        }
        
        return "'" + s.trim().replace("'", "''") + "'";
    }
    
    

} // class
