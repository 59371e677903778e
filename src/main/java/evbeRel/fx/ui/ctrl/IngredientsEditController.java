package evbeRel.fx.ui.ctrl;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.service.db.PersistenceService;

/**
 * Controller of the ingredient lines in the recipe editor. Each line is an ingredient of the
 * recipe being edited, changed in place: the editor's save stores it, its cancel rolls it back.
 */
public class IngredientsEditController implements StartableController {

	// Zeilen in der angezeigten Reihenfolge
	private final ObservableList<BOZutate> ingredients = FXCollections.observableArrayList();
	private BORezept recipe;

	@FXML
	VBox ingredientsPane;

	@Override
	public void postConstruct() {
		// Adding, removing and moving lines builds the rows again; typing only changes the line.
		ingredients.addListener((InvalidationListener) observable -> ingredientsPane.getChildren()
				.setAll(ingredients.stream().map(this::createRow).collect(Collectors.toList())));
	}

	void setRecipe(final BORezept recipe) {
		this.recipe = recipe;
		ingredients.setAll(recipe.getZutateArray());
	}

	public void addClicked() {
		add();
	}

	/**
	 * A new empty line at the end.
	 */
	BOZutate add() {
		final BOZutate ingredient = PersistenceService.getInstance().getContext().newObject(BOZutate.class);
		recipe.addToZutateArray(ingredient);
		ingredients.add(ingredient);
		return ingredient;
	}

	void remove(final BOZutate ingredient) {
		ingredients.remove(ingredient);
		recipe.removeFromZutateArray(ingredient);
		PersistenceService.getInstance().getContext().deleteObject(ingredient);
	}

	/**
	 * Moves the line up (-1) or down (1); the first line stays first, the last one last.
	 */
	void move(final BOZutate ingredient, final int offset) {
		final int index = ingredients.indexOf(ingredient) + offset;
		if (index >= 0 && index < ingredients.size()) {
			ingredients.remove(ingredient);
			ingredients.add(index, ingredient);
		}
	}

	/**
	 * Gives the lines their shown order as position, before the recipe is saved.
	 */
	void applyPositions() {
		for (int i = 0; i < ingredients.size(); i++) {
			if (ingredients.get(i).getPosition() == null || ingredients.get(i).getPosition() != i) {
				ingredients.get(i).setPosition(i);
			}
		}
	}

	private Node createRow(final BOZutate ingredient) {
		final TextField name = createField(ingredient.getName(), "Zutat", "ingredient-name", ingredient::setName);
		HBox.setHgrow(name, Priority.ALWAYS);
		return new HBox(5,
				createField(ingredient.getMenge(), "Menge", "ingredient-amount", ingredient::setMenge),
				createField(ingredient.getEinheit(), "Einheit", "ingredient-unit", ingredient::setEinheit),
				name,
				createField(ingredient.getLabel(), "Überschrift", "ingredient-label", ingredient::setLabel),
				createButton(FontAwesomeIcon.ARROW_UP, () -> move(ingredient, -1)),
				createButton(FontAwesomeIcon.ARROW_DOWN, () -> move(ingredient, 1)),
				createButton(FontAwesomeIcon.TRASH, () -> remove(ingredient)));
	}

	/**
	 * An empty field stores null, so an empty label starts no group.
	 */
	private static TextField createField(final String text, final String prompt, final String styleClass, final Consumer<String> setter) {
		final TextField field = new TextField(text);
		field.setPromptText(prompt);
		field.getStyleClass().add(styleClass);
		field.setPrefWidth("ingredient-name".equals(styleClass) ? 220 : 90);
		field.textProperty().addListener((observable, oldValue, newValue) -> setter.accept(StringUtils.defaultIfEmpty(newValue, null)));
		return field;
	}

	private static Button createButton(final FontAwesomeIcon icon, final Runnable action) {
		final Button button = new Button();
		button.getStyleClass().add("clean");
		button.setGraphic(FontAwesomeIconFactory.get().createIcon(icon));
		button.setOnAction(event -> action.run());
		return button;
	}
}
