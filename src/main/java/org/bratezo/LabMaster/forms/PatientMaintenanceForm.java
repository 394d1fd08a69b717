/*
 * Shows one patient's record in a Swing window for viewing or editing and writes changes back
 * through the patient object's own update call. Callers construct the form, optionally call
 * setDataEditable(false), call initialise, and call setPatient to load a record. setDataEditable
 * must come before initialise, because initialise reads the flag only once. setPatient keeps the
 * caller's Patient as savedPatient and fills the widgets from a clone held in editingPatient. Save
 * checks the date of birth against the patient's earliest sample, copies every widget back into
 * the clone and calls update on it. Cancel reloads the widgets from savedPatient, while the IEM
 * and additional-data buttons open child forms on the clone.
 */
package org.bratezo.LabMaster.forms;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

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
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.basicField;

public class PatientMaintenanceForm  extends MemoryWindow  {
    
    /**
     * Working copy that Save writes into and the child-data buttons pass on. It stays null until
     * setPatient receives a non-null patient whose clone succeeds, and both data buttons do
     * nothing while it is null.
     */
    private Patient editingPatient = null;
    /**
     * The object the caller passed to setPatient. The form only reads from it, so Cancel can
     * restore the on-screen values even after a failed Save has already written edits into
     * editingPatient.
     */
    private Patient savedPatient = null;
    /**
     * Read-only switch, true by default. It is applied to the widgets only inside initialise, and
     * its current value is handed to both child forms when their buttons are pressed.
     */
    private boolean isDataEditable = true;
    private JFrame parentFrame = null;
    private JButton IEMDataButton;
    private JButton additionalDataButton;
    private AlternateIDField alternateIDField;
    private BirthWeightField birthWeightField;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private DateOfBirthField dateOfBirthField;
    /**
     * Plain field with no verifier set up here. It is disabled at construction, yet its text is
     * still copied back into the patient on Save.
     */
    private basicField enteredByField;
    private GestAgeField gestAgeField;
    private GivenNamesField givenNamesField;
    /**
     * Receives the description of the birthplace code looked up by locationIDField, and it is
     * never user-editable in either mode.
     */
    private basicField locationDescriptionField;
    private LocationIDField locationIDField;
    private MotherGivenNamesField motherGivenNamesField;
    private MotherSurnameField motherSurnameField;
    private MultCodeField multCodeField;
    private PatientIDField patientIDField;
    private JPanel patientMaintenancePanel;
    private JButton quitButton;
    private basicField remarksField;
    private ResampleCodeCombo resampleField;
    private JButton saveButton;
    private SexField sexField;
    private SurnameField surnameField;
    
    /**
     * Creates new form PatientMaintenanceForm
     */
    public PatientMaintenanceForm() {
        // Builds and lays out all widgets, which remain empty until setPatient loads a record.
        initComponents();
    }
    /**
     * Has no visible effect on its own; the value takes hold only when initialise runs afterwards.
     */
    public void setDataEditable(boolean dataEditable)
    {
        this.isDataEditable = dataEditable;
    }
    
    /**
     * The cast throws ClassCastException if the Frame passed is not a JFrame.
     */
    public void setParent(Frame parent)
    {
        parentFrame = (JFrame)parent;
    }
    
