/*
 * Drives the settings screen's database list and form on the FX thread against a test database
 * started once for the class. Each test adds a BODatabase to the DatabaseManager singleton, builds
 * a DatabaseListItem row for it and types into the row's name field. The results are checked by
 * reading databases.xml back with XStream and by looking at the database folder on disk. Deletion
 * goes through settingsController().deleteDatabase, with the confirmation dialog answered by a
 * task queued beforehand. The last test signs into a stub cloud server before editing the form,
 * then checks Settings and PersistenceService.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.ui.DatabaseListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.model.BODatabase;
import evbeRel.model.Settings;
import evbeRel.service.DatabaseManager;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.db.StorageMode;
import stubs.CloudServer;

class SettingsControllerTest {

	/**
	 * Singleton shared by all tests: its list is the one the rows edit, and its directory holds
	 * the databases.xml that storedNames reads.
	 */
	private final DatabaseManager manager = DatabaseManager.getInstance();

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
	}

	@SuppressWarnings("unchecked")
	private List<String> storedNames() {
		XStream xstream = new XStream();
		// XStream refuses to build types it has not been told to allow, so BODatabase must be
		// permitted before fromXML.
		xstream.allowTypes(new Class[] { BODatabase.class });
		List<BODatabase> stored = (List<BODatabase>) xstream.fromXML(new File(manager.getDatabaseDirectory(), "databases.xml"));
		// Each stored database becomes "name@filePath", so one list comparison checks order, names
		// and paths together, e.g. "Zweite@" followed by the new folder's path.
		return stored.stream().map(db -> db.getName() + "@" + db.getFilePath()).collect(Collectors.toList());
	}

	private static TextField nameInput(DatabaseListItem row) {
		return (TextField) row.lookup("#tfNameInput");
	}

	private static void enter(TextField input, String text) throws Exception {
		FxToolkit.onFx(() -> {
			input.setText(text);
			// The ActionEvent stands in for pressing Enter, which is what makes the row act on the
			// typed name.
			input.fireEvent(new ActionEvent());
			return null;
		});
	}

	/** Presses the first button (Ja) of the dialog that is open. */
	private static void answerYes() {
		// Looks through all open windows for one whose root is a DialogPane; get() throws when
		// none is open, so this must run only after the dialog is shown.
		DialogPane dialog = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
				.filter(DialogPane.class::isInstance).findFirst().get();
		((Button) dialog.lookupButton(dialog.getButtonTypes().get(0))).fire();
	}

	@Test
	void aDatabaseIsAddedNamedRenamedAndDeletedAsItsRowDrivesIt() throws Exception {
		BODatabase active = manager.getDatabase();
		BODatabase database = new BODatabase();
		// The list change and the row creation both run on the FX thread; null means no row is
		// reused, so a fresh one is built.
		DatabaseListItem row = FxToolkit.onFx(() -> {
			manager.getDatabases().add(database);
			return DatabaseListItem.create(database, null);
		});

		// Naming a database that has no folder yet creates its folder and appends it to
		// databases.xml after the active database.
		enter(nameInput(row), "Zweite");
		File folder = manager.getDatabaseFolder(database);
		assertTrue(folder.isDirectory());
		assertEquals(List.of("Meine Rezepte@" + active.getFilePath(), "Zweite@" + database.getFilePath()), storedNames());
		// A rename keeps the path and the position in the file and changes only the name.
		enter(nameInput(row), "Umbenannt");
		assertEquals(List.of("Meine Rezepte@" + active.getFilePath(), "Umbenannt@" + database.getFilePath()), storedNames());

		// a row reused for another database marks that one's state
		assertFalse(row.lookup(".state-container").isVisible());
		assertTrue(FxToolkit.onFx(() -> DatabaseListItem.create(active, row).lookup(".state-container").isVisible()));

		FxToolkit.onFx(() -> {
			// answerYes is queued before the call so that it runs after deleteDatabase has opened
			// its confirmation; called first, it would find no dialog.
			Platform.runLater(SettingsControllerTest::answerYes);
			ApplicationContext.getUI_APP_COMPONENT().settingsController().deleteDatabase(database);
			return null;
		});
		// Confirming removes both the entry in databases.xml and the database folder.
		assertEquals(List.of("Meine Rezepte@" + active.getFilePath()), storedNames());
		assertFalse(folder.exists());
	}

	@Test
	void aNewDatabaseIgnoresAnEmptyNameAndEscapeRemovesItWithoutAFolder() throws Exception {
		BODatabase database = new BODatabase();
		DatabaseListItem row = FxToolkit.onFx(() -> {
			manager.getDatabases().add(database);
			DatabaseListItem item = DatabaseListItem.create(database, null);
			// The row is put in a shown stage so that its field can take focus, which the Escape
			// check below relies on.
			Stage stage = new Stage();
			stage.setScene(new Scene(item));
			stage.show();
			return item;
		});

		// An empty name is ignored: no path is assigned and the database stays in the list.
		enter(nameInput(row), "");
		assertNull(database.getFilePath());
		assertTrue(manager.getDatabases().contains(database));
		FxToolkit.onFx(() -> {
			nameInput(row).requestFocus();
			nameInput(row).setText("Weg");
			// Escape is sent as a key release on the focused field after new text is typed, so the
			// typed "Weg" is never taken as a name.
			nameInput(row).fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false));
			return null;
		});
		// Gives the Escape handling time to finish on the FX thread before the checks read its
		// effects.
		Thread.sleep(500);
		// the field has lost its focus by now
		assertFalse(FxToolkit.onFx(() -> nameInput(row).isFocused()));
		// Escape removes the unnamed database from the list, and it never gets a folder path.
		assertFalse(manager.getDatabases().contains(database));
		assertNull(database.getFilePath());
	}

	@Test
	void editedSettingsAreKeptAndChoosingTheCloudSwitchesTheStorageMode() throws Exception {
		CloudServer cloud = CloudServer.start(0, 60, 600);
		// The account must exist on the stub server before TestDatabase signs in with the same
		// name and password.
		cloud.addAccount("koch", "geheim", Instant.now());
		TestDatabase.signInTo(cloud, "koch", "geheim");
		SettingsController settings = ApplicationContext.getUI_APP_COMPONENT().settingsController();
		FxToolkit.onFx(() -> {
			// start() runs before the fields are set; the checks below show each edit reaches
			// Settings straight away, with no save call in between.
			settings.start();
			settings.tfMailHost.setText("smtp.example.org");
			settings.tfMailPort.setText("465");
			settings.rbCloud.setSelected(true);
			settings.cbLanguage.setValue("en");
			return null;
		});

		// start() also makes SETTINGS the active view and fills the database list from the
		// manager.
		assertEquals(View.SETTINGS, ApplicationContext.getActiveViewProperty().get());
		assertEquals(manager.getDatabases(), settings.databaseList.getItems());
		assertEquals("smtp.example.org", Settings.getInstance().getMailHost());
		assertEquals("465", Settings.getInstance().getSmtpPort());
		// Selecting the cloud radio stores useLocal as false; the true passed here only matters
		// when the key is missing.
		assertFalse(Settings.getInstance().getBoolean("useLocal", true));
		assertEquals(StorageMode.CLOUD, PersistenceService.getInstance().storageModeProperty().get());
		assertEquals("en", Settings.getInstance().getLanguage());
		cloud.stop();
	}
}
