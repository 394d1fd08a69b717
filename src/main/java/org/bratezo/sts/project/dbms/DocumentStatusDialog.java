/*
 * Modal dialog that hosts a DocumentStatusDataPanel and passes a DocumentStatus to and from it, so
 * a caller sets a row, shows the dialog and then reads the result back.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
* A dialog for the DBMS Document Status table
* <p>
*/
public class DocumentStatusDialog extends JDialog
{
   private DocumentStatusDataPanel detailsPanel =
         new DocumentStatusDataPanel();
   private BorderLayout borderLayout1 = new BorderLayout();
   
   public DocumentStatusDialog(Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      try{
         jbInit();
      }catch(Exception ex){
         // Exceptions from jbInit are only printed, so a partly built dialog can still be returned
         // to the caller.
         ex.printStackTrace();
      }
   }
   
   public DocumentStatusDialog()
   {
      this(null, "", false);
   }
   
   private void jbInit() throws Exception
   {
      this.setSize(new Dimension(600, 220));
      // This forces modality whatever the constructor's modal argument was, so setVisible(true)
      // blocks the caller until the dialog is hidden.
      this.setModal(true);
      this.setTitle("Document Types Data");
      this.getContentPane().add(detailsPanel, BorderLayout.CENTER);

      detailsPanel.initialise();
      detailsPanel.setParentDialog(this);
   }
   
   public void setDocumentStatus(DocumentStatus me)
   {
      detailsPanel.setDocumentType(me);
   }
   
   public DocumentStatus getDocumentStatus()
   {
      return detailsPanel.getDocumentStatus();
   }
}
