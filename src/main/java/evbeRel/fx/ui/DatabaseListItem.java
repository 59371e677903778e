/*
 * Builds one row of the database list from an FXML layout and wires its buttons to load, delete,
 * export or rename a BODatabase. The static create method either loads a new row or refits a
 * reused one, and in both cases points dataObject at the given database and rebinds the
 * active-state marker. Renaming goes through one text field: editDatabase swaps the label for the
 * field, and Enter, focus loss or Escape swap it back. A database whose name is still null counts
 * as new, and its first save gives it a random folder under the manager's database directory
 * before the name is stored and the list saved.
 */
package evbeRel.fx.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.UUID;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.DirectoryChooser;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.Notifications;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.service.Utils;
import evbeRel.model.BODatabase;
import evbeRel.service.CookmlExporter;
import evbeRel.service.DatabaseManager;
import evbeRel.service.db.DatabaseLauncher;
import evbeRel.service.db.PersistenceService;

public class DatabaseListItem extends StackPane {

  /**
   * Asks for a target directory and, if it is writable, passes it with the categories held by
   * PersistenceService to CookmlExporter. The outcome is reported in a notification, and
   * cancelling the chooser does nothing.
   */
  private final EventHandler<MouseEvent> exportHandler = event -> {
    var chooser = new DirectoryChooser();
    chooser.setTitle("Verzeichnis Auswählen");
    // showDialog blocks until the user picks or cancels; a cancel returns null, which the check
    // below turns into a no-op.
    var selectedDirectory = chooser.showDialog(this.getScene().getWindow());

    if (selectedDirectory != null) {

      if (!Files.isWritable(selectedDirectory.toPath())) {
        Notifications.create()
            .text("Keine Schreibrechte für das ausgewählte Vezeichnis!")
            .owner(this)
            .position(Pos.TOP_CENTER)
            .show();

      } else {

        // The second entry of EvbeRel.VERSION goes along with the directory and categories; the
        // boolean result only selects the message text.
        boolean exported = CookmlExporter.getInstance()
            .exportRecipes(selectedDirectory,
                PersistenceService.getInstance().getCategoryData().getCategories(),
                EvbeRel.VERSION[1]);
        Notifications.create()
            .text(exported ? "Datenbank erfolgreich exportiert!" : "Datenbank konnte nicht exportiert werden!")
            .owner(this)
            .position(Pos.TOP_CENTER)
            .show();
      }

    }

  };
  /**
   * inputField edits the name and nameLabel shows it; Utils.animateVisibilitySwitch swaps between
   * the two.
   */
  private TextField inputField;
  private Label nameLabel;

  private final EventHandler<MouseEvent> editHandler = (event) -> editDatabase();

  /**
   * The row's database is reassigned on every create call, and the handlers read it when clicked,
   * so they act on the database the row currently shows.
   */
  BODatabase dataObject;

  /**
   * Removal is left to the settings controller, which receives the row's current database.
   */
  private final EventHandler<MouseEvent> deleteHandler = new EventHandler<MouseEvent>() {
    @Override
    public void handle(MouseEvent event) {
      ApplicationContext.getUI_APP_COMPONENT().settingsController()
          .deleteDatabase(dataObject);
    }
  };

  private final EventHandler<MouseEvent> loadHandler = new EventHandler<MouseEvent>() {
    @Override
    public void handle(MouseEvent event) {

      // A failure to open the database is shown as a notification carrying the SQLException's
      // message rather than being thrown on.
      try {
        DatabaseLauncher.getInstance().loadDatabase(dataObject);
      } catch (SQLException e) {

        Notifications.create()
            .title("Fehler beim Starten von EvbeRel!")
            .text(e.getMessage())
            .position(Pos.TOP_CENTER)
            .show();
      }
    }
  };

