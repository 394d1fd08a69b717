/*
 * Shows a client's ID and name read-only and lets the user pick a document type, a description and
 * a file. Save copies these onto a working ClientDocument, inserts or updates it, and then hides
 * the dialog. The caller sets the client, optionally hands in a document to edit, shows the
 * dialog, and afterwards reads getClientDocument. Undo restores the form from the saved document
 * or clears it, and Quit without a successful save drops the change. Save and Quit only hide the
 * dialog, so its result can still be read once it is gone.
 */
package org.bratezo.core.forms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.Client;
import org.bratezo.core.dbms.ClientDocument;
import org.bratezo.core.dbms.fields.DocumentTypeCombo;
import org.bratezo.util.basicField;

/**
 * Dialog that stores a new document for a client or edits an existing one. It starts in insert
 * mode, and setClientDocument switches it to update mode.
 */
public class ClientDocumentDialog extends JDialog {

    private static Logger logger = Logger.getLogger(ClientDocumentDialog.class.getName());

    /**
     * Parent for the error messages from Save; it may stay null.
     */
    private JFrame parentFrame = null;
    /**
     * Only read on insert, for the client ID of the new document.
     */
    private Client currentClient = null;
    /**
     * What getClientDocument returns: null after an insert is quit, the caller's own document after
     * an update is quit, else the saved working copy, which the caller puts in place of its own.
     */
    private ClientDocument savedItem = null;
    /**
     * The working copy written on Save; in update mode a clone of the caller's document.
     */
    private ClientDocument editableItem = new ClientDocument();
    /**
     * The two flags are always opposite: insert until setClientDocument succeeds, then update for
     * good.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;

    private basicField clientIDField = new basicField();
    private basicField clientNameField = new basicField();
    private DocumentTypeCombo documentTypeCombo = new DocumentTypeCombo();
    private basicField documentTypeDescriptionField = new basicField();
    private basicField descriptionField = new basicField();
    private FileSelectionPanel filePanel = new FileSelectionPanel();
    private JButton saveButton = new JButton("Save");
    /**
     * Labelled Undo: it reverts the form and does not close the dialog.
     */
    private JButton cancelButton = new JButton("Undo");
    private JButton quitButton = new JButton("Quit");

    /**
     * No owner frame, and modal.
     */
    public ClientDocumentDialog() {
        this(null, true);
    }

    public ClientDocumentDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setTitle("Client Document");
        // Closing from the title bar disposes the dialog without running the Quit logic, so
        // savedItem keeps what it held: null for an unsaved insert, the caller's document in
        // update mode.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        clientIDField.setLabel("Client ID");
        clientIDField.setEnabled(false);
        clientNameField.setLabel("Name");
        clientNameField.setEnabled(false);
        // The read-only field beside the combo is its description field.
        documentTypeCombo.setDescriptionField(documentTypeDescriptionField);
        documentTypeDescriptionField.setColonsSuppressed(true);
        documentTypeDescriptionField.setEnabled(false);
        descriptionField.setLabel("Doc Description");
        filePanel.setLabel("Document File");
        // The file chooser starts in the user's home directory.
        filePanel.setDefaultDirectory(System.getProperty("user.home"));

        // Two columns, so the ID sits beside the name and the type combo beside its description.
        JPanel dataPanel = new JPanel(new GridLayout(0, 2, 5, 5));
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.add(clientIDField);
        dataPanel.add(clientNameField);
        dataPanel.add(documentTypeCombo);
        dataPanel.add(documentTypeDescriptionField);

        JPanel detailPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        detailPanel.add(descriptionField);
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
        setSize(600, 230);
    }

    public void setParentFrame(JFrame f) {
        parentFrame = f;
    }

    /**
     * The client must not be null; its ID and name are shown and new documents are stored
     * against it.
     */
    public void setClient(Client c) {
        currentClient = c;
        clientIDField.setText(c.getClientID());
        // Shown as the given names, a space, then the family name.
        clientNameField.setText(c.getGivenNames() + " " + c.getFamilyName());
    }

    public void setClientDocument(ClientDocument doc) {
        try {
            // Edits go to a clone, so the caller's document stays unchanged unless a save succeeds
            // and getClientDocument hands back the copy.
            editableItem = (ClientDocument) doc.clone();
        } catch (CloneNotSupportedException cne) {
            // If cloning fails, the dialog keeps its previous mode and form, and the document is
            // not shown.
            logger.error("attempt to clone object failed.");
            return;
        }
        // Kept as the baseline for Undo, for a Quit without saving, and for the file-name
        // comparison on Save.
        savedItem = doc;
        updateMode = true;
        insertMode = false;
        showDocument(doc);
    }

    public ClientDocument getClientDocument() {
        return savedItem;
    }

    private void showDocument(ClientDocument doc) {
        documentTypeCombo.setSelectedItem(doc.getDocumentType());
        descriptionField.setText(doc.getDescription());
        filePanel.setSelectedFile(doc.getFileName());
    }

    private void clearForm() {
        documentTypeCombo.clearField();
        descriptionField.setText("");
        filePanel.setSelectedFile("");
    }

    /**
     * The combo's first item is blank, which stands for no document type.
     */
    private String getDocumentType() {
        Object item = documentTypeCombo.getSelectedItem();
        // A null item or one of only spaces gives null; any other item is trimmed, so " Lab " is
        // stored as "Lab". Items are cast to String.
        if (item == null || ((String) item).trim().isEmpty()) {
            return null;
        }
        return ((String) item).trim();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        editableItem.setDocumentType(getDocumentType());
        editableItem.setDescription(descriptionField.getText());
        // Only a file picked in this dialog replaces the stored one; the name shown on entry in
        // update mode is not a path to read.
        if (insertMode || !filePanel.getSelectedFileName().trim().equals(savedItem.getFileName())) {
            editableItem.setSelectedFile(filePanel.getSelectedFile());
        }
        if (insertMode) {
            if (currentClient != null) {
                // Without a client, this dialog sets no client ID on the new document.
                editableItem.setClientID(currentClient.getClientID());
            }
            // The key is cleared on every insert attempt, including a retry after a failed one.
            editableItem.setDataFilePrimaryKey(null);
            if (editableItem.insert()) {
                // Only after a successful insert does the working copy become what
                // getClientDocument returns.
                savedItem = editableItem;
                // The SUCCESS command tells Quit not to discard or revert what was just saved.
                quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                // On failure the dialog stays open with the entered data, so the user can correct
                // it and save again.
                Common.showMessage(parentFrame, "Error on Insert", editableItem.getLastErrorMessage());
            }
        } else if (updateMode) {
            if (editableItem.update()) {
                savedItem = editableItem;
                quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                Common.showMessage(parentFrame, "Error on Update", editableItem.getLastErrorMessage());
            }
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        if (updateMode) {
            // Re-cloning the saved document resets both the working copy and the form to it.
            setClientDocument(savedItem);
        } else {
            // In insert mode, Undo starts over with a new empty document.
            editableItem = new ClientDocument();
            clearForm();
        }
    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        // Any command but SUCCESS, compared without regard to case, counts as leaving without
        // saving.
        if (!"SUCCESS".equalsIgnoreCase(evt.getActionCommand())) {
            if (insertMode) {
                // A quit insert reports null, so the caller adds nothing.
                savedItem = null;
            } else if (updateMode) {
                // Reverts the form and the working copy; the event is not used, so null is passed.
                cancelButtonActionPerformed(null);
            }
        }
        // The dialog is only hidden, not disposed, so the caller can still read getClientDocument.
        setVisible(false);
    }
}
