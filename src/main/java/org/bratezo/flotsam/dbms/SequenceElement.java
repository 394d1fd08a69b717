package org.bratezo.flotsam.dbms;

import org.bratezo.util.SQLWrapper;

/**
 * One row of object_sequence, linking an object to a sequence with its order and display time;
 * each instance opens its own connection.
 */
public class SequenceElement {
	private String sequenceCode;
	private int objectID = 0;
	/**
	 * Defaults of 100 for order and 2000 milliseconds for display time are also what zero is
	 * written as, and what delete resets to.
	 */
	private int orderNumber = 100;
	private int displayTime = 2000;
	private String errMess = "";
	private SQLWrapper dbms = new SQLWrapper();
	private boolean DEBUGMODE=false;

    /**
	 *  
	 * This constructor opens the dbms connection used by
	 * the sequence element, with the given debug setting.
	 * The more common approach is to run without arguments,
	 * so that the DEBUGMODE is off by default.
	 */
    public SequenceElement(boolean debug) {
        DEBUGMODE=debug;
        if (DEBUGMODE) System.out.println("SequenceElement: establishing dbms connection on startup.");
        dbms.setConnection(Common.getConnection());
    }
	
	   /**
	    *  
	    * This constructor opens the dbms connection used by
	    * the sequence element.
	    * This is the DEBUGMODE off by default version of the
	    * constructor.
	    */
	     public SequenceElement() {
	         if (DEBUGMODE) System.out.println("SequenceElement: establishing dbms connection on startup.");
	         dbms.setConnection(Common.getConnection());
	     }
	     
		 public void setSequenceCode(String code) {
			sequenceCode = code;
		}
		
		public void setDebugMode(boolean dbm) {
		    DEBUGMODE=dbm;
		}

		public void setObjectID(int id) {
			objectID = id;
		}

		public void setOrderNumber(int order) {
			orderNumber = order;
		}

		public void setDisplayTime(int millis) {
			displayTime = millis;
		}

		/**
		 * insert
		 * 
		 * Add the contents of the current object to dbms.
		 * 
		 * @return true if successful, false otherwise
		 */
		public boolean insert() {
			// Zero marks an unset object; the reason is left in errMess, while a database failure
			// returns false without a message.
			if (objectID == 0) {
				errMess = "Object Id of 0 or null is not acceptable.";
				return false;
			}
			String sql =
				"insert into object_sequence (sequence_id, object_id, order_number, display_time) " + " values (" 
				    + getSQLSequenceCode() + "," + getSQLObjectID() + "," + getSQLOrderNumber() + "," + getSQLDisplayTime() + ")";
			if (DEBUGMODE) System.out.println("SequenceElement: "+sql);
			boolean OK = dbms.executeSQL(sql);
			if (OK) {
			   //ok ..
			}
			else { 
			    return false;
			}
			return true;
		}

		/**
		 * update
		 * 
		 * Make changes to the object in dbms based on current stored data.
		 * Returns a boolean, representing successful completion.   Successful
		 * completion is interpreted as the obvious condition---ie if yes,
		 * then the update was successfully completed as it was requested.
		 * @return boolean true or false
		 */
		public boolean update() {
			// No zero check on objectID here: an unset id becomes "object_id = null", which
			// matches no rows.
			String sql =
				"update object_sequence set display_time = " + getSQLDisplayTime() 
				    + ", order_number = " + getSQLOrderNumber() 
				    + "  where object_id = " + getSQLObjectID()
				                 + " and sequence_id = " + getSQLSequenceCode();
			if (DEBUGMODE) System.out.println("SequenceElement: update "+sql);
			return dbms.executeSQL(sql);
		}
		/**
		 * delete
		 * 
		 * Remove itself from the dbms and reset the stored values
		 * @return boolean true or false
		 */
		public boolean delete() {
			String sql = "delete from object_sequence where object_id = " + getSQLObjectID()
			    + " and sequence_id = " + getSQLSequenceCode();
			if (DEBUGMODE) System.out.println("SequenceElement: delete "+sql);
			boolean OK = dbms.executeSQL(sql);
			if (OK) {
				objectID = 0;
				// After a successful delete the element is back to its unset state, so insert
				// refuses it until a new object id is given.
				sequenceCode = "";
				orderNumber = 100;
				displayTime = 2000;
			}
			return OK;
		}
		/**
		 * get methods for creating correct sql to enter details in dbms
		 */
		private String getSQLSequenceCode() {
			// A sequence code that is empty or blank is written as SQL null; one never set throws
			// a NullPointerException here.
			if (sequenceCode.trim().equals("")) {
				return "null";
			}
			else {
			return "'" + sequenceCode.trim().replace("'", "''") + "'";
			}
		}
 		private String getSQLOrderNumber() {
			// Zero order or time is replaced by the default, so 0 can never be stored: orderNumber
			// 0 is written as 100, displayTime 0 as 2000.
			if (orderNumber == 0) {
			   return "100";
			} 
			else {
				return "" + orderNumber;
			}
		}
 		private String getSQLDisplayTime() {
 			if (displayTime == 0) {
			   return "2000";
			} 
			else {
				return "" + displayTime;
			}
		}
		private String getSQLObjectID() {
			if (objectID == 0) {
			   return "null";
			}
			else {
				return "" + objectID;
			}
		}
		public String getErrorMessage() {
			return errMess;
		}
}
