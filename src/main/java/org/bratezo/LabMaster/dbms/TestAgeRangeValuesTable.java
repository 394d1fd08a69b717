/*
 * Opens a frame that lists age range rows in an editable grid, either for every test or, when
 * setCurrentTest is called before initialise, for that one test. Both load paths fill the shared
 * collection, hand it to the base table and attach cell editors by column index. Button handlers
 * forward to the collection, and quitting proceeds only when every edited row saves.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestGroupEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.IntegerEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.IntegerField;
import org.bratezo.util.SettableCaseJTextField;

public class TestAgeRangeValuesTable extends EditableBaseTable {

    private String frameTitle = "List of Test Range Values By Age";
    private Test currentTest = null;

    TestAgeRangeValuesCollection collection = new TestAgeRangeValuesCollection();

    /**
     * With no arguments it configures logging and builds Common from fixed files before opening
     * the frame; any argument skips that setup.
     */
    public static void main(String[] args) {
	if (args.length == 0) {
	    PropertyConfigurator.configure("/home/labuser/log4j.properties");
	    Common.build("/home/labuser/testLabdbms.conf");
	}

	TestAgeRangeValuesTable table = new TestAgeRangeValuesTable();
	table.initialise();
    }

    public void setCurrentTest(Test test) {
        currentTest = test;
        collection.setCurrentTest(test);
    }

    @Override
    public void initialise() {
        super.initialise();
	// The age granularity value from SystemParameters is appended to frameTitle, so titles built
	// from it later include it too.
	frameTitle += " (" + SystemParameters.getAgeGranularityValue() + ")";
	setTitle(frameTitle);
	collection.setParentFrame(this);
        // setCurrentTest must have been called before this point for the grid to load a single
        // test.
        if (currentTest == null)
            loadAll();
        else
            loadDataForTest(currentTest);
	
	if (!loadedFrameSizeFromStore)
	    setSize(700, 400);
	updateButton.setVisible(false);
	setVisible(true);
    }

    /**
     * Even under this name, a set current test restricts the load to that test.
     */
    public void loadAll() {
	collection.setParentFrame(this);
        if (currentTest != null)
            collection.loadDataForTestAndSubType(currentTest); 
        else
            collection.loadFromPersistentStore();
	setDataStore(collection);
        
	StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),
		collection);
	IntegerEditor ed = new IntegerEditor(new IntegerField(), collection);
	StringEditor groupEditor = new StringEditor(new TestGroupEditor(), collection);
	// Editors are attached after setDataStore. The two key columns share an uppercase text editor
	// and both age columns share an integer editor; columns 4 and 5 get none here.
	TableColumnModel tm = getTable().getColumnModel();

	tm.getColumn(0).setCellEditor(us);
	tm.getColumn(1).setCellEditor(us);
	tm.getColumn(2).setCellEditor(ed);
	tm.getColumn(3).setCellEditor(ed);
	tm.getColumn(6).setCellEditor(groupEditor);
    }
    
    public void loadDataForTest(Test test) {
        // The title names the test code and sub type being shown.
        setTitle(frameTitle + " For Test " + test.getTestCode() + "/" + test.getSubType());
        collection.setCurrentTest(test);
        collection.loadDataForCurrentTest();
	setDataStore(collection);
	StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),
		collection);
	IntegerEditor ed = new IntegerEditor(new IntegerField(), collection);
	StringEditor groupEditor = new StringEditor(new TestGroupEditor(), collection);
	TableColumnModel tm = getTable().getColumnModel();

	tm.getColumn(0).setCellEditor(us);
	tm.getColumn(1).setCellEditor(us);
	tm.getColumn(2).setCellEditor(ed);
	tm.getColumn(3).setCellEditor(ed);
	tm.getColumn(6).setCellEditor(groupEditor);
    }
    
    

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
	collection.setParentFrame(this);
	// Appends at the end of the list; the collection prefills the current test if one is set.
	collection.addRow(collection.getRowCount());
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
	Integer currentRow = getSelectedRowNumber();
	collection.setParentFrame(this);
	collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
	// Asks for confirmation first, and the collection drops the row from the grid only when the
	// database delete succeeds.
	if (super.confirmDelete()) {
	    Integer currentRow = getSelectedRowNumber();
	    collection.deleteRow(currentRow);
	}
    }

    @Override
    protected void quitButton_actionPerformed(ActionEvent e) {
	// A failed save keeps the frame open so the user can correct the row.
	if (collection.saveAll())
	    super.quitButton_actionPerformed(e);
    }

}
