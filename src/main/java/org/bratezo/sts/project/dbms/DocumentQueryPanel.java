/*
 * Collects document search criteria from a form, copies them into a Document, and hands that
 * Document to DocumentTableMetaData to build a query. The results are shown in a DocumentTable
 * window, which is created on the first search and reused afterwards. initialise must be called
 * after construction to load the four combo lists. The host dialog does this, then registers
 * itself through setParentDialog so that Quit can hide it. setDocument can pre-fill the form; it
 * also locks the document number.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.bratezo.sts.project.dbms.dbFields.DocumentStatusCombo;
import org.bratezo.sts.project.dbms.dbFields.DocumentTypeCombo;
import org.bratezo.sts.project.dbms.dbFields.ProjectIDField;
import org.bratezo.sts.project.dbms.dbFields.STSStaffCombo;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;
import org.bratezo.util.labelledIntegerField;

/**
 * Simple panel for entering Document search criteria.
 * To use, place in DocumentQueryDialog.
 */
public class DocumentQueryPanel extends JPanel {
  /**
   * Replaced with a fresh instance on every search. The results window reads its query from it.
   */
  DocumentTableMetaData dtm = null;
  /**
   * Null until the first search. Quit hides and disposes it but does not clear the reference.
   */
  DocumentTable dt = null;

  private JFrame parentFrame = null;
  private JDialog parentDialog = null;
  /**
   * savedItem holds whatever setDocument received, starting as a blank Document. editableItem is
   * the copy that each search overwrites with the form values.
   */
  private Document savedItem = new Document();
  private Document editableItem = new Document();
  /**
   * Stays in insert mode until setDocument is called. In insert mode Quit discards savedItem.
   */
  private boolean insertMode = true;
  private boolean updateMode = false;
  private Connection dbConn;
  boolean isUpdateMode = false;
  private labelledIntegerField documentNumberField = new labelledIntegerField();
  private ProjectIDField projectIDField = new ProjectIDField();
  private basicField descriptionField = new basicField();
  JPanel namePanel = new JPanel();
  JPanel nameSubPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  BorderLayout borderLayout2 = new BorderLayout();
  TitledBorder titledBorder3;
  private JButton quitButton = new JButton();
  private JPanel buttonPanel = new JPanel();
  private JButton queryButton = new JButton();
  private JLabel jLabel5 = new JLabel();
  private labelledDateField requiredCompletionDate = new labelledDateField();
  private labelledDateField actualCompletionDate = new labelledDateField();
  private STSStaffCombo authorIDField = new STSStaffCombo();
  private STSStaffCombo enteredByIDField = new STSStaffCombo();
  private basicField locationURLField = new basicField();
  private Component component1;
  private JPanel jPanel1 = new JPanel();
  private DocumentTypeCombo documentTypeCombo = new DocumentTypeCombo();
  private DocumentStatusCombo documentStatusCombo = new DocumentStatusCombo();
  private Component component2;

