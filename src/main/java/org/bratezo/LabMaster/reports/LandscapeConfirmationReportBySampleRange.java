/*
 * A Swing window that takes a sample ID range, a hospital choice and an output directory, and on
 * Run queries the sample and source tables for births after a cutoff about a year back. The rows
 * go into the shared data store, then into a landscape A4 PDF grouped by birthplace, with a
 * hospital address block before each group's table. The Show button opens that same store in a
 * table viewer, and it is enabled only after a run returns rows. initialise must follow
 * construction to fill the parameter panels; main does this, then asks for a login when the
 * configured user is NOBODY.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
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
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.SQLWrapper;

/** A confirmation report in Landscape format.
 * 1) Selection by sample ID range, and by hospital of birth.
 * 2) Restricted to births within the last 365 days.
 */
public class LandscapeConfirmationReportBySampleRange extends MemoryWindow
{
  private static final Logger logger = Logger.getLogger(LandscapeConfirmationReportBySampleRange.class.getName());
  private boolean DEBUG = true;
  /**
   * Query result shared by runReport, processData, both getCell methods, getTable (for its column
   * count) and the Show viewer.
   */
  private DataStore data = new DataStore();
  JPanel buttonPanel = new JPanel();
  JPanel parameterPanel = new JPanel();
  JButton runButton = new JButton();
  JButton cancelButton = new JButton();
  SampleRangePanel samplePanel = new SampleRangePanel();
  HospitalSelectionPanel hospitalSet = new HospitalSelectionPanel();
  GridLayout gridLayout1 = new GridLayout();
  private FileSelectionPanel fileNamePanel = new FileSelectionPanel();
  private JPanel jPanel1 = new JPanel();
  private Component component1 = Box.createHorizontalStrut(8);
  private JButton showDataButton = new JButton();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JLabel statusLabel = new JLabel();
  /**
   * Used only by the three-argument getCell, and only for java.sql.Date values: day, abbreviated
   * month name, four-digit year.
   */
  private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

