package org.bratezo.LabMaster.reports.forms;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.util.basicField;

/**
 * The panel uses the PatientIDField widget to select the patient
 * that is to be reported on.
 *
 */
public class PatientSelectionPanel extends JPanel {
  private Patient currentPatient = null;
  private basicField patientDescriptionField;
  private PatientIDField patientIDField;
  
  /** Creates new form PatientSelectionPanel */
  public PatientSelectionPanel() {
    initComponents();
    initialise();
  }
  
  /**
   * Return the currently selected patient
   * @return The Patient selected by the selector
   */
  public Patient getSelectedPatient(){
    return currentPatient;
  }
  
  /**
   * Set the selected patient in the window
   * @param p The patient to be selected
   */
  public void setSelectedPatient(Patient p){
    // p must not be null; the getters below dereference it directly.
    currentPatient = p;
    String givenNames = "";
    // A null given name becomes an empty string, so the description reads " Family" instead of
    // "null Family". A null family name is not guarded.
    if (currentPatient.getGivenNames() != null) givenNames = currentPatient.getGivenNames();
    patientIDField.setText(currentPatient.getPatientID());
    patientDescriptionField.setText(givenNames + " " + currentPatient.getFamilyName());
  }
  
  /**
   * Verify the data in the component is a valid Patient record. See the <CODE>verifySelf</CODE>
   * method of the <CODE>PatientIDField</CODE> widget 
   * @return True if the component is valid, otherwise false
   */
  public boolean verifyPatient(){
    // currentPatient is updated only when verification succeeds. On failure it keeps the previous
    // patient, or null if none was ever set.
    if(patientIDField.verifySelf()){
      currentPatient = patientIDField.getPatient();
      return true;
    }
    return false;
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    patientIDField = new PatientIDField();
    patientDescriptionField = new basicField();
    
    setBorder(BorderFactory.createEtchedBorder());
    patientIDField.setCodeMustExist(true);
    // The description field is linked so PatientIDField can fill it in. It is read-only and
    // disabled below.
    patientIDField.setDescriptionField(patientDescriptionField);
    patientIDField.setOrientation(0);
    add(patientIDField);
    
    patientDescriptionField.setColumns(30);
    patientDescriptionField.setEditable(false);
    patientDescriptionField.setEnabled(false);
    add(patientDescriptionField);
  }
  
  private void initialise(){
    // The verifier is installed after initComponents has set code-must-exist, so it enforces that
    // rule.
    patientIDField.setVerifier();
  }
  
}
