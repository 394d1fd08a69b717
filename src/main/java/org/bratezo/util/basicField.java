package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.InputVerifier;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Generic Swing control that can be used for single field data entry elements
 *
 * Consists of a label an a varible number of columns of text field data entry
 */
public class basicField extends JPanel implements Serializable {
  private static Logger logger = Logger.getLogger(basicField.class.getName());
  protected boolean mustEnterData = false;
  protected boolean DEBUG = false;
  protected String dialogHeader = "";
  protected String dialogMessage = "";
  private String textCase = "MIXED";
  protected JTextField fieldText = new JTextField();
  private JLabel fieldLabel = new JLabel();
  private JLabel topLabel = new JLabel();
  private String labelText = "";
  private String ttText = "";
  /**
   * Labels only change for 0 and 1; other values leave the layout as it was.
   */
  int currentOrientation = 0; // 0 is right aligned label, default
  protected InputVerifier iv = null;
  BorderLayout borderLayout1 = new BorderLayout();
  private boolean suppressColons = false;


  /**
   * Create a basic field with the default labels and mask
   */
  public basicField() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    fieldText.setText("");
    fieldText.setColumns(10);
    // Text inserted from here on goes through textCase, which starts as MIXED.
    fieldText.setDocument(new SettableCaseDocument());
    fieldText.setDisabledTextColor(Color.BLACK);
    fieldText.setBackground(Color.WHITE);

    fieldLabel.setBackground(SystemColor.control);
    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fieldLabel.setText("Text:");
    fieldLabel.setRequestFocusEnabled(false);

    topLabel.setBackground(SystemColor.control);
    topLabel.setHorizontalAlignment(SwingConstants.CENTER);
    topLabel.setText(" ");
    fieldLabel.setRequestFocusEnabled(false);

