/*
 * Drives the recipe editor on the FX thread against the test database. A recipe set in the
 * edit-recipe property opens in the editor, and the test fills its fields, ingredient lines,
 * categories and images through the controller's nodes, then saves or cancels. Each test then
 * restarts the database and reads the recipe back. It also checks on disk the image files of every
 * ImageSize. The single editor is built once and shared by all tests.
 */
package evbeRel.fx.ui.ctrl;

import static evbeRel.FxToolkit.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.TestDatabase;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.model.ImageSize;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.service.db.DatabaseLauncher;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.db.PersistenceService;

class RecipeEditControllerTest {

	private static RecipeEditController editor;

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
		// as the main window builds it at start, so that it answers the edit recipe
		editor = onFx(() -> ApplicationContext.getUI_APP_COMPONENT().recipeEditController());
	}

	private static File picture(String name, int width, int height) throws Exception {
		// Writes a black image of the given size under workDirectory/pictures, taking the format
		// from the extension: "tomate.jpg" gives "jpg".
		File file = new File(System.getProperty("workDirectory"), "pictures/" + name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}

	/** A stored recipe with one stored image ("name".png in every size). */
	private static BORezept recipeWithImage(String name, String[] lines, BOKategorie... categories) throws Exception {
		// Saved first, then saved again with the image attached; a 10 by 10 PNG is written at the
		// resolved path of each size, so the tests can see which files survive.
		BORezept recipe = TestDatabase.recipe(name, "", 0, lines, categories);
		BOImage image = PersistenceService.getInstance().getContext().newObject(BOImage.class);
		image.setImagepath(name + ".png");
		recipe.addToImageArray(image);
		PersistenceService.getInstance().save(recipe, DbOperation.UPDATE);
		for (ImageSize size : ImageSize.values()) {
			File file = ImageFileResolver.resolve(size, name + ".png");
			file.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", file);
		}
		return recipe;
	}

	private static HBox line(int index) {
		// Each ingredient line is a child HBox of the pane, in display order; press finds its
		// buttons by child index.
		return (HBox) editor.ingredientsEditController.ingredientsPane.getChildren().get(index);
	}

	/**
	 * Finds the field by style class, e.g. "amount" looks up ".ingredient-amount".
	 */
	private static void type(int index, String field, String text) {
		((TextField) line(index).lookup(".ingredient-" + field)).setText(text);
	}

	/** The line's buttons: 4 up, 5 down, 6 remove. */
	private static void press(int index, int button) {
		((Button) line(index).getChildren().get(button)).fire();
	}

	/**
	 * Calls the node's click handler directly with a null event, so no real mouse input is
	 * involved.
	 */
	private static void clickImage(int index, String button) {
		((Node) editor.imagesPane.getChildren().get(index)).lookup(button).getOnMouseClicked().handle(null);
	}

	/**
	 * Restarts the database before reading, so the values compared are those that outlast a
	 * restart rather than objects the editor still holds.
	 */
	private static BORezept readBack(String id) throws Exception {
		DatabaseLauncher.getInstance().stop();
		DatabaseLauncher.getInstance().start();
		return PersistenceService.getInstance().findRecipe(id);
	}

	/**
	 * Each line in stored order, as BOZutate.toString renders it; a labelled line reads "Zum
	 * Anbraten:\n2 EL Öl".
	 */
	private static List<String> lines(BORezept recipe) {
		return recipe.getZutateArray().stream().map(BOZutate::toString).collect(Collectors.toList());
	}

	private static List<String> categories(BORezept recipe) {
		// Sorted so the assertion does not depend on the order in which the categories come back.
		return recipe.getCategories().stream().map(BOKategorie::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void aNewRecipeIsSavedWithItsLinesCategoriesAndImagesInEverySize() throws Exception {
		BOKategorie soups = TestDatabase.category("Suppen");
		BOKategorie quick = TestDatabase.category("Schnell");
		File tomato = picture("tomate.jpg", 1200, 800);
		File basil = picture("basilikum.png", 100, 300);
		BORezept recipe = onFx(() -> {
			// A recipe created for a category starts with that category checked, as the assertion
			// below confirms.
			BORezept created = PersistenceService.getInstance().createRecipe(soups);
			// Setting the property is what opens the editor and switches the active view.
			ApplicationContext.getEditRecipeProperty().set(created);
			assertEquals(View.RECIPE_EDIT, ApplicationContext.getActiveViewProperty().get());
			assertEquals(List.of(soups), List.copyOf(editor.categoriesPickController.getCheckedCategories()));
			editor.tfName.setText("Tomatensuppe");
			editor.rating.setRating(4);
			editor.cbCountry.setValue("IT");
			editor.tfAmount.setText("4");
			editor.cbAmountType.setValue("Personen");
			editor.taPreparation.setText("Alles kochen.");
			// Three empty lines, filled by index below.
			for (int i = 0; i < 3; i++) {
				editor.ingredientsEditController.addClicked();
			}
			type(0, "amount", "1");
			type(0, "unit", "kg");
			type(0, "name", "Tomaten");
			type(1, "name", "Salz");
			type(2, "amount", "2");
			type(2, "unit", "EL");
			type(2, "name", "Öl");
			type(2, "label", "Zum Anbraten");
			// Moves the third line up: Tomaten, Salz, Öl becomes Tomaten, Öl, Salz, the stored
			// order checked after the read-back.
			press(2, 4);
			editor.categoriesPickController.getCheckedCategories().add(quick);
			editor.addImage(tomato);
			editor.addImage(basil);
			// Marks the basil image as favourite, which later makes it the recipe's preview image.
			clickImage(1, "#favoriteButton");
			assertTrue(((Node) editor.imagesPane.getChildren().get(1)).lookup("#favoriteButton").getStyleClass().contains("favorit"));
			// Saving closes the editor: the edit property is cleared and another view becomes
			// active.
			editor.saveClicked();
			return created;
		});
		assertNull(ApplicationContext.getEditRecipeProperty().get());
		assertFalse(ApplicationContext.getActiveViewProperty().get() == View.RECIPE_EDIT);

		BORezept read = readBack(recipe.getId());
		assertEquals("Tomatensuppe", read.getName());
		assertEquals(4, read.getRating());
		assertEquals("IT", read.getCountry());
		assertEquals("4", read.getToZubereitung().getAnzahl());
		assertEquals("Personen", read.getToZubereitung().getAnzahltyp());
		assertEquals("Alles kochen.", read.getToZubereitung().getText());
		assertEquals(List.of("1 kg Tomaten", "Zum Anbraten:\n2 EL Öl", "Salz"), lines(read));
		assertEquals(List.of("Schnell", "Suppen"), categories(read));
		assertEquals("basilikum.png", ImageFileResolver.resolve(read, ImageSize.PREVIEW).getImagepath());
		assertEquals(2, read.getImageArray().size());
		BufferedImage preview = ImageIO.read(ImageFileResolver.resolve(ImageSize.PREVIEW, "tomate.jpg"));
		BufferedImage web = ImageIO.read(ImageFileResolver.resolve(ImageSize.WEB, "tomate.jpg"));
		// The expectations keep the 3:2 ratio with the fraction dropped: 1200x800 at width 560
		// gives 800*560/1200 = 373.3, so 373; at width 160 it gives 106.7, so 106.
		assertEquals(List.of(560, 373, 160, 106), List.of(preview.getWidth(), preview.getHeight(), web.getWidth(), web.getHeight()));
		// The expected 53 follows when the taller side of the 100x300 image is brought to 160:
		// 100*160/300 = 53.3.
		assertEquals(53, ImageIO.read(ImageFileResolver.resolve(ImageSize.WEB, "basilikum.png")).getWidth());
		assertTrue(ImageFileResolver.resolve(ImageSize.PREVIEW, "basilikum.png").exists());
	}

	@Test
	void editingRemovesALineACategoryAndAnImageWithItsFiles() throws Exception {
		BOKategorie bread = TestDatabase.category("Brot");
		BOKategorie baking = TestDatabase.category("Backen");
		// Three lines and two categories, with one image whose files exist in every size.
		BORezept recipe = recipeWithImage("Roggenbrot", new String[] { "Mehl", "Wasser", "Salz" }, bread, baking);
		onFx(() -> {
			ApplicationContext.getEditRecipeProperty().set(recipe);
			assertEquals("Roggenbrot", editor.tfName.getText());
			assertEquals(3, editor.ingredientsEditController.ingredientsPane.getChildren().size());
			// Removes the middle line, Wasser.
			press(1, 6);
			editor.categoriesPickController.getCheckedCategories().remove(baking);
			// Deleting takes the image's tile out of the pane at once; its files are checked after
			// the save.
			clickImage(0, "#deleteButton");
			assertTrue(editor.imagesPane.getChildren().isEmpty());
			editor.saveClicked();
			return null;
		});

		BORezept read = readBack(recipe.getId());
		assertEquals(List.of("Mehl", "Salz"), lines(read));
		// Positions are renumbered after the removal, leaving no gap where Wasser was.
		assertEquals(List.of(0, 1), read.getZutateArray().stream().map(BOZutate::getPosition).collect(Collectors.toList()));
		assertEquals(List.of("Brot"), categories(read));
		assertTrue(read.getImageArray().isEmpty());
		for (ImageSize size : ImageSize.values()) {
			assertFalse(ImageFileResolver.resolve(size, "Roggenbrot.png").exists());
		}
	}

	@Test
	void cancelLeavesTheStoredRecipeAndItsImageFilesUnchanged() throws Exception {
		BOKategorie rice = TestDatabase.category("Reis");
		BOKategorie asia = TestDatabase.category("Asien");
		BORezept recipe = recipeWithImage("Risotto", new String[] { "Reis" }, rice);
		// Added only in the session that is cancelled, so no file of it may exist in any size
		// afterwards.
		File added = picture("parmesan.jpg", 50, 50);
		onFx(() -> {
			ApplicationContext.getEditRecipeProperty().set(recipe);
			editor.tfName.setText("Paella");
			// Removes the only line before adding a new one, so the edited recipe differs in its
			// name, lines, categories and images.
			press(0, 6);
			editor.ingredientsEditController.addClicked();
			type(0, "name", "Safran");
			editor.categoriesPickController.getCheckedCategories().clear();
			editor.categoriesPickController.getCheckedCategories().add(asia);
			clickImage(0, "#deleteButton");
			editor.addImage(added);
			// Cancel clears the edit property and leaves the editor, just as save does.
			editor.cancelClicked();
			return null;
		});
		assertNull(ApplicationContext.getEditRecipeProperty().get());
		assertFalse(ApplicationContext.getActiveViewProperty().get() == View.RECIPE_EDIT);

		// a later save of other changes stores none of the cancelled ones
		PersistenceService.getInstance().getContext().commitChanges();
		BORezept read = readBack(recipe.getId());
		assertEquals("Risotto", read.getName());
		assertEquals(List.of("Reis"), lines(read));
		assertEquals(List.of("Reis"), categories(read));
		assertEquals(List.of("Risotto.png"), read.getImageArray().stream().map(BOImage::getImagepath).collect(Collectors.toList()));
		for (ImageSize size : ImageSize.values()) {
			assertTrue(ImageFileResolver.resolve(size, "Risotto.png").exists());
			assertFalse(ImageFileResolver.resolve(size, "parmesan.jpg").exists());
		}
	}
}
