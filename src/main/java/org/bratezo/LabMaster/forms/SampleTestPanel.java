/*
 * Builds a Swing panel where the user enters a test group code, sees that group's tests in a table
 * loaded by a database query, adds single tests through a lookup dialog or removes the selected
 * one, and finally writes one Result record per listed row. When the group field loses focus,
 * fetchGroupTests runs, which calls selectTestsForGroup, which calls setupDataTable, and that puts
 * a fresh table over dataSet into the scroll pane. The add and delete handlers change the same
 * dataSet and set datasetModified, which lets resetTestGroupSelection reload the group's listing
 * later. setPatient, setSample and a populated listing must all come before insertTestData.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.TestLookupTable;
import org.bratezo.util.CustomCaret;
import org.bratezo.util.FileLogger;
import org.bratezo.util.JDBCAdapter;
import org.bratezo.util.basicField;

public class SampleTestPanel extends JPanel {

/*
 *   A group of tests can be assigned to a sample by simply inputting a test group
 *   code.  The tests in the group are then listed in a table on the form.  Additional
 *   single tests can be added from a lookup list, and tests can be removed from
 *   the listing if a test group is inadvertently selected.
 */

    private static Logger logger = Logger.getLogger(SampleTestPanel.class.getName());

//  --Data for Patient being inserted by this form
    private Patient currentPatient;

    /**
     * Set by setSample; its sample ID goes into every Result that insertTestData creates and into
     * the already-scheduled message.
     */
    private Sample currentSample;

    private FileLogger sql_log;

