/*
 * Builds a window whose content pane is filled by a single ClientReporterPanel, then initialises
 * and shows it. The constructor only creates and lays out the panel, so initialise() must be
 * called afterwards to initialise the parent window and the panel and make the frame visible.
 * Closing the window calls cleanup() before the frame is disposed. main configures logging and
 * calls build on fixed file paths only when run with no arguments.
 */
package org.bratezo.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JFrame;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.control.ClientReporterPanel;
import org.bratezo.core.forms.MemoryWindow;

public class ClientReporterFrame extends MemoryWindow {
    private ClientReporterPanel clientReporterPanel1;

    public ClientReporterFrame() {
        initComponents();
    }

    /**
     * Over-ride parent class method to do initialisation of panel
     */
    public void initialise() {
        // The parent is initialised first, then the panel, and the frame is shown only after both
        // have finished.
        super.initialise();
        clientReporterPanel1.initialise();
        setVisible(true);
    }

    private void initComponents() {
        clientReporterPanel1 = new ClientReporterPanel();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("List of Running NNS Applications");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel's minimum is its default size, 691 by 386 are its preferred width and height,
        // and Short.MAX_VALUE lets it stretch as the window grows, so pack() sizes the frame
        // around 691 by 386.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(clientReporterPanel1, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(clientReporterPanel1, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
        );

        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    /**
     * our entry point....
     * @param args String[]
     */
    public static void main(String[] args) {
        // When any argument is given, nothing is configured here before the frame is built.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/appuser/log4j.properties");
            org.bratezo.LabMaster.Common.build("/home/appuser/testLabdbms.conf");
        }

        ClientReporterFrame frame = new ClientReporterFrame();
        frame.initialise();
    }

}
