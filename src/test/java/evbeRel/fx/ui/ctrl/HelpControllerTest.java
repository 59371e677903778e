/*
 * Starts a stub manual server, points the help controller at it through the evberel.manualUrl
 * system property, and checks the page the web engine settles on: six topics, the first one
 * selected, and no header or footer. It then stops the server, and later binds a silent socket on
 * the same port, to check that a failed or unanswered fetch neither replaces the shown page nor
 * blocks the FX thread.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import javafx.concurrent.Worker;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import stubs.ManualServer;

class HelpControllerTest {

	/** The page the web engine shows once its load worker has settled. */
	private static String loadedPage(HelpController help) throws Exception {
		// Polls up to 100 times, 100 ms apart (about ten seconds), reading the worker state on the
		// FX thread; returns null if the load never reaches SUCCEEDED.
		String page = null;
		for (int i = 0; i < 100 && page == null; i++) {
			Thread.sleep(100);
			page = FxToolkit.onFx(() -> help.webengine.getLoadWorker().getState() == Worker.State.SUCCEEDED
					? (String) help.webengine.executeScript("document.documentElement.outerHTML")
					: null);
		}
		return page;
	}

	@Test
	void showsTheFirstTopicsPageWithoutHeaderAndFooterAndKeepsItWhenAPageCannotBeFetchedOrIsSlow() throws Exception {
		ManualServer manual = ManualServer.start(0);
		// Set before the controller is built and started, so its first fetch goes to the stub.
		System.setProperty("evberel.manualUrl", manual.getUrl());
		// Kept so the silent socket can take the same address after the stub is stopped.
		int port = URI.create(manual.getUrl()).getPort();
		try {
			HelpController help = FxToolkit.onFx(() -> {
				HelpController controller = ApplicationContext.getUI_APP_COMPONENT().helpController();
				controller.start();
				return controller;
			});
			String page = loadedPage(help);
			assertEquals(View.HELP, ApplicationContext.getActiveViewProperty().get());
			ListView<?> topics = (ListView<?>) help.getRootNode().lookup("#listCategories");
			assertEquals(6, topics.getItems().size());
			assertEquals(0, topics.getSelectionModel().getSelectedIndex());
			assertFalse(page.contains("<header"), page);
			assertFalse(page.contains("<footer"), page);
			assertTrue(page.contains("<div id=\"t3-mainbody\" style=\"padding-top:10;padding-bottom:10\"><h1>Rezeptverwaltung</h1>"), page);
			assertTrue(page.contains("Rezepte werden in Kategorien abgelegt."), page);

			manual.stop();
			FxToolkit.onFx(() -> {
				topics.getSelectionModel().select(1);
				return null;
			});
			// a page handed to the web engine after the failed fetch would be shown once loaded
			assertEquals(page, loadedPage(help));

			// a server that takes the request and never answers keeps the window responsive
			try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
				// The socket's backlog lets connections be accepted without ever being read; the
				// select returning and the index reading back as 2 show the FX thread did not wait
				// for a reply.
				FxToolkit.onFx(() -> {
					topics.getSelectionModel().select(2);
					return null;
				});
				assertEquals(2, (int) FxToolkit.onFx(() -> topics.getSelectionModel().getSelectedIndex()));
			}
		} finally {
			// Also stops the stub when an assertion fails before the first stop.
			manual.stop();
		}
	}
}
