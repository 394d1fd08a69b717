/*
 * Builds an SQL select over the objectstore table from the category choices and the five criteria
 * rows, hands it to a shared DBMSStreamNavigator, and offers to page through any matching images
 * on a separate thread. setImageViewer must be called before Go is pressed, because the Go handler
 * and buildQuery's caller use imageStream directly. Quit either ends the JVM or, when
 * setRunStatus(false) was called, hides the parent container and disposes the viewer.
 * ObjectMaintenancePanel wires all three of these setters in its initialise method.
 */
package org.bratezo.flotsam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.bratezo.flotsam.dbms.ClassificationPanel;
import org.bratezo.flotsam.dbms.Common;
import org.bratezo.util.AndOrCombo;
import org.bratezo.util.LatLongField;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.basicField;

public class QueryPanel extends JPanel {
    /**
     * Defaults to true, so Quit exits the whole JVM until setRunStatus(false) switches it to
     * closing only the parent and the viewer.
     */
    protected boolean isStandAlone = true;
      boolean DEBUGMODE = true;
      /**
       * Stays null until setImageViewer is called; the same viewer instance may be shared with
       * other panels, as ObjectMaintenancePanel also passes it to its details form.
       */
      protected DBMSStreamNavigator imageStream;
      protected String currentSequence = "";
      /**
       * Declared as Container so either setParent overload, taking a JFrame or a JPanel, can fill
       * it.
       */
      Container parentFrame;
      BorderLayout borderLayout1 = new BorderLayout();
      JPanel mainPanel = new JPanel();
      BorderLayout borderLayout2 = new BorderLayout();
      ClassificationPanel codePanel = new ClassificationPanel();
      JPanel selectionPanel = new JPanel();
      GridLayout gridLayout1 = new GridLayout();
      JPanel authorPanel = new JPanel();
      JPanel areaPanel = new JPanel();
      JPanel referenceTimePanel = new JPanel();
      JPanel creationTimePanel = new JPanel();
      JPanel descriptionPanel = new JPanel();
      AndOrCombo authorCombo = new AndOrCombo();
      basicField authorField = new basicField();
      AndOrCombo areaCombo = new AndOrCombo();
      AndOrCombo refTimeCombo = new AndOrCombo();
      AndOrCombo creationTimeCombo = new AndOrCombo();
      AndOrCombo descriptionCombo = new AndOrCombo();
      LatLongField toLatLong = new LatLongField();
      LatLongField fromLatLong = new LatLongField();
      TimeStampField toCreationTime = new TimeStampField();
      TimeStampField fromCreationTime = new TimeStampField();
      TimeStampField toRefTime = new TimeStampField();
      TimeStampField fromRefTime = new TimeStampField();
      basicField descriptionField = new basicField();
      JPanel southPanel = new JPanel();
      JPanel buttonPanel = new JPanel();
      BorderLayout borderLayout3 = new BorderLayout();
      JPanel jPanel2 = new JPanel();
      JButton quitButton = new JButton();
      JPanel jPanel3 = new JPanel();
      JButton goButton = new JButton();
      FlowLayout flowLayout1 = new FlowLayout();

