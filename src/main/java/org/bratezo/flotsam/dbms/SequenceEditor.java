package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.flotsam.DBMSStreamNavigator;
import org.bratezo.flotsam.DataDisplay_AboutBox;
import org.bratezo.util.FileFilterImpl;
import org.bratezo.util.FilePreviewer;
import org.bratezo.util.FileViewImpl;
import org.bratezo.util.MultiFileChooser;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledIntegerField;

/**
 * 
 * <b>This class is designed to allow controlled editing of "sequences"
 * of images.  While it uses similar code and layout to the
 * ImageDetailsPanel, it is fundamentally different in that it
 * has a single table which provides the keys to the dbms.  In
 * terms of a navigator menu, there is only one option - that of
 * which sequence to open.</b> <br><br>
 */

public class SequenceEditor extends JFrame 
implements PropertyChangeListener {
		
	protected String pictureFrameTitle = "Displaying Images for Sequence ";
    protected DBMSStreamNavigator imageStream = new DBMSStreamNavigator();
    	protected SQLWrapper query = new SQLWrapper();
	protected boolean DEBUGMODE = true;
	protected boolean isStandAlone = true;
		
	Vector newFiles = new Vector();
	JMenuBar sequenceMenu = new JMenuBar();
	NavigationButtonPanel buttonPanel = new NavigationButtonPanel();
	TitledBorder titledBorder1;
	JPanel controlPanel = new JPanel();
	JPanel topPanel = new JPanel();
	JPanel p2 = new JPanel();
	JPanel p1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	basicField fileNameField = new basicField();
	labelledIntegerField displayTimeField = new labelledIntegerField();
	SequenceField sequenceField = new SequenceField();
	JPanel mainPanel = new JPanel();
	ClassificationPanel categoriesPanel = new ClassificationPanel();
	JPanel jPanel2 = new JPanel();
	JButton removeImageButton = new JButton();
	GridLayout gridLayout3 = new GridLayout();
	JButton saveButton = new JButton();
	basicField URLBaseField = new basicField();
	JButton quitButton = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	JMenu MenuFile = new JMenu();
	JMenu OptionsMenu = new JMenu();
	JMenu HelpMenu = new JMenu();
	JMenuItem EditSequenceMenuItem = new JMenuItem();
	JMenuItem NewSequenceMenuItem = new JMenuItem();
	JMenuItem ExitMenuItem = new JMenuItem();
	JButton addButton = new JButton();
	JLabel jLabel1 = new JLabel();
	JMenuItem AboutMenuItem = new JMenuItem();
	JButton goButton = new JButton();
	labelledIntegerField sequenceOrderField = new labelledIntegerField();
	basicField descriptionField = new basicField();
	BorderLayout borderLayout3 = new BorderLayout();
	private basicField URLPathField = new basicField();
			
	//Construct the frame
		public SequenceEditor() {
			// jbInit must run before setup so the components exist; any exception is printed and
			// swallowed, leaving a partly built frame rather than failing construction.
			try {
		        jbInit();
				setup();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
    static public void main (String args[]) {
          // The frame is sized and shown here only; the constructor leaves size and visibility to
          // whoever embeds it, and isStandAlone stays true unless setRunStatus(false) is called.
          SequenceEditor se = new SequenceEditor();       
          se.setSize(350, 500);
          se.setVisible(true);
    }

	//Component initialization
		private void jbInit() throws Exception {
			fileNameField.setEditable(false);
			displayTimeField.setVerifier();
			titledBorder1 = new TitledBorder("");
			buttonPanel.setBorder(BorderFactory.createEtchedBorder());
			buttonPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					buttonPanel_propertyChange(e);
				}
			});
			controlPanel.setBorder(BorderFactory.createEtchedBorder());
			controlPanel.setLayout(borderLayout2);
			topPanel.setLayout(borderLayout1);
			sequenceField.setColumns(15);
			sequenceField.setLabel("Editing Sequence");
			p2.setLayout(gridLayout3);
			fileNameField.setColumns(30);
			fileNameField.setLabel("File Name");
			fileNameField.setEnabled(false);
			displayTimeField.setColumns(30);
			displayTimeField.setLabel("Time (milliseconds) to display image");
			mainPanel.setLayout(borderLayout4);
			// Closing the window runs the windowClosing handler, which goes through
			// quitButton_actionPerformed; that handler decides whether to exit the JVM.
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setJMenuBar(sequenceMenu);
			setTitle("Image Sequence Editor");
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent windowEvent) {
		           	this_windowClosing(windowEvent);
				}
			});
			jPanel2.setLayout(flowLayout1);
			removeImageButton.setMaximumSize(new Dimension(80, 27));
			removeImageButton.setMinimumSize(new Dimension(70, 27));
			removeImageButton.setPreferredSize(new Dimension(80, 27));
			removeImageButton.setToolTipText("Remove this image from the current sequence");
			removeImageButton.setText("Remove");
			removeImageButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeImageButton_actionPerformed(e);
				}
			});
			// Six rows match the six fields added to p2 below; adding a field without raising this
			// makes GridLayout add a column instead.
			gridLayout3.setRows(6);
			gridLayout3.setHgap(2);
			gridLayout3.setVgap(2);
			saveButton.setToolTipText("Save category information");
			saveButton.setText("Save");
			saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveButton_actionPerformed(e);
				}
			});
			URLBaseField.setLabel("Base URL");
			URLBaseField.setColumns(30);
			p1.setBorder(BorderFactory.createEtchedBorder());
			quitButton.setText("Quit");
			quitButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quitButton_actionPerformed(e);
				}
			});
			mainPanel.setBorder(BorderFactory.createEtchedBorder());
			p2.setBorder(BorderFactory.createEtchedBorder());
			jPanel2.setBorder(BorderFactory.createEtchedBorder());
			MenuFile.setText("File");
			OptionsMenu.setText("Options");
			HelpMenu.setText("Help");
			EditSequenceMenuItem.setText("Edit Sequence");
			EditSequenceMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EditSequenceMenuItem_actionPerformed(e);
				}
			});
			NewSequenceMenuItem.setText("New Sequence");
			NewSequenceMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					NewSequenceMenuItem_actionPerformed(e);
				}
			});
			ExitMenuItem.setText("Exit");
			addButton.setToolTipText("Add a new image to the sequence");
			addButton.setText("Add");
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addButton_actionPerformed(e);
				}
			});
			AboutMenuItem.setText("About");
			AboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AboutMenuItem_actionPerformed(e);
				}
			});
			goButton.setPreferredSize(new Dimension(51, 25));
			goButton.setToolTipText("Select images belonging to the sequence");
			goButton.setText("Go");
			goButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					goButton_actionPerformed(e);
				}
			});
			sequenceOrderField.setLabel("Image Order Number for Sequence");
			sequenceOrderField.setToolTipText("");
			descriptionField.setLabel("Description");
			URLPathField.setColumns(30);
			URLPathField.setLabel("URL Path");
			p1.add(sequenceField, null);
			p1.add(goButton, null);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			getContentPane().add(controlPanel, BorderLayout.CENTER);
			controlPanel.add(topPanel, BorderLayout.NORTH);
			topPanel.add(p2, BorderLayout.SOUTH);
			topPanel.add(p1, BorderLayout.NORTH);
			controlPanel.add(mainPanel, BorderLayout.CENTER);
			p2.add(fileNameField, null);
			p2.add(URLPathField, null);
			p2.add(URLBaseField, null);
			p2.add(descriptionField, null);
			p2.add(displayTimeField, null);
			p2.add(sequenceOrderField, null);
			mainPanel.add(categoriesPanel, BorderLayout.CENTER);
			mainPanel.add(jPanel2, BorderLayout.SOUTH);
			jPanel2.add(addButton, null);
			jPanel2.add(removeImageButton, null);
			// The blank label is a spacer that separates Add and Remove from Save and Quit in the
			// flow layout.
			jLabel1.setText("              ");
			jPanel2.add(jLabel1, null);
			jPanel2.add(saveButton, null);
			jPanel2.add(quitButton, null);
			sequenceMenu.add(MenuFile);
			sequenceMenu.add(OptionsMenu);
			sequenceMenu.add(HelpMenu);
			OptionsMenu.add(EditSequenceMenuItem);
			OptionsMenu.add(NewSequenceMenuItem);
			MenuFile.addSeparator();
			MenuFile.add(ExitMenuItem);
			HelpMenu.add(AboutMenuItem);
		}
	protected void setup () {
	    imageStream.setTitle(pictureFrameTitle);
	    categoriesPanel.initialise();
  	}
	  /**
   * <br><b>goButton_actionPerformed</b><br>
   * 
   * Invoked when the "go" button is pushed.  This means that we can
   * get data from the dbms, based on the sequence code selected in 
   * the form's top panel.
   * 
   * */
	void goButton_actionPerformed(ActionEvent e) {
     getImageData();
  }
  
  /**
   * 
   * <br><b>getImageData</b><br>
   * 
   * Obtain a set of images, based on the selection in the sequence
   * editor selection field.  Initialise the associated dbms stream
   * object, and make it visible.
   *  */
  private void getImageData() {
    // The sequence code is trimmed here and again for the title, so surrounding spaces never reach
    // the stream or the window title.
    imageStream.setImageSet(sequenceField.getText().trim());
    imageStream.getFiles();
    // When the sequence has no images nothing is shown and the screen fields keep their previous
    // values.
    if (imageStream.getImageCount() > 0) {    
       // The stream moves to the first image before the screen is filled, so the details shown
       // and saved are those of the image shown.
       imageStream.getFirstImage();
       updateScreenDetails();
       imageStream.setDebugMode(false);
       imageStream.setTitle(pictureFrameTitle+sequenceField.getText().trim());
       imageStream.setVisible(true);
    }
  }
   /**
   * <b>updateScreenDetails</b><br>
   * 
   * Retrieve all data associated with an image stored in dbms,
   * and place it on the screen, for possible user modification. 
   */
  private void updateScreenDetails() {
    fileNameField.setText(imageStream.getImageFileName());    
    URLBaseField.setText(imageStream.getImageURLBase());
    URLPathField.setText(imageStream.getImageURLPath());
    descriptionField.setText(imageStream.getImageDescription());
    displayTimeField.setValue(imageStream.getImageDisplayTime());
    sequenceOrderField.setValue(imageStream.getImageDisplayOrder());
    // Selections are cleared first because the panel loads the new object's categories and
    // attributes on top of what it already holds.
    categoriesPanel.clearSelections();
    categoriesPanel.getCategorySelections(imageStream.getCurrentObjectID());
    categoriesPanel.getAttributeSelections(imageStream.getCurrentObjectID());
  }
  /**
   * 
   *  <b>saveButton_actionPerformed</b><br>
   * 
   * For the purposes of bulk image classifications, data is 
   * accumulated on the screen, and then written out to dbms
   * in one go.    
   * @param e
   */
  void saveButton_actionPerformed(ActionEvent e) {
    // Every save targets the image the stream currently shows; navigating away before saving
    // discards the screen edits.
    int objectID = imageStream.getCurrentObjectID();
    updateObjectDetails(objectID);  
    updateObjectSequenceDetails(objectID);
    categoriesPanel.updateCategorySelections(objectID);
    categoriesPanel.updateClassificationSelections(objectID);
  }
  /**
   * 
   *  <b>updateObjectDetails</b><br>
   * 
   * Take the information provided by the user, and write it out to dbms 
   * @param objectID the code of the item to update
   */
  private void updateObjectDetails(int objectID) {
        // The objectstore row is written only when one of the three text values differs from the
        // cached stream values after trimming, so an unchanged save costs no query.
        if (!imageStream.getImageDescription().equals(descriptionField.getText().trim())
        || !imageStream.getImageURLBase().equals(URLBaseField.getText().trim())
        || !imageStream.getImageURLPath().equals(URLPathField.getText().trim())) {
           
             // single quotes are doubled so user text stays inside the SQL literals
             String sql = "update objectstore set description = '"
             + descriptionField.getText().trim().replace("'", "''") + "'"
             + "," + " url_base = " + "'" + URLBaseField.getText().trim().replace("'", "''") + "'" 
             + "," + " url_path = " + "'" + URLPathField.getText().trim().replace("'", "''") + "'" 
             + " where object_id = " + objectID;
             if (DEBUGMODE) System.out.println("SequenceEditor: running " + sql);
             boolean OK=Common.executeSQL(sql);
             // The cached values are refreshed only after a successful update, so a failed write
             // is retried on the next save.
             if (OK) {
                imageStream.setImageDescription(descriptionField.getText().trim());
                imageStream.setImageURLBase(URLBaseField.getText().trim());
                imageStream.setImageURLPath(URLPathField.getText().trim());
             }
        }  
  }
  /**
   * 
   *  <b>updateObjectSequenceDetails</b><br>
   * 
   * Write out to dbms any information that has been edited by
   * the user 
   * @param objectID the code of the item to update
   */
  private void updateObjectSequenceDetails(int objectID) {
    // This update always runs, even when nothing changed, and is keyed on both object and sequence
    // so the same image in other sequences is untouched.
    String sql = "update object_sequence set display_time = " + displayTimeField.getIntegerValue() 
        + "," + " order_number = "+ sequenceOrderField.getIntegerValue() 
        + "  where object_id = " + objectID 
        + " and sequence_id = "+ "'" + sequenceField.getText().trim().replace("'", "''") + "'";
    if (DEBUGMODE) System.out.println("SequenceEditor: running " + sql);
    boolean OK=Common.executeSQL(sql);
    // Display time and order number are cached back only after a successful update.
    if (OK) {
       imageStream.setImageDisplayTime(displayTimeField.getIntegerValue());
       imageStream.setImageDisplayOrder(sequenceOrderField.getIntegerValue());
    }
  }
  /**
   * 
   *  removeImageButton_actionPerformed
   * 
   * Remove the image currently being displayed
   */
  void removeImageButton_actionPerformed(ActionEvent e) {
    int answer = JOptionPane.showConfirmDialog(this,
       "Remove image " + imageStream.getImageFileName(), 
       "Confirm Removal from Sequence", JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      int objectID = imageStream.getCurrentObjectID();
      // This delete is keyed on both object and sequence, so the image stays in other sequences.
      Common.executeSQL("delete from object_sequence where object_id = "
          + objectID
          + " and sequence_id = " + "'" + sequenceField.getText().trim().replace("'", "''") + "'");
      imageStream.removeCurrentRow();
      if (imageStream.getImageCount() > 0) updateScreenDetails();
    }
  }
  /**
   *      
   * quitButton_actionPerformed
   * 
   * reset the visibility props for images and for the current class,
   * then "exit"
   * 
   * */
  void quitButton_actionPerformed(ActionEvent e) {
     imageStream.close();
     imageStream.setVisible(false);
     imageStream.dispose();
     // The stream is nulled after disposal; in embedded mode this frame must not be reused
     // afterwards, since any later button press would dereference null.
     imageStream = null;   //set for removal by garbage collector
     
     // setRunStatus(false) keeps an embedding program alive by hiding and disposing only this
     // frame.
     if (isStandAlone) {
         System.exit(0);
     }
     else {
         this.setVisible(false);
         this.dispose();
     }  
     
  }
