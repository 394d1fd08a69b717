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

/**
 * Edit form for one project. With no project set it is in insert mode; after setProject it is in
 * update mode.
 */
public class ProjectDataPanel extends JPanel 
{
   //---------------------------------------------------------------------------
      /**
    * The current value of the project, for comparison.
    */
   private ProjectData savedProject = new ProjectData();
   
   /**
    * The value of the project, being editable.
    */
   private ProjectData editableProject = new ProjectData();
   
   /**
    * Boolean flag insertMode has a value of true if we're inserting a new row.
    */
   private boolean insertMode = true;
   /**
    * Boolean flag updateMode has a value of true if we're changing an
    * existing row.
    */
   private boolean updateMode = false;
   //---------------------------------------------------------------------------
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel buttonPanel = new JPanel();
   JButton saveButton = new JButton();
   JButton cancelButton = new JButton();
   JPanel dataPanel = new JPanel();
   basicField projectCodeField = new basicField();
   basicField descriptionField = new basicField();
   basicField projectLeaderField = new basicField();
   GridLayout gridLayout1 = new GridLayout();
   private JFrame parentFrame = null;
   private JDialog parentDialog = null;
   private JLabel jLabel2 = new JLabel();
   private JButton quitButton = new JButton();
   private Component component1;
   private Component component3;

   public ProjectDataPanel()
   {
      try
      {
         jbInit();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   /**
    * Constructor ProjectDataPanel accepts the caller's object and
    * loads it into our data form for display.
    *
    * @param me A ProjectData object with data loaded in it.
    */
   public ProjectDataPanel( ProjectData me )
   {
      this();
      setProject(me);
   }
   
   /**
    * Method setParent sets the pointer to the application JFrame
    *
    * @param parent A JFrame pointer.
    */
   public void setParent( JFrame parent )
   {
      parentFrame = parent;
   }
   
   /**
    * Method setParentDialog sets the pointer to the application JDialog
    *
    * @param parent A JDialog pointer.
    */
   public void setParentDialog( JDialog parent )
   {
      parentDialog = parent;
      if( parent != null )
      {
         // Closing the window behaves like the Quit button.
         parent.addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               quitButton_actionPerformed(new ActionEvent(ProjectDataPanel.this, 0, "Quit"));
            }
         });
      }
   }
   
   /**
    * Method setProject accepts the caller's object and
    * loads it into this window.
    *
    * @param me A ProjectData object with data loaded in it.
    */
   public void setProject(ProjectData me)
   {      
      // Keeps the caller's object so that a successful update can write back into it, which the
      // table model displays.
      savedProject = me;
      
      /**
       * Since everything from now on is editable, make a copy
       * of "me", which after all was only selected data.
       */
      
      try
      { 
         // If cloning fails, editableProject stays the fresh empty object, and the getters below
         // then throw on its null fields.
         editableProject = (ProjectData)me.clone(); 
      }
      catch(CloneNotSupportedException cne)
      {
         System.out.println("AuthorPanel: attempt to clone object failed.");
      }             
      updateMode = true;
      insertMode = false;
      
      // The key cannot be edited in update mode, since update uses it in its where clause.
      projectCodeField.setEditable(false);
      projectCodeField.setText(editableProject.getProjectCode());
      descriptionField.setText(editableProject.getDescription());
      projectLeaderField.setText(editableProject.getProjectLeader());      
      
   }
   
   void jbInit() throws Exception
   {
      component1 = Box.createVerticalStrut(8);
      component3 = Box.createVerticalStrut(8);
      setLayout(borderLayout1);
      this.setSize(new Dimension(399, 140));
      saveButton.setText("Save");
      saveButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            saveButton_actionPerformed(e);
         }
      });
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancelButton_actionPerformed(e);
         }
      });
      projectCodeField.setLabel("Project Code");
      projectCodeField.setPreferredSize(new Dimension(163, 22));
      projectCodeField.setMaximumSize(new Dimension(400, 22));
      descriptionField.setLabel("Description");
      descriptionField.setPreferredSize(new Dimension(300, 22));
      descriptionField.setMaximumSize(new Dimension(400, 22));
      projectLeaderField.setLabel("Project Leader");
      projectLeaderField.setPreferredSize(new Dimension(300, 22));
      projectLeaderField.setMaximumSize(new Dimension(400, 22));
      projectLeaderField.setToolTipText("");
      dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
      buttonPanel.setBorder(BorderFactory.createEtchedBorder());
      dataPanel.setBorder(BorderFactory.createEtchedBorder());
      quitButton.setToolTipText("");
      quitButton.setText("Quit");
      quitButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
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
      dataPanel.add (component1, null);
      dataPanel.add(projectCodeField, null);
      dataPanel.add(descriptionField, null);
      dataPanel.add(projectLeaderField, null);
      dataPanel.add(component3, null);
   }
   /**
    * Does nothing when neither mode is set. On failure the window stays open with the user's
    * input.
    */
   void saveButton_actionPerformed(ActionEvent e)
   {
      boolean OK = false;
      
      editableProject.setDescription(descriptionField.getText());
      editableProject.setProjectLeader(projectLeaderField.getText());
         
      if( insertMode )
      {
         // The code field is read only in insert mode. In update mode the key comes from the
         // cloned project.
         editableProject.setProjectCode(projectCodeField.getText());
         OK = editableProject.insert();
         if( OK )
         {
            // Exposes the inserted object through getProject, which the caller treats as a signal
            // of success.
            savedProject = editableProject;
                  
            /**
             * Call the quitButton method to actually close the window and
             * clean up.
             */
            quitButton_actionPerformed(
               new ActionEvent( this, 0, "SUCCESS" ) );
         }
      }
      else if( updateMode )
      {
         OK = editableProject.update();          
         if( OK )
         {
            // Copies field by field so that the caller's original object, still held in the table,
            // is updated in place.
            savedProject.setDescription(editableProject.getDescription());
            savedProject.setProjectLeader(editableProject.getProjectLeader());
                  
            /**
             * Call the quitButton method to actually close the window and
             * clean up.
             */
            
            quitButton_actionPerformed(
               new ActionEvent( this, 0, "SUCCESS" ) );
         }
      }
      
   }
   void cancelButton_actionPerformed(ActionEvent e)
   {
      if( insertMode )
      {
         projectCodeField.setText("");
         descriptionField.setText("");
         projectLeaderField.setText("");
         return;
      }
      projectCodeField.setText(savedProject.getProjectCode());
      descriptionField.setText(savedProject.getDescription());
      projectLeaderField.setText(savedProject.getProjectLeader());
   }
   void quitButton_actionPerformed(ActionEvent e)
   {
      // e must carry an action command. Calling this with null throws.
      if( ! e.getActionCommand().equalsIgnoreCase("SUCCESS") )
      {
         // A null savedProject tells getProject callers that nothing was inserted.
         if( insertMode )
            savedProject = null;
         else if( updateMode )
            cancelButton_actionPerformed(null);
      }
      
      // A frame parent is disposed, while a dialog parent is only hidden so it can be reused.
      if( parentFrame != null)
      {
         parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         parentFrame.setVisible(false);
         parentFrame.dispose();
      }
      else if( parentDialog != null)
         parentDialog.setVisible(false);
   }
   
   /**
    * Method getProject returns the currently-saved project.
    *
    * @return A ProjectData object whose data incarnation in the window
    * is valid.
    */
   public ProjectData getProject()
   {
      return savedProject;
   }
   
   
   
}
