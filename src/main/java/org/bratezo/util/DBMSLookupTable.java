/*
 * Modal pick-list dialog. setData wraps a table model in a new sortable JTable, sizes its columns
 * and watches its selection. The Select button, a left double-click or a right-click then copies
 * the chosen row or rows out of the model into fields that the caller reads after the dialog
 * hides. Cancel clears those fields, so a null result means nothing was chosen. The model must
 * also be an ExtendedTableMetaData, because selected rows and default column widths are fetched
 * through that type. setMultipleSelectionMode must be called before setData, which is where the
 * selection mode is applied.
 */
package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.ExtendedTableMetaData;

public class DBMSLookupTable extends JDialog
{
    private static Logger logger = Logger.getLogger(DBMSLookupTable.class.getName());
    private String[] columnLabels;
    private int[]    columnWidths;
    private ListSelectionModel rowSM;
    /**
     * Result in single mode; null before any choice, after Cancel, or after Select with no row.
     */
    private Object selectedRow=null;
    /**
     * Result in multi mode, rebuilt on each Select; null until then and after Cancel.
     */
    private ArrayList selectedRows=null;
    private AbstractTableModel data;
    private JTable resultsTable = new JTable();
    private boolean isSingleSelectionMode = true;
    /**
     * Lowest selected view row, or -1 when the selection is empty; it holds 0 until the first
     * selection event.
     */
    private int focusedRow;
    private int currentSelectionMode = ListSelectionModel.SINGLE_SELECTION;

    private JPanel        panel1 = new JPanel();
    private JScrollPane   jScrollPane1 = new JScrollPane();
    private JLabel        HeaderLabel = new JLabel();
    private BorderLayout  borderLayout1 = new BorderLayout();
    private BorderLayout  borderLayout2 = new BorderLayout();
    private JPanel        buttonPanel = new JPanel();
    private JButton       saveButton = new JButton();
    private JButton       cancelButton = new JButton();

    public DBMSLookupTable()
    {
        this(null, "", false);
    }

