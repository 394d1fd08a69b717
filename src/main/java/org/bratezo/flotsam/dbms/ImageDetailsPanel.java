/*
 * Provides a Swing form for cataloguing images in the database one at a time. Go loads the file,
 * directory or multiple selection from the location field into a FileStreamNavigator window. Every
 * navigation event from the button panel moves through that stream and calls updateScreenDetails,
 * which fills the fields from the current file and, when exactly one stored row matches its name,
 * from that row. Save copies the fields into the shared ObjectStore, inserts it, stores the
 * category and classification choices under the new object id, can add it to a sequence, and then
 * moves on to the next image. Quit disposes the viewer and either ends the program or hides the
 * containing window.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bratezo.flotsam.FileStreamNavigator;
import org.bratezo.util.FileRenamer;
import org.bratezo.util.LatLongField;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.basicField;

public class ImageDetailsPanel
    extends JPanel {

  /**
   * Title prefix for the viewer; the location text is appended to it once images are loaded.
   */
  protected String pictureFrameTitle = "Displaying Images To Load From ";

  /**
   * Viewer shared by loading, navigation, rename and copy; close() sets it to null, so none of
   * these may run after close.
   */
  protected FileStreamNavigator imageStream = new FileStreamNavigator();

  /**
   * Reads and writes to the database.
   */
  protected SQLWrapper query = new SQLWrapper();

  /**
   * The current object to be updated or inserted.
   */
  protected ObjectStore currentObject = new ObjectStore();

  /**
   * When true, each successful save also links the new object to currentSequence.
   */
  protected boolean sequenceAutoLoad = false;

  /**
   * Sequence code that saved objects are added to when sequence auto-loading is on.
   */
  protected String currentSequence = "";

  protected boolean DEBUGMODE = false;

  /**
   * Indicates that the panel will be displayed as a modal dialog.
   */
  protected boolean panelIsModal = false;

  /**
   * The containing frame, or null if panel is not contained in anything.
   */
  protected Container parentFrame = null;

  /**
   * Indicates when this panel is running in standalone mode.
   */
  protected boolean isStandAlone = true;

  /**
   * Indicates whether the Description field should be cleared at load time
   * when no reference data is available.
   */
  protected boolean clearDescription = false;

  /**
   * Indicates whether the Creation date field should be cleared at load time
   * when no reference data is available.
   */
  protected boolean clearCreationDate = false;

  /**
   * Indicates whether the Reference date field should be cleared at load time
   * when no reference data is available.
   */
  protected boolean clearRefDate = false;

  /**
   * Indicates whether the Lat Long field should be cleared at load time
   * when no reference data is available.
   */
  protected boolean clearLatLong = false;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel FileSubDirectoryPanel = new JPanel();
  JPanel FileDetailsPanel1 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  basicField fileNameField = new basicField();
  LatLongField latLongField = new LatLongField();
  TimeStampField referenceTimeField = new TimeStampField();
  TimeStampField creationTimeField = new TimeStampField();
  basicField descriptionField = new basicField();
  basicField baseURLField = new basicField();
  ObjectSubTypes subTypeCombo = new ObjectSubTypes();
  JPanel comboPanel = new JPanel();
  ObjectTypes typeCombo = new ObjectTypes();
  AuthorSet authorCombo = new AuthorSet();
  JButton saveButton = new JButton();
  JPanel saveButtonPanel = new JPanel();
  JPanel mainPanel = new JPanel();
  JButton quitButton = new JButton();
  FlowLayout flowLayout2 = new FlowLayout();
  ClassificationPanel categoriesPanel = new ClassificationPanel();
  GridLayout gridLayout3 = new GridLayout();
  BorderLayout borderLayout4 = new BorderLayout();
  NavigationButtonPanel buttonPanel = new NavigationButtonPanel();
  GridLayout gridLayout4 = new GridLayout();
  JPanel jPanel4 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton goButton = new JButton();
  /**
   * Supplies either one typed path or a multiple selection, and the Go handler chooses its loading
   * path from which one it holds.
   */
  ObjectLocationField locationField = new ObjectLocationField();
  private basicField filePathField = new basicField();

  /**
   * jbInit must run before setup, because setup initialises the categories panel that jbInit has
   * already placed; an exception is only printed and leaves the panel as far as it was built.
   */
  public ImageDetailsPanel() {
    try {
      jbInit();
      setup();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    creationTimeField.setVerifier();

    referenceTimeField.setVerifier();

    latLongField.setVerifier();

    latLongField.setToolTipText("");

    // Authors are read from the database while the panel is being built, so the combo is filled at
    // construction.
    authorCombo.fetchAuthors();

    topPanel.setLayout(borderLayout2);
    topPanel.setBorder(BorderFactory.createEtchedBorder());
    FileDetailsPanel1.setLayout(gridLayout1);
    fileNameField.setLabel("File Name");
    // Seven rows, one for each field added to FileDetailsPanel1 below.
    gridLayout1.setRows(7);
    gridLayout1.setColumns(1);
    gridLayout1.setVgap(2);
    referenceTimeField.setLabel("Reference Date/Time");
    creationTimeField.setLabel("Creation Date/Time");
    descriptionField.setLabel("Description");
    baseURLField.setLabel("URL Base");
    baseURLField.setToolTipText("Examples are file:c:/ or http://myserver/");
    authorCombo.setLabel("Author");
    FileSubDirectoryPanel.setBorder(BorderFactory.createEtchedBorder());
    FileSubDirectoryPanel.setLayout(gridLayout4);
    FileDetailsPanel1.setBorder(BorderFactory.createEtchedBorder());
    comboPanel.setBorder(BorderFactory.createEtchedBorder());
    saveButton.setToolTipText("Save category information");
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    saveButtonPanel.setLayout(flowLayout2);
    saveButtonPanel.setBorder(BorderFactory.createEtchedBorder());
    mainPanel.setLayout(borderLayout4);
    mainPanel.setBorder(BorderFactory.createEtchedBorder());
    quitButton.setText("Quit");
    quitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    gridLayout4.setColumns(1);
    jPanel4.setLayout(flowLayout1);
    goButton.setText("Go");
    goButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        goButton_actionPerformed(e);
      }
    });
    locationField.setColumns(18);
    locationField.setLabel("File Or Subdirectory");
    locationField.setToolTipText("Subdirectory to load image files");
    filePathField.setLabel("Path to file");
    filePathField.setToolTipText("Enter a file path");
    // The navigation panel reports each button as a property change whose property name is the
    // command; buttonPanel_propertyChange dispatches on that name.
    buttonPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        buttonPanel_propertyChange(e);
      }
    });
    setPreferredSize(new Dimension(480, 524));
    topPanel.add(FileSubDirectoryPanel, BorderLayout.NORTH);
    FileSubDirectoryPanel.add(jPanel4, null);
    jPanel4.add(locationField, null);
    jPanel4.add(goButton, null);
    topPanel.add(FileDetailsPanel1, BorderLayout.CENTER);
    FileDetailsPanel1.add(baseURLField, null);
    FileDetailsPanel1.add(filePathField, null);
    FileDetailsPanel1.add(fileNameField, null);
    FileDetailsPanel1.add(descriptionField, null);
    FileDetailsPanel1.add(creationTimeField, null);
    FileDetailsPanel1.add(referenceTimeField, null);
    FileDetailsPanel1.add(latLongField, null);
    comboPanel.add(typeCombo);
    comboPanel.add(subTypeCombo);
    comboPanel.add(authorCombo);
    saveButtonPanel.add(saveButton, null);
    saveButtonPanel.add(quitButton, null);
    topPanel.add(comboPanel, BorderLayout.SOUTH);
    mainPanel.add(categoriesPanel, BorderLayout.CENTER);
    mainPanel.add(saveButtonPanel, BorderLayout.SOUTH);
    this.setLayout(borderLayout1);
    this.add(topPanel, BorderLayout.NORTH);
    this.add(buttonPanel, BorderLayout.SOUTH);
    this.add(mainPanel, BorderLayout.CENTER);

  }

  public void saveButton_actionPerformed(ActionEvent e) {
    // Clearing first keeps values from the previous save out of this insert.
    currentObject.clearFields();
    currentObject.setAuthor(authorCombo.getSelectedAuthor());
    currentObject.setCreationTime(creationTimeField.getTimestamp());
    currentObject.setDescription(descriptionField.getText().trim());
    currentObject.setLatitude(latLongField.getLatitude());
    currentObject.setLongitude(latLongField.getLongitude());
    currentObject.setName(fileNameField.getText().trim());
    currentObject.setObjectSubCode(subTypeCombo.getSelectedItem().toString());
    currentObject.setObjectTypeCode(typeCombo.getSelectedItem().toString());
    currentObject.setReferenceTime(referenceTimeField.getTimestamp());
    currentObject.setURLPath(filePathField.getText().trim());
    currentObject.setURLBase(baseURLField.getText().trim());

    boolean ok = currentObject.insertFileReference();

    if (!ok) {
      Common.showMessage("SQL Error on Record Insertion",
                         "Insert failed!" + "\n" +
                         currentObject.getErrorMessage());
    }
    else {
      // Category and classification choices are stored only after the insert succeeds, under the
      // id currentObject now reports.
      categoriesPanel.updateCategorySelections(currentObject.getObjectID());
      categoriesPanel.updateClassificationSelections(currentObject.
          getObjectID());


      if (sequenceAutoLoad) {
        SequenceElement se = new SequenceElement();
        se.setSequenceCode(currentSequence);
        se.setObjectID(currentObject.getObjectID());
        se.insert();
      }
      // Passes a null event to move on as if the next-frame button had been pressed.
      buttonPanel.nextFrameButton_actionPerformed(null);
    }
  }

  public void setSequenceCode(String code) {
    currentSequence = code;
  }

  /**
   * Actions to be performed when the quit button is clicked.
   */
  void quitButton_actionPerformed(ActionEvent e) {
    // The viewer is disposed first; in standalone mode the program then exits, otherwise only the
    // parent container is hidden, if one was set.
    close();
    if (isStandAlone) {
      System.exit(0);
    }
    else {
      if (parentFrame != null) {
        parentFrame.setVisible(false);
      }
    }
  }

  /**
   * Closes this panel down, disposing of the image display.
   */
  public void close() {
    imageStream.setVisible(false);
    imageStream.dispose();
    imageStream = null;
  }

  /**
   * Accepts the frame that contains this panel.
   */
  public void setParentFrame(JDialog frame) {
    parentFrame = frame;
  }

  public void setParentFrame(JFrame frame) {
    parentFrame = frame;
  }

  public void setRunStatus(boolean status) {
    isStandAlone = status;
  }

  /**
   * Specifies whether the panel is to be displayed as a modal dialog.
   */
  public void setModal(boolean isModal) {
    panelIsModal = isModal;

  }

  /**
   * Specifies whether multiple files, directories only, or files only can be selected.
   * @param mode The file selection mode.
   */
  public void setFileSelectionMode(int mode) {
    locationField.setFileSelectionMode(mode);
  }

  public void goButton_actionPerformed(ActionEvent e) {
    // A multiple selection is loaded as a file list; otherwise the field text is treated as a
    // single file or directory path.
    if (locationField.isMultipleSelection()) {
      setImageData(locationField.getSelectedFiles());
      imageStream.setCentred(false);
      imageStream.setVisible(true);
    }
    else {
      getImageData();
    }
  }

  private void getImageData() {
    imageStream.getFiles(locationField.getText().trim());

    // With zero images a message is shown and the fields are left unchanged.
    if (imageStream.getImageCount() > 0) {
      imageStream.getFirstImage();

      imageStream.setDebugMode(false);
      imageStream.setTitle(pictureFrameTitle + locationField.getText().trim());
      imageStream.setCentred(false);
      imageStream.setVisible(true);

      updateScreenDetails();
    }
    else {
      Common.showMessage("Unable to load file " +
                         locationField.getText().trim());
    }
  }

  /**
   * Works like getImageData but loads from a list of files; the title still uses the location
   * field text.
   */
  public void setImageData(Vector fileList) {
    imageStream.getFiles(fileList);

    if (imageStream.getImageCount() > 0) {
      imageStream.getFirstImage();

      imageStream.setDebugMode(false);
      imageStream.setTitle(pictureFrameTitle + locationField.getText().trim());
      imageStream.setCentred(false);
      imageStream.setVisible(true);

      updateScreenDetails();
    }
    else {
      Common.showMessage("Unable to load file(s).");
    }
  }

  /**
   * Updates field data when a new image is loaded by requesting any data associated
   * with the image file displayed.
   */
  private void updateScreenDetails() {
    // Name, base and path always follow the current image. The other fields change only when their
    // clear flag is set or a stored row is found, so otherwise entries from the previous image
    // carry over to this one.
    fileNameField.setText(imageStream.getImageFileName());
    baseURLField.setText(imageStream.getImageBase());
    filePathField.setText(imageStream.getImagePath());

    if (clearDescription) {
      descriptionField.setText("");
    }

    if (clearCreationDate) {
      creationTimeField.setText("");
    }

    if (clearRefDate) {
      referenceTimeField.setText("");
    }

    if (clearLatLong) {
      latLongField.setText("");
    }

    categoriesPanel.clearSelections();

    // The row count is looked up by file name alone. Null leaves the fields as they are, 1 loads
    // the stored values, and any other count, such as 0 or 2, shows the cannot-resolve message.
    Integer rows = currentObject.selectObjectData(imageStream.
        getImageFileName());
    if (rows != null) {
      if (rows.intValue() == 1) {
        categoriesPanel.getCategorySelections(imageStream.getImageFileName());
        categoriesPanel.getClassificationSelections(imageStream.getImageFileName());

        descriptionField.setText(currentObject.getDescription());
        baseURLField.setText(currentObject.getURLBase());
        creationTimeField.setText(currentObject.getCreationTime());
        referenceTimeField.setText(currentObject.getReferenceTime());
        latLongField.setText(currentObject.getLatLong());
        typeCombo.setSelectedItem(currentObject.getObjectTypeCode());
        subTypeCombo.setSelectedItem(currentObject.getObjectSubCode());
        authorCombo.setSelectedItem(currentObject.getAuthor());
      }
      else {
        Common.showMessage("Cannot resolve " + imageStream.getImageFileName() +
                           " to unique database row!");
      }
    }

    // Brings the viewer back after each refresh if it has been hidden.
    if (!imageStream.isVisible()) {
      imageStream.setVisible(true);
    }
  }

  public void setAutoClearDescription(boolean isCleared) {
    clearDescription = isCleared;

  }

  public void setAutoClearCreationDate(boolean isCleared) {
    clearCreationDate = isCleared;
  }

  public void setAutoClearReferenceDate(boolean isCleared) {
    clearRefDate = isCleared;
  }

  public void setAutoClearLatLong(boolean isCleared) {
    clearLatLong = isCleared;
  }

  protected void setup() {
    imageStream.setTitle(pictureFrameTitle);
    categoriesPanel.initialise();
  }

  void buttonPanel_propertyChange(PropertyChangeEvent e) {
    // The name is trimmed and compared ignoring case, each match moves the viewer and refreshes
    // the fields, and an unknown name does nothing. The fast commands step ten images at a time,
    // for example from image 3 to image 13.
    String command = e.getPropertyName().trim();
    if (command.equalsIgnoreCase("LAST")) {
      imageStream.getLastImage();
      updateScreenDetails();
    }
    if (command.equalsIgnoreCase("NEXT")) {
      imageStream.advanceSequence( +1);
      updateScreenDetails();
    }
    if (command.equalsIgnoreCase("PREVIOUS")) {
      imageStream.advanceSequence( -1);
      updateScreenDetails();
    }

    if (command.equalsIgnoreCase("FAST_BACK")) {
      imageStream.advanceSequence( -10);
      updateScreenDetails();
    }
    if (command.equalsIgnoreCase("FAST_FORWARD")) {
      imageStream.advanceSequence( +10);
      updateScreenDetails();
    }

    if (command.equalsIgnoreCase("FIRST")) {
      imageStream.getFirstImage();
      updateScreenDetails();
    }
  }

  public void setAutoLoadSequence(boolean doLoad) {
    sequenceAutoLoad = doLoad;
  }

  /**
   * The dialog is prefilled with the current image's base, path and name. The rename runs only if
   * the dialog returned parameters and at least one part differs ignoring case, so changing only
   * letter case, as in a.jpg to A.JPG, renames nothing.
   */
  public void renameFile() {
    FileRenamer fr = new FileRenamer();

    fr.activateConnectionDialog();
    fr.setFileBase(imageStream.getImageBase());
    fr.setFilePath(imageStream.getImagePath());
    fr.setFileName(imageStream.getImageFileName());

    fr.show();
    boolean ok = fr.gotParameters();

    if (ok &&
        (!fr.getFileBase().equalsIgnoreCase(imageStream.getImageBase()) ||
         !fr.getFilePath().equalsIgnoreCase(imageStream.getImagePath()) ||
         !fr.getFileName().equalsIgnoreCase(imageStream.getImageFileName()))) {
      boolean renameOK = imageStream.renameFile(fr.getFileBase(),
          fr.getFilePath(), fr.getFileName());
      if (renameOK) {
        // A successful rename refreshes the fields from the image as it now stands.
        updateScreenDetails();
      }
    }
  }

  /**
   * Uses the same check as renameFile, so a target that matches the current file ignoring case
   * copies nothing and shows no message.
   */
  public void copyFile() {
    FileRenamer fr = new FileRenamer("Copy File....");

    fr.activateConnectionDialog();
    fr.setFileBase(imageStream.getImageBase());
    fr.setFilePath(imageStream.getImagePath());
    fr.setFileName(imageStream.getImageFileName());

    fr.show();
    boolean ok = fr.gotParameters();

    if (ok &&
        (!fr.getFileBase().equalsIgnoreCase(imageStream.getImageBase()) ||
         !fr.getFilePath().equalsIgnoreCase(imageStream.getImagePath()) ||
         !fr.getFileName().equalsIgnoreCase(imageStream.getImageFileName()))) {
      boolean copyOK = imageStream.copyFile(fr.getFileBase(),
                                            fr.getFilePath(), fr.getFileName());
      if (copyOK) {
        Common.showMessage(" File copy successful.");
      }
      else {
        Common.showMessage(" File copy failed.");
      }
    }
  }

}
