/*
 * Queries per-day statistics for one test's results over a chosen date range and plots them as
 * time series in a separate chart window. The Run button validates the time-range and test panels,
 * then runReport builds and runs a grouped SQL query on a background thread. The query's rows go
 * into the data store field, which processData turns into chart series and the Show button
 * displays as a table. That store is the state shared between a run and later Show clicks.
 * initialise must be called after construction to fill the panels and combo box and to show the
 * window.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TimeSeriesPlotter;

/**
* This class plots a moving average of values from the selected results table in the database.  
* Given a Test Definition and Time period it plots the std dev, min, max avg and +- 3SD
*/

public class MovingAveragePlotter extends MemoryWindow {	
	private static Logger logger = Logger.getLogger(TestResultDistributionPlot.class.getName());
	/**
	 * Holds the rows of the most recent query. processData reads them by column name, and the Show
	 * button passes the same store to the table viewer.
	 */
	private DataStore data = new DataStore();
	
	public MovingAveragePlotter() {
		initComponents();
	}

	/**
	 * Creates the widgets and wires the three buttons and the window-close event to their
	 * handlers. The layout stacks the time range, test selection, table selector and button panel
	 * from top to bottom, and pack sizes the window to their preferred sizes.
	 */
	private void initComponents() {
		buttonPanel = new javax.swing.JPanel();
		runButton = new javax.swing.JButton();
		quitButton = new javax.swing.JButton();
		showDataButton = new javax.swing.JButton();
		timeRangePanel = new TimeRangePanel();
		testSelectionPanel = new TestSelectionPanel();
		tableSelector = new org.bratezo.util.labelledComboBox();

		setTitle( "Moving Average Data Plotter" );
		addWindowListener( new java.awt.event.WindowAdapter() {
			public void windowClosing( java.awt.event.WindowEvent evt ) {
				formWindowClosing( evt );
			}
		} );

		buttonPanel.setBorder( javax.swing.BorderFactory.createEtchedBorder() );
		runButton.setMnemonic( 'r' );
		runButton.setText( "Run" );
		runButton.setPreferredSize( new java.awt.Dimension( 73, 23 ) );
		runButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent evt ) {
				runButtonActionPerformed( evt );
			}
		} );

		buttonPanel.add( runButton );

		quitButton.setMnemonic( 'q' );
		quitButton.setText( "Quit" );
		quitButton.setPreferredSize( new java.awt.Dimension( 73, 23 ) );
		quitButton.setRequestFocusEnabled( false );
		quitButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent evt ) {
				quitButtonActionPerformed( evt );
			}
		} );

		buttonPanel.add( quitButton );

		showDataButton.setText( "Show" );
		showDataButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent evt ) {
				showDataButtonActionPerformed( evt );
			}
		} );

		buttonPanel.add( showDataButton );

		tableSelector.setLabel( "Select data from table" );
		tableSelector.setOrientation( 0 );

		GroupLayout layout = new GroupLayout( getContentPane() );
		getContentPane().setLayout( layout );
		layout.setHorizontalGroup(
			layout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( layout.createSequentialGroup()
				.addContainerGap()
				.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
				.addComponent( timeRangePanel, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE )
				.addComponent( testSelectionPanel, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE )
				.addComponent( buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE )
				.addComponent( tableSelector, GroupLayout.PREFERRED_SIZE, 332, GroupLayout.PREFERRED_SIZE ) )
				.addContainerGap() )
		);
		layout.setVerticalGroup(
			layout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( layout.createSequentialGroup()
				.addContainerGap()
				.addComponent( timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addComponent( testSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addComponent( tableSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED )
				.addComponent( buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
				.addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
		);
		pack();
	}
	
	/**
	* Method verifies that the input choices in the drop-downs are valid.
	* @return true if the dropdowns are valid.
	*/
	private boolean checkFields() {		
		// The time range is checked before the test selection, and the check stops at the first
		// panel that fails.
		if (!timeRangePanel.verifyData()) {
			return false;
		}
		
		if (!testSelectionPanel.verifyData()) {
			return false; 
		}
		return true;
	}
	
	/**
	* Method kicks off the run thread after changing the button colours and text.
	*/
	private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
		boolean ok;
		ok = checkFields();
		
		if (ok) {
			// The original background is captured before the button turns red, so the worker can
			// put it back afterwards.
			final java.awt.Color bg = runButton.getBackground();  
			runButton.setText("Running...");
			runButton.setBackground(Color.RED);
			runButton.setForeground(Color.WHITE);
			
			// The query and chart building run off the event thread, so the form stays responsive
			// while "Running..." is shown. Once runReport returns, the button restore is posted
			// back to the event thread through invokeLater.
			Thread worker = new Thread() {    
				public void run() {
					runReport();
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
	* Method obtains the required data from the database using the parameters selected,
	* then passes the initialised dataset to the plotting routine.
	*/
	private void runReport() {	
		// Maps the selector index to a table. Index 1 selects stats_base_result_view, index 2
		// selects qa_data, and any other index falls back to result. initialise adds only "Raw
		// Results" and "Valid results".
		String sourceTable = "result";
		if (tableSelector.getSelectedIndex() == 1) { 
			sourceTable = "stats_base_result_view";
		} else if (tableSelector.getSelectedIndex() == 2) {
			sourceTable = "qa_data";
		}
		
		SQLWrapper query = new SQLWrapper(Common.getConnection());
		
		String timeRestriction = " WHERE work_date BETWEEN "+
			Common.getSQLDate(timeRangePanel.getStartDate())+
			" AND "+Common.getSQLDate(timeRangePanel.getFinishDate());
		
		// When start and finish are the same day, an equality test replaces BETWEEN, which
		// includes both end dates.
		if (timeRangePanel.getStartDate().equals(timeRangePanel.getFinishDate())) {
			timeRestriction = " WHERE work_date = "+Common.getSQLDate(timeRangePanel.getStartDate());
		}
		
		// Produces one row per work_date, because group by 1 refers to the first column, in
		// ascending date order. The _95ci columns are the average plus or minus three standard
		// deviations: an avg of 10 with a stddev of 2 gives top_95ci 16 and bottom_95ci 4. The
		// "and" clauses depend on timeRestriction having already opened the WHERE.
		String sql = "select work_date,\n "+
						"max(result) as max,\n "+
						"min(result) as min,\n "+
						"avg(result) as avg,\n "+
						"stddev(result) as stddev,\n "+
						"avg(result) + (stddev(result) * 3) as top_95ci,\n "+
						"avg(result) - (stddev(result) * 3) as bottom_95ci,\n "+
						"count(*) as record_count\n " + 
						"from "+sourceTable+"\n"+
						timeRestriction+"\n "+
						"and test_id = "+StringUtilities.quoteString(testSelectionPanel.getSelectedTestID())+" "+
						"and sub_type = "+StringUtilities.quoteString(testSelectionPanel.getSelectedSubType())+"\n"+
						" group by 1"+
						" order by 1\n";
		
		logger.debug(sql);
		query.executeQuery(sql);
		// The data store is a field that lives across runs; addDataSet replaces the rows of an
		// earlier run, so a second run and the Show button see only its own rows.
		data.addDataSet(query.getData());
		data.setColumnClass(query.getColumnClasses());
		data.setColumnLabels(query.getColumnLabels());
		
		// The chart is drawn and Show is enabled only when the query returned rows. An empty
		// result brings up a message instead.
		if (data.getRowCount() > 0) {
			processData(sourceTable);
			showDataButton.setEnabled(true);
		} else {
			Common.showMessage( "Query returned no data for specified parameters.");
		}
	}
	
	/**
	* Method adds the datapoints to the time series and shows them in a plot window.
	*/
	private void processData(String sourceTable) {
		// Used only to format the start and finish dates as day, month and year in the chart
		// title.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
		TimeSeriesCollection timeSeriesData = new TimeSeriesCollection();
		
		TimeSeries stdDeviationSeries = new TimeSeries("Std Dev");
		TimeSeries countSeries = new TimeSeries("Count");
		
		TimeSeries minSeries = new TimeSeries("Min");
		TimeSeries maxSeries = new TimeSeries("Max");
		TimeSeries avgSeries = new TimeSeries("Avg");
		TimeSeries plus95Series = new TimeSeries("3 SD +");
		TimeSeries minus95Series = new TimeSeries("3 SD -");
		
		for (int i = 0 ; i < data.getRowCount(); i++) {
			
			Object workDate = data.getValueAt(i,"work_date");
			Object min = data.getValueAt(i,"min");
			Object max = data.getValueAt(i,"max");
			Object avg = data.getValueAt(i,"avg");
			Object plus95 = data.getValueAt(i,"top_95ci");
			Object minus95 = data.getValueAt(i,"bottom_95ci");
			Object stddev = data.getValueAt(i,"stddev");
			Object count = data.getValueAt(i,"record_count");
			
			// A row whose date is not a java.sql.Date, or whose stddev, count, min or max is not a
			// Number, is skipped for every series, so all the series keep the same set of days.
			if (workDate instanceof Date && stddev instanceof Number && 
				count instanceof Number && min instanceof Number && max instanceof Number) {
				
				// Each row becomes a JFreeChart Day. TimeSeries.add rejects a period already in
				// the series, and the query's grouping gives at most one row per date.
				stdDeviationSeries.add(new Day((Date)workDate),(Number)stddev);
				countSeries.add(new Day((Date)workDate),(Number)count);
				
				minSeries.add(new Day((Date)workDate),(Number)min);
				maxSeries.add(new Day((Date)workDate),(Number)max);
				avgSeries.add(new Day((Date)workDate),(Number)avg);
				plus95Series.add(new Day((Date)workDate),(Number)plus95);
				minus95Series.add(new Day((Date)workDate),(Number)minus95);
			}
		}
		
		// The order in which series are added here sets their order in the collection and the
		// chart legend.
		timeSeriesData.addSeries(stdDeviationSeries);
		timeSeriesData.addSeries(minSeries);
		timeSeriesData.addSeries(maxSeries);
		timeSeriesData.addSeries(avgSeries);
		timeSeriesData.addSeries(plus95Series);
		timeSeriesData.addSeries(minus95Series);
		
		TimeSeriesPlotter plotter = new TimeSeriesPlotter();
		// The title combines test and subtype, the selected date range, and the source table name
		// in upper case.
		plotter.setChartTitle(testSelectionPanel.getSelectedTestID()+"/"+testSelectionPanel.getSelectedSubType()+" Statistical Data For Period "+
			df.format(timeRangePanel.getStartDate())+" To "+df.format(timeRangePanel.getFinishDate())+" From "+sourceTable.toUpperCase());
		plotter.setXaxisLabel("Time");
		plotter.setYaxisLabel("Result Value");
		plotter.initialiseChart(timeSeriesData);
		plotter.pack();
		RefineryUtilities.centerFrameOnScreen(plotter);
		// Closing the chart disposes only that window and leaves this form open for further runs.
		plotter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		plotter.setTitle("Data Plot For Test "+testSelectionPanel.getSelectedTestID()+"/"+testSelectionPanel.getSelectedSubType());
		plotter.setVisible(true);
	}
	
	/**
	* Method closes the form.
	*/
	private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cleanup();
	}
	
	/**
	* Method displays a GenericTableViewer showing the parameters produced from the data.
	*/
	private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) {
		GenericTableViewer tv = new GenericTableViewer();
		// The viewer is put into its non-running state and initialised before it receives the
		// data, then offset 50 pixels from this form's corner so it does not cover the form.
		tv.setRunStatus(false);
		tv.initialise();
		tv.setData(data);
		tv.setLocation(this.getX()+50,this.getY()+50);
		tv.setVisible(true);
	}
	
	/**
	* Method cleans up the form on close.
	*/
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		// Closing the window and pressing Quit both go through the same cleanup.
		cleanup();
	}
	
	/**
	* Method initialises the gui widgets.
	*/
	@Override
	public void initialise() {
		// The base window is initialised first, then the test panel and the combo entries, and the
		// form is made visible only after that.
		super.initialise();
		testSelectionPanel.initialise();
		tableSelector.setComboBoxWidth(120);
		tableSelector.addItem("Raw Results");
		tableSelector.addItem("Valid results");
		setVisible(true);
	}
	
	public static void main( String args[] ) {
		// Only when there are no arguments are log4j and Common configured from files in the
		// user's home directory. With any arguments, neither is configured here.
		if (args.length == 0) {
			String homeDir = System.getProperty("user.home");
			org.apache.log4j.PropertyConfigurator.configure(homeDir+"/log4j.properties");
			Common.build(homeDir+"/testLabdbms.conf");
		}
		MovingAveragePlotter form = new MovingAveragePlotter();
		form.initialise();
	}
	
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton runButton;
	private javax.swing.JButton quitButton;
	private javax.swing.JButton showDataButton;
	/**
	 * Its selected index chooses the source table in runReport.
	 */
	private org.bratezo.util.labelledComboBox tableSelector;
	private org.bratezo.LabMaster.reports.forms.TestSelectionPanel testSelectionPanel;
	private org.bratezo.LabMaster.reports.forms.TimeRangePanel timeRangePanel;
	
}
