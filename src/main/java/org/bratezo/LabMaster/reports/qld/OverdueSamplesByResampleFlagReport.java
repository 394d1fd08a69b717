package org.bratezo.LabMaster.reports.qld;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;

/**
 * Queensland variant of the overdue-by-resample-flag report, limited to the single "Collection
 * Date" sort.
 */
public class OverdueSamplesByResampleFlagReport extends org.bratezo.LabMaster.reports.OverdueSamplesByResampleFlagReport {

    public static void main(String[] args) {

        /* If no arguments were passed extract them from the environment*/
        if (args.length == 0) {
            // Extract the user's home directory
            String homeDir = System.getProperty("user.home");

            /* Set up log4j for logging trace data */
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            // Runs only when no arguments are given; otherwise logging and the database
            // configuration are left to the caller.
            Common.build(homeDir + "/testdbms.conf");
        }
        OverdueSamplesByResampleFlagReport form = new OverdueSamplesByResampleFlagReport();

        form.initialise();
    }

    @Override
    public void initialise() {
        // Clears the superclass sort options before super.initialise() so only "Collection Date"
        // is offered.
        dataSorterCombo.removeAllItems();
        dataSorterCombo.addItem("Collection Date");
        // Initialise the superclass
        super.initialise();
    }

    @Override
    protected String getSelectedSortOrder() {
        /* Define the sort order to be applied to the select statement.
         * This is intended to produce data in selectable sequences. */
        String dataSortOrder = " order by res.source_id,res.collected DESC,res.sample_id,res.test_id\n";
        // Columns are qualified with the alias res, which must match the alias used in the
        // superclass query.
        return dataSortOrder;
    }
}
