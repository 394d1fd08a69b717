/*
 * Builds a Swing form that reports samples in a chosen sample-ID range for patients born after a
 * cutoff about a year back, either for every hospital or for one birthplace hospital, and writes
 * the rows to a PDF file, a CSV file or both. The Run button checks the range, then starts a
 * worker thread that calls runReport. runReport fills the shared DataStore from SQL and calls
 * processData, which runs the PDF and CSV writers chosen by the checkboxes and then opens a file
 * viewer. In the PDF, rows are grouped by hospital, and each group's table follows an address
 * page. The Show button opens the same DataStore in a table viewer once a query has returned rows,
 * and initialise must be called after construction to set defaults and show the window.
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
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
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

/**
 *
 *
 * Table of hospitals, for each hospital a list of samples in the selected range
 * for patients born in the last 12 months.
 */
public class SampleConfirmationReportBySampleRange
extends MemoryWindow
{
    /**
     * Logs query and file errors, and at debug level the number of rows sent to the PDF.
     */
    private static Logger logger =
        Logger.getLogger(SampleConfirmationReportBySampleRange.class.getName());
    /**
     * One label per selected column, in the order of the SQL select list and of the cells added in
     * processPDFData. Its nine entries match the nine widths set in getTable, and the labels head
     * both the CSV file and each PDF table.
     */
    private String[] columnLabels = { "Family Name", "Mother Names",
                        "MLT", "D.O.B.", "Sex", "Hospital", "Collected", "Sample", "Rpt Rqd"};

    /**
     * Filled by runReport on the worker thread and read by the PDF and CSV writers and the Show
     * button, so this store is the state shared by every step of a run.
     */
    private DataStore data = new DataStore();
    //  containing the list of samples to be processed in a report/pdf form.

    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * getCell uses this for Timestamp values, giving date plus hours and minutes; other
     * java.util.Date values use formatter, which gives the day only.
     */
    private SimpleDateFormat DOB_formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

    private JPanel buttonPanel;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private HospitalSelectionPanel hospitalSelectionPanel;
    private JLabel jLabel1;
    private JComboBox outputFormat;
    private JButton quitButton;
    private JButton runButton;
    private SampleRangePanel sampleRangePanel;
    private JButton showDataButton;

    /** Creates a form */
    public SampleConfirmationReportBySampleRange()
    {
        // Only creates, wires and lays out the widgets; defaults such as the hospital sentinel are
        // set later in initialise.
        initComponents();
    }

    public void initialise()
    {
        // The parent setup runs before the panels here are given their defaults.
        super.initialise();

        sampleRangePanel.initialise();

        // set the hospital selection code to ALL
        hospitalSelectionPanel.setHospitalID("* ALL *");
        hospitalSelectionPanel.setHospitalDescription("All hospitals in database");

        // The user picks a directory only; the PDF and CSV writers each append their own generated
        // file name to it.
        fileSelectionPanel.setSubdirectoriesOnly(true);
        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());

        // Stays disabled until runReport gets at least one row, so Show cannot open an empty store
        // from a fresh form.
        showDataButton.setEnabled(false);
        setVisible(true);
    } // initialise



    /**
     * Only the sample range is validated; the hospital, output and orientation choices are used as
     * they stand.
     */
    private boolean checkFields()
    {
        if (!sampleRangePanel.verifyData()) return false;

        // go for it
        return true;
    }



    private void initComponents()
    {
        sampleRangePanel = new SampleRangePanel();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        fileSelectionPanel = new FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        hospitalSelectionPanel = new HospitalSelectionPanel();
        jLabel1 = new JLabel();
        outputFormat = new JComboBox();

        setTitle("Sample Confirmation Report By Sample Range");
        // Closing the window and pressing Quit both end in cleanup.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        // Both outputs start selected, so a run with default settings writes a PDF and a CSV file.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);

        jLabel1.setText("Paper Orientation");

        // processPDFData compares the chosen text with "LANDSCAPE" ignoring case; any other entry
        // gives a portrait page.
        outputFormat.setModel(new DefaultComboBoxModel(new String[] { "Landscape", "Portrait" }));

        // Top to bottom the window holds the range panel, the hospital panel, one row of output
        // options, the directory panel and the button panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(generatePDFOutput)
                        .addGap(54, 54, 54)
                        .addComponent(generateCSVOutput)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(outputFormat, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(hospitalSelectionPanel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE)))
                .addGap(12, 12, 12))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hospitalSelectionPanel, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput)
                    .addComponent(outputFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Validation runs on the Swing thread before any work starts; if the range fails, nothing else
     * happens here.
     */
    private void runButtonActionPerformed(ActionEvent evt)
    {
        boolean ok = checkFields();
        if (ok)
        {
            // The original background is kept so the finished worker can put it back.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            // Disabling Run stops a second report from starting while this one is still running.
            runButton.setEnabled(false);

            // The query and file writing run off the Swing thread so the window keeps repainting
            // during a long report.
            Thread worker = new Thread()
            {
                public void run()
                {
                    runReport();

                    // restore colour coding of 'run' button and
                    // tidy up on return to main thread
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        // Posted with invokeLater so the button reset runs on the Swing thread; it
                        // is reached only after runReport returns normally.
                        public void run()
                        {
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run"); // and back to original text
                            runButton.setEnabled(true);

                            // tidy up any mess in the panel
                            repaint();
                        }
                    });
                }
            };
            worker.start(); // spawn off the worker thread.
        } // if
    } // runButtonActionPerformed

    /**
     * Builds the SQL from the form values, copies the result into the shared store, and writes
     * output only when at least one row came back.
     */
    private void runReport()
    {
        // Only patients whose d_o_b is later than now minus Common.getDateDifference(365) are
        // selected.
        Date cutoff = new Date (System.currentTimeMillis() - Common.getDateDifference(365));

        // quotes in user supplied values are doubled so they stay inside the SQL literals
        String hospitalFilter = " and source.birthplace =";
        // The "* ALL *" sentinel set in initialise means no birthplace filter. Any other selection
        // is trimmed and matched exactly, so a selected "ABC" adds " and source.birthplace =
        // 'ABC'".
        if (hospitalSelectionPanel.getSelectedHospital().equals("* ALL *")) hospitalFilter = ""; // * ALL hospitals for report.
        else hospitalFilter = hospitalFilter + " '" + hospitalSelectionPanel.getSelectedHospital().trim().replace("'", "''") + "'\n";

        // The select list order fixes the column indexes used later, with birthplace at index 5.
        // Both ends of the sample range are inclusive and compared as strings. Ordering by
        // birthplace first keeps each hospital's rows together, which the page grouping in
        // processPDFData relies on.
        String sql = "select\n source.fam_name,\n source.mother_giv_name,\n source.mult_code," +
        "\n source.d_o_b,\n source.sex,\n source.birthplace,\n sample.collected,\n sample.sample_id,\n source.resample\n" +
        " from sample,source\n" +
        " where sample.sample_id >= '" + String.valueOf(sampleRangePanel.getStartSample()).replace("'", "''") + "'\n" +
        " and sample.sample_id <= " + "'" + String.valueOf(sampleRangePanel.getFinishSample()).replace("'", "''") + "'\n" +
        hospitalFilter + " and source.d_o_b > " + org.bratezo.LabMaster.Common.getSQLDate(cutoff) + "\n" +
        " and source.patient_id = sample.source_id\n" +
        " order by birthplace, d_o_b, fam_name\n";

        // Prints the full SQL text to standard output before it runs.
        System.out.println(sql);

        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);

        // Rows, column classes and column names are all copied in; getCell later finds columns by
        // these names.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // With no rows, only a message is shown, and Show keeps its current enabled state.
        if (data.getRowCount() > 0)
        {
            processData();
            showDataButton.setEnabled(true);
        } // if
        else org.bratezo.LabMaster.Common.showMessage(
        "Query returned no data for specified parameters.");
    } // runReport

    /**
     * Returns the full name of the written CSV file, or null after showing an error message if
     * writing fails.
     */
    private String processCSVData()
    {
        // Gives the day stamp in the file name, so runs by the same user on the same day produce
        // the same base name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        // The base name is directory, separator, "ConfirmationReportBySample_", the user in upper
        // case, "_" and yyyyMMdd. No extension is added here; "csv" is passed to the logger
        // separately.
        String fileName = fileSelectionPanel.getSelectedDirectory() +
        System.getProperty("file.separator") +
        "ConfirmationReportBySample" + "_" + Common.getDBMSUser().toUpperCase() +
        "_" + df.format(Common.today());

        // The first line records who ran the report and when, to the second.
        String header = "Received Samples Confirmation Report By Sample Range" +
        " (run by " + Common.getDBMSUser() + " on " +
        timeStamp.format(Common.today()) + ")";

        String header2 = "Sample Range From " + sampleRangePanel.getStartSample() +
        " To " + sampleRangePanel.getFinishSample();

        // Each label is followed by a comma, so the line ends with a trailing comma, as in "Family
        // Name,Mother Names,...,Rpt Rqd,".
        String header3 = "";
        for (int i = 0; i < columnLabels.length; i++)
        {
            header3 = header3 + columnLabels[i] + ",";
        } // for

        // Ok, lets instantiate and use a data logger...
        TextFileLogger dataLogger = new TextFileLogger(fileName, "csv");

        // rows are written using the datastore's getRowAsString method; quotes around
        // String fields are suppressed, in line with normal CSV output of strings.
        data.setQuotedStringsSuppressed(true); // so doesn't print quotes...

        try
        {
            // Lines are written in this order: open, the three header lines, one line per row,
            // close.
            dataLogger.open();
            dataLogger.receive(header);
            dataLogger.receive(header2);
            dataLogger.receive(header3);
            // Row text comes from the DataStore's own formatting, not from getCell, so CSV dates
            // do not follow the two SimpleDateFormat fields.
            for (int i=0; i < data.getRowCount(); i++)
            {
                data.getRowAsString(i);
                dataLogger.receive(data.getRowAsString(i));
            } // for

            dataLogger.close();
            return dataLogger.getFullName();
        } // try

        catch  (IOException ioe)
        {
            logger.error(ioe);
            org.bratezo.LabMaster.Common.showMessage(this,
            "Report Failure",
            "An error has occurred in generating the report - system message is \n " +
            ioe.getMessage() + "\n" +
            "If the error message indicates a disk full, re-run the report " +
            "and save to a local drive.");
            return null;
        } // catch
    } // processCSVData

    /**
     * The viewer dialog is created first, and each file that is written is passed to it. When both
     * outputs succeed, setFileName is called twice and the CSV name is the later call. A writer
     * returning null passes nothing, and the dialog is shown even if no file was made.
     */
    private void processData()
    {
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();

        if (generatePDFOutput.isSelected())
        {
            String pdfFile = processPDFData();
            if (pdfFile != null) fvd.setFileName(pdfFile);
        }

        if (generateCSVOutput.isSelected())
        {
            String csvFile = processCSVData();
            if (csvFile != null) fvd.setFileName(csvFile);
        }

        fvd.setVisible(true);
    }

    // return the name of the created file, or null if some failure...
    private String processPDFData()
    {
        // The PDF name is built like the CSV one but with ".pdf" appended; landscape adds "LF" to
        // the base name so the two orientations do not overwrite each other.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String fileName = "";

        Document document = null;
        // Page event handler; it supplies the site name used as the title and draws the header
        // text set below on the pages.
        PageA4Template events = new PageA4Template();

        if (((String)outputFormat.getSelectedItem()).equalsIgnoreCase("LANDSCAPE"))
        {
            // 297mm wide by 210mm high
            document = new Document(PageSize.A4.rotate());
            fileName = fileSelectionPanel.getSelectedDirectory()
            + System.getProperty("file.separator") + "ConfirmationReportBySampleLF" + "_"
            + Common.getDBMSUser().toUpperCase() +
            "_" + df.format(Common.today()) + ".pdf";
        } // if
        else
        {
            document = new Document(PageSize.A4); // 210mm wide by 297 mm high
            // default margins are 36 for right top left bottom.
            fileName = fileSelectionPanel.getSelectedDirectory()
            + System.getProperty("file.separator") + "ConfirmationReportBySample" + "_"
            + Common.getDBMSUser().toUpperCase() +
            "_" + df.format(Common.today()) + ".pdf";
        } // else


        try
        {
            // The writer is bound to the document, and the page event is set, before open, so both
            // apply from the first page.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle(events.getSiteName());
            document.addSubject("Received Samples Confirmation Report");
            document.addKeywords("NNS CONFIRM");
            document.addCreator("Alex Marsh");
            document.addAuthor(org.bratezo.LabMaster.Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // The header embeds the run time using Date.toString formatting.
            events.setHeaders(new String[] {"Received Samples Confirmation Report Run on "
            + new java.util.Date(System.currentTimeMillis())});

            writer.setPageEvent(events);

            document.open();
            // Walks the rows, grouped by hospital. For rows with hospitals A, A, B the output is:
            // address A, new page, a table of 2 rows, new page, address B, new page, a table of 1
            // row.
            Table dataTab = getTable();
            int rowCounter = 0;
            String lastHospital = "";
            String thisHospital;
            for (int i=0; i < data.getRowCount(); i++)
            {
                // Column 5 is birthplace in the select list, so this reads the row's hospital id.
                thisHospital = (String)data.getValueAt(i, 5);
                // rowCounter is 0 only on the first row, so the first hospital gets its address
                // page without flushing a table that has no data rows.
                if (rowCounter == 0)
                {
                    lastHospital = thisHospital;
                    document.add(getHospitalAddress(thisHospital));
                    document.newPage();
                } // if
                else
                {
                    // On a change of hospital, compared ignoring case, the finished table is
                    // flushed, the new address gets its own page, and a fresh table with heading
                    // rows is started.
                    if (!thisHospital.equalsIgnoreCase(lastHospital))
                    {
                        document.add(dataTab);
                        document.newPage();

                        document.add(getHospitalAddress(thisHospital));
                        document.newPage();

                        dataTab = getTable();
                        lastHospital = thisHospital;

                    } // if not equal
                } // else not first in list

                // Nine cells per row, in label order. getCell finds each value by column name, so
                // this list, not the select order, sets the PDF column layout.
                dataTab.addCell(getCell(i, "fam_name", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "mother_giv_name", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "mult_code", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "d_o_b", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "sex", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "birthplace", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "collected", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "sample_id", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "resample", Cell.ALIGN_CENTER));
                rowCounter++;
            } // for

            logger.debug("Sent " + rowCounter + " lines to document.");
            // The last group's table is flushed here, since no hospital change follows it inside
            // the loop.
            document.add(dataTab);
        } // try
        catch  (DocumentException de)
        {
            // A document error is only logged; the user sees no message, and null tells
            // processData that no PDF was made.
            logger.error(de);
            return null;
        } // catch

        catch  (IOException ioe)
        {
            logger.error(ioe);
            org.bratezo.LabMaster.Common.showMessage(this,
            "Report Failure",
            "An error has occurred in generating the report - system message is \n " +
            ioe.getMessage() + "\n" +
            "If the error message indicates a disk full, re-run the report " +
            "and save to a local drive.");
            return null;
        } // catch

        // Closing finishes the PDF file; this is reached only when no exception was caught.
        document.close();
        return fileName;
    } // processPDFData

    /**
     * Scans every column for a name match ignoring case and formats that row's value. If several
     * columns match, the last one wins. A null value or an unmatched name gives an empty cell, set
     * in 8 point Helvetica with the given alignment.
     */
    private Cell getCell(int row, String columnName, int alignment)
    throws BadElementException
    {
        String cellText = "";
        for (int i=0; i < data.getColumnCount(); i++)
        {
            if (data.getColumnName(i).equalsIgnoreCase(columnName))
            {
                Object o = data.getValueAt(row, i);
                if (o != null)
                {
                    // Timestamp is a subclass of java.util.Date, so it has to be tested first;
                    // swapping the branches would format every Timestamp with the day-only
                    // pattern.
                    if (o instanceof Timestamp)
                    {
                        cellText = DOB_formatter.format(o);
                    } // if
                    else if (o instanceof java.util.Date)
                    {
                        cellText = formatter.format(o);
                    } // else if
                    else
                        cellText = o.toString().trim();
                } // if - leave as "" otherwise.
            } // if
        } // for
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    } // getCell

    // puts the fields from both columns into the same cell, with
    // a space in between.
    private Cell getCell(int row, String columnName1, String columnName2, int alignment)
    throws BadElementException
    {
        // Takes the first column's trimmed text, then appends a space and the second's. "Smith"
        // and "A" give "Smith A"; a null first value and "A" give " A", and a null second value
        // leaves the first unchanged.
        String cellText = "";
        for (int i=0; i < data.getColumnCount(); i++)
        {
            if (data.getColumnName(i).equalsIgnoreCase(columnName1))
            {
                Object o = data.getValueAt(row, i);
                if (o == null) cellText = "";
                else
                    cellText = o.toString().trim();
            } // if
        } // for

        for (int i=0; i < data.getColumnCount(); i++)
        {
            if (data.getColumnName(i).equalsIgnoreCase(columnName2))
            {
                Object o = data.getValueAt(row, i);
                if (o == null) cellText = cellText + "";
                else
                    cellText = cellText + " " + o.toString().trim();
            } // if
        } // for

        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    } // getCell

    /**
     * Builds a fresh table for one hospital group: a grey title row spanning every column, then
     * one bold row of column labels. The column count comes from the store, which must hold nine
     * columns to match the widths array and columnLabels.
     */
    private Table getTable()
    throws BadElementException, DocumentException
    {
        Table dataTab = new Table(data.getColumnCount());
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth((float)100.0);  // span the whole page...
        dataTab.setPadding(3); // cell padding
        dataTab.setSpacing((float)0.0); // cell  spacing

        // These are relative widths summing to 90, so Family Name gets 15/90, about 16.7 percent
        // of the full-page table, and Mother Names gets 20/90, about 22.2 percent.
        dataTab.setWidths(new int[] {15, 20, 5, 11, 5, 9, 11, 9, 5});

        // table headings.
        Cell cell = new Cell(new Phrase("Sample Range From "
        + sampleRangePanel.getStartSample() +
        " To " + sampleRangePanel.getFinishSample(),
        FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD)));

        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        // A 25 point leading gives the 12 point title row extra height.
        cell.setLeading((float)25.0);

        // The title spans every column, so it fills one whole row.
        cell.setColspan(data.getColumnCount());
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell);
        dataTab.setAlignment(Cell.ALIGN_CENTER);

        // column headers
        for (int i=0; i < columnLabels.length; i++)
        {
            dataTab.addCell(new Cell(new Phrase(columnLabels[i],
            FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
        } // for i - headers
        // endHeaders marks the title and label rows as the table's headers, which iText repeats
        // when a table runs onto another page.
        dataTab.endHeaders();
        dataTab.setAlignment(Cell.ALIGN_LEFT);

        // keep cells from being split across pages
        dataTab.setCellsFitPage(true);

        return dataTab;

    } // getTable

    /**
     * Looks up the hospital by the birthplace id and returns one left-indented paragraph: ten
     * empty lines, then contact, hospital name and four address lines. A null field adds an empty
     * paragraph, so each later line keeps its place. An id with no hospital gives a one-line
     * notice instead.
     */
    private Paragraph getHospitalAddress(String hospitalID)
    {
        Hospital currentHospital = Hospital.selectByID(hospitalID);
        if (currentHospital != null)
        {
            Paragraph p1 = new Paragraph();
            p1.setAlignment("LEFT");
            // 86-0 evaluates to 86, so the address block is indented 86 points from the left
            // margin.
            p1.setIndentationLeft((float)86-0);

            // skip 10 lines using empty paras before the address.
            for (int i=0; i < 10; i++)
            {
                p1.add(new Paragraph("", FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // for

            // contact might be null or missing from database, prevent NPE
            if (currentHospital.getContactName() != null)
            {
                p1.add(new Paragraph(currentHospital.getContactName(),
                FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // if
            else
                p1.add(new Paragraph(""));

            if (currentHospital.getHospitalName() != null)
            {
                p1.add(new Paragraph(currentHospital.getHospitalName(),
                FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // if
            else
                p1.add(new Paragraph(""));

            if (currentHospital.getAddress1() != null)
            {
                p1.add(new Paragraph(currentHospital.getAddress1(),
                FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // if
            else
                p1.add(new Paragraph(""));

            if (currentHospital.getAddress2() != null)
            {
                p1.add(new Paragraph(currentHospital.getAddress2(),
                FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // if
            else
                p1.add(new Paragraph(""));

            if (currentHospital.getAddress3() != null)
            {
                p1.add(new Paragraph(currentHospital.getAddress3(),
                FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // if
            else
                p1.add(new Paragraph(""));

            if (currentHospital.getAddress4() != null)
            {
                p1.add(new Paragraph(currentHospital.getAddress4(),
                FontFactory.getFont(FontFactory.HELVETICA, 12)));
            } // if
            else
                p1.add(new Paragraph(""));

            return p1;
        } // if - hospital not null
        else return new Paragraph("No hospital address details available at present.....");
    } // getHospitalAddress

    /**
     * Same cleanup path as closing the window.
     */
    private void quitButtonActionPerformed(ActionEvent evt)
    {
        cleanup();
    } // quitButtonActionPerformed

    /**
     * Opens a viewer on the same DataStore, offset 50 pixels right and down from this window. The
     * run status is set before initialise is called.
     */
    private void showDataButtonActionPerformed(ActionEvent evt)
    {
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX()+50, getY()+50);
        tv.setVisible(true);
    } // showDataButtonActionPerformed

    private void formWindowClosing(WindowEvent evt)
    {
        cleanup();
    } // formWindowClosing

    /**
     * With no arguments, logging and Common are set up from fixed configuration files; with any
     * argument both steps are skipped, so Common must already be ready. initialise already makes
     * the form visible before the last call here.
     */
    public static void main(String args[])
    {
        if (args.length == 0)
        {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        SampleConfirmationReportBySampleRange cr = new SampleConfirmationReportBySampleRange();
        cr.initialise();
        cr.setVisible(true);
    } // main
}
