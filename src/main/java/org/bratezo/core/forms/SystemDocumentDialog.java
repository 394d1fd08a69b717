package org.bratezo.core.forms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.SystemDocument;
import org.bratezo.core.dbms.fields.DocumentTypeCombo;
import org.bratezo.core.dbms.fields.QualificationStatusCombo;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.basicField;

/**
 * Dialog that stores a new system document or edits an existing one. It starts in insert mode,
 * and setSystemDocument switches it to update mode. The file can be chosen on insert, and on
 * update only when the row's stored file has been cleared to load an edited version.
 */
public class SystemDocumentDialog extends JDialog {

    private static Logger logger = Logger.getLogger(SystemDocumentDialog.class.getName());

    private JFrame parentFrame = null;
    /**
     * What getSystemDocument returns: null after an insert is quit, else the inserted document or
     * the caller's own document.
     */
    private SystemDocument savedItem = null;
    private SystemDocument editableItem = new SystemDocument();
    private boolean insertMode = true;
    private boolean updateMode = false;

    private basicField xrefField = new basicField();
    private basicField shortDescriptionField = new basicField();
    private basicField longDescriptionField = new basicField();
    private DocumentTypeCombo documentTypeCombo = new DocumentTypeCombo();
    private basicField documentTypeDescriptionField = new basicField();
    private TimeStampField issueDateField = new TimeStampField();
    private TimeStampField renewalDateField = new TimeStampField();
    private TimeStampField expiryDateField = new TimeStampField();
    private QualificationStatusCombo statusCombo = new QualificationStatusCombo();
    private FileSelectionPanel filePanel = new FileSelectionPanel();
    private JButton saveButton = new JButton("Save");
    private JButton cancelButton = new JButton("Undo");
    private JButton quitButton = new JButton("Quit");

    public SystemDocumentDialog() {
        this(null, true);
    }

    public SystemDocumentDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setTitle("System Document");
        // Closing the window disposes it without running Quit, so savedItem keeps its value: null
        // in insert mode, the caller's document in update mode.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        xrefField.setLabel("Xref ID");
        xrefField.setTextCase("UPPER");
        shortDescriptionField.setLabel("Short Description");
        longDescriptionField.setLabel("Long Description");
        documentTypeCombo.setDescriptionField(documentTypeDescriptionField);
        documentTypeDescriptionField.setColonsSuppressed(true);
        documentTypeDescriptionField.setEnabled(false);
        issueDateField.setLabel("Issued");
        renewalDateField.setLabel("Last Reviewed");
        expiryDateField.setLabel("Expires");
        filePanel.setLabel("Document File");
        filePanel.setDefaultDirectory(System.getProperty("user.home"));

        JPanel dataPanel = new JPanel(new GridLayout(0, 2, 5, 5));
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.add(xrefField);
        dataPanel.add(shortDescriptionField);
        dataPanel.add(documentTypeCombo);
        dataPanel.add(documentTypeDescriptionField);
        dataPanel.add(issueDateField);
        dataPanel.add(renewalDateField);
        dataPanel.add(expiryDateField);
        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        statusPanel.add(new JLabel("Status:"));
        statusPanel.add(statusCombo);
        dataPanel.add(statusPanel);

        JPanel detailPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        detailPanel.add(longDescriptionField);
        detailPanel.add(filePanel);

        saveButton.setMnemonic('s');
        saveButton.setPreferredSize(new Dimension(70, 29));
        saveButton.addActionListener(this::saveButtonActionPerformed);
        cancelButton.setMnemonic('u');
        cancelButton.setPreferredSize(new Dimension(70, 29));
        cancelButton.addActionListener(this::cancelButtonActionPerformed);
        quitButton.setMnemonic('q');
        quitButton.setPreferredSize(new Dimension(70, 29));
        quitButton.addActionListener(this::quitButtonActionPerformed);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(quitButton);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(dataPanel, BorderLayout.NORTH);
        getContentPane().add(detailPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(640, 330);
    }

    public void setParentFrame(JFrame f) {
        parentFrame = f;
    }

    /**
     * Edits go to a clone, so the caller's document changes only through a successful save. A
     * document whose stored file was cleared (no file name) must be given a new file.
     */
    public void setSystemDocument(SystemDocument doc) {
        try {
            // If cloning fails the dialog stays in insert mode, and a later Save inserts a new
            // document.
            editableItem = (SystemDocument) doc.clone();
        } catch (CloneNotSupportedException cne) {
            logger.error("attempt to clone object failed.");
            return;
        }
        savedItem = doc;
        updateMode = true;
        insertMode = false;
        showDocument(doc);
        // Only a null file name enables the chooser; an empty string counts as a stored file and
        // keeps the chooser disabled.
        filePanel.setEnabled(doc.getFileName() == null);
    }

