package evbeRel.fx.ui.ctrl;

import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.Node;

import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.recipe.Recipe;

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

	@Override
	public void postConstruct() {
	}

	/**
	 * Asks first, then deletes the recipe and calls onDeleted (when given) with it.
	 */
	public void deleteRecipe(final Node owner, final Recipe recipe, final Consumer<Recipe> onDeleted) {
		throw new UnsupportedOperationException("issue 5");
	}

	public Node getRecipesView() {
		return recipesView;
	}
}
