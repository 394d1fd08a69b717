/*
 * Drives four Admin configuration screens through their Swing dialogs against a database built
 * once, and checks each add, edit and delete by querying the tables directly. Each screen test
 * builds its screen with setRunStatus(false), initialises it on the event thread, then calls
 * check, edit and delete in that order. Edit and delete select the last table row, so they assume
 * the row just inserted is shown last. Screen buttons are clicked through invokeLater so the test
 * thread can wait for the dialog, while a background answerer thread confirms option panes until
 * it is interrupted.
 */
package org.bratezo.flotsam.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.flotsam.FlotsamDatabase;
import org.bratezo.table.BaseTable;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Admin > Config: the Authors, Projects, Categories and Classifications screens add, edit and delete. */
public class ConfigScreensTest {

    /**
     * Runs once for the class, so every test shares one database and each test removes the rows it
     * adds.
     */
    @BeforeClass
    public static void buildDatabase() {
        FlotsamDatabase.build();
    }

    @After
    public void closeWindows() {
        // Runs after every test, so a window left open by one test is not found by waitForWindow
        // in the next.
        FlotsamDatabase.closeWindows();
    }

    @Test
    public void authorsScreenAddsEditsAndDeletes() throws Exception {
        AuthorTable screen = new AuthorTable();
        screen.setRunStatus(false);
        // Initialisation builds Swing state, so it runs on the event thread and waits for it to
        // finish.
        TestDatabase.edt(() -> screen.initialise());
        String[] names = { "authorIDField", "givenNamesField", "familyNameField" };
        // Inserts author JS and expects family name Smith back from the table.
        check(screen, AuthorDialog.class, names, new String[] { "JS", "Jan", "Smith" },
              "select family_name from author where author_id = 'JS'", "Smith");
        // The same ID again is refused by the table's unique key: nothing is added.
        check(screen, AuthorDialog.class, names, new String[] { "JS", "Joe", "Other" },
              "select count(*) from author where author_id = 'JS'", "1");
        // Column 2 is the table column that shows the family name, the field at names[2].
        edit(screen, AuthorDialog.class, names[2], 2, "Brown",
             "select family_name from author where author_id = 'JS'", "Brown");
        delete(screen, "select count(*) from author where author_id = 'JS'");
    }

    @Test
    public void projectsScreenAddsEditsAndDeletes() throws Exception {
        ProjectTable screen = new ProjectTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        String[] names = { "projectCodeField", "descriptionField", "projectLeaderField" };
        check(screen, ProjectDialog.class, names, new String[] { "ICE1", "Ice survey", "JS" },
              "select description from project_header where project_code = 'ICE1'", "Ice survey");
        edit(screen, ProjectDialog.class, names[1], 1, "Sea ice survey",
             "select description from project_header where project_code = 'ICE1'", "Sea ice survey");
        delete(screen, "select count(*) from project_header where project_code = 'ICE1'");
    }

    @Test
    public void categoriesScreenAddsEditsAndDeletes() throws Exception {
        CategoryTable screen = new CategoryTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        String[] names = { "categoryCodeField", "descriptionField", "sortOrderField" };
        check(screen, CategoryDialog.class, names, new String[] { "ROCK", "Objects relating to rock", "10" },
              "select sort_order from category where category_code = 'ROCK'", "10");
        edit(screen, CategoryDialog.class, names[1], 1, "Rocks",
             "select description from category where category_code = 'ROCK'", "Rocks");
        delete(screen, "select count(*) from category where category_code = 'ROCK'");
    }

    @Test
    public void classificationsScreenAddsEditsAndDeletes() throws Exception {
        ClassificationTable screen = new ClassificationTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        String[] names = { "classificationCodeField", "descriptionField", "sortOrderField" };
        check(screen, ClassificationDialog.class, names, new String[] { "TEXTURE", "Texture", "7" },
              "select description from classification where class_code = 'TEXTURE'", "Texture");
        edit(screen, ClassificationDialog.class, names[1], 1, "Surface texture",
             "select description from classification where class_code = 'TEXTURE'", "Surface texture");
        delete(screen, "select count(*) from classification where class_code = 'TEXTURE'");
    }

