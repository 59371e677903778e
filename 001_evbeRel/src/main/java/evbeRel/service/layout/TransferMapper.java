package evbeRel.service.layout;

import java.util.List;

import de.melneno.evberel.domain.PrintLayoutTO;
import de.melneno.evberel.domain.RecipeCalendarItemTO;
import de.melneno.evberel.domain.RecipeTO;

import evbeRel.model.BOCalendarEntry;
import evbeRel.model.BOPage;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;

/**
 * Turns the API's transfer objects into the program's model and back.
 */
final class TransferMapper {

	private TransferMapper() {
	}

	static CayenneRecipe toCayenneRecipe(final CayenneRecipe recipe, final RecipeTO recipeTO, final List<String> images) {
		throw new UnsupportedOperationException("issue 13");
	}

	static RecipeTO toRecipeTO(final Recipe recipe, final String userId) {
		throw new UnsupportedOperationException("issue 13");
	}

	static BOPage toPage(final PrintLayoutTO layout) {
		throw new UnsupportedOperationException("issue 13");
	}

	static PrintLayoutTO toLayoutTO(final BOPage page, final boolean model) {
		throw new UnsupportedOperationException("issue 13");
	}

	static BOCalendarEntry toCalendarEntry(final RecipeCalendarItemTO item) {
		throw new UnsupportedOperationException("issue 13");
	}
}
