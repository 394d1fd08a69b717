/*
 * A Swing window collects filters for patient results (a date range, a test and sub type,
 * hospitals and clinical comment codes) and builds one SQL select joining the result, source and
 * sample tables. The query runs on a background thread, and its rows go into the shared DataStore
 * field data. From there they are written to a CSV file, which opens in a file viewer, and they
 * can also be browsed with the Show button or laid out as an A4 PDF table. Each filter builder
 * returns an SQL fragment, and the same builders are called again so the fragments can be written
 * as header lines of the CSV. Callers must call initialise after construction, because the
 * constructor only creates the widgets and initialise sets the defaults and shows the window.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;

/**
 * Class PatientResultsForTestReport.
 * <br>This class is used to extract patient results filtered by date range, test, sub type,
 * hospital and clinical comment code, and to write them to a CSV file.
 * 
 */
public class PatientResultsForTestReport extends MemoryWindow {


    private static Logger logger = Logger.getLogger(PatientResultsForTestReport.class.getName());
    /**
     * Holds the rows fetched by runReport; processCSVData, processPDFData and the Show button's
     * table viewer all read from this one store.
     */
    protected DataStore data = new DataStore();
    /**
     * Built by initialiseDataTable with its title and header rows, then filled with one row of
     * cells per data row in processPDFData.
     */
    private Table dataTable = null;
    /**
     * When true, initialiseFields resets the test and sub type to the *ALL* value; the flag only
     * takes effect at the next initialiseFields call, so set it before initialise.
     */
    boolean selectAllTests = true;
    /**
     * When true, initialiseFields resets the clinical comment code to *ALL*; like the test flag,
     * it must be set before initialise to affect the first display.
     */
    private boolean selectAllClinCodes = true;
    private javax.swing.JPanel buttonPanel;
    private ClinCodeSelectionPanel clinCodeSelectionPanel;
    private FileSelectionPanel fileSelectionPanel;
    private HospitalSelectionPanel hospitalSelectionPanel;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton runButton;
    private javax.swing.JButton showDataButton;
    private WildCardTestSelectionPanel testSelectionPanel;
    private TimeRangePanel timeRangePanel;

    /** Creates new form PatientResultsForTestReport */
    public PatientResultsForTestReport() {

        // Only builds and lays out the widgets; no selection defaults exist until initialise calls
        // initialiseFields.
        initComponents();

    }

    public void initialise() {

        // The base window initialisation runs first, then the fields get their defaults, and only
        // then is the window shown, so the user never sees an unset form.
        super.initialise();
        initialiseFields();
        setVisible(true);

    } // initialise

