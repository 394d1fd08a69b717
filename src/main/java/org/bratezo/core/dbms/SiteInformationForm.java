/*
 * A Swing window for viewing and editing one site-information record held in a SiteInformation
 * object. initialise loads the record through getData, which selects it into editableItem, clones
 * it into savedItem as the undo snapshot and copies its values into the form fields before the
 * window is shown. Save copies every field back into editableItem and calls update; on success the
 * window goes through cleanup, and on failure an error message is shown and the window stays open.
 * Undo refills the fields from the load-time snapshot. Quit and closing the window both end in
 * cleanup.
 */
package org.bratezo.core.dbms;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.basicField;

public class SiteInformationForm extends MemoryWindow {
	static private Logger logger = Logger.getLogger(SiteInformationForm.class.getName());

	/**
	 * Working copy of the record. It is created here so that getData can call select on it, and
	 * Save writes the field text into it before update. After a failed save it keeps the rejected
	 * values, but the next save overwrites every field anyway.
	 */
	private SiteInformation editableItem = new SiteInformation();
	/**
	 * Undo snapshot. It stays null until getData selects a record and the clone succeeds, and it
	 * is never refreshed after a save. Undo therefore always returns to the values as first
	 * loaded.
	 */
	private SiteInformation savedItem = null;

	/** Creates new form SiteInformationForm */
	public SiteInformationForm() {
		// Only builds the components. No data is read until initialise is called.
		initComponents();
	}

