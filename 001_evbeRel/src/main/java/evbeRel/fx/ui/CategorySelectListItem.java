package evbeRel.fx.ui;

import javafx.scene.layout.StackPane;

import evbeRel.model.cayenne.BOKategorie;

/**
 * One row of the category list of the recipes screen: the name, renamed in place, and delete.
 */
public class CategorySelectListItem extends StackPane {

	public static CategorySelectListItem create(final BOKategorie category, final CategorySelectListItem preBuiltControl, final int index) {
		throw new UnsupportedOperationException("issue 5");
	}
}
