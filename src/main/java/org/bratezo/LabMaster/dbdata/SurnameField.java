package org.bratezo.LabMaster.dbdata;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/** Edit class for surnames */
public class SurnameField extends basicField {
	/**
	 * Stores entries in upper case; for example "smith" is kept as "SMITH".
	 */
	SettableCaseJTextField x;
	private basicField motherFamilyName = null;
	
	public SurnameField() {
		x = new SettableCaseJTextField("UPPER");
		this.setOrientation(1);
		this.setText("");
		this.setToolTipText("Enter patient family name if known");
		this.setLabel("Family Name");
		x.setDisabledTextColor(Color.BLACK);
		x.setForeground(Color.BLACK);
    x.setBackground(Color.WHITE);
		x.setColumns(15);
		this.setDataField(x);
	}
	
	public void setEditable(boolean isEditable) {
	  x.setEditable(isEditable);
	}
	
	public void setMotherSurnameField(basicField field) {
		this.motherFamilyName = field;
	}

	public void setVerifier() {
	  // iv is the inherited verifier reference, so basicField sees the same verifier that is
	  // installed on x.
	  iv = new SurnameVerifier();
	  x.setInputVerifier(iv);
	}
	
	/** Forward on method call.
	 * @param text String Text to put into the field.
	 */
	public void setText(String text) {
	  x.setText(text);
	}
  
  public boolean requestFocusInWindow() {
    return(x.requestFocusInWindow());
  }
	
	/** Input verifier for Name fields.
	 */
	class SurnameVerifier extends PatchedInputVerifier {
		/** Method to determine if the current contents of this field pass the
		 * field specific validity tests.
		 * If it does, return true (copying the name into an empty mother's
		 * family name field);
		 * if not, return false and set the dialog title and message describing
		 * the problem.
		 * 
		 * @param input the JComponent to check.
		 * @return boolean True if checks pass, otherwise false.
		 */
		public boolean verify(JComponent input) {
			JTextField data = (JTextField)input;
  		// First, check data valid.
  		if (data.getText().trim().length() == 0) {
	      messageText = "Family name must be entered.";
	      dialogTitle = "Blank Family Name Field";
	      // The message is copied to the outer field as well, so whatever the outer field displays
	      // uses this text.
	      SurnameField.this.setDialogTitle(dialogTitle);
	      SurnameField.this.setDialogMessage(messageText);
				return(false);
  		}
  		// The mother's family name is filled only when it is blank, so a value the user has
  		// already entered is never overwritten.
  		if (motherFamilyName != null) {
  			String motherSurname = motherFamilyName.getText();
  			if (motherSurname == null || motherSurname.trim().isEmpty()) {
  				motherFamilyName.setText(data.getText().trim());
  			}
  		}
  		return(true);
    }
	}
}
