/*
 * Checks a Swing text field's content as a timestamp by trying a fixed list of date patterns in
 * order until one reads the whole entry. verify treats blank text as valid. Otherwise it calls
 * parseDate and shows a warning dialog on failure. parseDate stores its result in a field, so
 * getParsedTimestamp is only meaningful after verify or parseDate has run on the same text.
 */
package org.bratezo.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Verifies a date field
 *
 */
public class TimeStampVerifier extends PatchedInputVerifier {
  /**
   * Result of the latest parse. It is null after a blank entry or a failed parse.
   */
  private Timestamp parsedTimestamp = null;

  public TimeStampVerifier() {
  }

  public boolean verify(JComponent input) {
    JTextField data = (JTextField) input;
    if(data.getText().trim().isEmpty()){
      parsedTimestamp = null;
      return(true);
    }
    else {
      boolean OK = parseDate(data.getText().trim());
      if (!OK) {
        // The modal warning shows the raw, untrimmed text before the field is rejected.
        JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "Value " + data.getText() + " is not a known Timestamp format - " + " use 'YYYY-MM-DD HH:MI:SS format'", "Incorrect Timestamp Format", JOptionPane.WARNING_MESSAGE);
        return (false);
      }
      else {
        return (true);
      }
    }
  }

  /**
   * Get the current timestamp after verification
   *
   * @return null if not verified, a Timestamp if verified
   */
  public Timestamp getParsedTimestamp(){
    return parsedTimestamp;
  }

  /**
   * Does the parsing, returns false if it did not parse.<p>
   *
   * This decodes the date string into a timestamp
   */
  public boolean parseDate(String testDate) {
    // Reset first so a failed parse leaves null rather than a value from an earlier call.
    parsedTimestamp = null;
    boolean parseOK = true;
    String testString = "";
    String[] dateFormats = {
        "ddMMyy HHmm", "ddMMyy HH:mm", "ddMMyyyy HHmm", "ddMMyyyy HH:mm",
        "dd/MM/yy HHmm", "dd/MM/yy HH:mm", "dd/MM/yyyy HHmm", "dd/MM/yyyy HH:mm",
        "dd MMM yy HHmm", "dd MMM yy HH:mm", "dd MMM yy HHmm", "dd MMM yy HH mm",
        "dd MMM yyyy HHmm", "dd MMM yyyy HH:mm",
        "yy-MM-dd HH:mm:ss", "yy-MM-dd HHmmss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HHmmss",
        "HHmmss dd-MM-yy", "HHmm dd-MM-yy", "HHmm dd/MM/yy", "HHmm ddMMyy",
        "HH:mm:ss dd-MM-yy", "HH:mm dd-MM-yy", "HH:mm dd/MM/yy", "HH:mm ddMMyy",
        "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH mm", "yyyy-MM-dd HHmm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HHmmss",
        "HHmmss dd-MM-yyyy", "HHmm dd-MM-yyyy", "HHmm dd/MM/yyyy", "HHmm ddMMyyyy",
        "HH:mm:ss dd-MM-yyyy", "HH:mm dd-MM-yyyy", "HH:mm dd/MM/yyyy", "HH:mm ddMMyyyy",
        "dd-MM-yy", "dd-MM-yyyy", "dd-MMM-yyyy",
        "ddMMyy", "ddMMyyyy", "ddMMMyyyy",
        "dd/MM/yy", "dd/MM/yyyy", "dd/MMM/yyyy",
        "dd MM yy","dd MM yyyy","dd MMM yyyy",};
    // An empty string skips the loop and returns true with no timestamp.
    if (!testDate.equals("")) {
      SimpleDateFormat dfTest = new SimpleDateFormat(
          "yyyy-MM-dd HH:mm:ss");
      for (int i = 0; i < dateFormats.length; i++) {
        dfTest.applyPattern(dateFormats[i]);
        // Strict mode rejects out-of-range values. For example, "31/02/2024" fails under
        // "dd/MM/yyyy" instead of rolling into March.
        dfTest.setLenient(false);
        try {
          ParsePosition pos = new ParsePosition(0);
          // This parse form returns null instead of throwing. That case is turned into a
          // ParseException below, so every miss takes the same path.
          Date d = dfTest.parse(testDate, pos);
          // The whole input must be consumed, so a longer entry is not read by a shorter pattern.
          if (d == null || pos.getIndex() != testDate.length()) {
            throw new ParseException(testDate, pos.getIndex());
          }
          parsedTimestamp = new Timestamp(d.getTime());
          parseOK = true;
          // The first matching pattern wins, so list order decides how an ambiguous entry is read.
          break;
        }
        catch (ParseException pe) {
          // parseOK ends false only when every pattern has failed.
          parseOK = false;
          continue;
        }
      }
    }
    return parseOK;
  }
}
