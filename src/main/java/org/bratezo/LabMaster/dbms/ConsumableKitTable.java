/*
 * Lists consumable kits in an editable grid backed by a ConsumableKitCollection. The grid shows
 * every kit, or only the kits of the manufacturer passed to setManufacturer before initialise.
 * Insert, update and delete delegate to the collection by the selected row. Three extra buttons
 * open the QC data window or the standards window for the selected kit, or clone that kit together
 * with its standards and QC rows into the database. Columns get a combo box editor for instrument
 * type, a date editor and a combo box editor for kit status.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.ConsumableKitCloneForm;
import org.bratezo.table.BooleanEditor;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.DateEditor;
import org.bratezo.table.DateField;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class ConsumableKitTable extends EditableBaseTable
{
    private static Logger logger = Logger.getLogger(ConsumableKitTable.class.getName());

    /**
     * Set through setManufacturer; when it is not null, initialise loads only that manufacturer's
     * kits and puts its code in the title.
     */
    protected ManufacturerCodes selectedManufacturer = null;
    
    /**
     * Single data store for the grid, shared by every button handler below.
     */
    private ConsumableKitCollection collection = new ConsumableKitCollection();
      
    /**
     * With no arguments, log4j and Common are configured from files in the NBS folder under the
     * user's home directory; with any argument this setup is skipped.
     */
    public static void main(String[] arg)
    {
        if (arg.length == 0)     // running as application, not under the desktop
        {                    
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/NBS/log4j.properties");
            Common.build($HOME + "/NBS/testdbms.conf");
        }
        ConsumableKitTable table = new ConsumableKitTable();

        table.initialise();

    }
    /**
     * The collection is loaded before setDataStore so the grid starts with rows; the editors are
     * attached afterwards, to the grid's column model.
     */
    public void initialise()
    {
        super.initialise();
        setTitle("List of Consumable Kits");

        collection.setParentFrame(this);
        if (selectedManufacturer != null)
        {
            collection.loadKitsForManufacturer(selectedManufacturer.getManufacturerCode());
            setTitle("List of Consumable Kits For Manufacturer " + selectedManufacturer.getManufacturerCode());
        }
        else
        {
            collection.loadFromPersistentStore();
        }
        setDataStore(collection);
        // The status combo box lists ConsumableKit.statusCodes in array order.
        CBBox selector = new CBBox();

        String[] statusCodes = ConsumableKit.statusCodes;

        for (int i = 0; i < statusCodes.length; i++)
        {
            selector.addItem(statusCodes[i]);
        }

        CBBox instrumentSelector = new CBBox();
        // The instrument combo box lists the codes of all active instrument types in the order
        // they are returned.
        ArrayList<InstrumentType> instruments = InstrumentType.selectAllActiveCodes();
        for (int i = 0; i < instruments.size(); i++)
        {
            InstrumentType ix = instruments.get(i);
            instrumentSelector.addItem(ix.getInstrumentTypeCode());
        }

        new StringEditor(new SettableCaseJTextField("UPPER"), collection);
        new BooleanEditor(new JCheckBox(), collection);
        DateEditor de = new DateEditor(new DateField(), collection);
        ComboBoxEditor cbe = new ComboBoxEditor(selector, collection);
        ComboBoxEditor cbe2 = new ComboBoxEditor(instrumentSelector, collection);

        TableColumnModel tm = getTable().getColumnModel();

        // Column 0 takes an instrument code, column 2 a date and column 3 a status; the other
        // columns keep the editors the grid gives them.
        tm.getColumn(0).setCellEditor(cbe2);
        tm.getColumn(2).setCellEditor(de);
        tm.getColumn(3).setCellEditor(cbe);

        if (!loadedFrameSizeFromStore)   // leave frame alone if what we got was stored from last instance
        {
            setSize(700, 400);
        }

        // Update is hidden, and the three spare buttons are labelled and shown for the QC,
        // standards and clone actions.
        super.updateButton.setVisible(false);
        super.spareButton1.setText("QC Data");
        super.spareButton1.setVisible(true);
        super.spareButton2.setText("STD Data");
        super.spareButton2.setVisible(true);
        super.spareButton3.setText("Clone");
        super.spareButton3.setVisible(true);
        setVisible(true);
    }

    @Override
    public void spareButton1_actionPerformed(ActionEvent e)
    {
        // Opens the QC data window for the kit in the selected row; the kit is set before
        // initialise so the new window can use it.
        Integer currentRow = getSelectedRowNumber();

        ConsumableKit kit = (ConsumableKit)collection.getSelectedRow(currentRow);
        ConsumableKitQCDataTable table = new ConsumableKitQCDataTable();
        table.setRunStatus(false);
        table.setParentKit(kit);
        table.initialise();
    }

    @Override
    public void spareButton2_actionPerformed(ActionEvent e)
    {
        // Opens the standards window for the selected kit; setParentKit must come before
        // initialise because initialise puts the kit's lot code in the title.
        Integer currentRow = getSelectedRowNumber();

        ConsumableKit kit = (ConsumableKit)collection.getSelectedRow(currentRow);
        ConsumableKitStdDataTable table = new ConsumableKitStdDataTable();
        table.setRunStatus(false);
        table.setParentKit(kit);
        table.initialise();
    }

    @Override
    public void spareButton3_actionPerformed(ActionEvent e)
    {
        // Cloning runs only when a row is selected, that row holds a kit and the user confirms.
        // The copy is inserted as a new kit with status CLONED and a placeholder lot code. Only
        // after a successful insert are the standards and QC rows copied and the clone form
        // opened. A failed insert shows nothing.
        Integer currentRow = getSelectedRowNumber();
        if (currentRow == null) {
            Common.showMessage(this, "No Selection", "No row selected to clone. Select a row first.");
            return;
        }

        ConsumableKit oldKit = (ConsumableKit)collection.getSelectedRow(currentRow);
        if (oldKit == null) {
            Common.showMessage(this, "No Selection", "No row selected to clone. Select a row first.");
            return;
        }

        boolean yesNo =
            Common.askQuestion(this, "Confirm Clone", "Cloning is difficult to revert. Proceed?");
        if (!yesNo) {
            return;
        }
        try {
            ConsumableKit newKit = (ConsumableKit)(oldKit).clone();
            newKit.setNew(true);        // this new object represents a row in the database
            newKit.setKitStatus("CLONED");
            newKit.setLotCode("CLONED LOT");        // placeholder lot code; the user must review the kit data
            boolean OK = newKit.insert();
            if (OK) {
                // Child rows are copied from the old kit's sequence number to the new kit's, which
                // is read only after the insert has succeeded.
                int stdRowsCloned = ConsumableKitStdData.cloneForKitSequenceNumber(oldKit.getSequenceNumber(), newKit.getSequenceNumber());
                int QCRowsCloned = ConsumableKitQCData.cloneForKitSequenceNumber(oldKit.getSequenceNumber(), newKit.getSequenceNumber());
                
                // For example, 3 standards rows and 5 QC rows give "Cloned 3 STD rows and 5 QC
                // rows."
                String message = "Cloned "+stdRowsCloned+" STD rows and " + QCRowsCloned+" QC rows.";
                Common.showMessage(this, "Clone Result", message);
                // Reloads the collection from the store so the new kit appears before its edit
                // form opens.
                collection.loadFromPersistentStore(); // reload the table

//   Now open the details for the new kit for editing           
                ConsumableKitCloneForm form = new ConsumableKitCloneForm(this, true);
                form.setConsumableKit(newKit);
                form.initialise();
                
            }
        } catch (CloneNotSupportedException cnex) {
            logger.error(cnex);
        }
    }
    @Override
    public void insertButton_actionPerformed(ActionEvent e)
    {
        // Passing the row count as the index appends the new row after the last one.
        collection.setParentFrame(this);
        collection.addRow(collection.getRowCount());
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e)
    {
        Integer currentRow = getSelectedRowNumber();

        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        // Nothing is deleted unless the user confirms; the collection then deletes the selected
        // row.
        if (super.confirmDelete())
        {
            Integer currentRow = getSelectedRowNumber();

            collection.deleteRow(currentRow);
        }
    }
    /**
     * Must be called before initialise; it sets both this frame's manufacturer and the
     * collection's.
     */
    public void setManufacturer(ManufacturerCodes mc) {
        selectedManufacturer = mc;
        collection.setManufacturer(mc);
    }

    /**
     * Combo box that trims string values before selecting them and ignores null and non-string
     * values. A stored value such as "ACTIVE  " therefore selects the item "ACTIVE".
     */
    class CBBox extends JComboBox {
        public CBBox() {
        }

        public void setSelectedItem(Object val) {
            if (val != null && val instanceof String) {
                super.setSelectedItem(((String)val).trim());
            }
        }
    }
}
