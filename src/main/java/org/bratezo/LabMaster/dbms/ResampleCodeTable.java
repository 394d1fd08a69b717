/*
 * Opens a window listing all resample codes for editing, backed by a ResampleCodeCollection that
 * initialise loads before handing it to the base table. The key column gets an upper-case text
 * editor. The insert and delete buttons route to the collection, and delete asks for confirmation
 * first. Running main with no arguments first configures logging and the shared database settings
 * from fixed files.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class ResampleCodeTable extends EditableBaseTable {

	ResampleCodeCollection collection=new ResampleCodeCollection();
	private boolean DEBUG=false;
	/*========================================================================*/
	/**
	 *  Construct the frame
	 */
/*========================================================================*/
    public ResampleCodeTable() {
    }

	/*========================================================================*/
	/**
	 *  Main method
	 *
	 * @param  args  The command line arguments
	 */
/*========================================================================*/
	public  static void main(String[] args) {

	  // With any argument, the logging and Common setup are skipped.
	  if(args.length==0) {
		  PropertyConfigurator.configure("/home/labuser/log4j.properties");
		  Common.build("/home/labuser/testLabdbms.conf");
	  }
      ResampleCodeTable  table = new ResampleCodeTable();
	  table.initialise();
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
		collection.setParentFrame(this);
		// Rows are loaded before the collection is attached, because loading replaces the list
		// without firing a table event.
		collection.loadFromPersistentStore();
		setDataStore(collection);
		// Column 0 holds the one-character key; its editor wraps a text field configured with
		// "UPPER".
		StringEditor us=new StringEditor(new SettableCaseJTextField("UPPER"),collection);
		TableColumnModel tm=getTable().getColumnModel();
		tm.getColumn(0).setCellEditor(us);

		// The 800 by 400 size applies only when no saved frame size was loaded.
		if(loadedFrameSizeFromStore==false) {
			setSize(800, 400);
		}		
		updateButton.setVisible(false);
		setVisible(true);
	}

	@Override
	public void insertButton_actionPerformed(ActionEvent e) {
		 collection.setParentFrame(this);
		 // Passing the current row count appends the new, unsaved row at the end.
		 collection.addRow(collection.getRowCount());
    }

	@Override
	public void updateButton_actionPerformed(ActionEvent e) {
		Integer currentRow = this.getSelectedRowNumber();
      collection.setParentFrame(this);
	  collection.updateRow(currentRow);
    }
    
	@Override
	public void deleteButton_actionPerformed(ActionEvent e) {
	  // Nothing is deleted unless the user confirms.
	  if(super.confirmDelete()){
			Integer currentRow = this.getSelectedRowNumber();
		  collection.deleteRow(currentRow);
      }
    }
	
	

}
