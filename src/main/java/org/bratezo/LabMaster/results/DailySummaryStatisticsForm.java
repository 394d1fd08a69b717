/*
 * Builds a window that turns the raw result rows of a chosen date range into per-day percentile
 * summaries. Pressing Run validates the range and, if deletion is ticked, asks to overwrite. It
 * then starts a worker thread that deletes the range's existing summary data when asked and walks
 * the range one day at a time. Each day's rows are split into runs of equal test code and subtype,
 * and each run is sorted by value. Fifteen percentile values plus count, minimum and maximum are
 * stored as one DailySummaryStatistics record, and the run button stays disabled until the worker
 * hands control back to the event thread.
 */
package org.bratezo.LabMaster.results;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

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
import org.bratezo.LabMaster.dbms.DailySummaryStatistics;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;

/**
 * This window provides the ability to produce daily summary statistics from the
 * raw data in the result table in the database. To do this all raw data for the
 * requested date is read from the result table into memory, then this is
 * processed on a test code basis to produce the summary statistics.
 */
public class DailySummaryStatisticsForm extends MemoryWindow
{
	/**
	 * Shared by every instance; used for trace output per day and per test, and for reporting a
	 * failed delete.
	 */
	protected static Logger logger = Logger.getLogger(DailySummaryStatisticsForm.class.getName());

	private TimeRangePanel timeRangePanel;
	/**
	 * Starts ticked; when ticked, Run asks for confirmation and the worker deletes the range's
	 * existing summary rows before regenerating them.
	 */
	private JCheckBox deleteDataSelector;
	private JPanel jPanel1;
	private JButton quitButton;
	private JButton runButton;


	public DailySummaryStatisticsForm()
	{
		initComponents();
	}

