package evbeRel.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;

/**
 * A recipe on the shopping list with the ingredients still to buy. Two entries of the same recipe
 * are equal, so a recipe is on the list once. The file keeps the ids only.
 */
public class BOShoppingEntry {

	private String recipeId;
	private Recipe recipe;
	private List<BOShoppingZutatEntry> ingredients = new ArrayList<>();
	private float multiplicator = -1f;
	private String externalId;

	public BOShoppingEntry() {
	}

	public BOShoppingEntry(final Recipe recipe) {
		setRecipe(recipe);
		for (final BOZutate ingredient : recipe.getZutateArray()) {
			ingredients.add(new BOShoppingZutatEntry(ingredient));
		}
	}

	public String getRecipeId() {
		return recipeId;
	}

	public Recipe getRecipe() {
		return recipe;
	}

	public void setRecipe(final Recipe recipe) {
		this.recipe = recipe;
		this.recipeId = recipe.getId();
	}

	public List<BOShoppingZutatEntry> getIngredients() {
		return ingredients;
	}

	public float getMultiplicator() {
		return multiplicator;
	}

	public void setMultiplicator(final float multiplicator) {
		this.multiplicator = multiplicator;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(final String externalId) {
		this.externalId = externalId;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof BOShoppingEntry && Objects.equals(recipeId, ((BOShoppingEntry) other).recipeId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(recipeId);
	}
}
