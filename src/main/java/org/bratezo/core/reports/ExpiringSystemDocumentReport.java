/*
 * Builds a landscape PDF that lists stored documents whose expiry falls within a window around the
 * current moment, and writes it to the background report directory. runReport resolves the
 * directory, using the user's home when none is set, and passes it to processPDFData. That method
 * names the file, attaches the page template and fetches the documents for the window given by the
 * inherited start and end points. getPdfTable supplies the heading row, and getPdfCell fills one
 * row per document. Each listed document whose expiry has already passed is marked EXPIRED and
 * saved back, so running the report changes stored data.
 */
package org.bratezo.core.reports;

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
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.SystemDocument;
import org.bratezo.core.dbms.SystemParameters;
import org.bratezo.util.DateUtilities;

/**
 * This class contains code to create a PDF-based report showing <em>secured documents</em>
 * with expired or nearly expired date-time stamps. The reporting period is taken from the 
 * start and end points, which are set before {@code runReport} is called.
 * 
 * <p><b>Note:</b><br>
 * This class does <em>not</em> create and send an email.
 * </p>
 */
public class ExpiringSystemDocumentReport extends AbstractBackgroundReport {

	/**
	 * Creates a PDF file with expiring documents in the background report directory - it 
	 * does <em>not</em> email this file.
	 */
	public void runReport() {
		// A missing directory parameter is logged but does not stop the report, which is then
		// written under the user's home directory.
		String reportDirectory = SystemParameters.getBackgroundReportDirectory();
		if (reportDirectory == null) {
			logger.error("System parameter 'BACKGROUND_REP_DIR' for background report directory not defined - defaulting to USER.HOME.");
			reportDirectory = System.getProperty("user.home");
		}
		processPDFData(reportDirectory);
	}
	
