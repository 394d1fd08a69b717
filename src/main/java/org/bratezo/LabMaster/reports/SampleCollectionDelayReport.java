/*
 * Builds a Swing form that reports, per location, how long samples took from the patient's date of
 * birth to collection and from collection to receipt, and writes the results as PDF and/or CSV
 * files. Pressing Run checks the date range, then runs runReport on a worker thread. runReport
 * first builds a temp table holding one sample per patient, then runs a grouped query and fills
 * the shared DataStore. processData hands that store to the PDF and CSV writers and then opens a
 * file viewer on what they produced.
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
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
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
import org.postgresql.util.PGInterval;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

public class SampleCollectionDelayReport extends MemoryWindow {
	/**
	 * Class-level log4j logger; it records the generated SQL at debug level and report failures at
	 * error or warn level.
	 */
	private static Logger			logger		= Logger
														.getLogger(SampleCollectionDelayReport.class
																.getName());
	/**
	 * Holds the rows of the most recent query. runReport fills it and the PDF, CSV and cell
	 * helpers read it, so it must be populated before processData runs.
	 */
	private DataStore				data		= new DataStore();

	/**
	 * Rebuilt by initialiseDataTable on every PDF run, then filled with one row per location plus
	 * a totals row by processPDFData.
	 */
	private Table					dataTable	= null;

	/**
	 * Form constructor.
	 */
	public SampleCollectionDelayReport() {
		// construct components
		initComponents();

	}

	/**
	 * Only the date range is validated here; the sample prefix and output directory are taken as
	 * entered.
	 */
	private boolean checkFields() {
		boolean ok;
		ok = timeRangePanel.verifyData();
		if (!ok) {
			return false;
		}

		return true;
	}

	private void initComponents() {
		timeRangePanel = new TimeRangePanel();
		samplePrefixSelectionPanel = new SamplePrefixSelectionPanel();
		fileSelectionPanel = new FileSelectionPanel();
		buttonPanel = new JPanel();
		runButton = new JButton();
		quitButton = new JButton();
		showDataButton = new JButton();
		generatePDFOutput = new JCheckBox();
		generateCSVOutput = new JCheckBox();

		// ========
		// Form
		// ========
		setTitle("SR7 - Sample Collection/Receipt Delays");
		// Closing the window goes through the same cleanup path as the Quit button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// ===========
		// buttonPanel
		// ===========
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());

		// ============
		// runButton
		// ============
		runButton
				.setMnemonic(KeyEvent.VK_R);
		runButton.setText("Run");
		runButton.setPreferredSize(new Dimension(73, 23));
		// The Run handler does the database and file work on a separate thread, so the form stays
		// responsive while it runs.
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				runButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(runButton);

		// ============
		// quitButton
		// ============
		quitButton
				.setMnemonic(KeyEvent.VK_Q);
		quitButton.setText("Quit");
		quitButton.setPreferredSize(new Dimension(73, 23));
		quitButton.setRequestFocusEnabled(false);
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				quitButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(quitButton);

		// =====================
		// showDataButton
		// =====================
		showDataButton.setText("Show");
		showDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showDataButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(showDataButton);

		// output methods
		generatePDFOutput.setSelected(true);
		generatePDFOutput.setText("Generate PDF Output");
		generateCSVOutput.setSelected(true);
		generateCSVOutput.setText("Generate CSV Output");

		// Stacks the date range, prefix and directory panels at full width. Below them sit the two
		// output checkboxes side by side, and the button panel comes last.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(timeRangePanel,
				GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE).addComponent(
				samplePrefixSelectionPanel, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
				.addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE,
						568, Short.MAX_VALUE).addGroup(
						layout.createSequentialGroup().addComponent(
								buttonPanel, GroupLayout.DEFAULT_SIZE, 548,
								Short.MAX_VALUE).addContainerGap()).addGroup(
						layout.createSequentialGroup().addGap(86, 86, 86)
								.addComponent(generatePDFOutput).addGap(57, 57,
										57).addComponent(generateCSVOutput).addContainerGap(99, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addComponent(timeRangePanel,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						samplePrefixSelectionPanel, GroupLayout.PREFERRED_SIZE,
						48, GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						fileSelectionPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE).addComponent(generatePDFOutput).addComponent(generateCSVOutput)).addGap(
										21, 21, 21).addComponent(buttonPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		pack();
	}

	/**
	 * Builds a nine-column PDF table with three header rows. The first row is a title spanning all
	 * columns. The second is the group row: Code and Hospital take one column each, the two delay
	 * groups take three each, and TOTAL takes one, so 1+1+3+3+1 = 9. The third row holds the
	 * per-column labels.
	 */
	private void initialiseDataTable() throws BadElementException,
			DocumentException {

		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
		// Uses the same start and finish dates shown in the form; the SQL query itself searches up
		// to one day past the finish date.
		String header2 = "For Patients Born Between "
				+ dt1.format(timeRangePanel.getStartDate()) + " and "
				+ dt1.format(timeRangePanel.getFinishDate()) + " on Samples "
				+ samplePrefixSelectionPanel.getSamplePrefix();

		String[] headerLabels = new String[] { "Code", "Hospital",
				"Collection Delays", "Receipt Delays", "TOTAL" };
		String[] columnLabels = new String[] { "", "", "Avg", "Min", "Max",
				"Avg", "Min", "Max", "" };

		dataTable = new Table(columnLabels.length);
		dataTable.setAutoFillEmptyCells(true);
		dataTable.setWidth(100);
		dataTable.setPadding(3);
		dataTable.setSpacing(0);
		// The relative widths add up to 100, so each number is a percentage of the full-width
		// table.
		dataTable.setWidths(new int[] { 9, 20, 8, 8, 8, 8, 8, 8, 9 });
		Cell cell = new Cell(new Phrase(header2, FontFactory.getFont(
				"Helvetica", 10, Font.BOLD)));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setLeading(10f);
		// Spanning columnLabels.length keeps the title row in step if a column is added or
		// removed.
		cell.setColspan(columnLabels.length);
		cell.setBorder(Table.NO_BORDER);
		cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
		dataTable.addCell(cell);

		Cell label1 = new Cell(new Phrase("Code", FontFactory.getFont(
				"Helvetica", 10, Font.BOLD)));
		label1.setHorizontalAlignment(Element.ALIGN_CENTER);
		label1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		label1.setLeading(10f);
		label1.setColspan(1);
		dataTable.addCell(label1);

		Cell label2 = new Cell(new Phrase("Hospital", FontFactory.getFont(
				"Helvetica", 10, Font.BOLD)));
		label2.setHorizontalAlignment(Element.ALIGN_CENTER);
		label2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		label2.setLeading(10f);
		label2.setColspan(1);
		dataTable.addCell(label2);

		Cell label3 = new Cell(new Phrase("Collection Delays", FontFactory
				.getFont("Helvetica", 10, Font.BOLD)));
		label3.setHorizontalAlignment(Element.ALIGN_CENTER);
		label3.setVerticalAlignment(Element.ALIGN_MIDDLE);
		label3.setLeading(10f);
		label3.setColspan(3);
		dataTable.addCell(label3);

		Cell label4 = new Cell(new Phrase("Receipt Delays", FontFactory
				.getFont("Helvetica", 10, Font.BOLD)));
		label4.setHorizontalAlignment(Element.ALIGN_CENTER);
		label4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		label4.setLeading(10f);
		label4.setColspan(3);
		dataTable.addCell(label4);

		Cell label5 = new Cell(new Phrase("TOTAL", FontFactory.getFont(
				"Helvetica", 10, Font.BOLD)));
		label5.setHorizontalAlignment(Element.ALIGN_CENTER);
		label5.setVerticalAlignment(Element.ALIGN_MIDDLE);
		label5.setLeading(10f);
		label5.setColspan(1);
		dataTable.addCell(label5);

		dataTable.setAlignment(Element.ALIGN_CENTER);
		// Now write in the column labels

		// now add all the labels to the table
		for (int i = 0; i < columnLabels.length; i++) {

			dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory
					.getFont("Helvetica", 10, Font.BOLD))));
		}
		// Marks the three rows added so far as the table's header. Every cell added after this
		// point is a data cell.
		dataTable.endHeaders();
		dataTable.setAlignment(Element.ALIGN_LEFT);
		dataTable.setCellsFitPage(true);

	}

	/**
	 * Writes the current DataStore to a CSV file. The output is three heading lines, a quoted
	 * column-name line, and then one line per row. Returns the file's full name, or null after
	 * showing an error when writing fails.
	 */
	private String processCSVData() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
		
		DecimalFormat formatter = new DecimalFormat("######.0##");

		// The base name is the directory, then SampleDelay, then the upper-cased database user,
		// then today's date as yyyyMMdd. The PDF uses the same base with .pdf added, so both
		// outputs from one day sit side by side.
		String fileName = fileSelectionPanel.getSelectedDirectory()
		+ System.getProperty("file.separator") + "SampleDelay" + "_"
		+ Common.getDBMSUser().toUpperCase()
		+ "_" + df.format(Common.today());
		String header0 = "Sample Receipt Delays By Hospital Report (run by "
				+ Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")";
		
		// Written as an empty line, so it separates the run stamp from the range description.
		String header1 = "";			

		String header2 = "For Patients Born Between "
				+ dt1.format(timeRangePanel.getStartDate()) + " and "
				+ dt1.format(timeRangePanel.getFinishDate()) + " on Samples "
				+ samplePrefixSelectionPanel.getSamplePrefix();

		TextFileLogger textFile = new TextFileLogger(fileName, "csv");
		data.setQuotedStringsSuppressed(true);
		try {
			textFile.open();

			textFile.receive(header0);
			textFile.receive(header1);
			textFile.receive(header2);
			
			String header = "";
			// output the column labels
			for (int i = 0; i < data.getColumnCount(); i++) {
				// Each name is wrapped in single quotes and followed by " ,", so the line ends
				// with a trailing separator. For example, two columns a and b give 'a' ,'b' ,.
				header+= "'" + data.getColumnName(i) + "' ,";
			}
			textFile.receiveLine(header);			

			for (int i = 0; i < data.getRowCount(); i++) {
				textFile.receiveLine(data.getRowAsString(i));
			}
			textFile.close();
			return textFile.getFullName();
		}
		catch (IOException ioe) {
			logger.error(ioe);
			Common
					.showMessage(
							this,
							"Report Failure",
							"An error has occurred in generating the report - system message is \n "
									+ ioe.getMessage()
									+ "\n"
									+ "If the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}

	}

	/**
	 * Runs each selected writer in turn and passes every non-null result to the viewer. When both
	 * succeed the CSV name is set last. The viewer is shown even when neither file was produced.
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
	 * Writes the A4 PDF report and returns its path, or null on a document or I/O failure. Each
	 * row's intervals are turned into fractional days for display and folded into running totals.
	 * After the loop, a blank spacer row and a TOTALS row are appended.
	 */
	private String processPDFData() {
		String fileName = "";
		// Running totals across all rows. The avg fields collect sums until they are divided after
		// the loop; the min and max fields track extremes across locations.
		double avgCollectionTime = 0.0, minCollectionTime = 0.0, maxCollectionTime = 0.0;
		double avgTransitTime = 0.0, minTransitTime = 0.0, maxTransitTime = 0.0;
		int totalCount = 0;

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		DecimalFormat formatter = new DecimalFormat("######0.0#");

		
		Document document = new Document(PageSize.A4);
		PageA4Template template = new PageA4Template();
		fileName = fileSelectionPanel.getSelectedDirectory()
				+ System.getProperty("file.separator") + "SampleDelay" + "_"
				+ Common.getDBMSUser().toUpperCase()
				+ "_" + df.format(Common.today())+".pdf";
		try {
			// Opening the stream creates or overwrites the file straight away, before any content
			// is written.
			PdfWriter writer = PdfWriter.getInstance(document,
					new FileOutputStream(fileName));
			document.addTitle(template.getSiteName());
			document.addSubject("Sample Delays By Hospital Report");
			document.addKeywords("SAMPLE HOSPITAL");
			document.addCreator("Alex Moreau");
			document.addAuthor(Common.getDBMSUser());

			document.addHeader("Expires", "0");
			String[] headers = new String[]{"Sample Receipt Delays By Hospital Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")"};
			template.setHeaders(headers);
			// The template is registered as the page-event handler before the document is opened,
			// so it receives the events for the first page.
			writer.setPageEvent(template);
			document.open();
			// build the basic table for the report
			
			int avgCollectionCount = 0;
			initialiseDataTable();
			for (int i = 0; i < data.getRowCount(); i++) {
				
				Double avgCollectionDelay = null;
				Double minCollectionDelay = null;
				Double maxCollectionDelay = null;

				Double avgReceiptDelay = null; 
				Double minReceiptDelay = null;
				Double maxReceiptDelay = null;
				
				// Only numeric counts are added to the grand total; a null or non-numeric value is
				// skipped.
				Object o = data.getValueAt(i,"record_count");
				if (o!= null && o instanceof Number) {
					totalCount+=((Number)o).intValue();
				}

				// get collection delays
				PGInterval avgCollectionDelayInterval = (PGInterval) data
						.getValueAt(i, "avg_c_delay");
				PGInterval minCollectionDelayInterval = (PGInterval) data
						.getValueAt(i, "min_c_delay");
				PGInterval maxCollectionDelayInterval = (PGInterval) data
						.getValueAt(i, "max_c_delay");

				// Only the average is null-checked. When it is present it counts toward the
				// divisor used after the loop.
				if (avgCollectionDelayInterval != null) {
					// this only happens if at least one is not empty
					int avgDays = avgCollectionDelayInterval.getDays();
					// An interval becomes days plus hours/24, and its minutes and seconds are
					// ignored. For example, 2 days 6 hours gives 2 + 6/24 = 2.25.
					double avgHours = avgCollectionDelayInterval.getHours();
					avgCollectionDelay = new Double(avgDays+avgHours/24.0);
					avgCollectionTime+=avgCollectionDelay.doubleValue();
					avgCollectionCount++;
				}
				// but this will always happen
				int minDays = minCollectionDelayInterval.getDays();
				double minHours = minCollectionDelayInterval.getHours();
				minCollectionDelay = new Double(minDays+minHours/24.0);
				int maxDays = maxCollectionDelayInterval.getDays();
				double maxHours = maxCollectionDelayInterval.getHours();
				maxCollectionDelay = new Double(maxDays+maxHours/24.0);

				// the first row seeds the overall minimum
				if (i == 0 || minCollectionDelay < minCollectionTime) {
					minCollectionTime = minCollectionDelay;
				}
				// The maximum starts at 0.0, so a row only replaces it when its value is greater
				// than zero or greater than the current maximum.
				if (maxCollectionDelay > maxCollectionTime) {
					maxCollectionTime = maxCollectionDelay;
				}

				// now get receipt delays
				PGInterval avgReceiptDelayInterval = (PGInterval) data
						.getValueAt(i, "avg_r_delay");
				PGInterval minReceiptDelayInterval = (PGInterval) data
						.getValueAt(i, "min_r_delay");
				PGInterval maxReceiptDelayInterval = (PGInterval) data
						.getValueAt(i, "max_r_delay");

					// Receipt intervals are converted the same way as collection intervals, but
					// all three are used without a null check.
					int avgDays = avgReceiptDelayInterval.getDays();
					double avgHours = avgReceiptDelayInterval.getHours();
					avgReceiptDelay = new Double(avgDays+avgHours/24.0);
					
					int minRDays = minReceiptDelayInterval.getDays();
					double minRHours = minReceiptDelayInterval.getHours();
					minReceiptDelay = new Double(minRDays+minRHours/24.0);
					int maxRDays = maxReceiptDelayInterval.getDays();
					double maxRHours = maxReceiptDelayInterval.getHours();
					maxReceiptDelay = new Double(maxRDays+maxRHours/24.0);
					
					avgTransitTime+=avgReceiptDelay.doubleValue();

				if (i == 0 || minReceiptDelay < minTransitTime) {
					minTransitTime = minReceiptDelay;
				}
				if (maxReceiptDelay > maxTransitTime) {
					maxTransitTime = maxReceiptDelay;
				}

				// build data cells

				dataTable.addCell(getCell(i, "locn_id", Element.ALIGN_LEFT));
				dataTable.addCell(getCell(i, "locn_name", Element.ALIGN_LEFT));
				// The formatter keeps one to two decimals. For example, 2.25 shows as "2.25", 3.0
				// as "3.0" and 1.234 as "1.23".
				dataTable.addCell(getCell(formatter.format(avgCollectionDelay), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(formatter.format(minCollectionDelay), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(formatter.format(maxCollectionDelay), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(formatter.format(avgReceiptDelay), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(formatter.format(minReceiptDelay), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(formatter.format(maxReceiptDelay), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(i, "record_count", Element.ALIGN_RIGHT));
			}
			// The overall averages are plain means of the per-location averages, not weighted by
			// record_count. The collection figure divides by the rows that had an average; the
			// receipt figure divides by all rows.
			avgCollectionTime = avgCollectionTime/avgCollectionCount;
			avgTransitTime = avgTransitTime / data.getRowCount();
			Cell cell = new Cell(new Phrase("",FontFactory.getFont("Helvetica", 10, Font.BOLD)));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setLeading(25f);
			// An unbordered cell spanning every column, with tall leading, acts as a spacer
			// between the data and the TOTALS row.
			cell.setColspan(dataTable.getColumns());
			cell.setBorder(Table.NO_BORDER);
			dataTable.addCell(cell);
			
			dataTable.addCell(getCell("TOTALS", Element.ALIGN_LEFT));
			dataTable.addCell(getCell("", Element.ALIGN_LEFT));
			dataTable.addCell(getCell(formatter.format(avgCollectionTime), Element.ALIGN_RIGHT));
			dataTable.addCell(getCell(formatter.format(minCollectionTime), Element.ALIGN_RIGHT));
			dataTable.addCell(getCell(formatter.format(maxCollectionTime), Element.ALIGN_RIGHT));
			dataTable.addCell(getCell(formatter.format(avgTransitTime), Element.ALIGN_RIGHT));
			dataTable.addCell(getCell(formatter.format(minTransitTime), Element.ALIGN_RIGHT));
			dataTable.addCell(getCell(formatter.format(maxTransitTime), Element.ALIGN_RIGHT));
			// Passed as an Integer, so getCell renders it as a plain whole number.
			dataTable.addCell(getCell(new Integer(totalCount), Element.ALIGN_RIGHT));

			document.add(dataTable);
		}
		catch (DocumentException de) {
			logger.error(de);
			return null;
		}
		catch (IOException ioe) {
			logger.error(ioe);
			Common
					.showMessage(
							this,
							"Report Failure",
							"An error has occurred in generating the report - system message is \n "
									+ ioe.getMessage()
									+ "\n"
									+ "If the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}
		// Reached only when every earlier step succeeded; closing the document finishes writing
		// the PDF file.
		document.close();
		return fileName;
	}

	/**
	 * Turns a literal value into an 8pt cell. A String is used as is, an Integer as its decimal
	 * digits, a Double through Double's own text form, and anything else through toString.
	 */
	private Cell getCell(Object data, int alignment)
			throws BadElementException {

		String cellText = "";

		if (data instanceof String) {
			cellText = (String) data;
		}
		else if (data instanceof Integer) {
			cellText += ((Integer) data).intValue();
		}
		else if (data instanceof Double) {
			cellText += ((Double) data).doubleValue();
		}
		else {
			cellText = data.toString();
		}
		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(
				"Helvetica", 8, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	/**
	 * Reads a cell straight from the DataStore. A null value gives an empty cell. Numbers are cut
	 * to their integer part, so 12.7 shows as "12". Other values are shown as their trimmed text.
	 */
	private Cell getCell(int row, String columnName, int alignment)
			throws BadElementException {
		String cellText = "";

		Object o = data.getValueAt(row, columnName);
		if (o != null) {
			if (o instanceof Number) {
				cellText += ((Number) o).intValue();
			}
			else {
				cellText = o.toString().trim();
			}
		}
		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(
				"Helvetica", 8, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	private void runButtonActionPerformed(ActionEvent evt) {
		boolean ok = checkFields();

		if (ok) {
			// The original background is captured before the button turns red, so the worker can
			// restore it afterwards.
			final Color bg = runButton.getBackground();
			runButton.setText("Running...");
			runButton.setBackground(Color.RED);
			runButton.setForeground(Color.WHITE);
			Thread worker = new Thread() {
				public void run() {
					// run the batch
					runReport();
					// The button is reset through invokeLater so that the Swing changes run on the
					// event thread once runReport has returned.
					SwingUtilities.invokeLater(new Runnable() {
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
	 * Runs in two stages. The first stage builds the temp table of each patient's lowest
	 * sample_id, for patients born in range whose sample id starts with the prefix. The second
	 * stage aggregates delays per location from those samples, keeping only samples received in
	 * range that have a collection time. It then writes the outputs, or reports that no data
	 * matched.
	 */
	private void runReport() {
		SQLWrapper query = new SQLWrapper(Common.getConnection());
		String tempTableName = "statrep7";

		Date startDate = timeRangePanel.getStartDate();
		Date finishDate = timeRangePanel.getFinishDate();
		// increment the finish date by 1 day
		finishDate = DateUtilities.addDays(finishDate, 1);

		String sql = 
				 "select patient_id,min(sample_id) as sample_id from source,sample\n"
				+" where sample.sample_id LIKE '"
				+samplePrefixSelectionPanel.getSamplePrefix().trim().replace("'", "''")
				+"%'\n"
				+" and d_o_b BETWEEN "
				+Common.getSQLDate(startDate)
				+" and "
				+Common.getSQLDate(finishDate)
				+"\n"
				+" and sample.source_id = source.patient_id\n"
				+" group by patient_id\n";
		sql = Common.createTempTableForQuery(sql, tempTableName);
		// Any table left from an earlier run is dropped first, so the create statement starts from
		// a clean name.
		Common.executeSQL("drop table IF EXISTS "+tempTableName);		
		logger.debug(sql);

		boolean tableCreationSuccess = false;
		// Tries up to three times. The result of the create call is overwritten by the count
		// query's result, so success means only that the temp table can be queried. After each
		// failed attempt the connection is committed before the next try.
		for (int retries = 0; retries < 3; retries++) {
			boolean okk = false;
			okk = Common.executeSQL(sql);
			okk = query.executeQuery("select count(*) from " + tempTableName);
			if (okk) {
				tableCreationSuccess = true;
				break;
			}
			else {
				try {
					Common.getConnection().commit();
				}
				catch (SQLException sex) {
					logger.warn(sex);
				}
				continue;
			}
		}
		if (!tableCreationSuccess) {
			Common
					.showMessage(this, "Temp Table Creation Failure",
							"Failed to create temp table for report data, cannot run.");
			return;
		}
		
		String firstQuery = "select sample.locn_id, location.locn_name,\n"
						+" avg(collected - d_o_b) as avg_c_delay, min(collected - d_o_b) as min_c_delay, max(collected - d_o_b) as max_c_delay,\n"
						+" avg(recieved - collected) as avg_r_delay, min(recieved - collected) as min_r_delay, max(recieved - collected) as max_r_delay,\n"
						+" count(*) as record_count\n"
						+" from sample,source,location\n"
						+" where sample.sample_id in (select sample_id from "
						+tempTableName
						+")\n"
						+" and recieved BETWEEN "
						+Common.getSQLDate(startDate)
						+" and "
						+Common.getSQLDate(finishDate)
						+"\n"
						+" and sample.source_id = source.patient_id\n"
						+" and sample.locn_id = location.locn_id\n"
						+" and sample.collected is not NULL"
						+" group by sample.locn_id,locn_name"
						+" order by sample.locn_id\n";
		logger.debug(firstQuery);

		query.executeQuery(firstQuery);
		// addDataSet replaces the rows of an earlier run, so a second run reports only its own.
		data.addDataSet(query.getData());
		// The column classes and labels come from the same query as the rows, so the CSV header
		// and the cell lookups match this result set.
		data.setColumnClass(query.getColumnClasses());
		data.setColumnLabels(query.getColumnLabels());

		// processData runs here on the worker thread, and the Show button is enabled only after a
		// run that returned rows.
		if (data.getRowCount() > 0) {
			processData();
			showDataButton.setEnabled(true);
		}
		else {
			Common.showMessage("Query returned no data for specified parameters.");
		}
	}

	private void quitButtonActionPerformed(ActionEvent evt) {
		cleanup();
	}

	private void showDataButtonActionPerformed(ActionEvent evt) {
	}

	private void formWindowClosing(WindowEvent evt) {
		cleanup();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// With no arguments, log4j and the database settings are loaded from files in the user's
		// home directory. With any argument, both steps are skipped.
		if (args.length==0) {
			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure($HOME+"/log4j.properties");
			Common.build($HOME+"/testdbms.conf");	
		}

		SampleCollectionDelayReport form = new SampleCollectionDelayReport();
		form.initialise();
	}

	// Variables declaration - do not modify
	private TimeRangePanel	timeRangePanel;
	private SamplePrefixSelectionPanel samplePrefixSelectionPanel;
	private FileSelectionPanel fileSelectionPanel;
	private JPanel			buttonPanel;
	private JButton			runButton;
	private JButton			quitButton;
	private JButton			showDataButton;
	private JCheckBox		generatePDFOutput;
	private JCheckBox		generateCSVOutput;

	// End of variables declaration

	@Override
	public void initialise() {
		// After the parent's setup, the range defaults to end today, the output directory defaults
		// to the report directory, and the Show button is hidden before the form appears.
		super.initialise();
		timeRangePanel.setStartDate(new java.sql.Date(System
				.currentTimeMillis()
				- Common.getDateDifference(365)));
		timeRangePanel.setFinishDate(Common.today());
		fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
		showDataButton.setVisible(false);
		setVisible(true);
	}

}
