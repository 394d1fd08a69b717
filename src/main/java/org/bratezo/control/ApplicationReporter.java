/*
 * Broadcasts the application's status line over multicast at a fixed interval. setInitialParameter
 * may first adjust the delay, version and configuration. init configures a MulticastServer, starts
 * its initialise on a separate thread, and then starts a background thread. That thread builds an
 * ApplicationDataRecord on its first pass, stamps its time on every pass, sends its text and
 * sleeps for the delay. The record is shared through the data field.
 */
package org.bratezo.control;

import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ApplicationReporter
{
    private static Logger logger = Logger.getLogger(ApplicationReporter.class.getName());
    protected ApplicationDataRecord data = null;
    private String programVersion = "0.99";
    private String configuration = "NNS Client";
    private Thread refreshThread = null;
    private MulticastServer broadcaster = null;
    /**
     * In milliseconds; the default of 600,000 is ten minutes between broadcasts.
     */
    protected long delay = 600000L;

    public void init()
    {
        // configure the broadcaster server
        broadcaster = new MulticastServer();
        broadcaster.setLoggingEnabled(false);
        broadcaster.setBroadcastPort(9876);
        broadcaster.setBroadcastGroup("230.0.0.1");

        // initialise the broadcaster in its own thread
        new Thread()
        {
            public void run()
            {
                broadcaster.initialise();
            }
        }.start();

        // start the background thread that periodically broadcasts the status
        setupBackgroundThread();
    } // init ()


    /**
     * Starts the background refresh thread if it is not already running.
     */

    private void setupBackgroundThread()
    {
        // Starts a new thread only when none exists or the last one has died, so calling this
        // again does not add a second broadcaster.
        if ((refreshThread == null) || (!refreshThread.isAlive()))
        {
            String threadName = " Reporter refresh thread";

            logger.trace("Starting " + threadName);
            refreshThread = new BackgroundThread();
            refreshThread.setName(threadName);
            refreshThread.start();
        }
    } // setupBackgroundThread ()

    /**
     * Null or blank values are ignored and names are matched without regard to case. The delay is
     * given in seconds and stored in milliseconds, so "30" becomes 30,000. A non-numeric delay is
     * dropped and the previous value kept, and unknown names do nothing. The version and
     * configuration must be set before the first broadcast, because they are copied into the
     * record only once.
     */
    public void setInitialParameter(String name, String value)
    {
        if ((name == null) || (value == null))
        {
            return;
        }

        value = value.trim();
        if (value.equals(""))
        {
            return;
        }

        String parameter = name.toLowerCase().trim();

        try
        {
            if (parameter.equals("delay"))
            {
                delay = Integer.parseInt(value) * 1000;
            }
            else if (parameter.equals("version"))
            {
                programVersion = value;
            }
            else if (parameter.equals("configuration"))
            {
                configuration = value;
            }
        }
        catch (Exception ex)
        {
        }
    } // setInitialParameter ()

    protected class BackgroundThread extends Thread
    {
        private boolean isProcessing = true;

        /**
         * Periodically broadcasts the current application status.
         */

        public void run()
        {
            while (isProcessing)
            {
                // The record is created lazily on the first pass and then reused, so later changes
                // to the version or configuration are not seen.
                if (data == null)
                {
                    data = new ApplicationDataRecord();

                    // utilise the key data elements of this class
                    data.noodlesVersion = programVersion;
                    data.configuration = configuration;
                }

                // Refreshes the first column of the status line, and the uptime, before each send.
                data.now = new Date();

                // send out broadcast of current status
                broadcaster.send(data.toString());

                try
                {
                    // The delay is read again on every pass, so a changed delay applies from the
                    // next sleep.
                    Thread.sleep(delay);
                }
                catch (InterruptedException iex)
                {
                }
            }

            return;
        }

        /**
         * Clears the loop flag and interrupts the sleep, so the thread leaves the loop without
         * waiting out the delay.
         */
        public void stopProcessing()
        {
            isProcessing = false;
            interrupt();
        }
    }

    public String toString()
    {
        return "ApplicationReporter";
    } // toString ()


    public static void main(String[] args)
    {
        PropertyConfigurator.configure("/home/jdoe/log4j.properties");
        ApplicationReporter client = new ApplicationReporter();

        try
        {
            // Sends every 30 seconds instead of the ten-minute default.
            client.setInitialParameter("delay", "30");
            client.setInitialParameter("configuration", "Client Reporter");
            client.setInitialParameter("version", "Ver. 1.0");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        client.init();

    } // main
}
