/*
 * A window that looks up a patient by ID, shows the patient's name, sex and date of birth, loads
 * either all or only reportable results for that patient into a table on a background thread, and
 * exports the loaded results to a CSV file. Select calls getData, which replaces the shared
 * currentPatient field. Run reads that field and starts a worker that runs fetchTestResults, which
 * builds a new CrossTabbedResultCollection in the ResultsData field and hands it to the table on
 * the event thread. Export reads the same ResultsData field, so it only writes a file once a run
 * has started. main loads configuration, asks for database credentials when the configured user is
 * NOBODY, and then shows the window.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.CrossTabbedResultCollection;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.dbConnection;
import org.bratezo.util.FileUtilities;
import org.bratezo.util.FileViewerDialog;

/** A report which lists the test results for a patient in a cross-tabbed table. */

public class CrossTabDataDisplay extends MemoryWindow {

    /**
     * Shared by all instances; in this class it only logs the warning when Export is pressed
     * before any results exist.
     */
    private static Logger logger = Logger.getLogger(CrossTabDataDisplay.class.getName());

    /**
     * The patient that Run queries. It starts as the empty Patient made in the constructor, is
     * replaced on every Select through getData (null when the ID is not found), and can be set
     * from outside through setSelectedPatient.
     */
    private Patient          currentPatient;
    /**
     * Prefix for the window title that getData sets; for a patient with ID 123 and family name
     * Smith the title becomes "Test Results for Patient 123 Smith".
     */
    private String frameTitle = "Test Results for Patient";
    /**
     * The most recently started result set. fetchTestResults creates it on the worker thread, the
     * table uses it as its model, and Export writes it to CSV; it stays null until the first Run,
     * which is what Export checks for.
     */
    CrossTabbedResultCollection ResultsData = null;

    private JRadioButton     allResultsSelection;
    private ButtonGroup      buttonGroup1;
    private JPanel           dataPanel;
    private JTable           dataTable;
    private DateOfBirthField dateOfBirthField;
    private JButton          exitButton;
    private JButton          exportDataButton;
    private GivenNamesField  givenNamesField;
    private JPanel           jPanel1;
    private JPanel           jPanel2;
    private JPanel           jPanel8;
    private JScrollPane      jScrollPane1;
    private PatientIDField patientIDField;

    private JPanel           radioButtonPanel;
    private JRadioButton     reportableResultsSelection;
    private JButton          runButton;
    private JButton          searchButton;
    private SexField         sexField;
    private SurnameField     surnameField;
    private JPanel           topPanel;


    /**
     * The empty Patient keeps currentPatient non-null before the first Select, so Run passes its
     * null check; the window is built here but only shown when initialise is called.
     */
    public CrossTabDataDisplay() {
        currentPatient = new Patient();
        initComponents();
    }

