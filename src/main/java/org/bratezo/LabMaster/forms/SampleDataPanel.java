package org.bratezo.LabMaster.forms;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.CollectorIDField;
import org.bratezo.LabMaster.dbdata.HadMilkCombo;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbdata.SampleCollectedDateField;
import org.bratezo.LabMaster.dbdata.SampleConditionCombo;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.SampleReceivedDateField;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.util.FileLogger;
import org.bratezo.util.basicField;

public class SampleDataPanel extends JPanel {
	private static Logger logger = Logger.getLogger(SampleDataPanel.class.getName());
	private Connection conn = null ;
	private String currentPatientID = null ;
	private Patient currentPatient = null ;
	private FileLogger sql_log = null ;
   private SampleIDField sampleID = new SampleIDField();
	private LocationIDField hospitalField = new LocationIDField() ;
	private basicField hospitalName = new basicField() ;
   private CollectorIDField doctorField = new CollectorIDField();
	private basicField doctorName = new basicField() ;
   private SampleCollectedDateField collectedField = new SampleCollectedDateField();
   private SampleReceivedDateField receivedField = new SampleReceivedDateField();
   private SampleConditionCombo conditionCombo = new SampleConditionCombo();
   private HadMilkCombo hadMilkCombo = new HadMilkCombo();
   private basicField remarkField = new basicField();
   private TitledBorder titledBorder1;
	private Sample currentSample = new Sample() ;
   private javax.swing.JPanel doctorPanel = new JPanel();
   private javax.swing.JPanel hospitalPanel = new JPanel();

