/*
 * Loads patients, samples and test requests from a text file of SQL lines into the database,
 * reporting each outcome in the form's message area. initialise reads a properties file to choose
 * the starting directory for the file selectors, sets up the mandatory test group field and shows
 * the form. Save first runs checkFields, which validates the selections and stores them in
 * inputFile and errorFile. It then reads the input file line by line. Each "insert into sample"
 * line is paired with the most recent "insert into source" line and handed to
 * createPatientAndSample. That method inserts the patient, then the sample, then the chosen test
 * group's tests, and it stops at the first failure.
 */
package org.bratezo.LabMaster.forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.core.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.basicField;

public class OfflineSampleDataLoadForm extends MemoryWindow
{
    private static Logger logger = Logger.getLogger(OfflineSampleDataLoadForm.class.getName());
    /**
     * Set by checkFields from the two selector fields; the save handler reads inputFile only after
     * checkFields has returned true.
     */
    private File inputFile = null;
    private File errorFile = null;

    /**
     * While null, initialise reads NBS_offline.properties from the user's home directory;
     * otherwise it reads the file named here.
     */
    private static String propertyFileName = null;


    /** Creates new form OfflineSampleDataLoadForm
     */
    public OfflineSampleDataLoadForm()
    {
        super();
        initComponents();
    }


    /**
     * Builds the window: the file selectors at the top, then the test group code with its
     * description, then the scrolling message area, then the Save and Quit buttons. It also wires
     * closing the window and pressing Quit to the same cleanup call.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        saveButton = new JButton();
        quitButton = new JButton();
        jPanel2 = new JPanel();
        inputFileName = new FileSelectorField();
        errorFileName = new FileSelectorField();
        jPanel3 = new JPanel();
        testGroupField = new TestGroupField();
        testGroupDescription = new basicField();
        jScrollPane1 = new JScrollPane();
        messageArea = new JTextArea();

        setTitle("Offline Sample Data Entry Form");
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

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        inputFileName.setLabel("Instrument File Name");
        errorFileName.setLabel("Error File Name");
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(errorFileName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, inputFileName, GroupLayout.DEFAULT_SIZE, 674, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(inputFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(errorFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        // The description field displays the text that goes with the chosen test group code, and
        // it is disabled so the user can't type into it.
        testGroupField.setDisplayField(testGroupDescription);
        testGroupDescription.setEnabled(false);
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(testGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(testGroupDescription, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(testGroupDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(testGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(7, Short.MAX_VALUE))
        );

        messageArea.setColumns(20);
        // The message area is read-only; the insert methods append one line to it for each success
        // or failure.
        messageArea.setEditable(false);
        messageArea.setRows(5);
        jScrollPane1.setViewportView(messageArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(6, 6, 6)
                        .add(jScrollPane1))
                    .add(GroupLayout.TRAILING, jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(20, 20, 20))
        );
        // From top to bottom: file panel, test group panel, message area (it takes the extra
        // height, starting at 205), then the button panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents


    /** Loads the settings, sets up the fields and shows the form
     */
    @Override
    public void initialise()
    {
        // filePath stays null if the properties file is missing, unreadable or lacks a "filepath"
        // entry; the home directory is used in that case.
        String filePath = null;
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
        }
        catch (FileNotFoundException fnf)
        {
            // When no properties file exists, a TextFileLogger writes one under the base name
            // NBS_offline with extension "properties" in the home directory, containing a filepath
            // entry that points to an NBS_offline directory there. For this run filePath is still
            // null, so the selectors start in the home directory.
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

        // Both selectors start in the configured directory; input files are filtered to "sql" and
        // error files to "txt".
        inputFileName.setDefaultDirectory(filePath);
        errorFileName.setDefaultDirectory(filePath);
        inputFileName.setFileFilter("sql");
        errorFileName.setFileFilter("txt");

        // A code is required and must exist; the verifier set up here is what verifySelf checks in
        // checkFields.
        testGroupField.setMandatoryDataEntry(true); // test group is mandatory
        testGroupField.setCodeMustExist(true);
        testGroupField.setVerifier();

        setVisible(true);
    }

