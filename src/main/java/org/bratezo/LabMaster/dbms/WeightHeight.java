/*
 * Maps one row of the weight_height table, keyed by sex and height, to a bean holding median, low
 * and high reference weights, and supplies the SQL to create, read, insert, update and delete such
 * rows. Reads go through doSelect, which runs a query on the shared static SQLWrapper and builds
 * each bean with create, converting the numeric columns to Double through the setters. Writes each
 * prepare a statement on Common's connection and bind the bean's fields, with sex and height used
 * as the key in the where clause of update and delete. Column-indexed access through getColumn,
 * setColumn and the static column metadata lets a table model show and edit rows by index.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Median, low and high reference weights for a given sex and height.
 */
public class WeightHeight implements Cloneable {

    private static Logger logger = Logger.getLogger(WeightHeight.class.getName());
    /**
     * Shared by every select in this class; doSelect sets its connection before each query and
     * reads the rows back with getData straight after running it.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private String sex;
    private Double height;
    private Double medianWeight;
    private Double lowSDWeight;
    private Double highSDWeight;

    /**
     * Header names in the same index order as getColumn and setColumn, 0 for sex through 4 for the
     * high weight; getColumnCount takes its count from this array.
     */
    private static String[] columnNames = {"Sex",
        "Height",
        "Median Weight",
        "Low SD Weight",
        "High SD Weight"};
    private static Class[] columnTypes = {String.class,
        Double.class,
        Double.class,
        Double.class,
        Double.class};
    private static String selectSQL = "select "
            + "sex,"
            + " height,"
            + " median_weight,"
            + " low_sd_weight,"
            + " high_sd_weight from weight_height";
    /**
     * Every column is declared not null, so all five bean fields must hold values before insert
     * can store a row.
     */
    private static String[] createTableSQL = {"create table weight_height \n" +
"  (\n" +
"sex char(1) not null ,\n" +
"height decimal(10,3) not null ,\n" +
"median_weight decimal(10,3) not null ,\n" +
"low_sd_weight decimal(10,3) not null ,\n" +
"high_sd_weight decimal(10,3) not null \n" +
"  )\n" +
""};
    /**
     * The unique index makes the sex and height pair the row key that update and delete match on;
     * inserting a pair that already exists raises an SQLException, so insert returns false.
     */
    private static String[] createIndexSQL = {"create unique index wt_ht_pk on weight_height(sex,height)"};
    private static String insertSQL = "insert into weight_height( "
            + "sex, "
            + "height, "
            + "median_weight, "
            + "low_sd_weight, "
            + "high_sd_weight) "
            + "values (?,?,?,?,?)";
    /**
     * Only the three weights are set; sex and height only identify the row, so an update cannot
     * change them.
     */
    private static String updateSQL = "update weight_height set "
            + " median_weight = ?,"
            + " low_sd_weight = ?,"
            + " high_sd_weight = ? "
            + "where sex = ? and height = ?";
    private static String deleteSQL = "delete from weight_height "
            + " where sex = ? and height = ?";
    private static String defaultSortOrder = " order by sex,height\n";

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
        return "WEIGHT_HEIGHT";
    }

    public static String getDefaultSortOrder() {
        return defaultSortOrder;
    }

    /**
     * Select all the weight and height entries.
     *
     * @return ArrayList containing all of the data.
     */
    public static ArrayList<WeightHeight> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Select all the weight and height entries for a given sex.
     *
     * @param code Sex code.
     *
     * @return ArrayList containing all of the data.
     */
    public static ArrayList<WeightHeight> selectBySex(String code) {
        // Single quotes are doubled so the code stays inside the literal, e.g. a code O'x becomes
        // 'O''x'; the code is trimmed first, so a null code throws NullPointerException.
        String sql = selectSQL
                + " where sex = "
                + "'"
                + code.trim().replace("'", "''")
                + "'\n" + defaultSortOrder;
        return doSelect(sql);
    }

    /**
     * Returns null rather than an empty list when nothing matched or getData gave null, so callers
     * must check for null before using the result.
     */
    private static ArrayList<WeightHeight> doSelect(String SQL) {
        ArrayList<WeightHeight> set = new ArrayList<WeightHeight>();
        logger.debug("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                WeightHeight row = new WeightHeight();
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
     * Element order follows the column order in selectSQL; numeric columns may arrive as any
     * Number subclass, and the setters turn each into a Double.
     */
    private void create(Vector currentRow) {
        setSex((String) currentRow.elementAt(0));
        setHeight((Number) currentRow.elementAt(1));
        setMedianWeight((Number) currentRow.elementAt(2));
        setLowSDWeight((Number) currentRow.elementAt(3));
        setHighSDWeight((Number) currentRow.elementAt(4));
    }

    /**
     *
     * @return Returns the sex, trimmed.
     */
    public String getSex() {
        // Throws NullPointerException if sex was never set.
        return sex.trim();
    }

    /**
     *
     * @param val Sets the sex and trims white-space.
     */
    public void setSex(String val) {
        // val must not be null, since it is trimmed before being stored.
        this.sex = val.trim();
    }

    /**
     *
     * @return Returns the median weight.
     * @see WeightHeight#getLowSDWeight() getLowSDWeight()
     */
    public Double getMedianWeight() {
        return medianWeight;
    }

    /**
     *
     * @param val The median weight.
     */
    public void setMedianWeight(Number val) {
        // Like the other Number setters here, a null val throws NullPointerException, and the
        // stored value is the Double from doubleValue.
        this.medianWeight = val.doubleValue();
    }

    /**
     *
     * @return Returns the low weight.
     */
    public Double getLowSDWeight() {
        return lowSDWeight;
    }

    /**
     *
     * @param val The low weight.
     */
    public void setLowSDWeight(Number val) {
        this.lowSDWeight = val.doubleValue();
    }

    /**
     *
     * @return Returns the high weight.
     */
    public Double getHighSDWeight() {
        return highSDWeight;
    }

    /**
     *
     * @param val The high weight.
     */
    public void setHighSDWeight(Number val) {
        this.highSDWeight = val.doubleValue();
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Number val) {
        this.height = val.doubleValue();
    }

    /**
     * Each Double field is unboxed for setDouble, so a field still null throws
     * NullPointerException, which is not caught here; only an SQLException is logged and turned
     * into false.
     */
    public boolean insert() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setString(1, sex);
            psql.setDouble(2, height);
            psql.setDouble(3, medianWeight);
            psql.setDouble(4, lowSDWeight);
            psql.setDouble(5, highSDWeight);
            // The affected row count is not checked, so true means only that no SQLException was
            // thrown.
            psql.executeUpdate();
        } catch (SQLException sexx) {
            logger.error(sexx);
            return false;
        }
        return true;
    }

    public boolean update() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setDouble(1, medianWeight);
            psql.setDouble(2, lowSDWeight);
            psql.setDouble(3, highSDWeight);
            psql.setString(4, sex);
            psql.setDouble(5, height);
            // As in insert, true means only that no SQLException was thrown; an update whose sex
            // and height match no row still returns true.
            psql.executeUpdate();
        } catch (SQLException sexx) {
            logger.error(sexx);
            return false;
        }
        return true;
    }

    public boolean delete() {
        try {
            // Removes the row whose sex and height equal this bean's; as with update, a match on
            // no row still returns true.
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setString(1, sex);
            psql.setDouble(2, height);
            psql.executeUpdate();
        } catch (SQLException sexx) {
            logger.error(sexx);
            return false;
        }
        return true;
    }

    protected Object getColumn(int aColumn) {
        if (aColumn == 0) {
            return sex;
        } else if (aColumn == 1) {
            return height;
        } else if (aColumn == 2) {
            return medianWeight;
        } else if (aColumn == 3) {
            return lowSDWeight;
        } else if (aColumn == 4) {
            return highSDWeight;
        }
        return null;
    }

    /**
     * Rejects null for every column, and any value of the wrong type, by returning false without
     * changing the field; numbers are held as Double, e.g. an Integer 150 becomes 150.0. Sex is
     * stored as given, without the trim setSex applies.
     */
    protected boolean setColumn(int aColumn, Object value) {
        if (value == null) {
            logger.error("Null values are not permitted.");
            return false;
        }
        if (aColumn == 0) {
            if (value instanceof String) {
                sex = (String) value;
                return true;
            }
        } else if (aColumn == 1) {
            if (value instanceof Number) {
                height = ((Number) value).doubleValue();
                return true;
            }
        } else if (aColumn == 2) {
            if (value instanceof Number) {
                medianWeight = ((Number) value).doubleValue();
                return true;
            }
        } else if (aColumn == 3) {
            if (value instanceof Number) {
                lowSDWeight = ((Number) value).doubleValue();
                return true;
            }
        } else if (aColumn == 4) {
            if (value instanceof Number) {
                highSDWeight = ((Number) value).doubleValue();
                return true;
            }
        }
        return false;
    }

    void setNew(boolean b) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Object.clone gives a shallow copy; the fields are String and Double, both immutable, so the
     * copy shares no changeable state with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * An index past the end is logged and gives an empty string instead of null; a negative index
     * is not checked and throws ArrayIndexOutOfBoundsException.
     */
    public static String getColumnName(int column) {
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
     * No bounds check, so an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }
}
