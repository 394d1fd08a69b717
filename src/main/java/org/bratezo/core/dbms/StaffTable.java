/*
 * A Swing frame that lists staff records from a StaffCollection and routes each button and mouse
 * action to that collection, using the currently selected row index. initialise() must run first:
 * it loads the collection and installs it as the table's data store, and every handler after that
 * reads from the same collection field. The two spare buttons are relabelled so the selected
 * member's notes can be edited in a NotesDialog and their parameters opened in a
 * UserParametersTable. A left double-click acts like Update, and a right click asks for leading ID
 * letters and filters the collection by them.
 */
package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.util.NotesDialog;

public class StaffTable extends BaseTable {

    /** The Logger object */
    private static Logger logger = Logger.getLogger(StaffTable.class.getName());
    /**
     * The one data store shared by every handler; insert and update set its parent frame to this
     * table again before calling it.
     */
    StaffCollection collection = new StaffCollection();
    private boolean DEBUG = true;

    /**
     * Main method for testing.
     * 
     * With no arguments, logging and the configuration are read from fixed
     * local files before the table is shown.
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Logging and the shared configuration are set up only when no arguments are given; with
        // any argument, neither is configured here.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/jdoe/log4j.properties");
            Common.build("/home/jdoe/divegear.conf");
        }

        StaffTable table = new StaffTable();
        table.setSize(400, 600);
        // initialise() loads the data and already sizes and shows the frame, so the calls around
        // it repeat that work.
        table.initialise();
        table.setVisible(true);
    }

    @Override
    public void initialise() {

        super.initialise();
        setTitle("List of Staff");
        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        spareButton1.setText("Notes");
        spareButton1.setMnemonic('n');
        spareButton1.setEnabled(true);
        spareButton1.setVisible(true);

        spareButton2.setText("Params");
        spareButton2.setMnemonic('p');
        spareButton2.setEnabled(true);
        spareButton2.setVisible(true);

        setSize(400, 600);
        setVisible(true);
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        // The staff record is taken from the selected row index, so these spare actions act on
        // whatever row is highlighted.
        Integer currentRow = getSelectedRowNumber();
        Staff selectedStaff = collection.getRowAt(currentRow);

        NotesDialog nd = new NotesDialog(this, true);
        nd.setTitle("Notes for Staff Member " + selectedStaff.getStaffID());
        nd.setNotes(selectedStaff.getNotes());
        nd.setLocation(getX() + 50, getY() + 50);
        nd.setVisible(true);

        // Notes are written back only when the dialog was not cancelled; on cancel the record is
        // left unchanged.
        if (!nd.isEditCancelled()) {
            selectedStaff.updateNotes(nd.getNotes());
        }
    }

    @Override
    public void spareButton2_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        Staff selectedStaff = collection.getRowAt(currentRow);
        // Non-modal table of the member's user parameters; this method returns as soon as it is
        // shown, and any changes are made by the table itself.
        UserParametersTable nd = new UserParametersTable();
        nd.setRunStatus(false);
        nd.setStaffMember(selectedStaff);
        nd.setLocation(getX() + 50, getY() + 50);
        nd.initialise();
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        collection.insertRow();
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        // If the user declines the confirmation, the handler returns before the selected row is
        // even read.
        if (!super.confirmDelete()) {
            return;
        }
        Integer currentRow = getSelectedRowNumber();
        collection.deleteRow(currentRow);
    }

    @Override
    public void runLeftDoubleClick(int row, int column) {
        // The clicked row and column are ignored; the update runs on the selected row, with a null
        // event.
        updateButton_actionPerformed(null);
    }

    @Override
    public void runRightClick(int row, int column) {
        String s = JOptionPane.showInputDialog(this,
                "Enter Starting Letters of ID");

        // A null result means the input dialog was cancelled, so no query runs; any text, even
        // empty, is upper-cased first, e.g. "ab" becomes "AB".
        if (s != null) {

            collection.doQuery(s.toUpperCase());
        }
    }
}
