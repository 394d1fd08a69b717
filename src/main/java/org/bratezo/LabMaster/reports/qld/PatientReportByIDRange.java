package org.bratezo.LabMaster.reports.qld;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;

/**
 * Queensland variant of the ID-range patient report, limited to the single "Collection Date" sort.
 */
public class PatientReportByIDRange extends org.bratezo.LabMaster.reports.PatientReportByIDRange {

    public static void main(String[] args) {

        /* If no arguments were passed, extract them from the environment */
        if (args.length == 0) {
            /* Extract the user's home directory */
            String homeDir = System.getProperty("user.home");

            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            // Runs only when no arguments are given; otherwise configuration is left to the
            // caller.
            Common.build(homeDir + "/testdbms.conf");
        }
        PatientReportByIDRange form = new PatientReportByIDRange();
        form.initialise();
    }

    @Override
    public void initialise() {
        // Replaces the inherited sort choices before the superclass builds the form.
        dataSorterCombo.removeAllItems();
        dataSorterCombo.addItem("Collection Date");
        // Initialise the superclass
        super.initialise();
    }

    @Override
    protected String getSelectedSortOrder() {
        /* Define the sort order to be applied to the select statement.
         * This is intended to produce data in selectable sequences. */
        String dataSortOrder = " order by patrep3.source_id,patrep3.collected DESC, patrep3.sample_id, patrep3.test_id\n";
        // Qualified with patrep3, which must match the alias in the superclass query; ordering is
        // source, newest collection, sample, test.
        return dataSortOrder;
    }

}
