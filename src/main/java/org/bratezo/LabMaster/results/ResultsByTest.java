/*
 * Provides a window where the user picks a test code, a sub-type and a date window, then loads the
 * matching results into an editable table. jbInit builds the header fields, a placeholder table of
 * blank rows, and the Run and Exit buttons. Run validates the fields, commits any edit in
 * progress, builds a TestResultCollection query and loads it on a background thread. The event
 * thread then swaps the placeholder for the ResultDataTable. ResultsData is shared by the fetch,
 * the save-on-close path and the right-click handler, which shows the clicked row's clinical
 * comment header.
 */
package org.bratezo.LabMaster.results;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinicalCodeEditor;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeField;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeaderDialog;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.TestResultCollection;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileLogger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

public class ResultsByTest extends MemoryWindow implements PropertyChangeListener {
    private static Logger logger = Logger.getLogger(ResultsByTest.class.getName());

    /**
     * Created once and reused: each fetch only replaces its model, so the DATA_COMPLETE listener
     * registered in jbInit stays attached across runs.
     */
    private ResultDataTable resultsTable = new ResultDataTable();
    /**
     * Null until the first Run, and saveUncommittedEdits and runRightClick both do nothing while
     * it is null. Each fetch replaces it with a new collection.
     */
    private TestResultCollection ResultsData;

    /**
     * Indexed by column position when the results table is sized, so it needs at least as many
     * entries as the model has columns.
     */
    private int[] columnWidths = TestResultCollection.getColumnWidths();
    private String[] columnLabels = TestResultCollection.getColumnLabels();
    /**
     * Eight rows of empty cells fill the placeholder table shown before any fetch. The placeholder
     * takes its column count from columnLabels, so each row needs at least that many cells.
     */
    Object[][] blankRows = {
        {"", "", "", "", ""},
        {"", "", "", "", ""},
        {"", "", "", "", ""},
        {"", "", "", "", ""},
        {"", "", "", "", ""},
        {"", "", "", "", ""},
        {"", "", "", "", ""},
        {"", "", "", "", ""}
    };

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel headerPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel dataPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JScrollPane dataScrollPane = new JScrollPane();
    /**
     * Placeholder shown in the scroll pane until the first successful fetch puts resultsTable in
     * its place.
     */
    JTable tempTable = new JTable(blankRows, columnLabels);
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel testIDPanel = new JPanel();
    JPanel descriptionPanel = new JPanel();

    TestIDField testID = new TestIDField();
    TestSubTypeField subType = new TestSubTypeField();
    labelledDateField fromDateField = new labelledDateField();
    labelledDateField endDateField = new labelledDateField();
    basicField testDescription = new basicField();
    JButton closeButton = new JButton();

    TitledBorder titledBorder1;
    TitledBorder titledBorder2;

    private FileLogger sql_log = new FileLogger("result2", "sql", 0, 24*60*60L);
    private boolean DEBUG = true;
    private JButton goButton = new JButton();

