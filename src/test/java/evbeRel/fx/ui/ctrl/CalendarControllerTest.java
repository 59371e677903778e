/*
 * Checks the calendar with a local database from two sides. One is planning a recipe through the
 * date dialog of a recipe list item. The other is CalendarController's week view, whose week plan
 * is edited in a Swing layout editor inside a SwingNode and saved as weekPlan.xml in the work
 * directory. database sets the German locale, starts an empty database and shows a small stage
 * whose label owns the dialog. FX steps run through FxToolkit.onFx, mouse events run through
 * SwingUtilities.invokeAndWait, and the saved plan is read back with XStream.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.SwingNode;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.teldalor.fx.ui.cal.DatePicker;
import com.thoughtworks.xstream.XStream;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.ui.RecipeListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.model.BOBox;
import evbeRel.model.cayenne.BORezept;

class CalendarControllerTest {

	/**
	 * The Monday of the week the second test plans in; the date picker is set two days later,
	 * within the same week.
	 */
	private static final LocalDate MONDAY = LocalDate.of(2024, 6, 3);
	private static Label owner;

	@BeforeAll
	static void database() throws Exception {
		// The German locale makes the box text start with Montag, as the saved week plan check
		// expects.
		Locale.setDefault(Locale.GERMANY);
		TestDatabase.start();
		// The shown label is passed as the owner to askForCalendarEntry.
		owner = FxToolkit.onFx(() -> {
			Stage stage = new Stage();
			Label label = new Label("Rezepte");
			stage.setScene(new Scene(label, 300, 200));
			stage.show();
			return label;
		});
	}

	/**
	 * Plans the recipe through the date dialog: the 10th of next month, then the given button.
	 */
	private static void planInDialog(BORezept recipe, ButtonData answer) throws Exception {
		// runLater returns at once. The test thread then polls every 100 ms, with no limit, until
		// some window's root is a DialogPane.
		Platform.runLater(() -> RecipeListItem.askForCalendarEntry(owner, recipe));
		DialogPane dialog = null;
		while (dialog == null) {
			Thread.sleep(100);
			dialog = FxToolkit.onFx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
					.filter(root -> root instanceof DialogPane).map(root -> (DialogPane) root).findFirst().orElse(null));
		}
		DialogPane pane = dialog;
		FxToolkit.onFx(() -> {
			// the calendar's buttons, as the dialog shows them
			button(pane, ">").fire();
			// The > button moves the calendar to the next month and 10 picks its 10th day, which
			// is the day the test computes afterwards.
			button(pane, "10").fire();
			// The dialog button whose ButtonData equals answer is fired, confirming with OK_DONE
			// or cancelling with CANCEL_CLOSE.
			ButtonType type = pane.getButtonTypes().stream().filter(t -> t.getButtonData() == answer).findFirst().get();
			((Button) pane.lookupButton(type)).fire();
			return null;
		});
	}

	private static Button button(Node parent, String text) {
		// Takes the first node with the button style class whose text equals the wanted text.
		return (Button) parent.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
	}

	@Test
	void aRecipeIsPlannedOnTheDayPickedInTheDialogAndNotWhenCancelled() throws Exception {
		BORezept soup = TestDatabase.recipe("Linsensuppe", "", 0, new String[0]);
		BORezept bread = TestDatabase.recipe("Brot", "", 0, new String[0]);
		planInDialog(soup, ButtonData.OK_DONE);
		planInDialog(bread, ButtonData.CANCEL_CLOSE);
		// The first of this month plus one month, then its 10th: the day the dialog picked.
		LocalDate day = LocalDate.now().withDayOfMonth(1).plusMonths(1).withDayOfMonth(10);
		assertEquals(List.of("Linsensuppe"), FxToolkit.onFx(() -> TestDatabase.planned(day, day)));
		// A count of 1 over a year on either side shows that cancelling did not plan Brot.
		assertEquals(1, (int) FxToolkit.onFx(() -> TestDatabase.planned(day.minusYears(1), day.plusYears(1)).size()));
	}

	private static List<String> shown(Parent view, String day) throws Exception {
		// The labels of the FlowPane with id recipes plus the short weekday, such as recipesMon,
		// in the order they are shown.
		return FxToolkit.onFx(() -> ((FlowPane) view.lookup("#recipes" + day)).getChildren().stream().map(l -> ((Label) l).getText())
				.collect(Collectors.toList()));
	}

	private static void click(Parent view, String button) throws Exception {
		FxToolkit.onFx(() -> {
			((Button) view.lookup(button)).fire();
			return null;
		});
	}

	/**
	 * Opens the week plan in the editor and drags its Monday box down by the given points, with the
	 * mouse on the editor panel once it is laid out.
	 */
	private static void dragMonday(Parent view, int fromY, int points) throws Exception {
		click(view, "#editButton");
		// The editor is the SwingNode content of the ScrollPane that is the first child of
		// layoutEditorBox.
		SwingNode editor = FxToolkit.onFx(() -> (SwingNode) ((ScrollPane) ((Pane) view.lookup("#layoutEditorBox")).getChildren().get(0)).getContent());
		// the panel scales the page to the width the SwingNode lays it out at; before that, to the
		// width it was made with, which may be a passing one
		int[] width = { 0 };
		// Waits up to 100 times 50 ms, five seconds, until the panel is at least 100 pixels wide,
		// reading the width on the Swing thread.
		for (int i = 0; i < 100 && width[0] < 100; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> width[0] = editor.getContent().getWidth());
		}
		SwingUtilities.invokeAndWait(() -> {
			JComponent panel = editor.getContent();
			// The panel's preferred width over 595 turns a point value into panel pixels: at a
			// preferred width of 1190 the scale is 2, so fromY 140 becomes pixel 280.
			double scale = panel.getPreferredSize().getWidth() / 595;
			int x = (int) (300 * scale);
			int y = (int) (fromY * scale);
			int toY = (int) ((fromY + points) * scale);
			// A press, one drag and a release at the same x make a vertical move by the given
			// points. The release carries no button mask because the button is up by then.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, toY, 0, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, toY, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static BOBox savedMonday() {
		// XStream refuses types it has not been told to allow, so every type under evbeRel is
		// permitted before the file is read.
		XStream xStream = new XStream();
		xStream.allowTypesByWildcard(new String[] { "evbeRel.**" });
		// The file holds an array of box lists; the first box of the list at index 3 is the Monday
		// box these tests drag.
		return ((List<BOBox>[]) xStream.fromXML(new File(System.getProperty("workDirectory"), "weekPlan.xml")))[3].get(0);
	}

	@Test
	void theWeeksShowTheirRecipesAndTheWeekPlanIsEditedSavedAndRestored() throws Exception {
		TestDatabase.plan(TestDatabase.recipe("Gulasch", "", 0, new String[0]), MONDAY);
		TestDatabase.plan(TestDatabase.recipe("Brot", "", 0, new String[0]), MONDAY.plusDays(2));
		TestDatabase.plan(TestDatabase.recipe("Kuchen", "", 0, new String[0]), MONDAY.plusDays(9));
		CalendarController controller = ApplicationContext.getUI_APP_COMPONENT().calendarController();
		// Starts the controller and shows it on the FX thread, then sets the date picker two days
		// after MONDAY so that week is displayed.
		Parent view = FxToolkit.onFx(() -> {
			controller.start();
			Stage stage = new Stage();
			stage.setScene(new Scene((Parent) controller.getRootNode(), 1200, 800));
			stage.show();
			((DatePicker) controller.getRootNode().lookup("#datePicker")).setSelectedDate(new GregorianCalendar(2024, 5, 5));
			return (Parent) controller.getRootNode();
		});
		assertEquals(List.of("Gulasch"), shown(view, "Mon"));
		assertEquals(List.of("Brot"), shown(view, "Wed"));

		// the weekday boxes carry their day's recipes into the saved week plan
		dragMonday(view, 140, 30);
		// The saved y is compared within 1.5 because the integer casts in the pixel scaling round
		// the drag.
		click(view, "#saveButton");
		assertEquals(125, savedMonday().getY(), 1.5);
		// The box text is the German weekday with its date, then that day's recipe on the next
		// line.
		assertEquals("Montag, 03.06.2024\nGulasch", savedMonday().getText());
		// This drag is cancelled, so it must leave both the saved box and the editor's starting
		// place unchanged.
		dragMonday(view, 150, 50);
		click(view, "#cancelButton");
		// the editor goes on from the saved place
		dragMonday(view, 140, 20);
		click(view, "#saveButton");
		// 20 more points from the saved place: 125 plus 20 gives 145.
		assertEquals(145, savedMonday().getY(), 1.5);

		FxToolkit.onFx(() -> {
			// One week later Monday is empty and Wednesday shows Kuchen, planned nine days after
			// MONDAY.
			controller.incrementWeek();
			return null;
		});
		assertEquals(List.of(), shown(view, "Mon"));
		assertEquals(List.of("Kuchen"), shown(view, "Wed"));
		FxToolkit.onFx(() -> {
			// Opens the actions popup for the Kuchen label and calls its delete button's click
			// handler directly, passing null as the event.
			CalendarController.showPopup((Label) ((FlowPane) view.lookup("#recipesWed")).getChildren().get(0));
			CalendarController.actionsPopup.getContentNode().lookup("#deleteButton").getOnMouseClicked().handle(null);
			return null;
		});
		assertEquals(List.of(), shown(view, "Wed"));
		// The entry is gone from the database as well, not only from the view, across the whole
		// following week.
		assertEquals(List.of(), TestDatabase.planned(MONDAY.plusDays(7), MONDAY.plusDays(13)));
	}
}
