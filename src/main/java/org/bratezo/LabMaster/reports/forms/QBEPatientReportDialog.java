/*
 * Shows a dialog of report options: header text, an output directory, PDF and CSV output flags,
 * paper size and table width as a percentage of page width. The caller builds it, calls initialise
 * to set the default directory and group the paper buttons, then shows it. Run and Cancel both
 * only hide the dialog, so a modal show returns to the caller, who checks isCancelled and then
 * reads the options through the getters. The only shared state beyond the widgets is the cancel
 * flag, which the buttons and the close listener set.
 */
package org.bratezo.LabMaster.reports.forms;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledIntegerField;

/**
 * Presents the user with formatting options for the report.
 *
 */
public class QBEPatientReportDialog extends JDialog {
  
  /**
   * This is false until Cancel is pressed or the window is closed with the title-bar button, so
   * callers see either of those as a cancel.
   */
  private boolean cancelPerformed = false;
  
  /**
   * Holds the four paper-size radio buttons once initialise has run; only from then on does
   * selecting one clear the others.
   */
  private ButtonGroup buttonGroup1;
  private JRadioButton A3LandscapeOutput;
  private JCheckBox CSV_FileCreator;
  private JCheckBox PDF_FileCreator;
  private JRadioButton A3Output;
  private JRadioButton A4Output;
  private JRadioButton A4LandscapeOutput;
  private JPanel buttonPanel;
  private JButton cancelButton;
  /**
   * Gives the directory returned by getSubdirectory; initialise sets where it starts browsing.
   */
  private FileSelectorField fileSelectorField1;
  private basicField headerField;
  /**
   * Percentage of the page width the report table takes, starting at 100.
   */
  private labelledIntegerField labelledIntegerField1;
  private JButton runButton;
  
