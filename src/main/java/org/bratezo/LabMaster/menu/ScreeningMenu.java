/*
 * Runs the main application window, whose menu bar is built at run time from menu header and item
 * records selected by the staff member's access level. main loads the configuration, shows the
 * frame, asks for a login if the configured user is NOBODY, and builds the menus only once a
 * database connection exists. Each menu item carries its record as an attached object. Choosing an
 * item reads the record's class name and then exits, runs an operating system command, runs an
 * internal command such as a menu rebuild, or creates the named class by reflection and opens it
 * as a MemoryWindow or a JDialog. Quitting by button or by window close goes through cleanup,
 * which closes the shared connection before exiting.
 */
package org.bratezo.LabMaster.menu;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.control.ApplicationReporter;
import org.bratezo.core.dbms.NNSMenuHeader;
import org.bratezo.core.dbms.NNSMenuItem;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.dbConnection;

public class ScreeningMenu extends JFrame {
    private static Logger logger = Logger.getLogger(ScreeningMenu.class.getName());
    /**
     * Reporter that addItemsFromDBMS configures and starts during construction.
     */
    private ApplicationReporter tattler = new ApplicationReporter();
    private JButton jButton1;
    /**
     * Menu bar that buildMenus empties and refills on every build, including the REBUILD internal
     * command.
     */
    private JMenuBar masterMenu;
    private JButton quitButton;

    public ScreeningMenu() {
        try {
            initComponents();
        } finally {
            // Runs even when initComponents throws, so the connection held by Common is closed in
            // both cases.
            Common.closeConnection();
        }
    }

  /**
   *
   *  Causes a re-paint of the form, effectively rebuilding to apply any change
   *  to the look and feel settings.
   */

    public void updateLookAndFeel() {
        // Walks the component tree under this frame and reapplies the current look and feel's UI
        // delegates; call it after the look and feel has been changed.
        SwingUtilities.updateComponentTreeUI(this);
    }
    
   /**
   *
   *  Constructs the menus from the menu tables in the database
   *
   */

