/*
 * Provides a logon ID text field that looks the ID up in the staff table and shows the staff
 * member's name in an optional display field. A double left click or a right click opens a staff
 * lookup table. The inner verifier, installed by setVerifier, checks entries when focus leaves or
 * when verifySelf is called. isMandatoryEntry and isExistingCode decide whether a blank entry, an
 * unknown code or an existing code is accepted.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.LookupTable;
import org.bratezo.util.basicField;

public class LogonIDField extends basicField {
	
	private boolean mustEnterCode     = true;
	/**
	 * When false the field expects a new logon ID and refuses one found in staff; isExistingCode
	 * sets it.
	 */
	private boolean codeMustExist     = false;
	private basicField displayField  = null;
	private JTextField x          = new JTextField("UPPER");
	/**
	 * Name of the staff member last looked up or chosen, returned by getName; the lookup table
	 * sets it to the given name only, while the verifier joins the given and family names.
	 */
	private String name             = "";
	// Constructor
	public LogonIDField() {
		super();
		setOrientation(1);
		setText("");
		setToolTipText("Enter Logon ID if known");
		setLabel("Logon ID");
		x.setColumns(8);
		x.setBackground(Color.cyan);
		x.setDisabledTextColor(Color.BLACK);
		x.addMouseListener(new MouseAdapter() { 
			public void mouseClicked(MouseEvent e) {
				this_mouseClicked(e);
			}});
		
		setDataField(x);		
	}

	public void setVerifier() {
		if (DEBUG) System.out.println("LogonIDField: installing verifier.");
		x.setInputVerifier(new staffVerifier());		
	}	
	
	public void setDisplayField(basicField field) {
		displayField = field;
	}

	/**
	 * setVerifier must have been called first, because this calls the installed verifier directly.
	 */
	public boolean verifySelf() {
		return x.getInputVerifier().shouldYieldFocus(x);
	}
	
	public void setText(String t) {
		x.setText(t);
	}
	
	public void setEditable(boolean isEditable) {
		x.setEditable(isEditable);
	}
		
	public String getName() {
		return name;
	}
	
	public void isMandatoryEntry (boolean mustFill) {
		this.mustEnterCode = mustFill;
	}
	
	public void isExistingCode (boolean isNew) {
		this.codeMustExist = isNew;
	}
	
	void this_mouseClicked(MouseEvent e) {
		if (!x.isEditable() || !x.isEnabled()) return;
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (e.getClickCount() == 2) {
				System.out.println("Mouse double click");
				lookup();
			} 
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			System.out.println("Mouse right click");
		    lookup();	
		}
		
	}
	
	private void lookup() {
		String headerText = "";
		String sql = "";
		String[] labels = {""};
		// The shared connection is checked before the table is built; a missing or closed
		// connection, or an error while checking it, abandons the lookup with a console message.
		Connection conn = Common.getConnection();
		
		try {
			if (conn == null || conn.isClosed()) {
				System.out.println("LogonIDField: Can't pass valid SQL Connection!!");
				return;
			}
		} catch (SQLException sqle) {
			System.out.println("LogonIDField: SQL Exception");
			sqle.printStackTrace();
			return;
		}
		
		headerText = "List of Staff";
		sql = "select logon_id,pers_name,fam_name from staff  order by staff_id";
		labels = new String[] {"Logon ID","Given Name","Family Name"};
		
		try {
			LookupTable staffList = new LookupTable(null,headerText,true,conn,sql,labels);
			staffList.setVisible(true);
			// The row's first column is the logon ID and its second the given name, matching the
			// order of the select list.
			Vector v = staffList.getSelectedRow();
			staffList.dispose();
			if (v != null) {
				x.setText((String)v.elementAt(0));
				name = (String)v.elementAt(1);				
			}
		
		} catch (Exception exe) {
			System.out.println("LogonIDField: Exception running LookupTable code.");
			exe.printStackTrace();
		}
		
		
		
	}
	
	class staffVerifier extends InputVerifier {

		private String dialogTitle = "";
		private String dialogText = "";
		
		/**
		 * On failure the verifier is removed while the warning dialog is shown and put back
		 * afterwards, so focus moving to the dialog does not run verification again.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			if (verify(input) )	
				return true;
			
			input.setInputVerifier((InputVerifier)null);
			JOptionPane.showMessageDialog (null, dialogText, dialogTitle, JOptionPane.WARNING_MESSAGE);		
			input.setInputVerifier(this);	
			return false;
		}
		public boolean verify(JComponent input) {
			
			JTextField data = (JTextField) input;
			// Blank input is refused when an entry is mandatory; otherwise it is turned into
			// UNKNOWN, which later checks accept without a query.
			if (data.getText().trim().length() == 0) {
				if (mustEnterCode) {
					dialogText = "You must enter a Logon ID.";
					dialogTitle = "No Logon ID Entered";
		 			return false;
				} else {
					data.setText("UNKNOWN");
					name = "Logon details not known";
					if (displayField != null) {
						displayField.setText("Logon details not known");
					}
					return true;
				}
			}
			if (data.getText().trim().equalsIgnoreCase("UNKNOWN")) {
				if (displayField != null) {
					displayField.setText("Logon details not known");
				}
				return true;
			}
		
			int recordCount = 0;
		
			// Each matching staff row is counted and overwrites name, so the last row's names win;
			// a database error is printed and leaves the count at zero, which is then treated as
			// not found.
			try (PreparedStatement s = Common.getConnection().prepareStatement("select pers_name, fam_name from staff where logon_id = ?")) {
				s.setString(1, data.getText().trim());
				ResultSet rs = s.executeQuery();
		
				while (rs.next()) {
					String givName = rs.getString(1);
					String famName = rs.getString(2);
					if (givName != null ) {
						name = givName.trim();
					}
					if (famName != null ) {
						name = name + " "+ famName.trim();
					}				
					recordCount++;
				}
			} catch (SQLException sex) {
				sex.printStackTrace();
			}
			
			// Not found is refused only when the code must exist, and found is refused only when a
			// new code is expected; for example, after isExistingCode(true) a known ID is accepted
			// and its name shown.
			if (recordCount == 0) {
				if (codeMustExist == true) {
					dialogText = "Invalid Logon ID entered - please retry.";
					dialogTitle = "Invalid Logon ID";
					return false;
				}  else {
					if (displayField != null) {
						displayField.setText("");
					}
					name = "";
					return true;
				}
			}  else {
				if (codeMustExist == false) {
					dialogText = "Logon ID code entered already exists - please retry.";
					dialogTitle = "Existing Logon ID";
					return false;
					}  else {
						if (displayField != null) {
							displayField.setText(name);
						}						
						return true;
					}
			}
		}
	}	
}
