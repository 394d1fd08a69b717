/*
 * Builds a form for entering a new staff record or editing an existing one, and saves it through
 * the Staff object's insert or update method. The panel starts in insert mode. setStaff switches
 * it to update mode, keeps the passed object as savedItem and loads a clone into editableItem, so
 * edits reach the caller's object only after a successful update. Save copies the fields into
 * editableItem, calls insert or update, and on success closes the host window through the quit
 * handler with the command SUCCESS. Quit, Cancel and closing the host dialog share that handler,
 * which drops a new record or restores saved values before hiding the host.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.LogonIDField;
import org.bratezo.LabMaster.dbdata.StaffIDField;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledIntegerField;

public class StaffDataPanel extends JPanel {
    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    /**
     * The object getStaff returns: the caller's record in update mode, the inserted record after a
     * successful insert, and null after an insert is abandoned.
     */
    private Staff savedItem = new Staff();
    /**
     * Scratch copy that save fills from the form; in update mode it is a clone, so a failed update
     * leaves savedItem unchanged.
     */
    private Staff editableItem = new Staff();
    /**
     * insertMode and updateMode are always set together: insert until setStaff is called, update
     * afterwards.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;
    private Connection dbConn;
    boolean isUpdateMode = false;
    private StaffIDField staffIDField = new StaffIDField();
    private LogonIDField logonIDField = new LogonIDField();
    private basicField passwordField = new basicField();
    private basicField givenNameField = new basicField();
    private basicField familyNameField = new basicField();
    private yesNoCombo canEnterDataField = new yesNoCombo();
    private labelledIntegerField accessLevelField = new labelledIntegerField();
    private yesNoCombo canVerifyDataField = new yesNoCombo();
    JPanel namePanel = new JPanel();
    JPanel nameSubPanel1 = new JPanel();
    JPanel detailsPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    BorderLayout borderLayout2 = new BorderLayout();
    TitledBorder titledBorder3;
    private JPanel middlePanel = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JButton quitButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton saveButton = new JButton();
    private JLabel jLabel5 = new JLabel();
    private Component component1;
    private Component component2;

    /**
     * Builds the layout only; the yes/no lists stay empty until initialise is called.
     */
    public StaffDataPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out three areas: identity and name fields in a titled panel at the top, the yes/no and
     * access-level fields in the centre, and Save, Cancel and Quit at the bottom. Each button
     * forwards to a handler method below.
     */
    private void jbInit() throws Exception {
        component1 = Box.createHorizontalStrut(8);
        component2 = Box.createHorizontalStrut(8);

        setLayout(borderLayout1);
        titledBorder2 = new TitledBorder("Staff Details");
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(140, 140, 140)),"General Details");

        namePanel.setBorder(titledBorder2);
        namePanel.setLayout(borderLayout2);
        detailsPanel.setBorder(titledBorder3);
        detailsPanel.setMinimumSize(new Dimension(150, 59));
        middlePanel.setLayout(borderLayout3);

        staffIDField.setOrientation(0);
        staffIDField.setLabel("Staff ID");
        staffIDField.setVerifier();
        // Marks the ID as a new code for insert mode; setStaff reverses this and locks the field
        // once an existing record is loaded.
        staffIDField.isExistingCode(false);
        staffIDField.isMandatoryEntry(true);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setToolTipText("");
        quitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                quitButton_actionPerformed(e);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });

        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });

        // The blank label only widens the gap between Cancel and Quit.
        jLabel5.setText("              ");
        jLabel5.setToolTipText("     ");

        setPreferredSize(new Dimension(600, 300));
        setToolTipText("");
        givenNameField.setLabel("Given Name");
        givenNameField.setColumns(12);
        familyNameField.setLabel("Family Name");
        familyNameField.setColumns(19);

        accessLevelField.setLabel("Access Level");
        accessLevelField.setText("");
        accessLevelField.setValue(0);
        accessLevelField.setColumns(4);
        accessLevelField.setBase(0);
        accessLevelField.setBound(99);
        accessLevelField.setVerifier();

        canEnterDataField.setLabel("Can Enter Data");
        canEnterDataField.setOrientation(0);
        canVerifyDataField.setLabel("Can Verify Data");
        canVerifyDataField.setOrientation(0);
        logonIDField.setOrientation(0);
        logonIDField.setLabel("Logon ID");
        passwordField.setLabel("Password");
        nameSubPanel1.setPreferredSize(new Dimension(584, 62));
        // Struts 8 pixels wide separate the three detail fields.
        detailsPanel.add(canEnterDataField, null);
        detailsPanel.add(component1, null);
        detailsPanel.add(canVerifyDataField, null);
        detailsPanel.add(component2, null);
        detailsPanel.add(accessLevelField, null);
        nameSubPanel1.add(staffIDField, null);
        nameSubPanel1.add(logonIDField, null);
        nameSubPanel1.add(passwordField, null);
        nameSubPanel1.add(givenNameField, null);
        nameSubPanel1.add(familyNameField, null);

        add(buttonPanel,  BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel5, null);
        buttonPanel.add(quitButton, null);
        namePanel.add(nameSubPanel1, BorderLayout.NORTH);

        add(middlePanel,  BorderLayout.CENTER);
        middlePanel.add(detailsPanel, BorderLayout.CENTER);
        add(namePanel, BorderLayout.NORTH);
    }

    /**
     * Call once before the form is shown, because each call appends another YES and NO to both
     * lists.
     */
    public void initialise() {
        fillComboBoxes();
    }

    /**
     * The two yes/no lists get null, which yesNoCombo.setSelectedItem turns into an empty-string
     * selection.
     */
    public void clearForm() {
        staffIDField.setText("");
        givenNameField.setText("");
        canEnterDataField.setSelectedItem(null);
        canVerifyDataField.setSelectedItem(null);
        accessLevelField.setText("");
        familyNameField.setText("");
        logonIDField.setText("");
        passwordField.setText("");
    }

    /**
     * Text setters ignore null and trim surrounding spaces, so a null value from a record leaves
     * the field's previous text in place.
     */
    public void setStaffID(String s) {
        if (s != null) {
            staffIDField.setText(s.trim());
        }
    }

    /**
     * Writes the given-name field, exactly as setGivenNameField does.
     */
    public void setStaffName(String s) {
        if (s != null) {
            givenNameField.setText(s.trim());
        }

    }

    /**
     * Goes through yesNoCombo.setText, so any value starting with Y in either case selects YES and
     * anything else selects NO.
     */
    public void setCanEnterDataField(String s) {
        if (s != null) {
            canEnterDataField.setText(s.trim());
        }
    }

    /**
     * true selects YES, false selects NO, and null selects an empty string.
     */
    public void setCanEnterDataField(Boolean b) {
        canEnterDataField.setSelectedItem(b);
    }

    public void setCanVerifyDataField(String s) {
        if (s != null) {
            canVerifyDataField.setText(s.trim());
        }
    }

    public void setCanVerifyDataField(Boolean b) {
        canVerifyDataField.setSelectedItem(b);
    }

    public void setAccessLevelField(String s) {
        if (s != null) {
            accessLevelField.setText(s.trim());
        }
    }

    public void setAccessLevelField(Integer i) {
        accessLevelField.setValue(i);
    }

    public void setFamilyNameField(String s) {
        if (s != null) {
            familyNameField.setText(s.trim());
        }
    }

    public void setGivenNameField(String s) {
        if (s != null) {
            givenNameField.setText(s.trim());
        }
    }

    public void setLogonIDField(String s) {
        if (s != null) {
            logonIDField.setText(s.trim());
        }
    }

    public void setPasswordField(String s) {
        if (s != null) {
            passwordField.setText(s.trim());
        }
    }

    /**
     * Getters trim their text, so a field holding only spaces reads back as an empty string.
     */
    public String getPasswordField() {
        return passwordField.getText().trim();
    }

    public String getLogonIDField() {
        return logonIDField.getText().trim();
    }

    public String getFamilyNameField() {
        return familyNameField.getText().trim();
    }

    public String getGivenNameField() {
        return givenNameField.getText().trim();
    }

    public String getStaffIDField() {
        return staffIDField.getText().trim();
    }

    public String getCanEnterDataField() {
        return canEnterDataField.getText().trim();
    }

    public String getCanVerifyDataField() {
        return canVerifyDataField.getText().trim();
    }

    /**
     * The only getter that returns a number rather than text; the value comes from
     * labelledIntegerField.
     */
    public Integer getAccessLevelField() {
        return accessLevelField.getIntegerValue();
    }

    /**
     * Loads an existing record for update. The original stays in savedItem and the clone fills the
     * fields. The staff ID becomes read-only and is flagged as an existing code, so the
     * insert-mode check on it no longer applies.
     */
    public void setStaff(Staff me){
        savedItem = me;
        try {
            editableItem = (Staff) me.clone();
        } catch (CloneNotSupportedException cne) {
            System.out.println("StaffDataPanel: attempt to clone object failed.");
        }
        updateMode = true;
        insertMode = false;

        setStaffID(editableItem.getStaffID());
        setLogonIDField(editableItem.getLogonID());
        setGivenNameField(editableItem.getGivenName());
        setFamilyNameField(editableItem.getFamilyName());
        setCanEnterDataField(editableItem.canEnterData());
        setCanVerifyDataField(editableItem.canVerifyData());
        setPasswordField(editableItem.getPassword());
        setAccessLevelField(editableItem.getAccessLevel());
        staffIDField.setEditable(false);
        staffIDField.isExistingCode(true);
    }

    /**
     * Callers read this after the modal dialog returns; null means an insert was abandoned.
     */
    public Staff getStaff() {
        return savedItem;
    }

    /**
     * When the form closes, a frame parent takes precedence over a dialog parent.
     */
    public void setParent(JFrame parent) {
        parentFrame = parent;
    }

    /**
     * The listener's event carries the command Quit rather than SUCCESS, so unsaved insert data is
     * dropped and update data reverted.
     */
    public void setParentDialog(JDialog parent) {
        parentDialog = parent;
        if (parent != null) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    quitButton_actionPerformed(new ActionEvent(StaffDataPanel.this, 0, "Quit"));
                }
            });
        }
    }
    /**
     * Any command other than SUCCESS, compared case-insensitively, abandons the edit: insert mode
     * sets savedItem to null, and update mode resets the fields from savedItem. A host frame is
     * then hidden and disposed, while a host dialog is only hidden, which lets a modal caller
     * continue.
     */
    void quitButton_actionPerformed(ActionEvent e) {
        if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            if (insertMode) {
                savedItem = null;
            } else
            if (updateMode) {
                cancelButton_actionPerformed(null);
            }
        }
        if (parentFrame != null) {
            parentFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        } else if (parentDialog != null) {
            parentDialog.setVisible(false);
        }
    }

    /**
     * In update mode, rewrites every field from savedItem, which save leaves untouched until an
     * update succeeds; in insert mode, blanks the form. The form stays open. The event is not
     * read, so the quit handler passes null.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        if (updateMode) {
            setStaffID(savedItem.getStaffID());
            setLogonIDField(savedItem.getLogonID());
            setGivenNameField(savedItem.getGivenName());
            setFamilyNameField(savedItem.getFamilyName());
            setPasswordField(savedItem.getPassword());
            setCanEnterDataField(savedItem.canEnterData());
            setCanVerifyDataField(savedItem.canVerifyData());
            setAccessLevelField(savedItem.getAccessLevel());
        } else {
            clearForm();
        }

    }

    /**
     * Returns silently if the staff ID fails verification. Otherwise copies every form value into
     * editableItem; the ID is copied only when inserting, since it is read-only in update mode. On
     * success the form closes with command SUCCESS, so nothing is reverted. On failure it shows
     * the record's last error message, or a fallback text when that message is blank, and the form
     * stays open.
     */
    void saveButton_actionPerformed(ActionEvent e) {
        boolean OK;
        OK = staffIDField.verifySelf();
        if (!OK) {
            return;
        }
        editableItem.setLogonID(this.getLogonIDField());
        editableItem.setFamilyName(this.getFamilyNameField());
        editableItem.setGivenName(this.getGivenNameField());
        editableItem.setPassword(this.getPasswordField());
        editableItem.setCanEnterData(this.getCanEnterDataField());
        editableItem.setCanVerifyData(this.getCanVerifyDataField());
        editableItem.setAccessLevel(this.getAccessLevelField());
        if (insertMode) {
            editableItem.setStaffID(getStaffIDField());
            OK = editableItem.insert();
            if (OK) {
                // The inserted object becomes the result of getStaff.
                savedItem = editableItem;
                // insert was OK, close the form
                quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));

            } else {
                String errorMessage;
                errorMessage = editableItem.getLastErrorMessage();
                if (errorMessage.trim().isEmpty()) {
                    errorMessage = "Staff record insert failed - no details available, check command window.";
                }
                Common.showMessage(parentFrame,"Insert Failure",errorMessage);
            }
        } else if (updateMode) {
            // Only editableItem goes to the store. savedItem is then brought into line field by
            // field, so the caller's own object shows the update and stays the same instance.
            OK = editableItem.update();
            if (OK) {
                savedItem.setGivenName(getGivenNameField());
                savedItem.setFamilyName(getFamilyNameField());
                savedItem.setLogonID(getLogonIDField());
                savedItem.setPassword(getPasswordField());
                savedItem.setCanEnterData(getCanEnterDataField());
                savedItem.setCanVerifyData(getCanVerifyDataField());
                savedItem.setAccessLevel(getAccessLevelField());
                // update was OK, close the form
                quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
            } else {
                String errorMessage;
                errorMessage = editableItem.getLastErrorMessage();
                if (errorMessage.trim().isEmpty()) {
                    errorMessage = "Staff record update failed - no details available, check command window.";
                }
                Common.showMessage(parentFrame,"Update Failure",errorMessage);
            }
        }
    }

    /**
     * Both lists get YES, then NO, the two strings yesNoCombo selects.
     */
    private void fillComboBoxes() {
        canEnterDataField.addItem("YES");
        canEnterDataField.addItem("NO");
        canVerifyDataField.addItem("YES");
        canVerifyDataField.addItem("NO");
    }

    /**
     * Combo box that maps Boolean and text values onto its two entries, YES and NO.
     */
    class yesNoCombo extends labelledComboBox{
        public yesNoCombo(){
            // noop
        }

        /**
         * Any item that is not a Boolean becomes the empty string, including null and even the
         * String "YES"; only Boolean.TRUE selects YES.
         */
        public void setSelectedItem(Object item){
            String s = "";
            boolean b= false;
            if (item instanceof Boolean){
                b = ((Boolean)item).booleanValue();
                if (b) {
                    s = "YES";
                } else {
                    s = "NO";
                }
            }
            super.setSelectedItem(s);
        }

        /**
         * Only the first letter counts, after upper-casing: "yes" and "Y" give YES, while "true",
         * "" or "N" give NO. null clears the selection through the parent class.
         */
        public void setText(String s){
            if (s == null) {
                super.setSelectedItem(null);
            } else {
                if (s.toUpperCase().startsWith("Y")) {
                    super.setSelectedItem("YES");
                } else {
                    super.setSelectedItem("NO");
                }
            }
        }

    }
}
