/*
 * Form for one author that works in insert mode until setAuthor switches it to update mode. Edits
 * go into editableAuthor, a clone, while savedAuthor holds what getAuthor hands back: the row
 * being edited, the newly inserted author, or null after an abandoned insert. Save writes to the
 * database and, on success, closes through quitButton_actionPerformed with the command SUCCESS.
 * Quit and window closing pass any other command, which undoes the edit or nulls the result before
 * the parent is hidden.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bratezo.util.basicField;

public class AuthorPanel extends JPanel {
  /**
   * In update mode this is the caller's own object, so changes copied into it show up wherever
   * that object is held.
   */
  private         ImageAuthor savedAuthor    = new ImageAuthor();
  private         ImageAuthor editableAuthor = new ImageAuthor();
  private         boolean     insertMode     = true;
  private         boolean     updateMode     = false;
  BorderLayout    borderLayout1              = new BorderLayout();
  JPanel          buttonPanel                = new JPanel();
  JButton         saveButton                 = new JButton();
  JButton         cancelButton               = new JButton();
  JPanel          dataPanel                  = new JPanel();
  basicField      authorIDField              = new basicField();
  basicField      givenNamesField            = new basicField();
  basicField      familyNameField            = new basicField();
  private Component component1;
  private Component component3;
  GridLayout      gridLayout1                = new GridLayout();
  private JFrame  parentFrame = null;
  private JDialog parentDialog = null;
  private JLabel jLabel2 = new JLabel();
  private JButton quitButton = new JButton();
  
  
  public AuthorPanel() {
	  try {
		  jbInit();
	  }
	  catch(Exception ex) {
		  ex.printStackTrace();
	  }
  }
  public AuthorPanel(ImageAuthor me) {
	  this();
	  setAuthor(me);
  }
  public void setParent(JFrame parent) {
	  this.parentFrame = parent;
  }
  public void setParentDialog(JDialog parent) {
	  this.parentDialog = parent;
	  if (parent != null) {
		  // Closing the window behaves like the Quit button.
		  parent.addWindowListener(new WindowAdapter() {
			  public void windowClosing(WindowEvent e) {
				  // Sending the command Quit rather than SUCCESS means that closing an insert
				  // dialog yields null from getAuthor.
				  quitButton_actionPerformed(new ActionEvent(AuthorPanel.this, 0, "Quit"));
			  }
		  });
	  }
  }
  public void setAuthor(ImageAuthor me) {
	  savedAuthor = me;
	  try {
		  // Editing a copy keeps the caller's object untouched until a save succeeds; if cloning
		  // fails, editableAuthor keeps its previous value.
		  this.editableAuthor = (ImageAuthor)me.clone();
	  }
	  catch ( CloneNotSupportedException cne){
		  System.out.println("AuthorPanel: attempt to clone object failed.");
	  }
	  updateMode            = true;
	  insertMode            = false;
	  // The ID identifies the record, so it is shown but locked in update mode, and save never
	  // copies it back.
	  authorIDField.setEditable(false);
	  authorIDField.setText(editableAuthor.getAuthorID());
	  givenNamesField.setText(editableAuthor.getGivenName());
	  familyNameField.setText(editableAuthor.getFamilyName());
  }
  void jbInit() throws Exception {
	  component1 = Box.createVerticalStrut(8);
	  component3 = Box.createVerticalStrut(8);
	  this.setLayout(borderLayout1);
      this.setSize(new Dimension(399,140));
	saveButton.setText("Save");
	saveButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			saveButton_actionPerformed(e);
		}
	});
	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			cancelButton_actionPerformed(e);
		}
	});
	authorIDField.setLabel("Author ID");
	authorIDField.setPreferredSize(new Dimension(163, 22));
	authorIDField.setMaximumSize(new Dimension(400, 22));
	givenNamesField.setLabel("Given Names");
	givenNamesField.setPreferredSize(new Dimension(300, 22));
	givenNamesField.setMaximumSize(new Dimension(400, 22));
	familyNameField.setLabel("Family Name");
	familyNameField.setPreferredSize(new Dimension(300, 22));
	familyNameField.setMaximumSize(new Dimension(400, 22));
	familyNameField.setToolTipText("");
	// Axis 1 is BoxLayout.Y_AXIS, which stacks the fields vertically between the two 8-pixel
	// struts.
	dataPanel.setLayout(new BoxLayout(dataPanel, 1));
	buttonPanel.setBorder(BorderFactory.createEtchedBorder());
	dataPanel.setBorder(BorderFactory.createEtchedBorder());
	quitButton.setToolTipText("");
	quitButton.setText("Quit");
	quitButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			quitButton_actionPerformed(e);
		}
	});
	jLabel2.setToolTipText("     ");
	jLabel2.setText("              ");
	this.add(buttonPanel, BorderLayout.SOUTH);
	buttonPanel.add(saveButton, null);
	buttonPanel.add(cancelButton, null);
	// A label of blank text spaces the Quit button apart from Save and Cancel.
	buttonPanel.add(jLabel2, null);
	buttonPanel.add(quitButton, null);
	this.add(dataPanel, BorderLayout.CENTER);
	dataPanel.add(component1, null);
	dataPanel.add(authorIDField, null);
	dataPanel.add(givenNamesField, null);
	dataPanel.add(familyNameField, null);
	dataPanel.add(component3, null);
  }

  void saveButton_actionPerformed(ActionEvent e) {
    boolean OK = false;
    
    // Names are taken from the fields in both modes; the ID is read only when inserting, since it
    // is locked during update.
    editableAuthor.setGivenName(givenNamesField.getText());
    editableAuthor.setFamilyName(familyNameField.getText());
    
    if (insertMode){
      // We do an insert when the user clicks on Save. The call from the dialog/button has
	  // set the default field values.
	  editableAuthor.setAuthorID(authorIDField.getText());
	  OK = editableAuthor.insert();
	  
	  if (OK) {
		// The inserted copy becomes the result returned by getAuthor.
		savedAuthor = editableAuthor;  
	    quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS")); // We can now close the window.  
	  }
    } else if (updateMode) {
	  OK = editableAuthor.update();
	  if (OK) {
		// Only the two editable fields are copied back into the shared object; if update fails,
		// nothing is copied and the dialog stays open.
		savedAuthor.setFamilyName(editableAuthor.getFamilyName());
		savedAuthor.setGivenName(editableAuthor.getGivenName());
	    quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS")); // Ditto.
	  }
    }
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    // Cancel resets the fields but leaves the dialog open: blank in insert mode, the last saved
    // values in update mode.
    if (insertMode) {
      authorIDField.setText("");
      givenNamesField.setText("");
      familyNameField.setText("");
      return;
    }
    authorIDField.setText(savedAuthor.getAuthorID());
    givenNamesField.setText(savedAuthor.getGivenName());
    familyNameField.setText(savedAuthor.getFamilyName());
  }
  void quitButton_actionPerformed(ActionEvent e) {
    // Any command other than SUCCESS, in any letter case, counts as abandoning the edit.
    if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) { // There was a failure, pass back a null
		if (insertMode) {																  // or undo changes.
			savedAuthor = null;
		} else if (updateMode){
			// The cancel handler ignores its event argument, so null is passed.
			cancelButton_actionPerformed(null);
		}
	}
	// A parent frame takes precedence and is disposed; a parent dialog is only hidden, which
	// returns control to the caller blocked in setVisible(true) on the modal dialog.
	if (parentFrame!=null) {
		parentFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	    parentFrame.setVisible(false);
	    parentFrame.dispose();
	} else if (parentDialog!=null) {
		parentDialog.setVisible(false);
	}
  }
  public ImageAuthor getAuthor() {
	  return savedAuthor; // Provides the selected image author to the caller.
  }
}