	private void initComponents() {
		buttonPanel = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		quitButton = new JButton();
		dataPanel = new JPanel();
		siteIDField = new basicField();
		siteNameField = new basicField();
		ABN_ACNField = new basicField();
		addressField1 = new basicField();
		addressField2 = new basicField();
		addressField3 = new basicField();
		phoneField = new basicField();
		faxField = new basicField();
		emailAddressField = new basicField();
		contactField = new basicField();
		managerField = new basicField();
		supervisorField = new basicField();
		spoolPathField = new basicField();

		setTitle("Site Information Parameters");
		// Closing the window through its frame is routed to cleanup, just as Quit is, so both ways
		// out behave the same.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		// All three buttons get the same fixed 75x29 preferred and maximum size, so they keep
		// equal widths whatever the panel width.
		saveButton.setMnemonic('s');
		saveButton.setText("Save");
		saveButton.setMaximumSize(new Dimension(75, 29));
		saveButton.setPreferredSize(new Dimension(75, 29));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		undoButton.setMnemonic('u');
		undoButton.setText("Undo");
		undoButton.setMaximumSize(new Dimension(75, 29));
		undoButton.setPreferredSize(new Dimension(75, 29));
		undoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				undoButtonActionPerformed(evt);
			}
		});

		quitButton.setMnemonic('q');
		quitButton.setText("Quit");
		quitButton.setMaximumSize(new Dimension(75, 29));
		quitButton.setPreferredSize(new Dimension(75, 29));
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				quitButtonActionPerformed(evt);
			}
		});

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		// Save and Undo sit side by side after a fixed 60-pixel gap, and Quit follows an 85-pixel
		// gap. The trailing gap starts at 62 pixels and absorbs any extra width.
		buttonPanelLayout.setHorizontalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(buttonPanelLayout.createSequentialGroup()
				.addGap(60, 60, 60)
				.addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(undoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(85, 85, 85)
				.addComponent(quitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(62, Short.MAX_VALUE))
		);
		// The buttons are baseline-aligned in one row. A flexible top gap of at least 12 pixels
		// pushes them toward the bottom of the panel.
		buttonPanelLayout.setVerticalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
				.addContainerGap(12, Short.MAX_VALUE)
				.addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(undoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(quitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);

		dataPanel.setBorder(BorderFactory.createEtchedBorder());
		siteIDField.setLabel("Site ID");
		// Only the site ID field is given a text-case setting.
		siteIDField.setTextCase("UPPER");
		siteNameField.setLabel("Site Name");
		ABN_ACNField.setLabel("ABN/ACN");
		addressField1.setLabel("Address Line 1");
		addressField2.setLabel("Address Line 2");
		addressField3.setLabel("Address Line 3");
		phoneField.setLabel("Phone No.");
		faxField.setLabel("Fax No.");
		emailAddressField.setLabel("Email");
		contactField.setLabel("Contact");
		managerField.setLabel("Manager");
		supervisorField.setLabel("Supervisor");
		spoolPathField.setLabel("Default Report Path");
		spoolPathField.setOrientation(1);

		GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		// The inner group is created non-resizable, so its stretchable fields all take the width
		// of the widest row. In the site ID row, a flexible gap pushes ABN/ACN to the right edge,
		// and phone and fax are split by an unrelated-size gap. The report path field lies outside
		// that group, with a preferred width of 414 that can grow.
		dataPanelLayout.setHorizontalGroup(
			dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(dataPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addComponent(emailAddressField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(dataPanelLayout.createSequentialGroup()
							.addComponent(siteIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(ABN_ACNField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(siteNameField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(addressField1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(addressField2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(addressField3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(dataPanelLayout.createSequentialGroup()
							.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(faxField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(contactField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(managerField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(supervisorField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addComponent(spoolPathField, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE))
				.addContainerGap())
		);
		dataPanelLayout.setVerticalGroup(
			dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(dataPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(siteIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(ABN_ACNField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(siteNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(addressField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(7, 7, 7)
				.addComponent(addressField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(addressField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(faxField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(emailAddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(contactField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(managerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(supervisorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(spoolPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The data panel sits above the button panel, and both span the full width. The final
		// container gap of at least 182 pixels leaves empty space under the buttons.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(dataPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(182, Short.MAX_VALUE))
		);

		// Sizes the window to the preferred sizes above, so the 182-pixel bottom gap is part of
		// the initial height.
		pack();
	}

	/**
	 * Copies all thirteen fields into the working copy, then asks it to write itself back. The
	 * same thirteen field-to-property pairs appear in setFieldValues and in both branches of undo,
	 * so a new field must be added in all four places.
	 */
	private void saveButtonActionPerformed(ActionEvent evt) {
		editableItem.setSiteID(siteIDField.getText());
		editableItem.setABN_ACN(ABN_ACNField.getText());
		editableItem.setSiteName(siteNameField.getText());
		editableItem.setAddress1(addressField1.getText());
		editableItem.setAddress2(addressField2.getText());
		editableItem.setAddress3(addressField3.getText());
		editableItem.setPhone(phoneField.getText());
		editableItem.setFax(faxField.getText());
		editableItem.setEmailAddress(emailAddressField.getText());
		editableItem.setContactPerson(contactField.getText());
		editableItem.setManager(managerField.getText());
		editableItem.setSupervisor(supervisorField.getText());
		editableItem.setSpoolPath(spoolPathField.getText());

		boolean OK = editableItem.update();
		if (OK) {
			// A null event is passed here because the quit handler never reads its argument.
			quitButtonActionPerformed(null);
		} else {
			String errorMessage = editableItem.getLastErrorMessage();
			// update can fail without recording a reason, so a generic text stands in and the
			// dialog is never given null.
			if (errorMessage == null) {
				errorMessage = "Save failed, no details available.";
			}
			Common.showMessage(this, "Insert/Update Failure", errorMessage);
		}
	}

	/**
	 * Restores the fields from the load-time snapshot, not from editableItem. Edits and failed
	 * saves therefore never change what Undo brings back. editableItem is left as it is, because
	 * the next save rewrites every one of its values from the fields.
	 */
	private void undoButtonActionPerformed(ActionEvent evt) {
		if (savedItem != null) {
			siteIDField.setText(savedItem.getSiteID());
			ABN_ACNField.setText(savedItem.getABN_ACN());
			siteNameField.setText(savedItem.getSiteName());
			addressField1.setText(savedItem.getAddress1());
			addressField2.setText(savedItem.getAddress2());
			addressField3.setText(savedItem.getAddress3());
			phoneField.setText(savedItem.getPhone());
			faxField.setText(savedItem.getFax());
			emailAddressField.setText(savedItem.getEmailAddress());
			contactField.setText(savedItem.getContactPerson());
			managerField.setText(savedItem.getManager());
			supervisorField.setText(savedItem.getSupervisor());
			spoolPathField.setText(savedItem.getSpoolPath());
		} else {
			// No snapshot exists when the initial select failed, or when the clone threw before
			// savedItem was set. In that case every field is blanked instead.
			logger.error("no saved item available for undo!");
			siteIDField.setText("");
			ABN_ACNField.setText("");
			siteNameField.setText("");
			addressField1.setText("");
			addressField2.setText("");
			addressField3.setText("");
			phoneField.setText("");
			faxField.setText("");
			emailAddressField.setText("");
			contactField.setText("");
			managerField.setText("");
			supervisorField.setText("");
			spoolPathField.setText("");
		}
	}

	private void quitButtonActionPerformed(ActionEvent evt) {
		cleanup();
	}

	private void formWindowClosing(WindowEvent evt) {
		cleanup();
	}


	/**
	 * The call order matters: the parent's initialise runs first, then the data is loaded, and
	 * only then is the window made visible. The user therefore never sees an empty form that fills
	 * in afterwards.
	 */
	public void initialise() {
		super.initialise();
		getData();
		setVisible(true);
	}

	/**
	 * Returns true even when select fails. In that case the fields keep whatever they held (blank
	 * on first open) and savedItem stays as before. A failed clone is ignored, so the fields are
	 * still filled from editableItem while Undo has no new snapshot.
	 */
	public boolean getData() {
		boolean OK = editableItem.select();
		if (OK) {
			try {
				savedItem = (SiteInformation)editableItem.clone();
			} catch (CloneNotSupportedException cne) {}
			setFieldValues();
		}
		return true;
	}

	/**
	 * Pushes every property of the working copy into its matching field, using the same pairs as
	 * Save.
	 */
	private void setFieldValues() {
		siteIDField.setText(editableItem.getSiteID());
		ABN_ACNField.setText(editableItem.getABN_ACN());
		siteNameField.setText(editableItem.getSiteName());
		addressField1.setText(editableItem.getAddress1());
		addressField2.setText(editableItem.getAddress2());
		addressField3.setText(editableItem.getAddress3());
		phoneField.setText(editableItem.getPhone());
		faxField.setText(editableItem.getFax());
		emailAddressField.setText(editableItem.getEmailAddress());
		contactField.setText(editableItem.getContactPerson());
		managerField.setText(editableItem.getManager());
		supervisorField.setText(editableItem.getSupervisor());
		spoolPathField.setText(editableItem.getSpoolPath());
	}
	/**
	 * Standalone launcher. With no arguments it first configures log4j and the shared Common
	 * settings from fixed file paths; with any argument it skips both, and the form opens with
	 * whatever setup already exists.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			PropertyConfigurator.configure("/home/user/log4j.properties");
			Common.build("/home/user/divegear.conf");
		}

		SiteInformationForm si = new SiteInformationForm();
		si.initialise();
	}


	private basicField ABN_ACNField;
	private basicField addressField1;
	private basicField addressField2;
	private basicField addressField3;
	private JPanel buttonPanel;
	private basicField contactField;
	private JPanel dataPanel;
	private basicField emailAddressField;
	private basicField faxField;
	private basicField managerField;
	private basicField phoneField;
	private JButton quitButton;
	private JButton saveButton;
	private basicField siteIDField;
	private basicField siteNameField;
	private basicField spoolPathField;
	private basicField supervisorField;
	private JButton undoButton;
}
