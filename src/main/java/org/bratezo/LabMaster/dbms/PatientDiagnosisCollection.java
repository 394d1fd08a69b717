package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.forms.ui.PatientDiagnosisEntryDialog;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Table model listing the diagnoses recorded for a single patient.
 * @see PatientDiagnosis
 */
public class PatientDiagnosisCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData
	{
	private static final Logger logger = Logger.getLogger(PatientDiagnosisCollection.class.getName());
	private JFrame parentFrame = null;
	/**
	 * Null until a load finds rows, or until addRow creates the list.
	 */
	private ArrayList<PatientDiagnosis> rows = null;
	private PatientDiagnosis savedRow = null;
	private Patient currentPatient = null;

	public PatientDiagnosisCollection()
		{
		}

	/**
	 * Loads ALL diagnoses associated with a patient.
	 * @param p the patient whose diagnoses are listed
	 */
	public void selectAllDiagnosesForPatient(Patient p)
		{
		currentPatient = p;
		// May set rows to null when the patient has none; getRowCount treats that as zero rows.
		rows = PatientDiagnosis.selectAllDiagnosesForPatient(p);
		fireTableDataChanged();
		}

	/**
	 * Identical to selectAllDiagnosesForPatient(...)
	 * except that only the patient id will be known.
	 * @param patientID
	 */
	public void listDiagnosesForPatient(String patientID)
		{
		currentPatient = Patient.selectByID(patientID);
		rows = PatientDiagnosis.selectAllForPatient(patientID);
		fireTableDataChanged();
		}

	@Override
	public int getRowCount()
		{
		if (rows != null) return (rows.size());
		return (0);
		}

	@Override
	public String getColumnName(int column)
		{
		return (PatientDiagnosis.getColumnName(column));
		}

	@Override
	public Class getColumnClass(int column)
		{
		return (PatientDiagnosis.getColumnClass(column));
		}

	@Override
	public int getColumnCount()
		{
		return (PatientDiagnosis.getColumnCount());
		}

	public boolean isCellEditable(int r, int c)
		{
	return (true);
		}

	@Override
	public Object getValueAt(int aRow, int aColumn)
		{
		// Throws NullPointerException while rows is null, but getRowCount reports 0 then, so a
		// JTable does not call this.
		PatientDiagnosis row = rows.get(aRow);
		return row.getColumn(aColumn);
		}

	@Override
	public void setValueAt(Object value, int aRow, int aColumn)
		{
		// Cell edits go through updateCell(...) instead.
		throw (new UnsupportedOperationException("You cannot use setValueAt(...) method!"));
		}

	public boolean addRow(int row)
		{
		boolean noData = false;
		PatientDiagnosisEntryDialog form = new PatientDiagnosisEntryDialog(parentFrame, true);
        PatientDiagnosis newRow = new PatientDiagnosis();
        newRow.setNew(true);
        // Needs a patient to have been loaded first, otherwise this throws NullPointerException.
        newRow.setPatientID(currentPatient.getPatientID());
		form.setDiagnosis(newRow);
		// The dialog is modal, so this returns only after it closes. A row that was not stored
		// (the dialog was quit or closed) is not added.
		form.setVisible(true);
		if (newRow.isNew()) return (false);
		if (rows == null)
			{
			 noData = true;
			 rows = new ArrayList<PatientDiagnosis>();
			}
		if (row >= 0) rows.add(row,newRow);
		else
			{
			rows.add(newRow);
			row = rows.size() - 1;
			}
		// With row -1 the row is appended and the event reports the appended index.
		fireTableRowsInserted(row, row);
		return (true);
		}

	public boolean saveEditedRow(int row)
		{
		try
			{
		// Throws NullPointerException when rows is null; only an out-of-range index is treated as
		// success.
		PatientDiagnosis editingRow = rows.get(row);
		return (editingRow.update());
			}
		catch (IndexOutOfBoundsException aix)
			{
			// Ignore this harmless exception as a new row was
			// added to the table through the editor.
			return (true);
			}
		}

	public boolean deleteRow(int row)
		{
		PatientDiagnosis editingRow = rows.get(row);
		// The row leaves the model only after the database delete succeeds.
		boolean OK = editingRow.delete();
		if (OK)
			{
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return (true);
			}
		return (false);
		}

	/**
	 * Restores the original values that a row had before the editing process began with it.
	 * @param row the zero-based index of the row currently edited (restored)
	 * @return <B>true</B> if the editing restore was successful, or <B>false</B> otherwise.
	 */
	public boolean undoRowEdits(int row)
		{
		// Needs storeRowBeforeEditing for the same row beforehand; otherwise this stores null or
		// another row's copy.
		this.rows.set(row, this.savedRow);
		this.fireTableRowsUpdated(row,row);
		return(true);
		}

	/**
	 * This method must be called before the editing process begins on
	 * a row, so that the ORIGINAL state of the row BEFORE any changes
	 * occurred in the data fields, can be used to REVERSE the changes.
	 * @param row the zero-based index of the row which will be edited.
	 */
	public void storeRowBeforeEditing(int row)
		{
		try
			{
		 // A shallow clone of the row, so the saved row shares its field objects with the live
		 // row.
		 this.savedRow = (PatientDiagnosis) rows.get(row).clone();
			} catch (CloneNotSupportedException ex)
			{
			logger.error(ex);
			}
		}

	public boolean updateCell(Object value, int aRow, int aColumn)
		{
		PatientDiagnosis row = rows.get(aRow);
		boolean ok = row.setColumn(aColumn, value);
		if (ok) this.fireTableCellUpdated(aRow, aColumn);
		return (ok);
		}

	public boolean isCellReallyEditable(int row, int column)
		{
		return (false);
		}

	public void setParentFrame(JFrame parent)
	{
		parentFrame = parent;
	}

	/* ---------------------------------------------------------
	 * -------------------------------------------------------- 
	 * USED FOR EXTENDED TABLE INFORMATION - SEE ExtendedTableMetaData
	 * ---------------------------------------------------------
	 */
	public int[] getColumnWidths()
		{
		return (PatientDiagnosis.getColumnWidths());
		}

	public Object getSelectedRow(int row)
		{
		// Does not guard against a negative index or a null list.
		if (row < this.rows.size()) return (rows.get(row));
		return (null);
		}

	public void updateRow(int selectedRow)
		{
		PatientDiagnosisEntryDialog form = new PatientDiagnosisEntryDialog(parentFrame, true);
		// With nothing selected, the update goes ahead only when there is exactly one row, and
		// that row is used.
		if (selectedRow == -1)
			{
			if (this.rows == null || this.rows.size() != 1)
				{
				org.bratezo.core.Common.showMessage(parentFrame, "No Selected Row",
						"You must highlight a row before it can be updated.");
				return;
				}
			selectedRow = 0;
			}
		PatientDiagnosis newRow = this.rows.get(selectedRow);
		form.setDiagnosis(newRow);
		form.setVisible(true);
		// Any changes made by the dialog are refreshed on screen here; whether they are saved
		// depends on the dialog.
		fireTableDataChanged();
		}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * @param focusedRow NA
	 * @param focusedColumn NA
	 * @param searchString NA
	 */
	public void selectDataByFilter(int focusedRow,int focusedColumn,String searchString)
		{
		throw new UnsupportedOperationException("Not supported yet.");
		}
	}