  /** Creates new form QBEPatientReportDialog */
  public QBEPatientReportDialog(Frame parent, boolean modal) {
    // With modal true, a later setVisible(true) blocks the caller until Run, Cancel or the
    // title-bar close hides the dialog.
    super(parent, modal);
    initComponents();
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    GroupLayout layout;
    buttonGroup1 = new ButtonGroup();
    buttonPanel = new JPanel();
    runButton = new JButton();
    cancelButton = new JButton();
    headerField = new basicField();
    fileSelectorField1 = new FileSelectorField();
    PDF_FileCreator = new JCheckBox();
    CSV_FileCreator = new JCheckBox();
    A4Output = new JRadioButton();
    A4LandscapeOutput = new JRadioButton();
    A3Output = new JRadioButton();
    A3LandscapeOutput = new JRadioButton();
    labelledIntegerField1 = new labelledIntegerField();

    // Closing by the window frame disposes the dialog and counts as a cancel.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelPerformed = true;
      }
    });
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setText("Run");
        // Both buttons get the same 80 by 29 preferred size so they match in the button panel.
        runButton.setPreferredSize(new Dimension(80, 29));
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                QBEPatientReportDialog.this.runButtonActionPerformed(evt);
            }
        });

        // The panel keeps JPanel's default flow layout, so Run and Cancel sit side by side in the
        // order added.
        buttonPanel.add(runButton);

        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new Dimension(80, 29));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                QBEPatientReportDialog.this.cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        headerField.setToolTipText("Enter any descriptive text necessary for the report");
        headerField.setLabel("Header Text");
        // PDF output starts ticked and CSV unticked; the two flags are independent and may both be
        // on or off.
        PDF_FileCreator.setSelected(true);
        PDF_FileCreator.setLabel("Generate PDF File");
        CSV_FileCreator.setText("Generate CSV File");
        // A4 starts selected, which is also the value getPaperSelection falls back to when nothing
        // is selected.
        A4Output.setSelected(true);
        A4Output.setText("A4 Paper");
        A4LandscapeOutput.setText("A4 Landscape Paper");
        A3Output.setText("A3 Paper");
        A3LandscapeOutput.setText("A3 Landscape Paper");
        labelledIntegerField1.setToolTipText("Enter a value between 50 and 100 to determine how much of the page width the report table is to occupy");
        // Base 50 and bound 100 match the range the tooltip asks the user for.
        labelledIntegerField1.setBase(50);
        labelledIntegerField1.setBound(100);
        labelledIntegerField1.setLabel("Percentage Width for Table");
        labelledIntegerField1.setValue(new Integer(100));
        layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(headerField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(fileSelectorField1, GroupLayout.PREFERRED_SIZE, 442, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(A4Output)
                    .addComponent(A4LandscapeOutput)
                    .addComponent(A3Output))
                .addGap(34, 34, 34)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(PDF_FileCreator)
                    .addComponent(CSV_FileCreator))
                .addContainerGap(125, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(A3LandscapeOutput)
                .addGap(34, 34, 34)
                .addComponent(labelledIntegerField1, GroupLayout.PREFERRED_SIZE, 214, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(51, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(headerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fileSelectorField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(A4Output, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(PDF_FileCreator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(A4LandscapeOutput)
                    .addComponent(CSV_FileCreator, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(A3Output)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(A3LandscapeOutput, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelledIntegerField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Gives the four paper buttons one shared height so their rows line up in the vertical
        // layout.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {A3LandscapeOutput, A3Output, A4LandscapeOutput, A4Output});

        // Sizes the dialog to the preferred sizes set above, including the fixed 442 and 214 pixel
        // widths.
        pack();
    }
  
  private void runButtonActionPerformed(ActionEvent evt)
  {
    // Clearing the flag means a dialog shown again after an earlier cancel reports Run correctly
    // this time.
    cancelPerformed = false;
    // Hiding rather than disposing returns control to a caller blocked in a modal show and leaves
    // the widgets in place for the getters.
    this.setVisible(false);
  }
  
  private void cancelButtonActionPerformed(ActionEvent evt)
  {
    // Marks the cancel before hiding, so the caller sees it as soon as the modal show returns.
    cancelPerformed = true;
    this.setVisible(false);
  }
  
  /**
   * Initialise the UI components of this dialog
   */
  public void initialise(){
    // Starts the file selector at the report directory that Common supplies.
    fileSelectorField1.setDefaultDirectory(Common.getReportDirectory());
    // Joining the group here, not in initComponents, means the paper buttons are mutually
    // exclusive only after this method is called.
    buttonGroup1.add(A3Output);
    buttonGroup1.add(A4Output);
    buttonGroup1.add(A3LandscapeOutput);
    buttonGroup1.add(A4LandscapeOutput);
  }
  
  /**
   * Return true if the dialog has been cancelled by the user
   * @return true if the dialog has been cancelled by the user
   */
  public boolean isCancelled(){
    // Read after the modal show returns: true after Cancel or a title-bar close, false after Run
    // or if the dialog was never closed.
    return cancelPerformed;
  }
  
  /**
   * Return the header text to be printed on the report
   * @return The value entered into the header text field of this dialog
   */
  public String getHeaderText(){
    // Returns the text as typed, which may be empty.
    return headerField.getText();
  }
  
  /**
   * Return the output selection from the widget
   * @return The type of paper to print on
   */
  public String getPaperSelection(){
    // Buttons are checked in the order A3, A3L, A4, A4L, so the first selected one in that order
    // decides the code returned.
    if (A3Output.isSelected())
      return "A3";
    else if (A3LandscapeOutput.isSelected())
      return "A3L";
    else if (A4Output.isSelected())
      return "A4";
    else if (A4LandscapeOutput.isSelected())
      return "A4L";
    // Reached only when no paper button is selected; A4 is returned as the default, the same as
    // the initial selection.
    return "A4";
  }
  
  /**
   * Return the table width to use for printing the output
   * @return The value for the table width
   */
  public Integer getTableWidth(){
    // Returns the field's integer value as an Integer, not clamped here to 50 to 100.
    return labelledIntegerField1.getIntegerValue();
  }
  
  /**
   * Return a Boolean defining whether to generate a PDF file for the
   * report.
   * @return True if a PDF File is required, otherwise false.
   */
  public boolean generatePDFFile(){
    // Read after Run to decide whether a PDF is made; independent of the CSV flag.
    return PDF_FileCreator.isSelected();
  }
  
  /**
   * Return a Boolean defining whether to generate a CSV file for the
   * report.
   * @return True if a CSV File is required, otherwise false.
   */
  public boolean generateCSVFile(){
    return CSV_FileCreator.isSelected();
  }
  
  public String getSubdirectory() {
    // Returns whatever directory the file selector currently holds.
    return fileSelectorField1.getSelectedDirectory();
  }
  
  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    // Builds and shows the dialog on the Swing event thread, as Swing components require.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        // The JFrame is only a throwaway owner and is never shown.
        QBEPatientReportDialog dialog = new QBEPatientReportDialog(new JFrame(), true);
        dialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            // In this stand-alone run, closing the dialog ends the JVM so the hidden owner frame
            // does not keep it alive.
            System.exit(0);
          }
        });
        dialog.setVisible(true);
      }
    });
  }
  
}
