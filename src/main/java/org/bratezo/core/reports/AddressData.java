/*
 * Collects address lines in insertion order, added one at a time or replaced as a whole list.
 */
package org.bratezo.core.reports;

import java.util.ArrayList;

public class AddressData {
    private ArrayList<String> addressData;

    public AddressData() {
        addressData = new ArrayList<String>();
    }

    public void setAddressData(ArrayList<String> newData) {
        addressData = newData;
    }

    public void setAddressDataLine(String line) {
        // Null and empty lines are dropped, so no blank rows are stored.
        if (line != null && line.isEmpty() == false) {
            addressData.add(line);
        }
    }

    public ArrayList<String> getAddressData() {
        return addressData;
    }
}
