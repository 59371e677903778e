/*
 * Checks every BoxType constant against two expected sets: all constants except image, picture and
 * background are text boxes, and only image, background, picture and text may occur more than
 * once.
 */
package evbeRel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BoxTypeTest {

	@Test
	void imagesAndBackgroundsAreNoTextBoxesAndOnlyFreeBoxesRepeat() {
		Set<BoxType> noText = EnumSet.of(BoxType.BOXTYPE_IMAGE, BoxType.BOXTYPE_PICTURE, BoxType.BOXTYPE_BACKGROUND);
		Set<BoxType> multiple = EnumSet.of(BoxType.BOXTYPE_IMAGE, BoxType.BOXTYPE_BACKGROUND, BoxType.BOXTYPE_PICTURE, BoxType.BOXTYPE_TEXT);
		for (BoxType type : BoxType.values()) {
			// The constant's name is the failure message, so a failure names the constant that
			// broke.
			assertEquals(!noText.contains(type), type.isTextBox(), type.name());
			assertEquals(multiple.contains(type), type.isMultipleBox(), type.name());
		}
	}
}
