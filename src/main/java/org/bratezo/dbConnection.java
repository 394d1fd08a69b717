package org.bratezo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.core.Common;

/**
 * Modal log-in dialog. It asks for the user name and password and, when connection details are
 * wanted, for the database URL and JDBC driver too (these start with the settings' values). The
 * dialog is shown by the constructor, so the values can be read as soon as it returns;
 * gotParameters tells whether OK was pressed.
 */
public class dbConnection extends JDialog {

	JTextField urlField = new JTextField(Common.getDBMSURL(), 30);
	JTextField driverField = new JTextField(Common.dbDriver, 30);
	JTextField userField = new JTextField(20);
	JPasswordField passwordField = new JPasswordField(20);

	private boolean gotParameters = false;

	/**
	 * @param rootPane the root pane of the calling window, which owns the dialog
	 * @param connectionDetails whether the URL and driver are asked for as well
	 */
	public dbConnection(JRootPane rootPane, boolean connectionDetails) {
		// A null root pane gives a dialog with no owner, centred on the screen.
		super(rootPane == null ? null : SwingUtilities.getWindowAncestor(rootPane), "Database Log-in",
				ModalityType.APPLICATION_MODAL);
		// Empty arrays keep the default labels and the starting values taken from the settings.
		build(connectionDetails, new String[0], new String[0]);
	}

	/**
	 * @param connectionDetails whether the URL and driver are asked for as well
	 */
	public dbConnection(boolean connectionDetails) {
		this((JRootPane) null, connectionDetails);
	}

	/** Asks for the URL, driver, user name and password. */
	public dbConnection() {
		this((JRootPane) null, true);
	}

	/**
	 * Asks for the URL, driver, user name and password, in that order; labels and fields, where
	 * given, replace the label and the starting value of the entry at the same place.
	 */
	public dbConnection(String title, String[] labels, String[] fields) {
		super((Window) null, title, ModalityType.APPLICATION_MODAL);
		build(true, labels, fields);
	}

	private void build(boolean connectionDetails, String[] labels, String[] fields) {
		String[] names = { "URL", "Driver", "User", "Password" };
		JTextField[] entries = { urlField, driverField, userField, passwordField };
		JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 5, 5));
		// Without connection details the loop starts at index 2, so only User and Password are
		// shown. getURL and getDriver then return the settings' values.
		for (int i = connectionDetails ? 0 : 2; i < entries.length; i++) {
			// Array entries past the fourth are ignored, and missing ones keep the defaults; e.g.
			// labels {"Server"} renames only the URL entry.
			fieldPanel.add(new JLabel(i < labels.length ? labels[i] : names[i]));
			if (i < fields.length) {
				entries[i].setText(fields[i]);
			}
			fieldPanel.add(entries[i]);
		}
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener((ActionEvent e) -> {
			// The flag is set before dispose so it already holds when the blocked constructor
			// returns.
			gotParameters = true;
			dispose();
		});
		cancelButton.addActionListener((ActionEvent e) -> dispose());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(getOwner());
		// Because the dialog is modal this blocks until OK, Cancel or a window close; a close
		// leaves gotParameters false.
		setVisible(true);
	}

	public boolean gotParameters() {
		return gotParameters;
	}

	public String getURL() {
		return urlField.getText().trim();
	}

	public String getDriver() {
		return driverField.getText().trim();
	}

	public String getUserName() {
		return userField.getText().trim();
	}

	public String getPassword() {
		// Unlike the other getters, the password is not trimmed.
		return new String(passwordField.getPassword());
	}
}
