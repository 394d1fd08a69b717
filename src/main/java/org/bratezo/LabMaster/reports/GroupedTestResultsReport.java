/*
 * Builds a grouped assay report. After the inputs are checked, a worker thread runs SQL that
 * truncates each matching result, times a multiplier, into an integer bucket. It stores those
 * values in a temp table and then counts the records in each bucket. The counted rows land in the
 * shared DataStore, which the PDF writer, the CSV writer and the Show viewer all read. Both output
 * file names come from the chosen directory, the upper-cased database user and today's date, and
 * the written files are handed to a file viewer dialog.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

/**
 * Window whose initialise fills in default inputs and shows it. Closing hides it rather than
 * disposing it, and both closing and Quit call cleanup.
 */
public class GroupedTestResultsReport extends MemoryWindow {

    private static Logger logger = Logger.getLogger(
            GroupedTestResultsReport.class.getName());
    /**
     * Holds the rows of a run. runReport passes query results into it, and processPDFData,
     * processCSVData and the Show viewer read from it. It is created once per window, not once per
     * run.
     */
    private DataStore data = new DataStore();
    /**
     * Built anew by initialiseDataTable on each PDF run, then filled by processPDFData and
     * addGroupTotal. It is null until the first PDF run.
     */
    private Table dataTable = null;
    private JPanel buttonPanel;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private org.bratezo.util.labelledDecimalField highResultField;
    private org.bratezo.util.labelledDecimalField lowResultField;
    private org.bratezo.util.labelledDecimalField multiplierField;
    private javax.swing.JButton quitButton;
    private javax.swing.JPanel resultsRangePanel;
    private javax.swing.JButton runButton;
    private SamplePrefixSelectionPanel samplePrefixSelectionPanel;
    private javax.swing.JButton showDataButton;
    private TestSelectionPanel testSelectionPanel;
    private TimeRangePanel timeRangePanel;

    /** Creates new form GroupedTestResultsReport */
    public GroupedTestResultsReport() {
        initComponents();

    }

    /**
     * Checks the inputs in a fixed order and returns false at the first failure: time range, test,
     * low bound, high bound, multiplier. The panels and bound fields check themselves. The
     * multiplier only has to be non-null, and its message is shown here.
     */
    private boolean checkFields()   {
        if (!timeRangePanel.verifyData())
            return false;

        if (!testSelectionPanel.verifyData())
            return false;

        if (!lowResultField.verifySelf())
            return false;

        if (!highResultField.verifySelf())
            return false;

        if (multiplierField.getDoubleValue() == null) {
            Common.showMessage(this, "Invalid Multiplier", "A multiplier value is required.");
            return false;
        }

        lowResultField.getDoubleValue();
        highResultField.getDoubleValue();

        return true;
    }

