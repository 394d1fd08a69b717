package org.bratezo.control;

/**
 * <code>GenericThreadCommand</code> - Base class for any classes that may be used by a <code>GenericServerThread</code>, these classes will be passed 
 * the input lines for processing and provide output to the client's socket output stream.  Sub classes must provide overriding methods to allow
 * any processing logic the sub class requires but the simple implementation of this class will be to echo the input
 */
public class GenericThreadCommand {
	/**
	 * Empty until setClientID is called.
	 */
	String clientID = "";

	public GenericThreadCommand() {
	}

	/**
	 * <code>doCommand</code>
	 * @param cmd a String containing the input
	 * @return a String containing the response
	 */
	public synchronized String doCommand(String cmd) {
		String fromServer = "";
		String response = "echo " + cmd.trim();
		
		return response;

	}

	/**
	 * Internal clean up method.
	 */
	private void cleanup() {
	}

	/**
	 * External method called after initialisation but before doCommand can be called
	 */
	public void startup() {
	}

	/**
	 * External method for shutting down the sub class's subsystems
	 */
	public void shutdown() {
	}

	/**
	 * If the sub class requires access to a socket client ID then this method should be called from GenericServerThread
	 * @param ID the clients IP address
	 */
	public void setClientID(String ID) {
		this.clientID = ID;
	}

	public String getClientID() {
		return clientID;
	}

	/** initialise using default config file */
	public void init() {
	}

	/**
	 * @param fileName
	 *            String containing full path name for configuration file
	 */
	public void init(String fileName) {
	}
}
