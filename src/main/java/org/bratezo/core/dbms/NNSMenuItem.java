/*
 * Maps rows of the NNSMenuItem table to objects and back, and supplies the SQL text, column names
 * and column classes that a table model needs. Static select methods run a query through one
 * shared SQLWrapper on the connection from Common. They then turn each returned row vector into an
 * item through create, whose positions follow the select column order. Each instance carries isNew
 * and isEdited flags: the Object-typed setters used by cell editing set isEdited. Then update
 * either hands off to insert for new items, returns at once for unedited ones, or writes the row
 * keyed by action_code. Failure text is left in errorMessage for the caller to show.
 */
package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

@SuppressWarnings("unchecked")
public class NNSMenuItem implements Cloneable {

    /**
     * Shared by all static select methods; each one sets the connection again before running its
     * query, so they all reuse the same wrapper and its last result.
     */
    private static Logger logger = Logger.getLogger(NNSMenuItem.class.getName());
    private static SQLWrapper query = new SQLWrapper();
    /**
     * Empty when there is nothing to report; insert, update and delete clear it on success, and
     * the exception paths and a failed delete fill it.
     */
    private String errorMessage = "";

    
    /**
     * Seven widths, one per column, in the same order as columnNames and getColumn.
     */
    public static int[] getColumnWidths(){
        // Widths are Menu Code, Action Code, Short Des., Full Desc., Class Name, Order, Access
        return new int[] { 70, 70, 70, 160, 280, 60, 60 };
    }
    
    private boolean DEBUG = true;

    /**
     * True for an item not yet stored, so update calls insert instead of an SQL update; a
     * successful insert clears it.
     */
    private boolean isNew = false;
    /**
     * Set only by the Object-typed setters, never by the String or Integer ones; when false,
     * update returns true without touching the database.
     */
    private boolean isEdited = false;

    private String menuCode;
    private String actionCode;
    private String shortDescription;
    private String fullDescription;
    private String className;
    private Integer sortOrder;
    private Integer accessLevel;

    /* Must be parallel to column names / class files! */
    private static String selectSQL = "select menu_code, action_code, short_description, "
            + "full_description, class_name, sort_order, access_level "
            + "from NNSMenuItem";
    /**
     * Only three columns; the lookup field reads the action code from position 1 of a chosen row,
     * so this order must stay as it is.
     */
    private static String lookupSQL = "select menu_code, action_code, short_description from NNSMenuItem";
    private static String defaultSortOrder = " order by menu_code, action_code";
    /**
     * action_code alone is the primary key, which is why delete, update and selectByActionCode all
     * match on it; menu_code must exist in NNSMenuHeader.
     */
    private static String[] createTableSQL = { "create table NNSMenuItem \n"
            + "  (\n"
            + "menu_code char(20) not null references NNSMenuHeader,\n"
            + "action_code char(20) not null ,\n"
            + "short_description char(60),\n"
            + "full_description char(255),\n"
            + "class_name char(255) not null ,\n"
            + "sort_order integer not null,\n"
            + "access_level integer not null,\n"
            + "primary key (action_code)\n" + "  )\n"
    };

    /**
     * Parallel to columnClasses and to the index order in getColumn: index 0 is the menu code and
     * index 6 is the access level.
     */
    private static String[] columnNames = { "Menu Code", "Action Code",
        "Short Desc.",
        "Full Desc.", "Class Name", "Order", "Access"
    };

    private static String[] lookupNames = { "Menu Code", "Action Code", "Short Desc." };

    private static Class[] columnClasses = { String.class, String.class,
        String.class, String.class, String.class, Integer.class, Integer.class
    };

    /**
     * No extra indexes are created; callers receive an empty array.
     */
    private static String[] createIndexSQL = {
    };

    /**
     * Parameter positions 1 to 7 follow this column list, and insert binds them in the same order.
     */
    private static String insertSQL = "insert into NNSMenuItem( menu_code, action_code, short_description, full_description, class_name, sort_order, access_level) values (?,?,?,?,?,?,?)";
    /**
     * action_code appears only in the where clause as parameter 7, so update never changes the
     * key; the collection allows the action code cell to be edited only on new rows.
     */
    private static String updateSQL = "update NNSMenuItem set  menu_code = ?, short_description = ?, full_description = ?, class_name = ?, sort_order = ?, access_level = ? where action_code = ?";

    public NNSMenuItem() {
        super();
    }

    static public String[] getCreateTableSQL() {
        return createTableSQL;
    }

    static public String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getInsertSQL() {
        return insertSQL;
    }

    public static String getUpdateSQL() {
        return updateSQL;
    }

    static public String getSelectSQL() {
        return selectSQL;
    }

    static public String getLookupSQL() {
        return lookupSQL;
    }

    static public String[] getLookupColumnNames() {
        return lookupNames;
    }

