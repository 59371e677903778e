package evbeRel.fx.ui;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.StringUtils;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.ctrl.CategoriesSelectController;
import evbeRel.fx.ui.service.Utils;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;

/**
 * One row of the category list of the recipes screen: the name, renamed in place, and delete. A
 * category without a name has just been created and opens in name editing.
 */
public class CategorySelectListItem extends StackPane {

	private TextField inputField;
	private Label nameLabel;

	BOKategorie dataObject;

	private final EventHandler<MouseEvent> editHandler = event -> editCategory();

	private final EventHandler<MouseEvent> deleteHandler = event -> categoriesController().deleteCategory(dataObject);

	/**
	 * Reuses preBuiltControl when it is given; returns null if the FXML cannot be loaded.
	 *
	 * @param index
	 *            the category's place in the full category list, -1 when it is not in it
	 */
	public static CategorySelectListItem create(final BOKategorie category, final CategorySelectListItem preBuiltControl, final int index) {
		CategorySelectListItem item = preBuiltControl;
		try {
			if (item == null) {
				item = FXMLLoader.load(EvbeRel.class.getClassLoader().getResource("fxml/categorySelectListItem.fxml"));
				item.nameLabel = (Label) item.lookup("#name");
				item.lookup("#editButton").setOnMouseClicked(item.editHandler);
				item.lookup("#deleteButton").setOnMouseClicked(item.deleteHandler);
				item.initNameInputField();
			}
			// A reused row that was renaming another category shows the name again.
			if (item.dataObject != category && item.inputField.isVisible()) {
				Utils.animateVisibilitySwitch(item.nameLabel, item.inputField);
			}
			item.dataObject = category;
			item.nameLabel.setText(category.getName());

			if (StringUtils.isEmpty(category.getName()) && !item.inputField.isVisible()) {
				item.editCategory();
			}
			return item;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static CategoriesSelectController categoriesController() {
		return (CategoriesSelectController) ApplicationContext.getUI_APP_COMPONENT().controller(CategoriesSelectController.class);
	}

	private void initNameInputField() {
		inputField = (TextField) lookup("#tfNameInput");

		inputField.setOnAction(event -> {
			renameCategory();
			event.consume();
		});

		// Escape returns to the name without saving; a category that never got a name is deleted.
		inputField.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				Utils.animateVisibilitySwitch(nameLabel, inputField);
				if (StringUtils.isEmpty(dataObject.getName())) {
					categoriesController().deleteCategory(dataObject);
				}
				event.consume();
			}
		});

		// Losing focus saves as Enter does.
		inputField.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue && inputField.isVisible()) {
				renameCategory();
			}
		});
	}

	/**
	 * Saves a changed, non-empty name; an empty one keeps the name editing open.
	 */
	private void renameCategory() {
		if (StringUtils.isEmpty(inputField.getText())) {
			return;
		}
		if (!inputField.getText().equals(dataObject.getName())) {
			dataObject.setName(inputField.getText());
			nameLabel.setText(inputField.getText());
			PersistenceService.getInstance().save(dataObject, DbOperation.UPDATE);
		}
		Utils.animateVisibilitySwitch(nameLabel, inputField);
	}

	private void editCategory() {
		inputField.setText(nameLabel.getText());
		Utils.animateVisibilitySwitch(inputField, nameLabel).setOnFinished(done -> inputField.requestFocus());
	}
}
