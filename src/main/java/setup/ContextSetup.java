/*
 * Applies the stored "LOCALE" language tag to the process default locale and to the context's
 * resources.
 */
package setup;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (preference "LOCALE") to a context's resources.
 */
public class ContextSetup {
    public static void apply(Context context) {
        String tag = PreferenceManager.getDefaultSharedPreferences(context).getString("LOCALE", null);
        // Without a saved choice, the resources keep the device language.
        if (tag == null) return;
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        // Copies the current configuration so only the locale changes.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
