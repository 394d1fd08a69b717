/*
 * Changes the clinical comment code on a bounded set of result rows. The user picks tests, a work
 * date range, a sample range, the code to replace and its replacement; Run validates these, asks
 * for confirmation and then updates the database on a background thread. checkFormFields rejects
 * date ranges over 90 days and sample ranges covering more than 2000 samples before anything is
 * written. updateDatabase performs a single Result update, reports the outcome and, when the
 * checkbox is ticked, also sets patient resample flags for the new code across the same sample
 * range. Afterwards the fields are cleared and the Run button's look is restored on the event
 * thread.
 */
package org.bratezo.LabMaster.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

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
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.DateUtilities;

public class ResultClinicalCodeUpdateForm extends org.bratezo.core.forms.MemoryWindow {
    static private Logger logger = Logger.getLogger(ResultClinicalCodeUpdateForm.class.getName());
    
    /** Creates new form ResultClinicalCodeUpdateForm */
    public ResultClinicalCodeUpdateForm() {
        initComponents();
    }
    
    /**
     * Each panel is configured before its own initialise call, and the window is shown only after
     * every panel is ready. Both comment code panels are made mandatory, and their verifyData
     * results gate the update in checkFormFields.
     */
    public void initialise() {
        super.initialise();
        sampleRangePanel.initialise();
        wildCardTestSelectionPanel.setSubType("0");
        wildCardTestSelectionPanel.initialise();
        timeRangePanel.initialise();
        
        oldClinCodePanel.setClinicalCommentCode("");
        oldClinCodePanel.setMandatoryDataEntry(true);
        oldClinCodePanel.initialise();
        
        newClinCodePanel.setClinicalCommentCode("");
        newClinCodePanel.setMandatoryDataEntry(true);
        newClinCodePanel.initialise();
        
        this.setVisible(true);

    }  
    
    /**
     * Resets every input panel. The Run worker calls this after each update attempt, whether or
     * not it succeeded, so a repeated run needs the selections entered again.
     */
    private void clearFields() {
        sampleRangePanel.clearFields();
        wildCardTestSelectionPanel.clearFields();
        timeRangePanel.clearFields();
        oldClinCodePanel.clearFields();
        newClinCodePanel.clearFields();
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure: test selection, dates, the 90-day
     * limit, sample range, the 2000-sample limit, then the old and new codes. The date panel is
     * verified before its dates are measured, and the sample panel before its samples are counted.
     */
    private boolean checkFormFields() {
        // Check each form panel separately
        if (!wildCardTestSelectionPanel.verifyData()) return false;
        if (!timeRangePanel.verifyData()) return false;
        
        // Only allow sets of 90 days or less
        int dateRange = DateUtilities.daysBetween(timeRangePanel.getStartDate(), timeRangePanel.getFinishDate());
        if (dateRange > 90) {
            Common.showMessage(this,"Illegal Date Range","You cannot specify a date range greater than 90 days.");
            return false;
        }
        
        if (!sampleRangePanel.verifyData()) return false;
        
        // Only allow set of 2000 samples or less
        int candidateSampleCount = Sample.selectCountBetweenSamples(
                sampleRangePanel.getStartSample(),
                sampleRangePanel.getFinishSample());
        if (candidateSampleCount > 2000) {
            Common.showMessage(this,"Illegal Sample Range",
                    "You cannot specify a sample range which may affect more than 2000 samples.");
            return false;
        }
        
        if (!oldClinCodePanel.verifyData()) return false;
        if (!newClinCodePanel.verifyData()) return false;
        
        return true;
    }
    
    /**
     * Runs one bulk update, filtered by sample range, test, subtype, work dates and old code, that
     * writes the new code, and reports the outcome in a message dialog. Returns false only when no
     * rows changed and Common holds an SQL exception.
     */
    private boolean updateDatabase() {
       int rowsAffected = 0; 
       
       rowsAffected = Result.updateClinicalCommentCodeBySampleRange(sampleRangePanel.getStartSample(),
               sampleRangePanel.getFinishSample(),
               wildCardTestSelectionPanel.getSelectedTestID(),
               wildCardTestSelectionPanel.getSelectedSubType(),
               timeRangePanel.getStartDate(),
               timeRangePanel.getFinishDate(),
               oldClinCodePanel.getClinicalCommentCode(),
               newClinCodePanel.getClinicalCommentCode());
       
       // Was the update successful?
       if (rowsAffected == 0) {
           // Zero rows can mean two things, so the stored SQL exception separates a server failure
           // from an update that simply matched nothing. In the latter case the message reports 0
           // rows changed and the method still returns true. In both cases the resample step below
           // is skipped.
           if (Common.getSQLException() != null) {
               Common.showMessage(this, "Update of Results Failed", 
                       "The following error message was returned from the server\n" 
                       + Common.getSQLException().getMessage());
               return false;
           } else {
               Common.showMessage(this,"Update Complete",
                       "Update ran without errors but changed " + rowsAffected + " rows.");
               return true;
           }
       }
       
       String message = " Updated " + rowsAffected + " result rows.\n";
       
       // The resample update uses only the new code and the same sample range, not the test or
       // date filters. Its count is appended to the success message, giving for example "Updated
       // 12 result rows." followed by "Updated 3 resample flags."
       if (patientResampleSelector.isSelected()) {
           int patientsUpdated = Patient.setResampleFlagIfRequiredForSampleRange(
                   newClinCodePanel.getClinicalCommentCode(),
                   sampleRangePanel.getStartSample(),
                   sampleRangePanel.getFinishSample());
           message += "Updated " + patientsUpdated + " resample flags.";
       }
       
       Common.showMessage(this,"Update Successful",message);
       return true;
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        wildCardTestSelectionPanel = new org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel();
        timeRangePanel = new org.bratezo.LabMaster.reports.forms.TimeRangePanel();
        sampleRangePanel = new org.bratezo.LabMaster.reports.forms.SampleRangePanel();
        oldClinCodePanel = new org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel();
        newClinCodePanel = new org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel();
        jPanel1 = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        patientResampleSelector = new javax.swing.JCheckBox();

        setTitle("Alter Clinical Comment Code For Selected Results");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Each input panel gets a titled border naming its role. The two comment code panels share
        // one class and differ only in title and field.
        wildCardTestSelectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("For Test(s)"));

        timeRangePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Work Date Range"));

        sampleRangePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("From Sample To Sample"));

        oldClinCodePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Select Comment Code to Alter"));

        newClinCodePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Select New Comment Code"));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new java.awt.Dimension(70, 29));
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        jPanel1.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(70, 29));
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        jPanel1.add(quitButton);

        // The checkbox starts unselected, so resample flags are updated only when the user ticks
        // it.
        patientResampleSelector.setText("Update Patient Resample Flag if Clinical Code In Resample list");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(wildCardTestSelectionPanel, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                    .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                    .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                    .addComponent(oldClinCodePanel, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                    .addComponent(newClinCodePanel, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(65, 65, 65)
                        .addComponent(patientResampleSelector))
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(wildCardTestSelectionPanel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(oldClinCodePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(newClinCodePanel, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(patientResampleSelector)
                .addGap(12, 12, 12)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents
    
    /**
     * Validation and confirmation both run on the event thread before any work starts. A worker
     * thread performs the update only when confirmUpdate returns true, so a refusal leaves the
     * fields as entered.
     */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        
        
        boolean ok = checkFormFields();
        if (!ok) return;
        ok = confirmUpdate();
        if (ok) {
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            // The worker updates, then clears the fields, then posts the button restoration to the
            // event thread. The Run label therefore returns only after both the update and the
            // clearing have finished.
            Thread worker = new Thread() {
                public void run() {
                    updateDatabase();
                    clearFields();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            repaint();
                        }
                    });
                }
            };
            worker.start();
        }
        
        
    }//GEN-LAST:event_runButtonActionPerformed
    
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, Log4J and Common are set up from log4j.properties and testdbms.conf
        // in the user's home directory. With any argument, the form is built without that setup.
        if (args.length == 0) { // No arguments: configure from the user's home directory
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties"); // Initialise Log4J
            Common.build($HOME + "/testdbms.conf");
        }  
        ResultClinicalCodeUpdateForm form = new ResultClinicalCodeUpdateForm();
        form.initialise();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel newClinCodePanel;
    private org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel oldClinCodePanel;
    private javax.swing.JCheckBox patientResampleSelector;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton runButton;
    private org.bratezo.LabMaster.reports.forms.SampleRangePanel sampleRangePanel;
    private org.bratezo.LabMaster.reports.forms.TimeRangePanel timeRangePanel;
    private org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel wildCardTestSelectionPanel;
    // End of variables declaration//GEN-END:variables
    
}
