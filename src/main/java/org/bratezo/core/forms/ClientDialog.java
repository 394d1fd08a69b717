/*
 * Shows a modal Swing dialog for entering a new client record or editing an existing one, and
 * saves it through the Client object's own insert and update calls. It starts in insert mode;
 * calling setClient switches it to update mode, keeps the caller's object in savedItem and makes
 * the form edit a clone of it. Save copies the trimmed field text into the working copy, writes
 * it, and on success closes the dialog; in update mode it also copies the same values onto the
 * caller's object. Undo reverts the fields to the caller's object or blanks them, and Quit
 * discards or reverts before hiding. The caller reads the outcome through getClient once the modal
 * dialog has been hidden.
 */
package org.bratezo.core.forms;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.Client;
import org.bratezo.core.dbms.fields.ClientIDField;
import org.bratezo.core.dbms.fields.OrganisationCombo;
import org.bratezo.util.basicField;

/// <remarks>Client Maintenance dialog box.</remarks>
public class ClientDialog extends JDialog {
    
    /**
     * Written to only when cloning the client in setClient fails.
     */
    private static Logger logger = Logger.getLogger(ClientDialog.class.getName()); 
    /**
     * In insert mode this stays null until an insert succeeds, and Quit sets it back to null. In
     * update mode it is the caller's object, which changes only after a successful update.
     */
    private Client savedItem = null;
    /**
     * Working copy that Save fills from the form before writing it. It starts as a fresh Client
     * for insert mode, and setClient replaces it with a clone so failed or unsaved edits never
     * touch the caller's object.
     */
    private Client editableItem = new Client();
    /**
     * The two flags choose the branch taken by Save, Undo and Quit. The constructor leaves insert
     * mode set, and setClient swaps both flags only after the clone succeeds, so a failed clone
     * leaves the dialog in insert mode.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;
    
    boolean isUpdateMode = false;
    private basicField address1;
    private basicField address2;
    private basicField address3;
    private basicField address4;
    private JPanel buttonPanel;
    private JButton cancelButton;
    /**
     * The client key. It can be typed only in insert mode; setClient makes it read-only, and Save
     * copies it into the record only when inserting.
     */
    private ClientIDField clientID;
    private basicField clientTitle;
    private basicField contactName;
    private JPanel dataPanel;
    private basicField emailAddress;
    private basicField familyName;
    private basicField givenNames;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private basicField mobilePhone;
    private basicField officeFax;
    private basicField officePhone;
    /**
     * Its selected item is used as the organisation code. initComponents links it to
     * organisationDescriptionField.
     */
    private OrganisationCombo organisationCombo1;
    private basicField organisationDescriptionField;
    private basicField pager;
    private JButton quitButton;
    private JButton saveButton;
    
    /**
     * Creates dialog box in modal mode, with parent==null.
     */
    public ClientDialog() {
        // A null parent with modal set to true means setVisible(true) blocks the caller until the
        // dialog is hidden.
        this(null, true);
    }
    
    /**
     * Creates a new ClientDialog with the given parent and modality properties.
     * @param parent
     * @param modal Is dialog to be modal?
     */
    public ClientDialog(Frame parent, boolean modal) {
        // initComponents must run before any setter or getter is used, because every form
        // component is null until it has been created.
        super(parent, modal);
        initComponents();
        // Replaces the size that pack() chose at the end of initComponents with a fixed 690 by
        // 395.
        setSize(690,395);
        
    }
    
