package org.bratezo.util;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Frame showing an XY line chart of one or more series against a numeric X axis. Set the titles
 * first, then initialiseChart builds the chart; a second dataset may then be put on a second
 * range axis. The chart panel's pop-up menu offers saving, printing and zooming.
 */
public class XYPlotter extends JFrame {

	private String chartTitle = "";
	private String xaxisLabel = "";
	private String yaxisLabel = "";
	private XYPlot plot = null;

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXaxisLabel(String label) {
		xaxisLabel = label;
	}

	public void setYaxisLabel(String label) {
		yaxisLabel = label;
	}

	public void initialiseChart(XYDataset dataset) {
		// By default data points are not marked.
		initialiseChart(dataset, false);
	}

	/**
	 * Builds the chart of the dataset and puts it in this frame.
	 * @param showPoints whether each data point is also marked with a shape
	 */
	public void initialiseChart(XYDataset dataset, boolean showPoints) {
		// The flags ask for a legend and tooltips, but no URLs.
		JFreeChart chart = ChartFactory.createXYLineChart(chartTitle, xaxisLabel, yaxisLabel, dataset,
				PlotOrientation.VERTICAL, true, true, false);
		// showPoints applies to every series of the primary renderer, not to datasets added later
		// with their own renderer.
		plot = chart.getXYPlot();
		((XYLineAndShapeRenderer) plot.getRenderer()).setBaseShapesVisible(showPoints);
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new java.awt.Dimension(700, 450));
		setContentPane(chartPanel);
	}

	/** Adds (or replaces) the range axis at the index, drawn on the right for a second axis. */
	public void setRangeAxis(int index, ValueAxis axis) {
		// The plot is null until initialiseChart runs.
		plot.setRangeAxis(index, axis);
	}

	/**
	 * Adds (or replaces) the dataset at the index, plotted against the range axis of the same
	 * index when there is one, in its own line colours.
	 */
	public void setDataset(int index, XYDataset dataset) {
		plot.setDataset(index, dataset);
		// A dataset is mapped only when a range axis exists at the same index; otherwise it stays
		// on the primary axis. Call setRangeAxis first.
		if (plot.getRangeAxis(index) != null) {
			plot.mapDatasetToRangeAxis(index, index);
		}
		if (index > 0) {
			// Each extra dataset gets its own renderer, lines without shapes, and so its own
			// colours. Index 0 keeps the chart's renderer.
			plot.setRenderer(index, new XYLineAndShapeRenderer(true, false));
		}
	}
}
