package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Modal dialog wrapping a ReportControlDataPanel for the worklist QC and standards placement
 * settings of one test. A test with no settings yet opens in insert mode with defaults.
 */
public class ReportControlsDialog extends JDialog {
    private ReportControlDataPanel detailsPanel = new ReportControlDataPanel();

    public ReportControlsDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ReportControlsDialog() {
        this(null, "Worklist Report Controls", true);
    }

    private void jbInit() throws Exception {
        // The dialog is made modal here whatever flag the constructor was given.
        setModal(true);
        getContentPane().add(detailsPanel, BorderLayout.CENTER);
        detailsPanel.setParent(this);
    }

    /** Must run once before setTestHeader: it fills the position choices. */
    public void initialise() {
        detailsPanel.initialise();
    }

    public void setRunStatus(boolean status) {
        detailsPanel.setRunStatus(status);
    }

    /**
     * Loads the stored settings of the test, or new defaults (nothing inserted until Save) when it
     * has none.
     */
    public void setTestHeader(TestHeader test) {
        ReportControls controls = ReportControls.selectByTestID(test.getTestCode());
        // Null means the test has no stored settings yet.
        if (controls == null) {
            controls = new ReportControls();
            controls.setTestCode(test.getTestCode());
            // Defaults: zero start positions and repeat counts, position flag "P", and block
            // repeat and end-of-run both off.
            controls.setQCStartPosition(0);
            controls.setQCRepeatCount(0);
            controls.setQCAbsolutePosition("P");
            controls.setQCBlockRepeat(false);
            controls.setQCAtEndRun(false);
            controls.setSTDStartPosition(0);
            controls.setSTDRepeatCount(0);
            controls.setSTDAbsolutePosition("P");
            controls.setSTDBlockRepeat(false);
            controls.setSTDAtEndRun(false);
            // Create mode is set before the controls are handed over, so the panel knows whether
            // they are new.
            detailsPanel.setCreateMode(true);
        }
        else {
            detailsPanel.setCreateMode(false);
        }
        setTitle("Worklist Report Controls For Test " + test.getTestCode());
        detailsPanel.setReportControls(controls);
    }
}
