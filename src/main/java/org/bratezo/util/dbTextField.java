package org.bratezo.util;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

/**
 * Base of the database data entry fields. In query-by-example (QBE) mode the field may hold a
 * comparison operator in front of its value, which the verifiers then skip.
 */
public class dbTextField extends JTextField
{
  /**
   * Starts false, so a new field holds plain values only; setQBEMode(true) lets it take a leading
   * comparison operator.
   */
  private boolean QBEMode = false;

  public dbTextField()
  {
    super();
  }

  public dbTextField(int columns)
  {
    super(columns);
  }

  public void setQBEMode(boolean newQBEMode)
  {
    QBEMode = newQBEMode;
  }

  public boolean isQBEMode()
  {
    return QBEMode;
  }

  public void setVerifier(InputVerifier verifier)
  {
    setInputVerifier(verifier);
  }
}
