/*
 * Holds an instrument choice and a test choice, each beside a read-only description field. The
 * constructor builds and lays out the components; initialise then links each choice to its
 * description field and turns on the test code check, so it must run before the panel is used. The
 * setters push an existing instrument or test into the controls. The getters read the controls
 * back: the instrument from the combo's selection, the test by looking up the typed code.
 */
package org.bratezo.LabMaster.forms.ui;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.bratezo.LabMaster.dbdata.InstrumentSelectorCombo;
import org.bratezo.LabMaster.dbdata.TestHeaderField;
import org.bratezo.LabMaster.dbms.Instrument;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.util.basicField;

/**
 * Panel for choosing an instrument and a test, each shown with its description. Call initialise
 * after construction to wire the description fields and the test code check.
 */
public class InstrumentTestSelectionPanel extends JPanel {
    private InstrumentSelectorCombo instrumentSelectorCombo;
    private basicField instrumentDescriptionField;
    private TestHeaderField testHeaderField;
    private basicField testDescriptionField;

    public InstrumentTestSelectionPanel() {
        initComponents();
    }

    /**
     * Call once, after construction: until it runs, the description fields are not linked to their
     * choices and the test code is not checked.
     */
    public void initialise() {
        instrumentSelectorCombo.setDescriptionDisplayField(instrumentDescriptionField);
        // Fills in the description of the instrument already selected; with no selection the
        // description field is left as it is.
        Instrument selected = instrumentSelectorCombo.getSelectedInstrument();
        if (selected != null) {
            instrumentDescriptionField.setText(selected.getDescription());
        }
        testHeaderField.setDisplayField(testDescriptionField);
        // The test code must exist, and setVerifier installs that check on the field.
        testHeaderField.setCodeMustExist(true);
        testHeaderField.setVerifier();
    }

    /**
     * Selects by instrument ID; null is ignored and leaves the current selection unchanged.
     */
    public void setSelectedInstrument(Instrument instrument) {
        if (instrument != null) {
            instrumentSelectorCombo.setSelectedItem(instrument.getInstrumentID());
        }
    }

    /**
     * Returns null when no known instrument is selected.
     */
    public Instrument getSelectedInstrument() {
        return instrumentSelectorCombo.getSelectedInstrument();
    }

    /**
     * Writes the code and description directly, so the description shows before any check of the
     * code runs; null leaves both fields as they are.
     */
    public void setSelectedTest(TestHeader test) {
        if (test != null) {
            testHeaderField.setText(test.getTestCode());
            testDescriptionField.setText(test.getDescription());
        }
    }

    /**
     * Returns the test whose code is entered, or null when the code is blank or unknown.
     */
    public TestHeader getSelectedTest() {
        // The typed text is read on every call, so the result always follows what is in the field
        // now.
        String code = testHeaderField.getText();
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        // Surrounding spaces are dropped before the lookup, so "  ABC " is looked up as "ABC".
        return TestHeader.selectByPrimaryKey(code.trim());
    }

    private void initComponents() {
        instrumentSelectorCombo = new InstrumentSelectorCombo();
        instrumentDescriptionField = new basicField();
        testHeaderField = new TestHeaderField();
        testDescriptionField = new basicField();

        setBorder(BorderFactory.createEtchedBorder());
        instrumentDescriptionField.setLabel("");
        // The description fields are display only; their text comes from the linked choices or the
        // setters.
        instrumentDescriptionField.setEnabled(false);
        testDescriptionField.setLabel("");
        testDescriptionField.setEnabled(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Two columns: the choices are fixed at 192 wide, and the descriptions start at 276 wide
        // and take any extra width.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(instrumentSelectorCombo, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                .addComponent(testHeaderField, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(instrumentDescriptionField, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
                .addComponent(testDescriptionField, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE))
            .addContainerGap()
        );
        // Two rows, each centred across its choice and description; the trailing gap takes any
        // extra height.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(instrumentSelectorCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(instrumentDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(testHeaderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(testDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }
}
