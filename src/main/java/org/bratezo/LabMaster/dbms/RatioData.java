package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Row wrapper for ratio_data: one formula row (first test op second test, compared against a
 * value) under a ratio_data_header. The key is (header_number, row_id).
 */
public class RatioData implements Cloneable {

  private static Logger logger = Logger.getLogger(RatioData.class.getName());
  protected static SQLWrapper query = new SQLWrapper();

  /**
   * Nine widths, one per entry in columnNames.
   */
  static int[] getColumnWidths() {
    return new int[]{60, 60, 60, 40, 40, 60, 40, 40, 100};
  }

  private boolean isNewRow = false;
  private boolean isEdited = false;
  private String lastErrorMessage = "";
  private Long sequenceNumber;
  private Long rowNumber;
  private String firstTestCode;
  private String firstSubType;
  private String operator;
  private String secondTestCode;
  private String secondSubType;
  private String comparator;
  private Double comparisonValue;
  /**
   * The cached key holds the key as last read or written. update uses it in the WHERE clause so
   * that editing header or row number moves the existing row instead of missing it.
   */
  private Long cachedSequenceNumber;
  private Long cachedRowNumber;
  private static String[] columnNames = {"Header Num", "Row Num", "1st Test",
    "1st S/Type", "Op.", "2nd Test", "2n S/Type", "Comp.", "Value"};
  private static Class[] columnTypes = {Long.class, Long.class, String.class,
    String.class, String.class, String.class, String.class, String.class,
    Double.class};
  private static String selectSQL =
          "select header_number,\n"
          + " row_id,\n"
          + " first_test_id,\n"
          + " first_test_subtype,\n"
          + " operator,\n"
          + " second_test_id,\n"
          + " second_test_subtype,\n"
          + " comparator,\n"
          + " comparison_value from ratio_data";
  private static String defaultSortOrder = " order by header_number, row_id";
  /**
   * Test/subtype pairs must exist in the test table and header_number in ratio_data_header, or the
   * insert fails with a foreign-key error.
   */
  private static String[] createTableSQL
          = {"create table ratio_data(header_number integer NOT NULL,"
            + "row_id integer NOT NULL,"
            + "first_test_id char(10) not null,"
            + "first_test_subtype char(10) not null,"
            + "operator char(1) not null,"
            + "second_test_id char(10) not null,"
            + "second_test_subtype char(10) not null,"
            + "comparator char(2) not null,"
            + "comparison_value numeric(10,4) not null,"
            + "primary key (header_number, row_id),"
            + "CONSTRAINT ratio_data_fk1 FOREIGN KEY (header_number) "
            + "     REFERENCES ratio_data_header (header_number) MATCH SIMPLE "
            + "     ON UPDATE NO ACTION ON DELETE NO ACTION,"
            + "CONSTRAINT ratio_data_fk2 FOREIGN KEY (first_test_id, first_test_subtype) "
            + "     REFERENCES test (test_id, sub_type) MATCH SIMPLE "
            + "     ON UPDATE NO ACTION ON DELETE NO ACTION,"
            + "CONSTRAINT ratio_data_fk3 FOREIGN KEY (second_test_id, second_test_subtype) "
            + "     REFERENCES test (test_id, sub_type) MATCH SIMPLE "
            + "     ON UPDATE NO ACTION ON DELETE NO ACTION);"
          };

  private static String insertSQL = "insert into ratio_data("
          + " header_number,\n"
          + " row_id,\n"
          + " first_test_id,\n"
          + " first_test_subtype,\n"
          + " operator,\n"
          + " second_test_id,\n"
          + " second_test_subtype,\n"
          + " comparator,\n"
          + " comparison_value\n"
          + ") values (?,?,?,?,?,?,?,?,?)";

  /**
   * header_number is not in the SET list, so a changed header number on an existing row is only
   * used in validation, not written. row_id can change.
   */
  private static String updateSQL
          = "update ratio_data set row_id = ?,\n"
          + " first_test_id = ?,\n"
          + " first_test_subtype = ?,\n"
          + " operator = ?,\n"
          + " second_test_id = ?,\n"
          + " second_test_subtype = ?,\n"
          + " comparator = ?,\n"
          + " comparison_value = ? "
          + "where header_number = ?\n"
          + " and row_id = ?";

