/*
 * Read-only Swing table model over ReportControls rows. Column names, classes and count come from
 * static ReportControls methods, while rows come from loadFromPersistentStore, which replaces the
 * whole list. Insert and delete call the database first, and they change the in-memory list and
 * fire table events only when that call succeeds, which keeps the view in step with stored data.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.SQLWrapper;

public class ReportControlCollection extends AbstractTableModel implements EditableTableInterface
{
  private JFrame parentFrame = null;
  private ArrayList<ReportControls> rows = new ArrayList<ReportControls>();
   protected SQLWrapper query = new SQLWrapper();
  boolean DEBUG = true;

  public ReportControlCollection()
  {
  }

  public ArrayList<ReportControls> selectAll()
  {
    return this.rows;
  }


  public String getColumnName(int column)
  {
      return ReportControls.getColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return ReportControls.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column)
  {
    // No cell is editable from the table, and setValueAt below ignores any value it is given.
    return false;
  }

  public int getColumnCount()
  {
    return ReportControls.getColumnCount();
  }

  public int getRowCount()
  {
    if (rows != null)
    {
      return rows.size();
    }
    return 0;
  }

  public Object getValueAt(int aRow, int aColumn)
  {
    ReportControls row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  public void setValueAt(Object value, int row, int column)
  {
  }

  public boolean deleteRow(Integer focusedRow)
  {
    // Unboxes to the int overload, so a null Integer would throw a NullPointerException here.
    return deleteRow(focusedRow.intValue());
  }

  public boolean deleteRow(int focusedRow)
  {
    if (DEBUG)
    {
      System.out.println("ReportControlsCollection:deleteRow: Firing code to delete row " + focusedRow);
    }
    // The database delete runs first; if it fails, the row stays in the list and false is
    // returned.
    boolean OK = rows.get(focusedRow).delete() ;
    if (OK)
    {
      // focusedRow is an int here, so this removes by index rather than by object equality.
      rows.remove(focusedRow);
      // A full data-changed event is fired rather than a single-row deletion event.
      super.fireTableDataChanged();
      return true;
    }
    return false;
  }

  public boolean updateRow(Integer focusedRow)
  {
    return updateRow(focusedRow.intValue());
  }

  public boolean updateRow(int focusedRow)
  {
    return false;
  }

  public boolean insertRow()
  {
    ReportControls newSam = new ReportControls();
    boolean ok = newSam.insert();

    if (ok)
    {
      rows.add(newSam);
      // The new row is the last element, so with 3 rows before the insert the event reports index
      // 3 for both bounds.
      fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
      return true;
    }

    return false;
  }

  public void setParentFrame(JFrame parent)
  {
    this.parentFrame = parent;
  }

  public void loadFromPersistentStore()
  {
    this.rows = ReportControls.selectAll();
  }

  public boolean addRow(int row)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean saveEditedRow(int row)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean undoRowEdits(int row)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void storeRowBeforeEditing(int row)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean updateCell(Object value, int row, int column)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean isCellReallyEditable(int row, int column)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
