/*
 * Contract for a window to save and restore its screen position.
 */
package org.bratezo.core.forms;

public interface WindowData {
    public void saveFormLocation();
    public void loadFormLocation();
}
