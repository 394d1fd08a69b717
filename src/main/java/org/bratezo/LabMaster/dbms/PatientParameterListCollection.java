/*
 * Serves a read-only Swing table of one patient's parameter history, filled from
 * PatientParametersList.selectParamListForPatient with column metadata from the same class. Every
 * editing operation is a no-op that reports a fixed result, so the shared editing interface can
 * drive this model without changing any data.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class PatientParameterListCollection extends  AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData
{
private static Logger logger = Logger.getLogger(PatientParameterListCollection.class.getName());
private JFrame parentFrame = null;
protected ArrayList<PatientParametersList> rows = null;
private String currentPatientID = null;
private PatientParameters savedRow = null;
private Integer currentSequenceNumber = null;

/**
 * sortChoice is passed to the query unchanged; the one-argument form uses 0.
 */
public void listParametersForPatient(String patientID, int sortChoice)
{
  rows = PatientParametersList.selectParamListForPatient(patientID,sortChoice);
}

public void listParametersForPatient(String patientID)
{
  rows = PatientParametersList.selectParamListForPatient(patientID,0);
}


public boolean isCellEditable(int row, int column)
{
  return false;
}

public boolean isCellReallyEditable(int row, int column)
{
  return false;
}

public String getColumnName(int column)
{
return PatientParametersList.getListColumnName(column);
}

public Class getColumnClass(int column)
{
return PatientParametersList.getListColumnClass(column);
}

public int getColumnCount()
{
return PatientParametersList.getListColumnCount();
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
public Object getValueAt(int aRow, int aColumn)
{
  PatientParametersList row = rows.get(aRow);
  return row.getColumn(aColumn);
}

/**
 * Adding and deleting are refused with false, while save, undo and cell updates report success
 * without doing anything.
 */
public boolean addRow(int row)
{
return false;
}

public boolean saveEditedRow(int row)
{
return true;
}

public boolean deleteRow(int row)
{
return false;
}

public boolean undoRowEdits(int row)
{
return true;
}

public void storeRowBeforeEditing(int row)
{
}

public boolean updateCell(Object value, int row, int column)
{
return true;
}


public int[] getColumnWidths()
{
  return new int[]{110,85,220,85,85};
}

public Object getSelectedRow(int aRow)
{
    return rows.get(aRow);
}


} // end class PatientParameterListCollection
