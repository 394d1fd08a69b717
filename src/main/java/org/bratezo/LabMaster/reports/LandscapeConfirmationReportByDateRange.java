/*
 * A Swing window collects a sample-id prefix, a received-date range, a hospital and an output
 * directory, then builds a landscape A4 PDF confirmation report from the matching sample and
 * source rows. Pressing Run starts a worker thread that runs the SQL in runReport, loads the rows
 * into the shared `data` store and, if any rows came back, calls processData to write the PDF and
 * open it in a file viewer. The PDF is grouped by birthplace: each group gets an address page from
 * getHospitalAddress, followed by a table built by getTable and filled through the getCell
 * overloads. The same `data` store later feeds the table viewer opened by the Show button, which
 * is enabled only after a run returns rows.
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
import org.bratezo.util.FileViewerDialog;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.SQLWrapper;

public class LandscapeConfirmationReportByDateRange extends MemoryWindow {
  private static Logger logger = Logger.getLogger(LandscapeConfirmationReportByDateRange.class.getName());
  private boolean DEBUG = true;


  /**
   * Query result shared by every step: runReport fills it, processData, getCell and getTable read
   * it by column name or count, and the Show viewer displays it.
   */
  private DataStore data = new DataStore();

  JPanel buttonPanel = new JPanel();
  JPanel parameterPanel = new JPanel();
  JButton runButton = new JButton();
  JButton cancelButton = new JButton();
  TimeRangePanel datePanel = new TimeRangePanel();
  SamplePrefixSelectionPanel samPrefix = new SamplePrefixSelectionPanel();
  HospitalSelectionPanel hospitalSet = new HospitalSelectionPanel();
  GridLayout gridLayout1 = new GridLayout();
  private FileSelectionPanel fileNamePanel = new FileSelectionPanel();
  private JPanel jPanel1 = new JPanel();
  private Component component1 = Box.createHorizontalStrut(8);
  private JButton showDataButton = new JButton();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JLabel statusLabel = new JLabel();

  /**
   * Used by getCell for java.sql.Date values, so a date cell reads like 05-Mar-2004.
   */
  private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");


  /**
   * Any exception from building the layout is only printed, so the window is still constructed,
   * possibly partly laid out.
   */
  public LandscapeConfirmationReportByDateRange() {
    try  {
      jbInit();
    }  catch(Exception ex)  {
      ex.printStackTrace();
    }
  }

  /**
   * With no arguments, logging and the database config are read from files in the user's home
   * directory; otherwise the first argument names the config file.
   */
  public static void main(String[] args) {
    if( args.length == 0) {
      String home = System.getProperty("user.home");
      PropertyConfigurator.configure(home + "/log4j.properties");
      Common.build(home + "/testdbms.conf");
    }

    if( args.length > 0 ) Common.build(args[0]);
    LandscapeConfirmationReportByDateRange cr = new LandscapeConfirmationReportByDateRange();
    cr.initialise();
    cr.setVisible(true);


    // When the config holds the placeholder user NOBODY, a login dialog supplies the user and
    // password; the program exits with -1 if no connection results, and otherwise shows the
    // database, host and user in the title.
    if( Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
      dbConnection userData = new dbConnection(cr.getRootPane(), false);

      Common.setDBMSUser(userData.getUserName());
      Common.setUserPassword(userData.getPassword());

      if( Common.getConnection() == null ) {
        Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
        System.exit(-1);
      }
      else {
        cr.setTitle(cr.getTitle() + " - "
                  + Common.getCurrentDBMS() + " on "
                  + Common.getCurrentHost() + " as "
                  + Common.getDBMSUser());
      }
      userData = null;
    }
  }

  /**
   * The parameter panel is a one-column, four-row grid holding the date, prefix, hospital and
   * directory selectors in that order; the button panel sits at the bottom with the status label
   * on its left.
   */
  private void jbInit() throws Exception  {
    this.setLayout(new java.awt.BorderLayout());
    this.component1 = Box.createHorizontalStrut(8);
    this.setSize(540,240);
    parameterPanel.setLayout(gridLayout1);
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setLayout(borderLayout1);
    parameterPanel.setBorder(BorderFactory.createEtchedBorder());
    runButton.setText("Run");
    runButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        runButton_actionPerformed(e);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    this.addWindowListener(new java.awt.event.WindowAdapter()  {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    gridLayout1.setColumns(1);
    gridLayout1.setRows(4);
    this.setTitle("Parameters for Confirmation Report (Landscape Format)");
    // Show stays disabled until runReport finds at least one row, because the viewer reads `data`.
    showDataButton.setEnabled(false);
    showDataButton.setText("Show");
    showDataButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        showDataButton_actionPerformed(e);
      }
    });
    statusLabel.setBackground(Color.green);
    statusLabel.setForeground(Color.white);
    statusLabel.setOpaque(true);
    statusLabel.setText(" Ready ");
    this.getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
    jPanel1.add(runButton);
    jPanel1.add(cancelButton);
    jPanel1.add(component1);
    jPanel1.add(showDataButton);
    this.getContentPane().add(parameterPanel, java.awt.BorderLayout.CENTER);
    parameterPanel.add(datePanel, null);
    parameterPanel.add(samPrefix, null);
    parameterPanel.add(hospitalSet, null);
    parameterPanel.add(fileNamePanel);
    buttonPanel.add(jPanel1, java.awt.BorderLayout.CENTER);
    buttonPanel.add(statusLabel, java.awt.BorderLayout.WEST);
  }

  /**
   * Runs on the event thread, marks the status as busy and hands the query and PDF work to a
   * separate thread, so the window keeps responding during a long report.
   */
  public void runButton_actionPerformed(ActionEvent e) {
    statusLabel.setBackground(Color.red);
    statusLabel.setText(" Busy... ");
    // Cancel and window closing both call cleanup, so after a run the button is relabelled Close
    // without changing its action.
    cancelButton.setText("Close");

    Thread worker = new Thread() {
      public void run() {
        runReport();
        // The status reset is posted back with invokeLater so that Swing components are updated on
        // the event thread once runReport has returned.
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

  private void runReport() {
    // The sentinel "* ALL *" means no hospital filter; any other value has single quotes doubled
    // before quoting, so O'Neil becomes 'O''Neil'.
    String hospitalFilter = " and source.birthplace =";
    if( hospitalSet.getSelectedHospital().equals("* ALL *" ))
      hospitalFilter = "";
    else
      hospitalFilter = hospitalFilter + " '" + hospitalSet.getSelectedHospital().trim().replace("'", "''") + "'\n";

    // Only sources whose date of birth is later than this cutoff are reported: the current time
    // minus the span returned by Common.getDateDifference(365).
    Date lastYear = new Date(System.currentTimeMillis() - Common.getDateDifference(365));

    // Joins each sample to its source on patient_id = source_id, matches sample ids starting with
    // the prefix, and includes both ends of the received range. Ordering by birthplace first is
    // what lets processData start a new hospital section whenever that value changes.
    String sql =
        "select\n"+
        " source.fam_name,\n"+
        " source.mother_giv_name,\n"+
        " source.mother_fam_name,\n"+
        " source.mult_code,\n"+
        " source.d_o_b,\n"+
        " source.sex,\n"+
        " source.birthplace,\n"+
        " sample.collected,\n"+
        " sample.sample_id,\n"+
        " source.resample\n"+
        " from sample,source\n"+
        " where sample.sample_id LIKE '" + samPrefix.getSamplePrefix().trim().replace("'", "''") + "%'\n"+
        " and sample.recieved >= " + Common.getSQLDate(datePanel.getStartDate()) + "\n"+
        " and sample.recieved <= " + Common.getSQLDate(datePanel.getFinishDate()) + "\n" +
        hospitalFilter +
        " and source.d_o_b > " + Common.getSQLDate(lastYear) + "\n"+
        " and source.patient_id = sample.source_id\n"+
        " order by birthplace, d_o_b, fam_name\n";

    System.out.println(sql);
    SQLWrapper query = new SQLWrapper(Common.getConnection());
    query.executeQuery(sql);
    data.addDataSet(query.getData());
    data.setColumnClass(query.getColumnClasses());
    data.setColumnLabels(query.getColumnLabels());

    // With rows, the PDF is written and Show is enabled; with none, only a message is shown and no
    // file is created.
    if( data.getRowCount() > 0 ) {
      processData();
      showDataButton.setEnabled(true);
    }
    else
      Common.showMessage("Selection criteria returned no data.");

  }

  private void processData() {
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    Document document = new Document(PageSize.A4.rotate());
    PageA4LandscapeTemplate events = new PageA4LandscapeTemplate();

    // The name is built from the directory, the upper-cased database user and today's date as
    // yyyyMMdd, so user smith gives ConfirmationReportByDateLF_SMITH_ followed by the date and
    // .pdf. A second run on the same day overwrites the file.
    String fileName = fileNamePanel.getSelectedDirectory()
        + System.getProperty("file.separator")
        + "ConfirmationReportByDateLF" + "_"
        + (Common.getDBMSUser()).toUpperCase() + "_"
        + df.format(Common.today()) + ".pdf";
    try {
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));

      document.addTitle(events.getSiteName());
      document.addSubject("Received Samples Confirmation Report");
      document.addKeywords("NNS CONFIRM");
      document.addCreator("Alex Marsh");
      document.addAuthor(Common.getDBMSUser());
      document.addHeader("Expires", "0");
      events.setHeaders(new String[] {"Confirmation Report Run on " + new Date(System.currentTimeMillis())});

      // The page-event template is registered before open so that it applies from the first page.
      writer.setPageEvent(events);
      document.open();

      Table dataTab = getTable();
      int rowCounter = 0;
      String lastHospital = "";
      String thisHospital;
      // Trace for birthplaces A, A, B: row 0 adds A's address page and a page break; rows 0 and 1
      // go into the first table; row 2 differs, so A's table is added, then a page break, B's
      // address, another break and a fresh table. The last table is added after the loop.
      for (int i = 0; i < data.getRowCount(); i++) {
        thisHospital = (String)data.getValueAt(i, "birthplace");

        // rowCounter is zero only for the first row, which opens the first hospital section
        // without a table to flush.
        if(rowCounter == 0) {
          lastHospital = thisHospital;
          document.add(getHospitalAddress(thisHospital));
          document.newPage();
        } else if (!thisHospital.equalsIgnoreCase(lastHospital)) {
          document.add(dataTab);
          document.newPage();
          document.add(getHospitalAddress(thisHospital));
          document.newPage();
          dataTab = getTable();
          lastHospital = thisHospital;
        }

        // Nine cells per row, in the same order as getTable's nine labels and widths; the two
        // mother-name columns share one cell.
        dataTab.addCell(getCell(i, "fam_name", Element.ALIGN_LEFT));
        dataTab.addCell(getCell(i, "mother_giv_name", "mother_fam_name", Element.ALIGN_LEFT));
        dataTab.addCell(getCell(i, "mult_code", Element.ALIGN_CENTER));
        dataTab.addCell(getCell(i, "d_o_b", Element.ALIGN_CENTER));
        dataTab.addCell(getCell(i, "sex", Element.ALIGN_CENTER));
        dataTab.addCell(getCell(i, "birthplace", Element.ALIGN_CENTER));
        dataTab.addCell(getCell(i, "collected", Element.ALIGN_CENTER));
        dataTab.addCell(getCell(i, "sample_id", Element.ALIGN_CENTER));
        dataTab.addCell(getCell(i, "resample", Element.ALIGN_CENTER));

        rowCounter++;
      }
      System.out.println("Sent " + rowCounter + " lines to document.");
      document.add(dataTab);
    } catch (DocumentException de) {
      logger.error(de);
    } catch (IOException ioe) {
      // An IOException, such as a full disk, shows a message and returns before the document is
      // closed or the viewer is opened.
      logger.error(ioe);
      Common.showMessage(this, "Report Failure",
          "An error has occurred in generating the report - system message is \n "
          + ioe.getMessage() + "\n"
          + "If the error message indicates a disk full, re-run the report and save to a local drive.");
      return;
    }
    // The document must be closed to finish the PDF before the viewer reads the file.
    document.close();
    FileViewerDialog fvd = new FileViewerDialog(this, true);
    fvd.initialise();
    fvd.setFileName(fileName);
    fvd.setVisible(true);
  }

  /**
   * Scans every column for a case-insensitive name match; if no column matches, or the value is
   * null, the cell is empty. If several columns match, the last one wins. Dates use the
   * dd-MMM-yyyy formatter, and other values are trimmed.
   */
  private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
    String cellText = "";
    for (int i = 0; i < data.getColumnCount(); i++) {
      if (data.getColumnName(i).equalsIgnoreCase(columnName)) {
        Object o = data.getValueAt(row, i);
        if (o != null) {
          if (o instanceof Date) cellText = formatter.format(o);
          else cellText = o.toString().trim();
        }
      }
    }
    Cell c = new Cell(new Phrase(cellText,FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
    c.setHorizontalAlignment(alignment);
    return c;
  }

  /**
   * Joins two columns with one space, each trimmed: "Mary " and "Smith" give "Mary Smith". If the
   * first is null, the result keeps a leading space (" Smith"); if the second is null, only the
   * first is shown.
   */
  private Cell getCell(int row, String columnName1, String columnName2, int alignment) throws BadElementException {
    Object o;
    String cellText = "";

    for (int i = 0; i < data.getColumnCount(); i++) {
      if (data.getColumnName(i).equalsIgnoreCase(columnName1)) {
        o = data.getValueAt(row, i);
        if (o == null) cellText = "";
        else cellText = o.toString().trim();
      }
    }

    for (int i = 0; i < data.getColumnCount(); i++) {
      if (data.getColumnName(i).equalsIgnoreCase(columnName2)) {
        o = data.getValueAt(row, i);
        if (o == null) cellText = cellText + "";
        else cellText = cellText + " " + o.toString().trim();
      }
    }

    Cell c = new Cell(new Phrase(cellText,FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
    c.setHorizontalAlignment(alignment);
    return c;
  }

  /**
   * The column count is one less than the query's ten columns because the two mother-name columns
   * merge into one, giving nine, which matches the nine labels and nine relative widths.
   */
  private Table getTable() throws BadElementException, DocumentException {
    String columnLabels[] =
      {"Family Name", "Mother Names", "MLT", "D.O.B.", "Sex", "Hospital", "Collected", "Sample", "Rpt Rqd"};

    Table dataTab = new Table(data.getColumnCount() - 1);
    dataTab.setAutoFillEmptyCells(true);
    // The table spans 90 percent of the available page width.
    dataTab.setWidth(90);
    dataTab.setPadding(3);
    dataTab.setSpacing(0);
    dataTab.setWidths(new int[]{15, 25, 5, 11, 5, 9, 11, 9, 5});

    // The title row spans every column. Because it is added before endHeaders along with the label
    // row, both rows form the table header, which repeats when the table breaks across pages.
    Cell cell = new Cell(new Phrase("Samples Received From " + datePanel.getStartDate() + " To " + datePanel.getFinishDate(),FontFactory.getFont("Helvetica", 12, Font.BOLD)));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    cell.setLeading(25);
    cell.setColspan(data.getColumnCount() - 1);
    cell.setBorder(Table.NO_BORDER);
    cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
    dataTab.addCell(cell);
    dataTab.setAlignment(Element.ALIGN_CENTER);
    for (int i = 0; i < columnLabels.length; i++) {
      dataTab.addCell(new Cell(new Phrase(columnLabels[i],FontFactory.getFont("Helvetica", 10, Font.BOLD))));
    }
    dataTab.endHeaders();
    dataTab.setAlignment(Element.ALIGN_LEFT);
    // Rows are kept from being split across a page boundary.
    dataTab.setCellsFitPage(true);

    return dataTab;
  }

  /**
   * Hospital.select loads the hospital's record by id. When it succeeds, the paragraph is indented
   * 86 points and holds six lines: contact, hospital name and four address lines. A null field
   * adds an empty paragraph in place of its text. When it fails, a fixed notice is returned
   * instead.
   */
  private Paragraph getHospitalAddress(String hospitalID) {
    Hospital currentHospital = new Hospital();
    boolean ok;
    ok = currentHospital.select(hospitalID);
    if( ok ) {
      Paragraph p1 = new Paragraph();
      p1.setAlignment("LEFT");
      p1.setIndentationLeft(86);
      // Ten empty paragraphs add vertical space above the address block.
      for( int i = 0; i < 10; i++ ) {
        p1.add(new Paragraph("",FontFactory.getFont("Helvetica", 12)));
      }
      if( currentHospital.getContactName() != null )
        p1.add(new Paragraph(currentHospital.getContactName(), FontFactory.getFont("Helvetica", 12)));
      else
        p1.add(new Paragraph(""));
      if( currentHospital.getHospitalName() != null )
        p1.add(new Paragraph(currentHospital.getHospitalName(), FontFactory.getFont("Helvetica", 12)));
      else
        p1.add(new Paragraph(""));
      if( currentHospital.getAddress1() != null )
        p1.add(new Paragraph(currentHospital.getAddress1(), FontFactory.getFont("Helvetica", 12)));
      else
        p1.add(new Paragraph(""));
      if( currentHospital.getAddress2() != null )
        p1.add(new Paragraph(currentHospital.getAddress2(), FontFactory.getFont("Helvetica", 12)));
      else
        p1.add(new Paragraph(""));
      if( currentHospital.getAddress3() != null )
        p1.add(new Paragraph(currentHospital.getAddress3(), FontFactory.getFont("Helvetica", 12)));
      else
        p1.add(new Paragraph(""));
      if( currentHospital.getAddress4() != null )
        p1.add(new Paragraph(currentHospital.getAddress4(), FontFactory.getFont("Helvetica", 12)));
      else
        p1.add(new Paragraph(""));
      return p1;
    }
    else
      return(new Paragraph("No hospital address details available at present....."));
  }

   /**
    * Cancel and Close share cleanup with the window-closing handler.
    */
   public void cancelButton_actionPerformed(ActionEvent e) {
     cleanup();
   }

   /**
    * The hospital default "* ALL *" is the sentinel that runReport treats as no filter. The file
    * panel allows only directories, because processData appends its own file name to the chosen
    * directory.
    */
   public void initialise() {
     super.initialise();
     datePanel.initialise();
     hospitalSet.setHospitalID("* ALL *");
     hospitalSet.setHospitalDescription("All hospitals in database");
     fileNamePanel.setSubdirectoriesOnly(true);
     fileNamePanel.setDefaultDirectory(Common.getReportDirectory());
     setVisible(true);
   }

  public void this_windowClosing(WindowEvent e) {
    cleanup();
  }

  /**
   * The viewer receives the same DataStore the report used and opens 50 pixels right of and below
   * this window.
   */
  public void showDataButton_actionPerformed(ActionEvent e) {
    GenericTableViewer tv = new GenericTableViewer();
    tv.setRunStatus(false);
    tv.initialise();
    tv.setData(data);
    tv.setLocation(this.getX() + 50, this.getY() + 50);
    tv.setVisible(true);
}

}
