/*
 * Frame that lists Result records in a read-only table, backed by a ResultCollection. It holds
 * either the rows linked to one load header number or, when no number is set, the rows matched by
 * the collection's current filter. initialise loads the data and shows the frame only if at least
 * one row came back; otherwise it shows a message instead. The insert, update and delete buttons
 * are hidden once data is shown.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * A table frame which lists the test result records of a load header.
 */
public class ResultDataTable extends BaseTable
{
    private ResultCollection collection = new ResultCollection();
    private Long headerNumber = null;

    private Integer cutoff = new Integer(90);

    public ResultDataTable()
    {
    }

    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            // With no arguments, logging and the application settings are loaded from fixed file
            // paths before any database access.
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }

        // This launches a LoadHeaderTable rather than this class.
        LoadHeaderTable table = new LoadHeaderTable();
        table.initialise();

    }

    public void setHeaderNumber(Long headerNum)
    {
        // Must be called before initialise, because initialise reads the header number to pick the
        // title and the query.
        headerNumber = headerNum;
    }

    /**
     * initialise
     */
    public void initialise()
    {
        super.initialise();
        if(headerNumber != null)
            this.setTitle("List of Test Result Records for Header " + headerNumber);
        collection.setParentFrame(this);
        if(headerNumber != null)
            collection.loadDataForHeaderNumber(headerNumber);
        else
            collection.loadFromPersistentStore();
        // The collection is attached as the data store only after loading, and only when it has
        // rows.
        if (collection.getRowCount() > 0)
        {
            this.setDataStore(collection);
            //set editor
            StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
            TableColumnModel tm = this.getTable().getColumnModel();
            tm.getColumn(0).setCellEditor(us);
            // The 700 by 400 default is used only when BaseTable did not restore a saved frame
            // size.
            if(!this.loadedFrameSizeFromStore)
                this.setSize(700, 400);
            insertButton.setVisible(false);
            updateButton.setVisible(false);
            deleteButton.setVisible(false);
            this.setVisible(true);
        } else
        {
            Common.showMessage(this.parentFrame, "No Test Result Data", "No test result data linked to this load header exists");
        }
    }

    /**
     * Method which inserts data when the insert button is hit
     *
     * @param e ActionEvent
     */
    public void insertButton_actionPerformed(ActionEvent e)
    {
        collection.setParentFrame(this);
        // ResultCollection.addRow returns false without touching the rows, so this adds nothing.
        collection.addRow(collection.getRowCount());
    }

    /**
     * Method which updates data when the update button is hit
     *
     * @param e ActionEvent
     */
    public void updateButton_actionPerformed(ActionEvent e)
    {
        Integer currentRow = getSelectedRowNumber();

        collection.setParentFrame(this);
        // ResultCollection.updateRow(int) returns true without saving or changing anything.
        collection.updateRow(currentRow.intValue());
    }

    /**
     * Method which deletes data when the delete button is hit
     *
     * @param e ActionEvent
     */
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        if (super.confirmDelete())
        {
            Integer currentRow = getSelectedRowNumber();
            // The row leaves the model only if Result.delete reports success; on success the whole
            // table is refreshed.
            collection.deleteRow(currentRow);
        }
    }

    /**
     * @param e ActionEvent
     */
    public void spareButton1_actionPerformed(ActionEvent e)
    {
    }

    /**
     * @param e ActionEvent
     */
    public void spareButton2_actionPerformed(ActionEvent e)
    {
    }
}
