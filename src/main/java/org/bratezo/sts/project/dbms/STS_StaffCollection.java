/*
 * Backs a read-only Swing table of staff records. getDataSet runs the metadata query through
 * SQLWrapper and rebuilds the rows vector as STS_Staff objects, one per fetched row, so a table
 * row index equals its vector index. Column names, types and count come from
 * STS_StaffTableMetaData, and cell values come from each record's getDisplayColumn. Insert and
 * update open a modal STS_StaffDialog that does the database write itself, while delete calls the
 * record's delete directly; each then fires the matching table event so the view repaints.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class STS_StaffCollection extends AbstractTableModel {
    private JFrame parentFrame = null;
    private STS_StaffTableMetaData classObject = new STS_StaffTableMetaData();
    private Vector rows = new Vector();
    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;

    public STS_StaffCollection() {
        super();
    }
    
    /**
     * If the fetch yields null the previous rows are left as they were; otherwise they are
     * replaced. The raw row vectors are returned, not the STS_Staff objects.
     */
    public Vector getDataSet() {
        Vector dataSet = null;
        query.setConnection(Common.getConnection());
        // Produces the select statement followed by " order by 1", so rows come sorted by staff
        // ID.
        query.executeQuery(classObject.getQuery() + classObject.getRowOrder());
        dataSet = query.getData();
        if (dataSet != null) {
            rows.removeAllElements();
            for (int i = 0; i < dataSet.size(); i++ ) {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                STS_Staff newRow = new STS_Staff();
                newRow.create(currentRow);
                rows.addElement(newRow);
            }
        } 
        if (DEBUG) System.out.println("STS_StaffCollection:getDataSet: fetched " + (dataSet == null ? 0 : dataSet.size()) + " rows.");
        return dataSet;
    }

    public Vector selectAll() {
        return rows;
    }

    public String getColumnName(int column) {
        return classObject.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return classObject.getColumnClass(column);
    }

    //important!! tell swing if a certain editor is not available.
    public boolean isCellEditable(int row, int column) {
        // Edits happen only through the staff dialog, never inside a cell.
        return false;
    }

    /**
    * Returns number of columns in model.
    * @return The column count.
    */

    public int getColumnCount() {
        return classObject.getColumnCount();
    }

    /**
     * Returns number of rows in model.
     * @return The row count.
     */
    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int aRow, int aColumn) {
        STS_Staff row = (STS_Staff)rows.elementAt(aRow);
        return row.getDisplayColumn(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
    }

    public boolean deleteRow(Integer focusedRow) {
        return deleteRow(focusedRow.intValue());
    }

    public boolean deleteRow(int focusedRow) {
        if (DEBUG) System.out.println("STS_StaffCollection:deleteRow: Firing code to delete row " + focusedRow);
        // The database delete runs first, and the row leaves the model only if it reports success,
        // so a failed delete keeps the table and the stored data in step.
        boolean OK = ((STS_Staff)rows.elementAt(focusedRow)).delete();
        if (OK) {
            rows.removeElementAt(focusedRow);
            super.fireTableDataChanged();
            return true;
        } else {
            return false;
        } 
    }

    public boolean updateRow(Integer focusedRow) {
        return updateRow(focusedRow.intValue());
    }

    public boolean updateRow(int focusedRow) {
        if (DEBUG) System.out.println("STS_StaffCollection: Firing code to update row " + focusedRow);
        STS_StaffDialog dg = new STS_StaffDialog();
        dg.setStaff((STS_Staff)rows.elementAt(focusedRow));
        if (parentFrame != null)
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        // The dialog is modal, so this blocks until it is hidden; the edited object is the same
        // one held in rows, so a successful save is already visible when the row is repainted.
        dg.setVisible(true);
        super.fireTableRowsUpdated(focusedRow, focusedRow);
        return true;
    }

    public boolean insertRow() {
        if (DEBUG) System.out.println("STS_StaffCollection: Firing code to insert a row.");
        STS_StaffDialog dg = new STS_StaffDialog();
        if (parentFrame != null)
             dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        dg.setVisible(true);
        STS_Staff newItem = dg.getStaff();
        // A null result means the user left the dialog without a successful save.
        if (newItem != null) {
           rows.addElement(newItem);
           super.fireTableDataChanged();
           return true;
        } else {
            return false;
        }
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }
}
