/*
 * Builds a modal form over a Staff record and saves it to the database. initComponents lays out
 * the fields and wires the three buttons; setStaff, if called, clones the caller's record into
 * editableItem and fills the form. Save copies the form into editableItem and runs insert() or
 * update() on it. On success it hides the dialog through the quit handler with a SUCCESS command,
 * so the result is kept. Undo refills the form, and Quit reverts and hides. After a modal
 * setVisible(true) returns, getStaff gives the outcome.
 */
package org.bratezo.core.forms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.Staff;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledIntegerField;

/**
 * Staff maintenance dialog for the core Staff record (names, address, contact numbers, access
 * level, password and DBMS login). It starts in insert mode, and setStaff switches it to update
 * mode. LabMaster.dbms.StaffDialog edits the laboratory's own Staff record, which holds other
 * fields (data entry and verification rights), so it cannot serve here.
 */
public class StaffDialog extends JDialog {

    private static Logger logger = Logger.getLogger(StaffDialog.class.getName());

    /**
     * What getStaff returns: null after an insert is quit, the inserted record after an insert,
     * and in update mode the caller's own record, changed only by a successful update.
     */
    private Staff savedItem = null;
    /**
     * The record Save writes: a fresh Staff in insert mode, or a clone of the caller's record
     * after setStaff.
     */
    private Staff editableItem = new Staff();
    /**
     * The two flags change only in setStaff and always together, so exactly one of them is true at
     * any time.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;

    private basicField staffID = new basicField();
    private basicField staffTitle = new basicField();
    private basicField givenNames = new basicField();
    private basicField familyName = new basicField();
    private basicField contactName = new basicField();
    private basicField address1 = new basicField();
    private basicField address2 = new basicField();
    private basicField address3 = new basicField();
    private basicField address4 = new basicField();
    private basicField officePhone = new basicField();
    private basicField officeFax = new basicField();
    private basicField mobilePhone = new basicField();
    private basicField pager = new basicField();
    private basicField emailAddress = new basicField();
    private labelledIntegerField accessLevel = new labelledIntegerField();
    private basicField password = new basicField();
    private basicField dbmsLogin = new basicField();
    private JButton saveButton = new JButton("Save");
    private JButton cancelButton = new JButton("Undo");
    private JButton quitButton = new JButton("Quit");

    /**
     * Modal with no parent, so setVisible(true) blocks until the dialog is hidden.
     */
    public StaffDialog() {
        this(null, true);
    }

    public StaffDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setTitle("Staff Details");
        // Closing the window disposes it without running quitButtonActionPerformed, so savedItem
        // keeps whatever value it had and the form is not reverted.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        staffID.setLabel("Staff ID");
        staffID.setTextCase("UPPER");
        staffTitle.setLabel("Title");
        staffTitle.setTextCase("UPPER");
        givenNames.setLabel("Given Name(s)");
        familyName.setLabel("Family Name");
        familyName.setTextCase("UPPER");
        contactName.setLabel("Contact");
        address1.setLabel("Address Line 1");
        address2.setLabel("Address Line 2");
        address3.setLabel("Address Line 3");
        address4.setLabel("Address Line 4");
        officePhone.setLabel("Office Phone");
        officeFax.setLabel("Office Fax");
        mobilePhone.setLabel("Mobile Phone");
        pager.setLabel("Pager");
        emailAddress.setLabel("Email Address");
        accessLevel.setLabel("Access Level");
        password.setLabel("Password");
        dbmsLogin.setLabel("DBMS Login");

        // Zero rows with two columns means rows grow as needed and fields fill left to right. The
        // seventeen fields make nine rows, with address lines on the left beside contact numbers
        // on the right and password alone in the last row.
        JPanel dataPanel = new JPanel(new GridLayout(0, 2, 5, 5));
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.add(staffID);
        dataPanel.add(contactName);
        dataPanel.add(staffTitle);
        dataPanel.add(givenNames);
        dataPanel.add(familyName);
        dataPanel.add(emailAddress);
        dataPanel.add(address1);
        dataPanel.add(officePhone);
        dataPanel.add(address2);
        dataPanel.add(officeFax);
        dataPanel.add(address3);
        dataPanel.add(mobilePhone);
        dataPanel.add(address4);
        dataPanel.add(pager);
        dataPanel.add(accessLevel);
        dataPanel.add(dbmsLogin);
        dataPanel.add(password);

        saveButton.setMnemonic('s');
        saveButton.setPreferredSize(new Dimension(70, 29));
        // Each handler receives the event, but only quitButtonActionPerformed reads it.
        saveButton.addActionListener(this::saveButtonActionPerformed);
        cancelButton.setMnemonic('u');
        cancelButton.setPreferredSize(new Dimension(70, 29));
        cancelButton.addActionListener(this::cancelButtonActionPerformed);
        quitButton.setMnemonic('q');
        quitButton.setPreferredSize(new Dimension(70, 29));
        quitButton.addActionListener(this::quitButtonActionPerformed);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(quitButton);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(dataPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(690, 420);
    }

