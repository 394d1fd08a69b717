/*
 * Provides a window for removing one patient record from the database. Leaving the patient ID
 * field looks the patient up, fills the read-only name, sex and birth-date fields, and loads that
 * patient's test results into a table that takes the placeholder table's place in the scroll pane.
 * The delete button then runs a fixed series of checks against the shared selected patient and its
 * loaded results: test results, samples, then clinical notes. It asks for final confirmation only
 * after all of these pass. The window stays hidden until initialise is called. Exit and window
 * closing both call cleanup.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.SexField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientClinicalNotes;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SampleResultCollection;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;

@SuppressWarnings("serial")
public class DeletePatientForm extends MemoryWindow 
	{
	
	/**
	 * Patient found by the last ID lookup; null means nothing is selected, and the delete handler
	 * stops at its first check in that case.
	 */
	private Patient newPatient = null;
	/**
	 * Created once and reused for every lookup; fetchTestResults gives it a new model each time
	 * rather than building a new table.
	 */
	private EditableJTable resultsTable = new EditableJTable();
	/**
	 * Results of the current patient, assigned only in fetchTestResults; because that runs
	 * whenever a lookup finds a patient, a non-null newPatient always has matching results here.
	 */
	private SampleResultCollection ResultsData;
    private JPanel PatientDataPanel;
    private JScrollPane dataPane;
    /**
     * Placeholder table shown in the scroll pane while no patient's results are on display.
     */
    private EditableJTable dataTable;
    private DateOfBirthField dateOfBirthField;
    private JButton deletePatientButton;
    private JButton exitButton;
    private GivenNamesField givenNamesField;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private SexField sexField;
    private PatientIDField sourcePatientIDField;
    private SurnameField surnameField;

    /**
     * Only builds and lays out the components; nothing is shown until initialise is called, as
     * main does.
     */
    public DeletePatientForm() 
    	{
        initComponents();
        }

    private void initComponents() 
    	{
        PatientDataPanel = new JPanel();
        sourcePatientIDField = new PatientIDField();
        givenNamesField = new GivenNamesField();
        surnameField = new SurnameField();
        sexField = new SexField();
        dateOfBirthField = new DateOfBirthField();
        jPanel1 = new JPanel();
        deletePatientButton = new JButton();
        dataPane = new JScrollPane();
        dataTable = new EditableJTable();
        jPanel2 = new JPanel();
        exitButton = new JButton();

        setTitle("Patient Deletion Form");
        // Closing the window by its frame runs the same cleanup as the Exit button.
        addWindowListener(new WindowAdapter() 
        	{
            @Override
			public void windowClosing(WindowEvent evt) 
            	{
                formWindowClosing(evt);
            	}
        	});

        PatientDataPanel.setBorder(BorderFactory.createTitledBorder("Select Patient For Deletion"));

        // Patient lookup is driven by focus loss, not by a button, so the user tabs or clicks away
        // from the ID field to select a patient.
        sourcePatientIDField.addFocusListener(new FocusAdapter() 
        	{
            @Override
			public void focusLost(FocusEvent evt) 
            	{
                sourcePatientIDFieldFocusLost(evt);
            	}
        	});

        // The four detail fields only display the looked-up patient; initialise also makes them
        // non-editable.
        givenNamesField.setEnabled(false);

        surnameField.setEnabled(false);

        sexField.setEnabled(false);

        dateOfBirthField.setEnabled(false);

        GroupLayout PatientDataPanelLayout = new GroupLayout(PatientDataPanel);
        PatientDataPanel.setLayout(PatientDataPanelLayout);
        PatientDataPanelLayout.setHorizontalGroup(
            PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(PatientDataPanelLayout.createSequentialGroup()
                .addComponent(sourcePatientIDField, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(givenNamesField, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(surnameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateOfBirthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        PatientDataPanelLayout.setVerticalGroup(
            PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(PatientDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(sourcePatientIDField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(surnameField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(sexField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateOfBirthField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(givenNamesField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        deletePatientButton.setMnemonic('d');
        deletePatientButton.setText("Delete Selected Patient");
        deletePatientButton.addActionListener(new ActionListener() 
        	{
            @Override
			public void actionPerformed(ActionEvent evt) 
            	{
                deletePatientButtonActionPerformed(evt);
            	}
        	});
        jPanel1.add(deletePatientButton);

        // Four empty rows under generic headings keep the scroll pane filled before any results
        // are loaded.
        dataTable.setModel(new DefaultTableModel(new Object [][] 
        	{
            { null, null, null, null },
            { null, null, null, null },
            { null, null, null, null },
            { null, null, null, null }
           	}, new String [] 
           	{
            "Title 1", "Title 2", "Title 3", "Title 4"
           	}));
        dataPane.setViewportView(dataTable);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        exitButton.setMnemonic('e');
        exitButton.setText("Exit");
        exitButton.setPreferredSize(new Dimension(60, 29));
        exitButton.addActionListener(new ActionListener() 
        	{
            @Override
			public void actionPerformed(ActionEvent evt) 
            	{
                exitButtonActionPerformed(evt);
            	}
        	});
        jPanel2.add(exitButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The patient panel keeps its preferred width, while the button panels and the scroll pane
        // stretch with the window from a default of 662.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(PatientDataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE)
            .addComponent(dataPane, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE)
        );
        // The results pane is fixed at a height of 225 and the other panels use their preferred
        // heights, so extra window height goes to the closing gap, which is at least 14.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(PatientDataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataPane, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(14, Short.MAX_VALUE))
        );

        pack();
    	}

    private void formWindowClosing(WindowEvent evt) 
    	{
        cleanup();
    	}

    /**
     * Checks run in a fixed order, and each refusal returns at once. The order is: a patient is
     * selected, no loaded results, no samples, then clinical notes. Final confirmation comes only
     * after all of them pass.
     */
    private void deletePatientButtonActionPerformed(ActionEvent evt) 
    	{
        if(newPatient == null)
        	{
            Common.showMessage(this, "No Selected Patient", "You haven't yet selected a patient for deletion.");
            return;
        	}

        // ResultsData is safe to read here because the null check above guarantees a patient, and
        // so a loaded collection, exists.
        if (this.ResultsData.getRowCount() > 0) 
	    	{
            Common.showMessage(this, "Deletion Refused", "You are not permitted to delete a patient if there are any test results.\nUse the Delete Sample Form to delete all samples for this patient first.");
            return;
        	}

        // check for any samples
        ArrayList<Sample> dataset = Sample.selectByPatientID(newPatient.getPatientID());
        // The flow goes on only when the sample lookup returns null; any returned list, even an
        // empty one, refuses deletion.
        if(dataset != null) 
        	{
            Common.showMessage(this, "Deletion Refused", "You are not permitted to delete a patient if there are any existing samples.\nUse the Delete Sample Form to delete all samples for this patient first.");
            return;
        	}

        // check for any clinical notes
        ArrayList<PatientClinicalNotes> notesData = PatientClinicalNotes.selectAllForPatientID(newPatient.getPatientID());
        // The notes list is never null, so a non-empty list means notes exist. The user may stop
        // here. Answering yes deletes the notes, then goes on to the final deletion confirmation.
        if(notesData != null && !notesData.isEmpty())
        	{
            boolean autoDeleteNotes = Common.askQuestion(this, "Delete Notes Now", "You are not permitted to delete a patient if there are any existing clinical notes.\nYou must delete all clinical notes for this patient first.\nDo you want to delete the notes now?");
            if(autoDeleteNotes == false)
			    {
                return;
            	}
            // Stops at the first note that fails to delete; notes already removed in this loop
            // stay deleted.
            for(PatientClinicalNotes note : notesData)
            	{
                if(!note.delete())
                	{
                    Common.showMessage(this, "Deletion Unsucessful", "The clinical notes of patient " + newPatient.getPatientID() + " have NOT been deleted.\n" + "Check logs and log window for diagnostics.");
                    return;
                	}
            	}
        	}

        // Notes are deleted before this confirmation, so choosing Cancel here leaves the patient
        // in place but without their clinical notes.
        if(confirmDelete()) 
        	{
            boolean ok = newPatient.delete();
            if(ok) 
            	{
                // The message reads newPatient before clearFields resets it to null.
                Common.showMessage(this, "Deletion Sucessful", "Patient " + newPatient.getPatientID() + " has been successfully" + " deleted from the database.");
                clearFields();
            	}
            else 
            	{
                Common.showMessage(this, "Deletion Unsucessful", "Patient " + newPatient.getPatientID() + " has NOT been successfully" + " deleted from the database.\n" + "Check logs and log window for diagnostics."); 
            	}
        	}
    	}

    private void clearFields() 
    	{
        clearPatientFields();
        clearResultData();
    	}

    /**
     * Resets newPatient as well as the displayed fields, so the delete button reports no selection
     * until a new lookup succeeds.
     */
    private void clearPatientFields() 
    	{
        newPatient = null;
        sourcePatientIDField.setText("");
        surnameField.setText("");
        givenNamesField.setText("");
        sexField.setSex("");
        dateOfBirthField.setTimestamp(null);
    	}
    
    /**
     * Reverses the swap made in fetchTestResults and puts the placeholder table back in the
     * viewport.
     */
    private void clearResultData() 
    	{
        dataPane.remove(resultsTable);
        dataPane.getViewport().add(dataTable, null);
        dataPane.validate();
    	}

    /**
     * Uses custom button labels, so the returned value is the chosen button's index rather than a
     * yes or no constant. "OK" is index 0, which equals OK_OPTION, so only that choice returns
     * true. Cancel (index 1, the default) or closing the dialog (CLOSED_OPTION, -1) returns false.
     */
    public boolean confirmDelete() 
    	{
        Object[] options = new Object[] {"OK", "Cancel"};

        int ok = JOptionPane.showOptionDialog(this, "Please confirm deletion of the selected patient\n (Note: A deleted patient can NOT be recovered)", "Confirm Deletion", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

        if(ok == JOptionPane.OK_OPTION)
        	return true;
        return false;
    	}

    /**
     * If no patient matches, newPatient becomes null and deletion is blocked, but the detail
     * fields and results table keep showing the previous patient.
     */
    private void sourcePatientIDFieldFocusLost(FocusEvent evt) 
    	{
        newPatient = sourcePatientIDField.getPatient();
        if(newPatient != null) 
        	{
            surnameField.setText(newPatient.getFamilyName());
            givenNamesField.setText(newPatient.getGivenNames());
            sexField.setSex(newPatient.getSex());
            dateOfBirthField.setTimestamp(newPatient.getDateOfBirth());

            fetchTestResults();
        	}
    	}

    private void exitButtonActionPerformed(ActionEvent evt) 
    	{
        cleanup();
    	}

    /**
     * Loads this patient's results, shows them in place of the placeholder table, then sizes the
     * columns. It runs before any delete attempt can use ResultsData.
     */
    private void fetchTestResults() 
    	{
        ResultsData = new SampleResultCollection();
        // The query filter must be set before loading, so only rows for this patient ID are read.
        ResultsData.setQueryPatientIdEqualsValue(newPatient.getPatientID());
        ResultsData.loadFromPersistentStore();

        ResultsData.setParentFrame(this);
        resultsTable.setModel(ResultsData);
        resultsTable.initialise();
        
        // Removes whatever the scroll pane holds before adding resultsTable to the viewport, so
        // the two tables never sit there together.
        dataPane.remove(dataTable);
        dataPane.getViewport().add(resultsTable, null);
        // Auto-resize is off while widths are set, so each column takes its own minimum and
        // preferred width without the table redistributing space.
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel tm = resultsTable.getColumnModel();
        int columnWidths[] = SampleResultCollection.getColumnWidths();
        // Column i takes columnWidths[i], so the width array must have at least as many entries as
        // the model has columns.
        for(int i = 0; i < tm.getColumnCount(); i++) 
	    	{
	    	tm.getColumn(i).setMinWidth(columnWidths[i]);
	    	tm.getColumn(i).setPreferredWidth(columnWidths[i]);
	    	}
        
        dataPane.validate();
        // Once the widths are fixed, only the last column absorbs later changes in table width.
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        dataPane.validate();
    	}

    /**
     * Standalone entry point for running this form on its own.
     */
    public static void main(String[] args) 
    	{
        // With no arguments, logging and the common database setup are read from files in the
        // user's home directory; any argument skips both steps.
        if(args.length == 0) 
        	{
        	String home = System.getProperty("user.home");
        	PropertyConfigurator.configure(home + "/log4j.properties");
            Common.build(home + "/testdbms.conf");
        	}

        DeletePatientForm form = new DeletePatientForm();
        form.initialise();
    	}

    /* Initialise all controls */
    @Override
	public void initialise()
	    {
    	// The superclass setup runs first; the ID field is then set up to require an existing
    	// patient code, and the window is made visible only after all fields are configured.
    	super.initialise();

    	// Makes an ID entry required and the code one that must exist, then applies the field's
    	// verifier using these settings.
    	sourcePatientIDField.setMandatoryDataEntry(true);
        sourcePatientIDField.setCodeMustExist(true);
    	sourcePatientIDField.setVerifier();
        
        surnameField.setEditable(false);
        givenNamesField.setEditable(false);
        sexField.setEditable(false);
        dateOfBirthField.setEditable(false);    
        
    	setVisible(true);
	    }
	}
