/*
 * Shows a dialog with two tabs of fixed text, a description of the application and a change log,
 * above a Close button. The constructor must build the Swing components before filling them,
 * because the text methods write into text areas that initComponents creates. The text is written
 * once at construction and nothing later changes it. A main method opens the dialog on the event
 * thread so it can be tried on its own.
 */
package org.bratezo.LabMaster.menu;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * A JDialog whose content is all built in the constructor, so callers only need to make it
 * visible; the Close button hides it, so the same instance can be shown again with its text
 * intact.
 */
public class AboutSystemDialog extends JDialog {
    
    /** JTextArea for showing information about the system */
    private JTextArea infoBox;
    /** JTextArea for showing system change history information */
    private JTextArea historyDetails;
    // Variables declaration
    private JTabbedPane jTabbedPane1;
    private JButton jButton1;
    private JButton jButton2;
    private JPanel jPanel1;
    /**
     * The tab container for the Description and History tabs; it sits inside jPanel1, which draws
     * the etched border around it.
     */
    private JTabbedPane jTabbedPane2;
    private JPanel jPanel2;
    /**
     * Scroll panes wrapping infoBox and historyDetails, so long text scrolls inside its tab
     * instead of growing the dialog.
     */
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    // End of variables declaration
    
    /**
     * Constructor with no parent (used for testing)
     */
    public AboutSystemDialog() {
        // Passes a null parent frame with modal set to true, so setVisible(true) blocks the caller
        // until the dialog is hidden.
        this(null, true);
    }

    /**
     * Constructor - associate with specified parent and set modal/non-modal
     * @param parent the parent form
     * @param modal  true=modal, false=non-modal
     */
    public AboutSystemDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run before initialise, because initialise writes into text areas
        // that exist only once initComponents has created them.
        initComponents();
        initialise();
    }

    /**
     * Configure the screen colours & fields etc
     */
    private void initComponents() {
        jTabbedPane1 = new JTabbedPane();
        jButton2 = new JButton();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jPanel1 = new JPanel();
        jTabbedPane2 = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        infoBox = new JTextArea();
        jScrollPane2 = new JScrollPane();
        historyDetails = new JTextArea();

        jButton2.setText("History");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);

        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 437, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 236, Short.MAX_VALUE)
        );

        // Closing from the window frame disposes the dialog, while the Close button only hides it;
        // the two paths differ in whether the native window resources are released.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("System Description");
        jButton1.setText("Close");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        // Twenty columns and five rows only set the text area's preferred size; the scroll pane
        // and the layout below decide how much space it actually gets.
        infoBox.setColumns(20);
        infoBox.setRows(5);
        jScrollPane1.setViewportView(infoBox);

        jTabbedPane2.addTab("Description", jScrollPane1);

        historyDetails.setColumns(20);
        historyDetails.setRows(5);
        jScrollPane2.setViewportView(historyDetails);

        jTabbedPane2.addTab("History", jScrollPane2);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);

        // The tabbed pane follows a leading container gap and prefers 458 pixels wide and 282
        // high, but its maximum of Short.MAX_VALUE lets it stretch as the panel is resized.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // The bordered panel spans the full width, and the Close button follows a fixed 181-pixel
        // gap with a trailing gap that prefers 208 pixels but may grow, so widening the dialog
        // keeps the button at the same left offset.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addGap(181, 181, 181)
                    .addComponent(jButton1)
                    .addContainerGap(208, Short.MAX_VALUE))
        );
        // Vertically the panel takes all spare height, followed by a fixed 12-pixel gap, the
        // button and a container gap; the sequence is aligned to the trailing edge, so the button
        // stays at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(12, 12, 12)
                    .addComponent(jButton1)
                    .addContainerGap())
        );

        // pack sizes the dialog from the layout hints set above; the text is added afterwards, so
        // the packed size comes from those hints rather than from the text.
        pack();
    }

    /**
     * Add the different details text to appropriate panels
     */
    private void initialise() {
        // Inserting at offset 0 into the still-empty area places the first line, and each append
        // adds to the end, so lines appear in the order written; every line ends in a newline
        // except the last.
        infoBox.insert("LabMaster Java Version 2.0.16, Release Date 17 Oct 2011\n", 0);
        infoBox.append("Author & Copyright (c) J.R. Sample 1993 - 2011\n");
        infoBox.append("Requirement Specification Design by Dr A.B. Example 1993 - 2010\n");
        infoBox.append("Enhancements and Additions for the Northern Screening Lab 2010\n");
        infoBox.append("System testing performed by the Southern Screening Program\n");
        // The two blank lines separate the groups of lines that make up the description.
        infoBox.append("\n\n");
        infoBox.append("This application uses the following open source libraries:\n");
        infoBox.append("JFreeCharts Version 1.03 available from www.jfree.org\n");
        infoBox.append("Lowagie iText Version 2.1.3 available from www.lowagie.com\n");
        infoBox.append("Log4j Version 1.2.15 available from www.apache.org\n");
        infoBox.append("PostgreSQL JDBC Version 8.3.6-03 available from www.postgresql.org\n");
        infoBox.append("\n\n");
        infoBox.append("Full source code to this system may be made available on request.");
        // The history tab is filled last, so both tabs hold their text before the constructor
        // returns.
        addHistoryInfo();
    }
    
   
    /**
     * Adds the change history of the system data to the history box
     */
    private void addHistoryInfo() {
        // Follows the same pattern as the description: a heading inserted at offset 0, then one
        // appended line per entry in the order written, with no newline after the final entry.
        historyDetails.insert("Change Log\n", 0);
        historyDetails.append("2009-11-22 - Added program to generate rank statistics for user-defined periods\n");
        historyDetails.append("2009-11-22 - Added program to generate followup tests on defined percentage ranges\n");
        historyDetails.append("2010-04-20 - Added tables for region, state and country on hospitals.\n");
        historyDetails.append("2010-04-20 - Added tables for doctor type and sample type.\n");
        historyDetails.append("2010-04-20 - Added doctor type and associated hospital fields to doctor data\n");
        historyDetails.append("2010-04-20 - Added sample type field to sample data\n");
        historyDetails.append("2010-04-20 - Many miscellaneous bug fixes.\n");
        historyDetails.append("2010-05-25 - Addition of Northern Screening Lab specific data entry screens and more bug fixes.\n");
        historyDetails.append("2010-09-20 - Minor bug-fix update, no new functionality.\n");
        historyDetails.append("2011-02-25 - Minor modifications to Northern Screening Lab data entry form and bug-fixes.\n");
        historyDetails.append("2011-07-11 - Major overhaul of QC & STD processing and verification.\n");
        historyDetails.append("2011-10-16 - Minor bug-fixes & updates.");
    }

    /**
     * Event handler for button press
     * @param evt the event object
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        // Hiding instead of disposing keeps the dialog and its filled text areas, and for a modal
        // dialog it returns control to the code that called setVisible(true).
        setVisible(false);
    }

    /**
     * Test the screen and events etc are correct.
     * @param args Command Line Parameters
     */
    public static void main(String args[]) {
        // The dialog is built and shown on the event dispatch thread, where Swing requires
        // components to be created.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A new JFrame that is never shown serves as the parent, so the dialog has an
                // owner window.
                AboutSystemDialog dialog = new AboutSystemDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing the window frame ends the whole test program.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
