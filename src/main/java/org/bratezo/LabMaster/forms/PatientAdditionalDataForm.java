/*
 * Builds a table of additional data parameters for the patient passed to setSelectedPatient,
 * editable or read-only as setDataEditable chose. initialise fills a
 * PatientAdditionalDataSetCollection and wraps it either in an EditableJTable or in a JTable whose
 * cells refuse editing, then shows the window. Without a patient it logs a warning and returns
 * without showing anything. Save commits any cell edit and stores the selected row, while Quit and
 * closing the window both call cleanup.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientAdditionalDataSetCollection;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;

/**
 * Window listing every additional data parameter for one patient with the value stored for it.
 * When the data is editable, a value is typed into the Value column and stored when the row is
 * left or Save is pressed; clearing a value deletes it. Call setRunStatus, setDataEditable and
 * setSelectedPatient before initialise.
 */
public class PatientAdditionalDataForm extends MemoryWindow {
    private static Logger logger = Logger.getLogger(PatientAdditionalDataForm.class.getName());
    private final PatientAdditionalDataSetCollection data = new PatientAdditionalDataSetCollection();
    /**
     * Editable unless setDataEditable(false) is called before initialise.
     */
    private boolean isDataEditable = true;
    private Patient currentPatient = null;
    private final JLabel patientLabel = new JLabel();
    private final JScrollPane dataScrollPane = new JScrollPane();
    private final JButton saveButton = new JButton("Save");
    private final JButton quitButton = new JButton("Quit");
    /**
     * Null until initialise runs with a patient; saveButtonActionPerformed checks for this.
     */
    private JTable dataTable = null;

    public PatientAdditionalDataForm() {
        setTitle("Patient Additional Data");
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headerPanel.setBorder(BorderFactory.createEtchedBorder());
        headerPanel.add(patientLabel);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        saveButton.setMnemonic('s');
        quitButton.setMnemonic('q');
        buttonPanel.add(saveButton);
        buttonPanel.add(quitButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(headerPanel, BorderLayout.NORTH);
        getContentPane().add(dataScrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed();
            }
        });
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cleanup();
            }
        });
        // Closing from the title bar cleans up the same way as Quit does.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                cleanup();
            }
        });
        setSize(640, 420);
    }

    public void setDataEditable(boolean editable) {
        isDataEditable = editable;
    }

    public void setSelectedPatient(Patient patient) {
        currentPatient = patient;
    }

    /**
     * Loads the patient's parameters into the table and shows the window.
     */
    @Override
    public void initialise() {
        super.initialise();
        // In this case the window is never made visible, even though super.initialise has already
        // run.
        if (currentPatient == null) {
            logger.warn("No patient set for additional data form.");
            return;
        }
        // nullToBlank keeps Java string concatenation from printing "null" for a missing name.
        patientLabel.setText("Patient " + currentPatient.getPatientID() + "   "
                + nullToBlank(currentPatient.getGivenNames()) + " " + nullToBlank(currentPatient.getFamilyName()));
        // The patient ID is appended to the title already set in the constructor.
        setTitle(getTitle() + " for Patient " + currentPatient.getPatientID());
        data.setParentFrame(this);
        data.loadDataForPatient(currentPatient);
        // An empty result only raises a warning; the empty table is still built and shown.
        if (data.getRowCount() == 0) {
            Common.showMessage(this, "No Additional Data",
                    "There are no additional data parameters defined, or they could not be read.");
        }
        if (isDataEditable) {
            dataTable = new EditableJTable(data);
        } else {
            // An anonymous subclass returns false for every cell, so nothing can be typed in
            // read-only mode.
            dataTable = new JTable(data) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
        }
        int[] widths = data.getColumnWidths();
        // The loop is bounded by both lengths, so surplus widths or surplus columns are ignored
        // rather than causing an exception.
        for (int i = 0; i < widths.length && i < dataTable.getColumnCount(); i++) {
            dataTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        dataScrollPane.getViewport().add(dataTable, null);
        // In read-only mode Save is both disabled and hidden.
        saveButton.setEnabled(isDataEditable);
        saveButton.setVisible(isDataEditable);
        setVisible(true);
    }

    /**
     * Ends any edit in progress and stores the selected row.
     */
    private void saveButtonActionPerformed() {
        if (dataTable == null) {
            return;
        }
        // If the editor rejects its value, the edit stays open and nothing is stored.
        if (dataTable.isEditing() && !dataTable.getCellEditor().stopCellEditing()) {
            return;
        }
        int row = dataTable.getSelectedRow();
        // storeRowBeforeEditing follows only a successful save; a failed save is not reported by
        // this method.
        if (row >= 0 && data.saveEditedRow(row)) {
            data.storeRowBeforeEditing(row);
        }
    }

    private static String nullToBlank(String s) {
        return s == null ? "" : s;
    }
}
