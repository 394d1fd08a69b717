/*
 * Holds one saved version of a system document read from system_document_history, a table that a
 * database trigger fills with the old copy of a system_document row on each update or delete.
 * Static members supply the table-model metadata for ten display columns and the statements that
 * build the table, index and trigger. doSelect runs a query on the shared SQLWrapper and turns
 * each result row into an instance through create. The stored file bytes are not loaded with the
 * row: getDocumentFile fetches them on first use and writes them to a file in a caller-chosen
 * directory, named after the version's fileName.
 */
package org.bratezo.core.dbms;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class SystemDocumentHistory implements Cloneable
{
	private boolean isNew = false;	
	private static Logger logger = Logger.getLogger(SystemDocumentHistory.class.getName());

	private String message = "";

	public static Class getColumnClass(int column)
	{
		return columnClasses[column];
	}

	public static int getColumnCount()
	{
		return columnNames.length;
	}

	public static String getColumnName(int column)
	{
		return columnNames[column];
	}

	public static int[] getColumnWidths()
	{
		return new int[] {60, 100, 100, 100, 100, 60};
	}

	public static String getDefaultSortOrder()
	{
		// Appended after any where clause; groups versions by document, then orders each
		// document's versions by modification time, oldest first.
		return " order by datafile_pk, modified";
	}
	
	private boolean isEdited = false;

	/**
	 * One wrapper serves all instances and both select paths; each query sets the connection, runs
	 * the SQL and reads getData back, in that order.
	 */
	protected static SQLWrapper query = new SQLWrapper();

	/**
	 * Holds the file written by setFileData or chosen through setSelectedFile; getDocumentFile
	 * queries the database only while this is null.
	 */
	private File dataFile;

	private Integer datafilePrimaryKey;

	private String xrefID;

	private String shortDescription;
	private String longDescription;
	private String filePath;
	private String fileName;
	private Timestamp loadDate;

	private Timestamp issueDate;

	private Timestamp expiryDate;

	private Timestamp renewalDate;
	private String status;
	private Timestamp modificationDate;
	private String modifyingUser;
	private String rowStatus;

	/**
	 * Display headers, indexed the same way as columnClasses and getColumn.
	 */
	private static String[] columnNames =
	{
		"PK", "Xref", "Short Description", "Issued", "Last Reviewed", "Expires", "Status", "Doc Modified", "Modified By", "Doc Status"
	};
	private static Class[] columnClasses =
	{
		Long.class, String.class, String.class, Timestamp.class, Timestamp.class, Timestamp.class, String.class, Timestamp.class, String.class, String.class
	};

	/**
	 * Kept apart from selectSQL so that listing versions never pulls the bytea content;
	 * selectDataForFile appends the key filter.
	 */
	private static String selectFileDataSQL = "select file_data from system_document_history";
	/**
	 * The column order here is the order in which create reads values, so changing one needs the
	 * other changed to match.
	 */
	private static String selectSQL = "select datafile_pk, xref_id, short_description, long_description, file_path, file_name, load_date, issue_date, expiry_date, last_updated, status, modified, modified_by, row_status from system_document_history";
	
	public static String getSelectSQL()
	{
		return selectSQL;
	}

	/**
	 * The history table, and the trigger that keeps in it the row of system_document as it was
	 * before each update or delete.
	 */
	private static String[] createTableSQL =
	{
		"create table system_document_history \n" +
		"  (\n" +
		"datafile_pk bigint not null ,\n" +
		"xref_id char(20),\n" +
		"short_description char(80),\n" +
		"long_description varchar(255),\n" +
		"file_path varchar(255),\n" +
		"file_name varchar(255),\n" +
		"load_date timestamp,\n" +
		"issue_date timestamp,\n" +
		"expiry_date timestamp,\n" +
		"last_updated timestamp,\n" +
		"status char(20),\n" +
		"modified timestamp not null,\n" +
		"modified_by char(20),\n" +
		"row_status char(10),\n" +
		"file_data bytea\n" +
		"  )\n"
	};

	/**
	 * Must run after the create table statement and once system_document exists. The index on
	 * (datafile_pk, modified) matches the sort of getDefaultSortOrder, and the function must be
	 * created before the trigger that calls it. The function copies the OLD row and stamps
	 * modified with clock_timestamp(), modified_by with current_user and row_status with tg_op, so
	 * row_status records UPDATE or DELETE.
	 */
	private static String[] createIndexSQL =
	{
		"create index system_document_history_pk on system_document_history(datafile_pk, modified)",
		"create or replace function system_document_history_save() returns trigger as $$ begin " +
		"insert into system_document_history(datafile_pk, xref_id, short_description, long_description, file_path, " +
		"file_name, load_date, issue_date, expiry_date, last_updated, status, modified, modified_by, row_status, file_data) " +
		"values (old.datafile_pk, old.xref_id, old.short_description, old.long_description, old.file_path, " +
		"old.file_name, old.load_date, old.issue_date, old.expiry_date, old.last_updated, old.status, " +
		"clock_timestamp(), current_user, tg_op, old.file_data); return null; end $$ language plpgsql",
		"create trigger system_document_history_save after update or delete on system_document " +
		"for each row execute procedure system_document_history_save()"
	};

	public static String[] getCreateTableSQL()
	{
		return createTableSQL;
	}

	public static String[] getCreateIndexSQL()
	{
		return createIndexSQL;
	}

	public static String getTableName()
	{
		return "system_document_history";
	}
	
	public String getLastErrorMessage()
	{
		return message;
	}

	/**
	 * Blank and all-space values both read as null; any other value comes back trimmed, so padding
	 * from the char(20) column is dropped.
	 */
	public String getStatus()
	{
		if(status == null)
			return null;
		if(status.trim().isEmpty())
			return null;
		else
			return status.trim();
	}

	/**
	 * Maps the ten display columns to fields: column 4, "Last Reviewed", shows renewalDate, which
	 * create fills from last_updated, and column 6 goes through getStatus so padding is dropped;
	 * any other index gives null.
	 */
	Object getColumn(int columnIndex)
	{
		if(columnIndex == 0)
		{
			return datafilePrimaryKey;
		}
		else if(columnIndex == 1)
		{
			return xrefID;
		}
		else if(columnIndex == 2)
		{
			return shortDescription;
		}
		else if(columnIndex == 3)
		{
			return issueDate;
		}
		else if(columnIndex == 4)
		{
			return renewalDate;
		}
		else if(columnIndex == 5)
		{
			return expiryDate;
		}
		else if(columnIndex == 6)
		{
			return getStatus();
		}
		else if(columnIndex == 7)
		{
			return modificationDate;
		}
		else if(columnIndex == 8)
		{
			return modifyingUser;
		}
		else if(columnIndex == 9)
		{
			return rowStatus;
		}
		else
		{
			return null;
		}
	}

	public boolean isNew()
	{
		return isNew;
	}
	
	/**
	 * These indexes follow the field order create reads (3 is long description, 4 load date, 7
	 * renewal date), not the display order used by getColumn; file path, name, modification and
	 * row status fields have no index here.
	 */
	protected boolean setColumn(int aColumn, Object value)
	{
		if(aColumn == 0)
		{
			return setDataFilePrimaryKey(value);
		}
		else if(aColumn == 1)
		{
			return setXRefID(value);
		}
		else if(aColumn == 2)
		{
			return setShortDescription(value);
		}
		else if(aColumn == 3)
		{
			return setLongDescription(value);
		}
		else if(aColumn == 4)
		{
			return setLoadDate(value);
		}
		else if(aColumn == 5)
		{
			return setIssueDate(value);
		}
		else if(aColumn == 6)
		{
			return setExpiryDate(value);
		}
		else if(aColumn == 7)
		{
			return setLastRenewalDate(value);
		}
		else if(aColumn == 8)
		{
			return setStatus(value);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Any Number is narrowed with intValue, so a bigint key past the int range wraps: 4294967297L
	 * becomes 1.
	 */
	public boolean setDataFilePrimaryKey(Object value)
	{
		if(value == null)
		{
			datafilePrimaryKey = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof Number)
		{
			datafilePrimaryKey = ((Number) value).intValue();
			isEdited = true;
			return true;
		}
		return false;
	}

	public Integer getDataFilePrimaryKey()
	{
		return datafilePrimaryKey;
	}

	public boolean setXRefID(Object value)
	{
		if(value == null)
		{
			xrefID = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof String)
		{
			xrefID = ((String) value).trim();
			isEdited = true;
			return true;
		}
		else if(value instanceof Number)
		{
			xrefID = ((Number) value).toString();
		}
		return false;
	}

	public String getXRefID()
	{
		return xrefID;
	}

	public boolean setShortDescription(Object value)
	{
		if(value == null)
		{
			shortDescription = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof String)
		{
			shortDescription = ((String) value).trim();
			isEdited = true;
			return true;
		}
		return false;
	}

	public String getShortDescription()
	{
		return shortDescription;
	}

	public boolean setLongDescription(Object value)
	{
		if(value == null)
		{
			longDescription = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof String)
		{
			longDescription = ((String) value).trim();
			isEdited = true;
			return true;
		}
		return false;
	}

	public String getLongDescription()
	{
		return longDescription;
	}

	/**
	 * Unlike the other text setters, this keeps the path untrimmed and leaves isEdited as it was.
	 */
	public boolean setFilePath(Object value)
	{
		if(value == null)
		{
			filePath = null;
			return true;
		}
		else if(value instanceof String)
		{
			this.filePath = (String) value;
			return true;
		}
		return false;
	}

	public boolean setFileName(Object value)
	{
		if(value == null)
		{
			fileName = null;
			return true;
		}
		else if(value instanceof String)
		{
			return setFileName((String) value);
		}
		return false;
	}

	/**
	 * Trimming keeps surrounding spaces out of the file name that setFileData later writes to.
	 */
	public boolean setFileName(String value)
	{
		if(value == null)
		{
			fileName = null;
		}
		else
		{
			fileName = value.trim();
		}
		return true;
	}

	/**
	 * Accepts only a Timestamp; null clears the field but returns false and leaves isEdited
	 * unchanged, as the other date setters below also do.
	 */
	public boolean setIssueDate(Object value)
	{
		if(value != null)
		{
			if(value instanceof Timestamp)
			{
				issueDate = (Timestamp) value;
				isEdited = true;
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			issueDate = null;
			return false;
		}
	}

	public boolean setLoadDate(Object value)
	{
		if(value != null)
		{
			if(value instanceof Timestamp)
			{
				loadDate = (Timestamp) value;
				isEdited = true;
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			loadDate = null;
			return false;
		}
	}

	public boolean setModificationDate(Object value)
	{
		if(value != null)
		{
			if(value instanceof Timestamp)
			{
				modificationDate = (Timestamp) value;
				isEdited = true;
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			modificationDate = null;
			return false;
		}
	}

	public boolean setLastRenewalDate(Object value)
	{
		if(value != null)
		{
			if(value instanceof Timestamp)
			{
				renewalDate = (Timestamp) value;
				isEdited = true;
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			renewalDate = null;
			return false;
		}
	}

	public boolean setExpiryDate(Object value)
	{
		if(value != null)
		{
			if(value instanceof Timestamp)
			{
				expiryDate = (Timestamp) value;
				isEdited = true;
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			expiryDate = null;
			return false;
		}
	}

	public boolean setStatus(Object value)
	{
		if(value == null)
		{
			status = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof String)
		{
			status = (String) value;
			isEdited = true;
			return true;
		}
		return false;
	}

	public boolean setRowStatus(Object value)
	{
		if(value == null)
		{
			rowStatus = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof String)
		{
			rowStatus = (String) value;
			isEdited = true;
			return true;
		}
		return false;
	}

	public boolean setModifyingUser(Object value)
	{
		if(value == null)
		{
			modifyingUser = null;
			isEdited = true;
			return true;
		}
		else if(value instanceof String)
		{
			modifyingUser = (String) value;
			isEdited = true;
			return true;
		}
		return false;
	}

	/**
	 * Fills the fields in selectSQL column order from one result row, then clears isNew and
	 * isEdited, because the setters marked the record edited while it was loading.
	 */
	private void create(Vector currentRow)
	{
		int i = 0;

		setDataFilePrimaryKey((Number) currentRow.elementAt(i++));
		setXRefID(currentRow.elementAt(i++));
		setShortDescription((String)currentRow.elementAt(i++));
		setLongDescription((String)currentRow.elementAt(i++));
		setFilePath((String)currentRow.elementAt(i++));
		setFileName((String)currentRow.elementAt(i++));
		setLoadDate((Timestamp)currentRow.elementAt(i++));
		setIssueDate(currentRow.elementAt(i++));
		setExpiryDate(currentRow.elementAt(i++));
		setLastRenewalDate(currentRow.elementAt(i++));
		setStatus(currentRow.elementAt(i++));
		setModificationDate(currentRow.elementAt(i++));
		setModifyingUser(currentRow.elementAt(i++));
		setRowStatus(currentRow.elementAt(i++));
		
		isNew = false;
		isEdited = false;
	}
	
	/**
	 * Returns null rather than an empty list when nothing matches; the collection's null checks
	 * then show an empty table.
	 */
	private static ArrayList<SystemDocumentHistory> doSelect(String sql)
	{
		ArrayList<SystemDocumentHistory> items = new ArrayList<SystemDocumentHistory>();
		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if(dataSet != null)
		{
			for(int i = 0; i < dataSet.size(); i++)
			{
				Vector currentRow = (Vector) dataSet.elementAt(i);
				SystemDocumentHistory row = new SystemDocumentHistory();
				row.create(currentRow);
				items.add(row);
			}
		}

		if(items.size() > 0)
			return items;
		else
			return null;
	}

	public static ArrayList<SystemDocumentHistory> selectHistoryForDocument(Long pk)
	{
		// The key is concatenated into the SQL text; a null pk gives "datafile_pk = null", which
		// matches no rows, so the result is null.
		String sql = selectSQL + " where datafile_pk = "+pk;
		return doSelect(sql + getDefaultSortOrder());
	}
			
	public static ArrayList<SystemDocumentHistory> selectAll()
	{
		return doSelect(selectSQL + getDefaultSortOrder());
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public Timestamp getLoadDate()
	{
		return loadDate;
	}

	public Timestamp getIssueDate()
	{
		return issueDate;
	}

	public Timestamp getRenewalDate()
	{
		return renewalDate;
	}

	public Timestamp getExpiryDate()
	{
		return expiryDate;
	}

	/**
	 * filePath names the output directory, not a file. The first call writes the data there, and
	 * later calls return the cached File whatever directory they pass.
	 */
	public File getDocumentFile(String filePath)
	{
		if(dataFile == null)
			selectDataForFile(filePath);
		return dataFile;
	}

	/**
	 * Reads file_data for this record's datafile_pk and passes each value to setFileData with the
	 * target directory; no result leaves dataFile null.
	 */
	private void selectDataForFile(String filePath)
	{
		String sql = selectFileDataSQL + " where datafile_pk = "+datafilePrimaryKey;
		query.setConnection(org.bratezo.core.Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();
		if(dataSet != null)
		{
			for(int i = 0; i < dataSet.size(); i++)
			{
				Vector currentRow = (Vector) dataSet.elementAt(i);
				setFileData(filePath, currentRow.elementAt(0));
			}
		}
		else
			return;
	}
	
	/**
	 * Builds the target from the directory, the platform separator and the trimmed fileName, so
	 * directory /tmp with name "a.pdf " gives /tmp/a.pdf on Unix, and keeps that File in dataFile.
	 * It handles both a byte array and an InputStream, and null clears dataFile; fileName must
	 * already be set.
	 */
	public boolean setFileData(String outputFilePath, Object value)
	{
		if(value == null)
		{
			dataFile = null;
		}
		else if(value instanceof byte[])
		{
			byte[] data = (byte[]) value;

			logger.debug("File size on retrieval is " + data.length);

			String tempFileName = outputFilePath + System.getProperty("file.separator") +fileName.trim();
			try
			{
				dataFile = new File(tempFileName);
				FileOutputStream fos = new FileOutputStream(dataFile);

				for (int i = 0; i < data.length; i++)
				{
					fos.write(data[i]);
				}
				fos.close();
			}
			catch (FileNotFoundException fex)
			{
				logger.error(fex);
				return false;
			}
			catch (IOException ioex)
			{
				logger.error(ioex);
				return false;
			}
		}
		else if(value instanceof InputStream)
		{
			try
			{
				InputStream is = (InputStream) value;
				String tempFileName = outputFilePath + System.getProperty("file.separator") + fileName.trim();
				dataFile = new File(tempFileName);
				FileOutputStream fos = new FileOutputStream(dataFile);

				// One-byte buffer: each read returns 1 until the stream ends with -1, which stops
				// the loop.
				byte[] buffer = new byte[1];
				while(is.read(buffer) > 0)
				{
					fos.write(buffer);
				}
				fos.close();
				return true;
			}
			catch (FileNotFoundException fex)
			{
				logger.error(fex);
				return false;
			}
			catch (IOException ioex)
			{
				logger.error(ioex);
				return false;
			}
		}
		return false;
	}

	/**
	 * Points the cached file at a local file, so getDocumentFile returns it without a query; the
	 * path and name are taken from the File.
	 */
	public boolean setSelectedFile(File selectedFile)
	{
		if(selectedFile != null)
		{
			this.dataFile = selectedFile;
			this.filePath = selectedFile.getPath();
			this.fileName = selectedFile.getName();
			return true;
		}
		else
			return false;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
