/*
 * Wraps a ScienceProgramDataPanel in a modal dialog and forwards the program object to and from
 * that panel. Callers set the object, show the dialog and, once it is hidden, read back the
 * panel's result.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class ScienceProgramDialog extends JDialog
{
	private ScienceProgramDataPanel detailsPanel=new ScienceProgramDataPanel();
	private BorderLayout borderLayout1=new BorderLayout();

	public ScienceProgramDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			jbInit();
		} catch (Exception ex) {ex.printStackTrace();}
	}

	public ScienceProgramDialog() { this(null,"",false); }

	private void jbInit() throws Exception
	{
		this.setSize(new Dimension(600,220));
		// Forced modal even when the no-argument constructor asked for non-modal, so
		// setVisible(true) blocks until the panel hides the dialog.
		this.setModal(true);
		this.setTitle("Science Program Data");

		this.getContentPane().add(detailsPanel, BorderLayout.CENTER);

		detailsPanel.initialise();
		detailsPanel.setParentDialog(this);
	}

	// Method to set the contents of the input dialog
	public void setScienceProgram(ScienceProgram me)
	{ detailsPanel.setScienceProgram(me); }

	// Method to retrieve the contents of the current dialog
	public ScienceProgram getScienceProgram()
	{ return detailsPanel.getScienceProgram(); }

}
