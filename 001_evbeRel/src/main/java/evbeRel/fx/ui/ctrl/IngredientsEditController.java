package evbeRel.fx.ui.ctrl;

import evbeRel.fx.ui.service.StartableController;

/**
 * Controller of the ingredient lines in the recipe editor.
 */
public class IngredientsEditController implements StartableController {

	@Override
	public void postConstruct() {
		throw new UnsupportedOperationException("issue 6");
	}
}
