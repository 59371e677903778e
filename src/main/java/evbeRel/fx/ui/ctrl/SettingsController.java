package evbeRel.fx.ui.ctrl;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextInputControl;
import javafx.util.StringConverter;

import org.apache.commons.io.FileUtils;
import org.controlsfx.control.action.Action;

import com.teldalor.fx.dialog.Dialog;
import com.teldalor.fx.dialog.Dialogs;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.DatabaseListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.BODatabase;
import evbeRel.model.Settings;
import evbeRel.service.DatabaseManager;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.db.StorageMode;

/**
 * Controller of the settings screen: the recipe databases, one DatabaseListItem each, and the
 * mail, storage and language settings. Every edited value is kept in Settings at once.
 */
public class SettingsController implements StartableController {

	@FXML
	Node settingsView;

	@FXML
	ListView<BODatabase> databaseList;

	@FXML
	TextInputControl tfMailHost;
	@FXML
	TextInputControl tfMailPort;
	@FXML
	TextInputControl tfMailUser;
	@FXML
	TextInputControl pfMailPassword;
	@FXML
	TextInputControl tfMailFrom;

	@FXML
	RadioButton rbLocal;
	@FXML
	RadioButton rbCloud;
	@FXML
	TextInputControl tfCloudUser;
	@FXML
	TextInputControl pfCloudPass;

	@FXML
	ChoiceBox<String> cbLanguage;

	@Override
	public void postConstruct() {
		databaseList.setItems(DatabaseManager.getInstance().getDatabases());
		databaseList.setCellFactory(list -> new ListCell<BODatabase>() {
			@Override
			protected void updateItem(BODatabase database, boolean empty) {
				super.updateItem(database, empty);
				// A recycled cell keeps its row, which is rebound to the database instead of rebuilt.
				setGraphic(empty ? null : DatabaseListItem.create(database, (DatabaseListItem) getGraphic()));
			}
		});

		keepSetting(tfMailHost, "mailHost", Settings.getInstance().getMailHost());
		keepSetting(tfMailPort, "mailPort", Settings.getInstance().getSmtpPort());
		keepSetting(tfMailUser, "mailUser", Settings.getInstance().getMailUser());
		keepSetting(pfMailPassword, "mailPassword", Settings.getInstance().getMailPassword());
		keepSetting(tfMailFrom, "mailFrom", Settings.getInstance().getMailFrom());
		keepSetting(tfCloudUser, "cloudUser", Settings.getInstance().getString("cloudUser", ""));
		keepSetting(pfCloudPass, "cloudPass", Settings.getInstance().getString("cloudPass", ""));

		(Settings.getInstance().getBoolean("useLocal", true) ? rbLocal : rbCloud).setSelected(true);
		rbLocal.selectedProperty().addListener((observable, oldValue, local) -> {
			Settings.getInstance().setBoolean("useLocal", local);
			PersistenceService.getInstance().storageModeProperty().set(local ? StorageMode.LOCAL : StorageMode.CLOUD);
		});

		// Messages reads its bundle once, so a new language shows at the next start.
		cbLanguage.getItems().setAll("de", "en");
		cbLanguage.setConverter(new StringConverter<String>() {
			@Override
			public String toString(String language) {
				return (language == null) ? "" : new Locale(language).getDisplayLanguage(new Locale(language));
			}

			@Override
			public String fromString(String text) {
				return text;
			}
		});
		cbLanguage.setValue(Settings.getInstance().getLanguage());
		cbLanguage.valueProperty().addListener((observable, oldValue, language) -> Settings.getInstance().setString("language", language));
	}

	/**
	 * Shows the setting's value in the field and stores each change of it under the key.
	 */
	private static void keepSetting(final TextInputControl field, final String key, final String value) {
		field.setText(value);
		field.textProperty().addListener((observable, oldValue, text) -> Settings.getInstance().setString(key, text));
	}

	public void start() {
		// The FXML is loaded only while settingsView is unset, so repeat starts just register the
		// view again.
		if (this.settingsView == null) {
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/settings.fxml")).load();
		}

		ApplicationContext.addView(View.SETTINGS);
	}

	public Node getRootNode() {
		return this.settingsView;
	}

	/**
	 * A new database without a name; its row opens in name editing, and naming it creates its
	 * folder.
	 */
	@FXML
	void addDatabase() {
		final BODatabase database = new BODatabase();
		DatabaseManager.getInstance().getDatabases().add(database);
		databaseList.scrollTo(database);
	}

	/**
	 * Asks first, then removes the database from the list and deletes its folder. Only rows of
	 * databases that are not active offer deleting.
	 */
	public void deleteDatabase(final BODatabase database) {
		Button graphic = new Button();
		graphic.getStyleClass().add("clean");
		graphic.setGraphic(FontAwesomeIconFactory.get().createIcon(FontAwesomeIcon.QUESTION, "4em"));
		graphic.setStyle("-fx-padding: 0 20 0 5");

		Action action = Dialogs.create()
				.title("Rezeptdatenbank Löschen?").graphic(graphic)
				.message("Rezeptdatenbank " + database.getName() + " mit allen Rezepten endgültig löschen?")
				.owner(settingsView).lightweight().actions(Dialog.ACTION_YES, Dialog.ACTION_NO).showConfirm();

		if (action == Dialog.ACTION_YES) {
			DatabaseManager.getInstance().removeDatabase(database);
			// a database that was never named has no folder yet
			if (database.getFilePath() != null) {
				FileUtils.deleteQuietly(DatabaseManager.getInstance().getDatabaseFolder(database));
			}
		}
	}
}
