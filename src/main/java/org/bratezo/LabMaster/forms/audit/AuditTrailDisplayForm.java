/*
 * A Swing window for querying three audit tables and showing each result set in its own read-only
 * table window. The outer tabs are Results, Samples and Patients, and Results holds two inner
 * tabs, Sample Range and Row Status. Each Run handler reads its tab's inputs and builds a select
 * statement with quoted values. If a required input is missing it shows a message and stops;
 * otherwise it runs the query through a JDBCAdapter on Common.getConnection() and gives the
 * adapter to a new DataDisplayTable. The constructor only builds the components, so initialise()
 * must be called afterwards to fill the status choices, set the default date range and show the
 * window; main does this.
 */
package org.bratezo.LabMaster.forms.audit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.util.JDBCAdapter;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeCombo;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.reports.forms.PatientSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.BaseTable;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.labelledComboBox;

/**
 * Window whose four Run buttons each query one audit view; Quit and the window's close box both
 * end in cleanup() from MemoryWindow.
 */
public class AuditTrailDisplayForm extends MemoryWindow
{
  /**
   * Each handler debug-logs its full SQL text just before running it.
   */
  private static Logger logger = Logger.getLogger(AuditTrailDisplayForm.class.getName());
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JPanel jPanel6;
  private JPanel jPanel7;
  private JPanel jPanel8;
  private JPanel jPanel9;
  private JTabbedPane jTabbedPane1;
  private JTabbedPane jTabbedPane2;
  private PatientSelectionPanel patientSelectionPanel;
  private JButton quitButton;
  private JButton runButton;
  /**
   * Run button of the Row Status tab; while its query runs on a worker thread, it also shows a red
   * "Running..." label as a busy sign.
   */
  private JButton runButton1;
  private JButton runPatientSelection;
  private JButton runSampleQueryButton;
  private SampleIDField sampleIDField;
  /**
   * Sample ID input on the Samples tab, kept apart from sampleIDField on the Sample Range tab so
   * the two queries read their own values.
   */
  private SampleIDField sampleIDField1;
  /**
   * Row status choice for the result_audit query; its entries are added in initialise(), not here.
   */
  private labelledComboBox statusSelector;
  private TestIDField testIDField;
  private TestSubTypeCombo testSubTypeCombo;
  private TimeRangePanel timeRangePanel;
  
  /** Creates new form AuditTrailDisplayForm */
  public AuditTrailDisplayForm ()
    {
      // Builds and packs the component tree only; nothing is visible until initialise() is called.
      initComponents ();
    }
  
