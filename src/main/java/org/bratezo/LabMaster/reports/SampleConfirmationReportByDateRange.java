/*
 * Builds a Swing form that lists samples received between two dates, joined to their source
 * records, and writes them to a PDF file, a CSV file, or both, in a chosen directory. Pressing Run
 * checks the time range, then a background thread calls runReport, which builds the SQL from the
 * form panels and loads the rows into the shared DataStore. It then hands back to the event thread
 * to call processData, which runs the selected writers and opens a file viewer. The PDF groups
 * rows by birthplace, giving each hospital an address page followed by its own table. Show opens
 * the same DataStore in a table viewer once a run has returned rows.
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel;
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
 * Given a date range this reports on all the samples received in that time.
 *
 */
public class SampleConfirmationReportByDateRange extends MemoryWindow {

    private static Logger logger = Logger.getLogger(SampleConfirmationReportByDateRange.class.getName());
    /**
     * Query result shared by runReport, both writers, the cell builders and the Show viewer; all
     * lookups elsewhere go by the SQL column names in the select list.
     */
    private DataStore data = new DataStore();
    /**
     * Used by getCell for java.sql.Date values, which get the day only.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Used by getCell for java.sql.Timestamp values, which get the day plus hours and minutes.
     */
    private SimpleDateFormat DOB_formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
    /**
     * Used to stamp the run time in the first CSV header line.
     */
    private SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    // Variables declaration - do not modify
    private JCheckBox birthRangeRestriction;
    private JPanel buttonPanel;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private HospitalSelectionPanel hospitalSelectionPanel;
    private JLabel jLabel1;
    private JComboBox outputFormat;
    private JButton quitButton;
    private JButton runButton;
    private SamplePrefixSelectionPanel samplePrefixSelectionPanel;
    private JButton showDataButton;
    private TimeRangePanel timeRangePanel;
    // End of variables declaration

    public SampleConfirmationReportByDateRange() {
        // Only builds and lays out the widgets; initialise must still be called to set defaults
        // and show the window, as main does.
        initComponents();
    }

    @Override
    public void initialise() {
        // The "* ALL *" hospital ID set below is the value runReport checks to drop the hospital
        // condition, and the empty prefix makes the LIKE pattern match every sample ID.
        super.initialise();

        timeRangePanel.setStartLabel("Receipt From");
        timeRangePanel.setFinishLabel("To");
        timeRangePanel.initialise();

        samplePrefixSelectionPanel.setSamplePrefix("");
        hospitalSelectionPanel.setHospitalID("* ALL *");
        hospitalSelectionPanel.setHospitalDescription("All hospitals in database");

        // Only directories can be picked, because both writers build their file names from
        // getSelectedDirectory plus the platform file separator.
        fileSelectionPanel.setSubdirectoriesOnly(true);
        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        // Show stays disabled until a run returns at least one row, so the viewer is never opened
        // on an empty DataStore.
        showDataButton.setEnabled(false);
        setVisible(true);
    }

