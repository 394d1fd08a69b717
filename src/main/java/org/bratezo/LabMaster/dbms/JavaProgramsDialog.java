/*
 * Shows a JavaProgramsDataPanel in a modal dialog and passes setEditableItem and getEditedItem
 * through to it. The panel hides the dialog when editing ends, so a caller shows the dialog and
 * reads the result once setVisible returns.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class JavaProgramsDialog extends JDialog {
    private JavaProgramsDataPanel detailsPanel = new JavaProgramsDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public JavaProgramsDialog(java.awt.Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public JavaProgramsDialog() { this(null, "", false); }

    /**
     * The modal flag and title set here replace the constructor's arguments. The pack() that
     * follows resizes the dialog to the panel's preferred size instead of 400 by 420.
     */
    private void jbInit() throws Exception {
        setSize(new Dimension(400, 420));
        setModal(true);
        setTitle("Java Program Data");
        getContentPane().add(detailsPanel, BorderLayout.CENTER);
        // now set up the controlled dialog
        detailsPanel.setParentDialog(this);
    }
    public void setEditableItem(JavaPrograms ia) {
        detailsPanel.setEditableItem(ia);
    }
    public JavaPrograms getEditedItem() {
        return detailsPanel.getEditedItem();
    }
}
