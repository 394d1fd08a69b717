package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.dbConnection;
import org.bratezo.util.FileLogger;

public class SampleDataEntryForm extends MemoryWindow {

   private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(SampleDataEntryForm.class.getName());
   private FileLogger sql_log = null;
   private boolean newPatientMode = true;
   private JPanel nestPanel = new JPanel();
   private PatientDataPanel patientInfo = new PatientDataPanel();
   private SampleDataPanel sampleInfo = new SampleDataPanel();
   private SampleTestPanel testInfo = new SampleTestPanel();
   private BorderLayout borderLayout1 = new BorderLayout();
   private JPanel buttonPanel = new JPanel();
   private JButton saveButton = new JButton();
   private JButton cancelButton = new JButton();

   public SampleDataEntryForm() {

      try {
         jbInit();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void main(String[] args) {

      String homeDir;
      if (args.length == 0) {
         /* Set up the logging mechanism */
         homeDir = System.getProperty("user.home");
         PropertyConfigurator.configure(homeDir + "/log4j.properties");
         Common.build(homeDir + "/testdbms.conf");
      }
      SampleDataEntryForm sdf = new SampleDataEntryForm();
      if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
         dbConnection userData = new dbConnection(sdf.getRootPane(), false);
         Common.setDBMSUser(userData.getUserName());
         Common.setUserPassword(userData.getPassword());
         if (Common.getConnection() == null) {
            Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
            System.exit(-1);
         } else {
            sdf.setTitle(sdf.getTitle() + " - " + Common.getCurrentDBMS() + " on " + Common.getCurrentHost() + " as " + Common.getDBMSUser());
         }
         userData = null;
      }
      sdf.initialise();
   }

   public void initialise() {
      super.initialise();
      if (!loadedFrameSizeFromStore) {
         setSize(670, 670);
         setLocation(20, 20);
      }
      setVisible(true);
   }

   protected void processParameters() {

      // Set defaults
      setNewPatientDataEntryMode(true);
      // Now attempt to set values from the parameters table.
      if (params != null) {
         Iterator it = params.iterator();
         while (it.hasNext()) {
            NNSMenuParameters row = (NNSMenuParameters) it.next();
            row.getParamCode();
            if (row.getParamCode().equalsIgnoreCase("NEW_PATIENTS")) {
               if (row.getParamValue().equalsIgnoreCase("TRUE")) {
                  setNewPatientDataEntryMode(true);
               } else {
                  setNewPatientDataEntryMode(false);
               }
               continue;
            }
         }
      }
   }

   private void jbInit() throws Exception {

      this.setTitle("New Patient Sample Entry Form");
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      this.getContentPane().setLayout(borderLayout1);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            cleanup();
         }
      });
      Dimension pd = patientInfo.getPreferredSize();
      Dimension sd = sampleInfo.getPreferredSize();
      int totHt = (int) (sd.getHeight() + pd.getHeight()) + 10;
      int totWidth = (int) Math.max(sd.getWidth(), pd.getWidth());
      nestPanel.setPreferredSize(new Dimension(totWidth, totHt));
      saveButton.setPreferredSize(new Dimension(90, 22));
      saveButton.setText("Save");
      saveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            saveButton_actionPerformed(e);
         }
      });
      saveButton.setMnemonic(KeyEvent.VK_S);
      cancelButton.setPreferredSize(new Dimension(90, 22));
      cancelButton.setText("Cancel");
      cancelButton.setMnemonic('c');
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelButton_actionPerformed(e);
         }
      });
      buttonPanel.setBorder(BorderFactory.createEtchedBorder());
      nestPanel.add(patientInfo, java.awt.BorderLayout.NORTH);
      nestPanel.add(sampleInfo, java.awt.BorderLayout.SOUTH);
      this.getContentPane().add(nestPanel, java.awt.BorderLayout.NORTH);
      this.getContentPane().add(testInfo, java.awt.BorderLayout.CENTER);
      this.getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
      buttonPanel.add(saveButton, null);
      buttonPanel.add(cancelButton, null);
      patientInfo.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            patientInfo_propertyChange(e);
         }
      });
      testInfo.setFileLogger(sql_log);
   }

   private void cancelButton_actionPerformed(ActionEvent e) {
      cleanup();
   }

   void saveButton_actionPerformed(ActionEvent e) {

      boolean OK = false;

      if (newPatientMode) {
         OK = patientInfo.verifyFields();
         if (!OK) {
            logger.warn("Patient data verification failed.");
            return;
         }
      }
      sampleInfo.setPatient(patientInfo.getPatient());
      OK = sampleInfo.verifyFields();
      if (!OK) {
         logger.warn("Sample data verification failed.");
         return;
      } else {
         OK = testInfo.verifyFields();
         if (!OK) {
            logger.warn("Data verification of the test group failed.");
            return;
         }
      } // All good so far - do a simplified transaction.

      if (newPatientMode) {
         OK = patientInfo.insertPatientData();
         if (!OK) {
            Common.showMessage(this, "Patient Insert Error", "Could not insert a new patient record using the current data");
            return;
         }
      }

      sampleInfo.setConnection(Common.getConnection());
      OK = sampleInfo.insertSampleData();
      if (!OK) {
         Common.showMessage(this, "Sample Insert Failure", "Could not insert a new sample record using the current data");
         // Remove the patientInfo record
         if (newPatientMode) {
            patientInfo.getPatient().delete();
         }
         return;
      }

      /* Now add the test information */
      testInfo.setPatient(patientInfo.getPatient());
      testInfo.setSample(sampleInfo.getSample());
      OK = testInfo.insertTestData();
      if (!OK) {
         Common.showMessage(this, "Test Result Insert Failure", "Could not insert a new test result record using the current data");
         // Remove the patient and sample records
         sampleInfo.getSample().delete();
         if (newPatientMode) {
            patientInfo.getPatient().delete();
         }
         return;
      }
      if (newPatientMode) {
         patientInfo.getPatient().setResampleFlagIfRequired(sampleInfo.getSample());
         Common.showMessage(this, "Successful Data Insertion", "Data for Patient ID " + patientInfo.getPatient().getPatientID() + " successfully inserted.");
      } else {
         boolean ok = patientInfo.getPatient().setResampleFlagIfRequired(sampleInfo.getSample());
         if (ok) {
            Common.showMessage(this, "Successful Data Insertion", "Sample & test data for Patient ID " + patientInfo.getPatient().getPatientID() + " successfully inserted.");
         } else {
            Common.showMessage(this, "Successful Data Insertion", "Sample & test data for Patient ID " + patientInfo.getPatient().getPatientID() + " successfully inserted, but update of resample flag failed.");
         }
      }
      /* Inserted patient and sample data, now clear everything ready for the next dataset */
      patientInfo.clearFields();
      sampleInfo.clearFields();
      testInfo.resetTestGroupSelection();
      patientInfo.requestFocus();
   }

   private void patientInfo_propertyChange(PropertyChangeEvent e) {

      String command = e.getPropertyName().trim();
      if (command.equalsIgnoreCase("FOUND_PATIENT")) {
         sampleInfo.requestFocus();
      } else if (command.equalsIgnoreCase("SELECTED_BIRTHPLACE")) {
         sampleInfo.setCollectingHospital(e.getNewValue());
      }
   }

   public void setNewPatientDataEntryMode(boolean newPatients) {

      newPatientMode = newPatients;
      patientInfo.setDataEntryMode(newPatients);
      if (newPatients) {
         this.setTitle("New Patient Sample Entry Form");
      } else {
         this.setTitle("Existing Patient Sample Entry Form");
      }
   }
}
