/*
 * Drives the category list of the recipe browser. It shows the categories of the current recipe
 * data, filtered by the toolbar search so that only categories holding a found recipe stay
 * visible, and sorted by name ascending, by name descending or by stored position. The chosen
 * order is kept in Settings under "catSort" and cycled by the sort icons. postConstruct must run
 * after the FXML fields and both controllers are injected, because it wires the icons, the cell
 * factory, the search listener and the listeners on the active view and the recipe data. Drag
 * reordering is allowed only on the full, unsorted list and writes each new position back to the
 * database.
 */
package evbeRel.fx.ui.ctrl;

import com.teldalor.fx.dialog.Dialog;
import com.teldalor.fx.dialog.Dialogs;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import org.apache.cayenne.PersistenceState;
import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.Notifications;
import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.CategorySelectListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.ReorderableListCell;
import evbeRel.fx.ui.service.SortOrder;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.Settings;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.auto._BOKategorie;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;

@SuppressWarnings("UnusedDeclaration")
public class CategoriesSelectController implements StartableController
{
	private static final Logger log = LoggerFactory.getLogger(CategoriesSelectController.class);
	// View
	final ObservableList<BOKategorie> visibleCategories = FXCollections.observableArrayList();
	/**
	 * Holds the recipes matched by the last non-blank search; it is cleared when the search is
	 * blank and exposed through getFoundRecipes.
	 */
	private final ObservableList<Recipe> foundRecipes = FXCollections.observableArrayList();
	/**
	 * Bound to the list's selected item, except while sortCategoriesList reorders the list.
	 */
	private final SimpleObjectProperty<BOKategorie> selectedCategoryProperty = new SimpleObjectProperty<>();
	// Sortierung der Kategorien
	private final SimpleObjectProperty<SortOrder> sortOrder = new SimpleObjectProperty<>(SortOrder.valueOf(Settings.getInstance().getString("catSort", SortOrder.UNSORTED.toString())));
	MainController mainController;
	ToolBarController toolBarController;
	@FXML
	ListView<BOKategorie> listCategories;
	@FXML
	Button pbCreateCategory;

	@SuppressWarnings("UnusedParameters")
	@Override
	public void postConstruct()
	{
		initSort();
		initCategoriesListView();

		// Each return to RECIPES re-attaches visibleCategories to the list, rebinds the selection,
		// drops the clean style class and shows the create button.
		ApplicationContext.getActiveViewProperty().addListener((ChangeListener<View>) (observable, oldValue, newValue) ->
		{
			if (newValue == View.RECIPES)
			{
				listCategories.setItems(visibleCategories);
				// Kategorien nach der aktuellen Suche filtern
				filterCategories();
				// Selektion binden
				selectedCategoryProperty.bind(listCategories.getSelectionModel().selectedItemProperty());
				listCategories.getStyleClass().remove("clean");
				pbCreateCategory.setVisible(true);
			}
		});
		// Recipe data that is already loaded is shown at once; later replacements reach
		// recipeDataChanged through the invalidation listener.
		if (PersistenceService.getInstance().recipeDataProperty().get() != null)
		{
			recipeDataChanged();
		}
		PersistenceService.getInstance().recipeDataProperty().addListener((InvalidationListener) observable -> recipeDataChanged());
	}

	private void recipeDataChanged()
	{
		// Deferred to the JavaFX application thread, so the list changes happen there whatever
		// thread reported the data change. The context class loader is set to the application's
		// loader before filterCategories makes its persistence calls.
		Platform.runLater(() ->
		{
			Thread.currentThread().setContextClassLoader(EvbeRel.class.getClassLoader());
			// Starting from an empty list makes filterCategories add every non-hidden category of
			// the new data, instead of reconciling against categories left over from the old data.
			visibleCategories.clear(); // wird in jedem Fall gelöscht

			filterCategories();
			if (!visibleCategories.isEmpty())
			{
				// Selects the first category in the current sort order; when no category is
				// visible, the selection is left alone.
				listCategories.getSelectionModel().select(0);
			}
		});
	}

	/**
	 * Initialisiert die Schaltflächen zur Sortierung der Kategorienliste
	 */
	private void initSort()
	{
		// Each icon is visible for exactly one order, and clicking it moves to the next order.
		// This gives the cycle ASCENDING, DESCENDING, UNSORTED and back, the same cycle as the
		// public sortCategoriesClicked().
		catSortUpButton.setOnMouseClicked(event -> sortCategoriesClicked(SortOrder.DESCENDING));
		catSortDownButton.setOnMouseClicked(event -> sortCategoriesClicked(SortOrder.UNSORTED));
		catUnsortButton.setOnMouseClicked(event -> sortCategoriesClicked(SortOrder.ASCENDING));

		catSortUpButton.visibleProperty().bind(sortOrder.isEqualTo(SortOrder.ASCENDING));
		catSortDownButton.visibleProperty().bind(sortOrder.isEqualTo(SortOrder.DESCENDING));
		catUnsortButton.visibleProperty().bind(sortOrder.isEqualTo(SortOrder.UNSORTED));
	}

