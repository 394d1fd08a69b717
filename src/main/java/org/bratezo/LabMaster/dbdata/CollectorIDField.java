/*
 * Provides a doctor-code entry field that validates the typed code and shows the matching doctor's
 * contact name in an optional linked display field. The inner verifier looks up a code first in a
 * per-field cache of Doctor objects and then in the database. It then applies the mandatory,
 * must-exist, inactive and hospital-link rules set through the public setters. A right-click or
 * Alt+F opens a lookup table, and the chosen row replaces the current doctor and the displayed
 * name. The verifier and the lookup share currentDoctor and lastEntry, so verifying an unchanged
 * code again reuses the doctor already found; setVerifier must be called before verifySelf or
 * checkSelf can apply any rule.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Doctor;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.DoctorLookupCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class CollectorIDField extends basicField {
    private static Logger logger = Logger.getLogger(CollectorIDField.class.getName());

	/**
	 * When true a blank entry fails verification; when false a blank entry is rewritten to UNKNOWN
	 * and accepted.
	 */
	private boolean 				mustEnterCode = true;
	/**
	 * When true an unmatched code is refused; when false the code is treated as new, so a code
	 * that matches a doctor is refused instead.
	 */
	private boolean 				codeMustExist = false;
	/**
	 * Mirrors the last setEditable value and gates the lookup opened by right-click and Alt+F.
	 */
	private boolean					allowEdits	= true;
	private basicField 			nameDisplayField	= null;
	/**
	 * Entry component constructed with the "UPPER" setting; every read and write of the code goes
	 * through it.
	 */
	private SettableCaseJTextField	x = new SettableCaseJTextField("UPPER");
	/**
	 * Contact name of the last doctor found, or the fixed "details not known" text for UNKNOWN;
	 * returned by getName.
	 */
	private String					collectorName = "";
	/**
	 * Doctor last found by the verifier or chosen in the lookup; null after clearField or a lookup
	 * closed without a choice.
	 */
	private Doctor 					currentDoctor = null;
	/**
	 * Doctors fetched from the database by the verifier are appended here so later lookups of the
	 * same code skip the database; nothing in this class removes entries.
	 */
	private ArrayList 				cachedDoctors = new ArrayList();
	/**
	 * Trimmed code from the last fresh verification; reset to empty on each rule refusal, in
	 * clearField and after a lookup, so the next verify runs every check again.
	 */
	private String					lastEntry = "";
	private boolean					inactiveDoctorCodeCheck = false;
	private boolean					doctorToHospitalLinkEnforced = false;
	private Hospital				externalSelectedHospital = null;


	public CollectorIDField() {
		setOrientation(1);
		
		setText("");
		setToolTipText("Enter doctor ID if known");
		setLabel("Doctor ID");
		x.setColumns(8);
		x.setDisabledTextColor(Color.BLACK);
		x.setForeground(Color.BLACK);
		x.setBackground(Color.cyan);
		// Clicks are routed to this_mouseClicked, where a right-click opens the lookup.
		x.addMouseListener(new MouseAdapter()
						   {
							   public void mouseClicked(MouseEvent e) {
								   this_mouseClicked(e);
							   }
						   }

			);

		// Some listeners we listen for ...
		x.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent evt) {
			collectorKeyTyped(evt);
		}
		public void keyPressed(KeyEvent evt) {
			collectorKeyPressed(evt);
		}
	    });

		setDataField(x);

	}

	private void collectorKeyTyped(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_F5) {
		}
		if (evt.getKeyCode() == KeyEvent.VK_F10) {
		}
	}
	
	private void collectorKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_F5) {
		}
		if (evt.getKeyCode() == KeyEvent.VK_F10) {
		}
		
		// Alt+F opens the doctor lookup
		if (evt.getKeyCode() == KeyEvent.VK_F && evt.isAltDown()) {
			// Consumed so no other listener acts on Alt+F; the lookup itself only runs while edits
			// are allowed.
			evt.consume();
			if (allowEdits) {
				newLookup();
			}
		}
	}
		
	/**
	 * Resets the text, lastEntry and currentDoctor together so the next verify does a full lookup,
	 * and empties the linked display field if one is set.
	 */
	public void clearField() {
		x.setText("");
		lastEntry = "";
		currentDoctor = null;
		
		if (nameDisplayField != null) {
			nameDisplayField.clearField();
		}
	}

	/**
	 * Until this or the overload is called, verifySelf accepts any text and only logs a warning.
	 */
	public void setVerifier() {
		x.setInputVerifier(new collectorVerifier());
	}

	public void setVerifier(InputVerifier v) {
		x.setInputVerifier(v);
	}

	/**
	 * Runs the verifier directly; on success it restores the cyan and black colours that checkSelf
	 * sets on failure.
	 */
	public boolean verifySelf() {
		if (x.getInputVerifier() != null) {
			boolean OK = x.getInputVerifier().verify(x);
			if (OK) {
				x.setBackground(Color.cyan);
				x.setForeground(Color.black);
			}
			return OK;
		} else {
			logger.warn("Call to verifySelf but no verifier has been set.");
			return true;
		}
	}

	/**
	 * Same check as verifySelf, but a failure also shows the code in red on white.
	 */
	public boolean checkSelf() {
		boolean OK = verifySelf();
		if (OK == false) {
			x.setBackground(Color.white);
			x.setForeground(Color.red);
		}
		return (OK);
	}

	public void setText(String t) {
		x.setText(t);
	}
	
	public void setInformationField(basicField name) {
		nameDisplayField = name;
	}

	public void setDisplayField(basicField name) {
		nameDisplayField = name;
	}

	/**
	 * Instructs the verifier that a non-blank doctor entry is required.
	 */
	public void isMandatoryEntry(boolean mustFill) {
		mustEnterCode = mustFill;
	}	

	/**
	 * Instructs the verifier that a doctor code must already exist.
	 */
	public void setCodeMustExist(boolean isNew) {
		codeMustExist = isNew;
	}	

	
	/**
	 * Turn on and off the ability to edit the doctor code
	 * 
	 * @param   isEditable indicates whether the code can be edited
	 */		
	public void setEditable(boolean isEditable) {
		// Also updates allowEdits, so a read-only field cannot open the lookup either.
		x.setEditable(isEditable);
		allowEdits = isEditable;
        logger.trace("CollectorIDField:setEditable: set to " + allowEdits);
	}

	/**
	 * Returns collectorName, which is empty after a lookup closed without a choice.
	 */
	public String getName() {
		return collectorName;
	}
	
	/**
	 * Checks the code in order: blank, UNKNOWN, unchanged since the last success, then a fresh
	 * lookup with the rule checks. Each refusal stores a dialog title and message through the
	 * inherited setters before returning false.
	 */
	class collectorVerifier extends PatchedInputVerifier {
		
		public boolean verify(JComponent input) {
			JTextField data = (JTextField)input;
			
			if (data.getText().trim().isEmpty()) {
				
				if (mustEnterCode) {
					messageText = "You must enter a Doctor Code.";
					dialogTitle = "No Doctor Code Entered";
					setDialogTitle(dialogTitle);
					setDialogMessage(messageText);
					return false;
				}
				else {
					// A blank optional entry is replaced with UNKNOWN so the field shows an
					// explicit placeholder rather than staying empty.
					data.setText("UNKNOWN");
					collectorName = "Doctor details not known";
					if (nameDisplayField != null) {
						nameDisplayField.setText(collectorName);
					}
					
					return true;
				}
			}	
				
			// UNKNOWN is accepted in any letter case without a lookup, and currentDoctor is left
			// as it was.
			if (data.getText().trim().equalsIgnoreCase("UNKNOWN")) {
				collectorName = "Doctor details not known";
				if (nameDisplayField != null) {
					nameDisplayField.setText(collectorName);
				}

				return true;
			}	
				
				
			// Remember our last lookup and hang on to it ...
			if (currentDoctor != null && data.getText().trim().equalsIgnoreCase(lastEntry.trim())) {
				if (currentDoctor == null) {
					Doctor 	existing = searchList(data.getText().trim());
					if (existing != null) {
						currentDoctor = existing;	
					} else {
						// Get the data ...
						currentDoctor = Doctor.selectByID(data.getText().trim());
						if (currentDoctor != null) {
							cachedDoctors.add(currentDoctor);
						}
					}
				}
				
				// currentDoctor is never null here, as this branch is only taken while a doctor is held.
				collectorName = currentDoctor.getContactName();
				if (nameDisplayField != null) {
					if (collectorName != null) {
						nameDisplayField.setText(collectorName);
					} else {
						nameDisplayField.setText("No contact details entered.");
					}
				}
				
				return true;
			} else {	
				
				// lastEntry is stored before the lookup and cleared again when this check rejects a doctor.
				lastEntry = data.getText().trim();
				
				// Look in our list of doctors first.
				Doctor 	existing = searchList(data.getText().trim());
				// A cache hit avoids a database query; searchList matches IDs ignoring case.
				if (existing != null) {
					currentDoctor = existing;	
				} else {
					// Get the data ...
					currentDoctor = Doctor.selectByID(data.getText().trim());
					// Only doctors that were found are cached, so an unmatched code queries the
					// database again on each fresh verify.
					if (currentDoctor != null) {
						cachedDoctors.add(currentDoctor);
					}
				}

				if (currentDoctor != null) {
					collectorName = currentDoctor.getContactName();
					if (nameDisplayField != null) {
						if (collectorName != null) {
							nameDisplayField.setText(collectorName);
						} else {
							nameDisplayField.setText("No contact details entered.");
						}
					}

					// With codeMustExist false (the default), typing the code of an existing
					// doctor is refused; clearing lastEntry stops the next verify from reusing
					// this doctor.
					if (codeMustExist == false) {
						messageText = "Doctor ID code entered already exists - please retry.";
						dialogTitle = "Existing Doctor ID";
						setDialogTitle(dialogTitle);
						setDialogMessage(messageText);
						lastEntry = "";
						return false;
					}	
					// Only the exact upper-case value "N" marks a doctor inactive here; the check
					// is skipped unless enabled.
					if (inactiveDoctorCodeCheck && currentDoctor.getDisplayCode().equals("N")) {
						messageText = "Doctor " + currentDoctor.getDoctorID().trim() + " is no longer active - please retry.";
						dialogTitle = "Inactive Doctor ID";
						setDialogTitle(dialogTitle);
						setDialogMessage(messageText);
						lastEntry = "";
						return false;
					}
					// Skipped when no hospital has been set. Both IDs are trimmed and compared
					// ignoring case, so " H01 " matches "h01"; String.valueOf turns a null
					// associated hospital into "null", which does not match a real ID.
					if (doctorToHospitalLinkEnforced && externalSelectedHospital != null
							&& !externalSelectedHospital.getHospitalID().trim().equalsIgnoreCase(String.valueOf(currentDoctor.getAssociatedHospital()).trim())) {
						messageText = "Doctor " + currentDoctor.getDoctorID().trim() + " is not linked to hospital " + externalSelectedHospital.getHospitalID().trim() + " - please retry.";
						dialogTitle = "Doctor Not At Hospital";
						setDialogTitle(dialogTitle);
						setDialogMessage(messageText);
						lastEntry = "";
						return false;
					}
			
					// Every rule passed, and lastEntry stays set so the next verify of the same
					// code takes the reuse branch.
					return true;
				} else {
					// currentDoctor is null on this path, so the next verify takes the fresh path
					// again even though lastEntry is set.
					if (codeMustExist) {
						messageText = "Invalid Doctor ID code entered - please retry.";
						dialogTitle = "Invalid Doctor ID";
						setDialogTitle(dialogTitle);
						setDialogMessage(messageText);
						return false;
					}	
					return true;
				}
			}	
		}
	}

	/** Search through our array of Doctor objects and return the object that matches the ID string.
	 */
	private Doctor searchList(String ID) {
		Iterator i = cachedDoctors.iterator();
		while (i.hasNext() == true) {
			Doctor d = (Doctor)i.next();
			if (d.getDoctorID() != null) {
				if (d.getDoctorID().equalsIgnoreCase(ID)) {
					return d;
				}
			}
		}

		return null;
	}


	void this_mouseClicked(MouseEvent e) {
		// Clicks only act while the field is both editable and enabled.
		if ((x.isEditable() == true) && (x.isEnabled() == true)) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (e.getClickCount() == 2) {
				}
			}

			if (SwingUtilities.isMiddleMouseButton(e)) {
			}

			if (SwingUtilities.isRightMouseButton(e)) {
				// Launch our lookup table and repopulate data display
				// with user selection
				if (allowEdits) {
					newLookup();
				}
			}
		}
	}
	
	private void newLookup() {
		String 				headerText = "";
		// An empty field loads all active codes; otherwise the typed text filters the list.
		String 				searchFilter = x.getText().trim();

		headerText = "List of Doctors";
		
		try {
			Frame 	parent 			= null;
			DoctorLookupCollection		data		= new DoctorLookupCollection();
			data.setEditable(false);

			if (searchFilter.isEmpty()) {
				data.loadActiveCodes();
			} else {
				data.selectDataForFilter(searchFilter);
			}
			
			// A parent is used only when the window ancestor is a Frame; with no parent the table
			// is not positioned.
			Object 					window 			= SwingUtilities.getWindowAncestor(this);
			if (window instanceof Frame) {
				parent = (Frame)window;
			}
	
			
			DBMSLookupTable 		table = new DBMSLookupTable(parent, headerText, true);
			table.setData(data);
			if (parent != null) {
				// Offsets the table 50 pixels right and down from the parent's corner.
				table.setLocation(parent.getX() + 50, parent.getY() + 50);
			}
			table.setVisible(true);
			// The selection is read straight after setVisible, so this relies on setVisible
			// returning only once the user has closed the table.
			Object o = table.getSelectedRow();
			table.dispose();
			// Cleared so the next verify runs all rule checks on the chosen doctor instead of
			// reusing it unchecked.
			lastEntry = "";

			
			if (o != null) {
				currentDoctor = (Doctor)o;
				collectorName = currentDoctor.getContactName();
				super.setText(currentDoctor.getDoctorID());
				if (nameDisplayField != null) {
					nameDisplayField.setText(currentDoctor.getContactName());
		        }				
			} else {
				// With no row chosen, the doctor, name, code text and display field are all
				// emptied.
				currentDoctor = null;
				collectorName = "";
				super.setText("");
				if (nameDisplayField != null) {
					nameDisplayField.setText("");
		        }				
			}


		} catch (Exception exe) {
            logger.warn(": Exception running LookupTable code.", exe);
		}

	}


	
	/** When set, a doctor whose display code is N (inactive) is refused. */
	public void setInactiveDoctorCodeCheck(boolean check) {
		inactiveDoctorCodeCheck = check;
	}

	/** When set, a doctor must belong to the hospital given by setExternalSelectedHospital. */
	public void setDoctorToHospitalLinkEnforced(boolean enforced) {
		doctorToHospitalLinkEnforced = enforced;
	}

	/**
	 * A null hospital turns off the link check even while it is enforced.
	 */
	public void setExternalSelectedHospital(Hospital hospital) {
		externalSelectedHospital = hospital;
	}

	public boolean isMustEnterCode() {
		return mustEnterCode;
	}

	/**
	 * Sets the same flag as isMandatoryEntry.
	 */
	public void setMandatoryDataEntry(boolean mustEnterCode) {
		this.mustEnterCode = mustEnterCode;
	}

	/**
	 * Reads the entry component's own state, not allowEdits.
	 */
	public boolean isEditable() {
		return x.isEditable();
	}

	public basicField getNameDisplayField() {
		return nameDisplayField;
	}

	public void setNameDisplayField(basicField nameDisplayField) {
		this.nameDisplayField = nameDisplayField;
	}
	
}
