/*
 * Builds a report of patients flagged for resampling whose most recent received sample is older
 * than a chosen number of days, and lists their reportable results. Pressing Run checks the inputs
 * with checkFields, asks for an override address if one is needed, and then runs runReport on a
 * worker thread. runReport fills the shared DataStore and calls processReport, which writes a PDF,
 * a CSV file or both and opens them in a file viewer. The data and overrideAddress fields carry
 * state between the Run handler, the query and the output methods. After construction, initialise
 * must be called before the window is shown.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.OverrideAddressDialog;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.labelledIntegerField;

/** Overdue Sample Report - finds those patients who are missing repeats and reports them
 */

@SuppressWarnings("serial")
public class OverdueSampleReport extends MemoryWindow {

    private static Logger logger = Logger.getLogger(OverdueSampleReport.class.getName());

    /**
     * Holds the rows from the latest run. runReport loads it, and processPDFReport and
     * processCSVReport both read it, so the output methods are only useful after a query has
     * filled it.
     */
    private DataStore data = new DataStore();

    private Vector testSet     = new Vector();
    private Vector hospitalSet = new Vector();
    private Vector doctorSet   = new Vector();

    /**
     * Set only when the override address dialog is confirmed, and handed to the PDF engine only
     * when the destination is OTHER. It stays null until the first confirmation and keeps its last
     * value across later runs.
     */
    private String[] overrideAddress = null;

    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private DecimalFormat resultFormatter = new DecimalFormat();
    private org.bratezo.LabMaster.reports.forms.AddressSelectionPanel addressSelectionPanel1;
    private javax.swing.JPanel buttonPanel;
    protected javax.swing.JComboBox dataSorterCombo;
    private org.bratezo.core.forms.FileSelectionPanel fileSelectionPanel1;
    private javax.swing.JCheckBox generateCSVOutput;
    private javax.swing.JCheckBox generatePDFOutput;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private labelledIntegerField overdueDaysField;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton runButton;
    private org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel samplePrefixSelectionPanel1;
    private org.bratezo.LabMaster.reports.forms.SampleRangePanel sampleRangePanel;
    private javax.swing.JButton showDataButton;
    private javax.swing.JCheckBox timeRestrictionSelector;

    /** Creates new form OverdueSampleReport */
    public OverdueSampleReport() {
        // Only builds and lays out the controls; initialise does the setup and makes the window
        // visible.
        initComponents();

    }

    /**
     * Calls the MemoryWindow setup first, then applies this report's settings. The window becomes
     * visible only at the end of this method.
     */
    public void initialise() {

        super.initialise();

        // The range can be left empty because checkFields accepts a sample prefix in its place.
        sampleRangePanel.setMandatoryDataEntry(false);
        fileSelectionPanel1.setDefaultDirectory(Common.getReportDirectory());
        showDataButton.setVisible(false);
        setVisible(true);

    }

    /**
     * Returns true at once when the prefix is non-blank after trimming. Otherwise the range panel
     * must pass verifyData and supply both a start and a finish sample. For example, a blank
     * prefix with a start but no finish reaches the null check and shows the prompt. A verifyData
     * failure returns false with no message from this method.
     */
    private boolean checkFields() {

        if (samplePrefixSelectionPanel1.getSamplePrefix().trim().isEmpty()) {
            if (!sampleRangePanel.verifyData()) {
                return false;
            }
            if ((sampleRangePanel.getStartSample() == null) || (sampleRangePanel.getFinishSample() == null)) {
                Common.showMessage(this, "Enter Prefix or Range",
                        "You must enter either a sample prefix or valid sample range.");
                return false;
            }
        }

        return true;
    }

