/*
 * Adapts status codes loaded from the database into a read-only Swing table model, holding one
 * StatusCode per row in a Vector. getDataSet has to be called first; it runs the query and sort
 * order supplied by StatusCodeTableMetaData and builds each StatusCode from a row Vector. Row
 * indexes from the view are used directly as Vector indexes. Each change fires a table event after
 * the Vector has been updated.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class StatusCodeCollection extends AbstractTableModel
{
	private JFrame parentFrame=null;

	private StatusCodeTableMetaData classObject=new StatusCodeTableMetaData();

	// A collection of StatusCode objects
	private Vector rows=new Vector();

	// wrapper used to run queries against the database
	protected SQLWrapper query=new SQLWrapper();

	// set to true to display debugging statements
	boolean DEBUG=true;

	/**
	 * Populates this collection with data from the database
	 */
	public Vector getDataSet()
	{
		Vector dataSet=null;

		query.setConnection(Common.getConnection());
		// The two strings are concatenated with no separator, so any space between them has to
		// come from the strings themselves.
		query.executeQuery(classObject.getQuery()+classObject.getRowOrder());
		dataSet=query.getData();

		// create an object for each row in the data set
		if (dataSet!=null)
		{
			// A null data set leaves the earlier rows in place; a non-null one, even if empty,
			// replaces them all.
			rows.removeAllElements();
			for (int i=0; i<dataSet.size(); i++)
			{
				Vector currentRow=(Vector)(dataSet.elementAt(i));
				StatusCode newRow=new StatusCode();
				// create casts elements 0 and 1 to String, so each fetched row must hold at least
				// two columns of strings or nulls.
				newRow.create(currentRow);
				rows.addElement(newRow);
			}
		}

		if (DEBUG) System.out.println("StatusCodeCollection:getDataSet: fetched "+(dataSet==null?0:dataSet.size())+" rows.");
		return dataSet;
	}

	public Vector selectAll()
	{
		return rows;
	}

	public String getColumnName(int column)
	{
		return classObject.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return classObject.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;               // all cells are read-only
	}

	/*************************************************
	 *     REQUIRED TABLEMODEL IMPLEMENTATIONS
	 *************************************************/

	public int getColumnCount()
	{
		return classObject.getColumnCount();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		StatusCode row=(StatusCode)(rows.elementAt(aRow));
		// Columns past 1 come back as null from getDisplayColumn.
		return row.getDisplayColumn(aColumn);
	}

	// not implemented
	public void setValueAt(Object value, int row, int column) {}


	// Method for deleting a row
	public boolean deleteRow(Integer focusedRow)
	{
		return deleteRow(focusedRow.intValue());
	}

	// Method for deleting a row
	public boolean deleteRow(int focusedRow)
	{
		if (DEBUG) System.out.println("StatusCodeCollection:deleteRow: Firing code to delete row "+focusedRow);

		// Issues a delete on status_codes keyed by this row's code. The Vector entry is removed
		// only when that statement reports success, after which every later row's index drops by
		// one.
		boolean OK=((StatusCode)(rows.elementAt(focusedRow))).delete();

		if (OK)
		{
			rows.removeElementAt(focusedRow);
			super.fireTableDataChanged();
		} else
		{
			return false;
		}
		return true;
	}

	public boolean updateRow(Integer focusedRow)
	{
		return updateRow(focusedRow.intValue());
	}

	public boolean updateRow(int focusedRow)
	{
		if (DEBUG) System.out.println("StatusCodeCollection: Firing code to update row "+focusedRow);

		StatusCodeDialog dg=new StatusCodeDialog();
		// Passes the object held in the Vector itself. The event fired below repaints the row
		// whatever the dialog did, and the method always returns true.
		dg.setStatusCode((StatusCode)(rows.elementAt(focusedRow)));

		if (parentFrame!=null) dg.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
		dg.setVisible(true);

		// tell any listeners that a row has changed
		super.fireTableRowsUpdated(focusedRow, focusedRow);

		return true;
	}

	public boolean insertRow()
	{
		if (DEBUG) System.out.println("StatusCodeCollection: Firing code to insert a row.");

		StatusCodeDialog dg=new StatusCodeDialog();

		if (parentFrame!=null) dg.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
		dg.setVisible(true);
		// A null result means nothing to add and yields false. Any other object is appended at the
		// end, outside the order used when loading.
		StatusCode newItem=dg.getStatusCode();
		if (newItem!=null)
		{
			rows.addElement(newItem);
			super.fireTableDataChanged();
		} else return false;
		return true;
	}

	public void setParentFrame(JFrame parent)
	{ parentFrame=parent; }

}
