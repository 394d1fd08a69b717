/*
 * Holds one author row (id, given name and family name) and builds SQL text that inserts, updates,
 * deletes or reads that row through Common and SQLWrapper. The name setters trim their input. The
 * private helpers quote each value and double any single quote inside it before it is joined into
 * the SQL. getAuthor and select both run the base query filtered by id on the shared connection.
 * getAuthor copies the first returned row into a new instance, while select hands back the raw
 * rows.
 */
package org.bratezo.flotsam.dbms;

import java.util.Vector;

import org.bratezo.util.SQLWrapper;

public class ImageAuthor
    implements Cloneable {
  /**
   * Runs select queries against the database.
   */
  protected SQLWrapper query = new SQLWrapper();

  /**
   * Base query for reading author rows from the database.
   */
  protected String sql_query =
      "select author_id, given_name, family_name from author";

  private int DEBUG = 4;
  private String authorID;
  private String givenName;
  private String familyName;

  /**
   * Returns a column of information chosen by <code>col</code> (the column number in
   * the database query table for this data).
   */
  public Object getColumn(int col) {
    // Column numbers follow the order of sql_query: 0 is the id, 1 the given name, 2 the family
    // name, and any other number gives null.
    if (col == 0) {
      return authorID;
    }
    else if (col == 1) {
      return givenName;
    }
    else if (col == 2) {
      return familyName;
    }
    return null;
  }

  public void setAuthorID(String id) {
    authorID = id;

  }

  public void setGivenName(String gn) {
    givenName = gn.trim();

  }

  public void setFamilyName(String fn) {
    familyName = fn.trim();
  }

  public String getAuthorID() {
    return authorID;
  }

  public String getGivenName() {
    return givenName.trim();
  }


  private String getSQLGivenName() {
    // Wraps the trimmed value in single quotes and doubles each quote inside, so a value like it's
    // becomes 'it''s' inside the SQL literal.
    return "'" + givenName.trim().replace("'", "''") + "'";
  }


  public String getFamilyName() {
    return familyName.trim();
  }


  private String getSQLFamilyName() {
    return "'" + familyName.trim().replace("'", "''") + "'";
  }


  private String getSQLAuthorID() {
    return "'" + authorID.trim().replace("'", "''") + "'";
  }

  //CRUD
  public boolean insert() {
    String sql =
        "insert into author " +
        " (" +
        "    author_id," +
        "    given_name," +
        "    family_name" +
        "  ) values" +
        "  (" +
        getSQLAuthorID() + "," +
        getSQLGivenName() + "," +
        getSQLFamilyName() +
        "  )";

    // Success or failure is shown to the user; on failure the SQL state of the last exception held
    // by Common is also printed.
    boolean OK = Common.executeSQL(sql);
    if (OK) {
      Common.showMessage("Author record successfully inserted.");
    }
    else {
      Common.showMessage("Author record insertion failed.");
      System.out.println(Common.getSQLException().getSQLState());
    }
    return OK;
  }

  public boolean update() {
    String sql = "update author set given_name = " + getSQLGivenName() + "," +
        " family_name = " + getSQLFamilyName() +
        " where author_id = " + getSQLAuthorID();

    return Common.executeSQL(sql);
  }

  public boolean delete() {
    String sql = "delete from author where author_id = " + getSQLAuthorID();

    return Common.executeSQL(sql);
  }

  public ImageAuthor getAuthor(String id) {
    String selectQuery = sql_query + " where author_id = '" + id.trim().replace("'", "''") + "'";
    Vector codes = null;
    ImageAuthor thisAuthor = null;

    query.setConnection(Common.getConnection());

    query.executeQuery(selectQuery);

    codes = query.getData();
    if (codes != null) {
      // Only the first row is read, and its columns are taken in sql_query order; the setters trim
      // both names as they are copied.
      Vector row = (Vector) codes.elementAt(0);
      thisAuthor = new ImageAuthor();
      thisAuthor.setAuthorID( (String) row.elementAt(0));
      thisAuthor.setGivenName( (String) row.elementAt(1));
      thisAuthor.setFamilyName( (String) row.elementAt(2));
    }
    return thisAuthor;
  }

  public Vector select(String id) {
    Vector codes = null;

    query.setConnection(Common.getConnection());

    query.executeQuery(sql_query + " where author_id = '" + id.trim().replace("'", "''") + "'");
    // Returns the query's row data as it comes, one Vector per row.
    codes = query.getData();

    return codes;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }


}
