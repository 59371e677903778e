/*
 * Loads main.fxml through InjectingFXMLLoader into a shown stage over a database of four
 * categories and five recipes. It then drives the category and recipe lists through node lookups
 * and direct handler calls. The helper fx runs code on the FX thread and lays out the root
 * afterwards, so cells exist for the next lookup; await repeats it until a value appears. The
 * window, data and sort setting are shared by all tests, so checks against the whole category list
 * allow for categories that other tests add or delete.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.action.Action;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.teldalor.fx.dialog.Dialog;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.ReorderableListCell;
import evbeRel.model.Settings;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.db.PersistenceService;

/**
 * The recipes screen in the main window, as EvbeRelUI loads and shows it, on a filled database.
 */
class RecipesScreenTest {

	private static Region root;
	private static CategoriesSelectController categories;
	private static RecipesController recipes;
	private static BOKategorie soups;
	private static BOKategorie breads;

	@BeforeAll
	static void window() throws Exception {
		// The toolkit is started before any stage is created or FXML loaded.
		FxToolkit.start();
		TestDatabase.start();
		soups = TestDatabase.category("Suppen");
		BOKategorie cakes = TestDatabase.category("Kuchen");
		breads = TestDatabase.category("Brot");
		// A category with no recipes, deleted by one of the tests.
		TestDatabase.category("Reste");
		TestDatabase.recipe("Tomatensuppe", "Tomaten pürieren", 0, new String[] { "Tomaten" }, soups);
		TestDatabase.recipe("Linsensuppe", "Linsen kochen", 1, new String[] { "Linsen" }, soups);
		TestDatabase.recipe("Apfelkuchen", "Teig kneten", 0, new String[] { "Mehl", "Äpfel" }, cakes);
		TestDatabase.recipe("Roggenbrot", "Über Nacht gehen lassen", 0, new String[] { "Roggenmehl" }, breads);
		TestDatabase.recipe("Fladenbrot", "Flach backen", 1, new String[] { "Wasser" }, breads);
		root = (Region) new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/main.fxml")).load();
		// The controllers are taken from the component only after the load above.
		categories = (CategoriesSelectController) ApplicationContext.getUI_APP_COMPONENT().controller(CategoriesSelectController.class);
		recipes = ApplicationContext.getUI_APP_COMPONENT().recipesController();
		fx(() -> {
			Stage stage = new Stage();
			stage.setScene(new Scene(root, 1024, 768));
			stage.show();
			return null;
		});
		// the first category is selected once the data is shown
		await(() -> categories.getSelectedCategory() != null);
	}

	@Test
	void theSortButtonCyclesAscendingDescendingAndByPositionAndIsKept() throws Exception {
		// The position order is read first; ascending is the same names ordered by the default
		// locale's Collator.
		List<String> byPosition = categoryNames();
		List<String> ascending = new ArrayList<>(byPosition);
		ascending.sort(Collator.getInstance());
		// Three clicks cycle through ascending, descending and back to position order; the first
		// and last states are also checked in the catSort setting.
		clickSortButton();
		assertEquals(ascending, categoryNames());
		assertEquals("ASCENDING", Settings.getInstance().getString("catSort", null));
		clickSortButton();
		Collections.reverse(ascending);
		assertEquals(ascending, categoryNames());
		clickSortButton();
		assertEquals(byPosition, categoryNames());
		assertEquals("UNSORTED", Settings.getInstance().getString("catSort", null));
	}

	@Test
	void theSearchFiltersCategoriesAndShowsTheFoundRecipes() throws Exception {
		// The first radio button searches names, case-insensitively as SUPPE shows; the second
		// searches ingredients.
		search(true, "SUPPE");
		assertEquals(List.of("Suppen"), categoryNames());
		assertEquals(List.of("Linsensuppe", "Tomatensuppe"), recipeNames());
		search(false, "mehl");
		// mehl matches Mehl in Apfelkuchen and Roggenmehl in Roggenbrot, so only their categories
		// Kuchen and Brot remain.
		assertEquals(List.of("Kuchen", "Brot"), categoryNames());
		assertEquals(List.of("Apfelkuchen", "Roggenbrot"), recipeNames());
		search(false, "Zimt");
		assertTrue(categoryNames().isEmpty());
		assertTrue(recipeNames().isEmpty());
		// An empty search shows the categories again; containsAll allows for categories other
		// tests add or delete.
		search(true, "");
		assertTrue(categoryNames().containsAll(List.of("Suppen", "Kuchen", "Brot")));
		fx(() -> {
			categories.listCategories.getSelectionModel().select(soups);
			return null;
		});
		// With a category selected, the list equals that category's stored recipes in their order.
		assertEquals(PersistenceService.getInstance().getRecipesByCategory(soups).stream().map(Recipe::getName).collect(Collectors.toList()),
				recipeNames());
	}

