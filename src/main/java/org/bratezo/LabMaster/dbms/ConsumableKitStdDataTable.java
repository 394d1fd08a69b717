/*
 * Opens a window where the user enters a test code and then edits the standards values held for
 * that test and the kit set by setParentKit. initialise reads the kit's lot code for the title, so
 * setParentKit must be called before it. initialise also keeps a reference to the empty
 * placeholder table so clearDataSet can put it back. The Go button checks the code, loads a
 * ConsumableKitStdDataCollection and puts an editable grid with set column widths and editors in
 * place of the placeholder. Export writes the grid's model to a CSV file the user picks and shows
 * that file in a viewer; Quit and closing the window both call cleanup.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestHeaderField;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.NumberEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.DecimalField;
import org.bratezo.util.FileUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class ConsumableKitStdDataTable extends MemoryWindow {
    private static final Logger logger = Logger.getLogger(ConsumableKitStdDataTable.class.getName());
    
    /**
     * Kit whose lot code is added to the title and which is handed to each data collection built
     * by getSTDDataSet; when it is null the title has no lot code.
     */
    private ConsumableKit parentKit = null;
    /**
     * Header found by the most recent Go lookup, or null when that lookup failed; the focus-lost
     * handler compares the code field's header with it by reference.
     */
    private TestHeader selectedTest = null;
    /**
     * Replaced by a new grid on each lookup of an existing test code, before its row count is
     * checked; export refuses only while this is still null.
     */
    private EditableJTable dataTable = null;
    /**
     * Set in initialise to the placeholder table built in initComponents, so clearDataSet can
     * restore it after a data grid has replaced it.
     */
    private JTable defaultTable = null;
    /**
     * Creates new form ConsumableKitStdDataTable
     */
    public ConsumableKitStdDataTable()
    {
        // Only builds and lays out the components; initialise must be called afterwards, because
        // it reads jTable1 and the test code field created here.
        initComponents();
    }

    @Override
    public void initialise(){
        super.initialise();
         // save a copy in case the table is reverted to the non-data state
        defaultTable = jTable1;
        
        String title = "Standards Values";

        testHeaderField.setMandatoryDataEntry(true);
        testHeaderField.setVerifier();

        // For example, a kit with lot code L42 gives the title "Standards Values for Kit With Lot
        // Code L42".
        if (parentKit != null) {  // the kit's lot code appears in the title bar
                title += " for Kit With Lot Code "+parentKit.getLotCode();
            }
        setTitle(title);

        // The window shows itself at the end of initialise, so callers need no separate setVisible
        // call.
        this.setVisible(true);
     }

     public void setParentKit(ConsumableKit kit) {
        parentKit = kit;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        jPanel1 = new JPanel();
        testHeaderField = new org.bratezo.LabMaster.dbdata.TestHeaderField();
        testDescriptionField = new org.bratezo.util.basicField();
        goButton = new JButton();
        dataScrollPane = new JScrollPane();
        jTable1 = new JTable();
        jPanel2 = new JPanel();
        quitButton = new JButton();
        exportButton = new JButton();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        })
        
        ;
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        // The code field gets the description field as its display field; that field is disabled
        // below, so the user cannot type into it.
        testHeaderField.setCodeMustExist(true);
        testHeaderField.setDisplayField(testDescriptionField);
        // Leaving the code field runs testHeaderFieldFocusLost, which can put the placeholder
        // table back when a different test is chosen.
        testHeaderField.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent evt)
            {
                testHeaderFieldFocusLost(evt);
            }
        })
        ;
        testDescriptionField.setEnabled(false);
        goButton.setText("Go");
        goButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                goButtonActionPerformed(evt);
            }
        })
        ;
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(goButton)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(testHeaderField, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(testDescriptionField, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(testDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(testHeaderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                .add(goButton)
                .addContainerGap())
        );
        // Placeholder model with four empty rows under the six headings; getColumnClass returns
        // String for the code column and Double for the five limit columns, so JTable renders the
        // limits as numbers.
        jTable1.setModel(new DefaultTableModel(
            new Object [][]
            {
                {null, null, null, null, null, null},
                {null, null, null, null, null, null},
                {null, null, null, null, null, null},
                {null, null, null, null, null, null}
            },
            new String []
            {
                "Std Code", "Mean Val", "Min Normal", "Max Normal", "Min Accept.", "Max Accept."
            }
        )
        {
            Class[] types = new Class []
            {
                String.class, Double.class, Double.class, Double.class, Double.class, Double.class
            };

            public Class getColumnClass(int columnIndex)
            {
                return types [columnIndex];
            }
        });
        // Header dragging is off, so the columns stay in the order the model declares.
        jTable1.getTableHeader().setReorderingAllowed(false);
        dataScrollPane.setViewportView(jTable1);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        quitButton.setText("Quit");
        quitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                quitButtonActionPerformed(evt);
            }
        })
        ;
        exportButton.setText("Export");
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        })
        ;
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, quitButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                    .add(GroupLayout.TRAILING, exportButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(259, Short.MAX_VALUE)
                .add(exportButton)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(quitButton)
                .add(9, 9, 9))
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(dataScrollPane, GroupLayout.DEFAULT_SIZE, 551, Short.MAX_VALUE)
                        .add(2, 2, 2)
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(dataScrollPane, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Sizes the window to the preferred sizes of the layouts set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A null or blank code shows a message and returns before any database lookup. A code with no
     * header shows "Test Code Not Found". Only a found header goes on to load its data set.
     */
    private void goButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_goButtonActionPerformed
    {//GEN-HEADEREND:event_goButtonActionPerformed
        // test if test code is valid; if so, get standard dataset
        String code = testHeaderField.getText();
        if (code == null || code.trim().isEmpty()) {
            Common.showMessage(this, "No Test Code", "You must enter a test code to select a data set.");
            return;
        }
        // selectedTest is overwritten even when the lookup returns null, so after a failed lookup
        // the focus-lost handler sees no current selection.
        selectedTest = TestHeader.selectByPrimaryKey(code);
        if (selectedTest != null) {
            getSTDDataSet();
        } else {
            Common.showMessage(this, "Test Code Not Found", "No such test code exists in the database.");
        }
    }//GEN-LAST:event_goButtonActionPerformed

    /**
     * Puts the placeholder table captured in initialise back into the scroll pane's viewport, then
     * validates so the change is laid out at once.
     */
    private void clearDataSet() {
        dataScrollPane.remove(jTable1);
        dataScrollPane.getViewport().add(defaultTable, null);
        dataScrollPane.validate();
    }

    /**
     * Loads the standards rows for selectedTest and the parent kit into a new collection. When the
     * collection has rows, its grid takes the place of the table in the scroll pane, with column
     * widths and cell editors taken from the collection.
     */
    private void getSTDDataSet() {
        dataTable = new EditableJTable();
        ConsumableKitStdDataCollection data = new ConsumableKitStdDataCollection();
        data.setParentFrame(this);
        data.setParentKit(parentKit);
        data.selectDataForTest(selectedTest);
        // With zero rows the method returns before touching the scroll pane, so whatever table was
        // shown stays in view.
        if (data.getRowCount() == 0) {
            Common.showMessage(this, "Data Not Found", "No data for the given test code exists in the database.");
            return;
        }
        dataScrollPane.remove(jTable1);

        // The model is set before initialise and before the column model is read, so the columns
        // looped over below are the collection's columns.
        dataTable.setModel(data);
        dataTable.initialise();
        TableColumnModel tm = dataTable.getColumnModel();
        // The widths array is indexed by column position, so it must have at least as many entries
        // as the column model has columns.
        int[] columnWidths = data.getColumnWidths();
        // Setting both the minimum and the preferred width to the same value stops a column from
        // being squeezed below its listed width.
        for (int i = 0; i < tm.getColumnCount(); i++) {
            tm.getColumn(i).setMinWidth(columnWidths[i]);
            tm.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
// only the last column is resized automatically
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
// now set up the editors for the table
        StringEditor us = new StringEditor(new SettableCaseJTextField("MIXED"), data);
        NumberEditor deciEdit = new NumberEditor(new DecimalField(), data);

        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(1).setCellEditor(deciEdit);
        tm.getColumn(2).setCellEditor(deciEdit);
        tm.getColumn(3).setCellEditor(deciEdit);
        tm.getColumn(4).setCellEditor(deciEdit);
        // Adding to the viewport makes the new grid its view, replacing the placeholder.
        dataScrollPane.getViewport().add(dataTable, null);
        dataScrollPane.validate();
    }
    /**
     * Quit does the same as closing the window: both call cleanup.
     */
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
    {//GEN-HEADEREND:event_quitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Export needs a grid that has been built and a model that is not null. If the save dialog is
     * cancelled, nothing happens. On approval, the model is written as CSV to the chosen file and
     * the file is then opened in a viewer dialog.
     */
    private void exportButtonActionPerformed(ActionEvent evt) {
        if (dataTable == null) {
            Common.showMessage(this, "No Data", "There are no data available to export.");
            return;
        }

        TableModel tm = dataTable.getModel();
        if (tm == null) {
            Common.showMessage(this, "Not Enabled", "There are no data available to export.");
            logger.warn("Cannot create data as string from null table model.");
            return;
        }
        JFileChooser chooser = new JFileChooser();
        int option = chooser.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            FileUtilities.exportTableDataToCSVFile(tm, chooser.getSelectedFile(), true);

            // The viewer is initialised before its file name is set and before it is made visible.
            FileViewerDialog fvd = new FileViewerDialog(this, true);
            fvd.initialise();
            try {
                // getCanonicalPath can throw IOException; in that case the CSV has already been
                // written, but the viewer is never shown and the error is only logged.
                fvd.setFileName(chooser.getSelectedFile().getCanonicalPath());
                fvd.setVisible(true);
            } catch (IOException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens the window on the event dispatch thread with no parent kit and without calling
        // initialise.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ConsumableKitStdDataTable().setVisible(true);
            }
        });
    }

    /**
     * The placeholder comes back only when the field holds a header, a test has been selected, and
     * the two are different objects. For example, after Go on one code, typing another and leaving
     * the field clears the grid while selectedTest keeps the old header until the next Go.
     */
    private void testHeaderFieldFocusLost(FocusEvent evt)//GEN-FIRST:event_testHeaderFieldFocusLost
    {//GEN-HEADEREND:event_testHeaderFieldFocusLost
        TestHeader th = testHeaderField.getSelectedTestHeader();
        if (th != null && selectedTest != null && th != selectedTest) {
            clearDataSet();
        }
    }//GEN-LAST:event_testHeaderFieldFocusLost

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane dataScrollPane;
    private JButton exportButton;
    private JButton goButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTable jTable1;
    private JButton quitButton;
    /**
     * Shows the description that goes with the entered code and stays disabled.
     */
    private basicField testDescriptionField;
    private TestHeaderField testHeaderField;
    // End of variables declaration//GEN-END:variables

}
