/*
 * Swing panel that pairs a client ID entry field with a read-only contact name display. A client
 * arrives either from the ID field's SELECTED_CLIENT property change or from an outside call to
 * setClient. Both paths store it in selectedClient and copy its contact name into the display,
 * blanking the display and logging an error when the client is null.
 */
package org.bratezo.core.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.core.dbms.Client;
import org.bratezo.core.dbms.fields.ClientIDField;
import org.bratezo.util.basicField;

public class ClientDataPanel extends JPanel {
    private static Logger logger = Logger.getLogger(ClientDataPanel.class.getName());
    /**
     * Holds the last client from either path; null until one arrives or after a null client.
     */
    private Client selectedClient = null;


    public ClientDataPanel() {
        initComponents();
    }

    private void initComponents() {
        clientIDField = new ClientIDField();
        contactName = new basicField();

        clientIDField.setMandatoryDataEntry(true);
        clientIDField.setOrientation(0);
        clientIDField.setVerifier(null);
        // Every property change is forwarded; the handler keeps only SELECTED_CLIENT events.
        clientIDField.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                clientIDFieldPropertyChange(evt);
            }
        });

        // Stays disabled because it is filled only from the selected client.
        contactName.setEnabled(false);
        contactName.setLabel("Contact");

        // Width is at least 558 with 16-pixel margins and a fixed 331-wide contact field; the
        // 26-pixel gap absorbs extra width. Height is at least 58, with both fields bottom-aligned
        // 8 pixels down.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 558, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(16, 16, 16)
                .add(clientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                .add(contactName, GroupLayout.PREFERRED_SIZE, 331, GroupLayout.PREFERRED_SIZE)
                .add(16, 16, 16)))
            );
layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 58, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(8, 8, 8)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(clientIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(contactName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(22, Short.MAX_VALUE)))
            );
    }

    private void clientIDFieldPropertyChange(PropertyChangeEvent evt) {
        // Matched case-insensitively, so "selected_client" also triggers it.
        if (evt.getPropertyName().equalsIgnoreCase("SELECTED_CLIENT")) {
            selectedClient = (Client) evt.getNewValue();
            if (selectedClient != null) {
                contactName.setText(selectedClient.getContactName());
            }else{
                logger.error("Client is null");
                contactName.setText("");
            }

        }

    }

    /**
     * Unlike the listener path, this also writes the client's ID into the ID field; a null client
     * leaves the ID text unchanged.
     */
    public void setClient(Client currentClient) {
    selectedClient = currentClient;
       if (selectedClient != null){
        clientIDField.setText( selectedClient.getClientID() ); 
        contactName.setText( selectedClient.getContactName() );
       }else{
        logger.error("Client is null");
        contactName.setText("");
       } 
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Only the ID field is toggled; the contact field stays disabled.
        clientIDField.setEnabled(isEnabled);
    }
    private ClientIDField clientIDField;
    private basicField contactName;
}
