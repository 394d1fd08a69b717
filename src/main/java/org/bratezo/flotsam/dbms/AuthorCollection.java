/*
 * Read-only Swing table model over the author table. getAuthorSet runs one query and wraps each
 * result row in an ImageAuthor held in rows, and the JTable methods read from that list. Insert
 * and update open a modal AuthorDialog and reflect its outcome in rows. Delete asks the row object
 * to remove itself before dropping it from the list.
 */
package org.bratezo.flotsam.dbms;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.bratezo.util.SQLWrapper;

public class AuthorCollection extends AbstractTableModel {
	protected String[]  columnNames  = { "Author ID", "Given Names", "Family Name" };
	/**
	 * Starts empty, so getColumnWidth can only be used after setColumnWidth supplies an entry for
	 * the column asked about; a null entry reads as width 0.
	 */
	Integer[]           columnWidth  = new Integer[0];
	Class[]             columnTypes  = new Class[] { String.class, String.class, String.class };
	Vector              rows         = new Vector();
    
	protected SQLWrapper query = new SQLWrapper();
    protected String     sql_query = "select author_id, given_name, family_name from author";
    
    boolean DEBUG = true;
    
	/**
	 * Returns the raw query result (a Vector of row Vectors, or null) and also appends one
	 * ImageAuthor per row to rows; AuthorSet uses the raw rows, while the table uses the objects.
	 */
	public Vector getAuthorSet(){
		Vector authorSet=null;
	     
	     query.setConnection(Common.getConnection());
	     query.executeQuery(sql_query);
	     authorSet = query.getData();
	     
	     if (authorSet != null) {
	       for (int i=0; i<authorSet.size(); i++) {
	         // Columns arrive in select order: 0 author_id, 1 given_name, 2 family_name.
	         Vector currentRow = (Vector) authorSet.elementAt(i);
	         ImageAuthor thisAuthor = new ImageAuthor();
	         
			 thisAuthor.setAuthorID((String)currentRow.elementAt(0));
	         thisAuthor.setGivenName((String)currentRow.elementAt(1));
	         thisAuthor.setFamilyName((String)currentRow.elementAt(2));
	         rows.addElement(thisAuthor);
	       }
	     }
	     return authorSet;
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
    	ImageAuthor row = (ImageAuthor)rows.elementAt(aRow);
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
		// The database delete runs first; the row leaves the list and the table is told only when
		// it reports success, so a failed delete leaves the display unchanged.
		boolean OK = ((ImageAuthor)rows.elementAt(focusedRow)).delete();
     	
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
    	AuthorDialog af = new AuthorDialog();
    	af.setAuthor((ImageAuthor)rows.elementAt(focusedRow));
    	// The dialog is modal, so this call blocks until it closes; a successful save has already
    	// written the new names into the same ImageAuthor held in rows, so repainting that one row
    	// is enough.
    	af.setVisible(true);
		super.fireTableRowsUpdated(focusedRow, focusedRow);
		return true;
    }
	public boolean insertRow(){
		if (DEBUG){System.out.println("Firing code to insert a row.");}
		AuthorDialog af = new AuthorDialog();
		af.setVisible(true);
		// Null when the user quit or closed the dialog without a successful save; otherwise it is
		// the freshly inserted author.
		ImageAuthor newAuthor = af.getAuthor();
		if (newAuthor!=null) {
			rows.addElement(newAuthor);
		     // Here we have to notify the table that data have changed.
			super.fireTableDataChanged();
			return true;
		} else {
			return false;
		}
	}
}
