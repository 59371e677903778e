package com.teldalor.fx.ui;

import javafx.geometry.Insets;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

/**
 * Holds an image view in a box of a fixed size, the image scaled to fit inside the insets.
 */
public class ImageWrapPane extends StackPane {

	public ImageWrapPane(final ImageView imageView, final double width, final double height, final Insets insets) {
		super(imageView);
		setPadding(insets);
		setMinSize(width, height);
		setPrefSize(width, height);
		setMaxSize(width, height);
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		imageView.setFitWidth(width - insets.getLeft() - insets.getRight());
		imageView.setFitHeight(height - insets.getTop() - insets.getBottom());
	}
}
