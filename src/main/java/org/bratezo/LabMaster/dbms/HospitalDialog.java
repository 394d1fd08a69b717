/*
 * Modal dialog that hosts a NewHospitalDataPanel and passes a hospital into it and back out. The
 * panel is given this dialog as its parent so that its quit logic can hide it.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class HospitalDialog extends JDialog
{
  private boolean isEditable = true;
  private NewHospitalDataPanel detailsPanel = new NewHospitalDataPanel();
  private BorderLayout borderLayout1 = new BorderLayout();

  public HospitalDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      // pack sizes the dialog from the 760 by 430 preferred size set in jbInit, so jbInit must run
      // first.
      pack();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public HospitalDialog()
  {
    this(null, "", false);
  }

  protected void setDataEditable(boolean dataEditable)
  {
    isEditable = dataEditable;
    detailsPanel.setDataEditable(isEditable);
  }

  private void jbInit() throws Exception
  {
  this.setPreferredSize(new Dimension(760, 430));
  // This forces modality, so the constructor's modal argument has no effect once jbInit has run.
  this.setModal(true);
  this.setTitle("Hospital Data");
    this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
    detailsPanel.setParentDialog(this);

  }

  public void setHospital(Hospital me)
  {
     detailsPanel.setHospital(me);
  }

  public Hospital getHospital()
  {
    return detailsPanel.getHospital();
  }
}
