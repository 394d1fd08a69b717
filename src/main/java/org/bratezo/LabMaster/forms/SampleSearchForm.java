/*
 * Window that hosts a SampleSearchPanel and relays the samples it selects. initialise marks the
 * panel as embedded, makes this window its parent, subscribes to its SELECTED_SAMPLE events and
 * then shows the window. Each non-null sample from the panel, or one passed to setSample, is
 * re-fired as SELECTED_SAMPLE to this window's listeners. Closing the window runs cleanup through
 * the window listener.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.WindowConstants;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.core.forms.MemoryWindow;

public class SampleSearchForm extends MemoryWindow implements PropertyChangeListener {
    private Frame parentFrame = null;
    private boolean DEBUG = true;

    public SampleSearchForm() {
        initComponents();
    }

    /**
     * Performs initialisation of the form and its search panel
     */
    @Override
	public void initialise() {
        // The base window is initialised before the panel is configured and the window is shown.
        super.initialise();
        searchPanel.setRunStatus(false);
        searchPanel.setParentFrame(this);
        // The listener is registered for this property name only, so other property changes from
        // the panel never reach propertyChange.
        searchPanel.addPropertyChangeListener("SELECTED_SAMPLE", this);
        searchPanel.initialise();
        setVisible(true);
    }

    /**
     * Passes a selected sample from the search panel on to this form's listeners.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();
        if(DEBUG)
            System.out.println("SampleFinderFrame got property change " + propertyName);
        if(propertyName.equals("SELECTED_SAMPLE")) {
            Sample sam = (Sample)e.getNewValue();
            if(sam != null) {
                // A null old value makes the event fire even when the same sample is relayed
                // twice.
                firePropertyChange("SELECTED_SAMPLE", null, sam);
                System.out.println("SampleFinderFrame: Got sample " + sam.getSampleID());
            }
        }
    }

    public void setParentFrame(Frame f) {
        parentFrame = f;
        // Also clears isStandAlone, marking the form as embedded.
        isStandAlone = false;
    }

    /**
     * Pass in the current sample to the property listeners.
     */
    public void setSample(Sample sam) {
        if(sam != null) {
            if(DEBUG)
                System.out.println("SampleFinderFrame: Got sample " + sam.getSampleID());
            firePropertyChange("SELECTED_SAMPLE", null, sam);
        }
    }

    private void initComponents() {
        searchPanel = new org.bratezo.LabMaster.forms.SampleSearchPanel();

        // On close, windowClosing runs cleanup first, then the window is disposed rather than
        // hidden.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Search For a Sample");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel stays at its preferred size; a stretchable leading gap pushes it to the right,
        // and vertically it sits at the top.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

    @Override
	public void cleanup() {
        super.cleanup();
    }

    // Main entry point
    public static void main(String args[]) {
        // With no arguments, fixed logging and configuration files are loaded; when arguments are
        // given, neither is loaded and the arguments go unused.
        if(args.length == 0) {
            PropertyConfigurator.configure("/home/user/log4j.properties");
            Common.build("/home/user/testLabdbms.conf");
        }
        SampleSearchForm ssf = new SampleSearchForm();
        ssf.initialise();
        ssf.setVisible(true);
    }

    // Variables declaration - do not modify
    private org.bratezo.LabMaster.forms.SampleSearchPanel searchPanel;
    // End of variables declaration
}
