package evbeRel.service.db;

import java.io.File;
import java.net.URI;

import evbeRel.model.ImageSize;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.DatabaseManager;

/**
 * Finds where the sized files of recipe images lie: images/&lt;size&gt;/&lt;image path&gt; in the
 * active database's folder. Images of cloud recipes are addresses (http) instead.
 */
public final class ImageFileResolver {

	private ImageFileResolver() {
	}

	public static File resolve(final ImageSize size, final String imagePath) {
		final DatabaseManager manager = DatabaseManager.getInstance();
		return new File(new File(new File(manager.getDatabaseFolder(manager.getDatabase()), "images"), size.getFolder()), imagePath);
	}

	public static File resolve(final BOImage image, final ImageSize size) {
		return resolve(size, image.getImagepath());
	}

	/**
	 * The recipe's default image, else its first one; null when it has none.
	 */
	public static BOImage resolve(final Recipe recipe, final ImageSize size) {
		if (!recipe.hasImage()) {
			return null;
		}
		return recipe.getImageArray().stream().filter(BOImage::isDefault).findFirst().orElse(recipe.getImageArray().get(0));
	}

	/**
	 * A file address must name an existing file; web addresses are taken as they are.
	 */
	public static boolean exists(final String url) {
		return !url.startsWith("file:") || new File(URI.create(url)).exists();
	}
}
