package org.bratezo.sts.project.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;

/**
 * One row of the gateway table; insert, update and delete build literal SQL from the trimmed,
 * quoted field values.
 */
public class Gateway implements Cloneable {

    private boolean DEBUG = true;



    private String gatewayID  = null;
    private String description = null;


     /** {@link Gateway} constructor - create an empty, but valid, object. */

    public Gateway() {

    }




    public void setGatewayID (String id) {
        this.gatewayID = id;
    }

    public String getGatewayID () {
        return (this.gatewayID);
    }

    private String getSQLGatewayID () {
        return (this.encode(this.gatewayID));
    }

    public void setDescription (String name) {
        this.description = name;
    }

    public String getDescription () {
        return (this.description);
    }

    private String getSQLDescription () {
        return (this.encode(this.description));
    }


    /**
     * Create a Gateway object by extracting the data from a java.util.Vector
     * which is itself a single row from a table of data. Note that the vector
     * contains JAVA object's (e.g. String) and not SQL types (e.g. VARCHAR).
     * The columns are taken by position: column 0 is the gateway id and
     * column 1 the description, matching the query in
     * {@link GatewayTableMetaData}. If that query changes, this method must
     * change too.
     */

    public void create(Vector currentRow) {

        // A row shorter than two elements throws here; a non-String element throws
        // ClassCastException.
        this.setGatewayID((String) (currentRow.elementAt(0)));
        this.setDescription((String) (currentRow.elementAt(1)));

        return;
    }

    public Object getColumn(int col) {
        if (col == 0) {
            return this.gatewayID;
        }
        if (col == 1) {
            return this.description;
        }
        return null;
    }

    public Object getDisplayColumn(int col) {
        if (col == 0) {
            return this.gatewayID;
        }
        if (col == 1) {
            return this.description;
        }
        return null;
    }


    /**
     * A null id or description is written as the SQL keyword NULL, not as an empty string.
     */
    public boolean insert() {
        String SQL = "insert into gateway(gateway_id ,description " +
                ") values (" +
                getSQLGatewayID () + " , " +
                getSQLDescription () + ")";
        if (DEBUG) {
            System.out.println(SQL);
        }

        return (Common.executeSQL(SQL));
    }

    /**
     * The row is matched on gateway_id, so the id must already hold the stored key; only the
     * description changes.
     */
    public boolean update() {
        String SQL =
                "update gateway set " +
"description = " + getSQLDescription () + " where " +
                "gateway_id = " + getSQLGatewayID ();

        if (DEBUG) {
            System.out.println(SQL);
        }
        return (Common.executeSQL(SQL));
    }



    public boolean delete() {
        String SQL = "delete from gateway where gateway_id = " +
                this.getSQLGatewayID ();
        if (DEBUG) {
            System.out.println(SQL);
        }
        return (Common.executeSQL(SQL));
    }

    /** Quote a value as an SQL string literal, doubling embedded quotes. */
    private String encode(String s) {
        if (s == null) {
            return "NULL";
        }
        // Values are trimmed before quoting, so "O'Neil " becomes 'O''Neil'.
        return ("'" + s.trim().replace("'", "''") + "'");
    }

    /**
     * Shallow copy; both fields are immutable Strings, so the clone can be edited without touching
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
         return super.clone();
     }
}

// end of file - Gateway.java
