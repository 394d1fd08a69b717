package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Dialog for reading and editing a notes text. The edit counts as cancelled unless Save is
 * pressed; closing the window cancels it too.
 */
public class NotesDialog extends JDialog {

	JTextArea notesArea = new JTextArea(15, 50);
	JButton saveButton = new JButton("Save");
	JButton cancelButton = new JButton("Cancel");

	private boolean editCancelled = true;

	public NotesDialog(Component parent, boolean modal) {
		super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		notesArea.setLineWrap(true);
		notesArea.setWrapStyleWord(true);
		saveButton.addActionListener((ActionEvent e) -> {
			editCancelled = false;
			setVisible(false);
		});
		cancelButton.addActionListener((ActionEvent e) -> setVisible(false));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(notesArea), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	public void setNotes(String notes) {
		notesArea.setText(notes);
		notesArea.setCaretPosition(0);
	}

	public String getNotes() {
		return notesArea.getText();
	}

	/** With editing off the notes are shown read-only and cannot be saved. */
	public void setDataEditable(boolean editable) {
		notesArea.setEditable(editable);
		saveButton.setEnabled(editable);
	}

	public boolean isEditCancelled() {
		return editCancelled;
	}

	/** Each showing starts as cancelled, so only a Save in that showing counts. */
	@Override
	public void setVisible(boolean visible) {
		if (visible)
			editCancelled = true;
		super.setVisible(visible);
	}
}
