/*
 * Swing panel that shows and edits one patient record: it builds the input fields, lays them out
 * with GroupLayout, and copies values between those fields and a held Patient object. After
 * setDataEntryMode(false) only the patient ID field is open; leaving it looks the patient up,
 * fills every field through showPatientData and fires FOUND_PATIENT. In new-patient mode the user
 * types the data, verifyFields checks the fields in a fixed order, and insertPatientData assigns
 * the next patient ID when none is shown and then saves. The currentPatient object is the shared
 * state: showPatientData reads it, setPatientFields writes it, and insert or update persist it.
 * Birthplace selections from the location field are re-fired on this panel under the same property
 * name.
 */
package org.bratezo.LabMaster.forms;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.AlternateIDField;
import org.bratezo.LabMaster.dbdata.BirthWeightField;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GestAgeField;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.MotherGivenNamesField;
import org.bratezo.LabMaster.dbdata.MotherSurnameField;
import org.bratezo.LabMaster.dbdata.MultCodeField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.ResampleCodeCombo;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.util.basicField;

public class PatientDataPanel2015 extends JPanel {
    /**
     * Starts true, so until setDataEntryMode is called requestFocus sends focus to the mother's
     * surname, as it does for a new record.
     */
    private boolean isNewPatient = true;
    /**
     * Starts as an empty Patient for data entry and is replaced wholesale when a patient ID lookup
     * succeeds; every save and update acts on whichever object is held here at that moment.
     */
    private Patient currentPatient = new Patient();
    private AlternateIDField alternateIDField;
    private BirthWeightField birthWeightField;
    /**
     * Read-only companion of birthplaceField: it is disabled in initComponents and registered as
     * that field's display field, so it shows text for the chosen code rather than taking input.
     */
    private basicField birthplaceDescriptionField;
    private LocationIDField birthplaceField;
    private DateOfBirthField dateOfBirthField;
    private GestAgeField gestAgeField;
    private GivenNamesField givenNamesField;
    private MotherGivenNamesField motherGivenNamesField;
    private MotherSurnameField motherSurnameField;
    private MultCodeField multCodeField;
    private PatientIDField patientIDField;
    private basicField remarksField;
    private ResampleCodeCombo resampleCodeCombo;
    private SexField sexField;
    private SurnameField surnameField;

    /**
     * The call order matters: initComponents creates every field object, and
     * initialiseOtherComponents dereferences them, so swapping the two calls would fail with a
     * NullPointerException.
     */
    public PatientDataPanel2015() {
        initComponents();

        initialiseOtherComponents();
    }

