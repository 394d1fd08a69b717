/*
 * Provides a Swing window for entering patient and sample records offline, writing each record as
 * SQL insert statements to a text file rather than to a database. main configures log4j, chooses
 * the Nimbus look and feel if it is installed, builds the frame and calls initialise. initialise
 * sets up the two data panels, shows the frame and runs a file selection dialog; on OK it loads
 * code lists from a properties file and opens the SQL output file. The sql_log field links these
 * steps: Save writes only while it is open, and cleanup writes an end marker, closes it and exits
 * the JVM.
 */
package org.bratezo.LabMaster.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.Common;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.TextFileLogger;

/**
 * Offline sample data entry form.
 * The main window is a container for a PatientDataPanel2015 object and a
 * SampleDataPanel2015 object together with some other GUI elements.
 */
public class OfflineSampleEntryForm2016 extends JFrame {

	private static final Logger logger = Logger.getLogger(OfflineSampleEntryForm2016.class.getName());
	/**
	 * Stays null unless the user accepts the file dialog and the SQL file opens. Save refuses to
	 * write while it is null.
	 */
	private TextFileLogger sql_log = null;
	private static String propertyFileName = null;

	public OfflineSampleEntryForm2016() {
		initComponents();
	}

	private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		saveButton = new javax.swing.JButton();
		quitButton = new javax.swing.JButton();
                patientDataPanel1 = new org.bratezo.LabMaster.forms.PatientDataPanel2015();
                sampleDataPanel1 = new org.bratezo.LabMaster.forms.SampleDataPanel2015();

		// Closing the window goes through cleanup, as Quit does, so the end marker is written and
		// the process exits instead of leaving a hidden frame.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// Gives the Save button the S key as its mnemonic.
		saveButton.setMnemonic('s');
		saveButton.setText("Save");
		saveButton.setToolTipText("Save data and clear form");
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		jPanel1.add(saveButton);

