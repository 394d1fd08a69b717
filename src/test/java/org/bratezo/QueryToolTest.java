/*
 * Drives QueryTool end to end against one table of four rows that is built once for the class. The
 * tool starts either through main with the settings file or through initialise on the event
 * thread. Each test types SQL and clicks Run through run, which returns only after the glass pane
 * hides, and then reads the table, a written file or a chart dataset. A query that raises a modal
 * message is started on a second thread, because run does not return until the message is
 * answered; answerNextMessage answers it from the test thread. Every window is disposed after each
 * test.
 */
package org.bratezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.IntegerField;
import org.bratezo.util.TimeSeriesPlotter;
import org.bratezo.util.XYPlotter;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** QueryTool as the menu and its README command start it: query, edit, plot, save, errors. */
public class QueryToolTest {

    /**
     * Ordered by id, so table row i holds id i+1. Column 2 is reading and column 3 is label, the
     * indexes the tests read.
     */
    private static final String QUERY = "select id, work_date, reading, label from query_tool_rows order by id";

    @BeforeClass
    public static void buildDatabase() throws Exception {
        // MouseEvent is loaded before any window shows: loaded on the event thread while the X
        // toolkit thread handles a pointer crossing, its class initialisation deadlocks.
        Class.forName(MouseEvent.class.getName());
        TestDatabase.build();
        // Dropping the table first lets the class run again on a database that already has it, and
        // keeps the row count at four.
        Common.executeSQL("drop table if exists query_tool_rows");
        Common.executeSQL("create table query_tool_rows (id int8, work_date date, reading float8, label varchar(10))");
        // These four rows fix every expected value below. Id 3 has reading 1.0, which the XY plot
        // shows as the point (3.0, 1.0), and id 4 has 4.0, the last time-series value.
        Common.executeSQL("insert into query_tool_rows values (1, '2024-01-01', 2.5, 'a'), (2, '2024-01-02', 3.5, 'b'),"
                + " (3, '2024-01-03', 1.0, 'c'), (4, '2024-01-04', 4.0, 'd')");
    }

