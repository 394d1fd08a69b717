/*
 * Lets a user find patient records by any mix of search fields, lists the matches in a table, and
 * opens detail, result, sample, note and report windows for the chosen patient. A search runs
 * checkFields, then buildSelectionFilter, which turns each filled field into an SQL condition
 * (text fields through parse) and hands the combined text to fetchPatientData. That method loads
 * the shared PatientCollection on a worker thread and rebuilds the table on the Swing event
 * thread. Every detail button resolves its patient through getPatientID, which reads the Row
 * counter kept current by the table's selection listener. Each detail action writes a QueryLogger
 * entry before opening its window.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GestAgeField;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.MotherGivenNamesField;
import org.bratezo.LabMaster.dbdata.MotherSurnameField;
import org.bratezo.LabMaster.dbdata.MultCodeField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.ResampleCodeCombo;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientClinicalNotesTable;
import org.bratezo.LabMaster.dbms.PatientCollection;
import org.bratezo.LabMaster.dbms.QueryLogger;
import org.bratezo.LabMaster.dbms.ResultCollectionForReports;
import org.bratezo.LabMaster.dbms.SampleCollection;
import org.bratezo.LabMaster.dbms.SampleTable;
import org.bratezo.LabMaster.reports.QBEPatientReport;
import org.bratezo.LabMaster.reports.SinglePatientReport;
import org.bratezo.LabMaster.reports.forms.QBEPatientReportDialog;
import org.bratezo.table.ResultsDisplayTable;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.TableSorter;
import org.bratezo.util.labelledIntegerField;

/**
 * Keeps search state between calls: the filter text, the collection loaded with it, and the sorter
 * model wrapped around that collection. The collection is refilled and the model replaced on each
 * search, so code reading the model must allow for null before the first search completes.
 */
public class PatientQueryPanel extends javax.swing.JPanel
{
    private static Logger logger = Logger.getLogger(PatientQueryPanel.class.getName());
    /**
     * Rebuilt from scratch by buildSelectionFilter on each search as a run of " and ..."
     * conditions, so it is either empty or begins with " and "; the Clear handler resets it to
     * empty.
     */
    private String SQL_query;
    /**
     * Zero-based index last reported by the selection listener; getPatientID works from the
     * one-based Row counter rather than from this field.
     */
    private int selectedRow;
    /**
     * Passed on to the patient maintenance, sample and details forms so they open editable or
     * read-only; when false the sample table is also put into lookup mode.
     */
    private boolean isDataEditable;
    /**
     * Sorter model over data, built anew by each finished search; it stays null until the first
     * search completes, which getPatientID checks before reading any row.
     */
    private pq1_Model sortedTable;
    /**
     * One collection reused for every search: fetchPatientData refilters it before each load, and
     * the QBE report is handed this same object, so the report covers whatever the last search
     * loaded.
     */
    private PatientCollection data;
//
// allow the display of this query request to be either in a frame or dialog
//
    private JFrame parentFrame;
    /**
     * Used only by the Exit button, and only when no frame was set; message boxes and child forms
     * use parentFrame, which stays null when the panel sits in a dialog.
     */
    private JDialog parentDialog;
    private Patient selectedPatient;
//
// block things like clinical notes and lab data retrieval if this method
// is being called from the QBE patient maintenance dialog
//
    private boolean isQueryByExampleMode;
    
    /**
     * Sets every field before initComponents builds the widgets. The collection exists from the
     * start so the Clear and QBE report handlers can call it before any search, while sortedTable
     * stays null until a search finishes.
     */
    public PatientQueryPanel()
    {
        SQL_query       = "";
        isDataEditable  = true;
        data            = new PatientCollection();
        parentFrame     = null;
        parentDialog    = null;
        selectedPatient = null;
        isQueryByExampleMode = false;
        initComponents();
    }
    
    /**
     * Empties the resample, gest age and mult code filters, re-enables the last two, and disables
     * the action buttons, so nothing can act on a patient until a search turns them back on.
     */
    public void initialise()
    {
        patientIDField.setQueryMode(false);
        resampleField.setSelectedItem(null);
        gestAgeField.setIntegerValue(null);
        multCodeField.setValue(null);
        
        gestAgeField.setEnabled(true);
        multCodeField.setEnabled(true);
        
        searchAllResultsButton.setEnabled(false);
        searchReportableResultsButton.setEnabled(false);
        clinicalNotesButton.setEnabled(false);
        editPatientDataButton.setEnabled(false);
        samplesButton.setEnabled(false);
        runReportButton.setEnabled(false);
        QBEReportButton.setEnabled(false);
    }
    
    /**
     * Frame and dialog are kept separately; when both are set, Exit hides the frame and leaves the
     * dialog alone.
     */
    public void setParent(JDialog dialog)
    {
        parentDialog = dialog;
    }
    
    /**
     * Also becomes the owner for message boxes and for the maintenance, QBE parameter and file
     * viewer windows opened from this panel.
     */
    public void setParent(JFrame frame)
    {
        parentFrame = frame;
    }
    
    /**
     * Goes through getPatientID, so it may show a warning and return null when there is no table,
     * no rows, or several rows with none chosen.
     */
    public String getSelectedPatientID()
    {
        return getPatientID();
    }
        
