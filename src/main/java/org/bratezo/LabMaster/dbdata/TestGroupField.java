package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.GroupName;
import org.bratezo.util.LookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/**
 * Input field to allow entry and lookup of a test group code and its replacement
 * name.
 */
public class TestGroupField extends basicField {

	/**
	 * True means the code must already exist; false means it must be new, so an existing code is
	 * rejected.
	 */
	private boolean codeMustExist = false;
	private basicField displayField = null;
	private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
  private String fieldName = "";
  /**
   * The code last verified; repeating the same code skips both the lookup and the checks. It is
   * cleared on every failure so the next attempt is checked again.
   */
  private String lastEntry = "";
  
  /** Caching of retrieved group names. */
  private ArrayList<GroupName> cachedData = new ArrayList<>();
  
  /** Group name for the currently 'selected' entry */
  private GroupName currentGroup = null;

  /**
   * Default constructor.
   */
  public TestGroupField() {
    this.setText("");
    this.setToolTipText("Enter Test Group code");
    this.setLabel("Test Group");
    x.setColumns(6);
    x.setBackground(Color.cyan);
    // mouse/keyboard events for lookup table
    x.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    x.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent evt) {
           xKeyTyped(evt);
        }
      @Override
      public void keyPressed(KeyEvent evt) {
           xKeyPressed(evt);
        }
    });
    this.setDataField(x);
  }
  
  private void xKeyTyped(KeyEvent evt) {
      // keyTyped events carry no key code, so these tests never match here.
      if (evt.getKeyCode() == KeyEvent.VK_F5) {
      }
      
      if (evt.getKeyCode() == KeyEvent.VK_F10) {
      }
  }
  
  private void xKeyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_F5) {
    }
    if (evt.getKeyCode() == KeyEvent.VK_F10) {
    }
    // Alt+F opens the lookup list
    if (evt.getKeyCode() == KeyEvent.VK_F) {
         // Consuming Alt+F keeps the letter from being typed into the field before the list opens.
         if((evt.isAltDown() == true)) {
           evt.consume();
           lookup();
        }
    }
  }
  
  /**
	 * Install this class's inner verifier on the field.
	 */
	public void setVerifier() {		
		x.setInputVerifier(new testGroupVerifier());
	}
	
  @Override
  public void setVerifier(InputVerifier v) {
    x.setInputVerifier(v);
  }
  
	/**
	 * Calls verify only, so no dialog appears; it fails with a NullPointerException if no verifier
	 * is installed.
	 */
	public boolean verifySelf() {
    return(x.getInputVerifier().verify(x));
	}
	
	public void setText(String t) {
		x.setText(t);
	}
	
	public void setDisplayField(basicField field) {
		this.displayField = field;
	}
	
	public void setCodeMustExist(boolean b) {
		codeMustExist = b;
	}

  public void setEditable(boolean isEditable) {
    // Also disables the field, so mouse clicks, the lookup and focus are blocked as well as
    // typing.
    x.setEditable(isEditable);
    x.setEnabled(isEditable);
  }

  @Override
  public String getName() {
    // A verified group's description takes priority over the name chosen from the list.
    if (currentGroup !=null) {
      return(currentGroup.getGroupDescription());
    }
    return(fieldName);
  }

  /** The group of the last code that passed the check, or null if none has. */
  public GroupName getSelectedTestGroup() {
    return(currentGroup);
  }
	  
  @Override
  public void addFocusListener(FocusAdapter fa) {
    x.addFocusListener(fa);
  }
	
	/** Input verifier for test group fields.
	 */
	class testGroupVerifier extends PatchedInputVerifier {
		/** Method to determine if the current contents of this field pass the
		 * field specific validity tests.
		 * If it does, return true;
		 * if not, return false and set the dialog title and message describing
		 * the problem.
		 * 
		 * @param input the JComponent to check.
		 * @return boolean True if checks pass, otherwise false.
		 */
		@Override
		public boolean verify(JComponent input) {
			JTextField data = (JTextField)input;
  		// First, check data valid.
  		if (data.getText().trim().length() == 0) {
  			if (TestGroupField.this.mustEnterData) {
  	      messageText = "You must enter a test group.";
  	      dialogTitle = "No Test Group Entered";
  	      TestGroupField.this.setDialogTitle(dialogTitle);
  	      TestGroupField.this.setDialogMessage(messageText);
  				return(false);
  			} else {
  				return(true);
  			}
  		}
      // The comparison ignores case and runs before the mustExist rule. For example, "ab" after
      // "AB" passes straight away without a database query.
      if (data.getText().trim().equalsIgnoreCase(lastEntry.trim())) {
        // No change needed
        return(true);
      }
      lastEntry = data.getText().trim();
      // The cache is searched before the database, so each code is fetched from the database at
      // most once while it stays valid.
      GroupName existing = searchList(data.getText().trim());
      if (existing != null) {
        currentGroup = existing;
      } else {
        currentGroup = GroupName.selectByID(data.getText().trim());
        if (currentGroup != null) {
          cachedData.add(currentGroup);
        }
      }
      if (currentGroup == null) {
        if (codeMustExist) { // Did not find previously entered code
          messageText = "You must enter a valid test group code.";
          dialogTitle = "Invalid Test Group Entered";
          TestGroupField.this.setDialogTitle(dialogTitle);
          TestGroupField.this.setDialogMessage(messageText);
          if (displayField != null) {
            displayField.setText("Invalid test group code!");
          }
          // Clearing this forces the same code to be checked again on the next attempt instead of
          // passing through the shortcut above.
          lastEntry = "";
          return(false);
        } else { // New code, nothing to describe yet - clear display field
          // When currentGroup is null, getName falls back to fieldName.
          if (displayField != null) {
              displayField.setText("");
          }
          return(true);
        }
        
      } else { // Group code found
          if (codeMustExist) { // Did find previously entered code
            if (displayField != null) {
                displayField.setText(currentGroup.getGroupDescription());
            } 
            return(true);
          } else { // Existing code entered, not allowed here.
            messageText = "You must enter a unique test group code.";
            dialogTitle = "Test Group Entered Already Exists";
            TestGroupField.this.setDialogTitle(dialogTitle);
            TestGroupField.this.setDialogMessage(messageText);
          }
          // This is reached only when an existing code was entered but a new one is required.
          lastEntry = "";
          return(false);
      }
    }		
  }
	
  private GroupName searchList(String ID) {
    Iterator i = cachedData.iterator();
    while(i.hasNext()) {
      GroupName d = (GroupName)i.next();
      // Entries with no code are skipped, so they never match an ID.
      if (d.getGroupCode() != null) {
      if (d.getGroupCode().equalsIgnoreCase(ID)) {
        return(d);
      }
      }
    }
    return(null);
  }
  
  /** Common method to validate and process mouse click events.
   * Double left click or right click opens the lookup list.
   */
  void this_mouseClicked(MouseEvent e) {
    // Clicks do nothing while the field is read-only or disabled.
    if (!x.isEditable() || !x.isEnabled()) return;
    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
      lookup();
    }
    if (SwingUtilities.isMiddleMouseButton(e)) {
    }
    if (SwingUtilities.isRightMouseButton(e)) {
      lookup();
    }
  }
  
  private void lookup() {
    String headerText = "";
    String sql = "";
    String[] labels = { "" };
    
    Connection conn = Common.getConnection();
    try {
      if (conn == null || conn.isClosed()) {
        System.out.println("TestGroupField: Can't pass valid SQL Connection!!");
        return;
      }
    } catch (SQLException sqle) {
      System.out.println("TestGroupField: SQL Exception");
      sqle.printStackTrace();
      return;
    }

    headerText = "List of Test Groups";
    // Build SQL statement etc
    sql = "select group_code,group_info from grp_name " +
           " order by group_code";
    labels = new String[] { "Group Code", "Group Description" };
    
    try {
      LookupTable groupList = new LookupTable(null, headerText, true, conn, sql, labels);
      groupList.setVisible(true);
      Vector v = groupList.getSelectedRow();
      groupList.dispose();
      // The code is placed in the field but lastEntry is not updated, so the next verification
      // still checks it.
      if (v != null) {
         x.setText((String)(v.elementAt(0)));
         fieldName = (String)(v.elementAt(1));
         if (displayField != null) {
    	   displayField.setText(fieldName);
         }
      }
    }
    catch (Exception exe) {
      System.out.println("TestGroupField: Exception running TableInfo code.");
      exe.printStackTrace();
    }
  }


}
