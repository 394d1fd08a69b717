/*
 * Swing window that takes a date-of-birth range and an output directory, finds groups of source
 * rows sharing family name, mother's given name and day of birth, and writes them to a PDF
 * listing. Run checks the fields with checkFields, then starts a background thread for runReport.
 * runReport builds a temporary table of the repeated keys in SQL and loads it into the shared
 * DataStore. processData then looks up candidate patients and their samples for each key and lays
 * them out in the iText table prepared by initialiseDataTable, formatting each value through
 * getCell. Show opens the loaded keys in a table viewer, and initialise must follow the
 * constructor to set defaults and display the window.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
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
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.labelledDateField;

/**
 * Report listing possible duplicate patients, grouped by family name,
 * mother's given name and date of birth, within a date of birth range.
 */
public class DuplicatePatientReport extends MemoryWindow {

    private static Logger logger = Logger.getLogger(DuplicatePatientReport.class.getName());
    /**
     * Shared between runReport, which fills it with one row per repeated key, processData, which
     * reads those keys, and the Show handler, which displays them.
     */
    private DataStore data = new DataStore();
    /**
     * Null until initialiseDataTable runs; each processData call builds a new table, so rows from
     * an earlier run are not carried over.
     */
    private Table dataTable = null;
    private JPanel buttonPanel;
    private JPanel dateRangePanel;
    private labelledDateField endDateField;
    private FileSelectorField fileSelectorField1;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private labelledDateField startDateField;

