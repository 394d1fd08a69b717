/*
 * Manages the sub-code text field that pairs with a diagnosis code held in testID, which
 * DiagnosisIDField passes in. IDVerifier checks the code and sub-code pair with
 * Diagnosis.selectByPrimaryKey, caching the last accepted pair in savedText and savedTestID. A
 * value picked from a lookup sets isSelectedByDBMSLookup, which makes the verifier accept without
 * checks. A document listener clears that flag on any text change, so every path must write the
 * text before it sets the flag.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Diagnosis;
import org.bratezo.util.LookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class DiagnosisSubTypeField extends basicField
{
	private static Logger logger = Logger.getLogger(DiagnosisSubTypeField.class.getName());

	private Diagnosis currentDiagnosis = null;
	private boolean codeMustExist 	= false;
	private boolean showErrorDialog = true;
	private basicField nameDisplayField = null;
	private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
	private String testID = "";
	private String fieldName = "";
	private String savedText = "";
	private String savedTestID = "";
	/**
	 * Cleared by the document listener, by setDiagnosisID when the code changes, and by
	 * setSelectedByDBMSLookup(false).
	 */
	private boolean isSelectedByDBMSLookup = false;

	public DiagnosisSubTypeField()
	  {
	      setText("");
		  this.setToolTipText("Enter Diagnosis Sub-Type");
		  this.setLabel("S/Type");

		  x.setColumns(2);
		  x.setBackground( java.awt.Color.cyan );
		  x.setDisabledTextColor( java.awt.Color.BLACK );
		  x.setForeground( java.awt.Color.BLACK );

		  x.getDocument().addDocumentListener(new DocumentListener()
			{
			// These fire on every text change, including programmatic setText calls, so both
			// lookup paths set the flag only after writing the text.
			public void insertUpdate(DocumentEvent e) { isSelectedByDBMSLookup = false; }
			public void removeUpdate(DocumentEvent e) { isSelectedByDBMSLookup = false; }
			public void changedUpdate(DocumentEvent e) { isSelectedByDBMSLookup = false; }
		  });

		  x.addMouseListener(new MouseAdapter()
			{
			public void mouseClicked(MouseEvent e)
			  {
			  this_mouseClicked(e);
			  }
		  });

		this.setDataField(x);
	  }

	public void setVerifier()
	  {
		x.setVerifier( new IDVerifier() );
	  }

	public void setVerifier( InputVerifier v )
	  {
		x.setInputVerifier( v );
	  }

	public void setText( String t )
	  {
		x.setText( t );
	  }

	/**
	 * The flag is cleared only when the code differs; passing the same code again, for example A1
	 * twice, keeps a looked-up sub-code accepted.
	 */
	public void setDiagnosisID(String id)
	{
		if (!this.testID.equals(id))
			isSelectedByDBMSLookup = false;
		this.testID = id;
	}

	public void setDisplayField(basicField name )
	  {
		  nameDisplayField = name;
	  }
	public void isExistingCode(boolean isNew)
	  {
		  codeMustExist = isNew;
	  }

	public void setDescription( String desc )
	  {
		fieldName = desc;
		if (nameDisplayField != null)
		  nameDisplayField.setText(fieldName);
	  }

	public void setEditable( boolean isEditable )
	  {
		x.setEditable( isEditable );
		x.setEnabled(isEditable);
	  }

	public String getName()
		  {
			return fieldName;
		  }

	public String getDiagnosisID()
		  {
			return testID;
		  }
		public boolean isDBMSLookup()
		  {
			return isSelectedByDBMSLookup;
		  }

		public void setSelectedByDBMSLookup(boolean wasLookup)
		  {
			  isSelectedByDBMSLookup = wasLookup;
		  }

	/**
	 * With a PatchedInputVerifier, the two-argument shouldYieldFocus receives showErrorDialog,
	 * which is false at that moment; any other verifier gets the plain call. A failure turns the
	 * field white with red text.
	 */
	public boolean checkSelf()
	{
		showErrorDialog = false;
		boolean OK = true;
		InputVerifier v = x.getInputVerifier();
		if ( v instanceof PatchedInputVerifier)
		  {
			PatchedInputVerifier pv = (PatchedInputVerifier)v;
			OK = pv.shouldYieldFocus(x,showErrorDialog);
		  }
		else
		  OK = x.getInputVerifier().shouldYieldFocus( x );
		showErrorDialog = true;
		if (!OK)
		  {
			x.setBackground( java.awt.Color.white );
			x.setForeground( java.awt.Color.red );
		  }
		return OK;
	}

	/**
	 * Unlike checkSelf, this uses the plain shouldYieldFocus call; on success it restores the cyan
	 * and black colours.
	 */
	public boolean verifySelf()
	{
		boolean OK = x.getInputVerifier().shouldYieldFocus( x );
		if (OK)
		  {
			x.setBackground( java.awt.Color.cyan );
			x.setForeground( java.awt.Color.black );
		  }
		return OK;
	}

	/**
	 * Accepts a value picked from a lookup until the text or diagnosis code is changed. An empty sub-code is allowed only when
	 * data is optional and no diagnosis code has been set. Otherwise the code and sub-code pair
	 * must exist.
	 */
	class IDVerifier extends PatchedInputVerifier
	  {
	  public boolean verify( JComponent input )
	  {
		// This flag is cleared whenever the text or the diagnosis code changes, so later typed
		// edits are checked.
		if (isSelectedByDBMSLookup)
			return true;

		JTextField data = (JTextField)input;

		if (data.getText().trim().length() == 0)
		  {
			// if data is not mandatory, just return true
				if (! mustEnterData )
				{
					// Example: data optional, testID A1 and an empty sub-code are rejected with
					// the message below, while an empty testID lets the empty sub-code through.
					if (testID == null || testID.trim().length()<=0)
					  return true;

					messageText = "If you enter a diagnosis code, you must enter a sub-code.";
					dialogTitle = "No Sub-Code Entered";
					setDialogTitle( dialogTitle );
					setDialogMessage( messageText );
					return false;
				}
			messageText = "You must enter a sub-code.";
			dialogTitle = "No Sub-Code Entered";
			setDialogTitle( dialogTitle );
			setDialogMessage( messageText );
			return false;
		  }

		if (data.getText().trim().equalsIgnoreCase("*ALL*"))
			return true;

		// The cache needs both values unchanged, since the same sub-code can be valid under one
		// diagnosis code and not under another.
		if (data.getText().trim().equals(savedText) && testID.trim().equals(savedTestID))
		  return true;
		

		// Code and sub-code together form the key; a match supplies the description shown and
		// returned by getName.
		Diagnosis d = Diagnosis.selectByPrimaryKey(testID.trim(), data.getText().trim());
		if (d != null)
		{
			fieldName = d.getDescription();
			if (nameDisplayField != null)
 				nameDisplayField.setText(d.getDescription());

			savedText = data.getText().trim();
			savedTestID = testID.trim();
		}
		else
		{
			fieldName = "Unknown diagnosis code or sub-code!!";
			messageText = "You entered an invalid diagnosis code of '" +
				testID.trim() +"'" +
				" or sub-code of '" +
				data.getText().trim() + "' - please re-enter.";

			dialogTitle = "Incorrect Diagnosis Code or Sub-Type Entered";
			setDialogTitle( dialogTitle );
			setDialogMessage( messageText );

			return false;
		}

		return true;
	  }
	  }

	/**
	 * Only a right click acts, and only while the field is editable and enabled.
	 */
	void this_mouseClicked(MouseEvent e)
	{
	 if (!x.isEditable() || !x.isEnabled())
	   return;
	 if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
	   {

	   }
	 if (SwingUtilities.isMiddleMouseButton(e))
	   {


	   }
	 if (SwingUtilities.isRightMouseButton(e))
	   {

		lookup();
	   }
	}

	/**
	 * Lists the sub-types for the current testID straight from SQL over Common.getConnection(). It
	 * returns early with only a console message when the connection is missing or closed, and with
	 * a warning dialog when no code is set.
	 */
	private void lookup()
	  {
	  String headerText = "";
	  String sql = "";
	  String [] labels = {""};

		Connection conn = Common.getConnection();

		try
		// need to check connection validity
		{
			if ((conn == null) || conn.isClosed ())
			{
				System.out.println("DiagnosisSubTypeField: Can't pass valid SQL Connection!!");
				return;
			}
		}
		catch ( SQLException sqle)
		{
			System.out.println("DiagnosisSubTypeField: SQL Exception");
			sqle.printStackTrace();
			return;
		}

		if (testID.trim().equalsIgnoreCase(""))
		  {
		  JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					"You must enter a test code before selecting a sub-type.",
					"No Diagnosis Code Selected",
					 JOptionPane.WARNING_MESSAGE);
		  return;
		  }

		  headerText = "List of Sub-Types for Diagnosis " + testID.trim();
		  // quotes in the code are doubled so they stay inside the SQL literal
		  sql = "select diagnosis_code, sub_code, description from diagnosis " +
					" where diagnosis_code = '" + testID.trim().replace("'", "''") + "'" +
					" order by diagnosis_code, sub_code";
		  labels = new String[3];
		  labels[0] = "Diagnosis Code";
		  labels[1] = "S/Code";
		  labels[2] = "Diagnosis Description";


		  try
			{
			LookupTable groupList = new LookupTable(null, headerText, true, conn, sql, labels);
			groupList.setVisible(true);
			Vector v = groupList.getSelectedRow();
			groupList.dispose();

			if (v != null)
			  {
			testID = ((String)v.elementAt(0)).trim();
			x.setText( ((String)v.elementAt(1)).trim() );
			fieldName = ((String)v.elementAt(2)).trim();
			if (nameDisplayField != null)
				nameDisplayField.setText(fieldName);
			// Set after setText because the document listener clears the flag during that call.
			isSelectedByDBMSLookup = true;
			  }

			}
			catch (Exception exe)
			  {
			System.out.println("DiagnosisSubTypeField: Exception running TableInfo code.");
			exe.printStackTrace();
			 }

	  }

	/**
	 * Marks the value as picked from a lookup, so the verifier accepts it without a
	 * query until the text or diagnosis code changes.
	 */
	protected void setTextFromLookup(String subType)
	{
		x.setText(subType);
		// savedText is updated here, but savedTestID is not, so the verifier's cache still holds
		// the code from the last query.
		savedText = subType;
		isSelectedByDBMSLookup = true;
	}

	/**
	 * Expects a non-null diagnosis, since getSubCode is called on it; DiagnosisIDField.newLookup
	 * calls this only after a row is chosen. testID is left unchanged.
	 */
	protected void setSelectedDiagnosis( Diagnosis diagnosis)
	{
		this.currentDiagnosis = diagnosis;


		setTextFromLookup(currentDiagnosis.getSubCode());
	}
}
