/*
 * Editable window listing RatioData rows, optionally only those of one master header passed in
 * before initialise. initialise hands the header to a RatioDataCollection, loads it and installs
 * one editor per column: long fields, SettableCaseJTextField text fields, a decimal field, and two
 * combo boxes limited to arithmetic operators and comparison signs. Insert appends a row, delete
 * asks first, and the update button is hidden.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.LongEditor;
import org.bratezo.table.NumberEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.DecimalField;
import org.bratezo.util.LongField;
import org.bratezo.util.SettableCaseJTextField;

public class RatioDataTable extends EditableBaseTable {

    RatioDataCollection collection = new RatioDataCollection();
    /**
     * Null means every row is listed and new rows carry no header number.
     */
    private RatioDataHeader masterHeader = null;

    public void setMasterHeader(RatioDataHeader master) {
        this.masterHeader = master;        
    }

    public static void main(String[] args) {
        // With no arguments, logging and the database connection are built from fixed
        // configuration files; with any argument, both steps are skipped.
        if (args.length == 0)
        {
            // build Log4j log and Database Connection
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        RatioDataTable table = new RatioDataTable();
        table.initialise();
    }

    @Override
    public void initialise()
    {
        super.initialise();
        setTitle("List of Ratio Data Header Sets");
        if (masterHeader != null) {
            // The title names the header only when one was passed in.
            setTitle("List of Ratio Data Header Sets For Header " + masterHeader.getHeaderName());            
        }
        collection.setParentFrame(this);
        // The header reaches the collection before loading, because the load uses it to choose
        // between all rows and one header's rows.
        collection.setMasterHeader(masterHeader);
        collection.loadFromPersistentStore();
        setDataStore(collection);

        // Set up column editors
        OperatorBox operatorSelector = new OperatorBox();
        ComparatorBox comparatorSelector = new ComparatorBox();
        ComboBoxEditor obe = new ComboBoxEditor(operatorSelector, collection);
        ComboBoxEditor cbe = new ComboBoxEditor(comparatorSelector, collection);
        NumberEditor de = new NumberEditor(new DecimalField(), collection);
        LongEditor le = new LongEditor(new LongField(), collection);
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = getTable().getColumnModel();
        // Column indexes 0 to 8 follow RatioData's column order: column 4 takes an operator,
        // column 7 a comparison sign and column 8 a decimal number.
        tm.getColumn(0).setCellEditor(le);
        tm.getColumn(1).setCellEditor(le);
        tm.getColumn(2).setCellEditor(us);
        tm.getColumn(3).setCellEditor(us);
        tm.getColumn(4).setCellEditor(obe);
        tm.getColumn(5).setCellEditor(us);
        tm.getColumn(6).setCellEditor(us);
        tm.getColumn(7).setCellEditor(cbe);
        tm.getColumn(8).setCellEditor(de);

        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }

        // Turn off update button
        updateButton.setVisible(false);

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

    class OperatorBox extends JComboBox
    {
        public OperatorBox()
        {

            addItem("/");
            addItem("+");
            addItem("-");
            addItem("*");
        }

        public void setSelectedItem(Object val)
        {
            // The value is trimmed before selecting, so a stored value with trailing spaces such
            // as "+ " matches the "+" item; null and non-String values leave the selection
            // unchanged.
            if (val != null && val instanceof String)
            {
                super.setSelectedItem(((String) val).trim());
            }
        }
    }

    class ComparatorBox extends JComboBox
    {
        public ComparatorBox()
        {
            addItem(">");
            addItem("=");
            addItem("<");
            // ">" and ">=" are separate items; trimming ">= " gives ">=", not ">".
            addItem(">=");
            addItem("<=");
            addItem("!=");
        }

        public void setSelectedItem(Object val)
        {
            // Same trimming as OperatorBox: a stored "!= " selects "!=", and null or non-String
            // values are ignored.
            if (val != null && val instanceof String)
            {
                super.setSelectedItem(((String) val).trim());
            }
        }
    }
}
