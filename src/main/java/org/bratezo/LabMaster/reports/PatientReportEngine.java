/*
 * Builds a PDF results report for one patient from laboratory data. A Swing window collects a
 * patient ID, a date range and an output directory, and its Run button copies these into fields
 * and starts a worker thread. That thread runs an SQL query into the DataStore, and generateReport
 * then walks the rows, writing a header, an address block, patient details and one results table
 * per test. Rows are expected sorted by patient and then test, because a new page or table starts
 * whenever either value differs from the previous row. Tests, doctors, hospitals and clinical
 * comments are cached in lists on the instance, and each new test table resets the shared
 * resultFormatter used by the result cells that follow.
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
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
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
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbms.ClinicalComment;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.Doctor;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientClinicalNotes;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PDFReportFormatter;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.basicField;

/**
 * Extends MemoryWindow, from which it takes initialise and the isStandAlone flag that cleanup uses
 * to decide between exiting and disposing.
 */
public class PatientReportEngine extends MemoryWindow
{
	private static Logger logger = Logger.getLogger(PatientReportEngine.class.getName());

	/**
	 * Cache of Test records filled by fetchTest and matched by trimmed, case-insensitive test
	 * code; nothing here removes entries, so it grows for the life of the window.
	 */
	private ArrayList<Test> testList = new ArrayList<Test>();
	// To avoid re-querying the database for details of the clinical comments.
	private ArrayList<ClinicalComment> commentList = new ArrayList<ClinicalComment>();

	/**
	 * Hospital objects cached by getHospitalAddress and searched linearly by retrieveHospital.
	 */
	private Vector hospitalSet = new Vector();
	/**
	 * Doctor objects cached by getDoctorAddress and searched linearly by retrieveDoctor.
	 */
	private Vector doctorSet = new Vector();
	/**
	 * Set by getAddressForReport for the DOCTOR and COLLECTING HOSPITAL destinations, and holds
	 * the last sample looked up there.
	 */
	private Sample latestSample = null;

	/**
	 * Replaced by getDataTable each time a new test table is built, so every result cell is
	 * formatted with the pattern of the most recently created table.
	 */
	protected DecimalFormat resultFormatter = new DecimalFormat();
	/**
	 * Copied from the patient ID field by the Run button and quoted into the SQL in runReport.
	 */
	private String thisPatientID = "";
	/**
	 * Both dates default to the moment of construction; runReport uses them as inclusive bounds on
	 * sample.recieved.
	 */
	private Date startDate = new Date(System.currentTimeMillis() );
	private Date finishDate = new Date(System.currentTimeMillis());
	/**
	 * Rows read by generateReport by column name (source_id, test_id, clin_code, range_flag,
	 * result, collected, recieved, sample_id); runReport passes its query rows to it through
	 * addDataSet.
	 */
	protected DataStore data = new DataStore();
	/**
	 * Full path of the PDF; it must be set before generateReport, which opens a FileOutputStream
	 * on it.
	 */
	protected String outputFile = null;
	/**
	 * Address lines used only when the destination is OTHER, passed to
	 * PDFReportFormatter.getOtherAddress.
	 */
	protected String[] reportAddress = null;
	/**
	 * Prefix of the page header and footer, followed by the patient's names and the run date.
	 */
	protected String headerText = "Patient Results Report For ";
	private boolean DEBUG = true;

	JPanel buttonPanel = new JPanel();
	JButton runButton = new JButton();
	JButton cancelButton = new JButton();
	JPanel parameterPanel = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JPanel patientPanel = new JPanel();
	TimeRangePanel datePanel = new TimeRangePanel();
	FileSelectionPanel fileNamePanel = new FileSelectionPanel();
	PatientIDField patientID = new PatientIDField();
	basicField patientNames = new basicField();
	private JPanel jPanel1 = new JPanel();
	private Component component1 = Box.createHorizontalStrut(8);
	private JButton showDataButton = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JLabel statusLabel = new JLabel();

	/**
	 * Picks the address block, compared case-insensitively with DOCTOR, BIRTH HOSPITAL, COLLECTING
	 * HOSPITAL and OTHER; it is also written into the patient history note, and if it is null the
	 * report shows the "No handler" paragraph.
	 */
	protected String reportAddressDestination = null;
	/**
	 * Written into the PDF metadata as its subject.
	 */
	protected String reportType = "Patient Details Report";
	/**
	 * When non-blank, printed as a bold heading under each patient's address block.
	 */
	protected String customHeaderText = null;
	// Will appear in the patient's medical history
	protected String patientHistoryText = "Patient Report generated ";
	/**
	 * Handed to PageA4Template in generateReport to turn page numbers off.
	 */
	protected boolean suppressPageNumbering = false;
	/**
	 * Formats the run date shown in headers and footers.
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat ("dd-MMM-yyyy");
	/**
	 * Formats collected or received times in the table, for example "dd-MMM-yyyy HH:mm".
	 */
	protected SimpleDateFormat timeFormatter = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");