		quitButton.setText("Quit");
		quitButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				quitButtonActionPerformed(evt);
			}
		});

		jPanel1.add(quitButton);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally the three parts share one column, and each may stretch to the full width
		// between the container gaps.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(sampleDataPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(patientDataPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
				);
		// Vertically the patient panel, the sample panel and the button bar stay at their
		// preferred heights, so any extra window height goes into the flexible gap between the two
		// panels.
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(patientDataPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(sampleDataPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);

		pack();

	}

	/**
	 * Saving runs in a fixed order: an open output file is required, then the patient panel must
	 * verify, then the sample panel must verify. Any failure logs a warning, shows a message and
	 * returns with the fields left as typed.
	 */
	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {

		Patient currentPatient = null;
		Sample currentSample = null;

		if (sql_log == null) {
			logger.warn("No SQL output file is open.");
			Common.showMessage(this, "Save Error",
					"No SQL output file is open, data not saved");
			return;
		}

		boolean OK = false;

		OK = patientDataPanel1.verifyFields();

		if (!OK) {
			logger.warn("Patient data verification failed.");
			Common.showMessage(this, "Patient Data Error",
					"Patient data verification failed, no information available");
			return;
		}

		// The sample panel is given the patient before its own verification runs, so that check
		// sees the patient data that has just been verified.
		sampleDataPanel1.setPatient(patientDataPanel1.getPatient());

		OK = sampleDataPanel1.verifyFields();

		if (!OK) {
			logger.warn("Sample data verification failed.");
			Common.showMessage(this, "Sample Data Error",
					"Sample data verification failed, no information available");
			return;
		}

		currentPatient = patientDataPanel1.getPatient();

		// If getPatient returns null here, nothing is written, but the fields are still cleared
		// below.
		if (currentPatient != null) {
			sampleDataPanel1.setPatient(currentPatient);

			currentSample = sampleDataPanel1.getSample();

			String patientInsertSQL = currentPatient.getInsertionSQLForPatient();
			String sampleInsertSQL = currentSample.getInsertionSQLForSample();

			// The patient statement is written before the sample statement, and each goes on its
			// own line.
			sql_log.receiveLine(patientInsertSQL);
			sql_log.receiveLine(sampleInsertSQL);
		}

		patientDataPanel1.clearFields();
		sampleDataPanel1.clearFields();

		// Returns focus to the patient panel so the next record can be typed straight away.
		patientDataPanel1.grabFocus();

	}

	private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cleanup();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		cleanup();
	}

	/**
	 * Shared by Quit and window closing. If no SQL file was opened, it only hides and disposes the
	 * frame and exits.
	 */
	private void cleanup() {
		// The pattern gives twelve digits: four for the year, then two each for month, day, hour
		// and minute.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = df.format(System.currentTimeMillis());

		if (sql_log != null) {
			sql_log.receiveLine("// data entry ended " + timestamp);
			sql_log.close();
		}

		setVisible(false);
		dispose();
		// Ends the whole JVM, not just this frame.
		System.exit(0);
	}

	/**
	 * Call once after construction. Panel settings are applied before the frame becomes visible,
	 * and the dialog's return status is read as soon as setVisible(true) on the dialog returns.
	 */
	public void initialise() {
		String currentDir = System.getProperty("user.dir");
		String pathChar = System.getProperty("file.separator");

		String filePath = currentDir + pathChar;

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = df.format(System.currentTimeMillis());
		String SQLfileName = filePath + pathChar + "SampleData_" + timestamp;
		String propFileName = filePath + pathChar + "NBS_offline.properties";

		// Puts the patient panel into data entry mode with the patient ID field disabled, and
		// turns off hospital and doctor verification on the panels.
		patientDataPanel1.setDataEntryMode(true);
		patientDataPanel1.setPatientIDEnabled(false);
		patientDataPanel1.setHospitalVerification(false);
		// Events from the patient panel are passed to patientInfo_propertyChange, which lets the
		// patient panel steer the sample panel.
		patientDataPanel1.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				patientInfo_propertyChange(e);
			}
		});
		sampleDataPanel1.setHospitalVerification(false);
		sampleDataPanel1.setDoctorVerification(false);

		/*
		 * Make main window visible and bring up the 'select files' dialog box
		 */
		this.setVisible(true);
		FileSelectorDialog fsd = new FileSelectorDialog(this, true);
		fsd.setFilePath(filePath);
		fsd.setSQLFileName(SQLfileName);
		fsd.setPropertyFileName(propFileName);
		fsd.setLocationRelativeTo(this);
		fsd.initialise();
		fsd.setVisible(true);

		// On any status other than RET_OK, neither file is set up. sql_log stays null, so every
		// later Save is refused, and the sample panel keeps its existing codes.
		if (fsd.getReturnStatus() == FileSelectorDialog.RET_OK) {
			setupPropertyFile(fsd.getSelectedPropertyFile());
			setupSQLFile(fsd.getSelectedSQLFile());
		}

		fsd.dispose();

	}

	/**
	 * The property name is trimmed and matched ignoring case. FOUND_PATIENT moves focus to the
	 * sample panel, SELECTED_BIRTHPLACE passes the event's new value to it as the collecting
	 * hospital, and any other name is ignored.
	 */
	private void patientInfo_propertyChange(PropertyChangeEvent e) {
		String command = e.getPropertyName().trim();

		if (command.equalsIgnoreCase("FOUND_PATIENT")) {
			sampleDataPanel1.requestFocus();
		} else if (command.equalsIgnoreCase("SELECTED_BIRTHPLACE")) {
			sampleDataPanel1.setCollectingHospital(e.getNewValue());
		}
	}

	private void setupPropertyFile(String fileName) {
		String currentDir = System.getProperty("user.dir");
		String pathChar = System.getProperty("file.separator");

		String milkCodes = null;
		String conditionCodes = null;

		Properties props = new Properties();

		logger.debug("Loading properties from " + fileName);

		try {
			props.load(new FileInputStream(fileName));

			milkCodes = props.getProperty("milk_codes");
			conditionCodes = props.getProperty("condn_codes");

			// A key missing from the file leaves the corresponding codes on the panel unchanged.
			if (milkCodes != null) {
				sampleDataPanel1.setMilkCodes(milkCodes);
			}

			if (conditionCodes != null) {
				sampleDataPanel1.setConditionCodes(conditionCodes);
			}
		} catch (FileNotFoundException fnf) {
			try {
				TextFileLogger tfl = new TextFileLogger(currentDir + pathChar + "NBS_offline",
						"properties");
				tfl.setFileNameMangling(false);
				tfl.open(true, false);
				tfl.receive("filepath = " + currentDir + pathChar + "NBS_offline");
				tfl.close();
			} catch (IOException ioexx) {
				ioexx.printStackTrace();
			}
		} catch (IOException ioex) {
			logger.error(ioex);
		}

	}

	private void setupSQLFile(String fileName) {
		// Any IOException is logged and reported, and sql_log is left null so later saves are
		// refused.
		try {
			sql_log = new TextFileLogger(fileName, "sql");
			sql_log.setFileNameMangling(false);

			sql_log.open(true, false);
			// Marks the start of the session in the SQL file, to pair with the end marker written
			// in cleanup.
			sql_log.receiveLine("// data entry begins " + Common.today());
		} catch (IOException ioexx) {
			ioexx.printStackTrace();
			sql_log = null;
			logger.error(ioexx);
			Common.showMessage(this, "SQL File Error",
					"The SQL output file could not be opened, data cannot be saved");
		}
	}

	// Variables declaration - do not modify
	private javax.swing.JPanel jPanel1;
	private org.bratezo.LabMaster.forms.PatientDataPanel2015 patientDataPanel1;
	private javax.swing.JButton quitButton;
	private org.bratezo.LabMaster.forms.SampleDataPanel2015 sampleDataPanel1;
	private javax.swing.JButton saveButton;
	// End of variables declaration

	/**
	 * Main method to start this form as a stand-alone application.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// With no arguments, log4j is configured from log4j.properties in the working directory.
		// If that call throws, the file in the user's home directory is tried instead.
		if (args.length == 0) {
			String homeDir = System.getProperty("user.home");
			String currentDir = System.getProperty("user.dir");

			try {
				// look for a log4j properties file in current dir
				PropertyConfigurator.configure(currentDir + "/log4j.properties");
			} catch (Exception ex) {
				ex.printStackTrace();
				// look for a log4j properties file in user's home dir
				PropertyConfigurator.configure(homeDir + "/log4j.properties");
			}
		} else {
			// The first argument names the directory that holds log4j.properties, and a second
			// argument, if present, is stored in propertyFileName.
			String homeDir = args[0];
			PropertyConfigurator.configure(homeDir + "/log4j.properties");
			if (args.length > 1) {
				propertyFileName = args[1];
			}
		}

		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {
				// Nimbus is used only if it is installed; otherwise the default look and feel
				// stays. Errors while switching are logged through java.util.logging, and startup
				// continues.
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
		}

		/*
		 * Add in the file selection dialog box
		 */
		OfflineSampleEntryForm2016 sdf = new OfflineSampleEntryForm2016();
		// initialise shows the frame and the file dialog, so a working window is only set up
		// through this call.
		sdf.initialise();

	} // end main method
}
