package org.bratezo.LabMaster.reports.qld;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;

/**
 * Queensland variant of the sample-range patient report, limited to the single "Collection Date"
 * sort.
 */
public class PatientReportBySampleRange extends org.bratezo.LabMaster.reports.PatientReportBySampleRange {

    public static void main(String[] args) {
        // If no arguments were passed, then extract them from the environment.
        if (args.length == 0) {
            // Extract the user's home directory
            String homeDir = System.getProperty("user.home");

            /* Set up log4j for logging trace data
             * Configure the program for the environment */
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            // Runs only when no arguments are given; a caller passing arguments must configure
            // logging and the database first.
            Common.build(homeDir + "/testdbms.conf");
        }
        // Start up the program
        PatientReportBySampleRange form = new PatientReportBySampleRange();
        form.initialise();
    }

    @Override
    public void initialise() {
        // The inherited sort choices are cleared so only "Collection Date" remains when
        // super.initialise() builds the form.
        dataSorterCombo.removeAllItems();
        dataSorterCombo.addItem("Collection Date");
        // Initialise the superclass
        super.initialise();
    }

    @Override
    protected String getSelectedSortOrder() {
        /* Define the sort order to be applied to the select statement.
         * This is intended to produce data in selectable sequences. */
        String dataSortOrder = " order by patrep2.source_id,patrep2.collected DESC, patrep2.sample_id, patrep2.test_id\n";
        // Qualified with patrep2, which must match the alias in the superclass query; the combo
        // selection is ignored.
        return dataSortOrder;
    }
}
