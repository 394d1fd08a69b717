/*
 * Window that lists stored versions of system documents, built on BaseTable with the insert,
 * update and delete buttons hidden and a spare button turned into View. initialise loads every
 * history row or, when setMasterDocument was called first, only that document's versions, then
 * installs the collection as the data store. View asks for a directory, has the selected version
 * write its file there and opens the file in a FileViewerDialog. main runs it on its own and, when
 * given no arguments, reads logging and application settings from fixed paths under the user's
 * home.
 */
package org.bratezo.core.dbms;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;

public class SystemDocumentHistoryTable extends BaseTable
{
	private static Logger logger = Logger.getLogger(SystemDocumentTable.class.getName());
	private SystemDocumentHistoryCollection collection = new SystemDocumentHistoryCollection();
	private SystemDocument masterDocument = null;

	public SystemDocumentHistoryTable()
	{
		super();
	}

	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch(UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException innex)
		{
		}

		if(args.length == 0)
		{
			//load defaults
			String home = System.getProperty("user.home");

			PropertyConfigurator.configure(home + "/dive/log4j.properties");
			Common.build(home + "/dive/divegear.conf");
		}

		SystemDocumentHistoryTable table = new SystemDocumentHistoryTable();
		table.initialise();
	}

	public void setMasterDocument(SystemDocument doc)
	{
		masterDocument = doc;
	}

	@Override
	public void initialise()
	{
		super.initialise();
		collection.setParentFrame(this);
		if(masterDocument == null)
		{
			setTitle("List of System Documents");
			collection.loadFromPersistentStore();
		}
		else
		{
			setTitle("List of Document Versions For " + masterDocument.getShortDescription());
			collection.loadHistoricVersionsForDocument(masterDocument);
		}
		setDataStore(collection);
		// The 700 by 400 default applies only when no saved frame size was restored.
		if(!loadedFrameSizeFromStore)
			setSize(700, 400);
		setVisible(true);
	}

	@Override
	protected void jbInit() throws Exception
	{
		super.jbInit();
		// The buttons that stay visible share an 85 by 27 pixel size.
		int maxSize = 85;
		int prefSize = 85;

		insertButton.setVisible(false);
		insertButton.setEnabled(false);

		updateButton.setVisible(false);
		updateButton.setEnabled(false);

		deleteButton.setVisible(false);
		deleteButton.setEnabled(false);

		exportButton.setMaximumSize(new Dimension(maxSize, 27));
		exportButton.setPreferredSize(new Dimension(prefSize, 27));

		quitButton.setMaximumSize(new Dimension(maxSize, 27));
		quitButton.setPreferredSize(new Dimension(prefSize, 27));

		spareButton1.setMaximumSize(new Dimension(maxSize, 27));
		spareButton1.setPreferredSize(new Dimension(prefSize, 27));
		spareButton1.setVisible(true);
		spareButton1.setText("View");
		spareButton1.setToolTipText("View a stored document/file");
		spareButton1.setMnemonic('v');
	}

	@Override
	public void spareButton1_actionPerformed(ActionEvent e)
	{
		// With an empty list there is nothing to view, so it returns before any dialog appears.
		if(collection.getRowCount() == 0)
			return;

		Integer currentRow = getSelectedRowNumber();

		SystemDocumentHistory doc = (SystemDocumentHistory) collection.getSelectedRow(currentRow);

		FileSelectorDialog fsd = new FileSelectorDialog(this, true);
		fsd.initialise();

		fsd.setDefaultDirectory(Common.getReportDirectory());
		fsd.setVisible(true);
		String dest = fsd.getSelectedDirectory();
		// The version writes its file into the chosen directory on first use; later clicks on the
		// same row reuse that file.
		File pdfFile = doc.getDocumentFile(dest);

		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise();
		// A null file, as when the version has no stored data, opens no viewer.
		if(pdfFile != null)
		{
			try
			{
				fvd.setFileName(pdfFile.getCanonicalPath());
				fvd.setVisible(true);
			}
			catch (IOException ioex)
			{
				logger.error(ioex);
			}
		}
	}
}
