/*
 * Shows a live table of clients that report over UDP multicast, with one row per reporting IP
 * address. initialise builds the ten-column model, swaps that table into the scroll pane, starts
 * the multicast listener on its own thread, and then starts a refresh thread. Each datagram
 * reaches processData on the Swing event thread. processData parses the report, works out the
 * uptime, and either updates the client's row or appends a new one. Every ten minutes the refresh
 * thread queues a sweep, also on the event thread, that marks rows Down when their latest report
 * is over twenty minutes old, so report updates and sweeps touch the model from that one thread.
 */
package org.bratezo.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ClientReporterPanel extends JPanel {
	private static Logger logger = Logger.getLogger(ClientReporterPanel.class.getName());
	protected static final String STATUS_UP = "Up";
	protected static final String STATUS_DOWN = "Down";
	protected static final String STATUS_UNKNOWN = "Unknown";
	/**
	 * Milliseconds a client may go without a report before the sweep marks it Down: 1200000 ms is
	 * twenty minutes, twice the sweep delay.
	 */
	protected static final int TIMEOUT = 1200000;
	/**
	 * Untyped model shared by processData and the sweep; column 1 holds a Date or null and column
	 * 2 the status string.
	 */
	private DefaultTableModel dataClients = new DefaultTableModel();

	/**
	 * An unstarted placeholder that is never alive, so the first setupBackgroundThread call
	 * replaces it with a named, running thread.
	 */
	private BackgroundThread refreshThread = new BackgroundThread();
	/**
	 * The table actually shown; initialise puts it in place of the placeholder dataTable.
	 */
	private javax.swing.JTable tableClients = new JTable();
	/**
	 * Maps a client's IP address to its model row index; the indexes stay valid because rows are
	 * only appended, and the row sorter reorders the view, not the model.
	 */
	private HashMap keyIndex = new HashMap();

	/**
	 * Overrides display so that reports go to the table rather than to text fields.
	 */
	protected class Listener extends MulticastClient {
		@Override
		public void display(final String data) {
			// Runs on the receiving thread, so the model is updated on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					processData(data);
				}
			});
		}
	}
	/**
	 * Parses both report timestamps; used only from processData.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss dd-MMM-yyyy");
	/**
	 * Listens on port 9876 once initialise runs; file logging is switched off before that, so no
	 * log file is opened.
	 */
	private Listener livedata = new Listener();

	public ClientReporterPanel() {
		initComponents();
	}

	private void initComponents()//GEN-BEGIN:initComponents
	{
		tableScrollPane = new JScrollPane();
		dataTable = new javax.swing.JTable();


		dataTable.setModel(new javax.swing.table.DefaultTableModel(
		new Object [][] {
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null}
		},
		new String [] {
			"Title 1", "Title 2", "Title 3", "Title 4"
		}
		));
		tableScrollPane.setViewportView(dataTable);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
				.addGap(8, 8, 8))
		);
	}//GEN-END:initComponents

	private javax.swing.JTable dataTable;
	private JScrollPane tableScrollPane;

	/** Main method for testing purposes */
	public static void main(String args[]) {
		PropertyConfigurator.configure("/home/example/log4j.properties");
		ClientReporterPanel panel = new ClientReporterPanel();
		JFrame f = new JFrame();
		f.getContentPane().add(panel);
		f.setSize(600, 500);
		// initialise starts the listener and refresh threads; the frame is shown afterwards.
		panel.initialise();
		f.setVisible(true);
	}

	private void setupData() {
		// Each call adds ten columns, in the order processData fills a row: Started, Latest,
		// Status, Uptime, then the reported fields.
		dataClients.addColumn("Started");
		dataClients.addColumn("Latest");
		dataClients.addColumn("Status");
		dataClients.addColumn("Uptime");
		dataClients.addColumn("IP Address");
		dataClients.addColumn("Config.");
		dataClients.addColumn("Java Ver.");
		dataClients.addColumn("Application");
		dataClients.addColumn("OS");
		dataClients.addColumn("User");
		tableClients.setModel(dataClients);
		tableClients.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tableClients.setAutoCreateRowSorter(true);
	}

	public void initialise() {

		setupData();
		// Replaces the placeholder table from initComponents with the populated one; validate then
		// lays out the viewport again.
		tableScrollPane.remove(dataTable);
		tableScrollPane.getViewport().add(tableClients, null);

		tableScrollPane.validate();

		// Must come before initialise(9876), which opens a log file only while logging is enabled.
		livedata.setLoggingEnabled(false);
		livedata.initialise(9876);

		// recieve blocks in its loop, so it gets its own thread and initialise can return.
		new Thread() {
			@Override
			public void run() {
				livedata.recieve();
			}
		}.start();
		setupBackgroundThread();
	}

	private void processData(String data) {
		data = data.trim();

		String startTime = "";
		String reportTime = "";
		String ipAddress = "";
		String configName = "";
		String javaVersion = "";
		String programVersion = "";
		String operatingSystem = "";
		String user = "";
		String upTimeString = "";
		Date startTimestamp = null;
		Date reportTimestamp = null;

		StringTokenizer st = new StringTokenizer(data, ",");
		// A report needs at least eight comma-separated fields and extra fields are ignored; since
		// StringTokenizer skips empty tokens, an empty field counts as missing.
		if (st.countTokens() < 8) {
			logger.warn("Ignoring incomplete client report: " + data);
			return;
		}
		// Field order in a report is report time, start time, config name, IP address, application
		// version, Java version, user, OS; the table shows them in a different order.
		reportTime = st.nextToken();
		startTime = st.nextToken();
		configName = st.nextToken();
		ipAddress = st.nextToken();
		programVersion = st.nextToken();
		javaVersion = st.nextToken();
		user = st.nextToken();
		operatingSystem = st.nextToken();
		// An unparseable time leaves its Date null, which leaves the uptime blank and the cell
		// empty.
		try {
			startTimestamp = df.parse(startTime);
		} catch (ParseException pex) {
			// ignore - timestamp stays null
		}
		try {
			reportTimestamp = df.parse(reportTime);
		} catch (ParseException pex) {
			// ignore - timestamp stays null
		}
		if (startTimestamp != null && reportTimestamp != null) {
			// Example: started 10:00:00 and reported 11:30:05 on the same day gives 5405000 ms, so
			// 5405 s, shown as 1 hr 30min.
			long uptime = reportTimestamp.getTime() - startTimestamp.getTime();
			uptime = uptime / 1000;
			upTimeString = formatUpTime(uptime);
		}

		Vector row;
		int rowNo;
		// Clients are identified by IP address alone, so two reporters on one address share a row.
		String key = ipAddress;
		if (keyIndex.containsKey(key)) {
			rowNo = ((Integer) keyIndex.get(key)).intValue();
			// if start times differ then it's probably a restart of the client - need to update startup related info - otherwise ignore the msg
			if (!startTime.equals(dataClients.getValueAt(rowNo, 0))) {
				// note the valueAt methods don't do any type conversion - dateClients is not typed
				dataClients.setValueAt(startTimestamp, rowNo, 0);
				dataClients.setValueAt(ipAddress, rowNo, 4);
				dataClients.setValueAt(configName, rowNo, 5);
				dataClients.setValueAt(javaVersion, rowNo, 6);
				dataClients.setValueAt(programVersion, rowNo, 7);
				dataClients.setValueAt(operatingSystem, rowNo, 8);
				dataClients.setValueAt(user, rowNo, 9);
			}
			// Every report refreshes the latest time and uptime and sets the status back to Up,
			// undoing an earlier Down or Unknown.
			dataClients.setValueAt(reportTimestamp, rowNo, 1);
			dataClients.setValueAt(STATUS_UP, rowNo, 2);
			dataClients.setValueAt(upTimeString, rowNo, 3);

		} else {
			/**
			 * new client - add a data row and remember its row number
			 */
			rowNo = dataClients.getRowCount();
			row = new Vector();
			row.add(startTimestamp); // startup time
			row.add(reportTimestamp); // latest msg
			row.add(STATUS_UP); // up or down
			row.add(upTimeString); // time since startup
			row.add(ipAddress); // ipaddress
			row.add(configName); // config name
			row.add(javaVersion); // version
			row.add(programVersion);
			row.add(operatingSystem);
			row.add(user);
			// addRow puts the row at index rowNo, the count taken before it, which keyIndex
			// records next.
			dataClients.addRow(row);
			keyIndex.put(key, new Integer(rowNo));
			// Column widths are set once, when the first client arrives.
			if (rowNo == 0) {
				tableClients.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
				tableClients.getColumn("Started").setPreferredWidth(180);
				tableClients.getColumn("Latest").setPreferredWidth(180);
				tableClients.getColumn("IP Address").setPreferredWidth(100);
				tableClients.getColumn("Java Ver.").setPreferredWidth(50);
				tableClients.getColumn("Application").setPreferredWidth(100);
				tableClients.getColumn("OS").setPreferredWidth(100);
				tableClients.getColumn("User").setPreferredWidth(100);
			}
		}

	}

	/**
	 * Sleeps DELAY ms (600000, ten minutes) between sweeps until destroy clears isProcessing.
	 */
	protected class BackgroundThread extends Thread {
		protected static final int DELAY = 600000;
		public boolean isProcessing = true;
		long now;
		long test;

		@Override
		public void run() {
			while (isProcessing) {
				try {
					// An interrupt only cuts the sleep short; the loop still queues one sweep
					// before it checks the flag.
					Thread.sleep(DELAY);
				} catch (InterruptedException ex) {
				}
				// now is read on this thread and reaches the queued sweep through the field, as
				// test does.
				now = System.currentTimeMillis();
				
				// The sweep runs on the Swing event thread, like the report updates.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// A row whose latest time is null or not a Date throws here and is marked
						// Unknown instead of Down.
						for (int i = dataClients.getRowCount() - 1; i >= 0; i--) {
							try {
								Date last = (Date) dataClients.getValueAt(i, 1);
								test = now - last.getTime();

								if (test > TIMEOUT) {
									dataClients.setValueAt(STATUS_DOWN, i, 2);
								}
							} catch (Exception ex) {
								dataClients.setValueAt(STATUS_UNKNOWN, i, 2);
								ex.printStackTrace();
							}
						}
					}
				});
			}
		}

		// Thread.destroy() no longer exists in Java 17, so this is the thread's own stop method.
		public void destroy() {
			// The flag is checked only at the top of the loop, so the interrupt is what ends a
			// sleep in progress.
			isProcessing = false;
			interrupt();
		}
	}

	private void setupBackgroundThread() {
		// Starts a new thread only when none is running, so repeated calls do not add more refresh
		// threads.
		if (refreshThread == null || !refreshThread.isAlive()) {
			String threadName = getName() + " refresh thread";
			logger.trace("Starting " + threadName);
			refreshThread = new BackgroundThread();
			refreshThread.setName(threadName);
			refreshThread.start();
		}
	}

	/**
	 * Turns seconds into text; input under an hour, zero or negative shows minutes only, e.g. 59
	 * gives 0min. Example: 90061 s gives min 1, hours 25 and days 1, then hours becomes 25-24=1,
	 * so the result is 1 Day 1hrs 1min.
	 */
	public String formatUpTime(long secs) {

			int min = (int) ((secs / 60) % 60);
			int hours = (int) (secs / 3600);
			int days = hours / 24;

			if (hours <= 0) {
				return min+"min";

			}
			// Exactly one hour uses the singular form; a day or more falls through to the day
			// branches.
			if(hours==1){
			return "1 hr " + min + "min";}
			if (days==0){
			return hours + "hrs " + min + "min";
			}
			hours-=(days * 24);
			if(days==1){
			return "1 Day " + hours + "hrs " + min + "min";
			}
			return days + " Days " + hours + "hrs " + min + "min";
			
		}

}
