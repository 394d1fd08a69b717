/*
 * Shows every country code in an editable grid backed by a CountryCodesCollection. Column 0 uses
 * an upper-case text editor, and the update button is hidden. Insert appends a new row, and delete
 * removes the selected row after the user confirms.
 */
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

public class CountryCodesTable extends EditableBaseTable
{
    CountryCodesCollection collection = new CountryCodesCollection();
      
    /**
     * With no arguments, log4j and Common are configured from files in the user's home directory;
     * with any argument this is skipped.
     */
    public static void main(String[] arg)
    {
        if (arg.length == 0)     // running as application, not under the desktop
        {                    
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/testdbms.conf");
        }
        CountryCodesTable table = new CountryCodesTable();

        table.initialise();

    }
    public void initialise()
    {
        super.initialise();
        setTitle("List of Country Codess");

        // The parent frame is set before loading, so error messages from the collection have an
        // owner window.
        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        
        new BooleanEditor(new JCheckBox(), collection);

        TableColumnModel tm = getTable().getColumnModel();

        // Column 0, the code column, is edited through an upper-case text field.
        tm.getColumn(0).setCellEditor(us);

        if (!loadedFrameSizeFromStore)   // leave frame alone if what we got was stored from last instance
        {
            setSize(700, 400);
        }

        // Only insert and delete stay visible from the base table's button set.
        super.updateButton.setVisible(false);
        setVisible(true);
    }


    @Override
    public void insertButton_actionPerformed(ActionEvent e)
    {
        collection.setParentFrame(this);
        // Passing the current row count as the index appends the new row at the end.
        collection.addRow(collection.getRowCount());
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e)
    {
        Integer currentRow = getSelectedRowNumber();

        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        // The selected row is read and deleted only after the user confirms.
        if (super.confirmDelete())
        {
            Integer currentRow = getSelectedRowNumber();

            collection.deleteRow(currentRow);
        }
    }

}
