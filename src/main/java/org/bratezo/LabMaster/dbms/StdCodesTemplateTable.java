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

/**
 * Presents a view of all standards code templates
 *
 */
public class StdCodesTemplateTable extends EditableBaseTable {
    /**
     * Stays null unless setTest is called before initialise; null means all codes are listed
     * rather than one test's.
     */
    private TestHeader selectedTest = null;
    private StdCodesTemplateCollection collection = new StdCodesTemplateCollection();


    /**
     * Main method for testing purposes
     *
     * @param args - none
     */
    public static void main(String[] args) {
        if(args.length==0) {
            String homeDir = System.getProperty("user.home");
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            Common.build(homeDir + "/testdbms.conf");
        }

        StdCodesTemplateTable table = new StdCodesTemplateTable();
        table.initialise();
    }

    /**
     * Additional initialisation needed:
     * load data into the collection from persistent store
     * nominate table cell editors
     */
    @Override
    public void initialise() {
        super.initialise();
        // The collection shows its error dialogs over this frame.
        this.collection.setParentFrame(this);
        if(this.selectedTest==null) {
            setTitle("List of Standards Codes");
            this.collection.loadFromPersistentStore();
        }
        else {
            setTitle("List of Standards Codes For Test "  + this.selectedTest.getTestCode());
            // The test is passed to the collection so rows added later carry its code.
            this.collection.setTest(this.selectedTest);
            this.collection.loadCodesForTest(this.selectedTest.getTestCode());
        }

        setDataStore(this.collection);

        // Column 0 gets an upper-case text editor.
        StringEditor  us = new StringEditor(new SettableCaseJTextField("UPPER"), this.collection);
        // The editor built here is not kept or set on any column.
        new BooleanEditor(new JCheckBox(), this.collection);
        TableColumnModel tm = this.getTable().getColumnModel();

        tm.getColumn(0).setCellEditor(us);

        // The fixed size is only used when no saved frame size was found.
        if(!this.loadedFrameSizeFromStore) {
            this.setSize(700,400);
        }

        // Edits are saved through the editors, so the update button is hidden; its handler reaches
        // updateRow, which throws.
        this.updateButton.setVisible(false);
        this.setVisible(true);
    }

    /**
     * Override superclass method - adds a new row
     * @param e The ActionEvent associated with the click of the button
     */
    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        this.collection.setParentFrame(this);
        // Passing the current row count puts the new row at the end of the list.
        this.collection.addRow(this.collection.getRowCount()); // will add at end
    }

    /**
     * Override superclass method - updates the selected row
     * @param e The ActionEvent associated with the click of the button
     */
    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
        Integer currentRow = this.getSelectedRowNumber();
        this.collection.setParentFrame(this);
        this.collection.updateRow(currentRow);
    }

    /**
     * Override superclass method - deletes the selected row after confirmation
     * @param e The ActionEvent associated with the click of the button
     */
    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        if (super.confirmDelete()) {
            // The row is read only after the user confirms, so the selection then is what gets
            // deleted.
            Integer currentRow = this.getSelectedRowNumber();
            this.collection.deleteRow(currentRow);
        }
    }

    void setTest(TestHeader th) {
        this.selectedTest = th;
    }
}
