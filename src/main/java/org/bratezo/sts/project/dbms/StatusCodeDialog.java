/*
 * A modal dialog that hosts a StatusCodeDataPanel and passes setStatusCode and getStatusCode
 * through to it. Registering itself as the panel's parent dialog lets Quit, a successful Save or
 * closing the window hide it. After setVisible(true) returns, getStatusCode gives the saved item,
 * or null if a new entry was abandoned.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Displays a dialog box containing a StatusCodeDataPanel for data-entry.
 */
public class StatusCodeDialog
        extends JDialog {

    private StatusCodeDataPanel detailsPanel = new StatusCodeDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public StatusCodeDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public StatusCodeDialog() {
        // The non-modal flag and empty title are overridden in jbInit, which sets the dialog modal
        // with a fixed title.
        this(null, "", false);
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(600, 220));
        // Forces modality whatever the constructor was given.
        this.setModal(true);
        this.setTitle("Status Code Data");
        this.getContentPane().add(detailsPanel, java.awt.BorderLayout.CENTER);
        detailsPanel.initialise();
        // Without this call the panel could not hide the dialog on Quit or after a save.
        detailsPanel.setParentDialog(this);
    }

    public void setStatusCode(StatusCode me) {
        detailsPanel.setStatusCode(me);
    }

    public StatusCode getStatusCode(){
        return detailsPanel.getStatusCode();
    }
}
