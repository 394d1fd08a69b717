package org.bratezo.LabMaster.reports.qld;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;

public class SinglePatientReport extends org.bratezo.LabMaster.reports.SinglePatientReport {

    @Override
    public void initialise(){
        // Queensland single-patient report; removes the first two inherited sort options and adds
        // "Collection Date".
        this.setTitle("Queensland Single Patient Report");
        // Requires the superclass combo to hold at least two items, or removeItemAt throws.
        dataSorterCombo.removeItemAt(0);
        dataSorterCombo.removeItemAt(0); // Second removal
        dataSorterCombo.addItem("Collection Date");
        super.initialise();
    }
    @Override
    protected String getSelectedSortOrder() {
        String dataSortOrder = "";

        // Index 0 is whatever inherited option remains after the removals, which sorts newest
        // sample first; any other index sorts by collection date.
        if (dataSorterCombo.getSelectedIndex() == 0) {
            dataSortOrder = " order by patrep1.sample_id DESC, patrep1.test_id\n";
        } else {
            dataSortOrder = " order by patrep1.collected DESC,patrep1.sample_id,patrep1.test_id\n";
        }
        return dataSortOrder;
    }

    public static void main(String[] args) {
        // If no arguments were passed, then extract them from the environment.
        if (args.length == 0) {
            // Extract the user's home directory
            String homeDir = System.getProperty("user.home");

            /* Set up log4j for logging trace data
             * Configure the program for the environment */
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            // Uses a different configuration file from the other Queensland reports, and only when
            // no arguments are given.
            Common.build(homeDir + "/QLD_TEST/qld_dbms.conf");
        }
        // Start up the program
        SinglePatientReport form = new SinglePatientReport();
        form.initialise();
    }
}
