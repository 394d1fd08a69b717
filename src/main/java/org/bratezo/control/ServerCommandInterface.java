package org.bratezo.control;

/*
 * Interface for servers that will implement either socket or serial interfaces
 * to the wiley daq.
 */

public interface ServerCommandInterface{

    public void startup();
    public void shutdown();
    /**
     * Returns the reply text for a single command string.
     */
    public String doCommand(String cmd);
    public void init();
    /**
     * Reads settings from the named file before starting up.
     */
    public void init(String fileName);

}