	public void sortCategoriesClicked()
	{
		switch (sortOrder.get())
		{
			case ASCENDING:
				sortCategoriesClicked(SortOrder.DESCENDING);
				break;
			case DESCENDING:
				sortCategoriesClicked(SortOrder.UNSORTED);
				break;
			case UNSORTED:
				sortCategoriesClicked(SortOrder.ASCENDING);
				break;
			default:
		}
	}

	private void sortCategoriesClicked(SortOrder sort)
	{
		// Because the new order is stored before it is applied, the field initializer reads it
		// back on the next start.
		Settings.getInstance().setString("catSort", sort.toString());
		sortOrder.set(sort);
		sortCategoriesList();
	}

	public void sortCategoriesList()
	{
		// The selection binding is dropped during the reorder, so listeners of
		// selectedCategoryProperty do not see the selection changes the list makes while its items
		// move. Rebinding afterwards takes whichever item is then selected.
		selectedCategoryProperty.unbind();
		Collator coll = Collator.getInstance();

		switch (sortOrder.get())
		{
			case ASCENDING:
				// sort name
				visibleCategories.sort(Comparator.comparing(_BOKategorie::getName, Comparator.nullsLast(coll)));
				break;
			case DESCENDING:
				visibleCategories.sort(Comparator.comparing(_BOKategorie::getName, Comparator.nullsLast(coll)).reversed());
				break;
			case UNSORTED:
				// sort position
				visibleCategories.sort(Comparator.comparing(BOKategorie::getPosition));
				break;
			default:
		}
		selectedCategoryProperty.bind(listCategories.getSelectionModel().selectedItemProperty());
	}

