/*
 * Moves quality-control rows from the result table into the QA data table for a chosen date range,
 * filtered either by sample location (hospital) or by clinical comment code. initialise presets
 * the filters and shows the window. The Run button checks the filters with checkFields, asks for
 * confirmation, then hands processData to a background thread. processData selects the matching
 * Result rows and copies each into a new QAData row. It deletes a source row only after its copy
 * is inserted, then reports the counts, and the hospital filter wins whenever both filters are
 * set.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.QAData;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.DateUtilities;

/**
 * The constructor builds the panels through initComponents, but default values are applied only in
 * initialise, which must be called to set them and make the window visible.
 */
public class MoveResultToQAForm extends MemoryWindow {
    private static Logger logger = Logger.getLogger(MoveResultToQAForm.class.getName());
    private JButton cancelButton;
    private ClinCodeSelectionPanel clinCodeSelectionPanel;
    private HospitalSelectionPanel hospitalSelectionPanel;
    private JPanel jPanel1;
    private JButton runButton;
    private TimeRangePanel timeRangePanel;
    
    /** Creates new form MoveResultToQAForm */
        public MoveResultToQAForm() {
        initComponents();
    }
    /**
     * initialise the form 
     */
    public void initialise() {
        super.initialise();
        // The default range runs from 30 days before today up to today; for example, a run on the
        // 31st of a month starts on the 1st.
        timeRangePanel.setStartDate(DateUtilities.addDays(Common.today(), -30));
        timeRangePanel.setFinishDate(Common.today());
        // The clinical code may be left blank because a hospital code alone is an accepted filter
        // (see checkFields).
        clinCodeSelectionPanel.setMandatoryDataEntry(false);
        clinCodeSelectionPanel.setClinicalCommentCode("QC");
        hospitalSelectionPanel.setFieldDefaultToUnknown(false);
        hospitalSelectionPanel.setHospitalID("QCS");
        // The window is shown only after the presets so it opens with them already filled in.
        setVisible(true);
    }
    
