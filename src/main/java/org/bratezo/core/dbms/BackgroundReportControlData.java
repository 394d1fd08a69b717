/*
 * Maps rows of the background report control table to objects and back. selectAll reads every row
 * through the shared SQLWrapper and builds one object per row. A table model reads and edits cells
 * by index through getColumn and setColumn: 0 class, 1 repeat, 2 start, 3 end, 4 last run. Each
 * edit marks the row as edited, and update then inserts a row flagged new, skips an unchanged one,
 * or checks it with checkData and rewrites the stored row under the class name it was loaded or
 * last saved with. A failed save returns false and leaves its reason in getLastErrorMessage.
 */
package org.bratezo.core.dbms;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of background_report_control: a background report class (an AbstractBackgroundReport
 * subclass), how often it runs, the period it reports on, and when it last ran.
 */
public class BackgroundReportControlData implements Cloneable {
    private static Logger logger = Logger.getLogger(BackgroundReportControlData.class.getName());

    /**
     * One wrapper shared by every instance; selectAll points it at the current connection before
     * each query and reads its data straight after running it.
     */
    protected static SQLWrapper query = new SQLWrapper();
    /**
     * A new row makes update insert instead of update, and a clear edited flag lets update skip
     * the database.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;
    private String lastErrorMessage = "";

    private String className = null;
    /**
     * The class name as last read or written, which update uses to find the stored row, so a
     * renamed class replaces its old row instead of adding one: a row loaded as "A" and renamed
     * "B" is saved by setting class_name to 'B' where class_name is 'A'.
     */
    private String originalClassName = null;
    private Integer repeatFrequencyInDays = null;
    private Integer startPointInDays = null;
    private Integer endPointInDays = null;
    private Date lastExecutionDate = null;

    /**
     * Column order here is the index used by getColumn, setColumn, columnTypes and
     * getColumnWidths.
     */
    private static String[] columnNames = {"Report Class", "Repeat (Days)", "Start (Days Before)",
        "End (Days After)", "Last Run"};
    private static Class[] columnTypes = {String.class, Integer.class, Integer.class, Integer.class,
        Date.class};

    /**
     * The selected columns come back in the positions that create reads, 0 to 4.
     */
    private static String selectSQL = "select class_name, repeat_frequency, start_point, end_point, "
        + "last_execution_date from background_report_control";
    private static String defaultSortOrder = " order by class_name";

    private static String[] createTableSQL = {
        "create table background_report_control \n"
        + "  (\n"
        + "class_name char(120) not null ,\n"
        + "repeat_frequency integer not null ,\n"
        + "start_point integer,\n"
        + "end_point integer,\n"
        + "last_execution_date date,\n"
        + "primary key (class_name)\n"
        + "  )\n"};
    private static String[] createIndexSQL = {};

    private static String insertSQL = "insert into background_report_control(class_name, repeat_frequency, "
        + "start_point, end_point, last_execution_date) values (?,?,?,?,?)";
    /**
     * The class name is bound twice: parameter 5 is the new value and parameter 6 is the key
     * searched for, so the key itself can change.
     */
    private static String updateSQL = "update background_report_control set repeat_frequency = ?, "
        + "start_point = ?, end_point = ?, last_execution_date = ?, class_name = ? where class_name = ?";
    private static String deleteSQL = "delete from background_report_control where class_name = ?";

    public static String getColumnName(int column) {
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    public static int[] getColumnWidths() {
        return new int[] {250, 80, 80, 80, 90};
    }

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "background_report_control";
    }

    /**
     * Gives an empty list when the query returns no data; each row goes through create, so loaded
     * rows start neither new nor edited.
     */
    public static ArrayList<BackgroundReportControlData> selectAll() {
        ArrayList<BackgroundReportControlData> items = new ArrayList<BackgroundReportControlData>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + defaultSortOrder);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                BackgroundReportControlData row = new BackgroundReportControlData();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Cell values are converted with toInteger and toDate, so numbers may arrive either as numbers
     * or as text.
     */
    private void create(Vector currentRow) {
        setClassName((String) currentRow.elementAt(0));
        repeatFrequencyInDays = toInteger(currentRow.elementAt(1));
        startPointInDays = toInteger(currentRow.elementAt(2));
        endPointInDays = toInteger(currentRow.elementAt(3));
        setLastExecutionDate(toDate(currentRow.elementAt(4)));
        // setClassName and setLastExecutionDate mark the row edited, so the key and both flags are
        // reset only after every field is filled.
        originalClassName = className;
        isNewRow = false;
        isEdited = false;
    }

