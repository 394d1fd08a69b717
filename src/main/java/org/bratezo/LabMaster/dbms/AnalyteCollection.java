/*
 * Adapts the Analyte rows to a Swing table model in the same way as the age structure collection.
 * The row list comes from Analyte.selectAll and may be null when the table is empty, so
 * getRowCount and addRow handle that case. Cell edits enter through updateCell. saveEditedRow
 * saves them with update, which inserts new rows. storeRowBeforeEditing keeps one clone, which
 * undoRowEdits puts back.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class AnalyteCollection extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData {

  private static Logger logger =
      Logger.getLogger(AnalyteCollection.class.getName());
  private JFrame parentFrame = null;
  private ArrayList<Analyte> rows = null;
  private Analyte savedRow = null;

  public AnalyteCollection() {
  }

  //Load all entity rows from the database into this collection
  public void loadFromPersistentStore() {
    // selectAll returns null, not an empty list, when there are no analytes, so rows may be null
    // after loading.
    rows = Analyte.selectAll();
  }

  public int getRowCount() {
    // A null list counts as zero rows.
    if (rows != null) {
      return rows.size();
    }
    return 0;
  }

  public String getColumnName(int column) {
    return Analyte.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return Analyte.getColumnClass(column);
  }

  public int getColumnCount() {
    return Analyte.getColumnCount();
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public Object getValueAt(int aRow, int aColumn) {
    Analyte row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

  /**
   * Not supported - cell edits go through updateCell
   */
  public void setValueAt(Object value, int aRow, int aColumn) {
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }

  public boolean addRow(int row) {
    Analyte newRow = new Analyte();
    newRow.setNew(true);
    // an empty table is loaded as null
    if (rows == null) {
      rows = new ArrayList<Analyte>();
    }
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

  public boolean saveEditedRow(int row) {
    try {
      Analyte editingRow = rows.get(row);
      // An existing row is always updated, and a row marked new is inserted.
      return editingRow.update();
    } catch (final IndexOutOfBoundsException aix) {
      // A row index past the end of the list counts as nothing to save and is reported as success.
      return true;
    }
  }


  public boolean deleteRow(int row) {
    Analyte editingRow = rows.get(row);
    // Analyte.delete reports success without checking how many rows were affected, so the entry
    // leaves the list whenever no SQLException occurs.
    boolean OK = editingRow.delete();
    if (OK) {
      rows.remove(row);
      super.fireTableRowsDeleted(row, row);
      return true;
    }
    return false;
  }

  public boolean undoRowEdits(int row) {
    // Restores the clone from storeRowBeforeEditing; if a different row was stored last, that
    // row's copy is placed here.
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  public void storeRowBeforeEditing(int row) {
    try {
      savedRow = (Analyte)rows.get(row).clone();
    } catch (CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }

  /*
   * Cell updates fired by the cell editor
   */
  public boolean updateCell(Object value, int aRow, int aColumn) {
    Analyte row =  rows.get(aRow);
    // For example, "mg" in column 2 sets the trimmed unit code and fires a cell event, while null
    // in column 0 returns false and fires nothing.
    boolean ok = row.setColumn(aColumn, value);
    if (ok) { //inform model
      fireTableCellUpdated(aRow, aColumn);
    }
    return ok;
  }

  public boolean isCellReallyEditable(int row, int column) {
    Analyte focusedRow = rows.get(row);
    // The analyte code is the key in the update and delete where clauses, so it can be typed only
    // in a row that has not yet been inserted.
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
    // The second width, for the description, is wider because that column holds up to 60
    // characters.
    return new int[] { 85, 250, 85, 85 };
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
