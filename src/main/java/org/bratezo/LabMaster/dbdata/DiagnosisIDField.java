/*
 * Drives a Swing text field for entering a diagnosis code and keeps linked widgets in step with
 * it: a description display field, a sub-type combo and a sub-type text field. A typed code is
 * checked by the inner verifier, which queries Diagnosis.selectByDiagnosisCode and, on a match,
 * fills the combo with that code's sub-codes and hands the code to the sub-type field. Alt+F or a
 * right click opens newLookup, a pick list filtered by the current text, whose chosen row sets the
 * code, description and sub-type widgets at once. Both paths write savedText, so a code already
 * accepted is not queried again.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Diagnosis;
import org.bratezo.LabMaster.dbms.DiagnosisLookupCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.LookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class DiagnosisIDField extends basicField
{
	private static Logger logger = Logger.getLogger(DiagnosisIDField.class.getName());
	private Diagnosis currentDiagnosis = null;
	private boolean codeMustExist 	= false;
	private boolean showErrorDialog = true;

	private basicField nameDisplayField = null;

	private DiagnosisSubTypeField subTypeField = null;
	private DiagnosisSubTypeCombo subTypeCombo = null;

	private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
	private String fieldName = "";
	private String subType = "";
	/**
	 * Last code accepted by the verifier or chosen in newLookup; verify returns true early when
	 * the trimmed text equals it, skipping both the query and the widget updates.
	 */
	private String savedText = "";
	private boolean isSelectedByDBMSLookup = false;

	public DiagnosisIDField()
	  {
	      setText("");
		  this.setToolTipText("Enter Diagnosis ID Code");
		  this.setLabel("Diagnosis Code");

		  x.setColumns(6);
		  x.setBackground( java.awt.Color.cyan );
		  x.setDisabledTextColor( java.awt.Color.BLACK );
		  x.setForeground( java.awt.Color.BLACK );

		  x.addMouseListener(new MouseAdapter()
			{
			public void mouseClicked(MouseEvent e)
			  {
			  this_mouseClicked(e);
			  }
		  });

		  x.addKeyListener( new java.awt.event.KeyAdapter()
			{
				public void keyTyped(KeyEvent evt)
				{
				  KeyTyped(evt);
				}

				public void keyPressed(KeyEvent evt)
				  {
				  KeyPressed(evt);
				  }
			});


		this.setDataField(x);
	  }

		private void KeyTyped(KeyEvent evt)
		{
			if (evt.getKeyCode() == KeyEvent.VK_F5)
			{
			}

			if (evt.getKeyCode() == KeyEvent.VK_F10)
			{
			}

		}
		// end method
		private void KeyPressed(java.awt.event.KeyEvent evt)
		{
				if (evt.getKeyCode() == KeyEvent.VK_F5)
				  {
					// nothing
				  }
				if (evt.getKeyCode() == KeyEvent.VK_F10)
				  {
					// nothing
				  }
				// Alt+F opens the filtered pick list; the event is consumed first so the field
				// does not process the key further.
				if (evt.getKeyCode() == KeyEvent.VK_F)
				  {
					 if (evt.isAltDown())
					 {
						 evt.consume();
						 newLookup();
					 }
				  }
		} // end method

		public void setSubTypeCombo(DiagnosisSubTypeCombo combo)
		{
			this.subTypeCombo = combo;
		}
		/**
		 * Stores the combo in subTypeCombo, the same field setSubTypeCombo writes; the overload
		 * taking a DiagnosisSubTypeField is the one that sets subTypeField.
		 */
		public void setSubTypeField(DiagnosisSubTypeCombo combo)
		{
			this.subTypeCombo = combo;
		}


	public void setVerifier()
	  {
		x.setVerifier( new diagnosisIDVerifier() );
	  }

	public void setVerifier( InputVerifier v )
	  {
		x.setInputVerifier( v );
	  }

	public void setText( String t )
	  {
		x.setText( t );
	  }

	@Override
	public void setEditable( boolean isEditable )
	  {
		// Editable and enabled follow the same flag, so a read-only field is also disabled and
		// shows its text in the black disabled colour set in the constructor.
		x.setEditable( isEditable );
		x.setEnabled(isEditable);
	  }

	public void setCodeMustExist(boolean val)
	{
		this.codeMustExist = val;
	}
	public void setSubTypeField( DiagnosisSubTypeField f )
	  {
		this.subTypeField = f;
	  }

	/**
	 * Overrides Component.getName to return fieldName, which holds either the description from
	 * lookup() or the error text left by a failed verify.
	 */
	public String getName()
		  {
			return fieldName;
		  }

	public void setDisplayField(basicField name )
	  {
		  nameDisplayField = name;
	  }

		public String getSubType()
		{
			return subType;
		}

		public boolean isDBMSLookup()
		  {
			return isSelectedByDBMSLookup;
		  }

	/**
	 * Runs the full focus check with showErrorDialog cleared, restoring it afterward, and marks a
	 * failure with a white background and red text. A verifier must be installed first, since
	 * getInputVerifier() is dereferenced directly.
	 */
	public boolean checkSelf()
	{
		showErrorDialog = false;
		boolean OK = x.getInputVerifier().shouldYieldFocus( x );
		showErrorDialog = true;
		if (!OK)
		  {
			x.setBackground( java.awt.Color.white );
			x.setForeground( java.awt.Color.red );
		  }
		return OK;
	}

	/**
	 * Calls only verify, not shouldYieldFocus, and on success restores the cyan and black colours
	 * that checkSelf may have changed; a failure leaves the colours as they were.
	 */
	public boolean verifySelf()
	{
		boolean OK = x.getInputVerifier().verify( x );
		if (OK)
		  {
			x.setBackground( java.awt.Color.cyan );
			x.setForeground( java.awt.Color.black );
		  }
		return OK;
	}

	/**
	 * Accepts empty input when data is optional, the literal *ALL* in any case, or the last
	 * accepted code; anything else must match at least one diagnosis row. mustEnterData,
	 * messageText and dialogTitle are inherited from PatchedInputVerifier.
	 */
	class diagnosisIDVerifier extends PatchedInputVerifier
	  {
	  public boolean verify( JComponent input )
	  {
		JTextField data = (JTextField)input;

		if (data.getText().trim().isEmpty())
		  {
			// if data is not mandatory, just return true
			if (!mustEnterData)
			  return true;

			messageText = "You must enter a diagnosis code.";
			dialogTitle = "No Diagnosis Code Entered";
			setDialogTitle( dialogTitle );
			setDialogMessage( messageText );
			return false;
		  }

		if (data.getText().trim().equalsIgnoreCase("*ALL*"))
			return true;

		// On a cache hit the widgets were already updated when this code was first accepted, so
		// they are left untouched.
		if (data.getText().trim().equals(savedText))
		  return true;
		

		// One code can have several rows, one per sub-code; a code with sub-codes 01 and 02 yields
		// two rows, and both go to the combo, while the first row supplies the description.
		ArrayList<Diagnosis> set = Diagnosis.selectByDiagnosisCode(data.getText().trim());
		if (set == null || set.size()==0)
		{
			fieldName = "Unknown diagnosis code!!";
			messageText = "You entered an invalid diagnosis code - please re-enter.";
			dialogTitle = "Incorrect Diagnosis Code Entered";
			setDialogTitle( dialogTitle );
			setDialogMessage( messageText );

			return false;
		}
		
		// we have a diagnosis for this code - populate the combo box with subtypes
		Diagnosis firstDiag = set.get(0);
		
		if (subTypeCombo != null)
		{
			subTypeCombo.setSubTypesForDiagnosis(set);
			subTypeCombo.setEnabled(true);
		}
		if (subTypeField != null)
		{
			// The sub-type field needs the code to check its own sub-code against; passing a
			// different code also clears that field's lookup flag.
			subTypeField.setDiagnosisID(data.getText().trim());
		}

			// if we have a description field
			if (nameDisplayField != null)
 			{
 				nameDisplayField.setText(firstDiag.getDescription());
 			}

			// Recorded only after a match, so a rejected code is queried again on every later
			// check.
			savedText = data.getText().trim();
		

		return true;
	  }
	  }

	/**
	 * Clicks are ignored while the field is read-only or disabled; only the right button acts,
	 * opening newLookup.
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
		newLookup();
	   }
	}

	/**
	 * Builds a three-column pick list of every diagnosis row straight from SQL over
	 * Common.getConnection(), returning early if the connection is missing, closed or cannot be
	 * checked. A chosen row fills the code, sub-type, description and both sub-type widgets, and
	 * sets isSelectedByDBMSLookup.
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
				System.out.println("DiagnosisIDField: Can't pass valid SQL Connection!!");
				return;
			}
		}
		catch ( SQLException sqle)
		{
			System.out.println("DiagnosisIDField: SQL Exception");
			sqle.printStackTrace();
			return;
		}

		  headerText = "List of Diagnosis Codes";
		  sql = "select diagnosis_code, sub_code, description from diagnosis " +
					" order by diagnosis_code, sub_code";
		  labels = new String[3];
		  labels[0] = "Diagnosis Code";
		  labels[1] = "S/Type";
		  labels[2] = "Diagnosis Description";


		  try
			{
			LookupTable groupList = new LookupTable(null, headerText, true, conn, sql, labels);
			groupList.setVisible(true);
			Vector v = groupList.getSelectedRow();
			groupList.dispose();

			if (v != null)
			  {
			x.setText( ((String)v.elementAt(0)).trim() );
			subType = ((String)v.elementAt(1)).trim();
			fieldName = ((String)v.elementAt(2)).trim();
			if (nameDisplayField != null)
				nameDisplayField.setText(fieldName);

			if (subTypeCombo != null)
			{
				subTypeCombo.setSelectedItem(subType);
				subTypeCombo.setEnabled(false);
			}

			if (subTypeField != null)
			{
				subTypeField.setDiagnosisID(x.getText().trim());
				subTypeField.setTextFromLookup(subType);
				subTypeField.setDescription(fieldName);
			}

			isSelectedByDBMSLookup = true;


			  }

			}
			catch (Exception exe)
			  {
			System.out.println("DiagnosisIDField: Exception running TableInfo code.");
			exe.printStackTrace();
			 }

	  }

		/**
		 * Loads diagnoses through DiagnosisLookupCollection, unfiltered when the text is empty and
		 * filtered by it otherwise, into a DBMSLookupTable. A chosen Diagnosis sets the code,
		 * savedText, description and both sub-type widgets, which are then disabled; closing
		 * without a choice clears the code and description and re-enables the combo. Any exception
		 * is logged as a warning.
		 */
		private void newLookup()
		  {
		  String headerText = "";
		  headerText = "List of Diagnoses";
		  String searchFilter = x.getText().trim();

			try
			  {
				Frame parent = null;
				DiagnosisLookupCollection data = new	DiagnosisLookupCollection();
				data.setDataEditable(false);
				if ( searchFilter.isEmpty())
				  data.loadFromPersistentStore();
				else
				  data.selectDataForFilter(searchFilter);

				// The ancestor window may be a dialog or absent; only a Frame becomes the parent,
				// and only then is the table placed 50 pixels right of and below it.
				Object window = SwingUtilities.getWindowAncestor(this);
				if (window instanceof Frame)
				  parent = (Frame) window;

				DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
				table.setData(data);

				if (parent != null)
					table.setLocation(parent.getX()+50, parent.getY()+50);

						table.setVisible(true);
				Object o = table.getSelectedRow();
				table.dispose();

				 if (o != null)
				 {
					 currentDiagnosis = (Diagnosis)o;
					  super.setText( currentDiagnosis.getDiagnosisCode() );
					  savedText = currentDiagnosis.getDiagnosisCode();
					  if ( nameDisplayField != null)
 						nameDisplayField.setText( currentDiagnosis.getDescription());

					if (subTypeCombo != null)
					{
						subTypeCombo.setSelectedDiagnosis(currentDiagnosis);
						subTypeCombo.setEnabled(false);
					}
					if (subTypeField != null)
					{
						subTypeField.setSelectedDiagnosis(currentDiagnosis);
						subTypeField.setEnabled(false);
					}

				 }
				 else
				 {
					 currentDiagnosis = null;
					 super.setText("");

					 if (nameDisplayField != null)
						 nameDisplayField.setText("");

						if (subTypeCombo != null)
						{
							// make sub-type combo active again
							subTypeCombo.setSelectedDiagnosis(null);
							subTypeCombo.setEnabled(true);
						}
				 }

			  }
			catch (Exception exe)
			  {
			logger.warn(": Exception running LookupTable code.", exe);
			  }

		}


}
