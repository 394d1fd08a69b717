/*
 * Text client that opens a TCP socket to a line-based server and exchanges one line at a time.
 * processInput() relays console lines to the server and prints each reply. processInput(String)
 * sends one command and returns the reply line. shutdown sends SHUTDOWN, reads one reply, then
 * closes the streams and the socket; all of these need the constructor to have connected.
 */
package org.bratezo.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * <code>GenericClient</code> - a very simple data socket client class
 * 
 */
public class GenericClient {

	private Socket kkSocket = null;
	private PrintWriter out = null;
	private BufferedReader in = null;
	private BufferedReader stdIn;

	public static void main(String args[]) throws IOException {
		// Host and port come from the first two arguments when given, else fixed defaults.
		GenericClient cli = new GenericClient(args.length > 0 ? args[0] : "192.168.103.128", args.length > 1 ? Integer.parseInt(args[1]) : 6969);
		cli.processInput();
		cli.shutdown();
	}

	public GenericClient(String Server, int port) throws IOException {
		try {
			kkSocket = new Socket(Server, port);
			// Auto-flush sends each println at once, which the request-reply exchange relies on.
			out = new PrintWriter(kkSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(kkSocket.getInputStream()));

		} catch (UnknownHostException e) {
			System.err.println("GenericClient: Don't know about host: " + Server);
			throw e;
		} catch (IOException e) {
			System.err.println("GenericClient: Couldn't get I/O for the connection to: " + Server);
			throw e;
		}
		// Printed only after a successful connection; a failure is thrown to the caller.
		System.out.println("GenericClient: connected to server " + Server + " OK.");
	}

	public void processInput() throws IOException {
		stdIn = new BufferedReader(new InputStreamReader(System.in));
		String fromServer;
		String fromUser;
		do {
			fromUser = stdIn.readLine();

		} while (fromUser == null);

		System.out.println("GenericClient: " + fromUser);
		// Typing BYE ends the session before anything is sent.
		if (fromUser.trim().equalsIgnoreCase("BYE")) {
			return;
		}
		out.println(fromUser);

		// Alternates one server line and one console line until the server sends Bye. or closes
		// the stream.
		while ((fromServer = in.readLine()) != null) {
			System.out.println("Server: " + fromServer);
			if (fromServer.equals("Bye."))
				break;

			fromUser = stdIn.readLine();
			if (fromUser != null) {
				System.out.println("Client: " + fromUser);
				if (fromUser.trim().equalsIgnoreCase("BYE")) {
					return;
				}
				out.println(fromUser);
			}
		}
	}

	public String processInput(String cmd) {
		try {
			out.println(cmd);
			// Returns the single reply line, or null on end of stream or an I/O error.
			return in.readLine();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return null;
	}

	public void shutdown() throws IOException {
		try {
			if (out != null) {
				out.println("SHUTDOWN");
				// Waits for the server's reply to SHUTDOWN before closing.
				in.readLine();
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (stdIn != null) {
				stdIn.close();
			}
			if (kkSocket != null) {
				kkSocket.close();
			}
		} catch (NullPointerException npe) {
			// don't bother - already shut down...probably
		}
	}
}
