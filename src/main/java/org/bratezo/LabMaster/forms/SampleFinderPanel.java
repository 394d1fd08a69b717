/*
 * Swing panel that turns patient, date-range and hospital criteria into filters on a
 * SampleCollection, fetches the matching samples and shows them in a SampleTable window. When that
 * table fires a SELECTED_SAMPLE property change, propertyChange hides the table and re-fires the
 * sample to this panel's own listeners. The same sampleSet and table window are reused for every
 * search. Cancel runs cleanup, which exits the JVM unless setRunStatus(false) was called first; an
 * embedding frame should also call setParentFrame so that it is disposed too.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.MotherGivenNamesField;
import org.bratezo.LabMaster.dbdata.MotherSurnameField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SampleCollection;
import org.bratezo.LabMaster.dbms.SampleTable;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.dbConnection;

/**
 * Panel for entering sample search criteria and picking a sample from the results.
 */
public class SampleFinderPanel extends JPanel implements PropertyChangeListener {
    private boolean DEBUG = true;
    /**
     * Defaults to true, so cleanup calls System.exit unless a host has called setRunStatus(false).
     */
    private boolean isStandAlone = true;
    private JFrame parentFrame = null;
    /**
     * One collection serves every search; buildQueryFromFields resets its filter before applying
     * new criteria.
     */
    private SampleCollection sampleSet = new SampleCollection();
    /**
     * One table window is created with the panel and reused for each search; cleanup disposes it
     * when the panel is embedded.
     */
    SampleTable st = new SampleTable();
    Connection conn;
    String currentPatientID;
    /**
     * Holds the last patient resolved from the ID field; a later search by other criteria leaves
     * it unchanged.
     */
    Patient currentPatient;
    TitledBorder titledBorder1;
    private JPanel p1 = new JPanel();
    private JPanel p2 = new JPanel();
    private JPanel p3 = new JPanel();
    private JPanel p4 = new JPanel();
    private JPanel p5 = new JPanel();
    private JPanel p6 = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel selectorPanel2 = new JPanel();
    private TimeRangePanel collectionDates = new TimeRangePanel();
    private TimeRangePanel receiptDates = new TimeRangePanel();
    private HospitalSelectionPanel hospitalData = new HospitalSelectionPanel();
    private JPanel patientInfoPanel = new JPanel();
    private PatientIDField patientID = new PatientIDField();
    private SurnameField familyName = new SurnameField();
    private MotherSurnameField motherFamilyName = new MotherSurnameField();
    private MotherGivenNamesField motherGivenNames = new MotherGivenNamesField();
    private DateOfBirthField startDOB = new DateOfBirthField();
    private DateOfBirthField endDOB = new DateOfBirthField();
    private SexField sex = new SexField();
    /**
     * Fixed-width struts pad the rows that hold a single field (p1, p3, p4) so they line up beside
     * the two-field rows.
     */
    private Component component1 = Box.createHorizontalStrut(210);
    private Component component2 = Box.createHorizontalStrut(50);
    private GridLayout gridLayout1 = new GridLayout();
    private Component component3 = Box.createHorizontalStrut(80);
    private Component component4 = Box.createHorizontalStrut(80);
    private BorderLayout borderLayout1 = new BorderLayout();
    private GridLayout gridLayout2 = new GridLayout();
    private JButton searchButton = new JButton();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JButton cancelButton = new JButton();

