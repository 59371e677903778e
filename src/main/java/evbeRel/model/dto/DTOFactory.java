/*
 * Turns local model objects into the DTOs that the REST resources send as JSON. createRecipe and
 * createRecipeDetails share fill for id, name, rating and country, so a recipe's list entry and
 * its details always agree on those four fields. createRecipeDetails and createShoppingEntry each
 * build their ingredient lines through createIngredient. The factory has no fields and keeps no
 * state between calls, so one instance can serve every resource.
 */
package evbeRel.model.dto;

import java.util.stream.Collectors;

import evbeRel.model.BOShoppingEntry;
import evbeRel.model.BOShoppingZutatEntry;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BORezeptdetails;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;

/**
 * Makes the objects the REST resources answer with, from the local recipe model.
 */
public class DTOFactory {

	public CategoryDTO createCategory(final BOKategorie category) {
		final CategoryDTO dto = new CategoryDTO();
		dto.setId(category.getId());
		dto.setName(category.getName());
		dto.setPosition(category.getPosition());
		return dto;
	}

	/**
	 * Copies only the four list fields; ingredients, preparation and images are left out.
	 */
	public RecipeDTO createRecipe(final Recipe recipe) {
		return fill(new RecipeDTO(), recipe);
	}

	public RecipeDetailsDTO createRecipeDetails(final Recipe recipe) {
		// fill is generic, so it hands back the RecipeDetailsDTO it was given, typed as such, and
		// the detail setters below need no cast.
		final RecipeDetailsDTO dto = fill(new RecipeDetailsDTO(), recipe);
		// Lines keep the order of the recipe's list; the factory does not sort them by position.
		dto.setIngredients(recipe.getZutateArray().stream().map(this::createIngredient).collect(Collectors.toList()));
		final BOZubereitung preparation = recipe.getToZubereitung();
		// A recipe without a preparation record leaves all six preparation fields null in the
		// answer.
		if (preparation != null) {
			dto.setPreparation(preparation.getText());
			dto.setServings(preparation.getAnzahl());
			dto.setServingsType(preparation.getAnzahltyp());
			dto.setPreparationTime(preparation.getZubereitungszeit());
			dto.setPreparationTimeUnit(preparation.getZubereitungseinheit());
			dto.setNotes(preparation.getSonstiges());
		}
		dto.setCategories(recipe.getCategories().stream().map(this::createCategory).collect(Collectors.toList()));
		// Only each image's path is sent, not the image itself.
		dto.setImages(recipe.getImageArray().stream().map(BOImage::getImagepath).collect(Collectors.toList()));
		final BORezeptdetails details = recipe.getToRezeptdetails();
		// Without a details record, both dates stay null.
		if (details != null) {
			dto.setCreateDate(details.getCreatedate());
			dto.setChangeDate(details.getChangedate());
		}
		return dto;
	}

	public IngredientDTO createIngredient(final BOZutate ingredient) {
		final IngredientDTO dto = new IngredientDTO();
		// BOZutate.getId gives null while the ingredient's object id is temporary, so an
		// uncommitted line goes out without an id.
		dto.setId(ingredient.getId());
		// The stored text amount is sent, not a value scaled by reCalc.
		dto.setAmount(ingredient.getMenge());
		dto.setUnit(ingredient.getEinheit());
		dto.setName(ingredient.getName());
		dto.setLabel(ingredient.getLabel());
		return dto;
	}

	public ShoppingEntryDTO createShoppingEntry(final BOShoppingEntry entry) {
		final ShoppingEntryDTO dto = new ShoppingEntryDTO();
		dto.setRecipeId(entry.getRecipeId());
		// Needs the entry's recipe to be resolved: an entry that holds only a recipe id has a null
		// recipe, and getName would then throw a NullPointerException.
		dto.setRecipeName(entry.getRecipe().getName());
		// Sent as is, so -1 reaches the client when the amounts are not scaled.
		dto.setMultiplicator(entry.getMultiplicator());
		dto.setIngredients(entry.getIngredients().stream().map(BOShoppingZutatEntry::getIngredient).map(this::createIngredient)
				.collect(Collectors.toList()));
		return dto;
	}

	private static <T extends RecipeDTO> T fill(final T dto, final Recipe recipe) {
		dto.setId(recipe.getId());
		dto.setName(recipe.getName());
		dto.setRating(recipe.getRating());
		dto.setCountry(recipe.getCountry());
		return dto;
	}
}
