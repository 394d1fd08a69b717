/*
 * Shows one hospital record as a Swing form and saves it through Hospital's insert or update
 * methods. The panel starts in insert mode on a fresh Hospital. setHospital switches it to update
 * mode, keeps the caller's object as savedItem and edits a clone held in editableItem. Save
 * verifies the ID, copies the trimmed form text into editableItem and writes it. On success Save
 * calls the quit handler with the "SUCCESS" command, which skips any undo and closes the parent
 * frame or hides the parent dialog. A quit without success makes getHospital return null after an
 * insert, or resets the form to savedItem after an update.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.util.basicField;

public class HospitalDataPanel extends JPanel
{
  /**
   * When false, setDataEditable disables Save, Cancel and every input field.
   */
  private boolean isEditable = true;
  private JFrame parentFrame = null;
  private JDialog parentDialog = null;
  /**
   * Record reported back through getHospital. In update mode this is the caller's own object,
   * refreshed field by field after a successful update. In insert mode it becomes editableItem on
   * a successful insert, and null when the panel is quit without saving.
   */
  protected Hospital savedItem = new Hospital();
  /**
   * Working copy that Save fills from the form and writes to the database, so a failed write
   * leaves savedItem untouched.
   */
  protected Hospital editableItem = new Hospital();
  /**
   * Exactly one of the two mode flags is true. Insert mode holds until setHospital switches to
   * update mode, and the flags decide whether Save inserts or updates and what Quit and Cancel
   * undo.
   */
  private boolean insertMode = true;
  private boolean updateMode = false;

  Connection dbConn;
  boolean isUpdateMode = false;
  LocationIDField hospitalID    = new LocationIDField();
  basicField hospitalName       = new basicField();
  basicField address1           = new basicField();
  basicField address2           = new basicField();
  basicField address3           = new basicField();
  basicField address4           = new basicField();
  basicField contactName        = new basicField();
  basicField officePhone        = new basicField();
  basicField officeFax          = new basicField();
  basicField nurseryPhone       = new basicField();
  JPanel namePanel              = new JPanel();
  JPanel nameSubPanel1          = new JPanel();
  JPanel nameSubPanel3          = new JPanel();
  JPanel addressPanel           = new JPanel();
  JPanel contactPanel           = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  TitledBorder titledBorder3;
  GridLayout gridLayout1 = new GridLayout();
  private JPanel middlePanel = new JPanel();
  private BorderLayout borderLayout3 = new BorderLayout();
  private JButton quitButton = new JButton();
  private JPanel buttonPanel = new JPanel();
  private JButton cancelButton = new JButton();
  private JButton saveButton = new JButton();
  private JLabel jLabel5 = new JLabel();


  public HospitalDataPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Only the false case changes the buttons and fields; passing true just records the flag.
   */
  protected void setDataEditable(boolean editable)
  {
    isEditable = editable;
    if (!isEditable)
    {
      saveButton.setEnabled(false);
      cancelButton.setEnabled(false);
      setFieldsEditStatus();
    }
  }

  private void setFieldsEditStatus()
  {
    hospitalID.setEnabled(isEditable);
    contactName.setEnabled(isEditable);
    hospitalName.setEnabled(isEditable);
    address1.setEnabled(isEditable);
    address2.setEnabled(isEditable);
    address3.setEnabled(isEditable);
    address4.setEnabled(isEditable);
    officePhone.setEnabled(isEditable);
    officeFax.setEnabled(isEditable);
    nurseryPhone.setEnabled(isEditable);
  }

  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder("Address Details");
    titledBorder2 = new TitledBorder("Hospital Details");
    titledBorder3 = new TitledBorder("Contact Details");
    this.setLayout(borderLayout1);
    addressPanel.setLayout(gridLayout1);
    namePanel.setBorder(titledBorder2);
    addressPanel.setBorder(titledBorder1);
    // The ID field starts configured for inserting: a value is mandatory, and the must-exist check
    // stays off until setHospital turns it on for an existing record.
    hospitalID.setOrientation(0);
    hospitalID.setVerifier();
    hospitalID.setCodeMustExist(false);
    hospitalID.setMandatoryDataEntry(true);
    contactName.setLabel("Contact");
    contactName.setColumns(42);
    namePanel.setLayout(borderLayout2);
    jLabel2.setMaximumSize(new Dimension(15, 0));
    jLabel2.setMinimumSize(new Dimension(20, 0));
    jLabel2.setPreferredSize(new Dimension(20, 0));
    jLabel2.setText("111111");
    contactPanel.setBorder(titledBorder3);
    contactPanel.setMinimumSize(new Dimension(150, 59));
    address1.setMaximumSize(new Dimension(2147483647, 21));
    // Four rows by one column gives one row per address line, stacked with 3 pixels between them.
    gridLayout1.setRows(4);
    gridLayout1.setColumns(1);
    gridLayout1.setVgap(3);
    hospitalName.setLabel("Hospital Name");
    hospitalName.setColumns(22);
    middlePanel.setLayout(borderLayout3);
    // Each button delegates to a handler method, so the same logic can also be driven from code:
    // Save calls the quit handler itself, and closing the parent dialog calls it too.
    quitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    quitButton.setMnemonic('q');
    quitButton.setText("Quit");
    quitButton.setToolTipText("");
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    cancelButton.setMnemonic('c');
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    saveButton.setMnemonic('s');
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    jLabel5.setText("              ");
    jLabel5.setToolTipText("     ");
    this.setPreferredSize(new Dimension(604, 300));
    nameSubPanel1.add(hospitalID, null);
    nameSubPanel1.add(hospitalName, null);
    nameSubPanel3.add(jLabel2, null);
    nameSubPanel3.add(contactName);
    // Final layout: buttons along the south edge, the ID, name and contact rows in the north, and
    // the middle panel holding the four address lines above the contact phone numbers.
    this.add(buttonPanel,      BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(jLabel5, null);
    buttonPanel.add(quitButton, null);
    namePanel.add(nameSubPanel1, BorderLayout.NORTH);
    namePanel.add(nameSubPanel3, BorderLayout.CENTER);
    address1.setLabel("Addr. 1");
    address2.setLabel("Addr. 2");
    address3.setLabel("Addr. 3");
    address4.setLabel("Addr. 4");
    addressPanel.add(address1);
    addressPanel.add(address2);
    addressPanel.add(address3);
    addressPanel.add(address4);
    this.add(middlePanel, BorderLayout.CENTER);
    middlePanel.add(contactPanel, java.awt.BorderLayout.SOUTH);
    officePhone.setLabel("Office Phone");
    officeFax.setLabel("Fax");
    nurseryPhone.setLabel("Nursery Phone");
    contactPanel.add(officePhone);
    contactPanel.add(officeFax);
    contactPanel.add(nurseryPhone);
    this.add(namePanel, java.awt.BorderLayout.NORTH);
    middlePanel.add(addressPanel, java.awt.BorderLayout.CENTER);
  }

  /**
   * Cancel uses this in insert mode. It empties the visible text only and does not touch
   * editableItem or savedItem.
   */
  public void clearForm()
  {
    hospitalID.setText("");
    hospitalName.setText("");
    address1.setText("");
    address2.setText("");
    address3.setText("");
    address4.setText("");
    contactName.setText("");
    officePhone.setText("");
    officeFax.setText("");
    nurseryPhone.setText("");
  }
  /**
   * All ten setters ignore null, so a null property on a Hospital leaves whatever text the field
   * already shows. Non-null values are trimmed before display.
   */
  public void setHospitalID(String s)
  {
    if (s != null)
    {
      hospitalID.setText(s.trim());
    }
  }
  public void setHospitalName(String s)
  {
    if (s != null)
    {
      hospitalName.setText(s.trim());
    }
  }
  public void setAddress1(String s)
  {
    if (s != null)
    {
      address1.setText(s.trim());
    }
  }
  public void setAddress2(String s)
  {
    if (s != null)
    {
      address2.setText(s.trim());
    }
  }
  public void setAddress3(String s)
  {
    if (s != null)
    {
      address3.setText(s.trim());
    }
  }
  public void setAddress4(String s)
  {
    if (s != null)
    {
      address4.setText(s.trim());
    }
  }
  public void setContactName(String s)
  {
    if (s != null)
    {
      contactName.setText(s.trim());
    }
  }
  public void setOfficePhone(String s)
  {
    if (s != null)
    {
      officePhone.setText(s.trim());
    }
  }
  public void setOfficeFax(String s)
  {
    if (s != null)
    {
      officeFax.setText(s.trim());
    }
  }
  public void setNurseryPhone(String s)
  {
    if (s != null)
    {
      nurseryPhone.setText(s.trim());
    }
  }


  /**
   * Every getter trims the field text, so values stored by Save never carry leading or trailing
   * spaces.
   */
  public String getNurseryPhone()
  {
    return nurseryPhone.getText().trim();
  }
  public String getOfficeFax()
  {
    return officeFax.getText().trim();
  }
  public String getOfficePhone()
  {
    return officePhone.getText().trim();
  }
  public String getContactName()
  {
    return contactName.getText().trim();
  }
  public String getHospitalID()
  {
    return hospitalID.getText().trim();
  }
  public String getHospitalName()
  {
    return hospitalName.getText().trim();
  }
  public String getAddress1()
  {
    return address1.getText().trim();
  }
  public String getAddress2()
  {
    return address2.getText().trim();
  }
  public String getAddress3()
  {
    return address3.getText().trim();
  }
  public String getAddress4()
  {
    return address4.getText().trim();
  }

  /**
   * The form is loaded from a clone, so typing never alters the caller's object; that object
   * changes only after an update succeeds.
   */
  public void setHospital(Hospital me)
  {
    savedItem = me;
    try
    {
      editableItem = (Hospital)me.clone();
    }
    catch(CloneNotSupportedException cne)
    {
      System.out.println("HospitalDataPanel: attempt to clone object failed.");
    }

    updateMode = true;
    insertMode = false;
    setHospitalID(editableItem.getHospitalID());
    setHospitalName(editableItem.getHospitalName());
    setAddress1(editableItem.getAddress1());
    setAddress2(editableItem.getAddress2());
    setAddress3(editableItem.getAddress3());
    setAddress4(editableItem.getAddress4());
    setOfficePhone(editableItem.getOfficePhone());
    setOfficeFax(editableItem.getOfficeFax());
    setContactName(editableItem.getContactName());
    setNurseryPhone(editableItem.getNurseryPhone());

    // In update mode Save never copies the ID back from the form, so the field is locked to keep
    // the form and the cloned ID in step. The must-exist check that jbInit left off is switched on
    // here.
    hospitalID.setEditable(false);
    hospitalID.setCodeMustExist(true);
  }

  /**
   * After the panel closes this returns null when an insert was quit without saving, the inserted
   * object after a successful insert, and the caller's object, possibly updated, in update mode.
   */
  public Hospital getHospital()
  {
    return savedItem;
  }

  /**
   * A frame set here takes precedence over a dialog when quitting: the frame is disposed, while a
   * dialog is only hidden.
   */
  public void setParent(JFrame parent)
  {
    parentFrame = parent;
  }

  public void setParentDialog(JDialog parent)
  {
    parentDialog = parent;
    if (parent != null)
    {
      // Closing the window behaves like the Quit button.
      parent.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // "Quit" is not "SUCCESS", so the quit handler takes its undo path: savedItem becomes
          // null in insert mode, and the form is reset in update mode.
          quitButton_actionPerformed(new ActionEvent(HospitalDataPanel.this, 0, "Quit"));
        }
      });
    }
  }

  /**
   * The action command distinguishes a successful save ("SUCCESS") from a user quit. For the Quit
   * button, Swing uses the button text as the command.
   */
  void quitButton_actionPerformed(ActionEvent e)
  {
    if(!e.getActionCommand().equalsIgnoreCase("SUCCESS"))
    {
      if(insertMode)
      {
        // Nulling savedItem lets whoever owns the panel learn from getHospital that nothing was
        // inserted.
        savedItem = null;
      }
      else
      {
        if(updateMode)
        {
          // Passes null, which the cancel handler never reads.
          cancelButton_actionPerformed(null);
        }
      }
    }

    if(parentFrame != null)
    {
      // The frame is set to dispose on close, then hidden and disposed, which releases its window
      // resources.
      parentFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      parentFrame.setVisible(false);
      parentFrame.dispose();
    }
    else
    {
      if(parentDialog != null)
      {
        parentDialog.setVisible(false);
      }
    }
  }

  /**
   * Called when cancel button pressed
   * @param actionEvent ActionEvent
   */
  void cancelButton_actionPerformed(ActionEvent actionEvent)
  {
    // Update mode restores the form from savedItem, which still holds the last saved values
    // because only a successful update changes it. Insert mode has nothing to restore, so the form
    // is emptied.
    if(updateMode)
    {
      setHospitalID(savedItem.getHospitalID());
      setHospitalName(savedItem.getHospitalName());
      setAddress1(savedItem.getAddress1());
      setAddress2(savedItem.getAddress2());
      setAddress3(savedItem.getAddress3());
      setAddress4(savedItem.getAddress4());
      setOfficePhone(savedItem.getOfficePhone());
      setOfficeFax(savedItem.getOfficeFax());
      setContactName(savedItem.getContactName());
      setNurseryPhone(savedItem.getNurseryPhone());
    }
    else
    {
      clearForm();
    }
  }

  /**
   * Called when the Save push-button is clicked
   * @param actionEvent ActionEvent
   */
  void saveButton_actionPerformed(ActionEvent actionEvent)
  {
    boolean OK = false;

    // The ID is checked first. On failure nothing is copied or written, and the form stays open
    // for correction.
    OK = hospitalID.verifySelf();
    if (!OK)
    {
      return;
    }

    // The ID is left out here because in update mode the clone already fixes it; insert mode sets
    // it below.
    editableItem.setHospitalName(getHospitalName());
    editableItem.setAddress1(getAddress1());
    editableItem.setAddress2(getAddress2());
    editableItem.setAddress3(getAddress3());
    editableItem.setAddress4(getAddress4());
    editableItem.setOfficePhone(getOfficePhone());
    editableItem.setOfficeFax(getOfficeFax());
    editableItem.setContactName(getContactName());
    editableItem.setNurseryPhone(getNurseryPhone());

    if(insertMode)
    {
      editableItem.setHospitalID(getHospitalID());
      // When insert returns false the form stays open, and the text from getLastErrorMessage is
      // shown.
      OK = editableItem.insert();
      if(OK)
      {
        // The written object becomes the result, so getHospital returns exactly what was inserted.
        savedItem = editableItem;
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
      else
      {
        Common.showMessage("SQL Error on Insert", editableItem.getLastErrorMessage());
      }
    }
    else
    {
      if(updateMode)
      {
        OK = editableItem.update();
        if(OK)
        {
          // savedItem is the caller's own object, so copying the form values into it field by
          // field passes the update back without replacing the reference.
          savedItem.setHospitalName(getHospitalName());
          savedItem.setAddress1(getAddress1());
          savedItem.setAddress2(getAddress2());
          savedItem.setAddress3(getAddress3());
          savedItem.setAddress4(getAddress4());
          savedItem.setOfficePhone(getOfficePhone());
          savedItem.setOfficeFax(getOfficeFax());
          savedItem.setContactName(getContactName());
          savedItem.setNurseryPhone(getNurseryPhone());

          quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
        }
        else
        {
          Common.showMessage("SQL Error on Update", editableItem.getLastErrorMessage());
        }
      }
    }
  }
}
