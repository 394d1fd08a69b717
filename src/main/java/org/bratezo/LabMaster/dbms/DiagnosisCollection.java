package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;

/**
 * Table model over Diagnosis rows, either all rows or only the details of one master header.
 * Editing goes through DiagnosisDialog, not in-cell.
 */
public class DiagnosisCollection extends AbstractTableModel implements ExtendedTableMetaData {

    /** The logger instance. */
    private static Logger logger = Logger.getLogger(DiagnosisCollection.class.getName());

    /** Parent frame: saved so that a dialog can be located properly */
    private JFrame parentFrame = null;

    /** The data associated with this table model */
    protected ArrayList<Diagnosis> rows = null;

    protected SQLWrapper query = new SQLWrapper();

    private DiagnosisHeader masterDiagnosis = null;


    /**
     * Reloads the contents of this table model from the most current data in
     * the table in the database.
     */
    public void loadFromPersistentStore() {
        // Leaves rows null when the query finds nothing, because the Diagnosis select methods
        // return null for no match.
        if (masterDiagnosis == null) {
            rows = Diagnosis.selectAll();
        } else {
            rows = Diagnosis.selectByDiagnosis(masterDiagnosis);
        }
    }

    public ArrayList<Diagnosis> selectAll() {
        return rows;
    }

    public String getColumnName(int column)  {
        return Diagnosis.getColumnName(column);
    }

    public Class getColumnClass( int column ) {
        return Diagnosis.getColumnClass(column);
    }

    /**
     * Cells are never edited in place; editing is done through a dialog.
     * @return always false
     */
    public boolean isCellEditable(int row, int column) {
       return false;
    }

    public int getColumnCount() {
        return Diagnosis.getColumnCount();
    }

    public int getRowCount() {
        if (rows != null)  return rows.size();
        return 0;
    }

    public Object getValueAt( int aRow, int aColumn ) {
        // Assumes rows is loaded; with rows null, getRowCount reports 0, so a table will not call
        // this.
        Diagnosis row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * Cells are not editable in place, so this does nothing.
     * @param value new column value
     * @param row the row in the table
     * @param column the column in the table
     */
    public void setValueAt(Object value, int row, int column) {
    }

    public boolean deleteRow(Integer focusedRow) {
          // Kept separate from the int overload because an Integer would otherwise pick
          // remove(Object) semantics.
          return deleteRow(focusedRow.intValue());
    }

    public boolean deleteRow(int focusedRow) {
          // The local row is removed only after the database delete succeeds, so the model and the
          // table stay in step.
          boolean OK = rows.get(focusedRow).delete();
          if (OK) {
                  rows.remove(focusedRow);
                  super.fireTableDataChanged();
                  return true;
          }
          else return false;
    }

    public boolean updateRow(Integer focusedRow) {
        return updateRow(focusedRow.intValue());
    }

    public boolean updateRow(int focusedRow) {
        // The dialog is modal, so setVisible blocks until it closes. The row is refreshed whether
        // or not the edit was saved.
        DiagnosisDialog af = new DiagnosisDialog();
        af.setDiagnosis(rows.get(focusedRow));

        if (parentFrame != null) {
            af.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        af.setVisible(true);

        super.fireTableRowsUpdated(focusedRow, focusedRow);
        return true;
    }

    public boolean insertRow() {
        DiagnosisDialog af = new DiagnosisDialog();
        if (masterDiagnosis != null) af.setMasterDiagnosis(masterDiagnosis);

        if (parentFrame != null) {
                af.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        af.setVisible(true);

        // Non-null only when an insert succeeded; quitting or cancelling leaves null.
        Diagnosis newDiagnosis = af.getDiagnosis();
        if (newDiagnosis != null) {
            // an empty result set leaves rows null
            if (rows == null) rows = new ArrayList<Diagnosis>();
            rows.add(newDiagnosis);
            super.fireTableDataChanged();
            return true;
        } else return false;
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    public int[] getColumnWidths() {
         return Diagnosis.getColumnWidths();
    }

    public Object getSelectedRow(int row) {
        if (rows != null) {
            // Negative indexes are not guarded and throw from get.
            if (row < rows.size()) return rows.get(row);
        }
        return null;
    }

    /** Whether the data can be edited or not. Default is yes */
    private boolean isDataEditable = true;

    public void setMasterDiagnosis(DiagnosisHeader dh) {
        masterDiagnosis = dh;
    }

    public void setDataEditable(boolean dataEditable) {
        isDataEditable = dataEditable;
    }
}
