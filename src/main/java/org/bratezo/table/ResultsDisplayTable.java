/*
 * Extends the base table to plot report results and to show clinical comment details for a row.
 * setDataStore keeps the result collection in rc, which both the Plot handler and the right-click
 * handler read, so it must be set before Plot is used. Plotting asks the user through PlotArgs for
 * a test code, an X column and Y columns. It then builds one chart series per Y column from that
 * test's rows: a daily time series when the X column is declared as a date, or an XY series when
 * it is declared numeric. Right-click looks up the row's clinical comment header and shows it
 * read-only.
 */
package org.bratezo.table;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeaderDialog;
import org.bratezo.LabMaster.dbms.ResultCollectionForReports;
import org.bratezo.LabMaster.dbms.SampleResults;
import org.bratezo.PlotArgs;
import org.bratezo.util.TimeSeriesPlotter;
import org.bratezo.util.XYPlotter;

/**
 * This class provides the functionality for displaying data - and extends
 * BaseTable.
 *  
 *
 */
public class ResultsDisplayTable extends BaseTable
{
    /**
     * Defines a log4j logger for this class.
     */
    private static Logger logger = Logger.getLogger(ResultsDisplayTable.class.getName());
    
    /**
     * Holds the results shown in the table.
     */
    ResultCollectionForReports rc = null;
    
    
    /**
     * Creates new ResultsDisplayTable
     */
    public ResultsDisplayTable()
    {
        // The base constructor builds the table and buttons, so the sorter and button changes
        // below act on existing components.
        super();

        // Sorting changes only the view. Plotting reads rc directly, so plots follow model order
        // whatever the user has sorted.
        this.getTable().setAutoCreateRowSorter(true);

        // The first spare button becomes the Plot button, with mnemonic P.
        spareButton1.setText("Plot");
        spareButton1.setMnemonic('p');
        spareButton1.setVisible(true);
    }
    
    
    public void spareButton1_actionPerformed(ActionEvent e)
    {
        int rowCount = 0;
        int duplicates = 0;
        // Needs rc set by setDataStore. An empty collection stops here with a warning before any
        // dialog opens.
        rowCount  = rc.getRowCount();
        if ( rowCount <= 0 )
        {
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "There are no data to plot!", "No Data Available", JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // Collect the titles from the data for plotting.
        String labels[] = new String[rc.getColumnCount()];
        ArrayList<String> tests = new ArrayList<String>();
        int testCol = -1;
        
        for ( int i = 0; i < rc.getColumnCount(); i++ )
        {
            labels[i] = rc.getColumnName(i);
            
            // Finds the test code column by its header, trimmed and compared case-insensitively;
            // if several headers match, the last one is used.
            if ( labels[i].trim().equalsIgnoreCase("Test ID") )
            {
                testCol = i;
            }
        }
        
        // Collects distinct test codes in first-seen order for the PlotArgs list, so codes A, B, A
        // give A, B. contains uses equals, so codes that differ only in case or spacing are listed
        // separately, although later filtering ignores both.
        for ( int i = 0; i < rc.getRowCount(); i++ )
        {
            String testCode = (String)rc.getValueAt(i, testCol);
            if (!tests.contains(testCode))
            {
                tests.add(testCode);
            }
        }
        
        String codes[] = new String[0];
        codes = tests.toArray(codes);
        
        // Modal, so setVisible blocks until the user confirms or cancels; a false status means
        // cancelled, and nothing is plotted.
        PlotArgs pa = new PlotArgs(JOptionPane.getRootFrame(), "Enter Plot Parameters", true, labels, codes);
        pa.setOptionPanelEnabled(true);
        pa.setSize(435,245);
        pa.setVisible(true);
        if ( !pa.getStatus() )
            return;
        
        String selectedTest = pa.getSelectedDataOption();
        int dataSets[] = pa.getYAxisDataSets();

        
        // The X column's declared class, not its cell values, chooses the chart type. A class in
        // neither list below means no chart is shown.
        int XCol = pa.getXAxisColNum();
        
        
        Class XAxisClass = rc.getColumnClass(XCol);
        
        // These are exact class matches, so a subclass declared as the column class does not
        // select this branch.
        if ( XAxisClass == Date.class || XAxisClass == java.sql.Date.class ||  XAxisClass == Timestamp.class )
        {
        
            TimeSeriesCollection dataset = new TimeSeriesCollection();
        
        // Plot a time series.
        for ( int sets = 0; sets < dataSets.length; sets++)
        {
            int YCol = dataSets[sets];
            
            // One series per chosen Y column, named by its header and grouped by calendar day.
            TimeSeries ts = new TimeSeries(rc.getColumnName(dataSets[sets]), Day.class);
                        
            for ( int i=0; i < rc.getRowCount(); i++ )
            {
                // Column 3 is read only for the duplicate-row log message.
                String sampleID = (String)rc.getValueAt(i, 3);
                String testID = (String)rc.getValueAt(i, testCol);
                // If not for this test, skip to next record.
                if ( !testID.trim().equalsIgnoreCase(selectedTest.trim()) )
                    continue;
                Day day = null;
                Object xVal = rc.getValueAt(i, XCol);
                Object yVal = rc.getValueAt(i, YCol);
                
                // Timestamp, java.sql.Date and plain java.util.Date values give a Day. Any
                // other value is skipped.
                if ( xVal instanceof Timestamp )
                    day = new Day((Timestamp)xVal);
                
                else if ( xVal instanceof java.sql.Date )
                    day = new Day((java.sql.Date)xVal);
                
                else if ( xVal instanceof Date )
                    day = new Day((Date)xVal);
                
                else
                    continue; // the column is not a timestamp or date - no go.
                
                // Rows whose Y cell is not a Number, including null, add nothing to the series.
                if ( yVal instanceof Number )
                {
                    try
                    {
                        // A TimeSeries holds one value per Day, and a second row on the same day
                        // throws SeriesException, so the first row read for each day is kept.
                        ts.add(day, (Number)yVal);
                    }
                    catch(SeriesException sexx)
                    {
                        logger.warn("A second row with the same work date read - skipped.");
                        logger.warn("Values are "+ sampleID + " "+ testID + " " + xVal + " " + yVal );
                        // Counted across all series: one duplicate day in two Y columns gives 2,
                        // but the user sees a single message either way.
                        duplicates++;    
                    }
                }
            }
            
            dataset.addSeries(ts);
        }
            // Shown once, after every series is built and before the chart opens.
            if ( duplicates > 0 )
                Common.showMessage(this, "Duplicate Data", "At least 2 rows have the same work date; subsequent rows skipped");
            
            TimeSeriesPlotter plotter = new TimeSeriesPlotter();
            
            plotter.setTitle("Data Plot");
            plotter.setChartTitle(pa.getGraphTitle());
            plotter.setXaxisLabel(pa.getXAxisLabel());
            plotter.setYaxisLabel(pa.getYAxisLabel());
            // Title and axis labels come from the PlotArgs entries and are set before the chart is
            // built from the dataset.
            plotter.initialiseChart(dataset);
            
            plotter.pack();
            // Packed first so centring uses the final frame size; closing disposes only this chart
            // window, not the application.
            RefineryUtilities.centerFrameOnScreen(plotter);
            plotter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            plotter.setVisible(true);
        }
        
        else if ( XAxisClass == java.lang.Number.class || XAxisClass == java.lang.Long.class || XAxisClass == java.lang.Integer.class || XAxisClass == java.lang.Float.class || XAxisClass == java.lang.Double.class || XAxisClass == BigDecimal.class )
        {
            // A numeric X column gives an XY chart, built like the time series but with no day
            // grouping or duplicate counting.
            XYSeriesCollection dataset = new XYSeriesCollection();
            
            for ( int sets = 0; sets < dataSets.length; sets++)
            {
                int YCol = dataSets[sets];
                
                // As with the time series, these rows are filtered by the selected test.
                XYSeries ts = new XYSeries(rc.getColumnName(dataSets[sets]));
                
                for ( int i=0; i < rc.getRowCount(); i++ )
                {
                    String testID = (String)rc.getValueAt(i, testCol);
                    // If not for this test, skip to next record.
                    if ( !testID.trim().equalsIgnoreCase(selectedTest.trim()) )
                        continue;
                    Day day = null;
                    Object xVal = rc.getValueAt(i, XCol);
                    Object yVal = rc.getValueAt(i, YCol);
                    
                    // A point needs both cells to be Numbers, so a null or text cell in either
                    // column drops the row. An XYSeries built this way keeps points sorted by X
                    // and accepts repeated X values.
                    if ( xVal instanceof Number && yVal instanceof Number )
                    {
                        ts.add((Number)xVal, (Number)yVal);
                    }
                }
                dataset.addSeries(ts);
            }
            
            // Same window setup as the time series chart, using the XY plotter.
            XYPlotter plotter = new XYPlotter();
            
            plotter.setTitle("Data Plot");
            plotter.setChartTitle(pa.getGraphTitle());
            plotter.setXaxisLabel(pa.getXAxisLabel());
            plotter.setYaxisLabel(pa.getYAxisLabel());
            plotter.initialiseChart(dataset);
            
            plotter.pack();
            RefineryUtilities.centerFrameOnScreen(plotter);
            plotter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            plotter.setVisible(true);
            
        }
        
        
    }
    
    
    public void runRightClick(int row, int column)
    {
        // Nothing happens until setDataStore has supplied the collection.
        if ( rc != null )
        {
            // The value goes straight to the collection as its row index.
            SampleResults sam = rc.getRow(row);
            if (sam == null)
            {
                logger.error("No SampleResult record returned for row " + row);
                return;
            }
            // The row's clinical comment code is the lookup key; a missing header is logged, not
            // shown.
            ClinicalCommentHeader cch = ClinicalCommentHeader.selectByCommentCode(sam.getClinCode());
            if ( cch != null )
            {
                // Modal and read-only, placed 50 pixels right of and below this window's corner.
                ClinicalCommentHeaderDialog ccd = new ClinicalCommentHeaderDialog(this, "Comment Code Details", true);
                ccd.setClinicalCommentHeader(cch);
                ccd.setDataEditable(false);
                ccd.setLocation(getX()+50, getY()+50);
                ccd.setVisible(true);
            }
            else
                logger.error("No clinical comment code header for code " + sam.getClinCode());
        }
    }
    
    public void setDataStore(ResultCollectionForReports data)
    {
        // Stored here before the base class gets the same collection, so plotting and right-click
        // read the data the table shows.
        rc = data;
        super.setDataStore(data);
        // Row sorting is requested again once the new data is in place.
        this.getTable().setAutoCreateRowSorter(true);
    }
}
