package org.bratezo.LabMaster.reports.forms;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.PatientIDField;

/**
 * The panel uses the PatientIDField widget to select the range of
 * patients that are to be reported on.
 *
 */
public class PatientIDRangeSelectionPanel extends JPanel {
  private PatientIDField fromPatientID;
  private PatientIDField toPatientID;
  
  /** Creates new form PatientIDRangeSelectionPanel */
  public PatientIDRangeSelectionPanel() {
    // The fields must be built before initialise() configures them, so this call has to come
    // first.
    initComponents();
    initialise();
  }
  
  /**
   * Initialise the UI components of this panel
   */
  public void initialise(){
    // These flags are set again here so the verifier installed below sees the final settings;
    // initComponents already sets code-must-exist.
    fromPatientID.setCodeMustExist(true);
    fromPatientID.setMandatoryDataEntry(true);
    toPatientID.setCodeMustExist(true);
    toPatientID.setMandatoryDataEntry(true);
    
    // The verifier is installed only after the flags are set, so it uses these rules.
    fromPatientID.setVerifier();
    toPatientID.setVerifier();
  }
 
  /**
   * Return the ID of the finishing patient in the selected range
   * @return The patient ID
   */
  public String getFinishID() {
    return toPatientID.getText();
  }
 
  /**
   * Return the ID of the starting patient in the selected range
   * @return The patient ID
   */
  public String getStartID() {
    return fromPatientID.getText();
  }
  
  /**
   * Set the mandatory entry field for the components in the panel
   * @param b If true then the component must have complete data before
   * leaving focus
   */
  public void setMandatoryDataEntry(boolean b){
    // This changes only the mandatory flag. Code-must-exist stays true as set in initialise().
    fromPatientID.setMandatoryDataEntry(b);
    toPatientID.setMandatoryDataEntry(b);
  }
  
  /**
   * Checks both IDs, then their order. It stops at the first failure and shows a message to the
   * user. It returns true only when all checks pass.
   */
  public boolean verifyData(){
    Object window = SwingUtilities.getWindowAncestor(this);
    // The cast assumes the panel sits in a Frame. Inside a JDialog the window ancestor is not a
    // Frame, and the cast throws ClassCastException.
    Frame parent = (Frame)window;
    
    if (!fromPatientID.verifySelf()) {
      Common.showMessage(parent, fromPatientID.getDialogTitle(), fromPatientID.getDialogMessage());
      return false;
    }
    if (!toPatientID.verifySelf()) {
      Common.showMessage(parent, toPatientID.getDialogTitle(), toPatientID.getDialogMessage());
      return false;
    }
    
    // The comparison is on trimmed text and ignores case, so it orders IDs alphabetically, not by
    // number. For example, "P10" sorts before "P9", so the range P9 to P10 is rejected. Equal IDs
    // pass, giving a range of one patient.
    if (fromPatientID.getText().trim().compareToIgnoreCase(toPatientID.getText().trim()) > 0 ) {
      Common.showMessage(parent, "Incorrect Patient Order", "Your 'TO' patient is before your 'FROM' patient.");
      return false;
    }
    return true;
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    GroupLayout layout;
    fromPatientID = new PatientIDField();
    toPatientID = new PatientIDField();

    setBorder(BorderFactory.createEtchedBorder());
        fromPatientID.setCodeMustExist(true);
        fromPatientID.setColumns(10);
        fromPatientID.setLabel("From Patient ID");
        // Orientation 0 is passed as it stands to PatientIDField.
        fromPatientID.setOrientation(0);

        toPatientID.setCodeMustExist(true);
        toPatientID.setColumns(10);
        toPatientID.setLabel("To Patient ID");
        toPatientID.setOrientation(0);

        layout = new GroupLayout(this);
        setLayout(layout);
        // The 34-pixel preferred gap can grow up to Short.MAX_VALUE, so extra width goes between
        // the two fields and each field keeps its preferred size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(fromPatientID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
                .addComponent(toPatientID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(fromPatientID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toPatientID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
  
}