    public Staff getStaff() {
        return savedItem;
    }

    /**
     * Switches to update mode; edits go to a clone and the staff ID is locked.
     */
    public void setStaff(Staff staff) {
        // If cloning fails, the dialog stays in insert mode and the form keeps its current
        // content.
        try {
            editableItem = (Staff) staff.clone();
        } catch (CloneNotSupportedException cne) {
            logger.error("attempt to clone object failed.");
            return;
        }
        // The caller's record itself is kept, so Undo and Quit can restore from it and a
        // successful update copies the saved values back into it.
        savedItem = staff;
        updateMode = true;
        insertMode = false;
        showStaff(staff);
        // The ID is locked because copyFormTo never writes it, so an update always keeps the key
        // of the record being edited.
        staffID.setEditable(false);
        staffID.setEnabled(false);
    }

    /**
     * Null values show as empty text, and padded values lose their spaces.
     */
    private static String text(String s) {
        return (s == null) ? "" : s.trim();
    }

    private void showStaff(Staff s) {
        staffID.setText(text(s.getStaffID()));
        staffTitle.setText(text(s.getStaffTitle()));
        givenNames.setText(text(s.getGivenNames()));
        familyName.setText(text(s.getFamilyName()));
        contactName.setText(text(s.getContactName()));
        address1.setText(text(s.getAddress1()));
        address2.setText(text(s.getAddress2()));
        address3.setText(text(s.getAddress3()));
        address4.setText(text(s.getAddress4()));
        officePhone.setText(text(s.getOfficePhone()));
        officeFax.setText(text(s.getOfficeFax()));
        mobilePhone.setText(text(s.getMobilePhone()));
        pager.setText(text(s.getPager()));
        emailAddress.setText(text(s.getEmailAddress()));
        accessLevel.setIntegerValue(s.getStaffAccessLevel());
        password.setText(text(s.getPassword()));
        dbmsLogin.setText(text(s.getDBMSLogin()));
    }

    private void clearForm() {
        // Filling from a new Staff resets every field to whatever a freshly constructed record
        // holds.
        showStaff(new Staff());
    }

    /**
     * Copies the form into a record; blank text reaches the record as an empty string, which the
     * record's getters give back as null where a value is required.
     */
    private void copyFormTo(Staff s) {
        s.setStaffTitle(staffTitle.getText().trim());
        s.setGivenNames(givenNames.getText().trim());
        s.setFamilyName(familyName.getText().trim());
        s.setContactName(contactName.getText().trim());
        s.setAddress1(address1.getText().trim());
        s.setAddress2(address2.getText().trim());
        s.setAddress3(address3.getText().trim());
        s.setAddress4(address4.getText().trim());
        s.setOfficePhone(officePhone.getText().trim());
        s.setOfficeFax(officeFax.getText().trim());
        s.setMobilePhone(mobilePhone.getText().trim());
        s.setPager(pager.getText().trim());
        s.setEmailAddress(emailAddress.getText().trim());
        s.setStaffAccessLevel(accessLevel.getIntegerValue());
        s.setPassword(password.getText().trim());
        s.setDBMSLogin(dbmsLogin.getText().trim());
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        // The form is copied first so both branches save the current content; the staff ID is not
        // part of that copy.
        copyFormTo(editableItem);
        if (insertMode) {
            // Only an insert takes the ID from the form.
            editableItem.setStaffID(staffID.getText().trim());
            if (editableItem.insert()) {
                savedItem = editableItem;
                // A synthetic SUCCESS command makes the quit handler hide the dialog without
                // resetting savedItem or reverting the form.
                quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                // On failure the dialog stays open with the edits in place for another try.
                Common.showMessage("Error on Insert", editableItem.getLastErrorMessage());
            }
        } else if (updateMode) {
            if (editableItem.update()) {
                // The caller's record changes only after the database update succeeded, so a
                // failed save leaves it as it was.
                copyFormTo(savedItem);
                quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                Common.showMessage("Error on Update", editableItem.getLastErrorMessage());
            }
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        if (updateMode) {
            // Undo redraws from savedItem, which after a successful update already holds the saved
            // values.
            showStaff(savedItem);
        } else {
            clearForm();
        }
    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        // A button press carries the JButton's default action command, its text "Quit", so only
        // the call from Save counts as success.
        if (!"SUCCESS".equalsIgnoreCase(evt.getActionCommand())) {
            if (insertMode) {
                // Quitting an unsaved insert makes getStaff return null.
                savedItem = null;
            } else if (updateMode) {
                // The Undo handler ignores its event, so null is passed.
                cancelButtonActionPerformed(null);
            }
        }
        // Hiding rather than disposing ends the caller's modal setVisible(true) call while keeping
        // the dialog and its state.
        setVisible(false);
    }
}
