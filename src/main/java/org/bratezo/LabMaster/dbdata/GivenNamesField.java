/*
 * Provides a labelled upper-case text field for a child's given names, wrapped in a basicField,
 * with a verifier that rejects blank text. setVerifier() hands that verifier to basicField, while
 * setVerifier(InputVerifier) puts the given one directly on the text field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class GivenNamesField extends basicField
{
   SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

   public GivenNamesField()
   {
      super();
      setOrientation(1);
      setText("");
      setToolTipText("Enter child's given names");
      setLabel("Given Name(s)");
      x.setColumns(15);
      x.setDisabledTextColor(Color.BLACK);
      x.setBackground(Color.WHITE);
      this.setDataField(x);
   }

   public void setEditable(boolean isEditable)
   {
      x.setEditable(isEditable);
      return;
   }

   public void setVerifier()
   {
      super.setVerifier(new givenNamesVerifier());
   }

   public void setVerifier(InputVerifier v)
   {
      x.setInputVerifier(v);
      return;
   }

   public void setText(String t)
   {
      x.setText(t);
      return;
   }

   /**
    * Passes its failure text to PatchedInputVerifier through setDialogTitle and setDialogMessage
    * rather than showing a dialog itself.
    */
   class givenNamesVerifier extends PatchedInputVerifier
   {

      public boolean verify(JComponent input)
      {
         JTextField data = (JTextField) input;
         // Text that is blank after trimming fails; any other text passes.
         if (data.getText().trim().length() == 0)
         {
            messageText = "Given name(s) must be entered.";
            dialogTitle = "Blank Data Field";
            setDialogTitle(dialogTitle);
            setDialogMessage(messageText);
            return false;
         }
         return true;
      }
   }   
}
