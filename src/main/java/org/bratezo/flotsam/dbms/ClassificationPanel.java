/*
 * Two side-by-side Swing lists: category codes on the left and attribute (classification) codes on
 * the right. They are tied to the category and classification tables and to an object's rows in
 * object_category and object_classificn. initialise must run first: it loads both code tables in
 * sort_order and swaps in new JList instances for the scroll panes to show. The get…Selections
 * loaders read an object's stored codes, by id or by objectstore name, and select the matching
 * list entries. The update…Selections methods write the current selections back by deleting the
 * object's rows and inserting one row per selected value. All database work goes through the
 * single SQLWrapper field, which most methods first point at Common.getConnection().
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
 * <p>Shows Categories and Classifications (Attributes) as two lists side by side.</p>
 */

public class ClassificationPanel extends JPanel {
    /**
     * When true, getClassificationSelections prints each code it finds.
     */
    private boolean DEBUGMODE = false;
    /**
     * Shared by every method, and each query replaces the previous result, so getData must be read
     * before the next query runs.
     */
    protected SQLWrapper query = new SQLWrapper();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * The default GridLayout puts the two labels in one row, one above each list column.
     */
    GridLayout gridLayout2 = new GridLayout();
    protected JLabel classificationLabel = new JLabel();
    JPanel labelPanel = new JPanel();
    JLabel categoryLabel = new JLabel();
    protected JList categoryList = new JList();
    GridLayout gridLayout3 = new GridLayout();
    /**
     * categoryPane shows attributeList, while subCategoryPane shows categoryList.
     */
    JScrollPane categoryPane = new JScrollPane();
    JPanel categoryHoldingPanel = new JPanel();
    JScrollPane subCategoryPane = new JScrollPane();
    protected JList attributeList = new JList();


