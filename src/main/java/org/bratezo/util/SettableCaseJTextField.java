package org.bratezo.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field whose document forces inserted text to upper or lower case according to textCase; any
 * other case value leaves input unchanged.
 */
public class SettableCaseJTextField extends dbTextField implements Serializable {
  private String textCase;

  /**
   * The default case for text is mixed
   */
  public SettableCaseJTextField() {
    super(12);
    try {
      // The case must be set before any text is inserted, since the document reads getTextCase on
      // every insert and would fail on a null value.
      jbInit("MIXED");
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Create a default SettableCaseJTextField with the given case for the default field of 12 columns
   *
   * @param s String to set case.  Valid values are: UPPER|LOWER|MIXED
   */
  public SettableCaseJTextField(String s) {
    super(12);
    try {
      jbInit(s);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Clicks reach processMouseClick only while the field is both editable and enabled.
   */
  void this_mouseClicked(MouseEvent e) {
    if (isEditable() && isEnabled()) {
      processMouseClick(e);
    }
  }

  /**
   * Override this to deal with mouse clicks on the text field - default is to do nothing
   *
   */
  public void processMouseClick(MouseEvent me) {
    // IT DOES NOTHING.
  }

  /**
   * Override if required - called when key is typed - default code does nothing
   * @param evt
   */
  public void processKeyTyped(KeyEvent evt) {
  }

  /**
   * Override this to deal with a key pressed event - by default it does nothing.
   *
   */
  public void processKeyPressed(KeyEvent evt) {
  }

  /**
   * Wires mouse and key events to the overridable hooks so subclasses need not register their own
   * listeners.
   */
  private void jbInit(String CaseControl) throws Exception {
    this.setTextCase(CaseControl);
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    this.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        // any specific processing for field
        processKeyTyped(evt);
      }

      public void keyPressed(KeyEvent evt) {
        processKeyPressed(evt);
      }
    });
  }

  /**
   * Conversion happens on insert only, so changing the case later does not alter text already in
   * the document.
   */
  protected class SettableCaseDocument extends PlainDocument {
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      // A null insert is ignored rather than passed on to the base document.
      if (str == null) {
        return;
      }
      // Matching ignores case, so "upper" and "Upper" both select upper case; a null textCase
      // throws here.
      if (getTextCase().equalsIgnoreCase("UPPER")) {
        super.insertString(offs, new String(str.toUpperCase()), a);
      }
      else if (getTextCase().equalsIgnoreCase("LOWER")) {
        super.insertString(offs, new String(str.toLowerCase()), a);
      }
      else {
        super.insertString(offs, str, a);}
    }
  }

  /**
   * Called by the JTextComponent constructor, so every instance of this field gets the
   * case-converting document.
   */
  protected Document createDefaultModel() {
    return new SettableCaseDocument();
  }

  /**
   * WriteObject defines the mapping of properties for this object when serialization occurs. This one defaults to the normal mechanism.
   *
   */
  void writeObject(ObjectOutputStream oos) throws IOException {
    oos.defaultWriteObject();
  }

  /**
   * ReadObject defines the retrieval of an object that is being deserialized.
   *
   * @param ois An ObjectInputStream being read.
   */
  void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    ois.defaultReadObject();
  }

  /**
   * Set the case for display
   *
   * @param newTextCase A string containing the case for this field ("UPPER|lower|MixED")
   */
  public void setTextCase(String newTextCase) {
    // Affects only text inserted after this call.
    this.textCase = newTextCase;
  }

  /**
   * Get the case for display
   *
   * @return A string containing the case for this field ("UPPER|lower|MixED")
   */
  public String getTextCase() {
    return this.textCase;
  }
}
