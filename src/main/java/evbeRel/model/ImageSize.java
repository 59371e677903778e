package evbeRel.model;

/**
 * The sizes each recipe image is stored in, one folder per size: WEB for the list thumbnails,
 * PREVIEW for the recipe view, the print page and mail attachments.
 */
public enum ImageSize {
	PREVIEW("preview", 560, 560), WEB("web", 160, 160);

	private final String folder;
	private final int width;
	private final int height;

	ImageSize(final String folder, final int width, final int height) {
		this.folder = folder;
		this.width = width;
		this.height = height;
	}

	public String getFolder() {
		return folder;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
