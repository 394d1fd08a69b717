/*
 * Swing window that lists menu headers for editing. It binds an NNSMenuHeaderCollection as the
 * data store of an EditableBaseTable and turns the insert, update and delete buttons into
 * collection calls. initialise must run before any button is used, because it loads the rows and
 * attaches the collection.
 */
package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class NNSMenuHeaderTable
    extends EditableBaseTable
{
    /**
     * One collection per window; each button handler sets the window as its parent frame again
     * before calling it.
     */
    NNSMenuHeaderCollection collection = new NNSMenuHeaderCollection();

    private boolean DEBUG = true;

    public static void main(String[] args)
    {
        // ONLY used for debugging; use real class instead
        if(args.length == 0)
        {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            org.bratezo.LabMaster.Common.build("/home/labuser/testLabdbms.conf");
        }
        NNSMenuHeaderTable table = new NNSMenuHeaderTable();
        table.initialise();
    }

    @Override
    public void initialise()
    {
        super.initialise();
        this.setTitle("List of Menu Headers");
        collection.setParentFrame(this);
        // Fetches rows from the database only while the collection is empty, before it becomes the
        // table's data store.
        collection.getDataSet();
        setDataStore(collection);
        
        // Setup editors
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = this.getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);

        // The 700 by 400 size applies only when no stored frame size was loaded.
        if (!loadedFrameSizeFromStore)
        {
            setSize(700, 400);
        }
        this.setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e)
    {
        if (DEBUG)
        {
            System.out.println(this.getName() + ": insert button pressed.");
        }
        collection.setParentFrame(this);
        // Appends a blank row marked new at the end; it reaches the database only when update is
        // pressed.
        collection.addRow(collection.getRowCount());
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e)
    {
        if (DEBUG)
        {
            System.out.println(this.getName() + ": update button pressed.");
        }
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        // For a row added through insert, this save runs an insert rather than an update.
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        if (DEBUG)
        {
            System.out.println(this.getName() + ": delete button pressed.");
        }
        // The row is removed only after the user confirms, and then from the database before the
        // screen.
        if (super.confirmDelete())
        {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

}
