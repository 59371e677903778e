/*
 * Runs the program on its cloud storage against a local CloudServer and checks each remote feature
 * end to end: categories, recipes with images and search, ordering, print layouts, calendar
 * entries, the shopping list, token refresh and switching between local and cloud storage. One
 * server and one signed-in account, set up once in start, are shared by all tests. The tests make
 * categories and recipes with distinct names, so they add to the same account rather than reset
 * it. The recipe helper builds the Cayenne objects as the screens do, saves them and reads them
 * back from the cloud as a CayenneRecipe.
 */
package evbeRel.fx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

import org.apache.cayenne.ObjectContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.fx.ui.RecipeListItem;
import evbeRel.model.BOBox;
import evbeRel.model.BOCalendarEntry;
import evbeRel.model.BOPage;
import evbeRel.model.BOShoppingEntry;
import evbeRel.model.BoxType;
import evbeRel.model.ImageSize;
import evbeRel.model.Settings;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.db.StorageMode;
import evbeRel.service.layout.AuthService;
import evbeRel.service.layout.CategoryService;
import evbeRel.service.layout.PrintLayoutClient;
import evbeRel.service.layout.RecipeCalendarClient;
import evbeRel.service.layout.RecipeClient;
import evbeRel.service.remote.ShoppingRemote;
import stubs.CloudServer;

/**
 * The program started with the cloud storage, against the stand-in.
 */
class CloudStorageTest {

	private static CloudServer cloud;

	@BeforeAll
	static void start() throws Exception {
		// The account's settings go into the preferences node through useCloud. The Suppen
		// category is saved before EvbeRel.startDatabase, so theStartLoadsTheCloudCategories can
		// check that the start fetched a category that already existed.
		cloud = CloudServer.start(0, 2, 60);
		cloud.addAccount("koch", "geheim", Instant.now());
		TestDatabase.useCloud(cloud, "koch", "geheim");
		BOKategorie soups = new BOKategorie("Suppen");
		CategoryService.getInstance().save(soups);
		EvbeRel.startDatabase();
	}

	@AfterAll
	static void stop() throws Exception {
		// Clears the preferences that useCloud and the storage switch wrote, so later test classes
		// start without this account.
		Preferences.userRoot().node("rezeptsuite6").clear();
		cloud.stop();
	}

	private static PersistenceService service() {
		return PersistenceService.getInstance();
	}

	private static List<String> names(List<Recipe> recipes) {
		return recipes.stream().map(Recipe::getName).collect(Collectors.toList());
	}

	private static List<String> categoryNames(List<BOKategorie> categories) {
		return categories.stream().map(BOKategorie::getName).collect(Collectors.toList());
	}

	private static BOKategorie category(String name) {
		BOKategorie category = service().createCategory(name);
		service().save(category, DbOperation.INSERT);
		return category;
	}

	/** A recipe made as the screens make one, saved, and read back from the cloud. */
	private static CayenneRecipe recipe(String name, BOKategorie category, int position, String... ingredients) {
		// Each recipe gets the preparation text Backen and one category link at the given
		// position. Ingredient positions follow the argument order, starting at 0.
		ObjectContext context = service().getContext();
		BORezept recipe = context.newObject(BORezept.class);
		recipe.setName(name);
		recipe.setToZubereitung(context.newObject(BOZubereitung.class));
		recipe.getToZubereitung().setText("Backen");
		for (int i = 0; i < ingredients.length; i++) {
			BOZutate ingredient = context.newObject(BOZutate.class);
			ingredient.setName(ingredients[i]);
			ingredient.setPosition(i);
			recipe.addToZutateArray(ingredient);
		}
		BOKategorieRez link = context.newObject(BOKategorieRez.class);
		link.setToKategorie(category);
		link.setRezPos(position);
		recipe.addToKategorieRezArray(link);
		service().save(recipe, DbOperation.INSERT);
		// Looks the recipe up again by the remote id the save assigned; the tests use the cast
		// CayenneRecipe for its remote id and image list.
		return (CayenneRecipe) service().findRecipe(recipe.getRemoteId());
	}