	/**
	 * Builds the components in jbInit; any exception is only printed, so construction still
	 * completes with whatever components were set up.
	 */
	public PatientReportEngine()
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
	 * With no arguments, Common is built from a fixed configuration file before the window is
	 * created; with an argument, Common.build(args[0]) runs only after the window is shown. If the
	 * database user is still NOBODY, a login dialog supplies the credentials, and the program
	 * exits with -1 when no connection results; otherwise the title is extended with the database,
	 * host and user.
	 */
	public static void main(String[] args)
	{
		if(args.length == 0)
		{
			org.bratezo.LabMaster.Common.build("/home/labuser/testLabdbms.conf");
		}
		PatientReportEngine cr = new PatientReportEngine();
		cr.initialise();
		cr.setVisible(true);

		if(args.length > 0)
			Common.build(args[0]);

		if(Common.getDBMSUser().equalsIgnoreCase("NOBODY"))
		{
			dbConnection userData = new dbConnection(cr.getRootPane(),false);

			Common.setDBMSUser(userData.getUserName());
			Common.setUserPassword(userData.getPassword());

			if(Common.getConnection() == null)
			{
				Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
				System.exit(-1);
			}
			else
				cr.setTitle(cr.getTitle() + " - " + Common.getCurrentDBMS() + " on " + Common.getCurrentHost()
                        + " as " + Common.getDBMSUser());

			userData = null;
		}
	}

	/**
	 * The file panel is limited to directories because setOutputFileDirectory appends a fixed file
	 * name to whatever is chosen.
	 */
	public void initialise()
	{
		super.initialise();
		// Make sure we don't select plain data files as store paths

		fileNamePanel.setSubdirectoriesOnly(true);
		// The start date defaults to the current time minus Common.getDateDifference(365), and the
		// finish date to today.
		datePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
		datePanel.setFinishDate(Common.today());
		setVisible(true);
	}           // end of user defined initialisation

	/**
	 * Replaces the DataStore that generateReport reads and that runReport adds its query rows to.
	 */
	public void setDataSet(DataStore d)
	{
		data = d;
	}

	public void setPageNumbersSuppressed(boolean suppress)
	{
		suppressPageNumbering = suppress;
	}

	public void setOverrideAddress(String[] address)
	{
		reportAddress = address;
	}

	public void setReportAddressDestination(String add)
	{
		reportAddressDestination = add;
	}

	public void setOutputFile(String fileName)
	{
		outputFile = fileName;
	}

	public void setHeaderText(String text)
	{
		headerText = text;
	}

	/**
	 * Joins the directory, the platform separator and a fixed name; for example "reports" becomes
	 * "reports/PatientDetailsReport.pdf" where the separator is "/". Each run into the same
	 * directory therefore writes over the previous file.
	 */
	public void setOutputFileDirectory(String directory)
	{
		outputFile = directory + System.getProperty("file.separator") + "PatientDetailsReport.pdf";
	}

	/**
	 * Same effect as setDataSet: it swaps the DataStore that the report is built from.
	 */
	public void setReportData(DataStore d)
	{
		data = d;
	}

