/*
 * Validates a LongField against its lower and upper bounds, showing a warning dialog and failing
 * when the value lies outside them.
 */
package org.bratezo.util;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class LongIntegerVerifier extends PatchedInputVerifier
{
   @Override
   public boolean verify(JComponent input)
   {
      LongField data = (LongField) input;
      // getLongValue reparses and reformats the text on each call; blank or unparsable text, such
      // as a lone "-", yields null and is accepted.
      if(data.getLongValue() == null)
         return true;
      if(data.getLongValue() < data.getBase())
      {
         JOptionPane.showMessageDialog(
            JOptionPane.getRootFrame(),
            "Value " + data.getLongValue() + " less than minimum value of " + data.getBase() + " !",
            "Value Too Small", JOptionPane.WARNING_MESSAGE);
         return false;
      }
      if(data.getLongValue() > data.getBound())
      {
         JOptionPane.showMessageDialog(
            JOptionPane.getRootFrame(),
            "Maximum value of " + data.getBound() + " exceeded!",
            "Value Too Large", JOptionPane.WARNING_MESSAGE);
         return false;
      }
      return true;
   }
}
