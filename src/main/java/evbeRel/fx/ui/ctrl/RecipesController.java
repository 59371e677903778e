package evbeRel.fx.ui.ctrl;

import com.teldalor.fx.dialog.Dialog;
import com.teldalor.fx.dialog.Dialogs;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.util.List;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.Notifications;

import evbeRel.fx.ui.RecipeListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.service.ReorderableListCell;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;

/**
 * Controller of the recipes screen: the recipes of the selected category, or the ones found by the
 * search.
 */
public class RecipesController implements StartableController {

	MainController mainController;
	ToolBarController toolBarController;
	CategoriesSelectController categoriesController;
	RecipeEditController recipeEditController;
	RecipeImportController recipeImportController;

	@FXML
	private Node recipesView;
	@FXML
	ListView<Recipe> listRecipes;

	@Override
	public void postConstruct() {
		listRecipes.setCellFactory(listView -> new ReorderableListCell<Recipe>() {
			@Override
			public void updateItem(Recipe recipe, boolean empty) {
				super.updateItem(recipe, empty);
				// A recycled cell keeps its node, which is filled with the new recipe.
				setGraphic(empty ? null : RecipeListItem.create(recipe, (RecipeListItem) getGraphic(), getIndex()));
			}

			@Override
			public boolean handleDragDrop() {
				// The found recipes are no category's order.
				if (isSearchActive()) {
					Notifications.create().text("Verschieben innerhalb einer gefilterten oder sortierten Liste nicht möglich!")
							.position(Pos.TOP_CENTER).show();
					return false;
				}
				return true;
			}

			@Override
			public void storeOrder(List<Recipe> items) {
				final BOKategorie category = categoriesController.getSelectedCategory();
				for (int i = 0; i < items.size(); i++) {
					PersistenceService.getInstance().reorderRecipe(items.get(i), category, i);
				}
			}
		});
		// The category list selects anew after the data is reloaded, so the list follows reloads
		// too; an edit may have changed the recipes when it ends.
		categoriesController.selectedCategoryProperty().addListener((InvalidationListener) observable -> refreshRecipes());
		categoriesController.getFoundRecipes().addListener((InvalidationListener) observable -> refreshRecipes());
		ApplicationContext.getEditRecipeProperty().addListener((observable, oldRecipe, newRecipe) -> {
			if (newRecipe == null) {
				refreshRecipes();
			}
		});
	}

	private boolean isSearchActive() {
		return StringUtils.isNotBlank(toolBarController.getSearchString());
	}

	/**
	 * Shows the found recipes while a search is active, else those of the selected category.
	 */
	void refreshRecipes() {
		final BOKategorie category = categoriesController.getSelectedCategory();
		if (isSearchActive()) {
			listRecipes.getItems().setAll(categoriesController.getFoundRecipes());
		} else if (category != null) {
			listRecipes.getItems().setAll(PersistenceService.getInstance().getRecipesByCategory(category));
		} else {
			listRecipes.getItems().clear();
		}
	}

	/**
	 * Opens the editor on a new recipe in the selected category.
	 */
	public void createRecipe() {
		ApplicationContext.getEditRecipeProperty().set(PersistenceService.getInstance().createRecipe(categoriesController.getSelectedCategory()));
	}

	/**
	 * Asks first, then deletes the recipe and calls onDeleted (when given) with it.
	 */
	public void deleteRecipe(final Node owner, final Recipe recipe, final Consumer<Recipe> onDeleted) {
		Button graphic = new Button();
		graphic.getStyleClass().add("clean");
		graphic.setGraphic(FontAwesomeIconFactory.get().createIcon(FontAwesomeIcon.QUESTION, "4em"));
		graphic.setStyle("-fx-padding: 0 20 0 5");

		if (Dialogs.create().title("Rezept Löschen?").graphic(graphic).message("Rezept " + recipe.getName() + " endgültig löschen?")
				.owner(owner).lightweight().actions(Dialog.ACTION_YES, Dialog.ACTION_NO).showConfirm() == Dialog.ACTION_YES) {
			PersistenceService.getInstance().save(recipe, DbOperation.DELETE);
			categoriesController.getFoundRecipes().remove(recipe);
			refreshRecipes();
			if (onDeleted != null) {
				onDeleted.accept(recipe);
			}
		}
	}

	public Node getRecipesView() {
		return recipesView;
	}
}
