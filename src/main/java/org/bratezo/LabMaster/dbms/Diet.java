package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of the DIET table: a diet code and its description. The ingredients of a diet are held
 * in diet_ingredient and the diets of a patient in patient_diet, both keyed by this code. The flag
 * isNewRow decides whether update() issues an INSERT or an UPDATE.
 */
public class Diet implements Cloneable {
  private static Logger logger =
    Logger.getLogger(Diet.class.getName());

  /**
   * Shared by all Diet objects; selectAll sets its connection on each call.
   */
  protected static SQLWrapper query = new SQLWrapper();

  /** indicate this being a new row created not yet in the database */
  private boolean isNewRow = false;
  // diet_code char(10) not null ,
  private String dietCode;
  // description char(60),
  private String description;

  /** Names of the columns to be display when showing these data */
  private static String[] columnNames =
  { "Code", "Description" };
  /** Column types */
  private static Class[] columnTypes =
  { String.class, String.class };

  /** the SQL to select rows from the underlying database table      */
  private static String selectSQL =
    "select diet_code, description from diet";

  /** sort the list before presenting it to the user, code order by default */
  private static String defaultSortOrder = " order by diet_code";

  /** the SQL to create the underlying database table      */
  private static String[] createTableSQL = {
    "create table diet \n" +
    "  (\n" +
    "diet_code char(10) not null,\n" +
    "description char(60),\n" +
    "primary key (diet_code) \n" +
    "  )\n" };

  /** the SQL to insert into table DIET */
  private static String insertSQL =
    "insert into diet(diet_code,description) values (?,?)";

  /** the SQL to update a row in DIET */
  private static String updateSQL =
    "update diet set description = ? where diet_code = ?";

  /** the SQL to delete a row from the database table     */
  private static String deleteSQL =
    "delete from diet where diet_code = ?";

  /** the SQL for creating an index on the table      */
  private static String[] createIndexSQL = new String[] {  };

  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }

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
    return "DIET";
  }

  public static String getColumnName(int column) {
    if (column >= columnNames.length) {
      logger.error("getColumnName: " + column + " outside col count!");
      return "";
    }
    if (columnNames[column] != null)
      return columnNames[column];
    else
      return "";
  }

  public static Class getColumnClass(int column) {
    return columnTypes[column];
  }

  public static int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Retrieve the diet with the given code
   * @param code
   * @return the diet, or null when there is none or the select failed
   */
  public static Diet selectByID(String code) {
    // A null code throws NullPointerException at the trim before any query runs.
    String sql = selectSQL + " where diet_code = ?";
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(sql);
      psql.setString(1, code.trim());
      ResultSet rs = psql.executeQuery();
      Diet row = null;
      if (rs.next()) {
        Vector currentRow = new Vector();
        currentRow.add(rs.getString(1));
        currentRow.add(rs.getString(2));
        row = new Diet();
        row.create(currentRow);
      }
      rs.close();
      psql.close();
      return row;
    } catch (SQLException sexx) {
      logger.error(sexx);
    }
    // Reached only after an SQLException, so a failed select looks the same as a missing code.
    return null;
  }

  /**
   * Retrieve all rows in the default sort order
   * @return the rows, or null when there are none
   */
  public static ArrayList<Diet> selectAll() {
    ArrayList<Diet> set = new ArrayList<Diet>();
    String SQL = selectSQL + defaultSortOrder;
    logger.debug("Executing " + SQL);
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        Diet row = new Diet();
        row.create(currentRow);
        set.add(row);
      }
    }
    // An empty table gives null, not an empty list; DietCollection.addRow creates the list in that
    // case.
    if (set.size() > 0)
      return set;
    return null;
  }

  /**
   * Fields are strings and a boolean, so the shallow copy is an independent snapshot.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public String getDietCode() {
    return dietCode;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Any column other than 0 or 1 gives null.
   */
  protected Object getColumn(int aColumn) {
    if (aColumn == 0)
      return dietCode;
    else if (aColumn == 1)
      return description;
    return null;
  }

  /**
   * True only for rows added in the grid and not yet written.
   */
  boolean isNew() {
    return isNewRow;
  }

  void setNew(boolean b) {
    isNewRow = b;
  }

  /**
   * Column 0 ignores null codes; any column other than 0 and 1 is rejected.
   */
  boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      if (value == null)
        return false;
      // A value that is not a String throws ClassCastException.
      dietCode = ((String) value).trim();
      return true;
    }
    if (aColumn == 1) {
      // The description can be cleared to null, unlike the code.
      description = (value == null) ? null : ((String) value).trim();
      return true;
    }
    return false;
  }

  /**
   * No field checks are made here, and a failure shows only as false plus a logged SQLException.
   */
  public boolean insert() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
      psql.setString(1, dietCode);
      psql.setString(2, description);
      psql.executeUpdate();
      psql.close();
      // After this the row is no longer new, so DietCollection locks its code column and the next
      // update issues an UPDATE.
      isNewRow = false;
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  public boolean update() {
    // A row still marked new is inserted, not updated.
    if (isNewRow)
      return insert();
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
      psql.setString(1, description);
      // The code is used only as the key; only the description is written.
      psql.setString(2, dietCode);
      psql.executeUpdate();
      psql.close();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  public boolean delete() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
      psql.setString(1, dietCode);
      psql.executeUpdate();
      psql.close();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * Create a row from a vector supplied from the result set, in selectSQL order.
   */
  private void create(Vector currentRow) {
    String code = (String) currentRow.elementAt(0);
    String desc = (String) currentRow.elementAt(1);
    // Null columns stay null instead of being trimmed.
    dietCode = (code == null) ? null : code.trim();
    description = (desc == null) ? null : desc.trim();
  }
}
