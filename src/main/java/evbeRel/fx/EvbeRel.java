/*
 * Starts the program. A static initializer reads the version from pom.properties. main then sets
 * the HTTP user agent and the default TLS socket factory, reads the debug and server flags from
 * the arguments, configures logging, and prepares the work directory and the default locale. In
 * server mode it starts the database and then the server on the calling thread. Otherwise it
 * launches the JavaFX UI, and a listener starts the database once the UI reports that it has
 * started. The static flags developerMode and serverMode, set in main, are read by the later
 * steps, so the order of calls in main matters.
 */
package evbeRel.fx;

import ch.qos.logback.classic.Logger;

import com.teldalor.fx.dialog.Dialogs;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.Notifications;
import org.slf4j.LoggerFactory;

import evbeRel.ServerApplication;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.model.BODatabase;
import evbeRel.model.Settings;
import evbeRel.presentation.custom.EvbeRelCustom;
import evbeRel.service.DatabaseManager;
import evbeRel.service.RegistryReader;
import evbeRel.service.db.DatabaseLauncher;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.db.StorageMode;
import evbeRel.util.Messages;

public class EvbeRel {

	/**
	 * Built by EvbeRelCustom.getVersion; index 1 feeds the user agent and the logging property,
	 * and indexes 1 and 2 appear in the window title.
	 */
	public static String[] VERSION;

	/**
	 * True when any argument equals "debug", ignoring case; it makes args[0] the work directory
	 * and detaches the Sentry appender.
	 */
	private static boolean developerMode;

	/** Set when started without a window; errors are then logged, as there is nobody to ask. */
	private static boolean serverMode;

