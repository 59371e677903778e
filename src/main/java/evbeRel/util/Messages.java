/*
 * Looks up text by key in the locale.messages bundle. The bundle is loaded once, for the default
 * locale at class load, so Locale.setDefault in EvbeRel must run before first use.
 */
package evbeRel.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

	private static final Locale[] SUPPORTED_LOCALES = { Locale.GERMAN, Locale.ENGLISH };

	private static final String BUNDLE_NAME = "locale.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getMessage(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key comes back wrapped, for example "!SerDBHandler.0!".
			return '!' + key + '!';
		}
	}
}
