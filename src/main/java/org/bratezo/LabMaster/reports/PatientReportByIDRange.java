/*
 * Collects a patient ID range, a sort choice, an address destination and an output directory, then
 * builds a PDF patient report from the matching results. Pressing Run validates the range, may
 * gather an override address through a modal dialog, and starts a background thread that calls
 * runReport. runReport copies matching result and sample rows into a temp table named patrep3. It
 * then selects the reportable rows from that table in the chosen order and stores them in the
 * shared DataStore. processData hands that DataStore, a file name and the address choice to the
 * shared PatientReportEngine and opens the produced file in a viewer. initComponents only builds
 * the window, so initialise must be called afterwards to set defaults and show it.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.AddressSelectionPanel;
import org.bratezo.LabMaster.reports.forms.OverrideAddressDialog;
import org.bratezo.LabMaster.reports.forms.PatientIDRangeSelectionPanel;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;

/**
 * This is the UI front end to define the parameters for the
 * Patient Report Query & Report rendering..
 *
 * @see PatientReportEngine
 */
public class PatientReportByIDRange extends MemoryWindow {
     /**
      * Receives the generated SQL at debug level and any SQL failures as warnings.
      */
     private static Logger logger = Logger.getLogger(PatientReportByIDRange.class.getName());

     /**
      * Holds the rows of the latest run; runReport fills it and processData passes this same
      * instance to the report engine.
      */
     private DataStore data = new DataStore();
     /**
      * Stays null until the override dialog has been confirmed once, and only processData reads
      * it, and only when OTHER is selected.
      */
     private String[] overrideAddress = null;       // holds override address data to send to report engine
     private AddressSelectionPanel addressSelectionPanel1;
     private JPanel buttonPanel;
    /**
     * Index 0 selects ordering by collection date and any other index orders by sample ID; because
     * the field is protected, subclasses that override getSelectedSortOrder can read it too.
     */
    protected JComboBox dataSorterCombo;
     private FileSelectionPanel fileSelectionPanel1;
    private JLabel jLabel1;
    private JPanel jPanel2;
    private PatientIDRangeSelectionPanel patientIDRangeSelectionPanel;
     private JButton quitButton;
     private JButton runButton;
     private JButton showDataButton;

     /**
      * Only builds the components; the window appears once initialise is called, as main does.
      */
     public PatientReportByIDRange() {
          initComponents();
     }

     /**
      * Passes only when the ID range panel accepts its data; the address, sort and directory
      * choices are not checked here.
      */
     private boolean checkFields() {
       if (!patientIDRangeSelectionPanel.verifyData()) return false;
     return true;
}

     /**
      * Runs the parent setup first, then makes the ID range mandatory, points the file chooser at
      * the configured report directory and hides the Show button before showing the window.
      */
     @Override
     public void initialise() {
          super.initialise();
          patientIDRangeSelectionPanel.setMandatoryDataEntry(true);
          fileSelectionPanel1.setDefaultDirectory(Common.getReportDirectory());
          showDataButton.setVisible(false);
          setVisible(true);
     }

