/*
 * Backs a read-only Swing table with an in-memory list of Staff rows, and takes column names,
 * classes and count from Staff's static metadata. The list is filled by loadFromPersistentStore or
 * replaced by doQuery. deleteRow removes the record through Staff before dropping the row, while
 * updateRow and insertRow open a StaffDialog. All three then fire table events so the view
 * redraws.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.forms.StaffDialog;

public class StaffCollection extends AbstractTableModel
{
	
	private static Logger logger = Logger.getLogger(StaffCollection.class.getName());
	private JFrame parentFrame = null;
	
	/**
	 * Row indices from the table index straight into this list, which is replaced wholesale on
	 * load and on query.
	 */
	private ArrayList<Staff> rows = new ArrayList<Staff>();
	   
	   public void loadFromPersistentStore()
	   {
		   rows = Staff.selectAll();
	   }
	   /**
	    * Returns the live list rather than a copy, so changes made through it fire no table
	    * events.
	    */
	   public ArrayList<Staff> selectAll()
	   {
		   return rows;
	   }
	   
	   public String getColumnName(int column)
	   {
	      return Staff.getColumnName(column);
	   }
	   
	   public Class getColumnClass(int column)
	   {
	      return Staff.getColumnClass(column);
	   }
	   public boolean isCellEditable(int row, int column)
	   {
	      return false;
	   }
	   public int getColumnCount()
	   {
	      return Staff.getColumnCount();
	   }
	   public int getRowCount()
	   {
		   if (rows != null)
		   {
			   return rows.size();
		   }
		   else
		   {
			   return 0;
		   }
	   }
	   public Object getValueAt(int aRow, int aColumn)
	   {
		   // aRow must be within the list; getColumn supplies the value for the column.
		   Staff row = rows.get(aRow);
		   return row.getColumn(aColumn);
	   }
	   public void setValueAt(Object value, int row, int column)
	   {
		   // No action required
	   }
 	      
   /**
    * Delete the row selected by the user from the database.
    * 
    * @param focusedRow index of the row to be removed.
    */
   public boolean deleteRow(Integer focusedRow)
   {
	   // intValue picks the int overload, where rows.remove then removes by index rather than
	   // searching for an equal object.
	   return deleteRow(focusedRow.intValue());
   }

	public boolean deleteRow(int focusedRow)
	{
		logger.trace("Firing code to delete row " + focusedRow);
		// Logic: 1. Delete entry in persistent store,
		// 2. remove it from the local list.
		boolean OK = rows.get(focusedRow).delete();
		// The row leaves the list only after the database delete succeeds, so a failure leaves the
		// table and the store matching.
		if (OK)
		{
			// Code to dynamically update the table:-
			rows.remove(focusedRow);
			super.fireTableDataChanged();
			return true;
		}
		else
		{
			String message = "Deletion failed, no further information available.";
			return false;
		}
	}

	

public boolean updateRow(Integer focusedRow)
{
	   return updateRow(focusedRow.intValue());
}

public boolean updateRow(int focusedRow)
{
	logger.trace("Firing code to update row " + focusedRow);

	StaffDialog dg = new StaffDialog();
	// The dialog receives the same Staff object held in the list, so its edits show in the row
	// directly. The table repaints that row once setVisible returns.
	dg.setStaff(rows.get(focusedRow));
	if (parentFrame != null)
	{
		dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50); // Offset the
																				// Collection
																				// dialog
	}
	dg.setVisible(true);

	super.fireTableRowsUpdated(focusedRow, focusedRow);
	return true;
}

public boolean insertRow()
{
	logger.trace("Firing code to insert a row.");
	StaffDialog dg = new StaffDialog();
	if (parentFrame != null)
	{
		dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50); // Offset the
																				// Collection
																				// dialog
	}
	dg.setVisible(true);

	// Only a non-null Staff from the dialog is appended; null means nothing is added and false is
	// returned.
	Staff newItem = dg.getStaff();
	if (newItem != null)
	{
		rows.add(newItem);
		super.fireTableDataChanged();
		return true;
	}
	else
	{
		return false;
	}
}

   public void setParentFrame(JFrame parent)
   {
	   parentFrame = parent;
   }
   /**
	 * Enable basic search on staff ID string, % wildcards supported.
	 * 
	 * @param id
	 */
	protected void doQuery(String id)
	{
		// Doubles single quotes and appends %, so "ab" matches any ID starting with ab; a % typed
		// by the user also acts as a wildcard.
		String whereClause = " where staff_id like '" + id.trim().replace("'", "''") + "%" + "'";
		ArrayList<Staff> set = Staff.selectByQuery(whereClause);
		if (set != null && set.size() > 0)
		{
			// Code to update the table without replacing it:-
			rows = set;
			super.fireTableDataChanged();
		}
		else
		{
			// When nothing matches, the current rows stay as they are.
			Common.showMessage(parentFrame, "No Matches", "Nothing matches your selection");
		}

	}
	
	/**
	 * The Integer index is unboxed for ArrayList.get(int), so a null index throws
	 * NullPointerException.
	 */
	public Staff getRowAt(Integer currentRow)
	{
		return rows.get(currentRow);
	}
}
