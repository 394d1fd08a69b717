package org.bratezo.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * <code>GenericServerThread</code> - a thread offering data socket functionality using any class solely for the purpose of processing
 *  input using a blocking read and sending data back to the client.
 */
public class GenericServerThread extends Thread {
	/**
	 * Must be non-null before run; the single-argument constructor passes null.
	 */
	GenericThreadCommand broker;
	private Socket socket = null;
	PrintWriter out;
	BufferedReader in;
	InetAddress clientIP;

	public GenericServerThread(Socket socket) {
		this(null, socket);
	}

	public GenericServerThread(Object thing, Socket socket) {
		super("GenericServerThread");
		this.socket = socket;
		// The cast fails with ClassCastException unless thing is a GenericThreadCommand or null.
		broker = (GenericThreadCommand) thing;
	}

	public GenericServerThread(GenericThreadCommand thing, Socket socket) {
		super("GenericServerThread");
		this.socket = socket;
		broker = thing;
	}

	@Override
	public void run() {
		try {

			out = new PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			clientIP = socket.getInetAddress();
			System.out.println("Server: logging data from " + clientIP.toString());
			// Tells the command object which client it serves, by IP address text.
			broker.setClientID(clientIP.getHostAddress());
			String inputLine;

			// one response line per received input line until the client disconnects
			while ((inputLine = in.readLine()) != null) {
				String outputLine = "Server: unknown or no response";
				outputLine = broker.doCommand(inputLine.trim());
				out.println(outputLine);
			}
			shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void shutdown() {
		try {
			out.close();
			in.close();
			socket.close();
			System.out.println("Server: logging data from " + clientIP.toString() + " terminated.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
