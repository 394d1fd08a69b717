/*
 * Builds a Swing form for editing one ReportControls record, which holds the QC and STD settings
 * for start position, repeat frequency, count mode, block repeat and end-of-run placement, plus a
 * read-only test ID. A caller creates the panel, calls initialise, optionally setParent and
 * setCreateMode, and then setReportControls, which keeps the caller's object, works on a clone and
 * fills the widgets. Save copies every widget into the clone and then calls insert or update on
 * it. On success it brings the kept object up to date and hides the parent dialog. Cancel reloads
 * the widgets from the kept object, and Quit only hides the dialog.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledIntegerField;

/**
 * The panel keeps two copies of the record, so a failed database write never changes the object
 * the caller passed in.
 */
public class ReportControlDataPanel extends JPanel
{

    static private Logger logger = Logger.getLogger(
            ReportControlDataPanel.class.getName());

    /**
     * Quit and a successful Save hide this dialog, and when it is null both leave the window
     * alone.
     */
    private JDialog parentDialog = null;
    /**
     * The caller's record, which getReportControls returns; its values are the ones the widgets
     * show after load or Cancel.
     */
    private ReportControls savedItem = null;
    /**
     * The clone that Save fills from the widgets and writes to the database; after a successful
     * insert it is the same object as savedItem.
     */
    private ReportControls editableItem = null;

    /**
     * Chooses insert over update on Save and forces both count-mode combos to their first entry
     * whenever the fields are loaded.
     */
    private boolean insertMode = false;
    

   // Variables declaration - do not modify
    private labelledComboBox QC_AbsPosition;
    private JCheckBox QC_AtEndRun;
    private JCheckBox QC_BlockRepeat;
    private labelledIntegerField QC_RepeatCount;
    private labelledIntegerField QC_StartPos;
    private labelledComboBox STD_AbsPosition;
    private JCheckBox STD_AtEndRun;
    private JCheckBox STD_BlockRepeat;
    private labelledIntegerField STD_RepeatCount;
    private labelledIntegerField STD_StartPos;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JButton quitButton;
    private JButton saveButton;
    private basicField testIDField;
    // End of variables declaration

    public ReportControlDataPanel()
    {
        // Only builds and lays out the widgets; the combos stay empty and the numeric fields unset
        // until initialise runs.
        initComponents();
    }

    /**
     * Must run before setReportControls, because setFieldValues selects combo entries by value and
     * the P, S and A choices exist only once they are added here.
     */
    public void initialise()
    {
        // configure all the fields as required
        testIDField.setEditable(false);

        // The order matters: index 0 is "P", the entry setFieldValues picks in insert mode.
        QC_AbsPosition.addItem( "P");
        QC_AbsPosition.addItem( "S");
        QC_AbsPosition.addItem( "A");

        STD_AbsPosition.addItem( "P");
        STD_AbsPosition.addItem( "S");
        STD_AbsPosition.addItem( "A");

        // Zero is the start value for all four numbers; the start-position tooltips describe 0 as
        // the beginning of the list.
        QC_RepeatCount.setValue( 0);
        QC_StartPos.setValue( 0);
        STD_RepeatCount.setValue( 0);
        STD_StartPos.setValue( 0);
    }

    /**
     * Without this call Save and Quit still work but no window is hidden.
     */
    public void setParent( JDialog p)
    {
        parentDialog = p;
    }

    /**
     * r must not be null, since it is cloned and read at once; call setCreateMode first so that
     * insert mode resets the combos during this load.
     */
    public void setReportControls( ReportControls r)
    {
        savedItem = r;
        // Edits go only to the clone, so the caller's object changes only after update succeeds,
        // when the widget values are copied into it.
        editableItem = (ReportControls)savedItem.clone();
        setFieldValues();
    }

    /**
     * After an insert succeeds this returns the inserted clone; after an update it returns the
     * caller's original object with the saved values copied in.
     */
    public ReportControls getReportControls()
    {
        return savedItem;
    }

    public void setRunStatus( boolean stat)
    {
    }

    /**
     * Package-private; it must be set before setReportControls and before Save, because both read
     * insertMode at call time.
     */
    void setCreateMode( boolean b)
    {
        insertMode = b;
    }

