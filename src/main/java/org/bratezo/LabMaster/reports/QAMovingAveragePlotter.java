/*
 * Lets the user pick a date range, a test ID and subtype, and a filter on qa_id, then runs one
 * grouped SQL query that returns, for each work_date, the maximum, minimum, mean, standard
 * deviation, mean plus and minus three standard deviations, and row count. The result set is kept
 * in the shared data field: processData turns it into daily time series for a chart window, and
 * the Show button lists the same rows in a table viewer. A Run click checks both input panels and
 * then does the query and plotting on a worker thread, restoring the button through invokeLater.
 * The filter text is turned into a LIKE pattern by the same trailing-% rule in the query, the
 * chart title and the table header.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TimeSeriesPlotter;
import org.bratezo.util.basicField;

/**
 * Plots moving average for QA data on a time series
 *
 * 1) Get start and finish dates
 *
 * 2) Select TestID and subtype from all available
 *
 * 3) Need a data filter restriction
 *
 * Run query to extract daily master data - max, min, avg, std dev
 *
 * Plot data
 */
public class QAMovingAveragePlotter extends MemoryWindow {

    /**
     * Each generated SQL statement is written here at debug level before it runs.
     */
    private static Logger logger = Logger.getLogger(TestResultDistributionPlot.class.getName());
    // Data elements
    private DataStore data = new DataStore();
    /**
     * Formats the start and finish dates in the chart title and the table header as day, short
     * month name and four-digit year.
     */
    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
    // TODO: Make this selectable
    private String sourceTable = "qa_data";
    // Filtering and selection
    private basicField IDFieldFilter;
    // GUI stuff below
    private JPanel buttonPanel;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    /**
     * Supplies the test ID and subtype for both the query and the titles; its choices are loaded
     * by initialise, not by the constructor.
     */
    private TestSelectionPanel testSelectionPanel;
    /**
     * Supplies the start and finish dates, which are read again for the title after the query has
     * run.
     */
    private TimeRangePanel timeRangePanel;

    /**
     * Set up windows components
     */
    public QAMovingAveragePlotter() {
        // Only builds the components; the window stays hidden until initialise is called, as main
        // does.
        initComponents();
    }

    @Override
    public void initialise() {
        // The superclass setup runs before the test panel loads its choices and before the window
        // is shown.
        super.initialise();
        testSelectionPanel.initialise();
        setVisible(true);
    }