    /**
     * Creates every widget, wires the buttons and window closing to the handler methods below, and
     * nests GroupLayouts: the top panel holds the patient lookup, the read-only demographics, the
     * scope radio buttons and Run and Export, and the data panel below it holds the scrolling
     * table and Exit. The final pack sizes the window from these preferred sizes.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        topPanel = new JPanel();
        jPanel1 = new JPanel();
        jPanel8 = new JPanel();
        patientIDField = new PatientIDField();
        searchButton = new JButton();
        surnameField = new SurnameField();
        givenNamesField = new GivenNamesField();
        sexField = new SexField();
        dateOfBirthField = new DateOfBirthField();
        exportDataButton = new JButton();
        radioButtonPanel = new JPanel();
        allResultsSelection = new JRadioButton();
        reportableResultsSelection = new JRadioButton();
        runButton = new JButton();
        dataPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        dataTable = new JTable();
        jPanel2 = new JPanel();
        exitButton = new JButton();

        // Closing from the title bar goes through formWindowClosing, so it ends in the same
        // cleanup call as the Exit button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        topPanel.setBorder(BorderFactory.createEtchedBorder());

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setMaximumSize(new Dimension(830, 120));
        jPanel1.setPreferredSize(new Dimension(810, 110));

        jPanel8.setBorder(BorderFactory.createTitledBorder(""));

        patientIDField.setOrientation(SwingConstants.HORIZONTAL);

        searchButton.setMnemonic('s');
        searchButton.setText("Select");
        searchButton.setToolTipText("Search for a patient by ID or MRN");
        // Select reads the typed ID through searchButton_select, which passes it to getData for
        // the lookup.
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchButton_select(evt);
            }
        });

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientIDField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchButton))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(searchButton)
                    .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            )
        );

        // The four demographic fields are disabled so they only display what getData writes into
        // them after a successful lookup; the user cannot edit them.
        surnameField.setEnabled(false);
        surnameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
        surnameField.setOrientation(SwingConstants.HORIZONTAL);

        givenNamesField.setEnabled(false);
        givenNamesField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
        givenNamesField.setOrientation(SwingConstants.HORIZONTAL);

        sexField.setEnabled(false);
        sexField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
        sexField.setMinimumSize(new Dimension(31, 34));
        sexField.setOrientation(SwingConstants.HORIZONTAL);

        dateOfBirthField.setEnabled(false);
        dateOfBirthField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
        dateOfBirthField.setOrientation(SwingConstants.HORIZONTAL);

        exportDataButton.setMnemonic('x');
        exportDataButton.setText("Export");
        // Export works on whatever ResultsData holds at the moment of the click, not on a fresh
        // query.
        exportDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportDataButtonActionPerformed(evt);
            }
        });

        radioButtonPanel.setBorder(BorderFactory.createEtchedBorder());

        // Both radio buttons share one group, so choosing one clears the other; fetchTestResults
        // checks allResultsSelection when the worker runs, and anything other than All Tests loads
        // reportable results only.
        buttonGroup1.add(allResultsSelection);
        allResultsSelection.setText("All Tests");

        buttonGroup1.add(reportableResultsSelection);
        // Reportable Tests is the scope used when the user never touches the radio buttons.
        reportableResultsSelection.setSelected(true);
        reportableResultsSelection.setText("Reportable Tests");

        GroupLayout radioButtonPanelLayout = new GroupLayout(radioButtonPanel);
        radioButtonPanel.setLayout(radioButtonPanelLayout);
        radioButtonPanelLayout.setHorizontalGroup(
            radioButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radioButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(radioButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(radioButtonPanelLayout.createSequentialGroup()
                        .addComponent(allResultsSelection)
                        .addGap(54, 54, 54)
                        )
                    .addComponent(reportableResultsSelection))
                .addContainerGap()
            )
        );
        radioButtonPanelLayout.setVerticalGroup(
            radioButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(radioButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reportableResultsSelection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allResultsSelection)
                .addContainerGap()
            )
        );

        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(givenNamesField, GroupLayout.PREFERRED_SIZE, 259, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sexField, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE))
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(29, 29, 29)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(runButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(exportDataButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()
            )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(radioButtonPanel, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
                    )
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(runButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(exportDataButton))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(sexField, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(surnameField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(givenNamesField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    ))
                .addContainerGap()
            )
        );

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
        );

        dataPanel.setBorder(BorderFactory.createEtchedBorder());

        // Until the first run replaces it, the table shows four empty rows under four generic
        // headings; fetchTestResults swaps in the loaded result collection as the model.
        dataTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(dataTable);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        exitButton.setMnemonic('e');
        exitButton.setText("Exit");
        exitButton.setPreferredSize(new java.awt.Dimension(60, 29));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        // jPanel2 keeps JPanel's default FlowLayout, so Exit is centred in the strip at its
        // preferred size of 60 by 29.
        jPanel2.add(exitButton);

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, dataPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The content pane stacks the top panel above the data panel; the top panel is held at its
        // preferred height, so any extra window height goes to the data panel and its table.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the window from the preferred sizes set above rather than from a fixed frame
        // size.
        pack();
    }

    /**
     * A null text skips the lookup entirely; an empty or blank ID still reaches getData, which
     * reports it to the user.
     */
    private void searchButton_select(ActionEvent evt) {
        if (patientIDField.getText() != null) {
            getData(patientIDField.getText());
        }
    }

