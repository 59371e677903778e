package evbeRel.fx.ui.ctrl;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.ShoppingRecipeListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.BOShoppingEntry;
import evbeRel.model.BOShoppingZutatEntry;
import evbeRel.service.ShoppingList;

/**
 * Controller of the shopping list screen: one item per entry of the shopping list, and the whole
 * list as text in a preview beside them.
 */
public class ShoppingController implements StartableController {

	@FXML
	private Node shoppingView;
	@FXML
	private VBox itemsContainer;
	@FXML
	private TextArea taPreview;

	@Override
	public void postConstruct() {
	}

	public void start() {
		// Only the first call loads the FXML; from then on the items follow the list's entries. A
		// reload sets the entries before it finds their recipes, so the items are made after it.
		if (shoppingView == null) {
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/shopping.fxml")).load();
			ShoppingList.getInstance().getEntries().addListener((ListChangeListener<BOShoppingEntry>) c -> Platform.runLater(this::fillList));
			fillList();
		}
		ApplicationContext.addView(View.SHOPPING);
	}

	private void fillList() {
		itemsContainer.getChildren().clear();
		for (BOShoppingEntry entry : ShoppingList.getInstance().getEntries()) {
			itemsContainer.getChildren().add(ShoppingRecipeListItem.create(entry));
		}
		updatePreview();
	}

	/**
	 * Removes the item's recipe from the shopping list, which removes the item from the screen.
	 */
	public void removeItem(final ShoppingRecipeListItem item) {
		ShoppingList.getInstance().removeEntry(item.getShoppingEntry());
		ShoppingList.getInstance().saveEntries();
	}

	/**
	 * Each recipe's name, followed by its ingredients as the items show them.
	 */
	public void updatePreview() {
		StringBuilder text = new StringBuilder();
		for (BOShoppingEntry entry : ShoppingList.getInstance().getEntries()) {
			text.append(entry.getRecipe().getName()).append('\n');
			for (BOShoppingZutatEntry ingredient : entry.getIngredients()) {
				text.append("  ").append(ShoppingRecipeListItem.formatIngredient(ingredient).trim()).append('\n');
			}
			text.append('\n');
		}
		taPreview.setText(text.toString());
	}

	public Node getRootNode() {
		return shoppingView;
	}
}
