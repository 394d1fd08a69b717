/*
 * Provides a Swing window that loads an instrument's text data file. The user picks an instrument
 * and kit, an input file, optional abnormal and error log files, and the overwrite and check-run
 * options, then presses Run. checkFields resolves and validates the three files into fields, and a
 * worker thread then runs processData. processData picks a CheckLoad for a preliminary check or a
 * LoadTestData for a real load, configures it through doLoad and shows its run statistics.
 * Afterwards any abnormal or error log that exists is shown, and the kept load header lets the
 * Metadata button open a metadata form.
 */
package org.bratezo.LabMaster.results;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.LoadHeader;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.forms.LoadMetadataValuesForm;
import org.bratezo.LabMaster.forms.ui.InstrumentSelectionPanel;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;

/**
 * User interface for loading data from instrument data text files.
 *
 */

public class LoadASCIIDataForm extends MemoryWindow {

	/**
	 * Set to true at the start of each processData call and to false when Cancel hides the window.
	 */
	private boolean isSelectionOK;

	/**
	 * The input data file that checkFields resolved for the current run; doLoad passes it to the
	 * loader and resetAbnormalAndErrorDataFiles reads its parent directory.
	 */
	private File inputFile = null;

	/**
	 * The abnormal-values log file after checkFields has resolved it, so it is always a file
	 * beside the input file rather than a directory; showFiles reads it after the run.
	 */
	private File abnormalFile = null;

	/**
	 * The error log file, resolved by checkFields by the same rules as abnormalFile and also shown
	 * by showFiles if it exists after the run.
	 */
	private File errorFile = null;

	private JFileChooser filePicker = new JFileChooser();

	/**
	 * Starts as true and is changed only by processParameters; doLoad hands it to the loader as
	 * its statistics-generation switch.
	 */
	private boolean generateStatistics = true;

	/**
	 * The load header that the last loader returned; the Metadata button needs it and shows a
	 * message instead when it is still null.
	 */
	private LoadHeader currentHeader = null;

	/** Creates the form. */
	public LoadASCIIDataForm() {
		// Builds and lays out every widget, but nothing is shown until initialise is called.
		initComponents();
	}

	/**
	 * Reads the GENERATE_STATISTICS parameter from the params collection, matching the code
	 * without regard to case; when params is null, generateStatistics keeps its current value.
	 */
	protected void processParameters() {
		if (params != null) {
			Iterator it = params.iterator();

			NNSMenuParameters row = null;

			while (it.hasNext()) {
				row = (NNSMenuParameters) it.next();

				// Every matching row is applied, so if several rows carry this code, the last one
				// seen decides the setting.
				if (row.getParamCode().equalsIgnoreCase("GENERATE_STATISTICS")) {
					// Only the value TRUE, in any case, turns statistics on; any other value, such
					// as YES or 1, turns them off.
					if (row.getParamValue().equalsIgnoreCase("TRUE")) {
						generateStatistics = true;
					} else {
						generateStatistics = false;
					}
				}
			}
		}
	}