    public ClassificationPanel() {

        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * jbInit
     *
     * @throws Exception
     */
    void jbInit() throws Exception {
        attributeList = new JList();
        labelPanel.setLayout(gridLayout2);
        classificationLabel.setText("Attributes");
        classificationLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        classificationLabel.setHorizontalAlignment(SwingConstants.CENTER);
        classificationLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12));
        this.setLayout(borderLayout1);
        categoryLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12));
        categoryLabel.setHorizontalAlignment(SwingConstants.CENTER);
        categoryLabel.setText("Categories");
        categoryPane.setPreferredSize(new Dimension(100, 100));
        categoryPane.setToolTipText("");
        categoryHoldingPanel.setLayout(gridLayout3);
        labelPanel.add(categoryLabel, null);
        labelPanel.add(classificationLabel, null);
        // subCategoryPane is added first, so categories sit on the left and attributes on the
        // right, under the matching labels.
        this.add(categoryHoldingPanel, BorderLayout.CENTER);
        categoryHoldingPanel.add(subCategoryPane, null);
        categoryHoldingPanel.add(categoryPane, null);
        categoryPane.add(attributeList, null);
        subCategoryPane.add(categoryList, null);
        this.add(labelPanel, BorderLayout.NORTH);
    }


    /**
     * getCategorySelections
     *
     * @param objectID int
     */
    public void getCategorySelections(int objectID) {
        // The loaders only add to the current selection, so call clearSelections first to show
        // just this object's categories.
        String SQL_string =
                "select category_code from object_category where object_id = " +
                objectID;

        getObjectCategories(SQL_string);
    }


    /**
     * getObjectCategories
     *
     * @param SQL_string String
     */
    private void getObjectCategories(String SQL_string) {
        // The connection is fetched from Common on each call, so a connection that Common has
        // reopened after a closure is picked up.
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL_string);

        Vector codes = query.getData();
        // When the result is null, the list selection is left unchanged.
        if (codes == null) {
            return;
        }


        // Each stored code is compared with every list entry after trimming, ignoring case. For
        // example, a stored " fish" selects an entry "FISH", and every matching entry is selected.
        for (int i = 0; i < codes.size(); i++) {
            Vector row = (Vector)codes.elementAt(i);
            // The code is the first column of each result row.
            String catCode = (String)row.elementAt(0);
            ListModel model = categoryList.getModel();
            for (int j = 0; j < model.getSize(); j++) {
                String item = (String)model.getElementAt(j);
                if (item.trim().equalsIgnoreCase(catCode.trim())) {
                    categoryList.addSelectionInterval(j, j);
                }
            }
        }
    }


    /**
     * Runs the same query as getAttributeSelections(int) and has the same effect: it selects the
     * object's stored classification codes in attributeList.
     */
    public void getAttributeList(int objectID) {
        String SQL_string =
                "select class_code from object_classificn where object_id = " +
                objectID;

        getObjectClassifications(SQL_string);

    }


    /**
     * getAttributeSelections
     *
     * @param objectID int
     */
    public void getAttributeSelections(int objectID) {
        String SQL_string =
                "select class_code from object_classificn where object_id = " +
                objectID;

        getObjectClassifications(SQL_string);
    }


    /**
     * getObjectClassifications
     *
     * @param SQL_string String
     */
    private void getObjectClassifications(String SQL_string) {
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL_string);

        // Works like getObjectCategories but matches against attributeList.
        Vector codes = query.getData();
        if (codes == null) {
            return;
        }

        for (int i = 0; i < codes.size(); i++) {
            Vector row = (Vector)codes.elementAt(i);
            String catCode = (String)row.elementAt(0);

            ListModel model = attributeList.getModel();
            for (int j = 0; j < model.getSize(); j++) {
                String item = (String)model.getElementAt(j);
                if (item.trim().equalsIgnoreCase(catCode.trim())) {
                    attributeList.addSelectionInterval(j, j);
                }
            }
        }
    }


    /**
     * Finds the object by its objectstore name. The name is trimmed and its single quotes doubled,
     * so O'Neil becomes 'O''Neil' in the statement.
     */
    public void getCategorySelections(String fileName) {
        // quotes are doubled so the name stays a literal
        String SQL_string =
                "select category_code from object_category where object_id = (select object_id from objectstore where name = '" +
                fileName.trim().replace("'", "''") + "'" + ")";

        getObjectCategories(SQL_string);
    }


    /**
     * Runs on whatever connection query already holds, so initialise or another loader must have
     * set it first.
     */
    public void getClassificationSelections(String fileName) {
        // quotes are doubled so the name stays a literal
        String SQL_string =
                "select class_code from object_classificn where object_id = (select object_id from objectstore where name = '" +
                fileName.trim().replace("'", "''") + "'" + ")";

        query.executeQuery(SQL_string);

        Vector codes = query.getData();
        if (codes == null) {
            return;
        }

        for (int i = 0; i < codes.size(); i++) {
            Vector row = (Vector)codes.elementAt(i);
            String catCode = (String)row.elementAt(0);
            if (DEBUGMODE) {
                System.out.println("SequenceEditor: found " + catCode +
                                   " for file " +
                                   fileName.trim());
            }
            ListModel model = attributeList.getModel();
            for (int j = 0; j < model.getSize(); j++) {
                String item = (String)model.getElementAt(j);
                if (item.trim().equalsIgnoreCase(catCode.trim())) {
                    attributeList.addSelectionInterval(j, j);
                }
            }
        }
    }


    /**
     * Replaces the object's stored categories with the current selection, deleting first and then
     * inserting. With nothing selected, the object is left with no category rows.
     */
    public void updateCategorySelections(int objectID) {
        Object[] selectedCategories = categoryList.getSelectedValues();

        query.setConnection(Common.getConnection());

        // remove any previous entries for the given object
        boolean OK = query.executeSQL(
                "delete from object_category where object_id = " + objectID);

        // insert the currently selected options
        for (int i = 0; i < selectedCategories.length; i++) {
            OK = query.executeSQL(
                    "insert into object_category (object_id, category_code) values ("
                    + objectID + "," + "'" +
                    selectedCategories[i].toString().trim().replace("'", "''") + "'" + ")");
        }
    }


    /**
     * Needed before showing another object's selections, because the loaders only add to what is
     * already selected.
     */
    public void clearSelections() {
        categoryList.clearSelection();
        attributeList.clearSelection();
    }


    /**
     * Works the same way as updateCategorySelections, but for classification codes from
     * attributeList.
     */
    public void updateClassificationSelections(int objectID) {
        Object[] selectedClassifications = attributeList.getSelectedValues();

        query.setConnection(Common.getConnection());

        // remove any previous entries for the given object
        boolean OK = query.executeSQL(
                "delete from object_classificn where object_id = " + objectID);

        // insert the currently selected options
        for (int i = 0; i < selectedClassifications.length; i++) {
            OK = query.executeSQL(
                    "insert into object_classificn (object_id, class_code) values ("
                    + objectID + "," + "'" +
                    selectedClassifications[i].toString().trim().replace("'", "''") + "'" + ")");
        }
    }


    /**
     * Builds fresh JList instances from the database, so selections and listeners on the previous
     * lists do not carry over. Calling it again reloads both lists.
     */
    public void initialise() {
        String[] categories = new String[0];
        String[] classifications = new String[0];
        String SQL_string =
                "select category_code, sort_order from category order by sort_order";
        Vector codes = null;

        // load the available categories and classifications into the two lists
        try {
            // A NullPointerException here, or from getData below, makes initialise return with
            // both lists unchanged.
            query.setConnection(Common.getConnection());
        } catch(NullPointerException npe) {
            return;
        }

        query.executeQuery(SQL_string);
        try {
            codes = query.getData();
        } catch(NullPointerException npe) {
            return;
        }

        // With no category data the method stops before loading classifications, so both lists
        // stay as they were.
        if (codes == null) {
            return;
        }

        categories = new String[codes.size()];

        for (int i = 0; i < categories.length; i++) {
            Vector row = (Vector)codes.elementAt(i);
            // Only the code is kept; sort_order just fixes the order. For example, rows ("B",1)
            // and ("A",2) give the list B, A.
            categories[i] = (String)row.elementAt(0);
        }

        // get a list of the available classifications
        query.executeQuery(
                "select class_code, sort_order from classification order by sort_order");

        // If no classification data is available, the attribute list is left empty.
        codes = query.getData();
        if (codes == null) {
            codes = new Vector();
        }

        classifications = new String[codes.size()];

        for (int i = 0; i < classifications.length; i++) {
            Vector row = (Vector)codes.elementAt(i);
            classifications[i] = (String)row.elementAt(0);
        }

        attributeList = new JList(classifications);
        categoryList = new JList(categories);

        // Adding to a viewport replaces its view, so each pane now shows the new list.
        categoryPane.getViewport().add(attributeList, null);
        subCategoryPane.getViewport().add(categoryList, null);

    }


    /**
     * getCategorySelectionCount
     *
     * @return int
     */
    public int getCategorySelectionCount() {
        // Returns 0 when nothing is selected.
        return categoryList.getSelectedIndices().length;
    }


    /**
     * getClassificationSelectionCount
     *
     * @return int
     */
    public int getClassificationSelectionCount() {
        return attributeList.getSelectedIndices().length;
    }


    /**
     * getCategorySelections
     *
     * @return Object[]
     */
    public Object[] getCategorySelections() {
        // The values are the code strings that initialise loaded, in list order.
        return categoryList.getSelectedValues();
    }


    /**
     * getAttributeSelections
     *
     * @return Object[]
     */
    public Object[] getAttributeSelections() {
        return attributeList.getSelectedValues();
    }
}
