/*
 * Editable window listing all ratio data header rows, backed by a RatioDataHeaderCollection.
 * initialise loads the rows, installs text and long editors, hides the update button and turns the
 * first spare button into Ratios. Ratios opens a RatioDataTable limited to the selected header.
 * Insert appends a row, and delete asks for confirmation first.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.LongEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.LongField;
import org.bratezo.util.SettableCaseJTextField;

public class RatioDataHeaderTable extends EditableBaseTable {

    RatioDataHeaderCollection collection = new RatioDataHeaderCollection();
    private boolean DEBUG = true;

    public static void main(String[] args) {
        // With no arguments, logging and the database connection are built from fixed
        // configuration files; with any argument, both steps are skipped.
        if (args.length == 0)
        {
            // build Log4j log and Database Connection
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        RatioDataHeaderTable table = new RatioDataHeaderTable();
        table.initialise();
    }

    @Override
    public void initialise()
    {
        super.initialise();
        setTitle("List of Ratio Data Header Sets");
        // The parent frame is set before loading so that failure messages from the collection have
        // an owner window.
        collection.setParentFrame(this);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        // Set up column editors
        LongEditor le = new LongEditor(new LongField(), collection);
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = getTable().getColumnModel();
        // Column 2, the description, keeps the table's default editor, while name and display code
        // share one SettableCaseJTextField editor.
        tm.getColumn(0).setCellEditor(le);
        tm.getColumn(1).setCellEditor(us);
        tm.getColumn(3).setCellEditor(us);

        // The 700 by 400 default applies only when no stored frame size was loaded.
        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }

        // Turn off update button and turn on ratios button
        updateButton.setVisible(false);
        spareButton1.setText("Ratios");
        spareButton1.setMnemonic('r');
        spareButton1.setToolTipText("Enter or modify individual ratio calculation rows.");
        spareButton1.setVisible(true);

        setVisible(true);

    }
    @Override
    public void insertButton_actionPerformed(ActionEvent e)
    {
        collection.setParentFrame(this);
        // Passing the current row count appends the new row at the end.
        collection.addRow(collection.getRowCount());
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e)
    {
        Integer currentRow = this.getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        // The row is deleted only after the user confirms.
        if (super.confirmDelete()) {
            Integer currentRow = this.getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e)
    {
        Integer currentRow = this.getSelectedRowNumber();
        // Null when the selected index is past the end; the RatioDataTable then has no master
        // header and lists every RatioData row.
        RatioDataHeader header = (RatioDataHeader) collection.getSelectedRow(currentRow);
        RatioDataTable table = new RatioDataTable();
        table.setRunStatus(false);
        // Must come before initialise, which reads the header for its title and row filter.
        table.setMasterHeader(header);
        table.setLocationRelativeTo(this);
        table.initialise();
    }    
}
