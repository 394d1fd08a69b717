/*
 * A Swing form that writes one result value, range code and clinical comment code to a test across
 * a span of sample IDs, or writes only the clinical comment code. The user enters a test, sub type
 * and date, then from and to samples and the result fields, and presses Run.
 * saveButton_actionPerformed calls checkFields, which validates the fields, asks for confirmation
 * on blank inputs and sets two flags. updateDatabase then uses those flags and the checkbox to
 * choose one of three Result update calls. isSameSample and updateAllSampleResults are shared
 * state that only checkFields sets, so it must run before the update and the resample step.
 */
package org.bratezo.LabMaster.results;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinCodeField;
import org.bratezo.LabMaster.dbdata.QBETestIDField;
import org.bratezo.LabMaster.dbdata.QBETestSubTypeField;
import org.bratezo.LabMaster.dbdata.ResultField;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileLogger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

/**
 * Keeps every input widget as a field so that the validation and update methods can read them
 * directly once jbInit has placed them.
 */
public class ResultsForSampleRange extends MemoryWindow 
   {
   private static Logger logger = Logger.getLogger(ResultsForSampleRange.class.getName());
   JPanel headerPanel = new JPanel();
   JPanel subPanel1 = new JPanel();
   JPanel subPanel2 = new JPanel();                  
   JPanel mainPanel = new JPanel();
   JPanel buttonPanel = new JPanel();
   JPanel samplePanel = new JPanel();
   JPanel resultPanel = new JPanel();
   JPanel resultSubPanel1 = new JPanel();
   JPanel resultSubPanel3 = new JPanel();
   BorderLayout borderLayout1 = new BorderLayout();
   BorderLayout borderLayout2 = new BorderLayout();
   BorderLayout borderLayout3 = new BorderLayout();
   FlowLayout flowLayout1 = new FlowLayout();
   TitledBorder titledBorder1;
   TitledBorder titledBorder2;
   TitledBorder titledBorder3;
   QBETestIDField testID = new QBETestIDField();
   QBETestSubTypeField subType = new QBETestSubTypeField();
   labelledDateField testDateField = new labelledDateField();
   basicField testDescription = new basicField();
   basicField rangeField = new basicField();
   ResultField resultField = new ResultField();
   ClinCodeField clinCodeField = new ClinCodeField();
   basicField clinCodeDescription = new basicField();
   SampleIDField fromSampleID = new SampleIDField();
   SampleIDField toSampleID = new SampleIDField();
   /**
    * True when the from and to sample IDs match, ignoring case. It is reset on every checkFields
    * call, so its value reflects only the latest Run press.
    */
   private boolean isSameSample  = false;
   /**
    * Set only after the user confirms applying the clinical code to every result of one sample
    * with no test entered. It selects the single-sample branch in updateDatabase.
    */
   private boolean updateAllSampleResults = false;
   JButton quitButton = new JButton();
   JButton saveButton = new JButton();
   JCheckBox clinCodeUpdateOnly = new JCheckBox();
   private FileLogger sql_log = new FileLogger("result3","sql",0,86400L);

   /**
    * Builds the layout but does not size or show the window; callers must follow with initialise,
    * as main does. An exception in jbInit is printed and leaves a partly built form.
    */
   public ResultsForSampleRange() 
      {
      try 
         {
         jbInit();
         } 
      catch (Exception e) {e.printStackTrace();}

      }
   
   /**
    * With no arguments, loads the log4j settings and the database configuration from files in the
    * user's home directory. Passing any argument skips both.
    */
   public static void main(String[] args) 
   	  {
	  if (args.length == 0){
		 String $HOME = System.getProperty("user.home");
		 PropertyConfigurator.configure($HOME + "/log4j.properties");
		 Common.build($HOME + "/testdbms.conf");
	  }
	  ResultsForSampleRange rfs = new ResultsForSampleRange();
	  
	  rfs.initialise();

   	  }
    
	public void initialise()
	  {
	  super.initialise();    
	  testID.setWildCardSelectionAllowed(true);
	  setSize(500,320);
	  setVisible(true);
	  // Entry starts at the test ID, the first field checkFields verifies.
	  testID.requestFocus();
	  }


   private void clearFields() 
      {
      testID.setText("");
      subType.setText("");
      testDescription.setText("");
      fromSampleID.setText("");
      toSampleID.setText("");
      rangeField.setText("");
      resultField.setText("");
      clinCodeField.setText("");
      clinCodeDescription.setText("");
      }

   private void jbInit() throws Exception 
      {
        // Links the test ID field to its sub type field, and both write into the read-only
        // description. The clinical code field writes into its own disabled description.
        setLayout(new BorderLayout());
        titledBorder1 = new TitledBorder("Test Details");
        titledBorder2 = new TitledBorder("Sample/Result Details");
        titledBorder3 = new TitledBorder("");
        headerPanel.setLayout(borderLayout1);
        testDescription.setLabel("Test Desc.");
        testDescription.setPreferredSize(new Dimension(380, 21));
        testDescription.setRequestFocusEnabled(false);
        testDescription.setEditable(false);
        subPanel2.setLayout(flowLayout1);
        subPanel2.setPreferredSize(new Dimension(200, 31));
        headerPanel.setBorder(titledBorder1);
        rangeField.setColumns(2);
        testID.setSubTypeField(subType);
        testID.setDisplayField(testDescription);
        testID.setVerifier();
        testID.addFocusListener(new FocusAdapter() 
           {
           public void focusLost(FocusEvent e) 
              {
              testID_focusLost(e);
              }
           });
        // The sub type shares the test description display and starts at its default value.
        subType.setDisplayField(testDescription);
        subType.setDefaultValue();
        subType.setVerifier();
        subType.addFocusListener(new FocusAdapter() 
           {
           public void focusLost(FocusEvent e) 
              {
              subType_focusLost(e);
              }
           public void focusGained(FocusEvent e) 
              {
              subType_focusGained(e);
              }
           });
        testDateField.setLabel("Test Date");
        // Defaults the test date to the current moment as a java.sql.Date, the value later passed
        // to the range update calls.
        testDateField.setDate(new Date(System.currentTimeMillis()));
        testDateField.selectAll();
        testDateField.addFocusListener(new FocusAdapter() 
           {
           public void focusLost(FocusEvent e) 
              {
              testDateField_focusLost(e);
              }
           public void focusGained(FocusEvent e) 
              {
              testDateField_focusGained(e);
              }
           });
        clinCodeField.setLabel("Result Comments");
        clinCodeField.setColumns(4);
        // The clinical code is optional at the field level. A blank value is instead handled in
        // checkFields with a confirmation prompt.
        clinCodeField.setMandatoryDataEntry(false);
        clinCodeField.setDisplayField(clinCodeDescription);
        clinCodeField.setVerifier();
        clinCodeDescription.setEnabled(false);
        clinCodeDescription.setLabel("");
        clinCodeDescription.setColumns(25);
        clinCodeUpdateOnly.setText("Update Clin Code Only");
        clinCodeUpdateOnly.setToolTipText("Only update the clinical comment code for the test and samples specified on this form.");
        mainPanel.setLayout(borderLayout2);
        mainPanel.setBorder(titledBorder2);
        resultPanel.setLayout(borderLayout3);
        quitButton.setText("Quit");
        quitButton.setMnemonic('q');
        quitButton.addActionListener(new ActionListener() 
           {
           public void actionPerformed(ActionEvent e) 
              {
              quitButton_actionPerformed(e);
              }
           });
        // Labelled Run although its handler is named for saving; one press both validates and
        // writes to the database.
        saveButton.setText("Run");
        saveButton.setMnemonic('r');
        saveButton.addActionListener(new ActionListener() 
           {
           public void actionPerformed(ActionEvent e) 
              {
              saveButton_actionPerformed(e);
              }
           });
        // The close box and the Quit button both end in cleanup; the listener below handles the
        // close box path.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sample Results Entry For Sample Range");
        addWindowListener(new WindowAdapter() 
           {
           public void windowClosing(WindowEvent e) 
              {
              this_windowClosing(e);
              }
           });
        resultPanel.add(resultSubPanel3, BorderLayout.SOUTH);
        resultSubPanel1.add(rangeField);
        resultSubPanel1.add(resultField);
        resultSubPanel1.add(clinCodeUpdateOnly);
        resultSubPanel3.add(clinCodeField);
        resultSubPanel3.add(clinCodeDescription);
        resultPanel.add(resultSubPanel1, BorderLayout.NORTH);
        subPanel1.add(testID);
        subPanel1.add(subType);
        subPanel1.add(testDateField);
        subPanel2.add(testDescription, null);
        headerPanel.add(subPanel1, BorderLayout.NORTH);
        headerPanel.add(subPanel2, BorderLayout.SOUTH);
        getContentPane().add(headerPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        fromSampleID.setOrientation(0);
        fromSampleID.setLabel("From Sample");
        // Both sample IDs are marked mandatory and must name an existing code; the to-sample field
        // below gets the same settings.
        fromSampleID.setCodeMustExist(true);
        fromSampleID.setMandatoryDataEntry(true);
        fromSampleID.setVerifier();
        toSampleID.setOrientation(0);
        toSampleID.setLabel("To Sample");
        toSampleID.setCodeMustExist(true);
        toSampleID.setMandatoryDataEntry(true);
        toSampleID.setVerifier();
        samplePanel.add(fromSampleID);
        samplePanel.add(toSampleID);
        rangeField.setLabel("Range Code");
        resultField.setLabel("Test Result");
        mainPanel.add(resultPanel, BorderLayout.CENTER);
        mainPanel.add(samplePanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(quitButton, null);
      }
 
   void subType_focusGained(FocusEvent e) 
      {
      // Once the test ID has been resolved from the database, testID_focusLost has already filled
      // the sub type, so focus jumps past it to the date.
      if (testID.isDBMSLookup()) 
         {
         testDateField.requestFocus();
         }
      }

   void subType_focusLost(FocusEvent e) 
      {

      // A cleared sub type is put back to its default instead of being left blank.
      if (subType.getText().isEmpty()) 
         {
         subType.setDefaultValue();
         }

      }

   private void testDateField_focusLost(FocusEvent e) 
      {
 
      }

   private void testDateField_focusGained(FocusEvent e) 
      {
      // Selecting all the text on entry lets a typed date replace the current one instead of being
      // appended to it.
      testDateField.selectAll();
      }

   void clinCodeField_focusLost(FocusEvent e) 
      {
      System.out.println("clinCodeField: focus lost.");
      clinCodeDescription.setText(clinCodeField.getName().trim());
      }

   void testID_focusLost(FocusEvent e) 
      {
      // Passes the trimmed test ID to the sub type field first, so the sub type is checked against
      // the current test.
      subType.setTestID(testID.getText().trim());
      testDescription.setText(testID.getName());

      if (testID.isDBMSLookup()) 
         {
         // Fills the sub type from the looked-up test and moves to the date. subType_focusGained
         // repeats this skip if focus still lands on the sub type.
         subType.setText(testID.getSubType().trim());
         testDateField.requestFocus();
         }
      }
      
   private boolean checkFields()
   	  {
	  // Both flags are cleared first so that an earlier run cannot leave them set when
	  // updateDatabase reads them.
	  isSameSample = false;
	  updateAllSampleResults = false;
	  
      // Fields are verified in form order and the first failure stops the check. The two sample
      // fields show their message but, unlike the others, do not take focus.
      if (!testID.verifySelf()) 
         {
         Common.showMessage(this, testID.getDialogTitle(), testID.getDialogMessage());
         testID.requestFocusInWindow();
         return false;
         }

      if (!subType.verifySelf()) 
         {
         Common.showMessage(this, subType.getDialogTitle(), subType.getDialogMessage());
         subType.requestFocusInWindow();
         return false;
         }

      if (!fromSampleID.verifySelf()) 
         {
         Common.showMessage(this, fromSampleID.getDialogTitle(), fromSampleID.getDialogMessage());
         return false;
         }

      if (!toSampleID.verifySelf()) 
         {
         Common.showMessage(this, toSampleID.getDialogTitle(), toSampleID.getDialogMessage());
         return false;
         }

      if (!clinCodeField.verifySelf()) 
         {
         Common.showMessage(this, clinCodeField.getDialogTitle(), clinCodeField.getDialogMessage());
         clinCodeField.requestFocusInWindow();
         return false;
         }
      // Sample order uses case-insensitive string comparison, not numeric order: from S99 to S100
      // is rejected because '1' sorts before '9'. Equal IDs, such as s5 and S5, mark a
      // single-sample run. If either text is null, the method goes straight to the missing-sample
      // message at the end.
      if ((toSampleID.getText() != null) && (fromSampleID.getText() != null))
	      {
    	  if (toSampleID.getText().compareToIgnoreCase(fromSampleID.getText()) < 0)
    	     {
    		 String message = "Your 'FROM' sample is greater than your 'TO' sample";
    		 Common.showMessage(this,"Incorrect Sample Order",message);
    		 return false;
    	     }
    	  else if (toSampleID.getText().compareToIgnoreCase(fromSampleID.getText()) == 0) 
    	     {
    		 isSameSample = true;
    	     }
    	  
    	  
          // A blank result or a blank range prompts only when a full update is requested, since
          // the clin-code-only path does not write them. Declining any prompt returns false.
          if (resultField.getDoubleValue() == null && !clinCodeUpdateOnly.isSelected())
             {
        	 String message = "The result field is blank and this will set all existing results data\n" +
        	                  "for the samples/test to null values.\n "
              		           +"Are you sure that this is what you want to do?";

        	 boolean option = Common.askQuestion(this,"Blank Result",message);
        	 if (! option) {return false;}
             }

          if (rangeField.getText().trim().isEmpty() && ! clinCodeUpdateOnly.isSelected()) 
             {
        	 String message = "The range field is blank and this will set all existing range data\n" +
        	                  "for the samples/test to null values.\n "
              		           +"Are you sure that this is what you want to do?";

        	 boolean option = Common.askQuestion(this,"Blank Range",message);
        	 if (! option) {return false;}
             }    	  
    	  
          // The blank clinical code prompt appears in both modes because every update path writes
          // the clinical code text.
          if (clinCodeField.getText().trim().isEmpty()) 
          	{
        	 String message = "The clinical code field is blank and this will set all existing clinical code data\n" +
        	                  "for the samples/test to null values.\n "
        	                   +"Are you sure that this is what you want to do?";

        	 boolean option = Common.askQuestion(this,"Blank Clinical Code",message);
        	 if (! option) {return false;}    		  
          	}
          
          // Treat blank test and sub type codes as not entered
          String testCode = testID.getText();
          String subCode = subType.getText();
          
          // From here on, whitespace-only codes count as absent.
          if ((testCode == null) || testCode.trim().isEmpty()) 
          	{
        	testCode = null;  		  
          	} 
          
          if ((subCode == null) || subCode.trim().isEmpty()) 
        	{
        	subCode = null;  		  
        	}           
          
          // A missing test is allowed only when the clin-code-only box is ticked and from equals
          // to. For example, a blank test with samples A1 to A3 is rejected even in clin-code-only
          // mode.
          if (testCode == null && ((clinCodeUpdateOnly.isSelected() && isSameSample) == false)) 
        	{
    		String message = "You must enter a valid test code option if you are updating the numerical\n" +
    		        		  "result/range or if you have selected more than a single sample to " +
                              "process.";
        	Common.showMessage(this, "Missing Test Code", message);
    		return false;  		  
        	}
          else if (testCode == null && clinCodeUpdateOnly.isSelected() && isSameSample)
        	 {
        	 //check clinical code
        	 if (clinCodeField.getText().trim().isEmpty()) 
        		{
        		// A blank clinical code may already have been confirmed above, but a whole-sample
        		// update refuses it outright.
        		String message = "You must enter a valid clinical code if you are updating\n" +
        		                 "all result rows for a single sample."; 
        		Common.showMessage(this, "Missing Clinical Code", message);
        		return false;  		  
        		}         	 
        	 
        	 String message = "You have not entered anything to specify a test (sub types will be ignored)\n"
        			           +"Do you wish to assign the clinical comment to all results for the sample?"; 
   	 
             boolean option = Common.askQuestion(this,"No Test",message);
             if (!option) {return false;} 
             
             // Only this path sets the flag, so updateDatabase takes its single-sample branch only
             // after this confirmation.
             updateAllSampleResults = true;
             
        	 }
          // If we reach here the user has done as much as we can at this stage to prevent
          // entering bad data
          return true;
	      } 
      // Reached only when a sample field's text is null.
      Common.showMessage(this, "Missing Sample Value", "You must enter a 'FROM' sample and a 'TO' sample");
      return false;   	  
   	  }

   void saveButton_actionPerformed(ActionEvent e) 
      {
      // Validation must run first because it sets the flags that updateDatabase and
      // updateResampleFlagIfRequired read.
      if (! checkFields()) return;
      
      boolean ok = updateDatabase();
      
      if (ok)
    	 {
         // The resample step runs only after updateDatabase returns true. Focus then returns to
         // the test ID; the fields are not cleared between runs.
         updateResampleFlagIfRequired();
         testID.requestFocus();   	 
    	 }
      // else update failed. 
      
      }

   private void updateResampleFlagIfRequired()
      {
      // Only single-sample runs reach the patient. The sample from the from field supplies the
      // patient ID, which is passed along with the clinical code text.
      if (isSameSample) 
         {
         Sample s1 = fromSampleID.getSample();
         Patient.setResampleFlagIfRequired(clinCodeField.getText(), s1.getPatientID());
         }
      }
   
   

   void quitButton_actionPerformed(ActionEvent e) 
      {
      cleanup();
      }

   void this_windowClosing(WindowEvent e) 
      {
      cleanup();
      }

   private boolean updateDatabase()
   	  {
	  int rowsAffected = 0;
	  // Chooses one of three exclusive writes: a whole-sample comment when confirmed with no test,
	  // a full value update when the checkbox is clear, and otherwise a comment-only update over
	  // the range. Sample, test and sub type texts are trimmed, while range and clinical code
	  // texts are passed as typed.
	  if (isSameSample && updateAllSampleResults)
	     {
		 rowsAffected = Result.updateClinicalCommentForSingleSample(fromSampleID.getText().trim(),
                                                                    clinCodeField.getText());
	     }
	  else if (! clinCodeUpdateOnly.isSelected()) 
	     {
         rowsAffected = Result.updateValuesBySampleRange(fromSampleID.getText().trim(), toSampleID.getText().trim(), testID.getText().trim(), 
                                                       subType.getText().trim(), testDateField.getDate(), rangeField.getText(), 
                                                       resultField.getDoubleValue(),clinCodeField.getText());
	     }
	  else
	     {
         rowsAffected = Result.updateClinicalCommentCodeBySampleRange(fromSampleID.getText().trim(), toSampleID.getText().trim(), testID.getText().trim(), 
                                             subType.getText().trim(), testDateField.getDate(), clinCodeField.getText());
	     }
      // A zero count is treated as failure only when Common holds an SQL exception. Otherwise zero
      // rows still returns true, so the resample step runs. Any positive count is reported and
      // also returns true.
      if (rowsAffected == 0) 
   	     {
         if (Common.getSQLException() != null)
            {
            Common.showMessage(this, "Update of Results Failed", "The following error message was returned from the server\n" + Common.getSQLException().getMessage());
            return false;
            }
         Common.showMessage(this, "Update Complete", "Update ran without errors but changed " + rowsAffected + " rows.");
         return true;
   	     }
      Common.showMessage(this, "Update Successful", " Updated " + rowsAffected + " rows.");
      return true;
   	  }
   }
