package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Maintains the data table for Ingredient data
 */
public class IngredientCollection
  extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData {

  private static Logger logger = Logger.getLogger(IngredientCollection.class.getName());

  /** the frame showing this collection */
  private JFrame parentFrame = null;
  /** Storage for the physical data */
  private ArrayList<Ingredient> rows = null;
  /** backup one row of data, may be restored upon edit undo */
  private Ingredient savedRow = null;

  /** specify whether this collection is editable */
  private boolean isEditable = true;

  /**
   * You must execute this method after the object is created in order to
   * load the actual data from the persistent store
   */
  public void loadFromPersistentStore() {
    // An empty table leaves rows null, which getRowCount treats as zero rows.
    rows = Ingredient.selectAll();
  }

  /**
   * .
   * @return returns the number of rows in the collection
   */
  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    else {
      return 0;
    }
  }

  /**
   * Column name default method
   * @param column
   * @return
   */
  public String getColumnName(int column) {
    return Ingredient.getColumnName(column);
  }

  /**
   * Column class default method
   * @param column
   * @return
   */
  public Class getColumnClass(int column) {
    return Ingredient.getColumnClass(column);
  }

  /**
   * Column count default method
   * @return
   */
  public int getColumnCount() {
    return Ingredient.getColumnCount();
  }


  /**
   * Test for editing enabled
   *
   * @param row
   * @param column
   * @return
   */
  public boolean isCellEditable(int row, int column) {

    if (isEditable)
      return true;
    return false;
  }


  /**
   * Called by UI to obtain the data to show or serve as a template in the
   * cell editor.
   * @param aRow
   * @param aColumn
   * @return the value to be shown at the coordinates requested
   */
  public Object getValueAt(int aRow, int aColumn) {
    // Throws NullPointerException if called before any rows are loaded or added.
    Ingredient row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  /**
   * Called by UI when the Model needs to store the data set via cell editor.
   * I did not add any logic here, as I don't want to do the editing directly
   * into the model!
   * @param value
   * @param aRow
   * @param aColumn
   */
  public void setValueAt(Object value, int aRow, int aColumn) {
    // #!! do not use this method on this model
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }


  /**
   * Insert a new empty row to the collection. This is called by
   * the EditableBaseTable#insertButton_actionPerformed(ActionEvent)
   * @param row
   * @return
   */
  public boolean addRow(int row) {
    // an empty table loads as null
    if (rows == null)
      rows = new ArrayList<Ingredient>();
    // Marked new so the code column stays editable and the first save inserts.
    Ingredient newRow = new Ingredient();
    newRow.setNew(true);
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

  /**
   * Called from CUI to save the current row to the database
   *
   * @param row
   * @return
   */
  public boolean saveEditedRow(int row) {
    // detect the index out of scope, due to cell editing
    try {
      // get the current row and ask it to save itself
      Ingredient editingRow = (rows.get(row));
      // An index out of range is treated as success, since the edited row may have been removed
      // while editing.
      return editingRow.update();
    }
    catch (IndexOutOfBoundsException aix) {
      return true;
    }
  }

  /**
   * Method invoked from UI to remove row specified (0 based) from the collection
   * and then save the effect to the persistence store
   * @param row the row index to use for deletion
   * @return true to indicate this was deleted, false to indicate the delete didn't go well
   */
  public boolean deleteRow(int row) {
    // get the current row and ask it to delete itself
    Ingredient editingRow = rows.get(row);
    // The row leaves the list only after the database delete succeeds, keeping view and table in
    // step.
    boolean OK = editingRow.delete();
    if (OK) {
      // now trim the collection
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    }
    return false;
  }


  /**
   * Replace the data in the referenced row with savedRow data
   * @param row
   * @return
   */
  public boolean undoRowEdits(int row) {
    // Places the clone taken by storeRowBeforeEditing back; if none was taken, savedRow is null
    // and the row becomes null.
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  /**
   * Make a shadow copy of the row being edited and keep it safe
   * @param row
   */
  public void storeRowBeforeEditing(int row) {
    try {
      // Must be called before editing starts for undoRowEdits to have something to restore.
      savedRow = (Ingredient) (rows.get(row).clone());
    }
    catch (CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }


  /**
   * Set the given value in the row and notify listeners if it was accepted.
   * @param value
   * @param aRow
   * @param aColumn
   * @return
   */
  public boolean updateCell(Object value, int aRow, int aColumn) {
    Ingredient row = rows.get(aRow);
    // Listeners are notified only when the row accepted the value.
    boolean ok = row.setColumn(aColumn, value);
    if (ok) {
      fireTableCellUpdated(aRow, aColumn);
    }
    return ok;
  }

  /**
   * Used to test whether the cell, the cursor is currently focused on, is really editable
   * @param row
   * @param column
   * @return false for the code column of a row already stored, true otherwise
   */
  public boolean isCellReallyEditable(int row, int column) {
    Ingredient focusedRow = rows.get(row);
    // The code is the primary key, so it can be edited only before the row is first stored.
    if (column == 0) {
      if (focusedRow.isNew()) {
        return true;
      }
      return false;
    }
    return true;
  }


  public void setParentFrame(JFrame parent) {
    this.parentFrame = parent;
  }


  /**
   * Provide a proper width for each column
   */
  public int[] getColumnWidths() {
    // One width per column, in the same order as Ingredient's column names.
    return new int[] { 85, 250, 85 };
  }


  /**
   * Method is called on double clicking a row containing data and the window
   * must then open to show the current record's data.
   * @param row
   * @return
   */
  public Object getSelectedRow(int row) {
    logger.trace("returning row " + row);
    // Only the upper bound is checked; a negative row throws.
    if (row < rows.size()) {
      return rows.get(row);
    }
    return null;
  }

  protected void updateRow(int intValue) {
    throw new UnsupportedOperationException("Not yet implemented");
 }

  /**
   * Allow / disallow updates for this table 
   * @param status
   */
  public void setEditable(boolean status) {
    isEditable = status;
  }
}
