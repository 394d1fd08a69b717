/*
 * Provides a Swing table model over a list of AdditionalDataHeader rows for an editable table.
 * loadFromPersistentStore must run first; until then rows is null, getRowCount returns 0 and the
 * row methods throw. Edits enter through updateCell rather than setValueAt. storeRowBeforeEditing
 * keeps a clone that undoRowEdits puts back, and saveEditedRow writes through update, showing the
 * row's error text when the write fails.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class AdditionalDataHeaderCollection  
  extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData
{
  static private Logger logger = Logger.getLogger(AdditionalDataHeaderCollection.class.getName());
  
  private JFrame parentFrame = null;
  private ArrayList<AdditionalDataHeader> rows = null;
  /**
   * Holds only one copy, taken by the latest storeRowBeforeEditing call.
   */
  private AdditionalDataHeader savedRow = null;

  public AdditionalDataHeaderCollection()
  {
  }
  
  public void loadFromPersistentStore()
  {
    rows = AdditionalDataHeader.selectAll();
  }
  
  // Implement abstract methods from AbstractTableModel
  public int getRowCount()
  {
    if (rows != null)
      return rows.size();
    else
    return 0;
  }

  public String getColumnName(int column)
  {
    return AdditionalDataHeader.getColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return AdditionalDataHeader.getColumnClass(column);
  }

  public int getColumnCount()
  {
    return AdditionalDataHeader.getColumnCount();
  }

  public boolean isCellEditable(int row, int column)
  {
    // Every cell reports editable here; the per-column rule is in isCellReallyEditable.
    return true;
  }

  public Object getValueAt(int aRow, int aColumn)
  {
    AdditionalDataHeader row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  // We CANNOT use this because it would make changes to
  // the original list without intervening verification
  // by the user that we allow in the editable table
  public void setValueAt(Object value, int aRow, int aColumn)
  {
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }

  // EditableTableInterface Implementation
  public boolean addRow(int row)
  {
    AdditionalDataHeader newRow = new AdditionalDataHeader();
    newRow.setNew(true);
    // row must lie between 0 and the current size, or ArrayList throws IndexOutOfBoundsException.
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

  public boolean saveEditedRow(int row)
  {
    try
    {
      // An index past the list is caught below and treated as success with nothing to save.
      AdditionalDataHeader editingRow = rows.get(row);
      boolean ok = editingRow.update();
      if (!ok)
      {
        String message = editingRow.getLastErrorMessage();
        // A null or blank error message is replaced with a general one before the dialog is shown.
        if (message == null || message.trim().isEmpty())
          message = "SQL Error - no further details available; check command window.";
        Common.showMessage(parentFrame, "Insert/Update Error", message);
      }
      return ok;
    }
    catch (IndexOutOfBoundsException aix)
    {
      return true;
    }
    
  }

  public boolean deleteRow(int row)
  {
    AdditionalDataHeader editingRow = rows.get(row);
    // The row leaves the list, and the table is notified, only after the database delete succeeds.
    boolean OK = editingRow.delete();
    if (OK)
    {
      rows.remove(row);
      super.fireTableRowsDeleted(row,row);
      return true;
    }
    else
      return false;
  }

  public boolean undoRowEdits(int row)
  {
    // Relies on storeRowBeforeEditing having been called for this same row first, since savedRow
    // is whatever copy was stored last.
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  public void storeRowBeforeEditing(int row)
  {
    try
    {
      // A clone is stored so that setter changes on the live row during editing do not reach the
      // saved copy.
      savedRow = (AdditionalDataHeader) rows.get(row).clone();
    }
    catch (CloneNotSupportedException ex)
    {
      logger.error(ex);
    }
  }

  public boolean updateCell(Object value, int aRow, int aColumn)
  {
    AdditionalDataHeader row = rows.get(aRow);
    // Validation happens in setColumn, and the cell event fires only when the value was accepted.
    boolean ok = row.setColumn(aColumn, value);
    if (ok)
      fireTableCellUpdated(aRow, aColumn);
    return ok;
  }
  
  
  ///////////////////////////////////////////////
  // Possibly non-standard methods for collection
  ///////////////////////////////////////////////
  public boolean isCellReallyEditable(int row, int column)
  {
    AdditionalDataHeader focusedRow = rows.get(row);
    
    // The parameter code column is editable only for a new row
    if (column == 0)
    {
      // The parameter code is the key that update and delete use in their WHERE clause, so it can
      // change only before the row is first inserted.
      if (focusedRow.isNew())
        return true;
      else
        return false;
    }
    else
      return true;
  }


  public void setParentFrame(JFrame parent)
  {
    this.parentFrame = parent;
  }

  // ExtendedTableMetaData
    public int[] getColumnWidths()
    {
      // The widths cover the first two columns.
      return new int[] {85, 250};
    }
    

    public Object getSelectedRow(int row)
    {
      // Indexes at or past the end return null instead of throwing.
      if (row < rows.size())
        return rows.get(row);
      else
        return null;
    }

  void updateRow(int row)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public ArrayList<AdditionalDataHeader> selectAll()
  {
    // Returns the model's own list, which is null before loadFromPersistentStore.
    return rows;
  }

}