    static public String getTableName() {
        return "NNSMenuItem";
    }

    /**
     * Valid for indexes 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
     */
    static public Class getColumnClass(int column) {
        return columnClasses[column];
    }

    static public Class[] getColumnClasses() {
        return columnClasses;
    }

    static public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns an empty list, never null, when the wrapper has no data, ordered by menu code and
     * then action code.
     */
    static public ArrayList selectAll() {
        ArrayList<NNSMenuItem> items = new ArrayList<NNSMenuItem>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + defaultSortOrder);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                NNSMenuItem row = new NNSMenuItem();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Builds the where clause from the quoted code and returns the first row, or null when there
     * is no data or no row.
     */
    public static NNSMenuItem selectByActionCode(String code) {
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + " where action_code = "
                + StringUtilities.quoteString(code));
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                NNSMenuItem row = new NNSMenuItem();
                row.create(currentRow);
                return row;
            }
        }
        return null;
    }

    /**
     * A null level counts as 0. Example: level 2 returns only the items of that menu whose
     * access_level is 2 or less, in sort_order.
     */
    static public ArrayList<NNSMenuItem> selectByMenuCodeAndLevel(
            String menuCode, Integer level) {
        int intLevel = 0;
        if (level == null) {
            intLevel = 0;
        }
        else {
            intLevel = level.intValue();
        }
        ArrayList<NNSMenuItem> items = new ArrayList<NNSMenuItem>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + " where menu_code = "
                + StringUtilities.quoteString(menuCode)
                + " and access_level <= " + intLevel + " order by sort_order");
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                NNSMenuItem row = new NNSMenuItem();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Uses level 99999 as a bound high enough to include every access level up to that value.
     */
    static public ArrayList<NNSMenuItem> selectByMenuCode(String menuCode) {
        return NNSMenuItem.selectByMenuCodeAndLevel(menuCode, new Integer(99999));
    }

    /**
     * actionCode must be non-null; it is trimmed before matching. Only the database row goes; the
     * collection removes it from its list when this returns true.
     */
    public boolean delete() {
        String sql = "delete from " + this.getTableName() + " where action_code = " + StringUtilities.quoteString(actionCode.trim());
        boolean deleteOK = Common.executeSQL(sql);
        if (deleteOK) {
            errorMessage = "";
            return true;
        }
        else {
            errorMessage="Deletion failed, no further information available.";
            return false;
        }
    }

    /**
     * Index order matches columnNames and columnClasses; any index outside 0 to 6 gives null.
     */
    public Object getColumn(int columnIndex) {
        if (columnIndex == 0) {
            return this.getMenuCode();
        }
        else if (columnIndex == 1) {
            return this.getActionCode();
        }
        else if (columnIndex == 2) {
            return this.getShortDescription();
        }
        else if (columnIndex == 3) {
            return this.getFullDescription();
        }
        else if (columnIndex == 4) {
            return this.getClassName();
        }
        else if (columnIndex == 5) {
            return this.getSortOrder();
        }
        else if (columnIndex == 6) {
            return this.getAccessLevel();
        }
        else {
            return null;
        }

    }

    public String getMenuCode() {
        return menuCode;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setMenuCode(java.lang.String val) {
        menuCode = val;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(java.lang.String val) {
        actionCode = val;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setNew(boolean b) {
        isNew = b;
    }

    public void setShortDescription(java.lang.String val) {
        shortDescription = val;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(java.lang.String val) {
        fullDescription = val;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(java.lang.String val) {
        className = val;
    }

    /**
     * Accepts null or a String and marks the item edited; any other type returns false and leaves
     * both the field and isEdited unchanged.
     */
    public boolean setClassName(Object value) {
        if (value == null) {
            className = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            setClassName((String) value);
            isEdited = true;
            return true;
        }
        else {
            return false;
        }
    }

    public java.lang.Integer getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(java.lang.Integer val) {
        accessLevel = val;
    }

    public java.lang.Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(java.lang.Integer val) {
        sortOrder = val;
    }

    /**
     * Positions 0 to 6 follow the selectSQL column order; elements 5 and 6 must already be
     * Integer, or the cast throws ClassCastException.
     */
    public void create(Vector currentRow) {
        setMenuCode((String) currentRow.elementAt(0));
        setActionCode((String) currentRow.elementAt(1));
        setShortDescription((String) currentRow.elementAt(2));
        setFullDescription((String) currentRow.elementAt(3));
        setClassName((String) currentRow.elementAt(4));
        setSortOrder((Integer) currentRow.elementAt(5));
        setAccessLevel((Integer) currentRow.elementAt(6));
    }

    /**
     * Loads the parameter rows that share this item's action code.
     */
    public ArrayList<NNSMenuParameters> getConfigurationParameters() {
        return NNSMenuParameters.selectByActionCode(actionCode);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Shows a dialog and refuses to insert when the menu or action code is null; a null sort order
     * or access level becomes 0 so the not-null columns get a value.
     */
    public boolean insert() {
        if (menuCode == null) {
            Common.showMessage("No Menu Code", "You must enter a valid menu code.");
            return false;
        }
        if (actionCode == null) {
            Common.showMessage("No Action Code", "You must enter a valid action code.");
            return false;
        }
        if (sortOrder == null) {
            sortOrder = new Integer(0);
        }
        if (accessLevel == null) {
            accessLevel = new Integer(0);
        }
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            ps.setString(1, menuCode);
            ps.setString(2, actionCode);
            ps.setString(3, shortDescription);
            ps.setString(4, fullDescription);
            ps.setString(5, className);
            ps.setInt(6, sortOrder.intValue());
            ps.setInt(7, accessLevel.intValue());
            int affectedRows = ps.executeUpdate();
            ps.close();
            // Any count other than exactly one is a failure, but errorMessage is not changed on
            // this path.
            if (affectedRows != 1) {
                return false;
            }
            else {
                // Clearing both flags makes a later update take the early exit until a cell is
                // edited again.
                isNew = false;
                isEdited = false;
                errorMessage = "";
                return true;
            }
        }
        catch (SQLException ex) {
            errorMessage = ex.getMessage();
            logger.error(ex, ex);
            return false;
        }
    }

    /**
     * Has three paths: new items go to insert, unedited items succeed at once, and edited items
     * are rewritten by action code.
     */
    public boolean update() {
        if (isNew) {
            return insert();
        }
        else if (!isEdited) {
            return true; // It's already in database, quick exit.
        }
        else {
            try {
                PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
                ps.setString(1, menuCode);
                ps.setString(2, shortDescription);
                ps.setString(3, fullDescription);
                ps.setString(4, className);
                // Both Integers are unboxed here, so sortOrder and accessLevel must be non-null
                // when this path runs.
                ps.setInt(5, sortOrder);
                ps.setInt(6, accessLevel);
                ps.setString(7, actionCode);
                int affectedRows = ps.executeUpdate();
                ps.close();
                if (affectedRows == 1) {
                    isEdited = false;
                    errorMessage = "";
                    return true;
                }
                else {
                    // Zero or several affected rows show this dialog and fall through to return
                    // false, with isEdited still set.
                    Common.showMessage("Update Failure", "Update of row failed.");
                }
            }
            catch (SQLException ex) {
                errorMessage = ex.getMessage();
                logger.error(ex);
            }
        }
        return false;
    }

    /**
     * Shallow copy through Object.clone: every field, including both flags, is copied, and the
     * Strings and Integers are shared immutable values. The collection uses this copy to undo a
     * row's edits.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean setMenuCode(Object value) {
        if (value == null) {
            menuCode = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            setMenuCode((String) value);
            isEdited = true;
            return true;
        }
        else {
            return false;
        }
    }

    public boolean setActionCode(Object value) {
        if (value == null) {
            actionCode = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            setActionCode((String) value);
            isEdited = true;
            return true;
        }
        else {
            return false;
        }
    }

    public boolean setShortDescription(Object value) {
        if (value == null) {
            shortDescription = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            setShortDescription((String) value);
            isEdited = true;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Accepts an Integer, any other Number truncated by intValue (2.9 becomes 2), or a numeric
     * String such as "15". A String like "1a" returns false and leaves the value and isEdited
     * unchanged.
     */
    public boolean setSortOrder(Object value) {
        if (value == null) {
            sortOrder = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof Integer) {
            setSortOrder((Integer) value);
            isEdited = true;
            return true;
        }
        else if (value instanceof java.lang.Number) {
            setSortOrder(new Integer(((java.lang.Number) value).intValue()));
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            try {
                Integer trial = new Integer((String) value);
                setSortOrder(trial);
                isEdited = true;
                return true;
            }
            catch (NumberFormatException nex) {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Same conversions as setSortOrder: for example the String "3" gives 3, the Double 3.7 gives
     * 3, and the String "x" returns false.
     */
    public boolean setAccessLevel(Object value) {
        if (value == null) {
            accessLevel = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof Integer) {
            setAccessLevel((Integer) value);
            isEdited = true;
            return true;
        }
        else if (value instanceof java.lang.Number) {
            setAccessLevel(new Integer(
                    ((java.lang.Number) value).intValue()));
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            try {
                Integer trial = new Integer((String) value);
                setAccessLevel(trial);
                isEdited = true;
                return true;
            }
            catch (NumberFormatException nex) {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public boolean setFullDescription(Object value) {
        if (value == null) {
            fullDescription = null;
            isEdited = true;
            return true;
        }
        else if (value instanceof String) {
            setFullDescription((String) value);
            isEdited = true;
            return true;
        }
        else {
            return false;
        }
    }
}
