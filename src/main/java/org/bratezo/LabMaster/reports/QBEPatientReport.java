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
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientCollection;
import org.bratezo.LabMaster.reports.templates.BaseReportTemplate;
import org.bratezo.util.TextFileLogger;

/**
 * Report engine for generating Patient Reports
 *
 * Produces a PDF table and/or a CSV file listing the patients held in a
 * PatientCollection. The PDF uses the standard report template.
 */
public class QBEPatientReport {

    private static Logger logger = Logger.getLogger(QBEPatientReport.class.getName());
    // Instance variables for this class
    private PatientCollection data = null;
    private String reportName = "QBEPatientReport";
    private String destinationDirectory = "";
    private String PDFfileName = null;
    private String reportHeader = "Patient Data Selection via Query By Example";
    private boolean generatePDF = true;
    private boolean generateCSV = false;
    private SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat df3 = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
    /**
     * The PDF table, its widths array and the CSV header all depend on this order and count of
     * nine columns.
     */
    private String[] columnLabels = {"Code", "Family Name", "Giv. Name", "MLT", "Mother", "Birth Date", "Wt", "Sex", "Born"};
    /**
     * Percentage of the page width given to the PDF table.
     */
    private Integer tableWidth = new Integer(100);
    private String paperSelection = "A4"; // Default to A4
    private String CSVFileName = null;

    /**
     * Control flag to generate a CSV file
     *
     * @param generateCSVFile boolean
     */
    public void setCSVGeneration(boolean generateCSVFile) {
        generateCSV = generateCSVFile;
    }

    /**
     * Control flag to generate a PDF file
     *
     * @param generatePDFFile boolean
     */
    public void setPDFGeneration(boolean generatePDFFile) {
        generatePDF = generatePDFFile;
    }

    /**
     * Copy a patientCollection into the report for processing
     *
     * @param p PatientCollection
     */
    public void setPatientCollection(PatientCollection p) {
        data = p;
    }

    /**
     * Set header text for report - one line. Null or blank text keeps the
     * current header.
     *
     * @param headerText String
     */
    public void setReportHeader(String headerText) {
        // Null or blank text leaves the existing header unchanged.
        if (headerText == null || headerText.trim().isEmpty()) {
        } else {
            this.reportHeader = headerText;
        }
    }

    /**
     * Set table width as % value (0 to 100)
     *
     * @param width Integer
     */
    public void setTableWidth(Integer width) {
        this.tableWidth = width;
    }

    /**
     * Set paper selection default is A4 for A4 portrait can also use A3, A3L for
     * A3 landscape, A4L for A4 landscape.
     *
     * @param selection String
     */
    public void setPaperSelection(String selection) {
        this.paperSelection = selection;
    }

    /**
     * Set the name of the report - by default "QBEPatientReport".
     * The user-id processing the report and the current date are appended
     * to it to build the file name.
     *
     * @param repName String
     */
    public void setReportName(String repName) {
        reportName = repName;
    }

    /**
     * Return the location of the generated PDF report.
     *
     * @return String -- report file name
     */
    public String getPDFReportName() {
        return PDFfileName;
    }

    public String getCSVReportName() {
        return CSVFileName;
    }

    /**
     * Set the directory into which the report files are written.
     *
     * @param subdir String
     */
    public void setReportSubdirectory(String subdir) {
        destinationDirectory = subdir;
    }

    /**
     * Runs a PDF or CSV Report and saves it to file system dont' do anything if nothing is to generated.
     *
     *
     */
    public void runReport() {
        // The PDF and CSV outputs are independent. Either, both or neither may be produced, and
        // both write to the same destination directory.
        if (generatePDF) {
            runPDFReport();
        }
        if (generateCSV) {
            runCSVReport();
        }
    }

