/*
 * Setting ApplicationContext's edit recipe calls start, which loads the view once, fills the
 * fields from the recipe and brings RECIPE_EDIT to the top of the view stack. While the editor is
 * open, ingredient lines, images and the favourite change the recipe's objects in the persistence
 * context directly. The form fields reach the recipe only in saveClicked, which also orders the
 * ingredients, relinks the categories and writes new image files before saving. Files of removed
 * stored images are deleted after the save. Cancel rolls the context back, and both paths end in
 * close.
 */
package evbeRel.fx.ui.ctrl;

import org.controlsfx.control.Rating;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Dimension2D;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.stage.FileChooser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.ImageListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.fx.ui.service.Utils;
import evbeRel.model.ImageSize;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.ImageScaler;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.db.PersistenceService;

/**
 * Controller of the recipe editor, opened by setting ApplicationContext's edit recipe. The recipe is
 * changed in the database context: save commits the changes, cancel rolls them back, and either way
 * the edit recipe goes back to null.
 */
public class RecipeEditController implements StartableController {

	/**
	 * The code the recipe view shows as "no country".
	 */
	private static final String NO_COUNTRY = "aa";

	/**
	 * Holds the favourite; refreshUI sets it from the recipe, and the list items can set it when
	 * the user picks a favourite.
	 */
	private final SimpleObjectProperty<BOImage> defaultImageProperty = new SimpleObjectProperty<>();
	// Bilder, deren Dateien erst beim Speichern gelöscht werden (Abbrechen stellt sie wieder her)
	private final List<String> deletedImagePaths = new ArrayList<>();

	MainController mainController;
	CategoriesPickController categoriesPickController;
	IngredientsEditController ingredientsEditController;

	@FXML
	Node recipeEditView;
	@FXML
	TextField tfName;
	@FXML
	Rating rating;
	@FXML
	TextField tfAmount;
	@FXML
	ComboBox<String> cbAmountType;
	@FXML
	TextField tfTime;
	@FXML
	ComboBox<String> cbTimeUnit;
	@FXML
	ComboBox<String> cbCountry;
	@FXML
	TextArea taPreparation;
	@FXML
	TextArea taNotes;
	@FXML
	FlowPane imagesPane;

	/**
	 * Setting ApplicationContext's edit recipe opens the editor on it. The injected fields are set
	 * only after construction, so the listener reads them when it runs.
	 */
	public RecipeEditController() {
		// A null value, set by close, is ignored, so closing never reopens the editor; another
		// non-null recipe refills the open editor.
		ApplicationContext.getEditRecipeProperty().addListener((ChangeListener<Recipe>) (observable, oldValue, newValue) -> {
			if (newValue != null) {
				start();
			}
		});
	}

	@Override
	public void postConstruct() {
		// cbCountry must already be set here, as initCountries fills it.
		initCountries();
		// The image marked as favourite becomes the recipe's only default image.
		defaultImageProperty.addListener((ChangeListener<BOImage>) (observable, oldValue, newValue) -> {
			if (newValue != null) {
				for (final BOImage image : editRecipe().getImageArray()) {
					// Only flags that differ are written. For example, with three images and the
					// second picked, the second is set true and any other image that was default
					// is set false.
					if (image.isDefault() != (image == newValue)) {
						image.setDefault(image == newValue);
					}
				}
				// Rebuilds the image items so the favourite mark follows the new choice.
				showImages();
			}
		});
		// runLater puts the picker refresh on the JavaFX application thread, whatever thread
		// invalidates the data.
		PersistenceService.getInstance().recipeDataProperty()
				.addListener((InvalidationListener) observable -> Platform.runLater(categoriesPickController::recipeDataChanged));
	}

	/**
	 * Shows the editor on ApplicationContext's edit recipe; the view is loaded on the first call.
	 */
	public void start() {
		// A null view means the FXML was never loaded; the loader sets the @FXML fields.
		if (recipeEditView == null) {
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/recipeEdit.fxml")).load();
		}
		// Reads the recipe already set in the property whose listener called start.
		refreshUI(editRecipe());
		// lists the categories created since the data was loaded, too
		categoriesPickController.recipeDataChanged();
		// If RECIPE_EDIT is already on the stack, addView moves it to the top.
		ApplicationContext.addView(View.RECIPE_EDIT);
	}

	public Node getRootNode() {
		return recipeEditView;
	}

