package org.bratezo.core.forms;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.bratezo.util.FileSelectorField;

/**
 * Panel that wraps a single FileSelectorField; the getters and setters below pass straight through
 * to that field.
 */
public class FileSelectionPanel extends JPanel {
  FlowLayout flowLayout1 = new FlowLayout();
  FileSelectorField fileNameField = new FileSelectorField();
  public FileSelectionPanel() {
    try {
      // Layout errors are only printed, so a failed jbInit still leaves a usable but possibly
      // empty panel.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setDefaultDirectory(String reportDirectory){
    fileNameField.setDefaultDirectory(reportDirectory);

  }
  private void jbInit() throws Exception {
    // Create the layout for this panel
    this.setLayout(flowLayout1);
    // Add a frame to the panel
    this.setBorder(BorderFactory.createEtchedBorder());
    // Set the preferred size
    this.setPreferredSize(new Dimension(320, 36));
    // Add a field for the name of the file
    this.add(fileNameField);
  }

  /***
   * initialise the display
   */
  public void initialise() {

  }

  /**
   * Passes the flag through unchanged; the panel keeps no copy of it.
   */
  public void setSubdirectoriesOnly(boolean subdirs){
    fileNameField.setSubdirectoriesOnly(subdirs);
  }

  /***
   * get the name of the selected file
   * @return String
   */
  public String getSelectedFileName() {return fileNameField.getText();}
  /***
   * get the name of the selected file as a File
   * @return File
   */
  public File getSelectedFile() {return fileNameField.getSelectedFile();}

  /***
   * set the name of the selected file
   * @param desc String
   */
  public void setSelectedFile(String desc) {fileNameField.setText(desc);}

  /***
   * set the label for the file selection field
   * @param lab String
   */
  public void setLabel(String lab) {fileNameField.setLabel(lab);}

  /***
   * get the full file directory path selected
   * @return String
   */
  public String getSelectedDirectory() {return fileNameField.getSelectedDirectory();}
}
