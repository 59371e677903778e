package evbeRel.service.db;

import java.sql.SQLException;

import evbeRel.model.BODatabase;

/**
 * Starts the H2 server of the active recipe database and opens it for PersistenceService.
 */
public final class DatabaseLauncher {

	private static DatabaseLauncher instance;

	private DatabaseLauncher() {
	}

	public static synchronized DatabaseLauncher getInstance() {
		if (instance == null) {
			instance = new DatabaseLauncher();
		}
		return instance;
	}

	public void start() throws SQLException {
		throw new UnsupportedOperationException("issue 3");
	}

	public void loadDatabase(final BODatabase database) throws SQLException {
		throw new UnsupportedOperationException("issue 3");
	}

	public void connectRemote(final BODatabase database, final String host) throws SQLException {
		throw new UnsupportedOperationException("issue 3");
	}
}
