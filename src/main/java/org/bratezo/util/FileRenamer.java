/*
 * Builds a panel of three labelled text fields (URL base, path and name) and shows it in a modal
 * OK/Cancel dialog. A caller constructs it, may prefill the fields with the setters, and calls
 * show. It then checks gotParameters before reading the trimmed values from the getters.
 */
package org.bratezo.util;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *
 * FileRenamer Class, creates dialog for getting the name of a file to change
 *
 */


public class FileRenamer
{
  /**
   * OK sits at index 0, which is what show compares the dialog result against.
   */
  static String[] ConnectOptionNames =
  { "OK", "Cancel"
  };

  /**
   * Static, so a title passed to one constructor applies to every later dialog.
   */
  static String ConnectTitle = "Rename Chosen File";

  Dimension origin = new Dimension(0, 0);

  JPanel connectionPanel;

  JLabel fileNameLabel;

  JTextField fileNameField;

  JLabel filePathLabel;

  JTextField filePathField;

  JLabel fileBaseLabel;

  JTextField fileBaseField;

  boolean gotParameters = false;

  public FileRenamer()
  {
    activateConnectionDialog();
  }

  public FileRenamer(String Header)
  {
    ConnectTitle = Header;

    activateConnectionDialog();
  }

  public void activateConnectionDialog()
  {
    fileNameLabel = new JLabel("File name: ", SwingConstants.RIGHT);

    fileNameField = new JTextField("");

    fileNameField.setColumns(15);

    filePathLabel = new JLabel("File Path: ", SwingConstants.RIGHT);

    filePathField = new JTextField("");

    filePathField.setColumns(15);

    fileBaseLabel = new JLabel("URL Base: ", SwingConstants.RIGHT);

    fileBaseField = new JTextField("");

    fileBaseField.setColumns(15);

    connectionPanel = new JPanel(false);

    connectionPanel.setLayout(new BoxLayout(connectionPanel, BoxLayout.X_AXIS));

    JPanel namePanel = new JPanel(false);

    // One column with as many rows as components. Labels and fields are added in the same order,
    // so each label lines up with its field.
    namePanel.setLayout(new GridLayout(0, 1));

    namePanel.add(fileBaseLabel);

    namePanel.add(filePathLabel);

    namePanel.add(fileNameLabel);

    JPanel fieldPanel = new JPanel(false);

    fieldPanel.setLayout(new GridLayout(0, 1));

    fieldPanel.add(fileBaseField);

    fieldPanel.add(filePathField);

    fieldPanel.add(fileNameField);

    connectionPanel.add(namePanel);

    connectionPanel.add(fieldPanel);

  }

  public void show()
  {

    // Blocks until the dialog closes. Closing it with the window control returns -1, which counts
    // as cancel.
    int option = JOptionPane.showOptionDialog(JOptionPane.getRootFrame(),
	connectionPanel,
	ConnectTitle,
	JOptionPane.DEFAULT_OPTION,
	JOptionPane.INFORMATION_MESSAGE,
	null,
	ConnectOptionNames,
	ConnectOptionNames[0]);

    // Once set by OK, it stays true for the life of this object.
    if (option == 0) // OK
    {
      gotParameters = true;
    }

  }

  public String getFileBase()
  {
    return fileBaseField.getText().trim();
  }

  public void setFileBase(String base)
  {
    fileBaseField.setText(base);
  }

  public String getFileName()
  {
    return fileNameField.getText().trim();
  }

  public void setFileName(String name)
  {
    fileNameField.setText(name);
  }

  public String getFilePath()
  {
    return filePathField.getText().trim();
  }

  public void setFilePath(String path)
  {
    filePathField.setText(path);
  }

  public boolean gotParameters()
  {
    return gotParameters;
  }

}
