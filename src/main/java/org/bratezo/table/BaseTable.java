/*
 * A data-browsing window that shows an AbstractTableModel in a sortable JTable, with a column of
 * Create/Update/Delete buttons and up to six hidden spare buttons on the right, and Export and
 * Quit buttons at the bottom. setDataStore builds a fresh JTable around the model, installs
 * renderers and mouse handling, and calls setSelectionMode, whose listener keeps focusedRow in
 * step with the selection. Button presses and mouse clicks go to empty public hook methods that
 * subclasses override. confirmDelete and getSelectedRowNumber read focusedRow, and the export and
 * CSV helpers read whatever model the current table holds.
 */
package org.bratezo.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.NumberRenderer;
import org.bratezo.util.TimestampRenderer;

public class BaseTable extends MemoryWindow {
  private static Logger logger = Logger.getLogger(BaseTable.class.getName());
  /**
   * Selection model of the table that setSelectionMode last wired a listener to; null until the
   * first call.
   */
  ListSelectionModel rowSM;
  boolean            isSingleSelectionMode=true;
  Vector             selectedRow=null;
  Vector             selectedRows=null;
  /**
   * View index of the lowest selected row, or -1 when nothing is selected; only the selection
   * listener added in setSelectionMode updates it.
   */
  int                focusedRow=-1;
  int                currentSelectionMode=ListSelectionModel.SINGLE_SELECTION;
  private JPanel buttonHoldingPanel = new JPanel();
  private JPanel dataPanel = new JPanel();
  private JScrollPane tableScrollPane = new JScrollPane();
  private BorderLayout borderLayout1 = new BorderLayout();
  private BorderLayout masterLayout = new BorderLayout();
  private JTable dataTable = new JTable();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JPanel southPanel = new JPanel();
  private JPanel northPanel = new JPanel();
  protected JButton quitButton = new JButton();
  protected JButton insertButton = new JButton();
  protected JButton deleteButton = new JButton();
  protected JButton updateButton = new JButton();
  private Component component1;
  private Component component2;
  private Component component3;
  protected JButton spareButton1 = new JButton();
  protected JButton spareButton2 = new JButton();
  protected JButton spareButton3 = new JButton();
  protected JButton spareButton4 = new JButton();
  protected JButton spareButton5 = new JButton();
  protected JButton spareButton6 = new JButton();
  protected JButton exportButton = new JButton();
  private Component component4;
  private Component component5;
  private Component component6;
  private Component component7;
  private Component component8;
  private Component component9;
  /**
   * Only setParentFrame assigns this, so it stays null unless a caller supplies a frame.
   */
  protected JFrame parentFrame=null;

