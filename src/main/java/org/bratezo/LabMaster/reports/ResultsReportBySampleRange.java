/*
 * A Swing window that reports one test's results over a range of samples, writing them as a PDF
 * table, a CSV file, or both, and then offering the files in a viewer dialog. Pressing Run calls
 * checkFields to validate both selection panels and to choose a decimal pattern. runReport then
 * queries the database on a worker thread into the shared DataStore and returns to the event
 * thread, where processData calls the PDF and CSV writers according to the checkboxes. The same
 * DataStore also feeds the Show viewer. Callers must call initialise after construction, because
 * the constructor only builds the widgets and does not show the window.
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
import java.sql.Timestamp;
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
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

/**
 * Report the results of a single test for a range of samples, as PDF and/or CSV.
 * 
 */
public class ResultsReportBySampleRange extends MemoryWindow {
    /**
     * Receives the I/O and document errors raised while the report files are written.
     */
    private static Logger logger = Logger.getLogger(ResultsReportBySampleRange.class.getName());
    /**
     * Holds the query rows: runReport fills it, the PDF and CSV writers read it, and the Show
     * viewer displays it. The same instance is kept for the whole life of the window.
     */
    private DataStore data = new DataStore();
    /**
     * Rebuilt by initialiseDataTable on every PDF run, then filled row by row in processPDFData.
     */
    private Table dataTable = null;
    /**
     * Set by checkFields from the selected test ID and sub type; it is null when the lookup finds
     * no match.
     */
    private Test selectedTest = null;
    /**
     * Chosen in checkFields and used by getCell for Double values. When the test lookup returns
     * null, this field is left unchanged, so it stays null on a first run.
     */
    DecimalFormat resultsFormatter = null;
    private SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    private JPanel buttonPanel;
    private FileSelectorField fileSelectorField;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private JButton quitButton;
    private JButton runButton;
    private SampleRangePanel sampleRangePanel;
    private JButton showDataButton;
    private TestSelectionPanel testSelectionPanel;

    /** Creates new form ResultsReportBySampleRange */
    public ResultsReportBySampleRange() {
        // Only builds and wires the components; initialise fills the panels and makes the window
        // visible.
        initComponents();
    }

    /**
     * Checks the sample range first and then the test selection, returning false at the first
     * failure. It returns true whenever both panels pass, even if no test record is found.
     */
    private boolean checkFields() {
        boolean ok = false;

        ok = sampleRangePanel.verifyData();
        if (!ok)
            return ok;

        ok = testSelectionPanel.verifyData();
        if (!ok)
            return ok;
        // extract test to enable result formatting
        selectedTest = Test.selectOne(testSelectionPanel.getSelectedTestID(),
                testSelectionPanel.getSelectedSubType());
        if ( selectedTest != null ) {
            // The result format is a count of decimal places. For example, 2 selects "####0.##",
            // so 3.14159 prints as "3.14" while 2.5 prints as "2.5", because "#" drops trailing
            // zeros.
            Integer decimals = selectedTest.getResultFormat();
            if (decimals != null) {
                if (decimals.intValue() == 0) {
                    // With no fraction digits, values are rounded to whole numbers, so 12.6 prints
                    // as "13".
                    resultsFormatter = new DecimalFormat("########");
                } else if (decimals.intValue() == 1) {
                    resultsFormatter = new DecimalFormat("#####0.#");
                } else if (decimals.intValue() == 2) {
                    resultsFormatter = new DecimalFormat("####0.##");
                } else if (decimals.intValue() == 3) {
                    resultsFormatter = new DecimalFormat("###0.###");
                } else
                    resultsFormatter = new DecimalFormat("#####0.#");
            } else
                resultsFormatter = new DecimalFormat("#####0.#");
        }
        return true;
    }

