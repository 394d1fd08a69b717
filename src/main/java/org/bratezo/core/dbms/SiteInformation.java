/*
 * Holds one site record in memory and moves it to and from site_information. select() fills every
 * field from the first row and remembers its key in storedSiteID. The setters change fields
 * freely, and update() then either inserts, when no row was read or inserted, or rewrites the row
 * under storedSiteID. Both insert and update bind values through setFields. Once the main write
 * succeeds and Common reports mirroring enabled, they repeat the same statement on the mirror
 * connection. Each method returns success as a boolean and leaves the reason for a failure in
 * lastErrorMessage.
 */
package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;

/**
 * The single site information record: the site's name, address and contacts printed in every
 * report header and footer, and the default report path. select() loads the one row of the table;
 * update() writes it back, inserting it when the table holds no row yet.
 */
public class SiteInformation
    implements Cloneable
{
    private static Logger logger = Logger.getLogger(SiteInformation.class.getName());

    /**
     * Null until a method fails, and set back to null by a successful insert or update.
     */
    private String lastErrorMessage = null;

    /**
     * True until select() finds a row or insert() succeeds; while true, update() goes to insert().
     */
    private boolean isNew = true;

    /**
     * The site ID the row was read under, so update() finds the row even when the site ID itself
     * has been edited.
     */
    private String storedSiteID = null;

    /**
     * Unloaded, every value is empty text, so report headers built before the record exists print
     * blanks.
     */
    private String siteID = ""; // char(20)
    private String siteName = ""; // varchar(255)
    private String ABN_ACN = ""; // char(20)
    private String address1 = ""; // varchar(255)
    private String address2 = ""; // varchar(255)
    private String address3 = ""; // varchar(255)
    private String phone = ""; // char(30)
    private String fax = ""; // char(30)
    private String emailAddress = ""; // varchar(255)
    private String contactPerson = ""; // varchar(255)
    private String manager = ""; // varchar(255)
    private String supervisor = ""; // varchar(255)
    private String spoolPath = ""; // varchar(255)

    /**
     * Columns are listed in the order select() reads them by index, 1 to 13.
     */
    private static String selectSQL =
        "select site_id, site_name, abn_acn, address1, address2, address3, phone, fax,"
        + " email_address, contact_person, manager, supervisor, spool_path from site_information";
    /**
     * The char columns, site_id, abn_acn, phone and fax, come back space-padded, which is why
     * select() trims every value.
     */
    private static String[] createTableSQL =
    {
          "create table site_information \n  (\n"
        + "site_id char(20) not null,\n"
        + "site_name varchar(255),\n"
        + "abn_acn char(20),\n"
        + "address1 varchar(255),\n"
        + "address2 varchar(255),\n"
        + "address3 varchar(255),\n"
        + "phone char(30),\n"
        + "fax char(30),\n"
        + "email_address varchar(255),\n"
        + "contact_person varchar(255),\n"
        + "manager varchar(255),\n"
        + "supervisor varchar(255),\n"
        + "spool_path varchar(255),\n"
        + "primary key (site_id)\n  )\n"
    };
    private static String[] createIndexSQL =
    {  };
    /**
     * Placeholders follow the same column order as selectSQL, which setFields binds as 1 to 13.
     */
    private static String insertSQL =
        "insert into site_information( site_id, site_name, abn_acn, address1, address2, address3, phone, fax,"
        + " email_address, contact_person, manager, supervisor, spool_path) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The stored key is bound last (parameter 14), after the thirteen columns.
     */
    private static String updateSQL =
        "update site_information set site_id = ?, site_name = ?, abn_acn = ?, address1 = ?, address2 = ?,"
        + " address3 = ?, phone = ?, fax = ?, email_address = ?, contact_person = ?, manager = ?,"
        + " supervisor = ?, spool_path = ? where site_id = ?";

    public static String[] getCreateTableSQL()
    {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL()
    {
        return createIndexSQL;
    }

    public static String getInsertSQL()
    {
        return insertSQL;
    }

    public static String getUpdateSQL()
    {
        return updateSQL;
    }

    public static String getSelectSQL()
    {
        return selectSQL;
    }

    public static String getTableName()
    {
        return "site_information";
    }

    /**
     * Loads the site record (the first row by site ID). With no row in the table the values stay
     * as they were and the next update() inserts.
     *
     * @return true when a row was read
     */
    public boolean select()
    {
        try
        {
            // Checked first so a missing connection gives a message rather than a
            // NullPointerException from prepareStatement.
            if(Common.getConnection() == null)
            {
                lastErrorMessage = "No database connection.";
                return false;
            }
            // Sorting by site_id means that if the table held several rows, the one with the
            // lowest ID is loaded.
            PreparedStatement ps = Common.getConnection().prepareStatement(selectSQL + " order by site_id");
            ResultSet rs = ps.executeQuery();
            // Only the first row is read; any others are ignored.
            boolean found = rs.next();
            if(found)
            {
                siteID = trim(rs.getString(1));
                siteName = trim(rs.getString(2));
                ABN_ACN = trim(rs.getString(3));
                address1 = trim(rs.getString(4));
                address2 = trim(rs.getString(5));
                address3 = trim(rs.getString(6));
                phone = trim(rs.getString(7));
                fax = trim(rs.getString(8));
                emailAddress = trim(rs.getString(9));
                contactPerson = trim(rs.getString(10));
                manager = trim(rs.getString(11));
                supervisor = trim(rs.getString(12));
                spoolPath = trim(rs.getString(13));
                storedSiteID = siteID;
                isNew = false;
            }
            else
            {
                // The fields and isNew are left as they were, and the method returns false through
                // found.
                lastErrorMessage = "No site information has been entered.";
            }
            rs.close();
            ps.close();
            return found;
        }
        catch (SQLException ex)
        {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * char columns come back padded; null becomes empty text like an unloaded value.
     */
    private static String trim(String s)
    {
        return (s == null) ? "" : s.trim();
    }

    private boolean checkData()
    {
        // Whitespace-only IDs fail too, so "   " is rejected like an empty one; no other field is
        // checked.
        if(siteID == null || siteID.trim().isEmpty())
        {
            lastErrorMessage = "No site ID has been entered; you must enter a site ID.";
            return false;
        }
        return true;
    }

    public boolean insert()
    {
        if(!checkData())
        {
            return false;
        }
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            setFields(ps);
            // Success means exactly one row was written.
            boolean OK = (ps.executeUpdate() == 1);
            ps.close();

            // The mirror copy is written only after the main insert succeeded, with the same
            // values; its own row count does not change the result.
            if(OK && Common.isDataMirroringEnabled())
            {
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getInsertSQL());
                setFields(mirrorSQL);
                mirrorSQL.executeUpdate();
                mirrorSQL.close();
            }
            if(OK)
            {
                isNew = false;
                // Recording the key makes a following update() target the row just inserted
                // instead of inserting again.
                storedSiteID = siteID;
                lastErrorMessage = null;
            }
            return OK;
        }
        catch (SQLException ex)
        {
            lastErrorMessage = ex.getMessage();
            logger.error(ex);
            return false;
        }
    }

    /**
     * Writes the record back; a record never read from the table is inserted.
     */
    public boolean update()
    {
        if(isNew)
        {
            return insert();
        }
        if(!checkData())
        {
            return false;
        }
        try
        {
            PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());
            setFields(ps);
            // For example, a row read as MAIN and then edited to NORTH binds NORTH at 1 and MAIN
            // at 14, so the existing row is renamed rather than a second one created.
            ps.setString(14, storedSiteID);
            int affectedRows = ps.executeUpdate();
            ps.close();

            // As with insert, the mirror is updated only after exactly one main row changed, using
            // the same old key.
            if(affectedRows == 1 && Common.isDataMirroringEnabled())
            {
                PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getUpdateSQL());
                setFields(mirrorSQL);
                mirrorSQL.setString(14, storedSiteID);
                mirrorSQL.executeUpdate();
                mirrorSQL.close();
            }
            if(affectedRows == 1)
            {
                // The new ID becomes the key for later updates; in the example above it is now
                // NORTH.
                storedSiteID = siteID;
                lastErrorMessage = null;
                return true;
            }
            // Reached when no row, or more than one, matched the stored key.
            lastErrorMessage = "Update of site information failed.";
            return false;
        }
        catch (SQLException ex)
        {
            lastErrorMessage = ex.getMessage();
            logger.error(ex);
            return false;
        }
    }

    /**
     * Binds the thirteen columns in the order of insertSQL and updateSQL.
     */
    private void setFields(PreparedStatement ps) throws SQLException
    {
        // Only the ID is trimmed on the way out; the other values are bound exactly as set, so
        // spaces passed to the setters are stored.
        ps.setString(1, siteID.trim());
        ps.setString(2, siteName);
        ps.setString(3, ABN_ACN);
        ps.setString(4, address1);
        ps.setString(5, address2);
        ps.setString(6, address3);
        ps.setString(7, phone);
        ps.setString(8, fax);
        ps.setString(9, emailAddress);
        ps.setString(10, contactPerson);
        ps.setString(11, manager);
        ps.setString(12, supervisor);
        ps.setString(13, spoolPath);
    }

    public String getLastErrorMessage()
    {
        return lastErrorMessage;
    }

    /**
     * isNew and storedSiteID are copied too, so a clone's update() writes the same database row as
     * the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy; all fields are immutable Strings.
        return super.clone();
    }

    public String getSiteID() { return siteID; }
    /**
     * Setters store values as given and change no flag; validation waits for insert() or update().
     */
    public void setSiteID(String val) { siteID = val; }

    public String getSiteName() { return siteName; }
    public void setSiteName(String val) { siteName = val; }

    public String getABN_ACN() { return ABN_ACN; }
    public void setABN_ACN(String val) { ABN_ACN = val; }

    public String getAddress1() { return address1; }
    public void setAddress1(String val) { address1 = val; }

    public String getAddress2() { return address2; }
    public void setAddress2(String val) { address2 = val; }

    public String getAddress3() { return address3; }
    public void setAddress3(String val) { address3 = val; }

    public String getPhone() { return phone; }
    public void setPhone(String val) { phone = val; }

    public String getFax() { return fax; }
    public void setFax(String val) { fax = val; }

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String val) { emailAddress = val; }

    public String getContactPerson() { return contactPerson; }
    public void setContactPerson(String val) { contactPerson = val; }

    public String getManager() { return manager; }
    public void setManager(String val) { manager = val; }

    public String getSupervisor() { return supervisor; }
    public void setSupervisor(String val) { supervisor = val; }

    public String getSpoolPath() { return spoolPath; }
    public void setSpoolPath(String val) { spoolPath = val; }
}
