package de.melneno.evberel.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**<p>One box of a print layout, in PDF points from the top left corner of the page</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PrintLayoutBoxTO {

	public enum BoxType {
		BOXTYPE_TITLE, BOXTYPE_DETAILS, BOXTYPE_IMAGE, BOXTYPE_INGREDIENTS, BOXTYPE_PREPARATION, BOXTYPE_PICTURE, BOXTYPE_TEXT,
		BOXTYPE_BACKGROUND, BOXTYPE_MONDAY, BOXTYPE_TUESDAY, BOXTYPE_WEDNESDAY, BOXTYPE_THURSDAY, BOXTYPE_FRIDAY, BOXTYPE_SATURDAY,
		BOXTYPE_SUNDAY
	}

	private BoxType boxType;
	/**
	 * The group of the page the box belongs to (0 background, 1 recipe, 2 free boxes, 3 weekdays).
	 */
	private int group;
	private double x;
	private double y;
	private double width;
	private double height;
	private String text;
	private String imageId;

}
