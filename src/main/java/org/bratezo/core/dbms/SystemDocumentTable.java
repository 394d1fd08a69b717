/*
 * Shows a Swing window that lists system documents, backed by a SystemDocumentCollection that
 * supplies the table's rows. main sets the look and feel and, when run with no arguments, logging
 * and configuration, then builds the window and calls initialise. initialise loads the collection
 * and hands it to the base table as its data store. Each button handler reads the highlighted row
 * number and passes it to the collection, usually after setting this window as the collection's
 * parent frame. jbInit gives all eight buttons one size and turns the three spare buttons into
 * View, Load and History.
 */
package org.bratezo.core.dbms;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;

public class SystemDocumentTable extends BaseTable {

    private static Logger logger = Logger.getLogger(SystemDocumentTable.class.getName());
    /**
     * One collection serves every handler; it is empty when created and is loaded only in
     * initialise.
     */
    private SystemDocumentCollection collection = new SystemDocumentCollection();

    public static void main(String[] args) {

        try {
            // If the cross-platform look and feel cannot be set, the exception is ignored and the
            // default stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
                | IllegalAccessException e) {
        }

        // Any command-line argument skips both steps, so logging and configuration are then not
        // set here.
        if (args.length == 0) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/dive/log4j.properties");
            Common.build(home + "/dive/divegear.conf");
        }
        SystemDocumentTable table = new SystemDocumentTable();
        // The constructor alone shows nothing; initialise loads the data and makes the window
        // visible.
        table.initialise();
    }

    @Override
    public void initialise() {
        super.initialise();
        setTitle("List of System Documents");

        // Set the data store in the parent class
        collection.setParentFrame(this);
        // The collection is filled before it is passed to setDataStore, so the table gets the
        // stored rows at once.
        collection.loadFromPersistentStore();
        setDataStore(collection);

        // The 700 by 400 default applies only when the base class did not restore a saved frame
        // size.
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
        // A null row number means nothing is highlighted; the user gets a message and no update is
        // made.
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
        // The selected row is read and deleted only when confirmDelete returns true.
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }

    @Override
    protected void jbInit() throws Exception {
        super.jbInit();
        // Standardise sizes for the controller buttons
        int maxSize = 85;
        int prefSize = 85;
        insertButton.setMaximumSize(new Dimension(maxSize, 27));
        insertButton.setPreferredSize(new Dimension(prefSize, 27));
        updateButton.setMaximumSize(new Dimension(maxSize, 27));
        updateButton.setPreferredSize(new Dimension(prefSize, 27));
        deleteButton.setMaximumSize(new Dimension(maxSize, 27));
        deleteButton.setPreferredSize(new Dimension(prefSize, 27));
        exportButton.setMaximumSize(new Dimension(maxSize, 27));
        exportButton.setPreferredSize(new Dimension(prefSize, 27));
        quitButton.setMaximumSize(new Dimension(maxSize, 27));
        quitButton.setPreferredSize(new Dimension(prefSize, 27));

        spareButton1.setMaximumSize(new Dimension(maxSize, 27));
        spareButton1.setPreferredSize(new Dimension(prefSize, 27));
        spareButton2.setMaximumSize(new Dimension(maxSize, 27));
        spareButton2.setPreferredSize(new Dimension(prefSize, 27));
        spareButton3.setMaximumSize(new Dimension(maxSize, 27));
        spareButton3.setPreferredSize(new Dimension(prefSize, 27));

        // Use spare buttons for special functionality
        spareButton1.setVisible(true);
        spareButton1.setText("View");
        spareButton1.setToolTipText("View a stored document/file");
        spareButton1.setMnemonic('v');

        spareButton2.setVisible(true);
        spareButton2.setText("Load");
        spareButton2.setToolTipText("Load an edited version of the highlighted document");
        spareButton2.setMnemonic('L');

        spareButton3.setVisible(true);
        spareButton3.setText("History");
        spareButton3.setToolTipText("List saved versions of the highlighted document");
        spareButton3.setMnemonic('H');
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        // With an empty collection the action returns silently, without the selection message.
        if (collection.getRowCount() == 0) {
            return;
        }

        Integer currentRow = getSelectedRowNumber();
        if (currentRow == null) {
            Common.showMessage(this, "No Row Selection", "You need to highlight a row first.");
            return;
        }
        // getSelectedRow returns null for a row past the end of the list, so doc is checked
        // before use.
        SystemDocument doc = (SystemDocument) collection.getSelectedRow(currentRow);
        if (doc == null) {
            return;
        }

        // The dialog opens on the report directory, and the directory it returns is passed to
        // getDocumentFile to produce the file to show.
        FileSelectorDialog fsd = new FileSelectorDialog(this, true);
        fsd.initialise();
        fsd.setDefaultDirectory(Common.getReportDirectory());
        fsd.setVisible(true);

        // Collected the user's selected directory/folder
        String dest = fsd.getSelectedDirectory();

        File pdfFile = doc.getDocumentFile(dest);

        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();

        // If getDocumentFile returns null, no viewer is shown; if the canonical path cannot be
        // resolved, the error is logged.
        if (pdfFile != null) {
            try {
                fvd.setFileName(pdfFile.getCanonicalPath());
                fvd.setVisible(true);
            } catch (IOException ioex) {
                logger.error(ioex);
            }
        }
    }

    @Override
    public void spareButton2_actionPerformed(ActionEvent e) {
        if (collection.getRowCount() == 0) {
            return;
        }
        Integer currentRow = getSelectedRowNumber();
        // Like View and History, this action reports a missing selection to the user.
        if (currentRow != null) {
            collection.setParentFrame(this);
            // The extra true argument selects the Load variant of updateRow, unlike the plain call
            // made by the Update button.
            collection.updateRow(currentRow, true);
        } else {
            Common.showMessage(this, "No Row Selection", "You need to highlight a row first.");
        }
    }

    @Override
    public void spareButton3_actionPerformed(ActionEvent e) {
        if (collection.getRowCount() == 0) {
            return;
        }
        Integer currentRow = getSelectedRowNumber();
        if (currentRow == null) {
            Common.showMessage(this, "No Row Selection", "You need to highlight a row first.");
            return;
        }

        collection.setParentFrame(this);
        // History uses the same checks as View and Load, then asks the collection to list the
        // saved versions for the highlighted row.
        collection.displayHistoryForRow(currentRow);
    }
}
