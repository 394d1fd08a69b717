/*
 * Holds one science program record (ID and description) and writes it to the program table, keyed
 * on program_id. create loads it from a fetched row vector, and getColumn and getDisplayColumn
 * read fields in the same 0-based order. insert, update and delete build SQL from the fields,
 * passing every value through encode, and return what Common.executeSQL reports.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;

public class ScienceProgram implements Cloneable {
    private boolean DEBUG = true;

    /**
     * Holds the program ID, which maps to the program_id column.
     */
    private String gatewayID = null;
    private String description = null;

    public void setScienceProgramID(String id) {
        gatewayID = id;
    }
    
    public String getScienceProgramID() {
        return gatewayID;
    }

    private String getSQLScienceProgramID() {
        return encode(gatewayID);
    }

    public void setDescription(String name) {
        description = name;
    }
    
    /**
     * Returned as stored, without the trimming that encode applies when writing.
     */
    public String getDescription() {
        return description;
    }

    private String getSQLDescription() {
        return encode(description);
    }

    /**
     * Expects at least two String elements: program ID, then description.
     */
    public void create(Vector currentRow) {
        setScienceProgramID((String)currentRow.elementAt(0));
        setDescription((String)currentRow.elementAt(1));
    }
    
    /**
     * returns field values as an object, as in JDBC result set 
     * @param col 0-based column number, counting from left 
     */
    public Object getColumn(int col) {
        if (col == 0)
            return gatewayID;
        else if (col == 1)
            return description;
        else
            return null;
    }

    /**
     * returns field values as an object, that is suitable for display in a table 
     * @param col 0-based column number, counting from left 
     */
    public Object getDisplayColumn(int col) {
        if (col == 0)
            return gatewayID;
        else if (col == 1)
            return description;
        else
            return null;
    }

    public boolean insert() {
        String SQL = "insert into program(program_id " + 
                ",description " + 
                ") values (" + 
                getSQLScienceProgramID() + 
                " , " + getSQLDescription() + 
                ")";
        if (DEBUG) System.out.println(SQL);
        return Common.executeSQL(SQL);
    }

    /**
     * Only the description changes; the stored ID picks the row, so it must be set first.
     */
    public boolean update() {
        String SQL = "update program set description = " + getSQLDescription() +
                " where program_id = " + getSQLScienceProgramID();
        if (DEBUG) System.out.println(SQL);
        return Common.executeSQL(SQL);
    }

    public boolean delete() {
        String SQL = "delete from program where program_id = " + getSQLScienceProgramID();
        if (DEBUG) System.out.println(SQL);
        return Common.executeSQL(SQL);
    }

    /**
     * Same literal rule as in STS_Staff: null gives NULL, and other text is trimmed, its quotes
     * doubled and the whole quoted, so "a'b" gives 'a''b'.
     */
    private String encode(String s) {
        if (s == null)
            return "NULL";
        else
            return "'" + s.trim().replace("'", "''") + "'"; 
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone(); 
    }
}
