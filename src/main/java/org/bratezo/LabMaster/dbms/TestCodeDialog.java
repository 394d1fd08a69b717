/*
 * Modal dialog that hosts one TestCodeDataPanel and passes setTest and getTest straight through to
 * it. jbInit forces the dialog to be modal whatever the constructor was given, so setVisible(true)
 * blocks until the panel hides it.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class TestCodeDialog extends JDialog
{
    private TestCodeDataPanel detailsPanel = new TestCodeDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    public TestCodeDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            jbInit();
            // pack runs after jbInit, so the final size comes from the panel's preferred size
            // rather than the 400 by 300 set there.
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public TestCodeDialog()
    {
        this(null, "", false);
    }

    private void jbInit() throws Exception
    {
        this.setSize(new Dimension(400, 300));
        this.setModal(true);
        this.setTitle("Test Data");
        this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
        // Registering the dialog lets the panel's quit path hide it, and makes closing the window
        // behave like Quit.
        detailsPanel.setParentDialog((JDialog) this);
    }

    public void setTest(Test me)
    {
        detailsPanel.setTest(me);
    }

    public Test getTest()
    {
        return detailsPanel.getTest();
    }
}
