package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

/**
 * Form for one ScienceProgram; insert mode by default, update mode after setScienceProgram.
 */
public class ScienceProgramDataPanel extends JPanel
{
	private JFrame parentFrame=null;
	private JDialog parentDialog=null;
	/**
	 * savedItem is what getScienceProgram hands back: on insert it becomes the new object only
	 * after a successful insert, and it is set to null if the user quits.
	 */
	private ScienceProgram savedItem=new ScienceProgram();
	private ScienceProgram editableItem=new ScienceProgram();

	private boolean insertMode=true;
	private boolean updateMode=false;

	private Connection dbConn;

	boolean isUpdateMode=false;

	/**********       declare private data members  *************/
	private basicField typeIDField=new basicField();
	private basicField descriptionField=new basicField();

	/**********       declare GUI components        *************/

	JPanel namePanel=new JPanel();
	JPanel nameSubPanel1=new JPanel();
	BorderLayout borderLayout1=new BorderLayout();
	TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	BorderLayout borderLayout2=new BorderLayout();
	TitledBorder titledBorder3;

	private JButton quitButton=new JButton();
	private JPanel buttonPanel=new JPanel();
	private JButton cancelButton=new JButton();
	private JButton saveButton=new JButton();
	private JLabel jLabel5=new JLabel();

