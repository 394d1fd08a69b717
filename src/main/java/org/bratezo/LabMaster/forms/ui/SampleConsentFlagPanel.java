/*
 * Shows the three consent flags of a sample as check boxes. The boxes themselves hold the state,
 * with no separate copy. The setters tick a box only for Boolean.TRUE. The getters return the tick
 * state, so they never return null. setEditable locks or unlocks all three boxes together.
 */
package org.bratezo.LabMaster.forms.ui;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Panel of the three consent flags of a sample: consent to collect the sample, to use it for
 * research and to store it. An unset flag (null) shows as not ticked.
 */
public class SampleConsentFlagPanel extends JPanel {
    private JCheckBox collectionConsentCheckBox;
    private JCheckBox researchConsentCheckBox;
    private JCheckBox storageConsentCheckBox;

    public SampleConsentFlagPanel() {
        initComponents();
    }

    /**
     * Clears the three flags, so no consent is recorded until it is ticked.
     */
    public void resetToDefaults() {
        collectionConsentCheckBox.setSelected(false);
        researchConsentCheckBox.setSelected(false);
        storageConsentCheckBox.setSelected(false);
    }

    /**
     * Disabling keeps the ticks, and the getters still read them.
     */
    public void setEditable(boolean isEditable) {
        collectionConsentCheckBox.setEnabled(isEditable);
        researchConsentCheckBox.setEnabled(isEditable);
        storageConsentCheckBox.setEnabled(isEditable);
    }

    /**
     * Autoboxed from isSelected, so never null: a flag set to null reads back as FALSE.
     */
    public Boolean getCollectionConsentFlag() {
        return collectionConsentCheckBox.isSelected();
    }

    public void setCollectionConsentFlag(Boolean flag) {
        // Boolean.TRUE.equals(null) is false, so a null flag unticks the box without unboxing
        // null.
        collectionConsentCheckBox.setSelected(Boolean.TRUE.equals(flag));
    }

    public Boolean getResearchConsentFlag() {
        return researchConsentCheckBox.isSelected();
    }

    public void setResearchConsentFlag(Boolean flag) {
        researchConsentCheckBox.setSelected(Boolean.TRUE.equals(flag));
    }

    public Boolean getStorageConsentFlag() {
        return storageConsentCheckBox.isSelected();
    }

    public void setStorageConsentFlag(Boolean flag) {
        storageConsentCheckBox.setSelected(Boolean.TRUE.equals(flag));
    }

    private void initComponents() {
        collectionConsentCheckBox = new JCheckBox("Consent to Collection");
        researchConsentCheckBox = new JCheckBox("Consent to Research Use");
        storageConsentCheckBox = new JCheckBox("Consent to Storage");

        setBorder(BorderFactory.createTitledBorder("Consent"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // One row, left to right, with wider gaps between the boxes; the trailing gap takes any
        // extra width.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(collectionConsentCheckBox)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(researchConsentCheckBox)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(storageConsentCheckBox)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The three boxes share a baseline, so their labels line up.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(collectionConsentCheckBox)
            .addComponent(researchConsentCheckBox)
            .addComponent(storageConsentCheckBox)
        );
    }
}
