/*
 * A dialog for creating or picking a sequence. The radio button switches the code field between
 * creating and editing. In create mode, OK inserts a sequence_header row from the entered fields.
 * In edit mode, OK copies the description, author and creation date supplied by the SequenceField
 * into the form. The dialog hides itself after a successful OK or a Cancel, and the caller then
 * reads the outcome through getSequenceCode, getDescription and getAuthor, where blank text comes
 * back as null.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

public class SequenceChooser extends JDialog {

  protected boolean isNewSequence = false;
  /**
   * Holds the trimmed code after OK and becomes null after Cancel, which getSequenceCode reports
   * as null.
   */
  protected String selectedSequenceCode = "";
  JPanel middlePanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel authorPanel = new JPanel();
  JPanel sequenceCodePanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  SequenceField sequenceField = new SequenceField();
  JPanel descriptionPanel = new JPanel();
  basicField descriptionField = new basicField();
  labelledDateField creationDateField = new labelledDateField();
  basicField authorField = new basicField();
  JRadioButton newSequenceRB = new JRadioButton();

  /**
   * Layout failures are only printed, so construction still returns a dialog.
   */
  public SequenceChooser(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public SequenceChooser() {
    this(null, "", false);
  }

  void jbInit() throws Exception {
    sequenceField.setVerifier();
	  sequenceField.addFocusListener(new FocusAdapter(){
			  public void focusLost(FocusEvent e){
				  sequenceField_focusLost(e);
			  }
		  });
    creationDateField.setVerifier();
    middlePanel.setLayout(borderLayout1);
    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    sequenceCodePanel.setLayout(flowLayout1);
    sequenceField.setColumns(15);
    sequenceField.setLabel("Creating Sequence");
    sequenceCodePanel.setBorder(BorderFactory.createEtchedBorder());
    descriptionField.setColumns(34);
    descriptionField.setOrientation(javax.swing.SwingConstants.TOP);
    descriptionField.setLabel("Sequence Description");

    creationDateField.setLabel("Creation Date");
    authorField.setLabel("Author");
    // Starting selected matches the Creating Sequence label set earlier, so the label and mode
    // agree before any event fires.
    newSequenceRB.setSelected(true);
    newSequenceRB.setText("New Sequence");
    newSequenceRB.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  newSequenceRB_actionPerformed(e);
		  }
	  });
    // Property changes on the radio button also re-apply the label and mode, in addition to the
    // action listener.
    newSequenceRB.addPropertyChangeListener(new PropertyChangeListener(){
		  public void propertyChange(PropertyChangeEvent e){
			  newSequenceRB_propertyChange(e);
		  }
	  });
    getContentPane().add(middlePanel);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    middlePanel.add(authorPanel, BorderLayout.SOUTH);
    middlePanel.add(descriptionPanel, BorderLayout.NORTH);
    descriptionPanel.add(descriptionField, null);
    getContentPane().add(sequenceCodePanel, BorderLayout.NORTH);
    sequenceCodePanel.add(newSequenceRB, null);
    sequenceCodePanel.add(sequenceField, null);
    authorPanel.add(authorField, null);
    authorPanel.add(creationDateField, null);
  }

    /**
     * The event is never read, so callers pass null to bring the field's label and mode in line
     * with the radio button; repaint shows the new label.
     */
    void newSequenceRB_propertyChange(PropertyChangeEvent e){
	if (newSequenceRB.isSelected()){
	    sequenceField.setLabel("Creating Sequence");
	    sequenceField.isNewSequence(true);
	}
	else{
	    sequenceField.setLabel("Editing Sequence");
	    sequenceField.isNewSequence(false);
	}
	this.repaint();
    }
    /**
     * The sync method is called directly rather than left to the listeners, so the field always
     * matches the new status.
     */
    public void setNewSequenceStatus(boolean status){
	newSequenceRB.setSelected(status);
	newSequenceRB_propertyChange(null);
    }
    /**
     * Only true has an effect: it hides the mode toggle and relabels the field; false leaves the
     * dialog unchanged.
     */
    public void setSearchOnly(boolean search){
	if (search){
	    newSequenceRB.setVisible(false);
	    sequenceField.setLabel("Run Sequence");
	    this.repaint();
	}
    }


  /**
   * In create mode the dialog stays open when the insert fails, so the user can correct the input;
   * in edit mode it always closes after copying the stored details into the form.
   */
  void okButton_actionPerformed(ActionEvent e) {
	// The code is captured first because createNewSequenceEntry reads it back through
	// getSequenceCode.
	selectedSequenceCode = sequenceField.getText().trim();
      if (newSequenceRB.isSelected()) {
	  boolean ok = createNewSequenceEntry();
          if (ok)
          	this.setVisible(false);
      }
      else {
          descriptionField.setText(sequenceField.getName());
          authorField.setText(sequenceField.getAuthor());

          creationDateField.setDate(sequenceField.getCreationDate());
         this.setVisible(false);
      }


  }

  void cancelButton_actionPerformed(ActionEvent e) {
	selectedSequenceCode = null;
    this.setVisible(false);
  }

  /**
   * Binds the four values as parameters; blank code, description or author reach the statement as
   * null through the getters. On SQLException the message is shown to the user and false is
   * returned.
   */
  private boolean createNewSequenceEntry() {
	   String sql = "insert into sequence_header(sequence_code,description,author,created_on) values ( ?,?,?,?)";
      System.out.println(sql);
      try {
          Connection conn = Common.getConnection();
          PreparedStatement ps = conn.prepareStatement(sql);
          ps.setString(1, this.getSequenceCode());
          ps.setString(2, this.getDescription());
          ps.setString(3, this.getAuthor());
          ps.setDate(4, creationDateField.getDate());
          ps.execute();
          return true;
      } catch (SQLException sex) {
          String errMess = sex.getMessage();
          Common.showMessage("Error on Save", "Insert of new sequence failed -\n" + errMess);
          return false;
      }



  }
  /**
   * Turns the stored code into a SQL literal: blank gives the word null, otherwise the trimmed
   * text in single quotes, e.g. " ab " becomes 'ab'.
   */
  private String getSQLSequenceCode(){
	 if (selectedSequenceCode.trim().equals(""))
		 return "null";
	 else
		 return "'" + selectedSequenceCode.trim() + "'";
 }
 /**
  * Same rule as the code literal, applied to the description field.
  */
 private String getSQLDescription(){
	 if (descriptionField.getText().trim().equals(""))
		 return "null";
	 else
		 return "'" + descriptionField.getText().trim() + "'";
 }
 private String getSQLAuthor(){
	 if (authorField.getText().trim().equals(""))
		 return "null";
	 else
		 return "'" + authorField.getText().trim() + "'";
 }
 /**
  * Null and blank both give null, e.g. after Cancel or with an empty field; otherwise the trimmed
  * code.
  */
 public String getSequenceCode(){
	 if (selectedSequenceCode == null)
		 return null;
	 else if ( selectedSequenceCode.trim().equals("") )
		 return null;
	 else
		 return selectedSequenceCode.trim();
 }
 /**
  * Whitespace-only text counts as blank and gives null, so no empty string is bound on insert.
  */
 public String getDescription(){

	 if (descriptionField.getText().trim().equals(""))
		 return null;
	 else
		 return descriptionField.getText().trim();
 }
 public String getAuthor(){
	 if (authorField.getText().trim().equals(""))
		 return null;
	 else
		 return authorField.getText().trim();
 }

    void newSequenceRB_actionPerformed(ActionEvent e) {
        this.newSequenceRB_propertyChange(null);
    }

    /**
     * Only in edit mode: the form is refreshed from the field each time focus leaves it, before OK
     * is pressed.
     */
    void sequenceField_focusLost(FocusEvent e) {
        if (!this.newSequenceRB.isSelected()) {

            descriptionField.setText(sequenceField.getName().trim());
            authorField.setText(sequenceField.getAuthor().trim());

            creationDateField.setDate(sequenceField.getCreationDate());

        }
    }
}
