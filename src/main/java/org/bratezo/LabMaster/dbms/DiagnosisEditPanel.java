/*
 * Edits or creates one diagnosis row, either from a dialog or from a frame. It holds two copies of
 * the row: the caller's object (savedDiagnosis) and a clone that takes the field edits. The panel
 * starts in insert mode; setDiagnosis switches it to update mode. Save writes the clone to the
 * database, copies the result back to the saved object, and closes the window. Quit, Cancel and
 * closing the window restore or discard the edits, so getDiagnosis returns null after an abandoned
 * insert and the original object after an update.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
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
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.basicField;

public class DiagnosisEditPanel extends JPanel {

    /** The logger instance. */
    private static Logger logger = Logger.getLogger(DiagnosisEditPanel.class.getName());

    /** If this record is part of a master-detail set, this contains the master */
    private DiagnosisHeader masterDiagnosis = null;
    /** The original record being edited */
    private Diagnosis savedDiagnosis = new Diagnosis();
    /** The editable diagnosis object, on which edits are performed */
    private Diagnosis editableDiagnosis = new Diagnosis();
    /** Mode of editing panel is in insert (default) or update */
    private boolean insertMode = true, updateMode = false;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton saveButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel dataPanel = new JPanel();
  basicField diagnosisCodeField = new basicField();
  basicField descriptionField = new basicField();
  basicField subCodeField = new basicField();
  private Frame parent = null;
  private JFrame parentFrame = null;
  private JDialog parentDialog = null;



  private JLabel jLabel2 = new JLabel();
  private JButton quitButton = new JButton();
  private Component component1;
  private Component component3;

  public DiagnosisEditPanel() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Sets up the panel in update mode for the given row.
   */
  public DiagnosisEditPanel(Diagnosis me) {
    this();
    setDiagnosis(me);
  }

  public void setParent(JFrame pf) {
    parent = pf; parentFrame = pf;
  }

  public void setParentDialog(JDialog pd) {
    parentDialog = pd;
    // Closing the window sends a command other than "SUCCESS", so an unsaved insert is discarded.
    if (pd != null) {
      // Closing the window behaves like the Quit button.
      pd.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          quitButton_actionPerformed(new ActionEvent(DiagnosisEditPanel.this, 0, "Quit"));
        }
      });
    }
  }


  public void setDiagnosis(Diagnosis me)  {
      savedDiagnosis = me;
      

      // Edits go to the clone, so the caller's row keeps its values until an update succeeds. The
      // clone is shallow, but its fields are immutable strings.
      try {
            editableDiagnosis = (Diagnosis) me.clone();
        } catch (CloneNotSupportedException cne) {
            System.out.println("DiagnosisEditPanel: attempt to clone object failed.");
      }

      updateMode = true; insertMode = false;

      // The code is part of the key that update() matches on, so it is locked in update mode.
      diagnosisCodeField.setEditable( false );
      diagnosisCodeField.setText( editableDiagnosis.getDiagnosisCode() );
      descriptionField.setText( editableDiagnosis.getDescription() );
      subCodeField.setText(editableDiagnosis.getSubCode());
  }

  void jbInit() throws Exception {
    component1 = Box.createVerticalStrut(8);
    component3 = Box.createVerticalStrut(8);
    this.setLayout(borderLayout1);
    this.setPreferredSize(new Dimension( 600, 140 ));

    saveButton.setText("Save");
    saveButton.setMnemonic('s');
    saveButton.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      saveButton_actionPerformed(e);
    }
    });
    cancelButton.setText("Cancel");


    cancelButton.setMnemonic('c');
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });

    diagnosisCodeField.setLabel(" Diagnosis Code");
    // Both key fields are forced to upper case as the user types.
    diagnosisCodeField.setTextCase("UPPER");
    diagnosisCodeField.setPreferredSize(new Dimension( 150, 22 ));
    diagnosisCodeField.setMaximumSize(new Dimension( 200, 22 ));
    descriptionField.setLabel("       Description");
    descriptionField.setPreferredSize(new Dimension( 300, 22 ));
    descriptionField.setMaximumSize(new Dimension( 550, 22 ));
    subCodeField.setLabel("          Sub Code");
    subCodeField.setPreferredSize(new Dimension( 150, 22 ));
    subCodeField.setMaximumSize(new Dimension( 200, 22 ));
    subCodeField.setToolTipText("");
    subCodeField.setTextCase("UPPER");
    dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    dataPanel.setBorder(BorderFactory.createEtchedBorder());
    quitButton.setToolTipText("");
    quitButton.setText("Quit");
    quitButton.setMnemonic('q');
    quitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    jLabel2.setToolTipText("     ");
    jLabel2.setText("              ");

    this.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(jLabel2, null);
    buttonPanel.add(quitButton, null);
    this.add(dataPanel, BorderLayout.CENTER);
    dataPanel.add(component1, null);
    dataPanel.add(diagnosisCodeField, null);
    dataPanel.add(subCodeField, null);
    dataPanel.add(descriptionField, null);
    dataPanel.add(component3, null);
  }

  /**
   * Description and sub code are copied from the fields in both modes. The code field is read only
   * on insert, because it cannot be edited in update mode.
   */
  void saveButton_actionPerformed(ActionEvent e) {
    boolean OK = false;

    editableDiagnosis.setDescription(descriptionField.getText());
    editableDiagnosis.setSubCode(subCodeField.getText());

    if (insertMode) {
        editableDiagnosis.setDiagnosisCode(diagnosisCodeField.getText());
        OK = editableDiagnosis.insert();
        if (OK) {
            // The new object replaces the blank placeholder, so getDiagnosis hands the inserted
            // row to the caller.
            savedDiagnosis = editableDiagnosis;
            quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
        } else {
            String errorMessage = editableDiagnosis.getLastErrorMessage();
            if (errorMessage != null) {
                Common.showMessage(parentFrame, "Insert Failure", errorMessage);
            } else {
                Common.showMessage(parentFrame, "Insert Failure", "No further details available.");
            }
        }
    } else
    if (updateMode) {
      // If the update fails, no message is shown and the panel stays open with the user's edits.
      OK = editableDiagnosis.update();
      if (OK) {
        // Copying into the saved object in place updates the row that a table model already holds,
        // so only a row-changed notification is needed.
        savedDiagnosis.setDescription(editableDiagnosis.getDescription());
        savedDiagnosis.setSubCode(editableDiagnosis.getSubCode());
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
    }
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    // In insert mode under a master, the code field goes back to the master's locked code;
    // otherwise it goes back to the saved row's code.
    diagnosisCodeField.setText(insertMode && masterDiagnosis != null
        ? masterDiagnosis.getDiagnosisCode() : savedDiagnosis.getDiagnosisCode());
    descriptionField.setText(savedDiagnosis.getDescription());
    subCodeField.setText(savedDiagnosis.getSubCode());
  }

  /**
   * The action command "SUCCESS" is compared case-insensitively. Any other command counts as
   * abandoning the edit, including "Quit" from the button or from closing the window.
   */
  void quitButton_actionPerformed(ActionEvent e) {
      // First determine whether operation has succeeded. If not, clear savedDiagnosis
      // so that, if the dialog is launched from a TableModel, it will be passed null
      // (and not add the object)
      if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
          if (insertMode) {
              // Nulling the saved object tells an inserting caller that there is nothing to add.
              savedDiagnosis = null;
          } else if (updateMode) {
              // In update mode, only the fields are reset; the saved object was never changed.
              cancelButton_actionPerformed(null);
          }
      }

      // Now we'll close the calling dialog or frame, whichever applies
      if (parentFrame != null) {
        // A frame parent is disposed, but a dialog parent is only hidden, so its owner can still
        // call getDiagnosis after setVisible returns.
        parentFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        parentFrame.setVisible(false);
        parentFrame.dispose();
      } else
      if (parentDialog != null) {
        parentDialog.setVisible(false);
      }
  }

  public Diagnosis getDiagnosis() {
      return savedDiagnosis;
  }


  /**
   * A new row inserted under a master header always takes the master's code, because the field is
   * filled and disabled here and insert reads the field.
   */
  public void setMasterDiagnosis(DiagnosisHeader dh) {
      masterDiagnosis = dh;
      diagnosisCodeField.setText(masterDiagnosis.getDiagnosisCode());
      diagnosisCodeField.setEnabled(false);
  }

}
