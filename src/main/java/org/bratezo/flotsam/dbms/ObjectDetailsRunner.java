/*
 * Main window of a stand-alone image loader. It wraps an ImageDetailsPanel in a frame that has a
 * read-only sequence bar and File, Options and Help menus. Nearly every menu action is forwarded
 * to one panel method: rename, copy, the four "clear on save" options, auto-add and closing. The
 * sequence code comes from a SequenceChooser dialog and is stored here, shown in the bar and
 * passed to the panel. The frame makes itself visible inside jbInit, so constructing it is enough
 * to show it.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import org.bratezo.flotsam.DataDisplay_AboutBox;
import org.bratezo.util.basicField;

public class ObjectDetailsRunner extends JFrame{
	
    /**
     * Defaults to true and is changed only by setRunStatus, which also passes the same value to
     * the panel.
     */
    protected boolean isStandAlone = true;	
	/**
	 * Maintains details of the current sequence
	 */
	protected String currentSequence = "";

  ImageDetailsPanel panel = new ImageDetailsPanel();
  JMenuBar menuBar = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenuItem exitItem = new JMenuItem();
  JMenu optionsMenu = new JMenu();
  JMenuItem setSequenceItem = new JMenuItem();
  JCheckBoxMenuItem autoAddSequenceItem = new JCheckBoxMenuItem();
  JMenu helpMenu = new JMenu();
  JMenuItem aboutItem = new JMenuItem();
  JCheckBoxMenuItem clearCreationDate = new JCheckBoxMenuItem();
  JCheckBoxMenuItem clearReferenceDate = new JCheckBoxMenuItem();
  JCheckBoxMenuItem clearDescription = new JCheckBoxMenuItem();
  JCheckBoxMenuItem clearLatLong = new JCheckBoxMenuItem();
  private JPanel sequencePanel = new JPanel();
  private basicField sequenceCodeDescription = new basicField();
  private basicField sequenceCodeField = new basicField();
  private JMenuItem renameFileOption = new JMenuItem();
  private JMenuItem copyFileOption = new JMenuItem();

  //Construct the frame
  public ObjectDetailsRunner() {
     try  {
         jbInit();
         // Runs only when jbInit completes without an exception. The panel then knows this frame
         // as its parent.
         panel.setParentFrame(this);
     }
     catch (Exception e) {
        e.printStackTrace();
     }
  }

  //Main method
  public static void main(String[] args) {
      // Construction shows the window because jbInit calls setVisible. initialise is not called
      // here.
      new ObjectDetailsRunner();
  }

  /**
   * Must be called separately. It switches the panel's file chooser to directories only, using the
   * JFileChooser constant.
   */
  public void initialise()  {
      panel.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  }
  //Component initialization
  private void jbInit() throws Exception  {
    this.setSize(500, 520);
    this.setJMenuBar(menuBar);
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    fileMenu.setText("File");
    exitItem.setText("Exit");
    exitItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exitItem_actionPerformed(e);
      }
    });
    optionsMenu.setText("Options");
    setSequenceItem.setText("Set Default Sequence");
    setSequenceItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSequenceItem_actionPerformed(e);
      }
    });
    // The change listener is attached after this call, so the initial ticked state is not sent to
    // the panel here.
    autoAddSequenceItem.setSelected(true);
    autoAddSequenceItem.setText("Auto-add files to sequence");
    // A menu item's ChangeListener also fires for arm and rollover changes, so setAutoLoadSequence
    // can receive the same value several times.
    autoAddSequenceItem.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        autoAddSequenceItem_stateChanged(e);
      }
    });
    helpMenu.setText("Help");
    aboutItem.setText("About");
    aboutItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        aboutItem_actionPerformed(e);
      }
    });
    clearCreationDate.setText("Clear Creation Date on Save");
    clearCreationDate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearCreationDate_actionPerformed(e);
      }
    });
    clearReferenceDate.setText("Clear Reference Date on Save");
    clearReferenceDate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearReferenceDate_actionPerformed(e);
      }
    });
    clearDescription.setText("Clear Description on Save");
    clearDescription.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearDescription_actionPerformed(e);
      }
    });
    clearLatLong.setText("Clear Lat/Long on Save");
    clearLatLong.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearLatLong_actionPerformed(e);
      }
    });
    // The sequence fields are disabled here and made non-editable at the end of jbInit. They only
    // display values set through setSequenceCode and setSequenceDescription.
    sequenceCodeDescription.setColumns(20);
    sequenceCodeDescription.setEnabled(false);
    sequenceCodeField.setColumns(8);
    sequenceCodeField.setLabel("Sequence");
    sequenceCodeField.setEnabled(false);
    sequenceCodeField.setToolTipText("The code of the current image sequence");
    sequencePanel.setBorder(BorderFactory.createEtchedBorder());
    renameFileOption.setText("Rename...");
    renameFileOption.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        renameFileOption_actionPerformed(e);
      }
    });
    copyFileOption.setText("Copy...");
    copyFileOption.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyFileOption_actionPerformed(e);
      }
    });
    this.getContentPane().add(panel, BorderLayout.CENTER);
    this.getContentPane().add(sequencePanel, BorderLayout.NORTH);
    sequencePanel.add(sequenceCodeField, null);
    sequencePanel.add(sequenceCodeDescription, null);
    menuBar.add(fileMenu);
    menuBar.add(optionsMenu);
    menuBar.add(helpMenu);
    fileMenu.add(renameFileOption);
    fileMenu.add(copyFileOption);
    fileMenu.addSeparator();
    fileMenu.add(exitItem);
    optionsMenu.add(setSequenceItem);
    optionsMenu.add(autoAddSequenceItem);
    optionsMenu.add(clearCreationDate);
    optionsMenu.add(clearReferenceDate);
    optionsMenu.add(clearDescription);
    optionsMenu.add(clearLatLong);
    helpMenu.add(aboutItem);
    this.setTitle("Synthesis Image Loader");
    // The frame becomes visible before the constructor returns, so only the two setEditable calls
    // below run on a window that is already showing.
    this.setVisible(true);
    sequenceCodeDescription.setEditable(false);
    sequenceCodeField.setEditable(false);    
  }

  /**
   * Reads the result right after setVisible, which relies on the chooser being modal (third
   * argument true). A null code shows a message and keeps the current sequence. A valid code
   * switches the panel to auto-load and updates both bar fields.
   */
  void setSequenceItem_actionPerformed(ActionEvent e) {
		SequenceChooser sc = new SequenceChooser(this, "New Sequence Code", true);
		sc.setNewSequenceStatus(true);
		sc.setVisible(true);
		String newSequence = sc.getSequenceCode();
		if (newSequence == null) {
			Common.showMessage("New Sequence", "No valid selection made.");
		} else {
		    panel.setAutoLoadSequence(true);
			setSequenceCode(newSequence);
			setSequenceDescription(sc.getDescription());
		}

  }

  void autoAddSequenceItem_stateChanged(ChangeEvent e) {
     panel.setAutoLoadSequence(autoAddSequenceItem.isSelected());
  }

  /**
   * Keeps three copies of the code in step: this field, the bar's text field and the panel.
   */
  public void setSequenceCode(String seqCode) {
		currentSequence = seqCode;
		sequenceCodeField.setText(currentSequence);
		panel.setSequenceCode(seqCode);
  }

  public void setSequenceDescription(String desc) {
		sequenceCodeDescription.setText(desc);
  }

  void aboutItem_actionPerformed(ActionEvent e) {
     DataDisplay_AboutBox dlg = new DataDisplay_AboutBox(this);
     Dimension dlgSize = dlg.getPreferredSize();
     Dimension frmSize = getSize();
     Point loc = getLocation();
     // Centres the dialog over the frame. For a 500×520 frame at (100, 50) and a 300×200 dialog: x
     // = (500−300)/2 + 100 = 200 and y = (520−200)/2 + 50 = 210.
     dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
     dlg.setModal(true);
     // The dialog is modal, so this call blocks until the About box closes.
     dlg.show();
  }

  /**
   * Closing the window and choosing Exit do the same thing: the panel is closed first, then the
   * frame is hidden and disposed. Neither calls System.exit.
   */
  void this_windowClosing(WindowEvent e) {
     panel.close();
     this.setVisible(false);
     this.dispose();
  }

  void exitItem_actionPerformed(ActionEvent e) {
     panel.close();
     this.setVisible(false);
     this.dispose();
  }

	public void setRunStatus(boolean status) {
	    isStandAlone = status;
	    panel.setRunStatus(status);	
	}

    /**
     * Each click passes the item's current checked state to the panel, so the panel's flag follows
     * the menu tick.
     */
    void clearLatLong_actionPerformed(ActionEvent e) {
        panel.setAutoClearLatLong(clearLatLong.getState());
    }

    void clearDescription_actionPerformed(ActionEvent e) {
        panel.setAutoClearDescription(clearDescription.getState());
    }

    void clearCreationDate_actionPerformed(ActionEvent e) {
        panel.setAutoClearCreationDate(clearCreationDate.getState());
    }

    void clearReferenceDate_actionPerformed(ActionEvent e) {
        panel.setAutoClearReferenceDate(clearReferenceDate.getState());
    }

    /**
     * Lets outside callers open the same chooser. The null event is harmless because the handler
     * never reads it.
     */
    public void createNewSequence()  {
        setSequenceItem_actionPerformed(null);
    }

    /**
     * File operations are carried out entirely by the panel. The frame only forwards the menu
     * choice.
     */
    void renameFileOption_actionPerformed(ActionEvent e) {
        panel.renameFile();
    }

    void copyFileOption_actionPerformed(ActionEvent e) {
        panel.copyFile();
    }
}
