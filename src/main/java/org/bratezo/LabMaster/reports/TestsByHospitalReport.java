/*
 * Builds a per-hospital count of tests performed for a chosen test code, optional sub type and
 * date range, and writes the counts to PDF and/or CSV files. Clicking Run validates the form
 * panels, then a worker thread runs runReport, which builds and executes the SQL and loads the
 * rows into the shared DataStore. processData then calls processPDFData and processCSVData for
 * each ticked output; both read the same DataStore. The file viewer dialog is given each file that
 * was written. initialise must be called after construction to fill in defaults and show the
 * window.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

/*
 * SR5 - THIS REPORT ACCEPTS A TEST ID AND A DATE RANGE AND GENERATES A 
 * PDF AND/OR CSV REPORT THAT SHOWS THE NUMBER OF TESTS DONE PER HOSPITAL
 * IN THAT RANGE
 */
public class TestsByHospitalReport extends MemoryWindow {

    /**
     * Shared by all instances; receives the I/O and document errors that the output methods catch.
     */
    private static Logger logger = Logger.getLogger(TestsByHospitalReport.class.getName());
    /**
     * Filled by runReport and read by both output methods, so they report the rows of the most
     * recent query.
     */
    private DataStore data = new DataStore();
    /**
     * Rebuilt by initialiseDataTable on every PDF run, then filled row by row in processPDFData.
     */
    private Table dataTable = null;

    /**
     * Creates new form TestsByHospitalReport
     */
    public TestsByHospitalReport() {
        // Creates every child component before initialise uses the panels, so the constructor must
        // run first.
        initComponents();
    }

    /**
     * Validation stops at the first panel that fails, so the test selection is checked only when
     * the time range is valid; true means runReport can read both panels.
     */
    private boolean checkFields() {

        // Check the timeRangePanel is ok
        if (!this.timeRangePanel.verifyData()) {
            return false;
        }
        if (!this.testSelectionPanel.verifyData()) {
            return false;
        }
        return true;
    }

