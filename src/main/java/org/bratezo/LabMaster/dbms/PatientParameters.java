/*
 * Represents one reading in patient_params, a parameter amount with its unit, keyed by sequence
 * number and parameter code. Static selectors build SQL from selectSQL plus a filter and the
 * default sort, run it through a shared SQLWrapper and turn each result row into an instance via
 * create; table models read and write fields by column index through getColumn and setColumn.
 * update routes new rows to insert, which clears the new flag, and otherwise rewrites only the
 * amount; both skip rows whose amount is null.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class PatientParameters implements Cloneable
{
protected static Logger logger = Logger.getLogger(PatientParameters.class.getName());

protected static SQLWrapper query = new SQLWrapper();

private boolean isNewRow = false;
private Long sequenceNumber;
private String patientID;
private String paramCode;
private Double amount;
private String unitCode;

/**
 * Parallel to columnNames; index 3, Amount, is the value users enter.
 */
private static Class[] columnTypes = { Integer.class, String.class, String.class, Double.class, String.class};
private static String[] columnNames = { "Seq Num", "Patient ID", "Param Code", "Amount", "Units"};

private static String selectSQL = "select seq_num,\n" +
 " patient_id,\n" +
 " param_code,\n" +
 " amount,\n" +
 " unit_code\n" +
 " from patient_params";


/**
 * Orders rows by patient, then by reading set, then by parameter code.
 */
private static String defaultSortOrder =  " order by patient_id,seq_num,param_code" ;

private static String[] createTableSQL =
{"create table patient_params \n" +
"  (\n" +
"seq_num integer not null ,\n" +
"patient_id char(10) not null ,\n" +
"param_code char(10) not null ,\n" +
"amount decimal(16,4),\n" +
"unit_code char(10) not null ,primary key (seq_num,param_code)\n" +
"  )\n"
};




private static String[] createIndexSQL = new String[0];


private static String insertSQL = "insert into patient_params(seq_num,\n" +
"patient_id,\n" +
"param_code,\n" +
"amount,\n" +
"unit_code\n" +
") values (?,?,?,?,?)";


/**
 * Only the amount changes; seq_num and param_code together form the primary key that picks the
 * row.
 */
private static String updateSQL =  "update patient_params set amount = ?\n" +
" where seq_num = ?\n" +
" and param_code = ?\n";

private static String deleteSQL = "delete from patient_params " +
" where seq_num = ?\n" +
" and param_code = ?\n";

public static String[] getCreateTableSQL() {return createTableSQL;}
public static String[] getCreateIndexSQL() {return createIndexSQL;}
public static String getInsertSQL() {return insertSQL;}
public static String getSelectSQL() {return selectSQL;}
public static String getTableName() {return "PATIENT_PARAMS";}


