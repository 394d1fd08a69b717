/*
 * Provides a Swing window that queries samples within a chosen sample-id range, optionally
 * restricted to one hospital, and writes the results as a PDF confirmation report and a CSV file.
 * The Run button starts a worker thread that builds and executes the SQL, loads the rows into the
 * shared DataStore, and then, if any rows came back, writes the PDF and the CSV and passes each
 * file name that was produced to a file viewer. The PDF gives each hospital an address page
 * followed by its own table, which relies on the query ordering rows by birthplace. The same
 * DataStore later feeds the Show button's table viewer, which is enabled only after a non-empty
 * run.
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
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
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
import java.sql.Date;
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
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

/**
 * A simple report class to generate reports for confirmation sent to hospitals.
 */

public class ConfirmationReportBySampleRange extends MemoryWindow {

    /**
     * Shared by all instances and used to record I/O and document errors raised while the report
     * files are written.
     */
    private static Logger logger =
        Logger.getLogger(ConfirmationReportBySampleRange.class.getName());

    /**
     * Nine headings in the same order as the nine columns of the select in runReport. The PDF
     * table header, the CSV header line and the nine width entries in getTable all rely on that
     * order and count.
     */
    private String[] columnLabels = { "Family Name", // fam_name
                                      "Mother Names", // mother_giv_name
                                      "MLT",
                                      "D.O.B.", // d_o_b
                                      "Sex",
                                      "Hospital",
                                      "Collected",
                                      "Sample",
                                      "Rpt Rqd"
    };


    // Local data
    private DataStore data = new DataStore();

    /**
     * Swing components that jbInit arranges into the window. They are package-visible, so other
     * code in the package can reach them.
     */
    JPanel buttonPanel = new JPanel();
    JPanel parameterPanel = new JPanel();
    JButton runButton = new JButton();
    JButton cancelButton = new JButton();

    /**
     * Supplies the start and finish sample ids used in the SQL and in the report titles. The
     * hospital panel supplies either one hospital or the "* ALL *" marker.
     */
    SampleRangePanel samplePanel = new SampleRangePanel();
    HospitalSelectionPanel hospitalSet = new HospitalSelectionPanel();
    GridLayout gridLayout1 = new GridLayout();
    private FileSelectionPanel fileNamePanel = new FileSelectionPanel();
    private JPanel jPanel1 = new JPanel();
    private JButton showDataButton = new JButton();
    private Component component1 = Box.createHorizontalStrut(8);
    private BorderLayout borderLayout1 = new BorderLayout();
    private JLabel statusLabel = new JLabel();

