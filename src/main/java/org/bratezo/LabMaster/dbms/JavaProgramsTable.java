/*
 * Shows JavaPrograms records in a BaseTable window, with a JavaProgramCollection as its data
 * store. The insert, update and delete buttons pass the work to the collection; update and delete
 * use the selected row number.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

public class JavaProgramsTable extends BaseTable {
    JavaProgramCollection collection = new JavaProgramCollection();
    private boolean DEBUG = true;
    /**
     * Main application entry point
     * @param args
     */
    public static void main(String[] args) {
        // Runs the table as a standalone window.
        JavaProgramsTable table = new JavaProgramsTable();
        table.initialise();
        table.setVisible(true);
    }

    /**
     * Initialise the screen contents
     */
     public void initialise () {
        setTitle("List of Java Program Modules");
        // Loads the records before the collection is set as the table's data store.
        collection.getDataSet();
        setDataStore(collection);
        setSize(700,400);
        setVisible(true);
     }
     public void insertButton_actionPerformed(ActionEvent e) {
        if (DEBUG) { System.out.println("JavaTable: insert button pressed."); }
        // The collection is given this window before it adds or updates a row. The delete handler
        // does not do this.
        collection.setParentFrame(this);
        collection.addRow(0);
     }
     public void updateButton_actionPerformed(ActionEvent e) {
        if (DEBUG) { System.out.println("JavaTable: update button pressed."); }
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
     }
     public void deleteButton_actionPerformed(ActionEvent e) {
        if (DEBUG) { System.out.println("JavaTable: delete button pressed."); }
        // Removes the row only if the user confirms the delete.
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
     }
}
