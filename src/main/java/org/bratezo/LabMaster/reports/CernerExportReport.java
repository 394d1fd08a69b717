/*
 * Exports lab results as HL7 2.2 ORU^R01 messages to a text file. runReport first runs one SQL
 * query for the patients who have an MRN and results in the chosen date range, test, sub-type and
 * clinical code, and loads them into the inherited data table. processData then goes through those
 * patients, fetches each one's matching results in work-date order along with each result's
 * sample, and writes one five-segment message per result. checkFields refuses to run without a
 * sub-type, which both the query and the file name use.
 */
package org.bratezo.LabMaster.reports;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;

public class CernerExportReport extends FooBar  {

	private static Logger logger = Logger.getLogger(CernerExportReport.class.getName());
	/**
	 * One yyyyMMdd formatter serves the file name, message tags, the birth date and every segment
	 * timestamp.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Only the starting value; processData replaces it with the full output path before opening
	 * the file.
	 */
	private String dataFileName = "CernerExport";
	
	/**
	 * With no arguments, test logging and database settings are loaded from fixed paths; otherwise
	 * nothing is configured here before the screen is built.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			PropertyConfigurator.configure("/home/labuser/log4j.properties");
			Common.build("/home/labuser/testLabdbms.conf");
		}
		CernerExportReport form = new CernerExportReport();
		form.initialise();
	}
	
	/**
	 * The panel and test-option settings are made before super.initialise() so they are already in
	 * place when the superclass builds the screen.
	 */
	@Override
	public void initialise() {
		
		setTitle("C.X.4. - Cerner Export Report Screen");

		// the clinical code is not selectable
		clinCodeSelectionPanel1.setEnabled(false);
		
		// no *ALL* test option
		super.setAllTestSelection(false);
		
		super.initialise();

	}
	
	/**
	 * Make sure a number of preconditions are  met - in particular the subtype has to be specified
	 *
	 */
	@Override
	protected boolean checkFields() 
	{
		if (!super.checkFields())
			return false;
		
		// A null or empty sub-type is rejected because the query, the result filter and the output
		// file name all put it in unchecked.
		if ((testSelectionPanel.getSelectedSubType()==null)||(testSelectionPanel.getSelectedSubType().isEmpty()))
		{
			Common.showMessage(this,"No Sub Type","You must select a test sub-type.");
			return false;	
		}
		
		return true;
	}

	/**
	 * Actually run the report - fire off a SQL query and process the results.
	 *
	 */
	@Override
	protected   void runReport()
	{	
		SQLWrapper query = new SQLWrapper(Common.getConnection());



		String clinicalCodeFilter = "";
		// The filter is added only when the code is not *ALL*; the value is trimmed and passed
		// through quoteString before it goes into the SQL.
		if (!clinCodeSelectionPanel1.getClinicalCommentCode().trim().equalsIgnoreCase("*ALL*"))
			clinicalCodeFilter = " and result.clin_code = " 
				+ StringUtilities.quoteString(clinCodeSelectionPanel1.getClinicalCommentCode().trim()) +  "\n";
		
		String timeRestrictionFilter =    
			" result.work_date BETWEEN " 
			+ Common.getSQLDate(timeRangePanel.getStartDate()) 
			+ " AND " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n";
		
		// When start and finish are the same day, an equality test replaces BETWEEN; both give the
		// same rows for that day.
		if (timeRangePanel.getStartDate().equals(timeRangePanel.getFinishDate()))
			timeRestrictionFilter = " result.work_date = " + Common.getSQLDate(timeRangePanel.getStartDate()) + "\n";	 

		String testRestrictionFilter =  " and result.test_id = "
			+ StringUtilities.quoteString(testSelectionPanel.getSelectedTestID().trim()) 
			+ " and result.sub_type = " 
			+ StringUtilities.quoteString(testSelectionPanel.getSelectedSubType().trim()) + "\n";
		// A test of *ALL* drops the test and the sub-type conditions together, so only the date
		// and clinical-code conditions remain.
		if (testSelectionPanel.getSelectedTestID().trim().equalsIgnoreCase("*ALL*"))
			testRestrictionFilter = "";

		// The inner select finds distinct patients with at least one matching result; patients
		// with a null MRN are dropped because the MRN keys each message.
		String sql = 	"select source.patient_id, patient_details.MRN, source.giv_name,\n" +
				" source.fam_name, source.mother_giv_name, source.mult_code,\n" +
				" source.d_o_b, source.sex, source.birthplace\n" + 
				" from source,patient_details\n" + 
				" where source.patient_id = patient_details.patient_id\n" + 
				"  and patient_details.MRN is not NULL\n" + 
				"and source.patient_id in\n" + 
				" (  select distinct result.source_id from result\n" + 
				" where " + timeRestrictionFilter + testRestrictionFilter + clinicalCodeFilter + ")\n" +
				" order by source.patient_id";

		System.out.println(sql);
		
		query.executeQuery(sql);
		data.addDataSet(query.getData());
		data.setColumnClass(query.getColumnClasses());
		data.setColumnLabels(query.getColumnLabels());
		// processData runs only when the query returned rows, so an empty result creates no output
		// file.
		if(data.getRowCount() > 0) {
			processData();
			showDataButton.setEnabled(true);
			Common.showMessage(this,"Cerner Extract Complete","Data extract is now complete.");
		}
		else
			Common.showMessage(this,"No Data","Query returned no data for specified parameters.");

	}
	