    /**
     * Shared by the initial load and by Cancel, so both show the last saved state of savedItem and
     * not any failed edits held in editableItem.
     */
    private void setFieldValues()
    {
        testIDField.setText( savedItem.getTestID());

        // Selection is by value, so a stored value outside P, S and A depends on how
        // labelledComboBox handles an unknown item.
        QC_AbsPosition.setSelectedItem( savedItem.getQCAbsolutePosition());
        QC_AtEndRun.setSelected( savedItem.isQCAtEndRun());
        QC_BlockRepeat.setSelected( savedItem.isQCBlockRepeat());
        QC_RepeatCount.setValue( savedItem.getQCRepeatCount());
        QC_StartPos.setValue( savedItem.getQCStartPosition());

        STD_AbsPosition.setSelectedItem( savedItem.getSTDAbsolutePosition());
        STD_AtEndRun.setSelected( savedItem.isSTDAtEndRun());
        STD_BlockRepeat.setSelected( savedItem.isSTDBlockRepeat());
        STD_RepeatCount.setValue( savedItem.getSTDRepeatCount());
        STD_StartPos.setValue( savedItem.getSTDStartPosition());
        // A new record gets both count-mode combos set to "P" whatever the record held, overriding
        // the selections made just above.
        if (insertMode)
        {
            QC_AbsPosition.setSelectedIndex( 0);
            STD_AbsPosition.setSelectedIndex( 0);
        }
    }
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        QC_BlockRepeat = new javax.swing.JCheckBox();
        QC_AbsPosition = new org.bratezo.util.labelledComboBox();
        QC_AtEndRun = new javax.swing.JCheckBox();
        QC_StartPos = new org.bratezo.util.labelledIntegerField();
        QC_RepeatCount = new org.bratezo.util.labelledIntegerField();
        jPanel3 = new javax.swing.JPanel();
        STD_BlockRepeat = new javax.swing.JCheckBox();
        STD_AbsPosition = new org.bratezo.util.labelledComboBox();
        STD_AtEndRun = new javax.swing.JCheckBox();
        STD_StartPos = new org.bratezo.util.labelledIntegerField();
        STD_RepeatCount = new org.bratezo.util.labelledIntegerField();
        jPanel1 = new javax.swing.JPanel();
        testIDField = new org.bratezo.util.basicField();
        jPanel4 = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        QC_BlockRepeat.setText("Repeat QC samples as a block");
        QC_BlockRepeat.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        QC_AbsPosition.setToolTipText("P-Count Patient samples only, Q-Count Patients & QCs, A-Count ALL samples");
        QC_AbsPosition.setLabel("Include Patient, QC and STD samples in count");
        QC_AbsPosition.setOrientation(javax.swing.SwingConstants.HORIZONTAL);

        QC_AtEndRun.setText("Add QC Samples At End of List");
        QC_AtEndRun.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        QC_StartPos.setToolTipText("Enter 0 to insert QCs at beginning of list");
        QC_StartPos.setLabel("Start QC samples at Position in List");

        QC_RepeatCount.setToolTipText("Enter the number of samples between repeats");
        QC_RepeatCount.setLabel("Repeat QC samples Frequency");

