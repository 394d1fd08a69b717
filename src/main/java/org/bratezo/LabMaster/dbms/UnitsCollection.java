/*
 * Editable Swing table model over a list of Units, driven by the grid through
 * EditableTableInterface. storeRowBeforeEditing snapshots a row, and updateCell writes each edited
 * cell through Units.setColumn. saveEditedRow saves the row with Units.update and shows any error,
 * and undoRowEdits puts the snapshot back. The list stays null for an empty units table until the
 * first addRow, so the row count treats null as zero.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class UnitsCollection extends AbstractTableModel implements EditableTableInterface,
  ExtendedTableMetaData {
  
  private static Logger logger = Logger.getLogger( UnitsCollection.class.getName() );
  private JFrame parentFrame = null;
  /**
   * Null until loaded, and still null after loading an empty table, because Units.selectAll
   * returns null when there are no rows.
   */
  private ArrayList<Units> rows = null;
  /**
   * One snapshot serves all rows, so only the row most recently passed to storeRowBeforeEditing
   * can be restored.
   */
  private Units savedRow = null;
  
  /** Creates a new instance of UnitsCollection */
  public UnitsCollection() {
  }
  
  public void loadFromPersistentStore() {
    rows = Units.selectAll();
  }
  
  @Override
  public int getRowCount() {
    if( rows != null ) {
      return rows.size();
    } else {
      return 0;
    }
  }
  
  @Override
  public String getColumnName(int column) {
    return Units.getColumnName(column);
  }
  
  @Override
  public Class getColumnClass( int column ) {
    return Units.getColumnClass(column);
  }
  
  @Override
  public int getColumnCount() {
    return Units.getColumnCount();
  }
  
  @Override
  public boolean isCellEditable(int row, int column) {
    // Reports every cell as editable; isCellReallyEditable makes the actual decision for each row.
    return true;
  }
  
  @Override
  public Object getValueAt(int aRow, int aColumn) {
    Units row = rows.get( aRow );
    return row.getColumn( aColumn );
  }
  
  @Override
  public void setValueAt(Object value, int aRow, int aColumn) {
    // Edits go through updateCell instead, which reports whether the value was accepted.
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }
  
  @Override
  public boolean addRow(int row) {
    Units newRow = new Units();
    newRow.setNew(true);
    // an empty table is loaded as null
    if( this.rows == null ) {
      this.rows = new ArrayList<>();
    }
    // Inserts at the given index; UnitsTable passes the row count so the new row goes at the end.
    this.rows.add( row, newRow );                     
    fireTableRowsInserted( row, row );
    return true;
  }
  
  @Override
  public boolean saveEditedRow( int row ) {
    try {
      Units editingRow = rows.get( row );
      // A new row is inserted here; any other row is updated by its unit code.
      boolean ok = editingRow.update();
      if( ! ok ) {
        String message = editingRow.getLastErrorMessage();
        // Falls back to a generic text when the row recorded no message.
        if( message == null || message.trim().isEmpty() ) {
          message = "SQL Error - no further details available; check command window.";
        }
        Common.showMessage( parentFrame, "Insert/Update Error", message );
      }
      return ok;
    } catch( IndexOutOfBoundsException aix ) {
      // no such row, nothing to save
    }
    return true;
  }
  
  @Override
  public boolean deleteRow(int row) {
    Units editingRow = rows.get( row );
    // The row leaves the list only when the database delete reports success.
    boolean OK = editingRow.delete();
    if( OK ) {
      rows.remove( row );
      super.fireTableRowsDeleted( row, row );
      return true;
    }
    return false;
  }
  
  @Override
  public boolean undoRowEdits(int row) {
    // storeRowBeforeEditing must have been called for this same row beforehand.
    this.rows.set( row, this.savedRow );
    fireTableRowsUpdated( row, row );
    return true;
  }
  
  @Override
  public void storeRowBeforeEditing( int row ) {
    try {
      this.savedRow = (Units)rows.get(row).clone();
    } catch( CloneNotSupportedException ex ) {
      logger.error( ex );      
    }
  }
  
  @Override
  public boolean updateCell(Object value, int aRow, int aColumn ) {
    Units row = rows.get(aRow);
    // A rejected value, such as a non-number in the ratio column, fires no event and returns
    // false.
    boolean ok = row.setColumn( aColumn, value );
    if( ok ) {
      fireTableCellUpdated( aRow, aColumn );
    }
    return ok;
  }
  
  @Override
  public boolean isCellReallyEditable( int row, int column ) {
    Units focusedRow = rows.get( row );
    // The unit code is the key used by update, so it can be typed only while the row is new and
    // not yet inserted.
    if( column == 0 ) {
      if( focusedRow.isNew() ) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }
  
  void updateRow(int row) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public void setParentFrame(JFrame parent) {
    this.parentFrame = parent;
  }

  @Override
  public int[] getColumnWidths() {
    return new int [] {85,250,85};
  }

  @Override
  public Object getSelectedRow(int row) {
    if( row < this.rows.size() ) {
      return rows.get(row);
    } else {
      return null;
    }
  }

}
