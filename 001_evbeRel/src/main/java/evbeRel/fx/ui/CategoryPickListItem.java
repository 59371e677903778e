package evbeRel.fx.ui;

import javafx.scene.layout.StackPane;

import evbeRel.model.cayenne.BOKategorie;

/**
 * One row of the category list of the recipe editor: a tick for the recipe's categories.
 */
public class CategoryPickListItem extends StackPane {

	public static CategoryPickListItem create(final BOKategorie category, final CategoryPickListItem preBuiltControl) {
		throw new UnsupportedOperationException("issue 6");
	}
}