    /**
     * Resets every selection panel to its default. It runs on first display and again after each
     * run that returns rows, so every such run leaves the form at its defaults.
     */
    private void initialiseFields() {

        hospitalSelectionPanel.clearSelection();
        clinCodeSelectionPanel.clearSelection();
        testSelectionPanel.clearSelection();

        // The default start is the current time minus Common.getDateDifference(30), and the finish
        // is today.
        timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(30)));
        timeRangePanel.setFinishDate(Common.today());

        // *ALL* is the value the filter builders treat as no restriction, so with this flag set
        // the query covers every test and sub type.
        if (selectAllTests) {

            testSelectionPanel.setTestID("*ALL*");
            testSelectionPanel.setTestDescription("All tests in the database");
            testSelectionPanel.setSubType("*ALL*");

        }
        // The test panel's initialise is called on every reset, after its test and sub type values
        // are set and whether or not the all-tests flag is on.
        testSelectionPanel.initialise();

        if (selectAllClinCodes) {

            clinCodeSelectionPanel.setClinicalCommentCode("*ALL*");
            clinCodeSelectionPanel.setDescription("All comments in the database");

        }
        // Allowing wild cards lets getClinCodeFilter turn a code ending in % into a LIKE
        // condition; multi selection lets it fill a selection set that becomes an IN list.
        clinCodeSelectionPanel.setWildCardsAllowed(true);
        clinCodeSelectionPanel.setMultiSelection(true);

        // The hospital always resets to *ALL*, whatever the two flags say.
        hospitalSelectionPanel.setHospitalID("*ALL*");
        hospitalSelectionPanel.setHospitalDescription("All hospitals in the database");
        hospitalSelectionPanel.setMultiSelection(true);

        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        
        // The Show button stays hidden until a run returns at least one row, since before that
        // data has nothing to show.
        showDataButton.setVisible(false); 

    } // initialiseFields

    /**
     * Only stores the flag; it is read the next time initialiseFields runs.
     */
    protected void setAllTestSelection(final boolean selectAll) {

        selectAllTests = selectAll;

    } // setAllTestSelection

    /**
     * Only stores the flag; it is read the next time initialiseFields runs.
     */
    protected void setAllClinCodeSelection(final boolean selectAll) {

        selectAllClinCodes = selectAll;

    } // setAllClinCodeSelection
    /** This method is called from within the constructor to
     * initialise the form.
     */
    private void initComponents() {

        // All child panels and buttons are created before any listener or layout refers to them.
        timeRangePanel = new TimeRangePanel();
        fileSelectionPanel = new FileSelectionPanel();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        hospitalSelectionPanel = new HospitalSelectionPanel();
        clinCodeSelectionPanel = new ClinCodeSelectionPanel();
        testSelectionPanel = new WildCardTestSelectionPanel();

        setTitle("Select Patient Result Data By Filters");
        // Closing the window goes through formWindowClosing to cleanup, the same path the Quit
        // button takes.
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(final java.awt.event.WindowEvent evt) {

                formWindowClosing(evt);

            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new java.awt.Dimension(73, 23));
        runButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final java.awt.event.ActionEvent evt) {

                runButtonActionPerformed(evt);

            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final java.awt.event.ActionEvent evt) {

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

        // The layout stacks the time range, test, hospital and clinical code panels, then the file
        // selection and the button bar. Each one is 660 pixels wide by default, can stretch, and
        // keeps a 31 pixel right margin.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(clinCodeSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE)
                        .add(31, 31, 31))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, fileSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE)
                            .add(buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE))
                        .add(31, 31, 31))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, testSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, hospitalSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, timeRangePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE))
                        .add(31, 31, 31))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(timeRangePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(testSelectionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(hospitalSelectionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(clinCodeSelectionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(fileSelectionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(64, 64, 64))
        );
        // Sizes the window to the preferred sizes set by the layout above.
        pack();

    }

    /**
     * Checks the panels in order (time range, test, hospital, clinical code) and returns false at
     * the first one whose verifyData fails, so later panels are not checked.
     */
    protected boolean checkFields() {

        if (!timeRangePanel.verifyData()) {

            return (false);

        }
        if (!testSelectionPanel.verifyData()) {

            return (false);

        }
        if (!hospitalSelectionPanel.verifyData()) {

            return (false);

        }
        if (!clinCodeSelectionPanel.verifyData()) {

            return (false);

        }
        return (true);

    }

    /**
     * Runs the report only when checkFields passes; otherwise it does nothing.
     */
    private void runButtonActionPerformed(final java.awt.event.ActionEvent evt) {

        boolean ok = checkFields();
        if (ok) {
            // The original background is captured in a final local so the worker's follow-up task
            // can restore it after the red running state.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            // Disabling the button stops a second run from starting while the worker thread is
            // still using the shared data store and panels.
            runButton.setEnabled(false);
            // now execute the report in a separate thread
            Thread worker = new Thread() {

                // runReport runs on this worker thread rather than the Swing event thread, so the
                // window stays responsive during the query and file writing.
                public void run() {

                    runReport();
                    // The button reset is posted back to the Swing event thread, where Swing
                    // components are meant to be changed. It runs after runReport returns, whether
                    // rows were found or not. The foreground is set to black rather than restored.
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
            worker.start();
        }



    }

    /**
     * Builds the clinical code condition on result.clin_code. It has three outcomes: an IN list
     * for several selected codes, equality for one, and for no selection either nothing (*ALL*),
     * LIKE or equality. Every non-empty result starts with " and" and ends with a newline, so it
     * can be appended after another where condition.
     */
    private String getClinCodeFilter() {

        String clinCodeFilter = "";
        ArrayList<ClinicalCommentHeader> selectionSet = clinCodeSelectionPanel.getSelectionSet();
        // With exactly one selected code, the value used is the panel's getClinicalCommentCode,
        // not the selection set's element.
        if ((selectionSet != null) && (selectionSet.size() > 0)) {

            // check how many clinical codes were selected
            if (selectionSet.size() == 1) {

                // only one so use the simplest option
                clinCodeFilter = " and result.clin_code = " + StringUtilities.quoteString(clinCodeSelectionPanel.getClinicalCommentCode()) + "\n";

            } else {

                // build a long where clause using IN
                clinCodeFilter = " and result.clin_code IN (";
                // Codes are joined with " , " before all but the first. For selected codes A1 and
                // B2 the result is " and result.clin_code IN (" + quoted A1 + " , " + quoted B2 +
                // ")" and a newline.
                for (int i = 0; i < selectionSet.size(); i++) {

                    if (i > 0) {

                        clinCodeFilter = clinCodeFilter + " , ";

                    }
                    final ClinicalCommentHeader currentComment = selectionSet.get(i);
                    clinCodeFilter = clinCodeFilter + StringUtilities.quoteString(currentComment.getClinicalCommentCode());

                }
                clinCodeFilter = clinCodeFilter + ")\n";
                return (clinCodeFilter);

            }

        } else {

            // *ALL* is matched ignoring case and yields an empty filter. A trailing % only becomes
            // LIKE when the panel allows wild cards; otherwise the % is compared literally with =.
            if (!clinCodeSelectionPanel.getClinicalCommentCode().equalsIgnoreCase("*ALL*")) {

                // if the selection supports wild cards and the user supplied wild cards then
                // use LIKE instead of = in the query
                if (clinCodeSelectionPanel.isWildCardSelectionAllowed()
                        && clinCodeSelectionPanel.getClinicalCommentCode().endsWith("%")) {

                    clinCodeFilter = " and result.clin_code LIKE " + StringUtilities.quoteString(clinCodeSelectionPanel.getClinicalCommentCode()) + "\n";

                } else {

                    clinCodeFilter = " and result.clin_code = " + StringUtilities.quoteString(clinCodeSelectionPanel.getClinicalCommentCode()) + "\n";

                }
            }

        }
        return (clinCodeFilter);

    } // getClinCodeFilter

    /**
     * Builds the hospital condition on sample.locn_id with the same three cases as the clinical
     * code filter. Its result likewise starts with " and" and ends with a newline.
     */
    private String getHospitalFilter() {

        String filter = "";
        final ArrayList<Hospital> selectionSet = hospitalSelectionPanel.getSelectionSet();
        if ((selectionSet != null) && (selectionSet.size() > 0)) {

            // check how many locations were selected
            if (selectionSet.size() == 1) {

                // only one so use the simplest option
                filter = " and sample.locn_id = " + StringUtilities.quoteString(hospitalSelectionPanel.getSelectedHospital()) + "\n";

            } else {

                // build a long where clause using IN
                filter = " and sample.locn_id IN (";
                // Hospital IDs are quoted and joined with " , ", giving an IN list with one entry
                // per selected hospital.
                for (int i = 0; i < selectionSet.size(); i++) {

                    if (i > 0) {

                        filter = filter + " , ";

                    }
                    final Hospital current = selectionSet.get(i);
                    filter = filter + StringUtilities.quoteString(current.getHospitalID());

                }
                filter = filter + ")\n";
                return (filter);

            }

        } else {

            if (!hospitalSelectionPanel.getSelectedHospital().equalsIgnoreCase("*ALL*")) {

                // if the selection supports wild cards and the user supplied wild cards then
                // use LIKE instead of = in the query
                if (hospitalSelectionPanel.isWildCardSelectionAllowed()
                        && hospitalSelectionPanel.getSelectedHospital().endsWith("%")) {

                    filter = " and sample.locn_id LIKE " + StringUtilities.quoteString(hospitalSelectionPanel.getSelectedHospital()) + "\n";

                } else {

                    final String selectedHospital = hospitalSelectionPanel.getSelectedHospital();
                    // A blank typed hospital adds no condition, so the query then covers all
                    // locations, just as *ALL* does.
                    if ((selectedHospital != null) && (!selectedHospital.trim().isEmpty())) {

                        filter = " and sample.locn_id = " + StringUtilities.quoteString(selectedHospital) + "\n";

                    }

                }

            }

        }
        return (filter);

    } // getHospitalFilter

    /**
     * This fragment has no leading " and" because runReport places it directly after "where". The
     * other builders' fragments depend on it coming first.
     */
    private String getTimeRestrictionFilter() {

        String timeRestrictionFilter = " result.work_date BETWEEN " + Common.getSQLDate(timeRangePanel.getStartDate())
                + " AND " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n";
        // BETWEEN includes both ends. When start and finish are equal, a single equality test on
        // that date is used instead.
        if (timeRangePanel.getStartDate().equals(timeRangePanel.getFinishDate())) {

            timeRestrictionFilter = " result.work_date = " + Common.getSQLDate(timeRangePanel.getStartDate()) + "\n";

        }
        return (timeRestrictionFilter);

    } // getTimeRestrictionFilter

    /**
     * The test ID is trimmed first. An empty ID gives no filter, and an ID ending in % gives LIKE.
     * That check comes before the *ALL* check, so "GLU%" gives " and result.test_id LIKE " plus
     * the quoted "GLU%". No wild card permission is checked here.
     */
    private String getTestRestrictionFilter() {

        String testRestrictionFilter = "";
        final String testIDSelection = testSelectionPanel.getSelectedTestID().trim();
        if (!testIDSelection.isEmpty()) {

            if (testIDSelection.endsWith("%")) {

                testRestrictionFilter = " and result.test_id LIKE " + StringUtilities.quoteString(testIDSelection) + "\n";

            } else {

                if (!testIDSelection.equalsIgnoreCase("*ALL*")) {

                    testRestrictionFilter = " and result.test_id = " + StringUtilities.quoteString(testIDSelection) + "\n";

                }
            }

        }
        return (testRestrictionFilter);

    } // getTestRestrictionFilter

    /**
     * Same rules as the test filter, applied to the sub type and result.sub_type: empty or *ALL*
     * adds nothing, a trailing % gives LIKE, anything else gives equality.
     */
    private String getSubtypeRestrictionFilter() {

        String subTypeRestrictionFilter = "";
        final String subTypeSelection = testSelectionPanel.getSelectedSubType().trim();
        if (!subTypeSelection.isEmpty()) {

            if (subTypeSelection.endsWith("%")) {

                subTypeRestrictionFilter = " and result.sub_type LIKE " + StringUtilities.quoteString(subTypeSelection) + "\n";

            } else {

                if (!subTypeSelection.equalsIgnoreCase("*ALL*")) {

                    subTypeRestrictionFilter = " and result.sub_type = " + StringUtilities.quoteString(subTypeSelection) + "\n";

                }

            }

        }
        return (subTypeRestrictionFilter);

    } // getSubtypeRestrictionFilter

    /**
     * Runs on the worker thread. It builds the filters from the current panel state, runs the
     * query, stores the rows in data, and on a non-empty result writes the CSV, resets the form
     * and reveals the Show button.
     */
    protected void runReport() {
       
        final SQLWrapper query = new SQLWrapper(Common.getConnection());

        String clinCodeFilter = getClinCodeFilter();
        String hospitalFilter = getHospitalFilter();
        String timeRestrictionFilter = getTimeRestrictionFilter();
        String testRestrictionFilter = getTestRestrictionFilter();
        String subTypeRestrictionFilter = getSubtypeRestrictionFilter();

        // The result table is joined to source on source_id = patient_id and to sample on
        // sample_id. Rows are sorted by location, then date of birth, then patient ID. Each filter
        // fragment ends in a newline, so the logged SQL reads one condition per line.
        final String sql = "select source.patient_id,\n"
                + " source.d_o_b,\n"
                + " source.sex,\n"
                + " source.birthwt,\n"
                + " source.birthplace,\n"
                + " sample.collected,\n"
                + " sample.locn_id,\n"
                + " result.sample_id,\n"
                + " result.test_id,\n"
                + " result.sub_type,\n"
                + " result.range_flag,\n"
                + " result.result,\n"
                + " result.clin_code\n"
                + " from result,source,sample\n"
                + " where " + timeRestrictionFilter
                + testRestrictionFilter
                + subTypeRestrictionFilter
                + hospitalFilter
                + clinCodeFilter
                + " and result.source_id = source.patient_id\n"
                + " and result.sample_id = sample.sample_id\n"
                + " order by sample.locn_id, source.d_o_b, source.patient_id\n";


        // The full statement is logged at debug level so the exact query can be checked.
        logger.debug(sql);
        try {
            query.executeQuery(sql);
            // Rows go into the shared data store, and the column classes and labels are set after
            // them, so readers get both the values and the names used by getValueAt and
            // getColumnName.
            data.addDataSet(query.getData());
            data.setColumnClass(query.getColumnClasses());
            data.setColumnLabels(query.getColumnLabels());

            // check to see if anything came back
            if (data.getRowCount() > 0) {

                logger.trace("Fetched " + data.getRowCount() + " rows of data.");
                // processData must run before initialiseFields, because processCSVData rebuilds
                // the filters from the panels to write the file header. After the reset they would
                // describe the defaults, not the query that was run.
                processData();
                initialiseFields();
                // initialiseFields hides the Show button, so it has to be made visible again after
                // the reset, not before.
                showDataButton.setVisible(true);
                showDataButton.setEnabled(true);

            } else {

                // tell user no data found
                Common.showMessage(this, "No Data", "Query returned no data for specified parameters.");

            }

        } catch (OutOfMemoryError oome) {
            // An out of memory error is caught here, a garbage collection is requested, and the
            // user is told to narrow the filters or give the program more memory.
            System.gc();
            Common.showMessage(this, "Data Overflow", "Extraction and formatting of data failed due to a Java out of memory error.\nEither request a smaller time range, less tests, less clinical codes or \nincrease the amount of memory allocated to the java program at startup.");

        }


    } // runReport

    /**
     * Writes the CSV, then opens the viewer dialog on that file. A null file name means
     * processCSVData has already reported an error, so no viewer is shown.
     */
    private void processData() {
        FileViewerDialog fvd = new FileViewerDialog(this,true);
        fvd.initialise();
        String csvFile = processCSVData();
        if (csvFile != null) {
            fvd.setFileName(csvFile);
            fvd.setVisible(true);
        }
    }

    private String processCSVData() {

        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        // The base name is the selected directory, the platform separator, "PatientResultData_",
        // the database user in upper case, "_" and today's date as yyyyMMdd. For user lab this
        // gives PatientResultData_LAB_ followed by the date. The csv extension is passed
        // separately to TextFileLogger.
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator")
                + "PatientResultData" + "_"
                + Common.getDBMSUser().toUpperCase() + "_"
                + df.format(Common.today());

        TextFileLogger textFile = new TextFileLogger(fileName, "csv");
        try {
            textFile.open();

            // The filters are rebuilt from the same panel state the query used, so the lines at
            // the top of the file match the rows below them.
            String clinCodeFilter = getClinCodeFilter();
            String hospitalFilter = getHospitalFilter();
            String timeRestrictionFilter = getTimeRestrictionFilter();
            String testRestrictionFilter = getTestRestrictionFilter();
            String subTypeRestrictionFilter = getSubtypeRestrictionFilter();

            // write the filters at the top of the file
            if (!timeRestrictionFilter.trim().isEmpty()) {

                // Only non-empty filter fragments are written, in the same order they appear in
                // the SQL. The time filter is never empty.
                textFile.receiveLine(timeRestrictionFilter);

            }
            if (!testRestrictionFilter.trim().isEmpty()) {

                textFile.receiveLine(testRestrictionFilter);

            }
            if (!subTypeRestrictionFilter.trim().isEmpty()) {

                textFile.receiveLine(subTypeRestrictionFilter);

            }
            if (!hospitalFilter.trim().isEmpty()) {

                textFile.receiveLine(hospitalFilter);

            }
            if (!clinCodeFilter.trim().isEmpty()) {

                textFile.receiveLine(clinCodeFilter);

            }



            // Each column name is wrapped in single quotes and followed by " ,". For columns a and
            // b the header is "'a' ,'b' ,", with a trailing separator.
            String header = "";
            for (int i = 0; i < data.getColumnCount(); i++) {

                header = header + "'" + data.getColumnName(i) + "' ,";

            }
            textFile.receiveLine(header);

            // Each row is written in its DataStore string form, in the order the query sorted it.
            for (int i = 0; i < data.getRowCount(); i++) {

                String row = data.getRowAsString(i);
                textFile.receiveLine(row);

            }
            // The file is closed before its full name is returned, so the viewer opens a finished
            // file. On an IOException the user is shown the message and null is returned.
            textFile.close();
            return textFile.getFullName();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return (null);
        }

    }

    /**
     * Builds a nine column iText table. The first row is a grey title spanning all columns, with
     * the test, sub type, date range and clinical code taken from the panels. The second row holds
     * the column labels. Both rows are marked as headers with endHeaders.
     */
    private void initialiseDataTable()
            throws com.lowagie.text.BadElementException, com.lowagie.text.DocumentException {

        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat resultFormatter = new DecimalFormat("######0.0###");
        DecimalFormat birthweightFormatter = new DecimalFormat("##0");

        String header2 = "For Test  " + testSelectionPanel.getSelectedTestID() + " S/type "
                + testSelectionPanel.getSelectedSubType() + " Performed From " + dt1.format(timeRangePanel.getStartDate()) + " To "
                + dt1.format(timeRangePanel.getFinishDate()) + " For Code " + clinCodeSelectionPanel.getClinicalCommentCode();

        String[] columnLabels = {"Patient ID", "D.O.B.", "Sex", "Birthwt", "B/Place", "Collected", "Sample ID", "Result", "Code"};

        // The column count comes from the label array, and the widths array below must have the
        // same number of entries (nine).
        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        // The table takes the full width of the page, and the relative widths divide that space
        // among the columns.
        dataTable.setWidth(100f);
        dataTable.setPadding(3.0f);
        dataTable.setSpacing(0.0f);

        // set initially relative widths
        dataTable.setWidths(new int[]{10, 10, 8, 10, 10, 10, 12, 10, 10});

        // Header row for page/table
        Cell h1 = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10.0f, Font.BOLD)));
        h1.setHorizontalAlignment(Element.ALIGN_CENTER);
        h1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        h1.setLeading(5.0f);
        h1.setColspan(columnLabels.length);
        h1.setBorder(Rectangle.NO_BORDER);
        h1.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(h1);

        dataTable.setAlignment(Element.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {

            // Insert the column header cells in the table
            dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10.0f, Font.BOLD))));

        }
        // Rows added before endHeaders form the table header. After this call the cell alignment
        // is set to left for the data rows, and setCellsFitPage asks that cells not be split
        // across pages.
        dataTable.endHeaders();
        dataTable.setAlignment(Element.ALIGN_LEFT);
        dataTable.setCellsFitPage(true);

    } // initialiseDataTable

    /**
     * Writes the fetched rows as an A4 PDF named like the CSV but ending ".pdf". Each data row
     * becomes nine cells in the same order as the column labels.
     */
    private void processPDFData() {

        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        final SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        final com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4);

        final PageA4Template template = new PageA4Template();
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator")
                + "PatientResultData" + "_"
                + Common.getDBMSUser().toUpperCase() + "_"
                + df.format(Common.today()) + ".pdf";

        try {

            // The writer and the page template's event are attached before document.open, so
            // headers and footers apply from the first page.
            final PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Test Result Report");
            document.addKeywords("TEST");
            document.addCreator("Alex Sample");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // The page header names the selected test, the database user and the time of the run.
            template.setHeaders(new String[]{"Test Result Report For Test " + testSelectionPanel.getSelectedTestID() + " (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")"});

            writer.setPageEvent(template);

            document.open(); // open the pdf document

            initialiseDataTable();

            int totalCount = 0;
            // Birthweight is formatted with at least one and up to three decimals. For example,
            // 3.5 becomes "3.5" and a result of 5 becomes "5.0".
            DecimalFormat birthweightFormatter = new DecimalFormat("##0.0##");
            DecimalFormat resultFormatter = new DecimalFormat("######0.0##");
            // now add all of the data
            for (int i = 0; i < data.getRowCount(); i++) {

                String birthwtString = "";
                String resultString = "";
                if (data.getValueAt(i, "birthwt") != null) {

                    birthwtString = birthweightFormatter.format(data.getValueAt(i, "birthwt"));

                }
                if (data.getValueAt(i, "result") != null) {

                    resultString = resultFormatter.format(data.getValueAt(i, "result"));

                }
                // The trimmed range flag is appended directly to the formatted result, so 5.25
                // with flag H prints as "5.25H". Missing values leave that part empty.
                if (data.getValueAt(i, "range_flag") != null) {

                    resultString = resultString + data.getValueAt(i, "range_flag").toString().trim();

                }
                dataTable.addCell(getCell(data.getValueAt(i, "patient_id"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "d_o_b"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "sex"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(birthwtString, Element.ALIGN_RIGHT));
                dataTable.addCell(getCell(data.getValueAt(i, "birthplace"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "collected"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "sample_id"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(resultString, Element.ALIGN_RIGHT));
                dataTable.addCell(getCell(data.getValueAt(i, "clin_code"), Element.ALIGN_LEFT));

            } // for loop terminates when all rows are done
            // The whole table is added once after all rows have been built.
            document.add(dataTable);

        } catch (DocumentException de) {
            logger.error(de);

        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return;
        }
        document.close(); // close the pdf report
        // let user know report is complete
        Common.showMessage(this, "Report Complete", "Your report has been written to file " + fileName);

    }

    /**
     * Turns a cell value into text by type. A String is trimmed. An Integer or Double is appended
     * to an empty string, so 3.0 gives "3.0". A java.sql.Date is formatted as dd-MMM-yyyy,
     * anything else uses its trimmed toString, and null gives an empty cell. The text is set in 8
     * point Helvetica with the given alignment.
     */
    private Cell getCell(final Object data, int alignment)
            throws BadElementException {

        final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        String cellText = "";
        if (data != null) {

            if (data instanceof String) {

                cellText = ((String) data).trim();

            } else {

                if (data instanceof java.lang.Integer) {

                    cellText += ((java.lang.Integer) data).intValue();

                } else {

                    if (data instanceof java.lang.Double) {

                        cellText += ((java.lang.Double) data).doubleValue();

                    } else {

                        if (data instanceof java.sql.Date) {

                            cellText += df.format(data);

                        } else {

                            cellText = data.toString().trim();

                        }

                    } // java.lang.Integer

                } // String

            } // not null

        }
        final Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8.0f, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return (c);

    } // getCell

    /**
     * Quit and closing the window both end in cleanup.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {

        // just get rid of the window
        cleanup();

    }

    /**
     * The viewer is told not to run its own query before initialise and is then given the shared
     * data store. It opens 50 pixels right of and below this window.
     */
    private void showDataButtonActionPerformed(ActionEvent evt) {

        // create a viewer for the fetched data
        final GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    }

    private void formWindowClosing(WindowEvent evt) {

        cleanup();

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // do initialisation if running outside of LabMaster
        if (args.length == 0) {

            // With no arguments, logging and the database settings are read from log4j.properties
            // and testdbms.conf in the user's home directory. With any argument this setup is
            // skipped.
            String homeDir = System.getProperty("user.home");
            // configure logging and the database from files in the home directory
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            Common.build(homeDir + "/testdbms.conf");
            
        }
        // Create the main form
        final PatientResultsForTestReport form = new PatientResultsForTestReport();
        // initialise sets the defaults and shows the window; the constructor alone leaves it
        // hidden.
        form.initialise();

    }
}
