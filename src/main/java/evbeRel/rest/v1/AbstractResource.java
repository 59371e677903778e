package evbeRel.rest.v1;

import java.util.List;

import javax.ws.rs.NotFoundException;

import org.apache.cayenne.query.ObjectSelect;

import evbeRel.model.cayenne.BOKategorie;
import evbeRel.service.db.PersistenceService;

/**
 * Base of the REST resources of server mode: they read the local database through
 * PersistenceService and answer with JSON.
 */
public abstract class AbstractResource {

	protected PersistenceService persistence() {
		return PersistenceService.getInstance();
	}

	/**
	 * The categories as the database holds them now, in their order: another program working on the
	 * same database may have changed them since it was opened.
	 */
	protected List<BOKategorie> categories() {
		return ObjectSelect.query(BOKategorie.class).orderBy(BOKategorie.POSITION.asc()).select(persistence().getContext());
	}

	/**
	 * The object that was looked up; none answers 404 (Not Found).
	 */
	protected static <T> T found(final T object) {
		if (object == null) {
			throw new NotFoundException();
		}
		return object;
	}
}
