package evbeRel.service.db;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

import evbeRel.model.BOBox;
import evbeRel.model.ImageSize;
import evbeRel.model.RecipeFormatter;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.recipe.Recipe;

/**
 * Fills the boxes of a page layout with the texts and images of a recipe. Pictures and backgrounds
 * get the image their own path names; text and weekday boxes keep their texts. A page without a
 * recipe (the week plan) only gets its pictures.
 */
public final class LayoutBoxWriter {

	private LayoutBoxWriter() {
	}

	public static void write(final Recipe recipe, final List<BOBox>[] layoutBoxes) {
		for (final List<BOBox> group : layoutBoxes) {
			for (final BOBox box : group) {
				switch (box.getBoxType()) {
				case BOXTYPE_PICTURE:
				case BOXTYPE_BACKGROUND:
					box.setImage(readImage(box.getImagePath() == null ? null : new File(box.getImagePath()), box.getImagePath()));
					break;
				default:
					if (recipe != null) {
						writeRecipe(recipe, box);
					}
				}
			}
		}
	}

	private static void writeRecipe(final Recipe recipe, final BOBox box) {
		switch (box.getBoxType()) {
		case BOXTYPE_TITLE:
			box.setText(recipe.getName());
			break;
		case BOXTYPE_DETAILS:
			// the amount is scaled like the recipe view scales it: by the first ingredient's factor
			float multiplier = -1;
			if (!recipe.getZutateArray().isEmpty() && recipe.getZutateArray().get(0).getMultiplicator() > 0) {
				multiplier = recipe.getZutateArray().get(0).getMultiplicator();
			}
			box.setText(RecipeFormatter.preparationToText(multiplier, recipe.getToZubereitung()));
			break;
		case BOXTYPE_IMAGE:
			final BOImage image = ImageFileResolver.resolve(recipe, ImageSize.PREVIEW);
			box.setImage(image == null ? null : readImage(ImageFileResolver.resolve(ImageSize.PREVIEW, image.getImagepath()), image.getImagepath()));
			break;
		case BOXTYPE_INGREDIENTS:
			box.setText(RecipeFormatter.calculatedIngredientsText(recipe.getZutateArray()));
			break;
		case BOXTYPE_PREPARATION:
			box.setText(recipe.getToZubereitung().getText());
			break;
		default:
		}
	}

	/**
	 * Web addresses are loaded from the web, other paths from the file; null when there is none or
	 * it cannot be read.
	 */
	private static Image readImage(final File file, final String path) {
		try {
			if (StringUtils.isEmpty(path)) {
				return null;
			}
			return path.startsWith("http") ? ImageIO.read(new URL(path)) : ImageIO.read(file);
		} catch (IOException e) {
			LoggerFactory.getLogger(LayoutBoxWriter.class).warn("image " + path + ": " + e.getMessage());
			return null;
		}
	}
}
