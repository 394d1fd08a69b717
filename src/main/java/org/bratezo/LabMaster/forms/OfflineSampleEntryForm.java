/*
 * Lets a user enter patient and sample details with no database connection and saves each entry as
 * SQL lines in a timestamped file. initialise must run before Save can be used, because it loads
 * the properties, creates the SQL file in sql_log, writes a begin marker and configures the two
 * panels for offline use. Each Save verifies both panels, appends the patient's insert SQL and
 * then the sample's insert SQL, and clears the panels for the next entry. cleanup writes an end
 * marker, closes the file and exits the process.
 */
package org.bratezo.LabMaster.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.Common;
import org.bratezo.util.TextFileLogger;

public class OfflineSampleEntryForm extends JFrame
{
    private static Logger logger = Logger.getLogger(OfflineSampleEntryForm.class.getName());
    /**
     * Null until initialise creates the SQL file, and set back to null if creating it fails; Save
     * is disabled in that case.
     */
    private TextFileLogger sql_log = null;

    /**
     * Set from the second command line argument; while null, initialise reads the default
     * properties file from the home directory.
     */
    private static String propertyFileName = null;

    /** Creates new form OfflineSampleEntryForm */
    public OfflineSampleEntryForm()
    {
        initComponents();
    }

    /**
     * Builds the window with the patient panel above the sample panel and the button panel below
     * them. Closing the window and pressing Quit both lead to cleanup.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        patientDataPanel1 = new PatientDataPanel2015();
        sampleDataPanel1 = new SampleDataPanel2015();
        jPanel1 = new JPanel();
        saveButton = new JButton();
        quitButton = new JButton();

        setTitle("Offline Sample Data Entry");
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                saveButtonActionPerformed(evt);
            }
        });

        jPanel1.add(saveButton);

        quitButton.setText("Quit");
        quitButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                quitButtonActionPerformed(evt);
            }
        });

        jPanel1.add(quitButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(patientDataPanel1, GroupLayout.DEFAULT_SIZE, 796, Short.MAX_VALUE)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(sampleDataPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(patientDataPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sampleDataPanel1, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

  /**
   * Verification order matters. The patient panel is checked first, and its patient is given to
   * the sample panel before the sample is verified, so the sample check can see that patient.
   */
  private void saveButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
  {
    Patient currentPatient  = null;
    Sample  currentSample   = null;

    boolean OK = false;

    OK = patientDataPanel1.verifyFields();
    if (!OK)
    {
      logger.warn("Patient data verification failed.");
      Common.showMessage(this, "Patient Data Error", "Patient data verification failed, no information available");
      return;
    }

    sampleDataPanel1.setPatient(patientDataPanel1.getPatient());
    OK = sampleDataPanel1.verifyFields();
    if (!OK)
    {
      logger.warn("Sample data verification failed.");
      Common.showMessage(this, "Sample Data Error", "Sample data verification failed, no information available");
      return;
    }

    currentPatient = patientDataPanel1.getPatient();
    if (currentPatient != null)
        sampleDataPanel1.setPatient(currentPatient);

    currentSample = sampleDataPanel1.getSample();

    // Each save writes two lines, patient first and then sample, which is the order in which the
    // load form pairs them.
    String patientInsertSQL = currentPatient.getInsertionSQLForPatient();
    String sampleInsertSQL = currentSample.getInsertionSQLForSample();
    sql_log.receiveLine(patientInsertSQL);
    sql_log.receiveLine(sampleInsertSQL);


    // Clearing happens only after both lines are written, so an entry that fails verification
    // stays on screen to be corrected.
    patientDataPanel1.clearFields();
    sampleDataPanel1.clearFields();
  }

  private void quitButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
  {
    cleanup();
  }

  private void formWindowClosing(WindowEvent evt)
  {
      cleanup();
  }

