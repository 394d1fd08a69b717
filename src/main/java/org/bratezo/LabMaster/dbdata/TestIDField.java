package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestCodeLookupCollection;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/**
 * A field for entering a test code, which can be checked against the database
 * and keeps an attached sub type field or combo in step. A right mouse click
 * or Alt+F opens a lookup table of the tests.
 */

public class TestIDField extends basicField {

  protected static Logger logger = Logger.getLogger(TestIDField.class.getName());

  protected SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
  protected String fieldName = "";
  private String subType = "";
  private String savedText = ""; // saves last entered test id
  private boolean isSelectedByDBMSLookup = false;
  protected basicField displayField = null;
  protected TestSubTypeField subTypeField = null;
  protected TestSubTypeCombo subTypeCombo = null;
  private boolean codeMustExist = false;
  private Test currentTest = null;

  public TestIDField() {

    // The sub type field is still null here, so only the text field is set.
    this.setText("");
    this.setToolTipText("Enter Test ID Code");
    this.setLabel("Test Code");

    x.setColumns(6);

    x.setDisabledTextColor(Color.BLACK);
    x.setForeground(Color.BLACK);
    x.setBackground(Color.cyan);

    // attach default mouse events
    x.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });

    x.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        testKeyTyped(evt);
      }

      public void keyPressed(KeyEvent evt) {
        testKeyPressed(evt);
      }
    });

    this.setDataField(x);
  }

  private void testKeyTyped(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_F5) {
    }

    if (evt.getKeyCode() == KeyEvent.VK_F10) {
    }

  }

  private void testKeyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_F5) {
    }

    if (evt.getKeyCode() == KeyEvent.VK_F10) {
    }

    // Shortcut for the lookup table...
    if ((evt.getKeyCode() == KeyEvent.VK_F) && (evt.isAltDown())
        && (evt.getKeyCode() != KeyEvent.VK_F10)) {
      evt.consume();
      this.newLookup();
    }

  }

  public void setDisplayField(basicField field) {
    displayField = field;
  }

  public void setSubTypeField(TestSubTypeField f) {
    subTypeField = f;
  }

  public void setSubTypeCombo(TestSubTypeCombo f) {
    subTypeCombo = f;
  }

  /**
   * Call this to attach a special input verifier to this field that checks the
   * test code against the database.
   */
  public void setVerifier() {
    x.setVerifier(new testIDVerifier());
  }

  public void setVerifier(InputVerifier v) {
    x.setInputVerifier(v);
  }

  public void setText(String t) {
    // Every text change is passed to the sub type field so it stays tied to the current test code.
    x.setText(t);
    if (subTypeField != null) {
      subTypeField.setTestID(t);
    }
  }

  public void requestFocus() {
    x.requestFocusInWindow();
  }

  public void setEditable(boolean isEditable) {
    x.setEditable(isEditable);
    x.setEnabled(isEditable);
  }

  public String getName() {
    return fieldName;
  }

  public String getSubType() {
    return subType;
  }

  public boolean isDBMSLookup() {
    return isSelectedByDBMSLookup;
  }

  /**
   * Called by the code that sets the value of the data item to reset it once
   * the original item is reset.
   */
  public void clearField() {
    x.setText("");
    savedText = "";
    currentTest = null;
    if (displayField != null) {
      displayField.clearField();
    }

  }

  public void setCodeMustExist(boolean val) {
    this.codeMustExist = val;
  }

  /**
   * This method verifies the current state of the contained fields - eliminates
   * the need for each parent windows to implement the verify methods for every
   * field - simply implement in the overall verify for the form using the
   * verifySelf methods for the contained fields.
   *
   * @return boolean Return value indicates the validity of the represented
   *         field.
   */
  public boolean verifySelf() {
    // Assumes a verifier has been attached through setVerifier; with none set this call throws.
    return x.getInputVerifier().verify(x);
  }

  // ===================================================================
  class testIDVerifier extends PatchedInputVerifier {

    /**
     * This is called before focus is moved away from the field, so allows processing
     * to determine the validity of the entered data before controller is able to move
     * away from this field.
     */
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      boolean isValid = false;

      if (data.getText().trim().length() == 0) {
        // no data entered

        if (TestIDField.this.mustEnterData) {
          messageText = "You must enter a test code.";
          dialogTitle = "No Test Code Entered";
          TestIDField.this.setDialogTitle(dialogTitle);
          TestIDField.this.setDialogMessage(messageText);
          isValid = false;
        }
        else {
          isValid = true;
        }
      }
      else {

        // check if text is same as saved text -
        // - no need to change current data
        if (data.getText().trim().equals(savedText)) {
          // A repeat of the last accepted code skips the database query and leaves the sub type
          // field and combo as they are.
          isValid = true;
        }
        else {

          // allow *ALL* to be entered.
          if (data.getText().trim().equalsIgnoreCase("*ALL*")) {
            fieldName = "All tests in database";
            if (displayField != null) {
              displayField.setText(fieldName);
            }
            // The sub type field is given the literal *ALL* text, so it can widen to every sub
            // type.
            if (subTypeField != null) {
              subTypeField.setTestID(data.getText().trim());
            }

            return true;
          }

          // otherwise get the value

          TestHeader th = TestHeader.selectByPrimaryKey(data.getText().trim());

          if (th != null) {
            fieldName = th.getDescription();
            savedText = data.getText().trim();
            if (displayField != null) {
              displayField.setText(th.getDescription());
            }
            // update the test sub type...
            if (subTypeField != null) {
              subTypeField.setTestID(th.getTestCode());
              // A code chosen here is a specific test, so any wildcard state on a QBE sub type
              // field is turned off.
              if (subTypeField instanceof QBETestSubTypeField) {
                ((QBETestSubTypeField) subTypeField).setTestWildCardSelected(false);
              }
            }

            // update the combo that selects from the full codeset
            // for the idcode currently selected...
            if (subTypeCombo != null) {
              // need to retrieve the lookups data and update the combo...
              ArrayList<String> subTypeSet = Test.selectSubTypesForTestCode(th.getTestCode());
              // setSubTypesForTest may replace the combo's inner JComboBox, so the combo is
              // enabled after the list is loaded.
              subTypeCombo.setSubTypesForTest(subTypeSet);
              // make sure it is enabled!
              subTypeCombo.setEnabled(true);
            } // if there is a testsubtype combo to update

            isValid = true;
            // Listeners get the code from the database row rather than the typed text.
            TestIDField.this.firePropertyChange("SELECTED_TESTCODE", null, th.getTestCode());
          }
          else {
            fieldName = "Unknown test code!!";
            if (displayField != null) {
              displayField.setText(fieldName);
            }

            // if invalid code entered and not blank - then code
            // was entered and it does not exist. Give error.

            messageText = "You entered an invalid test code - please re-enter.";
            dialogTitle = "Incorrect Test Code Entered";
            TestIDField.this.setDialogTitle(dialogTitle);
            TestIDField.this.setDialogMessage(messageText);
            isValid = false;
          }
        }

      }
      return isValid;
    }
  }

  void this_mouseClicked(MouseEvent e) {
    // Clicks do nothing while the field is read-only or disabled.
    if (!x.isEditable() || !x.isEnabled()) return;
    if (SwingUtilities.isLeftMouseButton(e)) {
    }
    if (SwingUtilities.isMiddleMouseButton(e)) {
    }
    if (SwingUtilities.isRightMouseButton(e)) {
      newLookup();
    }
  }

  private void newLookup() {
    String headerText = "";
    // The current text becomes the filter; empty loads the active codes, otherwise the filtered
    // set.
    String searchFilter = x.getText().trim();
    headerText = "List of Tests";
    try {
      /*
       * Find the parent Frame of this field.
       */
      Frame parent = null;
      TestCodeLookupCollection data = new TestCodeLookupCollection();
      // The lookup data is only read for selection, so it is marked not editable before loading.
      data.setEditable(false);

      if (searchFilter.isEmpty()) {
        data.loadActiveCodes();
      }
      else {
        data.selectDataForFilter(searchFilter);
      }

      Object window = SwingUtilities.getWindowAncestor(this);
      if (window instanceof Frame) {
        parent = (Frame) window;
      }

      /*
       * Create a DBMS Lookup table for the parent frame, with the
       * header text we just created, make modal = true.
       */
      DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);

      /*
       * Assign data set to the generic lookup table and set location
       */

      table.setData(data);
      if (parent != null) {
        /*
         * Get the location of the parent and move the lookup table to 50 pixels
         * down and right of it
         */
        table.setLocation(parent.getX() + 50, parent.getY() + 50);
      }

      /*
       * Use setVisible to show the lookup table.
       */
      table.setVisible(true);

      /*
       * This point is reached after the dialog is closed. Get the values
       * selected from the data set (if any).
       */
      Object o = table.getSelectedRow();

      // Need to dispose of the table first...
      table.dispose();

      if (o != null) {
        // Rows come from TestCodeLookupCollection and are cast to Test, which carries both code
        // and sub type.
        currentTest = (Test) o;
        super.setText(currentTest.getTestCode());
        // subType is set only when a row is chosen here; typed codes accepted by the verifier
        // leave it unchanged.
        subType = currentTest.getSubType();
        fieldName = currentTest.getDescription();

        if (displayField != null) {
          displayField.setText(currentTest.getDescription());
        }
        if (subTypeField != null) {
          subTypeField.setTestID(currentTest.getTestCode());
          subTypeField.setText(currentTest.getSubType());
          // Marks the sub type as chosen by the lookup, so the sub type field can tell it apart
          // from typed input.
          subTypeField.setSelectedByLookup(true);
        }
        isSelectedByDBMSLookup = true;
      }
      else {
        // indicate nothing was selected.
        // set the text box to blank, the super class field to blank and that is it.
        currentTest = null;
        // Cancelling clears the code, but the sub type field and subType keep their previous
        // values.
        super.setText("");
        if (displayField != null) {
          displayField.setText("");
        }
      }
    }
    catch (Exception exe) {
      logger.warn(": Exception running LookupTable code.", exe);
    }
  }

}
