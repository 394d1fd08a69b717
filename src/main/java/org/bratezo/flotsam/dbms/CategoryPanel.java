/*
 * Shows side-by-side multi-select lists of category and classification codes for one stored
 * object, reading the selection from the database and writing it back. initialise loads every code
 * from the category and classification tables in sort order and replaces both lists, so it must
 * run before any selection is loaded. The get methods then read the codes linked to an object,
 * found by id or by its name in objectstore, and select the matching list items. The update
 * methods replace the object's link rows with whatever is currently selected. Every query goes
 * through the one shared SQLWrapper field.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import org.bratezo.util.SQLWrapper;

/**
 * <p>Description: Category and classification selection panel</p>
 */

public class CategoryPanel extends JPanel
{
  /**
   * When true, getClassificationSelections prints each code it finds for the file.
   */
  private boolean DEBUGMODE = false;

  protected SQLWrapper query = new SQLWrapper();

  BorderLayout borderLayout1 = new BorderLayout();
  GridLayout gridLayout2 = new GridLayout();
  JLabel classificationLabel = new JLabel();
  JPanel labelPanel = new JPanel();
  JLabel categoryLabel = new JLabel();
  JList categoryList = new JList();
  GridLayout gridLayout3 = new GridLayout();
  JScrollPane categoryPane = new JScrollPane();
  JPanel categoryHoldingPanel = new JPanel();
  JScrollPane subCategoryPane = new JScrollPane();
  JList classificationList = new JList();

