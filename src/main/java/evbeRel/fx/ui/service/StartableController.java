package evbeRel.fx.ui.service;

/**
 * A controller that finishes its set up once its FXML is loaded and its @FXML fields are filled.
 */
public interface StartableController {

	void postConstruct();
}
