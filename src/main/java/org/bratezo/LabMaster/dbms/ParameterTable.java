package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * ParameterTable.java
 */
public class ParameterTable extends EditableBaseTable {

	/**
	 * The model is created with the frame; its rows are loaded only in initialise.
	 */
	ParameterCollection collection = new ParameterCollection();
	private boolean DEBUG = false;
	/** * Main entry point for validation. */
	public static void main(String[] arg) {
		// With no arguments the program configures logging and the connection from fixed files;
		// with arguments it assumes they are already set up.
		if (arg.length == 0) {
			PropertyConfigurator.configure("/home/labuser/log4j.properties");
			Common.build("/home/labuser/testLabdbms.conf");
		}
		ParameterTable table = new ParameterTable();
		table.initialise();
	}


	@Override
	public void initialise() {
		super.initialise();
		this.setTitle("List of Parameters For Patients");
		// The parent frame is set before loading so that any save errors have a window to open
		// over.
		collection.setParentFrame(this); // need this to notify
		collection.loadFromPersistentStore();
		// pass on table model (we converted to editable table for this)
		this.setDataStore(collection);
		// add required editor - the code column needs to be in upper case
		StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);


		TableColumnModel tm = this.getTable().getColumnModel();
		// Column 0 is the parameter code; its editor forces upper case, so codes are entered in a
		// consistent case.
		tm.getColumn(0).setCellEditor(us);



		if (!loadedFrameSizeFromStore)
			setSize(700, 400);
		// Rows are saved through the editing flow; updateRow is not implemented and would throw.
		updateButton.setVisible(false);
		this.setVisible(true);
	}

	/**
	 * Method insertButton_actionPerformed.
	 * @param e
	 */
	@Override
	public void insertButton_actionPerformed(ActionEvent e) {
		// must pass the row as an argument because the table rowcount is 0 indexed.
		collection.setParentFrame(this);
		// Passing the current row count appends the new row at the end.
		collection.addRow(collection.getRowCount());
	}

	/**
	 * Method updateButton_actionPerformed.
	 * @param e
	 */
	@Override
	public void updateButton_actionPerformed(ActionEvent e) {
		Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow.intValue());
	}

	/**
	 * Method deleteButton_actionPerformed.
	 * @param e
	 */
	@Override
	public void deleteButton_actionPerformed(ActionEvent e) {
		// need to get confirmation
		if (super.confirmDelete()) {
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow(currentRow.intValue());
		}
	}

	/**
	 * Method ParameterTable.
	 */
	public ParameterTable() {
		super();
	}

}