	/**
	 * Returns the full path of the written PDF, or null when writing fails; runReport discards
	 * this value.
	 */
	private String processPDFData(String directory) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		// Rotating A4 gives landscape pages, which leaves room for the six columns.
		Document document = new Document(PageSize.A4.rotate());
		PageA4Template template = new PageA4Template();
		// The name joins the directory, a fixed prefix, the upper-cased database user and the
		// current time to the second, so two runs by one user target the same file only if they
		// fall in the same second.
		String fileName = directory + System.getProperty("file.separator") + "ExpiringDocumentsReport" + "_" +
							Common.getDBMSUser().toUpperCase() + "_" +
							df.format(Common.today()) + ".pdf";
			try {
				// The writer must be bound to the document before open, and opening the stream
				// creates or truncates the file at once, so an unwritable path fails here with an
				// IOException.
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
				
				// add document metadata
				document.addTitle(template.getSiteName());
				document.addSubject("Documents with Expiring Timestamps");
				document.addKeywords("EXPIRE DOCS");
				document.addCreator("Jordan Example");
				document.addAuthor(Common.getDBMSUser());
				document.addHeader("Expires", "0");
				
				// margins for all text components
				document.setMargins(40, 40, 50, 40);
				
				// create the headers to be displayed
				String header1 = "Documents Reaching Expiry Report";
				String header2 = " Report run by " + Common.getDBMSUser() +
									" on " + timeStamp.format(Common.today());
				
				// initialise the template custom template elements - these are added to the current page
				template.setHeaders(new String[] {header1, header2});
				// The template is registered before open so that its headers are drawn on the
				// first page as well as on later ones.
				writer.setPageEvent(template);
				
				// open the document for writing
				
				document.open();
				// a period without documents still gets its page: a table of headings alone adds none
				writer.setPageEmpty(false);
				
				// Start and end points are offsets from now in opposite directions: a start point
				// of 30 and an end point of 14 select documents expiring from 30 days ago to 14
				// days ahead. Both must have been set, since intValue is called on the inherited
				// Integer.
				Timestamp startExpiry = DateUtilities.addDays(Common.current(), (getStartPointInDays().intValue() * -1)); // negative value to get days before
				Timestamp endExpiry = DateUtilities.addDays(Common.current(), getEndPointInDays().intValue());
				ArrayList<SystemDocument> collection = SystemDocument.selectExpiringDocuments(startExpiry, endExpiry);
				PdfPTable dataTable = getPdfTable();
				for (int j=0; j < collection.size(); j++) {
					SystemDocument data = collection.get(j);
					// Only the status is changed here; a document whose expiry is still ahead
					// keeps the status it was loaded with.
					if (data.getExpiryDate().before(Common.current())) data.setStatus("EXPIRED");
					dataTable.addCell(getPdfCell(data.getFileName(), Element.ALIGN_LEFT));
					dataTable.addCell(getPdfCell(data.getShortDescription(), Element.ALIGN_LEFT));
					dataTable.addCell(getPdfCell(data.getIssueDate(), Element.ALIGN_LEFT));
					dataTable.addCell(getPdfCell(data.getRenewalDate(), Element.ALIGN_LEFT));
					dataTable.addCell(getPdfCell(data.getExpiryDate(), Element.ALIGN_LEFT));
					dataTable.addCell(getPdfCell(data.getStatus(), Element.ALIGN_LEFT));
					// Saves each listed document back, so the EXPIRED status set above is stored;
					// a document not yet expired is saved with its loaded status.
					data.update();
				}
				// The table is added once, after all rows, and continues across pages as needed.
				document.add(dataTable);
			} catch (DocumentException de) {
				logger.error(de);
				return null;
			} catch (IOException ioe) {
				logger.error(ioe);
				Common.showMessage(null, "Report Failure", "An error has occurred in generating the report - system message is \n " + 
									ioe.getMessage() + "\n" +
									"If the error message indicates a disk full, re-run the report and save to a local drive.");
				return null;
			}
			// Closing finishes the PDF and releases the file, and it is reached only when no
			// exception was caught.
			document.close();
			return fileName;
	}
	
	/**
	 * Turns one value into a padded Helvetica 10 cell: null gives an empty cell, and types not
	 * listed below fall back to toString.
	 */
	private PdfPCell getPdfCell(Object datum, int alignment) throws BadElementException {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
		// Neither pattern groups digits, so 1234567 prints as 1234567; the float pattern keeps at
		// most two decimals, so 3.14159 prints as 3.14 and 2.0 prints as 2.
		DecimalFormat integerFormatter = new DecimalFormat("########");
		DecimalFormat floatFormatter = new DecimalFormat("########.##");
		String cellText = "";
		if (datum != null) {
			if (datum instanceof String) {
				 cellText = ((String) datum).trim();
			} else if (datum instanceof java.sql.Date) {
			 	cellText = df.format(datum);
			} else if (datum instanceof Timestamp) {
				 cellText = df.format(datum);
			} else if ((datum instanceof Integer) || (datum instanceof Long)) {
				cellText = integerFormatter.format(datum);
			} else if ((datum instanceof Float) || (datum instanceof Double)) {
				cellText = floatFormatter.format(datum);
			} else {
				cellText = datum.toString();
			}
		}
		PdfPCell c = new PdfPCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA,10)));
		c.setHorizontalAlignment(alignment);
		c.setVerticalAlignment(Cell.ALIGN_MIDDLE);
		// Padding is added only on the aligned side, so centred cells keep the default padding.
		if (alignment == Cell.ALIGN_RIGHT) c.setPaddingRight(7);
		if (alignment == Cell.ALIGN_LEFT) c.setPaddingLeft(7);
		return c;
	}
	
	/**
	 * Returns a full-width six-column table that already holds the bold heading row and is ready
	 * for data cells.
	 */
	private PdfPTable getPdfTable() throws DocumentException {
		String [] columnLabels = new String [] {"File Name", "Description", "Issued", "Renewed", "Expires", "Status" };
		PdfPTable dataTab = new PdfPTable(columnLabels.length);
		dataTab.setWidthPercentage(100);
		// Widths are relative and sum to 95, so the file name column takes 35/95, about 37 percent
		// of the width, and each date or status column takes about 10.5 percent.
		dataTab.setWidths(new int[] { 35, 20, 10, 10, 10, 10});
		dataTab.setHorizontalAlignment(Table.ALIGN_CENTER);
		// set up the column headings
		for (int i=0; i < columnLabels.length; i++) {
			dataTab.addCell(new PdfPCell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
		}
		// Marking the first row as a header makes the headings repeat at the top of each page the
		// table continues onto.
		dataTab.setHeaderRows(1);
		dataTab.getDefaultCell().setVerticalAlignment(Cell.ALIGN_MIDDLE);
		dataTab.setSpacingBefore(15);
		dataTab.setSpacingAfter(15);
		return dataTab;
	}
}
