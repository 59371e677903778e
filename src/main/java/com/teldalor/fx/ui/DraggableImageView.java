package com.teldalor.fx.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.slf4j.LoggerFactory;

/**
 * An image view that loads its picture from a file or an http(s) address, sending a bearer token
 * with the request when there is one.
 */
public class DraggableImageView extends ImageView {

	private String url;
	private String bearerToken;
	private double width;
	private double height;

	/**
	 * The picture is loaded scaled to fit width x height, keeping its proportions.
	 */
	public void init(final String url, final String bearerToken, final double width, final double height) {
		this.url = url;
		this.bearerToken = bearerToken;
		this.width = width;
		this.height = height;
	}

	/**
	 * Loads in the background; the view stays empty when the picture cannot be read.
	 */
	public void load() {
		if (bearerToken == null || !url.startsWith("http")) {
			setImage(new Image(url, width, height, true, true, true));
			return;
		}
		CompletableFuture.runAsync(() -> {
			try {
				final URLConnection connection = new URL(url).openConnection();
				connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
				try (InputStream in = connection.getInputStream()) {
					final Image image = new Image(in, width, height, true, true);
					Platform.runLater(() -> setImage(image));
				}
			} catch (IOException e) {
				LoggerFactory.getLogger(DraggableImageView.class).error(url + ": " + e.getMessage());
			}
		});
	}
}