	private static BORezept editRecipe() {
		return (BORezept) ApplicationContext.getEditRecipeProperty().get();
	}

	private void initCountries() {
		cbCountry.getItems().add(NO_COUNTRY);
		// The no-country code comes first, then the ISO codes sorted by their country names in the
		// default locale's language.
		cbCountry.getItems().addAll(Stream.of(Locale.getISOCountries()).sorted((a, b) -> countryName(a).compareTo(countryName(b)))
				.collect(Collectors.toList()));
		cbCountry.setCellFactory(list -> new CountryCell());
		cbCountry.setButtonCell(new CountryCell());
	}

	private static String countryName(final String code) {
		return NO_COUNTRY.equals(code) ? "-" : new Locale(Locale.getDefault().getLanguage(), code).getDisplayCountry();
	}

	/**
	 * A country with its flag, when there is one.
	 */
	private static class CountryCell extends ListCell<String> {
		@Override
		protected void updateItem(final String code, final boolean empty) {
			super.updateItem(code, empty);
			// A code without a flag image shows just its name.
			final Image flag = (empty || code == null) ? null : Utils.getCountryImage(code);
			setGraphic(flag != null ? new ImageView(flag) : null);
			setText((empty || code == null) ? null : countryName(code));
		}
	}

	private void refreshUI(final BORezept recipe) {
		tfName.setText(recipe.getName());
		// A recipe without a rating shows 0 stars.
		rating.setRating(recipe.getRating() != null ? recipe.getRating() : 0);
		cbCountry.setValue(recipe.getCountry());
		final BOZubereitung preparation = recipe.getToZubereitung();
		tfAmount.setText(preparation.getAnzahl());
		cbAmountType.setValue(preparation.getAnzahltyp());
		tfTime.setText(preparation.getZubereitungszeit());
		cbTimeUnit.setValue(preparation.getZubereitungseinheit());
		taPreparation.setText(preparation.getText());
		taNotes.setText(preparation.getSonstiges());
		ingredientsEditController.setRecipe(recipe);
		// Paths marked by an earlier, cancelled edit must not be deleted by a later save.
		deletedImagePaths.clear();
		// Takes the first image flagged default, or null when there is none. Null skips the
		// listener's loop, and an unchanged value fires no change, so showImages below still runs.
		defaultImageProperty.set(recipe.getImageArray().stream().filter(BOImage::isDefault).findFirst().orElse(null));
		showImages();
	}

	private void showImages() {
		// Every image gets a 130 by 130 item at WEB size.
		imagesPane.getChildren().setAll(editRecipe().getImageArray().stream()
				.map(image -> ImageListItem.create(image, ImageSize.WEB, null, new Dimension2D(130, 130), true))
				.collect(Collectors.toList()));
	}

	public void addImageClicked() {
		final FileChooser chooser = new FileChooser();
		chooser.setTitle("Bild auswählen");
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Bilder", "*.jpg", "*.jpeg", "*.png", "*.gif", "*.JPG", "*.JPEG", "*.PNG", "*.GIF"));
		final File file = chooser.showOpenDialog(recipeEditView.getScene().getWindow());
		if (file != null) {
			addImage(file);
		}
	}

	/**
	 * A new image shows from its file until the recipe is saved, which stores it in every size.
	 */
	void addImage(final File file) {
		// A new image has no id until it is saved; deleteImage and storeNewImages use that null id
		// to tell new images from stored ones.
		final BOImage image = PersistenceService.getInstance().getContext().newObject(BOImage.class);
		image.setImagepath(file.getAbsolutePath());
		editRecipe().addToImageArray(image);
		showImages();
	}

	public void deleteImage(final BOImage image) {
		// Only stored images have files of their own to delete. A new image's path is still the
		// user's source file, which is left alone.
		if (image.getId() != null) {
			deletedImagePaths.add(image.getImagepath());
		}
		editRecipe().removeFromImageArray(image);
		// Deleting happens only in the context, so cancel's rollback brings the image back, and
		// its files still exist.
		PersistenceService.getInstance().getContext().deleteObject(image);
		showImages();
	}

	public SimpleObjectProperty<BOImage> defaultImageProperty() {
		return defaultImageProperty;
	}

