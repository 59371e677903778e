package evbeRel.model;

import evbeRel.model.cayenne.BOZutate;

/**
 * An ingredient on the shopping list. The file keeps its id only; the ingredient is found again by
 * that id when the list loads.
 */
public class BOShoppingZutatEntry {

	private String ingredientId;
	private BOZutate ingredient;

	public BOShoppingZutatEntry() {
	}

	public BOShoppingZutatEntry(final BOZutate ingredient) {
		setIngredient(ingredient);
	}

	public String getIngredientId() {
		return ingredientId;
	}

	public BOZutate getIngredient() {
		return ingredient;
	}

	public void setIngredient(final BOZutate ingredient) {
		this.ingredient = ingredient;
		this.ingredientId = ingredient.getId();
	}
}
