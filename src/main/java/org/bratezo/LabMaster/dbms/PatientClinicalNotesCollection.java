/*
 * Swing table model that lists one patient's clinical notes in two columns, date and short note,
 * with the column names and types taken from PatientClinicalNotes. A caller sets the patient ID
 * and calls getDataSet to load the rows. insertRow and updateRow open a
 * PatientClinicalNotesDialog, while deleteRow removes the note from the database and then from the
 * list, and each fires a table event so the view redraws. Grid cells are never editable; editing
 * happens only in the dialog.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;

public class PatientClinicalNotesCollection extends AbstractTableModel implements ExtendedTableMetaData {
    private String patientID    = null;
    private JFrame parentFrame  = null;
    private ArrayList<PatientClinicalNotes> rows = new ArrayList<PatientClinicalNotes>();
    protected SQLWrapper query = new SQLWrapper();
    /**
     * When true, row operations print trace lines to standard output.
     */
    boolean DEBUG = true;
    /**
     * Passed only to the update dialog; the insert dialog is left at its default.
     */
    private boolean isDataEditable = true;
    
    public PatientClinicalNotesCollection() {
    }
    
    public void setPatientID(String ID) {
        this.patientID = ID;
    }
    
    
    public void setEditable(boolean isEditable) {
        isDataEditable = isEditable;
    }
    
    /**
     * patientID must be set first; a null ID makes the select throw NullPointerException.
     */
    public void getDataSet() {
        rows = PatientClinicalNotes.selectAllForPatientID(patientID);
    }
    
 
    public String getColumnName(int column) {
        return PatientClinicalNotes.getDisplayColumnName(column);
    }


    public Class getColumnClass(int column) {
        return PatientClinicalNotes.getColumnClass(column);
    }

    
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    
    public int getColumnCount() {
        return PatientClinicalNotes.getColumnCount();
    }

    
    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    
    /**
     * The note object maps the display column to its date or short comment.
     */
    public Object getValueAt(int aRow, int aColumn) {
        PatientClinicalNotes row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    
    public void setValueAt(Object value, int row, int column) {
        // never used - all editing is done in a dialog.
    }


    /**
     * Unboxes the index, so a null Integer throws NullPointerException.
     */
    public boolean deleteRow(Integer focusedRow) {
        return deleteRow(focusedRow.intValue());
    }
    
    
    /**
     * The row is removed from the list only when PatientClinicalNotes.delete() deleted it.
     */
    public boolean deleteRow(int focusedRow) {
        if (DEBUG) {
            System.out.println("PatientClinicalNotesCollection:deleteRow: Firing code to delete row " + focusedRow);
        }
        
        boolean OK = rows.get(focusedRow).delete();
        if (OK) {
            // focusedRow is an int, so the index overload of remove is chosen and the row at that
            // position is removed.
            rows.remove(focusedRow);
            super.fireTableDataChanged();
            return true;
        } else {
            return false;
        }
    }
    
    
    public boolean updateRow(Integer focusedRow) {
        return updateRow(focusedRow.intValue());
    }
  

    /**
     * The dialog receives the list's own object, not a copy, so any change it makes shows in the
     * table. The row event is fired and true returned whether or not the user saved.
     */
    public boolean updateRow(int focusedRow) {
        if (DEBUG) {
            System.out.println("PatientClinicalNotesCollection: Firing code to update row " + focusedRow);
        }
        PatientClinicalNotesDialog dg = new PatientClinicalNotesDialog();
        dg.setEditable(isDataEditable);
        dg.setPatientClinicalNotes(rows.get(focusedRow));
        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        dg.setVisible(true);
        super.fireTableRowsUpdated(focusedRow, focusedRow);
        return true;
    }
        
    
    public boolean insertRow() {
        if (DEBUG) {
            System.out.println("PatientClinicalNotesCollection: Firing code to insert a row.");
        }
        
        // The new note is seeded with this collection's patient and today's date.
        PatientClinicalNotesDialog dg = new PatientClinicalNotesDialog();
        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        dg.setPatientID(patientID);
        dg.setObservationDate(Common.today());
        dg.setVisible(true);

        PatientClinicalNotes newItem = dg.getPatientClinicalNotes();
        
        // The dialog returns null when the user quit without saving, so nothing is added. The rows
        // are reloaded, as a note on a date already listed was appended to that date's note.
        if (newItem != null) {
            getDataSet();
            super.fireTableDataChanged();
            return true;
        } else {
            return false;
        }
    }
    

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    /**
     * One width per display column, in the same order, so its length must match getColumnCount.
     */
    public int[] getColumnWidths() {
        // This columnWidths array is hard-coded for this implementation.
        //
        int[] columnWidths = new int[] {
            60,
            200
        };
        return columnWidths;
    }

    @Override
    public Object getSelectedRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
