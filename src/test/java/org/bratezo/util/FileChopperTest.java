/*
 * Drives FileChopper's window to split a seven-row source file into numbered pieces. Setup writes
 * source.txt into a fresh temporary directory, opens the window and fills the source and target
 * fields, which field finds by their labels, then keeps the integer field that holds the row
 * count. Each test sets the count, presses Go through go and inspects the directory, and close
 * disposes the window and removes the files.
 */
package org.bratezo.util;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** FileChopper as its README command opens it: source, target and rows per file, then Go. */
public class FileChopperTest {

    private File dir;
    private FileChopper chopper;
    private labelledIntegerField rowCounter;

    @Before
    public void openWithASourceOfSevenRows() throws Exception {
        dir = Files.createTempDirectory("file_chopper").toFile();
        Files.write(new File(dir, "source.txt").toPath(),
                Arrays.asList("row 1", "row 2", "row 3", "row 4", "row 5", "row 6", "row 7"));
        chopper = new FileChopper();
        TestDatabase.edt(() -> chopper.setVisible(true));
        TestDatabase.edt(() -> field(chopper, "Source File Name").setFileName(new File(dir, "source.txt").getPath()));
        TestDatabase.edt(() -> field(chopper, "Target File Name").setFileName(new File(dir, "piece").getPath()));
        rowCounter = TestDatabase.find(chopper, labelledIntegerField.class);
    }

    @After
    public void close() {
        chopper.dispose();
        // The files are deleted before the directory because File.delete does not remove a
        // directory that still holds entries.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * Depth-first search through nested containers; the first FileSelectorField whose label
     * matches wins, and null means none was found anywhere below parent.
     */
    private static FileSelectorField field(Container parent, String label) {
        for (Component c : parent.getComponents()) {
            if (c instanceof FileSelectorField && label.equals(((FileSelectorField) c).getLabel())) {
                return (FileSelectorField) c;
            }
            if (c instanceof Container) {
                FileSelectorField found = field((Container) c, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void go() throws Exception {
        // invokeAndWait holds the test thread until the click's listeners have returned on the
        // event thread, so the files are read only after Go's handling ends.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.button(chopper, "Go").doClick();
            }
        });
    }

    private List<String> piece(int n) throws Exception {
        // Piece names are the target path plus _n and .pg, with n counted from 0.
        return Files.readAllLines(new File(dir, "piece_" + n + ".pg").toPath());
    }

    @Test
    public void writesPiecesOfTheRowCountInOrder() throws Exception {
        // Seven rows at three per file put rows 1 to 3 in piece 0, rows 4 to 6 in piece 1 and row
        // 7 in piece 2; with source.txt that makes four entries.
        TestDatabase.edt(() -> rowCounter.setText("3"));
        go();
        assertEquals("[row 1, row 2, row 3]", piece(0).toString());
        assertEquals("[row 4, row 5, row 6]", piece(1).toString());
        assertEquals("[row 7]", piece(2).toString());
        assertEquals(4, dir.list().length);
    }

    @Test
    public void anEmptyOrNonNumericCountIsRefused() throws Exception {
        TestDatabase.edt(() -> rowCounter.setText(""));
        // Inserting x3 must leave the field empty, so the field rejects the whole insert rather
        // than keeping the digit; Go must then write nothing beside the source.
        TestDatabase.edt(() -> rowCounter.getDataField().getDocument().insertString(0, "x3", null));
        assertEquals("", rowCounter.getText());
        go();
        assertEquals("[source.txt]", Arrays.toString(dir.list()));
    }
}
