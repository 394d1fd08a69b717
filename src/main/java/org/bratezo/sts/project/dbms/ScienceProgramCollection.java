/*
 * Backs a read-only Swing table with the program table's rows, holding one ScienceProgram per row
 * in a Vector. getDataSet must run first to fill that Vector, using the query and sort order from
 * ScienceProgramTableMetaData. The table methods then read rows by index. Insert, update and
 * delete each change the Vector and fire table events. Insert and update go through a modal
 * ScienceProgramDialog, and delete calls the row object's own delete.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class ScienceProgramCollection extends AbstractTableModel
{
	/**
	 * Only used to place dialogs 50 pixels right of and below its corner; when null the dialogs
	 * keep their default position.
	 */
	private JFrame parentFrame=null;

	private ScienceProgramTableMetaData classObject=new ScienceProgramTableMetaData();

	// A collection of ScienceProgram objects
	private Vector rows=new Vector();

	// wrapper used to run queries against the database
	protected SQLWrapper query = new SQLWrapper();

	// set to true to display debugging statements
	boolean DEBUG=true;

	/**
	 * Populates this collection with data from the database
	 */
	public Vector getDataSet()
	{
		Vector dataSet=null;

		query.setConnection(Common.getConnection());
		// The sort suffix is appended straight after the trimmed query, giving "select program_id
		// ,description from program order by 1".
		query.executeQuery(classObject.getQuery() + classObject.getRowOrder());
		dataSet=query.getData();

		// create an object for each row in the data set
		if (dataSet!=null)
		{
			// Cleared only when the query returned data, so a null result keeps the previously
			// loaded rows.
			rows.removeAllElements();
			for (int i=0;i<dataSet.size();i++)
			{
				Vector currentRow=(Vector)(dataSet.elementAt(i));
				ScienceProgram newRow=new ScienceProgram();
				newRow.create(currentRow);
				rows.addElement(newRow);
			}
		}

		if (DEBUG) System.out.println("ScienceProgramCollection:getDataSet: fetched "+(dataSet==null?0:dataSet.size())+" rows.");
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

	public Object getValueAt(int aRow,int aColumn)
	{
		ScienceProgram row=(ScienceProgram)(rows.elementAt(aRow));
		return row.getDisplayColumn(aColumn);
	}

	// not implemented
	public void setValueAt(Object value,int row,int column) { }


	// Method for deleting a row
	public boolean deleteRow(Integer focusedRow)
	{
		return deleteRow(focusedRow.intValue());
	}

	// Method for deleting a row
	public boolean deleteRow(int focusedRow)
	{
		if (DEBUG) System.out.println("ScienceProgramCollection:deleteRow: Firing code to delete row "+focusedRow);

		// The database delete runs before the Vector is touched, and on failure the row stays. On
		// success the later rows shift down one index, hence a full data-changed event.
		boolean OK=((ScienceProgram)(rows.elementAt(focusedRow))).delete();

		if (OK)
		{
			rows.removeElementAt(focusedRow);
			super.fireTableDataChanged();
		}
		else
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
		if (DEBUG) System.out.println("ScienceProgramCollection: Firing code to update row "+focusedRow);

		ScienceProgramDialog dg=new ScienceProgramDialog();
		// The panel keeps this exact object and edits a clone, copying the description back only
		// after a successful database update, so the row changes in place.
		dg.setScienceProgram((ScienceProgram)(rows.elementAt(focusedRow)));

		if (parentFrame!=null) dg.setLocation(parentFrame.getX()+50,parentFrame.getY()+50);
		// Blocks until the dialog hides, since the dialog forces itself modal; the row event and
		// the true result follow whether or not anything was saved.
		dg.setVisible(true);

		// tell any listeners that a row has changed
		super.fireTableRowsUpdated(focusedRow,focusedRow);

		return true;
	}

	public boolean insertRow()
	{
		if (DEBUG) System.out.println("ScienceProgramCollection: Firing code to insert a row.");

		ScienceProgramDialog dg=new ScienceProgramDialog();

		if (parentFrame!=null) dg.setLocation(parentFrame.getX()+50,parentFrame.getY()+50);
		dg.setVisible(true);
		// Null when the dialog was quit or closed without a successful insert; otherwise the new
		// object is appended at the end, outside the sort order.
		ScienceProgram newItem=dg.getScienceProgram();
		if (newItem!=null)
		{
			rows.addElement(newItem);
			super.fireTableDataChanged();
		} else return false;
		return true;
	}

	public void setParentFrame(JFrame parent)
	{parentFrame=parent;}

}
