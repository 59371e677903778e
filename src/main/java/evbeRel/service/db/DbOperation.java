package evbeRel.service.db;

/**
 * What PersistenceService.save does with the object it is given.
 */
public enum DbOperation {
	INSERT, UPDATE, DELETE
}
