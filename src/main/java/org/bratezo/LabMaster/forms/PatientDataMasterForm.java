package org.bratezo.LabMaster.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.GroupLayout;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.core.forms.MemoryWindow;

/**
 * Window wrapping a PatientQueryPanel; an EDIT_MODE menu parameter decides whether patient data
 * may be edited.
 */
public class PatientDataMasterForm extends MemoryWindow {
    /**
     * Editable unless a parameter turns it off.
     */
    private boolean isDataEditable = true;
    /**
     * Patient shown on opening, when the form is opened for one patient.
     */
    private Patient presetPatient = null;
    /** Creates new form PatientDataMasterForm */
    public PatientDataMasterForm() {
        initComponents();
    }
    /**
     * Initialises the patient query panel and shows the form.
     */
    public void initialise() {
        super.initialise();
        // Must precede the panel's own initialise so the mode is set before the panel builds.
        patientQueryPanel1.setDataEditable(isDataEditable);
        patientQueryPanel1.initialise();
        patientQueryPanel1.setParent(this);
        if (presetPatient != null) {
            patientQueryPanel1.setPatient(presetPatient);
        }
        setVisible(true);
   }
          
    /**
     * Process specific parameters passed from the menu block.
     */
   
    @Override
    protected void processParameters() {
        // Only the EDIT_MODE parameter is read; its value must be TRUE (any case) to allow edits,
        // and any other value makes the data read-only. If it appears more than once, the last one
        // wins.
        if (params != null) {
            for (Iterator it = params.iterator(); it.hasNext();) {
                NNSMenuParameters row = (NNSMenuParameters)it.next();
                String paramCode = row.getParamCode();
                if (row.getParamCode().equalsIgnoreCase("EDIT_MODE")) {
                    // if true then the patient data is editable.
                    if (row.getParamValue().equalsIgnoreCase("TRUE")) {
                        isDataEditable = true;
                    }
                    else {
                        isDataEditable = false;
                    }
                }
            }           
        }
   }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        patientQueryPanel1 = new PatientQueryPanel();

        // Dispose rather than exit, so closing this window leaves the host application running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Patient Data Master Control Form");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientQueryPanel1, GroupLayout.DEFAULT_SIZE, 929, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientQueryPanel1, GroupLayout.PREFERRED_SIZE, 668, Short.MAX_VALUE))
        );

        pack();
    }
    
    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Without arguments, log and database settings are read from the user's home directory.
        if (args.length == 0 ) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/log4j.properties");
            Common.build(home + "/testdbms.conf");
        }
        PatientDataMasterForm form = new PatientDataMasterForm();
        // Standalone runs exit on close, on top of the form's own cleanup listener.
        form.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        form.initialise();  
    }

    /**
     * Sets the mode when the form is opened from another form; an EDIT_MODE menu parameter
     * overrides it.
     */
    public void setDataEditable(boolean b) {
        isDataEditable = b;
    }

    /**
     * Opens the form showing this patient, found by its ID.
     */
    public void setPatient(Patient patient) {
        presetPatient = patient;
    }

    private PatientQueryPanel patientQueryPanel1;
   
}
