/*
 * Wraps a GatewayDataPanel in a modal dialog for gateway data. A caller loads a Gateway with
 * setGateway, shows the dialog, and reads the result back from getGateway once the dialog closes.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class GatewayDialog extends JDialog {

    private GatewayDataPanel detailsPanel = new GatewayDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public GatewayDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public GatewayDialog() {
        this(null, "", false);
    }

    private void jbInit() throws Exception {

        this.setSize(new Dimension(600, 220));
        // Forced modal even when the constructor was passed false, so setVisible(true) blocks
        // until the panel hides the dialog.
        this.setModal(true);
        this.setTitle("Gateway Data");
        this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
        detailsPanel.initialise();
        // Registering the dialog lets the panel hide it on Quit, Save or window close.
        detailsPanel.setParentDialog(this);
    }

    public void setGateway(Gateway me) {
        detailsPanel.setGateway(me);
    }

    public Gateway getGateway() {
        return(this.detailsPanel.getGateway());
    }
}

// end of file GatewayDialog.java
