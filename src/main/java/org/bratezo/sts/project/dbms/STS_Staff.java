/*
 * Holds one staff record (ID, given name, family name) and writes it to the sts_staff table.
 * create fills the fields from a fetched row vector in column order, and getColumn and
 * getDisplayColumn read them back by the same index. insert, update and delete each build an SQL
 * statement from the fields, with every value passed through encode, and return whatever
 * Common.executeSQL reports. The record is keyed by staff ID: update and delete match on it, so it
 * must be set before either is called.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;

public class STS_Staff implements Cloneable {
    private boolean DEBUG = true;

    private String staffID = null;
    private String givenName = null;
    private String familyName = null;

    public void setStaffID(String id) {
        staffID = id;
    }
    
    public String getStaffID() {
        return staffID;
    }

    private String getSQLStaffID() {
        return encode(staffID);
    }

    public void setGivenName(String name) {
        givenName = name;
    }
    
    /**
     * Trimmed on read, as in getFamilyName; the stored value keeps any surrounding spaces, and
     * getColumn and getDisplayColumn still return it untrimmed.
     */
    public String getGivenName() {
        if (givenName != null)
            return givenName.trim();
        else
            return null;
    }

    private String getSQLGivenName() {
        return encode(givenName);
    }

    public void setFamilyName(String name) {
        familyName = name;
    }
    
    public String getFamilyName() {
        if (familyName != null)
            return familyName.trim();
        else
            return null;
    }

    private String getSQLFamilyName() {
        return encode(familyName);
    }

    /**
     * Expects at least three String elements in select order: staff ID, given name, family name; a
     * shorter vector throws.
     */
    public void create(Vector currentRow) {
        setStaffID((String)currentRow.elementAt(0));
        setGivenName((String)currentRow.elementAt(1));
        setFamilyName((String)currentRow.elementAt(2));
    }
    
    /**
     * returns field values as an object, as in JDBC result set 
     * @param col 0-based column number, counting from left 
     */
    public Object getColumn(int col) {
        if (col == 0)
            return staffID;
        else if (col == 1)
            return givenName;
        else if (col == 2)
            return familyName;
        else
            return null;
    }

    /**
     * returns field values as an object, that is suitable for display in a table 
     * @param col 0-based column number, counting from left 
     */
    public Object getDisplayColumn(int col) {
        if (col == 0)
            return staffID;
        else if (col == 1)
            return givenName;
        else if (col == 2)
            return familyName;
        else
            return null;
    }

    public boolean insert() {
        String SQL = "insert into sts_staff(staff_id " + 
                ",given_name " + 
                ",family_name " + 
                ") values (" + 
                getSQLStaffID() + 
                " , " + getSQLGivenName() + 
                " , " + getSQLFamilyName() + 
                ")";
        if (DEBUG) System.out.println(SQL);
        return Common.executeSQL(SQL);
    }

    public boolean update() {
        String SQL = "update sts_staff set given_name = " + getSQLGivenName() +
                " , " +
                "family_name = " + getSQLFamilyName() +
                " where staff_id = " + getSQLStaffID();
        if (DEBUG) System.out.println(SQL);
        return Common.executeSQL(SQL);
    }

    public boolean delete() {
        String SQL = "delete from sts_staff where staff_id = " + getSQLStaffID();
        if (DEBUG) System.out.println(SQL);
        return Common.executeSQL(SQL);
    }

    /**
     * Renders a value as an SQL literal: null becomes unquoted NULL, otherwise the text is
     * trimmed, each single quote doubled and the result quoted, so " O'Brien " becomes 'O''Brien'.
     */
    private String encode(String s) {
        if (s == null)
            return "NULL";
        else
            return "'" + s.trim().replace("'", "''") + "'"; 
    }
    
    /**
     * Shallow field copy; the data panel edits a clone so the original row object stays untouched
     * until a save succeeds.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone(); 
    }
}
