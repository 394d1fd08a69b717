/*
 * Builds the main Swing window of the image manager: a frame with a splash image, an Exit button
 * and a menu bar whose items each open a separate tool. main optionally hands its first argument
 * to Common.build, reads the file-system root from Common into URLBase, builds and centres the
 * frame, then asks for database credentials if the stored user is "NOBODY", exiting when no
 * connection results. Most menu handlers start a new thread that constructs a tool, calls
 * setRunStatus(false) and then initialises or shows it. The Exit button, the File/Exit item and
 * window closing all end in quitButton_actionPerformed, which closes the connection held by Common
 * before exiting.
 */
package org.bratezo.flotsam;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.bratezo.QueryTool;
import org.bratezo.dbConnection;
import org.bratezo.flotsam.dbms.AuthorTable;
import org.bratezo.flotsam.dbms.CategoryTable;
import org.bratezo.flotsam.dbms.ClassificationTable;
import org.bratezo.flotsam.dbms.Common;
import org.bratezo.flotsam.dbms.ImageGroupLoader;
import org.bratezo.flotsam.dbms.ObjectDetailsRunner;
import org.bratezo.flotsam.dbms.ObjectStoreLoader;
import org.bratezo.flotsam.dbms.ProjectTable;
import org.bratezo.flotsam.dbms.SequenceChooser;
import org.bratezo.flotsam.dbms.SequenceEditor;
import org.bratezo.flotsam.dbms.databaseBuilder;

public class mainMenu extends JFrame {
  /**
   * Root that the splash image path is appended to; main overwrites it before constructing the
   * frame, so this default applies only when the frame is built without main. It must be a URL
   * string ending in a slash: "file:c:/synthesis/" gives
   * "file:c:/synthesis/images/mainMenuPic.jpg".
   */
  private static String URLBase = "file:c:/synthesis/";
  /**
   * When true, jbInit prints the image URL it is about to load.
   */
  private boolean DEBUG = true;
  JPanel imagePanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton quitButton = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel imageLabel = new JLabel();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenuItem exitMenu = new JMenuItem();
  JMenu loadMenu = new JMenu();
  JMenuItem bulkLoader = new JMenuItem();
  JMenuItem subDirLoader = new JMenuItem();
  JMenu editMenu = new JMenu();
  JMenuItem dbmsEditor = new JMenuItem();
  JMenu helpMenu = new JMenu();
  JMenuItem aboutMenuItem = new JMenuItem();
  JMenu sequenceMenu = new JMenu();
  JMenuItem sequenceCreator = new JMenuItem();
  JMenuItem sequenceEditor = new JMenuItem();
  JMenuItem sequencePlayer = new JMenuItem();
  JMenu runMenu = new JMenu();
  JMenu adminMenu = new JMenu();
  JMenuItem runSequence = new JMenuItem();
  JMenuItem runSequenceSet = new JMenuItem();
  JMenuItem getSystemParams = new JMenuItem();
  JMenuItem selectedImageLoader = new JMenuItem();
  private JMenuItem queryDatabase = new JMenuItem();
  private JMenuItem createDBMS_menuItem = new JMenuItem();
  /**
   * Despite its name this is a submenu of Admin holding the Authors, Projects, Categories and
   * Classifications items.
   */
  private JMenu configMenuItem = new JMenu();
  private JMenuItem authorEntry = new JMenuItem();
  private JMenuItem projectEntry = new JMenuItem();
  private JMenuItem categoryMenuItem = new JMenuItem();
  private JMenuItem ClassificationMenuItem = new JMenuItem();
  private JMenuItem sqlQueryItem = new JMenuItem();