public static String getColumnName(int column)
{
  if(column >=  columnNames.length)
  {
    logger.error("getColumnName: " + column + " outside col count!");
    return "";
  }
  else if(columnNames[column] != null)
  {
    return columnNames[column];
  }
  else
  {
    return "";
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

public static ArrayList<PatientParameters> selectAll()
{
  return doSelect(selectSQL + defaultSortOrder);
}

public static ArrayList<PatientParameters> selectAllForPatient(String ID)
{
   // quotes are doubled so the ID stays a single SQL literal
   String SQL = selectSQL + " where patient_id = " + "'" + ID.trim().replace("'", "''") + "'" +  defaultSortOrder;
  return doSelect(SQL);
}

public static ArrayList<PatientParameters> selectParamSetForPatient(String ID, Long seqNum)
{
   // For example, ID "P1 " and seqNum 42 give where seq_num = 42 and patient_id = 'P1' ahead of
   // the sort clause.
   String SQL = selectSQL + " where seq_num = " + seqNum + " and patient_id = " + "'" + ID.trim().replace("'", "''") + "'" +  defaultSortOrder;
  return doSelect(SQL);
}



/**
 * Maps each result row through create in query order and returns null, not an empty list, when
 * nothing matched; PatientParameterCollection stores that null as its row list.
 */
private static ArrayList<PatientParameters> doSelect(String SQL)
{
  ArrayList<PatientParameters> set = new ArrayList<PatientParameters>();
  logger.debug("Executing " + SQL);
  query.setConnection(Common.getConnection());
  query.executeQuery(SQL);
  Vector dataSet = query.getData();

  if(dataSet != null)
  {
    for(int i=0; i < dataSet.size(); i++)
    {
      Vector currentRow = (Vector)dataSet.elementAt(i);
      PatientParameters row = new PatientParameters();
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
    return paramCode;
  }
  if(aColumn == 3)
  {
    return amount;
  }
  if(aColumn == 4)
  {
    return unitCode;
  }
  else
  {
    return null;
  }
}

protected boolean delete()
{
  // Deletes the single row identified by seq_num and param_code, so sequenceNumber must be set;
  // try-with-resources closes the statement.
  try (PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL))
  {
    psql.setLong(1,sequenceNumber.longValue());
    psql.setString(2,paramCode);
    psql.executeUpdate();
    return true;
  }
  catch (SQLException sexx)
  {
    logger.error(sexx);
    return false;
  }
}

protected String getparamCode()
{
  return paramCode;
}
protected Double getAmount()
{
  return amount;
}

protected String getUnitCode()
{
  return unitCode;
}


boolean isNew()
{
  return isNewRow;
}

boolean setColumn(int aColumn, Object colValue)
{
  if(aColumn == 0)
  {
    return setSequenceNumber((Number)colValue);
  }
  if(aColumn == 1)
  {
    return setPatientID((String)colValue);
  }
  if(aColumn == 2)
  {
    return setParamCode((String)colValue);
  }
  if(aColumn == 3)
  {
    return setAmount((Number)colValue);
  }
  if(aColumn == 4)
  {
    return setUnitCode((String)colValue);
  }
  else
    return false;
}

public void setNew(boolean b)
{
  isNewRow = b;
}


public boolean insert()
{
  // A row without an amount counts as saved without any write, so blank rows of a new set leave no
  // record.
  if(amount == null) return true;
  try (PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL))
  {
    psql.setLong(1,sequenceNumber.longValue());
    psql.setString(2,patientID);
    psql.setString(3,paramCode);
    psql.setDouble(4,amount);
    psql.setString(5,unitCode);
    psql.executeUpdate();
    // Clearing the flag sends later saves of this row down the update path instead of inserting
    // the same key again.
    isNewRow = false;
    return true;
  }
  catch (SQLException sexx)
  {
    logger.error(sexx);
    return false;
  }
}



public boolean update()
{
  if(isNewRow)
  {
    return insert();
  }
  else
  {
    // A null amount leaves the stored value as it is and still reports success.
    if(amount == null) return true;
    try (PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL))
    {
      psql.setDouble(1,amount);
      psql.setLong(2,sequenceNumber.longValue());
      psql.setString(3,paramCode);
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



/**
 * Expects selectSQL's column order; amount arrives as a Number from the decimal(16,4) column and
 * setAmount converts it.
 */
private void create(java.util.Vector currentRow)
{
  setSequenceNumber((Number)currentRow.elementAt(0));
  setPatientID((String)currentRow.elementAt(1));
  setParamCode((String)currentRow.elementAt(2));
  setAmount((Number)currentRow.elementAt(3));
  setUnitCode((String)currentRow.elementAt(4));

}

public boolean setAmount(Number val)
{
  if(val != null)
  {
    // Any Number is widened to Double, e.g. a decimal value 12.5000 becomes 12.5.
    amount = new Double(val.doubleValue());
  }
  else
  {
    amount = null;
  }
  return true;
}

protected Long getSequenceNumber()
{
  return sequenceNumber ;
}

/**
 * Accepts any Number and stores it as a Long, or null for null input; always returns true.
 */
public boolean setSequenceNumber(Number val)
{
  if(val != null)
  {
    sequenceNumber = new Long(val.longValue());
  }
  else
  {
    sequenceNumber = null;
  }
  return true;
}

public boolean setPatientID( String string)
{
  if(string != null)
  {
    // Trimmed because char(10) columns return values padded with spaces, e.g. P1 comes back
    // followed by eight spaces.
    patientID = string.trim();
    return true;
  }
  return false;
}

public boolean setParamCode( String string)
{
  if(string != null)
  {
    paramCode = string.trim();
    return true;
  }
  return false;
}

public boolean setUnitCode( String string)
{
  if(string != null)
  {
    unitCode = string.trim();
    return true;
  }
  return false;
}
}// end class PatientParameters
