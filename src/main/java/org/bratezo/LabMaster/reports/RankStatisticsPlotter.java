/*
 * Builds a Swing form that queries rank-percentage summary statistics for one test and sub-type
 * over a date range and plots them as daily time series. The user picks a date range, a test, a
 * source table and one or more columns, then presses Run. Run validates the inputs with
 * checkFields, then starts a worker thread that builds and executes the SQL in runReport, loads
 * the rows into the shared data store and hands them to processData, which opens a chart window.
 * Show opens the same data store in a table viewer.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.DailySummaryStatistics;
import org.bratezo.LabMaster.dbms.LoadSummaryStatistics;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TimeSeriesPlotter;
import org.bratezo.util.labelledComboBox;

public class RankStatisticsPlotter extends MemoryWindow {

    /**
     * Shared log4j logger; runReport writes each generated SQL statement to it at debug level.
     */
    private static Logger logger = Logger.getLogger(RankStatisticsPlotter.class.getName());

    /**
     * Creates new form RankStatisticsPlotter
     */
    public RankStatisticsPlotter() {
        initComponents();
    }

    /**
     * Creates and lays out the widgets; the selectable columns come from the fixed list model, and
     * the table choices are only added later in initialise.
     */
    private void initComponents() {

        timeRangePanel = new TimeRangePanel();
        testSelectionPanel = new TestSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        tableSelector = new labelledComboBox();
        jPanel1 = new JPanel();
        columnListLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        columnList = new JList<>();

        setTitle("Summary Rank Percentage Statistics Plotter");
        // Closing the window and pressing Quit both end in cleanup(), so both ways out release the
        // form the same way.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        runButton.setMnemonic('r');
        runButton.setText("Run");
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
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(showDataButton);

        tableSelector.setLabel("Select data from table");
        tableSelector.setOrientation(0);

        columnListLabel.setText("Select Columns");

        // The position of each entry is what matters: runReport uses the selected indices directly
        // as indexes into LoadSummaryStatistics.sqlColumns or DailySummaryStatistics.sqlColumns,
        // so this order must match both arrays; inserting or reordering an entry changes which
        // database column is queried.
        columnList.setModel(new AbstractListModel() {
            String[] strings = { "1 Percent", "2 Percent", "5 Percent", "10 Percent", "20 Percent", "30 Percent",
                    "40 Percent", "50 Percent", "60 Percent", "70 Percent", "80 Percent", "90 Percent", "95 Percent",
                    "98 Percent", "99 Percent", "Row Count", "Min Value", "Max Value" };

            @Override
            public int getSize() {
                return strings.length;
            }

            @Override
            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        jScrollPane1.setViewportView(columnList);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(columnListLabel, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(columnListLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE))
                        .addContainerGap())
        );

        // The main layout stacks, from top to bottom, the time range, the test selector, the table
        // selector beside the column list, and the button row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 579, Short.MAX_VALUE)
                                .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 579, Short.MAX_VALUE)
                                .addComponent(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 579, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(tableSelector, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE)
                                        .addGap(53, 53, 53)
                                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(tableSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        pack();
    }

    @Override
    public void initialise() {

        super.initialise();

        testSelectionPanel.initialise();

        tableSelector.setComboBoxWidth(160);
        tableSelector.addItem("Load Statistics");
        tableSelector.addItem("Daily Statistics");

        setVisible(true);

    }

    /**
     * Validates the inputs first, so no thread is started while a field is invalid or no column is
     * chosen. The report then runs on a separate thread while the button shows a red "Running..."
     * state.
     */
    private void runButtonActionPerformed(ActionEvent evt) {

        boolean ok = checkFields();

        if (ok) {
            // The original background is captured before it is changed to red, so the restoring
            // Runnable can put it back; the foreground is reset to black rather than to a saved
            // value.
            final Color bg = runButton.getBackground();

            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);

            Thread worker = new Thread() {

                @Override
                public void run() {
                    runReport();
                    // The button is reset through invokeLater so the Swing changes happen on the
                    // event dispatch thread once runReport has returned.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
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
     * Builds one SELECT whose first column is the table's date column, followed by the chosen
     * statistic columns in selection order, filtered by date range, test id and sub type and
     * sorted by date. The results go into the shared data store and are plotted, or a message is
     * shown if no rows come back.
     */
    private void runReport() {

        SQLWrapper query = new SQLWrapper(Common.getConnection());

        String sql = "select ";

        // getSelectedIndices returns indexes in ascending order, which matches the order
        // getSelectedValues uses in processData, so series names line up with result columns.
        int columnSelection[] = columnList.getSelectedIndices();
        int tableSelection = tableSelector.getSelectedIndex();

        if (tableSelection == 0) {

            sql += " load_timestamp,\n";

            // Commas go only between columns. For example, selecting entries 0 and 15 gives
            // "select  load_timestamp,\n" followed by sqlColumns[0], ",\n" and sqlColumns[15].
            for (int i = 0; i < columnSelection.length; i++) {
                if (i > 0) {
                    sql += ",\n";
                }
                sql += LoadSummaryStatistics.sqlColumns[columnSelection[i]];
            }

            sql += "\n from load_summary_statistics\n"
                    + " where load_timestamp between " + Common.getSQLDate(timeRangePanel.getStartDate())
                    + " and " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n"
                    + " and test_id = " + StringUtilities.quoteString(testSelectionPanel.getSelectedTestID()) + " and sub_type = " + StringUtilities.quoteString(testSelectionPanel.getSelectedSubType()) + "\n"
                    + " order by load_timestamp";

        } else if (tableSelection == 1) {

            sql += "work_date,\n";

            for (int i = 0; i < columnSelection.length; i++) {
                if (i > 0) {
                    sql += ",\n";
                }
                sql += DailySummaryStatistics.sqlColumns[columnSelection[i]];
            }

            sql += "\n from daily_summary_statistics\n"
                    + " where work_date between " + Common.getSQLDate(timeRangePanel.getStartDate())
                    + " and " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n"
                    + " and test_id = " + StringUtilities.quoteString(testSelectionPanel.getSelectedTestID()) + " and sub_type = " + StringUtilities.quoteString(testSelectionPanel.getSelectedSubType()) + "\n"
                    + " order by work_date";

        }

        logger.debug(sql);

        query.executeQuery(sql);

        // Result rows, column classes and labels are all taken from the same query, so processData
        // can rely on column 0 being the date and columns 1 to n being the selected statistics.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // The Show button is only enabled here, after a query has returned at least one row.
        if (data.getRowCount() > 0) {
            processData();
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage(this, "No Data", "Query returned no data for specified parameters.");
        }

    }

    /**
     * Turns the rows in the shared data store into one TimeSeries per selected column, keyed by
     * calendar day, and displays them in a new TimeSeriesPlotter window titled with the test, the
     * period and the source table.
     */
    private void processData() {

        Object columns[] = columnList.getSelectedValues();

        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");

        TimeSeriesCollection timeSeriesData = new TimeSeriesCollection();

        TimeSeries series[] = new TimeSeries[columns.length];

        for (int i = 0; i < series.length; i++) {
            // Each series is named after the visible list entry, such as "5 Percent", which
            // becomes its legend label.
            series[i] = new TimeSeries(columns[i].toString());
        }

        // Row i supplies one point to every series: result column cols + 1 feeds series[cols],
        // because column 0 holds the date.
        for (int i = 0; i < data.getRowCount(); i++) {

            Object workDate = data.getValueAt(i, 0);
            for (int cols = 0; cols < columns.length; cols++) {

                Object col = data.getValueAt(i, cols + 1);
                // Timestamp extends java.util.Date, so both dates and timestamps are handled by
                // the first test; rows whose first column is neither are skipped. Each value is
                // cast to Number, so the statistic columns must be numeric.
                if (workDate instanceof java.util.Date) {
                    // addOrUpdate replaces a value already stored for the same Day. With load
                    // statistics, two loads on the same day produce one point, and because rows
                    // are ordered by load_timestamp the later load's value is the one kept.
                    series[cols].addOrUpdate(new Day((java.util.Date) workDate), (Number) col);
                } else if (workDate instanceof Timestamp) {
                    series[cols].addOrUpdate(new Day((Timestamp) workDate), (Number) col);
                }

            }

        }

        for (int cols = 0; cols < columns.length; cols++) {
            timeSeriesData.addSeries(series[cols]);
        }

        TimeSeriesPlotter plotter = new TimeSeriesPlotter();
        // df is used only for the title dates, which shows the period in a day, short month name
        // and four-digit year form.
        plotter.setChartTitle(testSelectionPanel.getSelectedTestID() + "/" + testSelectionPanel.getSelectedSubType()
                + " Data For Period " + df.format(timeRangePanel.getStartDate()) + " To " + df.format(timeRangePanel.getFinishDate())
                + " From " + tableSelector.getSelectedItem());

        plotter.setXaxisLabel("Date");
        plotter.setYaxisLabel("Result Value");

        plotter.initialiseChart(timeSeriesData);
        plotter.pack();

        RefineryUtilities.centerFrameOnScreen(plotter);
        // DISPOSE_ON_CLOSE closes only the chart, so several plots can stay open next to the form.
        plotter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        plotter.setTitle("Data Plot For Test " + testSelectionPanel.getSelectedTestID() + "/" + testSelectionPanel.getSelectedSubType());

        plotter.setVisible(true);

    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    /**
     * Opens a table viewer on the data store that the last run filled, offset 50 pixels right and
     * down from this form.
     */
    private void showDataButtonActionPerformed(ActionEvent evt) {

        GenericTableViewer tv = new GenericTableViewer();

        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);

    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    /**
     * Run with no arguments, it loads log4j settings and the database configuration from files in
     * the user's home directory before building the form; with any argument, both steps are
     * skipped.
     */
    public static void main(String[] args) {

        if (args.length == 0) {
            String userHome = System.getProperty("user.home");
            PropertyConfigurator.configure(userHome + "/log4j.properties");
            Common.build(userHome + "/testdbms.conf");
        }

        RankStatisticsPlotter form = new RankStatisticsPlotter();
        form.initialise();
    }

    /**
     * Returns false at the first failure. The time range and test panels do their own checks, and
     * an empty column selection shows a message here, so runReport always gets at least one
     * column.
     */
    private boolean checkFields() {

        if (!timeRangePanel.verifyData()) {
            return false;
        }

        if (!testSelectionPanel.verifyData()) {
            return false;
        }

        int columns[] = columnList.getSelectedIndices();

        if (columns.length == 0) {
            Common.showMessage(this, "No Columns Selected", "You must select at least one column from the available percentages.");
            return false;
        }

        return true;

    }
    /**
     * Holds the rows of the latest query. runReport fills it, processData reads it on the same
     * worker thread, and the Show button passes it to the table viewer.
     */
    private DataStore data = new DataStore();
    // Variables declaration - do not modify                     
    private JPanel buttonPanel;
    private JList columnList;
    private JLabel columnListLabel;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private labelledComboBox tableSelector;
    private TestSelectionPanel testSelectionPanel;
    private TimeRangePanel timeRangePanel;
    // End of variables declaration                   

}
