package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Dialog that shows the files a report or table screen has written. Each file set is added to the
 * list at the top and shown at once, so the file set last is the one on view. Text and CSV files
 * are shown as text; a PDF is shown by its path and opened in the system's viewer with Open.
 */
public class FileViewerDialog extends JDialog {
	private static Logger logger = Logger.getLogger(FileViewerDialog.class.getName());

	JComboBox<String> fileList = new JComboBox<String>();
	JTextArea textArea = new JTextArea();
	JButton openButton = new JButton("Open");
	JButton closeButton = new JButton("Close");

	public FileViewerDialog(Component parent, boolean modal) {
		super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle("File Viewer");
		openButton.setEnabled(false);
	}

	/**
	 * Lays out the dialog: the file list, the text of the file on view and the buttons.
	 */
	public void initialise() {
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		fileList.addActionListener((ActionEvent e) -> showFile((String) fileList.getSelectedItem()));
		openButton.addActionListener((ActionEvent e) -> openFile((String) fileList.getSelectedItem()));
		closeButton.addActionListener((ActionEvent e) -> dispose());

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(openButton);
		buttonPanel.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fileList, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(800, 600);
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Adds the file to the list and shows it.
	 */
	public void setFileName(String fileName) {
		if (((javax.swing.DefaultComboBoxModel<String>) fileList.getModel()).getIndexOf(fileName) < 0) {
			fileList.addItem(fileName);
		}
		fileList.setSelectedItem(fileName);
		showFile(fileName);
	}

	/**
	 * Adds each of the files to the list; the last one is shown.
	 */
	public void setFileNames(List<String> fileNames) {
		for (String fileName : fileNames) {
			setFileName(fileName);
		}
	}

	private void showFile(String fileName) {
		if (fileName == null) {
			return;
		}
		File file = new File(fileName);
		boolean isPDF = fileName.toLowerCase().endsWith(".pdf");
		openButton.setEnabled(file.exists() && Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.OPEN));
		if (!file.exists()) {
			textArea.setText("File not found: " + file.getAbsolutePath());
		} else if (isPDF) {
			textArea.setText("PDF file: " + file.getAbsolutePath() + "\n\nPress Open to view it.");
		} else {
			try {
				textArea.setText(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
			} catch (IOException ioex) {
				logger.error(ioex);
				textArea.setText("Cannot read " + file.getAbsolutePath() + ": " + ioex.getMessage());
			}
		}
		textArea.setCaretPosition(0);
	}

	private void openFile(String fileName) {
		try {
			Desktop.getDesktop().open(new File(fileName));
		} catch (IOException ioex) {
			logger.error(ioex);
			textArea.setText("Cannot open " + fileName + ": " + ioex.getMessage());
		}
	}
}
