/*
 * A Swing form reports how many samples were received on each whole-day gap between a source's
 * date of birth and the sample's receipt date, within a chosen date range. It can write the counts
 * as a PDF and/or a CSV file, and it can also plot them. The Run button checks the time range,
 * then runs runReport on a worker thread. runReport fills the shared DataStore from one grouped
 * SQL query and hands it to processData, which writes the selected files and opens a viewer. The
 * Show button plots the same DataStore, so it stays hidden until a run has returned rows.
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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.Common;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.XYPlotter;
import org.bratezo.util.labelledIntegerField;

public class SampleReceiptDistributionReport extends MemoryWindow {
    private static Logger logger = Logger.getLogger(SampleReceiptDistributionReport.class.getName());

    /**
     * Holds the result columns "gap" and "count" from the last query; runReport fills it, and the
     * CSV writer, the PDF writer and plotData all read it.
     */
    private DataStore data = new DataStore();

    private JPanel buttonPanel;
    /**
     * Upper bound for the gap, used in the query's strict less-than test; with the default of 10,
     * only gaps below 10 days are counted.
     */
    private labelledIntegerField dayDistributionLimit;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private TimeRangePanel timeRangePanel;

    /**
     * Only builds the widgets; initialise must be called afterwards to set the default dates and
     * directory and to make the window visible, as main does.
     */
    public SampleReceiptDistributionReport() {
        super();
        initComponents();
    }

    private void initComponents() {
        timeRangePanel = new TimeRangePanel();
        dayDistributionLimit = new labelledIntegerField();
        fileSelectionPanel = new FileSelectionPanel();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();

        setTitle("Sample Receipt Distribution Report");
        // Closing the window goes through the same cleanup as the Quit button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        dayDistributionLimit.setIntegerValue(new Integer(10));
        dayDistributionLimit.setLabel("Upper Limit for Distribution (days)");

        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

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

        buttonPanel.add(showDataButton);

        // The vertical group stacks the rows top to bottom: time range, day limit, file selection,
        // the two output checkboxes, then the button strip; the horizontal group sets each row's
        // indent and width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(90, 90, 90)
                .addComponent(generatePDFOutput)
                .addGap(57, 57, 57)
                .addComponent(generateCSVOutput)
                .addContainerGap(140, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(135, 135, 135)
                .addComponent(dayDistributionLimit, GroupLayout.PREFERRED_SIZE, 263, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(213, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(dayDistributionLimit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    /**
     * complete component initialisation
     */
    @Override
    public void initialise() {
        super.initialise();
        // The start date is set Common.getDateDifference(365) milliseconds before now, and the
        // finish date is today.
        timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
        timeRangePanel.setFinishDate(Common.today());
        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        // Show is hidden until runReport gets at least one row, because plotData reads the shared
        // data.
        showDataButton.setVisible(false);
        setVisible(true);
    }

    /**
     * check that all data fields on the form are properly populated
     *
     * @return boolean - data valid status
     */
    private boolean checkFields() {
        // Validity rests only on the time range panel's own check.
        if (!timeRangePanel.verifyData()) {
            return false;
        }
        return true;
    }

    private void runButtonActionPerformed(ActionEvent evt) {
        boolean ok = checkFields();
        if (ok) {
            // The original background is captured here so the completion callback can restore it
            // after the red "Running..." state.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            //run the report on a separate thread
            Thread worker = new Thread() {
                @Override
                public void run() {
                    runReport();

                    /* notify upon completion */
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

    /**
     * report generator
     */
    private void runReport() {
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        Date startDate = timeRangePanel.getStartDate();
        Date finishDate = timeRangePanel.getFinishDate();
        // Joins each sample to its source by source_id = patient_id and keeps receipts inside the
        // inclusive BETWEEN range. It takes the day field of (recieved - d_o_b) as "gap" and drops
        // gaps at or above the limit. It then counts rows per gap in ascending order. Example:
        // with a limit of 10, a sample received 3 days after birth adds to the gap 3 row, and one
        // received 12 days after is excluded.
        String sql = "SELECT  date_part('day'::text, sample.recieved - source.d_o_b) AS gap,\n"
                + " count(*) AS count \n FROM sample, source \n"
                + " WHERE  sample.source_id = source.patient_id \n"
                + " and sample.recieved between " + Common.getSQLDate(startDate) + " and " + Common.getSQLDate(finishDate)
                + " and date_part('day'::text, sample.recieved - source.d_o_b) < " + dayDistributionLimit.getIntegerValue()
                + " GROUP BY date_part('day'::text, sample.recieved - source.d_o_b) \n"
                + " ORDER BY date_part('day'::text, sample.recieved - source.d_o_b); \n ";
        logger.debug(sql);
        query.executeQuery(sql);
        // Rows, column classes and labels are copied into the DataStore so later lookups by the
        // column names "gap" and "count" resolve.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        // An empty result produces only a message; no files are written and Show stays as it was.
        if (data.getRowCount() > 0) {
            processData();
            showDataButton.setVisible(true);
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }

    /**
     * process report data
     */
    private void processData() {
        // A single viewer dialog receives the written file names; setFileName is called for the
        // PDF first and then the CSV, and each is skipped if its writer returned null.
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
     * generate output data as a .csv file
     * @return the full name of the written file, or null on failure
     */
    private String processCSVData() {
        // The base name is the chosen directory, the fixed prefix, the upper-cased DBMS user and
        // today's yyyyMMdd stamp; the "csv" extension is passed to TextFileLogger, while the PDF
        // writer appends ".pdf" to the same base.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator")
                + "SampleReceiptDistribution" + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today());
        String header0 = "Sample Receipt Distribution Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")";
        String header1 = "Whole Days Between Date Of Birth and Date of Receipt";
        String header2 = "For Samples Received Between " + dt1.format(timeRangePanel.getStartDate())
                + " and " + dt1.format(timeRangePanel.getFinishDate());
        TextFileLogger textFile = new TextFileLogger(fileName, "csv");
        // Set before the rows are rendered by getRowAsString below.
        data.setQuotedStringsSuppressed(true);
        try {
            textFile.open();
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);
            String header = "";
            // Each column name is wrapped in single quotes and followed by " ,", so for columns
            // gap and count the line is "'gap' ,'count' ," with a trailing comma.
            for (int i=0; i<data.getColumnCount(); i++){
                header += "'"+data.getColumnName(i)+"' ,";
            }
            textFile.receiveLine(header);
            for (int i=0; i<data.getRowCount(); i++){
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
            return textFile.getFullName();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
        }
        return null;
    }

    /**
     * Builds an A4 PDF with metadata and a page-event template that carries a run-by header, then
     * one table row per data row. Returns the full file name, or null if writing failed.
     */
    private String processPDFData() {
        String fileName = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();
        fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator")
                + "SampleReceiptDistribution" + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) + ".pdf";
        try {
            // The writer is created and the page event registered before document.open, and the
            // metadata is also added before open, which iText requires for it to take effect.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Sample Receipt Distribution Report");
            document.addKeywords("SAMPLE");
            document.addCreator("Report Author");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            template.setHeaders(new String[]{"Sample Receipt Distribution Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")"});
            writer.setPageEvent(template);
            document.open();
            Table dataTable = initialiseDataTable();
            for (int i = 0; i < data.getRowCount(); i++) {
                data.getValueAt(i, "gap");
                data.getValueAt(i, "count");
                // Both cells go through getCell(row, column, alignment), which prints numeric
                // values as whole numbers.
                dataTable.addCell(getCell(i, "gap", Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(i, "count", Cell.ALIGN_RIGHT));
            }
            document.add(dataTable);
        } catch (DocumentException de) {
            logger.error(de);
            return null;
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
        // Closing writes out the document; this line is reached only when no exception occurred.
        document.close();
        return fileName;
    }

    /**
     * Creates a two-column table set to 70% width with 40:60 relative column widths. Two grey
     * title rows span both columns, and the column labels follow. endHeaders marks every row added
     * so far as the header that iText repeats on each new page, so the data rows must be added
     * only after this returns.
     */
    private Table initialiseDataTable() throws BadElementException, DocumentException {
        String[] columnLabels = {"Gap in Days", "Sample Count"};
        Table dataTable = new Table(columnLabels.length);
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");

        String header0 = "For Samples Received Between " + dt1.format(timeRangePanel.getStartDate()) + " and " + dt1.format(timeRangePanel.getFinishDate());
        String header1 = "Whole Days Between Date Of Birth and Date of Receipt";

        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(70.0f);
        dataTable.setPadding(3.0f);
        dataTable.setSpacing(0.0f);
        dataTable.setWidths(new int[]{40, 60});
        Cell cell = new Cell(new Phrase(header0, FontFactory.getFont("Helvetica", 10.0f, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(10.0f);
        // Spanning all columns makes the title a full-width row instead of filling one cell of a
        // row.
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        Cell cell2 = new Cell(new Phrase(header1, FontFactory.getFont("Helvetica", 10.0f, Font.BOLD)));
        cell2.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell2.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell2.setLeading(10.0f);
        cell2.setColspan(columnLabels.length);
        cell2.setBorder(Cell.NO_BORDER);
        cell2.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell2);

        dataTable.setAlignment(Cell.ALIGN_CENTER);

        for (int i = 0; i < columnLabels.length; i++) {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont("Helvetica", 10.0f, Font.BOLD))));
        }
        dataTable.endHeaders();
        dataTable.setAlignment(Cell.ALIGN_LEFT);
        // Asks iText to keep each cell whole on one page rather than splitting it across a page
        // break.
        dataTable.setCellsFitPage(true);
        return dataTable;
    }

    private Cell getCell(Object data, int alignment) throws BadElementException {
        String cellText = "";
        if (data instanceof String) {
            cellText = data.toString();
        } else if (data instanceof Integer) {
            cellText += ((Integer) data).intValue();
        } else if (data instanceof Double) {
            cellText += ((Double) data).doubleValue();
        } else {
            cellText = data.toString();
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8.0f, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Looks the value up by column name in the shared data. A null value gives an empty cell. Any
     * Number is cut to its int value, so 3.0 prints as "3" and 3.7 also prints as "3". Other
     * values are trimmed text in 8pt Helvetica.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
        String cellText = "";
        Object o = data.getValueAt(row, columnName);
        if (o != null) {
            if (o instanceof Number) {
                cellText += ((Number) o).intValue();
            } else {
                cellText = o.toString().trim();
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8.0f, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * plot the interesting columns
     */
    private void plotData() {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries ts = new XYSeries("Count");
        for (int i = 0; i < data.getRowCount(); i++) {
            Object xVal = data.getValueAt(i, "gap");
            Object yVal = data.getValueAt(i, "count");
            if ((xVal instanceof Number) && (yVal instanceof Number)) {
                ts.add((Number) xVal, (Number) yVal);
            }
        }
        dataset.addSeries(ts);
        XYPlotter plotter = new XYPlotter();
        // The chart title shows the panel's current dates, which may differ from the dates of the
        // last run if the fields were edited since.
        plotter.setChartTitle("Sample Receipt Distribution For Period " + df.format(timeRangePanel.getStartDate()) + " To " + df.format(timeRangePanel.getFinishDate()));
        plotter.setXaxisLabel("Days From Birth");
        plotter.setYaxisLabel("No. of Occurrences");
        plotter.initialiseChart(dataset, true);
        plotter.pack();
        RefineryUtilities.centerFrameOnScreen(plotter);
        // Disposing only the chart frame on close leaves the report form open for further runs.
        plotter.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        plotter.setVisible(true);
    }

    /**
     * Quit and window close share cleanup, so both exits behave the same.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) {
        plotData();
    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, logging and the Common settings are loaded from fixed local files;
        // with any argument both steps are skipped, and the form depends on Common having been set
        // up elsewhere.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        SampleReceiptDistributionReport form = new SampleReceiptDistributionReport();
        // initialise must follow construction; it sets the default date range and report directory
        // and then shows the window.
        form.initialise();
    }
}
