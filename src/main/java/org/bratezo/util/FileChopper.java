/*
 * Splits a text file into pieces of a set number of lines from a small Swing window. The Go button
 * checks that source, target and row count are all filled in, then processData reads the source
 * line by line and passes each line to a TextFileLogger. After every count lines it closes and
 * reopens that logger, so the next lines start a new output. main loads the log4j settings from
 * the user's home directory before building the window on the event thread.
 */
package org.bratezo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * A utility program to split up a file into smaller files by a set number of rows
 */
public class FileChopper extends javax.swing.JFrame
{

  private static Logger logger = Logger.getLogger(org.bratezo.util.FileChopper.class.getName());

  private FileSelectorField fileSelectorField1;
  private javax.swing.JButton goButton;
  /**
   * Starts at 10000 rows per piece.
   */
  private labelledIntegerField rowCounter;
  private FileSelectorField sourceFile;
  private FileSelectorField targetFile;

  /** Creates new form FileChopper */
  public FileChopper()
  {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {
    fileSelectorField1 = new FileSelectorField();
    sourceFile = new FileSelectorField();
    targetFile = new FileSelectorField();
    rowCounter = new labelledIntegerField();
    goButton = new javax.swing.JButton();

    // Closing the window ends the whole program.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    sourceFile.setLabel("Source File Name");
    targetFile.setLabel("Target File Name");
    rowCounter.setIntegerValue(new Integer(10000));
    rowCounter.setLabel("Rows Per File");
    goButton.setText("Go");
    goButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goButtonActionPerformed(evt);
      }
    });

    // Fixed numbers are pixel gaps. Components added with PREFERRED_SIZE as both minimum and
    // maximum are pinned at the given width: 166 for the row counter and 394 for the file fields.
    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(77, 77, 77)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .add(24, 24, 24)
            .add(rowCounter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 166, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(97, 97, 97)
            .add(goButton))
          .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(targetFile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 394, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(sourceFile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 394, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap(103, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(24, 24, 24)
        .add(sourceFile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(18, 18, 18)
        .add(targetFile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(goButton)
          .add(rowCounter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    pack();
  }

  private void goButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // If any of the three inputs is missing, the click does nothing and shows no message.
    if (sourceFile.getSelectedFile() != null && targetFile.getSelectedFileName() != null && rowCounter.getIntegerValue() != null)
    {
      processData();
    }
  }

  private void processData()
  {

    String dataLine = null;
    int rowCount = 0;

    String $HOME = System.getProperty("user.home");

    // A target name that is not a full path (the field's file chooser gives one) is taken relative
    // to the user's home directory; the "pg" suffix and counter are added by the logger.
    String target = targetFile.getSelectedFileName();
    TextFileLogger errorlogger = new TextFileLogger(new File(target).isAbsolute() ? target : $HOME + "/" + target, "pg");


    File selectedFile = sourceFile.getSelectedFile();

    try
    {
      errorlogger.open();

      // FileReader decodes with the platform default charset.
      BufferedReader input = new BufferedReader(new FileReader(selectedFile));

      // A count of zero makes the modulo below throw ArithmeticException, which is not caught
      // here.
      int count = rowCounter.getIntegerValue().intValue();

      while (( dataLine = input.readLine() ) != null)
      {
        rowCount++;

        errorlogger.receive(dataLine);

        if (rowCount % count == 0)
        {
          logger.debug("Processed " + rowCount + " rows.");
          errorlogger.close();
          errorlogger.open(); //new file!
        }
      }

      errorlogger.close();

    }
    catch (FileNotFoundException ex)
    {
      // Failures are only logged; the user sees nothing in the window.
      logger.error(ex);
    }
    catch (IOException ioex)
    {
      logger.error(ioex);
    }

  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    String $HOME = System.getProperty("user.home");

    // Runs before any logger is used, so log output follows that file's settings.
    PropertyConfigurator.configure($HOME + "/log4j.properties");

    // Swing components are built and shown on the event dispatch thread.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new FileChopper().setVisible(true);
      }
    });
  }

}
