/*
 * Exercises the shopping list screen and the ShoppingList singleton with recipes made in the test
 * database. The first test adds recipes through RecipeListItem.addToShoppingList on the
 * controller's root node and uses the rendered rows' click handlers to drop one ingredient and one
 * recipe. It then checks the preview, restarts DatabaseLauncher and reloads to show that what is
 * left was persisted. The second test saves entries, deletes a recipe and an ingredient through
 * PersistenceService, and checks that reload drops what no longer exists. Both tests clear the
 * shared entries first.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.ui.RecipeListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.model.BOShoppingEntry;
import evbeRel.model.cayenne.BORezept;
import evbeRel.service.ShoppingList;
import evbeRel.service.db.DatabaseLauncher;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;

class ShoppingControllerTest {

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
	}

	/**
	 * Writes each entry as its recipe name followed by its ingredient names, e.g. "Brot[Mehl]", so
	 * order and contents are compared in one list.
	 */
	private static List<String> shoppingList() {
		return ShoppingList.getInstance().getEntries().stream()
				.map(e -> e.getRecipe().getName() + e.getIngredients().stream().map(i -> i.getIngredient().getName()).collect(Collectors.toList()))
				.collect(Collectors.toList());
	}

	@Test
	void recipesAddedAndPartlyRemovedOnTheScreenAreReadBackFromTheFile() throws Exception {
		BORezept soup = TestDatabase.recipe("Linsensuppe", "", 0, new String[] { "Linsen", "Möhren" });
		BORezept bread = TestDatabase.recipe("Brot", "", 0, new String[] { "Mehl" });
		ShoppingController shopping = ApplicationContext.getUI_APP_COMPONENT().shoppingController();
		FxToolkit.onFx(() -> {
			// The singleton keeps entries across tests, so it is emptied before the screen starts.
			ShoppingList.getInstance().getEntries().clear();
			shopping.start();
			Stage stage = new Stage();
			stage.setScene(new Scene((Parent) shopping.getRootNode(), 800, 600));
			stage.show();
			RecipeListItem.addToShoppingList(shopping.getRootNode(), soup);
			RecipeListItem.addToShoppingList(shopping.getRootNode(), bread);
			// Adding the soup a second time leaves a single soup entry, as the list check below
			// shows.
			RecipeListItem.addToShoppingList(shopping.getRootNode(), soup);
			return null;
		});
		// the items are made once the list has changed, so the screen is read in a later turn
		VBox items = (VBox) shopping.getRootNode().lookup("#itemsContainer");
		TextArea preview = (TextArea) shopping.getRootNode().lookup("#taPreview");
		assertEquals(View.SHOPPING, ApplicationContext.getActiveViewProperty().get());
		assertEquals(List.of("Linsensuppe[Linsen, Möhren]", "Brot[Mehl]"), shoppingList());
		// Child counts are read on the FX thread, where the item rows are built.
		assertEquals(2, (int) FxToolkit.onFx(() -> items.getChildren().size()));

		FxToolkit.onFx(() -> {
			VBox soupIngredients = (VBox) items.getChildren().get(0).lookup("#ingrContainer");
			((HBox) soupIngredients.getChildren().get(0)).getChildren().get(2).getOnMouseClicked().handle(null);
			// The trash button of the second item removes the bread entry altogether.
			items.getChildren().get(1).lookup("#btnTrash").getOnMouseClicked().handle(null);
			return null;
		});
		// Expects one item left, and a preview listing the recipe name, each remaining ingredient
		// indented by two spaces, then a blank line.
		assertEquals("1 Linsensuppe\n  Möhren\n\n", FxToolkit.onFx(() -> items.getChildren().size() + " " + preview.getText()));

		// Restarting the launcher means the reload must read the entries back from storage rather
		// than from memory.
		DatabaseLauncher.getInstance().stop();
		DatabaseLauncher.getInstance().start();
		FxToolkit.onFx(() -> {
			ShoppingList.getInstance().reload();
			return null;
		});
		assertEquals(List.of("Linsensuppe[Möhren]"), shoppingList());
	}

	@Test
	void entriesWhoseRecipeOrIngredientIsGoneAreDroppedOnLoading() throws Exception {
		BORezept cake = TestDatabase.recipe("Kuchen", "", 0, new String[] { "Eier", "Zucker" });
		BORezept salad = TestDatabase.recipe("Salat", "", 0, new String[] { "Gurke" });
		ShoppingList list = ShoppingList.getInstance();
		// on the FX thread, where the screen (if a test started it) reads the entries
		FxToolkit.onFx(() -> {
			list.getEntries().clear();
			list.addEntry(new BOShoppingEntry(cake));
			list.addEntry(new BOShoppingEntry(salad));
			// The entries are saved while recipe and ingredients still exist, so only the
			// deletions below can remove anything on reload.
			list.saveEntries();

			PersistenceService.getInstance().save(salad, DbOperation.DELETE);
			// Deletes the cake's first ingredient, "Eier", leaving "Zucker".
			PersistenceService.getInstance().save(cake.getZutateArray().get(0), DbOperation.DELETE);
			list.reload();
			return null;
		});
		assertEquals(List.of("Kuchen[Zucker]"), shoppingList());
	}
}