      /**Construct the application
       */
      public QueryPanel() {
         try {
            jbInit();
            initialise();
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
      /**Component initialization
      */
      void jbInit() throws Exception  {
         fromLatLong.setVerifier();
         toLatLong.setVerifier();
         fromRefTime.setVerifier();
         toRefTime.setVerifier();
         this.setLayout(borderLayout1);
         mainPanel.setLayout(borderLayout2);
         selectionPanel.setLayout(gridLayout1);
         // Five rows in one column, one for each criteria panel added to selectionPanel below, in
         // order author, area, reference time, creation time, description.
         gridLayout1.setRows(5);
         gridLayout1.setColumns(1);
         authorField.setLabel("Authored By");
         toLatLong.setColumns(12);
         toLatLong.setLabel("To");
         fromLatLong.setColumns(12);
         fromLatLong.setLabel("For Area");
         toRefTime.setLabel("To");
         fromRefTime.setLabel("For Date/Time");
         fromCreationTime.setLabel("Creation Time");
         toCreationTime.setLabel("To");
         descriptionField.setColumns(25);
         descriptionField.setLabel("Description Contains");
         selectionPanel.setBorder(BorderFactory.createEtchedBorder());
         buttonPanel.setLayout(flowLayout1);
         buttonPanel.setBorder(BorderFactory.createEtchedBorder());
         southPanel.setLayout(borderLayout3);
         quitButton.setText("Quit");
         quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               quitButton_actionPerformed(e);
            }
         });
         goButton.setBackground(Color.green);
         goButton.setToolTipText("Search for files matching the selection criteria");
         goButton.setText("Go");
         goButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               goButton_actionPerformed(e);
            }
         });
         areaPanel.add(areaCombo, null);
         areaPanel.add(fromLatLong, null);
         areaPanel.add(toLatLong, null);
         // Categories fill the centre and the criteria rows sit below them; the Go and Quit
         // buttons go in the south of the outer panel.
         this.add(mainPanel, BorderLayout.CENTER);
         mainPanel.add(codePanel, BorderLayout.CENTER);
         mainPanel.add(selectionPanel, BorderLayout.SOUTH);
         selectionPanel.add(authorPanel, null);
         selectionPanel.add(areaPanel, null);
         selectionPanel.add(referenceTimePanel, null);
         selectionPanel.add(creationTimePanel, null);
         selectionPanel.add(descriptionPanel, null);
         authorPanel.add(authorCombo, null);
         authorPanel.add(authorField, null);
         referenceTimePanel.add(refTimeCombo, null);
         referenceTimePanel.add(fromRefTime, null);
         referenceTimePanel.add(toRefTime, null);
         creationTimePanel.add(creationTimeCombo, null);
         creationTimePanel.add(fromCreationTime, null);
         creationTimePanel.add(toCreationTime, null);
         descriptionPanel.add(descriptionCombo, null);
         descriptionPanel.add(descriptionField, null);
         this.add(southPanel,  BorderLayout.SOUTH);
         southPanel.add(buttonPanel,  BorderLayout.CENTER);
         buttonPanel.add(jPanel3, null);
         jPanel3.add(goButton, null);
         buttonPanel.add(jPanel2, null);
         jPanel2.add(quitButton, null);
      }
      /**
       * Run the query built from the selection criteria and offer to page
       * through the matching images.
       * @param e ActionEvent
       */
      void goButton_actionPerformed(ActionEvent e) {
         // The query is built before any viewer call, so an area-format error message appears
         // before the search runs, and the search still runs without the area clause.
         String sql = buildQuery();
         imageStream.setDebugMode(false);
         // The button is red while getSelectedItems runs the query and is set back to green once
         // it returns.
         goButton.setBackground(Color.red);
         goButton.repaint();
         imageStream.getSelectedItems(sql);
         goButton.setBackground(Color.green);
         repaint();
         // The count reflects the query just run; zero matches shows a message instead of the
         // confirm dialog.
         if (imageStream.getImageCount() > 0) {
            int OK = JOptionPane.showConfirmDialog(null,
                     "Found "+imageStream.getImageCount()+" images. Page through now?",
                      "Image Selection Complete",
                       JOptionPane.YES_NO_OPTION);
            // The dialog uses YES_NO_OPTION, and OK_OPTION has the same value as YES_OPTION in
            // Swing, so Yes passes this test.
            if (OK == JOptionPane.OK_OPTION) {
               // Paging runs on its own thread, so start() returns at once and this handler
               // finishes while the viewer pages.
               Thread t = new Thread(){
                  public void run() {
                     imageStream.centreFrame();
                     imageStream.setCentred(true);
                     imageStream.setMinimumDisplayTime(3000);    // delay at least 3 secs between pages
                     imageStream.setVisible(true);
                     imageStream.playSequence();
                  }
               };
               t.start();
            }
         } else {
            Common.showMessage("No Matching Images", "No images match your selection criteria.");
         }
      }
      /**
       * Assign object to handle the display of DBMS images
       * @param viewer
       */
      public void setImageViewer(DBMSStreamNavigator viewer) {
         this.imageStream = viewer;
      }
      /**
       * Double any single quotes so the text stays inside its SQL string literal.
       * @param text String the raw text
       * @return String the text safe to place between single quotes
       */
      private static String quote(String text) {
         // Example: O'Brien becomes O''Brien, so the apostrophe does not end the surrounding '...'
         // literal.
         return text.replace("'", "''");
      }
      /**
       * Build the query string from the GUI components
       * @return String the query built from the values in the GUI
       */
      private String buildQuery() {
         // The always-true condition on object_id lets every criterion below be appended with a
         // leading and or or without a special first case.
         String selectionPart = "select object_id, name, url_path, url_base, description, object_type_code from objectstore\n where object_id is not null\n";
         String categoryPart = "";
         String authorPart = "";
         String areaPart = "";
         String refTimePart = "";
         String creationTimePart = "";
         String descriptionPart = "";
         // With categories A and B selected this adds "and object_id in (select distinct object_id
         // from object_category where category_code in ('A','B'))", always joined with and,
         // whatever the combos say.
         if (codePanel.getCategorySelectionCount() > 0) {
            categoryPart = " and object_id in \n( select distinct object_id from object_category where category_code in \n(";
            Object[] catList = codePanel.getCategorySelections();
            for (int i = 0; i < catList.length; i++) {
               if (i > 0) {
                  categoryPart = categoryPart + ",";
               }
               categoryPart = categoryPart + "'" + quote(catList[i].toString().trim()) + "'";
            }
            categoryPart = categoryPart + ")\n)\n";
         }
         if (!authorField.getText().trim().equalsIgnoreCase("")) {
            // The combo value is placed first so this row joins the query with the user's choice;
            // the author must match exactly, after trimming.
            authorPart = " " + authorCombo.getSelectedValue() + " author = '" + quote(authorField.getText().trim()) + "'\n";
         }

         // assume that the type checks have been done, only need to check the null fields
         if (!fromLatLong.getText().trim().equalsIgnoreCase("") &&
            !toLatLong.getText().trim().equalsIgnoreCase("")) {
            // check values
            Double minLat = fromLatLong.getLatitude();
            Double minLong = fromLatLong.getLongitude();
            Double maxLat = toLatLong.getLatitude();
            Double maxLong = toLatLong.getLongitude();
            // The query only gets an area clause when both fields are filled and all four
            // coordinates parse to non-null values. Otherwise an error message is shown and the
            // area is left out. The numbers are written unquoted, as Double text, so the from
            // field gives the minimums and the to field the maximums.
            if (minLat != null && maxLat != null &&
               minLong != null && maxLong != null) {
                  areaPart = " " + areaCombo.getSelectedValue() + " (" +
                     " latitude between " + minLat + " and " + maxLat +
                     " and longitude between " + minLong + " and " + maxLong + ")\n";
            } else {
               Common.showMessage("Error in Lat/Long Format", "your values for latitude or longitude make no sense.");
            }
         }
         // A time range is only used when both ends are filled; the text is quoted but not
         // trimmed, so it reaches the database as typed.
         if (!fromRefTime.getText().trim().equalsIgnoreCase("") &&
            !toRefTime.getText().trim().equalsIgnoreCase("")) {
               refTimePart = " "+refTimeCombo.getSelectedValue() + " (" +
                  " reference_time between " + "'" + quote(fromRefTime.getText()) + "'" + " and " + "'" + quote(toRefTime.getText()) + "'" + ")\n";
         }
         if (!fromCreationTime.getText().trim().equalsIgnoreCase("") &&
            !toCreationTime.getText().trim().equalsIgnoreCase("")) {
               creationTimePart = " "+creationTimeCombo.getSelectedValue() + " (" +
                  " created_at between " + "'" + quote(fromCreationTime.getText()) + "'" + " and " + "'" + quote(toCreationTime.getText()) + "'" + ")\n";
         }
         // The description is wrapped in % on both sides, so "reef" matches any description
         // containing reef anywhere.
         if (!descriptionField.getText().trim().equalsIgnoreCase("")) {
            descriptionPart =  " "+descriptionCombo.getSelectedValue() + " (" +
                  " description like " + "'%" + quote(descriptionField.getText().trim()) + "%'" + ")\n";
         }
         // Parts are joined in a fixed order: category, author, area, reference time, creation
         // time, description.
         String criteriaPart = categoryPart + authorPart + areaPart + refTimePart + creationTimePart + descriptionPart;
         // The first criterion always narrows the base selection, whatever its and/or choice.
         if (criteriaPart.trim().toLowerCase().startsWith("or ")) {
            // Example: with no categories and only an author under or, criteriaPart is " or author
            // = 'Smith'\n". Trimming and dropping the first three characters gives " and author =
            // 'Smith'", so the search narrows rather than adding matches to every object.
            criteriaPart = " and " + criteriaPart.trim().substring(3);
         }
         return selectionPart + criteriaPart;
      }
      /**
       * Initialise the panel objects (including the classification panel)*
       */
   public void initialise() {
      // Called from the constructor after jbInit, so the classification panel is filled before the
      // panel is shown.
      this.codePanel.initialise();
   }

   void quitButton_actionPerformed(ActionEvent e) {
      // Only this flag decides between ending the process and closing windows;
      // ObjectMaintenancePanel sets it false, so embedded use never exits.
      if (this.isStandAlone )
         System.exit(0);
      else {
         // this is running within a panel of another class,
         // so close only this window and the image viewer
         if (this.parentFrame != null)
            this.parentFrame.setVisible(false);
         // The viewer is hidden and disposed but the field keeps its reference.
         if (this.imageStream != null) {
            this.imageStream.setVisible(false);
            this.imageStream.dispose();
         }
      }
   }
   /**
    * set application as a standalone or small window  *
    *
    * @param status boolean
    */
   public void setRunStatus(boolean status) {
      this.isStandAlone = status;
   }
   /**
    * pass in the parent frame to close it after the user presses quit  *
    *
    * @param frame JFrame
    */
   public void setParent(JFrame frame) {
       this.parentFrame = frame;
   }
   /**
    * pass in the parent panel to close it after the user presses quit  *
    *
    * @param frame JPanel
    */
   public void setParent(JPanel frame) {
       // ObjectMaintenancePanel passes itself here, so Quit calls that panel's overridden
       // setVisible(false), which hides its parent frame and disposes its viewer.
       this.parentFrame = frame;
   }
   /**
    * reset this window to the visible state  *
    */
   private void updateScreenDetails() {
      this.imageStream.setVisible(true);
   }
}
