/*
 * Builds a PDF patient report for lab results whose work date falls in a chosen range, inside a
 * Swing window that must be shown by calling initialise after construction. The Run button checks
 * the dates, asks for an override address when "OTHER" is selected, then starts a worker thread
 * for runReport. runReport copies matching result and sample rows into the temp table labrep2,
 * selects the reportable rows in the chosen sort order into the shared DataStore, and calls
 * processData. processData has processPDFData hand that data and the address choice to the
 * PatientReportEngine, then opens the file in a modal viewer.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.AddressSelectionPanel;
import org.bratezo.LabMaster.reports.forms.OverrideAddressDialog;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;

public class PatientReportByDateRange extends MemoryWindow
{
	private static Logger logger = Logger.getLogger(PatientReportByDateRange.class.getName());

	/**
	 * Receives the rows selected by runReport through addDataSet and is handed to the report
	 * engine as its data set; runReport reads its row count to decide whether a report is
	 * produced.
	 */
	private DataStore data = new DataStore();
	/**
	 * Set only when the override address dialog is confirmed, and read by processPDFData only when
	 * the address selection is "OTHER".
	 */
	private String[] overrideAddress = null;


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private AddressSelectionPanel addressSelectionPanel1;

	private JPanel buttonPanel;

	/**
	 * Index 0 ("Date Collected") and index 1 ("Sample ID") drive getSelectedSortOrder.
	 */
	protected JComboBox dataSorterCombo;
	private FileSelectionPanel fileSelectionPanel1;
	private JLabel jLabel1;
	private JPanel jPanel2;
	private JButton quitButton;
	private JButton runButton;
	private JButton showDataButton;
	private TimeRangePanel timeRangePanel;



	// End of variables declaration//GEN-END:variables

	public PatientReportByDateRange()
	{
		initComponents();
	}

	/**
	 * Validation goes only through timeRangePanel.verifyData, which initialise makes mandatory; a
	 * false result stops the Run button before any dialog or query.
	 */
	private boolean checkFields()
	{
		if (!timeRangePanel.verifyData()) return false;
		return true;
	}

	/**
	 * Date entry is made mandatory and the output directory defaults to the common report
	 * directory before the window is made visible.
	 */
	@Override
	public void initialise()
	{
		super.initialise();
		timeRangePanel.setMandatoryDataEntry(true);
		fileSelectionPanel1.setDefaultDirectory(Common.getReportDirectory());

		// there is NO data displayed at the moment so turn show button off
		showDataButton.setVisible(false);
		setVisible(true);
	}

	/**
	 * Called from runReport, so it runs on the worker thread started by the Run button. The viewer
	 * is modal, so this returns only after the user closes it.
	 */
	private void processData()
	{
		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise();
		// A file name always comes back from processPDFData, even when no engine is available, so
		// the viewer is given the name whether or not a report was written.
		String fileName = processPDFData();
		if (fileName != null) fvd.setFileName(fileName);
		fvd.setVisible(true);
	}

	/**
	 * The name joins the selected directory, the platform file separator, "PatRepByWorkDate_", the
	 * start and finish dates as yyyyMMdd, the upper-cased DBMS user and today's date. For a user
	 * "lab" it ends "_LAB_" followed by today's yyyyMMdd and ".pdf".
	 */
	private String processPDFData()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		String fileName = fileSelectionPanel1.getSelectedDirectory() + System.getProperty("file.separator") + "PatRepByWorkDate_" +
		df.format(timeRangePanel.getStartDate()) + "_" + df.format(timeRangePanel.getFinishDate()) + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) + ".pdf";

		// Make instance of report class
		PatientReportEngine pr = Common.getPatientReportEngine();
		// With no engine the report is skipped silently and only the file name is returned.
		if (pr != null)
		{
			pr.setOutputFile(fileName);
			pr.setDataSet(data);
			pr.setReportAddressDestination((String)addressSelectionPanel1.getSelectedItem());
			// The "OTHER" check ignores case, matching the check in runButtonActionPerformed that
			// collected overrideAddress.
			if (((String)addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) pr.setOverrideAddress(overrideAddress);
			pr.generateReport();
		}
		return fileName;
	}

	/**
	 * The returned clause is appended to the end of reportSQL. Index 0 sorts by collection time;
	 * any other index, including -1 when nothing is selected, sorts by sample_id. Both clauses
	 * refer to labrep2, so they depend on runReport's temp table name.
	 */
	protected String getSelectedSortOrder()
	{
		if (dataSorterCombo.getSelectedIndex() == 0) return " order by labrep2.source_id,labrep2.test_id,labrep2.collected\n";
		return " order by labrep2.source_id,labrep2.test_id,labrep2.sample_id\n";
	}

	/**
	 * Works in two stages: rows in the work date range are first copied into a temp table, then
	 * that table is joined with test to keep only reportable results. It runs off the event
	 * thread, and its messages are the only feedback when it stops early.
	 */
	private void runReport()
	{
		SQLWrapper query = new SQLWrapper(Common.getConnection());
		// Create a temporary table with the search parameters.
		// Then use this as the prime table in the query
		String tempTableName = "labrep2";
		String baseSQL ="select result.source_id, result.test_id, result.sub_type, result.sample_id, sample.collected, sample.recieved, result.range_flag, result.result, result.clin_code\n" +
			" from result,sample where result.work_date BETWEEN " + Common.getSQLDate(timeRangePanel.getStartDate()) + " AND " + Common.getSQLDate(timeRangePanel.getFinishDate()) + " \n" +
			" and sample.sample_id    = result.sample_id\n";
		// The retry loop executes what Common.createTempTableForQuery returns for this select and
		// table name, not the plain select.
		baseSQL = Common.createTempTableForQuery(baseSQL,tempTableName);
		// Dropping any table left by an earlier run comes before creation, so the new table holds
		// only this run's rows.
		Common.executeSQL("drop table IF EXISTS " + tempTableName);
		logger.debug(baseSQL);
		boolean tableCreationSuccess = false;
		// Up to three attempts. Success is judged by whether a count(*) on the temp table runs,
		// not by the result of executeSQL. After a failed attempt the connection is committed
		// before retrying; a commit failure is only logged and the loop goes on.
		for (int retries = 0; retries < 3; ++retries)
		{
			Common.executeSQL(baseSQL);
			boolean ok = query.executeQuery("select count(*) from "+ tempTableName);
			if (ok)
			{
				tableCreationSuccess = true;
				break;
			}
			try
			{
				Common.getConnection().commit();
			}
			catch(SQLException sex)
			{
				logger.warn(sex);
			}
		}
		// After three failed checks the run ends with a message; the worker thread still restores
		// the Run button afterwards.
		if (!tableCreationSuccess)
		{
			Common.showMessage(this,"Temp Table Creation Failure","Failed to create temp table for report data, cannot run.");
			return;
		}
		// report on always-reported tests and on out-of-range results
		String reportSQL = "select labrep2.source_id, labrep2.test_id, labrep2.sub_type, labrep2.sample_id, labrep2.collected, labrep2.recieved, labrep2.range_flag, labrep2.result, labrep2.clin_code\n" +
							" from labrep2,test\n" +
							" where test.test_id = labrep2.test_id and test.sub_type = labrep2.sub_type\n" +
							" and ( (test.rep_test = 'Y') OR (test.rep_test = 'A' and labrep2.result NOT BETWEEN test.min_norm and test.max_norm) )\n";
		reportSQL += getSelectedSortOrder();
		logger.debug(reportSQL);
		// The success flag of this query is not checked; the data, column classes and labels are
		// read from the wrapper right after.
		query.executeQuery(reportSQL);
		data.addDataSet(query.getData());
		data.setColumnClass(query.getColumnClasses());
		data.setColumnLabels(query.getColumnLabels());

		// The PDF is generated and Show is enabled only when at least one row was loaded;
		// otherwise the user just gets a message.
		if (data.getRowCount() > 0)
		{
			processData();
			showDataButton.setEnabled(true);
		}
		else
		{
			Common.showMessage("Query returned no data for specified parameters.");
		}
	}

	/**
	 * Stacks the time range panel, a row holding the sort panel and address panel, the file
	 * selection panel and the button panel, then packs the window to its preferred size.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		addressSelectionPanel1 = new AddressSelectionPanel();
		fileSelectionPanel1 = new FileSelectionPanel();
		buttonPanel = new JPanel();
		runButton = new JButton();
		quitButton = new JButton();
		showDataButton = new JButton();
		timeRangePanel = new TimeRangePanel();
		jPanel2 = new JPanel();
		dataSorterCombo = new JComboBox<>();
		jLabel1 = new JLabel();

		setTitle("LR2 - Patient Details Report by Work Date");
		// Closing the window goes to the same cleanup as the Quit button.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				formWindowClosing(evt);
			}
		});

		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		runButton.setMnemonic('r');
		runButton.setText("Run");
		runButton.setPreferredSize(new Dimension(73, 23));
		runButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				runButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(runButton);

		quitButton.setMnemonic('q');
		quitButton.setText("Quit");
		quitButton.setPreferredSize(new Dimension(73, 23));
		quitButton.setRequestFocusEnabled(false);
		quitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				quitButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(quitButton);

		showDataButton.setText("Show");
		showDataButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				showDataButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(showDataButton);

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		dataSorterCombo.setModel(new DefaultComboBoxModel<>(new String[]
		{ "Date Collected", "Sample ID" }));
		jLabel1.setText("Sort Data By:");
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(26, 26, 26).addComponent(jLabel1)
		                                                                                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                                                                                                                .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
		                                                                                                                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup().addContainerGap(18, Short.MAX_VALUE)
		                                                                                                                                                                                     .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                                                                                                                                                                                               .addComponent(jLabel1).addComponent(dataSorterCombo,
		                                                                                                                                                                                               GroupLayout.PREFERRED_SIZE,
		                                                                                                                                                                                               GroupLayout.DEFAULT_SIZE,
		                                                                                                                                                                                               GroupLayout.PREFERRED_SIZE))
		                                                                                                                                                                                     .addContainerGap()));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(
			layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
			      .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
			      .addComponent(fileSelectionPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
			      .addComponent(timeRangePanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
			      .addGroup(layout.createSequentialGroup()
			                      .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
			                      .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 303, GroupLayout.PREFERRED_SIZE)))
		                                                                        .addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap()
		                                                                                                 .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                                                                                                 GroupLayout.PREFERRED_SIZE)
		                                                                                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                                                                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
		                                                                                                           .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE,
		                                                                                                           45, GroupLayout.PREFERRED_SIZE).addComponent(jPanel2,
		                                                                                                           GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
		                                                                                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                                                                 .addComponent(fileSelectionPanel1, GroupLayout.PREFERRED_SIZE,
		                                                                                                 GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                                                                                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                                                                 .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE,
		                                                                                                 GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(45, Short.MAX_VALUE)));
		// Gives the address panel and the sort panel the same height so the middle row lines up.
		layout.linkSize(SwingConstants.VERTICAL, new Component[]
		{ addressSelectionPanel1, jPanel2 });
		pack();
	}//GEN-END:initComponents

	private void runButtonActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_runButtonActionPerformed
		boolean ok = checkFields();
		if (ok)
		{
			// The address dialog is modal, so this blocks until the user closes it. A cancelled
			// dialog stops the run.
			if (((String)addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER"))
			{
				OverrideAddressDialog d = new OverrideAddressDialog(this, true);
				d.setLocation(getLocationOnScreen());
				d.setVisible(true);
				// overrideAddress is replaced only on a confirmed dialog, so a cancel leaves the
				// earlier value in place. The status is read again after dispose to decide whether
				// to stop.
				if (d.getStatus()) overrideAddress = d.getOverrideAddressData();
				d.dispose();
				if (!d.getStatus()) return;
			}
			// The original background is kept so the worker can restore it after the red
			// "Running..." state.
			final Color bg = runButton.getBackground();
			runButton.setText("Running...");
			runButton.setEnabled(false);
			runButton.setBackground(Color.red);
			runButton.setForeground(Color.white);
			// runReport runs on its own thread so the event thread keeps painting while the
			// queries run. The Run button stays disabled until the worker finishes, which prevents
			// a second run from overlapping.
			Thread worker = new Thread()
			{
				@Override
				public void run()
				{
					runReport();
					// Button changes are posted to the event thread with invokeLater because this
					// code runs on the worker thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							runButton.setBackground(bg);
							runButton.setForeground(Color.black);
							runButton.setText("Run");
							runButton.setEnabled(true);
							repaint();
						}
					});
				}
			};
			worker.start();
		}
	}//GEN-LAST:event_runButtonActionPerformed

	/**
	 * cleanup comes from MemoryWindow and is shared with the window closing handler.
	 */
	private void quitButtonActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_quitButtonActionPerformed
		cleanup();
	}//GEN-LAST:event_quitButtonActionPerformed

	private void showDataButtonActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_showDataButtonActionPerformed
	}//GEN-LAST:event_showDataButtonActionPerformed

	private void formWindowClosing(WindowEvent evt)
	{//GEN-FIRST:event_formWindowClosing
		cleanup();
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Without arguments it configures log4j and Common from fixed files before opening the window.
	 * With any argument that setup is skipped, and the window opens without it.
	 */
	public static void main(String args[])
	{
		if (args.length == 0)
		{
			PropertyConfigurator.configure("/home/labuser/log4j.properties");
			Common.build("/home/labuser/testLabdbms.conf");
		}
		PatientReportByDateRange form = new PatientReportByDateRange();
		form.initialise();
	}

}
