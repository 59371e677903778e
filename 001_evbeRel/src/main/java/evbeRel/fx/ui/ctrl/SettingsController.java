package evbeRel.fx.ui.ctrl;

import javafx.scene.Node;

import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.BODatabase;

/**
 * Controller of the settings screen.
 */
public class SettingsController implements StartableController {

	@Override
	public void postConstruct() {
		throw new UnsupportedOperationException("issue 10");
	}

	public void deleteDatabase(final BODatabase database) {
		throw new UnsupportedOperationException("issue 10");
	}

	public void start() {
		throw new UnsupportedOperationException("issue 10");
	}

	public Node getRootNode() {
		throw new UnsupportedOperationException("issue 10");
	}
}
