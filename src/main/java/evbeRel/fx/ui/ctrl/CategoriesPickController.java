/*
 * Backs the category list shown while a recipe is edited: the list shows all stored categories in
 * their natural order, while a separate set records which of them are checked for the recipe. Each
 * switch of the active view to RECIPE_EDIT refills that set from the edited recipe and clears the
 * list selection. recipeDataChanged fills or refreshes the displayed list.
 */
package evbeRel.fx.ui.ctrl;

import java.net.URL;
import java.util.HashSet;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import evbeRel.fx.ui.CategoryPickListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.ReorderableListCell;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.service.db.PersistenceService;

public class CategoriesPickController implements Initializable
{

	// Liste selektierter Kategorien (gehören zum aktuellen Rezept)
	private final Set<BOKategorie> checkedCategories = new HashSet<>();

	// View
	private final ObservableList<BOKategorie> visibleCategories = FXCollections.observableArrayList();

	MainController mainController;
	@FXML
	ListView<BOKategorie> listCategories;

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		ApplicationContext.getActiveViewProperty().addListener((ChangeListener<View>) (observable, oldValue, newValue) ->
				{
					if (newValue == View.RECIPE_EDIT)
					{
						// reset selection
						checkedCategories.clear();
						// The edit recipe is read without a null check, so one must be set before
						// the view becomes RECIPE_EDIT; switching to other views leaves the set
						// unchanged.
						checkedCategories.addAll(ApplicationContext.getEditRecipeProperty().get().getCategories());
						listCategories.getSelectionModel().clearSelection();
						// The check keeps the class from piling up in the style class list on
						// repeated visits.
						if (!listCategories.getStyleClass().contains("clean"))
						{
							listCategories.getStyleClass().add("clean");
						}
					}
				}
		);


		initCategoriesListView();
	}

	/**
	 * Initialisiert das Anzeigeverhalten der Kategorienliste
	 */
	private void initCategoriesListView()
	{
		listCategories.setItems(visibleCategories);
		listCategories.setCellFactory(new Callback<ListView<BOKategorie>, ListCell<BOKategorie>>()
		{
			@Override
			public ListCell<BOKategorie> call(ListView<BOKategorie> listView)
			{
				return new ReorderableListCell<BOKategorie>()
				{
					@Override
					public void updateItem(BOKategorie curCategory, boolean empty)
					{
						super.updateItem(curCategory, empty);
						if (empty)
						{
							// Hide
							setGraphic(null);
						}
						else if (getGraphic() != null)
						{
							// The cell's current graphic is handed over so the item factory can
							// reuse it; the width of 185 is only set when the cell builds its
							// first graphic.
							setGraphic(getCategoryListItem(curCategory, getGraphic()));
						}
						else
						{
							setGraphic(getCategoryListItem(curCategory, null));
							setMaxWidth(185);
							setPrefWidth(185);
						}
					}
				};
			}
		});
	}

	final Node getCategoryListItem(BOKategorie curCategory, Node graphic)
	{
		return CategoryPickListItem.create(curCategory, (CategoryPickListItem) graphic);
	}

	public Set<BOKategorie> getCheckedCategories()
	{
		return checkedCategories;
	}

	public boolean isCategoryChecked(String categoryId)
	{
		// Matches by id: a category with a null id never counts as checked, and a null categoryId
		// gives false.
		return checkedCategories.stream().map(BOKategorie::getId).filter(Objects::nonNull).anyMatch(catId -> catId.equals(categoryId));
	}

	void recipeDataChanged()
	{
		visibleCategories.clear(); // wird in jedem Fall gelöscht

		visibleCategories.setAll(PersistenceService.getInstance().getCategoryData().getCategories()); // Model
		visibleCategories.sort(null);     // natürliche Reihenfolge
	}
}
