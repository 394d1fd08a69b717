package org.bratezo.LabMaster.forms;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.AlternateIDField;
import org.bratezo.LabMaster.dbdata.BirthWeightField;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GestAgeField;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.MotherGivenNamesField;
import org.bratezo.LabMaster.dbdata.MotherSurnameField;
import org.bratezo.LabMaster.dbdata.MultCodeField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.ResampleCodeCombo;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.util.basicField;

public class PatientDataPanel extends JPanel {
  
    private boolean DEBUG = true;
    private boolean isNewPatient = true;
  
  //Set up all the client or business fields that will be used in on this panel.
    private LocationIDField birthplaceField = new LocationIDField();
    private SurnameField surnameField = new SurnameField();
    private PatientIDField patient_IDField = new PatientIDField();
    private GestAgeField gestAgeField = new GestAgeField();
    private MultCodeField multCodeField = new MultCodeField();
    private DateOfBirthField DOBField = new DateOfBirthField();
    private SexField sexField = new SexField();
    private BirthWeightField birthWtField = new BirthWeightField();
    private MotherSurnameField motherSurnameField  = new MotherSurnameField();
    private MotherGivenNamesField mother_given_namesField = new MotherGivenNamesField();
    private GivenNamesField givenNameField = new GivenNamesField();
    private AlternateIDField alternateIDField  = new AlternateIDField();
    private ResampleCodeCombo resampleField = new ResampleCodeCombo();
    
    private basicField remarkField  = new basicField();
    private TitledBorder titledBorder1;
    private Patient currentPatient  = new Patient();

  public PatientDataPanel() {
    
    try  {
      jbInit();
    }
    catch (Exception e)  {
      e.printStackTrace();
    }
    
  }
  private void jbInit() throws Exception {
    
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Patient Details");
    this.setBorder(titledBorder1);
    this.setMinimumSize(new Dimension(650, 160));
    this.setPreferredSize(new Dimension(720, 180));

//Format the client fields.
    //Set fields for input verification.
    //Patient ID
    patient_IDField.setVerifier();
    //Gestational age
    gestAgeField.selectAll();
    gestAgeField.setVerifier();
    //Multiple Code (singleton, twin, triplet etc)
    multCodeField.selectAll();
    // Selecting all on focus lets a typed value replace the old one instead of being added to it.
    multCodeField.addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e) {
        multCodeField.selectAll();
      };
    });

    multCodeField.setVerifier();
    //Family name
    surnameField.setVerifier();
    //Mother's surname (Family Name)
    motherSurnameField.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e){
        motherSurnameFieldFocusGained(e);
      }
    });
    motherSurnameField.setVerifier();
    //Mother's given names
    mother_given_namesField.setVerifier();
    //Comments
    remarkField.setOrientation(1);
    remarkField.setText("");
    remarkField.setColumns(50);
    remarkField.setLabel("Comments");
    //Automatically assign the mother's surname to be the same as the
    //patient's surname.
    surnameField.setMotherSurnameField(motherSurnameField);
    //Patient's birth weight.
    birthWtField.setText("0.000");
    birthWtField.addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e) {
        birthWtField.selectAll();
      };
    });
    birthWtField.setVerifier();

    //Alternate ID
    alternateIDField.setEditable(false);
    alternateIDField.setEnabled(false);
    //Date of birth
    DOBField.setMandatoryDataEntry(true);
    DOBField.addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e) {
        DOBFieldFocusGained(e);
      };
    });
    DOBField.setVerifier();

    //Birthplace
    birthplaceField.setLabel("Birthplace");
    // This command name must match the property name that birthplaceFieldPropertyChange checks
    // for, or the selection is never passed on.
    birthplaceField.setPropertyChangeCommand("SELECTED_BIRTHPLACE");
    birthplaceField.setMandatoryDataEntry(false);
    // A birthplace can be left blank, but anything entered must be a code that already exists.
    birthplaceField.setCodeMustExist(true);
    birthplaceField.addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e) {
        birthplaceFieldFocusGained(e);
      }
    });
    birthplaceField.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        birthplaceFieldPropertyChange( e);
      }
    });
    birthplaceField.setVerifier();
    //Listener that populates all the fields of the panel should a patient
    //already exist on the database.
    patient_IDField.addFocusListener(new FocusAdapter(){
      public void focusLost(FocusEvent e) {
        patient_IDField_focusLost(e);
      }
    });

