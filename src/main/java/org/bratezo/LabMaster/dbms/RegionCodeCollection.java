package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * DataModel for Region Codes
 */
public class RegionCodeCollection extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData
{
  private static Logger logger = Logger.getLogger(RegionCodeCollection.class.
    getName());
  private JFrame parentFrame = null;
  /**
   * Null until loadFromPersistentStore runs; getRowCount copes with that, but the other row
   * methods would throw.
   */
  private ArrayList<RegionCodes> rows = null;
  private RegionCodes savedRow = null;

  /**
   * Get all rows from the database
   */
  public void loadFromPersistentStore()
  {
    rows = RegionCodes.selectAll();
  }

  /**
   * Size of rows in the collection
   * @return 0 if no rows
   */
  public int getRowCount()
  {
    if(rows != null)
    {
      return rows.size();
    }
    return 0;
  }

  /**
   * Get name of specified column
   * @param column int
   * @return Java Standard column name
   */
  public String getColumnName(int column)
  {
    return RegionCodes.getColumnName(column);
  }

  /**
   * Get the class of the specified column
   * @param column int
   * @return Java Standard column type classs
   */
  public Class getColumnClass(int column)
  {
    return RegionCodes.getColumnClass(column);
  }

  /**
   * Get the number of columns
   * @return int
   */
  public int getColumnCount()
  {
    return RegionCodes.getColumnCount();
  }

  /**
   * Is the specified cell editable
   * @return boolean
   */
  public boolean isCellEditable(int row, int column)
  {
    return true;
  }

  /**
   * Get the value of a specified cell
   * @param aRow int
   * @param aColumn int
   * @return Object
   */
  public Object getValueAt(int aRow, int aColumn)
  {
    RegionCodes row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  /**
   * Every cell reports editable to Swing, so edits must go through updateCell and not here; a
   * direct call always throws.
   */
  public void setValueAt(Object value, int aRow, int aColumn)
  {
    throw new UnsupportedOperationException(
      "You cannot use setValueAt(...) method!");
  }

  /**
   * Insert a new, empty row at the specified position
   * Return true if the row was successfully added
   * @param row int
   */
  public boolean addRow(int row)
  {
    RegionCodes newRow = new RegionCodes();
    newRow.setNew(true);
    // Inserts at the given index, so the index may be anything from 0 to the current row count; a
    // larger one throws before any event fires.
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

  /**
   * Returns false only when update() fails, after the user has seen the error text. An
   * out-of-range index counts as success, so a call with no selected row is harmless.
   */
  public boolean saveEditedRow(int row)
  {
    try {
      RegionCodes editingRow = rows.get(row);
      boolean ok = editingRow.update();
      if (!ok) {
        String message = editingRow.getLastErrorMessage();
        // Keeps the dialog from appearing empty when the row gives no error text.
        if (message == null || message.trim().isEmpty())
          message = "SQL Error - no further details available; check command window.";
        Common.showMessage(parentFrame, "Insert/Update Error", message);
      }
      return ok;
    } catch (IndexOutOfBoundsException aix) {
      // Do nothing, row isn't selected
      return true;
    }
  }

  /**
   * Higher level code should have checked to ensure there are no dependencies
   * on the region code before attempting to delete the code
   * @param row int
   * @return true if the row was deleted, false otherwise
   */
  public boolean deleteRow(int row)
  {
    RegionCodes editingRow = rows.get(row);
    boolean OK = editingRow.delete();
    if (OK) {
      // The row leaves the list only after the database delete succeeds, so on failure the table
      // still matches the store.
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    }
    return false;
  }

  /**
   * Puts back the clone from storeRowBeforeEditing; if that was never called, or cloning failed,
   * the row becomes null or reverts to an older snapshot.
   */
  public boolean undoRowEdits(int row)
  {
    rows.set(row, this.savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  /*
   * Save a complete clone of the RegionCode that can be used to 'undo' changes
   */
  public void storeRowBeforeEditing(int row)
  {
    try {
      // Only one snapshot is kept, so starting to edit another row overwrites the undo state of
      // the first.
      this.savedRow = (RegionCodes) rows.get(row).clone();
    } catch (CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }

  public boolean updateCell(Object value, int aRow, int aColumn)
  {
    RegionCodes row = rows.get(aRow);
    boolean ok = row.setColumn(aColumn, value);
    if (ok) {
      fireTableCellUpdated(aRow, aColumn);
    }
    return ok;
  }

  /**
   * Determine whether we really want the cell in the dataTable to be editable.
   * The code column (column 0) is only editable on new rows; all other
   * columns are always editable.
   * @param row int
   * @param column int
   * @return boolean
   */
  public boolean isCellReallyEditable(int row, int column)
  {
    // The code column locks once a row is saved, so existing codes cannot be renamed in place.
    RegionCodes focusedRow = rows.get(row);
    if (column == 0){
      if (focusedRow.isNew())
        return true;
      else
        return false;
    } else
      return true;
  }

  public void setParentFrame(JFrame parent)
  {
    parentFrame = parent;
  }

  public int[] getColumnWidths()
  {
    // Pixel widths for the code column and the description column, in column order.
    int[] width =
      {
      85, 250};
    return width;
  }

  public Object getSelectedRow(int row)
  {
    // A negative index is not checked here and throws.
    if (row < rows.size())
      return rows.get(row);
    else
      return null;
  }

  void updateRow(int row)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public ArrayList<RegionCodes> selectAll()
  {
    return rows;
  }
}
