/*
 * Modal dialog wrapping a CategoryEditPanel: setCategory loads a category for editing, and
 * getCategory returns what the panel reports once the dialog closes.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class CategoryDialog extends JDialog {
	private CategoryEditPanel detailsPanel = new CategoryEditPanel();
	private BorderLayout borderLayout1 = new BorderLayout();

	public CategoryDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public CategoryDialog() {
		// jbInit overrides the null frame, the empty title and the non-modal flag by setting the
		// title and making the dialog modal.
		this(null, "", false);
	}
	private void jbInit() throws Exception {
		this.setSize(new Dimension(400, 124));
		this.setModal(true);
		this.setTitle("Category Data");
		this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
		detailsPanel.setParentDialog(this);
	}
	
	public void setCategory(Category ia) {
		detailsPanel.setCategory(ia);
	}
	public Category getCategory() {
		return detailsPanel.getCategory();
	}
}
