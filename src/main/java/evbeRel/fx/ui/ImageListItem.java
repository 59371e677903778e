/*
 * Builds or refits a tile that shows one BOImage inside an ImageWrapPane, with buttons to delete
 * it or make it the recipe's default image. create turns the image path into a URL, loads it into
 * a DraggableImageView and puts the wrapper at child index 0, replacing any earlier wrapper, so a
 * reused tile keeps its FXML children. checkDefaultImage keeps the favorite button's "favorit"
 * style class in step with the image's default flag.
 */
package evbeRel.fx.ui;

import com.teldalor.fx.ui.DraggableImageView;
import com.teldalor.fx.ui.ImageWrapPane;

import java.io.File;
import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.model.ImageSize;
import evbeRel.model.cayenne.BOImage;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.layout.AuthService;
import evbeRel.service.layout.BaseApiService;

public class ImageListItem extends StackPane {

  /**
   * The image the tile currently shows; the button handlers read it when clicked, so they act on
   * whatever create last set.
   */
  BOImage boImage;

  private final EventHandler<MouseEvent> deleteImageHandler = new EventHandler<>() {
    @Override
    public void handle(MouseEvent event) {
      ApplicationContext.getUI_APP_COMPONENT().recipeEditController()
          .deleteImage(boImage);
    }
  };

  /**
   * Setting defaultImageProperty on the recipe edit controller chooses this tile's image as the
   * default; the button's style class is updated separately by checkDefaultImage.
   */
  private final EventHandler<MouseEvent> favoriteImageHandler = new EventHandler<>() {
    @Override
    public void handle(MouseEvent event) {
      ApplicationContext.getUI_APP_COMPONENT().recipeEditController()
          .defaultImageProperty()
          .set(boImage);
    }
  };

  public static Pane create(BOImage boImage, ImageSize imageSize,
      ImageListItem preBuiltControl, Dimension2D imageContainerSize,
      boolean showEditButtons) {
    var imageListItem = preBuiltControl;

    try {
      // Buttons are wired and the action bar hidden only for a newly loaded tile, so a reused tile
      // keeps its earlier showEditButtons choice.
      if (imageListItem == null) {
        imageListItem =
            FXMLLoader.load(EvbeRel.class.getClassLoader()
                .getResource("fxml/imageListItem.fxml"));
        var deleteButton = imageListItem.lookup("#deleteButton");
        deleteButton.setOnMouseClicked(imageListItem.deleteImageHandler);

        var favoriteButton = imageListItem.lookup("#favoriteButton");
        favoriteButton.setOnMouseClicked(imageListItem.favoriteImageHandler);

        if (!showEditButtons) {
          imageListItem.lookup(".image-actions").setVisible(false);
        }

      }

      // A tile with no children that is asked to show a different, non-null image is returned as
      // it is, without taking the new image.
      if (boImage != null && !boImage.equals(imageListItem.getBoImage())
          && imageListItem.getChildren().isEmpty()) {
        return imageListItem;
      }

      imageListItem.setBoImage(boImage);

      // Only an ImageWrapPane at index 0 is removed, so the FXML children stay; with a null image
      // the tile ends up with no picture.
      if (!imageListItem.getChildren().isEmpty()
          && imageListItem.getChildren().get(0) instanceof ImageWrapPane) {
        imageListItem.getChildren().remove(0);
      }

      if (boImage != null) {
        String url;
        // Paths starting with http are used as URLs directly; an image with a null id is read from
        // its local path; any other image is resolved to the file for the requested ImageSize.
        if (boImage.getImagepath().startsWith("http")) {
          url = boImage.getImagepath();
        } else if (boImage.getId() == null) {
          File imageFile = new File(boImage.getImagepath());
          url = imageFile.toURI().toString();
        } else {
          File optimizedImage = ImageFileResolver.resolve(imageSize, boImage.getImagepath());
          url = optimizedImage.toURI().toString();
        }

        DraggableImageView recipeImage = new DraggableImageView();
        // the bearer token goes only to the cloud API's own images
        recipeImage.init(url,
            url.startsWith(BaseApiService.baseUrl) ? AuthService.getInstance().getBearerToken() : null,
            imageSize.getWidth(), imageSize.getHeight());
        recipeImage.load();
        ImageWrapPane wrapperPane =
            new ImageWrapPane(recipeImage, imageContainerSize.getWidth(),
                imageContainerSize.getHeight(), new Insets(5f));
        // Index 0 places the image beneath the FXML's own children in the stack.
        imageListItem.getChildren().add(0, wrapperPane);
      }

      // Runs for a null image too, which clears the favorite marking.
      imageListItem.checkDefaultImage();


    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    return imageListItem;
  }

  /**
   * The class is added at most once and removed when the image is missing or not the default, so
   * repeated calls leave the same state.
   */
  public void checkDefaultImage() {
    Node favoriteButton = lookup("#favoriteButton");
    if (boImage == null) {
      favoriteButton.getStyleClass().remove("favorit");
      return;
    }

    if (boImage.isDefault() && !favoriteButton.getStyleClass().contains("favorit")) {
      favoriteButton.getStyleClass().add("favorit");
    }

    if (!boImage.isDefault()) {
      favoriteButton.getStyleClass().remove("favorit");
    }
  }

  public BOImage getBoImage() {
    return boImage;
  }

  public void setBoImage(BOImage boImage) {
    this.boImage = boImage;
  }

}
