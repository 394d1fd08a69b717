/*
 * Swing panel that gathers the data for one sample: sample ID, collection date, a receipt
 * timestamp, condition and milk choices, collecting hospital and doctor with read-only description
 * fields, consent flags and remarks. The constructor builds and lays out the widgets, then sets
 * each field's entry and verification rules. A caller supplies the connection and the patient,
 * calls verifyFields, and then calls insertSampleData or updateSampleData; each of these copies
 * the widget values into the one shared Sample object. Focus-lost handlers on the hospital and
 * doctor fields fill their description fields, and the hospital handler also passes the chosen
 * hospital to the doctor field, which has doctor-to-hospital linking switched on.
 */
package org.bratezo.LabMaster.forms;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.CollectorIDField;
import org.bratezo.LabMaster.dbdata.HadMilkCombo;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.SampleCollectedDateField;
import org.bratezo.LabMaster.dbdata.SampleConditionCombo;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.SampleReceivedDateField;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.forms.ui.SampleConsentFlagPanel;
import org.bratezo.util.basicField;

/**
 * Panel to collect data on a sample.
 */
public class SampleDataPanel2015 extends JPanel
{
  private static final Logger logger =
      Logger.getLogger(SampleDataPanel2015.class.getName());
  /**
   * Set only through setConnection, which also gives the same connection to currentSample.
   */
  private Connection conn;
  /**
   * Must be non-null before verifyFields, insertSampleData or updateSampleData: setSampleFields
   * reads the patient ID from this object, and verifyFields rejects a null patient with a message.
   */
  private Patient currentPatient;
  /**
   * setSampleFields takes the sample's patient ID from currentPatient, not from this string.
   */
  private String currentPatientID;
  /**
   * One Sample instance is reused for every sample the panel handles; each setSampleFields call
   * overwrites its values, and getSample hands out this same object.
   */
  private final Sample currentSample = new Sample();
  /**
   * Read by verifyFields to decide whether the doctor field is checked; changed only by
   * setDoctorVerification.
   */
  private boolean verifyDoctorInput = true;
  /**
   * Read by verifyFields to decide whether the hospital field is checked; changed only by
   * setHospitalVerification.
   */
  private boolean verifyHospitalInput = true;
  private basicField doctorDescriptionField;
  private CollectorIDField doctorIDField;
  private HadMilkCombo hadMilkCombo;
  private basicField hospitalDescriptionField;
  private LocationIDField hospitalIDField;
  private basicField remarkField;
  private SampleCollectedDateField sampleCollectedDateField;
  private SampleConditionCombo sampleConditionCombo;
  private SampleConsentFlagPanel sampleConsentFlagPanel;
  private SampleIDField sampleIDField;
  private SampleReceivedDateField sampleReceivedDateField;

  /**
   * Creates new form SampleDataPanel
   */
  public SampleDataPanel2015()
  {
    // initComponents must run first because it creates every field that initialiseOtherComponents
    // configures; in the other order each field would still be null.
    initComponents();
    this.initialiseOtherComponents();
  } // end constructor

  /**
   * Sets the rules for each field after construction: which entries are mandatory, which codes
   * must exist, and which fields only display a description.
   */
  private void initialiseOtherComponents()
  {
    // A sample ID is always required, but it need not already exist, so a new ID can be entered.
    sampleIDField.setCodeMustExist(false);
    sampleIDField.isMandatoryEntry(true);
    sampleIDField.setVerifier();

    // The collection date may be left empty.
    sampleCollectedDateField.setMandatoryDataEntry(false);
    sampleCollectedDateField.setVerifier();

    doctorIDField.setVerifier();

    // The receipt time is stamped when the panel is constructed, and again by clearFields for
    // each later sample.
    sampleReceivedDateField.setTimestamp(Common.current());

    // The receipt time is shown but cannot be changed by the user; setEditable also keeps it
    // read-only.
    sampleReceivedDateField.setEnabled(false);
    sampleReceivedDateField.setEditable(false);
    sampleReceivedDateField.setVerifier();

    // Starts with the blank entry so no condition is preselected.
    sampleConditionCombo.setSelectedItem("");

    // A hospital code is optional, but any code that is entered must exist; the linked description
    // field shows the matching text.
    hospitalIDField.setCodeMustExist(true);
    hospitalIDField.setMandatoryDataEntry(false);
    hospitalIDField.setDisplayField(hospitalDescriptionField);
    hospitalIDField.setVerifier();
    // The description fields are output only; the focus-lost handlers fill them in.
    hospitalDescriptionField.setEnabled(false);
    hospitalDescriptionField.setLabel("");
    hospitalDescriptionField.setEditable(false);

    // The doctor code follows the same optional-but-must-exist rule and adds two further checks:
    // the doctor must be linked to the selected hospital and must not be inactive.
    doctorIDField.setCodeMustExist(true);
    doctorIDField.isMandatoryEntry(false);
    doctorIDField.setDoctorToHospitalLinkEnforced(true);
    doctorIDField.setInactiveDoctorCodeCheck(true);
    doctorIDField.setDisplayField(doctorDescriptionField);
    doctorIDField.setVerifier();
    doctorDescriptionField.setEnabled(false);
    doctorDescriptionField.setLabel("");
    doctorDescriptionField.setEditable(false);
  } // end ()

