/*
 * Shows a dialog holding one table whose model is supplied from outside, and returns the rows the
 * user picked when Finished is pressed. A caller sets the model with setTableModel, calls
 * initialise to restore the saved position and size, then shows the dialog. After the dialog
 * hides, getSelectedRows gives the chosen row objects, or null after Cancel or closing the window.
 * Row objects and column widths come only from models that implement ExtendedTableMetaData.
 * Position and size are written to the database when Finished, Cancel or window close is used, and
 * read back by a key of class name, database user and IP address.
 */
package org.bratezo.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.TestCodeCollection;
import org.bratezo.LabMaster.dbms.TestCodeLookupCollection;
import org.bratezo.core.dbms.FormLocation;
import org.bratezo.core.forms.WindowData;

/**
 * Defines a dialog for looking up data. Contains only a selection
 * button and a cancel button.
 * 
 */
public class LookupTable extends JDialog implements WindowData
{
    
    /**
     * Gathers the row objects returned by the model's getSelectedRow. It starts empty, so Finished
     * with no selection yields an empty list, and cancel sets it to null so callers can tell the
     * two outcomes apart.
     */
    private ArrayList selectedRows = new ArrayList();
	/**
	 * Kept beside the JTable's own model so the select handler can test whether it implements
	 * ExtendedTableMetaData. It stays null until setTableModel is called, and while null Finished
	 * collects nothing.
	 */
	private AbstractTableModel tableData;
    
    /**
     * Creates new form LookupTable
     */
    public LookupTable(Frame parent, boolean modal)
    {
        // The parent frame and modal flag go straight to JDialog; with modal true,
        // setVisible(true) blocks the caller until a button or close handler hides the dialog.
        super(parent, modal);
        initComponents();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */@SuppressWarnings("unchecked")
     private void initComponents()
     {

        jPanel1 = new JPanel();
        dataPanel = new JScrollPane();
        dataTable = new JTable();
        buttonPanel = new JPanel();
        selectButton = new JButton();
        cancelButton = new JButton();

        // JDialog runs window listeners before disposing, so the closing listener below still
        // saves the location and clears the selection first.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                // Closing from the title bar is treated exactly like Cancel.
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Data"));

        // An empty 4-by-4 placeholder model gives the form content until setTableModel replaces
        // it.
        dataTable.setModel(new DefaultTableModel(new Object [][] { {null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}
        }, new String [] { "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        dataTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                dataTableMouseClicked(evt);
            }
        });

        dataPanel.setViewportView(dataTable);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The scroll pane's preferred size of 310 by 428 pixels sets the initial data area, and
        // Short.MAX_VALUE lets it grow with the dialog.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
        );

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        selectButton.setText("Finished");
        selectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                selectButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The buttons follow an 81-pixel leading gap, and the trailing gap of at least 89 pixels
        // can stretch, so widening the dialog adds space on the right.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addGap(81, 81, 81)
                .addComponent(selectButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap(89, Short.MAX_VALUE))
        );

