/*
 * Renders the first page of a PDF into a JavaFX image, either fitted to width inside a scroll pane
 * or fitted to height in an image view stacked above it. The bytes arrive directly and are parsed
 * on the Swing thread, or come from a PagePdfRenderTask started on a new thread. Either way
 * pdfPage is replaced and fitPreview draws it on the JavaFX thread. maximizePreview and
 * minimizePreview set previewFitToPage, which decides which view is shown and which image property
 * is filled.
 */
package evbeRel.fx.ui;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.io.ByteArrayOutputStream;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Dimension2D;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.slf4j.LoggerFactory;

import evbeRel.fx.ui.service.Utils;
import evbeRel.model.BOPage;
import evbeRel.service.PagePdfRenderTask;
import evbeRel.service.util.Dimension;

public class LayoutPreview extends StackPane {

  /**
   * The scroll pane holds the width-fitted image, and previewImageView above it shows the
   * height-fitted one with a drop shadow.
   */
  private final ScrollPane previewScrollPane;
  private final ImageView previewImageView;
  private final SimpleObjectProperty<Image> spPreviewImageProperty = new SimpleObjectProperty<>();
  private final SimpleObjectProperty<Image> previewImageProperty = new SimpleObjectProperty<>();

  /**
   * The last parsed page, written on the Swing or JavaFX thread and read by fitPreview; while it
   * is null, fitting does nothing.
   */
  PDFPage pdfPage;
  /**
   * Defaults to WIDTH, matching the scroll pane shown at start and the hidden image view.
   */
  private Dimension previewFitToPage = Dimension.WIDTH;

  public LayoutPreview() {

    previewScrollPane = new ScrollPane();
    previewScrollPane.setFitToWidth(true);
    previewScrollPane.setFitToHeight(false);
    previewImageView = new ImageView();
    previewImageView.setSmooth(true);
    previewImageView.setPreserveRatio(true);
    previewImageView.setVisible(false);

    ImageView singleRecipeImageView = new ImageView();
    singleRecipeImageView.setSmooth(true);
    singleRecipeImageView.setPreserveRatio(true);

    previewScrollPane.setContent(singleRecipeImageView);
    getChildren().add(previewScrollPane);
    getChildren().add(previewImageView);

    previewImageView.imageProperty().bind(previewImageProperty);
    previewImageView.setEffect(new DropShadow(1, Color.BLACK));
    singleRecipeImageView.imageProperty().bind(spPreviewImageProperty);
  }

  static void runOnEDT(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public void updatePreview(final byte[] pdfBytes) {
    runOnEDT(new Runnable() {
      @Override
      public void run() {
        try {
          // Only page 0 is kept; a parse failure is logged and the previous page stays.
          PDFFile pdfFile = new PDFFile(ByteBuffer.wrap(pdfBytes, 0, pdfBytes.length));
          pdfPage = pdfFile.getPage(0);
          fitPreview();
        } catch (IOException e) {
          LoggerFactory.getLogger(getClass()).error(e.getMessage(), e);
        }
      }
    });
  }

  public void updatePreview(final BOPage page) {
    SwingUtilities.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            // The task is built on the Swing thread, but its work runs on the new Thread below,
            // and the succeeded handler runs on the JavaFX thread as Task events do.
            PagePdfRenderTask taskPreview = new PagePdfRenderTask(page, false, false);
            taskPreview.setPreviewMode(true);
            taskPreview.addEventHandler(
                WorkerStateEvent.WORKER_STATE_SUCCEEDED,
                event -> {
                  try {
                    // size() limits the buffer to the bytes actually written.
                    ByteArrayOutputStream pdfOutput = taskPreview.getValue();
                    PDFFile pdfFile =
                        new PDFFile(
                            ByteBuffer.wrap(pdfOutput.toByteArray(), 0, pdfOutput.size()));
                    pdfPage = pdfFile.getPage(0);
                    fitPreview();
                  } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).error(e.getMessage(), e);
                  }
                });
            new Thread(taskPreview).start();
          }
        });


  }

  final void fitPreview() {
    // Deferred to the JavaFX thread with the current fit mode, since callers may be on the Swing
    // thread.
    Platform.runLater(() -> fitPreview(previewFitToPage));
  }

  public void fitPreview(Dimension fitTo) {
    if (pdfPage != null) {
      // The view is switched only when the wanted one is hidden, so repeated fits do not start the
      // animation again.
      if (fitTo == Dimension.WIDTH && !previewScrollPane.isVisible()) {
        Utils.animateVisibilitySwitch(previewScrollPane, previewImageView);
      } else if (fitTo == Dimension.HEIGHT && !previewImageView.isVisible()) {
        Utils.animateVisibilitySwitch(previewImageView, previewScrollPane);
      }

      // For example, a scroll pane 620 wide and a 595 by 842 page give 600 by about 849 in WIDTH
      // mode.
      Dimension2D previewImageSize = calcPreviewImageSize(fitTo);

      // A pane that is not yet laid out gives a width of -20 and a negative height in WIDTH mode,
      // which the height test catches; such sizes skip drawing.
      if (previewImageSize.getWidth() == 0 || previewImageSize.getHeight() < 0) {
        return;
      }

      // The int casts drop the fractional part of the computed size.
      BufferedImage bufferedRecipeImage =
          (BufferedImage)
              pdfPage.getImage(
                  (int) previewImageSize.getWidth(),
                  (int) previewImageSize.getHeight(),
                  null,
                  null,
                  true,
                  true);

      Image image = SwingFXUtils.toFXImage(bufferedRecipeImage, null);

      // WIDTH fills the scroll pane's image and HEIGHT the stacked view, matching the view
      // switched in above.
      if (fitTo == Dimension.WIDTH) {
        spPreviewImageProperty.set(image);
      } else {
        previewImageProperty.set(image);
      }
    }
  }

  private Dimension2D calcPreviewImageSize(Dimension fitTo) {

    Dimension2D dim;

    if (fitTo == Dimension.WIDTH) {
      // 20 pixels of the pane's size are kept free, and the other side is scaled by the same ratio
      // to keep the page's proportions.
      double ratio = (previewScrollPane.getWidth() - 20) / pdfPage.getWidth();
      dim = new Dimension2D(previewScrollPane.getWidth() - 20, pdfPage.getHeight() * ratio);
    } else {
      double ratio = (previewScrollPane.getHeight() - 20) / pdfPage.getHeight();
      dim = new Dimension2D(pdfPage.getWidth() * ratio, previewScrollPane.getHeight() - 20);
    }

    return dim;
  }

  public void maximizePreview() {
    // The mode is stored even without a page so that the next update uses it.
    previewFitToPage = Dimension.HEIGHT;
    if (pdfPage != null) {
      fitPreview(Dimension.HEIGHT);
    }
  }

  public void minimizePreview() {
    previewFitToPage = Dimension.WIDTH;
    if (pdfPage != null) {
      fitPreview(Dimension.WIDTH);
    }
  }
}
