/*
 * Presents the MilkCode records as an editable Swing table model for a list window.
 * loadFromPersistentStore fills the list from MilkCode.selectAll and must be called before the
 * other row methods, which assume a non-null list. A typical edit runs as storeRowBeforeEditing,
 * then updateCell for each change, then saveEditedRow to write it; undoRowEdits swaps in the
 * stored copy instead. Saving a new row inserts it, which clears its new flag, so its code column
 * becomes read-only from then on.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class MilkCodeCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
  private static Logger logger = Logger.getLogger("org.bratezo.LabMaster.dbms.MilkCodeCollection");
  private JFrame parentFrame = null;

  /**
   * Null until loadFromPersistentStore runs.
   */
  private ArrayList<MilkCode> rows = null;
  private MilkCode savedRow = null;

  public void loadFromPersistentStore() {
    rows = MilkCode.selectAll();
  }

  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    return 0;
  }
  
  public String getColumnName(int column) {
    return MilkCode.getColumnName(column);
  }
  
  public Class getColumnClass(int column) {
    return MilkCode.getColumnClass(column);
  }
  
  public int getColumnCount() {
      return MilkCode.getColumnCount();
  }

  public boolean isCellEditable(int row, int column) {
      // Swing is told that every cell is editable; the lock on the code column lives in
      // isCellReallyEditable.
      return true;
  }

  public Object getValueAt(int aRow, int aColumn) {
    MilkCode row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  public void setValueAt(Object value, int aRow, int aColumn) {
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }

  public boolean addRow(int row) {
    MilkCode newRow = new MilkCode();
    // A new row is inserted rather than updated on its first save.
    newRow.setNew(true);
    rows.add(row,newRow);
    fireTableRowsInserted(row,row);
    return true;
  }

  public boolean saveEditedRow(int row) {
    try {
      MilkCode editingRow = rows.get(row);
      boolean ok = editingRow.update();
      if (!ok) {
        String message = editingRow.getLastErrorMessage();
        if (message == null || message.trim().isEmpty()) {
          // A null or blank error text is replaced so the dialog always says something.
          message = "SQL Error - no further details available; check command window.";
        }
        Common.showMessage(parentFrame,"Insert/Update Error", message);
      }
      return ok;
    } catch(IndexOutOfBoundsException aix) {
      // A row index past the end of the list is treated as nothing to save and reported as
      // success.
      return true;
    }
  }
  public boolean deleteRow(int row) {
    MilkCode editingRow = rows.get(row);
    // For a new row that was never saved, the delete matches nothing in the table yet still
    // reports success, so the row simply leaves the list.
    boolean OK = editingRow.delete();
    if (OK) {
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    } else {
      return false;
    }

  }

  public boolean undoRowEdits(int row) {
     // Puts back the copy from the latest storeRowBeforeEditing, whichever row that copy came
     // from.
     rows.set(row,savedRow);
     fireTableRowsUpdated(row,row);
    return true;
  }

  public void storeRowBeforeEditing(int row) {
    try {
      // The copy is independent of the row, because MilkCode's clone copies only immutable values.
      savedRow = (MilkCode)rows.get(row).clone();
    } catch(java.lang.CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }

  //for editing cells
  public boolean updateCell(Object value, int aRow, int aColumn) {
    MilkCode row = rows.get(aRow);
    // setColumn returns false for an empty code or an unknown column, and then no update event is
    // fired.
    boolean ok = row.setColumn(aColumn, value);
    if (ok) {
      this.fireTableCellUpdated(aRow,aColumn);
    }
    return ok;
  }

  //freeze the code column except on new rows
  public boolean isCellReallyEditable(int row, int column) {
    MilkCode focusedRow = rows.get(row);
    if (column == 0) {
        // For example, a row added with addRow can have its code typed in until the first save
        // clears its new flag.
        if (focusedRow.isNew()) {
            return true;
        }
        return false;
    } else {
        return true;
    }
  }

  public void setParentFrame(JFrame parent) {
    parentFrame = parent;
  }
  
  //for sizing columns
  public int[] getColumnWidths() {
      // One width for each of the three columns: code, description and display flag.
      int[] widths = {85,250,85};
      return widths;
  }
  
  public Object getSelectedRow(int row) {
      // An index at or past the end gives null instead of throwing; a negative index still throws.
      if (row < rows.size()) {
        return rows.get(row);
      } else {
          return null;
      }
  }

  void updateRow(int intValue) {
      throw new UnsupportedOperationException("Not yet implemented");
  }
}
