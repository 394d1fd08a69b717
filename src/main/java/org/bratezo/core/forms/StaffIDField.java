package org.bratezo.core.forms;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.Staff;
import org.bratezo.util.LookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/**
 * Staff ID entry field whose text box forces upper case. It checks the entered code through
 * StaffVerifier, shows the matching contact name in an optional display field, and keeps every
 * staff record it loads so a repeated ID skips the database.
 */
public class StaffIDField extends basicField {
    private static Logger logger = Logger.getLogger(StaffIDField.class.getName());
    /**
     * An empty entry is rejected when this is true. When it is false, the verifier puts UNKNOWN
     * into the box and accepts it.
     */
    private boolean mustEnterCode = true;
    /**
     * When this is false, an ID that is found is rejected as already existing. So false suits
     * entering a new ID and true suits choosing an existing one.
     */
    private boolean codeMustExist = false;
    private boolean allowEdits = true;


    private basicField nameDisplayField = null;        // Contact name textfield
    private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

    private String  collectorName = "";

    /**
     * Only the "changed" branch of the verifier sets this, to the record found for lastEntry or to
     * null. clearField resets it.
     */
    private Staff currentStaff = null;   // Cached staff record
    /**
     * This list only grows and is never emptied, so a record stays as it was first loaded.
     */
    private ArrayList<Staff> cachedStaffs = new ArrayList<>();
    private String lastEntry          = "";

