package org.bratezo.control;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Very simple data socket server class.
 */
public class GenericServer {

	/**
	 * Accepts connections and hands each to a GenericServerThread with a fresh command object of
	 * the configured class.
	 */
	ServerSocket serverSocket;

	/** the desired class to instantiate */
	static String DEFAULT_CLASS = null;
	static int DEFAULT_PORT = 6969;
	static String DEFAULT_PARAM_FILE = null;

	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("GenericServer: Usage -port <port> -class <class name> -cmdfile < file>");
			System.exit(-1);
		}
		parseArgs(args);
		new GenericServer(DEFAULT_PORT, DEFAULT_CLASS, DEFAULT_PARAM_FILE).start();
	}

	public GenericServer(int port, String cmdClass) {
		this(port, cmdClass, DEFAULT_PARAM_FILE);
	}

	public GenericServer(int port, String cmdClass, String paramFile) {
		// The statics are overwritten by every constructor, so the last server built sets the
		// values start and stop use.
		DEFAULT_PORT = port;
		serverSocket = null;

		// check for class specification...
		DEFAULT_CLASS = cmdClass;
		// check for parameter file
		DEFAULT_PARAM_FILE = paramFile;
		try {
			serverSocket = new ServerSocket(port);
			System.out.println("GenericServer: listening for connections on port " + port);
		}
		catch (IOException e) {
			System.err.println("GenericServer: Could not listen on port: " + port);
			System.exit(-1);
		}
	}
	
	/**
	 * main processing of server - server is not coded as a thread because it will be started using a main method and stopped by shutting down the server JVM 
	 */
	public void start(){
		boolean listening = true;
		if (DEFAULT_CLASS == null) {
			System.out.println("GenericServer: no class specified.");
			listening = false;
		}

		try {
			while (listening) {
				try {
					// A new instance is made, initialised and started before accept, so each
					// connection gets its own object, and one is always ready while waiting.
					GenericThreadCommand component = (GenericThreadCommand) Class.forName(DEFAULT_CLASS).newInstance();
					// check for parameter file
					if (DEFAULT_PARAM_FILE != null) {
						component.init(DEFAULT_PARAM_FILE);
					}
					component.startup();
					new GenericServerThread(component, serverSocket.accept()).start();
				

				} catch (ClassNotFoundException cnf){
					System.out.println("GenericServer: class "+DEFAULT_CLASS+" not found.");
					cnf.printStackTrace();
					listening = false;
				} catch (IllegalAccessException iae){
					iae.printStackTrace();
				} catch (InstantiationException ix){
					ix.printStackTrace();
				}
			}

			// Reached only when no usable class is configured; otherwise stop closes the
			// socket from another thread instead.
			serverSocket.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}
	
	/**
	 * to be called by the method that initialised the start method - this is just a way of stopping the socket gracefully
	 *
	 */
	public void stop(){
		try{
			serverSocket.close();
		}catch (IOException e) {
			System.err.println("GenericServer: Could not close listener on port: " + DEFAULT_PORT);
		}
	}

	public GenericServer() throws IOException {
		this(DEFAULT_PORT, DEFAULT_CLASS, DEFAULT_PARAM_FILE);

	}

	public GenericServer(int port) throws IOException {
		this(port, DEFAULT_CLASS, DEFAULT_PARAM_FILE);

	}

	public GenericServer(String cmdClass) throws IOException {
		this(DEFAULT_PORT, cmdClass, null);

	}

	private static void parseArgs(String[] args) {

		// Options take the next argument as their value; an option in last position is ignored,
		// and a non-numeric port throws NumberFormatException.
		for (int i = 0; i < args.length; i++) { // check options
			if (args[i].equals("-port")) {
				if (i + 1 < args.length) {
					i++;
					DEFAULT_PORT = (new Integer(args[i])).intValue(); // Set port
				}
			} else if (args[i].equals("-class")) {
				if (i + 1 < args.length) {
					i++;
					DEFAULT_CLASS = args[i]; // Set class name
				}
			} else if (args[i].equals("-cmdfile")) {
				if (i + 1 < args.length) {
					i++;
					DEFAULT_PARAM_FILE = args[i]; // Set parameter file
				}
			}
		}
	}
}
