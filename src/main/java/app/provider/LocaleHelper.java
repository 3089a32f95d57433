package app.provider;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Gives a context whose resources use the language the user chose in settings. */
public class LocaleHelper {

    /** An empty language tag means the device's language. */
    public static Context applyLocale(Context context, String languageTag) {
        if (languageTag == null || languageTag.isEmpty()) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(languageTag);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
