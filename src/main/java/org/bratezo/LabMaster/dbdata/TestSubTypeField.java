/*
 * Provides a Swing input field for a test sub-type code that belongs to a test code set through
 * setTestID. Once setVerifier() installs testSubTypeVerifier, leaving the field checks the pair
 * against the database with Test.selectOne. On a match it fires a SELECTED_TEST property change
 * carrying the Test and shows the description in an optional display field. A right click instead
 * opens a lookup table of the current test's sub-types and copies the chosen row back into the
 * field. savedText remembers the last sub-type that passed the database check, and setTestID
 * clears it whenever the test code changes.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.util.LookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class TestSubTypeField extends basicField
{
  static private Logger logger = Logger.getLogger(TestSubTypeField.class.getName());

  /**
   * Editing component handed to setDataField; the verifier, the lookup and the setters all read or
   * write its text.
   */
  protected SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
  private String testID = "";
  private String fieldName = "";
  /**
   * Last sub-type accepted by the database check; verify returns true at once while the text still
   * equals it.
   */
  private String savedText = "";
  /**
   * Set true once a row is chosen in the lookup table; verify never resets it, only
   * setSelectedByLookup does.
   */
  private boolean isSelectedByDBMSLookup = false;
  /**
   * Written into an empty field by verify when useDefaultValue is true, and by setDefaultValue().
   */
  private String defaultValue = "0";
  private boolean useDefaultValue = true;
  /**
   * Optional partner field that receives the test description, the wildcard notice or the error
   * text; every write to it is guarded by a null check.
   */
  protected basicField displayField = null;
  
  public TestSubTypeField()
  {
    setText("");
    setToolTipText("Enter Test Sub-Type");
    setLabel("S/Type");
    x.setColumns(2);
    x.setBackground(Color.cyan);
    // Routes clicks to this_mouseClicked, where a right click opens the sub-type lookup.
    x.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        this_mouseClicked(e);
      }
    });
    setDataField(x);
  }

  public void setDefaultValue()
  {
    x.setText(defaultValue);
  }
  
  public void setDisplayField(basicField field)
  {
    displayField = field;
  }
  
  public void setVerifier()
  {
    x.setVerifier(new testSubTypeVerifier());
  }

  public void setVerifier(InputVerifier v)
  {
    x.setInputVerifier(v);
  }

  public void setText(String t)
  {
    x.setText(t);
  }

  public void setTestID(String id)
  {
    // A new test code clears savedText, so a sub-type accepted under test A is checked again under
    // test B rather than passing as unchanged.
    if (!this.testID.equals(id))
      savedText = "";
    this.testID = id;
  }

  public void setSelectedByLookup(boolean isLookup)
  {
    this.isSelectedByDBMSLookup = isLookup;
  }

  public void setDefaultValue(String val)
  {
    this.defaultValue = val;
  }

  public void setUseDefaultValue(boolean useDefault)
  {
    this.useDefaultValue = useDefault;
  }

  public void setEditable(boolean isEditable)
  {
    x.setEditable(isEditable);
  }

  /**
   * Returns fieldName, which holds the matched test description or the error text after a failed
   * check; it is empty until verify or lookup sets it.
   */
  public String getName()
  {
    return fieldName;
  }

  public String getTestID()
  {
    return testID;
  }

  public boolean isDBMSLookup()
  {
    return this.isSelectedByDBMSLookup;
  }

  class testSubTypeVerifier extends PatchedInputVerifier
  {
    public testSubTypeVerifier()
    {
    }

    /**
     * Checks run in order: empty input, unchanged input, wildcard sub-type, wildcard test code,
     * then the database lookup; the first check that applies decides the result.
     */
    public boolean verify(JComponent input)
    {
      JTextField data = (JTextField) input;
      if (data.getText().trim().length() == 0)
      {
        if (useDefaultValue)
        {
          // Goes through the outer setText, which writes the same text component this verifier is
          // checking.
          TestSubTypeField.this.setText(defaultValue);
          return true;
        }
        else
        {
          messageText = "You must enter a sub-type.";
          dialogTitle = "No Sub-Type Entered";
          TestSubTypeField.this.setDialogTitle(dialogTitle);
          TestSubTypeField.this.setDialogMessage(messageText);
          return false;
        }
      }
      else
      {
        if (data.getText().trim().equals(savedText))
        {
          // Represents no change in contents
          return true;
        }
        // A sub-type of *ALL* is accepted without a database call; this check is case-insensitive.
        if (data.getText().trim().equalsIgnoreCase("*ALL*"))
        {
          if (displayField != null)
            displayField.setText("Wild card selection");
          return true;
        }
        // A wildcard test code accepts any non-empty sub-type, for example test *ALL* with
        // sub-type 7, again without querying.
        if (testID.trim().equalsIgnoreCase("*ALL*"))
        {
          if (displayField != null)
            displayField.setText("Wild card selection");
          return true;
        }
        else
        {
          Test t = Test.selectOne(testID.trim(), data.getText().trim());
          if (t != null)
          {
            // The old value is null, so the event is delivered even when the same Test is selected
            // twice.
            TestSubTypeField.this.firePropertyChange("SELECTED_TEST", null, t);
            fieldName = t.getDescription();
            if (displayField != null)
              displayField.setText(fieldName);
            // savedText changes only here, after a successful match, so a failed entry is checked
            // again on the next verify.
            savedText = data.getText().trim();
            return true;
          }
          else
          {
            fieldName = "Unknown test code or sub-type!!";
            messageText =
                "You entered an invalid test code of '" + testID.trim() + "'"
                    + " or sub-type of '" + data.getText().trim()
                    + "' - please re-enter.";
            dialogTitle = "Incorrect Test Code or Sub-Type Entered";
          }
          // The title and message are passed to the outer field, and the verifier returns false.
          TestSubTypeField.this.setDialogTitle(dialogTitle);
          TestSubTypeField.this.setDialogMessage(messageText);
          if (displayField != null)
            displayField.setText(fieldName);
          return false;
        }
      }
    }
  }

  void this_mouseClicked(MouseEvent e)
  {
    // Read-only or disabled fields ignore every click, so no lookup can change their value.
    if (!x.isEditable() || !x.isEnabled())
    {
      return;
    }

    if (SwingUtilities.isLeftMouseButton(e))
    {
      if (e.getClickCount() == 2)
      {
      }
    }

    if (SwingUtilities.isMiddleMouseButton(e))
    {
    }

    if (SwingUtilities.isRightMouseButton(e))
    {
      // A right click opens the lookup; the left and middle button branches above take no action.
      lookup();
    }
  }

  private void lookup()
  {
    String headerText = "";
    String sql = "";
    String[] labels = { "" };

    Connection conn = Common.getConnection();

    try
    {
      // Without an open connection the lookup is skipped, and an SQLException from isClosed is
      // logged and also ends it.
      if (conn == null || conn.isClosed())
      {
        // No can do - no connection to db!
        logger.warn("Can't pass valid SQL Connection!!");
        return;
      }
    }
    catch (SQLException sqle)
    {
      logger.error(sqle);
      return;
    }

    // A test code is required because the lookup query filters on it.
    if (testID.trim().equalsIgnoreCase(""))
    {
      JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
          "You must enter a test code before selecting a sub-type."
          , "No Test Code Selected", JOptionPane.WARNING_MESSAGE);
          
      return;
    }
    
    headerText = "List of Sub-Types for Test " + testID.trim();

    // Quotes in the test code are doubled so they stay inside the SQL literal
    sql = "select test_id, sub_type, t_name"
        + " from test "
        + " where test_id = '" + testID.trim().replace("'", "''") + "'"
        + " order by test_id, sub_type";
        
    // Header labels line up with the three selected columns: test_id, sub_type and t_name.
    labels = new String[]
    {
       "Test Code",
       "S/Type", 
       "Test Description"
    };
    
    try
    {
      LookupTable groupList = new LookupTable(null, headerText, true,
          conn,
          sql, labels);

      groupList.setVisible(true);
      // Read after setVisible returns; v is null when no row was chosen, otherwise elements 0 to 2
      // follow the select column order.
      Vector v = groupList.getSelectedRow();
      groupList.dispose();
      if (v != null)
      {
        // Populate field attributes from DB
        testID = ((String) v.elementAt(0)).trim();
        // savedText is not updated here, so the next verify checks the chosen sub-type against the
        // database.
        x.setText(((String) v.elementAt(1)).trim());
        fieldName = ((String) v.elementAt(2)).trim();
        
        // Get the full test object
        Test t = new Test();
        // The full Test is loaded again, and the event fires only if that select succeeds.
        if (t.select(testID, x.getText()))
        {
          // Notify any listeners
          firePropertyChange("SELECTED_TEST", null, t);
        }
        // The flag is set whenever a row was chosen, even when the Test select above fails.
        isSelectedByDBMSLookup = true;
      }
    }
    catch (Exception exe)
    {
      // Any failure, including the casts of the row elements, is logged, and the field keeps
      // whatever it had already been given.
      logger.error("Exception running TableInfo code.");
      logger.error(exe);
    }
  }
}