    private void initComponents() {
        timeRangePanel = new org.bratezo.LabMaster.reports.forms.TimeRangePanel();
        fileSelectionPanel = new org.bratezo.core.forms.FileSelectionPanel();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        testSelectionPanel = new org.bratezo.LabMaster.reports.forms.TestSelectionPanel();
        samplePrefixSelectionPanel = new org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel();
        resultsRangePanel = new javax.swing.JPanel();
        lowResultField = new org.bratezo.util.labelledDecimalField();
        highResultField = new org.bratezo.util.labelledDecimalField();
        multiplierField = new org.bratezo.util.labelledDecimalField();
        generatePDFOutput = new javax.swing.JCheckBox();
        generateCSVOutput = new javax.swing.JCheckBox();

        // The listener below sends the closing event to formWindowClosing, so closing the window
        // runs the same cleanup as Quit.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("Grouped Test Results Form");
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

        resultsRangePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        lowResultField.setColumns(6);
        lowResultField.setLabel("And results between a low of");
        // Moving focus into the low field can fill both bounds from the selected test; see
        // lowResultFieldFocusGained.
        lowResultField.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                lowResultFieldFocusGained(evt);
            }
        });

        resultsRangePanel.add(lowResultField);

        highResultField.setColumns(6);
        highResultField.setLabel("And high of");
        resultsRangePanel.add(highResultField);

        multiplierField.setColumns(4);
        multiplierField.setLabel("Using Multiplier");
        resultsRangePanel.add(multiplierField);

        // Both outputs start selected, and processData writes only the ones still ticked when a
        // run finishes.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                    .addComponent(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                    .addComponent(resultsRangePanel, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                    .addComponent(samplePrefixSelectionPanel, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                    .addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(71, 71, 71)
                .addComponent(generatePDFOutput)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 98, Short.MAX_VALUE)
                .addComponent(generateCSVOutput)
                .addGap(160, 160, 160))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 629, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Stacks the panels top to bottom in input order. The two checkboxes share a baseline, and
        // a stretchable gap above the button panel takes up any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resultsRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(samplePrefixSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    /**
     * Writes the shared rows as a text file and returns the name the logger reports, or null after
     * showing a message if writing fails. Its header lines repeat the test, date range and bound
     * text that initialiseDataTable puts in the PDF.
     */
    private String processCSVData() {

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat df1 = new DecimalFormat("######0.0###");
        DecimalFormat df2 = new DecimalFormat("##0");

        // For user abc the base name is GroupedAssayReport_ABC_ plus today's yyyyMMdd stamp, and
        // the extension goes separately to TextFileLogger. Two runs by the same user on the same
        // day therefore build the same name.
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
                "GroupedAssayReport" + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today());

        String header1 = "Grouped Assay Results Report (run by " + Common.getDBMSUser() +
                " on " + timeStamp.format(Common.today()) + ")";

        String header2 = "For Test  " + testSelectionPanel.getSelectedTestID() + " " +
                testSelectionPanel.getSelectedSubType() +
                " Performed From " + dt1.format(timeRangePanel.getStartDate()) +
                " To " + dt1.format(timeRangePanel.getFinishDate());

        // With low 2.5, high 10 and multiplier 100 this reads "And Test Results Between (2.5 and
        // 10.0) * 100". The multiplier pattern has no fraction digits and rounds half-even, so a
        // multiplier of 2.5 prints as 2.
        String header3 = "And Test Results Between (" +
                df1.format(lowResultField.getDoubleValue()) +
                " and " + df1.format(highResultField.getDoubleValue()) + ") * " + df2.format(multiplierField.getDoubleValue());

        TextFileLogger textFile = new TextFileLogger(fileName, "csv");
        // This setting stays on the shared store after the method returns, so later readers of
        // data see it too.
        data.setQuotedStringsSuppressed(true);
        try {
            textFile.open();
            textFile.receive(header1);
            textFile.receive(header2);
            textFile.receive(header3);
            String header = "";
            // Each column name is quoted and followed by " ,". For columns int_val and
            // record_count the line is 'int_val' ,'record_count' ,
            for (int i = 0; i < data.getColumnCount(); i++) {
                header = header + "'" + data.getColumnName(i) + "' ,";
            }
            textFile.receiveLine(header);
            for (int i = 0; i < data.getRowCount(); i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is " +
                    "\n " + ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive.");
            // Returning null makes processData leave this file out of the viewer.
            return null;
        }

        return textFile.getFullName();

    }

    /**
     * Writes each selected output and passes each name that is not null to the viewer dialog,
     * which is shown once at the end. When both outputs succeed, the CSV name is set after the PDF
     * name.
     */
    private void processData() {

        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();

        if (generatePDFOutput.isSelected()) {
            String pdfFile = processPDFData();
            if (pdfFile != null) {
                fvd.setFileName(pdfFile);
            }
        }

        if (generateCSVOutput.isSelected()) {
            String csvFile = processCSVData();
            if (csvFile != null) {
                fvd.setFileName(csvFile);
            }
        }

        fvd.setVisible(true);
    }

    /**
     * Writes the shared rows to an A4 PDF and returns its path. The path is built as in
     * processCSVData but with .pdf appended.
     */
    private String processPDFData() {

        String fileName = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();

        try {
            // The name is assigned inside the try because building it and opening the stream both
            // belong to the guarded write.
            fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
                    "GroupedAssayReport" + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) + ".pdf";
            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Grouped Assay Results Report");
            document.addKeywords("TEST");
            document.addCreator("Alex Sample");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // The template gets the run line as its header text and is then registered as the
            // writer's page event, so it receives iText's page callbacks.
            template.setHeaders(new String[]{"Grouped Assay Results Report (run by " + Common.getDBMSUser() +
                        " on " + timeStamp.format(Common.today()) + ")"});
            writer.setPageEvent(template);
            // iText needs the document open before content is added, and initialiseDataTable needs
            // the form inputs for its banner rows.
            document.open();
            initialiseDataTable();

            //add cells of DATA

            int totalCount = 0;

            // Each row adds two cells: the bucket value left-aligned and its count right-aligned.
            // Only counts that are Numbers add to the total, so a null or non-numeric count still
            // prints but adds nothing.
            for (int i = 0; i < data.getRowCount(); i++) {
                Object o1 = data.getValueAt(i, "int_val");
                Object o2 = data.getValueAt(i, "record_count");

                if (o2 != null) {
                    if (o2 instanceof Number) {
                        totalCount += ((Number) o2).intValue();
                    }
                }

                dataTable.addCell(getCell(o1, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(o2, Cell.ALIGN_RIGHT));

            }
            // Counts of 4, 7 and 1 give a closing row reading TOTAL FOR REPORT: 12.
            addGroupTotal("TOTAL FOR REPORT:", totalCount);

            // The whole table is added in one step once every row and the total are in it.
            document.add(dataTable);
        } catch (DocumentException de) {
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is " +
                    "\n " + ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

        document.close();
        return fileName;

    }

    /**
     * Adds a bold, borderless label that spans every column except the last, followed by the count
     * in the last column.
     */
    private void addGroupTotal(String cellText, int groupCount) throws BadElementException {
        Cell cell1 = new Cell(new Phrase(cellText,
                FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        cell1.setHorizontalAlignment(Cell.ALIGN_RIGHT);
        cell1.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        // With the two-column table this span is 2 - 1 = 1, so the label sits under Truncated
        // Result and the count under Number of Records.
        cell1.setColspan(dataTable.getColumns() - 1);
        cell1.setBorder(Cell.NO_BORDER);
        dataTable.addCell(cell1);

        dataTable.addCell(getCell("" + groupCount, Cell.ALIGN_RIGHT));

    }

    /**
     * Turns a value into an 8-point Helvetica cell with the given horizontal alignment. Integer 42
     * gives "42", Double 3.5 gives "3.5", and a String is used as it is. Other objects use
     * toString.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        String cellText = "";

        if (data instanceof String) {
            cellText = data.toString();
        } else if (data instanceof Integer) {
            cellText += (((Integer) data).intValue());
        } else if (data instanceof Double) {
            cellText += (((Double) data).doubleValue());
        } else {
            cellText = data.toString();
        }

        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);

        return c;

    }

    /**
     * Starts a fresh two-column table for the PDF. It first adds two grey banner rows spanning
     * both columns, one for the test and dates and one for the bounds and multiplier, then one
     * bold row of column labels. Every row added before endHeaders is part of the header.
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {

        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat df1 = new DecimalFormat("######0.0###");
        DecimalFormat df2 = new DecimalFormat("##0");

        String header2 = "For Test  " + testSelectionPanel.getSelectedTestID() + " " +
                testSelectionPanel.getSelectedSubType() +
                " Performed From " + dt1.format(timeRangePanel.getStartDate()) +
                " To " + dt1.format(timeRangePanel.getFinishDate());

        String header3 = "And Test Results Between (" +
                df1.format(lowResultField.getDoubleValue()) +
                " and " + df1.format(highResultField.getDoubleValue()) + ") * " + df2.format(multiplierField.getDoubleValue());


        String[] columnLabels = {"Truncated Result", "Number of Records"};
        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100); //procent van pagina breedte
        dataTable.setPadding(3);
        dataTable.setSpacing(0);

        // Relative widths of 80 and 20 give the bucket column four fifths of the table width.
        dataTable.setWidths(new int[]{80, 20});

        Cell h1 =
                new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        h1.setHorizontalAlignment(Cell.ALIGN_CENTER);
        h1.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        h1.setLeading(5);
        h1.setColspan(columnLabels.length);
        h1.setBorder(Cell.NO_BORDER);
        h1.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
        dataTable.addCell(h1);

        Cell h2 =
                new Cell(new Phrase(header3, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        h2.setHorizontalAlignment(Cell.ALIGN_CENTER);
        h2.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        h2.setLeading(5);
        h2.setColspan(columnLabels.length);
        h2.setBorder(Cell.NO_BORDER);
        h2.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
        dataTable.addCell(h2);
        dataTable.setAlignment(Cell.ALIGN_CENTER);

        //add header cells

        for (int i = 0; i < columnLabels.length; i++) {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i],
                    FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
        }

        // Everything added so far, both banners and the label row, is marked as the table header.
        // Data cells come after this point.
        dataTable.endHeaders();
        dataTable.setAlignment(Cell.ALIGN_LEFT);
        // Asks iText to fit each cell within a page.
        dataTable.setCellsFitPage(true);
    }

    /**
     * After checkFields passes, marks the Run button as busy and runs the report on a separate
     * thread so the window is not blocked while the query runs.
     */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
        boolean ok = checkFields();
        if (ok) {
            // The original background is kept so the finally block can restore it after the red
            // busy colour.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setEnabled(false);
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            Thread worker = new Thread() {

                @Override
                public void run() {
                    try {
                        runReport();
                    } finally {
                    // Runs in finally, so the button is restored on the event thread even if
                    // runReport throws.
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
                }
            };
            worker.start();
        }
    }

    /**
     * Builds a temp table of truncated, scaled results for the chosen test, sub type, sample
     * prefix, bound range and date range. It then counts records for each bucket into the shared
     * store and, when rows exist, writes the outputs and shows the Show button.
     */
    private void runReport() {
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        boolean okk;
        String tempTableName = "labrep9";

        // BETWEEN includes both dates. When start and finish are equal, the simpler equality test
        // is used instead.
        String timeRestriction = " AND   result.work_date BETWEEN " + Common.getSQLDate(timeRangePanel.getStartDate()) +
                " AND " + Common.getSQLDate(timeRangePanel.getFinishDate());
        if (timeRangePanel.getStartDate().equals(timeRangePanel.getFinishDate())) {
            timeRestriction = " AND   result.work_date = " + Common.getSQLDate(timeRangePanel.getStartDate());
        }

        // quotes in user-supplied values are doubled so they stay inside the SQL literals
        String sql = "";
        // Scaling then truncating sets the bucket size. With multiplier 10 a result of 3.47
        // becomes trunc(34.7) = 34, so buckets are one tenth wide in result units.
        sql += "select trunc(result.result * " + multiplierField.getDoubleValue() + ") as int_val" + " from result\n";
        // The sample prefix gets % appended, so prefix AB matches every sample_id starting with
        // AB.
        sql += " where result.test_id   = " + "'" + testSelectionPanel.getSelectedTestID().trim().replace("'", "''") + "'" +
                " and result.sub_type = " + "'" + testSelectionPanel.getSelectedSubType().trim().replace("'", "''") + "'" +
                "and   result.sample_id LIKE " + "'" + samplePrefixSelectionPanel.getSamplePrefix().trim().replace("'", "''") + "%" + "'" + "\n";

        // The bounds filter the raw result before scaling, and BETWEEN keeps values equal to
        // either bound.
        sql += " and result.result BETWEEN " + lowResultField.getDoubleValue() +
                " AND " + highResultField.getDoubleValue() + timeRestriction + "\n";


        // The bucket query is passed through createTempTableForQuery with the table name, and the
        // returned statement is what gets executed below.
        sql = Common.createTempTableForQuery(sql, tempTableName);

        // Any table left with this name is dropped first, so the creation below starts from no
        // existing table.
        Common.executeSQL("drop table IF EXISTS " + tempTableName);

        logger.debug(sql);

        boolean tableCreationSuccess = false;
        // Creation is tried at most three times. Success needs both executeSQL and the count query
        // on the temp table to succeed. After each failure the connection is committed before the
        // next try.
        for (int retries = 0; retries < 3; retries++) {
            okk = false;
            okk = Common.executeSQL(sql);
            // The count query checks that the temp table can be read. If executeSQL has already
            // failed, it is not run.
            okk = okk && query.executeQuery("select count(*) from " + tempTableName);
            if (okk) {
                tableCreationSuccess = true;
                break;
            } else {
                try {
                    Common.getConnection().commit();
                } catch (SQLException sex) {
                    logger.warn(sex);
                }
            }
        }
        if (tableCreationSuccess) {
            //final select
            String reportQuery = "select int_val, count(*) as record_count from " + tempTableName +
                    " group by int_val" +
                    " order by int_val";

            logger.debug(reportQuery);
            query.executeQuery(reportQuery);
            // The query's rows, column classes and labels are passed to the shared store that the
            // outputs and viewer read.
            data.addDataSet(query.getData());
            data.setColumnClass(query.getColumnClasses());
            data.setColumnLabels(query.getColumnLabels());

            // The outputs are written and the Show button appears only when at least one bucket
            // came back.
            if (data.getRowCount() > 0) {
                processData();
                showDataButton.setVisible(true);
                showDataButton.setEnabled(true);
            } else {
                Common.showMessage("Query returned no data for specified parameters.");
            }

        } else {
            Common.showMessage(this, "Temp Table Creation Failure",
                    "Failed to create temp table for report data, cannot run.");
        }

    }

    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {

        cleanup();

    }

    /**
     * Opens a table viewer on the shared store, placed 50 pixels right of and below this window.
     */
    private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) {
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {

        cleanup();
    }

    /**
     * When the low bound is empty, fills both bounds with the selected test's minimum and maximum
     * reference values. Nothing changes when no test is selected or the low field already holds a
     * value.
     */
    private void lowResultFieldFocusGained(java.awt.event.FocusEvent evt) {
        if (lowResultField.getDoubleValue() == null) {
            Test queryTest = testSelectionPanel.getSelectedTest();
            if (queryTest != null) {
                lowResultField.setValue(queryTest.getMinReferenceValue());
                highResultField.setValue(queryTest.getMaxReferenceValue());
            }

        }
    }

    /**
     * With no arguments, logging and the Common settings are loaded from fixed local files before
     * the form is built. With any argument, both steps are skipped.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        GroupedTestResultsReport form = new GroupedTestResultsReport();
        form.initialise();
    }

    /**
     * Resets the form for a new use: both bounds are cleared, the multiplier is set to 1.0, the
     * report directory becomes the default, and the Show button is hidden until a run returns
     * data.
     */
    @Override
    public void initialise() {
        super.initialise();
        // The start date is the current time minus the span given by
        // Common.getDateDifference(365), and the finish date is today.
        timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
        timeRangePanel.setFinishDate(Common.today());
        lowResultField.setValue(null);
        highResultField.setValue(null);
        multiplierField.setValue(1.0);
        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        testSelectionPanel.initialise();
        showDataButton.setVisible(false);
        setVisible(true);
    }
}
