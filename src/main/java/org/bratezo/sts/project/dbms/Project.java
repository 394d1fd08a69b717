/*
 * Keeps one project record as eighteen private fields with accessors, and exposes them by
 * zero-based position through getColumn and getDisplayColumn so a table can show the record.
 * String fields are turned into SQL literal text by encode, and date fields by Common.getSQLDate.
 * clone() gives a shallow copy of the whole record.
 */
package org.bratezo.sts.project.dbms;

import java.sql.Date;
import java.util.Vector;

import org.bratezo.LabMaster.Common;

public class Project implements Cloneable {

    private boolean DEBUG = true;



    private String projectID;
    private String projectName;
    private String description;
    /**
     * projectNumber, chargeCode, budgetHours and budgetDollars are Integer objects that may be
     * null; getColumn returns them unchanged.
     */
    private Integer projectNumber;
    private String clientID;
    private String scienceProgram;
    private String coordinatorID;
    /**
     * java.sql.Date values, the type handed to Common.getSQLDate when SQL text is built.
     */
    private Date notificationDate;
    private Date plannedCompletionDate;
    private Date actualCompletionDate;
    private String voyageRequired;
    private String currentStatus;
    private String currentGateway;
    private String assetCode;
    private Integer chargeCode;
    private Integer budgetHours;
    private Integer budgetDollars;
    private String enteredBy;


     /** {@link Project} constructor - create an empty, but valid, object. */

    public Project() {

    }


     public void create(Vector currentRow) {
     }


    /**
     * Maps a zero-based position to a field in declaration order, 0 projectID through 17
     * enteredBy; for example col 7 yields notificationDate. Any other index, including a negative
     * one, returns null.
     */
    public Object getColumn ( int col ) {
        if ( col == 0 )
            return ( this.projectID );
        if ( col == 1 )
            return ( this.projectName );
        if ( col == 2 )
            return ( this.description );
        if ( col == 3 )
            return ( this.projectNumber );
        if ( col == 4 )
            return ( this.clientID );
        if ( col == 5 )
            return ( this.scienceProgram );
        if ( col == 6 )
            return ( this.coordinatorID );
        if ( col == 7 )
            return ( this.notificationDate );
        if ( col == 8 )
            return ( this.plannedCompletionDate );
        if ( col == 9 )
            return ( this.actualCompletionDate );
        if ( col == 10 )
            return ( this.voyageRequired );
        if ( col == 11 )
            return ( this.currentStatus );
        if ( col == 12 )
            return ( this.currentGateway );
        if ( col == 13 )
            return ( this.assetCode );
        if ( col == 14 )
            return ( this.chargeCode );
        if ( col == 15 )
            return ( this.budgetHours );
        if ( col == 16 )
            return ( this.budgetDollars );
        if ( col == 17 )
            return ( this.enteredBy );
        return ( null );
    }

    public String getProjectID() {
        return(this.projectID);
    }

    /**
     * Null becomes the bare word NULL; otherwise the value is trimmed and wrapped in single
     * quotes.
     */
    private String getSQLProjectID() {
        return(this.encode(this.projectID));
    }

    /**
     * Stored as given. Trimming happens only when encode builds SQL text, so getProjectID can
     * return surrounding spaces.
     */
    public void setProjectID( String id) {
        this.projectID = id;
    }

    public String getProjectName() {
        return(this.projectName);
    }

    private String getSQLProjectName() {
        return(this.encode(this.projectName));
    }

    public void setProjectName( String name ) {
        this.projectName = name;
    }

    public String getDescription() {
        return(this.description);
    }

    /**
     * This SQL helper is public while the others are private, so code outside the class can get
     * the quoted description.
     */
    public String getSQLDescription() {
        return(this.encode(this.description));
    }

    public void setDescription( String desc ) {
        this.description = desc;
    }

    public Integer getProjectNumber() {
        return(this.projectNumber);
    }

    public void setProjectNumber( Integer num ) {
        this.projectNumber = num;
    }

    public void setClientID( String id ) {
        this.clientID = id;
    }

    public String getClientID() {
        return ( this.clientID );
    }

    private String getSQLClientID() {
        return ( this.encode(this.clientID ));
    }

    public void setScienceProgram( String id ) {
        this.scienceProgram = id;
    }

    public String getScienceProgram() {
        return ( this.scienceProgram );
    }

