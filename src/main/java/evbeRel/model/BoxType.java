package evbeRel.model;

import evbeRel.util.Messages;

/**
 * Each constant pairs a numeric id with a localized display name, looked up once when the enum
 * initializes. Types from 6 on also carry the icon "attach.png"; the first five leave the icon
 * null.
 */
public enum BoxType {
	BOXTYPE_TITLE(1, Messages.getMessage("BOBoxType.0")), BOXTYPE_DETAILS(2, Messages.getMessage("BOBoxType.1")), BOXTYPE_IMAGE(3, Messages.getMessage("BOBoxType.2")),
	BOXTYPE_INGREDIENTS(4, Messages.getMessage("BOBoxType.3")), BOXTYPE_PREPARATION(5, Messages.getMessage("BOBoxType.4")),
	BOXTYPE_PICTURE(6, Messages.getMessage("BOBoxType.6"), "attach.png"), BOXTYPE_TEXT(7, Messages.getMessage("BOBoxType.7"), "attach.png"),
	BOXTYPE_BACKGROUND(8, Messages.getMessage("BOBoxType.5"), "attach.png"),
	BOXTYPE_MONDAY(9, Messages.getMessage("BOBoxType.9"), "attach.png"), BOXTYPE_TUESDAY(10, Messages.getMessage("BOBoxType.10"), "attach.png"),
	BOXTYPE_WEDNESDAY(11, Messages.getMessage("BOBoxType.11"), "attach.png"), BOXTYPE_THURSDAY(12, Messages.getMessage("BOBoxType.12"), "attach.png"),
	BOXTYPE_FRIDAY(13, Messages.getMessage("BOBoxType.13"), "attach.png"), BOXTYPE_SATURDAY(14, Messages.getMessage("BOBoxType.14"), "attach.png"),
	BOXTYPE_SUNDAY(15, Messages.getMessage("BOBoxType.15"), "attach.png");

	private int type;
	private String typeName;
	private String icon;

	/**
	 * Constructor for box types.
	 *
	 * @param type
	 *            Type id
	 * @param typeName
	 *            typeName Type name
	 */
	private BoxType(int type, String typeName) {
		this.type = type;
		this.typeName = typeName;
	}

	/**
	 * Constructor for box types.
	 *
	 * @param type
	 *            Type id
	 * @param typeName
	 *            typeName Type name
	 */
	private BoxType(int type, String typeName, String icon) {
		this.type = type;
		this.typeName = typeName;
		this.icon = icon;
	}

	/**
	 * @return the type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * @return the typeName
	 */
	public final String getTypeName() {
		return typeName;
	}

	/**
	 * @return the icon
	 */
	public final String getIcon() {
		return icon;
	}

	/**
	 * Is this a text box?
	 *
	 * @return <code>true</code>, when the box is a text box.
	 */
	public final boolean isTextBox() {
		// Everything except image, picture and background counts as a text box, the weekday types
		// included.
		return !(getType() == BOXTYPE_IMAGE.getType() || getType() == BOXTYPE_PICTURE.getType() || getType() == BOXTYPE_BACKGROUND
				.getType());
	}

	/**
	 * Multiple boxes of these type can be on a recipe page.
	 *
	 * @return <code>true</code>, when multiple boxes of the given type can be on a page.
	 */
	public final boolean isMultipleBox() {
		// Only image, background, picture and free text boxes may appear more than once on a page.
		// Title, details, ingredients, preparation and each weekday are single.
		return (getType() == BOXTYPE_IMAGE.getType() || getType() == BOXTYPE_BACKGROUND.getType() || getType() == BOXTYPE_PICTURE.getType() || getType() == BOXTYPE_TEXT
				.getType());
	}
}
