/*
 * Modal dialog that hosts a ClientDataPanel and passes the client to and from it; setStaff before
 * showing selects update mode, and getStaff after setVisible(true) returns gives the saved client,
 * or null after an abandoned insert.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class ClientDialog extends JDialog{
    private ClientDataPanel detailsPanel = new ClientDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public ClientDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ClientDialog(){
        // Passes no owner and a non-modal flag, but jbInit makes the dialog modal anyway.
        this(null, "", false);
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(600, 220));
        this.setModal(true);
        this.setTitle("Staff Data");
        this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
        detailsPanel.initialise();
        // Lets the panel hide this dialog on Quit or after a save, and handle the window's close
        // button.
        detailsPanel.setParentDialog(this);
    }

    public void setStaff(Client me){
        detailsPanel.setStaff(me);
    }

    public Client getStaff(){
        return detailsPanel.getClient();
    }
}
