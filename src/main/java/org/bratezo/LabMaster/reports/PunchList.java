/*
 * Builds a printable plate layout (a punch list) for one test over one or two ranges of sample
 * numbers, and writes a matching instrument data text file. The Run button validates the inputs in
 * checkFields, then starts a worker thread that calls runReport. runReport opens the data file,
 * loads the test's standards and controls through QualityValues, and fills 12-column tables, one
 * per plate, into a landscape A3 PDF. The instrumentFile field is state shared by runReport,
 * addStandards and writeLine: runReport creates and opens it, and the other two only append to it.
 * After the document is closed, a viewer dialog is opened on the output files.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.QualityValues;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.templates.ElizaA3Template;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.labelledLongIntegerField;

/**
 * Generates a punch list of a test for a range of samples
 */
public class PunchList extends MemoryWindow {
	
	/**
	 * Class-wide log4j logger; report steps are traced here and failures are logged as errors.
	 */
	private static Logger logger = Logger.getLogger(PunchList.class.getName());

	/**
	 * Set by checkFields to the test chosen in the selection panel when the inputs were validated.
	 */
	private Test selectedTest = null;
	/**
	 * Replaced on every run by runReport. addStandards and writeLine write to whatever instance it
	 * holds, so they must only run after runReport has opened it.
	 */
	private TextFileLogger instrumentFile = null;