    public SystemDocument getSystemDocument() {
        return savedItem;
    }

    private void showDocument(SystemDocument doc) {
        xrefField.setText(doc.getXRefID());
        shortDescriptionField.setText(doc.getShortDescription());
        longDescriptionField.setText(doc.getLongDescription());
        documentTypeCombo.setSelectedItem(doc.getDocumentType());
        issueDateField.setTimestamp(doc.getIssueDate());
        renewalDateField.setTimestamp(doc.getRenewalDate());
        expiryDateField.setTimestamp(doc.getExpiryDate());
        // A null status or file name is shown as a blank entry, so setSelectedItem and
        // setSelectedFile never get null.
        statusCombo.setSelectedItem(doc.getStatus() == null ? "" : doc.getStatus());
        filePanel.setSelectedFile(doc.getFileName() == null ? "" : doc.getFileName());
    }

    private void clearForm() {
        xrefField.setText("");
        shortDescriptionField.setText("");
        longDescriptionField.setText("");
        documentTypeCombo.clearField();
        issueDateField.setTimestamp(null);
        renewalDateField.setTimestamp(null);
        expiryDateField.setTimestamp(null);
        statusCombo.setSelectedItem("");
        filePanel.setSelectedFile("");
    }

    /**
     * Blank text is stored as null, so the document's own checks refuse a missing value.
     */
    private static String textOrNull(String text) {
        // For example, "  " becomes null and " A1 " becomes "A1".
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return text.trim();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        editableItem.setXRefID(textOrNull(xrefField.getText()));
        editableItem.setShortDescription(textOrNull(shortDescriptionField.getText()));
        editableItem.setLongDescription(textOrNull(longDescriptionField.getText()));
        // The cast to Object selects the setDocumentType overload that takes an Object.
        editableItem.setDocumentType((Object) textOrNull((String) documentTypeCombo.getSelectedItem()));
        editableItem.setIssueDate(issueDateField.getTimestamp());
        editableItem.setLastRenewalDate(renewalDateField.getTimestamp());
        editableItem.setExpiryDate(expiryDateField.getTimestamp());
        editableItem.setStatus(textOrNull((String) statusCombo.getSelectedItem()));

        if (insertMode) {
            // Both checks must pass: the document must accept the file, and the path must be an
            // existing plain file, so a directory or a missing path is refused.
            if (!editableItem.setSelectedFile(filePanel.getSelectedFile()) || !filePanel.getSelectedFile().isFile()) {
                Common.showMessage(parentFrame, "No File", "You must select the document file to store.");
                return;
            }
            // The key is read only after the file check, so a refused file uses up no sequence
            // number.
            Number key = SystemDocument.getNextSequenceNumber();
            if (key == null) {
                Common.showMessage(parentFrame, "Error on Insert", "No key could be read from system_document_sequence.");
                return;
            }
            editableItem.setDataFilePrimaryKey(key);
            if (editableItem.insert()) {
                savedItem = editableItem;
                quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                Common.showMessage(parentFrame, "Error on Insert", editableItem.getLastErrorMessage());
            }
        } else if (updateMode) {
            // This tests the stored name as it was on entry, matching when the chooser was
            // enabled. With a stored file the chooser is disabled and the stored file is kept.
            if (savedItem.getFileName() == null) {
                if (!editableItem.setSelectedFile(filePanel.getSelectedFile()) || !filePanel.getSelectedFile().isFile()) {
                    Common.showMessage(parentFrame, "No File", "You must select the edited document file to load.");
                    return;
                }
            }
            if (editableItem.update()) {
                // After an update, getSystemDocument returns the working copy, not the object the
                // caller passed in.
                savedItem = editableItem;
                quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                Common.showMessage(parentFrame, "Error on Update", editableItem.getLastErrorMessage());
            }
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        if (updateMode) {
            showDocument(savedItem);
        } else {
            clearForm();
        }
    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        // A clicked Quit button carries the command "Quit" (its text), so the rollback runs; only
        // Save sends "SUCCESS".
        if (!"SUCCESS".equalsIgnoreCase(evt.getActionCommand())) {
            if (insertMode) {
                savedItem = null;
            } else if (updateMode) {
                cancelButtonActionPerformed(null);
            }
        }
        // The dialog is hidden rather than disposed, so the result can still be read after the
        // modal show returns.
        setVisible(false);
    }
}
