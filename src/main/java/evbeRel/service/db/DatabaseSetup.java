/*
 * Creates or upgrades the recipe database schema in an H2 server reached over TCP. createTables
 * opens its own connection and asks tablesExist whether the KATEGORIE table is present;
 * tablesExist may also add the REZEPT.RATING column on the way. On a fresh database it creates the
 * SA schema, all tables, then the foreign keys and DBVERSION. On an existing one it runs a fixed
 * sequence of upgrade steps, most in their own try so that one already applied does not stop the
 * rest. findRezeptIdByImage serves only the IMAGE table rebuild, and the connection is closed in a
 * finally block.
 */
package evbeRel.service.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSetup
{
  private static final Logger logger = LoggerFactory.getLogger(DatabaseSetup.class);

  /**
   * Private so the class is used only through its static methods.
   */
  private DatabaseSetup()
  {

  }

  /**
   * Runs in one of two modes chosen by tablesExist: full creation for a new database, or
   * idempotent upgrades that tolerate errors from steps already applied.
   */
  static void createTables() throws SQLException
  {
    Connection conn = openConnection();
    try
    {
      // tablesExist has already added REZEPT.RATING if it was missing, so the upgrade branch does
      // not handle that column.
      if (!tablesExist(conn))
      {
        logger.info("create database tables");
        try (Statement stmt = conn.createStatement())
        {
          stmt.executeUpdate("CREATE SCHEMA SA");
          stmt.executeUpdate("CREATE TABLE SA.REZEPTDETAILS (CHANGEDATE DATE NOT NULL, CREATEDATE DATE NOT NULL, CREATEUSER VARCHAR(100) NULL, ID VARCHAR(36) NOT NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.IMAGE (DEFAULT BIT NULL, ID VARCHAR(36) NOT NULL, REZ_ID VARCHAR(36) NOT NULL, EXTERNAL_ID VARCHAR(30) NULL, IMAGEPATH VARCHAR(300) NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.KATEGORIE (ID VARCHAR(36) NOT NULL, NAME VARCHAR(100) NOT NULL, POSITION INTEGER NOT NULL, EXTERNAL_ID VARCHAR(30) NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.ZUBEREITUNG (ANZAHL VARCHAR(100) NULL, ANZAHLTYP VARCHAR(100) NULL, SONSTIGES VARCHAR(200) NULL, ID VARCHAR(36) NOT NULL, TEXT VARCHAR(10000) NULL, ZUBEREITUNGSEINHEIT VARCHAR(200) NULL, ZUBEREITUNGSZEIT VARCHAR(100) NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.REZEPT (DET_ID VARCHAR(36) NOT NULL, ID VARCHAR(36) NOT NULL, IMG_ID INTEGER NULL, NAME VARCHAR(100) NOT NULL, EXTERNAL_ID VARCHAR(30) NULL, RATING INTEGER NULL, ZUB_ID INTEGER NULL, COUNTRY VARCHAR(3) NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.ZUTATE (EINHEIT VARCHAR(100) NULL, ID VARCHAR(36) NOT NULL, MENGE VARCHAR(100) NULL, NAME VARCHAR(100) NULL, LABEL VARCHAR(100) NULL, POSITION INTEGER NOT NULL, REZ_ID VARCHAR(36) NOT NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.KATEGORIE_REZ (ID VARCHAR(36) NOT NULL, KAT_ID VARCHAR(36) NOT NULL, REZ_ID VARCHAR(36) NOT NULL, REZ_POS INTEGER NOT NULL, PRIMARY KEY (ID))");
          stmt.executeUpdate("CREATE TABLE SA.LAYOUT (ID VARCHAR(36) NOT NULL, LAYOUT_XML CLOB NOT NULL, REZ_ID VARCHAR(36) NOT NULL, TYPE INTEGER NOT NULL, PRIMARY KEY (ID))");

          // Foreign keys are added only after every table exists, so the order of the CREATE TABLE
          // statements above does not matter.
          stmt.executeUpdate("ALTER TABLE SA.IMAGE ADD FOREIGN KEY (REZ_ID) REFERENCES SA.REZEPT (ID)");
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ADD FOREIGN KEY (DET_ID) REFERENCES SA.REZEPTDETAILS (ID)");
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ADD FOREIGN KEY (ZUB_ID) REFERENCES SA.ZUBEREITUNG (ID)");
          stmt.executeUpdate("ALTER TABLE SA.ZUTATE ADD FOREIGN KEY (REZ_ID) REFERENCES SA.REZEPT (ID)");
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE_REZ ADD FOREIGN KEY (KAT_ID) REFERENCES SA.KATEGORIE (ID)");
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE_REZ ADD FOREIGN KEY (REZ_ID) REFERENCES SA.REZEPT (ID)");
          stmt.executeUpdate("ALTER TABLE SA.LAYOUT ADD FOREIGN KEY (REZ_ID) REFERENCES SA.REZEPT (ID)");

          stmt.executeUpdate("CREATE TABLE SA.DBVERSION (ID BIGINT AUTO_INCREMENT, CHANGEDATE TIMESTAMP NOT NULL, CHANGED_OBJECTS VARCHAR(1000000), PRIMARY KEY (ID))");
        }
      }
      else
      {
        // Each upgrade gets its own statement and try, so an error such as an existing column
        // skips only that step.
        try (Statement stmt = conn.createStatement())
        {
          stmt.executeUpdate("ALTER TABLE SA.IMAGE ADD COLUMN IMAGEPATH VARCHAR(300)");
        }
        catch (Exception e)
        {
          // column already exists
        }

        try (Statement stmt = conn.createStatement())
        {
          stmt.executeUpdate("ALTER TABLE SA.ZUBEREITUNG ADD SONSTIGES VARCHAR(200)");
        }
        catch (SQLException e1)
        {
          // column already exists
        }

        try
        {
          DatabaseMetaData meta = conn.getMetaData();
          // A null schema pattern matches LAYOUT in any schema; the name is uppercase because H2
          // stores unquoted identifiers that way.
          ResultSet resTest = meta.getTables(null, null, "LAYOUT", new String[]
                  {"TABLE"});
          boolean layoutTableExists = resTest.next();
          resTest.close();
          if (!layoutTableExists)
          {
            try (Statement stmt = conn.createStatement())
            {
              stmt.executeUpdate("CREATE TABLE SA.LAYOUT (ID VARCHAR(36) NOT NULL, LAYOUT_XML CLOB NOT NULL, REZ_ID VARCHAR(36) NOT NULL, TYPE INTEGER NOT NULL, PRIMARY KEY (ID))");
              stmt.executeUpdate("ALTER TABLE SA.LAYOUT ADD FOREIGN KEY (REZ_ID) REFERENCES SA.REZEPT (ID)");
              // Registers LAYOUT in AUTO_PK_SUPPORT with NEXT_ID 200; under JDBC's default
              // auto-commit the table and key above stay created even if this insert fails and is
              // only logged.
              stmt.executeUpdate("INSERT INTO AUTO_PK_SUPPORT (TABLE_NAME, NEXT_ID) VALUES ('LAYOUT', 200)");
            }
          }
        }
        catch (SQLException e1)
        {
          logger.error(e1.getMessage(), e1);
        }

        try (Statement stmt = conn.createStatement())
        {
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ADD COLUMN COUNTRY VARCHAR(3)");
        }
        catch (Exception e)
        {
          // column already exists
        }

        // Probe: if selecting DEFAULT fails, the column is missing and the catch below rebuilds
        // IMAGE with it.
        try (Statement stmt = conn.createStatement())
        {
          stmt.execute("SELECT DEFAULT FROM SA.IMAGE");
        }
        catch (SQLException e1)
        {
          // old IMAGE table without DEFAULT column: copy it into a new table and replace it
          List<Object[]> imageBackupList = new ArrayList<>();
          // Rebuild: create IMAGE2, copy each old row, drop IMAGE, then rename IMAGE2 to IMAGE; an
          // error anywhere is logged and the remaining steps are skipped.
          try (Statement stmt = conn.createStatement())
          {
            stmt.executeUpdate("CREATE TABLE SA.IMAGE2 (DEFAULT BIT NULL, ID VARCHAR(36) NOT NULL, REZ_ID VARCHAR(36) NOT NULL, IMAGEPATH VARCHAR(300) NULL, PRIMARY KEY (ID))");
            stmt.executeUpdate("ALTER TABLE SA.IMAGE2 ADD FOREIGN KEY (REZ_ID) REFERENCES SA.REZEPT (ID)");
            try (ResultSet res = stmt.executeQuery("SELECT * FROM SA.IMAGE"))
            {
              // All rows are read into the list first, so the result set is finished before other
              // statements run on this connection.
              while (res.next())
              {
                int id = res.getInt("ID");
                String filePath = res.getString("IMAGEPATH");
                imageBackupList.add(new Object[]
                        {id, filePath});
              }
              try (PreparedStatement insert = conn.prepareStatement("INSERT INTO SA.IMAGE2 (ID, IMAGEPATH, REZ_ID, DEFAULT) VALUES (?, ?, ?, 1)"))
              {
                for (Object[] params : imageBackupList)
                {
                  // Old rows carry no REZ_ID, so the owning recipe is looked up through
                  // REZEPT.IMG_ID; for example image 7 referenced by a recipe with ID 3 is copied
                  // with REZ_ID 3.
                  int rezeptId = findRezeptIdByImage(conn, params[0]);
                  // An image with no referencing recipe gets -1 and is not copied, so it is lost
                  // when the old table is dropped.
                  if (rezeptId >= 0)
                  {
                    insert.setObject(1, params[0]);
                    insert.setString(2, (String) params[1]);
                    insert.setInt(3, rezeptId);
                    // DEFAULT is always written as 1 for copied rows.
                    insert.executeUpdate();
                  }
                }
              }
              // The old table must be dropped first so its name is free for the rename.
              stmt.executeUpdate("DROP TABLE SA.IMAGE");
              stmt.executeUpdate("ALTER TABLE SA.IMAGE2 RENAME TO SA.IMAGE");
            }
          }
          catch (SQLException e)
          {
            logger.error(e.getMessage(), e);
          }
        }
        try (Statement stmt = conn.createStatement())
        {
          stmt.executeUpdate("ALTER TABLE SA.ZUTATE ADD COLUMN LABEL VARCHAR(100)");
        }
        catch (Exception e)
        {
          // column already exists
        }
        try (Statement stmt = conn.createStatement())
        {
          // Fails on databases that already have DBVERSION; the error is ignored.
          stmt.executeUpdate("CREATE TABLE SA.DBVERSION (ID BIGINT AUTO_INCREMENT, CHANGEDATE TIMESTAMP NOT NULL, CHANGED_OBJECTS VARCHAR(1000000), PRIMARY KEY (ID))");
        }
        catch (Exception e)
        {
          // table already exists
        }
        try (Statement stmt = conn.createStatement())
        {
          // Widens CHANGED_OBJECTS on older DBVERSION tables; any error is ignored.
          stmt.executeUpdate("ALTER TABLE SA.DBVERSION ALTER COLUMN CHANGED_OBJECTS VARCHAR (1000000);");
        }
        catch (Exception e)
        {
          // ignored
        }
        // The eight statements share one try, so the first failure skips the rest; on a database
        // that already has these indexes, the first CREATE INDEX fails and the later ones never
        // run.
        try (Statement stmt = conn.createStatement())
        {
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ADD COLUMN IF NOT EXISTS EXTERNAL_ID VARCHAR(30)");
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE ADD COLUMN IF NOT EXISTS EXTERNAL_ID VARCHAR(30)");
          stmt.executeUpdate("ALTER TABLE SA.IMAGE ADD COLUMN IF NOT EXISTS EXTERNAL_ID VARCHAR(30)");
          stmt.executeUpdate("CREATE INDEX KATEGORIE_EXTERNAL_ID ON SA.KATEGORIE(NAME)");
          stmt.executeUpdate("CREATE INDEX KATEGORIE_NAME ON SA.KATEGORIE(EXTERNAL_ID)");
          stmt.executeUpdate("CREATE INDEX REZEPT_EXTERNAL_ID ON SA.REZEPT(EXTERNAL_ID)");
          stmt.executeUpdate("CREATE INDEX REZEPT_NAME ON SA.REZEPT(NAME)");
          stmt.executeUpdate("CREATE INDEX IMAGE_EXTERNAL_ID ON SA.IMAGE(EXTERNAL_ID)");
        }
        catch (Exception e)
        {
          // indexes already exist
        }
        try (Statement stmt = conn.createStatement())
        {
          // Converts key and reference columns to VARCHAR(36); these also share one try, so the
          // first error stops the remaining alterations.
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ALTER COLUMN ZUB_ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.REZEPT ALTER COLUMN DET_ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE_REZ ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE_REZ ALTER COLUMN KAT_ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.KATEGORIE_REZ ALTER COLUMN REZ_ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.REZEPTDETAILS ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.IMAGE ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.IMAGE ALTER COLUMN REZ_ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.ZUBEREITUNG ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.ZUTATE ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.ZUTATE ALTER COLUMN REZ_ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.LAYOUT ALTER COLUMN ID VARCHAR (36);");
          stmt.executeUpdate("ALTER TABLE SA.LAYOUT ALTER COLUMN REZ_ID VARCHAR (36);");
        }
        catch (Exception e)
        {
          // ignored
        }
      }
    }
    finally
    {
      // Closing in finally releases the connection even when a creation step throws.
      conn.close();
    }
  }

  /**
   * Connects to the database rezepteDB on the local H2 TCP server at DatabaseLauncher.PORT with
   * FILE_LOCK=FILE; the caller owns the returned connection and must close it.
   */
  public static Connection openConnection() throws SQLException
  {
    return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + DatabaseLauncher.PORT + "/rezepteDB;FILE_LOCK=FILE", "sa", "");
  }

  /**
   * Returns whether KATEGORIE exists; if it does and REZEPT has no RATING column, it adds that
   * column first, so on a fresh database it returns false and alters nothing.
   */
  private static boolean tablesExist(Connection conn) throws SQLException
  {
    DatabaseMetaData meta = conn.getMetaData();
    ResultSet resTest = meta.getTables(null, null, "KATEGORIE", new String[]
            {"TABLE"});
    boolean categoryTableExists = resTest.next();
    resTest.close();
    if (categoryTableExists)
    {
      // Table and column names are uppercase to match H2's stored identifiers.
      resTest = meta.getColumns(null, null, "REZEPT", "RATING");
      if (!resTest.next())
      {
        try (PreparedStatement stmt = conn.prepareStatement("ALTER TABLE SA.REZEPT ADD COLUMN RATING INTEGER"))
        {
          stmt.execute();
        }
      }
      resTest.close();
    }
    return categoryTableExists;
  }

  /**
   * Returns the ID of the first REZEPT row whose IMG_ID equals imgId, or -1 on any SQL error.
   */
  private static int findRezeptIdByImage(Connection conn, Object imgId)
  {
    try (Statement statement = conn.createStatement(); ResultSet result = statement.executeQuery("SELECT ID FROM SA.REZEPT WHERE IMG_ID = " + imgId))
    {
      // With no matching row, next() returns false and getInt throws, which the catch turns into
      // -1.
      result.next();
      return result.getInt(1);
    }
    catch (SQLException e)
    {
      return -1;
    }
  }
}
