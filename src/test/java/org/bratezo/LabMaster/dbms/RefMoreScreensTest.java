/*
 * Drives the reference-data Swing screens end to end against one test database built for the whole
 * class, then checks the stored rows with SQL read-backs. Each test creates a screen and calls
 * setRunStatus(false). It initialises the screen on the event thread and presses the screen's
 * buttons by calling their action methods. The test then fills the dialog the action opens,
 * reaching its inner components by name through the imported field helper, and presses Save. Modal
 * windows are started with invokeLater so the test thread stays free to wait for them. Option
 * panes they raise are answered or read by background Answerer threads or a RefMessageCatcher.
 * Every window is disposed after each test.
 */
package org.bratezo.LabMaster.dbms;

import static org.bratezo.LabMaster.dbms.RefCodeTablesTest.count;
import static org.bratezo.LabMaster.dbms.RefCodeTablesTest.value;
import static org.bratezo.LabMaster.dbms.RefScreensTest.click;
import static org.bratezo.LabMaster.dbms.RefScreensTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.PatientDocumentDialog;
import org.bratezo.table.BaseTable;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.LookupTable;
import org.bratezo.util.NotesDialog;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reference screens edited through dialogs and lookups: hospitals (notes, export), the
 * doctor-hospital links, Java programs, staff, follow-up codes, patient documents, clinical notes
 * and the doctors' notes.
 */
public class RefMoreScreensTest {

