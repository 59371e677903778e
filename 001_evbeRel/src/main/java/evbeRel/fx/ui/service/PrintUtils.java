package evbeRel.fx.ui.service;

import javafx.scene.Node;

import javax.print.PrintService;

import evbeRel.model.BOPage;

/**
 * Prints pages on a javax.print printer.
 */
public final class PrintUtils {

	private PrintUtils() {
	}

	public static void print(final Node owner, final PrintService service, final String jobName, final BOPage page) {
		throw new UnsupportedOperationException("issue 7");
	}
}