    /** The author frame set to no author takes a new author and inserts it on Save. */
    @Test
    public void authorFrameWithNoAuthorInsertsANewOne() throws Exception {
        // The frame is constructed on the event thread, and its result is handed back to the test
        // thread.
        AuthorFrame frame = TestDatabase.edt(() -> new AuthorFrame());
        TestDatabase.edt(() -> frame.setAuthor());
        TestDatabase.edt(() -> frame.setVisible(true));
        Object panel = FlotsamDatabase.get(frame, "detailsPanel");
        FlotsamDatabase.set(panel, "authorIDField", "KB");
        FlotsamDatabase.set(panel, "givenNamesField", "Kim");
        FlotsamDatabase.set(panel, "familyNameField", "Berg");
        // The answerer starts before Save, so an option pane raised during the save is confirmed
        // instead of blocking the event thread.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            TestDatabase.edt(() -> TestDatabase.button(frame, "Save").doClick());
            assertEquals("Berg", String.valueOf(FlotsamDatabase.value("select family_name from author where author_id = 'KB'")).trim());
        } finally {
            answerer.interrupt();
            // Cleanup runs in finally, so a failed assertion still leaves no KB row in the shared
            // database.
            org.bratezo.flotsam.dbms.Common.executeSQL("delete from author where author_id = 'KB'");
        }
    }

    /** Insert: fills the screen's dialog and saves it, then checks the query's value. */
    private static void check(BaseTable screen, Class<? extends JDialog> dialogType, String[] names,
                              String[] values, String sql, String expected) throws Exception {
        // Taken before the dialog opens, for comparison after the save.
        int rows = screen.getTable().getRowCount();
        JDialog dialog = open(screen, "Create", dialogType);
        Object panel = FlotsamDatabase.get(dialog, "detailsPanel");
        for (int i = 0; i < names.length; i++) {
            FlotsamDatabase.set(panel, names[i], values[i]);
        }
        save(dialog);
        assertEquals(expected, String.valueOf(FlotsamDatabase.value(sql)).trim());
        // A dialog still showing after Save is treated as a refused insert, as with the second JS.
        // The row count is then not checked and Quit closes the dialog. Otherwise exactly one row
        // must appear, so 3 rows become 4.
        if (!dialog.isShowing()) {
            assertEquals(rows + 1, screen.getTable().getRowCount());
        } else {
            TestDatabase.edt(() -> TestDatabase.button(dialog, "Quit").doClick());
        }
    }

    /** Update: selects the last row, changes one field in its dialog and saves it. */
    private static void edit(BaseTable screen, Class<? extends JDialog> dialogType, String name, int column,
                             String value, String sql, String expected) throws Exception {
        // Check has just added a row, so the table is not empty and last is at least 0.
        int last = screen.getTable().getRowCount() - 1;
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(last, last));
        JDialog dialog = open(screen, "Update", dialogType);
        FlotsamDatabase.set(FlotsamDatabase.get(dialog, "detailsPanel"), name, value);
        save(dialog);
        assertEquals(expected, String.valueOf(FlotsamDatabase.value(sql)).trim());
        // The screen's table must show the new value too, not only the database.
        assertEquals(value, String.valueOf(screen.getTable().getValueAt(last, column)).trim());
    }

    /** Delete: selects the last row, confirms the delete, and checks the row is gone. */
    private static void delete(BaseTable screen, String countSql) throws Exception {
        int last = screen.getTable().getRowCount() - 1;
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(last, last));
        Thread answerer = TestDatabase.answerDialogs("OK");
        try {
            click(screen, "Delete");
            // The Delete click is only queued, so this polls up to 250 times at 20 ms, about 5
            // seconds, until the row count drops to last.
            for (int i = 0; i < 250 && screen.getTable().getRowCount() > last; i++) {
                Thread.sleep(20);
            }
        } finally {
            answerer.interrupt();
        }
        // Exactly one row must be gone: with 4 rows, last is 3 and the count must now be 3.
        assertEquals(last, screen.getTable().getRowCount());
        // The count query must return zero for the deleted key.
        assertEquals("0", String.valueOf(FlotsamDatabase.value(countSql)));
    }

    private static void click(final BaseTable screen, final String text) {
        // The button is looked up by its label and must exist, or the assertion names the missing
        // label.
        final javax.swing.JButton button = TestDatabase.button(screen, text);
        assertNotNull(text, button);
        // If the click handler opens a dialog that blocks until closed, a synchronous click on the
        // event thread would hang the test. Queuing it lets open wait for the dialog instead.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static JDialog open(BaseTable screen, String button, Class<? extends JDialog> type) throws Exception {
        click(screen, button);
        // Waits until a window of the given dialog class appears; a null result fails the test.
        JDialog dialog = TestDatabase.waitForWindow(type);
        assertNotNull(dialog);
        return dialog;
    }

    private static void save(JDialog dialog) throws Exception {
        // The answerer confirms any option pane the save raises, and the finally block stops it
        // even if Save throws.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            TestDatabase.edt(() -> TestDatabase.button(dialog, "Save").doClick());
            // There is no completion signal, so a fixed 300 ms pause gives the save time to reach
            // the database before the caller queries it.
            Thread.sleep(300);
        } finally {
            answerer.interrupt();
        }
    }

    /** Create, then Cancel before any save: the Projects and Authors dialogs clear their fields. */
    @Test
    public void createDialogsCancelAnUnsavedEntry() throws Exception {
        ProjectTable projects = new ProjectTable();
        projects.setRunStatus(false);
        TestDatabase.edt(() -> projects.initialise());
        // Both dialogs are checked in one test, projects first, each on its own freshly
        // initialised screen.
        cancel(projects, ProjectDialog.class, new String[] { "projectCodeField", "descriptionField", "projectLeaderField" });
        AuthorTable authors = new AuthorTable();
        authors.setRunStatus(false);
        TestDatabase.edt(() -> authors.initialise());
        cancel(authors, AuthorDialog.class, new String[] { "authorIDField", "givenNamesField", "familyNameField" });
    }

    /** Opens the Create dialog, types into its fields, presses Cancel, checks they are empty, and quits. */
    private static void cancel(BaseTable screen, Class<? extends JDialog> dialogType, String[] names) throws Exception {
        JDialog dialog = open(screen, "Create", dialogType);
        Object panel = FlotsamDatabase.get(dialog, "detailsPanel");
        for (String name : names) {
            // Every field gets the same text X1, so any field left unchanged by Cancel shows up.
            FlotsamDatabase.set(panel, name, "X1");
        }
        TestDatabase.edt(() -> TestDatabase.button(dialog, "Cancel").doClick());
        for (String name : names) {
            Object field = FlotsamDatabase.get(panel, name);
            // The field's class is not known here, so getText is called by reflection on the event
            // thread. The message names the field that was not emptied.
            assertEquals(name, "", TestDatabase.edt(() -> field.getClass().getMethod("getText").invoke(field)));
        }
        // Quit closes the dialog without saving, so nothing from the X1 entry reaches the
        // database.
        TestDatabase.edt(() -> TestDatabase.button(dialog, "Quit").doClick());
    }
}
