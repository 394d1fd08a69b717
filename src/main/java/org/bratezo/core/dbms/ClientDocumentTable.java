/*
 * Builds a table window over a ClientDocumentCollection, which holds the rows and carries out each
 * insert, update and delete. The button handlers here only pick the row and pass it to the
 * collection, setting the collection's parent frame first. setClient has to be called before
 * initialise for the list to be limited to one client. The spare button becomes View, which asks
 * for a folder, writes the highlighted document there and opens it in a viewer.
 */
package org.bratezo.core.dbms;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;

/**
 * Table window listing the documents held for one client (all clients when none is set), with a
 * View button that writes the highlighted document to a chosen folder and shows it.
 */
public class ClientDocumentTable extends BaseTable {

    private static Logger logger = Logger.getLogger(ClientDocumentTable.class.getName());
    private Client currentClient = null;
    private ClientDocumentCollection collection = new ClientDocumentCollection();

    public void setClient(Client c) {
        currentClient = c;
    }

    @Override
    public void initialise() {
        super.initialise();
        setTitle("List of Client Documents");

        collection.setParentFrame(this);
        // With no client every document is loaded; with one, the collection is given the client
        // instead and the title names it.
        if (currentClient == null) {
            collection.loadFromPersistentStore();
        } else {
            collection.setClient(currentClient);
            setTitle("List of Documents for Client " + currentClient.getClientID());
        }
        setDataStore(collection);

        spareButton1.setVisible(true);
        spareButton1.setText("View");
        spareButton1.setToolTipText("View a stored document/file");
        spareButton1.setMnemonic('v');

        // The default size applies only when no saved frame size was restored.
        if (!loadedFrameSizeFromStore) {
            setSize(700, 400);
        }
        setVisible(true);
    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        collection.insertRow();
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
        // Editing needs a highlighted row; without one the user gets a message and nothing else
        // happens.
        Integer currentRow = getSelectedRowNumber();
        if (currentRow == null) {
            Common.showMessage(this, "No Row Selection", "You need to highlight a row first.");
            return;
        }
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    @Override
    public void runLeftDoubleClick(int row, int column) {
        // A double click opens the same edit as the Update button, using the highlighted row
        // rather than the clicked cell.
        updateButton_actionPerformed(null);
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        // Does nothing on an empty list or when no row is highlighted.
        if (collection.getRowCount() == 0 || currentRow == null) {
            return;
        }
        ClientDocument doc = (ClientDocument) collection.getSelectedRow(currentRow);

        FileSelectorDialog fsd = new FileSelectorDialog(this, true);
        fsd.initialise();
        fsd.setDefaultDirectory(Common.getReportDirectory());
        fsd.setVisible(true);
        String dest = fsd.getSelectedDirectory();
        // No folder chosen means nothing is written.
        if (dest == null) {
            return;
        }

        // A null result covers both a document with no stored bytes and a failed write.
        File docFile = doc.getDocumentFile(dest);
        if (docFile == null) {
            Common.showMessage(this, "No Document", "The document could not be written to " + dest + ".");
            return;
        }
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        try {
            fvd.setFileName(docFile.getCanonicalPath());
            fvd.setVisible(true);
        } catch (IOException ioex) {
            logger.error(ioex);
        }
    }
}
