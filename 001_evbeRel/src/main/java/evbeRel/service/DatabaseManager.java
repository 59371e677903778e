package evbeRel.service;

import java.io.File;

import javafx.beans.property.ObjectProperty;

import evbeRel.model.BODatabase;

/**
 * Keeps the list of recipe databases in databases.xml of the database directory, one of them
 * active.
 */
public final class DatabaseManager {

	private static DatabaseManager instance;

	private DatabaseManager() {
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public ObjectProperty<BODatabase> activeDatabaseProperty() {
		throw new UnsupportedOperationException("issue 3");
	}

	public BODatabase getDatabase() {
		throw new UnsupportedOperationException("issue 3");
	}

	public File getDatabaseDirectory() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void removeDatabase(final BODatabase database) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void saveDatabases() {
		throw new UnsupportedOperationException("issue 3");
	}
}
