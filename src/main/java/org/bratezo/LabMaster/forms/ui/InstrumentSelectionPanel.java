package org.bratezo.LabMaster.forms.ui;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.bratezo.LabMaster.dbdata.ConsumableKitSelector;
import org.bratezo.LabMaster.dbdata.InstrumentSelectorCombo;
import org.bratezo.LabMaster.dbms.ConsumableKit;
import org.bratezo.LabMaster.dbms.Instrument;
import org.bratezo.util.basicField;

/**
 * Panel for choosing an instrument and a consumable kit. The combo fills in the description field
 * and drives the kit selector only after initialise is called.
 */
public class InstrumentSelectionPanel extends JPanel {
    private ConsumableKitSelector   consumableKitSelector1;
    private basicField              instrumentDescriptionField;
    private InstrumentSelectorCombo instrumentSelectorCombo;
    /** True lets a kit be picked from all active kits before any instrument is chosen. */
    private boolean allKitsAvailable = false;
    /** True narrows the kit list to the kits of the chosen instrument's type. */
    private boolean autoKitSelection = true;
    /** False hides the kit selector, for uses that need only an instrument. */
    private boolean kitSelectionMode = true;

    public InstrumentSelectionPanel() {
        initComponents();
    }

    /**
     * Must be called after construction, and after the kit settings below. initComponents leaves
     * the combo without a description field and without a kit selector, so picking an instrument
     * does nothing until this runs.
     */
    public void initialise() {
        instrumentSelectorCombo.setDescriptionDisplayField(instrumentDescriptionField);
        instrumentSelectorCombo.setKitSelector(autoKitSelection ? consumableKitSelector1 : null);
        consumableKitSelector1.setEnabled(allKitsAvailable);
        consumableKitSelector1.setVisible(kitSelectionMode);
    }

    public void setAllKitsAvailable(boolean available) {
        allKitsAvailable = available;
    }

    public void setAutoKitSelection(boolean automatic) {
        autoKitSelection = automatic;
    }

    public void setKitSelectionMode(boolean selectKit) {
        kitSelectionMode = selectKit;
    }

    /**
     * Casts the combo's selected item to String. Returns null when nothing is selected.
     */
    public String getSelectedInstrumentCode() {
        return (String) instrumentSelectorCombo.getSelectedItem();
    }

    public Instrument getSelectedInstrument() {
        return instrumentSelectorCombo.getSelectedInstrument();
    }

    public ConsumableKit getSelectedKit() {
        return consumableKitSelector1.getSelectedKit();
    }
    
    private void initComponents() {
        instrumentSelectorCombo = new InstrumentSelectorCombo();
        instrumentDescriptionField = new basicField();
        consumableKitSelector1 = new ConsumableKitSelector();

        setBorder(BorderFactory.createEtchedBorder());

        // The description field is cleared here and set again in initialise. Until then the combo
        // writes no description.
        instrumentSelectorCombo.setDescriptionDisplayField(null);

        instrumentDescriptionField.setEnabled(false);

        // The kit selector starts disabled. initialise enables it when all kits are available;
        // otherwise the combo, once wired in initialise, enables it when an instrument is chosen.
        consumableKitSelector1.setEnabled(false);

        // Horizontal layout: a 20 px left gap and a 28 px right gap. The combo keeps a fixed 192
        // px width, while the description field and the kit selector stretch to fill the rest.
        // Vertical layout: the combo is 20 px high, centred against the field, with the 28 px kit
        // selector below them.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(consumableKitSelector1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(instrumentSelectorCombo, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(instrumentDescriptionField, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)))
                .addGap(28, 28, 28))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(instrumentSelectorCombo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(instrumentDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(consumableKitSelector1, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
