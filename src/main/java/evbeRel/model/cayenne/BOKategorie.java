/*
 * Recipe category entity. Its id comes from the remote id or the stored key, and it sorts by
 * position. Equality and hashing use that same id.
 */
package evbeRel.model.cayenne;

import java.util.Optional;

import evbeRel.model.cayenne.auto._BOKategorie;

public class BOKategorie extends _BOKategorie implements Comparable<BOKategorie> {
	private String remoteId;

	public BOKategorie() {
		super();
	}

	/**
	 * Constructor with category name.
	 *
	 * @param name
	 *            Category name
	 */
	public BOKategorie(final String name) {
		super();
		this.setName(name);
	}

	/**
	 * Returns the remote id if one is set. Otherwise it returns the "ID" primary key, or null
	 * while the object id is temporary.
	 */
	public String getId() {
		if (remoteId != null) {
			return remoteId;
		}
		return (getObjectId() != null && !getObjectId().isTemporary()) ? getObjectId().getIdSnapshot().get("ID").toString() : null;
	}

	@Override
	public Integer getPosition() {
		// A missing position counts as 0, so toString and compareTo never see null.
		return Optional.ofNullable(super.getPosition()).orElse(0);
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(final String remoteId) {
		this.remoteId = remoteId;
	}

	@Override
	public String toString() {
		// For example, position 3 and name "Desserts" give "3 Desserts".
		return getPosition() + " " + getName();
	}

	@Override
	public int compareTo(final BOKategorie other) {
		return getPosition().compareTo(other.getPosition());
	}

	@Override
	public boolean equals(final Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof BOKategorie)) {
			return false;
		}
		final BOKategorie otherCategory = (BOKategorie) other;
		// Two categories that both lack an id count as equal, including two new unsaved ones.
		if (getId() == null) {
			if (otherCategory.getId() == null) {
				return true;
			} else {
				return false;
			}
		}
		return getId().equals(otherCategory.getId());
	}

	@Override
	public int hashCode() {
		// Built only from getId, so objects that are equal get equal hashes and every id-less
		// category hashes to 31.
		int result = 31;
		result += (getId() == null ? 0 : getId().hashCode());
		return result;
	}
}
