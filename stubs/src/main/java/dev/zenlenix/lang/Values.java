// Stands in for ZenleNix's value conversions.
package dev.zenlenix.lang;

/** How a script's values read as numbers and text. */
public final class Values {

    private Values() {}

    /** A number, or text that reads as one; anything else is 0. */
    public static double toNumber(Object value) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException notNumber) {
            return 0;
        }
    }

    public static String text(Object value) {
        return String.valueOf(value);
    }
}