    /**
     * Second configuration pass run after the fields exist: it sets defaults, attaches verifiers
     * and wires the cross-field links and listeners the layout code does not set up.
     */
    private void initialiseOtherComponents() {

        patientIDField.setVerifier();
        patientIDField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                patientIDFieldFocusLost(focusEvent);
            }
        });

        // Selecting all text means the first keystroke replaces the current content instead of
        // appending to it.
        gestAgeField.selectAll();
        gestAgeField.setVerifier();
        // Multiple-code starts at 0; clearFields resets it to the same value, and the focus
        // listener below reselects it each time the field is entered so a new digit overwrites it.
        multCodeField.setValue( 0 );
        multCodeField.selectAll();
        multCodeField.addFocusListener(new FocusAdapter()   {
            public void focusGained(FocusEvent e)   {
                multCodeField.selectAll();
            }
        });
        multCodeField.setVerifier();

        // Gives the surname field a reference to the mother's surname field; the same link is set
        // again a few lines further down.
        surnameField.setMotherSurnameField( motherSurnameField );
        surnameField.setVerifier();

        motherSurnameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                motherSurnameFieldFocusGained(e);
            }


        });
        motherSurnameField.setVerifier();
        motherGivenNamesField.setVerifier();

        surnameField.setMotherSurnameField( motherSurnameField );

        // Birth weight starts as 0.000 and is fully selected on every focus gain, so typing 3.250
        // replaces the placeholder rather than producing 0.0003.250.
        birthWeightField.setText( "0.000" );
        birthWeightField.addFocusListener(new FocusAdapter()    {
            public void focusGained(final FocusEvent e)     {
                birthWeightField.selectAll();
            }
        });

        birthWeightField.setVerifier();

        // Alternate ID stays open in both modes because setDataEntryMode never changes it
        // directly, only through setEditable and setEnabled.
        alternateIDField.setEditable( true );
        alternateIDField.setEnabled( true );

        // Date of birth must be entered; dateOfBirthField.verifySelf is one of the checks in
        // verifyFields, which then stops with that field's dialog message.
        dateOfBirthField.setMandatoryDataEntry(true);
        dateOfBirthField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                dateOfBirthField.XFieldFocusGained(evt);
            }
        });


        dateOfBirthField.setVerifier();
        // Links the code field to its description field so a selected location code can be shown
        // next to it in the disabled description box.
        birthplaceField.setDisplayField( birthplaceDescriptionField );

        // This command string must match, ignoring case and surrounding spaces, the name tested in
        // birthplaceFieldPropertyChange, or selections will not be passed on to listeners of this
        // panel.
        birthplaceField.setPropertyChangeCommand("SELECTED_BIRTHPLACE");
        birthplaceField.setMandatoryDataEntry(false);
        // A birthplace may be left blank, but any code entered must exist; setHospitalVerification
        // can later turn the existence check off or back on.
        birthplaceField.setCodeMustExist(true);
        birthplaceField.setInactiveHospitalCodeCheck(true);
        birthplaceField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                birthplaceFieldFocusGained(evt);
            }

        });
        // Property changes from the location field are routed to birthplaceFieldPropertyChange,
        // which filters them by name before re-firing.
        birthplaceField.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                birthplaceFieldPropertyChange(evt);
            }
        });

        birthplaceField.setVerifier();
        // Resample code defaults to N, and a non-editable combo box only allows choices from its
        // list rather than free text.
        resampleCodeCombo.setSelectedItem( "N" );
        resampleCodeCombo.setEditable( false );

    }

    /**
     * Creates each field, attaches label, orientation and listeners, then builds the GroupLayout;
     * every field used elsewhere in the panel must be created here first.
     */
    private void initComponents() {
        motherSurnameField = new MotherSurnameField();
        gestAgeField = new GestAgeField();
        birthplaceField = new LocationIDField();
        dateOfBirthField = new DateOfBirthField();
        sexField = new SexField();
        multCodeField = new MultCodeField();
        motherGivenNamesField = new MotherGivenNamesField();
        surnameField = new SurnameField();
        birthWeightField = new BirthWeightField();
        givenNamesField = new GivenNamesField();
        birthplaceDescriptionField = new basicField();
        alternateIDField = new AlternateIDField();
        patientIDField = new PatientIDField();
        remarksField = new basicField();
        resampleCodeCombo = new ResampleCodeCombo();

        // Titled border frames the whole panel as one group of inputs.
        setBorder(javax.swing.BorderFactory.createTitledBorder("Patient Data"));
        motherSurnameField.setOrientation(0);
        // Gaining focus hands over to the field's own focus handling; losing focus runs
        // motherSurnameFieldFocusLost, which can copy the mother's surname into an empty patient
        // surname.
        motherSurnameField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                motherSurnameFieldFocusGained(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                motherSurnameFieldFocusLost(evt);
            }
        });

        birthplaceField.setLabel("Birth Place");
        birthplaceField.setOrientation(0);
        birthplaceField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                birthplaceFieldFocusGained(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                birthplaceFieldFocusLost(evt);
            }
        });
        birthplaceField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                birthplaceFieldPropertyChange(evt);
            }
        });

        dateOfBirthField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                dateOfBirthFieldFocusGained(evt);
            }
        });


        motherGivenNamesField.setLabel("Given Name(s)");
        motherGivenNamesField.setOrientation(0);
        surnameField.setOrientation(0);
        surnameField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                surnameFieldFocusGained(evt);
            }
        });

        // Given names start disabled, and setEditable and setEnabled always pass false for this
        // field, so it stays closed to typing through this panel's own mode switches.
        givenNamesField.setEnabled(false);
        givenNamesField.setOrientation(0);
        // The birthplace description is for display only; its text comes from the linked
        // birthplaceField.
        birthplaceDescriptionField.setEnabled(false);

        alternateIDField.setEditable(true);

        // Leaving the patient ID field triggers the lookup in patientIDFieldFocusLost, which fills
        // the panel when a matching patient is found.
        patientIDField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                patientIDFieldFocusLost(evt);
            }
        });

        remarksField.setLabel("Remarks");

        // GroupLayout needs both a horizontal and a vertical group naming every component, each
        // component once per axis, or the layout throws at display time.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally there are separate rows: birth details (date, weight, gestational age, sex,
        // multiple code), IDs plus resample code, patient names, mother names, and birthplace plus
        // description over a full-width remarks field. The ID row is fixed: 138 + 138 + 236 pixels
        // of fields plus a 105-pixel trailing gap, 617 pixels before the two related gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(birthWeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(gestAgeField, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addGap(58, 58, 58)
                                                                .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(alternateIDField, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(resampleCodeCombo, GroupLayout.PREFERRED_SIZE, 236, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(105, 105, 105))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(motherSurnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(motherGivenNamesField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addGap(6, 6, 6)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(remarksField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(birthplaceField, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(birthplaceDescriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        // Vertically the rows run top to bottom as IDs, mother names, patient names, then an
        // unrelated (wider) gap before birth details, then birthplace and finally remarks at a
        // fixed 25-pixel height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(alternateIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(resampleCodeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(motherSurnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(motherGivenNamesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(birthWeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(gestAgeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(sexField, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(birthplaceDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(birthplaceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(remarksField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * Delegates focus handling to the location field's own FocusGained method.
     */
    private void birthplaceFieldFocusGained(java.awt.event.FocusEvent evt) {
        birthplaceField.FocusGained(evt);
    }

    private void birthplaceFieldFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void dateOfBirthFieldFocusGained(FocusEvent evt) {
        birthplaceField.FocusGained(evt);
    }

    /**
     * Passes a birthplace selection out of the panel: a name such as " selected_birthplace " still
     * matches because it is trimmed and compared without case, and any other property name is
     * dropped.
     */
    private void birthplaceFieldPropertyChange(PropertyChangeEvent evt) {
        String command = evt.getPropertyName().trim();
        if (command.compareToIgnoreCase("SELECTED_BIRTHPLACE") == 0) {
            // Re-firing on the panel lets callers listen to this panel instead of reaching into
            // its child field; old and new values are passed through unchanged.
            firePropertyChange("SELECTED_BIRTHPLACE", evt.getOldValue(), evt.getNewValue());
        }
    }

    private void motherSurnameFieldFocusGained(java.awt.event.FocusEvent evt) {
        motherSurnameField.FocusGained(evt);
    }

    /**
     * Looks up a patient only when the ID text is non-null and non-empty, so tabbing out of a
     * blank field does nothing.
     */
    private void patientIDFieldFocusLost(java.awt.event.FocusEvent evt) {
        if ((patientIDField.getText() != null) &&
                !patientIDField.getText().equals(""))  {
            // When no patient matches, the panel keeps its current patient and field contents
            // untouched.
            Patient foundPatient = patientIDField.getPatient();
            if( foundPatient != null )    {
                currentPatient = foundPatient;
                showPatientData();
                // Both values are null, and Component.firePropertyChange only suppresses events
                // whose old and new values are both non-null and equal, so this event is always
                // delivered; listeners must rely on the name alone and read the record through
                // getPatient.
                firePropertyChange( "FOUND_PATIENT", null , null );
            }
        }
    }


    /**
     * Example: with the patient surname empty, leaving the mother's surname as Jones sets the
     * patient surname to Jones; if the patient surname already reads Smith it is left alone.
     */
    private void motherSurnameFieldFocusLost(java.awt.event.FocusEvent evt) {
        // Default the patient's surname to the mother's surname
        if ( surnameField.getText().isEmpty()) {
            surnameField.setText(
                    motherSurnameField.getText());
        }
    }

    private void surnameFieldFocusGained(java.awt.event.FocusEvent evt) {
    }


    /**
     * Pushes every stored value of currentPatient into its field, the reverse of setPatientFields;
     * the birthplace description box is not set here directly.
     */
    private void showPatientData() {
        patientIDField.setText(currentPatient.getPatientID());
        surnameField.setText(currentPatient.getFamilyName());
        givenNamesField.setText(currentPatient.getGivenNames());
        sexField.setSex(currentPatient.getSex());
        dateOfBirthField.setTimestamp( currentPatient.getDateOfBirth() );
        motherGivenNamesField.setText(currentPatient.getMotherGivenNames());
        motherSurnameField.setText(currentPatient.getMotherFamilyName());
        multCodeField.setValue(currentPatient.getMultipleCode());
        birthplaceField.setText(currentPatient.getBirthplace());
        alternateIDField.setText(currentPatient.getAlternateID());
        birthWeightField.setDoubleValue(currentPatient.getBirthWeight());
        remarksField.setText(currentPatient.getRemarks());
        gestAgeField.setIntegerValue(currentPatient.getGestationalAge());
        resampleCodeCombo.setSelectedItem( currentPatient.getResampleFlag() );
    }


    /**
     * Empties the typed fields and puts multiple-code back to its starting value of 0.
     */
    public void clearFields() {
        patientIDField.clearField();
        surnameField.clearField();
        motherSurnameField.clearField();
        dateOfBirthField.displayDateComponent();
        birthWeightField.clearField();
        alternateIDField.clearField();
        gestAgeField.clearField();
        givenNamesField.clearField();
        motherGivenNamesField.clearField();
        motherSurnameField.clearField();
        remarksField.clearField();
        multCodeField.setValue( 0 );
        sexField.clearField();
    }

    /**
     * Returns the held object itself, so changes a caller makes to it are what a later insert or
     * update will save.
     */
    public Patient getPatient() {
        return currentPatient;
    }

    /**
     * Fills currentPatient in data-entry mode, which can assign a fresh ID; if no ID could be
     * obtained nothing is inserted and false is returned, otherwise the result of Patient.insert
     * is returned.
     */
    public boolean insertPatientData() {
        // Set the current patient object with info from panel
        boolean OK = setPatientFields( false );
        if (OK) {
            // Save the current patient
            return( currentPatient.insert() );
        }
        return ( false );
    }

    /**
     * Copies the panel into currentPatient and returns false only when a new ID is needed and
     * cannot be obtained. In edit mode the patient ID is never touched, so the ID loaded by the
     * lookup is kept.
     */
    private boolean setPatientFields(boolean isEditMode) {

        // Only a blank or whitespace-only ID triggers allocation; an ID already present in the
        // field is left as is and is not copied into currentPatient here.
        if( !isEditMode ) {
            // Data entry mode
            // If there is no patient ID, get one
            if( ( patientIDField.getText() == null ) ||
                ( patientIDField.getText().trim().isEmpty() ) )   {
                try {
                    // The new ID is written both to the field and to the patient so the panel
                    // shows the ID that will be saved.
                    String nextPatientID = Patient.getNextPatientID();
                    if (nextPatientID == null) {
                        return false;
                    }
                    patientIDField.setText( nextPatientID );
                    currentPatient.setPatientID(nextPatientID);
                } catch (NullPointerException npe) {
                    return false;
                }
            }
        }

        // All text values are trimmed before storing, so "  Smith " is saved as Smith and a field
        // of spaces becomes an empty string.
        currentPatient.setGivenNames(givenNamesField.getText().trim());
        currentPatient.setFamilyName(surnameField.getText().trim());
        currentPatient.setMultipleCode( multCodeField.getIntegerValue() );
        currentPatient.setMotherGivenNames(motherGivenNamesField.getText().trim());
        currentPatient.setMotherFamilyName(motherSurnameField.getText().trim());
        currentPatient.setAlternateID(alternateIDField.getText().trim());
        currentPatient.setDateOfBirth( dateOfBirthField.getTimestamp() );
        currentPatient.setSex(sexField.getText().trim());
        currentPatient.setBirthWeight( birthWeightField.getDoubleValue() );
        currentPatient.setBirthplace(birthplaceField.getText().trim());
        currentPatient.setRemarks(remarksField.getText().trim());
        currentPatient.setGestationalAge( gestAgeField.getIntegerValue() );
        currentPatient.setResampleFlag( resampleCodeCombo.getSelectedItem() );
        return( true );
    }

    /**
     *
     * @return true if the operation was successful, false otherwise
     */
    public boolean updatePatientData() {
        // Set the current patient object with info from panel
        setPatientFields( true );
        // Save the current patient
        return (currentPatient.update() );
    }

    /**
     * Checks fields one at a time in display order and stops at the first failure, showing that
     * field's own dialog title and message and moving focus to it. Birth weight, sex, multiple
     * code, alternate ID, remarks and resample code are not checked here.
     */
    public boolean verifyFields() {

        boolean OK = false;

        // The patient ID is checked first; in edit mode it is mandatory and must exist, in
        // data-entry mode neither rule applies.
        OK = patientIDField.verifySelf();
        if( ! OK )  {
            Common.showMessage( patientIDField.getDialogTitle(), patientIDField.getDialogMessage() );
            patientIDField.requestFocus();
            return( false );
        }

        OK = surnameField.verifySelf();
        if( ! OK )  {
            Common.showMessage( surnameField.getDialogTitle(), surnameField.getDialogMessage() );
            surnameField.requestFocus();
            return( false );
        }

        OK = givenNamesField.verifySelf();
        if( ! OK )  {
            Common.showMessage( givenNamesField.getDialogTitle(), givenNamesField.getDialogMessage() );
            givenNamesField.requestFocus();
            return( false );
        }

        OK = motherSurnameField.verifySelf();
        if( ! OK )  {
            Common.showMessage( motherSurnameField.getDialogTitle(), motherSurnameField.getDialogMessage() );
            // When the mother's surname fails its check, it is set to the patient's surname before
            // focus returns to it.
            motherSurnameField.setText( surnameField.getText() );
            motherSurnameField.requestFocus();
            return( false );
        }

        OK = motherGivenNamesField.verifySelf();
        if( ! OK )  {
            Common.showMessage( motherGivenNamesField.getDialogTitle(), motherGivenNamesField.getDialogMessage() );
            motherGivenNamesField.requestFocus();
            return( false );
        }

        OK = dateOfBirthField.verifySelf();
        if( ! OK )  {
            Common.showMessage( dateOfBirthField.getDialogTitle(), dateOfBirthField.getDialogMessage() );
            dateOfBirthField.requestFocus();
            return( false );
        }

        OK = birthplaceField.verifySelf();
        if( ! OK )  {
            Common.showMessage( birthplaceField.getDialogTitle(), birthplaceField.getDialogMessage() );
            birthplaceField.requestFocus();
            return( false );
        }

        OK = gestAgeField.verifySelf();
        if( ! OK )  {
            Common.showMessage( gestAgeField.getDialogTitle(), gestAgeField.getDialogMessage() );
            gestAgeField.requestFocus();
            return( false );
        }

        // After every check passes, the panel values are copied into currentPatient in edit mode,
        // so no new patient ID is allocated by verification.
        setPatientFields( true );
        return( true );
    }

    /**
     * Switches between entering a new patient and looking up an existing one, and remembers the
     * choice for requestFocus.
     */
    public void setDataEntryMode(boolean newPatient) {
        this.isNewPatient = newPatient;
        // Edit mode closes every field first, then reopens the patient ID; the patient ID lines
        // must come after setEditable and setEnabled because both of those also set the ID field.
        if( ! isNewPatient )    {
            // Do Edit
            setEditable( false );
            setEnabled( false );
            // A lookup needs the ID typed in, so the field is opened and made mandatory, and the
            // code must already exist.
            patientIDField.setEditable( true );
            patientIDField.setEnabled( true );
            patientIDField.setMandatoryDataEntry( true );
            patientIDField.setCodeMustExist( true );
        } else {
            // Do Data Entry
            setEditable( true );
            setEnabled( true );
            // For a new patient the ID is closed and optional, because setPatientFields assigns
            // the next ID when the field is blank.
            patientIDField.setEditable( false );
            patientIDField.setEnabled( false );
            patientIDField.setMandatoryDataEntry( false );
            patientIDField.setCodeMustExist( false );
        }
    }

    /**
     * Applies one editable flag to each field except given names, which always receives false.
     */
    public void setEditable(boolean isEditable) {
        patientIDField.setEditable( isEditable );
        surnameField.setEditable( isEditable );
        motherSurnameField.setEditable( isEditable );
        dateOfBirthField.setEditable( isEditable );
        birthplaceField.setEditable( isEditable );
        birthWeightField.setEditable( isEditable );
        gestAgeField.setEditable( isEditable );
        givenNamesField.setEditable( false );
        motherGivenNamesField.setEditable( isEditable );
        motherSurnameField.setEditable( isEditable );
        remarksField.setEditable( isEditable );
        multCodeField.setEditable( isEditable );
        sexField.setEditable( isEditable );
    }

    /**
     * Overrides JPanel.setEnabled to apply the flag to the child fields; given names again always
     * receive false.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        patientIDField.setEnabled( isEnabled );
        surnameField.setEnabled( isEnabled );
        motherSurnameField.setEnabled( isEnabled );
        dateOfBirthField.setEnabled( isEnabled );
        birthplaceField.setEnabled( isEnabled );
        birthWeightField.setEnabled( isEnabled );
        gestAgeField.setEnabled( isEnabled );
        givenNamesField.setEnabled( false );
        motherGivenNamesField.setEnabled( isEnabled );
        motherSurnameField.setEnabled( isEnabled );
        remarksField.setEnabled( isEnabled );
        multCodeField.setEnabled( isEnabled );
    }

    /**
     * Sends focus to the first field the current mode uses: the mother's surname for a new
     * patient, the patient ID for a lookup.
     */
    @Override
    public void requestFocus()    {

        if( isNewPatient )  {
            motherSurnameField.requestFocusInWindow();
        } else  {
            patientIDField.requestFocusInWindow();
        }
    }

    /**
     * Turns the birthplace code-existence check on or off, overriding the true set during
     * initialisation.
     */
    public void setHospitalVerification(boolean isEnabled) {
        if( isEnabled )    {
            birthplaceField.setCodeMustExist( true );
        } else  {
            birthplaceField.setCodeMustExist( false );
        }
    }

    public void setPatientIDEnabled(boolean isEnabled) {
    }

}
