package org.bratezo.LabMaster.dbms;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.table.BaseTable;

/** 
 *
 * An interface allowing management of Clinical Comment codes table. Allows insertion, update and deletion of rows.
 */
public class ClinicalCommentHeaderTable extends BaseTable {
    private boolean isDataEditable=true;//items are editable by default.
   
   static private Logger logger = Logger.getLogger(ClinicalCommentHeaderTable.class.getName());

   /** definition of behaviour for this table */
    ClinicalCommentHeaderCollection collection=new ClinicalCommentHeaderCollection();
     
    /**
     * Creates new frame ClinicalCommentHeaderTable
     */
    public ClinicalCommentHeaderTable() {
    }
    //Test MAIN Routine
    private boolean DEBUG=true;
    public static void main(String args[]) {
        String homeDir;
        
        // Any command-line argument skips both the log4j and Common setup.
        if(args.length==0){
            homeDir=System.getProperty("user.home");
            PropertyConfigurator.configure(homeDir+"/log4j.properties"); //location of log4j properties file
            Common.build(homeDir+"/testdbms.conf");   // 'testdbms.conf' can be used to store DB details while testing.
        }
        ClinicalCommentHeaderTable table=new ClinicalCommentHeaderTable();
        table.setSize(400,600);
        table.initialise();
        table.setVisible(true);
    }
    /**
     * Performs initialisation of content before being visible.
     */
    public void initialise(){
        super.initialise(); // initial set up of tools and components  
        
        setTitle("List of Clinical Comment Codes");
        
        // isDataEditable is read here and on line 398. processParameters must therefore run before
        // initialise for EDIT_MODE to have any effect.
        collection.setDataEditable(isDataEditable); //only new collection variables can be set here  
        // The data is loaded before the collection is attached as the data store.
        this.collection.getDataSet(); //force load of data table.
        collection.setParentFrame(this);
        this.setDataStore(collection);
        if (!this.isDataEditable){
            deleteButton.setEnabled(false);
            insertButton.setEnabled(false);
            updateButton.setText("Details");
            updateButton.setToolTipText("View details for the selected clinical comment");
        }
        spareButton1.setText("Search");
        spareButton1.setVisible(true);
        setSize(400,600);
        setVisible(true);

    }
    /**
     * processParam decodes optional parameters passed in. For this table:
     *   EDIT_MODE=TRUE  - allows changes to data
     * 	 EDIT_MODE=FALSE - allows viewing but not changing the data 	
     */
    public void processParameters(){
        
        if (this.params!=null){
            
            for(NNSMenuParameters row:this.params){
                
                String psCode=row.getParamCode();
                if (row.getParamCode().equalsIgnoreCase("EDIT_MODE")){
                    if (row.getParamValue().equalsIgnoreCase("TRUE")){
                        this.isDataEditable=true;
                    }else{
                        // Any EDIT_MODE value other than TRUE, in any letter case, makes the table
                        // read-only. If the parameter appears more than once, the last row wins.
                        this.isDataEditable=false;
                    }
                    
                }
            }
        }
        
    }
    /**
     * called to add a new row
     */
    public void insertButton_actionPerformed(ActionEvent e){
        collection.setParentFrame(this);
        collection.insertRow();
    }
    /**
     * common interface requirements for update logic
     */
    public void updateButton_actionPerformed(ActionEvent e){ 
        Integer currentRow=getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
    }
    
    public void deleteButton_actionPerformed(ActionEvent e){
        if(super.confirmDelete()){
            // The row number is captured before the thread starts, so changing the selection
            // during the delete does not change which row is removed.
            final Integer currentRow=getSelectedRowNumber();
            final Color bg = deleteButton.getBackground();
            deleteButton.setText ("Running...");  //change look of button while the delete runs.
            deleteButton.setBackground (Color.RED);
            deleteButton.setForeground (Color.WHITE);
            // deleteRow runs off the event thread so the window keeps repainting. The button is
            // restored through invokeLater because Swing components are updated on the event
            // thread.
            Thread thread = new Thread() {
                public void run () {
                    collection.deleteRow(currentRow);
                    SwingUtilities.invokeLater (new Runnable() {
                        public void run () {
                            deleteButton.setBackground(bg);//restore local changes to button
                            deleteButton.setForeground(Color.BLACK);
                            deleteButton.setText("Delete");
                            repaint ();
                        }
                    });
                }
            };
            thread.start ();     
        }
    }
    /**
     * Called on a right click in the table. 
     * Prompts for search string to match with clinical comment ID
     * 
     */ 
    public void runRightClick(int row,int col){
        String s = JOptionPane.showInputDialog(
                this,
                "Enter Starting Letters of ID");

        //If a string was returned, say so.
        if ((s != null) ) {
            // An empty entry is still passed to doQuery. Only Cancel, which returns null, skips
            // the query, and the row and column of the click are not used.
            this.collection.doQuery(s.toUpperCase());
        }     
    }
    /**
     * Called when user clicks on the spare (SEARCH) button. 
     * Prompts for search string to match with text of comment parameter
     * 
     */ 
    public void spareButton1_actionPerformed(ActionEvent e){
        String s = JOptionPane.showInputDialog(
                this,
                "Enter comment fragment to find");
        //If a string was returned, and is not null do lookup
        if ((s != null) && (s.trim().isEmpty()==false) ) {
            this.collection.doTextSearch(s);
        }    
        
    }
}