    /**
     * Validates the form before a load and returns false after showing a dialog for the first
     * problem found. As a side effect it sets inputFile and errorFile, and it may replace the
     * error file name shown in the form.
     */
    private boolean checkFields()
    {
        String inputFilePath = "";

        inputFile = inputFileName.getSelectedFile();
        errorFile = errorFileName.getSelectedFile();

        if (inputFile == null)
        {
            Common.showMessage(this, "No Input File", "You must enter the name of an input data file.");
            return false;
        }

        // A directory selected as input is rejected with the same message as an empty selection.
        if (inputFile.isDirectory())
        {
            Common.showMessage(this, "No Input File", "You must enter the name of an input data file.");
            return false;
        }

        if (!inputFile.exists())
        {
            Common.showMessage(this, "No Input File", "The input file doesn't exist - enter or select an existing file.");
            return false;
        }

        // Kept so the error file's directory can be compared with the input file's directory.
        inputFilePath = inputFile.getParent();

        // make sure that the error file is in the same directory as the input file
        if (errorFile == null || errorFile.getName().equalsIgnoreCase(""))
        {
            // if no error file name is provided, set one up
            errorFile = new File(inputFile.getPath() + "_" + "errors.txt");
            errorFileName.setFileName(errorFile.getAbsolutePath());
        }
        else
        {
            if (errorFile.isDirectory())
            {
                errorFile = new File(inputFile.getPath() + "_" + "errors.txt");
                errorFileName.setFileName(errorFile.getAbsolutePath());
            }
            else
            {
                // Directory paths are compared ignoring case.
                if (!errorFile.getParent().equalsIgnoreCase(inputFilePath))
                {
                    errorFile = new File(inputFile.getPath() + "_" + "errors.txt");
                    errorFileName.setFileName(errorFile.getAbsolutePath());
                }
            }
        }

        // The test group is checked only after both files pass, so file problems are reported
        // first.
        boolean OK = testGroupField.verifySelf();
        if (!OK)
        {
            Common.showMessage(this, testGroupField.getDialogTitle(), testGroupField.getDialogMessage());
            return false;
        }

        return true;
    }


    /**
     * Each sample line triggers one patient, sample and test insert. If two patient lines come in
     * a row, only the later one is used. A patient line with no sample line after it before the
     * end of the file is never inserted.
     */
    private void saveButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
    {
        if (!checkFields()) return;

        int rowsFromFile = 0;

        // open the input file and read the data from it
        try
        {
            String patientInsertSQL = null;
            String sampleInsertSQL = null;
            String dataLine = null;
            boolean OK = false;

            BufferedReader input = new BufferedReader(new FileReader(inputFile));
            try
            {
                dataLine = input.readLine();
                while (dataLine != null)
                {
                    // Every line read is counted, including comment lines.
                    rowsFromFile++;

                    // Lines starting with "//" are skipped, such as the begin and end markers that
                    // the offline entry form writes.
                    if (!dataLine.startsWith("//"))
                    {
                        // Matching is case-sensitive and finds the phrase anywhere in the line.
                        if (dataLine.contains("insert into source"))
                        {
                            patientInsertSQL = dataLine.trim();
                        }
                        else if (dataLine.contains("insert into sample"))
                        {
                            sampleInsertSQL = dataLine.trim();
                            OK = createPatientAndSample(patientInsertSQL, sampleInsertSQL);
                            // Both are reset after each pair, so a patient line can be used once
                            // only. A sample line with no new patient line before it then fails in
                            // createPatientAndSample.
                            patientInsertSQL = null;
                            sampleInsertSQL = null;
                        }
                    }

                    dataLine = input.readLine();
                }
            }
            catch (IOException ioex)
            {
                // A read error ends the loop early; any rows already inserted stay in the
                // database.
                logger.error("File io exception for data file - " + ioex.getMessage());
            }

            // The reader is closed whether reading finished normally or stopped on an error.
            try
            {
                input.close();
            }
            catch (IOException ioex)
            {
                logger.warn("File error for data file - " + ioex.getMessage());
            }
        }
        catch (FileNotFoundException fnf)
        {
            // Raised when the reader is opened, so nothing is inserted.
            logger.error("File error for data file - " + fnf.getMessage());
        }
    }

