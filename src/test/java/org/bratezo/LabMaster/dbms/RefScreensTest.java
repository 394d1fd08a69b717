/*
 * Tests the reference screens edited through dialogs, and the menu that opens every screen,
 * checking the database with RefCodeTablesTest's value and count helpers. Buttons that open
 * dialogs are pressed with invokeLater and not waited on, leaving the test thread free to wait for
 * the dialog with TestDatabase.waitForWindow and fill it. Dialog fields are reached by reflection
 * through field, and dialog buttons are pressed through click, which waits for the press to be
 * handled. Confirmations and messages are answered by answerDialogs threads or a
 * RefMessageCatcher, each stopped once the action has run.
 */
package org.bratezo.LabMaster.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.forms.InstrumentDocumentDialog;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The reference screens edited through dialogs: instruments with their documents, doctors. */
public class RefScreensTest {

    @BeforeClass
    public static void buildDatabase() {
        // Runs once for the class, so doctor counts are taken relative to the count read at each
        // test's start.
        TestDatabase.build();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void instrumentsTakeTheirCodesFromTheLookupTablesAndStoreDocuments() throws Exception {
        // The instrument type and manufacturer are stored first so the instrument rows' codes
        // exist in their lookup tables.
        InstrumentType type = new InstrumentType();
        type.setInstrumentTypeCode("MSMS");
        type.setDescription("Tandem mass spectrometer");
        type.setDisplayCode(Boolean.TRUE);
        assertTrue(type.insert());
        ManufacturerCodes maker = new ManufacturerCodes();
        maker.setManufacturerCode("WAT");
        maker.setDescription("Waters");
        maker.setDisplayCode(Boolean.TRUE);
        assertTrue(maker.insert());

        InstrumentTable screen = new InstrumentTable();
        // Instrument rows hold ID, description, type code, manufacturer code and a Boolean, in
        // column order.
        RefCodeTablesTest.exercise(screen, Instrument.getTableName(), "instrument_id", "description",
            RefCodeTablesTest.row("TQ1", "Quattro one", "MSMS", "WAT", Boolean.TRUE),
            RefCodeTablesTest.row("TQ2", "Quattro two", "MSMS", "WAT", Boolean.TRUE), "Quattro micro",
            "You must enter an instrument ID.");
        TableCellEditor typeEditor = screen.getTable().getColumnModel().getColumn(2).getCellEditor();
        // The type column's editor is asked for its component at row 0 with the value MSMS.
        JComboBox types = (JComboBox) typeEditor.getTableCellEditorComponent(screen.getTable(), "MSMS", false, 0, 2);
        // One item, MSMS, is expected, the one type code stored above, so the combo's items come
        // from the instrument type lookup.
        assertEquals(1, types.getItemCount());
        assertEquals("MSMS", types.getItemAt(0));

        // Reopened, Docs opens the documents of the selected instrument; Insert stores a file for it.
        screen.dispose();
        InstrumentTable reopened = new InstrumentTable();
        reopened.setRunStatus(false);
        TestDatabase.edt(() -> reopened.initialise());
        // Row 0 is taken to be TQ1, since the document checks below look up instrument_id TQ1.
        TestDatabase.edt(() -> reopened.getTable().setRowSelectionInterval(0, 0));
        TestDatabase.edt(() -> reopened.spareButton1_actionPerformed(null));
        final InstrumentDocumentTable docs = TestDatabase.waitForWindow(InstrumentDocumentTable.class);
        assertNotNull(docs);
        // A temporary file with known text, whose length is compared with the stored file data.
        File file = File.createTempFile("calibration", ".txt");
        FileWriter out = new FileWriter(file);
        out.write("calibration curve");
        out.close();
        // Not waited on, as the insert button opens the document dialog that the next line waits
        // for.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                docs.insertButton_actionPerformed(null);
            }
        });
        final InstrumentDocumentDialog dialog = TestDatabase.waitForWindow(InstrumentDocumentDialog.class);
        TestDatabase.edt(() -> ((basicField) field(dialog, "descriptionField")).setText("Calibration"));
        TestDatabase.edt(() -> ((FileSelectorField) field(dialog, "dataFileField")).setFileName(file.getPath()));
        click(dialog, "Save");
        assertEquals("Calibration", RefCodeTablesTest.value(InstrumentDocument.getTableName(), "description",
            "instrument_id = 'TQ1'"));
        // The stored data must be exactly as long as the text written to the file.
        assertEquals("calibration curve".length(), Integer.parseInt(RefCodeTablesTest.value(
            InstrumentDocument.getTableName(), "length(file_data)", "instrument_id = 'TQ1'")));
        // The temporary file is removed once its contents are stored.
        file.delete();
    }

    @Test
    public void doctorsAreAddedEditedAndDeletedThroughTheirDialog() throws Exception {
        String table = Doctor.getTableName();
        int before = RefCodeTablesTest.count(table);
        final DoctorTable screen = new DoctorTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        for (String[] doctor : new String[][] { { "DR1", "Smith" }, { "DR2", "Jones" } }) {
            // true opens the dialog through the insert button, false through the update button.
            NewDoctorDataPanel panel = openDoctorDialog(screen, true);
            TestDatabase.edt(() -> panel.doctorID.setText(doctor[0]));
            TestDatabase.edt(() -> panel.familyName.setText(doctor[1]));
            // The panel's window ancestor is the dialog holding the Save button.
            click(SwingUtilities.getWindowAncestor(panel), "Save");
        }
        assertEquals(before + 2, RefCodeTablesTest.count(table));

        // Row 0 is taken to be DR1, since the check below reads coll_id DR1.
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(0, 0));
        NewDoctorDataPanel edited = openDoctorDialog(screen, false);
        TestDatabase.edt(() -> edited.familyName.setText("Smythe"));
        click(SwingUtilities.getWindowAncestor(edited), "Save");
        // The family name is stored in the collname column.
        assertEquals("Smythe", RefCodeTablesTest.value(table, "collname", "coll_id = 'DR1'"));

        // Row 1 holds the second doctor added, which the delete removes.
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(1, 1));
        // This screen's confirmation has its own OK and Cancel buttons.
        Thread answerer = TestDatabase.answerDialogs("OK");
        TestDatabase.edt(() -> screen.deleteButton_actionPerformed(null));
        // Interrupted once the delete has returned, so no later dialog is answered by this thread.
        answerer.interrupt();
        assertEquals(before + 1, RefCodeTablesTest.count(table));

        // An unknown main hospital is refused with a message and nothing is written.
        NewDoctorDataPanel panel = openDoctorDialog(screen, true);
        TestDatabase.edt(() -> panel.doctorID.setText("DR3"));
        TestDatabase.edt(() -> panel.familyName.setText("Brown"));
        TestDatabase.edt(() -> ((basicField) field(panel, "mainHospital")).setText("NOWHERE"));
        // Created before Save so the watcher is running when the refusal message appears.
        RefMessageCatcher catcher = new RefMessageCatcher();
        click(SwingUtilities.getWindowAncestor(panel), "Save");
        assertNotNull(catcher.message());
        assertEquals(before + 1, RefCodeTablesTest.count(table));
    }

    @Test
    public void eachScreenOpensFromAMenuItemNamingItsClass() throws Exception {
        // Each class's index becomes its action code and sort order, so the i-th Admin item is
        // expected to open the i-th screen.
        Class<?>[] screens = { CountryCodesTable.class, StateCodesTable.class, RegionCodesTable.class,
            DoctorTypeTable.class, DoctorTable.class, HospitalTypeCodeTable.class, HospitalTable.class,
            HospitalAssignedDoctorTable.class, ManufacturerCodesTable.class, InstrumentTypeTable.class,
            InstrumentTable.class, SampleTypeCodesTable.class, SampleConditionTable.class,
            ResampleCodeTable.class, MilkCodeTable.class, UnitsTable.class, IngredientTable.class,
            AnalyteTable.class, ParameterTable.class, PatientStatusTable.class, FollowTabTable.class,
            JavaProgramsTable.class, StaffTable.class, PatientDocumentTable.class };
        org.bratezo.LabMaster.menu.ScreeningMenu menu = new org.bratezo.LabMaster.menu.ScreeningMenu();
        TestDatabase.edt(() -> menu.setVisible(true));
        for (int i = 0; i < screens.length; i++) {
            org.bratezo.core.dbms.NNSMenuItem item = new org.bratezo.core.dbms.NNSMenuItem();
            // Items with menu code ADMIN are expected under the menu whose text is Admin.
            item.setMenuCode("ADMIN");
            item.setActionCode("R" + i);
            item.setShortDescription(screens[i].getSimpleName());
            item.setFullDescription(screens[i].getSimpleName());
            item.setClassName(screens[i].getName());
            item.setSortOrder(Integer.valueOf(i));
            item.setAccessLevel(Integer.valueOf(0));
            // Each menu row must be stored before buildMenus reads the menus.
            assertTrue(item.insert());
        }
        TestDatabase.edt(() -> menu.buildMenus());
        javax.swing.JMenu admin = null;
        for (int i = 0; i < menu.getJMenuBar().getMenuCount(); i++) {
            // If several menus read Admin, the last one found is kept.
            if ("Admin".equals(menu.getJMenuBar().getMenu(i).getText())) {
                admin = menu.getJMenuBar().getMenu(i);
            }
        }
        for (int i = 0; i < screens.length; i++) {
            final javax.swing.JMenuItem entry = admin.getItem(i);
            assertEquals(screens[i].getSimpleName(), entry.getText());
            // Not waited on, as the click opens a screen window that the next line waits for.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    entry.doClick();
                }
            });
            // asSubclass throws unless the listed class is a Window, so every class in the list
            // must be one.
            Window screen = TestDatabase.waitForWindow(screens[i].asSubclass(Window.class));
            assertNotNull(screens[i].getName(), screen);
            // Each screen is closed before the next item is clicked.
            screen.dispose();
        }
    }

    private static NewDoctorDataPanel openDoctorDialog(final DoctorTable screen, final boolean insert)
            throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (insert) {
                    screen.insertButton_actionPerformed(null);
                } else {
                    screen.updateButton_actionPerformed(null);
                }
            }
        });
        // Waits for the dialog and returns its private detailsPanel field, read by reflection.
        DoctorDialog dialog = TestDatabase.waitForWindow(DoctorDialog.class);
        return (NewDoctorDataPanel) field(dialog, "detailsPanel");
    }

    /** Presses a button of a dialog on the event thread and waits for that to be handled. */
    static void click(final Window w, final String text) throws Exception {
        // invokeAndWait returns only after the press has been handled, so the database can be
        // checked straight after.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.button(w, text).doClick();
            }
        });
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks up the class hierarchy, since getDeclaredField sees only the fields declared by
        // that exact class.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached when no class up to Object declares the field; the exception names it.
        throw new NoSuchFieldException(name);
    }

    @Test
    public void deleteWithNoRowSelectedDeletesNoDoctor() throws Exception {
        // Two doctors are stored directly so the grid has rows a delete could remove.
        for (String[] doctor : new String[][] { { "DR8", "Green" }, { "DR9", "White" } }) {
            Doctor d = new Doctor();
            d.setDoctorID(doctor[0]);
            d.setFamilyName(doctor[1]);
            assertTrue(d.insert());
        }
        // Counted after the inserts, so the check below expects no change at all.
        int before = RefCodeTablesTest.count(Doctor.getTableName());
        final DoctorTable screen = new DoctorTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        // Delete pressed before any row is picked; a confirmation, if asked, is answered OK.
        Thread answerer = TestDatabase.answerDialogs("OK");
        try {
            TestDatabase.edt(() -> screen.deleteButton_actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        // With no row picked, the delete must leave every doctor in place.
        assertEquals(before, RefCodeTablesTest.count(Doctor.getTableName()));
    }
}
