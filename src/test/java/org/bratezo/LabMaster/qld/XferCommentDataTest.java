/*
 * Checks the transfer of clinical comments against a freshly built database. Comment lines go into
 * clincomm, and two of their codes get clincomm_header rows. TransferComments then runs, and the
 * headers are read back in code order to check their text and that no header was added for the
 * code that had none.
 */
package org.bratezo.LabMaster.qld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import org.bratezo.LabMaster.Common;
import org.bratezo.TestDatabase;
import org.junit.Test;

/** XferCommentData copies each comment's text onto its header; a code with no header is skipped. */
public class XferCommentDataTest {

    @Test
    public void copiesCommentTextOntoTheHeaders() throws Exception {
        TestDatabase.build();
        // RPT has two lines, so its header must end up holding both texts. The check below only
        // looks for each part, not for how they are joined.
        Common.executeSQL("insert into clincomm (clin_code, line_num, r_text) values ('RPT', 1, 'Repeat sample')");
        Common.executeSQL("insert into clincomm (clin_code, line_num, r_text) values ('RPT', 2, 'within a week')");
        Common.executeSQL("insert into clincomm (clin_code, line_num, r_text) values ('NRM', 1, 'Normal result')");
        // ORF has a line but no header row; the final count of 2 shows it gets none.
        Common.executeSQL("insert into clincomm (clin_code, line_num, r_text) values ('ORF', 1, 'No header')");
        Common.executeSQL("insert into clincomm_header (clin_code, description) values ('RPT', 'Repeat')");
        Common.executeSQL("insert into clincomm_header (clin_code, description) values ('NRM', 'Normal')");
        new XferCommentData().TransferComments();
        Statement st = Common.getConnection().createStatement();
        ResultSet rs = st.executeQuery("select clin_code, comment_text from clincomm_header order by clin_code");
        // Ordered by clin_code, NRM comes before RPT, so the first row is the single-line comment.
        assertTrue(rs.next());
        assertEquals("Normal result", rs.getString(2).trim());
        assertTrue(rs.next());
        assertTrue(rs.getString(2), rs.getString(2).contains("Repeat sample") && rs.getString(2).contains("within a week"));
        rs = st.executeQuery("select count(*) from clincomm_header");
        rs.next();
        assertEquals(2, rs.getInt(1));
        st.close();
    }
}
