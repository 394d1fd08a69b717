/*
 * A labelled text field for a sample ID that can look a sample up, check its format and check it
 * against stored samples. Right-clicking an enabled, editable field opens a SampleSearchForm. The
 * form's "SELECTED_SAMPLE" property change hands back a Sample, which becomes currentSample and
 * fills the text. sampleIDVerifier, installed by setVerifier(), applies mustEnterCode,
 * patternValidation and codeMustExist in turn, then queries Sample.selectBySampleID. It records an
 * accepted ID in savedCode so that a repeated check of the same text can return early. The lookup,
 * the verifier and getSample all share currentSample, so it reflects whichever of them ran last.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.forms.SampleSearchForm;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class SampleIDField extends basicField implements PropertyChangeListener
{
    private static Logger logger = Logger.getLogger(SampleIDField.class.getName());

    /**
     * When true, blank text fails verification.
     */
    private boolean  mustEnterCode = true;
    /**
     * When true the ID must already exist; when false an existing ID is rejected as a duplicate.
     */
    private boolean  codeMustExist = false;
    /**
     * True only while the right-click handler is inside lookup().
     */
    private boolean  runningQuery = false;
    private boolean  patternValidation = true;
    /**
     * The last ID accepted after a database check; it is compared with the trimmed text to skip
     * repeated queries.
     */
    private String   savedCode = "";
    private Sample   currentSample = null;
    /**
     * The open search form is kept so that propertyChange can call cleanup on it.
     */
    SampleSearchForm ssf = null;

    SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

    public SampleIDField()
    {
        super();

        setOrientation(1);
        setText("");
        setToolTipText("Enter sample ID if known");
        setLabel("Sample ID");

        x.setColumns(10);

        x.setDisabledTextColor(Color.BLACK);
        x.setForeground(Color.BLACK);
        x.setBackground(Color.CYAN);

        x.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                this_mouseClicked(e);
            }
        });

        setDataField(x);
    }

    public void addFocusListener(FocusAdapter fa)
    {
        x.addFocusListener(fa);
    }

    public void selectAll()
    {
        x.selectAll();
    }

    public void requestFocus()
    {
        x.requestFocusInWindow();
    }

    public void setVerifier(InputVerifier v)
    {
        x.setInputVerifier(v);
    }

    public void setVerifier()
    {
        x.setInputVerifier(new sampleIDVerifier());
    }

    /**
     * Runs whichever verifier is installed on x; with none installed, the field counts as valid.
     */
    public boolean verifySelf()
    {
        if (x.getInputVerifier() != null)
        {
            return x.getInputVerifier().verify(x);
        }
        else
        {
            return true;
        }
    }

    public void setMandatoryDataEntry(boolean isMandatory)
    {
        // Both names set the same flag, mustEnterCode.
        isMandatoryEntry(isMandatory);
    }

    public void isMandatoryEntry(boolean mustFill)
    {
        mustEnterCode = mustFill;
    }

    /**
     * Set a flag to indicate that sample ID should be checked but acceptable characters (as defined in Sample).
     *
     * @param mustValidate true or false
     */
    public void setPatternValidation(boolean mustValidate)
    {
        patternValidation = mustValidate;
    }

    /**
     * Passing true requires the ID to exist already; passing false requires it to be absent.
     */
    public void setCodeMustExist(boolean isNew)
    {
        codeMustExist = isNew;
    }

    public void setText(String t)
    {
        x.setText(t);
    }

    public void clearField()
    {
        clearField(false);
    }

    /**
     * With true, the next ID is computed from the current text before clearField() wipes it. For a
     * blank field, getText gives null to getNextSampleID.
     */
    public void clearField(boolean incrementSampleDisplay)
    {
        if (incrementSampleDisplay == false)
        {
            // Resetting savedCode as well as currentSample makes the next verification query
            // again.
            currentSample = null;
            savedCode = "";
            x.setText("");
        }
        else // if we are to increment the sample display
        {
            String nextID = Sample.getNextSampleID(getText());
            clearField();
            x.setText(nextID);
        }
    }

    /**
     * Null and blank text both give null; otherwise the text is trimmed, so "  AB12 " gives
     * "AB12".
     */
    public String getText()
    {
        String s = x.getText();

        if (s == null)
        {
            return null;
        }

        if (s.trim().isEmpty())
        {
            return null;
        }

        return s.trim();
    }

    public Sample getSample()
    {
        return currentSample;
    }

    /**
     * s must be non-null, because its ID is read at once. savedCode is not updated, so the next
     * verification still queries.
     */
    public void setSample(Sample s)
    {
        currentSample = s;
        x.setText(currentSample.getSampleID());
    }

    public void setEditable(boolean isEditable)
    {
        x.setEditable(isEditable);
        x.setEnabled(isEditable);
    }

    /*****************************************************************************
     MOUSE HANDLERS
     *****************************************************************************/
    void this_mouseClicked(MouseEvent e)
    {
        // Clicks are ignored when the field is disabled or read-only.
        if (x.isEnabled() == false || x.isEditable() == false)
        {
            return;
        }

        // A left double-click and a middle click take no action.
        if (SwingUtilities.isLeftMouseButton(e))
        {
            if (e.getClickCount() == 2)
            {
            }
        }

        if (SwingUtilities.isMiddleMouseButton(e))
        {
        }

        if (SwingUtilities.isRightMouseButton(e)) // new lookup for sample code
        {
            // The flag brackets the lookup call, so isRunningQuery reports true only during it.
            runningQuery = true;
            lookup();
            runningQuery = false;
        }
    }

    public boolean isRunningQuery()
    {
        return runningQuery;
    }

    private synchronized void lookup()
    {
        Frame parent = null;

        // parent is null when the field has no window ancestor.
        Object window = SwingUtilities.getWindowAncestor(this);

        parent = (Frame) window;

        ssf = new SampleSearchForm();
        // A new form is built for each lookup, and the listener is registered before the form is
        // shown, so a selection cannot be missed.
        ssf.addPropertyChangeListener("SELECTED_SAMPLE", this);

        ssf.setParentFrame(parent);
        ssf.setRunStatus(false);
        ssf.initialise();

        ssf.setVisible(true);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        String propertyName = e.getPropertyName();

        // Only SELECTED_SAMPLE with a non-null value is acted on; a null value leaves the field
        // unchanged.
        if (propertyName.equals("SELECTED_SAMPLE")) // the other form has a selected the record and passed it back
        {
            Sample sam = (Sample) e.getNewValue();
            if (sam != null)
            {
                currentSample = sam;
                // savedCode is left alone here, so the verifier queries this ID again on its next
                // run.
                setText(currentSample.getSampleID());

                if (ssf != null)
                {
                    ssf.cleanup();
                }
            }
        }
    }

    /************************************************************************************************
     *  Custom verifier for SampleID
     ************************************************************************************************/
    class sampleIDVerifier extends PatchedInputVerifier
    {
        public boolean verify(JComponent input)
        {
            JTextField data = (JTextField) input;

            // A blank entry always clears currentSample, whether it passes or fails.
            if (data.getText().trim().length() == 0)
            {
                if (mustEnterCode)
                {
                    messageText = "You must enter a Sample ID.";
                    dialogTitle = "No Sample ID Entered";

                    SampleIDField.this.setDialogTitle(dialogTitle);
                    SampleIDField.this.setDialogMessage(messageText);  // pass along to host control

                    currentSample = null;
                    return false;
                }
                else
                {
                    currentSample = null;
                    return true;
                }
            }

            // The query is skipped when the text equals savedCode and holding a sample matches
            // codeMustExist. For example, with codeMustExist true, savedCode "AB12", currentSample
            // set and text "AB12", the check returns true at once. Blank text never reaches here,
            // so the initial empty savedCode cannot match.
            if (data.getText().trim().equals(savedCode.trim()) && (currentSample != null) == codeMustExist) // we seem to be checking same sample code repeatedly
            {
                return true;
            }

            // flag to permit not checking pattern of sampleID entered

            boolean acceptableSampleCode = true;

            // The character check runs only when patternValidation is true; otherwise any
            // non-blank text goes straight to the query.
            if (patternValidation)
            {
                acceptableSampleCode = Sample.isSampleCodeAcceptable(data.getText().trim());
            }

            if (acceptableSampleCode == false)
            {
                messageText = "The sample ID contains unacceptable characters - please retry.";
                dialogTitle = "Invalid Sample ID Format";

                SampleIDField.this.setDialogTitle(dialogTitle);
                SampleIDField.this.setDialogMessage(messageText);  // pass along to host control

                currentSample = null;

                return false;
            }

            // The query result is stored before the decision, so currentSample holds the found
            // sample in both branches below.
            currentSample = Sample.selectBySampleID(data.getText().trim());

            if (currentSample == null) // no result - doesn't exist
            {
                // An absent ID fails only when the ID must exist.
                if (codeMustExist)
                {
                    messageText = "Non-existent sample ID entered - please retry.";
                    dialogTitle = "Invalid Sample ID";

                    SampleIDField.this.setDialogTitle(dialogTitle);
                    SampleIDField.this.setDialogMessage(messageText);  // pass along to host control

                    currentSample = null;
                    return false;
                }
                else
                {
                    // we have to return OK then store the code so that way this isn't done
                    // repeatedly on the same code

                    savedCode = data.getText().trim();

                    currentSample = null;

                    return true;
                }
            }
            else // does exist, is that OK?
            {
                // An existing ID fails when a new one is required. currentSample still holds the
                // found sample and savedCode is unchanged.
                if (codeMustExist == false)
                {
                    messageText = "Sample ID code entered already exists - please retry.";
                    dialogTitle = "Existing Sample ID";

                    SampleIDField.this.setDialogTitle(dialogTitle);
                    SampleIDField.this.setDialogMessage(messageText);  // pass along to host control

                    return false;
                }
                else
                {
                    // Saving the code lets the early-return check at the top accept this ID again
                    // without a query.
                    savedCode = data.getText().trim();
                    return true;
                }
            }
        }
    }
}
