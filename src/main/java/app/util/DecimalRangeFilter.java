/*
 * Android InputFilter that keeps an edit only if the text it would produce parses as a number
 * between the two bounds, given in either order.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalRangeFilter implements InputFilter {
    private double min;
    private double max;

    public DecimalRangeFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    private boolean isInRange(double first, double second, double value) {
        return second > first ? value >= first && value <= second : value >= second && value <= first;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned source, int dstart, int dend) {

        try {
            String str = source.toString().substring(0, dstart) + source.toString().substring(dend, source.toString().length());
            // Removes the replaced span dstart..dend from the old text, then inserts the new
            // characters at dstart; e.g. typing "5" after "1" checks 15.
            double input = Double.parseDouble(str.substring(0, dstart) + charSequence.toString() + str.substring(dstart, str.length()));
            // Values from zero up to the smaller bound also pass, so a 10..100 field can start
            // with "1"; null keeps the edit, "" rejects it, including text that fails to parse.
            if (isInRange(min, max, input) || (input >= 0 && input < Math.min(min, max))) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return "";
    }
}
