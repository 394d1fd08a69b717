package org.bratezo.flotsam;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Help > About box of the image manager screens: the product name and what it does, with an
 * OK button that closes it. The caller places it and makes it modal before showing it.
 */
public class DataDisplay_AboutBox extends JDialog implements ActionListener {
	JPanel textPanel = new JPanel(new GridLayout(0, 1));
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton("OK");
	String product = "Synthesis Image Manager";
	String comments = "Loads, classifies and plays image sequences from the object store.";

	public DataDisplay_AboutBox(Frame parent) {
		super(parent);
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		pack();
	}

	private void jbInit() throws Exception {
		this.setTitle("About");
		setResizable(false);
		textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		textPanel.add(new JLabel(product));
		textPanel.add(new JLabel(comments));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		this.getContentPane().add(textPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			dispose();
		}
	}
}
