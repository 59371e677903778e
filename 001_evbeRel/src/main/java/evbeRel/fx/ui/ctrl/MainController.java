package evbeRel.fx.ui.ctrl;

import evbeRel.fx.ui.service.StartableController;

/**
 * Controller of the main window: shows the root node of the active view.
 */
public class MainController implements StartableController {

	@Override
	public void postConstruct() {
		throw new UnsupportedOperationException("issue 4");
	}
}
