package org.bratezo.flotsam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.bratezo.flotsam.dbms.Common;

public class DBMSStreamNavigator extends StreamNavigator {
	// Generates a series of display events from a list of images in the database.
	protected String imageSet = "*";		// selects a set of images for display purposes

	// Initialize a Vector object (the database objectlist) for storing SQL info on objects.
	protected Vector objectList = new Vector();
	protected int currentImage = 0;

	protected String pictureFrameTitle = "Displaying Images for Sequence ";

	// constructor
	public DBMSStreamNavigator() {
		super();
	}

	public void setImageSet(String set) {
		imageSet = set;
	}

	public void getFiles() {
		// uses the imageSet attribute to find images.
		getFiles(imageSet);
	}

	/**
	 * The query's columns must follow the getFiles layout: 0 object id, 1 name, 2 url path, 3 url
	 * base, 4 description, 5 type code, 6 order number, 7 display time.
	 */
	public void getSelectedItems(String SQL) {
		objectList.removeAllElements();
		java.sql.Connection dbConn = Common.getConnection();
		if (dbConn == null) {
			return;
		}

		if (DEBUGMODE) {
			System.out.println("DBMSStreamNavigator: getSelectedItems: executing:\n" + SQL);
		}
		try {
			Statement sql = dbConn.createStatement();
			ResultSet rs = sql.executeQuery(SQL);
			ResultSetMetaData rsmd =  rs.getMetaData();
			int colCount = rsmd.getColumnCount();

			int numcol;
			int rowCount = 0;
			while (rs.next()) {
				Vector data = new Vector();
				for (numcol = 1; numcol <= colCount; numcol ++) {
					Object o = new Object();
					o = rs.getObject(numcol);
					if (!rs.wasNull()) {
						data.addElement(o);
					} else {
						data.addElement(null);
					}
				}
				// Pad the row so that all eight expected columns can be addressed
				while (data.size() < 8) {
					data.addElement(null);
				}
				objectList.addElement(data);
				rowCount ++;
			}
			rs.close();
			sql.close();
			System.out.println("DBMSStreamNavigator: Found " + rowCount + 
												" image references.");
		} catch (SQLException sex) {
			sex.printStackTrace();
		}
	}

	public void getFiles(String setName) {
		imageSet = setName;

		// Read all objects of the given sequence from the database, and store in member object list
		objectList.removeAllElements();
		java.sql.Connection dbConn = Common.getConnection();
		if (dbConn == null) {
			return;
		}

		// Column order here fixes the row index every getter and setter uses, so changing it means
		// changing all of them; no padding follows because this select always returns eight
		// columns.
		String SQL = "select object_sequence.object_id, objectstore.name, objectstore.url_path, objectstore.url_base, " +
								"objectstore.description, objectstore.object_type_code, object_sequence.order_number, " +
								"object_sequence.display_time " +

		  				"from object_sequence, objectstore " +
						"where object_sequence.sequence_id = ?" +
						" and objectstore.object_id = object_sequence.object_id" + 
						" order by object_sequence.order_number, objectstore.name";

		if (DEBUGMODE) {
			System.out.println("DBMSStreamNavigator: getFiles: executing:\n" + SQL);
		}

		try {
			PreparedStatement sql = dbConn.prepareStatement(SQL);
			// The set name is trimmed and bound as a parameter rather than concatenated into the
			// SQL text.
			sql.setString(1, setName.trim());
			ResultSet rs = sql.executeQuery();
			ResultSetMetaData rsmd =  rs.getMetaData();
			int colCount = rsmd.getColumnCount();

			// Extract data from database
			int numcol;
			int rowCount = 0;
			while (rs.next()) {
				Vector data = new Vector();
				for (numcol = 1; numcol <= colCount; numcol ++) {
					Object o = new Object();
					o = rs.getObject(numcol);
					if (!rs.wasNull()) {
						data.addElement(o);
					} else {
						data.addElement(null);
					}
				}
				objectList.addElement(data);
				rowCount ++;
			}
			rs.close();
			sql.close();
			System.out.println("DBMSStreamNavigator: Found " + rowCount + 
												" image references.");
		} catch (SQLException sex) {
			sex.printStackTrace();
		}
	}

	public synchronized void playSequence() {
		playSequence(0);
	}

	/**
	 * Both this and showImage are synchronized on the same object, so a showImage call from
	 * another thread waits until the whole sequence finishes.
	 */
	public synchronized void playSequence(int fromImage) {
		// Runs image sequence from beginning of sequence - optionally from
		// point specified
		// dieNow is an instance variable set elsewhere to halt the sequence if necessary

		if (DEBUGMODE) {
			System.out.println("Playing from sequence " + fromImage);
		}
		String URL = "";

		for (int i = fromImage; i < objectList.size(); i++) {
			currentImage = i;
			showImage(i);

			// Keep displaying images for time specified (2 seconds default or
			// time specified in database)
			try {
				if (getImageDisplayTime() >= minDisplayTime) {
					// Sleeps the larger of the row's display time and minDisplayTime, e.g. 500
					// with a minimum of 1000 waits 1000.
					Thread.sleep(getImageDisplayTime());
				} else {
					Thread.sleep(minDisplayTime);
				}
			} catch (InterruptedException iex) {}

			// dieNow is checked only after the sleep, so a cancel takes effect once the current
			// image's delay has passed.
			if (dieNow) {
				if (DEBUGMODE) {
					System.out.println("PlaySequence: cancelled at image " + 
														currentImage);
				}
				break;
			}
		}

		if (DEBUGMODE) {
			System.out.println("End of sequence - total images displayed: " +
													currentImage);
		}
	}