	/**
	 * Expects data to hold at least one row, since row 0 is read before the loop starts. The first
	 * row writes the header, address, optional custom heading and patient details. A change of
	 * patient finishes the previous patient (history note plus its last table) and starts a new
	 * page. A change of test adds the finished table and starts another, and every row adds four
	 * cells to the current table.
	 */
	public void generateReport()
	{
		Document document = new Document( PageSize.A4);
		// The template draws the footer text on each page through page events; its site header is
		// turned off here.
		PageA4Template template = new PageA4Template();
		template.setSiteHeaderVisible(false);
		template.setPageNumbersSuppressed(suppressPageNumbering);

		try
		{
			logger.debug("Patient Details report file to " + outputFile);
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
			document.addTitle(template.getSiteName());
			document.addSubject(reportType);
			document.addKeywords("PATIENT DETAILS");
			document.addCreator("Sam Example");
			document.addAuthor(Common.getDBMSUser());
			document.addHeader("Expires", "0");

			// Margins in points, in the order left, right, top, bottom.
			document.setMargins(40f, 40f, 140f, 40f);

			// The first patient is looked up before the document is opened, so that the first
			// footer can carry that patient's name.
			Patient patient = Patient.selectByID(data.getValueAt(0, "source_id").toString());
			// An unknown first patient ends the method before document.open, so no page content is
			// written.
			if (patient == null) {
				patient = null;
				logger.error("Cannot find patient with ID " + data.getValueAt(0, "source_id") + " in the database!!");
				return;
			}

			// The trailing space keeps the given and family names apart; when the given names are
			// null, only the family name appears.
			String givenNames = "";
			if (patient.getGivenNames() != null) {
				givenNames = patient.getGivenNames() + " ";
			}

			// For given names G and family name F with the default prefix, this gives "Patient
			// Results Report For G F Run on " followed by today's date in dd-MMM-yyyy form.
			String header0 = headerText + givenNames + patient.getFamilyName() + " Run on " + dateFormatter.format(Common.today());
			template.setFooters(new String[]{header0});
			// Registered before open so that the first page already gets the footer.
			writer.setPageEvent(template);
			document.open();

			// These start empty and are only compared from the second row on, because the first
			// row sets them at the end of the loop body.
			String lastPatient  = "";
			String lastTest = "";
			boolean firstRow = true;
			// Creates the table for row 0's test ahead of the loop, which also sets
			// resultFormatter for that test's results.
			PdfPTable testData = getDataTable(data.getValueAt(0, "test_id").toString());

			for (int i = 0; i < data.getRowCount(); i++) {
				String currentPatient = data.getValueAt(i, "source_id").toString();
				String currentTest = data.getValueAt(i, "test_id").toString();

				// Runs once, for row 0, writing the page-top blocks for the first patient.
				if (firstRow) {
					// Only fires on the first row..
					document.add(PDFReportFormatter.getHeaderDetails(header0, document));

					document.add(getAddressForReport(patient));

					if (getCustomHeader() != null) {
						document.add(getCustomHeader());
					}
					document.add(PDFReportFormatter.getPatientDetails(patient, document));

					firstRow = false;
				} else {

					// Compared case-insensitively; at this point testData still holds the previous
					// patient's last test rows.
					if (!lastPatient.equalsIgnoreCase(currentPatient)) {
						// The history note is written for the previous patient before the patient
						// variable is reassigned below.
						updatePatientHistory(patient);
						// last result for old patient
						document.add(testData);
						// new table for new patient
						testData = getDataTable(currentTest);
						// Setting lastTest here stops the test-change check below from adding the
						// empty table that was just created.
						lastTest = currentTest;

						// A patient ID that cannot be found stops the report at this row, and the
						// remaining rows are not added.
						patient = Patient.selectByID(currentPatient);

						if (patient == null) {
							logger.error("Cannot find patient with ID " + data.getValueAt(i, "source_id") + " in the database!!");
							return;
						}

						givenNames = "";
						if (patient.getGivenNames() != null) {
								givenNames = patient.getGivenNames() + " ";
						}

						header0 = headerText + givenNames + patient.getFamilyName() + " Run on " + dateFormatter.format(Common.today());

						// newPage ends the previous page before the footer text is replaced, so
						// the old patient's name stays on the pages already finished.
						document.newPage();
 						template.setFooters(new String[]{header0});
						writer.setPageEvent(template);

						document.add(PDFReportFormatter.getHeaderDetails(header0, document));
						document.add(getAddressForReport(patient));

						if (getCustomHeader() != null) {
							document.add(getCustomHeader());
						}

						document.add(PDFReportFormatter.getPatientDetails(patient, document));
					}

					// A new test for the same patient adds the finished table and starts a new
					// one, which also switches resultFormatter to the new test's format.
					if (!lastTest.equalsIgnoreCase(currentTest)) {
						document.add(testData);
						// new table for new test
						testData = getDataTable(currentTest);
					}
				}

				// A null code leaves the comment empty; a code without a matching header is shown
				// as "Undefined clinical code" followed by the trimmed code.
				String commentText = "";
				String commentCode = (String) data.getValueAt(i, "clin_code");
				if (commentCode != null) {
					ClinicalCommentHeader ch = ClinicalCommentHeader.selectByCommentCode(commentCode.trim());
					if (ch != null) {
						commentText = ch.getCommentText();
					} else {
						commentText = "Undefined clinical code " + commentCode.trim();
					}
				}

				// The trimmed range flag is placed in front of the formatted value; for example,
				// flag "H" and result 7.25 with pattern "####0.##" give "H7.25".
				String resultString = (String) data.getValueAt(i, "range_flag");
				if (resultString == null) {
					resultString = "";
				} else {
					resultString = resultString.trim();
				}

				Double resultValue = null;
				Object val = data.getValueAt(i, "result");
				if (val != null) {
					// Any Number subtype from the query is accepted; a null result leaves only the
					// flag in the cell.
					resultValue = ((Number) val).doubleValue();
					resultString = resultString + resultFormatter.format(resultValue);
				}

				// When the collected time is null, the received time is shown with a trailing "*"
				// to mark the substitute.
				Timestamp collected = (Timestamp) data.getValueAt(i, "collected");
				// The column name is spelled "recieved", matching the SQL column it is read from.
				Timestamp received = (Timestamp) data.getValueAt(i, "recieved");
				// Four cells per row, in the same order as the column labels built in
				// getDataTable.
				testData.addCell(getPdfCell(i, "sample_id", Element.ALIGN_CENTER));
				if (collected != null) {
					testData.addCell(getPdfCell(timeFormatter.format(collected), Element.ALIGN_CENTER));
				} else {
					testData.addCell(getPdfCell(timeFormatter.format(received) + "*", Element.ALIGN_CENTER));
				}

				testData.addCell(getPdfCell(resultString, Element.ALIGN_RIGHT));
				testData.addCell(getPdfCell(commentText, Element.ALIGN_LEFT));

				// Stored for the next row's patient and test comparisons.
				lastPatient = currentPatient;
				lastTest = currentTest;
			}

			// After the loop, the last patient's history note and final table still have to be
			// written, since only changes inside the loop flush them.
			updatePatientHistory(patient);
			// last test table..
			document.add(testData);
		} catch (DocumentException de) {
			logger.error(de);

		} catch(IOException ioe)
		{
			logger.error(ioe);
			Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " +
				ioe.getMessage() + "\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
			return;
		}

		// Closing the document finishes the PDF and writes it to outputFile.
		document.close();
	}