    /**
     * Returns false, after telling the user, only when both filters are blank; null and empty
     * strings both count as blank. When both are filled it only warns and returns true, since
     * processData then uses the hospital and ignores the code.
     */
    private boolean checkFields() {
        String selectedClinCode = clinCodeSelectionPanel.getClinicalCommentCode();
        String selectedLocation = hospitalSelectionPanel.getSelectedHospital();
        
        if ( (selectedClinCode == null || selectedClinCode.isEmpty()) &&
             (selectedLocation == null || selectedLocation.isEmpty()) ) {
            Common.showMessage(this,"No Selection Filter","You must enter either a clinical comment code or a hospital code.");
            return false;
        }
        
        if ( (selectedClinCode != null && !selectedClinCode.isEmpty()) &&
             (selectedLocation != null && !selectedLocation.isEmpty()) ) {
            Common.showMessage(this,"Hospital Priority","A hospital code takes priority, clinical code will be ignored.");
        }
        return true;
    }
         /** This method is called from within the constructor to
          * initialize the form.
          */
        private void initComponents() {
                clinCodeSelectionPanel = new ClinCodeSelectionPanel();
                timeRangePanel = new TimeRangePanel();
                jPanel1 = new JPanel();
                runButton = new JButton();
                cancelButton = new JButton();
                hospitalSelectionPanel = new HospitalSelectionPanel();

                setTitle("Move QA Data From RESULT Table TO QADATA Table");
                addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent evt) {
                                formWindowClosing(evt);
                            }
                    });

                jPanel1.setBorder(BorderFactory.createEtchedBorder());

                runButton.setMnemonic('r');
                runButton.setText("Run");
                runButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                runButtonActionPerformed(evt);
                            }
                    });

                jPanel1.add(runButton);

                cancelButton.setMnemonic('c');
                cancelButton.setText("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                cancelButtonActionPerformed(evt);
                            }
                    });

                jPanel1.add(cancelButton);

                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(hospitalSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(timeRangePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE)
                                        .addComponent(clinCodeSelectionPanel, GroupLayout.PREFERRED_SIZE, 573, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 577, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
                        );
                // Gives all four panels the same width so their edges line up in one column.
                layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clinCodeSelectionPanel, hospitalSelectionPanel, jPanel1, timeRangePanel});

                // Stacks, top to bottom, the date range, clinical code, hospital and the
                // Run/Cancel button row; the trailing container gap absorbs any extra height.
                layout.setVerticalGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(clinCodeSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(12, 12, 12)
                                .addComponent(hospitalSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        );

                pack();
            }
                /**
                 * Closing the window and pressing Cancel both go through cleanup, so they leave
                 * the form the same way.
                 */
                private void formWindowClosing(WindowEvent evt) {
                cleanup();
                
            }

            /**
             * Returns true only for OK; Cancel or closing the dialog both return false, so no
             * transfer starts.
             */
            public boolean confirmTransfer() {
                int yesNo = JOptionPane.showConfirmDialog(this,
                        "Please confirm the transfer of the selected data.\n (Note: Transferred rows can NOT be recovered.)",
                        "Confirm Transfer",JOptionPane.OK_CANCEL_OPTION);
                if (yesNo == JOptionPane.OK_OPTION) return true;
                return false;
            }
            
            private void runButtonActionPerformed(ActionEvent evt) {
                // Validation runs before the confirmation so the user is never asked to confirm a
                // run with no filter.
                boolean ok = checkFields();
                if (!ok) return;
                
                ok = confirmTransfer();
                if (ok) {
                    // The original background is kept so it can be restored after the run, since
                    // the button turns red while busy.
                    Color bg = runButton.getBackground();
                    runButton.setText("Running...");
                    runButton.setBackground(Color.RED);
                    runButton.setForeground(Color.WHITE);
                    runButton.setEnabled(false);
                    // Runs the transfer off the event thread so the window stays responsive; the
                    // button stays disabled until the run finishes, so runs cannot overlap.
                    Thread worker = new Thread() {
                        @Override
                        public void run() {
                            processData();
                            // The button reset is posted back to the event thread, where Swing
                            // components are updated, and it runs only after processData has
                            // returned.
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
                
            }
            
            /**
             * Reads the filters and dates at the moment it runs, not when Run was pressed.
             */
            private  void processData() {
                String selectedClinCode = clinCodeSelectionPanel.getClinicalCommentCode();
                String selectedLocation = hospitalSelectionPanel.getSelectedHospital();
                Date startDate = timeRangePanel.getStartDate();
                Date endDate   = timeRangePanel.getFinishDate();
                int rowsRead = 0;
                int rowsMoved = 0;
                int rowsDeleted = 0;
                int moveFailures = 0;
                int deletionFailures = 0;
                ArrayList<Result> data = null;
               // A non-blank hospital selects by sample location; otherwise the clinical code is
               // used, which checkFields required to be non-blank.
               if (selectedLocation != null && !selectedLocation.isEmpty() ) {
                   data = Result.selectDataBySampleLocationAndWorkDateRange(selectedLocation,startDate,endDate);
               }
               else {
                   data = Result.selectDataByClinCodeAndWorkDateRange(selectedClinCode, startDate, endDate);
              }
                // A null result set leaves every counter at zero, and the summary is still shown.
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        rowsRead++;
                        Result row = data.get(i);
                        QAData target = new QAData();
                        // A missing load header number is stored as 0 rather than null.
                        if (row.getLoadHeaderNumber() == null) {
                            target.setLoadHeaderNumber(new Long(0));
                        }
                        else {
                            target.setLoadHeaderNumber(row.getLoadHeaderNumber());
                        }
                        target.setQACode(row.getSampleID());
                        target.setTestID(row.getTestCode());
                        target.setSubType(row.getSubType());
                        target.setWorkDate(row.getWorkDate());
                        target.setQAValue(row.getResult());
                        target.setDataEntryUserID(row.getDataEntryPerson());
                        // The source row is deleted only after its insert succeeds, so a failed
                        // insert leaves it in the result table. The counters satisfy rowsRead =
                        // rowsMoved + moveFailures and rowsMoved = rowsDeleted + deletionFailures.
                        // For example, 10 rows read with one failed insert and one failed delete
                        // give 9 moved, 1 move failure, 8 deleted and 1 deletion failure, and that
                        // last row then exists in both tables.
                        boolean ok = target.insert();
                        if (ok) {
                            rowsMoved++;
                            boolean deleted = row.delete();
                            if (deleted) {
                                rowsDeleted++;
                            }
                            else {
                                deletionFailures++;
                            }
                        }
                        else {
                            moveFailures++;
                        }
                    }
                }
                // Each label is padded with spaces to the same 21 characters so the counts start
                // in one column.
                String message = "Rows Read:           " + rowsRead           + "\n" +
                                 "Rows Moved:          " + rowsMoved          + "\n" +
                                 "Rows Deleted:        " + rowsDeleted        + "\n" +
                                 "Deletion Failures:   " + deletionFailures   + "\n" +
                                 "Move Failures:       " + moveFailures       + "\n";
                Common.showMessage(this,"Movement Statistics",message);
           }

            private void cancelButtonActionPerformed(ActionEvent evt) {
                cleanup();
            }

            /**
             * With no arguments, logging and application settings are loaded from fixed files
             * before the form opens; with any argument both steps are skipped.
             */
            public static void main(String[] args) {
                if (args.length == 0) {
                    PropertyConfigurator.configure("/home/user/log4j.properties");
                    Common.build("/home/user/testLabdbms.conf");
                }
                MoveResultToQAForm form = new MoveResultToQAForm();
                form.initialise();
            }
}
