/*
 * Lays out a contact-details panel of labelled basicField inputs. Three address lines and a
 * postcode sit in a grid, followed by a home and work phone pair, then a father name with home and
 * work phones. The constructor builds everything through jbInit, and the fields are left
 * package-private for other classes in the package to read or fill.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.util.basicField;

public class PatientContactPanel extends JPanel {
    basicField address1 = new basicField();
    basicField address2 = new basicField();
    basicField address3 = new basicField();
    basicField postcode = new basicField();
    basicField homePhone = new basicField();
    basicField motherWorkPhone = new basicField();
    basicField fatherName = new basicField();
    basicField fatherHomePhone = new basicField();
    basicField fatherWorkPhone = new basicField();
    JPanel addressPanel = new JPanel();
    JPanel motherDetailsPanel = new JPanel();
    JPanel fatherDetailsPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    
    /**
     * Any exception from jbInit is printed and swallowed, so construction always completes,
     * possibly with a partly built panel.
     */
    public PatientContactPanel() {
        try
        {
            jbInit();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception {
        setLayout(borderLayout1);
        addressPanel.setLayout(gridBagLayout1);
        fatherDetailsPanel.setLayout(borderLayout2);
        motherDetailsPanel.setLayout(borderLayout3);
        titledBorder1 = new TitledBorder("");
        titledBorder2 = new TitledBorder("");
        titledBorder3 = new TitledBorder("");
        addressPanel.setBorder(titledBorder1);
        motherDetailsPanel.setBorder(titledBorder2);
        fatherDetailsPanel.setBorder(titledBorder3);
        address1.setLabel("Address 1");
        address2.setLabel("Address 2");
        address3.setLabel("Address 3");
        address1.setColumns(30);
        address2.setColumns(30);
        address3.setColumns(30);
        postcode.setLabel("Postcode");
        postcode.setColumns(4);
        // Each address row has weight 1.0 in both directions, so extra space is shared equally
        // across the four rows; only the first row gets a 5-pixel top inset.
        addressPanel.add(address1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 28, 0, 28), 0, 0));
        addressPanel.add(address2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 28, 0, 28), 0, 0));
        addressPanel.add(address3, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 28, 0, 28), 0, 0));
        // The 314-pixel right inset keeps the postcode field narrow, to suit its 4 columns, while
        // the address lines span the full width.
        addressPanel.add(postcode, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
        ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 32, 0, 314), 0, 0));
        homePhone.setLabel("Home Phone");
        motherWorkPhone.setLabel("Work Phone");
        // This phone pair sits in the middle section; the father section below adds his name above
        // his two phones.
        motherDetailsPanel.add(homePhone, BorderLayout.WEST);
        motherDetailsPanel.add(motherWorkPhone, BorderLayout.EAST);
        fatherName.setLabel("Father Name");
        fatherHomePhone.setLabel("Home Phone");
        fatherWorkPhone.setLabel("Work Phone");
        fatherDetailsPanel.add(fatherName, BorderLayout.NORTH);
        fatherDetailsPanel.add(fatherHomePhone, BorderLayout.WEST);
        fatherDetailsPanel.add(fatherWorkPhone, BorderLayout.EAST);
        // North, centre and south stack the address block, the first phone pair and the father
        // details in that vertical order.
        add(addressPanel, BorderLayout.NORTH);
        add(motherDetailsPanel, BorderLayout.CENTER);
        add(fatherDetailsPanel, BorderLayout.SOUTH);
    }
}
