/*
 * A labelled timestamp entry field for the date a sample was collected, built on TimeStampField
 * with the mask "dd MMM yyyy HH:mm". Pressing Home empties the text of x, and setVerifier installs
 * CollectionDateVerifier. That verifier accepts a blank entry unless entry is mandatory, rejects
 * text the base timestamp verifier refuses, and rejects any parsed time later than the current
 * moment. Each rejection hands a dialog title and message to the host field before returning
 * false.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.TimeStampVerifier;

public class SampleCollectedDateField extends TimeStampField
{
    private static Logger logger = Logger.getLogger(SampleCollectedDateField.class.getName());

    public SampleCollectedDateField()
    {
        super();
        setOrientation(1);
        setColumns(12);
        setText("");
        setToolTipText("Enter sample collection date");
        setLabel("Date Collected");
        setFormatMask("dd MMM yyyy HH:mm");

        // Disabled text is drawn in black, so the value stays readable when the field is disabled.
        x.setDisabledTextColor(Color.BLACK);

        // Every key press on x is routed to Collected_KeyPressed, which reacts only to Home.
        x.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                Collected_KeyPressed(e);
            }
        });
    }

    /**
     * Focus requests go to x rather than to the labelled wrapper.
     */
    public boolean requestFocusInWindow()
    {
        return x.requestFocusInWindow();
    }

    private void Collected_KeyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_HOME)
        {
            // Consuming the event stops Swing's own Home handling from also running, so the key
            // clears the field instead of just moving the caret.
            e.consume();
            x.setText("");
            x.setCaretPosition(0);
        }
    }

    /**
     * Gaining focus triggers no action in this field.
     */
    public void XFieldFocusGained(FocusEvent e)
    {
    }

    protected void XFieldFocusLost(FocusEvent e)
    {
        // Focus loss keeps the base timestamp handling unchanged.
        super.XFieldFocusLost(e);
    }

    public void setEditable(boolean editStatus)
    {
        x.setEditable(editStatus);
    }

    public void setEnabled(boolean isEnabled)
    {
        x.setEnabled(isEnabled);
    }

    /**
     * Overridden to add customised input verifier
     */
    public void setVerifier()
    {
        // The verifier takes effect when Swing asks x to yield focus.
        x.setInputVerifier(new CollectionDateVerifier());
    }

    /**
     * Overridden to add specialised behaviour after verification is performed
     */
    public boolean verifySelf()
    {
        // No extra work is added on top of the base verification.
        return super.verifySelf();
    }

    /**
     * The verifier to check for dates in the past only
     */
    class CollectionDateVerifier extends TimeStampVerifier
    {
        /**
         * Ensure collection date is in the past
         *
         * @param input The control to be verified
         * @return true if input is a valid date, false if not
         */
        public boolean verify(JComponent input)
        {
            // The verifier expects a JTextField; any other component would fail this cast.
            JTextField data = (JTextField) input;

            // Blank text is tested before parsing, so an optional empty field passes without a
            // format error.
            if (data.getText().trim().length() == 0)
            {
                if (SampleCollectedDateField.this.isMandatoryDataEntry())
                {
                    messageText = "Date of collection must be entered.";
                    dialogTitle = "Blank Collection Date Field";

                    SampleCollectedDateField.this.setDialogTitle(dialogTitle);
                    SampleCollectedDateField.this.setDialogMessage(messageText); // pass along to host control

                    return false;
                }
                else
                {
                    return true;
                }
            }

            // Only text the base verifier accepts reaches the comparison with the current time;
            // everything else gets the format error below.
            if (super.verify(input))
            {
                SampleCollectedDateField.logger.trace(": valid date, checking offset from today...");

                // cal holds the current moment with no offset added, and cal2 holds the field's
                // timestamp.
                Calendar cal = GregorianCalendar.getInstance();

                Calendar cal2 = GregorianCalendar.getInstance();
                cal2.setTime(SampleCollectedDateField.this.getTimestamp());

                SampleCollectedDateField.logger.trace(": offset from today is " + cal.getTime());

                // The comparison is to the minute, not by day: at 10:00, an entry of 10:05 the
                // same day is rejected, while 09:55 or exactly 10:00 is accepted.
                if (cal.before(cal2)) // day is after today
                {
                    messageText = "You cannot enter a collection date in the future.";
                    dialogTitle = "Collection Date Error";

                    SampleCollectedDateField.this.setDialogTitle(dialogTitle);
                    SampleCollectedDateField.this.setDialogMessage(messageText); // pass along to host control

                    return false;
                }
                else
                {
                    SampleCollectedDateField.logger.trace(": " + cal2.getTime() + " is earlier than " + cal.getTime() + " - OK. ");
                    return true;
                }
            }
            else
            {
                // The trimmed text is echoed in the message, so the user sees what failed to
                // parse.
                messageText = "Date " + data.getText().trim() + " is not a valid format - please re-enter.";
                dialogTitle = "Invalid Date Format";

                SampleCollectedDateField.this.setDialogTitle(dialogTitle);
                SampleCollectedDateField.this.setDialogMessage(messageText); // pass along to host control

                return false;
            }
        }
    }
}
