/*
 * Lets the user type a test code, looks the test up on Go, and shows the QC values of the parent
 * kit for that test as an editable grid in the centre of the window. The kit from setParentKit is
 * read twice: by initialise for the title, and by every Go for the collection that loads the rows.
 * Each successful Go builds a new ConsumableKitQCDataCollection and a new grid and swaps them into
 * the scroll pane, so the earlier grid is dropped. When the code is blank, unknown or has no QC
 * codes, a message is shown and the current grid stays.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestHeaderField;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.NumberEditor;
import org.bratezo.util.DecimalField;
import org.bratezo.util.basicField;

/**
 * Window for viewing and editing the QC values of one consumable kit for one test code, the QC
 * counterpart of ConsumableKitStdDataTable. Call setParentKit before initialise.
 */
public class ConsumableKitQCDataTable extends MemoryWindow {

    /**
     * Held as given; a null kit only drops the lot code from the title and is passed on as null to
     * each collection.
     */
    private ConsumableKit parentKit = null;
    /**
     * Set on each Go from the trimmed code; null after a code that was not found.
     */
    private TestHeader selectedTest = null;
    /**
     * Replaced by a new grid on each Go that finds rows.
     */
    private EditableJTable dataTable = null;
    private TestHeaderField testHeaderField = new TestHeaderField();
    private basicField testDescriptionField = new basicField();
    private JButton goButton = new JButton("Go");
    private JButton quitButton = new JButton("Quit");
    /**
     * Starts with an empty placeholder JTable, so the centre has a view before the first Go.
     */
    private JScrollPane dataScrollPane = new JScrollPane(new JTable());

    public ConsumableKitQCDataTable() {
        getContentPane().setLayout(new BorderLayout());
        JPanel selectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selectionPanel.setBorder(BorderFactory.createEtchedBorder());
        testHeaderField.setCodeMustExist(true);
        // The read-only description field beside the code is the header field's display field.
        testHeaderField.setDisplayField(testDescriptionField);
        testDescriptionField.setEnabled(false);
        selectionPanel.add(testHeaderField);
        selectionPanel.add(testDescriptionField);
        selectionPanel.add(goButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.add(quitButton);
        getContentPane().add(selectionPanel, BorderLayout.NORTH);
        getContentPane().add(dataScrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        goButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                goButtonActionPerformed();
            }
        });
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cleanup();
            }
        });
    }

    public void setParentKit(ConsumableKit kit) {
        parentKit = kit;
    }

    @Override
    public void initialise() {
        // Runs before the size check below, which reads the inherited loadedFrameSizeFromStore
        // flag.
        super.initialise();
        testHeaderField.setMandatoryDataEntry(true);
        testHeaderField.setVerifier();
        String title = "QC Values";
        if (parentKit != null)
            title += " for Kit With Lot Code " + parentKit.getLotCode();
        setTitle(title);
        // 650 by 400 is only the fallback when no stored frame size was loaded.
        if (!loadedFrameSizeFromStore)
            setSize(650, 400);
        setVisible(true);
    }

    private void goButtonActionPerformed() {
        String code = testHeaderField.getText();
        // A null or all-blank code stops here with a message and leaves the current grid in place.
        if (code == null || code.trim().isEmpty()) {
            Common.showMessage(this, "No Test Code", "You must enter a test code to select a data set.");
            return;
        }
        // Looked up by the trimmed code, so " PKU " finds PKU.
        selectedTest = TestHeader.selectByPrimaryKey(code.trim());
        if (selectedTest != null)
            getQCDataSet();
        else
            Common.showMessage(this, "Test Code Not Found", "No such test code exists in the database.");
    }

    /**
     * Shows one row per active QC code of the selected test, stored or not; values left blank on
     * a code never stored are not saved.
     */
    private void getQCDataSet() {
        // A fresh collection per Go; the frame, kit and test are set on it before
        // selectDataForTest fills it.
        ConsumableKitQCDataCollection data = new ConsumableKitQCDataCollection();
        data.setParentFrame(this);
        data.setParentKit(parentKit);
        data.setTest(selectedTest);
        data.selectDataForTest(selectedTest);
        // No rows means the test has no QC codes to show; any earlier grid stays in the pane.
        if (data.getRowCount() == 0) {
            Common.showMessage(this, "Data Not Found", "No QC codes for the given test code exist in the database.");
            return;
        }
        dataTable = new EditableJTable();
        dataTable.setModel(data);
        dataTable.initialise();
        TableColumnModel tm = dataTable.getColumnModel();
        // getColumnWidths must give at least one width per column, since it is indexed by column
        // position.
        int[] columnWidths = data.getColumnWidths();
        for (int i = 0; i < tm.getColumnCount(); i++) {
            tm.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        NumberEditor deciEdit = new NumberEditor(new DecimalField(), data);
        // Column 0 keeps its default editor; every later column gets the one shared decimal
        // editor, which is also handed the collection.
        for (int i = 1; i < tm.getColumnCount(); i++) {
            tm.getColumn(i).setCellEditor(deciEdit);
        }
        // The new grid replaces the scroll pane's view, and validate lays it out at once.
        dataScrollPane.setViewportView(dataTable);
        dataScrollPane.validate();
    }
}
