package org.bratezo.util;

import java.awt.Toolkit;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts an insert only when the whole resulting text parses with its format; a
 * lone sign or decimal point is let through so a number can be typed from its start.
 */
public class FormattedDocument extends PlainDocument
{
  private Format format;

  public FormattedDocument(Format f)
  {
    format = f;
  }

  public Format getFormat()
  {
    return format;
  }

  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
  {
    if (str == null)
      return;
    String currentText = getText(0, getLength());
    // The whole text the insert would produce is checked, not just the inserted piece, so typing
    // in the middle of a number is judged by the result.
    String proposedResult = currentText.substring(0, offs) + str + currentText.substring(offs);
    String trimmed = proposedResult.trim();
    // These partial entries cannot parse on their own but must be allowed, so a negative or
    // fractional number can be typed from its first character.
    if (trimmed.isEmpty() || trimmed.equals("-") || trimmed.equals(".") || trimmed.equals("-."))
    {
      super.insertString(offs, str, a);
      return;
    }
    ParsePosition position = new ParsePosition(0);
    Object parsed = format.parseObject(trimmed, position);
    // A parse that stops early is rejected, so trailing text cannot slip in; "12a" stops at index
    // 2 of 3.
    if (parsed == null || position.getIndex() != trimmed.length())
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    super.insertString(offs, str, a);
  }
}
