/*
 * A Swing panel for recording a patient's diet and body measurements: a top area to start a new
 * diet or list existing ones and to save height and weight, a table of the current diet's
 * ingredients, and a bar to step through listed diets. The option combo sets the mode: "New"
 * clears and unlocks the entry fields, while "List" loads the patient's diets into paramData and
 * shows the first. Showing a diet loads its ingredient rows into currentIngredientCollection and
 * rebuilds the table over that collection. The add and delete buttons then edit the collection at
 * focusedRow, which the table's selection listener keeps up to date. setPatient must be called
 * before any list, run or save action, because each of them reads the current patient's ID.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Ingredient;
import org.bratezo.LabMaster.dbms.IngredientCollection;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientDiet;
import org.bratezo.LabMaster.dbms.PatientDietCollection;
import org.bratezo.LabMaster.dbms.PatientDietIngredient;
import org.bratezo.LabMaster.dbms.PatientDietIngredientCollection;
import org.bratezo.LabMaster.dbms.PatientParameterMaster;
import org.bratezo.LabMaster.dbms.PatientParameters;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.table.IntegerEditor;
import org.bratezo.table.LongEditor;
import org.bratezo.table.NumberEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.DecimalField;
import org.bratezo.util.IntegerField;
import org.bratezo.util.LongField;
import org.bratezo.util.NumberRenderer;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.TimestampRenderer;

public class PatientDietPanel extends javax.swing.JPanel {
  private static Logger logger = Logger.getLogger(PatientDietPanel.class.getName());

  private Frame parentFrame = null;
  private Patient currentPatient = null;
  /**
   * Diets listed for currentPatient by the "List" option; the record bar's 1-based record number N
   * selects row N-1 of this collection.
   */
  private PatientDietCollection paramData = new PatientDietCollection();
  /**
   * Diet whose ingredients are on show; set by the record bar and by saveDietData, and read by the
   * add button for the new rows' sequence number and patient ID.
   */
  private PatientDiet currentDiet = null;
  /**
   * Ingredient rows of the shown diet, and also the model behind dataTable; a fresh collection
   * replaces it each time a diet is shown or created.
   */
  private PatientDietIngredientCollection currentIngredientCollection = null;

  /**
   * Selection model of the dataTable built last; setSelectionMode switches it to the new table's
   * model each time the table is rebuilt.
   */
  private ListSelectionModel rowSM;
  private int currentSelectionMode = ListSelectionModel.SINGLE_SELECTION;
  private boolean isSingleSelectionMode = true;
  /**
   * Zero-based index of the lowest selected table row, or -1 when none is selected; the add button
   * inserts at this position and the delete button removes this row.
   */
  private int focusedRow = -1;
  private javax.swing.JButton addIngredientButton;
  private javax.swing.JPanel bottomPanel;
  private org.bratezo.util.basicField commentsField;
  private javax.swing.JScrollPane dataScrollPane;
  private javax.swing.JTable dataTable;
  private javax.swing.JButton deleteIngredientButton;
  private org.bratezo.util.basicField dietCodeDescriptionField;
  private org.bratezo.LabMaster.dbdata.DietCodeField dietCodeField;
  private javax.swing.JButton firstRecordButton;
  private org.bratezo.util.labelledDecimalField heightField;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JButton lastRecordButton;
  private javax.swing.JButton nextRecordButton;
  private org.bratezo.util.TimeStampField observationTimestamp;
  private javax.swing.JComboBox optionCombo;
  private javax.swing.JButton previousRecordButton;
  private org.bratezo.util.labelledIntegerField recordNumberField;
  private org.bratezo.util.labelledIntegerField recordTotalField;
  private javax.swing.JButton runDietSelectionButton;
  private javax.swing.JButton saveDietDataButton;
  private javax.swing.JButton saveParamDataButton;
  private javax.swing.JPanel topPanel;
  private org.bratezo.util.labelledDecimalField weightField;

  public PatientDietPanel() {
    initComponents();
  }

  /**
   * Puts the panel in its read-only start state: it stamps the current time, locks height and
   * weight, and turns off both save buttons until the "New" option unlocks them.
   */
  protected void initialise() {
    dietCodeField.setVerifier();
    observationTimestamp.setTimestamp(Common.current());
    saveParamDataButton.setEnabled(false);
    saveDietDataButton.setEnabled(false);
    heightField.setEnabled(false);
    weightField.setEnabled(false);
    heightField.setEditable(false);
    weightField.setEditable(false);
  }

  /**
   * Must be called before listing, running or saving, since those handlers call getPatientID on
   * this patient and would fail on null.
   */
  protected void setPatient(Patient p) {
    currentPatient = p;
  }

  /**
   * Creates every widget, wires each button and the combo to its handler, and lays out the top,
   * table and bottom areas with GroupLayout. The save, run and record-bar buttons all start
   * disabled.
   */
  private void initComponents() {
    topPanel = new javax.swing.JPanel();
    observationTimestamp = new org.bratezo.util.TimeStampField();
    heightField = new org.bratezo.util.labelledDecimalField();
    weightField = new org.bratezo.util.labelledDecimalField();
    saveParamDataButton = new javax.swing.JButton();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    dietCodeField = new org.bratezo.LabMaster.dbdata.DietCodeField();
    dietCodeDescriptionField = new org.bratezo.util.basicField();
    commentsField = new org.bratezo.util.basicField();
    optionCombo = new javax.swing.JComboBox();
    runDietSelectionButton = new javax.swing.JButton();
    saveDietDataButton = new javax.swing.JButton();
    bottomPanel = new javax.swing.JPanel();
    firstRecordButton = new javax.swing.JButton();
    previousRecordButton = new javax.swing.JButton();
    recordNumberField = new org.bratezo.util.labelledIntegerField();
    recordTotalField = new org.bratezo.util.labelledIntegerField();
    nextRecordButton = new javax.swing.JButton();
    lastRecordButton = new javax.swing.JButton();
    dataScrollPane = new javax.swing.JScrollPane();
    dataTable = new javax.swing.JTable();
    addIngredientButton = new javax.swing.JButton();
    deleteIngredientButton = new javax.swing.JButton();
    topPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    heightField.setLabel("Height");
    weightField.setLabel("Weight");
    saveParamDataButton.setText("Save Param Data");
    saveParamDataButton.setEnabled(false);
    saveParamDataButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveParamDataButtonActionPerformed(evt);
      }
    });

    jLabel1.setText("cm");
    jLabel2.setText("kg");
    // Only codes that exist are accepted, and the description found for a code is written into
    // dietCodeDescriptionField.
    dietCodeField.setCodeMustExist(true);
    dietCodeField.setInformationField(dietCodeDescriptionField);
    dietCodeField.setOrientation(0);
    commentsField.setLabel("Comments");
    // The first entry is only a prompt; optionComboItemStateChanged acts on "List" and "New" and
    // ignores anything else.
    optionCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Select...",
        "List", "New"}));
    optionCombo.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        optionComboItemStateChanged(evt);
      }
    });

    runDietSelectionButton.setText("Run");
    runDietSelectionButton.setEnabled(false);
    runDietSelectionButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        runDietSelectionButtonActionPerformed(evt);
      }
    });

    saveDietDataButton.setText("Save Diet");
    saveDietDataButton.setEnabled(false);
    saveDietDataButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveDietDataButtonActionPerformed(evt);
      }
    });

    GroupLayout topPanelLayout = new GroupLayout(topPanel);
    topPanel.setLayout(topPanelLayout);
    topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(topPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
        .addGroup(topPanelLayout.createSequentialGroup()
        .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(optionCombo, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
        .addComponent(runDietSelectionButton, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
        .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(topPanelLayout.createSequentialGroup()
        .addGap(17, 17, 17)
        .addComponent(dietCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(dietCodeDescriptionField, GroupLayout.PREFERRED_SIZE, 386, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(saveDietDataButton))
        .addGroup(topPanelLayout.createSequentialGroup()
        .addGap(7, 7, 7)
        .addComponent(commentsField, GroupLayout.PREFERRED_SIZE, 663, GroupLayout.PREFERRED_SIZE))))
        .addGroup(topPanelLayout.createSequentialGroup()
        .addComponent(observationTimestamp, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)
        .addGap(31, 31, 31)
        .addComponent(heightField, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
        .addGap(4, 4, 4)
        .addComponent(jLabel1)
        .addGap(44, 44, 44)
        .addComponent(weightField, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
        .addGap(1, 1, 1)
        .addComponent(jLabel2)
        .addGap(90, 90, 90)
        .addComponent(saveParamDataButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(topPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(topPanelLayout.createSequentialGroup()
        .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        .addComponent(dietCodeDescriptionField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(dietCodeField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent(saveDietDataButton, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        .addGap(8, 8, 8)
        .addComponent(commentsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGroup(topPanelLayout.createSequentialGroup()
        .addComponent(optionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(runDietSelectionButton)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE)
        .addComponent(weightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGroup(GroupLayout.Alignment.LEADING, topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(saveParamDataButton)
        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE))
        .addComponent(heightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent(observationTimestamp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap()));
    // Keeps the comments and description fields at the same height whatever their preferred sizes
    // are.
    topPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[]{commentsField, dietCodeDescriptionField});

    bottomPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    // The four record-bar buttons stay disabled until a listing finds at least one diet.
    firstRecordButton.setText("|<");
    firstRecordButton.setEnabled(false);
    firstRecordButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        firstRecordButtonActionPerformed(evt);
      }
    });

    bottomPanel.add(firstRecordButton);

    previousRecordButton.setText("<");
    previousRecordButton.setEnabled(false);
    previousRecordButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        previousRecordButtonActionPerformed(evt);
      }
    });

    bottomPanel.add(previousRecordButton);

    recordNumberField.setColumns(3);
    recordNumberField.setEditable(false);
    recordNumberField.setEnabled(false);
    recordNumberField.setLabel("Record");
    // The record number is 1-based for display; handlers subtract one to index paramData.
    recordNumberField.setValue(new Integer(0));
    bottomPanel.add(recordNumberField);

    recordTotalField.setColumns(3);
    recordTotalField.setEditable(false);
    recordTotalField.setEnabled(false);
    recordTotalField.setLabel("Of");
    recordTotalField.setValue(new Integer(0));
    bottomPanel.add(recordTotalField);

    nextRecordButton.setText(">");
    nextRecordButton.setEnabled(false);
    nextRecordButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        nextRecordButtonActionPerformed(evt);
      }
    });

    bottomPanel.add(nextRecordButton);

    lastRecordButton.setText(">|");
    lastRecordButton.setEnabled(false);
    lastRecordButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        lastRecordButtonActionPerformed(evt);
      }
    });

    bottomPanel.add(lastRecordButton);

    // This empty four-column model is shown only until populateDietDataTable places a new
    // EditableJTable in the scroll pane.
    dataTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{
          {null, null, null, null},
          {null, null, null, null},
          {null, null, null, null},
          {null, null, null, null}
        },
        new String[]{
          "Title 1", "Title 2", "Title 3", "Title 4"
        }
    )
    );
    dataScrollPane.setViewportView(dataTable);

    addIngredientButton.setText("Add");
    addIngredientButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        addIngredientButtonActionPerformed(evt);
      }
    });

    deleteIngredientButton.setText("Delete");
    deleteIngredientButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        deleteIngredientButtonActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, 813, Short.MAX_VALUE)
        .addGroup(layout.createSequentialGroup()
        .addComponent(dataScrollPane, GroupLayout.PREFERRED_SIZE, 712, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        .addComponent(addIngredientButton, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
        .addComponent(deleteIngredientButton, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(dataScrollPane, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
        .addGroup(layout.createSequentialGroup()
        .addComponent(addIngredientButton)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(deleteIngredientButton)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );
  }

  /**
   * Reads the combo's current item rather than the event's item. A combo change delivers both a
   * deselect and a select event, so the matching branch runs once for each event.
   */
  private void optionComboItemStateChanged(java.awt.event.ItemEvent evt) {
    String selectedOption = (String) optionCombo.getSelectedItem();
    // The comparison ignores case, so "New" matches "NEW". Choosing "Select..." matches neither
    // branch and leaves the panel unchanged.
    if (selectedOption.equalsIgnoreCase("NEW")) {
      // Clear the diet and patient parameter information.
      PatientDiet pd = new PatientDiet();
      dietCodeField.setText("");
      dietCodeDescriptionField.setText("");
      heightField.setText("");
      weightField.setText("");
      // A new entry starts timestamped now, replacing the timestamp of any diet shown before.
      observationTimestamp.setTimestamp(Common.current());

      heightField.setEnabled(true);
      weightField.setEnabled(true);
      heightField.setEditable(true);
      weightField.setEditable(true);
      // Both saves are enabled together; each handler later disables its own button.
      saveParamDataButton.setEnabled(true);
      saveDietDataButton.setEnabled(true);
    } else if (selectedOption.equalsIgnoreCase("LIST")) {
      // Listing is read-only, so editing and saving are locked again before the diets load.
      saveParamDataButton.setEnabled(false);
      saveDietDataButton.setEnabled(false);
      heightField.setEnabled(false);
      weightField.setEnabled(false);
      heightField.setEditable(false);
      weightField.setEditable(false);

      // Reloads paramData from storage for the patient's ID; a null currentPatient throws here.
      paramData.listDietsForPatient(currentPatient.getPatientID());
      if (paramData.getRowCount() > 0) {
        firstRecordButton.setEnabled(true);
        nextRecordButton.setEnabled(true);
        previousRecordButton.setEnabled(true);
        lastRecordButton.setEnabled(true);
        // Sets the total to the row count and then shows record 1 through the first-record
        // handler, passing null because that handler does not use the event.
        recordTotalField.setValue(paramData.getRowCount());
        firstRecordButtonActionPerformed(null);
      } else {
        firstRecordButton.setEnabled(false);
        nextRecordButton.setEnabled(false);
        previousRecordButton.setEnabled(false);
        lastRecordButton.setEnabled(false);
        // With no diets the bar is disabled and the total reads 0, but the code fields and the
        // table keep what they showed before.
        recordTotalField.setValue(0);
      }
    }
  }

  /**
   * Jumps to the end: with 4 diets the record field reads 4 and row 3 of paramData is displayed.
   */
  private void lastRecordButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (paramData.getRowCount() > 0) {
      int selectedRow = paramData.getRowCount();
      recordNumberField.setValue(selectedRow);
      currentDiet = (PatientDiet) paramData.getSelectedRow(selectedRow - 1);
      displayPatientDietData(currentDiet);
    }
  }

  /**
   * Repeats the combo's work on demand. For "New" it inserts a diet header built from the code
   * fields and loads its default ingredients; unlike saveDietData it neither calls verifySelf nor
   * updates currentDiet.
   */
  private void runDietSelectionButtonActionPerformed(java.awt.event.ActionEvent evt) {
    String selectedOption = (String) optionCombo.getSelectedItem();
    if (selectedOption.equalsIgnoreCase("NEW")) {
      PatientDiet header = new PatientDiet();
      header.setSequenceNumber();
      header.setPatientID(currentPatient.getPatientID());
      header.setDietCode(dietCodeField.getText());
      header.setDescription(dietCodeDescriptionField.getText());
      header.setObservationTimestamp(Common.current());
      // The ingredient table is rebuilt only when the insert reports success; on failure the
      // previous table stays.
      boolean ok = header.insert();
      if (ok) {
        currentIngredientCollection = new PatientDietIngredientCollection();
        currentIngredientCollection.loadDefaultIngredientsForDiet(header);
        populateDietDataTable(currentIngredientCollection);
      }
    } else if (selectedOption.equalsIgnoreCase("LIST")) {
      // Same steps as the "List" branch of optionComboItemStateChanged, so running a listing again
      // picks up diets saved since.
      paramData.listDietsForPatient(currentPatient.getPatientID());
      if (paramData.getRowCount() > 0) {
        firstRecordButton.setEnabled(true);
        nextRecordButton.setEnabled(true);
        previousRecordButton.setEnabled(true);
        lastRecordButton.setEnabled(true);
        recordTotalField.setValue(paramData.getRowCount());
        firstRecordButtonActionPerformed(null);
      } else {
        firstRecordButton.setEnabled(false);
        nextRecordButton.setEnabled(false);
        previousRecordButton.setEnabled(false);
        lastRecordButton.setEnabled(false);
        recordTotalField.setValue(0);
      }

    }
  }

  /**
   * Copies the diet's code, description and timestamp into the header fields. It then loads the
   * diet's ingredients, keyed by the panel patient's ID and the diet's sequence number, into a new
   * collection, and rebuilds the table around it.
   */
  private void displayPatientDietData(PatientDiet pd) {
    dietCodeField.setText(pd.getDietCode());
    dietCodeDescriptionField.setText(pd.getDescription());
    observationTimestamp.setTimestamp(pd.getTimestamp());
    currentIngredientCollection = new PatientDietIngredientCollection();
    currentIngredientCollection.loadDataForPatientDiet(currentPatient.getPatientID(), pd.getSequenceNumber());
    populateDietDataTable(currentIngredientCollection);
  }

  /**
   * Builds a new EditableJTable around the given model on every call instead of swapping the old
   * table's model, so editors, renderers, the mouse listener and the selection listener are all
   * set up again. It does nothing but log a warning when no patient is set.
   */
  private void populateDietDataTable(AbstractTableModel data) {
    if (currentPatient == null) {
      logger.warn("No patient set for panel, can't select data.");
      return;
    }
    // String cells use the editor built with "UPPER", and the columns overridden below use the one
    // built with "MIXED"; each editor is given the model as well as its field.
    StringEditor uce = new StringEditor(
        new SettableCaseJTextField("UPPER"), data);
    StringEditor lce = new StringEditor(
        new SettableCaseJTextField("MIXED"), data);
    NumberEditor deciEdit = new NumberEditor(
        new DecimalField(), data);
    IntegerEditor intEdit = new IntegerEditor(
        new IntegerField(), data);
    LongEditor longEdit = new LongEditor(
        new LongField(), data);
    // The field is reassigned, so confirmDelete and setSelectionMode later see this new table
    // rather than the one from initComponents.
    dataTable = new EditableJTable(data);
    dataTable.setDefaultEditor(String.class, uce);
    dataTable.setDefaultEditor(Double.class, deciEdit);
    dataTable.setDefaultEditor(Integer.class, intEdit);
    dataTable.setDefaultEditor(Long.class, longEdit);
    // Per-column editors take precedence over the class defaults set above. The model must have at
    // least six columns for getColumn(5) to succeed.
    javax.swing.table.TableColumnModel tm = dataTable.getColumnModel();
    // columns five and six use the alternative case-switcher.
    tm.getColumn(4).setCellEditor(lce);
    tm.getColumn(5).setCellEditor(lce);

    // Column widths come from the model only when it supplies them, and the array needs one entry
    // per column. The later switch to AUTO_RESIZE_ALL_COLUMNS makes JTable stretch the columns to
    // the viewport, starting from these preferred widths.
    if (data instanceof ExtendedTableMetaData) {
      dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      int colWidths[] =
          ((ExtendedTableMetaData) data).getColumnWidths();
      for (int i = 0; i < tm.getColumnCount(); i++) {
        tm.getColumn(i).setPreferredWidth(colWidths[i]);
      }
    }
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // Timestamp cells are rendered with the pattern shown, which gives hour and minute followed by
    // day, abbreviated month and year.
    TimestampRenderer dtr = new TimestampRenderer("HH:mm dd-MMM-yyyy");

    NumberRenderer FloatRenderer = new NumberRenderer("#######.00", Double.class);
    // Integer and Long cells share one renderer, built for Long, with a digits-only pattern;
    // Double cells use a pattern with two decimal places.
    NumberRenderer IntegerRenderer = new NumberRenderer("##########", Long.class);

    // set the renderers to be applied to Column Classes.
    dataTable.setDefaultRenderer(java.sql.Timestamp.class, dtr);
    dataTable.setDefaultRenderer(Double.class, FloatRenderer);
    dataTable.setDefaultRenderer(Integer.class, IntegerRenderer);
    dataTable.setDefaultRenderer(Long.class, IntegerRenderer);

    // and finally add the mouse listener to the table.
    MouseAdapter rowMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // No action is taken for any click yet.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
        }
        if (SwingUtilities.isMiddleMouseButton(e)) {
        }

        if (SwingUtilities.isRightMouseButton(e)) {
        }
      }
    };

    dataTable.addMouseListener(rowMouseListener);

    // A JViewport holds a single view, so adding the new table replaces the old one in the scroll
    // pane.
    dataScrollPane.getViewport().add(dataTable, null);
    // This must come after the table is replaced, because setSelectionMode takes the selection
    // model from the current dataTable.
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Notifies the new table that all rows may have changed so that it repaints with the loaded
    // data.
    data.fireTableDataChanged();
  }

  /**
   * Records the mode and then attaches to the current table's selection model. The old model, if
   * any, is given the mode first, and rowSM is then moved to the new table's model, which gets the
   * mode and a listener that keeps focusedRow current.
   */
  private void setSelectionMode(int sm) {

    currentSelectionMode = sm;
    if (currentSelectionMode == ListSelectionModel.SINGLE_SELECTION) {
      isSingleSelectionMode = true;
    } else {
      isSingleSelectionMode = false;
    }
    if (rowSM != null) {
      rowSM.setSelectionMode(sm);
    }
    rowSM = dataTable.getSelectionModel();
    rowSM.setSelectionMode(currentSelectionMode);

    // Listen for changes in the selection
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        javax.swing.ListSelectionModel lsm =
            (javax.swing.ListSelectionModel) e.getSource();
        // getMinSelectionIndex returns -1 for an empty selection, and in a multiple-selection mode
        // it gives the lowest row: rows 2 and 5 selected give focusedRow 2.
        focusedRow = lsm.getMinSelectionIndex();
        if (focusedRow < 0) {
          focusedRow = -1;
        }
      }
    });
  }

  /**
   * Saves height and weight under a new parameter header. It returns without writing anything when
   * both fields are empty; otherwise it inserts the header and then one row for each value
   * present, each row carrying the header's sequence number and patient ID.
   */
  private void saveParamDataButtonActionPerformed(java.awt.event.ActionEvent evt) {
    Double height = heightField.getDoubleValue();
    Double weight = weightField.getDoubleValue();
    if (height == null && weight == null) {
      return;
    }

    // Create a parameter header, then insert the height and weight rows under it.
    PatientParameterMaster ppm = new PatientParameterMaster();
    ppm.setSequenceNumber();
    ppm.setPatientID(currentPatient.getPatientID());
    ppm.setObservationTimestamp(Common.current());
    ppm.setDescription("Auto-created header for parameters.");
    ppm.setNew(true);
    boolean ok = ppm.insert();
    if (ok) {
      // With a height of 172 and a blank weight, only a HEIGHT row in cm is written under the new
      // header.
      if (height != null) {
        PatientParameters pp = new PatientParameters();
        pp.setSequenceNumber(ppm.getSequenceNumber());
        pp.setPatientID(ppm.getPatientID());
        pp.setParamCode("HEIGHT");
        pp.setAmount(height);
        pp.setUnitCode("cm");
        // The results of the row inserts are not checked, and only the header's insert decides
        // whether the fields lock below.
        pp.insert();
      }
      if (weight != null) {
        PatientParameters pp = new PatientParameters();
        pp.setSequenceNumber(ppm.getSequenceNumber());
        pp.setPatientID(ppm.getPatientID());
        pp.setParamCode("WEIGHT");
        pp.setAmount(weight);
        pp.setUnitCode("kg");
        pp.insert();
      }
      // After a successful header insert the fields lock and the button turns off; selecting "New"
      // again unlocks them.
      heightField.setEditable(false);
      weightField.setEditable(false);
      saveParamDataButton.setEnabled(false);
    }
  }

  /**
   * Shows row 0 as record 1; the field must be set before the display call because the previous
   * and next handlers read it back as the position.
   */
  private void firstRecordButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (paramData.getRowCount() > 0) {
      recordNumberField.setValue(1);
      currentDiet = (PatientDiet) paramData.getSelectedRow(0);
      displayPatientDietData(currentDiet);
    }
  }

  /**
   * Converts the 1-based record number to the previous zero-based row: record 3 gives row 1, shown
   * as record 2, and record 1 gives -1, which is clamped to row 0 so the view stays on the first
   * record.
   */
  private void previousRecordButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (paramData.getRowCount() > 0) {
      int dataRow = recordNumberField.getIntegerValue().intValue() - 2;
      if (dataRow < 0) {
        dataRow = 0;
      }
      recordNumberField.setValue(dataRow + 1);
      currentDiet = (PatientDiet) paramData.getSelectedRow(dataRow);
      displayPatientDietData(currentDiet);
    }
  }

  /**
   * The 1-based record number is already the zero-based index of the next row: at record 3 of 5,
   * row 3 is shown as record 4. At record 5 of 5, row 5 is clamped to row 4 so the view stays on
   * the last record.
   */
  private void nextRecordButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (paramData.getRowCount() > 0) {
      int dataRow = recordNumberField.getIntegerValue();
      if (dataRow >= paramData.getRowCount()) {
        dataRow = paramData.getRowCount() - 1;
      }
      recordNumberField.setValue(dataRow + 1);
      currentDiet = (PatientDiet) paramData.getSelectedRow(dataRow);
      displayPatientDietData(currentDiet);
    }
  }

  /**
   * Opens a modal multi-select lookup of all ingredients. Because the dialog is modal, setVisible
   * returns only after it closes, so the selection can be read straight afterwards. Each chosen
   * ingredient becomes a new row with amount 0 for currentDiet. currentDiet must already be set,
   * by listing and navigating or by saving a new diet.
   */
  private void addIngredientButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // All ingredients are loaded read-only into the lookup, and the user's picks are turned into
    // rows for the current diet.
    String headerText = "List of Ingredients";
    try {
      IngredientCollection data = new IngredientCollection();
      data.setEditable(false);
      data.loadFromPersistentStore();

      // The lookup dialog is owned by the window that holds this panel, which is cast to Frame.
      java.awt.Frame parent = (java.awt.Frame) javax.swing.SwingUtilities.getWindowAncestor(this);
      DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
      table.setMultipleSelectionMode(true);
      table.setData(data);
      // Without an owner window, the dialog keeps its default location.
      if (parent != null) {
        table.setLocation(parent.getX() + 50, parent.getY() + 50);
      }
      table.setVisible(true);
      // The selection is read before dispose so that it is taken from the open dialog object; a
      // null list adds nothing.
      ArrayList objects = table.getSelectedRows();

      table.dispose();
      if (objects != null) {
        for (int i = 0; i < objects.size(); i++) {
          Ingredient ig = (Ingredient) objects.get(i);
          PatientDietIngredient pdi = new PatientDietIngredient();
          pdi.setSequenceNumber(currentDiet.getSequenceNumber());
          pdi.setPatientID(currentDiet.getPatientID());
          pdi.setAmount(0);
          pdi.setIngredientCode(ig.getIngredientCode());
          pdi.setNew(true);
          // Each new row goes into the collection at focusedRow, which is -1 when no table row is
          // selected.
          this.currentIngredientCollection.addRow(pdi, focusedRow);
        }
      }
    } catch (Exception exe) {
      logger.warn(": Exception running LookupTable code.", exe);
    }
  }

  /**
   * Checks for a selected row first, then asks confirmDelete, which also rejects an empty table,
   * and only then removes the row from the collection.
   */
  private void deleteIngredientButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (focusedRow < 0) {
      Common.showMessage(parentFrame, "No Selection",
          "You need to select a row before deleting it.");
    } else if (confirmDelete()) {
      currentIngredientCollection.deleteRow(focusedRow);
    }
  }

  /**
   * Creates a new diet header once the diet code passes its own verification, stamped with the
   * current time. On success it loads the diet's default ingredients, makes this header
   * currentDiet so that added ingredients attach to it, and shows the table.
   */
  private void saveDietDataButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (dietCodeField.verifySelf()) {
      PatientDiet header = new PatientDiet();
      header.setSequenceNumber();
      header.setPatientID(currentPatient.getPatientID());
      header.setDietCode(dietCodeField.getText());
      header.setDescription(dietCodeDescriptionField.getText());
      header.setObservationTimestamp(Common.current());
      boolean ok = header.insert();
      if (ok) {
        currentIngredientCollection = new PatientDietIngredientCollection();
        currentIngredientCollection.loadDefaultIngredientsForDiet(header);
        currentDiet = header;
        populateDietDataTable(currentIngredientCollection);
      }
      // The button is disabled even when the insert fails, so a failed save cannot be retried
      // until "New" is chosen again.
      saveDietDataButton.setEnabled(false);
    } else {
      // A code that fails verification shows the field's own title and message, and nothing is
      // written.
      Common.showMessage(parentFrame, dietCodeField.getDialogTitle(),
          dietCodeField.getDialogMessage());
    }
  }


  /**
   * Returns true only when the user confirms the deletion. An empty table shows a message and
   * returns false before any dialog opens.
   */
  public boolean confirmDelete() {
    if (dataTable.getRowCount() == 0) {
      Common.showMessage("No Data In Table",
          "The table is empty, there is nothing to delete.");
      return false;
    }
    // Sort out which row we're deleting.
    Integer selected = focusedRow;
    if (selected == null) {
      Common.showMessage("No Selected Row",
          "There is no row selected for deletion.");
      return false;
    }
    // Cancel is passed as the initial value, so it is the default button and pressing Enter does
    // not delete.
    Object[] options = {"OK", "Cancel"};
    int ok = JOptionPane.showOptionDialog(this,
        "Please confirm deletion of the selected row\n"
        + " (Note: Deleted rows can NOT be recovered)",
        "Confirm Deletion",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null,
        options,
        options[1]);
    // With a custom options array, showOptionDialog returns the index of the chosen option: OK at
    // index 0 equals YES_OPTION, while Cancel (1) or closing the dialog (-1) returns false.
    if (ok == JOptionPane.YES_OPTION) {
      return true;
    } else {
      return false;
    }
  }


}
