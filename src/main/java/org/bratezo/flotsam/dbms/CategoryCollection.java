/*
 * Read-only Swing table model over the category table, holding Category objects built from one
 * query. getDataSet replaces the held rows with a fresh load and returns the raw result, and the
 * JTable methods read from rows. Insert and update go through a modal CategoryDialog, delete
 * through the Category's own delete, and the table is refreshed afterwards. When setParentFrame
 * has been called, the dialogs open offset from that frame.
 */
package org.bratezo.flotsam.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.util.SQLWrapper;

public class CategoryCollection extends AbstractTableModel {
	private JFrame parentFrame = null;
    
	protected String[]  columnNames  = { "Category Code", "Description", "Sort Order" };
	/**
	 * Empty until setColumnWidth is called, so getColumnWidth needs that call first.
	 */
	Integer[]           columnWidth  = new Integer[0];
	Class[]             columnTypes  = new Class[] { String.class, String.class, Integer.class };
	Vector              rows         = new Vector();
    
	protected SQLWrapper query = new SQLWrapper();
    protected String     sql     = "select category_code,description,sort_order from category";
    
    boolean DEBUG = true;
    
	public Vector getDataSet(){
		Vector dataSet=null;
	     
	     query.setConnection(Common.getConnection());
	     query.executeQuery(sql);
	     dataSet = query.getData();
	     
	     if (dataSet != null) {
	       // Cleared only when the query returned data, so a reload replaces the list rather than
	       // duplicating it; a null result leaves the previous rows in place.
	       rows.removeAllElements();
	       for (int i=0; i<dataSet.size(); i++) {
	         Vector currentRow = (Vector) dataSet.elementAt(i);
	         Category thisCategory = new Category();
	         
			 thisCategory.setCategoryCode((String)currentRow.elementAt(0));
	         thisCategory.setDescription((String)currentRow.elementAt(1));
	         // sort_order is expected as an Integer in column 2 of each row.
	         thisCategory.setSortOrder((Integer)currentRow.elementAt(2));
	         rows.addElement(thisCategory);
	       }
	     }
	     return dataSet;
	}
	public Vector selectAll() {
	   return rows;
	}
    public String getColumnName(int column) {
    	if (columnNames[column]!=null) {
    		return columnNames[column];
    	} else {
    		return "";
    	}
    }
    public int getColumnWidth(int column) {
    	if (columnWidth[column]!=null) {
    		return columnWidth[column];
    	} else {
    		return 0;
    	}
    }
    public Class getColumnClass(int column) {
    	return columnTypes[column];
    }
    public boolean isCellEditable(int row, int column) {  
		return false;
	}
    public int getColumnCount() {
		return columnNames.length;
    }
	public int getRowCount() {
    	return rows.size();
    }
    public Object getValueAt(int aRow, int aColumn) {
    	Category row = (Category)rows.elementAt(aRow);
    	return row.getColumn(aColumn);
    }
	public void setColumnClass(Class[] colClasses) {
		columnTypes = new Class[colClasses.length];
		for (int i=0; i<colClasses.length;i++) {
			columnTypes[i]=colClasses[i];
		}
	}
    public void setValueAt(Object value, int row, int column)
    {
    	// This cannot be implemented for read-only tables. 
    }
    public void setColumnLabels(String[] labels){
    	columnNames  = new String[labels.length];
    	for (int i=0;i<labels.length;i++) {
    		columnNames[i]=labels[i];
    	}
    			
    }
	public void setColumnWidth(Integer[] colWidth) {
		columnWidth  = new Integer[colWidth.length];
		for (int i=0;i<colWidth.length;i++) {
			columnWidth[i]=colWidth[i];
		}
	}
    public void deleteAllRows(){
    	rows.removeAllElements();
    }
    public boolean deleteRow(Integer focusedRow){
    	return deleteRow(focusedRow.intValue());
    }
    public boolean deleteRow(int focusedRow){
		if (DEBUG){System.out.println("Firing code to delete row "+focusedRow);}
		// The row is removed and the table refreshed only after the database delete reports
		// success; otherwise false is returned and nothing changes.
		boolean OK = ((Category)rows.elementAt(focusedRow)).delete();
     	
     	if (OK) {
			rows.removeElementAt(focusedRow);
			// Here we have to notify the table that data have changed.
			super.fireTableDataChanged();
		} else {
    		return false;
    	}
     	return true;	
    }
    public boolean updateRow(Integer focusedRow){
    	return updateRow(focusedRow.intValue());
    }
	public boolean updateRow(int focusedRow){
    	if (DEBUG){System.out.println("Firing code to update row "+focusedRow);}
    	CategoryDialog af = new CategoryDialog();
    	af.setCategory((Category)rows.elementAt(focusedRow));
    	if (parentFrame!=null){
    		// Places the dialog 50 pixels right of and below the parent frame's top-left corner;
    		// for example, a frame at (100, 200) puts it at (150, 250).
    		af.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
    	}
    	// Blocks until the modal dialog closes, then repaints just this row.
    	af.setVisible(true);
		super.fireTableRowsUpdated(focusedRow, focusedRow);
		return true;
    }
	public boolean insertRow(){
		if (DEBUG){System.out.println("Firing code to insert a row.");}
		CategoryDialog af = new CategoryDialog();
		if (parentFrame!=null){
    		af.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
    	}
    	
		af.setVisible(true);
		Category newCategory = af.getCategory();
		// A null result leaves rows unchanged and returns false; a non-null one is appended and
		// the whole table is refreshed.
		if (newCategory!=null) {
			rows.addElement(newCategory);
		     // Here we have to notify the table that data have changed.
			super.fireTableDataChanged();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Only used to position the dialogs; without it they open at the default location.
	 */
	public void setParentFrame(JFrame parent) {
		this.parentFrame = parent;
	}
}
