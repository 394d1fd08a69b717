/*
 * Wraps an integer entry field in a BorderLayout panel with a caption beside it or above it, and
 * adds a hook for right-click lookups. The constructor builds the layout through jbInit, then
 * attaches a mouse listener. Its handler ignores clicks unless the field is editable and enabled,
 * and calls newLookup on a right click. Orientation changes go through layoutFields and
 * setLabelText as work queued on the event thread. The other methods forward to fieldText, which
 * setDataField can replace.
 */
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

public class labelledIntegerField extends JPanel implements Serializable {

   private static Logger logger = Logger.getLogger( labelledIntegerField.class.getName());
   
   /**
    * Entry field that most methods forward to. It is protected so subclasses can reach it, and
    * setDataField replaces it on the event thread.
    */
   protected IntegerField    fieldText = new IntegerField();
   private JLabel      fieldLabel = new JLabel();
   private JLabel      topLabel   = new JLabel();
   private String      labelText = "";
   private String      ttText    = "";
   // 0 = label beside the field, 1 = label above the field
   private int         currentOrientation = 0;
   private InputVerifier   iv        = null;
   private BorderLayout borderLayout1 = new BorderLayout();

   /**
    * The mouse listener is added only if jbInit finishes without throwing. It is attached to the
    * field present now, so a field swapped in later gets no right-click handling.
    */
   public labelledIntegerField() {
     try {
        jbInit();
        fieldText.addMouseListener(new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            this_mouseClicked(e);
          }
        });
     }
     catch(Exception ex) {
        ex.printStackTrace();
     }
  }

   /**
    * Both setters pass the boxed value straight to the field's setValue overloads.
    */
   public void setIntegerValue(Integer val){
       fieldText.setValue(val);
   }
   public void setLongValue(Long val){
       fieldText.setValue(val);
   }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);

    fieldText.setText("");
    fieldText.setColumns(10);

    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fieldLabel.setText("Text:");

    // Disabled text is drawn in black, and the background is set to white rather than left at the
    // look and feel's default.
    fieldText.setDisabledTextColor(Color.BLACK);
    fieldText.setBackground(Color.WHITE);
    topLabel.setBackground(SystemColor.control);
    topLabel.setHorizontalAlignment(SwingConstants.CENTER);
    topLabel.setText("");
    this.setRequestFocusEnabled(false);
    this.add(fieldLabel,   BorderLayout.WEST);
    this.add(fieldText,  BorderLayout.CENTER);
    this.add(topLabel,    BorderLayout.NORTH);
    layoutFields();
  }

  public void setOrientation(int orient) {
    currentOrientation = orient;
    layoutFields();
  }

  public void setTextFont(Font f) {
    fieldText.setFont(f);
  }

  /**
   * Both branches are queued with invokeLater. Orientation 0 hides the north label and
   * right-aligns the west one. Orientation 1 shows the north label and centres the west one. Any
   * other value changes nothing.
   */
  private void layoutFields() {
    RepaintManager.currentManager(this);
    if (currentOrientation == 0) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               topLabel.setMaximumSize(new Dimension(1,1));
               topLabel.setVisible(false);
               fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
               setLabelText();
            }
        });
    } else if (currentOrientation == 1) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               topLabel.setVisible(true);
               fieldLabel.setHorizontalAlignment(SwingConstants.CENTER);
               setLabelText();
            }
        });
    }
  }

    public void setEditable(boolean editStatus){
        fieldText.setEditable(editStatus);
    }
    /**
     * Editable is set to the same flag, so enabling the field makes it editable again even after
     * an earlier setEditable(false).
     */
    public void setEnabled(boolean isEnabled){
      fieldText.setEnabled(isEnabled);
      setEditable(isEnabled);
    }

  public void setLabel(String text) {
    labelText = text;
    setLabelText();
  }

  /**
   * For the caption "Qty", orientation 0 sets the west label to "Qty:" and the north label to two
   * spaces. Orientation 1 sets the north label to "Qty" and the west label to one space.
   */
  private void setLabelText() {
    if (currentOrientation == 0) {
       topLabel.setText("  ");
       fieldLabel.setText(labelText + ":");
    } else if (currentOrientation == 1) {
       fieldLabel.setText(" ");
       topLabel.setText(labelText);
    }
  }

  public void setText(String text) {
    fieldText.setText(text);
  }

  public void setValue(int val) {
    fieldText.setValue(val);
  }

   public void setValue(Integer val) {
    fieldText.setValue(val);
  }

  public String getText() {
    return fieldText.getText();
  }

   public Integer getIntegerValue() {
    return fieldText.getIntegerValue();
  }

  public void setBase(int base){
      fieldText.setBase(base);
  }

    public void setBound(int bound){
      fieldText.setBound(bound);
    }

    public void setVerifier(InputVerifier i) {
        iv = i;
        fieldText.setInputVerifier(iv);
    }

    /**
     * This installs a new IntegerVerifier on the field without storing it in iv. verifySelf
     * therefore keeps returning true unless a verifier was given through
     * setVerifier(InputVerifier).
     */
    public void setVerifier() {
        fieldText.setInputVerifier(new IntegerVerifier());
    }

  /**
   * The tooltip is applied to the new field at once. The swap runs later on the event thread: the
   * old field is removed, the new one is stored and added in CENTER, then validate runs. Mouse and
   * focus listeners stay on the old field.
   */
  public void setDataField(IntegerField f) {
      final IntegerField xfieldText = f;
      xfieldText.setToolTipText(ttText);
      SwingUtilities.invokeLater(new Runnable(){
          public void run() {
              remove(fieldText);
              fieldText = xfieldText;
              add(fieldText, BorderLayout.CENTER);
              validate();
          }
      });

  }

  void writeObject(ObjectOutputStream oos) throws IOException
  {
    oos.defaultWriteObject();
  }

  void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException {
    ois.defaultReadObject();
  }

   public JTextField getDataField() {
    return fieldText;
  }

  public String getLabel() {
    return labelText;
  }

  public int getOrientation() {
    return currentOrientation;
  }

  public void setColumns(int cols) {
    fieldText.setColumns(cols);
  }

  public int getColumns() {
    return fieldText.getColumns();
  }

  public void setToolTipText(String newText) {
    ttText = newText;
    fieldText.setToolTipText(ttText);
  }

  /**
   * Returns true when iv is null. Otherwise it returns the stored verifier's result for the
   * current field.
   */
  public boolean verifySelf() {
    if (iv != null) {
      return iv.verify(fieldText);
    } else {
      return true;
    }
  }

  public void requestFocus() {
    fieldText.requestFocus();

  }

  public void clearField() {
    fieldText.setText("");

  }

  public void addFocusListener(FocusAdapter fa){
    fieldText.addFocusListener(fa);
  }

 public void addKeyListener(KeyAdapter ka){
    fieldText.addKeyListener(ka);
  }

  /**
   * Returns at once for a read-only or disabled field. Left double-clicks and middle clicks do
   * nothing. A right click of any count calls newLookup.
   */
  protected void this_mouseClicked(MouseEvent e)
  {
      if(!fieldText.isEditable() || !fieldText.isEnabled()){
          return; // field not active
      }
    if (SwingUtilities.isLeftMouseButton(e))
    {
      if(e.getClickCount()==2){
      }
    }

    if (SwingUtilities.isMiddleMouseButton(e))
    {
     }

      if (SwingUtilities.isRightMouseButton(e))
      {
        newLookup();
      }
  }

  /**
   * Does nothing here. Subclasses override it to act on a right click in an active field.
   */
  protected void newLookup(){
    // can be overriden
  }

}
