/*
 * Builds a dialog of five labelled fields with Save and Quit buttons around one ConsumableKit.
 * Callers must pass the kit to setConsumableKit before calling initialise, which copies the kit
 * into the fields and shows the dialog. Save copies the fields back into the kit and calls its
 * update, closing the dialog on success and reporting the kit's error text otherwise; Quit simply
 * disposes.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ConsumableKit;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDateField;

/**
 * Dialog for reviewing a freshly cloned consumable kit: its placeholder lot code and CLONED status
 * are replaced with the real lot code, expiry date, status and description, then saved.
 */
public class ConsumableKitCloneForm extends JDialog {

    /**
     * Set by setConsumableKit; initialise and Save both dereference it, so it must be set before
     * either runs.
     */
    private ConsumableKit kit = null;
    private basicField kitField = new basicField();
    private basicField lotCodeField = new basicField();
    private labelledDateField expiryDateField = new labelledDateField();
    private labelledComboBox statusField = new labelledComboBox();
    private basicField descriptionField = new basicField();
    private JButton saveButton = new JButton("Save");
    private JButton quitButton = new JButton("Quit");

    public ConsumableKitCloneForm(Frame parent, boolean modal) {
        super(parent, "Cloned Consumable Kit", modal);
        kitField.setLabel("Kit Seq.");
        kitField.setEditable(false);
        lotCodeField.setLabel("Lot Code");
        expiryDateField.setLabel("Expiry Date");
        expiryDateField.setVerifier();
        statusField.setLabel("Status");
        // Status choices appear in the order of ConsumableKit.statusCodes.
        for (String status : ConsumableKit.statusCodes) {
            statusField.addItem(status);
        }
        descriptionField.setLabel("Description");

        JPanel fieldPanel = new JPanel(new GridLayout(0, 1));
        fieldPanel.setBorder(BorderFactory.createEtchedBorder());
        fieldPanel.add(kitField);
        fieldPanel.add(lotCodeField);
        fieldPanel.add(expiryDateField);
        fieldPanel.add(statusField);
        fieldPanel.add(descriptionField);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.add(saveButton);
        buttonPanel.add(quitButton);
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed();
            }
        });
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closes without copying anything into the kit, so edits are discarded.
                dispose();
            }
        });
        if (parent != null) {
            // Placed 50 pixels right and down from the parent; with no parent Swing's default
            // position is kept.
            setLocation(parent.getX() + 50, parent.getY() + 50);
        }
    }

    public void setConsumableKit(ConsumableKit newKit) {
        kit = newKit;
    }

    /** Fills the fields from the kit given to setConsumableKit and shows the dialog. */
    public void initialise() {
        kitField.setText(String.valueOf(kit.getSequenceNumber()));
        lotCodeField.setText(kit.getLotCode());
        // A null expiry leaves the date field as it was.
        if (kit.getExpiryDate() != null) {
            expiryDateField.setDate(kit.getExpiryDate());
        }
        // Starts at the first status code rather than the kit's own status.
        statusField.setSelectedIndex(0);
        descriptionField.setText(kit.getDescription());
        pack();
        // For a modal dialog this call blocks until Save or Quit disposes it.
        setVisible(true);
    }

    private void saveButtonActionPerformed() {
        // The kit is changed before update runs, so after a failed save it holds the edited values
        // while the dialog stays open for correction.
        kit.setLotCode(lotCodeField.getText());
        kit.setExpiryDate(expiryDateField.getDate());
        kit.setKitStatus(statusField.getText());
        kit.setDescription(descriptionField.getText());
        if (kit.update()) {
            dispose();
        } else {
            String message = kit.getLastErrorMessage();
            // A null or blank error text is replaced by a generic message so the user always sees
            // something.
            if (message == null || message.trim().isEmpty()) {
                message = "Update of the kit failed - check command window for errors.";
            }
            Common.showMessage("Update Failure", message);
        }
    }
}
