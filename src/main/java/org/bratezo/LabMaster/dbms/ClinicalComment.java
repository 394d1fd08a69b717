package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Read the Clinical Comments from the CLINCOMM table.
 * <p>
 * The CLINCOMM has one line per comment with a sequence number.
 * The first line has the <code>CLINC</code> code and a short description
 * suitable for a one line list while the remaining line have the text.
 * This interface retrieves only the first line for use in a selection
 * list but has a method to return all the details to the caller.
 */

public class ClinicalComment {
  /**
   * Static, so one wrapper is shared by every instance and by selectAll.
   */
  protected static SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;
  private String clinicalCommentCode;
  private String shortDescription;
  private String commentText[];
// ----------------------------
//  SQL Statements
// ----------------------------
  private static String selectSQL =
    "select clin_code,\n" +
    " line_num,\n" +
    " r_text\n" +
    " from clincomm \n";

  /**
   * Ordering by line_num makes getFullTextForCode join the lines in their stored sequence.
   */
  private static String defaultSortOrder =
   " order by clin_code, line_num";

  private static String[] createTableSQL = {
  "create table clincomm \n" +
  "  (\n" +
  "clin_code char(10) not null ,\n" +
  "line_num smallint not null ,\n" +
  "r_text char(60)\n" +
  "  )\n"
  };

  private static String insertSQL =
    "insert into clincomm(clin_code,\n" +
    "line_num,\n" +
    "r_text\n" +
    ") values (?,?,?)\n";

  private static String[] createIndexSQL = {
    "create unique index clin_ix1 on clincomm (clin_code, line_num)"
  };

/**
 * Creates SQL to build table.
 */
  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }
/**
 * Returns index creation SQL.
 */
  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "CLINCOMM";
  }
/**
 * Get the full comment text for the given code.
 * @param code the clinical comment code as recorded in the database
 */
  public String getFullTextForCode(String code) {
    // Returns an empty string, not null, when the code has no lines or the query fails.
    String concatComment = "";

    // Read full comment text from database
    Vector<Object> dataSet = selectRows("select r_text from clincomm where clin_code = ?"
              + defaultSortOrder, code);
    if ( dataSet != null ) {
      for ( int i=0; i < dataSet.size(); i++ ) {
        // Only r_text is selected here, so the text is column 0 of each row.
        Vector<Object> currentRow = (Vector<Object>) dataSet.elementAt(i);
        String s = (String) currentRow.elementAt(0);

        // Blank lines are skipped. Other lines are joined with no separator and untrimmed, so any
        // padding a char(60) value carries stays between lines.
        if ( s == null || s.trim().isEmpty() )
        continue;

        concatComment = concatComment + s;   // Add to String
      }
    }
    return concatComment;
  }
  /**
   * Return all clinical comment codes.
   */
  public static ArrayList<ClinicalComment> selectAll() {

    ArrayList<ClinicalComment> items = new ArrayList<ClinicalComment>();
    query.setConnection(Common.getConnection());
    query.executeQuery(selectSQL + " where line_num = 1" + defaultSortOrder);

    Vector<Object> dataSet = query.getData();
    if ( dataSet != null ) {
      for ( int i=0; i < dataSet.size(); i++ ) {
        Vector<Object> currentRow = (Vector<Object>)dataSet.elementAt(i);
        ClinicalComment row = new ClinicalComment();
        row.create(currentRow);
        items.add(row);
      }
    }
    return items;
  }
/**
 * Select a row in the table using the code as the key.
 * @param code java.lang.String - code of the comment to be returned.
 */

  public static ClinicalComment selectByCommentCode(String code ) {
    String sql = selectSQL +
                       " where clin_code = ?" +
                       " and line_num = 1";
    // A null code throws NullPointerException here.
    Vector<Object> resultSet = selectRows(sql, code.trim());

    if ( resultSet != null ) {

      for ( int i=0; i < resultSet.size(); i++ ) {
        Vector<Object> row = (Vector<Object>)resultSet.elementAt(i);
        ClinicalComment clinComm = new ClinicalComment();
        clinComm.create(row);
        return clinComm;
       }
    }
    return null;
  }
/**
 * Select a row in the table using the code as the key.
 * @param code java.lang.String - code of the comment to be loaded.
 */

  public boolean selectByCode(String code ) {
    String sql = selectSQL +
                       " where clin_code = ?" +
                       " and line_num = 1";
    Vector<Object> resultSet = selectRows(sql, code.trim());

    // On success this instance holds the values of the last row read; the unique index means there
    // is at most one.
    if ( resultSet != null && !resultSet.isEmpty() ) {

      for ( int i=0; i < resultSet.size(); i++ ) {
        Vector<Object> row = (Vector<Object>)resultSet.elementAt(i);
        create(row);
      }
      return true;
    }
    return false;
  }
/**
 * Run a statement with a single string parameter and return the rows.
 */
  private static Vector<Object> selectRows(String sql, String value) {
    Vector<Object> rows = new Vector<Object>();
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(sql);
      psql.setString(1, value);
      ResultSet rs = psql.executeQuery();
      int cols = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        Vector<Object> row = new Vector<Object>();
        for (int c = 1; c <= cols; c++) row.add(rs.getObject(c));
        rows.add(row);
      }
      rs.close();
      psql.close();
    } catch (SQLException sexx) {
      System.err.println("ClinicalComment: " + sexx.getMessage());
      return null;
    }
    return rows;
  }
/**
 * Build a single item.
 */
  private void create(Vector<Object> row) {

    // Column 2 is r_text, so the short description is the text of the line that was read. Column
    // 1, line_num, is ignored.
    clinicalCommentCode = (String) row.elementAt(0);
    shortDescription = (String) row.elementAt(2);

  }

  public String getShortDescription() { return shortDescription;}
  public String getClinicalCommentCode() { return clinicalCommentCode;}

}
