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
import javax.swing.border.TitledBorder;

import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

/** 
* Data panel for editing a single document type, with save, cancel
* and quit workflow controls and parent references.
*/
public class DocumentTypesDataPanel extends JPanel
{
   private JFrame parentFrame = null;
   private JDialog parentDialog = null;
   /**
    * In insert mode starts as an empty item, becomes null if the user quits without saving and the
    * inserted item after a save; in update mode it is the caller's own row object.
    */
   private DocumentTypes savedItem = new DocumentTypes();
   /**
    * Save writes this copy to the database, so the caller's row changes only after the write
    * succeeds.
    */
   private DocumentTypes editableItem = new DocumentTypes();
   /**
    * Insert until setDocumentType() switches to update; exactly one of the two is true.
    */
   private boolean insertMode = true;
   private boolean updateMode = false;
   private Connection dbConn;
   boolean isUpdateMode = false;

   // GUI Components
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

   /**
    * Construct DocumentTypesDataPanel.
    */
   public DocumentTypesDataPanel()
   {
      try {
         jbInit();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void jbInit() throws Exception
   {
      this.setLayout(borderLayout1);
      titledBorder2 = new TitledBorder("Staff Details");
      titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(140, 140, 140)), "General Details");
      namePanel.setBorder(titledBorder2);
      namePanel.setLayout(borderLayout2);

      typeIDField.setOrientation(0);
      typeIDField.setLabel("Type ID");
      
      quitButton.setText("Quit");
      quitButton.setToolTipText("");
      quitButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            quitButton_actionPerformed(e);
         }
      });
      buttonPanel.setBorder(BorderFactory.createEtchedBorder());
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancelButton_actionPerformed(e);
         }
      });
      saveButton.setText("Save");
      saveButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            saveButton_actionPerformed(e);
         }
      });
      // Blank text acts as a spacer between Cancel and Quit.
      jLabel5.setText("              ");
      jLabel5.setToolTipText("     ");
      
      this.setPreferredSize(new Dimension(600, 300));
      this.setToolTipText("");
      descriptionField.setLabel("Description");
      descriptionField.setColumns(30);
      nameSubPanel1.setPreferredSize(new Dimension(584, 62));
      nameSubPanel1.add(typeIDField, null);

      nameSubPanel1.add(descriptionField, null);
      this.add(buttonPanel, BorderLayout.SOUTH);

      buttonPanel.add(saveButton, null);
      buttonPanel.add(cancelButton, null);
      buttonPanel.add(jLabel5, null);
      buttonPanel.add(quitButton, null);

      namePanel.add(nameSubPanel1, BorderLayout.NORTH);
      this.add(namePanel, BorderLayout.CENTER);
   }

   /**
    * Fill all combo boxes with initialisation parameters.
    */
   public void initialise()
   {
      fillComboBoxes();
   }

   /**
    * Clears all screen fields
    */
   public void clearForm()
   {
      // clear the form fields here
      typeIDField.setText("");
      descriptionField.setText("");

   }

   public void setTypeID(String s)
   {
      // A null value leaves the field's current text untouched rather than clearing it.
      if (s != null) {
         typeIDField.setText(s.trim());
      }
   }

   public void setDescription(String s)
   {
      if (s != null) {
         descriptionField.setText(s.trim());
      }
   }

   /**
    * get the contents for the description field. 
    *
    * @return String
    */
   public String getDescriptionField()
   {
      return descriptionField.getText().trim();
   }

   /**
    * get the contents for the type id field 
    *
    * @return String
    */
   public String getTypeIDField()
   {
      return typeIDField.getText().trim();
   }

   /**
    *  Set the attributes of the screen object 
    */
   public void setDocumentType(DocumentTypes me)
   {
      // Kept by reference; only the editable copy is cloned.
      savedItem = me;
      try {
         editableItem = (DocumentTypes) me.clone();
      }
      catch (CloneNotSupportedException cne) {
         System.out.println("DocumentTypesDataPanel: attempt to clone object failed.");
      }
      updateMode = true;
      insertMode = false;
      // Now build the panel here
      setTypeID(editableItem.getTypeID());
      setDescription(editableItem.getDescription());

      // The type ID is the key update() matches on, so it is locked once a row is loaded.
      typeIDField.setEditable(false);
   }

   /**
    * Returns DocumentTypes object
    */
   public DocumentTypes getDocumentTypes()
   {
      return savedItem;
   }

   /**
    * Any JPanel that is packed into a top level frame needs to
    * reference that frame to allow it to be closed at the end
    * of workflow.
    */
   public void setParent(JFrame parent)
   {
      this.parentFrame = parent;
   }

   /**
    * Any JPanel that is packed into a modal JDialog needs to
    * reference that Dialog to allow it to be hidden at the end
    * of workflow.
    */
   public void setParentDialog(JDialog parent)
   {
      this.parentDialog = parent;
      if (parent != null)
      {
         // Closing the window behaves like the Quit button.
         parent.addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               // The command is not SUCCESS, so an insert in progress ends with a null result.
               quitButton_actionPerformed(new ActionEvent(DocumentTypesDataPanel.this, 0, "Quit"));
            }
         });
      }
   }

   /**
    * Button hooks
    */
   void quitButton_actionPerformed(ActionEvent e)
   {
      // Without a successful save, discard or revert the edits
      if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
         // An insert drops its result so the caller adds no row; an update only restores the
         // screen fields, since the saved row was never changed.
         if (insertMode) {
            savedItem = null;
         }
         else if (updateMode) {
            cancelButton_actionPerformed(null);
         }
      }
      // clean up and quit
      if (parentFrame != null) {
         parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         parentFrame.setVisible(false);
         parentFrame.dispose();
      }
      else if (parentDialog != null) {
         // Only hidden, not disposed, so the owner can still read the result after the modal
         // setVisible() returns.
         parentDialog.setVisible(false);
      }
   }

   void cancelButton_actionPerformed(ActionEvent e)
   {
      // Update restores the saved values; since the setters skip nulls, a null saved field keeps
      // whatever was typed.
      if (updateMode) {
         setTypeID(savedItem.getTypeID());
         setDescription(savedItem.getDescription());
      }
      else {
         clearForm();
      }
   }

   void saveButton_actionPerformed(ActionEvent e)
   {
      // Only the type ID is validated; on failure nothing is written and the panel stays open.
      boolean OK = typeIDField.verifySelf();
      if (!OK) { // Field failed validity check. Return
         return;
      }
      // The description is taken in both modes, the type ID only on insert because it is locked on
      // update.
      editableItem.setDescription(getDescriptionField());
      if (insertMode) {
         editableItem.setTypeID(getTypeIDField());
         // A failed insert or update leaves the panel open and savedItem unchanged.
         OK = editableItem.insert();
         if (OK) {
            // The new item becomes the result the dialog hands back; SUCCESS then skips the
            // discard step in quit.
            savedItem = editableItem;
            quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
         }
      }
      else if (updateMode) {
         OK = editableItem.update();
         if (OK) {
            // Copies the new description onto the caller's row so the table shows it without a
            // reload.
            savedItem.setDescription(getDescriptionField());
            quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
         }
      }
   }

   /**
    * This panel has no combo boxes to fill.
    */
   private void fillComboBoxes()
   {
      
   } // fillComboBoxes()

   // =======================================================================
   // INNER CLASSES
   // =======================================================================
   /**
    * LabelledComboBox set up to behave like a standard Yes/No combo.
    * Extends labelledComboBox and uses the setSelectedItem() method to
    * turn Java booleans into appropriate Yes or No selections in list.
    */
   class yesNoCombo extends labelledComboBox
   {
      public yesNoCombo()
      {
         super();
      } // yesNoCombo()

      /**
       * Modifies setSelectedItem() method to handle passed booleans.
       * <br>If true will have "YES" selected in the list;
       * <br>If false will have "NO" selected in the list.
       */
      public void setSelectedItem(Object item)
      {
         // A non-Boolean item selects the empty string.
         String s = "";
         boolean b = false;
         if (item instanceof java.lang.Boolean) {
            b = ((Boolean) item).booleanValue();
            if (b) {
               s = "YES"; //$NON-NLS-1$
            }
            else {
               s = "NO"; //$NON-NLS-1$
            }
         }
         super.setSelectedItem(s);
      } // setSelectedItem()

      /**
       * Translates supplied String into selected item: YES if it starts
       * with Y, otherwise NO; a null String clears the selection.
       */
      public void setText(String s)
      {
         if (s == null) {
            super.setSelectedItem(null);
         }
         else if (s.toUpperCase().startsWith("Y")) { //$NON-NLS-1$
            super.setSelectedItem("YES"); //$NON-NLS-1$
         }
         else {
            super.setSelectedItem("NO");//$NON-NLS-1$
         }
      } // setText()

   } // inner class yesNoCombo

} // class DocumentTypesDataPanel
