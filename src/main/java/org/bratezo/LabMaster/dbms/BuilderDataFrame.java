package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Frame shown by DatabaseBuilder while it works: the parent of its confirmation dialogs, and the
 * place where the text of the last drop or create is shown.
 */
public class BuilderDataFrame extends JFrame {

    private JTextArea textArea = new JTextArea(12, 60);

    public BuilderDataFrame() {
        setTitle("Database Builder");
        // Closing disposes only this frame; it does not end the application.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        textArea.setEditable(false);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        // Sized by the text area's preferred size of 12 rows by 60 columns.
        pack();
    }

    public void setText(String text) {
        textArea.setText(text);
    }
}