  /**
   * Focus on the panel is redirected to the sample ID field, which is the first field of the form.
   */
  @Override
  public void requestFocus()
  {
    sampleIDField.requestFocus();
  } // end ()

  /**
   * The connection is kept here and also handed to currentSample, which uses it for insert and
   * update.
   */
  public void setConnection(Connection dbConn)
  {
    this.conn = dbConn;
    this.currentSample.setConnection(dbConn);
  } // end dbConn)

  /**
   * Resets the fields for the next sample and stamps the received date again. The remarks are not
   * cleared here.
   */
  public void clearFields()
  {

    // The combos go back to their blank entry rather than to no selection.
    sampleConditionCombo.setSelectedItem("");
    doctorIDField.clearField();
    hadMilkCombo.setSelectedItem("");
    hospitalIDField.clearField();
    sampleCollectedDateField.displayDateComponent();
    sampleReceivedDateField.setTimestamp(Common.current());
    sampleIDField.clearField(true);
    doctorDescriptionField.clearField();
    hospitalDescriptionField.clearField();
    // The consent flags return to their defaults and are not simply cleared.
    sampleConsentFlagPanel.resetToDefaults();
  } // end ()

  /**
   * Returns the shared instance, which holds whatever the last verifyFields, insertSampleData or
   * updateSampleData call copied into it.
   */
  public Sample getSample()
  {
    return this.currentSample;
  } // end ()

  public void setPatientID(String ID)
  {
    this.currentPatientID = ID;
  } // end ID)

  /**
   * Supplies the patient whose date of birth and ID are used by verifyFields and setSampleFields.
   */
  public void setPatient(Patient p)
  {
    this.currentPatient = p;
  } // end p)

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents()
  {

    // Every widget is created before any listener or layout refers to it.
    this.sampleIDField = new SampleIDField();
    this.sampleCollectedDateField = new SampleCollectedDateField();
    this.sampleReceivedDateField = new SampleReceivedDateField();
    this.sampleConditionCombo = new SampleConditionCombo();
    this.hadMilkCombo = new HadMilkCombo();
    this.doctorIDField = new CollectorIDField();
    this.doctorDescriptionField = new basicField();
    this.hospitalIDField = new LocationIDField();
    this.hospitalDescriptionField = new basicField();
    this.remarkField = new basicField();
    this.sampleConsentFlagPanel = new SampleConsentFlagPanel();

    this.setBorder(BorderFactory.createTitledBorder("Sample Data"));

    // The collected-date field handles both focus gain and focus loss by calling its own
    // XFieldFocusGained.
    sampleCollectedDateField.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent evt)
      {
        sampleCollectedDateFieldFocusGained(evt);
      }

