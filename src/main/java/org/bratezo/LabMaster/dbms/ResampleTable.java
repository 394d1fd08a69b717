/*
 * Opens a window listing resample rows, backed by a ResampleCollection that initialise loads
 * before attaching it. Insert asks the collection to run its lookup-driven insertRow. Delete
 * removes the selected row after confirmation. The update button is hidden and its handler is
 * empty. main configures logging and database settings from fixed files only when no arguments are
 * given.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

public class ResampleTable extends BaseTable {

	ResampleCollection collection=new ResampleCollection();
	private boolean DEBUG=true;
	/*========================================================================*/
	/**
	 *  Construct the frame
	 */
/*========================================================================*/
    public ResampleTable() {
    }

	/*========================================================================*/
	/**
	 *  Main method
	 *
	 * @param  args  The command line arguments
	 */
/*========================================================================*/
	public  static void main(String[] args) {

	  if(args.length==0) {
		  PropertyConfigurator.configure("/home/labuser/log4j.properties");
		  Common.build("/home/labuser/testLabdbms.conf");
	  }
      ResampleTable  table = new ResampleTable();
	  // initialise also sets 400 by 600 and shows the frame itself.
	  table.setSize(400, 600);
	  table.initialise();
	  table.setVisible(true);
    }

	/*========================================================================*/
	/**
	 *  Component initialization
	 */
/*========================================================================*/
	 @Override
	public void initialise() {
		super.initialise();
		setTitle("List of Resample Codes");
		// Loaded before attaching, because loadFromPersistentStore replaces the list without
		// firing a table event.
		collection.loadFromPersistentStore();
		setDataStore(collection);
		setSize(400, 600);
		updateButton.setVisible(false);
		setVisible(true);
	}

	@Override
	public void insertButton_actionPerformed(ActionEvent e) {
			collection.setParentFrame(this);
			collection.insertRow();
    }

	@Override
	public void updateButton_actionPerformed(ActionEvent e) {
    }
    
	@Override
	public void deleteButton_actionPerformed(ActionEvent e) {
	  if(DEBUG){System.out.println("ResampleTable: delete button pressed.");}
	  if(super.confirmDelete()){
			Integer currentRow = this.getSelectedRowNumber();
		  // The Integer overload unboxes the selected index, so removal is by position.
		  collection.deleteRow(currentRow);
      }
    }
	
	

}
