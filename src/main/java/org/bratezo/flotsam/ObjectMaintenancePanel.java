package org.bratezo.flotsam;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.bratezo.flotsam.dbms.ObjectDetailsForm;
import org.bratezo.util.SQLWrapper;

/**
 * <p>Title: Application to manage database images</p>
 * <p>Description: This is a java Swing application containing a
 * DBMS Navigator page frame.
 * @see DBMSStreamNavigator
 */
public class ObjectMaintenancePanel extends JPanel {
    /**
     * Every Swing part of this panel is created when the field is initialised, including the
     * shared image viewer handed to both tabs.
     */
    protected boolean isStandAlone = true;
      boolean DEBUGMODE = true;
      protected DBMSStreamNavigator imageStream = new DBMSStreamNavigator();
      protected SQLWrapper query = new SQLWrapper();
      protected String currentSequence = "";
      protected Container parentFrame;
      BorderLayout borderLayout1 = new BorderLayout();
      JTabbedPane tabPanel = new JTabbedPane();
      ObjectDetailsForm detailsPanel = new ObjectDetailsForm();
      QueryPanel queryPanel = new QueryPanel();

      /**Construct the application*/
      public ObjectMaintenancePanel()
      {
         try {
            jbInit();
            // initialise must come after jbInit so that the tabs exist before the viewer is wired
            // into them. If jbInit throws, initialise is skipped.
            initialise();
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
      /**Main method*/
      public static void main(String[] args) {
         ObjectMaintenancePanel om = new ObjectMaintenancePanel();
         JFrame f = new JFrame();
         f.getContentPane().add(om);
         f.setSize(500,500);
         f.setVisible(true);
      }

      /**Component initialization*/
      void jbInit() throws Exception  {
            this.setLayout(borderLayout1);
            this.add(tabPanel, BorderLayout.CENTER);
            tabPanel.add(queryPanel, "Query");
            tabPanel.add(detailsPanel, "detailsPanel");
      }
      /**
       * initialise the panel data objects  *
       */
      protected void initialise() {
         // The query panel gets this panel as its parent, so its Quit hides this panel and not a
         // frame.
         queryPanel.setParent(this);
         // The query tab runs embedded, so its Quit button hides windows instead of calling
         // System.exit.
         queryPanel.setRunStatus(false);
         queryPanel.setImageViewer(imageStream);
         detailsPanel.setImageViewer(imageStream);
      }
      /**
       * set operating mode to standalone or embedded  *
       *
       * @param status boolean true = stand-alone, false = embedded
       */
      public void setRunStatus(boolean status) {
         this.isStandAlone = status;
      }
      /**
       * set the parent frame from the calling program (required to close window) *
       *
       * @param frame JFrame
       */
      public void setParentFrame(JFrame frame) {
         this.parentFrame = frame;
      }
      /**
       * close the parent window and clean up.  *
       *
       * @param isVisible boolean
       */
      @Override
      public void setVisible(boolean isVisible) {
         // When parentFrame is set, the viewer is disposed on any call, even setVisible(true), and
         // is then null. After that the tabs still hold the disposed instance.
         if (this.parentFrame != null) {
            if (this.imageStream != null) {
               this.imageStream.setVisible(false);
               this.imageStream.dispose();
               this.imageStream = null;
            }
            this.parentFrame.setVisible(isVisible);
         } else {
            System.out.println("ObjectMaintenancePanel: can't close parent frame.");
            super.setVisible(isVisible);
         }
      }
}
