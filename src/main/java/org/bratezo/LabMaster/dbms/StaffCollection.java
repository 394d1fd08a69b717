package org.bratezo.LabMaster.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * StaffCollection class.
 *
 * Note: we extend AbstractTableModel, to avoid having to custom-build
 * the table model. This is a lot of fuss for something we know well
 * and can object-orient.
 *
 * Usage Notes:
 * -------------
 * Holds a ROW-OBJECT model in its internal representation.
 * It has extra capability to read and write to the specific table for this object.
 */

public class StaffCollection extends AbstractTableModel  {

    /**
     * Optional. It is used only to place dialogs 50 pixels from the frame's corner.
     */
    private javax.swing.JFrame parentFrame = null;


    // public method to access meta data and related stuff.
    private StaffTableMetaData classObject = new StaffTableMetaData();

    // our actual data: one Staff object per row.
    private Vector rows = new Vector();

    /**
     * This wrapper belongs to the instance, separate from the static one shared by Staff.
     */
    protected SQLWrapper query = new SQLWrapper();

    boolean DEBUG = true;

     /**
     *  Constructor.
     *
     */

    public StaffCollection() {
        super();

    }



    public Vector getDataSet() {

        Vector currentRow = null;
        Vector dataSet = null;

        query.setConnection(Common.getConnection());

        query.executeQuery( classObject.getQuery() + classObject.getRowOrder() );

        dataSet = query.getData();   // Vector of Vectors

        // A null result keeps the previous rows. No table event fires here, so the caller must
        // refresh any view.
        if (dataSet != null) {
            // retrieve individual rows into an array of staff
            rows.removeAllElements();
            for (int i=0; i<dataSet.size(); i++) {
                currentRow = (Vector) dataSet.elementAt(i);
                Staff newRow = new Staff();
                newRow.create(currentRow);
                rows.addElement(newRow);
            }
        }

        if (DEBUG) {
            System.out.println("StaffCollection:getDataSet: fetched " + (dataSet == null ? 0 : dataSet.size()) + " rows.");
        }

        // Returns the raw rows as a Vector of Vectors, not Staff objects.
        return dataSet;

    } /* get dataset */




    /*
     * Provide access to the rows Vector of Staff objects.
     */

    public Vector selectAll() {
        // This is the live Vector, not a copy. Changes to it bypass table events.
        return rows;
    }



    /*
     *
     * Helper function, over-rides superclass
     *
     */

    public String getColumnName(int column) {
        return classObject.getColumnName(column);
    }




    /**
     *
     * Helper function, over-rides superclass
     *
     * JTable uses this method to determine the data types
     * of each column and then invoke the correct editor/renderer.
     *
     */

    public Class getColumnClass(int column) {
        return classObject.getColumnClass(column);
    }





    /**
     * All cells in table are locked for editing, so just return false.
     */

    public boolean isCellEditable(int row, int column) {
        return false;
    }




    /*
     * Helper function, over-rides superclass
     *
     */
    public int getColumnCount() {
        return classObject.getColumnCount();
    }




    /*
     * Helper function, over-rides superclass
     *
     */
    public int getRowCount() {

        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }




    /**
     * Helper function, over-rides superclass.
     */
    public Object getValueAt(int aRow, int aColumn) {

        // Column indexes use the display layout from getDisplayColumn, 0 to 5, so the logon ID and
        // password are never shown.
        Staff row = (Staff) rows.elementAt(aRow);
        return row.getDisplayColumn(aColumn);
    }



    /**
     * helper function, over-rides superclass
     *
     * cells are never editable here, so this does nothing.
     */

    public void setValueAt(Object value, int row, int column)  {


    }



    //------------------------------------------------
    // Richer methods. These interact directly with the data collection
    // and the underlying database. Note: no column editing capability,
    // that is done via the class as an object.
    //------------------------------------------------

     /**
     * delete a row in the object collection and the associated database row
     * @param focusedRow Integer

     */

    public boolean deleteRow(Integer focusedRow) {
        return deleteRow( focusedRow.intValue());
    }

    /**
     * delete a row in the object collection and the associated database row
     * @param focusedRow int

     */
    public boolean deleteRow(int focusedRow) {

        if (DEBUG) {
            System.out.println("StaffCollection:deleteRow: Firing code to delete row " + focusedRow);
        }

        // Attempt deletion of object from the underlying table

        boolean OK = ( (Staff) rows.elementAt(focusedRow)).delete() ;
        // The database row goes first. The in-memory row is removed only if that succeeds, so a
        // failure leaves the table unchanged. The reason is in that Staff's getLastErrorMessage.
        if (OK) {
            // remove the row from the collection

            rows.removeElementAt(focusedRow);
            // A full change event rather than a row event, because every later index shifts down
            // by one.
            super.fireTableDataChanged();
            return true;
        }
        else {
            return false;    // only return what the database object reports.
        }

    } // delete row()


     /**
     * Update row.
     * @param focusedRow Integer

     */

    public boolean updateRow(Integer focusedRow) {
        return updateRow( focusedRow.intValue());
    }




    /**
     * edit a row
     *
     * @param focusedRow int
     */
    public boolean updateRow(int focusedRow) {

        if (DEBUG) {
            System.out.println("StaffCollection: Firing code to update row " + focusedRow);
        }

        StaffDialog dg = new StaffDialog();
        // The row's own Staff object is handed over, not a clone.
        dg.setStaff( (Staff) rows.elementAt(focusedRow));
        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
        }
        dg.setTitle(dg.getTitle() + "for " +  ((Staff) rows.elementAt(focusedRow)).getStaffID() );
        dg.setVisible(true); // block here

        // Fired whatever the dialog did, so a cancelled edit just redraws the row.
        super.fireTableRowsUpdated(focusedRow,focusedRow);
        return true;

    } /* edit row */




    /**
     * insert a row into the object collection and the database
     */
    public boolean insertRow() {

        if (DEBUG) {
            System.out.println("StaffCollection: Firing code to insert a row.");
        }


        Staff newItem;
        StaffDialog dg = new StaffDialog();
        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
        }
        dg.setVisible(true); // block here


        // A null means the dialog produced no Staff and nothing is added. A new item goes at the
        // end until the next getDataSet reorders the rows.
        newItem = dg.getStaff();
        if (newItem != null) {
            rows.addElement(newItem);
            super.fireTableDataChanged();
            return true;
        }
        else {
            return false;        // status driven by what the edit dialog did.
        }

    } /* insert row */




    public void setParentFrame( javax.swing.JFrame parent) {
        this.parentFrame = parent;

    }


    //------------------------------- end of class -----------------------
} // class
