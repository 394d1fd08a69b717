package org.bratezo.LabMaster.results;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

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
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeField;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.core.dbms.SiteInformation;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDateField;
import org.bratezo.util.labelledDecimalField;

/**
 * Form class for Comparative Results Previous Followup Tests report
 */
public class TestRatioCalculationForm extends MemoryWindow {
	// logging subsystem
	private static Logger logger = Logger.getLogger(TestRatioCalculationForm.class.getName());
	// generic SQL connection
	private static SQLWrapper query = new SQLWrapper();

	// generic date format
	private SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");

	// yyyyMMdd format date syntax generator
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

	// pointer to the test that may be followed up if necessary
	private Test followupTest = null;

	// data file logger
	private TextFileLogger datalogger = null;

	// data output file
	private String dataFileName = "RatioReport";

	// simulation switch set from the menu parameters
	private boolean simulationOnlyMode = false;

	// name of temp table containing 1st selection
	private String firstTempTable = "first_set";

	// name of temp table containing 2nd selection
	private String secondTempTable = "second_set";

	// name of temp table containing join of 1st and 2nd selections
	private String finalTempTable = "result_set";

	// calculated value for test
	private labelledDecimalField calculatedValue;

	// end sample
	private SampleIDField endSampleIDField;

	// dependent exclusion switch
	private JCheckBox excludeNullCascade;

	// root exclusion switch
	private JCheckBox excludeNullSelection;

	// exit button
	private JButton exitButton;

	// first test subtype
	private TestSubTypeField firstSubType;

	// selected test code 
	private TestIDField firstTestCode;

	// selected test description
	private org.bratezo.util.basicField firstTestDescription;

	// whether to produce a CSV report or not
	private JCheckBox generateCSVOutput;

	// whether to produce a PDF report or not
	private JCheckBox generatePDFOutput;

	// top-level layout panels
	private JPanel jPanel1;

	// sample selection panel
	private JPanel jPanel2;

	// test 2 selection panel
	private JPanel jPanel4;

	// comparison selection panel
	private JPanel jPanel5;

	// button panel
	private JPanel jPanel6;

	// first mathematical operator
	private labelledComboBox operatorComboBox;

	// output file name
	private FileSelectorField reportFileName;

	// run button
	private JButton runButton;

	// result value comparitor 
	private labelledComboBox secondOperatorComboBox;

	// test 2 sub type
	private TestSubTypeField secondSubType;

	// test 2 code
	private TestIDField secondTestCode;

	// test 2 description
	private basicField secondTestDescription;

	// dummy button for debugging
	private JButton selectAllButton;

	// simulation only mode - don't create any followup tests
	private JCheckBox simulationOnly;

	// selection start sample
	private SampleIDField startSampleIDField;

	// first test date used in computation
	private labelledDateField testDate1;

	// second test date used in computation
	private labelledDateField testDate2;

	/**
	 * Creates new form
	 */
	public TestRatioCalculationForm() {
		// Only builds the components. initialise must be called afterwards to set up the fields
		// and show the form, as main does.
		initComponents();
	}

	/**
	 * Initialise the form. Call superclass initialiser and initialise local
	 * components
	 */
	@Override
	public void initialise() {
		// Call superclass initialiser
		super.initialise();

		// Initialise start sample field
		startSampleIDField.setMandatoryDataEntry(true);
		// Requiring existing samples lets the report headers call getSample().getSampleID()
		// without a lookup failure.
		startSampleIDField.setCodeMustExist(true);
		startSampleIDField.setVerifier();

		// Initialise end sample field
		endSampleIDField.setMandatoryDataEntry(true);
		endSampleIDField.setCodeMustExist(true);
		endSampleIDField.setVerifier();

		// Initialise first test code field
		firstTestCode.setSubTypeField(firstSubType);
		// Test code and subtype share one description field, so either change updates the same
		// label.
		firstTestCode.setDisplayField(firstTestDescription);
		firstTestCode.setMandatoryDataEntry(true);
		firstTestCode.setVerifier();

		// Initialise first subtype field
		firstSubType.setDefaultValue();
		firstSubType.setDisplayField(firstTestDescription);
		firstSubType.setVerifier();

		// Initialise second test code field
		secondTestCode.setSubTypeField(secondSubType);
		secondTestCode.setDisplayField(secondTestDescription);
		secondTestCode.setMandatoryDataEntry(true);
		secondTestCode.setVerifier();

		// Initialise second subtype field
		secondSubType.setDefaultValue();
		secondSubType.setDisplayField(secondTestDescription);
		secondSubType.setVerifier();

		// Initialise form controls 
		reportFileName.setDefaultDirectory(Common.getReportDirectory());
		// These widths override the 80 set in initComponents, because initialise runs after the
		// constructor.
		operatorComboBox.setComboBoxWidth(40);
		secondOperatorComboBox.setComboBoxWidth(60);
		// The simulation checkbox starts selected in initComponents, so disabling it here keeps
		// every run from this menu entry in simulation mode.
		if (simulationOnlyMode) {
			simulationOnly.setEnabled(false);
		}

		// Fill the two operator-related drop-down combo boxes
		fillComboBoxes();

		// Selectall button - make it invisible until permanent enablement occurs
		selectAllButton.setEnabled(false);
		// The button is disabled and hidden, so its handler cannot be reached from the form.
		selectAllButton.setVisible(false);

		// Everything's set up, display your work
		setVisible(true);
	}

