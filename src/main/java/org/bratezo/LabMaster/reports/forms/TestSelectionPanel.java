package org.bratezo.LabMaster.reports.forms;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeField;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.util.basicField;

/**
 * This is a two field set that refers to the topcode and is for one method
 */
public class TestSelectionPanel extends JPanel implements PropertyChangeListener, FocusListener {
  /** The logger */
  private static Logger logger = Logger.getLogger(TestSelectionPanel.class.getName());

  /**The list of Method type codes that we may select from*/
  private TestIDField testID = new TestIDField();

  private FlowLayout flowLayout1 = new FlowLayout();

  /**The description of the Method topcode that we have selected*/
  private basicField testDescriptionField = new basicField();

  /**The subtype of the test*/
  private TestSubTypeField subTypeField = new TestSubTypeField();

  /**The actual thing that we're calling a Test.*/
  private Test currentTest = null;

  /**
   * This is a two field set that refers to the topcode and is for one method
   */
  public TestSelectionPanel() {
    super();

    try {
      jbInit();
    } catch (Exception exception) {
      exception.printStackTrace();
    }

  }

  public void setSubTypeDefaultValue(String value) {
    subTypeField.setDefaultValue(value);
  }

  public void setTestIDMandatory(boolean isMandatory) {
    testID.setMandatoryDataEntry(isMandatory);
  }

  public void setSubTypeMandatory(boolean isMandatory) {
    subTypeField.setMandatoryDataEntry(isMandatory);
  }

  private void jbInit() throws Exception {
    this.setLayout(flowLayout1);
    testID.setText("");
    testID.setLabel("For Test");
    testID.setToolTipText("Enter the code for a single test");
    testID.setDisplayField(testDescriptionField);

    // The subtype field is linked before the verifier is installed so that the ID check can take
    // the subtype into account.
    testID.setSubTypeField(subTypeField);

    testID.setOrientation(0);
    testID.setColumns(8);
    testID.setMandatoryDataEntry(true);
    testID.setCodeMustExist(true);
    testID.setVerifier();
    testID.addPropertyChangeListener("SELECTED_TEST", this);
    // Both property names are registered on each field, and propertyChange relays either one to
    // this panel's own listeners.
    testID.addPropertyChangeListener("SELECTED_TESTCODE", this);

    this.setBorder(BorderFactory.createEtchedBorder());
    testDescriptionField.setText("");
    testDescriptionField.setColumns(25);
    testDescriptionField.setEditable(false);
    testDescriptionField.setEnabled(false);

    // The subtype starts at "0", which is what verifyData passes to the lookup when the user
    // leaves it alone.
    subTypeField.setText("0");
    subTypeField.setVerifier();
    subTypeField.setColumns(8);
    subTypeField.addPropertyChangeListener("SELECTED_TEST", this);
    subTypeField.addPropertyChangeListener("SELECTED_TESTCODE", this);
    subTypeField.setDisplayField(testDescriptionField);

    this.add(testID, null);
    this.add(subTypeField);
    this.add(testDescriptionField);
  }

  public void initialise() {

  }

  public boolean verifyData() {
    // Now verify selection that the QBEFields give.
    Object window = SwingUtilities.getWindowAncestor(this);

    // The cast assumes the window ancestor is a Frame; a JDialog ancestor throws
    // ClassCastException, and with no ancestor parent is null.
    Frame parent = (Frame)window;

    if (!testID.verifySelf()) {
      Common.showMessage(parent, testID.getDialogTitle(), testID.getDialogMessage());
      return false;
    }

    // A stale currentTest is overwritten here, so after a failed lookup getSelectedTest returns
    // null rather than an earlier test.
    currentTest = Test.selectOne(testID.getText(), subTypeField.getText());
    if ( currentTest == null) {
      Common.showMessage(parent, "Invalid Test Code", "There is no test with ID " +
                         testID.getText() + " and sub-type " +
                         subTypeField.getText());
      return false;
    }

    return true;
  }

  public String getSelectedTestID() {
    return testID.getText();
  }

  public String getSelectedSubType() {
    return subTypeField.getText();
  }

  /**
   * Hiding the field does not change its text, so a hidden subtype still takes part in the lookup
   * in verifyData.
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


  public String getSelectedTestDescription() {
    return testDescriptionField.getText();
  }

  public void setTestID(String ID) {
    testID.setText(ID);
  }

  public void setSubType(String type) {
    subTypeField.setText(type);
  }

  public void setTestDescription(String desc) {
    testDescriptionField.setText(desc);
  }

  public Test getSelectedTest() {
    if (this.currentTest != null) {
      return this.currentTest;
    }
    else {
      return null;
    }
  }

  /**
   * This overload takes a FocusAdapter and does not register it, so listeners passed this way
   * never receive focus events.
   */
  public void addFocusListener(FocusAdapter listener) {
    System.out.println("TestSelectionPanel: adding Focus listener to panel.");
  }

  public void propertyChange(PropertyChangeEvent e) {
    /*This will get either a Test, or the name of
     * the item as a String (for the current list value)
     * or a TestHeader, for the throwaway method used by the specification
     */
    this.firePropertyChange(e.getPropertyName(), null, e.getNewValue());
    /*This checks what happened and then gets the current Test*/
    String propertyName = e.getPropertyName();
    // Only the two selection properties are acted on; anything else has already been forwarded
    // above unchanged.
    if (propertyName.equals("SELECTED_TEST") || propertyName.equals("SELECTED_TESTCODE") )  {
      Object o = e.getNewValue();

      // A null new value is not an instance of any type, so it matches no branch and is ignored.
      if (o instanceof Test) {
        // The selected test is only replaced when a Test arrives; a String or TestHeader leaves
        // the previous one in place.
        this.currentTest = (Test) e.getNewValue();
        //Only if this is not the resetting of the values.
        if ( this.currentTest != null ) {
          logger.trace("TestSelectionPanel got a new test...");
          // The event is re-fired under SELECTED_TEST even when it came in as SELECTED_TESTCODE,
          // so listeners see a Test under one name.
          this.firePropertyChange("SELECTED_TEST", null, o);
        }
      }
      else if ( o instanceof String ) {
        if ( o != null ) {
          logger.trace("TestSelectionPanel got a new String...");
          this.firePropertyChange("SELECTED_TESTCODE", null, o);
        }
      }
      else if ( o instanceof TestHeader ) {
        if ( o != null ) {
          logger.trace("TestSelectionPanel got a new TestHeader...");
          this.firePropertyChange("SELECTED_TESTCODE", null, o);
        }
      }
      else if ( o != null ) {
        logger.error("TestSelectionPanel got an unknown data type of " +
            o.getClass());
      }
    }
  }

  public void focusGained(FocusEvent e) {

  }

  public void focusLost(FocusEvent e) {

  }
}
