/*
 * The database list is read once, when the manager is first created. Callers change the list and
 * then call saveDatabases to write it back. setDatabase sets the active property and also stores
 * the choice in Settings, so the same entry is picked again on the next start.
 */
package evbeRel.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.LoggerFactory;

import evbeRel.model.BODatabase;
import evbeRel.model.Settings;

/**
 * Keeps the list of recipe databases in databases.xml of the database directory (rezepteDB in the
 * work directory), each database in a folder of its own there. The active one is remembered in the
 * setting "activeDatabase" by its folder. A new install starts with one database.
 */
public final class DatabaseManager {

	private static final String DATABASES_FILE = "databases.xml";

	private static DatabaseManager instance;

	private final File databaseDirectory = new File(System.getProperty("workDirectory"), "rezepteDB");
	private final ObservableList<BODatabase> databases = FXCollections.observableArrayList();
	private final SimpleObjectProperty<BODatabase> activeDatabase = new SimpleObjectProperty<>();

	private DatabaseManager() {
		loadDatabases();
	}

	/**
	 * Synchronized, so threads that call at the same time share one manager and databases.xml is
	 * read only once.
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private void loadDatabases() {
		final File file = new File(databaseDirectory, DATABASES_FILE);
		// A failed read is only logged; the list then stays empty and the default entry below is
		// created.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				databases.setAll((List<BODatabase>) createXStream().fromXML(in));
			} catch (IOException e) {
				LoggerFactory.getLogger(DatabaseManager.class).error(e.getMessage(), e);
			}
		}
		// After this the list is never empty, so databases.get(0) below cannot fail.
		if (databases.isEmpty()) {
			databases.add(new BODatabase("Meine Rezepte", UUID.randomUUID().toString()));
			saveDatabases();
		}
		final String active = Settings.getInstance().getString("activeDatabase", null);
		// Falls back to the first entry when the setting is unset or names a folder no longer in
		// the list.
		activeDatabase.set(databases.stream().filter(db -> db.getFilePath().equals(active)).findFirst().orElse(databases.get(0)));
	}

	public void saveDatabases() {
		// The directory is created first, so a save on a fresh install can still open the file.
		databaseDirectory.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(databaseDirectory, DATABASES_FILE))) {
			// Written as a plain ArrayList, which loadDatabases casts back to List.
			createXStream().toXML(new ArrayList<>(databases), out);
		} catch (IOException e) {
			LoggerFactory.getLogger(DatabaseManager.class).error(e.getMessage(), e);
		}
	}

	private static XStream createXStream() {
		final XStream xstream = new XStream(new DomDriver("UTF-8"));
		// Reading is limited to BODatabase plus the types XStream allows by default.
		xstream.allowTypes(new Class[] { BODatabase.class });
		return xstream;
	}

	public ObservableList<BODatabase> getDatabases() {
		return databases;
	}

	public ObjectProperty<BODatabase> activeDatabaseProperty() {
		return activeDatabase;
	}

	/**
	 * @return the active database
	 */
	public BODatabase getDatabase() {
		return activeDatabase.get();
	}

	public void setDatabase(final BODatabase database) {
		activeDatabase.set(database);
		// The folder path is stored, which is what loadDatabases compares against.
		Settings.getInstance().setString("activeDatabase", database.getFilePath());
	}

	public File getDatabaseDirectory() {
		return databaseDirectory;
	}

	/**
	 * The folder of the database's H2 files and images.
	 */
	public File getDatabaseFolder(final BODatabase database) {
		return new File(databaseDirectory, database.getFilePath());
	}

	/**
	 * Only the list entry goes; the folder on disk stays.
	 */
	public void removeDatabase(final BODatabase database) {
		databases.remove(database);
		saveDatabases();
	}
}
