/*
 * Collects a sample-ID prefix, a hospital, a date range and output choices in a Swing window, then
 * queries rejected samples and writes them as a PDF and/or CSV report. initialise fills in
 * defaults and shows the window. Run checks the date range, then hands runReport to a background
 * thread. runReport builds and runs the SQL into the shared DataStore, and when rows come back
 * processData writes each chosen output and opens a file viewer on the files that were written.
 * Show opens a table viewer on that same DataStore, and every widget change made from the worker
 * is passed back to the event thread through invokeLater.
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
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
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
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

/**
 * RejectedSampleReport - Produces a report of rejected samples.
 */
public class RejectedSampleReport extends MemoryWindow {

	private static Logger logger = Logger.getLogger (RejectedSampleReport.class.getName ());

	/**
	 * Holds the query result shared by runReport, both output writers, the cell and table builders
	 * and the Show viewer; each run adds its result set here through addDataSet.
	 */
	private DataStore data = new DataStore ();

	private SimpleDateFormat dateStamp = new SimpleDateFormat ("dd-MMM-yyyy");
	/**
	 * Formats the run time in the first CSV header line, e.g. "05-Mar-2024 14:07:09" style
	 * day-month-year with seconds.
	 */
	private SimpleDateFormat timeStamp = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss");

	// Variables declaration

	/** Panel containing the action buttons */
	private JPanel buttonPanel;

	/** File selection panel */
	private FileSelectionPanel fileSelectionPanel;

	/** Checkbox for CSV output */
	private JCheckBox generateCSVOutput;

	/** Checkbox for PDF output */
	private JCheckBox generatePDFOutput;

	/** Control panel for selection of hospital */
	private HospitalSelectionPanel hospitalSelectionPanel;

	/** Window exit button */
	private JButton quitButton;

	/** Start the report */
	private JButton runButton;

	/** Control panel for selection of sample prefix */
	private SamplePrefixSelectionPanel samplePrefixSelectionPanel;

	/** Display for the data retrieved */
	private JButton showDataButton;

	/** Control panel for selection of dates */
	private TimeRangePanel timeRangePanel;

	// End of variables declaration//GEN-END:variables

	/** Creates new form RejectedSampleReport */
	public RejectedSampleReport () {
		initComponents ();
	}

	@Override
	public void initialise () {
		// Parent initialisation runs first so the panel defaults below are applied to a fully
		// set-up window.
		super.initialise ();
		timeRangePanel.initialise ();
		samplePrefixSelectionPanel.setSamplePrefix ("BM");
		// The "* ALL *" text is the sentinel runReport checks to leave out the hospital filter, so
		// the two strings must stay identical.
		hospitalSelectionPanel.setHospitalID ("* ALL *");
		hospitalSelectionPanel.setHospitalDescription ("All hospitals in database");
		// Output goes to a directory, so the file panel is limited to subdirectories under the
		// report directory set on the next lines.
		fileSelectionPanel.setSubdirectoriesOnly (true);
		fileSelectionPanel.setLabel ("Output Subdir.");
		fileSelectionPanel.setDefaultDirectory (Common.getReportDirectory ());
		fileSelectionPanel.initialise ();
		// Show stays disabled until a query has returned rows, because the viewer reads the
		// DataStore that runReport fills.
		showDataButton.setEnabled (false);
		setVisible (true);
	}

