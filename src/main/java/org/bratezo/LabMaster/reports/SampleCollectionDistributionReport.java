/*
 * Shows a Swing form where the user picks a collection date range and an upper day limit. Run
 * queries the database on a worker thread for sample counts grouped by whole days between the
 * source's date of birth and the collection date. The results go into the shared `data` store.
 * Back on the event thread, they are written to a PDF and/or CSV file in the chosen directory, a
 * file viewer opens, and a Show button appears that plots the same rows. Callers must call
 * `initialise()` after the constructor, since that is what fills in the default values and makes
 * the window visible.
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

/**
 * Report of the distribution of whole days between date of birth and sample collection.
 */
public class SampleCollectionDistributionReport extends MemoryWindow {
	/**
	 * Receives the generated SQL at debug level and any document or I/O failures.
	 */
	private static Logger logger = Logger.getLogger(SampleCollectionDistributionReport.class.getName());
	/**
	 * Shared between threads: the worker in `runReport` fills it, and code on the event thread
	 * (`processData`, both file writers and `plotData`) reads it. It is loaded before the reader
	 * is posted with `invokeLater`.
	 */
	private DataStore data = new DataStore();

	
	/** Creates new form SampleCollectionDistributionReport */
	public SampleCollectionDistributionReport() {
		// Only builds and lays out the widgets; defaults and visibility are applied later by
		// `initialise()`.
		initComponents ();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Every widget is created before any is configured, because the layout code below refers
		// to all of them.
		timeRangePanel = new TimeRangePanel();
		buttonPanel = new JPanel();
		runButton = new JButton();
		quitButton = new JButton();
		showDataButton = new JButton();
		fileSelectionPanel = new FileSelectionPanel();
		generatePDFOutput = new JCheckBox();
		generateCSVOutput = new JCheckBox();
		dayDistributionLimit = new labelledIntegerField();

		setTitle("Sample Collection Distribution Report");
		// Closing the window runs the same `cleanup()` as the Quit button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		runButton.setMnemonic('r');
		runButton.setText("Run");
		// The same preferred size on Run and Quit keeps the two buttons the same width.
		runButton.setPreferredSize(new Dimension(73, 23));
		runButton.addActionListener(new ActionListener() {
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
			public void actionPerformed(ActionEvent evt) {
				quitButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(quitButton);

		showDataButton.setText("Show");
		showDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showDataButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(showDataButton);

		// Both outputs start selected. If both are cleared, `processData` still opens the viewer
		// but never passes it a file name.
		generatePDFOutput.setSelected(true);
		generatePDFOutput.setText("Generate PDF Output");

		generateCSVOutput.setSelected(true);
		generateCSVOutput.setText("Generate CSV Output");

		// With the default of 10, the query's strict less-than keeps gaps 0 through 9.
		dayDistributionLimit.setIntegerValue(new Integer(10));
		dayDistributionLimit.setLabel("Upper Limit for Distribution (days)");

		// Horizontally, each component sits in its own row group; vertically they stack as time
		// range, day limit, file selection, the two checkboxes on a shared baseline, then the
		// buttons.
		GroupLayout layout = new GroupLayout(getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
					.addContainerGap())
				.addGroup(layout.createSequentialGroup()
					.addGap(90, 90, 90)
					.addComponent(generatePDFOutput)
					.addGap(57, 57, 57)
					.addComponent(generateCSVOutput)
					.addContainerGap(97, Short.MAX_VALUE))
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addGap(3, 3, 3)
					.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE))
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
					.addContainerGap())
				.addGroup(layout.createSequentialGroup()
					.addGap(124, 124, 124)
					.addComponent(dayDistributionLimit, GroupLayout.PREFERRED_SIZE, 263, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(181, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18, 18, 18)
					.addComponent(dayDistributionLimit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
					.addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(generatePDFOutput)
						.addComponent(generateCSVOutput))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		pack();
	}
	
	/** Initialise the form and display it on the screen. */
	public void initialise() {
		// The superclass setup runs first, and only then are the form-specific defaults applied.
		super.initialise();
		
		// The start date is the current time minus `Common.getDateDifference(365)`; the finish
		// date is today.
		timeRangePanel.setStartDate(new java.sql.Date(System.currentTimeMillis() - Common.getDateDifference(365)));
		timeRangePanel.setFinishDate( Common.today());

		fileSelectionPanel.setDefaultDirectory( Common.getReportDirectory());
		
		// Show stays hidden until a run returns rows, because `plotData` plots whatever is in
		// `data`.
		showDataButton.setVisible(false);

		// The window is shown last, so it appears with the defaults already filled in.
		setVisible(true);
	}

	/** Method checks the field values of the form for acceptability.
	 * @return true, if successful
	 */
	private boolean checkFields() {
		if (!timeRangePanel.verifyData()) return false;
		return true;
	}
	
	/** Event handler for the action of the user pressing the
	 * Run button. Validates the form data, and if correct, passes it
	 * to runReport () in a new thread.
	 * @param evt Event
	 */
	private void runButtonActionPerformed(ActionEvent evt) {
		// Declared final so the event-thread runnable below can restore the button's original
		// background.
		final Color bg;
		boolean ok = checkFields();
		if (ok) {
			bg = runButton.getBackground();
			runButton.setText("Running...");
			runButton.setBackground(Color.RED);
			runButton.setForeground(Color.WHITE);
			// Disabling Run stops a second worker from starting while the first is still querying.
			runButton.setEnabled(false);

			// The query and result loading run off the event thread, so the window keeps
			// repainting while the database works.
			Thread worker = new Thread() {
				public void run() {
					runReport();
					// The button reset is posted to the event thread after `runReport` returns, so
					// it is queued behind the runnable `runReport` itself posted.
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
			};
			worker.start();
		}
	}

	/** Method executes the SQL query specific to this report
	 * and stores the results in a member reference.
	*/
	private void runReport() {
		
		SQLWrapper query = new SQLWrapper( Common.getConnection());
		Date startDate = timeRangePanel.getStartDate();
		Date finishDate = timeRangePanel.getFinishDate();
		// `date_part('day', collected - d_o_b)` takes the day field of the interval. A sample
		// collected 2 days 5 hours after birth therefore falls in gap 2. Rows are filtered by date
		// range and by gap below the limit, then grouped and ordered by ascending gap. The aliases
		// `gap` and `count` are the column names later read through `getValueAt`.
		String sql = "SELECT  date_part('day'::text, sample.collected - source.d_o_b) AS gap,\n" +
						" count(*) AS count \n" +
						" FROM sample, source \n" +
						" WHERE  sample.source_id = source.patient_id \n" +
						" and sample.collected between " + Common.getSQLDate(startDate) + " and "
						+ Common.getSQLDate(finishDate) +
						" and date_part('day'::text, sample.collected - source.d_o_b) < " +
							dayDistributionLimit.getIntegerValue() +
					" GROUP BY date_part('day'::text, sample.collected - source.d_o_b) \n" +
					" ORDER BY date_part('day'::text, sample.collected - source.d_o_b); \n ";
		logger.debug(sql);

		query.executeQuery (sql);
		
		// Rows, column classes and labels are stored before the runnable below is posted, so the
		// event thread sees a fully loaded store.
		data.addDataSet(query.getData());
		data.setColumnClass(query.getColumnClasses());
		data.setColumnLabels(query.getColumnLabels());

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// When there are no rows, only a message is shown: no files are written and the
				// Show button is left as it was.
				if (data.getRowCount()>0) {
					processData();
					showDataButton.setVisible(true);
					showDataButton.setEnabled(true);
				} else {
					Common.showMessage("Query returned no data for specified parameters.");
				}
			}
		});

	}
	
