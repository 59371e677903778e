package com.teldalor.fx.ui;

import javafx.scene.image.ImageView;

/**
 * An image view that loads its picture from a file or an http(s) address, sending a bearer token
 * with the request when there is one.
 */
public class DraggableImageView extends ImageView {

	public void init(final String url, final String bearerToken, final double width, final double height) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void load() {
		throw new UnsupportedOperationException("issue 5");
	}
}