	/**
	 * Creates the widgets, wires their listeners and builds the GroupLayouts. From top to bottom
	 * the window holds the instrument selection panel, the file selection panel, the results text
	 * area, jPanel1 and the Quit button.
	 */
	private void initComponents() {

		fileSelectorPanel = new JPanel();
		inputFileName = new FileSelectorField();
		abnormalFileName = new FileSelectorField();
		errorFileName = new FileSelectorField();
		jPanel2 = new JPanel();
		logOverwriteErrorMessages = new JCheckBox();
		testDataRun = new JCheckBox();
		overwritePrevent = new JCheckBox();
		overwriteWarn = new JCheckBox();
		jPanel3 = new JPanel();
		metadataButton = new JButton();
		cancelButton = new JButton();
		okButton = new JButton();
		jScrollPane1 = new JScrollPane();
		resultsOutput = new JTextArea();
		jPanel1 = new JPanel();
		instrumentSelectionPanel1 = new InstrumentSelectionPanel();
		exitButton = new JButton();

		// Closing the window only hides it, and the listener below also runs cleanup, so closing
		// by the frame and pressing Quit take the same path.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle("Load Data From an Instrument");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		fileSelectorPanel.setBorder(BorderFactory.createTitledBorder("File Selection"));

		inputFileName.setLabel("Instrument File Name");

		abnormalFileName.setLabel("Abnormal File Name");

		errorFileName.setLabel("Error File Name");

		jPanel2.setBorder(BorderFactory.createEtchedBorder());

		// All four option boxes start ticked, so a first press of Run is a preliminary check with
		// overwrite prevention and warnings on, not a real load.
		logOverwriteErrorMessages.setSelected(true);
		logOverwriteErrorMessages.setText("Log overwrite error messages");

		testDataRun.setSelected(true);
		testDataRun.setText("Preliminary check run - no actual data loaded");

		overwritePrevent.setSelected(true);
		overwritePrevent.setText("Prevent overwrite of existing result data");
		// Tooltip text gives the meaning of the prevent option: a result row with a non-null
		// clinical code or numeric value is skipped and logged rather than updated.
		overwritePrevent.setToolTipText("Skip update and write to the error log if the result row to be updated has non-null values for clinical code or numeric value");

		overwriteWarn.setSelected(true);
		overwriteWarn.setText("Warn on overwrite of existing result data");
		overwriteWarn.setToolTipText("Write to the error log if the result row to be updated has non-null values for clinical code or numeric value");

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel2Layout.createParallelGroup(
								GroupLayout.Alignment.LEADING)
								.addComponent(logOverwriteErrorMessages)
								.addComponent(overwritePrevent)
								.addComponent(testDataRun)
								.addComponent(overwriteWarn))
								.addContainerGap(116, Short.MAX_VALUE)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap(17, Short.MAX_VALUE)
						.addComponent(overwriteWarn).addGap(7, 7, 7)
						.addComponent(overwritePrevent)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(logOverwriteErrorMessages)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(testDataRun)));

		jPanel3.setBorder(BorderFactory.createEtchedBorder());

		metadataButton.setMnemonic('c');
		metadataButton.setText("Metadata");
		// The Metadata button stays disabled until a run has finished and may have produced a load
		// header.
		metadataButton.setEnabled(false);
		metadataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				metadataButtonActionPerformed(evt);
			}
		});

		cancelButton.setMnemonic('c');
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		okButton.setMnemonic('r');
		okButton.setText("Run");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout
		.setHorizontalGroup(jPanel3Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
						jPanel3Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								jPanel3Layout
								.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(okButton, GroupLayout.DEFAULT_SIZE,
												101, Short.MAX_VALUE)
												.addComponent(cancelButton)
												.addComponent(metadataButton,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addContainerGap()));
		// Gives Run, Cancel and Metadata the same width, so the column of buttons lines up
		// whatever their labels are.
		jPanel3Layout
		.linkSize(SwingConstants.HORIZONTAL, new Component[] { cancelButton,
				metadataButton, okButton });
		jPanel3Layout
		.setVerticalGroup(jPanel3Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						jPanel3Layout
						.createSequentialGroup()
						.addComponent(okButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cancelButton)
						.addGap(27, 27, 27)
						.addComponent(metadataButton)
						.addContainerGap(
								5, Short.MAX_VALUE)));

		GroupLayout fileSelectorPanelLayout = new GroupLayout(fileSelectorPanel);
		fileSelectorPanel.setLayout(fileSelectorPanelLayout);
		fileSelectorPanelLayout
		.setHorizontalGroup(fileSelectorPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						fileSelectorPanelLayout
						.createSequentialGroup()
						.addGroup(
								fileSelectorPanelLayout
								.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(abnormalFileName, GroupLayout.DEFAULT_SIZE,
												628, Short.MAX_VALUE)
												.addComponent(inputFileName, GroupLayout.DEFAULT_SIZE,
														628, Short.MAX_VALUE)
														.addGroup(
																fileSelectorPanelLayout
																.createSequentialGroup()
																.addComponent(
																		jPanel2,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																		.addGap(18, 18, 18)
																		.addComponent(
																				jPanel3,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																				.addGap(10, 10, 10))
																				.addGroup(
																						GroupLayout.Alignment.TRAILING,
																						fileSelectorPanelLayout
																						.createSequentialGroup()
																						.addContainerGap()
																						.addComponent(
																								errorFileName,
																								GroupLayout.DEFAULT_SIZE,
																								608,
																								Short.MAX_VALUE)))
																								.addContainerGap()));
		fileSelectorPanelLayout
		.setVerticalGroup(fileSelectorPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						fileSelectorPanelLayout
						.createSequentialGroup()
						.addComponent(inputFileName,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												abnormalFileName,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																errorFileName,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
																.addGap(14, 14, 14)
																.addGroup(
																		fileSelectorPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.LEADING,
																				false)
																				.addComponent(jPanel3,
																						0,
																						127,
																						Short.MAX_VALUE)
																						.addComponent(
																								jPanel2,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE))
																								.addGap(27, 27, 27)));

		// The text area shows the loader's run statistics; processData clears it before each run
		// and doLoad replaces its text afterwards.
		resultsOutput.setColumns(20);
		resultsOutput.setRows(5);
		jScrollPane1.setViewportView(resultsOutput);

		exitButton.setMnemonic('q');
		exitButton.setText("Quit");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.TRAILING)
										.addComponent(fileSelectorPanel,
												GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
												.addComponent(instrumentSelectionPanel1,
														GroupLayout.Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE,
														660,
														Short.MAX_VALUE)
														.addGroup(
																GroupLayout.Alignment.LEADING,
																layout.createSequentialGroup()
																.addComponent(
																		jPanel1,
																		GroupLayout.DEFAULT_SIZE,
																		616,
																		Short.MAX_VALUE)
																		.addGap(44, 44, 44))
																		.addGroup(
																				GroupLayout.Alignment.LEADING,
																				layout.createSequentialGroup()
																				.addGap(221,
																						221,
																						221)
																						.addComponent(
																								exitButton))
																								.addComponent(
																										jScrollPane1,
																										GroupLayout.DEFAULT_SIZE,
																										660,
																										Short.MAX_VALUE))
																										.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup()
						.addComponent(instrumentSelectionPanel1,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												fileSelectorPanel,
												GroupLayout.PREFERRED_SIZE,
												280,
												GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jScrollPane1,
																GroupLayout.DEFAULT_SIZE,
																680,
																Short.MAX_VALUE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jPanel1,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																				.addPreferredGap(
																						LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								exitButton)
																								.addContainerGap()));

		// Sizes the window to the preferred sizes set by the layouts above.
		pack();
	}

	/**
	 * Starts a run only when checkFields accepts the file choices, which also fills inputFile,
	 * abnormalFile and errorFile for the worker to read.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		if (checkFields()) {
			// The original background is kept so the button can be put back to its normal look
			// after the red running state.
			final Color bg = okButton.getBackground();
			// Disabling Run stops a second load from being started while this one is still on the
			// worker thread.
			okButton.setEnabled(false);
			okButton.setText("Running...");
			okButton.setBackground(Color.RED);
			okButton.setForeground(Color.WHITE);

			// start a worker thread to do the laboriously slow calculation, so
			// it doesn't block the GUI
			Thread worker = new Thread() {
				public void run() {

					// The load runs on this worker thread, not the event thread, so the window
					// keeps repainting while the loader works.
					processData();

					showFiles();

					metadataButton.setEnabled(true);

					// Putting the Run button back is queued onto the Swing event thread, so the
					// button returns to normal only after the load and the log viewer have
					// finished.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							okButton.setBackground(bg);
							okButton.setForeground(Color.BLACK);
							okButton.setText("Run");
							okButton.setEnabled(true);
							repaint();
						}
					});
				}
			};
			worker.start(); // start the worker

			// Runs right after the worker starts; checkFields has already ensured inputFile is a
			// real file, so its parent directory is available here.
			resetAbnormalAndErrorDataFiles();
		}
	}

	/**
	 * Picks the loader class from the check-run box: CheckLoad for a preliminary check,
	 * LoadTestData for a real load. Either way it keeps the loader's load header for the Metadata
	 * button.
	 */
	private void processData() {
		isSelectionOK = true;
		resultsOutput.setText("");

		if (testDataRun.isSelected()) {
			CheckLoad cl = new CheckLoad();
			doLoad(cl);

			currentHeader = cl.getLoadHeader();
		} else {
			// LoadTestData must be a CheckLoad subtype, since doLoad takes a CheckLoad and is
			// given this object as well.
			LoadTestData cl = new LoadTestData();

			doLoad(cl);

			currentHeader = cl.getLoadHeader();
		}
	}

	/**
	 * Must be called after construction to show the form. The parent initialisation runs first,
	 * then the file fields get their default directories and the instrument panel loads its
	 * choices, and only then does the window become visible.
	 */
	public void initialise() {
		super.initialise();

		initialiseDefaultDataFiles();
		instrumentSelectionPanel1.initialise();

		setVisible(true);
	}

	/**
	 * Each file field starts in the user's home directory. When SystemParameters gives a load-file
	 * directory, that directory replaces it, and all three fields use the txt filter.
	 */
	private void initialiseDefaultDataFiles() {
		inputFileName.setDefaultDirectory(System.getProperty("user.home"));
		abnormalFileName.setDefaultDirectory(System.getProperty("user.home"));
		errorFileName.setDefaultDirectory(System.getProperty("user.home"));

		if (SystemParameters.getLoadfileDirectory() != null) {
			inputFileName.setDefaultDirectory(SystemParameters.getLoadfileDirectory());
			abnormalFileName.setDefaultDirectory(SystemParameters.getLoadfileDirectory());
			errorFileName.setDefaultDirectory(SystemParameters.getLoadfileDirectory());
		}

		inputFileName.setFileFilter("txt");
		abnormalFileName.setFileFilter("txt");
		errorFileName.setFileFilter("txt");
	}

	/**
	 * After a run has started, the abnormal and error pickers open in the input file's directory,
	 * for example /data/lab for the input /data/lab/run1.txt.
	 */
	private void resetAbnormalAndErrorDataFiles() {
		// set the default directory based on the input file selected
		abnormalFileName.setDefaultDirectory(inputFile.getParent());
		errorFileName.setDefaultDirectory(inputFile.getParent());
	}

	/**
	 * Display the abnormal and error files in a viewer dialog, if any of them
	 * exist.
	 */
	private void showFiles() {
		// The dialog is shown only if at least one of the two log files exists on disk after the
		// run; otherwise it is created but never made visible.
		boolean filesExist = false;

		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise();

		if ((abnormalFile != null) && abnormalFile.exists()) {
			fvd.setFileName(abnormalFile.getAbsolutePath());
			filesExist = true;
		}

		if ((errorFile != null) && errorFile.exists()) {
			fvd.setFileName(errorFile.getAbsolutePath());
			filesExist = true;
		}

		if (filesExist) {
			fvd.setVisible(true);
		}
	}

	/**
	 * Copies every option from the form into the loader before calling run, because run reads its
	 * settings at that point. The statistics text it returns then replaces the contents of the
	 * output area.
	 */
	private void doLoad(CheckLoad loader) {
		loader.setAbnormalLogFile(abnormalFile);
		loader.setErrorLogFile(errorFile);
		loader.setInputFile(inputFile);
		loader.setSelectedInstrument(instrumentSelectionPanel1.getSelectedInstrument());
		loader.setSelectedKit(instrumentSelectionPanel1.getSelectedKit());
		loader.setSkipOnOverwrite(overwritePrevent.isSelected());
		loader.setWarnOnOverwrite(overwriteWarn.isSelected());
		loader.setLogOverwriteErrorMessages(logOverwriteErrorMessages.isSelected());
		// Simulation mode follows the same box that chose the loader class, so a CheckLoad always
		// runs in simulation and a LoadTestData never does.
		loader.setSimulationMode(testDataRun.isSelected());
		loader.setStatisticsGeneration(generateStatistics);

		/* Run the laboriously long loading */

		loader.run();

		resultsOutput.setText(loader.getRunStatistics());
	}

	/**
	 * Returns false and shows a message if the input file is missing, is a directory or does not
	 * exist. Otherwise it fills in the log file names and returns true.
	 */
	private boolean checkFields() {
		String inputFilePath = "";

		// initially all file objects are the selected file or the file name
		// entered - BUT - this may be the path as far as a directory for the
		// abnormal and log files NOT the name.
		inputFile = inputFileName.getSelectedFile();
		abnormalFile = abnormalFileName.getSelectedFile();
		errorFile = errorFileName.getSelectedFile();

		// -------------------------------------------------------------------------
		// no input file so we can't do anything
		// -------------------------------------------------------------------------
		if (inputFile == null) {
			Common.showMessage(this, "No Input File", "You must enter the name of an input data file.");
			return false;
		}

		if (inputFile.isDirectory()) {
			Common.showMessage(this, "No Input File", "You must enter the name of an input data file.");
			return false;
		}

		if (!inputFile.exists()) {
			Common.showMessage(this, "No Input File",
					"The input file doesn't exist - enter or select an existing file.");
			return false;
		}
		// -------------------------------------------------------------------------

		// -------------------------------------------------------------------------
		// now - input file MUST exist at this point - so we now have a valid
		// file so we can sensibly set the abnormal file and error files
		// -------------------------------------------------------------------------
		inputFilePath = inputFile.getParent();

		// A missing or empty abnormal name becomes the input path plus a suffix, so for the input
		// /data/lab/run1.txt the log is /data/lab/run1.txt_abnormals.txt, and the field shows that
		// path.
		if ((abnormalFile == null) || abnormalFile.getName().equalsIgnoreCase("")) {
			// no abnormal file present so set it
			abnormalFile = new File(inputFile.getPath() + "_" + "abnormals.txt");
			abnormalFileName.setFileName(abnormalFile.getAbsolutePath());
		} else {
			// file selection may have just been a directory, in which case we
			// add a file name, or the file name posted doesn't have the same
			// path as the input filename
			if (abnormalFile.isDirectory()) {
				abnormalFile = new File(inputFile.getPath() + "_" + "abnormals.txt");
				abnormalFileName.setFileName(abnormalFile.getAbsolutePath());
			} else if (!abnormalFile.getParent().equalsIgnoreCase(inputFilePath)) {
				abnormalFile = new File(inputFile.getPath() + "_" + "abnormals.txt");
				abnormalFileName.setFileName(abnormalFile.getAbsolutePath());
			}
		}

		// The error log follows the same rules as the abnormal log, using the _errors.txt suffix
		// instead.
		if ((errorFile == null) || errorFile.getName().equalsIgnoreCase("")) {
			errorFile = new File(inputFile.getPath() + "_" + "errors.txt");
			errorFileName.setFileName(errorFile.getAbsolutePath());
		} else {
			if (errorFile.isDirectory()) {
				errorFile = new File(inputFile.getPath() + "_" + "errors.txt");
				errorFileName.setFileName(errorFile.getAbsolutePath());
			} else if (!errorFile.getParent().equalsIgnoreCase(inputFilePath)) {
				errorFile = new File(inputFile.getPath() + "_" + "errors.txt");
				errorFileName.setFileName(errorFile.getAbsolutePath());
			}
		}
		// -------------------------------------------------------------------------

		return true;
	}

	/**
	 * Only hides the window and marks the selection as cancelled; unlike Quit or closing the
	 * window, it does not run cleanup.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		isSelectionOK = false;
		setVisible(false);
	}

	private void exitButtonActionPerformed(ActionEvent evt) {
		cleanup();
	}

	private void formWindowClosing(WindowEvent evt) {
		cleanup();
	}

	/**
	 * Opens the metadata form for the header from the last run and then disables the button, so
	 * each run's header can be opened once until Run is pressed again.
	 */
	private void metadataButtonActionPerformed(ActionEvent evt) {
		if (currentHeader == null) {
			Common.showMessage(this, "No Header", "There is no Load Header record available, no action is possible.");
		} else {
			LoadMetadataValuesForm table = new LoadMetadataValuesForm();
			// The metadata form is given this window as its parent and the current header before
			// initialise is called on it.
			table.setRunStatus(false);
			table.setParentFrame(this);
			table.setSelectedLoadHeader(currentHeader);

			table.initialise();
			metadataButton.setEnabled(false);
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// With no arguments it configures log4j and builds the shared setup from files in the
		// user's home directory; with any argument both steps are skipped.
		if (args.length == 0) {

			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure($HOME + "/log4j.properties");

			Common.build($HOME + "/testdbms.conf");
		}

		LoadASCIIDataForm form = new LoadASCIIDataForm();
		form.initialise();
	}

	// Variables declaration - do not modify
	private FileSelectorField abnormalFileName;

	/**
	 * Cancel hides the form without cleanup; see cancelButtonActionPerformed.
	 */
	private JButton cancelButton;

	private FileSelectorField errorFileName;

	private JButton exitButton;

	private JPanel fileSelectorPanel;

	/**
	 * The input file picker; its selection is read in checkFields, and a directory or a file that
	 * does not exist there stops the run.
	 */
	private FileSelectorField inputFileName;

	/**
	 * Supplies the instrument and kit that doLoad passes to the loader.
	 */
	private InstrumentSelectionPanel instrumentSelectionPanel1;

	private JPanel jPanel1;

	private JPanel jPanel2;

	private JPanel jPanel3;

	private JScrollPane jScrollPane1;

	private JCheckBox logOverwriteErrorMessages;

	/**
	 * Enabled by the worker after each run and disabled again once the metadata form has been
	 * opened.
	 */
	private JButton metadataButton;

	/**
	 * The Run button; while a load is in progress it is disabled, reads Running... and is shown in
	 * white on red.
	 */
	private JButton okButton;

	/**
	 * When ticked, the loader is told to skip results that would be overwritten.
	 */
	private JCheckBox overwritePrevent;

	private JCheckBox overwriteWarn;

	private JTextArea resultsOutput;

	/**
	 * Selects both the loader class in processData and simulation mode in doLoad, so one box
	 * decides whether data is really loaded.
	 */
	private JCheckBox testDataRun;
	// End of variables declaration
}
