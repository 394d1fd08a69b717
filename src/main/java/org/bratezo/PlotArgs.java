package org.bratezo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Plot settings dialog. The user picks the column for the X axis, one or more columns to plot
 * against it, the chart and axis titles and, when the option panel is enabled, one of the data
 * codes (for instance the test to plot). Column numbers are indexes into the labels given.
 * getStatus tells whether Plot was pressed; cancelling or closing the dialog gives false.
 */
public class PlotArgs extends JDialog {

	JTextField graphTitleField = new JTextField(25);
	JTextField xAxisLabelField = new JTextField(25);
	JTextField yAxisLabelField = new JTextField(25);
	JComboBox<String> xAxisColumnCombo;
	JList<String> yAxisColumnList;
	JLabel dataOptionLabel = new JLabel("Data");
	JComboBox<String> dataOptionCombo;
	JButton plotButton = new JButton("Plot");
	JButton cancelButton = new JButton("Cancel");

	private boolean status = false;

	/**
	 * @param labels the column names, in column order
	 * @param codes the choices of the option panel; null when there are none
	 */
	public PlotArgs(Frame owner, String title, boolean modal, String[] labels, String[] codes) {
		super(owner, title, modal);
		// Both the combo and the list are built from the same labels array, so getXAxisColNum and
		// getYAxisDataSets return positions in that array.
		xAxisColumnCombo = new JComboBox<String>(labels);
		yAxisColumnList = new JList<String>(labels);
		yAxisColumnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		yAxisColumnList.setVisibleRowCount(3);
		// With null codes the combo is empty and getSelectedDataOption returns null.
		dataOptionCombo = codes == null ? new JComboBox<String>() : new JComboBox<String>(codes);
		// The data option row stays hidden until setOptionPanelEnabled(true) is called.
		setOptionPanelEnabled(false);

		JPanel fieldPanel = new JPanel(new GridBagLayout());
		addRow(fieldPanel, 0, new JLabel("Graph Title"), graphTitleField);
		addRow(fieldPanel, 1, new JLabel("X Axis Column"), xAxisColumnCombo);
		addRow(fieldPanel, 2, new JLabel("X Axis Label"), xAxisLabelField);
		addRow(fieldPanel, 3, new JLabel("Y Axis Columns"), new JScrollPane(yAxisColumnList));
		addRow(fieldPanel, 4, new JLabel("Y Axis Label"), yAxisLabelField);
		addRow(fieldPanel, 5, dataOptionLabel, dataOptionCombo);

		plotButton.addActionListener((ActionEvent e) -> {
			status = true;
			setVisible(false);
		});
		// Cancel does not touch status; only Plot sets it true.
		cancelButton.addActionListener((ActionEvent e) -> setVisible(false));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(plotButton);
		buttonPanel.add(cancelButton);
		// Pressing Enter anywhere in the dialog acts as Plot.
		getRootPane().setDefaultButton(plotButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The label goes first in the row, aligned right. The field goes in column 1 and takes all the
	 * extra width.
	 */
	private void addRow(JPanel panel, int row, JLabel label, java.awt.Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(1, 4, 1, 4);
		c.anchor = GridBagConstraints.EAST;
		panel.add(label, c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
	}

	/** Shows or hides the choice of data code. */
	public void setOptionPanelEnabled(boolean enabled) {
		dataOptionLabel.setVisible(enabled);
		dataOptionCombo.setVisible(enabled);
	}

	public boolean getStatus() {
		return status;
	}

	public String getGraphTitle() {
		return graphTitleField.getText();
	}

	public String getXAxisLabel() {
		return xAxisLabelField.getText();
	}

	public String getYAxisLabel() {
		return yAxisLabelField.getText();
	}

	/**
	 * A combo with items starts with the first one selected, so this is -1 only when labels is
	 * empty.
	 */
	public int getXAxisColNum() {
		return xAxisColumnCombo.getSelectedIndex();
	}

	/** The column numbers chosen for the Y axis, one series each. */
	public int[] getYAxisDataSets() {
		// The indexes come in ascending order; an empty array means no Y column was picked.
		return yAxisColumnList.getSelectedIndices();
	}

	public String getSelectedDataOption() {
		return (String) dataOptionCombo.getSelectedItem();
	}
}
