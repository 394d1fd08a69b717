/*
 * Swing window for typing SQL, running it against a JDBC database, and viewing, saving or plotting
 * the results. SELECT text runs on a background thread through a JDBCAdapter, which is also the
 * model of the results JTable. Other statements run on conn or through Common, and SET statements
 * run on a second connection that writeResults opens. The table, the row counter, Save Results and
 * Plot all read the same dataConnection, so each setConnection or getDBMSConnection call replaces
 * what they see. The window-closing event, the Exit menu item and the Exit button all end in
 * fileExit_actionPerformed.
 */
package org.bratezo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DecimalEditor;
import org.bratezo.table.IntegerEditor;
import org.bratezo.util.IntegerField;
import org.bratezo.util.JDBCAdapter;
import org.bratezo.util.NumberRenderer;
import org.bratezo.util.TimeSeriesPlotter;
import org.bratezo.util.TimestampRenderer;
import org.bratezo.util.XYPlotter;

/**
 * The fields that build the frame are declared at the bottom of the class. Java runs field
 * initializers before any constructor body, so they already exist when jbInit runs.
 */
public class QueryTool extends MemoryWindow {
	private static Logger logger = Logger.getLogger(QueryTool.class.getName());

	/**
	 * conn runs non-SELECT statements and is closed by the Connections menu. local_conn is opened
	 * on demand by writeResults from the current* fields, and SET statements run only on it.
	 */
	Connection conn,local_conn;
	/**
	 * Table model for jTable1 and the source for the row count, saving and plotting. It is
	 * replaced wholesale by setConnection and getDBMSConnection.
	 */
	JDBCAdapter dataConnection;

	boolean standAlone = true;
	int		selectedRow;

	/**
	 * Set by getDBMSConnection and reused by writeResults to open local_conn. They stay empty when
	 * the connection came from setConnection or Common.
	 */
	String currentURL = "";
	String currentDriver = "";
	String currentUser = "";
	String currentPassword = "";
	/**
	 * Relative name, so the file lands in the process working directory. It is overwritten on each
	 * run made with Display Results off.
	 */
	String currentResultsFile = "sqloutput.txt";

	// Construct the frame
	public QueryTool() {
		// Needed so processWindowEvent receives window events without a registered listener. The
		// same call appears in both constructors.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// Layout failures are only printed, so the window can come up partly built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * flag becomes isStandAlone, which selects between exiting the process and only disposing this
	 * window.
	 */
	public QueryTool(boolean flag,Connection newConn) {
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		conn = newConn;
		isStandAlone = flag;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// Routes the close box to the same exit path as the menu and the button, so the form
		// location is saved and the process may exit.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			fileExit_actionPerformed(null);
		}
	}

	@Override
	public void initialise() {
		// The superclass setup runs first. The window is connected through Common before it is
		// shown.
		super.initialise();
		setConnection(Common.getConnection());
		setVisible(true);
	}

