/*
 * Provides a Swing window that queries the result_audit table in one of two ways: by sample ID,
 * optionally narrowed by test ID and sub type, or by row status within a range of modified dates.
 * Each Run button builds a SQL string from its panel's fields and runs it through a new
 * JDBCAdapter on Common's connection. It then opens a DataDisplayTable window with insert, update
 * and delete disabled. The constructor only builds the layout, and initialise must then be called
 * to fill the status choices and show the window; main does both. Closing the window and pressing
 * Quit both end in cleanup.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.util.JDBCAdapter;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeCombo;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.BaseTable;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.labelledComboBox;

public class ResultAuditDataForm extends MemoryWindow
{
    private static Logger          logger = Logger.getLogger(ResultAuditDataForm.class.getName());

    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;

    private JButton quitButton;
    /**
     * runButton starts the sample-ID query built from jPanel1, while runButton1 starts the status
     * and date-range query built from jPanel2.
     */
    private JButton runButton;
    private JButton runButton1;

    /**
     * Inputs for the first query; testSubTypeCombo is both shown in jPanel1 and read for the
     * optional sub_type filter.
     */
    private SampleIDField sampleIDField;
    /**
     * Inputs for the second query; the selector is filled with its choices only in initialise, not
     * during layout.
     */
    private labelledComboBox statusSelector;
    private TestIDField testIDField;
    private TestSubTypeCombo testSubTypeCombo;
    private TimeRangePanel timeRangePanel;

   /**
     * Creates new form ResultAuditDataForm
     */
    public ResultAuditDataForm()
    {
        // Builds the components but leaves the window hidden; callers must follow with initialise,
        // as main does.
        super();
        initComponents();
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        sampleIDField = new SampleIDField();
        testIDField = new TestIDField();
        testSubTypeCombo = new TestSubTypeCombo();
        runButton = new JButton();
        jPanel2 = new JPanel();
        timeRangePanel = new TimeRangePanel();
        statusSelector = new labelledComboBox();
        runButton1 = new JButton();
        jPanel3 = new JPanel();
        quitButton = new JButton();
        jLabel1 = new JLabel();

        setTitle("Result Audit Data Viewer");
        // Sends the window's close event to the same cleanup as the Quit button, so both ways of
        // leaving behave alike.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        sampleIDField.setOrientation(SwingConstants.HORIZONTAL);

        // Links the sub-type combo to the test ID field; the sub type that
        // runButtonActionPerformed reads comes from this same combo instance.
        testIDField.setSubTypeCombo(testSubTypeCombo);
        testSubTypeCombo.setOrientation(SwingConstants.HORIZONTAL);

        runButton.setText("Run");
        runButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                runButtonActionPerformed(evt);
            }
        });

        // Horizontally, the sample field is followed by a column holding the test ID field (fixed
        // preferred width 201) beside the sub-type combo (from 150, free to grow), with the Run
        // button indented 24 pixels beneath them. Vertically, the three fields share a bottom edge
        // and a stretchable gap pushes Run to the bottom of the panel.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                    jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(sampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(
                            jPanel1Layout
                                .createParallelGroup(GroupLayout.LEADING)
                                .add(
                                    jPanel1Layout
                                        .createSequentialGroup()
                                        .add(testIDField, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(testSubTypeCombo, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                                .add(
                                    jPanel1Layout
                                        .createSequentialGroup()
                                        .add(24, 24, 24)
                                        .add(runButton).add(0, 0, Short.MAX_VALUE)))
                        .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                    jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(
                            jPanel1Layout
                                .createParallelGroup(GroupLayout.TRAILING)
                                .add(testSubTypeCombo, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                .add(sampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(runButton)
                        .addContainerGap()));

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        statusSelector.setLabel("Row Status");
        statusSelector.setOrientation(SwingConstants.HORIZONTAL);

        runButton1.setText("Run");
        runButton1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                runButton1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The Run button is pushed right and kept 244 pixels from the right edge. The status
        // selector is 312 wide and held 126 pixels from the right, while the time-range panel
        // stretches to the full width.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                    GroupLayout.TRAILING,
                    jPanel2Layout.createSequentialGroup().add(0, 0, Short.MAX_VALUE)
                        .add(runButton1).add(244, 244, 244))
                .add(
                    jPanel2Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(
                            jPanel2Layout
                                .createParallelGroup(GroupLayout.LEADING)
                                .add(
                                    jPanel2Layout
                                        .createSequentialGroup()
                                        .add(timeRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap())
                                .add(
                                    GroupLayout.TRAILING,
                                    jPanel2Layout
                                        .createSequentialGroup()
                                        .add(0, 0, Short.MAX_VALUE)
                                        .add(statusSelector, GroupLayout.PREFERRED_SIZE, 312, GroupLayout.PREFERRED_SIZE)
                                        .add(126, 126, 126)))));
        // A stretchable gap at the top pushes the status selector, time-range panel and Run button
        // to the bottom of the panel, in that order.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                    GroupLayout.TRAILING,
                    jPanel2Layout
                        .createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(statusSelector, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(runButton1)));

        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        quitButton.setText("Quit");
        quitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                quitButtonActionPerformed(evt);
            }
        });

        jPanel3.add(quitButton);

        jLabel1.setBackground(new Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The OR label sits between the two query panels, since either query can be run on its
        // own.
        jLabel1.setText("OR");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The three panels stack at full width inside container gaps, while the OR label is placed
        // at a fixed 231-pixel offset with a width of 117.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                    layout.createSequentialGroup()
                        .add(
                            layout.createParallelGroup(GroupLayout.LEADING)
                                .add(
                                    layout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                            layout
                                                .createParallelGroup(GroupLayout.LEADING)
                                                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .add(
                                    layout.createSequentialGroup().add(231, 231, 231)
                                        .add(jLabel1, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                                        .add(0, 0, Short.MAX_VALUE)))
                        .addContainerGap()));
        // Top to bottom: sample panel, OR label (up to 48 pixels, free to stretch), status panel
        // and Quit panel, with fixed 18-pixel gaps around the status panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                    GroupLayout.TRAILING,
                    layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel1, GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));
        // Sizes the window to the preferred sizes that the layouts above work out.
        pack();
    }//GEN-END:initComponents

    /**
     * Initialisation of the data-form
     */
    @Override
    public void initialise()
    {
        super.initialise();
        // The blank first item leaves the status unset until a choice is made, and
        // runButton1ActionPerformed rejects a blank status. The other two strings are compared
        // with the row_status column as they stand.
        statusSelector.setComboBoxWidth(140);
        statusSelector.addItem("");
        statusSelector.addItem("MODIFIED");
        statusSelector.addItem("DELETED");
        // Shown only after the selector is filled, so the list is complete when the window first
        // appears.
        setVisible(true);
    }

    /**
     * Event procedure that is evoked when the user presses the "Run" button.
     */
    private void runButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_runButtonActionPerformed
    {
        // The SQL stays empty unless a sample ID is present, and the emptiness check below relies
        // on this.
        String           SQL = "";
        String           sampleID  = sampleIDField.getText();
        String           testID  = testIDField.getText();
        String           subType   = (String) testSubTypeCombo.getSelectedItem();

        // Filters add up step by step, and each one needs the one before it. A test ID is ignored
        // without a sample ID, and a sub type is ignored without a test ID. For example, sample
        // "S1", a blank test ID and sub type "X" give a query on sample_id alone.
        if (sampleID!=null && !sampleID.trim().isEmpty())
        {
            if (testID!=null && !testID.trim().isEmpty())
            {
                if (subType!=null && !subType.trim().isEmpty())
                {
                    // Each value is passed through StringUtilities.quoteString before being joined
                    // into the SQL text. All three branches use the same sort order, so results
                    // group by sample, then test, then sub type, in order of modification.
                    SQL = "select * from result_audit where sample_id = "+StringUtilities.quoteString(sampleIDField.getText());
                    SQL += " and test_id = "+StringUtilities.quoteString(testID);
                    SQL += " and sub_type = "+StringUtilities.quoteString(subType);
                    SQL += " order by sample_id, test_id, sub_type, modified";
                }
                else
                {
                    SQL = "select * from result_audit where sample_id = "+StringUtilities.quoteString(sampleIDField.getText());
                    SQL += " and test_id = "+StringUtilities.quoteString(testID);
                    SQL += " order by sample_id, test_id, sub_type, modified";
                }
            }
            else
            {
                SQL = "select * from result_audit where sample_id = "+StringUtilities.quoteString(sampleIDField.getText());
                SQL += " order by sample_id, test_id, sub_type, modified";
            }
        }

        // With no sample ID, the user gets a message and no database work is done.
        if (SQL.trim().isEmpty())
        {
            Common.showMessage(this, "No Valid Selection Filter", "You must enter a sample ID at minimum!");
            return;
        }

        // A new adapter is made on every run over the connection from Common, and the query runs
        // before the table window is created.
        JDBCAdapter      dataSelector = new JDBCAdapter (Common.getConnection());

        dataSelector.executeQuery(SQL);
        DataDisplayTable table = new DataDisplayTable();
        table.setRunStatus(false);
        // The title names only the sample, even when test and sub-type filters narrowed the query.
        table.setDataTitle("Summary of Audit Data For Sample "+sampleIDField.getText());
        table.setData(dataSelector);
        // Must follow setData, because DataDisplayTable.initialise passes the stored adapter to
        // setDataStore and then shows the window.
        table.initialise();

    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * When the window is closed do the necessary cleanups.
     * @param evt the window closing event
     */
    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // Shares its cleanup with the Quit button, so closing the window by its frame ends the
        // form in the same way.
        cleanup();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Quit the form.
     * @param evt an action event
     */
    private void quitButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
    {//GEN-HEADEREND:event_quitButtonActionPerformed
        // Quit does nothing beyond what closing the window does.
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    /**
     * Shows the audit rows with the selected row status modified within the chosen date range.
     */
    private void runButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_runButton1ActionPerformed
    {                                                            
        // Unlike the sample query, this one has no partial form: the status and both dates are all
        // required, otherwise the SQL stays empty.
        String           SQL = "";
        String           statusCode  = statusSelector.getText();
        Date             startDate  = timeRangePanel.getStartDate();
        Date             finishDate = timeRangePanel.getFinishDate();

        // Dates are turned into SQL text by Common.getSQLDate. Because SQL BETWEEN includes both
        // ends, rows modified on either boundary value match.
        if (statusCode!=null && !statusCode.trim().isEmpty() && startDate!=null && finishDate!=null)
                SQL = "select * from result_audit where row_status = "+StringUtilities.quoteString(statusCode)+" and modified between "+
                       Common.getSQLDate(startDate)+" and "+Common.getSQLDate(finishDate)+
                       " order by sample_id, test_id, sub_type, modified";

        // If any of the three inputs is missing, the user sees a message and the database is not
        // touched.
        if (SQL.trim().isEmpty())
        {
            Common.showMessage(this, "No Valid Selection Filter", "You must enter all fields!");
            return;
        }

        // Runs the query through a new adapter on the shared connection, in the same way as the
        // sample query.
        JDBCAdapter      dataSelector = new JDBCAdapter (Common.getConnection());

        dataSelector.executeQuery(SQL);
        DataDisplayTable table = new DataDisplayTable();
        table.setRunStatus(false);
        // Builds the window title from the status and the two java.sql.Date values, which print in
        // yyyy-mm-dd form.
        table.setDataTitle("Summary of Audit Data For Status '"+statusCode+"'"+" For Date Range "+startDate+" To "+finishDate);
        table.setData(dataSelector);
        table.initialise();
    }//GEN-LAST:event_runButton1ActionPerformed


    /**
     * Launch the form when running stand-alone
     */
    public static void main(String args[])
    {
        // Only a run with no arguments loads log4j.properties and testdbms.conf from the user's
        // home directory. Any argument skips both steps, so Common.build is not called here.
        if (args.length==0)
        {
            String   home = System.getProperty("user.home");

            PropertyConfigurator.configure(home+"/log4j.properties");
            Common.build(home+"/testdbms.conf");
        }
        ResultAuditDataForm form = new ResultAuditDataForm();
        // Calls initialise to fill the status choices and make the form visible; constructing the
        // form alone shows nothing.
        form.initialise();
    }

    /**
     * A result viewer that holds a title and an adapter until initialise hands them to BaseTable
     * and shows the window.
     */
    private class DataDisplayTable extends BaseTable
    {
        /**
         * Used as the window title when setDataTitle is not called before initialise.
         */
        private String title = "Data Display";
        private JDBCAdapter collection;

        public void setDataTitle(String text)
        {
            title = text;
        }

        public void setData(JDBCAdapter set)
        {
            collection = set;
        }

        @Override
        public void initialise()
        {
            // BaseTable's own setup runs first; the title, data store and button states are
            // applied afterwards.
            super.initialise();
            setTitle(title);
            setDataStore(collection);
            // The inherited delete, insert and update buttons are disabled, so audit rows can only
            // be viewed here. The window opens at a fixed 400 by 600 size.
            deleteButton.setEnabled(false);
            insertButton.setEnabled(false);
            updateButton.setEnabled(false);
            setSize(400, 600);
            setVisible(true);
        }
    }

}
