/*
 * Shows the values already recorded for one patient in an upper table and builds a new set of
 * values in a lower one. listParameters queries PatientParameterListCollection in the order picked
 * in the combo box and replaces the upper table each time. New Set creates an unsaved
 * PatientParameterMaster header and a PatientParameterCollection with a row per parameter. Save
 * Set inserts the header, saves each row, and then calls initialise, which clears the lower table
 * and lists the values again. The new-set fields stay null until New Set runs, and Save Set is
 * disabled until then.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientParameterCollection;
import org.bratezo.LabMaster.dbms.PatientParameterListCollection;
import org.bratezo.LabMaster.dbms.PatientParameterMaster;
import org.bratezo.table.EditableJTable;
import org.bratezo.util.TimestampRenderer;

/**
 * Tab of the patient details form for the patient's measured parameters (height, weight and the
 * like). The upper table lists every value recorded for the patient; New Set opens one row per
 * defined parameter below it, the amounts are typed in, and Save Set stores them under one
 * header with the observation time.
 */
public class PatientParametersPanel extends JPanel {
    private static Logger logger = Logger.getLogger(PatientParametersPanel.class.getName());
    private Patient currentPatient = null;
    private final PatientParameterListCollection listData = new PatientParameterListCollection();
    /**
     * Null until New Set is pressed; initialise resets it together with newSetHeader and
     * newSetTable.
     */
    private PatientParameterCollection newSetData = null;
    private PatientParameterMaster newSetHeader = null;
    private EditableJTable newSetTable = null;
    /**
     * The selected index is passed as the sort argument: 0 for By Date, 1 for By Parameter.
     */
    private final JComboBox sortCombo = new JComboBox(new String[] {"By Date", "By Parameter"});
    private final JScrollPane listScrollPane = new JScrollPane();
    private final JScrollPane newSetScrollPane = new JScrollPane();
    private final JTextField descriptionField = new JTextField(30);
    private final JButton newSetButton = new JButton("New Set");
    private final JButton saveSetButton = new JButton("Save Set");

    public PatientParametersPanel() {
        // Two rows of equal height: the recorded list above and the new set below.
        setLayout(new GridLayout(2, 1));

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(BorderFactory.createTitledBorder("Recorded Parameters"));
        JPanel sortPanel = new JPanel();
        sortPanel.add(new JLabel("Order"));
        sortPanel.add(sortCombo);
        listPanel.add(sortPanel, BorderLayout.NORTH);
        listPanel.add(listScrollPane, BorderLayout.CENTER);

        JPanel newSetPanel = new JPanel(new BorderLayout());
        newSetPanel.setBorder(BorderFactory.createTitledBorder("New Parameter Set"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(new JLabel("Description"));
        buttonPanel.add(descriptionField);
        buttonPanel.add(newSetButton);
        buttonPanel.add(saveSetButton);
        newSetPanel.add(newSetScrollPane, BorderLayout.CENTER);
        newSetPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(listPanel);
        add(newSetPanel);

        // Changing the order runs the query again and rebuilds the list table.
        sortCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                listParameters();
            }
        });
        newSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newSetButtonActionPerformed();
            }
        });
        saveSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveSetButtonActionPerformed();
            }
        });
    }

    /**
     * Must be called before initialise.
     */
    protected void setPatient(Patient p) {
        currentPatient = p;
    }

    /**
     * Lists the patient's recorded parameters and clears any unsaved new set.
     */
    protected void initialise() {
        // Any unsaved new set is dropped here, including amounts already typed.
        newSetData = null;
        newSetHeader = null;
        newSetTable = null;
        newSetScrollPane.getViewport().removeAll();
        descriptionField.setText("");
        saveSetButton.setEnabled(false);
        // New Set is enabled only with a patient, because its handler reads the patient ID.
        newSetButton.setEnabled(currentPatient != null);
        listParameters();
    }

    private void listParameters() {
        if (currentPatient == null || currentPatient.getPatientID() == null) {
            logger.warn("No patient set for panel, can't select data.");
            return;
        }
        listData.listParametersForPatient(currentPatient.getPatientID(), sortCombo.getSelectedIndex());
        // A new table is built on each call, and adding it to the viewport replaces the previous
        // view.
        JTable listTable = new JTable(listData);
        // Timestamp columns show hour and minute first, then day, month name and four-digit year.
        listTable.setDefaultRenderer(java.sql.Timestamp.class, new TimestampRenderer("HH:mm dd-MMM-yyyy"));
        int[] widths = listData.getColumnWidths();
        // The loop is bounded by both lengths, so surplus widths or surplus columns are skipped.
        for (int i = 0; i < widths.length && i < listTable.getColumnCount(); i++) {
            listTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        listScrollPane.getViewport().add(listTable, null);
        // Tells the model's listeners that every row may have changed after the new query.
        listData.fireTableDataChanged();
    }

    /**
     * Opens one empty row per defined parameter under a new header number; nothing is stored yet.
     */
    private void newSetButtonActionPerformed() {
        newSetHeader = new PatientParameterMaster();
        // The header receives its sequence number now, but nothing is stored until Save Set
        // inserts it.
        newSetHeader.setSequenceNumber();
        newSetHeader.setPatientID(currentPatient.getPatientID());
        newSetHeader.setNew(true);
        newSetData = new PatientParameterCollection();
        newSetData.createNewParameterSetForPatient(newSetHeader);
        newSetTable = new EditableJTable(newSetData);
        // Only column 3 is passed as an editing column.
        newSetTable.setEditingColumns(new int[] {3});
        newSetScrollPane.getViewport().add(newSetTable, null);
        saveSetButton.setEnabled(true);
    }

    /**
     * Stores the header with the current time and then each parameter that was given an amount.
     */
    private void saveSetButtonActionPerformed() {
        // A rejected edit stops the save before the header is stored.
        if (newSetTable.isEditing() && !newSetTable.getCellEditor().stopCellEditing()) {
            return;
        }
        // The observation time is the moment of saving, not the moment New Set was pressed.
        newSetHeader.setObservationTimestamp(Common.current());
        newSetHeader.setDescription(descriptionField.getText().trim());
        // If the header insert fails, no rows are attempted and the set stays open for another
        // try.
        if (!newSetHeader.insert()) {
            Common.showMessage("Save Failure", "The parameter set for patient " + currentPatient.getPatientID()
                    + " could not be saved.");
            return;
        }
        // Every row is attempted even after a failure, and each failed row gets its own message
        // naming the value in column 2.
        for (int row = 0; row < newSetData.getRowCount(); row++) {
            if (!newSetData.saveEditedRow(row)) {
                Common.showMessage("Save Failure", "Parameter " + newSetData.getValueAt(row, 2) + " could not be saved.");
            }
        }
        // Runs even when some rows failed, so their typed amounts are discarded along with the
        // cleared set.
        initialise();
    }
}
