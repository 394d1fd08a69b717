/*
 * Lets a user look up an existing sample by its ID, edit the sample's collection details, and
 * manage the test result rows attached to it. The constructor builds the widgets, and initialise
 * configures the lookup fields and shows the window. When focus leaves the sample ID field,
 * sampleIDFieldFocusLost loads the Sample, then its Patient, then the result rows through
 * fetchTestResults, which puts resultsTable into the scroll pane in place of the placeholder
 * table. The button handlers share three values set by that lookup: currentSample, currentPatient
 * and ResultsData. Each handler checks the values it needs and shows a message instead of acting
 * when one is null. Save writes the edited fields back, Add Test and Add Group insert rows and
 * then reload ResultsData, and Del Test removes only result rows that hold no data.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinicalCodeEditor;
import org.bratezo.LabMaster.dbdata.CollectorIDField;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.HadMilkCombo;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.SampleCollectedDateField;
import org.bratezo.LabMaster.dbdata.SampleConditionCombo;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeaderDialog;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SampleResultCollection;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestCodeCollection;
import org.bratezo.LabMaster.dbms.TestCodeLookupCollection;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.LabMaster.reports.SinglePatientReport;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.LookupTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

/**
 * Form for updating the data of an existing sample and its test results.
 */
public class SampleUpdateForm extends MemoryWindow {
    /**
     * Used by the inner ResultDataTable, which logs each right click and any failed lookup of a
     * result row or comment header through it.
     */
    private static final Logger logger =
            Logger.getLogger(SampleUpdateForm.class.getName());

    /**
     * The sample found by the most recent sample ID lookup. It is null before any lookup, and it
     * becomes null again if a lookup returns no sample. The Save, Add Test and Add Group handlers
     * all test it before doing anything.
     */
    private Sample currentSample = null;
    /**
     * The patient found for currentSample's patient ID during the same lookup. It is null when
     * that search finds nothing, which makes Save and Add Group refuse and makes both patient
     * buttons show a message instead of opening a form.
     */
    private Patient currentPatient = null;
    /**
     * A single table instance serves the whole life of the window. Each new sample lookup gives it
     * a new model rather than a new table, so its right-click handler always reads whatever
     * ResultsData currently holds.
     */
    final private ResultDataTable resultsTable = new ResultDataTable();
    /**
     * The result rows of currentSample, built fresh by fetchTestResults on each lookup and
     * reloaded in place after inserts. It stays null until the first sample is found, and it also
     * serves as resultsTable's model.
     */
    private SampleResultCollection ResultsData;

    /** Creates new form SampleUpdateForm */
    public SampleUpdateForm() {
        // Only builds the widgets and layouts. initialise must be called afterwards to configure
        // the lookup fields and make the window visible, which is the order main uses.
        initComponents();


    }

    /**
     *  Displays this form (instance) on the screen.
     */
    public void initialise() {
        // The inherited initialise runs before any field is set up, and setVisible comes last, so
        // the window appears only after every field below has been configured.
        super.initialise();
        // Patient data is read from the database on each sample lookup and is never written back
        // by this form, so the patient fields are made read-only. All except the ID field are also
        // disabled.
        patientIDField.setEditable(false);
        surnameField.setEditable(false);
        givenNamesField.setEditable(false);
        sexField.setEditable(false);
        dateOfBirthField.setEditable(false);
        surnameField.setEnabled(false);
        givenNamesField.setEnabled(false);
        sexField.setEnabled(false);
        dateOfBirthField.setEnabled(false);

        // The sample ID field had codeMustExist set to true in initComponents; its verifier is
        // attached here. sampleIDFieldFocusLost loads data only when the field's verifySelf
        // returns true.
        sampleIDField.setVerifier();

        // The collector code must match an existing code but may be left blank. doctorDescription,
        // which is disabled and so only displays text, is registered as its display field before
        // the verifier is attached.
        collectorIDField.setDisplayField(doctorDescription);
        collectorIDField.setCodeMustExist(true);
        collectorIDField.setMandatoryDataEntry(false);
        collectorIDField.setVerifier();

        // The location code uses the same settings as the collector code: an existing code or
        // blank, with the disabled hospitalDescription as its display field.
        locationIDField.setCodeMustExist(true);
        locationIDField.setMandatoryDataEntry(false);
        locationIDField.setDisplayField(hospitalDescription);
        locationIDField.setVerifier();

        // The test group code also uses these settings. Only the Add Group handler reads it, and
        // that handler rejects a blank code itself, because blank entry is allowed here.
        testGroupField.setDisplayField(testGroupDescription);
        testGroupField.setMandatoryDataEntry(false);
        testGroupField.setCodeMustExist(true);
        testGroupField.setVerifier();

        this.setVisible(true);
    }