	public void setCustomHeaderText(String text)
	{
		customHeaderText = text;
	}

	public void setPatientHistoryText(String text)
	{
		patientHistoryText = text;
	}


	public void setReportType(String text)
	{
		reportType = text;
	}

	/**
	 * Returns a paragraph in every case, using a text message instead of an address when a lookup
	 * fails or the destination is not recognised.
	 */
	protected Paragraph getAddressForReport(Patient patient)
	{
		if(patient == null)
			return new Paragraph("Null patient passed to report - can't get doctor address.");

		// For DOCTOR, the collector ID of the patient's latest sample is used as the doctor ID.
		if("DOCTOR".equalsIgnoreCase(reportAddressDestination))
		{
			latestSample = Sample.getLatestSampleForPatient(patient.getPatientID());
			if (latestSample != null)
				return getDoctorAddress(latestSample.getCollectorID());
			else
				return new Paragraph("No sample found for patient " + patient.getPatientID() + " - can't get doctor address.");
		}
		else
		if("BIRTH HOSPITAL".equalsIgnoreCase(reportAddressDestination))
			return getHospitalAddress(patient.getBirthplace());
		else
		if("COLLECTING HOSPITAL".equalsIgnoreCase(reportAddressDestination))
		{
			// For COLLECTING HOSPITAL, the location ID of the latest sample is used as the
			// hospital ID.
			latestSample = Sample.getLatestSampleForPatient(patient.getPatientID());
			if (latestSample != null)
				return getHospitalAddress(latestSample.getLocationID());
			else
				return new Paragraph("No sample found for patient " + patient.getPatientID() + " - can't get hospital address.");
		}
		else
		if("OTHER".equalsIgnoreCase(reportAddressDestination))
			return PDFReportFormatter.getOtherAddress(reportAddress);

		// Reached for any other destination value, including null.
		return new Paragraph("No handler for report destination " + reportAddressDestination);
	}