    /**
     * Looks the patient up in the store again by the chosen ID on every call instead of keeping a
     * copy of the record.
     */
    public Patient getSelectedPatient()
    {
        return Patient.selectByID(getPatientID());
    }
    
    /**
     * Read when each child form is opened, so it only affects forms opened after this call.
     */
    public void setDataEditable(boolean isEditable)
    {
        isDataEditable = isEditable;
    }
    
    /**
     * When true, a search that finds rows leaves the action buttons in whatever state they already
     * had instead of enabling them.
     */
    public void setQBEMode(boolean queryByExample)
    {
        isQueryByExampleMode = queryByExample;
    }

    /**
     * Searches for the given patient by its ID, so it is listed ready for selection.
     */
    public void setPatient(Patient patient)
    {
        // Overwrites only the ID field; any other search fields already filled in still take part
        // in the search.
        patientIDField.setText(patient.getPatientID());
        // Runs the same checks and search as the Search button; that handler ignores its event
        // argument, so null is enough. The load finishes later on a worker thread, so the table is
        // not yet filled when this returns.
        searchButtonActionPerformed(null);
    }
    
    /**
     * Adds one condition for every non-blank field and loads data only when at least one was
     * added. Text fields go through parse, which picks = or LIKE; the sex, resample, gest age and
     * mult code values are written into the text directly. For example, family name Smith with sex
     * item F selected gives " and  source.fam_name = 'Smith' and  source.sex = 'F'".
     */
    private void buildSelectionFilter()
    {
        boolean hasFilter = false;
        SQL_query = "";

        if (patientIDField.getText() != null && !patientIDField.getText().trim().isEmpty())
        {
            SQL_query += " and " + parse("source.patient_id",patientIDField.getText().trim());
            hasFilter = true;
        }
        if (birthplaceField.getText() != null && !birthplaceField.getText().trim().isEmpty())
        {
            SQL_query += " and " + parse("source.birthplace",birthplaceField.getText().trim());
            hasFilter = true;
        }
        if (familyNameField.getText() != null && !familyNameField.getText().trim().isEmpty())
        {
            SQL_query += " and " + parse("source.fam_name",familyNameField.getText().trim());
            hasFilter = true;
        }
        if (MotherFamilyName.getText() != null && !MotherFamilyName.getText().trim().isEmpty())
        {
            SQL_query += " and " + parse("source.mother_fam_name",MotherFamilyName.getText().trim());
            hasFilter = true;
        }
        if (MotherGivenName.getText() != null && !MotherGivenName.getText().trim().isEmpty())
        {
            SQL_query += " and " + parse("source.mother_giv_name",MotherGivenName.getText().trim());
            hasFilter = true;
        }
        // Index 0 of the sex list counts as no choice, so only later entries add a condition.
        if (SexCombo.getSelectedIndex() > 0)
        {
            SQL_query += " and  source.sex = '" + (String)SexCombo.getSelectedItem() + "'";
            hasFilter = true;
        }
        // A from date alone becomes a BETWEEN range over that one date: both ends come from the
        // from value, rounded down and up, and the rounded end is written back into the To field
        // so the screen shows the range that was used.
        if (from_D_O_B.getTimestamp() != null)
        {
            hasFilter = true;
            
            String Operator  = " BETWEEN ";
            String Operator2 = " AND ";
            
            Timestamp fromTime = DateUtilities.roundDownTime(from_D_O_B.getTimestamp());
            Timestamp toTime = null;

            if (to_D_O_B.getTimestamp() != null)
            {
                toTime = DateUtilities.roundUpTime(to_D_O_B.getTimestamp());
            }
            else
            {
                toTime = DateUtilities.roundUpTime(from_D_O_B.getTimestamp());
                to_D_O_B.setTimestamp(toTime);
            }
            
            SQL_query +=  " and " ;
            SQL_query +=  " source.d_o_b" + Operator
                + Common.getSQLTimestamp(fromTime)
                + Operator2 + Common.getSQLTimestamp(toTime);
        }
        else if (to_D_O_B.getTimestamp() != null)
        {
            hasFilter = true;
            SQL_query += " and  source.d_o_b <= " + Common.getSQLTimestamp(DateUtilities.roundUpTime(to_D_O_B.getTimestamp()));
        }
        // A null item means no resample choice; both initialise and the Clear handler reset it to
        // null.
        if (resampleField.getSelectedItem() != null)
        {
            SQL_query += " and  source.resample = '" + (String)resampleField.getSelectedItem() + "'";
            hasFilter = true;
        }
        // A null value skips the condition; any non-null number, zero included, is written in as a
        // numeric comparison.
        if (gestAgeField.getIntegerValue() != null)
        {
            SQL_query += " and  source.gest_age_in_days = " + gestAgeField.getIntegerValue();
            hasFilter = true;
        }
        if (multCodeField.getIntegerValue() != null)
        {
            SQL_query += " and  source.mult_code = " + multCodeField.getIntegerValue();
            hasFilter = true;
        }
        // With no condition the load would match every patient, so the user is warned and nothing
        // is fetched; the table from any earlier search stays on screen.
        if ( ! hasFilter )
        {
            JOptionPane.showMessageDialog(this,
                    "You MUST enter at least one selection filter  \n" +
                    "or the entire database will be retrieved!   ",
                    "No Selection Filter",
                    JOptionPane.WARNING_MESSAGE);
        }
        else
        {
            logger.trace(SQL_query);
            fetchPatientData();
        }
    }
    
