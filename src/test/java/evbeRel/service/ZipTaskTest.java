/*
 * Checks ZipTask in both directions: the three-argument constructor zips the listed files with
 * entry paths relative to a base folder, and the two-argument one extracts an archive into a
 * target folder. An archive whose entry leads out of the target must fail with an IOException
 * wrapped in ExecutionException and write nothing outside it. The FX toolkit is started once; each
 * task is run on the test thread and then awaited with get().
 */
package evbeRel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evbeRel.FxToolkit;

class ZipTaskTest {

	@TempDir
	Path tmp;

	@BeforeAll
	static void toolkit() {
		FxToolkit.start();
	}

	@Test
	void zipsADatabaseFolderAndExtractsItAgain() throws Exception {
		// The base folder holds a database folder with a nested images folder, plus databases.xml
		// beside it.
		Path base = Files.createDirectories(tmp.resolve("db"));
		Files.createDirectories(base.resolve("one/images"));
		Files.writeString(base.resolve("one/rezepteDB.mv.db"), "data");
		Files.writeString(base.resolve("one/images/a.jpg"), "jpg");
		Files.writeString(base.resolve("databases.xml"), "<list/>");
		File archive = tmp.resolve("backup.zip").toFile();

		// Entry names are relative to base, so "one/images/a.jpg" comes back at the same relative
		// path under the target.
		ZipTask zip = new ZipTask(archive, base.toFile(), List.of(base.resolve("one").toFile(), base.resolve("databases.xml").toFile()));
		zip.run();
		// get() rethrows any failure of run() as ExecutionException, so a failed zip stops the
		// test here.
		zip.get();

		Path target = tmp.resolve("restore");
		// The restore folder does not exist yet; the checks show extraction creates it along with
		// the nested folders.
		ZipTask unzip = new ZipTask(archive, target.toFile());
		unzip.run();
		unzip.get();
		assertEquals("data", Files.readString(target.resolve("one/rezepteDB.mv.db")));
		assertEquals("jpg", Files.readString(target.resolve("one/images/a.jpg")));
		assertEquals("<list/>", Files.readString(target.resolve("databases.xml")));
	}

	@Test
	void refusesAnEntryOutsideTheTarget() throws Exception {
		File archive = tmp.resolve("evil.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			// "../escaped.txt" would resolve to a sibling of the target folder, inside the temp
			// folder.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
		}
		Path target = Files.createDirectories(tmp.resolve("target"));
		ZipTask unzip = new ZipTask(archive, target.toFile());
		unzip.run();
		ExecutionException failure = assertThrows(ExecutionException.class, unzip::get);
		assertInstanceOf(java.io.IOException.class, failure.getCause());
		// The refusal happens before any file is written outside the target.
		assertFalse(Files.exists(tmp.resolve("escaped.txt")));
	}
}
