package evbeRel.service;

import java.io.ByteArrayOutputStream;

import javafx.concurrent.Task;

import evbeRel.model.BOPage;

/**
 * Renders a page to PDF; the task's value is the PDF.
 */
public class PagePdfRenderTask extends Task<ByteArrayOutputStream> {

	public PagePdfRenderTask(final BOPage page, final boolean drawBorders, final boolean drawBackground) {
	}

	public void setPreviewMode(final boolean previewMode) {
		throw new UnsupportedOperationException("issue 7");
	}

	@Override
	protected ByteArrayOutputStream call() {
		throw new UnsupportedOperationException("issue 7");
	}
}