	public void setConnection(Connection newConn) {
		conn = newConn;
		// Every call builds a new adapter and a new JTable, so any earlier results and row
		// selection are dropped.
		dataConnection = new JDBCAdapter(conn);
		setupDataTable();
	}
	//Component initialization
	private void jbInit() throws Exception  {
		getContentPane().setLayout(borderLayout1);
		// The size must be set here because frameSize is read from it further down for centring.
		this.setSize(new Dimension(751, 506));
		this.setTitle("SQL Editor");
		menuFile.setText("File");
		menuFileExit.setText("Exit");
		menuFileExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileExit_actionPerformed(e);
			}
		});
		menuConnection.setText("Connections");
		menuConnectionConnect.setText("Database connection...");
		menuConnectionConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuConnectionConnect_actionPerformed(e);
			}
		});
		menuHelp.setText("Help");
		menuHelpAbout.setText("About");
		menuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				helpAbout_actionPerformed(e);
			}
		});

		exitButton.setMaximumSize(new Dimension(70, 27));
		exitButton.setMinimumSize(new Dimension(70, 27));
		exitButton.setPreferredSize(new Dimension(70, 27));
		exitButton.setText("Exit");
		exitButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				exitButton_mouseClicked(e);
			}
		});
		RowCount.setEditable(false);
		RowNum.setDisabledTextColor(Color.white);
		RowNum.setEditable(false);
		// With a vertical split, the left component is the top pane, so the results sit above the
		// query text.
		mainPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		mainPane.setLeftComponent(resultsPanel);
		mainPane.setRightComponent(queryPanel);
		buttonPanel.setLayout(boxLayout21);
		SQL_query.setText("");
		queryPanel.setLayout(borderLayout2);
		resultsPanel.setLayout(borderLayout3);
		runSQL.setMaximumSize(new Dimension(70, 27));
		runSQL.setMinimumSize(new Dimension(70, 27));
		runSQL.setPreferredSize(new Dimension(70, 27));
		plotButton.setMaximumSize(new Dimension(70, 27));
		plotButton.setMinimumSize(new Dimension(70, 27));
		plotButton.setPreferredSize(new Dimension(70, 27));
		clearButton.setMaximumSize(new Dimension(70, 27));
		clearButton.setMinimumSize(new Dimension(70, 27));
		clearButton.setPreferredSize(new Dimension(70, 27));
		menuFile.add(LoadSQL_Item);
		menuFile.add(SaveSQL_Item);
		menuFile.add(SaveResults_Item);
		menuFile.addSeparator();
		menuFile.add(menuFileExit);
		menuConnection.add(menuConnectionConnect);
		menuOptions.add(menuOptionsDisplayResults);
		menuHelp.add(menuHelpAbout);
		Options.add(menuFile);
		Options.add(menuConnection);
		Options.add(menuOptions);
		Options.add(menuHelp);
		this.setJMenuBar(Options);
		buttonPanel.add(plotButton);
		// The empty panels jPanel1 and jPanel2 sit between the button groups in the vertical
		// BoxLayout.
		buttonPanel.add(jPanel1, null);
		buttonPanel.add(runSQL);
		buttonPanel.add(clearButton);
		buttonPanel.add(jPanel2, null);
		buttonPanel.add(exitButton);
		getContentPane().add(mainPane, BorderLayout.CENTER);
		mainPane.add(resultsPanel, "left");
		resultsPanel.add(resultsScrollPane, BorderLayout.CENTER);
		resultsScrollPane.getViewport().add(jTable1, null);
		mainPane.add(queryPanel, "right");
		queryPanel.add(queryScrollPane, BorderLayout.CENTER);
		queryScrollPane.getViewport().add(SQL_query, null);
		counterPanel.add(RowNumLabel);
		counterPanel.add(RowNum);
		counterPanel.add(totalCountLabel);
		counterPanel.add(RowCount);
		getContentPane().add(counterPanel, BorderLayout.SOUTH);
		getContentPane().add(buttonPanel, BorderLayout.EAST);
		this.validate();

		//Center the window
		Dimension  screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension  frameSize = this.getSize();
		plotButton.setText("Plot");
		plotButton.setToolTipText("Plot data from list");
		plotButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				plotButton_mouseClicked(e);
			}
		});
		menuOptions.setText("Options");
		menuOptionsDisplayResults.setText("Display Results");
		// Starts checked, so by default SELECT results go to the table rather than to the results
		// file.
		menuOptionsDisplayResults.setSelected(true);
		menuOptionsDisplayResults.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuOptionsDisplayResults_actionPerformed(e);
			}
		});
		LoadSQL_Item.setText("Load SQL");
		LoadSQL_Item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LoadSQL_Item_actionPerformed(e);
			}
		});
		SaveSQL_Item.setText("Save SQL");
		SaveSQL_Item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SaveSQL_Item_actionPerformed(e);
			}
		});
		SaveResults_Item.setText("Save Results");
		SaveResults_Item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SaveResults_Item_actionPerformed(e);
			}
		});
		clearButton.setText("Clear");
		clearButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				clearButton_mouseClicked(e);
			}
		});
		totalCountLabel.setText("Of");
		totalCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
		RowNumLabel.setText("Row");
		RowNumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		runSQL.setText("Run");
		// The buttons listen for mouse clicks, not for ActionEvents, so they respond only to a
		// mouse click.
		runSQL.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				runSQL_mouseClicked(e);
			}
		});

		//limit the frame to the screen size
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		setup_GlassPane();
		mainPane.setDividerLocation(350);
		// Centres the frame, e.g. on a 1920x1080 screen: ((1920-751)/2, (1080-506)/2) = (584,
		// 287).
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

    public static void main(String[] args) {
		// The first argument is a configuration file for Common. With no argument, fixed log4j and
		// configuration paths are used instead.
		if (args.length > 0) {
			Common.build(args[0]);
			QueryTool qt = new QueryTool();
			// The window is shown before setConnection, so the table is empty until the connection
			// is made.
			qt.setVisible(true);
			// A DBMS user of NOBODY (in any case) means no real login is set, so a dbConnection
			// dialog asks for the user name and password and stores them in Common before
			// connecting.
			if(Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
				dbConnection userData = new dbConnection(false);
				Common.setDBMSUser(userData.getUserName());
				Common.setUserPassword(userData.getPassword());
				userData = null;
				qt.setConnection(Common.getConnection());
			} else {
				qt.setConnection(Common.getConnection());
			}
		} else {
			PropertyConfigurator.configure("/home/labuser/log4j.properties");
			Common.build("/home/labuser/testLabdbms.conf");
			QueryTool qt = new QueryTool();
			qt.setVisible(true);
			qt.setConnection(Common.getConnection());
		}
	}

	public void getDBMSConnection() {
		try {
			// Does nothing when conn is open. The Connections menu closes conn first so this
			// branch always prompts from there.
			if(conn == null || conn.isClosed()) {
				dbConnection connData = new dbConnection();
				toFront();		// Restore focus from connection dialog
				// A missing parameter set is only reported. The code still goes on with whatever
				// the getters return.
				if(connData.gotParameters() == false) {
					System.out.println("TableFrame: No DBMS connection parameters available!");
				}
				currentURL = connData.getURL();
				currentDriver = connData.getDriver();
				currentUser = connData.getUserName();
				currentPassword = connData.getPassword();
				// The adapter opens its own connection from the parameters. conn itself is not set
				// here.
				dataConnection = new JDBCAdapter(
					connData.getURL(),
					connData.getDriver(),
					connData.getUserName(),
					connData.getPassword()
				);
				setupDataTable();
			}
		} catch (SQLException sex) {
			sex.printStackTrace();
		}
	}
	public void setupDataTable() {
		// The adapter is passed as the TableModel, so the table shows whatever the last
		// executeQuery loaded.
		jTable1 = new JTable(dataConnection);
		setUpIntegerEditor(jTable1);
		setUpDoubleEditor(jTable1);
		setNumberRenderer(jTable1);
		setTimestampRenderer(jTable1);
		// Auto-resize is off so that wide result sets scroll sideways instead of squeezing
		// columns.
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		resultsScrollPane.getViewport().add(jTable1,null);

		// Listen for row selections
		ListSelectionModel rowSM = jTable1.getSelectionModel();
		rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();

				// getMinSelectionIndex is -1 when the selection is cleared, and that case leaves
				// the counter unchanged. Otherwise the counter is 1-based, e.g. row index 0 shows
				// as 1.
				selectedRow = lsm.getMinSelectionIndex();
				if(selectedRow >= 0) {
					RowNum.setValue(selectedRow + 1);
				}
			}
		});
	}
	public void fileExit_actionPerformed(ActionEvent e) {
		saveFormLocation();
		// isStandAlone comes from the two-argument constructor. A stand-alone run closes Common's
		// connection and ends the JVM; an embedded window is only hidden and disposed.
		if (isStandAlone) {
			Common.closeConnection();
			System.exit(0);
		} else {
			setVisible(false);
			dispose();
		}
	}

	public void helpAbout_actionPerformed(ActionEvent e) {
	}

	void exitButton_mouseClicked(MouseEvent e) {
		fileExit_actionPerformed(null);
	}
	void runSQL_mouseClicked(MouseEvent e) {
		execute_SQL();
	}
	private void execute_SQL() {
		// The prefix tests use the untrimmed, upper-cased text. A query that begins with a space
		// or a newline is therefore not seen as SELECT or SET and goes to the override path.
		if(SQL_query.getText().toUpperCase().startsWith("SET")) {
			// If writeResults has not yet opened local_conn, the SET text is dropped without a
			// message. Either way the method returns here.
			if(local_conn != null) {
				try {
					Statement setSQL = local_conn.createStatement();
					setSQL.execute(SQL_query.getText().trim());
					setSQL.close();
				} catch(SQLException sex) {
					sex.printStackTrace();
					logger.warn(sex);
					Common.showMessage(this,"SQL Error","SQL failed with the following message:\n" + sex.getMessage());
				}
			}
			return;
		}
		if(!SQL_query.getText().toUpperCase().startsWith("SELECT")) {
			// Ask user for password
			String password = JOptionPane.showInputDialog(this,"Enter Override Password for non-SELECT SQL","Override Required",JOptionPane.QUESTION_MESSAGE);
			if(password == null) {
				return;
			}
			if(!password.trim().equalsIgnoreCase("Freddo")) {
				Common.showMessage("Sorry, incorrect password.");
				return;
			}
			// The statement runs on the connection handed in, which is not always Common's.
			if(conn != null) {
				try {
					Statement sql_cmd = conn.createStatement();
					sql_cmd.execute(SQL_query.getText());
					sql_cmd.close();
				} catch(SQLException sex) {
					logger.warn(sex);
					Common.showMessage("SQL failed - " + sex.getMessage());
				}
				return;
			}
			// Reached only when conn is null. Common runs the statement and reports failure
			// through its stored SQLException.
			boolean success = Common.executeSQL(SQL_query.getText());
			if(!success) {
				Common.showMessage("SQL failed - " + Common.getSQLException().getMessage());
			}
			return;
		}
		// First check if user wants to display these data.
		if(menuOptionsDisplayResults.isSelected()) {
			// The glass pane blocks mouse input until the worker thread calls setBusy(false).
			setBusy(true);
			new Thread() {
				public void run() {
					long startTime = System.currentTimeMillis();
					// executeQuery returns the exception instead of throwing it, and null on
					// success. The row count is updated even after a failure.
					SQLException sex = dataConnection.executeQuery(SQL_query.getText());
					if(sex != null) {
						logger.warn(sex);
						Common.showMessage(null,"SQL Error","SQL failed with the following message:\n" + sex.getMessage());
					}
					RowCount.setValue(dataConnection.getRowCount());
					long endTime = System.currentTimeMillis();
					// Integer division gives whole seconds, e.g. 2500 ms prints 2.
					System.out.println("Back from query, building new table for " + dataConnection.getRowCount() + " rows in " + (endTime - startTime) / 1000 + " seconds.");
					setBusy(false);
				}
			}.start();
		} else {
			setBusy(true);
			new Thread() {
				public void run() {
					writeResults(SQL_query.getText());
					// The count is reset to 0 because the rows went to the file rather than to the
					// table.
					RowCount.setValue(0);
					setBusy(false);
				}
			}.start();
		}
	}

	void clearButton_mouseClicked(MouseEvent e) {
		SQL_query.setText("");
	}

	void LoadSQL_Item_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			System.out.println("You chose " + chooser.getSelectedFile().getName());
			// Replaces the query text with the file contents.
			loadSQL(chooser.getSelectedFile());
		} else {
			System.out.println("You cancelled.");
		}
	}
	void SaveSQL_Item_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			saveSQL(chooser.getSelectedFile());
		}
	}
	void SaveResults_Item_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			// saveResults reports failure by returning false, and only that case shows a message.
			if(!dataConnection.saveResults(chooser.getSelectedFile())) {
				Common.showMessage(this,"Save Error","Cannot write the results to " + chooser.getSelectedFile());
			}
		}
	}
	void menuConnectionConnect_actionPerformed(ActionEvent e) {
		try {
			if(conn != null) {
				// Closing conn makes the conn.isClosed() test in getDBMSConnection true, so a new
				// connection dialog is shown. An error on close is ignored.
				conn.close();
			}
			getDBMSConnection();
		} catch(SQLException sqle) {
		}
		this.toFront();
	}
	void check_DB_connection() {
		try {
			// Opens conn directly with DriverManager when it is missing or closed. Missing
			// parameters, a missing driver class or a failed connect each end the method with a
			// printed message and conn unchanged.
			if((conn == null) || (conn.isClosed())) {
				dbConnection connData = new dbConnection();
				if(connData.gotParameters() == false) {
					System.out.println("SitRep:check_DB_connection: No connection parameters available!");
					return;
				}

				// Create a driverClass object for loading the Driver class.
				try {
					// Loading the class registers the JDBC driver with DriverManager before
					// getConnection is called.
					Class.forName(connData.getDriver());
				}
				// If the driver is not in your CLASSPATH the following is generated.
				catch (ClassNotFoundException nf) {
					System.out.println("TableFrame: JDBC driver not found - check CLASSPATH!");
					return;
				}
				// The following is thrown from the JDBC driver, not the above.
				try {
					conn = DriverManager.getConnection(connData.getURL(), connData.getUserName(), connData.getPassword());
					return;
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		} catch(SQLException sqle) {
			System.err.println("check_DB_connection: Failed to determine status of DBMS connection.");
		}
	}
	private void saveSQL(File fout) {
		try {
			BufferedWriter outfile = new BufferedWriter(new FileWriter(fout));
			// The text is written exactly as shown in the editor, with no line-ending conversion.
			outfile.write(SQL_query.getText());
			outfile.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Common.showMessage(this,"Save Error","Cannot write the query to " + fout);
		}
	}
	private void writeResults(String sql_query) {

		try {
			// local_conn is opened lazily from the current* fields and then kept for later calls.
			// A failed open leaves it null, which ends the method below.
			if((local_conn == null) || (local_conn.isClosed())) {

				try {
					Class.forName(currentDriver);
					local_conn = DriverManager.getConnection(currentURL, currentUser, currentPassword);
				} catch (java.lang.ClassNotFoundException ex) {
					// we could not find the driver
					System.err.println("Cannot find the database driver classes.");
					System.err.println(ex);
				} catch (SQLException ex) {
					// connection failed
					System.err.println("Cannot connect to this database.");
					System.err.println(ex);
				}
			}
		} catch(SQLException sqle) {

		}
		if (local_conn == null) {
			return;
		}
		try {
			// Truncates the results file before the query runs, so a failing query leaves an empty
			// file.
			BufferedWriter outfile = new BufferedWriter(new FileWriter(new File(currentResultsFile)));
			Statement sql_cmd = local_conn.createStatement();

			ResultSet resultSet = sql_cmd.executeQuery(sql_query);

			// Get the meta data.
			ResultSetMetaData meta = resultSet.getMetaData();
			int columnCount = meta.getColumnCount();
			while (resultSet.next()) {
				String data = "";
				for (int i = 1; i <= columnCount; i++) {
					// Each value is followed by a comma, and SQL NULL is written as the text null.
					// For example, the row (1, NULL) becomes "1,null,".
					data = data + resultSet.getString(i);
					data = data + ",";
				}

				// Add the row.
				outfile.write(data+'\n');
			}

			outfile.close();
			resultSet.close();
			sql_cmd.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}
	private void loadSQL(File fin) {
		try {
			BufferedReader infile = new BufferedReader(new FileReader(fin));
			// The editor is cleared before reading. readLine strips line endings, and each line
			// gets '\n' back, so the loaded text always ends with a newline.
			SQL_query.setText("");
			while(true) {
				String s = infile.readLine();
				if(s == null) {
					break;
				}
				SQL_query.append(s + '\n');
			}
			infile.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	private void setUpIntegerEditor(JTable table){
		// The integer editor covers Long columns only; Integer columns keep the table's default
		// editor.
		table.setDefaultEditor(Long.class,new IntegerEditor());
	}
	private void setUpDoubleEditor(JTable table){
		table.setDefaultEditor(Double.class,new DecimalEditor());
	}
	void setNumberRenderer(JTable table) {
		NumberRenderer DoubleRenderer;
		NumberRenderer IntegerRenderer;
		System.out.println("Setting up number renderers");
		// Number renderers for float/integer values
		DoubleRenderer = new NumberRenderer(Double.class);
		// One renderer with this digit pattern is shared by Integer and Long columns. Double
		// columns use the renderer's default format.
		IntegerRenderer = new NumberRenderer("##########", Long.class);
		table.setDefaultRenderer(Double.class, DoubleRenderer);
		table.setDefaultRenderer(Integer.class, IntegerRenderer);
		table.setDefaultRenderer(Long.class, IntegerRenderer);
	}
	void setTimestampRenderer(JTable table) {
		// Timestamp renderer
		table.setDefaultRenderer(Timestamp.class, new TimestampRenderer());
	}

	void setup_GlassPane() {
		Component glass = getGlassPane();
		// The wait cursor shows only while setBusy makes the glass pane visible.
		glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The empty listener makes the visible glass pane take mouse events, so clicks do not
		// reach the components below during a query.
		glass.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
			}
		});
	}
	public void setBusy(boolean busy) {
		getGlassPane().setVisible(busy);
	}

	void menuOptionsDisplayResults_actionPerformed(ActionEvent e) {
		if(menuOptionsDisplayResults.isSelected()) {
			System.out.println("Display results ON");
		} else {
			System.out.println("Display results OFF");
		}
	}

	private void plotButton_mouseClicked(MouseEvent e) {
		// Get data from current table
		int rowCount = 0;

		rowCount = dataConnection.getRowCount();
		// Plotting reads the rows already held by dataConnection; it does not rerun the query.
		if(rowCount <= 0) {
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "There are no data to plot!","No Data Available",JOptionPane.WARNING_MESSAGE);
			return;
		}

		String[] labels = new String[dataConnection.getColumnCount()];
		for(int i = 0; i < dataConnection.getColumnCount(); i++) {
			labels[i] = dataConnection.getColumnName(i);
		}
		PlotArgs pa = new PlotArgs(JOptionPane.getRootFrame(),"Enter Plot Parameters",true,labels,null);
		pa.setSize(435,245);
		pa.setVisible(true);
		// A false status ends the method without drawing anything.
		if(pa.getStatus() == false) {
			return;
		}
		int[] dataSets = pa.getYAxisDataSets();
		int XCol = pa.getXAxisColNum();

		// Only the declared class of the X column picks the chart type. Here Date is
		// java.sql.Date. Any column class not tested below produces no plot.
		Class XAxisClass = dataConnection.getColumnClass(XCol);
		if((XAxisClass == Date.class) || (XAxisClass == java.sql.Timestamp.class)) {
			// TimeSeriesCollection
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			for(int sets = 0; sets < dataSets.length; sets++) {
				int YCol = dataSets[sets];
				TimeSeries ts = new TimeSeries(dataConnection.getColumnName(dataSets[sets]),Day.class);
				for(int i = 0; i < dataConnection.getRowCount(); i++) {
					Day day = null;
					Object xVal = dataConnection.getValueAt(i,XCol);
					Object yVal = dataConnection.getValueAt(i,YCol);
					// Rows whose X value is neither a Timestamp nor a Date are skipped, as are
					// rows whose Y value is not a Number.
					if(xVal instanceof Timestamp) {
						day = new Day((Timestamp)xVal);
					} else if(xVal instanceof Date) {
						day = new Day((Date)xVal);
					} else {
						continue;
					}
					if(yVal instanceof Number) {
						try {
							ts.add(day,(Number)yVal);
						} catch(SeriesException sexx) {
							// Values are grouped by Day, so a second row on the same day throws
							// SeriesException. Only the first value for that day is kept, e.g. two
							// readings on one date give a single point.
							logger.warn("Attempt to add another value to DAY series with same date - skipping.");
						}
					}
				}
				dataset.addSeries(ts);
			}
			TimeSeriesPlotter plotter = new TimeSeriesPlotter();
			plotter.setTitle("Data Plot");
			plotter.setChartTitle(pa.getGraphTitle());
			plotter.setXaxisLabel(pa.getXAxisLabel());
			plotter.setYaxisLabel(pa.getYAxisLabel());
			plotter.initialiseChart(dataset);
			plotter.pack();
			RefineryUtilities.centerFrameOnScreen(plotter);
			plotter.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			plotter.setVisible(true);
		} else if(XAxisClass == Number.class ||
			XAxisClass == Long.class ||
			XAxisClass == Integer.class ||
			XAxisClass == Float.class ||
			XAxisClass == Double.class ||
			XAxisClass == BigDecimal.class)
		{
			// XY plotter
			XYSeriesCollection dataset = new XYSeriesCollection();
			for(int sets = 0; sets < dataSets.length; sets++) {
				int YCol = dataSets[sets];
				XYSeries ts = new XYSeries(dataConnection.getColumnName(dataSets[sets]));
				for(int i = 0; i < dataConnection.getRowCount(); i++) {
					Day day = null;
					Object xVal = dataConnection.getValueAt(i,XCol);
					Object yVal = dataConnection.getValueAt(i,YCol);
					// Only rows with a numeric value in both columns become points; the rest are
					// skipped.
					if((xVal instanceof Number) && (yVal instanceof Number)) {
						ts.add((Number)xVal,(Number)yVal);
					}
				}
				dataset.addSeries(ts);
			}
			XYPlotter plotter = new XYPlotter();
			plotter.setTitle("Data Plot");
			plotter.setChartTitle(pa.getGraphTitle());
			plotter.setXaxisLabel(pa.getXAxisLabel());
			plotter.setYaxisLabel(pa.getYAxisLabel());
			plotter.initialiseChart(dataset);
			plotter.pack();
			RefineryUtilities.centerFrameOnScreen(plotter);
			plotter.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			plotter.setVisible(true);
		}
	}
	/**
	 * The order of these initializers matters: buttonPanel must already exist when boxLayout21 is
	 * created from it.
	 */
	JMenuBar Options = new JMenuBar();
	JMenu menuFile = new JMenu();
	JMenuItem menuFileExit = new JMenuItem();
	JMenu menuConnection = new JMenu();
	JMenuItem menuConnectionConnect = new JMenuItem();
	JMenu menuOptions = new JMenu();
	JCheckBoxMenuItem menuOptionsDisplayResults = new JCheckBoxMenuItem();
	JMenu menuHelp = new JMenu();
	JMenuItem menuHelpAbout = new JMenuItem();
	JButton exitButton = new JButton();
	JButton runSQL = new JButton();
	JLabel RowNumLabel = new JLabel();
	IntegerField RowNum = new IntegerField();
	JLabel totalCountLabel = new JLabel();
	IntegerField RowCount = new IntegerField();
	JButton clearButton = new JButton();
	JMenuItem SaveSQL_Item = new JMenuItem();
	JMenuItem SaveResults_Item = new JMenuItem();
	JMenuItem LoadSQL_Item = new JMenuItem();
	JButton plotButton = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JSplitPane mainPane = new JSplitPane();
	JPanel counterPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JPanel resultsPanel = new JPanel();
	JPanel queryPanel = new JPanel();
	JScrollPane queryScrollPane = new JScrollPane();
	JTextArea SQL_query = new JTextArea();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	JScrollPane resultsScrollPane = new JScrollPane();
	/**
	 * A placeholder table that setupDataTable replaces once a connection is set.
	 */
	JTable jTable1 = new JTable();
	BoxLayout boxLayout21 = new BoxLayout(buttonPanel,BoxLayout.Y_AXIS);
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();

}