    // GEN-BEGIN:initComponents
    private void initComponents() {
        // Every component is created before any listener or layout refers to it.
        testSelectionPanel = new TestSelectionPanel();
        sampleRangePanel = new SampleRangePanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        fileSelectorField = new FileSelectorField();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();

        setTitle("Report on Samples for A Single Test");
        // Closing the window runs the same cleanup as the Quit button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));
        // Clicking Quit does not take focus away from the field currently being edited.
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        // initialise hides this button, and runReport shows it once a query returns rows.
        buttonPanel.add(showDataButton);

        fileSelectorField.setLabel("Output to file with name");

        // Both outputs start checked. If both are cleared, Run still queries the data and opens
        // the viewer dialog without any file name set.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        // Vertically, the order is sample range, test selection, file field, the two checkboxes,
        // then the buttons. Horizontally, the panels stretch with the window.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
                .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
                .addGroup(
                        layout.createSequentialGroup()
                                .addGap(101, 101, 101)
                                .addComponent(generatePDFOutput)
                                .addGap(57, 57, 57)
                                .addComponent(generateCSVOutput)
                                .addContainerGap(123, Short.MAX_VALUE))
                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
                .addGroup(
                        layout.createSequentialGroup()
                                .addComponent(fileSelectorField, GroupLayout.DEFAULT_SIZE, 593,
                                        Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(fileSelectorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addGap(12, 12, 12)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(generatePDFOutput).addComponent(generateCSVOutput))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addContainerGap()));


        // Sizes the window to the preferred sizes of its components.
        pack();
    }

    // GEN-END:initComponents

    private void initialiseDataTable() throws BadElementException, DocumentException {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        // These two title rows repeat the chosen sample range and the test ID, sub type and
        // description.
        String header2 = "From Sample " + sampleRangePanel.getStartSample().trim() + " To Sample "
                + sampleRangePanel.getFinishSample().trim();
        String header3 = "For Test " + testSelectionPanel.getSelectedTestID().trim() + " "
                + testSelectionPanel.getSelectedSubType().trim() + " "
                + testSelectionPanel.getSelectedTestDescription().trim();
        // column headings
        final String[] columnLabels = new String[] { "Sample", "Patient", "Doctor", "Giv. Name", "Family Name",
                "Collected", "Result" };
        // The table has seven columns. The widths are relative, so Sample receives 12 of the 94
        // units, about 12.8% of the table width.
        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100);
        dataTable.setPadding(3F);
        dataTable.setSpacing(0F);
        dataTable.setWidths(new int[] { 12, 10, 10, 18, 20, 14, 10 });
        Cell cell;

