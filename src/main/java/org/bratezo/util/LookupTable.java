/*
 * Shows the rows of a SQL query in a sortable table inside a dialog and lets the user pick one row
 * or several. The full constructors store the connection, query, labels and optional widths, build
 * the layout, size the dialog and call initialiseData, which wraps a JDBCAdapter in a LookupRow
 * sorter, runs the query and tracks the lowest selected row. Select, or a left double-click,
 * copies the chosen rows out of the sorter and hides the dialog, while Cancel clears them. Callers
 * read getSelectedRow or getSelectedRows once the dialog is hidden, and the setters plus getData
 * let a dialog built without a query load one later.
 */
package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class LookupTable extends JDialog {

	/**
	 * While true, every Select prints the width of each column that has a configured width.
	 */
	private boolean DEBUG = true;
	Connection DB_conn;
	private String[]  columnLabels;
	private int[] columnWidths;
	String SQL_cmd;
	JDBCAdapter dataConnection;
	LookupRow sortedTable;
	ListSelectionModel rowSM;
	/**
	 * Chooses whether Select fills selectedRow or selectedRows; setSelectionMode keeps it in step
	 * with currentSelectionMode.
	 */
	boolean isSingleSelectionMode = true;

	Vector selectedRow = null;
	Vector selectedRows = null;
	/**
	 * Lowest selected row index as reported by the selection model, or -1 when nothing is
	 * selected.
	 */
	int focusedRow;
	int currentSelectionMode = ListSelectionModel.SINGLE_SELECTION;


	JPanel panel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable resultsTable = new JTable();
	JLabel HeaderLabel = new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel buttonPanel = new JPanel();
	JButton saveButton = new JButton();
	JButton cancelButton = new JButton();

        /**
         * Runs the query during construction but does not show the dialog; setSize after pack
         * replaces the packed size with a fixed 550 by 600.
         */
        public LookupTable(Frame frame, String title, boolean modal, Connection dblink, String sql, String[] labels, int[] widths) {
		super(frame, title, modal);
		DB_conn = dblink;
		SQL_cmd = sql;
		columnLabels = labels;
		columnWidths = widths;

		try {
			jbInit();
			pack();
			setSize(550, 600);
			this.initialiseData();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Without widths, columnWidths stays null, so setColumnWidths leaves the automatic column
	 * sizing in place.
	 */
	public LookupTable(Frame frame, String title, boolean modal, Connection dblink, String sql, String[] labels) {
		super(frame, title, modal);

		DB_conn = dblink;
		SQL_cmd = sql;
		columnLabels = labels;
		try {
			jbInit();
			pack();
			setSize(300, 450);
			this.initialiseData();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the dialog at once without loading any data; when modal, setVisible(true) blocks here
	 * until the dialog is hidden.
	 */
	public LookupTable(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
			setSize(300,400);
			setVisible(true);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public LookupTable() {
		this(null, "", false);
	}

	/**
	 * Builds a modal dialog that is neither loaded nor shown, so the caller sets the connection,
	 * query and labels, then calls getData and shows it.
	 */
	public LookupTable(Frame f) {
		super(f, "", true);
		try {
			jbInit();
			pack();
			setSize(300,400);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The resultsTable placed in the viewport here is an empty placeholder that initialiseData
	 * replaces.
	 */
	void jbInit() throws Exception {
		panel1.setLayout(borderLayout2);
		resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		HeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().setLayout(borderLayout1);
		saveButton.setPreferredSize(new Dimension(73, 27));
		saveButton.setMnemonic('s');
		saveButton.setText("Select");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButton_actionPerformed(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.setMnemonic('c');
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		getContentPane().add(panel1, BorderLayout.CENTER);
		panel1.add(HeaderLabel,  BorderLayout.NORTH);
		panel1.add(jScrollPane1,  BorderLayout.CENTER);
		getContentPane().add(buttonPanel,  BorderLayout.SOUTH);
		buttonPanel.add(saveButton, null);
		buttonPanel.add(cancelButton, null);
		jScrollPane1.getViewport().add(resultsTable, null);
	}

	private void initialiseData()
	{
		System.out.println("LookupTable: initialising");

            try {
                // These returns leave the method entirely, so nothing is queried when the
                // connection is null or closed.
                if (DB_conn == null) { System.out.println("LookupTable: DBMS connection is NULL!"); return; }
		if (DB_conn.isClosed()) {
                    System.out.println("LookupTable: DBMS connection is closed!"); return;
                }
		else {
			dataConnection = new JDBCAdapter(DB_conn);
			sortedTable = new LookupRow(dataConnection);
			focusedRow = -1;

			// The new table is added to the viewport further down, where it replaces the
			// placeholder from jbInit as the viewport's view.
			resultsTable = new JTable(sortedTable);
			resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

      // Doubles show two decimals, and Integer and Long columns share a whole-number renderer.
      NumberRenderer FloatRenderer = new NumberRenderer("#######.00", Double.class);
      NumberRenderer IntegerRenderer = new NumberRenderer("##########", Long.class);
      resultsTable.setDefaultRenderer(Double.class, FloatRenderer);
      resultsTable.setDefaultRenderer(Integer.class, IntegerRenderer);
      resultsTable.setDefaultRenderer(Long.class, IntegerRenderer);

			sortedTable.addMouseListenerToHeaderInTable(resultsTable);
			sortedTable.addMouseListenerToTableBody(resultsTable);
			jScrollPane1.getViewport().add(resultsTable, null);
		}
            } catch (Exception sqle) {
                System.out.println("LookupTable: ERROR!!");
                System.out.println(sqle.toString());
            }

		// The query runs only after the sorter and table exist, and the labels are passed to the
		// adapter after it.
		System.out.println("LookupTable: Executing query '" + SQL_cmd.trim() + "'");
		dataConnection.executeQuery(SQL_cmd);
		dataConnection.setColumnLabels(columnLabels);
		// The stored mode is applied here, so a setSelectionMode call made before getData still
		// takes effect; getMinSelectionIndex gives -1 for an empty selection.
		rowSM = resultsTable.getSelectionModel();
		rowSM.setSelectionMode(currentSelectionMode);
                rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				focusedRow = lsm.getMinSelectionIndex();
				if (focusedRow < 0) { focusedRow = -1; }
			}
		});
		// Column widths are applied last, after the sorter is notified of the new rows.
		sortedTable.tableChanged(null);
                setColumnWidths(resultsTable);
	}

	public void setSelectionMode(int sm) {
		currentSelectionMode = sm;
		if (currentSelectionMode == ListSelectionModel.SINGLE_SELECTION) { isSingleSelectionMode = true; } else { isSingleSelectionMode = false; }
		// rowSM stays null until initialiseData runs, so before that the mode is only stored.
		if (rowSM != null) { rowSM.setSelectionMode(sm); }
	}

	public void setLabel(String newLabel) {
		HeaderLabel.setText(newLabel);
	}

    /*
     * Apply the column widths specified in columnWidths to the table columns.
     */
    private void setColumnWidths(JTable table) {

			// With no widths, the table keeps the AUTO_RESIZE_SUBSEQUENT_COLUMNS mode set in
			// initialiseData.
			if (columnWidths == null) { return; }
			if (columnWidths.length ==0) { return; }

			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			TableModel model = table.getModel();
      // Stops at the shorter of the two lengths; with four columns and widths {80, 120}, only the
      // first two columns change. The minimum equals the preferred width, so a column cannot
      // shrink below it.
      for (int i=0; i< table.getColumnCount() && i < columnWidths.length; i++) {

				TableColumn column = table.getColumnModel().getColumn(i);

				column.setMinWidth(columnWidths[i]);
        column.setPreferredWidth(columnWidths[i]);
      }
      // After the widths are set, only the last column takes up any extra width of the dialog.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      table.validate();

    }


	// Sortable table model that selects the row on a left double-click
	class LookupRow extends TableSorter
	{
		public LookupRow(TableModel model)
		{
			super(model);
		}

		/**
		 * Ignores the clicked cell and runs Select, which uses the row the selection listener last
		 * recorded.
		 */
		public void runLeftDoubleClick(int row, int column)
		{
			saveButton_actionPerformed(null);
		}
	}



	void saveButton_actionPerformed(ActionEvent e) {
		if (isSingleSelectionMode) {
			// A stale index that getRowAt rejects counts as no selection.
			if (focusedRow >= 0) { try { selectedRow = sortedTable.getRowAt(focusedRow); } catch (ArrayIndexOutOfBoundsException aieee) { selectedRow = null; } }
			else { selectedRow = null; }
		}
		else {
			// Walks every row and keeps the ones the selection model marks as selected; an empty
			// Vector means Select was pressed with nothing chosen.
			selectedRows = new Vector();
			for (int i = 0; i < sortedTable.getRowCount(); i++) {
				if (rowSM.isSelectedIndex(i)) { selectedRows.addElement(sortedTable.getRowAt(i)); }
			}
		}

    if (DEBUG) {
			if (columnWidths != null) {
      	TableModel model = resultsTable.getModel();
      	for (int i=0; i<resultsTable.getColumnCount() && i<columnWidths.length; i++) {
        	TableColumn column = resultsTable.getColumnModel().getColumn(i);
        	System.out.println("Column "+i+" is "+column.getWidth()+" pixels wide");
      	}
			}
		}


                // Hiding the dialog returns control to a caller that showed it modally.
                setVisible(false);
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		// Clear anything previously selected
		selectedRow = null;
		selectedRows = null;
                setVisible(false);
	}

	/**
	 * Null means Cancel or no choice; selectedRows is set only by Select in a multiple-selection
	 * mode.
	 */
	public Vector getSelectedRow() { return selectedRow; }
	public Vector getSelectedRows() { return selectedRows; }

	// Initialise stuff
	public void setConnection(Connection c) { DB_conn = c; }
	/**
	 * These setters only store values, which take effect at the next getData.
	 */
	public void setQuery(String q) { SQL_cmd = q; }
	public void setColumnLabels(String[] labels) { columnLabels = labels; }
        public void setColumnWidths(int[] data) { columnWidths = data; }


	/**
	 * Each call builds a new table model and table and runs the query again.
	 */
	public void getData()
	{
		this.initialiseData();
	}

}
