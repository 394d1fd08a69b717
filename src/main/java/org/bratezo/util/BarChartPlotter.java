package org.bratezo.util;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

/**
 * Frame showing a vertical bar chart of a category dataset, one bar per category in the order the
 * categories were added. Set the titles first, then initialiseChart builds the chart. The chart
 * panel's pop-up menu offers saving, printing and zooming.
 */
public class BarChartPlotter extends JFrame {

	private String chartTitle = "";
	private String xaxisLabel = "";
	private String yaxisLabel = "";

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXaxisLabel(String label) {
		xaxisLabel = label;
	}

	public void setYaxisLabel(String label) {
		yaxisLabel = label;
	}

	/** Builds the bar chart of the dataset and puts it in this frame. */
	public void initialiseChart(CategoryDataset dataset) {
		JFreeChart chart = ChartFactory.createBarChart(chartTitle, xaxisLabel, yaxisLabel, dataset,
				PlotOrientation.VERTICAL, true, true, false);
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new java.awt.Dimension(700, 450));
		setContentPane(chartPanel);
	}
}