    /**
     * Accepts a number, or text holding a whole number; anything else gives null.
     */
    private static Integer toInteger(Object value) {
        // Any Number is cut to an int, so 7.9 becomes 7.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                // Trimmed first, so " 14 " gives 14; empty or non-numeric text gives null.
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        return null;
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) return (Date) value;
        // A Timestamp or other java.util.Date becomes a java.sql.Date with the same millisecond
        // time.
        if (value instanceof java.util.Date) return new Date(((java.util.Date) value).getTime());
        return null;
    }

    public String getClassName() {
        return className;
    }

    public boolean setClassName(String name) {
        // A null name stays null and is refused later by checkData; the result is always true, so
        // setColumn can return it directly.
        className = (name == null) ? null : name.trim();
        isEdited = true;
        return true;
    }

    public Integer getRepeatFrequencyInDays() {
        return repeatFrequencyInDays;
    }

    public Integer getStartPointInDays() {
        return startPointInDays;
    }

    public Integer getEndPointInDays() {
        return endPointInDays;
    }

    public Date getLastExecutionDate() {
        return lastExecutionDate;
    }

    public void setLastExecutionDate(Date d) {
        lastExecutionDate = d;
        isEdited = true;
    }

    public boolean isNew() {
        return isNewRow;
    }

    protected void setNew(boolean b) {
        isNewRow = b;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * An index outside 0 to 4 gives null.
     */
    public Object getColumn(int col) {
        if (col == 0) return className;
        if (col == 1) return repeatFrequencyInDays;
        if (col == 2) return startPointInDays;
        if (col == 3) return endPointInDays;
        if (col == 4) return lastExecutionDate;
        return null;
    }

    /**
     * Number columns take a number or its text; a value that is neither is refused.
     */
    public boolean setColumn(int col, Object val) {
        // A null name is accepted here and refused at save time; a value that is not a String is
        // refused at once.
        if (col == 0) {
            if (val != null && !(val instanceof String)) return false;
            return setClassName((String) val);
        }
        // A null value clears the date; a value that toDate cannot convert is refused and leaves
        // the date as it was.
        if (col == 4) {
            if (val != null && toDate(val) == null) return false;
            setLastExecutionDate(toDate(val));
            return true;
        }
        // For columns 1 to 3, null clears the value, "30" sets 30, and "abc" is refused with
        // nothing changed; any other index also returns false without marking the row edited.
        Integer days = toInteger(val);
        if (val != null && days == null) return false;
        if (col == 1) repeatFrequencyInDays = days;
        else if (col == 2) startPointInDays = days;
        else if (col == 3) endPointInDays = days;
        else return false;
        isEdited = true;
        return true;
    }

    /**
     * Runs before every insert and update; the limits follow the table, where class_name is
     * char(120) not null and repeat_frequency is not null. A frequency of zero passes, and start
     * and end points may be null or negative.
     */
    private boolean checkData() {
        if (className == null || className.isEmpty()) {
            lastErrorMessage = "A blank report class name is not permitted.";
            return false;
        }
        if (className.length() > 120) {
            lastErrorMessage = "Report class names must be no more than 120 characters in length.";
            return false;
        }
        if (repeatFrequencyInDays == null || repeatFrequencyInDays < 0) {
            lastErrorMessage = "The repeat frequency must be zero or more days.";
            return false;
        }
        return true;
    }

    /**
     * Writes SQL NULL for a missing value, so the nullable start and end columns can stay empty.
     */
    private static void setInteger(PreparedStatement psql, int index, Integer value) throws SQLException {
        if (value == null) psql.setNull(index, Types.INTEGER);
        else psql.setInt(index, value);
    }

    /**
     * On failure the flags stay as they were, so the row is still new and a later update tries the
     * insert again; on success the key is recorded so later updates can find the row.
     */
    public boolean insert() {
        if (!checkData()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setString(1, className);
            setInteger(psql, 2, repeatFrequencyInDays);
            setInteger(psql, 3, startPointInDays);
            setInteger(psql, 4, endPointInDays);
            psql.setDate(5, lastExecutionDate);
            psql.executeUpdate();
            psql.close();
            originalClassName = className;
            isNewRow = false;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * New rows are inserted; existing rows with no edits count as saved.
     */
    public boolean update() {
        // A row that is new and edited goes through insert, which runs its own checks.
        if (isNewRow) return insert();
        if (!isEdited) return true;
        if (!checkData()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            setInteger(psql, 1, repeatFrequencyInDays);
            setInteger(psql, 2, startPointInDays);
            setInteger(psql, 3, endPointInDays);
            psql.setDate(4, lastExecutionDate);
            psql.setString(5, className);
            // Falls back to the current name when the row was never loaded or inserted.
            psql.setString(6, originalClassName != null ? originalClassName : className);
            psql.executeUpdate();
            psql.close();
            originalClassName = className;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * The row is matched on the current class name. No checks are made, and the new flag is
     * cleared so a later update does not insert it again.
     */
    public boolean delete() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setString(1, className);
            psql.executeUpdate();
            psql.close();
            isNewRow = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * A shallow copy: the copy shares the same Date object as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
