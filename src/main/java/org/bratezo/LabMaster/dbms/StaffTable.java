/*
 * Shows the staff list in a BaseTable window backed by a StaffCollection and forwards the insert,
 * update and delete buttons to that collection. The collection is loaded before it becomes the
 * data store. It is given this window as its parent before each insert or update.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

public class StaffTable extends BaseTable{
    StaffCollection collection = new StaffCollection();
    private boolean DEBUG = true;

    /**
     * With no arguments, logging and application settings are read from fixed files before the
     * table opens; with any argument that setup is skipped.
     */
    public static void main(String[] args){
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/example/log4j.properties");
            Common.build("/home/example/testLabdbms.conf");
        }
        StaffTable table = new StaffTable();
        table.initialise();
        table.setVisible(true);
    }

    public void initialise(){
        super.initialise();
        this.setTitle("List of Staff");
        collection.getDataSet();
        setDataStore(collection);
        // The default size applies only when no saved frame size was loaded.
        if (!loadedFrameSizeFromStore){
            this.setSize(700, 400);
        }
        this.setVisible(true);
    }

    public void insertButton_actionPerformed(ActionEvent e){
        collection.setParentFrame(this);
        collection.insertRow();
    }

    public void updateButton_actionPerformed(ActionEvent e){
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    public void deleteButton_actionPerformed(ActionEvent e){
        if (DEBUG) System.out.println("StaffTable: delete button pressed.");
        if (super.confirmDelete()){
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }
}
