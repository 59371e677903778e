package evbeRel.service.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.Server;
import org.slf4j.LoggerFactory;

import evbeRel.model.BODatabase;
import evbeRel.service.DatabaseManager;

/**
 * Starts an H2 TCP server on port 8096 over the active database's folder, prepares its schema and
 * opens it for PersistenceService. Another program on this or another machine reaches the same
 * database through that server (connectRemote).
 */
public final class DatabaseLauncher {

	static final String PORT = "8096";

	private static DatabaseLauncher instance;

	private Server server;

	private DatabaseLauncher() {
	}

	public static synchronized DatabaseLauncher getInstance() {
		if (instance == null) {
			instance = new DatabaseLauncher();
		}
		return instance;
	}

	/**
	 * @throws SQLException
	 *             with state 90020 when another program holds the database
	 */
	public synchronized void start() throws SQLException {
		final BODatabase database = DatabaseManager.getInstance().getDatabase();
		final File folder = DatabaseManager.getInstance().getDatabaseFolder(database);
		folder.mkdirs();
		checkNotInUse(folder);
		LoggerFactory.getLogger(DatabaseLauncher.class).info("start database server over {}", folder);
		server = Server.createTcpServer("-tcpPort", PORT, "-tcpAllowOthers", "-ifNotExists", "-baseDir", folder.getAbsolutePath()).start();
		DatabaseSetup.createTables();
		// A new schema is created with the types of its first version; the upgrade steps that run on
		// every later start bring it to the current ones (VARCHAR keys) right away.
		DatabaseSetup.createTables();
		PersistenceService.getInstance().open("jdbc:h2:tcp://localhost:" + PORT + "/rezepteDB;FILE_LOCK=FILE");
	}

	/**
	 * Opening the database file fails with state 90020 while another program holds it.
	 */
	private static void checkNotInUse(final File folder) throws SQLException {
		final String url = "jdbc:h2:" + new File(folder, "rezepteDB").getAbsolutePath() + ";FILE_LOCK=FILE;IFEXISTS=TRUE";
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			connection.isValid(1);
		} catch (SQLException e) {
			if ("90020".equals(e.getSQLState())) {
				throw e;
			}
			// a database that does not exist yet is created by the server
		}
	}

	/**
	 * Closes the open database and opens the given one, which becomes the active database.
	 */
	public synchronized void loadDatabase(final BODatabase database) throws SQLException {
		stop();
		DatabaseManager.getInstance().setDatabase(database);
		start();
	}

	/**
	 * Opens the database that the program on the given host serves, without a server of its own.
	 */
	public synchronized void connectRemote(final BODatabase database, final String host) throws SQLException {
		stop();
		final String url = "jdbc:h2:tcp://" + host + ":" + PORT + "/rezepteDB;FILE_LOCK=FILE";
		DriverManager.getConnection(url, "sa", "").close();
		PersistenceService.getInstance().open(url);
	}

	public synchronized void stop() {
		PersistenceService.getInstance().close();
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
