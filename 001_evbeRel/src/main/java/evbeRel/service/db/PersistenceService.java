package evbeRel.service.db;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;

import evbeRel.model.RecipeFormatter;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.recipe.Recipe;

/**
 * Reads and writes the recipes and categories the screens show.
 */
public final class PersistenceService {

	private static PersistenceService instance;

	private final SimpleObjectProperty<RecipeFormatter> categoryData = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<StorageMode> storageMode = new SimpleObjectProperty<>(StorageMode.LOCAL);

	private PersistenceService() {
	}

	public static synchronized PersistenceService getInstance() {
		if (instance == null) {
			instance = new PersistenceService();
		}
		return instance;
	}

	public RecipeFormatter getCategoryData() {
		return categoryData.get();
	}

	public SimpleObjectProperty<RecipeFormatter> recipeDataProperty() {
		return categoryData;
	}

	public SimpleObjectProperty<RecipeFormatter> currentFormatterProperty() {
		return categoryData;
	}

	public SimpleObjectProperty<StorageMode> storageModeProperty() {
		return storageMode;
	}

	public BOKategorie createCategory(final String name) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void deleteCategories(final BOKategorie[] categories) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void save(final Object object, final DbOperation operation) {
		throw new UnsupportedOperationException("issue 3");
	}

	public BORezept findRecipe(final String id) {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<Recipe> getRecipesByCategory(final BOKategorie category) {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<Recipe> searchRecipesByName(final String text) {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<Recipe> searchRecipesByText(final String text) {
		throw new UnsupportedOperationException("issue 3");
	}
}
