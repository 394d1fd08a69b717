/*
 * A Swing window that finds results for one test within a work-date range, a clinical comment code
 * and an optional sample range. It sorts them by result and takes a chosen percentage of rows from
 * the top or the bottom. For each chosen row it inserts a follow-up test group for that row's
 * patient and sample. initialise fills in defaults and shows the window. The Run button calls
 * checkFields, which validates every panel and captures selectedTest, then hands processData to a
 * worker thread that calls createFollowupTests once per chosen row. The button's look is restored
 * on the event thread afterwards. Cancel and window closing both end in the inherited cleanup.
 */
package org.bratezo.LabMaster.results;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.LabMaster.dbms.TestSet;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.forms.TestGroupSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.labelledIntegerField;

public class SecondPassAbnormalDataForm extends MemoryWindow
{
    private static Logger logger = Logger.getLogger(SecondPassAbnormalDataForm.class.getName());
    /**
     * Set by checkFields on each Run and read later by processData on the worker thread, so
     * checkFields must run first; it stays null until a valid test has been selected.
     */
    private Test selectedTest = null;
    /**
     * Filled by processData with the test sets of the chosen group; only whether it is null or
     * empty decides the run, because the inserter is given the group code itself.
     */
    private ArrayList<TestSet> followups = null;
    private JButton cancelButton;
    private org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel clinCodeSelectionPanel1;
    private JButton okButton;
    private labelledIntegerField percentageField;
    private org.bratezo.LabMaster.reports.forms.SampleRangePanel sampleRangePanel;
    private org.bratezo.LabMaster.reports.forms.TestGroupSelectionPanel testGroupSelectionPanel1;
    private org.bratezo.LabMaster.reports.forms.TestSelectionPanel testSelectionPanel;
    private org.bratezo.LabMaster.reports.forms.TimeRangePanel timeRangePanel1;
    private JCheckBox topEndPercentageSelector;

    public SecondPassAbnormalDataForm()
    {
        // Only builds and lays out the components; the caller must call initialise to set defaults
        // and make the window visible.
        initComponents();
    }

