/*
 * Provides a labelled upper-case text field for a father's family name, wrapped in a basicField.
 * setVerifier hands basicField an inner verifier that rejects a blank name; on failure
 * shouldYieldFocus shows a warning dialog and keeps focus in the field.
 */
package org.bratezo.LabMaster.dbdata;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

@SuppressWarnings("deprecation")
public class FatherSurnameField extends basicField
{

   SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

   public FatherSurnameField()
   {
      super();
      setOrientation(1);
      setText("");
      setToolTipText("Enter father's family name if known");
      setLabel("Father's Family Name");
      x.setColumns(15);
      this.setDataField(x);
   }

   public void setVerifier()
   {
      super.setVerifier(new motherSurnameVerifier());
      return;
   }

   public void setText(String text)
   {

      x.setText(text);
   }

   class motherSurnameVerifier extends InputVerifier
   {
      private String dialogTitle = "";
      private String dialogText = "";
      private boolean showErrorDialog = true;

      @SuppressWarnings("deprecation")
      public boolean shouldYieldFocus(JComponent input)
      {
         // A pass yields focus at once; a fail shows the stored message first, when
         // showErrorDialog is set.
         if (verify(input))
         {
            return true;
         } else
         {
            if (showErrorDialog)
            {
               // Detaching the verifier while the dialog is up stops the dialog's own focus change
               // from running this check again; it is reattached right after.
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
         // Whitespace alone counts as blank because the text is trimmed first.
         if (data.getText().trim().length() == 0)
         {
            dialogText = "Father's family name must be entered.";
            dialogTitle = "Blank Family Name Field";
            return (false);
         }
         return (true);
      }
   }
}
