/*
 * Form for one Test record that either inserts a new record (the default) or edits one passed to
 * setTest. It keeps two objects: savedItem, the caller's record and what getTest returns, and
 * editableItem, a clone that takes the form values and does the store insert or update. Save
 * copies the fields into editableItem and calls insert or update. On success it closes through the
 * quit path with the "SUCCESS" command. Any other quit discards the work: in insert mode getTest
 * then returns null, and in update mode the fields go back to savedItem's values. Closing disposes
 * a parent frame or only hides a parent dialog.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDecimalField;
import org.bratezo.util.labelledIntegerField;

public class TestCodeDataPanel extends JPanel
{
    /**
     * Starts as a fresh Test. It becomes the inserted record after a successful insert, and null
     * after an insert-mode quit without success.
     */
    private Test    savedItem    = new Test();
    private Test    editableItem = new Test();
    /**
     * setTest flips this pair together: both start in insert mode and setTest moves them to update
     * mode. No method switches back.
     */
    private boolean insertMode   = true;
    private boolean updateMode   = false;
    private JFrame  parentFrame  = null;
    private JDialog parentDialog = null;
    private JPanel buttonPanel = new JPanel();
    JButton saveButton = new JButton();
    JButton cancelButton = new JButton();
    JPanel dataPanel = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JLabel jLabel2 = new JLabel();
    private JButton quitButton = new JButton();
    private Component component1;
    private Component component3;
    private JPanel NumberPanel = new JPanel();
    private labelledDecimalField minNormalValueField = new labelledDecimalField();
    private labelledDecimalField maxNormalValueField = new labelledDecimalField();
    private JPanel headerPanel = new JPanel();
    private basicField descriptionField = new basicField();
    private basicField testCodeField = new basicField();
    private basicField subTypeField = new basicField();
    private FlowLayout flowLayout2 = new FlowLayout();
    private labelledDecimalField minRangeField = new labelledDecimalField();
    private labelledDecimalField maxRangeField = new labelledDecimalField();
    private BorderLayout borderLayout2 = new BorderLayout();
    private basicField referenceRangeField = new basicField();
    private labelledIntegerField resultFormatField = new labelledIntegerField();
    private basicField reportableTestField = new basicField();
    private TestGroupField testGroupField = new TestGroupField();

    public TestCodeDataPanel()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public TestCodeDataPanel(Test me)
    {
    }

    public void setParent(JFrame parent)
    {
        this.parentFrame = parent;
    }
    /**
     * Each call adds another window listener, so a dialog passed twice would run the quit logic
     * twice on close.
     */
    public void setParentDialog(JDialog parent)
    {
        this.parentDialog = parent;
        if (parent != null)
        {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The command is not "SUCCESS", so closing the window discards edits exactly
                    // as the Quit button does.
                    quitButton_actionPerformed(new ActionEvent(TestCodeDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

    public Test getTest()
    {
        return savedItem;
    }
//  Loads an existing test and switches the panel to update mode
    public void setTest(Test me)
    {
        this.savedItem = me;
        try
        {
            // Edits go into a copy so that the caller's object keeps its old values until an
            // update succeeds. If cloning fails, editableItem stays as it was and the fields are
            // loaded from it.
            editableItem = (Test)me.clone();
        }
        catch(CloneNotSupportedException cne)
        {
            System.out.println("TestCodeDataPanel: attempt to clone object failed.");
        }
        updateMode     = true;
        insertMode     = false;
        // Test code and sub type are locked in update mode, and save copies them only in insert
        // mode, so an update never changes them.
        this.testCodeField.setEditable(false);
        this.testCodeField.setText(editableItem.getTestCode());
        this.subTypeField.setEditable(false);
        this.subTypeField.setText(editableItem.getSubType());
        this.descriptionField.setText(editableItem.getDescription());
        this.minNormalValueField.setValue(editableItem.getMinNormalValue());
        this.maxNormalValueField.setValue(editableItem.getMaxNormalValue());
        this.minRangeField.setValue(editableItem.getMinReferenceValue());
        this.maxRangeField.setValue(editableItem.getMaxReferenceValue());
        this.referenceRangeField.setText(editableItem.getReferenceRange());
        this.reportableTestField.setText(editableItem.getReportableTest());
        this.resultFormatField.setValue(editableItem.getResultFormat());
        this.testGroupField.setText(editableItem.getTestGroupCode());
    }

    /**
     * Builds the layout: the buttons go along the bottom, and the data panel fills the centre. The
     * data panel has a header with code, sub type and description, and a number panel below it
     * with the value ranges and the remaining fields.
     */
    private void jbInit() throws Exception
    {
        component1 = Box.createVerticalStrut(8);
        component3 = Box.createVerticalStrut(8);
        this.setLayout(borderLayout1);
        this.setMaximumSize(new Dimension(550, 400));
        this.setMinimumSize(new Dimension(495, 200));
        this.setPreferredSize(new Dimension(500, 300));
        this.setSize(new Dimension(500, 300));
        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener()
                                         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveButton_actionPerformed(e);
            }
        });
        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
                                           {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        dataPanel.setLayout(borderLayout2);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setMaximumSize(new Dimension(600, 400));
        quitButton.setMnemonic('q');
        quitButton.setToolTipText("");
        quitButton.setText("Quit");
        quitButton.addActionListener(new ActionListener()
                                         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                quitButton_actionPerformed(e);
            }
        });
        jLabel2.setToolTipText("     ");
        jLabel2.setText("              ");
        referenceRangeField.setLabel("Range Description");
        referenceRangeField.setPreferredSize(new Dimension(350, 21));
        resultFormatField.setPreferredSize(new Dimension(150, 21));
        resultFormatField.setLabel("Result Format");
        resultFormatField.setText("");
        resultFormatField.setValue(0);
        resultFormatField.setBase(0);
        resultFormatField.setBound(4);
        reportableTestField.setLabel("Is Reportable");
        reportableTestField.setPreferredSize(new Dimension(120, 21));
        reportableTestField.setTextCase("UPPER");
        testGroupField.setLabel("Test Group");
        testGroupField.setTextCase("UPPER");
        // The test group code may be left empty, but when one is given it must exist.
        testGroupField.setCodeMustExist(true);
        testGroupField.setMandatoryDataEntry(false);
        testGroupField.setVerifier();
        minNormalValueField.setLabel("Min Normal Value");
        minNormalValueField.setText("");
        maxNormalValueField.setLabel("Max Normal Value");
        maxNormalValueField.setText("");
        descriptionField.setLabel("Description");
        descriptionField.setPreferredSize(new Dimension(400, 22));
        descriptionField.setMaximumSize(new Dimension(400, 22));
        testCodeField.setLabel(" Test Code");
        testCodeField.setPreferredSize(new Dimension(163, 22));
        testCodeField.setTextCase("UPPER");
        testCodeField.setMaximumSize(new Dimension(400, 22));
        subTypeField.setPreferredSize(new Dimension(100, 22));
        subTypeField.setLabel("Sub Type");
        subTypeField.setMaximumSize(new Dimension(400, 22));
        subTypeField.setToolTipText("");
        subTypeField.setTextCase("UPPER");
        headerPanel.setLayout(flowLayout2);
        minRangeField.setLabel("Min Legal Value");
        minRangeField.setText("");
        maxRangeField.setLabel("Max Legal Value");
        maxRangeField.setText("");
        headerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        headerPanel.setPreferredSize(new Dimension(500, 70));
        NumberPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel2, null);
        buttonPanel.add(quitButton, null);
        this.add(dataPanel, BorderLayout.CENTER);
        dataPanel.add(NumberPanel, BorderLayout.CENTER);
        NumberPanel.add(minNormalValueField, null);
        NumberPanel.add(maxNormalValueField, null);
        NumberPanel.add(minRangeField, null);
        NumberPanel.add(maxRangeField, null);
        dataPanel.add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(testCodeField, null);
        headerPanel.add(subTypeField, null);
        headerPanel.add(descriptionField, null);
        NumberPanel.add(referenceRangeField, null);
        NumberPanel.add(resultFormatField, null);
        NumberPanel.add(reportableTestField, null);
        NumberPanel.add(testGroupField, null);
    }

    /**
     * Also called with a null event from the quit path, so it must not read e. Update mode
     * restores savedItem's values, which have not changed yet. Insert mode blanks the text fields
     * and sets the numeric fields to null.
     */
    void cancelButton_actionPerformed(ActionEvent e)
    {
        if(updateMode)
        {
            testCodeField.setText(savedItem.getTestCode());
            subTypeField.setText(savedItem.getSubType());
            descriptionField.setText(savedItem.getDescription());
            minNormalValueField.setValue(savedItem.getMinNormalValue());
            maxNormalValueField.setValue(savedItem.getMaxNormalValue());
            minRangeField.setValue(savedItem.getMinReferenceValue());
            maxRangeField.setValue(savedItem.getMaxReferenceValue());
            referenceRangeField.setText(savedItem.getReferenceRange());
            reportableTestField.setText(savedItem.getReportableTest());
            resultFormatField.setValue(savedItem.getResultFormat());
            testGroupField.setText(savedItem.getTestGroupCode());
        }
        else
        {
            testCodeField.setText("");
            subTypeField.setText("");
            descriptionField.setText("");
            minNormalValueField.setValue(null);
            maxNormalValueField.setValue(null);
            minRangeField.setValue(null);
            maxRangeField.setValue(null);
            referenceRangeField.setText("");
            reportableTestField.setText("");
            resultFormatField.setValue(null);
            testGroupField.setText("");
        }
    }

    /**
     * Copies every field except code and sub type into editableItem; those two are copied only in
     * insert mode.
     */
    void saveButton_actionPerformed(ActionEvent e)
    {
        boolean OK = false;

        editableItem.setDescription(descriptionField.getText());
        editableItem.setMinNormalValue(minNormalValueField.getDoubleValue());
        editableItem.setMaxNormalValue(maxNormalValueField.getDoubleValue());
        editableItem.setMinReferenceValue(minRangeField.getDoubleValue());
        editableItem.setMaxReferenceValue(maxRangeField.getDoubleValue());
        editableItem.setReferenceRange(referenceRangeField.getText());
        editableItem.setReportableTest(reportableTestField.getText());
        editableItem.setResultFormat(resultFormatField.getIntegerValue());
        editableItem.setTestGroupCode(testGroupField.getText());

        if(insertMode)
        {
            editableItem.setTestCode(testCodeField.getText());
            editableItem.setSubType(subTypeField.getText());
            // On failure the panel stays open with the entered values so the user can correct them
            // and save again. The message falls back to a fixed text when the record reports no
            // error.
            OK = editableItem.insert();
            if(OK)
            {
                // From here on getTest returns the inserted record.
                savedItem = editableItem;
                this.quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
            else
            {
                String errorMessage = editableItem.getLastErrorMessage();
                if(errorMessage == null)
                {
                    errorMessage = "Insert failed, no further details available, check log file.";
                }
                Common.showMessage("Insert Failure",errorMessage);
            }
        }
        else if(updateMode)
        {
            // A failed update shows nothing and leaves the panel open, with editableItem holding
            // the new values.
            OK = editableItem.update();
            if(OK)
            {
                // Writes the same form values into the caller's object, so a table that holds it,
                // such as TestCodeCollection, shows the change after the modal dialog returns.
                savedItem.setDescription(descriptionField.getText());
                savedItem.setMinNormalValue(minNormalValueField.getDoubleValue());
                savedItem.setMaxNormalValue(maxNormalValueField.getDoubleValue());
                savedItem.setMinReferenceValue(minRangeField.getDoubleValue());
                savedItem.setMaxReferenceValue(maxRangeField.getDoubleValue());
                savedItem.setReferenceRange(referenceRangeField.getText());
                savedItem.setReportableTest(reportableTestField.getText());
                savedItem.setResultFormat(resultFormatField.getIntegerValue());
                savedItem.setTestGroupCode(testGroupField.getText());
                this.quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        }
    }

    /**
     * Only the command "SUCCESS", in any letter case, keeps the result; any other command goes
     * down the discard path first.
     */
    void quitButton_actionPerformed(ActionEvent e)
    {
        if(!e.getActionCommand().equalsIgnoreCase("SUCCESS"))
        {
            if(insertMode)
            {
                savedItem = null;
            }
            else if(updateMode)
            {
                this.cancelButton_actionPerformed(null);
            }
        }
        if(this.parentFrame != null)
        {
            // A parent frame is disposed, while a parent dialog is only hidden. Hiding lets the
            // owner of a modal dialog still call getTest after setVisible returns.
            this.parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.parentFrame.setVisible(false);
            this.parentFrame.dispose();
        }
        else if(this.parentDialog != null)
        {
            this.parentDialog.setVisible(false);
        }
    }
}
