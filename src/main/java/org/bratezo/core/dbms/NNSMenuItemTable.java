package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * Form that lists menu items. The "Params" button opens the parameter form for the selected item.
 */
public class NNSMenuItemTable extends EditableBaseTable {

    private static Logger logger = Logger.getLogger(NNSMenuItemTable.class.getName());
    NNSMenuItemCollection collection = new NNSMenuItemCollection();
    private boolean DEBUG = true;

    /**
     * <p>
     * Useful for testing this class, this method opens the form with no response
     * to user events.</p>
     *
     * @param args when empty, logging and configuration are loaded from the
     * user's home directory
     */
    public static void main(String[] args) {
        // Any argument skips loading the home-directory logging and configuration files, so the
        // caller must have set them up already.
        if (args.length == 0) {
            String homeDir = System.getProperty("user.home");
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            Common.build(homeDir + "/testLabdbms.conf");
        }
        NNSMenuItemTable table = new NNSMenuItemTable();
        table.initialise();
    }

    @Override
    public void initialise() {
        super.initialise();
        setTitle("List of Menu Items");

        collection.setParentFrame(this);
        collection.getDataSet();
        setDataStore(collection);

        // Change the editor for columns 0 and 1 so their contents are entered in upper case.
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = getTable().getColumnModel();

        // One editor instance is shared by columns 0 and 1, so both upper-case what is typed.
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(1).setCellEditor(us);

        // Change the number of pixels width of each column in the displayed table.
        getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The width array must have at least as many entries as the table has columns, or the loop
        // below throws an index error.
        int[] columnWidths = NNSMenuItem.getColumnWidths();
        for (int i = 0; i < tm.getColumnCount(); i++) {
            tm.getColumn(i).setMinWidth(columnWidths[i]);
            tm.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        // Auto-resize is off while the widths are set so earlier columns are not squeezed.
        // Afterwards only the last column stretches when the form is resized.
        getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        validate();

        // Use a default form size unless one was loaded from the store.
        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }

        // Hide and disable the update button.
        updateButton.setEnabled(false);
        updateButton.setVisible(false);

        // Turn on and adapt the spare button 1
        spareButton1.setText("Params");
        spareButton1.setToolTipText("Maintain any required parameters for this menu item.");
        spareButton1.setEnabled(true);
        spareButton1.setVisible(true);

        // Shown only after all changes so the form is not displayed half built.
        setVisible(true);   // All changed - so re-display it.
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        if (DEBUG) {
            System.out.println(getName() + ": insert button pressed.");
        }

        // The parent frame is set again before each action so any message box attaches to this
        // form.
        collection.setParentFrame(this);
        collection.addRow(collection.getRowCount());
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
        if (DEBUG) {
            System.out.println(getName() + ": update button pressed.");
        }

        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        if (DEBUG) {
            System.out.println(getName() + ": delete button pressed.");
        }

        // The row is removed only after the user confirms.
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    /**
     * Opens the parameter maintenance table for the selected menu item.
     *
     * @param e
     */
    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {

        logger.debug("Selecting row for param update.");

        Integer currentRow = getSelectedRowNumber();
        NNSMenuItem selected = collection.getRow(currentRow);

        // Nothing happens when no row is selected and getRow returns null.
        if (selected != null) {
            NNSMenuParametersTable table = new NNSMenuParametersTable();
            table.setMenuItem(selected);
            table.setRunStatus(false);

            table.initialise();
        }
    }

    @Override
    public void saveFormLocation() {
        // Debug code
        TableColumnModel tm = getTable().getColumnModel();
        for (int i = 0; i < tm.getColumnCount(); i++) {
            System.out.println("Column " + i + " is " + tm.getColumn(i).getPreferredWidth() + " pixels wide.");
        }
        // End debug code

        super.saveFormLocation();
    }

}
