/*
 * Maps one row of the patient_diet table to a Java object and supplies the SQL and column metadata
 * a table model needs to show it. Static selects run a query through the shared SQLWrapper and
 * turn each result Vector into an instance via create. Instance methods write the row back with
 * prepared statements on the connection from Common. A new row gets its key from the
 * patient_diet_seq sequence through setSequenceNumber(), and update() sends rows flagged new to
 * insert instead of an UPDATE. Column positions 0 to 4 mean the same field in the name, type,
 * getColumn and setColumn tables.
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

public class PatientDiet implements Cloneable 
{
	private static Logger logger = Logger.getLogger(PatientDiet.class.getName());     

   /**
    * Shared by every static query in this class. Each caller sets the connection, runs the query
    * and then reads getData, in that order, so those three steps must not interleave with another
    * query on the same wrapper.
    */
   protected static SQLWrapper query = new SQLWrapper();
   private boolean DEBUG = true;
   
   //row data
   private boolean isNewRow = false;
   private Long    sequenceNumber;
   private String  patientID;
   private String  dietCode;      
   private String  description;   
   private Timestamp    observationTimestamp;
   
   /**
    * Display headers, whose positions must match columnTypes, getColumn and setColumn.
    */
   private static String [] columnNames =
        new String [] {"Seq. Num", "Patient ID", "Diet Code", "Description", "Timestamp"};
    
   private static Class    [] columnTypes = {Long.class, String.class, String.class, String.class, Timestamp.class};

private static  String selectSQL = "select seq_num,\n" 
+" patient_id,\n" 
+" diet_code,\n" 
+" description,\n" 
+" timestamp\n" 
+" from patient_diet"; 

private static String defaultSortOrder = " order by patient_id, seq_num";

/**
 * Two variants of the same table: the first has a serial key and a datetime column, the second a
 * plain integer key and a timestamp column, and both keep seq_num as the primary key.
 */
private static  String [] createTableSQL = {"create table patient_diet \n" 
+"  (\n" 
+"seq_num serial not null ,\n" 
+"patient_id char(10) not null ,\n" 
+"diet_code char(10) not null ,\n" 
+"description char(60),\n" 
+"timestamp datetime year to second not null ,\n" 
+"primary key (seq_num)\n" 
+"  )\n",

"create table patient_diet \n" 
+"  (\n" 
+"seq_num integer not null ,\n" 
+"patient_id char(10) not null ,\n" 
+"diet_code char(10) not null ,\n" 
+"description char(60),\n" 
+"timestamp timestamp ,\n" 
+"primary key (seq_num)\n" 
+"  )\n"};

private static  String insertSQL = "insert into patient_diet(seq_num,\n" 
+"patient_id,\n" 
+"diet_code,\n" 
+"description,\n" 
+"timestamp\n" 
+") values (?,?,?,?,?)"; 

/**
 * seq_num is bound last and only locates the row, so an update never changes the key itself.
 */
private static  String updateSQL = "update patient_diet set" 
+" patient_id = ?,\n" 
+"diet_code = ?,\n" 
+"description = ?,\n" 
+"timestamp = ?\n" 
+" where seq_num = ?\n"; 

private static  String deleteSQL = "delete from patient_diet "  
+" where seq_num = ?\n"; 

/**
 * Creates the sequence that getNextSequenceNumber reads with nextval.
 */
private static  String [] createIndexSQL = {"create sequence patient_diet_seq"};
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
public static String getTableName()    { return "PATIENT_DIET";  }
public void setObservationTimestamp(Timestamp current)
{	observationTimestamp = current;	}

/**
 * Draws the next key from the sequence; if the query yields no row, the key becomes null.
 */
public void setSequenceNumber()
{	sequenceNumber = (Long)getNextSequenceNumber();	}

/**
 * Returns the first column of the last result row, or null when the wrapper gives no data or no
 * rows; nextval returns a single row, so that is the new value.
 */
protected static Number getNextSequenceNumber()
	{
		Number nextVal = null;
		String SQL = "select nextval('patient_diet_seq') ";
		logger.debug("Executing "+SQL);
		query.setConnection(Common.getConnection());
		query.executeQuery(SQL);
        Vector dataSet = query.getData();
		if (dataSet!=null)
        {
			for (int i=0;i<dataSet.size();i++)
			{
				Vector currentRow = (Vector)dataSet.elementAt(i);
				nextVal =  (Number)currentRow.elementAt(0);
			}
        }
		return nextVal;
	}
/**
 * 
 * @param column position
 * @return Column name
 */
public static String getColumnName(int column)
{
	// An index at or past the column count logs and yields an empty name, while a negative index
	// still throws ArrayIndexOutOfBoundsException.
	if (column >= columnNames.length)
	{
		logger.error("getColumnName: " + column + " outside col count!");
		return "";
	}
	else
	{
		if (columnNames[column] != null)
		{
			return columnNames[column];
		}
		else
			return "";
	}
}
/**
 * 
 * @param column position
 * @return Column type
 */
public static Class getColumnClass (int column)  { return columnTypes[column]; }
public static int getColumnCount()
{
	return columnNames.length;
}
public static ArrayList <PatientDiet> selectAllForPatient(String patientID)
{	String SQL = selectSQL+" where patient_id = "+ "'" +patientID.trim().replace("'", "''") +"'"+ defaultSortOrder;
	return doSelect(SQL);	
}

public static ArrayList<PatientDiet> selectAll()
{	return doSelect(selectSQL+defaultSortOrder); }

