package org.bratezo.sts.project.dbms.dbFields;

import java.util.Vector;

import org.bratezo.sts.project.dbms.DocumentStatusCollection;
import org.bratezo.util.labelledComboBox;

/**
 * Specialised combo-box that either displays a list of document type current
 * statuses or helps the user look-up a status to search by.
 */
public class DocumentStatusCombo
extends labelledComboBox {

private Vector rowSet = null;
private boolean needBlankLine = false;

public DocumentStatusCombo() {
super();
}

/**
 * Returns false when the collection gives back no data set. When a blank line is requested, an
 * empty row with the same column count as the first row is put first, and it becomes index 0. If
 * the data set is empty, elementAt(0) throws. Each call replaces the items, so they stay in step
 * with rowSet.
 */
public boolean selectData() {
getDataField().removeAllItems();
DocumentStatusCollection dc = new DocumentStatusCollection();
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
// The columns are joined with one space each and the trailing space is trimmed. For example,
// ["A1","Active"] becomes "A1 Active".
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
// The combo box index lines up with rowSet because items are added in rowSet order. This method
// returns column 0, the code, and not the displayed text. With nothing selected, the index is -1
// and this gives null.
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