//Add all of the fields that have graphics user interface components to the panel.
    this.add(patient_IDField, null);
    this.add(alternateIDField, null);
    this.add(surnameField, null);
    this.add(givenNameField, null);
    this.add(mother_given_namesField, null);
    this.add(motherSurnameField, null);
    this.add(DOBField, null);
    this.add(birthWtField, null);
    this.add(gestAgeField, null);
    this.add(sexField, null);
    // The resample flag defaults to "N" and cannot be typed into; it changes only through the
    // combo's list or showPatientData.
    resampleField.setSelectedItem("N");
    resampleField.setEditable(false);
    this.add(birthplaceField, null);
    this.add(resampleField, null);
    this.add(multCodeField, null);
    this.add(remarkField, null);
  }

//Handle the focus gained event -- specifically the birthplaceField (LocationIDField)
//gesture -- it simply hands off all the work to the birthplaceField object and gets out of the way.

  private void birthplaceFieldFocusGained(FocusEvent e) {
    this.birthplaceField.FocusGained(e);
  }

//Handle the mother's surname focus gained event.
  private void motherSurnameFieldFocusGained(FocusEvent e) {
    motherSurnameField.FocusGained(e);
  }

//Handle the date of birth focus gained event.
  private void DOBFieldFocusGained(FocusEvent e) {
    DOBField.XFieldFocusGained(e);
  }
  
  /**
   * This overrides JComponent.requestFocus and never passes the request on to the panel itself.
   */
  public void requestFocus(){ //Shift focus to something
    // Focus goes to the first field the user can edit in the current mode: the surname for a new
    // patient, otherwise the patient ID.
    if (isNewPatient){
      surnameField.requestFocusInWindow();
    }
    else {
      patient_IDField.requestFocusInWindow();
    }
  }

//Verify each field and display any errors to the end user through a dialog box.
//Fields are accessed left to right, top to bottom. The last thing this function
//does is to give the values on the panel to a business object.
  public boolean verifyFields() {
    boolean OK = false;

    // The checks run in screen order and stop at the first failure, which is shown in a dialog and
    // gets the focus; fields after it are not checked on that pass. Sex, birth weight, multiple
    // code, alternate ID and remarks are not checked here.
    OK = patient_IDField.verifySelf();
    if (!OK) {
      Common.showMessage(patient_IDField.getDialogTitle(),patient_IDField.getDialogMessage());
      patient_IDField.requestFocus();
      return false;
    }

    OK = surnameField.verifySelf();
    if (!OK) {
      Common.showMessage(surnameField.getDialogTitle(),surnameField.getDialogMessage());
      surnameField.requestFocus();
      return false;
    }
    
    OK = givenNameField.verifySelf();
    if (!OK) {
      Common.showMessage(givenNameField.getDialogTitle(),givenNameField.getDialogMessage());
      givenNameField.requestFocus();
      return false;
    }

    OK = motherSurnameField.verifySelf();
    if (!OK) {
      Common.showMessage(motherSurnameField.getDialogTitle(),motherSurnameField.getDialogMessage());
      // On failure the mother's surname is reset to the patient's surname before focus returns, so
      // the user starts from that default rather than the rejected text.
      motherSurnameField.setText(surnameField.getText());
      motherSurnameField.requestFocus();
      return false;
    }

    OK = mother_given_namesField.verifySelf();
    if (!OK) {
      Common.showMessage(mother_given_namesField.getDialogTitle(),mother_given_namesField.getDialogMessage());
      mother_given_namesField.requestFocus();
      return false;
    }

    OK = DOBField.verifySelf();
    if (!OK) {
      Common.showMessage(DOBField.getDialogTitle(),DOBField.getDialogMessage());
      DOBField.requestFocus();
      return false;
    }

    OK = birthplaceField.verifySelf();
    if (!OK) {
      Common.showMessage(birthplaceField.getDialogTitle(),birthplaceField.getDialogMessage());
      birthplaceField.requestFocus();
      return false;
    }

    OK = gestAgeField.verifySelf();
    if (!OK) {
      Common.showMessage(gestAgeField.getDialogTitle(),gestAgeField.getDialogMessage());
      gestAgeField.requestFocus();
      return false;
    }

//Done -- passed all fields and now send the information off to a business intelligence object.
    setPatientFields(true);

    return true;
  }

//Clear input fields of user supplied information.
//The fields that we can set to defaults are left alone here.
  public void clearFields() {
    this.patient_IDField.clearField();
    this.surnameField.clearField();
    this.motherSurnameField.clearField();
    // The mother's surname is also cleared again further down, which does no harm.
    this.DOBField.displayDateComponent();
    this.birthWtField.clearField();
    alternateIDField.clearField();
    this.gestAgeField.clearField();
    this.givenNameField.clearField();
    this.mother_given_namesField.clearField();
    this.motherSurnameField.clearField();
    this.remarkField.clearField();
    this.multCodeField.clearField();
    this.sexField.clearField();
  }