    /**
     * Time range is verified first; if it fails, the test selection panel is not checked at all
     * and the result is false.
     */
    private boolean checkFields() {
        if (!timeRangePanel.verifyData()) {
            return false;
        } else if (!testSelectionPanel.verifyData()) {
            return false;
        } else {
            return true;
        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        timeRangePanel = new TimeRangePanel();
        testSelectionPanel = new TestSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        IDFieldFilter = new basicField();

        setTitle("QA Data Moving Average Plotter");
        // Closing the window takes the same cleanup path as the Quit button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        runButton.setMnemonic('r');
        runButton.setText("Run");
        // Run and Quit get the same preferred size so they match in the flow of the button panel.
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));
        // Clicking Quit does not move keyboard focus onto it.
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        // Show reads whatever the last run stored; runReport enables it once a query returns rows.
        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);

        // The text typed here becomes the LIKE pattern on qa_id, with a trailing % added when
        // missing.
        IDFieldFilter.setLabel("Enter Filter for selection of data");

        // Stacks time range, test selection, filter field and button panel top to bottom; the
        // panels start at 592 pixels wide, stretch with the window and keep a 21-pixel right gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                                .addComponent(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE))
                            .addGap(21, 21, 21))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(IDFieldFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addContainerGap(276, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                            .addGap(21, 21, 21))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(IDFieldFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        boolean ok = checkFields();
        if (ok) {
            // Mod button behaviour here - color it red while running
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            // Run this in a worker thread
            Thread worker = new Thread() {
                @Override
                public void run() {
                    // Returns after either plotting or showing the no-data message, so the button
                    // is restored in both cases.
                    runReport();
                    // Report has now finished
                    // Restore button state
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Access GUI here or it all goes horribly wrong.
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            repaint(); // Repaint the form
                        }
                    });
                }
            };
            worker.start();  // Go run the query.

        }
    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * Builds the filter pattern and date restriction, runs the statistics query, stores its rows,
     * columns and classes in data, then plots or reports that nothing matched.
     */
    private void runReport() {
        String dataPattern = IDFieldFilter.getText();
        // Only the trimmed text is tested, but the untrimmed text is extended: empty becomes "%"
        // and matches every qa_id, "AB" becomes "AB%", "AB " becomes "AB %".
        if (!dataPattern.trim().endsWith("%")) {
            dataPattern = dataPattern + "%";
        }
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        // BETWEEN includes both end dates; when start equals finish the clause is swapped for a
        // plain equality on that one day.
        String timeRestriction = " WHERE work_date BETWEEN " + Common.getSQLDate(timeRangePanel.getStartDate()) + " AND " + Common.getSQLDate(timeRangePanel.getFinishDate());
        if (timeRangePanel.getStartDate().equals(timeRangePanel.getFinishDate())) {
            timeRestriction = " WHERE work_date = " + Common.getSQLDate(timeRangePanel.getStartDate());
        }
        // group by 1 gives one row per work_date and order by 1 sorts those days ascending. The
        // bands are mean plus and minus three standard deviations, so mean 10 with deviation 0.5
        // gives 11.5 and 8.5. The date clause supplies WHERE, so every later condition starts with
        // "and".
        String sql = "select work_date, max(result) as max,\n"
                + " min(result) as min,\n"
                + " avg(result) as avg,\n"
                + " stddev(result) as stddev,\n"
                + " avg(result) + (stddev(result) * 3) as top_95ci,\n"
                + " avg(result) - (stddev(result) * 3) as bottom_95ci,\n"
                + " count(*) as record_count\n"
                + " from " + sourceTable + "\n"
                + timeRestriction + "\n"
                + " and test_id = " + StringUtilities.quoteString(testSelectionPanel.getSelectedTestID())
                + " and sub_type = " + StringUtilities.quoteString(testSelectionPanel.getSelectedSubType()) + "\n"
                + " and qa_id LIKE " + StringUtilities.quoteString(dataPattern)
                + " group by 1" + " order by 1\n";
        logger.debug(sql);
        query.executeQuery(sql);
        // addDataSet replaces the rows of an earlier run, so a second run plots only its own.
        data.addDataSet(query.getData());
        // Column labels are copied from the query so processData can fetch values by name such as
        // "work_date" and "record_count".
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // With zero rows no chart is built and the Show button's state is left as it was.
        if (data.getRowCount() > 0) {
            processData(sourceTable);
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }

    /**
     * The parameter hides the field of the same name and is used only to finish the chart title.
     */
    private void processData(String sourceTable) {
        TimeSeriesCollection timeSeriesData = new TimeSeriesCollection();
        TimeSeries stdDeviationSeries = new TimeSeries("Std Dev");
        TimeSeries countSeries = new TimeSeries("Count");
        TimeSeries minSeries = new TimeSeries("Min");
        TimeSeries maxSeries = new TimeSeries("Max");
        TimeSeries avgSeries = new TimeSeries("Avg");
        TimeSeries plus95Series = new TimeSeries("3 SD +");
        TimeSeries minus95Series = new TimeSeries("3 SD -");

        // A row is plotted only if work_date is a java.sql.Date and stddev, count, min and max are
        // numbers; otherwise that day is left out of every series, so all series share the same
        // days.
        for (int i = 0; i < data.getRowCount(); i++) {
            Object workDate = data.getValueAt(i, "work_date");
            Object min = data.getValueAt(i, "min");
            Object max = data.getValueAt(i, "max");
            Object avg = data.getValueAt(i, "avg");
            Object plus95 = data.getValueAt(i, "top_95ci");
            Object minus95 = data.getValueAt(i, "bottom_95ci");
            Object stddev = data.getValueAt(i, "stddev");
            Object count = data.getValueAt(i, "record_count");
            if (workDate instanceof java.sql.Date
                    && stddev instanceof Number
                    && count instanceof Number
                    && min instanceof Number
                    && max instanceof Number) {
                // Each row yields one Day. Because the query groups by work_date, no day repeats,
                // and this matters because a JFreeChart TimeSeries rejects a second value for the
                // same period.
                stdDeviationSeries.add(new Day((java.sql.Date) workDate), (Number) stddev);
                countSeries.add(new Day((java.sql.Date) workDate), (Number) count);
                minSeries.add(new Day((java.sql.Date) workDate), (Number) min);
                maxSeries.add(new Day((java.sql.Date) workDate), (Number) max);
                avgSeries.add(new Day((java.sql.Date) workDate), (Number) avg);
                plus95Series.add(new Day((java.sql.Date) workDate), (Number) plus95);
                minus95Series.add(new Day((java.sql.Date) workDate), (Number) minus95);
            }
        }
        // The order of addSeries sets each series' index in the collection, from standard
        // deviation first to the lower band last.
        timeSeriesData.addSeries(stdDeviationSeries);
        timeSeriesData.addSeries(minSeries);
        timeSeriesData.addSeries(maxSeries);
        timeSeriesData.addSeries(avgSeries);
        timeSeriesData.addSeries(plus95Series);
        timeSeriesData.addSeries(minus95Series);
        // The title and axis labels are set on the plotter before initialiseChart receives the
        // series collection.
        TimeSeriesPlotter plotter = new TimeSeriesPlotter();
        // Recomputed from the field with the same rule as runReport so the title shows the pattern
        // in its % form.
        String dataPattern = IDFieldFilter.getText();
        if (!dataPattern.trim().endsWith("%")) {
            dataPattern = dataPattern + "%";
        }
        // Gives e.g. "T1/A Statistical Data For Period <start> To <finish> For Data Matching AB%
        // From QA_DATA".
        plotter.setChartTitle(testSelectionPanel.getSelectedTestID() + "/" + testSelectionPanel.getSelectedSubType() + " Statistical Data For Period " + df.format(timeRangePanel.getStartDate()) + " To " + df.format(timeRangePanel.getFinishDate()) + " For Data Matching " + dataPattern + " From " + sourceTable.toUpperCase());
        plotter.setXaxisLabel("Time");
        plotter.setYaxisLabel("Result Value");
        plotter.initialiseChart(timeSeriesData);
        plotter.pack();
        RefineryUtilities.centerFrameOnScreen(plotter);
        // Closing the chart disposes only that frame; this form stays open for further runs.
        plotter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        plotter.setTitle("Data Plot For Test " + testSelectionPanel.getSelectedTestID() + "/" + testSelectionPanel.getSelectedSubType());
        plotter.setVisible(true);

    }

    /**
     * Uses the same cleanup as closing the window.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    /**
     * Builds the same header text as the chart title and opens a table viewer over the shared
     * data, offset 50 pixels right and down from this form.
     */
    private void showDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showDataButtonActionPerformed
        String dataPattern = IDFieldFilter.getText();
        if (!dataPattern.trim().endsWith("%")) {
            dataPattern = dataPattern + "%";
        }
        String header = testSelectionPanel.getSelectedTestID() + "/" + testSelectionPanel.getSelectedSubType() + " Statistical Data For Period " + df.format(timeRangePanel.getStartDate()) + " To " + df.format(timeRangePanel.getFinishDate()) + " For Data Matching " + dataPattern + " From " + sourceTable.toUpperCase();
        ArrayList<String> headerData = new ArrayList<>();
        headerData.add(header);
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setTitle(header);
        tv.setHeaderData(headerData);
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    }//GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Main runtime entry
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Get the runtime environment set up
        if (args.length == 0) {
            // With no arguments, the log4j settings and the database configuration are both read
            // from files in the user's home directory; any argument skips this setup.
            String homeDir = System.getProperty("user.home");
            org.apache.log4j.PropertyConfigurator.configure(homeDir + "/log4j.properties");
            Common.build(homeDir + "/testdbms.conf");
        }
        // Put up the GUI
        QAMovingAveragePlotter form = new QAMovingAveragePlotter();
        // Loads the test choices and shows the form; without this call the window never appears.
        form.initialise();
    }
}