	/**
	 * Returns null for null or blank text, which generateReport checks before adding anything;
	 * otherwise returns a bold 14-point Helvetica paragraph followed by an empty one that leaves a
	 * blank line.
	 */
	public Element getCustomHeader()
	{
		if((customHeaderText == null) || (customHeaderText.trim().isEmpty()))
			return null;

		Paragraph p1 = new Paragraph();
		p1.setAlignment(Element.ALIGN_MIDDLE);
		p1.add(new Paragraph(customHeaderText, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
		p1.add(new Paragraph(""));	// for a blank line...

		return p1;
	}

	/**
	 * "UNKNOWN" is compared before trimming, so a value padded with spaces goes on to the cache
	 * and database lookup.
	 */
	private Paragraph getHospitalAddress(String hospitalID)
	{
		if(hospitalID.equalsIgnoreCase("UNKNOWN"))
			return new Paragraph("UNKNOWN hospital code - no address available!");

		hospitalID = hospitalID.trim();
		// The cache is checked first; on a miss the database is queried and only a successful
		// select is cached, so a hospital that is not found is queried again on every later call.
		Hospital currentHospital = retrieveHospital(hospitalID);
		if(currentHospital == null)
		{
			currentHospital = new Hospital();
			boolean OK = currentHospital.select(hospitalID);
			if(!OK)
				return new Paragraph("No hospital address details available at present.....");

			saveHospital(currentHospital);
		}

		return PDFReportFormatter.getHospitalAddress(currentHospital);
	}

	/** retrieveHospital - used to retrieve the cached address details for a hospital for speed
	*
	*/
	private Hospital retrieveHospital(String hospitalID)
	{
		hospitalID = hospitalID.trim();
		for(int i = 0; i < hospitalSet.size(); i++)
		{
			Hospital t = (Hospital) hospitalSet.elementAt(i);
			if(t.getHospitalID().equalsIgnoreCase(hospitalID))
				return t;
		}

		return null;
	}

	/** saveHospital - used to cache the address details for a hospital for speed
	*
	*/
	private void saveHospital(Hospital t)
	{
		hospitalSet.addElement(t);
	}

	/**
	 * Follows the same pattern as getHospitalAddress: an UNKNOWN check, then the cache, then a
	 * database select that is cached only when it succeeds.
	 */
	private Paragraph getDoctorAddress(String doctorID)
	{
		if(doctorID.equalsIgnoreCase("UNKNOWN"))
			return new Paragraph("UNKNOWN doctor code - no address available!");

		doctorID = doctorID.trim();
		Doctor currentDoctor = retrieveDoctor(doctorID);
		if(currentDoctor == null)
		{
			currentDoctor = new Doctor();
			boolean OK = currentDoctor.select(doctorID);
			if(!OK)
				return new Paragraph("No doctor address details available at present.....");
			saveDoctor(currentDoctor);
		}

		return PDFReportFormatter.getDoctorAddress(currentDoctor);
	}

	/** saveDoctor - used to cache the address details for a doctor for speed
	*
	*/
	private void saveDoctor(Doctor d)
	{
		doctorSet.addElement(d);
	}

	/** retrieveDoctor - used to retrieve the address details for a doctor for speed
	*
	*/
	private Doctor retrieveDoctor(String doctorID)
	{
		// A linear, case-insensitive scan over the trimmed ID; it returns null when nothing
		// matches.
		doctorID = doctorID.trim();
		for(int i = 0; i < doctorSet.size(); i++)
		{
			Doctor d = (Doctor) doctorSet.elementAt(i);
			if(d.getDoctorID().equalsIgnoreCase(doctorID))
				return d;
		}

		return null;
	}

	/**
	 * Scans every column; if several names match case-insensitively, the last one wins, and a
	 * missing column or a null value gives an empty cell.
	 */
	private Cell getCell(int row, String columnName, int alignment) throws BadElementException
	{
		String cellText = "";
		for(int i = 0; i < data.getColumnCount(); i++)
		{
			if(data.getColumnName(i).equalsIgnoreCase(columnName))
			{
				Object o = data.getValueAt(row, i);
				if(o == null)
					cellText = "";
				else
					cellText = o.toString().trim();
			}
		}

		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	/**
	 * Same column lookup as getCell, and it also centres the text vertically and adds 7 points of
	 * padding on the side the text is aligned to.
	 */
	protected PdfPCell getPdfCell(int row, String columnName, int alignment) throws BadElementException
	{
		String cellText = "";
		for(int i = 0; i < data.getColumnCount(); i++)
		{
			if(data.getColumnName(i).equalsIgnoreCase(columnName))
			{
				Object o = data.getValueAt(row, i);
				if(o == null)
					cellText = "";
				else
					cellText = o.toString().trim();
			}
		}

		PdfPCell c = new PdfPCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		c.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if(alignment == Element.ALIGN_RIGHT)
			c.setPaddingRight(7);
		if(alignment == Element.ALIGN_LEFT)
			c.setPaddingLeft(7);
		return c;
	}

	private Cell getCell(String cellText, int alignment) throws BadElementException
	{
		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

	/**
	 * Builds a 10-point Helvetica cell from ready text, padding the aligned side by 7 points for
	 * left or right alignment.
	 */
	protected PdfPCell getPdfCell(String cellText, int alignment) throws BadElementException
	{
		PdfPCell c = new PdfPCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		c.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if(alignment == Element.ALIGN_RIGHT)
			c.setPaddingRight(7);
		if(alignment == Element.ALIGN_LEFT)
			c.setPaddingLeft(7);
		return c;
	}
	/**
	 * Like the text version, except that it uses the caller's font.
	 */
	protected PdfPCell getPdfCell(String cellText, int alignment, Font f) throws BadElementException
	{
		PdfPCell c = new PdfPCell(new Phrase(cellText, f ));
		c.setHorizontalAlignment(alignment);
		c.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if(alignment == Element.ALIGN_RIGHT)
			c.setPaddingRight(7);
		if(alignment == Element.ALIGN_LEFT)
			c.setPaddingLeft(7);
		return c;
	}

	/**
	 * Like the text version, but the cell spans colSpan columns.
	 */
	protected PdfPCell getPdfCell(String cellText, int alignment, int colSpan) throws BadElementException
	{
		PdfPCell c = new PdfPCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		c.setVerticalAlignment(Element.ALIGN_MIDDLE );
		c.setColspan(colSpan);

		if(alignment == Element.ALIGN_RIGHT)
			c.setPaddingRight(7);
		if(alignment == Element.ALIGN_LEFT)
			c.setPaddingLeft(7);

		return c;
	}

	/**
	 * Joins two columns with a space; for example "A" and "B" give "A B", and a null second value
	 * leaves the first unchanged.
	 */
	private Cell getCell(int row, String columnName1, String columnName2, int alignment) throws BadElementException
	{
		String cellText = "";
		for(int i = 0; i < data.getColumnCount(); i++)
		{
			if(data.getColumnName(i).equalsIgnoreCase(columnName1))
			{
				Object o = data.getValueAt(row, i);
				if(o == null)
					cellText = "";
				else
					cellText = o.toString().trim();
			}
		}

		for(int i = 0; i < data.getColumnCount(); i++)
		{
			if(data.getColumnName(i).equalsIgnoreCase(columnName2))
			{
				Object o = data.getValueAt(row, i);
				if(o == null)
					cellText = cellText + "";
				else
					cellText = cellText + " " + o.toString().trim();
			}
		}
		Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL)));
		c.setHorizontalAlignment(alignment);
		return c;
	}

/** Built to try and reduce the number of db ops
*/
	private ClinicalComment fetchComment(String commentCode)
	{
		Iterator i = commentList.iterator();
		while(i.hasNext())
		{
			ClinicalComment current = (ClinicalComment) i.next();
			if(current.getClinicalCommentCode().trim().equalsIgnoreCase(commentCode.trim()))
				return current;
		}

		ClinicalComment comment = ClinicalComment.selectByCommentCode(commentCode); 
		if (comment != null)
		{
			commentList.add(comment);
			return comment;
		}
		else
			return null;
	}

/** Built to try and reduce the number of db ops
*/
	private Test fetchTest (String testID)
	{
		Iterator i = testList.iterator();
		while(i.hasNext())
		{
			Test currentTest = (Test) i.next();
			if(currentTest.getTestCode().trim().equalsIgnoreCase(testID.trim()))
				return currentTest;
		}

		// Not found in cache - query the database
		Test test = new Test();
		boolean OK = test.select(testID, "0");
		if(OK)
		{
			testList.add(test);
			return test;
		}
		else
			return null;
	}

	/**
	 * Builds the same four-column layout as getDataTable with the Table API, using widths 12, 15,
	 * 12 and 60. It sets resultFormatter in the same way.
	 */
	private Table getSampleTable(String testID) throws BadElementException, DocumentException
	{
		String testDescription = "Unknown Test";
		String refRange = "Unknown Reference Range";
		Test test = fetchTest(testID);
		if(test != null)
		{
			testDescription = test.getDescription();
			refRange = test.getReferenceRange();

			if(test.getResultFormat() != null)
			{
				// Result format 0 gives whole numbers, 1 to 3 give up to that many decimals with
				// at least one integer digit, and anything else gives one decimal; for example,
				// 12.345 becomes "12" with 0 and "12.345" with 3.
				if(test.getResultFormat().intValue() == 0)
					resultFormatter = new DecimalFormat("########");
				else if(test.getResultFormat().intValue() == 1)
					resultFormatter = new DecimalFormat("#####0.#");
				else if(test.getResultFormat().intValue() == 2)
					resultFormatter = new DecimalFormat("####0.##");
				else if(test.getResultFormat().intValue() == 3)
					resultFormatter = new DecimalFormat("###0.###");
				else
					resultFormatter = new DecimalFormat("#####0.#");

			}
		}

		String[] columnLabels = {"Sample ID","Collected","Result","Comments"};
		Table dataTab = new Table(columnLabels.length);
		dataTab.setAutoFillEmptyCells(true);
		dataTab.setWidth(100);
		dataTab.setPadding(3);
		dataTab.setSpacing(0);
		dataTab.setWidths(new int[]{12, 15, 12, 60});

		Cell c1 = new Cell(new Phrase(testDescription, FontFactory.getFont(FontFactory.HELVETICA,10,Font.BOLD)));
		c1.setLeading(10);
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c1.setColspan(columnLabels.length);
		c1.setBorder(Rectangle.NO_BORDER);
		dataTab.addCell(c1);

		Cell c2 = new Cell(new Phrase("Ref Range: " + refRange, FontFactory.getFont(FontFactory.HELVETICA,10,Font.BOLD)));
		c1.setLeading(10);
		c2.setHorizontalAlignment(Element.ALIGN_CENTER);
		c2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c2.setColspan(columnLabels.length);
		c2.setBorder(Rectangle.NO_BORDER);
		dataTab.addCell(c2);

		dataTab.setAlignment(Element.ALIGN_CENTER);
		for(int i = 0; i < columnLabels.length; i++)
			dataTab.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA,10,Font.BOLD))));

		dataTab.endHeaders();

		dataTab.setAlignment(Element.ALIGN_LEFT);
		dataTab.setCellsFitPage(true);
		dataTab.setTableFitsPage(true);
		return dataTab;
	}

	/**
	 * Rows are added in this order: test description, reference range, then column labels. An
	 * unknown test keeps the "Unknown Test" placeholders and leaves resultFormatter unchanged.
	 */
	protected PdfPTable getDataTable(String testID) throws BadElementException, DocumentException
	{
		String testDescription = "Unknown Test";
		String refRange = "Unknown Reference Range";
		Test test = fetchTest(testID);
		if(test != null)
		{
			testDescription = test.getDescription();
			refRange = test.getReferenceRange();

			if(test.getResultFormat() != null)
			{
				// Result format 0 gives whole numbers, 1 to 3 give up to that many decimals with
				// at least one integer digit, and any other value gives one decimal.
				if(test.getResultFormat().intValue() == 0)
					resultFormatter = new DecimalFormat("########");
				else if(test.getResultFormat().intValue() == 1)
					resultFormatter = new DecimalFormat("#####0.#");
				else if(test.getResultFormat().intValue() == 2)
					resultFormatter = new DecimalFormat("####0.##");
				else if(test.getResultFormat().intValue() == 3)
					resultFormatter = new DecimalFormat("###0.###");
				else
					resultFormatter = new DecimalFormat("#####0.#");

			}
		}

		String[] columnLabels = {"Sample ID","Collected","Result","Comments"};
		PdfPTable dataTab = new PdfPTable(columnLabels.length);
		dataTab.setWidthPercentage(100);
		// Relative column widths of 15:20:10:55 across the full page width.
		dataTab.setWidths(new int[]{15, 20, 10, 55});

		PdfPCell c1 = new PdfPCell(new Phrase(testDescription, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c1.setColspan(columnLabels.length);
		c1.setBorder(Rectangle.NO_BORDER);
		dataTab.addCell(c1);

		PdfPCell c2 = new PdfPCell(new Phrase("Ref Range: " + refRange, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
		c2.setHorizontalAlignment(Element.ALIGN_CENTER);
		c2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		c2.setColspan(columnLabels.length);
		c2.setBorder(Rectangle.NO_BORDER);
		dataTab.addCell(c2);

		dataTab.setHorizontalAlignment(Element.ALIGN_CENTER);
		for (int i = 0; i < columnLabels.length; i++) {
			dataTab.addCell(new PdfPCell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
		}

		// All three rows built above are treated as headers and repeated on every page the table
		// runs onto.
		dataTab.setHeaderRows(3);
		dataTab.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
		dataTab.setSpacingBefore(15);
		dataTab.setSpacingAfter(15);
		return dataTab;
	}

	/**
	 * Lays out three stacked parameter rows (patient, dates, directory) above a button bar with a
	 * status label on its left.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout( new BorderLayout() );
		this.component1 = Box.createHorizontalStrut(8);
		this.setSize( 545, 190 );
		this.setTitle( "Patient Report Parameters" );
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.setLayout( borderLayout1 );
		runButton.setText( "Run" );
		runButton.addActionListener( new java.awt.event.ActionListener()
							{
								public void actionPerformed(ActionEvent actionEvent)
								{
									runButton_actionPerformed( actionEvent );
								}
							} );
		cancelButton.setText( "Cancel" );
		cancelButton.addActionListener( new java.awt.event.ActionListener()
							{
								public void actionPerformed(ActionEvent actionEvent)
								{
									cancelButton_actionPerformed( actionEvent );
								}
							} );
		parameterPanel.setBorder(BorderFactory.createEtchedBorder());
		parameterPanel.setLayout( gridLayout1 );
		this.addWindowListener( new WindowAdapter()
							{
								public void windowClosing(WindowEvent windowEvent)
								{
									this_windowClosing( windowEvent );
								}
							} );
		gridLayout1.setColumns( 1 );
		gridLayout1.setRows( 3 );
		patientPanel.setBorder(BorderFactory.createEtchedBorder());
		patientID.setOrientation( SwingConstants.HORIZONTAL );

		patientID.setText("");
		// The ID must already exist and cannot be left empty; the names field beside it is filled
		// as the ID's description.
		patientID.setCodeMustExist(true);
		patientID.setMandatoryDataEntry(true);
		patientID.setDescriptionField(patientNames);
		patientID.setVerifier();

		patientNames.setColumns( 25 );
		patientNames.setText("");
		patientNames.setEditable(false);
		patientNames.setEnabled(false);
		// Show stays disabled until runReport gets at least one row.
		showDataButton.setEnabled( false );
		showDataButton.setText( "Show" );
		showDataButton.addActionListener( new java.awt.event.ActionListener()
							{
								public void actionPerformed(ActionEvent actionEvent)
								{
									showDataButton_actionPerformed( actionEvent );
								}
							} );
		statusLabel.setBackground( Color.green );
		statusLabel.setForeground( Color.white );
		statusLabel.setOpaque( true );
		statusLabel.setText( " Ready " );
		this.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
		jPanel1.add( runButton );
		jPanel1.add( cancelButton );
		jPanel1.add( component1 );
		jPanel1.add( showDataButton );
		this.getContentPane().add( parameterPanel, BorderLayout.CENTER );
		parameterPanel.add( patientPanel );
		patientPanel.add( patientID );
		patientPanel.add( patientNames );
		parameterPanel.add( datePanel );
		parameterPanel.add( fileNamePanel );
		buttonPanel.add( jPanel1, BorderLayout.CENTER );
		buttonPanel.add( statusLabel, BorderLayout.WEST );
	}

	/**
	 * Standalone, this closes the database connection and exits the JVM; otherwise it only hides
	 * and disposes this window.
	 */
	public void cleanup()
	{
		if(isStandAlone)
		{
			Common.closeConnection();
			System.exit(0);
		}
		else
		{
			setVisible(false);
			dispose();
		}
	}

	public void setPatientID(String id)
	{
		 thisPatientID = id;
	}

	public void setStartDate(Date d)
	{
		startDate = d;
	}

	public void setFinishDate(Date d)
	{
		finishDate = d;
	}

	/** runButton - do it as a separate thread so as not to hog the swing
	 thread, and to allow repaints (changes) to the label
	*/
	public void runButton_actionPerformed(ActionEvent actionEvent)
	{
		setPatientID(patientID.getText());
		setStartDate(datePanel.getStartDate());
		setFinishDate(datePanel.getFinishDate());
		setOutputFileDirectory(fileNamePanel.getSelectedDirectory());

		statusLabel.setBackground( Color.red );
		statusLabel.setText( " Busy... " );
		// Cancel is relabelled Close after a run, and it still calls cleanup.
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

	/** runReport - queries the required data, and passes this off to the processData
	method

	*/
	public void runReport()
	{
		String sortOrder = " order by result.source_id, result.test_id, result.sample_id";
		// This second assignment is the one used, so rows come sorted by patient, then test, then
		// received time, which is the order generateReport's grouping needs.
		sortOrder = " order by result.source_id, result.test_id, sample.recieved";

		// Only tests listed in test_set under group code '1' are included.
		String group_set = "1";
		// escape quotes in the user-entered patient ID before building the SQL
		String safePatientID = (thisPatientID == null) ? null : thisPatientID.replace("'", "''");
		// all tests that are flagged as 'Y' for reportable, or 'A' for
		// results only reportable if abnormal.

		String sql = "select result.source_id,\n" +
			" result.test_id,\n" +
			" result.sub_type,\n" +
			" result.sample_id,\n" +
			" result.range_flag,\n" +
			" result.result,\n" +
			" result.clin_code,\n" +
			" sample.collected,\n" +
			" sample.recieved,\n" +
			" clincomm.r_text\n" +
			" from sample,test, result left join clincomm on clincomm.clin_code = result.clin_code and clincomm.line_num = 1\n" +
			" where result.source_id  = '" + safePatientID + "'\n" +
			" and sample.recieved >= " + Common.getSQLDate(startDate) +
			" and sample.recieved <= " + Common.getSQLDate(finishDate) + "\n" +
			" and sample.sample_id = result.sample_id\n"+
			" and result.test_id in\n" +
			" (\n" +
			" select test_id from test_set where group_code = " + "'" + group_set + "'\n" +
			" )\n" +
			" and test.test_id = result.test_id\n" +
			" and test.sub_type = result.sub_type\n" +
			" and\n" +
			" (\n" +
			" test.rep_test = 'Y'" +
			" OR" +
			" (test.rep_test = 'A' and result.result NOT BETWEEN test.min_norm and test.max_norm)\n" +
			" )\n" +
			sortOrder;

		logger.debug(sql);
		SQLWrapper query = new SQLWrapper(Common.getConnection());
		query.executeQuery(sql);
		// Column classes and labels are copied from the same query, so the DataStore's metadata
		// matches these rows.
		data.addDataSet(query.getData());

		data.setColumnClass(query.getColumnClasses());
		data.setColumnLabels(query.getColumnLabels());

		// A report is produced and Show is enabled only when rows came back.
		if(data.getRowCount() > 0)
		{
			processData();
			showDataButton.setEnabled( true );
		}
		else
			Common.showMessage("Your query did not return any results.");
	}

		/** Processes the data retrieved from the DB - currently this just generates the report.
		*/
	private void processData()
	{
		generateReport();
	}


	public void cancelButton_actionPerformed(ActionEvent actionEvent)
	{
		cleanup();
	}

	public void this_windowClosing(WindowEvent windowEvent)
	{
		cleanup();
	}

	/**
	 * Opens a table viewer on the current DataStore, offset 50 pixels right of and below this
	 * window.
	 */
	public void showDataButton_actionPerformed(ActionEvent actionEvent)
	{
		GenericTableViewer tv = new GenericTableViewer();
		tv.setRunStatus(false);
		tv.initialise();
		tv.setData(data);
		tv.setLocation(getX() + 50, getY() + 50);
		tv.setVisible(true);
	}

	/** updatePatientHistory - adds a comment to the patient's history to highlight the fact that the latest results
		were sent out to the doctor (or hospital)
	**/
	protected void updatePatientHistory(Patient p)
	{
		String sampleID = "NOT FOUND";
		Sample s = Sample.getLatestSampleForPatient(p.getPatientID());
		if(s != null)
			sampleID = s.getSampleID();

		String text = patientHistoryText + " (sent to " + reportAddressDestination + ")" +
			" - most recent sample is " + sampleID;

		PatientClinicalNotes ph = new PatientClinicalNotes();
		ph.setPatientID(p.getPatientID());
		ph.setObservationDate(Common.today());
		ph.setCommentText(text);
		ph.insert();

		Sample.updateReportedDateForPatient(p);
	}

}             // end of PatientReportEngine class
