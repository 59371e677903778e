/*
 * Checks that getRezeptName returns the recipe's name for a count one below
 * FREE_EDITION_RECIPE_LIMIT, and the given replacement text once the count reaches the limit.
 */
package evbeRel.presentation.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import evbeRel.model.cayenne.BORezept;

class EvbeRelCustomTest {

	@Test
	void theFreeEditionNamesRecipesOnlyBelowItsLimit() {
		final BORezept recipe = new BORezept();
		recipe.setName("Linsensuppe");
		final int limit = EvbeRelCustom.FREE_EDITION_RECIPE_LIMIT;
		assertEquals("Linsensuppe", EvbeRelCustom.getRezeptName(recipe, limit - 1, "In Vollversion verfügbar"));
		assertEquals("In Vollversion verfügbar", EvbeRelCustom.getRezeptName(recipe, limit, "In Vollversion verfügbar"));
	}
}
