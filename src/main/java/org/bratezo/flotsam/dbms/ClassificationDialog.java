/*
 * Modal dialog wrapping a ClassificationEditPanel; setClassification and getClassification pass
 * straight through to that panel.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class ClassificationDialog extends JDialog
{
  private ClassificationEditPanel detailsPanel = new ClassificationEditPanel();
  private BorderLayout borderLayout1 = new BorderLayout();

  public ClassificationDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public ClassificationDialog()
  {
    this(null, "", false);
  }

  private void jbInit() throws Exception
  {
    this.setSize(new Dimension(400, 124));
    // Forced modal whatever the constructor was given, so setVisible(true) blocks the caller until
    // the dialog is hidden, after which getClassification can be read.
    this.setModal(true);
    this.setTitle("Classification Data");
    this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
    detailsPanel.setParentDialog(this);
  }

  public void setClassification(Classification classification)
  {
    detailsPanel.setClassification(classification);
  }

  public Classification getClassification()
  {
    return detailsPanel.getClassification();
  }
}
