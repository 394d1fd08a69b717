/*
 * Builds and runs a Swing window that makes a PDF patient report for a range of sample IDs. When
 * Run is pressed, the sample range is checked first, and an override address is asked for if the
 * OTHER destination is chosen. runReport then runs on a worker thread. It copies into the temp
 * table patrep2 every result for each source that has a sample in the range, then trims it to one
 * test or one test group if either is chosen. It selects the rows that should be reported, sorted
 * as chosen, into the shared DataStore. processData passes that data and the address choice to the
 * shared report engine and opens the finished file in a viewer.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.OverrideAddressDialog;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;

public class PatientReportBySampleRange extends MemoryWindow
{
  /**
   * Used to log the generated SQL at debug level and SQL exceptions at warn level.
   */
  private static Logger logger = Logger.getLogger(PatientReportBySampleRange.class.getName());
  /**
   * Filled by runReport with the rows, column classes and labels of the report query, then read by
   * processData as the engine's data set, so runReport must fill it before processData is called.
   */
  private DataStore data = new DataStore();
  /**
   * Address lines from OverrideAddressDialog, sent to the engine only when the destination is
   * OTHER. It keeps its value from one run to the next and is replaced only when the dialog is
   * confirmed.
   */
  private String[] overrideAddress = null;

  public PatientReportBySampleRange()
  {
    initComponents();
  }

  /**
   * Validates only the sample range panel. Test ID, test group and address choices are not checked
   * here, so a false result means the range entry failed its own checks.
   */
  private boolean checkFields()
  {
        if (! sampleRangePanel.verifyData())
        {
         return false;
        }
        return true;
  }
/**
 * Method initialise
 * Sets default values for components on form.
 */
  public void initialise()
  {
    // Runs after construction. The base window is set up first, then the fields are given their
    // defaults before the window is shown.
    super.initialise();

    // A start and finish sample must both be entered, because runReport trims them and binds them
    // as the bounds of BETWEEN.
    sampleRangePanel.setMandatoryDataEntry(true);
    fileSelectionPanel1.setDefaultDirectory(Common.getReportDirectory());
    // Group membership is set here rather than in initComponents, which makes the three
    // result-scope options mutually exclusive. allResultsButton starts selected, so one scope is
    // chosen from the first run.
    buttonGroup.add(allResultsButton);
    buttonGroup.add(groupTestResults);
    buttonGroup.add(singleTestResults);

    // The Show button is laid out but kept hidden, and runReport still enables it after a run that
    // returns rows.
    showDataButton.setVisible(false);
    setVisible(true);

  }
