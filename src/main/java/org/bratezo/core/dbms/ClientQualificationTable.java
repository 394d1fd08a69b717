/*
 * Shows the qualification records of one client, or of all clients when none is set, in an
 * editable table frame backed by a ClientQualificationCollection, and can print them to a
 * landscape A4 PDF report. initialise() picks the rows to load from the client set beforehand,
 * hands the collection to the table and attaches a cell editor to each of the six columns. The
 * insert, update and delete buttons pass straight through to the collection, which opens its own
 * dialogs and fires the table change events. The Print button asks for a directory, builds the PDF
 * with processPDFData(), which uses getPdfTable() and getPdfCell(), and opens the result in a
 * viewer.
 */
package org.bratezo.core.dbms;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.dbms.fields.QualificationStatusCombo;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.DateTimeEditor;
import org.bratezo.table.DateTimeField;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SettableCaseJTextField;

// The CellEditors are attached on a column-by-column basis.
/**
 * A testing program to handle interaction between the UI and the 
 * ClientQualification data.
 */
public class ClientQualificationTable extends EditableBaseTable {

    // initialize logger from properties file
    private static Logger logger = Logger.getLogger(ClientQualificationTable.class.getName());
    // keep track of the parent client; need to rebuild the list if passed in
    private Client currentClient = null;
    /**
     * One collection serves the whole frame: initialise() loads it and hands it to the table and
     * to every cell editor, and both the button handlers and the PDF report read and change rows
     * through it.
     */
    ClientQualificationCollection collection = new ClientQualificationCollection();

    public static void main(String[] args) {
        // A failure to switch to the cross-platform look and feel is ignored, so the frame still
        // opens with the default one.
        try {
            // Set cross-platform L&F
            UIManager.setLookAndFeel(
                    UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // ignored; the default look and feel is used
        }

        // With no arguments, logging and application settings are read from files in the user's
        // home directory; with any argument both steps are skipped.
        if (args.length == 0) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/log4j.properties");
            Common.build(home + "/divegear.conf");
        }

        // No client is set here, so the frame opened lists the qualification records of every
        // client.
        ClientQualificationTable table = new ClientQualificationTable();
        table.initialise();
    }

    /**
     * Must be called before initialise(), the only place the client is read to choose the rows and
     * to pass it to the collection; setting it later changes only what the Print report uses.
     */
    public void setClient(Client c) {
        currentClient = c;
    }

    @Override
    public void initialise() {
        super.initialise();

        setTitle("List of Clients With Qualifications");

        collection.setParentFrame(this);

        // Without a client, every record is loaded and the collection has no client, so its
        // insertRow() shows a No Client message and adds nothing. With a client, the collection
        // gets it too, so new rows carry that client ID, and only that client's records are
        // loaded.
        if (currentClient == null) {
            collection.loadFromPersistentStore();
        } else {
            collection.setClient(currentClient);
            collection.loadQualificationsForClient(currentClient.getClientID());
            setTitle("List of Qualifications for Client " + currentClient.getClientID());
        }
        // inject the collection class into the table
        setDataStore(collection);

        // Each editor gets the collection as well as its input component. The qualification combo
        // queries the active codes once, here, when the frame is built.
        CBBox selector = new CBBox();
        QualificationStatusCombo qsc = new QualificationStatusCombo();

        ComboBoxEditor cbe = new ComboBoxEditor(selector, collection);
        ComboBoxEditor cbe2 = new ComboBoxEditor(qsc, collection);
        // Column 0 is entered in upper case through a text field set to UPPER; the collection
        // allows editing it only on rows still marked new.
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        DateTimeEditor tsEdit = new DateTimeEditor(new DateTimeField(), collection);

        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(1).setCellEditor(cbe);
        // One date-time editor instance is shared by columns 2, 3 and 4, while column 1 takes a
        // qualification code and column 5 a status from their combos.
        tm.getColumn(2).setCellEditor(tsEdit);
        tm.getColumn(3).setCellEditor(tsEdit);
        tm.getColumn(4).setCellEditor(tsEdit);
        tm.getColumn(5).setCellEditor(cbe2);

        // The flag comes from the base table; when it did not restore a saved frame size, a 700 by
        // 400 default is used.
        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }
        setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        // The parent frame is set again before each action so the collection's dialog is placed 50
        // pixels right of and below this frame.
        collection.setParentFrame(this);
        collection.insertRow();
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        // The dialog edits that row object in place, and the collection fires a full data change
        // once the dialog's setVisible(true) call returns.
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        // Nothing is deleted unless the user confirms; the collection removes the row from its
        // list only after the database delete succeeds, and otherwise shows the error message.
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        // The report header reads the client's ID and names, so without a client no report is
        // made; with no rows there is nothing to print either.
        if (currentClient == null) {
            return;
        }

        if (collection.getRowCount() == 0) {
            return;
        }

