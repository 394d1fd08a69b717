/*
 * A Swing form for entering a new status code or editing an existing one, with Save, Cancel and
 * Quit buttons. It starts in insert mode. Calling setStatusCode switches it to update mode: the
 * passed object is kept as savedItem, a clone is edited, and the ID field is locked. Save checks
 * the ID field, then calls the StatusCode's insert or update, and on success calls the quit
 * handler with the "SUCCESS" command. Any other quit path discards the edits. Callers read
 * getStatusCode after the form closes to learn the outcome.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

/**
 * Data entry panel for the details of a known status code.
 */

public class StatusCodeDataPanel
        extends JPanel {

    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    /**
     * Returned by getStatusCode. In update mode it is the caller's own object. It becomes null
     * when an insert is abandoned.
     */
    private StatusCode savedItem = new StatusCode();
    /**
     * Receives the typed values before insert or update. In update mode it is a clone, so a failed
     * save leaves savedItem untouched.
     */
    private StatusCode editableItem = new StatusCode();
    /**
     * Exactly one of these two flags is true at a time; together they steer save, cancel and quit.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;

    private Connection dbConn;

    boolean isUpdateMode = false;

    private basicField typeIDField = new basicField();
    private basicField descriptionField = new basicField();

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

    public StatusCodeDataPanel() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GUI Initializer for the main panel.
     *
     * @throws Exception
     */
    private void jbInit()
            throws Exception
    {
        this.setLayout(borderLayout1);
        titledBorder2 = new TitledBorder("Status Code Details");
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(140, 140, 140)),
                "General Details");
        namePanel.setBorder(titledBorder2);
        namePanel.setLayout(borderLayout2);
        typeIDField.setOrientation(0);
        typeIDField.setLabel("Code ID");

        quitButton.setText("Quit");
        quitButton.setToolTipText("");
        quitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                quitButton_actionPerformed(e);
            }
        });
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveButton_actionPerformed(e);
            }
        });
        // The blank text gives the label width, which spaces Quit apart from Save and Cancel.
        jLabel5.setText("              ");
        jLabel5.setToolTipText("     ");

        this.setPreferredSize(new Dimension(600, 300));
        this.setToolTipText("");
        descriptionField.setLabel("Description");
        descriptionField.setColumns(30);

        nameSubPanel1.setPreferredSize(new Dimension(584, 62));
        nameSubPanel1.add(typeIDField, null);
        nameSubPanel1.add(descriptionField, null);
        this.add(buttonPanel, java.awt.BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel5, null);
        buttonPanel.add(quitButton, null);
        namePanel.add(nameSubPanel1, java.awt.BorderLayout.NORTH);
        this.add(namePanel, java.awt.BorderLayout.CENTER);
    }

    public void initialise() {
        fillComboBoxes();
    }

    public void clearForm() {
        typeIDField.setText("");
        descriptionField.setText("");
    }

    /**
     * A null argument leaves the field as it is rather than clearing it; other values are trimmed.
     */
    public void setTypeID(String s) {
        if (s != null) {
            typeIDField.setText(s.trim());
        }
    }

    public void setDescription(String s) {
        if (s != null) {
            descriptionField.setText(s.trim());
        }
    }

    public String getDescriptionField() {
        return descriptionField.getText().trim();
    }

    public String getTypeIDField() {
        return typeIDField.getText().trim();
    }

    /**
     * If cloning fails, only a message is printed and editableItem keeps its previous object, so
     * the form shows that object's values.
     */
    public void setStatusCode(StatusCode me) {
        savedItem = me;
        try {
            editableItem = (StatusCode)me.clone();
        }
        catch (CloneNotSupportedException cne) {
            System.out.println(
                    "StatusCodeDataPanel: attempt to clone object failed.");
        }
        updateMode = true;
        insertMode = false;

        setTypeID(editableItem.getStatusCodeID());
        setDescription(editableItem.getDescription());

        // In update mode only the description is copied back into editableItem, so the ID field is
        // made read-only to match.
        typeIDField.setEditable(false);
    }

    public StatusCode getStatusCode() {
        return savedItem;
    }

    /**
     * Sets the parent frame - ie the one that contains this panel - used to
     * shutdown the current screen when the quit button is pressed.
     *
     * @param parent JFrame object
     */
    public void setParent(JFrame parent) {
        parentFrame = parent;
    }

    public void setParentDialog(JDialog parent) {
        parentDialog = parent;
        if (parent != null) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The "Quit" command takes the non-success path, so closing the window
                    // discards unsaved edits just as the Quit button does.
                    quitButton_actionPerformed(new ActionEvent(StatusCodeDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

    /**
     * Quit the current entry frame, optionally taking any change, cancel, or
     * save action first.
     *
     * @param e ActionEvent object
     */
    void quitButton_actionPerformed(ActionEvent e) {
        // Only saveButton_actionPerformed sends "SUCCESS". For any other command, insert mode sets
        // savedItem to null so getStatusCode reports nothing saved, and update mode redisplays
        // savedItem's values.
        if (! e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            if (insertMode) {
                savedItem = null;
            }
            else {
                if (updateMode) {
                    cancelButton_actionPerformed(null);
                }
            }
        }
        // The frame is checked first. A dialog is hidden but not disposed, so its owner can still
        // call getStatusCode after a modal show returns.
        if ( (parentFrame != null)) {
            parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        }
        else {
            if ( (parentDialog != null)) {
                parentDialog.setVisible(false);
            }
        }

    }

    /**
     * If adding a new record - resets the form; if an update - resets the display
     * fields from the original status code record as they were when the user started
     * editing.
     *
     * @param e ActionEvent object
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        // Shows the values of the object given to setStatusCode. If a failed save has already
        // changed editableItem's description, that change stays in editableItem.
        if (updateMode) {
            setTypeID(savedItem.getStatusCodeID());
            setDescription(savedItem.getDescription());
        }
        else {
            clearForm();
        }
    }

    /**
     * Where possible, validates and if OK, saves the details of the status code.
     *
     * @param e ActionEvent object
     */
    void saveButton_actionPerformed(ActionEvent e) {
        boolean OK;

        // Only the ID field is checked; if it fails, nothing is written and the form stays open.
        OK = typeIDField.verifySelf();
        if (! OK) {
            return;
        }

// set newly entered data
        editableItem.setDescription(getDescriptionField());

        if (insertMode) {
            editableItem.setStatusCodeID(getTypeIDField());
            OK = editableItem.insert();
            if (OK) {
                // The inserted object becomes the result, so getStatusCode returns it once the
                // form has closed.
                savedItem = editableItem;
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        }
        else if (updateMode) {
            OK = editableItem.update();
            if (OK) {
                // The caller's original object is changed only after the database update succeeds.
                // For example, editing "Old" to "New" leaves savedItem at "Old" until update()
                // returns true.
                savedItem.setDescription(getDescriptionField());
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        }

    }

    private void fillComboBoxes() {
        return;
    }

    /**
     * Shows booleans as "YES" or "NO". A non-Boolean passed to setSelectedItem selects "". setText
     * maps null to no selection, any text starting with y or Y (for example "yes") to "YES", and
     * all other text, including "", to "NO".
     */
    class yesNoCombo
            extends labelledComboBox {
        public yesNoCombo() {
            super();
        }

        public void setSelectedItem(Object item) {
            String s = "";
            boolean b = false;
            if (item instanceof Boolean) {
                b = ( (Boolean) item).booleanValue();
                if (b) {
                    s = "YES";
                }
                else {
                    s = "NO";
                }
            }
            super.setSelectedItem(s);
        }

        public void setText(String s) {
            if (s == null) {
                super.setSelectedItem(null);
            }
            else if (s.toUpperCase().startsWith("Y")) {
                super.setSelectedItem("YES");
            }
            else {
                super.setSelectedItem("NO");
            }
        }
    }
}