	private void processData() {
			
		// The viewer dialog is created as modal, so `setVisible(true)` at the end blocks until the
		// user closes it.
		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise ();
		if (generatePDFOutput.isSelected()) {
			String pdfFile = processPDFData();
			// `setFileName` is called once for each file produced, CSV last. When both outputs
			// succeed, the CSV name is the last one passed.
			if (pdfFile != null) fvd.setFileName(pdfFile);
		}
		if (generateCSVOutput.isSelected()) {
			String csvFile = processCSVData();
			if (csvFile != null) fvd.setFileName(csvFile);
		}
		fvd.setVisible(true);
	}
	
	private String processCSVData() {
		
		// The `yyyyMMdd` stamp makes the file name unique per user per day, so a second run on the
		// same day reuses the name.
		SimpleDateFormat df = new SimpleDateFormat ("yyyyMMdd");
		SimpleDateFormat timeStamp = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");
		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
		
		// The base name has no extension; `"csv"` is handed to `TextFileLogger` separately, and
		// the final name comes back from `getFullName()`.
		String fileName=fileSelectionPanel.getSelectedDirectory()
			+ System.getProperty("file.separator")
			+ "SampleCollectionDistribution" 
			+ "_" +  Common.getDBMSUser().toUpperCase() + "_" + df.format ( Common.today());
		
		String header0="Sample Collection Distribution Report (run by " 
			+  Common.getDBMSUser()  + " on " +  
			timeStamp.format ( Common.today()) + ")";
		String header1  =  "Whole Days Between Date Of Birth and Date of Collection";
		String header2 =  "For Samples Collected Between " + dt1.format (timeRangePanel.getStartDate())
			+ " and " + dt1.format (timeRangePanel.getFinishDate());
		
		TextFileLogger textFile = new TextFileLogger (fileName, "csv");
		// Set before any rows are formatted by `getRowAsString`.
		data.setQuotedStringsSuppressed(true);
		try {
			textFile.open();
			textFile.receive(header0);
			textFile.receive(header1);
			textFile.receive(header2);
			// Each column name is single-quoted and followed by `" ,"`. For the two query columns
			// this gives `'gap' ,'count' ,`.
			String header = "";
			for (int i=0; i<data.getColumnCount(); i++) {
				header += "'" + data.getColumnName(i) + "' ,";
			}
			textFile.receiveLine(header);
			for (int i=0; i<data.getRowCount(); i++) {
				textFile.receiveLine(data.getRowAsString(i));
			}
			textFile.close();
		} catch (IOException ioe) {
			// On failure the method returns null, so `processData` skips `setFileName` for the
			// CSV.
			logger.error(ioe);
			Common.showMessage( this, "Report Failure", "An error has occurred in generating the report - system message is \n "
				+ ioe.getMessage() + "\n" 
				+"If the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}

		return textFile.getFullName();
	}
	
	private String processPDFData() {
		String fileName="";
		
		SimpleDateFormat df = new SimpleDateFormat ("yyyyMMdd");
		SimpleDateFormat timeStamp = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");
		
		Document document = new Document(PageSize.A4);
		PageA4Template template = new PageA4Template();
		
		// Uses the same base name as the CSV plus `.pdf`; `FileOutputStream` replaces any existing
		// file with that name.
		fileName=fileSelectionPanel.getSelectedDirectory()+ System.getProperty("file.separator") + "SampleCollectionDistribution" + "_" +  Common.getDBMSUser().toUpperCase() + "_" + df.format ( Common.today()) + ".pdf";
		
		try {
			// The page-event template is registered before `document.open()`, so its headers apply
			// from the first page on.
			PdfWriter writer = PdfWriter.getInstance( document, new FileOutputStream( fileName) );
			document.addTitle( template.getSiteName());
			document.addSubject("Sample Collection Distribution Report");
			document.addKeywords( "SAMPLE" );
			document.addCreator( "Alex Morgan" );
			document.addAuthor(  Common.getDBMSUser());
			document.addHeader("Expires", "0");
			template.setHeaders( new String[] {"Sample Collection Distribution Report (run by " +  Common.getDBMSUser() + " on " +
					timeStamp.format ( Common.today()) + ")"});
			writer.setPageEvent(template);
			document.open();
			
			// The table arrives with its title rows and column headings already added; only the
			// data rows are added below.
			Table dataTable = initialiseDataTable();

			for (int i=0; i<data.getRowCount(); i++) {
				Object gap  = data.getValueAt(i, "gap") ;
				Object count = data.getValueAt(i, "count");

				// Each result row adds one right-aligned cell for the gap and one for the count.
				// `getCell` renders numbers through `intValue()`.
				dataTable.addCell(getCell(i, "gap", Cell.ALIGN_RIGHT));
				dataTable.addCell(getCell(i, "count", Cell.ALIGN_RIGHT));

			}

			document.add(dataTable);

		} catch (DocumentException de) {
			logger.error(de);
			return null;
		} catch (IOException ioe) {
			logger.error(ioe);
			Common.showMessage( this, "Report Failure", "An error has occurred in generating the report - system message is \n "
				+ ioe.getMessage() + "\n" 
				+"If the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}
		// Closing the document completes the PDF; this line is reached only when no exception
		// occurred.
		document.close();
		return fileName;

	}
	
	private Table initialiseDataTable() throws BadElementException,DocumentException{
		Table dataTable ;
		// Two columns, matched by the two cells added per row in `processPDFData`.
		String[] columnLabels = {"Gap in Days", "Sample Count"};
		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
		String header0 = "For Samples Collected Between " + dt1.format(timeRangePanel.getStartDate())
							+ " and " + dt1.format(timeRangePanel.getFinishDate());
		String header1 = "Whole Days Between Date Of Birth and Date of Collection";

		dataTable = new Table(columnLabels.length);

		dataTable.setAutoFillEmptyCells(true);
		// The table spans 70 percent of the page width, and `setWidths` splits that 40:60 between
		// the gap and count columns.
		dataTable.setWidth(70);
		dataTable.setPadding(3);
		dataTable.setSpacing(0);
		dataTable.setWidths(new int[] {40,60});

		// Two grey, borderless title rows each span both columns: the collection period first,
		// then the description of the measure.
		Cell cell = new Cell(new Phrase(header0, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
		cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
		cell.setLeading(10);
		cell.setColspan(columnLabels.length);
		cell.setBorder(Cell.NO_BORDER);
		cell.setBackgroundColor(new Color (192, 192, 192));
		dataTable.addCell(cell);

		Cell cell2 = new Cell(new Phrase(header1, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
		cell2.setHorizontalAlignment(Cell.ALIGN_CENTER);
		cell2.setVerticalAlignment(Cell.ALIGN_MIDDLE);
		cell2.setLeading(10);
		cell2.setColspan(columnLabels.length);
		cell2.setBorder(Cell.NO_BORDER);
		cell2.setBackgroundColor(new Color (192, 192, 192));
		dataTable.addCell(cell2);

		dataTable.setAlignment(Cell.ALIGN_CENTER);
		for (int i=0; i< columnLabels.length; i++) {
			dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD ))));
		}

		// `endHeaders()` marks the title and heading rows added so far as the table's header,
		// which iText repeats when the table continues on a new page.
		dataTable.endHeaders();
		dataTable.setAlignment(Cell.ALIGN_LEFT);

		// should enforce page break after headers if necessary
		dataTable.setCellsFitPage(true);
		return dataTable;

	}
	
	/**
	 * Strings and other non-numeric objects use `toString()`; Integer and Double values are
	 * appended to an empty string, so a Double of 3.0 becomes "3.0".
	 */
	private Cell getCell (Object data, int alignment) throws BadElementException {
		String cellText="";
		if (data instanceof String) {
			cellText = data.toString();
		} else if (data instanceof Integer) {
			cellText += ((Integer)data).intValue();
		} else if (data instanceof Double) {
			cellText += ((Double)data).doubleValue();
		} else  {
			cellText=data.toString();
		}

		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8 , Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	/**
	 * Reads the value by column name. Any `Number` is truncated with `intValue()`, so 12.7 prints
	 * as "12". A null gives an empty cell, and other values are trimmed text.
	 */
	private Cell getCell (int row, String columnName, int alignment) throws BadElementException {
		String cellText = "";
		Object o = data.getValueAt(row, columnName);
		if (o != null) {
			if (o instanceof Number) {
				Number n = (Number) o;
				cellText += n.intValue();
			} else {
				cellText = o.toString().trim();
			}
		}

		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8 , Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	/**
	 * Builds a single XY series with gap on the x-axis and count on the y-axis. It then opens it
	 * in a chart frame titled with the selected period, and the frame is disposed when closed.
	 */
	private void plotData() {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");

		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries  ts = new XYSeries("Count");
		for (int i=0; i<data.getRowCount(); i++) {
			Object xVal = data.getValueAt(i,"gap");
			Object yVal = data.getValueAt(i,"count");
			// Rows where either value is not a `Number` are left out of the series rather than
			// causing an error.
			if (xVal instanceof Number && yVal instanceof Number) {
				ts.add((Number)xVal, (Number)yVal);
			}
		}
		dataset.addSeries(ts);
		XYPlotter plotter = new XYPlotter ();
		plotter.setChartTitle("Sample Collection Distribution For Period "
									+ df.format(timeRangePanel.getStartDate()) + " To "
									+ df.format(timeRangePanel.getFinishDate()));
		plotter.setXaxisLabel("Days From Birth");
		plotter.setYaxisLabel("No. of Occurrences");
		plotter.initialiseChart(dataset, true);

		plotter.pack();
		RefineryUtilities.centerFrameOnScreen(plotter);
		// `DISPOSE_ON_CLOSE` releases only the chart frame, leaving this report window open.
		plotter.setDefaultCloseOperation(plotter.DISPOSE_ON_CLOSE);
		plotter.setVisible(true);
	}

	/** Event handler for the action of the user pressing the
	  * Quit button.
	  * @param evt Event
 	 */
	private void quitButtonActionPerformed(ActionEvent evt) {
		// Quit and window closing both go through this one `cleanup()` call.
		cleanup();
	}

	/**
	 * Only visible after a run that returned rows, so `plotData` always has data when reached from
	 * here.
	 */
	private void showDataButtonActionPerformed(ActionEvent evt) {
		plotData();
	}
	
	/** Event handler for the action of the user closing the
	  * Window.
	  * @param evt Event
 	 */
	private void formWindowClosing(WindowEvent evt) {
		cleanup();
	}
	
	/**
	 * The widget fields are assigned in `initComponents()` and used only from this class.
	 */
	private TimeRangePanel timeRangePanel;
	private JPanel buttonPanel;
	private JButton runButton;
	private JButton quitButton;
	private JButton showDataButton;
	private FileSelectionPanel fileSelectionPanel;
	private JCheckBox generatePDFOutput;
	private JCheckBox generateCSVOutput;
	private labelledIntegerField dayDistributionLimit;

	/**
	 * Standalone entry point; with no arguments a test configuration is loaded.
	 *
	 * @param args java.lang.String
	 */
	public static void main(String[] args) {
		// With no arguments, logging and the application configuration are loaded from fixed files
		// before the form is built. With any arguments, no configuration is done here.
		if (args.length==0) {
			PropertyConfigurator.configure("/home/jdoe/log4j.properties");
			Common.build("/home/jdoe/testLabdbms.conf");
		}
		// Construction only builds the widgets; the form appears when `initialise()` is called.
		SampleCollectionDistributionReport form = new SampleCollectionDistributionReport();
		form.initialise();
	}

}
