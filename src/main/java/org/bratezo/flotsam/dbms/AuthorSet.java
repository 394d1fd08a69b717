/*
 * Combo box of authors whose visible items are display names, while its selection is read and set
 * by author ID. fetchAuthors loads the raw author rows and adds one combo item per row in the same
 * order, so a combo index is also an index into authorList.
 */
package org.bratezo.flotsam.dbms;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.bratezo.util.BasicCombo;

public class AuthorSet extends BasicCombo {
	protected     JComboBox     typeCombo  = new JComboBox();
	private       Vector        authorList = null;
	
	private       boolean       DEBUG = true;
	
	public AuthorSet() {
		this.setLabel("Author");
	}
	public void fetchAuthors(){
		
		authorList = (new AuthorCollection()).getAuthorSet();
		
		if (authorList != null) {
		   for (int i=0; i<authorList.size(); i++) {
			 Vector row = (Vector) authorList.elementAt(i);
			 // Item text is the trimmed given name and family name joined by a space; for example,
			 // "Ann " and "Lee" give "Ann Lee".
			 String authorInfo = ((String)row.elementAt(1)).trim()+" "+((String)row.elementAt(2)).trim(); 
			 typeCombo.addItem(authorInfo);
		   }
		   if (DEBUG){System.out.println("AuthorSet: fetchAuthors: found "+authorList.size()+" rows.");}
	    } else {
	      if (DEBUG){System.out.println("AuthorSet: fetchAuthors: found zero rows.");}
	    }
		SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                setDataField(typeCombo); // Important NOT to call this.setDataField(...) as this will
                                         // NOT work.
              }});	
	}
	public int getSelectedIndex(){
		return typeCombo.getSelectedIndex();
	}
	
	public String getSelectedAuthor(){
		// Returns an empty string when nothing is selected (index -1); otherwise it returns column
		// 0 of the matching row, the author ID.
		if (typeCombo.getSelectedIndex() < 0) return "";
		Vector row = (Vector)authorList.elementAt(typeCombo.getSelectedIndex());
		return  (String)row.elementAt(0);
	}

	public Object getSelectedItem(){ // Overrides and obscures the JComboBox method. 
		return this.getSelectedAuthor(); // We want the code to return only the author's key.
	}
	
	public void setSelectedItem(Object item){
		String matchingKey = (String)item;
		boolean matchedAuthorKey = false;
		
		// Loads the list on first use so that an ID can be selected before fetchAuthors has been
		// called.
		if (authorList==null) {
			fetchAuthors();
		};
		
		for (int i=0; authorList != null && i < authorList.size();i++){
			Vector row = (Vector)authorList.elementAt(i);
			String primaryKey = ((String)row.elementAt(0)).trim();
			// Keys match after trimming both sides and ignoring case, so item "a12" selects a row
			// whose ID is "A12 "; the first match wins.
			if (primaryKey.equalsIgnoreCase(matchingKey.trim())) {
				typeCombo.setSelectedIndex(i); // This will also fire a selection event.
				matchedAuthorKey=true;
				if (DEBUG){System.out.println("AuthorSet: setSelectedItem: matched "+item+" to "+typeCombo.getSelectedItem());}
				break;
			}
		}
		if (DEBUG&!matchedAuthorKey){System.out.println("AuthorSet: setSelectedItem: could not match "+item+" to any row in the current list.");}
	}
	
	
}