	static {
		// This default is kept when pom.properties is absent or cannot be read, because load
		// throws before getProperty runs.
		String version = "Developer Version";
		final URL url = EvbeRel.class.getClassLoader().getResource("pom.properties");
		if (url != null) {
			final Properties prop = new Properties();
			try (InputStream in = url.openStream()) {
				prop.load(in);
				version = prop.getProperty("version");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		VERSION = EvbeRelCustom.getVersion(version);
	}

	public static void main(String[] args) {
		try {
			System.out.println("start application: " + LocalDateTime.now());
			// set user agent for HTTP requests
			System.setProperty("http.agent", "EvbeRel/" + VERSION[1]);
			// verify certificates and host names with the platform's default trust store
			fixUntrustCertificate();

			// Must be set before initLogger and initDirectories, since both read it.
			developerMode = checkDeveloperMode(args);
			initLogger();

			// prepare the work directory and the default locale
			final boolean workDirAccessible = initDirectories(args);

			// Read by startDatabase to choose between logging an error and telling the user.
			serverMode = checkServerMode(args);
			if (serverMode) {
				System.out.println("running server mode");
				// In server mode the database starts on the main thread before the server, whether
				// or not the work directory was found writable.
				startDatabase();
				ServerApplication.getInstance().start();
			}
			else {
				// The listener is registered before launch so it sees the started flag change;
				// launch blocks until the UI exits.
				ApplicationContext.getUiStartedProperty().addListener(new UiStartedListener(workDirAccessible));
				System.out.println("launch UI");
				Application.launch(EvbeRelUI.class);
			}
		}
		catch (Exception e) {
			// Errors are both printed and logged, because logging may not be configured yet at
			// this point.
			e.printStackTrace();
			LoggerFactory.getLogger(EvbeRel.class).error(e.getMessage(), e);
		}
	}

	/**
	 * Reads the workDirectory property that checkWorkDirectory sets. runLater lets this be called
	 * from any thread.
	 */
	static void showFilePermissionsError() {
		final String workDirectory = System.getProperty("workDirectory");
		final String message =
				String.format(
						"Datenbankverzeichnis %s nicht beschreibbar!\nBitte unter Einstellungen ein Verzeichnis mit Schreibrechten auswählen\nund EvbeRel neu starten.",
						workDirectory);
		Platform.runLater(() -> {
			Notifications.create().title("Datenbank konnte nicht erzeugt werden!").text(message)
					.position(Pos.TOP_CENTER)
					.show();
		});
	}

	private static void initLogger() {
		// Defaults to a "logs" folder under the current directory, made absolute.
		if (System.getProperty("log.dir") == null) {
			System.setProperty("log.dir", new File("logs").getAbsolutePath());
		}

		System.setProperty("version", VERSION[1]);

		// Configuration runs on a separate thread, and main does not wait for it.
		new Thread(() -> {
			// The system class loader is tried first, then this class's loader; if neither has
			// logback.xml, url is null and the thread ends with a NullPointerException.
			final URL url = Optional.ofNullable(ClassLoader.getSystemClassLoader().getResource("logback.xml")).orElseGet(() -> EvbeRel.class.getClassLoader().getResource("logback.xml"));

			System.out.println("using logback config file: " + url.toExternalForm());

			System.setProperty("logback.configurationFile", url.toExternalForm());

			if (developerMode)
				((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).detachAppender("Sentry");

			final org.slf4j.Logger log = LoggerFactory.getLogger(EvbeRel.class);

			log.info("logger initialized");
		}).start();
	}

	/**
	 * Replaces the default socket factory of every HttpsURLConnection opened afterwards. With null
	 * managers, init uses the platform's default key and trust managers.
	 */
	private static void fixUntrustCertificate() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, null, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	private static boolean checkDeveloperMode(String[] args) {
		// A null array gives an empty stream and so false; for example, {"C:/data", "DEBUG"} gives
		// true.
		return Optional.ofNullable(args)
				.stream()
				.flatMap(Stream::of)
				.anyMatch(arg -> arg.equalsIgnoreCase("debug"));
	}

	/**
	 * This is checked independently of debug, so both flags may be true together.
	 */
	private static boolean checkServerMode(String[] args) {
		return Optional.ofNullable(args)
				.stream()
				.flatMap(Stream::of)
				.anyMatch(arg -> arg.equalsIgnoreCase("server"));
	}

	private static boolean initDirectories(String[] args) {
		final Path workDirectory;
		if (developerMode) {
			// In debug mode the first argument must be the directory; for example, args {"debug"}
			// makes the relative path "debug", resolved against the current directory.
			// installDirectory is set only on this branch.
			workDirectory = Paths.get(args[0]);
			System.setProperty("workDirectory", workDirectory.toFile().getAbsolutePath());
			System.setProperty("installDirectory", workDirectory.toFile().getAbsolutePath());
			System.out.println("running in debug mode");
		}
		else {
			final String property = System.getProperty("workDirectory");
			// Outside debug mode an existing workDirectory property wins; otherwise ~/evberel
			// is used.
			workDirectory = Optional.ofNullable(property)
					.map(path -> Paths.get(property))
					.orElseGet(() -> Paths.get(System.getProperty("user.home"), "evberel"));
		}
		// Missing directories are created here, and the workDirectory property is overwritten with
		// the absolute path.
		final boolean workDirAccessible = checkWorkDirectory(workDirectory);

		System.out.println("workdirectory " + workDirectory);
		System.out.println("installDirectory " + System.getProperty("installDirectory"));

		// LocaleUtils turns a value such as "de" or "en_US" into a Locale; a malformed value
		// throws IllegalArgumentException, which reaches the catch in main.
		final Locale lang = LocaleUtils.toLocale(Settings.getInstance().getLanguage());
		Locale.setDefault(lang);

		return workDirAccessible;
	}

	private static boolean checkWorkDirectory(Path workDirectory) {
		// Cases: a missing directory is created, and a creation failure gives false; a path that
		// exists as a regular file also fails in createDirectories and gives false; an existing
		// directory that cannot be written gives false.
		boolean workDirAccessible = true;
		if (!Files.isDirectory(workDirectory)) {
			try {
				Files.createDirectories(workDirectory);
			}
			catch (IOException e) {
				workDirAccessible = false;
			}
		}
		else if (!Files.isWritable(workDirectory)) {
			workDirAccessible = false;
		}
		// Set even when the directory is not usable, so showFilePermissionsError can name it.
		System.setProperty("workDirectory", workDirectory.toFile().getAbsolutePath());
		return workDirAccessible;
	}

	/**
	 * Tries the candidates in order, returns the first one that is an existing directory, prints
	 * each miss and throws if all of them fail.
	 */
	private static Path getAppDataDirWindows() {
		// %LOCALAPPDATA%
		final String localAppData = System.getenv("LOCALAPPDATA");
		Path localAppDataDir;
		if (localAppData != null
				&& Files.isDirectory(localAppDataDir = Paths.get(localAppData, "EvbeRel 6")))
			return localAppDataDir;
		System.out.println("Missing %LOCALAPPDATA%/EvbeRel");

		// user.home/AppData/Local/EvbeRel 6
		final Path userHome = Paths.get(System.getProperty("user.home"));
		if (Files.isDirectory(localAppDataDir = userHome.resolve(Paths.get("AppData", "Local", "EvbeRel 6"))))
			return localAppDataDir;
		System.out.println("Missing user.home/AppData/Local/EvbeRel");

		// user.home/Local Settings/Application Data/EvbeRel 6
		if (Files.isDirectory(localAppDataDir = userHome.resolve(Paths.get("Local Settings", "Application Data", "EvbeRel 6"))))
			return localAppDataDir;
		System.out.println("Missing user.home/Local Settings/Application Data/EvbeRel");

		// check for java registry
		if (Files.isDirectory(localAppDataDir = Paths.get(Settings.getInstance().getString("localdata", ""), "EvbeRel 6")))
			return localAppDataDir;
		System.out.println("Missing localdata java registry key");

		// directory containing the code source of this class
		String decodedPath = URLDecoder.decode(
				EvbeRel.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
				StandardCharsets.UTF_8);
		// The location is URL-decoded first (for example, %20 becomes a space), and then its
		// parent directory is taken.
		if (Files.isDirectory(localAppDataDir = Paths.get(new File(decodedPath).getParentFile().getAbsolutePath())))
			return localAppDataDir;
		System.out.println("missing EvbeRel.class.getProtectionDomain().getCodeSource().getLocation().getPath()");

		// try native query
		if (Files.isDirectory(localAppDataDir = Paths.get(RegistryReader.queryRegistry("HKEY_CURRENT_USER\\Software\\JavaSoft\\Prefs\\rezeptsuite6", "localdata"))))
			return localAppDataDir;
		System.out.println("Missing HKEY_CURRENT_USER\\Software\\JavaSoft\\Prefs\\rezeptsuite registry key");

		throw new IllegalStateException("unable to find evberel.client.fx.jar path");
	}

	static void startDatabase() {
		// A missing setting counts as local; false switches to cloud storage, and no local server
		// is started.
		if (!Settings.getInstance().getBoolean("useLocal", true)) {
			System.out.println("skip database server start, cloud database selected");
			// the cloud storage loads the account's categories instead
			PersistenceService.getInstance().storageModeProperty().set(StorageMode.CLOUD);
			return;
		}

		System.out.println("start database server");
		try {
			DatabaseLauncher.getInstance().start();
		}
		catch (SQLException e) {
			// Only SQL state 90020 leads to the remote-server prompt. Other SQL errors are shown
			// to the user, and anything else is only logged, as is every error in server mode.
			if (serverMode) {
				LoggerFactory.getLogger(EvbeRel.class).error(e.getMessage(), e);
			}
			else if (StringUtils.equals(e.getSQLState(), "90020")) {
				handleRemoteConnection(DatabaseManager.getInstance().getDatabase());
			}
			else {
				Platform.runLater(() -> {
					Notifications.create().title("Fehler beim Starten von EvbeRel!").text(e.getMessage()).position(Pos.TOP_CENTER).show();
				});
			}
		}
		catch (Exception e) {
			LoggerFactory.getLogger(EvbeRel.class).error(e.getMessage(), e);
		}
		// Printed after a caught failure too, because neither catch returns.
		System.out.println("database server started");
	}

	/**
	 * Runs on the JavaFX thread. It asks for a server address, prefilled with the last one saved.
	 * A confirmed address is saved before connecting, so it is kept even if the connection fails.
	 * Cancelling ends the program through stop.
	 */
	public static void handleRemoteConnection(BODatabase db) {
		Platform.runLater(() -> {
			final Button button = new Button();
			button.getStyleClass().add("clean");
			button.setGraphic(FontAwesomeIconFactory.get().createIcon(FontAwesomeIcon.QUESTION, "4em"));
			button.setStyle("-fx-padding: 0 20 0 5");

			final Optional<String> server = Dialogs.create()
					.graphic(button)
					.title(Messages.getMessage("SerDBHandler.0"))
					.message(Messages.getMessage("SerDBHandler.1"))
					.owner(null)
					.lightweight()
					.showTextInput(Settings.getInstance().getString("remoteServer", ""));

			if (server.isPresent()) {
				Settings.getInstance().setString("remoteServer", server.get());
				try {
					DatabaseLauncher.getInstance().connectRemote(db, server.get());
				}
				catch (SQLException e) {
					LoggerFactory.getLogger(EvbeRel.class).error(e.getMessage(), e);
					// Already on the JavaFX thread, this queues the notification to run after the
					// current task finishes.
					Platform.runLater(() -> {
						Notifications.create().title("Fehler beim Starten von EvbeRel!").text(e.getMessage()).position(Pos.TOP_CENTER).show();
					});
				}
			}
			else {
				stop();
			}
		});
	}

	/**
	 * Waits for the main window: once it shows, the database starts, or, when the work directory
	 * is not writable, the user is told so and the program keeps running without it.
	 */
	static final class UiStartedListener implements ChangeListener<Boolean> {

		private final boolean workDirAccessible;

		UiStartedListener(boolean workDirAccessible) {
			this.workDirAccessible = workDirAccessible;
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean started) {
			if (started) {
				// Removed first, so the database starts only once even if the flag changes again
				// later.
				observable.removeListener(this);
				if (workDirAccessible) {
					// The database starts off the JavaFX thread, so the window stays responsive.
					new Thread(EvbeRel::startDatabase, "database-start").start();
				}
				else {
					showFilePermissionsError();
				}
			}
		}
	}

	public static void stop() {
		// Also called from EvbeRelUI.stop, so closing the UI ends the JVM with status 0,
		// including any server threads.
		System.exit(0);
	}
}
