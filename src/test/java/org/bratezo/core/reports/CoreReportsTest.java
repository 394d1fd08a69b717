/*
 * Tests two report features. The generic table viewer's Export button is pressed through
 * CoreDatabase.press, and the choose helper answers the file chooser that appears, either
 * cancelling it or approving a temporary file. The file written is then compared with the dialog
 * that shows it. The envelope test draws an address onto a PDF page with the envelope generator
 * and reads the page's text back with the PDF library's extractor.
 */
package org.bratezo.core.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.bratezo.TestDatabase;
import org.bratezo.core.CoreDatabase;
import org.bratezo.util.FileViewerDialog;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The table viewer's export and the envelope page. */
public class CoreReportsTest {

    @BeforeClass
    public static void buildDatabase() {
        // Loads the core settings; schema labcore is built only on the first call in the JVM.
        CoreDatabase.build();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Waits for the export's file chooser and answers it with the file, or cancels it for null. */
    private static void choose(final File file) throws Exception {
        // Up to 500 tries, each waiting for a JDialog and then sleeping 20 ms; the loop stops at
        // the first dialog that holds a JFileChooser.
        JFileChooser chooser = null;
        for (int i = 0; i < 500 && chooser == null; i++) {
            JDialog dialog = TestDatabase.waitForWindow(JDialog.class);
            chooser = dialog == null ? null : TestDatabase.find(dialog, JFileChooser.class);
            Thread.sleep(20);
        }
        final JFileChooser found = chooser;
        // invokeAndWait answers the chooser on the event thread and returns only once the answer
        // has been given.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (file == null) {
                    found.cancelSelection();
                } else {
                    found.setSelectedFile(file);
                    found.approveSelection();
                }
            }
        });
    }

    /**
     * The 60-second timeout makes the test fail instead of hanging if a chooser is never found or
     * answered.
     */
    @Test(timeout = 60000)
    public void tableViewerExportsItsRowsAndShowsTheFile() throws Exception {
        GenericTableViewer viewer = new GenericTableViewer();
        viewer.setRunStatus(false);
        TestDatabase.edt(() -> viewer.initialise());
        TestDatabase.edt(() -> viewer.setData(new DefaultTableModel(new Object[][] { { "TSH", "12.5" }, { "PKU", "3.1" } },
            new Object[] { "Test", "Result" })));
        TestDatabase.edt(() -> viewer.setHeaderData(new ArrayList<String>(Arrays.asList("Results of the day"))));
        TestDatabase.edt(() -> viewer.setVisible(true));
        // Only the temporary file's path is kept and the file is deleted, so its existence
        // afterwards proves the export wrote it.
        File out = new File(File.createTempFile("export", ".csv").getPath());
        out.delete();

        // A cancelled export writes nothing.
        CoreDatabase.press(TestDatabase.button(viewer, "Export"));
        choose(null);
        // The pause gives a cancelled export time to write if it were going to; the file must
        // still be absent.
        Thread.sleep(300);
        assertFalse(out.exists());

        CoreDatabase.press(TestDatabase.button(viewer, "Export"));
        choose(out);
        // Once the file is approved, the export must open a FileViewerDialog.
        FileViewerDialog shown = TestDatabase.waitForWindow(FileViewerDialog.class);
        assertNotNull(shown);
        // new String(bytes) decodes with the platform's default charset.
        String text = new String(Files.readAllBytes(out.toPath()));
        // The header line comes first, and each row follows as its values joined by a comma, for
        // example TSH,12.5.
        assertTrue(text, text.startsWith("Results of the day"));
        assertTrue(text, text.contains("TSH,12.5"));
        assertTrue(text, text.contains("PKU,3.1"));
        // The dialog's text area must hold exactly what was written to the file.
        assertEquals(text, TestDatabase.find(shown, JTextArea.class).getText());
        out.delete();
    }

    @Test
    public void envelopeCarriesTheAddressLinesButNoBlankOne() throws Exception {
        File pdf = File.createTempFile("envelope", ".pdf");
        pdf.deleteOnExit();
        Document document = new Document(PageSize.A4);
        // The writer must be bound to the document before open; the generator draws on its direct
        // content.
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        AddressData address = new AddressData();
        address.setAddressDataLine("Dr A. Smith");
        // An empty second line; the expected text below has three lines, so the blank one must be
        // left out.
        address.setAddressDataLine("");
        address.setAddressDataLine("12 High Street");
        address.setAddressDataLine("Springfield 4000");
        AddressedEnvelopeGenerator.generateStdEnvelope(writer.getDirectContent(), address);
        // Closing the document finishes the PDF so that PdfReader can read it.
        document.close();

        PdfReader reader = new PdfReader(pdf.getPath());
        // Extracted text of page 1, trimmed, with lines separated by newlines, for example "Dr A.
        // Smith\n12 High Street\nSpringfield 4000".
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertEquals("Dr A. Smith\n12 High Street\nSpringfield 4000", text.trim());
    }
}