        // The QC group stacks its widgets top to bottom as start position, repeat frequency, count
        // mode, block repeat and end-of-run, aligned on their trailing edge.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(QC_AtEndRun)
                    .addComponent(QC_BlockRepeat)
                    .addComponent(QC_AbsPosition, GroupLayout.PREFERRED_SIZE, 407, GroupLayout.PREFERRED_SIZE)
                    .addComponent(QC_RepeatCount, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)
                    .addComponent(QC_StartPos, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(68, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(QC_StartPos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(QC_RepeatCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(QC_AbsPosition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(QC_BlockRepeat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(QC_AtEndRun, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        STD_BlockRepeat.setText("Repeat STD samples as a block");
        STD_BlockRepeat.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        STD_AbsPosition.setToolTipText("P-Count Patient samples only, Q-Count Patients & QCs, A-Count ALL samples");
        STD_AbsPosition.setLabel("Include Patient, QC and STD samples in count");
        STD_AbsPosition.setOrientation(javax.swing.SwingConstants.HORIZONTAL);

        STD_AtEndRun.setText("Add STD Samples At End of List");
        STD_AtEndRun.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        STD_StartPos.setToolTipText("Enter 0 to insert STDs at beginning of list");
        STD_StartPos.setLabel("Start STD samples at Position in List");

        STD_RepeatCount.setToolTipText("Enter the number of samples between repeats");
        STD_RepeatCount.setLabel("Repeat STD samples Frequency");

        // The STD group mirrors the QC group's order and widths so the two panels line up in the
        // same column.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(STD_AtEndRun)
                    .addComponent(STD_BlockRepeat)
                    .addComponent(STD_RepeatCount, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)
                    .addComponent(STD_StartPos, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
                    .addComponent(STD_AbsPosition, GroupLayout.PREFERRED_SIZE, 407, GroupLayout.PREFERRED_SIZE))
                .addGap(68, 68, 68))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(STD_StartPos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(STD_RepeatCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(STD_AbsPosition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(STD_BlockRepeat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(STD_AtEndRun, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        testIDField.setColumns(6);
        testIDField.setLabel("Test ID");
        jPanel1.add(testIDField);

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Mnemonics s, c and q give the three buttons keyboard shortcuts, usually reached with Alt
        // on common look-and-feels.
        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.setPreferredSize(new java.awt.Dimension(80, 29));
        // Each button forwards to a private handler below, so behaviour changes go in those
        // methods and not in this generated block.
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        jPanel4.add(saveButton);

        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new java.awt.Dimension(80, 29));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel4.add(cancelButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(80, 29));
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });
        jPanel4.add(quitButton);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
                .addComponent(jPanel3, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 491, GroupLayout.PREFERRED_SIZE))
            .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
        );

        // Links the widths of the test ID, QC and STD panels so they share one width, the largest
        // preferred width among them.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {jPanel1, jPanel2, jPanel3});

        // Top to bottom the panel shows the test ID, then QC, then STD, then the button row at a
        // fixed height of 43.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads all ten settings into editableItem before it writes, so insert and update both save
     * the full state of the form; if the write fails the dialog stays open and the user's entries
     * remain.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed

        // Stays false unless insert or update reports success, and only success hides the dialog
        // or touches savedItem.
        boolean OK = false;

        editableItem.setQCAbsolutePosition( QC_AbsPosition.getText());
        editableItem.setQCAtEndRun( QC_AtEndRun.isSelected());
        editableItem.setQCBlockRepeat( QC_BlockRepeat.isSelected());
        editableItem.setQCRepeatCount( QC_RepeatCount.getIntegerValue());
        editableItem.setQCStartPosition( QC_StartPos.getIntegerValue());

        editableItem.setSTDAbsolutePosition( STD_AbsPosition.getText());
        editableItem.setSTDAtEndRun( STD_AtEndRun.isSelected());
        editableItem.setSTDBlockRepeat( STD_BlockRepeat.isSelected());
        editableItem.setSTDRepeatCount( STD_RepeatCount.getIntegerValue());
        editableItem.setSTDStartPosition( STD_StartPos.getIntegerValue());

        // Only an insert sets the test code, taken from the read-only field; an update keeps
        // whatever code the clone already carried.
        if (insertMode)
        {
            editableItem.setTestCode( testIDField.getText());
            OK = editableItem.insert();
            if (OK)
            {
                // From here on savedItem and editableItem are the same object, so the caller sees
                // the inserted record through getReportControls.
                savedItem = editableItem;
                // The quit handler never reads its event, so the "SUCCESS" command has no effect
                // there; the call only hides the dialog.
                quitButtonActionPerformed( new ActionEvent( this, 0, "SUCCESS"));
            }
        }
        else
        {
            // If update fails, savedItem keeps its old values while editableItem holds the
            // rejected edits until the next Save overwrites them.
            OK = editableItem.update();
            if (OK)
            {
                // The widgets are read again instead of copying from editableItem, so the caller's
                // object keeps its identity and takes the same ten values that were just written.
                savedItem.setQCAbsolutePosition( QC_AbsPosition.getText());
                savedItem.setQCAtEndRun( QC_AtEndRun.isSelected());
                savedItem.setQCBlockRepeat( QC_BlockRepeat.isSelected());
                savedItem.setQCRepeatCount( QC_RepeatCount.getIntegerValue());
                savedItem.setQCStartPosition( QC_StartPos.getIntegerValue());

                savedItem.setSTDAbsolutePosition( STD_AbsPosition.getText());
                savedItem.setSTDAtEndRun( STD_AtEndRun.isSelected());
                savedItem.setSTDBlockRepeat( STD_BlockRepeat.isSelected());
                savedItem.setSTDRepeatCount( STD_RepeatCount.getIntegerValue());
                savedItem.setSTDStartPosition( STD_StartPos.getIntegerValue());
                quitButtonActionPerformed( new ActionEvent( this, 0, "SUCCESS"));
            }
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Only hides the parent, without disposing it, so the same dialog and panel can be shown again
     * later.
     */
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        if (parentDialog != null)
            parentDialog.setVisible( false);
    }//GEN-LAST:event_quitButtonActionPerformed

    /**
     * Throws away unsaved edits by reloading from savedItem without closing the dialog; in insert
     * mode this also resets both count-mode combos to "P".
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setFieldValues();    
    }//GEN-LAST:event_cancelButtonActionPerformed

}
