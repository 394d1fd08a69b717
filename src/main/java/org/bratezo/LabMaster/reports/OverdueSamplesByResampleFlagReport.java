/*
 * Builds a Swing report window that lists test results for patients whose resample flag equals a
 * chosen code and whose date of birth lies in a chosen range. Run validates the inputs through
 * checkFields, may ask for an override address, then calls runReport on a background thread.
 * runReport builds one SQL select from the radio-button choice (all results, a single test, a test
 * group, or a picked set held in a temporary table), a patient subquery, an optional one-year
 * work_date cutoff and the sort order. The rows go into the shared DataStore, and processReport
 * writes PDF and/or CSV files and shows them in a file viewer. UI handlers set
 * selectedResampleCode and testSet, and report code reads them later, so checkFields must succeed
 * before runReport runs.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ResampleCodeCombo;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbms.ResampleCode;
import org.bratezo.LabMaster.dbms.TestLookupTable;
import org.bratezo.LabMaster.reports.forms.AddressSelectionPanel;
import org.bratezo.LabMaster.reports.forms.OverrideAddressDialog;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.basicField;

/**
 * A MemoryWindow subclass. The constructor only builds the widgets, and a caller must then call
 * initialise to apply defaults and show the window, as main does.
 */
public class OverdueSamplesByResampleFlagReport extends MemoryWindow {

   private static final Logger logger = Logger.getLogger(OverdueSamplesByResampleFlagReport.class.getName());

   /**
    * runReport adds each query's rows to this store through addDataSet, and processReport hands
    * the same store to the PDF engine and the CSV writer. Nothing in this class clears it between
    * runs.
    */
   private final DataStore data = new DataStore();
   /**
    * Filled from OverrideAddressDialog only when the address selection reads OTHER. It is passed
    * to the PDF engine only in that case and keeps its value from one run to the next.
    */
   private String[] overrideAddress = null;
   private boolean QBETestSelection = false;
   /**
    * Tests picked in the lookup table. It stays null until a lookup returns at least one row, a
    * new non-empty pick replaces it completely, and an empty pick leaves the previous set in
    * place.
    */
   private ArrayList<SelectedTest> testSet = null;

   /**
    * Set by checkFields from the combo. runReport and processPDFReport dereference it without a
    * null check, so they rely on checkFields having returned true first.
    */
   private ResampleCode selectedResampleCode = null;

   /**
    * One row picked in the test lookup, holding its test ID and sub-type.
    * buildTempTableForTestSelection writes both values into the temp table that runReport joins on
    * res.test_id and res.sub_type.
    */
   private class SelectedTest {
      protected String testID = null;
      protected String subType = null;

      public SelectedTest(String test, String stype) {
         testID = test;
         subType = stype;
      }

      public String getTestID() {
         return testID;
      }

      public String getSubType() {
         return subType;
      }
   }

   /**
    * The four radio buttons are added to buttonGroup in initialise, not in initComponents, so they
    * become mutually exclusive only after that call.
    */
   private JRadioButton SelectedTestResultsButton;
   private AddressSelectionPanel addressSelectionPanel1;
   private JRadioButton allResultsButton;
   private ButtonGroup buttonGroup;
   private JPanel buttonPanel;
   /**
    * Index 0 is "Date Collected" and index 1 is "Sample ID". getSelectedSortOrder reads only the
    * selected index, so reordering the model changes which SQL ordering each label gives.
    */
   protected JComboBox dataSorterCombo;
   private FileSelectionPanel fileSelectionPanel;
   private JCheckBox generateCSVOutput;
   private JCheckBox generatePDFOutput;
   private JRadioButton groupTestResults;
   private JLabel jLabel1;
   private JPanel jPanel1;
   private JPanel jPanel2;

