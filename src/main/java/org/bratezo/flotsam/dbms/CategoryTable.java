package org.bratezo.flotsam.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
 * <p>Title: table containing details of all categories stored in the database</p>
 */

public class CategoryTable extends BaseTable
{
  CategoryCollection categories = new CategoryCollection();

	public static void main(String[] args)
  {
    CategoryTable table = new CategoryTable();
    table.setSize(400,600);
    table.initialise();
    table.setVisible(true);
  }

	public void initialise()
  {
    this.setTitle("List of Categories");
    // Retrieve data and populate AbstractTableModel.
    categories.getDataSet();

    // Pass the model to super class for initialisation,
    // set the colour etc. of the grid. Also build the
    // table ready for display.
    categories.setParentFrame(this);
    setDataStore(categories);
    setSize(400,600);
    setVisible(true);
 }

  // Enable subclass-specific behaviour.
  public void insertButton_actionPerformed(ActionEvent e)
  {
    categories.insertRow();
	}

	public void updateButton_actionPerformed(ActionEvent e)
  {
    // The selected row number is passed on as-is; the collection unboxes it.
    Integer currentRow = getSelectedRowNumber();
    categories.updateRow(currentRow);
  }

	public void deleteButton_actionPerformed(ActionEvent e)
  {
    if(super.confirmDelete())
    {
      Integer currentRow = getSelectedRowNumber();
      categories.deleteRow(currentRow);
    }
  }
}
