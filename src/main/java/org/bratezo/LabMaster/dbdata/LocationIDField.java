/*
 * Provides an upper-case hospital ID text field that checks the typed code against the database
 * and mirrors the hospital name into an optional display field. Checking happens in the inner
 * verifier, which the caller installs with setVerifier or runs through verifySelf, while a right
 * click or Alt+F opens a lookup table, optionally with multiple selection. Hospitals already
 * fetched are kept in a per-field cache that is searched before any database query. Accepted
 * selections are announced as property change events named by propertyChangeCommand, and
 * SELECTED_BIRTHPLACE events from elsewhere are passed on.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.HospitalLookupCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.basicField;

public class LocationIDField extends basicField implements PropertyChangeListener {

    private static Logger logger = Logger.getLogger(LocationIDField.class.getName());

    /**
     * When false the field expects a new code and refuses one that already exists; when true the
     * code must be found.
     */
    private boolean codeMustExist = false;
    private boolean inactiveHospitalCodeCheck = false;
    private boolean allowEdits = true;
    private basicField displayField = null;
    private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
    private String locationName = "";
    private Hospital currentHospital = null;
    /**
     * Hospitals fetched or set so far, searched by ID before the database is asked; filled by
     * verify and setSelectedHospital.
     */
    private ArrayList<Hospital> cachedHospitals = new ArrayList<Hospital>();

    /**
     * Hospitals picked in the last multiple-selection lookup; more than one entry makes verify
     * accept the field without checking its text.
     */
    private ArrayList<Hospital> selectionSet = null;

    /**
     * Last trimmed text that verify looked up; together with currentHospital it lets an unchanged
     * entry skip the lookup, and it is reset to empty after a refusal or clearField so the next
     * verify checks again.
     */
    private String lastEntry = "";
    private String propertyChangeCommand = "";
    /**
     * Set only while verifySelf runs, so a check made from code fires no selection events.
     */
    private boolean isVerifySelfMode = false;
    private boolean defaultToUnknown = true;

    private boolean multipleSelectionEnabled = false;

    /**
     * This is the default constructor
     */
    public LocationIDField() {
        super();
        setOrientation(1);
        setText("");
        setToolTipText("Enter Hospital ID if known");
        setLabel("Hospital ID");
        x.setColumns(8);
        x.setDisabledTextColor(Color.BLACK);
        x.setForeground(Color.BLACK);
        x.setBackground(Color.cyan);
        x.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });
        x.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                locationKeyTyped(evt);
            }

            public void keyPressed(KeyEvent evt) {
                locationKeyPressed(evt);
            }
        });
        setDataField(x);
    }

    private void locationKeyTyped(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F5) {

        }
        if (evt.getKeyCode() == KeyEvent.VK_F10) {

        }
    }

    private void locationKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F5) {

        }
        if (evt.getKeyCode() == KeyEvent.VK_F10) {

        }

        // Alt+F opens the lookup table, and the key event is consumed whether or not allowEdits
        // permits the lookup.
        if (evt.getKeyCode() == KeyEvent.VK_F) {
            if (evt.isAltDown()) {
                evt.consume();
                if (allowEdits) {
                    newLookup();
                }
            }
        }

    }

    public void setCodeMustExist(boolean b) {
        this.codeMustExist = b;
    }

    public void setDefaultToUnknown(boolean def) {
        this.defaultToUnknown = def;
    }

    /** When set, a hospital whose display code is N (inactive) is refused. */
    public void setInactiveHospitalCodeCheck(boolean check) {
        inactiveHospitalCodeCheck = check;
    }

    public Hospital getSelectedHospital() {
        return currentHospital;
    }

    public ArrayList<Hospital> getSelectionSet() {
        return this.selectionSet;
    }

    /**
     * A null hospital clears the field instead. A non-null one fills the text, name and display
     * field and is cached, but lastEntry is left alone, so the next verify looks it up again and
     * finds it in the cache rather than the database.
     */
    public void setSelectedHospital(Hospital hospital) {
        if (hospital != null) {
            currentHospital = hospital;
            x.setText(currentHospital.getHospitalID());
            locationName = currentHospital.getHospitalName();
            if (displayField != null) {
                displayField.setText(locationName);
            }
            addHospitalToCache(hospital);
        } else {
            this.clearField();
        }
    }

    public void setVerifier() {
        logger.trace("LocationIDField: installing verifier.");
        x.setInputVerifier(new locationVerifier());
    }

    public void setDisplayField(basicField field) {
        displayField = field;
    }

    /**
     * Runs the same check that a focus change would, installing the verifier first if none is set;
     * the flag around the call stops selectionChanged from firing events.
     */
    public boolean verifySelf() {
        isVerifySelfMode = true;
        if (x.getInputVerifier() == null) {
            x.setInputVerifier(new locationVerifier());
        }
        boolean ok = x.getInputVerifier().shouldYieldFocus(x);
        isVerifySelfMode = false;
        return ok;
    }

    public void setText(String t) {
        x.setText(t);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pl) {
        super.addPropertyChangeListener(pl);
    }

    public void setPropertyChangeCommand(String s) {
        this.propertyChangeCommand = s;
    }

    public void addFocusListener(FocusAdapter fa) {
        x.addFocusListener(fa);
    }

    public void FocusGained(FocusEvent evt) {
        x.setCaretPosition(0);
        x.selectAll();
    }

    public void setEditable(boolean isEditable) {
        x.setEditable(isEditable);
    }

    @Override
    public void setEnabled(boolean isEditable) {
        x.setEnabled(isEditable);
    }

    public boolean isEditable() {
        return x.isEditable();
    }

    public String getName() {
        return locationName;
    }

    /**
     * Resetting lastEntry and currentHospital forces the next verify to look the code up again;
     * the selection set is emptied rather than discarded.
     */
    public void clearField() {
        x.setText("");
        lastEntry = "";
        currentHospital = null;
        if (displayField != null) {
            displayField.clearField();
        }
        if (selectionSet != null) {
            selectionSet.clear();
        }
    }

    public void setMultipleSelection(boolean b) {
        multipleSelectionEnabled = b;
    }

    /**
     * Checks run in this order: the multi-selection bypass, blank input, the special codes *ALL*,
     * * ALL * and UNKNOWN, an unchanged entry, then a cache or database lookup. Each refusal
     * stores its title and message through the base class setters before returning false.
     */
    class locationVerifier extends PatchedInputVerifier {
        @Override
        public boolean verify(JComponent input) {
            if (multipleSelectionEnabled) {
                if (selectionSet != null && selectionSet.size() > 1) {
                    return true;
                }
            }
            
            JTextField data = (JTextField) input;
            // Blank input is refused only when the base field is mandatory; otherwise it becomes
            // UNKNOWN or stays empty depending on defaultToUnknown, and currentHospital is cleared
            // either way.
            if (data.getText().trim().isEmpty()) {
                if (isMandatoryDataEntry()) {
                    messageText = "You must enter a Hospital Code.";
                    dialogTitle = "No Hospital Code Entered";
                    setDialogTitle(dialogTitle);
                    setDialogMessage(messageText);
                    return false;
                } else {
                    currentHospital = null;
                    if (defaultToUnknown) {
                        data.setText("UNKNOWN");
                        locationName = "Hospital details not known";
                        if (displayField != null) {
                            displayField.setText("Hospital details not known");
                        }
                    } else {
                        locationName = "";
                        if (displayField != null) {
                            displayField.setText(locationName);
                        }
                    }
                    return true;
                }
            }
            // The special codes are accepted without a lookup; *ALL* and * ALL * leave
            // currentHospital as it was, while UNKNOWN clears it.
            if (data.getText().trim().equalsIgnoreCase("*ALL*")) {
                if (displayField != null) {
                    displayField.setText("All hospitals in database");
                }
                return true;
            }
            if (data.getText().trim().equalsIgnoreCase("UNKNOWN")) {
                currentHospital = null;
                if (displayField != null) {
                    displayField.setText("Hospital details not known");
                }
                return true;
            }
            if (data.getText().trim().equalsIgnoreCase("* ALL *")) {
                if (displayField != null) {
                    displayField.setText("All hospitals in database");
                }
                return true;
            }

            // if the data in the field has not changed, no new lookup is needed.
            if (data.getText().trim().equalsIgnoreCase(lastEntry.trim())
                    && currentHospital != null
                    && data.getText().trim().equalsIgnoreCase(currentHospital.getHospitalID().trim())) {
                // The event is fired again even though nothing changed, so listeners see the
                // hospital on every successful check, such as each focus exit.
                selectionChanged();
                if (displayField != null) {
                    displayField.setText(currentHospital.getHospitalName());
                }
                return true;
            }

            // The cache is searched first and only a miss queries the database; a hospital found
            // there is cached, so later entries of the same ID skip the query.
            lastEntry = data.getText().trim();
            Hospital existing = searchList(data.getText().trim());
            if (existing != null) {
                currentHospital = existing;
            } else {
                currentHospital = Hospital.selectByID(data.getText().trim());
                if (currentHospital != null) {
                    cachedHospitals.add(currentHospital);
                }
            }

            if (currentHospital != null) {
                locationName = currentHospital.getHospitalName();
                // A found code is refused when the field expects a new code, or, with
                // inactiveHospitalCodeCheck on, when its display code is N; clearing lastEntry
                // makes the next attempt look it up again.
                if (codeMustExist == false) {
                    messageText = "Hospital ID code entered already exists - please retry.";
                    dialogTitle = "Existing Hospital Code";
                    lastEntry = "";
                    setDialogTitle(dialogTitle);
                    setDialogMessage(messageText);
                    return false;
                } else if (inactiveHospitalCodeCheck && currentHospital.getDisplayCode().equals("N")) {
                    messageText = "Hospital " + currentHospital.getHospitalID().trim() + " is no longer active - please retry.";
                    dialogTitle = "Inactive Hospital Code";
                    lastEntry = "";
                    setDialogTitle(dialogTitle);
                    setDialogMessage(messageText);
                    return false;
                } else {
                    if (displayField != null) {
                        displayField.setText(locationName);
                    }
                    selectionChanged();
                    return true;
                }
            } else {
                // A code that is not found is refused only when it must exist; otherwise it is
                // accepted with an empty name, and currentHospital stays null.
                if (codeMustExist == true) {
                    messageText = "Invalid Hospital code entered - please retry.";
                    dialogTitle = "Invalid Hospital Code";
                    setDialogTitle(dialogTitle);
                    setDialogMessage(messageText);
                    return false;
                } else {
                    if (displayField != null) {
                        displayField.setText("");                        
                    }
                    locationName = "";
                    return true;
                }
            }
        }
    }

    private void addHospitalToCache(Hospital hospital) {
        // Keeps the cache free of duplicates by comparing the trimmed incoming ID with cached IDs,
        // ignoring case.
        Hospital h = searchList(hospital.getHospitalID().trim());
        if (h == null)
            cachedHospitals.add(hospital);
    }

    /**
     * Linear scan that returns the first cached hospital whose ID equals the argument ignoring
     * case; entries with a null ID are skipped, and null means not cached.
     */
    private Hospital searchList(String ID) {

        Iterator i = cachedHospitals.iterator();
        while (i.hasNext()) {
            Hospital d = (Hospital) i.next();
            if (d.getHospitalID() != null) {
                if (d.getHospitalID().equalsIgnoreCase(ID)) {
                    return d;
                }
            }
        }
        return null;
    }

    void this_mouseClicked(MouseEvent e) {
        // Clicks do nothing while the field is read-only or disabled, and only the right button
        // opens the lookup.
        if (!x.isEditable() || !x.isEnabled()) {
            return;
        }

        if (SwingUtilities.isLeftMouseButton(e)) {
            if (e.getClickCount() == 2) {
            }
        }
        if (SwingUtilities.isMiddleMouseButton(e)) {
        }
        if (SwingUtilities.isRightMouseButton(e)) {
            newLookup();
        }

    }

    /**
     * Fires only outside verifySelf and only when a command name is set, using the command as the
     * property name, null as the old value and currentHospital as the new one.
     */
    private void selectionChanged() {
        if (!isVerifySelfMode) {
            if (!propertyChangeCommand.trim().isEmpty()) {
                firePropertyChange(propertyChangeCommand, null, currentHospital);
            }
        }
    }

    private void newLookup() {
        String headerText = "";

        headerText = "List of Hospitals";
        // any partial entry in the field is used as a search filter
        String searchFilter = this.x.getText().trim();
        // Any exception while loading or showing the table is caught and logged as a warning, so a
        // lookup never throws to the caller.
        try {
            Frame parent = null;
            HospitalLookupCollection data = new HospitalLookupCollection();
            data.setEditable(false);
            // Empty text loads all active codes; otherwise the partial text already in the field
            // is passed to selectDataForFilter.
            if (searchFilter.isEmpty()) {
                data.loadActiveCodes();
            } else {
                data.selectDataForFilter(searchFilter);
            }

            // The table is parented to the enclosing frame when there is one and placed 50 pixels
            // right of and below it; without a frame it gets a null parent and default placement.
            Object window = SwingUtilities.getWindowAncestor(this);
            if (window instanceof Frame) {
                parent = (Frame) window;
            }

            DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
            table.setMultipleSelectionMode(multipleSelectionEnabled);
            table.setData(data);

            if (parent != null) {
                table.setLocation(parent.getX() + 50, parent.getY() + 50);
            }
            // The selection is read right after setVisible returns, and the table is disposed only
            // after that.
            table.setVisible(true);

            // handle single or multiple selection
            if (multipleSelectionEnabled) {
                // With multiple selection, zero rows falls back to the single selected row and one
                // row acts as an ordinary pick. Two or more set the text to *MULT*, clear
                // currentHospital and show in the display field each ID passed through
                // quoteString, joined by commas.
                selectionSet = table.getSelectedRows();
                if (selectionSet == null || selectionSet.size() == 0) {
                    Object o = table.getSelectedRow();
                    if (o != null) {
                        currentHospital = (Hospital) o;
                        super.setText(currentHospital.getHospitalID());
                        if (displayField != null) {
                            displayField.setText(currentHospital.getHospitalName());
                        }
                    }
                }
                else if (selectionSet.size() == 1) {
                    currentHospital = selectionSet.get(0);
                    super.setText(currentHospital.getHospitalID());
                    if (displayField != null) {
                        displayField.setText(currentHospital.getHospitalName());
                    }
                } else {
                    currentHospital = null;
                    super.setText("*MULT*");
                    if (displayField != null) {
                        String filter = "";
                        for (int i = 0; i < selectionSet.size(); i++) {
                            if (i > 0) {
                                filter = filter + ",";
                            }
                            Hospital cc = selectionSet.get(i);
                            filter = filter + StringUtilities.quoteString(cc.getHospitalID());
                        }
                        displayField.setText(filter);
                    }
                }

            } else {
                // In single mode, when no row comes back, the text, the display field and
                // currentHospital are all cleared.
                Object o = table.getSelectedRow();
                if (o != null) {
                    currentHospital = (Hospital) o;
                    super.setText(currentHospital.getHospitalID());
                    if (displayField != null) {
                        displayField.setText(currentHospital.getHospitalName());
                    }
                } else {
                    currentHospital = null;
                    super.setText("");
                    if (displayField != null) {
                        displayField.setText("");
                    }
                }
            }
            // A pick made here fires no property change and leaves lastEntry alone, so the next
            // verify checks the chosen code again and fires the event then if it is accepted.
            table.dispose();
        } catch (Exception exe) {
            logger.warn(": Exception running LookupTable code.", exe);
        }
    }

    /*
     * Respond to property change
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only SELECTED_BIRTHPLACE, matched ignoring case after trimming, is fired again from this
        // field under the same name with the original old and new values; other properties are
        // only traced.
        String command = evt.getPropertyName().trim();
        logger.trace("got property change " + command);

        if (command.compareToIgnoreCase("SELECTED_BIRTHPLACE") == 0) {
            firePropertyChange("SELECTED_BIRTHPLACE", evt.getOldValue(), evt.getNewValue());
        }
    }

}
