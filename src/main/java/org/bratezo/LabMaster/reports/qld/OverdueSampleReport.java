package org.bratezo.LabMaster.reports.qld;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;

/**
 * Queensland variant of the overdue sample report that offers only the "Collection Date" sort,
 * ordering by source, newest collection first, then sample and test.
 */
public class OverdueSampleReport extends org.bratezo.LabMaster.reports.OverdueSampleReport {

    public static void main(String[] args) {

        /* If no arguments were passed extract them from the environment*/
        if (args.length == 0) {
            // Extract the user's home directory
            String homeDir = System.getProperty("user.home");

            /* Set up log4j for logging trace data */
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            // Runs only when no arguments are given, so a caller passing arguments must have
            // configured logging and the database itself.
            Common.build(homeDir + "/testdbms.conf");
        }
        OverdueSampleReport form = new OverdueSampleReport();

        form.initialise();
    }

    @Override
    public void initialise() {
        // The inherited sort choices are cleared before the superclass builds the form, leaving
        // one sort option whatever the superclass added.
        dataSorterCombo.removeAllItems();
        dataSorterCombo.addItem("Collection Date");
        // Initialise the superclass
        super.initialise();
    }

    @Override
    protected String getSelectedSortOrder() {
        /* Define the sort order to be applied to the select statement.
         * This is intended to produce data in selectable sequences. */
        String dataSortOrder = " order by reportable_results.source_id,reportable_results.collected DESC,reportable_results.sample_id,reportable_results.test_id\n";
        // The clause starts with a space and ends with a newline so it can be appended straight
        // onto the select statement; it ignores the combo selection.
        return dataSortOrder;
    }
}
