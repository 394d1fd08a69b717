/*
 * Window that lists range values in an editable table backed by a TestRangeValuesCollection,
 * either all rows or those of one test. initialise builds the frame, loads data through loadAll or
 * loadDataForTest depending on whether setCurrentTest was called first, and gives the ID, sub type
 * and group columns their own editors. Insert appends a blank row, delete removes the selected row
 * after confirmation, and quit closes only after saveAll has written every edited row.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestGroupEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class TestRangeValuesTable extends EditableBaseTable {
	
    private String frameTitle = "List of Test Range Values";

    private Test   currentTest = null;
    
	TestRangeValuesCollection collection = new TestRangeValuesCollection();
		
	public static void main (String[] args) {
	
	
		// With no arguments, logging and Common are set up from fixed files first; with any
		// argument, nothing is configured here.
		if (args.length == 0) {
	        PropertyConfigurator.configure("/home/labuser/log4j.properties");
	        Common.build("/home/labuser/testLabdbms.conf");
		}

	    TestRangeValuesTable table = new TestRangeValuesTable();
		table.initialise();

	}

	/**
	 * Must be called before initialise for only that test's rows to load.
	 */
	public void setCurrentTest (final Test test) {
		currentTest = test;
		collection.setCurrentTest (test);
	}


	@Override
	public void initialise() {

	    super.initialise();
	    
	    setTitle(frameTitle);

	    collection.setParentFrame (this);
		if (currentTest == null) {
			loadAll();
		} else {
			loadDataForTest (currentTest);
		}

		if (!loadedFrameSizeFromStore) {
		    setSize (700,400);
		}
		
		// Rows are saved by the collection instead, through saveAll when quitting.
		updateButton.setVisible (false);
		setVisible (true);
	}


	public void loadAll() {
		collection.setParentFrame(this);
		collection.loadFromPersistentStore();
	    setDataStore (collection);
	    StringEditor us = new StringEditor (new SettableCaseJTextField("UPPER"), collection);
	    StringEditor groupEditor = new StringEditor (new TestGroupEditor(), collection);
	    TableColumnModel tm = getTable().getColumnModel();
	    // One editor instance serves both the test ID and sub type columns.
	    tm.getColumn(0).setCellEditor(us);
	    tm.getColumn(1).setCellEditor(us);
	    tm.getColumn(4).setCellEditor(groupEditor);
	}


	public void loadDataForTest (final Test test) {

		// The title names the test and sub type, e.g. "List of Test Range Values For Test X/Y".
		setTitle (frameTitle + " For Test " + test.getTestCode() + "/" + test.getSubType());

		collection.setCurrentTest (test);
		collection.loadDataForCurrentTest();

		setDataStore (collection);

		StringEditor us = new StringEditor (new SettableCaseJTextField("UPPER"), collection);
		StringEditor groupEditor = new StringEditor (new TestGroupEditor(), collection);
		TableColumnModel tm = getTable().getColumnModel();

		tm.getColumn(0).setCellEditor(us);
		tm.getColumn(1).setCellEditor(us);
		tm.getColumn(4).setCellEditor(groupEditor);

	}


	@Override
	public void insertButton_actionPerformed(ActionEvent e) {
		collection.setParentFrame(this);
	    // Passing the row count as the index appends the new row at the end.
	    collection.addRow (collection.getRowCount());
	}

	
	@Override
	public void updateButton_actionPerformed (ActionEvent e) {
	    Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
	    collection.updateRow(currentRow);
	}


	@Override
	public void deleteButton_actionPerformed (ActionEvent e) {
		if (super.confirmDelete()) {
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow (currentRow);
		}
	}


    @Override
    protected void quitButton_actionPerformed (ActionEvent e) {
		// If any edited row fails to save, the window stays open with the error shown.
		if (collection.saveAll()) {
			super.quitButton_actionPerformed(e);
		}
    }

}
