package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * Form that lists the parameters of one menu item ("Item Params"). Opened from the menu item list
 * with the selected item; without an item it lists the parameters of every menu item.
 */
public class NNSMenuParametersTable extends EditableBaseTable {

    NNSMenuParameterCollection collection = new NNSMenuParameterCollection();
    private NNSMenuItem menuItem = null;
    private boolean DEBUG = true;

    public static void main(String[] args) {
        // Any argument skips loading the home-directory logging and configuration files, so the
        // caller must have set them up already.
        if (args.length == 0) {
            String homeDir = System.getProperty("user.home");
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            Common.build(homeDir + "/testLabdbms.conf");
        }
        NNSMenuParametersTable table = new NNSMenuParametersTable();
        table.initialise();
    }

    /**
     * Sets the menu item whose parameters are listed; call before initialise().
     *
     * @param item the menu item, or null for all parameters
     */
    public void setMenuItem(NNSMenuItem item) {
        menuItem = item;
    }

    @Override
    public void initialise() {
        super.initialise();

        collection.setParentFrame(this);
        // The title names the item's action code.
        if (menuItem != null) {
            setTitle("Parameters for Menu Item " + menuItem.getActionCode());
            collection.loadParametersForMenuItem(menuItem);
        } else {
            setTitle("List of Menu Item Parameters");
            collection.loadFromPersistentStore();
        }
        setDataStore(collection);

        // Parameter codes are entered in upper case.
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(1).setCellEditor(us);

        // Use a default form size unless one was loaded from the store.
        if (!loadedFrameSizeFromStore) {
            setSize(600, 300);
        }
        setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        // DEBUG is set true and never changed here, so these messages always go to standard
        // output.
        if (DEBUG) {
            System.out.println(getName() + ": insert button pressed.");
        }
        collection.setParentFrame(this);
        // Passing the current row count appends the new row at the end.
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

}
