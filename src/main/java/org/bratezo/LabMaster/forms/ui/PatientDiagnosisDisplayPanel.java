package org.bratezo.LabMaster.forms.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientDiagnosisCollection;
import org.bratezo.core.Common;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.table.StringEditor;
import org.bratezo.util.NumberRenderer;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.TimestampRenderer;

/**
 * This class is both a display and an entry panel for the Patient Diagnosis
 * Panel.
 *
 * @see JPanel
 */
public class PatientDiagnosisDisplayPanel extends JPanel {

	private static final Logger logger = Logger
			.getLogger(PatientDiagnosisDisplayPanel.class.getName());
	/**
	 * Starts as an empty Patient rather than null. setPatient(null) only logs a warning and leaves
	 * the previous table showing.
	 */
	private Patient currentPatient = new Patient();
	private final PatientDiagnosisCollection currentCollection = new PatientDiagnosisCollection();
	private ListSelectionModel rowSM;
	private int currentSelectionMode = 0;
	private boolean isSingleSelectionMode = true;
	private int focusedRow = -1;
	private boolean isEditable = true;
	private JPanel buttonPanel;
	private JScrollPane dataScrollPane;
	private JTable dataTable;
	private JButton deleteButton;
	private JButton insertButton;
	private JButton updateButton;

	/** Vanilla Constructor */
	public PatientDiagnosisDisplayPanel() {
		super();
		initComponents();
	} // End constructor PatientDiagnosisDisplayPanel

	/**
	 * Method to set the current patient for this form.
	 *
	 * @param patient
	 *            Patient (Class) Current Patient
	 */
	public void setPatient(final Patient patient) {
		currentPatient = patient;
		displayPatientDiagnoses();
	} // End method setPatient

	/**
	 * Method to set the editability of the Panel. By default, if not set, it is
	 * editable.
	 *
	 * @param formEditable
	 *            boolean.
	 */
	public void setEditable(final boolean formEditable) {
		isEditable = formEditable;
	}

	/** Method to display the patients details in the table.. */
	private void displayPatientDiagnoses() {

		// If no patient available, inform log and return.
		if (currentPatient == null) {
			logger.warn("No patient set for panel, can't select data.");
			return;
		} // End if (currentPatient...

		// Reloads the shared collection for this patient. The same collection object is reused for
		// every table built.
		currentCollection.selectAllDiagnosesForPatient(currentPatient);

		// Set the string editor for both simple and mixed case.
		new StringEditor(new SettableCaseJTextField("UPPER"), currentCollection);
		new StringEditor(new SettableCaseJTextField("MIXED"), currentCollection);

		// Create the jTable
		dataTable = new EditableJTable(currentCollection);

		final TableColumnModel tm = dataTable.getColumnModel();

		/* Now, is this a simple table? */
		if (currentCollection instanceof ExtendedTableMetaData) {
			dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			final int[] colWidths = currentCollection.getColumnWidths();
			for (int i = 0; i < tm.getColumnCount(); i++) {
				tm.getColumn(i).setPreferredWidth(colWidths[i]);
			}
		} // End if
		// This mode is set whatever the branch above did, so the preferred widths stay as starting
		// sizes and dragging a border resizes only the columns to its right.
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		// Create additional renderers.
		final TimestampRenderer dtr = new TimestampRenderer("dd-MMM-yyyy");
		// Doubles show two fixed decimal places. For example, 3.5 is shown as 3.50.
		final NumberRenderer FloatRenderer = new NumberRenderer("#######.00",
				java.lang.Double.class);
		final NumberRenderer IntegerRenderer = new NumberRenderer(
				"##########", java.lang.Long.class);

		// Set the renderers for the fields.
		dataTable.setDefaultRenderer(Timestamp.class, dtr);
		dataTable.setDefaultRenderer(Double.class, FloatRenderer);
		// Integer and Long columns share one renderer with no decimals.
		dataTable.setDefaultRenderer(Integer.class, IntegerRenderer);
		dataTable.setDefaultRenderer(Long.class, IntegerRenderer);

		// Add an event capture listener.
		final MouseAdapter rowMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {

				// Define the buttons pressed.
				if (SwingUtilities.isLeftMouseButton(e)) {
					e.getClickCount();
				} // End if
				if (SwingUtilities.isMiddleMouseButton(e)) {
				}
				if (SwingUtilities.isRightMouseButton(e)) {
				} // End if

			} // End method mouseClicked
		};

		// Add the row mouse listener.
		dataTable.addMouseListener(rowMouseListener);

		// Add the table to the scrolling panel.
		dataScrollPane.getViewport().add(dataTable, null);

		// Set the selection mode for this table.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Luckily table already listening!!
		currentCollection.fireTableDataChanged();

