/*
 * Supplies the shared database rows and Swing helpers for the patient and sample screen tests.
 * load inserts the reference codes, then enters three patients through enterSample, so it must run
 * before patientOf or value can find them. enterSample and patientDetailsFor fill private fields
 * through get, text and type on the event thread, then press buttons through answering. While the
 * event thread runs the action, a daemon thread answers every JOptionPane dialog with its first
 * option and records its title and message. Tests then check the database with value and the
 * returned messages.
 */
package org.bratezo.LabMaster.forms;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.TestDatabase;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.basicField;

/**
 * Shared data for the tests of the patient and sample screens: reference codes, then patients and
 * samples entered through SampleDataEntryForm as a clerk enters them.
 */
final class FormsFixture {

    /**
     * Guarded by the synchronized load and set only after every insert and sample entry succeeds,
     * so a failure leaves it false and a later call repeats the inserts.
     */
    private static boolean loaded = false;

    private FormsFixture() {
    }

    /** Builds the database once and enters the codes the screens look up. */
    static synchronized void load() {
        // Called on every call, before the flag check, so each test class that calls load reaches
        // it even once the rows exist.
        TestDatabase.build();
        if (loaded) {
            return;
        }
        Common.executeSQL("insert into location (locn_id, locn_name) values ('H1', 'City Hospital')");
        Common.executeSQL("insert into location (locn_id, locn_name) values ('H2', 'Rural Clinic')");
        Common.executeSQL("insert into collector (coll_id, collname) values ('D1', 'Dr Jones')");
        Common.executeSQL("insert into test (test_id, sub_type, t_name) values ('PHE', 'A', 'Phenylalanine')");
        Common.executeSQL("insert into test (test_id, sub_type, t_name) values ('TSH', 'A', 'Thyrotropin')");
        Common.executeSQL("insert into grp_name (group_code, group_info) values ('NBS', 'Newborn screen')");
        // The two test_set rows give group NBS the tests PHE and TSH, which enterSample selects by
        // typing NBS into the group field.
        Common.executeSQL("insert into test_set (group_code, test_id, sub_type) values ('NBS', 'PHE', 'A')");
        Common.executeSQL("insert into test_set (group_code, test_id, sub_type) values ('NBS', 'TSH', 'A')");
        Common.executeSQL("insert into system_params (param_code, description, data_type, data_value) values ('PATIENT_ID_PREFIX', 'Patient ID prefix', 'STRING', 'LM')");
        Common.executeSQL("insert into misc_data_header (param_code, description, data_type) values ('WARD', 'Ward', 'STRING')");
        // Checked exceptions are wrapped so load can be called from a @BeforeClass method that
        // declares none.
        try {
            // Dates are in yyyy-MM-dd form because type appends " 00:00:00" and parses with
            // Timestamp.valueOf, so "2024-01-10" becomes 2024-01-10 00:00:00.
            enterSample("Smith", "Anna", "2024-01-10", "AB000001", "2024-01-12");
            enterSample("Brown", "Ben", "2024-02-01", "AB000002", "2024-02-03");
            enterSample("Brown", "Cara", "2024-03-01", "AB000003", "2024-03-04");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        loaded = true;
    }

    /** PatientDetailsForm with the given patient selected. */
    static PatientDetailsForm patientDetailsFor(String patient) throws Exception {
        PatientDetailsForm form = new PatientDetailsForm();
        form.setRunStatus(false);
        // The form is initialised on the event thread, then the patient ID is typed and Select
        // pressed, with any dialog from the lookup answered with OK.
        TestDatabase.edt(() -> form.initialise());
        text(form, "patientIDField", patient);
        press(form, "Select");
        return form;
    }

    /** The ID given to the patient of a sample entered by the fixture. */
    static String patientOf(String sampleID) throws Exception {
        // Returns the trimmed source_id of the sample row, or null when no sample has that ID.
        return value("select source_id from sample where sample_id = '" + sampleID + "'");
    }

    /** Menu parameters as the menu passes them to a screen. */
    static java.util.ArrayList<org.bratezo.core.dbms.NNSMenuParameters> params(String code, String value) {
        org.bratezo.core.dbms.NNSMenuParameters p = new org.bratezo.core.dbms.NNSMenuParameters();
        p.setParamCode(code);
        p.setParamValue(value);
        java.util.ArrayList<org.bratezo.core.dbms.NNSMenuParameters> list = new java.util.ArrayList<org.bratezo.core.dbms.NNSMenuParameters>();
        list.add(p);
        return list;
    }

    /** Waits up to ten seconds for a condition checked on the event thread. */
    static void waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // A one-element array lets the anonymous Runnable on the event thread hand its result back
        // to this thread.
        final boolean[] met = new boolean[1];
        // 500 checks with a 20 ms sleep after each failed one give roughly ten seconds plus the
        // time spent on the event thread.
        for (int i = 0; i < 500 && !met[0]; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        met[0] = condition.call().booleanValue();
                    } catch (Exception e) {
                        // A condition that throws counts as not yet met, so the loop keeps polling
                        // instead of failing at once.
                        met[0] = false;
                    }
                }
            });
            if (!met[0]) {
                Thread.sleep(20);
            }
        }
        if (!met[0]) {
            throw new AssertionError("condition not met in time");
        }
    }

    /**
     * Enters a new patient and one sample with the tests of group NBS on SampleDataEntryForm,
     * and returns the messages the save showed (answered with OK).
     */
    static List<String> enterSample(String surname, String given, String dob, String sampleID,
            String collected) throws Exception {
        final SampleDataEntryForm form = new SampleDataEntryForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        // The patient, sample and test panels are private members of the form, reached by
        // reflection so their fields can be filled like a clerk's typing.
        Object patient = get(form, "patientInfo");
        Object sample = get(form, "sampleInfo");
        Object tests = get(form, "testInfo");
        text(patient, "surnameField", surname);
        text(patient, "givenNameField", given);
        text(patient, "motherSurnameField", surname);
        text(patient, "mother_given_namesField", "Mary");
        text(patient, "DOBField", dob);
        text(patient, "birthplaceField", "H1");
        text(patient, "gestAgeField", "280");
        text(patient, "sexField", "F");
        text(sample, "sampleID", sampleID);
        text(sample, "doctorField", "D1");
        text(sample, "hospitalField", "H1");
        text(sample, "collectedField", collected);
        text(sample, "receivedField", collected);
        text(tests, "groupField", "NBS");
        // setText raises no focus event, so the handler that runs when focus leaves the group
        // field is invoked directly, with a null event, after NBS is typed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    java.lang.reflect.Method m = SampleTestPanel.class.getDeclaredMethod("groupField_focusLost",
                            java.awt.event.FocusEvent.class);
                    m.setAccessible(true);
                    m.invoke(get(form, "testInfo"), new Object[] { null });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The messages are collected before the form is disposed, so every dialog from the save
        // has been answered by then.
        List<String> shown = press(form, "Save");
        form.dispose();
        return shown;
    }

    /** Presses a button on the event thread and returns the messages shown until it returns. */
    static List<String> press(final java.awt.Container window, final String button) throws Exception {
        // The click runs inside answering, so a modal message shown by the button's handler is
        // closed instead of blocking the test.
        return answering(new Runnable() {
            public void run() {
                TestDatabase.button(window, button).doClick();
            }
        });
    }

    /**
     * Runs an action on the event thread, answering every message or question with OK, and
     * returns the title and text of each one shown.
     */
    static List<String> answering(final Runnable action) throws Exception {
        final List<String> shown = new ArrayList<String>();
        // Polls every 30 ms for a showing JDialog that holds a JOptionPane, reads its title and
        // message off the event thread, and queues the answer onto the event thread.
        Thread answerer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            final JOptionPane pane = TestDatabase.find(w, JOptionPane.class);
                            if (pane != null) {
                                final String text = ((JDialog) w).getTitle() + ": " + pane.getMessage();
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // An option dialog is answered with its first option, OK.
                                        Object ok = pane.getOptions() != null ? pane.getOptions()[0]
                                            : Integer.valueOf(JOptionPane.OK_OPTION);
                                        // Skips a pane that has already closed or already holds
                                        // the answer, so a dialog found again by the next poll
                                        // before it closes is recorded and answered once. For a
                                        // plain message dialog the options are null and the answer
                                        // is JOptionPane.OK_OPTION.
                                        if (pane.isShowing() && !ok.equals(pane.getValue())) {
                                            synchronized (shown) {
                                                shown.add(text);
                                            }
                                            // Setting the pane's value is what closes a dialog
                                            // opened by the JOptionPane show methods, which
                                            // returns control to the action.
                                            pane.setValue(ok);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread cannot keep the JVM alive if the interrupt below never reaches it.
        answerer.setDaemon(true);
        answerer.start();
        try {
            // The action blocks inside any modal dialog it opens, while that dialog's event loop
            // still runs the answers queued with invokeLater, so this returns only after the last
            // dialog is answered.
            SwingUtilities.invokeAndWait(action);
        } finally {
            // Interrupting stops the poll, either at the loop check or by ending the sleep, even
            // when the action throws.
            answerer.interrupt();
        }
        synchronized (shown) {
            // A copy is returned under the lock because a queued answer may still add to the list
            // after the action returns.
            return new ArrayList<String>(shown);
        }
    }

    /** Calls a screen's private event handler on the event thread, as the event would. */
    static List<String> handle(final Object owner, final String method, final Class<?> eventType) throws Exception {
        return answering(new Runnable() {
            public void run() {
                try {
                    // getDeclaredMethod looks only on the owner's own class, so the handler must
                    // be declared there and take exactly the given event type. It is called with a
                    // null event.
                    java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(method, eventType);
                    m.setAccessible(true);
                    m.invoke(owner, new Object[] { null });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Types text into a field of a screen or panel. */
    static void text(final Object owner, final String field, final String value) throws Exception {
        // An exception thrown on the event thread is kept and rethrown here, so the caller sees
        // the original exception instead of a wrapped one.
        final Exception[] failed = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    type(owner, field, value);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    private static void type(Object owner, String field, String value) throws Exception {
        // The field types are checked in this order and the first match is used, so the more
        // specific field classes come before basicField and JTextComponent. A null value gives a
        // null timestamp for a TimeStampField.
        Object f = get(owner, field);
        if (f instanceof TimeStampField) {
            ((TimeStampField) f).setTimestamp(value == null ? null : Timestamp.valueOf(value + " 00:00:00"));
        } else if (f instanceof org.bratezo.LabMaster.dbdata.SexField) {
            ((org.bratezo.LabMaster.dbdata.SexField) f).setSex(value);
        } else if (f instanceof org.bratezo.util.labelledDecimalField) {
            ((org.bratezo.util.labelledDecimalField) f).setText(value);
        } else if (f instanceof basicField) {
            ((basicField) f).setText(value);
        } else if (f instanceof javax.swing.text.JTextComponent) {
            ((javax.swing.text.JTextComponent) f).setText(value);
        } else if (f instanceof javax.swing.JComboBox) {
            ((javax.swing.JComboBox) f).setSelectedItem(value);
        } else {
            // Any other member type is refused with its name and class, so a test cannot silently
            // skip a field.
            throw new IllegalArgumentException(field + " is a " + f.getClass());
        }
    }

    /** A private member of a screen or panel. */
    static Object get(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so a field declared on a
        // subclass hides one of the same name further up. NoSuchFieldException is thrown only when
        // no class declares it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The first column of the first row of a query, trimmed, or null. */
    static String value(String sql) throws Exception {
        // Only the first row is read. A count(*) query gives its number as text, such as "0", and
        // an empty result or a SQL null gives null.
        java.sql.Statement st = Common.getConnection().createStatement();
        try {
            java.sql.ResultSet rs = st.executeQuery(sql);
            return rs.next() && rs.getObject(1) != null ? rs.getString(1).trim() : null;
        } finally {
            // Closing the statement also closes its result set under JDBC, so nothing is left open
            // when the query or read throws.
            st.close();
        }
    }
}