    /**
     * Returns false, after telling the user, when the From date lies after Common.today() or after
     * the To date. An empty From date passes both checks, and a To date on its own is never
     * checked.
     */
    private boolean checkFields()
    {
//
// the from date cannot be in the future
//
        if (from_D_O_B.getTimestamp() != null)
        {
            if (from_D_O_B.getTimestamp().after(Common.today()))
            {
                Common.showMessage(parentFrame, "Unacceptable 'TO' Date", "Your 'TO' date cannot be in the future.");
                return false;
            }
        }
//
// from date cannot be later than the to date
//
        if (from_D_O_B.getTimestamp() != null)
        {
            if (to_D_O_B.getTimestamp() != null)
            {
                if (from_D_O_B.getTimestamp().after(to_D_O_B.getTimestamp()))
                {
                    Common.showMessage(parentFrame, "Incorrect Date Order", "Your 'TO' date cannot later than your 'FROM' date.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hands SQL_query to the shared collection, then loads it off the Swing event thread so the
     * window stays responsive. Search and Clear are disabled and Search turns red while loading,
     * so a second load cannot start on the same collection; every widget update after the load is
     * posted back with invokeLater, because Swing components must only be touched on the event
     * thread.
     */
    private void fetchPatientData()
    {
///
/// turn on column subset display mode (most of it is suppressed)
///
        data.setColumnSubsetDisplay(true);
        
        data.clearSelection();
        data.setSelectionFilter(SQL_query);

        // Keeps the original background so the Search button can be restored after its red
        // "Searching..." state; it is final so the inner Runnable can read it.
        final Color bg = searchButton.getBackground();

        searchButton.setText("Searching...");
        searchButton.setBackground(Color.RED);
        searchButton.setForeground(Color.WHITE);
        searchButton.setEnabled(false);
        clearButton.setEnabled(false);
        
        new Thread()
        {
            @Override public void run()
            {
                // Runs on the worker thread; nothing in this run method touches Swing except
                // through the Runnable posted below.
                data.loadFromPersistentStore();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                // A new sorter model and a new JTable are made for each result instead of updating
                // the old ones. The new table replaces the old view in the scroll pane, and the
                // old table's selection listener goes with it.
                sortedTable = new pq1_Model(data);
                // The "of" counter shows how many rows were loaded; the Row counter stays at the 0
                // set by the Search handler until the user picks a row.
                rowCount.setValue(data.getRowCount());

                dataTable = new JTable(sortedTable);
                sortedTable.addMouseListenerToHeaderInTable(dataTable);
                sortedTable.addMouseListenerToTableBody(dataTable);
                dataPane.getViewport().add(dataTable, null);

                ListSelectionModel rowSM = dataTable.getSelectionModel();
                // Single selection keeps exactly one chosen row, which is what getPatientID
                // expects.
                rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                rowSM.addListSelectionListener(new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent e)
                    {
                        ListSelectionModel lsm =
                                (ListSelectionModel)e.getSource();
                        // getMinSelectionIndex gives -1 when nothing is selected, and in that case
                        // the Row counter keeps its last value. Picking the first row, index 0,
                        // shows Row 1.
                        selectedRow = lsm.getMinSelectionIndex();

                        if (selectedRow >= 0)
                        {
                            rowNumber.setValue(selectedRow+1);
                        }
                    }
                });

                        // Restores the Search button after the load whether or not rows were
                        // found.
                        searchButton.setBackground(bg);
                        searchButton.setForeground(Color.BLACK);
                        searchButton.setText("Search");
                        searchButton.setEnabled(true);
                        clearButton.setEnabled(true);
                        repaint();
                // With no rows every action button is switched off; with rows they are switched on
                // unless the panel is in QBE mode.
                if (data.getRowCount() == 0)
                {
                    Common.showMessage(parentFrame, "No Matching Data", "Your query parameters have no matching rows.");
                    QBEReportButton.setEnabled(false);
                    runReportButton.setEnabled(false);
                    samplesButton.setEnabled(false);
                    searchAllResultsButton.setEnabled(false);
                    searchReportableResultsButton.setEnabled(false);
                    editPatientDataButton.setEnabled(false);
                    clinicalNotesButton.setEnabled(false);
                    IEMDataButton.setEnabled(false);
                }
                //
                // Only enable these buttons if not in QBE mode
                //
                else if (! isQueryByExampleMode)
                {
                    QBEReportButton.setEnabled(true);
                    runReportButton.setEnabled(true);
                    samplesButton.setEnabled(true);
                    searchAllResultsButton.setEnabled(true);
                    searchReportableResultsButton.setEnabled(true);
                    editPatientDataButton.setEnabled(true);
                    clinicalNotesButton.setEnabled(true);
                    IEMDataButton.setEnabled(true);
                }
                logger.trace("Back from query, building new table for "+data.getRowCount()+" rows.");
                    }
                });
            }
        }.start();
    }
 
