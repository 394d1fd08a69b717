/*
 * Builds a microtitre-plate worklist for one test over a date range. A Swing form collects the
 * test, the dates and an output directory, and a worker thread then loads matching results. The
 * results become a landscape A3 PDF of plate grids and a quoted, comma-separated data file with
 * one line per well. runButton_actionPerformed validates the panels and starts the thread, and
 * runReport runs two queries into one ResultCollection and passes it to processData. processData
 * lays out the plates with getTable, addStandards, writeLine and addFooter, all sharing the
 * instrumentFile field, which cleanup also closes. getTable uses the paper size read in
 * initialise, so initialise must run before any report.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.QualityValues;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.ResultCollection;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.ElizaA3Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.dbConnection;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.TextFileLogger;

/**
 * Worklist for ELISA tests.
 */
public class ElizaWorklist extends MemoryWindow {

    /**
     * Used by processData to trace the output file names and to log open, document and I/O errors.
     */
    private static Logger logger = Logger.getLogger(ElizaWorklist.class.getName());


    BorderLayout borderLayout1 = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JPanel parameterPanel = new JPanel();
    JButton runButton = new JButton();
    JButton cancelButton = new JButton();
    GridLayout gridLayout1 = new GridLayout();
    TimeRangePanel datePanel = new TimeRangePanel();
    TestSelectionPanel testPanel = new TestSelectionPanel();
    FileSelectionPanel fileNamePanel = new FileSelectionPanel();
    /**
     * Data file for the current run. processData creates and opens it, writeLine and addStandards
     * write to it, and processData and cleanup close it. It stays null until a report has been
     * run.
     */
    TextFileLogger instrumentFile = null;
    private JPanel jPanel1 = new JPanel();
    private JButton showDataButton = new JButton();
    private Component component1 = Box.createHorizontalStrut(8);
    private BorderLayout borderLayout2 = new BorderLayout();
    private JLabel statusLabel = new JLabel();
    /**
     * Worklist paper size from SystemParameters, set in initialise. getTable compares it to A4
     * ignoring case, so it must be set before a report runs.
     */
    private String paperSize = null;