	/**
	 * Initialisiert das Anzeigeverhalten der Kategorienliste
	 */
	private void initCategoriesListView()
	{
		listCategories.setItems(visibleCategories);
		// Bound here once, so getSelectedCategory works before the RECIPES view is first shown.
		selectedCategoryProperty.bind(listCategories.getSelectionModel().selectedItemProperty());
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
							// The existing CategorySelectListItem is reused for the new category;
							// the fixed width below is applied only when the cell builds its first
							// graphic.
							setGraphic(getCategoryListItem(curCategory, (CategorySelectListItem) getGraphic()));
						}
						else
						{
							setGraphic(getCategoryListItem(curCategory, null));
							setMaxWidth(185);
							setPrefWidth(185);
						}
					}

					@Override
					public boolean handleDragDrop()
					{
						// A drop is refused when the list is filtered (fewer visible than stored
						// categories) or when the unsort icon is hidden, which happens in any
						// order other than UNSORTED. Example: with 5 stored categories and 3
						// visible after a search, a notice is shown and false is returned.
						if (visibleCategories.size() != PersistenceService.getInstance().getCategoryData().getCategories().size() || !catUnsortButton.isVisible())
						{
							Notifications.create().text("Verschieben innerhalb einer gefilterten oder sortierten Liste nicht möglich!")
									.position(Pos.TOP_CENTER).show();
							return false;
						}
						else
						{
							return true;
						}
					}

					@Override
					public void storeOrder(List<BOKategorie> categories)
					{
						// Only the full, unsorted list can be moved, so each position is the index.
						for (int i = 0; i < categories.size(); i++)
						{
							categories.get(i).setPosition(i);
							// Every category in the list is saved, not only the moved ones, with
							// one UPDATE per entry.
							PersistenceService.getInstance().save(categories.get(i), DbOperation.UPDATE);
						}
					}
				};
			}
		});
		// Every change of the search text refilters the list, re-sorts it and, in doing so,
		// rebinds the selection.
		toolBarController.searchStringProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> filterCategories());
	}

	/**
	 * Erstellt ein Item für die Kategorienauswahl zusammen
	 */
	final Node getCategoryListItem(BOKategorie curCategory, CategorySelectListItem graphic)
	{
		// The index passed is the category's place in the full stored list, not in the filtered
		// view, so it does not change when filtering hides other categories; it is -1 if the
		// category is not in that list.
		return CategorySelectListItem.create(curCategory, graphic, PersistenceService.getInstance().getCategoryData().getCategories().indexOf(curCategory));
	}

	/**
	 * Filtert die Kategorien anhand der Suche: Kategorien ohne gefundene Rezepte werden versteckt
	 */
	private void filterCategories()
	{
		if (PersistenceService.getInstance().getCategoryData() == null)
		{
			// Es können bereits viele Events kommen, bevor die DB gesetzt ist
			return;
		}
		log.debug("filter categories " + toolBarController.getSearchString());
		List<BOKategorie> hiddenCategories = new ArrayList<>();

		// Suche durchführen
		String searchText;
		// A blank or whitespace-only search hides nothing, so every stored category becomes
		// visible.
		if (StringUtils.isNotBlank(searchText = toolBarController.getSearchString()))
		{
			if (toolBarController.isSearchForRecipeName())
			{
				foundRecipes.setAll(PersistenceService.getInstance().searchRecipesByName(searchText));
			}
			else
			{
				foundRecipes.setAll(PersistenceService.getInstance().searchRecipesByText(toolBarController.getSearchString()));
			}
			// zunächst werden alle Kategorien versteckt
			hiddenCategories.addAll(PersistenceService.getInstance().getCategoryData().getCategories());
			// Für alle Suchergebnisse (rezepte) werden deren Kategorien wieder sichtbar
			for (Recipe recipe : foundRecipes)
			{
				// A category is unhidden as soon as any found recipe belongs to it. Example: with
				// categories A, B and C and one found recipe in B, A and C stay hidden and the
				// view shows only B.
				PersistenceService.getInstance().getCategoryData().getCategories().stream().filter(kategorie -> recipe.isInCategory(kategorie.getId())).forEach(hiddenCategories::remove);
			}
		}
		else
		{
			foundRecipes.clear();
		}

		// Übertrage die Kategorien aus hidden und in die view
		for (BOKategorie curCategory : PersistenceService.getInstance().getCategoryData().getCategories())
		{
			// The list is reconciled rather than replaced: categories that are already visible and
			// still wanted stay in place, and only the differences are removed or added before the
			// sort fixes the final order.
			if (visibleCategories.contains(curCategory) && hiddenCategories.contains(curCategory))
			{
				visibleCategories.remove(curCategory);
			}
			else if (!visibleCategories.contains(curCategory) && !hiddenCategories.contains(curCategory))
			{
				visibleCategories.add(curCategory);
			}
		}

		sortCategoriesList();
	}

	/**
	 * Erzeugt eine neue Kategorie und fügt sie zur Liste hinzu
	 */
	public void createCategory()
	{
		BOKategorie newCategory;
		// The new category starts with an empty name, and a null result leaves the list unchanged.
		// Otherwise it is appended at the end without re-sorting and selected.
		if ((newCategory = PersistenceService.getInstance().createCategory("")) != null)
		{
			visibleCategories.add(newCategory);
			listCategories.getSelectionModel().select(newCategory);
		}
	}

	/**
	 * erfragt ob die Kategorie gelöscht werden soll und löscht sie gegebenenfalls
	 */
	public void deleteCategory(final BOKategorie targetCategory)
	{
		Action action = null;

		// A category with no id and a persistence state of NEW or earlier has never been stored,
		// so it is deleted without asking.
		if (targetCategory.getId() == null && targetCategory.getPersistenceState() <= PersistenceState.NEW)
		{
			// nur lokal bekannt
			action = Dialog.ACTION_YES;
		}
		else
		{
			Button graphic = new Button();
			graphic.getStyleClass().add("clean");
			graphic.setGraphic(FontAwesomeIconFactory.get().createIcon(de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon.QUESTION, "4em"));
			graphic.setStyle("-fx-padding: 0 20 0 5");

			// showConfirm returns the action the user chose; only ACTION_YES deletes, and any
			// other result keeps the category.
			action = Dialogs.create()
					.title("Kategorie Löschen?").graphic(graphic).message("Kategorie " + targetCategory.getName() + " endgültig löschen?")
					.lightweight().actions(Dialog.ACTION_YES, Dialog.ACTION_NO).showConfirm();
		}

		if (action == Dialog.ACTION_YES)
		{
			// Kategorie löschen
			PersistenceService.getInstance().deleteCategories(new BOKategorie[]{targetCategory});
			visibleCategories.remove(targetCategory);
		}
	}

	/**
	 * @return selektierte Kategorie
	 */
	public BOKategorie getSelectedCategory()
	{
		// Reads the bound property, which is null while nothing is selected.
		return selectedCategoryProperty().get();
	}

	/**
	 * @return die Rezepte, die bei der Kategorien Suche gefunden wurden
	 */
	public ObservableList<Recipe> getFoundRecipes()
	{
		return foundRecipes;
	}

	ReadOnlyObjectProperty<BOKategorie> selectedCategoryProperty()
	{
		return selectedCategoryProperty;
	}

	@FXML
	private FontAwesomeIconView catSortUpButton;
	@FXML
	private FontAwesomeIconView catSortDownButton;
	@FXML
	FontAwesomeIconView catUnsortButton;
}
