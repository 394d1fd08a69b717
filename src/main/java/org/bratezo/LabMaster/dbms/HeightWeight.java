/*
 * Holds one row of the height_weight reference table: median, low and high SD height and weight,
 * keyed by sex and age in months. The static part holds column metadata and SQL. doSelect runs a
 * query through one SQLWrapper shared by all instances and builds an object per row with create.
 * Each instance writes itself with insert, update or delete through prepared statements on the
 * main connection. getColumn and setColumn map column numbers 0 to 7 to the fields in the order of
 * columnNames, which is also the order of selectSQL.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class HeightWeight implements Cloneable {
  private static Logger logger = Logger.getLogger(HeightWeight.class.getName());
  /**
   * Static and shared by every caller of doSelect.
   */
  protected static SQLWrapper query = new SQLWrapper();
  private String sex;
  private Integer ageInMonths;
  private Double medianHeight;
  private Double lowSDHeight;
  private Double highSDHeight;
  private Double medianWeight;
  private Double lowSDWeight;
  private Double highSDWeight;
  /**
   * Index order must match columnTypes, getColumn, setColumn and the select list read by create.
   */
  private static String[] columnNames = {

      "Sex", "Age (Months)", "Median Height", "Low SD Height", "High SD Height",
      "Median Weight", "Low SD Weight", "High SD Weight"
  };
  private static Class[] columnTypes = {
      String.class, Integer.class, Double.class, Double.class, Double.class,
      Double.class, Double.class, Double.class
  };

  private static String selectSQL = "select sex,\n" +
      " age_months,\n" +
      " median_height,\n" +
      " low_sd_height,\n" +
      " high_sd_height,\n" +
      " median_weight,\n" +
      " low_sd_weight,\n" +
      " high_sd_weight \n" +
      " from height_weight\n";

  private static String defaultSortOrder = " order by sex,age_months\n";

  private static String[] createTableSQL = {
      "create table height_weight \n  (\n" +
      "sex char(1) not null ,\n" +
      "age_months integer not null ,\n" +
      "median_height decimal(10,3) not null ,\n" +
      "low_sd_height decimal(10,3) not null ,\n" +
      "high_sd_height decimal(10,3) not null ,\n" +
      "median_weight decimal(10,3) not null ,\n" +
      "low_sd_weight decimal(10,3) not null ,\n" +
      "high_sd_weight decimal(10,3) not null, \n primary key(sex, age_months) \n" +
      "  )\n"
  };

  private static String insertSQL = "insert into height_weight(sex,\n" +
      "age_months,\n" +
      "median_height,\n" +
      "low_sd_height,\n" +
      "high_sd_height,\n" +
      "median_weight,\n" +
      "low_sd_weight,\n" +
      "high_sd_weight \n" +
      ") values (?,?,?,?,?,?,?,?)";

  /**
   * The six measures are bound first and the key parameters sex and age_months last (7 and 8),
   * matching update(). The key cannot be changed this way; a new sex or age needs delete and
   * insert.
   */
  private static String updateSQL = "update height_weight set median_height = ?,\n" +
      "low_sd_height = ?,\n" +
      "high_sd_height = ?,\n" +
      "median_weight = ?,\n" +
      "low_sd_weight = ?,\n" +
      "high_sd_weight = ? \n" +
      " where sex = ? and age_months = ?\n";

  private static String deleteSQL = "delete from height_weight  where sex = ? and age_months = ?\n";

  private static String[] createIndexSQL = {

      "create unique index ht_wt_pk on height_weight(sex,age_months)"
  };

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
    return "HEIGHT_WEIGHT";
  }

  public static String getDefaultSortOrder() {
    return defaultSortOrder;
  }

  /**
   * Rows are sorted by sex, then age. Returns null rather than an empty list when no rows are
   * found.
   */
  public static ArrayList<HeightWeight> selectAll() {
    return doSelect(selectSQL + defaultSortOrder);
  }

  /**
   * Trims the code and doubles any single quote before building the literal, so " M " becomes 'M'.
   */
  public static ArrayList<HeightWeight> selectBySex(String code) {
    String sql =
        selectSQL + " where sex = " + "'" + code.trim().replace("'", "''") + "'\n" + defaultSortOrder;
    return doSelect(sql);
  }

  /**
   * Returns null when the wrapper gives no data or no rows, so callers must check for null rather
   * than for an empty list.
   */
  private static ArrayList<HeightWeight> doSelect(String SQL) {
    ArrayList<HeightWeight> set = new ArrayList<HeightWeight>();
    Vector dataSet;
    logger.debug("Executing " + SQL);
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        HeightWeight row = new HeightWeight();
        row.create(currentRow);
        set.add(row);
      }
    }
    if (set.size() > 0) {
      return set;
    }
    return null;
  }

  
  /**
   * Column numbers follow columnNames; any number outside 0 to 7 gives null.
   */
  protected Object getColumn(int aColumn) {
    if (aColumn == 0) {
      return sex;
    }
    else if (aColumn == 1) {
      return ageInMonths;
    }
    else if (aColumn == 2) {
      return medianHeight;
    }
    else if (aColumn == 3) {
      return lowSDHeight;
    }
    else if (aColumn == 4) {
      return highSDHeight;
    }
    else if (aColumn == 5) {
      return medianWeight;
    }
    else if (aColumn == 6) {
      return lowSDWeight;
    }
    else if (aColumn == 7) {
      return highSDWeight;
    }
    return null;
  }

  
  /**
   * Rejects null for every column. A value of the wrong type, or a column outside 0 to 7, returns
   * false and changes nothing. Sex is stored as given here, without the trimming setSex applies.
   */
  protected boolean setColumn(int aColumn, Object value) {
    if (value == null) {
      logger.error("Null values are not permitted.");
      return false;
    }
    if (aColumn == 0) {
      if (value instanceof String) {
        sex = (String)value;
        return true;
      }
    }
    else if (aColumn == 1) {
      // intValue truncates, so a Double 30.9 becomes an age of 30.
      if (value instanceof Number) {
        ageInMonths = ((Number)value).intValue();
        return true;
      }
    }
    else if (aColumn == 2) {
      if (value instanceof Number) {
        medianHeight = ((Number)value).doubleValue();
        return true;
      }
    }
    else if (aColumn == 3) {
      if (value instanceof Number) {
        lowSDHeight = ((Number)value).doubleValue();
        return true;
      }
    }
    else if (aColumn == 4) {
      if (value instanceof Number) {
        highSDHeight = ((Number)value).doubleValue();
        return true;
      }
    }
    else if (aColumn == 5) {
      if (value instanceof Number) {
        medianWeight = ((Number)value).doubleValue();
        return true;
      }
    }
    else if (aColumn == 6) {
      if (value instanceof Number) {
        lowSDWeight = ((Number)value).doubleValue();
        return true;
      }
    }
    else if (aColumn == 7) {
      if (value instanceof Number) {
        highSDWeight = ((Number)value).doubleValue();
        return true;
      }
    }
    return false;
  }

  void setNew(boolean b) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * The element order follows selectSQL. Each value is converted through its setter, so a Long age
   * or a BigDecimal measure is accepted.
   */
  private void create(Vector currentRow) {
    setSex((String)currentRow.elementAt(0));
    setAgeInMonths((Number)currentRow.elementAt(1));
    setMedianHeight((Number)currentRow.elementAt(2));
    setLowSDHeight((Number)currentRow.elementAt(3));
    setHighSDHeight((Number)currentRow.elementAt(4));
    setMedianWeight((Number)currentRow.elementAt(5));
    setLowSDWeight((Number)currentRow.elementAt(6));
    setHighSDWeight((Number)currentRow.elementAt(7));
  }

  /**
   * Every field must be set before calling, because setInt and setDouble unbox them. Returns true
   * whenever no SQLException occurs, without checking the row count.
   */
  public boolean insert() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
      psql.setString(1, this.sex);
      psql.setInt(2, this.ageInMonths);
      psql.setDouble(3, this.medianHeight);
      psql.setDouble(4, this.lowSDHeight);
      psql.setDouble(5, this.highSDHeight);
      psql.setDouble(6, this.medianWeight);
      psql.setDouble(7, this.lowSDWeight);
      psql.setDouble(8, this.highSDWeight);
      psql.executeUpdate();
      return true;
    }
    catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * Finds the row by the current sex and age, so an object whose key fields were changed will not
   * match its old row.
   */
  public boolean update() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);

      psql.setDouble(1, this.medianHeight);
      psql.setDouble(2, this.lowSDHeight);
      psql.setDouble(3, this.highSDHeight);
      psql.setDouble(4, this.medianWeight);
      psql.setDouble(5, this.lowSDWeight);
      psql.setDouble(6, this.highSDWeight);

      psql.setString(7, this.sex);
      psql.setInt(8, this.ageInMonths);

      psql.executeUpdate();
      return true;
    }
    catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * Returns true whenever no SQLException occurs, even if no row matched the key.
   */
  public boolean delete() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
      psql.setString(1, this.sex);
      psql.setInt(2, this.ageInMonths);
      psql.executeUpdate();
      return true;
    }
    catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * Method getAgeInMonths
   *
   *
   * @return the ageInMonths property as an Integer
   *
   */
  public Integer getAgeInMonths() {
    return ageInMonths;
  }

  /**
   * Method setAgeInMonths
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setAgeInMonths(Number val) {
    ageInMonths = val.intValue();
  }

  /**
   * Method getHighSDHeight
   *
   *
   * @return the property as a Double
   *
   */
  public Double getHighSDHeight() {
    return highSDHeight;
  }

  /**
   * Method setHighSDHeight
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setHighSDHeight(Number val) {
    highSDHeight = val.doubleValue();
  }

  /**
   * Method getHighSDWeight
   *
   *
   * @return the property as a Double
   *
   */
  public Double getHighSDWeight() {
    return highSDWeight;
  }

  /**
   * Method setHighSDWeight
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setHighSDWeight(Number val) {
    highSDWeight = val.doubleValue();
  }

  /**
   * Method getLowSDHeight
   *
   *
   * @return the property as a Double
   *
   */
  public Double getLowSDHeight() {
    return lowSDHeight;
  }

  /**
   * Method setLowSDHeight
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setLowSDHeight(Number val) {
    lowSDHeight = val.doubleValue();
  }

  /**
   * Method getLowSDWeight
   *
   *
   * @return the property as a Double
   *
   */
  public Double getLowSDWeight() {
    return lowSDWeight;
  }

  /**
   * Method setLowSDWeight
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setLowSDWeight(Number val) {
    lowSDWeight = val.doubleValue();
  }

  /**
   * Method getMedianHeight
   *
   *
   * @return the property as a Double
   *
   */
  public Double getMedianHeight() {
    return medianHeight;
  }

  /**
   * Method setMedianHeight
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setMedianHeight(Number val) {
    medianHeight = val.doubleValue();
  }

  /**
   * Method getMedianWeight
   *
   *
   * @return the property as a Double
   *
   */
  public Double getMedianWeight() {
    return medianWeight;
  }

  /**
   * Method setMedianWeight
   *
   *
   * @param val possibly a Number, if bad data, will generate exception
   *
   */
  public void setMedianWeight(Number val) {
    medianWeight = val.doubleValue();
  }

  /**
   * Method getSex
   *
   *
   * @return the String property as a String
   *
   */
  public String getSex() {
    // Trimming strips any padding the char(1) column may add when the value is read back.
    return sex.trim();
  }

  /**
   * Method setSex
   *
   *
   * @param val possibly a String, if bad data, will generate exception
   *
   */
  public void setSex(String val) {
    sex = val.trim();
  }

  /**
   * An index past the last column is logged and gives an empty name instead of an exception.
   */
  public static String getColumnName(int column) {
    if (column >= columnNames.length) {
      logger.error("getColumnName: " + column + " outside col count!");
      return "";
    }
    if (columnNames[column] != null) {
      return columnNames[column];
    }
    else {
      return "";
    }
  }

  /**
   * Unlike getColumnName, this lookup has no bounds check.
   */
  public static Class getColumnClass(int column) {
    return columnTypes[column];
  }

  public static int getColumnCount() {
    return columnNames.length;
  }

  /**
   * A field-by-field copy. The boxed numbers and the String are shared with the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
