package evbeRel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageScalerTest {

	private static int[] size(Image image) {
		return new int[] { image.getWidth(null), image.getHeight(null) };
	}

	@Test
	void shrinksToFitKeepingTheAspectRatio() {
		Image small = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		assertSame(small, ImageScaler.scaleToFit(small, 400, 300));
		// portrait to the height
		assertEquals(225, size(ImageScaler.scaleToFit(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), 400, 300))[0]);
		// portrait too wide after the first step: a second step to the width
		int[] narrow = size(ImageScaler.scaleToFit(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), 100, 200));
		assertEquals(100, narrow[0]);
		assertEquals(133, narrow[1]);
		// landscape to the width, and to the height when still too high
		assertEquals(200, size(ImageScaler.scaleToFit(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), 400, 300))[1]);
		int[] flat = size(ImageScaler.scaleToFit(new BufferedImage(1000, 900, BufferedImage.TYPE_INT_RGB), 400, 300));
		assertEquals(333, flat[0]);
		assertEquals(300, flat[1]);
	}
}