  public DocumentQueryPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    component1 = Box.createHorizontalStrut(18);
    component2 = Box.createHorizontalStrut(20);
    this.setLayout(borderLayout1);
    titledBorder2 = new TitledBorder("Document Details");
    namePanel.setBorder(titledBorder2);
    namePanel.setPreferredSize(new Dimension(675, 88));
    namePanel.setLayout(borderLayout2);
    documentNumberField.setOrientation(0);
    documentNumberField.setLabel("Document ID");
    // Enables the check that verifySelf runs before every search.
    documentNumberField.setVerifier();
    quitButton.setText("Quit");
    quitButton.setToolTipText("");
    quitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    queryButton.setText("Search");
    // The Search button reuses the save handler name; what it actually does is run the query.
    queryButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    jLabel5.setText("              ");
    jLabel5.setToolTipText("     ");
    this.setPreferredSize(new Dimension(600, 300));
    this.setToolTipText("");
    projectIDField.setOrientation(0);
    projectIDField.setLabel(" Project");
    projectIDField.setColumns(12);
    descriptionField.setLabel("Description");
    descriptionField.setColumns(45);
    nameSubPanel1.setPreferredSize(new Dimension(584, 62));
    requiredCompletionDate.setLabel("Req Completion Date");
    actualCompletionDate.setLabel("Actual Completion Date");
    authorIDField.setPreferredSize(new Dimension(320, 43));
    authorIDField.setLabel("Document Author");
    enteredByIDField.setPreferredSize(new Dimension(320, 43));
    enteredByIDField.setLabel("Entered By");
    locationURLField.setLabel("Location URL");
    locationURLField.setText("");
    locationURLField.setColumns(45);
    documentTypeCombo.setPreferredSize(new Dimension(300, 43));
    documentTypeCombo.setLabel("Document Type");
    documentStatusCombo.setPreferredSize(new Dimension(300, 43));
    documentStatusCombo.setLabel("Document Status");
    nameSubPanel1.add(documentNumberField, null);
    nameSubPanel1.add(projectIDField, null);
    nameSubPanel1.add(descriptionField, null);
    nameSubPanel1.add(requiredCompletionDate, null);
    nameSubPanel1.add(component1, null);
    nameSubPanel1.add(actualCompletionDate, null);
    nameSubPanel1.add(authorIDField, null);
    nameSubPanel1.add(enteredByIDField, null);
    nameSubPanel1.add(locationURLField, null);
    nameSubPanel1.add(jPanel1, null);
    jPanel1.add(documentStatusCombo, null);
    jPanel1.add(component2, null);
    jPanel1.add(documentTypeCombo, null);
    add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(queryButton, null);
    buttonPanel.add(jLabel5, null);
    buttonPanel.add(quitButton, null);
    // The criteria panel sits in the EAST region, and nothing is placed in CENTER.
    add(namePanel, BorderLayout.EAST);
    namePanel.add(nameSubPanel1, BorderLayout.CENTER);
  }

  /**
   * Must run once before the form is used, or the combos stay empty.
   */
  public void initialise() {
    fillComboBoxes();
  }

  /**
   * Clears only the number, project and description fields. Dates and combo selections keep their
   * values.
   */
  public void clearForm() {
    documentNumberField.setText("");
    projectIDField.setText("");
    descriptionField.setText("");
  }

  /**
   * A null number leaves the field's current value unchanged.
   */
  public void setDocumentNumber(Integer num) {
    if (num != null) {
      documentNumberField.setValue(num);
    }
  }

  /**
   * These setters ignore null and trim the rest. For example, " Spec " is shown as "Spec".
   */
  public void setDescriptionField(String s) {
    if (s != null) {
      descriptionField.setText(s.trim());
    }
  }

  public void setLocationURLField(String s) {
    if (s != null) {
      locationURLField.setText(s.trim());
    }
  }

  public void setProjectIDField(String s) {
    if (s != null) {
      projectIDField.setText(s.trim());
    }
  }

  /**
   * Getters trim, so a field holding only spaces returns an empty string rather than null.
   */
  public String getDescriptionField() {
    return descriptionField.getText().trim();
  }

  public String getLocationURLField() {
    return locationURLField.getText().trim();
  }

  public String getProjectIDField() {
    return projectIDField.getText().trim();
  }

  public Integer getDocumentIDField() {
    return documentNumberField.getIntegerValue();
  }

  /**
   * If cloning fails, the message is printed and editableItem keeps its previous value, which is
   * the initial blank Document on the first call. The fields are then filled from that object.
   * Only the number, URL and description are shown; the other criteria keep their current form
   * values.
   */
  public void setDocument(Document me) {
    savedItem = me;
    try {
      editableItem = (Document) me.clone();
    } catch (CloneNotSupportedException cne) {
      System.out.println("DocumentDataPanel: attempt to clone object failed.");
    }
    updateMode = true;
    insertMode = false;
    setDocumentNumber(editableItem.getDocumentNumber());
    setLocationURLField(editableItem.getLocationURL());
    setDescriptionField(editableItem.getDescription());
    // The number shown belongs to the given document, so it is locked against editing.
    documentNumberField.setEditable(false);
  }

  /**
   * Returns the object given to setDocument, the initial blank Document, or null once Quit has run
   * in insert mode.
   */
  public Document getDocument() {
    return savedItem;
  }

  public void setParent(JFrame parent) {
    parentFrame = parent;
  }

  public void setParentDialog(JDialog parent) {
    parentDialog = parent;
  }

  /**
   * A JButton's action command defaults to its text, so clicking Quit passes "Quit", never
   * "SUCCESS". In insert mode that clears savedItem. A parent frame takes precedence and is
   * disposed; a parent dialog is only hidden, so it can be shown again.
   */
  void quitButton_actionPerformed(ActionEvent e) {
    /* Clean up nicely */
    if (dt != null) {
      dt.setVisible(false);
      dt.dispose();
    }
    if (!e.getActionCommand().equalsIgnoreCase("SUCCESS"))
    {
      if (insertMode) {
        savedItem = null;
      }
    }
    if (parentFrame != null)
    {
      parentFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      parentFrame.setVisible(false);
      parentFrame.dispose();
    }
    else if (parentDialog != null) {
      parentDialog.setVisible(false);
    }
  }

  // Called if user clicks the search button... search for documents
  // matching current criteria.
  void saveButton_actionPerformed(ActionEvent e) {
    // An invalid document number stops the search silently.
    boolean OK = documentNumberField.verifySelf();
    if (!OK)
      return;
    // Every criterion is copied in, including null combo selections and dates. The project ID is
    // taken as raw field text, not through the trimming getter.
    editableItem.setDocumentNumber(getDocumentIDField());
    editableItem.setLocationURL(getLocationURLField());
    editableItem.setDescription(getDescriptionField());
    editableItem.setActualCompletionDate(actualCompletionDate.getDate());
    editableItem.setAuthorID(authorIDField.getSelectedItem());
    editableItem.setCurrentStatus(documentStatusCombo.getSelectedItem());
    editableItem.setDocumentType(documentTypeCombo.getSelectedItem());
    editableItem.setEnteredBy(enteredByIDField.getSelectedItem());
    editableItem.setProjectID(projectIDField.getText());
    editableItem.setRequiredCompletionDate(requiredCompletionDate.getDate());
    dtm = new DocumentTableMetaData();
    dtm.buildQuery(editableItem);
    // The window is built once. Later searches only swap in the new metadata and re-run
    // initialise.
    if (dt == null) {
       dt = new DocumentTable();
       dt.setRunStatus(false);
       // the results window stays usable while this (modal) query dialog is open
       dt.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    }
    // The metadata must be set before initialise, which displays results for the query it carries.
    dt.setDocumentMetaData(dtm);
    dt.initialise();
  }

  /**
   * Each combo has setNullSelection(true) applied before selectData loads its items.
   */
  private void fillComboBoxes() {
    documentTypeCombo.setNullSelection(true);
    documentTypeCombo.selectData();
    documentStatusCombo.setNullSelection(true);
    documentStatusCombo.selectData();
    authorIDField.setNullSelection(true);
    authorIDField.selectData();
    enteredByIDField.setNullSelection(true);
    enteredByIDField.selectData();
  }

}
