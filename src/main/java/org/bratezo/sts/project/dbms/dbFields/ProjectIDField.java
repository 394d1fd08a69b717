package org.bratezo.sts.project.dbms.dbFields;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.LookupTable;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

/**
 * Specialised field in which a project ID can be entered/displayed along with
 * the name of the project.
 */
public class ProjectIDField
extends basicField {

private boolean mustEnterCode = true;
private boolean codeMustExist = false;
private boolean showErrorDialog = true;
private boolean allowEdits = true;
// field that displays the project name
private basicField nameDisplayField = null;
/**
 * This inner text field holds the project ID. The verifier, editability and mouse handling are all
 * attached to it rather than to the outer basicField.
 */
private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
// name of the project for the current code
private String collectorName = "";

/**
 * Constructs a data field for a project ID.
 * @see #setInformationField(basicField)
 */
public ProjectIDField() {
setOrientation(1);
this.setText("");
this.setToolTipText("Enter project ID if known");
this.setLabel("Project ID");
x.setColumns(8);
x.setBackground(Color.cyan);
x.addMouseListener(new MouseAdapter() {
public void mouseClicked(MouseEvent e) {
this_mouseClicked(e);
}
});
this.setDataField(x);
}

/**
 * Attaches the project ID verifier to the field.
 */
public void setVerifier() {
// No verifier is attached by default. verifySelf() and checkSelf() call getInputVerifier() on the
// inner field, so they throw a NullPointerException until one of the setVerifier methods has been
// called.
x.setInputVerifier(new projectVerifier());
}

/**
 * For internal use only.
 *
 * Allows a subclassed verifier to verify this field's contents as it loses
 * focus. The problem is that ".setInputVerifier()" only affects the top-level
 * basicField - fields contained within the basicField are not affected
 *
 * @param v InputVerifier object
 */
public void setVerifier(InputVerifier v) {
x.setInputVerifier(v);
}

/**
 * Causes the field to run its own internal verification routine and update
 * itself.
 *
 * @return boolean - true = it's contents were valid.
 */
public boolean verifySelf() {
boolean OK;
OK = x.getInputVerifier().shouldYieldFocus(x);
if (OK) {
x.setBackground(Color.cyan);
x.setForeground(Color.black);
}
return OK;
}

/**
 * Causes the field to run its own internal verification routine and update
 * itself WITHOUT DISPLAYING ANY ERROR MESSAGE.
 *
 * @return boolean - true = it's contents were valid.
 */
public boolean checkSelf() {
boolean OK;
// The error dialog is switched off only for the duration of this check, so the same verifier can
// validate quietly. The flag is turned back on afterwards.
showErrorDialog = false;
OK = x.getInputVerifier().shouldYieldFocus(x);
showErrorDialog = true;
if (!OK) {
x.setBackground(Color.white);
x.setForeground(Color.red);
}
return OK;
}

/**
 * Places text in the field.
 *
 * @param t indicates the new contents.
 */
public void setText(String t) {
x.setText(t);
}

/**
 * Attaches other parts of the GUI that change to give the user more feedback
 * about the nature of the current project ID.
 *
 * @param name basicField object
 */
public void setInformationField(basicField name) {
nameDisplayField = name;
}

/**
 * If True, the user must enter some data in this field.
 * @param mustFill boolean
 */
public void isMandatoryEntry(boolean mustFill) {
mustEnterCode = mustFill;
}

/**
 * If True, the user must enter an existing ID code.
 *
 * @param isNew boolean
 */
public void isExistingCode(boolean isNew) {
// Despite the parameter name, true means the ID must already exist, and false means it must not
// exist yet, as for a new project.
codeMustExist = isNew;
}

public void setEditable(boolean isEditable) {
x.setEditable(isEditable);
this.allowEdits = isEditable;
if(DEBUG)
System.out.println("ProjectIDField:setEditable: set to " + allowEdits);
}

/**
 * Returns the name of the project last associated with this value
 * @return Object String object - or null if none!
 */
public String getName() {
return collectorName;
}

/**
 * A TextField specific verifier
 */
class projectVerifier
extends InputVerifier {

private String dialogTitle = "";
private String dialogText = "";

/**
 * Verifies the contents of the attached component as per the rules.
 *
 * @param input JComponent object
 * @return boolean - True if OK; else False
 */
public boolean shouldYieldFocus(JComponent input) {
if (this.verify(input)) {
return true;
}
else {
// displays any error message only if flag set - else mostly
// called programmatically!
if (showErrorDialog) {
// temporarily disable verifier here else focus jumps to this box
// as soon as msgdialog is closed!
input.setInputVerifier(null);
// The verifier is detached while the message is shown, because otherwise closing the dialog would
// pull focus back to this field straight away. It is reattached afterwards so that focus stays
// here.
JOptionPane.showMessageDialog(null, dialogText,
dialogTitle,
JOptionPane.WARNING_MESSAGE);
// re-enable it so focus stays in this box
input.setInputVerifier(this);
}
return false;
}
}

/**
 * Determines whether the entered project ID is acceptable and records the
 * matching project name. An empty entry fails if a code is mandatory,
 * otherwise it is set to UNKNOWN.
 *
 * @param input JComponent object
 * @return boolean - True if verification OK
 */
public boolean verify(JComponent input) {
JTextField data = (JTextField) input;
if (data.getText().trim().length() == 0) {
if (mustEnterCode) {
dialogText = "You must enter a Project ID.";
dialogTitle = "No Project Code Entered";
return false;
}
else {
// If the field may be left blank, it is filled with "UNKNOWN" in place, so the value stored is
// never empty.
data.setText("UNKNOWN");
collectorName = "Project details not known";
if (nameDisplayField != null) {
nameDisplayField.setText(collectorName);
}
return true;
}
}

// "UNKNOWN", in any letter case, is always accepted, whether or not the ID must already exist.
if (data.getText().trim().equalsIgnoreCase("UNKNOWN")) {
collectorName = "Project details not known";
if (nameDisplayField != null) {
nameDisplayField.setText(collectorName);
}
return true;
}
int recordCount = 0;
PreparedStatement s = null;
try {
// The query is parameterised. If the connection or the query fails, recordCount stays at 0, so the
// ID is treated as not found.
Connection c = Common.getConnection();
s = c.prepareStatement("select name from project where project_id = ?");
s.setString(1, data.getText().trim());
ResultSet rs = s.executeQuery();
// If several rows match, the name from the last row is the one kept.
while (rs.next()) {
collectorName = rs.getString(1);
if (nameDisplayField != null) {
nameDisplayField.setText(collectorName);
}
recordCount++;
}
}
catch (SQLException sex) {
sex.printStackTrace();
}
finally {
// closing the statement also closes its result set
if (s != null) {
try {
s.close();
}
catch (SQLException cex) {
cex.printStackTrace();
}
}
}
if (recordCount == 0) {
if (codeMustExist) {
dialogText = "Invalid Project ID code entered - please retry.";
dialogTitle = "Invalid Project ID";
return false;
}
return true;
}
else {
// When the ID must not exist yet, finding a match makes it invalid. When it must exist, finding a
// match makes it valid.
if (!codeMustExist) {
dialogText = "Project ID code entered already exists - please retry.";
dialogTitle = "Existing Project ID";
return false;
}
return true;
}
}
}

/**
 * A left double click or a single right click opens the project lookup, but only while the field
 * is editable.
 */
void this_mouseClicked(MouseEvent e) {
if (SwingUtilities.isLeftMouseButton(e)) {
if (e.getClickCount() == 2) {
System.out.println("Mouse double click");
if (allowEdits) {
this.lookup();
}
}
}
if (SwingUtilities.isMiddleMouseButton(e)) {
}
if (SwingUtilities.isRightMouseButton(e)) {
System.out.println("Mouse right click");
if (allowEdits) {
this.lookup();
}
}
}

/**
 * Shows a modal list of projects and copies the chosen ID and name into the fields. If the user
 * closes the list without choosing a row, the fields are left unchanged.
 */
private void lookup() {
String headerText = "";
String sql = "";
String[] labels = {
    ""};
Connection conn = org.bratezo.LabMaster.Common.getConnection();
try {
if (conn == null || conn.isClosed()) {
System.out.println("ProjectIDField: Can't pass valid SQL Connection!!");
return;
}
}
catch (SQLException sqle) {
System.out.println("ProjectIDField: SQL Exception");
sqle.printStackTrace();
return;
}
headerText = "List of Projects";
sql = "select project_id,name from project "
+ " order by project_id";
labels = new String[] {
 "Project ID", "Name"};
LookupTable list;

try {
list = new LookupTable(null, // top-level window
headerText, // title
true, // wants modal
conn, // sql connection
sql, // sql statement
labels // column names
);
list.setVisible(true);
// get selected project data
Vector v = list.getSelectedRow();
list.dispose();
// Exit if something not selected from table - then the ESC key
//has been pressed!
if (v != null) {
// Column 0 is project_id and column 1 is name, in the order used by the select statement above.
x.setText( (String) v.elementAt(0));
collectorName = (String) v.elementAt(1);
if (collectorName != null && nameDisplayField != null) {
nameDisplayField.setText(collectorName);
}
else if (nameDisplayField != null) {
nameDisplayField.setText("");
}
}
}
catch (Exception exe) {
System.out.println("mouse_Model: Exception running TableInfo code.");
exe.printStackTrace();
}
}

/**
 * Sets the behaviour of the field - raised if a standard type of value must be
 * entered
 *
 * @param mustEnterCode boolean - true = value is mandatory
 */
public void setMustEnterCode(boolean mustEnterCode) {
this.mustEnterCode = mustEnterCode;
}

/**
 * Indicates the behaviour of the field - raised if a standard type of value must be
 * entered
 *
 * @return boolean; true = value is mandatory
 */
public boolean isMustEnterCode() {
return mustEnterCode;
}

/**
 * Indicates the behaviour of the field - raised if a value can be entered by the user.
 *
 * @return boolean; true = user may enter data.
 */
public boolean isEditable() {
return x.isEditable();
}

/**
 * Returns the field used to contain ancilliary information
 * @return basicField object
 */
public basicField getNameDisplayField() {
return nameDisplayField;
}

/**
 * Sets the field used to contain ancilliary information
 *
 * @param nameDisplayField basicField object
 */
public void setNameDisplayField(basicField nameDisplayField) {
this.nameDisplayField = nameDisplayField;
}
}