    private void initComponents()
    {
        testSelectionPanel = new TestSelectionPanel();
        percentageField = new labelledIntegerField();
        topEndPercentageSelector = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        clinCodeSelectionPanel1 = new ClinCodeSelectionPanel();
        timeRangePanel1 = new TimeRangePanel();
        testGroupSelectionPanel1 = new TestGroupSelectionPanel();
        sampleRangePanel = new SampleRangePanel();

        setTitle("Second Pass Followup Test Scheduler");
        addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent evt)
                    {
                        formWindowClosing(evt);
                    }
                });

        percentageField.setToolTipText("Enter the percentage of the range that you wish to create followup tests on");
        // Limits the value to 0..100, because processData divides it by 100 to get a fraction of
        // the result rows; the starting value 2 is replaced by 50 in initialise.
        percentageField.setBase(0);
        percentageField.setBound(100);
        percentageField.setIntegerValue(new Integer(2));
        percentageField.setLabel("Percentage to Cascade");

        // Checked means the highest results are taken, unchecked the lowest; processData reads the
        // state directly when it runs.
        topEndPercentageSelector.setSelected(true);
        topEndPercentageSelector.setText("Upper Percentage Values");
        topEndPercentageSelector.setToolTipText("Select for top end percentage (ie 98%, deselect for bottom percentage (ie 0-2%)");
        topEndPercentageSelector.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        topEndPercentageSelectorActionPerformed(evt);
                    }
                });

        okButton.setMnemonic('r');
        okButton.setText("Run");
        okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        okButtonActionPerformed(evt);
                    }
                });

        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        cancelButtonActionPerformed(evt);
                    }
                });

        // All panels share one column stretched from a 582-pixel preferred width, and the
        // percentage, selector and buttons sit on a single bottom row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(testSelectionPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(percentageField, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                        .addGap(40, 40, 40)
                        .addComponent(topEndPercentageSelector)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addComponent(timeRangePanel1, GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE)
                    .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE)
                    .addComponent(clinCodeSelectionPanel1, GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE)
                    .addComponent(testGroupSelectionPanel1, GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE))
                .addContainerGap())
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeRangePanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4)
                .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clinCodeSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testGroupSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(percentageField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cancelButton)
                        .addComponent(okButton)
                        .addComponent(topEndPercentageSelector)))
                .addGap(21, 21, 21))
        );

        pack();
    }

    private void topEndPercentageSelectorActionPerformed(ActionEvent evt)
    {
    }

    /**
     * Stops at the first failing check, in this order: test, time range, sample range, clinical
     * code, test group. Only the test check shows its own message here.
     */
    private boolean checkFields()
    {
        testSelectionPanel.verifyData();

        // The run is refused by a null selected test rather than by verifyData's return value, and
        // the selection is kept for processData.
        selectedTest = testSelectionPanel.getSelectedTest();

        if (selectedTest == null)
        {
            Common.showMessage(this, "No Valid Test Selection", "You need to select a valid test code for this program to run.");

            return false;
        }

        if (!timeRangePanel1.verifyData())
        {
            return false;
        }

        if (!sampleRangePanel.verifyData())
        {
            return false;
        }

        if (!clinCodeSelectionPanel1.verifyData())
        {
            return false;
        }

        if (!testGroupSelectionPanel1.verifyData())
        {
            return false;
        }

        return true;
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        if (checkFields())
        {
            // Saved before the button turns red, so the worker can put the original background
            // back when it finishes.
            final Color bg = okButton.getBackground();
            okButton.setText("Running...");
            okButton.setBackground(Color.RED);
            okButton.setForeground(Color.WHITE);

            // processData runs off the event thread so the window keeps repainting during the
            // database work; the button reset is posted back with invokeLater because Swing
            // components belong to the event thread.
            Thread worker = new Thread()
            {
                public void run()
                {
                    processData();

                    SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                okButton.setBackground(bg);
                                okButton.setForeground(Color.BLACK);
                                okButton.setText("Run");
                                repaint();
                            }
                        });
                }
            };

            worker.start();
        }
    }

    private void processData()
    {
        // Turns the whole-number percentage into a fraction, e.g. 50 becomes 0.5 and 2 becomes
        // 0.02.
        float percent = percentageField.getIntegerValue().intValue() / 100f;
        followups = TestSet.selectByGroupID(testGroupSelectionPanel1.getTestGroupCode());

        if ((followups != null) && (!followups.isEmpty()))
        {
            // A null start or finish sample leaves out the sample clause, so the range is applied
            // only when both ends are given.
            String startSample = sampleRangePanel.getStartSample();
            String endSample = sampleRangePanel.getFinishSample();

            // Builds a SQL where clause, ANDing test code, sub type, work-date range and clinical
            // comment code, with the text values quoted by StringUtilities.
            String filter = " where test_id = " + StringUtilities.quoteString(selectedTest.getTestCode()) +
                            " and sub_type = " + StringUtilities.quoteString(selectedTest.getSubType()) + "\n" +
                            " and work_date between " + Common.getSQLDate(timeRangePanel1.getStartDate()) + " and " + Common.getSQLDate(timeRangePanel1.getFinishDate()) + "\n" +
                            " and clin_code = " + StringUtilities.quoteString(clinCodeSelectionPanel1.getClinicalCommentCode()) +
                            "\n";

            // if present add the sample clause
            if ((startSample != null) && (endSample != null))
            {
                filter += " and sample_id BETWEEN " + StringUtilities.quoteString(startSample) + " AND " + StringUtilities.quoteString(endSample) +
                          "\n";
            }

            // Ascending by result, so the lowest values come first and the highest last, which the
            // index ranges below rely on.
            String sortOrder = " order by result";
            ArrayList<Result> data = Result.selectByFilter(filter, sortOrder);

            if ((data != null) && (!data.isEmpty()))
            {
                // Rounds the row count to the nearest whole row: 37 rows at 2% gives 0.74, which
                // truncates to 0, and the 0.74 remainder lifts cutoff to 1. 50 rows at 50% gives
                // exactly 25. 100% takes every row and 0% takes none.
                double pointerVal = data.size() * percent;
                int cutoff = (int)(data.size() * percent);
                double remainder = pointerVal - cutoff;

                if (remainder >= .5)
                {
                    cutoff++;
                }

                // With 40 rows and a cutoff of 2, the top end takes indices 38 and 39 and the
                // bottom end takes indices 0 and 1.
                if (topEndPercentageSelector.isSelected())
                {
                    // pick from the top end of the data
                    for (int i = data.size() - cutoff; i < data.size(); i++)
                    {
                        Result row = data.get(i);
                        createFollowupTests(row);
                    }
                }
                else
                {
                    for (int i = 0; i < cutoff; i++)
                    {
                        Result row = data.get(i);
                        createFollowupTests(row);
                    }
                }
            }
            else
            {
                Common.showMessage(this, "No Results", "There are no result rows matching your selection criteria.");
            }
        }
        else
        {
            Common.showMessage(this, "No Followup Tests", "There are no followup tests defined for your selected test group.");
        }
    }

    /**
     * Inserts the selected test group once for the patient and sample of the given result row,
     * dated today rather than the result's work date.
     */
    private void createFollowupTests(Result currentResult)
    {
        TestGroupInserter newTests = new TestGroupInserter();
        // With messages suppressed, a failing insert does not raise a dialog for every row of a
        // large batch.
        newTests.setErrorMessagesSuppressed(true);
        newTests.setPatientID(currentResult.getPatientID());
        newTests.setSampleID(currentResult.getSampleID());
        newTests.setWorkDate(Common.today());
        newTests.setTestGroupCode(testGroupSelectionPanel1.getTestGroupCode());
        newTests.insert();
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Cancel and window closing share the same inherited cleanup.
        cleanup();
    }

    private void formWindowClosing(WindowEvent evt)
    {
        cleanup();
    }

    /**
     * With no arguments, logging and the database connection are configured from files in the
     * user's home directory; any argument skips that set-up.
     */
    public static void main(String args[])
    {
        // if not application mode, set up the database and system info from files
        if (args.length == 0)
        {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/testdbms.conf");
        }

        SecondPassAbnormalDataForm form = new SecondPassAbnormalDataForm();
        // The constructor does not show the window; initialise does.
        form.initialise();
    }

    @Override
    public void initialise()
    {
        super.initialise();
        testSelectionPanel.setTestID("IRT");
        testSelectionPanel.setSubType("0");
        testSelectionPanel.initialise();
        // The default search window runs from yesterday to today.
        timeRangePanel1.setStartDate(DateUtilities.addDays(Common.today(), -1));
        timeRangePanel1.setFinishDate(Common.today());
        percentageField.setValue(50);
        // Preselects the clinical comment code held in the system parameters.
        clinCodeSelectionPanel1.setClinicalCommentCode(SystemParameters.getAbnormalPercentCommentCode());
        // The test group must be entered, because processData and createFollowupTests both use its
        // code. The sample range may be left blank.
        testGroupSelectionPanel1.setMandatoryDataEntry(true);
        sampleRangePanel.setMandatoryDataEntry(false);
        sampleRangePanel.initialise();
        setVisible(true);
    }
}
