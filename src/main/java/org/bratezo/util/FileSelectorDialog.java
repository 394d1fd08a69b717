package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog for choosing where files go. Used one way it picks a directory (setDefaultDirectory,
 * getSelectedDirectory); used the other it picks the property file and the SQL file of an offline
 * data entry session (setPropertyFileName, setSQLFileName, getSelectedPropertyFile,
 * getSelectedSQLFile). Right-click a field to browse. getReturnStatus tells whether OK was pressed.
 */
public class FileSelectorDialog extends JDialog {

	/** Return status when the dialog was cancelled or closed. */
	public static final int RET_CANCEL = 0;
	/** Return status when OK was pressed. */
	public static final int RET_OK = 1;

	private int returnStatus = RET_CANCEL;

	FileSelectorField directoryField = new FileSelectorField();
	FileSelectorField propertyFileField = new FileSelectorField();
	FileSelectorField sqlFileField = new FileSelectorField();
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	private boolean filesWanted = false;

	public FileSelectorDialog(Component parent, boolean modal) {
		super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		directoryField.setLabel("Directory");
		directoryField.setSubdirectoriesOnly(true);
		propertyFileField.setLabel("Property File");
		sqlFileField.setLabel("SQL File");
	}

	/**
	 * Lays out the dialog: the file fields when file names were set, else the directory field.
	 */
	public void initialise() {
		JPanel fieldPanel = new JPanel(new GridLayout(0, 1));
		if (filesWanted) {
			setTitle("Select Files");
			fieldPanel.add(propertyFileField);
			fieldPanel.add(sqlFileField);
		} else {
			setTitle("Select Directory");
			fieldPanel.add(directoryField);
		}
		okButton.addActionListener((ActionEvent e) -> close(RET_OK));
		cancelButton.addActionListener((ActionEvent e) -> close(RET_CANCEL));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void close(int status) {
		returnStatus = status;
		setVisible(false);
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	public void setDefaultDirectory(String directory) {
		directoryField.setDefaultDirectory(directory);
	}

	public String getSelectedDirectory() {
		return directoryField.getSelectedDirectory();
	}

	/** Sets the directory the files are in. */
	public void setFilePath(String filePath) {
		directoryField.setDefaultDirectory(filePath);
	}

	public void setPropertyFileName(String fileName) {
		filesWanted = true;
		propertyFileField.setFileName(fileName);
	}

	public void setSQLFileName(String fileName) {
		filesWanted = true;
		sqlFileField.setFileName(fileName);
	}

	public String getSelectedPropertyFile() {
		return propertyFileField.getSelectedFileName();
	}

	public String getSelectedSQLFile() {
		return sqlFileField.getSelectedFileName();
	}
}