    /**
     * return client object edited
     * 
     */
    public Client getClient() {
        // The result depends on the mode and the outcome. It is the inserted object after a
        // successful insert, null in insert mode otherwise, and in update mode the object given to
        // setClient.
        return savedItem;
    }
    
    
    /**
     * @param client object to be displayed
     */
    public void setClient(Client client) {
        // The caller's object is kept so that Undo, Quit and a successful update can work against
        // it. All typing goes into the clone below.
        savedItem = client;
        try {
            // A null client fails here with a NullPointerException, before any state other than
            // savedItem has changed.
            editableItem = (Client)client.clone();
        }
        catch (CloneNotSupportedException cne) {
            logger.error("attempt to clone object failed.");
            // The form is left unfilled and both mode flags keep their insert-mode values.
            return;
        }
        updateMode = true;
        insertMode = false;
        // The form is filled from the clone. Each text setter skips a null value, so a null
        // property leaves that field's current text in place.
        setClientID(editableItem.getClientID());
        setFamilyName(editableItem.getFamilyName());
        setAddress1(editableItem.getAddress1());
        setAddress2(editableItem.getAddress2());
        setAddress3(editableItem.getAddress3());
        setAddress4(editableItem.getAddress4());
        setOfficePhone(editableItem.getOfficePhone());
        setOfficeFax(editableItem.getOfficeFax());
        setContactName(editableItem.getContactName());
        setClientTitle(editableItem.getClientTitle());
        setGivenNames(editableItem.getGivenNames());
        setMobilePhone(editableItem.getMobilePhone());
        setPager(editableItem.getPager());
        setEmailAddress(editableItem.getEmailAddress());
        setOrganisationCode(editableItem.getOrganisationCode());
        // The key is locked in update mode. Save's update branch never reads the ID field, so the
        // clone keeps the key it was cloned with.
        clientID.setEditable(false);
        clientID.setCodeMustExist(true);
   }
    
