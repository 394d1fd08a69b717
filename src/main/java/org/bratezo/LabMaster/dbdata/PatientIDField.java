/*
 * Provides a patient ID entry that can look patients up, check an entered ID against the database
 * and fill a linked description field with the patient's name. A right click on the cyan,
 * upper-case inner field opens a patient query dialog and copies the chosen ID in. PatientVerifier
 * decides through Patient.selectByID whether the typed ID is acceptable. mustEnterCode makes it
 * reject blank input, and codeMustExist chooses between requiring an existing patient and
 * requiring an unused ID; savedCode and currentPatient hold the outcome of the last check.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.forms.PatientQueryDialog;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class PatientIDField extends basicField {
  private static Logger logger = Logger.getLogger(PatientIDField.class.getName());

  private boolean isQueryLookupMode = true;
  private boolean mustEnterCode = true;
  private boolean codeMustExist = false;
  private boolean runningQuery  = false;
  /**
   * Last ID that passed verification; if the text still matches it, the next check skips the
   * database lookup.
   */
  private String savedCode = "";
  private basicField descriptionField = null;
  private Patient currentPatient = null;
  SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

  public PatientIDField() {
    setOrientation(SwingConstants.VERTICAL);
    setText("");
    setToolTipText("Enter patient ID if known");
    this.setLabel("Patient ID");
    x.setColumns(8);
    x.setDisabledTextColor(Color.BLACK);
    x.setForeground(Color.BLACK);
    x.setBackground(Color.CYAN);
    x.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    this.setDataField(x);
  }

  public void setDescriptionField(basicField b) {
    descriptionField = b;
  }

  @Override
  public void setVerifier(InputVerifier v) {
    x.setInputVerifier(v);
  }

  public void setVerifier() {
    x.setInputVerifier(new PatientVerifier());
  }


  @Override
  public boolean verifySelf() {
    // Installs the default PatientVerifier when none is set, so verifySelf can be called before
    // setVerifier.
    if (x.getInputVerifier() == null) this.setVerifier();
    return x.getInputVerifier().shouldYieldFocus(x);
  }

  @Override
  public boolean requestFocusInWindow() {
    return x.requestFocusInWindow();
  }

  @Override
  public void setMandatoryDataEntry(boolean isMandatory) {
    // Redirects the inherited mandatory flag to mustEnterCode, which is the flag PatientVerifier
    // reads.
    isMandatoryEntry(isMandatory);
  }

  public void isMandatoryEntry(boolean mustFill) {
    mustEnterCode = mustFill;
  }

  public void setCodeMustExist(boolean mustExist) {
    codeMustExist = mustExist;
  }

  @Override
  public String getText() {
    // Blank or whitespace-only text gives null rather than "", so callers test for null to mean no
    // ID.
    String s = x.getText();
    if (s == null) return null;
    if (s.trim().isEmpty()) return null;
    return s.trim();
  }

  public Patient getPatient() {
    return currentPatient;
  }

  @Override
  public void setText(String t) { x.setText(t); }
  @Override
  public void setEditable(boolean isEditable) { x.setEditable(isEditable); }
  public void setQueryMode(boolean mode) { isQueryLookupMode = mode; }

  void this_mouseClicked(MouseEvent e) {
    if (!x.isEditable() || !x.isEnabled()) return;
    if (!isQueryLookupMode) return;
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.getClickCount() == 2) {
      }
    }
    if (SwingUtilities.isMiddleMouseButton(e)) {
    }
    // runningQuery stays true for the duration of lookup and can be read back through
    // isRunningQuery.
    if (SwingUtilities.isRightMouseButton(e)) {
      logger.trace("PatientIDField: Mouse right click");
      runningQuery = true;
      lookup();
      runningQuery = false;
    }
  }
  @Override
  public void addFocusListener(FocusAdapter fa) { x.addFocusListener(fa); }

  public boolean isRunningQuery() { return runningQuery; }

  /**
   * Opens a PatientQueryDialog and, when it reports a selected ID, writes that ID into the field.
   * With no selection the current text is left unchanged, and the dialog is disposed in both
   * cases.
   */
  private synchronized void lookup() {
    PatientQueryDialog pq = new PatientQueryDialog();
    pq.initialise();
    if (pq.getSelectedPatientID() != null)  setText(pq.getSelectedPatientID());
    pq.dispose();
  }

  class PatientVerifier extends PatchedInputVerifier {
    @Override
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      if (data.getText().trim().length() == 0) {
        if (mustEnterCode) {
          this.messageText = "You must enter a Patient ID.";
          this.dialogTitle = "No Patient ID Entered";
          PatientIDField.this.setDialogTitle(this.dialogTitle);
          PatientIDField.this.setDialogMessage(this.messageText);
          return false;
        }
        else return true;
      }
      /* check for same code - no need to reverify */
      if (data.getText().trim().equals(savedCode)) return true;
      // Text that differs from savedCode triggers a fresh lookup, and currentPatient is
      // overwritten with the result, possibly null.
      currentPatient = Patient.selectByID(data.getText().trim());
      if (currentPatient == null) {
        if (codeMustExist) {
          this.messageText = "Non-existent patient ID entered - please retry.";
          this.dialogTitle = "Invalid Patient ID";
          PatientIDField.this.setDialogTitle(this.dialogTitle);
          PatientIDField.this.setDialogMessage(this.messageText);
          currentPatient = null;
          savedCode = "";
          if (descriptionField != null) descriptionField.setText("");
          return false;
        } else {
          savedCode = data.getText().trim();
          return true;
        }
      } else {
        // With codeMustExist false the field is for a new ID, so a match in the database is
        // rejected; savedCode is not updated, so the same text is checked again next time.
        if (!codeMustExist) {
          this.messageText = "Patient ID code entered already exists- please retry.";
          this.dialogTitle = "Existing Patient ID";
          PatientIDField.this.setDialogTitle(this.dialogTitle);
          PatientIDField.this.setDialogMessage(this.messageText);
          return false;
        } else {
          savedCode = data.getText().trim();
          if (descriptionField != null) {
            String patientName = "";
            // The name is the trimmed given names, a space, then the family name: given names "A
            // B" and family name "C" give "A B C". Null given names leave only the family name.
            if (currentPatient.getGivenNames() != null) patientName = currentPatient.getGivenNames().trim() + " ";
            patientName = patientName + currentPatient.getFamilyName();
            descriptionField.setText(patientName);
          }
          return true;
        }
      }
    }
  }
}
