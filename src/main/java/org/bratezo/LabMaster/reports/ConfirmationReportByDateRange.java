/*
 * Shows a Swing window that collects a received-date range, a sample-ID prefix, a hospital and an
 * output directory, then writes the matching sample and source rows as an A4 PDF grouped by
 * hospital. Run starts a worker thread that builds and runs the SQL and loads the result into the
 * shared DataStore. If rows come back, it calls processData to lay out the PDF and open it in a
 * viewer. Show then displays that same DataStore in a table viewer. Each hospital gets an address
 * page followed by a table of its rows. main sets up logging and the database from a config file
 * and asks for a login when the current user is NOBODY.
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
import org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;

public class ConfirmationReportByDateRange extends MemoryWindow {
    private static Logger logger = Logger.getLogger(ConfirmationReportByDateRange.class.getName());
    /**
     * Query result shared by the whole window: runReport fills it on the worker thread, and
     * processData, getCell, getTable and the Show viewer read it afterwards.
     */
    private DataStore data = new DataStore();
    JPanel buttonPanel = new JPanel();
    JPanel parameterPanel = new JPanel();
    JButton runButton = new JButton();
    JButton cancelButton = new JButton();
    /**
     * The date, prefix and hospital panels below supply every parameter that runReport puts into
     * the SQL and that getTable puts into the table title.
     */
    TimeRangePanel datePanel = new TimeRangePanel();
    SamplePrefixSelectionPanel samPrefix = new SamplePrefixSelectionPanel();
    HospitalSelectionPanel hospitalSet = new HospitalSelectionPanel();
    GridLayout gridLayout1 = new GridLayout();
    private FileSelectionPanel fileNamePanel = new FileSelectionPanel();
    private JPanel jPanel1 = new JPanel();
    private JButton showDataButton = new JButton();
    /**
     * Fixed 8-pixel gap that separates Cancel from Show in the button row.
     */
    private Component component1 = Box.createHorizontalStrut(8);

    private BorderLayout borderLayout1 = new BorderLayout();
    private JLabel statusLabel = new JLabel();
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Builds the components via jbInit; an exception there is only printed, so the window can
     * still be created with a partly built layout.
     */
    public ConfirmationReportByDateRange () {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no arguments, reads log4j.properties and testdbms.conf from the user's home directory;
     * otherwise args[0] names the config file and logging is not configured here.
     */
    public static void main (String[] args) {
        if(args.length==0) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home+"/log4j.properties");
            Common.build(home+"/testdbms.conf");
        }

        if(args.length>0) Common.build(args[0]);
        final ConfirmationReportByDateRange cr = new ConfirmationReportByDateRange();
        cr.initialise();
        cr.setVisible(true);

        // The login prompt appears only for the user name NOBODY, matched case-insensitively. The
        // entered credentials are stored in Common before getConnection is tried, and a null
        // connection ends the process with exit code -1.
        if(Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            dbConnection userData = new dbConnection(cr.getRootPane(),false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
           if(Common.getConnection()==null) {
                Common.showMessage("No Database Connection","Failed to connect to database - terminating.");
                System.exit(-1);
           }
           else {
               // On success the title gains the DBMS, host and user so the window shows which
               // database the report reads.
               cr.setTitle(cr.getTitle()+" - "+Common.getCurrentDBMS()+" on "+Common.getCurrentHost()+" as "+Common.getDBMSUser());
           }
            userData = null;
        }
    }

    /**
     * Lays out four parameter panels in a one-column grid in the centre, with a south bar holding
     * the status label on the left and the buttons in the middle.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.setSize(540, 240);
        parameterPanel.setLayout(gridLayout1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(borderLayout1);
        parameterPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                runButton_actionPerformed(e);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        this.addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        // Four rows match the four panels added to parameterPanel (dates, prefix, hospital,
        // directory).
        gridLayout1.setColumns(1);
        gridLayout1.setRows(4);
        this.setTitle("Parameters for Confirmation Report");
        // Show stays disabled until a run returns at least one row, since before that the
        // DataStore has nothing to view.
        showDataButton.setEnabled(false);
        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showDataButton_actionPerformed(e);
            }
        });
        statusLabel.setBackground(Color.green);
        statusLabel.setForeground(Color.white);
        statusLabel.setOpaque(true);
        statusLabel.setText(" Ready ");
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        jPanel1.add(runButton);
        jPanel1.add(cancelButton);
        jPanel1.add(component1);
        jPanel1.add(showDataButton);
        this.getContentPane().add(parameterPanel,  BorderLayout.CENTER);
        parameterPanel.add(datePanel,null);
        parameterPanel.add(samPrefix,null);
        parameterPanel.add(hospitalSet,null);
        parameterPanel.add(fileNamePanel);
        buttonPanel.add(jPanel1,  BorderLayout.CENTER);
        buttonPanel.add(statusLabel, BorderLayout.WEST);
    }

    /**
     * Turns the status label red and renames Cancel to Close, then runs the report on a separate
     * thread so the event thread keeps repainting during the query and PDF build. The reset to
     * green Ready is posted back through invokeLater so that the label is changed on the Swing
     * event thread.
     */
    public void runButton_actionPerformed(ActionEvent actionEvent) {
        statusLabel.setBackground(Color.red);
        statusLabel.setText(" Busy... ");
        cancelButton.setText("Close");
        Thread worker = new Thread() {
            public void run() {
                runReport();
                SwingUtilities.invokeLater(new Runnable() {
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

    private void runReport () {
        // The "* ALL *" selection drops the hospital clause entirely. Any other value is trimmed
        // and its single quotes are doubled, so O'Neil becomes 'O''Neil' inside the SQL literal.
        String hospitalFilter =" and source.birthplace =";
        if(hospitalSet.getSelectedHospital().equals("* ALL *")) hospitalFilter = ""; else
        hospitalFilter = hospitalFilter+" '"+hospitalSet.getSelectedHospital().trim().replace("'", "''")+"'\n";
        // Subtracts the offset returned by Common.getDateDifference(365) from the current time;
        // the query keeps only sources whose d_o_b is after that point.
        Date lastYear = new Date(System.currentTimeMillis()-Common.getDateDifference(365));
        // The prefix becomes a LIKE pattern, so AB matches AB123. Received dates are bounded
        // inclusively at both ends, and sample joins source on patient_id = source_id. Ordering by
        // birthplace first is what lets processData start a new hospital section whenever the
        // birthplace value changes.
        String sql = "select\n source.fam_name,\n source.mother_giv_name,\n source.mult_code,\n source.d_o_b,\n source.sex,\n"+
        " source.birthplace,\n sample.collected,\n sample.sample_id,\n source.resample\n from sample,source\n where sample.sample_id LIKE '"+
        samPrefix.getSamplePrefix().trim().replace("'", "''")+"%"+"'\n"+
        " and sample.recieved >= "+Common.getSQLDate(datePanel.getStartDate())+"\n"+
        " and sample.recieved <= "+Common.getSQLDate(datePanel.getFinishDate())+"\n"+
        hospitalFilter +
        " and source.d_o_b > "+Common.getSQLDate(lastYear)+"\n"+
        " and source.patient_id = sample.source_id\n"+
        " order by birthplace, d_o_b, fam_name\n";

        logger.debug(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // addDataSet replaces the rows of an earlier run, so a second run reports only its own.
        data.addDataSet(query.getData());
        // Column classes and labels are stored with the rows because getCell finds each value by
        // column name, not by position.
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        // A PDF is made and Show is enabled only for a non-empty result; an empty result just
        // shows a message and leaves Show as it was.
        if(data.getRowCount()>0) {
            processData();
            showDataButton.setEnabled(true);
        }
        else {
            Common.showMessage("Confirmation Report Data","Query returned no data for specified parameters.");
        }
    }

    /**
     * The file name joins the chosen directory, the upper-cased DBMS user and today's date as
     * eight yyyyMMdd digits. A second run by the same user on the same day reuses that name, and
     * FileOutputStream overwrites the earlier file.
     */
    private void processData () {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String fileName = fileNamePanel.getSelectedDirectory()+System.getProperty("file.separator")+"ConfirmationReportByDate"+
            "_"+Common.getDBMSUser().toUpperCase()+"_"+ df.format(Common.today())+".pdf";
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");

        //Step 1: Define a Document
        Document document = new Document(PageSize.A4);
        // Create the page header/footer events
        PageA4Template events = new PageA4Template();

        try {
           //Step 2: Define a Writer of the Document
           PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));

           //Step 3: Define the Document meta-information
            document.addTitle(events.getSiteName());
            document.addSubject("Received Samples Confirmation Report");
            document.addKeywords("NNS CONFIRM");
            document.addCreator("Sam Carter");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            String header1 = "Confirmation Report run at "+dt.format(Common.today());
            events.setHeaders(new String[] {header1});
            writer.setPageEvent(events);

            //Step 4: Open the Document
            document.open();
            // The first table is created before the loop; a fresh one is made for each later
            // hospital, so each table holds one hospital's rows.
            Table dataTab = getTable();
            int rowCounter=0;
            String lastHospital = "";
            for(int i = 0;i<data.getRowCount();i++) {
/*    0 source.fam_name,
      1 source.mother_giv_name,
      2 source.mult_code,
      3 source.d_o_b,
      4 source.sex,
      5 source.birthplace,
      6 sample.collected,
      7 sample.sample_id,
      8 source.resample
 */
                String thisHospital = (String) data.getValueAt(i,5);
                // The first row writes its hospital's address page and starts a new page. Later, a
                // change of birthplace (ignoring case) adds the finished table, then the new
                // address page, then a new table. Rows A, A, B give: address A, a two-row table,
                // address B, then a one-row table that is added after the loop.
                if(rowCounter==0) {
                    lastHospital = thisHospital;
                    document.add(getHospitalAddress(thisHospital));
                    document.newPage();
                }
                else {
                    if(!(thisHospital.equalsIgnoreCase(lastHospital))) {
                        document.add(dataTab);
                        document.newPage();
                        document.add(getHospitalAddress(thisHospital));
                        document.newPage();
                        dataTab = getTable();
                        lastHospital = thisHospital;
                    }
                }
                // Nine cells per row, in the same order as the column labels in getTable, so each
                // record fills exactly one row of the nine-column table.
                dataTab.addCell(getCell(i,"fam_name",Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i,"mother_giv_name",Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i,"mult_code",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i,"d_o_b",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i,"sex",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i,"birthplace",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i,"collected",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i,"sample_id",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i,"resample",Cell.ALIGN_CENTER));
                rowCounter ++;
            }
            logger.debug("Sent "+rowCounter+" lines to document.");
            document.add(dataTab);
        } catch(DocumentException de) {
            logger.error(de);
        } catch(IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this,"Report Failure","An error has occurred in generating the report - system message is \n "+
            ioe.getMessage()+"\n"+
            "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return;
        }
        //Step 5: Close the Document
        document.close();
        FileViewerDialog fvd = new FileViewerDialog(this,true);
        fvd.initialise();
        fvd.setFileName(fileName);
        fvd.setVisible(true);
    }

    /**
     * Finds the column whose name matches columnName (ignoring case) and formats its value for
     * row. null gives an empty cell, Integer and Double are appended to the empty text, and
     * java.sql.Date uses day, short month name and four-digit year. Anything else uses toString,
     * and an unmatched name leaves the cell empty. The text is set in 8-point Helvetica with the
     * given alignment.
     */
    private Cell getCell (int row, String columnName, int alignment) throws BadElementException {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String cellText="";
        Cell c=null;
        for(int i = 0; i<data.getColumnCount();i++) {
            if(data.getColumnName(i).equalsIgnoreCase(columnName)) {
                Object o = data.getValueAt(row,i);
                if(o==null) cellText="";
                else
                if(o instanceof String) cellText = o.toString();
                else
                if(o instanceof Integer) cellText = cellText+((Integer)o).intValue();
                else
                if(o instanceof Double) cellText = cellText+((Double)o).doubleValue();
                else
                if(o instanceof java.sql.Date) cellText = df.format(o);
                else
                cellText = o.toString();
            }
        }
        c = new Cell(new Phrase(cellText,
        FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
        return(c);
    }

    /**
     * Same lookup as the single-column getCell, then appends the second column's value after one
     * space, trimmed. A null second value leaves the first column's text alone, so Smith with null
     * gives "Smith" while Smith with Jane gives "Smith Jane".
     */
    private Cell getCell (int row, String columnName1, String columnName2, int alignment) throws BadElementException {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String cellText="";
        Cell c=null;
        for(int i = 0; i<data.getColumnCount();i++) {
            if(data.getColumnName(i).equalsIgnoreCase(columnName1)) {
                Object o = data.getValueAt(row,i);
                if(o==null) cellText="";
                else
                if(o instanceof String) cellText = o.toString();
                else
                if(o instanceof Integer) cellText = cellText+((Integer)o).intValue();
                else
                if(o instanceof Double) cellText = cellText+((Double)o).doubleValue();
                else
                if(o instanceof java.sql.Date) cellText = df.format(o);
                else
                cellText = o.toString();
            }
        }
        for(int i = 0; i<data.getColumnCount();i++) {
            if(data.getColumnName(i).equalsIgnoreCase(columnName2)) {
                Object o = data.getValueAt(row,i);
                if(o==null) cellText=cellText;
                else
                if(o instanceof String) cellText = cellText+" "+o.toString().trim();
                else
                if(o instanceof Integer) cellText = cellText+" "+((Integer)o).intValue();
                else
                if(o instanceof Double) cellText = cellText+" "+((Double)o).doubleValue();
                else
                if(o instanceof java.sql.Date) cellText = cellText+" "+df.format(o);
                else
                cellText = cellText+" "+o.toString().trim();
            }
        }
        c = new Cell(new Phrase(cellText,
        FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
        return(c);
    }

    /**
     * Builds one table with as many columns as the DataStore holds (nine for this query). The
     * relative widths 14, 18, 5, 11, 5, 9, 11, 12, 5 are spread over 100 percent of the page
     * width.
     */
    private Table getTable () throws BadElementException, DocumentException {
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String columnLabels[] = {"Family Name","Mother Names","MLT","D.O.B.","Sex","Hospital","Collected","Sample","Rpt Rqd"};
            Table dataTab = new Table(data.getColumnCount());
            dataTab.setAutoFillEmptyCells(true);
            dataTab.setWidth(100);
            dataTab.setPadding(3);
            dataTab.setSpacing(0);
            dataTab.setWidths(new int[] {14, 18, 5, 11, 5, 9, 11, 12, 5});

               // cells for main table heading
            Cell cell = new Cell(new Phrase("Samples Received From "+df.format(datePanel.getStartDate())+" To "+df.format(datePanel.getFinishDate()),
            FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD)));

            // The title cell spans every column, has no border and a grey background, and shows
            // the start and finish dates taken from the date panel at the time the table is built.
            cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
            cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            cell.setLeading(25f);
            cell.setColspan(data.getColumnCount());
            cell.setBorder(Cell.NO_BORDER);
            cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
            dataTab.addCell(cell);

            dataTab.setAlignment(Table.ALIGN_CENTER);

            // Bold 10-point labels, one per column, in the order processData adds the data cells.
            for(int i=0;i<columnLabels.length;i++) {
                dataTab.addCell(new Cell(new Phrase(columnLabels[i],
                    FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
            }
            // endHeaders marks the title row and the label row as the table header, which iText
            // repeats at the top of each page the table continues onto.
            dataTab.endHeaders();
            dataTab.setAlignment(Table.ALIGN_LEFT);
            dataTab.setCellsFitPage(true);
            return dataTab;
    }

    /**
     * Looks up the hospital by the birthplace value from the row. If found, it returns a paragraph
     * indented 86 points, with ten empty paragraphs that push the address down the page. Then come
     * contact, hospital name and four address lines, each null field giving an empty paragraph so
     * that the lines stay in the same positions. If the lookup fails, it returns a single notice
     * line.
     */
    private Paragraph getHospitalAddress(String hospitalID) {
        Hospital currentHospital = new Hospital();
        boolean ok = currentHospital.select(hospitalID);
        if (ok) {
            Paragraph p1 = new Paragraph();
            p1.setAlignment("LEFT");
            p1.setIndentationLeft(86);
            /* Skip down to the required point on the page */
            for (int i=0;i<10;i++) {
                p1.add(new Paragraph("", FontFactory.getFont(FontFactory.HELVETICA, 12)));
            }
            if(currentHospital.getContactName()!=null) p1.add(new Paragraph(currentHospital.getContactName(),   FontFactory.getFont(FontFactory.HELVETICA, 12)));
                               else p1.add(new Paragraph(""));
            if(currentHospital.getHospitalName()!=null) p1.add(new Paragraph(currentHospital.getHospitalName(),   FontFactory.getFont(FontFactory.HELVETICA, 12)));
                               else p1.add(new Paragraph(""));
            if(currentHospital.getAddress1()!=null) p1.add(new Paragraph(currentHospital.getAddress1(),   FontFactory.getFont(FontFactory.HELVETICA, 12)));
                               else p1.add(new Paragraph(""));
            if(currentHospital.getAddress2()!=null) p1.add(new Paragraph(currentHospital.getAddress2(),   FontFactory.getFont(FontFactory.HELVETICA, 12)));
                               else p1.add(new Paragraph(""));
            if(currentHospital.getAddress3()!=null) p1.add(new Paragraph(currentHospital.getAddress3(),   FontFactory.getFont(FontFactory.HELVETICA, 12)));
                               else p1.add(new Paragraph(""));
            if(currentHospital.getAddress4()!=null) p1.add(new Paragraph(currentHospital.getAddress4(),   FontFactory.getFont(FontFactory.HELVETICA, 12)));
                               else p1.add(new Paragraph(""));
            return p1;
        }
        else {
            return new Paragraph("No hospital address details available at present.....");
        }
    }

    /**
     * Closing through the button goes through the same cleanup as closing the window.
     */
    public void cancelButton_actionPerformed(ActionEvent actionEvent) {
        cleanup();
    }

    /**
     * Presets the hospital to "* ALL *", the value runReport treats as no hospital filter. It
     * limits the save chooser to directories and starts it in the configured report directory
     * before showing the window.
     */
    @Override
    public void initialise() {
        datePanel.initialise();
        hospitalSet.setHospitalID("* ALL *");
        hospitalSet.setHospitalDescription("All hospitals in database");
        fileNamePanel.setSubdirectoriesOnly(true); // only want to choose directories on save, not files.
        fileNamePanel.setDefaultDirectory(Common.getReportDirectory());
        setVisible(true);
    }

    @Override
    public void setRunStatus(boolean stat) {
        this.isStandAlone = stat;
    }

    /**
     * Opens a GenericTableViewer on the same DataStore object used for the PDF, placed 50 pixels
     * right of and below this window.
     */
    public void showDataButton_actionPerformed(ActionEvent actionEvent) {
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(this.getX()+50, this.getY()+50);
        tv.setVisible(true);
    }

    /**
     * Closing the window runs the same cleanup as the Cancel/Close button.
     */
    public void this_windowClosing(WindowEvent windowEvent) {
        cleanup();
    }
}
