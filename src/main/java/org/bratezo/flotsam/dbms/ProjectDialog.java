package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A modal dialog that wraps ProjectDataPanel for adding or editing a single project.
 */
public class ProjectDialog extends JDialog {
	private ProjectDataPanel detailsPanel = new ProjectDataPanel();

	public ProjectDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public ProjectDialog() {
		this(null, "", false);
	}
	private void jbInit() throws Exception {
		this.setSize(new Dimension(400, 140));
		this.setModal(true);
		this.setTitle("Project Data");
		this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
		detailsPanel.setParentDialog(this);
	}

	public void setProject(ProjectData project) {
		detailsPanel.setProject(project);
	}
	public ProjectData getProject() {
		return detailsPanel.getProject();
	}
}