  /**
   * Creates every component, wires each button to its handler, and lays out each panel with
   * org.jdesktop.layout.GroupLayout, where the literal numbers are fixed pixel gaps and preferred
   * sizes.
   */
  private void initComponents ()//GEN-BEGIN:initComponents
    {
      jPanel3 = new JPanel ();
      quitButton = new JButton ();
      jTabbedPane1 = new JTabbedPane ();
      jPanel1 = new JPanel ();
      jTabbedPane2 = new JTabbedPane ();
      jPanel5 = new JPanel ();
      sampleIDField = new SampleIDField ();
      testIDField = new TestIDField ();
      testSubTypeCombo = new TestSubTypeCombo ();
      jPanel7 = new JPanel ();
      runButton = new JButton ();
      jPanel6 = new JPanel ();
      timeRangePanel = new TimeRangePanel ();
      statusSelector = new labelledComboBox ();
      runButton1 = new JButton ();
      jPanel2 = new JPanel ();
      jPanel9 = new JPanel ();
      sampleIDField1 = new SampleIDField ();
      runSampleQueryButton = new JButton ();
      jPanel4 = new JPanel ();
      patientSelectionPanel = new PatientSelectionPanel ();
      jPanel8 = new JPanel ();
      runPatientSelection = new JButton ();

      setTitle ("Audit Trail Data Display Form");
      // Closing the window goes through formWindowClosing, which calls cleanup() just as the Quit
      // button does.
      addWindowListener (new WindowAdapter ()
      {
        public void windowClosing (WindowEvent evt)
          {
            formWindowClosing (evt);
          }
      });

      jPanel3.setBorder (BorderFactory.createEtchedBorder ());
      quitButton.setText ("Quit");
      quitButton.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent evt)
          {
            quitButtonActionPerformed (evt);
          }
      });

      jPanel3.add (quitButton);

      jTabbedPane1.setBorder (BorderFactory.createEtchedBorder ());
      jPanel5.setBorder (BorderFactory.createEtchedBorder ());
      sampleIDField.setOrientation (SwingConstants.HORIZONTAL);
      testSubTypeCombo.setOrientation (SwingConstants.HORIZONTAL);
      runButton.setText ("Run");
      runButton.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent evt)
          {
            runButtonActionPerformed (evt);
          }
      });

      jPanel7.add (runButton);

      GroupLayout jPanel5Layout = new GroupLayout (jPanel5);
      jPanel5.setLayout (jPanel5Layout);
      // Sample Range tab: sample ID, test ID and subtype sit in one row at their preferred widths,
      // and the panel holding the Run button spans the full width below them.
      jPanel5Layout.setHorizontalGroup (jPanel5Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel5Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (jPanel5Layout.createParallelGroup (GroupLayout.LEADING)
                  .add (jPanel5Layout.createSequentialGroup ()
                      .add (sampleIDField , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap (LayoutStyle.RELATED)
                      .add (testIDField , GroupLayout.PREFERRED_SIZE , 201 , GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap (LayoutStyle.RELATED)
                      .add (testSubTypeCombo , GroupLayout.PREFERRED_SIZE , 129 , GroupLayout.PREFERRED_SIZE)
                      .add (0 , 0 , Short.MAX_VALUE))
                  .add (jPanel7 , GroupLayout.DEFAULT_SIZE , GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE))
              .addContainerGap ()));
      jPanel5Layout.setVerticalGroup (jPanel5Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel5Layout.createSequentialGroup ()
              .add (21 , 21 , 21)
              .add (jPanel5Layout.createParallelGroup (4)
                  .add (sampleIDField , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
                  .add (testIDField , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
                  .add (testSubTypeCombo , GroupLayout.PREFERRED_SIZE , 19 , GroupLayout.PREFERRED_SIZE))
              .addPreferredGap (LayoutStyle.RELATED)
              .add (jPanel7 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addContainerGap (51 , Short.MAX_VALUE)));
      jTabbedPane2.addTab ("Sample Range", jPanel5);
      jPanel6.setBorder (BorderFactory.createEtchedBorder ());
      statusSelector.setLabel ("Row Status");
      statusSelector.setOrientation (SwingConstants.HORIZONTAL);
      runButton1.setText ("Run");
      runButton1.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent evt)
          {
            runButton1ActionPerformed (evt);
          }
      });

      GroupLayout jPanel6Layout = new GroupLayout (jPanel6);
      jPanel6.setLayout (jPanel6Layout);
      // Row Status tab: the Run button is pushed right with a fixed 244 pixel trailing gap, and
      // the status selector is right-aligned with a 126 pixel gap, above a time range panel that
      // stretches from 543 pixels.
      jPanel6Layout.setHorizontalGroup (jPanel6Layout.createParallelGroup (GroupLayout.LEADING)
          .add (GroupLayout.TRAILING , jPanel6Layout.createSequentialGroup ()
              .add (0 , 0 , Short.MAX_VALUE)
              .add (runButton1)
              .add (244 , 244 , 244))
          .add (jPanel6Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (jPanel6Layout.createParallelGroup (GroupLayout.LEADING)
                  .add (jPanel6Layout.createSequentialGroup ()
                      .add (timeRangePanel , GroupLayout.DEFAULT_SIZE , 543 , Short.MAX_VALUE)
                      .addContainerGap ())
                  .add (GroupLayout.TRAILING , jPanel6Layout.createSequentialGroup ()
                      .add (0 , 0 , Short.MAX_VALUE)
                      .add (statusSelector , GroupLayout.PREFERRED_SIZE , 312 , GroupLayout.PREFERRED_SIZE)
                      .add (126 , 126 , 126)))));
      // Vertically the order is status selector, then time range panel, then Run button, and any
      // spare height goes above them.
      jPanel6Layout.setVerticalGroup (jPanel6Layout.createParallelGroup (GroupLayout.LEADING)
          .add (GroupLayout.TRAILING , jPanel6Layout.createSequentialGroup ()
              .addContainerGap (20 , Short.MAX_VALUE)
              .add (statusSelector , GroupLayout.PREFERRED_SIZE , 28 , GroupLayout.PREFERRED_SIZE)
              .addPreferredGap (LayoutStyle.RELATED)
              .add (timeRangePanel , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addPreferredGap (LayoutStyle.UNRELATED)
              .add (runButton1)));
      jTabbedPane2.addTab ("Row Status", jPanel6);
      GroupLayout jPanel1Layout = new GroupLayout (jPanel1);
      jPanel1.setLayout (jPanel1Layout);
      jPanel1Layout.setHorizontalGroup (jPanel1Layout.createParallelGroup (GroupLayout.LEADING)
          .add (GroupLayout.TRAILING , jPanel1Layout.createSequentialGroup ()
              .addContainerGap (16 , Short.MAX_VALUE)
              .add (jTabbedPane2 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addContainerGap ()));
      // The inner tab pane is held at a fixed 195 pixel height inside the Results tab.
      jPanel1Layout.setVerticalGroup (jPanel1Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel1Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (jTabbedPane2 , GroupLayout.PREFERRED_SIZE , 195 , GroupLayout.PREFERRED_SIZE)
              .addContainerGap (38 , Short.MAX_VALUE)));
      jTabbedPane1.addTab ("Results", jPanel1);
      jPanel9.setBorder (BorderFactory.createEtchedBorder ());
      sampleIDField1.setOrientation (SwingConstants.HORIZONTAL);
      runSampleQueryButton.setText ("Run");
      runSampleQueryButton.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent evt)
          {
            runSampleQueryButtonActionPerformed (evt);
          }
      });

      GroupLayout jPanel9Layout = new GroupLayout (jPanel9);
      jPanel9.setLayout (jPanel9Layout);
      // Samples tab: one sample ID field, 266 pixels wide, with its Run button beside it.
      jPanel9Layout.setHorizontalGroup (jPanel9Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel9Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (sampleIDField1 , GroupLayout.PREFERRED_SIZE , 266 , GroupLayout.PREFERRED_SIZE)
              .addPreferredGap (LayoutStyle.UNRELATED)
              .add (runSampleQueryButton)
              .addContainerGap (202 , Short.MAX_VALUE)));
      jPanel9Layout.setVerticalGroup (jPanel9Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel9Layout.createSequentialGroup ()
              .add (21 , 21 , 21)
              .add (jPanel9Layout.createParallelGroup (GroupLayout.LEADING)
                  .add (runSampleQueryButton)
                  .add (sampleIDField1 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE))
              .addContainerGap (GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)));
      GroupLayout jPanel2Layout = new GroupLayout (jPanel2);
      jPanel2.setLayout (jPanel2Layout);
      jPanel2Layout.setHorizontalGroup (jPanel2Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel2Layout.createSequentialGroup ()
              .add (18 , 18 , 18)
              .add (jPanel9 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addContainerGap (19 , Short.MAX_VALUE)));
      jPanel2Layout.setVerticalGroup (jPanel2Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel2Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (jPanel9 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addContainerGap (173 , Short.MAX_VALUE)));
      jTabbedPane1.addTab ("Samples", jPanel2);
      runPatientSelection.setText ("Run");
      runPatientSelection.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent evt)
          {
            runPatientSelectionActionPerformed (evt);
          }
      });

      jPanel8.add (runPatientSelection);
      GroupLayout jPanel4Layout = new GroupLayout (jPanel4);
      jPanel4.setLayout (jPanel4Layout);
      // Patients tab: the patient selection panel and the panel holding its Run button both
      // stretch to the full width.
      jPanel4Layout.setHorizontalGroup (jPanel4Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel4Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (jPanel4Layout.createParallelGroup (GroupLayout.LEADING)
                  .add (patientSelectionPanel , GroupLayout.DEFAULT_SIZE , GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)
                  .add (jPanel8 , GroupLayout.DEFAULT_SIZE , 590 , Short.MAX_VALUE))
              .addContainerGap ()));
      jPanel4Layout.setVerticalGroup (jPanel4Layout.createParallelGroup (GroupLayout.LEADING)
          .add (jPanel4Layout.createSequentialGroup ()
              .addContainerGap ()
              .add (patientSelectionPanel , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addPreferredGap (LayoutStyle.RELATED)
              .add (jPanel8 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addContainerGap (146 , Short.MAX_VALUE)));
      jTabbedPane1.addTab ("Patients", jPanel4);
      GroupLayout layout = new GroupLayout (getContentPane ());
      getContentPane ().setLayout (layout);
      // Content pane: the tab pane sits above the Quit bar, both share the same width, and only
      // the tab pane takes extra height.
      layout.setHorizontalGroup (layout.createParallelGroup (GroupLayout.LEADING)
          .add (GroupLayout.TRAILING , layout.createSequentialGroup ()
              .addContainerGap ()
              .add (layout.createParallelGroup (GroupLayout.LEADING)
                  .add (jPanel3 , GroupLayout.DEFAULT_SIZE , GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)
                  .add (jTabbedPane1))
              .addContainerGap ()));
      layout.setVerticalGroup (layout.createParallelGroup (GroupLayout.LEADING)
          .add (GroupLayout.TRAILING , layout.createSequentialGroup ()
              .addContainerGap ()
              .add (jTabbedPane1)
              .addPreferredGap (LayoutStyle.RELATED)
              .add (jPanel3 , GroupLayout.PREFERRED_SIZE , GroupLayout.DEFAULT_SIZE , GroupLayout.PREFERRED_SIZE)
              .addContainerGap ()));
      // Sizes the window to the preferred sizes set by the layouts above.
      pack ();
    }//GEN-END:initComponents
  
  /**
   * Completes the setup started in the constructor: runs the MemoryWindow setup first, then fills
   * the controls, and shows the window last so it appears already filled.
   */
  public void initialise ()
    {
      super.initialise ();
      statusSelector.setComboBoxWidth (140);
      // The first entry is empty, giving a blank choice; the Row Status handler refuses to run
      // when the status text is blank.
      statusSelector.addItem ("");
      statusSelector.addItem ("MODIFIED");
      statusSelector.addItem ("DELETED");
      // The default range covers the last thirty days: start is today minus 30 days and finish is
      // today.
      timeRangePanel.setStartDate (DateUtilities.addDays (Common.today (), -30));
      timeRangePanel.setFinishDate (Common.today ());
      
      setVisible (true);
    }
  
  private void quitButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
    {//GEN-HEADEREND:event_quitButtonActionPerformed
      // Same action as closing the window, so both ways out behave alike.
      cleanup ();
    }//GEN-LAST:event_quitButtonActionPerformed
  
  /**
   * Queries result_audit for one sample, optionally narrowed to a test and a subtype, and shows
   * the rows ordered by sample, test, subtype and modification time.
   */
  private void runButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_runButtonActionPerformed
    {//GEN-HEADEREND:event_runButtonActionPerformed
      String SQL = "";
      // Starts as the condition prefix and is either completed with the quoted subtype or cleared;
      // for example, subtype "X" appends the quoted X, while a blank subtype or "*ALL*" in any
      // case leaves no subtype condition.
      String subTypeFilter = " and sub_type = ";
      
      String sampleID = sampleIDField.getText ();
      String testID = testIDField.getText ();
      
      String subType = (String) testSubTypeCombo.getSelectedItem ();
      
      if (subType != null && !subType.trim ().isEmpty ())
        {
          if (subType.equalsIgnoreCase ("*ALL*"))
            subTypeFilter = "";
          else
            subTypeFilter += StringUtilities.quoteString (subType);
        }
      else
        subTypeFilter = "";
      
      // A sample ID is required and a test ID is optional; without a test ID the subtype filter
      // can still apply, so sample S1 with subtype X gives a condition on sample_id and sub_type
      // only.
      if (sampleID != null && !sampleID.trim ().isEmpty ())
        {
          if (testID != null && !testID.trim ().isEmpty ())
            SQL = "select * from result_audit where sample_id = " +
                StringUtilities.quoteString (sampleIDField.getText ()) +
                " and test_id = " + StringUtilities.quoteString (testID) +
                subTypeFilter + 
                " order by sample_id, test_id, sub_type, modified";
          else
            SQL = "select * from result_audit where sample_id = " +
                StringUtilities.quoteString (sampleIDField.getText ()) +
                subTypeFilter +
                " order by sample_id, test_id, sub_type, modified";
        }
      
      // SQL is still empty only when the sample ID was blank, because both branches above always
      // produce a statement.
      if (SQL.trim ().isEmpty ())
        {
          Common.showMessage (this , "No Valid Selection Filter" , "You must enter a sample ID at minimum!");
          return;
        }
      
      logger.debug ("Executing SQL " + SQL);
      
      // This query runs on the event dispatch thread, so the form does not respond until it
      // returns.
      JDBCAdapter dataSelector = new JDBCAdapter (Common.getConnection ());
      dataSelector.executeQuery (SQL);
      // Each run creates a new table window rather than reusing an earlier one.
      DataDisplayTable table = new DataDisplayTable ();
      table.setRunStatus (false);
      table.setDataTitle ("Summary of Audit Data For Sample " + sampleIDField.getText ());
      table.setData (dataSelector);
      table.initialise ();
    }//GEN-LAST:event_runButtonActionPerformed
  
  /**
   * Queries result_audit for rows with the chosen row status whose modified time falls in the
   * chosen date range, running the query on a worker thread.
   */
  private void runButton1ActionPerformed (ActionEvent evt)//GEN-FIRST:event_runButton1ActionPerformed
    {//GEN-HEADEREND:event_runButton1ActionPerformed
      String SQL = "";
      String statusCode = statusSelector.getText ();
      Date startDate = timeRangePanel.getStartDate ();
      Date finishDate = timeRangePanel.getFinishDate ();
      
      // All four inputs must be present; for example, MODIFIED with a thirty-day range gives a
      // row_status condition plus a modified BETWEEN start AND finish condition, with both dates
      // formatted by Common.getSQLDate.
      if (statusCode != null && !statusCode.trim ().isEmpty () && startDate != null && finishDate != null)
        SQL = "select * from result_audit where row_status = " + StringUtilities.quoteString (statusCode) + 
            " and modified between " + Common.getSQLDate (startDate) + " and " + Common.getSQLDate (finishDate) + 
            " order by sample_id, test_id, sub_type, modified";
      
      if (SQL.trim ().isEmpty ())
        {
          Common.showMessage (this , "No Valid Selection Filter" , "You must enter all fields!");
          return;
        }
      
      // The title is built here on the event thread; the dates print through
      // java.sql.Date.toString as year-month-day.
      final String title = "Summary of Audit Data For Status '" + statusCode + "'" + " For Date Range " + startDate + " To " + finishDate;
      logger.debug ("Executing SQL " + SQL);
      
      // The button's current background is saved so the worker can restore it after the query; the
      // red colour and the new label mark the query as running.
      final Color bg = runButton1.getBackground ();
      runButton1.setText ("Running...");
      runButton1.setBackground (Color.RED);
      runButton1.setForeground (Color.WHITE);
      // The anonymous Thread below can capture only final locals, and SQL is reassigned above, so
      // a final copy is needed.
      final String sql = SQL;
      
      Thread worker = new Thread () //worker thread to prevent I/O blocking Event Dispatch Thread
      {
        public void run ()
          {
            // The query and the creation of its table window both happen on this worker thread,
            // not on the event thread.
            runResultStatusQuery (sql , title);
            // Button changes must run on the event dispatch thread, so the worker posts the reset
            // back through invokeLater once the query has finished.
            SwingUtilities.invokeLater (new Runnable ()
            {
              public void run ()
                {
                  runButton1.setBackground (bg);
                  runButton1.setForeground (Color.BLACK);
                  runButton1.setText ("Run");
                  repaint ();
                }
            });
          }
      };
      worker.start ();
    }//GEN-LAST:event_runButton1ActionPerformed
  
  /**
   * Runs the given SQL and opens a read-only table window with the given title; the Row Status
   * handler calls it from its worker thread.
   */
  private void runResultStatusQuery (String SQL , String title)
    {
      JDBCAdapter dataSelector = new JDBCAdapter (Common.getConnection ());
      dataSelector.executeQuery (SQL);
      DataDisplayTable table = new DataDisplayTable ();
      table.setRunStatus (false);
      table.setDataTitle (title);
      table.setData (dataSelector);
      table.initialise ();
    }
  
  private void formWindowClosing (WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
      cleanup ();
    }//GEN-LAST:event_formWindowClosing
  
  private void runPatientSelectionActionPerformed (ActionEvent evt)//GEN-FIRST:event_runPatientSelectionActionPerformed
    {//GEN-HEADEREND:event_runPatientSelectionActionPerformed
      String SQL = "";
      // verifyPatient() is called before reading the selection, and a null patient leaves SQL
      // empty, which leads to the missing-input message.
      patientSelectionPanel.verifyPatient ();
      Patient currentPatient = patientSelectionPanel.getSelectedPatient ();
      
      if (currentPatient != null)
        SQL = "select * from source_audit where patient_id = " + StringUtilities.quoteString (currentPatient.getPatientID ()) + 
            " order by modified";
      
      if (SQL.trim ().isEmpty ())
        {
          Common.showMessage (this , "No Valid Selection Filter" , "You must enter all fields!");
          return;
        }
      
      logger.debug ("Executing SQL " + SQL);
      
      JDBCAdapter dataSelector = new JDBCAdapter (Common.getConnection ());
      dataSelector.executeQuery (SQL);
      // This is the only handler that checks the row count; an empty result shows a message
      // instead of opening an empty table.
      if (dataSelector.getRowCount () > 0)
        {
          DataDisplayTable table = new DataDisplayTable ();
          table.setRunStatus (false);
          table.setDataTitle ("Summary of Audit Data For Patient '" + currentPatient.getPatientID () + "'");
          table.setData (dataSelector);
          table.initialise ();
        }
      else
        Common.showMessage (this , "No Data Found" , "There are no audit records for the specified patient.");
    }//GEN-LAST:event_runPatientSelectionActionPerformed
  
  /**
   * Queries sample_audit for one sample ID taken from the Samples tab, ordered by sample and
   * modification time.
   */
  private void runSampleQueryButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_runSampleQueryButtonActionPerformed
    {//GEN-HEADEREND:event_runSampleQueryButtonActionPerformed
      String SQL = "";
      String sampleID = sampleIDField1.getText ();
      
      if (sampleID != null && !sampleID.trim ().isEmpty ())
        SQL = "select * from sample_audit where sample_id = " + StringUtilities.quoteString (sampleID) + 
            " order by sample_id, modified";
      
      if (SQL.trim ().isEmpty ())
        {
          Common.showMessage (this , "No Valid Selection Filter" , "You must enter a sample ID at minimum!");
          return;
        }
      
      logger.debug ("Executing SQL " + SQL);
      
      JDBCAdapter dataSelector = new JDBCAdapter (Common.getConnection ());
      dataSelector.executeQuery (SQL);
      DataDisplayTable table = new DataDisplayTable ();
      table.setRunStatus (false);
      table.setDataTitle ("Summary of Audit Data For Sample " + sampleIDField1.getText ());
      table.setData (dataSelector);
      table.initialise ();
    }//GEN-LAST:event_runSampleQueryButtonActionPerformed
  
  /**
   * Read-only result window built on BaseTable; setDataTitle and setData must be called before
   * initialise(), since initialise() reads title and collection.
   */
  private class DataDisplayTable extends BaseTable
    {
      /**
       * Default title used if setDataTitle is never called before initialise().
       */
      private String title = "Data Display";
      private JDBCAdapter collection;
      
      public DataDisplayTable ()
        {
          super ();
        }
      
      public void setDataTitle (String text) {title = text;}
      public void setData (JDBCAdapter set) {collection = set;}
      
      @SuppressWarnings({"unchecked" , "static-access"})
      public void initialise ()
        {
          // BaseTable's own setup runs first, so the title and data store set after it are not
          // overwritten by it.
          super.initialise ();
          setTitle (title);
          setDataStore (collection);
          // Delete, insert and update are disabled, so the audit rows can only be viewed.
          deleteButton.setEnabled (false);
          insertButton.setEnabled (false);
          updateButton.setEnabled (false);
          // Each result window opens at a fixed 400 by 600 size, whatever the number of columns or
          // rows.
          this.setSize (400 , 600);
          this.setVisible (true);
        }
    }
  
  /**
   * Runs the form on its own; with no arguments it loads the log4j settings and the database
   * configuration from files in the user's home directory, and with any argument both steps are
   * skipped.
   */
  public static void main (String args[])
    {
      if (args.length == 0)
        {
          String home = System.getProperty ("user.home");
          PropertyConfigurator.configure (home + "/log4j.properties");
          Common.build (home + "/testdbms.conf");
        }
      
      // Construction builds the components, and initialise() then fills the controls and shows the
      // window.
      AuditTrailDisplayForm form = new AuditTrailDisplayForm ();
      form.initialise ();
    }
}