    private String getSQLScienceProgram() {
        return ( this.encode(this.scienceProgram ));
    }

    public void setCoordinatorID( String id ) {
        this.coordinatorID = id;
    }

    public String getCoordinatorID() {
        return ( this.coordinatorID );
    }

    private String getSQLCoordinatorID() {
        return ( this.encode(this.coordinatorID ));
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that object show
     * here too.
     */
    public void setNotificationDate( Date d ) {
        this.notificationDate = d;
    }

    public Date getNotificationDate( ) {
        return ( this.notificationDate );
    }

    /**
     * Date fields do not go through encode; their literal form, including how null is handled,
     * comes from Common.getSQLDate.
     */
    private String getSQLNotificationDate( ) {
        return ( Common.getSQLDate(this.notificationDate ));
    }

    public void setPlannedCompletionDate( Date d ) {
        this.plannedCompletionDate = d;
    }

    public Date getPlannedCompletionDate( ) {
        return ( this.plannedCompletionDate );
    }

    private String getSQLPlannedCompletionDate( ) {
        return ( Common.getSQLDate(this.plannedCompletionDate ));
    }

    public void setActualCompletionDate( Date d ) {
        this.actualCompletionDate = d;
    }

    public Date getActualCompletionDate( ) {
        return ( this.actualCompletionDate );
    }

    private String getSQLActualCompletionDate( ) {
        return ( Common.getSQLDate(this.actualCompletionDate ));
    }

    public String getVoyageRequired( ) {
        return ( this.voyageRequired );
    }

    public void setVoyageRequired ( String v) {
        this.voyageRequired = v;
    }

    private String getSQLVoyageRequired( ) {
        return ( this.encode(this.voyageRequired) );
    }

    public String getCurrentStatus( ) {
        return ( this.currentStatus );
    }

    public void setCurrentStatus ( String v) {
        this.currentStatus = v;
    }

    private String getSQLCurrentStatus( ) {
        return ( this.encode(this.currentStatus) );
    }

    public String getCurrentGateway( ) {
        return ( this.currentGateway );
    }

    public void setCurrentGateway ( String v) {
        this.currentGateway = v;
    }

    private String getSQLCurrentGateway( ) {
        return ( this.encode(this.currentGateway) );
    }

    public String getAssetCode( ) {
        return ( this.assetCode );
    }

    public void setAssetCode ( String v) {
        this.assetCode = v;
    }

    private String getSQLAssetCode( ) {
        return ( this.encode(this.assetCode) );
    }

    public Integer getChargeCode( ) {
        return ( this.chargeCode );
    }

    public void setChargeCode ( Integer code) {
        this.chargeCode = code;
    }

    public Integer getBudgetHours( ) {
        return ( this.budgetHours );
    }

    public void setBudgetHours ( Integer code) {
        this.budgetHours = code;
    }

    public Integer getBudgetDollars( ) {
        return ( this.budgetDollars );
     }

    public void setBudgetDollars ( Integer code) {
         this.budgetDollars = code;
    }


    public String getEnteredBy( ) {
        return ( this.enteredBy );
    }

    public void setEnteredBy ( String v) {
        this.enteredBy = v;
    }

    private String getSQLEnteredBy( ) {
        return ( this.encode(this.enteredBy) );
    }

    /**
     * Uses the same position mapping as getColumn, so table cells show raw field values, Dates and
     * Integers included.
     */
    public Object getDisplayColumn(int col) {
        return ( this.getColumn( col ) );
    }

    public boolean insert() {
        return ( true );
    }

    public boolean update() {

         return ( true );
    }



    public boolean delete() {
        return ( true );
    }

    /** Quote a value as an SQL string literal, doubling embedded quotes. */
    private String encode(String s) {
        // A null field yields the unquoted keyword NULL, so the statement stores a database null
        // rather than a string.
        if (s == null) {
            return "NULL";
        }
        // Trims, then doubles each single quote: it's becomes 'it''s', which the database reads
        // back as it's.
        return ("'" + s.trim().replace("'", "''") + "'");
    }

    /**
     * super.clone() copies each field reference, so the copy shares its objects with the original.
     * Strings and Integers cannot change, but a Date altered through setTime would change in both.
     */
    public Object clone() throws CloneNotSupportedException {
         return super.clone();
     }
}

// end of file - Project.java
