/*
 * Shows the help view, which holds a topic list and a web view for the chosen topic's page.
 * start() loads the FXML and wires the list and web view the first time. Selecting a topic starts
 * a background thread that downloads the page, cuts out its header and footer, and hands the rest
 * to the web engine on the JavaFX thread. When a page finishes loading, the load listener resets
 * the padding on its body and on the element with id t3-mainbody.
 */
package evbeRel.fx.ui.ctrl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.util.Callback;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.html.HTMLDocument;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.HelpCategory;

public class HelpController implements StartableController {

	private static final Logger log = LoggerFactory.getLogger(HelpController.class);

	/**
	 * Address of the manual's site; the system property evberel.manualUrl points the topics at
	 * another server.
	 */
	private static final String MANUAL_URL = System.getProperty("evberel.manualUrl", "https://manual.example");

	/**
	 * List order is display order, and start() selects index 0, so the first entry is the topic
	 * shown on opening.
	 */
	private final HelpCategory[] helpCategories = {
			new HelpCategory("Rezeptverwaltung", MANUAL_URL + "/handbuch/rezepte-verwalten/allgemein"),
			new HelpCategory("Suche", MANUAL_URL + "/handbuch/rezepte-verwalten/rezepte-suchen"),
			new HelpCategory("Drucken", MANUAL_URL + "/handbuch/rezepte-verwalten/drucken"),
			new HelpCategory("Import", MANUAL_URL + "/handbuch/rezepte-verwalten/import-und-export"),
			new HelpCategory("Kalender/Einkaufsliste", MANUAL_URL + "/handbuch/sonstiges/kalender-einkaufsliste"),
			new HelpCategory("Einstellungen", MANUAL_URL + "/handbuch/sonstiges/einstellungen")
	};

	MainController mainController;

	@FXML
	private Node helpView;

	@FXML
	private ListView<HelpCategory> listCategories;

	@FXML
	private WebView helpWebView;

	WebEngine webengine;

	@Override
	public void postConstruct() {
	}

	public void start() {

		// The setup runs while helpView is still null; the lines after the load use helpWebView
		// and listCategories, so they depend on the load filling those fields. The selection
		// listener is added before select(0), so selecting triggers the first page fetch.
		if (this.helpView == null) {
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/help.fxml")).load();
			this.helpWebView.setContextMenuEnabled(false);
			initWebView();
			initHelpCategoriesList();
			this.listCategories.getSelectionModel().select(0);
		}

		// Runs on every call, also when the view was already built.
		ApplicationContext.addView(View.HELP);
	}

	private void initWebView() {
		this.webengine = this.helpWebView.getEngine();

		this.webengine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
			log.info("help site state: " + newState);
			if (newState == Worker.State.SUCCEEDED) {
				HTMLDocument doc = (HTMLDocument) HelpController.this.webengine.getDocument();
				Element bodyElement = doc.getBody();
				bodyElement.setAttribute("style", "padding:0");

				Element mainBody = doc.getElementById("t3-mainbody");
				mainBody.setAttribute("style", "padding-top:10;padding-bottom:10");
			}
		});
	}

	private void initHelpCategoriesList() {
		this.listCategories.setItems(FXCollections.observableArrayList(this.helpCategories));
		this.listCategories.setCellFactory(new Callback<ListView<HelpCategory>, ListCell<HelpCategory>>() {
			@Override
			public ListCell<HelpCategory> call(ListView<HelpCategory> param) {
				return new ListCell<HelpCategory>() {
					@Override
					protected void updateItem(HelpCategory item, boolean empty) {
						super.updateItem(item, empty);
						// Cells are reused, so an empty cell must clear text left over from an
						// earlier item.
						if (empty) {
							setText(null);
						} else {
							setText(item.getTitle());
						}
					}
				};
			}
		});

		this.listCategories.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<HelpCategory>() {
			@Override
			public void changed(ObservableValue<? extends HelpCategory> observable, HelpCategory oldValue, HelpCategory newValue) {
				if (newValue != null) {
					// The page is fetched off the JavaFX thread, so a slow server does not freeze the
					// window; it is shown only while its topic is still the selected one.
					Thread fetch = new Thread(() -> {
						try (InputStreamReader reader = new InputStreamReader(new URL(newValue.getUrl()).openStream(), StandardCharsets.UTF_8);) {

							String site = IOUtils.toString(reader);

							// strip the page header and footer
							String withoutHeader = StringUtils.substringBefore(site, "<header");
							withoutHeader += StringUtils.substringAfterLast(site, "header>");

							String html = StringUtils.substringBefore(withoutHeader, "<footer");
							html += StringUtils.substringAfterLast(withoutHeader, "footer>");

							final String page = html;
							Platform.runLater(() -> {
								if (observable.getValue() == newValue) {
									HelpController.this.webengine.loadContent(page);
								}
							});
						} catch (IOException e) {
							// On a failed download only the message is logged, and the web view
							// keeps its previous page.
							LoggerFactory.getLogger(this.getClass()).error(e.getMessage());
							return;
						}
					}, "help page");
					// A daemon thread does not keep the application alive if it exits during a
					// download.
					fetch.setDaemon(true);
					fetch.start();
				}
			}
		});
	}

	public Node getRootNode() {
		return this.helpView;
	}
}
