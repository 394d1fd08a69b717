package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * Editable window of user parameters, optionally limited to one staff member.
 */
public class UserParametersTable extends EditableBaseTable {

    private static Logger logger = Logger.getLogger(UserParametersTable.class.getName());
    // Optionally, a particular staff member can be set. This limits the list
    // to the parameters of the selected member of staff.
    private Staff currentStaffMember = null;
    UserParametersCollection collection = new UserParametersCollection();

    public static void main(String[] args) {
        if (args.length == 0) {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/testdbms.conf");
        }

        UserParametersTable table = new UserParametersTable();
        table.initialise();
    }

    public void setStaffMember(Staff s) {
        currentStaffMember = s;
    }

    @Override
    public void initialise() {
        super.initialise();

        collection.setParentFrame(this);

        // If the user wishes to see the parameters for a particular staff member only...
        if (currentStaffMember == null) {
            setTitle("List of User Parameters");
            collection.loadFromPersistentStore();
        } else {
            setTitle("List of User Parameters For " + currentStaffMember.getStaffID());
            collection.loadDataForUser(currentStaffMember);
        }
        // Set the data store in the parent class
        setDataStore(collection);

        // Attach an editor to the cells of the table.
        // Calling getTable() makes sure that the base table has been initialized
        // Simple bits of data - String - can be edited using the preset components
        // Example here shows changing the case on entry - UPPERCASE, Lowercase.
        String[] dataTypes = SystemParameters.definedDataTypes;
        CBBox selector = new CBBox();
        for (int i = 0; i < dataTypes.length; i++) {
            selector.addItem(dataTypes[i]);
        }
        ComboBoxEditor cbe = new ComboBoxEditor(selector, collection);
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = getTable().getColumnModel();
        // Column 0 is typed in upper case; column 2 uses the trimming combo box.
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(2).setCellEditor(cbe);

        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }
        // Cells are edited in place, so Update is hidden.
        updateButton.setVisible(false);
        // Use spare button for special functionality
        spareButton1.setText("Reload");
        spareButton1.setMnemonic('r');
        spareButton1.setToolTipText("Force reload all user parameters (overwrites current cached values)");
        spareButton1.setVisible(true);
        setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        // New rows go at the end and take the collection's staff member.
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

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
    }

    class CBBox extends JComboBox {

        public CBBox() {

        }

        @Override
        public void setSelectedItem(Object val) {
            if (val == null) {
                return;
            }
            if (val instanceof String) {
                super.setSelectedItem(((String) val).trim());
            }
        }
    }
}