    /**
     * Main constructor
     */
    public ResultsByTest() {

        // A failure while building the GUI is only printed, so the constructor still returns a
        // window, possibly partly built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main
     * @param args String[]
     */
    public static void main(String[] args) {

        /**
         * If command line arguments aren't passed, assume we're running in a
         * development environment.
         */
        if (args.length==0)  {
            // With no arguments, log4j and Common are configured from fixed paths. With any
            // argument both steps are skipped, and the arguments themselves are never read.
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }

        // initialise must follow construction: it runs the superclass setup and only then shows
        // the window.
        ResultsByTest rt = new ResultsByTest();
        rt.initialise();
    }

    /**
     * GUI initalisation
     * @throws Exception
     */
    private void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("Test Data");
        titledBorder2 = new TitledBorder("Test Results");
        this.getContentPane().setLayout(borderLayout1);
        dataPanel.setLayout(borderLayout2);
        headerPanel.setLayout(borderLayout3);
        // testID is given the sub-type and description fields it works with before its verifier
        // and focus listener are set up.
        testID.setSubTypeField(subType);
        testID.setDisplayField(testDescription);
        testID.setVerifier();
        testID.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(FocusEvent e) {
                testID_focusLost(e);
            }
        });
        subType.setVerifier();
        subType.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(FocusEvent e) {
                subType_focusLost(e);
            }

            public void focusGained(FocusEvent e) {
                subType_focusGained(e);
            }
        });
        fromDateField.setLabel("From Date");
        fromDateField.setColumns(8);
        fromDateField.setDate(new Date(System.currentTimeMillis()));
        // The listener fires on focus gained, so tabbing into either date field selects its whole
        // text and typing replaces it.
        fromDateField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(FocusEvent e) {
                fromDateField_focusLost(e);
            }
        });
        endDateField.setLabel("To Date");
        endDateField.setColumns(8);
        endDateField.setDate(new Date(System.currentTimeMillis()));
        endDateField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(FocusEvent e) {
                toDateField_focusLost(e);
            }
        });
        closeButton.setToolTipText("");
        closeButton.setMnemonic('e');
        closeButton.setText("Exit");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButton_actionPerformed(e);
            }
        });
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        // The windowClosing listener runs cleanup first, so edits are committed before Swing
        // disposes the frame.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setTitle("Results Entry By Test Code");
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        headerPanel.setBorder(titledBorder1);
        dataPanel.setBorder(titledBorder2);
        // Display-only: the description is filled from the test lookup in testID_focusLost.
        testDescription.setEnabled(false);
        testDescription.setEditable(false);
        testDescription.setColumns(40);
        goButton.setText("Run");
        goButton.setMnemonic('r');
        goButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goButton_actionPerformed(e);
            }
        });
        this.getContentPane().add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(testIDPanel, java.awt.BorderLayout.CENTER);
        testIDPanel.add(testID, null);
        testIDPanel.add(subType, null);
        testIDPanel.add(fromDateField, null);
        testIDPanel.add(endDateField, null);
        testIDPanel.add(goButton, null);
        headerPanel.add(descriptionPanel, java.awt.BorderLayout.SOUTH);
        descriptionPanel.add(testDescription, null);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(closeButton, null);
        this.getContentPane().add(dataPanel, BorderLayout.CENTER);
        dataPanel.add(dataScrollPane, java.awt.BorderLayout.CENTER);
        dataScrollPane.getViewport().add(tempTable, null);
        // Widths are applied with auto-resize off so the minimum and preferred widths take effect
        // as given. Auto-resize is then restored so the columns share any extra space. colWidths
        // is indexed by column position, so fewer widths than columns would throw.
        tempTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel tm = tempTable.getColumnModel();
        int[] colWidths = TestResultCollection.getColumnWidths();
        for (int i=0; i<tm.getColumnCount(); i++)  {
            tm.getColumn(i).setMinWidth(colWidths[i]);
            tm.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        tempTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        dataScrollPane.validate();
        this.setSize(600,400);

        // Only DATA_COMPLETE events from the results table reach propertyChange, which just logs
        // them.
        resultsTable.addPropertyChangeListener("DATA_COMPLETE", this);
    }

    /**
     * Set visible
     */
    public void initialise()  {
        super.initialise();
        this.setVisible(true);
    }

    /**
     * Selects the whole from date so typing overwrites it.
     */
    void fromDateField_focusLost(FocusEvent e) {
        fromDateField.selectAll();
    }

    void toDateField_focusLost(FocusEvent e) {
        endDateField.selectAll();
    }

    /**
     * On leaving the test code, the description is refreshed and the sub-type field is given the
     * trimmed code. When the code was resolved by a database lookup, the sub-type is filled from
     * it and focus jumps straight to the from date.
     */
    void testID_focusLost(FocusEvent e) {
        testDescription.setText(testID.getName());
        subType.setTestID(testID.getText().trim());
        if (testID.isDBMSLookup())  {
            subType.setText(testID.getSubType().trim());
            testDescription.setText(testID.getName());
            fromDateField.requestFocus();
        }
    }

    /**
     * If the sub-type was already filled by the lookup, focus passes on to the from date.
     * Otherwise the user stays here to type one.
     */
    void subType_focusGained(FocusEvent e) {
        if (testID.isDBMSLookup())  {
            fromDateField.requestFocus();
        }
    }

    void subType_focusLost(FocusEvent e) {

    }

    void this_windowClosing(WindowEvent e) {
        cleanup();
    }

    void closeButton_actionPerformed(ActionEvent e) {
        cleanup();
    }

    /**
     * Save edits and close
     */
    protected void cleanup()  {
        saveUncommittedEdits();
        super.cleanup();
    }

    void goButton_actionPerformed(ActionEvent e) {
        // Nothing is fetched unless every check in validateFields passes.
        if (this.validateFields()) fetchTestResults();
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own message. The from
     * date is required and the to date is optional. Equal dates pass because after() is strict. A
     * span is rejected only when daysBetween exceeds 3: a result of 3 passes and 4 fails.
     */
    private boolean validateFields() {
        if (!testID.verifySelf())  {
            Common.showMessage(this, testID.getDialogTitle(), testID.getDialogMessage());
            return false;
        }
        if (!subType.verifySelf())  {
            Common.showMessage(this, subType.getDialogTitle(), subType.getDialogMessage());
            return false;
        }
        if (this.fromDateField.getDate() == null)  {
            Common.showMessage(this, "No Date Entered", "You must enter a start date or EVERY row for this test/sub-type will be selected.");
            return false;
        }
        if (this.endDateField.getDate()!= null)  {
            if (this.fromDateField.getDate().after(this.endDateField.getDate()))  {
                Common.showMessage(this, "Incorrect Date Order", "Your 'FROM' date must be earlier than your 'TO' date.");
                return false;
            }
            if (DateUtilities.daysBetween(fromDateField.getDate(), endDateField.getDate()) > 3)  {
                Common.showMessage(this, "Invalid Date Range", "You are not permitted to select a period of more than 3 days");
                return false;
            }
        }
        return true;
    }

    /**
     * Attempt to save edits
     */
    private void saveUncommittedEdits()  {
        // Before the first fetch there is nothing to commit. A failed finishEditing only shows a
        // message, so callers still go on to close or refetch.
        if (ResultsData != null && resultsTable != null)  {
            boolean finishedEditingOK = resultsTable.finishEditing();
            if (!finishedEditingOK) Common.showMessage(this,
                "Save Failure",
                "Save of data on focused row failed.");
        }
    }

    /**
     * Fetch test results using current selection criteria
     */
    private void fetchTestResults() {
        saveUncommittedEdits();

        // A new collection for every run, so earlier results and their query settings are dropped.
        ResultsData = new TestResultCollection();

        ResultsData.setQueryTestCodeEqualsValue(testID.getText());
        ResultsData.setQueryTestSubTypeEqualsValue(subType.getText());
        // With both dates a range query is used. With only the from date, a single work date is
        // matched.
        if (fromDateField.getDate() != null && endDateField.getDate() != null)  {
            ResultsData.setQueryDateRange(fromDateField.getDate(), endDateField.getDate());
        } else if (fromDateField.getDate() != null) {
            ResultsData.setQueryWorkDateEqualsValue(fromDateField.getDate());
        }

        // The original background is kept final so the event-thread callback can restore it.
        final Color bg = goButton.getBackground();
        goButton.setText("Running...");
        goButton.setBackground(Color.RED);
        goButton.setForeground(Color.WHITE);

        // Loading runs on a separate thread so the query does not block the event thread. The
        // message boxes, table swap, validation and button reset are passed back through
        // invokeLater and run on the event thread.
        new Thread()  {
            public void run()  {
                // The query runs off the event thread. Everything that touches Swing after it is
                // deferred through invokeLater.
                ResultsData.loadFromPersistentStore();

                SwingUtilities.invokeLater(new Runnable()  {
                    public void run()  {
                // The row count is reported before the table is rebuilt, including the zero-row
                // case, which still installs the empty collection.
                if (ResultsData.getRowCount() == 0)  {
                    Common.showMessage(ResultsByTest.this, "No Data", "A search using your parameters returned no rows.");
                } else {
                    Common.showMessage(ResultsByTest.this, "Data Selection", "A search using your parameters returned " + String.valueOf(ResultsData.getRowCount()) + " rows.");
                }

                // The collection gets this window as its parent frame before being used as the
                // table model.
                ResultsData.setParentFrame(ResultsByTest.this);

                // The model is set before initialise and setEditingColumns run on the table. The
                // results table is then added to the viewport in place of the placeholder.
                resultsTable.setModel(ResultsData);
                resultsTable.initialise();
                resultsTable.setEditingColumns(TestResultCollection.getEditingColumns());
                dataScrollPane.remove(tempTable);
                dataScrollPane.getViewport().add(resultsTable, null);
                // The same sizing pattern as in jbInit, using the widths captured at construction.
                resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                TableColumnModel tm = resultsTable.getColumnModel();
                for (int i=0; i<tm.getColumnCount(); i++)  {
                    tm.getColumn(i).setMinWidth(columnWidths[i]);
                    tm.getColumn(i).setPreferredWidth(columnWidths[i]);
                }
                dataScrollPane.validate();
                resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                dataScrollPane.validate();

                // The clinical code editor is bound to the loaded collection and attached to the
                // column at view index 3, so the model needs at least four columns.
                StringEditor us = new StringEditor(new ClinicalCodeEditor(), ResultsData);
                tm.getColumn(3).setCellEditor(us);

                // Restores the Run button. The foreground is reset to black rather than to its
                // earlier value.
                goButton.setBackground(bg);
                goButton.setForeground(Color.BLACK);
                goButton.setText("Run");
                repaint();
                    }
                });
            }
        }.start();
    }

    /**
     * Property change listener
     * @param e PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent e)  {
        // Only logs the property name; no other action is taken on the event.
        logger.trace(" - got property change " + e.getPropertyName());
    }

    public void testDateField_focusGained(FocusEvent focusEvent) {
        // Selects the whole from date so typing overwrites it.
        fromDateField.selectAll();
    }

    /**
     * ResultDataTable
     * Overridden for right-click event
     */
    class ResultDataTable extends EditableJTable  {
        public ResultDataTable()  {

        }

        /**
         * Looks up the clicked row's Result, fetches the comment header for its clinical comment
         * code, and shows it in a non-editable dialog. A missing row or header is logged and
         * nothing is shown. selectedRow is passed straight to getRow as the collection's row
         * index.
         */
        public void runRightClick(int selectedRow, int columnAtPoint)  {
            logger.trace("Right click from subclass - row " + selectedRow + " column " + columnAtPoint);
            if (ResultsData != null)  {
                Result sam = ResultsData.getRow(selectedRow);
                if (sam == null)  {
                    logger.error("No SampleResult record returned for row " + selectedRow);
                    return;
                }
                ClinicalCommentHeader cch = ClinicalCommentHeader.selectByCommentCode(sam.getClinicalCommentCode());

                if (cch != null)  {
                    ClinicalCommentHeaderDialog ccd = new ClinicalCommentHeaderDialog(ResultsByTest.this, "Comment Code Details", true);
                    ccd.setClinicalCommentHeader(cch);
                    ccd.setDataEditable(false);
                    // getX and getY are relative to the table's parent, not the screen. Negative
                    // values are clamped to 0 first, so an X of -10 places the dialog at 50.
                    int X = this.getX();
                    int Y = this.getY();
                    if (X < 0) X = 0;
                    if (Y < 0) Y = 0;
                    ccd.setLocation(X+50, Y+50);
                    ccd.setVisible(true);
                } else {
                    logger.error("No clinical comment code header for code " + sam.getClinicalCommentCode());
                }
            }
        }
    }
}
