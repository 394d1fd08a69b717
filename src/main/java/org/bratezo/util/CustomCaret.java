package org.bratezo.util;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

/**
 * Caret that stays shown, together with its selection, after its field loses focus, so the
 * position in the field can still be seen while working elsewhere on the form.
 */
public class CustomCaret extends DefaultCaret
{
  public void focusLost(FocusEvent e)
  {
    super.focusLost(e);
    setVisible(true);
    setSelectionVisible(true);
  }
}
