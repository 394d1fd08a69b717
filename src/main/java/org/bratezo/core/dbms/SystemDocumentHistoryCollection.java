/*
 * Read-only Swing table model over SystemDocumentHistory rows, holding either every stored version
 * or only the versions of one document. Column metadata comes from SystemDocumentHistory's static
 * methods. Rows cannot be inserted, updated or deleted here, and direct cell writes throw.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.ExtendedTableMetaData;

public class SystemDocumentHistoryCollection extends AbstractTableModel implements ExtendedTableMetaData
{
	private static Logger logger = Logger.getLogger(SystemDocumentHistoryCollection.class.getName());

	private JFrame parentFrame = null;
	protected ArrayList<SystemDocumentHistory> rows = null;

	private SystemDocumentHistory savedRow = null;

	public void loadFromPersistentStore()
	{
		rows = SystemDocumentHistory.selectAll();
	}

	/**
	 * A null document leaves rows as they were. A document with no versions sets rows to null,
	 * because the select returns null when nothing matches, and the table then shows zero rows.
	 */
	public void loadHistoricVersionsForDocument(SystemDocument doc)
	{
		if(doc != null)
		{
			rows = SystemDocumentHistory.selectHistoryForDocument(doc.getDataFilePrimaryKey());
		}
	}

	public int getRowCount()
	{
		if(rows != null)
			return rows.size();
		else
			return 0;
	}

	public String getColumnName(int column)
	{
		return SystemDocumentHistory.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return SystemDocumentHistory.getColumnClass(column);
	}

	public int getColumnCount()
	{
		return SystemDocumentHistory.getColumnCount();
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		SystemDocumentHistory row = rows.get(aRow);
		return row.getColumn(aColumn);
	}

	public void setValueAt(Object value, int aRow, int aColumn)
	{
		throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	}

	public void setParentFrame(JFrame parent)
	{
		this.parentFrame = parent;
	}

	public int[] getColumnWidths()
	{
		return SystemDocumentHistory.getColumnWidths();
	}

	public Object getSelectedRow(int row)
	{
		// Only the upper bound is checked, so an index past the end gives null instead of an
		// exception.
		if(row < rows.size())
		{
			return rows.get(row);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	
}
