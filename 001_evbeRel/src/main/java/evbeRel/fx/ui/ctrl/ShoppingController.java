package evbeRel.fx.ui.ctrl;

import javafx.scene.Node;

import evbeRel.fx.ui.ShoppingRecipeListItem;
import evbeRel.fx.ui.service.StartableController;

/**
 * Controller of the shopping list screen.
 */
public class ShoppingController implements StartableController {

	@Override
	public void postConstruct() {
		throw new UnsupportedOperationException("issue 9");
	}

	public void removeItem(final ShoppingRecipeListItem item) {
		throw new UnsupportedOperationException("issue 9");
	}

	public void updatePreview() {
		throw new UnsupportedOperationException("issue 9");
	}

	public void start() {
		throw new UnsupportedOperationException("issue 9");
	}

	public Node getRootNode() {
		throw new UnsupportedOperationException("issue 9");
	}
}
