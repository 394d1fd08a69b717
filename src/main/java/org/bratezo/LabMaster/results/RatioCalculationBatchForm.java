/*
 * Runs a batch of ratio calculations. The user picks a sample ID range, a ratio header and output
 * options, and Run loads every RatioData row under that header and feeds them one by one into a
 * single RatioCalculationEngine on a background thread. Options shared by all rows are set on the
 * engine once before the loop. Each row then overwrites the tests, operator, comparator and
 * comparison value before run, and the files that run produced are listed in a FileViewerDialog.
 * The Run button is disabled and recoloured while the worker runs, and is restored through the
 * event thread afterwards. A SIMULATION_ONLY menu parameter of TRUE, read in processParameters,
 * makes initialise lock the simulation checkbox.
 */
package org.bratezo.LabMaster.results;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.RatioDataHeaderIDField;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbms.RatioData;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.basicField;

public class RatioCalculationBatchForm extends org.bratezo.core.forms.MemoryWindow {
    static private Logger logger = Logger.getLogger(RatioCalculationBatchForm.class.getName());
    /**
     * Set only by processParameters from the SIMULATION_ONLY menu parameter. When it is true,
     * initialise disables the simulation checkbox, which starts selected, so the user cannot
     * switch the run out of simulation mode.
     */
    private boolean simulationOnlyMode = false;

    /** Creates new form RatioCalculationBatchForm */
    public RatioCalculationBatchForm() {
        initComponents();
    }
    
    /**
     * Builds the widgets, wires the window-closing, Run, Exit and exclude-null-selection
     * listeners, and lays everything out. It sets only captions and defaults; the data-entry rules
     * are applied later in initialise.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        startSampleIDField = new SampleIDField();
        endSampleIDField = new SampleIDField();
        jPanel6 = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        simulationOnly = new javax.swing.JCheckBox();
        excludeNullSelection = new javax.swing.JCheckBox();
        generateCSVOutput = new javax.swing.JCheckBox();
        excludeNullCascade = new javax.swing.JCheckBox();
        generatePDFOutput = new javax.swing.JCheckBox();
        reportFileName = new org.bratezo.util.FileSelectorField();
        ratioHeaderNumberField = new RatioDataHeaderIDField();
        ratioHeaderDescription = new basicField();

        setTitle("Ratio Calculation Batch Data Entry");
        // Closing the window goes through formWindowClosing, so the close box and the Exit button
        // end in the same cleanup call.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        startSampleIDField.setLabel("From Sample ID");
        startSampleIDField.setOrientation(0);

        endSampleIDField.setLabel("To Sample ID");
        endSampleIDField.setOrientation(0);

        jPanel6.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        jPanel6.add(runButton);

        exitButton.setMnemonic('e');
        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        jPanel6.add(exitButton);

        // All five option checkboxes start selected. By default a run is simulation-only, excludes
        // nulls from both selection and cascade, and writes both CSV and PDF output.
        simulationOnly.setSelected(true);
        simulationOnly.setText("Simulation Mode - no cascade of followup tests will be generated");
        simulationOnly.setToolTipText("Simulation mode only - do not actually create any followup test rows");

        excludeNullSelection.setSelected(true);
        excludeNullSelection.setText("Exclude Nulls From Selection");
        excludeNullSelection.setToolTipText("Do not select rows where any of the result values are null");
        excludeNullSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                excludeNullSelectionActionPerformed(evt);
            }
        });

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV File");

        excludeNullCascade.setSelected(true);
        excludeNullCascade.setText("Exclude Nulls From Cascade");
        excludeNullCascade.setToolTipText("Do not create followup tests if any of the result values are null");

        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF File");

        reportFileName.setLabel("Report File Name");

        // The description field is display-only: it is disabled here and filled through
        // ratioHeaderNumberField once initialise links the two.
        ratioHeaderDescription.setColonsSuppressed(true);
        ratioHeaderDescription.setEnabled(false);

        // From top to bottom the form shows the two sample ID fields side by side, the ratio
        // header number with its description, the report file selector, the simulation checkbox,
        // two rows of paired option checkboxes, and the button panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(startSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(73, 73, 73)
                                .addComponent(endSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jPanel6, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE))
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(simulationOnly)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(excludeNullSelection)
                                    .addComponent(generateCSVOutput))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(generatePDFOutput)
                                    .addComponent(excludeNullCascade))))
                        .addGap(79, 79, 79))))
            .addGroup(layout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(reportFileName, GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE)
                .addGap(50, 50, 50))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ratioHeaderNumberField, GroupLayout.PREFERRED_SIZE, 231, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ratioHeaderDescription, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(138, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(startSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(endSampleIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(ratioHeaderNumberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ratioHeaderDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addComponent(reportFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(simulationOnly)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(excludeNullSelection)
                    .addComponent(excludeNullCascade))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(generateCSVOutput)
                    .addComponent(generatePDFOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }//GEN-END:initComponents
    
    /**
     * Adds the validation rules that initComponents leaves out and then shows the window, so a
     * caller needs only the constructor followed by this method.
     */
    public void initialise() {
        super.initialise();
        // Both ends of the sample range get the same rules: a value must be entered and must be an
        // existing sample code, with setVerifier installing the checking.
        startSampleIDField.setMandatoryDataEntry(true);
        startSampleIDField.setCodeMustExist(true);
        startSampleIDField.setVerifier();
        
        endSampleIDField.setMandatoryDataEntry(true);
        endSampleIDField.setCodeMustExist(true);
        endSampleIDField.setVerifier();
        
        ratioHeaderNumberField.setMandatoryDataEntry(true);
        ratioHeaderNumberField.setDescriptionField(ratioHeaderDescription);
        
        // The file selector opens in the common report directory. Run passes on only the chosen
        // directory, not a file name.
        reportFileName.setDefaultDirectory(Common.getReportDirectory());
        
        // simulationOnlyMode is changed only by processParameters, so that method must run before
        // this check for the lock to take effect. The checkbox keeps its current selection, which
        // is selected by default.
        if (simulationOnlyMode) 
            simulationOnly.setEnabled(false);
        this.setVisible(true);
    }
    
