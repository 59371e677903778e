/*
 * Loads the main window from main.fxml once, off the FX thread, and checks how its views, toolbar
 * and dialog overlay are wired to the controllers of the UI component from ApplicationContext. UI
 * changes run on the FX thread through FxToolkit.onFx, and the asserts read the state afterwards.
 * awaitVisible polls for changes that may arrive later. All tests share the one loaded root, so
 * each puts the view stack, search field or dialog back as it found them.
 */
package evbeRel.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.di.UiComponent;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.ctrl.DialogController;
import evbeRel.fx.ui.service.InjectingFXMLLoader;

/**
 * The main window as EvbeRelUI loads it: main.fxml through InjectingFXMLLoader and the UI component.
 */
class MainWindowTest {

	private static Region root;

	@BeforeAll
	static void load() {
		// The FX toolkit has to be running before the loader builds any controls.
		FxToolkit.start();
		// loaded off the FX thread, as EvbeRelUI does
		root = (Region) new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/main.fxml")).load();
	}

	@Test
	void viewsAreFilledOnTheComponentsSingletonsAndStarted() throws Exception {
		final UiComponent component = ApplicationContext.getUI_APP_COMPONENT();
		// The recipes view found in the loaded tree must be the very object the component's
		// controller holds, so FXML loading and the component share one instance.
		assertSame(component.recipesController().getRecipesView(), root.lookup("#recipesView"));
		assertEquals(View.RECIPES, ApplicationContext.getActiveViewProperty().get());
		// Text typed on the FX thread must reach the toolbar controller as the search string, with
		// name search active.
		FxToolkit.onFx(() -> {
			((TextField) root.lookup("#tfSearch")).setText("Suppe");
			return null;
		});
		assertEquals("Suppe", component.toolBarController().getSearchString());
		assertTrue(component.toolBarController().isSearchForRecipeName());
		// Clears the field so the tests that follow see an empty search.
		FxToolkit.onFx(() -> {
			((TextField) root.lookup("#tfSearch")).setText("");
			return null;
		});
	}

	@Test
	void theActiveViewIsShownAndClosingOneReturnsToTheOneBelow() throws Exception {
		final Node recipes = ApplicationContext.getUI_APP_COMPONENT().recipesController().getRecipesView();
		// Each added view goes on top: after HELP and CALENDAR, CALENDAR is active and the recipes
		// view is hidden.
		FxToolkit.onFx(() -> {
			ApplicationContext.addView(View.HELP);
			ApplicationContext.addView(View.CALENDAR);
			return null;
		});
		assertEquals(View.CALENDAR, ApplicationContext.getActiveViewProperty().get());
		assertFalse(recipes.isVisible());
		FxToolkit.onFx(() -> {
			// Removing the top view makes the one below it active, down to RECIPES, which becomes
			// visible again.
			ApplicationContext.removeView(View.CALENDAR);
			return null;
		});
		assertEquals(View.HELP, ApplicationContext.getActiveViewProperty().get());
		FxToolkit.onFx(() -> {
			ApplicationContext.removeView(View.HELP);
			return null;
		});
		assertEquals(View.RECIPES, ApplicationContext.getActiveViewProperty().get());
		assertTrue(recipes.isVisible());
	}

	@Test
	void theDialogOverlayShowsAMessageAndItsButtonClosesIt() throws Exception {
		final Pane dialog = ApplicationContext.getUI_APP_COMPONENT().dialogController().getView();
		assertFalse(dialog.isVisible());
		// This call is made from the test thread rather than through onFx, so the overlay may
		// appear later and awaitVisible polls for it.
		ApplicationContext.getUI_APP_COMPONENT().dialogController().showErrorDialog("SerDBHandler.0");
		awaitVisible(dialog, true);
		FxToolkit.onFx(() -> {
			((Button) dialog.lookup("#pbOk")).fire();
			return null;
		});
		awaitVisible(dialog, false);
	}

	@Test
	void aDialogShownAfterOneWithContentOnlyHasItsMessageAndButtons() throws Exception {
		final DialogController dialogs = ApplicationContext.getUI_APP_COMPONENT().dialogController();
		final Pane dialog = dialogs.getView();
		FxToolkit.onFx(() -> {
			// A content dialog followed by a message dialog: the second must show messageText and
			// the pbOk button.
			dialogs.showDialogWithContent(new Label("Inhalt"));
			dialogs.showDialog(event -> dialogs.close(), "SerDBHandler.0", "pbOk");
			return null;
		});
		assertTrue(FxToolkit.onFx(() -> dialog.lookup("#messageText") != null && dialog.lookup("#messageText").isVisible()));
		assertNotNull(FxToolkit.onFx(() -> dialog.lookup("#pbOk")));

		// The same order with a custom button: the dialog must hold that very Button under its id.
		final Button next = new Button("Weiter");
		next.setId("next");
		FxToolkit.onFx(() -> {
			dialogs.showDialogWithContent(new Label("Inhalt"));
			dialogs.showDialog(next);
			return null;
		});
		assertSame(next, FxToolkit.onFx(() -> dialog.lookup("#next")));
		FxToolkit.onFx(() -> {
			dialogs.close();
			return null;
		});
		awaitVisible(dialog, false);
	}

	private static void awaitVisible(final Node node, final boolean visible) throws InterruptedException {
		// Polls up to 50 times 100 ms, five seconds, so a node that never changes fails the assert
		// after that wait.
		for (int i = 0; i < 50 && node.isVisible() != visible; i++) {
			Thread.sleep(100);
		}
		assertEquals(visible, node.isVisible());
	}
}
