package evbeRel.fx.ui.service;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;

import evbeRel.fx.EvbeRel;

/**
 * Loads an FXML view from the class path with the given controller instance.
 */
public final class FXMLLoadService {

	private FXMLLoadService() {
	}

	/**
	 * @param path
	 *            class path resource, e.g. "fxml/layoutManager.fxml"; the file names no controller
	 * @return the view's root node
	 */
	public static Object load(final String path, final Object controller) throws IOException {
		final FXMLLoader loader = new FXMLLoader(EvbeRel.class.getClassLoader().getResource(path), ResourceBundle.getBundle("locale.messages"));
		loader.setController(controller);
		return loader.load();
	}
}