    /**
     * Creates the components, wires each button and the window-close event to its handler, and
     * lays the panels out top to bottom: time range, test selection, file selection, option
     * checkboxes, buttons.
     */
    private void initComponents() {
        timeRangePanel = new TimeRangePanel();
        fileSelectionPanel = new FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        jPanel1 = new JPanel();
        wildCardForTestID = new JCheckBox();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        testSelectionPanel = new WildCardTestSelectionPanel();

        setTitle("S.R.5 - Tests Performed By Hospital");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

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

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        wildCardForTestID.setText("Use LIKE search for Test Code");
        wildCardForTestID.setToolTipText("Select this checkbox if you want to select data for all results where the test code starts with the specified value");
        jPanel1.add(wildCardForTestID);

        // Both outputs are ticked by default, so a plain Run writes a PDF and a CSV file.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        jPanel1.add(generatePDFOutput);
        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");
        jPanel1.add(generateCSVOutput);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
                                .addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
                                .addComponent(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
                                .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE))
                        .addContainerGap())
                );
        // The test selection panel is the only row with a maximum of Short.MAX_VALUE, so it takes
        // up any extra height when the window is resized.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, 52, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                );

        // Sizes the window to the preferred sizes set by the layout groups above.
        pack();
    }

    /**
     * Writes the report as CSV and returns the full file name from the logger, or null after an
     * I/O failure has been shown to the user.
     */
    private String processCSVData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat nf = new DecimalFormat("######.0##");

        // The name is the chosen directory, a separator, then TestsByHospital_, the upper-cased
        // DBMS user, _ and today as yyyyMMdd. The csv extension is passed separately to
        // TextFileLogger, unlike in processPDFData.
        String fileName = this.fileSelectionPanel.getSelectedDirectory()
                + System.getProperty("file.separator")
                + "TestsByHospital" + "_"
                + Common.getDBMSUser().toUpperCase() + "_"
                + df.format(Common.today());

        String header0 = "Tests Performed By Hospital Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")";
        String header1 = "";
        String header2 = "For Test " + this.testSelectionPanel.getSelectedTestID().trim() + " " + this.testSelectionPanel.getSelectedSubType().trim() + " Performed from " + dt1.format(timeRangePanel.getStartDate()) + " to " + dt1.format(timeRangePanel.getFinishDate());
        TextFileLogger textFile = new TextFileLogger(fileName, "csv");

        // This is set on the shared DataStore before any row is rendered with getRowAsString. It
        // is not reset afterwards.
        data.setQuotedStringsSuppressed(true);

        // Three title lines are written first, the middle one empty. Then come one column-header
        // line and one line per DataStore row.
        try {
            textFile.open();
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);

            String header = "";
            // Each column name is wrapped in single quotes and followed by " ,". For three columns
            // the line ends with a trailing comma: 'a' ,'b' ,'c' ,
            for (int i = 0; i < this.data.getColumnCount(); i++) {
                header += "\'" + data.getColumnName(i) + "\' ,";
            }
            textFile.receiveLine(header);

            for (int i = 0; i < this.data.getRowCount(); i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
            return textFile.getFullName();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
        }
        return null;
    }

    /**
     * A null result from either output method means that file failed, and it is not given to the
     * viewer. When both outputs succeed, setFileName is called twice, PDF first, then CSV.
     */
    private void processData() {
        // Generate the requested outputs and show them in the file viewer
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();

        if (this.generatePDFOutput.isSelected()) {
            String pdfFile = processPDFData();
            if (pdfFile != null) {
                fvd.setFileName(pdfFile);
            }
        }
        if (this.generateCSVOutput.isSelected()) {
            String csvFile = processCSVData();
            if (csvFile != null) {
                fvd.setFileName(csvFile);
            }
        }

        // The dialog is created modal (true) and shown only after both outputs have been
        // attempted.
        fvd.setVisible(true);


    }

    /**
     * Writes the report as an A4 PDF with one row per hospital and a final TOTAL row. Returns the
     * file name, or null if the document or the file could not be written.
     */
    private String processPDFData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();

        // Same naming pattern as processCSVData, with .pdf appended here.
        String fileName = this.fileSelectionPanel.getSelectedDirectory()
                + System.getProperty("file.separator")
                + "TestsByHospital" + "_"
                + Common.getDBMSUser().toUpperCase() + "_"
                + df.format(Common.today()) + ".pdf";

        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            // The metadata calls come before document.open because the PDF writer fixes document
            // information when it opens.
            document.addTitle(template.getSiteName());
            document.addSubject("Tests Performed By Hospital Report");
            document.addKeywords("TEST HOSPITAL");
            document.addCreator("Alex Morgan");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");

            String[] strings = new String[1];
            strings[0] = "Tests Performed By Hospital Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")";
            // The template gets the run-by heading and is registered as the page-event handler
            // before open, so that heading is drawn on every page including the first.
            template.setHeaders(strings);
            writer.setPageEvent(template);
            document.open();

            initialiseDataTable();

            int totalCount = 0;

            // Adds each row's test_count to the total while adding its three cells. Non-numeric or
            // null counts add nothing: counts 12 and 30 give a total of 42.
            for (int i = 0; i < this.data.getRowCount(); i++) {
                Object o = this.data.getValueAt(i, "test_count");
                if (o != null && o instanceof Number) {
                    totalCount += ((Number) o).intValue();
                }

                this.dataTable.addCell(getCell(i, "locn_id", Cell.ALIGN_LEFT));
                this.dataTable.addCell(getCell(i, "locn_name", Cell.ALIGN_LEFT));
                this.dataTable.addCell(getCell(i, "test_count", Cell.ALIGN_RIGHT));
            }

            // This empty, borderless cell spans every column with leading 25, which leaves a blank
            // band between the data rows and the TOTAL row.
            Cell cell = new Cell(new Phrase("", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
            cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
            cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            cell.setLeading(25);
            cell.setColspan(this.dataTable.getColumns());
            cell.setBorder(Cell.NO_BORDER);
            this.dataTable.addCell(cell);

            // The TOTAL row fills the same three columns as a data row: label, blank hospital
            // name, then the summed count right-aligned.
            this.dataTable.addCell(getCell("TOTAL", Cell.ALIGN_LEFT));
            this.dataTable.addCell(getCell("", Cell.ALIGN_LEFT));
            this.dataTable.addCell(getCell(totalCount + "", Cell.ALIGN_RIGHT));

            document.add(this.dataTable);
        } catch (DocumentException de) {
            logger.error(de);
            return null;
        } catch (java.io.IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

        // The document is closed only on the success path, after the table has been added.
        document.close();
        return fileName;
    }

    /**
     * Formats a literal value for the TOTAL row. Strings pass through, Integer 5 becomes "5",
     * Double 2.5 becomes "2.5", and anything else uses toString, so data must not be null.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        String cellText = "";

        if (data instanceof String) {
            cellText = (String) data;
        } else if (data instanceof Integer) {
            cellText += ((Integer) data).intValue();
        } else if (data instanceof Double) {
            cellText += ((Double) data).doubleValue();
        } else {
            cellText = data.toString();
        }

        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Formats one DataStore value. A null becomes an empty cell, and any Number is truncated to
     * its int value, so 3.9 shows as "3". Other values are trimmed strings.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
        String cellText = "";

        Object o = this.data.getValueAt(row, columnName);

        if (o != null) {
            if (o instanceof Number) {
                cellText += ((Number) o).intValue();
            } else {
                cellText = o.toString().trim();
            }
        }

        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Nothing happens when validation fails, because the panels' verifyData calls handle that
     * case. Otherwise the button shows a red Running... state while the report runs off the event
     * thread.
     */
    private void runButtonActionPerformed(ActionEvent evt) {
        // Check all the fields are ok
        boolean ok = checkFields();
        if (ok) {
            // Change the button's appearance
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            // Process the form
            Thread worker = new Thread() {
                @Override
                public void run() {
                    runReport();
                    // Set things up again
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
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
    }

    /*
     * Doubles single quotes so the value can be embedded in a SQL string literal
     */
    private static String escapeSQL(String value) {
        // For example, O'NEIL becomes O''NEIL, so the quote stays inside the literal instead of
        // ending it.
        return value.replace("'", "''");
    }

    /**
     * Builds the SQL from the panel values, runs it, and stores the result in the shared
     * DataStore. It then produces the outputs, or shows a no-data message when no rows come back.
     */
    private void runReport() {

        // When start and finish dates are equal, the BETWEEN range becomes a plain equality on
        // work_date.
        String timeRestriction = " AND   result.work_date BETWEEN " + Common.getSQLDate(timeRangePanel.getStartDate()) + " AND " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n";
        if (this.timeRangePanel.getStartDate().equals(this.timeRangePanel.getFinishDate())) {
            timeRestriction = " AND   result.work_date = " + Common.getSQLDate(timeRangePanel.getStartDate()) + "\n";
        }

        // The test restriction is the only clause that starts with where; the other clauses start
        // with and. That is why it must come first in the query.
        String testRestriction = " where result.test_id = '" + escapeSQL(this.testSelectionPanel.getSelectedTestID().trim()) + "'\n";
        // With LIKE search ticked, a % is appended if it is not already there, so HB becomes LIKE
        // 'HB%' and HB% is left as it is.
        if (this.wildCardForTestID.isSelected()) {
            String testID = this.testSelectionPanel.getSelectedTestID().trim();
            if (!testID.endsWith("%")) {
                testID += "%";
            }
            testRestriction = " where result.test_id LIKE '" + escapeSQL(testID) + "'\n";
        }

        String subTypeRestriction = "";
        // A blank sub type adds no restriction. One ending in % is matched with LIKE, so A%
        // matches every sub type starting with A. Any other value must match exactly.
        if (!this.testSelectionPanel.getSelectedSubType().trim().isEmpty()) {
            String subType = this.testSelectionPanel.getSelectedSubType().trim();
            if (subType.endsWith("%")) {
                subTypeRestriction = " and result.sub_type LIKE '" + escapeSQL(this.testSelectionPanel.getSelectedSubType().trim()) + "'\n";
            } else {
                subTypeRestriction = " and result.sub_type = '" + escapeSQL(this.testSelectionPanel.getSelectedSubType().trim()) + "'\n";
            }
        }

        // The *ALL* code is checked after the wildcard handling and replaces the test restriction
        // in either case, matching every test.
        if (this.testSelectionPanel.getSelectedTestID().trim().equalsIgnoreCase("*ALL*")) {
            testRestriction = " where result.test_id LIKE '%' \n";
        }

        // Joins result to sample to location, counts result rows per location, and sorts by
        // location code. The column names locn_id, locn_name and test_count are the ones
        // processPDFData reads.
        String sql = "select sample.locn_id, location.locn_name, count(*) as test_count\n"
                + " from sample,location,result\n"
                + testRestriction
                + subTypeRestriction
                + timeRestriction
                + " and result.sample_id = sample.sample_id"
                + " and sample.locn_id = location.locn_id\n"
                + " group by sample.locn_id,locn_name"
                + " order by sample.locn_id\n";

        SQLWrapper query = new SQLWrapper(Common.getConnection());
        // Prints the generated statement to standard output before running it.
        System.out.println(sql);
        query.executeQuery(sql);

        // addDataSet replaces the rows of an earlier run, so a second run reports only its own.
        this.data.addDataSet(query.getData());
        // Column classes and labels are copied from the query along with its rows.
        this.data.setColumnClass(query.getColumnClasses());
        this.data.setColumnLabels(query.getColumnLabels());

        if (this.data.getRowCount() > 0) {
            processData();
            // The Show button is enabled only after a run that returned rows.
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }


    }

    /**
     * Creates the three-column PDF table, headed by a grey title line naming the test, sub type
     * and date range. The relative widths 20/60/20 give the hospital name three times the width of
     * the other two columns.
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {

        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        String header2 = "For Test " + this.testSelectionPanel.getSelectedTestID().trim() + " " + this.testSelectionPanel.getSelectedSubType().trim() + " Performed from " + dt1.format(timeRangePanel.getStartDate()) + " to " + dt1.format(timeRangePanel.getFinishDate());

        String[] columnLabels = {"Code", "Hospital", "No of Tests"};
        this.dataTable = new Table(columnLabels.length);
        this.dataTable.setAutoFillEmptyCells(true);
        this.dataTable.setWidth(100f);
        this.dataTable.setPadding(3);
        this.dataTable.setSpacing(0);
        this.dataTable.setWidths(new int[]{20, 60, 20});

        Cell cell = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(10);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
        // The title cell spans all three columns so it sits above the column labels.
        this.dataTable.addCell(cell);

        this.dataTable.setAlignment(Cell.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {
            this.dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
        }
        // endHeaders marks the title and label rows as the table header, which is repeated when
        // the table continues on a new page. Data cells must be added after this call.
        this.dataTable.endHeaders();
        this.dataTable.setAlignment(Cell.ALIGN_LEFT);
        // Rows are kept whole rather than split across a page break.
        this.dataTable.setCellsFitPage(true);
    }

    /**
     * Quit runs the same cleanup as closing the window.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) {
    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // With no arguments, logging and the Common settings are loaded from fixed configuration
        // files. Given any argument, both steps are skipped and the arguments are not read.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }

        // Build the form
        final TestsByHospitalReport form = new TestsByHospitalReport();
        form.initialise();
    }

    /*
     * Common code to initialise the form
     */
    @Override
    public void initialise() {
        super.initialise();
        // Initialise the date fields on the panel
        this.timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
        this.timeRangePanel.setFinishDate(Common.today());
        // Setup the test code combobox
        this.testSelectionPanel.initialise();
        // Set the default directory in the file selection panel
        this.fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        // Hide the show data button
        this.showDataButton.setVisible(false);
        // Show the form
        setVisible(true);
    }
    private JPanel buttonPanel;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private JPanel jPanel1;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private WildCardTestSelectionPanel testSelectionPanel;
    private TimeRangePanel timeRangePanel;
    private JCheckBox wildCardForTestID;
}
