/*
 * Converts millimetres to points at 72 points per inch (25.4 mm).
 */
package org.bratezo.util;

public class GenericUtilities {

    public static double pointToMM = 25.4/72.0;
    public static double MMToPoint = 72.0/25.4;

    public static int convertMMToPoints(int mm) {
        // The cast truncates, so 10 mm (28.35 points) gives 28.
        return (int) (mm * MMToPoint);
    }

}