	/**
	 * Method for creating the data table in case of PDF format generation.
	 *
	 * @return Table -the table built by this method
	 * @throws BadElementException
	 * @throws DocumentException
	 */
	private Table initialiseDataTable() throws BadElementException, DocumentException {
		Table dataTable = null;                 // the table object we'll return

		// Formatter for dates in the form DD MMM YYYY
		SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy");

		// Build and format the sample range string for the report
		String header2 = "For Samples Between " + startSampleIDField.getSample().getSampleID()
				+ " and "
				+ endSampleIDField.getSample().getSampleID();

		// Build and format the test comparison string for the report
		String header3 = "For Test " + firstTestCode.getText() + " " + firstSubType.getText() + " "
				+ "Against Test " + secondTestCode.getText() + " " + secondSubType.getText() + " "
				+ "Using Operand '" + operatorComboBox.getSelectedItem() + "'"
				+ " And Results " + secondOperatorComboBox.getSelectedItem()
				+ " "
				+ calculatedValue.getDoubleValue();

		// Build the 'simulation only' string if we're in simulation mode
		String header4 = "";
		if (simulationOnly.isSelected()) {
			header4 = "Simulation Run Only - No Data Altered.";
		}

		// Five columns. The widths passed to setWidths must have the same count, and each data row
		// below adds exactly five cells in this order.
		String columnLabels[] = {
			"Sample ID",
			firstTestCode.getText() + "/" + firstSubType.getText(),
			secondTestCode.getText() + "/" + secondSubType.getText(),
			"Comp. Ratio",
			"Followup Status"
		};

		// Initialise the table
		dataTable = new Table(columnLabels.length);
		// Rows with fewer cells than columns are padded with empty cells.
		dataTable.setAutoFillEmptyCells(true);
		// The table width is given as a percentage of the page width.
		dataTable.setWidth(50f);
		dataTable.setPadding(3);
		dataTable.setSpacing(0);
		// This table will have 5 columns
		dataTable.setWidths(new int[]{
			20, 20,
			20, 20,
			20
		});

		// Header 0 - sample range
		Cell cell = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD)));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setLeading(10f);
		// Spanning every column makes this header a single full-width row.
		cell.setColspan(columnLabels.length);
		cell.setBorder(Cell.NO_BORDER);
		cell.setBackgroundColor(new Color(192, 192, 192));
		dataTable.addCell(cell);

		// Header 1 - report information
		Cell cell3 = new Cell(new Phrase(header3, FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD)));
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell3.setLeading(10f);
		cell3.setColspan(columnLabels.length);
		cell3.setBorder(Cell.NO_BORDER);
		cell3.setBackgroundColor(new Color(192, 192, 192));
		dataTable.addCell(cell3);

		// Header 2 - simulation mode - blank unless we're in simulation mode
		Cell cell4 = new Cell(new Phrase(header4, FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD)));
		cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell4.setLeading(10f);
		cell4.setColspan(columnLabels.length);
		cell4.setBorder(Cell.NO_BORDER);
		cell4.setBackgroundColor(new Color(192, 192, 192));
		dataTable.addCell(cell4);

		dataTable.setAlignment(Element.ALIGN_CENTER);
		// Header 3 - column headers
		for (int i = 0; i < columnLabels.length; i++) {
			// This row and the three full-width rows above form the header block ended by
			// endHeaders, which iText repeats at the top of every page the table spans.
			dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD))));
		}
		// Mark the end of the headers in the table
		dataTable.endHeaders();
		// Allow data within the table to be left justified
		dataTable.setAlignment(Element.ALIGN_LEFT);

		// Keeps a row together rather than splitting it across a page break.
		dataTable.setCellsFitPage(true);

		// send back the initialised data table
		return dataTable;
	}

	/**
	 * Method to process data in various formats based on user selection.
	 *
	 * @param dataset
	 */
	private void processData(Vector dataset) {
		// The viewer is shown even when neither file was produced. When both are produced, the CSV
		// name is set after the PDF name.
		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise();
		if (generatePDFOutput.isSelected()) {
			String pdfFile = processPDFData(dataset);
			if (pdfFile != null) {
				fvd.setFileName(pdfFile);
			}
		}
		if (generateCSVOutput.isSelected()) {
			String csvFile = processCSVData(dataset);
			if (csvFile != null) {
				fvd.setFileName(csvFile);
			}
		}
		fvd.setVisible(true);
	}

	/**
	 * Process and create report file in CSV (comma separated variable format)
	 * format.
	 *
	 * @param dataset the result rows
	 * @return name of resultant file
	 */
	private String processCSVData(Vector dataset) {
		// Create the new data log
		datalogger = new TextFileLogger(dataFileName, "csv");
		// Create new file and write column headers if necessary
		try {
			// Write the file headers - report description etc
			writeFileHeaders();
			// Iterate through the data set, writing a file record for each iteration
			for (int i = 0; i < dataset.size(); i++) {
				// Each row must already carry the status appended by
				// createFollowupTestsIfRequired, because writeDataToFile reads element 4.
				writeDataToFile((Vector) dataset.elementAt(i));
			}
			// Put a footer on the file for tracking
			datalogger.receive("***** END OF DATA *****");
			// Close file
			datalogger.close();
			// Returns the logger's full file name only after the end marker is written and the
			// file is closed.
			return datalogger.getFullName();
		} catch (IOException ioex) {
			Common.showMessage(this, "File Creation Error", "Unable to create file - see command window for possible details.");
			logger.error(ioex);
			ioex.printStackTrace();
			return null;
		}
	}

	/**
	 * Process and create report file in PDF format.
	 *
	 * @param data the result rows
	 * @return name of resultant file
	 */
	private String processPDFData(Vector data) {

		// Formatter for very fine grained time stamp.
		SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

		// The core document object
		Document document = new Document(PageSize.A3.rotate());
		// Our header - and footer-bearing page
		PageA3LandscapeTemplate template = new PageA3LandscapeTemplate();

		// Report name
		String fileName = dataFileName + ".pdf";
		try {
			// The PDF is written to dataFileName plus ".pdf", relative to the process working
			// directory.
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));

			// Set up the meta data for this document
			document.addTitle(template.getSiteName());
			document.addSubject("Followup Test Results Report");
			document.addKeywords("TEST RESULT");
			document.addCreator("Jordan Example");
			document.addAuthor(Common.getDBMSUser());
			document.addHeader("Expires", "0");

			// Set up the headers using these settings
			template.setHeaders(new String[]{
				"Followup Test Results Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")"
			});

			// Set the page template
			writer.setPageEvent(template);

			// Open the document ready for data
			document.open();
			// Initialise the report data table
			Table dataTable = initialiseDataTable();

			// Now process the result data rows
			for (int i = 0; i < data.size(); i++) {
				// Unpack the vector row
				Vector vector = (Vector) data.elementAt(i);
				Double c1 = null;
				Double c2 = null;
				Double c3 = null;
				String sampleID = (String) vector.elementAt(0);
				try {
					// A null column makes the unboxing throw, so the value is left null.
					// String.format then prints "null" in the 16-wide field instead of a number.
					c1 = ((Number) vector.elementAt(1)).doubleValue();
				} catch (NullPointerException npe) {
				}
				try {
					c2 = ((Number) vector.elementAt(2)).doubleValue();
				} catch (NullPointerException npe) {
				}
				try {
					c3 = ((Number) vector.elementAt(3)).doubleValue();
				} catch (NullPointerException npe) {
				}
				String followupStatus = (String) vector.elementAt(4);
				// Add standard cells...
				dataTable.addCell(getCell(sampleID, Element.ALIGN_LEFT));
				// %16.4f gives four decimals, right-aligned in 16 characters; 12.5 becomes "
				// 12.5000".
				dataTable.addCell(getCell(String.format("%16.4f", c1), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(String.format("%16.4f", c2), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(String.format("%16.4f", c3), Element.ALIGN_RIGHT));
				dataTable.addCell(getCell(followupStatus, Element.ALIGN_RIGHT));
			}
			// Add the table data to the PDF document
			document.add(dataTable);

		} catch (DocumentException de) {
			// Either failure returns null before document.close(), and processData then skips
			// giving this file to the viewer.
			logger.error(de);
			return null;
		} catch (IOException ioe) {
			logger.error(ioe);
			Common.showMessage(this,
					"Report Failure",
					"An error has occurred in generating the report - system message is \n "
					+ ioe.getMessage() + "\n"
					+ "If the error message indicates a disk full, re-run the report and save to a local drive.");
			return null;
		}
		// Close the document
		document.close();
		// Return the file name created to the caller.
		return fileName;
	}

	/**
	 * Converts the supplied object to string and returns a formatted cell for
	 * the page document.
	 *
	 * @param data - a result table field
	 * @param alignment - the alignment for the cell
	 */
	private Cell getCell(Object data, int alignment) throws BadElementException {
		// Strings pass through, Integer and Double become their decimal text, and other objects
		// use toString.
		String cellText = "";
		// convert object to a suitable string...
		if (data instanceof java.lang.String) {
			cellText = data.toString();
		} else if (data instanceof java.lang.Integer) {
			cellText = cellText + ((Integer) data).intValue();
		} else if (data instanceof Double) {
			cellText = cellText + ((Double) data).doubleValue();
		} else {
			cellText = data.toString();
		}
		// Build and return the PDF cell.
		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, com.lowagie.text.Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	/**
	 * Callback from superclass to process inbound parameters. In this case,
	 * only the SIMULATION_ONLY parameter is significant.
	 */
	@Override
	protected void processParameters() {
		// With no parameters, simulationOnlyMode keeps its default of false.
		if (params != null) {
			Iterator it = params.iterator();
			while (it.hasNext()) {
				NNSMenuParameters row = (NNSMenuParameters) it.next();
				row.getParamCode();
				// Turn simulation mode on if it has been requested.
				if (row.getParamCode().equalsIgnoreCase("SIMULATION_ONLY")) {
					// Any value other than TRUE, compared ignoring case, turns simulation mode
					// off. If the parameter appears more than once, the last one wins.
					if (row.getParamValue().equalsIgnoreCase("TRUE")) {
						simulationOnlyMode = true;
					} else {
						simulationOnlyMode = false;
					}
				}
			}
		}
	}

	/**
	 * Checks all mandatory fields are completed and are legal. Also ensures
	 * that if one date was entered the other was as well - either both or
	 * neither.
	 *
	 * @return status - true completion, false if any field not entered or
	 * illegal
	 */
	private boolean checkFields() {
		// Check first test code field
		if (!firstTestCode.verifySelf()) {
			Common.showMessage(this, firstTestCode.getDialogTitle(), firstTestCode.getDialogMessage());
			return false;
		}
		// Check first test subtype field
		if (!firstSubType.verifySelf()) {
			Common.showMessage(this, firstSubType.getDialogTitle(), firstSubType.getDialogMessage());
			return false;
		}
		// Check second test code field
		if (!secondTestCode.verifySelf()) {
			Common.showMessage(this, secondTestCode.getDialogTitle(), secondTestCode.getDialogMessage());
			return false;
		}
		// Check second test subtype field
		if (!secondSubType.verifySelf()) {
			Common.showMessage(this, secondSubType.getDialogTitle(), secondSubType.getDialogMessage());
			return false;
		}

		if (!testDate1.verifySelf()) {
			Common.showMessage(this, testDate1.getDialogTitle(), testDate1.getDialogMessage());
			return false;
		}
		if (!testDate2.verifySelf()) {
			Common.showMessage(this, testDate2.getDialogTitle(), testDate2.getDialogMessage());
			return false;
		}
		if (!startSampleIDField.verifySelf()) {
			Common.showMessage(this, startSampleIDField.getDialogTitle(), startSampleIDField.getDialogMessage());
			return false;
		}
		if (!endSampleIDField.verifySelf()) {
			Common.showMessage(this, endSampleIDField.getDialogTitle(), endSampleIDField.getDialogMessage());
			return false;
		}

		// Ensure the TO date is not earlier than the FROM date
		if (testDate1.getDate() != null && testDate2.getDate() != null) {
			// after() is strict, so equal FROM and TO dates are accepted.
			if (testDate1.getDate().after(testDate2.getDate())) {
				Common.showMessage(this, "Incorrect Date Order", "Your 'TO' date is earlier than your 'FROM' date.");
				return false;
			}
		} else if (testDate1.getDate() != null || testDate2.getDate() != null) {
			// Exactly one date entered is rejected; both or neither are allowed.
			Common.showMessage(this, "Missing Date", "You must enter valid dates in both fields, or neither.");
			return false;
		}

		// Ensure the TO sample is not smaller than the FROM sample
		if (startSampleIDField.getText().compareTo(endSampleIDField.getText()) > 0) {
			// Sample IDs are compared as text, not as numbers: "900" sorts after "1000" because
			// '9' > '1', so that range would be rejected.
			Common.showMessage(this, "Incorrect Sample Order", "Your 'TO' sample is earlier than your 'FROM' sample.");
			return false;
		}

		// Ensure a calculated value has been entered
		if (calculatedValue.getDoubleValue() == null) {
			Common.showMessage(this, "Missing Calculated Value", "You must enter a number in the 'Calculated Value' field.");
			return false;
		}

		// Survived all tests - everything exists and is correct in form.
		return true;
	}

	/**
	 * Process each row of the result set table, creating a followup test
	 * unless the calculated value is null and nulls are excluded from the
	 * cascade. Actual creation depends on the setting of the simulation only
	 * flag.
	 *
	 * @param data - result data set
	 * @return the rows with the followup status appended
	 */
	private Vector createFollowupTestsIfRequired(Vector data) {

		Vector returnData = new Vector();
		for (int i = 0; i < data.size(); i++) {
			// By default the follow up status is reported as N/A
			String followupStatus = "N/A";
			// Unpack the vector row
			Vector vector = (Vector) data.elementAt(i);
			Double c1 = null;
			Double c2 = null;
			Double c3 = null;
			String sampleID = (String) vector.elementAt(0);
			try {
				c1 = ((Number) vector.elementAt(1)).doubleValue();
			} catch (NullPointerException npe) {
			}
			try {
				c2 = ((Number) vector.elementAt(2)).doubleValue();
			} catch (NullPointerException npe) {
			}
			try {
				c3 = ((Number) vector.elementAt(3)).doubleValue();
			} catch (NullPointerException npe) {
			}
			// check what sort of processing we're doing... 
			if (simulationOnly.isSelected()) {
				// We're in simulation mode only - do nothing.
			} else {
				// If we're not cascading to null values make sure the calculated value is
				// not null before generating
				if (c3 == null && excludeNullCascade.isSelected()) {
					// Do nothing...
				} else // Actually want to create the test so go to it
				if (followupTest != null && followupTest.getTestGroupCode() != null && !followupTest.getTestGroupCode().trim().isEmpty()) {
					// Pick up the sample in question
					Sample sam = Sample.selectBySampleID(sampleID);
					// Create the test row
					TestGroupInserter inserter = new TestGroupInserter();
					inserter.setPatientID(sam.getPatientID());
					inserter.setSampleID(sam.getSampleID());
					inserter.setTestGroupCode(followupTest.getTestGroupCode().trim());
					inserter.setWorkDate(Common.today());
					inserter.setErrorMessagesSuppressed(true);
					// Error dialogs are suppressed on the inserter, so the only sign of a failure
					// is FAILURE in the report row.
					boolean ok = inserter.insert();
					// Set the status as appropriate...
					if (ok) {
						followupStatus = "SUCCESS";
					} else {
						followupStatus = "FAILURE";
					}
				}
			}
			// The status is appended to the caller's row vector itself, making element 4 of each
			// row; the CSV and PDF writers read the status from that position.
			vector.addElement(followupStatus);
			returnData.addElement(vector);
		}
		return returnData;
	}

	/**
	 * Drop all the temporary tables that may be lying around from a previous
	 * execution.
	 */
	private void dropTemporaryTables() {
		// IF EXISTS lets these drops succeed when a table was never created.
		Common.executeSQL("drop table IF EXISTS " + firstTempTable);
		Common.executeSQL("drop table IF EXISTS " + secondTempTable);
		Common.executeSQL("drop table IF EXISTS " + finalTempTable);
	}

	/**
	 * Fill the combo boxes that contain the mathematical operators.
	 */
	private void fillComboBoxes() {
		// Each entry is pasted verbatim into the SQL, so it must be an operator the database
		// accepts.
		operatorComboBox.addItem("/");
		operatorComboBox.addItem("+");
		operatorComboBox.addItem("-");
		operatorComboBox.addItem("*");
		secondOperatorComboBox.addItem(">");
		secondOperatorComboBox.addItem("=");
		secondOperatorComboBox.addItem("<");
		secondOperatorComboBox.addItem(">=");
		secondOperatorComboBox.addItem("<=");
		secondOperatorComboBox.addItem("!=");
	}

	/**
	 * Return the SQL necessary to build a temp table for this calculation
	 *
	 * @return the temp table creation SQL
	 */
	private String buildTempTableSQL(String testCode, String subType, String firstSample, String lastSample, Date workDate, String tempTableName) {
		// Build test date string to select only for the given work date if required
		String timeRestriction = " and work_date = " + Common.getSQLDate(workDate);
		// With no date, the work date restriction is left out and every work date in the sample
		// range is selected.
		if (workDate == null) {
			timeRestriction = "";
		}
		// Build the inner select for the temp table
		String selectSQL
				= "select result.sample_id, result.result from result\n where result.test_id = '"
				+ testCode + "'"
				+ " and result.sub_type  = "
				+ "'" + subType + "'\n"
				+ " and result.sample_id BETWEEN "
				+ "'" + firstSample + "'"
				+ " AND "
				+ "'" + lastSample + "'\n"
				+ timeRestriction;
		// Returns the statement that creates tempTableName from this select. BETWEEN includes both
		// end samples and, with quoted literals, compares as text.
		return Common.createTempTableForQuery(selectSQL, tempTableName);
	}

	/**
	 * Execute the selection query to build the first result set
	 *
	 * @param createSet1 - the SQL for the selection
	 * @return boolean return code for the method
	 */
	private boolean executeFirstSelection(String createSet1) {
		logger.debug("Executing SQL '" + createSet1 + "'");
		boolean tableCreationSuccess = false;
		// Up to three attempts. The count query runs only if the create succeeded, and it confirms
		// the table exists and can be read before it is counted.
		for (int retries = 0; retries < 3; retries++) {
			boolean okk = false;
			okk = Common.executeSQL(createSet1);
			okk = okk && query.executeQuery("select count(*) from " + firstTempTable);
			if (okk) {
				tableCreationSuccess = true;
				break;
			} else {
				try {
					// The commit between attempts ends whatever transaction the failed statement
					// left open, so the next attempt starts from a committed state.
					Common.getConnection().commit();
				} catch (SQLException sex) {
					logger.warn(sex);
				}
			}
		}
		if (!tableCreationSuccess) {
			Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");
			return false;
		}

		// Check the data selection resulted in rows meaning tests of this code exist
		query.executeQuery("select count(*) from first_set");
		Vector dataset = query.getData();
		// count(*) always returns exactly one row, so element 0 is present whenever the query ran.
		Vector row = (Vector) dataset.elementAt(0);
		logger.debug("First selection set found " + row.elementAt(0) + " rows.");
		int rowsFound = ((Number) row.elementAt(0)).intValue();
		// If no rows found get out now...
		if (rowsFound == 0) {
			Common.showMessage(this, "No Data", "Selection of data for the first test returned no rows.");
			createEmptyDataFile();
			return false;
		}
		return true;
	}

	/**
	 * Execute the selection query to build the second result set
	 *
	 * @param createSet2 - the SQL for the selection
	 * @return boolean the success of the operation
	 */
	private boolean executeSecondSelection(String createSet2) {
		logger.debug("Executing SQL '" + createSet2 + "'");
		boolean tableCreationSuccess = false;
		for (int retries = 0; retries < 3; retries++) {
			boolean okk = false;
			okk = Common.executeSQL(createSet2);
			okk = okk && query.executeQuery("select count(*) from " + secondTempTable);
			if (okk) {
				tableCreationSuccess = true;
				break;
			} else {
				try {
					Common.getConnection().commit();
				} catch (SQLException sex) {
					logger.warn(sex);
				}
			}
		}
		if (!tableCreationSuccess) {
			Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table for second data set, cannot run.");
			return false;
		}

		// Check the data selection resulted in rows meaning tests of this code exist
		query.executeQuery("select count(*) from " + secondTempTable);
		Vector dataset = query.getData();
		Vector row = (Vector) dataset.elementAt(0);
		logger.debug("Second selection set found " + row.elementAt(0) + " rows.");
		int rowsFound = ((Number) row.elementAt(0)).intValue();
		// If no rows found get out now...
		if (rowsFound == 0) {
			Common.showMessage(this, "No Data", "Selection of data for the second test returned no rows.");
			createEmptyDataFile();
			return false;
		}
		// Check the data selection did not result in zeroes meaning a divide by zero error
		// will result.
		query.executeQuery("select count(*) from " + secondTempTable + " where RESULT = 0");
		dataset = query.getData();
		row = (Vector) dataset.elementAt(0);
		logger.debug("Second selection set has " + row.elementAt(0) + " rows with result of zero.");
		// Zero results in the second set only stop the run when dividing; the other operators go
		// ahead with zeros.
		rowsFound = ((Number) row.elementAt(0)).intValue();

		// If zero values found and we're dividing, get out now...
		if (rowsFound > 0 && operatorComboBox.getSelectedItem().equals("/")) {
			Common.showMessage(this,
					"Results with Zero Values",
					"Selection of data for the second test returned rows with results value(s) of zero.\nYou cannot perform a division operation or a numeric overflow error will result. ");
			createEmptyDataFile();
			return false;
		}
		return true;
	}

	/**
	 * Execute the selection query to build the joined result set
	 *
	 * @return boolean the result of the execution
	 */
	private boolean executeFinalSelection() {
		// The comma join with the sample_id condition is an inner join, so only samples with a
		// result in both sets appear. Repeated results for one sample multiply: 2 rows in the
		// first set and 3 in the second give 6 joined rows.
		String joinSQL = "SELECT " + firstTempTable + ".sample_id, "
				+ firstTempTable + ".result as RESULT1, "
				+ secondTempTable + ".result as RESULT2,\n"
				+ "(" + firstTempTable + ".result " + operatorComboBox.getSelectedItem() + " " + secondTempTable + ".result) as CALCULATED_VAL\n"
				+ " from " + firstTempTable + " , " + secondTempTable + " where "
				+ firstTempTable + ".sample_id = " + secondTempTable + ".sample_id";

		joinSQL = Common.createTempTableForQuery(joinSQL, finalTempTable);
		logger.debug("Executing SQL '" + joinSQL + "'");
		boolean tableCreationSuccess = false;
		for (int retries = 0; retries < 3; retries++) {
			boolean okk = false;
			okk = Common.executeSQL(joinSQL);
			okk = okk && query.executeQuery("select count(*) from " + finalTempTable);
			if (okk) {
				tableCreationSuccess = true;
				break;
			} else {
				try {
					Common.getConnection().commit();
				} catch (SQLException sex) {
					logger.warn(sex);
				}
			}
		}
		if (!tableCreationSuccess) {
			// A recorded SQL exception gives the dialog its message; otherwise a generic one is
			// shown.
			SQLException sex = Common.getSQLException();
			if (sex != null) {
				Common.showMessage(this,
						"SQL Error on Table Operation",
						sex.getMessage() + "\n"
						+ "Please check the command window for any available diagnostic information.\n"
						+ "Further execution of this program is not possible. ");
			} else {
				Common.showMessage(this,
						"Error on Table Operation",
						"An untrapped error occurred while attempting the operation on the data sets\n"
						+ "Please check the command window for any available diagnostic information.\n"
						+ "Further execution of this program is not possible. ");
			}
			return false;

		}

		// Check the data selection resulted in rows meaning tests of this code exist
		query.executeQuery("select count(*) from " + finalTempTable);
		Vector dataset = query.getData();
		Vector row = (Vector) dataset.elementAt(0);
		logger.debug("Resultset selection set found " + row.elementAt(0) + " rows.");
		int rowsFound = ((Number) row.elementAt(0)).intValue();
		// If no rows found get out now...
		if (rowsFound == 0) {
			Common.showMessage(this, "No Data", "Selection of data for the joined test data returned no rows.");
			createEmptyDataFile();
			return false;
		}
		// Build the query on the joined result set using the comparison which the user has
		// specified.
		String includeNulls = "";
		// A SQL comparison against a NULL calculated_val is never true, so without this extra OR
		// clause null rows are always dropped; with the box cleared they are kept.
		if (!excludeNullSelection.isSelected()) {
			includeNulls = " or calculated_val is null";
		}
		// The operator and the value are put into the SQL text as they are. The rows come back
		// ordered by calculated_val.
		String resultSQL = "select sample_id, result1, result2, calculated_val from " + finalTempTable + "\n"
				+ " where calculated_val " + secondOperatorComboBox.getSelectedItem() + " " + calculatedValue.getDoubleValue().doubleValue() + includeNulls + "\n"
				+ " order by calculated_val";
		logger.debug("Executing SQL '" + resultSQL + "'");
		query.executeQuery(resultSQL);
		Vector dataset2 = query.getData();

		// Ensure the data set returned rows
		if (dataset2 == null) {
			// Only a null data set stops here; a non-null result goes on to followup creation and
			// the reports.
			Common.showMessage(this,
					"No Data",
					"Selection of data using the math operator and value returned no rows.\n"
					+ "There will be no data rows in the report(s) and no followup tests generated.");
			createEmptyDataFile();
			return false;
		}

		// We can now process the followup tests if required
		followupTest = Test.selectOne(firstTestCode.getText(), firstSubType.getText());
		Vector finalSet = createFollowupTestsIfRequired(dataset2);

		// We now have the set of result data ready to process in the selection PDF or
		// CSV engines as required.
		processData(finalSet);
		return true;
	}

	private void createEmptyDataFile() {
		try {
			// This CSV is written whenever a selection stops early, even when CSV output is not
			// selected.
			datalogger = new TextFileLogger(dataFileName, "csv");
			writeFileHeaders();
			datalogger.receive("There were no rows of data found which matched your selection criteria.");
			datalogger.receive("***** END OF DATA *****");
			datalogger.close();
		} catch (IOException ex) {
			logger.error(ex);
			Common.showMessage(this, "File Creation Error", "Unable to create file - see command window for possible details.");
		}
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private ArrayList<Result> sortData(ArrayList<Result> dataset) {
		Collections.sort(dataset,
				new ResultSorter());
		return dataset;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		startSampleIDField = new SampleIDField();
		endSampleIDField = new SampleIDField();
		firstTestCode = new TestIDField();
		firstSubType = new TestSubTypeField();
		firstTestDescription = new org.bratezo.util.basicField();
		testDate1 = new labelledDateField();
		operatorComboBox = new labelledComboBox();
		jPanel4 = new JPanel();
		secondSubType = new TestSubTypeField();
		secondTestCode = new TestIDField();
		secondTestDescription = new basicField();
		testDate2 = new labelledDateField();
		jPanel5 = new JPanel();
		calculatedValue = new labelledDecimalField();
		secondOperatorComboBox = new labelledComboBox();
		jPanel6 = new JPanel();
		runButton = new JButton();
		exitButton = new JButton();
		selectAllButton = new JButton();
		simulationOnly = new JCheckBox();
		generateCSVOutput = new JCheckBox();
		generatePDFOutput = new JCheckBox();
		excludeNullSelection = new JCheckBox();
		excludeNullCascade = new JCheckBox();
		reportFileName = new FileSelectorField();
		//
		// Form "TestRatioCalculationForm"
		//
		setTitle("Comparative Test Results Followup");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setMinimumSize(new Dimension(120, 220));
		// The 32767 preferred size lets the layout grow this panel to fill any space available.
		jPanel1.setPreferredSize(new Dimension(32767, 32767));
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		startSampleIDField.setLabel("From Sample ID");
		startSampleIDField.setOrientation(0);
		endSampleIDField.setLabel("To Sample ID");
		endSampleIDField.setOrientation(0);
		firstTestDescription.setColumns(15);
		firstTestDescription.setEditable(false);
		firstTestDescription.setEnabled(false);
		operatorComboBox.setToolTipText("Enter the math operator (+, -, /, *)");
		operatorComboBox.setComboBoxWidth(80);
		operatorComboBox.setLabel("Math Operator");
		operatorComboBox.setOrientation(0);
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(jPanel2Layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(jPanel2Layout.createSequentialGroup()
														.addComponent(startSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addGap(27, 27, 27)
														.addComponent(endSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addGroup(jPanel2Layout.createSequentialGroup()
														.addComponent(firstTestCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(firstSubType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(firstTestDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(testDate1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
								.addGroup(jPanel2Layout.createSequentialGroup()
										.addGap(210, 210, 210)
										.addComponent(operatorComboBox, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(47, Short.MAX_VALUE))
				);
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(endSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(startSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(firstTestCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(testDate1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(firstTestDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(firstSubType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
						.addComponent(operatorComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		jPanel4.setBorder(BorderFactory.createEtchedBorder());
		secondTestDescription.setColumns(15);
		secondTestDescription.setEnabled(false);
		calculatedValue.setToolTipText("Enter the numeric value to test against");
		secondOperatorComboBox.setToolTipText("Pick the appropriate math. operator");
		secondOperatorComboBox.setLabel("Cascade Followups when Calculated Value");
		secondOperatorComboBox.setOrientation(0);
		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout.setHorizontalGroup(
				jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel5Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(secondOperatorComboBox, GroupLayout.PREFERRED_SIZE, 411, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(calculatedValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(82, Short.MAX_VALUE))
				);
		jPanel5Layout.setVerticalGroup(
				jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel5Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(calculatedValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(secondOperatorComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(9, Short.MAX_VALUE))
				);
		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup()
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(jPanel4Layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(secondTestCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(secondSubType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(secondTestDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(testDate2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
				);
		jPanel4Layout.setVerticalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup()
						.addContainerGap(20, Short.MAX_VALUE)
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(secondTestCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(testDate2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(secondTestDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(secondSubType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(14, 14, 14)
						.addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
				);
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
				);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(53, 53, 53))
				);
		jPanel6.setBorder(BorderFactory.createEtchedBorder());
		runButton.setMnemonic('r');
		runButton.setText("Run");
		runButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				runButtonActionPerformed(evt);
			}
		});

		jPanel6.add(runButton);

		exitButton.setMnemonic('e');
		exitButton.setText("Exit");
		exitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		jPanel6.add(exitButton);

		selectAllButton.setText("Select All");
		selectAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				selectAllButtonActionPerformed(evt);
			}
		});

		jPanel6.add(selectAllButton);

		// Simulation mode and both null exclusions start selected, so a run creates no followup
		// tests unless the box is cleared.
		simulationOnly.setSelected(true);
		simulationOnly.setText("Simulation Mode - no cascade of followup tests will be generated");
		simulationOnly.setToolTipText("Simulation mode only - do not actually create any followup test rows");
		generateCSVOutput.setSelected(true);
		generateCSVOutput.setText("Generate CSV File");
		generatePDFOutput.setSelected(true);
		generatePDFOutput.setText("Generate PDF File");
		excludeNullSelection.setSelected(true);
		excludeNullSelection.setText("Exclude Nulls From Selection");
		excludeNullSelection.setToolTipText("Do not select rows where any of the result values are null");
		excludeNullSelection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				excludeNullSelectionActionPerformed(evt);
			}
		});

		excludeNullCascade.setSelected(true);
		excludeNullCascade.setText("Exclude Nulls From Cascade");
		excludeNullCascade.setToolTipText("Do not create followup tests if any of the result values are null");
		reportFileName.setLabel("Report File Name");
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
						.addContainerGap())
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(simulationOnly)
						.addContainerGap(237, Short.MAX_VALUE))
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(excludeNullSelection)
								.addComponent(generateCSVOutput))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(generatePDFOutput)
								.addComponent(excludeNullCascade))
						.addContainerGap(257, Short.MAX_VALUE))
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(reportFileName, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)
						.addGap(190, 190, 190))
				.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 699, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
						.addGap(18, 18, 18)
						.addComponent(reportFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(simulationOnly)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(excludeNullSelection)
								.addComponent(excludeNullCascade))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(generateCSVOutput)
								.addComponent(generatePDFOutput))
						.addGap(18, 18, 18)
						.addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		// Sizes the window to the preferred sizes of the layout above.
		pack();
	}//GEN-END:initComponents

	/**
	 * Closing the window and the Exit button both go through cleanup.
	 */
	private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		// Cleanup and close the form window.
		cleanup();
	}//GEN-LAST:event_formWindowClosing

	private void exitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
		cleanup();
	}//GEN-LAST:event_exitButtonActionPerformed

	private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
		boolean ok = checkFields();
		// Run the report if fields are ok...
		if (ok) {
			// All inputs are read here, on the event thread, after checkFields has passed; later
			// edits to the form do not affect a run already started.
			final RatioCalculationEngine reg = new RatioCalculationEngine();
			reg.setParentFrame(this);
			reg.setReportDirectory(reportFileName.getSelectedDirectory());
			reg.setStartSample(startSampleIDField.getSample());
			reg.setFinishSample(endSampleIDField.getSample());
			reg.setFirstTest(firstTestCode.getText(), firstSubType.getText());
			reg.setTestDate1(testDate1.getDate());
			reg.setOperator((String) operatorComboBox.getSelectedItem());
			reg.setSecondTest(secondTestCode.getText(), secondSubType.getText());
			reg.setTestDate2(testDate2.getDate());
			reg.setComparator((String) secondOperatorComboBox.getSelectedItem());
			reg.setComparisonValue(calculatedValue.getDoubleValue());
			reg.setSimulationOnly(simulationOnly.isSelected());
			reg.ExcludeNullsFromSelection(excludeNullSelection.isSelected());
			reg.ExcludeNullsFromCascade(excludeNullCascade.isSelected());
			reg.setCSVGeneration(generateCSVOutput.isSelected());
			reg.setPDFGeneration(generatePDFOutput.isSelected());
			// The original background is captured before the button turns red so it can be put
			// back when the run ends.
			final Color bg = runButton.getBackground();
			runButton.setText("Running...");
			runButton.setBackground(java.awt.Color.RED);
			runButton.setForeground(java.awt.Color.WHITE);
			(new Thread() {
				@Override
				public void run() {
					// Runs the engine on a worker thread so the event thread stays free to repaint
					// while it works; every form value the engine needs was copied into it above,
					// so the worker reads no Swing component.
					reg.run();
					// Swing components must be changed on the event thread, so restoring the
					// button is queued there after the engine returns.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							runButton.setBackground(bg);
							runButton.setForeground(java.awt.Color.BLACK);
							runButton.setText("Run");
							repaint();
						}
					});
				}
			}).start();
		}
	}//GEN-LAST:event_runButtonActionPerformed

	private void selectAllButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectAllButtonActionPerformed
		// Select every row of the result set and print it to the console.
		String resultSQL = "select sample_id, result1, result2, calculated_val from resultset";
		// Writes the query and each row to standard output, not to the log.
		System.out.println("Executing SQL '" + resultSQL + "'");
		TestRatioCalculationForm.query.executeQuery(resultSQL);
		Vector dataset = TestRatioCalculationForm.query.getData();

		// Ensure the data set returned rows
		if (dataset == null) {
			Common.showMessage(this, "No Data", "Selection of data using the math operator and value returned no rows - can't proceed");
			return;
		} else {
			for (int i = 0; i < dataset.size(); i++) {
				System.out.println(((Vector) dataset.elementAt(i)).toString());
			}
		}
	}//GEN-LAST:event_selectAllButtonActionPerformed

	private void excludeNullSelectionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_excludeNullSelectionActionPerformed
	}//GEN-LAST:event_excludeNullSelectionActionPerformed

	/**
	 * Main loop for debugging
	 *
	 * @param args
	 */
	public static void main(String args[]) {
		// Without arguments, configure logging and the database from the
		// user's home directory
		if (args.length == 0) {
			// Without arguments, the log4j configuration and the database configuration are read
			// from the user's home directory; with arguments, neither is configured here.
			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure($HOME + "/log4j.properties");
			Common.build($HOME + "/testdbms.conf");
		}
		TestRatioCalculationForm form = new TestRatioCalculationForm();
		// initialise finishes by making the form visible.
		form.initialise();
	}

	/**
	 * @param vector the row vector to write to the file
	 */
	private void writeDataToFile(Vector vector) {
		try {
			Double c1 = null;
			Double c2 = null;
			Double c3 = null;
			// Row layout is sample ID, result 1, result 2, calculated value, followup status.
			String sampleID = (String) vector.elementAt(0);
			try {
				c1 = ((Number) vector.elementAt(1)).doubleValue();
			} catch (NullPointerException npe) {
			}
			try {
				c2 = ((Number) vector.elementAt(2)).doubleValue();
			} catch (NullPointerException npe) {
			}
			try {
				c3 = ((Number) vector.elementAt(3)).doubleValue();
			} catch (NullPointerException npe) {
			}
			String followupStatus = (String) vector.elementAt(4);
			// Sample ID is right-aligned to 9 characters, the numbers to 16 with four decimals,
			// and the status to 17. The padding spaces stay inside the comma-separated fields.
			String formattedData = String.format("%9s, %16.4f, %16.4f, %16.4f, %17s", sampleID, c1, c2, c3, followupStatus);
			datalogger.receive(formattedData);
		} catch (IOException ex) {
			logger.error(ex);
		}
	}

	private void writeFileHeaders() {
		try {
			// Obtain the site information from the database. This information
			// is needed for the file headers.
			SiteInformation siteInfo = new SiteInformation();
			// The site name is read from the database each time headers are written.
			siteInfo.select();
			String header1 = siteInfo.getSiteName();
			// The run time uses Date.toString and its fixed default format, not the form's
			// formatters.
			String header2 = "Followup Test Results Report Run On " + new java.util.Date(System.currentTimeMillis());
			String header2a = "For Samples Between " + startSampleIDField.getSample().getSampleID()
					+ " and "
					+ endSampleIDField.getSample().getSampleID();

			// Build and format the test comparison string for the report
			String header3 = "For Test " + firstTestCode.getText() + " "
					+ firstSubType.getText() + " "
					+ "Against Test " + secondTestCode.getText() + " "
					+ secondSubType.getText() + " "
					+ "Using Operand '" + operatorComboBox.getSelectedItem() + "'"
					+ " And Results " + secondOperatorComboBox.getSelectedItem()
					+ " "
					+ calculatedValue.getDoubleValue();
			// Build the 'simulation only' string if we're in simulation mode
			String header4 = "";
			if (simulationOnly.isSelected()) {
				header4 = "Simulation Run Only - No Data Altered.";
			}
			// Build the column header string.
			String header5 = "Sample ID,"
					+ firstTestCode.getText() + "/" + firstSubType.getText() + ","
					+ secondTestCode.getText() + "/" + secondSubType.getText() + ","
					+ "Comp. Ratio"
					+ ","
					+ "Followup Status";
			// Write out the headers to the output file.
			datalogger.receive(centreString(header1, 80));
			// header4 is empty outside simulation mode, so centreString writes a single space on
			// that line.
			datalogger.receive(centreString(header2, 80));
			datalogger.receive(centreString(header2a, 80));
			datalogger.receive(centreString(header3, 80));
			datalogger.receive(centreString(header4, 80));
			datalogger.receive(header5);
			datalogger.receive(" ");
		} catch (IOException ex) {
			logger.error(ex);
		}
	}

	/**
	 * Centres the supplied string by adding leading spaces.
	 *
	 * @param str - string to centre
	 * @param width - width of window determines centring and padding amount
	 * @return String - padded and centred string.
	 */
	private String centreString(String str, int width) {
		// The width is measured on the trimmed text. With width 80 and a 30-character string, 25
		// spaces are added before it.
		int stringSize = str.trim().length();
		// If thestring has no size - return a space.
		if (stringSize == 0) {
			// A blank string still yields one space, so the header line is written rather than
			// skipped.
			return " ";
		}
		// Calculate the padding required.
		int padAmount = (width - stringSize) / 2;
		// If string is bigger or equal to window size - don't pad.
		if (padAmount < 0) {
			// A string at or beyond the width is returned untrimmed. At 79 or 80 characters the
			// padding is also 0, handled below.
			return str;
		}
		if (padAmount == 0) {
			return str;
		}
		// Do the padding.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < padAmount; i++) {
			sb.append(" ");
		}
		// Only the padded result is trimmed; the early returns keep the original spacing.
		sb.append(str.trim());
		return sb.toString();
	}

	public class ResultSorter implements java.util.Comparator {

		@Override
		public int compare(Object first, Object second) {
			// Both arguments must be Result objects, otherwise the cast throws ClassCastException.
			Result a = (Result) first; // cast first argument to result
			Result b = (Result) second;
			// Sample ID, test code and subtype are joined with no separator and compared as text,
			// so "S1"+"0A" and "S10"+"A" both give "S10A" and compare as equal.
			String test1 = a.getSampleID() + a.getTestCode() + a.getSubType();
			String test2 = b.getSampleID() + b.getTestCode() + b.getSubType();
			return test1.compareTo(test2);
		}
	}
}