   private JButton quitButton;
   private ResampleCodeCombo resampleCodeCombo;
   private JButton runButton;
   private JButton showDataButton;
   private JRadioButton singleTestResults;
   /**
    * Each description field is attached to its code field through setDisplayField in
    * initComponents, where it shows the text for the entered test or group code.
    */
   private basicField testCodeDescriptionField;
   private basicField testGroupDescriptionField;
   private TestGroupField testGroupField;
   private TestIDField testIDField;
   private TimeRangePanel timeRangePanel;
   /**
    * When ticked, runReport keeps only results whose work_date falls within the year before the
    * run.
    */
   private JCheckBox timeRestrictionSelector;

   /**
    * Builds and lays out the components only. The date defaults, the radio grouping and visibility
    * all come from initialise.
    */
   public OverdueSamplesByResampleFlagReport() {
      initComponents();
   }

   /**
    * Returns the name of the temp table loaded with testSet, or null when the table could not be
    * created after three attempts. When testSet is null or empty it runs no SQL at all but still
    * returns the name, so the caller has to check testSet itself, as runReport does before calling
    * here.
    */
   private String buildTempTableForTestSelection() {

      // Fixed name, so every run drops and rebuilds the same table.
      String tempTable = "overdue_test_set";

      // Used only for the count query that proves the new table can be read.
      SQLWrapper query = new SQLWrapper(Common.getConnection());

      if (testSet != null && testSet.size() > 0) {

         // Dropping first clears a table left by an earlier run on this connection, so the create
         // below does not fail on a name that already exists.
         String dropTestHolding = "drop table IF EXISTS " + tempTable;
         // The two char(10) columns match the two fields of SelectedTest.
         String setSQL
               = "create temp table "
               + tempTable + "("
               + " test_id char(10),"
               + " sub_type char(10)"
               + ")";

         logger.debug(dropTestHolding);

         Common.executeSQL(dropTestHolding);

         logger.debug(setSQL);

         // create the table and confirm it can be queried, committing and retrying on failure
         boolean tableCreationSuccess = false;
         // Makes at most three attempts. Success needs both the create statement and a count query
         // on the new table to run. A commit between attempts ends any pending transaction before
         // the next try.
         for (int retries = 0; retries < 3; retries++) {
            boolean okk;
            okk = Common.executeSQL(setSQL);

            // Because of the &&, the count query runs only when the create returned true. If the
            // create fails on the first attempt, the loop commits and tries again, at most three
            // times in all.
            okk = okk && query.executeQuery("select count(*) from " + tempTable);

            if (okk) {
               tableCreationSuccess = true;
               break;
            } else {

               try {
                  Common.getConnection().commit();
               } catch (SQLException sex) {
                  // A failed commit is only logged. The loop still goes on to its next attempt.
                  logger.warn(sex);
               }
            }
         }

         // Reached after all three attempts failed. The user is told, and the null return makes
         // runReport stop without querying.
         if (!tableCreationSuccess) {
            Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table " + tempTable + " for report data, cannot run.");
            return null;
         }

         // One insert per picked test, with both values trimmed and placed in single quotes. The
         // result of each insert is not examined, and the loop always runs to the end of testSet.
         for (SelectedTest test : testSet) {
            String insertSQL = "insert into " + tempTable
                  + "(test_id, sub_type) "
                  + " values "
                  + "("
                  + "'" + test.getTestID().trim() + "',"
                  + "'" + test.getSubType().trim() + "'" + ")";
            logger.debug(insertSQL);

            Common.executeSQL(insertSQL);
         }
         return tempTable;
      }
      // Reached only when testSet is null or empty, so no table exists under this name from this
      // call.
      return tempTable;

   }

   /**
    * Stores the chosen resample code first and returns false with a message if none is chosen.
    * Otherwise the result depends only on timeRangePanel.verifyData, so the date checks are
    * reached only once a code is chosen.
    */
   private boolean checkFields() {

      selectedResampleCode = resampleCodeCombo.getSelectedCode();
      if (selectedResampleCode == null) {
         Common.showMessage(this, "No Resample Selection", "You must select a resample code for this report.");
         return false;
      }

      return timeRangePanel.verifyData();

   }

