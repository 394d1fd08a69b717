/*
 * Provides an upper-cased text field for entering a test code, checked against the database when
 * focus leaves. The verifier looks the trimmed text up in TestHeader, remembers the last accepted
 * code in savedText, and fires a SELECTED_TESTCODE property change for each newly accepted code. A
 * right-click or Alt+F opens a lookup table of tests, filtered by the current text. The chosen
 * code is written into the field, and a cancelled lookup clears it.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestCodeLookupCollection;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;

public class TestIDTextField extends SettableCaseJTextField
{
    /**
     * Holds the last code the verifier accepted, so re-verifying unchanged text skips the query
     * and fires no second event.
     */
    private String savedText = "";
    private boolean isSelectedByDBMSLookup = false;

    /**
     * When true, blank input is rejected; otherwise a blank field passes.
     */
    protected boolean mustEnterData    = false;

    public TestIDTextField()
    {
        super();

        setColumns(6);
        setTextCase("UPPER");
        setDisabledTextColor(Color.BLACK);
        setForeground(Color.BLACK);
        setBackground(Color.cyan);

        // Runs the database check whenever focus tries to leave the field.
        setVerifier(new testIDVerifier());

        addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseClicked(MouseEvent e)
          {
            this_mouseClicked(e);
          }
        });

        addKeyListener(new KeyAdapter()
        {
          @Override
          public void keyTyped(KeyEvent evt)
          {

          }
          @Override
          public void keyPressed(KeyEvent evt)
          {
            int keyCode = evt.getKeyCode();

            if(evt.getKeyCode() == KeyEvent.VK_F10)
            {
            }
            else if(evt.getKeyCode() == KeyEvent.VK_F)
            {
              // Alt+F opens the test lookup
              if(evt.isAltDown())
              {
                // Consumed so later key handling does not act on the Alt+F keystroke.
                evt.consume();
                TestIDTextField.this.newLookup();
              }
            }
          }
        });

    }

    private class testIDVerifier extends PatchedInputVerifier
    {
        @Override
        public boolean verify(JComponent input) 
        {
            JTextField data = (JTextField)input;
            boolean isValid = false;
            TestHeader th;

            // Whitespace-only text counts as blank, so "   " is treated like "".
            if (data.getText().trim().length() == 0)
            {
              // Fills messageText and dialogTitle, which describe the failure.
              if(mustEnterData)
              {
                messageText  = "You must enter a test code.";
                dialogTitle  = "No Test Code Entered";
                isValid      = false;
              }
              else
              {
                isValid = true;
              }
            }
            else
            {
              // For example, after "CBC" was accepted, re-verifying "CBC " trims to "CBC" and
              // passes without a query.
              if(data.getText().trim().equals(savedText))
              {
                isValid = true;
              }
              else
              {
                // A null result means no test has this primary key.
                th = TestHeader.selectByPrimaryKey(data.getText().trim());
                if(th != null)
                {
                  savedText = data.getText().trim();
                  isValid  = true;

                  // The old value is null, so the event fires even if the same code is accepted
                  // again after savedText changed.
                  firePropertyChange("SELECTED_TESTCODE", null, th.getTestCode());
                }
                else
                {
                  messageText  = "You entered an invalid test code - please re-enter.";
                  dialogTitle  = "Incorrect Test Code Entered";

                  isValid      = false;
                }
              }
            }
            return isValid;
        }

    }

    private void this_mouseClicked(MouseEvent e)
    {
      // A read-only or disabled field never opens the lookup.
      if(!isEditable() || !isEnabled())
      {
        return;
      }

      if(SwingUtilities.isLeftMouseButton(e))
      {
        if(e.getClickCount() == 2)
        {
        }
      }

      if(SwingUtilities.isMiddleMouseButton(e))
      {
      }

      if(SwingUtilities.isRightMouseButton(e))
      {
        newLookup();
      }
    }

    private void newLookup()
    {
      String headerText = "";
      // The current text becomes the filter; a blank field loads only the active codes instead.
      String searchFilter = getText().trim();

      headerText    = "List of Tests";

      try
      {
        Frame     parent = null;
        Object             window    = null;
        TestCodeLookupCollection data = new TestCodeLookupCollection();
        data.setEditable(false);

        if(searchFilter.isEmpty())
        {
          data.loadActiveCodes();
        }
        else
        {
          data.selectDataForFilter(searchFilter);
        }

        // The lookup gets a parent only when the field sits inside a Frame; otherwise it has no
        // parent and no offset.
        window = SwingUtilities.getWindowAncestor(this);
        if(window instanceof Frame)
        {
          parent = (Frame)window;
        }

        DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);

        table.setData(data);
        if(parent != null)
        {
          // Offsets the lookup from its parent, e.g. a frame at (100, 200) puts the table at (150,
          // 250).
          table.setLocation(parent.getX() + 50, parent.getY() + 50);
        }
        table.setVisible(true);

        // The selection is read after setVisible returns, then the table is released.
        Object o = table.getSelectedRow();
        table.dispose();
        if (o != null)
        {
          Test currentTest = (Test)o;

          // savedText is not updated here, so the next verification still queries this code and
          // fires the event.
          setText(currentTest.getTestCode());
          isSelectedByDBMSLookup = true;
        }
        else
        {
          Test currentTest = null;
          // Closing the lookup without a selection empties the field.
          setText("");
        }
      }
      catch (Exception exe)
      {
        // Failures while loading or showing the lookup are only logged.
        TestIDField.logger.warn(": Exception running LookupTable code.", exe);
      }
    }

}
