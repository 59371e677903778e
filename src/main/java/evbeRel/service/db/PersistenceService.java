package evbeRel.service.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.configuration.server.ServerModule;
import org.apache.cayenne.configuration.server.ServerRuntime;
import org.apache.cayenne.dba.h2.H2Adapter;
import org.apache.cayenne.query.ObjectSelect;
import org.apache.cayenne.query.SelectById;
import org.controlsfx.control.Notifications;

import evbeRel.model.BOPage;
import evbeRel.model.RecipeFormatter;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BORezeptdetails;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.service.layout.CategoryService;
import evbeRel.service.layout.ImageService;
import evbeRel.service.layout.RecipeClient;
import evbeRel.service.layout.TrialExpiredException;
import evbeRel.util.Messages;

/**
 * Reads and writes the recipes and categories the screens show, through Cayenne on the open
 * database. The category list is published as a RecipeFormatter: a new one each time a database is
 * opened, so listeners of recipeDataProperty() reload.
 *
 * In cloud mode (StorageMode.CLOUD) the same members answer through the API clients of
 * evbeRel.service.layout; the cloud objects live in a context of their own that has no database.
 * Switching the storage mode loads the other store's categories.
 */
public final class PersistenceService {

	private static PersistenceService instance;

	private final SimpleObjectProperty<RecipeFormatter> categoryData = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<StorageMode> storageMode = new SimpleObjectProperty<>(StorageMode.LOCAL);

	private ServerRuntime runtime;
	private ObjectContext context;
	private ServerRuntime cloudRuntime;
	private ObjectContext cloudContext;

	private PersistenceService() {
		storageMode.addListener((observable, oldMode, mode) -> loadData(mode));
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
		loadCategories();
	}

	private void loadCategories() {
		final List<BOKategorie> categories = ObjectSelect.query(BOKategorie.class).orderBy(BOKategorie.POSITION.asc()).select(context);
		categoryData.set(new RecipeFormatter(new ArrayList<>(categories)));
	}

