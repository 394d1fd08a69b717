/*
 * A text field for test group codes that upper-cases what is typed and selects its whole contents
 * when it gains focus. A right click on an editable, enabled field loads the test groups from the
 * persistent store into a lookup table placed over the enclosing window. The group picked there is
 * kept in selectedGroup and its code is written into the field.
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
import org.bratezo.LabMaster.dbms.GroupName;
import org.bratezo.LabMaster.dbms.GroupNameCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.SettableCaseJTextField;

public class TestGroupEditor extends SettableCaseJTextField {
  private static Logger logger = Logger.getLogger(TestGroupEditor.class.getName());

  /**
   * Set only by a lookup pick, so typing a code by hand leaves it unchanged; it stays null until
   * the first pick.
   */
  protected GroupName selectedGroup;
  
  public TestGroupEditor() {
    super();
    setTextCase("UPPER");
    super.setBackground(Color.CYAN);
    // mouse events for lookup table
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    
    this.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent evt) {
          selectAll();
      }
    });
    
  }
  
  private void this_mouseClicked(MouseEvent e) {
    if (!isEditable() || !isEnabled()) return;
    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
    }
    if (SwingUtilities.isMiddleMouseButton(e)) {
    }
    if (SwingUtilities.isRightMouseButton(e)) {
      lookup();
    }
  }
  
  private void lookup() {
    String headerText = "";
    headerText = "List of Test Groups";
    try {
      GroupNameCollection data = new GroupNameCollection();
      data.setEditable(false);
      data.loadFromPersistentStore();
     // Assume the window ancestor is a frame.
      Object window = SwingUtilities.getWindowAncestor(this);
      Frame parent = (Frame)window;
      DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
      table.setData(data);
      // The ancestor is null while the field is not yet inside a window, and the table then keeps
      // its default position.
      if (parent != null){
        table.setLocation(parent.getX()+50, parent.getY()+50);
      }
      table.setVisible(true);
      Object o = table.getSelectedRow();
      table.dispose();
      // A null row means nothing was picked, so the text and selectedGroup stay as they were.
      if (o != null) {
         selectedGroup = (GroupName)o;
         super.setText(selectedGroup.getGroupCode());
        }
    }
    catch (Exception exe) {
      logger.warn(": Exception running LookupTable code.",exe);
    }
  }

  
}