    /**
     * Turns one field into a condition on columnName: "=" for plain text, LIKE when the text holds
     * a wildcard. Each '*' or '?' becomes '%' and brings up the message once per such character,
     * and single quotes are removed before the value is put in quotes. For example "Sm*th" on
     * source.fam_name gives " source.fam_name LIKE 'Sm%th'", and "AB'C" gives " source.fam_name =
     * 'ABC'".
     */
    private String parse(String columnName, String fieldContents)
    {
        String clause = "";
        boolean hasWildCard = false;
        
        String concat = "";
//
// if any WILD card characters are entered, use the LIKE operator, otherwise equal
//
        char test[] = fieldContents.toCharArray();

        // Set when any '*' or '?' is rewritten, so that the edited character array is copied back
        // into fieldContents after the loop.
        boolean informixSyntax = false;
        
        for (int i=0; i< test.length; i++)
        {
            if (test[i] == '*' || test[i] == '?')
            {
                informixSyntax = true;
                Common.showMessage(parentFrame, "Informix Syntax","Do not use '*' for wild card searches, use '%' (change has been made for this query).");
                hasWildCard = true;
                concat = " LIKE ";
//
// correct the (Oracle sqlplus *) or (Informix ?) syntax on the fly
//
                test[i]= '%';
            }
            // Checked after the rewrite above, so a replaced '*' or '?' is seen here too; both
            // branches set the same LIKE operator.
            if (test[i] == '%')
            {
                hasWildCard = true;
                concat = " LIKE ";
            }
        }
//
// copy if we had an informix style mult-char wildcard
//
        if (informixSyntax)
        {
            fieldContents = new String(test);
        }
        if (fieldContents.indexOf("'")  != -1)
        {
//
//      strip out the quote
//
            logger.warn("Embedded single quote(s) in code "+fieldContents);
            StringBuffer sb = new StringBuffer();
            // The text is trimmed again here, although the callers in this class already pass
            // trimmed text.
            char fdata[] = fieldContents.trim().toCharArray();
            for (int i=0; i< fdata.length; i++)
            {
                if (fdata[i] != '\'')
                {
                    sb.append(fdata[i]);
                }
            }
            fieldContents = sb.toString();
        }
        // concat is only set together with hasWildCard, so on this branch it always holds " LIKE
        // ".
        if (hasWildCard)
        {
            clause = " " + columnName + concat + "'" + fieldContents + "'";
        }
        else
        {
            clause =  " " + columnName + " = "+"'" + fieldContents + "'";
        }
        return clause;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents
        // All widgets are created first; labels, listeners and three GroupLayouts follow, one for
        // the query fields, one for the result table and one for the button column, before the
        // three are arranged on this panel.
        queryPanel = new JPanel();
        patientIDField = new PatientIDField();
        familyNameField = new SurnameField();
        SexCombo = new SexField();
        from_D_O_B = new DateOfBirthField();
        to_D_O_B = new DateOfBirthField();
        MotherGivenName = new MotherGivenNamesField();
        MotherFamilyName = new MotherSurnameField();
        birthplaceField = new LocationIDField();
        searchButton = new JButton();
        clearButton = new JButton();
        resampleField = new ResampleCodeCombo();
        multCodeField = new MultCodeField();
        gestAgeField = new GestAgeField();
        dataPanel = new JPanel();
        dataPane = new JScrollPane();
        dataTable = new JTable();
        jPanel1 = new JPanel();
        editPatientDataButton = new JButton();
        IEMDataButton = new JButton();
        samplesButton = new JButton();
        searchAllResultsButton = new JButton();
        clinicalNotesButton = new JButton();
        searchReportableResultsButton = new JButton();
        exitButton = new JButton();
        runReportButton = new JButton();
        QBEReportButton = new JButton();
        jPanel2 = new JPanel();
        rowNumber = new labelledIntegerField();
        rowCount = new labelledIntegerField();

        queryPanel.setBorder(BorderFactory.createEtchedBorder());
        from_D_O_B.setLabel("D.O.B. From");

        to_D_O_B.setLabel("D.O.B. To");

        birthplaceField.setLabel("Birthplace");

        // Mnemonic letters give each button an Alt-key shortcut; every listener only forwards to
        // the matching handler method further down.
        searchButton.setMnemonic('s');
        searchButton.setText("Search");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.setToolTipText("Clear all fields");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        // The query fields sit in two rows: the mother name fields, birthplace, mult code and gest
        // age on one, and patient ID, family name, sex and the two birth dates on the other, with
        // Clear, Search and the resample list to the right.
        GroupLayout queryPanelLayout = new GroupLayout(queryPanel);
        queryPanel.setLayout(queryPanelLayout);
        queryPanelLayout.setHorizontalGroup(
            queryPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(queryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(queryPanelLayout.createParallelGroup(Alignment.LEADING, false)
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addComponent(MotherGivenName, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(MotherFamilyName, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(birthplaceField, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(multCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(gestAgeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(familyNameField, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(SexCombo, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(from_D_O_B, 0, 0, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(to_D_O_B, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(queryPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addComponent(clearButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                    .addComponent(resampleField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(286, Short.MAX_VALUE))
        );

        // Keeps the From and To date fields the same width.
        queryPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {from_D_O_B, to_D_O_B});

        queryPanelLayout.setVerticalGroup(
            queryPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(queryPanelLayout.createSequentialGroup()
                .addGroup(queryPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(queryPanelLayout.createParallelGroup(Alignment.CENTER)
                            .addComponent(from_D_O_B, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(to_D_O_B, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(resampleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(queryPanelLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(MotherGivenName, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(MotherFamilyName, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(birthplaceField, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(multCodeField, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(gestAgeField, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(clearButton, Alignment.TRAILING)
                            .addComponent(searchButton, Alignment.TRAILING)))
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(patientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(familyNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(queryPanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(SexCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        // Placeholder model with four empty rows and the column headings; the first finished
        // search replaces this table with one built on pq1_Model.
        dataTable.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null}
            },
            new String [] {
                "Patient ID", "Mother Name", "Family Name", "Mult Code", "DOB", "Sex", "Birthplace"
            }
        ));
        dataPane.setViewportView(dataTable);

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(dataPane, GroupLayout.DEFAULT_SIZE, 920, Short.MAX_VALUE)
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(dataPane, GroupLayout.PREFERRED_SIZE, 477, GroupLayout.PREFERRED_SIZE)
        );

        // All buttons except Exit start disabled and are switched on by fetchPatientData once a
        // search returns rows outside QBE mode.
        jPanel1.setBorder(null);
        editPatientDataButton.setMnemonic('p');
        editPatientDataButton.setText("Patient Data");
        editPatientDataButton.setEnabled(false);
        editPatientDataButton.setMaximumSize(new Dimension(100, 23));
        editPatientDataButton.setMinimumSize(new Dimension(75, 23));
        editPatientDataButton.setPreferredSize(new Dimension(100, 23));
        editPatientDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editPatientDataButtonActionPerformed(evt);
            }
        });

        IEMDataButton.setMnemonic('i');
        IEMDataButton.setText("IEM Data");
        IEMDataButton.setEnabled(false);
        IEMDataButton.setMaximumSize(new Dimension(100, 23));
        IEMDataButton.setMinimumSize(new Dimension(75, 23));
        IEMDataButton.setPreferredSize(new Dimension(100, 23));
        IEMDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                IEMDataButtonActionPerformed(evt);
            }
        });

        samplesButton.setMnemonic('m');
        samplesButton.setText("Samples");
        samplesButton.setEnabled(false);
        samplesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                samplesButtonActionPerformed(evt);
            }
        });

        searchAllResultsButton.setMnemonic('a');
        searchAllResultsButton.setText("All Results");
        searchAllResultsButton.setEnabled(false);
        searchAllResultsButton.setMaximumSize(new Dimension(100, 23));
        searchAllResultsButton.setPreferredSize(new Dimension(100, 23));
        searchAllResultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchAllResultsButtonActionPerformed(evt);
            }
        });

        clinicalNotesButton.setMnemonic('c');
        clinicalNotesButton.setText("Clin Notes");
        clinicalNotesButton.setEnabled(false);
        clinicalNotesButton.setMaximumSize(new Dimension(100, 23));
        clinicalNotesButton.setPreferredSize(new Dimension(100, 23));
        clinicalNotesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clinicalNotesButtonActionPerformed(evt);
            }
        });

        searchReportableResultsButton.setMnemonic('r');
        searchReportableResultsButton.setText("Reportable");
        searchReportableResultsButton.setToolTipText("Display all reportable results");
        searchReportableResultsButton.setEnabled(false);
        searchReportableResultsButton.setMaximumSize(new Dimension(110, 23));
        searchReportableResultsButton.setMinimumSize(new Dimension(75, 23));
        searchReportableResultsButton.setPreferredSize(new Dimension(110, 23));
        searchReportableResultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchReportableResultsButtonActionPerformed(evt);
            }
        });

        exitButton.setMnemonic('e');
        exitButton.setText("Exit");
        exitButton.setMaximumSize(new Dimension(100, 23));
        exitButton.setMinimumSize(new Dimension(75, 23));
        exitButton.setPreferredSize(new Dimension(100, 23));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        runReportButton.setMnemonic('t');
        runReportButton.setText("Patient Rept");
        runReportButton.setEnabled(false);
        runReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runReportButtonActionPerformed(evt);
            }
        });

        QBEReportButton.setMnemonic('q');
        QBEReportButton.setText("QBE Rept");
        QBEReportButton.setEnabled(false);
        QBEReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                QBEReportButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(samplesButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                    .addComponent(searchAllResultsButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                    .addGroup(Alignment.LEADING, jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(clinicalNotesButton, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                        .addComponent(editPatientDataButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(IEMDataButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(QBEReportButton, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                    .addComponent(exitButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                    .addComponent(searchReportableResultsButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(runReportButton, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchReportableResultsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchAllResultsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clinicalNotesButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editPatientDataButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(IEMDataButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(samplesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(runReportButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(QBEReportButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 243, Short.MAX_VALUE)
                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Gives the six upper buttons in the column the same height.
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {IEMDataButton, clinicalNotesButton, editPatientDataButton, samplesButton, searchAllResultsButton, searchReportableResultsButton});

        // Both counters read 0 until a search loads rows and the user chooses a row.
        rowNumber.setLabel("Row");
        rowNumber.setText("0");

        rowCount.setLabel("of");
        rowCount.setText("0");

        // Puts the query panel on top, the result table with the Row and of counters below it, and
        // the button column on the right.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(209, 209, 209)
                .addComponent(rowNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(rowCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(537, Short.MAX_VALUE))
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(queryPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(201, 201, 201)
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(264, 264, 264))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(queryPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(rowNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(rowCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Resets both counters to 0 before the filter is built, so a Row number left over from the
     * last result cannot pick a row in the new one; nothing happens when the date checks fail.
     */
    private void searchButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchButtonActionPerformed
        if(checkFields()) // Verify all query fields before sending the SQL query
        {
            rowNumber.setValue(0);
            rowCount.setValue(0);
           buildSelectionFilter();   
        }
    }//GEN-LAST:event_searchButtonActionPerformed

    /**
     * Each detail handler follows one pattern: stop when getPatientID gives null, since it has
     * already warned the user, write a log entry, then open a window. A failed log write is shown
     * as a message but does not stop the window opening. This handler loads only results marked
     * reportable into a results table.
     */
    private void searchReportableResultsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchReportableResultsButtonActionPerformed
///
///  Get the patient ID if possible
///
        if (getPatientID() == null)
        {
            return;
        }
//
// save our query log entry
//
        try
        {
            QueryLogger.logQuery(getPatientID(), "Reportable Results Query");
        }
        catch (Exception ex)
        {
            Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
        }
        // Insert, delete and update are hidden, so the results can only be viewed here.
        ResultsDisplayTable tab = new ResultsDisplayTable( );
        tab.setRunStatus(false);
        tab.setTitle("Reportable Samples and Tests for Patient "+getPatientID());
        tab.setInsertButtonVisible(false);
        tab.setDeleteButtonVisible(false);
        tab.setUpdateButtonVisible(false);
        ResultCollectionForReports rc = new ResultCollectionForReports();
        rc.setQueryPatientIdEqualsValue(getPatientID());
        rc.setReportableResultsSelection(true);
        // Unlike the patient search, this load runs on the event thread before the table is shown.
        rc.loadFromPersistentStore();
        tab.setDataStore(rc);
        tab.setVisible(true);
    }//GEN-LAST:event_searchReportableResultsButtonActionPerformed

    /**
     * Opens the notes table for the chosen patient, setting the ID before initialise is called.
     */
    private void clinicalNotesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clinicalNotesButtonActionPerformed
///
///  Get the patient ID if possible
///
        if (getPatientID() == null)
        {
            return;
        }
//
// save our query log entry
//
        try
        {
            QueryLogger.logQuery(getPatientID(), "Clinical Notes Query");
        }
        catch (Exception ex)
        {
            Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
        }
        PatientClinicalNotesTable notes = new PatientClinicalNotesTable();
        notes.setRunStatus(false);
        notes.setPatientID(getPatientID());
        notes.initialise();
        notes.setVisible(true);
    }//GEN-LAST:event_clinicalNotesButtonActionPerformed

    /**
     * Fetches a fresh Patient record by ID and opens the maintenance form with the panel's
     * editable setting. The double-click hook in pq1_Model also ends up here.
     */
    private void editPatientDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editPatientDataButtonActionPerformed
        if( (getPatientID() == null))
            return;

        Patient editingPatient = getSelectedPatient();
//
// save our query log entry
//
        try
        {
            QueryLogger.logQuery(getPatientID(), "Edit Patient Data");
        }
        catch (Exception ex)
        {
            Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
        }
        // The form is given parentFrame, which is null when the panel was placed in a dialog.
        PatientMaintenanceForm form = new PatientMaintenanceForm();
        form.setTitle(form.getTitle()+ " for Patient " + getPatientID());
        form.setParent(parentFrame);
        form.setRunStatus(false);
        form.setDataEditable(isDataEditable);
        form.initialise();
        form.setPatient(editingPatient);
        form.setVisible(true);
    }//GEN-LAST:event_editPatientDataButtonActionPerformed

    /**
     * Hides the host instead of disposing it, after first setting a frame to DISPOSE_ON_CLOSE.
     * With neither parent set the button does nothing.
     */
    private void exitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        if (parentFrame != null)
        {
            parentFrame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
        }
        else if (parentDialog != null)
        {
            parentDialog.setVisible(false);
        }
    }//GEN-LAST:event_exitButtonActionPerformed

    /**
     * Works like the reportable handler but without the reportable restriction, so every result
     * stored for the patient is loaded.
     */
    private void searchAllResultsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchAllResultsButtonActionPerformed
///
///  Get the patient ID if possible
///
        if (getPatientID() == null)
        {
            return;
        }
//
// save our query log entry
//
        try
        {
            QueryLogger.logQuery(getPatientID(), "All Results Query");
        }
        catch (Exception ex)
        {
            Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
        }
        ResultsDisplayTable tab = new ResultsDisplayTable( );
        tab.setRunStatus(false);
        tab.setTitle("All Samples and Tests for Patient "+getPatientID());
        tab.setInsertButtonVisible(false);
        tab.setDeleteButtonVisible(false);
        tab.setUpdateButtonVisible(false);
        ResultCollectionForReports rc = new ResultCollectionForReports();
        rc.setQueryPatientIdEqualsValue(getPatientID());
        rc.loadFromPersistentStore();
        tab.setDataStore(rc);
        tab.setVisible(true);
    }//GEN-LAST:event_searchAllResultsButtonActionPerformed

    /**
     * Empties every search field, the filter text and the collection's selection, and disables the
     * action buttons. The result table and the Row and of counters are left as they are, so the
     * last result stays on screen.
     */
    private void clearButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
//
// set all widgets to null
//
        resampleField.setSelectedItem(null);
        gestAgeField.setIntegerValue(null);
        multCodeField.setValue(null);

        patientIDField.setText("");
        MotherGivenName.setText("");
        MotherFamilyName.setText("");
        birthplaceField.setText("");
        SexCombo.setSex("");
        familyNameField.setText("");
        from_D_O_B.setText("");
        to_D_O_B.setText("");

        SQL_query = "";
        data.clearSelection();

        searchAllResultsButton.setEnabled(false);
        searchReportableResultsButton.setEnabled(false);
        clinicalNotesButton.setEnabled(false);
        editPatientDataButton.setEnabled(false);
        samplesButton.setEnabled(false);
        runReportButton.setEnabled(false);
        QBEReportButton.setEnabled(false);
        IEMDataButton.setEnabled(false);
    }//GEN-LAST:event_clearButtonActionPerformed

    /**
     * Opens the details form for the chosen patient with the panel's editable setting; its log
     * entry uses the same text as the Samples handler.
     */
    private void IEMDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_IEMDataButtonActionPerformed
    ///
    ///  Get the patient ID if possible
    ///
        if (getPatientID() == null)
        {
            return;
        }
    //
    // save our query log entry
    //
        try
        {
            QueryLogger.logQuery(getPatientID(), "Sample data query");
        }
        catch (Exception ex)
        {
            Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
        }
        PatientDetailsForm patDets = new PatientDetailsForm();
        patDets.setRunStatus(false);
        patDets.setPatientID(getPatientID());
        patDets.setDataEditable(isDataEditable);
        patDets.initialise();
    }//GEN-LAST:event_IEMDataButtonActionPerformed

    /**
     * Loads the patient's samples first and opens the sample table only when at least one exists;
     * with none, no window and no message appear.
     */
    private void samplesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_samplesButtonActionPerformed
        if( (getPatientID() == null))
            return;
//
// save our query log entry
//
        try
        {
            QueryLogger.logQuery(getPatientID(), "Sample data query");
        }
        catch (Exception ex)
        {
            Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
        }
        SampleCollection sampleSet = new SampleCollection();
        SampleTable st = new SampleTable();
        st.setInsertButtonActive(false);
        st.setDeleteButtonActive(false);
        st.setDetailsButtonActive(false);
        // The filter is reset and the patient ID condition set before getDataSet loads the rows.
        sampleSet.setAutoClearData(true);
        sampleSet.resetSelectionFilter();
        sampleSet.setDataEditable(isDataEditable);
        sampleSet.setQueryPatientIdEqualsValue(getPatientID());
        sampleSet.getDataSet();

        if (sampleSet.getRowCount() > 0)
        {
//
//          align and launch the sample table
//
            st.setSampleCollection(sampleSet);
            st.setRunStatus(false);
            // Lookup mode is the inverse of the editable flag: an editable panel opens the table
            // for editing, a read-only one for picking.
            if(isDataEditable){
                st.setLookupMode(false); //If it is for EDIT mode, lookup mode will be false
            }else{
                st.setLookupMode(true); //then it is for FETCH mode
            }
            st.initialise();
            st.setTitle(st.getTitle() + " for Patient " + getPatientID());
            // Places the table 50 pixels right of and below this panel's position within its
            // parent.
            st.setLocation(this.getX()+50,this.getY()+50);
            st.setVisible( true );
        }
    }//GEN-LAST:event_samplesButtonActionPerformed

    /**
     * Looks the patient up by ID and does nothing more when no record comes back; the report form
     * from Common gets the patient before initialise is called.
     */
    private void runReportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runReportButtonActionPerformed
        Patient reportingPatient = Patient.selectByID(getPatientID());
        if (reportingPatient != null)
        {
//
// save our query log entry
//
            try
            {
                QueryLogger.logQuery(getPatientID(), "Patient report generation");
            }
            catch (Exception ex)
            {
                Common.showMessage(parentFrame, "Query Log Error", ex.getMessage());
            }
            SinglePatientReport rep = Common.getPatientReportForm();
            rep.setRunStatus(false);
            rep.setTitle(rep.getTitle()+ " for Patient " + getPatientID());
            rep.setPatient(reportingPatient);
            rep.initialise();
        }
    }//GEN-LAST:event_runReportButtonActionPerformed

    /**
     * Needs rows from a search, and the report covers the whole loaded collection, not only the
     * chosen row. The parameter dialog's values are read as soon as setVisible returns, so this
     * relies on the dialog blocking until it closes; cancelling stops before any report is run.
     */
    private void QBEReportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_QBEReportButtonActionPerformed
        if (data.getRowCount() == 0)
        {
            Common.showMessage(parentFrame, "No Data", "There is no data available to use in a report.");
            return;
        }
//
// launch the report parameter dialog
//
        QBEPatientReportDialog qbeParams = new QBEPatientReportDialog(parentFrame, true);
        qbeParams.setTitle("Parameters for Patient QBE Report");
        qbeParams.initialise();
        qbeParams.setLocation(this.getLocation());
        qbeParams.setVisible(true);
        if (qbeParams.isCancelled())
        {
            return;
        }
        QBEPatientReport rep = new QBEPatientReport();
        rep.setPatientCollection(data);
        rep.setReportSubdirectory(qbeParams.getSubdirectory());
        rep.setReportHeader(qbeParams.getHeaderText());
        rep.setPDFGeneration(qbeParams.generatePDFFile());
        rep.setCSVGeneration(qbeParams.generateCSVFile());
        rep.setPaperSelection(qbeParams.getPaperSelection());
        rep.setTableWidth(qbeParams.getTableWidth());
        rep.runReport();
//
// show a dialog with the generated file names for the user to use
//
        FileViewerDialog fvd = new FileViewerDialog(parentFrame, true);
        fvd.initialise();
        String pdfFile = rep.getPDFReportName();
        if (pdfFile != null)
        {
            fvd.setFileName(pdfFile);
        }
        String csvFile = rep.getCSVReportName();
        if (csvFile != null)
        {
            fvd.setFileName(csvFile);
        }
        fvd.setVisible(true);
    }//GEN-LAST:event_QBEReportButtonActionPerformed
                        
    /**
     * Chooses the patient to act on from the Row counter, not from the table's live selection.
     * With no row chosen, a single-row result is used automatically; otherwise it warns and
     * returns null. Example: Row shows 3, so row index 2 is read and its first column returned.
     */
    private String getPatientID()
    {
        if (sortedTable == null)
        {
            JOptionPane.showMessageDialog(this,
                    "No data table available, can't display details.",
                    "No Data Available",
                    JOptionPane.WARNING_MESSAGE);

            return null;
        }
        // Zero means no row has been chosen since the last search, because the Search handler
        // resets the counter to 0.
        if (rowNumber.getIntegerValue() <= 0)
        {
            //
            // No row selected, see if exactly one row in data table
            // if not and the table isn't empty put up a warning.
            //
            if (sortedTable.getRowCount() == 0)
            {
                JOptionPane.showMessageDialog(this,
                        "No data available, can't display detailed information.",
                        "Empty Data Table",
                        JOptionPane.WARNING_MESSAGE);

                return null;
            }
            else if (sortedTable.getRowCount() == 1)
            {
                /// we have a single row in the table, return it
                return sortedTable.getSelectedValue(0);
            }
            else if (sortedTable.getRowCount() > 1)
            {
                JOptionPane.showMessageDialog(this,
                        "No row selected, can't display detailed information.",
                        "No Row Selection",
                        JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        else
        {
            // we have a selected row, ensure the correct material is displayed
            int currentRow = rowNumber.getIntegerValue()-1;
            logger.trace("PatQuery: Selected row: "+currentRow);
            // get the data row selected and find it in the detail table
            return sortedTable.getSelectedValue(currentRow);
        }
        // Reached only when none of the row-count branches above returns.
        return null;
    }
    
// <editor-fold defaultstate="collapsed" desc=" Generated Fields ">//GEN-BEGIN:variables
    private JButton IEMDataButton;
    private MotherSurnameField MotherFamilyName;
    private MotherGivenNamesField MotherGivenName;
    private JButton QBEReportButton;
    private SexField SexCombo;
    private LocationIDField birthplaceField;
    private JButton clearButton;
    private JButton clinicalNotesButton;
    private JScrollPane dataPane;
    private JPanel dataPanel;
    /**
     * Replaced by a new JTable each time a search finishes.
     */
    private JTable dataTable;
    private JButton editPatientDataButton;
    private JButton exitButton;
    private SurnameField familyNameField;
    private DateOfBirthField from_D_O_B;
    private GestAgeField gestAgeField;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private MultCodeField multCodeField;
    private PatientIDField patientIDField;
    private JPanel queryPanel;
    private ResampleCodeCombo resampleField;
    /**
     * Number of rows loaded by the last search.
     */
    private labelledIntegerField rowCount;
    /**
     * One-based number of the chosen row; getPatientID reads it to decide which row to use.
     */
    private labelledIntegerField rowNumber;
    private JButton runReportButton;
    private JButton samplesButton;
    private JButton searchAllResultsButton;
    private JButton searchButton;
    private JButton searchReportableResultsButton;
    private DateOfBirthField to_D_O_B;
    // End of variables declaration//GEN-END:variables
// </editor-fold>   
    
    class pq1_Model extends TableSorter
    {
        /**
         * Wraps the given model in TableSorter; fetchPatientData passes the PatientCollection
         * itself, so the collection serves as the table model.
         */
        public pq1_Model(TableModel model)
        {
            super(model);
        }
        /**
         * Returns column 0 of the given row as text; getPatientID treats that text as the patient
         * ID.
         */
        public String getSelectedValue(int row)
        {
            String s = getValueAt(row,0).toString();
            logger.trace("Patient ID for row "+row+" : "+s);
            return s;
        }

        /**
         * Double-click hook: row and column are ignored and the patient comes from the Row counter
         * through getPatientID, the same as pressing Patient Data, even when that button is
         * disabled.
         */
        public void runLeftDoubleClick(int row, int column)
        {
            editPatientDataButtonActionPerformed( null );
        }
    }

}
