/*
 * Receives comma-separated text over UDP multicast. initialise joins the group on a port and may
 * open a file logger; recieve then loops, turning each datagram into a string, logging it if
 * enabled and handing it to display. display spreads the tokens over a Vector of text fields and
 * areas, and subclasses may override it to send the data elsewhere. cleanup leaves the group,
 * closes the socket, which makes a running recieve return, and closes the file logger.
 */
package org.bratezo.control;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.util.TextFileLogger;

/**
 * <code>MulticastClient</code> - receives comma separated data from a multicast group,
 * optionally logs it to a file and shows it in the display fields.
 */
public class MulticastClient {
	private static Logger logger = Logger.getLogger(MulticastClient.class.getName());
	private MulticastSocket socket;
	private InetAddress address;
	private Vector fields;

	/**
	 * Defaults used by the shorter initialise overloads.
	 */
	private int DEFAULT_PORT = 7001;
	private String DEFAULT_BROADCAST_GROUP = "230.0.0.1";
	private String DEFAULT_LOGFILE = "udp_client_log";
	
	private int currentPort;
	private String currentGroup;
	private String current_logFile;
	private TextFileLogger fileLogger;
	/**
	 * Checked by initialise and for every received datagram; clearing it before initialise keeps
	 * startLogging from opening a file.
	 */
	boolean isLoggingEnabled = true;

	public static void main(String[] args) throws IOException {
		MulticastClient mc = new MulticastClient();
		System.out.println("Initialising...........");
		mc.initialise();
		System.out.println("receiving data..............");
		mc.recieve();
		System.out.println("Closing down..........");

		mc.cleanup();
	}
	
	public MulticastClient( Vector v) {
		this();
		this.fields = v;
	}

	public MulticastClient() {
	
	}

	/**
	 * A null vector is ignored, keeping the current fields.
	 */
	public void setDisplayFields( Vector f) {
		if (f != null)
			this.fields = f;
	}
	
	public void initialise() {
		initialise(DEFAULT_PORT);
	}

	public void initialise(int port) {
		initialise(port, DEFAULT_LOGFILE, DEFAULT_BROADCAST_GROUP);
	}

	public void initialise(int port, String logFile) {
		initialise(port, logFile, DEFAULT_BROADCAST_GROUP);
	}

	/**
	 * On an IOException the error is only printed, so socket and address may be left unset.
	 */
	public void initialise(int port, String logFile, String broadcastGroup) {
		logger.trace("initialising on port "+port+" and group "+broadcastGroup);
		try {
			currentPort = port;

			current_logFile = logFile;
			currentGroup = broadcastGroup;

			socket = new MulticastSocket(port);
			address = InetAddress.getByName(currentGroup);
			socket.joinGroup(address);
			logger.trace(": listening for data on port "+port+" and address "+address);
			if (isLoggingEnabled) {
				startLogging();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Loops until the socket is closed, handing each datagram to log and then display; it blocks
	 * until then, so callers run it on its own thread.
	 */
	public synchronized void recieve() {
		while (true) {
			try {
				// A fresh 256-byte buffer for each datagram; longer datagrams are cut to 256
				// bytes.
				byte[] buf = new byte[256];

				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {

					socket.receive(packet);
				} catch (SocketException soe) {
					soe.printStackTrace();
					// A closed socket, as after cleanup, ends the loop; other socket errors move
					// on to the next receive.
					if (socket.isClosed())
						return;
					continue;
				}

				// Only the received length is decoded, using the platform default charset.
				String received = new String(packet.getData(), 0, packet.getLength());

				if (isLoggingEnabled) {
					log(received);
				}

				display(received);

			} catch (SocketException soe) {
				soe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	private void log(String data) {
		try {
			if (fileLogger != null) {
				fileLogger.receive(data);
			}
		} catch (IOException ioe) {
			logger.error(": file logging failed for data: "+data);
			logger.error(ioe);
		}

	}
	
	public void display(String data){
		if (fields != null){
			// Tokens are prepared before queuing and consumed on the Swing thread.
			final StringTokenizer st = new StringTokenizer(data, ",");
			final int maxFields = fields.size();



			// fill the text fields on the Swing thread, one token per field
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {


					// Walks the fields in order, giving each text field or area the next token;
					// null or other entries take no token, and leftover tokens are dropped.
					// Example: fields [text field, null, text area] and data a, b ,c give a to the
					// field and b at the top of the area, with c unused.
					for (int i = 0; i < fields.size(); i++) {
						if (fields.elementAt(i) != null) {
							if (fields.elementAt(i) instanceof JTextField &&  st.hasMoreTokens()) {
								((JTextField) fields.elementAt(i)).setText(st.nextToken().trim());
							} else if (fields.elementAt(i) instanceof JTextArea &&  st.hasMoreTokens()) {
								((JTextArea) fields.elementAt(i)).insert(st.nextToken().trim() + '\n', 0);
							}
						}
					}
				}
			});					
		}
	}
	
	

	public void cleanup() {
		// end logging and close sockets
		try {

			// Leaves the group before closing; the close unblocks a waiting receive.
			socket.leaveGroup(address);
			socket.close();

			if (fileLogger != null)
				fileLogger.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public boolean isLoggingEnabled() {
		return isLoggingEnabled;
	}

	public void setLoggingEnabled(boolean logStatus) {
		isLoggingEnabled = logStatus;
	}

	public String getLogFileName() {
		return current_logFile;
	}

	public void setLogFileName(String name) {
		current_logFile = name;
	}

	/**
	 * Closes any open logger and opens one for current_logFile, so a new setLogFileName takes
	 * effect only here.
	 */
	public void startLogging() {
		if (fileLogger != null)
			stopLogging();
		fileLogger = new TextFileLogger(current_logFile);
		logger.trace(": logging data to file "+current_logFile);

	}

	/**
	 * Closes the file logger if there is one.
	 */
	public void stopLogging() {
		if (fileLogger != null) {
			fileLogger.close();
		}
	}

}
