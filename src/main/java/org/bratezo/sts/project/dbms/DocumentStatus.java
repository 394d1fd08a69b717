package org.bratezo.sts.project.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;

/**
 * Enables management for the status of a document
 */
public class DocumentStatus implements Cloneable {
  /**
   * While true, every generated SQL statement is printed to standard output.
   */
  private boolean     DEBUG = true;
  private String typeID    = null;
  private String description = null;

  public DocumentStatus() {
  }

  public void setTypeID(String id) {
    typeID = id;
  }
  public String getTypeID() {
    return typeID;
  }

  private String getSQLTypeID() {
    return encode(typeID);
  }

  public void setDescription(String name) {
    description = name;
  }
  public String getDescription() {
    return description;
  }
  private String getSQLDescription() {
    return encode(description);
  }

  /**
   * Expects column 0 to be the status ID and column 1 the description, both as Strings; a shorter
   * row throws.
   */
  public void create(Vector  currentRow) {
    setTypeID((String) currentRow.elementAt(0));
    setDescription((String) currentRow.elementAt(1));
  }

  /**
   * Returns the value found in the column (specified by column index).
   * @return Object
   * @param col int
   */
  public Object getColumn(int col) {
    // Only columns 0 and 1 exist; any other index yields null.
    if (col == 0) {
      return typeID;
    }
    else if (col == 1) {
      return description;
    }
    return null;
  }

  /**
   * Returns the value to display in the column (specified by column index).
   * @return Object
   * @param col int
   */
  public Object getDisplayColumn(int col) {
    if (col == 0) {
      return typeID;
    }
    else if (col == 1) {
      return description;
    }
    return null;
  }

  public boolean insert() {
    String SQL = "insert into document_status" +
                 "(status_id "+
                 ",description )"+
                 " values "+
                 "(" +
                 this.getSQLTypeID() + " , "+
                 this.getSQLDescription()  +
                 ")";

    if (DEBUG) System.out.println(SQL);
    return Common.executeSQL(SQL);
  }

  public boolean update() {
    // The status ID is the key: update changes only the description, so a changed ID would address
    // another row.
    String SQL = "update document_status set "+
                 "description = " + this.getSQLDescription() +
                 " where status_id = " + this.getSQLTypeID();
    if (DEBUG) System.out.println(SQL);
    return Common.executeSQL(SQL);
  }

  public boolean delete() {
    String SQL = "delete from document_status where status_id = " +
                 this.getSQLTypeID();
    if (DEBUG) System.out.println(SQL);
    return Common.executeSQL(SQL);
  }


  // Quotes a value as an SQL string literal, doubling embedded quotes.
  private String encode(String s) {
    // Null becomes an unquoted SQL NULL; other values are trimmed and quoted, so "O'Neil" becomes
    // 'O''Neil'.
    if (s == null)
      return "NULL";
    return "'" + s.trim().replace("'", "''") + "'";
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }


}
