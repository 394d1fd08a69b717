/*
 * A Swing window for entering twelve numeric standard values and two upper-case QC codes for one
 * test, stored through a single QualityValues record. The constructor builds every component and
 * lays it out through jbInit; the owner then calls initialise to size and show the window, and
 * setTest to load the existing record for that test's code into the fields. The OK handler copies
 * the fields back into the record and either updates or inserts it, closing the window only on
 * success. Cancel, a successful save and the title-bar close all end in the same routine, which
 * saves the window location first.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDecimalField;

/**
 * JFrame for entry of microtitre plate standards data.
 **/
public class ElizaQualityDataFrame extends MemoryWindow
  {
    private static Logger logger = Logger.getLogger(ElizaQualityDataFrame.class.getName());

    /**
     * Null until setTest runs. The insert path of the OK handler reads its test code, so setTest
     * must be called before OK can save a new record.
     */
    private Test currentTest;
    /**
     * A single record per window. Whatever select did to it in setTest is what
     * wasDatabaseSelection reports later, and that choice sends OK down the update path or the
     * insert path.
     */
    private QualityValues qualVals;

    private JPanel buttonPanel, dataPanel;

    private JButton cancelButton;
    private JButton OKButton;

    /**
     * The standard fields are declared in no numeric order. The on-screen order comes only from
     * the add calls at the end of jbInit.
     */
    private labelledDecimalField STD_3;
    private labelledDecimalField STD_4;
    private labelledDecimalField STD_5;
    private labelledDecimalField STD_6;
    private labelledDecimalField STD_7;
    private labelledDecimalField STD_2;
    private labelledDecimalField STD_1;
    private labelledDecimalField STD_8;
    private labelledDecimalField STD_11;
    private labelledDecimalField STD_12;
    private labelledDecimalField STD_10;
    private labelledDecimalField STD_9;
    /**
     * Plain text fields, three columns wide and forced to upper case, unlike the decimal standard
     * fields.
     */
    private basicField QC_B;
    private basicField QC_A;

    /**
     * Every component is created here before jbInit runs, because jbInit only configures and
     * places existing objects. If jbInit throws, the trace is printed and the window is left only
     * partly built.
     */
    public ElizaQualityDataFrame()
      {
        currentTest = null;
        qualVals = new QualityValues();
        buttonPanel = new JPanel();
        dataPanel = new JPanel();
        cancelButton = new JButton();
        OKButton = new JButton();
        STD_3 = new labelledDecimalField();
        STD_4 = new labelledDecimalField();
        STD_5 = new labelledDecimalField();
        STD_6 = new labelledDecimalField();
        STD_7 = new labelledDecimalField();
        STD_2 = new labelledDecimalField();
        STD_1 = new labelledDecimalField();
        STD_8 = new labelledDecimalField();
        STD_11 = new labelledDecimalField();
        STD_12 = new labelledDecimalField();
        STD_10 = new labelledDecimalField();
        STD_9 = new labelledDecimalField();
        QC_B = new basicField();
        QC_A = new basicField();
        try
          {
            jbInit();
          } catch (Exception e)
          {e.printStackTrace();}
      }

    /**
     * Only constructs the frame. It calls neither initialise nor setTest.
     */
    public static void main(String[] args)
      {
        new ElizaQualityDataFrame();
      }

    @Override
    public void initialise()
      {
        super.initialise();
        // The 940 by 120 default applies only when loadedFrameSizeFromStore is false, so a size
        // remembered by MemoryWindow takes precedence.
        if (!loadedFrameSizeFromStore)
          {setSize(940, 120);}
        setVisible(true);
      }

    /**
     * Sets the title from the test code, then asks qualVals to select the record for that code.
     * When select returns false the fields keep the empty text set in jbInit. A first-time test
     * therefore shows blank fields, and OK will take the insert branch.
     */
    public void setTest(Test test)
      {
        currentTest = test;
        String title =
            "Microtitre Standards Data Entry Screen for Test " + currentTest.getTestCode();
        setTitle(title);

        boolean OK;

        OK = qualVals.select(currentTest.getTestCode());
        if (OK)
          {
            STD_1.setValue(qualVals.getStd_1());
            STD_2.setValue(qualVals.getStd_2());
            STD_3.setValue(qualVals.getStd_3());
            STD_4.setValue(qualVals.getStd_4());
            STD_5.setValue(qualVals.getStd_5());
            STD_6.setValue(qualVals.getStd_6());
            STD_7.setValue(qualVals.getStd_7());
            STD_8.setValue(qualVals.getStd_8());
            STD_9.setValue(qualVals.getStd_9());
            STD_10.setValue(qualVals.getStd_10());
            STD_11.setValue(qualVals.getStd_11());
            STD_12.setValue(qualVals.getStd_12());
            QC_A.setText(qualVals.getControl_A());
            QC_B.setText(qualVals.getControl_B());
          }
      }


    /**
     * Configures all the components made in the constructor, wires the handlers, then adds the
     * panels and fields to the content pane.
     */
    private void jbInit() throws Exception
      {
        setLayout(new BorderLayout());

        // Closing from the title bar calls the cancel handler with a null event. This behaves
        // exactly like pressing Cancel, including saving the location and possibly exiting the
        // program.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
              {cancelButton_actionPerformed(null);}
        }
        );
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setText("Cancel");
        cancelButton.setMnemonic('c');
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
              {cancelButton_actionPerformed(e);}
        }
        );
        OKButton.setText("OK");
        OKButton.setMnemonic('o');
        OKButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
              {OKButton_actionPerformed(e);}
        }
        );
        STD_3.setOrientation(SwingConstants.VERTICAL);
        STD_3.setLabel("Std 3");
        STD_3.setText("");
        STD_3.setColumns(5);
        STD_4.setOrientation(SwingConstants.VERTICAL);
        STD_4.setLabel("Std 4");
        STD_4.setText("");
        STD_4.setColumns(5);
        STD_5.setOrientation(SwingConstants.VERTICAL);
        STD_5.setLabel("Std 5");
        STD_5.setText("");
        STD_5.setColumns(5);
        STD_6.setOrientation(SwingConstants.VERTICAL);
        STD_6.setLabel("Std 6");
        STD_6.setText("");
        STD_6.setColumns(5);
        STD_7.setOrientation(SwingConstants.VERTICAL);
        STD_7.setLabel("Std 7");
        STD_7.setText("");
        STD_7.setColumns(5);
        STD_2.setOrientation(SwingConstants.VERTICAL);
        STD_2.setLabel("Std 2");
        STD_2.setText("");
        STD_2.setColumns(5);
        STD_1.setOrientation(SwingConstants.VERTICAL);
        STD_1.setLabel("Std 1");
        STD_1.setText("");
        STD_1.setColumns(5);
        STD_8.setOrientation(SwingConstants.VERTICAL);
        STD_8.setLabel("Std 8");
        STD_8.setText("");
        STD_8.setColumns(5);
        // STD_11 is the only field given an explicit 10-point Dialog font; the other fields keep
        // their default font.
        STD_11.setFont(new Font("Dialog", Font.PLAIN, 10));
        STD_11.setOrientation(SwingConstants.VERTICAL);
        STD_11.setLabel("Std 11");
        STD_11.setText("");
        STD_11.setColumns(5);
        STD_12.setOrientation(SwingConstants.VERTICAL);
        STD_12.setLabel("Std 12");
        STD_12.setText("");
        STD_12.setColumns(5);
        STD_10.setOrientation(SwingConstants.VERTICAL);
        STD_10.setLabel("Std 10");
        STD_10.setText("");
        STD_10.setColumns(5);
        STD_9.setOrientation(SwingConstants.VERTICAL);
        STD_9.setLabel("Std 9");
        STD_9.setText("");
        STD_9.setColumns(5);
        // All twelve standard fields share one decimal place and the limits
        // QualityValues.baseValue and QualityValues.boundValue. A change to those constants
        // therefore affects every field at once. setVerifier is called on each field only after
        // its decimals, base and bound have been set.
        STD_1.setDecimals(1);
        STD_2.setDecimals(1);
        STD_3.setDecimals(1);
        STD_4.setDecimals(1);
        STD_5.setDecimals(1);
        STD_6.setDecimals(1);
        STD_7.setDecimals(1);
        STD_8.setDecimals(1);
        STD_9.setDecimals(1);
        STD_10.setDecimals(1);
        STD_11.setDecimals(1);
        STD_12.setDecimals(1);
        STD_1.setBase(QualityValues.baseValue);
        STD_2.setBase(QualityValues.baseValue);
        STD_3.setBase(QualityValues.baseValue);
        STD_4.setBase(QualityValues.baseValue);
        STD_5.setBase(QualityValues.baseValue);
        STD_6.setBase(QualityValues.baseValue);
        STD_7.setBase(QualityValues.baseValue);
        STD_8.setBase(QualityValues.baseValue);
        STD_9.setBase(QualityValues.baseValue);
        STD_10.setBase(QualityValues.baseValue);
        STD_11.setBase(QualityValues.baseValue);
        STD_12.setBase(QualityValues.baseValue);
        STD_1.setBound(QualityValues.boundValue);
        STD_2.setBound(QualityValues.boundValue);
        STD_3.setBound(QualityValues.boundValue);
        STD_4.setBound(QualityValues.boundValue);
        STD_5.setBound(QualityValues.boundValue);
        STD_6.setBound(QualityValues.boundValue);
        STD_7.setBound(QualityValues.boundValue);
        STD_8.setBound(QualityValues.boundValue);
        STD_9.setBound(QualityValues.boundValue);
        STD_10.setBound(QualityValues.boundValue);
        STD_11.setBound(QualityValues.boundValue);
        STD_12.setBound(QualityValues.boundValue);
        STD_1.setVerifier();
        STD_2.setVerifier();
        STD_3.setVerifier();
        STD_4.setVerifier();
        STD_5.setVerifier();
        STD_6.setVerifier();
        STD_7.setVerifier();
        STD_8.setVerifier();
        STD_9.setVerifier();
        STD_10.setVerifier();
        STD_11.setVerifier();
        STD_12.setVerifier();
        QC_A.setOrientation(SwingConstants.VERTICAL);
        QC_A.setLabel("QC A");
        QC_A.setColumns(3);
        QC_A.setTextCase("UPPER");
        QC_B.setOrientation(SwingConstants.VERTICAL);
        QC_B.setLabel("QC B");
        QC_B.setColumns(3);
        QC_B.setTextCase("UPPER");
        // A generic title that setTest later replaces with one naming the test code.
        setTitle("Microtitre Standards Data Entry Screen");
        // Buttons go in the south region and the data fields fill the centre. The fields are added
        // in the order Std 1 to Std 12, QC A, QC B, which fixes their left-to-right order in the
        // panel.
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(dataPanel, BorderLayout.CENTER);
        buttonPanel.add(OKButton, null);
        buttonPanel.add(cancelButton, null);
        dataPanel.add(STD_1, null);
        dataPanel.add(STD_2, null);
        dataPanel.add(STD_3, null);
        dataPanel.add(STD_4, null);
        dataPanel.add(STD_5, null);
        dataPanel.add(STD_6, null);
        dataPanel.add(STD_7, null);
        dataPanel.add(STD_8, null);
        dataPanel.add(STD_9, null);
        dataPanel.add(STD_10, null);
        dataPanel.add(STD_11, null);
        dataPanel.add(STD_12, null);
        dataPanel.add(QC_A, null);
        dataPanel.add(QC_B, null);
      }

    /**
     * OnClick event for cancel button. Hides without saving any data.
     * @param e ActionEvent
     */
    void cancelButton_actionPerformed(ActionEvent e)
      {
        // The window location is saved before either branch, so it is remembered even when the
        // whole program exits.
        super.saveFormLocation();
        // In stand-alone use, closing this window ends the JVM. Otherwise only this window is
        // hidden and disposed.
        if (isStandAlone)
          {
            System.exit(0);
          }
        else
          {
            setVisible(false);
            dispose();
          }
      }

    /**
     * OnClick event for OK button - Saves data.
     * @param e ActionEvent
     */
    void OKButton_actionPerformed(ActionEvent e)
      {
        // Every field is copied into qualVals on each OK, whether or not it was edited. The record
        // sent to the database therefore always mirrors the whole screen.
        qualVals.setStd_1(STD_1.getDoubleValue());
        qualVals.setStd_2(STD_2.getDoubleValue());
        qualVals.setStd_3(STD_3.getDoubleValue());
        qualVals.setStd_4(STD_4.getDoubleValue());
        qualVals.setStd_5(STD_5.getDoubleValue());
        qualVals.setStd_6(STD_6.getDoubleValue());
        qualVals.setStd_7(STD_7.getDoubleValue());
        qualVals.setStd_8(STD_8.getDoubleValue());
        qualVals.setStd_9(STD_9.getDoubleValue());
        qualVals.setStd_10(STD_10.getDoubleValue());
        qualVals.setStd_11(STD_11.getDoubleValue());
        qualVals.setStd_12(STD_12.getDoubleValue());
        qualVals.setControl_A(QC_A.getText());
        qualVals.setControl_B(QC_B.getText());

        // The save becomes an update or an insert according to how qualVals was filled in setTest.
        // For example, a test code with an existing row loads its values and then updates. An
        // unknown code leaves the fields blank and then inserts.
        if (qualVals.wasDatabaseSelection())
          {
            boolean OK = qualVals.update();
            if (OK)
              {
                // On success the window closes through the cancel handler, so location saving and
                // the stand-alone exit also apply after a save.
                cancelButton_actionPerformed(null);
              }
            else
              {
                String errorMessage = qualVals.getLastErrorMessage();
                // A blank message from qualVals is replaced with generic text, so the user never
                // sees an empty dialog. The window stays open after the dialog so the values can
                // be corrected and saved again.
                if (errorMessage.trim().isEmpty())
                  {
                    errorMessage = "Update failed, no further details available. Check command window for possible further data";
                  }
                Common.showMessage(ElizaQualityDataFrame.this, "Update Failure", errorMessage);
              }
          }
        else
          {
            // The test code is set only on the insert path. The update path does not set it before
            // calling update.
            qualVals.setTestCode(currentTest.getTestCode());
            boolean OK = qualVals.insert();
            if (OK)
              {
                cancelButton_actionPerformed(null);
              }
            else
              {
                String errorMessage = qualVals.getLastErrorMessage();
                if (errorMessage.trim().isEmpty())
                  {
                    errorMessage = "Insert failed, no further details available. Check command window for possible further data";
                  }
                // Same failure handling as the update branch, with insert-specific wording; the
                // window again stays open for another attempt.
                Common.showMessage(ElizaQualityDataFrame.this, "Insert Failure", errorMessage);
              }
          }
      }
  }