  //Construct the frame
  public mainMenu() {
    // Any exception from jbInit is only printed, so the constructor still returns a frame with
    // whatever jbInit had built; the finally block runs in both cases.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    finally {
      // make sure we close the DB connection
      Common.closeConnection();
    }
  }

  //Main method
  public static void main(String[] args) {
    if (args.length > 0) Common.build(args[0]);
    // This must come before new mainMenu(), because the constructor's jbInit reads URLBase to
    // build the splash image URL.
    URLBase = Common.getFileSystemRoot();
    mainMenu mm = new mainMenu();
    mm.centreFrame();
    mm.setVisible(true);
    // The comparison ignores case, so "nobody" also triggers the prompt; with any other stored
    // user no dialog appears and the title is left unchanged.
    if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
      dbConnection userData = new dbConnection(mm.getRootPane(), false);
      // The entered name and password are copied into Common, and the connection is then checked
      // through Common.getConnection.
      Common.setDBMSUser(userData.getUserName());
      Common.setUserPassword(userData.getPassword());
      // A null connection at this point is fatal: a message is shown and the process exits with
      // status -1.
      if (Common.getConnection() == null) {
        Common.showMessage("No Database Connection","Failed to connect to database - terminating.");
        System.exit(-1);
      }
      userData = null;
      // The title is extended only after a successful login, for example "Synthesis Image Manager
      // - <dbms> on <host> as <user>".
      mm.setTitle(mm.getTitle() + " - " + Common.getCurrentDBMS() + " on "
                  + Common.getCurrentHost() + " as " + Common.getDBMSUser());
    }
  }

  private void jbInit() throws Exception {
    // The size is set here so that centreFrame, called by main after construction, centres using
    // 550x370.
    setSize(new Dimension(550, 370));
    ImageIcon thumbnail = null;
    // get the splash screen image
    String imageRef = URLBase + "images/mainMenuPic.jpg";
    if (DEBUG)
      System.out.println("mainMenu:jbinit: attempting to fetch image from " + imageRef);
    // A bad URL or unreadable image is printed and skipped; the label just has no icon and the
    // rest of the window is still built.
    try {
      ImageIcon icon = new ImageIcon(new URL(imageRef));
      imageLabel.setIcon(icon);
    } catch (Exception e) {
      e.printStackTrace();
    }
    quitButton.setText("Exit");
    quitButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            quitButton_actionPerformed(e);
        }
    });
    imagePanel.setLayout(borderLayout1);
    fileMenu.setText("File");
    exitMenu.setText("Exit");
    exitMenu.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            exitMenu_actionPerformed(e);
        }
    });
    loadMenu.setText("Load");
    bulkLoader.setText("Bulk Images (minimal details)");
    bulkLoader.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bulkLoader_actionPerformed(e);
        }
    });
    subDirLoader.setActionCommand("Subdirectory of Images");
    subDirLoader.setText("A Subdirectory of Images");
    subDirLoader.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          subDirLoader_actionPerformed(e);
        }
    });
    editMenu.setText("Edit");
    dbmsEditor.setText("Image data in database");
    dbmsEditor.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dbmsEditor_actionPerformed(e);
        }
    });
    helpMenu.setText("Help");
    aboutMenuItem.setText("About");
    aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            aboutMenuItem_actionPerformed(e);
        }
    });
    sequenceMenu.setText("Sequences");
    sequenceCreator.setText("Create a sequence");
    sequenceCreator.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sequenceCreator_actionPerformed(e);
        }
    });
    sequenceEditor.setText("Edit a sequence");
    sequenceEditor.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            sequenceEditor_actionPerformed(e);
        }
    });
    sequencePlayer.setText("Play a sequence");
    sequencePlayer.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            sequencePlayer_actionPerformed(e);
        }
    });
    // Closing the window goes through the same path as Exit, so the Common connection is closed
    // before the exit.
    addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            this_windowClosing(e);
        }
    });
    runMenu.setText("Run");
    runSequence.setText("An existing sequence");
    runSequence.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runSequence_actionPerformed(e);
      }
    });
    runSequenceSet.setText("A set of sequences");
    runSequenceSet.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runSequenceSet_actionPerformed(e);
      }
    });
    getSystemParams.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getSystemParams_actionPerformed(e);
      }
    });
    adminMenu.setText("Admin");
    getSystemParams.setText("System Params");
    // EXIT_ON_CLOSE also ends the process, so closing the window terminates the application either
    // way.
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setTitle("Synthesis Image Manager");
    selectedImageLoader.setText("Selected Images (preview)");
    selectedImageLoader.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectedImageLoader_actionPerformed(e);
      }
    });
    queryDatabase.setText("Query database");
    queryDatabase.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        queryDatabase_actionPerformed(e);
      }
    });
    createDBMS_menuItem.setText("Create Database");
    createDBMS_menuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        createDBMS_menuItem_actionPerformed(e);
      }
    });
    configMenuItem.setText("Config");
    authorEntry.setText("Authors");
    authorEntry.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        authorEntry_actionPerformed(e);
      }
    });
    projectEntry.setText("Projects");
    projectEntry.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        projectEntry_actionPerformed(e);
      }
    });
    categoryMenuItem.setText("Categories");
    categoryMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        categoryMenuItem_actionPerformed(e);
      }
    });
    ClassificationMenuItem.setText("Classifications");
    ClassificationMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ClassificationMenuItem_actionPerformed(e);
      }
    });
    sqlQueryItem.setText("SQL Query");
    sqlQueryItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sqlQueryItem_actionPerformed(e);
      }
    });
    // imagePanel uses BorderLayout, so the splash label fills the centre while the Exit button
    // sits in the south panel.
    getContentPane().add(imagePanel, BorderLayout.CENTER);
    imagePanel.add(imageLabel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(quitButton, null);
    // Top-level order on the bar is File, Load, Edit, Run, Admin, Help.
    jMenuBar1.add(fileMenu);
    jMenuBar1.add(loadMenu);
    jMenuBar1.add(editMenu);
    jMenuBar1.add(runMenu);
    jMenuBar1.add(adminMenu);
    jMenuBar1.add(helpMenu);
    fileMenu.add(exitMenu);
    loadMenu.add(bulkLoader);
    loadMenu.add(subDirLoader);
    loadMenu.add(selectedImageLoader);
    editMenu.add(dbmsEditor);
    // Sequences is a submenu of Edit, not a top-level menu.
    editMenu.add(sequenceMenu);
    helpMenu.add(aboutMenuItem);
    sequenceMenu.add(sequenceCreator);
    sequenceMenu.add(sequenceEditor);
    sequenceMenu.add(sequencePlayer);
    runMenu.add(runSequence);
    runMenu.add(runSequenceSet);
    runMenu.add(queryDatabase);
    adminMenu.add(sqlQueryItem);
    adminMenu.add(createDBMS_menuItem);
    adminMenu.add(getSystemParams);
    adminMenu.add(configMenuItem);
    configMenuItem.add(authorEntry);
    configMenuItem.add(projectEntry);
    configMenuItem.add(categoryMenuItem);
    configMenuItem.add(ClassificationMenuItem);
    setJMenuBar(jMenuBar1);
  }

  /**
   * The connection is closed before System.exit(0); the other exit handlers pass null because the
   * event is not used.
   */
  void quitButton_actionPerformed(ActionEvent e) {
    Common.closeConnection();
    System.exit(0);
  }

  void exitMenu_actionPerformed(ActionEvent e) {
    quitButton_actionPerformed(null);
  }

  /**
   * Each loader starts on its own thread so the Swing event thread returns at once; unlike the
   * other loaders, only the constructor and setRunStatus(false) are called here.
   */
  void bulkLoader_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        final ObjectStoreLoader ol = new ObjectStoreLoader();
        ol.setRunStatus(false);
      }
    }.start();
  }

  /**
   * Same tool class as sequenceCreator_actionPerformed, but here initialise is called before the
   * window is shown.
   */
  void subDirLoader_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        final ObjectDetailsRunner se = new ObjectDetailsRunner();
        se.setRunStatus(false);
        se.initialise();
        se.setVisible(true);
      }
    }.start();
  }

  /**
   * The panel is hosted in a new plain JFrame and told about that frame through setParentFrame; a
   * plain JFrame hides on close, so closing it leaves the main window running.
   */
  void dbmsEditor_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        ObjectMaintenancePanel om = new ObjectMaintenancePanel();
        JFrame f = new JFrame();
        f.getContentPane().add(om);
        om.setParentFrame(f);
        f.setSize(500,500);
        f.setTitle("Image Database Query/Update");
        f.setVisible(true);
      }
    }.start();
  }

  /**
   * The runner is made visible first and only then asked to create a new sequence, with no
   * initialise call.
   */
  void sequenceCreator_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        ObjectDetailsRunner or = new ObjectDetailsRunner();
        or.setRunStatus(false);
        or.setVisible(true);
        or.createNewSequence();
      }
    }.start();
  }

  void sequenceEditor_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        SequenceEditor se = new SequenceEditor();
        se.setRunStatus(false);
        se.setSize(350,500);
        se.setVisible(true);
      }
    }.start();
  }

  /**
   * A null sequence code from the chooser is reported and nothing plays; otherwise the navigator
   * gets the sequence with setImageSet, loads it with getFiles, and is shown before playSequence
   * starts.
   */
  void sequencePlayer_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        SequenceChooser sc = new SequenceChooser(null,"Choose A Sequence To Play",true);
        sc.setNewSequenceStatus(false);
        sc.setSearchOnly(true);
        sc.setVisible(true);
        String newSequence = sc.getSequenceCode();
        sc.dispose();
        if (newSequence == null) {
          Common.showMessage("Sequence Choice Invalid","No valid selection made.");
        } else {
          DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
          dataStream.setDebugMode(false);
          dataStream.setImageSet(newSequence);
          dataStream.getFiles();
          dataStream.setVisible(true);
          dataStream.playSequence();
        }
      }
    }.start();
  }

  void this_windowClosing(WindowEvent e) {
    quitButton_actionPerformed(null);
  }

  /**
   * Same flow as sequencePlayer_actionPerformed, except the chooser is placed at (20,20) instead
   * of its default position.
   */
  void runSequence_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        SequenceChooser sc = new SequenceChooser(null,"Choose A Sequence To Play",true);
        sc.setNewSequenceStatus(false);
        sc.setSearchOnly(true);
        sc.setLocation(20,20);
        sc.setVisible(true);
        String newSequence = sc.getSequenceCode();
        sc.dispose();
        if (newSequence == null) {
          Common.showMessage("Sequence Choice Invalid","No valid selection made.");
        } else {
          DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
          dataStream.setDebugMode(false);
          dataStream.setImageSet(newSequence);
          dataStream.getFiles();
          dataStream.setVisible(true);
          dataStream.playSequence();
        }
      }
    }.start();
  }

  /**
   * Runs a set of sequences through SynthesisRunner, which is only given setRunStatus(false) and
   * initialise here.
   */
  void runSequenceSet_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        SynthesisRunner sr = new SynthesisRunner();
        sr.setRunStatus(false);
        sr.initialise();
      }
    }.start();
  }

  void createDBMS_actionPerformed(ActionEvent e) {
    System.out.println("Building new database...");
    int ok = JOptionPane.showConfirmDialog(this,"Any existing database will be destroyed - proceed anyway?",
                                           "Create New Database",JOptionPane.OK_CANCEL_OPTION);
    if (ok == JOptionPane.OK_OPTION) {
      new Thread() {
        public void run() {
          databaseBuilder theBuilder = new databaseBuilder();
        }
      }.start();
    }
  }

  void getSystemParams_actionPerformed(ActionEvent e) {
    Common.showMessage("Unimplemented Function","This option is not yet implemented.");
  }

  void selectedImageLoader_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        ImageGroupLoader ig = new ImageGroupLoader();
        ig.setRunStatus(false);
        ig.initialise();
      }
    }.start();
  }

  /**
   * The size used is clamped to the screen first, so the computed offsets never go negative;
   * getSize returns a copy, so the frame itself is not resized. Example: a 1024x768 screen and a
   * 550x370 frame give location (237, 199).
   */
  public void centreFrame() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    this.setLocation((screenSize.width - frameSize.width) / 2,
                     (screenSize.height - frameSize.height) / 2);
  }

  /**
   * The dialog is centred over this frame, not the screen: a 550x370 frame at (237,199) and a
   * 300x200 dialog give (125+237, 85+199) = (362, 284).
   */
  void aboutMenuItem_actionPerformed(ActionEvent e) {
    DataDisplay_AboutBox dlg = new DataDisplay_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    // Modality is set before show, so show blocks until the About box is closed.
    dlg.setModal(true);
    dlg.show();
  }

  /**
   * Unlike the other tools, setRunStatus(false) is called after initialise here, and the size is
   * set before both.
   */
  void queryDatabase_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        SequenceQueryBuilder sq = new SequenceQueryBuilder();
        sq.setSize(500,500);
        sq.initialise();
        sq.setRunStatus(false);
        sq.setVisible(true);
      }
    }.start();
  }

  /**
   * The Config table tools (authors, projects, categories, classifications) each get
   * setRunStatus(false) followed by initialise, with no setVisible call from this class.
   */
  void authorEntry_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        AuthorTable at = new AuthorTable();
        at.setRunStatus(false);
        at.initialise();
      }
    }.start();
  }

  void projectEntry_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        ProjectTable table = new ProjectTable();
        table.setRunStatus(false);
        table.initialise();
      }
    }.start();
  }

  /**
   * Only OK_OPTION proceeds; Cancel or closing the confirm dialog does nothing, and the message is
   * printed before the question is asked either way.
   */
  void createDBMS_menuItem_actionPerformed(ActionEvent e) {
    System.out.println("Building new database...");
    int ok = JOptionPane.showConfirmDialog(this,"Any existing database will be destroyed - proceed anyway?",
                                           "Create New Database",JOptionPane.OK_CANCEL_OPTION);
    if (ok == JOptionPane.OK_OPTION) {
      // The builder is only constructed on a new thread; no further calls are made on it here.
      new Thread() {
        public void run() {
          databaseBuilder theBuilder = new databaseBuilder();
        }
      }.start();
    }
  }

  void categoryMenuItem_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        CategoryTable table = new CategoryTable();
        table.setRunStatus(false);
        table.initialise();
      }
    }.start();
  }

  void ClassificationMenuItem_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        ClassificationTable table = new ClassificationTable();
        table.setRunStatus(false);
        table.initialise();
      }
    }.start();
  }

  /**
   * The connection is fetched from Common when the worker thread runs, not when the frame was
   * built, and handed to the query tool before it is shown.
   */
  public void sqlQueryItem_actionPerformed(ActionEvent e) {
    new Thread() {
      public void run() {
        QueryTool table = new QueryTool();
        table.setRunStatus(false);
        table.setConnection(Common.getConnection());
        table.setVisible(true);
      }
    }.start();
  }
}