    /**
     *	Initialise the form
     *
     *
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // All components are created first so that the layout code below can refer to any of them.
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        quitButton = new JButton();
        dataPanel = new JPanel();
        clientID = new ClientIDField();
        contactName = new basicField();
        clientTitle = new basicField();
        givenNames = new basicField();
        familyName = new basicField();
        jPanel1 = new JPanel();
        mobilePhone = new basicField();
        officePhone = new basicField();
        address2 = new basicField();
        address3 = new basicField();
        address1 = new basicField();
        pager = new basicField();
        officeFax = new basicField();
        address4 = new basicField();
        emailAddress = new basicField();
        jPanel2 = new JPanel();
        organisationDescriptionField = new basicField();
        organisationCombo1 = new OrganisationCombo();

        setTitle("Client Details");

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        // Keyboard mnemonics S, U and Q for Save, Undo and Quit.
        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.setPreferredSize(new Dimension(70, 29));
        // Each button listener only hands the event on to the matching private handler.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // Labelled Undo, this button only reverts the form. It never closes the dialog.
        cancelButton.setMnemonic('u');
        cancelButton.setText("Undo");
        cancelButton.setPreferredSize(new Dimension(70, 29));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setMaximumSize(new Dimension(80, 29));
        quitButton.setPreferredSize(new Dimension(70, 29));
        // The button passes on its own event. Because no action command is set, the command
        // defaults to the button text "Quit", which is not "SUCCESS", so the handler takes the
        // discard-or-revert path.
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Left to right: a fixed 161-pixel gap, Save, an unrelated gap, Undo, a fixed 70-pixel
        // gap, Quit, then a trailing gap of at least 206 pixels that takes up any extra width.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addGap(161, 161, 161)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(70, 70, 70)
                .addComponent(quitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(206, Short.MAX_VALUE))
        );
        // The three buttons share a baseline, and the flexible top gap keeps them at the bottom of
        // the panel.
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(quitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        dataPanel.setBorder(BorderFactory.createEtchedBorder());

        clientID.setOrientation(0);

        contactName.setLabel("Contact");

        clientTitle.setLabel("Title");
        clientTitle.setTextCase("UPPER");

        givenNames.setLabel("Given Name(s)");

        familyName.setLabel("Family Name");
        familyName.setTextCase("UPPER");

        // The inner panel holding the address, phone and email fields.
        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        mobilePhone.setLabel("Mobile Phone");

        officePhone.setLabel("Office Phone");

        address2.setLabel("Address Line 2");

        address3.setLabel("Address Line 3");

        address1.setLabel("Address Line 1");

        pager.setLabel("Pager");

        officeFax.setLabel("Office Fax");

        address4.setLabel("Address Line 4");

        emailAddress.setLabel("Email Address");

        // Two columns: the four address lines on the left at a default width of 327 that can grow,
        // and the four phone-type fields on the right at their preferred size. The email field
        // sits below on its own row with a default width of 600.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(address1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                    .addComponent(address4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                    .addComponent(address2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                    .addComponent(address3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE))
                .addGap(22, 22, 22)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(officePhone, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(officeFax, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(mobilePhone, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pager, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(emailAddress, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                .addContainerGap(35, Short.MAX_VALUE))
        );

        // Forces the four address fields to the same width, so the column stays even whichever
        // line has the widest preferred size.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {address1, address2, address3, address4});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(address1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(officePhone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(address2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(officeFax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(address3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(mobilePhone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(address4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pager, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(emailAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Top rows: client ID (fixed at 144 wide) beside a stretchable contact name, then title
        // (67 wide), given names and family name, with jPanel1 filling the space underneath.
        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(dataPanelLayout.createSequentialGroup()
                        .addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(dataPanelLayout.createSequentialGroup()
                                .addComponent(clientID, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(contactName, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE))
                            .addGroup(dataPanelLayout.createSequentialGroup()
                                .addComponent(clientTitle, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(givenNames, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(26, 26, 26)
                                .addComponent(familyName, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)))
                        .addContainerGap())
                    .addGroup(dataPanelLayout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(14, 14, 14)))
            )
        );

        // Vertically, the two name rows are followed by an 18-pixel gap and then jPanel1, which
        // may grow to take the remaining height.
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(contactName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(clientTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(givenNames, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(familyName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        // This field is read-only and disabled, so the user cannot change the description. It is
        // only handed to the combo below as its description field.
        organisationDescriptionField.setColonsSuppressed(true);
        organisationDescriptionField.setEditable(false);
        organisationDescriptionField.setEnabled(false);

        organisationCombo1.setDescriptionField(organisationDescriptionField);
        organisationCombo1.setLabel("Member of Organisation");
        organisationCombo1.setOrientation(0);

        // The organisation combo is fixed at 298 wide and the description field stretches beside
        // it.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(organisationCombo1, GroupLayout.PREFERRED_SIZE, 298, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(organisationDescriptionField, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)
                .addContainerGap())
        );

        // A non-resizable parallel group, with the combo's minimum and preferred sizes set to 0,
        // lets both components stretch to whatever height the 48-pixel panel allows.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(organisationCombo1, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                    .addComponent(organisationDescriptionField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );

        // The content pane stacks the data panel, the organisation panel at a fixed 48 pixels
        // high, and the button panel, each spanning the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dataPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Computes a preferred size, which the constructor immediately overrides with setSize.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * Every field except the client ID is copied into the working copy first, in both modes. The
     * ID is copied only in the insert branch, because in update mode it is locked and already
     * present in the clone.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // try to save changes to database
        boolean OK = false;
        
            editableItem.setFamilyName(getFamilyName());
            editableItem.setAddress1(getAddress1());
            editableItem.setAddress2(getAddress2());
            editableItem.setAddress3(getAddress3());
            editableItem.setAddress4(getAddress4());
            editableItem.setOfficePhone(getOfficePhone());
            editableItem.setOfficeFax(getOfficeFax());
            editableItem.setContactName(getContactName());
            editableItem.setClientTitle(getClientTitle());
            editableItem.setGivenNames(getGivenNames());
            editableItem.setMobilePhone(getMobilePhone());
            editableItem.setPager(getPager());
            editableItem.setEmailAddress(getEmailAddress());       
            editableItem.setOrganisationCode(getOrganisationCode());

            // Exactly one branch runs, and neither branch changes the mode flags. After a failure
            // the dialog stays open in the same mode so the user can correct the data and press
            // Save again.
            if (insertMode) {
                editableItem.setClientID(getClientID());
                // insert() reports success as a boolean. On failure the working copy's last error
                // message is shown and savedItem stays null.
                OK = editableItem.insert();
                if(OK) {
                    // After an insert, getClient returns the newly inserted object. Before that it
                    // returns null.
                    savedItem = editableItem;
                    // The synthetic "SUCCESS" command makes the quit handler hide the dialog
                    // without discarding savedItem. The source is the dialog itself, and the event
                    // id 0 is not examined.
                    quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
                }
                else {
                    Common.showMessage("SQL Error on Insert",editableItem.getLastErrorMessage());
                }
            }
            else if (updateMode) {
                // The clone is written, not the caller's object, so a failed update leaves the
                // caller's object exactly as it was.
                OK = editableItem.update();
                if(OK) {
                    // On success the same trimmed form values are copied onto the caller's object
                    // one property at a time. It is updated in place rather than replaced, so
                    // getClient still returns the object the caller passed in.
                    savedItem.setFamilyName(getFamilyName());
                    savedItem.setAddress1(getAddress1());
                    savedItem.setAddress2(getAddress2());
                    savedItem.setAddress3(getAddress3());
                    savedItem.setAddress4(getAddress4());
                    savedItem.setOfficePhone(getOfficePhone());
                    savedItem.setOfficeFax(getOfficeFax());
                    savedItem.setContactName(getContactName());
                    savedItem.setClientTitle(getClientTitle());
                    savedItem.setGivenNames(getGivenNames());
                    savedItem.setMobilePhone(getMobilePhone());
                    savedItem.setPager(getPager());
                    savedItem.setEmailAddress(getEmailAddress());
                    savedItem.setOrganisationCode(getOrganisationCode());
                    quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
                }
                else {
                    // savedItem is untouched here, so Undo or Quit can still revert to the last
                    // stored values.
                    Common.showMessage("SQL Error on Update",editableItem.getLastErrorMessage());
                }
            }
    }//GEN-LAST:event_saveButtonActionPerformed
    
    /**
     * The event argument is never read, which is why the quit handler can call this with null.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // reset editable fields back to those in savedItem
        if(updateMode) {
            // Restores the form from the caller's object, which holds the values as last
            // successfully saved or as first given, and never any unsaved edits.
            setClientID(savedItem.getClientID());
            setFamilyName(savedItem.getFamilyName());
            setAddress1(savedItem.getAddress1());
            setAddress2(savedItem.getAddress2());
            setAddress3(savedItem.getAddress3());
            setAddress4(savedItem.getAddress4());
            setOfficePhone(savedItem.getOfficePhone());
            setOfficeFax(savedItem.getOfficeFax());
            setContactName(savedItem.getContactName());
            setClientTitle(savedItem.getClientTitle());
            setGivenNames(savedItem.getGivenNames());
            setMobilePhone(savedItem.getMobilePhone());
            setPager(savedItem.getPager());
            setEmailAddress(savedItem.getEmailAddress());
            setOrganisationCode(savedItem.getOrganisationCode());
        }
        else {
            // In insert mode there is nothing to revert to, so every field, the client ID
            // included, is blanked.
            clearForm();
        }
    }//GEN-LAST:event_cancelButtonActionPerformed
    /**
     *	Clears the dialog box
     *
     */
    public void clearForm() {
        // Only the form is blanked. The mode flags, savedItem and editableItem are left as they
        // are.
        clientID.setText("");
        clientTitle.setText("");
        givenNames.setText("");
        familyName.setText("");
        address1.setText("");
        address2.setText("");
        address3.setText("");
        address4.setText("");
        contactName.setText("");
        officePhone.setText("");
        officeFax.setText("");
        mobilePhone.setText("");
        pager.setText("");
        emailAddress.setText("");
        organisationCombo1.setSelectedItem(null);
    }
    
