/*
 * Exercises PersistenceService against the database that TestDatabase starts once before the
 * class. It covers a recipe with categories, ingredients and an image read back after
 * DatabaseLauncher stops and starts, search by name and by text, the order of recipes within a
 * category, and switching DatabaseManager between two databases. All tests share that one database
 * and the singleton services, so data one test stores stays visible to any test run after it.
 */
package evbeRel.service.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.TestDatabase;
import evbeRel.model.BODatabase;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.DatabaseManager;

class PersistenceServiceTest {

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
	}

	/**
	 * Keeps the list's order, so the assertions compare order as well as names.
	 */
	private static List<String> names(List<Recipe> recipes) {
		return recipes.stream().map(Recipe::getName).collect(Collectors.toList());
	}

	@Test
	void aRecipeIsFoundAgainAfterTheServerRestarts() throws Exception {
		BOKategorie soups = TestDatabase.category("Suppen");
		BOKategorie quick = TestDatabase.category("Schnell");
		BORezept recipe = TestDatabase.recipe("Linsensuppe", "Linsen kochen", 0, new String[] { "Linsen", "Möhren" }, soups, quick);
		// The image is made in the recipe's context and attached before the single save. That save
		// must therefore store it too, or its path cannot come back after the restart.
		BOImage image = PersistenceService.getInstance().getContext().newObject(BOImage.class);
		image.setImagepath("linsen.jpg");
		image.setDefault(true);
		recipe.addToImageArray(image);
		PersistenceService.getInstance().save(recipe, DbOperation.UPDATE);
		String id = recipe.getId();

		// After the stop and start, the read has to build a new object from storage, which
		// assertNotSame checks against the instance the test still holds.
		DatabaseLauncher.getInstance().stop();
		DatabaseLauncher.getInstance().start();

		BORezept read = PersistenceService.getInstance().findRecipe(id);
		assertNotSame(recipe, read);
		assertEquals("Linsensuppe", read.getName());
		assertEquals("Linsen kochen", read.getToZubereitung().getText());
		assertEquals(List.of("Linsen", "Möhren"), read.getZutateArray().stream().map(z -> z.getName()).collect(Collectors.toList()));
		// Sorted first because only which categories are present is checked, not their order:
		// Schnell sorts before Suppen.
		assertEquals(List.of("Schnell", "Suppen"), read.getCategories().stream().map(BOKategorie::getName).sorted().collect(Collectors.toList()));
		assertEquals("linsen.jpg", ImageFileResolver.resolve(read, null).getImagepath());
		// Exactly two categories are expected after the restart, matching the two this test made.
		assertEquals(2, PersistenceService.getInstance().getCategoryData().getCategories().size());
	}

	@Test
	void searchFindsByNameAndByPreparationOrIngredient() {
		BOKategorie category = TestDatabase.category("Backen");
		// Apfelkuchen is created first and given 1, Brot second and given 0. The listing by
		// category at the end still expects Brot before Apfelkuchen.
		TestDatabase.recipe("Apfelkuchen", "Teig kneten", 1, new String[] { "Mehl", "Äpfel" }, category);
		TestDatabase.recipe("Brot", "Über Nacht gehen lassen", 0, new String[] { "Roggenmehl" }, category);

		assertEquals(List.of("Apfelkuchen"), names(PersistenceService.getInstance().searchRecipesByName("kuchen")));
		assertTrue(PersistenceService.getInstance().searchRecipesByName("Torte").isEmpty());
		// MEHL in capitals matches the ingredients Mehl and Roggenmehl, so this search ignores
		// case and matches parts of words. The later query nacht finds Brot only through its
		// preparation text.
		assertEquals(List.of("Apfelkuchen", "Brot"), names(PersistenceService.getInstance().searchRecipesByText("MEHL")));
		assertEquals(List.of("Brot"), names(PersistenceService.getInstance().searchRecipesByText("nacht")));
		assertTrue(PersistenceService.getInstance().searchRecipesByText("Zimt").isEmpty());
		// in their order within the category
		assertEquals(List.of("Brot", "Apfelkuchen"), names(PersistenceService.getInstance().getRecipesByCategory(category)));
	}

	@Test
	void aRecipeAddedToACategoryComesLastInItAndACategoryNotYetStoredIsNoneOfTheStoredOnes() {
		BOKategorie salads = TestDatabase.category("Salate");
		TestDatabase.recipe("Gurkensalat", "Hobeln", 0, new String[] { "Gurke" }, salads);
		// Created with no category and added to Salate afterwards, so the listing must put it
		// behind Gurkensalat, which was in Salate from the start.
		BORezept recipe = TestDatabase.recipe("Nudelsalat", "Kochen", 0, new String[] { "Nudeln" });
		recipe.addKategorie(salads);
		PersistenceService.getInstance().save(recipe, DbOperation.UPDATE);
		assertEquals(List.of("Gurkensalat", "Nudelsalat"), names(PersistenceService.getInstance().getRecipesByCategory(salads)));

		BOKategorie unsaved = PersistenceService.getInstance().createCategory("Neu");
		BORezept fresh = PersistenceService.getInstance().createRecipe(unsaved);
		try {
			assertFalse(fresh.isInCategory(salads.getId()));
			// For a category it is not in, the recipe reports index 0.
			assertEquals(0, fresh.getRezeptIndex(salads.getId()));
		} finally {
			PersistenceService.getInstance().getCategoryData().removeCategory(unsaved);
			PersistenceService.getInstance().getContext().rollbackChanges();
		}
	}

	@Test
	void switchingDatabasesShowsTheOtherOnesCategories() throws Exception {
		DatabaseManager manager = DatabaseManager.getInstance();
		BODatabase first = manager.getDatabase();
		TestDatabase.category("Nur in der ersten");
		BODatabase second = new BODatabase("Zweite", "second");
		manager.getDatabases().add(second);
		manager.saveDatabases();

		// Once the second database is loaded, none of the first one's categories may show.
		DatabaseLauncher.getInstance().loadDatabase(second);
		assertTrue(PersistenceService.getInstance().getCategoryData().getCategories().isEmpty());
		TestDatabase.category("Nur in der zweiten");

		// Back on the first database, its own category is present and the one made in the second
		// is not.
		DatabaseLauncher.getInstance().loadDatabase(first);
		List<String> names = PersistenceService.getInstance().getCategoryData().getCategories().stream().map(BOKategorie::getName)
				.collect(Collectors.toList());
		assertTrue(names.contains("Nur in der ersten"));
		assertTrue(!names.contains("Nur in der zweiten"));
		assertEquals(first, manager.getDatabase());
	}
}
