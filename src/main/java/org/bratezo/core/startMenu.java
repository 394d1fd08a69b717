/*
 * Main application window whose menu bar is built from database menu definitions and whose items
 * launch forms, dialogs or commands. main loads the configuration through Common.build and creates
 * the frame; the constructor lays out the components, starts the UDP reporter when enabled and
 * closes the connection in a finally block. main then asks for credentials when the database user
 * is NOBODY and builds the menus only once Common reports a connection. Each menu item carries its
 * NNSMenuItem in an ExtendedMenuItem, and executeMenuSelection dispatches on the item's class name
 * text, while quitting by button or window close goes through cleanup.
 */
package org.bratezo.core;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.control.ApplicationReporter;
import org.bratezo.core.dbms.NNSMenuHeader;
import org.bratezo.core.dbms.NNSMenuItem;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.dbConnection;

@SuppressWarnings("serial")
public class startMenu extends JFrame {
    private static Logger logger =
        Logger.getLogger(startMenu.class.getName());

    private ApplicationReporter tattler = new ApplicationReporter();
    /**
     * Read only in addItemsFromDBMS, which runs inside the constructor, so calling
     * setUDPBroadcasts after construction does not change that setup.
     */
    private boolean enableUDPBroadcasts = true;
    
    /**
     * Picture button filling most of the window; setImage replaces its icon.
     */
    private JButton jButton1;

    /**
     * The connection is closed in finally, so this happens whether or not initComponents throws.
     */
    public startMenu() {
        try {
            initComponents();
        }
        finally {
            Common.closeConnection();
        }
    }

    /**
     * build the menus from the database.
     */
    public void buildMenus() {
        logger.trace("Building menu.");
        // Clears the old menus first so an INTERNAL_EXEC REBUILD does not add a second copy of
        // every header.
        masterMenu.removeAll();

        //create a menu for each header
        ArrayList<NNSMenuHeader> menuHeaders = getMenuHeaders();

        for (Iterator it = menuHeaders.iterator(); it.hasNext(); ) {
            NNSMenuHeader header = (NNSMenuHeader) it.next();
            //for each header ...
            JMenu m = new JMenu();
            m.setText(header.getShortDescription().trim());
            // The mnemonic is the first character of the menu code, so an empty code throws
            // StringIndexOutOfBoundsException.
            m.setMnemonic(header.getMenuCode().charAt(0));

            if (header.getFullDescription() != null){
                m.setToolTipText(header.getFullDescription().trim());
            }

            //create a menu item for each line
            ArrayList<NNSMenuItem> menuItems = getMenuItems(header.getMenuCode());

            for (Iterator itemIterator = menuItems.iterator(); itemIterator.hasNext(); ) {
                NNSMenuItem currentItem = (NNSMenuItem) itemIterator.next();

                //for each item ...
                ExtendedMenuItem item = new ExtendedMenuItem();
                item.setText(currentItem.getShortDescription().trim());

                if (currentItem.getFullDescription() != null){
                    item.setToolTipText(currentItem.getFullDescription().trim());
                }

                // The action command is the trimmed action code, while the NNSMenuItem itself
                // rides along on the item so the listener can read its class name and parameters.
                item.setActionCommand(currentItem.getActionCode().trim());
                item.setExecutionObject(currentItem);

                // Every item shares the same handler; executeMenuSelection tells them apart
                // through the event source.
                item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            executeMenuSelection(e);
                        }
                    });