    // Methods for class properties //
    
    /**
     * @param s client ID
     */
    public void setClientID(String s) {
        // Each text setter trims its value, so "  ACME  " is shown as "ACME", and ignores null,
        // leaving the current text unchanged. This is also what lets setClient and Undo pass
        // record values straight through.
        if (s != null) {
            clientID.setText(s.trim());
        }
    }
    
    /**
     * @param s client title
     */
    public void setClientTitle(String s) {
        if (s != null) {
            clientTitle.setText(s.trim());
        }
    }
    
    /**
     * @param s given names
     */
    public void setGivenNames(String s) {
        if (s != null) {
            givenNames.setText(s.trim());
        }
    }
    
    /**
     * @param s family name
     */
    public void setFamilyName(String s) {
        if (s != null){
            familyName.setText(s.trim());
        }
    }
    
    /**
     * @param s address line 1
     */
    public void setAddress1(String s) {
        if (s != null) {
            address1.setText(s.trim());
        }
    }
    
    /**
     * @param s address line 2
     */
    public void setAddress2(String s) {
        if (s != null) {
            address2.setText(s.trim());
        }
    }
    
    /**
     * @param s address line 3
     */
    public void setAddress3(String s) {
        if (s != null) {
            address3.setText(s.trim());
        }
    }
    
