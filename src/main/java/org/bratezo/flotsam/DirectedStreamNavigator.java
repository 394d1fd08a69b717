/*
 * Extends StreamNavigator so that each image-button action steps through a list of names. getFiles
 * fills pixList with a directory's entries, or with one .jpg name. imageButton_actionPerformed
 * shows the entry at currentPicNum under the picRef prefix, then advances the index.
 */
package org.bratezo.flotsam;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

public class DirectedStreamNavigator extends StreamNavigator {
	protected int currentPicNum = 0;
	protected Vector fileVector = new Vector();
	String picRef = "FullScreen/";
	protected String [] pixList = {""};
	
	void imageButton_actionPerformed(ActionEvent e) {
		if (URLBase==null || pixList.length==0) return;
		System.out.println(picRef+pixList[currentPicNum]);
		setImage(picRef,pixList[currentPicNum]);
		currentPicNum++;
		// Wrapping keeps the index inside pixList. With three names, clicks show entries 0, 1 and
		// 2, then 0 again.
		if (currentPicNum>=pixList.length) {
			currentPicNum = 0;
		}
	}
	
	public void getFiles(String fileName) {
		if (fileName.length()>0) {
			File fileList = new File(fileName);
			if (fileList.isDirectory()) {
				pixList = fileList.list();
				currentPicNum = 0;
				for (int i=0;i<pixList.length;i++) {
					if (pixList[i].endsWith("jpg") || pixList[i].endsWith("gif")) {
						File thisFile = new File(fileList+File.separator+ pixList[i]);
						fileVector.addElement(thisFile);
					}
				}
			} else if (fileList.getName().endsWith("jpg")) {
				pixList[0] = fileList.getName();
			}
			for (int i=0;i<pixList.length;i++) System.out.println(pixList[i]);
		} else {
			System.out.println("Error in file names??? ");
		}
	}
}
