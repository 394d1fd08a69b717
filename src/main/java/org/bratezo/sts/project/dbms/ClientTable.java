/*
 * Window that lists the clients in a table backed by a ClientCollection, which loads the rows and
 * carries out the insert, update and delete requested by this window's buttons.
 */
package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

public class ClientTable extends BaseTable {

	ClientCollection collection = new ClientCollection();

	private boolean DEBUG = true;

    public static void main(String[]args){
		// an instance of this class can either be
		// run as a separate program
		// or..
		// embedded in some other region of the
		// code.
        ClientTable table = new ClientTable();
        table.initialise();
        table.setVisible(true);
    }


	public void initialise(){
        this.setTitle("List of STS Clients");
        // Rows are loaded before the collection becomes the data store, so the table has data when
        // first shown.
        collection.getDataSet();
        this.setDataStore(collection);
        this.setSize(700, 400);
        this.setVisible(true);
    }


	public void insertButton_actionPerformed(ActionEvent e){
		if (DEBUG)
           System.out.println("ClientTable: insert button pressed.");
		// Set before each edit so the dialog opens 50 pixels right of and below this window.
		collection.setParentFrame(this);
		collection.insertRow();
	}

	public void updateButton_actionPerformed(ActionEvent e){
		if (DEBUG)
           System.out.println("ClientTable: update button pressed.");
        Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}

	public void deleteButton_actionPerformed(ActionEvent e){
		if (DEBUG)
           System.out.println("ClientTable: delete button pressed.");
		// The row is deleted only when confirmDelete returns true.
		if (super.confirmDelete()){
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow(currentRow);
		}
	}

} // class
