/*
 * Builds a window with a scrolling data table in the center and a column of buttons on the east
 * side. Create, Update and Delete sit in the middle panel with six hidden spare buttons below
 * them, and Export and Quit sit at the bottom. The row, spare-button and mouse handlers are empty
 * hooks meant to be overridden. Export writes the table model to a CSV file and shows it, and Quit
 * finishes any edit and then closes. setDataStore replaces the placeholder JTable with an
 * EditableJTable over a given model, applies column widths when the model supplies them, routes
 * mouse clicks to the hooks and resets selection tracking, which keeps focusedRow at the lowest
 * selected row, or -1 when none, for getSelectedRowNumber.
 */
package org.bratezo.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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
import org.bratezo.util.TableSorter;

public class EditableBaseTable extends MemoryWindow
{
    private static Logger logger = Logger.getLogger(EditableBaseTable.class.getName());

    /**
     * Selection model of the current dataTable; setSelectionMode switches it when the table
     * changes.
     */
    private ListSelectionModel rowSM;
    /**
     * Mirrors whether currentSelectionMode is SINGLE_SELECTION.
     */
    private boolean isSingleSelectionMode = true;
    private Vector selectedRow = null;
    private Vector selectedRows = null;
    /**
     * Lowest selected view row, or -1; kept current by the listener added in setSelectionMode and
     * reset by setDataStore.
     */
    private int focusedRow = -1;
    // Current row selection mode
    private int currentSelectionMode = ListSelectionModel.SINGLE_SELECTION;
    private TableSorter sortedTable;

    // GUI Variables
    private JPanel buttonHoldingPanel = new JPanel();
    private JPanel dataPanel = new JPanel();
    private JScrollPane tableScrollPane = new JScrollPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Placeholder table shown until setDataStore puts an EditableJTable in its place.
     */
    private JTable dataTable = new JTable();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel northPanel = new JPanel();
    protected JButton quitButton = new JButton();
    protected JButton insertButton = new JButton();
    protected JButton deleteButton = new JButton();
    protected JButton updateButton = new JButton();
    protected JButton exportButton = new JButton();
    private Component component1;
    private Component component2;
    private Component component3;
    private Component component6;
    /**
     * Spare buttons start hidden; a subclass shows one, sets its text and overrides the matching
     * handler.
     */
    protected JButton spareButton1 = new JButton();
    protected JButton spareButton2 = new JButton();
    protected JButton spareButton3 = new JButton();
    protected JButton spareButton4 = new JButton();
    protected JButton spareButton5 = new JButton();
    protected JButton spareButton6 = new JButton();
    private Component component4;
    private Component component5;
    private Component component7;
    private Component component8;
    private Component component9;

    //...........................................................................

    //Construct the frame
    public EditableBaseTable()
    {
        // Layout errors are only printed, so the window can still open partly built.
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Component initialization
    protected void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());