    /**
     * Renders java.sql.Date cells in getCell as day, abbreviated month name and four-digit year.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");


    /**
     * Any failure while building the form is printed and swallowed, so the window can still be
     * constructed with a partly built layout.
     */
    public ConfirmationReportBySampleRange() {
        try {
            jbInit();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * With no arguments, logging and database settings come from files in the user's home
     * directory. With arguments, only the first one is used, as the path of the configuration
     * file, and log4j is not configured here.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/log4j.properties");
            Common.build(home + "/testdbms.conf");
        }
        if (args.length > 0) {
            Common.build(args[0]);
        }
        ConfirmationReportBySampleRange cr = new ConfirmationReportBySampleRange();
        cr.initialise();
        cr.setVisible(true);

        // Set parameters if required.
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            // Set to whom they are at least and connect if OK.
            dbConnection userData = new dbConnection(cr.getRootPane(), false);
            // Copies the user name and password from the connection dialog into Common. When no
            // connection results, the program reports this and exits with status -1.
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            if (Common.getConnection() == null) {
                Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
                System.exit(-1);
            }
            else {
                cr.setTitle(cr.getTitle() + " - " + Common.getCurrentDBMS() + " on " + Common.getCurrentHost() + " as " + Common.getDBMSUser());
            }
            userData = null;
        }
    }

    /**
     * Lays out a three-row, one-column grid holding the sample range, hospital and directory
     * panels, above a button bar with the status label at its west edge. Every button and the
     * window close event are routed to the handler methods below.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.setSize(540, 240);
        parameterPanel.setLayout(gridLayout1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(borderLayout1);
        parameterPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setText("Run");
        runButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                runButton_actionPerformed(actionEvent);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                cancelButton_actionPerformed(actionEvent);
            }
        });
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent windowEvent) {
                this_windowClosing(windowEvent);
            }
        });
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        this.setTitle("Confirmation Report By Sample Range");
        showDataButton.setEnabled(false);
        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                showDataButton_actionPerformed(actionEvent);
            }
        });
        statusLabel.setBackground(Color.green);
        statusLabel.setForeground(Color.white);
        statusLabel.setOpaque(true);
        statusLabel.setText(" Ready ");
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(runButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(component1, null);
        jPanel1.add(showDataButton, null);
        this.getContentPane().add(parameterPanel, BorderLayout.CENTER);
        parameterPanel.add(samplePanel, null);
        parameterPanel.add(hospitalSet, null);
        parameterPanel.add(fileNamePanel, null);
        buttonPanel.add(statusLabel, BorderLayout.WEST);
    }

    /**
     * Marks the status as busy and relabels Cancel as Close, then runs the report on a separate
     * thread so the event thread is not blocked by the query. The final status reset is posted
     * back to the event thread with invokeLater, and it runs after runReport returns, whether or
     * not rows were found.
     */
    public void runButton_actionPerformed(ActionEvent actionEvent) {
        statusLabel.setBackground(Color.red);
        statusLabel.setText(" Busy... ");
        cancelButton.setText("Close");
        Thread worker = new Thread() {
            @Override
            public void run() {
                runReport();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        statusLabel.setBackground(Color.green);
                        statusLabel.setText(" Ready ");
                        repaint();
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Builds the query text, runs it through SQLWrapper and loads the result into the DataStore.
     * With no rows it shows a message, and no files are written.
     */
    private void runReport() {
        // Get date to use as basis
        java.sql.Date cutoff = new java.sql.Date(System.currentTimeMillis() - Common.getDateDifference(365));
        // Starts as the birthplace clause. It is replaced by an empty string when the "* ALL *"
        // marker is selected, so the query then covers every hospital.
        String hospitalFilter = " and source.birthplace =";
        if (hospitalSet.getSelectedHospital().equals("* ALL *")) {
            hospitalFilter = "";
        }
        else {
            // A hospital such as O'Neill is trimmed and written as 'O''Neill' followed by a
            // newline, so it becomes one SQL string literal.
            hospitalFilter += " '" + hospitalSet.getSelectedHospital().trim().replace("'", "''") + "'\n";
        }
        // Single quotes are doubled so user input cannot break out of the SQL literals
        String sql = "select\n" +
                     " source.fam_name,\n" +
                     " source.mother_giv_name,\n" +
                     " source.mult_code,\n" +
                     " source.d_o_b,\n" +
                     " source.sex,\n" +
                     " source.birthplace,\n" +
                     " sample.collected,\n" +
                     " sample.sample_id,\n" +
                     " source.resample\n" +
                     " from sample,source\n" +
                     " where sample.sample_id >= '" + String.valueOf(samplePanel.getStartSample()).replace("'", "''") + "'\n" +
                     " and sample.sample_id <= " + "'" + String.valueOf(samplePanel.getFinishSample()).replace("'", "''") + "'" + "\n" +
                     hospitalFilter +
                     " and source.d_o_b > " + Common.getSQLDate(cutoff) + "\n" +
                     " and source.patient_id = sample.source_id\n" +
                     " order by birthplace, d_o_b, fam_name\n";

        // The generated SQL is echoed to standard output before it runs. The ordering by
        // birthplace keeps each hospital's rows contiguous, which the page grouping in
        // processPDFData requires.
        System.out.println(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // Column classes and labels are copied from the query result. getCell finds columns by
        // these names, so the select column names must stay as they are.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // Only a non-empty result produces files and enables the Show button.
        if (data.getRowCount() > 0) {
            processData();
            showDataButton.setEnabled(true);
        }
        else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }

    /**
      * Generate a comma separated values representation of the data - render as a file titled
      * ConfirmationReportBySample_USER_yyyymmdd.csv.
      *
      * @return the String representation of the file name saved to.
      */
    private String processCSVData() {
        // The date stamp goes into the file name, and the longer timestamp goes into the first
        // header line.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        // Builds the selected directory plus the user name in upper case and today's date, with no
        // extension here. The "csv" extension is passed separately to TextFileLogger.
        String fileName = fileNamePanel.getSelectedDirectory() +
                          System.getProperty("file.separator") +
                          "ConfirmationReportBySample" + "_" +
                          Common.getDBMSUser().toUpperCase() +
                          "_" +
                          df.format(Common.today());

        // The three header lines are written before any data rows: a run description, the sample
        // range, and the column labels. Every label is followed by a comma, including the last
        // one.
        String header = "Received Samples Confirmation Report By Sample Range (run by " + Common.getDBMSUser() +
                        " on " + timeStamp.format(Common.today()) + ")";
        String header2 = "Sample Range From " + samplePanel.getStartSample() + " To " + samplePanel.getFinishSample();
        String header3 = "";
        for (int i = 0; i < columnLabels.length; i++) {
            header3 += columnLabels[i] + ",";
        }
        // The logger is opened, receives each header line and row as one line, and is then closed.
        // Quoted strings are suppressed on the DataStore before the rows are rendered.
        TextFileLogger dataLogger = new TextFileLogger(fileName, "csv");
        data.setQuotedStringsSuppressed(true);
        try {
            dataLogger.open();
            dataLogger.receive(header);
            dataLogger.receive(header2);
            dataLogger.receive(header3);
            // Writes one line per DataStore row, using the DataStore's own string form of that
            // row.
            for (int i = 0; i < data.getRowCount(); i++) {
                data.getRowAsString(i);
                dataLogger.receive(data.getRowAsString(i));
            }
            dataLogger.close();
            return dataLogger.getFullName();
        }
        catch (java.io.IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n" + " " +
                               ioe.getMessage() + "\n" +
                               "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
    }


    /**
      * Generate the PDF and then the CSV report and show them in a file viewer.
      */
    private void processData() {
        // Prepare initial file viewer - this will hold all our subsequent temporary files.
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        // Runs PDF first and then CSV. Each name is handed to the viewer only when its generator
        // returned a non-null file name, and the viewer is shown afterwards either way.
        fvd.initialise();
        String fileName = processPDFData();
        if (fileName != null) {
            fvd.setFileName(fileName);
        }
        fileName = processCSVData();
        if (fileName != null) {
            fvd.setFileName(fileName);
        }
        fvd.setVisible(true);
    }


    /**
     * Writes the PDF into the selected directory under the same name stem as the CSV, with ".pdf"
     * added. The file is opened through FileOutputStream, so a rerun by the same user on the same
     * day replaces the earlier PDF.
     */
    private String processPDFData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        String fileName = fileNamePanel.getSelectedDirectory() +
                          System.getProperty("file.separator") +
                          "ConfirmationReportBySample" + "_" +
                          Common.getDBMSUser().toUpperCase() +
                          "_" +
                          df.format(Common.today()) + ".pdf";
        Document document = new Document(PageSize.A4);

        // Get page header and footer in place
        PageA4Template events = new PageA4Template();

        try {
            // Title, subject, keywords, author and header metadata are set before document.open().
            // The page event is registered before opening too, so the template's header and footer
            // apply from the first page.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle(events.getSiteName());
            document.addSubject("Received Samples Confirmation Report");
            document.addKeywords("NNS CONFIRM");
            document.addCreator("Jane Doe");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            events.setHeaders(new String[] {"Confirmation Report"});
            writer.setPageEvent(events);
            document.open();

            Table dataTab = getTable();

            // rowCounter counts the rows written so far. While it is zero, the first row triggers
            // the first hospital's address page.
            int rowCounter = 0;
            String thisHospital; // Hospital of this row
            String lastHospital = ""; // Hospital of last row
            // Rows for hospitals A, A and B give: address A, new page, a table with two rows, new
            // page, address B, new page, and a table with one row, added after the loop.
            for (int i = 0; i < data.getRowCount(); i++) {
                // Column index 5 is birthplace, the sixth column of the select. The cast assumes
                // the column holds strings.
                thisHospital = (String) data.getValueAt(i, 5);
                // Hospital changes are detected with a case-insensitive comparison, so birthplaces
                // differing only in case stay in one table.
                if (rowCounter == 0) {
                    lastHospital = thisHospital;
                    document.add(getHospitalAddress(thisHospital));
                    document.newPage();
                } else if (!thisHospital.equalsIgnoreCase(lastHospital)) {
                    // New hospital: flush the previous table and start a fresh address page and table
                    document.add(dataTab);
                    document.newPage();
                    document.add(getHospitalAddress(thisHospital));
                    document.newPage();
                    dataTab = getTable();
                    lastHospital = thisHospital;
                }
                // The cells are added in the same order as columnLabels, so that each value falls
                // under its matching header.
                dataTab.addCell(getCell(i, "fam_name", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "mother_giv_name", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "mult_code", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "d_o_b", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "sex", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "birthplace", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "collected", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "sample_id", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "resample", Cell.ALIGN_CENTER));
                rowCounter++;
            }
            System.out.println("Sent " + rowCounter + " lines to document.");
            // The last hospital's table is never flushed inside the loop, so it is added here.
            document.add(dataTab);
        } catch (DocumentException de) {
            logger.error(de);
        } catch (java.io.IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n" + " " +
                               ioe.getMessage() + "\n" +
                               "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
        // Report complete so close 'er up
        document.close();
        // A DocumentException is only logged. Execution then reaches the close, and the file name
        // is still returned.
        return fileName;
    }

    /**
      * Build a cell based on the column and row specified, with an optional adjustment for alignment.
      * @param row - query row at which to fetch data
      * @param columnName - name of the column required (uses label - normally this is the same as the column name from the select statement).
      * @param alignment the horizontal alignment to use (Cell.ALIGN_LEFT etc).
      * @return the cell with the required data.
      */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
        // The result stays empty when no column name matches or the value is null. Otherwise it
        // holds the formatted or trimmed value.
        String cellText = "";
        // Column names are matched case-insensitively. The loop does not stop at a match, so with
        // duplicate names the last matching column wins.
        for (int i = 0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName)) {
                Object o = data.getValueAt(row, i);
                if (o != null) {
                    // Only java.sql.Date values go through the formatter. Any other type,
                    // including Timestamp, which is not a subclass of java.sql.Date, uses its
                    // trimmed toString().
                    if (o instanceof Date) {
                        cellText = formatter.format(o);
                    }
                    else {
                        cellText = o.toString().trim();
                    }
                }
            }
        }
        // Data cells use 8-point Helvetica. The caller's alignment applies only horizontally.
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL))); // Pass ctor the text and style
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
      * Different verrsion of above method that takes 2 columns and merges their output into the same cell.
      * @see getCell(int row, String columnName, int alignment)
      */
    private Cell getCell(int row, String columnName1, String columnName2, int alignment) throws BadElementException {
        // The first matching column gives the start of the text, and a null value there leaves it
        // empty.
        String cellText = "";
        for (int i = 0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName1)) {
                Object o = data.getValueAt(row, i);
                if (o == null) {
                    cellText = "";
                }
                else {
                    cellText = o.toString().trim();
                }
            }
        }
        // A second matching column is appended after a single space, so "Smith" and "Jr" become
        // "Smith Jr". A null second value adds nothing, so no stray space appears.
        for (int i = 0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName2)) {
                Object o = data.getValueAt(row, i);
                if (o == null) {
                    cellText += "";
                }
                else {
                    cellText += " " + o.toString().trim();
                }
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL))); // Pass ctor the text and style
        c.setHorizontalAlignment(alignment);
        return c;

    }

    /**
      * Build an empty data table with the sample range title and column headers.
      * @return the table ready for data rows.
      */
    private Table getTable() throws BadElementException, DocumentException {
        // The column count comes from the loaded data. The select yields nine columns, matching
        // the nine widths and nine labels below.
        Table dataTab = new Table(data.getColumnCount());
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100); // Represents percentage of the document width
        dataTab.setPadding(3);
        dataTab.setSpacing(0);
        // Relative widths, one per column in columnLabels order. Their number must equal the
        // table's column count.
        dataTab.setWidths(new int[] {15, 20, 5, 11, 5, 9, 11, 9, 5}); // Relative column widths
        // Title row naming the sample range. It spans every column and has no border and a grey
        // background.
        Cell cell = new Cell(new Phrase("Sample Range From " + samplePanel.getStartSample() + " To " + samplePanel.getFinishSample(),
                                        FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(25);
        cell.setColspan(data.getColumnCount());
        cell.setBorder(Table.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell);
        dataTab.setAlignment(Table.ALIGN_CENTER); // Centers the table relative to the page itself
        // Initialise headers.
        for (int j = 0; j < columnLabels.length; j++) {
            // Labels use 10-point bold Helvetica. The style constant is taken from
            // java.awt.Font.BOLD, not from the iText Font class.
            dataTab.addCell(new Cell(new Phrase(columnLabels[j], FontFactory.getFont(FontFactory.HELVETICA, 10, java.awt.Font.BOLD))));
        }
        // Closes the header rows: the title row and the label row. iText repeats rows declared as
        // headers at the top of each page the table continues onto.
        dataTab.endHeaders();
        dataTab.setAlignment(Table.ALIGN_LEFT);
        // Keeps rows from being split across a page boundary.
        dataTab.setCellsFitPage(true);
        return dataTab;
    }

    /**
      * Get PDF paragraph from hospital code
      * NOTE: hard coded font values could be parameterised
      * @param hospitalID - the hospital for which to select info.
      * @return the PDFpPara with the required address etc.
      */
    private Paragraph getHospitalAddress(String hospitalID) {
        // Hospital.select reports whether the given id was found. When it was not, only a fallback
        // sentence is returned.
        Hospital currentHospital = new Hospital();
        boolean ok = currentHospital.select(hospitalID);
        if (ok) {
            Paragraph p1 = new Paragraph();
            p1.setAlignment("LEFT");
            // The address block is indented 86 points from the left margin.
            p1.setIndentationLeft(86);
            // Ten empty paragraphs push the address further down the page before the first line is
            // written.
            for (int i = 0; i < 10; i++) {
                p1.add(new Paragraph("", FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            // Each of the six fields (contact, hospital name and four address lines) is written
            // only if non-null. An empty paragraph is used in its place otherwise.
            if (currentHospital.getContactName() != null) {
                p1.add(new Paragraph(currentHospital.getContactName(), FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getHospitalName() != null) {
                p1.add(new Paragraph(currentHospital.getHospitalName(), FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress1() != null) {
                p1.add(new Paragraph(currentHospital.getAddress1(), FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress2() != null) {
                p1.add(new Paragraph(currentHospital.getAddress2(), FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress3() != null) {
                p1.add(new Paragraph(currentHospital.getAddress3(), FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress4() != null) {
                p1.add(new Paragraph(currentHospital.getAddress4(), FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            else {
                p1.add(new Paragraph(""));
            }
            return p1;
        }
        // Reached only when the hospital lookup fails. The report continues with this text in
        // place of an address.
        return new Paragraph("No hospital address details available at present.....");
    }
    /**
     * Cancel and the window close event both hand off to the inherited cleanup.
     */
    public void cancelButton_actionPerformed(ActionEvent actionEvent) {
        cleanup();
    }

    @Override
    public void initialise() {
        // The hospital panel starts on the "* ALL *" marker that runReport treats as "no hospital
        // filter". The directory panel is limited to directories and starts at the configured
        // report directory.
        samplePanel.initialise();
        hospitalSet.setHospitalID("* ALL *");
        hospitalSet.setHospitalDescription("All hospitals in database");
        fileNamePanel.setSubdirectoriesOnly(true);
        fileNamePanel.setDefaultDirectory(Common.getReportDirectory());
        this.setVisible(true);
    }

    /**
     * Stores the flag in the inherited isStandAlone field.
     */
    @Override
    public void setRunStatus(boolean stat) {
        isStandAlone = stat;
    }

    public void this_windowClosing(WindowEvent windowEvent) {
        cleanup();
    }

    /**
     * Opens a generic viewer on the same DataStore the report used, offset 50 pixels right and
     * down from this window.
     */
    public void showDataButton_actionPerformed(ActionEvent actionEvent) {
        GenericTableViewer tv = new GenericTableViewer();
        // Passes false as the viewer's run status before initialising it, in the same way as this
        // class's own setRunStatus.
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(this.getX() + 50, this.getY() + 50);
        tv.setVisible(true);
    }
}