    public StaffIDField() {
        setOrientation(1);
        setText("");
        setToolTipText("Enter Staff ID if known");
        setLabel("Staff ID");
        x.setColumns(8);
        x.setDisabledTextColor(Color.BLACK);
        x.setForeground(Color.BLACK);
        x.setBackground(Color.cyan);
        x.addMouseListener(
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                      this_mouseClicked(e);
                    }
                });
         setDataField(x);
    }

    public void clearField() {
        x.setText("");
        lastEntry = "";
        currentStaff = null;
    }

    public void setVerifier() {
        x.setInputVerifier(new StaffVerifier());
    }

    @Override
    public void setVerifier(InputVerifier verifier) {
        x.setInputVerifier(verifier);
    }

    /**
     * This function checks if the verifier to this object verifies.
     *
     * @return <code>true</code> if the verifier has been successfully run
     * or <code>false</code> otherwise.
     */
    @Override
    public boolean verifySelf() {
        if ( x.getInputVerifier() != null ) {
            // Verify runs the verifier's side effects as well, such as updating the name display
            // and the cache.
            boolean OK = x.getInputVerifier().verify(x);
            if ( OK ) {
                x.setBackground(Color.cyan);
                x.setForeground(Color.black);
            }
            return OK;
        }
        else {
            logger.warn("Call to verifySelf but no verifier has been set.");
            // With no verifier set, the field counts as valid.
            return true;
        }
    }

    /**
     * This method will check the verifier on this instance and, if the check fails, will set the background colour
     * to white and foreground colour to red.
     * @return The result of the verify() method of the contained verifier.
     */
    public boolean checkSelf() {
        // Red on white marks a failure. verifySelf puts cyan on black back only when a later check
        // passes.
        boolean OK = verifySelf();
        if ( ! OK ) {
            x.setBackground(Color.white);
            x.setForeground(Color.red);
        }
        return OK;
    }

    public void setText(String text) {
        x.setText(text);
    }

    /**
     * Will set the field used to display detailed information on the staff code
     * entered.
     *
     * @param nameField <code>basicField</code> in which the details are to be shown.
     */
    public void setInformationField(basicField nameField) {
        this.nameDisplayField = nameField;
    }

    public void setDisplayField(basicField nameField) {
        this.nameDisplayField = nameField;
    }

    public void isMandatoryEntry(boolean mustFill) {
        this.mustEnterCode = mustFill;
    }

    /**
     * Set method for codeMustExist attribute.  If this attribute is set to true then an error will be flagged if the code entered
     * does not exist.
     *
     * @param mustExist
     */
    public void setCodeMustExist(boolean mustExist) {
        codeMustExist = mustExist;
    }

    public void setEditable(boolean isEditable) {
        this.x.setEditable(isEditable);
        this.allowEdits = isEditable;
        logger.trace("setEditable: set to " + allowEdits);
    }

    /**
     * This returns the last resolved contact name, not the component name, so it can be empty or
     * null before any verification.
     */
    public String getName() {
        return collectorName;
    }


    /********************** MAIN FIELD VERIFIER CLASS **************************/
    class StaffVerifier extends PatchedInputVerifier {
        public boolean verify(JComponent input) {
            boolean valid = true;
            Staff existing;

            JTextField data = (JTextField)input;
            // Blank or whitespace-only text takes this branch. Later branches compare the trimmed
            // text.
            if (data.getText().trim().isEmpty()) {
                // No ID entered
                if (mustEnterCode) {
                    this.messageText = "You must enter a Staff ID.";
                    this.dialogTitle = "No Staff ID Entered";
                    setDialogTitle(this.dialogTitle);
                    setDialogMessage(this.messageText);
                    valid = false;
                }
                else {
                    // Writing UNKNOWN into the box means the next check takes the UNKNOWN branch.
                    data.setText("UNKNOWN");
                    valid = true;
                    collectorName = "Staff details not known";
                    if ( nameDisplayField != null ) {
                        nameDisplayField.setText(collectorName);
                    }
                }
            }
            else if ( data.getText().trim().equalsIgnoreCase("UNKNOWN")) {
                // UNKNOWN Staff
                valid = true;
                collectorName = "Staff details not known";
                if (nameDisplayField != null) {
                    nameDisplayField.setText(collectorName);
                }
            }
            else if ( codeMustExist && currentStaff != null && data.getText().trim().equalsIgnoreCase(lastEntry.trim())) {
                // Same as last entry
                valid = true;
                collectorName = currentStaff.getContactName();
                if (nameDisplayField != null) {
                    if (collectorName != null) {
                        nameDisplayField.setText(collectorName);
                    }
                    else {
                        nameDisplayField.setText("No contact details entered.");
                    }
                }
            }
            else {
                // Staff has changed.
                lastEntry = data.getText().trim();
                existing = searchList(data.getText().trim());
                if (existing != null) {
                    // In cached array.
                    currentStaff = existing;
                }
                else {
                    // Not in cached array - select from DB.
                    currentStaff = Staff.selectByID(data.getText().trim());
                    if (currentStaff != null) {
                        // Got some results
                        cachedStaffs.add(currentStaff);
                    }
                }

                if (currentStaff != null) {
                    // Have entry in database or in cache
                    valid = true;
                    collectorName = currentStaff.getContactName();
                    if (nameDisplayField != null) {
                        if (collectorName != null) {
                            nameDisplayField.setText(collectorName);
                        }
                        else {
                            nameDisplayField.setText("No contact details entered.");
                        }
                    }
                    // The name display has already been filled even though the entry is about to
                    // be rejected.
                    if ( ! codeMustExist) {
                        messageText = "Staff ID code entered already exists - please retry.";
                        dialogTitle = "Existing Staff ID";
                        setDialogTitle(dialogTitle);
                        setDialogMessage(messageText);
                        valid = false;
                    }
                }
                else {
                    // Invalid code - reject if codeMustExist is true
                    if (codeMustExist) {
                        messageText = "Invalid Staff ID code entered - please retry.";
                        dialogTitle = "Invalid Staff ID";
                        setDialogTitle(dialogTitle);
                        setDialogMessage(messageText);
                        valid = false;
                    }
                    else {
                        // Not in database and codeMustExist not set to true
                        valid = true;
                        collectorName = "";
                        if (nameDisplayField != null) {
                            nameDisplayField.setText(collectorName);
                        }
                    }
                }

            }
            return valid;
        }

    }
    /******************* END OF MAIN VERIFIER CLASS ***************************/

    private Staff searchList(String ID) {
        // The search is linear and ignores case. Records with a null ID are skipped, and the first
        // match wins.
        Iterator iterator = cachedStaffs.iterator();
        Staff staff;

        while ( iterator.hasNext()) {
            staff = (Staff)iterator.next();
            if ( staff.getStaffID() != null ) {
                if ( staff.getStaffID().equalsIgnoreCase(ID) ) {
                    return staff;
                }
            }
        }
        return null;

    }
    /***************** FIELD METHOD/OVERRIDES **********************/
    void this_mouseClicked(MouseEvent e) {
        // Clicks do nothing on a disabled or read-only box. Only the right button does anything,
        // opening the lookup.
        if ( x.isEditable() && x.isEnabled() ) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // Left button
                if (e.getClickCount() == 2) {
                    // Left button double click
                }
            }
            if (SwingUtilities.isMiddleMouseButton(e)) {
                // Middle button
            }
            if (SwingUtilities.isRightMouseButton(e)) {
                // Right mouse button pressed - display lookup table
                if (allowEdits) {
                    lookup();
                }
            }
        }
    }
    private void lookup() {
        // A window that is not a Frame gives no parent.
        java.awt.Window ancestor = SwingUtilities.getWindowAncestor(this);
        Frame parent = (ancestor instanceof Frame) ? (Frame)ancestor : null;
        String headerText   = "";
        String query;
        Connection conn;

        conn = Common.getConnection();
        try {
            if (conn == null || conn.isClosed()) {
                logger.warn("Can't pass valid SQL Connection!!");
                return;
            }
        }
        catch (SQLException sqle) {
            logger.error("SQL Exception", sqle);
            return;
        }


        headerText = "List of Staff";
        query = Staff.getLookupSQL();
        // Typed text becomes a prefix filter, with single quotes doubled for the SQL literal. For
        // example, O'B becomes like 'O''B%'.
        if (! getText().isEmpty() ) {
            // Do wildcard search
            query = query + " where staff_id like '" + getText().replace("'", "''") + "%'";
        }
        query = query + " order by staff_id";

        // Do query
        try {
            LookupTable StaffList = new LookupTable(parent, headerText, true, conn, query, Staff.getLookupColumnLabels(), Staff.getLookupColumnWidths());
            // Processing waits here while the dialog is open, so getSelectedRow reads the user's
            // choice after it closes.
            StaffList.setVisible(true);
            Vector row = StaffList.getSelectedRow();
            StaffList.dispose();

            // If row is not null then we have a selection from the lookup
            if (row != null) {
                // Column 0 is taken as the staff ID and column 2 as the contact name of the lookup
                // row. lastEntry and currentStaff stay unchanged, so the next verify does a fresh
                // lookup.
                this.x.setText((String) row.elementAt(0));
                collectorName = (String) row.elementAt(2);
                if (collectorName != null && nameDisplayField != null) {
                    nameDisplayField.setText(collectorName);
                } else {
                    if (nameDisplayField != null) {
                        nameDisplayField.setText("");
                    }
                }
            }
        }
        catch (Exception exe) {
            logger.error("Exception running TableInfo code.", exe);
        }
    }

    public boolean isMustEnterCode() {
        return mustEnterCode;
    }

    /**
     * Set method for the mustEnterCode attribute.  When set, an empty entry fails verification.
     *
     * @param mustFill
     */
    @Override
    public void setMandatoryDataEntry(boolean mustFill) {
        this.mustEnterCode = mustFill;
    }

    public boolean isEditable() {
        return this.x.isEditable();
    }

    public basicField getNameDisplayField() {
        return nameDisplayField;
    }

    public void setNameDisplayField(basicField nameDisplayField) {
        this.nameDisplayField = nameDisplayField;
    }
}