        // Export and Quit stack vertically at the bottom of the button column.
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));

        spareButton1.setVisible(false);
        spareButton2.setVisible(false);
        spareButton3.setVisible(false);
        spareButton4.setVisible(false);
        spareButton5.setVisible(false);
        spareButton6.setVisible(false);

        // Struts space the buttons vertically; component3, at 18 pixels, is the larger gap that
        // separates Delete from the spare buttons.
        component1 = Box.createVerticalStrut(6);
        component2 = Box.createVerticalStrut(6);
        component3 = Box.createVerticalStrut(18);
        component4 = Box.createVerticalStrut(6);
        component5 = Box.createVerticalStrut(6);
        component6 = Box.createVerticalStrut(6);
        component7 = Box.createVerticalStrut(6);
        component8 = Box.createVerticalStrut(6);
        component9 = Box.createVerticalStrut(6);

        // Window closing goes through the quit handler with a null event, so the same
        // unfinished-edit check and stand-alone exit apply as for the Quit button.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                quitButton_actionPerformed(null);
            }
        });

        dataPanel.setLayout(borderLayout1);
        buttonHoldingPanel.setLayout(borderLayout2);

        buttonHoldingPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setBorder(BorderFactory.createEtchedBorder());

        // The maximum size caps the width so BoxLayout does not stretch the buttons across the
        // column.
        quitButton.setMaximumSize(new Dimension(100, 27));
        quitButton.setPreferredSize(new Dimension(90, 27));
        quitButton.setToolTipText("Close this window and return to previous");
        quitButton.setText("Quit");
        quitButton.setMnemonic('q');
        quitButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                quitButton_actionPerformed(e);
            }
        });

        insertButton.setMaximumSize(new Dimension(100, 27));
        insertButton.setPreferredSize(new Dimension(90, 27));
        insertButton.setToolTipText("Create a new record");
        insertButton.setText("Create");
        insertButton.setMnemonic('c');
        insertButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                insertButton_actionPerformed(e);
            }
        });

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

        deleteButton.setMaximumSize(new Dimension(100, 27));
        deleteButton.setPreferredSize(new Dimension(90, 27));
        deleteButton.setToolTipText("Delete the highlighted record");
        deleteButton.setText("Delete");
        deleteButton.setMnemonic('d');

        deleteButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                deleteButton_actionPerformed(e);
            }
        });

        updateButton.setMaximumSize(new Dimension(100, 27));
        updateButton.setPreferredSize(new Dimension(90, 27));
        updateButton.setToolTipText("Update the highlighted record");
        updateButton.setText("Update");
        updateButton.setMnemonic('u');
        updateButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateButton_actionPerformed(e);
            }
        });

        exportButton.setMaximumSize(new Dimension(100, 27));
        exportButton.setPreferredSize(new Dimension(90, 27));
        exportButton.setToolTipText("Save all data in this table to a CSV file.");
        exportButton.setText("Export");
        exportButton.setMnemonic('e');
        exportButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                exportButton_actionPerformed(e);
            }
        });

        // The frame takes no action of its own on close, so only the window listener above
        // decides; a failed finishEditing then keeps the window open.
        this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);

        spareButton1.setMaximumSize(new Dimension(100, 27));
        spareButton1.setPreferredSize(new Dimension(90, 27));
        spareButton1.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                spareButton1_actionPerformed(e);
            }
        });
        spareButton2.setMaximumSize(new Dimension(100, 27));
        spareButton2.setPreferredSize(new Dimension(90, 27));
        spareButton2.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                spareButton2_actionPerformed(e);
            }
        });
        spareButton3.setMaximumSize(new Dimension(100, 27));
        spareButton3.setPreferredSize(new Dimension(90, 27));
        spareButton3.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                spareButton3_actionPerformed(e);
            }
        });
        spareButton4.setMaximumSize(new Dimension(100, 27));
        spareButton4.setPreferredSize(new Dimension(90, 27));
        spareButton4.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                spareButton4_actionPerformed(e);
            }
        });
        spareButton5.setMaximumSize(new Dimension(100, 27));
        spareButton5.setPreferredSize(new Dimension(90, 27));
        spareButton5.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                spareButton5_actionPerformed(e);
            }
        });
        spareButton6.setMaximumSize(new Dimension(100, 27));
        spareButton6.setPreferredSize(new Dimension(90, 27));
        spareButton6.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                spareButton6_actionPerformed(e);
            }
        });

        // Button column on the east, table filling the center.
        this.getContentPane().add(buttonHoldingPanel, BorderLayout.EAST);
        this.getContentPane().add(dataPanel, BorderLayout.CENTER);

        dataPanel.add(tableScrollPane, BorderLayout.CENTER);

        // Sets the placeholder as the viewport's view; setDataStore later adds its new table to
        // the same viewport, which replaces this view.
        tableScrollPane.getViewport().add(dataTable, null);

        buttonHoldingPanel.add(buttonPanel, BorderLayout.CENTER);
        buttonHoldingPanel.add(southPanel, BorderLayout.SOUTH);
        buttonHoldingPanel.add(northPanel, BorderLayout.NORTH);

        southPanel.add(exportButton, null);
        southPanel.add(component6, null);
        southPanel.add(quitButton, null);

        // The order of the adds fixes the on-screen order, with a strut between each pair of
        // buttons.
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

    protected void quitButton_actionPerformed(ActionEvent e)
    {
        // Only an EditableJTable can hold a pending edit; if finishEditing returns false the quit
        // is abandoned before the window is hidden.
        if (dataTable instanceof EditableJTable)
        {
            boolean ok = ((EditableJTable) dataTable).finishEditing();

            if (!ok)
            {
                return;
            }
        }

        this.setVisible(false);
        // The location is saved after hiding; in stand-alone mode the shared connection from
        // Common is closed and the process exits, otherwise the window is disposed.
        this.saveFormLocation();

        if (this.isStandAlone())
        {
            Common.closeConnection();
            System.exit(0);
        }
        else
        {
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Called by the Create button's listener with its event; does nothing until overridden.
     */
    public void insertButton_actionPerformed(ActionEvent e)
    {
        //User must overide this method to implement row insertion
    }

    /**
     * Called by the Update button's listener with its event.
     */
    public void updateButton_actionPerformed(ActionEvent e)
    {
        //User must overide this method to implement row updation
    }

    /**
     * Called by the Delete button's listener; an override can call confirmDelete first.
     */
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        //User must overide this method to implement row deletion
    }

    public boolean confirmDelete()
    {
        // Returns true only for OK; Cancel or closing the dialog returns false, so callers can use
        // it as a guard before deleting.
        int yesNo = JOptionPane.showConfirmDialog(this,
                "Please confirm deletion of the selected row\n (Note: Deleted rows can NOT be recovered)",
                "Confirm Deletion", JOptionPane.OK_CANCEL_OPTION);

        if (yesNo == JOptionPane.OK_OPTION)
        {
            return true;
        }
        return false;
    }

    public JTable getTable()
    {
        return dataTable;
    }

    public Integer getSelectedRowNumber()
    {
        // Returns null rather than -1 when nothing is selected, so callers must check for null;
        // the index is a view row taken from the selection model.
        if (focusedRow >= 0)
        {
            return new Integer(focusedRow);
        }
        return null;
    }

    public void setDataStore(AbstractTableModel data)
    {
        // Captured so the anonymous mouse listener can call the overridable click hooks on this
        // window.
        EditableBaseTable baseTab = this;
        // Each call builds a new table; it later replaces the previous one as the viewport's view.
        dataTable = new EditableJTable(data);
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        if (data instanceof ExtendedTableMetaData)
        {
            // Widths are applied with auto-resize off so that setting each column's minimum and
            // preferred width does not shift its neighbours, and the resize mode is restored
            // afterwards; each width needs a matching column, so three widths need at least three
            // columns.
            int[] colWidths = ((ExtendedTableMetaData) data).getColumnWidths();
            TableColumnModel tm = dataTable.getColumnModel();
            dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            for (int i = 0; i < colWidths.length; i++)
            {
                tm.getColumn(i).setMinWidth(colWidths[i]);
                tm.getColumn(i).setPreferredWidth(colWidths[i]);
            }

            dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        MouseAdapter rowMouseListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double left click, any middle click and any right click are routed to hooks
                // with the selected row and the column under the pointer; the row comes from the
                // selection, not the click point, and is -1 when nothing is selected.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                {
                    baseTab.runLeftDoubleClick(dataTable.getSelectedRow(), dataTable.columnAtPoint(e.getPoint()));
                }

                if (SwingUtilities.isMiddleMouseButton(e))
                {
                    baseTab.runMiddleClick(dataTable.getSelectedRow(), dataTable.columnAtPoint(e.getPoint()));
                }

                if (SwingUtilities.isRightMouseButton(e))
                {
                    baseTab.runRightClick(dataTable.getSelectedRow(), dataTable.columnAtPoint(e.getPoint()));
                }
            }
        };

        dataTable.addMouseListener(rowMouseListener);
        tableScrollPane.getViewport().add(dataTable, null);
        // Selection is reset for the new table; setSelectionMode attaches the focused-row listener
        // to the new table's selection model.
        focusedRow = -1;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fires a data change so the new table paints the model's current rows.
        data.fireTableDataChanged();
    }

    public void setSelectionMode(int sm)
    {
        // Change the selection model
        currentSelectionMode = sm;
        // This flag will be true in the SINGLE_SELECTION case for ease in a ListSelectionListener
        if (currentSelectionMode == ListSelectionModel.SINGLE_SELECTION)
        {
            isSingleSelectionMode = true;
        }
        else
        {
            isSingleSelectionMode = false;
        }

        // The previous selection model, if there is one, also gets the new mode before rowSM is
        // switched to the current table's model.
        if (rowSM != null)
        {
            rowSM.setSelectionMode(sm);
        }

        rowSM = dataTable.getSelectionModel();

        rowSM.setSelectionMode(currentSelectionMode);

        // Track the focused row as the row selection changes
        rowSM.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // For a selection of rows 2 to 5 this gives 2; an empty selection gives a negative
                // index.
                focusedRow = lsm.getMinSelectionIndex();

                // Clamps any negative index to -1 so getSelectedRowNumber has a single empty value
                // to test.
                if (focusedRow < 0)
                {
                    focusedRow = -1;
                }
            }
        }); // end ListSelectionListener
    }// end setSelectionMode

    /**
     * Receives the selected row and the clicked column from the listener in setDataStore; either
     * can be -1.
     */
    public void runLeftDoubleClick(int row, int column)
    {
        //OVerride this method if you wish to change the behaviour of the editable table
    }

    public void runMiddleClick(int row, int column)
    {
        //OVerride this method if you wish to change the behaviour of the editable table
    }

    public void runRightClick(int row, int column)
    {
        //OVerride this method if you wish to change the behaviour of the editable table
    }

    /**
     * Spare button hooks run only after a subclass has made the matching button visible.
     */
    public void spareButton1_actionPerformed(ActionEvent e)
    {
        //OVerride this method if you wish to change the behaviour of spare button 1
    }

    public void spareButton2_actionPerformed(ActionEvent e)
    {
        //OVerride this method if you wish to change the behaviour of spare button 2
    }

    public void spareButton3_actionPerformed(ActionEvent e)
    {
        //OVerride this method if you wish to change the behaviour of spare button 3
    }

    public void spareButton4_actionPerformed(ActionEvent e)
    {
        //OVerride this method if you wish to change the behaviour of spare button 4
    }

    public void spareButton5_actionPerformed(ActionEvent e)
    {
        //OVerride this method if you wish to change the behaviour of spare button 5
    }

    public void spareButton6_actionPerformed(ActionEvent e)
    {
        //OVerride this method if you wish to change the behaviour of spare button 6
    }

    public void exportButton_actionPerformed(ActionEvent e)
    {
        // Export reads the table's current model; nothing is written if the file chooser is
        // cancelled.
        TableModel tm = dataTable.getModel();

        if (tm == null)
        {
            Common.showMessage(this, "Not Enabled", "There are no data available to export.");
            logger.warn("Cannot create data as string from null table model.");
            return;
        }

        JFileChooser chooser = new JFileChooser();

        int option = chooser.showSaveDialog(this);

        if (option == JFileChooser.APPROVE_OPTION)
        {
            // After the CSV is written, the saved file is opened in a FileViewerDialog by its
            // canonical path; if getCanonicalPath throws IOException, the error is logged and the
            // viewer is not shown.
            FileUtilities.exportTableDataToCSVFile(tm, chooser.getSelectedFile(), true);

            FileViewerDialog fvd = new FileViewerDialog(this, true);
            fvd.initialise();

            try
            {
                fvd.setFileName(chooser.getSelectedFile().getCanonicalPath());
                fvd.setVisible(true);
            }
            catch (IOException ex)
            {
                logger.error(ex);
            }
        }
    }
}//end class EditableBaseTable