    /**
     * Creates every component, wires the Run, Quit and Show buttons and the window close event to
     * their handlers, and lays out the content pane with GroupLayout; pack then sizes the window
     * from the preferred sizes set here.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        addressSelectionPanel1 = new AddressSelectionPanel();
        fileSelectionPanel1 = new FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        patientIDRangeSelectionPanel = new PatientIDRangeSelectionPanel();
        jPanel2 = new JPanel();
        dataSorterCombo = new JComboBox<>();
        jLabel1 = new JLabel();

        setTitle("Patient Report By ID Range Parameters");
        // Closing the window from its frame goes through the same cleanup as the Quit button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {
            @Override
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
            @Override
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);

        patientIDRangeSelectionPanel.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        // The item order matters: getSelectedSortOrder treats index 0 as date collected and any
        // other index as sample ID.
        dataSorterCombo.setModel(new DefaultComboBoxModel<>(new String[] {"Date Collected", "Sample ID" }));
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
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(patientIDRangeSelectionPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                    .addComponent(fileSelectionPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                        .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 297, GroupLayout.PREFERRED_SIZE)))
                .addGap(14, 14, 14))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientIDRangeSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(addressSelectionPanel1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(45, Short.MAX_VALUE))
        );

        // Axis 1 is the vertical axis, so the address panel and the sort panel are given the same
        // height.
        layout.linkSize(1, new Component[] {addressSelectionPanel1, jPanel2});

        pack();
    }//GEN-END:initComponents

     /**
      * Runs on the event thread: it validates the fields, may collect the override address, marks
      * the button busy, and then moves the query and report work to a separate thread so the
      * window keeps responding.
      */
     private void runButtonActionPerformed(ActionEvent evt) {
          boolean ok = checkFields();
          if (ok) {
               // The override address dialog is modal, so it blocks here until closed.
               // overrideAddress is replaced only when the dialog status is true. If the user
               // cancels, the run does not start.
               if (((String)addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) {
                    OverrideAddressDialog d = new OverrideAddressDialog(this, true);
                    // Places the dialog at the window's top-left corner on screen.
                    d.setLocation(getLocationOnScreen());
                    d.setVisible(true);
                    if (d.getStatus()) {
                         overrideAddress = d.getOverrideAddressData();
                    }
                    d.dispose();
                    if (!d.getStatus()) return;
               }
               // The original background is saved before it is turned red, so the event-thread
               // callback can put it back after the run.
               final Color bg = runButton.getBackground();
               runButton.setText("Running...");
               runButton.setBackground(Color.RED);
               runButton.setForeground(Color.WHITE);
               // A disabled button stops a second run while the worker is still using the temp
               // table and the shared DataStore.
               runButton.setEnabled(false);
               Thread worker = new Thread() {
                    @Override
                    public void run() {
                         runReport();
                         // The button is restored through invokeLater so that the Swing changes
                         // happen on the event thread, whether runReport ended with a report, with
                         // no data or with a temp table failure.
                         SwingUtilities.invokeLater(new Runnable() {
                              @Override
                              public void run() {
                                   runButton.setBackground(bg);
                                   runButton.setForeground(Color.BLACK);
                                   runButton.setEnabled(true);
                                   runButton.setText("Run");
                                   PatientReportByIDRange.this.repaint();
                              }
                         });
                    }
               };
               worker.start();
          }
     }

  /**
   * present allowable options to user for sorting report output.
   * Called by runReport().
   * Can be overriden if these choices are not required.
   *
   * @return the order by clause to append to the report query.
   */
  protected String getSelectedSortOrder() {
    // Both clauses start with a space and end with a newline so they can be appended directly
    // after the where conditions; for example, choosing "Sample ID" (index 1) ends the query with
    // an order by source_id, test_id, sample_id.
    if (dataSorterCombo.getSelectedIndex() == 0) {
      return " order by patrep3.source_id,patrep3.test_id,patrep3.collected\n";
    }
    return " order by patrep3.source_id,patrep3.test_id,patrep3.sample_id\n";
  }

     /**
      * Works in two stages on the connection from Common. First it copies each result joined to
      * its sample, for patients whose ID lies between the start and finish IDs, into the temp
      * table. Then it selects the reportable rows from that table joined to test. A row is kept
      * when its test has rep_test 'Y', or has 'A' and its result lies outside min_norm to
      * max_norm. Called from the worker thread started by Run.
      */
     private void runReport() {
       SQLWrapper query = new SQLWrapper(Common.getConnection());
       // This name must match the patrep3 prefix written into reportSQL and getSelectedSortOrder;
       // changing only one of them breaks the report query.
       String tempTableName = "patrep3";

       // the ID range is bound as statement parameters
       String startID = patientIDRangeSelectionPanel.getStartID().trim();
       // The trimmed values are bound to the query, while processData builds the file name from
       // the untrimmed panel values.
       String finishID = patientIDRangeSelectionPanel.getFinishID().trim();
       // The two placeholders take the start and the finish ID, bound in that order below; BETWEEN
       // includes both ends of the range.
       String sql = "select result.source_id, result.test_id, result.sub_type, result.sample_id, " +
           "sample.collected, sample.recieved, result.range_flag, result.result, " +
           "result.clin_code\n from result,sample where result.source_id in \n( " +
           "select patient_id from source where patient_id BETWEEN ? AND ?" +
           " )\n" +
           " and result.sample_id    = sample.sample_id\n";
       // now prepare temp table to hold data
       sql = Common.createTempTableForQuery(sql, tempTableName);
       // Dropping any existing patrep3 first lets the statement built above create the table
       // afresh on each run.
       Common.executeSQL("drop table IF EXISTS " + tempTableName);
       logger.debug(sql);
       boolean tableCreationSuccess = false;
       // Up to three attempts are made to fill the temp table. An attempt counts as good only when
       // "select count(*)" on the table succeeds, whatever the prepared statement itself reported.
       // A SQLException from the insert is logged, and success needs both the insert and the
       // count check.
       for (int retries=0; retries < 3; retries++) {
         boolean okk = false;
         try (PreparedStatement ps = Common.getConnection().prepareStatement(sql)) {
           ps.setString(1, startID);
           ps.setString(2, finishID);
           ps.execute();
           okk = true;
         } catch (SQLException sex) {
           logger.warn(sex);
         }
         // Short-circuit: when the statement threw, the count query is not run at all for that
         // attempt.
         okk = okk && query.executeQuery("select count(*) from " + tempTableName);
         if (okk) {
           tableCreationSuccess = true;
           break;
         }
         // After a failed attempt the connection is committed before the next try; a failing
         // commit is only logged and the loop carries on.
         try {
           Common.getConnection().commit();
         } catch (SQLException sex) {
           logger.warn(sex);
         }
       }

       // After three failed attempts the user is told and no report is made; the worker still
       // restores the Run button afterwards.
       if (!tableCreationSuccess) {
         Common.showMessage(this,
             "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");
         return;
       }

       String reportSQL = "select patrep3.source_id, patrep3.test_id, patrep3.sub_type, patrep3.sample_id, " +
           "patrep3.collected, patrep3.recieved, patrep3.range_flag, patrep3.result, " +
           "patrep3.clin_code\n from patrep3,test\n where test.test_id = patrep3.test_id and " +
           "test.sub_type = patrep3.sub_type\n and ( (test.rep_test = 'Y') OR (test.rep_test = 'A' and " +
           "patrep3.result NOT BETWEEN test.min_norm and test.max_norm) )\n";

       // The order clause goes last, after the join and rep_test conditions.
       reportSQL += getSelectedSortOrder();

       logger.debug(reportSQL);
       query.executeQuery(reportSQL);
       // addDataSet replaces the rows of an earlier run, so they are not carried over.
       data.addDataSet(query.getData());
       // Column classes and labels come from the same query, so they line up with the rows just
       // added.
       data.setColumnClass(query.getColumnClasses());
       data.setColumnLabels(query.getColumnLabels());
       // Zero rows shows a message and writes no file; the Show button is enabled only after a
       // report has been generated.
       if (data.getRowCount() > 0) {
            processData();
            showDataButton.setEnabled(true);
       } else {
            Common.showMessage("Query returned no data for specified parameters.");
       }
     }

     /**
      * Builds the path from the directory, the platform separator, then PatRepByIDRange_, start
      * ID, finish ID, the upper-cased DBMS user and today's date as yyyyMMdd, ending in .pdf; for
      * example, IDs 100 and 200 with user lab give PatRepByIDRange_100_200_LAB_ followed by the
      * eight-digit date and .pdf.
      */
     private void processData() {
          SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
          String fileName = fileSelectionPanel1.getSelectedDirectory()+System.getProperty("file.separator")+
               "PatRepByIDRange_"+patientIDRangeSelectionPanel.getStartID()+
               "_"+patientIDRangeSelectionPanel.getFinishID()+"_"+Common.getDBMSUser().toUpperCase()+
               "_"+ df.format(Common.today())+".pdf";

          // A null engine from Common ends the method without a message: no file is written and no
          // viewer opens.
          PatientReportEngine pr = Common.getPatientReportEngine();
          if (pr != null) {
               pr.setOutputFile(fileName);
               pr.setDataSet(data);
               pr.setReportAddressDestination((String)addressSelectionPanel1.getSelectedItem());
               // Only the OTHER destination passes the stored override address; other destinations
               // do not call setOverrideAddress here.
               if (((String)addressSelectionPanel1.getSelectedItem()).equalsIgnoreCase("OTHER")) {
                    pr.setOverrideAddress(overrideAddress);
               }
               pr.generateReport();
               // now view generated report
               FileViewerDialog fvd = new FileViewerDialog(this, true);
               fvd.initialise();
               fvd.setFileName(fileName);
               fvd.setVisible(true);
          }
     }

     private void quitButtonActionPerformed(ActionEvent evt) {
          cleanup();
     }

     private void showDataButtonActionPerformed(ActionEvent evt) {
    }

     private void formWindowClosing(WindowEvent evt) {
          cleanup();
     }

  /**
   *
   * @param args if empty, logging and LabDBMS configuration are loaded from the default test paths
   */
  public static void main(String[] args) {
        // With no arguments, logging and database settings are loaded from fixed files before the
        // window is built; with any argument both loads are skipped, so Common must already be
        // ready to use.
        if (args.length == 0) {
          PropertyConfigurator.configure("/home/labuser/log4j.properties");
          Common.build("/home/labuser/testLabdbms.conf");
        }

        PatientReportByIDRange form = new PatientReportByIDRange();
     form.initialise();
}
}
