package evbeRel.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javafx.concurrent.Task;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import org.apache.commons.lang3.StringUtils;

import evbeRel.model.BOBox;
import evbeRel.model.BOPage;
import evbeRel.model.BoxType;

/**
 * Renders a page to PDF; the task's value is the PDF. The page is A4, the boxes are drawn group by
 * group (so the background comes first), each with its image and its text.
 */
public class PagePdfRenderTask extends Task<ByteArrayOutputStream> {

	private static final Font TITLE_FONT = new Font(Font.HELVETICA, 18, Font.BOLD);
	private static final Font TEXT_FONT = new Font(Font.HELVETICA, 10);

	private final BOPage page;
	private final boolean drawBorders;
	private final boolean drawBackground;
	private boolean previewMode;

	/**
	 * @param drawBorders
	 *            frames each box with a thin line
	 * @param drawBackground
	 *            fills each box with a light grey
	 */
	public PagePdfRenderTask(final BOPage page, final boolean drawBorders, final boolean drawBackground) {
		this.page = page;
		this.drawBorders = drawBorders;
		this.drawBackground = drawBackground;
	}

	/**
	 * In preview mode the images are shrunk to twice their box's size, which keeps the PDF small
	 * and quick to show; for printing they keep their full size.
	 */
	public void setPreviewMode(final boolean previewMode) {
		this.previewMode = previewMode;
	}

	@Override
	protected ByteArrayOutputStream call() throws DocumentException, IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final Document document = new Document(PageSize.A4, 0, 0, 0, 0);
		final PdfWriter writer = PdfWriter.getInstance(document, out);
		document.addTitle(page.getName());
		document.open();
		final PdfContentByte canvas = writer.getDirectContent();
		for (final List<BOBox> group : page.getLayoutBoxes()) {
			for (final BOBox box : group) {
				drawBox(canvas, box);
			}
		}
		// a page without boxes is still a page
		writer.setPageEmpty(false);
		document.close();
		return out;
	}

	private void drawBox(final PdfContentByte canvas, final BOBox box) throws DocumentException, IOException {
		// PDF counts from the bottom left, the boxes from the top left
		final float left = (float) box.getX();
		final float top = PageSize.A4.getHeight() - (float) box.getY();
		final float width = (float) box.getWidth();
		final float height = (float) box.getHeight();
		if (drawBackground) {
			canvas.setGrayFill(0.93f);
			canvas.rectangle(left, top - height, width, height);
			canvas.fill();
		}
		if (box.getImage() != null) {
			java.awt.Image awtImage = box.getImage();
			if (previewMode) {
				awtImage = ImageScaler.scaleToFit(awtImage, (int) (2 * width), (int) (2 * height));
			}
			final Image image = Image.getInstance(awtImage, null);
			if (box.getBoxType() == BoxType.BOXTYPE_BACKGROUND) {
				image.scaleAbsolute(width, height);
			} else {
				image.scaleToFit(width, height);
			}
			image.setAbsolutePosition(left, top - image.getScaledHeight());
			canvas.addImage(image);
		}
		if (box.getBoxType().isTextBox() && StringUtils.isNotEmpty(box.getText())) {
			final ColumnText column = new ColumnText(canvas);
			final Font font = (box.getBoxType() == BoxType.BOXTYPE_TITLE) ? TITLE_FONT : TEXT_FONT;
			column.setSimpleColumn(new Phrase(box.getText(), font), left, top - height, left + width, top, font.getSize() * 1.25f,
					Element.ALIGN_LEFT);
			column.go();
		}
		if (drawBorders) {
			canvas.setGrayStroke(0.6f);
			canvas.setLineWidth(0.5f);
			canvas.rectangle(left, top - height, width, height);
			canvas.stroke();
		}
	}
}
