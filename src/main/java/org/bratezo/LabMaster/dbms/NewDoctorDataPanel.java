package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.util.BasicCombo;

/**
 * The doctor form with the main hospital (which must exist), doctor type and active code as well.
 */
public class NewDoctorDataPanel extends DoctorDataPanel {

    private LocationIDField mainHospital = new LocationIDField();
    // BasicCombo takes its combo box on a later event-queue turn, so the boxes are kept here
    private JComboBox doctorTypeCombo = new JComboBox();
    private JComboBox activeCombo = new JComboBox(new String[] { "Y", "N" });

    public NewDoctorDataPanel() {
        super();
        mainHospital.setLabel("Main Hospital");
        mainHospital.setOrientation(0);
        mainHospital.setDefaultToUnknown(false);
        mainHospital.setCodeMustExist(true);
        mainHospital.setVerifier();
        // The leading blank entry lets a doctor with no type show as blank; showCodes maps null to
        // "".
        doctorTypeCombo.addItem("");
        for (DoctorType t : DoctorType.selectAll()) doctorTypeCombo.addItem(t.getDoctorType());

        JPanel codePanel = new JPanel();
        codePanel.setBorder(new TitledBorder("Other Details"));
        codePanel.add(mainHospital);
        codePanel.add(labelled("Doctor Type", doctorTypeCombo));
        codePanel.add(labelled("Active", activeCombo));
        // The name panel is moved into topPanel so the extra codes sit directly below it in the
        // north slot.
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
        mainHospital.setEnabled(editable);
        doctorTypeCombo.setEnabled(editable);
        activeCombo.setEnabled(editable);
    }

    @Override
    public void setDoctor(Doctor me) {
        super.setDoctor(me);
        showCodes(me);
    }

    private void showCodes(Doctor d) {
        mainHospital.setText(d.getAssociatedHospital() == null ? "" : d.getAssociatedHospital());
        doctorTypeCombo.setSelectedItem(d.getDoctorType() == null ? "" : d.getDoctorType());
        // The combo only holds "Y" and "N". Any other value leaves the selection unchanged, since
        // the box is not editable.
        activeCombo.setSelectedItem(d.getDisplayCode());
    }

    private void copyCodes(Doctor d) {
        // A blank hospital is stored as empty text, not null.
        d.setAssociatedHospital(mainHospital.getText().trim());
        d.setDoctorType((String) doctorTypeCombo.getSelectedItem());
        d.setDisplayCode((String) activeCombo.getSelectedItem());
    }

    /**
     * An unknown main hospital is refused before anything is written. The codes go into the record
     * that is written; once an update has been written (the dialog is then hidden) the caller's
     * record takes them too, as the other fields do.
     */
    @Override
    void saveButton_actionPerformed(ActionEvent e) {
        // A blank hospital is allowed; only a non-blank code is checked against existing
        // locations.
        if (!mainHospital.getText().trim().isEmpty() && !mainHospital.verifySelf()) {
            return;
        }
        // The codes must be copied before the save so the written record includes them.
        copyCodes(editableItem);
        super.saveButton_actionPerformed(e);
        Window window = SwingUtilities.getWindowAncestor(this);
        // When both references are the same object, it already has the codes.
        if (savedItem != null && savedItem != editableItem && window != null && !window.isVisible()) {
            copyCodes(savedItem);
        }
    }

    @Override
    void cancelButton_actionPerformed(ActionEvent e) {
        super.cancelButton_actionPerformed(e);
        if (savedItem != null && savedItem != editableItem) {
            // The codes are shown again from the saved record so the form matches what is stored.
            showCodes(savedItem);
        }
    }
}