    /**
     * Default constructor.
     */
    public ElizaWorklist() {
        try {
            // A layout error is only printed, so the window is still constructed even if part of
            // the form failed to build.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter panel is a one-column, three-row grid holding the date, test and
     * output-directory panels in that order. The south button panel holds the status label on the
     * west and the buttons in the centre.
     */
    private void jbInit() throws Exception {
        this.component1 = Box.createHorizontalStrut(8);
        this.setSize(550, 180);
        this.getContentPane().setLayout(borderLayout1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(borderLayout2);
        parameterPanel.setBorder(BorderFactory.createEtchedBorder());
        parameterPanel.setLayout(gridLayout1);
        runButton.setText("Run");
        // Each anonymous listener only forwards to a public handler method further down, so the
        // behaviour lives in those methods.
        runButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                runButton_actionPerformed(actionEvent);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                cancelButton_actionPerformed(actionEvent);
            }
        });
        this.setTitle("MicroTitre Worklist Form");
        // Closing the window goes through the same cleanup as the Cancel button.
        this.addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(WindowEvent windowEvent) {
                this_windowClosing(windowEvent);
            }
        });
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        // Show stays disabled until runReport has loaded at least one row.
        showDataButton.setEnabled(false);
        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                showDataButton_actionPerformed(actionEvent);
            }
        });

        // The status label shows state by colour: green with Ready here and after each run, red
        // with Busy while the worker thread is running.
        statusLabel.setBackground(Color.green);
        statusLabel.setForeground(Color.white);
        statusLabel.setOpaque(true);
        statusLabel.setText(" Ready ");
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        jPanel1.add(runButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(component1, null);
        jPanel1.add(showDataButton, null);
        this.getContentPane().add(parameterPanel, BorderLayout.CENTER);
        parameterPanel.add(datePanel, null);
        parameterPanel.add(testPanel, null);
        parameterPanel.add(fileNamePanel, null);
        buttonPanel.add(jPanel1, BorderLayout.CENTER);
        buttonPanel.add(statusLabel, BorderLayout.WEST);

    }

    /**
     * usage:<BR><tt>
     * java ElizaWorklist { path/configuration-file }
     * </tt><BR>
     * path/configuration-file is optional.
     *
     * @param args String[];
     */
    public static void main(String[] args) {
        // if there is no supplied filename for configuration, presume GUI
        if (args.length == 0) {
            // With no arguments, the log4j settings and the database configuration are both read
            // from the user's home directory.
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/log4j.properties");
            Common.build(home + "/testdbms.conf");
        }
        // The window is constructed before a command-line configuration is applied. initialise,
        // which reads the report directory and paper size, runs only after that configuration is
        // built.
        ElizaWorklist workList = new ElizaWorklist();
        if (args.length > 0) {
            // A configuration file given on the command line is applied before the window is initialised.
            Common.build(args[0]);
        }
        workList.initialise();
        // start by getting username and password
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            // This runs only when the configured user is NOBODY, compared ignoring case. A login
            // dialog over this window supplies the user name and password, and if no connection
            // results the program exits with status -1.
            dbConnection userData = new dbConnection(workList.getRootPane(), false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            if (Common.getConnection() == null) {
                Common.showMessage("No Database Connection",
                        "Failed to connect to database - terminating.");
                System.exit(-1);
            } else {
                // On success the title gains the database name, host and user, separated by " - ",
                // " on " and " as ".
                workList.setTitle(workList.getTitle() + " - "
                        + Common.getCurrentDBMS()
                        + " on " + Common.getCurrentHost() + " as "
                        + Common.getDBMSUser());
            }
            userData = null;
        }
    }

    /**
     * Close the instrument file and tidy up.
     */
    @Override
    public void cleanup() {
        // Any exception from closing is swallowed, including the one raised when instrumentFile is
        // still null because no report has run. super.cleanup therefore always runs.
        try {
            instrumentFile.close();
        } catch (Exception ex) {
        }
        super.cleanup();
    }

    /**
     * Initialise the GUI.
     */
    @Override
    public void initialise() {

        // Each panel gets its options before its own initialise call. The output panel is set to
        // pick directories only, labelled, and started in the report directory.
        datePanel.initialise();
        this.fileNamePanel.setSubdirectoriesOnly(true);
        this.fileNamePanel.setLabel("Output Subdir.");
        fileNamePanel.setDefaultDirectory(Common.getReportDirectory());
        fileNamePanel.initialise();
        testPanel.initialise();
        // The paper size is read only here, so each plate table of this window uses the value
        // found when the form opened.
        paperSize = SystemParameters.getWorklistPaperSize();
        this.setVisible(true);

    }

    /**
     * Build the report.
     *
     * @param actionEvent ActionEvent
     */
    public void runButton_actionPerformed(ActionEvent actionEvent) {
        // Checks run in order: test, then dates, then directory. The first failure returns before
        // any message is shown or the worker is started.
        boolean ok = testPanel.verifyData();
        if (!ok) {
            return;
        }
        ok = datePanel.verifyData();
        if (!ok) {
            return;
        }
        if (fileNamePanel.getSelectedDirectory() == null) {
            Common.showMessage(this, "No Directory Selected", "You must select a directory for the report.");
            return;
        }

        // The confirmation lists start date, finish date, test code and output directory exactly
        // as the panels report them.
        Common.showMessage(" Running with the following parameters:\n"
                        + "                        Start Date    : " + datePanel.getStartDate() + "\n"
                        + "                        Finish Date   : " + datePanel.getFinishDate() + "\n"
                        + "                        Test Code     : " + testPanel.getSelectedTest().getTestCode() + "\n"
                        + "                        Output To     : " + fileNamePanel.getSelectedDirectory()
        );

        // The form switches to busy before the worker starts. Run is disabled so it cannot be
        // clicked during the run, and Cancel is relabelled Close.
        statusLabel.setBackground(Color.red);
        statusLabel.setText(" Busy... ");
        cancelButton.setText("Close");
        runButton.setEnabled(false);

        // runReport runs off the event thread so the queries and file writing do not block the
        // form. The status reset is posted back with invokeLater because Swing components are
        // changed on the event thread.
        Thread worker = new Thread() {
            @Override
            public void run() {
                runReport();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        statusLabel.setBackground(Color.green);
                        statusLabel.setText(" Ready ");
                        runButton.setEnabled(true);
                        repaint();
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Get data and send to report.
     */
    private void runReport() {
        // first query: results for sub type "0"
        final ResultCollection results = new ResultCollection();
        // Both queries use the selected test, the date range and null result and comment filters.
        // They differ only in the boolean passed with sub type "0" and in the sort order set for
        // the second load.
        results.setQueryTestCodeEqualsValue(testPanel.getSelectedTestID());
        results.setQueryTestSubTypeEqualsValue("0", true);
        results.setQueryStartDate(datePanel.getStartDate());
        results.setQueryEndDate(datePanel.getFinishDate());
        results.setQueryResultEqualsValue(null);
        results.setQueryCommentCodeEqualsValue(null);
        results.loadFromPersistentStore();

        // second query, appended to the first results
        results.setAutoClearData(false);
        // The first query's filters are cleared before the same filters are set again.
        // setAutoClearData(false) above keeps the rows already loaded.
        results.resetSelectionFilter();
        results.setQueryTestCodeEqualsValue(testPanel.getSelectedTestID());
        results.setQueryTestSubTypeEqualsValue("0", false);
        results.setQueryStartDate(datePanel.getStartDate());
        results.setQueryEndDate(datePanel.getFinishDate());
        results.setQueryResultEqualsValue(null);
        results.setQueryCommentCodeEqualsValue(null);
        // The sort by sample ID, then sub type, is set only before the second load.
        results.setSortOrder(new int[]{Result.SAMPLE_ID, Result.SUB_TYPE,});
        results.loadFromPersistentStore();

        // With no rows, no files are written and Show stays disabled.
        if (results.getRowCount() > 0) {
            processData(results);
            this.showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }

    /**
     * Build the report.
     *
     * @param data ResultCollection
     */
    private void processData(ResultCollection data) {

        // dt stamps the run time in the page header. df gives the yyyyMMdd date used in both file
        // names and in the standard and control data lines.
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        // For test code ABC and user U, this gives Microtitre_ABC_U_yyyyMMdd.pdf in the chosen
        // directory. A second run for the same test and user on the same day builds the same name.
        String pdfFileName = fileNamePanel.getSelectedDirectory()
                + System.getProperty("file.separator")
                + "Microtitre" + "_" + testPanel.getSelectedTest().getTestCode()
                + "_" + Common.getDBMSUser() + "_" + df.format(Common.today()) + ".pdf";

        // The data file name has no extension here. The trace below logs it with .txt, and the
        // viewer later receives it from instrumentFile.getFullName.
        String instrumentFileName = (fileNamePanel.getSelectedDirectory()
                + System.getProperty("file.separator")
                + "Microtitre" + "_" + testPanel.getSelectedTest().getTestCode()
                + "_" + "Data" + "_" + Common.getDBMSUser() + "_" + df.format(Common.today()));

        instrumentFile = new TextFileLogger(instrumentFileName);
        logger.trace("Instrument file to " + instrumentFileName + ".txt");
        try {
            logger.trace("opening instrument data file...");
            // If the data file cannot be opened, the error is logged and the run stops before the
            // PDF is created.
            instrumentFile.open(true);
        } catch (IOException ioee) {
            logger.error(ioee);
            return;
        }
        logger.trace("creating QualityValues object...");
        QualityValues qualVals = new QualityValues();
        logger.trace("selecting QC & Stds for test...");
        // A missing quality record is reported to the user but does not stop the run. The standard
        // and control cells are then built from whatever values qualVals holds.
        boolean ok = qualVals.select(testPanel.getSelectedTestID());
        if (!ok) {
            logger.warn(":processData: no Quals & Stds for " + testPanel.getSelectedTest());
            Common.showMessage("No Database Record",
                    ("No Quals & Stds record for "
                            + testPanel.getSelectedTest().getTestCode() + " found."));
        }
        Document document = new Document(PageSize.A3.rotate()); // A3 landscape
        // events becomes the writer's page event handler below, and it is given the two header
        // lines before document.open.
        ElizaA3Template events = new ElizaA3Template();

        try {
            logger.debug("Microtitre file to " + pdfFileName);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));

            // set up page metadata and header/footer info
            document.addTitle(events.getSiteName());
            document.addSubject("Microtitre Report");
            document.addKeywords("Microtitre WORKLIST");
            document.addCreator("Alex Morgan");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");

            // The first header line gives test code, description and run time. The second gives
            // the logged-date range.
            String[] headers = {"Worklist Report for " + testPanel.getSelectedTest().getTestCode() + " - "
                    + testPanel.getSelectedTestDescription() + " Run On " + dt.format(Common.today()),
                    "For samples logged between " + datePanel.getStartDate()
                    + " and " + datePanel.getFinishDate()};

            events.setHeaders(headers);
            writer.setPageEvent(events);

            // create document
            document.open();
            // plateCounter numbers plates from 1, and rowCounter counts results for the final
            // trace. cellCounter counts wells used on the current plate and starts at 12 because
            // addStandards fills the first row of plate 1.
            int plateCounter = 1;
            int rowCounter = 0;
            int cellCounter = 12;
            String spacer = "\n";
            String spacer2 = "\n";
            // The two control cells are built once and added to every plate. Their text is the
            // control value between newlines.
            Cell contA = new Cell(new Phrase(spacer + qualVals.getControl_AWithPrefix() + spacer2,
                    FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            Cell contB = new Cell(new Phrase(spacer + qualVals.getControl_BWithPrefix() + spacer2,
                    FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));

            // The data lines for the controls use the same four quoted fields as writeLine: the
            // control value, the selected test ID, the sub type and today's date. A null control
            // gives an empty first field.
            String contAQ = qualVals.getControl_AWithPrefix();
            if (contAQ == null) {
                contAQ = "";
            }
            String lineAQ = ("\"" + contAQ + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");

            String contBQ = qualVals.getControl_BWithPrefix();
            if (contBQ == null) {
                contBQ = "";
            }
            String lineBQ = ("\"" + contBQ + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");

            // Plate 1 gets its title and column-number rows from getTable, then the twelve
            // standards as its first row of wells. Later plates are not given standards.
            Table dataTab = getTable(plateCounter);
            addStandards(dataTab, qualVals);

            // Each result adds one well cell and one data line in the same order. Line order in
            // the data file therefore follows well order in the PDF: standards, samples, padding,
            // then controls.
            for (int i = 0; i < data.getRowCount(); i++) {
                String famName = "";
                Result currentRow = data.getRow(i);
                // get the patient it belongs to
                Patient pat = Patient.selectByID(currentRow.getPatientID());
                if (pat != null) {
                    // The newline counts toward the 12-character limit, so at most 11 letters of
                    // the name show. A 15-letter name keeps its first 11.
                    famName = "\n" + pat.getFamilyName();
                    if (famName.length() > 12) {
                        famName = famName.substring(0, 12);
                    }
                }
                // Cell text is the sub type, sample ID, patient ID and optional name, each on its
                // own line.
                final String cellText = currentRow.getSubType().trim() + "\n"
                        + currentRow.getSampleID().trim() + "\n"
                        + currentRow.getPatientID().trim() + famName;

                dataTab.addCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
                writeLine(currentRow);

                // plate full - add the controls and start a new plate
                if (++cellCounter > 93) {
                    // Plate 1 starts at 12, so the 82nd sample raises the counter to 94 and the
                    // plate is full. That gives 12 standards, 82 samples and 2 controls, 96 wells
                    // in an 8 by 12 grid. Later plates restart at 0 and take 94 samples.
                    cellCounter = 0;
                    dataTab.addCell(contA);
                    instrumentFile.receiveLine(lineAQ);
                    dataTab.addCell(contB);
                    instrumentFile.receiveLine(lineBQ);

                    // Each full plate is written as a spacer paragraph, the table and the sign-off
                    // footer. A new page then begins for the next plate.
                    Paragraph para = new Paragraph();
                    para.add(new Paragraph(""));
                    document.add(para);
                    document.add(dataTab);
                    document.add(addFooter());
                    document.newPage();
                    plateCounter++;
                    // cellCounter is already back to 0, and the new table's title carries the
                    // incremented plate number.
                    dataTab = getTable(plateCounter);
                }
                rowCounter++;
            }
            // finished all records - pad the last plate, then add the controls
            for (int i = cellCounter; i < 94; i++) {
                // Padding runs from the current count up to 93, and each blank cell is paired with
                // an empty data line so the controls land in wells 95 and 96. With 30 samples on
                // plate 1 the counter is 42, which adds 52 blanks. If the last sample exactly
                // filled a plate, the counter is 0 and a page of 94 blank wells plus controls is
                // written.
                String cellText = spacer + spacer + spacer;
                dataTab.addCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
                instrumentFile.receiveLine("");
            }
            dataTab.addCell(contA);
            instrumentFile.receiveLine(lineAQ);
            dataTab.addCell(contB);
            instrumentFile.receiveLine(lineBQ);

            // The final plate is preceded by three empty paragraphs instead of the single one used
            // for full plates.
            Paragraph para = new Paragraph();
            para.add(new Paragraph(""));
            para.add(new Paragraph(""));
            para.add(new Paragraph(""));
            document.add(para);
            document.add(dataTab);
            document.add(addFooter());
            logger.trace("Sent " + rowCounter + " lines to document.");
        } catch (DocumentException de) {
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage()
                    + "\n"
                    + "If the error message indicates a disk full, re-run the report and "
                    + "save to a local drive.");
            return;
        }

        // Both files are closed before the viewer opens. setFileName is called first with the PDF
        // path, then with the data file's full name.
        document.close();
        instrumentFile.close();
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        fvd.setFileName(pdfFileName);
        fvd.setFileName(instrumentFile.getFullName());
        fvd.setVisible(true);
    }

    /**
     * Format a line for the Data file.
     *
     * @param row Result
     */
    private void writeLine(Result row) {
        // The line uses the same quoted four-field layout as the standard and control lines, but
        // its values come from the row: sample ID, the row's test code, its sub type and its work
        // date as yyyyMMdd.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        String text = ("\"" + row.getSampleID() + "\",\"" + row.getTestCode()
                + "\",\"" + row.getSubType()
                + "\",\"" + f.format(row.getWorkDate())
                + "\"");
        instrumentFile.receiveLine(text);
    }

    /**
     * Build the footer with reagent batch and sign-off fields.
     *
     * @return Paragraph
     */
    private Paragraph addFooter() {

        Paragraph p = new Paragraph();

        // The footer is indented 108 points, which is 1.5 inches at 72 points per inch. The empty
        // paragraphs separate the reagent batch line and the three sign-off lines.
        p.setIndentationLeft(108);

        p.add(new Paragraph(""));
        p.add(new Paragraph("Reagent Batch:"));
        p.add(new Paragraph(""));
        p.add(new Paragraph("Analyst:                       "));
        p.add(new Paragraph(""));
        p.add(new Paragraph("Accepted:                       "));
        p.add(new Paragraph(""));
        p.add(new Paragraph("Verified:                       "));
        return p;
    }

    /**
     * Add standards from a QualityValue to a Table.
     *
     * @param tab Table
     * @param qv QualityValues
     * @throws BadElementException
     */
    private void addStandards(Table tab, QualityValues qv) throws BadElementException {
        // Twelve blocks follow, standards 1 to 12 in order. Each adds one cell and one data line,
        // filling the first row of plate 1.
        DecimalFormat f = new DecimalFormat("######");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // spacer and spacer2 pad the cell text with blank space above and below. Standard 1 uses
        // both, and standards 2 to 12 use spacer only.
        String spacer = "              \n";
        String spacer2 = "\n              ";
        // field 1
        try {
            // A NullPointerException leads the catch to add a blank cell and an empty data line in
            // place of this standard. The row still reaches twelve wells and the data file keeps
            // one line per well.
            tab.addCell(new Phrase(spacer + qv.getStd_1WithPrefix() + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line1 = ("\"" + qv.getStd_1WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line1);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 2
        try {
            // The same pattern repeats for each standard. Only the getter changes, and only
            // standard 1 adds spacer2 after the value.
            tab.addCell(new Phrase(spacer + qv.getStd_2WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line2 = ("\"" + qv.getStd_2WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line2);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 3
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_3WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line3 = ("\"" + qv.getStd_3WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line3);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 4
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_4WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line4 = ("\"" + qv.getStd_4WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line4);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 5
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_5WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line5 = ("\"" + qv.getStd_5WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line5);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 6
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_6WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line6 = ("\"" + qv.getStd_6WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line6);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 7
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_7WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line7 = ("\"" + qv.getStd_7WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line7);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 8
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_8WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line8 = ("\"" + qv.getStd_8WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line8);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 9
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_9WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line9 = ("\"" + qv.getStd_9WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line9);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 10
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_10WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line10 = ("\"" + qv.getStd_10WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line10);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 11
        try {
            tab.addCell(new Phrase(spacer + qv.getStd_11WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line11 = ("\"" + qv.getStd_11WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line11);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
        // field 12
        try {
            // Standard 12 completes the first row, which is why processData starts its well count
            // at 12.
            tab.addCell(new Phrase(spacer + qv.getStd_12WithPrefix(), FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            String line12 = ("\"" + qv.getStd_12WithPrefix() + "\",\"" +
                    testPanel.getSelectedTestID() + "\",\"" + testPanel.getSelectedSubType() + "\",\"" + df.format(Common.today()) + "\"");
            instrumentFile.receiveLine(line12);
        } catch (NullPointerException npe) {
            tab.addCell(new Phrase(spacer + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL)));
            instrumentFile.receiveLine("");
        }
    }

    /**
     * Create a new plate table with its heading and column numbers.
     *
     * @param plateNum int
     * @return Table
     */
    private Table getTable(int plateNum) throws BadElementException, DocumentException {
        // One table column is used per plate column. setAutoFillEmptyCells fills any gaps with
        // empty cells.
        Table dataTab = new Table(12, 8); // 12 columns, 8 rows
        dataTab.setAutoFillEmptyCells(true);
        // paperSize is dereferenced here, so initialise must have run. A4 gets the full page width
        // and any other size gets 85 percent.
        if (paperSize.equalsIgnoreCase("A4")) {
            dataTab.setWidth(100); // percent of page
            dataTab.setPadding(0);
            dataTab.setSpacing(0);
        } else {
            dataTab.setWidth(85); // percent of page
            dataTab.setPadding(2);
            dataTab.setSpacing(0);
        }
        // After the branch, padding is set to 2 and spacing to 0, so both paper sizes end with
        // padding 2.
        dataTab.setPadding(2);
        dataTab.setSpacing(0);

        // The title row is one bold PLATE n cell spanning all twelve columns, on a grey (192, 192,
        // 192) background with no border.
        Cell cell = new Cell(new Phrase("PLATE " + plateNum, FontFactory.getFont(FontFactory.HELVETICA, 12, Font.
                BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(25f);
        cell.setColspan(12);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new java.awt.Color(192, 192, 192));
        dataTab.addCell(cell);
        dataTab.setAlignment(Table.ALIGN_CENTER);

        // add column headings
        for (int i = 0; i < 12; i++) {
            // Column numbers 1 to 12 form the second row above the wells.
            String s = "" + (i + 1);
            dataTab.addCell(new Cell(new Phrase(s, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
        }
        // endHeaders marks the title and column-number rows as the table's header rows. The centre
        // alignment set above is replaced by left for the returned table.
        dataTab.endHeaders();
        dataTab.setAlignment(Table.ALIGN_LEFT);
        return dataTab;
    }

    /**
     * Clean up on cancel.
     *
     * @param actionEvent ActionEvent
     */
    public void cancelButton_actionPerformed(ActionEvent actionEvent) {
        // Cancel, relabelled Close once a run starts, closes the data file and runs the parent
        // cleanup.
        cleanup();
    }

    /**
     * Clean up when the window is closing.
     *
     * @param windowEvent WindowEvent
     */
    public void this_windowClosing(WindowEvent windowEvent) {
        // Closing the window uses the same cleanup as Cancel.
        cleanup();
    }

    /**
     * Not used.
     *
     * @param actionEvent ActionEvent
     */
    public void showDataButton_actionPerformed(ActionEvent actionEvent) {
    }

}
