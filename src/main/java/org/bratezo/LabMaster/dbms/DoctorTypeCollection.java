/*
 * Table model over a list of DoctorType records loaded by DoctorType.selectAll; it takes column
 * names, classes and values from DoctorType and implements the editable-table callbacks the grid
 * uses. Edits arrive through updateCell, since setValueAt throws. saveEditedRow persists a row and
 * shows any failure in a message owned by parentFrame, and deleteRow drops a row from the list
 * only after the record's delete succeeds. storeRowBeforeEditing clones a row into savedRow so
 * that undoRowEdits can put it back, so the two calls belong to the same row. The list is null
 * until loadFromPersistentStore runs.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class DoctorTypeCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
	private static Logger logger = Logger.getLogger( DoctorTypeCollection.class.getName() );
	private JFrame parentFrame = null;
  private ArrayList<DoctorType> rows = null;
	/**
	 * One snapshot shared by all rows, so only the most recently stored row can be restored.
	 */
	private DoctorType savedRow = null;

  public void loadFromPersistentStore()
  {
    rows = DoctorType.selectAll();
  }

  /** gets number of rows in collection.
   *  @return number of rows
   */
  public int getRowCount()
  {
    // rows is null before loading, so the model reports zero rows instead of failing.
    if( rows != null )
      return rows.size();
    else
      return 0;
  }

  /** gets name for one of the columns
   * @param column column number
   * @return String containing column name
   */
  @Override
  public String getColumnName( int column)
  {
    return DoctorType.getColumnName( column );
  }

  /** gets class information e.g. String, Integer
   * @param column column number
   * @return Class information e.g. String, Integer
   */
  @Override
  public Class getColumnClass( int column)
  {
    return DoctorType.getColumnClass( column );
  }

  @Override
  public int getColumnCount()
  {
    return DoctorType.getColumnCount();
  }

  @Override
  public boolean isCellEditable( int row, int column)
  {
    return true;
  }

	public Object getValueAt(int aRow, int aColumn)
  {
    // Values come from DoctorType.getColumn, which needs the rows to be loaded already.
    DoctorType row = rows.get(aRow);
    return row.getColumn( aColumn );
  }

  public void setValueAt(Object value, int aRow, int aColumn)
  {
    // Direct model writes are rejected; cell changes must go through updateCell.
    throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
  }

  /**
   * New rows are flagged as new so that isCellReallyEditable opens the type code column. For
   * example, addRow(3) on a 3-row list appends at index 3 and reports row 3 as inserted.
   */
  public boolean addRow(int row) {
    DoctorType newRow = new DoctorType();
    newRow.setNew(true);
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

	public boolean saveEditedRow( int row) {
		boolean ok;
		try {
			DoctorType editingRow = rows.get(row);
			ok = editingRow.update();
			if (!ok) {
				String message = editingRow.getLastErrorMessage();
				// A null or blank error text is replaced by a generic message, so the dialog never
				// shows an empty message.
				if( message == null || message.trim().isEmpty() )
					message = "SQL Error - no further details available; check command window.";
				Common.showMessage(parentFrame, "Insert/Update Error", message);
			}
			return ok;
		} catch (IndexOutOfBoundsException aix) {
			// An index outside the list, as with an empty grid, counts as a successful save.
			return true; // empty grid
		}
	}

	public boolean deleteRow(int row) {
		DoctorType editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		// The row leaves the list, and listeners are told, only after the store-side delete
		// succeeds, which keeps the grid in step with the store.
		if (OK) {
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		}
		return false;

	}

	public boolean undoRowEdits( int row)
  {
		// Puts back the clone taken by storeRowBeforeEditing; savedRow is null if no row was
		// stored yet.
		rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  public void storeRowBeforeEditing( int row )
  {
    try
    {
      savedRow = (DoctorType) rows.get(row).clone();
    }
    catch (CloneNotSupportedException cne)
    {
      // When cloning fails, savedRow keeps its previous value.
      logger.error( cne );
    }
  }

  public boolean updateCell(Object value, int aRow, int aColumn) {
		DoctorType row = rows.get(aRow);
		// The row decides whether it accepts the value, and only an accepted change fires a cell
		// update.
		boolean ok = row.setColumn(aColumn, value);
		if (ok) {
			fireTableCellUpdated( aRow, aColumn);
		}
		return ok;
	}

  public boolean isCellReallyEditable( int row, int column)
  {
    DoctorType focusedRow = rows.get(row);
    // The type code can be entered only on rows not yet saved; the other columns are always
    // editable.
    if( column == 0) // doctor type
    {
      if( focusedRow.isNew() )
        return true;
      else
        return false;
    }
    else
      return true;
  }

  public void setParentFrame( JFrame parent)
  {
    this.parentFrame = parent;
  }

  public int[] getColumnWidths() {
    // Widths for the two columns in order, type code first.
    return new int[]{ 85, 250 };
  }

  public Object getSelectedRow(int row)
  {
    // A row index past the end gives null instead of an exception.
    if( row < rows.size())
      return rows.get(row);
    else
      return null;
  }

	void updateRow(int intValue) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public ArrayList<DoctorType> selectAll() {
		return rows;
	}
  
  
}
