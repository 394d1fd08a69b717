/*
 * Edits and browses the stored metadata for images that a DBMSStreamNavigator steps through.
 * Navigation clicks arrive as property change names from NavigationButtonPanel.
 * buttonPanel_propertyChange moves the stream by ±1 or ±10 or to the first or last image, and then
 * updateScreenDetails reloads the shared currentObject by the stream's current object ID and
 * copies it into the fields, combos and classification panel. Saving runs the other way: form
 * values go into currentObject, the record is inserted, and on success the classification choices
 * and the stream's image details are updated. setImageViewer must be called before any navigation
 * or save, because imageStream starts as null.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.bratezo.flotsam.DBMSStreamNavigator;
import org.bratezo.util.LatLongField;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.basicField;

public class ObjectDetailsForm extends JPanel
{
	/**
	 * Remains null until setImageViewer is called. Navigation, save and quit all dereference it.
	 */
	protected DBMSStreamNavigator imageStream;
	/**
	 * A single instance is reused. Saving writes form values into it, and each navigation step
	 * overwrites it with the loaded record.
	 */
	protected ObjectStore currentObject = new ObjectStore();
    protected String currentSequence = "";
    protected boolean sequenceAutoLoad = false;
    /**
     * When true, each navigation command is printed to standard output.
     */
    protected boolean DEBUGMODE = true;
    protected boolean panelIsModal = false;

    /**
     * When true, a successful save moves straight to the next image.
     */
    protected boolean autoAdvanceMode = false;

    JDialog parentFrame = null;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel topPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel FileDetailsPanel1 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    basicField fileNameField = new basicField();
    LatLongField latLongField = new LatLongField();
    TimeStampField referenceTimeField = new TimeStampField();
    TimeStampField creationTimeField = new TimeStampField();
    basicField descriptionField = new basicField();
    basicField baseURLField = new basicField();

    ObjectSubTypes subTypeCombo = new ObjectSubTypes();
    JPanel comboPanel = new JPanel();
    ObjectTypes typeCombo = new ObjectTypes();

    AuthorSet authorCombo = new AuthorSet();

    JButton saveButton = new JButton();
    JPanel jPanel2 = new JPanel();
    JPanel mainPanel = new JPanel();
    FlowLayout flowLayout2 = new FlowLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    NavigationButtonPanel buttonPanel = new NavigationButtonPanel();
    ClassificationPanel classPanel = new ClassificationPanel();
    private basicField filePathField = new basicField();

	/**
	 * setup runs only after jbInit succeeds. An exception in jbInit skips the loading of the
	 * classification panel and the author list.
	 */
	public ObjectDetailsForm() {
	    try  {
	        jbInit();
	        setup();
	    }
	    catch(Exception ex)  {
	        ex.printStackTrace();
	    }
	}

	void jbInit() throws Exception  {
	    creationTimeField.setVerifier();
	    referenceTimeField.setVerifier();
	    latLongField.setVerifier();
	    this.setLayout(borderLayout1);
	    topPanel.setLayout(borderLayout2);
	    topPanel.setBorder(BorderFactory.createEtchedBorder());
	    FileDetailsPanel1.setLayout(gridLayout1);
	    fileNameField.setLabel("File Name");
	    // The seven rows match the seven fields added to FileDetailsPanel1 below, stacked in a
	    // single column.
	    gridLayout1.setRows(7);
	    gridLayout1.setColumns(1);
	    gridLayout1.setVgap(2);
	    referenceTimeField.setLabel("Reference Date/Time");
	    creationTimeField.setLabel("Creation Date/Time");
	    descriptionField.setLabel("Description");
	    baseURLField.setLabel("URL Base");
	    authorCombo.setLabel("Author");
	    FileDetailsPanel1.setBorder(BorderFactory.createEtchedBorder());
	    comboPanel.setBorder(BorderFactory.createEtchedBorder());
	    saveButton.setToolTipText("Save category information");
	    saveButton.setText("Save");
	    saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
	    });
	    jPanel2.setLayout(flowLayout2);
	    jPanel2.setBorder(BorderFactory.createEtchedBorder());
	    mainPanel.setLayout(borderLayout4);
	    mainPanel.setBorder(BorderFactory.createEtchedBorder());
	    filePathField.setLabel("File Path");
	    // Navigation reaches this form only through this listener, which receives every property
	    // change the button panel fires.
	    buttonPanel.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                buttonPanel_propertyChange(e);
            }
	    });
	    // Layout: the details and combos sit at the top, the classification panel and Save button
	    // fill the centre, and the navigation row runs along the bottom.
	    this.add(topPanel, BorderLayout.NORTH);
	    topPanel.add(FileDetailsPanel1, BorderLayout.CENTER);
	    FileDetailsPanel1.add(baseURLField, null);
	    FileDetailsPanel1.add(filePathField, null);
	    FileDetailsPanel1.add(fileNameField, null);
	    FileDetailsPanel1.add(descriptionField, null);
	    FileDetailsPanel1.add(creationTimeField, null);
	    FileDetailsPanel1.add(referenceTimeField, null);
	    FileDetailsPanel1.add(latLongField, null);
	    comboPanel.add(typeCombo);
	    comboPanel.add(subTypeCombo);
	    comboPanel.add(authorCombo);
	    topPanel.add(comboPanel, BorderLayout.SOUTH);
	    mainPanel.add(jPanel2, BorderLayout.SOUTH);
	    jPanel2.add(saveButton, null);
	    mainPanel.add(classPanel, BorderLayout.CENTER);
	    this.add(buttonPanel, BorderLayout.SOUTH);
	    this.add(mainPanel, BorderLayout.CENTER);
	}

    void locationField_mouseClicked(MouseEvent e)  {

    }

    void locationField_mousePressed(MouseEvent e)  {

    }

    void locationField_mouseReleased(MouseEvent e)  {

    }

    void locationField_mouseEntered(MouseEvent e)  {

    }

    void locationField_mouseExited(MouseEvent e)  {

    }

    public void setImageAdvanceMode(boolean mode)  {
        autoAdvanceMode = mode;
    }

    /**
     * clearFields runs before any setter, so the insert is built from the form's values and not
     * left over from the record last loaded. Both combos need a selected item, because toString is
     * called on the result of getSelectedItem.
     */
    void saveButton_actionPerformed(ActionEvent e)  {
        currentObject.clearFields();
        currentObject.setAuthor(authorCombo.getSelectedAuthor());
        currentObject.setCreationTime(creationTimeField.getTimestamp());
        currentObject.setDescription(descriptionField.getText().trim());
        currentObject.setLatitude(latLongField.getLatitude());
        currentObject.setLongitude(latLongField.getLongitude());
        currentObject.setName(fileNameField.getText().trim());
        currentObject.setObjectSubCode(subTypeCombo.getSelectedItem().toString());
        currentObject.setObjectTypeCode(typeCombo.getSelectedItem().toString());
        currentObject.setReferenceTime(referenceTimeField.getTimestamp());
        currentObject.setURLBase(baseURLField.getText().trim());
        currentObject.setURLPath(filePathField.getText().trim());
        // On failure, only the error dialog appears. The classification panel and the stream are
        // left unchanged.
        boolean ok = currentObject.insertFileReference();
    	if (ok == false) {
    	    Common.showMessage("SQL Error on Record Insertion", "Insert failed!\n" + currentObject.getErrorMessage());
    	}
    	else {
    		// The object ID read after the insert links the category and classification choices to
    		// the saved record.
    		classPanel.updateCategorySelections(currentObject.getObjectID());
    		classPanel.updateClassificationSelections(currentObject.getObjectID());
    		// The stream is given the saved URL base, path, description and name, so it reflects
    		// what was just stored.
    		imageStream.setImageURLBase(currentObject.getURLBase());
    		imageStream.setImageURLPath(currentObject.getURLPath());
      		imageStream.setImageDescription(currentObject.getDescription());
    		imageStream.setImageFileName(currentObject.getName());
    		// The null event is harmless because nextFrameButton_actionPerformed never reads its
    		// argument.
    		if (autoAdvanceMode == true)
    		    nextFrameButton_actionPerformed(null);
    	}
    }
    public void setImageViewer(DBMSStreamNavigator viewer)  {
		imageStream = viewer;
    }

    /**
     * Does the same as the NEXT command: it moves one image forward and then refreshes the form.
     */
    void nextFrameButton_actionPerformed(ActionEvent e)  {
        imageStream.advanceSequence(1);
        updateScreenDetails();
    }

    /**
     * After this method runs, imageStream is null, so navigation fails until setImageViewer is
     * called again. A non-modal form ends the whole JVM. A modal form only hides parentFrame, and
     * only if one was set.
     */
    void quitButton_actionPerformed(ActionEvent e)  {
        imageStream.setVisible(false);
        imageStream.dispose();
        imageStream = null;
        if (panelIsModal == false)
            System.exit(0);
        else
            if (parentFrame != null)
                parentFrame.setVisible(false);
    }

    public void setParentFrame(JDialog frame)  {
        parentFrame = frame;
    }

    public void setModal(boolean isModal)  {
        panelIsModal = isModal;
    }

    /**
     * The record is found by the stream's current object ID. Category and classification choices
     * are cleared first and then read back by image file name, so choices from the previous image
     * do not carry over. The stream window is shown if it was hidden.
     */
    private void updateScreenDetails()  {
        currentObject.selectObjectData(imageStream.getCurrentObjectID());
        fileNameField.setText(currentObject.getName());
        descriptionField.setText(currentObject.getDescription());
        baseURLField.setText(currentObject.getURLBase());
        filePathField.setText(currentObject.getURLPath());
        creationTimeField.setText(currentObject.getCreationTime());
        referenceTimeField.setText(currentObject.getReferenceTime());
        latLongField.setText(currentObject.getLatLong());
        typeCombo.setSelectedItem(currentObject.getObjectTypeCode());
        subTypeCombo.setSelectedItem(currentObject.getObjectSubCode());
        authorCombo.setSelectedItem(currentObject.getAuthor());
        classPanel.clearSelections();
		classPanel.getCategorySelections(imageStream.getImageFileName());
		classPanel.getClassificationSelections(imageStream.getImageFileName());
		imageStream.setCentred(false);
		if (imageStream.isVisible() == false)
		    imageStream.setVisible(true);
    }
    /**
     * The author list has to be loaded before updateScreenDetails selects an author in
     * authorCombo.
     */
    protected void setup()  {
        classPanel.initialise();
        authorCombo.fetchAuthors();
    }  

    public void setSequenceCode(String seqCode)  {
        currentSequence = seqCode;
    }

    /**
     * The name is trimmed and compared ignoring case. For example, "FAST_BACK" calls
     * advanceSequence(-10) and then refreshes. Any other name matches no branch and changes
     * nothing except the debug print. The tests are separate ifs, but the names are distinct, so
     * at most one branch runs.
     */
    void buttonPanel_propertyChange(PropertyChangeEvent e)  {
        String command = e.getPropertyName().trim();
        if (DEBUGMODE == true)
            System.out.println("ObjectDetailsForm: NavButtonPropertyChange: " + command);
		if (command.equalsIgnoreCase("LAST"))  {
		    imageStream.getLastImage();
		    updateScreenDetails();
		}
		if (command.equalsIgnoreCase("NEXT"))  {
		    imageStream.advanceSequence(1);
		    updateScreenDetails();
		}
		if (command.equalsIgnoreCase("PREVIOUS"))  {
		    imageStream.advanceSequence(-1);
		    updateScreenDetails();		    
		}
		if (command.equalsIgnoreCase("FAST_BACK"))  {
		    imageStream.advanceSequence(-10);
		    updateScreenDetails();		    
		}
		if (command.equalsIgnoreCase("FAST_FORWARD"))  {
		    imageStream.advanceSequence(10);
		    updateScreenDetails();		    
		}
		if (command.equalsIgnoreCase("FIRST"))  {
		    imageStream.getFirstImage();
		    updateScreenDetails();		    
		}
    }
}
