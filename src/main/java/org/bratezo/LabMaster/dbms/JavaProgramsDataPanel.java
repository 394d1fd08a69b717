/*
 * Provides a Swing form for editing one JavaPrograms record through four labelled fields and Save,
 * Cancel and Quit buttons. A new panel starts in insert mode with a blank object. setEditableItem
 * switches it to update mode, keeps the caller's object as savedItem and edits a clone of it. Save
 * copies the field text into the working object and calls insert or update; on success it closes
 * through the quit path with a "SUCCESS" command, so the result is kept. Any other way of closing,
 * including the host dialog's close box, discards the edit.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Component;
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
import javax.swing.WindowConstants;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.basicField;

public class JavaProgramsDataPanel extends JPanel {
    /**
     * Object handed back by getEditedItem. In update mode this is the caller's own object, and it
     * is changed only after a successful update.
     */
    private JavaPrograms savedItem = new JavaPrograms();
    /**
     * Working object that Save fills from the fields. In update mode it is a clone, so a failed
     * update leaves savedItem as it was.
     */
    private JavaPrograms editableItem = new JavaPrograms();
    /**
     * The mode flags are set as a pair: insert by default, update once setEditableItem has run.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;
    private boolean DEBUG = true;
    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
  private JButton cancelButton;
  private basicField classNameField;
  private basicField fullDescriptionField;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JButton quitButton;
  private JButton saveButton;
  private basicField shortDescriptionField;
  private basicField shortNameField;

  public JavaProgramsDataPanel() {
    initComponents();
  }
    /**
     * The components are built first because setEditableItem writes into the fields.
     */
    public JavaProgramsDataPanel(JavaPrograms me) {
        this();
        setEditableItem(me);
    }
    /**
     * Expects a non-null object, since clone() is called on it. If cloning fails, only a message
     * is printed: editableItem keeps its previous value and the fields are filled from that.
     */
    public void setEditableItem(JavaPrograms me) {
        savedItem = me;
        try {
            editableItem = (JavaPrograms)me.clone();
        } catch (CloneNotSupportedException cne) {
            System.err.println(getName() + ": attempt to clone object failed.");
        }
        updateMode = true;
        insertMode = false;
        // The class name is locked because the update branch of Save never reads this field back.
        classNameField.setEditable(false);
        fullDescriptionField.setText(editableItem.getFullDescription());
        shortDescriptionField.setText(editableItem.getShortDescription());
        shortNameField.setText(editableItem.getShortName());
        classNameField.setText(editableItem.getClassName());
    }
    /**
     * Returns the inserted object after a successful insert, and null after an insert that was
     * quit. In update mode it returns the caller's object, which holds the edits only if Save
     * succeeded.
     */
    public JavaPrograms getEditedItem() { return savedItem; }
    public void setParentDialog(JDialog parent) {
        parentDialog = parent;
        if ( parent != null ) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The "Quit" command is not "SUCCESS", so closing the window discards the edit
                    // the same way the Quit button does.
                    quitButtonActionPerformed(new ActionEvent(JavaProgramsDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

  /**
   * Builds the top panel with the four fields stacked vertically and the bottom panel with Save
   * and Cancel on the left and Quit pushed to the right. Both panels have etched borders.
   */
  private void initComponents() { // GEN-BEGIN:initComponents
    jPanel1 = new JPanel();
    shortDescriptionField = new basicField();
    fullDescriptionField = new basicField();
    shortNameField = new basicField();
    classNameField = new basicField();
    jPanel2 = new JPanel();
    saveButton = new JButton();
    cancelButton = new JButton();
    quitButton = new JButton();
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    shortDescriptionField.setLabel("Short Description");
    fullDescriptionField.setLabel("Full Description");
    shortNameField.setLabel("Short Name");
    classNameField.setLabel("Class Name");
    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(shortDescriptionField, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
                    .addGap(301, 301, 301))
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(fullDescriptionField, GroupLayout.PREFERRED_SIZE, 519, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(classNameField, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
                                .addComponent(shortNameField, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap())))
    );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(shortDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(fullDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(shortNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(classNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(87, Short.MAX_VALUE))
    );
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    saveButton.setMnemonic('s');
    saveButton.setText("Save");
    saveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            saveButtonActionPerformed(evt);
        }
    });

    cancelButton.setMnemonic('c');
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            editCancelled(evt);
        }
    });

    quitButton.setMnemonic('q');
    quitButton.setText("Quit");
    quitButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            quitButtonActionPerformed(evt);
        }
    });

    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
        jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
            .addGap(205, 205, 205)
            .addComponent(saveButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cancelButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 181, Short.MAX_VALUE)
            .addComponent(quitButton)
            .addContainerGap())
    );
    // Gives all three buttons the width of the widest; the vertical link below gives them the same
    // height.
    jPanel2Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, quitButton, saveButton});

    jPanel2Layout.setVerticalGroup(
        jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(quitButton)
                .addComponent(saveButton)
                .addComponent(cancelButton))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, quitButton, saveButton});

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );
  } // GEN-END:initComponents
  /**
   * Restores the fields from savedItem, not from editableItem, so unsaved typing is lost. The
   * event is not used, which is why quit can pass null.
   */
  private void editCancelled(ActionEvent evt) {
    fullDescriptionField.setText(savedItem.getFullDescription());
    shortDescriptionField.setText(savedItem.getShortDescription());
    shortNameField.setText(savedItem.getShortName());
    classNameField.setText(savedItem.getClassName());
  }
  /**
   * Three fields are always copied; the class name is copied only when inserting. After a failed
   * insert the form stays open with no message. After a failed update it shows a message and stays
   * open.
   */
  private void saveButtonActionPerformed(ActionEvent evt) {
    boolean OK = false;
    editableItem.setFullDescription(fullDescriptionField.getText());
    editableItem.setShortDescription(shortDescriptionField.getText());
    editableItem.setShortName(shortNameField.getText());
    if ( insertMode ) {
        editableItem.setClassName(classNameField.getText());
        OK = editableItem.insert();
        if ( OK ) {
            // Makes the inserted object the one getEditedItem returns.
            savedItem = editableItem;
            quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
        }
    } else if ( updateMode ) {
        OK = editableItem.update();
        if ( OK ) {
            // Copies the text into the caller's existing object rather than replacing it, so
            // references the caller already holds see the new values.
            savedItem.setFullDescription(fullDescriptionField.getText());
            savedItem.setShortDescription(shortDescriptionField.getText());
            savedItem.setShortName(shortNameField.getText());
            quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
        } else
            Common.showMessage("Update Failure", "Record update failed - reason unknown.");
    }
  }
  /**
   * Any command other than "SUCCESS", compared without case, counts as a discard. In insert mode
   * the result becomes null; in update mode the fields are reset. In either case the window is
   * then closed.
   */
  private void quitButtonActionPerformed(ActionEvent evt) {
    if ( ! evt.getActionCommand().equalsIgnoreCase("SUCCESS") ) {
        if ( insertMode )
            savedItem = null;
        else if ( updateMode )
            editCancelled(null);
    }
    // A frame is disposed, but a dialog is only hidden. Hiding lets a modal setVisible(true)
    // return, so the caller can still read getEditedItem.
    if ( parentFrame != null ) {
        parentFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        parentFrame.setVisible(false);
        parentFrame.dispose();
    } else if ( parentDialog != null )
        parentDialog.setVisible(false);
  }
}
