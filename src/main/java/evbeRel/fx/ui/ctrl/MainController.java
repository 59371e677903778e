package evbeRel.fx.ui.ctrl;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import evbeRel.di.UiComponent;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.StartableController;

/**
 * Controller of the main window: shows the root node of the active view.
 */
public class MainController implements StartableController {

	@FXML
	private StackPane viewPane;

	/**
	 * Follows the view stack and opens the recipes screen as the first view.
	 */
	@Override
	public void postConstruct() {
		ApplicationContext.getActiveViewProperty().addListener((observable, oldView, newView) -> showView(newView));
		// the editor answers ApplicationContext's edit recipe from the start on
		ApplicationContext.getUI_APP_COMPONENT().recipeEditController();
		ApplicationContext.addView(View.RECIPES);
	}

	/**
	 * A view's root node joins the view pane the first time it is shown; only the active one is
	 * visible.
	 */
	private void showView(final View view) {
		final Node root = (view != null) ? getRootNode(view) : null;
		if (root != null && !viewPane.getChildren().contains(root)) {
			viewPane.getChildren().add(root);
		}
		for (final Node node : viewPane.getChildren()) {
			node.setVisible(node == root);
			node.setManaged(node == root);
		}
	}

	private static Node getRootNode(final View view) {
		final UiComponent component = ApplicationContext.getUI_APP_COMPONENT();
		switch (view) {
			case RECIPES:
				return component.recipesController().getRecipesView();
			case RECIPE_SHOW:
				return component.recipeViewController().getRecipeView();
			case RECIPE_EDIT:
				return component.recipeEditController().getRootNode();
			case RECIPE_PRINT:
				return component.recipePrintController().getPrintView();
			case CALENDAR:
				return component.calendarController().getRootNode();
			case SHOPPING:
				return component.shoppingController().getRootNode();
			case SETTINGS:
				return component.settingsController().getRootNode();
			case HELP:
				return component.helpController().getRootNode();
			default:
				return null;
		}
	}
}
