/*
 * An editable Swing table for system parameters, backed by a SystemParameterCollection that
 * initialise() loads and installs as the data store. Column 0 gets an upper-case text editor and
 * column 2 a combo box of SystemParameters.definedDataTypes, and both editors are given the
 * collection. Insert appends a new row at the end, delete asks for confirmation first, and the
 * Update button is hidden. The spare button is relabelled Reload and calls
 * SystemParameters.loadSystemParameters(true).
 */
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
 * Editable table for maintaining the list of system parameters.
 * 
 */
public class SystemParameterTable extends EditableBaseTable {

    /** The Logger object */
    private static Logger logger =
            Logger.getLogger(SystemParameterTable.class.getName());
    SystemParameterCollection collection = new SystemParameterCollection();
    private boolean DEBUG = true;

    /**
     * Run the table from the command line for testing purposes.
     * @param args command line arguments - if not supplied, defaults to
     *      reading parameters from <code>$HOME/testdbms.conf</code>
     */
    public static void main(String args[]) {

        if (args.length == 0) {
            // The user's home directory supplies both the logging and configuration file paths
            // when no arguments are given.
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/testdbms.conf");
        }

        SystemParameterTable table = new SystemParameterTable();
        table.initialise();
    }

    @Override
    public void initialise() {

        super.initialise();
        setTitle("List of System Parameters");
        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        String dataTypes[] = SystemParameters.definedDataTypes;
        CBBox selector = new CBBox();
        for (int i = 0; i < dataTypes.length; i++) {
            selector.addItem(dataTypes[i]);
        }

        // The combo editor is tied to the collection so the chosen type is passed to it for the
        // edited row.
        ComboBoxEditor cbe =
                new ComboBoxEditor(selector, collection);

        // Upper case editor for Parameter Names
        StringEditor us =
                new StringEditor(new SettableCaseJTextField("UPPER"), collection);

        // Columns are addressed by index, so editors are fixed to positions 0 and 2; column 1
        // keeps the default editor.
        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(2).setCellEditor(cbe);

        // The 700 by 400 size is applied only when no frame size was restored from the store.
        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }
        updateButton.setVisible(false);

        spareButton1.setText("Reload");
        spareButton1.setMnemonic('r');
        spareButton1.setToolTipText("Force reload all system parameters (overwrites current cached values)");
        spareButton1.setVisible(true);

        setVisible(true);
    }

    /**
     * Combo box that trims string values before selecting them.
     */
    class CBBox extends JComboBox {

        public CBBox() {
        }

        /**
         * Only strings are accepted, and they are trimmed before selection: a value such as "ABC
         * " selects "ABC". Null and non-string values are ignored and leave the current selection
         * unchanged.
         */
        @Override
        public void setSelectedItem(Object val) {
            if (val != null) {
                if (val instanceof String) {
                    super.setSelectedItem(((String) val).trim());
                }
            }
        }
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        // Passing the current row count appends the row; with 5 rows it is inserted at index 5,
        // and as a new row its column 0 is editable.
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
        if (!super.confirmDelete()) {
            return;
        }
        // The row is removed from the table only if its delete succeeds; otherwise the collection
        // shows an error message.
        Integer currentRow = getSelectedRowNumber();
        collection.deleteRow(currentRow);
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        // The table's own rows are not reloaded here, so it keeps showing the values it loaded at
        // start-up.
        SystemParameters.loadSystemParameters(true);
    }
}