	@Test
	void theStartLoadsTheCloudCategories() {
		assertEquals(StorageMode.CLOUD, service().storageModeProperty().get());
		assertTrue(categoryNames(service().getCategoryData().getCategories()).contains("Suppen"));
	}

	@Test
	void anExpiredAccessTokenIsRefreshed() throws Exception {
		// The first token is kept so the one fetched after the wait can be compared with it.
		String token = AuthService.getInstance().getBearerToken();
		// a password sign-in would fail now: only the refresh token can give a new access token
		Settings.getInstance().setString("cloudPass", "falsch");
		// The finally block restores the right password, so the shared account keeps signing in
		// for the other tests even when the assertion fails.
		try {
			// 2100 ms is just over two seconds. The assertion only passes if the first token has
			// expired by then and the refresh token produced a different one.
			Thread.sleep(2100);
			String refreshed = AuthService.getInstance().getBearerToken();
			assertNotEquals(token, refreshed);
			// A real server call made with the refreshed token.
			CategoryService.getInstance().refresh();
		} finally {
			Settings.getInstance().setString("cloudPass", "geheim");
		}
	}

	@Test
	void aCategoryAndARecipeWithAnImageAreCreatedFoundChangedAndDeleted() throws Exception {
		BOKategorie cakes = category("Kuchen");
		ObjectContext context = service().getContext();
		BORezept recipe = context.newObject(BORezept.class);
		recipe.setName("Apfelkuchen");
		recipe.setToZubereitung(context.newObject(BOZubereitung.class));
		recipe.getToZubereitung().setText("Äpfel schälen");
		for (String name : new String[] { "Mehl", "Äpfel", "Zimt" }) {
			BOZutate ingredient = context.newObject(BOZutate.class);
			ingredient.setName(name);
			// The position is taken from the current list size, so Mehl, Äpfel and Zimt get 0, 1
			// and 2 in array order.
			ingredient.setPosition(recipe.getZutateArray().size());
			recipe.addToZutateArray(ingredient);
		}
		BOKategorieRez link = context.newObject(BOKategorieRez.class);
		link.setToKategorie(cakes);
		link.setRezPos(0);
		recipe.addToKategorieRezArray(link);
		byte[] picture = { 1, 2, 3, 4, 5 };
		// The bytes are written where ImageFileResolver places a preview named apfel.jpg, the same
		// path the BOImage carries. The check below reads these five bytes back from the server.
		File file = ImageFileResolver.resolve(ImageSize.PREVIEW, "apfel.jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), picture);
		BOImage image = context.newObject(BOImage.class);
		image.setImagepath("apfel.jpg");
		image.setDefault(true);
		recipe.addToImageArray(image);
		service().save(recipe, DbOperation.INSERT);

		List<Recipe> listed = service().getRecipesByCategory(cakes);
		assertEquals(List.of("Apfelkuchen"), names(listed));
		CayenneRecipe found = (CayenneRecipe) listed.get(0);
		// After the save, the listed recipe's image path is a URL on the server. Reading it with
		// the bearer token must return exactly the five bytes written above.
		HttpURLConnection connection = (HttpURLConnection) new URL(found.getImageArray().get(0).getImagepath()).openConnection();
		connection.setRequestProperty("Authorization", "Bearer " + AuthService.getInstance().getBearerToken());
		assertArrayEquals(picture, connection.getInputStream().readAllBytes());
		// Name search finds apfel in Apfelkuchen despite the case, and text search finds zimt from
		// the Zimt ingredient. Hefe occurs nowhere in the recipe.
		assertEquals(List.of("Apfelkuchen"), names(service().searchRecipesByName("apfel")));
		assertEquals(List.of("Apfelkuchen"), names(service().searchRecipesByText("zimt")));
		assertTrue(service().searchRecipesByText("Hefe").isEmpty());
		// The ingredients and preparation are compared only after loadRecipeDetails has filled in
		// the found recipe's details.
		RecipeClient.getInstance().loadRecipeDetails(found, true);
		assertEquals(List.of("Mehl", "Äpfel", "Zimt"), found.getZutateArray().stream().map(BOZutate::getName).collect(Collectors.toList()));
		assertEquals("Äpfel schälen", found.getToZubereitung().getText());
		// The image flagged with setDefault(true) must come back as the recipe's default image,
		// identified by its remote id.
		assertEquals(found.getImageArray().get(0).getRemoteId(), found.getDefaultImageId());

		found.setName("Apfeltorte");
		service().save(found, DbOperation.UPDATE);
		// Both the recipe and its category are renamed with UPDATE. The category list is refreshed
		// before the new name Torten is looked for.
		cakes.setName("Torten");
		service().save(cakes, DbOperation.UPDATE);
		assertEquals(List.of("Apfeltorte"), names(service().searchRecipesByName("torte")));
		CategoryService.getInstance().refresh();
		assertTrue(categoryNames(CategoryService.getInstance().categoriesProperty().get().getCategories()).contains("Torten"));

		// The recipe is deleted first and the category is checked to be empty. The category is
		// deleted after that, and a refresh confirms it is gone.
		service().save(found, DbOperation.DELETE);
		assertTrue(service().getRecipesByCategory(cakes).isEmpty());
		service().deleteCategories(new BOKategorie[] { cakes });
		CategoryService.getInstance().refresh();
		assertTrue(!categoryNames(CategoryService.getInstance().categoriesProperty().get().getCategories()).contains("Torten"));
	}

	@Test
	void aListedRecipesImageOnAnotherHostIsFetchedWithoutTheBearerToken() throws Exception {
		// Records the Authorization header of each request, with a missing header turned into the
		// text null by String.valueOf. A CopyOnWriteArrayList is used because the server's handler
		// thread adds to it while the test thread reads.
		List<String> authorizations = new CopyOnWriteArrayList<>();
		// Port 0 lets the system choose a free loopback port for an image server separate from the
		// CloudServer.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/", exchange -> {
			authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			// Answers 404 with no body; only the headers that arrived matter.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		images.start();
		try {
			CayenneRecipe recipe = recipe("Bauernbrot", category("Brote"), 0);
			BOImage image = new BOImage();
			image.setImagepath("http://localhost:" + images.getAddress().getPort() + "/brot.jpg");
			recipe.addToImageArray(image);
			// Creating the list item on the FX thread leads to the image request. The loop waits
			// up to 50 times 100 ms, five seconds, for it.
			FxToolkit.onFx(() -> RecipeListItem.create(recipe, null, 0));
			for (int i = 0; i < 50 && authorizations.isEmpty(); i++) {
				Thread.sleep(100);
			}
			// Exactly one request arrived and it carried no Authorization header, so the bearer
			// token was not sent to this server.
			assertEquals(List.of("null"), authorizations);
		} finally {
			images.stop(0);
		}
	}

	@Test
	void aRecipeMovesWithinItsCategory() {
		// Roggenbrot is at position 0 and Brötchen at 1. Moving Brötchen to 0 must list it first.
		BOKategorie breads = category("Brot");
		recipe("Roggenbrot", breads, 0);
		CayenneRecipe rolls = recipe("Brötchen", breads, 1);
		service().reorderRecipe(rolls, breads, 0);
		assertEquals(List.of("Brötchen", "Roggenbrot"), names(service().getRecipesByCategory(breads)));
	}

	@Test
	void layoutsAreSavedAndLoaded() {
		CayenneRecipe recipe = recipe("Gulasch", category("Fleisch"), 0, "Rind");
		// Index 1 of the page's layout boxes holds the title box, which is moved 10 points to the
		// right and saved.
		BOPage page = PrintLayoutClient.getInstance().loadLayout(recipe, recipe.getRemoteId());
		BOBox title = page.getLayoutBoxes()[1].stream().filter(b -> b.getBoxType() == BoxType.BOXTYPE_TITLE).findFirst().get();
		title.setX(title.getX() + 10);
		PrintLayoutClient.getInstance().saveLayout(page, false);
		// The save gives the page the recipe's remote id, and loading it again returns the moved
		// x.
		assertEquals(recipe.getRemoteId(), page.getRemoteId());
		BOPage read = PrintLayoutClient.getInstance().loadLayout(recipe, recipe.getRemoteId());
		assertEquals(title.getX(), read.getLayoutBoxes()[1].stream().filter(b -> b.getBoxType() == BoxType.BOXTYPE_TITLE).findFirst().get().getX());

		// The week print layout has seven boxes in its list at index 3. The first box's height of
		// 50 must survive a save and a reload.
		BOPage week = RecipeCalendarClient.getInstance().loadPrintLayout();
		assertEquals(7, week.getLayoutBoxes()[3].size());
		week.getLayoutBoxes()[3].get(0).setHeight(50);
		RecipeCalendarClient.getInstance().savePrintLayout(week);
		assertEquals(50, RecipeCalendarClient.getInstance().loadPrintLayout().getLayoutBoxes()[3].get(0).getHeight());
	}

	@Test
	void aCalendarEntryIsAddedAndRemoved() {
		CayenneRecipe recipe = recipe("Eintopf", category("Eintöpfe"), 0);
		LocalDate day = LocalDate.of(2025, 3, 12);
		// The entry is built by hand with the recipe's remote id and the start of the day in the
		// system zone, much as TestDatabase.plan does. It is then sent straight to the client.
		BOCalendarEntry entry = new BOCalendarEntry();
		entry.setRecipeId(recipe.getRemoteId());
		entry.setDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		RecipeCalendarClient.getInstance().addCalendarEntry(entry);

		// The range end counts: the two days before day up to day itself give the one entry, while
		// the seven days after give none.
		List<BOCalendarEntry> entries = RecipeCalendarClient.getInstance().loadCalendarEntries(day.minusDays(2), day);
		assertEquals(1, entries.size());
		assertEquals(day, entries.get(0).getLocalDate());
		assertEquals("Eintopf", entries.get(0).getRecipe().getName());
		assertTrue(RecipeCalendarClient.getInstance().loadCalendarEntries(day.plusDays(1), day.plusDays(7)).isEmpty());
		// Deletes by the remote id that adding the entry assigned to it.
		RecipeCalendarClient.getInstance().deleteCalendarEntry(entry.getRemoteId());
		assertTrue(RecipeCalendarClient.getInstance().loadCalendarEntries(day, day).isEmpty());
	}

	@Test
	void theShoppingListIsKeptInTheCloud() {
		CayenneRecipe recipe = recipe("Pfannkuchen", category("Süßes"), 0, "Mehl", "Milch");
		// An entry made from the recipe carries its ingredients, which must come back as Mehl and
		// Milch in that order.
		BOShoppingEntry entry = new BOShoppingEntry(recipe);
		ShoppingRemote.getInstance().saveEntries(List.of(entry));

		List<BOShoppingEntry> entries = ShoppingRemote.getInstance().loadEntries();
		assertEquals("Pfannkuchen", entries.get(0).getRecipe().getName());
		assertEquals(List.of("Mehl", "Milch"), entries.get(0).getIngredients().stream().map(i -> i.getIngredient().getName()).collect(Collectors.toList()));
		// After the delete the cloud list must be empty; no other test here stores shopping
		// entries.
		ShoppingRemote.getInstance().deleteEntry(entry.getExternalId());
		assertTrue(ShoppingRemote.getInstance().loadEntries().isEmpty());
	}

	@Test
	void switchingTheStorageLoadsTheOtherStoresCategories() {
		// After the storage mode switches to local, only Lokal is listed, because useCloud emptied
		// the work directory and the local store held nothing before.
		Settings.getInstance().setBoolean("useLocal", true);
		service().storageModeProperty().set(StorageMode.LOCAL);
		BOKategorie local = service().createCategory("Lokal");
		service().save(local, DbOperation.INSERT);
		assertEquals(List.of("Lokal"), categoryNames(service().getCategoryData().getCategories()));

		// Switching back shows the cloud categories with Suppen and without Lokal, and leaves
		// cloud mode set for tests that run afterwards.
		Settings.getInstance().setBoolean("useLocal", false);
		service().storageModeProperty().set(StorageMode.CLOUD);
		assertTrue(categoryNames(service().getCategoryData().getCategories()).contains("Suppen"));
		assertTrue(!categoryNames(service().getCategoryData().getCategories()).contains("Lokal"));
	}
}
