/*
 * Serves a Swing grid of client documents, keeping the rows in a list loaded through
 * ClientDocument's static selects, either per client or for all clients. New and changed documents
 * are made through ClientDocumentDialog (insertRow, updateRow), or in the grid itself through
 * addRow, updateCell and saveEditedRow. In-grid undo needs storeRowBeforeEditing to be called on a
 * row before undoRowEdits restores that same row. parentFrame positions the dialogs and owns the
 * error messages, and currentClient must be set before rows can be created.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.forms.ClientDocumentDialog;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class ClientDocumentCollection extends AbstractTableModel
	implements EditableTableInterface, ExtendedTableMetaData
{
		private static Logger logger = Logger.getLogger(ClientDocumentCollection.class.getName());

		/**
		 * Set only by setClient. insertRow, addRow and updateRow refuse to create rows while it is
		 * null.
		 */
		private Client currentClient = null;
		
		private JFrame parentFrame = null;
	
		/**
		 * Null until one of the load methods runs. getRowCount reports 0 in that case, but
		 * getValueAt, saveEditedRow, deleteRow and getSelectedRow call into the list directly.
		 */
		protected ArrayList<ClientDocument> rows = null;
	
		/**
		 * Holds a single clone, so it covers only the row most recently passed to
		 * storeRowBeforeEditing.
		 */
		private ClientDocument savedRow = null;

		public ClientDocumentCollection()
		{
		}

		public void setClient(Client c)
		{
			currentClient = c;
			// Replaces the whole list with this client's documents and drops any rows not yet
			// saved. c must be non-null because getClientID is called on it.
			rows = ClientDocument.selectDocumentsForClient(currentClient.getClientID());
		}

		public void loadFromPersistentStore() 
		{			
			// Loads every document but leaves currentClient unchanged, so insertRow and addRow
			// still depend on an earlier setClient.
			rows = ClientDocument.selectAll();
		}
		
		public void loadDocumentsForClient(String client) 
		{			
			rows = ClientDocument.selectDocumentsForClient(client);
		}
		
		@Override
		public int getRowCount() 
		{			
			if(rows != null)
				return rows.size();
			return 0;
		}
		
		@Override
		public String getColumnName(int column) 
		{			
			return ClientDocument.getColumnName(column);
		}

		@Override
		public Class getColumnClass(int column) 
		{			
			return ClientDocument.getColumnClass(column);
		}

		@Override
		public int getColumnCount() 
		{			
			return ClientDocument.getColumnCount();
		}

		@Override
		public boolean isCellEditable(int row, int column) 
		{
			// Every cell reports as editable, yet setValueAt throws. Values change through
			// updateCell instead.
			return true;
		}

		@Override
		public Object getValueAt(int aRow, int aColumn) 
		{
			ClientDocument row = rows.get(aRow);
			return row.getColumn(aColumn);
		}

		@Override
		public void setValueAt(Object value, int aRow, int aColumn) 
		{
			throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
		}

		public boolean insertRow()
		{
			// pass on to dialog to create document info
			if(currentClient != null)
			{
				logger.trace("Firing code to insert a row.");
				ClientDocumentDialog dg = new ClientDocumentDialog();
				dg.setParentFrame(parentFrame);
				dg.setClient(currentClient);
				if (parentFrame != null)
					dg.setLocation(parentFrame.getX() + 50,	parentFrame.getY() + 50);
				dg.setVisible(true);

				// Read after setVisible returns. A null result means the dialog produced no
				// document, and the method returns false without touching the list.
				ClientDocument newItem = dg.getClientDocument();
				if (newItem != null)
				{
					if (rows == null)
						rows = new ArrayList<ClientDocument>(); // really empty
					rows.add(newItem);

					// A full data-changed event is fired here because the new document is appended
					// at the end of the list.
					super.fireTableDataChanged(); // fire events to update table

					return true;
				}
				else
					return false;
			}
			else
			{
				Common.showMessage(parentFrame, "No Client", "You cannot create a client qualification record without a selected client.");
			}
			
			return false;
		}

		
		@Override
		public boolean addRow(int row)
		{
			if(currentClient != null)
			{
				ClientDocument newRow = new ClientDocument();
				newRow.setNew(true);
				newRow.setClientID(currentClient.getClientID());
				if (rows == null)
					rows = new ArrayList<ClientDocument>(); // really empty
				// row must lie between 0 and the current size; for example, with 3 rows, an index
				// of 4 throws. The blank row is flagged as new and carries the current client's
				// ID.
				rows.add(row, newRow);
				fireTableRowsInserted(row, row);
				return true;
			}
			else
				logger.error("Cannot create a ClientDocument object with unknown client.");
			return false;
		}
		
		@Override
		public boolean saveEditedRow(int editedRow) 
		{
			try
			{
				// An out-of-range index, for example -1 when no row is selected, is caught below.
				// It counts as success because there is nothing to save.
				ClientDocument editingRow = rows.get(editedRow);
				boolean ok = editingRow.update();
				if (! ok)
				{
					String message = editingRow.getLastErrorMessage();
					// Falls back to a generic text when ClientDocument supplies no message, so the
					// user always sees something.
					if (message == null || message.trim().isEmpty())
						message = "SQL Error - no further details available; check command window.";
					Common.showMessage(parentFrame, "Insert/Update Error", message);
				}
			
				return ok;
			}
			catch(IndexOutOfBoundsException aix)
			{
				return true; // no row!
			}
		}

		@Override
		public boolean deleteRow(int selectedRow) 
		{
			ClientDocument editingRow = rows.get(selectedRow);
			boolean OK = editingRow.delete();
			if(OK)
			{
				// The row leaves the list only after the database delete succeeds, so a failed
				// delete keeps the grid as it was.
				rows.remove(selectedRow);
				// update table
				super.fireTableRowsDeleted(selectedRow, selectedRow);
				super.fireTableDataChanged();
				// ok
				return true;
			}
			else
			{
				String errorMessage = editingRow.getLastErrorMessage();
				if(errorMessage == null || errorMessage.trim().isEmpty())
					errorMessage = "Deletion failed, no further information available.";
				Common.showMessage(parentFrame, "Deletion Failure", errorMessage);
			}
			return false;
		}

		@Override
		public boolean undoRowEdits(int row) 
		{
			// put the original row back
			rows.set(row, savedRow);
			fireTableRowsUpdated(row, row);
			return true;
		}

		@Override
		public void storeRowBeforeEditing(int row) 
		{
			try 
			{
				// If cloning throws, the error is only logged and savedRow keeps its previous
				// value.
				savedRow = (ClientDocument) rows.get(row).clone() ;
			} catch (CloneNotSupportedException ex) 
			{
				logger.error(ex);
			}
		}

		@Override
		public boolean updateCell(Object value, int aRow, int aColumn) 
		{
			ClientDocument row= rows.get(aRow);
			boolean ok = row.setColumn(aColumn, value);
			// No event fires when setColumn rejects the value, so the grid keeps showing the old
			// cell.
			if(ok)
				fireTableCellUpdated(aRow, aColumn);
			return ok;
		}
		
		@Override
		public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) 
		{		
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public boolean isCellReallyEditable(int row, int column) 
		{			
			return false;
		}
	
		/**
		 * Establish the parent frame that we pass in to dialogs this table object spawns
		 * This is typically the frame that has a grid that uses this 'model'.
		 * @param parent JFrame
		 */
		public void setParentFrame(JFrame parent)
		{
			parentFrame = parent;
		}

		@Override
		public int[] getColumnWidths() {

			return ClientDocument.getColumnWidths();
		}

		/**
		 * Get the 'row' specified by 'row'. Note, 'row' is actually the index into the array, not
		 * numbered row.
		 * @param row int
		 * @return Object
		 */
		@Override
		public Object getSelectedRow(int row) 
		{
			// Only the upper bound is checked: an index at or past the size returns null, while a
			// negative index throws.
			if(row < rows.size())
				return rows.get(row);
			return null;
		}
		
		/**
		 * Edit the document at the given index through the document dialog.
		 * @param rowIndex int
		 * @return boolean
		 */
		protected boolean updateRow(int rowIndex) 
		{
			ClientDocument row = rows.get(rowIndex);
			// pass on to dialog to edit document info
			ClientDocumentDialog dg = new ClientDocumentDialog();
			if (currentClient != null)
			{
				dg.setParentFrame(parentFrame);
				dg.setClient(currentClient);
				// The existing document seeds the dialog, and the dialog's result replaces the
				// entry at rowIndex in place.
				dg.setClientDocument(row);
				if (parentFrame != null)
					dg.setLocation(parentFrame.getX() + 50,	parentFrame.getY() + 50);
				dg.setVisible(true);

				ClientDocument newItem = dg.getClientDocument();
				if (newItem != null)
				{
					if (rows == null)
						rows = new ArrayList<ClientDocument>(); // really empty
					rows.set(rowIndex, newItem);

					super.fireTableDataChanged(); // fire events to update table

					return true;
				} else
					return false;
			} else
			{
				Common.showMessage(parentFrame, "No Client", "You cannot create a client qualification record without a selected client.");
			}

			return false;
		}
		
	}
