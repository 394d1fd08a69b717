/*
 * Adapts the list of SystemDocument records to a read-only Swing table model. It loads every row
 * through SystemDocument.selectAll and takes column names, classes, widths and count from
 * SystemDocument's static methods. Cells are never edited in place: insertRow and both updateRow
 * variants open a SystemDocumentDialog near parentFrame, read back the record it returns after
 * showing it, and put that record into rows before firing a table event. deleteRow drops a row
 * only after the record's own delete reports success, and displayHistoryForRow opens a
 * SystemDocumentHistoryTable for the chosen record.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.forms.SystemDocumentDialog;
import org.bratezo.table.ExtendedTableMetaData;

public class SystemDocumentCollection extends AbstractTableModel implements ExtendedTableMetaData
{
	private static Logger logger = Logger.getLogger(SystemDocumentCollection.class.getName());

	private JFrame parentFrame = null;
	protected ArrayList<SystemDocument> rows = null;

	private SystemDocument savedRow = null;

	public void loadFromPersistentStore()
	{
		rows = SystemDocument.selectAll();
	}

	/**
	 * Reports 0 while rows is still null, so the table can draw before any load.
	 */
	public int getRowCount()
	{
		if(rows != null)
			return rows.size();
		else
			return 0;
	}

	public String getColumnName(int column)
	{
		return SystemDocument.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return SystemDocument.getColumnClass(column);
	}

	public int getColumnCount()
	{
		return SystemDocument.getColumnCount();
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		SystemDocument row = rows.get(aRow);
		return row.getColumn(aColumn);
	}

	public void setValueAt(Object value, int aRow, int aColumn)
	{
		// Changes go through the dialog-based methods instead, so any direct cell write throws.
		throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	}

	public boolean insertRow()
	{
		logger.trace("Firing code to insert a row.");

		SystemDocumentDialog dg = new SystemDocumentDialog();
		dg.setParentFrame(parentFrame);
		// Places the dialog 50 pixels right of and below the frame's corner; with no parent frame
		// the dialog keeps its default location.
		if(parentFrame != null)
			dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
		dg.setVisible(true);

		// A null result means the dialog produced no record, and the list and view are left
		// unchanged.
		SystemDocument newItem = dg.getSystemDocument();
		if(newItem != null)
		{
			// An insert into a model that was never loaded starts a fresh list.
			if(rows == null)
			{
				rows = new ArrayList<SystemDocument>();
			}
			rows.add(newItem);
			super.fireTableDataChanged();
			return true;
		}
		else
			return false;
	}

	public boolean deleteRow(int selectedRow)
	{
		// The store delete runs first, and the row leaves the list and the view only when it
		// returns true, so a failed delete leaves the table as it was.
		SystemDocument row = rows.get(selectedRow);
		boolean ok = row.delete();
		if(ok)
		{
			rows.remove(selectedRow);
			super.fireTableDataChanged();
		}
		return ok;
	}

	public void setParentFrame(JFrame parent)
	{
		this.parentFrame = parent;
	}

	public int[] getColumnWidths()
	{
		return SystemDocument.getColumnWidths();
	}

	public Object getSelectedRow(int row)
	{
		// Only the upper bound is checked: an index past the end gives null, while a negative one
		// reaches the list's own bounds check.
		if(row < rows.size())
		{
			return rows.get(row);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Edits the record at rowIndex in the dialog, replaces that list slot with the record the
	 * dialog returns, and repaints only that one row.
	 */
	protected boolean updateRow(int rowIndex)
	{
		SystemDocument row = rows.get(rowIndex);
		SystemDocumentDialog dg = new SystemDocumentDialog();
		dg.setParentFrame(parentFrame);
		dg.setSystemDocument(row);
		if(parentFrame != null)
			dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
		dg.setVisible(true);

		SystemDocument newItem = dg.getSystemDocument();
		if(newItem != null)
		{
			if(rows == null)
			{
				rows = new ArrayList<SystemDocument>();
				rows.add(newItem);
			}
			else
			{
				rows.set(rowIndex, newItem);
			}
			super.fireTableRowsUpdated(rowIndex, rowIndex);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same flow as updateRow(int), but it can first clear the record's file data and it refreshes
	 * the whole table afterwards. The clearing acts on the object held in rows, so the data stays
	 * cleared even when the dialog returns null.
	 */
	protected boolean updateRow(int rowIndex, boolean wipeFileData)
	{
		SystemDocument row = rows.get(rowIndex);
		if(wipeFileData)
			row.setFileDataToNull();
		SystemDocumentDialog dg = new SystemDocumentDialog();
		dg.setParentFrame(parentFrame);
		dg.setSystemDocument(row);
		if(parentFrame != null)
			dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
		dg.setVisible(true);

		SystemDocument newItem = dg.getSystemDocument();
		if(newItem != null)
		{
			if(rows == null)
			{
				rows = new ArrayList<SystemDocument>();
				rows.add(newItem);
			}
			else
			{
				rows.set(rowIndex, newItem);
			}
			super.fireTableDataChanged();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void displayHistoryForRow(int rowIndex)
	{
		SystemDocument row = rows.get(rowIndex);
		if(row != null)
		{
			SystemDocumentHistoryTable table = new SystemDocumentHistoryTable();
			table.setRunStatus(false);
			table.setLocationRelativeTo(parentFrame);
			// The master document must be set before initialise, which loads only that document's
			// versions when one is present.
			table.setMasterDocument(row);
			table.initialise();
		}
	}

	@Override
	public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
}
