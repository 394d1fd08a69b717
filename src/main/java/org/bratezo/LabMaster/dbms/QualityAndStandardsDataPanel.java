/*
 * Panel that lets a user choose a data type for the current test and edit the matching QC and
 * standards rows in a table backed by QualityAndStandardsCollection. A caller must first give it a
 * test code through setTestCode or setTest and call initialise to fill the selector. Select then
 * loads the rows for that test and the chosen type, makes them editable, and builds a new table
 * around the collection. Add Row and Del Row act through the collection on the table's selected
 * row. Quit either ends the JVM or hides the owning frame or dialog, depending on setRunStatus.
 * Selection changes are tracked in focusedRow.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.table.StringEditor;
import org.bratezo.util.NumberRenderer;
import org.bratezo.util.SettableCaseJTextField;

public class QualityAndStandardsDataPanel extends javax.swing.JPanel {

    private static Logger logger = Logger.getLogger(QualityAndStandardsDataPanel.class.getName());
    /**
     * One collection serves for the panel's whole life; each Select reloads it rather than
     * creating a new one.
     */
    private QualityAndStandardsCollection collection = new QualityAndStandardsCollection();
    /**
     * This table has no model rows until setDataStore replaces it, so before the first Select,
     * confirmDelete reports an empty table.
     */
    private JTable dataTable = new JTable();
    private String currentTestCode = null;
    private Test currentTest = null;
    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    /**
     * True by default, so Quit calls System.exit unless setRunStatus(false) has been called.
     */
    private boolean isStandalone = true;
    private int currentSelectionMode = ListSelectionModel.SINGLE_SELECTION;
    /**
     * Selection model of the table built most recently; setSelectionMode moves it to each new
     * table.
     */
    private ListSelectionModel rowSM;
    private boolean isSingleSelectionMode = true;
    /**
     * Lowest selected row index, or -1 when nothing is selected.
     */
    private int focusedRow;
    private javax.swing.JButton addRowButton;
    private javax.swing.JScrollPane dataScrollPane;
    private javax.swing.JComboBox dataSelector;
    private javax.swing.JButton deleteRowButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton selectButton;

    /**
     * Creates new form QualityAndStandardsDataPanel
     */
    public QualityAndStandardsDataPanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        dataSelector = new javax.swing.JComboBox();
        selectButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        addRowButton = new javax.swing.JButton();
        deleteRowButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        dataScrollPane = new javax.swing.JScrollPane();

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // The selector starts empty; initialise adds its items.
        jPanel1.add(dataSelector);

        selectButton.setText("Select");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });
        jPanel1.add(selectButton);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        addRowButton.setMnemonic('a');
        addRowButton.setText("Add Row");
        addRowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addRowButtonActionPerformed(evt);
            }
        });

        deleteRowButton.setMnemonic('d');
        deleteRowButton.setText("Del Row");
        deleteRowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteRowButtonActionPerformed(evt);
            }
        });

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                                .addComponent(deleteRowButton, javax.swing.GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)
                                .addComponent(quitButton, javax.swing.GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)
                                .addComponent(addRowButton))
                        .addContainerGap())
        );

        // Gives the three buttons the same width.
        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{addRowButton, deleteRowButton, quitButton});

        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(addRowButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteRowButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 206, Short.MAX_VALUE)
                        .addComponent(quitButton)
                        .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 699, Short.MAX_VALUE)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(dataScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(dataScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
                        .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
    }

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Without a test code, a warning is logged and the current table is left as it is.
        if (this.currentTestCode == null) {
            logger.warn("No test supplied, can't do select.");
            return;
        }
        // The returned list is not used here; the collection keeps it as its own rows, which is
        // what the table reads.
        collection.getDataSetForTestAndDataType(currentTestCode,
                (String) dataSelector.getSelectedItem());
        collection.setDataEditable(true);
        // Each Select builds a new table around the same collection.
        setDataStore(collection);
    }

    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (isStandalone) {
            // In standalone mode, the whole JVM ends with status 0.
            System.exit(0);
        } else if (parentFrame != null) {
            // Otherwise the frame is checked first, then the dialog; if neither has been set, Quit
            // does nothing.
            parentFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        } else if (parentDialog != null) {
            parentDialog.setVisible(false);
        }
    }

    private void addRowButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // getSelectedRow gives -1 with no selection, which the collection treats as append.
        // Otherwise the new row takes the selected position and pushes the selected row down, so
        // with row 2 selected the new row becomes row 2. initialise must already have filled the
        // selector, because its selected item is read here.
        collection.addRow(dataTable.getSelectedRow(), currentTestCode,
                dataSelector.getSelectedItem().toString());
    }

    private void deleteRowButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (confirmDelete()) {
            // The collection deletes from the database first and keeps the row if that fails.
            collection.deleteRow(dataTable.getSelectedRow());
        }
    }

    /**
     * Interaction with user prior to actual deletion of a row
     *
     * @return boolean should be true if ok to delete row, false otherwise
     */
    public boolean confirmDelete() {
        if ((dataTable == null) || (dataTable.getRowCount() == 0)) {
            Common.showMessage("No Data In Table",
                    "The table is empty, there is nothing to delete.");
            return false;
        }
        Integer selected = dataTable.getSelectedRow();
        // JTable reports -1 when no row is selected.
        if (selected == null || selected < 0) {
            Common.showMessage("No Selected Row",
                    "There is no row selected for deletion.");
            return false;
        } else {
            Object[] options = {"OK", "Cancel"};
            // showOptionDialog returns the index of the chosen button. OK is index 0, equal to
            // YES_OPTION, and Cancel is index 1 and the default, while closing the window gives
            // CLOSED_OPTION, so only OK confirms the deletion.
            final int ok = JOptionPane.showOptionDialog(this,
                    "Please confirm deletion of the selected row\n"
                    + " (Note: Deleted rows can NOT be recovered)",
                    "Confirm Deletion",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[1]);
            if (ok == JOptionPane.YES_OPTION) {
                return true;
            }
        }
        return false;
    }

    public void setParent(JFrame parent) {
        this.parentFrame = parent;
    }

    public void setParentDialog(JDialog parent) {
        this.parentDialog = parent;
    }

    public void setTestCode(String code) {
        currentTestCode = code;
    }

    public void setTest(Test t) {
        currentTest = t;
        // The test code is taken from the supplied test, replacing any code set earlier.
        currentTestCode = currentTest.getTestCode();
    }

    public void initialise() {
        SystemParameters.getSampleQCPrefix();
        SystemParameters.getSampleStandardsPrefix();
        // Add Sample QC and Sample Standards substring options to dropdown list
        dataSelector.addItem("S");
        dataSelector.addItem("Q");
    }

    @SuppressWarnings("unchecked")
    private void setDataStore(javax.swing.table.AbstractTableModel data) {
        // One upper-casing text field is shared by the editors of columns 0 and 1.
        SettableCaseJTextField tf = new SettableCaseJTextField("UPPER");
        dataTable = new EditableJTable(data);
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Doubles show two decimal places; Integer and Long columns share the whole-number
        // pattern.
        NumberRenderer FloatRenderer =
                new NumberRenderer("#######.00", Double.class);
        NumberRenderer IntegerRenderer =
                new NumberRenderer("##########", Long.class);
        dataTable.setDefaultRenderer(Double.class, FloatRenderer);
        dataTable.setDefaultRenderer(Integer.class, IntegerRenderer);
        dataTable.setDefaultRenderer(Long.class, IntegerRenderer);
        dataTable.getColumnModel().
                getColumn(0).
                setCellEditor(new StringEditor(tf, dataTable.getModel()));
        dataTable.getColumnModel().
                getColumn(1).
                setCellEditor(new StringEditor(tf, dataTable.getModel()));
        MouseAdapter rowMouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    if (e.getClickCount() == 2) {
                    }
                }
                if (SwingUtilities.isMiddleMouseButton(e)) {
                }
                if (SwingUtilities.isRightMouseButton(e)) {
                }
            }
        };
        dataTable.addMouseListener(rowMouseListener);
        // The widths array must have at least as many entries as the table has columns.
        // Auto-resize is turned off while the minimum and preferred widths are set, then turned
        // back on so the columns can still stretch to fill the view.
        if (data instanceof ExtendedTableMetaData) {
            int[] widths = ((ExtendedTableMetaData) data).getColumnWidths();
            dataTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
            final javax.swing.table.TableColumnModel tm = dataTable.getColumnModel();
            for (int i = 0; i < tm.getColumnCount(); i++) {
                tm.getColumn(i).setMinWidth(widths[i]);
                tm.getColumn(i).setPreferredWidth(widths[i]);
            }
            dataTable.
                    setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        // A viewport holds one view, so the new table replaces the one shown before.
        dataScrollPane.getViewport().add(dataTable, null);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fires a data change so the new table shows the collection's current rows.
        data.fireTableDataChanged();
    }

    private void setSelectionMode(int sm) {
        this.currentSelectionMode = sm;
        if (this.currentSelectionMode == ListSelectionModel.SINGLE_SELECTION) {
            isSingleSelectionMode = true;
        } else {
            isSingleSelectionMode = false;
        }
        // The old selection model gets the new mode before rowSM moves to the new table's model;
        // its listener stays attached.
        if (rowSM != null) {
            rowSM.setSelectionMode(sm);
        }
        rowSM = dataTable.getSelectionModel();
        rowSM.setSelectionMode(currentSelectionMode);
        // Each call adds a listener to the new table's selection model, keeping focusedRow in step
        // with the selection.
        rowSM.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                focusedRow = lsm.getMinSelectionIndex();
                // getMinSelectionIndex returns -1 when the selection is empty, and any negative
                // value is stored as -1.
                if (focusedRow < 0) {
                    focusedRow = -1;
                }
            }
        });
    }

    public void setRunStatus(boolean rs) {
        // True means standalone, so Quit exits the JVM; false means it closes the parent instead.
        this.isStandalone = rs;
    }

}
