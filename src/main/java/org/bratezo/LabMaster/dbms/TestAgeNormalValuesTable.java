/*
 * Shows an editable window of age normal ranges, either for every test or for one test set through
 * setCurrentTest before initialise. It fills a TestAgeNormalValuesCollection, installs that as the
 * data store, and fits upper case text editors to the key columns and integer editors to the age
 * columns. Insert, delete and quit buttons pass through to the collection; quitting saves every
 * edited row first.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.IntegerEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.IntegerField;
import org.bratezo.util.SettableCaseJTextField;

public class TestAgeNormalValuesTable extends EditableBaseTable {
    private String frameTitle = "List of Test Normal Values By Age";
    private Test currentTest = null;
    TestAgeNormalValuesCollection collection = new TestAgeNormalValuesCollection();

    public TestAgeNormalValuesTable() {
        super();
    }

    public static void main(String[] args) {

        // With no arguments, logging and the Common connection settings are loaded from files
        // before the window is built.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }

        TestAgeNormalValuesTable table = new TestAgeNormalValuesTable();
        table.initialise();

    }

    public void setCurrentTest(Test test) {
        this.currentTest = test;
        collection.setCurrentTest(test);
    }

    @Override
    public void initialise() {

        super.initialise();

        // The granularity in the title tells the user which unit the age columns are in.
        frameTitle += " (" + SystemParameters.getAgeGranularityValue() + ")";
        setTitle(frameTitle);

        collection.setParentFrame(this);

        // currentTest must already be set here to limit the list to one test.
        if (currentTest == null) {
            loadAll();
        } else {
            loadDataForTest(currentTest);
        }

        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);//Default size...
        }

        // Hidden because the collection's updateRow only throws; rows are saved through the
        // editing calls and on quit instead.
        updateButton.setVisible(false);
        setVisible(true);
    }

    public void loadAll() {
        collection.setParentFrame(this);

        if (currentTest != null) {
            collection.loadDataForTestAndSubType(currentTest);
        } else {
            collection.loadFromPersistentStore();
        }

        setDataStore(collection);

        // Columns 0 and 1 share one editor that works in upper case, columns 2 and 3 take
        // integers, and the value columns 4 and 5 keep the table's default editor.
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        IntegerEditor ed = new IntegerEditor(new IntegerField(), collection);

        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(1).setCellEditor(us);
        tm.getColumn(2).setCellEditor(ed);
        tm.getColumn(3).setCellEditor(ed);
    }

    public void loadDataForTest(Test test) {

        setTitle(frameTitle + " For Test " + test.getTestCode() + "/" + test.getSubType());

        collection.setCurrentTest(test);
        collection.loadDataForCurrentTest();
        setDataStore(collection);

        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        IntegerEditor ed = new IntegerEditor(new IntegerField(), collection);

        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(1).setCellEditor(us);
        tm.getColumn(2).setCellEditor(ed);
        tm.getColumn(3).setCellEditor(ed);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        // New rows are always added at the end of the list.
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
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    @Override
    protected void quitButton_actionPerformed(ActionEvent e) {
        // The window closes only if every edited row saved, so a failed save keeps it open with
        // its edits.
        if (collection.saveAll()) {
            super.quitButton_actionPerformed(e);
        }
    }

}
