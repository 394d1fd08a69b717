/*
 * Lists every client in a table frame backed by a ClientCollection, with insert, update and delete
 * passed on to the collection. Three extra buttons act on the selected client: Notes edits its
 * notes in a dialog, while Quals and Docs open a ClientQualificationTable and a
 * ClientDocumentTable, each given that client before initialise() so it loads only that client's
 * records. A double click runs the update action, and a right click queries the list by the
 * starting letters of the client ID.
 */
package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.util.NotesDialog;

/**
 * Table to manipulate client information.
 * 
 */
public class ClientTable extends BaseTable {

    // initialize logger from properties file
    private static Logger logger = Logger.getLogger(ClientTable.class.getName());
    /**
     * Loaded from the database in initialise() and passed to the table as its data store; every
     * button handler takes the selected client from it.
     */
    ClientCollection collection = new ClientCollection();
    private boolean DEBUG = true;

    public static void main(String[] args) {
        try {
            // Set cross-platform L&F
            UIManager.setLookAndFeel(
                    UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // ignored; the default look and feel is used
        }

        // With no arguments, logging and application settings are read from files in the user's
        // home directory; with any argument both steps are skipped.
        if (args.length == 0) {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/divegear.conf");
        }

        // initialise() also sets the 400 by 600 size and shows the frame, so the calls around it
        // repeat those steps.
        ClientTable table = new ClientTable();
        table.setSize(400, 600);
        table.initialise();
        table.setVisible(true);
    }

    @Override
    public void initialise() {
        super.initialise();

        setTitle("List of Clients");

        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        // set the spare button title
        spareButton1.setText("Notes");
        spareButton1.setMnemonic('n');
        spareButton1.setEnabled(true);
        spareButton1.setVisible(true);

        spareButton2.setText("Quals");
        spareButton2.setMnemonic('q');
        spareButton2.setEnabled(true);
        spareButton2.setVisible(true);

        spareButton3.setText("Docs");
        spareButton3.setMnemonic('o');
        spareButton3.setEnabled(true);
        spareButton3.setVisible(true);

        setSize(400, 600);
        setVisible(true);
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        Client selectedClient = collection.getRowAt(currentRow);

        // start up the dialog
        NotesDialog nd = new NotesDialog(this, true);
        nd.setTitle("Notes for Client " + selectedClient.getClientID());
        nd.setNotes(selectedClient.getNotes());
        nd.setLocation(getX() + 50, getY() + 50);
        nd.setVisible(true);

        // Notes are written back through the client only when the dialog was not cancelled; the
        // list itself is not reloaded.
        if (!nd.isEditCancelled()) {
            selectedClient.updateNotes(nd.getNotes());
        }
    }

    @Override
    public void spareButton2_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        Client selectedClient = collection.getRowAt(currentRow);

        ClientQualificationTable table = new ClientQualificationTable();
        table.setRunStatus(false);
        // The client must be set before initialise(), which reads it to load only that client's
        // qualification records and to let new ones be added for it.
        table.setClient(selectedClient);
        table.setLocation(getX() + 50, getY() + 50);
        table.initialise();
    }

    @Override
    public void spareButton3_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        Client selectedClient = collection.getRowAt(currentRow);

        ClientDocumentTable table = new ClientDocumentTable();
        table.setRunStatus(false);
        table.setClient(selectedClient);
        table.setLocation(getX() + 50, getY() + 50);
        table.initialise();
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
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    /**
     * A double-click opens the selected row for update.
     */
    @Override
    public void runLeftDoubleClick(int row, int column) {
        // The clicked row and column are not used; the update acts on whatever row the table
        // reports as selected.
        this.updateButton_actionPerformed(null);
    }

    @Override
    public void runRightClick(int row, int column) {
        String s = JOptionPane.showInputDialog(this, "Enter Starting Letters of ID");
        // Cancelling the prompt returns null and leaves the list as it is; typed letters are
        // upper-cased first, so "ab" is passed to the query as "AB".
        if (s != null) {
            collection.doQuery(s.toUpperCase());
        }
    }
}
