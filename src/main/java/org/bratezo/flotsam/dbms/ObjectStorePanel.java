/*
 * Provides a Swing form that bulk-loads the files of one chosen directory into an ObjectStore,
 * together with a base URL, URL path, object type, sub-type and author, and optionally adds each
 * loaded object to a sequence. jbInit builds the layout and routes each listener to a handler
 * method, and initialise must be called afterwards to fill the category list and the author combo.
 * The Go button splits the chosen directory into the base and path fields. Insert copies the field
 * values into the shared store, then loads on a background thread and updates sequence, category
 * and classification data for every loaded ID. Quit either ends the JVM or closes the hosting
 * frame, as set by setRunStatus.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.bratezo.util.basicField;

public class ObjectStorePanel extends JPanel  {
	/**
	 * Shared by the Insert handler and its loader thread; its settings are overwritten on every
	 * Insert before loading starts.
	 */
	protected ObjectStore store = new ObjectStore();
	/**
	 * Defaults to true, so Quit calls System.exit unless setRunStatus(false) was called first.
	 */
	protected boolean isStandAlone = true;
	/**
	 * Closed by Quit when not stand-alone; if it is still null, Quit falls back to the top-level
	 * ancestor when that is a JFrame.
	 */
	protected JFrame parentFrame = null;
	/**
	 * Only gates the console message printed when the type combo changes.
	 */
	protected boolean DEBUG = true;
	TitledBorder titledBorder1;
	JPanel buttonPanel = new JPanel();
	TitledBorder titledBorder2;
	JPanel jPanel5 = new JPanel();
	TitledBorder titledBorder3;
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel textPanel1 = new JPanel();
	protected basicField baseURLField = new basicField();
	protected ObjectLocationField locationField = new ObjectLocationField();
	protected ObjectTypes typeCombo = new ObjectTypes();
	protected ObjectSubTypes subTypeCombo = new ObjectSubTypes();
	protected AuthorSet authorCombo = new AuthorSet();
	JButton insertButton = new JButton();
	JButton quitButton = new JButton();
	TitledBorder titledBorder4;

	JPanel comboPanel = new JPanel();
	JFileChooser fileSelector = new JFileChooser();
	JLabel jLabel1 = new JLabel();
	JPanel middlePanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel sequenceDataPanel = new JPanel();
	private JPanel locationNestPanel = new JPanel();
	private JPanel textNestPanel = new JPanel();
  CategoryPanel ListPanel = new CategoryPanel();
	basicField sequenceCodeDescription = new basicField();
	SequenceField sequenceCodeField = new SequenceField();
	basicField URLPathField = new basicField();
	private JButton goButton = new JButton();
  private BorderLayout borderLayout4 = new BorderLayout();
  private GridLayout gridLayout1 = new GridLayout();

	/**
	 * Any exception from jbInit is only printed, so the panel can come back partly built.
	 */
	public ObjectStorePanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Places the buttons at the bottom; the centre panel stacks the location row with Go and the
	 * base/path grid, then the sequence fields over the category list, then the type, sub-type and
	 * author combos.
	 */
	void jbInit() throws Exception {
  	titledBorder2 = new TitledBorder("");
  	titledBorder4 = new TitledBorder("");
  	this.setLayout(borderLayout2);
  	buttonPanel.setBorder(titledBorder2);
  	jPanel5.setLayout(borderLayout1);
  	baseURLField.setLabel("URL Base for Images");
  	baseURLField.setToolTipText("Examples: c:\\ for Windows, / for unix including MacOSX");
  	locationField.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  	locationField.setLabel("File Subdirectory");
  	locationField.addMouseListener(new MouseAdapter() {
  		public void mouseClicked(MouseEvent e) {
  			locationField_mouseClicked(e);
  		}
  	});
  	insertButton.setText("Insert");
  	insertButton.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			insertButton_actionPerformed(e);
  		}
  	});
  	quitButton.setText("Quit");
  	quitButton.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			quitButton_actionPerformed(e);
  		}
  	});
  	textPanel1.setLayout(borderLayout4);
  	jPanel5.setBorder(titledBorder4);
    authorCombo.setLabel("Author");
    // A blank label used only as a spacer between Insert and Quit.
    jLabel1.setText("                         ");
    textPanel1.setBorder(BorderFactory.createEtchedBorder());
    comboPanel.setBorder(BorderFactory.createEtchedBorder());
    middlePanel.setBorder(BorderFactory.createEtchedBorder());
    middlePanel.setLayout(borderLayout3);
    sequenceCodeDescription.setColumns(20);
  	sequenceCodeDescription.setEnabled(true);
  	sequenceCodeField.setColumns(8);
  	sequenceCodeField.setLabel("Add To Sequence");
  	sequenceCodeField.setToolTipText("The code of the current image sequence");
  	sequenceCodeField.setEditable(true);
  	sequenceCodeField.addMouseListener(new MouseAdapter() {
  		public void mouseClicked(MouseEvent e) {
  			sequenceCodeField_mouseClicked(e);
  		}
  	});
  	sequenceCodeField.addFocusListener(new FocusAdapter() {
  		public void focusLost(FocusEvent e) {
  			sequenceCodeField_focusLost(e);
  		}
  	});
    sequenceDataPanel.setBorder(BorderFactory.createEtchedBorder());
  	URLPathField.setToolTipText("Enter the file path including the terminating slash");
  	URLPathField.setLabel("URL Path for File");
  	typeCombo.addItemListener(new java.awt.event.ItemListener() {
  		public void itemStateChanged(ItemEvent e) {
  			typeCombo_itemStateChanged(e);
  		}
  	});
  	this.setMinimumSize(new Dimension(480, 450));
  	this.setPreferredSize(new Dimension(527, 500));
  	goButton.setText("Go");
  	goButton.addActionListener(new java.awt.event.ActionListener() {
  		public void actionPerformed(ActionEvent actionEvent) {
  			goButton_actionPerformed(actionEvent);
  		}
  	});
  	// A two-row grid, so the base URL field sits above the URL path field.
  	textNestPanel.setLayout(gridLayout1);
  	gridLayout1.setHgap(5);
  	gridLayout1.setRows(2);
  	gridLayout1.setVgap(3);
  	this.add(buttonPanel, BorderLayout.SOUTH);
  	buttonPanel.add(insertButton, null);
  	buttonPanel.add(jLabel1, null);
  	buttonPanel.add(quitButton, null);
  	this.add(jPanel5, BorderLayout.CENTER);
  	jPanel5.add(textPanel1, BorderLayout.NORTH);
  	locationNestPanel.add(locationField);
  	locationNestPanel.add(goButton);
  	textNestPanel.add(baseURLField, null);
  	textNestPanel.add(URLPathField, null);
  	comboPanel.add(typeCombo);
		comboPanel.add(subTypeCombo);
		comboPanel.add(authorCombo);
		jPanel5.add(middlePanel, BorderLayout.CENTER);
		jPanel5.add(comboPanel, BorderLayout.SOUTH);
		middlePanel.add(sequenceDataPanel, BorderLayout.NORTH);
		sequenceDataPanel.add(sequenceCodeField, null);
		sequenceDataPanel.add(sequenceCodeDescription, null);
		middlePanel.add(ListPanel, BorderLayout.CENTER);
		textPanel1.add(locationNestPanel, BorderLayout.NORTH);
		textPanel1.add(textNestPanel, BorderLayout.CENTER);
  	// The description is display-only; it is filled when the sequence field loses focus.
  	sequenceCodeDescription.setEditable(false);
	}

	/**
	 * Kept out of the constructor, so callers decide when the category list and authors are
	 * fetched.
	 */
	public void initialise() {
		ListPanel.initialise();
		authorCombo.fetchAuthors();
	}

	void insertButton_actionPerformed(ActionEvent e) {
		// One element is reused for every loaded ID; its object ID and sequence code are
		// overwritten before each insert.
		final SequenceElement se = new SequenceElement();
		// Ensures the base ends with a slash, e.g. "/data" becomes "/data/", and writes it back so
		// the field shows the stored value.
		if (!baseURLField.getText().trim().endsWith("/")) {
			baseURLField.setText(baseURLField.getText().trim() + "/");
		}
		// Any type other than IMAGE (case ignored) forces sub-type index 2, which is "OTHER" in
		// the sub-type list.
		if (!typeCombo.getSelectedItem().toString().trim().equalsIgnoreCase("IMAGE")) {
			subTypeCombo.setSelectedIndex(2);
		}
		store.setAuthor(authorCombo.getSelectedItem().toString().trim());
		store.setObjectTypeCode(typeCombo.getSelectedItem().toString().trim());
		store.setObjectSubCode(subTypeCombo.getSelectedItem().toString().trim());
		store.setURLPath(URLPathField.getText().trim());
		store.setURLBase(baseURLField.getText().trim());
		// Red marks a load in progress; the thread turns it green when it finishes.
		insertButton.setBackground(Color.red);
		
		// Loading runs off the event thread so the window stays responsive; the directory and
		// sequence code are read when the thread runs, not when Insert is pressed.
		new Thread() {
			public void run() {
				store.loadFiles(locationField.getText().trim());
				Vector IDList = store.getLoadedIDList();
				for (int i = 0; i < IDList.size(); i++) {
					int objectID = ((Integer) IDList.elementAt(i)).intValue();
					// A blank sequence code skips only the sequence insert; category and
					// classification selections are still applied to every ID.
					if (sequenceCodeField.getText().trim().length() != 0) {
						se.setObjectID(objectID);
						se.setSequenceCode(sequenceCodeField.getText().trim());
						se.insert();
					}
					ListPanel.updateCategorySelections(objectID);
					ListPanel.updateClassificationSelections(objectID);
				}
				insertButton.setBackground(Color.green);
				// Reports the number of IDs returned by the store, which is zero when nothing was
				// loaded.
				Common.showMessage("Load Status", "Loaded " + IDList.size() + " file references into database.");
			}
		}.start();
	}

	void quitButton_actionPerformed(ActionEvent e) {
		if (isStandAlone == true) {
			System.exit(0);
		} else {
			if (parentFrame != null) {
				parentFrame.setVisible(false);
				parentFrame.dispose();
			} else if (getTopLevelAncestor() instanceof JFrame) {
				((JFrame) getTopLevelAncestor()).setVisible(false);
				((JFrame) getTopLevelAncestor()).dispose();
			}
		}
	}

	/**
	 * True makes Quit end the JVM; false makes it close the frame instead.
	 */
	public void setRunStatus(boolean status) {
		isStandAlone = status;
	}

	public void setParentFrame(JFrame frame) {
		parentFrame = frame;
	}

	void typeCombo_focusLost(FocusEvent e) {
		System.out.println("Focus lost..");
		if (!typeCombo.getSelectedItem().toString().trim().equalsIgnoreCase("IMAGE")) {
			subTypeCombo.setSelectedIndex(2);
		}
	}

	void locationField_mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			System.out.println("Mouse double click");
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {

		}
		if (SwingUtilities.isRightMouseButton(e)) {
			System.out.println("Mouse right click");
		}
	}

	/**
	 * Fills the read-only description from the sequence field's getName() each time that field
	 * loses focus.
	 */
	void sequenceCodeField_focusLost(FocusEvent e) {
		sequenceCodeDescription.setText(sequenceCodeField.getName());
	}

	void sequenceCodeField_mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {

		}
		if (SwingUtilities.isRightMouseButton(e)) {
		}
	}

	void typeCombo_itemStateChanged(ItemEvent e) {
		if (DEBUG == true)
			System.out.println("ObjectStorePanel: typeCombo item changed.");
	}

  /**
   * Fills the base and path fields from the one directory picked in the location field. For
   * example, "/home/x/pics" has its separator at index 0, giving base "/" and path "home/x/pics/".
   */
  public void goButton_actionPerformed(final ActionEvent actionEvent) {
  	Vector filesSelected = locationField.getSelectedFiles();
  	// Zero or several selections leave the fields unchanged without any message.
  	if (filesSelected.size() == 1 ) {
   		File f = (File)filesSelected.elementAt(0);
  		if (!f.isDirectory()) {
  			Common.showMessage("This program is for loading files from a directory only, not single files.");
  			return ;
  		}
			try {
				// The canonical form resolves relative parts and links, so the split begins at the
				// file-system root.
				String filePathName = f.getCanonicalPath();
				int i = filePathName.indexOf(File.separator); 
				// A path whose first separator is not at index 0, such as "C:\pics" with it at
				// index 2, cannot be split and must be entered by hand.
				if (i == 0) {
					baseURLField.setText(File.separator);
					URLPathField.setText(filePathName.substring(i + 1) + File.separator);	
				} else {
					System.out.println("Failed to parse " + filePathName);
					Common.showMessage("Failed to parse '" + filePathName + "' into root and path - enter manually.");
				}
	  	} catch (IOException ioe) {
	  		ioe.printStackTrace();
	  	}
  	}
	}
}
