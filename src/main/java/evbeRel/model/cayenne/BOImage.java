/*
 * Image entity with two extra plain fields, a recipe id and a remote id.
 */
package evbeRel.model.cayenne;

import evbeRel.model.cayenne.auto._BOImage;

public class BOImage extends _BOImage {

	private String recipeId;
	private String remoteId;

	public BOImage() {
		super();
	}

	/**
	 * Prefers the remote id. Otherwise it returns the stored "ID" key, and null while the object
	 * is not yet committed.
	 */
	public String getId() {
		if (remoteId != null) {
			return remoteId;
		}
		return (getObjectId() != null && !getObjectId().isTemporary()) ? getObjectId().getIdSnapshot().get("ID").toString() : null;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(final String remoteId) {
		this.remoteId = remoteId;
	}

	public String getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(final String recipeId) {
		this.recipeId = recipeId;
	}
}
