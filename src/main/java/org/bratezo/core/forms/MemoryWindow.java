package org.bratezo.core.forms;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.core.Common;
import org.bratezo.core.dbms.FormLocation;
import org.bratezo.core.dbms.NNSMenuParameters;

/**
 * Title:        Generic frame with memory
 * Description:
 * <P>
 * Features:<br>
 * -Remember frame location<br>
 * -Remember window size<br>
 * <P>
 * requirement: <br>
 * -add <I>stand alone to your connecting class</I>
 * and set default close to DO_NOTHING_ON_CLOSE
 * <P>
 * Uses processWindowClosingDetails<BR>
 * Add to windowClosing
 * then use <br>
 *       <I>public void processWindowClosingDetails</I>
 */

public class MemoryWindow extends JFrame implements WindowData{
    protected ArrayList<NNSMenuParameters> params = null;
    protected boolean loadedFrameSizeFromStore = false;
    protected boolean isStandAlone = true;
    /** Creates new form MemoryWindow */
    public MemoryWindow() { // set this to DO_NOTHING_ON_CLOSE
        initComponents();
    }
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Closing does nothing by default so the listener below can save the location before the
        // frame goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE); // set this and
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                // Restores the stored location when the frame is first shown, which needs the
                // database connection.
                processWindowOpeningDetails(evt); // add this for initial details
            }
            public void windowClosing(WindowEvent evt) {
                processWindowClosingDetails(evt); // and add this for closing details
            }

        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        pack();
    }


    /** add the following to the windowClosing section
     * in your window's initcomponent() to end
     * processWindowClosingDetails(java.awt.event.WindowEvent evt) {
     * @param evt direct from creator
     */
    private void processWindowClosingDetails(WindowEvent evt) {
        saveFormLocation();
    }

    /** add the following to the windowOpening() section of the
     * initcomponent for the calling form in order to load the
     * previous form characteristics
     * @param evt WindowEvent
     */
    private void processWindowOpeningDetails(WindowEvent evt) {
        loadFormLocation();
    }

    /**
     * Main debug
     * @param args String[]
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MemoryWindow().setVisible(true);
            }
        });
    }

    /***
     * load window size from previous execution
     * Note: DBMS must be connected prior to this method.
     */
    @Override
    public void loadFormLocation(){
        FormLocation currentLocation = new FormLocation();
        // Rows are keyed by the subclass simple name, user and IP address, so each subclass and
        // user keeps its own entry.
        currentLocation.setProgramName(this.getClass().getSimpleName());
        currentLocation.setUserID(Common.getDBMSUser()); // be sure the connection is made first
        currentLocation.setIPAddress(Common.getIPAddress()); // be sure the connection is made first
        boolean OK = currentLocation.select();
        if (OK){
            // check if the parameters don't fit into the current screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // A stored position is kept only when its top-left corner lies on the current screen;
            // otherwise the frame falls back to (20, 20).
            if (screenSize.width >= currentLocation.getXCoordinate() && screenSize.height >= currentLocation.getYCoordinate()) {
             this.setLocation(currentLocation.getXCoordinate(), currentLocation.getYCoordinate());
           }
           else{
             this.setLocation(20, 20);
           }
            // now check to see if the size parameters are valid
            if (currentLocation.getFrameHeight() > 0 && currentLocation.getFrameWidth() > 0){
              int frameWidth = 0;
              int frameHeight = 0;
              // Width and height are each capped at 90% of the screen, e.g. 2000 on a 1920 wide
              // screen becomes 1728.
              if (currentLocation.getFrameWidth() >  (screenSize.width * 0.9))
                frameWidth = (int) (screenSize.width * .9);
              else
                frameWidth = currentLocation.getFrameWidth();
              if (currentLocation.getFrameHeight() >  (screenSize.height * 0.9))
                frameHeight = (int) (screenSize.height * 0.9);
              else
                frameHeight = currentLocation.getFrameHeight();

                this.setSize(frameWidth, frameHeight);
                // Set only when a stored size was applied, so subclasses can tell whether to
                // choose their own size.
                loadedFrameSizeFromStore = true;
            }
        }
    }

    /***
     * save the window's current location and size to the database
     * (Note: DBMS must be connected prior to this method.)
     */
    @Override
    public void saveFormLocation(){
        FormLocation currentLocation = new FormLocation();
        currentLocation.setProgramName(this.getClass().getSimpleName());
        currentLocation.setUserID(Common.getDBMSUser());
        currentLocation.setIPAddress(Common.getIPAddress());
        currentLocation.setXCoordinate(this.getX());
        currentLocation.setYCoordinate(this.getY());
        currentLocation.setFrameHeight(this.getHeight());
        currentLocation.setFrameWidth(this.getWidth());
        // The key fields must match those set in loadFormLocation, or the saved row will not be
        // found on the next load.
        currentLocation.update();
    }

    /***
     * cleanup
     */
    protected void cleanup(){
        // The location is saved before the connection is closed, since saving needs the database.
        saveFormLocation();
        if (isStandAlone){
            Common.closeConnection();
            // Standalone frames end the whole program; frames opened from the menu are only hidden
            // and disposed.
            System.exit(0);
        }
        else {
            setVisible(false);
            dispose();
        }
    }

    /**
     * receive confirmation of update to the database
     * generic version
     * @return boolean
     */
    protected boolean confirmUpdate() {
        return confirmUpdate("Please confirm the update of the selected data.\n (Note: Updated rows can NOT be reversed.)");
    }

    /**
     * receive confirmation of update to the database
     * specific version
     * @param message message that should be displayed to the user
     * @return boolean
     */
    protected boolean confirmUpdate(String message) {
        // OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION, so OK gives
        // true and Cancel or closing the dialog gives false.
        int yesNo = JOptionPane.showConfirmDialog(this, message, "Confirm Update", JOptionPane.OK_CANCEL_OPTION);
        if (yesNo == JOptionPane.YES_OPTION)
            return true;
        else
            return false;
    }
    /**
     * generic confirmation dialog
     * @param title title for dialog
     * @param message message that should be displayed to the user
     * @return boolean
     */
    protected boolean confirmDialog(String title, String message) {
        int yesNo = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION);
        if (yesNo == JOptionPane.YES_OPTION)
            return true;
        else
            return false;
    }
    /**
     * Special routine set the run status of the frame
     * @param status boolean
     */
    public void setRunStatus(boolean status){
        isStandAlone = status;
    }
    public boolean isStandAlone(){
        return isStandAlone;
    }

    /**
     * initialise(): special initialise routine
     * called from main menu after constructor is called
     */
    public void initialise(){
        // Refreshes the look and feel before loading the location, so sizes come from the current
        // UI.
        SwingUtilities.updateComponentTreeUI(this);
        this.loadFormLocation();
        // Runs after loadFormLocation, so subclasses see the restored size and the stored params.
        this.processParameters();
    }
    /**
     * setConfigurationParameters.
     * Used when this form is invoked from the menu;
     * stores the parameters for processParameters, which is overridden
     * in the application specific class
     * @param items ArrayList<NNSMenuParameters>
     */
    public void setConfigurationParameters(ArrayList<NNSMenuParameters> items){
        // The list reference is stored, not copied; it is read later by processParameters.
        params = items;
    }
    /**
     * process Parameters controls this frame during the menu's
     * main startup sequence.
     * Not usually called by developers
     */
    protected void processParameters(){

    }
}