  /**
   * Reuses preBuiltControl when it is given. Lookups, bindings and handlers are set up only when a
   * new control is loaded, except the state marker's binding, which follows the given database.
   * Returns null if the FXML cannot be loaded.
   */
  public static DatabaseListItem create(BODatabase dataObject,
                                        DatabaseListItem preBuiltControl) {
    // A reused row skips FXML loading and wiring and keeps the handlers it already has.
    DatabaseListItem databaseListItem = preBuiltControl;

    try {
      if (databaseListItem == null) {
        databaseListItem = FXMLLoader.load(
            EvbeRel.class.getClassLoader().getResource("fxml/databaseListItem.fxml"));
        databaseListItem.dataObject = dataObject;
        databaseListItem.nameLabel = (Label) databaseListItem.lookup("#name");

        // These lookups rely on the ids and style class in databaseListItem.fxml; a node that is
        // not found makes the calls below fail with a NullPointerException.
        Node stateContainer = databaseListItem.lookup(".state-container");
        Node loadButton = databaseListItem.lookup("#loadButton");
        Node deleteButton = databaseListItem.lookup("#deleteButton");
        Node exportButton = databaseListItem.lookup("#exportButton");

        // Load and delete are the inverse of the state marker, and export follows it.
        loadButton.visibleProperty().bind(stateContainer.visibleProperty().not());
        // Only the load button's managed flag follows the marker, so a hidden load button takes no
        // layout space while a hidden delete button still does.
        loadButton.managedProperty().bind(stateContainer.visibleProperty().not());
        deleteButton.visibleProperty().bind(stateContainer.visibleProperty().not());
        exportButton.visibleProperty().bind(stateContainer.visibleProperty());

        Node editButton = databaseListItem.lookup("#editButton");
        editButton.setOnMouseClicked(databaseListItem.editHandler);
        deleteButton.setOnMouseClicked(databaseListItem.deleteHandler);
        loadButton.setOnMouseClicked(databaseListItem.loadHandler);
        exportButton.setOnMouseClicked(databaseListItem.exportHandler);

        // The input field is wired once per control, so repeated create calls on a reused row do
        // not stack handlers.
        databaseListItem.initNameInputField();
      }

      // Set before the binding below so that isEqualTo compares against the new database; binding
      // again replaces the old binding.
      databaseListItem.dataObject = dataObject;
      databaseListItem.nameLabel.setText(dataObject.getName());
      // The state marker shows only while this row's database is the active one.
      databaseListItem.lookup(".state-container").visibleProperty().bind(
            DatabaseManager.getInstance().activeDatabaseProperty()
                .isEqualTo(databaseListItem.dataObject));

      // A null name marks a freshly added database, so the row opens straight into edit mode.
      if (dataObject.getName() == null) {
        databaseListItem.editDatabase();
      }

      return databaseListItem;
    } catch (IOException e) {
      // On a load failure the stack trace is printed and null is returned, so callers must cope
      // with a missing row.
      e.printStackTrace();
      return null;
    }
  }

  private void initNameInputField() {

    inputField = (TextField) this.lookup("#tfNameInput");

    // Enter saves; consuming the event keeps the action from reaching parent handlers.
    inputField.setOnAction((event) -> {
      renameDatabase();
      event.consume();
    });

    // Escape returns to the label without saving: the field gets the stored name back, so the focus
    // loss that follows saves nothing. A database that never got a name is removed from the manager.
    inputField.setOnKeyReleased((event) -> {
      if (event.getCode() == KeyCode.ESCAPE) {
        inputField.setText(dataObject.getName());
        Utils.animateVisibilitySwitch(nameLabel, inputField);
        if (dataObject.getName() == null) {
          DatabaseManager.getInstance().removeDatabase(dataObject);
        }
        event.consume();
      }
    });

    // Losing focus runs the same save as Enter, so clicking elsewhere commits the typed text; a
    // second call with unchanged text saves nothing.
    inputField.focusedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue.equals(false)) {
        renameDatabase();
      }
    });
  }

  private void renameDatabase() {

    // Empty text changes nothing and leaves the field shown, so an empty name is never stored.
    if (StringUtils.isEmpty(inputField.getText())) {
      return;
    }

    // On the first naming of a new database its folder must exist before the name is saved; if
    // creating it fails, the database has already been removed and the rename stops.
    if (dataObject.getName() == null) {
      if (!initNewDatabase()) {
        return;
      }
    }

    // Only a changed name is written and the list saved: renaming "Alt" to "Neu" saves, while
    // pressing Enter on an unchanged "Alt" only switches back to the label.
    if (!inputField.getText().equals(dataObject.getName())) {
      dataObject.setName(inputField.getText());
      nameLabel.setText(inputField.getText());
      DatabaseManager.getInstance().saveDatabases();
    }

    Utils.animateVisibilitySwitch(nameLabel, inputField);
  }

  private boolean initNewDatabase() {

    // The random UUID string becomes both the stored file path and the folder name inside the
    // manager's database directory.
    dataObject.setFilePath(UUID.randomUUID().toString());
    File databaseDir = new File(DatabaseManager.getInstance().getDatabaseDirectory(),
        dataObject.getFilePath());
    // An existing folder of that name is accepted as it is; mkdir creates only the last level, so
    // the database directory itself must already exist.
    if (!databaseDir.exists()) {
      if (!databaseDir.mkdir()) {
        Notifications.create()
            .title("Fehler beim Anlegen der Rezeptdatenbank!")
            .text("Fehlende Schreibrechte im Verzeichnis\n "
                + DatabaseManager.getInstance().getDatabaseDirectory())
            .owner(this)
            .position(Pos.TOP_CENTER)
            .show();
        // On failure the unnamed database is dropped from the manager, and false tells
        // renameDatabase to stop.
        DatabaseManager.getInstance().removeDatabase(dataObject);
        return false;
      }
    }

    return true;
  }

  private void editDatabase() {
    // Focus is requested in the animation's finish handler, once the field has been switched in.
    inputField.setText(nameLabel.getText());
    Utils.animateVisibilitySwitch(inputField, nameLabel).setOnFinished((done) -> {
      inputField.requestFocus();
    });
  }
}