    @After
    public void closeWindows() {
        // Window.getWindows also returns hidden windows left by earlier tests. Disposing them all
        // keeps the next test's searches on its own windows.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Opens the tool as a menu item does. */
    private static QueryTool openFromMenu() throws Exception {
        QueryTool tool = new QueryTool();
        tool.setRunStatus(false);
        // initialise builds Swing components, so it runs on the event thread through
        // TestDatabase.edt.
        TestDatabase.edt(() -> tool.initialise());
        return tool;
    }

    /** Types the SQL and clicks Run, then waits for the query thread to finish. */
    private static void run(final QueryTool tool, final String sql) throws Exception {
        // invokeAndWait puts setText and the click on the event thread and returns when the click
        // handler returns. The query may still be running at that point, hence the wait below.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tool.SQL_query.setText(sql);
                click(tool.runSQL);
            }
        });
        // Polls every 20 ms for up to 500 rounds, about 10 seconds, while the glass pane is
        // visible. On timeout it returns anyway, and the caller's assertions report what state was
        // reached.
        for (int i = 0; i < 500 && tool.getGlassPane().isVisible(); i++) {
            Thread.sleep(20);
        }
    }

    private static void click(Component c) {
        // dispatchEvent hands a synthetic single click at (5, 5) straight to the component's mouse
        // listeners. A JButton fires its action on press and release, not on MOUSE_CLICKED, so
        // this only triggers controls that listen for clicks.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
    }

    /** Waits for the next option pane, answers it with its OK button and returns its message. */
    private static String answerNextMessage(final String input) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                // Only dialogs that are showing are searched, so a pane already closed in an
                // earlier step is not answered again.
                final JOptionPane pane = w instanceof JDialog && w.isShowing() ? TestDatabase.find(w, JOptionPane.class) : null;
                if (pane != null) {
                    // The short pause gives the pane time to finish showing before its text field
                    // and button are touched.
                    Thread.sleep(200);
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            if (input != null) {
                                // A non-null input is typed into the pane's text field before OK,
                                // which is how the password prompt is answered.
                                TestDatabase.find(pane, JTextField.class).setText(input);
                            }
                            TestDatabase.button(pane, "OK").doClick();
                        }
                    });
                    // The message is read after OK; the pane object still holds it although its
                    // dialog has closed. The method returns null only when no pane shows within
                    // about 10 seconds.
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void readmeCommandOpensTheToolConnectedAndItShowsTheRows() throws Exception {
        // main receives the settings path, as the README command passes it, and opens the tool
        // already connected.
        QueryTool.main(new String[] { TestDatabase.SETTINGS });
        QueryTool tool = TestDatabase.waitForWindow(QueryTool.class);
        assertNotNull(tool);
        run(tool, QUERY);
        assertEquals(4, tool.jTable1.getRowCount());
        assertEquals("label", tool.jTable1.getColumnName(3));
        // Row 2 is id 3, whose label is "c".
        assertEquals("c", tool.jTable1.getValueAt(2, 3));
        assertEquals(Integer.valueOf(4), tool.RowCount.getIntegerValue());
    }

    @Test
    public void editedCellsAreSavedByTheSaveResultsItem() throws Exception {
        final QueryTool tool = openFromMenu();
        run(tool, "select id, reading from query_tool_rows where id <= 2 order by id");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // editCellAt returns false for a cell that cannot be edited. The editor of the
                // int8 id column is an IntegerField, and "7" replaces id 1 in row 0.
                assertTrue(tool.jTable1.editCellAt(0, 0));
                ((IntegerField) tool.jTable1.getEditorComponent()).setText("7");
                // stopCellEditing commits the typed value to the table model, which is what the
                // save then writes.
                assertTrue(tool.jTable1.getCellEditor().stopCellEditing());
            }
        });
        // createTempFile makes an empty file, so its length stays 0 until the tool writes to it;
        // the poll below relies on this.
        final File out = File.createTempFile("query_tool", ".csv");
        // invokeLater, not invokeAndWait, because the click opens a modal file chooser and would
        // block until the chooser closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tool.SaveResults_Item.doClick();
            }
        });
        final JFileChooser chooser = TestDatabase.find(TestDatabase.waitForWindow(JDialog.class), JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(out);
                chooser.approveSelection();
            }
        });
        for (int i = 0; i < 500 && out.length() == 0; i++) {
            Thread.sleep(20);
        }
        // Each saved row ends in a comma, so the lines are "7,2.5," and "2,3.5,". The List
        // toString joins them as "[7,2.5,, 2,3.5,]", with the edited 7 in place of id 1.
        assertEquals("[7,2.5,, 2,3.5,]", Files.readAllLines(out.toPath()).toString());
        out.delete();
    }

    @Test
    public void resultsThatCannotBeWrittenAreReported() throws Exception {
        final QueryTool tool = openFromMenu();
        run(tool, "select id from query_tool_rows where id <= 2 order by id");
        SwingUtilities.invokeLater(() -> tool.SaveResults_Item.doClick());
        final JFileChooser chooser = TestDatabase.find(TestDatabase.waitForWindow(JDialog.class), JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // The folder under the temp directory does not exist, so writing the file fails and
            // the tool reports the failure.
            chooser.setSelectedFile(new File(System.getProperty("java.io.tmpdir"), "no_such_folder/results.csv"));
            chooser.approveSelection();
        });
        String message = answerNextMessage(null);
        assertTrue(message, message.startsWith("Cannot write the results"));
    }

    @Test
    public void plotsTwoColumnsAsAnXYPlotAndAsATimeSeries() throws Exception {
        QueryTool tool = openFromMenu();
        run(tool, QUERY);

        // X column 0 is id. Item 2 is id 3 with reading 1.0, giving x 3.0 and y 1.0.
        XYDataset xy = plot(tool, 0, XYPlotter.class);
        assertEquals(4, xy.getItemCount(0));
        assertEquals(3.0, xy.getXValue(0, 2), 0.0);
        assertEquals(1.0, xy.getYValue(0, 2), 0.0);

        // X column 1 is work_date, which opens a time-series chart; its fourth point carries
        // reading 4.0.
        XYDataset days = plot(tool, 1, TimeSeriesPlotter.class);
        assertEquals(4, days.getItemCount(0));
        assertEquals(4.0, days.getYValue(0, 3), 0.0);
    }

    /** Clicks Plot, picks the X column and the reading column, and returns the data charted. */
    private static XYDataset plot(final QueryTool tool, final int xColumn, Class<? extends Window> plotterClass) throws Exception {
        // invokeLater leaves the test thread free to wait for the PlotArgs window that the click
        // opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                click(tool.plotButton);
            }
        });
        final PlotArgs args = TestDatabase.waitForWindow(PlotArgs.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                args.xAxisColumnCombo.setSelectedIndex(xColumn);
                // Index 2 picks the reading column in the Y list.
                args.yAxisColumnList.setSelectedIndex(2);
                args.plotButton.doClick();
            }
        });
        Window plotter = TestDatabase.waitForWindow(plotterClass);
        // The plotter's content pane is the ChartPanel. The dataset is taken before dispose closes
        // the frame.
        XYDataset data = ((ChartPanel) ((javax.swing.JFrame) plotter).getContentPane()).getChart().getXYPlot().getDataset();
        plotter.dispose();
        return data;
    }

    @Test
    public void badQueryShowsTheDatabaseMessageAndTheToolStaysUsable() throws Exception {
        QueryTool tool = openFromMenu();
        final QueryTool t = tool;
        // run blocks until the error message is answered, so it goes on its own thread while this
        // thread answers the message.
        Thread runner = new Thread() {
            public void run() {
                try {
                    QueryToolTest.run(t, "select no_such_column from query_tool_rows");
                } catch (Exception e) {
                }
            }
        };
        runner.start();
        String message = answerNextMessage(null);
        // Joining before the next query makes sure the failed run has returned.
        runner.join();
        assertTrue(message, message.contains("column \"no_such_column\" does not exist"));
        // A second query on the same tool shows the error left the tool usable.
        run(tool, QUERY);
        assertEquals(4, tool.jTable1.getRowCount());
    }

    @Test
    public void nonSelectStatementWithAWrongOverridePasswordIsRefused() throws Exception {
        QueryTool tool = openFromMenu();
        final QueryTool t = tool;
        Thread runner = new Thread() {
            public void run() {
                try {
                    QueryToolTest.run(t, "update query_tool_rows set reading = 99");
                } catch (Exception e) {
                }
            }
        };
        runner.start();
        // The update is not a select, so the tool first asks for a password. "wrong" is typed in,
        // and the next message is the refusal.
        answerNextMessage("wrong");
        assertEquals("Sorry, incorrect password.", answerNextMessage(null));
        runner.join();
        // A count of zero shows the refused update changed no row.
        ResultSet rs = Common.getConnection().createStatement().executeQuery("select count(*) from query_tool_rows where reading = 99");
        rs.next();
        assertEquals(0, rs.getInt(1));
    }

    @Test
    public void connectsThroughItsDialogAndWritesUndisplayedResultsToItsFile() throws Exception {
        final QueryTool tool = openFromMenu();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tool.menuConnectionConnect.doClick();
            }
        });
        final dbConnection dialog = TestDatabase.waitForWindow(dbConnection.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.userField.setText(Common.getDBMSUser());
                dialog.passwordField.setText(Common.getUserPassword());
                TestDatabase.button(dialog, "OK").doClick();
            }
        });
        // Waits up to about 10 seconds for the connection dialog to close before querying.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
        }
        run(tool, QUERY);
        assertEquals(4, tool.jTable1.getRowCount());

        File out = File.createTempFile("query_tool", ".txt");
        // With display turned off, results go to currentResultsFile instead of the table.
        tool.currentResultsFile = out.getPath();
        TestDatabase.edt(() -> tool.menuOptionsDisplayResults.setSelected(false));
        run(tool, "select label, reading from query_tool_rows where id > 2 order by id");
        // Rows id 3 and id 4 are written as "c,1," and "d,4,", so the readings 1.0 and 4.0 appear
        // as 1 and 4 in this file.
        assertEquals("[c,1,, d,4,]", Files.readAllLines(out.toPath()).toString());
        out.delete();
    }
}
