/*
 * Edits a client ID code in a text field and checks it against known clients, writing the client's
 * contact name into an optional linked display field. Verification runs through the inner
 * clientVerifier, which must be installed with setVerifier(). The verifier looks in a per-field
 * cache before asking Client.selectByID and, depending on codeMustExist, either requires the code
 * to exist or rejects it as already taken. A right click opens a lookup table built from the
 * Client lookup SQL and copies the chosen row into the field. A successful match of an existing
 * code notifies property change listeners with the resolved Client, and incoming SELECTED_CLIENT
 * events are passed on under the same name.
 */
package org.bratezo.core.dbms.fields;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.Client;
import org.bratezo.util.LookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class ClientIDField extends basicField implements PropertyChangeListener
{
    private static Logger logger = Logger.getLogger(ClientIDField.class.getName());

    /**
     * When true a blank entry fails verification; when false a blank entry is replaced by UNKNOWN
     * and accepted.
     */
    private boolean mustEnterCode = true;
    /**
     * True means the code must belong to an existing client; false means it must be new, so a code
     * that matches a client is rejected. setCodeMustExist stores its argument unchanged.
     */
    private boolean codeMustExist = false;

    /**
     * Kept in step with x by setEditable; the right-click lookup runs only while this is true.
     */
    private boolean allowEdits = true;

    /**
     * Optional target for the contact name or a status text, and every write to it checks for null
     * first. setInformationField, setDisplayField and setNameDisplayField all assign this same
     * field.
     */
    private basicField nameDisplayField=null;

    /**
     * The real editor: text, verifier, colours and mouse handling all go through this component.
     */
    private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

    /**
     * Name text last written by the verifier or the lookup, and the value getName returns.
     */
    private String collectorName = "";

    /**
     * Client resolved by the last full search. It is the new value sent with the selection event,
     * and together with lastEntry it enables the repeat-entry shortcut in the verifier.
     */
    private Client currentClient = null;

    /**
     * Clients found through Client.selectByID are appended here and searched first on later
     * verifies; nothing in this class removes them, not even clearField.
     */
    private ArrayList<Client> cachedClients = new ArrayList<>();


    /**
     * Trimmed text of the last code that went through the full search branch.
     */
    private String lastEntry = "";

    // Property name used when notifying listeners of the selected client
    private String propertyChangeCommand = "SELECTED_CLIENT";

    private boolean isVerifySelfMode = false;

    public ClientIDField()
    {
        setOrientation(1);

        setText("");
        setToolTipText("Enter client ID if known");
        setLabel("Client ID");

        x.setColumns(8);
        x.setDisabledTextColor(Color.black);
        x.setForeground(Color.black);
        // Cyan with black text is the accepted look; verifySelf restores it on success and
        // checkSelf switches to red on white on failure.
        x.setBackground(Color.CYAN);

        // The listener is registered on the inner text field rather than on this wrapper.
        x.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                this_mouseClicked(e);
            }
        });

        setDataField(x);
    }
    /**
     * Resetting lastEntry and currentClient forces the next verify to run the full search; the
     * client cache is kept.
     */
    public void clearField()
    {
        x.setText("");
        lastEntry = "";
        currentClient = null;
    }
    /**
     * Installs clientVerifier; until this or the overload is called, verifySelf logs a warning and
     * returns true.
     */
    public void setVerifier()
    {
        x.setInputVerifier(new clientVerifier());
    }
    
    @Override
    public void setVerifier(InputVerifier v)
    {
        x.setInputVerifier(v);
    }

    /**
     * Calls the verifier directly, so its side effects happen here too: blank text may become
     * UNKNOWN, the display field is rewritten and a selection event may fire. Failure leaves the
     * colours unchanged, because checkSelf handles that.
     */
    public boolean verifySelf()
    {
        if ( x.getInputVerifier() != null)
        {
            boolean OK = x.getInputVerifier().verify(x);

            if ( OK)
            {
                x.setBackground(Color.CYAN);
                x.setForeground(Color.black);
            }
            return OK;
        }
        else
        {
            logger.warn("Call to verifySelf but no verifier has been set.");
            return true;
        }
    }
    /**
     * Same result as verifySelf, but a failure also marks the field red on white until a later
     * success restores cyan.
     */
    public boolean checkSelf()
    {
        boolean OK = verifySelf();
        if (!OK)
        {
            x.setBackground(Color.white);
            x.setForeground(Color.red);
        }

        return OK;
    }

    @Override
    public void setText(String t)
    {
        x.setText(t);
    }

    public void setInformationField( basicField name)
    {
        nameDisplayField = name;
    }

    public void setDisplayField( basicField name)
    {
        nameDisplayField = name;
    }

    public void isMandatoryEntry( boolean mustFill)
    {
        mustEnterCode = mustFill;
    }
    public void setCodeMustExist( boolean isNew)
    {
        this.codeMustExist = isNew;
    }

    @Override
    public void setEditable(boolean isEditable)
    {
        x.setEditable(isEditable);
        allowEdits = isEditable;
        logger.trace("CollectorIDField:setEditable: set to "+allowEdits);
    }

    /**
     * Returns the name text last shown for the entered code, which may also be "Client details not
     * known" or empty.
     */
    public String getName()
    {
        return collectorName;
    }
    
    /**
     * Passes on SELECTED_CLIENT events from elsewhere, matched on the trimmed name ignoring case,
     * with the same old and new values. It uses the literal name even if setPropertyChangeCommand
     * changed the outgoing one.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String command = evt.getPropertyName().trim();
        logger.trace("got property change "+command);
        
        if ( command.compareToIgnoreCase("SELECTED_CLIENT") == 0)
        {
            firePropertyChange("SELECTED_CLIENT",evt.getOldValue(),evt.getNewValue());
        }
    }
    
    /**
     * Branches are tried in order: blank text, the literal UNKNOWN, a repeat of the last found
     * code, then a full search. Every false result comes with a dialog title and message passed to
     * the inherited setters.
     */
    class clientVerifier extends PatchedInputVerifier
    {
        public boolean verify(JComponent input)
        {
            JTextField data = (JTextField)input;

            if ( data.getText().trim().isEmpty())
            {
                if ( mustEnterCode)
                {
                    messageText = "You must enter a Client Code.";
                    dialogTitle = "No Client Code Entered";

                    setDialogTitle(dialogTitle);
                    // This passes the text just set in messageText.
                    setDialogMessage(messageText);

                    return false;
                }
                else
                {
                    // Writing UNKNOWN stops the field staying blank; this branch then reaches the
                    // final return true.
                    data.setText("UNKNOWN");
                    collectorName = "Client details not known";

                    if ( nameDisplayField != null)
                        nameDisplayField.setText(collectorName);
                }
            }
            else if ( data.getText().trim().equalsIgnoreCase("UNKNOWN"))
            {
                // UNKNOWN is matched ignoring case and accepted whatever codeMustExist says,
                // without touching currentClient.
                collectorName = "Client details not known";

                if ( nameDisplayField != null)
                    nameDisplayField.setText(collectorName);
                return true;
            }
            // Same code as last time: reuse the client already found
            else if( currentClient != null && codeMustExist && data.getText().trim().equalsIgnoreCase(lastEntry.trim()))
            {
                // This shortcut does not call selectionChanged, so verifying the same code again
                // does not notify listeners a second time.
                collectorName = currentClient.getContactName();

                if ( nameDisplayField != null)
                {
                    if ( collectorName != null )
                    {
                        nameDisplayField.setText(collectorName);
                    }
                    else
                    {
                        nameDisplayField.setText("No contact details entered.");
                    }
                }

                return true;
            }
            else
            {
                // This is recorded before the search so the next verify of the same code can take
                // the shortcut above. The shortcut also needs currentClient to be non-null and
                // codeMustExist to be true.
                lastEntry = data.getText().trim();

                // The cache is checked first, ignoring case, so typing abc finds a cached client
                // whose ID is ABC without going to the database.
                Client existing = searchList(data.getText().trim());

                if ( existing != null)
                {
                    currentClient = existing;
                }
                else
                {
                    // Only a non-null result is cached, so a code that is not found is searched
                    // for again next time.
                    currentClient = Client.selectByID(data.getText().trim());
                    if ( currentClient != null)
                    cachedClients.add(currentClient);
                }

                if ( currentClient != null)
                {
                    collectorName = currentClient.getContactName();

                    if ( nameDisplayField != null)
                    {
                        if ( collectorName != null )
                        {
                            nameDisplayField.setText(collectorName);
                        }
                        else
                        {
                            nameDisplayField.setText("No contact details entered.");
                        }
                    }
                    // In new-code mode a match means the code is taken, and the display field
                    // still shows the existing client's name before the rejection.
                    if ( !codeMustExist)
                    {
                        messageText = "Client ID code entered already exists - please retry.";
                        dialogTitle = "Existing Client ID";

                        setDialogTitle(dialogTitle);
                        setDialogMessage(messageText);

                        return false;
                    }
                    else
                    {
                        // Inform any listeners ...
                        selectionChanged();
                        return true;
                    }
                }
                else if ( codeMustExist)
                {
                    // No client was found while one is required, so the entry is rejected.
                    messageText = "Invalid Client ID code entered - please retry.";
                    dialogTitle = "Invalid Client ID";

                    setDialogTitle(dialogTitle);
                    setDialogMessage(messageText);

                    return false;
                }
                else
                {
                    // A new code that matches no client is accepted and the display field is
                    // blanked.
                    collectorName = "";

                    if ( nameDisplayField != null)
                        nameDisplayField.setText(collectorName);
                }
            }

            return true;
        }
    }

    /**
     * Linear scan of the cache that compares IDs ignoring case and skips clients with no ID; it
     * returns the first match, or null.
     */
    private Client searchList( String ID)
    {
        Iterator i = cachedClients.iterator();
        while ( i.hasNext())
        {
            Client d = (Client)i.next();

            if ( d.getClientID() != null &&
                d.getClientID().equalsIgnoreCase(ID))
            {
                return d;
            }
        }

        return null;
    }
    
    /**
     * Only a right click does anything, and only while x is editable and enabled and allowEdits is
     * true; the left and middle branches take no action.
     */
    void this_mouseClicked(MouseEvent e)
    {
        if ( !x.isEditable() || !x.isEnabled())
            return;

        if ( SwingUtilities.isLeftMouseButton(e))
        {
            int clicks = e.getClickCount();
        }

        if ( SwingUtilities.isMiddleMouseButton(e))
        {
        }

        if ( SwingUtilities.isRightMouseButton(e))
        {
            if ( allowEdits )
            lookup();
        }
    }

    /**
     * Builds the client list query, shows it in a LookupTable and copies the chosen row into this
     * field and the display field. It leaves currentClient and lastEntry as they were, so
     * resolving the picked code is left to the next verify.
     */
    private void lookup()
    {
        Object ancestor = SwingUtilities.getWindowAncestor(this);
        // If the field is not inside a Frame window, no parent frame is passed.
        Frame parent = ancestor instanceof Frame ? (Frame)ancestor : null;

        String headerText = "";

        // A missing or closed connection, or an error while checking it, ends the lookup before
        // any table is shown.
        Connection conn = Common.getConnection();
        try
        {
            if ( conn == null || conn.isClosed() )
            {
                logger.warn("Can't pass valid SQL Connection!!");
                return;
            }
        }
        catch ( SQLException sqle)
        {
            logger.error("CollectorID: SQL Exception",sqle);
            return;
        }

        headerText = "List of Clients";

        String sql = Client.getLookupSQL();

        // Typed text narrows the list by prefix: AB gives where client_id like 'AB%', and O'B
        // gives like 'O''B%'.
        if ( !getText().isEmpty())
        {
            // Quotes are doubled so the entered text stays inside the SQL literal
            sql += " where client_id like '"+getText().replace("'", "''")+"%'";
        }


        sql += " order by client_id";

        try
        {
            LookupTable ClientList =  new LookupTable( parent,
                                                       headerText,
                                                       true,
                                                       conn,
                                                       sql,Client.getLookupColumnLabels(),
                                        Client.getLookupColumnWidths() );

            ClientList.setVisible(true);

            // The selection is read after setVisible returns and before the table is disposed;
            // null means nothing was chosen and the field is left as it was.
            Vector v = ClientList.getSelectedRow();

            ClientList.dispose();

            if ( v != null)
            {
                // Column 0 is written as the client ID and column 2 is taken as the contact name,
                // so these indexes must match the column order of Client.getLookupSQL.
                x.setText((String)v.elementAt(0));

                collectorName = (String) v.elementAt(2);
                
                // A null name blanks the display field rather than leaving the previous name
                // there.
                if ( collectorName != null && nameDisplayField != null)
                {
                    nameDisplayField.setText(collectorName);
                }
                else
                {
                    if ( nameDisplayField != null)
                        nameDisplayField.setText("");
                }

            }

        }
        catch ( Exception exe)
        {
            // Any failure while building or showing the table is logged and not rethrown.
            logger.error("Exception running TableInfo code.",exe);
        }
    }
    public boolean isMustEnterCode()
    {
        return mustEnterCode;
    }
    public void setMandatoryDataEntry( boolean mustEnterCode)
    {
        this.mustEnterCode = mustEnterCode;
    }

    public boolean isEditable()
    {
        return x.isEditable();
    }

    public basicField getNameDisplayField()
    {
        return nameDisplayField;
    }

    public void setNameDisplayField(basicField nameDisplayField)
    {
        this.nameDisplayField = nameDisplayField;
    }

    /**
     * Fires propertyChangeCommand with a null old value and currentClient as the new one, unless
     * verify-self mode is on or the command is blank.
     */
    private void selectionChanged()
    {
logger.error("Firing client change");

        if ( !isVerifySelfMode && !propertyChangeCommand.trim().isEmpty())
        {
            firePropertyChange(propertyChangeCommand, null, currentClient);
        }
    }

    public void addPropertyChangeListener(java.beans.PropertyChangeListener pl)
    {
        super.addPropertyChangeListener(pl);
    }

    /**
     * A blank name stops selectionChanged from firing; the propertyChange relay is unaffected.
     */
    public void setPropertyChangeCommand(String propertyChangeCommand) {
        this.propertyChangeCommand = propertyChangeCommand;
    }
}