    this.setRequestFocusEnabled(false);
    add(fieldLabel, BorderLayout.WEST);
    add(fieldText, BorderLayout.CENTER);
    add(topLabel, BorderLayout.NORTH);
    // The label layout is queued on the event thread, so it takes effect after the constructor
    // returns.
    layoutFields();
  }


  /**
   * Sets the label position - to the right aligned left side or on top of the field
   *
   * @param orient int orientation of text in label, 
   * 0 is right aligned, 1 is top aligned, where 0 is default
   */
  public void setOrientation(final int orient) {
    currentOrientation = orient;
    layoutFields();
  }

  /**
   * Sets the labels to suppress colons if necessary
   *
   * @param suppress boolean to suppress colons following a label, default is that the colon will appear in the label
   */
  public void setColonsSuppressed(boolean suppress){
    // Takes effect only on the next setLabel or layout, not on the label already shown.
    suppressColons = suppress;
  }
  
  private void layoutFields() {
    if (currentOrientation == 0) {
      // run on the event thread
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // In side-label mode the top label is hidden and shrunk so it takes no height.
            topLabel.setMaximumSize(new Dimension(1, 1));
            topLabel.setVisible(false);
            fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            setLabelText();
          }
        });
      } else {
        if (currentOrientation == 1) {
          // run on the event thread
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            topLabel.setVisible(true);
            fieldLabel.setHorizontalAlignment(SwingConstants.CENTER);
            setLabelText();
          }
        });
      }
    }
  }

  /**
   * sets the label for the control - if orientation is set to top, this is the label over the control
   *
   * @param text string of text to label the control
   */
  public void setLabel(String text) {
    labelText = text;
    setLabelText();
  }

  /**
   * set whether this control must be filled or not
   *
   * @param mustFill if true, then the user must enter data in this field. Otherwise, it can be left blank.
   */
  public void setMandatoryDataEntry(boolean mustFill) {
    mustEnterData = mustFill;
  }

  /**
   * Set debugging on to see things. 
   * 
   * @param b if true, then additional messages regarding the operation of the control are output.
   */
  public void setDebug(boolean b) {
    DEBUG = b;
  }

  /**
   * check whether this control must be filled or not
   *
   * @return whether this control must be filled to pass verification
   */
  public boolean isMandatoryDataEntry(){
    return mustEnterData;
  }

  /**
   * Orientation 0 puts the text beside the field with a trailing colon, or a blank if colons are
   * suppressed; orientation 1 moves it above the field and blanks the side label.
   */
  private void setLabelText() {
    if (currentOrientation == 0) {
      topLabel.setText("  ");
      if (suppressColons) {
        fieldLabel.setText(labelText + " ");
      } else {
        fieldLabel.setText(labelText + ":");
      }
    }
    else if (currentOrientation == 1) {
      fieldLabel.setText(" ");
      topLabel.setText(labelText);
    }
  }

  /**
   * Set the value of the field
   *
   * @param text string to place in the control
   */
  public void setText( String text){
    // Stored text is trimmed and the caret moved to the start, so long values show their
    // beginning.
    if (text == null){
      fieldText.setText("");
    }
    else
      fieldText.setText(text.trim());
    fieldText.setCaretPosition(0);
  }

  /**
   * retrieve the value of the field
   *
   * @return string value of the field - or an empty, blank string if no value set
   */
  public String getText(){
    if (fieldText.getText() == null){
      return "";
    }
    else return fieldText.getText().trim();
  }


  /**
   * Get the current integer value of the control
   * 
   * works only for IntegerField, exception for other field types set
   *
   * @return Integer value of the text field
   */
  public Integer getIntegerValue() {
    if (fieldText instanceof IntegerField) {
      IntegerField x = (IntegerField) fieldText;
      return (x.getIntegerValue());
    }else{
      throw new NumberFormatException("Not a number");
    }
  }
  
  /**
   * Get the current integer value as a long primitive
   * 
   * works only for IntegerField, exception for other field types set
   *
   * @return Integer value of the text field
   */
  public long getLong() {
    if (fieldText instanceof IntegerField){
      IntegerField x = (IntegerField) fieldText;
      // The value comes through intValue, so it never exceeds the int range; a null Integer throws
      // NullPointerException.
      return(x.getIntegerValue().intValue());
    }else{
      throw new NumberFormatException("Not a number");
    }
  }
  /**
   * get the current double value as a Double
   * 
   * works only for DecimalField, exception for other field types set
   *
   * @return Double current value of the control
   */
  public Double getDoubleValue() {
    if (fieldText instanceof DecimalField) {
      DecimalField x = (DecimalField) fieldText;
      return (x.getDoubleValue());
    }else{
      throw new NumberFormatException("Not a number");
    }

  }

  /**
   * set the title of the error dialog when wrong data is input
   *
   * @param title string to set the title to
   */
  protected void setDialogTitle( String title){
    dialogHeader = title;
  }
  /** 
   * get the title of the error dialog - see setDialogTitle 
   * 
   * @return string set in the title of the dialog. 
   */
  public String getDialogTitle(){
    return dialogHeader;
  }
  /** set description to go on verifier failure ***/
  protected void setDialogMessage( String message){
    dialogMessage = message;
  }
  /** 
   * get description for error dialog when verifier fails
   * 
   * @return a description to be shown on verifier failure
   * 
   */
  public String getDialogMessage(){
    return dialogMessage;
  }
  /** 
   * set the verifier
   * 
   * @param i InputVerifier to check data entered into the control
   * 
   */
  public void setVerifier(InputVerifier i){
    iv = i;
    fieldText.setInputVerifier(iv);
  }

  /** 
   * set the data field for the control
   * 
   * @param f JTextField to set the data entry box to placed between the label and the control
   * 
   */
  public void setDataField(final JTextField f){
      // The swap is queued on the event thread, so until it runs fieldText still refers to the old
      // field, and calls made in between act on it.
      final JTextField xfieldText = f;
    // The current tooltip carries over; a verifier set earlier does not and must be set again.
    xfieldText.setToolTipText(ttText);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
    remove(fieldText);
    fieldText = xfieldText;
    add(fieldText,BorderLayout.CENTER);
    validate();
        }
      });
  }

  /**
   * WriteObject defines the mapping of properties for this object when serialization occurs. This one defaults to the normal mechanism.
   *
   */
  void writeObject( ObjectOutputStream oos)throws IOException {
    oos.defaultWriteObject();
  }
  /**
   * ReadObject defines the retrieval of an object that is being deserialized.
   *
   * @param ois An ObjectInputStream being read.
   */
  void readObject( ObjectInputStream ois)throws ClassNotFoundException, IOException {
    ois.defaultReadObject();
  }
  /**
   *
   * return the current JTextField for the data
   * 
   * @return JTextField containing the data for this control
   */
  public JTextField getDataField(){
    return fieldText;
  }
  /**
   * 
   * get the current label for the control
   * 
   * @return label text associated with this control
   */
  public String getLabel(){
    return labelText;
  }

  /**
   * get the orientation (see setOrientation for details) 
   * 
   * @return int orientation 0=right aligned, 1=top aligned
   */
  public int getOrientation(){
      return currentOrientation;
  }

  /**
   * set the number of columns for the underlying data field
   * 
   * @param cols int number of columns
   */
  public void setColumns(int cols){
    fieldText.setColumns(cols);
  }

  /**
   * get the current number of columns in the data field
   * 
   * @return int number of columns in the data field
   */
  public int getColumns(){
    return fieldText.getColumns();
  }

  /**
   * set the tooltip text for the control - shows up when mouse is hovering
   * 
   * @param newText string for the tooltip
   */
  public void setToolTipText(String newText){
      ttText = newText;
      fieldText.setToolTipText(ttText);
  }

  /**
   * leverage the attached verifyer to verify the data in the control
   * 
   * @return true if data verified OK or no verifier is set, false otherwise.
   * 
   */
  public boolean verifySelf(){
    if (iv != null){
      // Checks whichever field is current at the time of the call, which need not be the one the
      // verifier was installed on.
      return iv.verify(fieldText);
    }else return true;
  }
  @Override
  public void requestFocus(){
    fieldText.requestFocus();
  }

  /**
   * clear the field entry box
   *
   */
  public void clearField(){
    fieldText.setText("");
  }
  /**
   * set the caret 
   * 
   * @param c javax.swing.text.Caret object to place at a particular point in the control
   * 
   */
  public void setCaret(Caret c){
    fieldText.setCaret(c);
  }
  /**
   * add a focus listener
   * 
   * @param fa FocusAdapter to deal with focus events in the control
   * 
   */
  public void addFocusListener(FocusAdapter fa){
    fieldText.addFocusListener(fa);
  }
  /**
   * add a keylistener
   * 
   * @param ka KeyAdapter to deal with keypresses and presses in the control
   * 
   */
  public void addKeyListener(KeyAdapter ka){
    fieldText.addKeyListener(ka);
  }
  /** 
   * set editable field
   * 
   * @param editStatus boolean if true, then the control can have keyboard input from the user
   */
  public void setEditable(boolean editStatus){
    fieldText.setEditable(editStatus);
  }
  @Override
  public void setEnabled(boolean isEnabled){
    fieldText.setEnabled(isEnabled);
    // Disabling also clears editability, and enabling restores it.
    setEditable(isEnabled);
  }

  protected class SettableCaseDocument extends PlainDocument {
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      // Unlike the SettableCaseJTextField document, a null string is passed to toUpperCase here
      // and throws NullPointerException.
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
   * Set the case for display
   *
   * @param newTextCase String containing the case for this field ("UPPER|lower|MixED")
   */
  public void setTextCase(String newTextCase) {
    textCase = newTextCase;
  }

  /**
   * Get the case for display
   *
   * @return String containing the case for this field ("UPPER|lower|MixED")
   */
  public String getTextCase() {
    return textCase;
  }

  /**
   * basicField is a JPanel, so this override is never called by Swing; the document is installed
   * directly in jbInit.
   */
  protected Document createDefaultModel() {
    return new SettableCaseDocument();
  }

}