	/*
	 * This is where the work is actually done.
	 */
	private void processData()
	{
		
		// The name joins directory, test id, sub-type, database user and today's date, so two runs
		// on the same day with the same choices overwrite each other.
		dataFileName= fileSelectionPanel.getSelectedDirectory() + 
			System.getProperty("file.separator") + "CernerExport" +
			"_" + testSelectionPanel.getSelectedTestID().trim() +
			"-" + testSelectionPanel.getSelectedSubType().trim() 
			+ "_" +   Common.getDBMSUser() + "_" +
	 		dateFormat.format(Common.today());
		
		TextFileLogger datalogger = new TextFileLogger(dataFileName);
		
		// sort by work date
		String sortOrder = " order by work_date"; 
	
		// Declared outside both loops, it counts messages across all patients and keeps tags and
		// OBR ids unique within a run.
		int seedIncrement = 0;
		try
		{
			for (int i=0; i<data.getRowCount(); i++)
			{
				String MRN = (String) data.getValueAt(i, "MRN");
				String patientID = (String) data.getValueAt(i,"patient_id");
				
				String familyName = "";
				if (data.getValueAt(i,"fam_name") != null)
					familyName = (String) data.getValueAt(i,"fam_name"); 
				String givenNames = "";
				if (data.getValueAt(i,"giv_name") != null)
					 givenNames = (String) data.getValueAt(i,"giv_name");
				String sex = "";
				if (data.getValueAt(i,"sex") != null)
					sex = (String) data.getValueAt(i,"sex");

				
				
				// This filter repeats the test, sub-type and date range of the main query but
				// always includes the test and sub-type, even when *ALL* was chosen.
				String selectionFilter = " where source_id = " + StringUtilities.quoteString(patientID.trim()) 
					+ " and test_id = " + StringUtilities.quoteString(testSelectionPanel.getSelectedTestID().trim())
					+ " and sub_type = " + StringUtilities.quoteString(testSelectionPanel.getSelectedSubType().trim()) + "\n"
					+ " and work_date between " + Common.getSQLDate(timeRangePanel.getStartDate()) + " AND " + 
						Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n";
				
				ArrayList<Result> resultData = Result.selectByFilter(selectionFilter, sortOrder);
				Iterator<Result>  resultIterator = resultData.iterator();
				while (resultIterator.hasNext())
				{
					Result r = resultIterator.next();
					
					Sample sam = Sample.selectBySampleID(r.getSampleID());
					

					// The tag is the trimmed MRN, an underscore, today's yyyyMMdd and the counter,
					// so the fourth message of the run gets the MRN plus "_" plus today's date
					// followed by "3".
					String uniqueMessageTag = MRN.trim() + "_" + getSeed() + seedIncrement;
					String line1 = "MSH|^~\\&|NBS|01568|ESI|V500|" + dateFormat.format(Common.today()) + "1200||ORU^R01|" + uniqueMessageTag.trim() + "|P|2.2";
					String line2 = "PID|1||" + MRN.trim() + "||" + familyName.trim() + "^" + givenNames.trim() + 
					"||" + (data.getValueAt(i,"D_O_B") == null ? "" : dateFormat.format(data.getValueAt(i,"D_O_B"))) + "|" + sex.trim() ;
					String line3 = "ORC|RE||||CM||||" + dateFormat.format(Common.today()) + "1200";
					int resultCounter = 1; // always 1 with one result per message
					// When a sample has no collection timestamp, its receipt timestamp is used
					// instead for the OBR date.
					Timestamp collectionDate = sam.getCollectionTimestamp();
					if (collectionDate == null)
						collectionDate =  sam.getReceiptTimestamp();
					// The OBR id uses the same counter as the message tag, so each result's order
					// id is unique too.
					String line4 = "OBR|1||" + getPowerchartUniqueID(MRN) + seedIncrement + "|"
							+ testSelectionPanel.getSelectedTestDescription() 
							+ "||||" + dateFormat.format(collectionDate) + "1500"
							+ "|||||||||||||" + sam.getSampleID() 
							+ "|" + dateFormat.format(r.getWorkDate()) + "1600"
							+ "|||" + "F"; 
					String line5 = "OBX|"  + resultCounter 
							+ "|" + "NM"
				 		    + "|" + r.getTestCode() + "_" + r.getSubType() + "^" + testSelectionPanel.getSelectedTestDescription()
							+ "|" + ""
				 		    + "|" + r.getResult()
				 		    + "|" + "" + "|" + "" + "|" + ""
				 		    + "|" + "" + "|" + ""
							+ "|" + "F" + "|" + ""
				 		    + "|" + dateFormat.format(r.getWorkDate()) + "1600";
					
					seedIncrement++;
					// Segments are separated by carriage returns as HL7 requires, and each message
					// goes to the file as a single entry.
					String longLine = line1 + "\r" + line2 + "\r" + line3 + "\r" + line4 + "\r" + line5;
					datalogger.receive(longLine);
				}
			}
		}
		catch (IOException ioex)
		{
			// On a write failure the method returns before datalogger.close() runs.
			logger.error(ioex);	
			Common.showMessage(this,"Report Failure","An error has occurred in generating the report - system message is \n " +
					ioex.getMessage() + "\n"
					+ "If the error message indicates a disk full, re-run the report and save to a local drive.");
			
			return;
		}

		datalogger.close();
	}
	
	private String getSeed()
	{
		return dateFormat.format(Common.today());
	}
	
	/**
	 * Builds the OBR order id from a fixed prefix, the trimmed MRN and today's date; the caller
	 * appends the message counter.
	 */
	private String getPowerchartUniqueID(String mrn)
	{
		return "NSWNNS_" + mrn.trim() + "_" + dateFormat.format(Common.today());
	}
	
	
}
