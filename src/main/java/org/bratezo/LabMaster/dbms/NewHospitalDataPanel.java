/*
 * Adds region, state, country, hospital type and active code selectors to the inherited hospital
 * form, filling each list from its code table when the panel is built. showCodes copies a
 * Hospital's codes into the combos, and copyCodes copies the selections back. Save copies the
 * selections into the record being written before the inherited save runs, and into the caller's
 * record afterward if the dialog has closed; cancel shows the caller's record's codes again.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.bratezo.util.BasicCombo;

/**
 * The hospital form with the region, state, country, hospital type and active code as well, each
 * chosen from its code table.
 */
public class NewHospitalDataPanel extends HospitalDataPanel {

    // BasicCombo takes its combo box on a later event-queue turn, so the boxes are kept here
    private JComboBox regionCombo = new JComboBox();
    private JComboBox stateCombo = new JComboBox();
    private JComboBox countryCombo = new JComboBox();
    private JComboBox hospitalTypeCombo = new JComboBox();
    private JComboBox activeCombo = new JComboBox(new String[] { "Y", "N" });

    /**
     * Each code list starts with a blank entry, so a hospital with no code can be shown and saved
     * as blank.
     */
    public NewHospitalDataPanel() {
        super();
        regionCombo.addItem("");
        for (RegionCodes c : RegionCodes.selectAll()) regionCombo.addItem(c.getRegionCode());
        stateCombo.addItem("");
        for (StateCodes c : StateCodes.selectAll()) stateCombo.addItem(c.getStateCode());
        countryCombo.addItem("");
        for (CountryCodes c : CountryCodes.selectAll()) countryCombo.addItem(c.getCountryCode());
        hospitalTypeCombo.addItem("");
        for (HospitalTypeCode c : HospitalTypeCode.selectAll()) hospitalTypeCombo.addItem(c.getHospitalTypeCode());

        JPanel codePanel = new JPanel();
        codePanel.setBorder(new TitledBorder("Other Details"));
        codePanel.add(labelled("Region", regionCombo));
        codePanel.add(labelled("State", stateCombo));
        codePanel.add(labelled("Country", countryCombo));
        codePanel.add(labelled("Hospital Type", hospitalTypeCombo));
        codePanel.add(labelled("Active", activeCombo));
        // namePanel, inherited from the parent form, is moved into a new top panel that also holds
        // the code panel, and that top panel takes the NORTH position of this panel.
        remove(namePanel);
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(namePanel, BorderLayout.CENTER);
        topPanel.add(codePanel, BorderLayout.SOUTH);
        add(topPanel, BorderLayout.NORTH);
    }

    private static BasicCombo labelled(String label, JComboBox box) {
        BasicCombo combo = new BasicCombo();
        combo.setLabel(label);
        combo.setDataField(box);
        return combo;
    }

    @Override
    protected void setDataEditable(boolean editable) {
        super.setDataEditable(editable);
        regionCombo.setEnabled(editable);
        stateCombo.setEnabled(editable);
        countryCombo.setEnabled(editable);
        hospitalTypeCombo.setEnabled(editable);
        activeCombo.setEnabled(editable);
    }

    @Override
    public void setHospital(Hospital me) {
        super.setHospital(me);
        showCodes(me);
    }

    private void showCodes(Hospital h) {
        // In a non-editable JComboBox, a code that is not in the list leaves the previous
        // selection in place.
        regionCombo.setSelectedItem(blankIfNull(h.getRegionCode()));
        stateCombo.setSelectedItem(blankIfNull(h.getStateCode()));
        countryCombo.setSelectedItem(blankIfNull(h.getCountryCode()));
        hospitalTypeCombo.setSelectedItem(blankIfNull(h.getHospitalTypeCode()));
        // The active combo has only "Y" and "N", so any other display code leaves its previous
        // selection.
        activeCombo.setSelectedItem(h.getDisplayCode());
    }

    private static String blankIfNull(String s) {
        return (s == null ? "" : s);
    }

    private void copyCodes(Hospital h) {
        // A blank selection is stored as "" rather than null.
        h.setRegionCode((String) regionCombo.getSelectedItem());
        h.setStateCode((String) stateCombo.getSelectedItem());
        h.setCountryCode((String) countryCombo.getSelectedItem());
        h.setHospitalTypeCode((String) hospitalTypeCombo.getSelectedItem());
        h.setDisplayCode((String) activeCombo.getSelectedItem());
    }

    /**
     * The codes go into the record that is written; once an update has been written (the dialog
     * is then hidden) the caller's record takes them too, as the other fields do.
     */
    @Override
    void saveButton_actionPerformed(ActionEvent actionEvent) {
        // The codes must be in editableItem before the inherited save writes it.
        copyCodes(editableItem);
        super.saveButton_actionPerformed(actionEvent);
        Window window = SwingUtilities.getWindowAncestor(this);
        if (savedItem != null && savedItem != editableItem && window != null && !window.isVisible()) {
            copyCodes(savedItem);
        }
    }

    @Override
    void cancelButton_actionPerformed(ActionEvent actionEvent) {
        super.cancelButton_actionPerformed(actionEvent);
        if (savedItem != null && savedItem != editableItem) {
            // After the inherited cancel, the combos are set back from savedItem, the caller's
            // record.
            showCodes(savedItem);
        }
    }
}