	public ScienceProgramDataPanel()
	{
		try
		{
			jbInit();
		} catch (Exception e) {	e.printStackTrace(); }
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		titledBorder2=new TitledBorder("Science Program Details");
		titledBorder3=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(140, 140, 140)),"General Details");

		namePanel.setBorder(titledBorder2);
		namePanel.setLayout(borderLayout2);

		typeIDField.setOrientation(SwingConstants.HORIZONTAL);
		typeIDField.setLabel("Type ID");

		quitButton.setText("Quit");
		quitButton.setToolTipText("");
		quitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{quitButton_actionPerformed(e);}
		});
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{cancelButton_actionPerformed(e);}
		});

		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{saveButton_actionPerformed(e);}
		});

		jLabel5.setText("              ");
		jLabel5.setToolTipText("     ");
		this.setPreferredSize(new Dimension(600,300));
		this.setToolTipText("");
		descriptionField.setLabel("Description");
		descriptionField.setColumns(30);
		nameSubPanel1.setPreferredSize(new Dimension(584,62));
		nameSubPanel1.add(typeIDField,null);
		nameSubPanel1.add(descriptionField,null);

		this.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(saveButton, null);
		buttonPanel.add(cancelButton, null);
		buttonPanel.add(jLabel5, null);
		buttonPanel.add(quitButton, null);

		namePanel.add(nameSubPanel1, BorderLayout.NORTH);
		this.add(namePanel, BorderLayout.CENTER);
	}

	// Method to initialise any JComboBox whose contents come from a
	// database
	public void initialise()
	{
		fillComboBoxes();
	}

	// Method to clear all text boxes
	public void clearForm()
	{
		typeIDField.setText("");
		descriptionField.setText("");
	}

	/************* METHODS FOR EXTRACTING VALUES FROM THE FORM ************/

	// Methods to access the various fields on the form

	public void setTypeID(String s)
	{
		if (s!=null) typeIDField.setText(s.trim());
	}

	public void setDescription(String s)
	{
		if (s!=null) descriptionField.setText(s.trim());
	}

	public String getDescriptionField()
	{
		return descriptionField.getText().trim();
	}

	public String getTypeIDField()
	{
		return typeIDField.getText().trim();
	}

	// Method to set the contents of the input dialog
	public void setScienceProgram(ScienceProgram me)
	{
		// The caller's object is kept as savedItem, and edits go to a clone, so a cancelled update
		// leaves the caller's data unchanged.
		savedItem=me;
		try
		{editableItem=(ScienceProgram) me.clone();}
		catch (CloneNotSupportedException cne)
		{System.out.println("ScienceProgramDataPanel: attempt to clone object failed.");}

		// update + insert mode flags
		updateMode=true;
		insertMode=false;

		// If clone failed, editableItem is still the blank default object and the fields are left
		// untouched.
		setTypeID(editableItem.getScienceProgramID());
		setDescription(editableItem.getDescription());

		// the type ID cannot be changed during an update
		typeIDField.setEditable(false);
	}

	// Method to retrieve the contents of the current dialog
	public ScienceProgram getScienceProgram() { return savedItem; }

	// Method to allow this class direct access to the (parent) frame
	public void setParent(JFrame parent)
	{ parentFrame=parent; }

	// Method to allow this class direct access to the (parent) dialog
	public void setParentDialog(JDialog parent)
	{
		parentDialog=parent;
		if (parent!=null)
		{
			// Closing the window behaves like the Quit button.
			parent.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{quitButton_actionPerformed(new ActionEvent(ScienceProgramDataPanel.this,0,"Quit"));}
			});
		}
	}

	void quitButton_actionPerformed(ActionEvent e)
	{
		// restore saved object to its former state if the action
		// event is not a "success" (ie. the database has not just
		// been updated successfully)

		if (!e.getActionCommand().equalsIgnoreCase("SUCCESS"))
		{
			// get rid of any inserted items if we bail
			if (insertMode) savedItem=null;
			// restore the old values if we bail during an update
			else if (updateMode) cancelButton_actionPerformed(null);
		}

		// close down the parent frame, if there is one
		if (parentFrame!=null)
		{
			// Set before dispose so a later close of the frame also releases it.
			parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			parentFrame.setVisible(false);
			parentFrame.dispose();
		}
		// otherwise, if the parent is a dialog box, just hide it
		else if (parentDialog!=null)
		{
			parentDialog.setVisible(false);
		}
	}

	void cancelButton_actionPerformed(ActionEvent e)
	{
		// on a cancel request, restore values back to old value -
		// this is not much use when inserting a new record but
		// can be quite useful during an update

		if (updateMode)
		{
			// Reloads the fields from the untouched savedItem and discards typed changes.
			setTypeID(savedItem.getScienceProgramID());
			setDescription(savedItem.getDescription());
		} else clearForm();
	}

	void saveButton_actionPerformed(ActionEvent e)
	{
		// Only the type ID is validated; the description may be empty.
		boolean OK=typeIDField.verifySelf();
		if (!OK) return;

		editableItem.setDescription(getDescriptionField());

		if (insertMode)
			{
				// The ID is read from the form only on insert, because it is locked during an
				// update.
				editableItem.setScienceProgramID(getTypeIDField());
				OK=editableItem.insert();
			if (OK)
					{
						// On insert the edited object becomes the result that the collection adds
						// to its rows.
						savedItem=editableItem;
						// saved successfully - exit our dialog
						quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
					}
		}
	else if (updateMode)
		{
			OK=editableItem.update();
			if (OK)
			{
				// The database row is updated from the clone, so the caller's object is brought
				// into line by hand; only the description can change.
				savedItem.setDescription(getDescriptionField());
				// saved successfully - exit our dialog
				quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
			}
		}
	}

	//////////////// UTILITY ROUTINES ///////////////////

	/**
	 * Routine to populate all the lookup combo boxes.
	 */
	private void fillComboBoxes()
	{
		// no combobox lookup tables

}

	/**
	 * Combo box mapping Boolean or "Y…" strings onto "YES"/"NO".
	 */
	class yesNoCombo  extends labelledComboBox
	{
		public yesNoCombo ()
		{ }

		public void setSelectedItem(Object item)
		{
			// A non-Boolean item selects the empty string.
			String s="";
			boolean b=false;
			if (item instanceof Boolean)
			{
				b=((Boolean)item).booleanValue();
				if (b) s="YES";
				else s="NO";
			}
			super.setSelectedItem(s);
		}

		public void setText(String s)
		{
			// Any non-null text not starting with Y or y selects "NO".
			if (s==null) super.setSelectedItem(null);
			else if (s.toUpperCase().startsWith("Y")) super.setSelectedItem("YES");
			else super.setSelectedItem("NO");
		}
	}
}
