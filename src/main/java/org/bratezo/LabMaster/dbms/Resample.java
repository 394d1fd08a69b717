package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Bean for storing resample details.
 * 
 * This table is used for keeping a list of flags that indicate which
 * comments force a resample when they are added to a patient result.
 * A resample is when an instrument is re-analysed for just the current test(s).
 * The next patient will have the same test(s) and will continue on that 
 * instrument. Normally the remaining tests for that patient will be put 
 * on some other instrument(s).
 * Note that a row in this table doesn't actually mean that a sample has to be resampled,
 * it is used to indicate that an instrument operator should be told to do so.
 * 
 */

public class Resample {
    private static Logger logger = Logger.getLogger(Resample.class.getName());

    private boolean isEdited;
    private boolean isNew;

    private String clinicalCommentCode;

    /**
     * Every column is shown as a string.
     */
    public static Class getColumnClass(int column) {
        // The table model has one column, the comment code, and every column index gets the same
        // class and name.
        return String.class;
    }

    static int getColumnCount() {
        return 1;
    }

    static String getColumnName(int column) {
        return "Comment Code";
    }
  
    /**
     * How to run queries for the resam_tab table.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * SQL string to select a whole table.
     */
    private static String selectSQL = "select clin_code from resam_tab";

    /**
     * SQL clause to specify default sort order - by clinical comment code.
     */

    private static String defaultSortOrder = " order by clin_code";

    /**
     * SQL string to create the Resam table.
     * 
     * @see #getCreateTableSQL()
     */

    private static String[] createTableSQL = {"create table resam_tab \n" + "  (\n" +
                                              "clin_code char(10) not null \n" +
                                              "  )\n"};

    private static String[] createIndexSQL = {"create unique index resam_ix1 on resam_tab (clin_code)"};

    /**
     * SQL string to insert a row into the Resample table.
     * 
     * @see #getInsertSQL()
     */

    private static String insertSQL = "insert into resam_tab(clin_code) values (?)";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    /**
     * Gets the SQL used to insert into the table.
     * 
     * @return parameterized SQL statement to insert into the table.
     */

    public static String getInsertSQL() {
        return insertSQL;
    }

    /**
     * Gets the SQL used to select from the table.
     * 
     * @return SQL statement to select from the table.
     */

    public static String getSelectSQL() {
        return selectSQL;
    }

    /**
     * Gets the name of the database table the class represents.
     * 
     * @return name of the database table.
     */
    public static String getTableName() {
        return "RESAM_TAB";
    }
    
    /**
     * Delete row from the resam_tab table - the row identified by the clinical comment code 
     * of the object.
     * 
     * @return true if delete worked, else false.
     */
   
    
    public boolean delete() {
        if (clinicalCommentCode != null) {
            // The code has single quotes doubled before it is quoted into the SQL, so O'B becomes
            // 'O''B'. The result is whatever Common.executeSQL returns.
            return Common.executeSQL("delete from " + getTableName() + " where clin_code = " + "'"
                                      + clinicalCommentCode.replace("'", "''") + "'");
        }
        // An object with no code has nothing to match on the table, and this case counts as a
        // successful delete.
        return true;
    }

    /**
     * Gets all the entries with full details.
     * 
     * @return a copy of all the rows found on the resam_tab table
     */

    public static ArrayList<Resample> selectAll() {
        ArrayList<Resample> items = new ArrayList<Resample>();
        query.setConnection(Common.getConnection());

        query.executeQuery(selectSQL + defaultSortOrder);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Resample row = new Resample();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Gets a row with the specified code.
     * 
     * @param code The Resample to search for.
     * @return row matching the description if it exists, else null.
     */

    public static Resample findByCommentCode(String code) {
        // Null or blank codes are logged and return null without querying, so callers get the same
        // result as for "no resample row".
        if (code == null || code.trim().isEmpty()) {
            logger.warn("Passed null/empty comment code - cannot check for resample.");
            return null;
        } else {
            String sql = selectSQL + " where clin_code = " + "'" + code.trim().replace("'", "''") + "'";
            // Unlike selectAll, this does not set the connection first. It uses whatever
            // connection the shared static query already holds.
            query.executeQuery(sql);

            Vector resultSet = query.getData();
            if (resultSet != null) {
                // clin_code has a unique index, so the first row is the only one. The loop returns
                // on it.
                for (int i = 0; i < resultSet.size(); i++) {
                    Vector row = (Vector) resultSet.elementAt(i);
                    Resample resam = new Resample();
                    resam.create(row);
                    return resam;
                }
            }
            return null;
        }
    }

    /**
     * Add an entry with the clinical comment code, using SQL similar to 
     * <pre>insert into resam_tab(clin_code) values('ABC')</pre>
     * <p>Note that before a row is inserted a clinical comment code must be set 
     * via the setClinicalCommentCode method.</p>
     * 
     * @return true if insert worked, else false.
     */
    
    public boolean insert() {
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            // A null code here is passed to the database as null and rejected by the not null
            // column, which ends in the SQLException branch.
            ps.setString(1, clinicalCommentCode);
            int affectedRows = ps.executeUpdate();
            // On an exception from executeUpdate, this close is skipped.
            ps.close();
            if (affectedRows == 1) {
                this.isNew = false;
                // we will treat this as never having been edited as the call to database
                // has made it consistent with the GUI
                isEdited = false;
                return true;
            } else {
                return false;
            }
        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }

    public Object getColumn(int aColumn) {
            return clinicalCommentCode;
    }

    public void setClinicalCommentCode(String code) {
        // A null argument throws NullPointerException. Trimming matters because lookups compare
        // against the trimmed code.
        clinicalCommentCode = code.trim();
    }

    private void create(Vector row) {
        // The value comes straight from the char(10) column and is not trimmed, so it may carry
        // trailing padding.
        this.clinicalCommentCode = (String) row.elementAt(0);
    }
    public String getClinicalCommentCode() {
        return clinicalCommentCode;
    }

    
}
