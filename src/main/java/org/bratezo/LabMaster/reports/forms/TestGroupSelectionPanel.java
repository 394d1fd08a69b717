package org.bratezo.LabMaster.reports.forms;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.util.basicField;

public class TestGroupSelectionPanel extends JPanel {
  private basicField basicField1;
  private TestGroupField testGroupField1;

  /** Creates new form TestGroupSelectionPanel */
  public TestGroupSelectionPanel() {
    initComponents();
    // The verifier is installed after initComponents sets code-must-exist and mandatory entry.
    testGroupField1.setVerifier();
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    GroupLayout layout;
    testGroupField1 = new TestGroupField();
    basicField1 = new basicField();

    setBorder(BorderFactory.createEtchedBorder());
        testGroupField1.setCodeMustExist(true);
        // The display field shows the test group's description. It is disabled so it cannot be
        // edited.
        testGroupField1.setDisplayField(basicField1);
        testGroupField1.setMandatoryDataEntry(true);
        basicField1.setColonsSuppressed(true);
        basicField1.setEnabled(false);
        layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(testGroupField1, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(basicField1, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(basicField1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(testGroupField1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
     }
    
    /**
     * Verify the data in the component. To be valid the data
     * must match a test group record in the database.
     * @return True if valid, otherwise false
     */
    public boolean verifyData(){
      // The cast requires the panel's window to be a Frame, otherwise it throws
      // ClassCastException.
      Object window = SwingUtilities.getWindowAncestor(this);
      Frame parent = (Frame)window;
      
      // Check code
      if (!testGroupField1.verifySelf()) {
        Common.showMessage(parent, testGroupField1.getDialogTitle(), testGroupField1.getDialogMessage());
        return false;
      }
      return true;
    }
    
    /**
     * Return the test group code
     * @return the code of the chosen testgroup record
     */
    public String getTestGroupCode(){
      // This returns the raw text, untrimmed. It is only a valid code after verifyData() has
      // returned true.
      return testGroupField1.getText();
    }
    
    /**
     * Set the mandatory entry field for the components in the panel
     * @param isMandatory If true then the component must have complete data before
     * leaving focus
     */
    public void setMandatoryDataEntry(boolean isMandatory){
      // This changes only the mandatory flag. Code-must-exist stays true.
      testGroupField1.setMandatoryDataEntry(isMandatory);
    }
    
}
