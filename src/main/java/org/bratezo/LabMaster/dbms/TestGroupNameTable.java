/*
 * Maintenance window for test group names, built on EditableBaseTable with a GroupNameCollection
 * as its data store. initialise loads the collection and gives column 0 an upper-case editor and
 * column 1 a mixed-case editor. It also applies the stored column widths, hides the update button,
 * and turns spare button 1 into "Group Tests". The button handlers pass the selected row number to
 * the collection's insert, update and delete methods, and delete asks for confirmation first.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class TestGroupNameTable extends EditableBaseTable
{
    GroupNameCollection collection = new GroupNameCollection();

    private boolean DEBUG = true;

    public static void main(String args[])
    {
        // With no arguments, logging and the application settings are read from fixed files before
        // the window is built.
        if(args.length == 0)
        {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        TestGroupNameTable table = new TestGroupNameTable();
        table.initialise();
        table.setVisible(true);
    }

    @Override
    public void initialise()
    {
        super.initialise();

        this.setTitle("Test Group Maintenance Form");
        updateButton.setVisible(false);
        updateButton.setEnabled(false);
        spareButton1.setText("Group Tests");
        spareButton1.setMnemonic('g');
        spareButton1.setEnabled(true);
        spareButton1.setVisible(true);

        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        StringEditor uce = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
        StringEditor mce = new StringEditor(new SettableCaseJTextField("MIXED"),collection);

        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(uce);
        tm.getColumn(1).setCellEditor(mce);

        // Widths are applied with auto-resize off, then last-column resizing is turned back on.
        // GroupName.getColumnWidths must have at least as many entries as the table has columns.
        getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        int[] columnWidths  = GroupName.getColumnWidths();
        for(int i = 0; i < tm.getColumnCount(); i++)
        {
            tm.getColumn(i).setMinWidth(columnWidths[i]);         
            tm.getColumn(i).setPreferredWidth(columnWidths[i]);         
        }
        getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        validate();
        // Falls back to 400 by 600 only when the base class did not restore a stored frame size.
        if(!loadedFrameSizeFromStore)
        {
            setSize(400, 600);
        }
        setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e)
    {
        collection.setParentFrame(this);
        Integer currentRow = this.getSelectedRowNumber();
        collection.insertRow(currentRow); 
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e)
    {
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e)
    {
        collection.setParentFrame(this);
        Integer currentRow = this.getSelectedRowNumber();
        // The Group Tests button calls the collection's updateRow on the selected row.
        collection.updateRow(currentRow); 
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        if(super.confirmDelete())
        {
            Integer currentRow = this.getSelectedRowNumber();
            collection.deleteRow(currentRow); 
        }
    }
    @Override
    public void saveFormLocation()
    {
        TableColumnModel tm = getTable().getColumnModel();
        for(int i = 0; i < tm.getColumnCount(); i++)
        {
            // Prints each column's preferred width to standard output before the base class saves
            // the form location.
            System.out.println("Column "+i+" is "+tm.getColumn(i).getPreferredWidth()+" pixels wide.");
        }
        super.saveFormLocation();
    }
}
