/*
 * Wraps a DiagnosisEditPanel in a dialog that blocks its caller while one diagnosis row is edited
 * or inserted. A caller sets either an existing row or a master header, shows the dialog, and then
 * reads getDiagnosis, which returns null when an insert was abandoned.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class DiagnosisDialog extends JDialog {
    private DiagnosisEditPanel detailsPanel = new DiagnosisEditPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private DiagnosisHeader masterDiagnosis = null;

    public DiagnosisDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public DiagnosisDialog() {
        this(null, "", false);
    }

    public void setMasterDiagnosis(DiagnosisHeader dh)  {
        masterDiagnosis = dh;
        detailsPanel.setMasterDiagnosis(dh);
    }

    /**
     * Forces the dialog to be modal even though the no-argument constructor passes false, so
     * setVisible(true) blocks until the panel hides the dialog.
     */
    private void jbInit() throws Exception {
        setPreferredSize(new Dimension( 600, 150 ));
        setModal( true );
        setTitle( "Diagnosis Data" );
        getContentPane().add( detailsPanel, BorderLayout.CENTER );
        detailsPanel.setParentDialog(this);
    }

    public void setDiagnosis(Diagnosis ia) {
        detailsPanel.setDiagnosis(ia);
        if (ia != null &&
                ia.getDiagnosisCode() != null) {
            // The title gains the row's trimmed code, for example "Diagnosis Data For A12".
            setTitle(getTitle() + " For " + ia.getDiagnosisCode());
        }
    }

    public Diagnosis getDiagnosis() {
        return detailsPanel.getDiagnosis();
    }

}