/**
 * Builds one object per result row and returns null instead of an empty list when nothing matched,
 * so callers must check for null.
 */
private static ArrayList<PatientDiet> doSelect(String SQL)
{
	ArrayList<PatientDiet> set = new ArrayList<PatientDiet>();
	logger.debug("Executing "+SQL);
	query.setConnection(Common.getConnection());
	query.executeQuery(SQL);
        Vector dataSet = query.getData();
	if (dataSet!=null)
        {

			for (int i=0;i<dataSet.size();i++)
			{
				Vector currentRow = (Vector)dataSet.elementAt(i);
				PatientDiet row = new PatientDiet();
				row.create(currentRow);
				set.add(row);
			}
        }
	if (set.size()>0)
		return set;
	else
		return null;
	}
/**
 * Can make a copy of an exiting record
 */

public Object clone() throws CloneNotSupportedException {
	// The clone is shallow and shares the field objects with this row.
	return super.clone();
}
/**
 * @return the description
 */
public String getDescription() {
	return description;
}
/**
 * @return the dietCode
 */
public String getDietCode() {
	return dietCode;
}
/**
 * @return the sequenceNumber
 */
public Long getSequenceNumber() {
	return sequenceNumber;
}
public Timestamp getTimestamp() {
	return observationTimestamp;
}
/**
 * Index order follows columnNames, and any other index gives null.
 */
protected Object getColumn(int aColumn) {
	if (aColumn == 0)
		return sequenceNumber;
	else if (aColumn == 1)
		return patientID;
	else if (aColumn == 2)
		return dietCode;
	else if (aColumn == 3)
		return description;
	else if (aColumn == 4)
		return observationTimestamp;
	else
		return null;
}
protected boolean delete() {
	// Deletes by seq_num only; if the statement fails, the error is logged and false is returned,
	// and try-with-resources closes the statement either way.
	try (PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL))
    {
        psql.setLong(1, sequenceNumber);
        psql.executeUpdate();
		return true;
    }
    catch (SQLException sexx)
    {
        logger.error(sexx);
        return false;
    }
}
/**
 * @return the patientID
 */
public String getPatientID() {
	return patientID;
}
public boolean isNew() {
	return isNewRow;
}
/**
 * The value must already have the column's type (Number, String or Timestamp) or the cast throws
 * ClassCastException; the result is the setter's verdict, and false for an unknown column.
 */
public boolean setColumn(int aColumn, Object value) {
	if (aColumn == 0)
		return setSequenceNumber((Number)value);
	else if (aColumn == 1)
		return setPatientID((String)value);
	else if (aColumn == 2)
		return setDietCode((String)value);
	else if (aColumn == 3)
		return setDescription((String)value);
	else if (aColumn == 4)
		return setTimestamp((Timestamp)value);
	else
		return false;
}
void setNew(boolean newRow) { isNewRow = newRow; }
/**
 * Binds all five fields in insertSQL's column order; SQL errors are logged and reported as false.
 */
public boolean insert() {
	try (PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL))
    {
        
        psql.setLong(1, sequenceNumber);
        psql.setString(2, patientID);
        psql.setString(3, dietCode);
        psql.setString(4, description);
        psql.setTimestamp(5, observationTimestamp);
        
		psql.executeUpdate();
    }
    catch (SQLException sexx)
    {
        logger.error(sexx);
        return false;
    }
	return true;
}
public boolean update() {
	// Rows flagged new are inserted rather than updated.
	if (isNewRow)
		return insert();
	try (PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL))
    {
        psql.setString(1, patientID);
        psql.setString(2, dietCode);
        psql.setString(3, description);
        psql.setTimestamp(4, observationTimestamp);    
        psql.setLong(5, sequenceNumber);
    
        psql.executeUpdate();
    }
    catch (SQLException sexx)
    {
        logger.error(sexx);
        return false;
    }
	return true;
}
/**
 * Expects the Vector in selectSQL's column order.
 */
private void create(Vector currentRow) {
	setSequenceNumber((Number)currentRow.elementAt(0));
	setPatientID((String)currentRow.elementAt(1));
	setDietCode((String)currentRow.elementAt(2));
	setDescription((String)currentRow.elementAt(3));
	setTimestamp((Timestamp)currentRow.elementAt(4));		

}

/**
 * @param value the dietCode to set
 */
public boolean setDietCode(String value) {
	if (value != null)
	{
		dietCode = value.trim();
		return true;
	}
	else
		return false;
}
/**
 * @param value the patientID to set
 */
public boolean setPatientID(String value) {
	if (value != null)
	{
		patientID = value.trim();
		return true;
	}
	else
	{
		return false;
	}
}
/**
 * @param value the description to set
 */
public boolean setDescription(String value) {
	// Null keeps the previous description yet still reports success, unlike the other setters.
	if (value != null)
	{
		description = value.trim();
		return true;
	}
	else
		return true;
}

/**
 * 
 * @param val the sequence number to set
 */
private boolean setSequenceNumber(Number val) 
	{	if (val == null)
	return false;
	// Any Number from the driver is stored as a long, so an Integer 7 becomes the Long 7.
	sequenceNumber = val.longValue();
		return true;}
/**
 * @param ts the observation timestamp to set
 */
private boolean setTimestamp(Timestamp ts)
{	if (ts == null)
	return false;
// A null timestamp is refused, so the field keeps its old value.
observationTimestamp = ts;
return true;}
}