    public SampleFinderPanel() {
        try {
            // Any exception during layout is printed and swallowed, so construction always
            // completes, possibly with a partly built panel.
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stand-alone harness: it shows the panel in a bare frame, loads configuration from args[0]
     * when one is given, and prompts for database credentials if the configured user is NOBODY.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame();
        f.getContentPane().add(new SampleFinderPanel());
        f.setSize(600, 400);
        f.setVisible(true);

        if (args.length > 0) {
            Common.build(args[0]);
        }
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            dbConnection userData = new dbConnection(f.getRootPane(), false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            // A null connection after login ends the process with status -1; otherwise the frame
            // title shows the DBMS, host and user.
            if (Common.getConnection() == null) {
                Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
                System.exit(-1);
            } else {
                f.setTitle(f.getTitle() + " - " + Common.getCurrentDBMS() + " on " + Common.getCurrentHost() + " as " + Common.getDBMSUser());
            }
            userData = null;
        }
    }

    private void jbInit() {
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Sample Search Criteria");
        this.setBorder(titledBorder1);
        this.setMinimumSize(new Dimension(560, 350));
        this.setPreferredSize(new Dimension(580, 360));
        this.setLayout(borderLayout1);
        patientInfoPanel.setBorder(BorderFactory.createEtchedBorder());
        // Five rows by one column, one row each for the panels p1 to p5.
        patientInfoPanel.setLayout(gridLayout1);
        patientID.setText("");
        patientID.setPreferredSize(new Dimension(160, 22));
        patientID.setOrientation(0);
        patientID.setMandatoryDataEntry(false);
        // The ID may be left blank, but a typed ID must match an existing code.
        patientID.setCodeMustExist(true);
        patientID.setVerifier();
        familyName.setText("");
        familyName.setPreferredSize(new Dimension(331, 22));
        familyName.setOrientation(0);
        motherFamilyName.setText("");
        motherFamilyName.setOrientation(0);
        motherGivenNames.setOrientation(0);
        startDOB.setOrientation(0);
        startDOB.setLabel("DOB From");
        startDOB.setMandatoryDataEntry(false);
        startDOB.setVerifier();
        endDOB.setOrientation(0);
        endDOB.setLabel("To");
        endDOB.setMandatoryDataEntry(false);
        endDOB.setVerifier();
        sex.setOrientation(0);
        gridLayout1.setColumns(1);
        gridLayout1.setRows(5);
        // Three stacked rows: collection dates, receipt dates, hospital choice.
        selectorPanel2.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(3);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(borderLayout2);
        searchButton.setText("Search");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                searchButton_actionPerformed(actionEvent);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                cancelButton_actionPerformed(actionEvent);
            }
        });
        p1.add(patientID, null);
        p1.add(component1, null);
        p2.add(familyName);
        p2.add(sex);
        p3.add(motherFamilyName);
        p3.add(component3);
        p4.add(motherGivenNames);
        p4.add(component4);
        p5.add(startDOB);
        p5.add(endDOB);
        patientInfoPanel.add(p1);
        patientInfoPanel.add(p2);
        patientInfoPanel.add(p3);
        patientInfoPanel.add(p4);
        patientInfoPanel.add(p5);
        collectionDates.setTitle("Sample Collection Date Range");
        receiptDates.setTitle("Sample Receipt Date Range");
        hospitalData.setTitle("Samples from Hospital(s)");
        // The range and hospital selectors sit along the bottom, the buttons on the right and the
        // patient fields in the centre.
        this.add(selectorPanel2, BorderLayout.SOUTH);
        this.add(buttonPanel, BorderLayout.EAST);
        selectorPanel2.add(collectionDates, null);
        selectorPanel2.add(receiptDates, null);
        selectorPanel2.add(hospitalData, null);
        this.add(patientInfoPanel, BorderLayout.CENTER);
        buttonPanel.add(cancelButton, BorderLayout.SOUTH);
        buttonPanel.add(searchButton, BorderLayout.NORTH);
    }

    /**
     * The empty body makes focus requests on this panel do nothing.
     */
    @Override
	public void requestFocus() {
    }

    /**
     * Set the parentFrame of this Form; it is disposed of on cleanup.
     */
    public void setParentFrame(JFrame f) {
        parentFrame = f;
    }

    public boolean verifyFields() {
        boolean OK = false;

        return true;
    }

    public void clearFields() {
    }

    /**
     * Passing false makes cleanup dispose the table and parent frame instead of exiting the JVM.
     */
    public void setRunStatus(boolean status) {
        isStandAlone = status;
    }

    /**
     * Stops with a message if verifyFields fails; otherwise it builds the filters and runs the
     * search.
     */
    public void searchButton_actionPerformed(ActionEvent actionEvent) {
        if(!verifyFields()) {
            Common.showMessage("Bad Data Entry!");
            return;
        }
        buildQueryFromFields();
    }

    /**
     * A patient resolved from the ID field takes precedence, and the name, sex and birth-date
     * fields are then ignored. The date and hospital filters are added independently of each
     * other. A search with zero rows shows nothing.
     */
    private void buildQueryFromFields() {
        sampleSet.setAutoClearData(true);
        // Make sure SampleCollection is completely cleared out
        sampleSet.resetSelectionFilter();
        // Currently, we only want best match using Patient.PatientID ...

        if(patientID.getPatient() != null) {
            currentPatient = patientID.getPatient();
            sampleSet.setQueryPatientIdEqualsValue(currentPatient.getPatientID());
            }
        else {
// Alternative: use criteria in patientInfoPanel to set up Patient selection filter
// and build sub-query based on that ...
            String patientSelectionFilter = buildPatientSelection();
            if(patientSelectionFilter != null) {
                sampleSet.setQueryPatientIdInList(patientSelectionFilter);
            }
        }
        // Either end of each range may be left empty; only the bounds that are set become filters.
        if(collectionDates.getStartDate() != null)
            sampleSet.setQueryCollectedStartDate(collectionDates.getStartDate());
        if(collectionDates.getFinishDate() != null)
            sampleSet.setQueryCollectedEndDate(collectionDates.getFinishDate());
        if(receiptDates.getStartDate() != null)
            sampleSet.setQueryReceivedStartDate(receiptDates.getStartDate());
        if(receiptDates.getFinishDate() != null)
            sampleSet.setQueryReceivedEndDate(receiptDates.getFinishDate());
        // A blank selection, or UNKNOWN in any case (for example " unknown "), adds no hospital
        // filter.
        if (hospitalData.getSelectedHospital() != null) {
            if (hospitalData.getSelectedHospital().trim().length() > 0 &&

                !hospitalData.getSelectedHospital().trim().equalsIgnoreCase("UNKNOWN")) {
                sampleSet.setQueryHospitalCodeEqualsValue(hospitalData.getSelectedHospital().trim());
            }
        }
        // With no filter in place the user must confirm a full fetch. options[1], Cancel, is the
        // default button.
        if(!sampleSet.isSelectionFilterApplied()) {
            Object[] options = {"OK", "Cancel"};

            int ok = JOptionPane.showOptionDialog(this,
                    "Do you REALLY want to select every sample in the database?",
                    "No Selection Filter Applied",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null, options, options[1]);
        // showOptionDialog returns the chosen option's index, so 0 means OK. Picking Cancel (1) or
        // closing the dialog (-1) both take the cancel branch.
        if(ok == 0) {
                // OK
                sampleSet.getDataSet();
                if(sampleSet.getRowCount() > 0) {
                    st.setSampleCollection(sampleSet);
                    // Registers this panel for the table's selection events; any earlier
                    // registration on the same table is removed first.
                    st.removePropertyChangeListener("SELECTED_SAMPLE", this);
                    st.addPropertyChangeListener("SELECTED_SAMPLE", this);
                    st.setRunStatus(false);
                    st.initialise();
                    // getX and getY are relative to this panel's parent, so the table opens 50
                    // pixels right of and below that position.
                    st.setLocation(getX() + 50, getY() + 50);
                    st.setVisible(true);
                }
            }
        else {
                // Cancel
                Common.showMessage("Search cancelled - apply filter(s) and retry.");
            }
        }

        else { // filter defined - confident that we can go straight to fetching data ...
            sampleSet.getDataSet();
            if(sampleSet.getRowCount() > 0) {
                st.setSampleCollection(sampleSet);
                st.removePropertyChangeListener("SELECTED_SAMPLE", this);
                st.addPropertyChangeListener("SELECTED_SAMPLE", this);
                st.setRunStatus(false);
                st.setLookupMode(true);
                st.initialise();
                st.setLocation(getX() + 50, getY() + 50);
                st.setVisible(true);
            }
        }
    }

    /**
     * Builds a SQL subquery of patient IDs from the source table. The "1 = 1" lets every criterion
     * be appended with " and ". Returns null when no criterion was set, so the caller adds no
     * patient filter. For example, family name "Smith" and sex "F" give: select patient_id from
     * source where 1 = 1 and fam_name like 'Smith' and sex = 'F'.
     */
    private String buildPatientSelection() {
        String query = "select patient_id " + "from source where 1 = 1";
        boolean filterAdded = false;

        if(familyName.getText() != null) {
            if(familyName.getText().trim().length() > 0) {
                filterAdded = true;
                // Single quotes are doubled to keep the name inside the literal, so O'Neil becomes
                // 'O''Neil'. LIKE lets the user type % and _ wildcards.
                query += " and fam_name" + " like '" + familyName.getText().trim().replace("'", "''") + "'";
            }
        }

        if(motherFamilyName.getText() != null) {
            if(motherFamilyName.getText().trim().length() > 0) {
                filterAdded = true;
                query += " and mother_fam_name" + " like '" + motherFamilyName.getText().trim().replace("'", "''") + "'";
            }
        }

        if(motherGivenNames.getText() != null) {
            if(motherGivenNames.getText().trim().length() > 0) {
                filterAdded = true;
                query += " and mother_giv_name" + " like '" + motherGivenNames.getText().trim().replace("'", "''") + "'";
            }
        }

        // Unlike the text fields, any non-null sex selection adds a filter, with no check for
        // blank text.
        if(sex.getSelectedValue() != null) {
            filterAdded = true;
            query += " and sex" + " = '" + sex.getSelectedValue().trim().replace("'", "''") + "'";
        }

        if(startDOB.getTimestamp() != null) {
            filterAdded = true;
            // Both birth-date bounds are inclusive and are formatted by Common.getSQLDate.
            query += " and d_o_b >= " + Common.getSQLDate(startDOB.getTimestamp());
        }

        if(endDOB.getTimestamp() != null) {
            filterAdded = true;
            query += " and d_o_b <= " + Common.getSQLDate(endDOB.getTimestamp());
        }

        if(filterAdded)
            return query;
        else
            return null;
    }

    public void cancelButton_actionPerformed(ActionEvent actionEvent) {
        cleanup();
    }

    /**
     * Stand-alone, it closes the shared connection and exits. Embedded, it hides and disposes the
     * table and then the parent frame if one was set.
     */
    public void cleanup() {
        if(isStandAlone) {
            Common.closeConnection();
            System.exit(0);
        }
        else {
            if(st != null) {
                st.setVisible(false);
                st.dispose();
            }
            if(parentFrame != null) {
                parentFrame.setVisible(false);
                parentFrame.dispose();
            }
        }
    }

    /**
     * Hides the sample table and passes a selected sample on to this panel's listeners.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();

        // Only SELECTED_SAMPLE events are handled, and a null sample is ignored.
        if(propertyName.equals("SELECTED_SAMPLE")) {
            Sample sam = (Sample)e.getNewValue();
            if(sam != null) {
                // The table is hidden rather than disposed, so the next search can show it again.
                st.setVisible(false);
                System.out.println("Fetched sample " + sam.getSampleID());
                // A null old value means PropertyChangeSupport always delivers the event, even
                // when the same sample is chosen twice in a row.
                firePropertyChange("SELECTED_SAMPLE", null, sam);
            }
        }
    }
}
