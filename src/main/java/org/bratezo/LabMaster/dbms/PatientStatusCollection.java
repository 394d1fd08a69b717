package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class PatientStatusCollection
  extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData
{
  private static Logger logger = Logger.getLogger(PatientStatusCollection.class.getName());
  private JFrame parentFrame = null;
  // Set of PatientStatus objects making up model
  private ArrayList<PatientStatus> rows = null;
  // Used to hold a row's contents when editing is started
  private PatientStatus savedRow = null;

  /**
   * Load data into memory table
   */
  public void loadFromPersistentStore()
  {
    // Fill the model with data
    rows = PatientStatus.selectAll();
  } // loadFromPersistentStore()

  /**
   * Returns the number of records managed by the data source object.
   * @return Number of records in the data source object.
   */
  public int getRowCount()
  {
    if ( rows != null)
      return( rows.size());
    return( 0);
  } // getRowCount()

  /**
   * Returns the name of the column.
   * @return Name of the column.
   */
  public String getColumnName(int column)
  {
    return PatientStatus.getColumnName(column);
  } // getColumnName()

  /**
   * Returns the class for the specified column.
   *
   * @param column Index of the column.
   * @return Class for the specified column.
   */
  public Class getColumnClass(int column)
  {
    return PatientStatus.getColumnClass(column);
  } // getColumnClass()

  /**
   * Returns the number of columns managed by the data source object.
   * @return Number of columns in the data source object.
   */
  public int getColumnCount()
  {
    return PatientStatus.getColumnCount();
  } // getColumnCount()

  /**
   * Returns true regardless of parameter values.
   *
   * @param row Row whose value is to be queried.
   * @param column Column whose value is to be queried.
   * @return true
   */
  public boolean isCellEditable(int row, int column)
  {
    return( true);
  } // isCellEditable()

  /**
   * Associate a legal column number with an attribute on demand
   */
  public Object getValueAt( int aRow, int aColumn)
  {
    // Retrieve row
    PatientStatus row = rows.get( aRow);
    return( row.getColumn( aColumn));
  } // getValueAt()

  /**
   * Method to record a change in column attribute
   */
  public void setValueAt( Object value, int aRow, int aColumn)
  {
    // Can't use this method any more!
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  } // setValueAt()

  /**
   * Add a new row to the table
   */
  public boolean addRow( int row)
  {
    PatientStatus newRow = new PatientStatus();
    newRow.setNew( true);
    // An empty table loads as null
    if ( rows == null)
      rows = new ArrayList<PatientStatus>();
    // Inserts at the given index and shifts later rows down. AbstractTableModel listeners are then
    // told about the one new row.
    rows.add( row, newRow);
    fireTableRowsInserted( row, row);
    return( true);
  }

  /**
   *  Save a newly edited row to the permanent store
   */
  public boolean saveEditedRow( int row)
  {
    PatientStatus editingRow;
    boolean OK;
    try {
      editingRow = rows.get( row);
      OK = editingRow.update();
      return( OK);
    } catch ( IndexOutOfBoundsException aix) {
      // row number is not valid, ignore save
      return( true);
    }
  } // saveEditedRow();

  /**
   * Delete the passed row number
   */
  public boolean deleteRow( int row)
  {
    PatientStatus editingRow;
    boolean OK;
      // The row is removed from the model only after the database delete succeeds, so a failed
      // delete leaves the view unchanged.
      editingRow = rows.get( row);
      OK = editingRow.delete();
      if ( OK) {
        rows.remove( row);
        super.fireTableRowsDeleted( row, row);
      } else
        return( false);
    return( true);
  } // deleteRow()

  /**
   * Undo changes made to a row
   */
  public boolean undoRowEdits( int row)
  {
    // Restores the snapshot taken by storeRowBeforeEditing, which must have been called for this
    // same row first.
    rows.set( row, savedRow);
    fireTableRowsUpdated( row, row);
    return( true);
  } // undoRowEdits()

  /**
   * Put a clone of the row in the cache
   */
  public void storeRowBeforeEditing( int row)
  {
    try {
      // Save a row's contents when editing starts
      PatientStatus savedRow = rows.get( row);
      this.savedRow = (PatientStatus) savedRow.clone();
    } catch ( CloneNotSupportedException ex) {
      logger.error( ex);
    }
  } // storeRowBeforeEditing()

  /**
   * Apply a new value to a cell
   */
  public boolean updateCell(Object value, int aRow, int aColumn)
  {
    boolean ok;
    PatientStatus row = rows.get( aRow);
    ok = row.setColumn( aColumn, value);
    if ( ok)
      fireTableCellUpdated( aRow, aColumn);
    return( ok);
  } // updateCell()

  /**
   * The key column may only be edited on rows added in this session
   */
  public boolean isCellReallyEditable(int row, int column)
  {
    // Retrieve row
    PatientStatus focusedRow = rows.get( row);
    // Only rows added in this session may edit the key, because update() and delete() locate the
    // stored row by status_code.
    if ( column == 0) { // status_code - Primary Key
      if ( focusedRow.isNew())
        return( true);
      else
        return( false);
    }
    return( true);
  } // isCellReallyEditable()

  /**
   * Set the parent frame JFrame object
   */
  public void setParentFrame( JFrame parent)
  {
    this.parentFrame = parent;
  } // setParentFrame()

  /**
   *  ExtendedTableMetaData method to return the preferred column widths
   */
  public int[] getColumnWidths()
  {
    // One width per column, in column order: the code, then the description.
    return( new int[] { 85, 250 });
  } // getColumnWidths();

  public Object getSelectedRow( int row)
  {
    // An index at or past the end gives null. Callers may pass a row number from outside the
    // model.
    if ( row < rows.size())
      return( rows.get( row));
    else
      return( null);
  } // getSelectedRow()

  void updateRow( int row)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  } // updateRow()
} // PatientStatusCollection
