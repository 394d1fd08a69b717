package org.bratezo.flotsam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.bratezo.flotsam.dbms.Common;

/** 
 * <B>Class FileStreamNavigator</B><BR> 
 *
 *	FileStreamNavigator class extends StreamNavigator to display images       
 * 	directly from the hard drive                              
 *
 */
public class FileStreamNavigator extends StreamNavigator {
	/**
	 * When true, file lists and paths are logged to standard output.
	 */
	protected boolean DEBUG = true;
	protected String imageSet = "*";
	protected Vector objectList = new Vector();
	protected int currentImage = 0;
	protected int lastImage = -1;

	protected String pictureFrameTitle = "Displaying Images for Subdirectory ";

  /**
   * Component initialisation routine
   * @exception Exception
   */
  protected void jbInit() throws Exception {
    super.jbInit();
  }
  
	/** 
	 * 	Actually builds a file list 
	 * @param fileList List of File objects
	 */
	public void getFiles(Vector fileList) {
		// Uses the given vector itself as the list and drops the current one.
		objectList = fileList;
	}
  
	/** 
	 * 	Actually builds a file list 
	 * @param fileName Strings specifying directory to be searched, or single file
	 */
	public void getFiles(String fileName) {
		// Blank or all-space names are rejected before anything is searched.
		if (fileName.trim().equals("")){
			Common.showMessage("You didn't enter a file name. Right-click to search.");
			return;
		}
		String [] pixList = {""};
		if (fileName.length()>0) {
			File fileList = new File(fileName);
			if (fileList.isDirectory()) {
				// All directory entries go into pixList, but only image types are added to
				// objectList; matching ignores case.
				pixList = fileList.list();
				for (int i=0;i<pixList.length;i++) {
					if (pixList[i].toUpperCase().endsWith("JPG") 
							|| pixList[i].toUpperCase().endsWith("JPEG")
							|| pixList[i].toUpperCase().endsWith("GIF")
							|| pixList[i].toUpperCase().endsWith("TIF") 
							|| pixList[i].toUpperCase().endsWith("TIFF") 
							|| pixList[i].toUpperCase().endsWith("BMP")) {
						File thisFile = new File(fileList+File.separator+ pixList[i]);
						objectList.addElement(thisFile);
					}
				}
			} else if (fileList.getName().toUpperCase().endsWith("JPG") 
					|| fileList.getName().toUpperCase().endsWith("JPEG")
					|| fileList.getName().toUpperCase().endsWith("GIF")
					|| fileList.getName().toUpperCase().endsWith("TIF") 
					|| fileList.getName().toUpperCase().endsWith("TIFF") 
					|| fileList.getName().toUpperCase().endsWith("BMP")) {
				try {
					// For a single file the log shows its canonical path; if that path cannot be
					// read, the file is not added.
					pixList[0] = fileList.getCanonicalPath();
					objectList.addElement(fileList);
				}
				catch (IOException ioe){
					ioe.printStackTrace();
				}
			}
			if (DEBUG) for (int i=0;i<pixList.length;i++) System.out.println("FileStreamNavigator: added " + pixList[i]);
		} else {
			Common.showMessage("Can't understand file/subdir " + fileName);
			System.out.println("Error in file names??? ");
		}
	}

	/** 
	 * 	Returns the name of the current displayed image
	 * @return the name of the image, less its base and path
	 */
	public String getImageFileName() {
		// All these getters fail with an index error when the list is empty.
		return ((File)objectList.elementAt(currentImage)).getName();
	}
  
	/** 
	 * 	Returns the root of the current image's canonical path
	 * @return the path up to and including the first separator, or null
	 */
	public String getImageBase() {
		String path = "";
		try{
			File thisFile = (File) objectList.elementAt(currentImage);
			path = thisFile.getCanonicalPath();
			if (DEBUG) System.out.println("File path is " + path);
			String separator = File.separator;
			if (DEBUG) System.out.println("Separator is " + separator);
			// The root is the text up to and including the first separator, e.g. "C:\pics\a.jpg"
			// gives "C:\".
			int index2 = path.indexOf(separator);
			if (index2 > 0) {
				path = path.substring(0, index2 + 1);
				if (DEBUG) System.out.println("File path finally is " + path);
			}
			else path = separator;
			return path;
		}
		catch (IOException ioe){
			ioe.printStackTrace();
			return null;
		}
	}

	/** 
	 * 	Returns the path of the current displayed image
	 * @return the path of the image, less its base and file name
	 */
	public String getImagePath() {
		String path = "";
		File thisFile = (File) objectList.elementAt(currentImage);
		// getParent gives null for a file with no parent, and this returns null in that case.
		path = thisFile.getParent();
		if(path==null) return null;
		int index2 = path.indexOf(File.separator);
		// Removes the root, e.g. "/home/pics" gives "home/pics/" and "C:\pics" gives "\pics\".
		if (index2 ==0) {
			path = path.substring(index2+1);
		}
		else if(index2>0) {
			path = path.substring(index2);
		}
		return  path + File.separator;
	}

	/** 
	 * 	Returns the URL of the current image
	 * @return the full URL of the image
	 */
	public String getImageURL() {
		String fileName;
		try{
			fileName = ((File)objectList.elementAt(currentImage)).toURL().toString();
			return fileName;
		}
		catch (MalformedURLException mue){
			return null;
		}
	}
	
	/** 
	 * 	Returns the slide show display time
	 * @return the speed of the slide show display in milliseconds
	 */
	public int getImageDisplayTime() {
		return 2000; // in msec		
	}
	