    /**
     * @param s address line 4
     */
    public void setAddress4(String s) {
        if (s != null) {
            address4.setText(s.trim());
        }
    }
    
    /**
     * @param s contact name
     */
    public void setContactName(String s) {
        if (s != null) {
            contactName.setText(s.trim());
        }
    }
    
    /**
     * @param s office phone
     */
    public void setOfficePhone(String s) {
        if (s != null) {
            officePhone.setText(s.trim());
        }
    }
    
    /**
     * @param s office fax
     */
    public void setOfficeFax(String s) {
        if (s != null) {
            officeFax.setText(s.trim());
        }
    }
    
    /**
     * @param s mobile phone
     */
    public void setMobilePhone(String s) {
        if (s != null) {
            mobilePhone.setText(s.trim());
        }
    }
    
    /**
     * @param s pager
     */
    public void setPager(String s) {
        if (s != null) {
            pager.setText(s.trim());
        }
    }
    
    /**
     * @param s email address
     */
    public void setEmailAddress(String s) {
        // Same null-skip and trim rule as the other text setters.
        if (s != null) {
            emailAddress.setText(s.trim());
        }
    }
    
    public String getEmailAddress() {
        // Each getter trims the field text, so input made only of spaces comes back as an empty
        // string. These trimmed values are what Save stores.
        return emailAddress.getText().trim();
    }
    
    public void setOrganisationCode(String code) {
        // Unlike the text setters, the code is passed on without trimming or a null check.
        organisationCombo1.setSelectedItem(code);
    }
    
    public String getOrganisationCode() {
        // The cast assumes the combo's selected item is a String code. Any other item type throws
        // ClassCastException when Save runs.
        return (String)organisationCombo1.getSelectedItem();
    }
    
    public String getPager() {
        return pager.getText().trim();
    }
    
    public String getMobilePhone() {
        return mobilePhone.getText().trim();
    }
    
    public String getOfficeFax() {
        return officeFax.getText().trim();
    }
    
    public String getOfficePhone() {
        return officePhone.getText().trim();
    }
    
    public String getContactName() {
        return contactName.getText().trim();
    }
    
    public String getClientID() {
        // Read by Save only in insert mode, because the key cannot change after setClient.
        return clientID.getText().trim();
    }
    
    public String getClientTitle() {
        return clientTitle.getText().trim();
    }
    
    public String getGivenNames() {
        return givenNames.getText().trim();
    }
    
    public String getFamilyName() {
        return familyName.getText().trim();
    }
    
    public String getAddress1() {
        return address1.getText().trim();
    }
    
    public String getAddress2() {
        return address2.getText().trim();
    }
    
    public String getAddress3() {
        return address3.getText().trim();
    }
    
    public String getAddress4() {
        return address4.getText().trim();
    }
    
    /**
     * Reached in two ways: from the Quit button with the command "Quit", or from a successful Save
     * with "SUCCESS". The comparison ignores case.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        // Exit dialog box
        
        // If saving was successful then close dialog //
        if (evt.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            // Hiding a modal dialog lets the caller's setVisible(true) return, after which the
            // caller reads getClient.
            setVisible(false);
        }
        else {
            // Otherwise discard the new item (insert mode) or reset data fields (update mode), then close dialog.
            if (insertMode) {
                // After a Quit in insert mode getClient returns null, which tells the caller that
                // nothing was inserted.
                savedItem = null;
            } else if (updateMode) {
                // Reverts the form to savedItem so that the next time the dialog is shown it does
                // not carry unsaved edits.
                cancelButtonActionPerformed(null);
            }
            // The dialog is hidden rather than disposed, so the same instance and its state can be
            // shown again.
            setVisible(false);
        }
        
        
    }//GEN-LAST:event_quitButtonActionPerformed
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the dialog on the event dispatch thread, in insert mode with a
        // throwaway frame as parent.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ClientDialog dialog = new ClientDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing the window from its title bar ends the whole process. Quit only
                        // hides the dialog.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
}
