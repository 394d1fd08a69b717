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
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/** Edit class for Staff ID - checks the entered ID against the staff table
 * and offers a lookup list of the available staff IDs.
 */
public class StaffIDField extends basicField {
	  /**
	   * Blank input is rejected by default; when set false, blank input is replaced with "UNKNOWN"
	   * during verification.
	   */
	  private boolean mustEnterCode = true;
	  /**
	   * When true the ID must already be in the staff table; when false it must not be, so the
	   * field then accepts only new IDs.
	   */
	  private boolean codeMustExist = false;
	private basicField displayField = null;
	  private SettableCaseJTextField x;
	  private String name = "";
	  
	/**
	 * The data field is created in upper-case mode, so typed IDs are entered in upper case.
	 */
	public StaffIDField() {
	  x = new SettableCaseJTextField("UPPER");
	    this.setOrientation(1);
	    this.setText("");
	    this.setToolTipText("Enter Staff ID if known");
	    this.setLabel("Staff ID");
	    x.setColumns(8);
	    x.setBackground(Color.cyan);
	    // mouse events for lookup table
		 x.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		      this_mouseClicked(e);
		    }
		  });
	    // end mouse events
	    this.setDataField(x);
	}
	
	/**
	 * Until this is called x has no verifier, so verifySelf would fail with a
	 * NullPointerException.
	 */
	public void setVerifier() {
	  if (DEBUG) {
	    System.out.println("StaffIDField: installing verifier.");
	  }
		x.setInputVerifier(new staffVerifier());
	}
	
	public void setDisplayField(basicField field) {
		this.displayField = field;
	}
	
	/**
	 * Runs the full check, including the warning dialog on failure, and gives the same answer as
	 * when focus leaves the field.
	 */
	public boolean verifySelf() {
		return(x.getInputVerifier().shouldYieldFocus(x));
	}
	
	public void setText(String t) {
		x.setText(t);
	}
	
	public void setEditable(boolean isEditable) {
	  x.setEditable(isEditable);
	}
	
	/**
	 * Holds the staff name found by the last successful lookup or verification; it is empty for a
	 * new ID.
	 */
	public String getName() {
	  return(this.name);
	}
	
	public void isMandatoryEntry(boolean mustFill) {
	  this.mustEnterCode = mustFill;
	}
	
	/**
	 * Despite the parameter name, passing true means the ID must already exist.
	 */
	public void isExistingCode(boolean isNew) {
	  this.codeMustExist = isNew;
	}
	
  /** Double left click or right click opens the staff lookup list.
   */
  void this_mouseClicked(MouseEvent e) {
    // Clicks do nothing while the field is read-only or disabled.
    if (!x.isEditable() || !x.isEnabled()) return;
    // A double left click and a right click both open the same list; a middle click does nothing.
    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
      System.out.println("Mouse double click");
      lookup();
    }
    if (SwingUtilities.isMiddleMouseButton(e)) {
    }
    if (SwingUtilities.isRightMouseButton(e)) {
      System.out.println("Mouse right click");
      lookup();
    }
  }
  
	/**
	 * Helper code to call a picklist of the available staff IDs
	 */
  private void lookup() {
    String headerText = "";
    String sql = "";
    String[] labels = { "" };
    
    // With no open connection the list is never shown and the field is left unchanged.
    Connection conn = Common.getConnection();
    try {
      if (conn == null || conn.isClosed()) {
        System.out.println("StaffIDField: Can't pass valid SQL Connection!!");
        return;
      }
    } catch (SQLException sqle) {
      System.out.println("StaffIDField: SQL Exception");
      sqle.printStackTrace();
      return;
    }

    headerText = "List of Staff";
    sql = "select staff_id,pers_name,fam_name from staff  order by staff_id";
    labels = new String[] { "Staff ID", "Given Name", "Family Name" };
    
    try {
      LookupTable staffList = new LookupTable(null, headerText, true, conn, sql, labels);
      staffList.setVisible(true);
      // The result is null when the dialog closes without a choice; otherwise columns 0 and 1 of
      // the query give the ID and the given name.
      Vector v = staffList.getSelectedRow();
      staffList.dispose();
      if (v != null) {
         x.setText((String)(v.elementAt(0)));
         // Only the given name is kept here; verify later rebuilds the full name when the staff
         // table has a matching row.
         name = (String)(v.elementAt(1));
      }
    }
    catch (Exception exe) {
      System.out.println("StaffIDField: Exception running LookupTable code.");
      exe.printStackTrace();
    }
  }
	
  /** Input verifier for Staff ID fields.
	 */
	class staffVerifier extends InputVerifier {
	  private String dialogTitle = "";
	  private String dialogText = "";
	  
		/** Method to determine if this field has passed the Verify() checks.
		 * If it does, return true;
		 * if not, return false and display a dialog to alert the user that there
		 * is a problem.
		 * 
		 * @param input JComponent Field to be checked.
		 * @return boolean True if checks pass, otherwise false.
		 */
	  public boolean shouldYieldFocus(JComponent input)  {
    	// The verifier is taken off while the dialog is open; otherwise the dialog's focus change
    	// would run verify again and could show the warning repeatedly.
    	if (verify(input))
    		return(true);
    	else {
    		// Ensure verifier out of the way so can use dialog.
    		input.setInputVerifier(null);
    		JOptionPane.showMessageDialog(null,dialogText,dialogTitle,JOptionPane.WARNING_MESSAGE);
    		input.setInputVerifier(this);
    		return(false);
    	}
    }
	  
	  /** Method to determine if the current contents of this field pass the
	   * field specific validity tests.
	   * If it does, return true;
	   * if not, return false and set the dialog text describing the problem.
	   * 
	   * @param input JComponent Field to be checked.
	   * @return boolean True if checks pass, otherwise false.
	   */
	  public boolean verify(JComponent input) {
			JTextField data = (JTextField)input;
  		// First, check data valid.
  		if (data.getText().trim().length() == 0) {
  		  if (mustEnterCode) {
  		    dialogText = "You must enter a Staff ID.";
  				dialogTitle = "No Staff ID Entered";
  				return(false);
  			} else {
  			  // An optional blank entry becomes the literal "UNKNOWN", and the next check accepts
  			  // that value without a database query.
  			  data.setText("UNKNOWN");
  			  name = "Staff details not known";
  			  if (displayField != null) {
  				  displayField.setText("Staff details not known");
  			  }
  				return(true);
  			}
  		}
  		// "UNKNOWN" in any case passes even when codeMustExist is true, because it is not looked
  		// up in the staff table.
  		if (data.getText().trim().equalsIgnoreCase("UNKNOWN")) {
  		  if (displayField != null) {
  			  displayField.setText("Staff details not known");
  		  }
  			return(true);
  		}
  		// check if matching staff ID has been entered
  		String givName = null;
  		String famName = null;
  		int recordCount = 0;
        // A SQLException here is only printed, leaving recordCount at 0, so a database failure is
        // handled the same as an ID that was not found.
		  try (PreparedStatement s = Common.getConnection().prepareStatement("select pers_name, fam_name from staff where staff_id = ?")) {
        s.setString(1, data.getText().trim());
        ResultSet rs = s.executeQuery();
		  	while(rs.next()) {
		  	  givName = rs.getString(1);
		  	  famName = rs.getString(2);
		  		// With more than one matching row, name ends up with the last row; a null given
		  		// name leaves the previous name as the prefix.
		  		if (givName != null) name = givName.trim();
		  		if (famName != null) name = name + ' ' + famName.trim();
		  		recordCount++;
		  	}
		  } catch (SQLException sex) {
	      sex.printStackTrace();
	    }
  		if (recordCount == 0) {
	  		if (codeMustExist) { // Did not find previously entered record
	  		  dialogText = "Invalid Staff ID entered - please retry.";
	  			dialogTitle = "Invalid Staff ID";
	  			return(false);
	  		} else { // New record - update display field
	  			if (displayField != null) {
	  				displayField.setText("");
	  			}
	  			name = "";
	  			return(true);
	  		}
  		} else { // RecordCount >0, record found
	  		// Finding the ID is an error when a new ID is required.
	  		if (!codeMustExist) { // Did find previously entered record
	  		  dialogText = "Staff ID code entered already exists - please retry.";
            dialogTitle = "Existing Staff ID";
            return(false);
	  		} else { // Existing record - update display field
	  			if (displayField != null) {
	  				displayField.setText(name);
	  			}
	  			return(true);
	  		}
  		}
    }
	}
	
}
