/*
 * Maps rows of the hospital_doctors table, each a doctor ID and hospital ID pair forming the
 * composite primary key, to objects and back. Static select methods add a where clause and sort
 * order to one base query and run it through a shared SQLWrapper on the Common connection. Each
 * result row becomes an object through create, which also records the loaded key. Instance insert,
 * delete and update bind the current IDs to prepared statements, and update matches on the
 * recorded key so a changed pair is rewritten in place. Static column tables serve three views:
 * the raw pair, doctor ID with name, and hospital ID with name.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

public class HospitalAssignedDoctor implements Cloneable
{

    // Create logger
    private static final Logger logger = Logger.getLogger(
            HospitalAssignedDoctor.class.getName());
    /**
     * Shared by every static select; each select sets its connection to Common.getConnection()
     * again before it executes.
     */
    protected static SQLWrapper query = new SQLWrapper();
    // true for new row never inserted into database
    // false for rows read in or updated into database
    private boolean isNewRow = false;
    // message explaining the most recent error
    private String lastErrorMessage = null;
    /**
     * Set by either setter and cleared after loading, a successful update or a successful delete;
     * update() skips the database while it is false.
     */
    private boolean isEdited = false;

    /**
     * Returns the raw-pair header for a column, or null past the end; the index must be
     * non-negative, since only the upper bound is checked.
     */
    public static String getColumnName(int column)
    {
        if (column >= columnNames.length)
        {
            return null;
        }
        if (columnNames[column] != null)
        {
            return columnNames[column];
        } else
        {
            return null;
        }

    }

    /**
     * Headers for the doctor view, used when rows are listed for one hospital; the same bounds
     * rule as getColumnName applies.
     */
    public static String getDoctorColumnName(int column) 
    {
        if (column >= doctorColumnNames.length)
        {
            return null;
        }
        if (doctorColumnNames[column] != null)
        {
            return doctorColumnNames[column];
        } else
        {
            return null;
        }        
    }

    /**
     * Headers for the hospital view, used when rows are listed for one doctor; the same bounds
     * rule applies.
     */
    public static String getHospitalColumnName(int column) 
    {
        if (column >= hospitalColumnNames.length)
        {
            return null;
        }
        if (hospitalColumnNames[column] != null)
        {
            return hospitalColumnNames[column];
        } else
        {
            return null;
        }        
    }
    private static final String[] columnNames =
    {
        "Doctor ID", // 0
        "Hospital ID" // 1
    };
    private static final String[] doctorColumnNames =
    {
        "Doctor ID", // 0
        "Name"   // 1
    };
    private static final String[] hospitalColumnNames =
    {
        "Hospital ID", // 0
        "Name"   // 1
    };
    /**
     * getColumnClass indexes this array with no bounds check, so any index of 2 or more throws
     * instead of returning null.
     */
    private static final Class[] columnTypes =
    {
        java.lang.String.class, // 0
        java.lang.String.class // 1
    };

    public static Class getColumnClass(int column)
    {
        return columnTypes[column];
    }

    public static int getDoctorColumnCount()
    {
        return doctorColumnNames.length;
    }

    public static int getHospitalColumnCount()
    {
        return hospitalColumnNames.length;
    }

    public static int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * Sorts by doctor and then by hospital, so result lists come back grouped by doctor ID.
     */
    private static String getDefaultSortOrder()
    {
        return " order by coll_id, locn_id";
    }
    private String doctorID = null;
    private String hospitalID = null;
    private static final String selectSQL =
            "select coll_id, locn_id"
            + " from hospital_doctors";
    private static final String insertSQL =
            "insert into hospital_doctors(coll_id,locn_id) values (?,?)";
    private static final String deleteSQL =
            " delete from hospital_doctors"
            + " where coll_id = ?"
            + " and locn_id = ?";
    /**
     * Parameters 1 and 2 take the new IDs, and 3 and 4 take the cached old key that locates the
     * row to change.
     */
    private static final String updateSQL =
            " update hospital_doctors"
            + " set coll_id = ?,"
            + " locn_id = ?"
            + "where coll_id = ?"
            + " and locn_id = ?";
    // cache the old doctor and hospital IDs for processing edits
    private String cachedDoctorID = null;
    private String cachedHospitalID = null;

    public static String getInsertSQL()
    {
        return insertSQL;
    }

    String getLastErrorMessage()
    {
        return lastErrorMessage;
    }

    private String getDeleteSQL()
    {
        return deleteSQL;
    }

    private String getUpdateSQL()
    {
        return updateSQL;
    }

    public static String getSelectSQL()
    {
        return selectSQL;
    }

    public static String getTableName()
    {
        return "HOSPITAL_DOCTORS";
    }

    /**
     * With the composite primary key the database rejects a second identical doctor and hospital
     * pair, so insert() returns false for it.
     */
    private static final String[] createTableSQL = {
            "create table hospital_doctors (\n"
            + "coll_id char(10) not null,\n"
            + "locn_id char(10) not null,\n"
            + "primary key (coll_id, locn_id)\n)\n" };
    /**
     * Empty, so no indexes are created beyond the primary key.
     */
    private static final String[] createIndexSQL = { };

    public static String[] getCreateTableSQL()
    {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL()
    {
        return createIndexSQL;
    }

    public static ArrayList<HospitalAssignedDoctor> selectAll()
    {
        String sql = selectSQL + getDefaultSortOrder();
        return doSelect(sql);
    }
    
    public static ArrayList<HospitalAssignedDoctor> selectAllDoctorsForHospital(String selectedHospital) 
    {
        // For hospital H1 the query is the base select, then where locn_id equals the quoted H1,
        // then order by coll_id, locn_id.
        String sql = selectSQL + " where locn_id = " + StringUtilities.quoteString(selectedHospital) + getDefaultSortOrder();
        return doSelect(sql);        
    }
    
    public static ArrayList<HospitalAssignedDoctor> selectAllHospitalsForDoctor(String selectedDoctor)
    {
        String sql = selectSQL + " where coll_id = " + StringUtilities.quoteString(selectedDoctor) + getDefaultSortOrder();
        return doSelect(sql);
    }
    
    /**
     * Both arguments must be non-null, because their IDs are read directly.
     */
    public static HospitalAssignedDoctor selectByPrimaryKey(Doctor selectedDoctor, Hospital selectedHospital) 
    {
        return selectByPrimaryKey(selectedDoctor.getDoctorID(), selectedHospital.getHospitalID());
    }
    
    public static HospitalAssignedDoctor selectByPrimaryKey(String selectedDoctor, String selectedHospital) 
    {
        // Returns the first matching row or null; the composite key allows at most one match.
        String sql = selectSQL + " where coll_id = " + StringUtilities.quoteString(selectedDoctor) +
                " and locn_id = " + StringUtilities.quoteString(selectedHospital);
        query.setConnection(Common.getConnection());

        query.executeQuery(sql);
        Vector dataSet = query.getData();
        // A null data set yields null, the same as no match.
        if (dataSet != null)
        {
            int i = 0;
            // Only index 0 is examined: this if acts as an emptiness test, not a loop.
            if (i < dataSet.size())
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                HospitalAssignedDoctor row = new HospitalAssignedDoctor();
                row.create(currentRow);
                return(row);
            }
        }            
        return null;
    }
    
    /**
     * Returns a list in every case, empty when the data set is null or has no rows, so callers
     * need no null check.
     */
    private static ArrayList<HospitalAssignedDoctor> doSelect(String sql)
    {


        ArrayList<HospitalAssignedDoctor> items = new ArrayList<HospitalAssignedDoctor>();
        query.setConnection(Common.getConnection());

        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null)
        {
            for (int i = 0; i < dataSet.size(); i++)
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                HospitalAssignedDoctor row = new HospitalAssignedDoctor();
                row.create(currentRow);
                items.add(row);
            }
            return items;
        } else
        {
            return items;
        }

    }

    /**
     * Prepares the insert on the Common connection, binds it through doInsert with the failure
     * dialog enabled and closes the statement. A failure while preparing or closing returns false
     * and clears lastErrorMessage.
     */
    public boolean insert()
    {
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(this.getInsertSQL());
            boolean insertOK = doInsert(ps, true);
            ps.close();
            return insertOK;
        } catch (SQLException ex)
        {
            logger.error(ex);
            lastErrorMessage = null;
            return false;
        }

    }

    /**
     * isMaster controls only the dialog shown when the row count is not one. An SQLException, such
     * as a duplicate key, never shows the dialog but stores the driver's message in
     * lastErrorMessage.
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster)
    {
        try
        {
            psql.setString(1, doctorID);
            psql.setString(2, hospitalID);

            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1)
            {
                isNewRow = false;
                lastErrorMessage = null;
                return true;
            } else
            {
                if (isMaster)
                {
                    Common.showMessage("Insert Failure", "Insert of row failed.");
                }
                return false;
            }
        } catch (SQLException ex)
        {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }

    }

    /**
     * doDelete binds the current doctorID and hospitalID, so the row removed is the one matching
     * the present field values.
     */
    public boolean delete()
    {
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(this.getDeleteSQL());
            boolean OK = doDelete(ps, true);
            ps.close();
            return OK;
        } catch (SQLException ex)
        {
            logger.error(ex);
            return false;
        }

    }

    private boolean doDelete(PreparedStatement psql, boolean isMaster)
    {
        try
        {
            psql.setString(1, doctorID);
            psql.setString(2, hospitalID);

            // Exactly one row must be removed; a count of zero, as when the pair is already gone,
            // is treated as failure.
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1)
            {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;
                return true;
            } else
            {
                if (isMaster)
                {
                    Common.showMessage("Delete Failure", "Delete of row failed.");
                }
                return false;
            }
        } catch (SQLException ex)
        {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }

    }

    /**
     * There are three outcomes: a row flagged new is inserted instead, an unedited row returns
     * true without touching the database, and otherwise the keyed update runs.
     */
    public boolean update()
    {
        if (isNewRow == true)
        {
            return insert();
        }
        // return with no update necessary (and no error)
        if (isEdited == false)
        {
            return true;
        }
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(this.getUpdateSQL());
            boolean updateOK = this.doUpdate(ps, true);
            ps.close();
            // Cleared only when doUpdate succeeds, so a retry of update() after a failure writes
            // again.
            if (updateOK)
            {
                isEdited = false;
            }
            return updateOK;
        } catch (SQLException ex)
        {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }

    }

    /**
     * Example: a row loaded as D1/H1 and then given hospital H2 binds D1, H2, D1, H1, which moves
     * the stored pair to H2. On success the cache becomes D1/H2, so a later edit matches the new
     * key.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster)
    {
        try
        {

            psql.setString(1, doctorID);
            psql.setString(2, hospitalID);
            psql.setString(3, cachedDoctorID);
            psql.setString(4, cachedHospitalID);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1)
            {
                isNewRow = false;
                isEdited = false;
                lastErrorMessage = null;
                cachedDoctorID = doctorID;
                cachedHospitalID = hospitalID;
                return true;
            } else
            {
                if (isMaster)
                {
                    Common.showMessage("Update Failure", "Update of row failed.");
                }
                return false;
            }
        } catch (SQLException ex)
        {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }

    }

    boolean isNew()
    {
        return this.isNewRow;
    }

    /**
     * Column 0 sets the doctor and column 1 the hospital; any other index changes nothing and
     * returns false. value must be a String or null, or the cast throws.
     */
    protected boolean setColumn(int column, Object value)
    {
        if (column == 0)
        {
            return setDoctorCode((String) value);
        } else if (column == 1)
        {
            return setHospitalCode((String) value);
        }
        return false;
    }

    /**
     * Setting this to true routes the next update() call to insert().
     */
    protected void setNew(boolean newRow)
    {
        isNewRow = newRow;
    }

    /**
     * Expects the doctor ID at position 0 and the hospital ID at 1, the column order of selectSQL.
     */
    private void create(Vector row)
    {
        setDoctorCode((String) row.elementAt(0));
        setHospitalCode((String) row.elementAt(1));
        // Both setters above mark the row edited, so the flags are reset after them.
        isNewRow = false;
        isEdited = false;
        // cache the originals field values in case the caller changes them - then
        // commits an update
        cachedDoctorID = doctorID;
        cachedHospitalID = hospitalID;  
    }

    /**
     * Always succeeds and marks the row edited even when the value is unchanged, so a following
     * update() issues an UPDATE.
     */
    public boolean setHospitalCode(String hospitalCode)
    {
        hospitalID = hospitalCode;
        isEdited = true;
        return true;
    }

    public boolean setDoctorCode(String doctorCode)
    {
        doctorID = doctorCode;
        isEdited = true; 
        return true;
    }
    
    /**
     * Column 1 calls Doctor.selectByID on every call instead of holding the name.
     */
    public Object GetColumnForDoctor(int col) 
    {
        if (col == 0) {
            return doctorID;
        } else if (col == 1) {
            return Doctor.selectByID(doctorID).getContactName();
        }
        return null;
    }

    /**
     * Column 1 calls Hospital.selectByID on every call; other indexes give null.
     */
    public Object GetColumnForHospital(int col)
    {
        if (col == 0) {
            return hospitalID;
        } else if (col == 1) {
            return Hospital.selectByID(hospitalID).getHospitalName();
        }
        return null;
    }

    public Object getColumn(int col) 
    {
        if (col == 0) {
            return doctorID;
        } else if (col == 1) {
            return hospitalID;
        }
        return null;
    }
    
    
    /**
     * Shallow copy from Object.clone: the IDs, flags and cached key are copied as they stand, so
     * an update through a clone of a loaded row targets the same database row.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
     return super.clone();
    }     
}