	public void reverseSequence(int fromImage) {
		// Shows the images found by previous existing getFiles() method,
		// but runs them in the reverse order.
		if (DEBUGMODE) {
			System.out.println("Playing in reverse from sequence " + fromImage);
		}

		// fromImage must be below getImageCount(); this loop has no delay between images.
		for (int i = fromImage; i >= 0; i--) {
			currentImage = i;
			showImage(i);
			if (dieNow) {
				System.out.println(" reverseSequence: cancelled.");
				break;
			}
		}

		System.out.println("reverseSequence: At beginning of sequence.");
	}

	public String getImageFileName() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		String fileName;
		fileName = row.elementAt(1).toString().trim();

		return fileName;
	}

	public void setImageFileName(String name) {
		Vector row = (Vector)objectList.elementAt(currentImage);
		row.setElementAt(name, 1);
	}

	public String getImageURLBase() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		try {
			return row.elementAt(3).toString().trim();
		} catch (NullPointerException npe) {
			return "";
		}
	}

	public String getImageURLPath() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		try {
			return row.elementAt(2).toString().trim();
		} catch (NullPointerException npe) {
			return "";
		}
	}

	public void setImageURLPath(String urlPath) {
		Vector row = (Vector)objectList.elementAt(currentImage);
		row.setElementAt(urlPath, 2);
	}

	public void setImageURLBase(String urlBase) {
		Vector row = (Vector)objectList.elementAt(currentImage);
		row.setElementAt(urlBase, 3);
	}

	public String getImageDescription() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		try {
			return row.elementAt(4).toString().trim();
		} catch (NullPointerException npe) {
			return "";
		}
	}

	public void setImageDescription(String desc) {
		Vector row = (Vector)objectList.elementAt(currentImage);
		row.setElementAt(desc, 4);
	}

	public int getImageDisplayTime() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		try {
			// The column must hold an Integer; a null value makes unboxing throw, which yields the
			// 2000 ms default.
			return (Integer)row.elementAt(7);
		} catch (NullPointerException npe) {
			return 2000;
		}
	}

	public String getImageTypeCode() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		try {
			return row.elementAt(5).toString().trim();
		} catch (NullPointerException npe) {
			// A null type code is treated as an image.
			return "IMAGE";
		} catch (ArrayIndexOutOfBoundsException aie) {
			return "";
		}
	}

	public int getImageDisplayOrder() {
		Vector row;
		row = (Vector)objectList.elementAt(currentImage);

		try {
			return (Integer)row.elementAt(6);
		} catch (NullPointerException npe) {
			return -1;
		}
	}

	public void setImageDisplayOrder(Integer order) {
		Vector row = (Vector)objectList.elementAt(currentImage);
		row.setElementAt(order, 6);
	}

	public void setImageDisplayTime(int time) {
		setImageDisplayTime(new Integer(time));
	}

	public void setImageDisplayTime (Integer time) {
		Vector row = (Vector)objectList.elementAt(currentImage);
		// Removing then inserting at 7 keeps the display time in its slot; the row must already
		// have eight elements.
		row.removeElementAt(7);
		row.add(7, time);
	}

	public int getImageCount() {
		return objectList.size();
	}

	public synchronized void showImage(int imageNum) {
		// Shows the given image from the list, building its URL from the
		// base, path and name columns of the row.
		// Or, if the entry is not of type IMAGE, execute it as a system command.
		String URL = null;
		Vector row;
		row = (Vector)objectList.elementAt(imageNum);

		try {
			// The URL is base, then path, then name, e.g. "b/", "p/" and "n.jpg" give "b/p/n.jpg";
			// any null column leaves it empty.
			URL = row.elementAt(3).toString().trim() + row.elementAt(2).toString().trim() + row.elementAt(1).toString().trim();
		} catch (NullPointerException npe) {
			URL = "";
		}
		// Set before the message so getCurrentObjectID reports this row.
		currentImage = imageNum;

		if (URL.trim().equalsIgnoreCase(""))
			Common.showMessage("Bad or Missing URL for Image", "Image ID " + currentImage + "\n" +
																"(" + getCurrentObjectID() + ")" +
																" has no URL - can't load!");
		else {
			if (DEBUGMODE) {
				System.out.println("DBMSStreamNavigator:showImage: Setting image URL to " + URL.trim());
			}
			if (getImageTypeCode().equalsIgnoreCase("IMAGE")) {
				super.setImage(URL);
				setTitle("Viewing " + getImageURLBase() + getImageURLPath() + getImageFileName());
			} else {
				// Rows whose type is not IMAGE have their URL run as a system command for the
				// row's display time.
				super.executeSystemCommand(URL, getImageDisplayTime());
			}
		}
	}

	public void advanceSequence(int increment) {
	  // use negative numbers to go backwards

	  // calculate new frame number based on increment - subject to bound

	  int newFrame = currentImage + increment;
	  // Clamps to the list, e.g. five images, current 3, increment 4 gives 4 rather than 7.
	  if (newFrame >= getImageCount()) newFrame = getImageCount() - 1;
	  if (newFrame < 0) newFrame = 0;

	  showImage(newFrame);
	}

	public void getFirstImage() {
	  showImage(0);
	}

	public void getLastImage() {
	  showImage(objectList.size() - 1);
	}

	public int getCurrentObjectID() {
		Vector row = (Vector)objectList.elementAt(currentImage);
		// Object id must map to Integer; a null id throws on unboxing.
		return (Integer)(row.elementAt(0));
	}

        public void removeCurrentRow() {
          removeRow(currentImage);

          // Keep currentImage within the bounds of the remaining rows
          if (currentImage >= objectList.size()) currentImage = objectList.size() - 1;
          if (currentImage < 0) currentImage = 0;
        }

        public void removeRow(int rowID) {
          objectList.removeElementAt(rowID);
        }

	public void close() {
		// currently, nothing to do
	}

}
