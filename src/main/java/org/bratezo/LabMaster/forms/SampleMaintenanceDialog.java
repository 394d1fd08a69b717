package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

import org.bratezo.LabMaster.dbms.Sample;

/**
 * Dialog holding a SampleMaintenancePanel, for viewing and editing one sample. The panel hides the
 * dialog on Quit or after a successful Save.
 */
public class SampleMaintenanceDialog extends JDialog {
    private final SampleMaintenancePanel sampleMaintenancePanel = new SampleMaintenancePanel();

    /**
     * @param isDataEditable false shows the sample read-only
     */
    public SampleMaintenanceDialog(Frame parent, boolean modal, boolean isDataEditable) {
        super(parent, "Sample Maintenance", modal);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(sampleMaintenancePanel, BorderLayout.CENTER);
        // The edit mode is set before initialise, the same order the frame requires.
        sampleMaintenancePanel.setDataEditable(isDataEditable);
        sampleMaintenancePanel.initialise();
        // Lets the panel hide this dialog on Quit or after a Save.
        sampleMaintenancePanel.setParentDialog(this);
        pack();
    }

    /**
     * Meant for after construction; the panel is already initialised by then.
     */
    public void setSample(Sample sample) {
        sampleMaintenancePanel.setSample(sample);
    }
}
