package org.bratezo.LabMaster.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Modal dialog hosting a PatientQueryPanel, used to look a patient up. initialise() shows the
 * dialog and returns once the panel's Exit button hides it; getSelectedPatientID() then gives the
 * patient chosen in the panel. Closing the window from its title bar cancels the lookup.
 */
public class PatientQueryDialog extends JDialog {

    /**
     * Set only by a title-bar close and reset on each initialise, so an earlier cancel does not
     * hide a later selection.
     */
    private boolean cancelled = false;

    public PatientQueryDialog() {
        // Modal with no owner frame, so setVisible in initialise blocks until the dialog is
        // hidden.
        super((java.awt.Frame) null, true);
        initComponents();
    }

    /**
     * Prepares the panel and shows the dialog; blocks until the dialog is hidden.
     */
    public void initialise() {
        cancelled = false;
        // Lookup only: the report, result and edit buttons of the panel stay disabled.
        patientQueryPanel1.setQBEMode(true);
        patientQueryPanel1.setDataEditable(false);
        patientQueryPanel1.initialise();
        // Gives the panel this dialog so its Exit button can hide it.
        patientQueryPanel1.setParent(this);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * @return the ID of the patient selected in the panel, or null when the lookup was cancelled
     * or nothing was selected
     */
    public String getSelectedPatientID() {
        if (cancelled) {
            return null;
        }
        return patientQueryPanel1.getSelectedPatientID();
    }

    private void initComponents() {
        patientQueryPanel1 = new PatientQueryPanel();

        // Hidden, not disposed, so the panel's selection can still be read after the dialog
        // closes.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Patient Lookup");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // Fires only for a title-bar close. A hide from the panel leaves cancelled false,
                // so the selection is returned.
                cancelled = true;
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientQueryPanel1, GroupLayout.DEFAULT_SIZE, 929, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientQueryPanel1, GroupLayout.PREFERRED_SIZE, 668, Short.MAX_VALUE))
        );

        pack();
    }

    private PatientQueryPanel patientQueryPanel1;
}
