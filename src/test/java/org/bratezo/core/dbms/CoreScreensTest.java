/*
 * Opens each core maintenance screen as its menu does, with setRunStatus(false) and then
 * initialise on the event thread. It drives the screen's Create, Update, Notes, Delete, View,
 * Load, History and lookup actions through the dialogs they open. Results are checked in the
 * database through CoreDatabase.query and in the screens' row collections through rowOf. Messages
 * are answered by threads from TestDatabase.answerDialogs, each interrupted once its step is done;
 * messageAfter returns a message's title so a test can tell an insert failure from an update
 * failure. The database is built once with a report directory, one qualification and one document
 * type, and every window is disposed after each test.
 */
package org.bratezo.core.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.core.CoreDatabase;
import org.bratezo.core.forms.ClientDialog;
import org.bratezo.core.forms.StaffDialog;
import org.bratezo.table.BaseTable;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.fields.QualificationCombo;
import org.bratezo.core.forms.ClientDocumentDialog;
import org.bratezo.core.forms.ClientQualificationDialog;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.SystemDocumentDialog;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.NotesDialog;
import org.bratezo.util.TimeStampField;
import javax.swing.JComboBox;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The core maintenance screens, each opened as its menu item opens it. */
public class CoreScreensTest {

    @BeforeClass
    public static void buildDatabase() throws Exception {
        CoreDatabase.build();
        // Viewed documents are written to the report directory, a system parameter.
        new File("/tmp/labcore").mkdirs();
        Common.executeSQL("insert into system_params values ('REPORT_DIR', 'Reports', 'STRING', '/tmp/labcore')");
        // FIRSTAID is the code the qualification test picks in its combo.
        Common.executeSQL("insert into qualification values ('FIRSTAID', 'First aid', 365)");
        Common.executeSQL("insert into document_type values ('CERT', 'Certificate')");
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Opens a screen as the menu does. */
    private static <T extends org.bratezo.core.forms.MemoryWindow> T open(T screen) throws Exception {
        // The generic type hands back the same screen, so callers keep its own type and fields.
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        return screen;
    }

    /** The row of a table screen's model whose first column is the given key. */
    private static int rowOf(javax.swing.table.TableModel rows, String key) {
        for (int i = 0; i < rows.getRowCount(); i++) {
            // The key is compared trimmed, so padding around a stored value does not stop a match.
            // Returns -1 when no row holds the key.
            if (key.equals(String.valueOf(rows.getValueAt(i, 0)).trim())) {
                return i;
            }
        }
        return -1;
    }

    /** Selects a row of a table screen, as a click on it does. */
    private static void select(BaseTable screen, int row) throws Exception {
        // Both table-screen overloads pass the screen's JTable on to the JTable overload.
        select(screen.getTable(), row);
    }

    private static void select(EditableBaseTable screen, int row) throws Exception {
        select(screen.getTable(), row);
    }

    private static void select(final javax.swing.JTable table, final int row) throws Exception {
        // Rows may arrive after the screen shows, so this waits, about 5 seconds at most, until
        // the wanted row exists, then pauses a little longer before selecting.
        for (int i = 0; i < 250 && table.getRowCount() <= row; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The selection changes the table, so it is made on the event thread. The screens'
                // buttons then act on this row.
                table.setRowSelectionInterval(row, row);
            }
        });
    }

    /** Presses a button and returns the title of the message shown, answering it with OK. */
    static String messageAfter(javax.swing.AbstractButton button) throws Exception {
        final String[] title = new String[1];
        // The answering thread starts before the press, so the message is answered even if the
        // press blocks on it.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        CoreDatabase.press(button);
        // Polls every 5 ms, up to 500 rounds, for a showing dialog that holds a JOptionPane, and
        // keeps its title. A null result means no message appeared.
        for (int i = 0; i < 500 && title[0] == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && TestDatabase.find(w, JOptionPane.class) != null) {
                    title[0] = ((JDialog) w).getTitle();
                }
            }
            Thread.sleep(5);
        }
        // The pause lets the answerer close the message before it is interrupted.
        Thread.sleep(200);
        answerer.interrupt();
        return title[0];
    }

    /** Deletes the selected row, confirming the deletion with the screen's OK answer. */
    private static void deleteSelected(Window screen, Object ok) throws Exception {
        // ok is the value the screen's confirmation expects: the string "OK" for the client and
        // staff screens, and JOptionPane.OK_OPTION for user parameters.
        Thread answerer = TestDatabase.answerDialogs(ok);
        CoreDatabase.press(TestDatabase.button(screen, "Delete"));
        // A fixed wait, since nothing on the screen signals that the delete and its confirmation
        // are done.
        Thread.sleep(1000);
        answerer.interrupt();
    }

    /** Presses View, takes the report directory the selector offers, and reads the viewer. */
    private static String view(Window screen) throws Exception {
        CoreDatabase.press(TestDatabase.button(screen, "View"));
        FileSelectorDialog selector = TestDatabase.waitForWindow(FileSelectorDialog.class);
        // The selector's OK accepts the directory it offers, and the viewer then opens on the
        // written file.
        TestDatabase.edt(() -> TestDatabase.button(selector, "OK").doClick());
        FileViewerDialog viewer = TestDatabase.waitForWindow(FileViewerDialog.class);
        String text = TestDatabase.find(viewer, JTextArea.class).getText();
        viewer.dispose();
        return text;
    }

    private static File file(String text) throws Exception {
        File f = File.createTempFile("coredoc", ".txt");
        // deleteOnExit removes the file when the JVM ends, not when the test does.
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test(timeout = 120000)
    public void clientsAreAddedEditedGivenNotesAndDeleted() throws Exception {
        ClientTable screen = open(new ClientTable());
        CoreDatabase.press(TestDatabase.button(screen, "Create"));
        final ClientDialog dialog = TestDatabase.waitForWindow(ClientDialog.class);
        // A client without an ID is refused, and the dialog stays open.
        TestDatabase.edt(() -> dialog.setFamilyName("SMITH"));
        // Only the family name is set, so the insert fails for lack of an ID. The dialog staying
        // open means the entry can be corrected and saved again.
        assertEquals("SQL Error on Insert", messageAfter(TestDatabase.button(dialog, "Save")));
        assertTrue(dialog.isShowing());
        TestDatabase.edt(() -> dialog.setClientID("C100"));
        TestDatabase.edt(() -> TestDatabase.button(dialog, "Save").doClick());
        // waitForHidden returning true shows the save succeeded and closed the dialog.
        assertTrue(CoreDatabase.waitForHidden(dialog));
        assertEquals("SMITH", CoreDatabase.query("select fam_name from client where client_id = ?", "C100"));
        // screen.collection is the screen's row model, so the new client appears there without the
        // screen being reopened.
        int row = rowOf(screen.collection, "C100");
        assertTrue(row >= 0);

        // Update, Notes and Delete below all act on this selected row.
        select(screen, row);
        CoreDatabase.press(TestDatabase.button(screen, "Update"));
        final ClientDialog edit = TestDatabase.waitForWindow(ClientDialog.class);
        TestDatabase.edt(() -> edit.setFamilyName("JONES"));
        TestDatabase.edt(() -> TestDatabase.button(edit, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(edit));
        assertEquals("JONES", CoreDatabase.query("select fam_name from client where client_id = ?", "C100"));

        CoreDatabase.press(TestDatabase.button(screen, "Notes"));
        NotesDialog notes = TestDatabase.waitForWindow(NotesDialog.class);
        TestDatabase.edt(() -> TestDatabase.find(notes, JTextArea.class).setText("Sends samples weekly"));
        TestDatabase.edt(() -> TestDatabase.button(notes, "Save").doClick());
        // A fixed wait for the notes save to reach the database.
        Thread.sleep(500);
        assertEquals("Sends samples weekly", CoreDatabase.query("select notes from client where client_id = ?", "C100"));

        deleteSelected(screen, "OK");
        assertNull(CoreDatabase.query("select client_id from client where client_id = ?", "C100"));
        // The deleted client is gone from the screen's rows as well as from the table.
        assertEquals(-1, rowOf(screen.collection, "C100"));
    }

    @Test(timeout = 120000)
    public void staffAreAddedEditedGivenNotesAndDeleted() throws Exception {
        StaffTable screen = open(new StaffTable());
        CoreDatabase.press(TestDatabase.button(screen, "Create"));
        final StaffDialog dialog = TestDatabase.waitForWindow(StaffDialog.class);
        TestDatabase.edt(() -> CoreDatabase.field(dialog, "familyName", basicField.class).setText("BROWN"));
        // The staff dialog's insert failure has its own title, unlike the client dialog's "SQL
        // Error on Insert".
        assertEquals("Error on Insert", messageAfter(TestDatabase.button(dialog, "Save")));
        // Each of these fields gets "S100", so staffID is S100 and the row is later found by that
        // key.
        for (final String name : new String[] { "staffID", "givenNames", "contactName", "password", "dbmsLogin" }) {
            TestDatabase.edt(() -> CoreDatabase.field(dialog, name, basicField.class).setText("S100"));
        }
        TestDatabase.edt(() -> TestDatabase.button(dialog, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(dialog));
        assertEquals("BROWN", CoreDatabase.query("select fam_name from Staff where staff_id = ?", "S100"));

        select(screen, rowOf(screen.collection, "S100"));
        CoreDatabase.press(TestDatabase.button(screen, "Update"));
        final StaffDialog edit = TestDatabase.waitForWindow(StaffDialog.class);
        TestDatabase.edt(() -> CoreDatabase.field(edit, "familyName", basicField.class).setText("GREEN"));
        TestDatabase.edt(() -> TestDatabase.button(edit, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(edit));
        assertEquals("GREEN", CoreDatabase.query("select fam_name from Staff where staff_id = ?", "S100"));

        CoreDatabase.press(TestDatabase.button(screen, "Notes"));
        NotesDialog notes = TestDatabase.waitForWindow(NotesDialog.class);
        TestDatabase.edt(() -> TestDatabase.find(notes, JTextArea.class).setText("Night shift"));
        TestDatabase.edt(() -> TestDatabase.button(notes, "Save").doClick());
        Thread.sleep(500);
        assertEquals("Night shift", CoreDatabase.query("select notes from Staff where staff_id = ?", "S100"));

        deleteSelected(screen, "OK");
        assertNull(CoreDatabase.query("select staff_id from Staff where staff_id = ?", "S100"));
    }

    @Test(timeout = 120000)
    public void clientQualificationsAndDocumentsAreAddedFromTheClientScreen() throws Exception {
        // The client is inserted through its object, so the UI is used only for the qualification
        // and document screens.
        Client client = new Client();
        client.setClientID("C200");
        client.setFamilyName("WHITE");
        assertTrue(client.insert());
        ClientTable clients = open(new ClientTable());
        // The Quals and Docs screens open for the client selected here.
        select(clients, rowOf(clients.collection, "C200"));

        CoreDatabase.press(TestDatabase.button(clients, "Quals"));
        ClientQualificationTable quals = TestDatabase.waitForWindow(ClientQualificationTable.class);
        CoreDatabase.press(TestDatabase.button(quals, "Create"));
        ClientQualificationDialog qualDialog = TestDatabase.waitForWindow(ClientQualificationDialog.class);
        // Without dates the qualification is refused.
        assertEquals("SQL Error on Insert", messageAfter(TestDatabase.button(qualDialog, "Save")));
        // The qualification code and both dates are set only after the refused save.
        TestDatabase.edt(() -> CoreDatabase.field(qualDialog, "qualificationCombo", QualificationCombo.class).setSelectedItem("FIRSTAID"));
        Timestamp now = new Timestamp(System.currentTimeMillis());
        TestDatabase.edt(() -> CoreDatabase.field(qualDialog, "issueDateField", TimeStampField.class).setTimestamp(now));
        TestDatabase.edt(() -> CoreDatabase.field(qualDialog, "lastRenewalDate", TimeStampField.class).setTimestamp(now));
        // Renew Qualification is pressed after the dates are set and before Save; the stored
        // status is then CURRENT.
        TestDatabase.edt(() -> TestDatabase.button(qualDialog, "Renew Qualification").doClick());
        TestDatabase.edt(() -> TestDatabase.button(qualDialog, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(qualDialog));
        assertEquals("CURRENT", CoreDatabase.query(
            "select status from client_qualification where client_id = ? and qualification_id = ?", "C200", "FIRSTAID"));

        CoreDatabase.press(TestDatabase.button(clients, "Docs"));
        ClientDocumentTable docs = TestDatabase.waitForWindow(ClientDocumentTable.class);
        CoreDatabase.press(TestDatabase.button(docs, "Create"));
        ClientDocumentDialog docDialog = TestDatabase.waitForWindow(ClientDocumentDialog.class);
        TestDatabase.edt(() -> CoreDatabase.field(docDialog, "filePanel", FileSelectionPanel.class).setSelectedFile(file("Signed contract").getPath()));
        // A document without a description is refused.
        assertEquals("Error on Insert", messageAfter(TestDatabase.button(docDialog, "Save")));
        TestDatabase.edt(() -> CoreDatabase.field(docDialog, "descriptionField", basicField.class).setText("Contract"));
        TestDatabase.edt(() -> TestDatabase.button(docDialog, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(docDialog));
        assertEquals("Contract", CoreDatabase.query("select description from client_document where client_id = ?", "C200"));
        select(docs, 0);
        // View shows the stored document's text, which is the content of the file chosen at
        // insert.
        assertEquals("Signed contract", view(docs));
        // An update refused, undone and saved again keeps the stored file.
        CoreDatabase.press(TestDatabase.button(docs, "Update"));
        ClientDocumentDialog edit = TestDatabase.waitForWindow(ClientDocumentDialog.class);
        // A different file plus an empty description make the update fail. Undo then restores the
        // dialog's values, so the next Save keeps the original file and the view still shows
        // "Signed contract".
        TestDatabase.edt(() -> CoreDatabase.field(edit, "filePanel", FileSelectionPanel.class).setSelectedFile(file("Draft").getPath()));
        TestDatabase.edt(() -> CoreDatabase.field(edit, "descriptionField", basicField.class).setText(""));
        assertEquals("Error on Update", messageAfter(TestDatabase.button(edit, "Save")));
        TestDatabase.edt(() -> TestDatabase.button(edit, "Undo").doClick());
        TestDatabase.edt(() -> TestDatabase.button(edit, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(edit));
        select(docs, 0);
        assertEquals("Signed contract", view(docs));
    }

    @Test(timeout = 60000)
    public void aNotesDialogShownAgainAndCancelledCountsAsCancelled() throws Exception {
        // The dialog is built on the event thread with a new parent frame. The whole show, Save,
        // show, Cancel sequence below runs there as one task.
        NotesDialog notes = TestDatabase.edt(() -> new NotesDialog(new javax.swing.JFrame(), false));
        TestDatabase.edt(() -> {
            notes.setVisible(true);
            TestDatabase.button(notes, "Save").doClick();
            notes.setVisible(true);
            TestDatabase.button(notes, "Cancel").doClick();
        });
        // The Save on the first showing does not carry over; isEditCancelled reports the Cancel
        // from the second showing.
        assertTrue(notes.isEditCancelled());
    }

    @Test(timeout = 120000)
    public void systemDocumentsAreAttachedViewedReloadedAndKeptInHistory() throws Exception {
        SystemDocumentTable screen = open(new SystemDocumentTable());
        CoreDatabase.press(TestDatabase.button(screen, "Create"));
        final SystemDocumentDialog dialog = TestDatabase.waitForWindow(SystemDocumentDialog.class);
        TestDatabase.edt(() -> CoreDatabase.field(dialog, "shortDescriptionField", basicField.class).setText("Safety manual"));
        TestDatabase.edt(() -> CoreDatabase.field(dialog, "filePanel", FileSelectionPanel.class).setSelectedFile(file("Version one").getPath()));
        // Without its dates the document is refused.
        assertEquals("Error on Insert", messageAfter(TestDatabase.button(dialog, "Save")));
        // The dates are set only after the refused save, and all three get the same current time.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Issue, renewal and expiry dates are all filled, and the status is set to CURRENT before
        // saving.
        for (final String name : new String[] { "issueDateField", "renewalDateField", "expiryDateField" }) {
            TestDatabase.edt(() -> CoreDatabase.field(dialog, name, TimeStampField.class).setTimestamp(now));
        }
        TestDatabase.edt(() -> CoreDatabase.field(dialog, "statusCombo", JComboBox.class).setSelectedItem("CURRENT"));
        TestDatabase.edt(() -> TestDatabase.button(dialog, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(dialog));
        assertEquals("Safety manual", CoreDatabase.query("select short_description from system_document"));
        // Row 0 is expected to be the document just saved.
        select(screen, 0);
        assertEquals("Version one", view(screen));

        // Load replaces the stored file; the version before it goes to the history.
        CoreDatabase.press(TestDatabase.button(screen, "Load"));
        final SystemDocumentDialog load = TestDatabase.waitForWindow(SystemDocumentDialog.class);
        TestDatabase.edt(() -> CoreDatabase.field(load, "filePanel", FileSelectionPanel.class).setSelectedFile(file("Version two").getPath()));
        TestDatabase.edt(() -> TestDatabase.button(load, "Save").doClick());
        assertTrue(CoreDatabase.waitForHidden(load));
        select(screen, 0);
        assertEquals("Version two", view(screen));
        CoreDatabase.press(TestDatabase.button(screen, "History"));
        SystemDocumentHistoryTable history = TestDatabase.waitForWindow(SystemDocumentHistoryTable.class);
        // History lists the replaced version, and its row 0 still views as Version one.
        select(history, 0);
        assertEquals("Version one", view(history));
    }

    @Test(timeout = 120000)
    public void systemAndUserParametersAreAddedRefusedAndDeleted() throws Exception {
        SystemParameterTable system = open(new SystemParameterTable());
        SystemParameterCollection rows = system.collection;
        // Create appends an empty row at the end of the collection, so its index is the count less
        // one.
        TestDatabase.edt(() -> TestDatabase.button(system, "Create").doClick());
        int row = rows.getRowCount() - 1;
        // updateCell takes the value, the row and the column; columns 0 to 3 are code,
        // description, type and value.
        TestDatabase.edt(() -> rows.updateCell("LAB_NAME", row, 0));
        TestDatabase.edt(() -> rows.updateCell("Laboratory name", row, 1));
        TestDatabase.edt(() -> rows.updateCell("STRING", row, 2));
        // A parameter without a value is refused.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        // saveEditedRow returns false when the row is refused; the answering thread closes the
        // message it shows.
        assertTrue(!TestDatabase.edt(() -> rows.saveEditedRow(row)));
        answerer.interrupt();
        TestDatabase.edt(() -> rows.updateCell("CITYLAB", row, 3));
        assertTrue(TestDatabase.edt(() -> rows.saveEditedRow(row)));
        assertEquals("CITYLAB", CoreDatabase.query("select data_value from system_params where param_code = ?", "LAB_NAME"));
        // A stored parameter is edited.
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        // The answering thread started before this edit covers any message the save of a stored
        // row shows.
        TestDatabase.edt(() -> rows.updateCell("TOWNLAB", row, 3));
        TestDatabase.edt(() -> rows.saveEditedRow(row));
        answerer.interrupt();
        assertEquals("TOWNLAB", CoreDatabase.query("select data_value from system_params where param_code = ?", "LAB_NAME"));

        Staff member = new Staff();
        // The loop runs once, giving every required staff field the value S300.
        for (String id : new String[] { "S300" }) {
            member.setStaffID(id);
            member.setFamilyName(id);
            member.setGivenNames(id);
            member.setContactName(id);
            member.setPassword(id);
            member.setDBMSLogin(id);
        }
        // The staff member is inserted through its object so the Params screen has someone to open
        // for.
        assertTrue(member.insert());
        StaffTable staff = open(new StaffTable());
        select(staff, rowOf(staff.collection, "S300"));
        CoreDatabase.press(TestDatabase.button(staff, "Params"));
        UserParametersTable user = TestDatabase.waitForWindow(UserParametersTable.class);
        // The user parameter screen's collection is reached by name through CoreDatabase.field.
        UserParametersCollection params = CoreDatabase.field(user, "collection", UserParametersCollection.class);
        TestDatabase.edt(() -> TestDatabase.button(user, "Create").doClick());
        int userRow = params.getRowCount() - 1;
        TestDatabase.edt(() -> params.updateCell("ROWS", userRow, 0));
        TestDatabase.edt(() -> params.updateCell("Rows a page", userRow, 1));
        TestDatabase.edt(() -> params.updateCell("NUMBER", userRow, 2));
        // "many" goes into the value column before any NUMBER check, which runs on save.
        TestDatabase.edt(() -> params.updateCell("many", userRow, 3));
        // A value that is not a number is refused for a NUMBER parameter.
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        // The save is refused because "many" is not a number, and the row stays unsaved for the
        // next try.
        assertTrue(!TestDatabase.edt(() -> params.saveEditedRow(userRow)));
        answerer.interrupt();
        TestDatabase.edt(() -> params.updateCell("40", userRow, 3));
        assertTrue(TestDatabase.edt(() -> params.saveEditedRow(userRow)));
        // The value is stored against the selected staff member's logon id, S300.
        assertEquals("40", CoreDatabase.query("select data_value from user_params where logon_id = ? and param_code = ?", "S300", "ROWS"));
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        TestDatabase.edt(() -> params.updateCell("50", userRow, 3));
        TestDatabase.edt(() -> params.saveEditedRow(userRow));
        answerer.interrupt();
        assertEquals("50", CoreDatabase.query("select data_value from user_params where logon_id = ? and param_code = ?", "S300", "ROWS"));
        select(user, userRow);
        // The user parameter screen confirms with OK_OPTION, so that is the answer passed.
        deleteSelected(user, JOptionPane.OK_OPTION);
        // Queried by code alone, so no ROWS parameter may remain for any user.
        assertNull(CoreDatabase.query("select data_value from user_params where param_code = ?", "ROWS"));
    }

    /**
     * Presses Create on a screen and closes the dialog it opens with the window control, not
     * Quit; returns the number of rows the screen then lists.
     */
    private static <D extends JDialog> int rowsAfterClosing(Window screen, final javax.swing.JTable table, Class<D> dialogClass)
            throws Exception {
        CoreDatabase.press(TestDatabase.button(screen, "Create"));
        final D dialog = TestDatabase.waitForWindow(dialogClass);
        // WINDOW_CLOSING is what the title bar's close control sends, so the dialog's own close
        // handling runs instead of its Quit button.
        TestDatabase.edt(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(CoreDatabase.waitForHidden(dialog));
        // The count is read on the event thread after the dialog hides, so it shows any row the
        // close added.
        return TestDatabase.edt(() -> table.getRowCount());
    }

    @Test(timeout = 120000)
    public void newRecordDialogsClosedWithTheWindowControlAddNoRow() throws Exception {
        // A fresh client gives the Docs and Quals screens a client with no documents or
        // qualifications, so both should list zero rows.
        Client client = new Client();
        client.setClientID("C300");
        client.setFamilyName("GREY");
        assertTrue(client.insert());

        StaffTable staff = open(new StaffTable());
        // The count before Create; the same count after closing shows no row was added.
        int staffRows = TestDatabase.edt(() -> staff.getTable().getRowCount());
        assertEquals(staffRows, rowsAfterClosing(staff, staff.getTable(), StaffDialog.class));

        ClientTable clients = open(new ClientTable());
        int clientRows = TestDatabase.edt(() -> clients.getTable().getRowCount());
        assertEquals(clientRows, rowsAfterClosing(clients, clients.getTable(), ClientDialog.class));

        select(clients, rowOf(clients.collection, "C300"));
        CoreDatabase.press(TestDatabase.button(clients, "Docs"));
        ClientDocumentTable docs = TestDatabase.waitForWindow(ClientDocumentTable.class);
        assertEquals(0, rowsAfterClosing(docs, docs.getTable(), ClientDocumentDialog.class));
        CoreDatabase.press(TestDatabase.button(clients, "Quals"));
        ClientQualificationTable quals = TestDatabase.waitForWindow(ClientQualificationTable.class);
        assertEquals(0, rowsAfterClosing(quals, quals.getTable(), ClientQualificationDialog.class));

        SystemDocumentTable documents = open(new SystemDocumentTable());
        int documentRows = TestDatabase.edt(() -> documents.getTable().getRowCount());
        assertEquals(documentRows, rowsAfterClosing(documents, documents.getTable(), SystemDocumentDialog.class));
    }

    @Test(timeout = 120000)
    public void aRightClickOnTheClientIDOfANewClientListsTheClients() throws Exception {
        // C400 is the client the lookup is expected to return for the partial ID C40.
        Client client = new Client();
        client.setClientID("C400");
        client.setFamilyName("BLACK");
        assertTrue(client.insert());
        ClientTable screen = open(new ClientTable());
        CoreDatabase.press(TestDatabase.button(screen, "Create"));
        final ClientDialog dialog = TestDatabase.waitForWindow(ClientDialog.class);
        // The field's own text box, which basicField puts in place later on the event thread.
        final javax.swing.JTextField box = CoreDatabase.field(
            CoreDatabase.field(dialog, "clientID", org.bratezo.core.dbms.fields.ClientIDField.class), "x", javax.swing.JTextField.class);
        // Only part of an ID is typed before the lookup opens.
        TestDatabase.edt(() -> dialog.setClientID("C40"));
        // The client ID field sits in a dialog, not a frame.
        SwingUtilities.invokeLater(() -> box.dispatchEvent(new java.awt.event.MouseEvent(box,
            java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
            2, 2, 1, false, java.awt.event.MouseEvent.BUTTON3)));
        // The right click, button 3 with its mask, was posted with invokeLater so this thread
        // stays free to wait for the lookup window.
        final org.bratezo.util.LookupTable list = TestDatabase.waitForWindow(org.bratezo.util.LookupTable.class);
        assertNotNull(list);
        // Row 0 of the lookup list is chosen, and Select hands it back to the dialog.
        select(TestDatabase.find(list, javax.swing.JTable.class), 0);
        TestDatabase.edt(() -> TestDatabase.button(list, "Select").doClick());
        assertTrue(CoreDatabase.waitForHidden(list));
        // The dialog's client ID now holds the chosen client.
        assertEquals("C400", TestDatabase.edt(() -> dialog.getClientID()));
        // Quit closes the dialog once the lookup has been checked.
        TestDatabase.edt(() -> TestDatabase.button(dialog, "Quit").doClick());
    }
}