//Set the whole panel editable or not. This assumes you are going to let the user edit
//the panel much like the client panel -- you can either have the whole panel editable,
//or none of it is editable. If you have a composite view, then you probably need
//to edit each of the fields individually.
  public void setEditable(boolean isEditable) {
    this.patient_IDField.setEditable(isEditable);
    this.surnameField.setEditable(isEditable);
    this.motherSurnameField.setEditable(isEditable);
    this.DOBField.setEditable(isEditable);
    this.birthplaceField.setEditable(isEditable);
    this.birthWtField.setEditable(isEditable);
    this.gestAgeField.setEditable(isEditable);
    this.givenNameField.setEditable(isEditable);
    this.mother_given_namesField.setEditable(isEditable);
    this.motherSurnameField.setEditable(isEditable);
    this.remarkField.setEditable(isEditable);
    this.multCodeField.setEditable(isEditable);
    this.sexField.setEditable(isEditable);
  }

//Some private fields need to be enabled or disabled when we do particular operations on this panel.
//We will enable or disable the entire panel here.
  public void setEnabled(boolean isEnabled) {
    this.patient_IDField.setEnabled(isEnabled);
    this.surnameField.setEnabled(isEnabled);
    this.motherSurnameField.setEnabled(isEnabled);
    this.DOBField.setEnabled(isEnabled);
    this.birthplaceField.setEnabled(isEnabled);
    this.birthWtField.setEnabled(isEnabled);
    this.gestAgeField.setEnabled(isEnabled);
    this.givenNameField.setEnabled(isEnabled);
    this.mother_given_namesField.setEnabled(isEnabled);
    this.motherSurnameField.setEnabled(isEnabled);
    this.remarkField.setEnabled(isEnabled);
    this.multCodeField.setEnabled(isEnabled);
  }

/* Set the Patient Fields of a business model object. Here there are some different possible
   behaviors for different work modes (i.e. isEditMode). If the system is in NEW Patient
   mode and the user hasn't supplied a patient ID, we are supposed to create one for them
   and assign it to the attached panel. */
  private boolean setPatientFields(boolean isEditMode){

    String nextPatientID = "";
//If we are in new Patient mode and we haven't been given a Patient ID by the user,
//then assign one from the Patients table.
    if (!isEditMode && (patient_IDField.getText() == null || patient_IDField.getText().trim().isEmpty())) {    
      try {
        nextPatientID = currentPatient.getNextPatientID();
        // A null next ID, or a NullPointerException while fetching it, stops here before any other
        // field is copied, so currentPatient keeps its earlier values.
        if (nextPatientID == null){
          return false;
        }
        patient_IDField.setText(nextPatientID);
        currentPatient.setPatientID(nextPatientID);
      }
      catch (NullPointerException npe){
        return false;
      }
    }

    // Every text getter below is trimmed without a null check, so each of these fields must return
    // non-null text at this point.
    currentPatient.setGivenNames(givenNameField.getText().trim());
    currentPatient.setFamilyName(surnameField.getText().trim());
    currentPatient.setMultipleCode(multCodeField.getIntegerValue());
    currentPatient.setMotherGivenNames(mother_given_namesField.getText().trim());
    // The mother's surname is stored exactly as the user left it. Any copy from the patient's
    // surname has already happened in the field itself.
    currentPatient.setMotherFamilyName(motherSurnameField.getText().trim());
    currentPatient.setAlternateID(alternateIDField.getText().trim());
    currentPatient.setDateOfBirth(DOBField.getTimestamp());
    currentPatient.setSex(sexField.getText().trim());
    currentPatient.setBirthWeight(birthWtField.getDoubleValue());
    currentPatient.setBirthplace(birthplaceField.getText().trim());
    currentPatient.setRemarks(remarkField.getText().trim());
    currentPatient.setGestationalAge(gestAgeField.getIntegerValue());
    currentPatient.setResampleFlag(resampleField.getSelectedItem());
    
    return true;
  }

/* Update the values of the attached entity or Business Intel object. */
  public boolean updatePatientData(){

    // Copies the screen values into the bound patient, with no ID generation, before it is saved.
    setPatientFields(true); //Update the objects fields

    return currentPatient.update();
  }

