/*
 * Runs the REST server against a test database and checks its answers over HTTP. The setup starts
 * the database, picks a free port, starts the server on it and keeps a client target for its /v1
 * root that all tests share. The tests store categories, recipes, an image and a shopping entry,
 * then compare the listings, details, searches, shopping list, config and sync answers with them.
 * They also check the 404 answers and that the server mode starts without its own database.
 */
package evbeRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.fx.EvbeRel;
import evbeRel.model.BOShoppingEntry;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.dto.CategoryDTO;
import evbeRel.model.dto.ConfigDTO;
import evbeRel.model.dto.IngredientDTO;
import evbeRel.model.dto.RecipeDTO;
import evbeRel.model.dto.RecipeDetailsDTO;
import evbeRel.model.dto.ShoppingEntryDTO;
import evbeRel.model.dto.SyncDTO;
import evbeRel.service.ShoppingList;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.layout.RestClientFactory;

class ServerApplicationTest {

	private static WebTarget api;

	@BeforeAll
	static void server() throws Exception {
		TestDatabase.start();
		// Opening a socket on port 0 gets a free port from the system; the socket is closed before
		// the server binds that port, which goes into the property the server reads.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(ServerApplication.PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
		}
		ServerApplication.getInstance().start();
		api = RestClientFactory.createClient().target("http://localhost:" + System.getProperty(ServerApplication.PORT_PROPERTY) + "/v1");
	}

	private static List<String> names(List<RecipeDTO> recipes) {
		return recipes.stream().map(RecipeDTO::getName).collect(Collectors.toList());
	}

	private static List<RecipeDTO> recipes(WebTarget target) {
		return target.request().get(new GenericType<List<RecipeDTO>>() {
		});
	}

	@Test
	void theResourcesAnswerWithTheStoredData() {
		BOKategorie soups = TestDatabase.category("Suppen");
		BOKategorie quick = TestDatabase.category("Schnell");
		BORezept lentils = TestDatabase.recipe("Linsensuppe", "Linsen kochen", 1, new String[] { "Linsen", "Möhren" }, soups, quick);
		TestDatabase.recipe("Tomatensuppe", "Tomaten pürieren", 0, new String[] { "Tomaten" }, soups);
		BOImage image = PersistenceService.getInstance().getContext().newObject(BOImage.class);
		image.setImagepath("linsen.jpg");
		lentils.addToImageArray(image);
		PersistenceService.getInstance().save(lentils, DbOperation.UPDATE);
		ShoppingList.getInstance().addEntry(new BOShoppingEntry(lentils));

		List<CategoryDTO> categories = api.path("categories").request().get(new GenericType<List<CategoryDTO>>() {
		});
		// containsAll rather than equality, since other tests in the class also add categories to
		// the shared database.
		assertTrue(categories.stream().map(c -> c.getId() + " " + c.getName()).collect(Collectors.toList())
				.containsAll(List.of(soups.getId() + " Suppen", quick.getId() + " Schnell")));
		assertEquals(List.of("Tomatensuppe", "Linsensuppe"), names(recipes(api.path("recipes/category/" + soups.getId()))));

		RecipeDetailsDTO details = api.path("recipes/" + lentils.getId()).request().get(RecipeDetailsDTO.class);
		assertEquals("Linsensuppe", details.getName());
		assertEquals("Linsen kochen", details.getPreparation());
		assertEquals(List.of("Linsen", "Möhren"), details.getIngredients().stream().map(IngredientDTO::getName).collect(Collectors.toList()));
		// Categories are sorted before comparing, as the details give them in no fixed order.
		assertEquals(List.of("Schnell", "Suppen"), details.getCategories().stream().map(CategoryDTO::getName).sorted().collect(Collectors.toList()));
		assertEquals(List.of("linsen.jpg"), details.getImages());

		// Name search ignores case, so SUPPE matches both names. Text search finds the ingredient
		// Möhren from lowercase input, and only in the lentil recipe.
		assertEquals(List.of("Linsensuppe", "Tomatensuppe"), names(recipes(api.path("search/name").queryParam("q", "SUPPE"))));
		assertEquals(List.of("Linsensuppe"), names(recipes(api.path("search/text").queryParam("q", "möhren"))));

		List<ShoppingEntryDTO> shopping = api.path("shoppinglist").request().get(new GenericType<List<ShoppingEntryDTO>>() {
		});
		// The first shopping entry is the lentil recipe added above, with its two ingredients.
		assertEquals("Linsensuppe", shopping.get(0).getRecipeName());
		assertEquals(2, shopping.get(0).getIngredients().size());

		ConfigDTO config = api.path("config").request().get(ConfigDTO.class);
		assertEquals(EvbeRel.VERSION[1], config.getVersion());
		assertEquals("de", config.getLanguage());
	}

	@Test
	void anUnknownRecipeOrCategoryAnswers404() {
		assertEquals(404, api.path("recipes/no-such-id").request().get().getStatus());
		assertEquals(404, api.path("recipes/category/no-such-id").request().get().getStatus());
	}

	@Test
	void theServerModeStartsTheRestServerAlsoWhenTheDatabaseCannotStart() throws Exception {
		// the database port is held by the database this test started, so the server mode's own
		// database start fails
		final String port = System.getProperty(ServerApplication.PORT_PROPERTY);
		// A second free port keeps this server apart from the one the setup started; the old port
		// is restored in finally for the other tests.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(ServerApplication.PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
		}
		try {
			EvbeRel.main(new String[] { "server" });
			assertEquals(200, RestClientFactory.createClient().target("http://localhost:" + System.getProperty(ServerApplication.PORT_PROPERTY) + "/v1/config")
					.request().get().getStatus());
		} finally {
			System.setProperty(ServerApplication.PORT_PROPERTY, port);
		}
	}

	@Test
	void theSyncStateRisesWithEachSaveAndNamesTheObjectSaved() {
		SyncDTO before = api.path("sync").request().get(SyncDTO.class);
		BOKategorie category = TestDatabase.category("Neu");

		// Asking with the earlier version returns only the changes after it: the one saved
		// category, named by entity and id.
		SyncDTO after = api.path("sync").queryParam("since", before.getVersion()).request().get(SyncDTO.class);
		assertTrue(after.getVersion() > before.getVersion());
		assertEquals(List.of("BOKategorie:" + category.getId()), after.getChangedObjects());
	}
}
