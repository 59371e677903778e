package evbeRel.fx.ui.service;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.nio.ByteBuffer;

import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.Node;

import javax.print.PrintService;

import com.lowagie.text.PageSize;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import org.controlsfx.control.Notifications;
import org.slf4j.LoggerFactory;

import evbeRel.model.BOPage;
import evbeRel.service.PagePdfRenderTask;

/**
 * Prints pages on a javax.print printer.
 */
public final class PrintUtils {

	private PrintUtils() {
	}

	/**
	 * Renders the page to PDF, or without a page takes the given PDF, and prints it on an A4 sheet,
	 * in the background; a failure is shown beside the owner.
	 */
	public static void print(final Node owner, final PrintService service, final String jobName, final BOPage page, final byte[] pdfData) {
		final Task<Void> printTask = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				byte[] data = pdfData;
				if (page != null) {
					final PagePdfRenderTask renderTask = new PagePdfRenderTask(page, false, false);
					renderTask.run();
					data = renderTask.get().toByteArray();
				}
				final PDFFile pdf = new PDFFile(ByteBuffer.wrap(data));

				final PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService(service);
				job.setJobName(jobName);
				final Paper paper = new Paper();
				paper.setSize(PageSize.A4.getWidth(), PageSize.A4.getHeight());
				paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
				final PageFormat format = job.defaultPage();
				format.setPaper(paper);
				// the page fills the printable area (pdf-renderer's own PDFPrintPage shrank it as if
				// landscape when the paper is a fraction of a point off the page's size)
				job.setPrintable((graphics, pageFormat, pageIndex) -> {
					if (pageIndex > 0) {
						return Printable.NO_SUCH_PAGE;
					}
					final PDFPage pdfPage = pdf.getPage(0, true);
					new PDFRenderer(pdfPage, (Graphics2D) graphics, new Rectangle((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
							(int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight()), null, Color.WHITE).run();
					return Printable.PAGE_EXISTS;
				}, job.validatePage(format));
				job.print();
				return null;
			}
		};
		printTask.setOnFailed(event -> {
			LoggerFactory.getLogger(PrintUtils.class).error(jobName, printTask.getException());
			Notifications.create().text("Drucken fehlgeschlagen: " + printTask.getException().getMessage()).owner(owner)
					.position(Pos.TOP_CENTER).showError();
		});
		new Thread(printTask, "print " + jobName).start();
	}
}
