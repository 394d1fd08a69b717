package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.dbConnection;

public class SampleFinderFrame extends JFrame implements PropertyChangeListener {
	
private boolean isStandAlone = false ;
	private Frame parentFrame = null;
	private BorderLayout borderLayout1 = new BorderLayout();
	private SampleFinderPanel sampleFinder = new SampleFinderPanel();

	//Construct the frame
	public SampleFinderFrame() {
		try  {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	//Component initialization
	private void jbInit() throws Exception  {

		getContentPane().setLayout(borderLayout1);
		this.setSize(600,400);
		this.setTitle("Search For A Sample");
		getContentPane().add(sampleFinder, BorderLayout.CENTER);
		
	}
	/** Manages the setting up of the object after all other properties have
	 * been entered.
	 */
	public void initialise() {
		// Runs the finder panel as a sub-form and routes its SELECTED_SAMPLE events to this frame.
		// Call this after setParentFrame so the offset position can be applied.
		sampleFinder.setRunStatus(false) ;
		sampleFinder.setParentFrame(this) ;
		sampleFinder.addPropertyChangeListener("SELECTED_SAMPLE",this);
		// Places the window 50 pixels right of and below the parent, for example at 150,150 for a
		// parent at 100,100.
		if(parentFrame != null) this.setLocation(parentFrame.getX()+50,parentFrame.getY()+50);
	}
	
	/** Sets the parent of this frame to f.
	 * @param f is the Frame that this panel is being launched from.
	 */
	public void setParentFrame(Frame f) {
		parentFrame = f ;
	}
	/** Is used to indicate that the object has to be set up to run as though
	 * a stand alone program, not a sub-program of another frame.
	 * @param stat is the boolean value, true if the service is to run as a 
	 * standalone, false for subservient to another program.
	 */
	public void setRunStatus(boolean stat) {
		isStandAlone = stat ;
	}
	/** Main method used to allow this code to be used in a stand alone
	 * scenario as well as for testing.  It must behave as if the form was 
	 * being called from another app.
	 * @param args the first argument, if given, is the path to the config 
	 * file; otherwise a default test config file is loaded.
	 */
	public static void main(String[] args) {
		// load up the default test config file
		if(args.length == 0) {
			// The default test config is loaded before the frame is built. A config given as an
			// argument is loaded only after the frame is shown.
			org.bratezo.LabMaster.Common.build("C:/users/labuser/testLabdbms.conf") ;
		}
		
		SampleFinderFrame sff = new SampleFinderFrame();
		sff.initialise() ;
		sff.setVisible(true) ;
		
		if(args.length > 0) org.bratezo.LabMaster.Common.build(args[0]) ;
		
		// The user name NOBODY means no one is logged in yet, so the login dialog is shown. With
		// no connection after login, the program exits with status -1.
		if(org.bratezo.LabMaster.Common.getDBMSUser().equalsIgnoreCase("NOBODY")) {
			dbConnection userData = new dbConnection(sff.getRootPane(),false) ;
			org.bratezo.LabMaster.Common.setDBMSUser(userData.getUserName()) ;
			org.bratezo.LabMaster.Common.setUserPassword(userData.getPassword()) ;
			if(org.bratezo.LabMaster.Common.getConnection() == null) {
				org.bratezo.LabMaster.Common.showMessage("No Database Connection","Failed to connect to database - terminating.") ;
				System.exit(-1) ;
			}
			else  sff.setTitle(sff.getTitle() + " - " + org.bratezo.LabMaster.Common.getCurrentDBMS() + 
									" on " + org.bratezo.LabMaster.Common.getCurrentHost() +
									" as " + org.bratezo.LabMaster.Common.getDBMSUser()) ;
			userData = null ;
		}

	}
	/** Performs any tidying up that needs to be done before the form will 
	 * close.
	 */
	public void cleanup() {
		sampleFinder.cleanup() ;
	}
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName() ;
		if(propertyName.equals("SELECTED_SAMPLE")) {
			Sample sam = (Sample)e.getNewValue() ;
			if(sam != null) {
				// Passes on only a non-null selection, with a null old value, so listeners on this
				// frame are notified again even if the same sample is picked twice.
				firePropertyChange("SELECTED_SAMPLE",null,sam) ;
				System.out.println("SampleFinderFrame: Got sample "+sam.getSampleID()) ;
			}
		}
	}
}
