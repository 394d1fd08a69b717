package org.bratezo.LabMaster.dbms;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Value object for one row of the diagnosis table, keyed by diagnosis_code plus sub_code, with
 * static helpers that build the SQL and the table metadata. Several getters trim their values, so
 * callers see values without padding even though the columns are fixed-width char.
 */
public class Diagnosis implements Cloneable {

    /** The logger instance. */
    private static Logger logger = Logger.getLogger(Diagnosis.class.getName());

    /**
     * The column width table for this table. These correspond to the approximate width in pixels
     * needed to display each column, in column order.
     */
    protected static int columnWidths[] = {60, 60, 300};

    /**
     * Necessary interface to return the width of the columns.
     * @return the column widths, in column order
     */
    protected static int[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * Returns the 'number of lookup columns' for this object. Throughout LabMaster, certain tables
     * are defined as 'Extended Table Models'. This means that they are able to describe both the
     * editable columns and data that they present, as well as provide meta-data about the number
     * of columns and column names, etc. In addition, any table that has a 'key' field of some type
     * will have one or more columns in its 'complete' column set that contain the name or other
     * descriptive tag for the object pointed to by that key. The 'lookup' columns are those that
     * are returned by the 'lookup' functions (e.g., "What's its name")
     *
     * Generally, the number of lookup columns is less than or equal to the number of table columns.
     * @return the number of lookup columns in an array of objects that identifies this object
     */
    protected static int getLookupColumnCount() {
        // Lookup columns are the same as the table columns here, so this is always 3.
        return getColumnCount();
    }

    /**
     * Returns the name of the identified lookup column. Rules are the same as given in {@link #getLookupColumnCount()}
     * @param column number of identified column
     * @return the name of that column, or null if it doesn't exist
     *
     * @see #getLookupColumnCount
     */
    protected static String getLookupColumnName(int column) {
        return getColumnName(column);
    }

    /**
     * Returns the class of the identified lookup column. Rules are the same as given in {@link #getLookupColumnCount()}
     * @param column number of identified column
     * @return the class of that column
     *
     * @see #getLookupColumnCount
     */
    protected static Class getLookupColumnClass(int column) {
        return getColumnClass(column);
    }


    /** A text string describing the reason for the last failure */
    private String lastErrorMessage = null;

    public static ArrayList<Diagnosis> selectByDiagnosis(DiagnosisHeader masterDiagnosis)  {
        // Throws NullPointerException if masterDiagnosis is null; callers check that first.
        return selectByDiagnosisCode(masterDiagnosis.getDiagnosisCode());
    }

    public static ArrayList<Diagnosis> selectByDiagnosisCode(String code) {
        // Rows come back ordered by sub_code, so detail lines for one code list in a stable order.
        String sql = selectSQL + " where diagnosis_code = " + StringUtilities.quoteString(code) + " order by sub_code";
        return doSelect(sql);
    }

    public static ArrayList<Diagnosis> selectAll() {
        String sql = selectSQL + " order by diagnosis_code, sub_code";
        return doSelect(sql);
    }

    public static ArrayList<Diagnosis> selectByIDFilter(String searchFilter) {
        // Turns the filter into a prefix match: "A1" becomes "A1%", while "A1%" is only trimmed. A
        // null filter throws here.
        if (!searchFilter.trim().endsWith("%")) {
            searchFilter = searchFilter.trim() + "%";
        }

        String restriction =
                " where diagnosis_code LIKE " + StringUtilities.quoteString(searchFilter) + "\n";

        String sql = selectSQL + restriction + " order by diagnosis_code, sub_code";


        return doSelect(sql);
    }


    /**
     * Returns null, not an empty list, when nothing matches, so every caller must null-check the
     * result. Uses the shared static query object, so concurrent calls are not isolated from each
     * other.
     */
    private static ArrayList<Diagnosis> doSelect(String sql) {
        ArrayList<Diagnosis> set = new ArrayList<Diagnosis>();
        Vector dataSet;
        Vector currentRow;
        Diagnosis row;

        query.setConnection(Common.getConnection());
        query.executeQuery(sql);

        dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                currentRow = (Vector) dataSet.elementAt(i);
                row = new Diagnosis();
                // Each row vector must hold code, sub code and description in the order of
                // selectSQL.
                row.create(currentRow);
                set.add(row);
            }
        }

