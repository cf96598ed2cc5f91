package tc.engsoft.memodots4_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language saved in the app's preferences to the context an activity attaches.
 */
public class LocaleManager {

	// Preference key of the saved language code, e.g. "ko" or "en".
	private static final String LANGUAGE_KEY = "language";

	private final SharedPreferences prefs;

	public LocaleManager(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns a context whose resources resolve in the saved language, or in the device's
	 * language while none is saved.
	 */
	public Context setLocale(Context context) {
		// The saved code is used as it stands. The fallback takes only the device's language, not
		// its region.
		Locale locale = new Locale(prefs.getString(LANGUAGE_KEY, Locale.getDefault().getLanguage()));
		// Built on a copy, so the passed context's own configuration stays as it was.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}
}