    /**
     * Creates every control, connects Run, Quit, Show and window closing to their handlers, and
     * arranges them with GroupLayout. It also sets the defaults that runReport reads: 14 overdue
     * days, both outputs selected, the 12-month limit on, and sorting by Date Collected.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        sampleRangePanel = new org.bratezo.LabMaster.reports.forms.SampleRangePanel();
        addressSelectionPanel1 = new org.bratezo.LabMaster.reports.forms.AddressSelectionPanel();
        fileSelectionPanel1 = new org.bratezo.core.forms.FileSelectionPanel();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        overdueDaysField = new org.bratezo.util.labelledIntegerField();
        samplePrefixSelectionPanel1 = new org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel();
        generatePDFOutput = new javax.swing.JCheckBox();
        generateCSVOutput = new javax.swing.JCheckBox();
        timeRestrictionSelector = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        dataSorterCombo = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();

        setTitle("Overdue Sample Report");
        // Closing the window goes through the same cleanup path as the Quit button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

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

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        overdueDaysField.setColumns(4);
        // runReport subtracts this value from today's day of the year to get the overdue cutoff.
        overdueDaysField.setIntegerValue(new Integer(14));
        overdueDaysField.setLabel("Enter the number of days that the sample is overdue");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(overdueDaysField, javax.swing.GroupLayout.PREFERRED_SIZE, 389, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(285, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(20, Short.MAX_VALUE)
                .addComponent(overdueDaysField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        // While selected, runReport keeps only results whose work_date falls within the last year.
        timeRestrictionSelector.setSelected(true);
        timeRestrictionSelector.setText("Report last 12 months only");
        timeRestrictionSelector.setToolTipText("Select data only for the previous 12 months, not all the data for a patient");

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The order of these entries matters: getSelectedSortOrder treats index 1 as Sample ID,
        // and any other index falls back to the collected date.
        dataSorterCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Date Collected", "Sample ID" }));

        jLabel1.setText("Sort Data By:");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataSorterCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 151, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(63, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(18, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(dataSorterCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(sampleRangePanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 698, Short.MAX_VALUE)
                            .addComponent(samplePrefixSelectionPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 698, Short.MAX_VALUE)
                            .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 698, Short.MAX_VALUE)
                            .addComponent(fileSelectionPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 698, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                                .addComponent(addressSelectionPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 307, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(generatePDFOutput)
                        .addGap(18, 18, 18)
                        .addComponent(generateCSVOutput)
                        .addGap(18, 18, 18)
                        .addComponent(timeRestrictionSelector)
                        .addGap(32, 32, 32))))
        );

        // Gives the address panel and the sort panel the same width; the vertical link further
        // down gives them the same height.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addressSelectionPanel1, jPanel2});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(samplePrefixSelectionPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sampleRangePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(addressSelectionPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(timeRestrictionSelector)
                    .addComponent(generateCSVOutput)
                    .addComponent(generatePDFOutput))
                .addGap(16, 16, 16)
                .addComponent(fileSelectionPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(61, Short.MAX_VALUE))
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {addressSelectionPanel1, jPanel2});

        pack();
    }//GEN-END:initComponents

    /**
     * Writes three header lines, then a line of quoted column names, then one line per row of data
     * using getRowAsString. The file goes into the selected directory, named OverdueSampleReport_
     * followed by the upper-cased DBMS user and a yyyyMMdd date, with no extension added here.
     * Returns the logger's full name, or null after an IOException.
     */
    private String processCSVReport() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat df1 = new DecimalFormat("######.0##");

