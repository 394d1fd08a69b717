package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinCodeField;
import org.bratezo.util.basicField;

/**
 * Panel for editing/displaying a ClinicalCommentHeader data object. The same panel is used to manage
 * state for both INSERT and UPDATE editing.
 */
 
public class ClinicalCommentHeaderPanel extends javax.swing.JPanel{
    
    //Stored state variables
    private ClinicalCommentHeader editableItem;   //changes made to this immediately on action
    private ClinicalCommentHeader savedItem;
    private boolean insertMode=true;    // are we inserting or updating?
    private boolean updateMode=false;
    private JFrame parentFrame=null;    // if panel is self-displayed example use in test main.
    private JDialog parentDialog=null;  // if panel is managed by a dialog instead.
    /**
     * Creates basic panel object before data supplied for display or edit.
     */
    public ClinicalCommentHeaderPanel(){
        // Both items start as blank objects, so Cancel in insert mode clears the fields and
        // nothing reads null before data is supplied.
        editableItem=new ClinicalCommentHeader();
        savedItem=new ClinicalCommentHeader();
        
        // Every field must exist before setClinicalCommentHeader writes to it. The one-argument
        // constructor relies on this() running first.
        initComponents();  // now set up the visuals
        
    }
    /**
     * Creates panel object ready for edit of provided object. Panel is assumed to be for update mode.
     * @param me the ClinicalCommentHeader object to edit/display.
     */
    public ClinicalCommentHeaderPanel(ClinicalCommentHeader me){
        this();
        this.setClinicalCommentHeader(me);
    }
    /**
     * Set reference to parent frame - used if panel is displayed in a Frame by default example.
     * @param parent the parent object (supplied by calling dialog).
     */
    public void setParent(JFrame parent){
        this.parentFrame=parent;
    }
    /**
     * Set reference to parent dialog - used if panel content is displayed in a Dialog Popup.
     * @param parent the parent dialog object (supplied by calling dialog).
     */
    public void setParentDialog(JDialog parent){
        this.parentDialog=parent;
        if (parent!=null){
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    quitButtonActionPerformed(new ActionEvent(ClinicalCommentHeaderPanel.this,0,"Quit"));
                }
            });
        }
    }

    /**
     * set panel data for the ClinicalCommentHeader with supplied. Assume we want to update this object.
     * @param me - the ClinicalCommentHeader object to be displayed.
     */   
    public void setClinicalCommentHeader(ClinicalCommentHeader me){
        // savedItem keeps the caller's own object, while edits go to the object returned by
        // clone(). The caller's object is changed only on lines 244-249, after update() succeeds.
        this.savedItem=me;
        try{
            editableItem=(ClinicalCommentHeader) me.clone();
        }catch(CloneNotSupportedException cne){
            System.out.println("ClinicalCommentHeaderEditPanel: attempt to clone object failed.");
        }
        // The two flags are always set as opposites. saveButtonActionPerformed and
        // quitButtonActionPerformed branch on insertMode first.
        updateMode=true;
        insertMode=false;
        // In update mode the code is shown but cannot be edited. setDataEditable(true) would
        // reopen it.
        this.clinicalCommentCodeField.setEditable(false);
        this.clinicalCommentCodeField.setText(editableItem.getClinicalCommentCode());
        this.descriptionField.setText(editableItem.getShortDescription());
        this.displayDataBox.setSelected(editableItem.getDisplayCode());
        this.includeInStatsBox.setSelected(editableItem.getIncludeInStatistics());
        this.followupTestBox.setSelected(editableItem.getFollowupFlag());
        this.resampleCodeBox.setSelected(editableItem.getResampleFlag());
        this.commentText.setText(editableItem.getCommentText());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        topPanel = new javax.swing.JPanel();
        clinicalCommentCodeField = new ClinCodeField();
        descriptionField = new basicField();
        displayDataBox = new javax.swing.JCheckBox();
        includeInStatsBox = new javax.swing.JCheckBox();
        resampleCodeBox = new javax.swing.JCheckBox();
        followupTestBox = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        commentText = new javax.swing.JTextArea();
        buttonPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();

        topPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        descriptionField.setLabel("Short Description");

        displayDataBox.setText("Display Code in Lookup Lists");

        includeInStatsBox.setText("Include Data With Code In Statistics");

        resampleCodeBox.setText("Resample Required");

        followupTestBox.setText("Code indicates Followup Tests Required");

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(topPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(resampleCodeBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 106, Short.MAX_VALUE)
                        .addComponent(followupTestBox))
                    .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(topPanelLayout.createSequentialGroup()
                            .addGap(20, 20, 20)
                            .addComponent(clinicalCommentCodeField, GroupLayout.PREFERRED_SIZE, 245, GroupLayout.PREFERRED_SIZE))
                        .addGroup(topPanelLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(topPanelLayout.createSequentialGroup()
                                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 399, GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(topPanelLayout.createSequentialGroup()
                                    .addComponent(displayDataBox)
                                    .addGap(41, 41, 41)
                                    .addComponent(includeInStatsBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))))
                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(clinicalCommentCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(displayDataBox)
                    .addComponent(includeInStatsBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(resampleCodeBox)
                    .addComponent(followupTestBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Twenty columns and five rows set only the preferred size. Word wrapping keeps long
        // comments within the width of the scroll pane.
        commentText.setColumns(20);
        commentText.setLineWrap(true);
        commentText.setRows(5);
        commentText.setWrapStyleWord(true);
        jScrollPane1.setViewportView(commentText);

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(saveButton);

        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new java.awt.Dimension(75, 29));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }//GEN-END:initComponents

    /**
     * Save any new values in the data object.
     * @param evt
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        boolean OK=false;
        editableItem.setShortDescription(descriptionField.getText());
        editableItem.setDisplayCode(displayDataBox.isSelected());
        editableItem.setIncludeInStatistics(includeInStatsBox.isSelected());
        editableItem.setFollowupFlag(followupTestBox.isSelected());
        editableItem.setResampleFlag(resampleCodeBox.isSelected());
        editableItem.setCommentText(commentText.getText());
        if (insertMode){           
            // The code is taken from the field only when inserting. Updates keep the code already
            // held by the object.
            editableItem.setClinicalCommentCode(clinicalCommentCodeField.getText());
            OK=editableItem.insert(); 
            if(OK){  //insert updates saved item.
                // After an insert, savedItem and editableItem are the same object. Any later edit
                // made through this panel therefore also changes the object handed back to the
                // caller.
                savedItem=editableItem;
                // The "SUCCESS" command tells the quit handler to skip its rollback. A successful
                // insert therefore keeps savedItem instead of nulling it.
                quitButtonActionPerformed(new ActionEvent(this,0,"SUCCESS"));   
            }else{
                String errorMessage = editableItem.getLastErrorMessage();
                // The object's own error message is preferred. This fallback text is used only
                // when the message is null or blank.
                if(errorMessage==null || errorMessage.trim().isEmpty())errorMessage="Insert of clinical comment failed - check command window for errors.";
                Common.showMessage(parentFrame,"Insertion Failure",errorMessage);
            }
        } else if (updateMode){
            OK=editableItem.update();
            if(OK){  //update saved item must match update to editable item.
                savedItem.setShortDescription(editableItem.getShortDescription());
                savedItem.setCommentText(editableItem.getCommentText());
                // The checkbox states equal the values just written into editableItem on lines
                // 225-228. The code is not copied because in update mode its field is locked.
                savedItem.setDisplayCode(displayDataBox.isSelected());
                savedItem.setIncludeInStatistics(includeInStatsBox.isSelected());
                savedItem.setFollowupFlag(followupTestBox.isSelected());
                savedItem.setResampleFlag(resampleCodeBox.isSelected());
                quitButtonActionPerformed(new ActionEvent(this,0,"SUCCESS"));   
            }else{
                String errorMessage = editableItem.getLastErrorMessage();
                if(errorMessage==null || errorMessage.trim().isEmpty())errorMessage="Update of clinical comment failed - check command window for errors.";
                Common.showMessage(parentFrame,"Update Failure",errorMessage);
            }
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Return field values to saved values if updating or blank if inserting.
     * @param evt
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
             
        // In insert mode savedItem is the blank object from the constructor, so this empties the
        // form.
        clinicalCommentCodeField.setText(savedItem.getClinicalCommentCode());
        descriptionField.setText(savedItem.getShortDescription());
        displayDataBox.setSelected(savedItem.getDisplayCode());
        includeInStatsBox.setSelected(savedItem.getIncludeInStatistics());
        followupTestBox.setSelected(savedItem.getFollowupFlag());
        resampleCodeBox.setSelected(savedItem.getResampleFlag());
        commentText.setText(savedItem.getCommentText());
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Quit panel - either close the panel or dispose of the parent frame if created
     * as an example only.
     * @param evt
     */
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        // A click on Quit carries the button text "Quit" as its command, so it always takes this
        // rollback path. Only the save handler passes "SUCCESS".
        if(!evt.getActionCommand().equalsIgnoreCase("SUCCESS")){
            if (insertMode){
                // After a cancelled insert, getClinicalCommentHeader returns null. Callers use
                // that null to tell that nothing was added.
                savedItem=null; // send back null if insert cancelled.
            }else if (updateMode){
                // The fields are reset from savedItem so that a later view shows the last stored
                // values and not any unsaved typing. cancelButtonActionPerformed ignores its
                // event, so null is acceptable here.
                cancelButtonActionPerformed(null); //refresh in case data changed.
            }
        }
        
        // A frame is used only by the test setup and is disposed. A dialog is only hidden, so its
        // owner can still read getClinicalCommentHeader afterwards.
        if(parentFrame!=null){
            parentFrame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        }else if (parentDialog!=null){
            parentDialog.setVisible(false);
        }
    }//GEN-LAST:event_quitButtonActionPerformed
              
    /**
     * Get the saved ClinicalCommentHeader object.
     * @return the saved data object, or null if an insert was cancelled.
     */
    
    public ClinicalCommentHeader getClinicalCommentHeader(){
        return savedItem;
    
    }
    /**
     * Set panel editable status. Useful for providing read-only view.
     * @param editable if true data is editable.
     */
    public void setDataEditable(boolean editable){
        // Passing true also unlocks the code field, even in update mode. If this is called after
        // setClinicalCommentHeader, the code becomes editable, but it is still only read on
        // insert.
        this.saveButton.setEnabled(editable);
        this.cancelButton.setEnabled(editable);
        this.clinicalCommentCodeField.setEditable(editable);
        this.descriptionField.setEditable(editable);
        this.displayDataBox.setEnabled(editable);
        this.includeInStatsBox.setEnabled(editable);
        this.followupTestBox.setEnabled(editable);
        this.resampleCodeBox.setEnabled(editable);
        this.commentText.setEditable(editable);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private org.bratezo.LabMaster.dbdata.ClinCodeField clinicalCommentCodeField;
    private javax.swing.JTextArea commentText;
    private org.bratezo.util.basicField descriptionField;
    private javax.swing.JCheckBox displayDataBox;
    private javax.swing.JCheckBox followupTestBox;
    private javax.swing.JCheckBox includeInStatsBox;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton quitButton;
    private javax.swing.JCheckBox resampleCodeBox;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel topPanel;
    // End of variables declaration//GEN-END:variables
    
}