                m.add(item);
            }

            if (menuItems.size() >= 0) {
                masterMenu.add(m);
            }

        }

        // validate lays the frame and menu bar out again after menus were removed and added.
        validate();
        masterMenu.validate();
    }

    /**
     * Sets the reporter's delay, configuration and version parameters and then calls init; an
     * exception while setting the parameters is logged and init still runs.
     */
    private void addItemsFromDBMS() {
            //this is the stuff for managing UDP broadcasts
            if (this.enableUDPBroadcasts) {
                try {
                    this.tattler.setInitialParameter("delay", "120");
                    this.tattler.setInitialParameter("configuration",
                                                     "NNS Reporter");
                    this.tattler.setInitialParameter("version", "Ver. 1.0");
                } catch (Exception e) {
                    logger.error(e);
                }

                this.tattler.init();
            }	//UDP broadcasts ...
    }

    /**
     * Session destruction.
     */
    private void cleanup() {
        //close connection
        Common.closeConnection();

        // Exits with status 0 after closing the connection; as System.exit does not return,
        // callers of cleanup end here.
        System.exit(0);
    }

    /**
     * Executes internal commands of the form "INTERNAL_EXEC REBUILD".
     */
    private void executeInternalCommand(String className) {
        // Splits on spaces: INTERNAL_EXEC REBUILD gives command INTERNAL_EXEC and what REBUILD,
        // which rebuilds the menus. Fewer than two tokens throws NoSuchElementException, and a
        // second word other than REBUILD, in any letter case, does nothing.
        StringTokenizer st = new StringTokenizer(className, " ");
        String command = st.nextToken();
        String what = st.nextToken();

        // A first token other than INTERNAL_EXEC raises UnsupportedOperationException, which
        // executeMenuSelection does not catch.
        if (!command.equals("INTERNAL_EXEC")) {
            throw new UnsupportedOperationException(command +
                                                    "Not implemented");
        }

        if (what.equalsIgnoreCase("REBUILD")) {
            buildMenus();
        }
    }

    private ArrayList<NNSMenuHeader> getMenuHeaders() {
        // Only headers allowed for the current staff access level are returned, and buildMenus
        // adds them in the order given.
        return NNSMenuHeader.selectByAccessLevel(Common.getStaffAccessLevel());
    }

    private ArrayList getMenuItems(String header) {
        // Items are filtered by both the header's menu code and the staff access level.
        ArrayList<NNSMenuItem> list = NNSMenuItem.selectByMenuCodeAndLevel(header, Common.
                                                      getStaffAccessLevel());
        return list;
    }

    /**
     * Runs the command or opens the form defined by the selected menu item.
     */
    private void executeMenuSelection(ActionEvent e) {
        Object component = null;
        Object source = e.getSource();

        // Only ExtendedMenuItem sources are handled; any other source is ignored.
        if (source instanceof ExtendedMenuItem) {
            ExtendedMenuItem commandHolder = (ExtendedMenuItem) source;

            try {
                // The cast fails with ClassCastException, caught at the end, when the item holds
                // something other than an NNSMenuItem; final lets the form thread below read it.
                final NNSMenuItem commander = (NNSMenuItem) commandHolder.getExecutionObject();
                // The text is tested for the prefixes System.exit, SYSTEM_EXEC and INTERNAL_EXEC
                // before any class loading, so those keywords never reach Class.forName.
                String className = commander.getClassName().trim();

                //disconnect and unload jdbc first!
                if (className.startsWith("System.exit")) {
                    cleanup();
                    System.exit(0);
                }

                //handle commands to the operating system
                if (className.startsWith("SYSTEM_EXEC")) {
                    // Everything after the SYSTEM_EXEC prefix, trimmed, is the command line, so
                    // SYSTEM_EXEC ls -l runs ls with argument -l.
                    executeSystemCommand(className.substring("SYSTEM_EXEC".length()).trim());

                    return;
                }

                // handles internal commands such as rebuilding the menus
                if (className.startsWith("INTERNAL_EXEC")) {
                    executeInternalCommand(className);

                    return;
                } else {
                    try {
                        // Needs an accessible no-argument constructor; class-not-found, linkage
                        // and other exceptions are reported by the catch blocks below.
                        component = Class.forName(className).newInstance();

                        if (component instanceof MemoryWindow) {
                            final MemoryWindow form = (MemoryWindow) component;

                            // The form's setup runs on a new thread rather than the event thread,
                            // in the order run status false, configuration parameters from the
                            // menu item, then initialise.
                            new Thread() {
                                    public void run() {
                                        form.setRunStatus(false);
                                        form.setConfigurationParameters(commander.getConfigurationParameters());
                                        form.initialise();
                                    }
                                }.start();

                            //GUI is handled in another thread
                        } else {
                            if (component instanceof JDialog) {
                                JDialog form = (JDialog) component;
                                // Placed 50 pixels right of and below the main window's top-left
                                // corner before being shown.
                                form.setLocation(getX() + 50, getY() + 50);
                                form.setVisible(true);
                            } else {
                                // Any other instantiated type is not shown; the user gets a
                                // message and the object is dropped.
                                Common.showMessage (this,
                                                    "Incorrect Inheritance",
                                                    "Class " + className +
                                                    " does not inherit from MemoryWindow, can't create!");
                            }
                        }
                    }

                    catch (LinkageError le) {
                        // Covers class loading failures such as NoClassDefFoundError and
                        // ExceptionInInitializerError, which are errors rather than exceptions.
                        System.err.println("Link Error Failure creating " +
                                           className);
                        le.printStackTrace();
                    }

                    catch (ClassNotFoundException cnfe) {
                        Common.showMessage(this,
                                           "Program Not Found",
                                           "Class " + className +
                            " is not in the classpath, can't create!\n" +
                            "(Check class name, path and spelling in the defining menu item).");

                        System.err.println("Class not found exception for " +
                                           className);
                        cnfe.printStackTrace();
                    }

                    catch (Exception exex) {
                        System.err.println("Failure creating " + className);
                        exex.printStackTrace();
                    }
                }
            }

            catch (ClassCastException ccex) {
                // Reached when the item's execution object is not an NNSMenuItem.
                ccex.printStackTrace();
            }
        }
    }

    /**
     * Shows the given image on the picture button, scaling it down if it doesn't fit.
     * @param image the image to display
     */
    public void setImage(ImageIcon image) {
        if (image == null) {
            System.err.println("null Image object, can't display!");
            return;
        }

        //set the maximum image display area to be approximately 580x320
        Dimension buttonSize = new Dimension(580, 320);

        //scale it if it's too big to fit in the size allotted on the panel
        if ((image.getIconWidth() > buttonSize.getWidth()) ||
                (image.getIconHeight() > buttonSize.getHeight())) {
            // The scaled image is exactly 580 by 320 whatever the original proportions, so an 800
            // by 300 image is squeezed horizontally and stretched vertically; an image within both
            // limits keeps its size.
            image = new ImageIcon(image.getImage().getScaledInstance((int) Math.abs(buttonSize.getWidth()), (int) Math.abs(buttonSize.getHeight()), Image.SCALE_DEFAULT
                  ));
        }

        // The button is sized two pixels larger than the icon in each direction, so a scaled image
        // gives a 582 by 322 button.
        int height = image.getIconHeight() + 2;
        int width = image.getIconWidth() + 2;

        ImageIcon newImage = image;

        jButton1.setIcon(image);
        jButton1.setSize(width, height);

        validate();
    }

    private JButton quitButton;
    private JMenuBar masterMenu;

    private void initComponents() {
        quitButton = new JButton();
        jButton1 = new JButton();
        masterMenu = new JMenuBar();

        // Window listeners run before the default close operation, so windowClosing's cleanup
        // closes the connection and exits first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setName("MainMenu");
        addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent evt) {
                    formWindowClosing(evt);
                }
            });

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    exitButton_clicked(evt);
                }
            });

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                                                           "/org/bratezo/LabMaster/Humpback.gif")));
        jButton1.setBorder(null);

        // Starts the reporter before the menu bar is installed; the bar stays empty until main
        // calls buildMenus.
        addItemsFromDBMS();
        setJMenuBar(masterMenu);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The picture button prefers 612 wide and 385 high and can grow without limit, with the
        // quit button right-aligned beneath it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE)
                    .addComponent(quitButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(quitButton)
                .addContainerGap())
        );
        // pack sizes the frame to the layout's preferred size, which main then overrides with 600
        // by 450.
        pack();
    }

    private void exitButton_clicked(ActionEvent evt) {
        cleanup();
    }

    /**
     * Handles window closing as an exit, so that the database connection gets closed.
     * @param evt event object
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        cleanup();
    }

    public static void main(String[] args) {
        // A first argument is taken as the configuration file path; without one, fixed log4j and
        // configuration files are used.
        if (args.length > 0) {
            Common.build(args[0]);
        } else {

            PropertyConfigurator.configure("/home/labuser/log4j.properties");

            Common.build("/home/labuser/testLabdbms.conf");
        }

        startMenu mm = new startMenu();
        mm.setSize(600, 450);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = mm.getSize();

        // Centres the frame: on a 1920 by 1080 screen a 600 by 450 frame goes to 660, 315.
        mm.setLocation((screenSize.width - frameSize.width) / 2,
                       (screenSize.height - frameSize.height) / 2);
        mm.setTitle("Main Menu");
        mm.setVisible(true);

        //start the login dialog
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            // The login dialog runs only when the configured user is NOBODY in any letter case;
            // the frame is already visible behind it.
            dbConnection userData = new dbConnection(mm.getRootPane(), false);

            //copy the user credentials to the current session
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());

            userData = null;
        }

        //ensure that we've established a database communications session before we
        //do anything else ...
        if (Common.getConnection() == null) {
            // Without a connection the program stops with status -1 before any menu is built.
            Common.showMessage("No Database Connection",
                               "Failed to connect to database - terminating.");

            System.exit( -1);
        } else {
            // The title becomes Main Menu - DBMS on host as user, built from Common's current
            // values.
            mm.setTitle(mm.getTitle() + " - " + Common.getCurrentDBMS() +
                        " on " + Common.getCurrentHost() + " as " +
                        Common.getDBMSUser());

            mm.buildMenus();
        }
    }

    /**
     * access method for UDP broadcasts.
     * @param udp true if UDP broadcasts are needed.  The default is true.
     */
    public void setUDPBroadcasts(boolean udp) {
        this.enableUDPBroadcasts = udp;
    }

  /**
   * private method for handling commands to the operating system.
   * @param cmd command line to execute
   */
  private void executeSystemCommand (String cmd)
  {
    // A command that cannot be started, such as an unknown program, ends in the IOException
    // branch, which prints the exception to standard error and returns.
    try
    {
      // The command runs in a separate process, split on whitespace as exec(String) does; its output
      // is discarded. waitFor blocks the calling thread, here the event thread, until that process
      // ends. An interrupt stops the wait without further action.
      Process p = new ProcessBuilder (cmd.trim().split ("\\s+")).redirectOutput (ProcessBuilder.Redirect.DISCARD)
        .redirectError (ProcessBuilder.Redirect.DISCARD).start();
      try
      {
        p.waitFor();
      } catch (InterruptedException iex) {}
    }
    catch (IOException ioe) {System.err.println (ioe);}
  }

    //*************************************************************************
    class ExtendedMenuItem extends JMenuItem //this class is to construct a closure
    // for each menu item.  It

    //enables us to put an object in here and have it available for use in the
    //ActionListener.
    {
        /**
         * Set by buildMenus to the item's NNSMenuItem and read back by executeMenuSelection, which
         * casts it; null until set.
         */
        private Object dataHolder = null;

        public ExtendedMenuItem() {
            super();
        }

        public void setExecutionObject(Object o) {
            this.dataHolder = o;
        }

        public Object getExecutionObject() {
            return this.dataHolder;
        }
    } //ExtendedMenuItem

}