    /**
     * Creates new form
     */
    public DuplicatePatientReport() {
        // Only creates and lays out the widgets; date verifiers, the default directory and
        // visibility are set later in initialise.
        initComponents();
    }

//----------------------------------------------------------------------------------------------------------------------
    /**
     * Check all input field necessary for the report are set
     * 
     * @return 
     */
    private boolean checkFields() {
        // Checks stop at the first failure, show that field's own dialog text and return false, so
        // at most one message appears per click.
        if (!startDateField.verifySelf()) {
            Common.showMessage(this, startDateField.getDialogTitle(),startDateField.getDialogMessage());
            return false;
        }

        if (!endDateField.verifySelf()) {
            Common.showMessage(this, endDateField.getDialogTitle(), endDateField.getDialogMessage());
            return false;
        }

        // The order check comes only after both fields pass their own checks; after() is strict,
        // so equal dates pass and give a one-day range.
        if (startDateField.getDate().after(endDateField.getDate())) {
            Common.showMessage(this, "Incorrect Date Order", "Your 'FROM' date is after your 'TO' date.");

            return false;
        }

        return true;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() { //GEN-BEGIN:initComponents
        dateRangePanel = new JPanel();
        startDateField = new labelledDateField();
        endDateField = new labelledDateField();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        fileSelectorField1 = new FileSelectorField();

        setTitle("Search for Duplicate Patients");

        // Closing from the window frame goes through formWindowClosing, which runs the same
        // cleanup as the Quit button.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        dateRangePanel.setBorder(BorderFactory.createEtchedBorder());
        startDateField.setLabel("From Date");
        startDateField.setMandatoryDataEntry(true);

        endDateField.setLabel("To Date");
        endDateField.setMandatoryDataEntry(true);

        GroupLayout dateRangePanelLayout = new GroupLayout(dateRangePanel);
        dateRangePanel.setLayout(dateRangePanelLayout);
        // The start field sits 39 pixels in, a stretchable gap pushes the end field to the right,
        // and 84 pixels are left after it.
        dateRangePanelLayout.setHorizontalGroup(dateRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, dateRangePanelLayout.createSequentialGroup().addGap(39, 39, 39).addComponent(startDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(endDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(84, 84, 84)));
        // Both date fields share one top-aligned row, and the flexible gap above them keeps that
        // row against the bottom of the panel.
        dateRangePanelLayout.setVerticalGroup(dateRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, dateRangePanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(dateRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(startDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(endDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));

        // Clicking Quit does not move keyboard focus onto it.
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);

        fileSelectorField1.setLabel("Output to file with name");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The date panel, file selector and button panel are stacked full width; the button
        // panel's preferred width is 651 pixels.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(dateRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(20, 20, 20)).addGroup(layout.createSequentialGroup().addComponent(fileSelectorField1, 0, 0, Short.MAX_VALUE).addContainerGap()).addGroup(layout.createSequentialGroup().addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fileSelectorField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Sizes the window to the preferred sizes of the layout just set up.
        pack();
    } //GEN-END:initComponents

    /**
     * Setup table for reporting
     * 
     * @throws com.lowagie.text.BadElementException
     * @throws com.lowagie.text.DocumentException
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        // The range header repeats the two entered dates in day, short month and year form.
        String header2 = "For Patients with D.O.B. Between " + dt1.format(startDateField.getDate()) + " and " + dt1.format(endDateField.getDate());
        String[] columnLabels = { "Code","Family Name","Giv. Name","MLT","Mother", "Birth Date","Sex","Born"};

        // One column per label; the eight relative widths add up to 98 and are used as
        // proportions, while setWidth(100) makes the table span the full text width.
        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100);
        dataTable.setPadding(3);
        dataTable.setSpacing(0);
        dataTable.setWidths(new int[] { 10, 18, 18, 6, 18, 15, 5, 8});

        // Grey, borderless title cell spanning all eight columns, so it forms a row of its own
        // above the labels.
        Cell cell = new Cell(new Phrase(header2,FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(25);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        dataTable.setAlignment(Element.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i],FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }

        // The rows added so far, the range title and the label row, become the table header that
        // iText repeats on each page the table runs onto.
        dataTable.endHeaders();
        dataTable.setAlignment(Element.ALIGN_LEFT);
        // Keeps each cell whole on one page instead of letting it split across a page break.
        dataTable.setCellsFitPage(true);
    }

    /**
     * Write report out to file
     */
    private void processData() {
        // Set inside the try once the name is known; it is read after the try to open the viewer.
        String pdfFileName = "";
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy HH:mm");

        // step 1: creation of a document-object
        Document document = new Document(PageSize.A4);
        PageA4Template events = new PageA4Template();

        try {
            // Name is the chosen directory, then DuplicatePatients, the upper-cased database user
            // and today as yyyyMMdd; user "lab" gives DuplicatePatients_LAB_ followed by the day,
            // so a second run on the same day writes to the same file.
            String outputFileBase = fileSelectorField1.getSelectedDirectory() + System.
                    getProperty("file.separator") + "DuplicatePatients" + "_"
                            + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today());
            pdfFileName = outputFileBase + ".pdf";

            // step 2: we create a writer that listens to the document
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(
                        pdfFileName));

            // Metadata and the page event are set before document.open(), because iText takes
            // document information at open time and the first page needs the header event.
            document.addTitle(events.getSiteName());
            document.addSubject("Duplicate Patients Report");
            document.addKeywords("NNS DUPLICATE PATIENTS");
            document.addCreator("Alex Example");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");

            String header1 = "Duplicate Database Patients Listing run at "
                    + dt.format(Common.today());
            // The page template receives a single header line stamped with the run time.
            events.setHeaders(new String[] { header1 });
            writer.setPageEvent(events);

            // step 3: we open the document
            document.open();
            // Built after open because the header text reads the current date fields.
            initialiseDataTable();
            Timestamp DOB;
            String familyName;
            String motherGivenName;
            int rowCounter = 0;

            // Each row of data is one repeated key, in the order runReport sorted them.
            for (int i = 0; i < data.getRowCount(); i++) {

                // Pick up family name, mother's given name and d.o.b. from source data
                familyName = (String) data.getValueAt(i, "fam_name");
                motherGivenName = (String) data.getValueAt(i,
                        "mother_giv_name");
                DOB = (Timestamp) data.getValueAt(i, "d_o_b");

                // Names are trimmed before the lookup so stray padding in stored values does not
                // become part of the search.
                if (familyName != null) {
                    familyName = familyName.trim();
                }

                if (motherGivenName != null) {
                    motherGivenName = motherGivenName.trim();
                }

                // Search for possible duplicates
                ArrayList<Patient> duplicates = Patient.selectPossibleDuplicates(familyName, motherGivenName, DOB);
                // Each candidate patient gives one eight-cell row followed by one full-width line
                // per sample.
                Iterator<Patient> list = duplicates.iterator();

                while (list.hasNext()) {

                    // Add a row for each possible duplicate found
                    Patient p = list.next();
                    // Cells must be added in the same order as columnLabels, because Table fills
                    // the columns left to right; getMultipleCode fills the MLT column.
                    dataTable.addCell(getCell(p.getPatientID(),Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(p.getFamilyName(),Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(p.getGivenNames(),Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(p.getMultipleCode(),Element.ALIGN_RIGHT));
                    dataTable.addCell(getCell(p.getMotherGivenNames(),Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(p.getDateOfBirth(),Element.ALIGN_RIGHT));
                    dataTable.addCell(getCell(p.getSex(),Element.ALIGN_CENTER));
                    dataTable.addCell(getCell(p.getBirthplace(),Element.ALIGN_LEFT));

                    // Pick up samples for possible duplicates
                    ArrayList<Sample> samples = Sample.selectByPatientID(p
                            .getPatientID());

                    // A null sample list adds no sample lines, and the patient row still stands.
                    if (samples != null) {
                        Iterator<Sample> sampleList = samples.iterator();

                        // Loop through, finding sample collection time and location
                        while (sampleList.hasNext()) {
                            Sample currentSample = sampleList.next();
                            Hospital collectionHospital = Hospital
                                    .selectByID(currentSample.getLocationID());

                            // Twelve spaces hold the place of a missing collection time so the
                            // fields after it stay in position.
                            String collected = "            ";

                            if (currentSample.getCollectionTimestamp() != null) {
                                collected = df2.format(currentSample
                                        .getCollectionTimestamp());
                            }

                            String hospitalName = collectionHospital.getHospitalName().trim();

                            // Long hospital names are cut to their first 40 characters; a
                            // 55-character name keeps characters 0 to 39.
                            if (hospitalName.length() > 40) {
                                hospitalName = hospitalName.substring(0, 40);
                            }

                            String sampleInfo = "  Sample ID: " + currentSample.getSampleID() + "   " + "Collected: " + collected + "   " + "At: " + hospitalName;

                            // Add actual line with sample data
                            Cell cell = new Cell(new Phrase(sampleInfo,FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
                            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            cell.setLeading(10);
                            // Spanning every column puts the sample line on its own row directly
                            // under its patient.
                            cell.setColspan(dataTable.getColumns());
                            cell.setBorder(Rectangle.NO_BORDER);
                            dataTable.addCell(cell);
                        }
                    }
                    // Counts patient rows across all groups; sample lines and spacer rows are not
                    // included.
                    rowCounter++;
                }

                // Insert a blank row to separate possible duplicate groups
                Cell cell = new Cell(new Phrase("",FontFactory.getFont("Helvetica", 10, Font.BOLD)));
                // The grey spacer follows every key, including keys for which the lookup found no
                // patients.
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                cell.setLeading(10);
                cell.setColspan(dataTable.getColumns());
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(new Color(192, 192, 192));
                dataTable.addCell(cell);
            }

            logger.debug("Sent " + rowCounter + " lines to document.");
            // The whole table is built in memory and added to the document in a single step at the
            // end.
            document.add(dataTable);

        } catch (DocumentException de) {
            // Only logged; control then goes on to close the document and open the viewer.
            logger.error(de);
        } catch (IOException ioe) {
            // An I/O failure, such as the file not being creatable, shows the message and returns
            // before the document is closed and before any viewer appears.
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report " + "- system message is \n " + ioe.getMessage() + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");

            return;
        }

        // step 5: close the document
        document.close();

        // Opens the viewer on the written PDF; this code runs on the worker thread that called
        // runReport.
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        fvd.setFileName(pdfFileName);
        fvd.setVisible(true);
    }

//----------------------------------------------------------------------------------------------------------------------
    /**
     * Format cells for data according to its type
     * 
     * @param data cell object
     * @param alignment
     * @return 
     * @throws com.lowagie.text.BadElementException 
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        // Chooses the text by runtime type: a String is trimmed, Integer 7 gives "7", Double 2.5
        // gives "2.5", a java.sql.Date gives day-month-year, a Timestamp adds hours and minutes,
        // and null gives an empty cell.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat df3 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        String cellText = "";

        if (data != null) {
            if (data instanceof String) {
                cellText = data.toString().trim();
            } else if (data instanceof Integer) {
                cellText += ((Integer) data).intValue();
            } else if (data instanceof Double) {
                cellText += ((Double) data).doubleValue();
            } else if (data instanceof Date) {
                cellText = df.format(data);
            } else if (data instanceof Timestamp) {
                cellText = df3.format(data);
            } else {
                cellText = data.toString().trim();
            }
        }

        // Data cells use 8-point Helvetica, smaller than the 10-point header cells.
        Cell c = new Cell(new Phrase(cellText,FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Check all mandatory fields are set, then run report
     */
    private void runButtonActionPerformed(ActionEvent evt) { // GEN-FIRST:event_runButtonActionPerformed

        // Check the fields first
        boolean ok = checkFields();

        if (ok) {
            // The original colour is kept in a final local so the inner Runnable can restore it
            // later.
            final java.awt.Color bg = runButton.getBackground();
            // The Running... state is set on the event thread before the worker starts, so it
            // shows at once.
            runButton.setText("Running...");
            runButton.setBackground(java.awt.Color.RED);
            runButton.setForeground(java.awt.Color.WHITE);

            // Start searching
            Thread worker = new Thread() {

                // Queries and PDF writing run off the event thread, so the window stays responsive
                // while the report is produced.
                public void run() {
                    runReport();
                    // The button is reset on the event thread after runReport returns, including
                    // its early returns for table failure or no data.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            runButton.setBackground(bg);
                            runButton.setForeground(java.awt.Color.BLACK);
                            runButton.setText("Run");
                            repaint();
                        }
                    });
                }
            };
            worker.start();
        }
    } // GEN-LAST:event_runButtonActionPerformed

    /**
     * Run the SQL query in background
     */
    private void runReport() {
        // All statements in this run go through the connection returned by Common.getConnection().
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        // The fixed name means every run replaces the same temporary table.
        String tempTableName = "dupelist";
         
        // Get list of duplicated name/date combinations
        String sql = "select fam_name," +
                "date_trunc('day', d_o_b) as d_o_b " +
                ",mother_giv_name\n"
                + " from source\n"
                + " where d_o_b BETWEEN"
                + Common.getSQLDate(startDateField.getDate())
                + " and "
                + Common.getSQLDate(endDateField.getDate())
                + " group by fam_name,date_trunc('day', d_o_b),mother_giv_name\n"
                + " having count(*) >=2\n";

        
        // From here sql holds the statement built from the grouping select and the table name; the
        // grouping turns, for example, two Smith rows with the same mother's name born at 09:00
        // and 17:30 on one day into a single key, because d_o_b is truncated to the day.
        sql = Common.createTempTableForQuery(sql, tempTableName);

        boolean ok = false;
        logger.debug("drop table IF EXISTS "+tempTableName);
        // Any table left by an earlier run is dropped before the create statement runs again.
        ok = Common.executeSQL("drop table IF EXISTS "+tempTableName);

        logger.debug(sql);
        // Ensure table is created, retrying a few times
        boolean tableCreationSuccess = false;

        // The temp table counts as created only when the create statement and a count query
        // against it both succeed. Three attempts are made, with a commit between failed ones.
        for (int retries = 0; retries < 3; retries++) {
            boolean okk = false;
            okk = Common.executeSQL(sql);

            // The count query runs only if the create statement succeeded, because &&
            // short-circuits.
            okk = okk && query.executeQuery("select count(*) from "+tempTableName);

            if (okk) {
                tableCreationSuccess = true;
                break;
            } else {
                try {
                    // A failed attempt is committed before the next try; a failing commit is only
                    // logged.
                    Common.getConnection().commit();
                } catch (SQLException sex) {
                    logger.warn(sex);
                }
            }
        }

        // Without the table there is nothing to read, so the run stops here; the worker still
        // resets the button.
        if (!tableCreationSuccess) {
            Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");

            return;
        }

        // Now use table to pick up duplicate date and name combinations in original table
        String firstQuery = "select * from "+tempTableName+"\n"
                + " order by fam_name,d_o_b,mother_giv_name\n";
        logger.debug(firstQuery);
        // Sorting by family name, day of birth and mother's name sets the order of the groups in
        // the PDF.
        query.executeQuery(firstQuery);
        // addDataSet replaces the rows of an earlier run, so a second run shows only its own.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // With no keys no PDF is written, and the Show button keeps whatever state it already had.
        if (data.getRowCount() > 0) {
            processData();
            // Show becomes usable only after a run has loaded at least one key.
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage(this, "No Data",
                    "Query returned no data for specified parameters.");
        }

    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The viewer receives the same DataStore, so it lists the repeated keys, not the patient
        // rows from the PDF.
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        // Placed 50 pixels right of and below this window.
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);

    }

    /**
     * Ensure nothing left obviously running if user tries to close window directly
     */
    private void formWindowClosing(WindowEvent evt) { // GEN-FIRST:event_formWindowClosing
        cleanup();
    } // GEN-LAST:event_formWindowClosing

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // A second argument names the logging configuration; with no arguments a built-in
        // configuration is loaded, and with exactly one argument logging uses the default path and
        // no configuration is built.
        if (args.length >= 2) {
            PropertyConfigurator.configure(args[1]);
        } else {
            PropertyConfigurator.configure("/home/user/log4j.properties");
        }

        if (args.length == 0) {
            Common.build("/home/user/testLabdbms.conf");
        }

        DuplicatePatientReport form = new DuplicatePatientReport();
        // Must be called after construction, since it sets the verifiers and the default directory
        // and makes the window visible.
        form.initialise();
    }

    /**
     * Sets up variables and begins
     */
    public void initialise() {
        // Set up configuration and build
        super.initialise();
        // The output directory starts at the configured report directory.
        fileSelectorField1.setDefaultDirectory(Common.getReportDirectory());
        startDateField.setVerifier();
        endDateField.setVerifier();
        // Disabled until a run loads data to show.
        showDataButton.setEnabled(false);
        setVisible(true);
    }
}
