package evbeRel.fx;

import java.net.URL;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.model.Settings;

/**
 * JavaFX application for the main window. init installs a caching class loader as the FXML default
 * and prepares the loader for main.fxml. start sets the title and icon, then runs that loader on a
 * background thread. On success, applicationContextLoaded builds the scene, restores the saved
 * window bounds, shows the window and sets the UI-started flag that EvbeRel waits for. The window
 * geometry is saved when the window hides, and stop ends the JVM.
 */
public class EvbeRelUI extends Application {

	private static final Logger log = LoggerFactory.getLogger(EvbeRelUI.class);

	private Stage primaryStage;

	private InjectingFXMLLoader fxmlLoader;

	/**
	 * Installed in start as the handler for uncaught exceptions on every thread; it both prints
	 * and logs the error.
	 */
	private static void logError(Thread t, Throwable e) {
		System.err.println("***Default exception handler***");
		e.printStackTrace();
		log.error(e.getMessage(), e);
	}

	@Override
	public void init() {
		log.info("EvbeRelUI init");
		// Set before any FXML is loaded, so every FXMLLoader without its own class loader uses
		// this cache.
		FXMLLoader.setDefaultClassLoader(new CachingClassLoader(EvbeRel.class.getClassLoader()));
		final URL resource = this.getClass().getClassLoader().getResource("fxml/main.fxml");
		fxmlLoader = new InjectingFXMLLoader(resource);
	}

	@Override
	public void start(final Stage primaryStage) {
		try {
			Thread.setDefaultUncaughtExceptionHandler(EvbeRelUI::logError);
			log.info("starting ui");
			this.primaryStage = primaryStage;

			applyTitleAndLogoImages(this.primaryStage);

			log.info("loading main.fxml");
			// Both handlers are registered before the thread starts, so the outcome cannot be
			// missed.
			fxmlLoader.setOnSucceeded(e -> applicationContextLoaded((Region) fxmlLoader.getValue()));
			fxmlLoader.setOnFailed(e -> log.error(fxmlLoader.getException().getMessage(), fxmlLoader.getException()));

			log.info("loading application context");
			// Loading runs off the JavaFX thread; only the success handler touches the stage.
			new Thread(fxmlLoader).start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applicationContextLoaded(Region root) {
		try {
			log.info("application context loaded");
			final Scene mainScene = new Scene(root);
			// If css/application.css is missing, the NullPointerException is logged below, the
			// window is never shown and the started flag stays unset, so the database never
			// starts.
			mainScene.getStylesheets().addAll(this.getClass().getClassLoader().getResource("css/application.css").toExternalForm());
			restoreSizeAndPosition();
			primaryStage.setScene(mainScene);
			// Saving on hiding captures the geometry while the window still has it.
			primaryStage.setOnHiding(e -> storeSizeAndPosition());
			primaryStage.show();
			primaryStage.toFront();
			// Set last, so the database starts only after the window is showing.
			ApplicationContext.getUiStartedProperty().set(true);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		catch (Error e1) {
			e1.printStackTrace();
		}
	}

	private void storeSizeAndPosition() {
		Settings.getInstance().setDouble("mainStageX", primaryStage.getX());
		Settings.getInstance().setDouble("mainStageY", primaryStage.getY());
		Settings.getInstance().setDouble("mainStageW", primaryStage.getWidth());
		Settings.getInstance().setDouble("mainStageH", primaryStage.getHeight());
	}

	/**
	 * Title reads e.g. "EvbeRel - <VERSION[1]> - <VERSION[2]>". icon.png must be on the class
	 * path.
	 */
	private void applyTitleAndLogoImages(Stage stage) {
		stage.setTitle("EvbeRel - " + EvbeRel.VERSION[1] + " - " + EvbeRel.VERSION[2]);
		// loaded from its URL, so the image closes the stream it reads
		stage.getIcons().add(new Image(this.getClass().getClassLoader().getResource("icon.png").toExternalForm()));
	}

	private void restoreSizeAndPosition() {
		// The -1 default marks that no position was saved. On a first run, for example, the check
		// fails, the platform places the window, and the size falls back to 1024 by 768.
		if (Settings.getInstance().getDouble("mainStageX", -1f) > -1f) {
			primaryStage.setX(Settings.getInstance().getDouble("mainStageX", 0));
			primaryStage.setY(Settings.getInstance().getDouble("mainStageY", 0));
		}
		primaryStage.setWidth(Settings.getInstance().getDouble("mainStageW", 1024));
		primaryStage.setHeight(Settings.getInstance().getDouble("mainStageH", 768));
	}

	@Override
	public void stop() {
		EvbeRel.stop();
	}
}
