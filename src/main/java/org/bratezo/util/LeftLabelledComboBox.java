package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel holding a right-aligned label followed by a combo box; most methods delegate to the combo
 * box.
 */
public class LeftLabelledComboBox
	extends JPanel
	implements Serializable, PropertyChangeListener
{
  private JComboBox fieldText = new JComboBox();
  private JLabel fieldLabel = new JLabel();
  private FlowLayout flowLayout1 = new FlowLayout();
  private InputVerifier iv = null;
  private String labelText = "";
  private String ttText = "";

  public LeftLabelledComboBox()
  {
  	try
    {
    	jbInit();
    }
    catch(Exception ex)
    {
    	ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    setLayout(flowLayout1);

    fieldLabel.setBackground(SystemColor.control);
    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fieldLabel.setText("Text:");
    // addFocusListener is overloaded below for FocusAdapter, so this listener lands on the combo
    // box rather than the panel.
    addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        this_focusGained(e);
      }
    });

    fieldText.setMinimumSize(new Dimension(60, 20));
    fieldText.setPreferredSize(new Dimension(100, 20));

    setPreferredSize(new Dimension(200, 28));
    // The panel itself declines focus requests; requestFocus is redirected to the combo box.
    setRequestFocusEnabled(false);
    addContainerListener(new java.awt.event.ContainerAdapter()
    {
      public void componentAdded(ContainerEvent e)
      {
        this_componentAdded(e);
      }
    });
    // Every selection change is turned into a "COMBO_SELECTION_CHANGE" property change on this
    // panel.
    fieldText.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        combo_itemStateChanged(e);
      }
    });
    add(fieldLabel, null);
    add(fieldText, null);
  }

  public void setLabel(String text)
  {
  	labelText = text;
  	fieldLabel.setText(text +":");
  }

  public void setVerifier(InputVerifier verifier)
  {
    iv = verifier;
    fieldText.setInputVerifier(iv);
  }

  public void setComboBoxWidth(int width)
  {
    Dimension currentSize = fieldText.getPreferredSize();
    Dimension preferredSize = new Dimension(
        width,
        currentSize.height);
    fieldText.setPreferredSize(preferredSize);
  }

  public void setDataField(final JComboBox field)
  {
    // The swap runs later on the event thread, so getDataField called straight after this still
    // returns the old combo box; listeners and the verifier set on the old one are not moved over.
    SwingUtilities.invokeLater(
        new Runnable()
    {
      public void run()
      {
        remove(fieldText);
        fieldText = field;
        fieldText.setToolTipText(ttText);
        add(fieldText, BorderLayout.CENTER);
        validate();
      }
    });
  }

  /**
   * Only FocusAdapter arguments reach the combo box; a plain FocusListener still goes to the
   * panel.
   */
  public void addFocusListener(FocusAdapter adapter)
  {
    fieldText.addFocusListener(adapter);
  }

  public void requestFocus()
  {
    fieldText.requestFocus();
  }


  /**
   * @param e FocusEvent
   */
  void this_focusGained(FocusEvent e)
  {

  }

  /**
   * @param e FocusEvent
   */
  void this_focusLost(FocusEvent e)
  {

  }

  /**
   * @param e ContainerEvent
   */
  void this_componentAdded(ContainerEvent e)
  {


  }


  void writeObject(ObjectOutputStream oos) throws IOException
  {
    oos.defaultWriteObject();
  }

  void readObject(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
  {
    ois.defaultReadObject();// do all default stuff
  }

  /**
   * Getter for the combobox
   * @return fieldText - the combobox
   */
  public JComboBox getDataField()
  {
    return fieldText;
  }

  /**
   * @return the label of the component
   */
  public String getLabel()
  {
    return labelText;
  }

  /**
   * Getter for the element of the combobox
   * @return the combobox element text
   */
  public String getText()
  {
    if (fieldText.getSelectedItem() == null)
    {
      return null;
    }
    else
    {
      return fieldText.getSelectedItem().toString();
    }
  }

  /**
   * Sets the status of the combo box (enabled / disabled)
   * @param isEnabled - the status
   */
  public void setEnabled(boolean isEnabled)
  {
    fieldText.setEnabled(isEnabled);
  }

  /**
   * Adds a String item in this combobox
   */
  public void setItem(String item)
  {
    this.fieldText.addItem(item);
  }

  /**
   * Adds an item in this combobox
   */
  public void addItem(Object item)
  {
    this.fieldText.addItem(item);
  }

  /**
   *
   * @return the selected item
   */
  public Object getSelectedItem()
  {
      return fieldText.getSelectedItem();
  }

  /**
   * Fetches the current active item's index.
   * @return the index
   */
  public int getSelectedIndex()
  {
      return fieldText.getSelectedIndex();
  }

  /**
   * Sets the tooltip text of the component.
   * @param text
   */
  public void setToolTipText(String text)
  {
    ttText = text;
    fieldText.setToolTipText(ttText);
  }

  /**
   * Sets the combobox editable or not.
   * @param isEditable
   */
  public void setEditable(boolean isEditable)
  {
    fieldText.setEditable(isEditable);
  }

  /**
   * Registers an ItemListener. Registered listeners will be notified 
   * if a selection changes in this combobox.
   * @param listener
   */
  public void addItemListener(java.awt.event.ItemListener listener)
  {
    fieldText.addItemListener(listener);
  }
  
  /**
     * Called whenever a selection changes in the combobox; fires a
     * "COMBO_SELECTION_CHANGE" property change.
     * 
     * @param itemEvent the item event responsible for triggering this method.
     */      
  public  void combo_itemStateChanged(java.awt.event.ItemEvent itemEvent)
  {
    // The new selection is passed as the old value with null as new; firePropertyChange skips
    // firing only when both are equal and non-null, so these events always fire.
    this.firePropertyChange("COMBO_SELECTION_CHANGE",fieldText.getSelectedItem(),null);
  }
  

  public void propertyChange(PropertyChangeEvent evt)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setSelectedItem(Object item)
  {
    if (item == null)
    {
      fieldText.setSelectedIndex(-1);
    }
    else
    {
      if (item instanceof Boolean)
      {
        // Booleans map to the "YES"/"NO" items, which must exist in the model for the selection to
        // change.
        if (((Boolean)item).booleanValue())
        {
          fieldText.setSelectedItem("YES");
        }
        else
        {
          fieldText.setSelectedItem("NO");
        }
      }
      else if (item instanceof String)
      {
        // Strings are trimmed before matching, so padded values still select the stored item.
        fieldText.setSelectedItem(((String)item).trim());
      }
      else
      {
        fieldText.setSelectedItem(item);
      }
    }
  }

  public void setSelectedIndex(int idx)
  {
      // out-of-range indexes fall back to the first item
      if (idx >= fieldText.getModel().getSize())
      {
          fieldText.setSelectedIndex(0);
      }
      else
      {
          fieldText.setSelectedIndex(idx);
      }
  }
}
