/*
 * Builds a window for picking an image sequence and stepping through it. The header holds a
 * sequence field and a read-only description, the centre holds a QueryPanel, and the bottom holds
 * a navigation button panel. The navigator field imageStream is one object shared by two parts:
 * the query panel receives it in initialise, and navigation presses move it. Callers must run
 * initialise after construction, because the constructor only lays out components and does not
 * connect the query panel to its parent or to the stream.
 */
package org.bratezo.flotsam;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bratezo.flotsam.dbms.NavigationButtonPanel;
import org.bratezo.flotsam.dbms.SequenceField;
import org.bratezo.util.basicField;

public class SequenceQueryBuilder
  extends JFrame {
  /**
   * Passed to the query panel both in initialise and in setRunStatus, so the two always agree
   * after either call.
   */
  protected boolean isStandalone = true;
  boolean DEBUGMODE = false;
  /**
   * The single navigator that the query panel and the navigation commands both act on.
   */
  protected DBMSStreamNavigator imageStream = new DBMSStreamNavigator();
  /**
   * Holds the code read from sequenceField each time that field loses focus.
   */
  protected String currentSequence = "";
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel headerPanel = new JPanel();
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  QueryPanel selectionPanel = new QueryPanel();
  JPanel southPanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  NavigationButtonPanel navigationPanel = new NavigationButtonPanel();
  FlowLayout flowLayout3 = new FlowLayout();
  basicField sequenceCodeDescription = new basicField();
  FlowLayout flowLayout2 = new FlowLayout();
  SequenceField sequenceField = new SequenceField();

  /**Construct the application*/
  public SequenceQueryBuilder() {
    try {
      jbInit();
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args){
    SequenceQueryBuilder sq = new SequenceQueryBuilder();
    sq.setSize(500,500);
    sq.setVisible(true);
    // initialise runs after the frame is shown; no stream is handed to the query panel until this
    // call.
    sq.initialise();
  }

  /**Component initialization*/
  void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    mainPanel.setLayout(borderLayout2);
    selectionPanel.setBorder(BorderFactory.createEtchedBorder());
    southPanel.setLayout(borderLayout3);
    navigationPanel.setBorder(BorderFactory.createEtchedBorder());
    // The navigation panel reports each button press as a property change whose property name is
    // the command.
    navigationPanel.addPropertyChangeListener(new java.
                                   beans.PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        navigationPanel_propertyChange(e);
      }
    });
    headerPanel.setLayout(flowLayout3);
    sequenceCodeDescription.setColumns(20);
    // The description is both disabled and made non-editable below, so it only displays the name
    // from sequenceField.
    sequenceCodeDescription.setEnabled(false);
    sequenceField.setColumns(15);
    sequenceField.setLabel("Editing Sequence");
    sequenceField.addFocusListener(new java.
                                   awt.event.FocusAdapter() {
      public void focusLost(FocusEvent e) {
        sequenceField_focusLost(e);
      }
    });
    sequenceField.setLayout(flowLayout2);
    headerPanel.setBorder(BorderFactory.createEtchedBorder());
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    // The closing listener runs first, then this setting disposes the frame without ending the
    // JVM.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Image Query Builder");
    this.getContentPane().add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(sequenceField, null);
    headerPanel.add(sequenceCodeDescription, null);
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(selectionPanel, BorderLayout.CENTER);
    this.getContentPane().add(southPanel, BorderLayout.SOUTH);
    southPanel.add(navigationPanel, BorderLayout.SOUTH);
    sequenceCodeDescription.setEditable(false);
  }

  public void initialise() {
    // Run status and parent are set before the panel's own initialise, and the shared stream is
    // handed over last.
    selectionPanel.setRunStatus(this.isStandalone);
    selectionPanel.setParent(this);
    selectionPanel.initialise();
    selectionPanel.setImageViewer(imageStream);
  }

  /**
   * Shows the navigator window if it is hidden and does nothing else; the stream has already
   * moved.
   */
  private void updateScreenDetails() {
    if (!this.imageStream.isVisible()) {
      this.imageStream.setVisible(true);
    }

  }

  void sequenceField_focusLost(FocusEvent e) {
    if (DEBUGMODE) {
      System.out.println("sequenceField: lost focus");
    }
    currentSequence = sequenceField.getSequenceCode();
    // The description shows the field's component name, from getName, not the sequence code.
    sequenceCodeDescription.setText(sequenceField.getName());
  }

  public void setRunStatus(boolean rs) {
    this.isStandalone = rs;
    this.selectionPanel.setRunStatus(rs);
  }

  void this_windowClosing(WindowEvent e) {
    // Passes null as the event, so the panel's quit handler runs as if its button had been
    // pressed.
    this.selectionPanel.quitButton_actionPerformed(null);
  }

  /**
   * The property name is trimmed and matched without regard to case; for example " next " moves
   * the stream one image forward and "FAST_BACK" moves it ten back. Each command name differs, so
   * at most one branch runs, and a name that matches none changes nothing.
   */
  void navigationPanel_propertyChange(PropertyChangeEvent e) {
    String command = e.getPropertyName().trim();
    if (DEBUGMODE) {
      System.out.println("SequenceQueryBuilder: NavButtonPropertyChange: " + command);
    }

    if (command.equalsIgnoreCase("LAST")) {
      imageStream.getLastImage();
      updateScreenDetails();
    }
    if (command.equalsIgnoreCase("NEXT")) {
      imageStream.advanceSequence(1);
      updateScreenDetails();
    }
    if (command.equalsIgnoreCase("PREVIOUS")) {
      imageStream.advanceSequence( -1);
      updateScreenDetails();

    }
    if (command.equalsIgnoreCase("FAST_BACK")) {
      imageStream.advanceSequence( -10);
      updateScreenDetails();

    }
    if (command.equalsIgnoreCase("FAST_FORWARD")) {
      imageStream.advanceSequence( 10);
      updateScreenDetails();
    }
    if (command.equalsIgnoreCase("FIRST")) {
      imageStream.getFirstImage();
      updateScreenDetails();
    }

  }

}