		// Disable editing buttons in case.
		insertButton.setEnabled(isEditable);
		updateButton.setEnabled(isEditable);
		deleteButton.setEnabled(isEditable);

	} // End method displayPatientDiagnoses

	/**
	 * Private method to set the selection mode for the selection model.
	 *
	 * @param selectionMode
	 *            int.
	 */
	private void setSelectionMode(final int selectionMode) {

		currentSelectionMode = selectionMode;
		// Only mode 0 counts as single selection. Modes 1 and 2 are interval and multiple
		// interval.
		isSingleSelectionMode = (currentSelectionMode == ListSelectionModel.SINGLE_SELECTION) ? true : false;

		// The previous table's selection model, if any, gets the new mode before rowSM is moved to
		// the new table's model. Listeners added on earlier calls stay on those old models.
		if (rowSM != null) {
			rowSM.setSelectionMode(selectionMode);
		}
		/* 0 = single; 1 = interval; 2 = multiple interval; */
		rowSM = dataTable.getSelectionModel();
		rowSM.setSelectionMode(currentSelectionMode);
		rowSM.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Find out which indexes are selected.
				final ListSelectionModel lsm = (ListSelectionModel) e
						.getSource();
				// With nothing selected, the minimum index is -1. That value is passed as-is to
				// addRow, updateRow and deleteRow.
				focusedRow = lsm.getMinSelectionIndex();

				if (focusedRow < 0) {
					focusedRow = -1;
				} // End if

			} // End method valueChanged.
		});
	}

	private void initComponents() {
		// GEN-BEGIN:initComponents
		dataScrollPane = new JScrollPane();
		dataTable = new JTable();
		buttonPanel = new JPanel();
		insertButton = new JButton();
		updateButton = new JButton();
		deleteButton = new JButton();

		// The four empty rows and six headings are only shown until a patient is set. Every cell
		// is read-only.
		dataTable.setModel(new DefaultTableModel(new Object[][] {
				new Object[6],
				new Object[6],
				new Object[6],
				new Object[6]
		},
				new String[] { "Code", "S/Type", "Description", "Type",
					"First Reported", "Confirmed" }) {
			Class[] types = new Class[] {
				String.class, String.class, String.class, String.class,
				Object.class, Object.class
			};
			boolean[] canEdit = new boolean[] {
				false, false, false, false, false, false
			};

			@Override
			public Class getColumnClass(final int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(final int rowIndex,
					final int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		// Column reordering is off, so view column i stays model column i. The width loop relies
		// on that match.
		dataTable.getTableHeader().setReorderingAllowed(false);
		dataScrollPane.setViewportView(dataTable);

		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		insertButton.setText("Insert");
		insertButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				insertButtonActionPerformed(evt);
			}
		});

		updateButton.setText("Update");
		updateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				updateButtonActionPerformed(evt);
			}
		});

		deleteButton.setText("Delete");
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		final GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout.setHorizontalGroup(buttonPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						buttonPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(buttonPanelLayout
										.createParallelGroup(
												GroupLayout.CENTER)
										.add(insertButton).add(updateButton)
										.add(deleteButton))
								.add(0, 0, Short.MAX_VALUE)));
		buttonPanelLayout.linkSize(new Component[] { deleteButton,
			insertButton, updateButton }, GroupLayout.HORIZONTAL);

		buttonPanelLayout.setVerticalGroup(buttonPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						buttonPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(insertButton)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(updateButton)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(deleteButton)
								.addContainerGap(114, Short.MAX_VALUE)));

		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.add(dataScrollPane, GroupLayout.DEFAULT_SIZE, 521,
								Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(buttonPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(dataScrollPane, GroupLayout.PREFERRED_SIZE,
						0, Short.MAX_VALUE)
				.add(buttonPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	} // GEN-END:initComponents


	private void insertButtonActionPerformed(final ActionEvent evt) {
		// GEN-FIRST:event_insertButtonActionPerformed
		currentCollection.addRow(focusedRow);
		// The table is rebuilt after an insert so the new row appears. Update and delete do not
		// rebuild it.
		displayPatientDiagnoses();
		focusedRow = -1;
	} // GEN-LAST:event_insertButtonActionPerformed

	private void updateButtonActionPerformed(final ActionEvent evt) {
		// GEN-FIRST:event_updateButtonActionPerformed
		currentCollection.updateRow(focusedRow);
	} // GEN-LAST:event_updateButtonActionPerformed

	private void deleteButtonActionPerformed(final ActionEvent evt) {
		// GEN-FIRST:event_deleteButtonActionPerformed
		final boolean deleteRow = Common.askQuestion(null,
				"Delete Focused Row", "Confirm Deletion of highlighted row.");
		if (deleteRow) {
			currentCollection.deleteRow(focusedRow);
		}
	} // GEN-LAST:event_deleteButtonActionPerformed

}
