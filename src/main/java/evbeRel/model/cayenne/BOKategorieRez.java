/*
 * Category-to-recipe entity that adds nothing to its generated base.
 */
package evbeRel.model.cayenne;

import evbeRel.model.cayenne.auto._BOKategorieRez;

public class BOKategorieRez extends _BOKategorieRez {
	
}
