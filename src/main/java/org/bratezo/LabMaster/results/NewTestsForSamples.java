/*
 * Builds a Swing window that inserts one new result row for each existing sample in a sample ID
 * range. Every row gets the same entered test code, sub type and work date, plus any optional
 * range flag, result and clinical comment code. The constructor only lays out the widgets, so the
 * caller must then call initialise, which attaches the verifiers, links the test and comment code
 * fields to their display fields, defaults the date and shows the window. Run checks the fields in
 * a fixed order and asks for confirmation when optional values are present. It then loads the
 * samples and inserts them one by one, reporting each failure and a final tally, while Quit either
 * ends the process or just disposes the window.
 */
package org.bratezo.LabMaster.results;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.LabMaster.dbdata.ClinCodeField;
import org.bratezo.LabMaster.dbdata.ResultField;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeField;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

/**
 * Used to add a fresh test row into the results table for a range of samples.
 * Uses the entered test ID, sub type, work date and the optional range flag,
 * result and clinical comment code.
 * The patient ID and sample ID are filled in from the samples in the
 * from_sample to to_sample range.
 */
public class NewTestsForSamples extends MemoryWindow
{

    private JPanel buttonPanel;
    private ClinCodeField clinCodeField1;
    /**
     * Read-only text that clinCodeField1 fills once initialise links it with setDisplayField.
     */
    private basicField commentDescription;
    private SampleIDField fromSampleIDField;
    private JButton goButton;
    private JButton quitButton;
    /**
     * Optional free-text range flag, copied unchanged onto every inserted row.
     */
    private basicField rangeField;
    private ResultField resultField1;
    private JPanel sampleRangePanel;
    private JPanel testDetailsPanel;
    private TestIDField testIDField;
    /**
     * Disabled name display that testIDField writes to after initialise links them.
     */
    private basicField testNameField;
    private JPanel testResultsPanel;
    private TestSubTypeField testSubTypeField;
    /**
     * Upper bound of the sample range; it may be left blank, and losing focus copies the lower
     * bound into it.
     */
    private SampleIDField toSampleIDField;
    private labelledDateField workDateField;

    /**
     * Default constructor - requires initialise for working always
     */
    public NewTestsForSamples()
    {
        // The constructor does not call initialise, so until a caller does, no verifiers are
        // attached, the date is empty and the window stays hidden.
        super();
        initComponents();
    }

