/*
 * Window that shows doctor–hospital pairings through a HospitalAssignedDoctorCollection.
 * initialise picks the view from whichever of the selected doctor or hospital is set, with the
 * doctor taking precedence, then sets the title, loads the matching rows and attaches the model.
 * setSelectedDoctor, setSelectedHospital and setPreferredLocation therefore take effect only when
 * called before initialise. The buttons hand insert and delete to the collection, and the update
 * button is hidden, so pairings are only added or removed here.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

public class HospitalAssignedDoctorTable extends BaseTable
{

    private Doctor selectedDoctor = null;
    private Hospital selectedHospital = null;
    private Point preferredLocation = null;
    private HospitalAssignedDoctorCollection collection = new HospitalAssignedDoctorCollection();

    public static void main(String args[])
    {
        // With no arguments, logging and the Common configuration are loaded from fixed files
        // before the window opens.
        if (args.length == 0)
        {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        TestSetTable table = new TestSetTable();
        table.setSize(400, 600);
        table.initialise();
        table.setVisible(true);
    }

    /**
     * the table will load ONLY hospitals for this doctor
     * @param doc 
     */
    public void setSelectedDoctor(Doctor doc)
    {
        this.selectedDoctor = doc;
    }
 
    public void setSelectedHospital(Hospital hosp) 
    {
        this.selectedHospital = hosp;
    }
    
    
    /**
     * the table will load the form in this position when set should
     * be called before initialise
     * @param x
     * @param y 
     */
    public void setPreferredLocation(int x, int y)
    {
        preferredLocation = new Point(x, y);
    }

    @Override
    public void initialise()
    {
        super.initialise();
        // Set before loading so that lookup dialogs and messages are parented to this window.
        collection.setParentFrame(this);
        if (selectedDoctor != null)
        {
            setTitle("List of Hospitals for Doctor " + selectedDoctor.getDoctorID() + 
                    " - " + selectedDoctor.getContactName());
            // Passing the doctor as well as its ID lets the Add button pair new hospitals with it.
            collection.setSelectedDoctor(selectedDoctor);
            collection.loadDataForDoctor(selectedDoctor.getDoctorID());
        } else if (selectedHospital != null) {
            setTitle("List of Doctors for Hospital " + selectedHospital.getHospitalID() +
                    " - " + selectedHospital.getHospitalName());
            // Passing the hospital lets the Add button pair new doctors with it.
            collection.setSelectedHospital(selectedHospital);
            collection.loadDataForHospital(selectedHospital.getHospitalID());
            
        } else {
            setTitle("List of Hospitals Linked to Doctors");
            collection.loadFromPersistentStore();
        }
        // Attached only after loading, so the model already holds its rows and mode when the table
        // reads it.
        setDataStore(collection);
        insertButton.setText("Add");
        insertButton.setMnemonic('a');
        updateButton.setVisible(false);
        // Applies the default size only when BaseTable found no stored size.
        if (!loadedFrameSizeFromStore)
        {
            setSize(400, 600);
        }
        if (preferredLocation != null)
        {
            setLocation(preferredLocation);
        }
        setVisible(true);

    }

    @Override
    public void insertButton_actionPerformed(ActionEvent e) {
        collection.setParentFrame(this);
        collection.insertRow();
    }

    @Override
    public void updateButton_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        collection.updateRow(currentRow);
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        // Nothing is deleted unless the user confirms.
        if (super.confirmDelete())
        {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
    }
    
    /**
     * Print the current width of each table column before saving the form location.
     */
    @Override
    public void saveFormLocation()
    {
        TableColumnModel tm = this.getTable().getColumnModel();
        for (int i = 0; i < tm.getColumnCount(); i++) {
            System.out.println("Column " + i + " is " + tm.getColumn(i).getPreferredWidth() + " pixels wide.");
        }
        // always call super
        super.saveFormLocation();
    }    

}