	private void initComponents()
	{
		timeRangePanel = new TimeRangePanel();
		jPanel1 = new JPanel();
		runButton = new JButton();
		quitButton = new JButton();
		deleteDataSelector = new JCheckBox();

		// Closing hides rather than disposes the window; the listener below routes the close
		// through cleanup, the same path the Quit button takes.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		setTitle("Generate Summary Statistics for A Date Range");
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				formWindowClosing(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		runButton.setMnemonic('r');
		runButton.setText("Run");
		runButton.setPreferredSize(new java.awt.Dimension(80, 29));
		runButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				runButtonActionPerformed(evt);
			}
		});
		jPanel1.add(runButton);

		quitButton.setMnemonic('q');
		quitButton.setText("Quit");
		quitButton.setPreferredSize(new java.awt.Dimension(80, 29));
		quitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				quitButtonActionPerformed(evt);
			}
		});
		jPanel1.add(quitButton);

		deleteDataSelector.setSelected(true);
		deleteDataSelector.setText("Delete any existing summary data before generating statistics");
		deleteDataSelector.setToolTipText("Check this box if you wish to delete any existing summary statistical data for the period specified prior to generating new summary statistics");
		deleteDataSelector.addActionListener(new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				deleteDataSelectorActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The time range panel, the checkbox and the button panel sit in one column; the checkbox
		// is indented by a fixed 71-pixel gap while the two panels stretch with the window from a
		// 544-pixel default.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE))
					.addGroup(layout.createSequentialGroup()
						.addGap(71, 71, 71)
						.addComponent(deleteDataSelector))
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)))
				.addContainerGap())
		);
		// Stacked top to bottom with unrelated-component gaps; the final container gap absorbs
		// extra height so the controls stay at the top.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(deleteDataSelector)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		pack();
	}

	/**
	 * Use this method to bring the front-end (Form) to life.
	 */
	@Override
	public void initialise()
	{
		// The superclass set-up runs first; both ends of the range then default to today, so an
		// unchanged form processes a single day.
		super.initialise();
		timeRangePanel.setStartDate(Common.today());
		timeRangePanel.setFinishDate(Common.today());
		timeRangePanel.setMandatoryDataEntry(true);
		setVisible(true);
	}

	private void runButtonActionPerformed(ActionEvent evt)
	{
		boolean ok = checkFormFields();
		if (!ok) return;

		// Confirmation is asked only when deletion is selected; without it the run starts straight
		// after validation.
		if (deleteDataSelector.isSelected())
		{
			ok = confirmDialog("Confirm Overwrite", "Please confirm that you wish to overwrite existing data.");
		}

		if (ok)
		{
			// The original background is captured before the button turns red so the completion
			// callback can restore it.
			final Color bg = runButton.getBackground();
			runButton.setText("Running...");
			runButton.setBackground(Color.RED);
			runButton.setForeground(Color.WHITE);
			runButton.setEnabled(false);

			// The database work runs on its own thread so the event thread stays free to repaint;
			// the button stays disabled meanwhile, so a second run cannot be started over it.
			Thread worker = new Thread()
			{
				@Override
				public void run()
				{
					createSummaryStatistics();
					// Button restoration is posted back to the event thread and happens only after
					// createSummaryStatistics returns.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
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

	/**
	 * This method is the pivotal part of creating the summary statistics
	 * The date range to process is divided into single days.
	 * The data for each day is read from the result table into memory
	 * and then processed
	 */
	private void createSummaryStatistics()
	{
		Date start = timeRangePanel.getStartDate();
		Date finish = timeRangePanel.getFinishDate();

		GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
		cal.setTime(start);

		// Deletion covers the whole range up front; a failed delete is only logged and generation
		// still goes ahead.
		if (deleteDataSelector.isSelected())
		{
			boolean ok = DailySummaryStatistics.deleteDataForDateRange(start, finish);
			if (!ok)
			{
				logger.error("Delete of daily stats data failed.");
			}
		}

		// Each pass handles one day and then advances the calendar by one day. For a three-day
		// range whose ends share a time of day, the loop handles the first two days and the call
		// after it the third; when start equals finish the loop is skipped and only that final
		// call runs.
		while (start.before(finish))
		{
			logger.trace("Processing data for date " + start);
			ArrayList<Result> dataSet = Result.selectDataByWorkDate(start);
			processData(dataSet, start);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			start = new Date(cal.getTimeInMillis());
		}

		// Process the last one
		logger.trace("Processing data for date " + finish);
		// Runs for every range, including a single-day one.
		processData(Result.selectDataByWorkDate(finish), finish);
	}

	/**
	 * This method is used to loop round the entire set of data and create sub sets
	 * holding each TestID, SubType combination
	 */
	protected void processData(ArrayList<Result> set, Date workDate)
	{
		// A null set yields no statistics for that day.
		if (set != null)
		{
			ArrayList<Result> testSet = new ArrayList<Result>();
			// Groups are built only from consecutive rows, compared case-insensitively, so the
			// order of the incoming list decides them: test codes A, A, B, A give three groups of
			// sizes two, one and one.
			Result checkRow = set.get(0);

			for (int i = 0; i < set.size(); i++)
			{
				Result row = set.get(i);
				if (row.getTestCode().equalsIgnoreCase(checkRow.getTestCode()) &&
				    row.getSubType().equalsIgnoreCase(checkRow.getSubType()))
				{
					testSet.add(row);
				}
				else
				{
					// The finished group is handed on before the new row starts the next one; the
					// same list object is reused, so it is cleared after use.
					calculateStatisticsForTest(testSet, workDate);
					testSet.clear();
					testSet.add(row);
					checkRow = row;
				}
			}
			// Hands on the last group, which the loop itself never closes.
			calculateStatisticsForTest(testSet, workDate);
		}
	}

	/**
	 * This routine is used to calculate all the statistics for this Test/Subtype
	 * combination and then store them via the datamodule module
	 *
	 * @param set this is an array list containing all rows for one test code
	 */
	private void calculateStatisticsForTest(ArrayList<Result> set, Date workDate)
	{
		if (set != null)
		{
			logger.trace("Processing test " + set.get(0).getTestCode() + "/" + set.get(0).getSubType());

			int rowCount = set.size();
			// Percentile positions are fractions of the row count truncated to an index. With 250
			// rows onePercent is 2.5, so the 1% index is 2, the 50% index 125 and the 99% index
			// 247; with 1 row every index is 0.
			double onePercent = rowCount / 100.0;

			int onePercentRoww = (int)(onePercent);
			int twoPercentRoww = (int)(onePercent * 2);
			int fivePercentRoww = (int)(onePercent * 5);
			int tenPercentRoww = (int)(onePercent * 10);
			int twentyPercentRoww = (int)(onePercent * 20);
			int thirtyPercentRoww = (int)(onePercent * 30);
			int fortyPercentRoww = (int)(onePercent * 40);
			int fiftyPercentRoww = (int)(onePercent * 50);
			int sixtyPercentRoww = (int)(onePercent * 60);
			int seventyPercentRoww = (int)(onePercent * 70);
			int eightyPercentRoww = (int)(onePercent * 80);
			int ninetyPercentRoww = (int)(onePercent * 90);
			int ninetyFivePercentRoww = (int)(onePercent * 95);
			int ninetyEightPercentRoww = (int)(onePercent * 98);
			int ninetyNinePercentRoww = (int)(onePercent * 99);

			// Sorting ascending by value must precede the lookups so each index picks the value at
			// that rank; it also reorders the caller's group list in place.
			Collections.sort(set, new ResultValueSorter());
			Result onePercentRow = set.get(onePercentRoww);
			Result twoPercentRow = set.get(twoPercentRoww);
			Result fivePercentRow = set.get(fivePercentRoww);
			Result tenPercentRow = set.get(tenPercentRoww);
			Result twentyPercentRow = set.get(twentyPercentRoww);
			Result thirtyPercentRow = set.get(thirtyPercentRoww);
			Result fortyPercentRow = set.get(fortyPercentRoww);
			Result fiftyPercentRow = set.get(fiftyPercentRoww);
			Result sixtyPercentRow = set.get(sixtyPercentRoww);
			Result seventyPercentRow = set.get(seventyPercentRoww);
			Result eightyPercentRow = set.get(eightyPercentRoww);
			Result ninetyPercentRow = set.get(ninetyPercentRoww);
			Result ninetyFivePercentRow = set.get(ninetyFivePercentRoww);
			Result ninetyEightPercentRow = set.get(ninetyEightPercentRoww);
			Result ninetyNinePercentRow = set.get(ninetyNinePercentRoww);

			DailySummaryStatistics stats = new DailySummaryStatistics();
			stats.setWorkDate(workDate);
			stats.setTestID(set.get(0).getTestCode());
			stats.setSubType(set.get(0).getSubType());
			stats.setOnePercentValue(onePercentRow.getResult());
			stats.setTwoPercentValue(twoPercentRow.getResult());
			stats.setFivePercentValue(fivePercentRow.getResult());
			stats.setTenPercentValue(tenPercentRow.getResult());
			stats.setTwentyPercentValue(twentyPercentRow.getResult());
			stats.setThirtyPercentValue(thirtyPercentRow.getResult());
			stats.setFortyPercentValue(fortyPercentRow.getResult());
			stats.setFiftyPercentValue(fiftyPercentRow.getResult());
			stats.setSixtyPercentValue(sixtyPercentRow.getResult());
			stats.setSeventyPercentValue(seventyPercentRow.getResult());
			stats.setEightyPercentValue(eightyPercentRow.getResult());
			stats.setNinetyPercentValue(ninetyPercentRow.getResult());
			stats.setNinetyFivePercentValue(ninetyFivePercentRow.getResult());
			stats.setNinetyEightPercentValue(ninetyEightPercentRow.getResult());
			stats.setNinetyNinePercentValue(ninetyNinePercentRow.getResult());
			stats.setRowCount(set.size());
			// After sorting, the first and last rows hold the smallest and largest values.
			stats.setMinimumValue(set.get(0).getResult());
			stats.setMaximumValue(set.get(set.size() - 1).getResult());

			// A failed insert shows a message but does not stop the remaining groups or days.
			boolean ok = stats.insert();
			if (!ok)
			{
				Common.showMessage(this, "Statistics Generation Error", "See command window for details...");
			}
		}
	}

	private boolean checkFormFields()
	{
		// Only the time range panel's own check gates a run; a false result stops Run before any
		// confirmation or thread start.
		return timeRangePanel.verifyData();
	}

	private void quitButtonActionPerformed(ActionEvent evt)
	{
		cleanup();
	}

	private void deleteDataSelectorActionPerformed(ActionEvent evt)
	{}

	private void formWindowClosing(WindowEvent evt)
	{
		cleanup();
	}

	/**
	 * Orders results ascending by numeric result value, using Double's natural ordering;
	 * calculateStatisticsForTest relies on this for its percentiles and minimum and maximum.
	 */
	public class ResultValueSorter implements Comparator
	{
		public int compare(Object p1, Object p2)
		{
			Result a = (Result)p1;
			Result b = (Result)p2;

			Double test1 = a.getResult();
			Double test2 = b.getResult();

			return test1.compareTo(test2);
		}
	}

	/**
	 * Orders results by the test code with the subtype appended, compared as one case-sensitive
	 * string.
	 */
	public class TestSorter implements Comparator
	{
		public int compare(Object p1, Object p2)
		{
			Result a = (Result)p1;
			Result b = (Result)p2;

			String test1 = a.getTestCode() + a.getSubType();
			String test2 = b.getTestCode() + b.getSubType();

			return test1.compareTo(test2);
		}
	}

	/**
	 * Use this method only if this FORM is being run as a stand alone
	 * application. When no arguments are given, logging and configuration
	 * are loaded from the user's home directory.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String args[])
	{
		// With any argument present, neither logging nor the Common configuration is loaded here.
		if (args.length == 0)
		{
			String homeDir = System.getProperty("user.home");
			PropertyConfigurator.configure(homeDir + "/log4j.properties");
			Common.build(homeDir + "/testLabdbms.conf");
		}
		DailySummaryStatisticsForm form = new DailySummaryStatisticsForm();
		form.initialise();
	}
}
