package evbeRel.fx.ui.ctrl;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.cayenne.BOImage;

/**
 * Controller of the recipe editor, opened by setting ApplicationContext's edit recipe.
 */
public class RecipeEditController implements StartableController {

	MainController mainController;
	CategoriesPickController categoriesPickController;
	IngredientsEditController ingredientsEditController;

	@Override
	public void postConstruct() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void deleteImage(final BOImage image) {
		throw new UnsupportedOperationException("issue 6");
	}

	public SimpleObjectProperty<BOImage> defaultImageProperty() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void start() {
		throw new UnsupportedOperationException("issue 6");
	}

	public Node getRootNode() {
		throw new UnsupportedOperationException("issue 6");
	}
}
