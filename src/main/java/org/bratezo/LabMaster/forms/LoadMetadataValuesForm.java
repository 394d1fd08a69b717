/*
 * Lets the user type metadata values for the load header given by setSelectedLoadHeader.
 * initialise loads a LoadMetadataValueSetCollection for that load and installs it as the model of
 * a table that was created empty with the window. It then sizes the columns and shows the window.
 * Quit commits any edit and saves the selected row before calling cleanup, and leaves the window
 * open if either step fails.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

import org.bratezo.LabMaster.dbms.LoadHeader;
import org.bratezo.LabMaster.dbms.LoadMetadataValueSetCollection;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;

/**
 * Window for entering the metadata values of one data load: one row per defined metadata
 * parameter, of which only the value can be typed. A value is saved when its row is left; blanking
 * a stored value deletes it after confirmation.
 */
public class LoadMetadataValuesForm extends MemoryWindow {

    private LoadHeader selectedLoadHeader = null;
    private JFrame parentFrame = null;
    private LoadMetadataValueSetCollection collection = new LoadMetadataValueSetCollection();
    /**
     * Created without a model; initialise sets the collection as its model before calling the
     * table's own initialise.
     */
    private EditableJTable dataTable = new EditableJTable();
    private JButton quitButton = new JButton("Quit");

    public LoadMetadataValuesForm() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.add(quitButton);
        getContentPane().add(new JScrollPane(dataTable), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed();
            }
        });
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    /** Must be called before initialise. */
    public void setSelectedLoadHeader(LoadHeader header) {
        selectedLoadHeader = header;
    }

    @Override
    public void initialise() {
        super.initialise();
        // selectedLoadHeader must already be set, or this line throws.
        setTitle("Metadata Values For Load " + selectedLoadHeader.getLoadHeaderID());
        collection.setParentFrame(this);
        collection.selectDataForLoad(selectedLoadHeader);
        dataTable.setModel(collection);
        dataTable.initialise();
        // Only column 3 is passed as an editing column.
        dataTable.setEditingColumns(new int[] {3});
        TableColumnModel tm = dataTable.getColumnModel();
        int[] columnWidths = collection.getColumnWidths();
        // The loop runs over the table's columns, so getColumnWidths must return at least one
        // width per column.
        for (int i = 0; i < tm.getColumnCount(); i++) {
            tm.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        // loadedFrameSizeFromStore is inherited, and the default size and position apply only when
        // it is false; with the parent at (100, 80), the window opens at (150, 130).
        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
            if (parentFrame != null) {
                setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            }
        }
        setVisible(true);
    }

    /** Saves a value still being typed before closing. */
    private void quitButtonActionPerformed() {
        if (dataTable.isEditing() && !dataTable.getCellEditor().stopCellEditing()) {
            return;
        }
        int row = dataTable.getSelectedRow();
        // A rejected edit or a failed save keeps the window open, so the typed value is not lost.
        if (row >= 0 && !collection.saveEditedRow(row)) {
            return;
        }
        cleanup();
    }
}