	/** Constructor allows user to pass in a database connection on creation.
	 * @param dbConn Connection to database to be used for this object.
	 */
	public SampleDataPanel(Connection dbConn) {
		// Runs the no-argument constructor first so all components are built before the connection
		// is stored. This connection is not passed on to the sample record; only setConnection
		// does that.
		this() ;
		conn = dbConn ;
	}
	/** Constructor just does a null constructor to parent class.
	 * 
	 */
	public SampleDataPanel() {
		super();
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	/** Main method is used only for testing the object's properties.
	 * In production environments this method is superfluous.
	 * @param args run-time arguments to this method.
	 */
	public static void main(String[] args) {
		SampleDataPanel sdp = new SampleDataPanel() ;
		JFrame fx = new JFrame() ;
		fx.setSize(620,400) ;
		fx.getContentPane().add(sdp);
		fx.setVisible(true);
	}

	/** Takes a Hospital object and displays this in the panel.
	 * @param newValue should be a Hospital object identifier.
	 */	
	protected void setCollectingHospital(Object newValue) {
		if(newValue instanceof Hospital) {
			hospitalField.setSelectedHospital((Hospital)newValue) ;
		}
	}
	private void jbInit() {
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Sample Details");
		this.setBorder(titledBorder1);
		this.setMinimumSize(new Dimension(650, 160));
		this.setPreferredSize(new Dimension(720, 200));
      sampleID.setCodeMustExist(false);
		sampleID.isMandatoryEntry(true) ;
      sampleID.setVerifier();
      collectedField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				collectedFieldFieldFocusGained(evt);
			}
		});
		collectedField.setMandatoryDataEntry(false);
		collectedField.setVerifier();
		doctorField.setVerifier();
      // The received time is stamped when the panel is built, and the field is made
      // read-only. clearFields stamps it again for each new entry.
      receivedField.setTimestamp(org.bratezo.LabMaster.Common.current());
      receivedField.setEnabled(false);
      receivedField.setEditable(false);
      receivedField.setVerifier();
      conditionCombo.setOrientation(1);
      conditionCombo.setSelectedItem("");
      remarkField.setOrientation(1);
      remarkField.setText("");
      remarkField.setColumns(50);
      remarkField.setLabel("Comments on Sample");
      hospitalField.setOrientation(0);
      hospitalField.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            hospitalField_focusLost(e);
         }
         public void focusGained(FocusEvent e) {
				hospitalField.FocusGained(e) ;
         }
      });
		hospitalField.setLabel("Collecting Hosp.");
		hospitalField.setCodeMustExist(true);
		hospitalField.setMandatoryDataEntry(false);
		// The name shown beside the code goes into the read-only hospitalName field. On focus loss
		// it is also overwritten with the code field's getName value.
		hospitalField.setDisplayField(hospitalName);
		hospitalField.setVerifier();
      hospitalName.setOrientation(0);
      hospitalName.setText("");
      hospitalName.setEnabled(false);
      hospitalName.setColumns(30);
      hospitalName.setLabel("");
      hospitalName.setEditable(false);
      doctorField.setOrientation(0);
      doctorField.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            doctorField_focusLost(e);
         }
      });
		doctorField.setLabel("Collecting Doctor");
		doctorField.setDisplayField(doctorName);
		doctorField.setCodeMustExist(true);
		doctorField.isMandatoryEntry(false) ;
		doctorField.setVerifier();
      doctorName.setOrientation(0);
      doctorName.setText("");
      doctorName.setEnabled(false);
      doctorName.setColumns(30);
      doctorName.setLabel("");
      doctorName.setEditable(false);
      hospitalPanel.add(hospitalField, null);
      hospitalPanel.add(hospitalName, null);
      doctorPanel.add(doctorField, null);
      doctorPanel.add(doctorName, null);
      this.add(sampleID, null);
      this.add(collectedField, null);
      this.add(receivedField, null);
      this.add(conditionCombo, null);
      this.add(hadMilkCombo, null);
      this.add(hospitalPanel, null);
      this.add(doctorPanel, null);
      this.add(remarkField, null);
	}
	private void collectedFieldFieldFocusGained(FocusEvent evt) {
		collectedField.XFieldFocusGained(evt) ;
	}
	/** Passes the request for focus into this object to the sample ID field.
	 */
	public void requestFocus() {
		sampleID.requestFocus() ;
	}
	/** Sets the connection used by this panel.
	 * @param dbConn is a valid Connection object to be used by this panel.
	 */
	public void setConnection(Connection dbConn) {
		conn = dbConn ;
		currentSample.setConnection(dbConn) ;
	}
	/** Sets the contents of the sample's fields from the form data.
	 *
	 */
	private void setSampleFields(boolean isEditMode) {
		// The sample ID is copied into the record only when adding; in edit mode the loaded record
		// keeps its existing ID, so changing the ID field has no effect on an update.
		if(!isEditMode) currentSample.setSampleID(sampleID.getText().trim()) ;
		
		currentSample.setCollectionTimestamp(collectedField.getTimestamp()) ;
		// might want to implement this one differently, i.e. force a check of the doctorField first
		currentSample.setCollectorID(doctorField.getText().trim()) ;  
		currentSample.setEnteredBy(org.bratezo.LabMaster.Common.getDBMSUser()) ;
		currentSample.setHadMilk(hadMilkCombo.getSelectedItem()) ;
		currentSample.setLocationID(hospitalField.getText().trim()) ;
		// Assumes setPatient has been called first; insert or update with no patient set fails
		// here, because only verifyFields checks for a missing patient.
		currentSample.setPatientID(currentPatient.getPatientID()) ;
		currentSample.setReceiptTimestamp(receivedField.getTimestamp()) ;
		currentSample.setRemarks(remarkField.getText().trim()) ;
		// The reported date is always reset to null, on update as well as insert.
		currentSample.setReportedDate(null) ;
		currentSample.setSampleCondition(conditionCombo.getSelectedItem()) ;
	}
	public boolean insertSampleData() {
		setSampleFields(false) ;
		return currentSample.insert() ;
	}
	public boolean updateSampleData() {
		setSampleFields(true) ;
		return currentSample.update() ;
	}
	/**
	 * Fields are checked in a fixed order and the first one that fails gets the focus, so the user
	 * fixes one problem at a time. Date order against the patient's date of birth is checked only
	 * after every field passes.
	 */
	public boolean verifyFields() {
		boolean OK = false ;
		OK = sampleID.verifySelf() ;
		if(!OK) {
			sampleID.requestFocus() ;
			return false ;
		}
		
		OK = doctorField.verifySelf() ;
		if(!OK) {
			doctorField.requestFocus() ;
			return false ;
		}
		
		OK = hospitalField.verifySelf() ;
		if(!OK) {
			hospitalField.requestFocus() ;
			return false ;
		}
		
		OK = collectedField.verifySelf() ;
		if(!OK) {
			collectedField.requestFocus() ;
			return false ;
		}
		
		OK = remarkField.verifySelf() ;
		if(!OK) {
			remarkField.requestFocus() ;
			return false ;
		}
		
		if(currentPatient != null) {
			Timestamp DOB = currentPatient.getDateOfBirth() ;
			Timestamp collected = collectedField.getTimestamp() ;
			Timestamp received = receivedField.getTimestamp() ;
			
			// A null message means the birth, collection and receipt dates are in an acceptable
			// order; any other value is shown to the user as the reason.
			String message = Sample.checkDateConsistency(DOB,received,collected) ;
			if(message != null) {
				org.bratezo.LabMaster.Common.showMessage(null,"Date Order Error",message) ;
				return false ;
			} else {
				return true ;
			}
				
		}
		else {
			org.bratezo.LabMaster.Common.showMessage("No Patient Data",
							"Sample doesn't know which patient to use!") ;
			return false ;
		}
	}
	/** This method is called on screen display in add new record mode.
	 * 
	 */
	public void clearFields() {
		conditionCombo.setSelectedItem("") ;
		doctorField.clearField() ;
		hadMilkCombo.setSelectedItem("") ;
		hospitalField.clearField() ;
		collectedField.displayDateComponent() ;
		receivedField.setTimestamp(org.bratezo.LabMaster.Common.current());
		remarkField.clearField() ;
		sampleID.clearField(true);
      doctorName.clearField() ;
		hospitalName.clearField() ;
	}
	public void setEditable(boolean isEditable) {
		conditionCombo.setEditable(isEditable) ;
		doctorField.setEditable(isEditable);
		hadMilkCombo.setEditable(isEditable);
		hospitalField.setEditable(isEditable) ;
		collectedField.setEditable(isEditable);
		remarkField.setEditable(isEditable) ;
		sampleID.setEditable(isEditable);
      doctorName.setEditable(isEditable);
		hospitalName.setEditable(isEditable);
		// The received field stays read-only whatever value is passed, so the stamped receipt time
		// cannot be edited.
		receivedField.setEditable(false);
	}
	/** Returns an encapsulated representation of the sample currently loaded
	 * into the form.  Provides this as a Sample object.
	 * @return a Sample object representing the data loaded into the current 
	 * form.
	 */
	public Sample getSample() {
		// Returns the live record that insert and update fill in, not a copy; after a save it
		// holds the values written from the form.
		return currentSample ;
	}
	/** This method allows the current containing window to tell the panel what 
	 * the parent patient's ID is.
	 * @param ID is the patient's ID
	 */
	public void setPatientID(String ID) {
		// Only stored. Saving uses the ID from the Patient object given to setPatient, not this
		// value.
		currentPatientID = ID ;
	}
	/** Method provides the panel with the current patient object so that 
	 * sample data can be verified.
	 * @param p is the current Patient object.
	 */
	public void setPatient(Patient p) {
		currentPatient = p ;
	}

   private void doctorField_focusLost(FocusEvent e) {
      doctorName.setText(doctorField.getName()) ;
   }

   private void hospitalField_focusLost(FocusEvent e) {
      hospitalName.setText(hospitalField.getName()) ;
   }
}
