/*
 * Maps one row of the grp_name table, a group code with its description, to an object and back.
 * The static methods hold the column metadata and SQL text. They read rows through one SQLWrapper
 * shared by every instance and build each object with create. The instance methods write a single
 * row, choosing insert or update from the isNew and isEdited flags. Inserts and updates that
 * succeed on the main connection are repeated on a mirror connection when mirroring is enabled.
 * delete, doInsert and doUpdate leave a reason in errorMessage for callers to read after a false
 * return.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class GroupName implements Cloneable
{
    /**
     * True for a row that is not yet in the table, so update() inserts it instead. Cleared by a
     * successful insert or update.
     */
    private boolean isNew = false;
    private static Logger logger = Logger.getLogger(GroupName.class.getName());
    /**
     * Reason for the last failed write. Reset to the empty string after a success.
     */
    private String errorMessage = "";

    public static int[] getColumnWidths() {
        return new int[] { 60, 230 };
    }

    public static String getDefaultSortOrder()
    {
            return " order by group_code";
    }

    public static Class getColumnClass(int column)
    {
        return columnClasses[column];
    }

    public static int getColumnCount()
    {
        return columnNames.length;
    }

    public static String getColumnName(int column)
    {
        return columnNames[column];
    }

    /**
     * Set by every setter and cleared after loading or a successful write. While it is false,
     * update() returns true without touching the database.
     */
    private boolean isEdited =false ;

    /**
     * Static, so selectByID and selectAll on any instance share one wrapper and its connection
     * setting.
     */
    protected static SQLWrapper query  = new SQLWrapper();

    private boolean DEBUG = true;

    private String groupCode;

    private String groupInfo;

    /**
     * Parallel to columnClasses. Index 0 is the code and index 1 the description, matching the
     * numbers getColumn uses.
     */
    private static String[] columnNames =
    {
            "Group Code",
            "Description"
    };
    private static Class[] columnClasses =
    {
            String.class,
            String.class
    };
    private static String selectSQL
            = "select group_code, group_info from grp_name";
    private static String[] createTableSQL =
    {
"create table grp_name \n" +
"  (\n" +
"group_code char(10) not null ,\n" +
"group_info char(50)\n" +
"  )\n",
    };
    private static String insertSQL
            = "insert into grp_name( group_code, group_info) values (?,?)";
    private static String[] createIndexSQL =
    {
"create unique index ix126_1 on grp_name (group_code)"
    };

    public static String[] getCreateTableSQL()
    {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL()
    {
        return createIndexSQL;
    }

    public static String getInsertSQL()
    {
        return insertSQL;
    }

    /**
     * The description is bound as parameter 1 and the code as parameter 2, the order doUpdate
     * follows. The code in the where clause is the key, so this statement cannot change it.
     */
    public static String getUpdateSQL()
    {
        return "update " + getTableName() + " set group_info = ?" +
                " where group_code = ?";
    }

    public static String getSelectSQL()
    {
        return selectSQL;
    }

    public static String getTableName()
    {
        return "GRP_NAME";
    }

    /**
     * Trims the id and doubles each single quote so it forms a valid SQL literal: " O'B " becomes
     * 'O''B'. Returns an object for the first result row only, or null when nothing matched or the
     * wrapper returned no data.
     */
    public static GroupName selectByID(String id)
    {
        String sql = selectSQL + " where group_code = '" + id.trim().replace("'", "''") + "'";
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null)
        {
            int i = 0;
            if (i < dataSet.size())
            {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                GroupName row = new GroupName();
                row.create(currentRow);
                return row;
            }
        }
        return null;
    }

    /**
     * Removes the dependent test set rows first, then this group's row. If the first step fails,
     * the group row is not touched.
     */
    public boolean delete()
    {
        boolean ok = TestSet.deleteByGroupID(getGroupCode());
        if (ok)
        {
            String sql = "delete from " + getTableName() + " where group_code = " + "'"
                    + String.valueOf(getGroupCode()).replace("'", "''") + "'";
            logger.debug(sql);
            boolean deleteOK = Common.executeSQL(sql);
            if (deleteOK)
            {
                errorMessage = "";
                return true;
            }
            else
            {
                errorMessage = "Deletion of row failed, no further information available.";
                return false;
            }
        }
        else
        {
            errorMessage = "Deletion of dependent data in the test set table failed, cannot delete row.";
            return false;
        }
    }

    /**
     * Returns the raw fields without the trimming the getters apply. Column numbers other than 0
     * and 1 give null.
     */
    Object getColumn(int aColumn)
    {
        if (aColumn == 0)
        {
            return groupCode;
        }
        else if (aColumn == 1)
        {
            return groupInfo;
        }
        return null;
    }

    /**
     * Null clears the code and a String goes to the typed setter. Any other type returns false and
     * leaves the row unchanged and unmarked.
     */
    public boolean setGroupCode(Object value)
    {
        if (value == null)
        {
            groupCode = null;
            isEdited=true;
            return true;
        }
        else if (value instanceof String)
        {
            setGroupCode((String)value);
            isEdited=true;
            return true;
        }
        return false;
    }

    public boolean isNew()
    {
        return isNew;
    }

    /**
     * Same contract as setGroupCode(Object), applied to the description.
     */
    boolean setGroupDescription(Object value)
    {
        if (value == null)
        {
            groupInfo = null;
            isEdited=true;
            return true;
        }
        else if (value instanceof String)
        {
            setGroupDescription((String)value);
            isEdited=true;
            return true;
        }
        return false;
    }

    void setNew(boolean b)
    {
        isNew = b;
    }

    /**
     * Uses the isNew flag to choose insert over update. A loaded row with no edits counts as saved
     * without a database call.
     */
    public boolean update()
    {
        if (isNew)
        {
            return insert();
        }
        if (! isEdited)
        {
            return true;
        }
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
            boolean updateOK = doUpdate(ps, true);
            // The mirror statement runs only after the main update changed exactly one row. Its
            // outcome does not change the value returned.
            if (updateOK && Common.isDataMirroringEnabled())
            {
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getUpdateSQL());
                doUpdate(mirrorSQL, false);
                mirrorSQL.close();
            }
            ps.close();
            return updateOK;
        }
        catch (SQLException ex)
        {
            logger.error(ex);
            return false;
        }
    }

    /**
     * Succeeds only when exactly one row matched the code. A successful call clears both flags, so
     * a later update() skips the database.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster)
    {
        try
        {
            psql.setString(1, groupInfo);
            psql.setString(2, groupCode);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1)
            {
                isNew = false;
                isEdited = false;
                errorMessage = "";
                return true;
            }
            else
            {
                errorMessage = "Update of row failed - no further information available.";
                return false;
            }
        }
        catch (SQLException ex)
        {
            logger.error(ex);
            errorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * Expects the code at element 0 and the description at element 1, the order of selectSQL.
     * isEdited is reset because the setters mark it, and a freshly loaded row must not count as
     * edited.
     */
    private void create(Vector currentRow)
    {
        setGroupCode((String)currentRow.elementAt(0));
        setGroupDescription((String)currentRow.elementAt(1));
        this.isEdited = false;
    }

    public void setGroupCode(String string)
    {
        this.groupCode = string;
        isEdited = true;
    }


    /**
     * A char(10) column pads stored values with trailing spaces, so "AB" may be read back as "AB"
     * plus eight spaces. Trimming returns "AB".
     */
    public String getGroupCode()
    {
        if (groupCode == null)
        {
            return null;
        }
        return groupCode.trim();
    }

    public void setGroupDescription(String string)
    {
        this.groupInfo = string;
        isEdited = true;
    }

    public String getGroupDescription()
    {
        if (groupInfo == null)
        {
            return null;
        }
        return groupInfo.trim();
    }

    /**
     * Rows come back sorted by group code. Returns an empty list rather than null when there is no
     * data.
     */
    public static ArrayList<GroupName> selectAll()
    {
        ArrayList<GroupName> items = new ArrayList<GroupName>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + getDefaultSortOrder());
        Vector dataSet = query.getData();
        if (dataSet != null)
        {
            for (int i = 0; i < dataSet.size(); i++)
            {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                GroupName row = new GroupName();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Object.clone copies the field values, so the copy keeps the same String objects and the
     * current flag values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Mirroring follows the same rule as in update(): only after a successful main insert, and its
     * result is ignored. A failure to prepare the statement is logged and reported through
     * errorMessage.
     */
    public boolean insert()
    {
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            boolean insertOK = doInsert(ps);
            if (insertOK && Common.isDataMirroringEnabled())
            {
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getInsertSQL());
                doInsert(mirrorSQL);
                mirrorSQL.close();
            }
            ps.close();
            return insertOK;
        }
        catch (SQLException ex)
        {
            logger.error(ex);
            errorMessage = ex.getMessage();
            return false;
        }
    }

    private boolean doInsert(PreparedStatement psql)
    {
        try
        {
            psql.setString(1, groupCode);
            psql.setString(2, groupInfo);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1)
            {
                isNew = false;
                isEdited = false;
                errorMessage = "";
                return true;
            }
            else
            {
                errorMessage = "Insertion of record failed - no further information available.";
                return false;
            }
        }
        catch (SQLException ex)
        {
            logger.error(ex);
            errorMessage = ex.getMessage();
            return false;
        }
    }
}
