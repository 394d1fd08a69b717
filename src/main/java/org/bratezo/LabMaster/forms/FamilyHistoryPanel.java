/*
 * Shows one patient's family history rows in an editable table with Add, Delete and Save buttons
 * beneath it. populateFamilyHistoryTable builds a new PatientFamilyHistoryCollection for the
 * patient and wraps it in a fresh EditableJTable, which replaces whatever the scroll pane showed;
 * the buttons are enabled only after that. Add and Save both go through saveSelectedRow, which
 * first commits any cell edit and then stores the selected row, and Add continues only when that
 * succeeds. Call setParentFrame before populateFamilyHistoryTable, because the frame is handed to
 * each new collection as it is built.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientFamilyHistoryCollection;
import org.bratezo.table.EditableJTable;

/**
 * Tab of the patient details form listing the patient's family history: relatives, their
 * diagnoses and test results. Rows are added, edited in the table and stored when the row is left
 * or Save is pressed.
 */
public class FamilyHistoryPanel extends JPanel {
    private static Logger logger = Logger.getLogger(FamilyHistoryPanel.class.getName());
    private JFrame parentFrame = null;
    private PatientFamilyHistoryCollection data = null;
    private EditableJTable dataTable = null;
    private final JScrollPane dataScrollPane = new JScrollPane();
    private final JButton addButton = new JButton("Add Relative");
    private final JButton deleteButton = new JButton("Delete");
    private final JButton saveButton = new JButton("Save");

    public FamilyHistoryPanel() {
        setBorder(BorderFactory.createTitledBorder("Family History"));
        setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(saveButton);
        add(dataScrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // The buttons start disabled, so no handler can run before populateFamilyHistoryTable has
        // created data and dataTable, which every handler dereferences.
        setButtonsEnabled(false);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed();
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveSelectedRow();
            }
        });
    }

    public void setParentFrame(JFrame frame) {
        parentFrame = frame;
    }

    /**
     * Loads and shows the family history rows of the patient. A null patient clears the table.
     */
    public void populateFamilyHistoryTable(Patient patient) {
        if (patient == null || patient.getPatientID() == null) {
            logger.warn("No patient given, family history not loaded.");
            // Empties the view and disables the buttons; data and dataTable still hold the
            // previous patient's objects, but the disabled buttons cannot reach them.
            dataScrollPane.getViewport().removeAll();
            setButtonsEnabled(false);
            return;
        }
        data = new PatientFamilyHistoryCollection();
        data.setParentFrame(parentFrame);
        data.selectDataForPatient(patient.getPatientID());
        dataTable = new EditableJTable(data);
        // Preferred widths are set while automatic resizing is off, and ALL_COLUMNS then lets the
        // table scale every column to fit the viewport.
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        int[] widths = data.getColumnWidths();
        // The loop is bounded by both lengths, so a width list of a different size never indexes
        // past either one: with six widths and five columns, only five widths are applied.
        for (int i = 0; i < widths.length && i < dataTable.getColumnCount(); i++) {
            dataTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // A JViewport holds a single view, so adding the new table replaces the one from an
        // earlier call.
        dataScrollPane.getViewport().add(dataTable, null);
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Stores the row being edited, then adds an empty row at the end and starts editing it.
     */
    private void addButtonActionPerformed() {
        // If the commit or save fails, the user stays on the current row and no row is added.
        if (!saveSelectedRow()) {
            return;
        }
        // The new row's index is the old row count: with three rows (0 to 2), the new row goes in
        // at index 3, which is then selected and opened for editing in column 2.
        int newRow = data.getRowCount();
        data.addRow(newRow);
        dataTable.setRowSelectionInterval(newRow, newRow);
        dataTable.editCellAt(newRow, 2);
    }

    private void deleteButtonActionPerformed() {
        int row = dataTable.getSelectedRow();
        if (row < 0) {
            Common.showMessage(parentFrame, "No Selection Made", "Select the row to delete first.");
            return;
        }
        // The pending edit is dropped rather than committed, so text typed into a row about to be
        // deleted is never stored.
        if (dataTable.isEditing()) {
            dataTable.getCellEditor().cancelCellEditing();
        }
        int answer = JOptionPane.showConfirmDialog(this, "Please confirm deletion of row");
        // YES_OPTION and OK_OPTION share the value 0, so answering Yes deletes; No, Cancel or
        // closing the dialog leaves the row in place.
        if (answer == JOptionPane.OK_OPTION && !data.deleteRow(row)) {
            Common.showMessage(parentFrame, "Delete Failure", "The family history row could not be deleted.");
        }
    }

    /**
     * Ends any edit in progress and stores the selected row; true when there was nothing to store
     * or it was stored.
     */
    private boolean saveSelectedRow() {
        // stopCellEditing returns false when the editor rejects its value; the edit then stays
        // open and callers such as the Add handler stop here.
        if (dataTable.isEditing() && !dataTable.getCellEditor().stopCellEditing()) {
            return false;
        }
        int row = dataTable.getSelectedRow();
        if (row < 0) {
            // With no row selected there is nothing to store, which counts as success.
            return true;
        }
        boolean ok = data.saveEditedRow(row);
        if (ok) {
            // storeRowBeforeEditing runs only after a successful save, on the same row index.
            data.storeRowBeforeEditing(row);
        } else {
            Common.showMessage(parentFrame, "Save Failure", "The family history row could not be saved.");
        }
        return ok;
    }
}