    private void quitButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
    {
        cleanup();
    }


    /**
     * Returns true only when the patient, the sample and the tests are all inserted. Each step
     * runs only if the one before it succeeded, and each failure is written to the message area
     * with the SQL involved.
     */
    private boolean createPatientAndSample(String patientInsertSQL, String sampleInsertSQL)
    {
        Patient currentPatient  = null;
        Sample  currentSample   = null;

        if (patientInsertSQL == null)
        {
            messageArea.append("Sample creation using SQL " + sampleInsertSQL + " failed - no patient line precedes it.\n");
            return false;
        }

        // A new patient ID is fetched first and passed to both the patient insert and the sample
        // insert, which links the sample to that patient.
        String patientID = Patient.getNextPatientID();

        try
        {
            currentPatient = Patient.insertPatientFromOfflineData(patientID, patientInsertSQL);
            if (currentPatient == null)
            {
                messageArea.append("Patient creation using SQL " + patientInsertSQL + " failed.\n");
                return false;
            }
            else
            {
                messageArea.append("Patient " + patientID + " successfully inserted.\n");
            }
        }
        catch (SQLException sex)
        {
            logger.error(sex);
            messageArea.append("Patient creation using SQL " + patientInsertSQL + " failed - error message is:\n" + sex.getLocalizedMessage() + "\n");
            return false;
        }

        try
        {
            currentSample = Sample.insertSampleFromOfflineData(patientID, sampleInsertSQL);
            if (currentSample != null)
            {
                messageArea.append("Sample for patient " + patientID + " successfully inserted.\n");
                // The result of the test insert becomes the result of the whole pair.
                boolean OK = processTestGroupInsert(currentPatient, currentSample);

                return OK;
            }
            else
            {
                messageArea.append("Sample creation for patient " + patientID + " using SQL " + sampleInsertSQL + " failed.\n");
                return false;
            }
        }
        catch (SQLException sex)
        {
            logger.error(sex);
            messageArea.append("Sample creation for patient " + patientID + " using SQL " + sampleInsertSQL + " failed - error message is:\n" + sex.getLocalizedMessage() + "\n");
            return false;
        }
    }

    /**
     * Both null checks show a dialog. When called from createPatientAndSample, neither argument
     * can be null, because that method returns before this call on a null patient or sample.
     */
    private boolean processTestGroupInsert(Patient currentPatient, Sample currentSample)
    {
        if (currentSample == null)
        {
            Common.showMessage(this, "No Sample", "You need to create a sample before attempting to enter test results.");
            return false;
        }


        if (currentPatient == null)
        {
            Common.showMessage(this, "No Patient", "You need to create a sample before attempting to enter test results.");
            return false;
        }


        TestGroupInserter inserter = new TestGroupInserter();
        inserter.setPatientID(currentPatient.getPatientID());
        inserter.setSampleID(currentSample.getSampleID());
        // The code is read from the form at the time of each insert, so the same test group is
        // requested for every sample in the file.
        inserter.setTestGroupCode(testGroupField.getText());

        // The work date is today's date from Common, not a date taken from the file.
        inserter.setWorkDate(Common.today());
        boolean ok = inserter.insert();

        if (ok)
            messageArea.append("Tests for patient " + currentPatient.getPatientID() + " and sample " + currentSample.getSampleID() + " successfully inserted.\n");
        else
            messageArea.append("Test insertion for patient " + currentPatient.getPatientID() + " and sample " + currentSample.getSampleID() + " failed.\n");

        return ok;
    }


    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {
        cleanup();
    }


    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // load the program logger
        if (args.length == 0)
        {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/log4j.properties");
            Common.build($HOME + "/NBS/testdbms.conf");
        }

        OfflineSampleDataLoadForm form = new OfflineSampleDataLoadForm();
        form.initialise();
    }


    // Variables declaration - do not modify
    private FileSelectorField errorFileName;
    private FileSelectorField inputFileName;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    /**
     * Collects the results of a load run; it is never cleared between runs.
     */
    private JTextArea messageArea;
    private JButton quitButton;
    private JButton saveButton;
    private basicField testGroupDescription;
    private TestGroupField testGroupField;
    // End of variables declaration//GEN-END:variables

}