	@Test
	void aNewCategoryIsNamedInPlaceAndStored() throws Exception {
		fx(() -> {
			((Button) root.lookup("#pbCreateCategory")).fire();
			return null;
		});
		// More than one name field can be in the scene; the visible one is the in-place editor.
		TextField name = (TextField) await(() -> root.lookupAll("#tfNameInput").stream().filter(Node::isVisible).findFirst().orElse(null));
		fx(() -> {
			name.setText("Salate");
			// Firing an ActionEvent confirms the name as the field's action would.
			name.fireEvent(new javafx.event.ActionEvent());
			return null;
		});
		// The new category ends up selected, and its id shows it was stored.
		BOKategorie created = categories.getSelectedCategory();
		assertEquals("Salate", created.getName());
		assertNotNull(created.getId());
		assertTrue(categoryNames().contains("Salate"));
	}

	@Test
	void aCategoryIsDeletedAfterTheConfirmation() throws Exception {
		// The category cell whose #name label reads Reste.
		Node item = await(() -> root.lookupAll(".category-item").stream()
				.filter(node -> "Reste".equals(((Label) node.lookup("#name")).getText())).findFirst().orElse(null));
		// Run later, so the confirmation dialog can open while the test thread waits to answer it.
		Platform.runLater(() -> item.lookup("#deleteButton").getOnMouseClicked().handle(null));
		answer(Dialog.ACTION_YES);
		// Waits for the list to drop Reste before checking the stored categories.
		await(() -> categories.visibleCategories.stream().noneMatch(c -> "Reste".equals(c.getName())));
		assertFalse(PersistenceService.getInstance().getCategoryData().getCategories().stream().anyMatch(c -> "Reste".equals(c.getName())));
	}

	@Test
	void aRecipeIsDeletedFromItsViewAfterTheConfirmationAndTheViewCloses() throws Exception {
		fx(() -> {
			categories.listCategories.getSelectionModel().select(breads);
			// Shows Fladenbrot, the second of Roggenbrot and Fladenbrot in the bread list.
			ApplicationContext.getUI_APP_COMPONENT().recipeViewController().showRecipe(recipes.listRecipes.getItems().get(1));
			return null;
		});
		assertEquals(View.RECIPE_SHOW, ApplicationContext.getActiveViewProperty().get());
		Platform.runLater(() -> ApplicationContext.getUI_APP_COMPONENT().recipeViewController().deleteClicked());
		// Answering no keeps both recipes.
		answer(Dialog.ACTION_NO);
		assertEquals(List.of("Roggenbrot", "Fladenbrot"), recipeNames());
		Platform.runLater(() -> ApplicationContext.getUI_APP_COMPONENT().recipeViewController().deleteClicked());
		answer(Dialog.ACTION_YES);
		// Yes deletes the recipe, closes the view and returns to the recipes list.
		await(() -> ApplicationContext.getActiveViewProperty().get() == View.RECIPES);
		assertEquals(List.of("Roggenbrot"), recipeNames());
		assertEquals(1, PersistenceService.getInstance().getRecipesByCategory(breads).size());
	}

