/*
 * Builds a recipe with a preview image in the test database and writes the boxes of its print
 * layout page. It renders the page to PDF with PagePdfRenderTask and checks with PDFBox that the
 * title, ingredients and preparation text appear and that the page has one XObject. The same bytes
 * are then opened with pdf-renderer's PDFFile, as the preview does. The database and the FX
 * toolkit are both started first.
 */
package evbeRel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import com.sun.pdfview.PDFFile;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.model.BOPage;
import evbeRel.model.ImageSize;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOLayout;
import evbeRel.model.cayenne.BORezept;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.db.LayoutBoxWriter;
import evbeRel.service.db.PersistenceService;

class PagePdfRenderTaskTest {

	@Test
	void theRecipePageHoldsItsTitleIngredientsAndImage() throws Exception {
		TestDatabase.start();
		FxToolkit.start();
		BORezept recipe = TestDatabase.recipe("Käsespätzle", "Teig vom Brett schaben", 0, new String[] { "Mehl", "Bergkäse" });
		// Places the file where ImageFileResolver looks for the preview size of "spaetzle.png";
		// its parent folders are created because they may not exist yet.
		File file = ImageFileResolver.resolve(ImageSize.PREVIEW, "spaetzle.png");
		file.getParentFile().mkdirs();
		// A blank 40 × 30 PNG is enough, since only the presence of the image in the page is
		// checked.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		BOImage image = PersistenceService.getInstance().getContext().newObject(BOImage.class);
		image.setImagepath("spaetzle.png");
		// The image is marked as the recipe's default before the recipe is saved with it.
		image.setDefault(true);
		recipe.addToImageArray(image);
		PersistenceService.getInstance().save(recipe, DbOperation.UPDATE);

		BOPage page = recipe.getLayoutPage(BOLayout.LAYOUT_TYPE.PRINT_LAYOUT);
		// The page's layout boxes are written for the recipe before rendering, so the task has
		// boxes to draw.
		LayoutBoxWriter.write(page.getRezept(), page.getLayoutBoxes());
		PagePdfRenderTask task = new PagePdfRenderTask(page, false, false);
		// run() is called directly on the test thread, and get() then returns its result, the PDF
		// as a byte stream.
		task.run();
		byte[] pdf = task.get().toByteArray();

		try (PDDocument document = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(document);
			for (String expected : new String[] { "Käsespätzle", "Mehl", "Bergkäse", "Teig vom Brett schaben" }) {
				assertTrue(text.contains(expected), expected + " in " + text);
			}
			assertEquals(1, document.getPage(0).getResources().getXObjectNames().spliterator().getExactSizeIfKnown());
		}
		// the preview shows it with pdf-renderer
		assertNotNull(new PDFFile(ByteBuffer.wrap(pdf)).getPage(0).getImage(120, 170, null, null, true, true));
	}
}
