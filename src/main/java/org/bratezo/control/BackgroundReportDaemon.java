/*
 * Runs scheduled background reports on a timer. init starts one thread. Each pass loads the report
 * control rows from the persistent store and finds each row that is due, meaning it has never run
 * or the days since its last run reach its repeat frequency. For a due row it creates the named
 * class by reflection, copies the schedule settings into it and runs it, then stamps today as the
 * last execution date and saves the row. The thread then sleeps for the delay, which defaults to
 * one day.
 */
package org.bratezo.control;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.dbms.BackgroundReportControlData;
import org.bratezo.core.dbms.BackgroundReportControlDataCollection;
import org.bratezo.core.reports.AbstractBackgroundReport;
import org.bratezo.core.Common;
import org.bratezo.util.DateUtilities;

public class BackgroundReportDaemon
{
    private static Logger logger = Logger.getLogger(BackgroundReportDaemon.class.getName());
    private Thread refreshThread = null;
    /**
     * In milliseconds; 86,400,000 is one day between passes.
     */
    protected long delay = 86400000L;
    private String programVersion = "1.00";
    private String configuration = "Background report executor";

    public void init()
    {
        setupBackgroundThread();
    } // init ()


    /**
     * Starts the background report thread if it is not already running.
     */

    private void setupBackgroundThread()
    {
        // Starts a thread only when none exists or the last one has died, so reports are not run
        // by two threads at once.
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
     * in seconds and stored in milliseconds ("30" becomes 30,000), and an unparsable delay keeps
     * the previous value.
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
         * Periodically runs the background reports that are due.
         */

        public void run()
        {
            while (isProcessing)
            {
                try
                {
                    // A RuntimeException ends only the current pass and is logged. Rows after the
                    // failing one wait for the next pass, and the loop goes on.
                    runBackgroundReports();
                }
                catch (RuntimeException rex)
                {
                    logger.error("Failure running background reports", rex);
                }

                try
                {
                    Thread.sleep(delay);
                }
                catch (InterruptedException iex)
                {
                }
            }

            return;
        }

        /**
         * Clears the loop flag and interrupts the sleep so the thread exits promptly.
         */
        public void stopProcessing()
        {
            isProcessing = false;
            interrupt();
        }

        /**
         * The control rows are reloaded on every pass, so changes to the stored schedule apply
         * without a restart.
         */
        private void runBackgroundReports()
        {
            BackgroundReportControlDataCollection collection = new BackgroundReportControlDataCollection();
            collection.loadFromPersistentStore();

            for (int i = 0; i < collection.getRowCount(); i++)
            {
                BackgroundReportControlData controlData = (BackgroundReportControlData)collection.getSelectedRow(i);

                // check if we need to run this particular report
                int elapsedDays;

                // A null last date makes the row due without counting days. Otherwise, a report
                // last run 3 days ago with a frequency of 7 is skipped, and at 7 days it runs.
                if ((controlData.getLastExecutionDate() == null) || ((elapsedDays = DateUtilities.daysBetween(controlData.getLastExecutionDate(), Common.today())) >= controlData.getRepeatFrequencyInDays().intValue()))
                {
                    String className = controlData.getClassName().trim();
                    AbstractBackgroundReport report = getBackgroundReport(className);

                    if (report != null)
                    {
                        // The report receives the previous execution date before that date is
                        // overwritten below.
                        report.setLastExecutionDate(controlData.getLastExecutionDate());
                        report.setRepeatFrequencyInDays(controlData.getRepeatFrequencyInDays());
                        report.setStartPointInDays(controlData.getStartPointInDays());
                        report.setEndPointInDays(controlData.getEndPointInDays());
                        report.runReport();
                    }

                    // update the last execution date to today!
                    // (this will stop multiple runs of the background report on the same day!
                    controlData.setLastExecutionDate(Common.today());
                    // Runs even when the class could not be created, so a bad class name is
                    // retried only after its next interval. If runReport throws, this line is not
                    // reached and the report stays due.
                    controlData.update();
                }
            }
        }

        /**
         * Creates the named class with its no-argument constructor and returns null, after
         * logging, if creation fails or the class does not extend AbstractBackgroundReport.
         */
        private AbstractBackgroundReport getBackgroundReport(String className)
        {
            try
            {
                Object component = Class.forName(className).newInstance();

                if (component instanceof AbstractBackgroundReport)
                {
                    return (AbstractBackgroundReport)component;
                }

                logger.error("Class " + className + " does not inherit from AbstractBackgroundReport, can't create!");

                return null;
            }
            catch (LinkageError le)
            {
                // LinkageError = something like UnsatisfiedLinkError.
                logger.error("Link Error Failure creating " + className);
                le.printStackTrace();
            }
            catch (ClassNotFoundException cnfe)
            {
                // the class is not on the classpath
                logger.error("Class " + className + " is not in the classpath, can't create!\n" + "(Check class name, path and spelling in the defining menu item).");
            }
            catch (Exception exex)
            {
                logger.error("Failure creating " + className + " - " + exex.getLocalizedMessage());
            }

            return null;
        }
    }

    public String toString()
    {
        return "Background Report Executor";
    } // toString ()


    /**
     * An optional first argument is the configuration file path, as for the other programs.
     * Without it, the fixed logging file is used and no database settings are loaded.
     */
    public static void main(String[] args)
    {
        if (args.length > 0)
            Common.build(args[0]);
        else
            PropertyConfigurator.configure("/home/jdoe/log4j.properties");
        BackgroundReportDaemon runner = new BackgroundReportDaemon();

        try
        {
            // A 30-second delay replaces the one-day default, so the control rows are checked
            // often; the stored last-run date is what stops a report from running more than once a
            // day.
            runner.setInitialParameter("delay", "30");
            runner.setInitialParameter("configuration", "Background Report Executor");
            runner.setInitialParameter("version", "Ver. 1.0");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        runner.init();
    } // main ()
}