   /**
    * Sets the report directory and a mandatory date range, groups the radio buttons, hides the
    * Show button, and only then makes the window visible, so the user first sees it with these
    * defaults in place.
    */
   @Override
   public void initialise() {
      super.initialise();

      fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());

      // The start defaults to 365 days before now and the finish to today. runReport applies this
      // range to d_o_b, so by default the report covers patients born within the last year.
      timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
      timeRangePanel.setFinishDate(Common.today());
      timeRangePanel.setMandatoryDataEntry(true);

      buttonGroup.add(allResultsButton);
      buttonGroup.add(groupTestResults);
      buttonGroup.add(singleTestResults);
      buttonGroup.add(SelectedTestResultsButton);

      // Hidden here, although runReport still calls setEnabled(true) on it after a run that
      // returns rows.
      showDataButton.setVisible(false);

      setVisible(true);

   }

   /**
    * Creates every widget, wires each listener to its private handler, and lays out the window
    * with GroupLayout. By default All Test Results is selected, PDF and CSV output and the
    * one-year restriction are all ticked, and the test and group fields start disabled.
    */
   private void initComponents() {
        buttonGroup = new ButtonGroup();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        jPanel1 = new JPanel();
        singleTestResults = new JRadioButton();
        groupTestResults = new JRadioButton();
        allResultsButton = new JRadioButton();
        addressSelectionPanel1 = new AddressSelectionPanel();
        testIDField = new TestIDField();
        testCodeDescriptionField = new basicField();
        testGroupField = new TestGroupField();
        testGroupDescriptionField = new basicField();
        SelectedTestResultsButton = new JRadioButton();
        jPanel2 = new JPanel();
        dataSorterCombo = new JComboBox<>();
        jLabel1 = new JLabel();
        fileSelectionPanel = new FileSelectionPanel();
        resampleCodeCombo = new ResampleCodeCombo();
        timeRangePanel = new TimeRangePanel();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        timeRestrictionSelector = new JCheckBox();

        setTitle("Overdue Samples By Resample Flag");
        // Closing the window goes through cleanup, the same path as the Quit button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(showDataButton);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        singleTestResults.setText("Single Test Results");
        singleTestResults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                singleTestResultsActionPerformed(evt);
            }
        });

        groupTestResults.setText("Group of Tests");
        groupTestResults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                groupTestResultsActionPerformed(evt);
            }
        });

        allResultsButton.setSelected(true);
        allResultsButton.setText("All Test Results");
        allResultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                allResultsButtonActionPerformed(evt);
            }
        });

        testIDField.setDisplayField(testCodeDescriptionField);
        // The test code fields start disabled, matching the default All Test Results choice.
        testIDField.setEnabled(false);

        testCodeDescriptionField.setEnabled(false);

        testGroupField.setDisplayField(testGroupDescriptionField);
        testGroupField.setEnabled(false);

        testGroupDescriptionField.setEnabled(false);

        SelectedTestResultsButton.setText("Selected Test(s)");
        SelectedTestResultsButton.setToolTipText("Select a test or number of tests");
        SelectedTestResultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SelectedTestResultsButtonActionPerformed(evt);
            }
        });
        // Besides its action listener, this button has a property-change listener whose handler
        // also opens a test lookup while the button is selected.
        SelectedTestResultsButton.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                SelectedTestResultsButtonPropertyChange(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        // The order of these entries must match the index test in getSelectedSortOrder.
        dataSorterCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Date Collected", "Sample ID" }));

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
                .addContainerGap(24, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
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
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 361, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 78, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(singleTestResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(groupTestResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(allResultsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(SelectedTestResultsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(testIDField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(testGroupField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(testCodeDescriptionField, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                            .addComponent(testGroupDescriptionField, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))))
                .addContainerGap())
        );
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
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(allResultsButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(SelectedTestResultsButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Forces the address panel and the sort panel to the same height.
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {addressSelectionPanel1, jPanel2});

        resampleCodeCombo.setLabel("Select Patients where resample flag is");
        resampleCodeCombo.setOrientation(0);

        timeRangePanel.setFinishLabel("And");
        // With these labels the time range reads as a date-of-birth range, which is how runReport
        // uses it against d_o_b.
        timeRangePanel.setStartLabel("And Date of Birth Between");

        // Both output formats and the one-year restriction start ticked.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        timeRestrictionSelector.setSelected(true);
        timeRestrictionSelector.setText("Report last 12 months only");
        timeRestrictionSelector.setToolTipText("Select data only for the previous 12 months, not all the data for a patient");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(80, 80, 80)
                                .addComponent(generatePDFOutput)
                                .addGap(18, 18, 18)
                                .addComponent(generateCSVOutput)
                                .addGap(18, 18, 18)
                                .addComponent(timeRestrictionSelector))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(148, 148, 148)
                                .addComponent(resampleCodeCombo, GroupLayout.PREFERRED_SIZE, 471, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE)
                            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(fileSelectionPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE)
                            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(resampleCodeCombo, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(timeRestrictionSelector)
                    .addComponent(generateCSVOutput)
                    .addComponent(generatePDFOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the window to the preferred size of the layout.
        pack();
    }

    /**
     * Runs the report in response to Run. If checkFields fails nothing happens. If the address is
     * OTHER and the override dialog reports false status, the dialog is disposed and the run is
     * abandoned before the button changes appearance.
     */
    private void runButtonActionPerformed(ActionEvent evt) {
        boolean ok = checkFields();

        if (ok) {
            // The selected item is cast to String and compared with OTHER ignoring case, and
            // processPDFReport repeats the same test to decide whether to pass overrideAddress.
            if (((String) addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) {
                OverrideAddressDialog d = new OverrideAddressDialog(this, true);
                d.setLocation(getLocationOnScreen());
                d.setVisible(true);
                if (d.getStatus()) {
                    overrideAddress = d.getOverrideAddressData();
                } else {
                    d.dispose();
                    return;
                }
                d.dispose();
            }

            // The original background is saved so the posted Runnable can restore it. While the
            // worker runs, the button reads "Running..." in white on red.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);

            // runReport executes on this thread rather than the event thread. When runReport
            // returns, including through its early returns, the button reset is posted back to the
            // event thread with invokeLater.
            Thread worker = new Thread() {
                @Override
                public void run() {
                    runReport();

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // runs on the event-dispatching thread.
                            runButton.setBackground(bg);
                            // The foreground is set to black rather than to the color it had
                            // before the run.
                            runButton.setForeground(Color.BLACK);

                            runButton.setText("Run");

                            OverdueSamplesByResampleFlagReport.this.repaint();
                        }
                    });
                }
            };

            worker.start(); // start the worker thread
        }
    }

   /**
    * Always sorts by patient, then test, then a third key: collected date for index 0, or
    * sample_id for index 1. Any other index falls back to the collected-date ordering. The clause
    * ends in a newline because it is the last piece appended to the query.
    */
   protected String getSelectedSortOrder() {
      String dataSortOrder = " order by res.source_id,res.test_id,res.collected\n";

      if (dataSorterCombo.getSelectedIndex() == 1) {
         dataSortOrder = " order by res.source_id,res.test_id,res.sample_id\n";
      }

      return dataSortOrder;
   }

   /**
    * Builds and runs the report query, then hands any rows to processReport. All Test Results
    * reads all_results, while every other mode reads reportable_results with a test filter. For a
    * single test code HB, for example, testFilter becomes " and res.test_id = " followed by the
    * quoted code. It returns early, with a message, when a selected-test run has no tests or the
    * temp table cannot be built.
    */
   private void runReport() {

      String resultTable = "from reportable_results res";
      String testFilter = "";

      if (allResultsButton.isSelected()) {
         resultTable = "from all_results res";
      } else if (singleTestResults.isSelected()) {
         testFilter = " and res.test_id = " + StringUtilities.quoteString(testIDField.getText());
      } else if (groupTestResults.isSelected()) {
         // The group filter keeps results whose test_id appears in test_set under the entered
         // group_code.
         testFilter = " and res.test_id in "
               + " (select test_id from test_set where group_code = " + StringUtilities.quoteString(testGroupField.getText()) + ")\n";
      } else if (SelectedTestResultsButton.isSelected()) {
         // Needed because buildTempTableForTestSelection returns the table name even for an empty
         // set without creating the table.
         if (testSet == null || testSet.isEmpty()) {
            Common.showMessage("No tests selected for report.");
            return;
         }
         String tempTable = buildTempTableForTestSelection();
         if (tempTable == null) {
            return;
         }
         // This is a comma join: the FROM part becomes "from reportable_results res ,
         // overdue_test_set", and testFilter pairs the two tables on both test_id and sub_type. As
         // a result, only results matching a picked (test, sub-type) pair remain.
         resultTable += " , " + tempTable;
         testFilter = " and res.test_id = " + tempTable + ".test_id "
               + " and res.sub_type = " + tempTable + ".sub_type" + "\n";
      }

      // get the patients with the overdue cause selected
      
      String selectedPatients = " and res.source_id IN \n"
            + "(select patient_id from source where resample = "
            + StringUtilities.quoteString(selectedResampleCode.getResampleCode()) + " and d_o_b between "
            + Common.getSQLTimestamp(timeRangePanel.getStartDate()) + " and "
            + Common.getSQLTimestamp(timeRangePanel.getFinishDate()) + ")\n";

      // only tests results for the last year

      String resultDateCutoff = "";
      // The cutoff is the current moment with its year reduced by one, so a run on day D of month
      // M in year Y keeps results with work_date on or after day D of month M in year Y-1, at the
      // current time of day.
      if (timeRestrictionSelector.isSelected()) {
         GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
         cal = (GregorianCalendar) Calendar.getInstance();
         cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
         java.util.Date resultCutoff = new java.util.Date(cal.getTimeInMillis());

         // The cutoff applies to res.work_date, not to the collected or received columns that the
         // query selects.
         resultDateCutoff = " and res.work_date >= " + Common.getSQLDate(resultCutoff) + "\n";
      }

      SQLWrapper query = new SQLWrapper(Common.getConnection());

      String tempTableName = "overdue_samples";

      Common.executeSQL("drop table IF EXISTS " + tempTableName);

      // "where 1 = 1" lets every optional filter start with " and", so any mix of
      // selectedPatients, testFilter and resultDateCutoff can be appended without checking which
      // ones are empty.
      String sql1 = "select\n"
            + " res.source_id,\n"
            + " res.test_id,\n"
            + " res.sub_type,\n"
            + " res.sample_id,\n"
            + " res.collected,\n"
            + " res.recieved,\n"
            + " res.range_flag,\n"
            + " res.result,\n"
            + " res.clin_code,\n"
            + " res.r_text\n"
            + resultTable + "\n"
            + " where 1 = 1\n"
            + selectedPatients
            + testFilter
            + resultDateCutoff
            + getSelectedSortOrder();
      logger.debug(sql1);

      logger.trace("Starting search for overdue samples..");
      // The query runs on the worker thread started by runButtonActionPerformed, so a long search
      // does not block the event thread.
      query.executeQuery(sql1);
      logger.trace("Finished search for overdue samples..");

      data.addDataSet(query.getData());

      // Column classes and labels are copied from the query, and the report files are produced,
      // only when the store holds rows. Otherwise the user is told that no data matched.
      if (data.getRowCount() > 0) {
         data.setColumnClass(query.getColumnClasses());
         data.setColumnLabels(query.getColumnLabels());
         processReport();

         showDataButton.setEnabled(true);
      } else {
         Common.showMessage("Query returned no data for specified parameters.");
      }

      logger.trace(": wrote " + data.getRowCount() + " lines to output.");

   }

   /**
    * Creates the file viewer, writes the PDF and then the CSV according to the two check boxes,
    * and gives each file name that is not null to setFileName in that order. The viewer is shown
    * even when neither box is ticked.
    */
   private void processReport() {

      FileViewerDialog fvd = new FileViewerDialog(this, true);
      fvd.initialise();

      if (generatePDFOutput.isSelected()) {
         String pdfFile = processPDFReport();
         if (pdfFile != null) {
            fvd.setFileName(pdfFile);
         }
      }

      if (generateCSVOutput.isSelected()) {
         String csvFile = processCSVReport();
         if (csvFile != null) {
            fvd.setFileName(csvFile);
         }
      }

      fvd.setVisible(true);

   }

   /**
    * Writes the PDF through the shared patient report engine into the chosen directory. The name
    * is OverdueSampleReportByResampleFlag, then the upper-cased DBMS user, then Common.today()
    * formatted as yyyyMMddHHmm. For user lab1 the name contains _LAB1_ followed by that stamp and
    * ends in .pdf. The name is returned whether or not an engine was available.
    */
   private String processPDFReport() {

      // process the report
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");

      String fileName = fileSelectionPanel.getSelectedDirectory()
            + System.getProperty("file.separator")
            + "OverdueSampleReportByResampleFlag"
            + "_" + Common.getDBMSUser().toUpperCase()
            + "_" + df.format(Common.today())
            + ".pdf";

      logger.trace("Overdue sample report file to " + fileName);
      PatientReportEngine pr = Common.getPatientReportEngine();

      if (pr != null) {

         pr.setOutputFile(fileName);
         pr.setDataSet(data);

         pr.setHeaderText("Overdue Sample Report For ");
         pr.setReportType("Overdue Sample Report");
         pr.setCustomHeaderText("A repeat sample is now OVERDUE for the patient whose details follow.");
         // The patient history line carries the report text of the resample code chosen in
         // checkFields.
         pr.setPatientHistoryText("Overdue resample request sent - " + selectedResampleCode.getReportText());
         pr.setReportAddressDestination((String) addressSelectionPanel1.getSelectedItem());

         // The override address is passed only for the OTHER destination. Other destinations use
         // what setReportAddressDestination selects.
         if (((String) addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) {
            pr.setOverrideAddress(overrideAddress);
         }

         pr.generateReport();
      }

      return fileName;

   }

   /**
    * Writes the same rows as a CSV file whose base name matches the PDF name without an extension,
    * with "csv" passed to TextFileLogger. The file has three header lines (title with user and run
    * time, a blank line, and the overdue notice), then a line of column names, then one line per
    * row. It returns the full file name, or null after showing a message when an IOException
    * occurs.
    */
   private String processCSVReport() {
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
      SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
      SimpleDateFormat fDate = new SimpleDateFormat("dd MMM yyyy");
      DecimalFormat fDb = new DecimalFormat("######.0##");
      String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") + "OverdueSampleReportByResampleFlag" + "_" + Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today());

      String header0 = "Overdue Sample Report (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")";
      String header1 = "";
      String header2 = "A repeat sample is now OVERDUE for the patient whose details follow.";
      TextFileLogger textFile = new TextFileLogger(fileName, "csv");

      data.setQuotedStringsSuppressed(true);

      try {
         textFile.open();
         textFile.receive(header0);
         textFile.receive(header1);
         textFile.receive(header2);

         String header = "";

         // Each column name is wrapped in single quotes and followed by " ,", so for columns a and
         // b the line reads 'a' ,'b' , with a trailing comma.
         for (int i = 0; i < data.getColumnCount(); i++) {
            header += "'" + data.getColumnName(i) + "'" + " ,";
         }

         textFile.receiveLine(header);

         for (int i = 0; i < data.getRowCount(); i++) {
            textFile.receiveLine(data.getRowAsString(i));
         }

         textFile.close();

         return textFile.getFullName();
      } catch (IOException ioe) {
         logger.error(ioe);
         Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage()
               + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");
         return null;
      }

   }

    /**
     * Quit and closing the window share cleanup.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) {

    }

    /**
     * Makes the test ID field editable, mandatory and required to exist, and installs its
     * verifier. It also clears the group field and its description so an old group code does not
     * stay on screen.
     */
    private void singleTestResultsActionPerformed(ActionEvent evt) {
        if (singleTestResults.isSelected()) {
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
     * Mirrors the single-test handler for the group field, and clears the test ID field and its
     * description.
     */
    private void groupTestResultsActionPerformed(ActionEvent evt) {
        if (groupTestResults.isSelected()) {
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
     * Clears both code fields and their descriptions and makes them read-only, since the
     * all-results query uses neither.
     */
    private void allResultsButtonActionPerformed(ActionEvent evt) {
        if (allResultsButton.isSelected()) {
            testIDField.setEditable(false);
            testIDField.setText("");
            testCodeDescriptionField.setText("");

            testGroupField.setEditable(false);
            testGroupField.setText("");
            testGroupDescriptionField.setText("");
        }

    }

    /**
     * Opens the test lookup limited to reportable tests, 400 by 500 pixels, offset 50 pixels from
     * this window, and reads the chosen rows once setVisible returns. In each row, element 0 is
     * the test ID and element 1 is the sub-type. A non-empty choice replaces testSet, an empty or
     * null choice keeps the earlier set, and the lookup is disposed either way.
     */
    private void SelectedTestResultsButtonActionPerformed(ActionEvent evt) {

        if (SelectedTestResultsButton.isSelected()) {
            TestLookupTable tl = new TestLookupTable(this, Common.getConnection());
            tl.setReportableTestsOnly(true);
            tl.setSize(400, 500);
            tl.setLocation(getX() + 50, getY() + 50);
            tl.setVisible(true);
            Vector v = tl.getSelectedRows();

            if (v != null && v.size() > 0) {
                QBETestSelection = true;

                testSet = new ArrayList<>();

                for (int i = 0; i < v.size(); i++) {
                    Vector row = (Vector) v.elementAt(i);
                    String testID = (String) row.elementAt(0);
                    String subType = (String) row.elementAt(1);
                    SelectedTest test = new SelectedTest(testID, subType);
                    testSet.add(test);
                }
            }

            tl.dispose();
            tl = null;
        }
    }

    /**
     * Runs on property changes of the Selected Test(s) button while it is selected. It opens an
     * unrestricted lookup with no parent and at its default size. A null selection disposes the
     * lookup and returns, and a non-empty one replaces testSet just as in the action handler.
     */
    private void SelectedTestResultsButtonPropertyChange(PropertyChangeEvent evt) {
        if (SelectedTestResultsButton.isSelected()) {
            TestLookupTable tl = new TestLookupTable(null, Common.getConnection());
            tl.setVisible(true);
            Vector v = tl.getSelectedRows();

            if (v == null) {
                tl.dispose();
                tl = null;
                return;
            }

            if (v.size() > 0) {
                QBETestSelection = true;

                testSet = new ArrayList<>();

                for (int i = 0; i < v.size(); i++) {
                    Vector row = (Vector) v.elementAt(i);
                    String testID = (String) row.elementAt(0);
                    String subType = (String) row.elementAt(1);
                    SelectedTest test = new SelectedTest(testID, subType);
                    testSet.add(test);
                }
            }

            tl.dispose();
            tl = null;
        }
    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    /**
     * With no arguments it configures log4j and the database from files in the user's home
     * directory. With arguments both steps are skipped, so Common must already be set up some
     * other way. It then builds the window and calls initialise to show it.
     */
    public static void main(String[] args) {

      if (args.length == 0) {

         String home = System.getProperty("user.home");
         PropertyConfigurator.configure(home + "/log4j.properties");

         Common.build(home + "/testdbms.conf");
      }

      OverdueSamplesByResampleFlagReport form = new OverdueSamplesByResampleFlagReport();

      form.initialise();

   }

}
