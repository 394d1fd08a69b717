package org.bratezo.util;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 
 * Implement workaround to known bug in Swing where default InputVerifier class prevents the user from escaping text fields.
 * Kind of a "duct tape" fix-we're just filling a hole in the tires here, not doing a permanent fix.
 * 
 * Your subclass should override the {@link javax.swing.InputVerifier#verify(javax.swing.JComponent) verify} method to provide the 
 * validation code. You can pass a status message that should be displayed into {@link #messageText} by the standard message dialog.
 * 
 * This code works around the existing bug by popping up a status message if a field fails verification, ensuring that
 * the focus will not change as the user tabs around the component. The methods here do not prevent the
 * user from manually using the mouse to select something else <em>before</em> the value is corrected.
 * 
 * @see java.lang.Object
 * @see javax.swing.InputVerifier
 *
 */
public class PatchedInputVerifier extends InputVerifier
{
    /**
     * A brief message explaining why the value could not be validated. This might be something like "Invalid phone number" if you
	 * were trying to validate a Phone Number field, for example.
     */
	 protected String messageText = "";
    /**
     * The dialog title for the status message box. This could be something like "Phone Number Validation Failure".
     */
	 protected String dialogTitle = "Verify Failure";
	 
	/**
	 * This <em>must</em> be overridden in your subclass.
	 * The method you override must return a boolean value, where true means that the value in the input 
	 * component successfully passed field validation and false means that the value entered in the field did not pass.
	 * This default implementation accepts every value.
	 * 
	 * @param	comp An instance of {@link javax.swing.JComponent JComponent} or one of its subclasses.
	 * @return	true if the contents of the field are valid, false if not.
	 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent) verify
	 */
	public boolean verify(JComponent comp)
	{ return true; }
	 
	/** 
	 * Returns true if verification succeeded and false if verification failed, optionally showing a warning
	 * message when it failed.
	 * 
	 * @param	input An instance of {@link javax.swing.JComponent JComponent} or one of its subclasses.
	 * @param	showMessageDialog Show a warning dialog if the field contents are not valid 
	 * @return	true if the field passes the <code>verify</code> method, false if not
	 */
	public boolean shouldYieldFocus(JComponent input, boolean showMessageDialog)
	{
		// Yields focus only when verify passes; on failure it warns, parented to the enclosing
		// Frame or Dialog.
		Frame parentFrame = null;
		Dialog parentDialog = null;
		
		// If the contents pass, just return IMMEDIATELY
		if (verify(input)) return true;
		
		Object ancestor = SwingUtilities.getWindowAncestor(input);
		if (ancestor instanceof Frame) parentFrame = (Frame) ancestor;
		else if (ancestor instanceof Dialog) parentDialog = (Dialog) ancestor;
		// else parentFrame is still null
		
		if (showMessageDialog) {
		    // The verifier is removed while the warning dialog is shown, so moving focus to the
		    // dialog does not run verification again.
		    input.setInputVerifier(null);
		    if (parentFrame != null) { showMessage(parentFrame); }
		    else if (parentDialog != null) { showMessage(parentDialog); }
		    else { showMessage(); }
		    // Restored afterwards so the field stays guarded once the dialog closes.
		    input.setInputVerifier(this);
		}
		
		return false;
	}
	
	/**
	 * Overload form of shouldYieldFocus that always shows the warning message on failure.
     *
     * @param	input An instance of {@link javax.swing.JComponent JComponent} or one of its subclasses.
	 * @return	true if the field passes the subclassed <code>verify</code> method, false if not
	 * @see		org.bratezo.util.PatchedInputVerifier#shouldYieldFocus(javax.swing.JComponent, boolean) shouldYieldFocus
	 */
	public boolean shouldYieldFocus(JComponent input)
	{
		return shouldYieldFocus(input, true);
	}
	
	
	/** 
     * Show a simple message popup with no parent frame. Calls {@link #showMessage(Frame f) showMessage(Frame f)}
	 * passing null as the parent frame.
     */
	protected void showMessage() { showMessage((Frame) null); }
	
	/** 
     * Show a simple message popup within the parent frame with the value of {@link #dialogTitle dialogTitle} as the message title.
	 * If the value of {@link #messageText messageText} is an empty string, no message is shown.
	 * 
	 * @param 	f Either a {@link java.awt.Frame Frame} object, or is at least a descendent of one. 
	 * @see		javax.swing.JOptionPane JOptionPane
	 * @see		java.awt.Frame Frame
	 */
	protected void showMessage(Frame f)
	{
		// With a blank messageText, failing verification still holds focus but shows no message.
		if (!messageText.trim().equalsIgnoreCase("")) {
		    JOptionPane.showMessageDialog(f, messageText, dialogTitle, JOptionPane.WARNING_MESSAGE);
        }
	}

	/** 
     * Show a simple message popup within the parent dialog with the value of {@link #dialogTitle dialogTitle} as the message title.
	 * If the value of {@link #messageText messageText} is an empty string, no message is shown.
	 * 
	 * @param 	d Either a {@link java.awt.Dialog Dialog} object, or is at least a descendent of one. 
	 * @see		javax.swing.JOptionPane JOptionPane
	 * @see		java.awt.Dialog Dialog
	 */
	protected void showMessage(Dialog d)
	{
		if (!messageText.trim().equalsIgnoreCase("")) {
		    JOptionPane.showMessageDialog(d, messageText, dialogTitle, JOptionPane.WARNING_MESSAGE);
        }
	}
	
}
