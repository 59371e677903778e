package evbeRel.fx.ui.ctrl;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import evbeRel.di.UiComponent;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.StartableController;

/**
 * Controller of the tool bar: the search field, its switch between recipe name and recipe text, and
 * the buttons to the screens. While a screen with actions of its own is active, they stand in the
 * tool bar.
 */
public class ToolBarController implements StartableController {

	private final SimpleStringProperty searchString = new SimpleStringProperty("");

	@FXML
	private TextField tfSearch;

	@FXML
	private RadioButton rbSearchName;

	@FXML
	private HBox viewActions;

	@Override
	public void postConstruct() {
		searchString.bind(tfSearch.textProperty());
		ApplicationContext.getActiveViewProperty().addListener((observable, oldView, newView) -> showViewActions(newView));
	}

	private void showViewActions(final View view) {
		final UiComponent component = ApplicationContext.getUI_APP_COMPONENT();
		Node actions = null;
		if (view == View.RECIPE_SHOW) {
			actions = component.recipeViewController().getRecipeShowActions();
		}
		else if (view == View.RECIPE_PRINT) {
			actions = component.recipePrintController().getToolbarActions();
		}
		viewActions.getChildren().clear();
		if (actions != null) {
			viewActions.getChildren().add(actions);
		}
	}

	public StringProperty searchStringProperty() {
		return searchString;
	}

	public String getSearchString() {
		return searchString.get();
	}

	/**
	 * @return true when the search looks at recipe names, false when at the recipe text
	 */
	public boolean isSearchForRecipeName() {
		return rbSearchName.isSelected();
	}

	public void recipesClicked() {
		ApplicationContext.addView(View.RECIPES);
	}

	public void calendarClicked() {
		ApplicationContext.getUI_APP_COMPONENT().calendarController().start();
	}

	public void shoppingClicked() {
		ApplicationContext.getUI_APP_COMPONENT().shoppingController().start();
	}

	public void settingsClicked() {
		ApplicationContext.getUI_APP_COMPONENT().settingsController().start();
	}

	public void helpClicked() {
		ApplicationContext.getUI_APP_COMPONENT().helpController().start();
	}
}
