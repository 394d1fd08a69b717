/*
 * Provides a labelled upper-case text field for a father's given names, wrapped in a basicField.
 * setVerifier hands basicField an inner verifier that rejects a blank entry, showing a warning
 * dialog and keeping focus in the field.
 */
package org.bratezo.LabMaster.dbdata;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class FatherGivenNamesField extends basicField
{
   SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

   public FatherGivenNamesField()
   {
      super();
      setOrientation(1);
      setText("");
      setToolTipText("Enter father's given names");
      setLabel("Father Given Name(s)");
      x.setColumns(15);
      this.setDataField(x);
   }

   public void setText(String t)
   {
      x.setText(t);
      return;
   }

   public void setVerifier()
   {
      super.setVerifier(new motherVerifier());
   }

   class motherVerifier extends InputVerifier
   {
      private String dialogTitle = "";
      private String dialogText = "";
      private boolean showErrorDialog = true;

      /**
       * Runs verify and, on failure, shows the stored title and text in a warning dialog before
       * refusing focus.
       */
      public boolean shouldYieldFocus(JComponent input)
      {
         if (verify(input))
         {
            return true;
         } else
         {
            if (showErrorDialog)
            {
               // The verifier is removed while the dialog is open and put back afterwards, so the
               // focus change the dialog causes does not run this check again.
               input.setInputVerifier(null);
               JOptionPane.showMessageDialog(null, dialogText, dialogTitle,
                     JOptionPane.WARNING_MESSAGE);
               input.setInputVerifier(this);
            }
            return false;
         }
      }

      public boolean verify(JComponent input)
      {
         JTextField data = (JTextField) input;
         // Only text that is blank after trimming fails; anything else passes.
         if (data.getText().trim().length() == 0)
         {
            dialogText = "Father's given names must be entered.";
            dialogTitle = "Blank Data Field";
            return (false);
         }
         return (true);
      }
   }
}
