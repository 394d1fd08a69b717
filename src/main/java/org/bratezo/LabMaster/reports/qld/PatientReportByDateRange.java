package org.bratezo.LabMaster.reports.qld;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;

/**
 * Queensland variant of the date-range patient report, limited to the single "Collection Date"
 * sort.
 */
public class PatientReportByDateRange extends org.bratezo.LabMaster.reports.PatientReportByDateRange {

    public static void main(String[] args) {

        /* If no arguments were passed extract them from the environment*/
        if (args.length == 0) {
            /* Extract the user's home directory */
            String homeDir = System.getProperty("user.home");

            /* Set up log4j for logging trace data */
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            // Runs only when no arguments are given; otherwise the caller must have configured
            // logging and the database.
            Common.build(homeDir + "/testdbms.conf");
        }
        /* Start the GUI! */
        PatientReportByDateRange form = new PatientReportByDateRange();

        form.initialise();
    }

    @Override
    public void initialise() {
        // Must run before super.initialise() so the form is built with only this one sort option.
        dataSorterCombo.removeAllItems();
        dataSorterCombo.addItem("Collection Date");

        // Initialise the superclass
        super.initialise();
    }

    @Override
    protected String getSelectedSortOrder() {
        /* Define the sort order to be applied to the select statement.
         * This is intended to produce data in selectable sequences. */
        String dataSortOrder = " order by labrep2.source_id,labrep2.collected DESC,labrep2.sample_id,labrep2.test_id\n";
        // Qualified with labrep2, which must match the alias in the superclass query; the
        // selection is not consulted.
        return dataSortOrder;
    }
}
