/*
 * Writes a three-line plain text file to the background report directory so that scheduled runs
 * can be seen to happen. runReport calls processCSVReport. That method resolves the directory,
 * using the user's home when the parameter is missing, builds a dated file name, and passes a
 * heading, an empty string and a fixed data line to TextFileLogger in order.
 */
package org.bratezo.core.reports;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.bratezo.core.Common;
import org.bratezo.core.dbms.SystemParameters;
import org.bratezo.util.TextFileLogger;

/**
 * Writes a small text file to the background report directory to show that 
 * background reports are being run.
 */
public class TestBackgroundReport extends AbstractBackgroundReport{

	/**
	 * Writes the test report file.
	 */
	public void runReport() {
		processCSVReport();
	}
	
	
		private String processCSVReport() {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			DecimalFormat floatFormatter = new DecimalFormat("######.0##");
			
			String reportDirectory = SystemParameters.getBackgroundReportDirectory();
			if (reportDirectory == null) {
				logger.error("System parameter 'BACKGROUND_REP_DIR' for background report directory not defined - defaulting to USER.HOME.");
				reportDirectory = System.getProperty("user.home");
			}
			// The name has no extension and carries only the date, so every run by the same user
			// on one day targets the same file name.
			String fileName = reportDirectory + System.getProperty("file.separator") + "TestBackgroundReport" + "_" +
								Common.getDBMSUser().toUpperCase() + "_" + 
								df.format(Common.today());
							
			String header0 = "Test Background Report (run by " + Common.getDBMSUser() +							
								" on " + timeStamp.format(Common.today()) + ")";
			String header1 = "";
			String header2 = "Test data line to demonstrate report has been run.";
			TextFileLogger textFile = new TextFileLogger(fileName);
			try {
				textFile.open();
				textFile.receive(header0);
				textFile.receive(header1);
				textFile.receive(header2);
				textFile.close();
				// The returned path comes from TextFileLogger rather than from fileName, and
				// runReport discards it.
				return textFile.getFullName();
			} catch (IOException ioe) {
				logger.error(ioe);
				logger.error("An error has occurred in generating the report - system message is \n " + 
						ioe.getMessage() + "\n" +
						"If the error message indicates a disk full, re-run the report and save to a local drive.");
				return null;
			}
		}
}
