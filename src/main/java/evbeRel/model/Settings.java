package evbeRel.model;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.LoggerFactory;

/**
 * The user's settings, kept in the java.util.prefs user node "rezeptsuite6" (on Windows the registry
 * key Software\JavaSoft\Prefs\rezeptsuite6). Every change is flushed at once.
 */
public final class Settings {

	private static final String NODE = "rezeptsuite6";

	private static Settings instance;

	private final Preferences preferences;

	private Settings() {
		preferences = Preferences.userRoot().node(NODE);
	}

	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public String getString(final String key, final String defaultValue) {
		return preferences.get(key, defaultValue);
	}

	/**
	 * A null value removes the key, so the default applies again.
	 */
	public void setString(final String key, final String value) {
		if (value == null) {
			preferences.remove(key);
		} else {
			preferences.put(key, value);
		}
		flush();
	}

	public boolean getBoolean(final String key, final boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void setBoolean(final String key, final boolean value) {
		preferences.putBoolean(key, value);
		flush();
	}

	public double getDouble(final String key, final double defaultValue) {
		return preferences.getDouble(key, defaultValue);
	}

	public void setDouble(final String key, final double value) {
		preferences.putDouble(key, value);
		flush();
	}

	/**
	 * Language code of the user interface, German unless chosen otherwise.
	 */
	public String getLanguage() {
		return getString("language", "de");
	}

	public String getMailHost() {
		return getString("mailHost", "");
	}

	public String getSmtpPort() {
		return getString("mailPort", "587");
	}

	public String getMailUser() {
		return getString("mailUser", "");
	}

	public String getMailPassword() {
		return getString("mailPassword", "");
	}

	public String getMailFrom() {
		return getString("mailFrom", "");
	}

	private void flush() {
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			LoggerFactory.getLogger(Settings.class).error(e.getMessage(), e);
		}
	}
}
