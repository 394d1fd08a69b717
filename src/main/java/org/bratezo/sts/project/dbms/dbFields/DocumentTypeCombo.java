package org.bratezo.sts.project.dbms.dbFields;

import java.util.Vector;

import org.bratezo.sts.project.dbms.DocumentTypesCollection;
import org.bratezo.util.labelledComboBox;

/**
 * Specialised combo-box that either displays a list of document type codes or
 * helps the user look-up a  code to search by.
 */
public class DocumentTypeCombo
extends labelledComboBox {

private Vector rowSet = null;
private boolean needBlankLine = false;

public DocumentTypeCombo() {
super();
}

/**
 * Returns false when the collection gives back no data set. The optional blank row is built from
 * the shape of the first row, so an empty data set throws here. Each call replaces the items, so
 * they stay in step with rowSet.
 */
public boolean selectData() {
getDataField().removeAllItems();
DocumentTypesCollection dc = new DocumentTypesCollection();
rowSet = dc.getDataSet();
// Check for connection failure
if (rowSet == null) {
return false;
}
if (needBlankLine) {
Vector newRow = new Vector();
Vector row = (Vector) rowSet.elementAt(0);
for (int j = 0; j < row.size(); j++) {
newRow.addElement("");
}
rowSet.add(0, newRow);
}
for (int i = 0; i < rowSet.size(); i++) {
String text = "";
Vector row = (Vector) rowSet.elementAt(i);
for (int j = 0; j < row.size(); j++) {
// The columns are joined with one space each and trimmed. For example, ["T1","Report"] becomes "T1
// Report".
text = text + row.elementAt(j);
text = text + " ";
}
addItem(text.trim());
}
return true;
}

/**
 * Gets the code for the select line - separated from name by 1st space on line.
 * @return Object
 */
public Object getSelectedItem() {
// Returns column 0, the type code, of the selected row. This relies on the combo box index
// matching the rowSet order, and gives null when nothing is selected.
if (getSelectedIndex() < 0) return null;
Vector row = (Vector) rowSet.elementAt(getSelectedIndex());
return row.elementAt(0);
}

/**
 * Selects the line whose code (column 0) is the given code: the counterpart of getSelectedItem.
 */
public void setSelectedItem(Object code) {
if (code != null && rowSet != null) {
for (int i = 0; i < rowSet.size(); i++) {
Object id = ((Vector) rowSet.elementAt(i)).elementAt(0);
if (id != null && id.toString().trim().equals(code.toString().trim())) {
setSelectedIndex(i);
return;
}
}
}
super.setSelectedItem(code);
}

public void setNullSelection(boolean flag) {
needBlankLine = flag;
}
}
