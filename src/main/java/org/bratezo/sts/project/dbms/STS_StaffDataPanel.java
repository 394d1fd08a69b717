/*
 * Swing form for entering or editing one staff record, shown inside STS_StaffDialog. It starts in
 * insert mode; setStaff switches it to update mode, keeping the caller's object as savedItem and
 * editing a clone so unsaved changes never reach the original. Save validates the staff ID field,
 * copies the form text into the clone and calls its insert or update; on success it updates
 * savedItem and closes through the Quit handler with a "SUCCESS" command. Any other close discards
 * changes: in insert mode getStaff then returns null, and in update mode the fields are reset from
 * savedItem.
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

public class STS_StaffDataPanel extends JPanel {
    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    /**
     * In insert mode this starts as an empty record but is replaced by null on quit or by the
     * inserted record on save, so callers read the outcome through getStaff.
     */
    private STS_Staff savedItem = new STS_Staff();
    private STS_Staff editableItem = new STS_Staff();
    /**
     * Exactly one of insertMode and updateMode is true; setStaff is the only switch from insert to
     * update.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;
    private Connection dbConn;
    BorderLayout borderLayout1 = new BorderLayout();
    boolean isUpdateMode = false;

    private TableCodeField staffIDField = new TableCodeField("sts_staff", "staff_id", "Staff ID");
    private basicField givenNameField = new basicField();
    private basicField familyNameField = new basicField();
    /**
     * The YES and NO options for these two combos are added by initialise, which must run before
     * they hold any choices.
     */
    private yesNoCombo canEnterDataField = new yesNoCombo();
    private yesNoCombo canVerifyDataField = new yesNoCombo();
    JPanel namePanel = new JPanel();
    JPanel nameSubPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    private JButton quitButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton saveButton = new JButton();
    private JLabel jLabel5 = new JLabel();

    public STS_StaffDataPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Component initialization
     */
    private void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        titledBorder2 = new TitledBorder("Staff Details");
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(
140, 140, 140)),"General Details");
        namePanel.setBorder(titledBorder2);
        namePanel.setLayout(borderLayout2);
        staffIDField.setOrientation(JLabel.CENTER);
        staffIDField.setLabel("Staff ID");
        staffIDField.setVerifier();
        // The ID field starts in its insert-mode settings; setStaff flips isExistingCode to true
        // when an existing record is edited.
        staffIDField.isExistingCode(false); 
        staffIDField.isMandatoryEntry(true);
        quitButton.setText("Quit");
        quitButton.setToolTipText("");
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quitButton_actionPerformed(e);
            }
        });
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        jLabel5.setText("              ");
        jLabel5.setToolTipText("     ");
        this.setPreferredSize(new Dimension(600, 300));
        this.setToolTipText("");
        givenNameField.setLabel("Given Name");
        givenNameField.setColumns(12);
        familyNameField.setLabel("Family Name");
        familyNameField.setColumns(19);
        canEnterDataField.setLabel("Can Enter Data");
        canEnterDataField.setOrientation(JLabel.CENTER);
        canVerifyDataField.setLabel("Can Verify Data");
        canVerifyDataField.setOrientation(JLabel.CENTER);
        nameSubPanel1.setPreferredSize(new Dimension(584, 62));
        nameSubPanel1.add(staffIDField, null);
        nameSubPanel1.add(givenNameField, null);
        nameSubPanel1.add(familyNameField, null);
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel5, null);
        buttonPanel.add(quitButton, null);
        namePanel.add(nameSubPanel1, BorderLayout.NORTH);
        this.add(namePanel, BorderLayout.CENTER);
    }
    
    public void initialise() {
        fillComboBoxes();
    }
    
    /**
     * Passing null to the yes/no combos selects the empty string, since only a Boolean maps to YES
     * or NO.
     */
    public void clearForm() {
        staffIDField.setText("");
        givenNameField.setText("");
        canEnterDataField.setSelectedItem(null); 
        canVerifyDataField.setSelectedItem(null);
        familyNameField.setText("");
    }
    
    /**
     * Null values leave the field's current text unchanged rather than clearing it.
     */
    public void setStaffID(String s) {
        if (s != null)
            staffIDField.setText(s.trim());
    }
    
    public void setStaffName(String s) {
        if (s != null)
            givenNameField.setText(s.trim());
    }
    
    public void setFamilyNameField(String s) {
        if (s != null)
            familyNameField.setText(s.trim());
    }

    public void setGivenNameField(String s) {
        if (s != null)
            givenNameField.setText(s.trim());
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
    
    /**
     * Must be called before the dialog is shown for the panel to act in update mode. The staff ID
     * is made read-only because update matches the row on the clone's ID, which the save path
     * never overwrites in this mode.
     */
    public void setStaff(STS_Staff me) {
        savedItem = me;
        try {
            editableItem = (STS_Staff)me.clone();
        } catch (CloneNotSupportedException cne) {
            System.out.println("STS_StaffDataPanel: attempt to clone object failed.");
        }
        updateMode = true;
        insertMode = false;
        setStaffID(editableItem.getStaffID());
        setGivenNameField(editableItem.getGivenName());
        setFamilyNameField(editableItem.getFamilyName());
        staffIDField.setEditable(false);
        staffIDField.isExistingCode(true);
    }
    
    public STS_Staff getStaff() {
        return savedItem;
    }
    
    public void setParent(JFrame parent) {
        this.parentFrame = parent;
    }

    public void setParentDialog(JDialog pd) {
        parentDialog = pd;
        if (pd != null) {
            // Closing the window behaves like the Quit button.
            pd.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    quitButton_actionPerformed(new ActionEvent(STS_StaffDataPanel.this, 0, "Quit"));
                }
            });
        }
    }
    /**
     * quit button pressed.
     */
    void quitButton_actionPerformed(ActionEvent e) {
        // Only the save path sends "SUCCESS"; every other close, by button or window, takes this
        // branch and drops the pending edit.
        if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            if (insertMode)
                savedItem = null;
            else if (updateMode)
                cancelButton_actionPerformed(null);
        }            
        
        // A frame owner set through setParent takes precedence; otherwise the owning dialog is
        // only hidden, which returns control to the code blocked on its modal setVisible.
        if (parentFrame != null) {
            parentFrame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        } else if (parentDialog != null) {
            parentDialog.setVisible(false);
        }
    }

    /** 
     *   Cancel button pressed - restore user data entry fields to previous values
     */

    void cancelButton_actionPerformed(ActionEvent e) {
        // Null saved values are skipped by the setters, so a field whose stored value is null
        // keeps whatever was typed.
        if (updateMode) {
            setStaffID(savedItem.getStaffID());
            setGivenNameField(savedItem.getGivenName());
            setFamilyNameField(savedItem.getFamilyName());
        } else {
            clearForm();
        }    	
    }

    void saveButton_actionPerformed(ActionEvent e) {
        // If the staff ID field's own check fails, nothing is written and the form stays open.
        boolean OK = staffIDField.verifySelf();
        if (!OK)
            return;

        // The getters trim the text first, so the values stored and written carry no surrounding
        // spaces.
        editableItem.setFamilyName(getFamilyNameField());
        editableItem.setGivenName(getGivenNameField());

        if (insertMode) {
            editableItem.setStaffID(getStaffIDField());
            OK = editableItem.insert();
            if (OK) {
                savedItem = editableItem;
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        } else if (updateMode) {
            OK = editableItem.update();
            if (OK) {
                // savedItem is the object held by the table model, so copying the names onto it
                // makes the table show the new values without a reload; the ID is unchanged in
                // update mode.
                savedItem.setGivenName(getGivenNameField());
                savedItem.setFamilyName(getFamilyNameField());
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        }
    }

    private void fillComboBoxes() {
        canEnterDataField.addItem("YES");
        canEnterDataField.addItem("NO");
        canVerifyDataField.addItem("YES");
        canVerifyDataField.addItem("NO");
    }


    class yesNoCombo extends labelledComboBox {
        public yesNoCombo() {
            super();
        }

        /**
         * Booleans select "YES" or "NO"; anything else, including null or a string, selects the
         * empty string, which is not one of the added options.
         */
        public void setSelectedItem(Object item) {
            String s = "";
            boolean b = false;
            if (item instanceof Boolean) {
                b = ((Boolean)item).booleanValue();
                if (b) s = "YES";
                  else s = "NO";
            }
            super.setSelectedItem(s);
        }

        /**
         * The first letter, ignoring case, decides: "y", "Yes" or "yellow" select YES, any other
         * non-null text selects NO, and null is passed straight to the base combo.
         */
        public void setText(String s) {
            if (s == null) 
                super.setSelectedItem(null);
            else if (s.toUpperCase().startsWith("Y"))
                super.setSelectedItem("YES");
            else
                super.setSelectedItem("NO");
        }
    }
}
