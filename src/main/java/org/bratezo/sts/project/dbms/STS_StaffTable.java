/*
 * Top-level staff list window: initialise loads the records into an STS_StaffCollection and hands
 * it to BaseTable as its data store, and the insert, update and delete button handlers pass the
 * selected row number to that collection.
 */
package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

public class STS_StaffTable extends BaseTable {
    STS_StaffCollection collection = new STS_StaffCollection();
    private boolean DEBUG = true;

    public STS_StaffTable() {
    }

    public static void main(String[] args) {
        STS_StaffTable table = new STS_StaffTable();
        table.initialise();
        table.setVisible(true);
    }

    public void initialise() {
        setTitle("List of STS Staff");
        // Data is fetched before the model is attached, so the first view already holds the rows.
        collection.getDataSet();
        setDataStore(collection);
        setSize(700, 400);
        setVisible(true);
    }
 
   public void insertButton_actionPerformed(ActionEvent e) {
        if (DEBUG) System.out.println("STS_StaffTable: insert button pressed.");
        // Lets the collection place its dialog 50 pixels right of and below this window.
        collection.setParentFrame(this);
        collection.insertRow();
    }

    public void updateButton_actionPerformed(ActionEvent e) {
        if (DEBUG) System.out.println("STS_StaffTable: update button pressed.");
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    public void deleteButton_actionPerformed(ActionEvent e) {
        if (DEBUG) System.out.println("STS_StaffTable: delete button pressed.");
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }
}
