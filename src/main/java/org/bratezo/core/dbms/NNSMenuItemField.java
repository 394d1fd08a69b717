/*
 * A text field for choosing a menu item by its action code, keeping the matching NNSMenuItem as
 * backingData. this_mouseClicked opens a lookup list built from the lookup SQL and column names,
 * then reloads the chosen row's full item through selectByActionCode. The inner verifier does the
 * same for typed text and rejects codes that match no item. Both paths refresh this field's text
 * and an optional companion field that shows the short description.
 */
package org.bratezo.core.dbms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.LookupTable;
import org.bratezo.util.basicField;

public class NNSMenuItemField extends basicField {
    private NNSMenuItem backingData = null;
    private basicField displayField = null;

    /**
     * Text is upper-cased, in keeping with action codes being entered in capitals.
     */
    public NNSMenuItemField() {
        setLabel("Menu Item");
        setTextCase("UPPER");
    }

    public NNSMenuItem getSelectedMenuItem() {
        return backingData;
    }

    public void setDisplayField(basicField f) {
        displayField = f;
    }

    public void addMouseListener(MouseAdapter ma) {
        fieldText.addMouseListener(ma);
    }

    /**
     * A double left click or any right click opens the lookup; the middle button does nothing.
     */
    public void this_mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (e.getClickCount() == 2) {
                lookup();
            }
        }
        if (SwingUtilities.isMiddleMouseButton(e)) {
        }
        if (SwingUtilities.isRightMouseButton(e)) {
            lookup();
        }
    }

    /**
     * Stops early when the connection is null or closed. The selection changes only when a row is
     * picked, so closing the list without a choice keeps the previous item.
     */
    private void lookup() {
        String headerText = "";
        Connection conn;
        conn = Common.getConnection();
        try {
            if (conn == null) {
                System.out.println("NNSMenuItemField: Can't pass valid SQL Connection!!");
                return;
            }
            else if (conn.isClosed()) {
                System.out.println("NNSMenuItemField: Can't pass valid SQL Connection!!");
                return;
            }
        }
        catch (SQLException sqle) {
            System.out.println("NNSMenuItemField: SQL Exception");
            sqle.printStackTrace();
            return;
        }
        headerText = "List of Menu Items";
        try {
            // The window that holds this field is cast to Frame to serve as the lookup dialog's
            // parent.
            java.awt.Frame parent = (java.awt.Frame) SwingUtilities.getWindowAncestor(this);
            LookupTable codeList = new LookupTable(parent,
                                                   headerText,
                                                   true,
                                                   conn,
                                                   NNSMenuItem.getLookupSQL(),
                                                   NNSMenuItem.getLookupColumnNames());
            codeList.setVisible(true);
            Vector v = codeList.getSelectedRow();
            codeList.dispose();
            if (v != null) {
                // Column 1 of a lookup row is action_code, following lookupSQL; it is trimmed
                // before the full item is queried.
                String code = ((String) v.elementAt(1)).trim();
                backingData =NNSMenuItem.selectByActionCode(code);
                updateTextDisplay();
            }
        }
        catch (Exception exe) {
            System.out.println("mouse_Model: Exception running TableInfo code.");
            exe.printStackTrace();
        }
    }

    /**
     * With no item, both fields are blanked; otherwise this field shows the action code and the
     * companion field shows the short description.
     */
    private void updateTextDisplay() {
        if (backingData == null) {
            setText("");
            if (displayField != null) {
                displayField.setText("");
            }
        }
        else {
            this.setText(backingData.getActionCode());
            if (displayField != null) {
                displayField.setText(backingData.getShortDescription());
            }
        }
    }

    public void setVerifier() {
        super.setVerifier(new NNSMenuItemVerifier());
    }

    /**
     * Sets the item without refreshing the displayed text.
     */
    void setSelectedItem(NNSMenuItem currentItem) {
        backingData = currentItem;
    }

    class NNSMenuItemVerifier extends org.bratezo.util.PatchedInputVerifier {

        /**
         * Empty text fails when entry is mandatory and otherwise clears the selection. Non-empty
         * text is trimmed and must match an action code, or the messageText and dialogTitle set
         * here describe the failure.
         */
        public boolean verify(JComponent input) {
            JTextField data = (JTextField) input;
            if (data.getText().trim().length() == 0) {
                if (NNSMenuItemField.this.isMandatoryDataEntry()) {
                    messageText = "You must enter a Menu Item Code.";
                    dialogTitle = "Missing Menu Item Code";
                    return false;
                }
                else {
                    backingData = null;
                    updateTextDisplay();
                    return true;
                }
            }
            else {
                backingData = NNSMenuItem.selectByActionCode(data.getText().trim());
                if (backingData == null) {
                    messageText = "Invalid menu item code entered - please re-enter.";
                    dialogTitle = "Invalid Menu Item Code";
                    return false;
                }
                else {
                    updateTextDisplay();
                    return true;
                }
            }
        }
    }
}
