package evbeRel.presentation.custom;

import evbeRel.model.recipe.Recipe;

/**
 * What this edition of the program is: its product name, version and edition, and what the free
 * edition shows.
 */
public final class EvbeRelCustom {

	public static final String PRODUCT = "EvbeRel";

	public static final String EDITION = "Free";

	/**
	 * The free edition names only this many recipes of a list; later positions show a notice in
	 * place of the name.
	 */
	public static final int FREE_EDITION_RECIPE_LIMIT = 30;

	private EvbeRelCustom() {
	}

	/**
	 * @return product, version and edition, in this order
	 */
	public static String[] getVersion(final String version) {
		return new String[] { PRODUCT, version, EDITION };
	}

	/**
	 * @param position
	 *            the recipe's position in the list, from 0
	 * @param text
	 *            shown in place of the name beyond the free edition's limit
	 */
	public static String getRezeptName(final Recipe recipe, final int position, final String text) {
		return (position < FREE_EDITION_RECIPE_LIMIT) ? recipe.getName() : text;
	}
}