	/** 
	 * 	The slide show speed is fixed; this setter has no effect
	 * @param time milliseconds to display between slides in slideshows
	 */
	public void setImageDisplayTime(int time) {
	}

	/** 
	 * 	Returns the count of images in the current selected/queried set
	 * @return the number of files found/selected
	 */
	public int getImageCount() {
		return objectList.size();
	}

	/** 
	 * 	Display an image from the list retrieved/selected for display
	 * @param imageNum image number in the displayed set to show
	 */
	public void showImage(int imageNum) {
		// Asking again for the image already shown only gives a start or end message and redraws
		// nothing.
		if (lastImage == imageNum) {
			if (lastImage ==0 &&  getImageCount() > 1) {
				Common.showMessage("Beginning of Set","You are at the beginning of the image set");
			}
			else if (lastImage == objectList.size()-1 && getImageCount() > 1) {
				Common.showMessage("End of Set","You are at the end of the image set");
			}
			return;
		}
		File imageFile = (File) objectList.elementAt(imageNum);
		currentImage =  imageNum;
		lastImage =  imageNum;
		super.setImage(imageFile);
	}
	
	/** 
	 * 	Display an image from the list retrieved/selected for display
	 * @param increment relative number of frames to move - e.g. 0 doesn't advance
	 */
	public void advanceSequence(int increment) {
		// Clamped to 0..count-1, so stepping past either end stays on the end image and shows its
		// message.
		int newFrame = currentImage + increment;
		if (newFrame >= getImageCount())
			newFrame = getImageCount()-1;
		if (newFrame < 0) 
			newFrame = 0;
		showImage(newFrame);
	}

	/** 
	 * 	Show the first image in the queried/selected image set
	 */
	public void getFirstImage() {
		showImage(0);
	}

	/** 
	 * 	Show the last image in the queried/selected image set
	 */
	public void getLastImage() {
		showImage(objectList.size()-1);
	}
	
	/** 
	 * 	Returns the Object (database) ID of the current image set
	 * @return the ID key of the current image in the data displayed
	 */
	public int getCurrentObjectID() {
		// Works only when the list holds Vector rows with an Integer ID first, not the File lists
		// built here.
		Vector row = (Vector) objectList.elementAt(currentImage);
		return ((Integer) row.elementAt(0)).intValue();	
	}
	
	/** 
	 * 	Removes the current row from the object list. This removes an image
	 * 	from the set being navigated using the back and forward buttons
	 */
	public void removeCurrentRow() {
		removeRow(currentImage);
		// Keeps currentImage inside the smaller list; an empty list leaves it at 0.
		if (currentImage >= objectList.size()) {
			currentImage = objectList.size() - 1; 
		}
		if (currentImage < 0) currentImage = 0;
	}
	
	/** 
	 * 	Removes the specified row from the object list. This removes an image
	 * 	from the set being navigated using the back and forward buttons
	 * @param rowID Row number of the object in the list being displayed, ranges 0 to N-1
	 */
	public void removeRow(int rowID) {
		objectList.removeElementAt(rowID);
		lastImage = -1;
	}
	
	/** 
	 * 	Rename the current file 
	 * @param base base directory of new path
	 * @param path path of the image at the base directory
	 * @return did this rename work ?
	 */
	public boolean renameFile(String base, String path, String name) {
		if (DEBUG) System.out.println("FileStreamNavigator: Renaming '" + getImageBase() + getImagePath() + getImageFileName() + 
		"' to '" + base + path + name + "'");
		boolean ok = false;
		File currentFile = (File) objectList.elementAt(currentImage);
		// The separators are added here, but the log above joins the parts without them.
		String newFileName = base + File.separator + path + File.separator + name;
		File newFile  = new File(newFileName);
		// Existing files are never overwritten; the user is told and false is returned.
		if (newFile.exists()) {
			Common.showMessage(" File '" + newFileName + "' already exists, cannot rename.");
			return false;
		}
		ok = currentFile.renameTo(newFile);
		if (ok){
				// On success the renamed file takes the old file's place in the list, so the
				// position does not change.
				objectList.removeElementAt(currentImage);
				objectList.add(currentImage,newFile);
		}
		return ok;
	}
  
	/** 
	 * 	Copy the current file 
	 * @param base base directory of new path
	 * @param path path of the image at the base directory
	 * @return did this copy work ?
	 */
	public boolean copyFile(String base, String path, String name) {
		if (DEBUG) System.out.println("FileStreamNavigator: Copying '" + getImageBase() + getImagePath() + getImageFileName() + 
		"' to '" + base + path + name + "'");
		boolean ok = true;
		File currentFile = (File) objectList.elementAt(currentImage);
	  String newFileName = base + File.separatorChar + path + File.separatorChar + name;
		File newFile = new File(newFileName);
		try{
			FileInputStream in = new FileInputStream(currentFile);
			FileOutputStream out = new FileOutputStream(newFile);
			int c;
			int BLOCKSIZE = 10240;
			byte [] data = new byte[BLOCKSIZE];
			while( (c = in.read(data)) != -1){
				// A short read writes only the c bytes read, so no stale bytes from the last block
				// are written.
				if(c<BLOCKSIZE){
					for (int i=0;i<c;i++){
						out.write(data[i]);
					}
				}
				else{
					out.write(data);
				}
			}
			in.close();
			out.close();
		}
		catch(IOException ioe){
			ioe.printStackTrace();
			// On a failed read or write, any partly written copy is left in place.
			ok = false;
		}
		return ok;
	}
}
