package org.bratezo.sts.project.dbms.dbFields;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/**
 * Field for the key code of an STS lookup table (sts_staff, client): the entered code is checked
 * against the table whose rows the form writes.
 */
public class TableCodeField
extends basicField {

private boolean mustEnterCode = true;
private boolean codeMustExist = false;
private String tableName;
private String codeColumn;
private String codeName;
// inner text field holding the code; the verifier is attached to it
private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

/**
 * Constructs a code field for one table.
 *
 * @param tableName table holding the codes
 * @param codeColumn key column of that table
 * @param codeName what the code is called in messages, e.g. "Staff ID"
 */
public TableCodeField(String tableName, String codeColumn, String codeName) {
this.tableName = tableName;
this.codeColumn = codeColumn;
this.codeName = codeName;
setOrientation(1);
this.setText("");
this.setLabel(codeName);
x.setColumns(8);
x.setBackground(Color.cyan);
this.setDataField(x);
}

/**
 * Attaches the code verifier to the field.
 */
public void setVerifier() {
x.setInputVerifier(new codeVerifier());
}

/**
 * Runs the verifier, showing its message when the code is refused.
 *
 * @return boolean - true = contents valid.
 */
public boolean verifySelf() {
return x.getInputVerifier().shouldYieldFocus(x);
}

public void setText(String t) {
x.setText(t);
}

public void setEditable(boolean isEditable) {
x.setEditable(isEditable);
}

/**
 * If True, the user must enter some data in this field.
 */
public void isMandatoryEntry(boolean mustFill) {
mustEnterCode = mustFill;
}

/**
 * If True, the code must already be in the table; if False, it must not be (a new code).
 */
public void isExistingCode(boolean mustExist) {
codeMustExist = mustExist;
}

/**
 * Checks the code against the table.
 */
class codeVerifier
extends InputVerifier {

private String dialogTitle = "";
private String dialogText = "";

public boolean shouldYieldFocus(JComponent input) {
if (verify(input)) {
return true;
}
// verifier out of the way while the message is shown, else focus jumps back at once
input.setInputVerifier(null);
JOptionPane.showMessageDialog(null, dialogText, dialogTitle, JOptionPane.WARNING_MESSAGE);
input.setInputVerifier(this);
return false;
}

public boolean verify(JComponent input) {
String code = ((JTextField) input).getText().trim();
if (code.length() == 0) {
if (mustEnterCode) {
dialogText = "You must enter a " + codeName + ".";
dialogTitle = "No " + codeName + " Entered";
return false;
}
return true;
}
int recordCount = 0;
try {
Connection c = Common.getConnection();
PreparedStatement s = c.prepareStatement("select count(*) from " + tableName + " where " + codeColumn + " = ?");
s.setString(1, code);
ResultSet rs = s.executeQuery();
if (rs.next()) {
recordCount = rs.getInt(1);
}
rs.close();
s.close();
}
catch (SQLException sex) {
sex.printStackTrace();
}
if (recordCount == 0 && codeMustExist) {
dialogText = "Invalid " + codeName + " entered - please retry.";
dialogTitle = "Invalid " + codeName;
return false;
}
if (recordCount > 0 && !codeMustExist) {
dialogText = codeName + " entered already exists - please retry.";
dialogTitle = "Existing " + codeName;
return false;
}
return true;
}
}
}
