/*
 * A Swing window that searches QA records for a selected consumable kit, narrowed optionally by
 * instrument, test, subtype, date range and an ID pattern, shows them in a table, exports the
 * table to CSV and plots it as a time series. Search runs the query on a worker thread, and the
 * result is handed back to the event thread, where the shared collection becomes the table's
 * model. Plot then reads date and value from the table's columns 3 and 4 and adds mean, normal and
 * acceptable lines for a QC or standards code taken from the ID pattern. initialise must follow
 * construction to configure the panels and show the window, and Plot stays disabled until a search
 * returns rows.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ConsumableKit;
import org.bratezo.LabMaster.dbms.ConsumableKitQCData;
import org.bratezo.LabMaster.dbms.ConsumableKitStdData;
import org.bratezo.LabMaster.dbms.Instrument;
import org.bratezo.LabMaster.dbms.QADataCollection;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.forms.ui.InstrumentSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileUtilities;
import org.bratezo.util.TimeSeriesPlotter;
import org.bratezo.util.basicField;

public class QADataPlotForSelectedKit
		extends MemoryWindow
{
	private static Logger	
					logger	= Logger.getLogger(QADataPlotForSelectedKit.class.getName());

	/**
	 * One object serves as both the query builder and, after a search, the table model; it is
	 * reused across searches, so runReport resets its filter before each one.
	 */
	private QADataCollection collection = new QADataCollection();
	
	/**
	 * Statistics from the last query, null until a search completes; getValue expects each entry
	 * to be a Vector whose element 0 is a String name and element 1 a Number.
	 */
	private Vector loadStats = null;
	
	/**
	 * Its text is both the QA ID pattern for the search and, in plotButtonActionPerformed, the
	 * source of the QC or standards code that chooses the reference ranges.
	 */
	private basicField IDFieldFilter;
	private JPanel buttonPanel;
	private JTable dataTable;
	private JButton exportButton;
	private InstrumentSelectionPanel instrumentSelectionPanel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JButton plotButton;
	private JButton quitButton;
	private JButton searchButton;
	private TestSelectionPanel testSelectionPanel;
	private TimeRangePanel timeRangePanel;

	/**
	 * Creates new form QADataPlotForSelectedKit
	 */
	public QADataPlotForSelectedKit()
	{
		// Only builds and lays out the widgets; panel setup and showing the window happen in
		// initialise.
		initComponents();		
	}

	@SuppressWarnings("unchecked")
	private void initComponents()
	{

		jPanel1 = new JPanel();
		testSelectionPanel = new TestSelectionPanel();
		instrumentSelectionPanel1 = new InstrumentSelectionPanel();
		jPanel3 = new JPanel();
		IDFieldFilter = new basicField();
		timeRangePanel = new TimeRangePanel();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		exportButton = new JButton();
		plotButton = new JButton();
		quitButton = new JButton();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		dataTable = new JTable();

		// Closing hides the window rather than disposing it, so the last search results remain if
		// it is shown again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle("QA Data Plotter");

		jPanel1.setBorder(BorderFactory.createEtchedBorder());

		jPanel3.setBorder(BorderFactory.createEtchedBorder());

		IDFieldFilter.setLabel("Enter Filter for selection of data");

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
					.addContainerGap()
					.add(IDFieldFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
					.addContainerGap()
					.add(IDFieldFilter, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(25, Short.MAX_VALUE))
		);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
						.add(instrumentSelectionPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
						.add(timeRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.add(instrumentSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(testSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(timeRangePanel, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);

		buttonPanel.setBorder(BorderFactory.createEtchedBorder());

		searchButton.setMnemonic('s');
		searchButton.setText("Search");
		searchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				searchButtonActionPerformed(evt);
			}
		});

		exportButton.setMnemonic('e');
		exportButton.setText("Export");
		exportButton.setToolTipText("Export all data in the table");
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				exportButtonActionPerformed(evt);
			}
		});

		plotButton.setMnemonic('p');
		plotButton.setText("Plot");
		plotButton.setToolTipText("Plot all data in the table");
		plotButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				plotButtonActionPerformed(evt);
			}
		});

		quitButton.setText("Quit");
		quitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				quitButtonActionPerformed(evt);
			}
		});

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout.setHorizontalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, buttonPanelLayout.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(buttonPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
						.add(quitButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(plotButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(exportButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(searchButton))
					.addContainerGap())
		);
		buttonPanelLayout.setVerticalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(buttonPanelLayout.createSequentialGroup()
					.addContainerGap()
					.add(searchButton)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(exportButton)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(plotButton)
					.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(quitButton)
					.addContainerGap())
		);

		jPanel2.setBorder(BorderFactory.createEtchedBorder());

		// Placeholder model; searchButtonActionPerformed swaps in an empty model, and runReport
		// later swaps in the collection.
		dataTable.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		jScrollPane1.setViewportView(dataTable);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 718, Short.MAX_VALUE)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
					.add(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.add(jScrollPane1)
						.addContainerGap()))
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 418, Short.MAX_VALUE)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
					.add(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
						.addContainerGap()))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()))
		);
		// The table panel is pushed down a fixed 262 pixels, which places it below the selection
		// and button panels, and it takes the remaining height.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
						.add(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap(435, Short.MAX_VALUE))
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(262, 262, 262)
						.add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()))
		);

		pack();
	}

	/**
	 * The inherited initialise runs first, then the instrument panel's kit flags are set before
	 * that panel's own initialise call. Test and subtype start empty and optional, so the kit
	 * alone is enough to narrow a search.
	 */
	public void initialise()
	{
		super.initialise();

		instrumentSelectionPanel1.setAllKitsAvailable(true);	
		instrumentSelectionPanel1.setAutoKitSelection(true);	
		instrumentSelectionPanel1.setKitSelectionMode(true);	
		instrumentSelectionPanel1.initialise();

		testSelectionPanel.setTestID("");		
		testSelectionPanel.setSubType("");
		
		testSelectionPanel.setTestIDMandatory(false);
		testSelectionPanel.setSubTypeMandatory(false);
		testSelectionPanel.setSubTypeDefaultValue("");

		// Plot needs rows in the table, so it stays off until runReport finds some.
		plotButton.setEnabled(false);
		
		setVisible(true);
	}
	
	/**
	 * Shows a message for the first missing item and returns false, checking the kit before the
	 * test. Only a null test ID is rejected; a blank one passes, and runReport then treats it as
	 * no test filter.
	 */
	private boolean checkFormFieldValues()
	{
		ConsumableKit 
				kit = instrumentSelectionPanel1.getSelectedKit();
		if (kit == null)
		{
			Common.showMessage(this, "No Kit Selected", "You must select a consumable kit.");
			return false;
		}

		String 
				tid = testSelectionPanel.getSelectedTestID();
		if (tid == null)
		{
			Common.showMessage(this, "No Test Selected", "You must select a test code.");
			return false;
		}

		return true;
	}
	
	private void searchButtonActionPerformed(ActionEvent evt)
	{
		if (!checkFormFieldValues())
		{
			return;
		}
		// Saved before the button turns red so the restore step can put the original colour back;
		// final so the anonymous Runnable can read it.
		final Color
							bg = searchButton.getBackground();

		searchButton.setText("Running...");
		searchButton.setBackground(Color.RED);
		searchButton.setForeground(Color.WHITE);
		searchButton.setEnabled(false);
		plotButton.setEnabled(false);
		// Empties the table while the query runs, so old rows are not shown beside a new search.
		dataTable.setModel(new DefaultTableModel());
		
		// The query runs off the event thread to keep the window responsive. runReport queues its
		// table update with invokeLater before this thread queues the button restore, so the event
		// thread applies the new model first and then re-enables Search.
		Thread
				worker = new Thread()
				{
					public void run()
					{
						runReport();
						
						SwingUtilities.invokeLater(new Runnable()
																			 {
																					public void run() 
																					{
																						searchButton.setBackground(bg);
																						searchButton.setForeground(Color.BLACK);
																						searchButton.setEnabled(true);
																						searchButton.setText("Search");
																						
																						repaint();
																					}
																			 }
																			);
					}
				};
		
		worker.start();
	}

	/**
	 * Called on the worker thread; it reads the widget values, builds the filter on the shared
	 * collection, loads the data and statistics, then posts the model swap to the event thread.
	 */
	private void runReport()
	{
		// Needed because setters below run only for present values: without the reset, a subtype
		// from the previous search would still apply when the field is now blank.
		collection.resetSelectionFilter();
		
		Instrument
				instrument = instrumentSelectionPanel1.getSelectedInstrument();
		ConsumableKit
				kit = instrumentSelectionPanel1.getSelectedKit();
		String
				dataPattern = IDFieldFilter.getText(),
				testID = testSelectionPanel.getSelectedTestID(),
				subType = testSelectionPanel.getSelectedSubType();
		java.sql.Date
				startDate = timeRangePanel.getStartDate(),
				endDate = timeRangePanel.getFinishDate();
		
		// A test ID of "  " becomes null here and so adds no test condition; subtype is handled
		// the same way.
		if (testID != null && testID.trim().isEmpty())
		{
			testID= null;
		}
		if (subType != null && subType.trim().isEmpty())
		{
			subType = null;
		}
		if (testID != null)
		{
			collection.setTestID(testID);
		}
		if (subType != null)
		{
			collection.setSubType(subType);
		}
		// Both dates give a range; a start date with no finish date matches that single day; a
		// finish date with no start date adds no date condition.
		if (startDate != null && endDate != null)
		{
			collection.setWorkDateRange(startDate, endDate);
		}
		if (startDate != null && endDate == null)
		{
			collection.setWorkDateEqualsValue(startDate);
		}
		// Set on every search, even when the field is empty.
		collection.setQAIDLikeValue(dataPattern);

		// Kit plus instrument restricts rows to both; with no instrument only the kit's sequence
		// number is used.
		if (kit != null)
		{
			if (instrument != null)// Restrict to instrument & Kit
			{
				collection.setKitAndInstrumentFilter(kit.getSequenceNumber(), instrument.getInstrumentID());
			}
			else
			{
				collection.setKitFilter(kit.getSequenceNumber());
			}
		}
		
		collection.loadBySelectionFilter(true);
		
		// Taken from the same query that was just loaded, so getValue reflects the rows now in the
		// collection.
		loadStats = collection.getStatisticsForQuery();
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// From here the table reads rows directly from the collection.
				dataTable.setModel(collection);
				
				if (collection.getRowCount() > 0)
				{
					dataTable.setAutoCreateRowSorter(true);
					// Each search that returns rows adds another listener built by
					// getMouseListener.
					dataTable.addMouseListener(getMouseListener());
					plotButton.setEnabled(true);
				}
				else
				{
					plotButton.setEnabled(false);
				}

				// Tells the table and its row sorter that the collection's rows were reloaded.
				collection.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Exports whatever model the table holds at the moment, which during a running search is the
	 * empty model; cancelling the file dialog writes nothing.
	 */
	private void exportButtonActionPerformed(ActionEvent evt)
	{
		TableModel
				tm = dataTable.getModel();
		if (tm == null)
		{
			Common.showMessage(this, "Not Enabled", "There are no data available to export.");
			logger.warn("Cannot create data as string from null table model.");
			return;
		}
		
		JFileChooser
				chooser = new JFileChooser();
		int
				option = chooser.showSaveDialog(this);
		if (option == JFileChooser.APPROVE_OPTION)
		{
			FileUtilities.exportTableDataToCSVFile(tm, chooser.getSelectedFile());
		}
	}
	/**
	 * Builds a new adapter on each call that separates left double-clicks, middle clicks and right
	 * clicks using SwingUtilities.
	 */
	private MouseAdapter getMouseListener()
	{
		MouseAdapter rowMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e))
				{
					if (e.getClickCount() == 2)
					{
					}
				}
				if (SwingUtilities.isMiddleMouseButton(e))
				{
				}
				if (SwingUtilities.isRightMouseButton(e))
				{
				}
			}
		};

		return rowMouseListener;
	}
	
	/**
	 * Linear search of loadStats for the first row whose name matches token ignoring case,
	 * returning that row's number as a double; for example token "abc" matches a row ("ABC", 7)
	 * and returns 7.0. Returns null when no search has run or no row matches.
	 */
	private Double getValue(String token)
	{
		if (loadStats != null)
		{
			for (int i = 0; i < loadStats.size(); i++)
			{
				Vector
				row = (Vector)loadStats.get(i);
				
				String
						s = (String)row.get(0);
				Number
						n = (Number)row.get(1);
				if (s.equalsIgnoreCase(token))
				{
					return n.doubleValue();
				}
			}
		
			return null;
		}
		
		return null;
	}
	
	private void plotButtonActionPerformed(ActionEvent evt)
	{
		ConsumableKit
				kit = instrumentSelectionPanel1.getSelectedKit();
		String
				dataPattern = IDFieldFilter.getText(),
				testID = testSelectionPanel.getSelectedTestID();
		// These defaults remain 0.0 if no range row matches; the reference series are still built
		// but not added to the chart.
		Double
				meanValue = 0.0,
				minAcceptableValue = 0.0,
				maxAcceptableValue = 0.0,
				minNormalValue = 0.0,
				maxNormalValue = 0.0;
		boolean
				rangeDataSelected = false;
		
		// The QC prefix is tested first, so a pattern starting with both prefixes is treated as
		// QC.
		if (dataPattern.startsWith(SystemParameters.getSampleQCPrefix()))
		{
			// The +1 skips one character after the prefix. With a 2-character prefix and a
			// 6-character pattern, idx is 3 and the code is the last 3 characters; a pattern equal
			// to the prefix gives idx 3 against length 2, and Math.min turns that into an empty
			// code rather than an exception.
			int 
					idx = SystemParameters.getSampleQCPrefix().length() + 1;
			String
					qcCode = dataPattern.substring(Math.min(idx, dataPattern.length()));
			
			// No break in the loop, so if several active rows share the code, the last one
			// supplies the ranges.
			ArrayList<ConsumableKitQCData>
					data = ConsumableKitQCData.selectActiveCodesForTest(kit.getSequenceNumber(), testID);
			for (int i = 0; i < data.size(); i++)
			{
				ConsumableKitQCData
						row = data.get(i);
				if (row.getQCCode().contentEquals(qcCode))
				{
					rangeDataSelected = true;
					
					meanValue = row.getMeanValue();
					minNormalValue = row.getMinimumNormalValue();
					maxNormalValue = row.getMaximumNormalValue();
					minAcceptableValue = row.getMinimumAcceptableValue();
					maxAcceptableValue = row.getMaximumAcceptableValue();
				}
			}
		}
		else if (dataPattern.startsWith(SystemParameters.getSampleStandardsPrefix()))
		{
			int 
					idx = SystemParameters.getSampleStandardsPrefix().length() + 1;
			String
					stdCode = dataPattern.substring(Math.min(idx, dataPattern.length()));
			
			ArrayList<ConsumableKitStdData>
					data = ConsumableKitStdData.selectActiveCodesForTest(kit.getSequenceNumber(), testID);
			for (int i = 0; i < data.size(); i++)
			{
				ConsumableKitStdData
						row = data.get(i);
				if (row.getStdCode().contentEquals(stdCode))
				{
					rangeDataSelected = true;
					
					meanValue = row.getMeanValue();
					minNormalValue = row.getMinimumNormalValue();
					maxNormalValue = row.getMaximumNormalValue();
					minAcceptableValue = row.getMinimumAcceptableValue();
					maxAcceptableValue = row.getMaximumAcceptableValue();
				}
			}
		}
		else
		{
			// Only a message; the plot still opens, showing the data series without reference
			// lines.
			Common.showMessage(this, "No QC/STD Code", "Cannot plot mean & std values for kit, insufficient data provided.");
		}
		
	    TimeSeriesCollection
	    		tsc = new TimeSeriesCollection();
	    
	    TimeSeries
	    		s1 = new TimeSeries("Data", Millisecond.class);
	    
	    // The initial value of today is replaced by the first row's date before it is compared.
	    Date
		    		lastDate = Common.today(),
		    		startDate = null,
		    		endDate = null;
	    int
	    		dateIncrement = 1;
	    
	    // getValueAt uses view order, so after the user sorts a column the points are read in that
	    // order. Column 3 must hold a java.sql.Date and column 4 a Number for the casts below.
	    for (int i = 0; i < dataTable.getRowCount(); i++)
	    {
	    	Object 
	    			xVal = dataTable.getValueAt(i, 3),
	    			yVal = dataTable.getValueAt(i, 4);
	
	    	Date
	    			workDate = (Date)xVal;
	    	
	    	if (i == 0)
	    	{
	    		lastDate = workDate;
	    		startDate = workDate;
	    	}
	    	else
	    	{
		    	// Offset repeated dates by a millisecond each so every point gets its own time slot.
		    	if (workDate.equals(lastDate))
		    	{
		    		// Three adjacent rows on date D land at D, D+1 ms and D+2 ms, since lastDate
		    		// keeps the unshifted D while the increment grows; a new date resets the
		    		// increment to 1.
		    		workDate = new Date(workDate.getTime() + dateIncrement);
		    		dateIncrement++;
		    	}
		    	else
		    	{
		    		lastDate = workDate;
		    		dateIncrement = 1;
		    	}
	    	}

	    	Double 
	    			y = ((Number)yVal).doubleValue();
	
	    	try 
        	{
    			// add throws SeriesException when the period already exists. For dates D, E, D the
    			// third D is not equal to lastDate E, so it stays unshifted and collides with the
    			// first; addOrUpdate then replaces that earlier value.
    			s1.add(new Millisecond(workDate), y);
        	}
        	catch (SeriesException sex)
        	{
        		s1.addOrUpdate(new Millisecond(workDate), y);
        	}
	    	
	    	// Ends as the last row's time, which is the latest date only when the rows are in
	    	// ascending order.
	    	endDate = workDate;
	    }
	    
	    TimeSeries
	    		meanSeries = new TimeSeries("Mean", Millisecond.class),
	    		minNormalSeries = new TimeSeries("Min Normal", Millisecond.class),
	    		minAcceptableSeries = new TimeSeries("Min Acceptable", Millisecond.class),
	    		maxNormalSeries = new TimeSeries("Max Normal", Millisecond.class),
	    		maxAcceptableSeries = new TimeSeries("Max Acceptable", Millisecond.class);

    	// Each reference series has two points at the same value (one when all data share one
    	// time), so it draws as a horizontal line across the span of the data. These series are
    	// built even when no range was found, but they are only added to the chart when one was.
    	meanSeries.add(new Millisecond(startDate), meanValue);
    	// An empty table would leave startDate null, which is why Plot is only enabled after a
    	// search that returned rows.
    	meanSeries.addOrUpdate(new Millisecond(endDate), meanValue);
    	
    	minNormalSeries.add(new Millisecond(startDate), minNormalValue);
    	minNormalSeries.addOrUpdate(new Millisecond(endDate), minNormalValue);
    	
    	maxNormalSeries.add(new Millisecond(startDate), maxNormalValue);
    	maxNormalSeries.addOrUpdate(new Millisecond(endDate), maxNormalValue);
    	
    	minAcceptableSeries.add(new Millisecond(startDate), minAcceptableValue);
    	minAcceptableSeries.addOrUpdate(new Millisecond(endDate), minAcceptableValue);
    	
    	maxAcceptableSeries.add(new Millisecond(startDate), maxAcceptableValue);
    	maxAcceptableSeries.addOrUpdate(new Millisecond(endDate), maxAcceptableValue);
    	
	    // Series order fixes the indexes used for colours: 0 data, 1 mean, 2 and 3 normal limits,
	    // 4 and 5 acceptable limits.
	    tsc.addSeries(s1);
    	if (rangeDataSelected)
    	{
    		tsc.addSeries(meanSeries);
    		tsc.addSeries(minNormalSeries);
    		tsc.addSeries(maxNormalSeries);
    		tsc.addSeries(minAcceptableSeries);
    		tsc.addSeries(maxAcceptableSeries);
    	}

	    TimeSeriesPlotter
	    		plotter = new TimeSeriesPlotter();

	    plotter.setTitle("QA Data Plot");
	    plotter.setChartTitle("QA Levy Jennings Plot");
	    plotter.setXaxisLabel("Date");
	    plotter.setYaxisLabel(dataPattern + " Value");
	    // Points are drawn without joining lines, so each QA result appears as a separate marker.
	    plotter.setLinesBetweenPoints(false);
	    plotter.initialiseChart(tsc);
	    
	    // Colours by position: mean black, min and max normal green, min and max acceptable blue;
	    // these positions exist only when range data was added.
	    plotter.setSeriesColour(1, Color.BLACK);
	    plotter.setSeriesSameColour(2, 3, Color.GREEN);
	    plotter.setSeriesSameColour(4, 5, Color.BLUE);
	    
        plotter.pack();
        RefineryUtilities.centerFrameOnScreen(plotter);
        // Each plot is its own window and is disposed on close, unlike this window, which only
        // hides.
        plotter.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        plotter.setVisible(true);
	}
	
	private void quitButtonActionPerformed(ActionEvent evt)                                           
	{                                         
		cleanup();
	}                                         

	/**
	 * With no arguments, log4j and Common are configured from files under the user's home
	 * directory in NBS; any argument skips both steps before the form opens.
	 */
	public static void main(String args[])
	{
		if (args.length == 0)
		{
			String
					homeDir = System.getProperty("user.home");
			PropertyConfigurator.configure(homeDir + "/NBS/log4j.properties"); 
			Common.build(homeDir + "/NBS/testdbms.conf");
		}

		QADataPlotForSelectedKit 
				form = new QADataPlotForSelectedKit();
		form.initialise();
	}
}
