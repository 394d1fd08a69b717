package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * Editor window for the tests linked to a diagnosis; with no master diagnosis every link is
 * listed.
 */
public class DiagnosisTestsTable extends EditableBaseTable {

    private DiagnosisHeader masterDiagnosis = null;
    private DiagnosisTestsCollection collection = new DiagnosisTestsCollection();

    /** Must be called before initialise for the window to list one diagnosis. */
    public void setMasterDiagnosis(DiagnosisHeader dh) {
        masterDiagnosis = dh;
        // Keeps the collection's filter in step with the title shown here.
        collection.setMasterDiagnosis(dh);
    }

    @Override
    public void initialise() {
        super.initialise();
        setTitle("List of Tests For Diagnoses");
        if (masterDiagnosis != null)
            setTitle("List of Tests For Diagnosis " + masterDiagnosis.getDiagnosisCode());
        collection.setParentFrame(this);
        // Rows are loaded before setDataStore, so the table is built with them in place.
        collection.loadFromPersistentStore();
        setDataStore(collection);

        // One upper-case editor is shared by all three columns. updateCell upper-cases strings as
        // well.
        StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        TableColumnModel tm = getTable().getColumnModel();
        tm.getColumn(0).setCellEditor(us);
        tm.getColumn(1).setCellEditor(us);
        tm.getColumn(2).setCellEditor(us);

        if (!loadedFrameSizeFromStore)
            setSize(400, 400);
        // Rows are saved as they are edited, so there is nothing for the update button to do.
        updateButton.setVisible(false);
        setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        // New rows are always appended at the end.
        collection.setParentFrame(this);
        collection.addRow(collection.getRowCount());
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        // The row number is null when nothing is selected, and then no confirmation is asked.
        if (currentRow != null && super.confirmDelete())
            collection.deleteRow(currentRow);
    }
}
