/*
 * Table model over hospital type codes. Rows are loaded with selectAll into a list that stays
 * null, and counts as empty, until loadFromPersistentStore runs. Edits go through the
 * EditableTableInterface calls rather than setValueAt. storeRowBeforeEditing clones a row so
 * undoRowEdits can put it back, updateCell changes one value, and saveEditedRow writes the row.
 * deleteRow removes a row from the store before removing it from the list.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * <p>Title: HospitalTypeCodeCollection </p>
 * <p>Description: Provides the data store for displaying hospital type codes in the JTable</p>
 */
public class HospitalTypeCodeCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData
{
  private static Logger logger = Logger.getLogger(HospitalTypeCodeCollection.class.getName());

  private JFrame parentFrame = null;
  private ArrayList<HospitalTypeCode> rows = null;
  /**
   * Only one backup exists, so storing a second row overwrites the first, and undo must target the
   * row that was stored.
   */
  private HospitalTypeCode savedRow = null;

  public void loadFromPersistentStore()
  {
    rows = HospitalTypeCode.selectAll();
  }

  public int getRowCount()
  {
    if(rows != null)
    {
      return rows.size();
    }

    return 0;
  }

  public String getColumnName(int column)
  {
    return HospitalTypeCode.getColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return HospitalTypeCode.getColumnClass(column);
  }

  public int getColumnCount()
  {
    return HospitalTypeCode.getColumnCount();
  }

  /**
   * Every cell reports as editable to JTable; the real rule for each cell is in
   * isCellReallyEditable.
   */
  public boolean isCellEditable(int row, int column)
  {
    return true;
  }

  public Object getValueAt(int aRow, int aColumn)
  {
    HospitalTypeCode row = rows.get(aRow);

    return row.getColumn(aColumn);
  }

  public void setValueAt(Object value, int aRow, int aColumn)
  {
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }

  /**
  * Add a blank row to the table, which will be for inserting into.
  *
  * @return boolean always true
  */
  public boolean addRow(int row)
  {
    HospitalTypeCode newRow = new HospitalTypeCode();
    newRow.setNew(true);

    // The new row is marked new so its first column can be edited. The index must lie between 0
    // and the current size.
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);

    return true;
  }

  public boolean saveEditedRow(int row)
  {
    try
    {
      HospitalTypeCode editingRow = rows.get(row);
      boolean ok = false;

      ok = editingRow.update();

      if(!ok)
      {
        String message = editingRow.getLastErrorMessage();

        // A missing or blank error message is replaced, so the dialog always has text to show.
        if (message == null || message.trim().isEmpty()){
            message = "SQL Error - no further details available; check command window.";
        }

        Common.showMessage(parentFrame, "Insert/Update Error", message);
      }

      return ok;
    }

    catch(IndexOutOfBoundsException aix)
    {
      // The row is treated as saved.
      return true;
    }
  }

  public boolean deleteRow(int row)
  {
    HospitalTypeCode editingRow = rows.get(row);
    boolean OK = false;

    // The row leaves the list only after the database delete succeeds, so a failed delete keeps it
    // visible.
    OK = editingRow.delete();

    if(OK)
    {
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    }

    return false;
  }

  public boolean undoRowEdits(int row)
  {
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);

    return true;
  }

  public void storeRowBeforeEditing(int row)
  {
    try
    {
      savedRow = (HospitalTypeCode)rows.get(row).clone();
    }
    catch (CloneNotSupportedException ex)
    {
      logger.error(ex);
    }
  }


  public boolean updateCell(Object value, int aRow, int aColumn)
  {
    HospitalTypeCode row = rows.get(aRow);
    boolean ok = row.setColumn(aColumn, value);

    if(ok){
      fireTableCellUpdated(aRow, aColumn);
    }

    return ok;
  }

  public boolean isCellReallyEditable(int row, int column)
  {
    HospitalTypeCode focusedRow = rows.get(row);

    // Column 0 is fixed once a row exists in the store; only a row added with addRow can edit it.
    // Example: on a loaded row, column 0 gives false and column 1 gives true.
    if(column == 0)
    {
      if(focusedRow.isNew())
      {
        return true;
      }

      return false;
    }

    return true;
  }

  public void setParentFrame(JFrame parent)
  {
    parentFrame = parent;
  }

  public int[] getColumnWidths(){
    return new int[] {85, 250};
  }

  public Object getSelectedRow(int row)
  {
    // Indexes at or past the end return null instead of throwing.
    if(row < rows.size())
    {
      return rows.get(row);
    }

    return null;
  }

  void updateRow(int row)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
  * Returns the rows currently loaded.
  *
  * @return ArrayList of HospitalTypeCode
  */
  public ArrayList<HospitalTypeCode> selectAll()
  {
    // Returns the model's own list, or null before loading. Changes made directly to this list
    // fire no table events.
    return rows;
  }
}