    @Override
    public void initialise() {
        // Runs the inherited window setup first, then configures the field verifiers that check
        // input as the user enters it.
        super.initialise();
        gestAgeField.setVerifier();
        birthWeightField.setVerifier();
        // Date of birth is mandatory, matching the blank check that Save repeats before writing
        // anything.
        dateOfBirthField.setMandatoryDataEntry(true);
        dateOfBirthField.setVerifier();
        // A birthplace code may be left blank, but any code entered must exist; its description is
        // shown in locationDescriptionField.
        locationIDField.setCodeMustExist(true);
        locationIDField.setMandatoryDataEntry(false);
        locationIDField.setDisplayField(locationDescriptionField);
        locationIDField.setVerifier();
        // The description is derived from the code, so it is locked here regardless of the
        // editable flag.
        locationDescriptionField.setEditable(false);
        locationDescriptionField.setEnabled(false);
        // Only the read-only case changes state. In editable mode the widgets keep their
        // construction settings, so patient ID and entered-by stay disabled. Read-only mode locks
        // every data field and both hides and disables Save and Cancel, which leaves Quit as the
        // only action.
        if(!isDataEditable)
        {
            setFieldsEditable(isDataEditable);
            saveButton.setEnabled(isDataEditable);
            cancelButton.setEnabled(isDataEditable);
            saveButton.setVisible(isDataEditable);
            cancelButton.setVisible(isDataEditable);            
        }
    }
    /**
     * Sets both the editable and enabled state of every user-facing data field except the
     * birthplace description, which initialise has already locked on its own.
     */
    private void setFieldsEditable(boolean editable)
    {
        alternateIDField.setEditable(editable);
        birthWeightField.setEditable(editable);
        dateOfBirthField.setEditable(editable);
        enteredByField.setEditable(editable);
        gestAgeField.setEditable(editable);
        givenNamesField.setEditable(editable);
        locationIDField.setEditable(editable);
        motherGivenNamesField.setEditable(editable);
        motherSurnameField.setEditable(editable);
        multCodeField.setEditable(editable);
        patientIDField.setEditable(editable);
        remarksField.setEditable(editable);
        resampleField.setEditable(editable);
        sexField.setEditable(editable);
        surnameField.setEditable(editable);
        alternateIDField.setEnabled(editable);
        birthWeightField.setEnabled(editable);
        dateOfBirthField.setEnabled(editable);
        enteredByField.setEnabled(editable);
        gestAgeField.setEnabled(editable);
        givenNamesField.setEnabled(editable);
        locationIDField.setEnabled(editable);
        motherGivenNamesField.setEnabled(editable);
        motherSurnameField.setEnabled(editable);
        multCodeField.setEnabled(editable);
        patientIDField.setEnabled(editable);
        remarksField.setEnabled(editable);
        resampleField.setEnabled(editable);
        sexField.setEnabled(editable);
        surnameField.setEnabled(editable);        
    }
    /**
     * A null patient is ignored and any previously loaded record stays in place. Cloning keeps the
     * caller's object untouched until Save. If cloning fails, the error is logged and the widgets
     * and editingPatient keep their previous contents, although savedPatient has already been
     * replaced.
     */
    public void setPatient(Patient patient)
    {
        if(patient != null)
        {
            try {
                savedPatient = patient;
                editingPatient = (Patient)patient.clone();
                initialiseDataFields(editingPatient);
            } catch (CloneNotSupportedException ex) {
                Logger.getLogger(PatientMaintenanceForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Copies every patient attribute into its matching widget, converting each value through the
     * widget's own typed setter (value, timestamp, integer, selected item, sex).
     */
    private void initialiseDataFields(Patient pat)
    {
        alternateIDField.setText(pat.getAlternateID());
        birthWeightField.setValue(pat.getBirthWeight());
        dateOfBirthField.setTimestamp(pat.getDateOfBirth());
        enteredByField.setText(pat.getDataEntryPerson());
        gestAgeField.setIntegerValue(pat.getGestationalAge());
        givenNamesField.setText(pat.getGivenNames());
        locationIDField.setText(pat.getBirthplace());
        // Re-verifies the code right after it is set programmatically so that the description
        // field shows the matching birthplace text.
        locationIDField.verifySelf();
        motherGivenNamesField.setText(pat.getMotherGivenNames());
        motherSurnameField.setText(pat.getMotherFamilyName());
        multCodeField.setValue(pat.getMultipleCode());
        patientIDField.setText(pat.getPatientID());
        remarksField.setText(pat.getRemarks());
        resampleField.setSelectedItem(pat.getResampleFlag());
        sexField.setSex(pat.getSex());
        surnameField.setText(pat.getFamilyName());

    }
    /**
     * Blanks every data widget, using null for the numeric and date fields and empty strings for
     * the text, combo and sex fields.
     */
    private void clearDataFields()
    {
        alternateIDField.setText("");
        birthWeightField.setDoubleValue(null);
        dateOfBirthField.setTimestamp(null);
        enteredByField.setText("");
        gestAgeField.setValue(null);
        givenNamesField.setText("");
        locationIDField.setText("");
        motherGivenNamesField.setText("");
        motherSurnameField.setText("");
        multCodeField.setValue(null);
        patientIDField.setText("");
        remarksField.setText("");
        resampleField.setSelectedItem("");
        sexField.setSex("");
        surnameField.setText("");
    }
    

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        patientMaintenancePanel = new JPanel();
        patientIDField = new PatientIDField();
        givenNamesField = new GivenNamesField();
        surnameField = new SurnameField();
        multCodeField = new MultCodeField();
        gestAgeField = new GestAgeField();
        dateOfBirthField = new DateOfBirthField();
        motherGivenNamesField = new MotherGivenNamesField();
        motherSurnameField = new MotherSurnameField();
        sexField = new SexField();
        resampleField = new ResampleCodeCombo();
        birthWeightField = new BirthWeightField();
        alternateIDField = new AlternateIDField();
        locationIDField = new LocationIDField();
        locationDescriptionField = new basicField();
        remarksField = new basicField();
        enteredByField = new basicField();
        IEMDataButton = new JButton();
        additionalDataButton = new JButton();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        quitButton = new JButton();

        // Title of the window; the layout below sets no fixed window size.
        setTitle("Patient Details Maintenance");
        // Closing the window through its frame runs the same cleanup as the Quit button, so
        // unsaved edits are dropped either way.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        patientMaintenancePanel.setBorder(BorderFactory.createTitledBorder("Patient Data"));

        // The patient ID is only displayed. Save never reads it back from this field, and it is
        // the value used to look up the patient's samples.
        patientIDField.setEditable(false);
        patientIDField.setEnabled(false);

        locationIDField.setLabel("Birth Place");
        // Places the birthplace label beside the input rather than above it, which keeps the code
        // field on one row with its description.
        locationIDField.setOrientation(SwingConstants.HORIZONTAL);

        remarksField.setLabel("Comments");

        // Only disabled, not made non-editable, and still part of the data written back on Save.
        enteredByField.setEnabled(false);
        enteredByField.setLabel("Entered By");

        // Opens the patient details child form for the loaded patient.
        IEMDataButton.setText("IEM Data");
        IEMDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                IEMDataButtonActionPerformed(evt);
            }
        });

        // Opens the additional-data child form for the loaded patient.
        additionalDataButton.setText("Add. Data");
        additionalDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                additionalDataButtonActionPerformed(evt);
            }
        });

        // Arranges the data panel in rows from top to bottom. The rows are: IDs and names;
        // multiple code, gestational age, date of birth, sex and resample with birth weight;
        // mother's names beside the two data buttons; birthplace code and description; comments
        // and entered-by.
        GroupLayout patientMaintenancePanelLayout = new GroupLayout(patientMaintenancePanel);
        patientMaintenancePanel.setLayout(patientMaintenancePanelLayout);
        // Horizontal layout: the surname, birthplace description and comments fields stretch with
        // the window, while most other fields have fixed preferred widths.
        patientMaintenancePanelLayout.setHorizontalGroup(
            patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                            .addComponent(motherGivenNamesField, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(motherSurnameField, GroupLayout.PREFERRED_SIZE, 464, GroupLayout.PREFERRED_SIZE))
                        .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                            .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(gestAgeField, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(sexField, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                            .addGap(18, 18, 18)
                            .addComponent(resampleField, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.RELATED, 65, Short.MAX_VALUE)
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(birthWeightField, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                        .addComponent(IEMDataButton, Alignment.TRAILING)
                        .addComponent(additionalDataButton, Alignment.TRAILING))
                    .addContainerGap())
                .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                    .addComponent(locationIDField, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(locationDescriptionField, GroupLayout.DEFAULT_SIZE, 676, Short.MAX_VALUE)
                    .addContainerGap(34, Short.MAX_VALUE))
                .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                    .addComponent(remarksField, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                    .addGap(18, 18, 18)
                    .addComponent(enteredByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(34, Short.MAX_VALUE))
                .addGroup(Alignment.TRAILING, patientMaintenancePanelLayout.createSequentialGroup()
                    .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(alternateIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(surnameField, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
                    .addGap(20, 20, 20))
        );
        // Vertical layout: each row keeps its preferred height, and a stretchable gap above the
        // birthplace row absorbs extra height.
        patientMaintenancePanelLayout.setVerticalGroup(
            patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(alternateIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(gestAgeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(sexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(resampleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(birthWeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(5, 5, 5)
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(motherGivenNamesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(motherSurnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(patientMaintenancePanelLayout.createSequentialGroup()
                            .addComponent(IEMDataButton)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(additionalDataButton)))
                    .addPreferredGap(ComponentPlacement.RELATED, 19, Short.MAX_VALUE)
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(locationDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(locationIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(patientMaintenancePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(enteredByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(remarksField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(9, 9, 9))
        );

        // Holds Save, Cancel and Quit, added in that order to the panel's default layout.
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        // Alt+S, Alt+C and Alt+Q trigger Save, Cancel and Quit from the keyboard.
        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(saveButton);

        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(quitButton);

        // Stacks the data panel above the button panel, with both stretching to the same width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(buttonPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(patientMaintenancePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(patientMaintenancePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(34, 34, 34))
        );

        // Sizes the window to the preferred sizes set by the layouts above.
        pack();
    }// </editor-fold>                        

    /**
     * Leaves without saving; nothing is written back to the patient.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {                                           
        cleanup();
    }                                          

    /**
     * Validates the input before touching editingPatient, so any rejection leaves the working copy
     * unchanged and the window open.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {                                           
        // A blank date of birth is refused outright, even if the field's own verifier was
        // bypassed.
        if(dateOfBirthField.getTimestamp() == null)
        {
            Common.showMessage(this,"Blank Date of Birth","You MUST have a date of birth for a patient.");
            return;
        }
        // check date of birth
        Sample checkSam = Sample.getEarliestSampleForPatient(editingPatient.getPatientID());
        // When the patient already has samples, the date of birth may not be later than the
        // earliest sample's collection time, or its receipt time when no collection time is
        // recorded. Example: a date of birth of 10 March with collection on 9 March makes
        // collected.before(DOB) true, so the save is rejected. An equal timestamp is accepted,
        // because before is strict.
        if(checkSam!=null)
        {
            Timestamp collected = checkSam.getCollectionTimestamp();
            Timestamp received = checkSam.getReceiptTimestamp();
            Timestamp DOB = dateOfBirthField.getTimestamp();
            if(collected != null)
            {
                if(collected.before(DOB))
                {
                    Common.showMessage(this,"Invalid Date of Birth","Your date of birth is after the collection date of the first sample.");
                    return;
                }
            }
            else
            {
                // Applies the same strict comparison to the receipt timestamp when the collection
                // timestamp is missing.
                if(received.before(DOB))
                {
                    Common.showMessage(this,"Invalid Date of Birth","Your date of birth is after the receipt date of the first sample.");
                    return;                
                }
            }
        }        
        // Copies every editable widget into the clone. The patient ID is not copied, so update
        // acts on the ID that was loaded.
        editingPatient.setAlternateID(alternateIDField.getText());
        editingPatient.setBirthWeight(birthWeightField.getDoubleValue());
        editingPatient.setDateOfBirth(dateOfBirthField.getTimestamp());
        editingPatient.setDataEntryPerson(enteredByField.getText());
        editingPatient.setGestationalAge(gestAgeField.getIntegerValue());
        editingPatient.setGivenNames(givenNamesField.getText());
        editingPatient.setBirthplace(locationIDField.getText());
        editingPatient.setMotherGivenNames(motherGivenNamesField.getText());
        editingPatient.setMotherFamilyName(motherSurnameField.getText());
        editingPatient.setMultipleCode(multCodeField.getIntegerValue());
        editingPatient.setRemarks(remarksField.getText());
        editingPatient.setResampleFlag(resampleField.getSelectedItem());
        // Sex is trimmed before storing, so padding from the sex widget is not saved.
        editingPatient.setSex(sexField.getText().trim());
        editingPatient.setFamilyName(surnameField.getText());
        // Writes the clone through its own update method. Success reports the change and runs
        // cleanup, while failure keeps the window open with the edits so the user can retry or
        // cancel.
        boolean ok = editingPatient.update();
        if(ok)
        {
            Common.showMessage(this,"Update Successful","Patient details for patient "+editingPatient.getPatientID()+" were successfully updated.");
            cleanup();
        }
        else
        {
            Common.showMessage(this,"Update Failed","Patient details for patient "+editingPatient.getPatientID()+" were NOT successfully updated - no explanation available.");
        } 
        
        
    }                                          

    /**
     * Discards on-screen edits by blanking and then reloading from savedPatient. editingPatient is
     * not reset here, but any later Save copies every widget over it again.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {                                             
        clearDataFields();
        initialiseDataFields(savedPatient);
    }                                            

    /**
     * Invoked by the window listener registered in initComponents.
     */
    private void formWindowClosing(WindowEvent evt) {                                   
        cleanup();
    }                                  

    /**
     * Does nothing until a patient is loaded. The child form receives the working clone rather
     * than the caller's object and inherits the read-only flag. Its data fields are set up before
     * the patient is selected, and initialise is called last.
     */
    private void IEMDataButtonActionPerformed(ActionEvent evt) {                                              
        if(editingPatient!=null)
        {
            PatientDetailsForm patDets = new PatientDetailsForm();
            patDets.setRunStatus(false);
            patDets.initialiseDataFields();
            patDets.setSelectedPatient(editingPatient);
            patDets.setDataEditable(isDataEditable);
            patDets.initialise();

        }
    }                                             

    /**
     * Same pattern as the IEM button, except that the editable flag is passed before the patient
     * is selected and no separate field initialisation is called.
     */
    private void additionalDataButtonActionPerformed(ActionEvent evt) {                                                     
        if(editingPatient!=null)
        {
            PatientAdditionalDataForm form = new PatientAdditionalDataForm();
            form.setRunStatus(false);
            form.setDataEditable(isDataEditable);
            form.setSelectedPatient(editingPatient);
            form.initialise();
        }
    }                                                    

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            // Standalone launch on the event thread with no patient loaded and without calling
            // initialise, so verifiers and read-only settings are not applied.
            public void run() {
                new PatientMaintenanceForm().setVisible(true);
            }
        });
    }

}
