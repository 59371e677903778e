/*
 * Looks up an ingredient in whichever context PersistenceService.getContext() currently returns,
 * the cloud context in cloud mode, so that context must exist first.
 */
package evbeRel.service.db;

import org.apache.cayenne.query.SelectById;

import evbeRel.model.cayenne.BOZutate;

/**
 * Finds ingredients of the open database by id.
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
		return SelectById.query(BOZutate.class, id).selectOne(PersistenceService.getInstance().getContext());
	}
}
