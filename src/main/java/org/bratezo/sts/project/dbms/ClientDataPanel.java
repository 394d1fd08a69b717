/*
 * Swing form that inserts a new client, or edits an existing one once setStaff has been called.
 * Edits go into editableItem, a clone, and reach the caller's object, savedItem, only after the
 * database insert or update succeeds. Quit, a successful save and closing the host dialog all end
 * in quitButton_actionPerformed, which recognises a successful save by the action command SUCCESS.
 * After the form closes, getClient hands back savedItem: the new or updated client, or null when
 * an insert was abandoned.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.sts.project.dbms.dbFields.TableCodeField;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

public class ClientDataPanel extends JPanel {
    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    /**
     * The caller's object: a blank client in insert mode until a save succeeds, the object passed
     * to setStaff in update mode, and null after an insert is abandoned.
     */
    private Client savedItem = new Client();
    /**
     * Working copy written to the database by Save, so a failed update leaves savedItem untouched.
     */
    private Client editableItem = new Client();
    /**
     * The form starts in insert mode; setStaff switches both flags to update mode.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;
    private Connection dbConn;
    boolean isUpdateMode = false;
    private TableCodeField clientIDField = new TableCodeField("client", "client_id", "Client ID");
    private basicField givenNameField = new basicField();
    private basicField familyNameField = new basicField();
    private yesNoCombo canEnterDataField = new yesNoCombo();
    private yesNoCombo canVerifyDataField = new yesNoCombo();
    JPanel namePanel = new JPanel();
    JPanel nameSubPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    BorderLayout borderLayout2 = new BorderLayout();
    TitledBorder titledBorder3;
    private JButton quitButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton saveButton = new JButton();
    private JLabel jLabel5 = new JLabel();

    /**
     * Layout errors from jbInit are only printed, so a partly built panel is still returned.
     */
    public ClientDataPanel() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        titledBorder2 = new TitledBorder("Client Details");
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(140, 140, 140)),"General Details");
        namePanel.setBorder(titledBorder2);
        namePanel.setLayout(borderLayout2);
        clientIDField.setOrientation(0);
        clientIDField.setLabel("Client ID");
        clientIDField.setVerifier();
        // Insert-mode setup; setStaff flips isExistingCode to true when an existing client is
        // edited.
        clientIDField.isExistingCode(false);
        clientIDField.isMandatoryEntry(true);
        quitButton.setText("Quit");
        quitButton.setToolTipText("");
        quitButton.addActionListener(new java.awt.event.ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                quitButton_actionPerformed( e);
                            }
                        });
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                cancelButton_actionPerformed( e);
                            }
                        });
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                saveButton_actionPerformed( e);
                            }
                        });
        // Blank label that spaces the Quit button away from Save and Cancel in the button row.
        jLabel5.setText("              ");
        jLabel5.setToolTipText("     ");
        this.setPreferredSize(new Dimension(600, 300));
        this.setToolTipText("");
        givenNameField.setLabel("Given Name");
        givenNameField.setColumns(12);
        familyNameField.setLabel("Family Name");
        familyNameField.setColumns(19);
        canEnterDataField.setLabel("Can Enter Data");
        canEnterDataField.setOrientation(0);
        canVerifyDataField.setLabel("Can Verify Data");
        canVerifyDataField.setOrientation(0);
        nameSubPanel1.setPreferredSize(new Dimension(584, 62));
        nameSubPanel1.add(clientIDField, null);
        nameSubPanel1.add(givenNameField, null);
        nameSubPanel1.add(familyNameField, null);
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel5, null);
        buttonPanel.add(quitButton, null);
        namePanel.add(nameSubPanel1, BorderLayout.NORTH);

        add(namePanel, BorderLayout.CENTER);
    }

    public void initialise(){
        fillComboBoxes();
    }

    /**
     * The yes/no combos receive null, which their override passes on to the parent class as an
     * empty string.
     */
    public void clearForm(){
        clientIDField.setText("");
        givenNameField.setText("");
        canEnterDataField.setSelectedItem(null);
        canVerifyDataField.setSelectedItem(null);
        familyNameField.setText("");
    }

    /**
     * A null argument leaves the field's current text unchanged; other values are trimmed first.
     */
    public void setClientID(String s){
        if (s != null) clientIDField.setText(s.trim());
    }

    public void setStaffName(String s){
        if (s != null) givenNameField.setText(s.trim());
    }

    public void setFamilyNameField(String s){
        if (s != null) familyNameField.setText(s.trim());
    }

    public void setGivenNameField(String s){
        if (s != null) givenNameField.setText(s.trim());
    }

    /**
     * These getters trim, so leading or trailing spaces never reach the client object.
     */
    public String getFamilyNameField(){
        return familyNameField.getText().trim();
    }

    public String getGivenNameField(){
        return givenNameField.getText().trim();
    }

    public String getClientIDField(){
        return clientIDField.getText().trim();
    }

    /**
     * Call before the form is shown; clone() is shallow, and if it fails editableItem keeps
     * whatever client it held before, initially a blank one.
     */
    public void setStaff(Client me){
        // store a reference to the original object
        savedItem = me;
        // set up the panel's own internal clone of the object
        try{
            editableItem = (Client)me.clone();
        }catch(CloneNotSupportedException cne){
            System.out.println("ClientDataPanel: attempt to clone object failed.");
        }
        // set up data entry mode variables
        updateMode = true;
        insertMode = false;
        setClientID(editableItem.getClientID());
        setGivenNameField(editableItem.getGivenName());
        setFamilyNameField(editableItem.getFamilyName());
        // The client ID is locked because update() uses it to find the row to change.
        clientIDField.setEditable(false);
        clientIDField.isExistingCode(true);
    }

    /**
     * Read after the modal dialog closes; in insert mode null means the insert was abandoned.
     */
    public Client getClient(){
        return savedItem;
    }

    public void setParent(JFrame parent){
        parentFrame = parent;
    }

    /**
     * Registers a close listener so that shutting the window is handled like Quit: an insert is
     * discarded and an update has its fields restored.
     */
    public void setParentDialog(JDialog parent){
        parentDialog = parent;
        if (parent != null) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    quitButton_actionPerformed(new ActionEvent(ClientDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

	/**
	* quitButton_actionPerformed presents the behaviour of the panel if the
	* user elects to close the panel.
    * @param e an ActionEvent object used in Swing to represent which event
    * caused this behaviour to be triggered.
	*/
    void quitButton_actionPerformed(ActionEvent e) {
        // Any command other than SUCCESS, ignoring case, counts as abandoning the form; closing
        // the window, for example, passes Quit, so in insert mode savedItem becomes null.
        if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")){
            if (insertMode)
                savedItem = null;
            else if (updateMode)
                cancelButton_actionPerformed(null);
        }
        // A parent frame takes precedence and is disposed; a parent dialog is only hidden, so its
        // owner can still call getClient afterwards.
        if (parentFrame != null){
            parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        }else if (parentDialog != null){
            parentDialog.setVisible(false);
        }
    }

	/**
	* cancelButton_actionPerformed presents the behaviour of the panel if the
	* user elects to cancel any data entered into the panel
    * @param e an ActionEvent object used in Swing to represent which event
    * caused this behaviour to be triggered.
	*/
    void cancelButton_actionPerformed(ActionEvent e) {
        // Restores the fields from savedItem, which a failed save never changes; in insert mode
        // the form is simply emptied.
        if (updateMode){
            setClientID(savedItem.getClientID());
            setGivenNameField(savedItem.getGivenName());
            setFamilyNameField(savedItem.getFamilyName());
        }else {
            clearForm();
        }
    }

    void saveButton_actionPerformed(ActionEvent e) {
        // Save does nothing until the client ID field passes its own check.
        boolean OK = clientIDField.verifySelf();
        if (!OK) return;
        editableItem.setFamilyName(getFamilyNameField());
        editableItem.setGivenName(getGivenNameField());

        // test for data entry mode insert/update
        if (insertMode){
            // The ID is read from the form only when inserting; in update mode the cloned ID is
            // kept.
            editableItem.setClientID(getClientIDField());
            OK = editableItem.insert();
            if (OK){
                // savedItem now points to the inserted object, so getClient returns it instead of
                // the blank starting client.
                savedItem = editableItem;
                quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
            }
        }else if (updateMode){
            // If the insert or update fails, OK stays false and the form stays open for another
            // try.
            OK = editableItem.update();
            if (OK){
                // Copies the names into the caller's object in place, so a table row holding that
                // object shows the new values when it is repainted.
                savedItem.setGivenName(getGivenNameField());
                savedItem.setFamilyName(getFamilyNameField());
                quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
            }
        }
    }

    /**
     * Gives both yes/no combos their two choices; it is called from initialise.
     */
    private void fillComboBoxes(){
        canEnterDataField.addItem("YES");
        canEnterDataField.addItem("NO");

        canVerifyDataField.addItem("YES");
        canVerifyDataField.addItem("NO");
    }


    /**
     * Combo box driven by Booleans: setSelectedItem(Boolean.TRUE) passes YES to the parent class
     * and Boolean.FALSE passes NO, while any other object, including the string YES, passes an
     * empty string.
     */
    class yesNoCombo extends labelledComboBox{
        public yesNoCombo(){
            super();
        }

        public void setSelectedItem(Object item){
            String s = "";
            boolean b = false;
            if (item instanceof Boolean){
                b = ((Boolean)item).booleanValue();
                if (b)
                    s = "YES";
                else
                    s = "NO";
            }
            super.setSelectedItem(s);
        }

        /**
         * Maps text by its first letter, ignoring case: yes or Y gives YES and any other non-null
         * text gives NO, while null goes straight to the parent's setSelectedItem, bypassing the
         * Boolean-only override.
         */
        public void setText(String s){
            if (s == null)
                super.setSelectedItem(null);
            else if (s.toUpperCase().startsWith("Y"))
                super.setSelectedItem("YES");
            else
                super.setSelectedItem("NO");
        }
    }
}
