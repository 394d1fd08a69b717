package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.LabMaster.dbms.TestHeaderCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/**
 * A field for entering a test code, which can be checked against the test
 * headers in the database. A right mouse click or Alt+F opens a lookup table
 * of the tests.
 */

public class TestHeaderField extends basicField {

  protected static Logger logger = 
         Logger.getLogger(TestHeaderField.class.getName());
         
  /**
   * The field is created with "UPPER" case, so typed codes are handled in that case before any
   * lookup or comparison.
   */
  protected SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
  protected String fieldName = "";
  private String savedText = ""; // saves last entered test Code
  private boolean isSelectedByDBMSLookup = false;
  protected basicField displayField = null;
  private boolean codeMustExist = false;
  private TestHeader currentTest = null;

  public TestHeaderField() {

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

  /**
   * Call this to attach a special input verifier to this field that checks
   * the test code against the database.
   */
  public void setVerifier() {
    x.setVerifier(new testIDVerifier());
  }

  public void setVerifier(InputVerifier v) {
    x.setInputVerifier(v);
  }

  public void setText(String t) {
    x.setText(t);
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

  public boolean isDBMSLookup() {
    return isSelectedByDBMSLookup;
  }

  /**
   * Called by the code that sets the value of the data item to reset it once
   * the original item is reset.
   */
  public void clearField() {
    x.setText("");
    currentTest = null;
    savedText = "";
    isSelectedByDBMSLookup = false;
    if (displayField != null) {
      displayField.clearField();
    }

  }

  /** The test chosen by the last lookup, or null. */
  public TestHeader getSelectedTestHeader() { return currentTest; }

  public void setCodeMustExist(boolean val) {
    this.codeMustExist = val;
  }

  /**
   * This method verifies the current state of the contained fields - eliminates
   * the need for each parent windows to implement the verify methods for every
   * field - simply implement in the overall verify for the form using the
   * verifySelf methods for the contained fields.
   * 
   * @return boolean Return value indicates the validity of the represented field.
   */
  public boolean verifySelf() {
    // Assumes an input verifier has already been attached through setVerifier; with none set,
    // getInputVerifier returns null and this call throws.
    return x.getInputVerifier().verify(x);
  }

  // ===================================================================
  class testIDVerifier extends PatchedInputVerifier {
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      boolean isValid = false;

      if (currentTest != null && !data.getText().trim().equals(currentTest.getTestCode())) {
        currentTest = null;
        isSelectedByDBMSLookup = false;
      }

      // Text is trimmed first, so a field holding only spaces counts as empty.
      if (data.getText().trim().length() == 0) {
        // no data entered

        if (TestHeaderField.this.mustEnterData) {
          messageText = "You must enter a test code.";
          dialogTitle = "No Test Code Entered";
          TestHeaderField.this.setDialogTitle(dialogTitle);
          TestHeaderField.this.setDialogMessage(messageText);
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
          isValid = true;
        }
        else {

          // allow *ALL* to be entered.
          if (data.getText().trim().equalsIgnoreCase("*ALL*")) {
            fieldName = "All tests in database";
            if (displayField != null) {
              displayField.setText(fieldName);
            }
            return true;
          }
          
          // otherwise get the value

          TestHeader th = TestHeader.selectByPrimaryKey(data.getText().trim());

          if (th != null) {
            fieldName = th.getDescription();
            // savedText changes only when a code is found, so an unknown code is looked up again
            // each time focus tries to leave.
            savedText = data.getText().trim();
            if (displayField != null) {
              displayField.setText(th.getDescription());
            }
            isValid = true;
            // The old value is given as null, so listeners are notified on every accepted lookup
            // even when the code is unchanged in value.
            TestHeaderField.this.firePropertyChange("SELECTED_TESTCODE", null, th.getTestCode());
          }
          else {
            // fieldName becomes this message and is what getName returns until a valid code or a
            // lookup selection replaces it.
            fieldName = "Unknown test code!!";
            if (displayField != null) {
              displayField.setText(fieldName);
            }

            // if invalid code entered and not blank - then code
            // was entered and it does not exist. Give error.

            messageText = "You entered an invalid test code - please re-enter.";
            dialogTitle = "Incorrect Test Code Entered";
            TestHeaderField.this.setDialogTitle(dialogTitle);
            TestHeaderField.this.setDialogMessage(messageText);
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
    // The current text becomes the filter, so an empty field lists the active codes and a partial
    // entry narrows the list.
    String searchFilter = x.getText().trim();
    headerText = "List of Tests";
    try {
      /*
       * Find the parent Frame of this field.
       */
      Frame parent = null;
      TestHeaderCollection data = new TestHeaderCollection();

      if (searchFilter.isEmpty())
        data.loadActiveCodes();
      else
        data.selectDataForFilter(searchFilter);

      // The lookup is given a Frame owner only when the field sits inside one; in a dialog or
      // without a window the owner stays null and no offset is applied.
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
        // The lookup rows are TestHeader objects loaded by TestHeaderCollection, so the cast
        // matches that source.
        currentTest = (TestHeader) o;
        // The text is set through the superclass, not the local setText, and savedText is left as
        // it was.
        super.setText(currentTest.getTestCode());
        fieldName = currentTest.getDescription();

        if (displayField != null) {
          displayField.setText(currentTest.getDescription());
        }
        isSelectedByDBMSLookup = true;
      }
      else {
        // indicate nothing was selected.
        // set the text box to blank, the super class field to blank and that is it.
        currentTest = null;
        isSelectedByDBMSLookup = false;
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
