/*
 * Shows any Swing table model in a scrollable table, with Export and Close buttons stacked on the
 * right. Callers pass rows to setData and, if they want them, column headings to setHeaderData.
 * Export writes whatever model the table currently holds to a CSV file that the user picks, then
 * opens that file in a viewer dialog. Close and the window's close box both end in the inherited
 * cleanup.
 */
package org.bratezo.core.reports;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileUtilities;
import org.bratezo.util.FileViewerDialog;

public class GenericTableViewer extends MemoryWindow {
  private static Logger logger = Logger.getLogger(GenericTableViewer.class.getName());
  /**
   * Replaced only when setData receives a DataStore; any other model leaves this initial empty
   * store in place.
   */
  private DataStore     data = new DataStore();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton closeButton = new JButton();
  private JButton saveButton = new JButton();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JPanel bottomButtonPanel = new JPanel();
  private JPanel topButtonPanel = new JPanel();
  private GridLayout gridLayout1 = new GridLayout();
  private JScrollPane dataPane = new JScrollPane();
  private JTable dataTable = new JTable();
  /**
   * Stays null until setHeaderData is called, and is passed unchanged to the CSV export.
   */
  private ArrayList<String>     headerData = null;

  public GenericTableViewer() {
    try {
      jbInit();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    Box.createVerticalStrut(6);
    this.setSize(720, 520);
    this.getContentPane().setLayout(borderLayout1);
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setLayout(borderLayout2);
    closeButton.setText("Close");
    closeButton.setMnemonic('c');
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        closeButton_actionPerformed(actionEvent);
      }
    });
    saveButton.setText("Export");
    saveButton.setMnemonic('e');
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        saveButton_actionPerformed(actionEvent);
      }
    });
    // One column of three rows with a 4-pixel gap. GridLayout fills cells in the order components
    // are added and ignores the BorderLayout constraints given below, so Export sits above Close
    // and the third row is empty.
    bottomButtonPanel.setLayout(gridLayout1);
    gridLayout1.setColumns(1);
    gridLayout1.setRows(3);
    gridLayout1.setVgap(4);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent windowEvent) {
        this_windowClosing(windowEvent);
      }
    });
    this.setTitle("Tabular Data For Report");
    this.getContentPane().add(buttonPanel, BorderLayout.EAST);
    bottomButtonPanel.add(saveButton, BorderLayout.CENTER);
    buttonPanel.add(topButtonPanel, BorderLayout.NORTH);
    bottomButtonPanel.add(closeButton, BorderLayout.WEST);
    this.getContentPane().add(dataPane, BorderLayout.CENTER);
    // The scroll pane's viewport holds a single view, which is this table until setData installs
    // another.
    dataPane.getViewport().add(dataTable);
    buttonPanel.add(bottomButtonPanel, BorderLayout.SOUTH);
  }

  /***************** MAIN FOR TESTING **************/
  public static void main(String[] args) {
    // Runs with no data, so only the empty default table appears.
    GenericTableViewer viewer = new GenericTableViewer();
    viewer.initialise();
    viewer.setVisible(true);
  }

  /*************** MEMORYWINDOW OVERRIDES ************/
  public void initialise() {
  }

  /***************** RUNTIME METHOD/OVERRIDES **********************/
  public void setHeaderData(ArrayList<String> headers) {
    // Only the reference is kept, so later changes to the caller's list appear in the next export.
    this.headerData = headers;
  }

  /**
   * Builds a new JTable on the model. Adding it to the viewport replaces the previous table as the
   * single view. A null change event makes JTable rebuild its columns and rows from the model.
   */
  public void setData(AbstractTableModel model) {
    if ( model instanceof DataStore )  {
      this.data = (DataStore)model;
    }
    dataTable = new JTable(model);
    dataPane.getViewport().add(dataTable);
    model.fireTableChanged(null);
  }

  public void saveButton_actionPerformed(ActionEvent actionEvent) {
    this.writeOutputTextFile();
  }

  public void closeButton_actionPerformed(ActionEvent actionEvent) {
    // Shares the same teardown as closing the window.
    this.cleanup();
  }

  public void this_windowClosing(WindowEvent windowEvent) {
    this.cleanup();
  }

  /***************** CLASS METHODS **************************/
  private void writeOutputTextFile() {
    // Before setData this is the empty model that the no-argument JTable creates, so an export
    // then writes no rows.
    TableModel tm = dataTable.getModel();
    int        returnVal;

    if ( tm == null ) {
      Common.showMessage(this, "No Data", "There are no data available to export.");
      logger.warn("Cannot create data as string from null table model.");
      return;
    }
    JFileChooser chooser = new JFileChooser();
    returnVal = chooser.showSaveDialog(this);
    // A cancelled or failed dialog returns another code and nothing is written.
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      FileUtilities.exportTableDataToCSVFile(tm, chooser.getSelectedFile(), true, this.headerData);
      FileViewerDialog fvd = new FileViewerDialog(this, true);
      fvd.initialise();
      try {
        // The CSV file has already been written here; if resolving the path fails, the error is
        // logged and the viewer is never shown.
        fvd.setFileName(chooser.getSelectedFile().getCanonicalPath());
        fvd.setVisible(true);
      }
      catch (IOException ex) {
        logger.error(ex);
      }
    }
  }


}
