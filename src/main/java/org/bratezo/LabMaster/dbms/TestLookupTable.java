/*
 * A lookup window that lists rows of the test table as id, sub type and name, with
 * multiple-interval selection. The no-argument constructor sets only the labels and widths, with
 * no connection or query. The Frame and Connection constructor sets the all-tests query and loads
 * data at once. setReportableTestsOnly(true) switches to the sub_type '0' query and reloads;
 * passing false only clears the flag and leaves the current query and rows in place.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Frame;
import java.sql.Connection;

import javax.swing.ListSelectionModel;

import org.bratezo.util.LookupTable;

/**
 * Lookup table listing tests, optionally restricted to reportable tests.
 **/
public class TestLookupTable extends LookupTable {
	private boolean displayReportableTests = false; // true = only display sub_type = 0

    private static String allTestSQL = "select test_id, sub_type, t_name"
		+" from test order by test_id,sub_type";

    /**
     * sub_type is compared with the string literal '0'; the ordering matches allTestSQL.
     */
    private static String reportableTestSQL = "select test_id, sub_type, t_name\n"
	  	+" from test where sub_type = '0'\n order by test_id,sub_type\n";

	private static String[] columnLabels = {"Test ID", "Sub Type", "Name"};
	private static int[] columnWidths = {70, 70,220};

    public static void main(String[] args) {
		new TestLookupTable();
    }

	public TestLookupTable() {
      super();
      setTitle("List of Tests");
      setColumnLabels(columnLabels);
      setColumnWidths(columnWidths);
      this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
 	}

	public TestLookupTable(Frame f, Connection c) {
      super(f);
      setTitle("List of Tests");
      setConnection(c);
      setQuery(allTestSQL);
      setColumnLabels(columnLabels);
      setColumnWidths(columnWidths);
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Loads at once, using the connection and query set above.
      getData();

 	}

    public void setReportableTestsOnly(boolean doReportables){
		displayReportableTests = doReportables;
		// Only true changes the query, title and data.
		if (displayReportableTests){
			setTitle("List of Reportable Tests");
			setQuery(reportableTestSQL);
			getData();
		}
	}


}
