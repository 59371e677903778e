/*
 * Tests the print screen in a shown window: the controller is taken once, given a recipe, and its
 * print view is put on a stage. The layout tests open a recipe's page in the Swing layout editor
 * held by a SwingNode and drag the title box with synthetic mouse events. They then save the
 * layout for the recipe or as the default, and read the title's Y from the recipe's print layout.
 * The print tests send to a printer named PDF and poll its output folder for the file.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Arrays;
import java.util.Optional;

import javafx.embed.swing.SwingNode;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import javax.print.PrintService;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.model.BOBox;
import evbeRel.model.BoxType;
import evbeRel.model.cayenne.BOLayout;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.PagePdfRenderTask;
import evbeRel.service.db.DatabaseLauncher;
import evbeRel.service.db.PersistenceService;

class RecipePrintControllerTest {

	/** cups-pdf writes to ~/PDF, naming the file after the job. */
	private static final File FOLDER = new File(System.getProperty("user.home"), "PDF");

	private static RecipePrintController controller;
	private static Parent printView;

	@BeforeAll
	static void printScreen() throws Exception {
		TestDatabase.start();
		// Taken from the component outside the FX thread; its view is built on the FX thread
		// below.
		controller = ApplicationContext.getUI_APP_COMPONENT().recipePrintController();
		FxToolkit.onFx(() -> {
			// A recipe is set before the print view is fetched; this one has no lines and only
			// fills the view.
			controller.setRecipe(TestDatabase.recipe("Vorschau", "", 0, new String[0]));
			printView = (Parent) controller.getPrintView();
			Stage stage = new Stage();
			stage.setScene(new Scene(printView, 1000, 800));
			stage.show();
			return null;
		});
	}

	private static double titleY(Recipe recipe) {
		// Reads the second entry of the page's box lists and the Y of its first title box; get
		// throws if there is none.
		return recipe.getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT).getLayoutBoxes()[1].stream()
				.filter(box -> box.getBoxType() == BoxType.BOXTYPE_TITLE).findFirst().map(BOBox::getY).get();
	}

	private static void click(String button) throws Exception {
		FxToolkit.onFx(() -> {
			((Button) printView.lookup(button)).fire();
			return null;
		});
	}

	/**
	 * Opens the recipe's page in the editor and drags its title (at 40 points from the top) down
	 * by the given points, with the mouse on the editor panel.
	 */
	private static void dragTitle(Recipe recipe, double points) throws Exception {
		FxToolkit.onFx(() -> {
			controller.setRecipe(recipe);
			return null;
		});
		click("#editButton");
		// The editor is the content of a ScrollPane, which is the first child of #layoutEditorBox.
		SwingNode editor = FxToolkit.onFx(() -> (SwingNode) ((ScrollPane) ((Pane) printView.lookup("#layoutEditorBox")).getChildren().get(0)).getContent());
		// The mouse events go to the Swing panel on the Swing event thread, and invokeAndWait
		// returns once all three are handled.
		SwingUtilities.invokeAndWait(() -> {
			JComponent panel = editor.getContent();
			// Page units to panel pixels: a preferred width of 1190 gives scale 2, so the press
			// lands at (600, 120) and a 150 drag ends at y 420.
			double scale = panel.getPreferredSize().getWidth() / 595;
			int x = (int) (300 * scale);
			int y = (int) (60 * scale);
			int toY = (int) ((60 + points) * scale);
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, toY, 0, false, MouseEvent.BUTTON1));
			// The release carries no button mask, since the button is up by then.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, toY, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void aBoxMovedInTheEditorAndSavedForTheRecipeKeepsItsPlaceAfterAReload() throws Exception {
		String moved = TestDatabase.recipe("Gulasch", "Schmoren", 0, new String[] { "Rindfleisch" }).getId();
		// A second recipe that is never edited gives the title's default Y, which the save must
		// not change.
		String other = TestDatabase.recipe("Rotkohl", "Dünsten", 0, new String[] { "Rotkohl" }).getId();
		double defaultY = titleY(PersistenceService.getInstance().findRecipe(other));

		dragTitle(PersistenceService.getInstance().findRecipe(moved), 150);
		click("#saveButton");

		// The restart makes the assertions read the layout as stored.
		DatabaseLauncher.getInstance().stop();
		DatabaseLauncher.getInstance().start();
		// The tolerance allows for the pixel coordinates being truncated to int.
		assertEquals(defaultY + 150, titleY(PersistenceService.getInstance().findRecipe(moved)), 1.5);
		assertEquals(defaultY, titleY(PersistenceService.getInstance().findRecipe(other)));
	}

	@Test
	void aLayoutSavedAsDefaultIsThePageOfRecipesWithoutTheirOwn() throws Exception {
		BORezept recipe = TestDatabase.recipe("Apfelstrudel", "Backen", 0, new String[] { "Äpfel" });
		double defaultY = titleY(recipe);

		dragTitle(recipe, 200);
		click("#defaultButton");

		// Saving as default writes this file; deleting it, and asserting that it existed, keeps
		// the default from reaching later tests.
		File file = new File(System.getProperty("workDirectory"), "printLayout.xml");
		// A new recipe without a layout of its own takes the saved default.
		assertEquals(defaultY + 200, titleY(TestDatabase.recipe("Kaiserschmarrn", "Zupfen", 0, new String[] { "Eier" })), 1.5);
		assertTrue(file.delete());
	}

	/** The cups-pdf printer; the test is skipped where there is none. */
	private static PrintService pdfPrinter() {
		Optional<PrintService> printer = Arrays.stream(PrinterJob.lookupPrintServices()).filter(service -> service.getName().equals("PDF")).findFirst();
		// Skips the test instead of failing it when no such printer exists.
		assumeTrue(printer.isPresent(), "no printer named PDF (cups-pdf, see the README)");
		return printer.get();
	}

	@Test
	void aPagePrintedOnTheCupsPdfPrinterLandsInItsFolder() throws Exception {
		PrintService printer = pdfPrinter();
		// The time suffix gives a name no earlier run used, so printed finds exactly one file.
		String name = "Druckprobe" + System.currentTimeMillis();
		BORezept recipe = TestDatabase.recipe(name, "Drucken", 0, new String[] { "Papier" });

		FxToolkit.onFx(() -> {
			controller.setRecipe(recipe);
			controller.selectedPrinterProperty.set(printer);
			controller.doPrint();
			return null;
		});

		assertPrinted(name);
	}

	@Test
	void aShownPdfIsPrintedInPlaceOfTheLastRecipesPage() throws Exception {
		PrintService printer = pdfPrinter();
		// Renders a page to PDF on this thread and takes its bytes.
		PagePdfRenderTask render = new PagePdfRenderTask(TestDatabase.recipe("Aushang", "", 0, new String[0]).getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT), false, false);
		render.run();
		byte[] pdf = render.get().toByteArray();
		// Deletes earlier output starting with EvbeRel, so the single-match check only sees this
		// print; a missing folder lists as null and is treated as empty.
		for (File old : Optional.ofNullable(FOLDER.listFiles((dir, file) -> file.startsWith("EvbeRel"))).orElse(new File[0])) {
			old.delete();
		}

		FxToolkit.onFx(() -> {
			// The PDF is handed over before doPrint, which then prints it in place of the recipe
			// page.
			controller.printPDF(pdf);
			controller.selectedPrinterProperty.set(printer);
			controller.doPrint();
			return null;
		});

		assertPrinted("EvbeRel");
	}

	private static void assertPrinted(String name) throws InterruptedException {
		// Polls once a second for up to 60 seconds before the final assertion.
		for (int i = 0; i < 60 && !printed(FOLDER, name); i++) {
			Thread.sleep(1000);
		}
		assertTrue(printed(FOLDER, name));
	}

	private static boolean printed(File folder, String name) {
		File[] files = folder.listFiles((dir, file) -> file.startsWith(name) && file.endsWith(".pdf"));
		// Exactly one non-empty PDF must start with the name; a leftover match makes the count two
		// and fails.
		return files != null && files.length == 1 && files[0].length() > 0;
	}
}