    /**
     * 
     * Initialise the visual components
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        sampleRangePanel = new javax.swing.JPanel();
        fromSampleIDField = new SampleIDField();
        toSampleIDField = new SampleIDField();
        workDateField = new labelledDateField();
        testDetailsPanel = new javax.swing.JPanel();
        testIDField = new TestIDField();
        testSubTypeField = new TestSubTypeField();
        testNameField = new basicField();
        testResultsPanel = new javax.swing.JPanel();
        resultField1 = new ResultField();
        rangeField = new basicField();
        clinCodeField1 = new ClinCodeField();
        commentDescription = new basicField();
        buttonPanel = new javax.swing.JPanel();
        goButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();

        // The frame itself only hides on close, but the listener below sends closing through the
        // same path as Quit, so the location is saved and a standalone run still exits.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("Create New Tests on Existing Samples");
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        sampleRangePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Sample Data"));

        fromSampleIDField.setLabel("From Sample ID");
        fromSampleIDField.setMandatoryDataEntry(true);
        fromSampleIDField.setOrientation(0);

        toSampleIDField.setLabel("To Sample ID");
        toSampleIDField.setMandatoryDataEntry(true);
        toSampleIDField.setOrientation(0);
        // Losing focus on the upper bound fills it from the lower bound when it was left blank,
        // which makes a one-sample range the default.
        toSampleIDField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                toSampleIDFieldFocusLost(evt);
            }
        });

        workDateField.setLabel("Test Date");
        workDateField.setMandatoryDataEntry(true);

        javax.swing.GroupLayout sampleRangePanelLayout = new javax.swing.GroupLayout(sampleRangePanel);
        sampleRangePanel.setLayout(sampleRangePanelLayout);
        sampleRangePanelLayout.setHorizontalGroup(
                sampleRangePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(sampleRangePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(workDateField, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fromSampleIDField, javax.swing.GroupLayout.PREFERRED_SIZE, 228, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toSampleIDField, javax.swing.GroupLayout.PREFERRED_SIZE, 204, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Gives both sample ID fields the same width, the larger of their 228 and 204 preferred
        // widths.
        sampleRangePanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]
                {
                        fromSampleIDField, toSampleIDField
                });

        sampleRangePanelLayout.setVerticalGroup(
                sampleRangePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(sampleRangePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sampleRangePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(workDateField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(fromSampleIDField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(toSampleIDField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        testDetailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Test Details"));

        testIDField.setMandatoryDataEntry(true);

        testSubTypeField.setMandatoryDataEntry(true);

        // Disabled because it only shows the name looked up for the entered test ID.
        testNameField.setEnabled(false);

        javax.swing.GroupLayout testDetailsPanelLayout = new javax.swing.GroupLayout(testDetailsPanel);
        testDetailsPanel.setLayout(testDetailsPanelLayout);
        testDetailsPanelLayout.setHorizontalGroup(
                testDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(testDetailsPanelLayout.createSequentialGroup()
                .addComponent(testIDField, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(testSubTypeField, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testNameField, javax.swing.GroupLayout.PREFERRED_SIZE, 272, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(171, Short.MAX_VALUE)));
        testDetailsPanelLayout.setVerticalGroup(
                testDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(testDetailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(testDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(testNameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(testDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(testIDField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(testSubTypeField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        testResultsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Optional Test Results Values"));

        rangeField.setLabel("Range");

        // Disabled for the same reason as the test name field: it is filled from the comment code
        // lookup.
        commentDescription.setEnabled(false);
        commentDescription.setLabel("Comment Description");

        javax.swing.GroupLayout testResultsPanelLayout = new javax.swing.GroupLayout(testResultsPanel);
        testResultsPanel.setLayout(testResultsPanelLayout);
        testResultsPanelLayout.setHorizontalGroup(
                testResultsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(testResultsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(testResultsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(commentDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 479, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(testResultsPanelLayout.createSequentialGroup()
                .addComponent(rangeField, javax.swing.GroupLayout.PREFERRED_SIZE, 62, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(resultField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(clinCodeField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(156, Short.MAX_VALUE)));
        testResultsPanelLayout.setVerticalGroup(
                testResultsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(testResultsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(testResultsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(resultField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(rangeField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(clinCodeField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(commentDescription, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // With these mnemonics, Alt+R triggers Run and Alt+Q triggers Quit, the usual Swing
        // behaviour.
        goButton.setMnemonic('r');
        goButton.setText("Run");
        goButton.setPreferredSize(new java.awt.Dimension(72, 29));
        goButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                goButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(goButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(72, 29));
        quitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(sampleRangePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(testDetailsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(testResultsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE)
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(sampleRangePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testDetailsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testResultsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Sizes the frame to the preferred sizes of the nested group layouts above.
        pack();
    }

    /**
     * Initiation of heavy processing phase
     */
    private void goButtonActionPerformed(ActionEvent evt)
    {
        // verifyFields has already shown a message and moved focus to the first failing field, so
        // the handler just returns.
        boolean ok = verifyFields();
        if (!ok)
        {
            return;
        }
        // check any inputed optional results etc. if these exist, warn
        boolean hasRange =
                false,
                hasResult = false,
                hasClinCode = false;
        // Text made only of whitespace counts as empty for the range and code checks, but that
        // text is still what the insert loop copies onto each row.
        String range = rangeField.getText();
        if (range != null && !range.trim().isEmpty())
        {
            hasRange = true;
        }
        // A result counts as entered only when the field yields a non-null double.
        if (resultField1.getDoubleValue() != null)
        {
            hasResult = true;
        }
        String code = clinCodeField1.getText();
        if (code != null && !code.trim().isEmpty())
        {
            hasClinCode = true;
        }
        if (hasRange || hasResult || hasClinCode)
        {
            // The default confirm dialog offers Yes, No and Cancel; any answer other than Yes,
            // including closing the dialog, aborts before any row is inserted.
            int result = JOptionPane.showConfirmDialog(this, "You have entered one or more values for range, result or clinical comment code.\n"
                            + "These will be automatically written to the database as the new rows are created.\n"
                            + "Are you sure that this is what you want to do?");
            if (result != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        createNewTestResults();

    }

    /**
     * The heavy lifting happens here
     */
    private void createNewTestResults()
    {
        // After the loop, attempts always equals successes plus failures, because each sample
        // increments exactly one of the latter two.
        int insertAttempts = 0;
        int insertSuccesses = 0;
        int insertFailures = 0;
        // Both bounds are passed as raw text. If no sample matches, the loop does not run and only
        // the summary with three zero counts appears.
        ArrayList<Sample> sampleSet = Sample.selectBySampleRange(fromSampleIDField.getText(), toSampleIDField.getText());
        for (Iterator i = sampleSet.iterator(); i.hasNext();)
        {
            insertAttempts++;
            Sample sam = (Sample) i.next();
            // The widget values are read again for every sample, so all rows share the same test
            // values and only patient ID and sample ID vary.
            Result newRow = new Result();
            newRow.setPatientID(sam.getPatientID());
            newRow.setClinicalCommentCode(clinCodeField1.getText());
            // Each row is stamped with the current database user held by Common.
            newRow.setDataEntryPerson(Common.getDBMSUser());
            newRow.setRangeFlag(rangeField.getText());
            newRow.setResult(resultField1.getDoubleValue());
            newRow.setSampleID(sam.getSampleID());
            newRow.setSubType(testSubTypeField.getText());
            newRow.setTestCode(testIDField.getText());
            newRow.setWorkDate(workDateField.getDate());
            // insert reports failure by returning false; the cause, if any, is then fetched from
            // Common as an SQLException.
            boolean insertOK = newRow.insert();
            if (insertOK)
            {
                insertSuccesses++;
            } else
            {
                // A failure does not stop the loop. Each failure opens its own message dialog, so
                // a range of 20 samples that all fail shows 20 dialogs before the summary.
                insertFailures++;
                SQLException ex = Common.getSQLException();
                if (ex != null)
                {
                    LabMasterException lex = new LabMasterException(ex);
                    // The duplicate key message names the sample, test, sub type and work date
                    // that the new row collides on; any other SQL error shows the driver's message
                    // instead.
                    if (lex.isPrimaryKeyViolation())
                    {
                        Common.showMessage(this, "Insert Error",
                                        "Could not insert a new Result row for "
                                        + "\nSample: " + sam.getSampleID() + "\n"
                                        + "Test: " + testIDField.getText() + "\n"
                                        + "Sub Type: " + testSubTypeField.getText() + "\n"
                                        + "Work Date: " + workDateField.getText() + "\n"
                                        + "There is already a row in the database with this unique key.");

                    } else
                    {
                        Common.showMessage(this, "Insert Error",
                                        "Could not insert a new Result row for "
                                        + "\nSample: " + sam.getSampleID() + "\n"
                                        + "Test: " + testIDField.getText() + "\n"
                                        + "Sub Type: " + testSubTypeField.getText() + "\n"
                                        + "Work Date: " + workDateField.getText() + "\n"
                                        + "Error is :" + ex.getMessage());
                    }
                } else
                {
                    // This branch runs when insert failed but Common holds no SQLException to
                    // explain why.
                    Common.showMessage(this, "Insert Error",
                                    "Could not insert a new Result row for "
                                    + "\nSample: " + sam.getSampleID() + "\n"
                                    + "Test: " + testIDField.getText() + "\n"
                                    + "Sub Type: " + testSubTypeField.getText() + "\n"
                                    + "Work Date: " + workDateField.getText() + "\n"
                                    + "No reason given.");
                }
            }
        }
        // For example, 10 samples of which 2 already have this test give 10 attempts, 8 successes
        // and 2 failures.
        Common.showMessage(this, "Insert Finished",
                        "Total Insert Attempts: " + insertAttempts + "\n"
                        + "Insert Successes: " + insertSuccesses + "\n"
                        + "Insert Failures: " + insertFailures);
    }

    /**
     * Stores the flag in the inherited isStandAlone field, which the quit handler reads to choose
     * between exiting and disposing.
     */
    @Override
    public void setRunStatus(boolean status)
    {
        isStandAlone = status;
    }

    /**
     * Saves the form location, then exits when standalone or closes the window otherwise
     */
    private void quitButtonActionPerformed(ActionEvent evt)
    {
        // The location is saved before either branch, so it is kept whether the process exits or
        // only the window closes.
        saveFormLocation();
        if (isStandAlone)
        {
            //close connection, exit forcibly
            Common.closeConnection();
            // The shared connection is closed first because System.exit ends the whole process.
            System.exit(0);
        } else
        {
            // Outside standalone mode only this window goes away, and the application that opened
            // it keeps running.
            setVisible(false);
            dispose();
        }
    }

    /**
     * Blanks are tested with isEmpty, so a to value holding only spaces is not replaced.
     */
    private void toSampleIDFieldFocusLost(FocusEvent evt)
    {
        // default the TO sample to the FROM sample when left empty
        if (toSampleIDField.getText().isEmpty())
        {
            toSampleIDField.setText(fromSampleIDField.getText());
        }
    }

    /**
     * Closing the window behaves exactly like pressing Quit; the event argument is not used by
     * that handler.
     */
    private void formWindowClosing(WindowEvent evt)
    {
        quitButtonActionPerformed(null);
    }

    @Override
    public void initialise()
    {
        // The inherited setup runs before the fields are configured.
        super.initialise();
        // The test date defaults to the current moment each time initialise runs.
        workDateField.setDate(new Date(System.currentTimeMillis()));
        workDateField.setMandatoryDataEntry(true);
        workDateField.setVerifier();
        fromSampleIDField.setCodeMustExist(true);
        fromSampleIDField.setVerifier();
        // This overrides the mandatory flag set in initComponents, so the upper bound can pass
        // verification while blank. If it is still empty when verifyFields runs, the empty string
        // sorts below any non-empty lower bound and the order check rejects it.
        toSampleIDField.setMandatoryDataEntry(false);
        toSampleIDField.setCodeMustExist(true);
        toSampleIDField.setVerifier();
        // Links the sub type and name display fields to the test ID field, so it can work with
        // them when a test ID is entered.
        testIDField.setSubTypeField(testSubTypeField);
        testIDField.setDisplayField(testNameField);
        testIDField.setMandatoryDataEntry(true);
        testIDField.setVerifier();
        testSubTypeField.setMandatoryDataEntry(true);
        testSubTypeField.setVerifier();
        clinCodeField1.setMandatoryDataEntry(false);
        // Links the optional comment code to its description display; leaving the code blank is
        // allowed.
        clinCodeField1.setDisplayField(commentDescription);
        clinCodeField1.setVerifier();


        // The window is shown only after every verifier and display link above is in place.
        setVisible(true);
    }

    /**
     * Checks date, lower bound, upper bound, test ID and sub type in that order. It stops at the
     * first field whose verifySelf fails, shows that field's own dialog title and message, and
     * moves focus there; only then does it check the range order.
     */
    private boolean verifyFields()
    {
        // Data Date
        if (!workDateField.verifySelf())
        {
            Common.showMessage(this, workDateField.getDialogTitle(), workDateField.getDialogMessage());
            workDateField.requestFocusInWindow();
            return false;
        }
        if (!fromSampleIDField.verifySelf())
        {
            Common.showMessage(this, fromSampleIDField.getDialogTitle(), fromSampleIDField.getDialogMessage());
            fromSampleIDField.requestFocusInWindow();
            return false;
        }
        if (!toSampleIDField.verifySelf())
        {
            Common.showMessage(this, toSampleIDField.getDialogTitle(), toSampleIDField.getDialogMessage());
            toSampleIDField.requestFocusInWindow();
            return false;
        }
        if (!testIDField.verifySelf())
        {
            Common.showMessage(this, testIDField.getDialogTitle(), testIDField.getDialogMessage());
            testIDField.requestFocusInWindow();
            return false;
        }
        if (!testSubTypeField.verifySelf())
        {
            Common.showMessage(this, testSubTypeField.getDialogTitle(), testSubTypeField.getDialogMessage());
            testSubTypeField.requestFocusInWindow();
            return false;
        }
        // now check that the FROM < TO for sample_id range
        if (toSampleIDField.getText().compareToIgnoreCase(fromSampleIDField.getText()) < 0)
        {
            // Focus is not moved here, unlike the field checks above.
            Common.showMessage(this, "Incorrect Sample Order", "Your 'FROM' sample is greater than your 'TO' sample");
            return false;
        }
        return true;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // standalone batch call wrapper
        if (args.length == 0)
        {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }

        // initialise must follow the constructor, or the window never becomes visible.
        NewTestsForSamples tfs = new NewTestsForSamples();
        tfs.initialise();
    }
}
