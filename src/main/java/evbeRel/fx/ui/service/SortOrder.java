package evbeRel.fx.ui.service;

/**
 * Order of the category list; UNSORTED keeps the categories' own positions.
 */
public enum SortOrder {
	ASCENDING, DESCENDING, UNSORTED
}
