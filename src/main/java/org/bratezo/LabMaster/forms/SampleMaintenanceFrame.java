package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.forms.MemoryWindow;

/**
 * Window holding a SampleMaintenancePanel, for viewing and editing one sample. Call
 * setDataEditable before initialise, and setSample after it.
 */
public class SampleMaintenanceFrame extends MemoryWindow {
    private final SampleMaintenancePanel sampleMaintenancePanel = new SampleMaintenancePanel();
    /**
     * Editable unless setDataEditable(false) is called before initialise; a change made later
     * takes effect only at the next initialise.
     */
    private boolean isDataEditable = true;

    public SampleMaintenanceFrame() {
        setTitle("Sample Maintenance");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(sampleMaintenancePanel, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // A title-bar close runs cleanup. A close made by the panel goes through its own
                // path.
                cleanup();
            }
        });
        pack();
    }

    /**
     * Sets the panel's edit mode and field checks; the panel closes this frame on Quit or Save.
     */
    @Override
    public void initialise() {
        // The base window is initialised before the panel.
        super.initialise();
        sampleMaintenancePanel.setDataEditable(isDataEditable);
        sampleMaintenancePanel.initialise();
        sampleMaintenancePanel.setParentFrame(this);
    }

    public void setDataEditable(boolean flag) {
        isDataEditable = flag;
    }

    public void setSample(Sample sample) {
        sampleMaintenancePanel.setSample(sample);
    }
}