        if (set.size() > 0) return set;
        else return null;
    }

    /**
     * Only subCode is trimmed before quoting, so a null subCode throws while a padded code is
     * passed as is.
     */
    public static Diagnosis selectByPrimaryKey(String code, String subCode) {
        String sql = selectSQL +
              " where diagnosis_code = " + StringUtilities.quoteString(code) +
              " and sub_code = " + StringUtilities.quoteString(subCode.trim());
        Vector dataSet;
        Vector currentRow;
        Diagnosis row;


        query.setConnection(Common.getConnection());
        query.executeQuery(sql);

        dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                currentRow = (Vector) dataSet.elementAt(i);
                row = new Diagnosis();
                row.create(currentRow);
                // Only the first row is used; the primary key allows at most one match.
                return row;
            }
        }

        return null;
    }


  private String diagnosisCode = null;
  private String subCode = null;
  private String description = null;
  protected static SQLWrapper query = new SQLWrapper();
  /**
   * Always true, so select, delete and update print their SQL to standard output.
   */
  private boolean DEBUG = true;

  private static String selectSQL = "select diagnosis_code, sub_code, description from diagnosis";
  /**
   * sub_code is part of the primary key, so each (diagnosis_code, sub_code) pair must be unique.
   */
  private static String[] createTableSQL = {
  "create table diagnosis \n  " +
    "(\n" +
    "diagnosis_code char(10) not null,\n" +
    "sub_code char(10),\n" +
    "description char(60),\n" +
    "primary key (diagnosis_code,sub_code)\n  )\n"
  };
  private static String insertSQL = "insert into diagnosis" + "(diagnosis_code," +
                              "sub_code," + "description" + ") values (?,?,?)";
  private static String[] createIndexSQL = {};
  private static String defaultSortOrder = " order by diagnosis_code, sub_code" ;

  public static String getColumnName(int column) {
    // Negative column numbers are not checked and throw ArrayIndexOutOfBoundsException.
    if (column >= columnNames.length) return null;
    if (columnNames[column] != null) return columnNames[column];
    return null;
  }

  private static String[] columnNames = new String[] {
    "Diagnosis Code", "Sub Code", "Description"
  };


  private static Class columnTypes[] = new Class[] {
    String.class,
    String.class,
    String.class
  };

  /**
   * Unlike getColumnName, an out-of-range column throws instead of returning null.
   */
  public static Class getColumnClass( int column ) {
     return columnTypes[ column ];
  }

  public static int getColumnCount() {
      return columnNames.length;
  }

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

  public static String getDefaultSortOrder() {
      return defaultSortOrder;
  }

  
  public static String getTableName() {
      return "DIAGNOSIS";
  }



  public void setDiagnosisCode( String code )
  {
    diagnosisCode = code;
  }
  public String getDiagnosisCode()
  {
    // Throws NullPointerException if no code has been set, unlike the description and sub code
    // getters, which return "".
    return diagnosisCode.trim();
  }
  public void setDescription( String desc )
  {
    description = desc;
  }
  public String getDescription()
  {
    if (description == null) return "";
    return description.trim();
  }
  public void setSubCode(String code) {
      subCode = code;
  }
  public String getSubCode() {
      if (subCode == null) return "";
      return subCode.trim();
  }
  public boolean select( String code )
  {
    // Single quotes are doubled to escape them inside the SQL literal, so "O'B" becomes 'O''B'.
    // The sub code is ignored, so only the first matching row is loaded.
    String sql = "select diagnosis_code, sub_code, description from diagnosis where diagnosis_code = '" + code.trim().replace("'", "''") + "'";
    if (DEBUG)  System.out.println(sql);
    query.executeQuery(sql);
    Vector data = query.getData();
    // An empty result with non-null data would make elementAt(0) throw.
    if (data == null) return false;
    Vector row = (Vector) data.elementAt(0);
    diagnosisCode = (String) row.elementAt(0);
    subCode = (String) row.elementAt(1);
    description = (String) row.elementAt(2);


    return true;
  }
  public boolean delete()
  {
    // Both key parts are required; a null diagnosisCode or subCode throws before any SQL runs.
    String sql = "delete from diagnosis where diagnosis_code = '" + diagnosisCode.trim().replace("'", "''") + "'" +
          " and sub_code = " + "'" + subCode.trim().replace("'", "''") + "'";
    if (DEBUG)  System.out.println(sql);
    return Common.executeSQL(sql);
  }

  public void create(Vector currentRow) {
      setDiagnosisCode((String) currentRow.elementAt(0) );
      setSubCode((String) currentRow.elementAt(1) );
      setDescription((String) currentRow.elementAt(2) );
  }

  /**
   * Return the last error message generated on an operation.
   * This attribute is set during the execution of 'insert', if it fails.
   * @return the last failure's error message. Set to null if the last operation succeeded
   */
  public String getLastErrorMessage() {
      return lastErrorMessage;
  }

  /**
   * Makes sure the DiagnosisHeader parent exists first, creating it from this code and description
   * if needed, so the detail row always has a master. If the header is inserted but the detail
   * insert then fails, the header stays in place.
   */
  public boolean insert()
  {
    boolean ok;

    DiagnosisHeader dh = DiagnosisHeader.selectByPrimaryKey(diagnosisCode.trim());
    if (dh == null) {
        dh = new DiagnosisHeader();
        dh.setDiagnosisCode(diagnosisCode.trim());
        // Requires a non-null description, as the detail insert below does.
        dh.setDescription(description.trim());
        boolean OK = dh.insert();
        if (!OK) {
            lastErrorMessage =
                    "Unable to create DiagnosisHeader record with code '" +
                    diagnosisCode.trim() + "'\n" +
                    "Therefore, cannot insert dependent diagnosis.";
            return false;
        }
    }

    String sql = "insert into diagnosis(diagnosis_code,sub_code,description) " +
          "values ('" + diagnosisCode.trim().replace("'", "''") + "'," +
          "'" + subCode.trim().replace("'", "''") + "'," +
          "'" + description.trim().replace("'", "''") + "'" + ")";

    logger.debug(sql);
    ok = Common.executeSQL(sql);
    if (!ok) {
        // Assumes a failed executeSQL leaves an exception in Common; otherwise sex is null and
        // this line throws.
        SQLException sex = Common.getSQLException();
        logger.error(sex.getErrorCode() + " - " + sex.getMessage());
        lastErrorMessage =
                "Unable to create Diagnosis record with code '" +
                diagnosisCode.trim() + "'" +
                " and sub code " + "'" + subCode.trim() + "'\n" +
                sex.getMessage();
    } else {
        // Cleared on success, so a stale message from an earlier failure is never shown.
        lastErrorMessage = null;
    }
    return ok;
  }
  public boolean update()
  {
    // Only the description is updated; the key columns identify the row and stay unchanged.
    String sql = "update diagnosis set description = '" + description.trim().replace("'", "''") + "'" +
          " where diagnosis_code = " + "'" + diagnosisCode.trim().replace("'", "''") + "'" +
          " and sub_code = " + "'" + subCode.trim().replace("'", "''") + "'";

    if (DEBUG)  System.out.println(sql);
    return Common.executeSQL(sql);
  }

    /**
     * Necessary interface to return the requested column of data.
     * This method gives access to the column of data based on the
     * <b>lookup column</b> order only, as opposed to any column in the
     * record.
     * @param col the nth column counting only lookup columns
     * @return the text or description of the column
     */
    public Object getColumn(int col) {
        // Returns the raw, untrimmed field values, unlike the getters.
        if (col == 0) return diagnosisCode;
        if (col == 1) return subCode;
        if (col == 2) return description;
        return null;
    }

    /**
     * Return a copy of this object.
     * @return the new clone
     */
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; since all fields are immutable Strings, edits on the clone do not reach
        // the original.
        return super.clone();
    }

    public Object getLookupColumn(int aColumn) {
        return getColumn(aColumn);
    }

}
