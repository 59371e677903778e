package evbeRel.service.db;

import evbeRel.model.cayenne.BOZutate;

/**
 * Finds ingredients of the local database by id.
 */
public final class IngredientRepository {

	private static IngredientRepository instance;

	private IngredientRepository() {
	}

	public static synchronized IngredientRepository getInstance() {
		if (instance == null) {
			instance = new IngredientRepository();
		}
		return instance;
	}

	public BOZutate findIngredient(final String id) {
		throw new UnsupportedOperationException("issue 3");
	}
}
