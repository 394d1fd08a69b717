package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class DocumentDialog extends JDialog
  {
    private DocumentDataPanel detailsPanel = new DocumentDataPanel ();
    private BorderLayout borderLayout1 = new BorderLayout ();

    public DocumentDialog (Frame frame, String title, boolean modal)
      {
        super (frame, title, modal);

        try
          {
            jbInit ();
          }
        catch (Exception ex)
          {
            ex.printStackTrace ();
          }
      }

    public DocumentDialog ()
      {
        // Passes non-modal here, but jbInit then forces the dialog modal.
        this (null, "", false);
      }

    /**
     * main() method for testing.
     *
     * @param args String[]
     */

    public static void main (String[] args)
      {
        DocumentDialog dg = new DocumentDialog ();
        dg.setVisible (true);
      }

    /**
     * User interface init code
     *
     * @throws Exception
     */

    private void jbInit () throws Exception
      {
        this.setSize (new Dimension (680, 320));
        // Modal, so callers of setVisible(true) wait until the panel hides this dialog.
        this.setModal (true);
        this.setTitle ("Document Data");
        getContentPane ().add (detailsPanel, BorderLayout.CENTER);
        detailsPanel.initialise ();
        // Lets the panel's quit action hide this dialog.
        detailsPanel.setParentDialog (this);
      }

    /**
     * Set document for current edit.
     *
     * @param me document to be edited
     */


    public void setDocument (Document me)
      {
        this.detailsPanel.setDocument (me);
      }

    /**
     * Return a document if edited.
     *
     * @return Document document object
     */


    public Document getDocument ()
      {
        // Null after an insert that was cancelled.
        return this.detailsPanel.getDocument ();
      }
  }