    private void runReport() {
        // The cutoff is the current time minus Common.getDateDifference(365). It bounds d_o_b only
        // when the 12-month checkbox is ticked, which is its default.
        Date lastYear = new Date(System.currentTimeMillis() - Common.getDateDifference(365));
        String hospitalFilter = " and source.birthplace =";
        String birthDateFilter = " and source.d_o_b > " + Common.getSQLDate(lastYear);
        // With the box unticked the birth-date condition is dropped entirely, so children of any
        // age are reported.
        if (!birthRangeRestriction.isSelected()) {
            birthDateFilter = "";
        }
        // If hospital ID not specified, then make it dependent on sample only
        if (hospitalSelectionPanel.getSelectedHospital().equals("* ALL *")) {
            hospitalFilter = "";
        } else {
            // Single quotes in the hospital ID are doubled so the value stays one SQL string
            // literal, for example O'Hare becomes 'O''Hare'. The fragment starts with "and" so it
            // can follow the receipt-date conditions directly.
            hospitalFilter = hospitalFilter + " '"
                          + hospitalSelectionPanel.getSelectedHospital().trim().replace("'", "''") + "'\n";
        }
        // Samples received within the time range, joined to their source record
        String sql =
                      "select\n"
                      + " source.fam_name,\n"
                      + " source.mother_giv_name,\n"
                      + " source.mother_fam_name,\n"
                      + " source.mult_code,\n"
                      + " source.d_o_b,\n"
                      + " source.sex,\n"
                      + " source.birthplace,\n"
                      + " sample.collected,\n"
                      + " sample.sample_id,\n"
                      + " source.resample\n"
                      + " from sample,source\n"
                      + " where sample.sample_id LIKE '"
                      + samplePrefixSelectionPanel.getSamplePrefix().trim().replace("'", "''") + "%"
                      + "'\n"
                      + " and sample.recieved >= " + Common.getSQLDate(timeRangePanel.getStartDate()) + "\n"
                      + " and sample.recieved <= " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n"
                      + hospitalFilter
                      + birthDateFilter
                      + "\n"
                      + " and source.patient_id = sample.source_id\n"
                      + " order by birthplace, d_o_b, fam_name\n";

        /* Debug */
        System.out.println(sql);

        // The query above joins sample to source on patient_id = source_id and keeps received
        // dates inclusive at both ends. The trimmed, quote-doubled prefix gets "%" appended, so
        // prefix AB matches AB1, AB22 and so on. The ordering by birthplace, then d_o_b, then
        // fam_name is what lets processPDFData start a new hospital section whenever birthplace
        // changes.
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // The rows, column classes and labels go into the shared DataStore. getTable and the cell
        // builders assume the ten columns of the select list, in this order.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        // Dialogs and button state must be touched on the event thread, so the outcome is posted
        // there. With rows, the files are written and Show is enabled; with none, only a message
        // appears.
        SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (data.getRowCount() > 0) {
                        processData();
                        showDataButton.setEnabled(true);
                    } else {
                        Common.showMessage("Selection criteria returned no data.");
                    }
                }
            });
    }

    /**
     * Writes a header block and then one line per row to
     * ConfirmationReportByDate_<USER>_<yyyyMMdd> in the chosen directory, with no extension added
     * here. For example, user abc gives a name ending _ABC_ followed by today's date. It returns
     * the logger's full file name, or null after logging and showing a message on IOException.
     */
    private String processCSVData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat longDate = new SimpleDateFormat("dd MMM yyyy");
        String fileName = fileSelectionPanel.getSelectedDirectory()
                      + System.getProperty("file.separator")
                      + "ConfirmationReportByDate"
                      + "_"
                      + Common.getDBMSUser().toUpperCase()
                      + "_"
                      + df.format(Common.today());
        String header0 = "Sample Receipt Confirmation Report (run by " + Common.getDBMSUser()
                      + " on " + timeStamp.format(Common.today()) + ")";
        // The dates are concatenated directly, so their own toString output appears in the header.
        String header1 = "Samples Received From " + timeRangePanel.getStartDate() + " To "
                      + timeRangePanel.getFinishDate();
        // The empty third header line separates the titles from the column header line.
        String header2 = "";
        TextFileLogger textFile = new TextFileLogger(fileName);
        // This switches on the DataStore's quoted-string suppression before the rows are turned
        // into text, and the setting stays on the shared DataStore afterwards.
        data.setQuotedStringsSuppressed(true);
        try {
            textFile.open();
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);
            // Each column name is wrapped in single quotes and followed by " ,", so the header
            // line ends with a trailing separator after the last name.
            String header = "";
            for (int i = 0; i < data.getColumnCount(); i++) {
                header = header + "'" + data.getColumnName(i) + "' ,";
            }
            textFile.receiveLine(header);
            // Each row's text comes from DataStore.getRowAsString, so its field layout is whatever
            // that method produces.
            for (int i = 0; i < data.getRowCount(); i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
            return textFile.getFullName();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(
                          this,
                          "Report Failure",
                          "An error has occurred in generating the report - system message is \n "
                          + ioe.getMessage() + "\nIf the error message indicates a disk full, re-run the report and"
                          + " save to a local drive."
            );
            // Returning null tells processData not to pass this file to the viewer.
            return null;
        }
    }

    /**
     * Called on the event thread only after rows exist. Each selected writer runs in turn, PDF
     * first. A successful writer's file name is handed to the viewer, so with both ticked the CSV
     * name is set after the PDF name. The dialog is shown even if both writers fail or neither box
     * is ticked.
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
     * Returns the written file's full name, or null on failure; processData skips the viewer
     * update when it gets null.
     */
    private String processPDFData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String fileName = "";
        Document document = null;
        PageA4Template events = new PageA4Template();
        // A case-insensitive "Landscape" selection gives rotated A4 and the "LF" file-name suffix;
        // any other item, meaning Portrait, gives upright A4. Both names end in ".pdf" and carry
        // the user and a yyyyMMdd stamp.
        if (((String) outputFormat.getSelectedItem()).equalsIgnoreCase("LANDSCAPE")) {
            document = new Document(PageSize.A4.rotate());
            fileName = fileSelectionPanel.getSelectedDirectory()
                          + System.getProperty("file.separator")
                          + "ConfirmationReportByDateLF"
                          + "_"
                          + Common.getDBMSUser().toUpperCase()
                          + "_"
                          + df.format(Common.today())
                          + ".pdf";
        } else {
            document = new Document(PageSize.A4);
            fileName = fileSelectionPanel.getSelectedDirectory()
                          + System.getProperty("file.separator")
                          + "ConfirmationReportByDate"
                          + "_"
                          + Common.getDBMSUser().toUpperCase()
                          + "_"
                          + df.format(Common.today())
                          + ".pdf";
        }
        try {
            // Furniture
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));

            document.addTitle(events.getSiteName());
            document.addSubject("Received Samples Confirmation Report");
            document.addKeywords("NNS CONFIRM");
            document.addCreator("Alex Marlow");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // java.sql.Date's toString prints only the year, month and day, so the header shows
            // the run date without a time.
            events.setHeaders(new String[] {"Confirmation Report Run on " + new Date(System.currentTimeMillis())});
            // The template is registered as the page-event handler, so the writer calls it as each
            // page is produced.
            writer.setPageEvent(events);
            document.open();
            // End of Furniture
            Table dataTab = getTable();
            int rowCounter = 0;
            String lastHospital = "";
            for (int i = 0; i < data.getRowCount(); i++) {
                String thisHospital = (String) data.getValueAt(i, "birthplace");
                // The first row always emits the address page for its hospital and sets
                // lastHospital, so the change check below starts from a known value.
                if (rowCounter == 0) {
                    lastHospital = thisHospital;
                    document.add(getHospitalAddress(thisHospital));
                    document.newPage();
                } else {
                    // Rows arrive sorted by birthplace, so a change means the previous hospital is
                    // complete. For example, birthplaces A, A, B give the address for A, a table
                    // with two rows, the address for B, then a table with one row. The comparison
                    // ignores case.
                    if (!thisHospital.equalsIgnoreCase(lastHospital)) {
                        // Whatever is in this table was for "last" hospital, now send to doc
                        document.add(dataTab);
                        document.newPage();
                        document.add(getHospitalAddress(thisHospital));
                        document.newPage();
                        // Put the table back to start again for this hospital
                        dataTab = getTable();
                        lastHospital = thisHospital;
                    }
                }
                /* Family Name, Mothers Names, MLT Code, D.O.B, Sex, Hospital, Collected, Sample ID, Rpt Rqd */
                dataTab.addCell(getCell(i, "fam_name", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "mother_giv_name", "mother_fam_name", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "mult_code", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "d_o_b", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "sex", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "birthplace", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "collected", Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "sample_id", Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "resample", Cell.ALIGN_CENTER));
                rowCounter++;
            }
            System.out.println("Sent " + rowCounter + " lines to document.");
            // The last hospital's table is never flushed inside the loop, so it is added here.
            document.add(dataTab);
        } catch (DocumentException de) {
            // A DocumentException is only logged, with no message shown, and the null result
            // leaves the viewer without this file.
            logger.error(de);
            return null;
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(
                          this,
                          "Report Failure",
                          "An error has occurred in generating the report - system message is \n "
                          + ioe.getMessage() + "\nIf the error message indicates a disk full, re-run the report and"
                          + " save to a local drive."
            );
            return null;
        }
        // Closing finishes writing the PDF to disk before the name is returned for the viewer.
        document.close();
        return fileName;
    }

    /**
     * Scans every column for a case-insensitive name match, so if several columns matched, the
     * last would win. Timestamps get date and minutes, Dates get the day only, and other values
     * are trimmed. A null value or an unknown column name gives an empty cell rather than an
     * error.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
        String cellText = "";
        for (int i = 0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName)) {
                Object o = data.getValueAt(row, i);
                if (o != null) {
                    if (o instanceof java.sql.Timestamp) {
                        cellText = DOB_formatter.format(o);
                    } else if (o instanceof java.sql.Date) {
                        cellText = formatter.format(o);
                    } else {
                        cellText = o.toString().trim();
                    }
                }
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Joins two columns into one cell: the first value, then a space and the second value. For
     * example, Jane and Doe give "Jane Doe". A null second value adds nothing, giving "Jane",
     * while a null first value and Doe give " Doe" with a leading space.
     */
    private Cell getCell(int row, String columnName1, String columnName2, int alignment) throws BadElementException {
        String cellText = "";
        for (int i = 0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName1)) {
                Object o = data.getValueAt(row, i);
                if (o == null) {
                    cellText = "";
                } else {
                    cellText = o.toString().trim();
                }
            }
        }
        for (int i = 0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName2)) {
                Object o = data.getValueAt(row, i);
                if (o == null) {
                    cellText = cellText + "";
                } else {
                    cellText = cellText + " " + o.toString().trim();
                }
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * A fresh table is built for each hospital section, so every section repeats the title row and
     * the column labels.
     */
    private Table getTable() throws BadElementException, DocumentException {
        String[] columnLabels = {
            "Family Name",
            "Mother Names",
            "MLT",
            "D.O.B.",
            "Sex",
            "Hospital",
            "Collected",
            "Sample",
            "Rpt Rqd"
        };
        Table dataTab = new Table(data.getColumnCount() - 1); // Both mother name columns share one table column
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100f);
        dataTab.setPadding(3);
        dataTab.setSpacing(0);
        // The widths are relative: they sum to 95, so Family Name gets 15/95 of the table width
        // and Mother Names 25/95.
        dataTab.setWidths(new int[] {15, 25, 5, 11, 5, 9, 11, 9, 5}); // One width per header label
        // The report header is within the table...
        Cell cell = new Cell(
                      new Phrase(
                      "Samples Received From " + timeRangePanel.getStartDate() + " To " + timeRangePanel.getFinishDate(),
                      FontFactory.getFont("Helvetica", 12, Font.BOLD)
        )
        );
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(25f);
        cell.setColspan(data.getColumnCount() - 1); // Spans every table column
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
        // The title cell goes in first, then the nine labels, so endHeaders marks both rows as the
        // table header.
        dataTab.addCell(cell);
        dataTab.setAlignment(Cell.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {
            dataTab.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        // The library repeats these header rows at the top of each page the table spills onto.
        dataTab.endHeaders();
        // The later left alignment replaces the earlier centre setting and is the one in force
        // when the table is added.
        dataTab.setAlignment(Cell.ALIGN_LEFT);
        // Rows are kept whole rather than split across a page break.
        dataTab.setCellsFitPage(true);
        return dataTab;
    }

    /**
     * Looks up the hospital by ID and lays out a left-indented block of 86 points. The ten empty
     * paragraphs push the address down the page. Each of the six lines adds either its text or an
     * empty paragraph when the value is null, so the following lines stay in position. If no
     * hospital is found, a single fallback sentence is returned instead.
     */
    private Paragraph getHospitalAddress(String hospitalID) {
        Hospital currentHospital = Hospital.selectByID(hospitalID);
        if (currentHospital != null) {
            Paragraph p1 = new Paragraph();
            p1.setAlignment("LEFT");
            p1.setIndentationLeft(86);
            for (int i = 0; i < 10; i++) {
                p1.add(new Paragraph("", FontFactory.getFont("Helvetica", 12)));
            }
            if (currentHospital.getContactName() != null) {
                p1.add(new Paragraph(currentHospital.getContactName(), FontFactory.getFont("Helvetica", 12)));
            } else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getHospitalName() != null) {
                p1.add(new Paragraph(currentHospital.getHospitalName(), FontFactory.getFont("Helvetica", 12)));
            } else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress1() != null) {
                p1.add(new Paragraph(currentHospital.getAddress1(), FontFactory.getFont("Helvetica", 12)));
            } else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress2() != null) {
                p1.add(new Paragraph(currentHospital.getAddress2(), FontFactory.getFont("Helvetica", 12)));
            } else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress3() != null) {
                p1.add(new Paragraph(currentHospital.getAddress3(), FontFactory.getFont("Helvetica", 12)));
            } else {
                p1.add(new Paragraph(""));
            }
            if (currentHospital.getAddress4() != null) {
                p1.add(new Paragraph(currentHospital.getAddress4(), FontFactory.getFont("Helvetica", 12)));
            } else {
                p1.add(new Paragraph(""));
            }
            return p1;
        }
        return new Paragraph("No hospital address details available at present.....");
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        timeRangePanel = new TimeRangePanel();
        samplePrefixSelectionPanel = new SamplePrefixSelectionPanel();
        hospitalSelectionPanel = new HospitalSelectionPanel();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        fileSelectionPanel = new FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        outputFormat = new JComboBox<>();
        jLabel1 = new JLabel();
        birthRangeRestriction = new JCheckBox();

        // Closing only hides the window; the listener below also routes the close through cleanup,
        // just as Quit does.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Sample Confirmation Report By Date Range");
        addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent evt) {
                    formWindowClosing(evt);
                }
            });

        // Both outputs start ticked, so a default run writes a PDF and a CSV.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new java.awt.event.ActionListener() {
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
        quitButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    quitButtonActionPerformed(evt);
                }
            });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    showDataButtonActionPerformed(evt);
                }
            });

        buttonPanel.add(showDataButton);

        // Only "Landscape" is tested by name in processPDFData, so "Portrait" takes the upright A4
        // branch.
        outputFormat.setModel(new DefaultComboBoxModel<String>(new String[] {"Landscape", "Portrait"}));

        jLabel1.setText("Paper Orientation");

        // Ticked by default, which makes runReport add the one-year d_o_b condition unless the
        // user clears it.
        birthRangeRestriction.setSelected(true);
        birthRangeRestriction.setText("Report on children born in the last 12 months only");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(birthRangeRestriction)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(generatePDFOutput)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 48, Short.MAX_VALUE)
                        .addComponent(generateCSVOutput)
                        .addGap(27, 27, 27)
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(outputFormat, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(samplePrefixSelectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(hospitalSelectionPanel, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE))
                    .addComponent(fileSelectionPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(samplePrefixSelectionPanel, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hospitalSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(outputFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(generateCSVOutput)
                    .addComponent(generatePDFOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(birthRangeRestriction)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Only the time range is validated; the prefix, the hospital and the directory are passed to
     * the report as they are.
     */
    private boolean checkFields() {
        if (!timeRangePanel.verifyData()) {
            return false;
        }
        return true;
    }

    /**
     * The report runs on its own thread so the event thread stays free while the query and file
     * writing happen. The original background colour is captured first so it can be restored
     * afterwards.
     */
    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        boolean ok = checkFields();
        if (ok) {
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            Thread worker = new Thread() {
                    @Override
                    public void run() {
                        runReport();
                        // Posted after runReport returns, so the button reset is queued behind the
                        // result handling that runReport already posted.
                        SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    runButton.setBackground(bg);
                                    runButton.setForeground(Color.BLACK);
                                    runButton.setText("Run");
                                    // Repainting the window makes the restored button state
                                    // visible straight away.
                                    repaint();
                                }
                            });
                    }
                };
            worker.start();
        }
    }//GEN-LAST:event_runButtonActionPerformed

    private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    /**
     * Opens a viewer on the shared DataStore itself, placed 50 pixels right and down from this
     * window.
     */
    private void showDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showDataButtonActionPerformed
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    }//GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing

    public static void main(String[] args) {
        // With no arguments, logging and Common are set up from fixed configuration files before
        // the window is built; with any argument, that setup is skipped.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        SampleConfirmationReportByDateRange cr = new SampleConfirmationReportByDateRange();
        cr.initialise();
    }
}
