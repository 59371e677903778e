package evbeRel.service.remote;

import java.util.List;

import evbeRel.model.BOShoppingEntry;

/**
 * Keeps the shopping list in the cloud.
 */
public final class ShoppingRemote {

	private static ShoppingRemote instance;

	private ShoppingRemote() {
	}

	public static synchronized ShoppingRemote getInstance() {
		if (instance == null) {
			instance = new ShoppingRemote();
		}
		return instance;
	}

	public List<BOShoppingEntry> loadEntries() {
		throw new UnsupportedOperationException("issue 13");
	}

	public void saveEntries(final List<BOShoppingEntry> entries) {
		throw new UnsupportedOperationException("issue 13");
	}

	public void deleteEntry(final String externalId) {
		throw new UnsupportedOperationException("issue 13");
	}
}
