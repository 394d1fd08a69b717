package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.InputVerifier;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * labeled long integer field class. An InputVerifier may be
 * installed on the field, and the data field itself may be replaced.
 */

public class labelledLongIntegerField
    extends JPanel implements Serializable {

  private static Logger logger =
      Logger.getLogger(labelledLongIntegerField.class.getName());

  // Variables declaration

  protected LongField fieldText = new LongField();
  private JLabel fieldLabel = new JLabel();
  private JLabel topLabel = new JLabel();

  private String labelText = "";
  private String ttText = "";

  // 0 = label beside the field, 1 = label above the field
  private int currentOrientation = 0;
  private InputVerifier iv = null;
  private BorderLayout borderLayout1 = new BorderLayout();;

  // End of variables declaration

  public labelledLongIntegerField() {
    // Any setup failure is printed and the panel is left partly built rather than failing
    // construction.
    try {
      this.jbInit();

      fieldText.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          this_mouseClicked(e);
        }
      });

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Handy shorthand method

  public void setOvertypeMode(boolean overtype) {
    fieldText.setOvertypeMode(overtype);
  }

  public void setIntegerValue(Integer val) {
    this.fieldText.setValue(val);
  }

  public void setLongValue(Long val) {
    this.fieldText.setValue(val);
  }

  void jbInit() throws Exception {
    // Field in the centre, side label west and top label north; orientation only shows, hides or
    // blanks labels, never moves them.
    this.setLayout(borderLayout1);
    fieldText.setText("");
    fieldText.setColumns(10);
    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fieldLabel.setText("Text:");
    // Black disabled text keeps a disabled value readable.
    fieldText.setDisabledTextColor(java.awt.Color.black);
    fieldText.setBackground(Color.white);
    topLabel.setBackground(SystemColor.control);
    topLabel.setHorizontalAlignment(SwingConstants.CENTER);
    topLabel.setText("");
    // The panel itself does not take focus on request; requestFocus below forwards to the text
    // field.
    this.setRequestFocusEnabled(false);

    this.add(fieldLabel, BorderLayout.WEST);
    this.add(fieldText, BorderLayout.CENTER);
    this.add(topLabel, BorderLayout.NORTH);

    this.layoutFields();

  }

  public void setOrientation(int orient) {
    this.currentOrientation = orient;
    this.layoutFields();
  }

  public void setTextFont(Font f) {
    this.fieldText.setFont(f);
  }

  private void layoutFields() {

    RepaintManager.currentManager(this);

    // Any value other than 0 or 1 changes neither labels nor visibility, so the previous layout
    // stays.
    if (this.currentOrientation == 0) {
      // Both branches defer to the event thread, so setLabelText runs after this returns; a
      // setLabel in between is overwritten with the same stored text, keeping the labels
      // consistent.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          topLabel.setMaximumSize(new Dimension(1, 1));
          topLabel.setVisible(false);
          fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          setLabelText();
        }
      });

    }
    else if (this.currentOrientation == 1) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
           topLabel.setVisible(true);
          fieldLabel.setHorizontalAlignment(SwingConstants.CENTER);
          setLabelText();
       }
      });
    }

  }

  /**
   * set this to be editable or not
   * @param editStatus if true then we make this editable, otherwise not
   */
  public void setEditable(boolean editStatus) {
    this.fieldText.setEditable(editStatus);
  }

  public void setEnabled(boolean isEnabled) {
    this.fieldText.setEnabled(isEnabled);
    // Enabling also makes the field editable, and disabling makes it read-only, so an earlier
    // setEditable call is overridden.
    this.setEditable(isEnabled);
  }

  /**
   * set the label for this integer field
   * @param text is the label to use
   */
  public void setLabel(String text) {
    this.labelText = text;
    this.setLabelText();
  }

  private void setLabelText() {
    if (this.currentOrientation == 0) {
      // Beside-mode blanks the top label and puts the colon after the side label, e.g. "Rate"
      // shows as "Rate:".
      this.topLabel.setText("  ");
      this.fieldLabel.setText(this.labelText + ":");
    }
    else if (this.currentOrientation == 1) {
      // Above-mode keeps a one-space side label rather than empty text, and the top label gets the
      // text with no colon.
      this.fieldLabel.setText(" ");
      this.topLabel.setText(this.labelText);
    }
  }

  /**
   * set the initial text to be edited/viewed
   * @param text is the text string needed for the interface
   */
  public void setText(String text) {
    this.fieldText.setText(text);
  }

  /**
   * set the value to be edited/viewed
   * @param val is the int value to show
   */
  public void setValue(int val) {
    this.fieldText.setValue(val);
  }

  /**
   * set the value to be edited/viewed
   * @param val is the Integer value to show
   */
  public void setValue(Integer val) {
    this.fieldText.setValue(val);

  }

  /**
   * @return the String for printing
   **/
  public String getText() {
    return this.fieldText.getText();
  }

  /**
   * @return the Results
   **/
  public Long getLongValue() {
    return this.fieldText.getLongValue();
  }

  public void setBase(long base) {
    this.fieldText.setBase(base);
  }

  public void setBound(long bound) {
    this.fieldText.setBound(bound);
  }

  public void setVerifier(InputVerifier i) {
    this.iv = i;
    this.fieldText.setInputVerifier(this.iv);
  }

  /**
   * Installs a LongIntegerVerifier on the field without storing it in iv.
   */
  public void setVerifier() {
    this.fieldText.setInputVerifier(new LongIntegerVerifier());
  }

  public void setDataField(LongField f) {
    final LongField xfieldText = f;
    xfieldText.setToolTipText(this.ttText);
    // The replacement gets the stored tooltip now, but the swap happens later on the event thread,
    // so fieldText still names the old field until that runs; calls in between act on the old one.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The mouse listener and any verifier were added to the old field only; the new one gets
        // none of them.
        remove(fieldText);
        fieldText = xfieldText;
        add(fieldText, BorderLayout.CENTER);
        validate();
      }
    });
  }

  void writeObject(ObjectOutputStream oos) throws IOException {
    oos.defaultWriteObject();
  }

  void readObject(ObjectInputStream ois) throws
      ClassNotFoundException, IOException {
    ois.defaultReadObject();

  }

  /**
   * return a pointer to the current textfield
   * @return a JtextField that is currently being edited
   */
  public JTextField getDataField() {
    return fieldText;
  }

  /**
   * return a string with the current label
   * @return label text
   */
  public String getLabel() {
    return labelText;
  }

  /**
   * return the current orientation
   * @return 0 for label beside the field, 1 for label above it
   */
  public int getOrientation() {
    return this.currentOrientation;
  }

  public void setColumns(int cols) {
    this.fieldText.setColumns(cols);
  }

  public int getColumns() {
    return this.fieldText.getColumns();
  }

  public void setToolTipText(String newText) {
    this.ttText = newText;
    this.fieldText.setToolTipText(this.ttText);
  }

  /**
   * Only a verifier installed through setVerifier(InputVerifier) is consulted; the no-argument
   * setVerifier does not set iv, so this then returns true.
   */
  public boolean verifySelf() {
    if (this.iv != null) {
      return this.iv.verify(this.fieldText);

    }
    else {
      return true;
    }
  }

  /**
   * Focus goes to the text field, not the panel.
   */
  public void requestFocus(){
    this.fieldText.requestFocus();
  }

  public void clearField(){
    this.fieldText.setText("");
  }

  /**
   * Listeners attach to the inner text field, so events come from it rather than from this panel.
   */
  public void addFocusListener(java.awt.event.FocusAdapter fa){
    this.fieldText.addFocusListener(fa);
  }

  public void addKeyListener(java.awt.event.KeyAdapter ka){
    this.fieldText.addKeyListener(ka);
  }

  /**
   * Clicks do nothing when the field is read-only or disabled; the button branches below take no
   * action.
   */
  protected void this_mouseClicked(MouseEvent e) {
    if(!this.fieldText.isEditable()||
       !this.fieldText.isEnabled()){
      return;
    }

    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.getClickCount() == 2) {
        //double-click with left mouse button
      }
    }

    if (SwingUtilities.isMiddleMouseButton(e)) {
    }

    if (SwingUtilities.isRightMouseButton(e)) {
    }

  }

}
