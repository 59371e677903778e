package evbeRel.fx.ui.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;

import evbeRel.fx.ui.context.ApplicationContext;

/**
 * Loads an FXML view whose controllers come from the UI component, so the view fills the @FXML
 * fields of the same singleton the rest of the program calls. Once the view is loaded, each
 * StartableController it used gets its postConstruct() call. As a Task (for the main window) its
 * value is the view's root node; load() does the same on the calling thread.
 */
public class InjectingFXMLLoader extends Task<Object> {

	private final URL location;

	public InjectingFXMLLoader(final URL location) {
		this.location = location;
	}

	@Override
	protected Object call() {
		return load();
	}

	public Object load() {
		final List<Object> controllers = new ArrayList<>();
		final FXMLLoader loader = new FXMLLoader(location, ResourceBundle.getBundle("locale.messages"));
		loader.setControllerFactory(type -> {
			Object controller = ApplicationContext.getUI_APP_COMPONENT().controller(type);
			if (controller == null) {
				try {
					controller = type.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			controllers.add(controller);
			return controller;
		});
		try {
			final Object root = loader.load();
			for (final Object controller : controllers) {
				if (controller instanceof StartableController) {
					((StartableController) controller).postConstruct();
				}
			}
			return root;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
