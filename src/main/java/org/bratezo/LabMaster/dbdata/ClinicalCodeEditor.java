/*
 * Standalone text field for typing a clinical comment code, using the "UPPER" case setting on a
 * cyan background, that selects its whole text when it gains focus. A right-click on an editable,
 * enabled field opens a lookup table of active clinical codes. When a row is chosen, that row's
 * code is put in the field. The field has no verifier or description display of its own.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentLookupCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.SettableCaseJTextField;

public class ClinicalCodeEditor
    extends SettableCaseJTextField {
  private static Logger logger = Logger.getLogger(ClinicalCodeEditor.class.getName());

  /**
   * A right mouse click opens the clinical code lookup.
   */
  public ClinicalCodeEditor() {
    super();

    this.setTextCase("UPPER");
    super.setBackground(Color.CYAN);
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    this.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent evt) {
        // Selecting all the text on focus lets a new code replace the old one simply by typing
        // over it.
        selectAll();
      }
    });

  }

  private void this_mouseClicked(MouseEvent e) {
    if (!isEditable() || !isEnabled()) return;

    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {}
    if (SwingUtilities.isMiddleMouseButton(e)) {}
    if (SwingUtilities.isRightMouseButton(e)) {
      newLookup();
    }

  }

  private void newLookup() {
    String headerText = "";

    headerText = "List of Clinical Codes";
    try {
      ClinicalCommentLookupCollection data = new
          ClinicalCommentLookupCollection();
      data.setEditable(false);
      data.loadActiveCodes();
      Frame parent = (Frame) SwingUtilities.getWindowAncestor(this);

      DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
      table.setData(data);
      if (parent != null) {
        table.setLocation(parent.getX() + 50, parent.getY() + 50);
      }

      table.setVisible(true);
      // The chosen row is read before the table is disposed. If no row is chosen the text is left
      // as it was, and any exception is only logged.
      Object o = table.getSelectedRow();
      table.dispose();
      ClinicalCommentHeader currentComment;
      if (o != null) {
        currentComment = (ClinicalCommentHeader) o;
        super.setText(currentComment.getClinicalCommentCode());
      }
    }
    catch (Exception exe) {
      logger.warn(": Exception running LookupTable code.", exe);
    }

  }
}