    /**
     * The database is built once and shared by all tests, so rows from earlier tests remain; tests
     * compare counts against a figure taken at their start and use their own IDs.
     */
    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
    }

    @After
    public void closeWindows() {
        // Disposing every window after a test stops dialogs a test left open, including modal ones
        // after a failed assertion, from showing into the next test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void hospitalsAreKeptThroughTheirDialogWithNotesAndAnExportFile() throws Exception {
        String table = Hospital.getTableName();
        // The count is taken before any change, because other tests may already have added
        // hospitals to the shared table.
        int before = count(table);
        final HospitalTable screen = new HospitalTable();
        screen.setRunStatus(false);
        // The screen's components are built through the edt helper, so Swing state is created on
        // the event thread rather than the test thread.
        TestDatabase.edt(() -> screen.initialise());
        for (String[] hospital : new String[][] { { "H1", "General" }, { "H2", "Royal" } }) {
            // Passing true presses Insert; each pass adds one hospital, and save fails the test if
            // the dialog shows a message instead of saving.
            NewHospitalDataPanel panel = openHospitalDialog(screen, true);
            TestDatabase.edt(() -> panel.hospitalID.setText(hospital[0]));
            TestDatabase.edt(() -> panel.hospitalName.setText(hospital[1]));
            save(SwingUtilities.getWindowAncestor(panel));
        }
        assertEquals(before + 2, count(table));

        // rowOf returns -1 when the ID is not listed, and setRowSelectionInterval(-1, -1) then
        // throws IllegalArgumentException, so a missing row fails the test here.
        int first = rowOf(screen, "H1");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(first, first));
        // Passing false presses Update, which opens the same dialog on the selected hospital.
        NewHospitalDataPanel renamed = openHospitalDialog(screen, false);
        TestDatabase.edt(() -> renamed.hospitalName.setText("General Hospital"));
        save(SwingUtilities.getWindowAncestor(renamed));
        // locn_name and locn_id are the stored columns for the hospital's name and ID.
        assertEquals("General Hospital", value(table, "locn_name", "locn_id = 'H1'"));

        // Notes go to the hospital still selected, H1, through the screen's first spare button.
        saveNotes(screen, "Ward 5 takes samples");
        assertEquals("Ward 5 takes samples", value(table, "notes", "locn_id = 'H1'"));

        int second = rowOf(screen, "H2");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(second, second));
        // Two hospitals were added and H2 is now removed, so the table holds one more row than at
        // the start.
        delete(screen);
        assertEquals(before + 1, count(table));

        // Export writes a header and one line per hospital to the chosen file, then shows it.
        final File out = File.createTempFile("hospitals", ".csv");
        // invokeLater is used because the export opens a modal file chooser; invokeAndWait would
        // block this thread until the chooser closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                screen.exportButton_actionPerformed(null);
            }
        });
        // The chooser is found by polling the showing windows; if none appears within about ten
        // seconds the result is null.
        final JFileChooser chooser = waitForChooser();
        // invokeAndWait makes approval finish before the test waits for the viewer that the export
        // opens next.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(out);
                chooser.approveSelection();
            }
        });
        assertNotNull(TestDatabase.waitForWindow(FileViewerDialog.class));
        BufferedReader in = new BufferedReader(new FileReader(out));
        assertEquals(Hospital.getColumnHeadersAsString(), in.readLine());
        int lines = 0;
        boolean edited = false;
        // lines is incremented in the loop's update step, so it counts data lines after the
        // header; with before = 3 the file holds 3 + 2 - 1 = 4 data lines.
        for (String line = in.readLine(); line != null; line = in.readLine(), lines++) {
            // The check uses startsWith because the exported line carries further columns after
            // the ID and name.
            edited |= line.startsWith("H1,General Hospital,");
        }
        in.close();
        assertEquals(before + 1, lines);
        assertTrue(edited);
        out.delete();

        // A hospital without its ID is refused by the ID field and nothing is written.
        NewHospitalDataPanel panel = openHospitalDialog(screen, true);
        TestDatabase.edt(() -> panel.hospitalName.setText("Nameless"));
        // The catcher is created before Save is clicked so it is already watching when the refusal
        // message is shown.
        RefMessageCatcher catcher = new RefMessageCatcher();
        click(SwingUtilities.getWindowAncestor(panel), "Save");
        assertNotNull(catcher.message());
        // The count is unchanged from after the delete, so the refused save wrote nothing.
        assertEquals(before + 1, count(table));
    }

    @Test
    public void anExportFileThatCannotBeWrittenIsReported() throws Exception {
        // The export path is exercised on the units screen here, separately from the hospital
        // export above.
        final UnitsTable screen = new UnitsTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        RefMessageCatcher catcher = new RefMessageCatcher();
        SwingUtilities.invokeLater(() -> screen.exportButton_actionPerformed(null));
        final JFileChooser chooser = waitForChooser();
        SwingUtilities.invokeAndWait(() -> {
            // The file lies in a folder that does not exist, so the export cannot create it and
            // reports an error instead of opening the viewer.
            chooser.setSelectedFile(new File(System.getProperty("java.io.tmpdir"), "no_such_folder/hospitals.csv"));
            chooser.approveSelection();
        });
        String message = catcher.message();
        // Passing the message as the assertion text shows what was reported if it does not start
        // as expected.
        assertTrue(message, message != null && message.startsWith("Cannot write the data"));
    }

    @Test
    public void doctorNotesAreStoredFromTheNotesButton() throws Exception {
        Doctor doctor = new Doctor();
        doctor.setDoctorID("DRN");
        doctor.setFamilyName("Notes");
        // The doctor is inserted directly through its insert method, which returns true when the
        // row was stored.
        assertTrue(doctor.insert());
        DoctorTable screen = new DoctorTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        // The DRN row is found by scanning the first column; without a match nothing is selected
        // and the notes check below fails.
        for (int i = 0; i < screen.getTable().getRowCount(); i++) {
            if ("DRN".equals(String.valueOf(screen.getTable().getValueAt(i, 0)).trim())) {
                int row = i;
                TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(row, row));
            }
        }
        saveNotes(screen, "Prefers fax");
        // coll_id is the doctor ID column in the doctor table.
        assertEquals("Prefers fax", value(Doctor.getTableName(), "notes", "coll_id = 'DRN'"));
    }

    @Test
    public void doctorsAreLinkedToHospitalsPickedFromTheLookup() throws Exception {
        for (String id : new String[] { "LH1", "LH2" }) {
            Hospital h = new Hospital();
            h.setHospitalID(id);
            h.setHospitalName("Hospital " + id);
            h.setDisplayCode("Y");
            // Both hospitals are inserted directly so they are in the lookup that Insert opens.
            assertTrue(h.insert());
        }
        Doctor doctor = new Doctor();
        doctor.setDoctorID("LDR");
        doctor.setFamilyName("Linked");
        assertTrue(doctor.insert());
        String table = HospitalAssignedDoctor.getTableName();

        final HospitalAssignedDoctorTable screen = new HospitalAssignedDoctorTable();
        screen.setRunStatus(false);
        // The doctor is set before initialise; the later checks expect the screen to list only
        // this doctor's links, matching the count filtered on coll_id.
        screen.setSelectedDoctor(doctor);
        TestDatabase.edt(() -> screen.initialise());
        // Both codes are selected in one lookup, so one Insert adds two links.
        pickFromLookup(new Runnable() {
            public void run() {
                screen.insertButton_actionPerformed(null);
            }
        }, "LH1", "LH2");
        assertEquals(2, rows(table, "coll_id = 'LDR'"));
        assertEquals(2, screen.getTable().getRowCount());

        // Row 1 is the second link listed; deleting it leaves one in the table and one on screen.
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(1, 1));
        delete(screen);
        assertEquals(1, rows(table, "coll_id = 'LDR'"));
        assertEquals(1, screen.getTable().getRowCount());

        // Picking a hospital the doctor already has is refused and the list keeps one row.
        String kept = String.valueOf(screen.getTable().getValueAt(0, 0)).trim();
        pickFromLookup(new Runnable() {
            public void run() {
                screen.insertButton_actionPerformed(null);
            }
        }, kept);
        // pickFromLookup swallows the refusal message, so the test checks only that no row was
        // added.
        assertEquals(1, rows(table, "coll_id = 'LDR'"));
        assertEquals(1, screen.getTable().getRowCount());
    }

    @Test
    public void javaProgramsAreKeptThroughTheirDialog() throws Exception {
        String table = JavaPrograms.getTableName();
        int before = count(table);
        final JavaProgramsTable screen = new JavaProgramsTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        // Each name is stored with the class name org.example plus the name, which keys the rows
        // checked below.
        for (String name : new String[] { "Alpha", "Beta" }) {
            JDialog dialog = openDialog(new Runnable() {
                public void run() {
                    screen.insertButton_actionPerformed(null);
                }
            }, JavaProgramsDialog.class);
            fillJavaProgram(dialog, name, "org.example." + name);
            save(dialog);
        }
        assertEquals(before + 2, count(table));

        int alpha = rowOf(screen, "Alpha");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(alpha, alpha));
        // The Update dialog opens on the selected Alpha row.
        JDialog edited = openDialog(new Runnable() {
            public void run() {
                screen.updateButton_actionPerformed(null);
            }
        }, JavaProgramsDialog.class);
        // The full description is set through detailsPanel and its field, both looked up by name,
        // and read back by class name.
        TestDatabase.edt(() -> ((basicField) field(field(edited, "detailsPanel"), "fullDescriptionField")).setText("The first program"));
        save(edited);
        assertEquals("The first program", value(table, "full_description", "class_name = 'org.example.Alpha'"));

        int beta = rowOf(screen, "Beta");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(beta, beta));
        delete(screen);
        assertEquals(before + 1, count(table));

        // A second program under a class name already listed is refused; the form stays open.
        JDialog dialog = openDialog(new Runnable() {
            public void run() {
                screen.insertButton_actionPerformed(null);
            }
        }, JavaProgramsDialog.class);
        fillJavaProgram(dialog, "Again", "org.example.Alpha");
        // save fails the test on any message it finds, so this refusal shows none within its wait
        // and is seen only through the dialog staying open.
        save(dialog);
        // The dialog still showing and the unchanged count show that the duplicate class name was
        // not stored.
        assertTrue(dialog.isShowing());
        assertEquals(before + 1, count(table));
    }

    @Test
    public void staffAreKeptThroughTheirDialog() throws Exception {
        String table = Staff.getTableName();
        int before = count(table);
        final StaffTable screen = new StaffTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        for (String[] staff : new String[][] { { "ST1", "Adams" }, { "ST2", "Baker" } }) {
            JDialog dialog = openStaffDialog(screen, true);
            Object panel = field(dialog, "detailsPanel");
            // The field classes are written in full because their package is not imported here.
            TestDatabase.edt(() -> ((org.bratezo.LabMaster.dbdata.StaffIDField) field(panel, "staffIDField")).setText(staff[0]));
            TestDatabase.edt(() -> ((basicField) field(panel, "familyNameField")).setText(staff[1]));
            // the logon ID is unique too
            TestDatabase.edt(() -> ((org.bratezo.LabMaster.dbdata.LogonIDField) field(panel, "logonIDField")).setText(staff[1].toLowerCase()));
            save(dialog);
        }
        assertEquals(before + 2, count(table));

        int first = rowOf(screen, "ST1");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(first, first));
        // Update opens the dialog on ST1, the selected row.
        JDialog edited = openStaffDialog(screen, false);
        TestDatabase.edt(() -> ((basicField) field(field(edited, "detailsPanel"), "familyNameField")).setText("Adamson"));
        save(edited);
        // fam_name and staff_id are the stored columns for the family name and staff ID.
        assertEquals("Adamson", value(table, "fam_name", "staff_id = 'ST1'"));

        int second = rowOf(screen, "ST2");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(second, second));
        delete(screen);
        assertEquals(before + 1, count(table));

        // A staff ID already in use is refused with the ID field's message.
        JDialog dialog = openStaffDialog(screen, true);
        // Only the ID is set, to one already stored, so the ID field refuses it before anything is
        // written.
        TestDatabase.edt(() -> ((org.bratezo.LabMaster.dbdata.StaffIDField) field(field(dialog, "detailsPanel"), "staffIDField")).setText("ST1"));
        RefMessageCatcher catcher = new RefMessageCatcher();
        click(dialog, "Save");
        assertNotNull(catcher.message());
        assertEquals(before + 1, count(table));
    }

    @Test
    public void theLockedStaffIDOfAStaffMemberBeingEditedIsNotReplacedFromItsLookup() throws Exception {
        // Both staff rows are inserted with SQL so the test does not depend on the dialog to
        // create them.
        Common.executeSQL("insert into staff (staff_id, logon_id, fam_name) values ('LK1', 'locke', 'Locke')");
        Common.executeSQL("insert into staff (staff_id, logon_id, fam_name) values ('LK2', 'lark', 'Lark')");
        final StaffTable screen = new StaffTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        int row = rowOf(screen, "LK1");
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(row, row));
        JDialog dialog = openStaffDialog(screen, false);
        // x is the text component inside the StaffIDField, found by name, which receives the mouse
        // event.
        JTextField id = (JTextField) field(field(field(dialog, "detailsPanel"), "staffIDField"), "x");
        // A right click on the locked ID; a staff list that opens has LK2 picked from it.
        SwingUtilities.invokeLater(() -> id.dispatchEvent(
            new MouseEvent(id, MouseEvent.MOUSE_CLICKED, 0L, 0, 5, 5, 1, false, MouseEvent.BUTTON3)));
        // An empty task run through edt lets the queued click be handled before the windows are
        // scanned.
        TestDatabase.edt(() -> { });
        // If no staff lookup opened, the loop does nothing and the ID must still read LK1.
        for (Window w : Window.getWindows()) {
            if (w instanceof LookupTable && w.isShowing()) {
                JTable rows = TestDatabase.find((LookupTable) w, JTable.class);
                TestDatabase.edt(() -> rows.setRowSelectionInterval(rowIn(rows, "LK2"), rowIn(rows, "LK2")));
                click(w, "Select");
            }
        }
        // The edt helper returns the lambda's value, so the text is read on the event thread.
        assertEquals("LK1", TestDatabase.edt(() -> id.getText().trim()));
    }

    /**
     * Finds the row whose first column, trimmed, equals the key, or -1 when no row matches.
     */
    private static int rowIn(JTable rows, String key) {
        for (int i = 0; i < rows.getRowCount(); i++) {
            if (key.equals(String.valueOf(rows.getValueAt(i, 0)).trim())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void followUpCodesArePickedFromTheClinicalComments() throws Exception {
        for (String code : new String[] { "FU1", "FU2" }) {
            // The codes are inserted as clinical comment headers with display_code 'Y', so the
            // follow-up lookup offers them.
            Common.executeSQL("insert into clincomm_header (clin_code, description, display_code) values ('"
                + code + "', 'Follow up " + code + "', 'Y')");
        }
        String table = FollowTab.getTableName();
        int before = count(table);
        final FollowTabTable screen = new FollowTabTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        // One Runnable is reused, so each pickFromLookup call presses Insert once.
        Runnable insert = new Runnable() {
            public void run() {
                screen.insertButton_actionPerformed(null);
            }
        };
        pickFromLookup(insert, "FU1");
        pickFromLookup(insert, "FU2");
        assertEquals(before + 2, count(table));

        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(1, 1));
        delete(screen);
        assertEquals(before + 1, count(table));

        // A code already listed is refused and the list is left as it was.
        int rows = screen.getTable().getRowCount();
        pickFromLookup(insert, String.valueOf(screen.getTable().getValueAt(0, 0)).trim());
        assertEquals(before + 1, count(table));
        assertEquals(rows, screen.getTable().getRowCount());
    }

    @Test
    public void patientDocumentsAreAttachedViewedAndRemoved() throws Exception {
        Common.executeSQL("insert into source (patient_id, fam_name) values ('PD1', 'Doc')");
        String table = PatientDocument.getTableName();
        final PatientDocumentTable screen = new PatientDocumentTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());

        // An unknown patient is refused with a message, before any dialog opens.
        Answerer answerer = new Answerer("NOBODY");
        // edt may block here while the prompt is modal; the Answerer thread answers it so the call
        // returns.
        TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
        assertEquals("There is no patient with ID NOBODY.", answerer.message());

        // The temporary file's contents are what the viewer is expected to show later.
        File file = File.createTempFile("letter", ".txt");
        FileWriter out = new FileWriter(file);
        out.write("referral letter");
        out.close();
        // This Answerer stays running across both inserts, answering each patient ID prompt with
        // PD1.
        answerer = new Answerer("PD1");
        for (String description : new String[] { "Referral", "Discharge" }) {
            JDialog dialog = openDialog(new Runnable() {
                public void run() {
                    screen.insertButton_actionPerformed(null);
                }
            }, PatientDocumentDialog.class);
            TestDatabase.edt(() -> ((basicField) field(dialog, "descriptionField")).setText(description));
            // The same file is attached to both documents through the file selector field.
            TestDatabase.edt(() -> ((FileSelectorField) field(dialog, "dataFileField")).setFileName(file.getPath()));
            save(dialog);
        }
        // The Answerer is stopped once the inserts are done so it does not answer prompts later in
        // the test.
        answerer.interrupt();
        assertEquals(2, rows(table, "patient_id = 'PD1'"));

        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(0, 0));
        JDialog dialog = openDialog(new Runnable() {
            public void run() {
                screen.updateButton_actionPerformed(null);
            }
        }, PatientDocumentDialog.class);
        TestDatabase.edt(() -> ((basicField) field(dialog, "descriptionField")).setText("Referral letter"));
        save(dialog);
        // The like pattern finds the edited row by its new description, which still starts with
        // Referral.
        assertEquals("Referral letter", value(table, "description", "patient_id = 'PD1' and description like 'Referral%'"));

        // View writes the stored document to the chosen directory and shows it.
        final File dir = file.getParentFile();
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(0, 0));
        // View is the screen's first spare button; it opens a modal selector, so it is started
        // with invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                screen.spareButton1_actionPerformed(null);
            }
        });
        final FileSelectorDialog selector = TestDatabase.waitForWindow(FileSelectorDialog.class);
        // fieldQuietly is used inside run because Runnable.run cannot throw the checked exception
        // field may throw.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((FileSelectorField) fieldQuietly(selector, "directoryField")).setFileName(dir.getPath());
            }
        });
        click(selector, "OK");
        FileViewerDialog viewer = TestDatabase.waitForWindow(FileViewerDialog.class);
        assertNotNull(viewer);
        // The viewer's text is trimmed before it is compared with the contents written to the
        // file.
        assertEquals("referral letter", TestDatabase.find(viewer, JTextArea.class).getText().trim());
        click(viewer, "Close");

        // Row 1 is deleted, leaving one of the two documents for PD1.
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(1, 1));
        delete(screen);
        assertEquals(1, rows(table, "patient_id = 'PD1'"));
        file.delete();
    }

    @Test
    public void clinicalNotesOpenedFromTheMenuAskForThePatient() throws Exception {
        Common.executeSQL("insert into source (patient_id, fam_name) values ('CN1', 'Notes')");
        String table = PatientClinicalNotes.getTableName();

        // An unknown patient is refused with a message and the screen does not open.
        final PatientClinicalNotesTable refused = new PatientClinicalNotesTable();
        // This Answerer is created before the screen opens so it can answer the patient prompt
        // with an unknown ID.
        Answerer answerer = new Answerer("NOBODY");
        // The screen is initialised on a separate thread, as the menu does, so the prompt can
        // block it without blocking the test.
        openAsTheMenuDoes(refused);
        assertEquals("There is no patient with ID NOBODY.", answerer.message());
        // The pause gives a refused screen time to appear if it were going to, before checking it
        // is not showing.
        Thread.sleep(300);
        assertTrue(!refused.isShowing());

        final PatientClinicalNotesTable screen = new PatientClinicalNotesTable();
        // A new Answerer gives the known patient ID, and the screen then opens for CN1.
        answerer = new Answerer("CN1");
        openAsTheMenuDoes(screen);
        assertNotNull(TestDatabase.waitForWindow(PatientClinicalNotesTable.class));
        answerer.interrupt();
        for (String[] note : new String[][] { { "2024-01-10", "Started diet" }, { "2024-02-10", "Levels fine" } }) {
            JDialog dialog = openDialog(new Runnable() {
                public void run() {
                    screen.insertButton_actionPerformed(null);
                }
            }, PatientClinicalNotesDialog.class);
            Object panel = field(dialog, "detailsPanel");
            // The observation date is set as a java.sql.Date through the date field's setter.
            TestDatabase.edt(() -> ((org.bratezo.util.labelledDateField) field(panel, "observationDateField")).setDate(java.sql.Date.valueOf(note[0])));
            TestDatabase.edt(() -> ((JTextArea) field(panel, "commentText")).setText(note[1]));
            save(dialog);
        }
        assertEquals(2, rows(table, "patient_id = 'CN1'"));

        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(0, 0));
        JDialog dialog = openDialog(new Runnable() {
            public void run() {
                screen.updateButton_actionPerformed(null);
            }
        }, PatientClinicalNotesDialog.class);
        TestDatabase.edt(() -> ((JTextArea) field(field(dialog, "detailsPanel"), "commentText")).setText("Started low protein diet"));
        save(dialog);
        // The like pattern matches only the edited text, so a count of 1 means one note was
        // changed and not duplicated.
        assertEquals(1, rows(table, "patient_id = 'CN1' and clinical_notes like 'Started low%'"));
    }

    @Test
    public void clinicalNotesRefuseABadDateShowOneNoteADateAndAskEachTime() throws Exception {
        Common.executeSQL("insert into source (patient_id, fam_name) values ('CN2', 'Notes')");
        Answerer answerer = new Answerer("CN2");
        // This time the screen is started on the event thread rather than on a thread of its own.
        openOnTheEventThread();
        final PatientClinicalNotesTable screen = TestDatabase.waitForWindow(PatientClinicalNotesTable.class);
        assertNotNull(screen);
        answerer.interrupt();

        // A date that is no date is refused with a message and nothing is stored.
        JDialog dialog = typeNote(screen, "31 Feb 2024", "Bad date");
        // A fresh Answerer catches the message that Save raises; the one before it was stopped
        // after the patient was given.
        answerer = new Answerer("");
        click(dialog, "Save");
        assertEquals("The note was not saved - check the observation date.", answerer.message());
        // Quit closes the dialog without saving, so no row exists for CN2.
        click(dialog, "Quit");
        assertEquals(0, rows(PatientClinicalNotes.getTableName(), "patient_id = 'CN2'"));

        // A second note on the same date is appended to the first and listed once with it.
        save(typeNote(screen, "01 May 2024", "Diet started"));
        save(typeNote(screen, "01 May 2024", "Levels fine"));
        // The array carries values out of the event-thread runnable, since the table is read on
        // that thread.
        final Object[] listed = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                listed[0] = screen.getTable().getRowCount();
                listed[1] = screen.getTable().getValueAt(0, 1);
            }
        });
        assertEquals(1, listed[0]);
        // Both notes were saved on the same date, so the screen lists one row whose text is the
        // two notes joined by a blank line.
        assertEquals("Diet started\n\nLevels fine", listed[1]);

        // Opened from the menu again, it asks for the patient again.
        answerer = new Answerer("NOBODY");
        // The patient is asked for again when the screen is opened again; an unknown ID is refused
        // with the same message.
        openOnTheEventThread();
        assertEquals("There is no patient with ID NOBODY.", answerer.message());
    }

    // ---------------------------------------------------------------- helpers

    /** Makes the screen and runs its initialise on the event thread, as a menu item opens it. */
    private static void openOnTheEventThread() {
        // invokeLater returns at once; the screen is constructed on the event thread and any
        // patient prompt it shows is left to an Answerer.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PatientClinicalNotesTable screen = new PatientClinicalNotesTable();
                screen.setRunStatus(false);
                screen.initialise();
            }
        });
    }

    /** Presses Insert and types a note into the dialog it opens. */
    private static JDialog typeNote(final PatientClinicalNotesTable screen, final String date, final String text)
            throws Exception {
        JDialog dialog = openDialog(new Runnable() {
            public void run() {
                screen.insertButton_actionPerformed(null);
            }
        }, PatientClinicalNotesDialog.class);
        // The date is typed into the text component x inside the date field, not set as a date, so
        // bad text reaches the dialog as typed.
        final Object panel = field(dialog, "detailsPanel");
        final javax.swing.JTextField dateText = (javax.swing.JTextField) field(field(panel, "observationDateField"), "x");
        final JTextArea notes = (JTextArea) field(panel, "commentText");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dateText.setText(date);
                notes.setText(text);
            }
        });
        return dialog;
    }

    /** Presses the screen's Delete on the event thread and confirms it. */
    private static void delete(final org.bratezo.core.forms.MemoryWindow screen) throws Exception {
        // BaseTable's confirmation has its own OK and Cancel buttons, EditableBaseTable's the standard ones.
        Thread answerer = TestDatabase.answerDialogs(screen instanceof BaseTable ? "OK" : (Object) JOptionPane.OK_OPTION);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (screen instanceof BaseTable) {
                        ((BaseTable) screen).deleteButton_actionPerformed(null);
                    } else {
                        ((org.bratezo.table.EditableBaseTable) screen).deleteButton_actionPerformed(null);
                    }
                }
            });
        } finally {
            // The answerer is stopped in finally, so it does not outlive a delete that throws.
            answerer.interrupt();
        }
    }

    /** Presses Save; a message shown instead fails the test with its text. */
    private static void save(Window dialog) throws Exception {
        // An empty answer is given to any input prompt, and the first plain message shown is kept.
        Answerer answerer = new Answerer("");
        click(dialog, "Save");
        // The pause gives a message from Save time to appear; the field is then read directly
        // instead of through message(), which would wait up to five seconds.
        Thread.sleep(100);
        answerer.interrupt();
        // The message is also the failure text, so a failed save reports what was shown.
        assertNull(answerer.message, answerer.message);
    }

    /** Runs initialise on a thread of its own, as ScreeningMenu does for a menu item. */
    private static void openAsTheMenuDoes(final BaseTable screen) {
        // A plain thread, not the event thread, runs initialise here, so a patient prompt it shows
        // blocks only that thread.
        new Thread() {
            public void run() {
                screen.setRunStatus(false);
                screen.initialise();
            }
        }.start();
    }

    private static NewHospitalDataPanel openHospitalDialog(final HospitalTable screen, final boolean insert)
            throws Exception {
        HospitalDialog dialog = openDialog(new Runnable() {
            public void run() {
                if (insert) {
                    screen.insertButton_actionPerformed(null);
                } else {
                    screen.updateButton_actionPerformed(null);
                }
            }
        }, HospitalDialog.class);
        // The hospital panel's fields are used directly by the hospital test once the panel is
        // returned.
        return (NewHospitalDataPanel) field(dialog, "detailsPanel");
    }

    private static JDialog openStaffDialog(final StaffTable screen, final boolean insert) throws Exception {
        return openDialog(new Runnable() {
            public void run() {
                if (insert) {
                    screen.insertButton_actionPerformed(null);
                } else {
                    screen.updateButton_actionPerformed(null);
                }
            }
        }, StaffDialog.class);
    }

    /** Runs the action on the event thread and waits for the modal dialog it opens. */
    private static <T extends JDialog> T openDialog(Runnable action, Class<T> type) throws Exception {
        // The action is queued rather than waited for because the modal dialog it opens would
        // block the call.
        SwingUtilities.invokeLater(action);
        T dialog = TestDatabase.waitForWindow(type);
        // The dialog class name is the failure text when no dialog of that class appeared.
        assertNotNull(type.getName(), dialog);
        return dialog;
    }

    private static void fillJavaProgram(JDialog dialog, String name, String className) throws Exception {
        Object panel = field(dialog, "detailsPanel");
        // Each field is reached through detailsPanel by name and set on the event thread.
        TestDatabase.edt(() -> ((basicField) field(panel, "shortDescriptionField")).setText(name));
        TestDatabase.edt(() -> ((basicField) field(panel, "fullDescriptionField")).setText(name + " program"));
        TestDatabase.edt(() -> ((basicField) field(panel, "shortNameField")).setText(name));
        TestDatabase.edt(() -> ((basicField) field(panel, "classNameField")).setText(className));
    }

    /** Presses the screen's Notes button, types the notes and saves them. */
    private static void saveNotes(final BaseTable screen, String notes) throws Exception {
        NotesDialog dialog = openDialog(new Runnable() {
            public void run() {
                screen.spareButton1_actionPerformed(null);
            }
        }, NotesDialog.class);
        // The notes dialog's text area is found by type because the helper looks for the first
        // JTextArea in it.
        TestDatabase.edt(() -> TestDatabase.find(dialog, JTextArea.class).setText(notes));
        save(dialog);
        // The pause comes after saving, before the caller's check of the stored notes.
        Thread.sleep(300);
    }

    /** Runs the action, picks the rows whose first column holds the given codes, and selects. */
    private static void pickFromLookup(Runnable action, String... codes) throws Exception {
        final DBMSLookupTable lookup = openDialog(action, DBMSLookupTable.class);
        final JTable rows = TestDatabase.find(lookup, JTable.class);
        for (final String code : codes) {
            // addRowSelectionInterval adds to the selection, so several codes can be picked for
            // one Select.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (int i = 0; i < rows.getRowCount(); i++) {
                        if (code.equals(String.valueOf(rows.getValueAt(i, 0)).trim())) {
                            rows.addRowSelectionInterval(i, i);
                        }
                    }
                }
            });
        }
        // Any message that Select causes, such as a refused duplicate, is taken and ignored, so
        // callers check the tables instead.
        RefMessageCatcher catcher = new RefMessageCatcher();
        click(lookup, "Select");
        catcher.message();
        Thread.sleep(300);
    }

    private static int rows(String table, String where) throws Exception {
        // value returns count(*) as text, which is parsed into the row count.
        return Integer.parseInt(value(table, "count(*)", where));
    }

    /**
     * Scans the screen's first column for the trimmed key and returns -1 when it is not listed.
     */
    private static int rowOf(BaseTable screen, String key) {
        for (int i = 0; i < screen.getTable().getRowCount(); i++) {
            if (key.equals(String.valueOf(screen.getTable().getValueAt(i, 0)).trim())) {
                return i;
            }
        }
        return -1;
    }

    private static JFileChooser waitForChooser() throws Exception {
        // 500 polls of 20 ms give about ten seconds; callers then use the result without a null
        // check.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing windows are searched, so disposed choosers from earlier tests are
                // skipped.
                JFileChooser chooser = w.isShowing() ? TestDatabase.find(w, JFileChooser.class) : null;
                if (chooser != null) {
                    return chooser;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Answers each input dialog shown with the given text and every other option pane with OK,
     * keeping the message of the first of those, until stopped.
     */
    private static class Answerer extends Thread {
        private final String text;
        /**
         * Panes answered are remembered so that each is answered only when it is seen again on a
         * later poll.
         */
        private final java.util.Set<JOptionPane> seen = new java.util.HashSet<JOptionPane>();
        /**
         * volatile because the answering thread writes the message and the test thread reads it.
         */
        private volatile String message;

        Answerer(String text) {
            this.text = text;
            // A daemon thread does not keep the JVM alive if a test forgets to interrupt it.
            setDaemon(true);
            start();
        }

        public void run() {
            // Interruption during the sleep is caught and ends the loop; interruption at other
            // times is seen by this check.
            while (!isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    final JOptionPane pane = w instanceof JDialog && w.isShowing()
                        ? TestDatabase.find(w, JOptionPane.class) : null;
                    // Only panes that do not ask for input supply the message, and only the first
                    // one is kept.
                    if (pane != null && !pane.getWantsInput() && message == null) {
                        message = String.valueOf(pane.getMessage());
                    }
                    // answered from the second time seen, once the pane's own showing is handled
                    if (pane != null && !seen.add(pane)) {
                        // The pane is changed through invokeLater because Swing components are
                        // updated on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // The pane may have closed since it was seen, so it is checked
                                // again on the event thread before being answered.
                                if (pane.isShowing()) {
                                    if (pane.getWantsInput()) {
                                        pane.setInputValue(text);
                                    }
                                    // The value is reset first because setValue fires a change
                                    // only when the value differs, so OK is reported even if it
                                    // was already set.
                                    pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                    pane.setValue(JOptionPane.OK_OPTION);
                                }
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Waits up to five seconds for a message, stops answering, and returns it (or null). */
        String message() throws InterruptedException {
            // The loop stops as soon as a message is set; otherwise 250 waits of 20 ms give the
            // five seconds.
            for (int i = 0; i < 250 && message == null; i++) {
                Thread.sleep(20);
            }
            // The thread is stopped whether or not a message came, so later dialogs are not
            // answered by it.
            interrupt();
            return message;
        }
    }

    /**
     * Wraps field so it can be called where checked exceptions cannot be thrown, rethrowing a
     * failure as a RuntimeException.
     */
    private static Object fieldQuietly(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
