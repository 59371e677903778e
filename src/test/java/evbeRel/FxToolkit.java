package evbeRel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once per test run and runs code on its thread.
 */
public final class FxToolkit {

	private static boolean started;

	private FxToolkit() {
	}

	public static synchronized void start() {
		if (!started) {
			Platform.setImplicitExit(false);
			try {
				Platform.startup(() -> {
				});
			} catch (IllegalStateException alreadyRunning) {
				// started by another test class
			}
			started = true;
		}
	}

	/**
	 * Runs the code on the JavaFX thread and waits for its result.
	 */
	public static <T> T onFx(final Supplier<T> code) throws Exception {
		start();
		final CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.get());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}
}