    public DBMSLookupTable(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            jbInit();
            pack();
            this.setSize(500,550);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public DBMSLookupTable(Frame f)
    {
        super(f,"",true);
        try {
            jbInit();
            pack();
            this.setSize(500,550);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Read only when setData builds the table. Passing true switches to multiple-interval mode;
     * passing false afterwards leaves isSingleSelectionMode false, so multi mode stays.
     */
    public void setMultipleSelectionMode(boolean multiMode)
    {
        if (multiMode)
            isSingleSelectionMode = false;
        if (isSingleSelectionMode)
            currentSelectionMode = ListSelectionModel.SINGLE_SELECTION;
        else
            currentSelectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }
    /**
     * Puts an empty placeholder table in the scroll pane; setData replaces it with the real one.
     */
    private void jbInit() throws Exception
    {
        panel1.setLayout(borderLayout2);
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        HeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().setLayout(borderLayout1);
        saveButton.setPreferredSize(new Dimension(75, 27));
        saveButton.setText("Select");
        saveButton.setMnemonic('s');
        saveButton.addActionListener(
                                     new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveButton_actionPerformed(e);
            }
        });
        cancelButton.setPreferredSize(new Dimension(75, 27));
        cancelButton.setText("Cancel");
        cancelButton.setMnemonic('c');
        cancelButton.addActionListener(
                                       new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        getContentPane().add(panel1, java.awt.BorderLayout.CENTER);
        panel1.add(HeaderLabel, java.awt.BorderLayout.NORTH);
        panel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        jScrollPane1.getViewport().add(resultsTable, null);
    }
    /**
     * Hides the dialog after filling the result fields; for a modal dialog this returns control to
     * the code that showed it. Mouse clicks also reach this with a null event, which is never
     * read.
     */
    private void saveButton_actionPerformed(ActionEvent e)
    {
        if (isSingleSelectionMode)
        {
            if (focusedRow >= 0)
            {
                try
                {
                    logger.trace("Fetching row "+focusedRow);
                    // selection indexes are view indexes; the model may be sorted differently
                    int modelRow = focusedRow < resultsTable.getRowCount()
                            ? resultsTable.convertRowIndexToModel(focusedRow) : focusedRow;
                    // If the model rejects the index with ArrayIndexOutOfBoundsException, the
                    // result is null instead of the exception escaping.
                    selectedRow = ((ExtendedTableMetaData)data).getSelectedRow(modelRow);
                }
                catch (ArrayIndexOutOfBoundsException aieee)
                {
                    selectedRow = null;
                }
            }
            else
                selectedRow = null;
        }
        else
        {
            // Walks every view row and converts each selected one, so the list follows the
            // on-screen sort order, not the model order.
            selectedRows = new ArrayList();
            for (int i=0;i<resultsTable.getRowCount();i++)
                if (rowSM.isSelectedIndex(i))
                    selectedRows.add(((ExtendedTableMetaData)data).getSelectedRow(resultsTable.convertRowIndexToModel(i)));
        }
        this.setVisible(false);
    }
    /**
     * Clearing both results lets the caller tell Cancel from Select by a null return.
     */
    private void cancelButton_actionPerformed(ActionEvent e)
    {
        selectedRow = null;
        selectedRows = null;
        this.setVisible(false);
    }
    /**
     * Each call builds a fresh JTable, so listeners and renderers from an earlier call stay on the
     * discarded table. Order matters: the selection mode comes from setMultipleSelectionMode,
     * fireTableStructureChanged rebuilds the columns before setColumnWidths sizes them, and the
     * row sorter is added last, which is why Select converts view indexes to model indexes.
     */
    public void setData(AbstractTableModel dataSet)
    {
        data = dataSet;
        resultsTable = new JTable(data);
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Doubles show two decimals; Integer and Long columns share one renderer built for Long.
        NumberRenderer FloatRenderer = new NumberRenderer("#######.00",Double.class);
        NumberRenderer IntegerRenderer = new NumberRenderer("##########",Long.class);
        resultsTable.setDefaultRenderer(Double.class,FloatRenderer);
        resultsTable.setDefaultRenderer(Integer.class,IntegerRenderer);
        resultsTable.setDefaultRenderer(Long.class,IntegerRenderer);
        rowSM = resultsTable.getSelectionModel();
        rowSM.setSelectionMode(currentSelectionMode);
        rowSM.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    // In multi mode this keeps only the lowest selected view row; Select reads the
                    // selection model itself in that mode.
                    focusedRow = lsm.getMinSelectionIndex();
                    if (focusedRow < 0)
                        focusedRow = -1;
            }
        });
        addMouseListener();
        data.fireTableStructureChanged();
        setColumnWidths(resultsTable);
        jScrollPane1.getViewport().remove(resultsTable);
        jScrollPane1.getViewport().add(resultsTable, null);
        jScrollPane1.validate();
        // An empty model leaves Select disabled, but double-clicks and right-clicks still call the
        // same handler.
        if (data.getRowCount() == 0)
            saveButton.setEnabled(false);
        resultsTable.setAutoCreateRowSorter(true);
    }
    /**
     * Attaches to whichever table resultsTable holds at the time, so it must run after setData has
     * created the new table.
     */
    public void addMouseListener()
    {
        MouseAdapter rowMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                    if (e.getClickCount()==2)
                        runLeftDoubleClick(resultsTable.getSelectedRow(),resultsTable.columnAtPoint(e.getPoint()));
                if (SwingUtilities.isMiddleMouseButton(e))
                    runMiddleClick(resultsTable.getSelectedRow(),resultsTable.columnAtPoint(e.getPoint()));
                if (SwingUtilities.isRightMouseButton(e))
                    runRightClick(resultsTable.getSelectedRow(),resultsTable.columnAtPoint(e.getPoint()));
            }
        };
        resultsTable.addMouseListener(rowMouseListener);

    }
    /**
     * A left double-click acts as Select on the current selection.
     */
    private void runLeftDoubleClick(int selectedRow, int columnAtPoint)
    {
        saveButton_actionPerformed(null);
    }

    private void runMiddleClick(int selectedRow, int columnAtPoint)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * A right-click also acts as Select.
     */
    private void runRightClick(int selectedRow, int columnAtPoint)
    {
        saveButton_actionPerformed(null);
    }
    /**
     * Widths come from the model only when none are set yet, and are then kept, so a later setData
     * with another model reuses the first widths. Extra widths or extra columns are ignored:
     * widths {80,120} on a three-column table size only the first two columns. Each width becomes
     * both the minimum and the preferred width, and afterwards the last column absorbs resizing.
     */
    private void setColumnWidths(JTable table) {
        TableModel tm = table.getModel();
      if (((columnWidths == null) || (columnWidths.length == 0)) && tm instanceof ExtendedTableMetaData) {
        columnWidths = ((ExtendedTableMetaData)tm).getColumnWidths();
      }
      if (columnWidths == null || (columnWidths.length == 0)) return;
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      for (int i = 0; (i < table.getColumnCount()) && (i < columnWidths.length); i++) {
        TableColumn column = table.getColumnModel().getColumn(i);
        column.setMinWidth(columnWidths[i]);
        column.setPreferredWidth(columnWidths[i]);
      }
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      table.validate();
    }
    public Object getSelectedRow(){return selectedRow;}
    public ArrayList getSelectedRows(){return selectedRows;}
}
