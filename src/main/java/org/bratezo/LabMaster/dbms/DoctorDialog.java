/*
 * Modal dialog that hosts a NewDoctorDataPanel, passes a Doctor and the edit flag through to it,
 * and returns the panel's result from getDoctor.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class DoctorDialog
    extends JDialog {

    private boolean isEditable = true;
    private NewDoctorDataPanel detailsPanel = new NewDoctorDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public DoctorDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DoctorDialog() {
        // jbInit overrides these untitled, non-modal defaults: it sets the title and makes the
        // dialog modal, so setVisible(true) blocks until the dialog is hidden.
        this(null, "", false);
    }

    protected void setDataEditable(boolean dataEditable) {
        isEditable = dataEditable;
        detailsPanel.setDataEditable(isEditable);
    }

    private void jbInit() throws Exception {
        setPreferredSize(new Dimension(790, 600));
        setModal(true);
        setTitle("Doctor Data");
        getContentPane().add(detailsPanel, BorderLayout.CENTER);
        detailsPanel.setParentDialog(this);
    }

    public void setDoctor(Doctor me) {
        detailsPanel.setDoctor(me);
    }

    public Doctor getDoctor() {
        return detailsPanel.getDoctor();
    }

}
