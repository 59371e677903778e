package evbeRel.service.db;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.configuration.server.ServerModule;
import org.apache.cayenne.configuration.server.ServerRuntime;
import org.apache.cayenne.dba.h2.H2Adapter;
import org.apache.cayenne.query.ObjectSelect;
import org.apache.cayenne.query.SelectById;

import evbeRel.model.BOPage;
import evbeRel.model.RecipeFormatter;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;

/**
 * Reads and writes the recipes and categories the screens show, through Cayenne on the open
 * database. The category list is published as a RecipeFormatter: a new one each time a database is
 * opened, so listeners of recipeDataProperty() reload.
 */
public final class PersistenceService {

	private static PersistenceService instance;

	private final SimpleObjectProperty<RecipeFormatter> categoryData = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<StorageMode> storageMode = new SimpleObjectProperty<>(StorageMode.LOCAL);

	private ServerRuntime runtime;
	private ObjectContext context;

	private PersistenceService() {
	}

	public static synchronized PersistenceService getInstance() {
		if (instance == null) {
			instance = new PersistenceService();
		}
		return instance;
	}

	/**
	 * Opens the database at the JDBC address and loads its categories.
	 */
	synchronized void open(final String url) {
		close();
		runtime = ServerRuntime.builder()
				.addConfig("cayenne-evberel.xml")
				.addModule(binder -> ServerModule.contributePkGenerators(binder).put(H2Adapter.class.getName(), UuidPkGenerator.class))
				.jdbcDriver("org.h2.Driver").url(url).user("sa").password("")
				.build();
		context = runtime.newContext();
		final List<BOKategorie> categories = ObjectSelect.query(BOKategorie.class).orderBy(BOKategorie.POSITION.asc()).select(context);
		categoryData.set(new RecipeFormatter(new ArrayList<>(categories)));
	}

	synchronized void close() {
		if (runtime != null) {
			runtime.shutdown();
			runtime = null;
			context = null;
		}
	}

	/**
	 * The context of the open database, in which the screens create and change objects.
	 */
	public ObjectContext getContext() {
		return context;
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

	/**
	 * A new category at the end of the list; it is stored with the first save.
	 */
	public BOKategorie createCategory(final String name) {
		final BOKategorie category = context.newObject(BOKategorie.class);
		category.setName(name);
		category.setPosition(getCategoryData().getCategories().stream().mapToInt(BOKategorie::getPosition).max().orElse(-1) + 1);
		getCategoryData().addCategory(category);
		return category;
	}

	/**
	 * Deletes the categories with their links to recipes; the recipes stay.
	 */
	public void deleteCategories(final BOKategorie[] categories) {
		for (final BOKategorie category : categories) {
			context.deleteObject(category);
			getCategoryData().removeCategory(category);
		}
		context.commitChanges();
	}

	/**
	 * Stores the object (a page stores its recipe) with every other change made in the context. A
	 * changed recipe gets today as its change date.
	 */
	public void save(final Object object, final DbOperation operation) {
		final Object target = (object instanceof BOPage) ? ((BOPage) object).getRezept() : object;
		if (operation == DbOperation.DELETE) {
			context.deleteObject(target);
		} else {
			if (target instanceof Persistent && ((Persistent) target).getObjectContext() == null) {
				context.registerNewObject(target);
			}
			if (target instanceof BORezept && ((BORezept) target).getToRezeptdetails() != null) {
				((BORezept) target).getToRezeptdetails().setChangedate(new Date());
			}
		}
		try {
			context.commitChanges();
		} catch (RuntimeException e) {
			context.rollbackChanges();
			throw e;
		}
	}

	/**
	 * A new recipe placed in the category, for the editor to fill.
	 */
	public Recipe newRecipe(final BOKategorie category) {
		throw new UnsupportedOperationException("issue 6");
	}

	public BORezept findRecipe(final String id) {
		return SelectById.query(BORezept.class, id).selectOne(context);
	}

	/**
	 * The recipes of the category, in their order within it.
	 */
	public List<Recipe> getRecipesByCategory(final BOKategorie category) {
		if (category.getId() == null) {
			return new ArrayList<>();
		}
		final List<BORezept> recipes = ObjectSelect.query(BORezept.class)
				.where(BORezept.KATEGORIE_REZ_ARRAY.dot(BOKategorieRez.TO_KATEGORIE).eq(category))
				.select(context);
		recipes.sort(Comparator.comparing(recipe -> recipe.getRezeptIndex(category.getId())));
		return new ArrayList<>(recipes);
	}

	public List<Recipe> searchRecipesByName(final String text) {
		return new ArrayList<>(ObjectSelect.query(BORezept.class).where(BORezept.NAME.containsIgnoreCase(text))
				.orderBy(BORezept.NAME.asc()).select(context));
	}

	/**
	 * Recipes whose preparation or one of whose ingredients holds the text.
	 */
	public List<Recipe> searchRecipesByText(final String text) {
		final List<BORezept> recipes = ObjectSelect.query(BORezept.class)
				.where(BORezept.TO_ZUBEREITUNG.outer().dot(BOZubereitung.TEXT).containsIgnoreCase(text)
						.orExp(BORezept.ZUTATE_ARRAY.outer().dot(BOZutate.NAME).containsIgnoreCase(text)))
				.orderBy(BORezept.NAME.asc()).select(context);
		return new ArrayList<>(new LinkedHashSet<>(recipes));
	}
}
