package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Table model over Gateway objects loaded once by getDataSet; rows is the only store the table
 * reads.
 */
public class GatewayCollection extends AbstractTableModel {

    private JFrame parentFrame = null;

    private GatewayTableMetaData classObject = new GatewayTableMetaData();

    private Vector rows = new Vector();

    protected SQLWrapper query = new SQLWrapper();

    boolean DEBUG = true;

    public Vector getDataSet() {

        Vector dataSet = null;


        query.setConnection(Common.getConnection());
        // The order clause is appended directly, so the query text must not already end in its own
        // ordering.
        query.executeQuery(classObject.getQuery() + classObject.getRowOrder());

        dataSet = query.getData(); // result is a Vector of Vectors

        // A null result leaves rows unchanged and is logged as zero rows.
        if (dataSet != null) {

            rows.removeAllElements();
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Gateway newRow = new Gateway();
                newRow.create(currentRow);
                rows.addElement(newRow);
            }
        }
        if ( DEBUG )
            System.out.println("GatewayCollection:getDataSet: fetched " +
                (dataSet == null ? 0 : dataSet.size()) + " rows.");

        return dataSet;
    }

    public Vector selectAll() {
        return this.rows;
    }

    /**
     * Implement the methods required by the JTable - the table does not know
     * about columns etc, so we ask the data store who does, and they answer
     * from information they have about the structure of the table.
     */

    public String getColumnName(int column) {
        return classObject.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return classObject.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public int getColumnCount() {
        return classObject.getColumnCount();
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int aRow, int aColumn) {
        Gateway row = (Gateway) rows.elementAt(aRow);
        return row.getDisplayColumn(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
        return;
    }

    public boolean deleteRow(Integer focusedRow) {
        return this.deleteRow(focusedRow.intValue());
    }

    public boolean deleteRow(int focusedRow) { /* asks for deletion of the given row */

        if (DEBUG)
            System.out.println("GatewayCollection:deleteRow: Firing code to delete row " +
                               focusedRow);

        // The in-memory row is removed only after the database delete reports success, keeping the
        // list and table in step.
        boolean OK = ( (Gateway) rows.elementAt(focusedRow)).delete();
        if (OK) {
            rows.removeElementAt(focusedRow);
            super.fireTableDataChanged();
            return true;
        }
        else {
            return false;
        }
    }

    public boolean updateRow(Integer focusedRow) {
        return this.updateRow(focusedRow.intValue());
    }

    public boolean updateRow(int focusedRow) { /* asks for update of the given row */

        if (DEBUG)
            System.out.println("GatewayCollection: Firing code to update row " +
                               focusedRow);

        // The dialog is modal, so setVisible below blocks until the user closes it.
        GatewayDialog dg = new GatewayDialog();
        dg.setGateway((Gateway) rows.elementAt(focusedRow));
        if ( parentFrame != null )
           dg.setLocation( parentFrame.getX() + 50, parentFrame.getY() + 50);
        dg.setVisible(true);

        // Fired whether or not the user saved; the dialog edits the same Gateway object held in
        // rows, so a saved description is already visible.
        super.fireTableRowsUpdated(focusedRow, focusedRow);
        // NB: Above signature takes beginning and end of the row range.

        return true;
    }

    public boolean insertRow() { /* asks for insertion of new row */

        if (DEBUG)
            System.out.println("GatewayCollection: Firing code to insert a row.");

        GatewayDialog dg = new GatewayDialog();
        if ( parentFrame != null )
           dg.setLocation( parentFrame.getX() + 50, parentFrame.getY() + 50);
        dg.setVisible(true);

        // Null means the insert was abandoned; otherwise it is the object just written to the
        // database.
        Gateway newItem = dg.getGateway(); // get link to row obj. loaded into dialog.

        // if a new row was saved, add its address to our list, up date table.

        if ( newItem != null ) {
            rows.addElement(newItem);
            super.fireTableDataChanged();
            return true;
        }
        else {
            return false;
        }
    }


    public void setParentFrame ( JFrame parent ) {
       parentFrame = parent;
    }
}

// end of file - GatewayCollection.java
