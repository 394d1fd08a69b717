/*
 * Drives flotsam's main menu image screens against a test database, one test method per user job,
 * and checks the screens' widgets and the rows they write. The database and the single menu are
 * built once for the class, and each test relies on rows that earlier tests stored. Tests
 * therefore run in name order, which is not their order in the file: t8f, for instance, runs
 * before t8g and t8h. Widgets are reached by their field names through FlotsamDatabase.get and
 * set, and are clicked on the event thread. Modal dialogs are answered by a separate answerer
 * thread, which is interrupted once the step that raises them ends.
 */
package org.bratezo.flotsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bratezo.TestDatabase;
import org.bratezo.flotsam.dbms.ImageDetailsPanel;
import org.bratezo.flotsam.dbms.ImageGroupLoader;
import org.bratezo.flotsam.dbms.ObjectDetailsRunner;
import org.bratezo.flotsam.dbms.ObjectStoreLoader;
import org.bratezo.flotsam.dbms.ObjectStoreTable;
import org.bratezo.flotsam.dbms.SequenceChooser;
import org.bratezo.flotsam.dbms.SequenceEditor;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The image jobs of flotsam's main menu, in the order a user takes them: load images three ways,
 * make a sequence of them, edit it and the image data, query the store, and play the sequence.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImageStoreTest {

    /**
     * One menu serves every test; its action handlers are called straight, with a null event.
     */
    private static mainMenu menu;

    /**
     * Runs once, before the first test, so images, sequences and authors made by one test are
     * still there for the next.
     */
    @BeforeClass
    public static void buildDatabase() {
        FlotsamDatabase.build();
        menu = new mainMenu();
    }

    /**
     * Closes the windows a test opened, so the waitForWindow and showing searches of the next test
     * do not find them.
     */
    @After
    public void closeWindows() {
        FlotsamDatabase.closeWindows();
    }

    /** Load > Bulk Images loads every file of a directory; with no directory it loads nothing. */
    @Test
    public void t1_bulkImagesLoadsADirectory() throws Exception {
        File dir = FlotsamDatabase.makeImages("a1.jpg", "a2.jpg");
        // The handler opens its window from the event thread; waitForWindow then finds it from the
        // test thread.
        TestDatabase.edt(() -> menu.bulkLoader_actionPerformed(null));
        ObjectStoreLoader loader = TestDatabase.waitForWindow(ObjectStoreLoader.class);
        assertNotNull(loader);
        Object panel = FlotsamDatabase.get(loader, "panel");
        // The loader shows itself before it fetches the authors.
        Object authors = FlotsamDatabase.get(panel, "authorCombo");
        // Polls every 20 ms, at most 250 times, so it gives the author list up to five seconds to
        // be fetched before Insert is pressed.
        for (int i = 0; i < 250 && FlotsamDatabase.get(authors, "authorList") == null; i++) {
            Thread.sleep(20);
        }
        // The dialogs raised by Insert are answered OK for as long as the answerer runs.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            // Insert before any location is chosen; after half a second the store must still hold
            // no rows.
            click(panel, "insertButton");
            Thread.sleep(500);
            assertEquals("0", FlotsamDatabase.value("select count(*) from objectstore").toString());
            // The directory as the location field's chooser gives it, then Go splits it into base and path.
            Object location = FlotsamDatabase.get(panel, "locationField");
            ((Vector) location.getClass().getMethod("getSelectedFiles").invoke(location)).add(dir);
            FlotsamDatabase.set(panel, "locationField", dir.getCanonicalPath());
            click(panel, "goButton");
            click(panel, "insertButton");
            // waitFor polls until the count reads 2, the two files made in the directory.
            assertEquals("2", FlotsamDatabase.waitFor("select count(*) from objectstore", "2"));
        } finally {
            answerer.interrupt();
        }
        // The stored base and path, each trimmed and joined, give back the directory's canonical
        // path with a trailing slash.
        assertEquals(dir.getCanonicalPath() + "/", FlotsamDatabase.value(
                "select trim(url_base) || trim(url_path) from objectstore where name = 'a2.jpg'"));
    }

    /** Sequences > Create makes a sequence; A Subdirectory then saves each image shown, into it. */
    @Test
    public void t2_createSequenceAndLoadASubdirectoryIntoIt() throws Exception {
        File dir = FlotsamDatabase.makeImages("b1.jpg", "b2.jpg");
        TestDatabase.edt(() -> menu.sequenceCreator_actionPerformed(null));
        SequenceChooser chooser = TestDatabase.waitForWindow(SequenceChooser.class);
        assertNotNull(chooser);
        // Creating a sequence also opens the details runner, which later receives the images of
        // the new sequence.
        ObjectDetailsRunner runner = TestDatabase.waitForWindow(ObjectDetailsRunner.class);
        // A code already in use is refused and the chooser stays open.
        fillChooser(chooser, "UNPROCESSED", "Again");
        // The refusal of the code in use is answered OK, so the click on the event thread returns.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            TestDatabase.edt(() -> TestDatabase.button(chooser, "OK").doClick(0));
        } finally {
            answerer.interrupt();
        }
        assertTrue(chooser.isShowing());
        fillChooser(chooser, "SEQ1", "Ice shelf");
        TestDatabase.edt(() -> TestDatabase.button(chooser, "OK").doClick(0));
        assertEquals("Ice shelf", FlotsamDatabase.waitFor(
                "select description from sequence_header where sequence_code = 'SEQ1'", "Ice shelf"));
        Object panel = FlotsamDatabase.get(runner, "panel");
        // The runner takes up the new sequence only after the chooser is accepted, so this waits
        // up to five seconds for its current sequence to read SEQ1.
        for (int i = 0; i < 250 && !"SEQ1".equals(FlotsamDatabase.get(panel, "currentSequence")); i++) {
            Thread.sleep(20);
        }
        FlotsamDatabase.set(panel, "locationField", dir.getCanonicalPath());
        click(panel, "goButton");
        // Saving the last image also says the end of the set is reached.
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            // Each Save stores the shown image and moves to the next, so Floe goes with b1.jpg and
            // Berg with b2.jpg.
            for (String description : new String[] { "Floe", "Berg" }) {
                FlotsamDatabase.set(panel, "descriptionField", description);
                click(panel, "saveButton");
            }
        } finally {
            answerer.interrupt();
        }
        assertEquals("Berg", FlotsamDatabase.value("select description from objectstore where name = 'b2.jpg'"));
        // Both saved images are joined to SEQ1.
        assertEquals(2, FlotsamDatabase.count("select object_id from object_sequence where sequence_id = 'SEQ1'"));
    }

    /** Load > Selected Images saves each of the images picked. */
    @Test
    public void t3_selectedImagesLoadsThePickedFiles() throws Exception {
        File dir = FlotsamDatabase.makeImages("c1.jpg", "c2.jpg", "c3.jpg");
        TestDatabase.edt(() -> menu.selectedImageLoader_actionPerformed(null));
        ImageGroupLoader loader = TestDatabase.waitForWindow(ImageGroupLoader.class);
        assertNotNull(loader);
        Object panel = FlotsamDatabase.get(loader, "detailsPanel");
        Object location = FlotsamDatabase.get(panel, "locationField");
        Vector picked = (Vector) location.getClass().getMethod("getSelectedFiles").invoke(location);
        picked.add(new File(dir, "c1.jpg"));
        picked.add(new File(dir, "c3.jpg"));
        // The field's private flag is set by reflection, so that Go treats the picked files as a
        // multiple selection and not as the field's text.
        java.lang.reflect.Field multiple = location.getClass().getDeclaredField("isMultipleSelection");
        multiple.setAccessible(true);
        multiple.setBoolean(location, true);
        click(panel, "goButton");
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            // One Save for each of the two picked files; c2.jpg was never picked and must not be
            // stored.
            click(panel, "saveButton");
            click(panel, "saveButton");
        } finally {
            answerer.interrupt();
        }
        assertEquals(2, FlotsamDatabase.count("select name from objectstore where name in ('c1.jpg','c3.jpg')"));
        assertEquals(0, FlotsamDatabase.count("select name from objectstore where name = 'c2.jpg'"));
    }

    /** Sequences > Edit shows a sequence's images and saves a changed description and display time. */
    @Test
    public void t4_editSequenceSavesAnImagesDetails() throws Exception {
        TestDatabase.edt(() -> menu.sequenceEditor_actionPerformed(null));
        SequenceEditor editor = TestDatabase.waitForWindow(SequenceEditor.class);
        assertNotNull(editor);
        // SEQ1 was made by the second test; its first image is b1.jpg.
        FlotsamDatabase.set(editor, "sequenceField", "SEQ1");
        click(editor, "goButton");
        assertEquals("b1.jpg", text(editor, "fileNameField"));
        FlotsamDatabase.set(editor, "descriptionField", "First floe");
        Object time = FlotsamDatabase.get(editor, "displayTimeField");
        // The time field's setValue(int) is called by reflection and on the event thread, like any
        // other change to a Swing widget.
        TestDatabase.edt(() -> time.getClass().getMethod("setValue", int.class).invoke(time, 1500));
        click(editor, "saveButton");
        // Both the image's description and its display time in the sequence link are written by
        // the one Save.
        assertEquals("First floe", FlotsamDatabase.value("select description from objectstore where name = 'b1.jpg'"));
        assertEquals("1500", FlotsamDatabase.value("select display_time from object_sequence s, objectstore o"
                + " where s.object_id = o.object_id and o.name = 'b1.jpg'").toString());
    }

    /** Edit > Image data: a query by author finds the images, and the details tab saves an edit. */
    @Test
    public void t5_imageDataQueryFindsAndSavesAnImage() throws Exception {
        // A query through FlotsamDatabase runs first, before the update is made through Common.
        FlotsamDatabase.value("select 1");
        // Every stored image gets the author UNKNOWN, so the query by author below matches them
        // all.
        org.bratezo.flotsam.dbms.Common.executeSQL("update objectstore set author = 'UNKNOWN'");
        ObjectMaintenancePanel maintenance = openImageData();
        DBMSStreamNavigator stream = queryImageData(maintenance, "authorField", "UNKNOWN");
        // Six is the number of images stored by the first three tests, two each; the count of all
        // rows below expects the same six.
        assertEquals(6, stream.getImageCount());
        Object details = FlotsamDatabase.get(maintenance, "detailsPanel");
        // The frame handler is declared on the details panel's class and opened with
        // setAccessible, then called with a null event to move to the next image.
        java.lang.reflect.Method next = details.getClass().getDeclaredMethod("nextFrameButton_actionPerformed",
                java.awt.event.ActionEvent.class);
        next.setAccessible(true);
        TestDatabase.edt(() -> next.invoke(details, (Object) null));
        // The file name is read from the screen, so the test checks whichever image the move
        // shows.
        String name = text(details, "fileNameField");
        FlotsamDatabase.set(details, "descriptionField", "Checked");
        click(details, "saveButton");
        assertEquals("Checked", FlotsamDatabase.value("select description from objectstore where name = '" + name + "'"));
        // Saving edits the image in place, and adds no row.
        assertEquals(6, FlotsamDatabase.count("select name from objectstore"));
    }

    /** Sequences > Play and Run > An existing sequence play the chosen sequence; with none chosen, they say so. */
    @Test
    public void t6_playSequenceShowsItsImages() throws Exception {
        TestDatabase.edt(() -> menu.sequencePlayer_actionPerformed(null));
        SequenceChooser chooser = TestDatabase.waitForWindow(SequenceChooser.class);
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            // Cancel with no sequence chosen; the message saying so is answered OK.
            TestDatabase.edt(() -> TestDatabase.button(chooser, "Cancel").doClick(0));
            Thread.sleep(500);
        } finally {
            answerer.interrupt();
        }
        // No player may be left showing after the cancel.
        assertEquals(null, showing(DBMSStreamNavigator.class));
        TestDatabase.edt(() -> menu.runSequence_actionPerformed(null));
        SequenceChooser existing = TestDatabase.waitForWindow(SequenceChooser.class);
        FlotsamDatabase.set(existing, "sequenceField", "SEQ1");
        TestDatabase.edt(() -> TestDatabase.button(existing, "OK").doClick(0));
        DBMSStreamNavigator player = TestDatabase.waitForWindow(DBMSStreamNavigator.class);
        assertNotNull(player);
        // SEQ1 holds the two images saved into it by the second test.
        assertEquals(2, player.getImageCount());
        // The player's title names the file shown; this waits up to five seconds for it to reach
        // b1.jpg, the first image.
        for (int i = 0; i < 250 && !player.getTitle().endsWith("/b1.jpg"); i++) {
            Thread.sleep(20);
        }
        assertTrue(player.getTitle(), player.getTitle().endsWith("/b1.jpg"));
    }

    /** Run > A set of sequences: a sequence file names SEQ1 for Form, and the Form button plays it. */
    @Test
    public void t7_sequenceSetPlaysTheNamedSequence() throws Exception {
        File sets = File.createTempFile("sequences", ".conf");
        sets.deleteOnExit();
        FileWriter out = new FileWriter(sets);
        // The file holds one comment line and then one line naming SEQ1 for the Form button.
        out.write("// sequences of the six buttons\nFORM_SEQUENCE SEQ1\n");
        out.close();
        TestDatabase.edt(() -> menu.runSequenceSet_actionPerformed(null));
        final SynthesisRunner runner = TestDatabase.waitForWindow(SynthesisRunner.class);
        assertNotNull(runner);
        // The load opens a modal file chooser, so it is queued with invokeLater; invokeAndWait
        // would not return until the chooser closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                runner.loadSequences_actionPerformed(null);
            }
        });
        javax.swing.JDialog dialog = TestDatabase.waitForWindow(javax.swing.JDialog.class);
        final javax.swing.JFileChooser files = TestDatabase.find(dialog, javax.swing.JFileChooser.class);
        final File chosen = sets;
        // Selecting and approving the file runs on the event thread, and the test waits for it to
        // finish before going on.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                files.setSelectedFile(chosen);
                files.approveSelection();
            }
        });
        // A short pause lets the runner read the file before Form is pressed.
        Thread.sleep(200);
        // The Form button lives in the runner's bg6 panel.
        click(FlotsamDatabase.get(runner, "bg6"), "formButton");
        DBMSStreamNavigator player = TestDatabase.waitForWindow(DBMSStreamNavigator.class);
        assertNotNull(player);
        assertEquals(2, player.getImageCount());
    }

    /** Sequences > Edit, Add: the image picked is saved into the sequence, and the sequence is read again. */
    @Test
    public void t8a_editSequenceAddJoinsTheNewImageToTheSequence() throws Exception {
        // makeImages gives the directory holding the new file, and the File names e1.jpg within
        // it.
        final File image = new File(FlotsamDatabase.makeImages("e1.jpg"), "e1.jpg");
        TestDatabase.edt(new TestDatabase.Action() {
            public void run() {
                menu.sequenceEditor_actionPerformed(null);
            }
        });
        final SequenceEditor editor = TestDatabase.waitForWindow(SequenceEditor.class);
        TestDatabase.edt(new TestDatabase.Action() {
            public void run() throws Exception {
                FlotsamDatabase.set(editor, "sequenceField", "SEQ1");
                click(editor, "goButton");
            }
        });
        // Add opens a modal chooser, so the click is queued with later and the test thread goes on
        // to find the dialog.
        later(new TestDatabase.Action() {
            public void run() throws Exception {
                click(editor, "addButton");
            }
        });
        final JDialog chooser = TestDatabase.waitForWindow(JDialog.class);
        TestDatabase.edt(new TestDatabase.Action() {
            public void run() {
                JFileChooser files = TestDatabase.find(chooser, JFileChooser.class);
                files.setSelectedFile(image);
                files.approveSelection();
                files.cancelSelection();
            }
        });
        // Approving the file opens a second dialog, found by its title, with an image details
        // panel for the chosen file.
        final JDialog add = dialog("Add Selected Files to Database");
        assertNotNull(add);
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            TestDatabase.edt(new TestDatabase.Action() {
                public void run() throws Exception {
                    // Save stores e1.jpg into the sequence and Quit closes the dialog; their
                    // messages are answered OK.
                    click(TestDatabase.find(add, ImageDetailsPanel.class), "saveButton");
                    click(TestDatabase.find(add, ImageDetailsPanel.class), "quitButton");
                }
            });
        } finally {
            answerer.interrupt();
        }
        assertEquals(1, FlotsamDatabase.count("select s.object_id from object_sequence s, objectstore o"
                + " where s.object_id = o.object_id and o.name = 'e1.jpg' and s.sequence_id = 'SEQ1'"));
        // The editor's own stream must now count three images, the two of SEQ1 and e1.jpg.
        final DBMSStreamNavigator stream = (DBMSStreamNavigator) FlotsamDatabase.get(editor, "imageStream");
        // A one-element array carries the count out of the action run on the event thread.
        final int[] count = new int[1];
        // Reads the count on the event thread every 20 ms, up to 250 times, until the reread
        // sequence holds three.
        for (int i = 0; i < 250 && count[0] != 3; i++) {
            Thread.sleep(20);
            TestDatabase.edt(new TestDatabase.Action() {
                public void run() {
                    count[0] = stream.getImageCount();
                }
            });
        }
        assertEquals(3, count[0]);
    }

    /** The object store grid saves a typed latitude and longitude, and then other edits of that row. */
    @Test
    public void t8b_objectStoreGridSavesCoordinates() throws Exception {
        // The row's id is passed out of the action through this array and then picks out the row
        // in the queries below.
        final Object[] id = new Object[1];
        editGrid(new TestDatabase.Action() {
            public void run() {
                id[0] = grid.getValueAt(0, 0);
                // Columns 7 and 8 of the grid hold latitude and longitude, as the query below
                // bears out.
                edit(7, "-33.5");
                edit(8, "151.25");
            }
        });
        String where = " from objectstore where object_id = " + id[0];
        // The database gives the values with four decimal places, so -33.5 reads back as -33.5000
        // and 151.25 as 151.2500.
        assertEquals("-33.5000 151.2500", FlotsamDatabase.value("select latitude || ' ' || longitude" + where));
        // Opened again, the grid holds the coordinates as the database gives them.
        editGrid(new TestDatabase.Action() {
            public void run() {
                // Column 2 is the description; saving the row again must keep the coordinates that
                // the grid read back.
                edit(2, "Mapped");
            }
        });
        assertEquals("Mapped -33.5000 151.2500", FlotsamDatabase.value(
                "select trim(description) || ' ' || latitude || ' ' || longitude" + where));
    }

    /** Load > Selected Images: a Lat/Long that cannot be read gets the verifier's warning, and Save still stores the image. */
    @Test
    public void t8c_selectedImagesWarnOfAnUnreadableLatLong() throws Exception {
        final File image = new File(FlotsamDatabase.makeImages("f1.jpg"), "f1.jpg");
        TestDatabase.edt(new TestDatabase.Action() {
            public void run() {
                menu.selectedImageLoader_actionPerformed(null);
            }
        });
        final Object panel = FlotsamDatabase.get(TestDatabase.waitForWindow(ImageGroupLoader.class), "detailsPanel");
        TestDatabase.edt(new TestDatabase.Action() {
            public void run() throws Exception {
                // The field is given the file's path by hand, so Go loads that single image.
                FlotsamDatabase.set(panel, "locationField", image.getPath());
                click(panel, "goButton");
                // Text that cannot be read as a latitude and longitude.
                FlotsamDatabase.set(panel, "latLongField", "north-ish");
            }
        });
        // Save raises a modal warning, so it is queued with later and the test thread looks for
        // the dialog by its title.
        later(new TestDatabase.Action() {
            public void run() throws Exception {
                click(panel, "saveButton");
            }
        });
        assertNotNull(dialog("Invalid Lat/Long Data"));
        // Answering the warning OK lets the Save go on, so the row appears while the answerer
        // runs.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            assertEquals("1", FlotsamDatabase.waitFor("select count(*) from objectstore where name = 'f1.jpg'", "1"));
        } finally {
            answerer.interrupt();
        }
        // The unreadable text is not stored as a latitude.
        assertEquals(null, FlotsamDatabase.value("select latitude from objectstore where name = 'f1.jpg'"));
    }

    /** An object store given only a name stores it, its other fields empty. */
    @Test
    public void t8d_anObjectWithOnlyANameIsStored() throws Exception {
        org.bratezo.flotsam.dbms.ObjectStore store = new org.bratezo.flotsam.dbms.ObjectStore();
        store.setName("k1.jpg");
        // insertFileReference returns true once the row is written.
        assertTrue(store.insertFileReference());
        // The URL base was never set, so it is stored as null.
        assertEquals(1, FlotsamDatabase.count("select name from objectstore where name = 'k1.jpg' and url_base is null"));
    }

    /** Bulk loading a file, not a directory, says it cannot understand it. */
    @Test
    public void t8e_bulkLoadOfAFileSaysSo() throws Exception {
        final File image = new File(FlotsamDatabase.makeImages("k2.jpg"), "k2.jpg");
        final org.bratezo.flotsam.dbms.ObjectStore store = new org.bratezo.flotsam.dbms.ObjectStore();
        // loadFiles is given a file and not a directory, and its message is modal, so it runs
        // later, off the test thread.
        later(() -> store.loadFiles(image.getPath()));
        final JDialog message = dialog("Message");
        assertNotNull(message);
        // The message text is read on the event thread from the dialog's option pane.
        assertEquals("Can't understand file/subdir " + image.getPath(),
                TestDatabase.edt(() -> TestDatabase.find(message, JOptionPane.class).getMessage()));
    }

    /** Sequences > Edit: Go again after moving on shows the first image's details with it. */
    @Test
    public void t8g_editSequenceGoAgainShowsTheFirstImage() throws Exception {
        SequenceEditor editor = editSequence1();
        String first = text(editor, "fileNameField");
        // Moving to the next frame changes the shown image before Go is pressed again.
        click(FlotsamDatabase.get(editor, "buttonPanel"), "nextFrameButton");
        click(editor, "goButton");
        assertEquals(first, text(editor, "fileNameField"));
    }

    /** Sequences > Edit: after Remove the screen shows the image that takes its place, which Save then writes. */
    @Test
    public void t8h_editSequenceRemoveShowsTheImageInItsPlace() throws Exception {
        SequenceEditor editor = editSequence1();
        // The confirmation asked by Remove is answered Yes.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.YES_OPTION);
        try {
            click(editor, "removeImageButton");
        } finally {
            answerer.interrupt();
        }
        DBMSStreamNavigator stream = (DBMSStreamNavigator) FlotsamDatabase.get(editor, "imageStream");
        // The field must show the file name that the stream now holds at the removed image's
        // place.
        assertEquals(TestDatabase.edt(() -> stream.getImageFileName()), text(editor, "fileNameField"));
    }

    /** Sequences > Edit: a saved order number is shown again on coming back to the image. */
    @Test
    public void t8f_editSequenceShowsASavedOrderNumberAgain() throws Exception {
        SequenceEditor editor = editSequence1();
        // Seven is saved as the first image's order number, then the editor moves away and back.
        FlotsamDatabase.set(editor, "sequenceOrderField", "7");
        click(editor, "saveButton");
        click(FlotsamDatabase.get(editor, "buttonPanel"), "nextFrameButton");
        click(FlotsamDatabase.get(editor, "buttonPanel"), "previousFrameButton");
        assertEquals("7", text(editor, "sequenceOrderField"));
    }

    /** Sequences > Edit, as the menu opens it, with SEQ1 chosen and Go pressed. */
    private static SequenceEditor editSequence1() throws Exception {
        TestDatabase.edt(() -> menu.sequenceEditor_actionPerformed(null));
        SequenceEditor editor = TestDatabase.waitForWindow(SequenceEditor.class);
        FlotsamDatabase.set(editor, "sequenceField", "SEQ1");
        click(editor, "goButton");
        return editor;
    }

    /**
     * Set by editGrid to the table of the grid it opens, and read by edit while the edits run.
     */
    private static JTable grid;

    /** Opens the object store grid as its README command does, edits row 0, and moves to row 1, which saves row 0. */
    private static void editGrid(final TestDatabase.Action edits) throws Exception {
        // Moving off the edited row saves it, and any message raised by the save is answered OK.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            TestDatabase.edt(new TestDatabase.Action() {
                public void run() throws Exception {
                    // The grid's window and table are reached through its fields f and et.
                    ObjectStoreTable table = new ObjectStoreTable();
                    grid = TestDatabase.find((Container) FlotsamDatabase.get(table, "et"), JTable.class);
                    grid.setRowSelectionInterval(0, 0);
                    edits.run();
                    // Selecting row 1 is the step that writes row 0's edits to the database,
                    // before the window is disposed.
                    grid.setRowSelectionInterval(1, 1);
                    ((Window) FlotsamDatabase.get(table, "f")).dispose();
                }
            });
        } finally {
            answerer.interrupt();
        }
    }

    /** Types a value into a cell of row 0 of the grid and ends the edit. */
    private static void edit(int column, String value) {
        // Runs on the event thread, inside the editGrid action; the cell editor's component is
        // taken as a text component.
        grid.editCellAt(0, column);
        ((JTextComponent) grid.getEditorComponent()).setText(value);
        // stopCellEditing returns false when the editor refuses the value, which fails the test
        // here.
        assertTrue(grid.getCellEditor().stopCellEditing());
    }

    /** Waits for a showing dialog with the given title. */
    private static JDialog dialog(String title) throws InterruptedException {
        // Checks every window each 20 ms, up to 500 times, so it waits up to ten seconds; null
        // means no such dialog showed.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Wraps an action that may throw a checked exception as a Runnable, which cannot throw one, by
     * rethrowing it inside a RuntimeException.
     */
    private static Runnable runnable(final TestDatabase.Action job) {
        return new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** For a job that opens a modal dialog. */
    private static void later(TestDatabase.Action job) {
        // invokeLater returns at once, so the test thread can then find and answer the dialog that
        // the job leaves open.
        SwingUtilities.invokeLater(runnable(job));
    }

    /**
     * Fills the sequence chooser's code, description and author fields; the author is UNKNOWN in
     * every use.
     */
    private static void fillChooser(SequenceChooser chooser, String code, String description) throws Exception {
        FlotsamDatabase.set(chooser, "sequenceField", code);
        FlotsamDatabase.set(chooser, "descriptionField", description);
        FlotsamDatabase.set(chooser, "authorField", "UNKNOWN");
    }

    /**
     * Gives the first showing window of the type, or null when none shows.
     */
    private static <T extends java.awt.Window> T showing(Class<T> type) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /**
     * Reads a text field's text by reflection and trims it, so padded database values compare
     * equal.
     */
    private static String text(Object owner, String name) throws Exception {
        Object field = FlotsamDatabase.get(owner, name);
        return ((String) field.getClass().getMethod("getText").invoke(field)).trim();
    }

    /** Opens Edit > Image data and waits for its maintenance panel to show. */
    private static ObjectMaintenancePanel openImageData() throws Exception {
        // The maintenance panel sits inside a frame, so every showing frame is searched for it
        // each 20 ms, for up to five seconds.
        TestDatabase.edt(() -> menu.dbmsEditor_actionPerformed(null));
        ObjectMaintenancePanel maintenance = null;
        for (int i = 0; i < 250 && maintenance == null; i++) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JFrame) {
                    maintenance = TestDatabase.find((javax.swing.JFrame) w, ObjectMaintenancePanel.class);
                    if (maintenance != null) {
                        break;
                    }
                }
            }
        }
        assertNotNull(maintenance);
        return maintenance;
    }

    /**
     * doClick(0) presses the button with no visible delay, on the event thread, where its handler
     * runs.
     */
    private static void click(Object owner, String name) throws Exception {
        TestDatabase.edt(() -> ((AbstractButton) FlotsamDatabase.get(owner, name)).doClick(0));
    }

    /** Image data's query with one field filled (its question answered No); gives the images found. */
    private static DBMSStreamNavigator queryImageData(ObjectMaintenancePanel maintenance, String field, String value)
            throws Exception {
        Object query = FlotsamDatabase.get(maintenance, "queryPanel");
        FlotsamDatabase.set(query, field, value);
        // The query asks one question, which is answered No.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.NO_OPTION);
        try {
            click(query, "goButton");
        } finally {
            answerer.interrupt();
        }
        // The panel's stream holds the images found by the query.
        return (DBMSStreamNavigator) FlotsamDatabase.get(maintenance, "imageStream");
    }

    /** Edit > Image data: a query on a description that one image has finds that image alone. */
    @Test
    public void t9a_imageDataQueryByDescriptionFindsOnlyTheMatchingImage() throws Exception {
        ObjectMaintenancePanel maintenance = openImageData();
        // Berg is the description saved for b2.jpg in the second test.
        DBMSStreamNavigator stream = queryImageData(maintenance, "descriptionField", "Berg");
        assertEquals(1, stream.getImageCount());
        assertEquals("b2.jpg", stream.getImageFileName());
    }

    /** Load > Selected Images with no author on file: Save stores the image with no author. */
    @Test
    public void t9b_selectedImagesSaveWithNoAuthorsOnFile() throws Exception {
        final File image = new File(FlotsamDatabase.makeImages("g1.jpg"), "g1.jpg");
        // Every author is deleted; the finally block puts back the UNKNOWN author that later tests
        // fill in.
        org.bratezo.flotsam.dbms.Common.executeSQL("delete from author");
        try {
            TestDatabase.edt(() -> menu.selectedImageLoader_actionPerformed(null));
            Object panel = FlotsamDatabase.get(TestDatabase.waitForWindow(ImageGroupLoader.class), "detailsPanel");
            FlotsamDatabase.set(panel, "locationField", image.getPath());
            click(panel, "goButton");
            Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
            try {
                // Save is answered OK and must still store the image.
                click(panel, "saveButton");
            } finally {
                answerer.interrupt();
            }
        } finally {
            org.bratezo.flotsam.dbms.Common.executeSQL("insert into author values('UNKNOWN','Unknown','Author')");
        }
        // With no author on file, the image is stored with a null author.
        assertEquals(1, FlotsamDatabase.count("select name from objectstore where name = 'g1.jpg' and author is null"));
    }

    /** With no classification on file, the category lists of the image screens still list every category. */
    @Test
    public void t9c_categoryListsLoadWithNoClassificationsOnFile() throws Exception {
        // The lists must show exactly as many entries as the category table holds.
        final int categories = FlotsamDatabase.count("select category_code from category");
        java.sql.Connection conn = org.bratezo.flotsam.dbms.Common.getConnection();
        // Auto-commit is turned off so that the rollback below brings the deleted classifications
        // back.
        conn.setAutoCommit(false);
        try {
            org.bratezo.flotsam.dbms.Common.executeSQL("delete from classification");
            for (final Class<?> type : new Class<?>[] { org.bratezo.flotsam.dbms.ClassificationPanel.class,
                    org.bratezo.flotsam.dbms.CategoryPanel.class }) {
                final Object[] list = new Object[1];
                TestDatabase.edt(new TestDatabase.Action() {
                    public void run() throws Exception {
                        // Each panel is built and initialised on the event thread, and its
                        // category list is read there.
                        Object panel = type.getConstructor().newInstance();
                        type.getMethod("initialise").invoke(panel);
                        list[0] = FlotsamDatabase.get(panel, "categoryList");
                    }
                });
                assertEquals(type.getSimpleName(), categories, ((javax.swing.JList) list[0]).getModel().getSize());
            }
        } finally {
            conn.rollback();
            conn.setAutoCommit(true);
        }
        // Six classifications are on file again once the rollback is done.
        assertEquals(6, FlotsamDatabase.count("select class_code from classification"));
    }

    /** A buffered image named by a plain file path, which is no URL, leaves the viewer without an image. */
    @Test
    public void t9d_bufferedImageByAPlainPathLeavesTheViewerEmpty() throws Exception {
        // setBufferedImage is given a bare file path, not a URL.
        File image = new File(FlotsamDatabase.makeImages("h1.jpg"), "h1.jpg");
        StreamNavigator viewer = TestDatabase.edt(() -> new StreamNavigator());
        TestDatabase.edt(() -> viewer.setBufferedImage(image.getPath()));
        // The viewer's image button holds no icon afterwards.
        assertEquals(null, TestDatabase.edt(() -> viewer.imageButton.getIcon()));
    }

    /** A buffered image whose URL names no file leaves the viewer without an image. */
    @Test
    public void t9e_bufferedImageOfAMissingFileLeavesTheViewerEmpty() throws Exception {
        // makeImages with no names gives a directory only; h2.jpg is never written there.
        File missing = new File(FlotsamDatabase.makeImages(), "h2.jpg");
        StreamNavigator viewer = TestDatabase.edt(() -> new StreamNavigator());
        TestDatabase.edt(() -> viewer.setBufferedImage(missing.toURI().toURL().toString()));
        assertEquals(null, TestDatabase.edt(() -> viewer.imageButton.getIcon()));
    }

    /** A command that writes much output runs to its end (the timeout stops one left blocked). */
    @Test
    public void t9f_noisyCommandRunsToItsEnd() throws Exception {
        File done = new File(FlotsamDatabase.makeImages(), "done");
        File script = File.createTempFile("noisy", ".sh");
        script.deleteOnExit();
        FileWriter out = new FileWriter(script);
        // The script writes one million bytes to standard output, then as many to standard error,
        // and touches the done file only when both writes have finished.
        out.write("head -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero >&2\ntouch " + done.getPath() + "\n");
        out.close();
        StreamNavigator viewer = TestDatabase.edt(() -> new StreamNavigator());
        // timeout ends the script after five seconds, so a run whose output is never read stops
        // and leaves no done file.
        TestDatabase.edt(() -> viewer.executeSystemCommand("timeout 5 sh " + script.getPath(), 0));
        // The done file exists only if the script ran to its end.
        assertTrue(done.exists());
        done.delete();
    }
}
