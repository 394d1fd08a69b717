/*
 * Adapts the AgeStructure rows to a Swing table model. loadFromPersistentStore fills the row list,
 * and the column name, class and count methods read AgeStructure's static metadata. Edits do not
 * go through setValueAt. updateCell writes a value into the row object, and saveEditedRow stores
 * it through update, which inserts rows marked new. storeRowBeforeEditing must be called before
 * editing so that undoRowEdits has a copy to put back.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class AgeStructureCollection extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData {
  private static Logger logger =
      Logger.getLogger(AgeStructureCollection.class.getName());
  private JFrame parentFrame = null;

  private ArrayList<AgeStructure> rows = null;
  /**
   * Holds one snapshot at a time, so a second storeRowBeforeEditing call replaces it and undo
   * restores only the latest copy.
   */
  private AgeStructure savedRow = null;

  public AgeStructureCollection() {
  }

  //Load all entity rows from the database into this collection
  public void loadFromPersistentStore() {
    // selectAll sorts by min_age and returns an empty list, never null, when the table has no
    // rows.
    rows = AgeStructure.selectAll();
  }

  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    return 0;
  }

  public String getColumnName(int column) {
    return AgeStructure.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return AgeStructure.getColumnClass(column);
  }

  public int getColumnCount() {
    return AgeStructure.getColumnCount();
  }

  public boolean isCellEditable(int row, int column) {
    // The finer rule for each cell is in isCellReallyEditable; this always answers yes.
    return true;
  }

  public Object getValueAt(int aRow, int aColumn) {
    AgeStructure row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  /**
   * Not supported - cell edits go through updateCell
   */
  public void setValueAt(Object value, int aRow, int aColumn) {
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }

  public boolean addRow(int row) {
    AgeStructure newRow = new AgeStructure();
    newRow.setNew(true);
    // The empty row reaches the database only when saveEditedRow calls update, which runs insert
    // because the row is marked new.
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

  public boolean saveEditedRow(int row) {
    try {
      AgeStructure editingRow = rows.get(row);
      return editingRow.update();
    } catch (final IndexOutOfBoundsException aix) {
      // A row index past the end of the list counts as nothing to save and is reported as success.
      return true;
    }
  }

  public boolean deleteRow(int row) {
    AgeStructure editingRow = rows.get(row);
    // The list entry is removed only when the database delete affected exactly one row, so a
    // failed delete leaves the table as it was.
    boolean OK = editingRow.delete();
    if (OK) {
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    }
    return false;
  }

  public boolean undoRowEdits(int row) {
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  public void storeRowBeforeEditing(int row) {
    try {
      savedRow = (AgeStructure)rows.get(row).clone();
    } catch (CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }

  /*
   * Cell updates fired by the cell editor
   */
  public boolean updateCell(Object value, int aRow, int aColumn) {
    AgeStructure row =  rows.get(aRow);
    // For example, an Integer for column 1 sets the minimum age and fires a cell event, while a
    // String for column 1 returns false and fires nothing.
    boolean ok = row.setColumn(aColumn, value);
    if (ok) { //inform model
      fireTableCellUpdated(aRow, aColumn);
    }
    return ok;
  }

  public boolean isCellReallyEditable(int row, int column) {
    AgeStructure focusedRow = rows.get(row);
    // The sequence number is the key in the update and delete where clauses, so it can be typed
    // only in a row that has not yet been inserted.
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

  public int[] getColumnWidths() {
    return new int[] { 85, 85, 85 };
  }

  public Object getSelectedRow(int row) {
    // An index at or past the row count gives null instead of throwing.
    if (row < rows.size()) {
      return rows.get(row);
    }
    return null;
  }

  void updateRow(int row) {
    throw new UnsupportedOperationException("Not yet implemented");
  }
}