    public void buildMenus() {

        logger.trace("Building menu.");
        // Clearing first lets a rebuild replace the menus rather than append a second copy of
        // them.
        masterMenu.removeAll();
        ArrayList<NNSMenuHeader> menuHeaders = getMenuHeaders();
        Iterator it;
        for (it = menuHeaders.iterator(); it.hasNext();) {
            
            NNSMenuHeader header = (NNSMenuHeader) it.next();
            JMenu m = new JMenu();
            m.setText(header.getShortDescription().trim());
            // The mnemonic is the first character of the menu code, so an empty code would throw
            // StringIndexOutOfBoundsException here.
            m.setMnemonic(header.getMenuCode().charAt(0));
            if (header.getFullDescription()!=null) {
                m.setToolTipText(header.getFullDescription().trim());
            }

            // Items are fetched for each header at the same access level, so a user sees only
            // items allowed at that level under headers allowed at that level.
            ArrayList<NNSMenuItem> menuItems = getMenuItems(header.getMenuCode());

            for (Iterator itemIterator = menuItems.iterator(); itemIterator.hasNext();) {
                NNSMenuItem currentItem = (NNSMenuItem) itemIterator.next();
                ExtendedMenuItem item = new ExtendedMenuItem();
                item.setText(currentItem.getShortDescription().trim());
                if (currentItem.getFullDescription()!=null) {
                    item.setToolTipText(currentItem.getFullDescription().trim());
                }
                // The action code becomes the action command, but what actually runs is decided by
                // the class name in the record attached below.
                item.setActionCommand(currentItem.getActionCode().trim());
                item.setExecutionObject(currentItem);
                // Each item gets its own listener, which hands the event to executeMenuSelection;
                // that method finds the record through the event source.
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        executeMenuSelection(e);
                    }
                });
                m.add(item);
            }
            if (menuItems.size()>=0) {
                masterMenu.add(m);
            }
        }

        // Validating after the rebuild makes the frame and menu bar lay out the new menus, which
        // change after the frame is already visible.
        validate();
        masterMenu.validate();
    }    

    private void addItemsFromDBMS() {
        try {
            // A failure in any of these settings is only logged; init still runs with whatever
            // parameters were set before the failure.
            tattler.setInitialParameter("delay", "120");
            tattler.setInitialParameter("configuration", "NNS Reporter");
            tattler.setInitialParameter("version", "Ver. 1.0");
        } catch (Exception e) {
            logger.error(e);
        }

        tattler.init();
        // This image replaces the icon jButton1 received in initComponents; setImage scales it
        // down if it is too big.
        ImageIcon icon = new ImageIcon(getClass().getResource("/org/bratezo/LabMaster/menuImage.jpg"));
        setImage(icon);
    }
    
    /**
     * Closes the shared connection before ending the JVM, so both quit paths release it.
     */
    private void cleanup() {
        Common.closeConnection();
        System.exit(0);
    }
    
   /**
    *
    *  Execute an internal system command (e.g. menu rebuild etc)
    *
    *  @param className A string in the format INTERNAL_EXEC &lt;commandname&gt; where commandname is one of REBUILD etc.
    */
    
    private void executeInternalCommand(String className) {
        // Example: "INTERNAL_EXEC REBUILD" gives command INTERNAL_EXEC and what REBUILD, which
        // rebuilds the menus. Any other second word does nothing, and a string with only one token
        // makes nextToken throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(className, " ");
        String command = st.nextToken();
        String what = st.nextToken();

        // The caller checks only the prefix, so a first token such as INTERNAL_EXECX passes that
        // check but is rejected here with UnsupportedOperationException.
        if (!command.equals("INTERNAL_EXEC")) {
            throw new UnsupportedOperationException(command + "Not implemented");
        }

        if (what.equalsIgnoreCase("REBUILD")) {
            buildMenus();
        }
    }

   /**
    *  Retrieves the current menu header information.
    *
    *  @return An ArrayList containing the current menu headers.
    */
    
    private ArrayList<NNSMenuHeader> getMenuHeaders() {
        // Header selection is filtered by the access level that Common holds for the current staff
        // member.
        ArrayList<NNSMenuHeader> list = NNSMenuHeader.selectByAccessLevel(Common.getStaffAccessLevel());
        return list;
    }
    
   /**
    *  Get the menu items for the given menu.
    *
    *  @param header The code of the menu whose items are required.
    *
    *  @return An ArrayList of the items for the given menu.
    */
    
    private ArrayList getMenuItems(String header) {
        // Returns the raw ArrayList from the record class; buildMenus casts each element to
        // NNSMenuItem.
        return NNSMenuItem.selectByMenuCodeAndLevel(header, Common.getStaffAccessLevel());
    }
    
   /**
    *
    *  Run menu executable
    *
    */

    private void executeMenuSelection(ActionEvent e) {
        Object component = null;
        Object source = e.getSource();

        // Only ExtendedMenuItem sources carry a record, so events from any other source are
        // ignored.
        if (source instanceof ExtendedMenuItem) {
            ExtendedMenuItem commandHolder = (ExtendedMenuItem) source;

            try {
                // The attached object must be an NNSMenuItem; any other type raises
                // ClassCastException, which the outer catch prints and then ignores.
                final NNSMenuItem commander = (NNSMenuItem) commandHolder.getExecutionObject();
                String className = commander.getClassName().trim();

                // Prefixes are checked in this order: exit, operating system command, internal
                // command, and finally a class name to create.
                if (className.startsWith("System.exit")) {
                    cleanup();
                    System.exit(0);
                }

                if (className.startsWith( "SYSTEM_EXEC")) {
                    // Example: "SYSTEM_EXEC ls -l" passes "ls -l" to executeSystemCommand once the
                    // prefix is cut off and the rest is trimmed.
                    executeSystemCommand(className.substring("SYSTEM_EXEC".length()).trim());
                    return;
                }

                if (className.startsWith("INTERNAL_EXEC")) {
                    executeInternalCommand(className);
                    return;
                }

                try {
                    // newInstance needs an accessible no-argument constructor; without one it
                    // throws, and the generic Exception catch prints the failure.
                    component = Class.forName(className).newInstance();

                    if (component instanceof MemoryWindow) {
                        final MemoryWindow form = (MemoryWindow) component;

                        // The window is set up on a new thread rather than the event thread: its
                        // run status is cleared and the record's configuration parameters are
                        // applied before initialise is called.
                        Thread t = new Thread() {
                            public void run() {
                                form.setRunStatus(false);
                                form.setConfigurationParameters(commander.getConfigurationParameters());
                                form.initialise();
                            }
                        };
                        t.start();
                        return;
                    } else if (component instanceof JDialog) {
                        JDialog form = (JDialog) component;

                        // Dialogs open 50 pixels right of and below this frame's top-left corner.
                        form.setLocation(getX() + 50, getY() + 50); //set location on desktop.
                        form.setVisible(true);
                        return;
                    } else {
                        // Any other type is reported in a message box and is not shown.
                        Common.showMessage(this, "Incorrect Inheritance", "Class " + className +
                            " does not inherit from MemoryWindow, can't create!");
                        return;
                    }
                } catch (LinkageError le) {
                    System.err.println("Link Error Failure creating " + className);
                    le.printStackTrace();
                    return;
                } catch (ClassNotFoundException cnfe) {
                    Common.showMessage(this, "Program Not Found", "Class " + className + " is not in the classpath, can't create!\n" + "(Check class name, path and spelling in the defining menu item).");
                    System.err.println("Class not found exception for " + className);
                    cnfe.printStackTrace();
                    return;
                } catch (Exception exex) {
                    System.err.println("Failure creating " + className);
                    exex.printStackTrace();
                    return;
                }
            } catch (ClassCastException ccex) {
                ccex.printStackTrace(); //swallow this
                return;
            }
        }
    }


    private void setImage(ImageIcon image) {
        if (image == null) {
            System.err.println("null Image object, can't display!");
            return;
        }

        Dimension buttonSize = new Dimension(580, 320);
        ImageIcon newImage;
        // Example: an 800 by 200 image is wider than 580, so it is scaled to exactly 580 by 320
        // without keeping its shape; a 400 by 300 image fits both bounds and is used as it is.
        if ((image.getIconWidth() > buttonSize.getWidth()) ||
                (image.getIconHeight() > buttonSize.getHeight())) {
            newImage = new ImageIcon(image.getImage().
                    getScaledInstance((int) Math.abs(buttonSize.getWidth()),
                    (int) Math.abs(buttonSize.getHeight()),
                    java.awt.Image.SCALE_DEFAULT));
        } else {
            newImage = image;
        }

        // The button is sized two pixels larger than the image in each direction, for example 402
        // by 302 for a 400 by 300 image.
        int height = newImage.getIconHeight() + 2;
        int width = newImage.getIconWidth() + 2;
        jButton1.setIcon(newImage);
        jButton1.setSize(width, height);
        validate();
    }

    private void initComponents() {
        quitButton = new JButton();
        jButton1 = new JButton();
        masterMenu = new JMenuBar();

        // EXIT_ON_CLOSE is paired with a windowClosing listener that runs cleanup, so the
        // connection is closed when the window is closed.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setName("MainMenu");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButton_clicked(evt);
            }
        });

        // This starting icon is replaced by addItemsFromDBMS below.
        jButton1.setIcon(new ImageIcon(getClass().getResource("/org/bratezo/LabMaster/Humpback.gif")));
        jButton1.setBorder(null);

        // Runs before pack, so the packed size already reflects the replacement image.
        addItemsFromDBMS();
        // The menu bar is attached empty here; buildMenus fills it later, after main has confirmed
        // a connection.
        setJMenuBar(masterMenu);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // jButton1 prefers 612 pixels wide and stretches with the frame, while the Quit button
        // keeps its own size and aligns to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE)
                        .addComponent(quitButton, GroupLayout.Alignment.TRAILING))
                    .addContainerGap())
        );
        // Vertically the image button takes the spare height, and the Quit button stays at the
        // bottom after a related gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(quitButton)
                    .addContainerGap())
        );

        pack();
    }
    
    private void exitButton_clicked(ActionEvent evt) {
        cleanup();
    }
    
    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }
    
   /**
    *
    *  Create the Main Menu and show the dialog.
    *
    *  @param args Command Line Parameters
    */
    
    public static void main(String[] args) {

        // A first argument names the configuration file to build from; without one, fixed logging
        // and configuration files are used.
        if (args.length > 0) {
           Common.build(args[0]);
        } else {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }

        ScreeningMenu mm = new ScreeningMenu();
        // The fixed 600 by 450 size overrides the size pack chose, and the centring below uses it;
        // on a 1920 by 1080 screen, for example, the frame is placed at 660, 315.
        mm.setSize(600, 450);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = mm.getSize();
        mm.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        mm.setTitle("LabMaster Main Menu");
        mm.setVisible(true);

        // When the configured user is NOBODY, a login prompt supplies the user name and password,
        // which are stored in Common for the connection.
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
            dbConnection userData = new dbConnection(mm.getRootPane(), false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            userData = null;
        }

        // Without a connection the program ends with status -1 before any menus are built.
        if (Common.getConnection() == null) {
            Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
            System.exit(-1);
        } else {
            // The title then names the database, host and user, and the menus are built for that
            // user's access level.
            mm.setTitle(mm.getTitle() + " - " + Common.getCurrentDBMS() + " on " + Common.getCurrentHost() + " as " + Common.getDBMSUser());
            mm.buildMenus();
        }
    }
    
   /**
    *
    *  Execute a system (OS) command
    *
    *  @param cmd The string representation of the command to run
    */
    
    private void executeSystemCommand(String cmd) {
        try {
            // The command is split on whitespace, as exec(String) does, and uses no shell; its output
            // is discarded. waitFor blocks the calling thread, which is the event thread when called
            // from a menu item.
            final Process p = new ProcessBuilder(cmd.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();

            try {
                p.waitFor();
            } catch (InterruptedException iex) {
            }

        } catch (IOException ioe) {
            // If the program cannot be started, the error is printed and the menu carries on.
            System.err.println(ioe);
        }
    }
    
   /**
    *  Utility C struct class for Menu data.
    */
    class ExtendedMenuItem extends JMenuItem {

        /**
         * Holds the NNSMenuItem record that buildMenus attaches; executeMenuSelection reads it
         * back to decide what to run.
         */
        private Object dataHolder = null;
        
    /**
    *
    *  Default Constructor.
    *
    */
        public ExtendedMenuItem() {
        }
        
    /**
    *  Set the object which encapsulates the current menu items execution class.
    *
    *  @param o The Object
    */

        public void setExecutionObject(Object o) {
            dataHolder = o;
        }
        
   /**
    *  Retrieves the Object which encapsulates the current menu items execution class.
    *
    *  @return The Object
    */

        public Object getExecutionObject() {
            return dataHolder;
        }
    }
}