  /**
   * Writes an end marker with a yyyyMMddHHmm timestamp (twelve digits: year, month, day, hour,
   * minute), closes the SQL file if it was opened, and ends the program.
   */
  private void cleanup()
  {
    // write a trailing comment to the sql log before closing
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
    String timestamp = df.format(System.currentTimeMillis());

    if (sql_log != null)
    {
      sql_log.receiveLine("// data entry ended " + timestamp);
      sql_log.close();
    }

    this.setVisible(false);
    this.dispose();
    // Exits the whole JVM, so nothing runs after a quit or window close.
    System.exit(0);
  }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
    	// With no arguments, log4j is configured from the home directory. With arguments, the
    	// first names the log4j directory and the second the properties file.
    	if (args.length == 0)
        {
            String homeDir = System.getProperty("user.home");
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
        }
        else // with arguments, the first is the log4j configuration directory and the second the properties file
        {
            String homeDir = args[0];
            PropertyConfigurator.configure(homeDir + "/log4j.properties");
            propertyFileName = args[1];
        }

        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
         /* If Nimbus is not available, stay with the default look and feel.
         * For details see http://download.oracle.com/javase/tutorial/uiswing/lookandfeel/plaf.html
         */
        try 
        {
            // Nimbus is used if it is installed; otherwise the default look and feel stays in
            // place. A failure is logged through java.util.logging, not log4j.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName())) 
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } 
        catch (ClassNotFoundException ex) 
        {
            java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (InstantiationException ex) 
        {
            java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (IllegalAccessException ex) 
        {
            java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (UnsupportedLookAndFeelException ex) 
        {
            java.util.logging.Logger.getLogger(OfflineSampleEntryForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        OfflineSampleEntryForm sdf = new OfflineSampleEntryForm();
        sdf.initialise();
    }


    /**
     * Reads "filepath", "milk_codes" and "condn_codes" from the properties. Each one that is
     * missing keeps its default: the home directory for the path, and the panel's own codes.
     */
    public void initialise()
    {
        String filePath = null;
        String milkCodes = null;
        String conditionCodes = null;

        String $CWD = System.getProperty("user.home");
        String pathChar = System.getProperty("file.separator");

        Properties props = new Properties();

        try
        {
            if (propertyFileName == null)
            {
                // if no properties file specified, try user home with default properties name
                logger.debug("Loading properties from " + $CWD + pathChar + "NBS_offline.properties");
                props.load(new FileInputStream($CWD + pathChar + "NBS_offline.properties"));
            }
            else
            {
                // read current settings from data entry properties
                logger.debug("Loading properties from " + propertyFileName);
                props.load(new FileInputStream(propertyFileName));
            }

            filePath = props.getProperty("filepath");
            milkCodes = props.getProperty("milk_codes");
            conditionCodes = props.getProperty("condn_codes");
        }
        catch (FileNotFoundException fnf)
        {
            // When the properties file is missing, a default one is written under the base name
            // NBS_offline with extension "properties". It contains only a filepath entry.
            try
            {
                TextFileLogger tfl = new TextFileLogger($CWD + pathChar + "NBS_offline", "properties");
                tfl.setFileNameMangling(false);
                tfl.open(true, false);
                tfl.receive("filepath = " + $CWD + pathChar + "NBS_offline");
                tfl.close();
            }
            catch (IOException ioexx)
            {
                ioexx.printStackTrace();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (filePath == null)
            filePath = $CWD;
        logger.debug("Setting sql file path to " + filePath);

        // create the sql output file and write the start timestamp into it
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            String timestamp = df.format(System.currentTimeMillis());
            // The base name is SampleData_ followed by the start timestamp, with extension "sql".
            // Sessions started in different minutes therefore get different names.
            String fileName = filePath + pathChar + "SampleData_" + timestamp;

            sql_log = new TextFileLogger(fileName, "sql");
            sql_log.setFileNameMangling(false);
            sql_log.open(true, false);
            sql_log.receiveLine("// data entry begins " + timestamp);
        }
        catch (IOException ioexx)
        {
            ioexx.printStackTrace();
            sql_log = null;
            // Without an SQL file there is nowhere to save entries, so Save is disabled and the
            // user is told.
            saveButton.setEnabled(false);
            Common.showMessage(this, "SQL File Error", "SQL output file could not be created, data cannot be saved");
        }

        // set up panel parameters for offline data entry
        patientDataPanel1.setDataEntryMode(true);
        patientDataPanel1.setPatientIDEnabled(false);
        patientDataPanel1.setHospitalVerification(false);
        sampleDataPanel1.setHospitalVerification(false);
        sampleDataPanel1.setDoctorVerification(false);

        if (milkCodes != null)
            sampleDataPanel1.setMilkCodes(milkCodes);

        if (conditionCodes != null)
            sampleDataPanel1.setConditionCodes(conditionCodes);

        this.setVisible(true);
    }


    // Variables declaration - do not modify
    private PatientDataPanel2015 patientDataPanel1;
    private SampleDataPanel2015 sampleDataPanel1;
    private JPanel jPanel1;
    private JButton saveButton;
    private JButton quitButton;
    // End of variables declaration//GEN-END:variables
}
