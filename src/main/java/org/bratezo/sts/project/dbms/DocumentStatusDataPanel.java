/*
 * A form for creating or editing one DocumentStatus. It starts in insert mode; setDocumentType
 * switches to update mode, keeping the given object and editing a clone. Save validates the type
 * ID, writes through the object's insert or update, and then closes by calling the quit handler
 * with the command "SUCCESS". Any other close path clears the result (insert mode) or restores the
 * original field values (update mode). The caller reads the outcome through getDocumentStatus.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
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

import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

/**
 * Simple panel for capturing DocumentStatus details.
 * Can be used to insert or update.
 * To use, place in DocumentStatusDialog.
 */
public class DocumentStatusDataPanel extends JPanel {
  private JFrame parentFrame = null;
  private JDialog parentDialog = null;
  /**
   * savedItem is what the caller gets back: the object passed in for an update, the inserted clone
   * after a successful insert, or null after an insert is abandoned.
   */
  private DocumentStatus savedItem = new DocumentStatus();
  private DocumentStatus editableItem = new DocumentStatus();
  private boolean insertMode = true;
  private boolean updateMode = false;
  private Connection dbConn;
  boolean isUpdateMode = false;
  private basicField typeIDField = new basicField();
  private basicField descriptionField = new basicField();
  JPanel namePanel = new JPanel();
  JPanel nameSubPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  BorderLayout borderLayout2 = new BorderLayout();
  TitledBorder titledBorder3;
  private JButton quitButton = new JButton();
  private JPanel buttonPanel = new JPanel();
  private JButton cancelButton = new JButton();
  private JButton saveButton = new JButton();
  private JLabel jLabel5 = new JLabel();

  public DocumentStatusDataPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    titledBorder2 = new TitledBorder("Document Status Details");
    titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(140, 140, 140)),
                           "General Details");
    namePanel.setBorder(titledBorder2);
    namePanel.setLayout(borderLayout2);
    typeIDField.setOrientation(0);
    typeIDField.setLabel("Type ID");
    quitButton.setText("Quit");
    quitButton.setToolTipText("");
    quitButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    jLabel5.setText("              ");
    jLabel5.setToolTipText("     ");
    this.setPreferredSize(new Dimension(600, 300));
    this.setToolTipText("");
    descriptionField.setLabel("Description");
    descriptionField.setColumns(30);
    nameSubPanel1.setPreferredSize(new Dimension(584, 62));
    nameSubPanel1.add(typeIDField, null);
    nameSubPanel1.add(descriptionField, null);
    add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(jLabel5, null);
    buttonPanel.add(quitButton, null);
    namePanel.add(nameSubPanel1, BorderLayout.NORTH);
    add(namePanel, BorderLayout.CENTER);
  }

  public void initialise() {
    fillComboBoxes();
  }

  public void clearForm() {
    typeIDField.setText("");
    descriptionField.setText("");
  }

  public void setTypeID(String s) {
    if (s != null) {
      typeIDField.setText(s.trim());
    }
  }
  public void setDescription(String s) {
    if (s != null) {
      descriptionField.setText(s.trim());
    }
  }

  public String getDescriptionField() {
    return descriptionField.getText().trim();
  }
  public String getTypeIDField() {
    return typeIDField.getText().trim();
  }

  /**
   * Takes a DocumentStatus despite its name. The type ID is locked because update uses it in its
   * where clause to find the record.
   */
  public void setDocumentType(DocumentStatus me) {
    savedItem = me;
    try {
      editableItem = (DocumentStatus) me.clone();
    } catch (CloneNotSupportedException cne) {
      System.out.println("DocumentStatusDataPanel: attempt to clone object failed.");
    }
    updateMode = true;
    insertMode = false;
    setTypeID(editableItem.getTypeID());
    setDescription(editableItem.getDescription());
    typeIDField.setEditable(false);
  }

  public DocumentStatus getDocumentStatus() {
    return savedItem;
  }

  public void setParent(JFrame parent) {
    parentFrame = parent;
  }

  /**
   * Each call registers one more listener. Closing the window then follows the Quit path, so a
   * window-close discards or restores data just as the Quit button does.
   */
  public void setParentDialog(JDialog parent) {
    parentDialog = parent;
    if (parent != null) {
      // Closing the window behaves like the Quit button.
      parent.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          quitButton_actionPerformed(new ActionEvent(DocumentStatusDataPanel.this, 0, "Quit"));
        }
      });
    }
  }

  /**
   * Clicking Quit passes the button text "Quit", and a window close passes "Quit" explicitly;
   * neither equals "SUCCESS". In update mode this restores the form from savedItem; in insert mode
   * it makes getDocumentStatus return null.
   */
  void quitButton_actionPerformed(ActionEvent e) {
    if (!e.getActionCommand().equalsIgnoreCase("SUCCESS"))
    {
      if (insertMode) {
        savedItem = null;
      }
      else if (updateMode) {
        cancelButton_actionPerformed(null);
      }
    }
    if (parentFrame != null)
    {
      parentFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      parentFrame.setVisible(false);
      parentFrame.dispose();
    }
    else if (parentDialog != null) {
      parentDialog.setVisible(false);
    }
  }

  /**
   * The event is never read, which is why the quit handler can pass null.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    // Restore original data
    if (updateMode) {
      setTypeID(savedItem.getTypeID());
      setDescription(savedItem.getDescription());
    }
    else {
      // Clear fields
      clearForm();
    }
  }

  void saveButton_actionPerformed(ActionEvent e) {
    // A failed check on the type ID aborts without saving or closing.
    boolean OK = typeIDField.verifySelf();
    if (!OK)
      return;

    editableItem.setDescription(getDescriptionField());
    // The type ID is copied only when inserting. An update keeps the clone's original ID, so the
    // where clause still matches the existing record.
    if (insertMode) {
      editableItem.setTypeID(getTypeIDField());
      OK = editableItem.insert();
      if (OK) {
        // The clone becomes the result only after the insert succeeds. On failure the dialog stays
        // open and no message is shown.
        savedItem = editableItem;
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
    }
    else if (updateMode) {
      OK = editableItem.update();
      if (OK) {
        // The caller's original object is patched in place, so a collection holding that object
        // shows the new description after it repaints.
        savedItem.setDescription(getDescriptionField());
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
    }

  }

  private void fillComboBoxes() {
  }

  class yesNoCombo extends labelledComboBox {
    public yesNoCombo() {
      super();
    }
    /**
     * A Boolean true selects "YES" and false selects "NO". Any other value, including null,
     * selects the empty string.
     */
    public void setSelectedItem(Object item) {
      String s = "";
      boolean b = false;
      if (item instanceof Boolean) {
        b = ( (Boolean) item).booleanValue();
        if (b) {
          s = "YES";
        }
        else {
          s = "NO";
        }
      }
      super.setSelectedItem(s);
    }
    /**
     * Case-insensitive on the first letter: "yes" or "y" select "YES", while "n" or "" select
     * "NO". Null clears the selection.
     */
    public void setText(String s) {
      if (s == null) {
        super.setSelectedItem(null);
      }
      else if (s.toUpperCase().startsWith("Y")) {
        super.setSelectedItem("YES");
      }
      else {
        super.setSelectedItem("NO");
      }
    }
  }
}
