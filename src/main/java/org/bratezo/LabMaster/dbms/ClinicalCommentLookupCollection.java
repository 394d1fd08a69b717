/*
 * Narrows the inherited header table model to two string columns, code and short description, by
 * overriding its column metadata and its cell lookup, while the rows still come from the inherited
 * getSelectedRow.
 */
package org.bratezo.LabMaster.dbms;

/**
 * The clinical comment headers with only their code and short description, for lookup lists.
 */
public class ClinicalCommentLookupCollection extends ClinicalCommentHeaderCollection {

	private static String[] lookupColumnNames = {"Comment Code", "Description"};

	@Override
	public int getColumnCount() {
		return lookupColumnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return lookupColumnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return String.class;
	}

	@Override
	public Object getValueAt(int aRow, int aColumn) {
		// Any column other than 0 gives the short description; the cast assumes every inherited
		// row is a header.
		ClinicalCommentHeader row = (ClinicalCommentHeader) getSelectedRow(aRow);
		if (aColumn == 0) return row.getClinicalCommentCode();
		return row.getShortDescription();
	}

	@Override
	public int[] getColumnWidths() {
		return new int[] {80, 300};
	}
}
