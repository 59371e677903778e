package evbeRel.fx.ui.ctrl;

/**
 * Controller for importing recipes; it holds the controllers its factory injects.
 */
public class RecipeImportController {

	MainController mainController;
	RecipeEditController recipeEditController;
}