        // Forces both buttons to the same width, the width of the wider label.
        buttonPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, selectButton});

        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(13, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(selectButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The data panel takes all extra height while the button panel stays at its preferred
        // height at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the dialog from the preferred sizes above; a later loadFormLocation may replace
        // this size.
        pack();
    }

    /**
     * Called when the user clicks the Finished button; collects the selected rows.
     * @param evt contains details of the event.
     */
    private void selectButtonActionPerformed(ActionEvent evt)
    {
    
    	// Both checks must pass. A model without ExtendedTableMetaData cannot turn an index into a
    	// row object, and with no selection the list is left as it is.
    	if ( tableData instanceof ExtendedTableMetaData && dataTable.getSelectedRowCount() != 0 )
    	{
    		// These view indices go straight to the model; no row sorter is set on this table, so
    		// they match model rows.
    		int[] selectionSet = dataTable.getSelectedRows();
    		
    		for ( int i = 0; i < selectionSet.length; i++ )
    		{
    			Object o = ((ExtendedTableMetaData)tableData).getSelectedRow(selectionSet[i]);
    			// Null results from the model are dropped, so the list can be shorter than the
    			// selection: 3 selected rows with one null give 2 entries.
    			if ( o != null )
    			{
    				selectedRows.add(o);
    			}
    		}
    	}
    	
        // Saves position and size, then hides; a modal caller resumes once setVisible(false) runs.
        saveFormLocation();
        setVisible(false);
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        saveFormLocation();
        // Null rather than an empty list tells getSelectedRows callers the user cancelled.
        selectedRows = null;
        setVisible(false);
    }
    
    /**
     * Only prints to standard output. A double left click needs a click count of 2, while a right
     * click is matched only as a single click.
     */
    private void dataTableMouseClicked(MouseEvent evt)
    {
    	if (evt.getButton()==MouseEvent.BUTTON1 && evt.getClickCount()==2)
	    {
	        // Mouse left-double-click.
	    	System.out.println("Mouse left-double-click");
	    }
	    if (evt.getButton()==MouseEvent.BUTTON3 && evt.getClickCount()==1)
	    {
	        //Mouse right-click.
	    	System.out.println("Mouse right-click");
	    }
    }
    
    private void formWindowClosing(WindowEvent evt)
    {
        // Passes null because the cancel handler never reads its event.
        cancelButtonActionPerformed(null);
    }
    
    /**
     * Call this before setVisible so the restored position and size apply when the dialog first
     * appears.
     */
    public void initialise()
    {
        loadFormLocation();
    }
    
    
    /**
     * Sets the model for data in the table.
     * @param data to display.
     */
    public void setTableModel(AbstractTableModel data)
    {
    	// The field and the JTable share one model. The JTable rebuilds its columns from the new
    	// model, which is why widths are applied only after this.
    	tableData = data;
        dataTable.setModel(tableData);
        
        if ( tableData instanceof ExtendedTableMetaData )
        {
        	int[] colWidths = ((ExtendedTableMetaData)tableData).getColumnWidths();
        	setColumnWidths(colWidths);
        }
    }

    /**
     * Sets the fixed widths for data columns in the table.
     * @param columnWidths in pixels.
     */
    private void setColumnWidths(int[] columnWidths)
    {
        // A null or empty width array leaves the table's default column sizing untouched.
        if ( columnWidths == null )
            return;

        if ( columnWidths.length == 0 )
            return;

        // Auto-resize is off while widths are assigned. Last-column mode then lets the final
        // column absorb any width difference when the viewport changes.
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Stops at the shorter of the two lengths: 3 widths on a 5-column table set only the first
        // 3, and extra widths are ignored.
        for (int i=0; i < dataTable.getColumnCount() && i < columnWidths.length; i++)
        {
        	TableColumn column = dataTable.getColumnModel().getColumn(i);
        	// Setting the minimum as well as the preferred width keeps the column from shrinking
        	// below the given pixels.
        	column.setMinWidth(columnWidths[i]);
        	column.setPreferredWidth(columnWidths[i]);
        }
        
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        dataTable.validate();
    }
    
    
    /**
     * Returns the list of selected rows in the table. The list could be empty, depending
     * upon what the user did with the display table, and is null if the user cancelled.
     * @return list of selected rows.
     */
    public ArrayList getSelectedRows()
    {
    	// Returns the list itself, not a copy, and reflects only the latest Finished or Cancel.
    	return selectedRows;
    }
    
    public static void main(String args[])
    {
    	
    	// With no arguments, the shared configuration is built from a fixed local configuration
    	// file before any database access. With arguments, nothing is built here.
    	if ( args.length == 0 )
			Common.build("C:/users/labuser/testlabdbms.conf");
        
        // Modal with a throwaway parent frame, so the setVisible call at the end blocks main.
        final LookupTable dialog = new LookupTable(new JFrame(), true);
        // A second closing listener: the one from initComponents saves the location, and this one
        // ends the program.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        TestCodeCollection tc = new TestCodeLookupCollection();
        // The collection is filled from the database before it becomes the table model.
        tc.loadFromPersistentStore();
        dialog.setTableModel(tc);
        // The location is restored after the model is set and before the dialog is shown.
        dialog.initialise();
        dialog.setVisible(true);
    }
    
    // Variables declaration
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JScrollPane dataPanel;
    private JTable dataTable;
    private JPanel jPanel1;
    private JButton selectButton;
    // End of variables declaration
    
    public void loadFormLocation()
    {
        
        // Builds the lookup key from program name, user and IP address; saveFormLocation sets the
        // same three fields, which is how the two calls find the same record.
        FormLocation currentLocation = new FormLocation();
        currentLocation.setProgramName(getClass().getSimpleName());
        currentLocation.setUserID(Common.getDBMSUser());
        currentLocation.setIPAddress(Common.getIPAddress());
        
        // select reports whether a stored record was found; when false, the dialog keeps the
        // position and size from pack.
        boolean OK = currentLocation.select(); // Select this record from the dbms.
        
        if(OK)
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Only the top-left corner is checked against the screen: a dialog saved at 2500,100
            // on a 1920 by 1080 screen is moved to 20,20.
            if ((screenSize.width >= currentLocation.getXCoordinate()) && (screenSize.height >= currentLocation.getYCoordinate()))
                setLocation(currentLocation.getXCoordinate(), currentLocation.getYCoordinate());
            else
                setLocation(20, 20);
            
            // A stored size is applied only when both sides are positive, so a record with zero
            // height keeps the packed size.
            if((currentLocation.getFrameHeight() > 0) && (currentLocation.getFrameWidth() > 0))
            {
                setSize(currentLocation.getFrameWidth(), currentLocation.getFrameHeight());
            }
            
        }
    }
    
    public void saveFormLocation()
    {
        // Writes the current position and size under the key loadFormLocation reads, and is called
        // from both Finished and Cancel.
        FormLocation currentLocation = new FormLocation();
        currentLocation.setProgramName(getClass().getSimpleName());
        currentLocation.setUserID(Common.getDBMSUser());
        currentLocation.setIPAddress(Common.getIPAddress());
        currentLocation.setXCoordinate(getX());
        currentLocation.setYCoordinate(getY());
        currentLocation.setFrameHeight(getHeight());
        currentLocation.setFrameWidth(getWidth());
        currentLocation.update();
    }

}
