package evbeRel.rest.v1;

import javax.ws.rs.NotFoundException;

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
	 * The object that was looked up; none answers 404 (Not Found).
	 */
	protected static <T> T found(final T object) {
		if (object == null) {
			throw new NotFoundException();
		}
		return object;
	}
}
