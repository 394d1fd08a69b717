/*
 * A Swing frame that shows one of three views (bg6, bg9 or dd) in its content pane, swapped from
 * the Appearance menu, with bg6 shown first. main sets the system look and feel and stores the
 * first argument in the static defaultFile before building the frame, because the constructor
 * passes that path to bg6.build. Load Sequences later replaces defaultFile with a chosen file and
 * rebuilds bg6 from it. Exit either ends the JVM or just disposes this frame, depending on
 * isStandAlone.
 */
package org.bratezo.flotsam;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

public class SynthesisRunner extends JFrame  {

  protected NineButtonGrid bg9;
  protected SixButtonGrid bg6;
  protected DataDisplay dd;
  /**
   * Static, so it is shared by every instance; it stays the empty string when main gets no
   * argument, and it is overwritten each time a file is picked in Load Sequences.
   */
  protected static String defaultFile = "";
  /**
   * When set to false through setRunStatus, exit and window close only null the views and dispose
   * this frame instead of calling System.exit.
   */
  protected boolean isStandAlone = true;

  JMenuBar menuBar = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  boolean packFrame = false;

  JMenu jMenu1 = new JMenu();
  JMenuItem CircularOption = new JMenuItem();
  JMenuItem Grid9Option = new JMenuItem();
  JMenuItem Grid6Option = new JMenuItem();
  JMenuItem loadSequences = new JMenuItem();

  public SynthesisRunner() {
    bg9 = new NineButtonGrid();
    bg6 = new SixButtonGrid();
    dd = new DataDisplay();
    try {
      jbInit();
      // build runs only if jbInit finished without throwing; either way bg6 is still added below.
      bg6.build(defaultFile);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    getContentPane().add(bg6);
    // This replaces the 654x522 size set in jbInit, so the frame opens at 300x200.
    setSize(300, 200);
  }

  /**
   * Call after construction: the size is clamped to the screen and the frame is centred, e.g.
   * 300x200 on a 1920x1080 screen is placed at (810, 440), then shown.
   */
  public void initialise() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    setVisible(true);
  }

/**
 * Just run one instance of this
 * @param args
 */
  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    // Must happen before the constructor runs, since the constructor reads defaultFile.
    if(args.length>0) {
      defaultFile = args[0];
    }
    SynthesisRunner sr = new SynthesisRunner();
    sr.initialise();
  }

  private void jbInit() throws Exception {
    this.setSize(new Dimension(654, 522));
    this.setTitle("Antarctic Images");
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About");
    jMenuHelpAbout.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenu1.setText("Appearance");
    CircularOption.setText("Circular");
    CircularOption.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        CircularOption_actionPerformed(e);
      }
    });
    Grid9Option.setText("Grid of 9");
    Grid9Option.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        Grid9Option_actionPerformed(e);
      }
    });
    Grid6Option.setText("Grid of 6");
    Grid6Option.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        Grid6Option_actionPerformed(e);
      }
    });
    loadSequences.setText("Load Sequences");
    loadSequences.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        loadSequences_actionPerformed(e);
      }
    });
    jMenuFile.add(jMenuFileExit);
    jMenuFile.add(loadSequences);
    jMenuHelp.add(jMenuHelpAbout);
    menuBar.add(jMenuFile);
    menuBar.add(jMenuHelp);
    menuBar.add(jMenu1);
    jMenu1.add(CircularOption);
    jMenu1.add(Grid9Option);
    jMenu1.add(Grid6Option);
    setJMenuBar(menuBar);
  }

  /**
   * Also reached with a null event from processWindowEvent, so the event argument must not be used
   * here.
   */
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    if(isStandAlone)
      System.exit(0);
    else {
    bg6 = null;
    bg9 = null;
    dd = null;
    this.setVisible(false);
    this.dispose();
    }
  }

  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    DataDisplay_AboutBox dlg = new DataDisplay_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.show();
  }

  //Overridden so we can exit on System Close
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // The superclass handles the event first, so closing the window goes through the same exit
    // path as the File menu.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }

  /**
  * Make the sequence display circular
  * @param e ActionEvent
  */
  void CircularOption_actionPerformed(ActionEvent e) {
    // Container.remove does nothing for a view not currently added, so the other two views can be
    // removed without checking which one is showing.
    getContentPane().remove(bg6);
    getContentPane().remove(bg9);
    getContentPane().add(dd);
		this.validate();
    // Only this option resizes the frame, matching it to dd's current size; the grid options keep
    // the frame's size.
    this.setSize(dd.getSize());
    dd.setVisible(true);
  }

  /**
  * Make the sequence display a 9-grid
  * @param e ActionEvent
  */
  void Grid9Option_actionPerformed(ActionEvent e) {
   getContentPane().remove(dd);
   getContentPane().add(bg9);
   getContentPane().remove(bg6);
	 this.validate();
   bg9.setVisible(true);
  }

  /**
  * Make the sequence display a 6-grid
  * @param e ActionEvent
  */
  void Grid6Option_actionPerformed(ActionEvent e) {
   getContentPane().remove(dd);
   getContentPane().remove(bg9);
   getContentPane().add(bg6);
	 this.validate();
   bg6.setVisible(true);
  }

  /**
  * Open another sequence file
  * @param e ActionEvent
  */
  void loadSequences_actionPerformed(ActionEvent e) {
	  JFileChooser chooser = new JFileChooser();
	  int option = chooser.showOpenDialog(this);
	  if(option == JFileChooser.APPROVE_OPTION) {
		  try {
			  // If either path lookup throws IOException, defaultFile and bg6 are left as they
			  // were and nothing is reported.
			  chooser.getCurrentDirectory().getCanonicalPath();
			  String fileName = chooser.getSelectedFile().getCanonicalPath();
			  System.out.println("You chose "+fileName);
			  defaultFile = fileName;
			  // bg6 is rebuilt even when bg9 or dd is the view on screen.
			  bg6.build(defaultFile);
		  } catch(IOException iex) {}
	  }
  }

  public void setRunStatus(boolean status) {
    isStandAlone = status;
  }
}