/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents() {
        // The sample-range panel, result-scope panel, file selection panel and button row are
        // stacked top to bottom. Listeners route each button, radio button and the window's close
        // event to the handlers below.
        buttonGroup = new javax.swing.ButtonGroup();
        sampleRangePanel = new org.bratezo.LabMaster.reports.forms.SampleRangePanel();
        fileSelectionPanel1 = new org.bratezo.core.forms.FileSelectionPanel();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        singleTestResults = new javax.swing.JRadioButton();
        groupTestResults = new javax.swing.JRadioButton();
        allResultsButton = new javax.swing.JRadioButton();
        addressSelectionPanel = new org.bratezo.LabMaster.reports.forms.AddressSelectionPanel();
        testIDField = new org.bratezo.LabMaster.dbdata.TestIDField();
        testCodeDescriptionField = new org.bratezo.util.basicField();
        testGroupField = new org.bratezo.LabMaster.dbdata.TestGroupField();
        testGroupDescriptionField = new org.bratezo.util.basicField();
        jPanel2 = new javax.swing.JPanel();
        dataSorterCombo = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();

        setTitle("PR2 - Generate Patient Reports By Sample Range");
        // Closing the window with the title-bar control goes through the same cleanup as the Quit
        // button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new java.awt.Dimension(73, 23));
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        singleTestResults.setText("Single Test Results");
        singleTestResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleTestResultsActionPerformed(evt);
            }
        });

        groupTestResults.setText("Group of Tests");
        groupTestResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                groupTestResultsActionPerformed(evt);
            }
        });

        allResultsButton.setSelected(true);
        allResultsButton.setText("All Test Results");
        allResultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allResultsButtonActionPerformed(evt);
            }
        });

        // The test and group code fields start disabled. The radio button handlers then set
        // whether each one is editable and whether it must be filled in.
        testIDField.setEnabled(false);

        testCodeDescriptionField.setEnabled(false);

        testGroupField.setEnabled(false);

        testGroupDescriptionField.setEnabled(false);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The order of these items matters: getSelectedSortOrder treats index 0 as sort by
        // collection date and any other index as sort by sample ID.
        dataSorterCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Date Collected", "Sample ID" }));

        jLabel1.setText("Sort Data By:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(90, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(18, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(addressSelectionPanel, GroupLayout.PREFERRED_SIZE, 356, GroupLayout.PREFERRED_SIZE)
                        .addGap(138, 138, 138))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(singleTestResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(groupTestResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(allResultsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(testIDField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(testGroupField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(testGroupDescriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(testCodeDescriptionField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // The sort panel and address panel are given the same width here, and the same height
        // later, so they line up side by side.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addressSelectionPanel, jPanel2});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(singleTestResults)
                    .addComponent(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(testCodeDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(groupTestResults)
                    .addComponent(testGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(testGroupDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allResultsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addressSelectionPanel, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {addressSelectionPanel, jPanel2});

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel1, 0, 758, Short.MAX_VALUE)
                            .addComponent(fileSelectionPanel1, GroupLayout.DEFAULT_SIZE, 758, Short.MAX_VALUE)))
                    .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 759, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The window is sized to the preferred sizes of the layout above.
        pack();
    }

  private void processData()
  {
   // The yyyyMMdd stamp gives eight digits for today's date, so runs on different days do not
   // overwrite each other's files.
   SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

   // The output path is joined from the chosen directory, a fixed prefix, the start and finish
   // samples as the panel returns them, the upper-cased database user and the date. For example,
   // start 100, finish 200 and user reports give PatRepBySampleRange_100_200_REPORTS_ followed by
   // the date and .pdf.
   String fileName = fileSelectionPanel1.getSelectedDirectory()
                   + System.getProperty("file.separator")
                   + "PatRepBySampleRange"
                   + "_" + sampleRangePanel.getStartSample()
                   + "_" + sampleRangePanel.getFinishSample()
                   + "_" + Common.getDBMSUser().toUpperCase()
                   + "_" + df.format(Common.today())
                   + ".pdf";

   // The engine is shared and comes from Common. If it is null, no report is written and no viewer
   // opens.
   PatientReportEngine pr = Common.getPatientReportEngine();

   if (pr != null)
   {
      pr.setOutputFile(fileName);
      pr.setDataSet(data);
      pr.setReportType("Patient Report By Sample Range");
      // The destination is passed as the raw text of the address selection. The extra override
      // lines follow only for OTHER, compared without regard to case.
      pr.setReportAddressDestination((String) addressSelectionPanel.getSelectedItem());

      if (((String) addressSelectionPanel.getSelectedItem()).equalsIgnoreCase("OTHER"))
      {
          pr.setOverrideAddress(overrideAddress);
      }

      // The file must be written before the viewer opens. The viewer opens only in this branch, so
      // it is never shown when there is no engine.
      pr.generateReport();

   FileViewerDialog fvd = new FileViewerDialog(this, true);
   fvd.initialise();
   fvd.setFileName(fileName);
   fvd.setVisible(true);

  }

}

/**
 * Handles Run: it validates the form, collects an override address if needed, and then hands the
 * database work to a background thread so the window stays responsive.
 */
private void runButtonActionPerformed(ActionEvent evt)
{
        boolean ok = checkFields();

        if(ok)
        {
          // For the OTHER destination a modal dialog collects the address before the worker
          // starts. If the dialog is cancelled, the run does not start.
          if (((String) addressSelectionPanel.getSelectedItem()).equalsIgnoreCase("OTHER"))
          {
                   OverrideAddressDialog d = new OverrideAddressDialog(this, true); // Modal
                   d.setLocation(this.getLocationOnScreen());
                   d.setVisible(true);
                   // The status is read before the dialog is disposed. The dialog is disposed on
                   // both confirm and cancel, and a cancel leaves overrideAddress as it was.
                   boolean confirmed = d.getStatus();
                   if (confirmed) overrideAddress = d.getOverrideAddressData();
                   d.dispose();
                   if (!confirmed) return;
          }


          // The button's background colour is saved so it can be restored later. While the report
          // runs, the button is disabled and shown white on red so it cannot be pressed a second
          // time.
          Color bg = runButton.getBackground();
          runButton.setText("Running...");
          runButton.setEnabled(false);
          runButton.setBackground(Color.RED);
          runButton.setForeground(Color.WHITE);

          Thread worker = new Thread()
           {
            public void run()
            {
              try
              {
                // All queries, the report generation and the viewer happen inside this call on the
                // worker thread.
                runReport();
              }
              finally
              {
              // The finally block restores the button even if runReport throws. invokeLater puts
              // the Swing changes on the event thread. The text colour is reset to black rather
              // than to its original colour.
              SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                       runButton.setBackground(bg);
                       runButton.setForeground(Color.BLACK);
                       runButton.setText("Run");
                       runButton.setEnabled(true);
                       repaint();
                     }
                  });
              }
            } // run()
          }; // worker  = new Thread()

            worker.start();
        } // if(ok)
} // runButtonActionPerformed

/**
 * Returns the ORDER BY clause that runReport appends last. Both choices group rows by source and
 * then by test, so only the final key changes: collected for index 0 (Date Collected), sample_id
 * otherwise. The clause starts with a space so it can be added straight onto the end of the query.
 */
protected String getSelectedSortOrder()
{

   if (dataSorterCombo.getSelectedIndex() == 0) 
            return " order by patrep2.source_id,patrep2.test_id,patrep2.collected\n";
   else return " order by patrep2.source_id,patrep2.test_id,patrep2.sample_id\n";
}

/** Executes a statement on the shared connection with the given values bound in order. */
private static boolean executeWithValues(String sql, String... values)
{
   // Each value is bound as a string to the placeholders in order, with the first value at index
   // 1. The statement is closed when the block ends. Any SQLException is logged and turned into a
   // false result, so callers get a flag instead of an exception. True means only that execute did
   // not throw, not that any row was changed.
   try (PreparedStatement ps = Common.getConnection().prepareStatement(sql))
   {
      for (int i = 0; i < values.length; i++)
      {
         ps.setString(i + 1, values[i]);
      }
      ps.execute();
      return true;
   }
   catch (SQLException e)
   {
      logger.warn(e);
      return false;
   }
}

/**
 * Builds and fills patrep2 for the chosen range, applies the test or group filter by deleting
 * rows, and then reads the reportable rows into data. Any failure in building or filtering shows a
 * message and stops before the report engine is called.
 */
private void runReport()
{
  SQLWrapper query = new SQLWrapper(Common.getConnection());
  String tempTableName = "patrep2";
  String startSample = sampleRangePanel.getStartSample().trim();
  String finishSample = sampleRangePanel.getFinishSample().trim();
  // The inner select finds every source with at least one sample whose ID is between the two
  // bounds, inclusive. The outer query then takes all results of every sample from those sources.
  // So samples outside the range are included when they belong to a source that has a sample
  // inside it.
  String baseSQL = "select result.source_id, result.test_id, result.sub_type, result.sample_id, sample.collected, sample.recieved, result.range_flag, result.result, result.clin_code\n"
                    +  " from result,sample where sample.source_id in \n"
                    + "( select DISTINCT source_id from sample where sample.sample_id BETWEEN ?"
                    + " AND " + "?"
                    + " )\n"
                    + " and result.sample_id    = sample.sample_id\n";

                    // The select goes through Common.createTempTableForQuery with the table name.
                    // Its output is the statement run below, and the two sample bounds are still
                    // bound as parameters.
                    baseSQL = Common.createTempTableForQuery(baseSQL, tempTableName);

                    // Any patrep2 left over from an earlier run is dropped first, so the create
                    // below does not clash with it.
                    Common.executeSQL("drop table IF EXISTS " + tempTableName);
                    logger.debug(baseSQL);

                    boolean tableCreationSuccess = false;

                    // The create is tried up to three times. A try counts as a success only when
                    // the create runs and a count of patrep2 also succeeds. After each failure the
                    // shared connection is committed before the next try. If all three tries fail,
                    // the user sees a message and the run ends.
                    for (int retries = 0; retries < 3; retries++)
                    {
                        boolean okk = false;

                        okk = executeWithValues(baseSQL, startSample, finishSample);
                        // Success needs both the create and a count of the temp table to succeed.
                        okk =    okk && query.executeQuery("select count(*) from "+ tempTableName);

                        if (okk)
                        {
                                tableCreationSuccess = true;
                                break;
                        }
                        else
                        {
                                try
                                {
                                  Common.getConnection().commit();
                                }
                                catch(SQLException sex)
                                {
                                logger.warn(sex);
                                }
                        }
                    } // for retries

                    if (!tableCreationSuccess)
                    {
                        Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");
                        return;
                    }


  // Columns are named by the patrep2 prefix because the test table is joined in too. The order of
  // these columns is the order the report engine receives.
  String reportSQL = "select patrep2.source_id, patrep2.test_id, patrep2.sub_type, patrep2.sample_id, patrep2.collected, patrep2.recieved, patrep2.range_flag, patrep2.result, patrep2.clin_code\n";
  boolean testFilterSuccess = true;

  if (allResultsButton.isSelected())
  {
          // All three scopes use the same reporting rule. A test marked Y is always reported. A
          // test marked A is reported only when its result falls outside min_norm to max_norm.
          // BETWEEN includes its bounds, so a result equal to min_norm or max_norm counts as
          // normal and is left out. For example, with a range of 3.5 to 5.0, a result of 6.1 is
          // kept and 4.2 is dropped.
          reportSQL = reportSQL +  " from patrep2,test\n" +
                      " where test.test_id = patrep2.test_id" +
                      " and test.sub_type  = patrep2.sub_type\n" +
                      " and ((test.rep_test = 'Y') OR (test.rep_test = 'A' and patrep2.result NOT BETWEEN test.min_norm and test.max_norm))\n";

  }
  else if (singleTestResults.isSelected())
  {
          // Single-test scope trims patrep2 to the entered test by deleting every row with a
          // different test_id. The trimmed code is bound as a parameter. The select that follows
          // is the same as the all-results one.
          testFilterSuccess = executeWithValues("delete from patrep2 where test_id <> ?",
                                                testIDField.getText().trim());
          reportSQL =  reportSQL +
                       " from patrep2,test\n" +
                       " where test.test_id   = patrep2.test_id" +
                       " and test.sub_type  = patrep2.sub_type" + "\n" +
                       " and (" +
                       " (test.rep_test = 'Y')" + " OR " +
                       " (test.rep_test = 'A' and patrep2.result NOT BETWEEN test.min_norm and test.max_norm)" + ")" + "\n";

  }
  else if (groupTestResults.isSelected())
  {
          // Group scope deletes every patrep2 row whose test_id has no test_set entry under the
          // entered group code. What remains are the group's tests, which are then reported by the
          // same Y or A rule.
          testFilterSuccess = executeWithValues("delete from patrep2 where not exists"
                                                + " (select 1 from test_set where test_set.group_code = ?"
                                                + " and test_set.test_id = patrep2.test_id)",
                                                testGroupField.getText().trim());
          reportSQL =  reportSQL +
                       " from patrep2,test\n" +
                       " where test.test_id   = patrep2.test_id" +
                       " and test.sub_type  = patrep2.sub_type" + "\n" +
                       " and (" +
                       "(test.rep_test = 'Y')" + " OR " +
                       "(test.rep_test = 'A' and patrep2.result NOT BETWEEN test.min_norm and test.max_norm)" + ")" + "\n";


  }
  // A failed delete would leave unfiltered rows in patrep2, so the run stops here rather than
  // report the wrong tests.
  if (!testFilterSuccess)
  {
      Common.showMessage(this, "Temp Table Creation Failure", "Failed to select test results for report data, cannot run.");
      return;
  }
  reportSQL = reportSQL + getSelectedSortOrder();
  logger.debug(reportSQL);
  // addDataSet replaces the rows of the data field, so a second run in the same window shows
  // only its own rows.
  query.executeQuery(reportSQL);
  // The column classes and labels are copied from the same query, so the engine receives types and
  // headings that match the rows.
  data.addDataSet(query.getData());
  data.setColumnClass(query.getColumnClasses());
  data.setColumnLabels(query.getColumnLabels());

    // The report is generated only when the query returns at least one row. Otherwise the user is
    // told that nothing matched and no file is written.
    if (data.getRowCount() > 0)
    {
      processData();
      showDataButton.setEnabled(true);
    }
    else
    {
      Common.showMessage("Query returned no data for specified parameters.");
    }

} // runReport


/**
 * Quit and closing the window both go through cleanup, so the window is released the same way
 * either way.
 */
private void quitButtonActionPerformed(ActionEvent evt)
{
   cleanup();
}

private void showDataButtonActionPerformed(ActionEvent evt) {
}

private void formWindowClosing(java.awt.event.WindowEvent evt)
{
   cleanup();
}

/**
 * Choosing a single test makes the test ID field editable, requires it to be filled with an
 * existing code, and installs its verifier. It also locks and clears the group code and its
 * description so no stale group value remains.
 */
private void singleTestResultsActionPerformed(ActionEvent evt)
{
        if (singleTestResults.isSelected())
        {
                testIDField.setEditable(true);
                testIDField.setCodeMustExist(true);
                testIDField.setMandatoryDataEntry(true);
                testIDField.setVerifier();

                testGroupField.setEditable(false);
                testGroupField.setText("");
                testGroupDescriptionField.setText("");

        }
}

/**
 * The mirror of the single-test handler: the group code becomes required, must exist and is
 * verified, while the test ID and its description are locked and cleared.
 */
private void groupTestResultsActionPerformed(ActionEvent evt)
{
        if (groupTestResults.isSelected())
        {
                testGroupField.setEditable(true);
                testGroupField.setCodeMustExist(true);
                testGroupField.setMandatoryDataEntry(true);
                testGroupField.setVerifier();

                testIDField.setEditable(false);
                testIDField.setText("");
                testCodeDescriptionField.setText("");
        }
}

/**
 * With all results chosen, no code is used, so both code fields are locked and cleared along with
 * their descriptions.
 */
private void allResultsButtonActionPerformed(ActionEvent evt)
{
        if (allResultsButton.isSelected())
        {
                testIDField.setEditable(false);
                testIDField.setText("");
                testCodeDescriptionField.setText("");

                testGroupField.setEditable(false);
                testGroupField.setText("");
                testGroupDescriptionField.setText("");
        }
}

/**
 * @param args the command line arguments
 */
public static void main(String args[])
   {
        // Logging and the shared Common settings are read from fixed files only when there are no
        // arguments. With arguments, the form is built without that setup.
        if (args.length == 0)
        {
          PropertyConfigurator.configure("/home/labuser/log4j.properties");
          Common.build("/home/labuser/testLabdbms.conf");
        }
        PatientReportBySampleRange form = new  PatientReportBySampleRange();
        form.initialise();
   } // main

   private org.bratezo.LabMaster.reports.forms.AddressSelectionPanel addressSelectionPanel;
   private javax.swing.JRadioButton allResultsButton;
   private javax.swing.ButtonGroup buttonGroup;
   private javax.swing.JPanel buttonPanel;
   /**
    * Protected rather than private, unlike the other components, so code in the same package or a
    * subclass can reach the sort choice that getSelectedSortOrder reads.
    */
   protected javax.swing.JComboBox dataSorterCombo;
   private org.bratezo.core.forms.FileSelectionPanel fileSelectionPanel1;
   private javax.swing.JRadioButton groupTestResults;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JButton quitButton;
   private javax.swing.JButton runButton;
   private org.bratezo.LabMaster.reports.forms.SampleRangePanel sampleRangePanel;
   private javax.swing.JButton showDataButton;
   private javax.swing.JRadioButton singleTestResults;
   private org.bratezo.util.basicField testCodeDescriptionField;
   private org.bratezo.util.basicField testGroupDescriptionField;
   private org.bratezo.LabMaster.dbdata.TestGroupField testGroupField;
   private org.bratezo.LabMaster.dbdata.TestIDField testIDField;

}