	@Test
	void reorderingIsRefusedWhileSortedAndRecipesKeepTheirNewOrder() throws Exception {
		// While the list is sorted ascending, a drop must leave the order unchanged; two more
		// clicks return it to position order.
		clickSortButton();
		List<String> sorted = categoryNames();
		drop(categories.listCategories);
		assertEquals(sorted, categoryNames());
		clickSortButton();
		clickSortButton();

		fx(() -> {
			categories.listCategories.getSelectionModel().select(soups);
			return null;
		});
		// Drops the first soup on the second, after which they are stored as Linsensuppe then
		// Tomatensuppe.
		drop(recipes.listRecipes);
		assertEquals(List.of("Linsensuppe", "Tomatensuppe"), PersistenceService.getInstance().getRecipesByCategory(soups).stream()
				.map(Recipe::getName).collect(Collectors.toList()));
		fx(() -> {
			// Switching away and back reloads the list, which must keep the new order; the first
			// recipe's index in the soups is 0.
			categories.listCategories.getSelectionModel().select(breads);
			categories.listCategories.getSelectionModel().select(soups);
			return null;
		});
		assertEquals(List.of("Linsensuppe", "Tomatensuppe"), recipeNames());
		assertEquals(0, ((BORezept) recipes.listRecipes.getItems().get(0)).getRezeptIndex(soups.getId()));
	}

	/** Drops the list's first item on its second. */
	private static void drop(ListView<?> list) throws Exception {
		fx(() -> {
			// Only the cells at index 0 and 1, ordered by index, whatever other cells the lookup
			// finds.
			List<ReorderableListCell<?>> cells = list.lookupAll(".list-cell").stream().map(cell -> (ReorderableListCell<?>) cell).filter(cell -> cell.getIndex() == 0 || cell.getIndex() == 1)
					.sorted((a, b) -> a.getIndex() - b.getIndex()).collect(Collectors.toList());
			// The event names the first cell as gesture source and the second as target, and goes
			// straight to the drop handler.
			cells.get(1).getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, null, 0, 0, 0, 0, TransferMode.MOVE, cells.get(0), cells.get(1), null));
			return null;
		});
	}

	private static void clickSortButton() throws Exception {
		// Clicks the first visible child of .sort-buttons by calling its handler with a null
		// event.
		fx(() -> {
			((Pane) root.lookup(".sort-buttons")).getChildren().stream().filter(Node::isVisible).findFirst().get().getOnMouseClicked().handle(null);
			return null;
		});
	}

	private static void search(boolean byName, String text) throws Exception {
		fx(() -> {
			// Radio buttons in scene order: index 0 searches by name, index 1 by ingredient.
			List<Node> switches = new ArrayList<>(root.lookupAll(".radio-button"));
			((RadioButton) switches.get(byName ? 0 : 1)).setSelected(true);
			((TextField) root.lookup("#tfSearch")).setText(text);
			return null;
		});
	}

	/** Presses the button of the confirmation dialog that shows. */
	private static void answer(Action button) throws Exception {
		// Waits for the first window whose root is a DialogPane, since the dialog opens after the
		// queued click.
		DialogPane dialog = await(() -> Window.getWindows().stream().map(window -> window.getScene().getRoot())
				.filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null));
		fx(() -> {
			// The dialog button is matched to the Action by its text.
			dialog.getButtonTypes().stream().filter(type -> type.getText().equals(button.getText())).map(type -> (Button) dialog.lookupButton(type))
					.findFirst().get().fire();
			return null;
		});
	}

	private static List<String> categoryNames() throws Exception {
		return fx(() -> categories.visibleCategories.stream().map(BOKategorie::getName).collect(Collectors.toList()));
	}

	private static List<String> recipeNames() throws Exception {
		return fx(() -> recipes.listRecipes.getItems().stream().map(Recipe::getName).collect(Collectors.toList()));
	}

	private static <T> T fx(Supplier<T> code) throws Exception {
		// Returns the value computed before the layout pass.
		T result = FxToolkit.onFx(code);
		// lets the window lay out its cells
		FxToolkit.onFx(() -> {
			root.layout();
			return null;
		});
		return result;
	}

	/** Waits until the value is there (true or not null), on the FX thread. */
	private static <T> T await(Supplier<T> value) throws Exception {
		T result = null;
		// Up to 50 tries, 100 ms apart; a Boolean false counts as not there yet, and any other
		// non-null value ends the wait.
		for (int i = 0; i < 50 && (result == null || Boolean.FALSE.equals(result)); i++) {
			result = fx(value);
			if (result == null || Boolean.FALSE.equals(result)) {
				Thread.sleep(100);
			}
		}
		// Fails when the value never appears within about five seconds.
		assertTrue(result != null && !Boolean.FALSE.equals(result));
		return result;
	}
}
