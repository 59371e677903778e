package evbeRel.fx.ui.service;

import java.io.InputStream;

import javafx.animation.FadeTransition;
import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.util.Duration;

import evbeRel.fx.EvbeRel;

/**
 * Small helpers the views share.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Hides one node and fades the other in at its place. The returned transition has started;
	 * callers may set its onFinished.
	 */
	public static Transition animateVisibilitySwitch(final Node show, final Node hide) {
		hide.setVisible(false);
		hide.setManaged(false);
		show.setOpacity(0);
		show.setManaged(true);
		show.setVisible(true);
		final FadeTransition fade = new FadeTransition(Duration.millis(200), show);
		fade.setFromValue(0);
		fade.setToValue(1);
		fade.play();
		return fade;
	}

	/**
	 * The flag of a country, by its ISO code, or null when there is none.
	 */
	public static Image getCountryImage(final String code) {
		final InputStream stream = EvbeRel.class.getClassLoader().getResourceAsStream("flags/" + code.toLowerCase() + ".png");
		return (stream != null) ? new Image(stream) : null;
	}
}
