/*
 * Rejects a DecimalField whose parsed value lies below its base or above its bound, and leaves the
 * inherited messageText and dialogTitle set for that failure.
 */
package org.bratezo.util;

import javax.swing.JComponent;

public class DecimalVerifier extends PatchedInputVerifier
{

  public DecimalVerifier()
  {
    super();
  }

  public boolean verify (JComponent input)
  {
    // Works only on DecimalField inputs.
    DecimalField data = (DecimalField) input;

    data.parse();

    Double value = data.getDoubleValue();

    // Empty or unreadable text parses to null and passes.
    if (value != null)
    {
      if (value < data.getBase())
      {
        messageText = "Value " + value.doubleValue() + " less than minimum value of " + data.getBase() +
                     " !";
        dialogTitle = "Value Too Small";

        return false;

      }

      if (value > data.getBound())
      {
        messageText = "Value " + value.doubleValue() +
                     " greater than maximum value of " +
                     data.getBound();

        dialogTitle = "Value Too Large";

        return false;

      }

    }

    return true; // valid!
  }

}