/* Returns the underlying panel's bound object (a Patient) */
  public Patient getPatient(){
    return currentPatient;
  }

//Display the patient information for the user to see.
  private void showPatientData(){
    
    this.patient_IDField.setText(currentPatient.getPatientID());
    this.surnameField.setText(currentPatient.getFamilyName());
    this.givenNameField.setText(currentPatient.getGivenNames());
    // Sex is set through setSex rather than setText, so the stored code goes through the field's
    // own handling.
    this.sexField.setSex(currentPatient.getSex());
    this.DOBField.setTimestamp(currentPatient.getDateOfBirth());
    this.mother_given_namesField.setText(currentPatient.getMotherGivenNames());
    this.motherSurnameField.setText(currentPatient.getMotherFamilyName());
    this.multCodeField.setValue(currentPatient.getMultipleCode());
    this.birthplaceField.setText(currentPatient.getBirthplace());
    alternateIDField.setText(currentPatient.getAlternateID());//Just in case this info has been captured.
    this.birthWtField.setDoubleValue(currentPatient.getBirthWeight());
    this.remarkField.setText(currentPatient.getRemarks());
    this.gestAgeField.setIntegerValue(currentPatient.getGestationalAge());
    this.resampleField.setSelectedItem(currentPatient.getResampleFlag());
  }
  
//Get the fields from this panel and give it to a business object for processing.
  public boolean insertPatientData(){
    boolean OK = false;

    // Passing false makes setPatientFields assign the next ID from the Patients table when the ID
    // field is blank; a false result means no ID could be assigned and nothing is inserted.
    OK = setPatientFields(false); //Tell the underlying panel object to update itself.
    if (OK){
      return currentPatient.insert();
    }
    else {
      return false; // No patient ID could be assigned.
    }
  }
  
/* Catch a focus event when the Patient ID field loses the focus. We want to fill in the patient information into
   in the rest of the fields if possible.
*/
  public void patient_IDField_focusLost(FocusEvent focusEvent) {
    
    // A blank ID does nothing, so the fields keep whatever was typed for a new patient.
    if (this.patient_IDField.getText() == null || this.patient_IDField.getText().equals(""))
      return;

    // currentPatient is replaced by whatever the ID field returns, which may be null; a later call
    // to setPatientFields, updatePatientData or getPatient will then work on or return that null
    // object.
    currentPatient = this.patient_IDField.getPatient();

    if (currentPatient != null) { //The user selected a Patient from the field.
      showPatientData();
      // Listeners get "FOUND_PATIENT" only after the fields have been filled from the loaded
      // patient, and only when the lookup returned a patient.
      firePropertyChange("FOUND_PATIENT", null, null);
    }
  }
  
  public void setDataEntryMode(boolean newPatient){
    this.isNewPatient = newPatient;
    //Make the fields of the panel non-editable except for the Patient ID field.
    if (!this.isNewPatient) {
      setEditable(false); //If we aren't in NEW patient mode, then the user should see the
                          //patient information, but not be able to edit it.
      setEnabled(false);
      patient_IDField.setEditable(true);
      patient_IDField.setEnabled(true);
      patient_IDField.setMandatoryDataEntry(true);
      patient_IDField.setCodeMustExist(true);
    }
    else {  //If this is a new patient, then the user can enter data but the patient ID is assigned automatically.
      setEditable(true);
      setEnabled(true);
      patient_IDField.setEditable(false);
      patient_IDField.setEnabled(false);
      patient_IDField.setMandatoryDataEntry(false);
      patient_IDField.setCodeMustExist(false);
    }
  }
  public void birthplaceFieldPropertyChange(PropertyChangeEvent evt) {
      String command = evt.getPropertyName().trim();
      // The comparison ignores case and surrounding spaces, but the event is always passed on
      // under the exact name "SELECTED_BIRTHPLACE" with its old and new values unchanged.
      if (command.compareToIgnoreCase("SELECTED_BIRTHPLACE") == 0) {
        firePropertyChange("SELECTED_BIRTHPLACE", evt.getOldValue(), evt.getNewValue());
      }
  }
  /**
   * This has the same forwarding logic as birthplaceFieldPropertyChange. The panel does not
   * implement PropertyChangeListener, so this method runs only when it is called directly.
   */
  public void propertyChange(PropertyChangeEvent evt){
    String command = evt.getPropertyName().trim();
    if (command.compareToIgnoreCase("SELECTED_BIRTHPLACE") == 0) {
        firePropertyChange("SELECTED_BIRTHPLACE", evt.getOldValue(), evt.getNewValue());
      }
  }
}
