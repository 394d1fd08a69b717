package org.bratezo.LabMaster.reports.forms;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.QBETestIDField;
import org.bratezo.LabMaster.dbdata.QBETestSubTypeField;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.util.basicField;

/**
 * This is a two field set that refers to the topcode and is for one method
 * Each field is subtyped such that the subtype of the method is also shown
 */
public class WildCardTestSelectionPanel extends JPanel {
  /** The logger */
  private static Logger logger = Logger.getLogger(WildCardTestSelectionPanel.class.getName());

  /**The actual thing that we're calling a Test.*/
  private Test currentTest = null;

  /**
   * Nothing in this class ever sets this to false, so it stays true and the no-such-test message
   * below is not reached.
   */
  private boolean wildCardSelectionAllowed = true;

  /**
   * This is a two field set that refers to the topcode and is for one method
   * Each field is subtyped such that the subtype of the method is also shown
   */

  public WildCardTestSelectionPanel() {
    super();
    this.initComponents();
  }

  /**
   * Clears the values of the fields back to empty values.
   */
  public void clearFields() {
    // The subtype goes back to "0" and not to empty, matching the default used for a single-test
    // lookup.
    testID.setText("");
    subTypeField.setText("0");
    testDescriptionField.setText("");
  }

  /**
   * Initialises the box, setting appropriate default values for display.
   */
  public void initialise() {
    // Set the values in the fields and sort out the displays.

    testID.setMandatoryDataEntry(true);
    // The subtype field must be linked before setVerifier, as in TestSelectionPanel, so the ID
    // check can see the subtype.
    testID.setWildCardSelectionAllowed(true);
    testID.setSubTypeField(subTypeField);

    testID.setDisplayField(testDescriptionField);

    testID.setVerifier();

    subTypeField.setWildCardSelectionAllowed(true);
    subTypeField.setVerifier();
    subTypeField.setDisplayField(testDescriptionField);
  }

  /**
   * Verify that the data in the form is all kosher
   *
   * @return boolean   true if OK, false if things are wrong and a message was shown.
   */
  public boolean verifyData() {
    // Now verify selection that the QBEFields give.
    Object window = SwingUtilities.getWindowAncestor(this);

    Frame parent = (Frame)window;

    if (!testID.verifySelf()) {
      Common.showMessage(parent, testID.getDialogTitle(), testID.getDialogMessage());
      return false;
    }

    currentTest = Test.selectOne(testID.getText(), subTypeField.getText());
    // A missing test is accepted while wildcards are allowed; in that case verifyData passes with
    // currentTest null.
    if ( currentTest == null && !wildCardSelectionAllowed) {
      Common.showMessage(parent, "Invalid Test Code", "There is no test with ID " +
                         testID.getText() + " and sub-type " +
                         subTypeField.getText());
      return false;
    }

    return true;
  }

  /**
   * Gets the ID of the selected test
   *
   * @return String   the ID of the Test
   */
  public String getSelectedTestID() {
    return testID.getText();
  }

  /**
   * Gets the subtype of the selected test
   *
   * @return String   the subtype of the Test
   */
  public String getSelectedSubType() {
    return subTypeField.getText();
  }

  /**
   * Shows or hides the subtype field.
   *
   * @param isDisplayed boolean   true if we show it, false to hide it
   */
  public void setSubTypeDisplay(boolean isDisplayed){
    if ( isDisplayed ) {
      subTypeField.setVisible(true);
      subTypeField.setEditable(true);
      subTypeField.setEnabled(true);

    }
    else {
      subTypeField.setVisible(false);
      subTypeField.setEditable(false);
      subTypeField.setEnabled(false);


    }
  }

  /**
   * Gets the description of the selected test
   *
   * @return String   the description of the Test
   */
  public String getSelectedTestDescription() {
    return testDescriptionField.getText();
  }

  /**
   * Sets the ID of the test in the box; "*ALL*" clears the selected test.
   *
   * @param ID String   the value to put there
   */
  public void setTestID(String ID) {
    testID.setText(ID);
    // The check uses the text read back from the field, so any change the field makes to its text
    // is seen; case is ignored.
    if (testID.getText().equalsIgnoreCase("*ALL*")) {
      currentTest = null;
      wildCardSelectionAllowed = true;
    }
  }

  /**
   * Sets the subtype of the test in the box; "*ALL*" clears the selected test.
   *
   * @param type String   the value to put there
   */
  public void setSubType(String type) {
    subTypeField.setText(type);
    // Unlike setTestID, this tests the argument itself, so a null type throws here after the field
    // has been set.
    if (type.equalsIgnoreCase("*ALL*")) {
      currentTest = null;
      wildCardSelectionAllowed = true;
    }
  }

  /**
   * Sets the description of the test in the box.
   *
   * @param desc String   the value to put there
   */
  public void setTestDescription(String desc) {
    testDescriptionField.setText(desc);
  }

  /**
   * Gets the selected test.
   *
   * @return Test   The actual test that was selected.
   */
  public Test getSelectedTest() {
    if (this.currentTest != null) {
      return this.currentTest;
    }
    else {
      return null;
    }
  }


  private QBETestSubTypeField subTypeField;
  private basicField testDescriptionField;
  private QBETestIDField testID;

  /**
   * Creates and lays out the form components.
   */
  private void initComponents() {
    // The fields are created here rather than at declaration, so they are null until the
    // constructor calls this.
    testID = new QBETestIDField();
    subTypeField = new QBETestSubTypeField();
    testDescriptionField = new basicField();

    this.setBorder(BorderFactory.createEtchedBorder());

    testDescriptionField.setEnabled(false);

    GroupLayout panelLayout = new GroupLayout(this);
    this.setLayout(panelLayout);
    panelLayout.setHorizontalGroup(
      panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(panelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(testID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(subTypeField, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(testDescriptionField, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
        .addContainerGap())
    );
    panelLayout.setVerticalGroup(
      panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(subTypeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(testID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(testDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
  }

  public void clearSelection() {
    this.clearFields();
    // The text is cleared first, then the field's own clearField runs, which may also reset state
    // kept inside the field.
    testID.clearField();

  }
}
