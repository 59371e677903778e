package evbeRel.service.db;

import java.io.File;

import evbeRel.model.ImageSize;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.recipe.Recipe;

/**
 * Finds where the sized files of recipe images lie in the active database's folder.
 */
public final class ImageFileResolver {

	private ImageFileResolver() {
	}

	public static File resolve(final ImageSize size, final String imagePath) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static File resolve(final BOImage image, final ImageSize size) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static BOImage resolve(final Recipe recipe, final ImageSize size) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static File resolveFile(final ImageSize size, final String imagePath) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static BOImage findImage(final Recipe recipe, final ImageSize size) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static boolean exists(final String url) {
		throw new UnsupportedOperationException("issue 3");
	}
}
