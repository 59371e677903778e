package evbeRel.service.db;

import java.util.List;

import evbeRel.model.BOBox;
import evbeRel.model.recipe.Recipe;

/**
 * Fills the boxes of a page layout with the texts and images of a recipe.
 */
public final class LayoutBoxWriter {

	private LayoutBoxWriter() {
	}

	public static void write(final Recipe recipe, final List<BOBox>[] layoutBoxes) {
		throw new UnsupportedOperationException("issue 7");
	}
}