/*
 *	Table of Result tests code & descrip
 */
    private JDBCAdapter dataSet=null;
    /**
     * Replaced by a new JTable over dataSet each time the listing is rebuilt, and the newest one
     * becomes the scroll pane's view.
     */
    private JTable testDataTable = new JTable();

 
    /**
     * Code of the last group queried; fetchGroupTests compares the field's trimmed text with it to
     * skip a repeat query, and it starts empty so the first code entered always differs.
     */
    private String currentTestGroup="";
    /**
     * Selected row of testDataTable, or -1 when none is selected; the selection listeners write it
     * and the delete button reads it.
     */
    private int focusedRow=-1;
    private ListSelectionModel rowSM;
    private Object[] columnLabels = {"Test ID", "S/Type", "Description"};

    /**
     * Eight empty rows shown in jTable1 so the table area has visible rows before any tests are
     * listed.
     */
    private Object[][] blankRows = {
			{"", "", ""},
			{"", "", ""},
			{"", "", ""},
			{"", "", ""},
			{"", "", ""},
			{"", "", ""},
			{"", "", ""},
			{"", "", ""}};


  JPanel TestGroupPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel TestDataPanel = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout2 = new BorderLayout();
  /**
   * Placeholder table put in the viewport by jbInit; it is replaced as soon as a group is queried
   * or tests are added.
   */
  JTable jTable1 = new JTable(blankRows, columnLabels);
  FlowLayout flowLayout1 = new FlowLayout();
  basicField groupName = new basicField();
  TestGroupField groupField = new TestGroupField();
  JPanel buttonPanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton deleteButton = new JButton();
  JButton addButton = new JButton();
  BorderLayout borderLayout4 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  Component component1 = Box.createHorizontalStrut(8);
  Component strut2=Box.createVerticalStrut(8);

  public SampleTestPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
      SampleTestPanel sampleTestPanel1 = new SampleTestPanel();
  }

    /**
     * True after a row is added or deleted by hand; selectTestsForGroup clears it.
     */
    private boolean datasetModified = false;

  private void jbInit() throws Exception {
  component1 = Box.createHorizontalStrut(8);
  strut2=Box.createVerticalStrut(8);
		this.setLayout(borderLayout1);
    this.setMinimumSize(new Dimension(590, 260));
    this.setPreferredSize(new Dimension(650, 260));
    TestDataPanel.setLayout(borderLayout2);
    TestGroupPanel.setLayout(flowLayout1);
    groupField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(FocusEvent e) {
        groupField_focusLost(e);
      }
    });
    groupField.setCodeMustExist(true);
    groupField.setMandatoryDataEntry(false);
    groupField.setVerifier();
    groupField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(FocusEvent e) {
        groupField_focusLost(e);
      }
    });

    groupName.setEditable(false);
    groupName.setText("");
    groupName.setLabel("");
    groupName.setColumns(20);

    buttonPanel.setLayout(borderLayout3);
    deleteButton.setToolTipText("Remove a test from the list");
    deleteButton.setText("Del Test(s)");
    deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          deleteButton_actionPerformed(e);
      }
    });
    addButton.setToolTipText("Add additional tests to list");
    addButton.setText("Add Test(s)");
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          addButton_actionPerformed(e);
      }
    });

    borderLayout4.setHgap(6);
    borderLayout4.setVgap(6);
    jPanel1.setLayout(borderLayout4);
    jLabel1.setToolTipText("");
    jLabel1.setText("  ");

    this.setBorder(BorderFactory.createEtchedBorder());
    TestGroupPanel.add(groupField, null);
    TestGroupPanel.add(groupName, null);
    // Places the table in the centre, the buttons to the east, the group field at the top, and
    // spacing struts to the west and south.
    this.add(TestDataPanel, BorderLayout.CENTER);
    TestDataPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(jPanel1,  BorderLayout.NORTH);
    jPanel1.add(addButton, BorderLayout.NORTH);
    jPanel1.add(deleteButton, BorderLayout.SOUTH);
    jPanel1.add(jLabel1, java.awt.BorderLayout.CENTER);
    buttonPanel.add(jPanel2, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTable1, null);
    this.add(component1, BorderLayout.WEST);
    this.add(strut2, BorderLayout.SOUTH);
    this.add(TestGroupPanel, BorderLayout.NORTH);
  }

    public void setPatient(Patient patient) {
        currentPatient = patient;
    }

    public void setSample(Sample sample) {
        currentSample = sample;
    }

    /**
     * Reloads the group's tests only if the listing was edited by hand, which throws away those
     * additions and deletions; an unedited listing is left alone.
     */
    public void resetTestGroupSelection() {
        if (datasetModified) selectTestsForGroup();
    }

    private void selectTestsForGroup() {
        // Stored before the query so a later focus loss with the same code returns early in
        // fetchGroupTests.
        currentTestGroup=groupField.getText().trim();
        groupName.setText(groupField.getName().trim());

        // Joins test to test_set on both test ID and sub type, giving one row per test and sub
        // type in the group. Quotes are doubled, so O'B becomes O''B inside the literal. The
        // column order matches columnLabels and the indices 0 and 1 that insertTestData reads.
        String query = "select test.test_id, test.sub_type, test.t_name" +
                    " from test, test_set" +
                    " where test_set.group_code = '" + currentTestGroup.replace("'", "''") + "'" +
                    " and test.test_id = test_set.test_id" +
                    " and test.sub_type = test_set.sub_type" +
                    " order by test.test_id, test.sub_type";

        logger.trace(query);
        // A new adapter for each query replaces the previous dataSet, including any rows that were
        // added by hand.
        dataSet = new JDBCAdapter(Common.getConnection());
        dataSet.executeQuery(query);
        datasetModified = false;
        setupDataTable();
    }

    private void setupDataTable() {
        dataSet.setColumnLabels(columnLabels);

        testDataTable = new JTable(dataSet);

        // The listener has to be attached to each new table's selection model, because the
        // previous table and its model are discarded.
        rowSM = testDataTable.getSelectionModel();
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // getMinSelectionIndex gives -1 when nothing is selected, and the next line keeps
                // that value as -1.
                focusedRow = lsm.getMinSelectionIndex();
                if (focusedRow < 0) focusedRow = -1;
            }
        });

        // Adding to the viewport makes this table its view, replacing the table shown before.
        jScrollPane1.getViewport().add(testDataTable, null);
    }

    private void fetchGroupTests() {
//  ---Already fetched?
        if (groupField.getText().trim().equals(currentTestGroup)) return;
//  ---Lookup group test data
        if (groupField.verifySelf()) {
            selectTestsForGroup();
        }
    }

	void groupField_focusLost(FocusEvent e) {
        groupName.setText(groupField.getName());
        fetchGroupTests();
	}

    /**
     * Inserts one Result per listed row: sample, patient, test code, sub type and today's work
     * date. A failed insert does not stop the loop. A primary-key violation is reported as already
     * scheduled, and any other failure makes the method return false. Needs dataSet, currentSample and
     * currentPatient to be set first.
     */
    public boolean insertTestData() {
        logger.trace("Creating Test Result records...");
        boolean allOK = true;
        
        // Each row is tried even after a failure. For example, with three rows where the second is
        // already scheduled, the second produces a message, the other two are inserted, and the
        // method returns true.
        for (int i = 0; i < dataSet.getRowCount(); i++) {
            Result row = new Result();
            row.setSampleID(currentSample.getSampleID());
            row.setPatientID(currentPatient.getPatientID());
            row.setTestCode(dataSet.getValueAt(i, 0).toString().trim());
            row.setSubType(dataSet.getValueAt(i, 1).toString().trim());
            row.setWorkDate(Common.today());
            boolean ok = row.insert();

            if (!ok) {
                // Wraps the last SQL exception held by Common so that a duplicate can be told
                // apart from other insert failures.
                LabMasterException lme = new LabMasterException(Common.getSQLException());
                if (lme.isPrimaryKeyViolation()) {
                    Common.showMessage("Test " + dataSet.getValueAt(i, 0).toString().trim() +
                            " Sub-Code " + dataSet.getValueAt(i, 1).toString().trim() +
                            " has already been scheduled for sample " + currentSample.getSampleID() +
                            " on date " + Common.today());
                } else {
                    allOK = false;
                }
            }
        }
        return allOK;
    }

	public boolean verifyFields() {
		boolean OK = true;
		// Fails, and moves focus back to the group field, when the entered code does not verify.
		OK = groupField.verifySelf();
		if (!OK) {
            groupField.requestFocus();
            return false;
        }
        return true;
	}

	void deleteButton_actionPerformed(ActionEvent e) {
        // Guards against -1 and against an index at or past the end, such as focusedRow 5 in a
        // table of 5 rows, which can happen after rows change under an old selection.
        if (focusedRow >= 0 && focusedRow < dataSet.getRowCount()) {
            dataSet.deleteRow(focusedRow);
            // Tells the table listeners that the row is gone, so the view redraws without it.
            dataSet.fireTableRowsDeleted(focusedRow, focusedRow);
            datasetModified = true;
        }
	}

	void addButton_actionPerformed(ActionEvent e) {
		boolean OK = false;
        int insertedRows = 0;

        // The dialog's selection is read once setVisible returns; a null result leaves the listing
        // untouched.
        TestLookupTable tl = new TestLookupTable(null, Common.getConnection());
        tl.setVisible(true);
        Vector v = tl.getSelectedRows();
        if (v != null) {
        // Add the selected tests to the listing
            if (dataSet == null) dataSet = new JDBCAdapter(Common.getConnection());
            dataSet.addRows(v);
            datasetModified = true;

            dataSet.setColumnLabels(columnLabels);

            // Rebuilds the table and its selection listener the same way setupDataTable does, so
            // that the new rows appear and can be selected for deletion.
            testDataTable = new JTable(dataSet);

            rowSM = testDataTable.getSelectionModel();
            rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            rowSM.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                    focusedRow = lsm.getMinSelectionIndex();
                    if (focusedRow < 0) focusedRow = -1;
                }
            });

            jScrollPane1.getViewport().add(testDataTable, null);
        }

        tl.dispose();
        tl = null;
	}

    public void setFileLogger(FileLogger fileLogger) {
        // A null logger is ignored, so the previously set one stays in place.
        if (fileLogger != null) {
            logger.trace("SampleTests: logging to " + fileLogger.getName().trim());
            sql_log = fileLogger;
        }
    }

    void setCaret(CustomCaret customCaret) {
        groupField.setCaret(customCaret);
    }

}
