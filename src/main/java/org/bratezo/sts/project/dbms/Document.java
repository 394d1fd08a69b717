/*
 * Holds one row of the document table in memory and writes it back with insert, update and delete
 * statements. Each statement is built as SQL text and run through Common.executeSQL. Rows arrive
 * as a ten-element Vector whose positions match the order used by create and getColumn, so loading
 * and display share one column layout. The protected getSQL accessors pass each string through
 * encode, which turns it into a quoted literal or NULL before it is concatenated into a statement.
 * Project ID and document number together pick the row that update and delete touch, so both must
 * be set before those calls.
 */
package org.bratezo.sts.project.dbms;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Vector;

import org.bratezo.LabMaster.Common;

/**
 * Project/document linkage object
 */

public class Document implements Cloneable
  {
    /**
     * When true, every statement is printed to standard output before it runs.
     */
    private boolean DEBUG = true;

    //
    // Table fields as properties.
    //
    private Integer documentNumber = null;

    private String description = null;

    private String projectID = null;

    private String locationURL = null;

    private Date requiredCompletionDate = null;

    private Date actualCompletionDate = null;

    private String currentStatus = null;

    private String documentType = null;

    private String authorID = null;

    private String enteredBy = null;

    //
    // Constructors
    //

    /**
     * Default constructor.
     */

    public Document ()
      {
      }

    //
    // Property accessor methods
    //

    public void setDocumentNumber (int num)
      {
        // Boxes the primitive so both overloads leave a nullable Integer in the field.
        this.documentNumber = new Integer (num);
      }

    public void setDocumentNumber (Integer num)
      {
        this.documentNumber = num;
      }

    public Integer getDocumentNumber ()
      {
        return this.documentNumber;
      }

    //

    public void setProjectID (String id)
      {
        this.projectID = id;
      }

    public String getProjectID ()
      {
        return this.projectID;
      }

    protected String getSQLProjectID ()
      {
        // Gives a quoted SQL literal or the keyword NULL for splicing into statement text, not a
        // display value.
        return encode (this.projectID);
      }

    //

    public void setAuthorID (String id)
      {
        this.authorID = id;
      }

    /**
     * Accepts whatever a combo box returns. The value's toString is trimmed before storing, and
     * null clears the field.
     */
    public void setAuthorID (Object id)
      {
        if (id != null)
          {
            this.authorID = id.toString ().trim ();
          }
        else
          {
            this.authorID = null;
          }
      }

    public String getAuthorID ()
      {
        // Trims on the way out, so a padded stored value reads back bare while the field itself
        // keeps the padding.
        return this.authorID != null ? this.authorID.trim () : null;
      }

    protected String getSQLAuthorID ()
      {
        return encode (this.authorID);
      }

    //

    public void setEnteredBy (String name)
      {
        this.enteredBy = name;
      }

    public void setEnteredBy (Object name)
      {
        if (name != null)
          {
            this.enteredBy = name.toString ().trim ();
          }
        else
          {
            this.enteredBy = null;
          }
      }

    public String getEnteredBy ()
      {
        return this.enteredBy;
      }

    protected String getSQLEnteredBy ()
      {
        return encode (this.enteredBy);
      }

    //

    public void setDescription (String desc)
      {
        this.description = desc;
      }

    public String getDescription ()
      {
        return this.description != null ? this.description.trim () : null;
      }

    protected String getSQLDescription ()
      {
        return encode (this.description);
      }

    //

    public void setLocationURL (String url)
      {
        this.locationURL = url;
      }

    public String getLocationURL ()
      {
        return this.locationURL != null ? this.locationURL.trim () : null;
      }

    protected String getSQLLocationURL ()
      {
        return encode (this.locationURL);
      }

    //

    public void setCurrentStatus (String status)
      {
        this.currentStatus = status;
      }

    public void setCurrentStatus (Object status)
      {
        if (status != null)
          {
            this.currentStatus = status.toString ().trim ();
          }
        else
          {
            this.currentStatus = null;
          }
      }

    public String getCurrentStatus ()
      {
        return this.currentStatus != null ? this.currentStatus.trim () : null;
      }

    protected String getSQLCurrentStatus ()
      {
        return encode (this.currentStatus);
      }

    //

    public void setDocumentType (String docType)
      {
        this.documentType = docType;
      }

    public void setDocumentType (Object docType)
      {
        if (docType != null)
          {
            this.documentType = docType.toString ();
          }
      }

    public String getDocumentType ()
      {
        return this.documentType != null ? this.documentType.trim () : null;
      }

    protected String getSQLDocumentType ()
      {
        return encode (this.documentType);
      }

    //

    public void setRequiredCompletionDate (Date d)
      {
        this.requiredCompletionDate = d;
      }

    public Date getRequiredCompletionDate ()
      {
        return this.requiredCompletionDate;
      }

    //

    public void setActualCompletionDate (Date d)
      {
        this.actualCompletionDate = d;
      }

    public Date getActualCompletionDate ()
      {
        return this.actualCompletionDate;
      }

    //
    // Construction methods
    //

    /**
     * Create a row from a Vector.
     *
     * @param currentRow Vector containing document row fields
     */

    public void create (Vector currentRow)
      {
        // Vector positions fix the fields: 0 number, 1 description, 2 project, 3 URL, 4 required
        // date, 5 actual date, 6 status, 7 type, 8 author, 9 entered-by. Each cast needs that
        // element to be the matching type or null; any other type throws ClassCastException and
        // leaves the later fields unset.
        this.setDocumentNumber ((Integer) currentRow.elementAt (0));
        this.setDescription ((String) currentRow.elementAt (1));
        this.setProjectID ((String) currentRow.elementAt (2));
        this.setLocationURL ((String) currentRow.elementAt (3));
        this.setRequiredCompletionDate ((Date) currentRow.elementAt (4));
        this.setActualCompletionDate ((Date) currentRow.elementAt (5));
        this.setCurrentStatus ((String) currentRow.elementAt (6));
        this.setDocumentType ((String) currentRow.elementAt (7));
        this.setAuthorID ((String) currentRow.elementAt (8));
        this.setEnteredBy ((String) currentRow.elementAt (9));
 }

    /**
     * Return indexed item.
     *
     * @param col int index
     * @return Object fetched
     */

    public Object getColumn (int col)
      {
        // Indexes follow the same order as create, and raw untrimmed fields are returned. Any
        // index outside 0 to 9 falls through to null.
        if (col == 0)
          {
            return this.documentNumber;
          }
        else if (col == 1)
          {
            return this.description;
          }
        else if (col == 2)
          {
            return this.projectID;
          }
        else if (col == 3)
          {
            return this.locationURL;
          }
        else if (col == 4)
          {
            return this.requiredCompletionDate;
          }
        else if (col == 5)
          {
            return this.actualCompletionDate;
          }
        else if (col == 6)
          {
            return this.currentStatus;
          }
        else if (col == 7)
          {
            return this.documentType;
          }
        else if (col == 8)
          {
            return this.authorID;
          }
        else if (col == 9)
          {
            return this.enteredBy;
          }

        return null;
      }

    /**
     * Return indexed item for table display
     *
     * @param col int index of desired column
     * @return Object fetched
     */

    public Object getDisplayColumn (int col)
      {
        // Same mapping as getColumn.
        if (col == 0)
          {
            return this.documentNumber;
          }
        else if (col == 1)
          {
            return this.description;
          }
        else if (col == 2)
          {
            return this.projectID;
          }
        else if (col == 3)
          {
            return this.locationURL;
          }
        else if (col == 4)
          {
            return this.requiredCompletionDate;
          }
        else if (col == 5)
          {
            return this.actualCompletionDate;
          }
        else if (col == 6)
          {
            return this.currentStatus;
          }
        else if (col == 7)
          {
            return this.documentType;
          }
        else if (col == 8)
          {
            return this.authorID;
          }
        else if (col == 9)
          {
            return this.enteredBy;
          }

        return null;
      }

    //
    // Database operations
    //

    public boolean insert ()
      {
        // The document number is concatenated unquoted, so a null number appears as the text null.
        // Every string column goes through encode, so a blank description is stored as NULL rather
        // than as an empty string.
        String SQL = "insert into document\n" + "(\n"
                + " document_number,\n" + " description,\n"
                + " project_id,\n" + " location_url,\n"
                + " required_completion_date,\n"
                + " actual_completion_date,\n" + " current_status,\n"
                + " type_id,\n" + "  author_id,\n"
                + " entered_by\n)\n values (" + this.getDocumentNumber ()
                + " , " + this.getSQLDescription () + " , "
                + this.getSQLProjectID () + " , "
                + this.getSQLLocationURL () + " , "
                + Common.getSQLDate (this.requiredCompletionDate) + " , "
                + Common.getSQLDate (this.actualCompletionDate) + " , "
                + this.getSQLCurrentStatus () + " , "
                + this.getSQLDocumentType () + " , "
                + this.getSQLAuthorID () + " , " + this.getSQLEnteredBy ()
                + ")";

        if (DEBUG)
          {
            System.out.println (SQL);
          }

        // On failure the exception held by Common is shown to the user here, so the caller only
        // needs the boolean.
        boolean OK = Common.executeSQL (SQL);

        if (!OK)
          {
            SQLException sex = Common.getSQLException ();

            Common.showMessage (sex.getMessage ());
          }

        return OK;
      }

    public boolean update ()
      {
        // The where clause matches on project ID and document number, and neither column is in the
        // set list, so this statement never changes a row's key. If either key value on the object
        // differs from the stored row, the statement targets a different row or none.
        String SQL = "update document set " + " description = "
                + this.getSQLDescription () + " , "
                + " location_url = " + this.getSQLLocationURL () + " , "
                + " required_completion_date = "
                + Common.getSQLDate (this.requiredCompletionDate) + " , "
                + " actual_completion_date = "
                + Common.getSQLDate (this.actualCompletionDate) + " , "
                + " current_status = " + this.getSQLCurrentStatus ()
                + " , " + " type_id = " + this.getSQLDocumentType ()
                + " , " + " author_id = " + this.getSQLAuthorID () + " , "
                + " entered_by = " + this.getSQLEnteredBy ()
                + " where project_id = " + this.getSQLProjectID ()
                + " and document_number = " + this.getDocumentNumber ();

        if (DEBUG)
          {
            System.out.println (SQL);
          }

        // The caller gets only the boolean; no message is shown from this method.
        return Common.executeSQL (SQL);
      }

    public boolean delete ()
      {
        // Both key parts are used, so the row removed is the one matching this object's project
        // and number.
        String SQL = "delete from document where project_id = "
                + getSQLProjectID ()
                + " and document_number = "
                + this.getDocumentNumber ();

        if (DEBUG)
          {
            System.out.println (SQL);
          }

        return Common.executeSQL (SQL);
      }

    //
    // Utility methods.
    //

    /**
     * Encode for inclusion in SQL statement.
     *
     * @param s string to be encoded
     * @return String encoded
     */

    private String encode (String s)
      {
        // For example, null, "" and "   " all give NULL, while " O'Neil " gives 'O''Neil'.
        if (s == null)
          {
            return "NULL";
          }

        if (s.trim ().length () == 0)
          {
            return "NULL";
          }

        // double embedded quotes so the literal stays intact
        return "'" + s.trim ().replace ("'", "''") + "'";
      }


    /**
     * Clone method.
     *
     * @return Object clone
     * @throws CloneNotSupportedException
     */

    public Object clone () throws CloneNotSupportedException
      {
        // Object.clone copies field references: the Integer and Strings are immutable, while the
        // two Date objects are shared with the original. The setters replace references rather
        // than mutating them, so changing a copy through setters leaves the original unchanged.
        // DocumentDataPanel relies on this for its working copy.
        return super.clone ();
      }
  }
