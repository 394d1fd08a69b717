/*
 * Modal dialog wrapping an AuthorPanel: callers load an author with setAuthor for editing, or
 * leave it empty to insert, show it, and then read the outcome with getAuthor.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class AuthorDialog extends JDialog {
	private AuthorPanel detailsPanel = new AuthorPanel();
	private BorderLayout borderLayout1 = new BorderLayout();

	public AuthorDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			// pack() runs after jbInit, so the window takes the panel's preferred size rather than
			// the 400 by 124 set there.
			pack();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public AuthorDialog() {
		this(null, "", false);
	}
	private void jbInit() throws Exception {
		this.setSize(new Dimension(400, 124));
		this.setModal(true);
		this.setTitle("Author Data");
		this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
		detailsPanel.setParentDialog(this);
	}
	
	public void setAuthor(ImageAuthor ia) {
		detailsPanel.setAuthor(ia);
	}
	public ImageAuthor getAuthor() {
		return detailsPanel.getAuthor();
	}
}
