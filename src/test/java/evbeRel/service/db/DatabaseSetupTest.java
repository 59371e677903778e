/*
 * Runs DatabaseSetup.createTables against an H2 TCP server on port 8096 whose base directory is a
 * fresh temp folder, and reads column types through JDBC metadata. One test shows a new schema
 * gets INTEGER keys on the first run, and VARCHAR keys plus a boolean image DEFAULT only on the
 * second. The other builds an old schema by hand and shows the image table is rebuilt with recipe
 * links and defaults, dropping an image no recipe refers to. Each test calls serve() first, since
 * openConnection needs this server running, and stop() ends the server after each test.
 */
package evbeRel.service.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseSetupTest {

	@TempDir
	Path folder;

	private Server server;

	private void serve() throws SQLException {
		// -ifNotExists lets a client create a database that does not exist yet, and -baseDir keeps
		// its files inside the temp folder.
		server = Server.createTcpServer("-tcpPort", "8096", "-ifNotExists", "-baseDir", folder.toString()).start();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private static String columnType(Connection conn, String table, String column) throws SQLException {
		// Looks up the column in schema SA, where the tables are created.
		try (ResultSet rs = conn.getMetaData().getColumns(null, "SA", table, column)) {
			// Gives null when the column does not exist.
			return rs.next() ? rs.getString("TYPE_NAME") : null;
		}
	}

	@Test
	void aNewSchemaGetsItsKeyTypesFromTheSecondRun() throws Exception {
		serve();
		DatabaseSetup.createTables();
		try (Connection conn = DatabaseSetup.openConnection()) {
			// After a single run the key column is still INTEGER.
			assertEquals("INTEGER", columnType(conn, "REZEPT", "ZUB_ID"));
		}
		DatabaseSetup.createTables();
		try (Connection conn = DatabaseSetup.openConnection()) {
			// Only a second run on the existing schema changes the key to VARCHAR and has
			// IMAGE.DEFAULT as BOOLEAN.
			assertEquals("VARCHAR", columnType(conn, "REZEPT", "ZUB_ID"));
			assertEquals("BOOLEAN", columnType(conn, "IMAGE", "DEFAULT"));
		}
	}

	@Test
	void anOldImageTableWithoutDefaultIsRebuiltKeepingTheImagesOfRecipes() throws Exception {
		serve();
		try (Connection conn = DatabaseSetup.openConnection(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("CREATE SCHEMA SA");
			stmt.executeUpdate("CREATE TABLE SA.KATEGORIE (ID INTEGER NOT NULL, NAME VARCHAR(100) NOT NULL, POSITION INTEGER NOT NULL, PRIMARY KEY (ID))");
			stmt.executeUpdate("CREATE TABLE SA.REZEPT (ID INTEGER NOT NULL, DET_ID INTEGER NOT NULL, IMG_ID INTEGER NULL, NAME VARCHAR(100) NOT NULL, ZUB_ID INTEGER NULL, PRIMARY KEY (ID))");
			stmt.executeUpdate("CREATE TABLE SA.IMAGE (ID INTEGER NOT NULL, IMAGEPATH VARCHAR(300) NULL, PRIMARY KEY (ID))");
			// Recipe 7 points to image 3 through IMG_ID; image 4 is referred to by no recipe.
			stmt.executeUpdate("INSERT INTO SA.REZEPT (ID, DET_ID, IMG_ID, NAME) VALUES (7, 1, 3, 'Suppe')");
			stmt.executeUpdate("INSERT INTO SA.IMAGE (ID, IMAGEPATH) VALUES (3, 'suppe.jpg')");
			stmt.executeUpdate("INSERT INTO SA.IMAGE (ID, IMAGEPATH) VALUES (4, 'lost.jpg')");
		}

		DatabaseSetup.createTables();

		try (Connection conn = DatabaseSetup.openConnection(); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT ID, REZ_ID, IMAGEPATH, DEFAULT FROM SA.IMAGE")) {
			assertTrue(rs.next());
			// After the rebuild, image 3 keeps its ID and path, gains REZ_ID 7 and is the default;
			// image 4 is gone.
			assertEquals("3", rs.getString("ID"));
			assertEquals("7", rs.getString("REZ_ID"));
			assertEquals("suppe.jpg", rs.getString("IMAGEPATH"));
			assertTrue(rs.getBoolean("DEFAULT"));
			assertTrue(!rs.next());
			// The same run also adds the COUNTRY column to REZEPT.
			assertEquals("VARCHAR", columnType(conn, "REZEPT", "COUNTRY"));
		}
	}
}
