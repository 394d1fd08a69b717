/*
 * An editable window listing sample type codes, built on EditableBaseTable with a
 * SampleTypeCodesCollection as its model. initialise loads the codes, gives the key column an
 * upper-case text editor, hides the update button and shows the window. Insert appends a blank
 * row, and delete removes the selected row after confirmation.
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

public class SampleTypeCodesTable extends EditableBaseTable {
	
	SampleTypeCodesCollection collection = new SampleTypeCodesCollection();
	
    public static void main(String[] args) {
    	// With no arguments, logging and database settings are read from files in the user's home
    	// directory; any argument skips that setup.
    	if (args.length == 0) {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
			Common.build($HOME + "/testdbms.conf");
    	}
    	SampleTypeCodesTable table = new SampleTypeCodesTable();
        table.initialise();
    }
	
	public void initialise() {
		super.initialise();
        this.setTitle("List of Sample Type Codes");
        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
		this.setDataStore(collection);

        
        // Create CellEditors for use in the table.
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);  // upper-case text
        new BooleanEditor(new JCheckBox(), collection);  // for boolean columns
        
        TableColumnModel tm = this.getTable().getColumnModel();
        // Key column entries are forced to upper case as they are typed.
        tm.getColumn(0).setCellEditor(us);
        
		// The default size applies only when the base class did not restore a saved frame size.
		if (!loadedFrameSizeFromStore) {
			this.setSize(700,400);
		}
        updateButton.setVisible(false);
		this.setVisible(true);
	}
	
	@Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        // Inserting at the current row count appends the new row at the end.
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
	
}
