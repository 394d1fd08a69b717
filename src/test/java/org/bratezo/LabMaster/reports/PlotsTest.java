/*
 * Checks the datasets behind the report charts rather than their pictures. Each test opens and
 * fills a screen through ReportFixture, presses Run or Show, and reads the JFreeChart that await
 * captured. XY series are compared as "x=y" text built by points, and category and time series are
 * compared value by value. The moving average test adds its own TSH test and results on top of the
 * shared fixture data.
 */
package org.bratezo.LabMaster.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.JComboBox;

import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plots: each chart's dataset holds the values of the samples and results in range (PHE/A
 * results 4 and 15, two samples collected two days after birth), not the one out of range.
 */
public class PlotsTest {

    @BeforeClass
    public static void buildDatabase() throws Exception {
        ReportFixture.build();
    }

    @After
    public void closeWindows() {
        ReportFixture.closeWindows();
    }

    /**
     * Opens the screen as the menu does, fills its selection fields with the fixture's ranges, and
     * returns the same screen.
     */
    private static <T extends MemoryWindow> T screen(T screen) throws Exception {
        ReportFixture.open(screen);
        ReportFixture.fill(screen);
        return screen;
    }

    /** The (x, y) pairs of an XY dataset's series, as "x=y" text. */
    private static String points(XYDataset data, int series) {
        StringBuilder points = new StringBuilder();
        // Pairs are read in the order the dataset holds them for that series.
        for (int i = 0; i < data.getItemCount(series); i++) {
            points.append(data.getXValue(series, i)).append('=').append(data.getYValue(series, i)).append(' ');
        }
        // The trim drops the space after the last pair; an empty series gives an empty string.
        return points.toString().trim();
    }

    @Test
    public void distributionReportsPlotTheirGapsOnShow() throws Exception {
        // Each pair is gap=number of samples. For example, birth is three days before receipt and
        // collection one day before receipt, so collection comes 2 days after birth for both
        // samples in range, giving 2.0=2.0. Receipt is 3 days after birth, and receipt is 1 day
        // after collection.
        MemoryWindow[] reports = { new SampleCollectionDistributionReport(), new SampleReceiptDistributionReport(),
            new SampleReceiptToCollectionDistributionReport(), new SampleCollectionHourlyDistributionReport() };
        String[] expected = { "2.0=2.0", "3.0=2.0", "1.0=2.0", "60.0=2.0" };
        for (int i = 0; i < reports.length; i++) {
            MemoryWindow report = screen(reports[i]);
            // Run must first write two files; Show then brings up the chart of the same data.
            assertEquals(2, ReportFixture.press(report, "Run").files.size());
            JFreeChart chart = ReportFixture.press(report, "Show").chart;
            assertNotNull(report.getClass().getSimpleName(), chart);
            assertEquals(report.getClass().getSimpleName(), expected[i], points(chart.getXYPlot().getDataset(), 0));
            // Disposed before the next screen opens, so only one report screen is showing while
            // await scans the windows.
            report.dispose();
        }
    }

    @Test
    public void testResultDistributionPlotsCountsAsLinesOrBars() throws Exception {
        TestResultDistributionPlot plot = screen(new TestResultDistributionPlot());
        JFreeChart line = ReportFixture.press(plot, "Run").chart;
        // SMITH's 4 and JONES's 15 each occur once, so each x value has a count of 1.
        assertEquals("4.0=1.0 15.0=1.0", points(line.getXYPlot().getDataset(), 0));
        // The percentages on the second axis: each result is half the samples.
        assertEquals("4.0=50.0 15.0=50.0", points(line.getXYPlot().getDataset(1), 0));

        // Index 1 switches the selector to the bar chart, read as a category dataset with one
        // column per result value.
        org.bratezo.TestDatabase.edt(() -> ((JComboBox<?>) ReportFixture.field(plot, "chartSelector")).setSelectedIndex(1));
        JFreeChart bars = ReportFixture.press(plot, "Run").chart;
        CategoryDataset counts = bars.getCategoryPlot().getDataset();
        assertEquals(2, counts.getColumnCount());
        assertEquals(1, counts.getValue(0, 0).intValue());
        assertEquals(1, counts.getValue(0, 1).intValue());
    }

    @Test
    public void movingAveragePlotsTheDailyStatistics() throws Exception {
        // Two TSH results done on one day in range and one forty days before: a day's statistics
        // need two results (a single result has no standard deviation and is not plotted).
        org.bratezo.LabMaster.dbms.Test tsh = new org.bratezo.LabMaster.dbms.Test();
        // TSH is entered with no normal or reference limits; only its code, sub type and
        // description are set.
        tsh.setTestCode("TSH");
        tsh.setSubType("A");
        tsh.setDescription("Thyrotropin");
        tsh.insert();
        // Both in-range results fall on the same day, two days ago, so that day's statistics come
        // from 6 and 10.
        result("AB000001", "PC00000001", 2, 6.0);
        result("AB000002", "PC00000002", 2, 10.0);
        result("AB000009", "PC00000009", 40, 50.0);
        MovingAveragePlotter plotter = screen(new MovingAveragePlotter());
        // The screen was filled with PHE; the code is replaced by TSH and checked, as on leaving
        // the field, before the sub type is set.
        TestSelectionPanel test = ReportFixture.field(plotter, "testSelectionPanel");
        org.bratezo.TestDatabase.edt(() -> test.setTestID("TSH"));
        org.bratezo.TestDatabase.edt(() -> test.verifyData());
        org.bratezo.TestDatabase.edt(() -> test.setSubType("A"));
        JFreeChart chart = ReportFixture.press(plotter, "Run").chart;
        TimeSeriesCollection series = (TimeSeriesCollection) chart.getXYPlot().getDataset();
        // Only one day in range has results, so Avg holds one point: (6 + 10) / 2 = 8. Min is 6
        // and Max is 10.
        assertEquals("Avg", series.getSeriesKey(3));
        assertEquals(1, series.getItemCount(3));
        assertEquals(8.0, series.getYValue(3, 0), 0.001);
        assertEquals("Min", series.getSeriesKey(1));
        assertEquals(6.0, series.getYValue(1, 0), 0.001);
        assertEquals("Max", series.getSeriesKey(2));
        assertEquals(10.0, series.getYValue(2, 0), 0.001);
    }

    @Test
    public void plotsListTheirRowsInATableThatClosesAlone() throws Exception {
        // Both plots must draw a chart before their rows are shown in a table by
        // ReportsTest.showTable.
        for (Class<?> type : new Class<?>[] { TestResultDistributionPlot.class, MovingAveragePlotter.class }) {
            MemoryWindow plot = ReportsTest.openFilled(type);
            assertNotNull(type.getSimpleName(), ReportFixture.press(plot, "Run").chart);
            ReportsTest.showTable(plot);
        }
    }

    /**
     * Enters a TSH sub type A result for an existing sample and patient, worked daysAgo days
     * before today; no range flag is set.
     */
    private static void result(String sampleID, String patientID, int daysAgo, double value) {
        Result r = new Result();
        r.setSampleID(sampleID);
        r.setPatientID(patientID);
        r.setTestCode("TSH");
        r.setSubType("A");
        r.setWorkDate(ReportFixture.daysAgo(daysAgo));
        r.setResult(Double.valueOf(value));
        r.insert();
    }
}