        String fileName = fileSelectionPanel1.getSelectedDirectory() + System.getProperty("file.separator") + "OverdueSampleReport" +
                "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today());
        String header0 = "Overdue Sample Report (run by " + Common.getDBMSUser() + " on " +
                timeStamp.format(Common.today()) + ")";
        String header1 = "";
        String header2 = "A repeat sample is now OVERDUE for the patient whose details follow.";
        TextFileLogger textFile = new TextFileLogger(fileName);
        // getRowAsString leaves strings unquoted in the CSV rows. The flag stays set on the shared
        // DataStore after this method ends.
        data.setQuotedStringsSuppressed(true);
        try {
            textFile.open();
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);
            String header = "";
            // Each name is wrapped in single quotes and followed by " ,". For example, columns
            // source_id and test_id give 'source_id' ,'test_id' , with a separator after the last
            // name as well.
            for (int i = 0; i < data.getColumnCount(); i++) {
                header += "'" + data.getColumnName(i) + "' ,";
            }
            textFile.receiveLine(header);
            // The rows come out in the order set by the SQL sort clause, because the DataStore
            // keeps the query's row order.
            for (int i = 0; i < data.getRowCount(); i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
        }
        catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is \n " + ioe.getMessage()
                            + "\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
            // A null return tells processReport not to pass this file to the viewer. The error has
            // already been logged and shown to the user.
            return null;
        }

        return textFile.getFullName();
    }

    /**
     * Creates one FileViewerDialog and produces each selected output in turn, giving every
     * non-null file name to the dialog. When both outputs are chosen, setFileName is called for
     * the PDF and then for the CSV. The dialog opens even if neither output was selected. This
     * runs on the worker thread started by Run.
     */
    private void processReport() {
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        if (generatePDFOutput.isSelected()) {
            String pdfFile = processPDFReport();
            if (pdfFile != null) {
                fvd.setFileName(pdfFile);
            }
        }
        if (generateCSVOutput.isSelected()) {
            String csvFile = processCSVReport();
            if (csvFile != null) {
                fvd.setFileName(csvFile);
            }
        }
        // The dialog is built as modal, so this call waits until the viewer is closed.
        fvd.setVisible(true);
    }

    /**
     * Uses the same base name as the CSV with .pdf added. It passes data, the fixed header texts
     * and the chosen address destination to the shared PatientReportEngine, then calls
     * generateReport.
     */
    private String processPDFReport() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String fileName = fileSelectionPanel1.getSelectedDirectory() + System.getProperty("file.separator") +
                "OverdueSampleReport" + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) + ".pdf";
        logger.trace("Overdue sample report file to " + fileName);
        PatientReportEngine pr = Common.getPatientReportEngine();
        if (pr != null) {
            pr.setOutputFile(fileName);
            pr.setDataSet(data);
            pr.setHeaderText("Overdue Sample Report For ");
            pr.setReportType("Overdue Sample Report");
            pr.setCustomHeaderText("A repeat sample is now OVERDUE for the patient whose details follow.");
            pr.setPatientHistoryText("Overdue resample request sent - test(s) abnormal/deficient ");
            pr.setReportAddressDestination((String) addressSelectionPanel1.getSelectedItem());
            // The comparison ignores case, so any capitalisation of OTHER sends the stored
            // override address.
            if (((String) addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) {
                pr.setOverrideAddress(overrideAddress);
            }
            pr.generateReport();
        }
        else {
            Common.showMessage(this, "Report Generation Error", "No report output could be generated as " +
                    "the report engine class is missing or incorrect!");
        }
        // The file name is returned in both branches, including after the missing-engine message.
        return fileName;
    }

    /**
     * Validates the fields, asks for an override address when OTHER is selected, then marks the
     * Run button as busy and starts a worker thread for runReport. When runReport returns, the
     * worker restores the button on the event dispatch thread.
     */
    private void runButtonActionPerformed(ActionEvent evt) {

        final boolean ok = checkFields();
        if (ok) {
            // The address dialog is modal, so setVisible blocks until it closes. The address is
            // kept only when getStatus reports the dialog was confirmed; a cancel stops the run.
            if (((String) addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) {
                OverrideAddressDialog d = new OverrideAddressDialog(this, true);
                // Opens the dialog at the report window's top-left corner on screen.
                d.setLocation(getLocationOnScreen());
                d.setVisible(true);
                if (d.getStatus()) {
                    overrideAddress = d.getOverrideAddressData();
                }
                d.dispose();
                // A cancel returns before the button is touched, so no worker starts and any
                // earlier overrideAddress is kept.
                if (!d.getStatus()) return;
            }

            // Kept so the invokeLater block can put back the button's original background after
            // the run.
            final Color bg = runButton.getBackground();

            runButton.setText("Running...");
            // Disabling Run stops a second press from starting another worker while this one is
            // still using data and the temp table.
            runButton.setEnabled(false);
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);

            Thread worker = new Thread() {
                public void run() {
                    runReport();
                    // runReport has returned on the worker thread at this point, so the button
                    // updates are queued onto the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            runButton.setEnabled(true);
                            repaint();
                        }
                    });
                }
            };
            worker.start();  // so we don't hold up the dispatch thread
        }
    }

    /**
     * Returns the ORDER BY clause appended to the results query. Both choices sort by patient and
     * then test first. The third key is the collected date, or the sample id when index 1 is
     * selected.
     */
    protected String getSelectedSortOrder() {
        String dataSortOrder = " order by reportable_results.source_id,reportable_results.test_id,reportable_results.collected\n";

        if (dataSorterCombo.getSelectedIndex() == 1) {
            dataSortOrder = " order by reportable_results.source_id,reportable_results.test_id,reportable_results.sample_id\n";
        }

        return dataSortOrder;
    }

    /**
     * Computes the overdue cutoff and rebuilds the temp table of each flagged patient's latest
     * received date, retrying if that fails. It then builds the filtered and sorted results query
     * and loads its rows into data. If rows came back it produces the output; otherwise it shows a
     * no-data message.
     */
    private void runReport() {

        SQLWrapper query = new SQLWrapper(Common.getConnection());

        // The name is the same on every run, and each run drops and recreates this table.
        String tempTableName = "pat_tab" + 0;

        // work out a cutoff date; patients whose last sample is older than this are overdue
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        // Calendar is lenient by default, so a day of the year at or below zero rolls back into
        // the previous year. For example, 14 days on day 10 sets day -4, which resolves to late
        // December of the year before. The current time of day is kept.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - overdueDaysField.getIntegerValue().intValue());
        Date cutoff = new Date(cal.getTimeInMillis());

        // create a temporary table of patient ids and most recent sample date for the
        // patients flagged for resampling

        Common.executeSQL("drop table IF EXISTS " + tempTableName);

        // Finds the latest received date for each patient whose source row has resample = 'Y'. The
        // comparison with the cutoff happens later, against last_sample.
        String sql = "select\n" +
                " source_id,max(recieved) as last_sample\n" +
                " from sample\n" +
                " where source_id in (select patient_id from source where resample = 'Y')\n" +
                " group by source_id\n";

        // The statement returned here is the one the retry loop runs; the count query afterwards
        // confirms the table can be read.
        sql = Common.createTempTableForQuery(sql, tempTableName);
        logger.debug(sql);
        boolean tableCreationSuccess = false;

        // Up to three attempts are made. Success needs both the create statement and a count
        // over the temp table to run.
        for (int retries = 0; retries < 3; retries++) {
            // An attempt succeeds only if both the create statement and the count query run, and
            // the count is skipped when the create fails. At most three attempts are made.
            boolean okk = false;
            okk = Common.executeSQL(sql);
            okk = okk && query.executeQuery("select count(*) from " + tempTableName);
            if (okk) {
                tableCreationSuccess = true;
                break;
            }
            else {
                // Commits the connection after a failed attempt before the next try. If the commit
                // itself fails, the error is only logged and the loop carries on.
                try {
                    Common.getConnection().commit();
                }
                catch (SQLException sex) {
                    logger.warn(sex, sex);
                }
            }
        }

        // After three failed attempts the method returns with data untouched. The worker still
        // restores the Run button.
        if (!tableCreationSuccess) {
            Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");
            return;
        }

        // By default results are limited to the chosen sample range. quoteLiteral escapes each
        // bound before it is placed between single quotes.
        String sampleSelector = "" +
                " and reportable_results.sample_id BETWEEN '" + quoteLiteral(sampleRangePanel.getStartSample()) + "'" +
                " and " + "'" + quoteLiteral(sampleRangePanel.getFinishSample()) + "'";
        // A non-empty prefix replaces the range filter with a prefix match. For example, prefix AB
        // gives LIKE 'AB%', and O'B gives 'O''B%'.
        if (!samplePrefixSelectionPanel1.getSamplePrefix().isEmpty()) {
            sampleSelector = " and reportable_results.sample_id LIKE" +
                    " '" + quoteLiteral(samplePrefixSelectionPanel1.getSamplePrefix()) + "%" + "'";
        }

        String resultDateCutoff = "";
        // The calendar is reused and moved back one year from the current moment; the result
        // becomes a lower bound on work_date.
        if (timeRestrictionSelector.isSelected()) {
            cal = (GregorianCalendar) Calendar.getInstance();
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);  // 1 year before
            Date resultCutoff = new Date(cal.getTimeInMillis());
            resultDateCutoff = " and reportable_results.work_date >= " + Common.getSQLDate(resultCutoff) + "\n";
        }

        // Selects every reportable result for patients whose last_sample is before the overdue
        // cutoff, narrowed by the sample filter and the optional one-year limit. The column order
        // here becomes the column order of data and of the CSV header.
        String sql1 = "select\n" +
                " reportable_results.source_id,\n" +
                " reportable_results.test_id,\n" +
                " reportable_results.sub_type,\n" +
                " reportable_results.sample_id,\n" +
                " reportable_results.collected,\n" +
                " reportable_results.recieved,\n" +
                " reportable_results.range_flag,\n" +
                " reportable_results.result,\n" +
                " reportable_results.clin_code,\n" +
                " reportable_results.r_text\n" +
                " from reportable_results\n" +
                " where reportable_results.source_id in\n" +
                " (\n" +
                " select distinct source_id from " + tempTableName + "\n" +
                " where last_sample < (" + Common.getSQLDate(cutoff) + ")\n" +
                " )\n" +
                sampleSelector + "\n" +
                resultDateCutoff +
                getSelectedSortOrder();

        logger.debug(sql1);

        logger.trace("Starting search for overdue samples..");
        // The rows are read back through query.getData on the next statement.
        query.executeQuery(sql1);
        logger.trace("Finished search for overdue samples..");

        // addDataSet replaces the rows of an earlier run, so the row count, the PDF and the CSV
        // cover only this query.
        data.addDataSet(query.getData());

        // Column classes and labels are set only when rows came back, so the output methods always
        // see labels from this query.
        if (data.getRowCount() > 0) {
            data.setColumnClass(query.getColumnClasses());
            data.setColumnLabels(query.getColumnLabels());

            processReport();
            showDataButton.setEnabled(true);
        }
        else {
            Common.showMessage("Query returned no data for specified parameters.");
        }

        // Logs the row count whether or not output was produced.
        logger.trace(": wrote " + data.getRowCount() + " lines to output.");

    }

    /**
     * Escapes a value for use inside single quotes: each backslash is doubled, then each single
     * quote is doubled. For example, a\b'c becomes a\\b''c. A null value gives the bare text null.
     */
    private static String quoteLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        return value.toString().replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Quit and window closing share the inherited cleanup.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) {
    }

    /**
     * Uses the same inherited cleanup as the Quit button.
     */
    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }


    /**
     * Starts the report on its own. With no arguments it first configures log4j and Common from
     * files in the user's home directory. With any arguments it skips that setup and only builds
     * and shows the window.
     */
    public static void main(String args[]) {
        if (args.length == 0) {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/testdbms.conf");
        }
        OverdueSampleReport form = new OverdueSampleReport();
        form.initialise();
    }

}
