/*
 * Entry field for a clinical comment code that resolves the typed code to a ClinicalCommentHeader
 * and shows its short description in an optional linked display field. A lookup table of active
 * codes opens on right-click, Alt+F or doLookup and writes the chosen code back. With multiple
 * selection enabled, the lookup can also keep a list of chosen headers. The verifier accepts a
 * non-mandatory blank entry, "*ALL*", "%" wildcards when allowed, any known code, and the state
 * left by a lookup with several picks. The verifier and the lookup share codeText, currentComment
 * and selectionSet.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentLookupCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.basicField;

public class ClinCodeField
    extends basicField {
  private static Logger logger = Logger.getLogger(ClinCodeField.class.getName());

  private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

  /**
   * Holds the description of the current entry, set by the verifier and by the single-row lookup
   * paths. getName returns it.
   */
  private String codeText = "";
  /**
   * Holds the header matched by the last code verification or lookup. It is null after a failed
   * code lookup, after clearField, or after a lookup with several picks.
   */
  private ClinicalCommentHeader currentComment = null;

  /**
   * Holds the rows chosen in a multiple-selection lookup. It stays null until such a lookup runs,
   * and getSelectionSet hands out this same list object.
   */
  private ArrayList<ClinicalCommentHeader> selectionSet = null;

  /**
   * Optional field that receives the description, or the comma-joined code list when several rows
   * are picked. Every use checks it for null.
   */
  private basicField displayField = null;

  private boolean wildCardSelection = false;
  private boolean multipleSelectionEnabled = false;

  public ClinCodeField() {

    this.setText("");
    this.setToolTipText("Enter clinical comment code if known");
    this.setLabel("Comment Code");

    x.setColumns(6);
    x.setDisabledTextColor(Color.BLACK);
    x.setForeground(Color.BLACK);
    x.setBackground(Color.cyan);
    x.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });
    x.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        xKeyTyped(evt);
      }
      public void keyPressed(KeyEvent evt) {
        xKeyPressed(evt);
      }
    });

    this.setDataField(x);

  }

  private void xKeyTyped(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_F5) {}
    if (evt.getKeyCode() == KeyEvent.VK_F10) {}
  }

  private void xKeyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_F5) {

    }
    if (evt.getKeyCode() == KeyEvent.VK_F10) {

    }
    // Alt+F opens the lookup table
    if (evt.getKeyCode() == KeyEvent.VK_F){
      if (evt.isAltDown()){
        evt.consume();
        newLookup();
      }
    }
  }

  public void setVerifier() {
    x.setVerifier(new clinCodeVerifier());
  }

  public void setVerifier(InputVerifier verifier) {
    x.setInputVerifier(verifier);
  }

  public void setText(String text){
    x.setText(text);
  }

  /**
   * The field is disabled as well as made read-only, so it shows the disabled text colour, which
   * the constructor set to black.
   */
  public void setEditable(boolean isEditable) {
    x.setEditable(isEditable);
    x.setEnabled(isEditable);
  }

  /**
   * Overrides Component.getName, so callers get the current description instead of a component
   * name, for example "All Comments" after "*ALL*" is entered.
   */
  public String getName(){
    return codeText;
  }

  public void setDisplayField(basicField field){
    displayField = field;
  }

  public void setWildCardSelectionAllowed(boolean isAllowed){
    wildCardSelection = isAllowed;
  }

  public void setMultipleSelection(boolean enabled){
    multipleSelectionEnabled = enabled;
  }

  public ArrayList<ClinicalCommentHeader> getSelectionSet(){
    return selectionSet;
  }

  /**
   * Clears selectionSet in place, so a list obtained earlier from getSelectionSet is emptied too.
   * The linked display field is cleared as well.
   */
  public void clearField(){
    x.setText("");
    currentComment = null;
    if (displayField != null) {
      displayField.clearField();
    }
    if (selectionSet != null){
      selectionSet.clear();
    }
  }

  public boolean isWildCardSelectionAllowed(){
    return wildCardSelection;
  }

  /**
   * A method to run the verifier on demand.
   *
   * @return true if contents pass the verifier or no verifier is set,
   *         false if they don't pass.
   */
  public boolean verifySelf() {
    // When the check passes, the cyan background and black text set in the constructor are applied
    // again.
    if (this.x.getInputVerifier() != null) {
      boolean OK = this.x.getInputVerifier().verify(x);
      if (OK) {
        x.setBackground(Color.cyan);
        x.setForeground(Color.black);
      }
      return OK;
    }
    else {
      logger.warn(
          "Call to verifySelf but no verifier has been set.");
      return true; // optimistic
    }

  }


  class clinCodeVerifier
      extends PatchedInputVerifier {

    public boolean verify(JComponent input) {

      // look for multiple selection set
      if (multipleSelectionEnabled && selectionSet != null && selectionSet.size() > 1){
        // A lookup with several picks leaves "*MULT*" in the text, and that text is accepted here
        // without any code check.
        return true;
      }
      JTextField data = (JTextField) input;
      if (data.getText().trim().length() == 0) {
        if (isMandatoryDataEntry()) {
          messageText = "You must enter a clinical comment code.";
          dialogTitle = "Missing Comment Code";
          setDialogTitle(dialogTitle);
          setDialogMessage(messageText);
          return false;
        } else {
          // A blank entry that is not mandatory is set to empty text, and codeText records that no
          // comment was entered.
          data.setText("");
          codeText = "No result comment entered";
          return true;
        }
      }
      else {
        // The match ignores letter case and surrounding spaces, so " *all* " is accepted.
        if (data.getText().trim().equalsIgnoreCase("*ALL*")) {
          codeText = "All Comments";
          if (displayField != null){
            displayField.setText(codeText);
          }
          return true;
        }
        // A "%" anywhere in the code marks a wildcard, so "AB%" passes only after
        // setWildCardSelectionAllowed(true).
        if (data.getText().trim().contains("%")){// check for wild card
          if (wildCardSelection){
            codeText = "Wild card selection";
            if (displayField != null){
              displayField.setText(codeText);
            }
            return true;
          }
          else {
            messageText =
                "Invalid character in clinical comment code - wild cards not permitted.";
            dialogTitle = "Invalid Comment Code";
            setDialogTitle(dialogTitle);
            setDialogMessage(messageText);
            return false;
          }
        }

        // The trimmed code is looked up directly. An unknown code sets currentComment to null
        // before the error is reported.
        currentComment = ClinicalCommentHeader.selectByCommentCode(data.getText().trim());
        if (currentComment != null){
          codeText = currentComment.getShortDescription();
          if (displayField != null){
            displayField.setText(codeText);
          }
          return true;
        }
        messageText = "Invalid clinical comment code entered - please re-enter.";
        dialogTitle = "Invalid Comment Code";
        setDialogTitle(dialogTitle);
        setDialogMessage(messageText);
        return false;

      }

    }

  }

  void this_mouseClicked(MouseEvent e) {
    // Clicks do nothing unless the field is both editable and enabled. Only the right button
    // starts a lookup.
    if (x.isEditable() && x.isEnabled()) {
      if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2){

      }
      if (SwingUtilities.isMiddleMouseButton(e)){

      }
      if (SwingUtilities.isRightMouseButton(e)){
        doLookup();
      }
      return;
    }

  }

  public void doLookup(){
    newLookup();
  }

  private void newLookup(){
    String headerText = "";

    headerText = "List of Clinical Codes";
    try {
      ClinicalCommentLookupCollection data = new ClinicalCommentLookupCollection();
      data.setEditable(false);
      data.loadActiveCodes();
      // If the ancestor window is not a Frame, this cast throws and the catch below only logs it.
      // With no ancestor, parent is null and the table keeps its default position.
      Frame parent = (Frame) SwingUtilities.getWindowAncestor(this);

      DBMSLookupTable table = new DBMSLookupTable(parent, headerText, true);
      table.setMultipleSelectionMode(multipleSelectionEnabled);
      table.setData(data);
      if (parent != null) {
        table.setLocation(parent.getX() + 50, parent.getY() + 50);
      }

      // The selection is read only after setVisible returns, and the table is disposed only after
      // the field has been updated.
      table.setVisible(true);
      if (multipleSelectionEnabled) {
        selectionSet = table.getSelectedRows();
        // When the multi-row result is empty, the field changes only if the table still reports a
        // single selected row; otherwise everything is left as it was.
        if (selectionSet == null || selectionSet.size() == 0){
          // fall back to the single selected row
          Object o = table.getSelectedRow();
          if (o != null) {
            currentComment = (ClinicalCommentHeader) o;
            x.setText(currentComment.getClinicalCommentCode());
            codeText = currentComment.getShortDescription();
            if (displayField != null) {
              displayField.setText(codeText);
            }
          }
        }
        else {
          if (selectionSet.size() == 1){
            currentComment = selectionSet.get(0);
            x.setText(currentComment.getClinicalCommentCode());
            codeText = currentComment.getShortDescription();
            if (displayField != null) {
              displayField.setText(codeText);
            }
          }
          else {
            // With several picks no single header applies, so the text becomes "*MULT*". The
            // verifier accepts that while selectionSet has more than one entry, and codeText keeps
            // its earlier value.
            currentComment = null;
            x.setText("*MULT*");
            if (displayField != null) {
              String filter = "";
              // Builds the display text by passing each code through StringUtilities.quoteString
              // and joining the results with commas, so three picks give three quoted codes and
              // two commas.
              for (int i = 0; i < selectionSet.size(); i++) {
                if (i > 0) {
                  filter = filter + ",";
                }
                ClinicalCommentHeader cc = selectionSet.get(i);
                filter = filter + StringUtilities.quoteString(cc.getClinicalCommentCode());
              }
              displayField.setText(filter);

            }
          }
        }
      }
      else {
        Object o = table.getSelectedRow();
        if (o != null) {
          currentComment = (ClinicalCommentHeader) o;
          x.setText(currentComment.getClinicalCommentCode());
          codeText = currentComment.getShortDescription();
          if (displayField != null) {
            displayField.setText(codeText);
          }
        }
      }
      table.dispose();

    }
    catch (Exception exe) {
      // Failures while loading codes or showing the table are logged and not rethrown, so the user
      // sees no error.
      logger.warn(": Exception running LookupTable code.", exe);
    }

  }
}