  /**
   * Any exception from building the components is printed, and the window is still constructed.
   */
  public BaseTable() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Lays out the table in the centre and the buttons down the right edge; the spare buttons are
   * hidden here and stay hidden until a subclass makes them visible.
   */
  protected void jbInit() throws Exception {
    getContentPane().setLayout(masterLayout);
    spareButton1.setVisible(false);
    spareButton2.setVisible(false);
    spareButton3.setVisible(false);
    spareButton4.setVisible(false);
    spareButton5.setVisible(false);
    spareButton6.setVisible(false);
    // Vertical struts space the button column: 6 pixels between buttons and 18 after Delete, which
    // sets the standard buttons apart from the spares.
    component1 = Box.createVerticalStrut(6);
    component2 = Box.createVerticalStrut(6);
    component3 = Box.createVerticalStrut(18);
    component4 = Box.createVerticalStrut(6);
    component5 = Box.createVerticalStrut(6);
    component6 = Box.createVerticalStrut(6);
    component7 = Box.createVerticalStrut(6);
    component8 = Box.createVerticalStrut(6);
    component9 = Box.createVerticalStrut(6);
    // Closing the window with the title-bar control runs the same path as the Quit button, so the
    // form location is saved either way. The event passed is null, so quit handling must not read
    // it.
    this.addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        quitButton_actionPerformed(null);
      }
    });
    dataPanel.setLayout(borderLayout1);
    buttonHoldingPanel.setLayout(borderLayout2);
    buttonHoldingPanel.setBorder(BorderFactory.createEtchedBorder());
    dataPanel.setBorder(BorderFactory.createEtchedBorder());
    quitButton.setMaximumSize(new Dimension(100, 27));
    quitButton.setPreferredSize(new Dimension(90, 27));
    quitButton.setToolTipText("Close this window and return to previous");
    quitButton.setText("Quit");
    quitButton.setMnemonic('q');
    quitButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    exportButton.setMaximumSize(new Dimension(100, 27));
    exportButton.setPreferredSize(new Dimension(90, 27));
    exportButton.setToolTipText("Save all data in this table to a CSV file.");
    exportButton.setText("Export");
    exportButton.setMnemonic('e');
    exportButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        exportButton_actionPerformed(e);
      }
    });
    insertButton.setMaximumSize(new Dimension(100, 27));
    insertButton.setPreferredSize(new Dimension(90, 27));
    insertButton.setToolTipText("Create a new record");
    insertButton.setText("Create");
    insertButton.setMnemonic('c');
    insertButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        insertButton_actionPerformed(e);
      }
    });
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
    southPanel.setLayout(new BoxLayout(southPanel,BoxLayout.Y_AXIS));
    deleteButton.setMaximumSize(new Dimension(100, 27));
    deleteButton.setPreferredSize(new Dimension(90, 27));
    deleteButton.setToolTipText("Delete the highlighted record");
    deleteButton.setText("Delete");
    deleteButton.setMnemonic('d');
    deleteButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        deleteButton_actionPerformed(e);
      }
    });
    updateButton.setMaximumSize(new Dimension(100, 27));
    updateButton.setPreferredSize(new Dimension(90, 27));
    updateButton.setToolTipText("Update the highlighted record");
    updateButton.setText("Update");
    updateButton.setMnemonic('u');
    updateButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updateButton_actionPerformed(e);
      }
    });
    // Frees the window when it is closed; in the standalone case the windowClosing handler exits
    // the JVM first.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    spareButton1.setMaximumSize(new Dimension(100, 27));
    spareButton1.setPreferredSize(new Dimension(90, 27));
    spareButton2.setMaximumSize(new Dimension(100, 27));
    spareButton2.setPreferredSize(new Dimension(90, 27));
    spareButton3.setMaximumSize(new Dimension(100, 27));
    spareButton3.setPreferredSize(new Dimension(90, 27));
    spareButton4.setMaximumSize(new Dimension(100, 27));
    spareButton4.setPreferredSize(new Dimension(90, 27));
    spareButton5.setMaximumSize(new Dimension(100, 27));
    spareButton5.setPreferredSize(new Dimension(90, 27));
    spareButton6.setMaximumSize(new Dimension(100, 27));
    spareButton6.setPreferredSize(new Dimension(90, 27));
    spareButton1.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        spareButton1_actionPerformed(e);
      }
    });
    spareButton2.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        spareButton2_actionPerformed(e);
      }
    });
    spareButton3.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        spareButton3_actionPerformed(e);
      }
    });
    spareButton4.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        spareButton4_actionPerformed(e);
      }
    });
    spareButton5.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        spareButton5_actionPerformed(e);
      }
    });
    spareButton6.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        spareButton6_actionPerformed(e);
      }
    });
    // The button column sits in the east region and the table in the centre, so only the table
    // grows when the window is resized.
    getContentPane().add(buttonHoldingPanel, BorderLayout.EAST);
    getContentPane().add(dataPanel, BorderLayout.CENTER);
    dataPanel.add(tableScrollPane, BorderLayout.CENTER);
    // This is a placeholder table with no data; setDataStore later adds a new table to the same
    // viewport.
    tableScrollPane.getViewport().add(dataTable, null);
    buttonHoldingPanel.add(buttonPanel, BorderLayout.CENTER);
    buttonHoldingPanel.add(southPanel, BorderLayout.SOUTH);
    buttonHoldingPanel.add(northPanel, BorderLayout.NORTH);
    // Export sits above Quit in the bottom group, away from the record buttons.
    southPanel.add(exportButton, null);
    southPanel.add(component6, null);
    southPanel.add(quitButton, null);
    buttonPanel.add(insertButton, null);
    buttonPanel.add(component1, null);
    buttonPanel.add(updateButton, null);
    buttonPanel.add(component2, null);
    buttonPanel.add(deleteButton, null);
    buttonPanel.add(component3, null);
    buttonPanel.add(spareButton1, null);
    buttonPanel.add(component4, null);
    buttonPanel.add(spareButton2, null);
    buttonPanel.add(component5, null);
    buttonPanel.add(spareButton3, null);
    buttonPanel.add(component7, null);
    buttonPanel.add(spareButton4, null);
    buttonPanel.add(component8, null);
    buttonPanel.add(spareButton5, null);
    buttonPanel.add(component9, null);
    buttonPanel.add(spareButton6, null);
  }


  /**
   * Hides the window and saves its position before closing. When isStandAlone() reports true, it
   * closes the shared connection and ends the JVM; otherwise it only disposes this window.
   */
  void quitButton_actionPerformed(ActionEvent e) {
    setVisible(false);
    super.saveFormLocation();
    if (isStandAlone()) {
      Common.closeConnection();
      System.exit(0);
    }
    else {
      setVisible(false);
      dispose();
    }
  }


  /**
   * Writes the current model, not the sorted view, to a file the user picks, then opens that file
   * in a viewer dialog so the user can check the output. If the user cancels the chooser, nothing
   * is written.
   */
  public void exportButton_actionPerformed(ActionEvent e){

    TableModel tm=dataTable.getModel();
    if (tm==null) {
        Common.showMessage(this,"No Data","There are no data available to export.");
        logger.warn("Cannot create data as string from null table model.");
        return;
    }
        JFileChooser chooser=new JFileChooser();
        int option=chooser.showSaveDialog(this);
        if (option==JFileChooser.APPROVE_OPTION){
            FileUtilities.exportTableDataToCSVFile(tm,chooser.getSelectedFile(),true);
            FileViewerDialog fvd=new FileViewerDialog(this,true);
            fvd.initialise();
            try {
                // getCanonicalPath can throw IOException, in which case the viewer is not shown
                // and the error is only logged.
                fvd.setFileName(chooser.getSelectedFile().getCanonicalPath());
                fvd.setVisible(true);
            }
            catch (IOException ex) {
               logger.error(ex);
            }
        }

        return;
  }
  /**
   * Hook for subclasses; the Create button does nothing unless this is overridden. The same holds
   * for the update and delete handlers below.
   */
  public void insertButton_actionPerformed(ActionEvent e) {
  }
  public void updateButton_actionPerformed(ActionEvent e) {
  }

  public void deleteButton_actionPerformed(ActionEvent e) {
  }


  /**
   * Returns true only when the table has rows, a row is selected and the user picks OK. Subclasses
   * call it before deleting, so a false result means nothing should be changed.
   */
  public boolean confirmDelete(){
      // Check for table having any rows
      if (dataTable.getRowCount()==0){
          Common.showMessage("No Data In Table", "The table is empty, there is nothing to delete.");
          return false;
      }

      // Get selected row, if it exists
      Integer selected=getSelectedRowNumber();
      if (selected==null) {
          Common.showMessage("No Selected Row","There is no row selected for deletion.");
          return false;
      }

      // Check the users wishes
      Object[] options={"OK","Cancel"};
      int ok=JOptionPane.showOptionDialog(this,
              "Please confirm deletion of the selected row\n (Note: Deleted rows can NOT be recovered)",
              "Confirm Deletion",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              options,
              options[1]);


      // showOptionDialog returns the index of the chosen option, so "OK" gives 0, which equals
      // OK_OPTION. "Cancel" (1) or closing the dialog (-1) gives false.
      if (ok==JOptionPane.OK_OPTION)
          return true;

      return false;
  }

    /**
     * Converts the focused view row to a model row because the auto-created sorter can reorder
     * rows. For example, after sorting, view row 0 may hold model row 5, and the method then
     * returns 5. Returns null when no row is selected.
     */
    public Integer getSelectedRowNumber(){
        if (focusedRow>=0)
            return new Integer(dataTable.convertRowIndexToModel(focusedRow));

      return null;  
    }

  /**
   * Replaces the table with a new JTable around the given model instead of swapping the model, so
   * the renderers, column widths, mouse listener and selection listener are all set up again for
   * each new store. focusedRow is reset because the old selection belongs to the old table.
   */
  public void setDataStore(AbstractTableModel data) {
    final BaseTable baseTab=this;
    dataTable = new JTable(data);
    focusedRow=-1;
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    NumberRenderer FloatRenderer = new NumberRenderer ("#######.00", Double.class);
    // Integer columns use the Long-typed renderer as well, so both show as whole numbers with the
    // same pattern.
    NumberRenderer IntegerRenderer = new NumberRenderer ("##########", Long.class);
    TimestampRenderer dateTimeRenderer = new TimestampRenderer("dd MMM yyyy HH:mm");
    dataTable.setDefaultRenderer (Double.class, FloatRenderer);
    dataTable.setDefaultRenderer (Integer.class, IntegerRenderer);
    dataTable.setDefaultRenderer (Long.class, IntegerRenderer);
    dataTable.setDefaultRenderer (Timestamp.class, dateTimeRenderer);

    // Models that implement ExtendedTableMetaData supply their own column widths. Auto-resize is
    // turned off while the widths are applied so that setting one column does not resize its
    // neighbours, and then it is turned back on.
    if (data instanceof ExtendedTableMetaData){
      // Set column widths etc
      // Get current column widths
      int[] colWidths=((ExtendedTableMetaData)data).getColumnWidths();
      TableColumnModel tm=dataTable.getColumnModel();
      
      dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // Width i applies to column i in order; the array must not be longer than the number of
      // columns, or getColumn throws.
      for (int i=0;i<colWidths.length;i++){
        tm.getColumn(i).setMinWidth(colWidths[i]);
        tm.getColumn(i).setPreferredWidth(colWidths[i]);
      }
      dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    }

    // Each handler passes the selected view row (the row the click selected, not the row under the
    // pointer) and the view column under the pointer. Both are view indices, so overrides that
    // read the model must convert them. dataTable is read as a field at click time.
    MouseAdapter rowMouseListener = new MouseAdapter(){
      public void mouseClicked(MouseEvent e) {
        if ( SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 ) {
          baseTab.runLeftDoubleClick(dataTable.getSelectedRow(),dataTable.columnAtPoint(e.getPoint()));
        }
        if ( SwingUtilities.isMiddleMouseButton(e) ) {
          baseTab.runMiddleClick( dataTable.getSelectedRow(),dataTable.columnAtPoint(e.getPoint()));
        }
        if ( SwingUtilities.isRightMouseButton(e) ) {
          baseTab.runRightClick( dataTable.getSelectedRow(),dataTable.columnAtPoint(e.getPoint()));
        }
      }
    };
    dataTable.setAutoCreateRowSorter( true );
    dataTable.addMouseListener(rowMouseListener);
    // Puts the new table into the scroll pane's viewport, which replaces the previous one.
    tableScrollPane.getViewport().add(dataTable, null);
    // Every new store starts in single-row selection, whatever mode was set for the previous
    // table.
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Notifies the table so that it reads the model's current rows straight away.
    data.fireTableDataChanged();
  }

  /**
   * Records the mode, applies it to the previously wired selection model, then wires the current
   * table's model. Each call adds another listener that sets focusedRow to the lowest selected
   * view index, for example 2 when rows 2 to 4 are selected.
   */
  public void setSelectionMode(int sm){
    currentSelectionMode=sm;
    if (currentSelectionMode==ListSelectionModel.SINGLE_SELECTION) isSingleSelectionMode=true;
    else isSingleSelectionMode=false;
    if (rowSM!=null) rowSM.setSelectionMode(sm);

    rowSM=dataTable.getSelectionModel();
    rowSM.setSelectionMode(currentSelectionMode);
    rowSM.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        focusedRow = lsm.getMinSelectionIndex();

        // getMinSelectionIndex gives -1 for an empty selection; any negative value is normalised
        // to -1, the no-selection value that getSelectedRowNumber checks for.
        if (focusedRow < 0) focusedRow=-1;

      }
    });

  }

  public JTable getTable() {
      return dataTable;
  }

  /**
   * Click hooks receive view indices; the row is -1 when nothing is selected, and the column is -1
   * when the pointer is not over a column.
   */
  public void runLeftDoubleClick( int row, int col){}

  public void runMiddleClick( int row, int col){}

  public void runRightClick( int row, int col) {
  }

  /**
   * Visibility and enabled state are set together, so a hidden button is also disabled; the same
   * pattern applies to Update and Delete.
   */
  public void setInsertButtonVisible(boolean isVisible) {
    insertButton.setVisible(isVisible);
    insertButton.setEnabled(isVisible);
  }

  public void setUpdateButtonVisible(boolean isVisible) {
    updateButton.setVisible(isVisible);
    updateButton.setEnabled(isVisible);
  }

  public void setDeleteButtonVisible(boolean isVisible) {
    deleteButton.setVisible(isVisible);
    deleteButton.setEnabled(isVisible);
  }


  /**
   * Hooks for the six spare buttons, each wired in jbInit; they do nothing until a subclass
   * overrides them and makes the button visible.
   */
  public void spareButton1_actionPerformed(ActionEvent e) {
  }
  public void spareButton2_actionPerformed(ActionEvent e) {
  }
  public void spareButton3_actionPerformed(ActionEvent e) {
  }
  public void spareButton4_actionPerformed(ActionEvent e) {
  }
  public void spareButton5_actionPerformed(ActionEvent e) {
  }
  public void spareButton6_actionPerformed(ActionEvent e) {
  }

  /** Generates a comma separated string of the data in one row of the table,
   *  suitable for a CSV file.
   *
   */
  public String getRowAsString(int thisRow){

    // thisRow is a model row index because it is passed straight to the model, so a view row must
    // be converted first.
    TableModel tm=dataTable.getModel();
    if (tm==null) {
        logger.warn("Cannot create data as string from null table model.");
        return null;
    }

    String textString="";

    // Every value, including the last, is followed by a comma. For example, a row holding "Smith "
    // and 42 gives "Smith,42,", and an empty model row gives "".
    for (int col=0;col<tm.getColumnCount();col++){
      textString+=dbRepresentation(col,tm.getValueAt(thisRow,col))+",";
    }

 return textString;
}


    /** Generates a trimmed string representation of a value suitable for export.
     *  Quoting of string values is suppressed; null values become an empty string.
     */
    public String dbRepresentation(int column,Object value){
        // First get the class of the column value
        TableModel tm=dataTable.getModel();
        if (tm==null) {
            logger.warn("Cannot create data as string from null table model.");
            return null;
        }

        // Always true, so string and date values are never quoted and a null value becomes an
        // empty string.
        boolean suppressQuotes=true;

        if (value==null){
            if (suppressQuotes) return "";
            return "null";
        }

        
        // The branch is chosen by the model's declared column class, not by the runtime class of
        // the value.
        Class type=tm.getColumnClass(column);

        if (type==String.class || type==java.util.Date.class|| type==java.sql.Date.class || type==Timestamp.class)
            if (suppressQuotes)
                return value.toString().trim();
            else
                return "'"+value.toString().trim()+"'";

        // Numeric columns and all other types give the same trimmed toString() result.
        if (type==Integer.class || type==Long.class || type==Float.class || type==Double.class || type==BigDecimal.class)
            return value.toString().trim();

        // Other types fall back to their trimmed toString() representation
        return value.toString().trim();
    }

    /**
     * Only stores the reference; nothing in this class reads it.
     */
    public void setParentFrame(JFrame aThis) {
      parentFrame=aThis;
    }


}