  private static String deleteSQL
          = "delete from ratio_data "
          + " where header_number = ? and row_id = ?";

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
    return "RATIO_DATA";
  }

  private static String[] createIndexSQL = {};

  /**
   * @return the comparisonValue
   */
  public Double getComparisonValue() {
    return comparisonValue;
  }

  /**
   * @param seqNum the sequenceNumber to set
   */
  public void setSequenceNumber(Long seqNum) {
    sequenceNumber = seqNum;
  }

  public static String getColumnName(int column) {
    // Guards only the upper bound: a negative column still throws.
    if (column >= columnNames.length) {
      logger.error("getColumnName: " + column + " outside col count!");
      return "";
    }
    if (columnNames[column] != null) {
      return columnNames[column];
    }
    return "";
  }

  /**
   * *
   * Returns the defining type of a ratio_data column.
   *
   * @return class of the column.
   */
  public static Class getColumnClass(int column) {
    return columnTypes[column];
  }

  /**
   * *
   * Returns the number of columns in an ratio_data.
   *
   * @return count of columns.
   */
  public static int getColumnCount() {
    return columnNames.length;
  }

  /**
   * *
   * Returns a list of RatioData objects for a header, or null if there are none.
   *
   * @param headerNum - The header number.
   * @return A list of RatioData records
   */
  public static ArrayList<RatioData> selectAllForHeader(Long headerNum) {
    // headerNum is concatenated directly, so a null produces "= null" and matches no rows. Returns
    // null, not an empty list, when nothing matches.
    String sql = getSelectSQL() + " where header_number = " + headerNum + RatioData.defaultSortOrder;
    return doSelect(sql);
  }

  public static ArrayList<RatioData> selectAllForHeader(Integer headerNum) {
    String sql = getSelectSQL() + " where header_number = " + headerNum + RatioData.defaultSortOrder;
    return doSelect(sql);
  }

  /**
   * *
   * Creates a list of RatioData objects for all rows in the database.
   *
   * @return A list of RatioData records
   */
  public static ArrayList<RatioData> selectAll() {
    return doSelect(getSelectSQL() + RatioData.defaultSortOrder);
  }

  /**
   * *
   * Handles the processing of database record selects.
   *
   * @param SQL - The select statement to execute.
   * @return A list of data records, or null if none were found.
   */
  private static ArrayList<RatioData> doSelect(String SQL) {
    // Unlike QueryLogger, callers must null-check the result: zero rows yields null.
    ArrayList<RatioData> set = new ArrayList<>();
    logger.trace("Executing " + SQL);
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    Vector dataSet = query.getData();
    RatioData row;
    Vector currentRow;
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        currentRow = (Vector) dataSet.elementAt(i);
        row = new RatioData();
        row.create(currentRow);
        set.add(row);
      }
    }
    if (set.size() > 0) {
      return set;
    } else {
      return null;
    }

  }

  /**
   * *
   * Creates a clone of this RatioData instance.
   *
   * @return The cloned instance.
   * @throws java.lang.CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * *
   * Gets the header number of this RatioData instance.
   *
   * @return Header number
   */
  public Long getHeaderNumber() {
    return this.sequenceNumber;
  }

  /**
   * *
   * Returns the column value at column aColumn.
   *
   * @param aColumn - The column index to return.
   * @return The column value, or null for an unknown column.
   */
  protected Object getColumn(int aColumn) {
    if (aColumn == 0) {
      return sequenceNumber;
    }
    if (aColumn == 1) {
      return rowNumber;
    }
    if (aColumn == 2) {
      return firstTestCode;
    }
    if (aColumn == 3) {
      return firstSubType;
    }
    if (aColumn == 4) {
      return operator;
    }
    if (aColumn == 5) {
      return secondTestCode;
    }
    if (aColumn == 6) {
      return secondSubType;
    }
    if (aColumn == 7) {
      return comparator;
    }
    if (aColumn == 8) {
      return comparisonValue;
    }
    return null;
  }

  /**
   * *
   * Deletes this ratio row from the database.
   *
   * @return boolean success/failure indicator.
   */
  protected boolean delete() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
      // setLong unboxes, so a null key throws NullPointerException, which is not caught here.
      psql.setLong(1, sequenceNumber);
      psql.setLong(2, rowNumber);
      psql.executeUpdate();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * *
   * Determines this RatioData instance is new or not.
   *
   * @return boolean indicating new vs. not-new
   */
  public boolean isNew() {
    return isNewRow;
  }

  /**
   * Columns 0, 1 and 8 need a Number, the rest a String. A wrong type throws ClassCastException.
   */
  public boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      return setSequenceNumber((Number) value);
    }
    if (aColumn == 1) {
      return setRowNumber((Number) value);
    }
    if (aColumn == 2) {
      return setFirstTest((String) value);
    }
    if (aColumn == 3) {
      return setFirstSubType((String) value);
    }
    if (aColumn == 4) {
      return setOperator((String) value);
    }
    if (aColumn == 5) {
      return setSecondTest((String) value);
    }
    if (aColumn == 6) {
      return setSecondSubType((String) value);
    }
    if (aColumn == 7) {
      return setComparator((String) value);
    }
    if (aColumn == 8) {
      return setComparisonValue((Number) value);
    }
    return false;
  }

  void setNew(boolean b) {
    isNewRow = b;
  }

  /**
   * *
   * Sets the value to be used in the ratio.
   *
   * @param number - The value to use.
   * @return boolean indicator of success.
   */
  public boolean setComparisonValue(Number number) {
    if (number == null) {
      return false;
    }
    // Stored as double, while the column is numeric(10,4). For example, 1.23456 is rounded by the
    // database to 1.2346.
    comparisonValue = number.doubleValue();
    isEdited = true;
    return true;
  }

  /**
   * *
   * Verifies that all required data fields have values.
   *
   * @return boolean indicator of success.
   */
  private boolean validateData() {
    // Only checks for null: empty strings, an operator longer than 1 character or a comparator
    // longer than 2 characters are left for the database to reject.
    if (this.sequenceNumber == null || this.rowNumber == null
            || this.firstTestCode == null || this.firstSubType == null
            || this.operator == null || this.secondSubType == null
            || this.secondTestCode == null || this.comparator == null
            || this.comparisonValue == null) {
      lastErrorMessage = "One or more values are null; you must enter ALL values.";
      return false;
    }
    return true;
  }

  /**
   * *
   * Inserts a new ratio formula into the database.
   *
   * @return boolean success/failure indicator.
   */
  public boolean insert() {
    if (!validateData()) { // Error message already set
      return false;
    }
    PreparedStatement psql;
    try {
      psql = Common.getConnection().prepareStatement(insertSQL);
      psql.setLong(1, this.sequenceNumber);
      psql.setLong(2, this.rowNumber);
      psql.setString(3, firstTestCode);
      psql.setString(4, firstSubType);
      psql.setString(5, operator);
      psql.setString(6, secondTestCode);
      psql.setString(7, secondSubType);
      psql.setString(8, comparator);
      psql.setDouble(9, this.comparisonValue);
      // The affected-row count is not checked. After success the cached key is set so a later
      // update finds this row.
      psql.executeUpdate();
      isNewRow = false;
      isEdited = false;
      lastErrorMessage = "";
      cachedSequenceNumber = sequenceNumber;
      cachedRowNumber = rowNumber;
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      lastErrorMessage = sexx.getMessage();
      return false;
    }
  }

  /**
   * *
   * Gets the error message from the most recent attempt to insert or update the
   * database.
   *
   * @return Error message.
   */
  public String getLastErrorMessage() {
    return this.lastErrorMessage;
  }

  /**
   * @return boolean success/failure
   */
  public boolean update() {
    // A row still flagged new is inserted instead, so callers may call update for both cases.
    if (isNewRow) {
      return insert(); // inserts rather than updates.
    }
    // An unedited row is a successful no-op.
    if (!isEdited) {
      return true;
    }
    if (!validateData()) {
      return false;
    }
    try {
      PreparedStatement psql
              = Common.getConnection().prepareStatement(updateSQL);
      psql.setLong(1, this.rowNumber);
      psql.setString(2, firstTestCode);
      psql.setString(3, firstSubType);
      psql.setString(4, operator);
      psql.setString(5, secondTestCode);
      psql.setString(6, secondSubType);
      psql.setString(7, comparator);
      psql.setDouble(8, this.comparisonValue);
      // The WHERE clause uses the key captured at load, insert or the last update, which lets
      // row_id itself be changed by this update.
      psql.setLong(9, this.cachedSequenceNumber);
      psql.setLong(10, this.cachedRowNumber);
      psql.executeUpdate();
      cachedRowNumber = rowNumber;
      isEdited = false;
      lastErrorMessage = "";
      return true;
    } catch (SQLException sexx) {
      lastErrorMessage = sexx.getMessage();
      logger.error(sexx);
      return false;
    }
  }

  /**
   * Order matches selectSQL. The key cache and flags are set after the setters because each setter
   * marks the row edited.
   */
  private void create(Vector currentRow) {
    setSequenceNumber((Number) currentRow.elementAt(0));
    setRowNumber((Number) currentRow.elementAt(1));
    setFirstTest((String) currentRow.elementAt(2));
    setFirstSubType((String) currentRow.elementAt(3));
    setOperator((String) currentRow.elementAt(4));
    setSecondTest((String) currentRow.elementAt(5));
    setSecondSubType((String) currentRow.elementAt(6));
    setComparator((String) currentRow.elementAt(7));
    setComparisonValue((Number) currentRow.elementAt(8));
    // A null number in the row leaves the field null, and the cache then holds null, which makes a
    // later update throw on unboxing.
    this.cachedSequenceNumber = this.sequenceNumber;
    this.cachedRowNumber = this.rowNumber;
    this.isNewRow = false;
    isEdited = false;
  }

  /**
   * @return the firstSubType
   */
  public String getFirstSubType() {
    return firstSubType;
  }

  /**
   * @param firstSubType the firstSubType to set
   * @return false if the value is null
   */
  public boolean setFirstSubType(String firstSubType) {
    if (firstSubType != null) {
      this.firstSubType = firstSubType.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  /**
   * @return the secondSubType
   */
  public String getSecondSubType() {
    return secondSubType;
  }

  /**
   * @param secondSubType the secondSubType to set
   * @return false if the value is null
   */
  public boolean setSecondSubType(String secondSubType) {
    if (secondSubType != null) {
      this.secondSubType = secondSubType.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  /**
   * @return the firstTestCode
   */
  public String getFirstTest() {
    return firstTestCode;
  }

  /**
   * @param value the firstTestCode to set
   * @return false if the value is null
   */
  public boolean setFirstTest(String value) {
    if (value == null) {
      return false;
    }
    this.firstTestCode = value.trim();
    isEdited = true;
    return true;
  }

  /**
   * @return the secondTestCode
   */
  public String getSecondTest() {
    return secondTestCode;
  }

  /**
   * @param value the secondTestCode to set
   * @return false if the value is null
   */
  public boolean setSecondTest(String value) {
    if (value != null) {
      this.secondTestCode = value.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  /**
   * @return the operator
   */
  public String getOperator() {
    return operator;
  }

  /**
   * @param operator the operator to set
   * @return false if the value is null
   */
  public boolean setOperator(String operator) {
    if (operator != null) {
      this.operator = operator.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  /**
   * @return the comparator
   */
  public String getComparator() {
    return comparator;
  }

  /**
   * @param comparator the comparator to set
   * @return false if the value is null
   */
  public boolean setComparator(String comparator) {
    if (comparator != null) {
      this.comparator = comparator.trim();
      isEdited = true;
      return true;
    }
    return false;
  }

  private boolean setSequenceNumber(Number val) {
    if (val == null) {
      return false;
    }
    this.sequenceNumber = val.longValue();
    isEdited = true;
    return true;
  }

  public boolean setRowNumber(Number val) {
    if (val == null) {
      return false;
    }
    this.rowNumber = val.longValue();
    isEdited = true;
    return true;
  }

}
