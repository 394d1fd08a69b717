/*
 * A thin modal dialog that hosts a DocumentQueryPanel and passes Document objects straight through
 * to it and back.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class DocumentQueryDialog extends JDialog {
  private DocumentQueryPanel detailsPanel = new DocumentQueryPanel();
  private BorderLayout borderLayout1 = new BorderLayout();

  /**
   * jbInit runs after the superclass constructor and overrides its arguments: the dialog always
   * ends up modal and titled "Document Data", whatever modal and title were passed. A failure
   * there is only printed.
   */
  public DocumentQueryDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  public DocumentQueryDialog() {
    this(null, "", false);
  }

  /**
   * Modality has to be reset after construction, because jbInit has already forced it on.
   */
  public static void main( String[] args ) {
    DocumentQueryDialog dg = new DocumentQueryDialog();
    dg.setModal(false);
    dg.setVisible(true);
  }

  private void jbInit() throws Exception {
    this.setSize(new Dimension(680, 320));
    this.setModal(true);
    this.setTitle("Document Data");
    this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
    // initialise loads the panel's combo lists. setParentDialog lets the panel's Quit button hide
    // this dialog.
    detailsPanel.initialise();
    detailsPanel.setParentDialog(this);
  }

  public void setDocument(Document me) {
    detailsPanel.setDocument(me);
  }

  public Document getDocument() {
    return detailsPanel.getDocument();
  }

}
