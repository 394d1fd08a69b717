/*
 * Opens a stand-alone window with an editable table of objectstore rows, read through the
 * connection held by Common. main may first pass its first argument to Common.build; the
 * constructor then shows the frame and attaches the connection. Next it installs the row and
 * column validators, and only then queries and displays the rows. Closing the window closes the
 * shared connection and exits the JVM.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.JFrame;

import org.bratezo.table.ColumnValidator;
import org.bratezo.table.EditTable;

public class ObjectStoreTable {
	boolean runRemote  = false;
	ObjectTableValidator rv;
	ColumnValidator[] cv;
	EditTable et = new EditTable();
	Connection conn;
	boolean standAlone = true;
	JFrame f = new JFrame();


	public ObjectStoreTable() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start up the object list editor as a java application
	 */
	public static void main(String args[]) {
		// Runs before the table is built, because jbInit takes its connection from Common.
		if (args.length > 0) Common.build(args[0]);
		new ObjectStoreTable();
	}

	private void jbInit() throws Exception {
		// Closes the shared connection before exiting, since nothing else closes it.
		this.f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				Common.closeConnection();
				System.exit(0);
			}
		});
		this.f.setTitle("List of Objects");
		this.f.getContentPane().add(this.et, BorderLayout.CENTER);
		this.f.pack();
		// Replaces the packed size with a fixed 650 by 650 window.
		this.f.setSize(650, 650);
		this.f.setVisible(true);
		// The validators and connection are set before getData, so the table has them when the
		// rows are loaded.
		this.et.setConnection(Common.getConnection());
    defineRowValidator();
    defineColumnValidators(10);
		this.et.setRowValidator(this.rv);
		this.et.setColumnValidators(this.cv);
		// Rows come back in ascending object_id order, and object_id is the first column, the one
		// that column validator 0 makes read-only.
		this.et.getData("Select  object_id, name, description,"
				+ "object_type_code, author,"
				+ " created_at, reference_time,"
				+ " latitude, longitude, url_path, url_base"
				+ " from objectstore order by object_id");
		this.et.displayData();
	}

	/**
	 * Defines a validator for each column; only the first column is read-only
	 */
	public void defineColumnValidators(int cols) {
		// Every slot first gets a default validator; indices 0 to 9 are then replaced, so cols
		// must be at least 10, and any slots above 9 keep the default.
		this.cv = new ColumnValidator[cols];
		for (int i = 0; i < cols; i++) {
			this.cv[i] = new ColumnValidator();
		}
		this.cv[0] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		// Column 0 is the only one not editable; all ten overrides accept any value.
		this.cv[0].setCellEditable(false);
		this.cv[1] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[1].setCellEditable(true);
		this.cv[2] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[2].setCellEditable(true);
		this.cv[3] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[3].setCellEditable(true);
		this.cv[4] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[4].setCellEditable(true);
		this.cv[5] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[5].setCellEditable(true);
		this.cv[6] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[6].setCellEditable(true);
		this.cv[7] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[7].setCellEditable(true);
		this.cv[8] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[8].setCellEditable(true);
		this.cv[9] = new ColumnValidator() {
			public boolean isValid(Object value) {
				return true;
			}
		};
		this.cv[9].setCellEditable(true);

	}

	/**
	 * Creates the validator for row data
	 */
	public void defineRowValidator() {
		// Built fresh on each call; jbInit hands it to the table after calling this.
		this.rv = new ObjectTableValidator();
	}
}
