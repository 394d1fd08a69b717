/*
 * Shows one sample alongside its patient's details and lets the user edit the sample's collection,
 * location, collector, condition, type, cross-reference, remark and consent values, then writes
 * them back with Sample.update. A caller creates the panel, sets a parent frame or dialog and the
 * editable flag, calls initialise and hands over a Sample through setSample. setSample keeps that
 * object for editing, clones it as a restore point and loads its Patient by ID. Save checks the
 * location and collector codes and the date order, copies the fields into the kept Sample and
 * updates it. Cancel refills the fields from the clone, and Quit closes the hosting frame or hides
 * the hosting dialog. Patient values, the sample ID and the received date stay disabled whatever
 * the editable flag says.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.CollectorIDField;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.HadMilkCombo;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.MultCodeField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.SampleCollectedDateField;
import org.bratezo.LabMaster.dbdata.SampleConditionCombo;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.SampleReceivedDateField;
import org.bratezo.LabMaster.dbdata.SampleTypeCodesCombo;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.forms.ui.SampleConsentFlagPanel;
import org.bratezo.LabMaster.results.SUPERCEDEDResultsBySample;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

public class SampleMaintenancePanel extends JPanel {
   /**
    * Only builds and lays out the components. No data is loaded and the edit status is not applied
    * until initialise and setSample run.
    */
   public SampleMaintenancePanel() {
      initComponents();
   }
   
   /**
    * When set, the frame takes precedence over the dialog in quitButtonActionPerformed, and it is
    * disposed there rather than just hidden.
    */
   public void setParentFrame(JFrame frame) {
      parentFrame = frame;
   }
   
   /**
    * Reads isDataEditable, so setDataEditable must be called before this for a read-only panel;
    * with the default of true, Save and Cancel stay visible. Both code fields are linked to their
    * description fields and marked as must-exist and mandatory before setVerifier is called. When
    * editing is off, Save and Cancel are both disabled and hidden, which leaves Quit as the only
    * action.
    */
   public void initialise() {
      setFieldsEditStatus();
      collectorIDField.setDisplayField(collectorDescriptionField);
      collectorIDField.setCodeMustExist(true);
      collectorIDField.setMandatoryDataEntry(true);
      collectorIDField.setVerifier();
      locationIDField.setDisplayField(hospitalDescriptionField);
      locationIDField.setCodeMustExist(true);
      locationIDField.setMandatoryDataEntry(true);
      locationIDField.setVerifier();
      if (!isDataEditable) {
         saveButton.setEnabled(false);
         cancelButton.setEnabled(false);
         saveButton.setVisible(false);
         cancelButton.setVisible(false);
      }
   }
   
   /**
    * A null sample is ignored and leaves whatever was shown before. The sample itself becomes
    * editingSample, so Save writes into the caller's object, while the clone is the restore point
    * used by Cancel and Quit. If cloning fails, the exception is logged at SEVERE and the fields
    * are not loaded, although editingSample has already been replaced by then.
    */
   public void setSample(Sample sam) {
      if (sam != null) {
         try {
            editingSample = sam;
            savedSample = (Sample)editingSample.clone();
            // The patient is looked up by the sample's patient ID; its date of birth is used later
            // by the date-order check in Save.
            currentPatient = Patient.selectByID(editingSample.getPatientID());
            initialiseDataFields(editingSample);
         } catch (CloneNotSupportedException ex) {
            Logger.getLogger(SampleMaintenancePanel.class.getName()).log(Level.SEVERE, null, ex);
         }         
      }
   }
   
   /**
    * Returns the same object that was passed to setSample, carrying any values that Save has
    * copied into it.
    */
   Sample getSample() {
      return editingSample;
   }
   
   /**
    * Only stored here. It takes effect when initialise calls setFieldsEditStatus, and it is passed
    * on to the windows opened by the IEM Data and Results buttons.
    */
   void setDataEditable(boolean flag) {
      isDataEditable = flag;
   }

   void setParent(JDialog dialog) {
      throw new UnsupportedOperationException("Not yet implemented");
   }
   
   /**
    * Quit uses this dialog only when no parent frame is set, and it only hides the dialog rather
    * than disposing it.
    */
   void setParentDialog(SampleMaintenanceDialog dialog) {
      parentDialog = dialog;
   }
   
   /**
    * Fills every field from currentPatient and the given sample, so currentPatient must already be
    * loaded; both setSample and cancel reach this method only after that. The three consent flags
    * are written to the consent panel, which clearDataFields never touches.
    */
   private void initialiseDataFields(Sample sam) {
      sexField.setSex(currentPatient.getSex());
      surnameField.setText(currentPatient.getFamilyName());
      dateOfBirthField.setTimestamp(currentPatient.getDateOfBirth());
      multCodeField.setValue(currentPatient.getMultipleCode());
      patientIDField.setText(currentPatient.getPatientID());
      givenNamesField.setText(currentPatient.getGivenNames());
      sampleIDField1.setText(sam.getSampleID());
      enteredByField.setText(sam.getEnteredBy());
      sampleCollectedDateField1.setTimestamp(sam.getCollectionTimestamp());
      sampleReceivedDateField1.setTimestamp(sam.getReceiptTimestamp());
      sampleReportedField.setDate(sam.getReportedDate());
      locationIDField.setText(sam.getLocationID());
      collectorIDField.setText(sam.getCollectorID());
      hadMilkField1.setSelectedItem(sam.getHadMilk());
      conditionCombo.setSelectedItem(sam.getSampleCondition());
      remarksField.setText(sam.getRemarks());
      sampleTypeCodesCombo.setSelectedItem(sam.getSampleType());
      internalXRefField.setText(sam.getInternalXRef());
      externalXRefField.setText(sam.getExternalXRef());
      sampleConsentFlagPanel.setCollectionConsentFlag(sam.getCollectionConsentFlag());
      sampleConsentFlagPanel.setResearchConsentFlag(sam.getResearchConsentFlag());
      sampleConsentFlagPanel.setStorageConsentFlag(sam.getStorageConsentFlag());
      // confirm data for descriptions
      locationIDField.verifySelf();
      collectorIDField.checkSelf();
   }
   
   /**
    * Blanks the patient and sample fields with empty strings or null just before cancel reloads
    * them. The consent flags are left as they are, because initialiseDataFields sets them again
    * from the saved sample.
    */
   private void clearDataFields() {
      patientIDField.setText("");
      dateOfBirthField.setTimestamp(null);
      sexField.setSex("");
      surnameField.setText("");
      multCodeField.setValue(null);
      givenNamesField.setText("");
      sampleIDField1.setText("");
      sampleCollectedDateField1.setTimestamp(null);
      sampleReceivedDateField1.setTimestamp(null);
      sampleReportedField.setDate(null);
      collectorIDField.setText("");
      locationIDField.setText("");
      conditionCombo.setSelectedItem("");
      hadMilkField1.setSelectedItem("");
      enteredByField.setText("");
      remarksField.setText("");      
      sampleTypeCodesCombo.setSelectedItem("");
      internalXRefField.setText("");      
      externalXRefField.setText("");      
   }
   
   /**
    * The patient fields, the sample ID and the received date are made non-editable and disabled in
    * every case. As a result, the received timestamp that Save stores is always the one last
    * loaded from a sample. The other sample fields and the consent panel are enabled only when
    * isDataEditable is true. Only initialise calls this method, so changing the flag afterwards
    * does not change the shown fields unless initialise runs again.
    */
   private void setFieldsEditStatus() {
      patientIDField.setEditable(false);
      dateOfBirthField.setEditable(false);
      sexField.setEditable(false);
      surnameField.setEditable(false);
      multCodeField.setEditable(false);
      givenNamesField.setEditable(false);
      sampleReceivedDateField1.setEditable(false);
      sampleReceivedDateField1.setEnabled(false);
      patientIDField.setEnabled(false);
      dateOfBirthField.setEnabled(false);
      sexField.setEnabled(false);
      surnameField.setEnabled(false);
      multCodeField.setEnabled(false);
      givenNamesField.setEnabled(false);
      sampleIDField1.setEditable(false);
      sampleIDField1.setEnabled(false);
      sampleCollectedDateField1.setEnabled(isDataEditable);
      sampleReportedField.setEnabled(isDataEditable);
      collectorIDField.setEnabled(isDataEditable);
      locationIDField.setEnabled(isDataEditable);
      conditionCombo.setEnabled(isDataEditable);
      hadMilkField1.setEnabled(isDataEditable);
      enteredByField.setEnabled(isDataEditable);
      remarksField.setEnabled(isDataEditable);
      sampleTypeCodesCombo.setEnabled(isDataEditable);
      internalXRefField.setEnabled(isDataEditable);
      externalXRefField.setEnabled(isDataEditable);   
      sampleConsentFlagPanel.setEditable(isDataEditable);
   }

   /**
    * Creates every component and stacks three blocks: a titled patient strip, an etched sample
    * panel and a row of Save, Cancel and Quit buttons. Each handler is an anonymous listener that
    * forwards to one of the private event methods below.
    */
   private void initComponents() {//GEN-BEGIN:initComponents
      jPanel1 = new JPanel();
      patientIDField = new PatientIDField();
      multCodeField = new MultCodeField();
      givenNamesField = new GivenNamesField();
      sexField = new SexField();
      surnameField = new SurnameField();
      dateOfBirthField = new DateOfBirthField();
      samplePanel = new JPanel();
      sampleIDField1 = new SampleIDField();
      sampleReceivedDateField1 = new SampleReceivedDateField();
      sampleCollectedDateField1 = new SampleCollectedDateField();
      collectorIDField = new CollectorIDField();
      hadMilkField1 = new HadMilkCombo();
      locationIDField = new LocationIDField();
      collectorDescriptionField = new basicField();
      hospitalDescriptionField = new basicField();
      remarksField = new basicField();
      enteredByField = new basicField();
      conditionCombo = new SampleConditionCombo();
      sampleReportedField = new labelledDateField();
      IEMDataButton = new JButton();
      resultsDataButton = new JButton();
      internalXRefField = new basicField();
      externalXRefField = new basicField();
      sampleTypeCodesCombo = new SampleTypeCodesCombo();
      sampleConsentFlagPanel = new SampleConsentFlagPanel();
      buttonPanel = new JPanel();
      saveButton = new JButton();
      cancelButton = new JButton();
      quitButton = new JButton();

      jPanel1.setBorder(BorderFactory.createTitledBorder("Patient Data"));

      // The patient fields start out disabled here as well as in setFieldsEditStatus, so they are
      // read-only even before initialise runs.
      patientIDField.setEnabled(false);

      multCodeField.setEnabled(false);
      multCodeField.setLabel("Mult.");

      givenNamesField.setEnabled(false);

      sexField.setEnabled(false);

      surnameField.setEnabled(false);

      dateOfBirthField.setEnabled(false);

      // Lays out one row, left to right: patient ID, given names, surname, date of birth, sex and
      // multiple code. The trailing container gap of 165 can grow to Short.MAX_VALUE, so extra
      // width collects at the right end instead of widening the fields.
      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(sexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(28, 28, 28)
            .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(165, Short.MAX_VALUE))
      );
      // The ID and name fields are aligned to the bottom of their group. The sex field can shrink
      // to zero and grow without limit, so it takes on whatever height the row has.
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(surnameField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(givenNamesField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(patientIDField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addComponent(sexField, 0, 0, Short.MAX_VALUE)
               .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
      );

      samplePanel.setBorder(BorderFactory.createEtchedBorder());

      sampleIDField1.setEnabled(false);

      sampleReceivedDateField1.setEnabled(false);

      // Focus gained on the collected-date field is forwarded to that field's own
      // XFieldFocusGained handler.
      sampleCollectedDateField1.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
            sampleCollectedDateField1FocusGained(evt);
         }
      });

      // The description fields are attached here and again in initialise, together with the label
      // text and the horizontal orientation.
      collectorIDField.setDisplayField(collectorDescriptionField);
      collectorIDField.setLabel("Collector");
      collectorIDField.setOrientation(SwingConstants.HORIZONTAL);

      locationIDField.setDisplayField(hospitalDescriptionField);
      locationIDField.setLabel("Hospital");
      locationIDField.setOrientation(SwingConstants.HORIZONTAL);

      // The description fields are disabled, and this class never writes to them; they are only
      // handed to the code fields through setDisplayField.
      collectorDescriptionField.setEnabled(false);

      hospitalDescriptionField.setEnabled(false);

      remarksField.setLabel("Comments on Sample");
      remarksField.setOrientation(1);

      // Entered By and Date Reported both start disabled, and setFieldsEditStatus enables them
      // when editing is allowed. Save copies Entered By back into the sample but never reads the
      // reported date.
      enteredByField.setEnabled(false);
      enteredByField.setLabel("Entered By");
      enteredByField.setOrientation(1);

      sampleReportedField.setEnabled(false);
      sampleReportedField.setLabel("Date Reported");
      sampleReportedField.setOrientation(1);

      IEMDataButton.setText("IEM Data");
      IEMDataButton.setEnabled(false);
      IEMDataButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            IEMDataButtonActionPerformed(evt);
         }
      });

      resultsDataButton.setText("Results");
      resultsDataButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            resultsDataButtonActionPerformed(evt);
         }
      });

      internalXRefField.setLabel("Lab Xref");

      externalXRefField.setLabel("External Xref");

      sampleTypeCodesCombo.setOrientation(SwingConstants.HORIZONTAL);

      // Rows, top to bottom: sample ID, collected date, received date, had-milk and condition;
      // then collector code and description with IEM Data; then hospital code and description with
      // Results; then both cross-references with the sample type; then the consent panel; and
      // finally reported date, remarks and entered-by. The collector row's trailing gap can grow
      // to Short.MAX_VALUE, so that row absorbs extra width.
      GroupLayout samplePanelLayout = new GroupLayout(samplePanel);
      samplePanel.setLayout(samplePanelLayout);
      samplePanelLayout.setHorizontalGroup(
         samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(samplePanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(samplePanelLayout.createSequentialGroup()
                  .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                     .addGroup(GroupLayout.Alignment.LEADING, samplePanelLayout.createSequentialGroup()
                        .addComponent(collectorIDField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(collectorDescriptionField, GroupLayout.PREFERRED_SIZE, 555, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 178, Short.MAX_VALUE))
                     .addGroup(samplePanelLayout.createSequentialGroup()
                        .addComponent(sampleIDField1, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sampleCollectedDateField1, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(sampleReceivedDateField1, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(hadMilkField1, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)))
                  .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(samplePanelLayout.createSequentialGroup()
                        .addGap(44, 44, 44)
                        .addComponent(conditionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                     .addGroup(samplePanelLayout.createSequentialGroup()
                        .addGap(33, 33, 33)
                        .addComponent(IEMDataButton, GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE))))
               .addGroup(samplePanelLayout.createSequentialGroup()
                  .addComponent(sampleReportedField, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(remarksField, GroupLayout.PREFERRED_SIZE, 572, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(enteredByField, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE))
               .addGroup(samplePanelLayout.createSequentialGroup()
                  .addComponent(locationIDField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                  .addComponent(hospitalDescriptionField, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
                  .addGap(33, 33, 33)
                  .addComponent(resultsDataButton, GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE))
               .addGroup(samplePanelLayout.createSequentialGroup()
                  .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(samplePanelLayout.createSequentialGroup()
                        .addComponent(internalXRefField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(externalXRefField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sampleTypeCodesCombo, GroupLayout.PREFERRED_SIZE, 196, GroupLayout.PREFERRED_SIZE))
                     .addComponent(sampleConsentFlagPanel, GroupLayout.PREFERRED_SIZE, 686, GroupLayout.PREFERRED_SIZE))
                  .addGap(0, 0, Short.MAX_VALUE)))
            .addContainerGap())
      );
      // The gap above the last row has a preferred size of 9 but no upper limit. Extra height
      // therefore pushes the reported-date, remarks and entered-by row down to the bottom edge of
      // the panel.
      samplePanelLayout.setVerticalGroup(
         samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, samplePanelLayout.createSequentialGroup()
            .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(sampleReceivedDateField1, 0, 0, Short.MAX_VALUE)
               .addComponent(hadMilkField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(sampleCollectedDateField1, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
               .addComponent(sampleIDField1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
               .addComponent(conditionCombo, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
               .addComponent(collectorIDField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(collectorDescriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(IEMDataButton, 0, 0, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(resultsDataButton)
               .addComponent(hospitalDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(locationIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(internalXRefField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(externalXRefField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(sampleTypeCodesCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(sampleConsentFlagPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
            .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addGroup(samplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(enteredByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(remarksField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addComponent(sampleReportedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
      );

      // Axis 1 is SwingConstants.VERTICAL, so the sample ID field and both date fields share one
      // height, the largest of their preferred heights.
      samplePanelLayout.linkSize(1, new Component[] {sampleCollectedDateField1, sampleIDField1, sampleReceivedDateField1});

      buttonPanel.setBorder(BorderFactory.createEtchedBorder());

      // Each button asks for 80 by 29 pixels and has its own mnemonic: s for Save, c for Cancel
      // and q for Quit.
      saveButton.setMnemonic('s');
      saveButton.setText("Save");
      saveButton.setPreferredSize(new Dimension(80, 29));
      saveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            saveButtonActionPerformed(evt);
         }
      });

      // buttonPanel keeps the default FlowLayout of JPanel, so the buttons sit centred in one row
      // in the order they are added.
      buttonPanel.add(saveButton);

      cancelButton.setMnemonic('c');
      cancelButton.setText("Cancel");
      cancelButton.setPreferredSize(new Dimension(80, 29));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cancelButtonActionPerformed(evt);
         }
      });

      buttonPanel.add(cancelButton);

      quitButton.setMnemonic('q');
      quitButton.setText("Quit");
      quitButton.setPreferredSize(new Dimension(80, 29));
      quitButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            quitButtonActionPerformed(evt);
         }
      });

      buttonPanel.add(quitButton);

      // The outer layout stacks the patient strip at a fixed height of 71, then the sample panel,
      // which takes all spare height, then the button row at its preferred height. All three
      // blocks stretch to the full width.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 964, Short.MAX_VALUE)
               .addComponent(samplePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(samplePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      );
   }//GEN-END:initComponents

   /**
    * A real click on Quit carries the button's default action command, its text, rather than
    * SUCCESS, so unsaved edits are first reset from savedSample. Save passes SUCCESS to skip that
    * reset after a successful write. evt must not be null here, because its command is read. If a
    * parent frame is present it is disposed; otherwise a parent dialog is only hidden; if neither
    * is set, nothing closes.
    */
   private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
      if (!evt.getActionCommand().equalsIgnoreCase("SUCCESS")) {
         cancelButtonActionPerformed(null);
      }
      if (parentFrame != null) {
         parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         parentFrame.setVisible(false);
         parentFrame.dispose();
      }
      else if (parentDialog != null) {
         parentDialog.setVisible(false);
      }
   }//GEN-LAST:event_quitButtonActionPerformed

   /**
    * Checks run in a fixed order and stop at the first failure, which is reported in a message:
    * location code, then collector code, then date order. Nothing is written to the sample until
    * all three checks pass. After that, each editable field is copied into editingSample and the
    * update is attempted; on success the panel closes through Quit.
    */
   private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
      // check dates consistent and order ok
      // check hospitalID and collectorID
      String errorMessage;
      // Each code is verified here even if its field never had focus. The field itself supplies
      // the title and text of the message shown when the check fails.
      if (!locationIDField.verifySelf()) {
         Common.showMessage(null, locationIDField.getDialogTitle(), locationIDField.getDialogMessage());
         return;
      }
      
      if (!collectorIDField.verifySelf()) {
         Common.showMessage(null, collectorIDField.getDialogTitle(), collectorIDField.getDialogMessage());
         return;
      }
      
      // The date of birth comes from the loaded patient, not from the disabled field on screen.
      // checkDateConsistency takes the received date before the collected date and returns null
      // when the order is acceptable. Any non-null text is shown to the user and the save stops.
      Timestamp DOB = currentPatient.getDateOfBirth();
      Timestamp collected = sampleCollectedDateField1.getTimestamp();
      Timestamp received = sampleReceivedDateField1.getTimestamp();
      String message = Sample.checkDateConsistency(DOB, received, collected);
      if (message != null) {
         Common.showMessage(null, "Date Order Error", message);
         return;
      }
      
      // editingSample is the caller's own object, so these setters change it even if update fails
      // later. After a failed save it holds the typed values, while Cancel resets only the fields
      // on screen.
      editingSample.setEnteredBy(enteredByField.getText());
      editingSample.setCollectionTimestamp(sampleCollectedDateField1.getTimestamp());
      editingSample.setReceiptTimestamp(sampleReceivedDateField1.getTimestamp());
      editingSample.setLocationID(locationIDField.getText());
      editingSample.setCollectorID(collectorIDField.getText());
      if (hadMilkField1.getSelectedItem() == null) {
         editingSample.setHadMilk(null);
      }
      else {
         editingSample.setHadMilk(hadMilkField1.getSelectedItem());
      }
      editingSample.setSampleCondition(conditionCombo.getSelectedItem());
      editingSample.setRemarks(remarksField.getText());
      editingSample.setSampleType(sampleTypeCodesCombo.getSelectedItem());
      editingSample.setInternalXRef(internalXRefField.getText());
      editingSample.setExternalXRef(externalXRefField.getText());
      editingSample.setCollectionConsentFlag(sampleConsentFlagPanel.getCollectionConsentFlag());
      editingSample.setResearchConsentFlag(sampleConsentFlagPanel.getResearchConsentFlag());
      editingSample.setStorageConsentFlag(sampleConsentFlagPanel.getStorageConsentFlag());
      // perform update
      boolean ok = editingSample.update();
      // check update
      if (ok) {
         // The message names the sample ID. Quit is then called with the SUCCESS command, so the
         // values just saved are not replaced from savedSample before the panel closes.
         Common.showMessage(null, "Update Successful", "Sample details for sample " + editingSample.getSampleID() +
          " were successfully updated.");
         // exit
         quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
      else {
         // If the sample's error text is null or blank, it is replaced by a generic message that
         // includes the sample ID. The panel stays open, so the user can correct the values and
         // save again.
         errorMessage = editingSample.getLastErrorMessage();
         if (errorMessage == null || errorMessage.trim().isEmpty()) {
            errorMessage = "Sample details for sample " + editingSample.getSampleID() + " were NOT successfully updated - no explanation available.";
         }
         Common.showMessage(null, "Update Failed", errorMessage);
      }
   }//GEN-LAST:event_saveButtonActionPerformed

   /**
    * The event is not used, which is why Quit can pass null. The fields are blanked and then
    * refilled from the clone taken in setSample; editingSample itself is not reverted.
    */
   private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
      clearDataFields();
      initialiseDataFields(savedSample);
   }//GEN-LAST:event_cancelButtonActionPerformed

   private void sampleCollectedDateField1FocusGained(FocusEvent evt) {//GEN-FIRST:event_sampleCollectedDateField1FocusGained
      sampleCollectedDateField1.XFieldFocusGained(evt);
   }//GEN-LAST:event_sampleCollectedDateField1FocusGained

   /**
    * Opens the patient details for the loaded patient and sets its edit flag before calling its
    * initialise, the same order this panel needs. Nothing happens when no patient has been loaded.
    */
   private void IEMDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_IEMDataButtonActionPerformed
      if (currentPatient != null) {
         PatientDetailsForm patDets = new PatientDetailsForm();
         patDets.setRunStatus(false);
         patDets.initialiseDataFields();
         patDets.setSelectedPatient(currentPatient);
         patDets.setDataEditable(isDataEditable);
         patDets.initialise();
      }
   }//GEN-LAST:event_IEMDataButtonActionPerformed

   /**
    * Opens results for editingSample, the caller's object, and passes on this panel's edit flag.
    * Values typed but not yet saved are not in that object. Nothing happens before a sample has
    * been set.
    */
   private void resultsDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resultsDataButtonActionPerformed
      if (editingSample != null) {
         SUPERCEDEDResultsBySample rbs = new SUPERCEDEDResultsBySample();
         rbs.setRunStatus(false);
         rbs.setDataEditable(isDataEditable);
         rbs.setSample(editingSample);
         rbs.initialise();
      }
   }//GEN-LAST:event_resultsDataButtonActionPerformed

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton IEMDataButton;
   private JPanel buttonPanel;
   private JButton cancelButton;
   private basicField collectorDescriptionField;
   private CollectorIDField collectorIDField;
   private SampleConditionCombo conditionCombo;
   private DateOfBirthField dateOfBirthField;
   private basicField enteredByField;
   private basicField externalXRefField;
   private GivenNamesField givenNamesField;
   private HadMilkCombo hadMilkField1;
   private basicField hospitalDescriptionField;
   private basicField internalXRefField;
   private JPanel jPanel1;
   private LocationIDField locationIDField;
   private MultCodeField multCodeField;
   private PatientIDField patientIDField;
   private JButton quitButton;
   private basicField remarksField;
   private JButton resultsDataButton;
   private SampleCollectedDateField sampleCollectedDateField1;
   private SampleConsentFlagPanel sampleConsentFlagPanel;
   private SampleIDField sampleIDField1;
   private JPanel samplePanel;
   private SampleReceivedDateField sampleReceivedDateField1;
   private labelledDateField sampleReportedField;
   private SampleTypeCodesCombo sampleTypeCodesCombo;
   private JButton saveButton;
   private SexField sexField;
   private SurnameField surnameField;
   // End of variables declaration//GEN-END:variables
   private Sample editingSample = null;
   /**
    * The clone made in setSample; Cancel and Quit refill the fields from it. It is not refreshed
    * after a successful save.
    */
   private Sample savedSample = null;
   /**
    * The patient of the loaded sample, fetched by ID in setSample. It is read by
    * initialiseDataFields, by the date check in Save and by the IEM Data button.
    */
   private Patient currentPatient = null;
   /**
    * Quit acts on at most one of the two parents, checking the frame first.
    */
   private JFrame parentFrame = null;
   private JDialog parentDialog = null;
   private final boolean insertMode = false;
   private final boolean updateMode = true;
   /**
    * Defaults to true, so if the flag is never set, the panel is fully editable once initialise
    * runs.
    */
   private boolean isDataEditable = true;
   
}