	// GEN-BEGIN:initComponents
	private void initComponents () {
		timeRangePanel = new TimeRangePanel ();
		fileSelectionPanel = new FileSelectionPanel ();
		buttonPanel = new JPanel ();
		runButton = new JButton ();
		quitButton = new JButton ();
		showDataButton = new JButton ();
		generatePDFOutput = new JCheckBox ();
		generateCSVOutput = new JCheckBox ();
		samplePrefixSelectionPanel = new SamplePrefixSelectionPanel ();
		hospitalSelectionPanel = new HospitalSelectionPanel ();

		setTitle ("Parameters For Rejected Sample Report");
		// Closing the window by its frame goes through the same cleanup as the Quit button.
		addWindowListener (new java.awt.event.WindowAdapter () {
			public void windowClosing (java.awt.event.WindowEvent evt) {
				formWindowClosing (evt);
			}
		});

		buttonPanel.setBorder (BorderFactory.createEtchedBorder ());
		runButton.setMnemonic ('r');
		runButton.setText ("Run");
		runButton.setPreferredSize (new Dimension (73, 23));
		runButton.addActionListener (new java.awt.event.ActionListener () {
			public void actionPerformed (java.awt.event.ActionEvent evt) {
				runButtonActionPerformed (evt);
			}
		});

		buttonPanel.add (runButton);

		quitButton.setMnemonic ('q');
		quitButton.setText ("Quit");
		quitButton.setPreferredSize (new Dimension (73, 23));
		quitButton.setRequestFocusEnabled (false);
		quitButton.addActionListener (new java.awt.event.ActionListener () {
			public void actionPerformed (java.awt.event.ActionEvent evt) {
				quitButtonActionPerformed (evt);
			}
		});

		buttonPanel.add (quitButton);

		showDataButton.setText ("Show");
		showDataButton.addActionListener (new java.awt.event.ActionListener () {
			public void actionPerformed (java.awt.event.ActionEvent evt) {
				showDataButtonActionPerformed (evt);
			}
		});

		buttonPanel.add (showDataButton);

		// Both outputs are on by default; processData reads these boxes when a report finishes, so
		// changing them during a run affects that run.
		generatePDFOutput.setSelected (true);
		generatePDFOutput.setText ("Generate PDF Output");

		generateCSVOutput.setSelected (true);
		generateCSVOutput.setText ("Generate CSV Output");

		GroupLayout layout = new GroupLayout (getContentPane ());
		getContentPane ().setLayout (layout);
		layout.setHorizontalGroup (
				layout.createParallelGroup (GroupLayout.Alignment.LEADING)
				.addGroup (layout.createSequentialGroup ()
						.addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
								.addGroup (layout.createSequentialGroup ()
										.addGap (123, 123, 123)
										.addComponent (generatePDFOutput)
										.addGap (57, 57, 57)
										.addComponent (generateCSVOutput))
								.addGroup (layout.createSequentialGroup ()
										.addContainerGap ()
										.addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING, false)
												.addComponent (timeRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent (samplePrefixSelectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent (hospitalSelectionPanel, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)))
								.addGroup (layout.createSequentialGroup ()
										.addContainerGap ()
										.addComponent (fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE))
								.addGroup (layout.createSequentialGroup ()
										.addContainerGap ()
										.addComponent (buttonPanel, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)))
						.addContainerGap ())
				);
		layout.setVerticalGroup (
				layout.createParallelGroup (GroupLayout.Alignment.LEADING)
				.addGroup (layout.createSequentialGroup ()
						.addComponent (timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
						.addComponent (samplePrefixSelectionPanel, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
						.addComponent (hospitalSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
						.addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
								.addComponent (generatePDFOutput)
								.addComponent (generateCSVOutput))
						.addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent (fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
						.addComponent (buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap ())
				);

		pack ();
	}//GEN-END:initComponents

	/**
	 * Nothing starts unless checkFields accepts the date range.
	 */
	private void runButtonActionPerformed (java.awt.event.ActionEvent evt) {
		boolean ok = checkFields ();
		if (ok) {
			// The original background is kept before the button turns red, so the finally block
			// can restore it.
			final Color bg = runButton.getBackground ();
			runButton.setText ("Running...");
			runButton.setBackground (Color.RED);
			runButton.setForeground (Color.WHITE);
			// Disabling Run stops a second report from starting while the worker is still writing
			// to the shared DataStore and output files.
			runButton.setEnabled (false);
			Thread worker = new Thread () {
				@Override
				public void run () {
					// The query and file writing run off the event thread so the window keeps
					// repainting during a long report.
					try {
						runReport ();
					} finally {
						SwingUtilities.invokeLater (new Runnable () {
							public void run () {
								runButton.setBackground (bg);
								runButton.setForeground (Color.BLACK);
								runButton.setText ("Run");
								runButton.setEnabled (true);
								repaint ();
							}
						});
					}
				}
			};
			worker.start ();
		}
	}


	/**
	 * Only the time range is checked; the prefix and hospital are used as entered, with quotes
	 * doubled in runReport.
	 */
	private boolean checkFields () {
		// check that all fields have been entered correctly.
		// perform any range checks and return false if any
		// are faulty.
		if (!timeRangePanel.verifyData ()) {
			return false;
		}
		return true;
	}


	/**
	 * Builds the SQL text by concatenation, runs it and loads the result into data, then writes
	 * outputs only when at least one row came back. Quotes in user values are doubled to keep them
	 * inside SQL literals: a hospital entered as O'Neil becomes 'O''Neil', and prefix BM becomes
	 * LIKE 'BM%', matching every sample ID that starts with BM.
	 */
	private void runReport () {
		String hospitalFilter = " AND sample.locn_id = ";
		// Picking the all-hospitals sentinel drops the locn_id condition entirely, so every
		// location is included.
		if (hospitalSelectionPanel.getSelectedHospital ().equals ("* ALL *")) {
			hospitalFilter = "";
		} else {
			hospitalFilter = hospitalFilter + " '" + hospitalSelectionPanel.getSelectedHospital ().trim ().replace ("'", "''") + "'\n";
		}
		// Joins sample, source, result and test. It keeps results whose clinical code is flagged
		// include_in_statistics = 'N' on reportable tests, received between the two dates
		// inclusive. Rows are ordered by location, then birth date and family name, and
		// processPDFData depends on the location order to group pages by hospital.
		String sql =
				"select\n DISTINCT sample.sample_id,\n"
						+ " sample.locn_id,\n"
						+ " sample.collect_id,\n"
						+ " sample.collected,\n"
						+ " source.patient_id,\n"
						+ " source.fam_name,\n"
						+ " source.mother_giv_name,\n"
						+ " source.mult_code,\n"
						+ " source.d_o_b,\n"
						+ " source.sex,\n"
						+ " source.birthplace,\n"
						+ " result.test_id, result.clin_code\n"
						+ " from sample,source,result,test\n"
						+ " where sample.sample_id LIKE '" + samplePrefixSelectionPanel.getSamplePrefix().trim ().replace ("'", "''") + "%" + "'\n"
						+ hospitalFilter
						+ " and sample.recieved >= " + Common.getSQLDate (timeRangePanel.getStartDate ()) + "\n"
						+ " and sample.recieved <= " + Common.getSQLDate (timeRangePanel.getFinishDate ()) + "\n"
						+ " and result.clin_code in\n"
						+ "("
						+ " select clin_code from clincomm_header"
						+ " where include_in_statistics = 'N'"
						+ ")\n"
						+ " and test.rep_test     = 'Y'\n"
						+ " and source.patient_id = sample.source_id\n"
						+ " and result.sample_id  = sample.sample_id\n"
						+ " and result.test_id    = test.test_id\n"
						+ " order by sample.locn_id,source.d_o_b,source.fam_name\n";
		logger.debug (sql);
		SQLWrapper query = new SQLWrapper (Common.getConnection ());
		query.executeQuery (sql);
		data.addDataSet (query.getData ());
		// Column classes and labels are taken from the query, so getCell and processCSVData find
		// columns by the SQL column names.
		data.setColumnClass (query.getColumnClasses ());
		data.setColumnLabels (query.getColumnLabels ());

		if (data.getRowCount () > 0) {
			// processData runs on the worker thread; only the Show button change below is passed
			// to the event thread.
			processData ();
			SwingUtilities.invokeLater (new Runnable () {
				public void run () {
					showDataButton.setEnabled (true);
				}
			});
		} else {
			Common.showMessage ("Query returned no data for specified parameters.");
		}
	}


	/**
	 * Writes a CSV named RejectSampleReport_<USER>_<yyyyMMdd> in the chosen directory and returns
	 * its full name, or null on an I/O error so processData leaves it out of the viewer. Running
	 * twice on the same day with the same user gives the same base name.
	 */
	private String processCSVData () {

		SimpleDateFormat df = new SimpleDateFormat ("yyyyMMdd");
		@SuppressWarnings ("unused")
		SimpleDateFormat displayDate = new SimpleDateFormat ("dd MMM yyyy");
		String fileName = fileSelectionPanel.getSelectedDirectory () +
				System.getProperty ("file.separator") +
				"RejectSampleReport" +
				"_" +
				Common.getDBMSUser ().toUpperCase () +
				"_" +
				df.format (Common.today ());

		// create header info
		String header0 = "Rejected Sample Report By Sample Source (run by " + Common.getDBMSUser () + " on " + timeStamp.format (Common.today ()) + ")";
		String header1 = "Samples Received From " + timeRangePanel.getStartDate () + " To " + timeRangePanel.getFinishDate ();
		String header2 = "";

		// Build string row and write to file.
		TextFileLogger textFile = new TextFileLogger (fileName, "csv");
		// Quoting is switched off on the DataStore before rows are written, so getRowAsString
		// below builds rows in that mode.
		data.setQuotedStringsSuppressed (true);
		String header;
		try {
			textFile.open ();
			textFile.receive (header0);
			textFile.receive (header1);
			textFile.receive (header2);
			// Each column name is wrapped in single quotes followed by " ,", so a header starts
			// like 'sample_id' ,'locn_id' , and so on.
			header = "";
			for (int i = 0; i < data.getColumnCount (); i++) {
				header = header + "'" + data.getColumnName (i) + "' ,";
			}
			textFile.receiveLine (header);
			for (int i = 0; i < data.getRowCount (); i++) {
				textFile.receiveLine (data.getRowAsString (i));
			}
			textFile.close ();
		} catch (IOException ioe) {
			logger.error (ioe);
			Common.showMessage (this, "Report Failure", "An error has occurred in generating the report - system message is \n "
					+ ioe.getMessage () + "\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}
		return textFile.getFullName ();
	}


	/**
	 * Output selected data to new frame for viewing as required
	 */
	private void processData () {
		// Display the file contents if requested
		final java.util.List<String> viewFiles = new java.util.ArrayList<String> ();
		if (generatePDFOutput.isSelected ()) {
			String pdfFile = processPDFData ();
			if (pdfFile != null) {
				viewFiles.add (pdfFile);
			}
		}
		if (generateCSVOutput.isSelected ()) {
			String csvFile = processCSVData ();
			if (csvFile != null) {
				viewFiles.add (csvFile);
			}
		}
		SwingUtilities.invokeLater (new Runnable () {
			public void run () {
				FileViewerDialog fvd = new FileViewerDialog (RejectedSampleReport.this, true);
				fvd.initialise ();
				fvd.setFileNames (viewFiles);
				fvd.setVisible (true);
			}
		});
	}


	/**
	 * Writes a landscape A4 PDF with the same base name as the CSV plus ".pdf". Each hospital gets
	 * an address page and then its table of rejected samples, and the method returns the file
	 * name, or null after a document or I/O error.
	 */
	private String processPDFData () {
		SimpleDateFormat df = new SimpleDateFormat ("yyyyMMdd");
		String fileName = fileSelectionPanel.getSelectedDirectory () +
				System.getProperty ("file.separator") +
				"RejectSampleReport" +
				"_" +
				Common.getDBMSUser ().toUpperCase () +
				"_" +
				df.format (Common.today ()) + ".pdf";
		Document document = new Document (PageSize.A4.rotate ());
		PageA4LandscapeTemplate template = new PageA4LandscapeTemplate ();
		try {
			logger.trace ("Rejected samples file to " + fileName);
			PdfWriter writer = PdfWriter.getInstance (document, new FileOutputStream (fileName));
			// add some meta information to the document
			document.addTitle (template.getSiteName ());
			document.addSubject ("Rejected Samples Report");
			document.addKeywords ("REJECT SAMPLES");
			document.addCreator ("Sam Carter");
			document.addAuthor (Common.getDBMSUser ());
			document.addHeader ("Expires", "0");
			// The template is registered as the page event handler, so it draws this heading and
			// its own page decoration on every page once the document is opened.
			template.setHeaders (new String[] { "Rejected Sample Report By Sample Source" });
			writer.setPageEvent (template);
			document.open ();

			Table dataTab = getTable ();
			int rowCounter = 0;
			String lastHospital = "";
			String lastSample = "";
			// Works as a group-break loop on column 1 (locn_id). The first row printed triggers
			// the first hospital's address page. Each later change of hospital adds the finished
			// table, starts a page, prints the new address page and starts a fresh table. The
			// comparison ignores case.
			for (int i = 0; i < data.getRowCount (); i++) {
				String thisHospital = (String) data.getValueAt (i, 1);
				if (rowCounter == 0) {
					lastHospital = thisHospital;
					Paragraph details = getHospitalDetails (thisHospital);
					if (details != null) {
						document.add (details);
					}
					// A new page after each address block keeps the sample table off the address
					// page.
					document.newPage ();
				} else if (!thisHospital.equalsIgnoreCase (lastHospital)) {
					// Hospital changed. Terminate this page and start next.
					document.add (dataTab);
					document.newPage ();
					// Add details for the new hospital
					Paragraph details = getHospitalDetails (thisHospital);
					if (details != null) {
						document.add (details);
					}
					document.newPage ();					
					// Create a table for the data
					dataTab = getTable ();
					lastHospital = thisHospital;
				}
				// Add the data for this sample, but don't repeat tests for same sample.
				String currentSample = (String) data.getValueAt (i, "sample_id");
				// Adds a row only when the trimmed sample ID differs from the one just printed.
				// When a sample has three rejected test rows in a consecutive run, only the first
				// test and code are shown, and rowCounter counts samples, not result rows.
				if (!lastSample.equalsIgnoreCase (currentSample.trim ())) {
					dataTab.addCell (getCell (i, "patient_id"));
					dataTab.addCell (getCell (i, "sample_id"));
					dataTab.addCell (getCell (i, "test_id"));
					dataTab.addCell (getCell (i, "fam_name"));
					dataTab.addCell (getCell (i, "mother_giv_name"));
					dataTab.addCell (getCell (i, "mult_code"));
					dataTab.addCell (getCell (i, "sex"));
					dataTab.addCell (getCell (i, "d_o_b"));
					dataTab.addCell (getCell (i, "birthplace"));
					dataTab.addCell (getCell (i, "collected"));
					dataTab.addCell (getCell (i, "collect_id"));
					dataTab.addCell (getCell (i, "clin_code"));
					lastSample = currentSample.trim ();
					rowCounter++;
				}
			}
			System.out.println ("Sent " + rowCounter + " lines to document.");
			// Hospital changes add the table only for the group before them, so the last group's
			// table is added here after the loop.
			document.add (dataTab);
		} catch (DocumentException de) {
			logger.error (de);
			return null;
		} catch (IOException ioe) {
			logger.error (ioe);
			Common.showMessage (this, "Report Failure", "An error has occurred in generating the report - system message is \n "
					+ ioe.getMessage () + "\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}
		document.close ();
		return fileName;
	}


	/**
	 * Looks up the value by column name, ignoring case, and returns an 8-point Helvetica cell. A
	 * null value gives an empty cell, and SQL dates and timestamps both print as, e.g., "07 Mar
	 * 2024" with the time dropped. A name matching no column also returns an empty cell, so the
	 * table keeps its column count.
	 */
	private Cell getCell (final int row, final String columnName) throws BadElementException {
		SimpleDateFormat df = new SimpleDateFormat ("dd MMM yyyy");
		String cellText = "";
		for (int i = 0; i < data.getColumnCount (); i++) {
			if (data.getColumnName (i).equalsIgnoreCase (columnName)) {
				Object o = data.getValueAt (row, i);
				if (o == null) {
					cellText = "";
				} else if (o instanceof Date) {
					cellText = df.format (o);
				} else if (o instanceof Timestamp) {
					cellText = df.format (o);
				} else {
					cellText = o.toString ().trim ();
				}
				Cell c = new Cell (new Phrase (cellText, FontFactory.getFont (FontFactory.HELVETICA, 8, Font.NORMAL)));
				// Short fixed-width fields (sex, multiple-birth code, birth date, collection date)
				// are centred and the rest are left-aligned.
				if (columnName.equalsIgnoreCase ("sex") || columnName.equalsIgnoreCase ("mult_code")
						|| columnName.equalsIgnoreCase ("d_o_b") || columnName.equalsIgnoreCase ("collected")) {
					c.setHorizontalAlignment (Element.ALIGN_CENTER);
				} else {
					c.setHorizontalAlignment (Element.ALIGN_LEFT);
				}
				return c;
			}
		}
		// data column not found
		return new Cell (new Phrase (cellText, FontFactory.getFont (FontFactory.HELVETICA, 8, Font.NORMAL)));
	}


	/**
	 * Loads the hospital by ID and builds an indented address block. It returns null when no
	 * hospital is found, and the caller then skips the block but still starts a new page.
	 */
	private Paragraph getHospitalDetails (final String hospitalID) {
		Hospital selectedHospital = Hospital.selectByID (hospitalID);
		if (selectedHospital != null) {
			Paragraph p1 = new Paragraph ();
			p1.setAlignment ("LEFT");
			p1.setIndentationLeft (86);
			// Ten empty paragraphs push the address down the page before the contact and address
			// lines.
			for (int i = 0; i < 10; i++) {
				p1.add (new Paragraph ("", FontFactory.getFont (FontFactory.HELVETICA, 12)));
			}
			if (selectedHospital.getContactName () != null) {
				p1.add (new Paragraph (selectedHospital.getContactName (), FontFactory.getFont (FontFactory.HELVETICA, 12)));
			} else {
				p1.add (new Paragraph ("", FontFactory.getFont (FontFactory.HELVETICA, 12)));
			}			
			if (selectedHospital.getHospitalName () != null) {
				p1.add (new Paragraph (selectedHospital.getHospitalName (), FontFactory.getFont (FontFactory.HELVETICA, 12)));
			} else {
				p1.add (new Paragraph ("", FontFactory.getFont (FontFactory.HELVETICA, 12)));
			}
			if (selectedHospital.getAddress1 () != null) {
				p1.add (new Paragraph (selectedHospital.getAddress1 (), FontFactory.getFont (FontFactory.HELVETICA, 12)));
			} else {
				p1.add (new Paragraph ("", FontFactory.getFont (FontFactory.HELVETICA, 12)));
			}
			if (selectedHospital.getAddress2 () != null) {
				p1.add (new Paragraph (selectedHospital.getAddress2 (), FontFactory.getFont (FontFactory.HELVETICA, 12)));
			} else {
				p1.add (new Paragraph ("", FontFactory.getFont (FontFactory.HELVETICA, 12)));
			}
			if (selectedHospital.getAddress3 () != null) {
				p1.add (new Paragraph (selectedHospital.getAddress3 (), FontFactory.getFont (FontFactory.HELVETICA, 12)));
			} else {
				p1.add (new Paragraph ("", FontFactory.getFont (FontFactory.HELVETICA, 12)));
			}
			return p1;
		}
		return null;
	}


	/**
	 * Builds a new twelve-column table holding a grey title row and a bold label row, both marked
	 * as headers. Labels map in order to the cells processPDFData adds; "Doctor" shows collect_id
	 * and "Code" shows clin_code.
	 */
	private Table getTable () throws BadElementException, DocumentException {
		String[] columnLabels = {
				"Patient ID",
				"Sample ID",
				"Test ID",
				"Family Name",
				"Mother Name",
				"MLT",
				"Sex",
				"D.O.B.",
				"Birthplace",
				"Collected",
				"Doctor",
				"Code"};
		Table dataTab = new Table (columnLabels.length);
		dataTab.setAutoFillEmptyCells (true);
		dataTab.setWidth (100);
		dataTab.setPadding (3);
		dataTab.setSpacing (0);
		// The widths are relative and add up to 110, so on the full-width table the Mother Name
		// column gets 18/110, about 16 percent.
		dataTab.setWidths (new int[] { 8, 11, 8, 14, 18, 5, 5, 9, 9, 10, 8, 5 });

		Cell cell = new Cell (new Phrase ("Samples Received From " + timeRangePanel.getStartDate () + " To " + timeRangePanel.getFinishDate (), FontFactory.getFont (FontFactory.HELVETICA, 12, Font.BOLD)));
		cell.setHorizontalAlignment (Element.ALIGN_CENTER);
		cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
		cell.setLeading (25);
		// The query returns 13 columns, so the span here is 12, which matches the twelve table
		// columns and makes the title fill the whole row.
		cell.setColspan (data.getColumnCount () - 1);
		cell.setBorder (Rectangle.NO_BORDER);
		cell.setBackgroundColor (new Color (192, 192, 192));
		dataTab.addCell (cell);
		dataTab.setAlignment (Element.ALIGN_CENTER);

		for (int i = 0; i < columnLabels.length; i++) {
			dataTab.addCell (new Cell (new Phrase (columnLabels[i], FontFactory.getFont (FontFactory.HELVETICA, 10, Font.BOLD))));
		}
		// Cells added so far, the title and the label row, become header rows, which the library
		// repeats at the top of each page the table continues onto.
		dataTab.endHeaders ();
		dataTab.setAlignment (Element.ALIGN_LEFT);
		dataTab.setCellsFitPage (true);
		return dataTab;
	}


	private void quitButtonActionPerformed (java.awt.event.ActionEvent evt) {
		cleanup ();
	}


	private void showDataButtonActionPerformed (java.awt.event.ActionEvent evt) {
		// The viewer is handed the live DataStore rather than a snapshot, so it shows whatever the
		// latest run loaded.
		GenericTableViewer tv = new GenericTableViewer ();
		tv.setRunStatus (false);
		tv.initialise ();
		tv.setData (data);
		tv.setLocation (getX () + 50, getY () + 50);
		tv.setVisible (true);
	}


	private void formWindowClosing (java.awt.event.WindowEvent evt) {
		cleanup ();
	}

	/** Simple routine for local testing */
	public static void main (String[] args) {
		// With no arguments, logging and the shared Common settings are loaded from fixed local
		// files before the window is built; with any argument that setup is skipped.
		if (args.length == 0) {
			PropertyConfigurator.configure ("/home/labuser/log4j.properties");
			Common.build ("/home/labuser/testLabdbms.conf");
		}
		RejectedSampleReport cr = new RejectedSampleReport ();
		cr.initialise ();
	}

}
