package org.bratezo.flotsam;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.bratezo.TestDatabase;
import org.bratezo.flotsam.dbms.Common;
import org.bratezo.flotsam.dbms.databaseBuilder;

/**
 * Test helper: loads the flotsam test settings (src/test/resources/flotsam-test.conf, or the file
 * named by the flotsam.test.settings property) and builds flotsam's tables with its own builder.
 */
public final class FlotsamDatabase {

    public static final String SETTINGS = System.getProperty("flotsam.test.settings",
            new File("src/test/resources/flotsam-test.conf").getAbsolutePath());

    private FlotsamDatabase() {
    }

    /** Loads the settings and rebuilds flotsam's tables. */
    public static void build() {
        Common.build(SETTINGS);
        // The builder may raise dialogs. This thread answers them with OK and is stopped in the
        // finally block even when the build throws.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            new databaseBuilder();
        } finally {
            answerer.interrupt();
        }
    }

    /** The first column of the first row of a query on flotsam's connection (text trimmed), or null. */
    public static Object value(String sql) throws Exception {
        Statement st = Common.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            Object value = rs.next() ? rs.getObject(1) : null;
            // Text is trimmed so that values padded by the column width compare equal to plain
            // strings.
            return value instanceof String ? ((String) value).trim() : value;
        } finally {
            st.close();
        }
    }

    /** The number of rows a query returns. */
    public static int count(String sql) throws Exception {
        // The query is wrapped as a derived table so any select can be counted. For example,
        // "select name from objectstore" becomes "select count(*) from (select name from
        // objectstore) q".
        return ((Number) value("select count(*) from (" + sql + ") q")).intValue();
    }

    /** Writes the named small JPEG images, each of its own colour, into a new directory. */
    public static File makeImages(String... names) throws IOException {
        // createTempFile only reserves a unique name; the file is then deleted and made again as a
        // directory.
        File dir = File.createTempFile("flotsam", "images");
        dir.delete();
        dir.mkdirs();
        // Files marked for deletion on exit are removed in reverse order of marking, so the images
        // below go before this directory.
        dir.deleteOnExit();
        for (int i = 0; i < names.length; i++) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            // The colour is (40i, 200 - 40i, 90): image 0 is (0,200,90) and image 1 is
            // (40,160,90). From the seventh name on, green falls below 0 and Color throws, so at
            // most six names can be passed.
            g.setColor(new Color(40 * i, 200 - 40 * i, 90));
            g.fillRect(0, 0, 40, 30);
            g.dispose();
            File f = new File(dir, names[i]);
            ImageIO.write(image, "jpg", f);
            f.deleteOnExit();
        }
        return dir;
    }

    /** A field of an object, found in its class or a superclass, whatever its access. */
    public static Object get(Object owner, String name) throws Exception {
        // The field nearest the object's own class wins, so a subclass field hides a superclass
        // field of the same name.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Sets the text of a field (anything with setText) of an object. */
    public static void set(Object owner, String name, String text) throws Exception {
        Object field = get(owner, name);
        // setText runs on the event thread because the field is a Swing component.
        TestDatabase.edt(() -> field.getClass().getMethod("setText", String.class).invoke(field, text));
    }

    /** Waits up to ten seconds for a query to give the expected value (as trimmed text). */
    public static String waitFor(String sql, String expected) throws Exception {
        String found = null;
        // 500 tries with a 20 ms pause give about ten seconds. The last value found is returned so
        // a failing assertion can show it.
        for (int i = 0; i < 500; i++) {
            try {
                found = String.valueOf(value(sql)).trim();
            } catch (java.sql.SQLException e) {
                // An error message never equals the expected value, so the loop keeps polling.
                found = e.getMessage(); // a table being rebuilt is not there yet
            }
            if (found.equals(expected)) {
                break;
            }
            Thread.sleep(20);
        }
        return found;
    }

    /** Disposes every window. */
    public static void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }
}
