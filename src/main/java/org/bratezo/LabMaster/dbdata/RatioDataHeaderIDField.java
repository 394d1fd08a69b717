/*
 * Provides a horizontal integer entry for a ratio data header number, checked against the database
 * and optionally mirrored by a description field that holds the header name. A right click on the
 * cyan field opens a lookup table of active headers, and the chosen row fills both the number and
 * the description. RatioHeaderVerifier, installed by the constructor, applies the inherited
 * integer check first and then looks the number up with RatioDataHeader.selectByHeaderNumber.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.RatioDataHeader;
import org.bratezo.LabMaster.dbms.RatioDataHeaderCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.IntegerField;
import org.bratezo.util.IntegerVerifier;
import org.bratezo.util.basicField;

public class RatioDataHeaderIDField extends basicField {
  private static Logger logger = Logger.getLogger(RatioDataHeaderIDField.class.getName());

  private IntegerField x = new IntegerField();
  private basicField description = null;

  public RatioDataHeaderIDField() {
    setOrientation(SwingConstants.HORIZONTAL);
    setText("");
    setToolTipText("Enter the ratio data header number required.");
    this.setLabel("Ratio Header Number");
    x.setColumns(3);
    x.setDisabledTextColor(Color.BLACK);
    x.setBackground(Color.CYAN);
    x.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    x.setInputVerifier(new RatioHeaderVerifier());
    this.setDataField(x);
  }

  public void setDescriptionField(basicField d) {
    description = d;
  }

  protected void this_mouseClicked(MouseEvent e) {
    // Clicks are ignored while the inherited fieldText is read-only or disabled.
    if (!fieldText.isEditable() || !fieldText.isEnabled()) return;
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.getClickCount() == 2) {
      }
    }
    if (SwingUtilities.isMiddleMouseButton(e)) {
    }
    if (SwingUtilities.isRightMouseButton(e)) {
      lookup();
    }
  }

  protected void lookup() {
    String headerText = "";
    headerText = "List of Ratio Headers";
    try {
      Frame parent = null;

      RatioDataHeaderCollection data = new RatioDataHeaderCollection();
      data.setEditable(false);
      // Only active headers are listed, in a non-editable collection, so the table is used for
      // picking and not for editing.
      data.loadActiveCodes();
      // The owning window becomes the table's parent only when it is a Frame; otherwise parent
      // stays null and the 50-pixel offset is skipped.
      Object window = SwingUtilities.getWindowAncestor(this);
      if (window instanceof Frame) {
        parent = (Frame) window;
      }
      DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
      table.setData(data);
      if (parent != null) {
        table.setLocation(parent.getX() + 50,parent.getY() + 50);
      }
      table.setVisible(true);
      Object o = table.getSelectedRow();
      table.dispose();
      // When no row is selected, both the number and the description are cleared.
      if (o != null) {
        RatioDataHeader header = (RatioDataHeader) o;
        x.setText("" + header.getSequenceNumber());
        if (description != null) description.setText(header.getHeaderName());
      } else {
        x.setText("");
        if (description != null) description.setText("");
      }
    } catch (Exception exe) {
      // Any exception from loading or showing the table is logged as a warning and not rethrown.
      logger.warn(": Exception running LookupTable code.", exe);
    }
  }

  class RatioHeaderVerifier extends IntegerVerifier {
    private String dialogTitle = "";
    private String dialogText = "";
    /**
     * Nothing in the shown code sets this to false, so each failed check shows a warning dialog.
     */
    private boolean showErrorDialog = true;

    @Override
    public boolean shouldYieldFocus(JComponent input) {
      if (verify(input)) return true;
      if (showErrorDialog) {
        // The verifier is detached while the modal message is on screen and restored afterwards,
        // so the focus moving to the dialog does not run this check again.
        input.setInputVerifier(null);
        JOptionPane.showMessageDialog(null, dialogText, dialogTitle,
                                      JOptionPane.WARNING_MESSAGE);
        input.setInputVerifier(this);
      }
      return false;
    }

    @Override
    public boolean verify(JComponent input) {
      if (super.verify(input)) { /* Integer, does header number code exist ?*/
        RatioDataHeader header;
        IntegerField data = (IntegerField) input;
        Integer headerNumber = data.getIntegerValue();
        // An empty field yields a null value, which fails only when the inherited mustEnterData
        // flag is set.
        if (headerNumber == null) {
          if (mustEnterData) {
            dialogTitle = "No Header Number";
            dialogText = "You must enter a header number";
            return false;
          } else return true;
        }
        header = RatioDataHeader.selectByHeaderNumber(headerNumber);
        if (header != null) {
          if (description != null) description.setText(header.getHeaderName());
          return true;
        } else {
          // An unknown number is rejected only under mustEnterData; otherwise it falls through and
          // is accepted, leaving the description untouched.
          if (mustEnterData) {
            dialogTitle = "Invalid Header Number";
            dialogText = "The header number entered does not exist." +
              " Please enter a correct value.";
            return false;
          }
        }
        return true;
      }
      return false;
    }
  }
}
