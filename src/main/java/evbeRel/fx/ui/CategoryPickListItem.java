package evbeRel.fx.ui;

import java.io.IOException;
import java.util.Set;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.StackPane;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.ctrl.CategoriesPickController;
import evbeRel.model.cayenne.BOKategorie;

/**
 * One row of the category list of the recipe editor: a tick for the recipe's categories.
 */
public class CategoryPickListItem extends StackPane {

	private BOKategorie category;
	private CheckBox checkBox;

	/**
	 * Reuses preBuiltControl when it is given. The tick shows whether the category is among the
	 * checked categories of CategoriesPickController, and ticking it adds or removes it there.
	 * Returns null if the FXML cannot be loaded.
	 */
	public static CategoryPickListItem create(final BOKategorie category, final CategoryPickListItem preBuiltControl) {
		final Set<BOKategorie> checkedCategories = ((CategoriesPickController) ApplicationContext.getUI_APP_COMPONENT()
				.controller(CategoriesPickController.class)).getCheckedCategories();
		CategoryPickListItem item = preBuiltControl;
		if (item == null) {
			try {
				item = FXMLLoader.load(EvbeRel.class.getClassLoader().getResource("fxml/categoryPickListItem.fxml"));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			final CategoryPickListItem newItem = item;
			item.checkBox = (CheckBox) item.lookup("#checkBox");
			item.checkBox.setOnAction(event -> {
				if (newItem.checkBox.isSelected()) {
					checkedCategories.add(newItem.category);
				} else {
					checkedCategories.remove(newItem.category);
				}
			});
		}
		item.category = category;
		item.checkBox.setText(category.getName());
		item.checkBox.setSelected(checkedCategories.contains(category));
		return item;
	}
}