    /**
     * The title-bar close and the Exit button both end in the same cleanup call.
     */
    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    private void exitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    /**
     * With no result set yet, this shows a message, logs a warning and returns. Otherwise it asks
     * for a target file, writes ResultsData there as CSV, and opens a FileViewerDialog on the
     * written file; cancelling the save dialog writes nothing and opens no viewer.
     */
    private void exportDataButtonActionPerformed(ActionEvent evt) {
        if (ResultsData == null) {
            Common.showMessage(this, "Not Enabled", "There are no data available to export.");
            logger.warn("Cannot create data as string from null table model.");
            return;
        }

        // A new chooser each time means it opens in the default directory rather than where the
        // last export went.
        JFileChooser chooser = new JFileChooser();
        int option = chooser.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            FileUtilities.exportTableDataToCSVFile(ResultsData, chooser.getSelectedFile(), true);
            FileViewerDialog fvd = new FileViewerDialog(this, true);
            fvd.initialise();
            // The path of the same chosen file is given to the viewer, so it shows exactly what
            // exportTableDataToCSVFile has just written.
            String fileName = chooser.getSelectedFile().getPath();
            if (fileName != null) {
                fvd.setFileName(fileName);
                fvd.setVisible(true);
            }
        }
    }

    /**
     * The button shows "Running..." in white on red while a separate thread queries the database,
     * so the event thread stays free to repaint the window during the load.
     */
    private void runButtonActionPerformed(ActionEvent evt) {
        // After a failed lookup there is no current patient, so there is nothing to run for.
        if (currentPatient == null) {
            Common.showMessage(this, "No Patient Selected", "You must select a patient before a run is possible.");
            return;
        }
        // The background is saved before it turns red so the worker can put it back; the
        // foreground, by contrast, is reset to black rather than to a saved value.
        final Color bg = runButton.getBackground();
        runButton.setText("Running...");
        runButton.setBackground(Color.RED);
        runButton.setForeground(Color.WHITE);
        // The query runs here instead of on the event thread, which would freeze the window until
        // the database answered.
        Thread worker = new Thread() {
            public void run() {
                fetchTestResults();
                // The button is restored through invokeLater because Swing components are changed
                // on the event thread; this is queued after the table model change that
                // fetchTestResults queued, so the label flips back once the new model is set.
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

    /** Set a new patient.
     * @param pat A  new patient.
     */
    public void setSelectedPatient(Patient pat) {
        // Only the ID field changes here; the name, sex, date of birth and title keep what the
        // last getData wrote until Select is pressed. A null patient is accepted and makes Run
        // refuse to start.
        currentPatient = pat;
        if (currentPatient != null) {
            patientIDField.setText(currentPatient.getPatientID());
        }
    }

    /** Look up a patient by ID and show the patient's details.
     * @param ID A new patient ID.
     * @return True if the patient was found.
     */
    public boolean getData(String ID) {
        // A blank ID such as three spaces trims to length zero and is rejected before any query. A
        // null ID cannot be handled here, since trim would throw, which is why searchButton_select
        // checks for null first.
        if (ID.trim().length() == 0) {
            Common.showMessage(this, "No Patient ID Entered", "You must enter a patient ID before a selection is possible.");
            return false;
        }
        // currentPatient is replaced before the result is checked, so a failed lookup leaves it
        // null and Run refuses until a patient is found; the demographic fields and title still
        // show the previous patient in that case.
        currentPatient = Patient.selectByID(ID);
        if (currentPatient != null) {
            setTitle(frameTitle + " " + currentPatient.getPatientID() + " " + currentPatient.getFamilyName());
            surnameField.setText(currentPatient.getFamilyName());
            givenNamesField.setText(currentPatient.getGivenNames());
            sexField.setSex(currentPatient.getSex());
            dateOfBirthField.setTimestamp(currentPatient.getDateOfBirth());
            return true;
        } else {
            Common.showMessage("No Patient Data", "There is no patient in the database with that ID code.");
            return false;
        }
    }

    /**
     * Runs on the Run worker thread. It reads currentPatient and the radio buttons as they are at
     * that moment, loads the results there, and leaves only the model swap for the event thread.
     */
    private void fetchTestResults() {
        // A new collection is made on every run and assigned at once, so from here on Export no
        // longer sees null, and each Run discards the previous result set.
        ResultsData = new CrossTabbedResultCollection();
        // The query uses whichever patient is current when the run starts. Before any Select, that
        // is the empty Patient created in the constructor. After a failed lookup, getData sets it
        // to null, and the Run button refuses to start.
        ResultsData.setQueryPatientIdEqualsValue(currentPatient.getPatientID());
        // The radio state is read when the worker reaches this line, not when Run was clicked.
        if (allResultsSelection.isSelected()) {
            ResultsData.loadAllResultsForPatient();
        } else {
            ResultsData.loadReportableResultsForPatient();
        }
        // Links the collection back to this window before the table starts using it as its model.
        ResultsData.setParentFrame(this);
        // The results load on the worker; the table is changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // ResultsData is used directly as the table model, so the table shows the same
                // object that Export writes to CSV.
                dataTable.setModel(ResultsData);
                // With auto-resize off, each column keeps its own width, and the scroll pane
                // scrolls sideways when the columns are wider than the window.
                dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }
        });
    }

    /**
    * Main entry point.
    * @param args the command line arguments.
    */
    public static void main(String args[]) {
        // With no arguments, logging and database settings both come from files in the user's home
        // directory; with arguments, the first one names the database configuration file and
        // logging is not configured here.
        if (args.length == 0) {
            // Get configuration from user's home directory
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/log4j.properties");
            Common.build(home + "/testdbms.conf");
        }
        // The window is built before any configuration given in args is loaded, but it is only
        // shown at the end, after the connection checks.
        CrossTabDataDisplay pdf = new CrossTabDataDisplay();
        if (args.length > 0) {
            // Any existing connection is closed before rebuilding the settings from the file named
            // by the first argument.
            Common.closeConnection();
            Common.build(args[0]);
        }

        // The check ignores case, so "nobody" also triggers the credential prompt; the
        // dbConnection dialog is parented on this window's root pane, which is not yet visible.
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            dbConnection userData = new dbConnection(pdf.getRootPane(), false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            // If the entered credentials still give no connection, the program shows a message and
            // exits with status -1 instead of opening a window that cannot query anything.
            if (Common.getConnection() == null) {
                Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
                System.exit(-1);
            }
            userData = null;
        }
        // Showing the window comes last, so the user only sees it once a database connection is in
        // place.
        pdf.initialise();
    }

    /** Setup the window and display it. */
    @Override
    public void initialise() {
        // The inherited initialise runs before the window is made visible, so anything it prepares
        // is ready before the window appears.
        super.initialise();
        setVisible(true);
    }

}