	/** Creates new form PunchList */
	public PunchList() {
		// Only builds the controls; the window appears when initialise is called, as main does.
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialise the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Every control is created here before any layout or listener code below refers to it.
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        generatePDFOutput = new javax.swing.JCheckBox();
        generateCSVOutput = new javax.swing.JCheckBox();
        fileSelectionPanel = new org.bratezo.core.forms.FileSelectionPanel();
        testSelectionPanel = new org.bratezo.LabMaster.reports.forms.TestSelectionPanel();
        jPanel1 = new javax.swing.JPanel();
        startSample = new labelledLongIntegerField();
        endSample = new labelledLongIntegerField();
        jPanel2 = new javax.swing.JPanel();
        endSample1 = new labelledLongIntegerField();
        startSample1 = new labelledLongIntegerField();

        setTitle("Generate Punch List");
        // Closing the window goes through formWindowClosing, which calls the same cleanup as the
        // Quit button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new java.awt.Dimension(73, 23));
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(showDataButton);

        // PDF output starts ticked and CSV output starts unticked.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setText("Generate CSV Output");

        // Routes focus loss on the test selector to testSelectionPanelFocusLost.
        testSelectionPanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                testSelectionPanelFocusLost(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("First Range"));

        startSample.setLabel("Start Sample");
        // Both first-range fields begin at zero.
        startSample.setLongValue(new Long(0L));

        endSample.setLabel("End Sample");
        endSample.setLongValue(new Long(0L));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(startSample, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(70, 70, 70)
                .addComponent(endSample, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(165, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(endSample, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(startSample, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Second Range"));

        endSample1.setLabel("End Sample");
        // The second range starts as "0" to "0". If these fields read back as zero, checkFields
        // and runReport both treat the second range as absent, so only the first range is printed.
        endSample1.setText("0");

        startSample1.setLabel("Start Sample");
        startSample1.setText("0");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(startSample1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(70, 70, 70)
                .addComponent(endSample1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(165, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(endSample1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(startSample1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(generatePDFOutput)
                        .addGap(190, 190, 190)
                        .addComponent(generateCSVOutput))
                    .addComponent(testSelectionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE)
                    .addComponent(fileSelectionPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(testSelectionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(52, Short.MAX_VALUE))
        );

        // Sizes the window to the preferred sizes of the layout just built.
        pack();
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Run the report to generate & display punch list data for samples selected
	 */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_runButtonActionPerformed
        // Validation runs on the event thread first. checkFields shows its own message on failure,
        // and nothing else happens then.
        boolean ok = checkFields();
        if (ok) {
        	// The original background is kept so it can be restored after the red "Running..."
        	// state.
        	final java.awt.Color bg = runButton.getBackground();
        	runButton.setText("Running...");
        	runButton.setBackground(java.awt.Color.RED);
        	runButton.setForeground(java.awt.Color.WHITE);
			// The report runs on a separate thread so the window can repaint and show the running
			// state while files are written.
			Thread worker = new Thread() {
			    public void run() {
			    	runReport();
			        // The button is reset through invokeLater so the Swing change happens on the
			        // event thread. This runs whenever runReport returns, including its early
			        // returns.
			        javax.swing.SwingUtilities.invokeLater(new Runnable() {
			            public void run() {
			            	runButton.setBackground(bg);
			            	runButton.setForeground(java.awt.Color.BLACK);
			            	runButton.setText("Run");
			            	repaint();
			            }
			        });
			    }
			};
			// The handler returns at once; the button is reset only when the worker finishes.
			worker.start();
	    }
    } //GEN-LAST:event_runButtonActionPerformed

	private void runReport() {
		// dt formats the run time shown in the page heading; df gives an eight-digit
		// year-month-day stamp for the file names.
		SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// The PDF name is built as directory + separator + Punchlist_<test code>_<DBMS user>_<date
		// stamp>.pdf. A rerun by the same user for the same test on the same day produces the same
		// name, and FileOutputStream overwrites that file.
		String pdfFileName = fileSelectionPanel.getSelectedDirectory()
			+ System.getProperty("file.separator") + "Punchlist" + "_" 
			+ testSelectionPanel.getSelectedTest().getTestCode()+ "_" 
			+ Common.getDBMSUser() + "_" + df.format(Common.today()) + ".pdf";
		// Same pattern as the PDF name, with "Data" inserted and no extension; the trace message
		// below shows ".txt" added to it.
		String instrumentFileName = fileSelectionPanel.getSelectedDirectory()
			+ System.getProperty("file.separator") + "Punchlist" + "_" 
			+ testSelectionPanel.getSelectedTest().getTestCode()+ "_" 
			+ "Data" + "_" 
			+ Common.getDBMSUser() + "_" + df.format(Common.today());
		instrumentFile = new TextFileLogger(instrumentFileName);
		logger.trace("Instrument file to " + instrumentFileName+".txt");
		try {
			logger.trace("opening instrument data file...");
			// If the data file cannot be opened, the run stops here with only a log entry, before
			// any PDF is created.
			instrumentFile.open(true);
		} catch (IOException ioee) {
			logger.error(ioee);
			return;
		}
		logger.trace("creating QualityValues object...");
		QualityValues qualVals = new QualityValues();
		logger.trace("selecting QC & Stds for test...");
		// A failed lookup shows a message but does not stop the report. Wells for standards and
		// controls then get whatever the object returns, and null controls are written as empty
		// lines.
		boolean ok = qualVals.select(testSelectionPanel.getSelectedTestID());
		if (!ok) {
			logger.warn("No Quals & Stds for "+testSelectionPanel.getSelectedTest());
			Common.showMessage("No Database Record",
					"No Quals & Stds record for " + testSelectionPanel.getSelectedTest().getTestCode() + " found." );
		}
		// Landscape A3 page, wide enough for a 12-column plate grid.
		Document document = new Document(PageSize.A3.rotate());
		// Page-event template; it supplies the site name used as the title and draws the heading
		// lines set below.
		ElizaA3Template events = new ElizaA3Template();
		try {
			logger.debug("Punchlist file to " + pdfFileName);
			// FileOutputStream can throw an IOException here (for example, a bad directory), which
			// is handled by the IOException catch below.
			PdfWriter writer = PdfWriter.getInstance(document, 
					new FileOutputStream(pdfFileName));
			document.addTitle(events.getSiteName());
			document.addSubject("Punchlist Report");
			document.addKeywords("PUNCHLIST");
			document.addCreator("Alex Morgan");
			document.addAuthor(Common.getDBMSUser());
			document.addHeader("Expires", "0");
			String[] headers = { "Punchlist Report for " +
					testSelectionPanel.getSelectedTest().getTestCode() + " - " +
					testSelectionPanel.getSelectedTestDescription() + " Run On " + dt.format(Common.today())
			};
			events.setHeaders(headers);
			// The template is registered before document.open so that it also handles the first
			// page.
			writer.setPageEvent(events);
			document.open();
			// plateCounter numbers the plates from 1. rowCounter counts the samples sent across
			// both ranges, for the final trace line.
			int plateCounter = 1;
			int rowCounter = 0;
			// the standards take up the first row of the first plate
			int cellCounter = 12;
			// The newlines pad each well to a similar height: a sample cell is "\n  42\n\n" and a
			// blank cell is "\n\n\n".
			String spacer = "\n";
			String spacer2 = "\n";
			// The two control cells are built once and added as the last two wells of every plate.
			Cell contA = new Cell(new Phrase(spacer + qualVals.getControl_A() + spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			Cell contB = new Cell(new Phrase(spacer + qualVals.getControl_B() + spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			// The first plate's table gets the 12 standards as its first row, which is why
			// cellCounter starts at 12.
			Table dataTab = getTable(plateCounter);
			addStandards(dataTab,qualVals);
			// run sample list 1
			for (long i = startSample.getLongValue() ; i <= endSample.getLongValue(); i++) {
				// The range is inclusive at both ends. Each sample fills one well and writes one
				// quoted line to the data file, so the file lines follow the well order.
				String sampleNumber = "  " + i;
				String cellText = spacer+sampleNumber+spacer+spacer;
				dataTab.addCell(new Phrase(cellText,
						FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
				writeLine(sampleNumber);
				cellCounter++;
				// A plate holds 96 wells, and 94 used wells means only the two control wells are
				// left. Plate 1 starts at 12, so it closes after 82 samples (12 + 82 = 94). Later
				// plates start at 0 and hold 94 samples each.
				if (cellCounter > 93) {
					cellCounter = 0;
					dataTab.addCell(contA);
					String contAQ = qualVals.getControl_A();
					// A null control becomes an empty line, so the data file keeps exactly one
					// line per well.
					if (contAQ == null) contAQ = "";
					instrumentFile.receiveLine(contAQ);
					dataTab.addCell(contB);
					String contBQ = qualVals.getControl_B();
					if (contBQ == null) contBQ = "";
					instrumentFile.receiveLine(contBQ);
					// An empty paragraph adds space above the plate table.
					Paragraph para = new Paragraph();
					para.add(new Paragraph(""));
					document.add(para);
					// Each plate is emitted as table, then sign-off footer, then a page break.
					document.add(dataTab);
					document.add(addFooter());
					document.newPage();
					plateCounter++;
					// The new table has only its header rows. Standards are added only once, so
					// plates after the first have no standards row.
					dataTab = getTable(plateCounter);
				}
				// Counts every sample emitted, including those that close a plate.
				rowCounter++;
			}
			// run sample list 2, if available
			if (startSample1.getLongValue() == null ||
				endSample1.getLongValue() == null ||
				(startSample1.getLongValue() == 0 && endSample1.getLongValue() == 0))
			{
				/* no extra samples */
			} else {
				// This loop is skipped when either second-range value is null or both are zero.
				// Otherwise cellCounter and plateCounter carry over, so second-range samples
				// continue filling the current plate after the first range.
				for (long i = startSample1.getLongValue() ; i <= endSample1
					.getLongValue(); i++)
				{
					// Same per-well steps as the first range: one padded cell and one quoted data
					// line per sample.
					String sampleNumber = "  " + i;
					String cellText = spacer+sampleNumber+spacer+spacer;
					dataTab.addCell(new Phrase(cellText,
							FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
					writeLine(sampleNumber);
					cellCounter++;
					// Same 94-well threshold as the first range. A plate can close partway through
					// the second range.
					if (cellCounter > 93) {
						cellCounter = 0;
						dataTab.addCell(contA);
						String contAQ = qualVals.getControl_A();
						if (contAQ == null) contAQ = "";
						instrumentFile.receiveLine(contAQ);
						dataTab.addCell(contB);
						String contBQ = qualVals.getControl_B();
						if (contBQ == null) contBQ = "";
						instrumentFile.receiveLine(contBQ);
						Paragraph para = new Paragraph();
						para.add(new Paragraph(""));
						document.add(para);
						document.add(dataTab);
						document.add(addFooter());
						document.newPage();
						plateCounter++;
						dataTab = getTable(plateCounter);
					}
					rowCounter++;
				}
			}
			// Pads the last plate with blank wells up to well 93, each with an empty data line.
			// Example: 10 samples in total leave cellCounter at 22, so 72 blanks are added, and 12
			// + 10 + 72 + 2 controls = 96. If the last sample closed a plate, cellCounter is 0
			// here and this final plate gets 94 blanks before its controls.
			for (int i = cellCounter ; i < 94 ; i++) {
				String cellText = spacer+spacer+spacer;
				dataTab.addCell(new Phrase(cellText,
						FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
				instrumentFile.receiveLine("");
			}
			// The last plate ends with the controls, just like the full plates above.
			dataTab.addCell(contA);
			String contAQ = qualVals.getControl_A();
			if (contAQ == null) contAQ = "";
			instrumentFile.receiveLine(contAQ);
			dataTab.addCell(contB);
			String contBQ = qualVals.getControl_B();
			if (contBQ == null) contBQ = "";
			instrumentFile.receiveLine(contBQ);
			// Three empty paragraphs give extra space above the final table.
			Paragraph para = new Paragraph();
			para.add(new Paragraph(""));
			para.add(new Paragraph(""));
			para.add(new Paragraph(""));
			document.add(para);
			document.add(dataTab);
			document.add(addFooter());
			// rowCounter here is the number of samples, not the number of data file lines.
			logger.trace("Sent " + rowCounter + " lines to document.");
		} catch (DocumentException de) {
			// A DocumentException is only logged. Execution then continues to close both files and
			// open the viewer.
			logger.error(de);
		} catch (IOException ioe) {
			logger.error(ioe);
			// The message includes the system text and a disk-full hint. The early return skips
			// the viewer.
			Common.showMessage(this,
				"Report Failure",
				"An error has occurred in generating the report - system message is \n "
				+ ioe.getMessage() + "\n"
				+"If the error message indicates a disk full, re-run the report and save to a local drive.");
			return;
		}
		// Closing the document finishes the PDF; the data file is closed after it.
		document.close();
		instrumentFile.close();
		// Modal viewer owned by this window. It is given the PDF path and then the data file path.
		FileViewerDialog fvd = new FileViewerDialog(this,true);
		fvd.initialise();
		fvd.setFileName(pdfFileName);
		fvd.setFileName(instrumentFile.getFullName());
		fvd.setVisible(true);
	}

	/**
	 * Builds an empty plate grid of 12 columns and 8 rows (96 wells). A grey title cell spanning
	 * all 12 columns comes first, then a row of column numbers 1 to 12. endHeaders marks those two
	 * rows as header rows, which iText repeats if the table breaks across pages.
	 */
	private Table getTable(int plateNum) throws BadElementException, DocumentException {
		Table dataTab = new Table(12, 8);
		// Gaps in a partly filled row are filled with empty cells.
		dataTab.setAutoFillEmptyCells(true);
		// In this iText Table API the width is a percentage of the available page width.
		dataTab.setWidth(85);
		dataTab.setPadding(2);
		dataTab.setSpacing(0);
		Cell cell = new Cell(new Phrase("PLATE " + plateNum,
				FontFactory.getFont("Helvetica", 12, Font.BOLD)));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setLeading(25);
		// Spans all 12 columns so the plate title sits on its own row.
		cell.setColspan(12);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setBackgroundColor(new Color(192,192,192));
		dataTab.addCell(cell);
		dataTab.setAlignment(Element.ALIGN_CENTER);
		// Column labels run 1 to 12, matching the 12 wells per row.
		for (int i = 0 ; i < 12 ; i++ ) {
			String s = "" + (i+1);
			dataTab.addCell(new Cell(new Phrase(s,
				FontFactory.getFont("Helvetica", 10, Font.BOLD))));
		}
		dataTab.endHeaders();
		dataTab.setAlignment(Element.ALIGN_LEFT);
		return dataTab;
	}

	/**
	 * Builds a new, left-indented sign-off block for each plate, with lines for plate lot code,
	 * analyst, accepted and verified, separated by empty paragraphs.
	 */
	private Paragraph addFooter() {
		Paragraph p = new Paragraph();
		p.setIndentationLeft(108);
		p.add(new Paragraph(""));
		p.add(new Paragraph("Plate Lot Code:"));
		p.add(new Paragraph(""));
		p.add(new Paragraph("Analyst:                       "));
		p.add(new Paragraph(""));
		p.add(new Paragraph("Accepted:                       "));
		p.add(new Paragraph(""));
		p.add(new Paragraph("Verified:                       "));
		return p;
	}

	/**
	 * Adds exactly 12 cells, Std_1 to Std_12, which fill row 1 of the first plate, and writes one
	 * unquoted data line for each. A NullPointerException from a missing standard or its toString
	 * is caught, and the code adds a blank cell and an empty line instead, so the well count stays
	 * at 12.
	 */
	private void addStandards(Table tab, QualityValues qv) throws BadElementException {
		// The space-padded spacers widen and pad the standard cells.
		String spacer = "              \n";
		String spacer2 = "\n              ";
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_1().toString()+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_1().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		// Each standard block must add exactly one cell and one data line, or every later well and
		// data line shifts by one position.
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_2().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_2().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_3().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_3().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_4().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_4().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_5().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_5().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_6().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_6().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_7().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_7().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_8().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_8().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_9().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_9().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_10().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_10().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_11().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_11().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
		try {
			tab.addCell(new Phrase(spacer+qv.getStd_12().toString(),
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine(qv.getStd_12().toString());
		} catch (NullPointerException npe) {
			tab.addCell(new Phrase(spacer+spacer2,
					FontFactory.getFont("Helvetica", 9, Font.NORMAL)));
			instrumentFile.receiveLine("");
		}
	}

	/**
	 * Sample lines are wrapped in double quotes; standards, controls and blanks are not. The
	 * sample text already has two leading spaces, so sample 42 is written as "  42" inside the
	 * quotes.
	 */
	private void writeLine(String row) {
		instrumentFile.receiveLine("\"" + row + "\"");
	}
    
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_quitButtonActionPerformed
    	// Quit and window closing share the same cleanup call.
    	cleanup();
    } //GEN-LAST:event_quitButtonActionPerformed

    /**
     * Empty handler; initialise hides this button.
     */
    private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_showDataButtonActionPerformed
    } //GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) { //GEN-FIRST:event_formWindowClosing
    	cleanup();
    } //GEN-LAST:event_formWindowClosing

    private void testSelectionPanelFocusLost(java.awt.event.FocusEvent evt) { //GEN-FIRST:event_testSelectionPanelFocusLost
    	// Logs the focus change through log4j and also prints it to standard output.
    	logger.trace("test panel lost focus");
    	System.out.println("test panel lost focus");
    	if (testSelectionPanel.getSelectedTest() == null)
    		return;
    } //GEN-LAST:event_testSelectionPanelFocusLost

    public static void main(String[] args) {
		// Standalone launch: with no arguments, log4j and the database settings are loaded from
		// files in the user's home directory. With any arguments, neither file is loaded.
		if (args.length == 0) {
			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure($HOME+"/log4j.properties");
			Common.build($HOME+"/testdbms.conf");
		}
        // initialise is what makes the form visible.
        PunchList form = new PunchList();
        form.initialise();
    }
    
    @Override
	public void initialise() {
    	// The parent class setup runs first, before the fields are configured.
    	super.initialise();
        startSample.setOvertypeMode(true);
        // Input verifiers are attached only to the first-range fields.
        startSample.setVerifier();
        endSample.setOvertypeMode(true);
        endSample.setVerifier();
        // The second-range fields get overtype mode but no verifier.
        startSample1.setOvertypeMode(true);
        endSample1.setOvertypeMode(true);
		// The output folder defaults to the shared report directory.
		fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
		// The test selector is initialised before the window is shown.
		testSelectionPanel.initialise();
		// The Show button is hidden.
		showDataButton.setVisible(false);
		// The window is shown last, after all fields are set up.
		setVisible(true);
	}

	/**
	 * Returns false at the first failed check, after showing a message. The checks run in this
	 * order: test selector, then start sample (present, format, non-negative), then end sample
	 * (the same three), then order. The second range must have both values or neither.
	 */
	private boolean checkFields() {
    	if (!testSelectionPanel.verifyData()) return false;
    	// Stores the chosen test once the selector's own check passes.
    	selectedTest = testSelectionPanel.getSelectedTest();
        if (startSample.getLongValue() == null) {
            Common.showMessage(this,"No Starting Sample","You must enter a starting sample number.");
            return false;
        }
        // The format check runs on the raw field text, separately from the numeric checks.
        if (!Sample.isSampleCodeAcceptable(startSample.getText())) {
            Common.showMessage(this,"First Set Error","Your starting sample number has unacceptable format/length.");
            return false;        
        }
        if (startSample.getLongValue() < 0) {
            Common.showMessage(this,"Illegal Starting Sample","You cannot have a negative sample number.");
            return false;        
        }
        if (endSample.getLongValue() == null) {
            Common.showMessage(this,"No Ending Sample","You must enter an ending sample number.");
            return false;
        }
        if (!Sample.isSampleCodeAcceptable(endSample.getText())) {
            Common.showMessage(this,"First Set Error","Your ending sample number has unacceptable format/length.");
            return false;        
        }
        if (endSample.getLongValue() < 0) {
            Common.showMessage(this,"Illegal Ending Sample","You cannot have a negative sample number.");
            return false;        
        }
        // Only end < start is rejected, so equal values pass and give a one-sample range.
        if (endSample.getLongValue().compareTo(startSample.getLongValue()) < 0) {
            Common.showMessage(this,"First Set Sample Order","Your starting sample number must be less than your ending sample number.");
            return false;
        }
        // if the second set has values, then verify them
        if (startSample1.getLongValue() != null &&
       		endSample1.getLongValue() == null) {
	       Common.showMessage(this,"Second Set Sample Data","You must either enter both starting and ending values, or none.");
	       return false;
        }
        if (startSample1.getLongValue() == null &&
       		endSample1.getLongValue() != null) {
	       Common.showMessage(this,"Second Set Sample Data","You must either enter both starting and ending values, or none.");
	       return false;
        }
        if (startSample1.getLongValue() != null &&
       		endSample1.getLongValue() != null) {
       		// A 0-to-0 second range returns true at once and skips the remaining checks, matching
       		// the skip in runReport.
       		if (startSample1.getLongValue() == 0 &&
       			endSample1.getLongValue() == 0) return true;

        	// The same format, sign and order checks as the first range, applied to the second.
        	if (!Sample.isSampleCodeAcceptable(startSample1.getText())) {
            	Common.showMessage(this,"Second Set Error","Your starting sample number has unacceptable format/length.");
            	return false;        
        	}
        	if (!Sample.isSampleCodeAcceptable(endSample1.getText())) {
            	Common.showMessage(this,"Second Set Error","Your ending sample number has unacceptable format/length.");
                return false;        
            }
        	if (startSample1.getLongValue() < 0) {
            	Common.showMessage(this,"Illegal Starting Sample","You cannot have a negative sample number.");
            	return false;        
        	}
        	if (endSample1.getLongValue() < 0) {
            	Common.showMessage(this,"Illegal Ending Sample","You cannot have a negative sample number.");
               	return false;        
           	}
            // Equal second-range values also pass here.
            if (endSample1.getLongValue().compareTo(startSample1.getLongValue()) < 0) {
            	Common.showMessage(this,"Second Set Sample Order","Your starting sample number must be less than your ending sample number.");
            	return false;
           	}
        }
        // Reached when the second range has neither value set, or when both are set and pass the
        // checks.
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    /**
     * The first range is startSample to endSample and the optional second range is startSample1 to
     * endSample1, all inclusive.
     */
    private org.bratezo.util.labelledLongIntegerField endSample;
    private org.bratezo.util.labelledLongIntegerField endSample1;
    /**
     * Supplies the output directory for both the PDF and the data file.
     */
    private org.bratezo.core.forms.FileSelectionPanel fileSelectionPanel;
    private javax.swing.JCheckBox generateCSVOutput;
    private javax.swing.JCheckBox generatePDFOutput;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton runButton;
    private javax.swing.JButton showDataButton;
    private org.bratezo.util.labelledLongIntegerField startSample;
    private org.bratezo.util.labelledLongIntegerField startSample1;
    /**
     * Supplies the test whose code, description and ID drive the file names, the heading and the
     * standards lookup.
     */
    private org.bratezo.LabMaster.reports.forms.TestSelectionPanel testSelectionPanel;
    // End of variables declaration//GEN-END:variables
}