    /**
     * Rebuilds ResultsData from the store for currentSample and shows it in resultsTable. It
     * assumes currentSample is non-null, which its only caller checks first.
     */
    private void fetchTestResults() {
        // A new collection is created on each call, so rows from a previously loaded sample never
        // remain in the table.
        ResultsData = new SampleResultCollection();
        // The query is limited to the current sample's ID and sorted by test ID, then work date,
        // then subtype, so the row order is fixed by the store. The delete handler then reads rows
        // from it by row index.
        ResultsData.setQuerySampleIdEqualsValue(currentSample.getSampleID());
        ResultsData.setSortByTestIDAndWorkDateAndSubType();
        ResultsData.loadFromPersistentStore();
        ResultsData.setParentFrame(this);

        // The collection itself is the table model. The add handlers later call
        // loadFromPersistentStore on this same object instead of calling setModel again.
        resultsTable.setModel(ResultsData);
        resultsTable.initialise();
        // Column indexes are zero-based, so 3, 4 and 5 are the fourth to sixth columns. Column 5
        // also gets its own editor at the end of this method.
        resultsTable.setEditingColumns(new int[]{3,4,5});

        dataPane.remove(dataTable);
        // A JViewport holds one view, so adding resultsTable makes it the visible table in place
        // of the placeholder dataTable. On later lookups the same table is added again.
        dataPane.getViewport().add(resultsTable, null);

		// Widths are applied while auto-resize is off, so each column takes exactly its minimum
		// and preferred width. Switching to AUTO_RESIZE_LAST_COLUMN afterwards leaves only the
		// last column to absorb later changes in viewport width.
		resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TableColumnModel tm = resultsTable.getColumnModel();
        int[] columnWidths = SampleResultCollection.getColumnWidths();
        // The width array is read by column position and must have at least as many entries as the
        // table has columns; for example, six columns read columnWidths[0] to columnWidths[5].
        for(int i=0; i<tm.getColumnCount(); i++) {
            tm.getColumn(i).setMinWidth(columnWidths[i]);
            tm.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        // Validating after each resize-mode change lays the pane out again under that mode.
        dataPane.validate();
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        dataPane.validate();

		// Column 5 alone gets a custom editor, a StringEditor that wraps a ClinicalCodeEditor and
		// is also given ResultsData.
		tm.getColumn(5).setCellEditor(new StringEditor(new ClinicalCodeEditor(), ResultsData));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Every widget is created before any of them is configured or placed, because the layout
        // groups below refer to all of them.
        SampleDataPanel = new JPanel();
        jPanel1 = new JPanel();
        sampleIDField = new SampleIDField();
        reportedField = new labelledDateField();
        hadMilkField = new HadMilkCombo();
        commentsField = new basicField();
        saveSampleDataButton = new JButton();
        collectorIDField = new CollectorIDField();
        doctorDescription = new basicField();
        locationIDField = new LocationIDField();
        hospitalDescription = new basicField();
        conditionCombo = new SampleConditionCombo();
        sampleCollectedDateField = new SampleCollectedDateField();
        internalXRefField = new basicField();
        externalXRefField = new basicField();
        PatientDataPanel = new JPanel();
        patientIDField = new PatientIDField();
        givenNamesField = new GivenNamesField();
        surnameField = new SurnameField();
        sexField = new SexField();
        dateOfBirthField = new DateOfBirthField();
        patientReportButton = new JButton();
                patientDataButton = new JButton();
                TestDataPanel = new JPanel();
                testGroupField = new TestGroupField();
                testGroupDescription = new basicField();
                dataPane = new JScrollPane();
                // dataTable is a placeholder that is only shown until the first sample lookup,
                // when fetchTestResults puts resultsTable into the scroll pane instead.
                dataTable = new EditableJTable();
                addTestButton = new JButton();
                deleteTestButton = new JButton();
                exitButton = new JButton();
                addGroupTestDataButton = new JButton();

                // Closing the frame disposes of it. The window listener also routes closing to
                // formWindowClosing, so the same cleanup runs whether the user closes the frame or
                // presses Exit.
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Update Sample Data");
                addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        formWindowClosing(evt);
                    }
                });

                SampleDataPanel.setBorder(BorderFactory.createTitledBorder("Sample Data"));

                jPanel1.setBorder(BorderFactory.createEtchedBorder());

                // The sample ID is the key for the whole form. It must name an existing code, and
                // leaving the field starts the load sequence in sampleIDFieldFocusLost.
                sampleIDField.setCodeMustExist(true);
                sampleIDField.setEditable(true);
                sampleIDField.setOrientation(0);
                sampleIDField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        sampleIDFieldFocusLost(evt);
                    }
                });

                // jPanel1 only frames the sample ID field with an etched border. The fixed
                // 14-pixel top gap lowers the field inside that frame.
                GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                jPanel1Layout.setHorizontalGroup(
                    jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(sampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                );
                jPanel1Layout.setVerticalGroup(
                    jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addComponent(sampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                );

                // The reported date is disabled, so users cannot edit it here, but the Save
                // handler still reads its value and writes it into the sample.
                reportedField.setEnabled(false);
                reportedField.setLabel("Reported");
                // The field can grow without limit in width but not beyond 34 pixels in height.
                reportedField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
                // The reported field is at least 58 by 20 pixels and prefers 144 by 34, within the
                // height cap of 34 set just above.
                reportedField.setMinimumSize(new Dimension(58, 20));
                reportedField.setOrientation(1);
                reportedField.setPreferredSize(new Dimension(144, 34));

                // The comments text is editable and is saved as the sample's remarks.
                commentsField.setEditable(true);
                commentsField.setLabel("Comments");

                saveSampleDataButton.setText("Save");
                saveSampleDataButton.setMaximumSize(new Dimension(80, 23));
                saveSampleDataButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        saveSampleDataButtonActionPerformed(evt);
                    }
                });

                collectorIDField.setOrientation(0);

                doctorDescription.setEnabled(false);

                locationIDField.setOrientation(0);

                hospitalDescription.setEnabled(false);

                internalXRefField.setLabel("Lab Xref");

                externalXRefField.setLabel("External Xref");

                // Horizontally, the top row holds the framed sample ID, collected date, reported
                // date, milk and condition selectors. Below it, the collector and location codes
                // sit beside 546-pixel description fields, with the two cross-reference fields
                // right-aligned. The last row has an 808-pixel comments field with Save at its
                // right end.
                GroupLayout SampleDataPanelLayout = new GroupLayout(SampleDataPanel);
                SampleDataPanel.setLayout(SampleDataPanelLayout);
                SampleDataPanelLayout.setHorizontalGroup(
                    SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(SampleDataPanelLayout.createSequentialGroup()
                        .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(SampleDataPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(GroupLayout.Alignment.LEADING, SampleDataPanelLayout.createSequentialGroup()
                                        .addComponent(commentsField, GroupLayout.PREFERRED_SIZE, 808, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(saveSampleDataButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(GroupLayout.Alignment.LEADING, SampleDataPanelLayout.createSequentialGroup()
                                        .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(locationIDField, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                            .addGroup(SampleDataPanelLayout.createSequentialGroup()
                                                .addGap(6, 6, 6)
                                                .addComponent(collectorIDField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(hospitalDescription, GroupLayout.PREFERRED_SIZE, 546, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(doctorDescription, GroupLayout.PREFERRED_SIZE, 546, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(internalXRefField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(externalXRefField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                            .addGroup(SampleDataPanelLayout.createSequentialGroup()
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(sampleCollectedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(35, 35, 35)
                                .addComponent(reportedField, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(hadMilkField, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(conditionCombo, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                );
                // Vertically, the top row is centred, followed by rows of hospital description and
                // lab xref, then collector, doctor description and external xref, then comments
                // and Save. The location field is placed in its own sequence 60 pixels from the
                // top rather than inside these rows.
                SampleDataPanelLayout.setVerticalGroup(
                    SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(SampleDataPanelLayout.createSequentialGroup()
                        .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(SampleDataPanelLayout.createSequentialGroup()
                                .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(SampleDataPanelLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                            .addComponent(reportedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(hadMilkField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(conditionCombo, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(sampleCollectedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(8, 8, 8)
                                .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(hospitalDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(internalXRefField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(collectorIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(doctorDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(externalXRefField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(SampleDataPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(commentsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(saveSampleDataButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(SampleDataPanelLayout.createSequentialGroup()
                                .addGap(60, 60, 60)
                                .addComponent(locationIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

                // Linking the vertical size gives the three top-row controls the height of the
                // tallest of them.
                SampleDataPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {conditionCombo, hadMilkField, reportedField});

                // The hospital description and lab xref field likewise share one height.
                SampleDataPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {hospitalDescription, internalXRefField});

                PatientDataPanel.setBorder(BorderFactory.createTitledBorder("Patient Data"));

                // These four fields are disabled here at construction and again in initialise.
                givenNamesField.setEnabled(false);

                surnameField.setEnabled(false);

                sexField.setEnabled(false);

                dateOfBirthField.setEnabled(false);

                patientReportButton.setText("Patient Report");
                patientReportButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        patientReportButtonActionPerformed(evt);
                    }
                });

                patientDataButton.setText("Patient Data");
                patientDataButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        patientDataButtonActionPerformed(evt);
                    }
                });

                // A single row holds patient ID (89 px), given names (295), surname (190), sex
                // (83) and date of birth, followed by the two patient buttons stacked in one
                // column.
                GroupLayout PatientDataPanelLayout = new GroupLayout(PatientDataPanel);
                PatientDataPanel.setLayout(PatientDataPanelLayout);
                PatientDataPanelLayout.setHorizontalGroup(
                    PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(PatientDataPanelLayout.createSequentialGroup()
                        .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, 295, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(sexField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(patientReportButton)
                            .addComponent(patientDataButton, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
                );

                // Both patient buttons take the width of the wider one, so the stacked pair lines
                // up.
                PatientDataPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {patientDataButton, patientReportButton});

                // The fields form one centred row, and the two buttons stack beside it with a
                // stretchable gap between them.
                PatientDataPanelLayout.setVerticalGroup(
                    PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(PatientDataPanelLayout.createSequentialGroup()
                        .addGroup(PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(PatientDataPanelLayout.createSequentialGroup()
                                .addGroup(PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(sexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(PatientDataPanelLayout.createSequentialGroup()
                                .addComponent(patientReportButton)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(patientDataButton)))
                        .addContainerGap())
                );

                TestDataPanel.setBorder(BorderFactory.createTitledBorder("Test Data"));

                testGroupDescription.setEnabled(false);

                // A four-by-four model of nulls with placeholder titles, shown only until the
                // first sample is loaded.
                dataTable.setModel(new DefaultTableModel(
                    new Object [][] {
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                    },
                    new String [] {
                        "Title 1", "Title 2", "Title 3", "Title 4"
                    }
                ));
                dataPane.setViewportView(dataTable);

                addTestButton.setText("Add Test");
                addTestButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        addTestButtonActionPerformed(evt);
                    }
                });

                deleteTestButton.setText("Del Test");
                deleteTestButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        deleteTestButtonActionPerformed(evt);
                    }
                });

                exitButton.setText("Exit");
                // The Exit button's preferred and maximum sizes are both 64 by 29 pixels.
                exitButton.setMaximumSize(new Dimension(64, 29));
                exitButton.setPreferredSize(new Dimension(64, 29));
                exitButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        exitButtonActionPerformed(evt);
                    }
                });

                addGroupTestDataButton.setText("Add Group");
                addGroupTestDataButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        addGroupTestDataButtonActionPerformed(evt);
                    }
                });

                // The top line holds the test group code, a 299-pixel description and a stretching
                // Add Group button. The 744-pixel results pane sits below it, and Add Test, Del
                // Test and Exit form a column to its right.
                GroupLayout TestDataPanelLayout = new GroupLayout(TestDataPanel);
                TestDataPanel.setLayout(TestDataPanelLayout);
                TestDataPanelLayout.setHorizontalGroup(
                    TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(TestDataPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, TestDataPanelLayout.createSequentialGroup()
                                .addComponent(testGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(testGroupDescription, GroupLayout.PREFERRED_SIZE, 299, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(addGroupTestDataButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(dataPane, GroupLayout.PREFERRED_SIZE, 744, GroupLayout.PREFERRED_SIZE))
                        .addGroup(TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(TestDataPanelLayout.createSequentialGroup()
                                .addGap(65, 65, 65)
                                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
                            .addGroup(TestDataPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(deleteTestButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(addTestButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap())
                );
                // The 437-pixel preferred gap pushes Exit to the bottom of the button column. The
                // results pane starts at 608 pixels high and grows with the window.
                TestDataPanelLayout.setVerticalGroup(
                    TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(TestDataPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(testGroupDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(testGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(addGroupTestDataButton))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(TestDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, TestDataPanelLayout.createSequentialGroup()
                                .addComponent(addTestButton)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(deleteTestButton)
                                .addPreferredGap(ComponentPlacement.RELATED, 437, Short.MAX_VALUE)
                                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(dataPane, GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE))
                        .addContainerGap())
                );

                // The content pane stacks the sample, patient and test panels top to bottom. Only
                // the test panel may stretch vertically, so extra window height goes to the
                // results table.
                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(SampleDataPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(PatientDataPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(TestDataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(10, Short.MAX_VALUE))
                );
                layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(SampleDataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(PatientDataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(TestDataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                );

                // pack sizes the window to the preferred sizes computed from the layouts above.
                pack();
    }//GEN-END:initComponents
    /**
     * <p>Clears the Sample fields</p>
     */
    private void clearSampleFields() {
        // Dates are reset to null, and the combos and text fields to the empty string.
        sampleCollectedDateField.setTimestamp(null);
        reportedField.setDate(null);
        hadMilkField.setSelectedItem("");
        conditionCombo.setSelectedItem("");
        collectorIDField.setText("");
        doctorDescription.setText("");
        locationIDField.setText("");
        hospitalDescription.setText("");
        commentsField.setText("");
    }

    /**
     * <p>Clears the Patient fields</p>
     */
    private void clearPatientFields() {
        // Resets every patient display field: empty text for the ID, names and sex, and null for
        // the date of birth.
        patientIDField.setText("");
        surnameField.setText("");
        givenNamesField.setText("");
        sexField.setSex("");
        dateOfBirthField.setTimestamp(null);
    }


    private void saveSampleDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveSampleDataButtonActionPerformed

        // Both checks run before any field is read, so Save cannot act without a loaded sample.
        if(currentSample == null) {
            Common.showMessage(this,
                    "No Sample Selected",
                    "You need to select a sample before attempting to update its data.");
            return;
        }
        // The patient is needed because its date of birth is part of the date order check below.
        if(currentPatient == null) {
            Common.showMessage(this,
                    "No Patient Data",
                    "You need to select a sample before attempting to update its data.");
            return;
        }
        // The collection time comes from the edited field, while the date of birth and receipt
        // time come from the stored records, so only the user's new collection date is checked
        // against the other two. checkDateConsistency returns null when the order is acceptable
        // and a message otherwise; when there is a message, nothing is saved.
        Timestamp DOB = currentPatient.getDateOfBirth();
        Timestamp collected = sampleCollectedDateField.getTimestamp();
        Timestamp received = currentSample.getReceiptTimestamp();
        String message = Sample.checkDateConsistency(DOB, received, collected);
        if(message != null) {
            Common.showMessage(null, "Date Order Error", message);
            return;
        }

        // Every editable sample field is copied into currentSample, whether changed or not, so a
        // single update call writes them all.
        currentSample.setCollectionTimestamp(sampleCollectedDateField.getTimestamp());
        currentSample.setReportedDate(reportedField.getDate());
        currentSample.setHadMilk(hadMilkField.getSelectedItem());
        currentSample.setSampleCondition(conditionCombo.getSelectedItem());
        currentSample.setCollectorID(collectorIDField.getText());
        currentSample.setLocationID(locationIDField.getText());
        currentSample.setRemarks(commentsField.getText());
        currentSample.setInternalXRef(internalXRefField.getText());
        currentSample.setExternalXRef(externalXRefField.getText());

        // update reports success as a boolean. On failure, currentSample keeps the new values in
        // memory even though the store was not updated.
        boolean OK = currentSample.update();
        if(OK) {
            Common.showMessage(this,
                "Sample Updated",
                "Sample details have been updated.");
        } else {
            Common.showMessage(this,
                "Sample Update Failure",
                "Sample details have not been updated - see console screen for possible messages." );
        }
    }//GEN-LAST:event_saveSampleDataButtonActionPerformed

    private void deleteTestButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteTestButtonActionPerformed
        // getSelectedRow returns -1 when no row is selected, so nothing happens in that case.
        if(resultsTable.getSelectedRow() >= 0) {
            // The selected row index is passed to ResultsData.getRow directly as a row index in
            // the collection.
            Result deletionCandidate = ResultsData.getRow(resultsTable.getSelectedRow());
            if(deletionCandidate != null) {
                // Only rows with neither a clinical comment code nor a result value may be
                // deleted. For example, a test row just added by Add Test, with both values null,
                // passes this check, while a row holding any result value is refused.
                if(deletionCandidate.getClinicalCommentCode() != null || deletionCandidate.getResult() != null) {
                    Common.showMessage(this,
                        "Deletion Refused",
                        "You are not permitted to delete a result with data.");
                    return;
                }
                if(confirmDelete()) {
                    // The candidate is read before deletion, so the messages below can still name
                    // its test code, subtype and work date afterwards.
                    boolean deleted = ResultsData.deleteRow(resultsTable.getSelectedRow(), true);
                    if(deleted) {
                        Common.showMessage(this,
                            "Deletion Successful",
                            "Deletion of result " + deletionCandidate.getTestCode() + "/" + deletionCandidate.getSubType() + " for work date " + Common.getDateString(deletionCandidate.getWorkDate()) + " was successful.");
                    } else {
                        Common.showMessage(this,
                            "Deletion Failed",
                            "Deletion of result " + deletionCandidate.getTestCode() + "/" + deletionCandidate.getSubType() + " for work date " + Common.getDateString(deletionCandidate.getWorkDate()) + " failed - check log for possible details.");
                    }
                }
            }
        }
    }//GEN-LAST:event_deleteTestButtonActionPerformed

    /**
     * Asks the user to confirm a permanent deletion and returns true only when the user chooses
     * OK.
     */
    private boolean confirmDelete() {
        Object[] options = { "OK", "Cancel"};
        // With custom options, showOptionDialog returns the index of the chosen button. Cancel
        // (options[1]) is the default button.
        int ok = JOptionPane.showOptionDialog(this,
                "Please confirm deletion of the selected test result\n (Note: A deleted test result can NOT be recovered)",
                "Confirm Deletion",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
        // OK_OPTION is 0, the same as the index of "OK". Cancel returns 1 and closing the dialog
        // returns CLOSED_OPTION (-1), and both give false.
        if(ok == JOptionPane.OK_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    private void addTestButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addTestButtonActionPerformed

        // A sample is needed because each new result row takes its sample and patient IDs from
        // currentSample.
        if(currentSample == null) {
            Common.showMessage(this,
                "No Sample Selected",
                "You need to select a sample before attempting to add tests.");
            return;
        }

        // After the loop, attempts always equal successes plus failures, because each insert adds
        // to exactly one of the other two counters.
        int insertAttempts = 0;
        int insertFailures = 0;
        int insertSuccesses = 0;

        // The list of test codes to choose from is loaded fresh from the store on each click.
        TestCodeCollection tc = new TestCodeLookupCollection();
        tc.loadFromPersistentStore();
        LookupTable tab = new LookupTable(this, true);
        tab.setTableModel(tc);
        tab.setVisible(true);
        // The selection is read right after setVisible, so the chooser must be finished by the
        // time setVisible returns. A null or empty selection ends the handler without inserting
        // anything or showing a summary.
        ArrayList selection = tab.getSelectedRows();
        if(selection != null && selection.size() > 0) {
            Iterator i = selection.iterator();
            while(i.hasNext()) {
                // Every selected element is cast to Test, so the lookup model must produce Test
                // objects.
                Test newTest = (Test) i.next();
                Result newResult = new Result();
                newResult.setSampleID(currentSample.getSampleID());
                // The patient ID comes from currentSample, not currentPatient, so tests can be
                // added even when the patient search found nothing.
                newResult.setPatientID(currentSample.getPatientID());
                newResult.setTestCode(newTest.getTestCode());
                newResult.setSubType(newTest.getSubType());
                // Each new row gets today's date as its work date and the current database user as
                // its data entry person.
                newResult.setWorkDate(Common.today());
                newResult.setDataEntryPerson(Common.getDBMSUser());

                insertAttempts++;
                boolean OK = newResult.insert();
                if(OK) {
                    insertSuccesses++;
                } else {
                    insertFailures++;
                    // Each failed insert shows its own message with the row's key values, and this
                    // call passes no parent window.
                    Common.showMessage("Insert Failure",
                        "Insert FAILED for Result with values \n" +
                        "Patient ID: " + currentSample.getPatientID() + "\n" +
                        "Sample ID: " + currentSample.getSampleID() + "\n" +
                        "Test Code: " + newTest.getTestCode() + "\n" +
                        "Sub Type: " + newTest.getSubType() + "\n" +
                        "Work Date: " + Common.today());
                }
            }
            // The rows are reloaded once after the loop, and only when at least one insert
            // succeeded. For example, if 3 tests are picked and 1 insert fails, the summary shows
            // 3 attempted, 2 successful and 1 failure, and the table is reloaded.
            if(insertSuccesses > 0) {
                ResultsData.loadFromPersistentStore();
            }
            Common.showMessage(this,
                "Insert Status",
                "Total Inserts Attempted  : " + insertAttempts + "\n" +
                "Total Inserts Successful: " + insertSuccesses + "\n" +
                "Total Insert Failures   : " + insertFailures + "\n");
        }
    }//GEN-LAST:event_addTestButtonActionPerformed

    private void exitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        // Exit and window closing both end in the same inherited cleanup call.
        super.cleanup();
    }//GEN-LAST:event_exitButtonActionPerformed

    private void addGroupTestDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addGroupTestDataButtonActionPerformed
        // When the group code fails verification, the handler does nothing further.
        if(testGroupField.verifySelf()) {
            // A blank group code passes verification, because blank entry is allowed in
            // initialise, so it is rejected here instead.
            if(testGroupField.getText().isEmpty()) {
                Common.showMessage(this,
                    "No Test Group Selected",
                    "You need to select a test group before attempting to enter test results.");
                return;
            }
            if(currentSample == null) {
                Common.showMessage(this,
                    "No Sample Selected",
                    "You need to select a sample before attempting to enter test results.");
                return;
            }
            if(currentPatient == null) {
                Common.showMessage(this,
                    "No Patient Selected",
                    "You need to select a sample before attempting to enter test results.");
                return;
            }
            // The inserter is given the patient, sample, group code and today's work date, and
            // reports overall success as a boolean. The rows are reloaded only when that result is
            // true, and no message is shown here on failure.
            TestGroupInserter inserter = new TestGroupInserter();
            inserter.setPatientID((currentPatient.getPatientID()));
            inserter.setSampleID(currentSample.getSampleID());
            inserter.setTestGroupCode(testGroupField.getText());
            inserter.setWorkDate(Common.today());
            boolean ok = inserter.insert();
            if(ok) {
                ResultsData.loadFromPersistentStore();
            }
        }
    }//GEN-LAST:event_addGroupTestDataButtonActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        super.cleanup();
    }//GEN-LAST:event_formWindowClosing

    private void sampleIDFieldFocusLost(FocusEvent evt) {//GEN-FIRST:event_sampleIDFieldFocusLost
        // This runs on every focus loss, so tabbing out of the field reloads the sample and its
        // results again. Any unsaved edits to the sample fields are then overwritten with the
        // values of the sample returned by getSample.
        if(sampleIDField.verifySelf()) {
            // currentSample is replaced even when no sample is returned. In that case the previous
            // values stay on screen but currentSample is null, so Save, Add Test and Add Group
            // refuse to run.
            currentSample = sampleIDField.getSample();
            if(currentSample != null) {
                sampleCollectedDateField.setTimestamp(currentSample.getCollectionTimestamp());
                reportedField.setDate(currentSample.getReportedDate());
                hadMilkField.setSelectedItem(currentSample.getHadMilk());
                conditionCombo.setSelectedItem(currentSample.getSampleCondition());
                commentsField.setText(currentSample.getRemarks());
                internalXRefField.setText(currentSample.getInternalXRef());
                externalXRefField.setText(currentSample.getExternalXRef());


                // Each code is verified as soon as it is loaded, rather than waiting for the user
                // to leave that field.
                locationIDField.setText(currentSample.getLocationID());
                locationIDField.verifySelf();
                collectorIDField.setText(currentSample.getCollectorID());
                collectorIDField.verifySelf();

                // If no patient is found, currentPatient becomes null and the patient fields keep
                // whatever they showed before.
                currentPatient = Patient.selectByID(currentSample.getPatientID());
                if(currentPatient != null) {
                    patientIDField.setText(currentPatient.getPatientID());
                    surnameField.setText(currentPatient.getFamilyName());
                    givenNamesField.setText(currentPatient.getGivenNames());
                    sexField.setSex(currentPatient.getSex());
                    dateOfBirthField.setTimestamp(currentPatient.getDateOfBirth());
                }
                //fetch the results and display them
                fetchTestResults();
            }
        }
    }//GEN-LAST:event_sampleIDFieldFocusLost

    private void patientReportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_patientReportButtonActionPerformed
        // A report is opened only for a loaded patient; otherwise a message is shown.
        if(currentPatient != null) {
            SinglePatientReport rep = Common.getPatientReportForm();
            rep.setRunStatus(false);
            // The patient ID is appended to the form's existing title; for example, a title "T"
            // becomes "T for Patient" followed by the ID.
            rep.setTitle(rep.getTitle() + " for Patient " +
                currentPatient.getPatientID());
            rep.setPatient(currentPatient);
            rep.initialise();
        } else {
            Common.showMessage(this,
                "No Selection Made",
                " You need to select a sample before you can generate a report.");
        }
    }//GEN-LAST:event_patientReportButtonActionPerformed

    private void patientDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_patientDataButtonActionPerformed
        if(currentPatient != null) {
            // A new patient data form is created on each click, so several can be open at the same
            // time.
            int accessLevel = Common.getStaffAccessLevel();
            PatientDataMasterForm form = new PatientDataMasterForm();

            form.setRunStatus(false);
            // staff below this access level only get read-only patient data
            if(accessLevel < 95) {
                // For example, access level 94 gives a read-only form, while 95 or higher gives an
                // editable one.
                form.setDataEditable(false);
            } else {
                form.setDataEditable(true);
            }
            form.setTitle(form.getTitle() + " for Patient " +
                currentPatient.getPatientID());
            form.setPatient(currentPatient);
            form.initialise();
        } else {
            Common.showMessage(this,
                "No Selection Made",
                " You need to select a sample before you can generate a report.");
        }
    }//GEN-LAST:event_patientDataButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Logging and database setup come from files in the user's home directory only when no
        // arguments are given. With any argument, both steps are skipped.
        if (args.length == 0) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home+"/log4j.properties");
            Common.build(home+"/testdbms.conf");
        }

        // The form is constructed first and then shown through initialise, the same order required
        // when another window opens it.
        SampleUpdateForm form = new SampleUpdateForm();
        form.initialise();

    }

    // Variables declaration - do not modify
    private JPanel PatientDataPanel;
    private JPanel SampleDataPanel;
    private JPanel TestDataPanel;
    private JButton addGroupTestDataButton;
    private JButton addTestButton;
    private CollectorIDField collectorIDField;
    private basicField commentsField;
    private SampleConditionCombo conditionCombo;
    private JScrollPane dataPane;
    private EditableJTable dataTable;
    private DateOfBirthField dateOfBirthField;
    private JButton deleteTestButton;
    private basicField doctorDescription;
    private JButton exitButton;
    private basicField externalXRefField;
    private GivenNamesField givenNamesField;
    private HadMilkCombo hadMilkField;
    private basicField hospitalDescription;
    private basicField internalXRefField;
    private JPanel jPanel1;
    private LocationIDField locationIDField;
    private JButton patientDataButton;
    private PatientIDField patientIDField;
    private JButton patientReportButton;
    private labelledDateField reportedField;
    private SampleCollectedDateField sampleCollectedDateField;
    private SampleIDField sampleIDField;
    private JButton saveSampleDataButton;
    private SexField sexField;
    private SurnameField surnameField;
    private basicField testGroupDescription;
    private TestGroupField testGroupField;
    // End of variables declaration//GEN-END:variables

    class ResultDataTable extends EditableJTable {
        public ResultDataTable() {
        }

        /**
         * Shows the clinical comment header of the right-clicked result row in a read-only dialog.
         * The column argument is only logged.
         */
        @Override
        public void runRightClick(int selectedRow, int columnAtPoint) {
            logger.trace("Right click from subclass - row " + selectedRow + " column " + columnAtPoint);
			// ResultsData is null until a sample is loaded, so a right click before then only
			// produces the trace message.
			if(ResultsData != null) {
				Result sam = ResultsData.getRow(selectedRow);
				if(sam == null) {
					logger.error("No SampleResult record returned for row " + selectedRow);
				} else {
                    // The row's clinical comment code is looked up. When no header comes back, an
                    // error with that code is logged and no dialog appears.
                    ClinicalCommentHeader cch = ClinicalCommentHeader.selectByCommentCode(sam.getClinicalCommentCode());
                    if(cch != null) {
                        // The outer form is named explicitly as the dialog's owner, because "this"
                        // here refers to the table.
                        ClinicalCommentHeaderDialog ccd = new ClinicalCommentHeaderDialog(SampleUpdateForm.this, "Comment Code Details", true);
                        ccd.setClinicalCommentHeader(cch);
                        // The dialog is used for viewing only, so editing is switched off before
                        // it is shown.
                        ccd.setDataEditable(false);
                        // getX and getY give the table's position within its parent. Negative
                        // values are raised to 0 and the dialog is placed 50 pixels further on;
                        // for example, X = -20 and Y = 40 put the dialog at (50, 90).
                        int X = this.getX();
                        int Y = this.getY();
                        if(X < 0) X = 0;
                        if(Y < 0) Y = 0;
                        ccd.setLocation(X+50, Y+50);
                        ccd.setVisible(true);
                    } else {
                        logger.error("No clinical comment code header for code " + sam.getClinicalCommentCode());
                    }
                }
            }
        }
    }

}
