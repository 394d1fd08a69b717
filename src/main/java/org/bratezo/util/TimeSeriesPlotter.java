package org.bratezo.util;

import java.awt.Color;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Frame showing a chart of one or more time series against a date axis. Set the titles (and
 * whether points are joined) first, then initialiseChart builds the chart; series colours may be
 * set afterwards. The chart panel's pop-up menu offers saving, printing and zooming.
 */
public class TimeSeriesPlotter extends JFrame {

	private String chartTitle = "";
	private String xaxisLabel = "";
	private String yaxisLabel = "";
	private boolean linesBetweenPoints = true;
	private XYLineAndShapeRenderer renderer = null;

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXaxisLabel(String label) {
		xaxisLabel = label;
	}

	public void setYaxisLabel(String label) {
		yaxisLabel = label;
	}

	/**
	 * With false the data points of the first series are drawn as separate marks, not joined; the
	 * series after it (such as mean and limit lines) are still drawn as lines.
	 */
	public void setLinesBetweenPoints(boolean lines) {
		linesBetweenPoints = lines;
	}

	/** Builds the chart of the dataset (a TimeSeriesCollection) and puts it in this frame. */
	public void initialiseChart(XYDataset dataset) {
		// The flags ask for a legend and tooltips, but no URLs.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(chartTitle, xaxisLabel, yaxisLabel, dataset,
				true, true, false);
		// The renderer is null until this runs, so the colour setters must be called after it.
		renderer = (XYLineAndShapeRenderer) chart.getXYPlot().getRenderer();
		if (!linesBetweenPoints) {
			// Only series 0 is drawn without lines; later series keep their lines.
			renderer.setSeriesLinesVisible(0, false);
			renderer.setSeriesShapesVisible(0, true);
		}
		ChartPanel chartPanel = new ChartPanel(chart);
		// The preferred size takes effect when the frame is packed.
		chartPanel.setPreferredSize(new java.awt.Dimension(700, 450));
		setContentPane(chartPanel);
	}

	/** Colours the series at the index; call after initialiseChart. */
	public void setSeriesColour(int series, Color colour) {
		renderer.setSeriesPaint(series, colour);
	}

	/** Gives the series from first to last, inclusive, the same colour; call after initialiseChart. */
	public void setSeriesSameColour(int first, int last, Color colour) {
		// Both ends are included; 1 to 3 colours three series.
		for (int series = first; series <= last; series++) {
			renderer.setSeriesPaint(series, colour);
		}
	}
}
