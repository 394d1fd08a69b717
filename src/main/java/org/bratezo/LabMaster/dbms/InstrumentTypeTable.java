/*
 * Window that lists instrument types in an editable grid backed by an InstrumentTypeCollection.
 * initialise makes the collection both the data store and the owner of error dialogs, loads it,
 * puts an editor on column 0 and shows the frame. The insert and delete buttons hand their work to
 * the collection.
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

public class InstrumentTypeTable extends EditableBaseTable
{

    InstrumentTypeCollection collection = new InstrumentTypeCollection();
    
    public static void main(String[] args) {
        // With no arguments, logging and the database settings are read from files in the user's
        // home directory before the window is built.
        if ( args.length == 0 )
        {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");

            Common.build($HOME + "/testdbms.conf");
        }
        InstrumentTypeTable table = new InstrumentTypeTable();
        table.initialise();
    }

    @Override
    public void initialise()
    {
        super.initialise();
        setTitle("List of Instrument Types");
        // The parent frame is set before loading so that any later error dialog is placed over
        // this window.
        collection.setParentFrame ( this );
        collection.loadFromPersistentStore();
        setDataStore ( collection );
        StringEditor us = new StringEditor( new SettableCaseJTextField("UPPER"), collection );
        new BooleanEditor(new JCheckBox(), collection);
        // The column model is read only after setDataStore, so it reflects the collection's
        // columns.
        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);
        if ( !loadedFrameSizeFromStore )
        {
            setSize(700,400);
        }
        updateButton.setVisible(false);
        setVisible(true);
    }
    
    @Override
    public void insertButton_actionPerformed ( ActionEvent e )
    {
        collection.setParentFrame ( this );
        // Passing the current row count appends the blank row at the end.
        collection.addRow(collection.getRowCount());
    }
    
   @Override
    public void updateButton_actionPerformed ( ActionEvent e )
    {
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame ( this );
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed ( ActionEvent e )
    {
        if ( super.confirmDelete() )
        {
            // The selected row is read only after the user confirms the delete.
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow ( currentRow );
        }
    }
}
