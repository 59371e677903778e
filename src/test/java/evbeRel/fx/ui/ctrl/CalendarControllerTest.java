package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.teldalor.fx.ui.cal.CalendarView;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.ui.RecipeListItem;
import evbeRel.model.cayenne.BORezept;
import evbeRel.service.CalendarEntryService;

class CalendarControllerTest {

	private static Label owner;

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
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
		Platform.runLater(() -> RecipeListItem.askForCalendarEntry(owner, recipe));
		DialogPane dialog = null;
		while (dialog == null) {
			Thread.sleep(100);
			dialog = FxToolkit.onFx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
					.filter(root -> root instanceof DialogPane).map(root -> (DialogPane) root).findFirst().orElse(null));
		}
		DialogPane pane = dialog;
		FxToolkit.onFx(() -> {
			CalendarView calendar = (CalendarView) pane.getContent();
			button(calendar, ">").fire();
			button(calendar, "10").fire();
			ButtonType type = pane.getButtonTypes().stream().filter(t -> t.getButtonData() == answer).findFirst().get();
			((Button) pane.lookupButton(type)).fire();
			return null;
		});
	}

	private static Button button(Node parent, String text) {
		return (Button) parent.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
	}

	private static List<String> planned(LocalDate from, LocalDate to) {
		return CalendarEntryService.getInstance().getEntries(from, to).stream().map(e -> e.getRecipe().getName()).collect(Collectors.toList());
	}

	@Test
	void aRecipeIsPlannedOnTheDayPickedInTheDialogAndNotWhenCancelled() throws Exception {
		BORezept soup = TestDatabase.recipe("Linsensuppe", "", 0, new String[0]);
		BORezept bread = TestDatabase.recipe("Brot", "", 0, new String[0]);
		planInDialog(soup, ButtonData.OK_DONE);
		planInDialog(bread, ButtonData.CANCEL_CLOSE);
		LocalDate day = LocalDate.now().withDayOfMonth(1).plusMonths(1).withDayOfMonth(10);
		assertEquals(List.of("Linsensuppe"), FxToolkit.onFx(() -> planned(day, day)));
		assertEquals(1, (int) FxToolkit.onFx(() -> planned(day.minusYears(1), day.plusYears(1)).size()));
	}
}