    /**
     * Writes the PDF and returns its path, or null after a document or I/O error.
     */
    private String runPDFReport() {
        // Local declarations
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        BaseReportTemplate events = new BaseReportTemplate();
        Document document = new Document(PageSize.A4); // A4 default
        // Any value that is not recognised falls back to A4 portrait. The comparisons ignore case.
        if (paperSelection.equalsIgnoreCase("A3")) {
            document = new Document(PageSize.A3);
        } else if (paperSelection.equalsIgnoreCase("A3L")) {
            document = new Document(PageSize.A3.rotate());
        }
        if (paperSelection.equalsIgnoreCase("A4L")) {
            document = new Document(PageSize.A4.rotate());
        }

        // A null or blank directory is replaced with the configured report directory. The
        // replacement is stored in the field, so later runs use it too.
        if (destinationDirectory == null || destinationDirectory.trim().isEmpty()) {
            destinationDirectory = Common.getReportDirectory();
        }
        // Example file name: <dir>/QBEPatientReport_JSMITH_20240305.pdf. A second run on the same
        // day by the same user writes to the same file again.
        PDFfileName = destinationDirectory
                + System.getProperty("file.separator")
                + this.reportName
                + "_" + Common.getDBMSUser().toUpperCase() // User code upper-case variant.
                + "_" + df.format(Common.today())
                + ".pdf";
        // write the document to file
        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(PDFfileName));
            document.addTitle(events.getSiteName());
            document.addSubject("QBE Patient Report");
            document.addKeywords("NNS QBE");
            document.addCreator("Alex Sample");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // Get the headers prepared
            String headerString = "QBE Generated Patient Data Report run at " + dt.format(Common.today());
            // set headers on top of each page
            String[] headers = {headerString};
            // The page event repeats these header lines at the top of every page.
            events.setHeaders(headers);
            writer.setPageEvent(events);
            // open the document
            document.open();
            Table dataTab = getTable();
            int rowCounter = 0;
            // The cells are added in the same order as columnLabels. Nine cells make one table
            // row.
            for (int i = 0; i < data.getRowCount(); i++) {
                Patient p = data.getPatientAt(i);
                dataTab.addCell(getCell(p.getPatientID(), Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(p.getFamilyName(), Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(p.getGivenNames(), Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(p.getMultipleCode(), Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(p.getMotherGivenNames(), Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(p.getDateOfBirth(), Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(p.getBirthWeight(), Cell.ALIGN_RIGHT));
                dataTab.addCell(getCell(p.getSex(), Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(p.getBirthplace(), Cell.ALIGN_LEFT));
                rowCounter++;
            }
            logger.trace("Sent " + rowCounter + " lines to document.");
            document.add(dataTab);

        } catch (DocumentException de) {
            logger.error(de);
            return null;
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(null, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

        //close the document
        document.close();
        return this.PDFfileName;
    }

    /**
     * Formats one value as a PDF cell in 8-point Helvetica. Null gives an empty cell,
     * java.sql.Date uses "dd MMM yyyy" and Timestamp uses "dd MMM yyyy HH:mm".
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        String cellText = "";
        if (data == null) {
            // leave the cell empty
        } else if (data instanceof String) {
            cellText = data.toString();
        } else if (data instanceof Integer) {
            cellText = cellText + ((Integer) data).intValue();
        } else if (data instanceof Double) {
            cellText = cellText + ((Double) data).doubleValue();
        } else if (data instanceof Date) {
            cellText = this.df2.format(data);
        } else if (data instanceof Timestamp) {
            cellText = this.df3.format(data);
        } else {
            cellText = data.toString();
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    private Table getTable() throws BadElementException, DocumentException {
        Table dataTab = new Table(columnLabels.length); // one column per label
        // Fills rows that are short of cells with empty ones, so a short row does not break the
        // grid.
        dataTab.setAutoFillEmptyCells(true); // fill empty cells
        dataTab.setWidth(tableWidth.intValue());
        dataTab.setPadding(3);
        dataTab.setSpacing(0);
        // Nine relative weights, one for each label. These must change together with columnLabels.
        dataTab.setWidths(new int[]{10, 15, 15, 5, 17, 16, 5, 5, 10}); // Width distribution for columns.
        Cell cell = new Cell(new Phrase(reportHeader, FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(25);
        // The title cell spans every column, so it takes up a full row above the labels.
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
        dataTab.addCell(cell);
        dataTab.setAlignment(Element.ALIGN_CENTER);
        // build header
        for (int i = 0; i < columnLabels.length; i++) {
            dataTab.addCell(new Cell(new Phrase(this.columnLabels[i], FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        // Everything added so far, the title and the label row, is repeated at the top of each
        // page.
        dataTab.endHeaders();
        dataTab.setAlignment(Element.ALIGN_LEFT);
        dataTab.setCellsFitPage(true); // keep cells from being split across pages
        return dataTab;
    }

    /**
     * Writes the CSV file and returns its full name, or null after an I/O error.
     */
    private String runCSVReport() {
        try {
            if (destinationDirectory == null || destinationDirectory.trim().isEmpty()) {
                destinationDirectory = Common.getReportDirectory();
            }
            CSVFileName = this.destinationDirectory
                    + System.getProperty("file.separator")
                    + this.reportName
                    + "_" + Common.getDBMSUser().toUpperCase() // User code upper-case variant.
                    + "_" + Common.today(); // will put the file extension on it
            // Get the headers prepared
            String headerString = "QBE Generated Patient Data Report run at " + dt.format(Common.today());
            TextFileLogger CSVlogger = new TextFileLogger(CSVFileName, "csv");
            CSVlogger.open();
            CSVlogger.receive(headerString);
            CSVlogger.receive(reportHeader);
            String colheader = "";
            // Labels are joined with commas and no leading comma, giving "Code,Family
            // Name,...,Born".
            for (int i = 0; i < columnLabels.length; i++) {
                if (i > 0) {
                    colheader = colheader + ",";
                }
                colheader = colheader + columnLabels[i];
            }
            CSVlogger.receive(colheader);
            for (int i = 0; i < data.getRowCount(); i++) {
                Patient p = data.getPatientAt(i);
                // Fields are joined with commas and are not quoted or escaped.
                String row = encode(p.getPatientID()) + ","
                        + encode(p.getFamilyName()) + ","
                        + encode(p.getGivenNames()) + ","
                        + encode(p.getMultipleCode()) + ","
                        + encode(p.getMotherGivenNames()) + ","
                        + encode(p.getDateOfBirth()) + ","
                        + encode(p.getBirthWeight()) + ","
                        + encode(p.getSex()) + ","
                        + encode(p.getBirthplace());
                CSVlogger.receive(row);
            }
            CSVlogger.close();
            // Replaces the base name with the name the logger actually wrote, including the
            // extension.
            CSVFileName = CSVlogger.getFullName(); // Have to grab the extension added
            return CSVFileName;
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(null, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
    }

    /**
     * Gives the same text as getCell without the PDF wrapping. Null becomes an empty field.
     */
    private String encode(Object o) {
        String cellText = "";
        if (o == null) {
            // leave the field empty
        } else if (o instanceof String) {
            cellText = o.toString();
        } else if (o instanceof Integer) {
            cellText = cellText + ((Integer) o).intValue();
        } else if (o instanceof Double) {
            cellText = cellText + ((Double) o).doubleValue();
        } else if (o instanceof Date) {
            cellText = this.df2.format(o);
        } else if (o instanceof Timestamp) {
            cellText = this.df3.format(o);
        } else {
            cellText = o.toString();
        }
        return cellText;
    }
}
