/*
 * Drives the print screen for either a recipe layout page or a raw PDF. setRecipe and printPDF
 * each load the view once through init, refresh the printer list, hand the page or PDF to the
 * LayoutManager and register the print view with ApplicationContext. doPrint then sends what is
 * shown to the selected printer. Layout edits return through layoutChangedProperty, whose listener
 * saves or reloads the page and then resets the property to null. CayenneRecipe pages go through
 * PrintLayoutClient; other recipes save through themselves and PersistenceService.
 */
package evbeRel.fx.ui.ctrl;

import java.awt.print.PrinterJob;
import java.io.FileNotFoundException;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.controlsfx.control.Notifications;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.LayoutManager;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.PrintUtils;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.BOPage;
import evbeRel.model.BoxType;
import evbeRel.model.cayenne.BOLayout;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.LayoutBoxWriter;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.layout.ImageService;
import evbeRel.service.layout.PrintLayoutClient;

public class RecipePrintController implements StartableController {
	@FXML
	private GridPane printView;

	@FXML
	private Node toolbarActions;

	@FXML
	private ListView<PrintService> listPrinter;

	@FXML
	private LayoutManager layoutManager;

	MainController mainController;

	private Recipe rezept;

	/**
	 * Print layout page on display; printPDF sets it to null, which makes doPrint print the PDF
	 * instead.
	 */
	private BOPage page;

	/**
	 * The PDF shown by printPDF; doPrint prints it while no recipe page is shown.
	 */
	private byte[] pdf;

	/**
	 * Printer chosen in the list, or null when none is chosen, in which case doPrint only shows a
	 * notice. Each list cell's check box binds to it.
	 */
	final SimpleObjectProperty<PrintService> selectedPrinterProperty = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<LayoutChange> layoutChangedProperty = new SimpleObjectProperty<>();

	/**
	 * RECIPE and DEFAULT both save the page and pass true as the default flag only for DEFAULT;
	 * CANCEL reloads the stored page instead.
	 */
	public enum LayoutChange {
		RECIPE, DEFAULT, CANCEL
	}

	@Override
	public void postConstruct() {
	}

	/**
	 * Shows the PDF in place of a recipe page, so doPrint prints it until the next setRecipe call.
	 */
	public void printPDF(byte[] pdf) {
		// init and initPrinter must run first, since layoutManager and listPrinter are set only
		// once the view has been loaded.
		init();
		initPrinter();
		this.page = null;
		this.pdf = pdf;
		layoutManager.pageChanged(pdf);

		ApplicationContext.addView(View.RECIPE_PRINT);

		layoutManager.repaint();
	}

