/*
 * Reads a patient's recorded parameter values as read-only list rows. One query joins
 * pat_param_master, patient_params and parameters on sequence number and parameter code. doSelect
 * turns each result row into an object through create, and getColumn exposes five of its six
 * values to the list columns. The static column-name, column-class and count methods use the same
 * five-entry order that getColumn answers, so all of them must change together.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

public class PatientParametersList extends PatientParameters
{
    protected static Logger logger2     = Logger.getLogger(PatientParametersList.class.getName());
    private Timestamp observationTime;
    private String description;

    /**
     * Index 0 sorts by time then parameter code, and index 1 by code then time;
     * selectParamListForPatient indexes this array directly, so any other sortChoice throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] sortOrder   = { " order by timestamp, param_code",
        " order by param_code, timestamp"
    };
    private static String[] listColumnNames  = { "Date/Time",
        "Param Code",
        "Description",
        "Amount",
        "Units"
    };
    protected static String getListColumnName(int column)
    {
        return listColumnNames[ column];
    }
    private static Class[] listColumnTypes = { java.sql.Timestamp.class,
        String.class,
        String.class,
        Double.class,
        String.class
    };

    protected static Class getListColumnClass(int column)
    {
        return listColumnTypes[ column];
    }

    protected static int getListColumnCount()
    {
        return listColumnNames.length;
    }
    /**
     * Uses sort order 0, so rows come back time first.
     */
    protected static ArrayList<PatientParametersList> selectParamListForPatient(String patientID)
    {
        return selectParamListForPatient(patientID, 0);
    };

    /**
     * The ID is trimmed before being placed in the SQL text; for example " AB'12 " with sortChoice
     * 1 becomes patient_id = 'AB''12', ordered by param_code then timestamp.
     */
    public static ArrayList<PatientParametersList> selectParamListForPatient(String ID, int sortChoice)
    {
        // Quotes in the ID are doubled so it stays a single SQL literal
        String SQL = "select \n" +
                     " pat_param_master.timestamp,\n" +
                     " patient_params.param_code, \n" +
                     " parameters.description,\n" +
                     " patient_params.amount, \n" +
                     " patient_params.unit_code,\n" +
                     " pat_param_master.seq_num\n" +
                     " from pat_param_master, patient_params, parameters\n" +
                     " where pat_param_master.patient_id = '" + ID.trim().replace("'", "''") + "'\n" +
                     " and patient_params.seq_num = pat_param_master.seq_num\n" +
                     " and parameters.param_code = patient_params.param_code\n" +
                     sortOrder[ sortChoice] + "\n";
        return doSelect( SQL);
    };

    /**
     * Returns null, not an empty list, when the query yields no data or no rows, so callers must
     * test for null.
     */
    private static ArrayList<PatientParametersList> doSelect( String SQL)
    {
        ArrayList<PatientParametersList> set = new ArrayList<PatientParametersList>();
        logger2.debug( "Executing " + SQL);
        query.setConnection( Common.getConnection());
        query.executeQuery( SQL);
        Vector dataSet = query.getData();
        if ( dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt( i);
                PatientParametersList row = new PatientParametersList();
                row.create( currentRow);
                set.add( row);
            }
        }
        if ( set.size() > 0)
            return set;
        return null;
    } /* doSelect() */


    /**
     * Relies on the select's column order of time, code, description, amount, unit and sequence
     * number; reordering the select would break these casts.
     */
    private void create( Vector currentRow)
    {
        setTimestamp( (Timestamp) currentRow.elementAt( 0));
        setParamCode( (String) currentRow.elementAt( 1));
        setDescription( (String) currentRow.elementAt( 2));
        setAmount( (Number) currentRow.elementAt( 3));
        super.setUnitCode( (String) currentRow.elementAt( 4));
        super.setSequenceNumber( (Number) currentRow.elementAt( 5));
    } /* create() */


    @Override
    public Long getSequenceNumber()
    {
        return super.getSequenceNumber();
    }
    private void setDescription(String string)
    {
        this.description = string;
    }

    private void setTimestamp(Timestamp timestamp)
    {
        this.observationTime = timestamp;
    }

    /**
     * The sequence number in row position 5 has no column here, so any index outside 0 to 4
     * returns null.
     */
    @Override
    protected Object getColumn(int aColumn)
    {
        if ( aColumn == 0)
            return this.observationTime;

        if ( aColumn == 1)
            return super.getparamCode();

        if ( aColumn == 2)
            return this.description;
        if ( aColumn == 3)
            return super.getAmount();

        if ( aColumn == 4)
            return super.getUnitCode();
        return( null);
    } /* getColumn() */
} /* PatientParametersList */
