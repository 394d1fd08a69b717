package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.util.SQLWrapper;

/**
 * Table model over a cached Vector of Client objects. getDataSet fills it, and the insert, update
 * and delete methods keep it in step.
 */
public class ClientCollection extends AbstractTableModel{
	
	private JFrame parentFrame = null;
	private ClientTableMetaData classObject = new ClientTableMetaData();
	private Vector rows = new Vector();
    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;

	/**
    * getDataSet executes a query to return all rows of the related table.
	*/
    public Vector getDataSet(){
      Vector dataSet = null;
      query.setConnection(org.bratezo.LabMaster.Common.getConnection());
      // Gives "select ... from client order by 1"; getQuery trims, and the sort order starts with
      // a space.
      query.executeQuery(classObject.getQuery() + classObject.getRowOrder());
      dataSet = query.getData();
      // On a null result the previously cached rows are kept.
      if (dataSet != null){
        rows.removeAllElements();
        for (int i = 0; i < dataSet.size(); i++){
            Vector currentRow = (Vector)dataSet.elementAt(i);
		    Client newRow = new Client();
	        newRow.create(currentRow);
            rows.addElement(newRow);
        }
    }
	if (DEBUG) System.out.println("ClientCollection:getDataSet: fetched " + (dataSet == null ? 0 : dataSet.size()) + " rows.");
    // Returns the raw row vectors, not Client objects; selectAll gives the objects.
    return dataSet;
  }



  /**
  * selectAll is used to retrieve the current set of objects in this collection
  */
	public Vector selectAll(){
        // The live Vector, so changes to it show in the table.
        return rows;
	}


	public String getColumnName(int column){
		return classObject.getColumnName(column);
	}

	public Class getColumnClass(int column){
		return classObject.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column){
		return false;
	}

	public int getColumnCount(){
		return classObject.getColumnCount();
	}

    public int getRowCount(){
		return rows.size();
	}

	public Object getValueAt(int aRow, int aColumn){
        Client row = (Client)rows.elementAt(aRow);
        return row.getDisplayColumn(aColumn);
	}

	/**
	 * Intentionally empty: cells are not editable, and edits go through ClientDialog.
	 */
	public void setValueAt(Object value, int row, int column){
	}

   public boolean deleteRow(Integer focusedRow){
		return deleteRow(focusedRow.intValue());
   }


   public boolean deleteRow(int focusedRow){
	   if (DEBUG) System.out.println("ClientCollection:deleteRow: Firing code to delete row " + focusedRow);
       // The database delete comes first; the display row is dropped only if it succeeds.
       boolean OK = ((Client)rows.elementAt(focusedRow)).delete();
       if (OK){
    	   // update the display data collection.
           rows.removeElementAt(focusedRow);
		   // send an event to the corresponding table model
           // to update its collection
           super.fireTableDataChanged();
		   return true;
   	   }else
	  	   return false;
   }

   public boolean updateRow(Integer focusedRow){
		return updateRow(focusedRow.intValue());
   }


   public boolean updateRow(int focusedRow){
	   if (DEBUG) System.out.println("ClientCollection: Firing code to update row " + focusedRow);

	   ClientDialog dg = new ClientDialog();
       dg.setStaff((Client)rows.elementAt(focusedRow));
       if (parentFrame != null)
           dg.setLocation(parentFrame.getX() + 50,parentFrame.getY() + 50);
       // The dialog is modal, so this blocks until the panel hides it.
       dg.setVisible(true);
       // send an event to the corresponding table model
       // to update its collection
       super.fireTableRowsUpdated(focusedRow, focusedRow);
       // true even when the user cancelled, since the saved or reverted data lands in the same
       // Client object either way.
       return true;
   }

   public boolean insertRow(){
	   if (DEBUG) System.out.println("ClientCollection: Firing code to insert a row.");
       ClientDialog dg = new ClientDialog();
       if (parentFrame != null)
           dg.setLocation(parentFrame.getX() + 50,parentFrame.getY() + 50);
       dg.setVisible(true);
       // null means the dialog was quit or closed without a successful insert.
       Client newItem = dg.getStaff();
       // after editing, a null value implies that the
       // edit was cancelled or failed at the database
       // level
       if (newItem != null){
           // update the display collection.
           rows.addElement(newItem);
           // send an event to the corresponding table model
           // to update its collection
           super.fireTableDataChanged();
           return true;
       }else
           return false;
   }


    public void setParentFrame(JFrame parent){
        parentFrame = parent;
    }

}
