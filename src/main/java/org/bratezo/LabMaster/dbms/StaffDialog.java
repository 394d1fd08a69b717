/*
 * Hosts a StaffDataPanel in a modal dialog and passes a record in and out through it. The panel is
 * initialised and told its parent dialog during construction, so its close handling hides this
 * dialog. The caller sets a record, shows the dialog, then reads getStaff once it returns.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class StaffDialog extends JDialog {
    private StaffDataPanel detailsPanel = new StaffDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();


    public StaffDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public StaffDialog() {
        this(null, "", false);
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(600, 250));
        this.setModal(true);
        this.setTitle("Staff Data");
        this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
        detailsPanel.initialise();
        detailsPanel.setParentDialog(this);
    }

    public void setStaff(Staff me){
        detailsPanel.setStaff(me);
    }

    public Staff getStaff() {
        return detailsPanel.getStaff();
    }
}
