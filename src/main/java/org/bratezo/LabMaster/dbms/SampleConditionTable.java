/*
 * Opens a window listing the sample condition codes, backed by a SampleConditionCollection that
 * initialise loads from the database. The insert and delete buttons pass the selected row to the
 * collection, which changes both the list and the database.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class SampleConditionTable extends EditableBaseTable {
    SampleConditionCollection collection = new SampleConditionCollection();
    private boolean DEBUG = false;

    public static void main(String[] args) {
        if (args.length ==0) {
            // With no arguments, logging and the shared Common settings are read from fixed files
            // before the table is built.
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
       }
        SampleConditionTable table = new SampleConditionTable();
        table.initialise();
    }


    /* (non-Javadoc)
     * @see org.bratezo.table.EditableBaseTable#initialise()
     */
    @Override
    public void initialise() {

        super.initialise();
        setTitle("List of Sample Condition Codes");
        // The parent frame is set first so that a failed delete can show its message over this
        // window.
        collection.setParentFrame(this);
        // Rows are loaded before setDataStore so the model is already filled when the table
        // receives it.
        collection.loadFromPersistentStore();
        setDataStore(collection);

        // set cell editors

        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
        TableColumnModel tm = getTable().getColumnModel();
        // Column 0, the condition code, gets an editor whose text field is set to upper case.
        tm.getColumn(0).setCellEditor(us);


         if ( !loadedFrameSizeFromStore) {
             setSize(700,400);
        }
        updateButton.setVisible(false);

        // display

        setVisible(true);
    }



/* (non-Javadoc)
 * @see org.bratezo.table.EditableBaseTable#insertButton_actionPerformed(java.awt.event.ActionEvent)
 */
@Override
public void insertButton_actionPerformed(ActionEvent e) {
	collection.setParentFrame(this);
	// Passing the current row count as the index appends the new blank row after the last one.
	collection.addRow(collection.getRowCount());
}
/* (non-Javadoc)
 * @see org.bratezo.table.EditableBaseTable#updateButton_actionPerformed(java.awt.event.ActionEvent)
 */
@Override
public void updateButton_actionPerformed(ActionEvent e) {
	Integer currentRow = this.getSelectedRowNumber();
	collection.setParentFrame(this);
	collection.updateRow(currentRow);
}
/* (non-Javadoc)
 * @see org.bratezo.table.EditableBaseTable#deleteButton_actionPerformed(java.awt.event.ActionEvent)
 */
@Override
public void deleteButton_actionPerformed(ActionEvent e) {
    // Nothing is deleted unless the user confirms.
    if (super.confirmDelete()) {
        Integer currentRow = this.getSelectedRowNumber();
        collection.deleteRow(currentRow);
    }
}

}