	public void setRecipe(Recipe rezept) {
		init();
		initPrinter();
		this.rezept = rezept;

		// A CayenneRecipe without a print layout fetches one by its remote id and keeps it on the
		// recipe for later calls. Any other recipe must already hold a page, because page is used
		// right below.
		if (rezept instanceof CayenneRecipe && rezept.getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT) == null) {
			final CayenneRecipe rezeptRemote = (CayenneRecipe) this.rezept;
			this.page = PrintLayoutClient.getInstance().loadLayout(rezeptRemote, rezeptRemote.getRemoteId());
			rezeptRemote.setLayoutPage(this.page);
		} else {
			this.page = rezept.getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT);
		}

		LayoutBoxWriter.write(this.page.getRezept(), this.page.getLayoutBoxes());

		layoutManager.pageChanged(this.page, layoutChangedProperty);

		ApplicationContext.addView(View.RECIPE_PRINT);

		layoutManager.repaint();
	}

	private void init() {
		// printView stays null until the view is loaded, so this block, with its listeners and
		// cell factory, runs once per controller however often setRecipe or printPDF are called.
		if (printView == null) {
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/recipePrint.fxml")).load();

			initPreviewView();
			initPrinterListView();

			layoutChangedProperty.addListener((observable, oldValue, newValue) -> {
				if (newValue != null && newValue != LayoutChange.CANCEL) {
					if (rezept instanceof CayenneRecipe) {
						// Only the boxes at index 2 of the layout box array are checked. Each
						// picture box without an image id has its file uploaded and keeps the
						// returned id before the remote save. A missing file is rethrown
						// unchecked, which stops the save.
						page.getLayoutBoxes()[2].stream()
								.filter(layoutBox -> (layoutBox.getBoxType() == BoxType.BOXTYPE_PICTURE))
								.filter(layoutBox -> (layoutBox.getImageId() == null)).forEach(layoutBox -> {
									try {
										layoutBox.setImageId(
												ImageService.getInstance().uploadFile(layoutBox.getImagePath()));
									} catch (FileNotFoundException e) {
										throw new RuntimeException(e);
									}
								});

						PrintLayoutClient.getInstance().saveLayout(page, newValue == LayoutChange.DEFAULT);

						final CayenneRecipe rezeptRemote = (CayenneRecipe) this.rezept;
						// The recipe is stored again only when the save left the page with a
						// different remote id, e.g. a recipe whose remote id was null.
						if (rezeptRemote.getRemoteId() == null
								|| !rezeptRemote.getRemoteId().equals(page.getRemoteId())) {
							rezeptRemote.setRemoteId(page.getRemoteId());
							PersistenceService.getInstance().save(this.rezept, DbOperation.UPDATE);
						}
					} else {
						rezept.saveLayout(page, newValue == LayoutChange.DEFAULT);
						PersistenceService.getInstance().save(page, DbOperation.UPDATE);
					}
				} else if (newValue == LayoutChange.CANCEL) {
					// On CANCEL, the stored page replaces the edited one and is redrawn; a
					// CayenneRecipe with no page fetches it remotely first.
					if (rezept instanceof CayenneRecipe && rezept.getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT) == null) {
						final CayenneRecipe rezeptRemote = (CayenneRecipe) this.rezept;
						final BOPage recipePage = PrintLayoutClient.getInstance().loadLayout(rezeptRemote,
								rezeptRemote.getRemoteId());
						rezeptRemote.setLayoutPage(recipePage);
					}

					page = rezept.getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT);
					LayoutBoxWriter.write(page.getRezept(), page.getLayoutBoxes());
					layoutManager.pageChanged(page, layoutChangedProperty);
				}

				// Resetting to null lets the same value fire again next time; the listener then
				// runs once more for null, which matches neither branch.
				layoutChangedProperty.set(null);
			});
		}
	}

	private void initPrinter() {
		// Runs on every setRecipe or printPDF call. The default printer is preselected, otherwise
		// the first listed one; with no printers at all, the selection is left unchanged.
		listPrinter.setItems(FXCollections.observableArrayList(PrinterJob.lookupPrintServices()));

		final PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
		if (defaultPrintService != null) {
			selectedPrinterProperty.set(defaultPrintService);
		} else if (listPrinter.getItems().size() > 0) {
			selectedPrinterProperty.set(listPrinter.getItems().get(0));
		}
	}

	private void initPrinterListView() {
		listPrinter.setCellFactory(new Callback<ListView<PrintService>, ListCell<PrintService>>() {
			@Override
			public ListCell<PrintService> call(ListView<PrintService> lv) {
				return new ListCell<PrintService>() {
					@Override
					protected void updateItem(PrintService printService, boolean empty) {
						super.updateItem(printService, empty);

						if (empty) {
							setGraphic(null);
						} else {
							// A mouse press toggles the shared selection: pressing the selected
							// printer clears it, and pressing another printer moves the selection
							// there.
							final CheckBox checkBox = new CheckBox(printService.getName()) {
								// only raises the event; the checked state follows the selected printer binding
								@Override
								public void fire() {
									fireEvent(new ActionEvent());
								}
							};
							checkBox.selectedProperty().bind(selectedPrinterProperty.isEqualTo(printService));
							checkBox.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
								if (printService.equals(selectedPrinterProperty.get())) {
									selectedPrinterProperty.set(null);
								} else {
									selectedPrinterProperty.set(printService);
								}

								event.consume();
							});
							setGraphic(checkBox);
						}
					}
				};
			}
		});
	}

	private void initPreviewView() {
		printView.widthProperty().addListener((observable, oldValue, newValue) -> layoutManager.fitPreview());
		printView.heightProperty().addListener((observable, oldValue, newValue) -> layoutManager.fitPreview());
	}

	public void doPrint() {
		if (selectedPrinterProperty.get() == null) {
			Notifications.create().text("Kein Drucker ausgewählt!").owner(printView).position(Pos.TOP_CENTER).show();
		} else {
			// The job is named after the page's recipe, or "EvbeRel" after printPDF, when
			// PrintUtils gets a null page and the PDF bytes.
			PrintUtils.print(printView, selectedPrinterProperty.get(), page != null ? page.getRezept().getName() : "EvbeRel", page, pdf);
		}
	}

	/**
	 * Only unregisters the view; the page, the PDF and the printer selection stay until the next
	 * setRecipe or printPDF call.
	 */
	public void close() {
		ApplicationContext.removeView(View.RECIPE_PRINT);
	}

	public Node getPrintView() {
		return printView;
	}

	public Node getToolbarActions() {
		return toolbarActions;
	}
}