	private void loadData(final StorageMode mode) {
		if (mode == StorageMode.CLOUD) {
			loadCloudData();
		} else if (context != null) {
			loadCategories();
		} else {
			// the program started with the cloud storage: the local database was never opened
			try {
				DatabaseLauncher.getInstance().start();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A new context for the cloud objects, and the account's categories; an account whose trial is
	 * over shows none, and the user is told so.
	 */
	private void loadCloudData() {
		if (cloudRuntime == null) {
			cloudRuntime = ServerRuntime.builder().addConfig("cayenne-evberel.xml").build();
		}
		cloudContext = cloudRuntime.newContext();
		try {
			CategoryService.getInstance().refresh();
			categoryData.set(CategoryService.getInstance().categoriesProperty().get());
		} catch (TrialExpiredException e) {
			categoryData.set(new RecipeFormatter(new ArrayList<>()));
			Platform.runLater(() -> Notifications.create().title(Messages.getMessage("Cloud.trialExpired.title"))
					.text(Messages.getMessage("Cloud.trialExpired.text")).position(Pos.TOP_CENTER).show());
		}
	}

	synchronized void close() {
		if (runtime != null) {
			runtime.shutdown();
			runtime = null;
			context = null;
		}
	}

	/**
	 * The context of the open database, in which the screens create and change objects; in cloud
	 * mode the context of the cloud objects.
	 */
	public ObjectContext getContext() {
		return (storageMode.get() == StorageMode.CLOUD) ? cloudContext : context;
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
		final BOKategorie category = getContext().newObject(BOKategorie.class);
		category.setName(name);
		category.setPosition(getCategoryData().getCategories().stream().mapToInt(BOKategorie::getPosition).max().orElse(-1) + 1);
		getCategoryData().addCategory(category);
		return category;
	}

	/**
	 * A new recipe with its details and preparation, placed at the end of the category; it is
	 * stored with the first save.
	 */
	public BORezept createRecipe(final BOKategorie category) {
		final BORezept recipe = getContext().newObject(BORezept.class);
		final BORezeptdetails details = getContext().newObject(BORezeptdetails.class);
		details.setCreatedate(new Date());
		details.setCreateuser(System.getProperty("user.name"));
		recipe.setToRezeptdetails(details);
		recipe.setToZubereitung(getContext().newObject(BOZubereitung.class));
		addToCategory(recipe, category);
		return recipe;
	}

	/**
	 * Links the recipe to the category, at the end of the recipes stored in it.
	 */
	public void addToCategory(final BORezept recipe, final BOKategorie category) {
		final BOKategorieRez link = getContext().newObject(BOKategorieRez.class);
		link.setToKategorie(category);
		link.setRezPos(getRecipesByCategory(category).size());
		recipe.addToKategorieRezArray(link);
	}

	/**
	 * Deletes the categories with their links to recipes; the recipes stay.
	 */
	public void deleteCategories(final BOKategorie[] categories) {
		if (storageMode.get() == StorageMode.CLOUD) {
			deleteCloudCategories(categories);
			return;
		}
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
		if (storageMode.get() == StorageMode.CLOUD) {
			saveCloud(target, operation);
			return;
		}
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
		DbVersion.record(context, target);
	}

	public BORezept findRecipe(final String id) {
		if (storageMode.get() == StorageMode.CLOUD) {
			final CayenneRecipe recipe = new CayenneRecipe();
			recipe.setUrl(RecipeClient.getInstance().getRecipeUrl(id));
			return RecipeClient.getInstance().loadRecipeDetails(recipe, true);
		}
		return SelectById.query(BORezept.class, id).selectOne(context);
	}

	/**
	 * The recipes of the category, in their order within it.
	 */
	public List<Recipe> getRecipesByCategory(final BOKategorie category) {
		if (category.getId() == null) {
			return new ArrayList<>();
		}
		if (storageMode.get() == StorageMode.CLOUD) {
			return RecipeClient.getInstance().loadRecipesByCategory(category.getRemoteId());
		}
		final List<BORezept> recipes = ObjectSelect.query(BORezept.class)
				.where(BORezept.KATEGORIE_REZ_ARRAY.dot(BOKategorieRez.TO_KATEGORIE).eq(category))
				.select(context);
		recipes.sort(Comparator.comparing(recipe -> recipe.getRezeptIndex(category.getId())));
		return new ArrayList<>(recipes);
	}

	public List<Recipe> searchRecipesByName(final String text) {
		if (storageMode.get() == StorageMode.CLOUD) {
			return RecipeClient.getInstance().searchRecipes(text, false);
		}
		return new ArrayList<>(ObjectSelect.query(BORezept.class).where(BORezept.NAME.containsIgnoreCase(text))
				.orderBy(BORezept.NAME.asc()).select(context));
	}

	/**
	 * Recipes whose preparation or one of whose ingredients holds the text.
	 */
	public List<Recipe> searchRecipesByText(final String text) {
		if (storageMode.get() == StorageMode.CLOUD) {
			return RecipeClient.getInstance().searchRecipes(text, true);
		}
		final List<BORezept> recipes = ObjectSelect.query(BORezept.class)
				.where(BORezept.TO_ZUBEREITUNG.outer().dot(BOZubereitung.TEXT).containsIgnoreCase(text)
						.orExp(BORezept.ZUTATE_ARRAY.outer().dot(BOZutate.NAME).containsIgnoreCase(text)))
				.orderBy(BORezept.NAME.asc()).select(context);
		return new ArrayList<>(new LinkedHashSet<>(recipes));
	}

	/**
	 * Moves the recipe to the position within the category and stores that.
	 */
	public void reorderRecipe(final Recipe recipe, final BOKategorie category, final int position) {
		recipe.setRezeptIndex(category, position);
		if (storageMode.get() == StorageMode.CLOUD) {
			RecipeClient.getInstance().reorderRecipe(recipe.getRemoteId(), category.getRemoteId(), position);
		} else {
			save(recipe, DbOperation.UPDATE);
		}
	}

	private void deleteCloudCategories(final BOKategorie[] categories) {
		for (final BOKategorie category : categories) {
			if (category.getRemoteId() != null) {
				CategoryService.getInstance().delete(category.getRemoteId());
			}
			getCategoryData().removeCategory(category);
		}
	}

	/**
	 * Categories and recipes go to the API; another object that is deleted (an image, an
	 * ingredient) leaves its recipe, and a deleted image leaves the API too.
	 */
	private void saveCloud(final Object target, final DbOperation operation) {
		if (target instanceof BOKategorie) {
			if (operation == DbOperation.DELETE) {
				deleteCloudCategories(new BOKategorie[] { (BOKategorie) target });
			} else {
				CategoryService.getInstance().save((BOKategorie) target);
			}
		} else if (target instanceof Recipe) {
			if (operation == DbOperation.DELETE) {
				RecipeClient.deleteRecipe((CayenneRecipe) target);
			} else {
				RecipeClient.getInstance().saveRecipe((Recipe) target);
			}
		} else if (operation == DbOperation.DELETE) {
			if (target instanceof BOImage && ((BOImage) target).getRemoteId() != null) {
				ImageService.getInstance().deleteImage((BOImage) target);
			}
			((Persistent) target).getObjectContext().deleteObject(target);
		}
	}
}
