package org.bratezo.LabMaster.qld;

import java.util.ArrayList;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ClinicalComment;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;

/**
 * Copies each clinical comment's full text onto the matching comment header, keyed by comment
 * code.
 */
public class XferCommentData {

	public static void main(String[] args) {
		
		// With no arguments, logging and the database come from files under the user's home
		// directory; otherwise the first argument names the settings file.
		if (args.length == 0) {
			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure($HOME + "/QLD_TEST/log4j.properties");
			Common.build($HOME + "/QLD_TEST/qld_dbms.conf");
		} else Common.build(args[0]);
		XferCommentData xfd = new XferCommentData();
		xfd.TransferComments();

	}
	
	public void TransferComments() {
		ArrayList<ClinicalComment> comments = ClinicalComment.selectAll();
		for (int i = 0; i < comments.size(); i++) {
			ClinicalComment cc = comments.get(i);
			String cText = cc.getFullTextForCode(cc.getClinicalCommentCode());
			ClinicalCommentHeader cch = ClinicalCommentHeader.selectByCommentCode(cc.getClinicalCommentCode());
			// Comments with no matching header are skipped rather than created.
			if (cch != null) {
				cch.setCommentText(cText);
				cch.update();
			}
		}
	}

}
