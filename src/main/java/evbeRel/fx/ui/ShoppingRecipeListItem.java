/*
 * Builds one shopping-list card for a saved shopping entry: the recipe name, show and delete
 * buttons, and one row per ingredient with its own trash button. Removing an ingredient edits the
 * entry's list, drops the row, saves the whole shopping list and refreshes the preview. Removing
 * the whole card is left to the shopping controller.
 */
package evbeRel.fx.ui;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.model.BOShoppingEntry;
import evbeRel.model.BOShoppingZutatEntry;
import evbeRel.service.ShoppingList;

public class ShoppingRecipeListItem extends VBox {
	/**
	 * Shared by every call: at most one decimal, rounded half up, using the default locale's
	 * separators, e.g. 1.25 gives 1.3 in an English locale.
	 */
	private static final NumberFormat nf = NumberFormat.getInstance();
	static {
		nf.setMaximumFractionDigits(1);
		nf.setRoundingMode(RoundingMode.HALF_UP);
	}
	
	BOShoppingEntry shoppingEntry;
	
	private final EventHandler<MouseEvent> showRecipeHandler = new EventHandler<MouseEvent>() {
		 
        @Override
        public void handle(MouseEvent mouseEvent) {
        	ApplicationContext.getUI_APP_COMPONENT().recipeViewController().showRecipe(shoppingEntry.getRecipe());
        }
    };
    
    private final EventHandler<MouseEvent> deleteRecipeHandler = (mouseEvent) -> {
        // Passes the card itself, so the controller can find and remove it.
        ApplicationContext.getUI_APP_COMPONENT().shoppingController().removeItem(ShoppingRecipeListItem.this);
    };

	private VBox ingrContainer;

	/**
	 * Loads a new card on each call. On a failed load the error is printed and null is returned.
	 */
	public static Pane create(BOShoppingEntry dataObject) {
		try {
			ShoppingRecipeListItem recipeListItem = (ShoppingRecipeListItem) FXMLLoader.load(EvbeRel.class.getClassLoader().getResource("fxml/shoppingRecipeListItem.fxml"));
			
			recipeListItem.ingrContainer = (VBox) recipeListItem.lookup("#ingrContainer"); 
			
			recipeListItem.lookup("#btnShow").setOnMouseClicked(recipeListItem.showRecipeHandler);
			recipeListItem.lookup("#btnTrash").setOnMouseClicked(recipeListItem.deleteRecipeHandler);
			recipeListItem.setShoppingEntry(dataObject);
			
			Label recipeName = ((Label) recipeListItem.lookup("#recipeName"));
			recipeName.setText(dataObject.getRecipe().getName());
			
			for (final BOShoppingZutatEntry ingredient : dataObject.getIngredients()) {
				HBox box = new HBox();
				box.setAlignment(Pos.CENTER_LEFT);
				box.getChildren().add(new Label(recipeListItem.formatIngredient(ingredient)));
				// The spacer grows to take all free width, pushing the trash button to the right
				// edge.
				Region region = new Region();
				HBox.setHgrow(region, Priority.ALWAYS);
				box.getChildren().add(region);
				Button btn = FontAwesomeIconFactory.get().createIconButton(FontAwesomeIcon.TRASH_ALT);
				btn.getStyleClass().add("clean");
				// Removes the ingredient from the entry first, then its row, then saves, so the
				// stored list matches what is shown.
				btn.setOnMouseClicked((e) -> {
					dataObject.getIngredients().remove(ingredient);
					recipeListItem.ingrContainer.getChildren().remove(box);
					ShoppingList.getInstance().saveEntries();
					ApplicationContext.getUI_APP_COMPONENT().shoppingController().updatePreview();
				});
				box.getChildren().add(btn);
				recipeListItem.ingrContainer.getChildren().add(box);
			}
			
			return recipeListItem;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String formatIngredient(BOShoppingZutatEntry ingredient) {
		// qty unit name
		String text = null;
		// Whole numbers print without decimals, e.g. 2.0 as 2; other positive values go through
		// nf. A zero or negative calculated amount falls back to the stored quantity text, or to
		// nothing.
		float calculated = ingredient.getIngredient().getCalculated().floatValue();
		if (calculated > 0) {
			if (calculated - ((int) calculated) == 0f)
				text = "" + (int) calculated;
			else
				text = nf.format(calculated);
		}
		else 
			if (!StringUtils.isEmpty(ingredient.getIngredient().getMenge()))
				text = ingredient.getIngredient().getMenge();
			else
				text = "";
		if (!StringUtils.isEmpty(ingredient.getIngredient().getEinheit())) {
			// A space is added only when the text so far does not already end in one, e.g. 1.5, kg
			// and Flour give 1.5 kg Flour.
			if (text != null && !StringUtils.endsWith(text, " "))
				text += " ";
			text += ingredient.getIngredient().getEinheit();
		}
		if (!StringUtils.isEmpty(ingredient.getIngredient().getName())) {
			if (text != null && !StringUtils.endsWith(text, " "))
				text += " ";
			text += ingredient.getIngredient().getName();
		}
		return text;
	}

	public BOShoppingEntry getShoppingEntry() {
		return shoppingEntry;
	}
	
	private void setShoppingEntry(BOShoppingEntry shoppingEntry) {
		this.shoppingEntry = shoppingEntry;
	}
}