      public void focusLost(FocusEvent evt)
      {
        sampleCollectedDateFieldFocusLost(evt);
      }
    });

    sampleConditionCombo.setOrientation(javax.swing.SwingConstants.HORIZONTAL);

    hadMilkCombo.setOrientation(javax.swing.SwingConstants.HORIZONTAL);

    doctorIDField.setLabel("Collecting Doctor");
    doctorIDField.setOrientation(javax.swing.SwingConstants.HORIZONTAL);

    // When the doctor field loses focus, the doctor name is copied into its description field.
    doctorIDField.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent evt)
      {
        doctorIDFieldFocusLost(evt);
      }
    });

    hospitalIDField.setLabel("Collecting Hospital");
    hospitalIDField.setOrientation(javax.swing.SwingConstants.HORIZONTAL);

    // When the hospital field loses focus, its description is refreshed and the doctor field is
    // told which hospital is selected.
    hospitalIDField.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent evt)
      {
        hospitalIDFieldFocusLost(evt);
      }
    });

    remarkField.setLabel("Comments");

    // The horizontal layout places the hospital and doctor ID fields in one column and their
    // description fields in a stretching second column. The two combos have fixed widths of 220
    // and 215, with a growable gap between them. The consent panel and the remarks field span the
    // full width. The top row holds the sample ID and the two date fields, which are 195 and 193
    // wide.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(
                    layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(
                        layout
                        .createSequentialGroup()
                        .addGroup(
                            layout
                            .createParallelGroup(GroupLayout.Alignment.TRAILING,
                                                 false)
                            .addComponent(
                                doctorIDField,
                                GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                            .addComponent(
                                hospitalIDField,
                                GroupLayout.Alignment.LEADING,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                            layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(
                                hospitalDescriptionField,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                            .addComponent(
                                doctorDescriptionField,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)))
                    .addGroup(
                        layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(
                            layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(
                                layout
                                .createSequentialGroup()
                                .addComponent(sampleConditionCombo,
                                     GroupLayout.PREFERRED_SIZE,
                                     220,
                                     GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                                                 GroupLayout.DEFAULT_SIZE,
                                                 Short.MAX_VALUE)
                                .addComponent(hadMilkCombo,
                                     GroupLayout.PREFERRED_SIZE,
                                     215,
                                     GroupLayout.PREFERRED_SIZE))
                            .addComponent(remarkField,
                                 GroupLayout.DEFAULT_SIZE,
                                 GroupLayout.DEFAULT_SIZE,
                                 Short.MAX_VALUE)))
                    .addGroup(
                        layout.createSequentialGroup()
                        .addGroup(
                            layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sampleConsentFlagPanel,
                                 GroupLayout.DEFAULT_SIZE,
                                 707, Short.MAX_VALUE)
                            .addGroup(
                                layout.createSequentialGroup()
                                .addComponent(sampleIDField,
                                     GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.DEFAULT_SIZE,
                                     GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sampleCollectedDateField,
                                     GroupLayout.PREFERRED_SIZE,
                                     195,
                                     GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sampleReceivedDateField,
                                     GroupLayout.PREFERRED_SIZE,
                                     193,
                                     GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))).addContainerGap()))));
    // The vertical layout is ordered top to bottom: ID and dates, combos, hospital row, doctor
    // row, consent panel, then remarks. A stretching gap sits above the remarks field, so it stays
    // at the bottom.
    layout.setVerticalGroup(layout.createParallelGroup(
        GroupLayout.Alignment.LEADING)
        .addGroup(
            layout.createSequentialGroup()
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(sampleIDField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE)
                    .addComponent(sampleCollectedDateField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE)
                    .addComponent(sampleReceivedDateField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(
                layout
                    .createParallelGroup(GroupLayout.Alignment.LEADING,
                                         false)
                    .addComponent(sampleConditionCombo, GroupLayout.PREFERRED_SIZE,
                         25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hadMilkCombo, GroupLayout.PREFERRED_SIZE, 0,
                         Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(hospitalDescriptionField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE)
                    .addComponent(hospitalIDField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(doctorIDField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE)
                    .addComponent(doctorDescriptionField, GroupLayout.PREFERRED_SIZE,
                         GroupLayout.DEFAULT_SIZE,
                         GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(sampleConsentFlagPanel, GroupLayout.PREFERRED_SIZE,
                 GroupLayout.DEFAULT_SIZE,
                 GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                             GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(remarkField, GroupLayout.PREFERRED_SIZE,
                 GroupLayout.DEFAULT_SIZE,
                 GroupLayout.PREFERRED_SIZE)
            .addContainerGap()));
  } // </editor-fold>

  private void sampleCollectedDateFieldFocusLost(FocusEvent evt)
  {
    this.sampleCollectedDateField.XFieldFocusGained(evt);
  } // end evt)

  /**
   * getName on the ID field provides the description text that the display field shows.
   */
  private void doctorIDFieldFocusLost(FocusEvent evt)
  {
    this.doctorDescriptionField.setText(this.doctorIDField.getName());
  } // end evt)

  /**
   * The description is set first, then the selected hospital is passed on, so that a later doctor
   * check tests the doctor against this hospital.
   */
  private void hospitalIDFieldFocusLost(FocusEvent evt)
  {
    this.hospitalDescriptionField.setText(this.hospitalIDField.getName());
    this.doctorIDField.setExternalSelectedHospital(hospitalIDField.getSelectedHospital());
  } // end evt)

  private void sampleCollectedDateFieldFocusGained(FocusEvent evt)
  {
    this.sampleCollectedDateField.XFieldFocusGained(evt);
  } // end evt)

  /**
   * Copies every widget value into currentSample. When isEditMode is true, the sample ID already
   * held by currentSample is kept and the field's text is not copied. Text values are trimmed. The
   * entering user comes from Common.getDBMSUser(), and the reported date is reset to null on every
   * call.
   */
  private void setSampleFields(boolean isEditMode)
  {

    if (isEditMode == false) {
      currentSample.setSampleID(sampleIDField.getText().trim());
    } // end if
    currentSample.setCollectionTimestamp(sampleCollectedDateField.getTimestamp());
    currentSample.setCollectorID(this.doctorIDField.getText().trim());
    currentSample.setEnteredBy(Common.getDBMSUser());
    currentSample.setHadMilk(hadMilkCombo.getSelectedItem());
    currentSample.setLocationID(hospitalIDField.getText().trim());
    // This line throws if setPatient has not been given a patient.
    currentSample.setPatientID(currentPatient.getPatientID());
    currentSample.setReceiptTimestamp(sampleReceivedDateField.getTimestamp());
    currentSample.setRemarks(remarkField.getText().trim());
    currentSample.setReportedDate(null);
    currentSample.setSampleCondition(sampleConditionCombo.getSelectedItem());
    currentSample.setCollectionConsentFlag(sampleConsentFlagPanel.getCollectionConsentFlag());
    currentSample.setResearchConsentFlag(sampleConsentFlagPanel.getResearchConsentFlag());
    currentSample.setStorageConsentFlag(sampleConsentFlagPanel.getStorageConsentFlag());
  } // end ()

  /**
   * Fills currentSample as a new record, including the sample ID from the field. It returns
   * whatever Sample.insert reports.
   */
  public boolean insertSampleData()
  {
    setSampleFields(false);
    return currentSample.insert();
  } // end ()

  /**
   * Fills currentSample in edit mode, so the existing sample ID is kept. It returns whatever
   * Sample.update reports.
   */
  public boolean updateSampleData()
  {
    setSampleFields(true);
    return currentSample.update();
  } // end ()

  /**
   * Checks the fields in a fixed order: sample ID, doctor (only if verifyDoctorInput is true),
   * hospital (only if verifyHospitalInput is true), collection date, then remarks. It stops at the
   * first failure, moves focus to that field and returns false. For example, with hospital
   * verification off, an unknown hospital code passes here and the check moves on to the
   * collection date.
   */
  public boolean verifyFields()
  {
    boolean OK;
    OK = sampleIDField.verifySelf();
    if (OK == false) {
      sampleIDField.requestFocus();
      return false;
    } // end if
    if (verifyDoctorInput == true) {
      OK = doctorIDField.verifySelf();
      if (OK == false) {
        doctorIDField.requestFocus();
        return false;
      } // end if
    } // end if
    if (verifyHospitalInput == true) {
      OK = hospitalIDField.verifySelf();
      if (OK == false) {
        hospitalIDField.requestFocus();
        return false;
      } // end if
    } // end if
    OK = sampleCollectedDateField.verifySelf();
    if (OK == false) {
      sampleCollectedDateField.requestFocus();
      return false;
    } // end if
    OK = remarkField.verifySelf();
    if (OK == false) {
      remarkField.requestFocus();
      return false;
    } // end if

    // After the single-field checks pass, the dates are compared with the patient's date of birth.
    // A non-null message from checkDateConsistency means the order is wrong; the message is shown
    // and false is returned.
    if (currentPatient != null) {
      Timestamp DOB = currentPatient.getDateOfBirth();
      Timestamp collected = sampleCollectedDateField.getTimestamp();
      Timestamp received = sampleReceivedDateField.getTimestamp();
      // The arguments go in the order: birth date, received, collected.
      String message = Sample.checkDateConsistency(DOB, received, collected);
      if (message != null) {
        Common.showMessage(null, "Date Order Error", message);
        return false;
      } // end if
    } else {
      // Without a patient there is no birth date to check the dates against, so verification
      // fails.
      Common.showMessage("No Patient Data",
                         "Sample doesn't know which patient to use!");
      return false;
    } // end if

    // A successful check also copies the entered values into currentSample, so getSample reflects
    // them before any insert or update.
    setSampleFields(false);
    return true;
  } // end ()

  /**
   * A Hospital object selects that hospital, and a String is put in as the code text. Any other
   * value, including null, leaves the field unchanged.
   */
  protected void setCollectingHospital(Object newValue)
  {
    if (newValue instanceof Hospital) {
      this.hospitalIDField.setSelectedHospital((Hospital) newValue);
    } else if (newValue instanceof String) {
      this.hospitalIDField.setText((String) newValue);
    } // end if
  } // end newValue)

  /*
   * Replaces the combo's entries with a blank first entry and the given comma-separated codes.
   */
  public void setConditionCodes(String conditionCodes)
  {
    // A null argument keeps the current entries. Otherwise the list is rebuilt with a blank first
    // entry, followed by the codes in the order given. StringTokenizer skips empty tokens and does
    // not trim spaces, so "A,,B" gives "", "A", "B", while "A, B" gives "", "A", " B".
    if (conditionCodes != null) {
      sampleConditionCombo.getDataField().removeAllItems();
      sampleConditionCombo.setItem("");
      StringTokenizer st = new StringTokenizer(
          conditionCodes, ",");
      while (st.hasMoreTokens()) {
        String code = st.nextToken();
        sampleConditionCombo.setItem(code);
      } // end while
    } // end if
  } // end conditionCodes)

  /**
   * Disabling turns off the must-exist, hospital-link and inactive-code checks, and also skips the
   * doctor in verifyFields. Enabling restores only the must-exist rule and the verifyFields check;
   * the link and inactive-code settings stay as they were last set.
   */
  public void setDoctorVerification(boolean isEnabled)
  {
    if (isEnabled) {
      doctorIDField.setCodeMustExist(true);
      verifyDoctorInput = true;
    } else {
      doctorIDField.setCodeMustExist(false);
      doctorIDField.setDoctorToHospitalLinkEnforced(isEnabled);
      doctorIDField.setInactiveDoctorCodeCheck(isEnabled);
      verifyDoctorInput = false;
    } // end else
  } // end isEnabled)

  /**
   * Rebuilds the milk choices the same way as setConditionCodes: null keeps the current list, and
   * otherwise the list is a blank entry plus each non-empty comma-separated token, untrimmed.
   */
  public void setMilkCodes(String milkCodes)
  {
    if (milkCodes != null) {
      hadMilkCombo.getDataField().removeAllItems();
      hadMilkCombo.setItem("");
      StringTokenizer st = new StringTokenizer(milkCodes,
                                               ",");
      while (st.hasMoreTokens()) {
        String code = st.nextToken();
        hadMilkCombo.setItem(code);
      } // end while
    } // end if
  } // end milkCodes)

  /**
   * Applies one editable state to every input and description field. The receipt timestamp is the
   * exception and is always set to non-editable, whatever the argument.
   */
  public void setEditable(boolean isEditable)
  {
    sampleConditionCombo.setEditable(isEditable);
    doctorIDField.setEditable(isEditable);
    hadMilkCombo.setEditable(isEditable);
    hospitalIDField.setEditable(isEditable);
    sampleCollectedDateField.setEditable(isEditable);
    remarkField.setEditable(isEditable);
    sampleIDField.setEditable(isEditable);
    doctorDescriptionField.setEditable(isEditable);
    hospitalDescriptionField.setEditable(isEditable);
    sampleReceivedDateField.setEditable(false);
  } // end isEditable)

  /**
   * Disabling both drops the must-exist rule for hospital codes and makes verifyFields skip the
   * hospital field; enabling restores both.
   */
  public void setHospitalVerification(boolean isEnabled)
  {
    if (isEnabled) {
      hospitalIDField.setCodeMustExist(true);
      verifyHospitalInput = true;
    } else {
      hospitalIDField.setCodeMustExist(false);
      verifyHospitalInput = false;
    } // end else
  } // end isEnabled)

}
