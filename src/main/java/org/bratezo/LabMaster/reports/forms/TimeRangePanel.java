package org.bratezo.LabMaster.reports.forms;

import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.labelledDateField;

/**
 * Panel that allows date range selection.
 */
public class TimeRangePanel extends JPanel {

  TitledBorder titledBorder1 = new TitledBorder("");

  /** The fields used to get the starting and finishing dates */
  labelledDateField fromDate = new labelledDateField();
  labelledDateField toDate = new labelledDateField();

  private boolean isMandatoryEntry = true;

  /**
   * Panel that allows date range selection.
   */
  public TimeRangePanel() {
    super();
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void clearFields() {
    // Call the initialisation routine to default things.
    this.initialise();
  }


  public void setMandatoryDataEntry(boolean isMandatory) {
    isMandatoryEntry = isMandatory;

    fromDate.setMandatoryDataEntry(isMandatory);
    toDate.setMandatoryDataEntry(isMandatory);

  }

  public void setStartDate(Date start) {
    // The java.util.Date is converted to java.sql.Date so the overload below is chosen; a null
    // start throws here.
    this.setStartDate(new java.sql.Date(start.getTime()));
  }

  public void setStartLabel(String label) {
    fromDate.setLabel(label);
  }

  public void setFinishLabel(String label) {
    toDate.setLabel(label);
  }

  public boolean verifyData() {
    // Allows us to verify if the data is all correct.

    Object window = SwingUtilities.getWindowAncestor(this);

    // Same Frame-ancestor assumption as for the message parent in the other panels.
    Frame parent = (Frame) window;

    // Each field's own check runs first, so its specific message is shown before the generic
    // blank-date message below.
    if (!fromDate.verifySelf()) {
      Common.showMessage(parent, fromDate.getDialogTitle(),
                         fromDate.getDialogMessage());
      return false;
    }

    if (!toDate.verifySelf()) {
      Common.showMessage(parent, toDate.getDialogTitle(),
                         toDate.getDialogMessage());
      return false;
    }
    // This section checks the dates to see if the fromDate is before the toDate
    if (fromDate.getDate()!=null && toDate.getDate()!=null) {
        // Equal dates pass, so a one-day range is accepted; only a start after the finish is
        // refused.
        if (fromDate.getDate().after(toDate.getDate())) {
      Common.showMessage(parent, "Incorrect Date Order",
                         "Your 'FROM' date is after your 'TO' date.");
      return false;
    }
    }
    else {
        // if either is null
        Common.showMessage(parent, "Invalid Date",
                           "Your 'FROM' date or your 'TO' date is blank or otherwise incorrect.");
        return false;
    }
    //All checks validated.
    return true;
  }

  private void jbInit() throws Exception {

    this.setBorder(titledBorder1);

    fromDate.setLabel("Starting Date");
    fromDate.setColumns(10);
    //Always do this so we can select between changing dates but we may have a default
    fromDate.setText("");
    // The verifier is installed after the text is cleared, so the empty initial text is not
    // checked at start-up.
    fromDate.setVerifier();

    fromDate.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent focusEvent) {
        fromDate_focusGained(focusEvent);
      }
    });

    toDate.setLabel("Finishing Date");
    toDate.setColumns(10);
    //Always do this so we can select between changing dates but we may have a default
    toDate.setText("");
    toDate.setVerifier();

    toDate.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent focusEvent) {
        toDate_focusGained(focusEvent);
      }
    });

    //This orders them by the default tab order
    this.add(fromDate);
    this.add(toDate);
  }

  public void initialise() {
    //Create a java.sql.Date as we need that one...
    Date todaySDT = new java.sql.Date(System.currentTimeMillis());
    java.sql.Date today = new java.sql.Date(todaySDT.getTime());
    // The offset comes from Common.getDateDifference(-1) and is added to today, giving the default
    // start one step earlier.
    java.sql.Date yesterday = new java.sql.Date(today.getTime() +
                                                Common.getDateDifference( -1));

    // Existing values are kept and only blank fields get defaults, so clearFields does not reset
    // dates already entered.
    if (fromDate.getDate() == null) {
      fromDate.setDate(yesterday);
    }

    if (toDate.getDate() == null) {
      toDate.setDate(today);
    }

  }

  public void setTitle(String title) {
    titledBorder1.setTitle(title);
  }

  public void setStartDate(java.sql.Date start) {
    fromDate.setDate(start);
  }

  public java.sql.Date getStartDate() {
    return fromDate.getDate();
  }

  public void setFinishDate(java.sql.Date finish) {
    toDate.setDate(finish);
  }

  public java.sql.Date getFinishDate() {
    return toDate.getDate();
  }

  public void fromDate_focusGained(FocusEvent focusEvent) {
    fromDate.selectAll();
  }

  public void toDate_focusGained(FocusEvent focusEvent) {
    toDate.selectAll();
  }
}