/**
 * 
 *  <b>setRunStatus</b><br>
 * 
 * When this class is called from an external program, ensure
 * that the weird player controls don't try to exit the system!
 * @param status true or false
 */
public void setRunStatus(boolean status) {
     isStandAlone=status;
}
/**
 * 
 *  <b>addButton_actionPerformed</b><br> 
 * 
 * Initiate the screen process that allows the user
 * to select multiple image files, and add them to this
 * sequence.
 */
  void addButton_actionPerformed(ActionEvent e) {
    // The list is cleared first because propertyChange appends to it for every approved selection
    // during the dialog.
    newFiles.removeAllElements();
	MultiFileChooser fc = new MultiFileChooser();
	FileFilterImpl filter = new FileFilterImpl(new String[]{ "jpg", "gif" });
	FileViewImpl fileView = new FileViewImpl();
	fc.setFileView(fileView);	
	fc.addChoosableFileFilter(filter);
	fc.setFileFilter(filter);
	// Multi-selection is switched off, so each approval delivers one File through the
	// ApproveSelection event rather than an array.
	fc.setMultiSelectionEnabled(false);
	fc.setAccessory(new FilePreviewer(fc));
	// showOpenDialog blocks, so by the time it returns every approved file has already been
	// collected by propertyChange.
	fc.addPropertyChangeListener(this);
	fc.showOpenDialog(SequenceEditor.this);
	if (newFiles.size() > 0) {
	  for (int i=0; i < newFiles.size(); i++) {
		try {
		  System.out.println(((File)newFiles.elementAt(i)).getCanonicalPath());
		}
		catch (IOException ioe) {
		   // not being audited for now ..
		}
	  } 
	  addSelectedFilesToSequence();
	}
  }
  /**
   * 
   * AboutMenuItem_actionPerformed
   * 
   * This menu option pops up the standard about box.
   *  */
  void AboutMenuItem_actionPerformed(ActionEvent e) {
    DataDisplay_AboutBox dlg = new DataDisplay_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    // Centres the dialog on this frame; for a 350x500 frame at (100,100) and a 300x200 dialog the
    // location is (125,250).
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.show();
  }
  
  void EditSequenceMenuItem_actionPerformed(ActionEvent e) {
  }
  
  void NewSequenceMenuItem_actionPerformed(ActionEvent e) {
  }
	/**
	 * <br> addSelectedFilesToSequence
	 * <br> used to add files to the dbms once the user
	 * has selected multiple files
	 */
  private void addSelectedFilesToSequence() { 
    // the following code uses the same form fragment that is used
    // by the DBMS Editor "ImageDetailsPanel" for common data capturing
    // purposes.
    JDialog jd = new JDialog (this, "Add Selected Files to Database", true);
    // The details panel is told to load the sequence automatically so the newly added files are
    // attached to it.
    ImageDetailsPanel od = new ImageDetailsPanel();
    od.setAutoLoadSequence(true);
    od.setSequenceCode(sequenceField.getText().trim());
    od.setModal(true);
    od.setRunStatus(false);
    od.setParentFrame(jd);
    od.setImageData(newFiles);
    jd.getContentPane().add(od);
    jd.setSize(od.getPreferredSize());
    // Both windows are hidden while the dialog is open; this only blocks until it closes if the
    // dialog or panel runs modally, which the refresh below relies on.
    this.setVisible(false);
    imageStream.setVisible(false);
    jd.setVisible(true);
    this.setVisible(true);
    // by waiting until the child window is deallocated, we can 
    // be sure that the file list is complete, so open this
    // sequence again.
    imageStream.getFiles();
    imageStream.setVisible(true);
  }
	/**
	 * 
	 * propertyChange
	 * 
	 * Event fired whenever the JFileChooser file selection process selects
	 * the "approve" button.  This method will normally fire many times during 
	 * a session - each fire will represent a multiple file selection.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		// Only approval events are kept; the new value is cast to a single File, matching the
		// single-selection setting above.
		if(prop.equalsIgnoreCase("ApproveSelection")){
			File f = (File)e.getNewValue();
			newFiles.addElement(f);
		}
	}
	/**
	 * 
	  * buttonPanel_propertyChange
	  * 
	  * Handle push events from the button panel - the result
	  * is to move around this database segment
	  * 
	  * */
	 void buttonPanel_propertyChange(PropertyChangeEvent e) {
	   // Each command is matched independently; an unknown name leaves the stream and screen
	   // unchanged.
	   String command = e.getPropertyName().trim();
	   if (DEBUGMODE) System.out.println("ImageDetailsPanel: NavButtonPropertyChange: " + command);
	   if (command.equalsIgnoreCase("LAST")) {
	       imageStream.getLastImage(); updateScreenDetails();
	   }
	   if (command.equalsIgnoreCase("NEXT")) {
	       imageStream.advanceSequence(+1); updateScreenDetails();
	   }
	   if (command.equalsIgnoreCase("PREVIOUS")) {
	       imageStream.advanceSequence(-1); updateScreenDetails();
	   }
	   if (command.equalsIgnoreCase("FAST_BACK")) {
	       // Fast moves step ten images; bounds handling at either end belongs to advanceSequence.
	       imageStream.advanceSequence(-10); updateScreenDetails();
	   }
	   if (command.equalsIgnoreCase("FAST_FORWARD")) {
	       imageStream.advanceSequence(+10); updateScreenDetails();
	   }
	   if (command.equalsIgnoreCase("FIRST")) {
	       imageStream.getFirstImage(); updateScreenDetails();
	   }
	 }

  /**
   * Quit in the same way as the quit button when the window is closed
   */
  public void this_windowClosing(WindowEvent windowEvent) { 
     // A null event is passed because the quit handler never reads it.
     quitButton_actionPerformed(null);
  }
}
