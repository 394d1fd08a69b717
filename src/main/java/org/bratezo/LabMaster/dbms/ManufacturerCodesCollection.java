/*
 * Adapts a list of ManufacturerCodes records to a Swing table model so an editable table window
 * can list and change them. loadFromPersistentStore must run before any row access, because rows
 * stays null until then and only getRowCount copes with that. Cell edits go through updateCell,
 * since setValueAt always throws. storeRowBeforeEditing keeps a copy of one row so undoRowEdits
 * can put it back. saveEditedRow writes a row through its own update and shows any error in a
 * dialog owned by the parent frame. Inserts and deletes change the list and then fire the matching
 * table event so the view redraws.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class ManufacturerCodesCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
  private static Logger logger = Logger.getLogger("org.bratezo.LabMaster.dbms.ManufacturerCodesCollection");
  private JFrame parentFrame = null;
  
  private ArrayList<ManufacturerCodes> rows = null;
  /**
   * One copy shared by all rows, so only the row named in the latest storeRowBeforeEditing can be
   * restored; undoRowEdits puts back whatever this holds.
   */
  private ManufacturerCodes savedRow = null;

  public void loadFromPersistentStore() {
    rows = ManufacturerCodes.selectAll();
  }
  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    return 0;
  }
  public String getColumnName(int column) {
    return ManufacturerCodes.getColumnName(column);
  }
  public Class getColumnClass(int column) {
    return ManufacturerCodes.getColumnClass(column);
  }
  public int getColumnCount() {
      return ManufacturerCodes.getColumnCount();
  }

  public boolean isCellEditable(int row, int column) {
      // Swing is told that every cell is editable; the stricter rule that locks column 0 on saved
      // rows is in isCellReallyEditable.
      return true;
  }

  public Object getValueAt(int aRow, int aColumn) {
    ManufacturerCodes row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  
  public void setValueAt(Object value, int aRow, int aColumn) {
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }
  public boolean addRow(int row) {
    ManufacturerCodes newRow = new ManufacturerCodes();
    // Marked new so that isCellReallyEditable unlocks the code column of this row.
    newRow.setNew(true);
    rows.add(row,newRow);
    fireTableRowsInserted(row,row);
    return true;
  }
  public boolean saveEditedRow(int row) {
    try {
      ManufacturerCodes editingRow = rows.get(row);
      boolean ok = editingRow.update();
      if (!ok) {
        String message = editingRow.getLastErrorMessage();
        // A null or blank error text is replaced so the dialog never shows an empty message.
        if (message == null || message.trim().isEmpty()) {
          message = "SQL Error - no further details available; check command window.";
        }
        Common.showMessage(parentFrame,"Insert/Update Error", message);
      }
      return ok;
    } catch(IndexOutOfBoundsException aix) {
      // A row index past the end of the list counts as nothing to save and reports success.
      return true;
    }
  }
  public boolean deleteRow(int row) {
    ManufacturerCodes editingRow = rows.get(row);
    boolean OK = editingRow.delete();
    if (OK) {
      // The row leaves the list only after the record's delete succeeds, so a failed delete leaves
      // the table as it was.
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    } else {
      return false;
    }

  }

  public boolean undoRowEdits(int row) {
     rows.set(row,savedRow);
     fireTableRowsUpdated(row,row);
    return true;
  }

  public void storeRowBeforeEditing(int row) {
    try {
      // If cloning fails, savedRow keeps its earlier value and the failure is only logged.
      savedRow = (ManufacturerCodes)rows.get(row).clone();
    } catch(java.lang.CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }

  //for editing cells
  public boolean updateCell(Object value, int aRow, int aColumn) {
    ManufacturerCodes row = rows.get(aRow);
    boolean ok = row.setColumn(aColumn, value);
    if (ok) {
      this.fireTableCellUpdated(aRow,aColumn);
    }
    return ok;
  }

  //freeze the code column except on new rows
  public boolean isCellReallyEditable(int row, int column) {
    // Column 0 is editable only while the row is new; every other column is always editable.
    ManufacturerCodes focusedRow = rows.get(row);
    if (column == 0) {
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
    // Widths are listed in column order, the first for the code column.
    int[] widths = {85,250};
    return widths;
  }

  public Object getSelectedRow(int row) {
    // An index at or past the end gives null; a negative index still reaches rows.get and throws.
    if (row < rows.size()) {
      return rows.get(row);
    } else {
      return null;
    }
  }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<ManufacturerCodes> selectAll() {
       // Hands out the model's own list, so changes made through it bypass the table events.
       return rows;
    }
}
