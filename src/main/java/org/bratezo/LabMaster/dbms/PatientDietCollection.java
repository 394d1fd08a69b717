/*
 * Adapts a list of PatientDiet rows to a Swing table model and to the editing interfaces the table
 * uses. Rows come from PatientDiet's static selects. Cell edits go through updateCell, which calls
 * the row's setColumn and fires a cell event, while setValueAt refuses. An edit starts with
 * storeRowBeforeEditing, which clones the row, and ends with either saveEditedRow, which writes it
 * to the database, or undoRowEdits, which puts the clone back. Column names, types and count are
 * all taken from PatientDiet.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class PatientDietCollection extends AbstractTableModel implements
		EditableTableInterface, ExtendedTableMetaData {

	private static Logger logger = Logger.getLogger(PatientDietCollection.class.getName());

	   private JFrame parentFrame = null;
	   /**
	    * Null until loaded, and also when a select matches nothing; getRowCount then reports zero.
	    */
	   private ArrayList <PatientDiet> rows = null;
	   /**
	    * Holds a single backup, so only the most recently started edit can be undone.
	    */
	   private PatientDiet savedRow = null;	
	   
	   public void listDietsForPatient(String patientID)
	   {	rows = PatientDiet.selectAllForPatient(patientID);	}
	   
	   public void loadFromPersistentStore()
	   {	rows = PatientDiet.selectAll();	}

	   public int getRowCount() 
	   { 
	      if (rows != null)   return rows.size();
		  else                return 0;
	   }
	   public String getColumnName(int column)
	   {	return PatientDiet.getColumnName(column);	  }
	   
	   public Class getColumnClass (int column)
	   {	return PatientDiet.getColumnClass(column);}
	   
	   public int getColumnCount()
	   {	return PatientDiet.getColumnCount();	}

	   public boolean isCellEditable(int row, int column) {
		 return true;
	   }

	   public Object getValueAt(int aRow, int aColumn) {
		   PatientDiet row = rows.get(aRow);		
	       return row.getColumn(aColumn);
	   }

	   public void setValueAt(Object value, int aRow, int aColumn) { 
	   	throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	   }
	   
	   /**
	    * The new row is flagged new so that saving it inserts instead of updating; row may range
	    * from 0 to the current size.
	    */
	   public boolean addRow(int row) {
	   	PatientDiet newRow = new PatientDiet();
	   	newRow.setNew(true);
	   	rows.add(row,newRow);
	   	fireTableRowsInserted(row, row);
	   	return true;
	   	}

	   /**
	    * An out-of-range row counts as saved.
	    */
	   public boolean saveEditedRow(int row) {
	   	
	   	try
	   	{
	   		PatientDiet editingRow = rows.get(row);
			return editingRow.update();	   		
	   	}
	   	catch (IndexOutOfBoundsException aix)
	   	{
	   		return true;	
	   	}

	   }
	   
	   public boolean deleteRow(int row) {

	   	// The row leaves the list, and the table is notified, only after the database delete
	   	// succeeds.
	   	PatientDiet editingRow = rows.get(row);
	   	boolean OK = editingRow.delete();
	   	
	   	if (OK)
	   	{
	   		rows.remove(row);
	   		super.fireTableRowsDeleted(row, row);
	   		return true;
	   	}
	   	else
	   		return false;
	   		
	   }
	   public boolean undoRowEdits(int row) {
	   	// Puts the clone taken by storeRowBeforeEditing at this index; nothing checks that the
	   	// clone came from the same row.
	   	rows.set(row,savedRow);
	   	fireTableRowsUpdated(row,row);
	   	return true;
	   }
	   public void storeRowBeforeEditing(int row) {
	   	try
	   	{
	   		savedRow =  (PatientDiet)rows.get(row).clone();
	   	}
	   	catch (CloneNotSupportedException ex)
	   	{logger.error(ex);}
	   }
	   public boolean updateCell(Object value, int aRow, int aColumn) {
	   	  PatientDiet row = rows.get(aRow);
		   boolean ok = row.setColumn(aColumn, value);
		   if (ok) fireTableCellUpdated(aRow, aColumn);
		   return ok;
	   }

		/**
		 * The sequence number can be typed only into a new row; once stored it is the key and
		 * stays read-only.
		 */
		public boolean isCellReallyEditable(int row, int column) 
		{	PatientDiet focusedRow = rows.get(row);
	  	
		  if (column == 0)
		  {	if (focusedRow.isNew())  return true;
		    else 	return false;
		   }
	   	else return true;	
		}
		public void setParentFrame(JFrame parent) {	parentFrame = parent;		}
		
		/**
		 * Set the initial column widths of the display columns
		 */
		public int [] getColumnWidths()
		{
			// Widths follow PatientDiet's column order, and the first two columns get width 1.
			int [] columnWidth = new int[]
			{1,	//Seq. Num
			 1,	//Patient ID
			 85,	//Diet Code
			 250,  //Description
			 85,	//Timestamp
	        };
			return columnWidth;
		}
		/* (non-Javadoc)
		 * @see org.bratezo.table.EditableTableInterface#getSelectedRow(int)
		 */
		public Object getSelectedRow(int row) {
			
			// An index at or past the end gives null rather than throwing.
			if (row < rows.size())
				return rows.get(row);
			else
				return null;
		}
		void updateRow(int row) {
			throw new UnsupportedOperationException("Not yet implemented");
		}
		}
