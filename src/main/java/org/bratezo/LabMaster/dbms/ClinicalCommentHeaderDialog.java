package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Modal dialog wrapping a ClinicalCommentHeaderPanel; the panel's save and quit actions hide it,
 * after which getClinicalCommentHeader gives the saved header, or null for a cancelled insert.
 */
public class ClinicalCommentHeaderDialog extends JDialog {
    private ClinicalCommentHeaderPanel detailsPanel = new ClinicalCommentHeaderPanel();

    public ClinicalCommentHeaderDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            // A failure while building is only printed, so the dialog is still returned, possibly
            // without its panel.
            ex.printStackTrace();
        }
    }

    public ClinicalCommentHeaderDialog() {
        // Has no owner frame and is modal.
        this(null, "Clinical Comment Data", true);
    }

    private void jbInit() throws Exception {
        // Always modal, so callers can read the result as soon as setVisible returns.
        setModal(true);
        getContentPane().add(detailsPanel, BorderLayout.CENTER);
        // Gives the panel the dialog that its save and quit actions hide.
        detailsPanel.setParentDialog(this);
    }

    public void setClinicalCommentHeader(ClinicalCommentHeader header) {
        detailsPanel.setClinicalCommentHeader(header);
    }

    /**
     * Read this only after setVisible(true) has returned, when the panel's actions have hidden the
     * dialog.
     */
    public ClinicalCommentHeader getClinicalCommentHeader() {
        return detailsPanel.getClinicalCommentHeader();
    }

    public void setDataEditable(boolean editable) {
        detailsPanel.setDataEditable(editable);
    }
}
