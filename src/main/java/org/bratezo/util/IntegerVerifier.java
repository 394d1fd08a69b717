package org.bratezo.util;

import javax.swing.JComponent;

/**
 * Checks an IntegerField against its base and bound. Empty text is accepted, so it does not block
 * focus from moving.
 */
public class IntegerVerifier extends PatchedInputVerifier
{
  public IntegerVerifier()
  {
    super();
  }

  public boolean verify(JComponent input)
  {
    IntegerField data = (IntegerField) input;
    // This reparses the text first. Empty or unparseable text gives null and passes.
    Integer value = data.getIntegerValue();
    if (value == null)
      return true;
    // The base is enforced only here, because the document checks only the upper bound while
    // typing.
    if (value < data.getBase())
    {
      messageText = "Value " + value + " less than minimum value of " + data.getBase() + " !";
      dialogTitle = "Value Too Small";
      return false;
    }
    if (value > data.getBound())
    {
      messageText = "Value " + value + " greater than maximum value of " + data.getBound();
      dialogTitle = "Value Too Large";
      return false;
    }
    return true;
  }
}