  /**
   * Any exception from building the components is printed and swallowed, so the window may still
   * be created with only part of its layout.
   */
  public LandscapeConfirmationReportBySampleRange()
  {
    try
    {
      jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  /**
   * With no arguments, log4j and database settings come from log4j.properties and testdbms.conf in
   * the user's home directory; otherwise the first argument is the database configuration path and
   * log4j is not configured here.
   */
  public static void main(String[] args) 
  {
    if(args.length == 0)
    {
    	String home = System.getProperty("user.home");
    	PropertyConfigurator.configure(home + "/" + "log4j.properties");
    	Common.build(home + "/" + "testdbms.conf");
    }
    // This configuration is built before the window is created and shown.
    if(args.length>0) Common.build(args[0]);
    LandscapeConfirmationReportBySampleRange cr = new LandscapeConfirmationReportBySampleRange();
    cr.initialise();
    cr.setVisible(true);
    // A configured user of NOBODY means no credentials were supplied, so a login dialog parented
    // to the window collects them; if no connection results, the program exits with status -1,
    // otherwise the title shows DBMS, host and user.
    if(Common.getDBMSUser().equalsIgnoreCase("NOBODY"))
    {
      dbConnection userData = new dbConnection(cr.getRootPane(), false);
      Common.setDBMSUser(userData.getUserName());
      Common.setUserPassword(userData.getPassword());
      if(Common.getConnection()==null)
      {
        Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
        System.exit(-1);
      }
      else cr.setTitle(cr.getTitle() + " - " + Common.getCurrentDBMS() + " on " + Common.getCurrentHost() + " as " +
         Common.getDBMSUser());
      userData = null;
    }
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    this.setLayout(new BorderLayout());
    this.component1 = Box.createHorizontalStrut(8);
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
    gridLayout1.setColumns(1);
    // Three rows match the three panels added to parameterPanel below: sample range, hospital and
    // output directory.
    gridLayout1.setRows(3);
    this.setTitle("Confirmation Report By Sample Range (Landscape Format)");
    // Stays disabled until runReport finds at least one row, so the viewer never opens on an
    // unfilled store.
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
    jPanel1.add(runButton, null);
    jPanel1.add(cancelButton, null);
    jPanel1.add(component1, null);
    jPanel1.add(showDataButton, null);
    this.getContentPane().add(parameterPanel, BorderLayout.CENTER);
    parameterPanel.add(samplePanel, null);
    parameterPanel.add(hospitalSet, null);
    parameterPanel.add(fileNamePanel, null);
    buttonPanel.add(jPanel1, BorderLayout.CENTER);
    buttonPanel.add(statusLabel, BorderLayout.WEST);
  }
  /**
   * Status turns red and Cancel becomes Close, then the query and PDF work run on a separate
   * thread so the event thread is not blocked; the green Ready state is restored through
   * invokeLater only after runReport returns.
   */
  public void runButton_actionPerformed(ActionEvent e)
  {
    statusLabel.setBackground(Color.red);
    statusLabel.setText(" Busy... ");
    cancelButton.setText("Close");
    Thread worker = new Thread()
    {
      public void run()
      {
        runReport();
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            statusLabel.setBackground(Color.green);
            statusLabel.setText(" Ready ");
            repaint();
          }
        });
      }
    };
    worker.start();
  }
  /**
   * Runs on the worker thread started by the Run button and reads the panels' current values from
   * there.
   */
  private void runReport()
  {
    String hospitalFilter = " and source.birthplace =";
    // The "* ALL *" value set in initialise means no hospital filter; any other choice is trimmed
    // and has single quotes doubled, so O'Neil becomes 'O''Neil'.
    if(hospitalSet.getSelectedHospital().equals("* ALL *")) 
    {
      hospitalFilter = "";
    }
    else
    {
      hospitalFilter = hospitalFilter + " '" + hospitalSet.getSelectedHospital().trim().replace("'", "''") + "'\n";
    }
    // Cutoff is the current time minus the offset Common.getDateDifference(365) returns; only
    // births strictly after it pass the d_o_b test.
    java.sql.Date lastYear = new java.sql.Date(System.currentTimeMillis() - Common.getDateDifference(365));
    
    // The sample range is inclusive at both ends, and ordering by birthplace first keeps each
    // hospital's rows together, which the section breaks in processData depend on.
    String sql =
     "select\n" + 
     " source.fam_name,\n" +
     " source.mother_giv_name,\n" +
     " source.mother_fam_name,\n" +
     " source.mult_code,\n" +
     " source.d_o_b,\n" +
     " source.sex,\n" +
     " source.birthplace,\n" +
     " sample.collected,\n" +
     " sample.sample_id,\n" +
     " source.resample\n" +
     " from sample,source\n" +
     " where sample.sample_id >= '" + String.valueOf(samplePanel.getStartSample()).replace("'", "''") + "'\n" +
     " and sample.sample_id <= "+ "'" + String.valueOf(samplePanel.getFinishSample()).replace("'", "''") + "'" + "\n" +
     hospitalFilter +
     " and source.d_o_b > " + Common.getSQLDate(lastYear) + "\n" +
     " and source.patient_id = sample.source_id\n" +
     " order by birthplace, d_o_b, fam_name\n";
    System.out.println(sql);
    SQLWrapper query = new SQLWrapper(Common.getConnection());
    query.executeQuery(sql);
    // The ten selected columns and their labels become the model for the PDF and the viewer; with
    // zero rows no file is written and Show stays disabled.
    data.addDataSet(query.getData());
    data.setColumnClass(query.getColumnClasses());
    data.setColumnLabels(query.getColumnLabels());
    if(data.getRowCount() >0 ) 
    {
        processData();
        showDataButton.setEnabled(true);
    }
    else Common.showMessage("Selection criteria returned no data.");
  }

  /**
   * Output name is the chosen directory, the file separator, ConfirmationReportBySampleLF_, the
   * upper-cased DBMS user, an underscore, today as yyyyMMdd and .pdf; a second run by the same
   * user on the same day writes to the same name.
   */
  private void processData()
  {
     SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
     String fileName = fileNamePanel.getSelectedDirectory() + System.getProperty("file.separator") +
      "ConfirmationReportBySampleLF" + "_" + Common.getDBMSUser().toUpperCase() + "_" +  
      df.format(Common.today()) + ".pdf";
      
      // A4 rotated gives the landscape page, and the template supplies the site name used as the
      // document title and the run-date header line.
      Document document = new Document(PageSize.A4.rotate());
      PageA4LandscapeTemplate events = new PageA4LandscapeTemplate();
      try 
      {
          PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
          document.addTitle(events.getSiteName());
          document.addSubject("Received Samples Confirmation Report");
          document.addKeywords("NNS CONFIRM");
          document.addCreator("Jordan Blake");
          document.addAuthor(Common.getDBMSUser());
          document.addHeader("Expires", "0");
          events.setHeaders(new String[] 
          { 
           "Confirmation Report Run on " + new java.sql.Date(System.currentTimeMillis())
          }
          );

          // The page template is registered before open so it is attached from the first page on.
          writer.setPageEvent(events);
          document.open();
          Table dataTab = getTable();
          int rowCounter = 0;
          String lastHospital = "";
          // Rows for hospitals A, A, B give: A's address, new page, a table of two rows, new page,
          // B's address, new page, and B's one-row table added after the loop.
          for(int i=0;i<data.getRowCount();i++)    
          {
            String thisHospital = (String) data.getValueAt(i, "birthplace");
            if(rowCounter == 0)
            {
              lastHospital = thisHospital;
              document.add(getHospitalAddress(thisHospital));
              document.newPage();
            }
            else if(!thisHospital.equalsIgnoreCase(lastHospital)) 
            {
              document.add(dataTab);
              document.newPage();
              document.add(getHospitalAddress(thisHospital));
              document.newPage();
              dataTab = getTable();
              lastHospital = thisHospital;
            }
            // Nine cells per row, in the same order as the nine header labels in getTable; mother
            // given and family names share one cell.
            dataTab.addCell(getCell(i, "fam_name", Cell.ALIGN_LEFT));
            dataTab.addCell(getCell(i, "mother_giv_name", "mother_fam_name", Cell.ALIGN_LEFT));
            dataTab.addCell(getCell(i, "mult_code", Cell.ALIGN_CENTER));
            dataTab.addCell(getCell(i, "d_o_b", Cell.ALIGN_CENTER));
            dataTab.addCell(getCell(i, "sex", Cell.ALIGN_CENTER));
            dataTab.addCell(getCell(i, "birthplace", Cell.ALIGN_CENTER));
            dataTab.addCell(getCell(i, "collected", Cell.ALIGN_CENTER));
            dataTab.addCell(getCell(i, "sample_id", Cell.ALIGN_CENTER));
            dataTab.addCell(getCell(i, "resample", Cell.ALIGN_CENTER));
            rowCounter++;
          }
          System.out.println("Sent " + rowCounter + " lines to document.");
          document.add(dataTab);
      }
      catch(DocumentException de) 
      {
        logger.error(de);
      }
      catch(IOException ioe) 
      {
        logger.error(ioe);
        Common.showMessage(this, "Report Failure", 
          "An error has occurred in generating the report - system message is \n " +
           ioe.getMessage() + "\n" + 
           "If the error message indicates a disk full, re-run the report and save to a local drive.");
        return;
      }
      document.close();
    FileViewerDialog fvd = new FileViewerDialog(this, true);
    fvd.initialise();
    fvd.setFileName(fileName);
    fvd.setVisible(true);

  }
  /**
   * Scans every column for a case-insensitive name match, so a missing column yields an empty cell
   * and, with duplicate names, the last match wins. Null gives empty text, java.sql.Date uses the
   * shared formatter, and anything else, timestamps included, uses trimmed toString.
   */
  private Cell getCell(int row, String columnName, int alignment)
   throws BadElementException
  {
    String cellText = "";
    for(int i=0;i<data.getColumnCount();i++)
    {
      if(data.getColumnName(i).equalsIgnoreCase(columnName))
      {
        Object o = data.getValueAt(row,i);
        if(o == null) ; // do nothing
        else if(o instanceof Date)
        {
          cellText = formatter.format(o);
        }
        else
        {
          cellText = o.toString().trim();
        }
      }
    }
    Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.PLAIN)));
    c.setHorizontalAlignment(alignment);
    return c;
  }
  /**
   * Joins two columns with one space: Mary and Smith give "Mary Smith"; a null second value leaves
   * the first alone, while a null first value with Smith gives " Smith".
   */
  private Cell getCell(int row, String columnName1, String columnName2, int alignment)
   throws BadElementException
  {
    String cellText = "";
    for(int i=0;i<data.getColumnCount();i++)
    {
      if(data.getColumnName(i).equalsIgnoreCase(columnName1))
      {
        Object o = data.getValueAt(row,i);
        if(o == null) cellText = "";
        else
        {
          cellText = o.toString().trim();
        }
      }
    }
    for(int i=0;i<data.getColumnCount();i++)
    {
      if(data.getColumnName(i).equalsIgnoreCase(columnName2))
      {
        Object o = data.getValueAt(row,i);
        if(o == null) cellText = cellText + "";
        else
        {
          cellText = cellText + " " + o.toString().trim();
        }
      }
    }
    Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.PLAIN)));
    c.setHorizontalAlignment(alignment);
    return c;
  }

  
  /**
   * Column count is the result's column count minus one: ten selected columns give nine, matching
   * the nine labels, the nine relative widths (which sum to 95) and the nine cells added per row.
   */
  private Table getTable() throws BadElementException, DocumentException
  {
      String[] columnLabels =
       {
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
      // Width 90 is a percentage of the available page width, and auto-fill pads any short row
      // with empty cells.
      Table dataTab = new Table(data.getColumnCount()-1);
      dataTab.setAutoFillEmptyCells(true);
      dataTab.setWidth(90);
      dataTab.setPadding(3);
      dataTab.setSpacing(0);
      dataTab.setWidths(new int[] { 15, 25, 5, 11, 5, 9, 11, 9, 5 });
      // Title cell spans the whole width on a grey background and repeats the sample range chosen
      // in the panel.
      Cell cell = new Cell(new Phrase(
      "Sample Range From " + samplePanel.getStartSample() + " To " + 
       samplePanel.getFinishSample(),
       FontFactory.getFont("Helvetica", 12, Font.BOLD)));
      cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
      cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
      cell.setLeading(25);
      cell.setColspan(data.getColumnCount()-1);
      cell.setBorder(Cell.NO_BORDER);
      cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
      dataTab.addCell(cell);
      dataTab.setAlignment(Table.ALIGN_CENTER);
      for(int i=0;i<columnLabels.length;i++)
      {
        dataTab.addCell(new Cell(
         new Phrase(columnLabels[i], FontFactory.getFont("Helvetica", 10, Font.BOLD))));
      }
      // Marks the title and label rows as headers, so iText repeats them at the top of each page
      // the table continues onto.
      dataTab.endHeaders();
      dataTab.setAlignment(Table.ALIGN_LEFT);
      // Asks iText to keep each row whole on one page rather than split it across a page break.
      dataTab.setCellsFitPage(true);
      return dataTab;
  }

  /**
   * The birthplace value from the data is used as the hospital key; a successful lookup gives ten
   * empty lines, then contact, hospital name and four address lines, each replaced by an empty
   * paragraph when null so the block keeps its shape.
   */
  private Paragraph getHospitalAddress(String hospitalID)
  {
    Hospital currentHospital = new Hospital();
    boolean ok = currentHospital.select(hospitalID);
    if(ok)
    {
        Paragraph p1 = new Paragraph();
        p1.setAlignment("LEFT");
        p1.setIndentationLeft(86);
        for(int i=0;i<10;i++) 
        { 
          p1.add(new Paragraph("",FontFactory.getFont("Helvetica", 12)));
        }
        if(currentHospital.getContactName() != null)
        {
          p1.add(new Paragraph(currentHospital.getContactName(),FontFactory.getFont("Helvetica", 12)));
        }
        else
        { 
          p1.add(new Paragraph(""));
        }
        if(currentHospital.getHospitalName() != null) 
        { 
          p1.add(new Paragraph(currentHospital.getHospitalName(),FontFactory.getFont("Helvetica", 12))); 
        }
        else
        {
          p1.add(new Paragraph(""));
        }
        if(currentHospital.getAddress1() != null) 
        { 
           p1.add(new Paragraph(currentHospital.getAddress1(),FontFactory.getFont("Helvetica", 12)));
        }
        else
        { 
          p1.add(new Paragraph(""));
        }
        if(currentHospital.getAddress2() != null) 
        { 
          p1.add(new Paragraph(currentHospital.getAddress2(),FontFactory.getFont("Helvetica", 12)));
        }
        else
        {  
          p1.add(new Paragraph(""));
        }
        if(currentHospital.getAddress3() != null) 
        { 
          p1.add(new Paragraph(currentHospital.getAddress3(),FontFactory.getFont("Helvetica", 12)));
        }
        else
        {  
          p1.add(new Paragraph(""));
        }
        if(currentHospital.getAddress4() != null) 
        { 
          p1.add(new Paragraph(currentHospital.getAddress4(),FontFactory.getFont("Helvetica", 12)));
        }
        else
        {  
          p1.add(new Paragraph(""));
        }
        return p1;
    }
    else
    {
      // Shown instead of the address when the lookup reports failure, and that section's table
      // still follows on the next page.
      return(new Paragraph("No hospital address details available at present....."));
    }
  }
  
  /**
   * Same cleanup as closing the window, whichever label the button currently carries.
   */
  public void cancelButton_actionPerformed(ActionEvent e)
  {
    cleanup();
  }
  /**
   * The superclass set-up runs first; the hospital choice defaults to "* ALL *", which runReport
   * treats as no filter, and the directory chooser starts at the configured report directory.
   */
  public void initialise()
  {
	super.initialise();
	samplePanel.initialise();	
    hospitalSet.setHospitalID("* ALL *");
    hospitalSet.setHospitalDescription("All hospitals in database");
    fileNamePanel.setSubdirectoriesOnly(true);
    fileNamePanel.setDefaultDirectory(Common.getReportDirectory());
    setVisible(true);
  }
  public void this_windowClosing(WindowEvent e)
  {
    cleanup();
  }
  /**
   * Opens a viewer over the same store the PDF was built from, offset 50 pixels right of and below
   * this window.
   */
  public void showDataButton_actionPerformed(ActionEvent e)
  {
    GenericTableViewer tv = new GenericTableViewer();
    tv.setRunStatus(false);
    tv.initialise();
    tv.setData(data);
    tv.setLocation(this.getX() + 50, this.getY() + 50);
    tv.setVisible(true);
  }
}
