/*
 * Opens an editable window listing state codes from a StateCodesCollection, which loads the rows
 * and gets this window as parent for its error messages. The first column gets a StringEditor
 * built on a SettableCaseJTextField, and the collection allows that key column to be edited only
 * in rows still flagged as new. Editing happens in the cells, so the update button is hidden.
 * Insert appends a new row, and delete removes the selected row after confirmation.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BooleanEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class StateCodesTable extends EditableBaseTable{
    StateCodesCollection collection = new StateCodesCollection();

    public static void main(String[] args){
        if (args.length == 0) {
            // With no arguments, logging and settings are read from files in the user's home
            // directory.
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/testdbms.conf");
        }
        StateCodesTable table = new StateCodesTable();
        table.initialise();
    }

    public void initialise(){
        super.initialise();
        this.setTitle("List of State Codess");
        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        new BooleanEditor(new JCheckBox(), collection);
        TableColumnModel tm = getTable().getColumnModel();
        (tm.getColumn(0)).setCellEditor(us);
        if (!loadedFrameSizeFromStore) {
            this.setSize(700, 400);
        }
        updateButton.setVisible(false);
        this.setVisible(true);
    }

    public void insertButton_actionPerformed(ActionEvent e){
        collection.setParentFrame(this);
        // Inserting at the current row count puts the new row last: with 3 rows it goes in at
        // index 3.
        collection.addRow(collection.getRowCount());
    }

    public void updateButton_actionPerformed(ActionEvent e){
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    public void deleteButton_actionPerformed(ActionEvent e){
        if (super.confirmDelete()){
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }
}
