/*
 * A Swing window whose content area is filled by one AuthorPanel, either loaded with a given
 * ImageAuthor or swapped for a new panel; each installed panel gets this frame as its parent.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class AuthorFrame extends JFrame {
	private AuthorPanel detailsPanel = new AuthorPanel();
	public AuthorFrame() {
		try {
			// Setup errors are printed, not thrown, so construction still completes.
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args){
		AuthorFrame authorFrame = new AuthorFrame();
		authorFrame.setVisible(true);
	}
	public void setAuthor(ImageAuthor ia) {
		detailsPanel.setAuthor(ia);
	}
		public void setAuthor() {
		// No author: a fresh panel, which starts in insert mode for a new author.
		getContentPane().remove(detailsPanel);
		detailsPanel = new AuthorPanel();
		getContentPane().add(detailsPanel, BorderLayout.CENTER);
		// A replacement panel needs its parent set again, as jbInit did for the first one.
		detailsPanel.setParent(this);
		// Re-lays out the content pane after the swap so the new panel is shown.
		validate();
	}
	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setSize(400,170);
		this.setTitle("Author Data");
		this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
		detailsPanel.setParent(this);
	}

}
