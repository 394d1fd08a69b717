package org.bratezo.util;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * A timestamp field enables the entry of timestamp details<P>
 *
 */
public class TimeStampField extends basicField {
  private static Logger logger = Logger.getLogger(TimeStampField.class.getName());

  /**
   * Display format used when a value is set and when a valid entry loses focus.
   */
  private SimpleDateFormat tsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * This field replaces the inherited data field via setDataField, so the overrides below act on
   * it.
   */
  protected JTextField x = new JTextField();
  private String formattedText = "";

  private TimeStampVerifier dv = new TimeStampVerifier();
  private Timestamp currentTimestamp = null;

  /**
   * Create a basic field with the default labels and mask
   *
   */
  public TimeStampField() {
    setText("");
    setToolTipText("Enter the required timestamp in YYYY-MM-DD HH:MI:SS format");
    setLabel("Timestamp");
    x.setColumns(12);
    // reformat the entered timestamp when the field loses focus
    x.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        XFieldFocusGained(e);
      }

      public void focusLost(FocusEvent e) {
        XFieldFocusLost(e);
      }
    });
    x.setDisabledTextColor(Color.BLACK);
    x.setBackground(Color.WHITE);
    this.setDataField(x);
  }
  @Override
  public void setEditable(boolean editStatus){
    x.setEditable(editStatus);
  }
  @Override
  public void setEnabled(boolean isEnabled){
    x.setEnabled(isEnabled);
    // Disabling also makes the field non-editable, and enabling makes it editable again.
    setEditable(isEnabled);
  }
  /**
   * Set the mask for the display
   *
   * @param mask SimpleDateFormat of format to use for timestamp display
   */
  public void setFormatMask(String mask) {
    tsFormat = new SimpleDateFormat( mask);
  }

  /**
   * Display the timestamp in the format dictated by the mask
   *
   */
  public void  setTimestamp(Timestamp current){
    currentTimestamp = current;
    if (currentTimestamp != null) {
       logger.trace(": setting timestamp to " + currentTimestamp);
       x.setText(tsFormat.format(currentTimestamp));

      }
    else {
       x.setText("");
    }
  }
  /**
   * Display the date as a timestamp in the format dictated by the mask
   *
   */
  public void  setDateAsTimestamp(java.sql.Date current){
    // The date's milliseconds carry over unchanged, so any time part in the date is kept.
    currentTimestamp = current == null ? null : new Timestamp(current.getTime());
    if (currentTimestamp != null) {
       logger.trace(": setting timestamp to " + currentTimestamp);
       x.setText(tsFormat.format(currentTimestamp));

      }
    else {
       x.setText("");
    }
  }


  /**
   * This modifies the display to show only the date part of the current timestamp;
   * the display is left unchanged if the currentTimestamp is null
   *
   */
  public void displayDateComponent(){
    // Always uses this fixed pattern, not the mask set by setFormatMask.
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
    if (currentTimestamp != null) {
    x.setText(sdf.format(currentTimestamp));}
  }


  /**
   * Adds a Verifier to this control
   *
   */
  public void setVerifier(){
    x.setInputVerifier(new TimeStampVerifier());
  }

  /**
   * get the current timestamp
   *
   * @return a valid timestamp if a correct datastring has been entered, null if nothing entered (empty string)
   */
  public Timestamp getTimestamp(){
    // Blank text gives null without opening a warning dialog.
    if(x.getText().trim().isEmpty()){
      currentTimestamp = null;
      return(currentTimestamp);
    }
    else{
      // Invalid text opens a warning dialog and returns null; text that parsed is stored as the
      // current timestamp.
      dv.verify(x);
      currentTimestamp = dv.getParsedTimestamp();
      return(currentTimestamp);
    }
  }

  protected void XFieldFocusGained(FocusEvent e) {
  }

  protected void XFieldFocusLost(FocusEvent e) {
    // Valid entries are rewritten in the display mask on focus loss, so "010224 1530" shows as
    // "2024-02-01 15:30:00" by default.
    if (getTimestamp() != null) {
      x.setText(tsFormat.format(currentTimestamp));
    }
  }
}
