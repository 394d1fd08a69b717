/*
 * Builds a parameter window for a report on one patient's laboratory results and runs that report.
 * The user picks a patient, a received-date range, which tests to include (all reportable, one
 * test, a test group or a hand-picked set), a sort order, an address destination and an output
 * directory. Run validates these, may ask for an override address, then calls runReport on a
 * worker thread. runReport copies the patient's results in range into the temp table patrep1, then
 * filters and sorts them with a second query into the shared DataStore. processData then hands
 * that store to the common patient report engine, which writes a PDF that opens in a file viewer.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.TestLookupTable;
import org.bratezo.LabMaster.reports.forms.AddressSelectionPanel;
import org.bratezo.LabMaster.reports.forms.OverrideAddressDialog;
import org.bratezo.LabMaster.reports.forms.PatientSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.basicField;

/**
 * Every control is created in initComponents from the constructor, and initialise then sets
 * defaults and shows the window. The fields below carry state from the button handlers into
 * runReport and processData.
 */
public class SinglePatientReport
    extends MemoryWindow {

    /**
     * runReport writes each SQL statement it builds to this logger at debug level, and logs failed
     * commits at warn level.
     */
    private static Logger logger = Logger.getLogger(SinglePatientReport.class.getName());

    /**
     * Rows of the latest successful query. runReport fills it, processData reads it to write the
     * PDF, and the Show handler hands it to a table viewer.
     */
    protected DataStore data = new DataStore();
    /**
     * Address lines returned by OverrideAddressDialog. They are stored only when that dialog
     * reports success and passed on only when the address choice is "OTHER". A cancelled dialog
     * leaves the previous value, which is null until a first confirm.
     */
    protected String[] overrideAddress = null;

    // QBE - query by example
    private boolean QBETestSelection = false;

    // tests picked from the lookup table when "Selected Test(s)" is used
    protected ArrayList<SelectedTest> testSet = null;

    /**
     * Gives today's date as eight digits, year then month then day, for the date stamp at the end
     * of the output file name.
     */
    protected SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

    /**
     * One row chosen in the test lookup, kept as its test id and sub type. runReport trims both
     * values and doubles their single quotes before inserting them into patrep1_tests.
     */
    private class SelectedTest {
        protected String testID = null;
        protected String subType = null;

        public SelectedTest(String test, String stype) {
            testID = test;
            subType = stype;
        }

        public String getTestID() {
            return testID;
        }

        public String getSubType() {
            return subType;
        }
    }

    /**
     * Creates and lays out the controls only. initialise must follow to set defaults, group the
     * radio buttons and make the window visible.
     */
    public SinglePatientReport() {
        initComponents();
    }

    /**
     * Checks input before a run and stops at the first failure. The patient and time range panels
     * do their own checking. The test id or group code field is checked only in its own mode, and
     * shows its own dialog text when it fails. All-results and selected-tests modes pass with no
     * field check; an empty selected-test set is caught later in runReport.
     */
    private boolean checkFields() {
        if (!patientSelectionPanel.verifyPatient()) {
            return false;
        }

        if (!timeRangePanel.verifyData()) {
            return false;
        }

        if (singleTestResults.isSelected()) {
            if (!testIDField.verifySelf()) {
                Common.showMessage(this, testIDField.getDialogTitle(),
                                    testIDField.getDialogMessage());
                return false;
            }
        }
        else if (groupTestResults.isSelected()) {
            if (!testGroupField.verifySelf()) {
                Common.showMessage(this, testGroupField.getDialogTitle(),
                                    testGroupField.getDialogMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Lets another window preselect the patient whose results will be reported.
     */
    public void setPatient(Patient p) {
        patientSelectionPanel.setSelectedPatient(p);
    }

    @Override
    public void initialise() {
        super.initialise();

        // The output directory defaults to the common report directory.
        fileSelectionPanel1.setDefaultDirectory(Common.getReportDirectory());
        // Common.getDateDifference(365) is subtracted from the current millisecond time to give
        // the default start date. The finish date defaults to today, so the default range ends
        // today.
        timeRangePanel.setStartDate(new Date(System.currentTimeMillis() -
                                             Common.getDateDifference(365)));
        timeRangePanel.setFinishDate(Common.today());
        // The buttons are grouped here rather than in initComponents, so the four mode buttons are
        // mutually exclusive only after initialise. allResultsButton is already selected, which
        // makes all results the default mode.
        buttonGroup.add(allResultsButton);
        buttonGroup.add(groupTestResults);
        buttonGroup.add(singleTestResults);
        buttonGroup.add(SelectedTestResultsButton);
        // The Show button is hidden here. runReport later enables it, but enabling does not make
        // it visible.
        showDataButton.setVisible(false);
        setVisible(true);
    }

    /**
     * Creates every control, wires each listener to its handler method and lays out the nested
     * panels with GroupLayout.
     */
    private void initComponents() { //GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();

        fileSelectionPanel1 = new FileSelectionPanel();
        timeRangePanel = new TimeRangePanel();
        jPanel1 = new javax.swing.JPanel();
        singleTestResults = new javax.swing.JRadioButton();
        groupTestResults = new javax.swing.JRadioButton();
        allResultsButton = new javax.swing.JRadioButton();
        addressSelectionPanel1 = new AddressSelectionPanel();
        testIDField = new TestIDField();

        testCodeDescriptionField = new basicField();

        testGroupField = new TestGroupField();

        testGroupDescriptionField = new basicField();

        SelectedTestResultsButton = new javax.swing.JRadioButton();

        jPanel2 = new javax.swing.JPanel();
        dataSorterCombo = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();

        patientSelectionPanel = new PatientSelectionPanel();

        setTitle("Parameters For Single Patient Report");
        // Closing the window runs the same cleanup as the Quit button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        singleTestResults.setText("Single Test Results");
        singleTestResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleTestResultsActionPerformed(evt);
            }
        });

        groupTestResults.setText("Group of Tests");
        groupTestResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                groupTestResultsActionPerformed(evt);
            }
        });

        allResultsButton.setSelected(true);
        allResultsButton.setText("All Test Results");
        allResultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allResultsButtonActionPerformed(evt);
            }
        });

        // Each code field is linked to the description field beside it. All four start disabled,
        // and the radio handlers decide which code field is editable.
        testIDField.setDisplayField(testCodeDescriptionField);

        testIDField.setEnabled(false);
        testCodeDescriptionField.setEnabled(false);
        testGroupField.setDisplayField(testGroupDescriptionField);

        testGroupField.setEnabled(false);
        testGroupDescriptionField.setEnabled(false);
        SelectedTestResultsButton.setText("Selected Test(s)");
        SelectedTestResultsButton.setToolTipText(
            "Select a test or number of tests");
        SelectedTestResultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectedTestResultsButtonActionPerformed(evt);
            }
        });
        SelectedTestResultsButton.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                SelectedTestResultsButtonPropertyChange(evt);
            }
        });

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // getSelectedSortOrder relies on the order of these three entries. Index 0, 1 and 2 map to
        // its three order-by clauses, so reordering them here changes the sort each label
        // produces.
        dataSorterCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"Test, Date Collected",
            "Test, Sample ID", "Sample ID, Test"}));

        jLabel1.setText("Sort Data By:");
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(37, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(18, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 328, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(singleTestResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(groupTestResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(allResultsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(SelectedTestResultsButton, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(testIDField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(testGroupField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(testCodeDescriptionField, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                            .addComponent(testGroupDescriptionField, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(singleTestResults)
                    .addComponent(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(testCodeDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(groupTestResults)
                    .addComponent(testGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(testGroupDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(allResultsButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(SelectedTestResultsButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                    .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Gives the address panel and the sort panel the same height so they line up side by side
        // in the bottom row.
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {addressSelectionPanel1, jPanel2});

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new java.awt.Dimension(73, 23));
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);
        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);
        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(69, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(fileSelectionPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(patientSelectionPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeRangePanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(patientSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
        );
        // Sizes the window to the preferred sizes worked out by the layouts above.
        pack();
    } //GEN-END:initComponents

    /**
     * Writes the PDF for the rows in data and opens it. The file name joins the chosen directory,
     * the platform file separator, the patient id, the upper-cased DBMS user and today's stamp.
     * For example, patient 1234 with user lab gives 1234_LAB_, then the eight-digit yyyyMMdd
     * stamp, then .pdf. runReport calls this only after rows were found.
     */
    protected void processData() {
        String fileName = fileSelectionPanel1.getSelectedDirectory()
                          + System.getProperty("file.separator") +
                          patientSelectionPanel.getSelectedPatient().
                          getPatientID() + "_" +
                          Common.getDBMSUser().toUpperCase() + "_" +
                          df.format(Common.today()) + ".pdf";

        // get the report engine from the common environment
        PatientReportEngine pr = Common.getPatientReportEngine();

        // The engine is fetched from Common on each run and given the output path, the rows and
        // the chosen address destination before generateReport.
        pr.setOutputFile(fileName);
        pr.setDataSet(data);
        pr.setReportAddressDestination( (String) addressSelectionPanel1.
                                       getSelectedItem());

        // The override address is passed only when "OTHER" is chosen, matched without regard to
        // case. It is the value runButtonActionPerformed last stored, which can still be null.
        if ( ( (String) addressSelectionPanel1.getSelectedItem()).
            equalsIgnoreCase("OTHER")) {
            pr.setOverrideAddress(overrideAddress);
        }

        pr.generateReport();
        // create the file viewer dialog
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.setFileName(fileName);
        fvd.initialise();
        fvd.setVisible(true);

    }

    /**
     * Switches to single-test mode. The test id field becomes editable, must hold an existing code
     * and is mandatory, and setVerifier is called after those settings. The group field is locked
     * and both group fields are cleared, so no old group code stays on screen.
     */
    private void singleTestResultsActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_singleTestResultsActionPerformed

        if (singleTestResults.isSelected()) {
            testIDField.setEditable(true);
            testIDField.setCodeMustExist(true);
            testIDField.setMandatoryDataEntry(true);
            testIDField.setVerifier();
            testGroupField.setEditable(false);
            testGroupField.setText("");
            testGroupDescriptionField.setText("");
        }

    } //GEN-LAST:event_singleTestResultsActionPerformed

    /**
     * Switches to all-results mode. Both code fields are locked, and both code and description
     * fields are emptied, because runReport does not read them in this mode.
     */
    private void allResultsButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_allResultsButtonActionPerformed

        if (allResultsButton.isSelected()) {
            testIDField.setEditable(false);
            testIDField.setText("");
            testCodeDescriptionField.setText("");

            testGroupField.setEditable(false);
            testGroupField.setText("");
            testGroupDescriptionField.setText("");
        }

    } //GEN-LAST:event_allResultsButtonActionPerformed

    /**
     * Mirrors the single-test handler for group mode. The group field becomes editable, must hold
     * an existing code and is mandatory; the test id fields are locked and cleared.
     */
    private void groupTestResultsActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_groupTestResultsActionPerformed

        if (groupTestResults.isSelected()) {
            testGroupField.setEditable(true);
            testGroupField.setCodeMustExist(true);
            testGroupField.setMandatoryDataEntry(true);
            testGroupField.setVerifier();
            testIDField.setEditable(false);
            testIDField.setText("");
            testCodeDescriptionField.setText("");
        }
    } //GEN-LAST:event_groupTestResultsActionPerformed

    /**
     * Validation and the override-address dialog run on the event thread before the worker starts.
     * This way overrideAddress is already set when processData reads it later on the worker.
     */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_runButtonActionPerformed
        boolean ok = checkFields();
        if (ok) {

            if ( ( (String) addressSelectionPanel1.getSelectedItem()).
                equalsIgnoreCase("OTHER")) {
                // The dialog opens at this window's screen position. When getStatus is true the
                // entered address replaces overrideAddress; otherwise the earlier value stays.
                OverrideAddressDialog d = new OverrideAddressDialog(this, true);
                d.setLocation(getLocationOnScreen());
                d.setVisible(true);
                if (d.getStatus()) {
                    overrideAddress = d.getOverrideAddressData();
                }
                d.dispose();
            }

            // The original background is captured as final so the restore task below can put it
            // back. While the report runs, the button turns red with white text and reads
            // "Running...".
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);

            // runReport runs on its own thread, so the event thread stays free during the queries
            // and PDF generation.
            Thread worker = new Thread() {

                public void run() {
                    runReport();
                    // The restore is posted with invokeLater so the button changes happen on the
                    // event dispatch thread. It runs after runReport returns, whether a report was
                    // made or the method left early on an error or an empty result.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            repaint();
                        }
                    });
                }
            };

            worker.start();

        }
    } //GEN-LAST:event_runButtonActionPerformed

    /**
     * Runs a two-stage query. First, every result of the chosen patient whose sample was received
     * within the range is copied into the temp table patrep1. Then a second query filters that
     * table by the chosen mode, sorts it and loads the rows into data. Each failure path shows a
     * message and returns before data is touched.
     */
    protected void runReport() {
        // One SQLWrapper on the common connection runs every select in this method. Its data,
        // column classes and labels are read after the final query.
        SQLWrapper query = new SQLWrapper(Common.getConnection());

        Date startDate = timeRangePanel.getStartDate();
        Date endDate = timeRangePanel.getFinishDate();

        // DateUtilities converts the start and finish dates to timestamps, which are then used as
        // inclusive bounds on sample.recieved.
        java.sql.Timestamp startTime = DateUtilities.roundDownTime(startDate);
        java.sql.Timestamp endTime = DateUtilities.roundUpTime(endDate);

        // The report query below names patrep1 directly, so this value and those references must
        // change together.
        String tempTableName = "patrep1";

        // Joins each result row to its sample on sample_id. The patient id is turned into a string
        // and each single quote is doubled so the id stays inside the SQL literal; for example,
        // ab'c becomes ab''c.
        String sql = "select\n result.source_id, result.test_id, result.sub_type,\n " +
                                "result.sample_id, sample.collected, sample.recieved,\n " +
                                "result.range_flag, result.result, result.clin_code\n " +
                                "from result,sample\n " +
                                "where sample.source_id  = '"
                + String.valueOf(patientSelectionPanel.getSelectedPatient().getPatientID()).replace("'", "''") +
                "'\n" +
                " and sample.recieved    >= " + Common.getSQLTimestamp(startTime) +
                " and sample.recieved    <= " + Common.getSQLTimestamp(endTime) +
                "\n" +
                " and result.sample_id    = sample.sample_id\n";

        // Common.createTempTableForQuery turns the select into the statement run below to build
        // patrep1.
        sql = Common.createTempTableForQuery(sql, tempTableName);

        // A patrep1 table left over from an earlier run is dropped first, so creating it again
        // does not clash.
        Common.executeSQL("drop table IF EXISTS " + tempTableName);

        logger.debug(sql);

        // try up to three times to create the temp table and confirm it can be queried
        int retries = 0;
        // Success is judged only by the count query on the new table. Between tries the connection
        // is committed, and a commit error is only logged. After three failed tries the message
        // below is shown and the method returns.
        boolean tableCreationSuccess = false;
        while (retries < 3) {
            boolean okk = false;
            okk = Common.executeSQL(sql);
            okk = query.executeQuery("select count(*) from " + tempTableName);
            if (okk) {
                tableCreationSuccess = true;
                break;
            }
            try {
                Common.getConnection().commit();
            }
            catch (SQLException sex) {
                logger.warn(sex);
            }

            retries++;
        }

        if (!tableCreationSuccess) {
            Common.showMessage(this, "Temp Table Creation Failure",
                "Failed to create temp table for report data, cannot run.");
            return;
        }

        // This column list is shared by all four modes. Each branch appends its own from and where
        // clauses, and the sort order is appended last.
        String reportSQL = "select patrep1.source_id, patrep1.test_id, patrep1.sub_type, patrep1.sample_id, patrep1.collected, patrep1.recieved, patrep1.range_flag, patrep1.result, patrep1.clin_code\n";

        // report tests flagged 'Y', and tests flagged 'A' only when the result
        // lies outside the normal range
        if (allResultsButton.isSelected()) {
            // The join on test_id and sub_type finds each row's test definition. NOT BETWEEN
            // treats the min_norm to max_norm range as inclusive. For example, with limits 3 and
            // 7, an 'A' test resulting in 7 counts as normal and is left out, while 7.5 is
            // reported.
            reportSQL += " from patrep1,test\n " +
                "where test.test_id = patrep1.test_id and test.sub_type  = patrep1.sub_type\n " +
                "and " +
                "((test.rep_test = 'Y') OR (test.rep_test = 'A' and patrep1.result NOT BETWEEN test.min_norm and test.max_norm))\n";

        }

        else if (singleTestResults.isSelected()) {
            // Single-test mode matches test_id only, so every sub type of that test is included,
            // with the same reportable filter as all-results mode. The typed code is trimmed and
            // its single quotes are doubled.
            reportSQL += " from patrep1,test\n where patrep1.test_id = '" +
                testIDField.getText().trim().replace("'", "''") + "'" + "\n" +
                " and test.test_id   = patrep1.test_id" +
                " and test.sub_type  = patrep1.sub_type" +
                "\n" +
                " and (" +
                " (test.rep_test = 'Y')" +
                " OR " +
                " (test.rep_test = 'A' and patrep1.result NOT BETWEEN test.min_norm and test.max_norm)" +
                ")" + "\n";
        }

        else if (groupTestResults.isSelected()) {
            // Group mode keeps rows whose test_id appears in test_set under the typed group code,
            // found through a subquery, and then applies the same reportable filter.
            reportSQL += " from patrep1,test\n " +
                "where patrep1.test_id in  (select test_id from test_set where group_code = '" +
                testGroupField.getText().trim().replace("'", "''") + "')" + "\n" +
                " and test.test_id   = patrep1.test_id" +
                " and test.sub_type  = patrep1.sub_type" +
                "\n" +
                " and (" +
                "(test.rep_test = 'Y')" +
                " OR " +
                "(test.rep_test = 'A' and patrep1.result NOT BETWEEN test.min_norm and test.max_norm)" +
                ")" + "\n";
        }

        else if (SelectedTestResultsButton.isSelected()) {
            // A null or empty set means the lookup has returned no rows since this window opened,
            // so the run stops with a message.
            if (testSet == null || testSet.size() <= 0) {
                Common.showMessage(this, "No Selection Possible",
                                   "You selected no items from the list of tests, so no report selection is possible.");
                return;
            }

            // build a temp table holding test_id and sub_type of each
            // selected test, then join it to the patrep1 table below

            String dropTestHolding = "drop table IF EXISTS patrep1_tests";
            // Holding table for the chosen tests, dropped first like patrep1, with both columns
            // declared char(10).
            String setSQL = "create temp table patrep1_tests( test_id char(10), sub_type char(10))";

            logger.debug(dropTestHolding);
            Common.executeSQL(dropTestHolding);
            logger.debug(setSQL);

            // try up to three times to create the temp table and confirm it can be queried
            retries = 0;
            tableCreationSuccess = false;
            // Uses the same three-try creation as for patrep1, this time judged by a count query
            // on patrep1_tests.
            while (retries < 3) {
                boolean okk = false;
                okk = Common.executeSQL(setSQL);
                okk = query.executeQuery("select count(*) from patrep1_tests");
                if (okk) {
                    tableCreationSuccess = true;
                    break;
                }
                try {
                    Common.getConnection().commit();
                }
                catch (SQLException sex) {
                    logger.warn(sex);
                }

                retries++;
            }

            if (!tableCreationSuccess) {
                Common.showMessage(this, "Temp Table Creation Failure",
                    "Failed to create temp table PATREP1_TESTS for report data, cannot run.");
                return;
            }

            // One row is inserted per selected test, with both values trimmed and their single
            // quotes doubled.
            for (int i = 0; i < testSet.size(); i++) {
                SelectedTest test = testSet.get(i);
                String insertSQL = "insert into patrep1_tests(test_id, sub_type) " +
                    " values ('" + test.getTestID().trim().replace("'", "''") + "','" +
                    test.getSubType().trim().replace("'", "''") + "')";
                logger.debug(insertSQL);
                Common.executeSQL(insertSQL);
            }

            // Selected mode joins on both test_id and sub_type and applies no rep_test filter.
            // Instead, the lookup that filled testSet was limited to reportable tests.
            reportSQL += " from patrep1,patrep1_tests\n " +
                "where patrep1.test_id = patrep1_tests.test_id  and patrep1.sub_type = patrep1_tests.sub_type\n";

        }

        // The order-by clause is appended last so it follows every mode's where clause.
        String sortOrder = getSelectedSortOrder();

        reportSQL += sortOrder;

        logger.debug("Executing " + reportSQL);
        // On failure, the SQLWrapper's exception text is shown when there is one, and a general
        // message otherwise. Either way the method returns before data changes.
        boolean cleanQueryExecution = query.executeQuery(reportSQL);
        if (!cleanQueryExecution) {
            SQLException sex = query.getException();
            if (sex != null)
                Common.showMessage(this, "SQL Error",
                                   "Query returned an error with message " +
                                   sex.getMessage() + "\n" +
                                   "No report data can be generated - please report this problem to administrator.");
            else
                Common.showMessage(this, "SQL Error",
                                   "Query did not execute properly - please check the command window for error messages.\n" +
                                   "No report data can be generated - please report this problem to administrator.");
            return;
        }

        // addDataSet replaces the rows of an earlier run, so a second run reports only its own.
        data.addDataSet(query.getData());

        // Column classes and labels are copied from the wrapper only when rows exist, and then
        // processData writes the PDF. With no rows, only a message is shown.
        if (data.getRowCount() > 0) {
            data.setColumnClass(query.getColumnClasses());
            data.setColumnLabels(query.getColumnLabels());
            processData();

            showDataButton.setEnabled(true);
        }
        else {
            Common.showMessage(this, "No Data Found",
                               "Query returned no data for specified parameters.");
        }

    }

    /**
     * Maps the sort combo's selected index to an order-by clause. Index 0 sorts by test then date
     * collected, and index 1 by test then sample id. Any other index, including 2 or -1 when
     * nothing is selected, sorts by sample id then test. The clauses name patrep1 columns, so they
     * fit only the report query built in runReport.
     */
    protected String getSelectedSortOrder() {
        if (dataSorterCombo.getSelectedIndex() == 0) {
            return " order by patrep1.test_id,patrep1.collected\n";
        }
        else if (dataSorterCombo.getSelectedIndex() == 1) {
            return " order by patrep1.test_id,patrep1.sample_id\n";
        }
        else {
            return " order by patrep1.sample_id,patrep1.test_id\n";
        }

    }

    /**
     * Quit runs the same cleanup as closing the window.
     */
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_quitButtonActionPerformed
        cleanup();
    } //GEN-LAST:event_quitButtonActionPerformed

    /**
     * Opens a table viewer on the shared data store, offset 50 pixels right and down from this
     * window. setData is called after initialise, and the viewer shows the rows of the most recent
     * successful run.
     */
    private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_showDataButtonActionPerformed
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    } //GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) { //GEN-FIRST:event_formWindowClosing
        cleanup();
    } //GEN-LAST:event_formWindowClosing

    private void SelectedTestResultsButtonPropertyChange(java.beans.
        PropertyChangeEvent evt) {
        //GEN-FIRST:event_SelectedTestResultsButtonPropertyChange

    } //GEN-LAST:event_SelectedTestResultsButtonPropertyChange

    /**
     * Each click while this button is selected opens the test lookup, limited to reportable tests,
     * and builds testSet from the chosen rows. In each row, column 0 is the test id and column 1
     * the sub type, both cast to String. A null or empty selection leaves testSet and any earlier
     * choice as they were; otherwise testSet is replaced by the new choice. The lookup is disposed
     * afterwards.
     */
    private void SelectedTestResultsButtonActionPerformed(java.awt.event.
        ActionEvent evt) {
        //GEN-FIRST:event_SelectedTestResultsButtonActionPerformed
        if (SelectedTestResultsButton.isSelected()) {
            TestLookupTable tl = new TestLookupTable(this, Common.getConnection());
            tl.setReportableTestsOnly(true);

            tl.setSize(400, 500);
            tl.setLocation(getX() + 50, getY() + 50);
            tl.setVisible(true);

            // The selection is read as soon as setVisible returns.
            Vector v = tl.getSelectedRows();
            if (v != null && v.size() > 0) {
                QBETestSelection = true;

                testSet = new ArrayList<SelectedTest> ();

                for (int i = 0; i < v.size(); i++) {
                    Vector row = (Vector) v.elementAt(i);

                    String testID = (String) row.elementAt(0);
                    String subType = (String) row.elementAt(1);

                    SelectedTest test = new SelectedTest(testID, subType);
                    testSet.add(test);
                }
            }

            tl.dispose();
            tl = null;

        }
    } //GEN-LAST:event_SelectedTestResultsButtonActionPerformed


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, log4j and Common are configured from fixed files under the user's
        // home directory. With any argument that setup is skipped, and nothing here configures
        // them.
        if (args.length == 0) {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/" + "log4j.properties");
            Common.build( $HOME + "/" + "QLD_TEST/qld_dbms.conf");
        }

        // generate a new window
        SinglePatientReport form = new SinglePatientReport();
        // initialise sets the defaults and makes the window visible; the constructor alone leaves
        // it hidden.
        form.initialise();

    }

    // Variables declaration - do not modify //GEN-BEGIN:variables
    private javax.swing.JRadioButton SelectedTestResultsButton;
    /**
     * Its selected item is cast to String and compared with "OTHER", both in the Run handler and
     * in processData.
     */
    protected AddressSelectionPanel addressSelectionPanel1;
    private javax.swing.JRadioButton allResultsButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    /**
     * getSelectedSortOrder reads only the selected index of this combo, so the index order of its
     * model matters.
     */
    protected javax.swing.JComboBox dataSorterCombo;
    protected FileSelectionPanel fileSelectionPanel1;
    private javax.swing.JRadioButton groupTestResults;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * Its selected patient supplies the id for both the sample query and the output file name,
     * after checkFields has verified it.
     */
    protected PatientSelectionPanel patientSelectionPanel;
    private javax.swing.JButton quitButton;
    /**
     * Its text and colours change while a report runs and are restored on the event thread
     * afterwards.
     */
    private javax.swing.JButton runButton;
    private javax.swing.JButton showDataButton;
    private javax.swing.JRadioButton singleTestResults;
    private basicField testCodeDescriptionField;
    private basicField testGroupDescriptionField;
    /**
     * In group mode runReport reads its text, trimmed, as the group_code for the test_set
     * subquery.
     */
    private TestGroupField testGroupField;
    /**
     * In single-test mode runReport reads its text, trimmed, as the test_id filter.
     */
    private TestIDField testIDField;
    /**
     * Supplies the start and finish dates that become the inclusive received-time bounds in
     * runReport.
     */
    private TimeRangePanel timeRangePanel;
    // End of variables declaration //GEN-END:variables
}