  public CategoryPanel()
  {
    try
    {
      jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  // Doubles single quotes so a value can sit inside a SQL string literal.
  private static String quoteSQL(String value)
  {
    // For example, it's becomes it''s. A null value throws NullPointerException.
    return value.replace("'", "''");
  }

  /**
   * Builds the label row and the two scroll panes. The lists added here are empty placeholders
   * that initialise replaces.
   */
  void jbInit() throws Exception
  {
    classificationList = new JList();
    labelPanel.setLayout(gridLayout2);
    classificationLabel.setText("Classifications");
    classificationLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    classificationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    classificationLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
    this.setLayout(borderLayout1);
    categoryLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
    categoryLabel.setHorizontalAlignment(SwingConstants.CENTER);
    categoryLabel.setText("Categories");
    categoryPane.setPreferredSize(new Dimension(100, 100));
    categoryPane.setToolTipText("");
    categoryHoldingPanel.setLayout(gridLayout3);
    labelPanel.add(categoryLabel, null);
    labelPanel.add(classificationLabel, null);
    this.add(categoryHoldingPanel, BorderLayout.CENTER);
    categoryHoldingPanel.add(subCategoryPane, null);
    categoryHoldingPanel.add(categoryPane, null);
    // The pane names are crossed: categoryPane holds the classification list and subCategoryPane
    // the category list. In the one-row grid this puts categories on the left under the Categories
    // label and classifications on the right.
    categoryPane.add(classificationList, null);
    subCategoryPane.add(categoryList, null);
    this.add(labelPanel, BorderLayout.NORTH);
  }

  /**
   * Selects, in the category list, each code linked to the given object id. Selections already
   * made are kept, because items are only ever added to the selection.
   */
  public void getCategorySelections(int objectID)
  {
    String SQL_string = "select category_code from object_category where object_id = " + objectID;
    getObjectCategories(SQL_string);
  }

  /**
   * Matching ignores case and surrounding spaces, so a stored code "ART " selects the item "art".
   * A code with no matching item is skipped, and every equal item is selected.
   */
  private void getObjectCategories(String SQL_string)
  {
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL_string);

    // Loop through the resultset and retrieve each category code.
    Vector codes = query.getData();
    for(int i = 0; i < codes.size();i++)
    {
      Vector row = (Vector)codes.elementAt(i);
      String catCode = (String)row.elementAt(0);

      // Cycle through the category listbox and select the appropriate categories.
      ListModel model = categoryList.getModel();

      for(int j = 0; j < model.getSize(); j++)
      {
        String item = (String)model.getElementAt(j);
        if(item.trim().equalsIgnoreCase(catCode.trim()))
        {
          categoryList.addSelectionInterval(j,j);
        }
      }
    }
  }

  /**
   * Works like getCategorySelections(int), but for the classification list. The int id goes into
   * the SQL unquoted.
   */
  public void getClassificationList(int objectID)
  {
    String SQL_string = "select class_code from object_classificn where object_id = " + objectID;
    getObjectClassifications(SQL_string);
  }

	private void getObjectClassifications(String SQL_string)
	{
		query.setConnection(Common.getConnection());
		query.executeQuery(SQL_string);

		// Loop through the resultset and retrieve each classification code.
		Vector codes = query.getData();
		for(int i = 0; i < codes.size();i++)
		{
			Vector row = (Vector)codes.elementAt(i);
			String catCode = (String)row.elementAt(0);

			// Cycle through the classification listbox and select the appropriate items.
			ListModel model = classificationList.getModel();

			for(int j = 0; j < model.getSize(); j++)
			{
				String item = (String)model.getElementAt(j);
				if(item.trim().equalsIgnoreCase(catCode.trim()))
				{
					classificationList.addSelectionInterval(j,j);
				}
			}
		}
	}

  /**
   * Looks the object up by its trimmed name through a subquery. If no objectstore row has that
   * name, the subquery yields no id and nothing is selected.
   */
  public void getCategorySelections(String fileName)
  {
		String SQL_string = "select category_code from object_category where object_id = " +
				"(select object_id from objectstore where name = " + "'" + quoteSQL(fileName.trim()) + "'" + ")";
    getObjectCategories(SQL_string);
  }

	/**
	 * Repeats the matching of getObjectClassifications inline but never sets a connection, so it
	 * relies on one already set on query by an earlier call.
	 */
	public void getClassificationSelections(String fileName)
	{
		String SQL_string = "select class_code from object_classificn where object_id = " +
				"(select object_id from objectstore where name = " + "'" + quoteSQL(fileName.trim()) + "'" + ")";

		query.executeQuery(SQL_string);

		// Loop through the resultset and retrieve each classification code.
		Vector codes = query.getData();
		for(int i = 0; i < codes.size();i++)
		{
			Vector row = (Vector)codes.elementAt(i);
			String catCode = (String)row.elementAt(0);

			if(DEBUGMODE) System.out.println("SequenceEditor: found " + catCode + " for file " + fileName.trim());

			// Cycle through the classifications listbox and select the appropriate items.
			ListModel model = classificationList.getModel();

			for(int j = 0; j < model.getSize(); j++)
			{
				String item = (String)model.getElementAt(j);
				if(item.trim().equalsIgnoreCase(catCode.trim()))
				{
					classificationList.addSelectionInterval(j,j);
				}
			}
 		}
 	}

 /**
  * Replaces the object's category links: every existing row for the id is deleted first, then one
  * row is inserted per selected item. An empty selection therefore leaves the object with no
  * categories.
  */
 public void updateCategorySelections(int objectID)
 {
   // Get all the selected categories....
   Object[] selectedCategories = categoryList.getSelectedValues();

   query.setConnection(Common.getConnection());

   // CLEAR OUT EXISTING CATEGORY RECORDS....
   boolean OK = query.executeSQL("delete from object_category where object_id = " + objectID);

   // ...AND REPLACE THEM WITH THE ONES JUST PICKED.
   for(int i = 0; i < selectedCategories.length; i++)
   {
     OK = query.executeSQL("insert into object_category (object_id, category_code) " +
				                   "values (" + objectID + "," +
                           "'" + quoteSQL(selectedCategories[i].toString().trim()) + "'" + ")");
   }
 }

	/**
	 * Same delete-then-insert replacement as updateCategorySelections, applied to the
	 * object_classificn table.
	 */
	public void updateClassificationSelections(int objectID)
	{
		// Get all the selected classifications....
		Object[] selectedClassifications = classificationList.getSelectedValues();

		query.setConnection(Common.getConnection());

		// CLEAR OUT EXISTING CLASSIFICATION RECORDS....
		boolean OK = query.executeSQL("delete from object_classificn where object_id = " + objectID);

		// ...AND REPLACE THEM WITH THE ONES JUST PICKED.
		for(int i = 0; i < selectedClassifications.length; i++)
		{
			OK = query.executeSQL("insert into object_classificn (object_id, class_code) " +
														"values (" + objectID + "," +
														"'" + quoteSQL(selectedClassifications[i].toString().trim()) + "'" + ")");
		}
	}

  /**
   * Each call builds new JList instances, so selections and any listeners on the previous lists
   * are lost. Call it before the get methods, or they find nothing to match.
   */
  public void initialise()
  {
    String[] categories = new String[0];
    String[] classifications = new String[0];

    String SQL_string = "select category_code, sort_order from category order by sort_order";

    // Populate the category list.
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL_string);

    Vector codes = query.getData();
    categories = new String[codes.size()];

    for(int i = 0; i < categories.length; i++)
    {
      Vector row = (Vector)codes.elementAt(i);
      categories[i] = (String)row.elementAt(0);
    }

    // Populate the classification list.
    SQL_string = "select class_code, sort_order from classification order by sort_order";
    query.executeQuery(SQL_string);

    codes = query.getData();
    // A null result from the classification query is treated as an empty set of codes.
    if(codes == null)
    {
      codes = new Vector();
    }
    classifications = new String[codes.size()];

    for(int i = 0; i < classifications.length; i++)
    {
      Vector row = (Vector)codes.elementAt(i);
      classifications[i] = (String)row.elementAt(0);
    }

    classificationList = new JList(classifications);
    categoryList = new JList(categories);

    // Adding to a viewport makes the new list its view, replacing the placeholder from jbInit.
    categoryPane.getViewport().add(classificationList,null);
    subCategoryPane.getViewport().add(categoryList,null);
  }
}
