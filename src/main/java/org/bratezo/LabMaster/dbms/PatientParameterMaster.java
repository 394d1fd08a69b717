/*
 * Represents one row of pat_param_master, the header that groups a patient's parameter readings
 * under a sequence number with notes and an observation time. Static members hold the DDL and DML
 * text and run queries through a shared SQLWrapper on Common.getConnection, turning each result
 * row into an instance via create; instance methods write a single row back with prepared
 * statements. update inserts when the row is flagged new and otherwise updates by seq_num, and new
 * sequence numbers come from patient_params_seq, which the index statements create.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class PatientParameterMaster
    implements Cloneable
{
    private static Logger logger = Logger.getLogger(PatientParameterMaster.class.getName());
    
    /**
     * Shared by every static query, so its connection is set again before each use.
     */
    protected static SQLWrapper query = new SQLWrapper();
    
    private boolean DEBUG = true;
    private boolean isNewRow = false;
    private String lastErrorMessage = "";
    
    private Long sequenceNumber;  
    private String patientID;  
    private String description;  
    private Timestamp observationTimestamp;  
    
    /**
     * Parallel to columnNames; the index in both arrays matches getColumn.
     */
    private static Class[] columnTypes = { Long.class, String.class, String.class, Timestamp.class};
    private static String[] columnNames = { "Seq Num", "Patient ID", "Notes", "Obs Date/Time"};
    
    
    private static String selectSQL = "select seq_num,\n" +
    " patient_id,\n" +
    " description,\n" +
    " timestamp\n" + 
    " from pat_param_master";
    
    
    private static String defaultSortOrder =  " order by patient_id, timestamp,seq_num";
    
    /**
     * Two definitions of the same table that differ only in column types: serial and datetime year
     * to second in the first, integer and timestamp in the second.
     */
    private static String[] createTableSQL =
    {"create table pat_param_master \n" +
    "  (\n" +
    "seq_num serial not null ,\n" +
    "patient_id char(10) not null ,\n" +
    "description char(60),\n" +
    "timestamp datetime year to second not null,\n" +
    "primary key (seq_num)\n" +
    "  )\n",
    "create table pat_param_master \n" +
    "  (\n" +
    "seq_num integer not null ,\n" +
    "patient_id char(10) not null ,\n" +
    "description char(60),\n" +
    "timestamp timestamp not null,\n" +
    "primary key (seq_num)\n" +
    "  )\n"
    };
    
    
    private static String insertSQL = "insert into pat_param_master(seq_num,\n" +
    "patient_id,\n" +
    "description,\n" +
    "timestamp\n" + 
    ") values (?,?,?,?)";
    
    
    /**
     * seq_num is only matched, never set, so a row's sequence number stays fixed once inserted.
     */
    private static String updateSQL =  "update pat_param_master set patient_id = ?,\n" +
    "description = ?,\n" +
    "timestamp = ?\n" +
    " where seq_num = ?\n";
    
    
    private static String deleteSQL = "delete from pat_param_master " +
    " where seq_num = ?\n";
    
    
    /**
     * The sequence read by getNextSequenceNumber; it has to exist before any new header draws a
     * number.
     */
    private static String[] createIndexSQL = {"create sequence patient_params_seq"};
    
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
    
    public static String getSelectSQL()
    {
        return selectSQL;
    }
    
    public static String getTableName()
    {
        return "PAT_PARAM_MASTER";
    }
    
    
    /**
     * Runs nextval on patient_params_seq and keeps the first column of the last result row; with
     * the single row nextval returns, that is the new value, and the result is null if the query
     * yields no data.
     */
    protected static Number getNextSequenceNumber()
    {
        Number nextVal = null;
        String SQL = "select nextval('patient_params_seq') ";
        logger.debug("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        
        if(dataSet != null)
        {
            for(int i=0; i < dataSet.size(); i++)
            {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                nextVal = (Number)currentRow.elementAt(0);
            }//end current row
            
        }// end if dataSet != null
        return nextVal;
    }
    
    /**
     * Expects the column order of selectSQL: seq_num, patient_id, description, timestamp.
     */
    private void create(java.util.Vector currentRow)
    {
        setSequenceNumber((Number)currentRow.elementAt(0));
        setPatientID((String)currentRow.elementAt(1));
        setDescription((String)currentRow.elementAt(2));
        setObservationTimestamp((Timestamp)currentRow.elementAt(3));
        
    }
    
    public boolean setDescription(String text)
    {
        description = text;
        return true;
    }
    
    /**
     * A null timestamp is ignored and reported as false, keeping the previous value.
     */
    public boolean setObservationTimestamp(Timestamp current)
    {
        if(current != null)
        {
            observationTimestamp = current;
            return true;
        }
        return false;
    }
    
    public boolean setPatientID(String ID)
    {
        if(ID != null)
        {
            patientID = ID;
            return true;
        }
        return false;
    }
    
    /**
     * Draws the next value from patient_params_seq and assigns it to this row.
     */
    public void setSequenceNumber()
    {
        sequenceNumber = (Long)getNextSequenceNumber();
    }
    
    public static String getColumnName(int column)
    {
        // An index at or past the column count logs and returns an empty name; a negative index is
        // not checked and throws from the array access.
        if(column >=  columnNames.length)
        {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }
        else
        {
            if(columnNames[column] != null)
            {
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }
    }
    
    public static Class getColumnClass(int column)
    {
        return columnTypes[column];
    }
    
    public static int getColumnCount()
    {
        return columnNames.length;
    }
    
    public static ArrayList<PatientParameterMaster> selectAll()
    {
        return doSelect(selectSQL + defaultSortOrder);
    }
    
    /**
     * Converts each result row to an instance in query order and returns null rather than an empty
     * list when nothing matched, so callers must check for null.
     */
    private static ArrayList<PatientParameterMaster> doSelect(String SQL)
    {
        ArrayList<PatientParameterMaster> set = new ArrayList<PatientParameterMaster>();
        logger.debug("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        
        if(dataSet != null)
        {
            for(int i=0; i < dataSet.size(); i++)
            {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                PatientParameterMaster row = new PatientParameterMaster();
                row.create(currentRow);
                set.add(row);
            }// end current row
        }// end if dataSet != null
        if(set.size() > 0)
        {
            return set;
        }
        else
        {
            return null;
        }
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    
    /**
     * Indexes 0 to 3 give sequence number, patient ID, description and timestamp; any other index
     * yields null.
     */
    protected Object getColumn(int aColumn)
    {
        if(aColumn == 0)
        {
            return sequenceNumber;
        }
        if(aColumn == 1)
        {
            return patientID;
        }
        if(aColumn == 2)
        {
            return description;
        }
        if(aColumn == 3)
        {
            return observationTimestamp;
        }
        else
        {
            return null;
        }
    }
    
    protected boolean delete()
    {
        try
        {
            // Deletes by seq_num alone, the table's primary key, so sequenceNumber must be set.
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setLong(1,sequenceNumber.longValue());
            psql.executeUpdate();
            return true;
        }
        catch (SQLException sexx)
        {
            logger.error(sexx);
            return false;
        }
    }
    
    public String getPatientID()
    {
        return patientID;
    }
    
    public Long getSequenceNumber()
    {
        return sequenceNumber;
    }
    
    boolean isNew()
    {
        return isNewRow;
    }
    
    /**
     * Uses the same index order as getColumn and returns the setter's result; indexes outside 0 to
     * 3 return false.
     */
    boolean setColumn(int aColumn, Object value)
    {
        if(aColumn == 0)
        {
            return setSequenceNumber((Number)value);
        }
        if(aColumn == 1)
        {
            return setPatientID((String)value);
        }
        if(aColumn == 2)
        {
            return setDescription((String)value);
        }
        if(aColumn == 3)
        {
            return setObservationTimestamp((Timestamp)value);
        }
        else
        {
            return false;
        }
    }
    
    public void setNew(boolean b)
    {
        isNewRow = b;
    }
    
    public boolean insert()
    {
        
        // Missing values are filled in before the patient ID check, so an insert refused for
        // lacking a patient ID has still drawn a sequence value.
        if(sequenceNumber == null)
        {
            logger.warn("Sequence number not set prior to insert - selecting from sequence");
            sequenceNumber = (Long)getNextSequenceNumber();
        }
        
        if(observationTimestamp == null)
        {
            logger.warn("Observation timestamp not set prior to insert - selecting from Common.current()");
            this.observationTimestamp = Common.current();
        }
        
        if(patientID == null)
        {
            logger.error("Patient ID not set - cannot perform insert.");
            return false;
        }
        
        try
        {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setLong(1,sequenceNumber.longValue());
            psql.setString(2,patientID);
            psql.setString(3,description);
            psql.setTimestamp(4,observationTimestamp);
            psql.executeUpdate();
            return true;
        }
        catch(SQLException sexx)
        {
            logger.error(sexx);
            return false;
        }
    }
    
    /**
     * isNewRow chooses between insert and an update keyed on seq_num, so setNew(true) must be
     * called for rows not yet in the table.
     */
    public boolean update()
    {
        if(isNewRow)
        {
            return insert();
        }
        else
        {
            try
            {
                PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
                psql.setString(1,patientID);
                psql.setString(2,description);
                psql.setTimestamp(3,observationTimestamp);
                psql.setLong(4,sequenceNumber.longValue());
                psql.executeUpdate();
                return true;
            }
            catch (SQLException sexx)
            {
                logger.error(sexx);
                return false;
            }
        }
    }
    
    private boolean setSequenceNumber(java.lang.Number number) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    
}// end class PatientParameterMaster
