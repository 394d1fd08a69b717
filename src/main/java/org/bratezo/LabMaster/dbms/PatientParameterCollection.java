/*
 * Acts as the Swing table model for one patient's parameter rows, held as PatientParameters
 * objects in rows. A load or create method fills rows, either from the database through
 * PatientParameters queries or as blank new rows built from each Parameter; column names, classes
 * and values then come from PatientParameters. Edits go through updateCell, storeRowBeforeEditing
 * and undoRowEdits share a single saved snapshot, and saveEditedRow and deleteRow write each row
 * back through its own update or delete.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class PatientParameterCollection extends  AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData
{
private static Logger logger = Logger.getLogger(PatientParameterCollection.class.getName());
private JFrame parentFrame = null;
protected ArrayList<PatientParameters> rows = null;
private String currentPatientID = null;
private PatientParameters savedRow = null;
private Long currentSequenceNumber = null;


public void loadFromPersistentStore()
{
  // rows becomes null, not an empty list, when the query matches nothing, because doSelect returns
  // null for no rows; getRowCount reports 0 in that case.
  rows = PatientParameters.selectAll();
}
public void loadParametersForPatient(String ID)
{
  currentPatientID = ID;
  rows = PatientParameters.selectAllForPatient(ID);
}

public void loadParameterSetForPatient(String ID, Long seqNum)
{
  currentPatientID = ID;
  currentSequenceNumber = new Long(seqNum.longValue());
  rows = PatientParameters.selectParamSetForPatient(ID,seqNum);
}

/**
 * Builds one unsaved row per entry of Parameter.selectAll, keyed by the header's patient ID and
 * sequence number and carrying that parameter's unit; amounts stay null, and
 * PatientParameters.insert writes nothing for a null amount, so only rows later given an amount
 * reach the database.
 */
public void createNewParameterSetForPatient(PatientParameterMaster header)
{
  rows = new ArrayList<PatientParameters>();
  currentPatientID = header.getPatientID();
  currentSequenceNumber = header.getSequenceNumber();
  ArrayList<Parameter> paramSet =Parameter.selectAll();
  for(int i=0; i < paramSet.size(); i++)
  {
    Parameter p = paramSet.get(i);
    PatientParameters newRow = new PatientParameters();
    newRow.setParamCode(p.getParamCode());
    newRow.setSequenceNumber(header.getSequenceNumber());
    newRow.setPatientID(header.getPatientID());
    newRow.setUnitCode(p.getUnitCode());
    newRow.setNew(true);

    rows.add(newRow);
  }//end foreach parameter
}

/**
 * Works like the header form, but draws a fresh sequence number from
 * PatientParameterMaster.getNextSequenceNumber; no master row is written here.
 */
public void createNewParameterSetForPatient(String ID)
{
  rows = new ArrayList<PatientParameters>();
  currentPatientID = ID;
  currentSequenceNumber = (Long)PatientParameterMaster.getNextSequenceNumber();

  ArrayList<Parameter> paramSet =Parameter.selectAll();
  for(int i=0; i < paramSet.size(); i++)
  {
    Parameter p = paramSet.get(i);
    PatientParameters newRow = new PatientParameters();
    newRow.setParamCode(p.getParamCode());
    newRow.setSequenceNumber(currentSequenceNumber);
    newRow.setPatientID(ID);
    newRow.setUnitCode(p.getUnitCode());
    newRow.setNew(true);

    rows.add(newRow);
  }//end foreach parameter
}

public int getRowCount()
{
  if(rows != null)
  {
    return rows.size();
  }
  else
  {
    return 0;
  }
}

public String getColumnName(int column)
{
return PatientParameters.getColumnName(column);
}

public Class getColumnClass(int column)
{
return PatientParameters.getColumnClass(column);
}

public int getColumnCount()
{
return PatientParameters.getColumnCount();
}


public boolean isCellEditable(int row, int column)
{
  return true;
}

public Object getValueAt(int aRow, int aColumn)
{
  PatientParameters row = rows.get(aRow);
  return row.getColumn(aColumn);
}

/**
 * Direct cell writes are refused; edits must go through updateCell, which applies them with
 * PatientParameters.setColumn.
 */
public void setValueAt(Object value, int aRow, int aColumn)
{
  throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
}

/**
 * Inserts a blank new row at index row, which must lie between 0 and the current size, and
 * notifies listeners.
 */
public boolean addRow(int row)
{
  PatientParameters newRow = new PatientParameters();
  newRow.setNew(true);
  if(rows == null)
  {
    rows = new ArrayList<PatientParameters>();
  }
  rows.add(row,newRow);
  fireTableRowsInserted(row,row);
  return true;
}

/**
 * A null list or an index past the end counts as success, so saving a row that does not exist
 * never reports a failure.
 */
public boolean saveEditedRow(int row)
{
  if(rows == null) return true;
  try
  {
    PatientParameters editingRow = rows.get(row);
    return editingRow.update();
  }
  catch(IndexOutOfBoundsException aix)
  {
    return true;
  }
}

public boolean deleteRow(int row)
{
  // The row leaves the list only after its database delete succeeds, so a failed delete leaves the
  // table unchanged.
  PatientParameters editingRow = rows.get(row);
  boolean OK = editingRow.delete();
  if(OK)
  {
    rows.remove(row);
    super.fireTableRowsDeleted(row,row);
    return true;
  }
  return false;
}

/**
 * Restores the snapshot taken by storeRowBeforeEditing, so that call must come first for the same
 * row; only one snapshot is kept, and storing another row replaces it.
 */
public boolean undoRowEdits(int row)
{
  rows.set(row,savedRow);
  fireTableRowsUpdated(row,row);
  return true;
}

public void storeRowBeforeEditing(int row)
{
  try
  {
    savedRow = (PatientParameters)rows.get(row).clone();
  }
  catch (CloneNotSupportedException ex)
  {
    logger.error(ex);
  }
}

public boolean updateCell(Object value, int aRow, int aColumn)
{
  PatientParameters row = rows.get(aRow);
  // Listeners hear of the change only when the setter accepts the value.
  boolean ok = row.setColumn(aColumn,value);
  if(ok)
  {
    fireTableCellUpdated(aRow,aColumn);
  }
  return ok;
}

/**
 * Only column 3, Amount in PatientParameters' column order, returns true, although isCellEditable
 * accepts every cell.
 */
public boolean isCellReallyEditable(int row, int column)
{
    PatientParameters focusedRow = rows.get(row);
    if(column == 3)
    {
        return true;
    }
    else
    {
        return false;
    }
}

public void setParentFrame(JFrame parent)
{
  this.parentFrame = parent;
}

public int[] getColumnWidths()
{
  // One width per column, in the order of the five PatientParameters column names.
  return new int[]{1,85,85,85,85};
}

public Object getSelectedRow(int row)
{
  if(row < rows.size())
  {
    return rows.get(row);
  }
  else
  {
    return null;
  }
}

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private java.lang.Number currentSequenceNumber() {
        throw new UnsupportedOperationException("Not yet implemented");
    }
} // end class PatientParameterCollection
