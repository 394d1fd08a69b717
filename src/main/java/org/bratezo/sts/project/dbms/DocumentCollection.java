package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * A collection of document objects, implementing the necessary TableModel
 * interfaces required by a JTable to display the items on-screen.
 *
 */

 public class DocumentCollection extends AbstractTableModel
  {
    private JFrame parentFrame = null;
    /**
     * Supplies the base query, the selection filter, the row order and the column metadata for the
     * table.
     */
    private DocumentTableMetaData classObject = new DocumentTableMetaData ();
    private Vector rows = new Vector ();
    protected SQLWrapper query = new SQLWrapper ();
    boolean DEBUG = true;

    /*
     * Constructor and accessors.
     */

    /**
     * Default constructor
     */
    public DocumentCollection ()
      {
      }

    /**
     * Set object wrapper for meta-data
     *
     * @param dtm DocumentTableMetaData
     */
    public void setDocumentMetaData (DocumentTableMetaData dtm)
      {
        this.classObject = dtm;
      }

    /**
     * Fetch a set of data values from the DBMS
     *
     * @return Vector contents of query
     */

    public Vector getDataSet ()
      {
        Vector dataSet = null;

        // Cleared before fetching so repeated calls do not accumulate rows.
        this.rows.removeAllElements (); // clear any existing data.

        this.query.setConnection (Common.getConnection ());

        if (DEBUG)
          {
            System.out.println ("DocumentCollection:getDataSet: executing '"
                   + this.classObject.getQuery () +
                   this.classObject.getSelectionFilter() +
                   this.classObject.getRowOrder () + "'");
          }

        // The three parts are joined with no separator, so each part must carry its own leading
        // spacing.
        this.query.executeQuery (this.classObject.getQuery ()
                           + this.classObject.getSelectionFilter ()
                           + this.classObject.getRowOrder ());

        dataSet = this.query.getData ();

        // A null result leaves the row list empty, and the method then returns null.
        if (dataSet != null)
          {
            for (int i = 0; i < dataSet.size (); i++)
              {
                Vector currentRow = (Vector) dataSet.elementAt (i);
                Document newRow = new Document ();

                newRow.create (currentRow);
                rows.addElement (newRow);
              }

            if (DEBUG)
              {
                System.out.println ("DocumentCollection:getDataSet: fetched "
                           + dataSet.size () + " rows.");
              }
          }
        else
          {
            if (DEBUG)
              {
                System.out.println (
          "DocumentCollection:getDataSet: fetched zero rows.");
              }

            this.rows.removeAllElements ();
          }

        // Returns the raw row vectors; the Document objects built from them are read through
        // selectAll().
        return dataSet;
      }

    /**
     * Return a reference to the contained data rows.
     *
     * @return Vector containing the data
     */

    public Vector selectAll ()
      {
        // Returns the live list, so changes made by the caller affect the table model.
        return this.rows;
      }

    /*
     * TableModel implementation.
     */

    /**
     * Return the name of the indexed column.
     *
     * @param column int column index
     * @return String pretty name
     */

    public String getColumnName (int column)
      {
        return this.classObject.getColumnName (column);
      }

    /**
     * Return the class name of the indexed column.
     *
     * @param column int column index
     * @return Class class type
     */

    public Class getColumnClass (int column)
      {
        return this.classObject.getColumnClass (column);
      }

    /**
     * Returns true if the indexed table cell is editable
     *
     * @param row int row index
     * @param column int column index
     * @return boolean code
     */

    public boolean isCellEditable (int row, int column)
      {
        // The table is read-only; edits go through DocumentDialog instead.
        return false;
      }

    /**
     * Return the number of columns in the table.
     *
     * @return int column count
     */

    public int getColumnCount ()
      {
        return this.classObject.getColumnCount ();
      }

    /**
     * Return the number of rows in the table.
     *
     * @return int row count
     */

    public int getRowCount ()
      {
        return this.rows.size ();
      }

    /**
     * Return value of the indexed table cell.
     *
     * @param aRow int row index
     * @param aColumn int column index
     * @return Object value of indexed cell
     */

    public Object getValueAt (int aRow, int aColumn)
      {
        Document row = (Document) this.rows.elementAt (aRow);

        return row.getDisplayColumn (aColumn);
      }

    public void setValueAt (Object value, int row, int column)
      {
      }

    //

    /**
     * Delete the indexed row.
     *
     * @param focusedRow Integer row index
     * @return boolean code
     */

    public boolean deleteRow (Integer focusedRow)
      {
        return deleteRow (focusedRow.intValue ());
      }

    /**
     * Delete the indexed row.
     *
     * @param focusedRow int row index
     * @return boolean code
     */

    public boolean deleteRow (int focusedRow)
      {
        if (DEBUG)
          {
            System.out.println (
          "DocumentCollection:deleteRow: Firing code to delete row "
          + focusedRow);
          }

        // The database delete runs first, and the row is removed from the list only when it
        // succeeds.
        boolean OK = ((Document)this.rows.elementAt (focusedRow)).delete ();

        if (OK)
          {
            this.rows.removeElementAt (focusedRow);
            super.fireTableDataChanged ();

            return true;
          }

        return false;
      }

    /**
     * Update the indexed row.
     *
     * @param focusedRow Integer row index
     * @return boolean code
     */

    public boolean updateRow (Integer focusedRow)
      {
        return updateRow (focusedRow.intValue ());
      }

    /**
     * Update the indexed row.
     *
     * @param focusedRow int row index
     * @return boolean code
     */

    public boolean updateRow (int focusedRow)
      {
        if (DEBUG)
          {
            System.out.println (
          "DocumentCollection: Firing code to update row "
          + focusedRow);
          }

        // The dialog is modal, so setVisible blocks until it closes. Saved edits are applied to
        // this same Document object in place.
        DocumentDialog dg = new DocumentDialog ();

        dg.setDocument ((Document) this.rows.elementAt (focusedRow));

        if (this.parentFrame != null)
          {
            dg.setLocation (this.parentFrame.getX () + 50,
                            this.parentFrame.getY () + 50);
          }

        dg.setVisible (true);

        // Fired whether the edit was saved or cancelled.
        super.fireTableRowsUpdated (focusedRow, focusedRow);

        return true;
      }

    /**
     * Insert a row into the table.
     *
     * @return boolean code
     */

    public boolean insertRow ()
      {
        if (DEBUG)
          {
            System.out.println (
          "DocumentCollection: Firing code to insert a row.");
          }

        DocumentDialog dg = new DocumentDialog ();

        if (this.parentFrame != null)
          {
            dg.setLocation (this.parentFrame.getX () + 50,
                            this.parentFrame.getY () + 50);
          }

        dg.setVisible (true);

        // This is null when the user quits an insert without saving.
        Document newItem = dg.getDocument ();

        if (newItem != null)
          {
            this.rows.addElement (newItem);
            super.fireTableDataChanged ();

            return true;
          }

         return false;
      }

    //
    // Utility methods
    //

    /**
     * Provide a reference to a parent frame. When present, this is
     * used for location of any popup dialogs created for editing
     * table rows.
     *
     * @param parent JFrame reference
     */

    public void setParentFrame (JFrame parent)
      {
        this.parentFrame = parent;
      }

  }
