package org.bratezo.LabMaster.dbms;

/**
 * DiagnosisLookupCollection presents the lookup columns of the diagnosis codes
 * to the JTable interface.
 */
public class DiagnosisLookupCollection extends DiagnosisCollection
{
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		// Only the lookup columns are shown, a subset of the full diagnosis model.
		return Diagnosis.getLookupColumnCount();
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column)
	{
		return Diagnosis.getLookupColumnName(column);
	}
	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int column)
	{
		return Diagnosis.getLookupColumnClass(column);
	}
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int aRow, int aColumn)
	{
		/* Find out which column we want, then return the value associated
		 * with that column.
		 */
		Diagnosis row = rows.get(aRow);
		return row.getLookupColumn(aColumn);
	}
	/* Implementation Of View Only Operations */
	/** selectDataForFilter()
     * <a CONTRACT >
     * <BR>applies selection logic to choose rows to view in the table,
     * selecting by the ID filter given.
     * </a>
     */
	public void selectDataForFilter(String searchFilter)
	{
		// Replaces the current rows with the filtered set; no table change event is fired here.
		rows = Diagnosis.selectByIDFilter(searchFilter);
	}
}
