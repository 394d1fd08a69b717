/*
 * Modal dialog wrapping STS_StaffDataPanel: callers optionally pass a record with setStaff, show
 * it with setVisible, which blocks because jbInit forces modal, then read the outcome with
 * getStaff.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class STS_StaffDialog extends JDialog {
    private STS_StaffDataPanel detailsPanel = new STS_StaffDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public STS_StaffDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public STS_StaffDialog() {
        this(null, "", false);
    }

    /**
     * Component initialization
     */
    private void jbInit() throws Exception { 
        this.setSize(new Dimension(600, 220));
        this.setModal(true);
        this.setTitle("Staff Data");
        this.getContentPane().add(detailsPanel,  BorderLayout.CENTER);
        detailsPanel.initialise();
        // Registers this dialog with the panel so Quit and Save hide it and closing the window
        // counts as Quit.
        detailsPanel.setParentDialog(this);
    }

    public void setStaff(STS_Staff me) {
        detailsPanel.setStaff(me);
    }

    public STS_Staff getStaff() {
        return detailsPanel.getStaff();
    }
}
