package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class ConsumableKitCollection
        extends AbstractTableModel
        implements EditableTableInterface, ExtendedTableMetaData {
  private static Logger logger = Logger.getLogger(ConsumableKitCollection.class.getName());
  private JFrame parentFrame = null;
  protected ManufacturerCodes selectedManufacturer = null;

  protected ArrayList<ConsumableKit> rows = null;

  protected ConsumableKit savedRow = null;

  /**
   * Replaces the list wholesale; until one of these loads runs, rows is null and row access
   * throws, though getRowCount returns 0.
   */
  public void loadFromPersistentStore() {
    rows = ConsumableKit.selectAll();
  }

  // Subset of kits for manufacturer
  public void loadKitsForManufacturer(String manuCode) {
    rows = ConsumableKit.selectKitsForManufacturer(manuCode);
  }


  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    // else
    return 0;
  }

  /**
   * Returns for any column the column name from the ConsumableKitBean
   *
   * @param column
   * @return
   */
  public String getColumnName(int column) {
    // From the bean class
    return ConsumableKit.getEditableColumnName(column);
  } // end of getColumnName

  /**
   * Returns for any column the column class from the ConsumableKitBean
   *
   * @param column
   * @return
   */

  public Class getColumnClass(int column) {
    // From the bean class
    return ConsumableKit.getEditableColumnClass(column);
  } // end of getColumnClass

  public int getColumnCount() {
    return ConsumableKit.getEditableColumnCount();
  }

  /**
   * Every cell reports editable, but edits arrive through updateCell because setValueAt always
   * throws.
   */
  public boolean isCellEditable(int row, int column) {
     return true;
  }

  public Object getValueAt(int aRow, int aColumn) {
    ConsumableKit row = rows.get(aRow);
    // Value from the bean
    return row.getEditableColumn(aColumn);

  }

  /**
   * method not used - no support to set by table
   *
   * @param value
   * @param aRow
   * @param aColumn
   */
  public void setValueAt(Object value, int aRow, int aColumn) {
    throw new UnsupportedOperationException(
            "You cannot use setValueAt(...) method!");
  }

  /**
   * method adding new row to the table
   * @param row int
   * @return boolean
   */
  public boolean addRow(int row) {
    // setNew draws the sequence number immediately, so adding a row consumes one even if it is
    // never saved.
    ConsumableKit newRow = new ConsumableKit();
    newRow.setNew(true);
    // Link to manufacturer
    if (selectedManufacturer != null)
    {
      newRow.setManufacturerCode(selectedManufacturer.getManufacturerCode());
    }
    rows.add(row, newRow);
    this.fireTableRowsInserted(row, row);
    return true;
  }

  /**
   * Method called when editor (jtextfield) loses focus so that the data can be
   * written to the database. Returns boolean indicating whether or not it
   * worked.
   */
  public boolean saveEditedRow(int row) {
    try
    {
      ConsumableKit editingRow = rows.get(row);
      boolean ok = editingRow.update();
      if (!ok)
      {
        String message = editingRow.getLastErrorMessage();
        // An empty message covers failures that set none, such as an update touching zero rows.
        if (message == null || message.trim().isEmpty())
        {
          message = "SQL Error - no further details available; check command window.";
        }
        Common.showMessage(parentFrame, "Insert/Update Error", message);
      }
      return ok;
    }
    catch (IndexOutOfBoundsException aix)
    {
      return true; // ??? Probably should log the error..
    }


  } // end of saveEditedRow()

  public boolean deleteRow(int row)
  {

    ConsumableKit editingRow = rows.get(row);

    // delete from DBMS
    boolean OK = editingRow.delete();
    if (OK)
    {
      rows.remove(row); // remove from list
      super.fireTableRowsDeleted(row, row); // inform GUI
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Set a previously copied bean back in place of one that was under edit; to
   * be called when a user cancels. Currently the saved row is set when they
   * click in another table cell for editing.
   *
   * @param row
   * @return
   */
  public boolean undoRowEdits(int row) {
    // Restores whatever storeRowBeforeEditing last saved, which may belong to a different row or
    // be null if nothing was stored.
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  public void storeRowBeforeEditing(int row) {
    try {
      // The clone is shallow, so undo restores the field values as they were when editing began.
      savedRow = (ConsumableKit) rows.get(row).clone();
    }
    catch (CloneNotSupportedException ex) {
      logger.error(ex); //nothing you can do; available if needed
    }
  }

  public boolean updateCell(Object value, int aRow, int aColumn) {
    ConsumableKit row = rows.get(aRow);
    boolean ok = row.setEditableColumn(aColumn, value);
    if (ok) {
      fireTableCellUpdated(aRow, aColumn);
    }
    return ok;
  }

  /**
   * Warnings about editability - Currently none
   * @param row
   * @param column
   * @return
   */
  public boolean isCellReallyEditable(int row, int column) {
      return true;
  }

  public void setParentFrame(JFrame parent) {
    this.parentFrame = parent;
  }

  /**
   * Return column widths
   */
  public int[] getColumnWidths() {
    return new int[]{80, 100, 60, 60, 250};
  }

  /**
   * Return selected row
   */
  public Object getSelectedRow(int row) {
    if (row < rows.size()) {
      return rows.get(row);
    }
    // else
    return null;
  }

  void updateRow(int intValue)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public ArrayList<ConsumableKit> selectAll() {
    return rows;
  }

  public void setManufacturer(ManufacturerCodes mc) {
    selectedManufacturer = mc;
  }
} // end of class ConsumableKitCollection
