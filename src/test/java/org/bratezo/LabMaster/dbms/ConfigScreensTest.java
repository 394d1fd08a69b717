/*
 * Drives the Swing configuration screens for tests, diagnoses, QC codes, ratios and loads against
 * a database that is built and seeded once for the class. Each screen is opened as the menu opens
 * it, and its rows are added, edited and deleted on the event thread through the collection behind
 * the screen's buttons; SQL counts then show what reached the tables. A daemon thread, started
 * before each test and interrupted after it, answers every option pane with its first button and
 * records the pane's message in the shared static list. Tests check that list for the text of an
 * expected refusal.
 */
package org.bratezo.LabMaster.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test, diagnosis and QC configuration screens, each opened as the menu opens it: rows added,
 * edited and deleted through the screen's collection, one refused entry with its message.
 */
public class ConfigScreensTest {

    /** Messages of the option panes shown during a test, answered with OK. */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Static so that closeWindows can interrupt the thread that answerMessages started for the
     * same test.
     */
    private static Thread answerer;

    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
        // These seed rows supply what the screens refer to: tests PKU, TSH, PHE and TYR, groups A
        // and B, and load header 7 with one result and one QA row. The load header test expects
        // exactly one row in each of those lists.
        String[] seed = {
            "insert into grp_name(group_code, group_info) values ('A', 'Group A'), ('B', 'Group B')",
            "insert into test(test_id, sub_type, t_name) values ('PKU', '1', 'Phenylalanine'),"
                + " ('TSH', '1', 'Thyrotropin'), ('PHE', '1', 'Phe'), ('TYR', '1', 'Tyrosine')",
            "insert into instrument_type(instrument_type_code, description, display_code) values ('GSP', 'Screening processor', 'Y')",
            "insert into manufacturer_codes(manufacturer_code, description, display_code) values ('PE', 'Maker', 'Y')",
            "insert into load_header(header_number, load_timestamp, staff_id, instrument_id, load_file)"
                + " values (7, now(), 'LABUSER', 'GSP', 'load7.csv')",
            "insert into result(sample_id, test_id, sub_type, work_date, source_id, result, header_number)"
                + " values ('S1', 'PKU', '1', current_date, 'SRC', 1.5, 7)",
            "insert into qa_data(qa_id, test_id, sub_type, work_date, result, enteredby, header_number)"
                + " values ('QC1', 'PKU', '1', current_date, 2.5, 'labuser', 7)" };
        // Each statement is asserted with its own SQL as the message, so a failing seed names the
        // statement that failed.
        for (String sql : seed) {
            assertTrue(sql, Common.executeSQL(sql));
        }
    }

    @Before
    public void answerMessages() {
        // Cleared so that messages from an earlier test cannot satisfy this test's assertions.
        messages.clear();
        // Polls every 20 ms for showing dialogs that hold a JOptionPane, records each pane's
        // message and queues its answer.
        answerer = new Thread() {
            public void run() {
                // A pane keeps showing until the event thread has set its value, so it is seen on
                // several polls; this list records and answers each pane only once.
                List<JOptionPane> seen = new ArrayList<JOptionPane>();
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        // Only showing JDialogs are searched; pane is null when the dialog holds
                        // no JOptionPane.
                        final JOptionPane pane = w instanceof JDialog && w.isShowing() ? TestDatabase.find(w, JOptionPane.class) : null;
                        if (pane != null && !seen.contains(pane)) {
                            seen.add(pane);
                            // String.valueOf records a null or non-string message as text, so the
                            // list always holds strings.
                            messages.add(String.valueOf(pane.getMessage()));
                            // setValue runs on the event thread, where Swing components are meant
                            // to be touched; setting the value closes a dialog built by
                            // JOptionPane.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // A pane with its own buttons (OK/Cancel) is answered with the first.
                                    Object[] options = pane.getOptions();
                                    // With no options of its own, the pane gets OK_OPTION, which
                                    // has the same value as YES_OPTION, so confirm panes are also
                                    // answered yes.
                                    pane.setValue(options != null && options.length > 0 ? options[0] : JOptionPane.OK_OPTION);
                                }
                            });
                        }
                    }
                    try {
                        // Most interrupts arrive during this sleep, and the sleep clears the
                        // interrupted flag, so the return below is what usually ends the loop; the
                        // while test catches an interrupt that arrives between sleeps.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // As a daemon, the thread cannot keep the JVM alive if an interrupt is missed.
        answerer.setDaemon(true);
        answerer.start();
    }

    @After
    public void closeWindows() {
        // The answerer stops before the windows are disposed, and every window is disposed so that
        // no screen carries over into the next test.
        answerer.interrupt();
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Opens a screen as the menu does. */
    static <T extends MemoryWindow> T open(T screen) throws Exception {
        // The run status is set before initialise, which then runs on the event thread; the screen
        // is returned so that the calls can be chained.
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        return screen;
    }

    /** The screen's collection, as its buttons reach it. */
    static Object collectionOf(Object screen) throws Exception {
        // getDeclaredField looks only at the concrete screen class, so the field named collection
        // must be declared there and not in a superclass; otherwise NoSuchFieldException is
        // thrown.
        Field f = screen.getClass().getDeclaredField("collection");
        f.setAccessible(true);
        return f.get(screen);
    }

    static long count(String sql) throws Exception {
        // Reads the first column of the first row as a long, so the query must return at least one
        // row, as count(*) does.
        ResultSet rs = Common.getConnection().createStatement().executeQuery(sql);
        rs.next();
        long n = rs.getLong(1);
        rs.close();
        return n;
    }

    /** Runs on the event thread, as the table's editors do, and returns the result. */
    static boolean onEventThread(final java.util.concurrent.Callable<Boolean> job) throws Exception {
        // One-element arrays let the Runnable hand back its result and its exception, because
        // captured locals cannot be reassigned.
        final boolean[] result = new boolean[1];
        final Exception[] fault = new Exception[1];
        // invokeAndWait blocks until the job has run, so database changes made by the job are in
        // place when this returns; it must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = job.call();
                } catch (Exception e) {
                    // The job's exception is rethrown below on the calling thread, so the test
                    // fails there rather than on the event thread.
                    fault[0] = e;
                }
            }
        });
        if (fault[0] != null) {
            throw fault[0];
        }
        return result[0];
    }

    /** Adds a row at the end with the values, a cell at a time, then leaves it (saves). */
    static boolean addRow(final EditableTableInterface rows, final Object... values) throws Exception {
        return onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // The new row's index is the current row count, so it goes at the end: with 3
                // rows, the new row is row 3.
                int row = ((TableModel) rows).getRowCount();
                rows.addRow(row);
                for (int column = 0; column < values.length; column++) {
                    // A null value leaves that cell as addRow created it, which is how refused
                    // rows leave a field empty.
                    if (values[column] != null) {
                        rows.updateCell(values[column], row, column);
                    }
                }
                // The save result is the method's result: true when the row is stored, false when
                // the screen refuses it.
                return rows.saveEditedRow(row);
            }
        });
    }

    static boolean edit(final EditableTableInterface rows, final int row, final int column, final Object value) throws Exception {
        return onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // The row is stored before the cell changes, and && skips the save when the update
                // is refused.
                rows.storeRowBeforeEditing(row);
                return rows.updateCell(value, row, column) && rows.saveEditedRow(row);
            }
        });
    }

    static boolean delete(final EditableTableInterface rows, final int row) throws Exception {
        return onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return rows.deleteRow(row);
            }
        });
    }

    /**
     * The job of an editable grid screen: two rows added, the first edited at a column, the
     * second deleted, then a row with a missing value refused with the message given.
     */
    static void gridJob(MemoryWindow screen, String table, Object[] first, Object[] second, int column,
            Object value, String where, Object[] refused, String message) throws Exception {
        EditableTableInterface rows = (EditableTableInterface) collectionOf(open(screen));
        // The counts are relative because the database is built once per class and earlier tests
        // may have left rows in the same table.
        long before = count("select count(*) from " + table);
        assertTrue(addRow(rows, first));
        assertTrue(addRow(rows, second));
        assertEquals(before + 2, count("select count(*) from " + table));
        // Read after both adds, so rows n - 2 and n - 1 are the two new rows: with 5 earlier rows,
        // n is 7 and the new rows are 5 and 6.
        int n = ((TableModel) rows).getRowCount();
        assertTrue(edit(rows, n - 2, column, value));
        // The where clause names the edited value, so exactly one row must carry it after the
        // edit.
        assertEquals(1, count("select count(*) from " + table + " where " + where));
        assertTrue(delete(rows, n - 1));
        assertEquals(before + 1, count("select count(*) from " + table));
        // Cleared so that only the refusal's messages are checked.
        messages.clear();
        assertFalse(addRow(rows, refused));
        assertEquals(before + 1, count("select count(*) from " + table));
        // The message is matched as a substring of all the recorded messages; an empty expected
        // message always matches, so then only the refusal and the unchanged count are checked.
        assertTrue(messages.toString(), messages.toString().contains(message));
    }

    /**
     * These boxing helpers put the numeric cells into the Object arrays as Double, Integer and
     * Long objects.
     */
    private static Double d(double v) {
        return Double.valueOf(v);
    }

    private static Integer i(int v) {
        return Integer.valueOf(v);
    }

    private static Long l(long v) {
        return Long.valueOf(v);
    }

    @Test
    public void testHeaders() throws Exception {
        // The refused row repeats test id PKU from the first row, so the insert hits the table's
        // duplicate key.
        gridJob(new TestHeaderTable(), "test_header", new Object[] {"PKU", "Phenylalanine", "NBS"},
            new Object[] {"TSH", "Thyrotropin", "NBS"}, 1, "Phe", "description = 'Phe'",
            new Object[] {"PKU", "Again", "NBS"}, "duplicate key");
    }

    @Test
    public void testGroupNames() throws Exception {
        gridJob(new TestGroupNameTable(), "grp_name", new Object[] {"AMINO", "Amino acids"},
            new Object[] {"ENDO", "Endocrine"}, 1, "Amino", "group_info = 'Amino'",
            new Object[] {"AMINO", "Twice"}, "duplicate key");
    }

    @Test
    public void testRangeValues() throws Exception {
        // Column 3 holds max_value; the refused row leaves it null, which gives the all-fields
        // message.
        gridJob(new TestRangeValuesTable(), "test_rangevals", new Object[] {"PKU", "1", d(0), d(10), "A"},
            new Object[] {"TSH", "1", d(0), d(20), "B"}, 3, d(12), "max_value = 12",
            new Object[] {"PKU", "1", d(0), null, "A"}, "You must enter values in all fields.");
    }

    /**
     * In the table as a user works it: the last row deleted, a decimal typed into the row above,
     * a new row deleted unsaved, then Quit.
     */
    @Test
    public void testRangeValuesTypedInTheTable() throws Exception {
        final TestRangeValuesTable screen = open(new TestRangeValuesTable());
        EditableTableInterface rows = (EditableTableInterface) collectionOf(screen);
        // The distinct maximums 40 and 50 let the final counts tell the two rows apart.
        assertTrue(addRow(rows, "PKU", "1", d(0), d(40), "A"));
        assertTrue(addRow(rows, "TSH", "1", d(0), d(50), "B"));
        final JTable table = screen.getTable();
        // last is the row with maximum 50; the row above it has maximum 40.
        final int last = table.getRowCount() - 1;
        assertTrue(onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                table.setRowSelectionInterval(last, last);
                screen.deleteButton_actionPerformed(null);
                table.setRowSelectionInterval(last - 1, last - 1);
                // The 40 row's max cell is edited and 41.5 is typed into its text editor;
                // stopCellEditing commits the text and reports whether the editor accepted it.
                table.editCellAt(last - 1, 3);
                ((JTextField) table.getEditorComponent()).setText("41.5");
                boolean typed = table.getCellEditor().stopCellEditing();
                // The new row from Insert is expected at index last, the place freed by the first
                // delete, and is deleted there before it is saved.
                screen.insertButton_actionPerformed(null);
                table.setRowSelectionInterval(last, last);
                screen.deleteButton_actionPerformed(null);
                screen.quitButton_actionPerformed(null);
                return typed;
            }
        }));
        assertFalse(screen.isShowing());
        // 41.5 replaced 40 and the 50 row was deleted, so neither 40 nor 50 may remain.
        assertEquals(1, count("select count(*) from test_rangevals where max_value = 41.5"));
        assertEquals(0, count("select count(*) from test_rangevals where max_value in (40, 50)"));
    }

    @Test
    public void testAgeRangeValues() throws Exception {
        // Columns 2 and 3 are the age bounds and column 5 is max_value; the refused row leaves the
        // upper age bound null.
        gridJob(new TestAgeRangeValuesTable(), "test_ranges_by_age", new Object[] {"PKU", "1", i(0), i(5), d(0), d(10), "A"},
            new Object[] {"PKU", "1", i(6), i(10), d(0), d(20), "B"}, 5, d(11), "max_value = 11",
            new Object[] {"PKU", "1", i(0), null, d(0), d(10), "A"}, "You must enter values in all fields.");
    }

    @Test
    public void testAgeNormalValues() throws Exception {
        // XXX is not a seeded test, so the refused row breaks a foreign key.
        gridJob(new TestAgeNormalValuesTable(), "test_normal_ranges_by_age", new Object[] {"PKU", "1", i(0), i(5), d(0), d(10)},
            new Object[] {"PKU", "1", i(6), i(10), d(0), d(20)}, 5, d(11), "max_value = 11",
            new Object[] {"XXX", "1", i(0), i(5), d(0), d(10)}, "foreign key");
    }

    @Test
    public void ageStructure() throws Exception {
        // The refused row repeats id 1; the expected message is empty, so only the refusal and the
        // count are checked.
        gridJob(new AgeStructureTable(), "age_structure", new Object[] {i(1), i(0), i(5)},
            new Object[] {i(2), i(6), i(10)}, 2, i(7), "max_age = 7",
            new Object[] {i(1), i(8), i(9)}, "");
    }

    @Test
    public void diagnosisHeaders() throws Exception {
        gridJob(new DiagnosisHeaderTable(), "diagnosis_header", new Object[] {"MSUD", "Maple syrup urine disease"},
            new Object[] {"CH", "Hypothyroidism"}, 1, "MSUD disorder", "description = 'MSUD disorder'",
            new Object[] {"MSUD", "Twice"}, "duplicate key");
    }

    @Test
    public void diagnosisTestsEditedFromTheirHeader() throws Exception {
        final DiagnosisHeaderTable headers = open(new DiagnosisHeaderTable());
        EditableTableInterface rows = (EditableTableInterface) collectionOf(headers);
        // GAL is a new header, so the tests screen opened from it starts empty and its first added
        // row is row 0.
        assertTrue(addRow(rows, "GAL", "Galactosaemia"));
        final int row = ((TableModel) rows).getRowCount() - 1;
        // The selection and the click run on the event thread, and this call waits for them; the
        // Tests window is then waited for.
        onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                headers.getTable().setRowSelectionInterval(row, row);
                TestDatabase.button(headers, "Tests").doClick();
                return true;
            }
        });
        EditableTableInterface tests = (EditableTableInterface) collectionOf(TestDatabase.waitForWindow(DiagnosisTestsTable.class));
        // The first cell is left null, yet the count below finds the row under diagnosis code GAL,
        // the selected header.
        assertTrue(addRow(tests, null, "GALT", "Y"));
        assertTrue(edit(tests, 0, 2, "N"));
        assertEquals(1, count("select count(*) from diagnosis_tests where diagnosis_code = 'GAL' and single_diagnosis_test = 'N'"));
    }

    @Test
    public void diagnosisSecondaryFilters() throws Exception {
        // The master diagnosis PKU/1 is set before the screen opens, so its filter rows are read
        // and written under that diagnosis.
        Diagnosis master = new Diagnosis();
        master.setDiagnosisCode("PKU");
        master.setSubCode("1");
        DiagnosisSecondaryFilterTable screen = new DiagnosisSecondaryFilterTable();
        screen.setMasterDiagnosis(master);
        // The second row leaves the operator columns null and is still saved; the refused row
        // leaves comparison_value, column 5, null.
        gridJob(screen, "diagnosis_secondary_filter", new Object[] {l(1), "PHE", "/", "TYR", ">", d(3), d(1)},
            new Object[] {l(2), "TSH", null, null, ">", d(20), d(1)}, 5, d(4), "comparison_value = 4",
            new Object[] {l(3), "PHE", null, null, ">", null, d(1)}, "you must enter ALL values");
    }

    @Test
    public void consumableKits() throws Exception {
        ManufacturerCodes maker = new ManufacturerCodes();
        maker.setManufacturerCode("PE");
        ConsumableKitTable screen = new ConsumableKitTable();
        screen.setManufacturer(maker);
        Date expiry = Date.valueOf("2030-01-31");
        // new char[81] holds 81 zero chars, and the replace turns them into 81 x characters, one
        // more than the 80 allowed by the message.
        gridJob(screen, "consumable_kit", new Object[] {"GSP", "LOT1", expiry, "A", "Kit one"},
            new Object[] {"GSP", "LOT2", expiry, "A", "Kit two"}, 4, "First kit", "description = 'First kit'",
            new Object[] {"GSP", "LOT3", expiry, "A", new String(new char[81]).replace('\0', 'x')},
            "Description must be no more than 80 characters in length.");
        // From the menu no manufacturer is chosen, and a new kit is refused.
        EditableTableInterface rows = (EditableTableInterface) collectionOf(open(new ConsumableKitTable()));
        messages.clear();
        assertFalse(addRow(rows, "GSP", "LOT3", expiry, "A", "Kit three"));
        // Here the message must equal the recorded text, not merely be contained in it.
        assertTrue(messages.contains("You must enter a manufacturer code."));
    }

    @Test
    public void qcCodeTemplates() throws Exception {
        gridJob(new QCCodesTemplateTable(), "qc_codes_template", new Object[] {"PKU", "QC1", "Low control", i(1), "Y"},
            new Object[] {"PKU", "QC2", "High control", i(2), "Y"}, 2, "Low", "description = 'Low'",
            new Object[] {"PKU", "QC1", "Twice", i(3), "Y"}, "duplicate key");
    }

    @Test
    public void qcCodeWithoutAListPositionIsRefusedWithItsMessage() throws Exception {
        EditableTableInterface rows = (EditableTableInterface) collectionOf(open(new QCCodesTemplateTable()));
        messages.clear();
        // The list position, column 3, is left null.
        assertFalse(addRow(rows, "PKU", "QC9", "No position", null, "START"));
        assertEquals(0, count("select count(*) from qc_codes_template where qc_code = 'QC9'"));
        assertTrue(messages.toString(), messages.contains("List position numbers must be entered."));
    }

    @Test
    public void stdCodeTemplates() throws Exception {
        gridJob(new StdCodesTemplateTable(), "std_codes_template", new Object[] {"PKU", "S1", "Standard 1", i(1), "Y"},
            new Object[] {"PKU", "S2", "Standard 2", i(2), "Y"}, 2, "First", "description = 'First'",
            new Object[] {"PKU", "S1", "Twice", i(3), "Y"}, "duplicate key");
    }

    @Test
    public void ratioHeadersAndRatios() throws Exception {
        gridJob(new RatioDataHeaderTable(), "ratio_data_header", new Object[] {l(1), "PHE/TYR", "Phe to tyr", "Y"},
            new Object[] {l(2), "TSH/PKU", "Other", "Y"}, 2, "Phe tyr ratio", "description = 'Phe tyr ratio'",
            new Object[] {l(1), "AGAIN", "Twice", "Y"}, "duplicate key");
        // The ratio rows use header id 1, the header that the first job edited and kept; header 2
        // was deleted by that job.
        gridJob(new RatioDataTable(), "ratio_data", new Object[] {l(1), l(1), "PHE", "1", "/", "TYR", "1", ">", d(3)},
            new Object[] {l(1), l(2), "TSH", "1", "/", "PKU", "1", ">", d(2)}, 8, d(4), "comparison_value = 4",
            new Object[] {l(1), l(3), "XXX", "1", "/", "TYR", "1", ">", d(3)}, "foreign key");
    }

    @Test
    public void diagnosisCodesThroughTheirDialog() throws Exception {
        DiagnosisTable screen = open(new DiagnosisTable());
        final DiagnosisCollection rows = (DiagnosisCollection) collectionOf(screen);
        for (String[] values : new String[][] {{"PKU", "1", "Classic"}, {"PKU", "2", "Mild"}}) {
            // PKU/1 and PKU/2 are created through the Create dialog, one dialog per row.
            assertTrue(fillDialog(screen, values));
        }
        assertEquals(2, count("select count(*) from diagnosis where diagnosis_code = 'PKU'"));
        // TestDatabase.edt runs the delete of the last row on the event thread and returns its
        // result.
        assertTrue(TestDatabase.edt(() -> rows.deleteRow(rows.getRowCount() - 1)));
        assertEquals(1, count("select count(*) from diagnosis where diagnosis_code = 'PKU'"));
        messages.clear();
        // PKU/1 exists already, so the save is refused and the dialog stays open, which makes
        // fillDialog return false.
        assertFalse(fillDialog(screen, new String[] {"PKU", "1", "Twice"}));
        assertTrue(messages.toString(), messages.toString().contains("duplicate key"));
    }

    /** Presses Add, types the code, sub code and description, saves; true if the dialog closed. */
    private static boolean fillDialog(final DiagnosisTable screen, String[] values) throws Exception {
        // invokeLater lets this thread go on to wait for the dialog while the click runs, so a
        // dialog that blocks its event call does not block the test.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TestDatabase.button(screen, "Create").doClick();
            }
        });
        DiagnosisDialog dialog = TestDatabase.waitForWindow(DiagnosisDialog.class);
        assertNotNull(dialog);
        DiagnosisEditPanel panel = TestDatabase.find(dialog, DiagnosisEditPanel.class);
        String[] names = {"diagnosisCodeField", "subCodeField", "descriptionField"};
        for (int k = 0; k < names.length; k++) {
            // The fields are found by name on DiagnosisEditPanel and must hold basicField
            // instances.
            Field f = DiagnosisEditPanel.class.getDeclaredField(names[k]);
            f.setAccessible(true);
            // Copied into a local so that the lambda captures a value that is never reassigned.
            String text = values[k];
            TestDatabase.edt(() -> ((basicField) f.get(panel)).setText(text));
        }
        onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                TestDatabase.button(dialog, "Save").doClick();
                return true;
            }
        });
        // 300 ms gives the dialog time to close, or the refusal's message time to be answered,
        // before closed is read.
        Thread.sleep(300);
        boolean closed = !dialog.isShowing();
        // Disposed in either case so that a refused dialog does not stay open.
        dialog.dispose();
        return closed;
    }

    @Test
    public void loadHeadersListWithTheirResultsAndQAData() throws Exception {
        LoadHeaderTable screen = open(new LoadHeaderTable());
        // Only load header 7 is seeded, so the list holds one row.
        assertEquals(1, ((TableModel) collectionOf(screen)).getRowCount());
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(0, 0));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.button(screen, "Results").doClick();
            }
        });
        ResultDataTable results = TestDatabase.waitForWindow(ResultDataTable.class);
        // The results screen opened from load 7 shows its one seeded result.
        assertEquals(1, ((TableModel) collectionOf(results)).getRowCount());
        // From the menu, with no load chosen, the QA screen lists every QA row.
        assertEquals(1, ((TableModel) collectionOf(open(new QADataTable()))).getRowCount());
        assertEquals(1, ((TableModel) collectionOf(open(new ResultDataTable()))).getRowCount());
    }

    @Test
    public void loadHeaderCellsKeepTheColumnsTheyShow() throws Exception {
        final LoadHeaderCollection rows = (LoadHeaderCollection) collectionOf(open(new LoadHeaderTable()));
        assertTrue(onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Row 0's columns 2, 3 and 4 are updated; && stops at the first refused update.
                return rows.updateCell("AUTO2", 0, 2) && rows.updateCell(l(3), 0, 3) && rows.updateCell("ANN", 0, 4);
            }
        }));
        // Each value is read back from the column it was written to, so a value stored under
        // another column fails.
        assertEquals("AUTO2", rows.getValueAt(0, 2));
        assertEquals(l(3), rows.getValueAt(0, 3));
        assertEquals("ANN", rows.getValueAt(0, 4));
    }

    /** The diagnosis cross tab of one patient's results, sorted as it needs them. */
    private static DiagnosisResultsXtabCollection diagnosisResults(String patient) {
        DiagnosisResultsXtabCollection rows = new DiagnosisResultsXtabCollection();
        // The patient filter compares against source_id, which the loads below use as BIGSRC and
        // DXSRC.
        rows.setQueryPatientIdEqualsValue(patient);
        rows.setSortOrder(new String[] {"source_id", "work_date", "sample_id"});
        return rows;
    }

    @Test
    public void diagnosisResultsStopNearTheLimitWithoutRepeatingARow() throws Exception {
        // 200 results on each of 202 work dates: the load stops at the change after row 40000,
        // with 201 work dates complete.
        assertTrue(Common.executeSQL("insert into sample(sample_id, source_id, collect_id) values ('BIG', 'BIGSRC', 'C')"));
        assertTrue(Common.executeSQL("insert into result(sample_id, test_id, sub_type, work_date, source_id, result)"
            + " select 'BIG', 'T' || t, '1', date '2020-01-01' + d, 'BIGSRC', t"
            + " from generate_series(1, 200) t, generate_series(1, 202) d"));
        try {
            DiagnosisResultsXtabCollection rows = diagnosisResults("BIGSRC");
            rows.loadAllResultsForDiagnosis();
            assertEquals(201, rows.getRowCount());
            // Row 200 is the 201st date, 2020-01-01 plus 201 days: Jan 1 plus 182 days is Jul 1 in
            // the leap year 2020, and 19 more days give Jul 20.
            assertEquals(Date.valueOf("2020-07-20"), rows.getValueAt(200, 1));
        } finally {
            // Cleaned up in finally so that the 40400 rows do not reach later tests, even when an
            // assertion fails.
            Common.executeSQL("delete from result where source_id = 'BIGSRC'");
            Common.executeSQL("delete from sample where sample_id = 'BIG'");
        }
    }

    @Test
    public void diagnosisResultsLoadedAgainReplaceTheEarlierRows() throws Exception {
        assertTrue(Common.executeSQL("insert into sample(sample_id, source_id, collect_id) values ('DX1', 'DXSRC', 'C')"));
        assertTrue(Common.executeSQL("insert into result(sample_id, test_id, sub_type, work_date, source_id, result)"
            + " values ('DX1', 'PKU', '1', date '2020-01-02', 'DXSRC', 1.5), ('DX1', 'PKU', '1', date '2020-01-03', 'DXSRC', 2.5)"));
        try {
            DiagnosisResultsXtabCollection rows = diagnosisResults("DXSRC");
            rows.loadAllResultsForDiagnosis();
            // Loaded twice, the two work dates still give two rows, not four.
            rows.loadAllResultsForDiagnosis();
            assertEquals(2, rows.getRowCount());
        } finally {
            Common.executeSQL("delete from result where source_id = 'DXSRC'");
            Common.executeSQL("delete from sample where sample_id = 'DX1'");
        }
    }

    @Test
    public void testSetsPickTestsForAGroup() throws Exception {
        // From the menu no group is chosen, and adding is refused.
        final TestSetTable all = open(new TestSetTable());
        // The menu-opened screen has no group, so Add only shows the refusal message.
        click(all, "Add");
        waitFor("You cannot add new tests to a group unless there is a selected group.");
        GroupName group = new GroupName();
        group.setGroupCode("A");
        final TestSetTable screen = new TestSetTable();
        screen.setGroupName(group);
        open(screen);
        click(screen, "Add");
        TestLookupTable lookup = TestDatabase.waitForWindow(TestLookupTable.class);
        javax.swing.JTable list = TestDatabase.find(lookup, javax.swing.JTable.class);
        // Rows 0 and 1 of the lookup are selected, so two tests are added to group A.
        TestDatabase.edt(() -> list.setRowSelectionInterval(0, 1));
        click(lookup, "Select");
        // The click was queued with invokeLater, so the count is polled for up to 5 s (250 × 20
        // ms).
        for (int k = 0; k < 250 && count("select count(*) from test_set where group_code = 'A'") < 2; k++) {
            Thread.sleep(20);
        }
        assertEquals(2, count("select count(*) from test_set where group_code = 'A'"));
        TestSetCollection rows = (TestSetCollection) collectionOf(screen);
        TestDatabase.edt(() -> rows.deleteRow(Integer.valueOf(1)));
        assertEquals(1, count("select count(*) from test_set where group_code = 'A'"));
    }

    @Test
    public void reportControlsOfATestAreSaved() throws Exception {
        // BIO is inserted directly so that the header screen lists it; the insert's result is not
        // checked.
        Common.executeSQL("insert into test_header(test_id, description, test_group) values ('BIO', 'Biotinidase', 'NBS')");
        final TestHeaderTable screen = open(new TestHeaderTable());
        TestHeaderCollection rows = (TestHeaderCollection) collectionOf(screen);
        int row = 0;
        // The id is trimmed before it is compared, so an id padded with spaces still matches.
        while (!"BIO".equals(((String) rows.getValueAt(row, 0)).trim())) {
            row++;
        }
        // bio is a copy that is never reassigned, so the lambda can capture it.
        int bio = row;
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(bio, bio));
        click(screen, "Controls");
        ReportControlsDialog dialog = TestDatabase.waitForWindow(ReportControlsDialog.class);
        assertNotNull(dialog);
        click(dialog, "Save");
        // Save was queued with invokeLater, so the count is polled for up to 5 s.
        for (int k = 0; k < 250 && count("select count(*) from reportcontrols where test_id = 'BIO'") < 1; k++) {
            Thread.sleep(20);
        }
        assertEquals(1, count("select count(*) from reportcontrols where test_id = 'BIO'"));
    }

    @Test
    public void testHeadersOpenedWithEditModeFalseCannotBeChanged() throws Exception {
        // Inserted so that the table has a row 0 to try to edit.
        Common.executeSQL("insert into test_header(test_id, description, test_group) values ('GAL', 'Galactose', 'NBS')");
        org.bratezo.core.dbms.NNSMenuParameters editMode = new org.bratezo.core.dbms.NNSMenuParameters();
        editMode.setParamCode("EDIT_MODE");
        editMode.setParamValue("FALSE");
        final TestHeaderTable screen = new TestHeaderTable();
        // The EDIT_MODE FALSE parameter is given before open, so initialise sees it.
        screen.setConfigurationParameters(new ArrayList<org.bratezo.core.dbms.NNSMenuParameters>(Collections.singletonList(editMode)));
        open(screen);
        assertFalse(TestDatabase.button(screen, "Create").isEnabled());
        assertFalse(TestDatabase.button(screen, "Delete").isEnabled());
        // Each of columns 0 to 2 of row 0 must refuse to start an editor.
        for (int column = 0; column < 3; column++) {
            final int c = column;
            assertFalse(TestDatabase.edt(() -> screen.getTable().editCellAt(0, c)));
        }
    }

    /** Presses a button on the event thread, as a user does. */
    static void click(final java.awt.Container window, final String text) {
        // Queued rather than waited for, so a button that opens a blocking dialog does not block
        // the caller, which then polls for the result.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TestDatabase.button(window, text).doClick();
            }
        });
    }

    /** Waits up to five seconds for a message with the given text. */
    static void waitFor(String message) throws InterruptedException {
        // Up to 250 polls of 20 ms, about 5 s; the message must equal a recorded one exactly.
        for (int k = 0; k < 250 && !messages.contains(message); k++) {
            Thread.sleep(20);
        }
        assertTrue(messages.toString(), messages.contains(message));
    }

    /**
     * Closing the window with a row that does not save keeps the window open with the row; once
     * the row is completed, closing saves it and the window goes.
     */
    @Test
    public void closingTheWindowWithARowThatDoesNotSaveKeepsItOpen() throws Exception {
        final TestRangeValuesTable screen = open(new TestRangeValuesTable());
        final EditableTableInterface rows = (EditableTableInterface) collectionOf(screen);
        // The new row goes at index row, the current count.
        final int row = ((TableModel) rows).getRowCount();
        messages.clear();
        onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                rows.addRow(row);
                // Only column 0 is filled, so the save attempted on closing is refused.
                rows.updateCell("TYR", row, 0);
                // WINDOW_CLOSING is dispatched on the event thread as the window system sends it;
                // if the refusal shows a modal pane, this call returns only after the answerer
                // presses OK.
                screen.dispatchEvent(new java.awt.event.WindowEvent(screen, java.awt.event.WindowEvent.WINDOW_CLOSING));
                return true;
            }
        });
        assertTrue(messages.toString(), messages.toString().contains("You must enter values in all fields."));
        assertTrue(screen.isShowing());
        onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Columns 1 to 4 get rest[column - 1]: column 1 gets "1", and column 3, max_value,
                // gets 7.
                Object[] rest = {"1", d(1), d(7), "B"};
                for (int column = 1; column <= rest.length; column++) {
                    rows.updateCell(rest[column - 1], row, column);
                }
                // With every field set, this second close saves the row and the window goes.
                screen.dispatchEvent(new java.awt.event.WindowEvent(screen, java.awt.event.WindowEvent.WINDOW_CLOSING));
                return true;
            }
        });
        assertFalse(screen.isShowing());
        assertEquals(1, count("select count(*) from test_rangevals where test_id = 'TYR' and max_value = 7"));
    }

    /**
     * A cell left with Esc, then edited again: one Shift+Delete deletes the one row, after one
     * confirmation.
     */
    @Test
    public void shiftDeleteAfterACellLeftWithEscapeDeletesOneRow() throws Exception {
        final TestRangeValuesTable screen = open(new TestRangeValuesTable());
        EditableTableInterface rows = (EditableTableInterface) collectionOf(screen);
        assertTrue(addRow(rows, "PHE", "1", d(0), d(60), "A"));
        assertTrue(addRow(rows, "PHE", "1", d(0), d(70), "B"));
        final long before = count("select count(*) from test_rangevals");
        final JTable table = screen.getTable();
        // row is the 60 row; the 70 row below it must survive.
        final int row = table.getRowCount() - 2;
        messages.clear();
        onEventThread(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                table.setRowSelectionInterval(row, row);
                table.editCellAt(row, 3);
                // Cancelling is what Esc does; the cell is then edited again before the key press.
                table.getCellEditor().cancelCellEditing();
                table.editCellAt(row, 3);
                java.awt.Component field = table.getEditorComponent();
                // Shift+Delete is sent as a key press to the editor component, as a keyboard would
                // send it.
                field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    java.awt.event.InputEvent.SHIFT_DOWN_MASK, java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                return true;
            }
        });
        // Exactly one row is gone, the 70 row remains, and the one recorded message is the single
        // confirmation.
        assertEquals(before - 1, count("select count(*) from test_rangevals"));
        assertEquals(1, count("select count(*) from test_rangevals where test_id = 'PHE' and max_value = 70"));
        assertEquals(messages.toString(), 1, messages.size());
    }
}