    /**
     * Scans the menu parameters for SIMULATION_ONLY, matching the code case-insensitively. A value
     * of TRUE in any case turns simulation-only mode on, and any other value turns it off. If the
     * code appears more than once, the last row wins. A null params list leaves the flag as it
     * was.
     */
    protected void processParameters() {
        
        if (params != null) {
            Iterator it = params.iterator();
            while (it.hasNext()) {
                NNSMenuParameters row = (NNSMenuParameters)it.next();
                row.getParamCode();
                if (row.getParamCode().equalsIgnoreCase("SIMULATION_ONLY")) {
                    if (row.getParamValue().equalsIgnoreCase("TRUE"))
                        simulationOnlyMode = true;
                    else
                        simulationOnlyMode = false;
                }
            }
        }
    }    
    
    /**
     * Returns true for every input, so Run goes straight on to loading the ratio set.
     */
    private boolean checkFields() {
        
        
        return true;
    }
    
    /**
     * Builds one engine from the form's options, then hands the header's ratio rows to a worker
     * thread so the window stays responsive during the calculations.
     */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        
        boolean ok = checkFields();
        if (ok) {
           // Loads every ratio definition under the entered header number. A null result stops
           // here with a message. An empty list passes through, so the worker loop runs zero times
           // and only restores the button.
           final ArrayList<RatioData> data = RatioData.selectAllForHeader(ratioHeaderNumberField.getIntegerValue());
           if (data == null) {
               Common.showMessage(this,"Empty Set", "The set you chose has no rows; no calculations can be performed.");
               return;
           }
           
           // One engine serves the whole batch. The settings from here down to the two test dates
           // are shared by every row, and only the per-row setters inside the loop change between
           // runs.
           final RatioCalculationEngine reg = new RatioCalculationEngine();
           reg.setParentFrame(this);
           reg.setReportDirectory(reportFileName.getSelectedDirectory());
           reg.setWarningDialogsSuppressed(true);
           reg.setStartSample(startSampleIDField.getSample());
           reg.setFinishSample(endSampleIDField.getSample());
           reg.setSimulationOnly(simulationOnly.isSelected());
           reg.ExcludeNullsFromSelection(excludeNullSelection.isSelected());
           reg.ExcludeNullsFromCascade(excludeNullCascade.isSelected());
           reg.setCSVGeneration(generateCSVOutput.isSelected());
           reg.setPDFGeneration(generatePDFOutput.isSelected());
           reg.setTestDate1(null);
           reg.setTestDate2(null);
           
           // The original background is saved so the worker can restore it. Disabling the button
           // keeps a second batch from being started on the same form while this one runs.
           final Color bg = runButton.getBackground();
           runButton.setText("Running...");
           runButton.setBackground(Color.RED);
           runButton.setForeground(Color.WHITE);
           runButton.setEnabled(false);
           Thread worker = new Thread() {
               public void run() {
                   // Each row replaces the first test and subtype, operator, second test and
                   // subtype, comparator and comparison value on the shared engine before run, so
                   // none of these carry over from the previous row. For example, with three rows
                   // the engine runs three times and three viewer dialogs appear in turn.
                   for (int i = 0; i < data.size(); i++) {
                       RatioData row = data.get(i);
                       reg.setFirstTest(row.getFirstTest(), row.getFirstSubType());
                       reg.setOperator(row.getOperator());
                       reg.setSecondTest(row.getSecondTest(), row.getSecondSubType());
                       reg.setComparator(row.getComparator());
                       reg.setComparisonValue(row.getComparisonValue());
                       reg.run();
                       // After each row's run, a viewer lists the files returned by
                       // reg.getGeneratedFiles for that run. The loop moves to the next row only
                       // once setVisible returns.
                       FileViewerDialog fvd = new FileViewerDialog(RatioCalculationBatchForm.this,true);
                       fvd.initialise();
                       fvd.setFileNames(reg.getGeneratedFiles());
                       fvd.setVisible(true);
                       
                   }
                   // Once every row has been processed, restoring the button is posted to the
                   // event thread: the saved background, black text, the Run label and the enabled
                   // state.
                   SwingUtilities.invokeLater(new Runnable() {
                       public void run() {
                           runButton.setBackground(bg);
                           runButton.setForeground(Color.BLACK);
                           runButton.setText("Run");
                           runButton.setEnabled(true);
                           repaint();
                       }
                   });
               }
           };
           worker.start();
        }
        
    }//GEN-LAST:event_runButtonActionPerformed
    
    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_exitButtonActionPerformed
    
    private void excludeNullSelectionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_excludeNullSelectionActionPerformed
    }//GEN-LAST:event_excludeNullSelectionActionPerformed
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        
        cleanup();
    }//GEN-LAST:event_formWindowClosing
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, Log4J is configured from log4j.properties and Common is built from
        // testdbms.conf, both in the user's home directory. With any argument, neither is set up
        // here and the form is built directly.
        if (args.length == 0) { // No arguments: configure from the user's home directory
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties"); // Initialise Log4J
            Common.build($HOME + "/testdbms.conf");
        }
        RatioCalculationBatchForm form = new RatioCalculationBatchForm();
        form.initialise();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private SampleIDField endSampleIDField;
    private javax.swing.JCheckBox excludeNullCascade;
    private javax.swing.JCheckBox excludeNullSelection;
    private javax.swing.JButton exitButton;
    private javax.swing.JCheckBox generateCSVOutput;
    private javax.swing.JCheckBox generatePDFOutput;
    private javax.swing.JPanel jPanel6;
    private basicField ratioHeaderDescription;
    private RatioDataHeaderIDField ratioHeaderNumberField;
    private org.bratezo.util.FileSelectorField reportFileName;
    private javax.swing.JButton runButton;
    private javax.swing.JCheckBox simulationOnly;
    private SampleIDField startSampleIDField;
    // End of variables declaration//GEN-END:variables
    
}
