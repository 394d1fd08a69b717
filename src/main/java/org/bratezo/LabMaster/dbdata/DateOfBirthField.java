/*
 * Provides a date-of-birth entry field built on the timestamp field, using the "dd MMM yyyy HH:mm"
 * format, in which the Home key empties the text. The inner verifier, installed by setVerifier,
 * applies the mandatory-entry rule to blank input and hands parsing to the parent timestamp
 * verifier. It then refuses dates after today or more than 100 years before today. verifySelf asks
 * the installed verifier whether focus may leave, so setVerifier must be called first.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.TimeStampVerifier;

public class DateOfBirthField extends TimeStampField {
    private static Logger logger = Logger.getLogger(DateOfBirthField.class.getName());


    public DateOfBirthField() {
    	setOrientation(1);
   
    	setColumns(12);
		setText("");
		setToolTipText("Enter child's date of birth");
		setLabel("D.O.B.");
		setFormatMask("dd MMM yyyy HH:mm");

		x.setDisabledTextColor(Color.BLACK);
		x.setColumns(12);

		// Some listeners we listen for ...
		x.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent evt) {
				DOB_KeyTyped(evt);
			}

			public void keyPressed(KeyEvent evt) {
				DOB_KeyPressed(evt);
			}
		});

		setDataField(x);
    }
    
	public void setEditable(boolean isEditable) {
		x.setEditable(isEditable);
	}

	
	public void setVerifier() {
		x.setInputVerifier(new DOBVerifier());
	}

	
	public boolean verifySelf() {
	    // The verifier is used without a null check, so setVerifier must have been called before
	    // this.
	    return x.getInputVerifier().shouldYieldFocus(x);
	}

	
	public void addFocusListener(FocusAdapter fa) {
	    // Attaches the listener to x rather than to this component, so focus events come from the
	    // entry itself.
	    x.addFocusListener(fa);	    
	}

	/* ====================================================================== */
	/* Private methods below ... */

	private void DOB_KeyTyped(KeyEvent evt) {
		
	}

	private void DOB_KeyPressed(KeyEvent evt) {
		// Home clears the field
		if (evt.getKeyCode() == KeyEvent.VK_HOME) {
			// Consumed so Home only clears the text; the caret is then put back at the start.
			evt.consume();

			x.setText("");
			x.setCaretPosition(0);
		}
	}

	public void XFieldFocusGained(FocusEvent evt) {
	}

	class DOBVerifier extends TimeStampVerifier {

	    public boolean verify(JComponent input) {
		
	        JTextField 	data = (JTextField)input;
	        
	        // Blank text is judged only by the mandatory flag; no parsing is attempted.
	        if (data.getText().trim().length() == 0) {
	            // return boolean value if this is mandatory
	            if (isMandatoryDataEntry()) {
	    			messageText = "Date of Birth must be entered.";
	    			dialogTitle = "Blank Date of Birth Field";
	    			setDialogTitle(dialogTitle);
	    			setDialogMessage(messageText);
	                return false;
	            }
	            else 
	                return true;	// If it's been left blank, no reason to check content
	        }
	    
	        
			// getTimestamp is read only after this parse succeeds, and the range checks use the
			// value the parse produced.
			boolean isValid = super.verify(input);
			
			if (isValid) {
				// Cannot have date of birth in the future or more than 100 years ago.
				Timestamp		candidate = getTimestamp();
				// Any date after today is refused.
				if (candidate.after(Common.today())) {
	    			messageText = "You cannot have a date of birth in the future.";
	    			dialogTitle = "Invalid Date of Birth";
	    			setDialogTitle(dialogTitle);
	    			setDialogMessage(messageText);
					return false;
				}
				
				Date deepPast = null;
				// The cutoff is today with the year reduced by 100, keeping the day and month, so
				// year Y gives the same day in year Y - 100.
				GregorianCalendar c = (GregorianCalendar)Calendar.getInstance();
				c.setTime(Common.today());
				deepPast = c.getTime();
				int year = c.get(Calendar.YEAR);
				year = year - 100;
				c.set(Calendar.YEAR, year);
				deepPast = c.getTime();
				
				// The comparison is strict, so a date exactly on the cutoff is accepted.
				if (candidate.before(deepPast)) {
	    			messageText = "You cannot have a date of birth more than 100 years in the past.";
	    			dialogTitle = "Invalid Date of Birth";
	    			setDialogTitle(dialogTitle);
	    			setDialogMessage(messageText);
					return false;
				}
				
			}
			else {
    			// Any text the parent verifier cannot accept gets this single message, whatever
    			// the cause.
    			messageText = "The Date of Birth entered is invalid - please check and re-enter.";
    			dialogTitle = "Invalid Date of Birth";
    			setDialogTitle(dialogTitle);
    			setDialogMessage(messageText);
				return false;
			}
			
			return true;
	    }
	}

}