        // The chosen directory becomes the folder for the PDF, with the report directory offered
        // as the starting point.
        FileSelectorDialog fsd = new FileSelectorDialog(this, true);
        fsd.initialise();
        fsd.setDefaultDirectory(Common.getReportDirectory());
        fsd.setVisible(true);
        String dest = fsd.getSelectedDirectory();

        // The viewer opens in every case past the early returns; it is given a file name only when
        // processPDFData() returned one, which it does not after a PDF or I/O error.
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        String pdfFile = processPDFData(dest);
        if (pdfFile != null) {
            fvd.setFileName(pdfFile);
        }
        fvd.setVisible(true);
    }

    /**
     * Extended version of jbInit to resize the buttons and set up the
     * print button.
     * @throws Exception 
     */
    @Override
    protected void jbInit() throws Exception {
        // The base layout builds the buttons first; every button then gets the same 85 by 27
        // maximum and preferred size, and the first spare button is shown as Print with mnemonic
        // P.
        super.jbInit();

        int maxSize = 85;
        int prefSize = 85;

        insertButton.setMaximumSize(new Dimension(maxSize, 27));
        insertButton.setPreferredSize(new Dimension(prefSize, 27));

        updateButton.setMaximumSize(new Dimension(maxSize, 27));
        updateButton.setPreferredSize(new Dimension(prefSize, 27));

        deleteButton.setMaximumSize(new Dimension(maxSize, 27));
        deleteButton.setPreferredSize(new Dimension(prefSize, 27));

        exportButton.setMaximumSize(new Dimension(maxSize, 27));
        exportButton.setPreferredSize(new Dimension(prefSize, 27));

        quitButton.setMaximumSize(new Dimension(maxSize, 27));
        quitButton.setPreferredSize(new Dimension(prefSize, 27));

        spareButton1.setMaximumSize(new Dimension(maxSize, 27));
        spareButton1.setPreferredSize(new Dimension(prefSize, 27));

        spareButton2.setMaximumSize(new Dimension(maxSize, 27));
        spareButton2.setPreferredSize(new Dimension(prefSize, 27));

        spareButton1.setVisible(true);
        spareButton1.setText("Print");
        spareButton1.setToolTipText("Generate a printable report of qualifications");
        spareButton1.setMnemonic('p');
    }

    /**
     * Specialised version of a combo box to allow entry of qualifcation 
     * identifiers. Lengthy and involves a database hit, but is acceptable.
     */
    class CBBox extends JComboBox {

        /**
         * Loads the active qualification codes from the database each time a combo is built. A
         * blank item always comes first so an empty code can be chosen, and it is the only item
         * when no codes are found.
         */
        public CBBox() {
            ArrayList<Qualification> codes = Qualification.selectAllActiveCodes();
            if (codes != null && codes.size() > 0) {
                addItem("");
                for (int i = 0; i < codes.size(); i++) {
                    Qualification ps = codes.get(i);
                    addItem(ps.getQualificationID());
                }
            } else {
                addItem("");
            }
        }

        /**
         * Add trailing blank removal so that correct row of qualification 
         * data is picked up.
         */
        @Override
        public void setSelectedItem(Object val) {
            // Stored codes may carry trailing blanks, so "OW  " is selected as "OW" to match the
            // item added from the code list. A null or non-String value is ignored and the current
            // selection stays.
            if (val != null && val instanceof String) {
                super.setSelectedItem(((String) val).trim());
            }
        }
    } // class CBBox

    /**
     * Writes the collection's rows, one table row each, to a PDF in the given directory and
     * returns its full path, or null after a PDF or I/O error. The name joins ClientWithQuals, the
     * upper-cased database user and a yyyyMMddHHmmss stamp with underscores, so two runs by one
     * user get distinct names only when a second apart.
     */
    private String processPDFData(String directory) {
        // the name of the generated report will be ClientWithQuals_USER_yyyyMMddHHmmss.pdf
        // Get a date-dependent format for building the report name
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // Get a timestamp-dependent format for reporting
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        Document document = new Document(PageSize.A4.rotate());
        PageA4Template template = new PageA4Template();

        String fileName = directory + System.getProperty("file.separator") + "ClientWithQuals" + "_"
                + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) + ".pdf";

        try {
            // Opening the output stream creates the file; if that fails the IOException branch
            // tells the user, suggesting a local drive when the disk is full.
            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Clients Holding Qualification");
            document.addKeywords("QUAL");
            document.addCreator("Alex Morgan");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");

            // build the header information
            document.setMargins(40, 40, 50, 40);

            // The header names the client by ID and trimmed given and family names; the template
            // receives both header lines and is registered as page event before open(), so it is
            // in place from the first page.
            String header1 = "Qualification Report For " + currentClient.getClientID()
                    + " (" + currentClient.getGivenNames().trim() + " " + currentClient.getFamilyName().trim() + ")";
            String header2 = " Report run by " + Common.getDBMSUser() + " on "
                    + timeStamp.format(Common.today());
            template.setHeaders(new String[]{header1, header2});

            writer.setPageEvent(template);
            document.open();

            // The table arrives with its blank first row and label row already added; one row of
            // six cells is appended per record.
            PdfPTable dataTable = getPdfTable();

            for (int i = 0; i < collection.getRowCount(); i++) {
                ClientQualification data = (ClientQualification) collection.getSelectedRow(i);
                // Each row does its own database lookup to get the qualification's description
                // from its ID.
                Qualification qual = Qualification.selectByID(data.getQualificationID());

                dataTable.addCell(getPdfCell(data.getQualificationID(), PdfPCell.ALIGN_LEFT));
                dataTable.addCell(getPdfCell(qual.getDescription(), PdfPCell.ALIGN_LEFT));
                dataTable.addCell(getPdfCell(data.getIssueDate(), PdfPCell.ALIGN_LEFT));
                dataTable.addCell(getPdfCell(data.getRenewalDate(), PdfPCell.ALIGN_LEFT));
                dataTable.addCell(getPdfCell(data.getExpiryDate(), PdfPCell.ALIGN_LEFT));
                dataTable.addCell(getPdfCell(data.getStatus(), PdfPCell.ALIGN_LEFT));
            }
            document.add(dataTable);
        } catch (DocumentException de) {
            // A PDF error is only logged and null returned, so the caller opens the viewer with no
            // file and no message.
            logger.error(de);
            return null;
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

        // Closing the document flushes the remaining content and closes the file; it is reached
        // only when no exception was caught.
        document.close();

        return fileName;
    }

    /**
     * Turns one value into a cell in 10-point Helvetica. Null gives an empty cell; strings are
     * trimmed; SQL dates and timestamps both print as day, short month and year, so a timestamp
     * loses its time; Integer and Long print without grouping; Float and Double keep at most two
     * decimals, so 3.14159 gives 3.14 and 2.0 gives 2; anything else uses toString().
     */
    private PdfPCell getPdfCell(Object datum, int alignment) throws BadElementException {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        DecimalFormat integerFormatter = new DecimalFormat("########");
        DecimalFormat floatFormatter = new DecimalFormat("########.##");

        String cellText = "";

        if (datum != null) {
            if (datum instanceof String) {
                cellText = ((String) datum).trim();
            } else if (datum instanceof java.sql.Date) {
                cellText = df.format((java.sql.Date) datum);
            } else if (datum instanceof java.sql.Timestamp) {
                cellText = df.format((java.sql.Timestamp) datum);
            } else if (datum instanceof Integer || datum instanceof Long) {
                cellText = integerFormatter.format(datum);
            } else if (datum instanceof Float || datum instanceof Double) {
                cellText = floatFormatter.format(datum);
            } else {
                cellText = datum.toString();
            }
        }

        PdfPCell c = new PdfPCell(new Phrase(cellText, FontFactory.getFont("Helvetica", 10, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        c.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        // Padding of 7 points goes only on the side the text is aligned to; centred cells get
        // none.
        if (alignment == PdfPCell.ALIGN_RIGHT) {
            c.setPaddingRight(7);
        }
        if (alignment == PdfPCell.ALIGN_LEFT) {
            c.setPaddingLeft(7);
        }
        return c;
    }

    /**
     * Builds the empty report table across the full width. The relative widths add up to 85, so
     * Description gets 30/85, about 35 percent, Qualification about 18 percent, and each date and
     * the status about 12 percent.
     */
    private PdfPTable getPdfTable() throws DocumentException {
        // we need six columns in the body of the report
        String[] columnLabels = {"Qualification", "Description", "Issued", "Renewed", "Expires", "Status"};

        // build the table with number of independent columns
        PdfPTable dataTab = new PdfPTable(columnLabels.length);
        dataTab.setWidthPercentage(100);
        dataTab.setWidths(new int[]{15, 30, 10, 10, 10, 10});

        // A blank, borderless cell spanning all six columns forms the first row; setHeaderRows(1)
        // below marks this first row as the header row, and the labels follow as an ordinary row.
        PdfPCell c1 = new PdfPCell(new Phrase("", FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        c1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        c1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        c1.setColspan(columnLabels.length);
        c1.setBorder(PdfPCell.NO_BORDER);
        dataTab.addCell(c1);

        dataTab.setHorizontalAlignment(PdfPTable.ALIGN_CENTER);

        for (int i = 0; i < columnLabels.length; i++) {
            dataTab.addCell(new PdfPCell(new Phrase(columnLabels[i],
                    FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }

        dataTab.setHeaderRows(1);
        dataTab.getDefaultCell().setVerticalAlignment(PdfPTable.ALIGN_MIDDLE);
        dataTab.setSpacingBefore(15);
        dataTab.setSpacingAfter(15);

        return dataTab;
    }
}
