/*
 * A ProFeature that also carries an ordered list of format options, filled through addFormat;
 * FormatAdapter shows each option's name and enabled flag.
 */
package app.purchase;

import java.util.ArrayList;

class PremiumToolWithFormats extends ProFeature {

    ArrayList<FormatOption> formats = new ArrayList<>();

    public PremiumToolWithFormats(String title, String descriptions) {
        super(title, descriptions);
    }

    public void addFormat(FormatOption formatOption) {
        formats.add(formatOption);
    }

    static class FormatOption {
        String name;
        /**
         * Defaults to false with the one-argument constructor, so such options are shown disabled.
         */
        boolean enabled;

        public FormatOption(String name) {
            this.name = name;
        }

        public FormatOption(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }
    }
}