	public void saveClicked() {
		final BORezept recipe = editRecipe();
		// An empty name becomes "", while the preparation fields below store null when empty.
		recipe.setName(StringUtils.defaultString(tfName.getText()));
		// The cast drops any fraction, so 3.5 stars are stored as 3.
		recipe.setRating((int) rating.getRating());
		recipe.setCountry(cbCountry.getValue());
		final BOZubereitung preparation = recipe.getToZubereitung();
		preparation.setAnzahl(StringUtils.defaultIfEmpty(tfAmount.getText(), null));
		preparation.setAnzahltyp(StringUtils.defaultIfEmpty(cbAmountType.getValue(), null));
		preparation.setZubereitungszeit(StringUtils.defaultIfEmpty(tfTime.getText(), null));
		preparation.setZubereitungseinheit(StringUtils.defaultIfEmpty(cbTimeUnit.getValue(), null));
		preparation.setText(StringUtils.defaultIfEmpty(taPreparation.getText(), null));
		preparation.setSonstiges(StringUtils.defaultIfEmpty(taNotes.getText(), null));
		// Positions must be set before the save so the shown order is stored.
		ingredientsEditController.applyPositions();
		saveCategories(recipe);
		// This must run before the save, so the stored path is the new file name rather than the
		// source path. A failed write throws before anything is saved, and the editor stays open.
		storeNewImages(recipe);
		PersistenceService.getInstance().save(recipe, (recipe.getId() == null) ? DbOperation.INSERT : DbOperation.UPDATE);
		// Old files are removed only after the save returns, in every size.
		for (final String path : deletedImagePaths) {
			for (final ImageSize size : ImageSize.values()) {
				FileUtils.deleteQuietly(ImageFileResolver.resolve(size, path));
			}
		}
		close();
	}

	public void cancelClicked() {
		PersistenceService.getInstance().getContext().rollbackChanges();
		close();
	}

	private void close() {
		ApplicationContext.getEditRecipeProperty().set(null);
		ApplicationContext.removeView(View.RECIPE_EDIT);
	}

	/**
	 * Links the recipe to the ticked categories only; a new link goes to the end of its category.
	 */
	private void saveCategories(final BORezept recipe) {
		final Set<BOKategorie> checked = categoriesPickController.getCheckedCategories();
		// Iterates over a copy because links are removed from the recipe's own list inside the
		// loop.
		for (final BOKategorieRez link : new ArrayList<>(recipe.getKategorieRezArray())) {
			if (!checked.contains(link.getToKategorie())) {
				recipe.removeFromKategorieRezArray(link);
				PersistenceService.getInstance().getContext().deleteObject(link);
			}
		}
		// Categories that are already linked keep their existing link and its place.
		for (final BOKategorie category : checked) {
			if (!recipe.getCategories().contains(category)) {
				PersistenceService.getInstance().addToCategory(recipe, category);
			}
		}
	}

	/**
	 * Writes each new image scaled into every size, under its file name (made unique when the name
	 * is taken), which becomes its path.
	 */
	private static void storeNewImages(final BORezept recipe) {
		for (final BOImage image : recipe.getImageArray()) {
			if (image.getId() == null) {
				final File source = new File(image.getImagepath());
				String name = source.getName();
				// Only the PREVIEW size is checked for a taken name. If "cake.jpg" exists there,
				// the name becomes a random UUID, an underscore and "cake.jpg".
				if (ImageFileResolver.resolve(ImageSize.PREVIEW, name).exists()) {
					name = UUID.randomUUID() + "_" + name;
				}
				try {
					writeImage(source, name);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				image.setImagepath(name);
			}
		}
	}

	private static void writeImage(final File source, final String name) throws IOException {
		final BufferedImage original = ImageIO.read(source);
		// The format comes from the extension, lower-cased, so "Cake.JPG" is written as "jpg";
		// both "jpg" and "jpeg" start with "jp" below.
		final String format = StringUtils.substringAfterLast(name, ".").toLowerCase();
		for (final ImageSize size : ImageSize.values()) {
			// Each size is scaled from the original, not from the previous size.
			final java.awt.Image scaled = ImageScaler.scaleToFit(original, size.getWidth(), size.getHeight());
			// JPEG has no transparency
			final BufferedImage sized = new BufferedImage(scaled.getWidth(null), scaled.getHeight(null),
					format.startsWith("jp") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			final Graphics2D graphics = sized.createGraphics();
			graphics.drawImage(scaled, 0, 0, null);
			graphics.dispose();
			final File file = ImageFileResolver.resolve(size, name);
			// Creates the size's folder on the first write into it.
			file.getParentFile().mkdirs();
			ImageIO.write(sized, format, file);
		}
	}
}
