package evbeRel.model;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import evbeRel.model.recipe.Recipe;

/**
 * A recipe planned for a day. The date is kept in epoch milliseconds; the file keeps the recipe id
 * only.
 */
public class BOCalendarEntry {

	private long date;
	private String recipeId;
	private Recipe recipe;
	private String remoteId;

	public long getDate() {
		return date;
	}

	public void setDate(final long date) {
		this.date = date;
	}

	public LocalDate getLocalDate() {
		return Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public String getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(final String recipeId) {
		this.recipeId = recipeId;
	}

	public Recipe getRecipe() {
		return recipe;
	}

	public void setRecipe(final Recipe recipe) {
		this.recipe = recipe;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(final String remoteId) {
		this.remoteId = remoteId;
	}
}
