package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * DiagnosisHeaderCollection implements the operations required by EditableTableInterface to
 * provide the capabilities needed to make the JTable interface work.
 */
public class DiagnosisHeaderCollection extends AbstractTableModel
	implements EditableTableInterface,
	ExtendedTableMetaData
{
	/** The Logger for this class */
	private static Logger logger = Logger.getLogger(DiagnosisHeaderCollection.class.getName());
	/** Parent frame - required to enable error message display as a sheet on the parent 
	 * frame.
	 */
	private JFrame parentFrame = null;
	/** The array storing the raw data that gets presented to the user in the table display.
	 */
	private ArrayList<DiagnosisHeader> rows = null;
	/**
	 * Copy of the row taken before editing, used to undo the edits.
	 */	
	private DiagnosisHeader savedRow = null;
	/** The contructor for this class.
	 */
	public DiagnosisHeaderCollection()
	{
	}
	/** loadFromPersistentStore()
	 * <a CONTRACT >
	 * <BR>Loads the contents of the table from the persistent store
	 * into the local repository.
	 * </a>
	 */
	public void loadFromPersistentStore()
	{
		// Replaces the whole list; until this is called rows is null and methods other than
		// getRowCount throw.
		rows = DiagnosisHeader.selectAll();
	}
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount()
	{
		if (rows != null) return rows.size();
		return 0;
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column)
	{
		return DiagnosisHeader.getColumnName(column);
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int column)
	{
		return DiagnosisHeader.getColumnClass(column);
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return DiagnosisHeader.getColumnCount();
	}
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Swing is told every cell is editable; the real key rule is in isCellReallyEditable.
		return true;
	}
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int aRow, int aColumn)
	{
		/* Find out which column we want, then return the value associated
		 * with that column.
		 */
		DiagnosisHeader row = rows.get(aRow);
		return row.getColumn(aColumn);
	}
	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int aRow, int aColumn)
	{
		/* Not supported - cells are changed through updateCell */
		throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	}
	/** addRow(int row)
     * <a CONTRACT >
     * <BR>Adds a row to the data at the specified row.
     * </a>
     * <a PARAM NAME="return" DESC="returns true if it succeeded"/>
     */
	@Override
	public boolean addRow(int row)
	{
		DiagnosisHeader newRow = new DiagnosisHeader();
		newRow.setNew(true);
		// The row index may equal the size to append; larger values throw
		// IndexOutOfBoundsException.
		rows.add(row,newRow);
		fireTableRowsInserted(row, row);
		return true;
	}
	/** saveEditedRow(int row)
     * <a CONTRACT >
     * <BR>persistently stores the edits.
     * </a>
     * <a PARAM NAME="return" DESC="returns true if it succeeded"/>
     */
	@Override
	public boolean saveEditedRow(int row)
	{
		/* A bad row reference is treated as nothing to save. */
		try 
		{
			DiagnosisHeader editingRow = rows.get(row);
			boolean ok = editingRow.update();
			if (!ok)
			{
				String errorMessage = editingRow.getLastErrorMessage();
				if (errorMessage == null)
				{
					errorMessage = "Insert/Update failed, no further details available. Check system log.";
				}
				Common.showMessage(parentFrame,"Insert/Update Error",
					errorMessage);
			}
			return ok;
		} 
		catch (IndexOutOfBoundsException aix) 
		{
			// An out of range row is reported as a successful save so editing can continue.
			return true;
		}
	}
	/** deleteRow(int row)
	 * <a CONTRACT >
	 * <BR>deletes the object at the row specified, if it is currently in the 
	 * DB
	 * </a>
	 * <a PARAM NAME="return" DESC="returns true if it succeeded"/>
	 */
	@Override
	public boolean deleteRow(int row)
	{
		DiagnosisHeader editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK)
		{
			// The local row is removed only after the database delete succeeds, keeping the table
			// and store in step.
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		}
		String errorMessage = editingRow.getLastErrorMessage();
		if (errorMessage == null)
		{
			errorMessage = "Deletion of row failed - no further information available.";
		}
		Common.showMessage(parentFrame,"Deletion Failure",errorMessage);
		return false;
	}
	/** undoRowEdits(int row)
     * <a CONTRACT >
     * <BR>restores the row saved before editing at the specified row.
     * </a>
     * <a PARAM NAME="return" DESC="returns true"/>
     */
	@Override
	public boolean undoRowEdits(int row)
	{
		// Relies on storeRowBeforeEditing having been called for this same row; otherwise savedRow
		// may be null or belong to another row.
		rows.set(row, savedRow);
		fireTableRowsUpdated(row, row);
		return true;
	}
	/** storeRowBeforeEditing(int row)
     * <a CONTRACT >
     * <BR>keeps a copy of the row so its edits can be undone.
     * </a>
     */
	@Override
	public void storeRowBeforeEditing(int row)
	{
		try 
		{
			// A clone is stored so later edits to the live row do not change the saved copy.
			savedRow = (DiagnosisHeader) rows.get(row).clone();
		} 
		catch (CloneNotSupportedException ex) 
		{
			logger.error(ex);
		}
	}
	/** updateCell(Object value,int arow, int acell)
     * <a CONTRACT >
     * <BR>sets the value of the specified cell.
     * </a>
     * <a PARAM NAME="return" DESC="returns true if the value was accepted"/>
     */
	@Override
	public boolean updateCell(Object value, int aRow, int aColumn)
	{
		DiagnosisHeader row = rows.get(aRow);
		boolean ok = row.setColumn(aColumn,value);
		if (ok)
		{
			fireTableCellUpdated(aRow, aColumn);
		}
		return ok;
	}
	/** isCellReallyEditable(int, int)
	 * <a CONTRACT >
	 * <BR>determines whether cell data can really be updated, since if it
	 * cannot, then we must ensure that the table does not let the cell value
	 * be updated, further the foregrounds and backgrounds of the table must be
	 * made cosmetically the same as well. Any other method of denoting the cell
	 * is not personably editable, such as changing colours injudiciously would
	 * surely infuriate the users.
	 * </a>
	 */
	@Override
	public boolean isCellReallyEditable(int row, int column)
	{
		/* The first column (the key) can only be edited on new rows */
		DiagnosisHeader focusedRow = rows.get(row);
		// The key column is the primary key and has no update SQL, so it may only be set before
		// the first insert.
		if (column == 0)
		{
			if (focusedRow.isNew())
			{
				return true;
			}
			return false;
		}
		return true;
	}
	/** setParentFrame(JFrame parent)
     * <a CONTRACT >
     * <BR>Sets the parent frame of this object to be the parent frame in the table.
     * </a>
     * <a PARAM NAME="return" DESC="returns nothing"/>
     */
	public void setParentFrame(JFrame parent)
	{
		parentFrame = parent;
	}
	/**
	 * @see org.bratezo.table.ExtendedTableMetaData#getColumnWidths()
	 */
	@Override
	public int[] getColumnWidths()
	{
		// One width per column, in the same order as the column names.
		int [] widths = {85,250};
		return widths;
	}
	/**
	 * @see org.bratezo.table.ExtendedTableMetaData#getSelectedRow(int)
	 */
	@Override
	public Object getSelectedRow(int row)
	{
		// Negative rows are not checked here and throw from get.
		if (row < rows.size())
		{
			return rows.get(row);
		}
		return null;
	}
	void updateRow(int intValue)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
