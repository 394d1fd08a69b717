/*
 * Form for viewing, adding or editing one Doctor record, with Save, Cancel and Quit buttons. It
 * starts in insert mode; setDoctor switches it to update mode, keeps the caller's object as
 * savedItem and edits a clone in editableItem. Save copies the trimmed field text into
 * editableItem, then inserts or updates it; on success savedItem is made to match and quit runs
 * with the command SUCCESS. Any other quit either nulls savedItem (insert) or restores the saved
 * values (update), then closes the parent frame or hides the parent dialog, after which callers
 * read the outcome through getDoctor.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.CollectorIDField;
import org.bratezo.util.basicField;

public class DoctorDataPanel
    extends JPanel {

  /**
   * When false, setDataEditable turns off both action buttons and every input field.
   */
  private boolean isEditable = true;
  /**
   * On quit only one parent is closed: the frame if it is set, otherwise the dialog.
   */
  private JFrame parentFrame = null;
  private JDialog parentDialog = null;
  /**
   * What getDoctor returns. In update mode it is the very object passed to setDoctor; after a
   * successful insert it is the inserted record; after leaving insert mode without saving it is
   * null.
   */
  protected Doctor savedItem = new Doctor();
  /**
   * Working copy that Save fills from the form and sends to the database, so a failed write never
   * touches savedItem.
   */
  protected Doctor editableItem = new Doctor();
  /**
   * Exactly one of insertMode and updateMode is true at a time. setDoctor is the only place that
   * flips them, so a panel never goes back to insert mode.
   */
  private boolean insertMode = true;
  private boolean updateMode = false;
  boolean isUpdateMode = false;
  CollectorIDField doctorID = new CollectorIDField();
  basicField doctorTitle = new basicField();
  basicField givenNames = new basicField();
  basicField familyName = new basicField();
  basicField address1 = new basicField();
  basicField address2 = new basicField();
  basicField address3 = new basicField();
  basicField address4 = new basicField();
  basicField contactName = new basicField();
  basicField officePhone = new basicField();
  basicField officeFax = new basicField();
  basicField mobilePhone = new basicField();
  basicField pager = new basicField();
  basicField emailAddress = new basicField();
  JPanel namePanel = new JPanel();
  JPanel nameSubPanel1 = new JPanel();
  JPanel nameSubPanel2 = new JPanel();
  JPanel nameSubPanel3 = new JPanel();
  JPanel addressPanel = new JPanel();
  JPanel contactPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  TitledBorder titledBorder3;
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  GridLayout gridLayout1 = new GridLayout();
  private JPanel middlePanel = new JPanel();
  private JButton quitButton = new JButton();
  private JLabel jLabel5 = new JLabel();
  private JPanel buttonPanel = new JPanel();
  private JButton cancelButton = new JButton();
  private JButton saveButton = new JButton();

  /**
   * Errors from jbInit are printed and swallowed, so the panel may be shown only partly built.
   */
  public DoctorDataPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Passing true only stores the flag; it does not re-enable buttons or fields turned off by an
   * earlier false call.
   */
  protected void setDataEditable(boolean editable) {
    isEditable = editable;
    if (!isEditable){
      saveButton.setEnabled(false);
      cancelButton.setEnabled(false);
      setFieldsEditStatus();
    }
  }

  // Method used to set the edit status of any field due
  // to the panel being read-only.

  private void setFieldsEditStatus(){
      doctorID.setEnabled(isEditable);
      doctorTitle.setEnabled(isEditable);
      givenNames.setEnabled(isEditable);
      familyName.setEnabled(isEditable);
      address1.setEnabled(isEditable);
      address2.setEnabled(isEditable);
      address3.setEnabled(isEditable);
      address4.setEnabled(isEditable);
      contactName.setEnabled(isEditable);
      officePhone.setEnabled(isEditable);
      officeFax.setEnabled(isEditable);
      mobilePhone.setEnabled(isEditable);
      pager.setEnabled(isEditable);
      emailAddress.setEnabled(isEditable);
  }

  /**
   * Builds the layout: the Doctor Details panel goes north with three rows (ID and title, given
   * and family names, contact). The middle panel holds the four address lines above the contact
   * fields, and the button bar goes south. Each button forwards its click to the matching
   * _actionPerformed method.
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("Address Details");
    titledBorder2 = new TitledBorder("Doctor Details");
    titledBorder3 = new TitledBorder("Contact Details");
    setLayout(borderLayout1);
    addressPanel.setLayout(gridLayout1);
    namePanel.setBorder(titledBorder2);
    namePanel.setMinimumSize(new Dimension(600, 119));
    namePanel.setPreferredSize(new Dimension(600, 120));
    namePanel.setLayout(borderLayout2);
    addressPanel.setBorder(titledBorder1);
    addressPanel.setMaximumSize(new Dimension(1024, 800));
    addressPanel.setMinimumSize(new Dimension(600, 120));
    addressPanel.setPreferredSize(new Dimension(600, 120));
    contactPanel.setBorder(titledBorder3);
    contactPanel.setMinimumSize(new Dimension(600, 110));
    contactPanel.setPreferredSize(new Dimension(600, 110));
    doctorID.setOrientation(0);
    doctorID.setVerifier();
    doctorTitle.setLabel("Title");
    doctorTitle.setColumns(4);
    givenNames.setColumns(20);
    givenNames.setLabel("Given Name(s)");
    familyName.setLabel("Family Name");
    familyName.setColumns(15);
    contactName.setLabel("Contact");
    contactName.setColumns(42);
    jLabel1.setMinimumSize(new Dimension(250, 10));
    jLabel1.setPreferredSize(new Dimension(250, 0));
    jLabel1.setText("11");
    jLabel2.setMaximumSize(new Dimension(15, 0));
    jLabel2.setMinimumSize(new Dimension(20, 0));
    jLabel2.setPreferredSize(new Dimension(20, 0));
    jLabel2.setText("111111");
    address1.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
    jLabel3.setToolTipText("    ");
    jLabel3.setText("                                  ");
    jLabel4.setText("                               ");
    emailAddress.setColumns(45);
    // Four rows of one column give each address line its own row, 3 pixels apart.
    gridLayout1.setRows(4);
    gridLayout1.setColumns(1);
    gridLayout1.setVgap(3);
    setMaximumSize(new Dimension(650, 600));
    setMinimumSize(new Dimension(600, 350));
    setPreferredSize(new Dimension(600, 400));
    quitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    quitButton.setMnemonic('q');
    quitButton.setText("Quit");
    quitButton.setToolTipText("");
    jLabel5.setText("              ");
    jLabel5.setToolTipText("     ");
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    cancelButton.setMnemonic('c');
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    saveButton.setMnemonic('s');
    saveButton.setText("Save");
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    middlePanel.setPreferredSize(new Dimension(620, 300));
    nameSubPanel1.add(doctorID);
    nameSubPanel1.add(doctorTitle);
    nameSubPanel1.add(jLabel1, null);

    nameSubPanel2.add(givenNames);
    nameSubPanel2.add(familyName);
    nameSubPanel3.add(jLabel2, null);
    nameSubPanel3.add(contactName);
    add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(jLabel5, null);
    buttonPanel.add(quitButton, null);
    add(middlePanel, BorderLayout.CENTER);
    middlePanel.add(addressPanel, BorderLayout.CENTER);
    namePanel.add(nameSubPanel1, BorderLayout.NORTH);
    namePanel.add(nameSubPanel2, BorderLayout.CENTER);
    namePanel.add(nameSubPanel3, BorderLayout.SOUTH);


    address1.setLabel("Addr. 1");
    address2.setLabel("Addr. 2");
    address3.setLabel("Addr. 3");
    address4.setLabel("Addr. 4");
    addressPanel.add(address1);
    addressPanel.add(address2);
    addressPanel.add(address3);
    addressPanel.add(address4);
    middlePanel.add(contactPanel, BorderLayout.SOUTH);
    officePhone.setLabel("Office Phone");
    officeFax.setLabel("Fax");
    mobilePhone.setLabel("Mobile Phone");
    pager.setLabel("Pager");
    emailAddress.setLabel("Email");
    contactPanel.add(officePhone);
    contactPanel.add(jLabel3, null);
    contactPanel.add(officeFax);
    contactPanel.add(mobilePhone);
    contactPanel.add(jLabel4, null);
    contactPanel.add(pager);
    contactPanel.add(emailAddress);
    add(namePanel, BorderLayout.NORTH);
  }

  /**
   * Blanks every field; cancel uses this in insert mode, where there is no saved record to go back
   * to.
   */
  public void clearForm() {
    doctorID.setText("");
    doctorTitle.setText("");
    givenNames.setText("");
    familyName.setText("");
    address1.setText("");
    address2.setText("");
    address3.setText("");
    address4.setText("");
    contactName.setText("");
    officePhone.setText("");
    officeFax.setText("");
    mobilePhone.setText("");
    pager.setText("");
    emailAddress.setText("");
  }

  /**
   * Each setter below ignores null, leaving the field's current text in place, and trims what it
   * stores; for example setDoctorTitle("  Dr ") shows Dr.
   */
  public void setDoctorID(String s) {
    if (s != null)
      doctorID.setText(s.trim());
  }

  public void setDoctorTitle(String s) {
    if (s != null)
      doctorTitle.setText(s.trim());
  }

  public void setGivenNames(String s) {
    if (s != null)
      givenNames.setText(s.trim());
  }

  public void setFamilyName(String s) {
    if (s != null)
      familyName.setText(s.trim());
  }

  public void setAddress1(String s) {
    if (s != null)
      address1.setText(s.trim());
  }

  public void setAddress2(String s) {
    if (s != null)
      address2.setText(s.trim());
  }

  public void setAddress3(String s) {
    if (s != null)
      address3.setText(s.trim());
  }

  public void setAddress4(String s) {
    if (s != null)
      address4.setText(s.trim());
  }

  public void setContactName(String s) {
    if (s != null)
      contactName.setText(s.trim());
  }

  public void setOfficePhone(String s) {
    if (s != null)
      officePhone.setText(s.trim());
  }

  public void setOfficeFax(String s) {
    if (s != null)
      officeFax.setText(s.trim());
  }

  public void setMobilePhone(String s) {
    if (s != null)
      mobilePhone.setText(s.trim());
  }

  public void setPager(String s) {
    if (s != null)
      pager.setText(s.trim());
  }

  public void setEmailAddress(String s) {
    if (s != null)
      emailAddress.setText(s.trim());
  }

  /**
   * Each getter trims the field text, so a field holding only spaces reads back as an empty
   * string.
   */
  public String getEmailAddress() {
    return emailAddress.getText().trim();
  }

  public String getPager() {
    return pager.getText().trim();
  }

  public String getMobilePhone() {
    return mobilePhone.getText().trim();
  }

  public String getOfficeFax() {
    return officeFax.getText().trim();
  }

  public String getOfficePhone() {
    return officePhone.getText().trim();
  }

  public String getContactName() {
    return contactName.getText().trim();
  }

  public String getDoctorID() {
    return doctorID.getText().trim();
  }

  public String getDoctorTitle() {
    return doctorTitle.getText().trim();
  }

  public String getGivenNames() {
    return givenNames.getText().trim();
  }

  public String getFamilyName() {
    return familyName.getText().trim();
  }

  public String getAddress1() {
    return address1.getText().trim();
  }

  public String getAddress2() {
    return address2.getText().trim();
  }

  public String getAddress3() {
    return address3.getText().trim();
  }

  public String getAddress4() {
    return address4.getText().trim();
  }

  public void setParent(JFrame parent){
    parentFrame = parent;
  }

    public void setParentDialog(JDialog parent) {
        parentDialog = parent;
        if (parent != null) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The command Quit is not SUCCESS, so a window close takes the same unsaved
                    // path as the Quit button: savedItem is nulled in insert mode, or the fields
                    // are restored in update mode.
                    quitButton_actionPerformed(new ActionEvent(DoctorDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

  public Doctor getDoctor() {
    return savedItem;
  }

  /**
   * Enters update mode for an existing record. The caller's object is kept as savedItem and stays
   * untouched until an update succeeds, while the form shows a clone. If cloning fails, the
   * message is printed and the form is filled from whatever editableItem held before, at first the
   * Doctor made by the field initialiser.
   */
  public void setDoctor(Doctor me) {
    savedItem = me;
    try {
      editableItem = (Doctor) me.clone();
    }
    catch (CloneNotSupportedException cne) {
      System.out.println("DoctorDataPanel: attempt to clone object failed.");
    }
    updateMode = true;
    insertMode = false;
    setDoctorID(editableItem.getDoctorID());
    setFamilyName(editableItem.getFamilyName());
    setAddress1(editableItem.getAddress1());
    setAddress2(editableItem.getAddress2());
    setAddress3(editableItem.getAddress3());
    setAddress4(editableItem.getAddress4());
    setOfficePhone(editableItem.getOfficePhone());
    setOfficeFax(editableItem.getOfficeFax());
    setContactName(editableItem.getContactName());
    setDoctorTitle(editableItem.getDoctorTitle());
    setGivenNames(editableItem.getGivenNames());
    setMobilePhone(editableItem.getMobilePhone());
    setPager(editableItem.getPager());
    setEmailAddress(editableItem.getEmailAddress());
    // The ID is the record's key in update mode, so it is locked, and Save never copies it back.
    doctorID.setEditable(false);
     doctorID.setCodeMustExist(true); // Code must exist on the database.
  }

  /**
   * In update mode the values come back from savedItem, which only changes on a successful Save,
   * so every edit since the last save is discarded. The event is never read, which lets quit call
   * this with null.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    if (updateMode) { // Restore the saved values over any user edits.
      setDoctorID(savedItem.getDoctorID());
      setFamilyName(savedItem.getFamilyName());
      setAddress1(savedItem.getAddress1());
      setAddress2(savedItem.getAddress2());
      setAddress3(savedItem.getAddress3());
      setAddress4(savedItem.getAddress4());
      setOfficePhone(savedItem.getOfficePhone());
      setOfficeFax(savedItem.getOfficeFax());
      setContactName(savedItem.getContactName());
      setDoctorTitle(savedItem.getDoctorTitle());
      setGivenNames(savedItem.getGivenNames());
      setMobilePhone(savedItem.getMobilePhone());
      setPager(savedItem.getPager());
      setEmailAddress(savedItem.getEmailAddress());
    }
    else {
      clearForm();
    }
  }

  /**
   * Copies every field except the ID into editableItem first, then writes to the database
   * according to the mode. On failure the record's last error is shown, and the panel stays open
   * with the user's input intact.
   */
  void saveButton_actionPerformed(ActionEvent e) {
    boolean OK = false;
    editableItem.setFamilyName(getFamilyName());
    editableItem.setAddress1(getAddress1());
    editableItem.setAddress2(getAddress2());
    editableItem.setAddress3(getAddress3());
    editableItem.setAddress4(getAddress4());
    editableItem.setOfficePhone(getOfficePhone());
    editableItem.setOfficeFax(getOfficeFax());
    editableItem.setContactName(getContactName());
    editableItem.setDoctorTitle(getDoctorTitle());
    editableItem.setGivenNames(getGivenNames());
    editableItem.setMobilePhone(getMobilePhone());
    editableItem.setPager(getPager());
    editableItem.setEmailAddress(getEmailAddress());
    if (insertMode) {
        // The ID is read from the form only when inserting, since it is locked in update mode.
        editableItem.setDoctorID(getDoctorID());
        OK = editableItem.insert();
        if (OK) {

          // The inserted object becomes what getDoctor returns to the caller.
          savedItem = editableItem;
          quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
        }
        else {
          Common.showMessage("SQL Error on Insert", editableItem.getLastErrorMessage());
        }
    } else if (updateMode) {
      OK = editableItem.update();
      if (OK) {
        // The saved values are copied onto savedItem field by field rather than replacing it, so
        // the object the caller passed to setDoctor now shows the changes.
        savedItem.setFamilyName(getFamilyName());
        savedItem.setAddress1(getAddress1());
        savedItem.setAddress2(getAddress2());
        savedItem.setAddress3(getAddress3());
        savedItem.setAddress4(getAddress4());
        savedItem.setOfficePhone(getOfficePhone());
        savedItem.setOfficeFax(getOfficeFax());
        savedItem.setContactName(getContactName());
        savedItem.setDoctorTitle(getDoctorTitle());
        savedItem.setGivenNames(getGivenNames());
        savedItem.setMobilePhone(getMobilePhone());
        savedItem.setPager(getPager());
        savedItem.setEmailAddress(getEmailAddress());
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
      else {
        Common.showMessage("SQL Error on Update", editableItem.getLastErrorMessage());
      }
    }
  }

  /**
   * Any command other than SUCCESS, compared ignoring case, means the user left without saving.
   * Insert mode drops the new record by nulling savedItem, and update mode puts the saved values
   * back in the fields; for example, a Quit click in insert mode makes getDoctor return null.
   */
  void quitButton_actionPerformed(ActionEvent e) {
    if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")){
          if (insertMode)
             savedItem = null;
          else if (updateMode)
             cancelButton_actionPerformed(null);
      }
    // The frame is disposed, while a dialog is only hidden, so a modal dialog's setVisible(true)
    // returns to its caller and the panel can still be read.
    if (parentFrame != null){
           parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
           parentFrame.setVisible(false);
           parentFrame.dispose();

    }
    else if (parentDialog != null)
      parentDialog.setVisible(false);
  }
}