        // 2 header rows
        cell = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(5F);
        // Each title cell spans every column, so it forms its own full-width grey row.
        cell.setColspan(columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        cell = new Cell(new Phrase(header3, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(5F);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        // 1-line column headers

        dataTable.setAlignment(Element.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {
            // Labels are added in the same order in which processPDFData adds cells to each data
            // row.
            dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
        }
        // Rows added before this call become the table header, which iText repeats on each new
        // page.
        dataTable.endHeaders();
        dataTable.setAlignment(Element.ALIGN_LEFT);
        // Tells iText to keep cells whole rather than split them across a page break.
        dataTable.setCellsFitPage(true);
    }

    /**
     * Writes three title lines, a line of quoted column names, and one line per data row. The file
     * name joins the chosen directory, the test ID, the upper-cased DBMS user and the date as
     * yyyyMMdd; for test ABC and user lab1 it begins "ResultsBySampleRange_ABC_LAB1_".
     */
    private String processCSVData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        @SuppressWarnings("unused")
        SimpleDateFormat dateStamp = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        String outputFile = fileSelectorField.getSelectedDirectory() + System.getProperty("file.separator")
                + "ResultsBySampleRange" + "_" + testSelectionPanel.getSelectedTestID().trim() + "_"
                + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today());

        String header0 = "Results By Sample Range run at " + dt.format(Common.today());
        String header1 = "From Sample " + sampleRangePanel.getStartSample().trim() + " To Sample "
                + sampleRangePanel.getFinishSample().trim();
        String header2 = "For Test " + testSelectionPanel.getSelectedTestID().trim() + " "
                + testSelectionPanel.getSelectedSubType().trim() + " "
                + testSelectionPanel.getSelectedTestDescription().trim();
        TextFileLogger textFile = new TextFileLogger(outputFile, "csv");
        // Set before getRowAsString is called, so the rows are written without quoted strings.
        data.setQuotedStringsSuppressed(true);
        try {
            textFile.open();
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);

            // For columns sample_id and result this gives "'sample_id' ,'result' ,", trailing
            // separator included.
            String header = "";
            for (int i = 0; i < data.getColumnCount(); i++)
                header = header + "'" + data.getColumnName(i) + "' ,";
            textFile.receiveLine(header);

            for (int i = 0; i < data.getRowCount(); i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
            // Returns the name the logger reports, so the viewer is given the file that was
            // actually written.
            return textFile.getFullName();
        }
        catch (IOException ioe) {
            // On failure the user is told and null is returned, so processData does not give this
            // file to the viewer.
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
        }
        return null;
    }

    /**
     * Runs on the event thread from runReport. The PDF is written first, then the CSV, and each
     * file written successfully has its name passed to the dialog in that order.
     */
    private void processData() {
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        if (generatePDFOutput.isSelected()) {
            String pdfFile = processPDFData();
            if (pdfFile != null)
                fvd.setFileName(pdfFile);
        }

        if (generateCSVOutput.isSelected()) {
            String csvFile = processCSVData();
            if (csvFile != null)
                fvd.setFileName(csvFile);
        }

        fvd.setVisible(true);
    }

    /**
     * Uses its own formatter, built from a lookup with sub type "0" whatever sub type was
     * selected. If no test is found or its format is null, the default DecimalFormat is used. This
     * formatter applies only to the Result column; other Double cells go through getCell and
     * resultsFormatter.
     */
    private String processPDFData() {
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        Document document = new Document(PageSize.A4);
        PageA4Template pageEvents = new PageA4Template();
        DecimalFormat resultFormatter = new DecimalFormat();
        Test test = Test.selectOne(testSelectionPanel.getSelectedTestID().trim(), "0");
        if (test != null) {
            if (test.getResultFormat() != null ) {
                // result formatting pattern from the test's result format
                if (test.getResultFormat().intValue() == 0)
                    resultFormatter = new DecimalFormat("########");
                else if (test.getResultFormat().intValue() == 1)
                    resultFormatter = new DecimalFormat("#####0.#");
                else if (test.getResultFormat().intValue() == 2)
                    resultFormatter = new DecimalFormat("####0.##");
                else if (test.getResultFormat().intValue() == 3)
                    resultFormatter = new DecimalFormat("###0.###");
                else
                    // at least have something!
                    resultFormatter = new DecimalFormat("#####0.#");
            }
        }

        // The name is built the same way as the CSV name, with ".pdf" added.
        String outputFile = fileSelectorField.getSelectedDirectory() + System.getProperty("file.separator")
                + "ResultsBySampleRange" + "_" + testSelectionPanel.getSelectedTestID().trim() + "_"
                + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) + ".pdf";

        try {
            // Opening the stream creates the file, or overwrites a file with the same name written
            // by a run on the same day.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.addTitle(pageEvents.getSiteName());
            document.addSubject("Results By Sample Range Report");
            document.addKeywords("NNS RESULTS SAMPLE");
            document.addCreator("Jordan Reed");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // headers
            String header1 = "Results By Sample Range run at " + dt.format(Common.today());
            // The header line goes to the page template, which is registered before document.open
            // so that events from the first page reach it.
            pageEvents.setHeaders(new String[] { header1 });
            writer.setPageEvent(pageEvents);
            document.open();
            // The table is built only after the document is open, and a new table is built on
            // every run.
            initialiseDataTable();

            // read data and add to table
            int rowCounter = 0;
            for (int i = 0; i < data.getRowCount(); i++) {
                // Each row adds exactly seven cells, matching the column count and the label
                // order; the Doctor column shows collect_id.
                dataTable.addCell(getCell(data.getValueAt(i, "sample_id"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "patient_id"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "collect_id"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "giv_name"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "fam_name"), Element.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i, "collected"), Element.ALIGN_RIGHT));
                // The result cell is the trimmed range flag followed by the formatted number. For
                // flag "H " and result 7.25 with one decimal place, the cell reads "H7.2" under
                // DecimalFormat's default half-even rounding. A null result leaves only the flag,
                // and a null flag gives an empty prefix.
                String resultString = (String) data.getValueAt(i, "range_flag");
                if (resultString == null)
                    resultString = "";
                else
                    resultString = resultString.trim();
                Double resultValue = null;
                Object val = data.getValueAt(i, "result");
                if (val != null) {
                    // The result column is expected to hold a Number; any numeric type is widened
                    // to double.
                    resultValue = ((Number)val).doubleValue();
                    resultString = resultString + resultFormatter.format(resultValue);
                }
                dataTable.addCell(getCell(resultString, Element.ALIGN_RIGHT));
                rowCounter++;
            }
            System.out.println("Sent " + rowCounter + " lines to document.");
            // The table is added in one step, after every row has been filled.
            document.add(dataTable);
        }
        catch (DocumentException de) {
            logger.error(de);
            return null;
        }
        catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
        // Closing the document finishes the PDF; the file name is returned only on this path.
        document.close();
        return outputFile;
    }

    /**
     * Turns one value into an 8-point cell. Strings are trimmed, Integers are printed as they are,
     * Doubles use resultsFormatter, Timestamps show the date plus hours and minutes, SQL Dates
     * show the date only, and anything else uses toString. A null value gives an empty cell.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat timeStamper = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        String cellText = "";
        if (data != null) {
            if (data instanceof String) {
                cellText = data.toString().trim();
            } else if (data instanceof Integer) {
                cellText += ((Integer) data).intValue();
            } else if (data instanceof Double) {
                cellText += resultsFormatter.format((Double) data);
            } else if (data instanceof Timestamp) {
                cellText = timeStamper.format(data);
            } else if (data instanceof Date) {
                cellText = df.format(data);
            } else
                // default to conversion to String: use for Float,Long
                cellText = data.toString().trim();
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Validation runs on the event thread. The query and the file writing then run on a new thread
     * so the window stays responsive while the button shows red "Running...".
     */
    private void runButtonActionPerformed(ActionEvent evt)
    {
        // check selections
        boolean ok = checkFields();
        if (ok) {
            // set run button ON
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            Thread worker = new Thread() {
                @Override
                public void run() {
                    runReport();
                    // reset run button OFF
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
            worker.start(); // So we don't hold up the dispatch thread.
        }
    }


    /**
     * Builds the query from the panel values, doubling any single quote inside a literal, so
     * O'Neil becomes 'O''Neil'. A test ID or sub type of "*ALL*", in any case, drops that filter.
     * BETWEEN includes both end samples, and rows are ordered by sample and then by test.
     */
    private void runReport() {
        String testRestriction = " and result.test_id = '"
                + testSelectionPanel.getSelectedTestID().trim().replace("'", "''") + "'";
        if (testSelectionPanel.getSelectedTestID().trim().equalsIgnoreCase("*ALL*"))
            testRestriction = "";
        String subTypeRestriction = " AND result.sub_type = '"
                + testSelectionPanel.getSelectedSubType().trim().replace("'", "''") + "'";
        if (testSelectionPanel.getSelectedSubType().trim().equalsIgnoreCase("*ALL*"))
            subTypeRestriction = "";
        String sql = "select sample.sample_id, source.patient_id, sample.collect_id, source.giv_name, source.fam_name, "
                + "sample.collected, result.test_id, result.range_flag,  result.result " + " FROM sample,source,result "
                + "WHERE result.sample_id BETWEEN " + "'" + sampleRangePanel.getStartSample().trim().replace("'", "''")
                + "'" + " AND " + "'"
                + sampleRangePanel.getFinishSample().trim().replace("'", "''") + "'" + testRestriction + subTypeRestriction
                + " AND sample.sample_id = result.sample_id" + " AND source.patient_id = sample.source_id"
                + " ORDER BY sample.sample_id,result.test_id";
        System.out.println(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // Rows, column classes and labels are loaded into the shared store before the event thread
        // reads it.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        // Returns to the event thread, because processData and the message open dialogs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The Show button becomes available only after at least one row is found; an empty
                // result shows a message and writes no file.
                if (data.getRowCount() > 0) {
                    processData();
                    showDataButton.setVisible(true);
                    showDataButton.setEnabled(true);
                } else {
                    Common.showMessage("Query returned no data for specified parameters.");
                }
            }
        });
    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        // Quit and closing the window both go through the cleanup inherited from the parent window
        // class.
        cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) {
        // Opens a table view of the last query's data, offset 50 pixels from this window.
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    }

    /** Clean up when the window is closed */
    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, logging and the application settings are loaded from fixed local
        // files; when arguments are given, neither is configured here.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/jordan/log4j.properties");
            Common.build("/home/jordan/testLabdbms.conf");
        }
        ResultsReportBySampleRange form = new ResultsReportBySampleRange();
        form.initialise();
    }

    @Override
    public void initialise() {
        // The parent window is set up first, then both selection panels. The default output
        // directory comes from the configured report directory, and the Show button stays hidden
        // until a run returns data.
        super.initialise();
        sampleRangePanel.initialise();
        testSelectionPanel.initialise();
        fileSelectorField.setDefaultDirectory(Common.getReportDirectory());
        testSelectionPanel.initialise();
        showDataButton.setVisible(false);
        setVisible(true);
    }
}
